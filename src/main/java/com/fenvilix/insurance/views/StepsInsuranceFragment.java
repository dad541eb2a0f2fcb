package com.fenvilix.insurance.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.ui.fragments.NextStepsBaseFragment;
import com.fenvilix.healthchecker.ui.plays.DeviceConditionScene;
import com.fenvilix.healthchecker.webservices.dto.Question;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.devicehealth.HelperClass;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.feature.InsuranceFeature;
import com.fenvilix.insurance.presales.webservices.ConsumeFeatureLicenseWS;
import com.fenvilix.insurance.presales.webservices.dto.ConsumeFeatureLicenseDTO;
import com.fenvilix.insurance.presales.webservices.dto.InsuranceConfigurationDTO;
import com.fenvilix.insurance.utils.AlertUtils;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.webservices.InsuranceTestsWebCall;
import com.fenvilix.insurance.webservices.InsuranceWebservices;
import com.fenvilix.insurance.webservices.dto.InsuranceStatusDTO;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Next-steps screen of the insurance journeys (the NextSteps checkpoint). It makes sure the
 * insurance test config is stored (GET /insurance/device/{tag}/config, or the BMP
 * consume-feature-license), runs the configured checks followed by the condition questions, and
 * then moves the flow on: pre-sales to its final (price) screen, warranty to the purchase screens,
 * BYOD to the status screen, and the standard flow to the status screen after posting the test
 * session (POST /insurance/device/{tag}/tests). The screen, the start
 * and the licence check are those of {@link NextStepsBaseFragment}.
 */
public class StepsInsuranceFragment extends NextStepsBaseFragment {

    public static final String TAG = "StepsInsuranceFragment";

    /**
     * Set when the checks and questions of the current offer have been completed; cleared when an
     * expired offer is repeated.
     */
    public static boolean TEST_COMPLETED = false;

    @Override
    public void selected() {
        super.selected();
        InsuranceFeature.getInsuranceFlow(context).setState(InsuranceFlowParent.CheckPoint.NextSteps);
        updateViews();
        if (!new HelperClass().hasTests(context, InsuranceTestManager.SHREDPREF_DEVICETESTS)) {
            requestTestConfig();
        }
    }

    @Override
    protected int getDescriptionId() {
        return R.string.next_steps__insurance_description;
    }

    @Override
    protected boolean isChecksDone() {
        return TEST_COMPLETED;
    }

    @Override
    protected boolean hasQuestions() {
        return !getQuestions(new InsuranceTestManager(context)).isEmpty();
    }

    private static List<Question> getQuestions(InsuranceTestManager testManager) {
        List<Question> questions = testManager.getStoredQuestions();
        return questions != null ? questions : new ArrayList<>();
    }

    /**
     * Stores the tests, the first test's USDK flag, the condition questions (unless some are
     * stored already, which may hold answers) and the journey id.
     */
    public final void storeConfig(List<TestConfigDTOBase> tests, List<Question> questions, String journeyId) {
        if (tests != null && !tests.isEmpty()) {
            new HelperClass().storeInsuranceTestsConfig(context, tests, InsuranceTestManager.SHREDPREF_DEVICETESTS);
            ClientSettings.setKeyValue(context, ClientSettings.KEY_IS_USDK_ENABLED, tests.get(0).isUsdk());
        }
        InsuranceTestManager testManager = new InsuranceTestManager(context);
        if (questions != null && getQuestions(testManager).isEmpty()) {
            testManager.storeQuestions(questions);
        }
        if (!TextUtils.isEmpty(journeyId)) {
            ClientSettings.setInsuranceJourneyId(context, journeyId);
            Hub.getSettings(context).setJourneyId(journeyId);
        }
    }

    public final void requestTestConfig() {
        ProgressBar.add(requireActivity());
        if (new SettingsAdapter(context).isBMPEnabled()) {
            new ConsumeFeatureLicenseWS(context).getConsumeFeatureLicense().enqueue(answer((ConsumeFeatureLicenseDTO config) -> {
                InsuranceConfigurationDTO configuration = config.getInsuranceConfiguration();
                List<Question> questions = configuration != null && configuration.getProvider() != null ? configuration.getProvider().getQuestions() : null;
                storeConfig(configuration != null ? configuration.getTests() : null, questions, config.getJourneyId());
                updateViews();
            }, this::showError));
        } else {
            new InsuranceTestsWebCall(context).requestDeviceTests(Hub.getSettings(context).getTagCode()).enqueue(answer((TestConfigDTO config) -> {
                storeConfig(config.getTests(), config.getQuestions(), config.getJourneyId());
                updateViews();
            }, this::showError));
        }
    }

    private void showError(String message) {
        Log.e(TAG, message);
        if (getActivity() != null) {
            AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), message);
        }
    }

    /**
     * The checks run under the insurance test manager.
     */
    @Override
    protected ITestSessionManager newTestManager() {
        return new InsuranceTestManager(context);
    }

    @Override
    protected void addQuestions(PlayBuilder builder) {
        builder.addParts(new DeviceConditionScene(InsuranceConditionFragment.class, getQuestions(new InsuranceTestManager(context))).getPlay(context));
    }

    @Override
    protected Class<? extends ICompleteEvent> getCompleteEvent() {
        return TestsCompleteEvent.class;
    }

    /**
     * Moves the insurance flow past the next steps.
     */
    @Override
    protected void continueFlow() {
        String flowType = context.getResources().getString(R.string.insurance_flow);
        if (flowType.equalsIgnoreCase(InsuranceFeature.INSURANCE_FLOW_PRE_SALES)) {
            runFlow(InsuranceFlowParent.CheckPoint.PreSalesFinalScene);
        } else if (flowType.equalsIgnoreCase(InsuranceFeature.INSURANCE_FLOW_WARRANTY)) {
            runFlow(InsuranceFlowParent.CheckPoint.WarrantyPurchaseScene);
        } else if (flowType.equalsIgnoreCase(InsuranceFeature.INSURANCE_FLOW_BYOD)) {
            // The status screen posts the test session itself in the BYOD flow.
            runFlow(InsuranceFlowParent.CheckPoint.Eligibility);
        } else {
            sendTestSession();
        }
    }

    private void runFlow(InsuranceFlowParent.CheckPoint checkPoint) {
        InsuranceFlowParent flow = InsuranceFeature.getInsuranceFlow(context);
        getPlayer().nav().cancel();
        flow.run(checkPoint);
    }

    private void sendTestSession() {
        ProgressBar.add(requireActivity());
        long testSessionId = new InsuranceTestManager(context).getTestSessionId();
        new InsuranceWebservices().sendLastTestSession(context, Hub.getSettings(context).getTagCode(), testSessionId, null)
                .enqueue(new Callback<InsuranceStatusDTO>() {
                    @Override
                    public void onResponse(@NotNull Call<InsuranceStatusDTO> call, @NotNull Response<InsuranceStatusDTO> response) {
                        ProgressBar.remove();
                        if (!response.isSuccessful()) {
                            showError(ErrorUtils.getFailureMessage(context, response));
                            return;
                        }
                        runFlow(InsuranceFlowParent.CheckPoint.Eligibility);
                    }

                    @Override
                    public void onFailure(@NotNull Call<InsuranceStatusDTO> call, @NotNull Throwable t) {
                        ProgressBar.remove();
                        showError(ErrorUtils.getErrorMessage(context, t));
                    }
                });
    }

    /**
     * Completion of the checks and condition questions: on success they are marked done and the
     * play returns to the next-steps screen; otherwise it is cancelled.
     */
    public static class TestsCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                TEST_COMPLETED = true;
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
