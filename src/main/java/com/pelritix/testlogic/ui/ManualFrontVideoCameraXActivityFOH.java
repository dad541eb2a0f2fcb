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

public class ManualFrontVideoCameraXActivityFOH extends SDKContainerActivity implements View.OnClickListener , MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, QCBCommunicator.QCBCommunicatorListener {

    public static final long COUNTER_TIME = 3;

    public String TAG = "FVideoCameraXActFOH";
    public PreviewView previewView = null;
    public ImageView imageView_recording, imageView_pause_recording, imageView_playback_foh, imageView_playback_pause_foh;
    public LinearLayout linearLayout_sdk_videoViewContainer, linearLayout_sdk_videoViewContainer_foh;
    public Button button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass, button_recording_fail, button_foh_playback_sdk_fail;
    public TextView textView_recording;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public Recording activeRecording;
    public Context mContext;
    public ProcessCameraProvider mCameraProvider;
    public AlertDialog dialog;
    public ProgressDialog progressDialog;

    public JsonUtil jsonUtil = new JsonUtil();
    public TextView textView_warehouse_sdk_skip;
    public int directionValue = 0;

    public int isTestStarted = 0;
    public boolean isRunning = false, isPause;
    public VideoCapture<Recorder> videoCapture;
    public String videoFilePath;

    public int recordTimer = 0;
    public RecordingCountdownTimer countdownTimer;

