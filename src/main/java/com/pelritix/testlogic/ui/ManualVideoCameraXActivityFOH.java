package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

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
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * this class is for handling Manual front and back camera test cases
 */
public class ManualVideoCameraXActivityFOH extends SDKContainerActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, QCBCommunicator.QCBCommunicatorListener {
    public String TAG = "VideoCameraXActFOH";
    public VideoCapture<Recorder> videoCapture;
    public Context m_Context;
    public AlertDialog dialog;
    public File mFile;
    public PreviewView previewView = null;
    public ImageView imageView_recording,imageView_pause_recording,imageView_playback_foh,imageView_playback_pause_foh;
    public TextView textView_recording,textView_warehouse_sdk_skip;
    public LinearLayout recordingLayout;
    public LinearLayout linearLayout_sdk_videoViewContainer,linearLayout_sdk_videoViewContainer_foh;
    public Button button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass,button_recording_fail, button_foh_playback_sdk_fail;
    public VideoView videoView_sdk_videoPlayback,videoView_sdk_videoPlayback_foh;
    public JsonUtil jsonUtil = new JsonUtil();
    public boolean isPause;
    public int directionValue = CameraSelector.LENS_FACING_FRONT;
    /**
     * 0 means not started, 1 means the camera was initialised after the permission and battery
     * checks, and 2 means a result has been reported.
     */
    public int isTestStarted = 0;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public Recording activeRecording;
    public ProcessCameraProvider mCameraProvider;
    public boolean isRunning = false;
    public RecordingCountdownTimer countdownTimer;
    public static final long COUNTER_TIME = 3;
    /**
     * Counts seconds of recording, one per timer tick. It is reset in onPause so a new recording
     * starts again from zero.
     */
    public int recordTimer = 0;
    public boolean isRecordingStarted = false,isPlayBackStarted = false,isRecordingPaused =false;
    public String videoFilePath;


