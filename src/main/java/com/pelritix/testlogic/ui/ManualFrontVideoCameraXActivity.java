/*
 * Runs a manual camera video test: once camera permission, battery level and, for test 8014, the
 * fold state all check out, it binds a CameraX preview and video capture, records to a file on the
 * user's taps, plays the clip back and hands a result to the calling activity. Control passes
 * through initializeUi, initSetup, checkBattery, initialise and startTest; after that the click
 * handler drives startRecording, stopVideoCapturing and startPlayBack. setUpResult and setError
 * share isTestStarted, so through them only the first outcome is reported. onPause stops recording
 * and the battery poll, and onResume rebuilds the screen from the flags.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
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
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.QCBCommunicator;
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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * The activity is its own click, media completion, media error and QCB listener. One onClick
 * dispatches on view id, and playback events from either VideoView land in onCompletion and
 * onError.
 */
public class ManualFrontVideoCameraXActivity extends SDKContainerActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        QCBCommunicator.QCBCommunicatorListener {

    /**
     * Suffixed with the test id in initializeUi, so log lines from different test ids can be told
     * apart.
     */
    public String TAG = "ContainerMFVideoMain";
    public PreviewView previewView = null;
    public JsonUtil jsonUtil = new JsonUtil();
    public Context mContext;
    public File mFile;
    /**
     * Passed to requireLensFacing in startTest. Test 8014 sets the front lens and 8013 the back
     * lens; any other id keeps 0, which is the CameraX front-lens constant.
     */
    public int directionValue = 0;
    public Handler m_handler;
    public Runnable m_handlerTask;
    /**
     * Set to 1 when checkBattery finds the battery valid at once, and to 2 once a result is sent.
     * setUpResult and setError both do nothing but log when it is already 2.
     */
    public int isTestStarted = 0;
    public boolean isRunning = false;
    public ImageView imageView_pause_recording, imageView_recording, imageView_playback_foh, imageView_playback_pause_foh;
    public TextView textView_recording, textView_warehouse_sdk_skip;
    public LinearLayout linearLayout_sdk_videoViewContainer, recordingLayout, linearLayout_sdk_videoViewContainer_foh;
    public VideoView videoView_sdk_videoPlayback, videoView_sdk_videoPlayback_foh;
    public ParentFragment.TestState testState;
    public Button button_recording_fail, button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass, button_foh_playback_sdk_fail;
    /**
     * Shows elapsed recording time. It is created on each record tap and is cancelled and nulled
     * on stop, fail, pause, close and back.
     */
    public RecordingCountdownTimer countdownTimer;
    public final String USER_ACTION = "USER_ACTION";
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Bound in startTest and read by startRecording; while it is null, startRecording only logs.
     */
    public VideoCapture<Recorder> videoCapture;
    public ProcessCameraProvider mCameraProvider;
    /**
     * Non-null from the start of a recording until stopVideoCapturing stops it.
     */
    public Recording activeRecording;
    public String videoFilePath;
    /**
     * Seconds counted by the timer's onTick; onPause resets it to 0 when a recording was running.
     */
    public int recordTimer  = 0;
    /**
     * isRecordingStarted is true while a recording started by the record tap is running; onPause
     * leaves it set so onResume can return to the record state. isRecordingPaused marks a home
     * user who stopped recording and should see the first frame again on resume.
     */
    public boolean isRecordingStarted = false, isPlayBackStarted = false, isRecordingPaused = false, isHomeUser = false;
    /**
     * Holds the low-battery dialog. The battery poll closes it, and onResume restarts the poll
     * only while it is showing.
     */
    public AlertDialog dialog;
    /**
     * Set in onPause and cleared in onResume, so the restore steps in onResume run only after a
     * real pause and not on the first start.
     */
    public boolean isPause;
    /**
     * Once either fail button sets this, the recording Finalize callback neither shows playback
     * nor reports an error, and a finished home playback no longer returns the file path.
     */
    public boolean isFailButtonClicked = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // initializeUi must run first: it inflates the layout and creates mFile, the permission
        // handler and m_handler, all of which initSetup and later steps read.
        initializeUi();

        updateToolBar();

        initSetup();

        // Runs after initializeUi so the fail buttons already exist. For execution mode 0 it
        // overrides the text set there with the generic wording and restyles both buttons.
        updateFailButton();

        // Registered only while QCB runs; returnResult and returnResultFOH clear the listener
        // again before finishing.
        if (isQCBRunning()) QCBCommunicator.getInstance().setListener(this);

