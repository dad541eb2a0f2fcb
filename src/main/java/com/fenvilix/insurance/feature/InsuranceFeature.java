/*
 * Runs the Insurance feature by choosing one of four flow classes from the insurance_flow string
 * resource, compared without regard to case; any unmatched value falls back to the default
 * InsuranceFlow. The choice is made independently in initialise, getInsuranceFlow, getCards and
 * launch, so these must stay in step. initialise subscribes the push handler, may clear PelriTix
 * device state, builds a flow and sets its opening scene. launch prepares the diagnostics session,
 * may start an asynchronous licence check, records the current feature, then hands off to a
 * per-type launcher that builds a fresh flow and maps the first scene argument to a checkpoint.
 * shutDown unsubscribes the same handler instance.
 */
package com.fenvilix.insurance.feature;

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
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.insurance.InsuranceFlow;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.byodflow.PhoneValidationFlow;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.feature.cards.InsuranceSummaryCard;
import com.fenvilix.insurance.presales.PreSalesInsuranceFlow;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.warranty.WarrantyFlow;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InsuranceFeature extends ConfigFeatureBase {

    /**
     * Scene names are matched with contains against the first launch argument, so any longer
     * string that includes one of them also matches.
     */
    public static final String NEXTSTEPS_SCENE ="NEXTSTEPS_SCENE";
    public static final String ELIGIBILITY_SCENE ="ELIGIBILITY_SCENE";
    /**
     * These values are compared case-insensitively with the insurance_flow resource; for example
     * "Warranty" selects WarrantyFlow.
     */
    public static final String INSURANCE_FLOW_WARRANTY = "warranty";
    public static final String INSURANCE_FLOW_PRE_SALES = "pre_sales";
    public static final String INSURANCE_FLOW_BYOD = "byod";

    public static final String ID = "Insurance";

    /**
     * One instance lives as long as the feature, so shutDown removes exactly the object that
     * initialise subscribed.
     */
    private final PushHandler pushHandler = new PushHandler();

    /**
     * Reassigned in initialise and again on every launch, so it holds the flow built by the most
     * recent call.
     */
    private InsuranceFlowParent insuranceFlow;

    public InsuranceFeature(Context context) { super(context); }

    @Override
    public void initialise() {
        Hub.getInstance(context).events().subscribe(pushHandler);

        try {
            // Device state is cleared only when more than one config feature is registered. A
            // NullPointerException from any of these lookups is swallowed, which leaves the state
            // untouched and lets initialisation continue.
            int featureCount = FeatureCollection.getInstance(context).getAllConfigFeatures().size();
            if (featureCount > 1)
                PelriTix.getInstance().clearDeviceState();
        }
        catch (NullPointerException ignored) {}

        String type = context.getResources().getString(R.string.insurance_flow);
        if(type.equalsIgnoreCase(INSURANCE_FLOW_WARRANTY)){
            this.insuranceFlow = new WarrantyFlow(this.context);
        } else if (type.equalsIgnoreCase(INSURANCE_FLOW_PRE_SALES)) {
            this.insuranceFlow = new PreSalesInsuranceFlow(this.context);
        } else if (type.equalsIgnoreCase(INSURANCE_FLOW_BYOD)) {
            this.insuranceFlow = new PhoneValidationFlow(this.context);
        } else {
            this.insuranceFlow = new com.fenvilix.insurance.InsuranceFlow(this.context);
        }

        // The opening scene and play come from the flow chosen above, so this call must follow the
        // assignment.
        setScene(insuranceFlow.getSceneNameForInit(), insuranceFlow.getPlayForInit());
    }

    /**
     * Unlike initialise and the launchers, this returns each class's static get result rather than
     * a new instance, and it uses no instance state, so it can be called without a feature object.
     */
    public static InsuranceFlowParent getInsuranceFlow(Context context) {
        String type = context.getResources().getString(R.string.insurance_flow);
        if(type.equalsIgnoreCase(INSURANCE_FLOW_WARRANTY)){
            return WarrantyFlow.get(context);
        } else if (type.equalsIgnoreCase(INSURANCE_FLOW_PRE_SALES)) {
            return PreSalesInsuranceFlow.get(context);
        } else if (type.equalsIgnoreCase(INSURANCE_FLOW_BYOD)) {
            return PhoneValidationFlow.get(context);
        }
        return com.fenvilix.insurance.InsuranceFlow.get(context);
    }

    @Override
    public List<ICardView> getCards() {
        // Both branches build a single-card list and differ only in the image URL resource:
        // pre_sales uses pre_sales_image_url, and every other type uses post_sales_image_url.
        if (context.getResources().getString(R.string.insurance_flow).equalsIgnoreCase(INSURANCE_FLOW_PRE_SALES)) {
            return new CardBuilder().add(new FeatureCard(context, R.layout.feature_card, getFeatureId(), ConfigFeature.Insurance)
                    .title(context.getResources().getString(R.string.insurance__card_title))
                    .subTitle(context.getResources().getString(R.string.insurance__card_subtitle))
                    .imageResId(R.raw.insurance_feature_card)
                    .image(context.getResources().getString(R.string.pre_sales_image_url))).build();
        } else {
            return new CardBuilder().add(new FeatureCard(context, R.layout.feature_card, getFeatureId(), ConfigFeature.Insurance)
                    .title(context.getResources().getString(R.string.insurance__card_title))
                    .subTitle(context.getResources().getString(R.string.insurance__card_subtitle))
                    .imageResId(R.raw.insurance_feature_card)
                    .image(context.getResources().getString(R.string.post_sales_image_url))).build();
        }
    }

    @Override
    public ConfigFeature getConfigFeature() { return ConfigFeature.Insurance; }

    @Override
    public String getFeatureId() { return ID; }

    @Override
    public String getPageTitle() { return "Insurance"; }

    @Override
    public void shutDown() { Hub.getInstance(context).events().unSubscribe(pushHandler); }

    @Override
    public boolean launch(String... scenes) {

        // The insurance session and journey ids are copied from client settings, and the session
        // manager is replaced, before any flow runs.
        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
        settingsAdapter.setTestSessionId(ClientSettings.getInsuranceTestSessionId(context));
        settingsAdapter.setJourneyId(ClientSettings.getInsuranceJourneyId(context));
        DiagnosticsSession.get(context).setTestSessionManager(new InsuranceTestManager(context));

        // Unlike initialise, this clears device state unconditionally on every launch.
        PelriTix.getInstance().clearDeviceState();
        String type = context.getResources().getString(R.string.insurance_flow);
        // Verification is only enqueued here and launch does not wait for it, so the flow starts
        // before the licence validity flag is updated.
        if(context.getResources().getBoolean(R.bool.showLicenceKeyScreen))
            verifyLicenceKey();

        new SettingsAdapter(context).setCurrentFeature(context.getString(R.string.insurance__card_title));

        if(type.equalsIgnoreCase(INSURANCE_FLOW_WARRANTY)){
            return launchWarranty(scenes);
        } else if (type.equalsIgnoreCase(INSURANCE_FLOW_PRE_SALES)) {
            return launchPreSalesInsurance(scenes);
        } else if (type.equalsIgnoreCase(INSURANCE_FLOW_BYOD)) {
            return launchBYODInsurance(scenes);
        } else {
            return launchInsurance(scenes);
        }
    }

    /**
     * Only scenes[0] is inspected. A null or empty array, or an unmatched name, falls through to
     * run() and returns true whatever run does, while a matched checkpoint returns that run call's
     * own result.
     */
    private boolean launchBYODInsurance(String... scenes) {
        insuranceFlow = new PhoneValidationFlow(context);

        if (scenes!= null && scenes.length > 0) {
            if (scenes[0].contains("PHONEVALIDATION_SCENE")){
                return insuranceFlow.run(InsuranceFlowParent.CheckPoint.PhoneValidation);
            }else if (scenes[0].contains(NEXTSTEPS_SCENE)){
                return insuranceFlow.run(InsuranceFlowParent.CheckPoint.NextSteps);
            }
        }
        insuranceFlow.run();
        return true;
    }

    private boolean launchPreSalesInsurance(String... scenes) {
        insuranceFlow = new PreSalesInsuranceFlow(this.context);

        // An expired journey flag (default false) overrides any requested scene. The state is set
        // on the flow returned by getInsuranceFlow, and the newly built instance is run at the
        // ineligible checkpoint.
        if (ClientSettings.getKeyValue(context, "insurance_journey_id_expired", false)) {
            getInsuranceFlow(context).setState(InsuranceFlowParent.CheckPoint.PreSalesIneligibleScene);
            return insuranceFlow.run(InsuranceFlowParent.CheckPoint.PreSalesIneligibleScene);
        }

        // The checks run in this order, so a name containing both NEXTSTEPS_SCENE and
        // PRE_SALES_START_SCENE is sent to NextSteps.
        if (scenes!= null && scenes.length > 0) {
            if (scenes[0].contains(NEXTSTEPS_SCENE)){
                return insuranceFlow.run(InsuranceFlowParent.CheckPoint.NextSteps);
            } else if (scenes[0].contains("PRE_SALES_START_SCENE")) {
                return insuranceFlow.run(InsuranceFlowParent.CheckPoint.PreSalesStartScene);
            } else if (scenes[0].contains("PRE_SALES_FINAL_SCENE")) {
                return insuranceFlow.run(InsuranceFlowParent.CheckPoint.PreSalesFinalScene);
            }
        }
        insuranceFlow.run();

        return true;
    }

    private boolean launchWarranty(String... scenes) {
        this.insuranceFlow = new WarrantyFlow(this.context);

        // NextSteps is tested before Eligibility; a name containing both goes to NextSteps.
        if (scenes!= null && scenes.length > 0) {
            if (scenes[0].contains(NEXTSTEPS_SCENE)){
                return insuranceFlow.run(InsuranceFlowParent.CheckPoint.NextSteps);
            } else if (scenes[0].contains(ELIGIBILITY_SCENE)) {
                return insuranceFlow.run(InsuranceFlowParent.CheckPoint.Eligibility);
            }
        }
        insuranceFlow.run();
        return true;
    }

    private boolean launchInsurance(String... scenes) {
        this.insuranceFlow = new com.fenvilix.insurance.InsuranceFlow(this.context);

        // The default flow recognises only the NextSteps checkpoint; any other scene starts the
        // flow from its beginning.
        if (scenes!= null && scenes.length > 0) {
            if (scenes[0].contains(NEXTSTEPS_SCENE)){
                return insuranceFlow.run(InsuranceFlowParent.CheckPoint.NextSteps);
            }
        }
        insuranceFlow.run();
        return true;
    }

    private void verifyLicenceKey() {
        String licenceKey = new SettingsAdapter(context).getLicensePin();
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        // When this setting is enabled, the method returns before touching the validity flag, so
        // its previous value stays in place.
        if(settingsAdapter.isBMPEnabled())
            return;

        // A null or empty pin marks the licence invalid at once, without any network call.
        if (!TextUtils.isEmpty(licenceKey)) {
            SubscriptionCodeVerifyService subscriptionCodeVerifyService = new SubscriptionCodeVerifyService(context);
            subscriptionCodeVerifyService.verifySubscriptionCode(licenceKey).enqueue(new Callback<SubscriptionCodeDTO>() {
                @Override
                public void onResponse(@NotNull Call<SubscriptionCodeDTO> call,@NotNull Response<SubscriptionCodeDTO> response) {
                    // Only a successful 200 response stores the body, serialised to JSON with
                    // Gson, and the licence counts as valid exactly when the returned pin is
                    // non-null. Any other status marks it invalid without storing a response.
                    if (response.isSuccessful() && response.code() == 200) {
                        Gson gson = new Gson();
                        String json = gson.toJson(response.body());
                        settingsAdapter.setLicenceResponse(json);
                        if (response.body().getPin() == null) {
                           settingsAdapter.setIsLicenceKeyValid(false);
                        } else {
                            settingsAdapter.setIsLicenceKeyValid(true);
                        }
                    } else {
                        settingsAdapter.setIsLicenceKeyValid(false);
                    }
                }

                @Override
                public void onFailure(@NotNull Call<SubscriptionCodeDTO> call,@NotNull Throwable t) {
                    // A transport failure is only logged, so the validity flag and the stored
                    // licence response keep their earlier values.
                    Log.d("insurance",ErrorUtils.getErrorMessage(context, t));
                }
            });
        } else {
            settingsAdapter.setIsLicenceKeyValid(false);
        }
    }

    @Override
    public List<ICardView> getSummaryCards(){
        CardBuilder cardBuilder = new CardBuilder();
        // The summary list always holds exactly one card.
        cardBuilder.add(InsuranceSummaryCard.getCard(context));
        return cardBuilder.build();
    }

}
