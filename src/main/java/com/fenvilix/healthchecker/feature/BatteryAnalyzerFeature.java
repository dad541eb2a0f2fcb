/*
 * Exposes the battery analyzer as a hub feature with one dashboard card, no summary cards, and a
 * permission list of storage, contacts and phone. launch records the current feature title and the
 * device IMEI in shared settings. When the showLicenceKeyScreen resource flag is off, it starts
 * BatteryAnalyzerFlow directly. When the flag is on, it first checks the stored licence PIN with
 * the subscription service and starts the flow from the callback. The verification outcome is kept
 * as a validity flag, plus the response body as JSON after a 200 reply.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.dashboard.cards.FeatureCard;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.batteryanalyzer.BatteryAnalyzerFlow;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BatteryAnalyzerFeature extends ConfigFeatureBase {
    public static String ID =  ConfigFeature.BatteryAnalyzer.toString();

    public BatteryAnalyzerFeature(Context context) {
        super(context);
    }

    @Override
    public List<ICardView> getCards() {
        return new CardBuilder()
                .add(new FeatureCard(context, com.fenvilix.healthchecker.R.layout.feature_card, getFeatureId(), ConfigFeature.BatteryAnalyzer)
                        .title(context.getResources().getString(com.fenvilix.healthchecker.R.string.health_checker__battery_analyzer_card_title))
                        .subTitle(context.getResources().getString(com.fenvilix.healthchecker.R.string.health_checker__battery_analyzer_card_subtitle))
                        .imageResId(R.drawable.ic_battery_analyser_card)
                        .image(context.getResources().getString(R.string.battery_analyzer_image_url))
                ).build();
    }

    @Override
    public ConfigFeature getConfigFeature() {
        return ConfigFeature.BatteryAnalyzer;
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    /**
     * Builds an empty list, so this feature adds no summary cards.
     */
    @Override
    public List<ICardView> getSummaryCards() {
        CardBuilder cardBuilder = new CardBuilder();
        return cardBuilder.build();
    }

    @Override
    public String getPageTitle() {
        return ConfigFeature.BatteryAnalyzer.toString();
    }

    @Override
    public UserPermission[] getUserPermissions() {
        // Built through UserPermission's builder with four entries in this order.
        return UserPermission.builder()
                .add(UserPermission.STORAGE)
                .add(UserPermission.CONTACTS_WRITE)
                .add(UserPermission.CONTACTS)
                .add(UserPermission.PHONE)
                .build();
    }

    @Override
    public boolean launch(String... query) {
        new SettingsAdapter(context).setCurrentFeature(context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_analyzer_card_title));

        // Written before the licence branch, so the IMEI is stored whether or not verification
        // runs.
        new SettingsAdapter(context).setImei(DeviceUtils.getDeviceIMEI(context));

        // With the licence screen enabled, false is returned because the flow starts only once
        // verification replies. Without it, true is returned even when a non-empty query leaves
        // the builder empty and nothing is shown.
        if (context.getResources().getBoolean(com.fenvilix.healthchecker.R.bool.showLicenceKeyScreen)) {
            verifyLicenceKey(query);
            return false; // view not loaded, wait till licence key is verified
        } else {
            PlayBuilder playBuilder = new PlayBuilder();
            // A non-empty query adds no parts and is not forwarded anywhere, so hasParts is false
            // and no player starts.
            if (query == null || query.length == 0) {
                playBuilder.play(new BatteryAnalyzerFlow().getPlay(context));

            }
            if (playBuilder.hasParts()) {
                PlayerActivity.run(context, playBuilder.build());
            }
            return true;
        }
    }

    @Override
    public void initialise() {

    }

    @Override
    public void shutDown() {

    }

    private void verifyLicenceKey(String... query) {
        // The PIN is read once before the request; the second adapter over the same context is the
        // one the callbacks write to.
        final String pin = new SettingsAdapter(context).getLicensePin();
        final SettingsAdapter settingsAdapter = new SettingsAdapter(context);


        // A null or empty PIN skips the network call: validity is set to false and the flow still
        // starts, provided there is no query.
        if (!TextUtils.isEmpty(pin)) {
            new SubscriptionCodeVerifyService(context)
                    .verifySubscriptionCode(pin).enqueue(new Callback<SubscriptionCodeDTO>() {

                @Override
                public void onResponse(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Response<SubscriptionCodeDTO> response) {
                    // isSuccessful accepts any 2xx code, but the added check narrows success to
                    // exactly 200, so a 204 reply marks the key invalid. On 200, Gson serialises
                    // the whole body for storage, and the key counts as valid only when the body
                    // carries a non-null PIN.
                    if (response.isSuccessful() && response.code() == 200) {
                        Gson gson = new Gson();
                        String json = gson.toJson(response.body());
                        settingsAdapter.setLicenceResponse(json);
                        assert response.body() != null;
                        settingsAdapter.setIsLicenceKeyValid(response.body().getPin() != null);
                    } else {
                        settingsAdapter.setIsLicenceKeyValid(false);
                    }

                    // The flow starts after both outcomes of the reply; only the stored validity
                    // flag differs between them.
                    PlayBuilder playBuilder = new PlayBuilder();
                    if (query == null || query.length == 0) {
                        playBuilder.play(new BatteryAnalyzerFlow().getPlay(context));

                    }
                    if (playBuilder.hasParts()) {
                        PlayerActivity.run(context, playBuilder.build());
                    }
                }


                @Override
                public void onFailure(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Throwable t) {
                    // On a transport or conversion failure only the error is logged: the validity
                    // flag keeps its previous value and no flow is started.
                    Log.e("Fault Check", ErrorUtils.getErrorMessage(context, t));
                }
            });
        } else {
            settingsAdapter.setIsLicenceKeyValid(false);
            PlayBuilder playBuilder = new PlayBuilder();

            if (query == null || query.length == 0) {
                playBuilder.play(new BatteryAnalyzerFlow().getPlay(context));
            }
            if (playBuilder.hasParts()) {
                PlayerActivity.run(context, playBuilder.build());
            }
        }
    }
}
