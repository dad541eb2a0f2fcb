package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
 * Manual camera video test. It records a clip with CameraX on the lens chosen by mTestId, plays it
 * back and returns the outcome to the caller through setResult. Execution mode 0 (home user)
 * finishes when playback completes; other modes finish on a button result.
 */
public class ManualVideoCameraXActivity extends SDKContainerActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, QCBCommunicator.QCBCommunicatorListener {
    public String TAG = "VideoCameraXAct";
    public final String USER_ACTION = "USER_ACTION";

    public LinearLayout linearLayout_sdk_videoViewContainer, linearLayout_sdk_videoViewContainer_foh;
    public ImageView imageView_recording, imageView_pause_recording, imageView_playback_foh, imageView_playback_pause_foh;
    public LinearLayout recordingLayout;
    public TextView textView_recording;
    public VideoView videoView_sdk_videoPlayback, videoView_sdk_videoPlayback_foh;
    public PreviewView previewView = null;
    public VideoCapture<Recorder> videoCapture;
    public Button button_warehouse_result_sdk_pass, button_warehouse_result_sdk_fail, button_recording_fail, button_foh_playback_sdk_fail;
    public TextView textView_warehouse_sdk_skip;
    public ProcessCameraProvider mCameraProvider;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public Handler m_handler;
    public Runnable m_handlerTask;
    public ParentFragment.TestState testState;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * isTestStarted is 1 once the permission and battery checks pass and 2 once a result has been
     * reported. setError and setUpResult(int, int) do nothing when it is 2, so only the first
     * result is delivered.
     */
    public int recordTimer = 0, directionValue = 0, isTestStarted = 0;
    public boolean isRunning = false, isRecordingStarted = false, isPlayBackStarted = false, isPause, isRecordingPaused = false;
    public AlertDialog dialog;
    public Recording activeRecording;
    public String videoFilePath;
    public File mFile;
    public RecordingCountdownTimer countdownTimer;
    public boolean isHomeUser = false, isFailButtonClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeUi();
        updateToolBar();
        updateFailButton();
        // The QCB listener is set only while QCB is running; returnResult removes it before
        // finishing.
        if (isQCBRunning()) {
            QCBCommunicator.getInstance().setListener(this);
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
                LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "linearLayout_sdk_back_title", " ");
                backPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hardware back is ignored; the toolbar back calls backPressed()
    }

    private void initializeUi() {
        setContentView(R.layout.sdk__execution_activity_manual_video_camerax);

        boolean isEdgeToEdgeSupported = new JsonUtil().isEdgeToEdgeSupported(this);

        if (isEdgeToEdgeSupported) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_id_video_camera), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
                    Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    view.setPadding(0, systemBars.top, 0, systemBars.bottom);
                    return windowInsets;
                }
            });
        }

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
        int bgColor = getResources().getColor(R.color.sdk_video_timer_background_color);
        // The stored colour is read only in execution mode 0 with configurable colours. A missing
        // preference gives 0, which is fully transparent.
        if (new JsonUtil().getExecutionMode(this) == 0) {
            if (new JsonUtil().isColorConfigurable(this)) {
                bgColor = appUtils.getPrefInt("sdk_video_timer_background_color", 0);
            }
        }
        recordingLayout.setBackgroundColor(bgColor);
        updateColorConfig();

        // Execution mode 0 is treated as a home user. Both fail buttons start hidden, and only BOH
        // mode shows the recording fail button.
        if (jsonUtil.getExecutionMode(this) == 0) {
            isHomeUser = true;
            button_recording_fail.setText(getString(R.string.sdk__manual_back_video_i_cant));
            button_foh_playback_sdk_fail.setText(getString(R.string.sdk__manual_back_video_i_cant));
            button_recording_fail.setVisibility(View.GONE);
            button_foh_playback_sdk_fail.setVisibility(View.GONE);
        }

        try {
            // Every later log line carries the test id.
            TAG = TAG + " " + mTestId;
            // Test ids other than 8013 and 8014 leave directionValue at 0, which is
            // CameraSelector.LENS_FACING_FRONT.
            if (mTestId == 8014) {
                directionValue = CameraSelector.LENS_FACING_FRONT;
            } else if (mTestId == 8013) {
                directionValue = CameraSelector.LENS_FACING_BACK;
            }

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
            jsonUtil.setButtonShape(this, button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initializeUi", "excp " + e.getMessage());
            e.printStackTrace();
            setError(e);
        }
    }

    private void initSetup() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSetup", " ");
        AppUtils appUtils = new AppUtils(ManualVideoCameraXActivity.this);
        BMSPermissionUtils bmsPermissionUtils = new BMSPermissionUtils(this);

        String[] mPermissionArray = bmsPermissionUtils.getCameraPermissionArray(ManualVideoCameraXActivity.this, mTestId);
        if (this.mRequestPermissionHandler.isPermissionGranted(this, mPermissionArray)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // isTestStarted becomes 1 only on this path; the battery poll calls initialise without
            // setting it.
            if (appUtils.isBatteryLevelValid()) {
                isTestStarted = 1;
                initialise();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showBatteryLowDialog();
                testState = ParentFragment.TestState.HANDLER_STARTED;
                // Polls the battery level every second until it becomes valid
                m_handlerTask = new Runnable() {
                    public void run() {
                        // Reschedules itself before checking, then removes that pending post once
                        // the battery is valid. So it repeats every second until the level passes,
                        // onPause removes it, or the dialog's OK button removes it.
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
                // The first check runs at once on the calling thread, not after a delay.
                m_handlerTask.run();
            }
        } else {
            this.handlePermission(this, mPermissionArray, this);
        }
    }

    private void initialise() {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "initialise", "calling");
        try {
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            recordingLayout.setVisibility(View.VISIBLE);
            // The listener runs on the main executor, so startTest and setError touch views on the
            // UI thread.
            cameraProviderFuture.addListener(() -> {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    mCameraProvider = cameraProvider;
                    startTest(cameraProvider);
                } catch (InterruptedException e) {
                    setError(e);
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    setError(e);
                    e.printStackTrace();
                } catch (Exception e) {
                    setError(e);
                } catch (Error throwable) {
                    LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialise", "catch error ");
                    LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialise", "catch error " + throwable.getMessage());
                    throwable.printStackTrace();
                    setError(new Exception(throwable.getMessage()));
                }
            }, getExecutor());
        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Runs after initializeUi in onCreate and overrides the fail-button text set there. onSuccess
     * does not call it again.
     */
    private void updateFailButton() {
        if (jsonUtil.getExecutionMode(this) == 0) {
            isHomeUser = true;
            button_recording_fail.setText(getString(R.string.sdk__generic_i_cant));
            button_foh_playback_sdk_fail.setText(getString(R.string.sdk__generic_i_cant));
            button_recording_fail.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_transparent_background_fail_button));
            button_foh_playback_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_transparent_background_fail_button));
            button_recording_fail.setTextColor(getResources().getColor(R.color.sdk_warehouse_button_red));
            button_foh_playback_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_warehouse_button_red));
        }
    }

    @SuppressLint("RestrictedApi")
    private void startTest(ProcessCameraProvider cameraProvider) {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "startTest", " ");
        try {
            // Clears earlier use cases first. startTest runs again after resume and after a
            // permission grant, and each call binds from an empty state.
            cameraProvider.unbindAll();
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(directionValue).build();
            if (cameraSelector != null) {
                LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "startTest  ", "cameraSelector not null ");
            } else {
                LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "startTest  ", "cameraSelector is null ");
            }
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            Recorder recorder = new Recorder.Builder().build();
            videoCapture = VideoCapture.withOutput(recorder);
            if (videoCapture != null) {
                LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "startTest  ", "videoCapture not null ");
            } else {
                LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "startTest  ", "videoCapture is null ");
            }
            // The use cases follow this activity's lifecycle. Any failure while building or
            // binding is reported as 10002 with reason 148.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.ERROR, TAG, "startTest", "catch exception  " + e.getMessage());
            e.printStackTrace();
            setUpResult(10002, 148);
        } catch (Error throwable) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.ERROR, TAG, "startTest", "catch error  ");
            throwable.printStackTrace();
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.ERROR, TAG, "startTest", "catch error " + throwable.getMessage());
            setUpResult(10002, 148);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageView_recording) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "imageView_recording ");
            imageView_recording.setVisibility(View.GONE);
            imageView_pause_recording.setVisibility(View.VISIBLE);
            if (new JsonUtil().isBOHMode(this)) {
                button_recording_fail.setVisibility(View.VISIBLE);
            }
            isRecordingStarted = true;
            // Recording and the timer start only when LibConstants.isReleasedAPK is true.
            // Otherwise only the icons and isRecordingStarted change.
            if (LibConstants.isReleasedAPK) {
                startRecording();
                // Long.MAX_VALUE makes this an open-ended one-second ticker that only cancel()
                // ends. The pause icon, fail, back, close and onPause all cancel it.
                countdownTimer = new RecordingCountdownTimer(Long.MAX_VALUE, 1000);
                countdownTimer.start();
            }
        } else if (v.getId() == R.id.imageView_pause_recording) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "imageView_pause_recording ");
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            textView_recording.setText("");
            // Home users get a paused state so onResume can show the saved clip again. The stop
            // below triggers the Finalize event that switches to playback.
            isRecordingStarted = false;
            if (isHomeUser) {
                isRecordingPaused = true;
            }
            stopVideoCapturing();
        } else if (v.getId() == R.id.imageView_playback_foh) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "imageView_playback_foh ");
            isPlayBackStarted = true;
            // Leaving the paused state makes onResume restart playback instead of only showing the
            // first frame.
            isRecordingPaused = false;
            videoView_sdk_videoPlayback_foh.setVisibility(View.VISIBLE);
            imageView_playback_foh.setVisibility(View.GONE);
            imageView_playback_pause_foh.setVisibility(View.INVISIBLE);
            startPlayBack();
        } else if (v.getId() == R.id.button_warehouse_result_sdk_pass) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_pass ");
            button_warehouse_result_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
            button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_warehouse_result_sdk_pass);
            // Pass reports 10001 with reason 201, failure reports 10002 with reason 106, and skip
            // reports 10004 with reason 117.
            setUpResult(10001, 201);
        } else if (v.getId() == R.id.button_warehouse_result_sdk_fail) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_fail ");
            button_warehouse_result_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_warehouse_result_sdk_fail);
            setUpResult(10002, 106);
        } else if (v.getId() == R.id.button_recording_fail) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "button_recording_fail ");
            button_recording_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_recording_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_recording_fail);
            button_recording_fail.setEnabled(false);
            imageView_pause_recording.setClickable(false);
            isFailButtonClicked = true;
            // Only an active recording is stopped, and the timer and label are cleared with it.
            if (isRecordingStarted) {
                isRecordingStarted = false;
                stopVideoCapturing();
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                textView_recording.setText("");
            }
            // The fail result is posted one second after the stop request. isFailButtonClicked is
            // already set, so the Finalize event from this stop neither switches to playback nor
            // reports an error in between.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpResult(10002, 106);
                }
            }, 1000);
        } else if (v.getId() == R.id.textView_warehouse_sdk_skip) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "textView_warehouse_sdk_skip ");
            setUpResult(10004, 117);
        } else if (v.getId() == R.id.button_foh_playback_sdk_fail) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onClick", "button_recording_fail ");
            button_foh_playback_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_foh_playback_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_foh_playback_sdk_fail);
            button_foh_playback_sdk_fail.setEnabled(false);
            imageView_pause_recording.setClickable(false);
            isFailButtonClicked = true;
            setUpResult(10002, 106);
        }
    }

    private Executor getExecutor() {
        return ContextCompat.getMainExecutor(this);
    }

    /**
     * Any exception becomes result 10003 with reason 118. It is sent at most once, through the
     * same isTestStarted gate as setUpResult.
     */
    private void setError(Exception exception) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", " error" + exception.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;

            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(exception);

            Result result1 = new ResultBuilder().getResult(10003, 118, null, exception, mTestId);
            buildResult(result1);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }

    private void buildResult(Result result) {
        try {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.ERROR, TAG, "buildResult ", "");
            // The continue dialog appears only when getTestResult() is 0, the test is marked fatal
            // and the execution mode is 1, 5 or 6. Otherwise the result is returned at once.
            if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId) && (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5 || new JsonUtil().getExecutionMode(this) == 6)) {
                showFatalTestContinueDialog(result);
            } else {
                returnResult(result, false, false);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.ERROR, TAG, "buildResult ", "excp " + e.getMessage());
        }
    }

    @Override
    public void showFatalTestContinueDialog(Result result) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        alertDialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        // Yes sets isEarlyExit true and FATAL_DIALOG_RESPONSE true. An existing data map is reused
        // and cast, so it must be a HashMap.
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            Result result1 = result;
            HashMap<String, Object> textValue;
            if (result1 != null) {
                if (result1.getData() != null) {
                    Object resultData = result.getData();
                    Log.d(TAG, resultData.toString());
                    textValue = (HashMap<String, Object>) result.getData();
                    textValue.put("isEarlyExit", true);
                    result1.setData(null);
                } else {
                    textValue = new HashMap<>();
                    textValue.put("isEarlyExit", true);
                }
            } else {
                textValue = new HashMap<>();
                textValue.put("isEarlyExit", true);
            }
            result1.setData(textValue);
            returnResult(result1, true, true);
        });
        // No sets isEarlyExit false; the result still goes back with the dialog marked as shown.
        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            HashMap<String, Object> textValue;
            if (result.getData() != null) {
                textValue = (HashMap<String, Object>) result.getData();
                textValue.put("isEarlyExit", false);
                result.setData(null);
            } else {
                textValue = new HashMap<>();
                textValue.put("isEarlyExit", false);
            }
            result.setData(textValue);
            returnResult(result, true, false);
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        new SDKColorConfig(this).applyColorToAlertButtons(alert);
    }

    public void showBatteryLowDialog() {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.ERROR, TAG, "showBatteryLowDialog ", "");
        // Use the Builder class for convenient dialog construction
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(R.string.sdk__manual_front_video_test_alert_title_low_battery);
        builder.setMessage(R.string.sdk__manual_front_video_test_alert_message_low_battery);
        // dialog keeps this instance so the battery poll can cancel it once the level is valid. OK
        // stops the poll and reports 10004 with reason 109.
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                m_handler.removeCallbacks(m_handlerTask);
                setUpResult(10004, 109);
            }
        });
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    /**
     * Reports through ResultBuilder at most once. The recorded file path goes into the data under
     * "File path" unless the code is 10004 or no file was ever created.
     */
    private void setUpResult(int testReultResult, int reason) {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + reason);
        if (isTestStarted != 2) {
            isTestStarted = 2;
            isRunning = false;

            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(reason);

            if (mFile != null && testReultResult != 10004) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("File path", mFile.getAbsolutePath());
                result.setData(data);
            }
            Result result1 = new ResultBuilder().getResult(testReultResult, reason, result.getData(), null, mTestId);
            buildResult(result1);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * The argument is not used. This path skips the isTestStarted check and returns only the file
     * path, with result code 8013, instead of a Result.
     */
    private void setUpResult(int testReultResult) {
        returnResultFOH();
    }

    /**
     * Stops the timer and any recording, then finishes with RESULT_CANCELED and USER_ACTION
     * "CLOSE_ALL".
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "closeAll ", "");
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
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "closeAll ", "excp " + e.getMessage());
            setError(e);
        }

        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, "CLOSE_ALL");
        // When this activity is embedded in a parent, the result goes to the parent; otherwise it
        // goes to this activity's caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }

        finish();
    }

    /**
     * Same stop sequence as closeAll, but USER_ACTION is "BACK".
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "backPressed ", "");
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

        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, "BACK");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }

        finish();
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "permission  ", "onSuccess");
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
                LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "linearLayout_sdk_back_title", " ");
                backPressed();
            }
        });
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "permission  ", "onFailed");
        // Denied permission reports 10004 with reason 107.
        setUpResult(10004, 107);
    }

    @SuppressLint("RestrictedApi")
    private void startRecording() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording  ", "called");
            if (videoCapture != null) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording  ", "videoCapture not null");
                // The output file is created before the audio permission check, so mFile can exist
                // even when no recording starts.
                videoFilePath = getOutPutFile();
                File file = new File(videoFilePath);
                FileOutputOptions fileOutputOptions = new FileOutputOptions.Builder(file).build();

                // Recording with audio needs the RECORD_AUDIO permission
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Without RECORD_AUDIO no recording starts and activeRecording stays null,
                    // while the timer started by the caller still runs.
                    return;
                }
                // Build and start the video recording with the configured video capture and output
                activeRecording = videoCapture.getOutput().prepareRecording(this, fileOutputOptions).withAudioEnabled().start(getExecutor(), videoRecordEvent -> {
                    if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "Recording started");
                    } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                        VideoRecordEvent.Finalize finalizeEvent = (VideoRecordEvent.Finalize) videoRecordEvent;
                        if (!finalizeEvent.hasError()) {
                            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "OnVideoSavedCallback", "Recording saved successfully");
                            // A stop from onPause leaves isRecordingStarted set, and onResume
                            // returns to the record button instead of playback.
                            if (!isFailButtonClicked && !isRecordingStarted) {
                                // When the stop came from stopVideoCapturing, activeRecording is
                                // already null and this call only unbinds the camera.
                                stopVideoCapturing();
                                if (isHomeUser) {
                                    imageView_recording.setVisibility(View.GONE);
                                    recordingLayout.setVisibility(View.GONE);
                                    previewView.setVisibility(View.GONE);
                                    linearLayout_sdk_videoViewContainer_foh.setVisibility(View.VISIBLE);
                                    videoView_sdk_videoPlayback_foh.setVideoPath(mFile.getAbsolutePath());
                                    // Seeking to 1 ms without starting puts a frame in the view.
                                    // Playback waits for a tap on imageView_playback_foh.
                                    videoView_sdk_videoPlayback_foh.seekTo(1);
                                } else {
                                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "onVideo Saved callback boh ");
                                    imageView_recording.setVisibility(View.GONE);
                                    previewView.setVisibility(View.GONE);
                                    recordingLayout.setVisibility(View.GONE);
                                    linearLayout_sdk_videoViewContainer.setVisibility(View.VISIBLE);
                                    // Non-home users see playback start immediately after the clip
                                    // is saved.
                                    startPlayBack();
                                }
                            }
                        } else {
                            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "OnVideoSavedCallback onError", "Recording error: " + finalizeEvent.getError());
                            if (!isFailButtonClicked) {
                                stopVideoCapturing();
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    setError(new Exception(finalizeEvent.getCause()));
                                }, 200);
                            }
                        }
                    }
                });
            } else {
                LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "startRecording  ", "videoCapture is null");
            }
        } catch (Exception e) {
            setError(e);
        } catch (Error throwable) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startRecording", "catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startRecording", "catch error " + throwable.getMessage());
            throwable.printStackTrace();
            setError(new Exception(throwable.getMessage()));
        }
    }

    private void startPlayBack() {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "startPlayBack  ", "");
        try {
            // The existence check only logs. If no recording was started, videoFilePath is null,
            // this constructor throws, and the error is reported through setError.
            File file = new File(videoFilePath);
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file not null ");
            if (file.exists()) {
                LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file present ");
                LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file size " + file.length());
            } else {
                LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "startPlayBack  ", "recorded video file not present ");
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
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.ERROR, TAG, "startPlayBack  ", "exception " + e.getMessage());
            setError(e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onCompletion  ", "");
        // Home users finish when their playback ends; other users give the result by tapping a
        // button.
        if (isHomeUser && !isFailButtonClicked) {
            setUpResult(10001);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onError  ", "what " + what);
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onError  ", "extra " + extra);

        setUpResult(10002, 125);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onResume  ", "isPause,isRecordingStarted,isPlayBackStarted " + isPause + "," + isRecordingStarted + "," + isPlayBackStarted);
        if (isPause) {
            isPause = false;
            // The battery poll removed in onPause resumes while the low-battery dialog is still up.
            if (testState == ParentFragment.TestState.STARTED && dialog != null && dialog.isShowing()) {
                testState = ParentFragment.TestState.HANDLER_STARTED;
                m_handler.post(m_handlerTask);
            }
            if (isRecordingStarted) {
                try {
                    textView_recording.setText("00:00");
                    imageView_pause_recording.setVisibility(View.GONE);
                    imageView_recording.setVisibility(View.VISIBLE);
                    imageView_recording.setImageResource(R.drawable.icon_video_record);
                    // onPause unbound the camera. The UI goes back to the pre-recording state, and
                    // initSetup re-checks permission and battery and rebinds the camera.
                    initSetup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Playback restarts from the beginning after returning. The flag is cleared here and
            // startPlayBack sets it again.
            if (isPlayBackStarted) {
                isPlayBackStarted = false;
                startPlayBack();
                recordingLayout.setBackgroundColor(Color.WHITE);
            }
            // A home user stopped recording but had not tapped play, so the first frame of the
            // saved file is shown again.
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
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onPause", "");
        try {
            isRunning = false;
            isPause = true;
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            // Only the battery poll sets HANDLER_STARTED. Removing it here stops the poll, and
            // moving the state on means it is not removed again.
            if (testState == ParentFragment.TestState.HANDLER_STARTED) {
                m_handler.removeCallbacks(m_handlerTask);
                testState = ParentFragment.TestState.STARTED;
            }
            Log.d(TAG, "onPause isRecordingStarted " + isRecordingStarted);
            if (isRecordingStarted) {
                // Resets the elapsed count so the next recording shows time from 00:00.
                recordTimer = 0;
                stopVideoCapturing();
                textView_recording.clearAnimation();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "onPause  ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void stopVideoCapturing() {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "stopVideoCapturing", "");
        // Cleared after stop so that later calls from onPause, back, close or the Finalize
        // callback do not stop it twice. The camera is unbound on every call, which also ends the
        // preview.
        if (activeRecording != null) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "stopVideoCapturing  ", " activeRecording not null");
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

    private String getOutPutFile() {
        String mFileName;
        if (mTestId == 8013) {
            mFileName = "manual_back_video.mp4";
        } else if (mTestId == 8014) {
            mFileName = "manual_front_video.mp4";
        } else {
            // 0 matches LENS_FACING_FRONT, so this file name follows the lens chosen in
            // initializeUi.
            mFileName = directionValue == 0 ? "front_camera.mp4" : "back_camera.mp4";
        }
        // Sets mFile as a side effect. setUpResult, returnResultFOH, onResume and the Finalize
        // handler read it later.
        mFile = new AppUtils(this).createFile(mFileName);
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "getOutPutFile  ", "mFile " + mFile.getAbsolutePath());
        return mFile.getAbsolutePath();

    }

    private void stopCamera() {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "stopCamera", "");
        if (mCameraProvider != null) {
            LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "stopCamera", "mCameraProvider not null");
            mCameraProvider.unbindAll();
            mCameraProvider.unbindAll();
        }
    }

    /**
     * The Result travels as "execution_output" together with both fatal-dialog flags, always with
     * RESULT_OK.
     */
    private void returnResult(Result result, boolean isFatalDialogShown, boolean response) {
        if (result != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult  ", "confirmResult " + result.toJSON());
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult  ", "confirmResult is null ");
        }
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", response);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    private void returnResultFOH() {
        LoggerSDK.getInstance().log(ManualVideoCameraXActivity.this, Log.INFO, TAG, "returnResultFOH  ", "");
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("file_path", mFile.getAbsolutePath());
        if (getParent() == null) {
            // 8013 is the result code for every test id here, including 8014, so the caller must
            // match on this value.
            setResult(8013, intent);
        } else {
            getParent().setResult(8013, intent);
        }
        finish();
    }

    @Override
    public void isQCBStarted(boolean b) {
        // Only hides qcbGif when QCB did not start; nothing changes when it did.
        if (!b) {
            if (qcbGif != null) {
                qcbGif.setVisibility(View.GONE);
            }
        }
    }

    public class RecordingCountdownTimer extends CountDownTimer {
        public RecordingCountdownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Counts ticks, one per second, as elapsed time; millisUntilFinished is not used.
            recordTimer++;
            if (recordTimer >= 0) {
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                String recordTime;
                // Example: recordTimer 75 gives "01:15". 3725 gives "01:02:05", because the hour
                // form replaces the minute form once a full hour has passed.
                recordTime = String.format("%02d:%02d", recordTimer / 60 % 60, recordTimer % 60);
                if (recordTimer / 60 / 60 % 60 > 0) {
                    recordTime = String.format("%02d:%02d:%02d", recordTimer / 60 / 60 % 60, recordTimer / 60 % 60, recordTimer % 60);
                }
                textView_recording.setText(recordTime);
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
