/*
 * Runs a microphone check: the user says today's weekday name into the platform speech recognizer,
 * and the first transcription is compared with that name. Selecting the fragment resets the result
 * views and computes the day name. It then starts the recognizer at once, or under TalkBack shows
 * spoken instructions and starts it after a delay. Each start first runs AudioEligibilityCheck,
 * and an ineligible device gets an error dialog offering retry or skip. A match publishes a PASSED
 * result on TestResultBus, and the skip dialog can publish FAILED or a skip; isDialogShowing and
 * currentDialog let onResume redisplay an open dialog.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jaltaria.tracking.HealthEventSender;

/**
 * Begin Microphone test and show results
 */
public class MicrophoneTestFragment extends TestBaseFragment implements View.OnClickListener {
    /**
     * Request code that onActivityResult uses to pick out the recognizer's reply from other
     * activity results.
     */
    private static final int MICROPHONE_TEST = 100;
    private TextView titleText;
    private TextView statusText;
    private TextView instructionsText;
    private LottieAnimationView lottieAnimationView;
    private LottieAnimationView statusImage;
    private ConstraintLayout statusLayout;
    private AppCompatButton repeatTestButton;
    private AppCompatButton skipButton;
    /**
     * Localized weekday name the user must say; it stays empty until selected() fills it from
     * getTodayName().
     */
    private String dayOfTheWeek = "";
    private AlertDialog currentDialog;
    /**
     * Set while one of the dialogs is open and cleared by each of its buttons, so onResume knows
     * whether currentDialog must be redisplayed.
     */
    private boolean isDialogShowing;
    /**
     * Set once selected() has shown the TalkBack instructions, so onResume can make them visible
     * again.
     */
    private boolean isAccessibilityHeadingShown;
    private final Handler beginTestHandler = new Handler();
    /**
     * Posted with a delay under TalkBack; the isAdded and isSelected checks make a late run do
     * nothing once the fragment is detached or no longer selected.
     */
    private final Runnable beginTestRunnable = () -> {
        if (isAdded() && isSelected()) beginTest();
    };

    /**
     * Checks eligibility on every attempt, including retries and mismatched answers, so a device
     * that becomes ineligible gets the error dialog instead of the recognizer.
     */
    private void beginTest() {
        AudioEligibilityCheck audioEligibilityCheck = new AudioEligibilityCheck(context, false);
        AudioEligibilityCheck.AudioEligibilityResult eligibilityResult = audioEligibilityCheck.getEligibilityResult();
        if (eligibilityResult.isEligible()) {
            startVoiceInput();
        } else {
            showErrorDialog(eligibilityResult.getErrorMessage());
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, and getWeekdays() returns an eight-slot
     * array with index 0 unused, so the value indexes it directly. For example, on a Tuesday with
     * an English locale, DAY_OF_WEEK is 3 and days[3] is "Tuesday".
     */
    private String getTodayName() {
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] days = dfs.getWeekdays();
        return days[dayOfWeek];
    }

    /**
     * Forwards every key press to AccessibilityOverride; the boolean it returns tells the view
     * whether the key was consumed.
     */
    private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
    }

    /**
     * Reached when no activity can handle the speech intent; the dialog's only button leads the
     * user to the store listing for a recognizer app.
     */
    private void installGoogleVoice() {
        isDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(context.getString(R.string.common__error))
                .setIcon(com.fenvilix.R.drawable.ic_launcher)
                .setMessage(context.getString(R.string.health_checker__install_google_voice))
                .setPositiveButton(getString(R.string.common__ok), (dialog, id) -> {
                    try {
                        isDialogShowing = false;
                        dialog.dismiss();
                        // The market: scheme needs a store app; if none handles it, startActivity
                        // throws, and the catch opens the same listing over https instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
                    } catch (ActivityNotFoundException anfe) {
                        isDialogShowing = false;
                        dialog.dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                    }
                });
        
        AlertDialog installDialog = builder.create();
        currentDialog = installDialog;
        installDialog.show();
        FirebaseColor.applyColorToAlertButtons(installDialog);
    }

