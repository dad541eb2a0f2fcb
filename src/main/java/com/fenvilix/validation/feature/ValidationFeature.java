/*
 * Plugs validation into the host's config-feature framework. initialise can start an asynchronous
 * licence-PIN check and, when configured for the validation flow, set the initial scene. launch
 * copies session and journey ids into diagnostics settings and installs the validation test
 * manager. It then picks a checkpoint from resources and saved flags and runs a fresh
 * ValidationFlow at it. getCards and getSummaryCards supply the dashboard and summary cards.
 */
package com.fenvilix.validation.feature;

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
import com.fenvilix.framework.hub.dashboard.cards.FeatureCard;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.validation.R;
import com.fenvilix.validation.ValidationFlow;
import com.fenvilix.validation.ValidationFlowParent;
import com.fenvilix.validation.devicehealth.ValidationTestManager;
import com.fenvilix.validation.feature.cards.ValidationSummaryCard;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.validation.scenes.ActivationScene;
import com.fenvilix.validation.validation.scenes.NavigationScene;
import com.fenvilix.validation.validation.scenes.ProductSelectionScene;
import com.fenvilix.validation.validation.scenes.UserRegistrationScene;

import java.net.HttpURLConnection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ValidationFeature extends ConfigFeatureBase {

    /**
     * Created in initialise only when the validation_flow resource matches, and replaced on each
     * launch.
     */
    private ValidationFlowParent validationFlow;

    /**
     * Compared case-insensitively against the validation_flow string resource.
     */
    public static final String VALIDATION = "validation";
    public static final String ID = "Validation";

    public static final String ACTIVATION_CODE_SCENE = "ACTIVATION_CODE_SCENE";
    public static final String USER_REGISTRATION_SCENE = "USER_REGISTRATION_SCENE";
    public static final String NAVIGATION_SCENE = "NAVIGATION_SCENE";
    public static final String PRODUCT_SELECTION_SCENE = "PRODUCT_SELECTION_SCENE";
    public static final String EXTERNAL_IDENTIFIER_SCENE = "EXTERNAL_IDENTIFIER_SCENE";

    public ValidationFeature(Context context) {
        super(context);
    }

    @Override
    public void initialise() {

        // The licence check runs asynchronously; initialise does not wait for its result.
        if (context.getResources().getBoolean(R.bool.showLicenceKeyScreen)) {
            verifyLicenceKey();
        }

        // When the resource holds any other value, no flow or initial scene is set here.
        if (context.getResources().getString(R.string.validation_flow).equalsIgnoreCase(VALIDATION)) {
            validationFlow = new ValidationFlow(context);
            setScene(validationFlow.getSceneNameForInit(), validationFlow.getPlayForInit());
        }
    }

    @Override
    public boolean launch(String... params) {

        // The ids are written into diagnostics settings before any flow runs, so tests started by
        // the flow use the validation session and journey.
        DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
        adapter.setTestSessionId(ClientSettings.getValidationTestSessionId(context));
        // Stores the gAccountsLockEnabled resource under the key isGoogleSignOutEnabled for the
        // flow to read.
        ClientSettings.setKeyValue(context, "isGoogleSignOutEnabled", context.getResources().getBoolean(R.bool.gAccountsLockEnabled));
        adapter.setJourneyId(ClientSettings.getValidationJourneyId(context));

        try {
            // Device state is cleared only when more than one config feature exists. A
            // NullPointerException from the lookup skips the clearing and lets launch continue.
            int cardItems = FeatureCollection.getInstance(context).getAllConfigFeatures().size();
            if (cardItems > 1) {
                PelriTix.getInstance().clearDeviceState();
            }
        } catch (NullPointerException ignored) {
        }

        DiagnosticsSession session = DiagnosticsSession.get(context);
        session.setTestSessionManager(new ValidationTestManager(context));

        SettingsAdapter inhanceAdapter = new SettingsAdapter(context);
        inhanceAdapter.setCurrentFeature(context.getString(R.string.validation__card_title));

        // Checkpoint priority runs from expired journey, to any enabled registration screen, to
        // completed validation, to a pending external identifier, and finally to Start. For
        // example, an expired journey wins even when show_activation_code is true.
        if (ClientSettings.getKeyValue(context, "validation_journey_id_expired")) {
            return launchValidation(ValidationFlowParent.CheckPoint.Expired);
        } else if (context.getResources().getBoolean(R.bool.show_activation_code) ||
                context.getResources().getBoolean(R.bool.show_account_registration) ||
                context.getResources().getBoolean(R.bool.show_device_registration)) {
            //Add scenes for navigation, activation code, registration and product selection
            this.setSceneIfNotPresent(ValidationFeature.NAVIGATION_SCENE, new NavigationScene());
            this.setSceneIfNotPresent(ValidationFeature.ACTIVATION_CODE_SCENE, new ActivationScene());
            this.setSceneIfNotPresent(ValidationFeature.USER_REGISTRATION_SCENE, new UserRegistrationScene());
            this.setSceneIfNotPresent(ValidationFeature.PRODUCT_SELECTION_SCENE, new ProductSelectionScene());
            // Registration builds enter through the Navigation checkpoint, never reaching the
            // completion or external-identifier checks below.
            return launchValidation(ValidationFlowParent.CheckPoint.Navigation);

        } else if (ClientSettings.getKeyValue(context, "isValidationComplete")) {
            return launchValidation(ValidationFlowParent.CheckPoint.Complete);
        } else if (adapter.getExternalIdentifier() && !ClientSettings.getKeyValue(context, "isExternalIdentifierVerified")) {
            return launchValidation(ValidationFlowParent.CheckPoint.ExternalIdentifier);
        }

        return launchValidation(ValidationFlowParent.CheckPoint.Start);
    }

    /**
     * Builds a new flow on every call. A null checkpoint runs the flow's default start, and the
     * method always reports the launch as handled.
     */
    private boolean launchValidation(ValidationFlowParent.CheckPoint checkPoint) {
        validationFlow = new ValidationFlow(context);
        if (checkPoint != null) {
            validationFlow.run(checkPoint);
        } else {
            validationFlow.run();
        }
        return true;
    }

    @Override
    public void shutDown() {

    }

    @Override
    public ConfigFeature getConfigFeature() {
        return ConfigFeature.Validation;
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public String getPageTitle() {
        return "Validation";
    }

    @Override
    public List<ICardView> getCards() {
        // Supplies a single feature card, with its title, subtitle, bundled image and image URL
        // all taken from resources.
        return new CardBuilder()
                .add(new FeatureCard(context, R.layout.feature_card, getFeatureId(), ConfigFeature.Validation)
                        .title(context.getResources().getString(R.string.validation__card_title))
                        .subTitle(context.getResources().getString(R.string.validation__card_subtitle))
                        .imageResId(R.raw.validation_feature_card)
                        .image(context.getResources().getString(R.string.validation_image_url))
                )
                .build();
    }

    /**
     * Skipped when BMP is enabled. An empty stored PIN is marked invalid without a call. A 200
     * response saves the body as JSON and sets validity by whether it holds a non-null pin. Other
     * statuses mark the key invalid, while a transport failure only logs and leaves the previous
     * validity unchanged.
     */
    private void verifyLicenceKey() {
        SettingsAdapter clientSettings = new SettingsAdapter(context);
        //Only verify the licence key when BMP is not enabled
        if (!(clientSettings.isBMPEnabled())) {
            String pinCode = clientSettings.getLicensePin();
            if (!TextUtils.isEmpty(pinCode)) {
                SubscriptionCodeVerifyService licensePinVerificationApi = new SubscriptionCodeVerifyService(context);
                licensePinVerificationApi.verifySubscriptionCode(pinCode).enqueue(new Callback<SubscriptionCodeDTO>() {
                    @Override
                    public void onResponse(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Response<SubscriptionCodeDTO> response) {
                        Log.d("ValidFeatureFragment", "onResponse");
                        // Only status 200 is accepted; other 2xx codes are treated like errors and
                        // mark the key invalid.
                        if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                            String response2 = new Gson().toJson(response.body());
                            clientSettings.setLicenceResponse(response2);
                            clientSettings.setIsLicenceKeyValid(response.body().getPin() != null);
                        } else {
                            clientSettings.setIsLicenceKeyValid(false);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Throwable t) {
                        Log.d("VALIDATION", ErrorUtils.getErrorMessage(context, t));
                    }
                });
            } else {
                clientSettings.setIsLicenceKeyValid(false);
            }
        }
    }

    @Override
    public List<ICardView> getSummaryCards() {
        return new CardBuilder()
                .add(ValidationSummaryCard.getCard(context)
                ).build();
    }
}
