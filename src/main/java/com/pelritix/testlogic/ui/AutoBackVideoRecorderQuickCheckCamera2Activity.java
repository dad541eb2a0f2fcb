/*
 * Runs an automatic video-recording check with CameraX. After camera and microphone permissions
 * and a battery check pass, it binds a preview and a Recorder to the activity lifecycle, records a
 * short clip to a file, and returns a Result to the caller through setResult and finish. Control
 * flows from onCreate through initializeUi, initSetup, initialise and startTest to startRecording;
 * a countdown timer stops the recording, and the Finalize event then produces the result. A
 * timeout handler, the isTestStarted flag and a session counter bumped in onPause are shared so
 * that only the first outcome is reported and events from a paused run are ignored. Resuming after
 * a pause restarts the whole setup.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import androidx.core.app.ActivityCompat;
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
import com.pelritix.util.LibConstants;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Acts as its own RequestPermissionListener, so permission outcomes arrive at onSuccess and
 * onFailed in this class.
 */
public class AutoBackVideoRecorderQuickCheckCamera2Activity extends SDKContainerActivity implements RequestPermissionListener {

    public static final String TAG = "AutoBVideoQuickCheckAct";
    public Context mContext;
    public PreviewView previewView = null;
    /**
     * Lens facing passed to CameraSelector. Test id 8007 sets the back lens and 8008 the front in
     * initializeUi; any other id keeps 0, which is CameraX's LENS_FACING_FRONT.
     */
    public int directionValue = 0;
    /**
     * Progress flag read by every reporting path: 0 before the checks, 1 once permissions and
     * battery pass, and 2 once a result or error has been issued. Each reporting method checks for
     * 2 first, so only the first outcome is returned.
     */
    public int isTestStarted = 0;

    /**
     * isRunning is set in initializeUi and cleared on pause or when a result is issued; onResume
     * reruns setup only while it is false. isPause is only logged by the finalize handler.
     */
    public boolean isRunning = false, isPause = false;
    public Handler timeout_Handler;

    public VideoCapture<Recorder> videoCapture;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public ProcessCameraProvider mCameraProvider;
    /**
     * Seconds left in the countdown. startTest resets it from VIDEO_RECORD_DURATION, and
     * VerifyCountdownTimer decrements it on each tick.
     */
    public int recordTimer = 5; //seconds
    /**
     * Incremented on every pause. Each recording captures its value, and a mismatch later marks
     * that recording's events as belonging to a stopped run.
     */
    private int recordingSession = 0;
    public Recording recording;
    public String videoFilePath;
    public ParentFragment.TestState testState;
    public File mFile;

    public int VIDEO_RECORD_DURATION = 5 * 1000;
    /**
     * Worked example: 5000 * 2 + 3 = 10003 ms before the timeout handler reports a result, unless
     * something else reports first.
     */
    public int TEST_TIMEOUT_DURATION = (VIDEO_RECORD_DURATION*2) + 3 ;
    public VerifyCountdownTimer countdownTimer;

