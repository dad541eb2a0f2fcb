package com.pelritix.testlogic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
 * Records a video with the legacy android.hardware.Camera API for the camera chosen by mTestId,
 * plays it back, and reports one result. Execution mode 0 (home user) uses the _foh views and
 * finishes after playback completes. Other modes play back in the other container and wait for
 * pass or fail.
 */
public class ManualFrontVideoOldCameraActivity extends SDKContainerActivity implements View.OnClickListener, SurfaceHolder.Callback, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener, QCBCommunicator.QCBCommunicatorListener, MediaPlayer.OnErrorListener {

    public static final int BACK = 0;

    public static final int FRONT = 1;

    public String TAG = "VideoFrontOldCameraAct";

    public JsonUtil jsonUtil = new JsonUtil();

    public Camera mCamera;

    public List<Camera.Size> mSupportedPreviewSizes;

    public List<Camera.Size> mSupportedVideoSizes;

    public ImageView imageView_recording;

    public VideoView videoView;

    public TextView textView_recording;

    public AlertDialog dialog;
    public LinearLayout linearLayout_sdk_videoViewContainer, linearLayout_sdk_videoViewContainer_foh;
    public VideoView videoView_sdk_videoPlayback, videoView_sdk_videoPlayback_foh;
    public SurfaceView surfaceView;
    public String videoFilePath;
    public SurfaceHolder surfaceHolder;
    public File mFile;
    public LinearLayout recordingLayout;
    public boolean isPause;
    /**
     * 0 before the test starts, 1 once startTest has run, 2 once a result has been reported.
     * setUpResult(int, int) and setError act only while this is not 2, so the first reported
     * result wins and later callbacks are logged and ignored.
     */
    public int isTestStarted = 0;
    public boolean isRunning = false;
    public MediaRecorder mediaRecorder;

    public final String USER_ACTION = "USER_ACTION";

    public Handler m_handler;

    public Runnable m_handlerTask;

    /*==========================================================================
        Recording Part
       =========================================================================*/

    public RecordingCountdownTimer countdownTimer;

    // elapsed recording time in seconds
    public int recordTimer = 0;

    public ParentFragment.TestState testState;

    public String directionValue = "back";