    public Handler mHandler;
    public Runnable mStatusChecker;
    public VideoView videoView_sdk_videoPlayback,videoView_sdk_videoPlayback_foh;
    public File mFile;
    public LinearLayout recordingLayout;
    public boolean isRecordingStarted = false, isPlayBackStarted = false,isFileSavedCallbackReceived,isRecordingPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the confirmation alert when no file-saved callback arrived in time
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("DSDK-7233","statusChecker ");
                    stopRepeatingTask();
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "in statusCheck handler "," isFileSavedCallbackReceived "+isFileSavedCallbackReceived);
                    if(!isFileSavedCallbackReceived)
                        showConfirmationAlert();
                } catch (Exception e) {
                }
            }
        };

        initializeUi();

        updateToolBar();
        initSetup();

        if(isQCBRunning()) {
            QCBCommunicator.getInstance().setListener(this);
        }

        // close all-
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "closeAll click");
                closeAll();
            }
        });
        // back -
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "linearLayout_sdk_back_title", " ");
                backPressed();
            }
        });
    }

    private void initializeUi() {
        setContentView(R.layout.sdk__execution_activity_manual_video_camerax);
        mContext = this;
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

        AppUtils appUtils = new AppUtils(this);


        int color = getResources().getColor(R.color.sdk_video_timer_background_color);
        if(new JsonUtil().isColorConfigurable(this)) {
            color = appUtils.getPrefInt("sdk_video_timer_background_color", 0);
        }
        recordingLayout.setBackgroundColor(color);

        updateColorConfig();

        button_recording_fail.setText(getString(R.string.sdk__manual_front_video_i_cant));
        button_foh_playback_sdk_fail.setText(getString(R.string.sdk__manual_front_video_i_cant));

        button_recording_fail.setVisibility(View.GONE);
        button_foh_playback_sdk_fail.setVisibility(View.GONE);

        try {
            TAG = TAG+" "+mTestId;

            if(mTestId == 8014) {
                directionValue = 0;
            }else if(mTestId == 8013) {
                directionValue = 1;
            }
            mFile = appUtils.createFile(mTestId == 2017 ? "manual_front_video_main_screen.mp4" : "manual_front_video.mp4");

            mRequestPermissionHandler = new SDKPermissionHandler();
            imageView_recording.setOnClickListener(this);
            imageView_pause_recording.setOnClickListener(this);
            button_warehouse_result_sdk_fail.setOnClickListener(this);
            button_warehouse_result_sdk_pass.setOnClickListener(this);
            button_recording_fail.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);
            imageView_playback_foh.setOnClickListener(this);
            button_foh_playback_sdk_fail.setOnClickListener(this);

            // Fail
            button_warehouse_result_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_transparent_background_fail_button));
            button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_warehouse_button_red));

            // Pass
            button_warehouse_result_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_transparent_background_pass_button));
            button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_warehouse_button_green));

            jsonUtil.setButtonShape(this, button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initializeUi", "excp " + e.getMessage());
            e.printStackTrace();
            setError(e);
        }
    }

    private void initSetup() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSetup", " ");
            String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};
            if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
                if(mTestId == 8014) {
                    if (getDeviceState().equals("NORMAL_DEVICE")) {
                        checkBattery();
                    } else if (getDeviceState().equals("FLAT")) {
                        showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__manual_front_video_test_title));
                    } else if (getDeviceState().equals("HALF_OPENED")) {
                        showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__manual_front_video_test_title));
                    }
                }else {
                    checkBattery();
                }
            } else {
                handlePermission(this,permissions,this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError(e);
        }
    }

    public void showSensorForScreenNeedToBeInFoldState(String string) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "showSensorForScreenNeedToBeInFoldState ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(string);
        builder.setMessage(getString(R.string.sdk__message_device_need_folded_state));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            dialog.dismiss();
            setUpResult(10004, 151);
        });
        int executionMode = new JsonUtil().getExecutionMode(this);
        builder.setNegativeButton(executionMode == 0 ? getString(R.string.sdk__generic_i_cant) : getString(R.string.sdk__generic_fail), (dialog, which) -> {
            dialog.dismiss();
            setUpResult(10002, 151);
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(alertDialog);
    }

    private void checkBattery() {
        AppUtils appUtils = new AppUtils(this);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if(appUtils.isBatteryLevelValid()){
            isTestStarted = 1;
            initialise();
        }
    }

    private void initialise() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initialise", "calling");
        try {
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            recordingLayout.setVisibility(View.VISIBLE);

            cameraProviderFuture.addListener(() -> {
                try {
                    mCameraProvider = cameraProviderFuture.get();
                    startTest(mCameraProvider);
                } catch (InterruptedException e) {
                    setError(e);
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    setError(e);
                    e.printStackTrace();
                }catch (Exception e){
                    setError(e);
                }catch (Error e){
                    LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "initialise","catch error ");
                    LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "initialise","catch error "+e.getMessage());
                    e.printStackTrace();
                    setError(new Exception(e.getMessage()));
                }
            }, getExecutor());
        } catch (Exception e) {
            setError(e);
        }
    }

    @SuppressLint("RestrictedApi")
    private void startTest(ProcessCameraProvider cameraProvider) {
        // Unbind use cases before rebinding
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest", " ");
        try {
            cameraProvider.unbindAll();
            // Camera selector use case
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(directionValue).build();
            if(cameraSelector != null){
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest  ", "cameraSelector not null ");
            }else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest  ", "cameraSelector is null ");
            }

            // Preview
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // VideoCapture
            Recorder recorder = new Recorder.Builder().build();
            videoCapture = VideoCapture.withOutput(recorder);

            if(videoCapture != null){
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest  ", "videoCapture not null ");
            }else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest  ", "videoCapture is null ");
            }


            // The use case is bound to an Android Lifecycle with the following code

            cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);

        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest","catch exception  "+e.getMessage());
            e.printStackTrace();
            setUpResult(10002, 148);
        }catch (Error e){
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest","catch error  ");
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest","catch error "+e.getMessage());
            setUpResult(10002, 148);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageView_recording) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick", "imageView_recording ");
            imageView_recording.setVisibility(View.GONE);
            imageView_pause_recording.setVisibility(View.VISIBLE);
            if(new JsonUtil().isBOHMode(this))
                button_recording_fail.setVisibility(View.VISIBLE);
            if (LibConstants.isReleasedAPK) {
                startRecording();
                isRecordingStarted = true;
                countdownTimer = new RecordingCountdownTimer(Long.MAX_VALUE, 1000);
                countdownTimer.start();
            }
        } else if (id == R.id.imageView_pause_recording) {

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick", "imageView_pause_recording ");
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            textView_recording.setText("");

            isRecordingStarted = false;
            isRecordingPaused = true;
            stopVideoCapturing();


            if (mHandler == null) {
                mHandler = new Handler();
            }

            startRepeatingTask();
            showProgressDialog();

        } else if (id == R.id.imageView_playback_foh) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick", "imageView_playback_foh ");
            isPlayBackStarted = true;
            isRecordingPaused = false;
            videoView_sdk_videoPlayback_foh.setVisibility(View.VISIBLE);
            imageView_playback_foh.setVisibility(View.GONE);
            imageView_playback_pause_foh.setVisibility(View.INVISIBLE);
            stopRepeatingTask();
            startPlayBack();
        }
    }

    private Executor getExecutor() {
        return ContextCompat.getMainExecutor(this);
    }

    private void setError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", " error" + e.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            buildResult(new ResultBuilder().getResult(10003, 118, null, e, mTestId));
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }

    private void buildResult(Result result) {
        try {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildResult ", "");
            returnResult(result, false, false);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildResult ", "excp " + e.getMessage());
        }
    }

    private void setUpResult(int testReultResult, int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:"+reasonCode);
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(reasonCode);
            if(mFile != null && testReultResult != 10004){
                HashMap resultHashMapData = new HashMap<>();
                resultHashMapData.put("File path",mFile.getAbsolutePath());
                result.setData(resultHashMapData);
            }
            buildResult(new ResultBuilder().getResult(testReultResult, reasonCode, result.getData(), null, mTestId));
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }

    }

    private void setUpResult(int testReultResult) {
        returnResultFOH();
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll ", "");
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        try {
            if (isRecordingStarted) {
                isRecordingStarted = false;
                stopVideoCapturing();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll ", "excp " + e.getMessage());
            setError(e);
        }
        returnResultUserAction("CLOSE_ALL");
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed ", "");
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        try {
            if (isRecordingStarted) {
                isRecordingStarted = false;
                stopVideoCapturing();
            }
        } catch (Exception e) {
            setError(e);
        }
        returnResultUserAction("BACK");
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "permission  ", "onSuccess");
        initializeUi();

        updateToolBar();
        initSetup();

        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAll();
            }
        });
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "linearLayout_sdk_back_title", " ");
                backPressed();
            }
        });
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "permission  ", "onFailed");
        setUpResult(10004, 107);
    }

    @SuppressLint("RestrictedApi")
    private void startRecording() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording  ", "called");
            if (videoCapture != null) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording  ", "videoCapture not null");
                videoFilePath = mFile.getAbsolutePath();
                File fileObj = new File(videoFilePath);
                // File output options for the recorder
                final FileOutputOptions fileOutputOption = new FileOutputOptions.Builder(fileObj).build();

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                activeRecording = videoCapture.getOutput().prepareRecording(this, fileOutputOption).withAudioEnabled().start(getExecutor(),
                        recordEvent -> {
                            if (recordEvent instanceof VideoRecordEvent.Start) {
                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording","Recording started");
                            } else if (recordEvent instanceof VideoRecordEvent.Finalize) {
                                VideoRecordEvent.Finalize finalizeEvent = (VideoRecordEvent.Finalize) recordEvent;
                                if (!finalizeEvent.hasError()) {
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "OnVideoSavedCallback","onVideo Saved callback result "+finalizeEvent.getOutputResults().getOutputUri());
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "OnVideoSavedCallback","onVideo Saved callback isPause "+isPause);
                                    // A stop from onPause leaves isRecordingStarted set, and onResume
                                    // returns to the record button instead of playback.
                                    if (!isRecordingStarted) {
                                        isFileSavedCallbackReceived = true;
                                        stopVideoCapturing();
                                        stopRepeatingTask();
                                        imageView_recording.setVisibility(View.GONE);
                                        recordingLayout.setVisibility(View.GONE);
                                        previewView.setVisibility(View.GONE);
                                        linearLayout_sdk_videoViewContainer_foh.setVisibility(View.VISIBLE);
                                        videoView_sdk_videoPlayback_foh.setVideoPath(mFile.getAbsolutePath());
                                        videoView_sdk_videoPlayback_foh.seekTo(1);
                                    }
                                } else {
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "OnVideoSavedCallback onError"," Recording error: "+finalizeEvent.getError());
                                    if (finalizeEvent.getCause() != null) {
                                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onError"," cause "+finalizeEvent.getCause().getMessage());
                                        finalizeEvent.getCause().printStackTrace();
                                    }
                                    try {
                                        isFileSavedCallbackReceived = true;
                                        stopVideoCapturing();
                                        stopRepeatingTask();
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                Result result = new ResultBuilder().getResult(10003, 174, null, new Exception(finalizeEvent.getCause()), mTestId);
                                                buildResult(result);
                                            }
                                        }, 200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording  ", "videoCapture is null");
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording","catch exception "+e.getMessage());
            e.printStackTrace();
            setError(e);
        }catch (Error e){
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording","catch error ");
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording","catch error "+e.getMessage());
            e.printStackTrace();
            setError(new Exception(e.getMessage()));
        }
    }


    private void startPlayBack() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startPlayBack  ", "");
        try {
            File videoFile = new File(videoFilePath);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startPlayBack  ", "recorded video file not null ");
            if(videoFile.exists()){
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startPlayBack  ", "recorded video file present ");
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startPlayBack  ", "recorded video file size "+videoFile.length());
            }else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startPlayBack  ", "recorded video file not present ");
            }
            isPlayBackStarted = true;
            videoView_sdk_videoPlayback_foh.setVideoPath(videoFilePath);
            videoView_sdk_videoPlayback_foh.setOnCompletionListener(this); //video completion listener
            videoView_sdk_videoPlayback_foh.setOnErrorListener(this);
            videoView_sdk_videoPlayback_foh.start();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startPlayBack  ", "exception "+e.getMessage());
            setError(e);
        }
    }

    public void onCompletion(MediaPlayer mp) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCompletion  ", "");
        setUpResult(10001);
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onError  ", "what "+what);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onError  ", "extra "+extra);
        setUpResult(10002, 125);
        return true; // error handled here
    }


    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume  ", "isPause,isRecordingStarted,isPlayBackStarted "+isPause+","+isRecordingStarted+","+isPlayBackStarted);
        if (isPause) {
            isPause = false;
            if (isRecordingStarted) {
                try {
                    textView_recording.setText("00:00");
                    imageView_pause_recording.setVisibility(View.GONE);
                    imageView_recording.setVisibility(View.VISIBLE);
                    imageView_recording.setImageResource(R.drawable.icon_video_record);
                    initSetup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (isPlayBackStarted) {
                isPlayBackStarted = false;
                startPlayBack();
                recordingLayout.setBackgroundColor(Color.WHITE);
            }
            if(isRecordingPaused){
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPause", "");
        try {
            isRunning = false;
            isPause = true;
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            Log.d(TAG, "onPause isRecordingStarted " + isRecordingStarted);
            if (isRecordingStarted) {
                recordTimer = 0;
                stopVideoCapturing();
                stopRepeatingTask();
                textView_recording.clearAnimation();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPause  ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void stopVideoCapturing() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopVideoCapturing", "");
        if (activeRecording != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopVideoCapturing  ", " activeRecording not null");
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

    private void stopCamera() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopCamera", "");
        if (mCameraProvider != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopCamera", "mCameraProvider not null");
            mCameraProvider.unbindAll();
            mCameraProvider.unbindAll();
        }
    }

    private void returnResult(Result confirmResult, boolean isError, boolean isUnidentifiedError) {
        if (confirmResult != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult  ", "confirmResult " + confirmResult.toJSON());
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult  ", "confirmResult is null ");
        }
        QCBCommunicator.getInstance().deInitListener();
        stopRepeatingTask();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("execution_output", confirmResult);
        resultIntent.putExtra("FATAL_DIALOG_SHOWN", isError);
        resultIntent.putExtra("FATAL_DIALOG_RESPONSE", isUnidentifiedError);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, resultIntent);
        }
        finish();
    }
    private void returnResultFOH() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResultFOH  ", "");
        QCBCommunicator.getInstance().deInitListener();
        stopRepeatingTask();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("file_path", mFile.getAbsolutePath());
        if (getParent() == null) {
            setResult(8013, resultIntent);
        } else {
            getParent().setResult(8013, resultIntent);
        }
        finish();
    }

    public final void returnResultUserAction(String userAction) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResultFOH  ", "");
        stopRepeatingTask();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("USER_ACTION", userAction);
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        finish();
    }



    private void stopRepeatingTask() {
        Log.e("DSDK-7233","stopRepeatingTask");
        dismissProgressDialog();
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }

    }

    private void startRepeatingTask() {
        Log.e("DSDK-7233","startRepeatingTask ");
        if (mHandler != null) {
            Log.e("DSDK-7233","startRepeatingTask mHandler not null");
            mHandler.postDelayed(mStatusChecker, COUNTER_TIME*1000);
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(mContext);
        if(mTestId ==8013) {
            progressDialog.setMessage(getString(R.string.sdk__manual_back_video_file_saved_callback_waiting_message));
        }else {
            progressDialog.setMessage(getString(R.string.sdk__manual_front_video_file_saved_callback_waiting_message));
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    private void showConfirmationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getText(R.string.sdk__manual_front_video_file_saved_confirmation_alert_title));
        builder.setMessage(getText(R.string.sdk__manual_front_video_file_saved_confirmation_alert_message));
        builder.setPositiveButton(this.getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                setUpResult(10002, 148);
            }
        });
        builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                setUpResult(10004, 117);
            }
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                returnResultUserAction("REPEAT");
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
        new SDKColorConfig(mContext).applyColorToAlertButtons(dialog);
    }

    public class RecordingCountdownTimer extends CountDownTimer {
        public RecordingCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            recordTimer++;
            if (recordTimer >= 0) {
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                String textHolder = String.format("%02d:%02d", ((recordTimer / 60) % 60), recordTimer % 60);
                if (((recordTimer / 60) / 60) % 60 > 0) {
                    textHolder = String.format("%02d:%02d:%02d", ((recordTimer / 60) / 60) % 60, ((recordTimer / 60) % 60), recordTimer % 60);
                }
                textView_recording.setText(textHolder);
            } else {
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }

        @Override
        public void onFinish() {

        }
    }

    @Override
    public void isQCBStarted(boolean isQCBStarted) {
        if(!isQCBStarted){
            if(qcbGif != null)
                qcbGif.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
    }
}
