package com.fenvilix.healthchecker.ui.fragments;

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
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.plays.TestSequencePlay;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Next-steps screen shared by the lease, insurance and validation journeys. It lists the steps
 * (checks, condition questions, submit), marks those done, and its button either starts the
 * checks (the SDK flow when the test manager says USDK, otherwise the stored tests) followed by
 * the journey's condition questions, or, once they are done, moves the journey on. With the
 * licence key screen in use (and BMP off), the checks only start with a valid licence key.
 */
public abstract class NextStepsBaseFragment extends PlayerBaseFragment {

    public View rootView;
    public TextView testsStepText;
    public TextView questionsStepText;
    public TextView submitStepText;
    public Button actionButton;

    /** The screen's description of the journey. */
    protected abstract int getDescriptionId();

    /** Whether the checks and questions of the journey have been completed. */
    protected abstract boolean isChecksDone();

    /** Whether condition questions follow the checks. */
    protected abstract boolean hasQuestions();

    /** The journey's test manager, under which the checks run. */
    protected abstract ITestSessionManager newTestManager();

    /** Adds the journey's condition questions after the checks. */
    protected abstract void addQuestions(PlayBuilder builder);

    /** The event that completes the checks play. */
    protected abstract Class<? extends ICompleteEvent> getCompleteEvent();

    /** Moves the journey past the next steps once the checks are done. */
    protected abstract void continueFlow();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_next_steps, container, false);
        TextView description = rootView.findViewById(R.id.nextStepsDescription);
        description.setText(getDescriptionId());
        testsStepText = rootView.findViewById(R.id.nextStepsTests);
        questionsStepText = rootView.findViewById(R.id.nextStepsQuestions);
        submitStepText = rootView.findViewById(R.id.nextStepsSubmit);
        actionButton = rootView.findViewById(R.id.nextStepsButton);
        actionButton.setOnClickListener(v -> onActionClicked());
        return rootView;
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
        boolean checksDone = isChecksDone();
        setStep(testsStepText, R.string.next_steps__run_checks, checksDone);
        setStep(questionsStepText, R.string.next_steps__answer_questions, checksDone);
        setStep(submitStepText, R.string.next_steps__submit, false);
        questionsStepText.setVisibility(hasQuestions() ? View.VISIBLE : View.GONE);
        actionButton.setText(checksDone ? R.string.common__continue : R.string.next_steps__start);
        FirebaseColor.detectButton(actionButton);
    }

    private void setStep(TextView step, int textId, boolean done) {
        String text = context.getString(textId);
        step.setText(done ? context.getString(R.string.next_steps__done, text) : text);
    }

    public final void onActionClicked() {
        if (isChecksDone()) {
            continueFlow();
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
     * The checks run under the journey's test manager: the SDK flow when it says USDK, otherwise
     * its stored tests, then the condition questions.
     */
    public void startChecks() {
        ITestSessionManager testManager = newTestManager();
        DiagnosticsSession.get(context).setTestSessionManager(testManager);

        PlayBuilder builder = new PlayBuilder();
        if (testManager.isUSDKEnabled()) {
            builder.play(new CommonSdkTestsFlow().getPlay(context, false, null));
        } else {
            builder.play(new TestSequencePlay(new TestConfigParser().parseConfig(context, testManager.getStoredTestConfig())).getPlay(context));
        }
        if (hasQuestions()) {
            addQuestions(builder);
        }
        builder.clearEvents().addEvent(getCompleteEvent());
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
     * The answer to a journey's server call made under the progress bar: the bar goes, a failed or
     * empty answer goes to onError with its message, a body to onBody.
     */
    protected final <T> Callback<T> answer(Consumer<T> onBody, Consumer<String> onError) {
        return new Callback<T>() {
            @Override
            public void onResponse(@NotNull Call<T> call, @NotNull Response<T> response) {
                ProgressBar.remove();
                if (!response.isSuccessful() || response.body() == null) {
                    onError.accept(ErrorUtils.getFailureMessage(context, response));
                    return;
                }
                onBody.accept(response.body());
            }

            @Override
            public void onFailure(@NotNull Call<T> call, @NotNull Throwable t) {
                ProgressBar.remove();
                onError.accept(ErrorUtils.getErrorMessage(context, t));
            }
        };
    }
}
