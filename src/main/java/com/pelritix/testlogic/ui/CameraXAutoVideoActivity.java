/*
 * Runs an automatic camera video test: it checks camera permissions and battery, binds a CameraX
 * preview and video capture to the lens chosen by mTestId, records a short clip with audio to a
 * file, and reports a Result to the calling activity before finishing. Control goes from onCreate
 * through initSetup and initialise to startTest and startRecording. A countdown timer stops the
 * recording, and the recorder's Finalize event turns the file into a success result. A test-wide
 * timeout, the isTestStarted guard and the recordingSession counter share state so that only the
 * first result is delivered and recordings cut short by onPause are ignored. After a pause,
 * onResume runs the setup again.
 */
package com.pelritix.testlogic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BMSPermissionUtils;
import com.pelritix.util.LibConstants;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Result handling and permission requests come from SDKContainerActivity and
 * RequestPermissionListener; mTestId, mRequestPermissionHandler and handlePermission are used here
 * but not declared in this class.
 */
public class CameraXAutoVideoActivity extends SDKContainerActivity implements RequestPermissionListener {
    public ProcessCameraProvider mCameraProvider;
    /**
     * Output file of the current recording, replaced by getOutPutFile each time a recording
     * starts.
     */
    public File mFile;
    public PreviewView previewView = null;
    public VideoCapture<Recorder> videoCapture;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Lens facing passed to CameraSelector; initializeUi sets it from mTestId, and other IDs keep
     * the initial 0.
     */
    public int directionValue = 0;
    /**
     * Recording in progress; stopVideoCapturing stops it and clears the reference.
     */
    public Recording activeRecording;
    public ImageView imageView_recording;
    public TextView textView_recording;
    /**
     * Created anew in each startTest; onPause cancels and clears it.
     */
    public VerifyCountdownTimer countdownTimer;
    public String videoFilePath;
    public Animation blinkAnimation;
    public LinearLayout recordingLayout;
    /**
     * Test progress flag: 0 before start, 1 once the permission and battery checks pass, and 2
     * after a result or error has been produced; setUpResult, setError and the timeout do nothing
     * more once it is 2.
     */
    public int isTestStarted = 0;
    public final static String TAG = "CameraXAutoFrontAct";
    /**
     * Count shown on screen; onTick decrements it and onPause resets it to 5.
     */
    public int recordTimer = 5; //Record timer is 0 to 5, so video duration is 6 sec
    /**
     * True while the test is set up or running; onResume reruns initSetup only when it is false,
     * which happens after onPause or after a result.
     */
    public boolean isRunning = false;
    public ParentFragment.TestState testState;
    public boolean isPause = false;
    /**
     * Computed from recordTimer when the object is built, so the order of the fields matters: with
     * recordTimer 5 this is 6000 ms, and later changes to recordTimer do not update it.
     */
    public int VIDEO_RECORD_DURATION = (recordTimer + 1) * 1000;
    /**
     * 6000 * 2 + 3 = 12003 ms; startTestTimeoutHandler reports a timeout if no result exists by
     * then.
     */
    public int TEST_TIMEOUT_DURATION = VIDEO_RECORD_DURATION * 2 + 3;

    /**
     * Holds the pending timeout runnable so stopTestDurationHandler can remove it.
     */
    public Handler timeout_Handler;

