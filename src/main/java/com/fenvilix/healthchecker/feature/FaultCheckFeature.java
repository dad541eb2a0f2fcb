/*
 * Offers dashboard and summary cards for fault check and starts the fault-check play. `launch`
 * copies the fault-check session and journey ids into diagnostics settings and installs
 * `FaultCheckTestManager` on the shared session. It also records location-permission analytics and
 * runs the default play when given no arguments. Two seconds after a default launch,
 * `verifyLicenceKey` checks the stored licence pin against a subscription service when a resource
 * flag allows it. The outcome is saved as a validity flag in settings.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pelritix.PelriTix;
import com.google.gson.Gson;
import com.fenvilix.common.cards.upsell.SummaryUpsellCards;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.cards.FeatureCard;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.plays.FaultCheckPlay;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.FaultCheckTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.List;

import jaltaria.tracking.HealthEventSender;
import jaltaria.tradein.FaultCheckSummaryCard;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaultCheckFeature extends ConfigFeatureBase {

    private final static String ID = ConfigFeature.FaultCheck.toString();
    /**
     * Counts licence-check retries. It is only ever incremented, so across launches of one
     * instance at most two retries happen in total.
     */
    private int verifyCount = 0;

    public FaultCheckFeature(Context context) {
        super(context);
    }

    @Override
    public void initialise() {
    }

    @Override
    public void shutDown() {
    }

    @Override
    public ConfigFeature getConfigFeature() {
        return ConfigFeature.FaultCheck;
    }

    /**
     * One dashboard card with a title, a subtitle, a bundled raw image and an image URL taken from
     * a string resource.
     */
    @Override
    public List<ICardView> getCards() {
        return new CardBuilder()
                .add(new FeatureCard(context, R.layout.feature_card, getFeatureId(), ConfigFeature.FaultCheck)
                                .title(context.getResources()
                                        .getString(R.string.common__fault_check_feature_card_title))
                                .subTitle(context.getResources()
                                        .getString(R.string.fault_check__card_subtitle))
                                .imageResId(R.raw.fault_check_feature_card)
                                .image(context.getResources()
                                        .getString(com.fenvilix.R.string.fault_check_image_url))
                )
                .build();
    }

    /**
     * The fault-check summary card followed by the "not registered" and "not protected" upsell
     * cards.
     */
    @Override
    public List<ICardView> getSummaryCards() {
        return new CardBuilder()
                .add(FaultCheckSummaryCard.getCard(context))
                .add(new SummaryUpsellCards(
                        context.getString(R.string.fault_check__card_title),
                        context.getString(R.string.health_checker__not_registered),
                        R.drawable.ic_diagnostics_card,
                        context).getRegisterSummaryCard(ConfigFeature.FaultCheck))
                .add(new SummaryUpsellCards(
                        context.getString(R.string.fault_check__card_title),
                        context.getString(R.string.health_checker__not_protected),
                        R.drawable.ic_diagnostics_card,
                        context).getUpsellSummaryCard(ConfigFeature.FaultCheck))
                .build();
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public String getPageTitle() {
        // The page title is the same as the feature id, the enum name.
        return ID;
    }

    @Override
    public boolean launch(String...args) {
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
        FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
        // The diagnostics settings take over the fault-check session and journey ids, so results
        // are reported against the fault-check journey.
        settings.setTestSessionId(faultCheckSettings.getFaultCheckTestSessionId());
        settings.setJourneyId(faultCheckSettings.getFaultCheckJourneyId());
        faultCheckSettings.setBoolean("journeyIdCalled",false);
        // The fault-check manager replaces whatever manager the shared session held before.
        DiagnosticsSession.get(context).setTestSessionManager(new FaultCheckTestManager(context));
        settings.setCurrentFeature(context.getString(R.string.fault_check__card_title));
        try {
            // Device state is cleared only when more than one config feature exists. A
            // `NullPointerException` here is ignored so that launch continues.
            if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() > 1) {
                PelriTix.getInstance().clearDeviceState();
            }
        } catch (NullPointerException nullPointer) {
            // ignored
        }

        faultCheckSettings.setIsFaultCheckInitiated();

        // Sends a granted or denied analytics event depending on the current location permission.
        if (PermissionHelper.hasPermission(context, UserPermission.LOCATION)) {
            HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_LOCATION_PERMISSION_GRANTED);
        } else {
            HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_LOCATION_PERMISSION_DENIED);
        }

        //  Setup the Play used for Fault Check
        PlayBuilder builder = new PlayBuilder();

        //  If null or empty then get the default Play
        if (args == null || args.length == 0) {
            //  add the default Play
            builder.play(new FaultCheckPlay().getPlay(context));

            // `new Handler()` binds to the calling thread's looper, so `launch` must run on a
            // looper thread. The flag is read when the 2000 ms delay ends, not at launch.
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                boolean showLicenceKeyScreen = context.getResources().getBoolean(R.bool.showLicenceKeyScreen);
                if (showLicenceKeyScreen) {
                    verifyLicenceKey();
                }
            }, 2000);
        }

        // With any arguments nothing is added, so no play runs and false is returned.
        if (builder.hasParts()) {
            PlayerActivity.run(this.context, builder.build());
            return true;
        }

        return false;
    }

    /**
     * Skipped entirely when `BMP` is enabled. An empty pin is marked invalid without a network
     * call.
     */
    private void verifyLicenceKey() {
        SettingsAdapter settings = new SettingsAdapter(context);
        String licensePin = settings.getLicensePin();

        if (!settings.isBMPEnabled()) {
            if (!TextUtils.isEmpty(licensePin)) {
                SubscriptionCodeVerifyService subscriptionCodeVerifyService = new SubscriptionCodeVerifyService(context);

                subscriptionCodeVerifyService.verifySubscriptionCode(licensePin).enqueue(new Callback<SubscriptionCodeDTO>() {
                    @Override
                    public void onResponse(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Response<SubscriptionCodeDTO> response) {
                        // On success the whole body is stored as JSON, and the key counts as valid
                        // only when the body carries a pin.
                        if (response.isSuccessful() && response.code() == 200) {
                            String licenseResponse = new Gson().toJson(response.body());
                            settings.setLicenceResponse(licenseResponse);

                            assert response.body() != null;
                            // Set whether licence key is valid or not
                            settings.setIsLicenceKeyValid(response.body().getPin() != null);
                        } else {

                            //Try 2 more times before considering it invalid

                            if (verifyCount < 2){
                                // Example: the first non-successful response moves `verifyCount`
                                // from 0 to 1 and retries, and the second moves it from 1 to 2 and
                                // retries. The third then marks the key invalid, so there are
                                // three requests in all.
                                verifyCount = verifyCount + 1;
                                verifyLicenceKey();
                            } else {
                                settings.setIsLicenceKeyValid(false);
                            }

                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Throwable t) {
                        // A transport failure only logs; the validity flag is left unchanged and
                        // no retry is made.
                        String errorMessage = ErrorUtils.getErrorMessage(context, t);
                        Log.d("Fault Check", errorMessage);
                    }
                });
            } else {
                settings.setIsLicenceKeyValid(false);
            }
        }
    }
}
