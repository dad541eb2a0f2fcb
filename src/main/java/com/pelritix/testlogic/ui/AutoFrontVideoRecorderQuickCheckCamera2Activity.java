/*
 * Runs an automated video check: it records a short clip with audio from the front or back lens,
 * chosen by the test id, and hands the saved file back to the caller as the activity result.
 * onCreate leads to initSetup, which checks camera permissions and battery. initialise then arms a
 * timeout and binds CameraX preview and video capture on the main executor. A countdown stops the
 * recording, and its Finalize event reports success or error. isTestStarted lets only the first
 * outcome be returned, and recordingSession lets onPause discard the Finalize of a recording it
 * cut short, with onResume running setup again.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;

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
 * Also serves as the permission listener passed to handlePermission: a refusal reaches onFailed
 * and ends the test, while onSuccess does nothing here.
 */
public class AutoFrontVideoRecorderQuickCheckCamera2Activity extends SDKContainerActivity implements RequestPermissionListener {

    public static final String TAG = "AutoFVideoQuickCheckAct";
    public PreviewView previewView = null;

    public LinearLayout recordingLayout;
    public Context mContext;
    /**
     * directionValue holds the CameraX lens constant and starts at 0, which equals
     * LENS_FACING_FRONT. recordTimer counts down whole seconds in onTick. isTestStarted moves from
     * 0 to 1 when checks pass and initialise runs, and to 2 once a result or error has been
     * returned; 2 blocks every later result.
     */
    public int directionValue = 0, recordTimer = 5,
            isTestStarted = 0;
    /**
     * isRunning is true while the test is live; onPause and every result path clear it, and
     * onResume runs initSetup again only when it is false. isPause is only read for logging.
     */
    public boolean isRunning = false, isPause = false;
    /**
     * Incremented by onPause; each recording's Finalize callback compares its own captured copy
     * against this to tell an interrupted run from a finished one.
     */
    private int recordingSession = 0;

    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public ProcessCameraProvider mCameraProvider;
    public VideoCapture<Recorder> videoCapture;
    public Handler timeout_Handler;
    public Recording recording;
    public ParentFragment.TestState testState;
    public File mFile;
    public VerifyCountdownTimer countdownTimer;
    public String videoFilePath;