    public boolean frontCam;
    public boolean rearCam;
    public int iCameraType;
    public boolean isRecordingStarted = false;
    public ImageView imageView_pause_recording;
    public Button button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass, button_recording_fail, button_foh_playback_sdk_fail;
    public TextView textView_warehouse_sdk_skip;
    public ImageView imageView_playback_foh, imageView_playback_pause_foh;
    public boolean isPlayBackStarted = false;
    public boolean isRecordingPaused = false;
    public boolean isHomeUser = false;
    public boolean isFailButtonClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeUi();
        updateToolBar();
        // The QCB listener is registered only while QCB runs. returnResult detaches it on every
        // exit with a result.
        if (isQCBRunning()) {
            QCBCommunicator.getInstance().setListener(ManualFrontVideoOldCameraActivity.this);
        }

        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "closeAll click");
                closeAll();
            }
        });

        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "linearLayout_sdk_back_title", " ");
                backPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.

    }


    private void initializeUi() {
        setContentView(R.layout.sdk__execution_activity_manual_video_old_camera);

        // The root view is padded by the system bar insets at top and bottom only, so content is
        // not drawn under the status and navigation bars.
        if (new JsonUtil().isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_id_video_camera), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insetsCompat) {
                    Insets systemBarsInsets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                    view.setPadding(0, systemBarsInsets.top, 0, systemBarsInsets.bottom);
                    return insetsCompat;
                }
            });

        }


        surfaceView = (SurfaceView) findViewById(R.id.surfaceView_sdk_cameraSurface);
        imageView_recording = (ImageView) findViewById(R.id.imageView_recording);

        textView_recording = (TextView) findViewById(R.id.textView_recording);
        recordingLayout = (LinearLayout) findViewById(R.id.recordingLayout);
        linearLayout_sdk_videoViewContainer = (LinearLayout) findViewById(R.id.linearLayout_sdk_videoViewContainer);
        linearLayout_sdk_videoViewContainer_foh = (LinearLayout) findViewById(R.id.linearLayout_sdk_videoViewContainer_foh);
        videoView_sdk_videoPlayback = (VideoView) findViewById(R.id.videoView_sdk_videoPlayback);
        videoView_sdk_videoPlayback_foh = (VideoView) findViewById(R.id.videoView_sdk_videoPlayback_foh);
        imageView_pause_recording = (ImageView) findViewById(R.id.imageView_pause_recording);
        button_warehouse_result_sdk_fail = (Button) findViewById(R.id.button_warehouse_result_sdk_fail);
        button_warehouse_result_sdk_pass = (Button) findViewById(R.id.button_warehouse_result_sdk_pass);
        button_recording_fail = (Button) findViewById(R.id.button_recording_fail);
        textView_warehouse_sdk_skip = (TextView) findViewById(R.id.textView_warehouse_sdk_skip);
        imageView_playback_foh = (ImageView) findViewById(R.id.imageView_playback_foh);
        imageView_playback_pause_foh = (ImageView) findViewById(R.id.imageView_playback_pause_foh);
        button_foh_playback_sdk_fail = (Button) findViewById(R.id.button_foh_playback_sdk_fail);

        // Execution mode 0 selects the home-user flow and relabels both fail buttons.
        if(jsonUtil.getExecutionMode(ManualFrontVideoOldCameraActivity.this) == 0)
        {
            isHomeUser = true;
            button_recording_fail.setText(getString(R.string.sdk__generic_i_cant));
            button_foh_playback_sdk_fail.setText(getString(R.string.sdk__generic_i_cant));
        }


        // The test id is appended on every call, and initializeUi also runs from onSuccess.
        try {
            TAG = TAG + " " + mTestId;
            // Only 8014 selects the front camera. Any other id keeps the default "back".
            if (mTestId == 8014) {
                directionValue = "front";
            } else if (mTestId == 8013) {
                directionValue = "back";
            }


            // Any exception in this block is reported through setError, which reports only the
            // first result.
            mRequestPermissionHandler = new SDKPermissionHandler();
            testState = ParentFragment.TestState.LAUNCHED;
            m_handler = new Handler();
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
            jsonUtil.setButtonShape(ManualFrontVideoOldCameraActivity.this, button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass);

        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "initializeUi", "excp " + e.getMessage());
            e.printStackTrace();
            setError(e);
        }

    }

    private void initSetup() throws Exception {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "initSetup", " ");
        AppUtils appUtils = new AppUtils(this);
        BMSPermissionUtils bmsPermissionUtils = new BMSPermissionUtils(ManualFrontVideoOldCameraActivity.this);
        String[] arrCameraPermission = bmsPermissionUtils.getCameraPermissionArray(ManualFrontVideoOldCameraActivity.this, mTestId);

        // If permission is missing, handlePermission requests it, and the outcome arrives in
        // onSuccess or onFailed.
        if (mRequestPermissionHandler.isPermissionGranted(this, arrCameraPermission)) {

            // Dismisses a low-battery dialog left from an earlier run. initSetup runs again from
            // onResume.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // startTest must run before initialise. It sets iCameraType, which surfaceCreated
            // reads through getCameraType once initialise has registered the surface callback.
            if (appUtils.isBatteryLevelValid()) {
                isTestStarted = 1;
                startTest();
                initialise();

            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showBatteryLowDialog();
                // This tells onPause that a battery polling task is pending and must be removed.
                testState = ParentFragment.TestState.HANDLER_STARTED;
                // Polling task for the battery level. It posts its next run before checking, then
                // removes that pending run once the level is valid. So it repeats every 1000 ms
                // until the level is valid, the dialog's OK button removes it, or onPause removes
                // it while testState is HANDLER_STARTED.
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
                // The first check runs synchronously, and that run also schedules the next one, so
                // no separate postDelayed call is needed to start polling.
                m_handlerTask.run();
            }

        } else {
            handlePermission(this, arrCameraPermission, this);
        }
    }

    private void initialise() {
        try {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "initialise ", " ");
            recordingLayout.setVisibility(View.VISIBLE);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            // Push buffers are required by the legacy camera preview on old platform levels and
            // ignored on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // A surface that already exists gets no surfaceCreated call for a callback added now.
            if (mCamera == null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                setUpcameraForRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.ERROR, TAG, "initialise", " error " + e.getMessage());
            setUpResult(10002, 120);
        }
    }

    /**
     * Picks the camera facing from directionValue. A missing camera feature reports a result, but
     * iCameraType is still set.
     */
    private void startTest() throws Exception {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "startTest", " ");
        frontCam = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        rearCam = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (directionValue.equalsIgnoreCase("back")) {
            iCameraType = BACK;
            if (!rearCam) {
                setUpResult(10004, 119);
            }
        } else {
            iCameraType = FRONT;
            if (!frontCam) {
                setUpResult(10004, 119);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {

        int i = v.getId();
        // Recording starts only when LibConstants.isReleasedAPK is true. Otherwise only the icons
        // swap.
        if (i == R.id.imageView_recording) {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "imageView_recording ");
            imageView_recording.setVisibility(View.GONE);
            imageView_pause_recording.setVisibility(View.VISIBLE);
            isRecordingStarted = true;
            if (LibConstants.isReleasedAPK) {
                try {
                    startRecording();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (i == R.id.imageView_pause_recording) {

            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "imageView_pause_recording ");
            // The timer is cancelled before the recorder is released, so no tick updates the label
            // after recording stops.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            textView_recording.setText("");
            // Only home users set isRecordingPaused. onResume uses it to show the first frame in
            // the _foh view again.
            isRecordingStarted = false;
            if (isHomeUser) {
                isRecordingPaused = true;
            }
            // saveFile calls releaseMediaRecorder again. That is harmless, since both recorder and
            // camera are null-checked.
            releaseMediaRecorder();
            saveFile();
        } else if (i == R.id.imageView_playback_foh) {

            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "imageView_playback_foh ");
            isPlayBackStarted = true;
            isRecordingPaused = false;
            videoView_sdk_videoPlayback_foh.setVisibility(View.VISIBLE);
            imageView_playback_foh.setVisibility(View.GONE);
            imageView_playback_pause_foh.setVisibility(View.INVISIBLE);
            startPlayBack();
        } else if (i == R.id.button_warehouse_result_sdk_pass) {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_pass ");
            button_warehouse_result_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
            button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(ManualFrontVideoOldCameraActivity.this, button_warehouse_result_sdk_pass);
            setUpResult(10001, 201);
        } else if (i == R.id.button_warehouse_result_sdk_fail) {

            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_fail ");
            button_warehouse_result_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(ManualFrontVideoOldCameraActivity.this, button_warehouse_result_sdk_fail);
            setUpResult(10002, 106);
        }
        else if (i == R.id.button_recording_fail) {

            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "button_recording_fail ");
            button_recording_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_recording_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(ManualFrontVideoOldCameraActivity.this, button_recording_fail);
            // Disabling the button and the pause icon blocks a second tap. isFailButtonClicked
            // makes saveFile and onCompletion skip their work.
            button_recording_fail.setEnabled(false);
            imageView_pause_recording.setClickable(false);
            isFailButtonClicked = true;
            releaseMediaRecorder();
            if (isRecordingStarted) {
                isRecordingStarted = false;
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                textView_recording.setText("");
            }

            // The fail result is posted 1000 ms later on the main looper. The selected fail style
            // stays on screen for that second.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpResult(10002, 106);
                }
            }, 1000);
        }
        else if (i == R.id.textView_warehouse_sdk_skip) {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "textView_warehouse_sdk_skip ");
            setUpResult(10004, 117);
        }
        else if (i == R.id.button_foh_playback_sdk_fail) {

            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onClick", "button_recording_fail ");
            button_foh_playback_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_foh_playback_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(ManualFrontVideoOldCameraActivity.this, button_foh_playback_sdk_fail);

            button_foh_playback_sdk_fail.setEnabled(false);
            imageView_pause_recording.setClickable(false);
            isFailButtonClicked = true;
            setUpResult(10002, 106);
        }
    }

    /**
     * Does nothing after a fail tap. Home users see the first frame in the _foh view and start
     * playback themselves. Others get playback started at once in the other container, then answer
     * with pass or fail.
     */
    public final void saveFile() {

        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "saveFile", " ");
        if (!isFailButtonClicked) {
            releaseMediaRecorder();

            if(isHomeUser)
            {
                imageView_recording.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
                surfaceView.setVisibility(View.GONE);
                linearLayout_sdk_videoViewContainer_foh.setVisibility(View.VISIBLE);
                videoView_sdk_videoPlayback_foh.setVideoPath(mFile.getAbsolutePath());
                // Seeking to 1 ms shows a frame instead of a blank view before playback starts.
                videoView_sdk_videoPlayback_foh.seekTo(1);
            }else
            {
                LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "startRecording", "onVideo Saved callback boh ");
                imageView_recording.setVisibility(View.GONE);

                surfaceView.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
                linearLayout_sdk_videoViewContainer.setVisibility(View.VISIBLE);
                startPlayBack();
            }
        }

    }

    private Executor getExecutor() {
        return ContextCompat.getMainExecutor(this);
    }

    private void setError(Exception e) {

        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.ERROR, TAG, "setError ", " error" + e.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            Result confirmResult = new ResultBuilder().getResult(10003, 118, null, e, mTestId);
            buildResult(confirmResult);
        } else {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }

    private void buildResult(Result result) {
        try {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.ERROR, TAG, "buildResult ", "");
            // The fatal-test dialog appears only when the built result's test result is 0, the
            // test is fatal, and the execution mode is 1, 5 or 6. Every other case returns the
            // result directly.
            if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(ManualFrontVideoOldCameraActivity.this, mTestId)) {
                if (new JsonUtil().getExecutionMode(ManualFrontVideoOldCameraActivity.this) == 1 || new JsonUtil().getExecutionMode(ManualFrontVideoOldCameraActivity.this) == 5 || new JsonUtil().getExecutionMode(ManualFrontVideoOldCameraActivity.this) == 6) {
                    showFatalTestContinueDialog(result);
                } else {
                    returnResult(result, false, false);
                }
            } else {
                returnResult(result, false, false);
            }
        } catch (Exception exp) {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.ERROR, TAG, "buildResult ", "excp " + exp.getMessage());
        }
    }

    @Override
    public void showFatalTestContinueDialog(Result result) {
        ManualFrontVideoOldCameraActivity activity = ManualFrontVideoOldCameraActivity.this;
        AlertDialog.Builder builder = new AlertDialog.Builder(ManualFrontVideoOldCameraActivity.this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, id) -> {
            HashMap<String, Object> map;
            if (result != null) {
                if (result.getData() != null) {
                    Object object = result.getData();
                    Log.d(TAG, object.toString());
                    map = (HashMap<String, Object>) result.getData();
                    map.put("isEarlyExit", true);
                    result.setData(null);
                } else {
                    map = new HashMap<String, Object>();
                    map.put("isEarlyExit", true);
                }
            } else {
                map = new HashMap<String, Object>();
                map.put("isEarlyExit", true);
            }

            result.setData(map);
            activity.returnResult(result, true, true);
        });

        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, id) -> {
            HashMap<String, Object> map;
            if (result.getData() != null) {
                map = (HashMap<String, Object>) result.getData();
                map.put("isEarlyExit", false);
                result.setData(null);
            } else {
                map = new HashMap<String, Object>();
                map.put("isEarlyExit", false);
            }
            result.setData(map);
            activity.returnResult(result, true, false);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        new SDKColorConfig(ManualFrontVideoOldCameraActivity.this).applyColorToAlertButtons(dialog);
    }


    public void showBatteryLowDialog() {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.ERROR, TAG, "showBatteryLowDialog ", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(ManualFrontVideoOldCameraActivity.this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(R.string.sdk__manual_front_video_test_alert_title_low_battery);
        builder.setMessage(R.string.sdk__manual_front_video_test_alert_message_low_battery);
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing the battery poll first means no later check can restart the test after
                // the result is reported.
                m_handler.removeCallbacks(m_handlerTask);
                setUpResult(10004, 109);
            }
        });
        // kept in the field so the battery check can cancel it once the level is valid
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(ManualFrontVideoOldCameraActivity.this).applyColorToAlertButtons(dialog);
    }

    /**
     * Reports one result and finishes through buildResult. The recorded file's path goes into the
     * data under "File path" only when mFile exists and the code is not 10004. Example: after a
     * recording, (10002, 106) carries the path, while (10004, 117) carries no data.
     */
    private void setUpResult(int testReultResult, int reason) {

        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + reason);

        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(reason);
            if (mFile != null && testReultResult != 10004) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("File path", mFile.getAbsolutePath());
                result.setData(data);
            }
            Result confirmResult = new ResultBuilder().getResult(testReultResult, reason, result.getData(), null, mTestId);

            buildResult(confirmResult);

        } else {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * The argument is not used. This path reports through returnResultFOH and does not check or
     * set isTestStarted.
     */
    private void setUpResult(int testReultResult) {
        returnResultFOH();
    }


    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "closeAll ", "");
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        try {
            releaseMediaRecorder();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "closeAll ", "excp " + e.getMessage());
        }


        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, "CLOSE_ALL");
        // When embedded, the result has to be set on the parent activity to reach the caller.
        if (getParent() == null) {
            setResult(RESULT_CANCELED, intent);
        } else {
            getParent().setResult(RESULT_CANCELED, intent);

        }
        finish();
    }


    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "backPressed ", "");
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


    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "permission  ", "onSuccess");
        initializeUi();
        updateToolBar();
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "linearLayout_sdk_back_title", " ");
                backPressed();
            }
        });
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "permission  ", "onFailed");
        setUpResult(10004, 107);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        setUpcameraForRecording();
    }

    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    public final void setUpcameraForRecording() {

        try {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "setUpcameraForRecording", " ");
            // Camera.open takes a camera index. The facing constant from getCameraType is passed
            // as that index: 0 for back, 1 for front.
            mCamera = Camera.open(getCameraType());

            if (mCamera != null) {

                // 90 degrees suits a portrait preview. The one model matched by name here uses 270
                // instead.
                if (Build.MODEL.contains("Nexus 5X")) {
                    mCamera.setDisplayOrientation(270);
                } else {
                    mCamera.setDisplayOrientation(90);
                }

                // Q339 keeps its supported preview and video sizes for choosing the recording size
                if (Build.MODEL.equalsIgnoreCase("Q339")) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
                    mSupportedVideoSizes = parameters.getSupportedVideoSizes();
                    mCamera.setParameters(parameters);
                } else {
                    Camera.Parameters parameters = mCamera.getParameters();
                    mCamera.setParameters(parameters);
                }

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

    public int getCameraType() {
        if (iCameraType == BACK) {
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
    }

    @SuppressLint("NewApi")
    public void startRecording() throws IllegalStateException, IOException {

        try {

            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "startRecording", " ");
            recordingLayout.setVisibility(View.VISIBLE);
            mediaRecorder = new MediaRecorder();
            // MediaRecorder can only use the camera after it is unlocked. releaseCamera locks it
            // again before release. The calls below must stay in MediaRecorder's order: sources,
            // then output format or profile, then encoders, output file, prepare and start. Other
            // orders throw IllegalStateException.
            mCamera.unlock();
            mediaRecorder.setCamera(mCamera);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // The audio source has to be set before setProfile, because the profile also sets the
            // audio encoder. The listed models record from CAMCORDER, all others from MIC.
            if (Build.MODEL.equals("506SH") || Build.MODEL.equals("502SH") || Build.MODEL.equals("404SH") || Build.MODEL.equals("503SH")) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            } else {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            // For these models the high-quality profile is forced to MPEG_4 with H264 at 15 fps.
            if (Build.MODEL.equalsIgnoreCase("VITA") || Build.MODEL.equalsIgnoreCase("Nova_P2") || Build.MODEL.equalsIgnoreCase("Lenovo TB3-710I")) {
                CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                camcorderProfile.quality = CamcorderProfile.QUALITY_HIGH;
                camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
                camcorderProfile.videoFrameRate = 15;
                mediaRecorder.setProfile(camcorderProfile);
            } else if (Build.MODEL.equalsIgnoreCase("Q339")) {

                Camera.Size optimalVideo = getOptimalVideoSize(mSupportedVideoSizes, mSupportedPreviewSizes, surfaceView.getWidth(), surfaceView.getHeight());
                CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                camcorderProfile.videoFrameWidth = optimalVideo.width;
                camcorderProfile.videoFrameHeight = optimalVideo.height;
                mediaRecorder.setProfile(camcorderProfile);

            } else if (Build.MODEL.contains("SM-J2") || Build.MODEL.equals("SM-J120G") || Build.MODEL.equals("Micromax Q424")
                    || Build.MODEL.equals("vivo Y21") || Build.MODEL.equals("P5W") || Build.MODEL.equals("MotoE2") || Build.MODEL.equals("MotoE2(4G-LTE)")
                    || Build.MODEL.equals("Evolve BBG100-1") || Build.MODEL.equals("Evolve BBG100")) {
                // For the listed models, only the front camera gets a manual format with default
                // encoders at 15 fps and no frame size. The back camera still uses a profile.
                if (getCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                    mediaRecorder.setVideoFrameRate(15);
                } else {
                    mediaRecorder.setProfile(CamcorderProfile.get(getSupportedVideoQuality()));
                }
            } else {
                mediaRecorder.setProfile(CamcorderProfile.get(getCameraType(), getSupportedVideoQuality()));
            }

            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // 270 for the front camera and 90 for the back, so the recorded file plays upright in
            // portrait.
            mediaRecorder.setOrientationHint(getOrientationHint());
            // getOutPutFile also assigns mFile. Playback, onResume and the result's "File path"
            // all read mFile, so they refer to the most recently started recording.
            mediaRecorder.setOutputFile(getOutPutFile());
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // A Long.MAX_VALUE duration with a 1000 ms interval means the timer never finishes in
            // practice. onTick serves as a one-second stopwatch until the timer is cancelled.
            countdownTimer = new RecordingCountdownTimer(Long.MAX_VALUE, 1000);
            countdownTimer.start();

        } catch (Exception e) {
            e.printStackTrace();
            setUpResult(10002, 120);
        }
    }

    public int getOrientationHint() {
        int orientation;
        if (iCameraType == FRONT) {
            orientation = 270;
            if (Build.MODEL.contains("Nexus 5X")) {
                orientation = 270;
            }
        } else {
            orientation = 90;
        }
        return orientation;
    }

    /**
     * Two passes. The first keeps sizes whose width/height ratio is within 0.1 of w/h and that are
     * also preview sizes, and picks the height closest to h. The second drops the ratio test.
     * Example: for w=1080, h=1920 the target ratio is 0.5625, so landscape sizes like 1280x720
     * (1.78) fail the first pass, and the second pass picks the shared size whose height is
     * closest to 1920. Returns null when no size is in both lists.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSize,
                                                  List<Camera.Size> previewSizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        // A null video size list means the camera does not report video sizes separately from
        // preview sizes, so the preview sizes are used for both.
        if (supportedVideoSize == null)
            supportedVideoSize = previewSizes;


        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : supportedVideoSize) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // contains works here because Camera.Size equality compares width and height.
            if (Math.abs(size.height - targetHeight) < minDiff && previewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : supportedVideoSize) {
                if (Math.abs(size.height - targetHeight) < minDiff && previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    @SuppressLint("NewApi")
    public final int getSupportedVideoQuality() {
        int videoQuality = 0;
        try {
            if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_720P)) {
                videoQuality = CamcorderProfile.QUALITY_720P;
            } else if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_480P)) {
                videoQuality = CamcorderProfile.QUALITY_480P;
            } else {
                videoQuality = CamcorderProfile.QUALITY_HIGH;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            setError(exp);
        }

        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "getSupportedVideoQuality", " videoQuality " + videoQuality);
        return videoQuality;
    }

    /**
     * The file's existence is only logged, and playback is attempted either way. Only the non-home
     * player registers the error listener that reports a result.
     */
    private void startPlayBack() {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "startPlayBack  ", "");
        try {
            videoFilePath = mFile.getAbsolutePath();
            File file = new File(videoFilePath);
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file not null ");
            if (file.exists()) {
                LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file present ");
                LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file size " + file.length());
            } else {
                LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file not present ");
            }
            if(isHomeUser)
            {
                isPlayBackStarted = true;
                videoView_sdk_videoPlayback_foh.setVideoPath(videoFilePath);
                videoView_sdk_videoPlayback_foh.setOnCompletionListener(this);
                videoView_sdk_videoPlayback_foh.setOnErrorListener(this);
                videoView_sdk_videoPlayback_foh.start();
            }else {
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
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.ERROR, TAG, "startPlayBack  ", "exception " + e.getMessage());
            setError(e);
        }
    }

    /**
     * Acts only after onPause. A recording in progress was torn down there, so the UI returns to
     * the start state and initSetup runs again. Playback restarts from the beginning.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onResume  ", "isPause,isRecordingStarted,isPlayBackStarted " + isPause + "," + isRecordingStarted + "," + isPlayBackStarted);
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
            } else if (mCamera == null && surfaceHolder != null && surfaceView.getVisibility() == View.VISIBLE && surfaceHolder.getSurface().isValid()) {
                setUpcameraForRecording();
            }
            if (isPlayBackStarted) {
                isPlayBackStarted = false;
                startPlayBack();
                recordingLayout.setBackgroundColor(Color.WHITE);
            }
            if(isRecordingPaused)
            {
                videoView_sdk_videoPlayback_foh.setVisibility(View.VISIBLE);
                videoView_sdk_videoPlayback_foh.setVideoPath(mFile.getAbsolutePath());
                videoView_sdk_videoPlayback_foh.seekTo(1);

            }
            if (testState == ParentFragment.TestState.STARTED && isTestStarted == 0 && m_handlerTask != null) {
                testState = ParentFragment.TestState.HANDLER_STARTED;
                m_handler.post(m_handlerTask);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onPause", "");
        try {
            isRunning = false;
            isPause = true;
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }

            if (testState == ParentFragment.TestState.HANDLER_STARTED) {
                m_handler.removeCallbacks(m_handlerTask);
                testState = ParentFragment.TestState.STARTED;
            }
            Log.d(TAG, "onPause isRecordingStarted " + isRecordingStarted);
            if (isRecordingStarted) {
                // Reset so the next recording counts from 00:00.
                recordTimer = 0;
                releaseMediaRecorder();
                textView_recording.clearAnimation();

            } else {
                releaseCamera();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onPause  ", "excp " + e.getMessage());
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
     * stop() comes before reset() and release(). stop() throws a RuntimeException when called with
     * no valid recorded data, for example right after start(). The catch below only logs it.
     * Releasing the camera afterwards lets both camera and recorder be released through this one
     * call.
     */
    public final void releaseMediaRecorder() {
        try {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "releaseMediaRecorder", " ");

            if (mediaRecorder != null) {
                try {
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

    /**
     * stopPreview, lock, then release. Setting mCamera to null makes repeated calls no-ops.
     */
    public final void releaseCamera() {
        try {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "releaseCamera", " ");
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception exp) {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "releaseCamera ", "Error " + exp.getMessage());
            exp.printStackTrace();
        }
    }

    public final String getOutPutFile() {

        String videoFileName = "";
        if (mTestId == 8013) {
            videoFileName = "manual_back_video.mp4";
        } else if (mTestId == 8014) {
            videoFileName = "manual_front_video.mp4";
        } else {
            if (directionValue == "front") {
                videoFileName = "front_camera.mp4";
            } else {
                videoFileName = "back_camera.mp4";
            }
        }

        AppUtils appUtils = new AppUtils(ManualFrontVideoOldCameraActivity.this);
        mFile = appUtils.createFile(videoFileName);
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "getOutPutFile  ", "mFile " + mFile.getAbsolutePath());
        return mFile.getAbsolutePath();
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "surfaceDestroyed ", "");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onCompletion  ", "");
        if(isHomeUser) {
            if(!isFailButtonClicked)
            {
                setUpResult(10001);
            }
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "Media recorder onError", " what " + what);
        setUpResult(10002, 125);
    }

    /**
     * Returning true marks the error as handled, so VideoView shows no dialog of its own and does
     * not call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onError of videoPlayback ", "what " + what);
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "onError of videoPlayback ", "extra " + extra);
        setUpResult(10002,125);
        return true;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "Media recorder onInfo", " what " + what + " extra " + extra);
        // Only MEDIA_RECORDER_INFO_UNKNOWN ends the test. All other info events are only logged.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
            setUpResult(10002, 125);
        }
    }

    /**
     * Releases recorder and camera (both calls are no-ops if already released) and detaches the
     * QCB listener. It then hands back the Result plus whether the fatal dialog was shown and what
     * was answered.
     */
    private void returnResult(Result confirmResult, boolean isFatalTest, boolean isAnswer) {
        releaseMediaRecorder();
        if (confirmResult != null) {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "returnResult  ", "confirmResult " + confirmResult.toJSON());
        } else {
            LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "returnResult  ", "confirmResult is null ");
        }

        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("execution_output", confirmResult);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalTest);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isAnswer);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
    /**
     * Returns result code 8013 with only "file_path", not RESULT_OK with a Result. mFile must be
     * set, which holds once a recording has been played back.
     */
    private void returnResultFOH() {
        LoggerSDK.getInstance().log(ManualFrontVideoOldCameraActivity.this, Log.INFO, TAG, "returnResultFOH  ", "");
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("file_path", mFile.getAbsolutePath());
        if (getParent() == null) {
            setResult( 8013, intent);
        } else {
            getParent().setResult( 8013, intent);
        }
        finish();
    }

    /**
     * Hides the QCB indicator once QCB reports it is not started.
     */
    @Override
    public void isQCBStarted(boolean isQCStarted) {
        if (!isQCStarted) {
            if (qcbGif != null) {
                qcbGif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the elapsed recording time. Example: recordTimer 75 shows "01:15", and 3725 has hour
     * 1, so it shows "01:02:05". Minutes and hours wrap at 60.
     */
    public class RecordingCountdownTimer extends CountDownTimer {

        public RecordingCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            recordTimer++;
            if (recordTimer >= 0) {
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                String timer = String.format("%02d:%02d", (recordTimer / 60) % 60, recordTimer % 60);
                int hour = (recordTimer / 60) / 60 % 60;
                if (hour > 0) {
                    timer = String.format("%02d:%02d:%02d", (recordTimer / 60) / 60 % 60, (recordTimer / 60) % 60, recordTimer % 60);
                }
                textView_recording.setText(timer);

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
