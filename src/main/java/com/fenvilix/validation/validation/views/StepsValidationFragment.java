package com.fenvilix.validation.validation.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.ui.fragments.NextStepsBaseFragment;
import com.fenvilix.healthchecker.ui.plays.DeviceConditionScene;
import com.fenvilix.validation.R;
import com.fenvilix.validation.ValidationFlow;
import com.fenvilix.validation.ValidationFlowParent;
import com.fenvilix.validation.devicehealth.ValidationHelperClass;
import com.fenvilix.validation.devicehealth.ValidationTestManager;
import com.fenvilix.validation.utils.AlertUtils;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.webservices.ConsumeFeatureLicenseWS;
import com.fenvilix.validation.webservices.ValidationTestsWebCall;
import com.fenvilix.validation.webservices.dto.ConsumeFeatureLicenseDTO;
import com.fenvilix.validation.webservices.dto.ValidationTestConfigDTO;

/**
 * Next-steps screen of the validation journey (the Start checkpoint). It gets the validation test
 * config (GET /validation/device/{tag}/config, or with BMP the consume-feature-license for
 * "bms-validation" while no config is stored), sends the flow to Expired when the server's journey
 * id differs from the stored one, runs the configured checks followed by the condition questions,
 * and then opens the validation completed screen, which submits the results. The screen, the
 * start and the licence check are those of {@link NextStepsBaseFragment}.
 */
public class StepsValidationFragment extends NextStepsBaseFragment {

    public static final String TAG = "StepsValidationFrag";

    /**
     * Set when the checks and questions have been completed in this journey.
     */
    public static boolean testsCompleted = false;

    @Override
    public void selected() {
        super.selected();
        ValidationFlow.get(context).setState(ValidationFlowParent.CheckPoint.Start);
        updateViews();
        // The BMP call consumes a licence, so it is made only while no config is stored.
        if (!testsCompleted && (!new SettingsAdapter(context).isBMPEnabled()
                || !new ValidationHelperClass().hasTests(context, ValidationTestManager.SHREDPREF_DEVICETESTS))) {
            requestTestConfig();
        }
    }

    @Override
    protected int getDescriptionId() {
        return R.string.next_steps__validation_description;
    }

    @Override
    protected boolean isChecksDone() {
        return testsCompleted;
    }

    @Override
    protected boolean hasQuestions() {
        return !new ValidationTestManager(context).getStoredQuestions().isEmpty();
    }

    /**
     * A journey id other than the stored one means the stored journey has expired: the new id is
     * kept, the expired flag set, the checks marked not done and the flow goes to Expired. Otherwise the tests, the first
     * test's USDK flag and the condition questions (unless some are stored already, which may hold
     * answers) are stored.
     *
     * @return false when the journey expired
     */
    public final boolean storeConfig(ValidationTestConfigDTO config, String journeyId) {
        String storedJourneyId = Hub.getSettings(context).getJourneyId();
        if (!TextUtils.isEmpty(storedJourneyId) && !TextUtils.isEmpty(journeyId) && !storedJourneyId.equalsIgnoreCase(journeyId)) {
            ClientSettings.setValidationJourneyId(context, journeyId);
            Hub.getSettings(context).setJourneyId(journeyId);
            ClientSettings.setKeyValue(context, ClientSettings.VALIDATION_JOURNEY_ID_EXPIRED, true);
            testsCompleted = false;
            getPlayer().nav().backStack(false).replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.Expired));
            return false;
        }
        if (!TextUtils.isEmpty(journeyId)) {
            ClientSettings.setValidationJourneyId(context, journeyId);
            Hub.getSettings(context).setJourneyId(journeyId);
        }
        if (config == null) {
            return true;
        }
        if (config.getTests() != null && !config.getTests().isEmpty()) {
            new ValidationHelperClass().saveTests(context, config.getTests(), ValidationTestManager.SHREDPREF_DEVICETESTS);
            ClientSettings.setKeyValue(context, ClientSettings.IS_USDK_ENABLED, config.getTests().get(0).isUsdk());
        }
        ValidationTestManager testManager = new ValidationTestManager(context);
        if (config.getQuestions() != null && testManager.getStoredQuestions().isEmpty()) {
            testManager.storeQuestions(config.getQuestions());
        }
        return true;
    }

    public final void requestTestConfig() {
        ProgressBar.add(requireActivity());
        if (new SettingsAdapter(context).isBMPEnabled()) {
            new ConsumeFeatureLicenseWS(context).getConsumeFeatureLicense().enqueue(answer((ConsumeFeatureLicenseDTO config) -> {
                if (storeConfig(config.getValidationConfigurationDTO(), config.getJourneyId())) {
                    updateViews();
                }
            }, this::showError));
        } else {
            new ValidationTestsWebCall(context).requestDeviceTests(Hub.getSettings(context).getTagCode()).enqueue(answer((ValidationTestConfigDTO config) -> {
                if (storeConfig(config, config.getJourneyId())) {
                    updateViews();
                }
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
     * Continue opens the validation completed screen, which submits the results.
     */
    @Override
    protected void continueFlow() {
        getPlayer().nav().backStack(false).replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.Complete));
    }

    /**
     * The checks run under the validation test manager.
     */
    @Override
    protected ITestSessionManager newTestManager() {
        return new ValidationTestManager(context);
    }

    @Override
    protected void addQuestions(PlayBuilder builder) {
        builder.addParts(new DeviceConditionScene(ValidationConditionFragment.class, new ValidationTestManager(context).getStoredQuestions()).getPlay(context));
    }

    @Override
    protected Class<? extends ICompleteEvent> getCompleteEvent() {
        return TestsCompleteEvent.class;
    }

    /**
     * Completion of the checks and condition questions: on success they are marked done and the
     * play returns to the next-steps screen; otherwise it is cancelled.
     */
    public static class TestsCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                testsCompleted = true;
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
