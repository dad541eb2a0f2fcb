/*
 * Records a short clip from the front or back camera, chosen by test id, and reports the outcome
 * as a Result in the activity's result intent. Setup runs from onCreate through
 * initializeUiAndCamera and initSetup. initSetup checks camera and microphone permissions and
 * waits for a valid battery level, then registers the surface callback. surfaceCreated opens the
 * camera, and startRecording configures MediaRecorder and starts a countdown whose end delivers
 * the result. Exit paths such as countdown end, recorder error, timeout, missing camera or setup
 * exception go through setUpResult or setError, which release the recorder, camera and timeout
 * handler. The shared isTestStarted flag turns 1 when recording setup begins and 2 once a result
 * is built, so only the first outcome is reported.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class FrontVideoRecorderQuickCheckActivity extends SDKContainerActivity
        implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener, RequestPermissionListener {

    public static final String TAG = "FVideoQchk";
    public Camera mCamera;
    public SurfaceView surfaceView;
    public TextView textView_recording;
    public ImageView imageView_recording;
    public SurfaceHolder surfaceHolder;
    public MediaRecorder mediaRecorder;
    /**
     * Progress marker: 0 before setup, 1 once initialise and startTest run, 2 once a result has
     * been built. The result methods and the timeout runnable check for 2 so a second outcome is
     * never reported.
     */
    public int isTestStarted = 0;
    public File mFile;
    public AlertDialog dialog;
    /**
     * Main-thread handler that reposts m_handlerTask every second while the battery level is too
     * low. onPause and the low-battery dialog button remove that task.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    /**
     * LAUNCHED on setup, HANDLER_STARTED while the battery poll runs. onPause turns
     * HANDLER_STARTED into STARTED so onResume can call initSetup again.
     */
    public ParentFragment.TestState testState;
    /**
     * True from UI setup until a pause or a result. surfaceCreated opens the camera only while it
     * is true, and onResume rebuilds everything when it is false.
     */
    public boolean isRunning = false;
    /**
     * Defaults to back. Test id 8008 switches it to front and 8007 keeps back, and startTest maps
     * it to iCameraType.
     */
    public String directionValue = "back";
    public VideoView videoView;
    /**
     * Seconds shown by the countdown. startRecording resets it to 2 and derives both the countdown
     * length and the blink repeat count from it.
     */
    public int recordTimer = 2;
    public VerifyCountdownTimer countdownTimer;
    public Animation blinkAnimation;
    /**
     * Set by startTest to BACK or FRONT. The values 0 and 1 are passed straight to Camera.open and
     * CamcorderProfile as camera ids.
     */
    public int iCameraType = 0;
    public static final int BACK = 0;
    public static final int FRONT = 1;
    public boolean frontCam;
    public boolean rearCam;
    public List<Camera.Size> mSupportedPreviewSizes;
    public List<Camera.Size> mSupportedVideoSizes;
    public LinearLayout recordingLayout;
    /**
     * Recorder cap of 6000 ms. The countdown of (2 + 1) * 1000 = 3000 ms normally ends the test
     * before this cap is reached.
     */
    public int VIDEO_RECORD_DURATION = (6 * 1000);
    /**
     * Overall limit of 2 * 6 * 1000 + 3 = 12003 ms, counted from when setUpcameraForRecording arms
     * the timeout.
     */
    public int TEST_TIMEOUT_DURATION = (2 * 6 * 1000) + 3;

    public Handler timeout_Handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeUiAndCamera();
    }


    /**
     * Inflates the layout, applies colors and orientation, picks the direction from the test id
     * and starts setup. onResume calls it again after a pause, so testState and m_handler are
     * reset each time.
     */
    private void initializeUiAndCamera() {
        setContentView(R.layout.sdk__execution_activity_sdk_video_recorder_quick_check);
        imageView_recording = findViewById(R.id.imageView_recording);
        textView_recording = findViewById(R.id.textView_recording);
        surfaceView = findViewById(R.id.surfaceView_sdk_cameraSurface);
        recordingLayout = findViewById(R.id.recordingLayout);
        isRunning = true;
        AppUtils appUtils = new AppUtils(FrontVideoRecorderQuickCheckActivity.this);
        // The resource color is used unless execution mode is 0 and colors are configurable. In
        // that case a stored preference wins, falling back to transparent when none was saved.
        int defaultColor = getResources().getColor(R.color.sdk_video_timer_background_color);
        int color = defaultColor;
        if(new JsonUtil().getExecutionMode(FrontVideoRecorderQuickCheckActivity.this) == 0
                && new JsonUtil().isColorConfigurable(FrontVideoRecorderQuickCheckActivity.this)) {
            color = appUtils.getPrefInt("sdk_video_timer_background_color", Color.TRANSPARENT);
        }
        recordingLayout.setBackgroundColor(color);
        updateColorConfig();
        // Below API 26 the screen is locked to portrait; on newer levels the requested orientation
        // is left unchanged.
        if (Build.VERSION.SDK_INT < 26) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            if (mTestId == 8008) {
                directionValue = "front";
            } else if (mTestId == 8007) {
                directionValue = "back";
            }
            mRequestPermissionHandler = new SDKPermissionHandler();
            testState = ParentFragment.TestState.LAUNCHED;
            m_handler = new Handler();
            initSetup();
        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Permissions are checked first; when they are missing, handlePermission asks for them and the
     * listener callbacks follow. With permissions granted, a leftover dialog is closed, and
     * recording setup starts at once if the battery level is valid.
     */
    private void initSetup() throws Exception {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
            AppUtils appUtils = new AppUtils(FrontVideoRecorderQuickCheckActivity.this);
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if(appUtils.isBatteryLevelValid()) {
                isTestStarted = 1;
                // initialise only registers the surface callback. startTest then sets iCameraType
                // in the same call, so the camera type is known when surfaceCreated later opens
                // the camera.
                initialise();
                startTest();
            } else {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // With low battery a blocking dialog is shown and a runnable polls the level. It
                // reposts itself one second ahead before checking, then removes that repost once
                // the level is valid, cancels the dialog and starts setup.
                showBatteryLowDialog();
                testState = ParentFragment.TestState.HANDLER_STARTED;
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        m_handler.postDelayed(m_handlerTask, 1000);
                        if(appUtils.isBatteryLevelValid()) {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                            try {
                                isTestStarted = 1;
                                initialise();
                                startTest();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // The first check runs synchronously here; later checks come from the one-second
                // reposts.
                m_handlerTask.run();
            }
        } else {
            handlePermission(FrontVideoRecorderQuickCheckActivity.this, permissions, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Override as onBackPressed should be disabled
    }

    @Override
    public void onSuccess() {
        // Implement as per base class. Not required
    }

    /**
     * A failed permission request ends the test with result 10004 and reason 107.
     */
    @Override
    public void onFailed() {
        setUpResult(10004, 107);
    }

    /**
     * Non-cancelable dialog whose title and message depend on test id 8007 or 8008; for other ids
     * it has only the button. Pressing OK stops the battery poll and ends the test with reason
     * 109.
     */
    public void showBatteryLowDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(FrontVideoRecorderQuickCheckActivity.this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        if (mTestId == 8007) {
            builder.setTitle(R.string.sdk__auto_back_video_test_alert_title_low_battery);
            builder.setMessage(R.string.sdk__auto_back_video_test_alert_message_low_battery);
        } else if (mTestId == 8008) {
            builder.setTitle(R.string.sdk__auto_front_video_test_alert_title_low_battery);
            builder.setMessage(R.string.sdk__auto_front_video_test_alert_message_low_battery);
        }
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            m_handler.removeCallbacks(m_handlerTask);
            setUpResult(10004, 109);
        });
        dialog = builder.create();
        dialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(FrontVideoRecorderQuickCheckActivity.this);
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * Records which camera features the device reports and sets iCameraType from directionValue.
     * If the requested camera is absent, the test ends at once with reason 119. setUpResult then
     * clears isRunning, so surfaceCreated skips opening the camera.
     */
    private void startTest() throws Exception {
        LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "startTest", " ");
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

    /**
     * Registers this activity for surface lifecycle callbacks. The push-buffers type is required
     * for camera preview on very old platform levels and ignored on newer ones. A failure here
     * ends the test with 10002, reason 120.
     */
    private void initialise() {
        try {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.ERROR, TAG, "initialise", " error " + e.getMessage());
            setUpResult(10002, 120);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "surfaceCreated ", "");
        try {
            // The preview surface is shrunk to one pixel so recording runs without a visible
            // preview. The camera opens only while isRunning is true, which is false after a pause
            // or a result.
            ViewGroup.LayoutParams param = surfaceView.getLayoutParams();
            param.width = 1;
            param.height = 1;
            surfaceView.setLayoutParams(param);
            if (isRunning) {
                setUpcameraForRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError(e);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Only logs; the recorder and camera are released in onPause and the result paths instead.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "surfaceDestroyed ", "");
    }

    /**
     * Stops the preview, relocks the camera that startRecording unlocked for MediaRecorder, then
     * frees it. Clearing the field makes repeat calls do nothing; errors are logged and swallowed.
     */
    private void releaseCamera() {
        try {
            LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "releaseCamera", " ");
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "releaseCamera ", "Error " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void setUpcameraForRecording() {

        try {
            // The timeout is armed before the camera opens, so a hang while opening or recording
            // still ends in a result.
            startTestTimeoutHandler();
            mCamera = Camera.open(getCameraType());
            if (mCamera != null) {
                // Display orientation is 270 for one listed model and 90 for all others.
                if (Build.MODEL.contains("Nexus 5X")) {
                    mCamera.setDisplayOrientation(270);
                } else {
                    mCamera.setDisplayOrientation(90);
                }
                // For one listed model, the supported preview and video sizes are cached for
                // getOptimalVideoSize. Otherwise the parameters are read and written back
                // unchanged.
                if (Build.MODEL.equalsIgnoreCase("Q339")) {
                    Camera.Parameters params = mCamera.getParameters();
                    mSupportedPreviewSizes = params.getSupportedPreviewSizes();
                    mSupportedVideoSizes = params.getSupportedVideoSizes();
                    mCamera.setParameters(params);
                } else {
                    Camera.Parameters params = mCamera.getParameters();
                    mCamera.setParameters(params);
                }
                // Recording starts only when LibConstants.isReleasedAPK is true; otherwise the
                // camera stays open until the timeout or another exit ends the test.
                if (LibConstants.isReleasedAPK) {
                    startRecording();
                }
            } else {
                setUpResult(10002, 120);
            }
        } catch (Exception e) {
            // Any failure releases whatever was opened and ends the test with result 10002, reason
            // 120.
            releaseMediaRecorder();
            setUpResult(10002, 120);
        }
    }

    /**
     * Returns only BACK or FRONT, which are 0 and 1 and double as camera ids.
     */
    public int getCameraType() {
        if (iCameraType == BACK) {
            return BACK;
        } else {
            return FRONT;
        }

    }

    /**
     * Configures MediaRecorder in the order its state machine requires. The camera is unlocked and
     * attached, then sources are set, then output format and encoders via a profile or explicit
     * calls. Output file, duration and listeners follow, then prepare and start. Any exception
     * ends the test with reason 120.
     */
    @SuppressLint("NewApi")
    public void startRecording() throws IllegalStateException,
            IOException {
        try {
            mediaRecorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder can take it over; releaseCamera
            // locks it again.
            mCamera.unlock();
            mediaRecorder.setCamera(mCamera);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // A few listed models take audio from the camcorder source; all others use the
            // microphone.
            if (Build.MODEL.equals("506SH") || Build.MODEL.equals("502SH") || Build.MODEL.equals("404SH") || Build.MODEL.equals("503SH")) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            } else {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            // Three listed models use the high-quality profile with its format, quality and codec
            // fields overwritten by fixed values and a frame rate of 15.
            if (Build.MODEL.equalsIgnoreCase("VITA") || Build.MODEL.equalsIgnoreCase("Nova_P2") || Build.MODEL.equalsIgnoreCase("Lenovo TB3-710I")) {
                CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                camcorderProfile.fileFormat = 2;
                camcorderProfile.quality = 1;
                camcorderProfile.videoCodec = 2;
                camcorderProfile.videoFrameRate = 15;
                mediaRecorder.setProfile(camcorderProfile);
            } else if (Build.MODEL.equalsIgnoreCase("Q339")) {
                // One listed model keeps the high-quality profile but swaps in the frame size from
                // getOptimalVideoSize. A null choice makes the field access throw, and the catch
                // below ends the test.
                Camera.Size optimalVideoSize = getOptimalVideoSize(mSupportedVideoSizes,
                        mSupportedPreviewSizes, surfaceView.getWidth(),
                        surfaceView.getHeight());

                CamcorderProfile camcorderProfileMax = CamcorderProfile
                        .get(CamcorderProfile.QUALITY_HIGH);
                camcorderProfileMax.videoFrameWidth = optimalVideoSize.width;
                camcorderProfileMax.videoFrameHeight = optimalVideoSize.height;
                mediaRecorder.setProfile(camcorderProfileMax);
            } else if ((Build.MODEL.contains("SM-J2") ||
                    Build.MODEL.equals("SM-J120G") ||
                    Build.MODEL.equals("Micromax Q424") ||
                    Build.MODEL.equals("vivo Y21") ||
                    Build.MODEL.equals("P5W") ||
                    Build.MODEL.equals("MotoE2") ||
                    Build.MODEL.equals("MotoE2(4G-LTE)") ||
                    Build.MODEL.equals("Evolve BBG100-1") ||
                    Build.MODEL.equals("Evolve BBG100")) && getCameraType() == 1) {
                // On the listed models, and only with the front camera, format and encoders are
                // set explicitly to MPEG-4 and defaults at 15 fps instead of through a profile.
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                mediaRecorder.setVideoFrameRate(15);
            } else {
                // Default path: the profile for the selected camera id at 720p, else 480p, else
                // high quality, as chosen by getSupportedVideoQuality.
                mediaRecorder.setProfile(CamcorderProfile.get(getCameraType(), getSupportedVideoQuality()));
            }
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // Rotation hint is 270 for the front camera and 90 for the back, written into the file
            // for playback orientation.
            mediaRecorder.setOrientationHint(getOrientationHint());
            // getOutPutFile also stores mFile, which a successful result carries as data.
            mediaRecorder.setOutputFile(getOutPutFile());
            mediaRecorder.setMaxDuration(VIDEO_RECORD_DURATION);
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // With 2 here the countdown runs 3000 ms with 1000 ms ticks. The label blinks in 500
            // ms halves, reversing over 2 + 2 = 4 repeats, about 2500 ms in all.
            recordTimer = 2;
            blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
            blinkAnimation.setDuration(500);
            blinkAnimation.setStartOffset(0);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            blinkAnimation.setRepeatCount(recordTimer + 2);
            textView_recording.startAnimation(blinkAnimation);
            countdownTimer = new VerifyCountdownTimer(
                    (long) (recordTimer + 1) * 1000, 1000);
            countdownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
            setUpResult(10002, 120);
        }
    }

    public int getOrientationHint() {
        if (iCameraType == FRONT) {
            return 270;
        } else {
            return 90;
        }
    }

    /**
     * The test id decides the name first: 8007 gives auto_back_camera.mp4 and 8008 gives
     * auto_front_camera.mp4. Other ids use front_camera.mp4 when the direction is front and
     * back_camera.mp4 otherwise. AppUtils creates the file, and its absolute path goes to the
     * recorder.
     */
    private String getOutPutFile() {
        String filename = "back_camera.mp4";
            if (mTestId == 8007) {
                filename = "auto_back_camera.mp4";
            } else if (mTestId == 8008) {
                filename = "auto_front_camera.mp4";
            } else if (directionValue.equalsIgnoreCase("front")) {
                filename = "front_camera.mp4";
            }
        AppUtils appUtils = new AppUtils(FrontVideoRecorderQuickCheckActivity.this);
        mFile = appUtils.createFile(filename);
        return mFile.getAbsolutePath();
    }

    /**
     * Stops, resets and releases the recorder, then releases the camera and the timeout handler.
     * Each step nulls its field, so the repeated calls from onPause and the result paths do no
     * extra work.
     */
    private void releaseMediaRecorder() {
        try {
            LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "releaseMediaRecorder", " ");
            if (mediaRecorder != null) {
                try {
                    // stop throws a RuntimeException when no valid data was recorded; catching it
                    // keeps reset and release running.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            releaseCamera();
            stopTestDurationHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers 720p, then 480p, else high quality for the selected camera id. If the profile check
     * throws, the error is reported through setError, which ends the test, and low quality is
     * returned.
     */
    @SuppressLint("NewApi")
    private int getSupportedVideoQuality() {
        try {
            if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_720P)) {
                return CamcorderProfile.QUALITY_720P;
            } else if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_480P)) {
                return CamcorderProfile.QUALITY_480P;
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError(e);
            return CamcorderProfile.QUALITY_LOW;
        }
        return CamcorderProfile.QUALITY_HIGH;
    }

    /**
     * Picks a size from the video list, or the preview list when none is given, that also appears
     * in previewSizes. The first pass keeps sizes whose width/height ratio is within 0.1 of w/h
     * and takes the height closest to h. If none match, a second pass uses the height rule alone,
     * and null comes back when no size is in previewSizes. Example: w=1280, h=720 gives ratio
     * 1.78. 640x480 is skipped at 1.33, 1920x1080 differs by 360 and 1280x720 by 0, so 1280x720
     * wins if it is also a preview size.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes,
                                                  List<Camera.Size> previewSizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (supportedVideoSizes == null)
            supportedVideoSizes = previewSizes;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : supportedVideoSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - h) < minDiff
                    && previewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : supportedVideoSizes) {
                if (Math.abs(size.height - h) < minDiff
                        && previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Playback completion reports result 10001 with no reason code.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        setUpResult(10001);
    }

    /**
     * Result code 0 for a fatal test in execution mode 1 or 5 asks the user before returning. All
     * other results go back as execution_output with RESULT_OK, set on the parent activity when
     * one exists, and the activity finishes. Exceptions here are swallowed.
     */
    private void buildResult(Result result) {
        try {
            if(result.getTestResult() == 0 &&
                    new JsonUtil().isFatalTest(FrontVideoRecorderQuickCheckActivity.this, mTestId)
                    && ((new JsonUtil().getExecutionMode(FrontVideoRecorderQuickCheckActivity.this)
                    == 1) || (new JsonUtil().getExecutionMode(FrontVideoRecorderQuickCheckActivity.this)
                    == 5))) {
                showFatalTestContinueDialog(result);
            } else {
                Intent resultService = new Intent();
                resultService.putExtra("execution_output", result);
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, resultService);
                } else {
                    getParent().setResult(Activity.RESULT_OK,
                            resultService);
                }
                finish();
            }
        } catch (Exception e) {
            // Do nothing here
        }
    }

    /**
     * Only the first call while isTestStarted is not 2 releases resources and builds a result;
     * result 10001 attaches the recorded file. Later calls, such as a second onFinish or the
     * timeout firing afterwards, are only logged.
     */
    private void setUpResult(int testReultResult) {
        LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult);
        if (isTestStarted != 2) {
            isTestStarted = 2;
            releaseMediaRecorder();
            isRunning = false;
            Result result1 = new Result();
            result1.setTestId(mTestId);
            result1.setTestResult(testReultResult);
            if (testReultResult == 10001) {
                result1.setData(mFile);
            }
            ResultBuilder resultBuilder = new ResultBuilder();
            Result mResult = resultBuilder.getResult(testReultResult,
                    -1, result1.getData(), null, mTestId);
            buildResult(mResult);
        } else {
            LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }

    }

    /**
     * Same one-result guard as the one-argument version, adding a reason code and no data. Here
     * resources are released before the flag is set to 2.
     */
    private void setUpResult(int testReultResult, int reasonCode) {
        LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + reasonCode);
        if (isTestStarted != 2) {
            releaseMediaRecorder();
            isTestStarted = 2;
            isRunning = false;
            Result result1 = new Result();
            result1.setTestId(mTestId);
            result1.setTestResult(testReultResult);
            result1.setReasonCode(reasonCode);
            ResultBuilder resultBuilder = new ResultBuilder();
            Result mResult = resultBuilder.getResult(testReultResult, reasonCode, null, null, mTestId);
            buildResult(mResult);
        } else {
            LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "setTestResult ", "isTestStarted is " + isTestStarted);
        }

    }

    /**
     * Reports an exception as result 10003, reason 118, under the same one-result guard.
     */
    private void setError(Exception e) {
        LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.ERROR, TAG, "setError ", " error message " + e.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            releaseMediaRecorder();
            isRunning = false;
            Result result1 = new Result();
            result1.setTestId(mTestId);
            result1.setException(e);
            ResultBuilder resultBuilder = new ResultBuilder();
            Result mResult = resultBuilder.getResult(10003, 118,
                    null, e, mTestId);
            buildResult(mResult);
        } else {
            LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }

    /**
     * Any recorder error ends the test with 10002, reason 125.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "Media recorder onError", " what " + what);
        setUpResult(10002, 125);

    }

    /**
     * Only MEDIA_RECORDER_INFO_UNKNOWN ends the test; other info events, including reaching the
     * 6000 ms cap, are just logged.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "Media recorder onInfo", " what " + what);
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
            setUpResult(10002, 125);
        }
    }

    /**
     * Asks whether to continue after a fatal-test result. Either button reuses the result's data
     * map or creates one, sets isEarlyExit to true for yes or false for no, and returns it with
     * the dialog flags. Existing data is cast to a HashMap with String keys.
     */
    @Override
    public void showFatalTestContinueDialog(Result result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FrontVideoRecorderQuickCheckActivity.this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog2, which) -> {
            HashMap<String, Object> dataMap;
            if (result.getData() != null) {
                dataMap = (HashMap<String, Object>) (result.getData());
                dataMap.put("isEarlyExit", true);
                result.setData(null);
            } else {
                dataMap = new HashMap<>();
                dataMap.put("isEarlyExit", true);
            }
            result.setData(dataMap);
            returnResult(result, true, true);
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog1, which) -> {
            HashMap<String, Object> dataMap;
            if (result.getData() != null) {
                dataMap = (HashMap<String, Object>) (result.getData());
                dataMap.put("isEarlyExit", false);
                result.setData(null);
            } else {
                dataMap = new HashMap<>();
                dataMap.put("isEarlyExit", false);
            }
            result.setData(dataMap);
            returnResult(result, true, false);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(FrontVideoRecorderQuickCheckActivity.this);
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    /**
     * Works like the direct path in buildResult but adds the FATAL_DIALOG_SHOWN and
     * FATAL_DIALOG_RESPONSE extras before finishing.
     */
    private void returnResult(Result result, boolean isFatalDialogShown, boolean dialogResponse) {
        Intent resultService = new Intent();
        resultService.putExtra("execution_output", result);
        resultService.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        resultService.putExtra("FATAL_DIALOG_RESPONSE", dialogResponse);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, resultService);
        } else {
            getParent().setResult(Activity.RESULT_OK,
                    resultService);
        }
        finish();
    }

    /**
     * Drives the on-screen countdown and ends the test when time runs out. Each tick lowers
     * recordTimer and, while it is 0 or more, shows recordTimer + 1, so a start of 2 reads 2 and
     * then 1. A tick that takes it below 0 calls onFinish directly and cancels. The one-result
     * guard in setUpResult ignores any later onFinish.
     */
    public class VerifyCountdownTimer extends CountDownTimer {
        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            recordTimer--;
            if (recordTimer >= 0) {
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                String recordingText = getString(R.string.sdk__headset_microphone_test_recording, recordTimer + 1);
                textView_recording.setText(recordingText);
            } else {
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
            setUpResult(10001);
        }
    }

    /**
     * Pauses playback only when a video view has been set.
     */
    private void stopPlaying() {
        if (null != videoView) {
            videoView.pause();
        }
    }

    /**
     * Pausing stops the countdown, releases the recorder and camera, and clears isRunning so
     * onResume rebuilds the screen. A running battery poll is stopped and marked STARTED so it can
     * be resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        releaseMediaRecorder();
        if(testState == ParentFragment.TestState.HANDLER_STARTED){
            m_handler.removeCallbacks(m_handlerTask);
            testState = ParentFragment.TestState.STARTED;
        }

    }

    /**
     * On first launch isRunning is already true from onCreate, so nothing is redone. After a pause
     * it is false, and the whole UI and setup run again. initSetup is also retried when testState
     * is STARTED.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isRunning) {
            initializeUiAndCamera();
        }
        if (testState == ParentFragment.TestState.STARTED) {
            try {
                initSetup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts a one-shot check after 12003 ms that ends the test with reason 148 unless a result was
     * already built. Each camera setup creates a new Handler for it.
     */
    private void startTestTimeoutHandler() {
        timeout_Handler = new Handler();
        Log.d(TAG, "6741 startTestTimeoutHandler");
        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "6741 startTestTimeoutHandler", "in test Duration handler run isTestStarted " + isTestStarted);
                if (isTestStarted != 2) {
                    setUpResult(10002, 148);
                }
            }
        }, TEST_TIMEOUT_DURATION);
    }

    /**
     * Removes all pending timeout callbacks and clears the field. releaseMediaRecorder calls this,
     * so every result path cancels the timeout.
     */
    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "6741 stDurationHandler", "stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(FrontVideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "6741 stopTestDurationHandler", "stop test duration handler timeout_Handler not null");
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }
}
