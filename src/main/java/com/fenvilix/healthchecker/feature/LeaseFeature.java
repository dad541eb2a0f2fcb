/*
 * Plugs the lease flow into the feature framework as a config feature. initialise subscribes a
 * config parser to hub events. When a boolean resource is set, it also checks the stored licence
 * PIN against a subscription web service and installs a LeaseTestManager. launch points the shared
 * diagnostics session and settings at the lease session and journey, may clear device state, and
 * starts the player with the lease scene. The licence check is asynchronous, so its result reaches
 * the settings only when a callback runs, not by the time initialise returns.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelritix.PelriTix;
import com.google.gson.Gson;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.cards.FeatureCard;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.lease.scenes.LeaseUpdatedScene;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.LeaseTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.LeaseConfigParser;

import java.util.List;

import jaltaria.evaluation.LeasePrefs;
import jaltaria.tradein.LeaseSummaryCard;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaseFeature extends ConfigFeatureBase {

    private static final String TAG = "LeaseFeature";
    /**
     * Built from the Lease enum constant's string form; getFeatureId and getPageTitle both return
     * it.
     */
    public static final String ID = ConfigFeature.Lease.toString();

    public LeaseFeature(Context context) {
        super(context);
    }

    @Override
    public boolean launch(String... params) {

        // Sets up shared diagnostics state before any play starts. The session gets a lease test
        // manager, and the settings get the session and journey ids read from lease preferences
        // plus the card title as the current feature.
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        DiagnosticsSession.get(context).setTestSessionManager(new LeaseTestManager(context));
        diagnosticsSettingsAdapter.setTestSessionId(LeasePrefs.getSessionId(context));
        diagnosticsSettingsAdapter.setJourneyId(LeasePrefs.getJourneyId(context));
        diagnosticsSettingsAdapter.setCurrentFeature(context.getString(R.string.lease__card_title));

        // Device state is cleared only when more than one config feature is registered. A
        // NullPointerException from this lookup is swallowed, so launch still goes on to build the
        // play.
        try {
            if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() > 1) {
                PelriTix.getInstance().clearDeviceState();
            }
        } catch (NullPointerException e) {
        }

        PlayBuilder playBuilder = new PlayBuilder();
        // Only a call with no parameters adds the lease scene. Any parameter leaves the builder
        // without parts, so the player is not started and launch returns false.
        if (params == null || params.length == 0) {
            playBuilder.play(new LeaseUpdatedScene().getPlay(context));
        }

        if (playBuilder.hasParts()) {
            PlayerActivity.run(context, playBuilder.build());
            return true;
        }

        return false;
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public void shutDown() {

    }

    @Override
    public String getPageTitle() {
        return ID;
    }

    @Override
    public ConfigFeature getConfigFeature() {
        return ConfigFeature.Lease;
    }

    @Override
    public void initialise() {
        // The parser is subscribed on every initialise. The licence check and the test manager
        // setup run only when the showLicenceKeyScreen resource is true.
        Hub.getInstance(context).events().subscribe(new LeaseConfigParser());
        if (context.getResources().getBoolean(R.bool.showLicenceKeyScreen)) {
            verifyLicenceKey();
            DiagnosticsSession.get(context).setTestSessionManager(new LeaseTestManager(context));
        }
    }

    /**
     * Verifies the stored licence key with the web service and records whether it is valid.
     */
    private void verifyLicenceKey() {

        // The PIN comes from the inherited settings adapter. When BMP is enabled nothing is
        // checked and no validity flag is written.
        String licensePin = settingsAdapter.getLicensePin();

        if (!settingsAdapter.isBMPEnabled()) {

            // The result is written through this second adapter, which the anonymous callback
            // captures as a final local.
            final SettingsAdapter settingsAdapter2 = new SettingsAdapter(context);
            // An empty or null PIN marks the key invalid at once, with no network call.
            if (!TextUtils.isEmpty(licensePin)) {

                {
                    SubscriptionCodeVerifyService subscriptionCodeVerifyService = new SubscriptionCodeVerifyService(context);
                    // The request reads the PIN from the settings again rather than reusing
                    // licensePin.
                    Call<SubscriptionCodeDTO> call = subscriptionCodeVerifyService.verifySubscriptionCode(settingsAdapter.getLicensePin());

                    // enqueue sends the request asynchronously, and the outcome arrives later
                    // through onResponse or onFailure.
                    call.enqueue(new Callback<SubscriptionCodeDTO>() {
                        @Override
                        public void onResponse(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Response<SubscriptionCodeDTO> response) {
                            Log.d("LeaseUpdatedFragment", "onResponse");
                            try {
                                // Only a successful status of exactly 200 counts. The whole body
                                // is then stored as JSON, and the key is valid when the body
                                // carries a non-null PIN. Any other status marks it invalid.
                                if (response.isSuccessful() && response.code() == 200) {

                                    String licenceResponseJson = new Gson().toJson(response.body());

                                    settingsAdapter2.setLicenceResponse(licenceResponseJson);
                                    // If the body is null, getPin throws, and the catch below only
                                    // logs, so the validity flag keeps its earlier value.
                                    assert response.body() != null;
                                    settingsAdapter2.setIsLicenceKeyValid(response.body().getPin() != null);

                                } else {
                                    settingsAdapter2.setIsLicenceKeyValid(false);

                                }
                            } catch (Exception e) {
                                Log.e("LeaseFeature", "error reading response");

                            }
                        }

                        @Override
                        public void onFailure(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Throwable t) {
                            // A transport failure only logs a message, and the stored validity
                            // flag is left as it was.
                            String errorMessage = ErrorUtils.getErrorMessage(context, t);
                            Log.d("LEASEUPDATED", errorMessage);
                        }
                    });
                }
            } else {
                settingsAdapter2.setIsLicenceKeyValid(false);
            }
        }
    }

    @Override
    public List<ICardView> getCards() {
        CardBuilder builder = new CardBuilder();
        // The lease_updated resource picks the subtitle: the card subtitle when true, the
        // lease-flow text otherwise. The title and images are the same in both branches.
        if(context.getResources().getBoolean(R.bool.lease_updated)) {
            builder.add(new FeatureCard(context, R.layout.feature_card, getFeatureId(), ConfigFeature.Lease)
                    .title(context.getResources().getString(R.string.lease__card_title))
                    .subTitle(context.getString(R.string.lease__card_subtitle))
                    .imageResId(R.raw.lease_feature_card)
                    .image(context.getResources().getString(com.fenvilix.R.string.lease_image_url)));
        } else {
            builder.add(new FeatureCard(context, R.layout.feature_card, getFeatureId(), ConfigFeature.Lease)
                    .title(context.getResources().getString(R.string.lease__card_title))
                    .subTitle(context.getString(R.string.lease__lease_flow))
                    .imageResId(R.raw.lease_feature_card)
                    .image(context.getResources().getString(com.fenvilix.R.string.lease_image_url)));
        }
        return builder.build();
    }

    @Override
    public List<ICardView> getSummaryCards() {
        CardBuilder builder = new CardBuilder();
        // The summary list holds the single card that LeaseSummaryCard builds for this context.
        builder.add(LeaseSummaryCard.getCard(context));

        return builder.build();
    }
}
