/*
 * Runs a combined hardware-button check for volume up, volume down, power and home inside a player
 * flow, and turns each detected press into a PASSED result on TestResultBus plus analytics events.
 * Volume keys are caught by a key listener on the root view. Power is caught by a screen-off
 * broadcast. Home is caught by pairing a close-system-dialogs broadcast with a background check in
 * onPause, after which a service is started and the app's launch intent brings it back. Four
 * boolean flags, seeded from stored results in onResume, track which buttons passed. Once all four
 * are set, or on skip, or when the user declines to keep waiting after the 20-second inactivity
 * dialog, testsFinished marks the rest FAILED and advances the player.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jaltaria.tracking.HealthEventSender;

/**
 * Also serves as the click listener for its own skip button, so onClick only has to tell that one
 * view apart.
 */
public class CombinedButtonTestFragment extends PlayerBaseFragment implements View.OnClickListener {

    /**
     * Twenty seconds of no volume-key activity before the "delay detected" dialog appears; it is a
     * one-shot schedule, reset by each volume key press.
     */
    private static final int BUTTON_TEST_TIMEOUT = 20000; // Inactivity timeout in milliseconds

    public static String BUTTON_TEST = "BUTTON_TEST";

    private TextView buttonsIntroText;
    private TextView testInstructions;
    private TextView testInstructionsExtra;

    private ImageView iconHome;
    private ImageView iconPower;
    private ImageView iconVolumeDown;
    private ImageView iconVolumeUp;

    private ImageView statusVolumeUp;
    private ImageView statusVolumeDown;
    private ImageView statusPower;
    private ImageView statusHome;

    private TextView volumeUpButtonText;
    private TextView volumeDownButtonText;
    private TextView powerButtonText;
    private TextView homeButtonText;
    private AppCompatButton skipButton;
    /**
     * Set by the home receiver when the broadcast's reason extra is "homekey". It is read and
     * cleared in onPause to decide whether the pause came from the home key.
     */
    private boolean isHomeKeyReason = false;
    /**
     * Each pressed flag only ever becomes true, either from a press in this session or from a
     * stored PASSED result. The flags stop a button from being reported twice, and together they
     * decide when testsFinished runs automatically.
     */
    private boolean homeButtonWasPressed = false;
    private boolean volumeUpButtonWasPressed = false;
    private boolean volumeDownButtonWasPressed = false;
    private boolean powerButtonWasPressed = false;
    /**
     * Replaced with a new instance on each selected resume while home has not passed, and
     * unregistered in onPause and onDestroy.
     */
    private BroadcastReceiver HomeButtonBroadcastReceiver;
    /**
     * Created at most once because of the null check in onResume, so only one screen-off receiver
     * is ever registered; it is unregistered only in onDestroy.
     */
    private PowerButtonEventsReceiver powerButtonEventsReceiver;
    private TextView testResultText;
    View view;
    /**
     * A non-null timer means a countdown is pending; startInactivityTimer relies on null to avoid
     * scheduling twice.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Bound to the looper of the thread that constructs the fragment. Timer tasks post through it
     * so the dialog is built there and not on the Timer's own background thread.
     */
    final Handler handler = new Handler();
    private int count;
    private final int maxCount = 6;

    public CombinedButtonTestFragment() {

    }

    /**
     * Records in TestStateStorage that a button test was run. The key must be one of the four
     * button strings shared by every helper here; any other string is silently ignored because the
     * switch has no default.
     */
    private void markTestAsRun(String whichOne) {
        TestStateStorage storage = new TestStateStorage(context);
        switch (whichOne) {
            case "HOMEBUTTON":
                storage.setHomeButtonRan(true);
                break;
            case "VOLUMEUPBUTTON":
                storage.setVolumeUpTestRan(true);
                break;
            case "VOLUMEDOWNBUTTON":
                storage.setVolumeDownTestRan(true);
                break;
            case "POWERBUTTON":
                storage.setPowerButtonRan(true);
                break;
        }
    }

