/*
 * Runs an automated video test. Once the permission and battery checks pass, it binds a CameraX
 * preview and recorder to the lens that CameraX calls facing 0 (front). It records about six
 * seconds of video with audio to a file and returns the file in a Result through the activity
 * result intent. Control passes from onCreate through prerequisiteSetup, initSetup and initialise
 * to startTest, where a countdown timer stops the recording and the recorder's Finalize event
 * delivers the result. Once setUpResult or setError moves isTestStarted to 2, later calls to
 * either only log, until initSetup sets it back to 1. A timeout handler, the pause and resume
 * hooks and the recordingSession counter keep an interrupted run from reporting and restart it on
 * resume.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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

public class CameraXAutoFrontVideoActivity extends SDKContainerActivity implements RequestPermissionListener {
    public static final String TAG = "CameraXAutoFrontAct";
    public PreviewView previewView = null;
    public File mFile;
    /**
     * Lens-facing value passed to CameraSelector.requireLensFacing; prerequisiteSetup resets it to
     * 0, which CameraX defines as the front lens.
     */
    public int directionValue = 0;
    /**
     * Run state: 0 before start, 1 once initSetup passes its permission and battery checks, and 2
     * once a result or error has been built. setUpResult, setError and the timeout runnable all
     * skip their work at 2.
     */
    public int isTestStarted = 0;

    public VideoCapture<Recorder> videoCapture;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Recording in progress, or null once stopVideoCapturing has stopped it; the null check there
     * keeps repeated stop calls from stopping the same recording twice.
     */
    public Recording activeRecording;
    /**
     * Provider stored by the initialise listener; stopCamera unbinds its use cases and does
     * nothing while it is still null.
     */
    public ProcessCameraProvider mCameraProvider;

    /**
     * Handler holding the pending timeout runnable; stopTestDurationHandler clears it and sets the
     * field back to null.
     */
    public Handler timeout_Handler;

    /**
     * Seconds left on the on-screen countdown. Each timer tick decrements it, and onPause resets
     * it to 5 so a resumed run counts from the start again.
     */
    public int recordTimer = 5;
    public VerifyCountdownTimer countdownTimer;

    public Animation blinkAnimation;

    public TextView textView_recording;
    public ImageView imageView_recording;
    public ParentFragment.TestState testState ;
    /**
     * True from prerequisiteSetup until a result is built or the activity pauses. onResume
     * restarts setup only when it is false, so the first onResume after onCreate does not start a
     * second run.
     */
    public boolean isRunning = false;
    public boolean isPause = false;
    public LinearLayout recordingLayout;


    /**
     * Used only to derive the timeout below: 6000 * 2 + 3 = 12003 ms, about twice the six-second
     * countdown.
     */
    public int VIDEO_RECORD_DURATION= 6000;//in ms
    public int TEST_TIMEOUT_DURATION=VIDEO_RECORD_DURATION*2+3;

    public String videoFilePath;

    /**
     * Generation counter for recordings. onPause increments it, and each recording callback
     * compares it with the value captured when that recording started, so a Finalize caused by a
     * pause is only logged.
     */
    private int recordingSession = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeUi();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
    }

    /**
     * Binds the views and colors the recording banner, then starts setup. The exception is test
     * 8008 on a device whose state is FLAT or HALF_OPENED: it gets a fold prompt instead. Any
     * other state string for 8008 starts nothing.
     */
    private void initializeUi() {

        setContentView(R.layout.sdk__execution_activity_camerax_auto_video);

        previewView = findViewById(R.id.camerx_preview);
        imageView_recording=findViewById(R.id.imageView_recording);
        textView_recording=findViewById(R.id.textView_recording);
        recordingLayout=findViewById(R.id.recordingLayout);
        AppUtils appUtils=new AppUtils(this);
        int recLayoutColor=getResources().getColor(R.color.sdk_video_timer_background_color);
        // The preference color replaces the resource color only in execution mode 0 with
        // configurable colors; an unset preference yields 0.
        if(new JsonUtil().getExecutionMode(this)==0 && new JsonUtil().isColorConfigurable(this)) {
            recLayoutColor = appUtils.getPrefInt("sdk_video_timer_background_color", 0);
            }
        recordingLayout.setBackgroundColor(recLayoutColor);
        updateColorConfig();
        if(mTestId == 8008) {
            if(getDeviceState().equals("NORMAL_DEVICE")) {
                prerequisiteSetup();
            }
            else if(getDeviceState().equals("FLAT")) {
                showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__auto_front_video_test_title));
            }
            else if(getDeviceState().equals("HALF_OPENED")) {
                showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__auto_front_video_test_title));
            }
        }
        else
        {
            prerequisiteSetup();
        }

    }

    /**
     * Non-cancelable prompt that ends the test either way: OK reports 10004 and the negative
     * button 10002, both with reason 151. The camera is never opened from this path.
     */
    public void showSensorForScreenNeedToBeInFoldState(String type) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "showSensorForScreenNeedToBeInFoldState ");

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(type);
        builder.setMessage(getString(R.string.sdk__message_device_need_folded_state));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), ((dialog, which) -> {
            dialog.dismiss();
            setUpResult(10004,151);
        }));


        // In any execution mode other than 0, the negative button shows the generic fail label
        // instead.
        String str_i_cant = getString(R.string.sdk__generic_i_cant);
        if(new JsonUtil().getExecutionMode(this)  != 0){
            str_i_cant = getString(R.string.sdk__generic_fail);
        }
        builder.setNegativeButton(str_i_cant, ((dialog, which) -> {
            dialog.dismiss();
            setUpResult(10002,151);

        }));

        AlertDialog fold_sensor_display = builder.create();
        fold_sensor_display.show();
        new SDKColorConfig(this).applyColorToAlertButtons(fold_sensor_display);
    }


    public final void prerequisiteSetup() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "prerequisiteSetup", " ");
        // Marks the run active and creates the output file before permissions are checked. Test
        // 2016 writes auto_front_video_main_screen.mp4 and every other test writes
        // auto_front_video.mp4. Any exception here, including one thrown by initSetup, is reported
        // through setError.
        try {
            isRunning = true;
            directionValue = 0;
            String fileName ="";
            if(mTestId == 2016) {
                fileName= "auto_front_video_main_screen.mp4";
            }
            else
                fileName="auto_front_video.mp4";

            mFile=new AppUtils(this).createFile(fileName);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "getOutPutFile ", "mFile.getAbsolutePath() "+mFile.getAbsolutePath());

            // The permission handler has to exist before initSetup, which queries it.
            mRequestPermissionHandler = new SDKPermissionHandler();
            testState = ParentFragment.TestState.LAUNCHED;
            initSetup();
        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initializeUi", "excp " + e.getMessage());

            setError(e);
        }

    }

    /**
     * Entry point reused by onResume: checks this test's camera permissions, then the battery
     * level. Only when both pass does it mark the test started and open the camera. A low battery
     * shows a dialog that ends the test. Missing permissions are requested with this activity as
     * listener, so a denial reaches onFailed.
     */
    private void initSetup() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSetup", " ");
        AppUtils appUtils = new AppUtils(this);
        BMSPermissionUtils permissionUtils = new BMSPermissionUtils(this);
        String permission[] = permissionUtils.getCameraPermissionArray(this, mTestId);

        if (mRequestPermissionHandler.isPermissionGranted(this, permission)) {
            if (appUtils.isBatteryLevelValid()) {
                isTestStarted = 1;
                initialise();
            } else {
                showBatteryLowDialog();
            }

        } else {
            handlePermission(this, permission, this);
        }

    }

    private void initialise() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialise", " ");
        try {

            // The timeout is armed before the provider is requested, so a provider that never
            // arrives still ends the test after 12003 ms.
            startTestTimeoutHandler();
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            // Runs on the main executor once the provider future completes. It stores the provider
            // and starts the test only when LibConstants.isReleasedAPK is true. Errors are wrapped
            // in an Exception so they also end up in setError.
            cameraProviderFuture.addListener(() -> {
                try {
                    mCameraProvider = cameraProviderFuture.get();
                    if (LibConstants.isReleasedAPK) {
                        startTest(mCameraProvider);
                    }
                } catch (Exception e) {
                    setError(e);
                } catch (Error e) {
                    LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialise", "catch error ");
                    LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialise", "catch error " + e.getMessage());
                    e.printStackTrace();
                    setError(new Exception(e.getMessage()));
                }
            }, getExecutor());

        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Main-thread executor shared by the provider listener and the recording events, so their
     * callbacks run on the UI thread alongside the lifecycle methods.
     */
    private Executor getExecutor() {
        return ContextCompat.getMainExecutor(this);
    }

    /**
     * Start the test by binding the camera to lifecycle and start recording
     *
     * @param cameraProvider camera provider to bind the use cases to
     */
    @SuppressLint("RestrictedApi")
    private void startTest(ProcessCameraProvider cameraProvider) {
        // Unbinding first clears use cases left from an earlier run, so a run restarted by
        // onResume binds a fresh preview and VideoCapture. Failures here report 10002 with reason
        // 120 instead of going through setError.
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest", "called");

            cameraProvider.unbindAll();

            // directionValue 0 asks for the front lens; if no camera matches, bindToLifecycle
            // throws and the catch below reports it.
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(directionValue)
                    .build();
            //setting camera preview property
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            //Setting video recording property
            Recorder recorder = new Recorder.Builder().build();
            videoCapture = VideoCapture.withOutput(recorder);
            //binding camera with lifecycle process and activity
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);
            //start recording
            startRecording();
            // The banner and its blink animation become visible once recording has been requested.
            recordingLayout.setVisibility(View.VISIBLE);
            blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
            blinkAnimation.setDuration(500); // on -> off -> on
            blinkAnimation.setStartOffset(0);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            // REVERSE with a repeat count of 5 + 2 = 7 gives 8 passes of 500 ms, so the label
            // blinks for about 4 seconds.
            blinkAnimation.setRepeatCount(recordTimer + 2);
            textView_recording.startAnimation(blinkAnimation);
            // (5 + 1) * 1000 = 6000 ms with 1 s ticks. This timer, not a recorder limit, decides
            // when the recording stops.
            countdownTimer = new VerifyCountdownTimer((recordTimer + 1) * 1000, 1000);
            countdownTimer.start();
        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startTest", "catch exception "+e.getMessage());
            e.printStackTrace();
            setUpResult(10002, 120);
        }catch (Error e){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startTest", "catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startTest", "catch error "+e.getMessage());
            e.printStackTrace();
            setUpResult(10002, 120);
        }
    }

    /**
     * Initiate the video Recording
     */
    @SuppressLint("RestrictedApi")
    private void startRecording()  {
        // Records to mFile with audio enabled. If RECORD_AUDIO is not granted, it returns without
        // starting a recording and without reporting a result.
        try {

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", " ");
            if (videoCapture != null) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "called");

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }


                // Captures the current generation so the callback can tell whether onPause has
                // invalidated this run since it started.
                final int session = recordingSession;
                activeRecording = videoCapture.getOutput()
                        .prepareRecording(this, new FileOutputOptions.Builder(mFile).build())
                        .withAudioEnabled()
                        .start(getExecutor(), videoRecordEvent -> {
                            if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "Recording started");

                            } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                                // Finalize arrives after a recording stops, whether the stop came
                                // from the countdown, from onPause or from a recorder error.
                                VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) videoRecordEvent;
                                if (session != recordingSession) {
                                    // Recording was interrupted by pause; a new run starts on resume
                                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "Recording interrupted by pause");
                                } else if (!finalize.hasError()) {
                                    // Recording saved successfully
                                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "Recording saved successfully");
                                    //To stop all the running test handlers and camera
                                    stopVideoCapturing();
                                    // The result is posted 200 ms later and the session is checked
                                    // again then. A pause within that delay suppresses the result
                                    // and leaves the restart to onResume.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        // finish activity after 200ms
                                        if (session == recordingSession)
                                            setUpResult(10001);
                                    }, 200);

                                } else {
                                    // Recording encountered an error
                                    String error = "Recording error: " + finalize.getError();
                                    // Unlike the success path, the delayed error report does not
                                    // recheck the session. Only the isTestStarted guard in
                                    // setError decides whether it is sent, wrapping
                                    // finalize.getCause().
                                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onError", error);
                                    stopVideoCapturing();
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        // finish activity after 200ms
                                        setError(new Exception(finalize.getCause()));
                                    }, 200);

                                }
                            }
                        });

            }else{
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "video capture is null");
                // Without a bound VideoCapture, the test ends with 10002, reason 120.
                setUpResult(10002, 120);
            }
        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startRecording", "catch exception "+e.getMessage());
            e.printStackTrace();
            setError(e);

        }catch (Error e){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startRecording", "catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startRecording", "catch error "+e.getMessage());
            e.printStackTrace();
            setError(new Exception(e.getMessage()));

        }
    }

    /**
     * To stop the running video capturing, the camera and the test timeout handler
     */
    private void stopVideoCapturing() {
        // Called by the countdown, by both Finalize branches and by onPause, so it can run several
        // times per run. Only the first call stops the recording, thanks to the null check;
        // unbinding and clearing the timeout simply repeat. Stopping the recording is what
        // triggers the Finalize event handled in startRecording. Exceptions and errors here are
        // only logged.
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopVideoCapturing", " ");
            if (activeRecording != null) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopVideoCapturing" + "  ", " activeRecording not null");
                activeRecording.stop();
                activeRecording = null;

            }
            stopCamera();
            stopTestDurationHandler();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "stopVideoCapturing", "excp "+e.getMessage());
            e.printStackTrace();
        }catch (Error e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "stopVideoCapturing", "catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "stopVideoCapturing", "catch error "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * To stop camera and to release its capture session
     */
    private void stopCamera() {
        String methodName = "stopCamera";
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,methodName,"");

        // Unbinding the use cases releases the camera for this activity.
        if (mCameraProvider != null) {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,methodName,"mCameraProvider not null");
            mCameraProvider.unbindAll();
            mCameraProvider.unbindAll();
        }

    }

    /**
     * Set the result of test
     *
     * @param testReultResult test result
     */
    private void setUpResult(int testReultResult) {
        // One-shot report: the first call moves isTestStarted to 2 and clears isRunning, and later
        // calls only log. Only code 10001 attaches mFile as data. ResultBuilder then builds the
        // final Result with reason -1, so the temporary Result only serves to pass getData() on.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult);
        if (isTestStarted!=2) {
            isTestStarted=2;
            isRunning = false;

            Result result=new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            if (testReultResult == 10001)
                result.setData(mFile);
            ResultBuilder resultBuilder = new ResultBuilder();
            result = resultBuilder.getResult(testReultResult, -1, result.getData(), null, mTestId);
            buildResult(result);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);

        }
    }

    /**
     * Set the result of test with test result and reason code
     *
     * @param testReultResult test result
     * @param reasonCode      reason code
     */
    private void setUpResult(int testReultResult, int reasonCode) {
        // Same one-shot guard as the single-argument overload, but passes reasonCode and no data
        // to ResultBuilder. The fields set on the temporary Result are replaced by its return
        // value.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + reasonCode);


        if (isTestStarted!=2) {
            isTestStarted=2;
            isRunning= false;
            Result result=new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(reasonCode);

            ResultBuilder resultBuilder = new ResultBuilder();
            result = resultBuilder.getResult(testReultResult, reasonCode, null,null, mTestId);
            buildResult(result);

        }else{
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setTestResult ", "isTestStarted is "+isTestStarted);

        }
    }


    /**
     * Shows the fatal test dialog when it applies, otherwise returns the result.
     *
     * @param testResult test Response result
     */
    private void buildResult(Result testResult) {
        // The continue dialog is shown only when the test result is 0, the test is flagged fatal
        // and the execution mode is 1 or 5. Every other result is returned at once. Exceptions
        // thrown here are ignored.
        try {
            if (testResult.getTestResult() == 0 && (new JsonUtil().isFatalTest(this,mTestId)) && (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5)) {
                showFatalTestContinueDialog(testResult);
            } else {
                returnResult(testResult,false,false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Back presses are ignored, so the user cannot leave the test with the back button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPause() {
        // Abandons the current run. Incrementing recordingSession makes the Finalize caused by the
        // stop below count as a pause. The timeout, the countdown and its value are reset so
        // onResume can start over from initSetup.
        super.onPause();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPause", "");
        isPause = true;
        isRunning = false;
        recordingSession++;
        stopVideoCapturing();
        stopTestDurationHandler();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        recordTimer = 5;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "isRunning "+isRunning);

        // isRunning is false after a pause, after a result, or when setup never started, as with
        // the fold prompt. In those cases the run restarts from the permission check and records
        // again into the same mFile; exceptions are only logged.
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


    @Override
    public void showFatalTestContinueDialog(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showFatalTestContinueDialog", " ");
        // Both buttons return the same result with FATAL_DIALOG_SHOWN true. They differ only in
        // isEarlyExit and FATAL_DIALOG_RESPONSE: true for yes and false for no.
        final boolean isFatalDialogShown = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), ((dialog, which) -> {
            HashMap<String,Object> resultData;
            // Existing data is cast to HashMap and reused, so its entries are kept alongside the
            // added isEarlyExit flag. Without data, a new map holds just that flag.
            if(result.getData() != null){
                resultData = (HashMap<String, Object>) result.getData();
                resultData.put("isEarlyExit",true);
                result.setData(null);
            } else {
                resultData = new HashMap<>();
                resultData.put("isEarlyExit",true);
            }
            result.setData(resultData);
            final boolean isUserWantsToContinueFatalTest = true;
            returnResult(result, isFatalDialogShown, isUserWantsToContinueFatalTest);
        }));
        builder.setNegativeButton(getString(R.string.sdk__generic_no), ((dialog, which) -> {
            HashMap<String,Object> resultData;

            if(result.getData() != null){
                resultData = (HashMap<String, Object>) result.getData();
                resultData.put("isEarlyExit",false);
                result.setData(null);
            } else {
                resultData = new HashMap<>();
                resultData.put("isEarlyExit",false);
            }
            result.setData(resultData);
            final boolean isUserWantsToContinueFatalTest = false;
            returnResult(result, isFatalDialogShown, isUserWantsToContinueFatalTest);
        }));


        AlertDialog fold_sensor_display = builder.create();
        fold_sensor_display.show();
        new SDKColorConfig(this).applyColorToAlertButtons(fold_sensor_display);
    }

    /**
     * This api is used set error
     *
     * @param exception Exception
     */
    private void setError(Exception exception) {
        // Every exception path ends here with code 10003 and reason 118, with the exception
        // attached. It uses the same one-shot isTestStarted guard as setUpResult.
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError" + " ", " error message " + exception.getMessage());
        if (isTestStarted!=2) {
            isTestStarted=2;
            isRunning= false;
            Result result=new Result();
            result.setTestId(mTestId);
            result.setException(exception);
            ResultBuilder resultBuilder = new ResultBuilder();
            result = resultBuilder.getResult(10003, 118, null, exception, mTestId);

            buildResult(result);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setError" + " ", "isTestStarted " + isTestStarted);


        }


    }

    /**
     * Shows the low battery alert for the running video test
     */
    public void showBatteryLowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
        builder.setCancelable(false);
        // Titles are set only for tests 8007 and 8008; any other id shows the dialog with just its
        // OK button.
        if (mTestId == 8007) {
            builder.setTitle(R.string.sdk__auto_back_video_test_alert_title_low_battery);
            builder.setMessage(R.string.sdk__auto_back_video_test_alert_message_low_battery);
        } else if (mTestId == 8008) {
            builder.setTitle(R.string.sdk__auto_front_video_test_alert_title_low_battery);
            builder.setMessage(R.string.sdk__auto_front_video_test_alert_message_low_battery);
        }
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), ((dialog, which) -> {
            dialog.dismiss();
            // OK ends the test with 10004, reason 109, so a low battery never reaches the camera.
            setUpResult(10004,109);
        }));

        AlertDialog battery_low_dialog = builder.create();
        battery_low_dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(battery_low_dialog);
    }



    /**
     * Counts down the recording seconds and stops capturing when done
     */
    public class VerifyCountdownTimer extends CountDownTimer {
        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Decrements before displaying, so starting from 5 the label shows recordTimer + 1,
            // that is 5, 4, 3, 2, 1 on successive ticks. When the decrement drops below 0, the
            // tick calls onFinish itself and cancels through the countdownTimer field, which
            // points at this same instance.
            recordTimer--;
            if (recordTimer >= 0) {
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);

                String microphone_recording_string = getString(R.string.sdk__headset_microphone_test_recording, recordTimer + 1);
                textView_recording.setText(microphone_recording_string);
            } else {
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onFinish() {
            // Stopping capture here triggers the recorder's Finalize event, which delivers the
            // result.
            LoggerSDK.getInstance().log(CameraXAutoFrontVideoActivity.this, Log.INFO, TAG, "VerifyCountdownTimer", " onFinish");
            stopVideoCapturing();
        }

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailed() {
        // A permission denial ends the test with 10004, reason 107.
        setUpResult(10004, 107);

    }

    /**
     * To build the result and return the result with/out fatal dialog selected option
     *
     * @param confirmResult        confirm result
     * @param isFatalDialogShown   is fatal dialog shown
     * @param isUserWantsToContinueFatalTest dialog selected option
     */
    private void returnResult(Result confirmResult, boolean isFatalDialogShown, boolean isUserWantsToContinueFatalTest) {

        // A null result is still sent, carrying only the two dialog flags.
        if(confirmResult!= null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult" + "  ", "confirmResult " + confirmResult.toJSON());
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult" + "  ", "confirmResult is null ");
        }
        Intent intent = new Intent();
        intent.putExtra("execution_output", confirmResult);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isUserWantsToContinueFatalTest);
        // When this activity is hosted in a parent, the result is set on the parent; finish()
        // closes this activity in both cases.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
         finish();
    }

    /**
     * Start test timeout handler, to finish the activity if reaches to timeout duration
     */
    private void startTestTimeoutHandler() {
        // Handler() binds to the calling thread's looper. initialise is reached from onCreate or
        // onResume, so this is the main looper.
        timeout_Handler = new Handler();
        Log.d(TAG, "6741 startTestTimeoutHandler");
        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerSDK.getInstance().log(CameraXAutoFrontVideoActivity.this, Log.INFO, TAG, "6741 startTestTimeoutHandler", "in test Duration handler run isTestStarted " + isTestStarted);
                // After 12003 ms, a run without a result ends with 10002, reason 148.
                if (isTestStarted!=2)
                    setUpResult(10002, 148);
            }
        }, TEST_TIMEOUT_DURATION);
    }

    /**
     * To stop test duration timeout handler
     */
    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "6741 stopTestDurationHandler", "stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "6741 stopTestDurationHandler", "stop test duration handler timeout_Handler not null");
            // Drops the pending timeout runnable; nulling the field lets the next run arm a fresh
            // handler.
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }


}