    public LinearLayout recordingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // initialising the layout from sdk__videorecording_quickcheck_cam2 xml
        initializeUi();

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");

    }

    /**
     * Must run before anything touches previewView or recordingLayout. It also sets isRunning to
     * true, so the onResume that follows onCreate doesn't start setup a second time.
     */
    private void initializeUi() {

        setContentView(R.layout.sdk__videorecording_quickcheck_cam2);
        previewView = findViewById(R.id.camerx_preview);
        recordingLayout = findViewById(R.id.recordingLayout);
        isRunning = true;
        mContext = this;
        AppUtils appUtils = new AppUtils(this);

        // The default color comes from resources. Only when execution mode is 0 and colors are
        // configurable is it replaced by the stored preference, which falls back to 0 when absent.
        int bColor = getResources().getColor(R.color.sdk_video_timer_background_color);
        if (new JsonUtil().getExecutionMode(this) == 0) {
            if (new JsonUtil().isColorConfigurable(this)) {
                bColor = appUtils.getPrefInt("sdk_video_timer_background_color", 0);
            }
        }

        recordingLayout.setBackgroundColor(bColor);

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initializeUi", " ");

        try {

            // mTestId comes from the parent class; only 8007 and 8008 change the lens.
            if (mTestId == 8007)
                directionValue = CameraSelector.LENS_FACING_BACK;
            else if (mTestId == 8008)
                directionValue = CameraSelector.LENS_FACING_FRONT;

            // The handler must exist before initSetup, which asks it whether the permissions are
            // granted.
            mRequestPermissionHandler = new SDKPermissionHandler();
            testState = ParentFragment.TestState.LAUNCHED;
            initSetup();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initializeUi", "excp " + e.getMessage());
            setError(e);
        }

    }

    /*Checks permissions and battery level, then calls the initialise method*/
    private void initSetup() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSetup", " ");
        String[] requiredPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        // When permissions are missing, nothing is started here; handlePermission gets this
        // activity as listener, and onFailed ends the test while onSuccess does nothing. Recording
        // then starts only when initSetup runs again, as onResume does while isRunning is false.
        if (mRequestPermissionHandler.isPermissionGranted(this, requiredPermissions)) {

            // isTestStarted becomes 1 only after both checks pass. A low battery leaves it at 0
            // and shows a dialog whose OK button ends the test.
            if (new AppUtils(this).isBatteryLevelValid()) {
                isTestStarted = 1;
                initialise();
            } else {
                showBatteryLowDialog();
            }

        } else {
            handlePermission(this, requiredPermissions, this);
        }
    }

    /**
     * Starts the timeout before the camera provider is available, so a provider that never
     * resolves still ends in a result after TEST_TIMEOUT_DURATION.
     */
    private void initialise() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialise", " ");
        try {
            startTestTimeoutHandler();
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            // The listener runs on the main executor once the future completes, so get() returns
            // without blocking. startTest is reached only when LibConstants.isReleasedAPK is true.
            cameraProviderFuture.addListener(() -> {
                try {
                    mCameraProvider = cameraProviderFuture.get();
                    if(LibConstants.isReleasedAPK)
                        startTest(mCameraProvider);

                } catch (Exception e) {
                    setError(e);
                } catch (Error error) {
                    // Errors are logged and wrapped into an Exception so they end the test through
                    // setError like any other failure.
                    LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "initialise", "catch error ");
                    LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "initialise", "catch error "+ error.getMessage());
                    error.printStackTrace();
                    setError(new Exception(error.getMessage()));
                }

            }, getExecutor());

        } catch (Exception e) {
            setError(e);
        }
    }


    /**
     * Main-thread executor, so the provider and recording callbacks touch the activity's fields on
     * the UI thread without locking.
     */
    private Executor getExecutor() {
        return ContextCompat.getMainExecutor(this);
    }

    @SuppressLint("RestrictedApi")
    private void startTest(ProcessCameraProvider mCameraProvider) {

        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest", "called");
            // Unbinding first clears use cases left from a run before a pause, since the same
            // provider is bound again on resume.
            mCameraProvider.unbindAll();

            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(directionValue).build();

            Preview preview = new Preview.Builder().build();

            // The preview is wired to the PreviewView before binding, so frames show as soon as
            // the camera opens.
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            Recorder recorder = new Recorder.Builder().build();
            videoCapture = VideoCapture.withOutput(recorder);

            // Binding to this activity's lifecycle lets CameraX open and close the camera with it.
            // Recording has to start after this call, because the VideoCapture needs a bound
            // camera.
            mCameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);

            startRecording();

            // Worked example: 5000 / 1000 = 5 seconds, so the timer is built for (5 + 1) * 1000 =
            // 6000 ms with 1000 ms ticks. Either its finish or the tick check stops the recording.
            recordTimer = VIDEO_RECORD_DURATION / 1000;
            countdownTimer = new VerifyCountdownTimer((recordTimer + 1) * 1000, 1000);
            countdownTimer.start();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest", "catch exception "+ e.getMessage());
            e.printStackTrace();
            setUpResult(10002, 120);

        }catch (Error error){
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest", "catch error ");
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest", "catch error "+ error.getMessage());
            error.printStackTrace();
            setUpResult(10002, 120);
        }

    }

    /**
     * Needs videoCapture from startTest. getOutPutFile must run first because it sets mFile, which
     * is the destination given to FileOutputOptions and is later attached to the result.
     */
    @SuppressLint("RestrictedApi")
    private void startRecording() {

        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", " ");

            if (videoCapture != null) {

                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "called");

                getOutPutFile();

                // This check keeps withAudioEnabled from being reached without the microphone
                // permission. On this branch the method returns without recording or reporting.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                FileOutputOptions output = new FileOutputOptions.Builder(mFile).build();

                // Captured copy of the counter. Comparing it with the live field inside the
                // callbacks tells whether onPause has run since this recording began.
                final int session = recordingSession;
                recording = videoCapture.getOutput()
                        .prepareRecording(this, output).withAudioEnabled().start(getExecutor(), videoRecordEvent -> {

                            if (videoRecordEvent instanceof VideoRecordEvent.Start) {

                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "Recording started");

                            } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {

                                VideoRecordEvent.Finalize finalizeEvent = (VideoRecordEvent.Finalize) videoRecordEvent;

                                // A pause increments recordingSession before stopping, so this
                                // branch absorbs the Finalize caused by that stop and issues no
                                // result.
                                if (session != recordingSession) {
                                    // Recording was interrupted by pause; a new run starts on resume
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "Recording interrupted by pause");
                                } else if (!finalizeEvent.hasError()) {

                                    try {

                                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "Recording finalized successfully");
                                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "onVideo Saved callback isPause" + " " + isPause);
                                        // Stops the camera and cancels the timeout before the
                                        // result is issued, so the timeout can't report a second
                                        // outcome.
                                        stopVideoCapturing();
                                        // The 200 ms delay lets the unbind settle. The session is
                                        // compared again because a pause inside that window would
                                        // make the result stale.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (session == recordingSession)
                                                    setUpResult(10001);
                                            }
                                        }, 200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    try {
                                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onError", " Recording error: " + finalizeEvent.getError());
                                        if (finalizeEvent.getCause() != null) {
                                            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onError", " cause " + finalizeEvent.getCause().getMessage());
                                            finalizeEvent.getCause().printStackTrace();
                                        }
                                        stopVideoCapturing();
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reports the finalize cause through setError; the
                                                // isTestStarted guard there drops it if another
                                                // outcome came first.
                                                setError(new Exception(finalizeEvent.getCause()));
                                            }
                                        }, 200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
            } else {
                // Reached when no VideoCapture was created before this call.
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "video capture is null");
                setUpResult(10002, 120);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording", "catch exception "+ e.getMessage());
            e.printStackTrace();
            setError(e);
        }catch (Error error){
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording", "catch error ");
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording", "catch error "+ error.getMessage());

            error.printStackTrace();
            setError(new Exception(error.getMessage()));
        }

    }

    /**
     * Called from the countdown, from both Finalize branches and from onPause, so it must tolerate
     * repeat calls. recording is nulled after stop and the timeout handler after its callbacks are
     * removed, so later calls skip those steps. Exceptions and Errors are logged and not rethrown.
     */
    private void stopVideoCapturing() {

        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopVideoCapturing", " ");

            if (recording != null) {

                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopVideoCapturing  ", " recording not null");
                // Stopping makes CameraX emit a Finalize event, which drives the result through
                // the listener in startRecording.
                recording.stop();
                recording = null;
            }
            stopCamera();
                stopTestDurationHandler();
        }catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "stopVideoCapturing", "excp " + e.getMessage());
            e.printStackTrace();
        } catch (Error e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "stopVideoCapturing", "catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "stopVideoCapturing", "catch error "+ e.getMessage());

            e.printStackTrace();
        }
    }


    /**
     * Releases all bound use cases. A null provider means the camera was never obtained, so there
     * is nothing to unbind.
     */
    private void stopCamera() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopCamera", "");

        if (mCameraProvider != null) {

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopCamera", "mCameraProvider not null");
            mCameraProvider.unbindAll();
            mCameraProvider.unbindAll();
        }

    }


    /**
     * Issues a result only while isTestStarted is not 2, then sets it to 2, so later calls are
     * logged and dropped. Only code 10001 attaches mFile as data before ResultBuilder builds the
     * final object with reason -1.
     */
    private void setUpResult(int testReultResult) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult);

        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);

            if(testReultResult == 10001){
                result.setData(mFile);
            }

            ResultBuilder resultBuilder = new ResultBuilder();
            // The Result built above is replaced by ResultBuilder's; only its data carries over
            // into the new one.
            result = resultBuilder.getResult(testReultResult, -1, result.getData(), null,  mTestId);
            buildResult(result);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * Uses the same single-shot guard as the one-argument form, but passes a reason code and no
     * data or exception to ResultBuilder.
     */
    private void setUpResult(int testReultResult, int reasonCode) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:"+reasonCode);

        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(reasonCode);

            ResultBuilder resultBuilder = new ResultBuilder();
            result = resultBuilder.getResult(testReultResult, reasonCode, null, null,  mTestId);
            buildResult(result);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setTestResult ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * Any exception from returnResult is discarded, so reporting paths called from callbacks don't
     * pass failures upward.
     */
    private void buildResult(Result googleMapResult) {
        try {
            returnResult(googleMapResult, false, false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPause", "");
        // Stopping here can still produce a Finalize event. Its handler ignores it, and the run
        // starts again on resume.
        isPause = true;
        isRunning = false;
        // The counter is bumped before stopVideoCapturing, so the Finalize produced by that stop
        // already sees a mismatch.
        recordingSession++;

        /*video to be stopped*/
        stopVideoCapturing();
        stopTestDurationHandler();

        // Cancelling keeps onTick and onFinish from firing on a paused activity. The field is
        // nulled so the next run builds a fresh timer.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * The first onResume after onCreate finds isRunning true and skips setup. After a pause it is
     * false, so the checks, the timeout and a new recording all start over; isPause is cleared
     * only after that.
     */
    @Override
    public void onResume() {

        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "isRunning " + isRunning);

       if(!isRunning){
           try {
               initSetup();
           } catch (Exception e) {
               LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "excp "+ e.getMessage());
               e.printStackTrace();
           }
       }
       isPause = false;

    }

    /**
     * Back is consumed without calling super, so the key can't close the activity while the test
     * runs.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Permission-granted callback; it takes no action here.
     */
    @Override
    public void onSuccess() {
    }

    /**
     * Marks the result with isEarlyExit set to true on Yes and false on No, then returns it.
     * Existing data must be a HashMap<String, Object>, since it is cast and reused; when there is
     * none, a new map is made.
     */
    @Override
    public void showFatalTestContinueDialog(Result googleMapResult) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showFatalTestContinueDialog", " ");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        alertDialog.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) ->{
            HashMap<String, Object> dataMap;
            if (googleMapResult.getData() != null) {
                dataMap = (HashMap<String, Object>) googleMapResult.getData();
                dataMap.put("isEarlyExit", true);
                googleMapResult.setData(null);
            } else {
                dataMap = new HashMap<>();
                dataMap.put("isEarlyExit", true);
            }
            googleMapResult.setData(dataMap);

            returnResult(googleMapResult, true, true);

        });
        alertDialog.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) ->{
            HashMap<String, Object> dataMap;
            if (googleMapResult.getData() != null) {
                dataMap = (HashMap<String, Object>) googleMapResult.getData();
                dataMap.put("isEarlyExit", false);
                googleMapResult.setData(null);
            } else {
                dataMap = new HashMap<>();
                dataMap.put("isEarlyExit", false);
            }
            googleMapResult.setData(dataMap);
            returnResult(googleMapResult, true, false);
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    @Override
    public void onFailed() {

        setUpResult(10004, 107);
    }


    /**
     * Single-shot like setUpResult. The exception goes to ResultBuilder with the fixed codes 10003
     * and 118, and ResultBuilder's object replaces the Result built above.
     */
    private void setError(Exception e) {

        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", " error message " + e.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result mResult = new Result();
            mResult.setTestId(mTestId);
            mResult.setException(e);
            ResultBuilder resultBuilder = new ResultBuilder();
            mResult = resultBuilder.getResult(10003, 118, null, e,  mTestId);
            buildResult(mResult);
        } else {
            LoggerSDK.getInstance().log(this,Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }

    /**
     * Only test ids 8007 and 8008 get a title and message. The dialog can't be cancelled, so OK is
     * the only way out, and it ends the test with reason 109.
     */
    public void showBatteryLowDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);

        if (mTestId == 8007)
        {
            alertDialog.setTitle(R.string.sdk__auto_back_video_test_alert_title_low_battery);
            alertDialog.setMessage(R.string.sdk__auto_back_video_test_alert_message_low_battery);
        } else if (mTestId == 8008)
        {
            alertDialog.setTitle(R.string.sdk__auto_front_video_test_alert_title_low_battery);
            alertDialog.setMessage(R.string.sdk__auto_front_video_test_alert_message_low_battery);
        }

        alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setUpResult(10004, 109);
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);

    }


    /**
     * Sets the recording length using the outer activity's recordTimer and countdownTimer fields.
     */
    public class VerifyCountdownTimer extends CountDownTimer {

        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // recordTimer starts at 5 from startTest, so the sixth decrement reaches -1. onTick
            // then calls onFinish itself and cancels, so the recording stops whether the tick
            // count or the 6000 ms end comes first.
            recordTimer = recordTimer - 1;
            if (recordTimer < 0) {
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }

        /**
         * Only stops capture; the result comes from the Finalize event that the stop triggers.
         */
        @SuppressLint("RestrictedApi")
        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "VerifyCountdownTimer", " onFinish");
            stopVideoCapturing();
        }
    }


    /**
     * Sets mFile as a side effect; startRecording relies on that and ignores the returned path.
     * Ids 8007 and 8008 have fixed names, other ids pick a name by lens, and the default
     * directionValue 0 leads to front_camera.mp4.
     */
    private String getOutPutFile() {

        String destinationFileName;
        if(mTestId == 8007)
            destinationFileName = "auto_back_camera.mp4";
        else if(mTestId == 8008)
            destinationFileName = "auto_front_camera.mp4";
        else
            destinationFileName = (directionValue == androidx.camera.core.CameraSelector.LENS_FACING_BACK) ? "back_camera.mp4" : "front_camera.mp4";

        mFile = new AppUtils(this).createFile(destinationFileName);

        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "getOutPutFile ", "mFile.getAbsolutePath() " + mFile.getAbsolutePath());
        return mFile.getAbsolutePath();
    }


    /**
     * Hands the Result back under the execution_output extra, going to the parent activity when
     * this one is embedded. finish() follows in every case, so this call ends the activity's work.
     */
    private void returnResult(Result mResult, boolean isDialog, boolean isTestCompleted) {
        if (mResult != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult  ", "confirmResult " + mResult.toJSON());
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult  ", "confirmResult is null ");
        }

        Intent mIntent = new Intent();
        mIntent.putExtra("execution_output", mResult);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, mIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, mIntent);
        }
        finish();
    }

    /*Method to start handler*/
    private void startTestTimeoutHandler() {
        // Created on the calling thread's looper. initialise runs from onCreate or onResume, so
        // that is the main thread.
        timeout_Handler = new Handler();
        Log.d(TAG, "6741 startTestTimeoutHandler");
        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "6741 startTestTimeoutHandler", "6741 in test Duration handler run isTestStarted " + isTestStarted);
                // Reports only when no other outcome came first; a normal run cancels this through
                // stopVideoCapturing.
                if (isTestStarted != 2) {
                    setUpResult(10002, 148);
                }
            }
        }, (TEST_TIMEOUT_DURATION) );
    }

    /**
     * Removing with a null token clears every pending callback on this handler. Nulling it turns
     * repeat calls into no-ops.
     */
    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "6741 stopTestDurationHandler", "6741 stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "6741 stopTestDurationHandler", "6741 stop test duration handler timeout_Handler not null");
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }
}
