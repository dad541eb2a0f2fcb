package jaltaria.lease;

import android.content.Context;
import android.os.Bundle;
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
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.lease.LeaseFlowParent;
import com.fenvilix.healthchecker.lease.LeaseUpdatedFlow;
import com.fenvilix.healthchecker.lease.scenes.LeaseAssessmentScene;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.LeaseTestManager;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.plays.TestSequencePlay;

import jaltaria.evaluation.LeasePrefs;
import jaltaria.evaluation.TestResultCache;
import jaltaria.leasestate.LeaseStateStore;
import jaltaria.questions.QuestionStore;

/**
 * Next-steps screen of the lease journey. Start runs the lease's configured device checks (the
 * SDK flow when the lease config says so), followed by the condition questions; their completion
 * ({@link TestsCompleteEvent}) marks the checks done and brings the user back here. Continue then
 * opens the lease completed screen, which submits the assessment. With the licence key screen in
 * use (and BMP off), the checks only start with a valid licence key.
 */
public class LeaseStepsFragment extends PlayerBaseFragment {

    public static final String TAG = "LeaseStepsFragment";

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
        description.setText(R.string.next_steps__lease_description);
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
        // A relaunch of the lease flow resumes on this screen.
        new LeaseUpdatedFlow(context).setCheckPoint(LeaseFlowParent.CheckPoint.NextSteps);
        updateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSelected()) {
            updateViews();
        }
    }

    /**
     * Marks the steps that are done and names the button after what it does next.
     */
    public final void updateViews() {
        if (rootView == null) {
            return;
        }
        boolean checksDone = new LeaseStateStore(context).isTestsCompleted();
        setStep(testsStepText, R.string.next_steps__run_checks, checksDone);
        setStep(questionsStepText, R.string.next_steps__answer_questions, checksDone);
        setStep(submitStepText, R.string.next_steps__submit, false);
        questionsStepText.setVisibility(QuestionStore.getInstance(context).loadQuestions().isEmpty() ? View.GONE : View.VISIBLE);
        actionButton.setText(checksDone ? R.string.common__continue : R.string.next_steps__start);
        FirebaseColor.detectButton(actionButton);
    }

    private void setStep(TextView step, int textId, boolean done) {
        String text = context.getString(textId);
        step.setText(done ? context.getString(R.string.next_steps__done, text) : text);
    }

    public final void onActionClicked() {
        if (new LeaseStateStore(context).isTestsCompleted()) {
            new LeaseUpdatedFlow(context).setCheckPoint(LeaseFlowParent.CheckPoint.FinalScreen);
            getPlayer().nav().backStack(false).replace(LeaseAssessmentScene.getLeaseFinalPart(context));
            return;
        }

        SettingsAdapter settings = new SettingsAdapter(context);
        if (context.getResources().getBoolean(R.bool.showLicenceKeyScreen) && !settings.isBMPEnabled()
                && !settings.isLicenceKeyValid()) {
            showLicenceAlertDialog(context.getString(com.fenvilix.R.string.registration__pin_required), settings.fetchLicenceErrorResponse());
            return;
        }

        startChecks();
    }

    /**
     * The checks run under the lease test manager, from the lease config stored by LeaseFragment.
     * The stored condition questions follow them in the same play.
     */
    public final void startChecks() {
        LeaseTestManager testManager = new LeaseTestManager(context);
        DiagnosticsSession.get(context).setTestSessionManager(testManager);
        TestResultCache.refresh(context);

        PlayBuilder builder = new PlayBuilder();
        if (LeasePrefs.getBoolean(context, LeasePrefs.usdkEnabledKey)) {
            builder.play(new CommonSdkTestsFlow().getPlay(context, false, null));
        } else {
            builder.play(new TestSequencePlay(new TestConfigParser().parseConfig(context, testManager.getStoredTestConfig())).getPlay(context));
        }
        if (!QuestionStore.getInstance(context).loadQuestions().isEmpty()) {
            builder.addParts(LeaseAssessmentScene.getLeaseAssessmentPlay(context));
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
     * Completion of the checks and condition questions: on success the checks are stored as done
     * and the play returns to the next-steps screen; otherwise it is cancelled.
     */
    public static class TestsCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                new LeaseStateStore(context).setTestsCompleted(true);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