    /**
     * Recording length in milliseconds; startTest turns it into whole seconds for recordTimer, so
     * 5000 gives 5.
     */
    public int VIDEO_RECORD_DURATION = 5000;
    /**
     * Whole-test timeout in milliseconds, (2 * 5000) + 3 = 10003, after which
     * startTestTimeoutHandler ends the test if nothing else has.
     */
    public int TEST_TIMEOUT_DURATION = (2 * 5000) + 3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "onCreate", " ");
        initializeUi();
    }

    /**
     * Initialize Ui Components
     */
    private void initializeUi() {
        setContentView(R.layout.sdk__videorecording_quickcheck_cam2);
        previewView = findViewById(R.id.camerx_preview);
        recordingLayout = findViewById(R.id.recordingLayout);
        // Set before setup so the first onResume after onCreate does not run initSetup a second
        // time.
        isRunning = true;
        mContext = this;
        AppUtils appUtils = new AppUtils(this);

        int backgroundColor = getResources().getColor(R.color.sdk_video_timer_background_color);
        // The stored preference color replaces the resource color only when execution mode is 0
        // and color configuration is enabled.
        if (new JsonUtil().getExecutionMode(this)==0 && new JsonUtil().isColorConfigurable(this)) {
            backgroundColor = appUtils.getPrefInt("sdk_video_timer_background_color", 0);
        }

        recordingLayout.setBackgroundColor(backgroundColor);

        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "initializeUi", " ");
        try {

            // 8008 selects the front lens and 8007 the back; any other id leaves directionValue at
            // 0, so the front lens is used.
            if (mTestId == 8008) {
                directionValue = CameraSelector.LENS_FACING_FRONT;
            } else if (mTestId == 8007) {
                directionValue = CameraSelector.LENS_FACING_BACK;
            }
            mRequestPermissionHandler = new SDKPermissionHandler();
            testState = ParentFragment.TestState.LAUNCHED;
            initSetup();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,Log.INFO, TAG, "initializeUi", "excp " + e.getMessage());
            // Any exception from the permission check or setup is returned as the generic error
            // result.
            setError(e);
        }
    }


    /**
     * Checks runtime permissions and the battery level before starting the test.
     */
    private void initSetup() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "initSetup", " ");
        AppUtils appUtils = new AppUtils(this);
        BMSPermissionUtils permission = new BMSPermissionUtils(this);
        String[] camerapermissionsArray = permission.getCameraPermissionArray(this,mTestId);

        // When permissions are missing, the outcome arrives later through onSuccess or onFailed;
        // the battery check and camera start are not run on this path.
        if (!mRequestPermissionHandler.isPermissionGranted(this, camerapermissionsArray)) {
            handlePermission(this, camerapermissionsArray, this);
        } else {
            // With low battery the camera never starts; the dialog's OK button ends the test with
            // code 10004 and reason 109.
            if (appUtils.isBatteryLevelValid()) {
                isTestStarted=1;
                initialise();
            } else {
                showBatteryLowDialog();
            }
        }
    }


    /**
     * initialises camera,preview and starts recording
     */
    private void initialise() {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "initialise", " ");

        try {
            // The timeout is armed before the camera provider is requested, so a provider that
            // never resolves, or a build where isReleasedAPK is false and startTest is skipped,
            // still ends the test after TEST_TIMEOUT_DURATION.
            startTestTimeoutHandler();

            cameraProviderFuture = ProcessCameraProvider.getInstance(this);

            // The listener runs on the main executor, so startTest binds use cases and creates the
            // countdown timer on the UI thread. Failures from get() go to setError, with an Error
            // wrapped into an Exception carrying its message.
            cameraProviderFuture.addListener(() -> {
                try {
                    mCameraProvider = cameraProviderFuture.get();
                    if (LibConstants.isReleasedAPK) {
                        startTest(mCameraProvider);
                    }

                } catch (Exception e) {
                    setError(e);
                } catch (Error e){
                    LoggerSDK.getInstance().log(mContext, Log.ERROR,TAG,"initialise", "catch error ");
                    LoggerSDK.getInstance().log(mContext, Log.ERROR,TAG,"initialise","catch error "+e.getMessage());
                    e.printStackTrace();
                    setError(new Exception(e.getMessage()));
                }
            }, getExecutor());
        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Get the Executor for the current context.
     */
    private Executor getExecutor() {
        return ContextCompat.getMainExecutor(this);
    }

    /**
     * This method binds the preview and video capture of the selected camera to the lifecycle.
     */
    @SuppressLint("RestrictedApi")
    private void startTest(ProcessCameraProvider mCameraProvider) {
        try {
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "startTest", "called");
            // Clears any use cases still bound to this provider before binding the new preview and
            // capture pair.
            mCameraProvider.unbindAll();
            CameraSelector cameraSelector =

                    new CameraSelector.Builder().requireLensFacing(directionValue).build();
            Preview.Builder previewBuilder = new Preview.Builder();
            Preview mPreview = previewBuilder.build();

            Recorder recorder = new Recorder.Builder().build();
            videoCapture = VideoCapture.withOutput(recorder);

            mPreview.setSurfaceProvider(previewView.getSurfaceProvider());
            // startRecording runs right after binding, using the videoCapture built just above.
            mCameraProvider.bindToLifecycle(this, cameraSelector, mPreview, videoCapture);
            startRecording();
            // recordTimer becomes 5000 / 1000 = 5 and the timer runs (5 + 1) * 1000 = 6000 ms with
            // 1 s ticks, one second longer than the clip, so either onTick's below-zero check or
            // onFinish stops the recording.
            recordTimer = VIDEO_RECORD_DURATION / 1000;
            countdownTimer = new VerifyCountdownTimer((recordTimer + 1) * 1000,
                    1000L);
            countdownTimer.start();


        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest", "catch exception "+e.getMessage());
            e.printStackTrace();
            // Setup failures here end the test with code 10002 and reason 120 rather than the
            // error result built by setError.
            setUpResult(10002,120);
        }catch (Error e){
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest", "catch error ");
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest", "catch error "+e.getMessage());
            e.printStackTrace();
            setUpResult(10002,120);
        }
    }


    /**
     * This method starts recording the video with audio into the output file.
     */
    @SuppressLint("RestrictedApi")
    private void startRecording() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", " ");
            if (videoCapture != null) {
                LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "startRecording", "called");
                // Sets mFile, which is both the recording target and the data attached to a
                // successful result.
                getOutPutFile();


                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                // Without audio permission the method returns without starting a recording or
                // reporting a result, and recording stays null.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                FileOutputOptions outputOptions =
                        new FileOutputOptions.Builder(mFile).build();

                // The session number is captured per recording, so a Finalize arriving after
                // onPause incremented recordingSession is recognised as stale and ignored.
                final int session = recordingSession;
                recording = videoCapture.getOutput()
                        .prepareRecording(this, outputOptions).withAudioEnabled()
                        .start(getExecutor(), videoRecordEvent -> {
                            if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "Recording started");
                            } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                                VideoRecordEvent.Finalize finalizeEvent =
                                        (VideoRecordEvent.Finalize) videoRecordEvent;
                                if (session != recordingSession) {
                                    // Recording was interrupted by pause; a new run starts on resume
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "Recording interrupted by pause");
                                } else if (!finalizeEvent.hasError()) {
                                    try {
                                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "Recording finalized successfully");
                                        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "startRecording", "onVideo Saved callback isPause " + isPause);
                                        // Stopping again releases the camera and cancels the
                                        // timeout; if the countdown already stopped the recording,
                                        // recording is null and only stopCamera and
                                        // stopTestDurationHandler do work.
                                        stopVideoCapturing();
                                        // The success result is posted 200 ms later and checks the
                                        // session again, so an onPause landing in that window
                                        // drops it and lets onResume start a fresh run.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (session == recordingSession)
                                                    setUpResult(10001);
                                            }
                                        }, 200L);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    try {
                                        // A Finalize with an error in the current session tears
                                        // down the camera and, 200 ms later, reports the cause
                                        // through setError as code 10003 with reason 118.
                                        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "onError", " Recording error: " + finalizeEvent.getError());
                                        if (finalizeEvent.getCause() != null) {
                                            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "onError", " cause " + finalizeEvent.getCause().getMessage());
                                            finalizeEvent.getCause().printStackTrace();
                                        }
                                        stopVideoCapturing();
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setError(new Exception(finalizeEvent.getCause()));
                                            }
                                        }, 200L);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });


            } else {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "video capture is null");
                // A null videoCapture ends the test with code 10002 and reason 120, the same
                // outcome as a failure in startTest.
                setUpResult(10002,120);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording", "catch exception "+e.getMessage());
            e.printStackTrace();
            setError(e);
        }catch (Error e){
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording", "catch error ");
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording", "catch error "+e.getMessage());
            e.printStackTrace();
            setError( new Exception(e.getMessage()));
        }
    }


    /**
     * This method stops the video recording which is happening at present.
     */
    private void stopVideoCapturing() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopVideoCapturing", " ");
            // Clearing the reference after stop means repeated calls, from the countdown, Finalize
            // and onPause, stop the recording only once.
            if (recording != null) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopVideoCapturing  ", " recording not null");
                recording.stop();
                recording = null;
            }
            // Camera unbinding and timeout removal run even when no recording exists; exceptions
            // here are logged and swallowed so the calling callbacks carry on.
            stopCamera();
            stopTestDurationHandler();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "stopVideoCapturing", "excp " + e.getMessage());
            e.printStackTrace();
        } catch (Error e){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "stopVideoCapturing", "catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "stopVideoCapturing", "catch error "+e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * stops the active camera
     */
    private void stopCamera() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopCamera", "");
        // mCameraProvider stays null until the provider future resolves; unbinding every use case
        // stops both preview and video capture.
        if (mCameraProvider != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopCamera", "mCameraProvider not null");
            mCameraProvider.unbindAll();
            mCameraProvider.unbindAll();
        }
    }


    /**
     * This method builds the result of the test and returns it to the caller.
     *
     * @param testReultResult result code of the test
     */
    private void setUpResult(int testReultResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult);
        // isTestStarted == 2 marks that a result has already been returned, so later calls, such
        // as the timeout firing after success, only log. For code 10001 the recorded file is
        // attached as data, and ResultBuilder gets reason -1.
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            if (testReultResult == 10001) {
                result.setData(mFile);
            }

            Result finalResult = new ResultBuilder().getResult(testReultResult, -1, result.getData(), null, mTestId);
            buildResult(finalResult);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * Same once-only guard as the one-argument form, but it records a reason code and never
     * attaches the file; used for outcomes such as 10002 with 120 or 148 and 10004 with 107 or
     * 109.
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
            Result finalResult = new ResultBuilder().getResult(testReultResult, reasonCode, null, null, mTestId);
            buildResult(finalResult);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setTestResult ", "isTestStarted is " + isTestStarted);
        }
    }

    private void buildResult(final Result result) {

        try {
            // Any exception thrown while returning the result is dropped here.
            returnResult(result, false,false);
        } catch (Exception e) {
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPause", "");
        // Stopping here triggers a Finalize event, which is ignored. Clearing isRunning makes
        // onResume repeat setup.
        isPause = true;
        isRunning = false;
        // Incrementing before stopVideoCapturing also makes a success result still waiting in its
        // 200 ms post find a different session and do nothing.
        recordingSession++;
        stopVideoCapturing();
        stopTestDurationHandler();
        // The countdown is dropped so it cannot stop the next run's recording; onResume leads to
        // startTest creating a new one.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "isRunning " + isRunning);
        // After a pause isRunning is false, so initSetup checks permissions and battery again,
        // sets isTestStarted back to 1, and starts a new timeout, camera binding and recording
        // into the file from getOutPutFile.
        if (!isRunning) {
            try {
                initSetup();
            } catch (Exception e) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "excp " + e.getMessage());
                e.printStackTrace();
            }
        }
        isPause = false;


    }


    /**
     * This method displays the alert dialog asking the user whether to continue after a fatal test.
     */
    @Override
    public void showFatalTestContinueDialog(final Result result) {
        // Both buttons put an isEarlyExit flag into the result's data map and return with
        // checkForMainResult true; Yes sets the flag and forceKill to true, No sets both to false.
        // Existing data must be a HashMap<String, Object> or the cast fails.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showFatalTestContinueDialog", " ");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        dialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));

        dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialogInterface, i) -> {
            HashMap<String, Object> resultMap;
            if (result.getData() != null) {
                resultMap = (HashMap<String, Object>) result.getData();
                resultMap.put("isEarlyExit", true);
                result.setData(null);
            } else {
                resultMap = new HashMap<>();
                resultMap.put("isEarlyExit", true);
            }
            result.setData(resultMap);
            returnResult(result, true, true);


        });

        dialogBuilder.setNegativeButton(getString(R.string.sdk__generic_no), (dialogInterface, i) -> {
            HashMap<String, Object> resultMap;
            if (result.getData() != null) {
                resultMap = (HashMap<String, Object>) result.getData();
                resultMap.put("isEarlyExit", false);
                result.setData(null);
            } else {
                resultMap = new HashMap<>();
                resultMap.put("isEarlyExit", false);
            }
            result.setData(resultMap);
            returnResult(result, true, false);
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        SDKColorConfig colorConfig = new SDKColorConfig(this);
        colorConfig.applyColorToAlertButtons(dialog);


    }

    /**
     * This method builds the error result of the test and returns it to the caller.
     *
     * @param exception cause of the failure
     */
    private void setError(Exception exception) {
        // Any failure maps to code 10003 with reason 118 and the exception attached; the same
        // once-only guard applies, so an error after a success result is only logged.
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", " error message " + exception.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(exception);

            Result finalResult = new ResultBuilder().getResult(10003, 118, null, exception, mTestId);
            buildResult(finalResult);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }


    /**
     * Back presses are swallowed, so the activity finishes only through returnResult after a
     * result, error or timeout.
     */
    @Override
    public void onBackPressed() {
        //DO NOTHING
    }

    public void showBatteryLowDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        dialogBuilder.setCancelable(false);

        // Ids other than 8007 and 8008 get a dialog without title or message.
        if (mTestId == 8007) {
            dialogBuilder.setTitle(R.string.sdk__auto_back_video_test_alert_title_low_battery);
            dialogBuilder.setMessage(R.string.sdk__auto_back_video_test_alert_message_low_battery);
        } else if (mTestId == 8008) {
            dialogBuilder.setTitle(R.string.sdk__auto_front_video_test_alert_title_low_battery);
            dialogBuilder.setMessage(R.string.sdk__auto_front_video_test_alert_message_low_battery);
        }

        dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                // Pressing OK reports the low-battery abort as code 10004 with reason 109; the
                // dialog cannot be cancelled any other way.
                setUpResult(10004, 109);
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        SDKColorConfig colorConfig = new SDKColorConfig(this);
        colorConfig.applyColorToAlertButtons(dialog);

    }


    /**
     * Stops the recording when time runs out. It reads and writes the outer recordTimer and
     * countdownTimer fields; startTest assigns countdownTimer before calling start().
     */
    public class VerifyCountdownTimer extends CountDownTimer {

        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Starting from 5, the sixth tick takes recordTimer to -1; onTick then runs onFinish
            // itself and cancels the timer.
            recordTimer--;
            if (recordTimer < 0) {
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "VerifyCountdownTimer", " onFinish");
            // Stopping the recording triggers its Finalize event, which, if the session is
            // unchanged, produces the success result with the saved file.
            stopVideoCapturing();

        }
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailed() {
        // Refused permissions end the test with code 10004 and reason 107.
        setUpResult(10004,107);
    }


    /**
     * The name depends first on the test id; only for other ids does directionValue choose, with 0
     * meaning front. Every branch assigns fileName, so the initial value is always replaced.
     * Callers here use mFile rather than the returned path.
     */
    private String getOutPutFile() {

        String fileName = "front_camera.mp4";
        if (mTestId == 8007) {
            fileName = "auto_back_camera.mp4";
        } else if (mTestId == 8008) {
            fileName = "auto_front_camera.mp4";
        }else if(directionValue ==0){
            fileName = "front_camera.mp4";
        }else{
            fileName = "back_camera.mp4";
        }
        mFile = new AppUtils(this).createFile(fileName);
        LoggerSDK.getInstance().log(this, Log.ERROR,TAG,"getOutPutFile ", "mFile.getAbsolutePath() "+mFile.getAbsolutePath());
        return mFile.getAbsolutePath();
    }

    private void returnResult(Result result, boolean checkForMainResult, boolean forceKill) {
        if (result != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult  ", "confirmResult " + result.toJSON());
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult  ", "confirmResult is null ");
        }
        Intent preIntent = new Intent();
        preIntent.putExtra("execution_output", result);
        // When embedded in a parent activity the result is set on the parent; either way the
        // activity then finishes, carrying the result under "execution_output".
        if (getParent() == null) {
            this.setResult(RESULT_OK, preIntent);
        } else {
            getParent().setResult(RESULT_OK, preIntent);
        }
        finish();
    }
    private void startTestTimeoutHandler() {

        // The handler uses the calling thread's looper, which is the main thread when initialise
        // runs from onCreate or onResume. Each call creates a new handler, and
        // stopTestDurationHandler clears only the one currently stored.
        timeout_Handler = new Handler();
        Log.d(TAG,"startTestTimeoutHandler");
        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, " startTestTimeoutHandler", " in test Duration handler run isTestStarted " + isTestStarted);
                // Once any result has been returned the timeout does nothing; otherwise it ends
                // the test with code 10002 and reason 148.
                if (isTestStarted != 2) {
                    setUpResult(10002, 148);
                }
            }
        }, TEST_TIMEOUT_DURATION);
    }

    /**
     * stop test duration handler
     */
    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "6741 stopTestDurationHandler", "6741 stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "6741 stopTestDurationHandler", "6741 stop test duration handler timeout_Handler not null");
            // Passing null removes every pending callback and message, which cancels the timeout
            // runnable; nulling the field makes later calls from stopVideoCapturing and onPause do
            // nothing.
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }

}