    /**
     * Persists the ran flag in TestStateStorage; runTest and the skip dialog's skip button both
     * call it.
     */
    private void markTestAsRun() {
        new TestStateStorage(context).setMicrophoneTestRan(true);
    }

    /**
     * Called from onResume while the fragment is selected, so the ran flag is stored whenever the
     * screen resumes, not only when a result is reached.
     */
    private void runTest() {
        if (!isAdded()) return;
        markTestAsRun();
    }

    private void sendTestCompleteEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.MICROPHONE_TEST_COMPLETE);
    }

    private void sendTestStartedEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.MICROPHONE_TEST_STARTED);
    }

    @SuppressLint("NewApi")
    private void setResultOk() {
        // Sends the completion event, swaps in the pass animation and message, then announces the
        // message through grabFocus.
        sendTestCompleteEvent();
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setAnimation(com.fenvilix.R.raw.lottie_pass_animation);
       statusText.setVisibility(View.VISIBLE);
       statusText.setTextColor(context.getResources().getColor(com.fenvilix.R.color.pass_text_color));
       statusText.setText(context.getString(R.string.health_checker__nice_work));
       grabFocus(statusText);
        skipButton.setVisibility(View.INVISIBLE);
        repeatTestButton.setVisibility(View.INVISIBLE);
        // Publishes the PASSED result for the microphone test type on the shared result bus.
        TestResult passed = new TestResult(TestResultType.DEVICE_MICROPHONE_TEST);
        passed.setState("PASSED");
        TestResultBus.onTestResult(passed);
        // Disabled after the result so the skip dialog cannot be opened while goNextWithDelay
        // waits to advance.
        skipButton.setEnabled(false);
        instructionsText.setVisibility(View.GONE);
        goNextWithDelay(skipButton, statusText);
    }

    @SuppressLint("NewApi")
    private void setTestResultFail() {
        // Mirrors setResultOk with the fail animation, fail colour and text, and publishes a
        // FAILED result instead.
        sendTestCompleteEvent();
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setAnimation(com.fenvilix.R.raw.lottie_fail_animation);
        statusText.setVisibility(View.VISIBLE);
        statusText.setTextColor(context.getResources().getColor(com.fenvilix.R.color.fail_icon_color));
        statusText.setText(context.getString(R.string.health_checker__test_result_fail));
        grabFocus(statusText);
        skipButton.setVisibility(View.INVISIBLE);
        repeatTestButton.setVisibility(View.INVISIBLE);
        TestResult failed = new TestResult(TestResultType.DEVICE_MICROPHONE_TEST);
        failed.setState("FAILED");
        TestResultBus.onTestResult(failed);
        instructionsText.setVisibility(View.GONE);
        skipButton.setEnabled(false);
        goNextWithDelay(skipButton, statusText);
    }

    /**
     * Retry reruns beginTest, which checks eligibility again. Skip records a skip state, sends the
     * skip event and navigates to the next test; unlike the skip dialog, it does not call
     * markTestAsRun.
     */
    private void showErrorDialog(String message) {
        if (getActivity() == null) return;
        isDialogShowing = true;
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // setCancelable(false) keeps the dialog until a button is pressed, so isDialogShowing is
        // always cleared by one of the handlers.
        alert.setTitle(getString(R.string.common__error))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), (dialog, whichButton) -> {
                    isDialogShowing = false;
                    dialog.dismiss();
                    beginTest();
                })
                .setNegativeButton(getString(R.string.health_checker__skip_test), (dialog, whichButton) -> {
                    TestBaseFragment.setResultStateOnSkip(context, TestResultType.DEVICE_MICROPHONE_TEST);
                    HealthEventSender.sendEvent(context, HealthAnalyticsEvent.MICROPHONE_TEST_SKIP);
                    isDialogShowing = false;
                    dialog.dismiss();
                    getPlayer().nav().goNext();
                });
        AlertDialog errorDialog = alert.create();
        currentDialog = errorDialog;
        errorDialog.show();
        FirebaseColor.applyColorToAlertButtons(errorDialog);
    }

    /**
     * Asks whether the user spoke into the microphone. Yes records a failure, No re-enables the
     * skip button and keeps the test open, and Skip records a skip, marks the test as run and
     * moves on.
     */
    private void showSkipDialog() {
        if (getActivity() == null) return;
        isDialogShowing = true;
        AlertDialog alert = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__incomplete_review))
                .setMessage(String.format(context.getString(R.string.health_checker__did_you_speak_into_microphone), dayOfTheWeek))
                .setPositiveButton(context.getString(R.string.common__yes), (dialog, whichButton) -> {
                    isDialogShowing = false;
                    dialog.dismiss();
                    // Answering yes means the user spoke but was not recognized, so the test is
                    // recorded as failed rather than skipped.
                    setTestResultFail();
                })
                .setNegativeButton(context.getString(R.string.common__no), (dialog, whichButton) -> {
                    if (skipButton != null) {
                        skipButton.setEnabled(true);
                    }
                    isDialogShowing = false;
                    dialog.dismiss();
                })
                .setNeutralButton(getString(R.string.health_checker__skip_test), (dialog, whichButton) -> {
                    TestBaseFragment.setResultStateOnSkip(context, TestResultType.DEVICE_MICROPHONE_TEST);
                    markTestAsRun();
                    HealthEventSender.sendEvent(context, HealthAnalyticsEvent.MICROPHONE_TEST_SKIP);
                    isDialogShowing = false;
                    dialog.dismiss();
                    getPlayer().nav().goNext();
                })
                .create();
        
        // Prevents an outside tap from closing the dialog without running a handler, which would
        // leave isDialogShowing set.
        alert.setCanceledOnTouchOutside(false);
        currentDialog = alert;
        alert.show();
        FirebaseColor.applyColorToAlertButtons(alert);
    }

    /**
     * Builds a free-form recognition intent in the device locale and launches it for a result
     * handled by onActivityResult.
     */
    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        String prompt;
        // Under TalkBack, the skip button hidden in onCreateView is shown, and the prompt is a
        // full sentence around the upper-cased day. Otherwise the prompt is only the day, for
        // example "TUESDAY".
        if (AccessibilityOverride.isTalkBackEnabled(context)) {
            skipButton.setVisibility(View.VISIBLE);
            prompt = String.format(context.getString(R.string.health_checker__microphone_say_word), dayOfTheWeek.toUpperCase());
        } else {
            prompt = dayOfTheWeek.toUpperCase();
        }
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        try {
            // Throws ActivityNotFoundException when no recognizer is installed, which turns into
            // the install dialog.
            startActivityForResult(intent, MICROPHONE_TEST);
        } catch (ActivityNotFoundException a) {
            installGoogleVoice();
        }
    }

    /**
     * Makes the view focusable, including for screen readers on API 28 and up. It then moves input
     * and accessibility focus onto it and announces statusText's current text.
     */
    public void grabFocus(TextView v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            v.setScreenReaderFocusable(true);
        }
        v.requestFocus();
        v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        statusText.announceForAccessibility(statusText.getText());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == MICROPHONE_TEST) {
            // Eligibility is checked again on return, because the device state may have changed
            // while the recognizer was open.
            AudioEligibilityCheck audioEligibilityCheck = new AudioEligibilityCheck(context, false);
            AudioEligibilityCheck.AudioEligibilityResult eligibilityResult = audioEligibilityCheck.getEligibilityResult();
            if (eligibilityResult.isEligible()) {
                // A cancelled recognizer or a missing intent skips the comparison and offers the
                // repeat button instead.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    ArrayList<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String result = results.get(0);
                    // Compares case-insensitively, so a transcription "tuesday" passes against
                    // "Tuesday". Any other answer restarts the attempt through beginTest rather
                    // than failing.
                    if (result.equalsIgnoreCase(dayOfTheWeek)) {
                        setResultOk();
                    } else {
                       beginTest();
                    }
                } else {
                    repeatTestButton.setVisibility(View.VISIBLE);
                    repeatTestButton.requestFocus();
                    titleText.requestFocus();
                }
            } else {
                showErrorDialog(eligibilityResult.getErrorMessage());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The two ids are checked separately; only the skip and repeat buttons register this
        // fragment as their listener.
        int id = view.getId();
        if (id == R.id.button_test_skip_button) {
            showSkipDialog();
        }
        if (id == R.id.button_repeat_test) {
            // The repeat button is hidden after the new attempt starts; onActivityResult shows it
            // again if that attempt is cancelled.
            beginTest();
            repeatTestButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the dialog state so a newly created fragment does not try to redisplay a dialog
        // in onResume.
        currentDialog = null;
        isDialogShowing = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_microphone_test, container, false);
        skipButton = view.findViewById(R.id.button_test_skip_button);
        // Under TalkBack the skip button starts out gone, and startVoiceInput makes it visible
        // once the recognizer is launched.
        if (AccessibilityOverride.isTalkBackEnabled(context)) {
            skipButton.setVisibility(View.GONE);
        }
        statusLayout = view.findViewById(R.id.include);
        instructionsText = view.findViewById(R.id.microphone_instructions_text);
        skipButton.setOnClickListener(this);
        repeatTestButton = view.findViewById(R.id.button_repeat_test);
        if (repeatTestButton != null) repeatTestButton.setOnClickListener(this);
        lottieAnimationView = view.findViewById(R.id.test_animation);
        lottieAnimationView.enableMergePathsForKitKatAndAbove(true);
        statusImage = view.findViewById(R.id.statusImage);
        statusText = view.findViewById(R.id.statusTextView);
        // Result views stay hidden until setResultOk or setTestResultFail reveals them.
        statusImage.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
        titleText = view.findViewById(R.id.microphone_intro_text);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing while another test is on screen, so resumes of unselected fragments do not
        // touch state or mark the test as run.
        if (!isSelected()) return;
        if (skipButton != null) skipButton.setEnabled(true);
        setArrowListeners();
        // Recolours the stored dialog's buttons, then dismisses and shows it again so it is
        // displayed after the fragment resumes.
        if (isDialogShowing && currentDialog != null) {
            FirebaseColor.applyColorToAlertButtons(currentDialog);
            currentDialog.dismiss();
            currentDialog.show();
        }
        if (isAccessibilityHeadingShown) {
            instructionsText.setVisibility(View.VISIBLE);
        }
        runTest();
    }

    @Override
    public void selected() {
        super.selected();
        skipButton.setEnabled(true);
        statusImage.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
        repeatTestButton.setVisibility(View.INVISIBLE);
        dayOfTheWeek = getTodayName();
        onResume();
        sendTestStartedEvent();
        if (AccessibilityOverride.isTalkBackEnabled(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                instructionsText.setScreenReaderFocusable(false);
            }
            instructionsText.setVisibility(View.VISIBLE);
            isAccessibilityHeadingShown = true;
            instructionsText.setText(String.format(context.getString(R.string.health_checker__microphone_accessibility_prompt), dayOfTheWeek));
            // Removes any pending start before posting a new one, so selecting the fragment twice
            // within 8000 ms still starts only one recognizer.
            beginTestHandler.removeCallbacks(beginTestRunnable);
            beginTestHandler.postDelayed(beginTestRunnable, 8000);
        } else {
            // Without TalkBack the instructions are hidden and the test starts immediately, with
            // no delay.
            instructionsText.setVisibility(View.GONE);
            beginTest();
        }
    }

    /**
     * Routes key events from all six views through handleKeyEvent; onResume calls it each time the
     * selected fragment resumes.
     */
    public void setArrowListeners() {
        titleText.setOnKeyListener(this::handleKeyEvent);
        lottieAnimationView.setOnKeyListener(this::handleKeyEvent);
        instructionsText.setOnKeyListener(this::handleKeyEvent);
        repeatTestButton.setOnKeyListener(this::handleKeyEvent);
        skipButton.setOnKeyListener(this::handleKeyEvent);
        statusLayout.setOnKeyListener(this::handleKeyEvent);
    }
}