        // Both toolbar controls end the activity through closeAll or backPressed, with
        // RESULT_CANCELED and a USER_ACTION extra rather than a Result.
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "closeAll click");
                closeAll();
            }
        });
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "linearLayout_sdk_back_title", " ");
                backPressed();
            }
        });

    }

    /**
     * Also called again from onSuccess after permission is granted; that call inflates the layout
     * anew and reassigns every view field and listener.
     */
    public final void initializeUi() {
        setContentView(com.pelritix.R.layout.sdk__execution_activity_manual_video_camerax);
        // Apply window insets for edge to edge devices
        if (jsonUtil.isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            View mainView = findViewById(R.id.sdk_layout_id_video_camera);
            ViewCompat.setOnApplyWindowInsetsListener(mainView, new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(0, systemBars.top, 0, systemBars.bottom);
                    return insets;
                }
            });
        }
        // mContext is the context most log calls below pass to the logger.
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
        int color = getResources().getColor(com.pelritix.R.color.sdk_video_timer_background_color);
        // In execution mode 0 with configurable colours, the timer strip colour comes from
        // preferences instead of the resource colour, falling back to 0 when the preference is
        // missing.
        if (new JsonUtil().getExecutionMode(this) == 0 && new JsonUtil().isColorConfigurable(this)) {
            color = appUtils.getPrefInt("sdk_video_timer_background_color", 0);
        }
        recordingLayout.setBackgroundColor(color);
        updateColorConfig();

        // Execution mode 0 marks a home user. The fail buttons on both the recording and the
        // playback screens start hidden, playback waits for a play tap, and completed playback
        // returns automatically.
        if (jsonUtil.getExecutionMode(ManualFrontVideoCameraXActivity.this) == 0) {
            isHomeUser = true;
            button_recording_fail.setText(getString(R.string.sdk__manual_front_video_i_cant));
            button_foh_playback_sdk_fail.setText(getString(R.string.sdk__manual_front_video_i_cant));
            button_recording_fail.setVisibility(View.GONE);
            button_foh_playback_sdk_fail.setVisibility(View.GONE);
        }
        try {
            TAG = TAG + " " + mTestId;
            // Any test id other than these two leaves directionValue at its default.
            if (mTestId == 8014)
                directionValue = CameraSelector.LENS_FACING_FRONT;
            else if (mTestId == 8013)
                directionValue = CameraSelector.LENS_FACING_BACK;

            // Test 2017 records to its own file name; every other test id uses the shared name.
            String fileName = "manual_front_video.mp4";
            if (mTestId == 2017)
                fileName = "manual_front_video_main_screen.mp4";

            // mFile is read by startRecording, setUpResult, returnResultFOH and the playback
            // views, so it must be created before any of them run.
            mFile = appUtils.createFile(fileName);
            // initSetup reads this handler, so it has to exist before initSetup runs.
            mRequestPermissionHandler = new SDKPermissionHandler();
            // testState tracks the battery poll: LAUNCHED here, HANDLER_STARTED while polling, and
            // STARTED while onPause has suspended the poll.
            testState = ParentFragment.TestState.LAUNCHED;
            // Created on the main thread during onCreate, so the battery poll posted on it runs on
            // the UI thread and may touch the dialog.
            m_handler = new Handler();

            // All clickable controls share this activity's onClick, which tells them apart by view
            // id.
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

        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "initializeUi", "excp " + e.getMessage());
            e.printStackTrace();
            setError(e);
        }
    }

    public final void initSetup() {
        try {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "initSetup", " ");
            BMSPermissionUtils bmsPermissionUtils = new BMSPermissionUtils(this);
            // The permission utility supplies the camera permissions needed for this test id; only
            // when every one is granted does the test go on.
            String[] permission = bmsPermissionUtils.getCameraPermissionArray(ManualFrontVideoCameraXActivity.this, mTestId);
            if (mRequestPermissionHandler.isPermissionGranted(ManualFrontVideoCameraXActivity.this, permission)) {
                // Permission granted, start the test
                if(mTestId==8014) {
                    if (getDeviceState().equals("NORMAL_DEVICE")) {
                        checkBattery();
                    } else if (getDeviceState().equals("FLAT")) {
                        showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__manual_front_video_test_title));
                    } else if (getDeviceState().equals("HALF_OPENED")) {
                        showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__manual_front_video_test_title));
                    }
                }
                else{
                    checkBattery();
                }
            } else {
                // The outcome of the permission request arrives later through onSuccess or
                // onFailed on this activity.
                handlePermission(ManualFrontVideoCameraXActivity.this, permission, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError(e);
        }
    }


    /**
     * Shows a non-cancelable dialog that ends the test from either button. OK reports 10004 with
     * reason 151, and the negative button reports 10002 with reason 151. Mode 0 labels the
     * negative button with the generic i_cant string and other modes with the generic fail string.
     */
    public void showSensorForScreenNeedToBeInFoldState(String testName) {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onCreate", "showSensorForScreenNeedToBeInFoldState ");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ManualFrontVideoCameraXActivity.this,R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(testName);
        alertDialogBuilder.setMessage(getString(R.string.sdk__message_device_need_folded_state));
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            dialog.dismiss();
            setUpResult(10004, 151);
        });
        int executionMode = new JsonUtil().getExecutionMode(this);
        String negativeButtonText = (executionMode == 0) ? getString(R.string.sdk__generic_i_cant) : getString(R.string.sdk__generic_fail);
        alertDialogBuilder.setNegativeButton(negativeButtonText, (dialog, which) -> {
            dialog.dismiss();
            setUpResult(10002, 151);
        });
        AlertDialog alertDialog1 = alertDialogBuilder.create();
        alertDialog1.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(alertDialog1);
    }

    /**
     * Starts the camera at once when the battery level is valid. Otherwise it shows the
     * low-battery dialog and polls once a second until the level is valid, then starts the camera.
     * Any earlier dialog is dismissed first, so the field refers to at most one showing dialog.
     */
    private void checkBattery() {
        AppUtils appUtils = new AppUtils(ManualFrontVideoCameraXActivity.this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtils.isBatteryLevelValid()) {
            isTestStarted = 1;
            initialise();
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            showBatteryLowDialog();
            testState = ParentFragment.TestState.HANDLER_STARTED;
            // Poll the battery level every second until it is sufficient
            m_handlerTask = new Runnable() {
                @Override
                public void run() {
                    // The task re-posts itself before checking, which keeps the loop alive. When
                    // the level becomes valid, removeCallbacks cancels that just-posted repeat, so
                    // polling stops after the current run.
                    m_handler.postDelayed(m_handlerTask, 1000);
                    if (appUtils.isBatteryLevelValid()) {
                        m_handler.removeCallbacks(m_handlerTask);
                        // Closes the low-battery dialog stored by showBatteryLowDialog before the
                        // camera starts.
                        dialog.cancel();
                        try {
                            initialise();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The first check runs synchronously here; later checks run from the handler every
            // 1000 ms.
            m_handlerTask.run();
        }
    }

    /**
     * Requests the process camera provider asynchronously. The listener runs on the main executor,
     * stores the provider in mCameraProvider for stopCamera and hands it to startTest.
     */
    private void initialise() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initialise", "calling");
        try{
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            // The timer strip becomes visible as soon as camera setup begins, before the provider
            // is ready.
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
                } catch(Exception e){
                    setError(e);
                }catch (Error e) {
                    LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "initialise", "catch error ");
                    LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "initialise", "catch error " + e.getMessage());
                    e.printStackTrace();
                    setError(new Exception(e.getMessage()));
                }
            }, getExecutor());
        }
        catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Only execution mode 0 is restyled; other modes keep the layout's text and drawables on both
     * fail buttons.
     */
    public final void updateFailButton() {
        if (jsonUtil.getExecutionMode(ManualFrontVideoCameraXActivity.this) == 0) {
            isHomeUser = true;
            button_recording_fail.setText(getString(R.string.sdk__generic_i_cant));
            button_foh_playback_sdk_fail.setText(getString(R.string.sdk__generic_i_cant));
            button_recording_fail.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_transparent_background_fail_button));
            button_foh_playback_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_transparent_background_fail_button));
            button_recording_fail.setTextColor(getResources().getColor(R.color.sdk_warehouse_button_red));
            button_foh_playback_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_warehouse_button_red));
        }
    }

    /**
     * Builds preview and video capture use cases for the lens in directionValue and binds them.
     * Any failure while doing so ends the test with 10002 and reason 148 instead of going through
     * setError.
     */
    @SuppressLint("RestrictedApi")
    public final void startTest(ProcessCameraProvider cameraProvider) {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "startTest", " ");
        try{
            // Clears whatever was bound before, so a second run after onPause unbound the camera
            // starts with nothing bound.
            cameraProvider.unbindAll();

            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(directionValue).build();
            if (cameraSelector != null)
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest  ", "cameraSelector not null ");
            else
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest  ", "cameraSelector is null ");
            Preview preview = new Preview.Builder().build();
            // Preview frames are drawn into previewView through its surface provider.
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest  ", "==== preview rotation default=== " + previewView.getRotation());

            AppUtils appUtils = new AppUtils(this);
            // The market name preference falls back to "NA", which is then matched against the
            // device list like any other name.
            String marketName = appUtils.getPrefString("MARKET_NAME", "NA");
            LoggerSDK.getInstance().debugIssue(TAG +" startTest marketName"+marketName);
            LoggerSDK.getInstance().debugIssue(TAG +" startTest Model "+Build.MODEL);

            Recorder recorder = new Recorder.Builder().build();
           // Devices listed by market name or by Build.MODEL get the preview view in COMPATIBLE
           // mode and the same fixed ROTATION_180 target on both the preview and the VideoCapture.
           // All other devices keep the default rotation for both.
           if(LibConstants.list_of_ROTATION_0_supported_devices_with_market_name.contains(marketName) || LibConstants.list_of_ROTATION_0_supported_devices_with_models.contains(Build.MODEL)){
               LoggerSDK.getInstance().debugIssue(TAG +" ==== setting explicit rotation === ");
               // Explicitly set the rotation for the listed devices
               previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
               preview.setTargetRotation(Surface.ROTATION_180);
               videoCapture = new VideoCapture.Builder<>(recorder).setTargetRotation(Surface.ROTATION_180).build();
           } else {
               videoCapture = new VideoCapture.Builder<>(recorder).build();
           }
            if (videoCapture != null)
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest  ", "videoCapture not null ");
            else
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest  ", "videoCapture is null ");
            // Bind the camera and preview use cases to the lifecycle
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);


        }
        catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest", "catch exception  " + e.getMessage());
            e.printStackTrace();
           setUpResult(10002,148);
        }catch (Error e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest", "catch error  ");
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest", "catch error " + e.getMessage());
            setUpResult(10002,148);
        }
    }


    @Override
    @SuppressLint("RestrictedApi")
    public void onClick(View v) {
        // Record tap: the record icon is swapped for the stop icon, and BOH mode also shows the
        // fail button. Recording and the elapsed timer start only when LibConstants.isReleasedAPK
        // is true.
        if (v.getId() == R.id.imageView_recording) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "imageView_recording ");
            imageView_recording.setVisibility(View.GONE);
            imageView_pause_recording.setVisibility(View.VISIBLE);
            if (new JsonUtil().isBOHMode(this)){
                button_recording_fail.setVisibility(View.VISIBLE);
            }


            if (LibConstants.isReleasedAPK) {
                startRecording();
                isRecordingStarted = true;
                // A duration of Long.MAX_VALUE milliseconds means onFinish is effectively never
                // reached. The timer ticks once per second and stops only through cancel.
                countdownTimer = new RecordingCountdownTimer(Long.MAX_VALUE, 1000);
                countdownTimer.start();
            }

        } else if (v.getId() == R.id.imageView_pause_recording) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "imageView_pause_recording ");
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            textView_recording.setText("");

            isRecordingStarted = false;
            if (isHomeUser) {
                isRecordingPaused = true;
            }
            stopVideoCapturing();

        } else if (v.getId() == R.id.imageView_playback_foh) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "imageView_playback_foh ");
            isPlayBackStarted = true;
            isRecordingPaused = false;
            videoView_sdk_videoPlayback_foh.setVisibility(View.VISIBLE);
            imageView_playback_foh.setVisibility(View.GONE);
            imageView_playback_pause_foh.setVisibility(View.INVISIBLE);
            startPlayBack();

        } else if (v.getId() == R.id.button_warehouse_result_sdk_pass) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_pass ");
            button_warehouse_result_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
            button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_warehouse_result_sdk_pass);
            setUpResult(10001, 201);
        } else if (v.getId() == R.id.button_warehouse_result_sdk_fail) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_fail ");
            button_warehouse_result_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_warehouse_result_sdk_fail);
            setUpResult(10002, 106);

        } else if (v.getId() == R.id.button_recording_fail) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "button_recording_fail ");
            button_recording_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_recording_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_recording_fail);
            button_recording_fail.setEnabled(false);
            imageView_pause_recording.setClickable(false);
            isFailButtonClicked = true;
            if (isRecordingStarted) {
                isRecordingStarted = false;
                stopVideoCapturing();
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                textView_recording.setText("");
            }

            // The fail result is posted 1000 ms later on the main looper. Meanwhile the Finalize
            // callback ignores the stopped recording because isFailButtonClicked is already set.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpResult(10002, 106);
                }
            }, 1000);
        } else if (v.getId() == R.id.textView_warehouse_sdk_skip) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "textView_warehouse_sdk_skip ");
            setUpResult(10004, 117);
        } else if (v.getId() == R.id.button_foh_playback_sdk_fail) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "button_recording_fail ");
            button_foh_playback_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_foh_playback_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_foh_playback_sdk_fail);
            button_foh_playback_sdk_fail.setEnabled(false);
            imageView_pause_recording.setClickable(false);
            isFailButtonClicked = true;
            setUpResult(10002, 106);
        }
    }

    /**
     * This main-thread executor is used for the provider future and for recording events, so those
     * callbacks can update views directly.
     */
    public final Executor getExecutor() {
        return ContextCompat.getMainExecutor(this);
    }

    /**
     * Reports an unexpected failure as 10003 with reason 118, carrying the exception. Like
     * setUpResult, it only logs once isTestStarted is 2, so a failure after a user result is not
     * sent.
     */
    private void setError(Exception e) {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.ERROR, TAG, "setError ", " error" + e.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result = new ResultBuilder().getResult(10003, 118, null, e, mTestId);
            buildResult(result);
        } else
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
    }

    /**
     * A result coded 0 or 10002, for a test marked fatal in BOH mode, first goes through the
     * fatal-test dialog; every other result returns to the caller at once. Exceptions here are
     * logged and not rethrown.
     */
    private void buildResult(Result result) {
        try {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.ERROR, TAG, "buildResult ", "");
            if((result.getTestResult() == 0 || result.getTestResult() == 10002) && new JsonUtil().isFatalTest(ManualFrontVideoCameraXActivity.this, mTestId) && new JsonUtil().isBOHMode(ManualFrontVideoCameraXActivity.this)) {
                showFatalTestContinueDialog(result);
            }else {
                returnResult(result, false, false);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.ERROR, TAG, "buildResult ", "excp " + e.getMessage());
        }
    }

    @Override
    public void  showFatalTestContinueDialog(Result result) {
        Log.e(TAG, "showFatalTestContinueDialog confirmResult  " + result.toJSON());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ManualFrontVideoCameraXActivity.this,R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        alertDialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            // An existing data map is reused as a HashMap and extended, so a map holding "File
            // path" becomes one holding "File path" and "isEarlyExit" true. Without data, a new
            // map holds just the flag.
            HashMap<String, Object> updatedData;
            if (result != null) {
                if(result.getData() != null) {
                    Log.d(TAG, result.getData().toString());
                    updatedData = (HashMap<String, Object>) result.getData();
                    updatedData.put("isEarlyExit", true);
                    result.setData(null);
                }else {
                    updatedData = new HashMap<>();
                    updatedData.put("isEarlyExit", true);
                }

            } else {
                updatedData = new HashMap<>();
                updatedData.put("isEarlyExit", true);
            }
            result.setData(updatedData);
            returnResult(result, true, true);

        });
        // The No answer mirrors Yes, with isEarlyExit false and FATAL_DIALOG_RESPONSE false.
        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            HashMap<String, Object> updatedData;
            if (result.getData() != null) {
                updatedData = (HashMap<String, Object>) result.getData();
                updatedData.put("isEarlyExit", false);
                result.setData(null);
            } else {
                updatedData = new HashMap<>();
                updatedData.put("isEarlyExit", false);
            }

            result.setData(updatedData);
            returnResult(result, true, false);
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    /**
     * The dialog is kept in the dialog field so the battery poll can cancel it and onResume can
     * tell whether polling should restart. Its only button stops the poll and ends the test with
     * 10004 and reason 109.
     */
    public void showBatteryLowDialog() {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.ERROR, TAG, "showBatteryLowDialog ", "");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ManualFrontVideoCameraXActivity.this,R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.sdk__manual_front_video_test_alert_title_low_battery);
        alertDialogBuilder.setMessage(R.string.sdk__manual_front_video_test_alert_message_low_battery);
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_handler.removeCallbacks(m_handlerTask);
                setUpResult(10004, 109);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        dialog = alertDialog;
        alertDialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    /**
     * Reports an outcome once. After the guard it builds a Result, attaches the recording path
     * under "File path" unless mFile is null or the code is 10004, and passes the ResultBuilder
     * output to buildResult. Example: a pass gives 10001, reason 201 and the path; the low-battery
     * OK gives 10004, reason 109 and no data.
     */
    private void setUpResult(int testReultResult, int reasonCode) {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + reasonCode);
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(reasonCode);
            if (mFile != null && testReultResult != 10004) {
                HashMap<String, Object> resultData = new HashMap<>();
                String filePath = mFile.getAbsolutePath();
                resultData.put("File path", filePath);
                result.setData(resultData);
            }
            buildResult(new ResultBuilder().getResult(testReultResult, reasonCode, (HashMap<String, Object>) result.getData(), null, mTestId));
        } else
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
    }

    /**
     * Used when home-user playback completes. It ends the test through returnResultFOH, which
     * returns the file path instead of a Result and does not pass through the isTestStarted guard.
     */
    private void setUpResult(int testResult) {
        returnResultFOH();
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "closeAll ", "");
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
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "closeAll ", "excp " + e.getMessage());
            setError(e);
        }
        Intent intentActivityResult = new Intent();
        intentActivityResult.putExtra(USER_ACTION, "CLOSE_ALL");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intentActivityResult);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intentActivityResult);
        }
        finish();

    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "backPressed ", "");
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
        Intent intentActivityResult = new Intent();
        intentActivityResult.putExtra(USER_ACTION, "BACK");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intentActivityResult);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intentActivityResult);
        }
        finish();
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "permission  ", "onSuccess");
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
            public void onClick(View v) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "linearLayout_sdk_back_title", " ");
                backPressed();
            }
        });
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "permission  ", "onFailed");
        setUpResult(10004, 107);
    }

    @SuppressLint("RestrictedApi")
    private void startRecording() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording  ", "called");
            if (videoCapture != null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording  ", "videoCapture not null");
                videoFilePath = mFile.getAbsolutePath();
                File videoFileName = new File(videoFilePath);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                FileOutputOptions outputOptions = new FileOutputOptions.Builder(videoFileName).build();
                activeRecording = videoCapture.getOutput()
                        .prepareRecording(this, outputOptions)
                        .withAudioEnabled()
                        .start(getExecutor(), videoRecordEvent -> {
                            // Start only logs. All follow-up work happens on Finalize, which
                            // CameraX delivers after stop is called or when the recording fails.
                            if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                                // Handle the start of a new active recording
                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "Recording started");
                            } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                                // Recording finished: show the playback or report the error
                                final VideoRecordEvent.Finalize finalizeEvent =
                                        (VideoRecordEvent.Finalize) videoRecordEvent;
                                if (!finalizeEvent.hasError()) {
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "OnVideoSavedCallback", "onVideo Saved callback result " + finalizeEvent.getOutputResults().getOutputUri());
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "OnVideoSavedCallback", "onVideo Saved callback isPause " + isPause);
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "OnVideoSavedCallback", "onVideo Saved callback isFailButtonClicked " + isFailButtonClicked);
                                    // A stop from onPause leaves isRecordingStarted set, and onResume
                                    // returns to the record button instead of playback.
                                    if (!isFailButtonClicked && !isRecordingStarted) {
                                        // The file is written, so this unbinds the camera;
                                        // activeRecording was already cleared by the stop that led
                                        // here, so only stopCamera has an effect.
                                        stopVideoCapturing();
                                        // Home users see the playback screen and must tap play;
                                        // other users have playback started at once.
                                        if (isHomeUser) {
                                            imageView_recording.setVisibility(View.GONE);
                                            recordingLayout.setVisibility(View.GONE);
                                            previewView.setVisibility(View.GONE);
                                            linearLayout_sdk_videoViewContainer_foh.setVisibility(View.VISIBLE);
                                            videoView_sdk_videoPlayback_foh.setVideoPath(mFile.getAbsolutePath());
                                            // Positions the clip at 1 ms while the view waits for
                                            // the play tap.
                                            videoView_sdk_videoPlayback_foh.seekTo(1);
                                        }else{
                                            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording", "onVideo Saved callback boh ");
                                            imageView_recording.setVisibility(View.GONE);
                                            previewView.setVisibility(View.GONE);
                                            recordingLayout.setVisibility(View.GONE);
                                            linearLayout_sdk_videoViewContainer.setVisibility(View.VISIBLE);
                                            startPlayBack();
                                        }
                                    }
                                } else {
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "OnVideoSavedCallback onError", " Recording error: " + finalizeEvent.getError());
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "OnVideoSavedCallback onError", " isFailButtonClicked " + isFailButtonClicked);
                                    if (finalizeEvent.getCause() != null) {
                                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onError", " cause " + finalizeEvent.getCause().getMessage());
                                        finalizeEvent.getCause().printStackTrace();
                                    }
                                    // On a failed recording, unless the user already failed the
                                    // test, the camera is unbound. The error is reported 200 ms
                                    // later through setError, wrapping the recorder's cause.
                                    try {
                                        if (!isFailButtonClicked) {
                                            stopVideoCapturing();
                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setError(new Exception(finalizeEvent.getCause()));
                                                }
                                            }, 200);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });
            } else
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording  ", "videoCapture is null");

        } catch (Exception e) {
            // Failures to prepare or start the recording end the test through setError.
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording", "catch exception " + e.getMessage());
            e.printStackTrace();
            setError(e);
        } catch (Error e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording", "catch error ");
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startRecording", "catch error " + e.getMessage());
            e.printStackTrace();
            setError(new Exception(e.getMessage()));
        }
    }

    /**
     * Plays videoFilePath in the home-user view or, for other users, in the main playback view
     * after hiding the preview; this activity receives completion and errors for either view. The
     * existence check only logs the file size. When no recording was ever started, videoFilePath
     * is null and constructing the File throws, which ends in setError.
     */
    public final void startPlayBack() {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "startPlayBack  ", "");
        try {
            File videoFileName = new File(videoFilePath);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPlayBack  ", "recorded video file not null ");
            if (videoFileName.exists()) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPlayBack  ", "recorded video file present ");
                long size = videoFileName.length();
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPlayBack  ", "recorded video file size " + size);
            } else {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPlayBack  ", "recorded video file not present ");
            }
            if (isHomeUser) {
                isPlayBackStarted = true;
                videoView_sdk_videoPlayback_foh.setVideoPath(videoFilePath);
                videoView_sdk_videoPlayback_foh.setOnCompletionListener(this);
                videoView_sdk_videoPlayback_foh.setOnErrorListener(this);
                videoView_sdk_videoPlayback_foh.start();
            } else {
                isPlayBackStarted = true;
                videoView_sdk_videoPlayback.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.GONE);
                videoView_sdk_videoPlayback.setVideoPath(videoFilePath);
                videoView_sdk_videoPlayback.setOnCompletionListener(this);
                videoView_sdk_videoPlayback.setOnErrorListener(this);
                videoView_sdk_videoPlayback.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.ERROR, TAG, "startPlayBack  ", "exception " + e.getMessage());
            setError(e);
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onCompletion ", "isHomeUser and isFailButtonClicked " + isHomeUser + " " +isFailButtonClicked);
        if (isHomeUser && !isFailButtonClicked) {
            setUpResult(10001);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onError  ", "what " + what);
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onError  ", "extra " + extra);

        setUpResult(10002, 125);
        return true;
        // we have handled the error, so that OnCompletionListener will not be triggered
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onResume  ", "isPause,isRecordingStarted,isPlayBackStarted " + isPause + "," + isRecordingStarted + "," + isPlayBackStarted);
        if (isPause) {
            isPause = false;
            // The battery poll removed in onPause resumes while the low-battery dialog is still up.
            if (testState == ParentFragment.TestState.STARTED && dialog != null && dialog.isShowing()) {
                testState = ParentFragment.TestState.HANDLER_STARTED;
                m_handler.post(m_handlerTask);
            }
            // onPause unbound the camera, so initSetup runs the permission, battery and binding
            // chain again. isRecordingStarted stays true until the next stop or exit.
            if (isRecordingStarted) {
                try {
                    textView_recording.setText("00:00");
                    imageView_pause_recording.setVisibility(View.GONE);
                    imageView_recording.setVisibility(View.VISIBLE);
                    imageView_recording.setImageResource(com.pelritix.R.drawable.icon_video_record);
                    initSetup();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            // The flag is cleared because startPlayBack sets it again; the recording strip
            // background turns white here.
            if (isPlayBackStarted) {
                isPlayBackStarted = false;
                startPlayBack();
                recordingLayout.setBackgroundColor(Color.WHITE);
            }
            // isRecordingPaused stays set until the play icon is tapped, so each resume before
            // then re-shows the first frame.
            if (isRecordingPaused) {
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
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onPause", "");
        try {
            // A pause stops the timer and any running recording; isPause lets onResume know there
            // is state to restore.
            isRunning = false;
            isPause = true;

            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            // HANDLER_STARTED means the battery poll is queued. Removing it and marking STARTED
            // lets onResume repost it while the dialog is still showing.
            if (testState == ParentFragment.TestState.HANDLER_STARTED) {
                m_handler.removeCallbacks(m_handlerTask);
                testState = ParentFragment.TestState.STARTED;
            }
            Log.d(TAG, "onPause isRecordingStarted " + isRecordingStarted);
            // The running recording is stopped and the camera unbound, and the elapsed count
            // restarts from zero. isRecordingStarted stays set, so the Finalize callback skips
            // playback.
            if (isRecordingStarted) {
                recordTimer = 0;
                stopVideoCapturing();
                textView_recording.clearAnimation();
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "onPause  ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }



    /**
     * Stops the active recording, which later triggers the Finalize event, clears the reference
     * and unbinds all camera use cases. With no active recording it only unbinds, so calls from
     * several paths, including the Finalize callback itself, never stop a recording twice.
     */
    public final void stopVideoCapturing() {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "stopVideoCapturing", "");
        if (activeRecording != null) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "stopVideoCapturing  ", " activeRecording not null");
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
     * mCameraProvider stays null until the provider future completes, so before that nothing is
     * unbound.
     */
    public final void stopCamera() {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "stopCamera", "");
        if (mCameraProvider != null) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "stopCamera", "mCameraProvider not null");
            mCameraProvider.unbindAll();
            mCameraProvider.unbindAll();
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Clears the QCB listener first, then sends the Result as "execution_output" with the two
     * fatal-dialog flags and RESULT_OK, set on the parent when embedded. Finally it finishes the
     * activity.
     */
    private void returnResult(Result confirmResult, boolean isFatalTest, boolean isFatalTestResponse) {
        if (confirmResult != null) {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "returnResult  ", "confirmResult " + confirmResult.toJSON());
        } else {
            LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "returnResult  ", "confirmResult is null ");
        }


        QCBCommunicator.getInstance().deInitListener();
        Intent intentActivityResult = new Intent();
        intentActivityResult.putExtra("execution_output", confirmResult);
        intentActivityResult.putExtra("FATAL_DIALOG_SHOWN", isFatalTest);
        intentActivityResult.putExtra("FATAL_DIALOG_RESPONSE", isFatalTestResponse);

        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intentActivityResult);
        } else {
            getParent().setResult(Activity.RESULT_OK, intentActivityResult);
        }
        finish();
    }

    /**
     * Home-user completion path: returns only the file path under "file_path", with the custom
     * result code 8013 rather than RESULT_OK.
     */
    public final void returnResultFOH() {
        LoggerSDK.getInstance().log(ManualFrontVideoCameraXActivity.this, Log.INFO, TAG, "returnResultFOH  ", "");
        QCBCommunicator.getInstance().deInitListener();
        Intent intentActivityResult = new Intent();
        intentActivityResult.putExtra("file_path", mFile.getAbsolutePath());
        if (getParent() == null) {
            setResult(8013, intentActivityResult);
        } else {
            getParent().setResult(8013, intentActivityResult);
        }
        finish();
    }

    @Override
    public void isQCBStarted(boolean isQCBRunning) {
        if (!isQCBRunning && qcbGif != null) {
            qcbGif.setVisibility(View.GONE);
        }
    }


    /**
     * Drives the elapsed-time display while a recording runs. As an inner class it updates the
     * activity's recordTimer and label directly.
     */
    public class RecordingCountdownTimer extends CountDownTimer {
        public RecordingCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick adds one second. Example: recordTimer 75 gives sec 15, min 1, hr 0 and
            // "01:15"; 3725 gives hr 1, min 2, sec 5 and the longer form "01:02:05".
            recordTimer++;
            if (recordTimer >= 0) {
                // The record icon switches to the recording drawable on every tick.
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                int sec = recordTimer % 60;
                int min = recordTimer / 60 % 60;
                int hr = recordTimer / 60 / 60 % 60;
                String text = String.format("%02d:%02d", min, sec);
                if (hr > 0)
                    text = String.format("%02d:%02d:%02d", hr, min, sec);
                textView_recording.setText(text);
            } else {
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
        }
    }

}
