/*
 * Checks that the device charges. When selected, it listens for power-connected and
 * battery-changed broadcasts, and any plugged-in state passes the test. An unplugged
 * battery-changed broadcast shows a charger prompt whose buttons let the user retry or skip. The
 * skip button opens a second dialog: Yes records a failure, No closes it, and Skip records a skip
 * and moves on. completeTest marks the test as run, stops listening and updates the status view.
 * It also publishes the result on TestResultBus, then either auto-advances or, under TalkBack,
 * waits for the skip button. isDialogShowing and currentDialog let onResume bring back whichever
 * dialog was open.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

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

import jaltaria.tracking.HealthEventSender;

/**
 *
 * Battery Charging Test
 *
 */
public class BatteryChargingTestFragment extends TestBaseFragment {

    // Auto Advance Millis
    private static final int autoAdvanceMillis = 2000;

    // Battery charging broadcast receiver
    BroadcastReceiver batteryChargingReceiver;

    // View
    private View view;

    // Skip button
    private Button skipButton;
    private AppCompatTextView instructionTextView;
    private AppCompatTextView titleTextView;

    // Status view
    private TextView statusView;

    // Dialog elements
    private boolean isDialogShowing;
    /**
     * The charger prompt. Once assigned it is never cleared, so at most one prompt is built for
     * the life of this fragment.
     */
    private AlertDialog alert;
    /**
     * Last dialog shown, either the charger prompt or the skip dialog. onResume re-shows it while
     * isDialogShowing is true.
     */
    private AlertDialog currentDialog;
    private AlertDialog.Builder alertDialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start with no dialog recorded, so onResume does not try to re-show one on first display.
        currentDialog = null;
        isDialogShowing = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_battery_charging_test, container, false);

        LottieAnimationView iconImageView = view.findViewById(R.id.iconImageView);
        iconImageView.enableMergePathsForKitKatAndAbove(true);
        skipButton = view.findViewById(R.id.button_test_skip_button);
        titleTextView = view.findViewById(R.id.titleTextView);
        instructionTextView = view.findViewById(R.id.instructions_text_view);

        // The layout may lack a skip button, so every later use of it is guarded.
        if (null != skipButton) {
            skipButton.setOnClickListener(v -> {
                showSkipDialog();
            });
        }

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Dismissing and re-showing recreates the dialog window after the pause. Button colours
        // are reapplied first.
        if (isDialogShowing && null != currentDialog) {
            FirebaseColor.applyColorToAlertButtons(currentDialog);
            currentDialog.dismiss();
            currentDialog.show();
        }

        setArrowListeners();
    }

    @Override
    public void selected() {

        super.selected();

        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_CHARGE_TEST_STARTED);

        batteryChargingReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Checked before the equals calls below, which would fail on a null action.
                if (null == intent.getAction()) {
                    return;
                }

                // Broadcasts that arrive after the page is deselected or detached are ignored.
                if (!isSelected() || !isAdded()) {
                    return;
                }

                // Power connected passes the test immediately.
                if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                    completeTest("PASSED");
                } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // EXTRA_PLUGGED is 0 on battery and a positive source code when plugged in. A
                    // missing extra gives -1. So AC (1) passes, while 0 or -1 leads to the prompt.
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    if (plugged > 0) {
                        completeTest("PASSED");
                    } else {
                        // Battery-changed is a sticky broadcast, so registering usually delivers
                        // the current state at once. An unplugged device therefore sees this
                        // prompt right after selection.
                        if (alert == null && null != BatteryChargingTestFragment.this.getActivity()) {
                            isDialogShowing = true;
                            alertDialogBuilder = new AlertDialog.Builder(BatteryChargingTestFragment.this.getActivity(), R.style.AppCompatAlertDialogStyle)
                                    .setTitle(context.getString(R.string.health_checker__charger_status))
                                    .setMessage(context.getString(R.string.health_checker__connect_charger))
                                    .setCancelable(false)
                                    .setNeutralButton(context.getString(R.string.health_checker__no_charger_available), (dialogInterface, which) -> {
                                        // No charger available records a skip, then unregisters
                                        // and navigates through nextTest.
                                        setResultStateOnSkip(context, TestResultType.DEVICE_BATTERY_CHARGING);
                                        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_CHARGE_TEST_SKIP);
                                        isDialogShowing = false;
                                        dialogInterface.dismiss();
                                        nextTest();
                                    })
                                    .setPositiveButton(getString(R.string.health_checker__try_again), (dialogInterface, which) -> {
                                        // Try Again only closes the prompt. Because alert stays
                                        // set, later unplugged broadcasts do not rebuild it, but a
                                        // plugged one still passes.
                                        isDialogShowing = false;
                                        dialogInterface.dismiss();
                                    });
                            alert = alertDialogBuilder.show();
                            currentDialog = alert;
                            FirebaseColor.applyColorToAlertButtons(alert);
                        }
                    }
                }
            }
        };

        // register for power connected and battery changed notifications
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registered on every selection. It is undone by unSelected, completeTest or nextTest,
        // whichever runs first.
        context.registerReceiver(batteryChargingReceiver, filter);
    }

    @Override
    public void unSelected() {

        super.unSelected();

        // Always unregister
        unregisterChargingReceiver();
    }

    /**
     * The field is cleared only after a successful unregister. The null check makes repeat calls
     * harmless, and an IllegalArgumentException from an unregistered receiver is printed.
     */
    private void unregisterChargingReceiver() {
        if (null != batteryChargingReceiver) {
            try {
                context.unregisterReceiver(batteryChargingReceiver);
                batteryChargingReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    //region Methods
    private void updateView(String status) {

        // Skips UI updates when the page is gone or no longer current.
        if (!isAdded() || !isSelected()) {
            return;
        }

        // Disable skip test button
        if (null != skipButton) {
            // A finished test cannot be skipped, except under TalkBack, where the button instead
            // advances directly without the skip dialog.
            skipButton.setEnabled(false);
        }

//        Enabled skip if using talkback
        if (AccessibilityOverride.isTalkBackEnabled(context)) {
            skipButton.setEnabled(true);
            skipButton.setOnClickListener(v -> {
                getPlayer().nav().goNext();
            });
        }

        // Kept in a field because completeTest passes it to goNextWithDelay for TalkBack focus.
        statusView = view.findViewById(R.id.statusTextView);

        LottieAnimationView statusIcon = view.findViewById(R.id.statusImage);

        TextView instructions = view.findViewById(R.id.instructions_text_view);

        instructions.setText(context.getString(R.string.health_checker__checking_plugged_in));

        if (null != statusView && null != statusIcon) {

            // Shown callers pass only "PASSED" or "FAILED". Any other string shows a static
            // indeterminate icon instead of an animation.
            switch (status) {
                case "PASSED":
                    statusIcon.setAnimation(com.fenvilix.R.raw.lottie_pass_animation);
                    statusView.setText(context.getString(R.string.health_checker__nice_work));
                    break;
                case "FAILED":
                    statusIcon.setAnimation(com.fenvilix.R.raw.lottie_fail_animation);
                    statusView.setText(context.getString(R.string.health_checker__inconclusive_result));
                    break;
                default:
                    statusIcon.setImageResource(com.fenvilix.R.drawable.ic_indeterminate);
                    statusView.setText(context.getString(R.string.health_checker__inconclusive_result));
            }
        }
    }

    private void setTestResult(String status) {

        // Publishes the outcome under the battery-charging result type for whoever listens on the
        // bus.
        TestResult result = new TestResult(TestResultType.DEVICE_BATTERY_CHARGING);
        result.setState(status);
        TestResultBus.onTestResult(result);
    }

    @Override
    public void goNextWithDelay(View skipButton, View statusView) {
        if (!AccessibilityOverride.isTalkBackEnabled(context)) {
            new Handler().postDelayed(() -> getPlayer().nav().goNext(), 2000);
            return;
        }
        try {
            statusView.setFocusableInTouchMode(true);
            statusView.requestFocus();
            skipButton.setEnabled(true);
            skipButton.setOnClickListener(v -> {
                getPlayer().nav().goNext();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering before any UI work stops a second broadcast from completing the test twice.
     * The result is published before auto-advance starts.
     */
    private void completeTest(String status) {
        markTestAsRan();

        unregisterChargingReceiver();

        // The charger prompt, if the test showed it, has been answered by the charger.
        if (alert != null) alert.dismiss();
        isDialogShowing = false;
        updateView(status);
        setTestResult(status);

        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_CHARGE_TEST_COMPLETE);


        // Auto Advance
        goNextWithDelay(skipButton, statusView);
    }

    private void markTestAsRan() {
        // Persists that the charging test has run, whether it passed or failed.
        TestStateStorage stateStorage = new TestStateStorage(context);
        stateStorage.setBatteryChargingTestRan(true);
    }
    //endregion

    //region Dialog Methods
    private void showSkipDialog() {

        if (null == getActivity()) {
            return;
        }

        isDialogShowing = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(context.getString(R.string.health_checker__incomplete_review));
        alertDialogBuilder.setMessage(context.getString(R.string.health_checker__did_you_connect_charger));

        // Yes means the user tried to connect a charger but nothing was detected, so the result is
        // FAILED. The button closes the dialog itself, and completeTest clears the flag.
        alertDialogBuilder.setPositiveButton(context.getString(R.string.common__yes), (dialog, which) -> completeTest("FAILED"));

        // No re-enables the skip button and leaves the receiver listening.
        alertDialogBuilder.setNegativeButton(context.getString(R.string.common__no), (dialog, which) -> {
            if (null != skipButton) {
                skipButton.setEnabled(true);
            }
            isDialogShowing = false;
            dialog.dismiss();
        });


        alertDialogBuilder.setNeutralButton(getString(R.string.health_checker__skip_test), (dialog, which) -> {

            // Records a skip rather than a failure, then unregisters and moves on.
            setResultStateOnSkip(context, TestResultType.DEVICE_BATTERY_CHARGING);
            HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_CHARGE_TEST_SKIP);
            isDialogShowing = false;
            dialog.dismiss();
            nextTest();
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        // Only a button closes it, not a tap outside.
        alertDialog.setCanceledOnTouchOutside(false);
        currentDialog = alertDialog;
        alertDialog.show();
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }
    //endregion

    private void nextTest() {
        // Unregisters before navigating so broadcasts stop once the page is left.
        unregisterChargingReceiver();
        getPlayer().nav().goNext();
    }

    public void setArrowListeners() {
        // Starts focus on the title so key navigation has a defined starting point.
        titleTextView.requestFocus();
        titleTextView.setOnKeyListener(this::handleKeyEvent);
        instructionTextView.setOnKeyListener(this::handleKeyEvent);
        skipButton.setOnKeyListener(this::handleKeyEvent);
    }

    private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        // The accessibility helper decides, per key, whether the event is consumed.
        return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
    }
}
