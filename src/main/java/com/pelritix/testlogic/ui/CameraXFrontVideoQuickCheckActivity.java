/*
 * Runs a timed front-camera video recording check and returns its outcome to the caller as an
 * activity result. Creation builds the screen and checks permissions and battery. When the battery
 * is low, it shows a dialog and polls once a second, then asks CameraX for the camera provider on
 * the main thread. The provider binds a front-lens preview and video capture, a recording with
 * audio starts into a file, and a countdown stops it. The recording's finalize event then reports
 * success with the file, or an error. Every outcome passes through one guard so only the first
 * reaches the caller, possibly via a fatal-test dialog, before the activity finishes.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BMSPermissionUtils;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class CameraXFrontVideoQuickCheckActivity extends SDKContainerActivity {

    public static final String TAG = "VideoCameraXQuickAct";
    public PreviewView previewView = null;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public ProcessCameraProvider mCameraProvider;
    /**
     * Default only; initializeUi sets it to front before any file name is chosen.
     */
    public String directionValue = "back";
    public File mFile;
    public VideoCapture<Recorder> videoCapture;
    public String videoFilePath;
    /**
     * Progress flag: 0 before the test begins, 1 once the battery check passes and the camera is
     * requested, 2 after a result or error has been reported; setUpResult and setError act only
     * while it is not 2, so any later outcome is dropped.
     */
    public int isTestStarted = 0;
    public Handler m_handler;
    public Runnable m_handlerTask;
    public VerifyCountdownTimer countdownTimer;
    /**
     * Ticks left before the countdown stops recording; startTest resets it to 2 and each onTick
     * decrements it.
     */
    public int recordTimer = 2;
    public AlertDialog dialog;
    public boolean isRunning = false;
    public ParentFragment.TestState testState;
    /**
     * The recording in progress, cleared once stopVideoCapturing stops it so a second stop call
     * skips it.
     */
    public Recording activeRecording;
    /**
     * Counter bumped on every pause; a recording callback remembers the value it started under, so
     * a finalize event arriving after a pause is recognised as stale and reports nothing.
     */
    private int recordingSession = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate ", "");
        initializeUi();
        // Set after the first setup so the first onResume does not rebuild the screen; onPause
        // clears it.
        isRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
        // Invalidates the finalize callback of any recording started before this pause.
        recordingSession++;
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPause ", "");
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // The battery poll reposts itself every second, so it must be removed here or it would
        // keep running while paused.
        if (testState == ParentFragment.TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = ParentFragment.TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume ", "isRunning " + isRunning);
        // After a pause isRunning is false, so the screen is rebuilt, and initializeUi resets
        // testState to LAUNCHED and runs the whole setup again.
        if (!(isRunning))
            initializeUi();
        if (testState == ParentFragment.TestState.STARTED) {
            try {
                initSetup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeUi() {
        setContentView(R.layout.sdk__execution_activity_camerax_front_video_quick_check);
        previewView = findViewById(R.id.camerx_preview);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initializeUi ", " ");
        try {
            directionValue = "front";
            mRequestPermissionHandler = new SDKPermissionHandler();
            // A rebuild starts from LAUNCHED, and initSetup may then move it to HANDLER_STARTED.
            testState = ParentFragment.TestState.LAUNCHED;
            // Created on the thread running this method, the main thread for lifecycle calls, so
            // the battery poll runs there.
            m_handler = new Handler();
            initSetup();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initializeUi ", "excp " + e.getMessage());
            setError(e);
        }
    }

    private void initSetup() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSetup ", " ");
        AppUtils appUtils = new AppUtils(this);
        BMSPermissionUtils bmsPermissionUtils = new BMSPermissionUtils(this);
        String[] permissionArray = bmsPermissionUtils.getCameraPermissionArray(this, mTestId);
        // Missing permissions hand control to the permission flow and stop here without starting
        // the camera.
        if (!(mRequestPermissionHandler.isPermissionGranted(this, permissionArray))) {
            handlePermission(this, permissionArray, this);
            return;
        }
        // Closes a battery dialog left from an earlier run before either branch continues.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (appUtils.isBatteryLevelValid()) {
            isTestStarted = 1;
            initialise();
            return;
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        showBatteryLowDialog();
        // wait for battery to charge
        testState = ParentFragment.TestState.HANDLER_STARTED;
        // Posts itself again before checking, so the check repeats every 1000 ms until the battery
        // becomes valid or the callbacks are removed by onPause or the dialog's OK button.
        m_handlerTask = new Runnable() {
            @Override
            public void run() {
                m_handler.postDelayed(m_handlerTask, 1000);
                if (appUtils.isBatteryLevelValid()) {
                    m_handler.removeCallbacks(m_handlerTask);
                    dialog.cancel();
                    try {
                        initialise();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Runs the first check at once rather than after a delay.
        m_handlerTask.run();
    }

    private void initialise() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialise ", " ");
        try {
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            // The listener runs on the main executor once the provider future completes;
            // interruption or failure of the future is reported through setError.
            cameraProviderFuture.addListener(() -> {
                try {
                    mCameraProvider = cameraProviderFuture.get();
                    startTest(mCameraProvider);
                } catch (InterruptedException e) {
                    setError(e);
                } catch (ExecutionException e) {
                    setError(e);
                }
            }, getExecutor());
        } catch (Exception e) {
            setError(e);
        }

    }

    /**
     * Main-thread executor shared by the provider listener and recording events, so their
     * callbacks run on the same thread as the lifecycle methods.
     */
    private Executor getExecutor() {
        return ContextCompat.getMainExecutor(this);
    }

    @SuppressLint("RestrictedApi")
    private void startTest(ProcessCameraProvider cameraProvider) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest ", " ");
        try {
            // Unbinding first clears use cases from any earlier run, such as a setup repeated
            // after resume, before binding the front preview and video capture to this activity's
            // lifecycle.
            cameraProvider.unbindAll();
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build();
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            Recorder recorder = new Recorder.Builder().build();
            videoCapture = VideoCapture.withOutput(recorder);
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);
            startRecording();
            // (2 + 1) * 1000 gives a 3000 ms countdown with 1000 ms ticks; recordTimer is
            // decremented per tick and reset to 2 here, so each run starts a full countdown.
            recordTimer = 2;
            countdownTimer = new VerifyCountdownTimer((recordTimer + 1) * 1000, 1000);
            countdownTimer.start();
        } catch (Exception e) {
            setError(e);
        }
    }

    @SuppressLint("RestrictedApi")
    private void startRecording() {
        try {
            if (videoCapture != null) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording ", " ");
                getOutPutFile();
                // Without RECORD_AUDIO granted the method returns after creating the output file,
                // so no recording starts and no finalize event follows.
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED) return;
                FileOutputOptions outputOptions = new FileOutputOptions.Builder(mFile).build();
                // Captures the session counter at start; the callback compares it with the current
                // value to detect a pause in between.
                final int session = recordingSession;
                activeRecording = videoCapture.getOutput().prepareRecording(this, outputOptions)
                        .withAudioEnabled()
                        .start(getExecutor(), videoRecordEvent -> {
                    if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                        LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "startRecording ", "Recording started");
                    } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                        // A successful finalize stops capture and reports 10001 with the recorded
                        // file; a finalize with an error stops capture and reports it through
                        // setError. A recording interrupted by pause reports nothing; setup runs
                        // again on resume.
                        if (session != recordingSession) {
                            LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "startRecording ", "Recording interrupted by pause");
                        } else if (!((VideoRecordEvent.Finalize) videoRecordEvent).hasError()) {
                            LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "startRecording ", "VideoSaved ");
                            // When the countdown already stopped the recording, activeRecording is
                            // null and this call only unbinds the camera.
                            stopVideoCapturing();
                            setUpResult(10001);
                        } else {
                            LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "startRecording ", "onError ");
                            stopVideoCapturing();
                            setError(new Exception(((VideoRecordEvent.Finalize) videoRecordEvent).getCause()));
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while preparing or starting the recording is reported as result 10002
            // with reason 120 rather than through setError.
            setUpResult(10002, 120);
        }

    }


    private void stopVideoCapturing() {

        try {
            LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "stopVideoCapturing ", " ");
            // Both checks cover a repeated call, for example from the finalize handler after the
            // countdown has already stopped the recording.
            if (videoCapture != null && activeRecording != null) {
                activeRecording.stop();
                activeRecording = null;
            }
            // Unbinding runs even when no recording was active, so every stop path releases the
            // camera.
            stopCamera();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "stopVideoCapturing ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }


    private void stopCamera() {
        LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "stopCamera ", "");
        if (mCameraProvider != null) {
            mCameraProvider.unbindAll();
            mCameraProvider.unbindAll();
        }
    }

    /**
     * Timer whose ticks count down recordTimer and whose finish stops the recording and camera;
     * onPause cancels it and drops the reference.
     */
    public class VerifyCountdownTimer extends CountDownTimer {
        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            recordTimer--;
            // Starting from 2, a third tick takes recordTimer to -1; the stop then runs at once,
            // and cancelling keeps the timer from calling onFinish again.
            if (recordTimer < 0) {
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onFinish() {
            // Stopping the recording produces a finalize event, and that handler reports the
            // result.
            stopVideoCapturing();
        }
    }

    private void setUpResult(int testReultResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult);
        // Only the first outcome is reported; setting 2 here makes any later setError or
        // setUpResult call just log.
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            // Only success (10001) attaches the recorded file; other codes pass null data to the
            // builder with reason -1.
            if (testReultResult == 10001) {
                result.setData(mFile);
            }
            ResultBuilder resultBuilder = new ResultBuilder();
            // The result handed on is the one ResultBuilder creates from these values; the local
            // Result only supplies the data.
            Result viaResult = resultBuilder.getResult(testReultResult, -1, result.getData(), null, mTestId);
            buildResult(viaResult);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * Variant for outcomes that carry a reason code, such as 10004 with reason 109 from the
     * battery dialog or 10002 with reason 120 from a failed recording start; no file is attached.
     */
    private void setUpResult(int testReultResult, int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + reasonCode);
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(reasonCode);
            ResultBuilder resultBuilder = new ResultBuilder();
            Result viaResult = resultBuilder.getResult(testReultResult, reasonCode, null, null, mTestId);
            buildResult(viaResult);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setTestResult ", "isTestStarted is " + isTestStarted);
        }

    }


    private void buildResult(Result result) {
        try {
            LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "buildResult ", "");
            // The fatal-test dialog is offered only when the built result's test result is 0,
            // JsonUtil marks this test as fatal, and the execution mode is 1 or 5; otherwise the
            // result returns at once. An exception here is only logged, and no result is returned.
            if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId) &&
                    (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5)) {
                showFatalTestContinueDialog(result);
            } else {
                returnResult(result, false, false);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "buildResult ", "excp " + e.getMessage());
        }
    }

    @Override
    public void showFatalTestContinueDialog(Result result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CameraXFrontVideoQuickCheckActivity.this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        // yes button click
        builder.setPositiveButton(getString(R.string.sdk__generic_yes),
                (dialog, which) -> {
                    HashMap<String, Boolean> taskSteps;
                    if (result.getData() != null) {
                        taskSteps = (HashMap<String, Boolean>) result.getData();
                        taskSteps.put("isEarlyExit", true);
                        result.setData(null);
                    } else {
                        taskSteps = new HashMap<>();
                        taskSteps.put("isEarlyExit", true);
                    }
                    result.setData(taskSteps);
                    returnResult(result, true, true);
                });
        // no button click
        builder.setNegativeButton(getString(R.string.sdk__generic_no),
                (dialog, which) -> {
                    HashMap<String, Boolean> taskSteps;
                    if (result.getData() != null) {
                        taskSteps = (HashMap<String, Boolean>) result.getData();
                        taskSteps.put("isEarlyExit", false);
                        result.setData(null);
                    } else {
                        taskSteps = new HashMap<>();
                        taskSteps.put("isEarlyExit", false);
                    }
                    result.setData(taskSteps);
                    returnResult(result, true, false);
                });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // Colours are applied after show, once the dialog's buttons exist.
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * Errors are reported as result 10003 with reason 118 and the exception, under the same
     * first-outcome guard as setUpResult.
     */
    private void setError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", " error message " + e.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            ResultBuilder resultBuilder = new ResultBuilder();
            Result viaResult = resultBuilder.getResult(10003, 118, null, e, mTestId);
            buildResult(viaResult);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }

    public void showBatteryLowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        // Test ids 8007 and 8008 pick their low-battery texts; any other id leaves the dialog
        // without title or message.
        if (mTestId == 8007) {
            builder.setTitle(R.string.sdk__auto_back_video_test_alert_title_low_battery);
            builder.setMessage(R.string.sdk__auto_back_video_test_alert_message_low_battery);

        } else if (mTestId == 8008) {
            builder.setTitle(R.string.sdk__auto_front_video_test_alert_title_low_battery);
            builder.setMessage(R.string.sdk__auto_front_video_test_alert_message_low_battery);
        }
        // ok button click
        builder.setPositiveButton(getString(R.string.sdk__generic_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining to wait stops the battery poll and reports 10004 with reason
                        // 109.
                        m_handler.removeCallbacks(m_handlerTask);
                        setUpResult(10004, 109);
                    }
                });
        // create and show the alert dialog
        dialog = builder.create();
        dialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    private String getOutPutFile() {
        // Test 8008 always writes auto_front_camera.mp4. Other ids use front_camera.mp4, because
        // initializeUi sets directionValue to front, or back_camera.mp4 for any other direction.
        String fileName = (mTestId != 8008) ? (directionValue.equalsIgnoreCase("front") ? "front_camera.mp4" : "back_camera.mp4") : "auto_front_camera.mp4";
        mFile = new AppUtils(this).createFile(fileName);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "getOutPutFile ", "mFile.getAbsolutePath() " + mFile.getAbsolutePath());
        return mFile.getAbsolutePath();
    }

    private void returnResult(Result result, boolean isDialogShowing, boolean isFatalTestContinue) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "returnResult ", "");
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", isDialogShowing);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isFatalTestContinue);
        // When this activity runs inside a parent activity, the result goes to the parent; either
        // way the activity then finishes.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Back presses are ignored because the body does not call super, so the check cannot be left
     * this way.
     */
    @Override
    public void onBackPressed() {

    }

}