    /**
     * Incremented on each onPause; each recording captures its value, so a Finalize event whose
     * captured value no longer matches belongs to an interrupted run and is ignored.
     */
    private int recordingSession = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializeUi runs the whole setup chain, including the permission check and possibly the
        // camera start.
        initializeUi();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
    }


    /**
     * Method to initialize UI
     */
    private void initializeUi() {
        setContentView(R.layout.sdk__execution_activity_camerax_auto_video);
        previewView = findViewById(R.id.camerx_preview);
        imageView_recording = findViewById(R.id.imageView_recording);
        textView_recording = findViewById(R.id.textView_recording);
        recordingLayout = findViewById(R.id.recordingLayout);
        // Set before initSetup so that the onResume following onCreate does not start a second
        // setup.
        isRunning = true;
        AppUtils appUtils = new AppUtils(CameraXAutoVideoActivity.this);
        int recording_layout_defaultColor = getResources().getColor(R.color.sdk_video_timer_background_color);
        // The configured color replaces the resource default only in execution mode 0 with color
        // configuration enabled; a missing preference yields 0.
        if (new JsonUtil().getExecutionMode(this)==0 && new JsonUtil().isColorConfigurable(this)) {
            recording_layout_defaultColor = appUtils.getPrefInt("sdk_video_timer_background_color", 0);
        }
        recordingLayout.setBackgroundColor(recording_layout_defaultColor);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initializeUi", " ");
        try {
            // Test ID 8008 uses the front lens and 8007 the back lens; other IDs leave
            // directionValue unchanged.
            if (mTestId == 8008) {
                directionValue = CameraSelector.LENS_FACING_FRONT;
            } else if (mTestId == 8007) {
                directionValue = CameraSelector.LENS_FACING_BACK;
            }

            // Created before initSetup, which asks it whether the camera permissions are already
            // granted.
            mRequestPermissionHandler = new SDKPermissionHandler();
            testState = ParentFragment.TestState.LAUNCHED;
            initSetup();
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initializeUi", "excp " + ex.getMessage());
            // Any setup failure becomes an error result through setError, which finishes the
            // activity.
            setError(ex);
        }
    }


    /**
     * Method to start test setup
     */
    private void initSetup() throws Exception {
        LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "initSetup", " ");

        AppUtils appUtils = new AppUtils(CameraXAutoVideoActivity.this);
        BMSPermissionUtils bmsPermissionUtils = new BMSPermissionUtils(this);
        // The permission set depends on mTestId; if any permission is missing, handlePermission
        // asks for it and the outcome comes back through onSuccess or onFailed.
        String[] cameraPermissionArray = bmsPermissionUtils.getCameraPermissionArray(this, mTestId);
        if (mRequestPermissionHandler.isPermissionGranted(this, cameraPermissionArray)) {
            boolean isBatteryLevelValid = appUtils.isBatteryLevelValid();
            // A low battery stops the test before any camera work; the dialog's OK button produces
            // the result.
            if (isBatteryLevelValid) {
                // Marks the test as started so that a later result call is accepted once and then
                // locked at 2.
                isTestStarted = 1;
                initialise();
            } else {
                showBatteryLowDialog();
            }
        } else {
            handlePermission(this, cameraPermissionArray, this);
        }
    }


    /**
     * Method to initialize camera and start video recording
     */
    private void initialise() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialise", " ");
        try {
            // The timeout is armed before the camera provider is requested, so a provider that
            // never resolves still ends in a timeout result.
            startTestTimeoutHandler();
            cameraProviderFuture = ProcessCameraProvider.getInstance(CameraXAutoVideoActivity.this);
            // The listener runs on the main executor once the future completes; get() then returns
            // at once or throws the failure that setError reports.
            cameraProviderFuture.addListener(() -> {
                try {
                    mCameraProvider = cameraProviderFuture.get();
                    // startTest runs only when LibConstants.isReleasedAPK is true; otherwise the
                    // provider is kept but no recording starts.
                    if (LibConstants.isReleasedAPK) {
                        startTest(mCameraProvider);
                    }
                } catch (Exception e) {
                    setError(e);
                }
                catch (Error error) {
                    // Errors are wrapped into an Exception with the same message because setError
                    // only accepts exceptions.
                    LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialise", "catch error ");
                    LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialise", "catch error " + error.getMessage());
                    error.printStackTrace();
                    setError(new Exception(error.getMessage()));
                }
            }, getExecutor());
        } catch (Exception e) {
            setError(e);
        }
    }

    private Executor getExecutor() {
        // Returns the main-thread executor, so the provider listener and recorder events run on
        // the same thread as the lifecycle methods and timers that change the shared fields.
        return ContextCompat.getMainExecutor(CameraXAutoVideoActivity.this);
    }

    /**
     * Method called once camera is setup and bound the videocapture to  CameraX
     *
     * @param cameraProvider
     */
    @SuppressLint("RestrictedApi")
    private void startTest(ProcessCameraProvider cameraProvider) {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest", "called");
            // Unbinding first clears use cases left from an earlier run, such as one begun before
            // a pause and resume.
            cameraProvider.unbindAll();
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(directionValue)
                    .build();
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            Recorder mRecoder = new Recorder.Builder()
                    .build();
            videoCapture = VideoCapture.withOutput(mRecoder);
            // Binds preview and video capture to this activity's lifecycle; if no camera matches
            // the selector this throws, and the catch below reports 10002 with reason 120.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);
            // Recording starts right after binding; the countdown created below sets how long it
            // lasts.
            startRecording();
            recordingLayout.setVisibility(View.VISIBLE);

            blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
            blinkAnimation.setDuration(500);
            blinkAnimation.setStartOffset(0);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            // With recordTimer 5 the repeat count is 7, so the 500 ms fade runs eight times,
            // alternating in and out because of REVERSE, about 4 seconds of blinking.
            blinkAnimation.setRepeatCount(recordTimer + 2);

            textView_recording.startAnimation(blinkAnimation);
            // (5 + 1) * 1000 = 6000 ms in all, with one tick per second; onFinish stops the
            // recording.
            countdownTimer = new VerifyCountdownTimer((recordTimer + 1) * 1000, 1000);
            countdownTimer.start();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startTest", "catch exception " + e.getMessage());
            e.printStackTrace();
            // Failures while binding or starting are reported as result 10002 with reason 120
            // rather than through setError.
            setUpResult(10002, 120);
        }
        catch (Error error) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startTest", "catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startTest", "catch error " + error.getMessage());
            error.printStackTrace();
            setUpResult(10002, 120);
        }
    }

    /**
     * Method to start recording
     */
    @SuppressLint("RestrictedApi")
    private void startRecording() {
        try {
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "startRecording", " ");
            if (videoCapture != null) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "called");
                // Sets mFile, which the recording writes to and which setUpResult(10001) attaches
                // as data.
                getOutPutFile();
                // withAudioEnabled below needs RECORD_AUDIO, so without it the method returns
                // before preparing a recording.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Captures the session current at start; onPause increments recordingSession,
                // which lets the Finalize handling tell an interrupted recording from a finished
                // one.
                final int session = recordingSession;
                activeRecording = videoCapture.getOutput()
                        .prepareRecording(this, new FileOutputOptions.Builder(mFile).build())
                        .withAudioEnabled()
                        .start(getExecutor(), videoRecordEvent -> {
                            if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "Recording started");
                            } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                                VideoRecordEvent.Finalize finalizeEvent = (VideoRecordEvent.Finalize) videoRecordEvent;
                                if (session != recordingSession) {
                                    // Recording was interrupted by pause; a new run starts on resume
                                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "Recording interrupted by pause");
                                } else if (!finalizeEvent.hasError()) {
                                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "Recording saved successfully");
                                    // Releases the camera and the timeout before the result;
                                    // activeRecording may already be null if the countdown stopped
                                    // it.
                                    stopVideoCapturing();
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    // The result is posted 200 ms later, and the session is
                                    // checked again so that a pause within that delay produces no
                                    // result.
                                    handler.postDelayed(() -> {
                                        if (session == recordingSession)
                                            setUpResult(10001);
                                    }, 200);
                                } else {
                                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onError", "Recording error: " + finalizeEvent.getError());
                                    stopVideoCapturing();

                                    Handler handler = new Handler(Looper.getMainLooper());
                                    // The error path waits the same 200 ms without rechecking the
                                    // session; setError still ignores it if a result already
                                    // exists.
                                    handler.postDelayed(() -> setError(new Exception(finalizeEvent.getCause())), 200);
                                }
                            }
                        });
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "video capture is null");
                // Without a VideoCapture no recording can start, so the test ends with 10002 and
                // reason 120.
                setUpResult(10002, 120);
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startRecording", "catch exception " + ex.getMessage());
            ex.printStackTrace();
            setError(ex);
        }
        catch (Error error) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startRecording", "catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startRecording", "catch error " + error.getMessage());
            error.printStackTrace();
            setError(new Exception(error.getMessage()));
        }
    }

    /**
     * Implementation to stop video recording
     */
    private void stopVideoCapturing() {
        try {

            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "stopVideoCapturing", " ");
            // Stopping a recording makes the recorder send a Finalize event, which the callback in
            // startRecording turns into a result; clearing the reference means a second call skips
            // this step.
            if (activeRecording != null) {
                LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "stopVideoCapturing  ", " activeRecording not null");
                activeRecording.stop();
                activeRecording = null;
            }
            // The camera is unbound and the timeout cancelled on every call, even with no active
            // recording, as in an onPause before recording began.
            stopCamera();
            stopTestDurationHandler();
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.ERROR, TAG, "stopVideoCapturing", "excp " + ex.getMessage());
            // Failures here are only logged, since this runs from callbacks and onPause, where a
            // result may already be on its way.
            ex.printStackTrace();
        }
        catch (Error error) {
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.ERROR, TAG, "stopVideoCapturing", "catch error ");
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.ERROR, TAG, "stopVideoCapturing", "catch error " + error.getMessage());
            error.printStackTrace();
        }
    }

    /**
     * Method to Close/unbind the CameraX
     */
    private void stopCamera() {
        LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "stopCamera", "");
        if (mCameraProvider != null) {
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "stopCamera", "mCameraProvider not null");
            // unbindAll detaches every use case bound to this lifecycle, which closes the camera.
            mCameraProvider.unbindAll();
            mCameraProvider.unbindAll();
        }
    }

    /**
     * Method to set test result and finish activity
     *
     * @param testReultResult Test Result Code
     */
    private void setUpResult(int testReultResult) {

        LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult);
        // Whichever of setUpResult, setError or the timeout runs first sets isTestStarted to 2;
        // later calls only log.
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            // Only the success code 10001 attaches mFile as the result data.
            if(testReultResult==10001)
                result.setData(mFile);
            // Reason code -1 is passed for results without a reason; ResultBuilder builds the
            // Result that is returned, and the local Result only supplies the data.
            Result confirmedResult = new ResultBuilder().getResult(testReultResult, -1, result.getData(), null, mTestId);
            buildResult(confirmedResult);
        } else {
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }


    /**
     * Method to set test result with ReasonCode and finish activity
     *
     * @param testReultResult Test Result Code
     * @param reasonCode      Test Result Reason Code
     */
    private void setUpResult(int testReultResult, int reasonCode) {
        LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + reasonCode);
        // Uses the same once-only guard as the single-argument overload.
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(reasonCode);
            // The data argument is null, so results with a reason code never carry the video file.
            Result confirmedResult = new ResultBuilder().getResult(testReultResult, reasonCode, null, null, mTestId);
            buildResult(confirmedResult);
        } else {
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "setTestResult ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * Method to Build Confirmed Result
     *
     * @param result Test Result
     */
    private void buildResult(final Result result) {
        try {
            // Only a result with code 0 for a test that JsonUtil marks as fatal can show the
            // continue dialog, and only in execution modes 1 or 5; every other result returns
            // directly.
            if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(CameraXAutoVideoActivity.this, mTestId)) {
                if (new JsonUtil().getExecutionMode(this) == 1
                        || new JsonUtil().getExecutionMode(this) == 5) {
                    showFatalTestContinueDialog(result);
                } else {
                    returnResult(result, false, false);
                }
            } else {
                returnResult(result, false, false);
            }
        } catch (Exception ex) {

        }
    }



    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "onPause", "");
        // Pausing stops any recording, unbinds the camera, and cancels the timeout and countdown.
        // An active recording stopped here still ends in a Finalize event, which is ignored; the
        // run starts again on resume.
        isPause = true;
        isRunning = false;
        // Incremented before stopVideoCapturing so that the Finalize event caused by this stop
        // sees a changed session and is ignored.
        recordingSession++;
        stopVideoCapturing();
        stopTestDurationHandler();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Resets the shown count so the next run after onResume counts down from 5 again.
        recordTimer = 5;
    }


    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "onResume", "isRunning " + isRunning);
        // isRunning is false after a pause, so the setup, including the permission and battery
        // checks, runs again with a new file and recording.
        if (!isRunning) {
            try {
                initSetup();
            } catch (Exception ex) {
                LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "onResume", "excp " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        isPause = false;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored while the test runs
    }

    @Override
    public void showFatalTestContinueDialog(Result confirmResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showFatalTestContinueDialog", " ");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CameraXAutoVideoActivity.this,
                R.style.AlertDialogStyle);
        // Not cancelable, so the result returns only through one of the two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        alertDialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_yes),
                (dialog, which) -> {
                    HashMap<String, Object> outputMap;
                    if (confirmResult.getData() != null) {
                        // Existing data is reused as a String-to-Object map and gains the
                        // isEarlyExit flag.
                        outputMap = (HashMap<String, Object>) confirmResult.getData();
                        outputMap.put("isEarlyExit", true);
                        confirmResult.setData(null);
                    } else { // Empty Hash Map if getData is null
                        outputMap = new HashMap<>();
                        outputMap.put("isEarlyExit", true);
                    }
                    confirmResult.setData(outputMap);
                    // Returns with both flags true: the dialog was shown and the user chose to
                    // continue.
                    returnResult(confirmResult, true, true);
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_no),
                (dialog, which) -> {
                    HashMap<String, Object> outputMap;
                    if (confirmResult.getData() != null) {
                        outputMap = (HashMap<String, Object>) confirmResult.getData();
                        outputMap.put("isEarlyExit", false);
                        confirmResult.setData(null);
                    } else { // Empty Hash Map if getData is null
                        outputMap = new HashMap<>();
                        outputMap.put("isEarlyExit", false);
                    }
                    confirmResult.setData(outputMap);
                    // The No button returns with the dialog flag true, the continue flag false and
                    // isEarlyExit false in the data.
                    returnResult(confirmResult, true, false);
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(CameraXAutoVideoActivity.this);
        // Button colors are applied after show(), once the dialog's buttons exist.
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailed() {
        // Called by the permission flow when camera permissions are refused; ends the test with
        // 10004 and reason 107.
        setUpResult(10004, 107);
    }


    /**
     * Method to set test error and finish activity
     *
     * @param exception error caught in activity
     */
    private void setError(Exception exception) {
        LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.ERROR, TAG, "setError ", " error message " + exception.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(exception);
            // Errors use code 10003 with reason 118 and carry the exception to ResultBuilder.
            Result confirmedResult = new ResultBuilder().getResult(10003, 118, null,
                    exception, mTestId);
            buildResult(confirmedResult);
        } else {
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }


    /**
     * Show dialog if battery level is low
     */
    public void showBatteryLowDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CameraXAutoVideoActivity.this, R.style.AlertDialogStyle);
        // The dialog can only be closed with OK, which reports 10004 with reason 109.
        alertDialogBuilder.setCancelable(false);
        // Title and message depend on the test ID; for other IDs the dialog shows only the OK
        // button.
        if (mTestId == 8007) {
            alertDialogBuilder.setTitle(R.string.sdk__auto_back_video_test_alert_title_low_battery);
            alertDialogBuilder.setMessage(R.string.sdk__auto_back_video_test_alert_message_low_battery);
        } else if (mTestId == 8008) {
            alertDialogBuilder.setTitle(R.string.sdk__auto_front_video_test_alert_title_low_battery);
            alertDialogBuilder.setMessage(R.string.sdk__auto_front_video_test_alert_message_low_battery);
        }
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        setUpResult(10004, 109);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(CameraXAutoVideoActivity.this);
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    /**
     * Method to create the output video file and return its path
     */
    private String getOutPutFile() {
        String fileName;
        // The name follows mTestId first and falls back to directionValue, so each test writes to
        // a fixed name and a rerun after resume uses the same name.
        if (mTestId == 8007) {
            fileName = "auto_back_camera.mp4";
        } else if (mTestId == 8008) {
            fileName = "auto_front_camera.mp4";
        } else if (directionValue == CameraSelector.LENS_FACING_FRONT) {
            fileName = "front_camera.mp4";
        } else {
            fileName = "back_camera.mp4";
        }

        AppUtils appUtils = new AppUtils(CameraXAutoVideoActivity.this);
        // AppUtils.createFile decides the directory; the file is kept in mFile for the recorder
        // and the success result.
        mFile = appUtils.createFile(fileName);
        LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.ERROR, TAG, "getOutPutFile ", "mFile.getAbsolutePath() " + mFile.getAbsolutePath());
        return mFile.getAbsolutePath();
    }

    /**
     * Countdown that updates the recording indicator and stops recording when it ends
     */
    public class VerifyCountdownTimer extends CountDownTimer {

        public VerifyCountdownTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // recordTimer is the shown count, decremented per tick and reset on pause. Starting at
            // 5, the first five ticks display 5, 4, 3, 2, 1 (recordTimer + 1 after the decrement).
            recordTimer--;
            if (recordTimer >= 0) {
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                String recordingText = getString(R.string.sdk__headset_microphone_test_recording, recordTimer + 1);
                textView_recording.setText(recordingText);
            } else {
                // Once the count drops below 0, recording is stopped at once through onFinish and
                // the timer is cancelled so it does not tick again.
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void onFinish() {
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "VerifyCountdownTimer", " onFinish");
            // Stopping here leads to the recorder's Finalize event, which produces the success or
            // error result.
            stopVideoCapturing();
        }
    }

    /**
     * Method to return test result
     *
     * @param confirmedResult
     */
    private void returnResult(Result confirmedResult, boolean isFatalDialogShown, boolean isFatalTestContinueClicked) {
        if (confirmedResult != null)
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "returnResult  ",
                    "confirmResult " + confirmedResult.toJSON());

        else {
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "returnResult  ",
                    "confirmResult is null ");
        }
        Intent resultIntent = new Intent();
        // The Result goes under execution_output, with the two fatal-dialog flags beside it.
        resultIntent.putExtra("execution_output", confirmedResult);
        resultIntent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        resultIntent.putExtra("FATAL_DIALOG_RESPONSE", isFatalTestContinueClicked);
        // When this activity is embedded in a parent activity, the result is set on the parent so
        // it reaches the caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, resultIntent);
        }
        finish();
    }

    private void startTestTimeoutHandler() {
        // The no-argument Handler uses the calling thread's looper; initialise runs on the main
        // thread, so the timeout runs there too.
        timeout_Handler = new Handler();
        Log.d("CameraXAutoFrontAct", "6741 startTestTimeoutHandler");
        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "6741 startTestTimeoutHandler", "6741 in test Duration handler run isTestStarted " + String.valueOf(isTestStarted));
                // Reports 10002 with reason 148 only if nothing else has produced a result within
                // 12003 ms.
                if (isTestStarted!=2)
                    setUpResult(10002, 148); //TIME_OUT
            }
        }, TEST_TIMEOUT_DURATION);


    }

    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "6741 stopTestDurationHandler", "6741 stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(CameraXAutoVideoActivity.this, Log.INFO, TAG, "6741 stopTestDurationHandler", "6741 stop test duration handler timeout_Handler not null");
            // Passing null removes every pending callback on this handler, including the timeout
            // runnable; clearing the field makes later stop calls skip this step.
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }
}