    /**
     * For each button, a stored FAILED state shows red, PASSED shows green and sets the pressed
     * flag, and any other state shows grey; comparisons ignore case. For example, a stored
     * "passed" for volume up sets volumeUpButtonWasPressed, so a new volume-up press is not
     * reported again. FAILED does not clear a flag.
     */
    private void reloadPreviousTestResults() {

        TestResultProvider testResultProvider = new TestResultProvider(context);

        if (testResultProvider.getVolumeUpButtonResult().getState().equalsIgnoreCase("FAILED")) {
            statusVolumeUp.setImageResource(R.drawable.circle_timer_red);
        } else if (testResultProvider.getVolumeUpButtonResult().getState().equalsIgnoreCase("PASSED")) {
            volumeUpButtonWasPressed = true;
            statusVolumeUp.setImageResource(R.drawable.circle_timer_green);
        } else {
            statusVolumeUp.setImageResource(R.drawable.circle_timer_grey);
        }

        if (testResultProvider.getVolumeDownButtonResult().getState().equalsIgnoreCase("FAILED")) {
            statusVolumeDown.setImageResource(R.drawable.circle_timer_red);
        } else if (testResultProvider.getVolumeDownButtonResult().getState().equalsIgnoreCase("PASSED")) {
            volumeDownButtonWasPressed = true;
            statusVolumeDown.setImageResource(R.drawable.circle_timer_green);
        } else {
            statusVolumeDown.setImageResource(R.drawable.circle_timer_grey);
        }

        if (testResultProvider.getPowerButtonResult().getState().equalsIgnoreCase("FAILED")) {
            statusPower.setImageResource(R.drawable.circle_timer_red);
        } else if (testResultProvider.getPowerButtonResult().getState().equalsIgnoreCase("PASSED")) {
            powerButtonWasPressed = true;
            statusPower.setImageResource(R.drawable.circle_timer_green);
        } else {
            statusPower.setImageResource(R.drawable.circle_timer_grey);
        }

        if (testResultProvider.getHomeButtonResult().getState().equalsIgnoreCase("FAILED")) {
            statusHome.setImageResource(R.drawable.circle_timer_red);
        } else if (testResultProvider.getHomeButtonResult().getState().equalsIgnoreCase("PASSED")) {
            homeButtonWasPressed = true;
            statusHome.setImageResource(R.drawable.circle_timer_green);
        } else {
            statusHome.setImageResource(R.drawable.circle_timer_grey);
        }
    }

