/*
 * Runs one hardware-button check (volume up, volume down, power or home). The test name comes from
 * the fragment arguments or the player part's params, is held in tests and is copied into
 * currentTest on each onResume. selected() registers the power or home receivers and calls
 * onResume, which installs key listeners, starts a 90-second poll timer and marks the test as run;
 * unSelected() cancels the timer, unregisters receivers and clears currentTest. Volume presses
 * arrive through key listeners or polled SettingsAdapter flags, power through a screen-off
 * broadcast plus a DiagnosticsSession flag, and home through onPause. Each detection path ends in
 * setTestResultOk, which posts PASSED and advances; the skip dialog's positive button posts FAILED
 * instead.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jaltaria.tracking.HealthEventSender;

/**
 * Tests buttons on the device.
 */
public class ButtonTestFragment extends TestBaseFragment implements View.OnClickListener {

    /**
     * Vector drawable resources, one per test, loaded through VectorDrawableCompat in
     * setViewsForTest.
     */
    private static final int ICON_VOLUME_UP = R.drawable.ic_volume_up;
    private static final int ICON_VOLUME_DOWN = R.drawable.ic_volume_down;
    private static final int ICON_HOME = R.drawable.ic_home;
    private static final int ICON_POWER = R.drawable.ic_power;
    /**
     * Key under which onCreate reads the test name from the fragment arguments or the player
     * part's params. Its value must be one of the four button-* names that the switches below
     * match.
     */
    public static final String BUTTON_TEST = "BUTTON_TEST";
    /**
     * Extra read from ACTION_CLOSE_SYSTEM_DIALOGS broadcasts. onPause treats the home test as
     * passed only when the last recorded value equals HOMEKEYREASON, compared ignoring case.
     */
    private static final String INTENTREASON = "reason";
    private static final String HOMEKEYREASON = "homekey";
    /**
     * Tag passed to PowerManager.newWakeLock when the power receiver wakes the screen.
     */
    private static final String WAKELOCK_TAG = "faultCHeck:wakelogtag";
    private final String TAG = "BUTTON_TEST";
    private View view;
    /**
     * Name of the running test. It is restored from tests on every onResume and set to an empty
     * string by unSelected, after which the equals checks in pending callbacks and in the timer no
     * longer match.
     */
    private String currentTest;
    private TextView testInstructions;
    private AppCompatButton skipButton;
    private AlertDialog currentDialog;
    /**
     * Set while the skip or overlay dialog is up. showSkipDialog refuses to open a second dialog
     * while it is true, and onResume re-shows currentDialog while it is still set.
     */
    private boolean isDialogShowing;
    private boolean isSkipped;
    private BroadcastReceiver homeButtonBroadcastReceiver;
    private ImageView testIcon;
    private FrameLayout iconFrame;
    private TextView testInstructionsExtra, buttonsIntroText;
    /**
     * Chosen by the switch in showSkipDialog and sent by its skip button, so it always belongs to
     * the test that was current when the dialog opened.
     */
    private HealthAnalyticsEvent skipEvent;
    /**
     * Reset on each selected() for the power test; the receiver sets it on the first accepted
     * screen-off, so later screen-off broadcasts are ignored.
     */
    private boolean powerButtonAlreadyPressed = false;
    private LottieAnimationView testStatusImage;
    private TextView testResultText;
    private ConstraintLayout testStatusLayout;
    /**
     * Last state copied by getResult, for example PASSED or FAILED. Under TalkBack,
     * setButtonTestsComplete reads it to choose the pass, fail or indeterminate display.
     */
    private String result;
    /**
     * Starts as an empty string rather than null, so the equalsIgnoreCase call in onPause works
     * before any close-system-dialogs broadcast arrives. Only non-null reason extras overwrite it.
     */
    private String homeButtonIntentReason = "";
    /**
     * Holds at most one test name, filled in onCreate. moveToNextTest uses the index of
     * currentTest in this list to decide whether another test follows.
     */
    private final ArrayList<String> tests = new ArrayList<>();
    private PowerButtonEventsReceiver powerButtonEventsReceiver;
    /**
     * The 90-second poll timer created in setKeyListeners, kept so it can be cancelled on pause,
     * on unselect or on a pass.
     */
    private CountDownTimer keyPollTimer;
    private AccessibilityOverride accessibilityOverride;

    /**
     * Cancels the poll timer and drops it; nulling the field makes repeated calls no-ops.
     */
    private void cancelKeyPollTimer() {
        if (keyPollTimer != null) {
            keyPollTimer.cancel();
            keyPollTimer = null;
        }
    }

    private String getCurrentTest() {
        return currentTest;
    }