    /**
     * called when activity is created
     * contains all fixed one time initialization
     **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeUi();
        updateToolBar();
        // The listener is registered only while QCB runs; returnResult clears it again.
        if (isQCBRunning()) {
            QCBCommunicator.getInstance().setListener(this);
        }
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "closeAll click");
                closeAll();
            }
        });
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggerSDK.getInstance().log(m_Context, Log.INFO,TAG,"linearLayout_sdk_back_title"," ");
                backPressed();
            }
        });
    }

    /**
     * this method is used for initializing UI elements
     */
    @SuppressLint("ResourceAsColor")
    private void initializeUi() {
        setContentView(R.layout.sdk__execution_activity_manual_video_camerax);
        previewView = findViewById(R.id.camerx_preview);
        imageView_recording = findViewById(R.id.imageView_recording);
        textView_recording = findViewById(R.id.textView_recording);
        recordingLayout = findViewById(R.id.recordingLayout);
        linearLayout_sdk_videoViewContainer = findViewById(R.id.linearLayout_sdk_videoViewContainer);
        linearLayout_sdk_videoViewContainer_foh = findViewById(R.id.linearLayout_sdk_videoViewContainer_foh);
        videoView_sdk_videoPlayback = findViewById(R.id.videoView_sdk_videoPlayback);
        videoView_sdk_videoPlayback_foh = findViewById(R.id.videoView_sdk_videoPlayback_foh);
        imageView_pause_recording = findViewById(R.id.imageView_pause_recording);
        button_warehouse_result_sdk_fail = findViewById(R.id.button_warehouse_result_sdk_fail);
        button_warehouse_result_sdk_pass = findViewById(R.id.button_warehouse_result_sdk_pass);
        button_recording_fail = findViewById(R.id.button_recording_fail);
        textView_warehouse_sdk_skip = findViewById(R.id.textView_warehouse_sdk_skip);
        imageView_playback_foh = findViewById(R.id.imageView_playback_foh);
        imageView_playback_pause_foh = findViewById(R.id.imageView_playback_pause_foh);
        button_foh_playback_sdk_fail = findViewById(R.id.button_foh_playback_sdk_fail);
        m_Context = this;
        AppUtils appUtils = new AppUtils(this);
        int recordingBackColor = getResources().getColor(R.color.sdk_video_timer_background_color);
        // The preference colour is used only in execution mode 0 with configurable colours. If the
        // preference is absent, it reads as 0, which is fully transparent.
        if (new JsonUtil().getExecutionMode(this) == 0 && new JsonUtil().isColorConfigurable(this)) {
            recordingLayout.setBackgroundColor(appUtils.getPrefInt("sdk_video_timer_background_color", 0));
        } else {
            recordingLayout.setBackgroundColor(recordingBackColor);
        }
        updateColorConfig();
        button_recording_fail.setText(getString(R.string.sdk__manual_back_video_i_cant));
        button_foh_playback_sdk_fail.setText(getString(R.string.sdk__manual_back_video_i_cant));
        button_recording_fail.setVisibility(View.GONE);
        button_foh_playback_sdk_fail.setVisibility(View.GONE);


        try {
            // TAG gains the test id each time initializeUi runs.
            TAG = TAG + " " + mTestId;
            // 8014 is the front test and 8013 the back test; any other id keeps the front default.
            if (mTestId == 8014) {
                directionValue = CameraSelector.LENS_FACING_FRONT;
            } else if (mTestId == 8013) {
                directionValue = CameraSelector.LENS_FACING_BACK;
            }
            mRequestPermissionHandler = new SDKPermissionHandler();
            initSetup();
            imageView_recording.setOnClickListener(this);
            imageView_pause_recording.setOnClickListener(this);
            button_warehouse_result_sdk_fail.setOnClickListener(this);
            button_warehouse_result_sdk_pass.setOnClickListener(this);
            button_recording_fail.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);
            imageView_playback_foh.setOnClickListener(this);
            button_foh_playback_sdk_fail.setOnClickListener(this);
            button_warehouse_result_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_transparent_background_fail_button));
            button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_warehouse_button_red));
            button_warehouse_result_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_transparent_background_pass_button));
            button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_warehouse_button_green));
            jsonUtil.setButtonShape(this, button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass);
        } catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initializeUi", "excp " + e.getMessage());
            e.printStackTrace();
            setError(e);
        }
    }

    /**
     * this method is used to handle permission and initial setup
     */
    private void initSetup() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"initSetup"," ");
        String[] permissionList = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // When permissions are missing, handlePermission asks for them, and the outcome comes back
        // through onSuccess or onFailed.
        if (mRequestPermissionHandler.isPermissionGranted(this, permissionList)) {
            AppUtils appUtils = new AppUtils(this);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // When the battery level is not valid, the camera is never initialised and
            // isTestStarted stays 0.
            if (appUtils.isBatteryLevelValid()) {
                isTestStarted = 1;
                initialise();
            }
        } else {
            handlePermission(this, permissionList, this);
        }
    }

    @Override
    public void backPressed(){
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"backPressed ","");
        // The timer is cancelled first so it does not tick against views that are being finished.
        if(countdownTimer!=null){
            countdownTimer.cancel();
            countdownTimer = null;
        }
        try {
            // The recording is stopped only if it is still running, before the activity returns
            // BACK as a cancelled user action.
            if(isRecordingStarted == true){
                isRecordingStarted = false;
                stopVideoCapturing();
            }
        }catch (Exception e){
            setError(e);
        }
        returnResultUserAction("BACK");
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"permission  ","onSuccess");
        // Re-inflates the layout and runs initSetup again, now with permissions granted.
        initializeUi();
        updateToolBar();
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAll();
            }
        });
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggerSDK.getInstance().log(m_Context, Log.INFO,TAG,"linearLayout_sdk_back_title"," ");
                backPressed();
            }
        });
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"permission  ","onFailed");
        // A permission denial is reported as 10004 with reason 107.
        setUpResult(10004, 107);
    }

    public boolean isFileSavedCallbackReceived;
    public Handler mHandler;
    /**
     * Runs once, 3000 ms after the stop button is pressed. It removes itself and dismisses the
     * spinner. If no Finalize event has arrived by then, the user is asked how to proceed.
     */
    public Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                Log.e("DSDK-7233","statusChecker ");
              stopRepeatingTask();
                LoggerSDK.getInstance().log(m_Context, Log.INFO,TAG,"in statusCheck handler "," isFileSavedCallbackReceived "+isFileSavedCallbackReceived);
                if(isFileSavedCallbackReceived == false){
                    showConfirmationAlert();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Posts a single delayed check, not a repeating one. It does nothing when mHandler is null, so
     * the stop-button path creates the handler before calling this.
     */
    private void startRepeatingTask() {
         Log.e("DSDK-7233","startRepeatingTask ");
        if (mHandler != null) {
            Log.e("DSDK-7233","startRepeatingTask mHandler not null");
            mHandler.postDelayed(mStatusChecker, 3000);
        }
    }
    /**
     * This also dismisses the progress dialog. Every result and exit path calls it, so neither the
     * spinner nor a pending check outlives the activity.
     */
    private void stopRepeatingTask() {
        Log.e("DSDK-7233","stopRepeatingTask");
        dismissProgressDialog();
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }
  public  ProgressDialog progressDialog;
    /**
     * The back-camera message is shown only for test 8013; every other id gets the front message.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(m_Context);
        if (mTestId == 8013) {
            progressDialog.setMessage(getString(R.string.sdk__manual_back_video_file_saved_callback_waiting_message));
        } else {
            progressDialog.setMessage(getString(R.string.sdk__manual_front_video_file_saved_callback_waiting_message));
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
    private void dismissProgressDialog(){
        if(progressDialog!= null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * this method is used for initialising camerax libraries
     */
    private void initialise() {
        LoggerSDK.getInstance().log(m_Context, Log.INFO,TAG,"initialise","calling");
        try {
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            recordingLayout.setVisibility(View.VISIBLE);
            // The listener runs on the main executor, so startTest and the camera binding happen
            // on the UI thread.
            cameraProviderFuture.addListener(() -> {
                // Camera provider is now guaranteed to be available
                try {
                    // get() does not block here because the listener runs only after the future
                    // has completed.
                    mCameraProvider = cameraProviderFuture.get();
                    startTest(mCameraProvider);
                } catch (InterruptedException e) {
                    setError(e);
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    setError(e);
                    e.printStackTrace();
                }catch (Exception e) {
                    setError(e);
                }catch (Error e) {
                    LoggerSDK.getInstance().log(m_Context, Log.ERROR, TAG, "initialise","catch error ");
                    LoggerSDK.getInstance().log(m_Context, Log.ERROR, TAG, "initialise","catch error "+e.getMessage());
                    e.printStackTrace();
                    setError(new Exception(e.getMessage()));
                }
            }, getExecutor());
        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * this method is used to open the camera and setup output for cameraX
     */
    @SuppressLint("RestrictedApi")
    private void startTest(ProcessCameraProvider cameraProvider) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startTest"," ");
        try {
            // Clears earlier bindings so that binding again after initSetup re-runs does not
            // conflict with previous use cases.
            cameraProvider.unbindAll();
            // Lens direction comes from the test id: 8013 uses the back camera, while 8014 and
            // other ids use the front camera.
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(directionValue).build();
            if (cameraSelector != null) {
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startTest  ","cameraSelector not null ");
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startTest  ","cameraSelector is null ");
            }
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            videoCapture = VideoCapture.withOutput(new Recorder.Builder().build());
            if (videoCapture != null) {
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startTest  ","videoCapture not null ");
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startTest  ","videoCapture is null ");
            }
            // Preview and video capture are tied to this activity's lifecycle, so CameraX closes
            // the camera when the activity stops.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(m_Context, Log.ERROR,TAG,"startTest","catch exception  "+e.getMessage());
            e.printStackTrace();
            // Any failure to bind is reported as 10002 with reason 148, the same outcome as
            // choosing Yes in the confirmation alert.
            setUpResult(10002, 148);
        }catch (Error e) {
            LoggerSDK.getInstance().log(m_Context, Log.ERROR, TAG, "startTest","catch error  ");
            e.printStackTrace();
            LoggerSDK.getInstance().log(m_Context, Log.ERROR, TAG, "startTest","catch error "+e.getMessage());
            setUpResult(10002, 148);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageView_recording) {
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onClick","imageView_recording ");
                imageView_recording.setVisibility(View.GONE);
                imageView_pause_recording.setVisibility(View.VISIBLE);
                if(new JsonUtil().isBOHMode(this)){
                    button_recording_fail.setVisibility(View.VISIBLE);
                }
                isRecordingStarted = true;
                // The recording and its timer start only when LibConstants.isReleasedAPK is true.
                // Otherwise the buttons switch but nothing is recorded.
                if(LibConstants.isReleasedAPK){
                    startRecording();
                    // With Long.MAX_VALUE as the duration, the timer never finishes by itself and
                    // ticks every second until it is cancelled.
                    countdownTimer = new RecordingCountdownTimer(Long.MAX_VALUE, 1000);
                    countdownTimer.start();
                }
        } else if (id == R.id.imageView_pause_recording) {
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onClick","imageView_pause_recording ");
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                textView_recording.setText("");
                isRecordingStarted = false;
                // isRecordingPaused makes onResume reload the saved file's first frame instead of
                // reopening the camera.
                isRecordingPaused = true;
                stopVideoCapturing();
                if(mHandler== null) {
                    mHandler = new Handler();
                }
                // Starts the 3000 ms wait for the Finalize event, with a spinner shown while
                // waiting.
                startRepeatingTask();
                showProgressDialog();
        } else if (id == R.id.imageView_playback_foh) {
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onClick","imageView_playback_foh ");
                isPlayBackStarted = true;
                isRecordingPaused =  false;
                videoView_sdk_videoPlayback_foh.setVisibility(View.VISIBLE);
                imageView_playback_foh.setVisibility(View.GONE);
                imageView_playback_pause_foh.setVisibility(View.INVISIBLE);
                // Cancels any pending status check and dismisses the spinner before playback
                // starts.
                stopRepeatingTask();
                startPlayBack();
        }
    }

    /**
     * this method is used for getting the executor for cameraX
     */
    private Executor getExecutor() {
        return ContextCompat.getMainExecutor(this);
    }


    /**
     * this method is used when the test case console as an error
     */
    private void setError(Exception exception) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", " error"+exception.getMessage());
            // Only the first outcome is reported. Once isTestStarted is 2, later errors and
            // results are logged and dropped, so the activity never returns two results. Errors
            // are reported as 10003 with reason 118.
            if(isTestStarted != 2) {
                isTestStarted = 2;
                isRunning = false;
                Result result = new Result();
                result.setTestId(mTestId);
                result.setException(exception);
                Result finalResult = new ResultBuilder().getResult(10003, 118, null, exception, mTestId);
                buildResult(finalResult);
            }else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
            }
    }
    private void buildResult(Result finalResult) {
        try {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildResult ", "");
                returnResult(finalResult,false, false);
        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildResult ", "excp "+e.getMessage());
        }
    }


    /**
     * this method is used to set up result
     */
    private void setUpResult(int testResult, int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testResult + " reason:" + reasonCode);
        // Same single-report guard as setError. The file path is attached only when a file was
        // created and the result is not 10004.
        if(isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResult);
            result.setReasonCode(reasonCode);
            if (mFile != null && testResult != 10004) {
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("File path", mFile.getAbsolutePath());
                result.setData(dataMap);
            }
            Result finalResult = new ResultBuilder().getResult(testResult, reasonCode, result.getData(), null, mTestId);
            buildResult(finalResult);
        }else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }
    /**
     * The result value is not read. This always returns the recorded file path with result code
     * 8013.
     */
    private void setUpResult(int testResult) {
        returnResultFOH();
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"closeAll ","");
        if(countdownTimer!=null){
            countdownTimer.cancel();
            countdownTimer = null;
        }
        try {
            // Same teardown as backPressed, but the action returned is CLOSE_ALL.
            if(isRecordingStarted == true){
                isRecordingStarted = false;
                stopVideoCapturing();
            }
        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"closeAll ","excp "+e.getMessage());
            setError(e);
        }
        returnResultUserAction("CLOSE_ALL");
    }
    /**
     * Finishes with RESULT_CANCELED and the action in USER_ACTION, which is one of BACK, CLOSE_ALL
     * or REPEAT.
     */
    private void returnResultUserAction(String action) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"returnResultFOH  ","");
        stopRepeatingTask();
        Intent intent = new Intent();
        intent.putExtra("USER_ACTION",action);
        // An activity hosted inside a parent must set the result on the parent, or the caller
        // never receives it.
        if(this.getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            this.getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }
    @SuppressLint("RestrictedApi")
    private void startRecording() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startRecording  ","called");
            // videoCapture is the same instance of VideoCapture as the previous step.
            if (videoCapture != null) {
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startRecording  ","videoCapture not null");
                // This also sets mFile, which later playback and results read. The file is created
                // before the audio permission check below.
                videoFilePath = getOutPutFile();
                File file = new File(videoFilePath);
                // withAudioEnabled needs RECORD_AUDIO. Without it, the method returns quietly and
                // no recording or Finalize event follows.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                FileOutputOptions outputOptions = new FileOutputOptions.Builder(file).build();
                // Record events are delivered on the main executor, so the callback can update
                // views directly.
                activeRecording = videoCapture.getOutput()
                        .prepareRecording(this, outputOptions)
                        .withAudioEnabled()
                        .start(getExecutor(), videoRecordEvent -> {
                            if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                                    LoggerSDK.getInstance().log(m_Context, Log.INFO, TAG, "startRecording", "Recording started");
                            } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                                VideoRecordEvent.Finalize finalizeEvent = (VideoRecordEvent.Finalize) videoRecordEvent;
                                if (finalizeEvent.hasError()) {
                                    // Handle error
                                    LoggerSDK.getInstance().log(m_Context, Log.INFO, TAG, "OnVideoSavedCallback onError", " Recording error: " + finalizeEvent.getError());
                                    if (finalizeEvent.getCause() != null) {
                                        LoggerSDK.getInstance().log(m_Context, Log.INFO, TAG, "onError", " cause " + finalizeEvent.getCause().getMessage());
                                        finalizeEvent.getCause().printStackTrace();
                                    }
                                    try {
                                        // Setting this flag stops a status check that is already
                                        // running from opening the confirmation alert.
                                        isFileSavedCallbackReceived = true;
                                        stopVideoCapturing();
                                        stopRepeatingTask();
                                        // A failed Finalize is reported as result 10003 with
                                        // reason 174 and the recorder's cause, posted 200 ms later
                                        // on the main looper instead of inside the event callback.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Result finalResult = new ResultBuilder().getResult(10003
                                                        , 174, null, new Exception(finalizeEvent.getCause()), mTestId);
                                                buildResult(finalResult);
                                            }
                                        },200);

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Recording saved successfully
                                    LoggerSDK.getInstance().log(m_Context, Log.INFO, TAG, "OnVideoSavedCallback", "onVideo Saved callback result " + finalizeEvent.getOutputResults().getOutputUri());
                                    LoggerSDK.getInstance().log(m_Context, Log.INFO, TAG, "OnVideoSavedCallback", "onVideo Saved callback isPause " + isPause);
                                    // A stop from onPause leaves isRecordingStarted set, and onResume
                                    // returns to the record button instead of playback.
                                    if (!isRecordingStarted) {
                                        isFileSavedCallbackReceived = true;
                                        // activeRecording is usually already null here, so this call
                                        // mainly unbinds the camera after the file is written.
                                        stopVideoCapturing();
                                        stopRepeatingTask();
                                        imageView_recording.setVisibility(View.GONE);
                                        recordingLayout.setVisibility(View.GONE);
                                        previewView.setVisibility(View.GONE);
                                        linearLayout_sdk_videoViewContainer_foh.setVisibility(View.VISIBLE);
                                        videoView_sdk_videoPlayback_foh.setVideoPath(mFile.getAbsolutePath());
                                        // Seeking to 1 ms shows the first frame as a still without
                                        // starting playback.
                                        videoView_sdk_videoPlayback_foh.seekTo(1);
                                    }
                                }
                            }
                        });
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startRecording  ","videoCapture is null");
            }

        }catch (Exception e) {
            setError(e);
        } catch (Error e) {
            LoggerSDK.getInstance().log(m_Context, Log.ERROR, TAG, "startRecording", "catch error ");
            LoggerSDK.getInstance().log(m_Context, Log.ERROR, TAG, "startRecording", "catch error " + e.getMessage());
            e.printStackTrace();
            setError(new Exception(e.getMessage()));
        }
    }

    private void startPlayBack() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startPlayBack  ","");
        try {
            // This local shadows the field; the path always comes from videoFilePath.
            File mFile = new File(videoFilePath);
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startPlayBack  ","recorded video file not null ");
            if (mFile.exists()) {
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startPlayBack  ","recorded video file present ");
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startPlayBack  ","recorded video file size "+mFile.length());
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"startPlayBack  ","recorded video file not present ");
            }
            isPlayBackStarted = true;
            videoView_sdk_videoPlayback_foh.setVideoPath(videoFilePath);
            videoView_sdk_videoPlayback_foh.setOnCompletionListener(this);
            videoView_sdk_videoPlayback_foh.setOnErrorListener(this);
            videoView_sdk_videoPlayback_foh.start();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR,TAG,"startPlayBack  ","exception "+e.getMessage());
            setError(e);
        }
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onCompletion  ","");
        // A full playback ends the test by handing back the file path.
        setUpResult(10001);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onError  ","what "+what);
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onError  ","extra "+extra);

        // Returning true marks the error as handled.
        setUpResult(10002, 125);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onResume  ","isPause,isRecordingStarted,isPlayBackStarted "+isPause+","+isRecordingStarted+","+isPlayBackStarted);
        // isPause is set only in onPause, so this block runs only when the activity returns from
        // the background.
        if(isPause){
            isPause = false;
            // The recording was cut off in onPause. The UI goes back to the record button, and
            // initSetup re-checks permissions and rebinds the camera.
            if(isRecordingStarted == true) {
                try {
                    textView_recording.setText("00:00");
                    imageView_pause_recording.setVisibility(View.GONE);
                    imageView_recording.setVisibility(View.VISIBLE);
                    imageView_recording.setImageResource(R.drawable.icon_video_record);
                    initSetup();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Interrupted playback restarts from the beginning of the file.
            if(isPlayBackStarted) {
                isPlayBackStarted = false;
                startPlayBack();
                recordingLayout.setBackgroundColor(Color.WHITE);
            }
            if(isRecordingPaused == true){
                videoView_sdk_videoPlayback_foh.setVisibility(View.VISIBLE);
                videoView_sdk_videoPlayback_foh.setVideoPath(mFile.getAbsolutePath());
                videoView_sdk_videoPlayback_foh.seekTo(1);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onPause","");
            try {
                isRunning = false;
                isPause = true;
                if(countdownTimer!=null){
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                Log.d(TAG,"onPause isRecordingStarted "+isRecordingStarted);
                // Only a recording in progress is stopped. Its Finalize event still arrives later
                // and leaves the screen to onResume.
                if(isRecordingStarted == true) {
                    recordTimer = 0;
                    stopVideoCapturing();
                    stopRepeatingTask();
                    textView_recording.clearAnimation();
                }
            }catch (Exception e){
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onPause  ","excp "+e.getMessage());
                e.printStackTrace();
            }
    }
    /**
     * Stopping the recording only asks CameraX to finalize; the Finalize event arrives later on
     * the main executor. Clearing activeRecording makes repeat calls harmless, but the camera is
     * unbound every time.
     */
    private void stopVideoCapturing() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"stopVideoCapturing","");
        if(activeRecording!= null){
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"stopVideoCapturing  "," activeRecording not null");
            activeRecording.stop();
            activeRecording = null;
        }
        stopCamera();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * this method is used to get the output name of the file and generate file
     */
    private String getOutPutFile() {
        String fileName;
        if (mTestId == 8014) {
            fileName = "manual_front_video.mp4";
        } else if (mTestId == 8013) {
            fileName = "manual_back_video.mp4";
        } else if (directionValue == CameraSelector.LENS_FACING_FRONT) {
            fileName = "front_camera.mp4";
        } else {
            fileName = "back_camera.mp4";
        }
        mFile = new AppUtils(this).createFile(fileName);
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"getOutPutFile  ","mFile "+mFile.getAbsolutePath());
        return mFile.getAbsolutePath();
    }

    /**
     * this method is used to stop the camera and unbind the preview
     */
    private void stopCamera() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"stopCamera","");
        if (mCameraProvider != null) {
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"stopCamera","mCameraProvider not null");
            mCameraProvider.unbindAll();
            mCameraProvider.unbindAll();
        }
    }

    /**
     * this method is used for getting the intent result and sending the result back to caller
     */
    private void returnResult(Result confirmResult, boolean isFatalDialogShown, boolean isFatalDialogResponse) {
        if(confirmResult!= null) {
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"returnResult  ","confirmResult "+confirmResult.toJSON());
        }else{
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"returnResult  ","confirmResult is null ");

        }
        stopRepeatingTask();
        // The QCB listener is cleared before finishing so no callback reaches a finished activity.
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("execution_output", confirmResult);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isFatalDialogResponse);
        if (this.getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            this.getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
    /**
     * Uses result code 8013 whatever the test id. mFile must already be set, which happens in
     * getOutPutFile when recording starts.
     */
    private void returnResultFOH() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"returnResultFOH  ","");
        QCBCommunicator.getInstance().deInitListener();
        stopRepeatingTask();
        Intent intent = new Intent();
        intent.putExtra("file_path", mFile.getAbsolutePath());
        if (this.getParent() == null) {
            setResult(8013, intent);
        } else {
            this.getParent().setResult(8013, intent);
        }
        finish();
    }
    /**
     * The dialog cannot be cancelled, so the user must pick one option. Yes reports 10002 with
     * reason 148, Skip reports 10004 with reason 117, and No closes with REPEAT.
     */
    private void showConfirmationAlert() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(m_Context, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getText(R.string.sdk__manual_back_video_file_saved_confirmation_alert_title));

        builder.setMessage(getText(R.string.sdk__manual_back_video_file_saved_confirmation_alert_message));

