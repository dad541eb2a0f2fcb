/*
 * Runs a short automated video-recording check on the front or back camera and returns a Result to
 * the calling activity. onCreate builds the screen and calls initSetup, which checks camera and
 * audio permissions and the battery. If the battery is low, it shows a blocking dialog and polls
 * once a second. startTest selects the camera and initialise registers the surface callback;
 * surfaceCreated then opens the camera and startRecording writes to a file while a countdown runs.
 * Every outcome (countdown end, playback completion, recorder error, timeout, permission denial or
 * exception) goes through setUpResult or setError, which use isTestStarted as a one-shot latch,
 * release the recorder, camera and timeout, and hand the result to buildResult.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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

/**
 * Activity for the video recording test.
 * This class holds the media recorder and camera objects.
 */

public class VideoRecorderQuickCheckActivity extends SDKContainerActivity implements
        SurfaceHolder.Callback, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener, RequestPermissionListener {
    public static final String TAG = "VideoRecorderActivity";
    public static final int BACK = 0;
    public static final int FRONT = 1;
    public SurfaceHolder surfaceHolder;
    public SurfaceView surfaceView;
    public Camera mCamera;
    public VideoView videoView;
    public File mFile;
    public MediaRecorder mediaRecorder;
    /**
     * Progress latch: 0 before the test starts, 1 once initSetup starts it, 2 once a result
     * exists; setUpResult, setError and the timeout check for 2 so only the first outcome is
     * reported.
     */
    public int isTestStarted = 0;
    /**
     * Set true by initializeUiAndCamera and false on pause or on a result; surfaceCreated opens
     * the camera only while it is true, and onResume rebuilds the screen when it is false.
     */
    public boolean isRunning = false;
    public TextView textView_recording;
    public ImageView imageView_recording;
    public boolean frontCam, rearCam;
    /**
     * Seconds shown by the countdown; startRecording resets it to 2 and VerifyCountdownTimer
     * lowers it each tick.
     */
    public int recordTimer = 2;
    public LinearLayout recordingLayout;
    public VerifyCountdownTimer countdownTimer;
    public Handler m_handler;
    public Runnable m_handlerTask;
    public ParentFragment.TestState testState;
    public AlertDialog dialog;
    /**
     * Chosen from the test id in initializeUiAndCamera; startTest maps it to iCameraType, and
     * getOutPutFile uses it for ids other than 8007 and 8008.
     */
    public String directionValue = "back";
    public Animation blinkAnimation;
    public List<Camera.Size> mSupportedPreviewSizes;
    public List<Camera.Size> mSupportedVideoSizes;
    public int iCameraType = BACK;
    public int VIDEO_RECORD_DURATION = 6000;
    /**
     * Computed once from the field above: 6000 * 2 + 3 * 1 = 12003 ms before
     * startTestTimeoutHandler fails the test.
     */
    public int TEST_TIMEOUT_DURATION = (VIDEO_RECORD_DURATION * 2) + 3 * 1;

    /**
     * Picks the size whose height is closest to h, among sizes that also appear in previewSizes.
     * The first pass also requires the width/height ratio to be within 0.1 of w/h; if nothing
     * qualifies, the second pass drops that rule. For w=1280, h=720 (ratio 1.78), 1920x1080
     * differs by 360 and 1280x720 by 0, so 1280x720 wins if it is a preview size, while 640x480
     * (1.33) is skipped in the first pass. Returns null when no candidate is also a preview size.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes, List<Camera.Size> previewSizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / (double) h;
        // Fall back to the preview sizes when no video sizes are reported
        if (supportedVideoSizes == null) supportedVideoSizes = previewSizes;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find a size matching aspect ratio and size
        for (Camera.Size size : supportedVideoSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Strict less-than keeps the first of equally close sizes; contains relies on
            // Camera.Size equality by width and height.
            if (Math.abs(size.height - targetHeight) < minDiff && previewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find one matching the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : supportedVideoSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff && previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Any recorder error ends the test with 10002, reason 125; the isTestStarted latch ignores
     * later outcomes.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "Media recorder onError", " what " + what);
        setUpResult(10002, 125);
    }

    /**
     * Only an info value of 1 ends the test, with the same codes as onError; every other value is
     * only logged.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "Media recorder onInfo", " what " + what);
        if (what == 1) {

            setUpResult(10002, 125);
        }
    }

    /**
     * Reports 10001, the only code for which setUpResult attaches the recorded file.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setUpResult(10001);
    }

    /**
     * Size and format changes are not handled; the camera is set up only in surfaceCreated.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * Left empty so the back key does not close the screen while the test runs.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * onResume repeats this setup only after isRunning has been cleared.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initializeUiAndCamera();
    }

    /**
     * Inflates the layout, colors the timer bar, selects the camera direction and hands off to
     * initSetup; any exception from that setup ends the test through setError. Called from
     * onCreate and again from onResume after a pause.
     */
    private void initializeUiAndCamera() {
        setContentView(R.layout.sdk__execution_activity_sdk_video_recorder_quick_check);
        imageView_recording = (ImageView) findViewById(R.id.imageView_recording);
        textView_recording = (TextView) findViewById(R.id.textView_recording);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView_sdk_cameraSurface);
        recordingLayout = (LinearLayout) findViewById(R.id.recordingLayout);
        isRunning = true;
        AppUtils appUtils = new AppUtils(this);

        int default_color = getResources().getColor(R.color.sdk_video_timer_background_color);
        JsonUtil jsonUtil = new JsonUtil();
        // The stored preference color is used only in execution mode 0 with configurable colors,
        // otherwise the resource default; a missing preference yields 0.
        int prefs_color = jsonUtil.getExecutionMode(this) == 0 &&
                jsonUtil.isColorConfigurable(this) ?
                appUtils.getPrefInt("sdk_video_timer_background_color", 0) : default_color;

        // Apply background color to timer layout
        recordingLayout.setBackgroundColor(prefs_color);
        updateColorConfig();

        // Portrait is requested only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            // Test 8008 records from the front camera and 8007 from the back; any other id keeps
            // the current directionValue, which starts as back.
            if (mTestId == 8008) {
                directionValue = "front";
            } else if (mTestId == 8007) {
                directionValue = "back";
            }
            mRequestPermissionHandler = new SDKPermissionHandler();
            // initSetup moves this to HANDLER_STARTED while polling the battery, and onPause turns
            // that into STARTED.
            testState = ParentFragment.TestState.LAUNCHED;
            m_handler = new Handler();
            initSetup();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initializeUiAndCamera ", "excp " + e.getMessage());
            setError(e);
        }
    }

    /**
     * Without camera and audio permission, asks for them through handlePermission with this
     * activity as listener, and a denial lands in onFailed. With permission and a valid battery,
     * it marks the test started and registers the surface. With a low battery, it shows a blocking
     * dialog and polls until the level is valid.
     */
    private void initSetup() throws Exception {
        final String permission[] = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};


        if (mRequestPermissionHandler.isPermissionGranted(this, permission)) {
            final AppUtils appUtils = new AppUtils(this);
            //Check dialog is visible, if yes dismiss it
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (appUtils.isBatteryLevelValid()) {
                isTestStarted = 1;
                initialise();
                // startTest may finish the test itself when the camera is missing; that clears
                // isRunning, so surfaceCreated then opens no camera.
                startTest();
            } else {
                //Dismiss already open dialog
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showBatteryLowDialog();
                // Lets onPause recognise a running poll, remove it and mark the state STARTED.
                testState = ParentFragment.TestState.HANDLER_STARTED;

                // Poll the battery level every second until it is valid
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        // Reschedules itself first, one second ahead, so polling continues until
                        // the battery is valid; removeCallbacks below then drops that pending run.
                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (appUtils.isBatteryLevelValid()) {
                            m_handler.removeCallbacks(m_handlerTask);
                            // cancel closes the low-battery dialog without running its OK handler,
                            // which would fail the test.
                            dialog.cancel();
                            try {
                                startTest();
                                initialise();
                                // The surface may already exist when the callback is added this
                                // late, so surfaceCreated is called directly in that case.
                                if (surfaceHolder.getSurface().isValid()) {
                                    surfaceCreated(surfaceHolder);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // The first check runs at once rather than after a second.
                m_handlerTask.run();
            }
        } else {
            handlePermission(this, permission, (RequestPermissionListener) this);
        }
    }

    @Override
    public void onSuccess() {
    }

    /**
     * A permission denial finishes the test with 10004, reason 107.
     */
    @Override
    public void onFailed() {
        //Permission is denied
        setUpResult(10004, 107);
    }

    /**
     * Builds a non-cancelable dialog and keeps it in the dialog field so the battery poll can
     * close it. Title and message depend on test 8007 or 8008; other ids get neither. OK stops the
     * poll and finishes with 10004, reason 109.
     */
    public void showBatteryLowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);

        if (mTestId == 8007) {
            builder.setTitle(R.string.sdk__auto_back_video_test_alert_title_low_battery);
            builder.setMessage(R.string.sdk__auto_back_video_test_alert_message_low_battery);
        } else if (mTestId == 8008) {
            builder.setTitle(R.string.sdk__auto_front_video_test_alert_title_low_battery);
            builder.setMessage(R.string.sdk__auto_front_video_test_alert_message_low_battery);
        }
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                m_handler.removeCallbacks(m_handlerTask);
                setUpResult(10004, 109);
            }
        });

        dialog = builder.create();
        dialog.show();
        SDKColorConfig sdkColorConfig;
        sdkColorConfig = new SDKColorConfig(this);
        // Button colors are applied after show, once the dialog's buttons exist.
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * Selects the camera to test and fails the test if that camera is not available.
     */
    private void startTest() throws Exception {
        // Reads the front and back camera features and sets iCameraType from directionValue. A
        // missing camera finishes the test with 10004, reason 119, yet the method still returns
        // normally to its caller.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest", " ");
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
     * Registers the surface callback for the recording preview.
     */
    private void initialise() {

        // Registers this activity for surface callbacks with the push-buffer type used for camera
        // preview; a failure finishes with 10002, reason 120.
        try {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception ex) {
            ex.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialise", " error " + ex.getMessage());
            setUpResult(10002, 120);
        }
    }

    /**
     * Shrinks the preview surface and sets up the camera for recording
     * while the test is running.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "surfaceCreated ", "");
        try {

            // Shrinks the view to 1x1 so recording has a preview surface without a visible
            // preview.
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.width = 1;
            lp.height = 1;
            surfaceView.setLayoutParams(lp);
            // Skipped once a result or a pause has cleared isRunning.
            if (isRunning) {
                setUpcameraForRecording();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            setError(ex);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Only logs; the recorder and camera are released in onPause and when a result is set.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "surfaceDestroyed ", "");
    }

    /**
     * lock takes the camera back from MediaRecorder, which received it through unlock in
     * startRecording, before release; nulling mCamera makes a second call do nothing.
     */
    private void releaseCamera() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "releaseCamera", " ");
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }

        } catch (Exception ex) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "releaseCamera ", "Error " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Opens the selected camera, configures it and starts the recording
     * in release builds.
     */
    private void setUpcameraForRecording() {
        // Starts the 12003 ms timeout first, then opens the selected camera and sets portrait
        // display rotation (270 on Nexus 5X models, 90 otherwise). On the Q339 model it saves the
        // preview and video size lists that startRecording later passes to getOptimalVideoSize.
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpcameraForRecording", " ");
            startTestTimeoutHandler();

            mCamera = Camera.open(getCameraType());
            if (mCamera != null) {

                if (Build.MODEL.contains("Nexus 5X")) {
                    mCamera.setDisplayOrientation(270);
                } else {
                    mCamera.setDisplayOrientation(90);
                }

                if (Build.MODEL.equalsIgnoreCase("Q339")) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
                    mSupportedVideoSizes = parameters.getSupportedVideoSizes();
                    mCamera.setParameters(parameters);


                } else {
                    Camera.Parameters parameters = mCamera.getParameters();
                    mCamera.setParameters(parameters);
                }
                // Recording begins only when LibConstants.isReleasedAPK is true; otherwise the
                // camera stays open until the timeout or a pause ends the test.
                if (LibConstants.isReleasedAPK) {
                    startRecording();
                }
            } else {
                setUpResult(10002, 120);
            }

        } catch (Exception exception) {
            // Any exception tears down whatever was opened and finishes with 10002, reason 120.
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpcameraForRecording", "excp " + exception.getMessage());
            releaseMediaRecorder();
            setUpResult(10002, 120);
        }
    }

    /**
     * Maps iCameraType to a CameraInfo facing constant; Camera.open and CamcorderProfile receive
     * this value as the camera id.
     */
    public int getCameraType() {
        return iCameraType == BACK ? Camera.CameraInfo.CAMERA_FACING_BACK
                : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Configures MediaRecorder in its required order: camera and preview, audio and video sources,
     * format or profile, output file, prepare, then start. Afterwards it starts the blinking label
     * and the countdown that ends the test. Any exception finishes with 10002, reason 120.
     */
    @SuppressLint("NewApi")
    public void startRecording() throws IllegalStateException, IOException {

        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", " ");
            mediaRecorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder.setCamera can use it; releaseCamera
            // locks it again.
            mCamera.unlock();

            mediaRecorder.setCamera(mCamera);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // These models record audio from the camcorder source; all others use the microphone.
            if (Build.MODEL.equals("506SH") || Build.MODEL.equals("502SH") || Build.MODEL.equals("404SH") || Build.MODEL.equals("503SH")) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            } else {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            // These models use the high-quality profile forced to MPEG-4, H.264 and 15 fps.
            if (Build.MODEL.equalsIgnoreCase("VITA") || Build.MODEL.equalsIgnoreCase("Nova_P2")
                    || Build.MODEL.equalsIgnoreCase("Lenovo TB3-710I")) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

                profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                profile.quality = CamcorderProfile.QUALITY_HIGH;
                profile.videoCodec = MediaRecorder.VideoEncoder.H264;
                profile.videoFrameRate = 15;

                mediaRecorder.setProfile(profile);

            } else if (Build.MODEL.equalsIgnoreCase("Q339")) {
                // Q339 uses the high-quality profile with the frame size from getOptimalVideoSize,
                // fed with the saved lists and the view's current size.
                final Camera.Size optimalVideoSize = getOptimalVideoSize(mSupportedVideoSizes, mSupportedPreviewSizes, surfaceView.getWidth(), surfaceView.getHeight());

                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

                profile.videoFrameWidth = optimalVideoSize.width;
                profile.videoFrameHeight = optimalVideoSize.height;

                mediaRecorder.setProfile(profile);


            } else if ((Build.MODEL.contains("SM-J2") || Build.MODEL.equals("SM-J120G") ||
                    Build.MODEL.equals("Micromax Q424")
                    || Build.MODEL.equals("vivo Y21") || Build.MODEL.equals("P5W") || Build.MODEL.equals("MotoE2") || Build.MODEL.equals("MotoE2(4G-LTE)") || Build.MODEL.equals("Evolve BBG100-1") || Build.MODEL.equals("Evolve BBG100")) && getCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                mediaRecorder.setVideoFrameRate(15);

            } else {
                // Any other case uses the profile for the selected camera at the quality
                // getSupportedVideoQuality finds.
                mediaRecorder.setProfile(CamcorderProfile.get(getCameraType(), getSupportedVideoQuality()));
            }

            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.setOrientationHint(getOrientationHint());
            mediaRecorder.setOutputFile(getOutPutFile());
            // Caps the recording at 6000 ms; the countdown below normally ends the test before
            // that.
            mediaRecorder.setMaxDuration(VIDEO_RECORD_DURATION);
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordTimer = 2;
            // Each 500 ms pass fades between invisible and visible, reversed and repeated
            // recordTimer + 2 = 4 more times, so about 2500 ms of blinking.
            blinkAnimation = new AlphaAnimation(0, 1); // Change alpha from invisible to fully visible
            blinkAnimation .setDuration(500); // duration - half a second
            blinkAnimation .setStartOffset(0);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            blinkAnimation.setRepeatCount(recordTimer + 2);
            textView_recording.startAnimation(blinkAnimation);
            // (2 + 1) * 1000 = 3000 ms with 1000 ms ticks; its finish reports 10001, which stops
            // the recorder.
            countdownTimer = new VerifyCountdownTimer(((recordTimer + 1) * 1000), 1000);
            countdownTimer.start();

        } catch (Exception ex) {
            ex.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", "excp " + ex.getMessage());
            setUpResult(10002, 120);
        }
    }

    /**
     * Rotation written into the video: 270 for the front camera, 90 for the back.
     */
    public int getOrientationHint() {
        return iCameraType == FRONT ? 270 : 90;
    }

    /**
     * Creates the file the recorded video is written to.
     *
     * @return String- File Saved Path
     */
    private String getOutPutFile() {
        // The file name comes from test id 8007 or 8008, else from directionValue. The created
        // file is kept in mFile, which setUpResult attaches to a 10001 result.
        String strFileName;
        if (mTestId == 8007) {
            strFileName = "auto_back_camera.mp4";
        } else if (mTestId == 8008) {
            strFileName = "auto_front_camera.mp4";
        } else {
            strFileName = directionValue.equalsIgnoreCase("front") ? "front_camera.mp4" : "back_camera.mp4";
        }
        AppUtils appUtils = new AppUtils(VideoRecorderQuickCheckActivity.this);
        mFile = appUtils.createFile(strFileName);

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "getOutPutFile",
                "mFile.getAbsolutePath() " + mFile.getAbsolutePath());

        return mFile.getAbsolutePath();
    }

    /**
     * Stops, resets and releases the recorder, then releases the camera and cancels the timeout,
     * so one call tears down everything the test opened. Repeated calls find null fields and only
     * clear the timeout again.
     */
    private void releaseMediaRecorder() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "releaseMediaRecorder", " ");
            if (mediaRecorder != null) {
                try {
                    // stop throws a RuntimeException when recording never started or produced no
                    // valid data; catching it on its own lets reset and release still run.
                    mediaRecorder.stop();
                } catch (RuntimeException stopEx) {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "releaseMediaRecorder ", "stop excp " + stopEx.getMessage());
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            releaseCamera();
            stopTestDurationHandler();

        } catch (Exception e) {

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "releaseMediaRecorder ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Prefers 720p, then 480p, then QUALITY_HIGH for the selected camera; if hasProfile throws,
     * the test finishes through setError and 0 is returned.
     */
    @SuppressLint("NewApi")
    private int getSupportedVideoQuality() {

        try {
            if (CamcorderProfile.hasProfile(getCameraType(),
                    CamcorderProfile.QUALITY_720P)) {

                return CamcorderProfile.QUALITY_720P;
            }
            if (CamcorderProfile.hasProfile(getCameraType(),
                    CamcorderProfile.QUALITY_480P)) {
                return CamcorderProfile.QUALITY_480P;
            }

            return CamcorderProfile.QUALITY_HIGH;

        } catch (Exception ex) {
            ex.printStackTrace();
            setError(ex);
        }
        return 0;
    }

    /**
     * A result whose test result is 0, for a test marked fatal, in execution mode 1 or 5, goes to
     * the fatal-test dialog. Anything else is returned at once under execution_output (to the
     * parent activity when embedded), and the activity finishes. Exceptions here are only logged.
     */
    private void buildResult(Result result) {
        try {
            if (result.getTestResult() == 0
                    && new JsonUtil().isFatalTest(this, mTestId)
                    && (new JsonUtil().getExecutionMode(this) == 1
                    || new JsonUtil().getExecutionMode(this) == 5)) {
                showFatalTestContinueDialog(result);
            } else {
                Intent intent = new Intent();
                intent.putExtra("execution_output", result);
                if (getParent() == null) {
                    this.setResult(Activity.RESULT_OK, intent);
                } else {
                    this.getParent().setResult(Activity.RESULT_OK, intent);
                }
                this.finish();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult ", "excp " + e.getMessage());
        }
    }

    /**
     * Finishes the test with the given result; a completed result
     * carries the recorded file.
     *
     * @param testReultResult
     */
    private void setUpResult(int testReultResult) {
        // One-shot: the first call sets the latch to 2, tears down the recorder, camera and
        // timeout, and builds the result; later calls only log. Only 10001 attaches mFile as data,
        // and the reason passed on is -1.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult);

        if (isTestStarted != 2) {
            isTestStarted = 2;
            releaseMediaRecorder();
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            if (testReultResult == 10001) {
                result.setData(mFile);
            }
            buildResult(new ResultBuilder().getResult(testReultResult, -1, result.getData(), null, mTestId));
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * Same latch as the one-argument form, carrying the reason code and no data.
     */
    private void setUpResult(int testReultResult, int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + reasonCode);
        if (isTestStarted != 2) {
            releaseMediaRecorder();
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(reasonCode);
            buildResult(new ResultBuilder().getResult(testReultResult, reasonCode, null, null, mTestId));
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setTestResult ", "isTestStarted is " + isTestStarted);
        }
    }

    private void setError(Exception e) {
        // Reports 10003 with reason 118 and the exception, under the same latch as setUpResult.
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", " error message " + e.getMessage());

        if (isTestStarted != 2) {
            isTestStarted = 2;
            releaseMediaRecorder();
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            buildResult(new ResultBuilder().getResult(10003, 118, null, e, mTestId));
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }

    private void stopPlaying() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Either button wraps the result data in a map with isEarlyExit, true for Yes and false for
     * No. Existing data is reused, so it must then be a HashMap. The result is returned with
     * FATAL_DIALOG_SHOWN true and FATAL_DIALOG_RESPONSE equal to the Yes choice.
     */
    @Override
    public void showFatalTestContinueDialog(Result result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            HashMap<String, Object> customData;
            if (result.getData() != null) {
                customData = (HashMap<String, Object>) result.getData();
                customData.put("isEarlyExit", true);
                result.setData(null);
            } else {
                customData = new HashMap<>();
                customData.put("isEarlyExit", true);
            }
            result.setData(customData);
            returnResult(result, true, true);

        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            HashMap<String, Object> customData;
            if (result.getData() != null) {
                customData = (HashMap<String, Object>) result.getData();
                customData.put("isEarlyExit", false);
                result.setData(null);
            } else {
                customData = new HashMap<>();
                customData.put("isEarlyExit", false);
            }
            result.setData(customData);
            returnResult(result, true, false);
        });
        AlertDialog alert = builder.create();
        alert.show();
        SDKColorConfig sdkColorConfig;
        sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(alert);
    }

    /**
     * Like the direct path in buildResult, but also records the two fatal-dialog flags; it sends
     * to the parent when embedded, then finishes.
     */
    private void returnResult(Result result, boolean showFatalDialog, boolean isFatalTestSkiped) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult ", "");
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", showFatalDialog);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isFatalTestSkiped);
        if (getParent() == null) {
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            this.getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Stops the countdown and tears down the recorder, camera and timeout. The latch is not set,
     * so the test can be set up again. A pending battery poll is removed and its state becomes
     * STARTED.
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

        if (testState == ParentFragment.TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = ParentFragment.TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume ", "");
        // isRunning is false after any pause, so the screen and setup are rebuilt here.
        if (!isRunning) {
            initializeUiAndCamera();
        }
        if (testState == ParentFragment.TestState.STARTED) {
            try {
                initSetup();
            } catch (Exception e) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume ", "excp " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    //recordTimer Countdown
    public class VerifyCountdownTimer extends CountDownTimer {
        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Each tick lowers recordTimer and shows that value plus one: starting from 2, the first
         * tick shows 2 and the next shows 1. A tick that takes it below zero runs onFinish at once
         * and cancels the timer; the latch ignores any second finish.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            recordTimer--;
            if (recordTimer >= 0) {
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                String normalText = getString(R.string.sdk__headset_microphone_test_recording, recordTimer + 1);
                textView_recording.setText(normalText);
            } else {
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
            // Ends the test with 10001, attaching the recorded file; the teardown in setUpResult
            // stops the recorder.
            setUpResult(10001);
        }
    }

    /**
     * Each call stores a new Handler in timeout_Handler, which stopTestDurationHandler clears when
     * the recorder is released; the posted check reports 10002, reason 148.
     */
    private void startTestTimeoutHandler() {
        //Fails the test if the recording has not finished within TEST_TIMEOUT_DURATION
        timeout_Handler = new Handler();
        Log.d(TAG, "6741 startTestTimeoutHandler");
        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerSDK.getInstance().log(VideoRecorderQuickCheckActivity.this, Log.INFO, TAG, "6741 startTestTimeoutHandler", "in test Duration handler run isTestStarted " + isTestStarted);
                if (isTestStarted != 2) {
                    setUpResult(10002, 148);
                }
            }
        }, TEST_TIMEOUT_DURATION);
    }

    /**
     * Removes every pending message from the timeout handler and drops it; releaseMediaRecorder
     * calls this on every teardown.
     */
    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "6741 stopTestDurationHandler", "stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "6741 stopTestDurationHandler", "stop test duration handler timeout_Handler not null");
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }

    /**
     * Holds the pending timeout from startTestTimeoutHandler, or null when none is pending.
     */
    public Handler timeout_Handler;
}
