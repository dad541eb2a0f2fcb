/*
 * Runs a timed battery drain check inside a diagnostics flow: it gets camera permission, records
 * the battery level, then loads the device with 50 hashing threads, full screen brightness,
 * repeating vibration and the camera torch until a CountDownTimer ends. When the timer finishes,
 * the level is read again and the drop is compared against a configured limit, then a pass or fail
 * result is published through TestResultBus. Connecting a charger, pausing or leaving the test
 * stops the load and restores brightness. The static testIsRunning flag is the single switch
 * shared between the UI thread and the load threads. Dialogs and a skip path let the user retry or
 * move to the next test.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.dto.TestResultValue;
import com.fenvilix.healthchecker.session.dto.TestResultValueType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.utils.PowerUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jaltaria.tracking.HealthEventSender;

/**
 * Fragment that acts as both the click listener for its buttons and the SurfaceHolder callback for
 * the camera preview surface, so the camera can be bound whenever the surface exists.
 */
public class BatteryDrainTestFragment extends TestBaseFragment implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Static and volatile because the BatteryLoadThread loops read it from other threads; setting
     * it false in finishBatteryLoad ends every running load thread.
     */
    private static volatile boolean testIsRunning;
    /**
     * Starts false and becomes true on the first resume; any later resume while it is true
     * navigates back.
     */
    private boolean hasRestarted;
    private View view;
    private LottieAnimationView statusImage;
    private Snackbar snackbar;
    /**
     * Battery percentages read at the timer's end and at test start; their difference decides pass
     * or fail.
     */
    private int finishingBatteryPercent = 0;
    private int startingBatteryPercent = 0;
    private TextView introText;
    private ConstraintLayout testStatusLayout;
    private AppCompatButton skipButton;
    private AppCompatButton retryButton;
    private TextView timerTextView;
    private BroadcastReceiver batteryChargingReceiver;
    /**
     * Test limits read from the session's battery config storage in wireViews: run length in
     * seconds, the largest drop allowed, and the lowest level at which the test may start.
     */
    private int drainTimeSeconds;
    private int drainDropPercent;
    private int minStartLevelPercent;
    private CountDownTimer countdownTimer;
    /**
     * Brightness captured when the views are wired, restored after each run and when the fragment
     * is destroyed.
     */
    private float originalScreenBrightness;
    private AppCompatImageView batteryImage;
    private TextView statusText;
    /**
     * Set once a run actually starts, so later resumes do not start it again through runTest; only
     * the retry button or a dialog can restart it.
     */
    private boolean testAlreadyRun = false;
    /**
     * Set true only in the timer's onFinish; saveTestResults writes real numbers when it is true
     * and -1 placeholders otherwise.
     */
    private boolean testRanToCompletion = false;
    private final float maxScreenBrightness = 1.0f;
    /**
     * Set when the camera permission was denied and the system will no longer show a rationale,
     * which switches the prompt to the always-denied message.
     */
    private boolean noCameraPermissionsDontAskAgain = false;
    private Vibrator vibratorService;
    private Camera cam;
    private SurfaceHolder surfaceHolder;
    /**
     * Keeps showErrorDialog from stacking a second error dialog while one is still open.
     */
    private boolean errorDialogIsAlreadyDisplaying = false;
    /**
     * Flag and reference used by onResume to show the last dialog again after a pause.
     */
    private boolean isDialogShowing;
    private AlertDialog currentDialog;

    @Override
    public void onClick(View v) {
        // Both ids are checked on their own, and a view matches at most one of them.
        int id = v.getId();

        if (id == R.id.button_test_skip_button) {
            showSkipDialog();
        }

        if (id == R.id.button_retry_battery_drain) {
            // The camera is reopened before the run because finishBatteryLoad released it when the
            // previous run stopped.
            startCamera();
            beginBatteryDrainTest();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as the hosting activity shows this fragment, so the
        // screen does not time out during the drain.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isDialogShowing = false;
        currentDialog = null;
        hasRestarted = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_battery_drain_test, container, false);
        // wireViews also reads the config values and builds the countdown timer, so both exist
        // before selected or onResume can use them.
        wireViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the forced maximum brightness and releases the camera even if the test never
        // finished.
        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), originalScreenBrightness);
        stopCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        //This use case is specific to battery drain, which requires temporary overriding of phone settings, so we restore previous settings if the fragment is paused
        if (testIsRunning) {
            // Stops the timer so onFinish cannot score a partial run; the retry button becomes the
            // way to start again because testAlreadyRun stays true.
            countdownTimer.cancel();
            finishBatteryLoad();
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The resume that follows the prompt is not a restart, so it stays on the test.
        hasRestarted = false;

        // Only permissions for which the system gives no rationale are acted on: a grant starts
        // the camera and the test, and a denial marks the permission as permanently refused.
        for (String perm : permissions) {
            boolean showRational = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), perm);
            if (!showRational) {
                if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                    beginBatteryDrainTest();
                } else {
                    noCameraPermissionsDontAskAgain = true;
                }
            }
        }
        // The superclass is called last, after the test may already have been started from here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes of a fragment that is not the current test do nothing, so the flow ahead of it
        // does not start the camera early.
        if(!isSelected()) {
            return;
        }

        skipButton.setEnabled(true);
        setArrowListeners();

        // A dialog that was open before the pause is dismissed and shown again with its button
        // colours applied afresh.
        if(isDialogShowing) {
            if(currentDialog!=null) {
                FirebaseColor.applyColorToAlertButtons(currentDialog);
                currentDialog.dismiss();
                currentDialog.show();
            }
        }

        // runTest runs before the restart check, so it also runs on the resume that then navigates
        // back.
        runTest();

        // The first resume only sets the flag, as does the one after a permission prompt. Every
        // other later resume navigates back, after runTest has already run for that resume.
        if(hasRestarted) {
            getPlayer().nav().goBack();
        } else {
            hasRestarted = true;
        }
    }

    @Override
    public void selected() {
        super.selected();
        // The receiver is created on each selection and removed in unSelected, which keeps charger
        // checks limited to while this test is selected.
        batteryChargingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an action are ignored, which also keeps the equals call below
                // away from null.
                if (intent.getAction() == null)
                    return;

                // ACTION_BATTERY_CHANGED is also delivered by the filter, but only power-connected
                // broadcasts reach handleChargerConnected, and only while the fragment is selected
                // and attached.
                if (isSelected() && isAdded() && intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                    handleChargerConnected();
                }

            }

        };

        // The filter listens for the charger being plugged in and for battery state changes.
        IntentFilter powerFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryChargingReceiver, powerFilter);
        // onResume is called by hand so that selecting the fragment starts the test flow the same
        // way a lifecycle resume does.
        onResume();
        sendTestStartedEvent();
    }

    public void setArrowListeners() {
        // Routes key events from the skip button and intro text to the accessibility handler; the
        // intro text takes focus so key navigation begins there.
        skipButton.setOnKeyListener(this::handleKeyEvent);
        introText.requestFocus();
        introText.setOnKeyListener(this::handleKeyEvent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        try {
            // If the camera was opened before the surface existed, it is attached to the preview
            // here once the surface is ready.
            if (cam != null) {
                cam.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // no-op
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The preview is stopped and the holder cleared, so the next startCamera does not bind to
        // a destroyed surface.
        if (cam != null) {
            cam.stopPreview();
        }
        this.surfaceHolder = null;
    }

    @Override
    public void unSelected() {
        super.unSelected();

        // Leaving the test hides any permission snackbar, stops the timer, ends the load and
        // restores brightness.
        if(snackbar != null) {
            snackbar.dismiss();
        }

        countdownTimer.cancel();
        finishBatteryLoad();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is caught so leaving the test does not crash.
        if (batteryChargingReceiver != null) {
            try {
                context.unregisterReceiver(batteryChargingReceiver);
                batteryChargingReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    private void beginBatteryDrainTest() {
        // Switches the UI to countdown mode and raises brightness before any checks, so a rejected
        // start still leaves brightness raised until a later run or destroy restores it.
        batteryImage.setVisibility(View.GONE);
        timerTextView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        testStatusLayout.setVisibility(View.INVISIBLE);
        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), maxScreenBrightness);

        // The starting level comes from a fresh PowerUtils reading; a retry reads it again.
        startingBatteryPercent = new PowerUtils().getBatteryReading(context).currentPercent;

        testRanToCompletion = false;

        // Example: with a minimum of 30 and a reading of 25, the error dialog offers retry or skip
        // and neither the running flag nor the timer is set.
        if (startingBatteryPercent < minStartLevelPercent) {
            if (requireActivity() != null) {
                showErrorDialog(requireActivity().getString(R.string.health_checker__battery_health),
                        String.format(requireActivity().getString(R.string.health_checker__battery_level_not_sufficient), minStartLevelPercent));
            }
            return;
        }
        // testIsRunning must be true before the charger check, because handleChargerConnected only
        // acts while a run is active.
        testAlreadyRun = true;
        testIsRunning = true;
        // A device that is already charging goes straight into the charger error path, which
        // releases the camera and restores brightness.
        if (new PowerUtils().getBatteryReading(context).charging) {
            handleChargerConnected();
        } else {
            // The timer is started before the load, so the countdown display begins as the threads
            // start.
            retryButton.setVisibility(View.INVISIBLE);
            countdownTimer.start();
            startBatteryLoad();
        }
    }

    /**
     * Returns true only when a camera is open and it lists torch among its flash modes; any
     * exception from reading parameters counts as no flash.
     */
    @SuppressWarnings("deprecation")
    private boolean cameraSupportsFlash() {
        try {
            if (cam != null) {
                Camera.Parameters parameters = cam.getParameters();

                if (parameters.getSupportedFlashModes() != null &&
                        parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Clearing the flag ends the load threads, and stopping the camera turns the torch off. The
     * vibration is cancelled, brightness is restored and the battery icon replaces the timer text.
     */
    private void finishBatteryLoad() {
        testIsRunning = false;
        stopCamera();
        if (vibratorService != null && vibratorService.hasVibrator()) {
            vibratorService.cancel();
        }
        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), originalScreenBrightness);
        batteryImage.setVisibility(View.VISIBLE);
        timerTextView.setVisibility(View.GONE);
    }

    private void handleChargerConnected() {
        // Plugging in a charger outside a run does nothing; during a run it aborts the run without
        // saving a result and shows a retry or skip dialog.
        if (testIsRunning) {
            countdownTimer.cancel();
            finishBatteryLoad();
            String title = getString(R.string.health_checker__battery_health);
            String message = getString(R.string.health_checker__test_cannot_be_run_with_connected_charger);
            showErrorDialog(title, message);
        }
    }

    /**
     * Returns the accessibility override's answer as whether the key event was consumed.
     */
    private boolean handleKeyEvent(View view, int code, KeyEvent event) {
        return (AccessibilityOverride.setAccessibilityKeyListeners(code, event));
    }

    /**
     * Stores in persistent test state that the drain test has been visited. runTest calls it on
     * every selected resume, and the skip path calls it too.
     */
    private void markTestAsRun() {
        TestStateStorage testStateStorage = new TestStateStorage(context);
        testStateStorage.setBatteryDrainTestRan(true);
    }

    /**
     * The isAdded guard keeps context-dependent work from running on a detached fragment.
     */
    private void runTest() {
        if (!isAdded()) {
            return;
        }
        markTestAsRun();
        if (!testAlreadyRun)
            startTestOnceCameraPermissionAllowed();
    }

    /**
     * Builds one result holding start level, end level and elapsed seconds. Elapsed is the
     * configured drainTimeSeconds, not a measured time.
     */
    private void saveTestResults(final String state) {
        TestResult testResult = new TestResult(TestResultType.DEVICE_BATTERY_DRAIN_TEST);
        testResult.setState(state);

        // Example: a finished run from 80 to 76 over 300 seconds stores "80", "76", "300"; an
        // unfinished one stores "-1" for all three.
        if (testRanToCompletion) {
            List<TestResultValue> values = new ArrayList<>();

            TestResultValue startPercent = new TestResultValue(TestResultValueType.BATTERY_DRAIN_START_LEVEL_PERCENT, Integer.toString(startingBatteryPercent));
            values.add(startPercent);

            TestResultValue endPercent = new TestResultValue(TestResultValueType.BATTERY_DRAIN_END_LEVEL_PERCENT, Integer.toString(finishingBatteryPercent));
            values.add(endPercent);

            TestResultValue timeElapsed = new TestResultValue(TestResultValueType.BATTERY_DRAIN_TIME_ELAPSED_SECONDS, Integer.toString(drainTimeSeconds));
            values.add(timeElapsed);

            testResult.setValues(values);
        } else {
            List<TestResultValue> values = new ArrayList<>();
            TestResultValue startPercent = new TestResultValue(TestResultValueType.BATTERY_DRAIN_START_LEVEL_PERCENT, "-1");
            values.add(startPercent);

            TestResultValue endPercent = new TestResultValue(TestResultValueType.BATTERY_DRAIN_END_LEVEL_PERCENT, "-1");
            values.add(endPercent);

            TestResultValue timeElapsed = new TestResultValue(TestResultValueType.BATTERY_DRAIN_TIME_ELAPSED_SECONDS, "-1");
            values.add(timeElapsed);

            testResult.setValues(values);
        }
        TestResultBus.onTestResult(testResult);
    }

    private void sendTestCompleteEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_DRAIN_TEST_COMPLETE);
    }

    private void sendTestStartedEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_DRAIN_TEST_STARTED);
    }

    /**
     * The load was already stopped in onFinish, so this only cancels the timer, shows the pass
     * state, publishes PASSED and the completion event, then moves on with a delay.
     */
    private void setResultOk() {
        countdownTimer.cancel();
        batteryImage.setVisibility(View.VISIBLE);
        updateUIBasedOnResult(true);
        saveTestResults("PASSED");
        sendTestCompleteEvent();
        Log.d("BatteryDrain", "test completed");
        goNextWithDelay(skipButton, statusText);
    }

    /**
     * Publishes FAILED with the measured values, since onFinish sets testRanToCompletion before
     * calling this; the failure dialog is shown by the caller afterwards.
     */
    private void setTestResultFail() {
        countdownTimer.cancel();
        finishBatteryLoad();
        updateUIBasedOnResult(false);
        saveTestResults("FAILED");
        sendTestCompleteEvent();
    }

    private void showErrorDialog(String title, String message) {
        // A second error while one is open, for example a charger event during the low-battery
        // dialog, is dropped.
        if (errorDialogIsAlreadyDisplaying)
            return;
        errorDialogIsAlreadyDisplaying = true;
        isDialogShowing = true;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity(),R.style.AppCompatAlertDialogStyle);

        dialogBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), (dialog, which) -> {
                    // Retry runs the start checks again, so a level that is still too low or a
                    // charger that is still connected brings the dialog back.
                    errorDialogIsAlreadyDisplaying = false;
                    isDialogShowing = false;
                    dialog.dismiss();
                    beginBatteryDrainTest();
                })
                .setNegativeButton(context.getString(R.string.health_checker__skip_test), (dialog, which) -> {
                    errorDialogIsAlreadyDisplaying = false;
                    // Skip disables the skip button, records the skipped state and the skip event,
                    // and advances to the next test.
                    skipButton.setEnabled(false);
                    TestBaseFragment.setResultStateOnSkip(context, TestResultType.DEVICE_BATTERY_DRAIN_TEST);
                    HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_DRAIN_TEST_SKIP);
                    isDialogShowing = false;
                    dialog.dismiss();
                    getPlayer().nav().goNext();
                });
        // The dialog is kept in currentDialog so onResume can show it again after a pause.
        AlertDialog currentDialog = dialogBuilder.create();
        this.currentDialog = currentDialog;
        currentDialog.show();
        FirebaseColor.applyColorToAlertButtons(currentDialog);

    }

    /**
     * Failure dialog whose message carries the measured drop and the limit; retry starts a new
     * run, and next advances without a further result.
     */
    private void showFailedDialog(String message) {
        isDialogShowing = true;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);

        dialogBuilder.setTitle(context.getString(R.string.health_checker__poor_battery_health))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), (dialog, which) -> {
                    isDialogShowing = false;
                    beginBatteryDrainTest();
                })
                .setNegativeButton(context.getString(R.string.health_checker__battery_health_next), (dialog, which) -> {
                    isDialogShowing = false;
                    dialog.dismiss();
                    skipButton.setEnabled(false);
                    getPlayer().nav().goNext();
                });

        AlertDialog currentDialog = dialogBuilder.create();

        this.currentDialog = currentDialog;
        currentDialog.show();
        FirebaseColor.applyColorToAlertButtons(currentDialog);
    }

    /**
     * Confirm-skip dialog: the positive answer keeps the user on the test, and the negative one
     * records a skip, marks the test as run and moves on.
     */
    private void showSkipDialog() {
        if (getActivity() == null) {
            return;
        }
        isDialogShowing = true;

        AlertDialog reviewPromptDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__incomplete_review))
                .setMessage(context.getString(R.string.health_checker__finish_battery_health_review))
                .setPositiveButton(context.getString(R.string.common__yes), (dialog, whichButton) -> {
                    if (skipButton != null) {
                        skipButton.setEnabled(true);
                    }
                    isDialogShowing = false;
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.health_checker__skip_test), (dialog, whichButton) -> {
                    TestBaseFragment.setResultStateOnSkip(context, TestResultType.DEVICE_BATTERY_DRAIN_TEST);
                    markTestAsRun();
                    HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_DRAIN_TEST_SKIP);

                    isDialogShowing = false;
                    dialog.dismiss();
                    getPlayer().nav().goNext();
                })
                .create();

        // Touches outside the dialog do not close it, so one of the two answers must be chosen.
        reviewPromptDialog.setCanceledOnTouchOutside(false);
        currentDialog = reviewPromptDialog;
        reviewPromptDialog.show();
        FirebaseColor.applyColorToAlertButtons(reviewPromptDialog);
    }

    private void startBatteryLoad() {
        // Each of the 50 threads loops SHA-512 hashing until testIsRunning turns false; none is
        // joined or kept.
        int numberOfDrainThreads = 50;
        for (int n = 0; n < numberOfDrainThreads; n++)
            new BatteryLoadThread("[Thread" + n + "]").start();

        // Brightness is raised again here even though beginBatteryDrainTest already raised it.
        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), maxScreenBrightness);

        try {
            Activity actv = requireActivity();
            // Example pattern {0, 500, 1000} with repeat index 0: no delay, vibrate 500 ms, pause
            // 1000 ms, then repeat from the start until cancel in finishBatteryLoad.
            vibratorService = (Vibrator) actv.getSystemService(Context.VIBRATOR_SERVICE);

            if (vibratorService != null && vibratorService.hasVibrator()) {
                long[] pattern = {0, 500, 1000};
                vibratorService.vibrate(pattern, 0);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The torch only comes on if a camera is open and supports torch mode.
        turnFlashOn();
    }

    /**
     * Any camera already open is released first, then camera id 0 is opened and its preview bound
     * to the current surface holder; a preview error is only logged.
     */
    @SuppressWarnings("deprecation")
    private void startCamera() {
        stopCamera();
        cam = Camera.open(0);

        try {
            cam.setPreviewDisplay(surfaceHolder);
            cam.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * With permission granted the test starts at once. Otherwise the prompt depends on two things:
     * whether the app runs as the SDK build, which uses a dialog instead of a snackbar, and
     * whether the permission was permanently denied.
     */
    private void startTestOnceCameraPermissionAllowed() {
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            startCamera();
            beginBatteryDrainTest();
        } else {
            // isSdk is a boolean resource, so the choice between dialog and snackbar is made per
            // build and not at runtime.
            boolean isSdk = this.context.getResources().getBoolean(R.bool.isSdk);

            // Permanently denied: only an explanation is shown, because asking again would not
            // bring up the system prompt.
            if (noCameraPermissionsDontAskAgain) {

                if (isSdk) {
                    isDialogShowing = true;

                    String message = String.format(requireActivity().getString(com.fenvilix.R.string.common__permission_always_denied),
                            UserPermission.getPermissionDisplayName(requireActivity(),UserPermission.CAMERA));

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

                    dialogBuilder.setTitle(this.context.getString(R.string.common__permission_title))
                            .setCancelable(false)
                            .setMessage(message)
                            .setPositiveButton(this.context.getString(R.string.common__ok), (dialog, which) -> {
                                isDialogShowing = false;
                                dialog.dismiss();
                            });

                    AlertDialog currentDialog = dialogBuilder.create();

                    this.currentDialog = currentDialog;
                    currentDialog.show();
                    FirebaseColor.applyColorToAlertButtons(currentDialog);
                } else {
                    // The always-denied snackbar can be dismissed by tapping anywhere on it.
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CAMERA);
                    snackbar.setActionTextColor(this.context.getResources().getColor(R.color.snackbar_action_text_color));

                    snackbar.getView().setOnClickListener((view) -> snackbar.dismiss());
                }
            } else {
                if (isSdk) {
                    isDialogShowing = true;
                    String message = getString(com.fenvilix.R.string.common__permission_camera);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

                    dialogBuilder.setTitle(this.context.getString(R.string.common__permission_title))
                            .setCancelable(false)
                            .setMessage(message)
                            .setPositiveButton(this.context.getString(R.string.common__ok), (dialog, which) -> {
                                isDialogShowing = false;
                                dialog.dismiss();
                                // Permission is checked again after OK because it may have been
                                // granted while the dialog was open; a request result returns
                                // through onRequestPermissionsResult.
                                if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA))
                                    PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
                                else {
                                    startCamera();
                                    beginBatteryDrainTest();
                                }
                            });

                    AlertDialog currentDialog = dialogBuilder.create();

                    this.currentDialog = currentDialog;
                    currentDialog.show();
                    FirebaseColor.applyColorToAlertButtons(currentDialog);
                } else {
                    // Indefinite snackbar with up to five lines of text, so the camera explanation
                    // is not cut off; its OK action does the same permission check as the SDK
                    // dialog.
                    snackbar =  SnackBarProvider.createSnackBar(requireActivity().findViewById(android.R.id.content), this.context.getString(R.string.common__permission_camera), Snackbar.LENGTH_INDEFINITE);
                    TextView snackbarTextView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);

                    if (snackbarTextView != null)
                        snackbarTextView.setMaxLines(5);


                    snackbar.setActionTextColor(this.context.getResources().getColor(R.color.snackbar_action_text_color))
                            .setAction(getActivity().getString(com.fenvilix.R.string.common__ok_upper), v -> {
                                if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA))
                                    PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
                                else {
                                    startCamera();
                                    beginBatteryDrainTest();
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * The torch is switched off while the camera is still open, before preview stops and the
     * camera is released; setting cam to null makes later calls harmless.
     */
    private void stopCamera() {
        if (cam != null) {
            turnFlashOff();
            cam.stopPreview();
            cam.release();
            cam = null;
        }
    }

    /**
     * Both torch helpers do nothing without an open camera that supports torch mode.
     */
    private void turnFlashOff() {
        if ((cam != null) && cameraSupportsFlash()) {
            Camera.Parameters parameters = cam.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            cam.setParameters(parameters);
        }
    }

    private void turnFlashOn() {
        if ((cam != null) && cameraSupportsFlash()) {
            Camera.Parameters parameters = cam.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cam.setParameters(parameters);
        }
    }

    /**
     * Hides skip and retry, resets the intro title and shows the pass or fail animation with
     * matching text in the status layout.
     */
    private void updateUIBasedOnResult(final boolean testResult) {
        skipButton.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        Resources resources = context.getResources();
        introText.setText(resources.getString(R.string.health_checker__battery_drain_intro_title));
        if (testResult) {
            statusImage.setAnimation(R.raw.lottie_pass_animation);
            statusText.setText(context.getString(R.string.health_checker__nice_work));
        } else {
            statusImage.setAnimation(R.raw.lottie_fail_animation);
            statusText.setText(context.getString(R.string.health_checker__test_result_fail));
        }
        testStatusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views and the preview callback, reads the test limits, records the original
     * brightness and builds the countdown timer; it must run before selected or onResume touch
     * these fields.
     */
    @SuppressWarnings("deprecation")
    private void wireViews() {
        SurfaceView preview = view.findViewById(R.id.batteryDrainTestSurfaceView);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);

        batteryImage = view.findViewById(R.id.image_BatteryDrain);

        // Looked up by the same id as batteryImage, so merge paths are enabled on that animation
        // view.
        LottieAnimationView batteryAnimationImage = view.findViewById(R.id.image_BatteryDrain);
        batteryAnimationImage.enableMergePathsForKitKatAndAbove(true);

        introText = view.findViewById(R.id.battery_drain_intro_text);

        testStatusLayout = view.findViewById(R.id.test_status_layout);

        skipButton = view.findViewById(R.id.button_test_skip_button);
        skipButton.setOnClickListener(this);

        retryButton = view.findViewById(R.id.button_retry_battery_drain);
        if (retryButton != null) {
            retryButton.setOnClickListener(this);
        }

        statusImage = view.findViewById(R.id.statusImage);
        introText = view.findViewById(R.id.battery_drain_intro_text);
        timerTextView = view.findViewById(R.id.textViewCountDown);
        statusText = view.findViewById(R.id.statusTextView);
        DiagnosticsSession session = DiagnosticsSession.get(context);

        IBatteryConfigValueStorage batteryConfigValueStorage = session.getTestSessionManager().getBatteryConfigValueStorage();

        // These values are read once per view creation; a config change takes effect only when the
        // view is created again.
        drainTimeSeconds = batteryConfigValueStorage.getDrainTimeSeconds();
        drainDropPercent = batteryConfigValueStorage.getDrainDropPercent();
        minStartLevelPercent = batteryConfigValueStorage.getMinStartLevelPercent();
        batteryConfigValueStorage.getMaxStartLevelPercent();

        batteryImage.setVisibility(View.GONE);
        timerTextView.setVisibility(View.GONE);
        retryButton.setVisibility(View.INVISIBLE);
        testStatusLayout.setVisibility(View.INVISIBLE);

        // Brightness is read here, before any run raises it, so restoring it returns the user's
        // level.
        originalScreenBrightness = ScreenTestUxHelper.getCurrentScreenBrightness(requireActivity());


        // Example: a 300 second drain gives a 301000 ms timer ticking every 200 ms, so the display
        // starts near 05:01.
        countdownTimer = new CountDownTimer((drainTimeSeconds * 1000L) + 1000L, 200) {

            @Override
            public void onFinish() {
                // Marked complete before anything else, so the saved result carries the real
                // levels on both outcomes.
                testRanToCompletion = true;
                finishBatteryLoad();
                ScreenTestUxHelper.adjustScreenBrightness(getActivity(), originalScreenBrightness);
                // The end level is read after the load has stopped.
                finishingBatteryPercent = new PowerUtils().getBatteryReading(context).currentPercent;

                // Example: start 80, end 74, limit 5 gives a drop of 6, which fails; end 75 gives
                // 5, which passes because the check is strictly greater.
                int batteryDiff = startingBatteryPercent - finishingBatteryPercent;
                if (batteryDiff > drainDropPercent) {
                    setTestResultFail();
                    String message = String.format(context.getString(R.string.health_checker__poor_battery_health_explanation), batteryDiff, drainDropPercent);
                    showFailedDialog(message);
                } else {
                    setResultOk();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes and seconds are each taken modulo 60, so 125000 ms shows 02:05 and any
                // full hours are dropped.
                long mins = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1);
                long secs = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1);
                String time = String.format("%02d:%02d", mins, secs);
                timerTextView.setText(time);
            }
        };

    }

    // Busy-loop hashing thread that keeps the CPU loaded while the drain test runs
    public static class BatteryLoadThread extends Thread {

        /**
         * The given name tags the thread, for example "[Thread3]".
         */
        public BatteryLoadThread(final String name) {
            super(name);
        }

        @Override
        public void run() {
            // The digest is created once per thread and reused; SHA-512 is a standard
            // MessageDigest algorithm.
            MessageDigest digest = null;
            String inData = "fkdjf dkdjfh fkjdh dkfjh fdkjfh oi oiu oiuoiuoiuoi oiuoiu oiu oi uoi uoiuoiuoiuoiu ouiu oiuo oiuoiuoiuo iuoiuoiuo";

            try {
                digest = MessageDigest.getInstance("SHA-512");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // Each pass hashes the fixed text, Base64-encodes the 64-byte digest and throws the
            // string away; the loop checks the volatile flag on every pass, so it ends soon after
            // a run stops.
            while (testIsRunning) {
                assert digest != null;
                digest.update(inData.getBytes(StandardCharsets.US_ASCII));
                byte[] outData = digest.digest();
                Base64.encodeToString(outData, 0, outData.length, 0);
            }
        }
    }
}