    /**
     * Stores the state of the result that belongs to the current test.
     */

    private void getResult(TestResult volumeUpResult, TestResult volumeDownResult, TestResult powerResult, TestResult homeResult) {
        // Switches on the field currentTest, not on a parameter, so callers must pass a non-null
        // result for the case that matches it; the other three may be null. A name that matches no
        // case, such as the empty string after unSelected, leaves result unchanged.
        switch (currentTest) {
            case "button-volume-up":
                result = volumeUpResult.getState();
                break;
            case "button-volume-down":
                result = volumeDownResult.getState();
                break;
            case "button-power":
                result = powerResult.getState();
                break;
            case "button-home":
                result = homeResult.getState();
                break;
        }
        Log.d(TAG, currentTest + " " + result);
    }
    /**
     * Handles volume key presses for the volume button tests.
     */
    @SuppressLint("NewApi")
    private boolean handleKeyEvent(View view, int keyCode, KeyEvent event) {
        // A volume key counts only when it matches the running test; a volume-down press during
        // the volume-up test falls through to the accessibility handler.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (getCurrentTest().equals("button-volume-up")) {
                // Detaches the handler from these six views so that a repeated press reaching them
                // does not report the pass again.
                iconFrame.setOnKeyListener(null);
                testInstructionsExtra.setOnKeyListener(null);
                testInstructions.setOnKeyListener(null);
                testResultText.setOnKeyListener(null);
                buttonsIntroText.setOnKeyListener(null);
                skipButton.setOnKeyListener(null);
                currentTest = "button-volume-up";
                setTestResultOk(currentTest);
                // Returning true from a key listener consumes the event, so it is not passed on to
                // other key handling.
                return true;
            }
        }  else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (getCurrentTest().equals("button-volume-down")) {
                iconFrame.setOnKeyListener(null);
                testResultText.setOnKeyListener(null);
                testInstructionsExtra.setOnKeyListener(null);
                testInstructions.setOnKeyListener(null);
                buttonsIntroText.setOnKeyListener(null);
                skipButton.setOnKeyListener(null);
                currentTest = "button-volume-down";
                setTestResultOk(currentTest);
                return true;
            }
        }
        // Other keys, and volume keys that do not match the test, are handed to
        // AccessibilityOverride; its return value decides whether the event is consumed.
        return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
    }

    /**
     * Returns true when the top activity of the most recent task belongs to another package. With
     * no ActivityManager or an empty task list, it returns false.
     */
    private boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records in TestStateStorage that this button test has run. An unrecognised name writes
     * nothing.
     */
    private void markTestAsRun(String currentTest) {
        TestStateStorage testState = new TestStateStorage(context);
        switch (currentTest) {
            case "button-volume-up":
                testState.setVolumeUpTestRan(true);
                break;
            case "button-volume-down":
                testState.setVolumeDownTestRan(true);
                break;
            case "button-power":
                testState.setPowerButtonRan(true);
                break;
            case "button-home":
                testState.setHomeButtonRan(true);
                break;
        }
    }

    /**
     * Proceed to next button test.
     */
    private void moveToNextTest() {
        // Without TalkBack, the next step starts after a one-second delay. With TalkBack, the user
        // advances through the skip button instead, and focus moves to the result text.
        if (!AccessibilityOverride.isTalkBackEnabled(context)) {
            new Handler().postDelayed(() -> {
                // With the single entry loaded by onCreate, indexOf gives 0 and size - 1 gives 0,
                // so 0 < 0 is false and the completion branch runs. If currentTest is not in the
                // list, indexOf gives -1, -1 < 0 holds, and the first entry is run.
                if (tests.indexOf(currentTest) < tests.size() - 1) {
                    runTest(tests.get(tests.indexOf(currentTest) + 1));
                } else {
                    setButtonTestsComplete();
                }
            }, 1000);
        } else {
            if (tests.indexOf(currentTest) < tests.size() - 1) {
                // Rebinds the skip button so that it starts the following test instead of opening
                // the skip dialog.
                skipButton.setOnClickListener(view -> runTest(tests.get(tests.indexOf(currentTest) + 1)));
            } else {
                setButtonTestsComplete();
            }
            testResultText.setFocusableInTouchMode(true);
            testResultText.requestFocus();
        }
    }

    /**
     * Makes the given test the current one and marks it as run.
     */
    private void runTest(String currentTest) {
        // Ignored when the fragment is not attached, so late calls record nothing.
        if (!isAdded()) {
            return;
        }
        // Only sets the current test and its run flag; the views are set up separately by
        // setViewsForTest through isSelected.
        this.currentTest = currentTest;
        markTestAsRun(currentTest);
    }

    /**
     * Sends the per-button completion analytics event, from both the pass and the fail paths. An
     * unknown name sends nothing.
     */
    private void sendTestCompleteEvent(String currentTest) {
        switch (currentTest) {
            case "button-volume-up":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_UP_TEST_COMPLETE);
                break;
            case "button-volume-down":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_DOWN_TEST_COMPLETE);
                break;
            case "button-power":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.POWER_TEST_COMPLETE);
                break;
            case "button-home":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.HOME_TEST_COMPLETE);
                break;
        }
    }

    /**
     * Sends the per-button start event. selected() calls it after its onResume call has set
     * currentTest.
     */
    private void sendTestStartedEvent(String currentTest) {
        switch (currentTest) {
            case "button-volume-up":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_UP_TEST_STARTED);
                break;
            case "button-volume-down":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_DOWN_TEST_STARTED);
                break;
            case "button-power":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.POWER_TEST_STARTED);
                break;
            case "button-home":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.HOME_TEST_STARTED);
                break;
        }
    }

    /**
     * According to the currentTest, session complete method is considered.
     */
    private void setButtonTestsComplete() {
        // Sets currentTest back to the first loaded entry; the delayed runnable below reads it one
        // second later.
        currentTest = tests.get(0);
        testInstructionsExtra.setVisibility(View.GONE);

        if (!AccessibilityOverride.isTalkBackEnabled(context)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The runnable navigates onward only when a newly built TestResult of the
                    // matching type reports a non-null state. Only the volume-up, volume-down and
                    // power names have a branch here.
                    if (currentTest.equalsIgnoreCase("button-volume-up")) {
                        TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
                        if (result.getState() != null) {
                            getPlayer().nav().goNext();
                        }
                    } else if (currentTest.equalsIgnoreCase("button-volume-down")) {
                        TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
                        if (result.getState() != null) {
                            getPlayer().nav().goNext();
                        }
                    } else if (currentTest.equalsIgnoreCase("button-power")) {
                        TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
                        if (result.getState() != null) {
                            // Because the receiver is unregistered here, the later unregister
                            // calls in unSelected and onDestroy can throw
                            // IllegalArgumentException, which they catch.
                            context.unregisterReceiver(powerButtonEventsReceiver);
                            getPlayer().nav().goNext();
                        }
                    }
                }
            };
            // Posted on the root view, so it runs on the main thread about one second later.
            view.postDelayed(runnable, 1000L);
        } else {
            // Under TalkBack, the outcome is shown from the result string left by getResult, and
            // the user leaves through the skip button. Any state other than PASSED or FAILED shows
            // the indeterminate icon.
            if (result.equals("PASSED")) {
                testStatusLayout.setVisibility(View.VISIBLE);
                testStatusImage.setAnimation(R.raw.lottie_pass_animation);
                testResultText.setText(context.getString(R.string.health_checker__nice_work));
            } else if (result.equals("FAILED")) {
                testStatusLayout.setVisibility(View.VISIBLE);
                testStatusImage.setAnimation(R.raw.lottie_fail_animation);
                testResultText.setText(context.getString(R.string.health_checker__test_result_fail));
            } else {
                testStatusLayout.setVisibility(View.VISIBLE);
                testStatusImage.setImageResource(R.drawable.ic_indeterminate);
                testResultText.setText(context.getString(R.string.health_checker__inconclusive_result));
            }
            skipButton.setOnClickListener(view -> getPlayer().nav().goNext());
        }
    }

    @SuppressLint("NewApi")
    private void setKeyListeners() {
        // Focus goes to the skip button so that key events are dispatched to a view carrying the
        // listener.
        skipButton.requestFocus();
        view.setOnKeyListener(this::handleKeyEvent);
        iconFrame.setOnKeyListener(this::handleKeyEvent);
        testStatusLayout.setOnKeyListener(this::handleKeyEvent);
        testInstructionsExtra.setOnKeyListener(this::handleKeyEvent);
        testInstructions.setOnKeyListener(this::handleKeyEvent);
        buttonsIntroText.setOnKeyListener(this::handleKeyEvent);
        testResultText.setOnKeyListener(this::handleKeyEvent);
        skipButton.setOnKeyListener(this::handleKeyEvent);
        // Both volume flags are cleared first, so a press recorded before this test cannot pass it
        // on the first tick.
        new SettingsAdapter(context).setIsVolumeDownPressed(false);
        new SettingsAdapter(context).setIsVolumeUpPressed(false);
        // Polls the volume key flags every second; shows the skip dialog after 90 seconds
        cancelKeyPollTimer();
        keyPollTimer = new CountDownTimer(90000L, 1000L) {
            @Override
            public void onTick(long l) {
                // Each tick checks only the flag for the current test. On a pass, setTestResultOk
                // also drops the field through cancelKeyPollTimer, and cancel() stops this
                // instance.
                if (currentTest.equals("button-volume-down")) {
                    SettingsAdapter settingsAdapter = new SettingsAdapter(context);
                    if (settingsAdapter.getIsVolumeDownPressed()) {
                        // Reassigned to the same name because the getResult call inside
                        // setResultOk reads the field, not the argument.
                        currentTest = "button-volume-down";
                        setTestResultOk(currentTest);
                        cancel();
                    }
                } else if (currentTest.equals("button-volume-up")) {
                    SettingsAdapter settingsAdapter = new SettingsAdapter(context);
                    if (settingsAdapter.getIsVolumeUpPressed()) {
                        currentTest = "button-volume-up";
                        setTestResultOk(currentTest);
                        cancel();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Reached only when no matching press was seen within 90 seconds and the timer was
                // not cancelled.
                showSkipDialog();
            }

        }.start();
    }

    private void setResultOk(String currentTest) {
        // Only the result that matches the argument is built and posted; the other three stay
        // null. getResult never reads them as long as the field and the argument agree.
        TestResult volumeUpResult = null, volumeDownResult = null, powerResult = null, homeResult = null;
        switch (currentTest) {
            case "button-volume-up":
                volumeUpResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
                volumeUpResult.setState("PASSED");
                TestResultBus.onTestResult(volumeUpResult);
                break;
            case "button-volume-down":
                volumeDownResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
                volumeDownResult.setState("PASSED");
                TestResultBus.onTestResult(volumeDownResult);
                break;
            case "button-power":
                powerResult = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
                powerResult.setState("PASSED");
                TestResultBus.onTestResult(powerResult);
                break;
            case "button-home":
                homeResult = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
                homeResult.setState("PASSED");
                TestResultBus.onTestResult(homeResult);
                break;
        }
        // After the state is recorded, the flow continues to moveToNextTest, which goes to
        // setButtonTestsComplete when tests holds a single entry.
        getResult(volumeUpResult, volumeDownResult, powerResult, homeResult);
        moveToNextTest();
    }

    /**
     * this setTestResultFail method is called when the skipButton is pressed in buttonTest.
     */
    private void setTestResultFail(String currentTest) {
        TestResult volumeUpResult = null, volumeDownResult = null, powerResult = null, homeResult = null;
        // Shows the fail animation and text first. Unlike setTestResultOk, it does not advance, so
        // the skip dialog's positive button calls moveToNextTest afterwards.
        testStatusLayout.setVisibility(View.VISIBLE);
        testStatusImage.setAnimation(R.raw.lottie_fail_animation);
        testResultText.setText(context.getString(R.string.health_checker__test_result_fail));
        testInstructionsExtra.setVisibility(View.GONE);
        switch (currentTest) {
            case "button-volume-up":
                volumeUpResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
                volumeUpResult.setState("FAILED");
                TestResultBus.onTestResult(volumeUpResult);
                break;
            case "button-volume-down":
                volumeDownResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
                volumeDownResult.setState("FAILED");
                TestResultBus.onTestResult(volumeDownResult);
                break;
            case "button-power":
                powerResult = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
                powerResult.setState("FAILED");
                TestResultBus.onTestResult(powerResult);
                break;
            case "button-home":
                homeResult = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
                homeResult.setState("FAILED");
                TestResultBus.onTestResult(homeResult);
        }
        getResult(volumeUpResult, volumeDownResult, powerResult, homeResult);
        sendTestCompleteEvent(currentTest);
    }

    /**
     * Set Views in buttonTest according to different tests.
     */

    @SuppressLint("NewApi")
    private void setViewsForTest(String currentTest) {
        FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) testIcon.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // The icon gets a white tint only when both color flags are set; otherwise it keeps its
        // drawable colors.
        if (FirebaseColor.isNightModeOn && FirebaseColor.isBlancco) {
            ImageViewCompat.setImageTintList(testIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
        }
        switch (currentTest) {
            case "button-volume-up":
                // For the volume-up test, the intro text is made visible when the
                // isRetailTradeFlow resource is true.
                if (context.getResources().getBoolean(R.bool.isRetailTradeFlow)) {
                    buttonsIntroText.setVisibility(View.VISIBLE);
                }

                String volume_up_text = context.getString(R.string.health_checker__press_volume_up_mdown);

                // The Markdown instruction string is converted to HTML using the highlight color,
                // then rendered with Html.fromHtml.
                volume_up_text = new MarkdownParser().getHTMLFromMarkdown(
                        volume_up_text,
                        ResourcesCompat.getColor(getResources(), R.color.test_instruction_highlight_color, null)
                );
                testInstructions.setText(Html.fromHtml(volume_up_text));
                // The volume tests empty the extra line and, from API 28 (P), keep it out of
                // screen-reader focus.
                testInstructionsExtra.setText("");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    testInstructionsExtra.setScreenReaderFocusable(false);
                }
                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), ICON_VOLUME_UP, null));
                testIcon.setContentDescription(context.getString(R.string.health_checker__volumeup_button_test));
                testStatusLayout.setVisibility(View.INVISIBLE);
                // Each case rebinds the skip button from onClick to a lambda that opens the skip
                // dialog directly.
                skipButton.setOnClickListener(v -> showSkipDialog());
                break;
            case "button-volume-down":
                String volume_down_text = context.getString(R.string.health_checker__press_volume_down_mdown);
                volume_down_text = new MarkdownParser().getHTMLFromMarkdown(
                        volume_down_text,
                        ResourcesCompat.getColor(getResources(), R.color.test_instruction_highlight_color, null)
                );

                testInstructions.setText(Html.fromHtml(volume_down_text));
                testInstructionsExtra.setText("");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    testInstructionsExtra.setScreenReaderFocusable(false);
                }

                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), ICON_VOLUME_DOWN, null));
                testIcon.setContentDescription(context.getString(R.string.health_checker__volumedown_button_test));
                testStatusLayout.setVisibility(View.INVISIBLE);
                skipButton.setOnClickListener(v -> showSkipDialog());
                break;
            case "button-power":
                String power_button_text = context.getString(R.string.health_checker__press_power_mdown);
                power_button_text = new MarkdownParser().getHTMLFromMarkdown(
                        power_button_text,
                        ResourcesCompat.getColor(getResources(), R.color.test_instruction_highlight_color, null)
                );
                testInstructions.setText(Html.fromHtml(power_button_text));
                // The power case is the only one that makes the extra line screen-reader
                // focusable, so its warning that the screen will turn off can be read aloud.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    testInstructionsExtra.setScreenReaderFocusable(true);
                }
                testInstructionsExtra.setVisibility(View.VISIBLE);
                testInstructionsExtra.setText(context.getString(R.string.health_checker__your_screen_will_turn_off));
                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), ICON_POWER, null));
                testIcon.setContentDescription(context.getString(R.string.health_checker__functioning_power_button_functions));
                testStatusLayout.setVisibility(View.INVISIBLE);
                skipButton.setOnClickListener(v -> showSkipDialog());
                break;
            case "button-home":
                String home_button_text = context.getString(R.string.health_checker__press_home_mdown);
                home_button_text = new MarkdownParser().getHTMLFromMarkdown(
                        home_button_text,
                        ResourcesCompat.getColor(getResources(), R.color.test_instruction_highlight_color, null)
                );
                testInstructions.setText(Html.fromHtml(home_button_text));
                // The home case shows a warning that the screen will go white, but keeps that line
                // out of screen-reader focus.
                testInstructionsExtra.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    testInstructionsExtra.setScreenReaderFocusable(false);
                }
                testInstructionsExtra.setText(context.getString(R.string.health_checker__your_screen_will_go_white));
                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), ICON_HOME, null));
                testIcon.setContentDescription(context.getString(R.string.health_checker__functioning_home_button_functions));
                testStatusLayout.setVisibility(View.INVISIBLE);
                skipButton.setOnClickListener(v -> showSkipDialog());
                break;
        }
    }

    private void showAskOverlayDialog() {
        // Runs only on API 25 (N_MR1) and later, and only when overlay permission is missing;
        // otherwise nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (!Settings.canDrawOverlays(context)) {
                isDialogShowing = true;
                // The dialog cannot be cancelled by back or by touching outside, so the user must
                // either open settings or skip.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                        .setCancelable(false)
                        .setTitle(getString(R.string.health_checker__permission_required_title))
                        .setMessage(getString(R.string.health_checker__overlay_permission_dialog))
                        .setPositiveButton(getString(R.string.common__ok_upper), (dialog, which) -> {
                            // Opens the system overlay-permission screen for this package.
                            // isDialogShowing is cleared first so that onResume does not re-show
                            // this dialog when the user returns.
                            Intent intent = new Intent();
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(uri);
                            isDialogShowing = false;
                            dialog.dismiss();
                            startActivity(intent);
                        });

                // The skip choice appears only when the showSkipButtonInTests resource is true. It
                // records a skip for the home result type and leaves the fragment.
                if (context.getResources().getBoolean(R.bool.showSkipButtonInTests)) {
                    builder.setNegativeButton(getString(R.string.health_checker__skip_test), (dialog, which) -> {
                        setResultStateOnSkip(context, TestResultType.DEVICE_BUTTON_HOME);
                        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.HOME_TEST_SKIP);
                        isDialogShowing = false;
                        dialog.dismiss();
                        getPlayer().nav().goNext();
                    });
                }

                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                // Stored so that onResume can re-show the dialog while isDialogShowing is still
                // true.
                currentDialog = alertDialog;
                alertDialog.show();
                // Button colors are applied after show(), once the dialog's buttons exist.
                FirebaseColor.applyColorToAlertButtons(alertDialog);
            }
        }
    }

    private void showSkipDialog() {
        String title = "";
        String message = "";
        // The guard blocks a second dialog, for example when the timer's onFinish fires while a
        // skip dialog is already open. It also does nothing once unSelected has emptied
        // currentTest.
        if (getActivity() != null && !TextUtils.isEmpty(currentTest) && !isDialogShowing) {
            switch (currentTest) {
                case "button-volume-up":
                    title = context.getString(R.string.health_checker__volume_up_review);
                    message = context.getString(R.string.health_checker__did_you_volume_up);
                    skipEvent = HealthAnalyticsEvent.VOLUME_UP_TEST_SKIP;
                    break;
                case "button-volume-down":
                    title = context.getString(R.string.health_checker__volume_down_review);
                    message = context.getString(R.string.health_checker__did_you_volume_down);
                    skipEvent = HealthAnalyticsEvent.VOLUME_DOWN_TEST_SKIP;
                    break;
                case "button-power":
                    title = context.getString(R.string.health_checker__power_review);
                    message = context.getString(R.string.health_checker__did_you_press_power);
                    skipEvent = HealthAnalyticsEvent.POWER_TEST_SKIP;
                    break;
                case "button-home":
                    title = context.getString(R.string.health_checker__home_review);
                    message = context.getString(R.string.health_checker__did_you_press_home);
                    skipEvent = HealthAnalyticsEvent.HOME_TEST_SKIP;
                    break;
            }

            isDialogShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.common__yes), (dialog, which) -> {
                        // The positive answer records FAILED and then advances, since
                        // setTestResultFail does not advance on its own.
                        setTestResultFail(currentTest);
                        moveToNextTest();
                        isDialogShowing = false;
                        dialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.common__no), (dialog, which) -> {
                        // The negative answer only re-enables the skip button and closes the
                        // dialog; the key listeners stay installed and the test keeps waiting for
                        // a press.
                        if (skipButton != null) {
                            skipButton.setEnabled(true);
                        }
                        isDialogShowing = false;
                        dialog.dismiss();
                    });

            if (getResources().getBoolean(R.bool.showSkipButtonInTests)) {
                builder.setNeutralButton(getString(R.string.health_checker__skip_test), (dialog, which) -> {
                    // Maps the test name to its result type. When no type matches, no skip state
                    // is stored, but the event is still sent and the flow still leaves.
                    TestResultType resultType = TestResultType.findByTestName(currentTest);
                    if (resultType != null) {
                        setResultStateOnSkip(context, resultType);
                        markTestAsRun(currentTest);
                    }
                    HealthEventSender.sendEvent(context, skipEvent);
                    isDialogShowing = false;
                    isSkipped = true;
                    dialog.dismiss();
                    getPlayer().nav().goNext();
                });
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            currentDialog = alertDialog;
            alertDialog.show();
            FirebaseColor.applyColorToAlertButtons(alertDialog);
        }
    }

    @Override
    public boolean isSelected() {
        // Refreshes the views for currentTest every time selection is queried, so onPause,
        // onResume and the power receiver all re-apply them as a side effect.
        setViewsForTest(currentTest);
        return super.isSelected();
    }

    @Override
    public void onClick(final View v) {
        // Reached only until setViewsForTest replaces the skip button's listener with its own
        // lambda.
        if (v.getId() == R.id.button_test_skip_button) {
            showSkipDialog();
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is rebuilt on each creation. Arguments take precedence over the player part's
        // params, and with neither present the list stays empty. getArguments() is dereferenced
        // directly, so arguments must be set.
        tests.clear();
        if (!TextUtils.isEmpty(getArguments().getString(BUTTON_TEST))) {
            tests.add(getArguments().getString(BUTTON_TEST));
        } else if (getPlayer().getPart().getParams().containsKey(BUTTON_TEST)) {
            tests.add(Objects.requireNonNull(getPlayer().getPart().getParams().get(BUTTON_TEST)).toString());
        }

        // Keeps the activity window's screen on, so it does not time out while waiting for a
        // press.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        accessibilityOverride = new AccessibilityOverride(context, new Handler(), getActivity());
        // Observes every Settings.System change, descendants included; onDestroy unregisters the
        // same observer.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
                accessibilityOverride
        );
        // Dialog state starts clear, so onResume has no earlier dialog to re-show.
        isDialogShowing = false;
        currentDialog = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_button_test, container, false);
        testStatusLayout = view.findViewById(R.id.test_status_layout);
        iconFrame = view.findViewById(R.id.test_progress_frame);
        buttonsIntroText = view.findViewById(R.id.button_intro_text);
        buttonsIntroText.setVisibility(View.VISIBLE);
        buttonsIntroText.setText(getString(R.string.health_checker__buttons_ok));
        testInstructions = view.findViewById(R.id.test_instructions);
        testInstructionsExtra = view.findViewById(R.id.test_instructions_extra);
        testStatusImage = view.findViewById(R.id.statusImage);
        testResultText = view.findViewById(R.id.statusTextView);
        testIcon = view.findViewById(R.id.test_icon);
        skipButton = view.findViewById(R.id.button_test_skip_button);
        // Clicks go to onClick at first; setViewsForTest later replaces this listener.
        skipButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // An IllegalArgumentException from unregistering is ignored so that teardown still reaches
        // super.onDestroy(). The observer registered in onCreate is unregistered either way.
        try {
            context.unregisterReceiver(powerButtonEventsReceiver);
        } catch (IllegalArgumentException iae) {
            // Do nothing.
        }
        if (accessibilityOverride != null) {
            context.getApplicationContext().getContentResolver().unregisterContentObserver(accessibilityOverride);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while paused; the next selected onResume starts a fresh timer.
        cancelKeyPollTimer();

        // The handler is bound to the current thread's looper, and the home check runs 100 ms
        // after the pause.
        Handler handler = new Handler(Looper.myLooper());
        if (isSelected()) {
            handler.postDelayed(() -> {
                // The home test passes only when, at that point, another package owns the top task
                // and the last close-system-dialogs reason was homekey.
                if (currentTest.equals("button-home")) {
                    if (isApplicationSentToBackground(context) && homeButtonIntentReason.equalsIgnoreCase(HOMEKEYREASON)) {
                        // Set on the field because the getResult call inside setResultOk reads it.
                        currentTest = "button-home";
                        setTestResultOk(currentTest);
                        // Starts HomeButtonWaitService, as a foreground service from API 26 (O)
                        // on, where background service starts are restricted. It then records the
                        // home press in DiagnosticsSession and brings the app back to the front
                        // with its launch intent.
                        Intent serviceIntent = new Intent(context, HomeButtonWaitService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(serviceIntent);
                        } else {
                            context.startService(serviceIntent);
                        }

                        DiagnosticsSession diagnosticsSession = DiagnosticsSession.get(context);
                        diagnosticsSession.setHasReceivedHomeButton(true);

                        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        context.startActivity(i);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores currentTest from the first loaded entry, replacing the empty value left by
        // unSelected. tests must hold an entry here, since get(0) is called unconditionally.
        currentTest = tests.get(0);
        DiagnosticsSession diagnosticsSession = DiagnosticsSession.get(context);
        boolean hasReceivedPowerButton = diagnosticsSession.hasReceivedPowerButton();
        // Under TalkBack, once a power press has been recorded and the result text is visible,
        // focus and accessibility focus move to that text 100 ms later. This runs even when the
        // fragment is not selected.
        if (currentTest.equals("button-power") && hasReceivedPowerButton && testResultText.getVisibility() == View.VISIBLE) {
            if (AccessibilityOverride.isTalkBackEnabled(context)) {
                view.postDelayed(() -> {
                    testResultText.setFocusable(true);
                    testResultText.setFocusableInTouchMode(true);
                    testResultText.requestFocus();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        testResultText.setScreenReaderFocusable(true);
                    }
                    testResultText.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                    testResultText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                }, 100);
            }
        }
        // Everything below runs only for the selected fragment.
        if (!isSelected()) {
            return;
        }

        // A power press that the receiver recorded while the screen was off is turned into a pass
        // here after the app resumes. setTestResultOk clears the session flag, so the pass is
        // reported only once.
        if (currentTest.equals("button-power") && hasReceivedPowerButton && testResultText.getVisibility() == View.VISIBLE) {
            setTestResultOk(currentTest);
        }
        if (skipButton != null) {
            skipButton.setEnabled(true);
        }
        setKeyListeners();

        // A dialog that was open before the pause is dismissed and shown again, with its button
        // colors re-applied.
        if (isDialogShowing && currentDialog != null) {
            FirebaseColor.applyColorToAlertButtons(currentDialog);
            currentDialog.dismiss();
            currentDialog.show();
        }
        Log.d(TAG, "onResume ");
        // Marks the test as run on every selected resume.
        runTest(currentTest);
    }

    @Override
    public void selected() {
        super.selected();
        // Reads currentTest before the onResume call below, so it uses the value set by an earlier
        // onResume.
        if (currentTest.equals("button-power")) {
            powerButtonAlreadyPressed = false;
            // A new receiver is created for each selection, and the pressed flag is cleared so
            // that the first screen-off counts.
            powerButtonEventsReceiver = new PowerButtonEventsReceiver();
            IntentFilter powerButtonFilter = new IntentFilter();
            // Only ACTION_SCREEN_OFF is watched; the flags overload of registerReceiver is used
            // from API 26 (O) on.
            powerButtonFilter.addAction(Intent.ACTION_SCREEN_OFF);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(powerButtonEventsReceiver, powerButtonFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(powerButtonEventsReceiver, powerButtonFilter);
            }
        }

        if (currentTest.equals("button-home")) {
            showAskOverlayDialog();
            // Records the reason extra of each close-system-dialogs broadcast, which onPause
            // compares with homekey.
            homeButtonBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getStringExtra(INTENTREASON) != null) {
                        homeButtonIntentReason = intent.getStringExtra(INTENTREASON);
                    }
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(homeButtonBroadcastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(homeButtonBroadcastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        }
        // Calls onResume directly so that the key listeners, timer and run flag are set up as soon
        // as the fragment is selected, then reports the start.
        onResume();
        sendTestStartedEvent(currentTest);
    }

    public void setTestResultOk(String currentTest) {
        // Stops polling first, so the timer cannot report the same press a second time.
        cancelKeyPollTimer();
        if (currentTest.equalsIgnoreCase("button-power")) {
            // Clearing the power flag keeps onResume from passing the power test again on the next
            // resume.
            DiagnosticsSession.get(context).setHasReceivedPowerButton(false);
        }
        testStatusLayout.setVisibility(View.VISIBLE);
        testStatusImage.setAnimation(R.raw.lottie_pass_animation);
        testResultText.setText(context.getString(R.string.health_checker__nice_work));
        testInstructionsExtra.setVisibility(View.GONE);
        sendTestCompleteEvent(currentTest);
        // setResultOk posts PASSED and then calls moveToNextTest, so each pass path advances
        // through here.
        setResultOk(currentTest);
    }

    @Override
    public void unSelected() {
        super.unSelected();
        cancelKeyPollTimer();
        // The receiver may already be unregistered, for example by setButtonTestsComplete, or may
        // never have been registered; the resulting IllegalArgumentException is ignored.
        if (currentTest.equals("button-power")) {
            try {
                context.unregisterReceiver(powerButtonEventsReceiver);
            } catch (IllegalArgumentException iae) {
                // Do nothing.
            }
        }

        if (currentTest.equals("button-home")) {
            try {
                context.unregisterReceiver(homeButtonBroadcastReceiver);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        // Clearing currentTest makes the name checks in pending callbacks and in the receiver fail
        // until the next onResume restores it.
        isSkipped = false;
        currentTest = "";
    }

    /**
     * Listens for screen-off while the power test is selected and records the first one as a power
     * press.
     */
    public class PowerButtonEventsReceiver extends BroadcastReceiver {

        @SuppressLint("WakelockTimeout")
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Accepts only the first screen-off per selection, and only while the fragment is
            // selected and the power test is current.
            if (isSelected() && !powerButtonAlreadyPressed && currentTest.equals("button-power")) {
                // A screen-off that happens while another app is in front is ignored.
                if (isApplicationSentToBackground(ButtonTestFragment.this.context)) {
                    return;
                }
                powerButtonAlreadyPressed = true;
                DiagnosticsSession diagnosticsSession = DiagnosticsSession.get(ButtonTestFragment.this.context);
                // onResume checks this session flag to pass the test once the app is back in
                // front.
                diagnosticsSession.setHasReceivedPowerButton(true);

                PowerManager pm = (PowerManager) ButtonTestFragment.this.context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // Briefly wakes the screen again after it was turned off
                    PowerManager.WakeLock wl = pm.newWakeLock(
                            PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKELOCK_TAG);
                    // Not reference-counted, so the single release right after acquire fully frees
                    // the lock.
                    wl.setReferenceCounted(false);
                    wl.acquire();
                    wl.release();
                }
                currentTest = "button-power";
            }
        }
    }
}
