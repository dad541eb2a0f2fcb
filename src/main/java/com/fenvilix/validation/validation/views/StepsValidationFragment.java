package com.fenvilix.validation.validation.views;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.license.LicensePinFragment;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.plays.DeviceConditionScene;
import com.fenvilix.healthchecker.ui.plays.TestSequencePlay;
import com.fenvilix.healthchecker.webservices.dto.Question;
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

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Next-steps screen of the validation journey (the Start checkpoint). It gets the validation test
 * config (GET /validation/device/{tag}/config, or with BMP the consume-feature-license for
 * "bms-validation" while no config is stored), sends the flow to Expired when the server's journey
 * id differs from the stored one, runs the configured checks followed by the condition questions,
 * and then opens the validation completed screen, which submits the results. With the licence
 * key screen in use (and BMP off), the checks only start with a valid licence key.
 */
public class StepsValidationFragment extends PlayerBaseFragment implements IPlayFragment {

    public static final String TAG = "StepsValidationFrag";

    /**
     * Set when the checks and questions have been completed in this journey.
     */
    public static boolean testsCompleted = false;

    public View rootView;
    public TextView testsStepText;
    public TextView questionsStepText;
    public TextView submitStepText;
    public Button actionButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_next_steps, container, false);
        TextView description = rootView.findViewById(R.id.nextStepsDescription);
        description.setText(R.string.next_steps__validation_description);
        testsStepText = rootView.findViewById(R.id.nextStepsTests);
        questionsStepText = rootView.findViewById(R.id.nextStepsQuestions);
        submitStepText = rootView.findViewById(R.id.nextStepsSubmit);
        actionButton = rootView.findViewById(R.id.nextStepsButton);
        actionButton.setOnClickListener(v -> onActionClicked());
        return rootView;
    }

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
    public void onResume() {
        super.onResume();
        if (isSelected()) {
            updateViews();
        }
    }

    public final void updateViews() {
        if (rootView == null) {
            return;
        }
        setStep(testsStepText, R.string.next_steps__run_checks, testsCompleted);
        setStep(questionsStepText, R.string.next_steps__answer_questions, testsCompleted);
        setStep(submitStepText, R.string.next_steps__submit, false);
        questionsStepText.setVisibility(new ValidationTestManager(context).getStoredQuestions().isEmpty() ? View.GONE : View.VISIBLE);
        actionButton.setText(testsCompleted ? R.string.common__continue : R.string.next_steps__start);
        FirebaseColor.detectButton(actionButton);
    }

    private void setStep(TextView step, int textId, boolean done) {
        String text = context.getString(textId);
        step.setText(done ? context.getString(R.string.next_steps__done, text) : text);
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
            new ConsumeFeatureLicenseWS(context).getConsumeFeatureLicense().enqueue(new Callback<ConsumeFeatureLicenseDTO>() {
                @Override
                public void onResponse(@NotNull Call<ConsumeFeatureLicenseDTO> call, @NotNull Response<ConsumeFeatureLicenseDTO> response) {
                    ProgressBar.remove();
                    if (!response.isSuccessful() || response.body() == null) {
                        showError(ErrorUtils.getFailureMessage(context, response));
                        return;
                    }
                    if (storeConfig(response.body().getValidationConfigurationDTO(), response.body().getJourneyId())) {
                        updateViews();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<ConsumeFeatureLicenseDTO> call, @NotNull Throwable t) {
                    ProgressBar.remove();
                    showError(ErrorUtils.getErrorMessage(context, t));
                }
            });
        } else {
            new ValidationTestsWebCall(context).requestDeviceTests(Hub.getSettings(context).getTagCode()).enqueue(new Callback<ValidationTestConfigDTO>() {
                @Override
                public void onResponse(@NotNull Call<ValidationTestConfigDTO> call, @NotNull Response<ValidationTestConfigDTO> response) {
                    ProgressBar.remove();
                    if (!response.isSuccessful() || response.body() == null) {
                        showError(ErrorUtils.getFailureMessage(context, response));
                        return;
                    }
                    if (storeConfig(response.body(), response.body().getJourneyId())) {
                        updateViews();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<ValidationTestConfigDTO> call, @NotNull Throwable t) {
                    ProgressBar.remove();
                    showError(ErrorUtils.getErrorMessage(context, t));
                }
            });
        }
    }

    private void showError(String message) {
        Log.e(TAG, message);
        if (getActivity() != null) {
            AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), message);
        }
    }

    public final void onActionClicked() {
        if (testsCompleted) {
            getPlayer().nav().backStack(false).replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.Complete));
            return;
        }

        SettingsAdapter settings = new SettingsAdapter(context);
        if (context.getResources().getBoolean(R.bool.showLicenceKeyScreen) && !settings.isBMPEnabled()
                && !settings.isLicenceKeyValid()) {
            showLicenceAlertDialog(context.getString(R.string.registration__pin_required), settings.fetchLicenceErrorResponse());
            return;
        }

        startChecks();
    }

    /**
     * The checks run under the validation test manager: the SDK flow when the config says USDK,
     * otherwise the stored tests, then the condition questions.
     */
    public final void startChecks() {
        ValidationTestManager testManager = new ValidationTestManager(context);
        DiagnosticsSession.get(context).setTestSessionManager(testManager);

        PlayBuilder builder = new PlayBuilder();
        if (testManager.isUSDKEnabled()) {
            builder.play(new CommonSdkTestsFlow().getPlay(context, false, null));
        } else {
            builder.play(new TestSequencePlay(new TestConfigParser().parseConfig(context, testManager.getStoredTestConfig())).getPlay(context));
        }
        List<Question> questions = testManager.getStoredQuestions();
        if (!questions.isEmpty()) {
            builder.addParts(new DeviceConditionScene(ValidationConditionFragment.class, questions).getPlay(context));
        }
        builder.clearEvents().addEvent(TestsCompleteEvent.class);
        getPlayer().nav().launch(builder.build());
    }

    /**
     * Enter PIN opens the licence PIN screen; back on this screen Start checks the key again.
     */
    private void showLicenceAlertDialog(String title, String message) {
        AlertDialog licenceAlert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getText(R.string.common__cancel), (dialog, id) -> dialog.dismiss())
                .setNeutralButton(context.getText(R.string.common__enter_pin), (dialog, id) -> {
                    dialog.dismiss();
                    getPlayer().nav().launch(PlayBuilder.Builder()
                            .addPart(PartBuilder.Builder()
                                    .fragment(LicensePinFragment.class, "/LibraryCodeVerifyScreen")
                                    .title(new SettingsAdapter(context).getAppName())
                                    .orientation(Orientation.Portrait)
                                    .transition(PagerTransition.None)
                                    .backStack(false)
                                    .actionBarBack(true)
                                    .build())
                            .build());
                })
                .create();
        licenceAlert.show();
        FirebaseColor.applyColorToAlertButtons(licenceAlert);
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