// Specifying a listener allows you to take an action before dismissing the dialog.
// The dialog is automatically dismissed when a dialog button is clicked.
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setUpResult(10002, 148);
            }
        });
        builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setUpResult(10004, 117);
            }
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                returnResultUserAction("REPEAT");

            }
        });

        final AlertDialog dialogQuit = builder.create();
        dialogQuit.show();
        dialogQuit.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        dialogQuit.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        dialogQuit.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
        new SDKColorConfig(m_Context).applyColorToAlertButtons(dialogQuit);
    }

    /**
     * called when back is pressed; the system back action is ignored here
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * Ticks once per second while recording.
     */
    public class RecordingCountdownTimer extends CountDownTimer {
        public RecordingCountdownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            recordTimer++;
            if (recordTimer >= 0) {
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                // Shows the elapsed time, for example 125 ticks as "02:05".
                final String shortTime = String.format("%02d:%02d", (recordTimer / 60) % 60, recordTimer % 60);

                final String longTime;
                // Hours appear only from 3600 ticks on, for example 3725 as "01:02:05".
                if (((recordTimer / 60) / 60) % 60 > 0) {
                    longTime = String.format("%02d:%02d:%02d", (recordTimer / 60) / 60 % 60, (recordTimer / 60) % 60, recordTimer % 60);
                } else {
                    longTime = shortTime;
                }
                textView_recording.setText(longTime);
            } else {
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }
    }

    @Override
    public void isQCBStarted(boolean isQCBStarted) {
        if (qcbGif != null) {
            if (!isQCBStarted) {
                qcbGif.setVisibility(View.GONE);
            }
        }
    }
}