    /**
     * Sent for both outcomes: setResultOk and setResultFail both end with this call.
     */
    private void sendTestCompleteAnalyticsEvent(final String whichOne) {
        switch (whichOne) {
            case "VOLUMEUPBUTTON":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_UP_TEST_COMPLETE);
                break;
            case "VOLUMEDOWNBUTTON":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_DOWN_TEST_COMPLETE);
                break;
            case "POWERBUTTON":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.POWER_TEST_COMPLETE);
                break;
            case "HOMEBUTTON":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.HOME_TEST_COMPLETE);
                break;
        }
    }

    private void sendTestStartedEvent(final String whichOne) {
        switch (whichOne) {
            case "VOLUMEUPBUTTON":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_UP_TEST_STARTED);
                break;
            case "VOLUMEDOWNBUTTON":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_DOWN_TEST_STARTED);
                break;
            case "POWERBUTTON":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.POWER_TEST_STARTED);
                break;
            case "HOMEBUTTON":
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.HOME_TEST_STARTED);
                break;
        }
    }

    /**
     * Making the root view focusable in touch mode and requesting focus lets its key listener
     * receive hardware key events.
     */
    private void setKeyListeners() {
        view.setFocusableInTouchMode(true); // Force fragment to listen to instead of its children
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled; key-up events return false untouched.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    // The stop/start pair restarts the 20-second countdown, since
                    // startInactivityTimer does nothing while a timer exists. The restart happens
                    // on every press, even after the key has already passed.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        stopInactivityTimer();
                        startInactivityTimer();
                        // Only the first press is consumed with true; later presses fall through
                        // to the accessibility handler below.
                        if (!volumeUpButtonWasPressed) {

                            statusVolumeUp.setImageResource(R.drawable.circle_timer_green);
                            volumeUpButtonWasPressed = true;
                            setResultOk("VOLUMEUPBUTTON");
                            return true;

                        }
                    }

                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        stopInactivityTimer();
                        startInactivityTimer();
                        if (!volumeDownButtonWasPressed) {

                            volumeDownButtonWasPressed = true;
                            statusVolumeDown.setImageResource(R.drawable.circle_timer_green);
                            setResultOk("VOLUMEDOWNBUTTON");
                            return true;
                        }
                    }
                    // Receives every other key-down, plus repeat volume presses, and its answer
                    // decides whether the event is consumed.
                    return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
                }
                return false;
            }
        });
    }

    /**
     * Publishes a PASSED result and its analytics event, then the complete event, then checks
     * whether all four buttons are done. Every caller sets the matching flag before calling,
     * otherwise the four-flag check would miss the press that finished the set.
     */
    private void setResultOk(final String whichOne) {

        switch (whichOne) {
            case "HOMEBUTTON":
                TestResult homeButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
                homeButtonResult.setState("PASSED");
                TestResultBus.onTestResult(homeButtonResult);
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.HOME_TEST_PASSED);
                break;
            case "VOLUMEUPBUTTON":
                TestResult volumeUpButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
                volumeUpButtonResult.setState("PASSED");
                TestResultBus.onTestResult(volumeUpButtonResult);
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_UP_TEST_PASSED);
                break;
            case "VOLUMEDOWNBUTTON":
                TestResult volumeDownButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
                volumeDownButtonResult.setState("PASSED");
                TestResultBus.onTestResult(volumeDownButtonResult);
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_DOWN_TEST_PASSED);
                break;
            case "POWERBUTTON":
                TestResult powerButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
                powerButtonResult.setState("PASSED");
                TestResultBus.onTestResult(powerButtonResult);
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.POWER_TEST_PASSED);
                break;
        }
        sendTestCompleteAnalyticsEvent(whichOne);
        // When the last button passes, testsFinished finds no flag false, so it reports no
        // failures and only advances.
        if (volumeUpButtonWasPressed && volumeDownButtonWasPressed && powerButtonWasPressed && homeButtonWasPressed) {
            testsFinished();
        }
    }

    /**
     * Reports FAILED for each button whose flag is still false, then sends the completed event and
     * moves the player on. For example, skipping after volume up and power passed reports volume
     * down and home as FAILED. It is reached when all four pass, from the skip button, or from
     * "No" in the inactivity dialog.
     */
    private void testsFinished() {

        if (!volumeUpButtonWasPressed) {
            setResultFail("VOLUMEUPBUTTON");
        }
        if (!volumeDownButtonWasPressed) {
            setResultFail("VOLUMEDOWNBUTTON");
        }
        if (!powerButtonWasPressed) {
            setResultFail("POWERBUTTON");
        }
        if (!homeButtonWasPressed) {
            setResultFail("HOMEBUTTON");
        }
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.COMBINED_BUTTON_TEST_COMPLETED);
        getPlayer().nav().goNext();
    }

    /**
     * A fresh TimerTask is built for each schedule because a Java TimerTask cannot be scheduled
     * again once scheduled or cancelled. Its run executes on the Timer thread and posts the dialog
     * work through the handler.
     */
    public void initializeInactivityTimerTask() {
        timerTask = new TimerTask() {
            public void run() {

                handler.post(new Runnable() {
                    public void run() {
                        // Clearing the timer lets "Yes" schedule a new countdown.
                        stopInactivityTimer();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                            .setTitle(getString(R.string.healthchecker__delay_detected))
                            .setMessage(getString(R.string.healthchecker__continue_to_wait))
                            .setPositiveButton(getString(R.string.common__yes), (dialog, id) -> {
                                // "Yes" starts a new 20-second countdown.
                                startInactivityTimer();
                                dialog.dismiss();
                            })
                            .setNegativeButton(getString(R.string.common__no), (dialog, id) -> {
                                dialog.dismiss();
                                // "No" ends the test at once, failing whatever has not passed.
                                testsFinished();
                            }).setCancelable(false);
                        // When not selected, no dialog is shown and the timer stays stopped until
                        // it is started again.
                        if (isSelected()) {
                            alertDialog.show();
                        }

                    }

                });
            }
        };
    }


    /**
     * Treats ACTION_SCREEN_OFF as a power-key press, ignoring it while the fragment is not
     * selected. On the first one it records the pass and tells DiagnosticsSession. It then
     * acquires and releases a bright-screen wake lock with ACQUIRE_CAUSES_WAKEUP, which turns the
     * screen back on.
     */
    public class PowerButtonEventsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isSelected()) {
                return;
            }
            if (!powerButtonWasPressed) {
                statusPower.setImageResource(R.drawable.circle_timer_green);
                powerButtonWasPressed = true;
                setResultOk("POWERBUTTON");
                DiagnosticsSession.get(CombinedButtonTestFragment.this.context).setHasReceivedPowerButton(true);

                PowerManager pm = (PowerManager) CombinedButtonTestFragment.this.context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        , "TAG");
                // Without reference counting, the single release below fully drops the lock.
                wl.setReferenceCounted(false);
                wl.acquire();
                wl.release();

            }
        }
    }

    /**
     * Returns true when the topmost running task belongs to another package. getRunningTasks(1)
     * asks for only the top task, and an empty list is taken as still in the foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            return !topActivity.getPackageName().equals(context.getPackageName());
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the skip button is wired to this listener; it ends the test with the current flags.
        if (id == R.id.button_test_skip_button) {
            testsFinished();

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the screen on stops the display timeout from sending a screen-off broadcast,
        // which the power receiver would otherwise count as a power press.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in the view field because setKeyListeners later puts focus and
        // the key listener on it.
        view = inflater.inflate(R.layout.fragment_combined_button_test, container, false);
        buttonsIntroText = view.findViewById(R.id.button_intro_text);
        testInstructions = view.findViewById(R.id.test_instructions);
        testInstructionsExtra = view.findViewById(R.id.test_instructions_extra);

        iconHome = view.findViewById(R.id.icon_home);
        iconPower = view.findViewById(R.id.icon_power);
        iconVolumeDown = view.findViewById(R.id.icon_volume_down);
        iconVolumeUp = view.findViewById(R.id.icon_volume_up);

        statusVolumeUp = view.findViewById(R.id.statusImageVolumeUp);
        statusVolumeDown = view.findViewById(R.id.statusImageVolumeDown);
        statusPower = view.findViewById(R.id.statusImagePower);
        statusHome = view.findViewById(R.id.statusImageHome);
        skipButton = view.findViewById(R.id.button_test_skip_button);
        skipButton.setOnClickListener(this);

        volumeUpButtonText = view.findViewById(R.id.volume_up_button_text);
        volumeDownButtonText = view.findViewById(R.id.volume_down_button_text);
        powerButtonText = view.findViewById(R.id.power_button_text);
        homeButtonText = view.findViewById(R.id.home_button_text);

        // Each instruction string is a markdown resource converted to HTML with the primary
        // colour, then rendered with Html.fromHtml. A new parser is made for each string.
        MarkdownParser note = new MarkdownParser();
        String upMarkdownText = note.getHTMLFromMarkdown(context.getString(R.string.health_checker__press_volume_up_mdown), ResourcesCompat.getColor(getResources(), com.fenvilix.R.color.primary_color, null));

        note = new MarkdownParser();
        String downMarkdownText = note.getHTMLFromMarkdown(context.getString(R.string.health_checker__press_volume_down_mdown), ResourcesCompat.getColor(getResources(), com.fenvilix.R.color.primary_color, null));

        note = new MarkdownParser();
        String powerMarkdownText = note.getHTMLFromMarkdown(context.getString(R.string.health_checker__press_power_mdown), ResourcesCompat.getColor(getResources(), com.fenvilix.R.color.primary_color, null));

        note = new MarkdownParser();
        String homeMarkdownText = note.getHTMLFromMarkdown(context.getString(R.string.health_checker__press_home_mdown), ResourcesCompat.getColor(getResources(), com.fenvilix.R.color.primary_color, null));

        volumeUpButtonText.setText(Html.fromHtml(upMarkdownText));
        volumeDownButtonText.setText(Html.fromHtml(downMarkdownText));
        powerButtonText.setText(Html.fromHtml(powerMarkdownText));
        homeButtonText.setText(Html.fromHtml(homeMarkdownText));

        return view;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example the home receiver already removed in onPause, so that case is swallowed.
     */
    @Override
    public void onDestroy() {
        try {
            context.unregisterReceiver(powerButtonEventsReceiver);
        } catch (java.lang.IllegalArgumentException e) {
        }
        try {
            context.unregisterReceiver(HomeButtonBroadcastReceiver);
        } catch (java.lang.IllegalArgumentException e) {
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
        // The countdown never runs while paused; onResume starts it again.
        stopInactivityTimer();
        if (isSelected()) {
            try {
                // Removed on every selected pause; onResume registers a new one if home still has
                // not passed.
                context.unregisterReceiver(HomeButtonBroadcastReceiver);
            } catch (java.lang.IllegalArgumentException e) {
            }

            // Acts only when the last close-system-dialogs broadcast named the home key. The flag
            // is cleared so a later, unrelated pause is not taken for a home press.
            if (isHomeKeyReason && !homeButtonWasPressed) {
                isHomeKeyReason = false;

                // A zero delay still defers the check until after onPause returns, to the next
                // turn of this thread's looper.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Confirms that another package is now on top before counting the press as
                        // home.
                        if (isApplicationSentToBackground(context)) {

                            if (!homeButtonWasPressed) {
                                statusHome.setImageResource(R.drawable.circle_timer_green);
                                homeButtonWasPressed = true;
                                DiagnosticsSession.get(context).setHasReceivedHomeButton(true);
                                setResultOk("HOMEBUTTON");
                            }

                            // Start the wait service, then relaunch the app
                            Intent restartAppIntent = new Intent(context, HomeButtonWaitService.class);

                            // From API 26 (O) a service started while in the background must be
                            // started as a foreground service.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(restartAppIntent);
                            } else {
                                context.startService(restartAppIntent);
                            }
                            // The package's own launch intent is used to bring the app back to the
                            // front after the home press.
                            PackageManager pm = context.getPackageManager();
                            Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
                            context.startActivity(launchIntent);
                        }

                    }
                }, 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is set up until the fragment is the selected page.
        if (!isSelected()) {
            return;
        }
        reloadPreviousTestResults();
        startInactivityTimer();
        // Registered once per fragment lifetime and only while power has not passed, so repeated
        // resumes do not stack receivers.
        if (!powerButtonWasPressed && powerButtonEventsReceiver == null) {
            powerButtonEventsReceiver = new PowerButtonEventsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(powerButtonEventsReceiver, filter);
        }

        // A new home receiver is created each time because onPause unregisters the previous one.
        if (!homeButtonWasPressed) {
            HomeButtonBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    isHomeKeyReason = false;
                    // The reason extra is compared ignoring case; any other reason, or none,
                    // resets the flag to false.
                    if ("homekey".equalsIgnoreCase(intent.getStringExtra("reason"))) {
                        isHomeKeyReason = true;
                    }
                }
            };
            context.registerReceiver(HomeButtonBroadcastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        setKeyListeners();
    }

    /**
     * Sends the started events, marks all four tests as run, then calls onResume directly. This
     * way the stored results, receivers and key listener are set up even if the fragment resumed
     * before it was selected. The second startInactivityTimer call inside onResume does nothing
     * because the timer is already set.
     */
    @Override
    public void selected() {
        super.selected();
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.COMBINED_BUTTON_TEST_STARTED);
        sendTestStartedEvent("POWERBUTTON");
        sendTestStartedEvent("HOMEBUTTON");
        sendTestStartedEvent("VOLUMEDOWNBUTTON");
        sendTestStartedEvent("VOLUMEUPBUTTON");
        markTestAsRun("POWERBUTTON");
        markTestAsRun("HOMEBUTTON");
        markTestAsRun("VOLUMEDOWNBUTTON");
        markTestAsRun("VOLUMEUPBUTTON");
        startInactivityTimer();
        onResume();
    }

    /**
     * Publishes a FAILED result and the complete event, but sends no per-button failed event and
     * changes neither the flags nor the icons.
     */
    public void setResultFail(final String whichOne) {

        switch (whichOne) {

            case "HOMEBUTTON":
                TestResult homeButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
                homeButtonResult.setState("FAILED");
                TestResultBus.onTestResult(homeButtonResult);
                break;
            case "VOLUMEUPBUTTON":
                TestResult volumeUpButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
                volumeUpButtonResult.setState("FAILED");
                TestResultBus.onTestResult(volumeUpButtonResult);
                break;
            case "VOLUMEDOWNBUTTON":
                TestResult volumeDownButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
                volumeDownButtonResult.setState("FAILED");
                TestResultBus.onTestResult(volumeDownButtonResult);
                break;
            case "POWERBUTTON":
                TestResult powerButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
                powerButtonResult.setState("FAILED");
                TestResultBus.onTestResult(powerButtonResult);
                break;
        }
        sendTestCompleteAnalyticsEvent(whichOne);

    }

    /**
     * No countdown is scheduled when all four stored results are PASSED. Otherwise one is
     * scheduled only if none is pending, which is why callers stop the timer first to reset it.
     */
    public void startInactivityTimer() {
        TestResultProvider testResultProvider = new TestResultProvider(context);
        if (testResultProvider.getVolumeUpButtonResult().getState().equalsIgnoreCase("PASSED") &&
            testResultProvider.getVolumeDownButtonResult().getState().equalsIgnoreCase("PASSED") &&
            testResultProvider.getPowerButtonResult().getState().equalsIgnoreCase("PASSED") &&
            testResultProvider.getHomeButtonResult().getState().equalsIgnoreCase("PASSED")) {
        } else {
            if (timer == null) {
                timer = new Timer();
                initializeInactivityTimerTask();
                timer.schedule(timerTask, BUTTON_TEST_TIMEOUT);
            }
        }
    }

    /**
     * Cancelling discards any pending task; nulling the field lets the next start schedule again.
     */
    public void stopInactivityTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Leaving the page stops the countdown so the dialog cannot appear on another page.
     */
    @Override
    public void unSelected() {
        super.unSelected();
        stopInactivityTimer();
    }

}
