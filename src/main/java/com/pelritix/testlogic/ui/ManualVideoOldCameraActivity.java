/*
 * Runs a manual camera video test: it opens the legacy Camera for the front or back lens, shows a
 * live preview, records a clip with MediaRecorder between two taps, then plays the clip back. The
 * user's pass, fail or skip choice becomes a Result, which is returned to the caller through
 * setResult before the activity finishes. Setup runs in a fixed order: a permission check, then a
 * battery check that may poll every second, then startTest to pick the lens, then initialise to
 * attach the surface callback. Once the surface exists, the camera opens and the preview starts.
 * Recording unlocks the camera into the recorder, and releaseMediaRecorder stops the recorder and
 * releases the camera before playback. The isTestStarted field stops any result after the first
 * one from being delivered. Home users (execution mode 0) start playback with a separate button,
 * and when that playback completes the file path is returned with result code 8013 instead of a
 * Result.
 */
package com.pelritix.testlogic.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * One instance serves both camera directions. It is its own listener for clicks, for surface
 * lifecycle events, for recorder errors and info, for player completion and errors, and for the
 * QCB communicator.
 */
public class ManualVideoOldCameraActivity extends SDKContainerActivity implements View.OnClickListener,
        SurfaceHolder.Callback, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener,
        QCBCommunicator.QCBCommunicatorListener, MediaPlayer.OnErrorListener {

    /**
     * initializeUi appends mTestId to this tag, so the log tag differs for each test.
     */
    public String TAG = "VideoBackOldCameraAct";
    /**
     * Shared helper for the execution mode and button shapes; buildResult and initializeUi also
     * create their own JsonUtil instances.
     */
    public JsonUtil jsonUtil = new JsonUtil();;
    /**
     * initializeUi sets this to "front" for test 8014 and to "back" for 8013. startTest maps it to
     * iCameraType, and getOutPutFile reads it for other test ids.
     */
    public String directionValue = "back";
    public LinearLayout linearLayout_sdk_videoViewContainer,linearLayout_sdk_videoViewContainer_foh;
    /**
     * Holds 0 before the test starts, 1 once the permission and battery checks pass and startTest
     * runs, and 2 once a result has been reported. setError and setUpResult do nothing when it is
     * already 2, so only the first outcome is delivered.
     */
    public int isTestStarted = 0;
    /**
     * Cleared when a result is reported and when the activity pauses.
     */
    public boolean isRunning = false;
    public ImageView imageView_recording;
    public TextView textView_warehouse_sdk_skip;
    public VideoView videoView_sdk_videoPlayback, videoView_sdk_videoPlayback_foh;
    public Camera mCamera;
    public MediaRecorder mediaRecorder;
    public SurfaceHolder surfaceHolder;
    /**
     * isRecordingStarted is true from the record tap until the stop tap or a fail tap; onPause
     * uses it to choose between releasing the recorder and releasing only the camera.
     * isPlayBackStarted tells onResume to restart playback.
     */
    public boolean isRecordingStarted = false, isPlayBackStarted = false;
    /**
     * Set only for home users when recording stops, and cleared when the playback button is
     * tapped; onResume uses it to reload the clip's first frame.
     */
    public boolean isRecordingPaused = false;
    /**
     * Set by onPause and cleared by onResume. onResume restores nothing unless it was set, so the
     * first resume after onCreate skips restoration.
     */
    public boolean isPause;
    public String videoFilePath;
    public ImageView imageView_pause_recording;
    public Button button_warehouse_result_sdk_pass;
    public Button button_warehouse_result_sdk_fail;
    public Button button_recording_fail;
    public boolean rearCam;
    public boolean frontCam;
    /**
     * Created by getOutPutFile when recording starts, and null until then. saveFile,
     * startPlayBack, onResume and returnResultFOH dereference it, and setUpResult attaches its
     * path to any result that isn't a skip.
     */
    public File mFile;
    /**
     * A Handler bound to the thread that runs initializeUi, which is the main thread. It runs
     * m_handlerTask, the battery-polling runnable that onPause removes and onResume posts again.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    /**
     * LAUNCHED after setup, HANDLER_STARTED while the battery poll is active, and STARTED once
     * onPause has suspended the poll. onResume reposts the poll only from STARTED.
     */
    public ParentFragment.TestState testState;
    /**
     * Filled only for one device model in setUpcameraForRecording, and read by getOptimalVideoSize
     * when recording starts on that model.
     */
    public List<Camera.Size> mSupportedPreviewSizes;
    public List<Camera.Size> mSupportedVideoSizes;
    /**
     * Extra key carrying "CLOSE_ALL" or "BACK" when the user leaves without a result.
     */
    public final String USER_ACTION = "USER_ACTION";


    public ImageView imageView_playback_pause_foh;
    public ImageView imageView_playback_foh;

    /**
     * True when the execution mode is 0. It changes the fail button text and what happens after
     * recording stops.
     */
    public boolean isHomeUser = false;
    public SurfaceView surfaceView;
    public VideoView videoView;
    public Button button_foh_playback_sdk_fail;
    /**
     * Set by either fail button. saveFile then skips playback, and onCompletion skips the
     * file-path return.
     */
    public boolean isFailButtonClicked = false;
    /**
     * Holds the low-battery dialog so initSetup can dismiss it and the battery poll can cancel it.
     */
    public AlertDialog dialog;

    /**
     * These local constants are not platform facing values; getCameraType maps them to CameraInfo
     * facing constants.
     */
    public int iCameraType = 0;
    public static final int FRONT            = 1;
    public static final int BACK            = 0;

    /**
     * Builds the UI, which also starts the permission and battery checks, and sets up the toolbar.
     * The close-all and title-back controls are wired here because onBackPressed ignores the
     * system back key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeUi();
        updateToolBar();
        // The listener is registered only while QCB runs, but returnResult and returnResultFOH
        // deinitialise it in every case.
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
            public void onClick(View v) {
                LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO,TAG,"linearLayout_sdk_back_title"," ");
                backPressed();
            }
        });

    }

    /**
     * Called from onCreate and again from onSuccess after permission is granted; each call
     * re-inflates the layout and rebinds every view. Any exception during setup is logged and
     * reported through setError as an error result.
     */
    private void initializeUi() {
        setContentView(R.layout.sdk__execution_activity_manual_video_old_camera);
        // With edge-to-edge on, content draws behind the system bars, so the listener pads the
        // root view by their sizes. For example, a 24 px status bar and a 48 px navigation bar
        // give padding (0, 24, 0, 48). Horizontal padding stays zero.
        if(new JsonUtil().isEdgeToEdgeSupported(ManualVideoOldCameraActivity.this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_id_video_camera),
                    new OnApplyWindowInsetsListener() {
                        @NonNull
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(@NonNull View v,
                                                                      @NonNull WindowInsetsCompat insets) {
                            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                            v.setPadding(0, systemBars.top, 0, systemBars.bottom);
                            return insets;
                        }
                    });
        }

        surfaceView = findViewById(R.id.surfaceView_sdk_cameraSurface);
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

        // Execution mode 0 is the home user flow
        if (jsonUtil.getExecutionMode(this) == 0) {
            isHomeUser = true;
            button_recording_fail.setText(getString(R.string.sdk__generic_i_cant));
            button_foh_playback_sdk_fail.setText(getString(R.string.sdk__generic_i_cant));
        }
        try {
            // Each call appends again; for test 8014, one call gives "VideoBackOldCameraAct 8014",
            // and the rerun from onSuccess adds a second " 8014".
            TAG = TAG + " " + mTestId;
            // Test ids other than 8014 and 8013 keep the previous direction, which is "back" by
            // default.
            if (mTestId == 8014){
                directionValue = "front";
            }else if (mTestId == 8013){
                directionValue = "back";
            }

            mRequestPermissionHandler = new SDKPermissionHandler();

            testState = ParentFragment.TestState.LAUNCHED;
            // The no-argument Handler binds to the looper of the current thread, which is the main
            // thread here.
            m_handler = new Handler();
            // Runs before the click listeners are attached. If it throws, the catch below skips
            // that wiring and reports the error.
            initSetup();

            imageView_recording.setOnClickListener(this);
            imageView_pause_recording.setOnClickListener(this);
            button_warehouse_result_sdk_fail.setOnClickListener(this);
            button_warehouse_result_sdk_pass.setOnClickListener(this);
            button_recording_fail.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);
            imageView_playback_foh.setOnClickListener(this);
            button_foh_playback_sdk_fail.setOnClickListener(this);

            // The result buttons start with a transparent style and coloured text; onClick swaps
            // in the selected drawable and white text when one is tapped.
            button_warehouse_result_sdk_fail.setBackground(getResources()
                    .getDrawable(R.drawable.sdk_bottom_layout_transparent_background_fail_button));
            button_warehouse_result_sdk_fail.setTextColor(getResources()
                    .getColor(R.color.sdk_warehouse_button_red));

            button_warehouse_result_sdk_pass.setBackground(getResources()
                    .getDrawable(R.drawable.sdk_bottom_transparent_background_pass_button));
            button_warehouse_result_sdk_pass.setTextColor(getResources()
                    .getColor(R.color.sdk_warehouse_button_green));

            jsonUtil.setButtonShape(this, button_warehouse_result_sdk_fail,
                    button_warehouse_result_sdk_pass);

        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this,Log.INFO,TAG,"initializeUi","excp "+e.getMessage());
            e.printStackTrace();
            setError(e);
        }

    }

    /**
     * Checks the camera permissions for this test id first. With the permissions granted, the test
     * starts when the battery is valid; otherwise a dialog is shown and a poll waits for the
     * battery. Without the permissions, handlePermission is called; onSuccess reruns initializeUi
     * and onFailed reports a skip.
     */
    private void initSetup() throws Exception {
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "initSetup", " ");
        AppUtils appUtils = new AppUtils(ManualVideoOldCameraActivity.this);
        BMSPermissionUtils permissionUtils = new BMSPermissionUtils(ManualVideoOldCameraActivity.this);
        String[] permissionArray = permissionUtils.getCameraPermissionArray(ManualVideoOldCameraActivity.this, mTestId);
        if (mRequestPermissionHandler.isPermissionGranted(ManualVideoOldCameraActivity.this, permissionArray)) {
            // A battery dialog left from an earlier call (from onResume or onSuccess) is dismissed
            // before the checks run again.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if(appUtils.isBatteryLevelValid()){
                // Set to 1 before startTest, so any result that startTest reports still passes the
                // isTestStarted guard.
                isTestStarted = 1;
                startTest();
                initialise();
            } else {
                // Battery is low, cancel any active dialog first
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showBatteryLowDialog();
                // Marks the poll as running so onPause knows to remove it.
                testState = ParentFragment.TestState.HANDLER_STARTED;
                // Poll the battery level every second until it is valid
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (appUtils.isBatteryLevelValid()) {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                            try {
                                isTestStarted = 1;
                                startTest();
                                initialise();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // The first check runs at once on the calling thread; later checks come from
                // m_handler.
                m_handlerTask.run();
            }
        } else {
            handlePermission(ManualVideoOldCameraActivity.this, permissionArray, ManualVideoOldCameraActivity.this);
        }
    }


    /**
     * Shows the recording area and registers for surface callbacks; the camera opens in
     * surfaceCreated, or right away when the surface is already valid. Any failure is reported as
     * a fail with reason 120.
     */
    private void initialise() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialise ", " ");
            recordingLayout.setVisibility(View.VISIBLE);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            // Older platform versions need push buffers for a camera preview surface; newer ones
            // ignore the call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // A surface that already exists gets no surfaceCreated call for a callback added now.
            if (mCamera == null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                setUpcameraForRecording();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialise", " error " + e.getMessage());
            setUpResult(10002, 120);
        }

    }


    /**
     * Records which camera features the device reports and sets iCameraType from directionValue.
     * If the chosen lens is missing, a skip with reason 119 is reported; initSetup still calls
     * initialise afterwards, but isTestStarted is then 2, so later results are dropped.
     */
    private void startTest() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"startTest"," ");
        frontCam = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        rearCam = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (directionValue.equalsIgnoreCase("back")) {
            iCameraType = BACK;
            if(!rearCam)
                setUpResult(10004, 119);
        }else{
            iCameraType = FRONT;
            if(!frontCam)
                setUpResult(10004, 119);
        }
    }

    /**
     * Dispatches on the clicked view's id: record, stop, home-user playback, pass, fail, recording
     * fail, skip and home-user playback fail.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imageView_recording) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "imageView_recording ");
            // The record icon is swapped for the stop icon before recording begins.
            imageView_recording.setVisibility(View.GONE);
            imageView_pause_recording.setVisibility(View.VISIBLE);
            isRecordingStarted = true;
            // A recorder is started only when LibConstants.isReleasedAPK is true; otherwise the
            // icons and flag change but nothing is recorded.
            if (LibConstants.isReleasedAPK) {
                try {
                    startRecording();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.imageView_pause_recording) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "imageView_pause_recording ");
            // Stopping cancels the elapsed-time counter and releases the recorder and camera
            // before saveFile switches to playback.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            textView_recording.setText("");
            isRecordingStarted = false;
            if (isHomeUser) {
                // Lets onResume reload the first frame if the user leaves before tapping playback.
                isRecordingPaused = true;
            }
            releaseMediaRecorder();
            saveFile();
        } else if (id == R.id.imageView_playback_foh) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "imageView_playback_foh ");
            // Home users start playback here. Only the play icon is hidden, because the pause icon
            // is set INVISIBLE and keeps its place in the layout.
            isPlayBackStarted = true;
            isRecordingPaused = false;
            videoView_sdk_videoPlayback_foh.setVisibility(View.VISIBLE);
            imageView_playback_foh.setVisibility(View.GONE);
            imageView_playback_pause_foh.setVisibility(View.INVISIBLE);
            startPlayBack();
        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_pass ");
            button_warehouse_result_sdk_pass.setBackground(getResources()
                    .getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
            button_warehouse_result_sdk_pass.setTextColor(getResources()
                    .getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_warehouse_result_sdk_pass);
            // Pass is reported with reason 201; setUpResult attaches the recorded file's path when
            // there is one.
            setUpResult(10001, 201);
        } else if (id == R.id.button_warehouse_result_sdk_fail) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_fail ");
            button_warehouse_result_sdk_fail.setBackground(getResources()
                    .getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_warehouse_result_sdk_fail.setTextColor(getResources()
                    .getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_warehouse_result_sdk_fail);
            // Fail after playback is reported with reason 106.
            setUpResult(10002, 106);

        } else if (id == R.id.button_recording_fail) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "button_recording_fail ");
            button_recording_fail.setBackground(getResources()
                    .getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_recording_fail.setTextColor(getResources()
                    .getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_recording_fail);
            // The fail button and stop icon are disabled, so a second tap can't release the
            // recorder again or start saveFile. isFailButtonClicked keeps saveFile from opening
            // playback.
            button_recording_fail.setEnabled(false);
            imageView_pause_recording.setClickable(false);
            isFailButtonClicked = true;
            // The recorder and camera are released at once, even though the result is reported
            // later.
            releaseMediaRecorder();
            if (isRecordingStarted) {
                isRecordingStarted = false;
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                textView_recording.setText("");
            }
            // The fail result is posted to the main looper one second later, so the selected
            // styling is visible until the activity finishes.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpResult(10002, 106);
                }
            }, 1000);
        } else if (id == R.id.textView_warehouse_sdk_skip) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "textView_warehouse_sdk_skip ");
            // Skips are reported with reason 117, and setUpResult leaves the file path out for
            // skips.
            setUpResult(10004, 117);
        } else if (id == R.id.button_foh_playback_sdk_fail) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "button_recording_fail ");
            button_foh_playback_sdk_fail.setBackground(getResources()
                    .getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_foh_playback_sdk_fail.setTextColor(getResources()
                    .getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_foh_playback_sdk_fail);
            // Unlike the recording fail, this fail is reported at once, with no delay.
            button_foh_playback_sdk_fail.setEnabled(false);
            imageView_pause_recording.setClickable(false);
            isFailButtonClicked = true;
            setUpResult(10002, 106);
        }

    }

    /**
     * Runs after the stop tap. It does nothing if a fail button was tapped, because that path
     * reports a result instead. The extra releaseMediaRecorder call has no effect, because the
     * first release set both fields to null.
     */
    private void saveFile() {
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "saveFile", " ");
        if (!isFailButtonClicked){
            releaseMediaRecorder();

            // Home users see the clip's first frame and start playback with a button, while other
            // users get playback at once.
            if (isHomeUser) {
                imageView_recording.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
                surfaceView.setVisibility(View.GONE);
                linearLayout_sdk_videoViewContainer_foh.setVisibility(View.VISIBLE);
                videoView_sdk_videoPlayback_foh.setVideoPath(mFile.getAbsolutePath());
                // Seeking to 1 ms gives the VideoView a frame to show before play is tapped.
                videoView_sdk_videoPlayback_foh.seekTo(1);
            } else {
                LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "startRecording", "onVideo Saved callback boh ");
                imageView_recording.setVisibility(View.GONE);
                surfaceView.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
                linearLayout_sdk_videoViewContainer.setVisibility(View.VISIBLE);
                startPlayBack();
            }
        }
    }


    /**
     * Returns the main-thread executor for this context.
     */
    private Executor getExecutor() {
        return ContextCompat.getMainExecutor(this);
    }


    /**
     * Reports an error (10003) with reason 118 and the exception attached. Like setUpResult, it
     * reports only while isTestStarted is not yet 2.
     */
    private void setError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", " error" + e.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            Result confirmResult = new ResultBuilder().getResult(10003, 118, null, e, mTestId);
            buildResult(confirmResult);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }


    /**
     * Builds on the Result from ResultBuilder. When the test result is 0, the test is marked fatal
     * and the execution mode is 1, 5 or 6, the user is asked whether to continue; in mode 0, or
     * for a non-fatal test, the result is returned directly. An exception here is only logged, so
     * no result is returned and the activity stays open.
     */
    private void buildResult(Result confirmResult) {
        try {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.ERROR, TAG, "buildResult ","");
            if (confirmResult.getTestResult() == 0 && new JsonUtil().isFatalTest(ManualVideoOldCameraActivity.this, mTestId) &&
                    (new JsonUtil().getExecutionMode(ManualVideoOldCameraActivity.this) == 1
                            || new JsonUtil().getExecutionMode(ManualVideoOldCameraActivity.this) == 5
                            || new JsonUtil().getExecutionMode(ManualVideoOldCameraActivity.this) == 6)) {
                showFatalTestContinueDialog(confirmResult);
            } else {
                returnResult(confirmResult,false,false);
            }
        }catch (Exception e){
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.ERROR, TAG, "buildResult ","excp "+ e.getMessage());
        }

    }

    /**
     * Shows a non-cancelable dialog that adds an isEarlyExit flag to the result's data map. Yes
     * sets it to true and returns with the dialog marked as shown and continued; No sets it to
     * false and returns with the dialog marked as shown but not continued.
     */
    @Override
    public void showFatalTestContinueDialog(Result confirmResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            HashMap<String, Object> map;
            if(confirmResult!=null){
                if(confirmResult.getData()!=null){
                    Object data=confirmResult.getData();
                    Log.d(TAG,data.toString());
                    // An existing data map is reused, so the file path put there by setUpResult
                    // stays next to the new flag.
                    map = (HashMap<String, Object>) confirmResult.getData();
                    map.put("isEarlyExit", true);
                    confirmResult.setData(null);
                } else {
                    map = new HashMap<String, Object>();
                    map.put("isEarlyExit", true);
                }
            }else{
                map = new HashMap<String, Object>();
                map.put("isEarlyExit", true);
            }
            confirmResult.setData(map);
            returnResult(confirmResult,true,true);

        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            HashMap<String, Object> map;
            if (confirmResult.getData() != null) {
                map = (HashMap<String, Object>) confirmResult.getData();
                map.put("isEarlyExit", false);
                confirmResult.setData(null);
            } else {
                map = new HashMap<String, Object>();
                map.put("isEarlyExit", false);
            }
            confirmResult.setData(map);
            // The second flag tells the caller that the user declined to continue.
            returnResult(confirmResult, true, false);
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(ManualVideoOldCameraActivity.this);
        // Colours are applied after show(), because an AlertDialog creates its buttons when it is
        // shown.
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }
    /**
     * Non-cancelable, so the user either waits for the poll in initSetup to cancel it or taps OK.
     * OK stops the poll and reports a skip with reason 109.
     */
    public void showBatteryLowDialog() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "showBatteryLowDialog ", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

        builder.setCancelable(false);
        builder.setTitle(R.string.sdk__manual_front_video_test_alert_title_low_battery);
        builder.setMessage(R.string.sdk__manual_front_video_test_alert_message_low_battery);
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                m_handler.removeCallbacks(m_handlerTask);
                setUpResult(10004, 109);
            }
        });
        // Stored in the field so initSetup and the battery poll can close it.
        dialog = builder.create();
        dialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(ManualVideoOldCameraActivity.this);
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }


    // Result codes: 10001 passed, 10002 failed, 10003 error, 10004 skipped
    private void setUpResult(int testReultResult, int reason) {
        // Builds the outcome once: later calls find isTestStarted at 2 and only log. For example,
        // a fail tap after recording gives code 10002, reason 106 and data {"File path": path};
        // the Result passed on is the one ResultBuilder makes from these values.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + reason);
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(reason);
            // Skips carry no path even when a clip exists; passes and fails carry it whenever a
            // recording created mFile.
            if (mFile != null && testReultResult != 10004) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("File path", mFile.getAbsolutePath());
                result.setData(map);
            }
            Result confirmResult = new ResultBuilder().getResult(testReultResult, reason, result.getData(), null, mTestId);
            buildResult(confirmResult);
        } else {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * Goes straight to returnResultFOH, which returns the file path; unlike the two-argument
     * overload, it does not check isTestStarted.
     */
    private void setUpResult(int errorExitCode) {
        returnResultFOH();
    }

    @Override
    public void closeAll() {
        // Cancels the counter and releases the recorder and camera before returning
        // RESULT_CANCELED with USER_ACTION set to "CLOSE_ALL". Any exception from the release is
        // logged, and the activity still finishes.
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "closeAll ", "");
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        Intent intent = new Intent();
        try {
            releaseMediaRecorder();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "closeAll ", "excp " + e.getMessage());
        }
        intent.putExtra(USER_ACTION, "CLOSE_ALL");
        // When the activity is embedded in a parent activity, the result is set on the parent so
        // it reaches the caller.
        if (getParent() == null) {
            setResult(RESULT_CANCELED, intent);
        } else {
            getParent().setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void backPressed() {
        // Does the same teardown as closeAll but tags the exit as "BACK". A release exception here
        // is routed to setError instead of only being logged.
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "backPressed ", "");
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        try {
            releaseMediaRecorder();
        } catch (Exception e) {
            setError(e);
        }
        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, "BACK");
        if (getParent() == null) {
            setResult(RESULT_CANCELED, intent);
        } else {
            getParent().setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * The system back key is ignored; only the toolbar's back control leaves the test.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onSuccess() {
        // Permission was granted, so the whole UI is rebuilt; initializeUi runs initSetup again,
        // which can now pass the permission check. The toolbar buttons are rewired because their
        // views come from the new layout.
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "permission  ", "onSuccess");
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
            public void onClick(View v) {
                LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO,TAG,"linearLayout_sdk_back_title"," ");
                backPressed();
            }
        });
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "permission  ", "onFailed");
        // A permission denial is reported as a skip with reason 107.
        setUpResult(10004, 107);
    }

    /**
     * Opens the camera for the chosen lens, rotates its preview display by 270 degrees for one
     * device model and by 90 degrees otherwise, and starts the preview on the surface. Any failure
     * is reported as a fail with reason 120.
     */
    private void setUpcameraForRecording() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpcameraForRecording", " ");
            mCamera = Camera.open(getCameraType());
            if (mCamera != null) {
                String model = Build.MODEL;
                if (model.contains("Nexus 5X")) {
                    mCamera.setDisplayOrientation(270);
                } else {
                    mCamera.setDisplayOrientation(90);
                }
                // The camera parameters are read and written back unchanged. Only for this model
                // are the preview and video size lists saved, for startRecording to use.
                if (model.equalsIgnoreCase("Q339")) {
                    Camera.Parameters mParameters = mCamera.getParameters();
                    mSupportedPreviewSizes = mParameters.getSupportedPreviewSizes();
                    mSupportedVideoSizes = mParameters.getSupportedVideoSizes();
                    mCamera.setParameters(mParameters);
                }else{
                    Camera.Parameters mParameters = mCamera.getParameters();
                    mCamera.setParameters(mParameters);
                }
                // A preview display must be set before startPreview; without it, the preview has
                // no surface to draw to.
                mCamera.setPreviewDisplay(surfaceHolder);
                mCamera.startPreview();
            } else {
                setUpResult(10002, 120);
            }

        } catch (Exception e) {
            e.printStackTrace();
            setUpResult(10002, 120);
        }
    }

    /**
     * Maps the local BACK or FRONT value to the platform facing constant; any value other than
     * BACK counts as front.
     */
    public int getCameraType() {
        return (iCameraType == BACK ? Camera.CameraInfo.CAMERA_FACING_BACK
                : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Sets up MediaRecorder in the order it requires: unlock the camera, hand it over, set the
     * sources, set the format and encoders or a profile, set the output file, prepare, start.
     * Device models get different settings below. Any exception is reported as a fail with reason
     * 120.
     */
    @SuppressLint("NewApi")
    public void startRecording() throws IllegalStateException, IOException {
        try {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "startRecording", " ");
            recordingLayout.setVisibility(View.VISIBLE);
            mediaRecorder = new MediaRecorder();
            // The camera must be unlocked before the recorder can use it; releaseCamera locks it
            // again before releasing it.
            mCamera.unlock();
            mediaRecorder.setCamera(mCamera);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            String model = Build.MODEL;
            // These models record audio from the CAMCORDER source instead of the microphone.
            if(model.equals("506SH")||model.equals("502SH")||model.equals("404SH")||model.equals("503SH")){
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }else{
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            // These models use the high-quality profile, forced to MPEG-4 with H.264 video at 15
            // fps.
            if(model.equalsIgnoreCase("VITA")||model.equalsIgnoreCase("Nova_P2")||model.equalsIgnoreCase("Lenovo TB3-710I")){
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                profile.quality = CamcorderProfile.QUALITY_HIGH;
                profile.videoCodec = MediaRecorder.VideoEncoder.H264;
                profile.videoFrameRate = 15;
                mediaRecorder.setProfile(profile);
            }else if (model.equalsIgnoreCase("Q339")) {
                // The frame size is matched to the on-screen surface size. If no size is found,
                // videoSize is null, the next line throws, and the catch reports a fail.
                Camera.Size videoSize = getOptimalVideoSize(mSupportedVideoSizes, mSupportedPreviewSizes, surfaceView.getWidth(), surfaceView.getHeight());
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                profile.videoFrameWidth = videoSize.width;
                profile.videoFrameHeight = videoSize.height;
                mediaRecorder.setProfile(profile);
            }else if((model.contains("SM-J2")) || model.equals("SM-J120G") || model.equals("Micromax Q424")
                    || model.equals("vivo Y21") || model.equals("P5W") || model.equals("MotoE2")||model.equals("MotoE2(4G-LTE)")
                    || model.equals("Evolve BBG100-1")|| model.equals("Evolve BBG100")) {
                // On these models the front camera gets an explicit MPEG-4 format with default
                // encoders at 15 fps instead of a profile; the back camera uses a profile.
                if (getCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                    mediaRecorder.setVideoFrameRate(15);
                } else {
                    mediaRecorder.setProfile(CamcorderProfile.get(getCameraType(), getSupportedVideoQuality()));
                }
            }else{
                // The default path uses the profile for the selected lens at the quality from
                // getSupportedVideoQuality.
                mediaRecorder.setProfile(CamcorderProfile.get(getCameraType(), getSupportedVideoQuality()));
            }
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // The orientation hint rotates the saved clip to match the 90 or 270 degree preview
            // rotation.
            mediaRecorder.setOrientationHint(getOrientationHint());
            // getOutPutFile also sets mFile, so this is where the file that playback and results
            // rely on gets created.
            mediaRecorder.setOutputFile(getOutPutFile());
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // With Long.MAX_VALUE as the duration the timer will not finish within any recording,
            // and each one-second tick advances the elapsed-seconds counter.
            countdownTimer = new RecordingCountdownTimer(Long.MAX_VALUE, 1000);
            countdownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
            setUpResult(10002, 120);
        }

    }


    /**
     * The front camera gets 270 degrees and the back camera 90.
     */
    public int getOrientationHint() {
        if (iCameraType == FRONT) {
            String model = Build.MODEL;
            if (model.contains("Nexus 5X")) {
                return 270;
            } else {
                return 270;
            }
        } else {
            return 90;
        }
    }


    /**
     * Picks, from the supported video sizes, one that is also a preview size. It prefers sizes
     * within 0.1 of the target aspect ratio and, among those, the height closest to h. For
     * example, with w=1280 and h=720 (ratio 1.778), 1920x1080 matches the ratio but is skipped if
     * it is not a preview size, and 1280x720 is then chosen with a difference of 0.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes, List<Camera.Size> previewSizes, int w, int h) {

        final double ASPECT_TOLERANCE = 0.1;

        double targetRatio = (double) w / h;

        // A null video size list falls back to the preview sizes, so every candidate then passes
        // the preview check.
        if (supportedVideoSizes == null) supportedVideoSizes = previewSizes;

        Camera.Size optimalSize = null;



        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        for (Camera.Size size : supportedVideoSizes) {

            double ratio = (double) size.width / size.height;

            // Sizes whose width-to-height ratio differs from the target by more than 0.1 are
            // skipped in the first pass.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;

            // The strict less-than keeps the first size found when two heights are equally close.
            if (Math.abs(size.height - targetHeight) < minDiff) {

                // Size equality compares width and height, so a video size is accepted only if the
                // preview list holds the same dimensions.
                if (previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }

            }

        }


        // If nothing matched the ratio, a second pass ignores the ratio and takes the nearest
        // height among the preview sizes. The method returns null when no video size is a preview
        // size.
        if (optimalSize == null) {

            minDiff = Double.MAX_VALUE;

            for (Camera.Size size : supportedVideoSizes) {

                if (Math.abs(size.height - targetHeight) < minDiff) {

                    if (previewSizes.contains(size)) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }

            }

        }

        return optimalSize;

    }


    @SuppressLint("NewApi")
    private int getSupportedVideoQuality() {
        // The selected camera's profiles are checked for 720p, then 480p, then QUALITY_HIGH is used.
        // QUALITY_LOW is returned only if hasProfile throws, and in that case setError has already
        // reported the error.
        int videoQuality = CamcorderProfile.QUALITY_LOW;
        try {
            if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_720P)) {
                videoQuality = CamcorderProfile.QUALITY_720P;
            } else if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_480P)) {
                videoQuality = CamcorderProfile.QUALITY_480P;
            } else {
                videoQuality = CamcorderProfile.QUALITY_HIGH;
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError(e);
        }
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "getSupportedVideoQuality", " videoQuality " + videoQuality);
        return videoQuality;
    }

    /**
     * Plays the clip from mFile; whether the file exists and its size are only logged, and
     * playback is tried in both cases. Completion goes to onCompletion, player errors go to
     * onError as a fail with reason 125, and an exception here, such as a null mFile, goes to
     * setError.
     */
    private void startPlayBack() {
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "startPlayBack  ", "");
        try {
            videoFilePath = mFile.getAbsolutePath();
            File vFile = new File(videoFilePath);
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file not null ");
            if (vFile.exists()) {
                LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file present ");
                LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file size " + vFile.length());
            } else {
                LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file not present ");
            }
            // Home users play in the second video view, which saveFile has already made visible.
            // Other users get the first view shown and the camera surface hidden here.
            if (isHomeUser) {
                isPlayBackStarted = true;
                videoView_sdk_videoPlayback_foh.setVideoPath(videoFilePath);
                videoView_sdk_videoPlayback_foh.setOnCompletionListener(this);
                videoView_sdk_videoPlayback_foh.setOnErrorListener(this);
                videoView_sdk_videoPlayback_foh.start();
            } else {
                isPlayBackStarted = true;

                videoView_sdk_videoPlayback.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);

                videoView_sdk_videoPlayback.setVideoPath(videoFilePath);
                videoView_sdk_videoPlayback.setOnCompletionListener(this);
                videoView_sdk_videoPlayback.setOnErrorListener(this);
                videoView_sdk_videoPlayback.start();
            }


        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startPlayBack  ", "exception " + e.getMessage());
            setError(e);
        }
    }

    /**
     * Does work only after onPause. If recording was cut off, the recorder is already released, so
     * the record controls are reset and setup reruns from the permission check. Interrupted
     * playback restarts from the beginning, a stopped home-user clip shows its first frame again,
     * and a suspended battery poll is posted again.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onResume  ", "isPause,isRecordingStarted,isPlayBackStarted " + isPause+","+isRecordingStarted+","+isPlayBackStarted);

        if (isPause) {
            isPause = false;
            if (isRecordingStarted) {
                try {
                    // The counter was reset to 0 in onPause, so the display starts again from
                    // "00:00".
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
            // The poll resumes only while the test hasn't started and onPause had suspended it.
            if (testState == ParentFragment.TestState.STARTED && isTestStarted == 0 && m_handlerTask != null) {
                testState = ParentFragment.TestState.HANDLER_STARTED;
                m_handler.post(m_handlerTask);
            }
            // When the activity was idle, the preview is reopened if the surface is still valid
            // and visible; surfaceHolder is null until initialise has run.
            if (!isRecordingStarted && mCamera == null && surfaceHolder != null
                    && surfaceHolder.getSurface().isValid() && surfaceView.getVisibility() == View.VISIBLE) {
                setUpcameraForRecording();
            }
        }

    }


    /**
     * Cancels the elapsed-time counter and suspends the battery poll. It releases the recorder and
     * camera if recording, or only the camera otherwise, so nothing holds the camera while paused.
     * onResume restores the state from the flags left here.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onPause", "");
        try {
            isRunning = false;
            isPause = true;
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            if (testState == ParentFragment.TestState.HANDLER_STARTED) {
                m_handler.removeCallbacks(m_handlerTask);
                // STARTED marks the poll as suspended, which is the state onResume checks before
                // posting it again.
                testState = ParentFragment.TestState.STARTED;
            }

            Log.d(TAG,"onPause isRecordingStarted "+isRecordingStarted);
            if (isRecordingStarted) {
                // Resets the elapsed seconds so a new recording after resume counts from zero.
                recordTimer = 0;
                releaseMediaRecorder();
                textView_recording.clearAnimation();
            } else {
                releaseCamera();
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onPause  ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * stop, reset, release, and then the camera. Each field is set to null after release, so
     * repeated calls do nothing. An exception from stop is only printed and the later steps still
     * run. An exception at any later step is only printed, and the steps after it, including
     * releaseCamera, do not run.
     */
    private void releaseMediaRecorder() {
        try {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "releaseMediaRecorder", " ");
            if (mediaRecorder != null) {
                try {
                    // stop throws a RuntimeException when called with no valid recorded data, for
                    // example right after start; catching it lets reset and release still run.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            releaseCamera();


        } catch (Exception e) {
            e.printStackTrace();
        }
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
     * Chooses the file name from the test id: 8014 gives manual_front_video.mp4 and 8013 gives
     * manual_back_video.mp4. Other ids use front_camera.mp4 or back_camera.mp4 from the direction.
     * The created file is stored in mFile and its absolute path is returned.
     */
    private String getOutPutFile() {
        String fileName = "back_camera.mp4";
        if (mTestId == 8014) {
            fileName = "manual_front_video.mp4";
        }else if (mTestId == 8013){
            fileName = "manual_back_video.mp4";
        }else {
            if(directionValue == "front"){
                fileName = "front_camera.mp4";
            }else{
                fileName = "back_camera.mp4";
            }
        }

        mFile = new AppUtils(ManualVideoOldCameraActivity.this).createFile(fileName);
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "getOutPutFile  ", "mFile " + mFile.getAbsolutePath());
        return mFile.getAbsolutePath();
    }

    /**
     * Opens the camera whenever the surface is created, including again after it was destroyed and
     * recreated.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        setUpcameraForRecording();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {


    }

    /**
     * Only logs; the camera is released in onPause instead.
     */
    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "surfaceDestroyed ", "");
    }

    /**
     * Only home users act on completion: unless a fail button was tapped, the file path is
     * returned through the one-argument setUpResult. Other users still have to choose pass or
     * fail.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onCompletion  ", "");
        if(isHomeUser){
            if(!isFailButtonClicked)
                setUpResult(10001);
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "Media recorder onError", " what " + what);
        // Any recorder error fails the test with reason 125.
        setUpResult(10002, 125);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onError of videoPlayback ", "what " + what);
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "onError of videoPlayback ", "extra " + extra);
        setUpResult(10002, 125);
        // Returning true marks the error as handled, so MediaPlayer doesn't also call
        // onCompletion.
        return true;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "Media recorder onInfo", " what " + what + " extra " + extra);
        // Only MEDIA_RECORDER_INFO_UNKNOWN counts as a failure; other info events are only logged.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
            setUpResult(10002, 125);
        }
    }

    /**
     * Stops the preview, locks the camera back from the recorder and releases it. If a step
     * throws, the exception is logged and mCamera stays non-null.
     */
    private void releaseCamera() {
        try {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "releaseCamera", " ");
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "releaseCamera ", "Error " + e.getMessage());
            e.printStackTrace();
        }


    }
    /**
     * Releases the recorder and camera before finishing. It then returns RESULT_OK with the Result
     * under "execution_output", plus two flags that tell the caller whether the fatal-test dialog
     * was shown and what the user answered.
     */
    private void returnResult(Result confirmResult,boolean isFatalDialogShown,boolean isTestContinued) {

        releaseMediaRecorder();

        if (confirmResult != null) {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "returnResult  ", "confirmResult " + confirmResult.toJSON());
        } else {
            LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "returnResult  ", "confirmResult is null ");
        }

        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("execution_output", confirmResult);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isTestContinued);
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        finish();

    }

    /**
     * Returns result code 8013, not RESULT_OK, with the recorded clip's path under "file_path"; it
     * depends on mFile having been set by a recording.
     */
    private void returnResultFOH() {
        LoggerSDK.getInstance().log(ManualVideoOldCameraActivity.this, Log.INFO, TAG, "returnResultFOH  ", "");
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("file_path", mFile.getAbsolutePath());
        if (getParent() == null) {
            setResult(8013, intent);
        } else {
            getParent().setResult(8013, intent);
        }

        finish();

    }

    /**
     * Hides the QCB indicator when QCB reports that it has not started.
     */
    @Override
    public void isQCBStarted(boolean isQCBStarted) {
        if (!isQCBStarted) {
            if (qcbGif != null) {
                qcbGif.setVisibility(View.GONE);
            }
        }
    }

    public LinearLayout recordingLayout;
    public TextView textView_recording;
    public RecordingCountdownTimer countdownTimer;
    /**
     * Elapsed recording seconds, raised once per tick and reset to 0 in onPause.
     */
    public int recordTimer = 0;


    /**
     * A CountDownTimer used to count up: its remaining time is ignored, and each one-second tick
     * updates the recording icon and the elapsed-time text.
     */
    public class RecordingCountdownTimer extends CountDownTimer {
        public RecordingCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            recordTimer++;

            if (recordTimer >= 0) {

                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                // The minutes field wraps every 60 minutes. For example, 75 seconds gives "01:15".
                String mmss = String.format("%02d:%02d", recordTimer / 60 % 60, recordTimer % 60);
                String vTimeTxt = mmss;

                // Hours appear from 3600 seconds on; for example, 3725 seconds gives "01:02:05".
                if (recordTimer / 60 / 60 % 60 > 0) {
                    String hhmmss = String.format("%02d:%02d:%02d", recordTimer / 60 / 60 % 60, recordTimer / 60 % 60, recordTimer % 60);
                    vTimeTxt = hhmmss;
                }

                textView_recording.setText(vTimeTxt);
            } else {
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }

        /**
         * Left empty; the duration of Long.MAX_VALUE is never reached during a recording.
         */
        @Override
        public void onFinish() {
        }

    }

}
