/*
 * Runs an automated front- or rear-camera video recording test on the legacy Camera API and
 * returns a result Intent to the caller. onCreate and onResume go through initializeUiAndCamera
 * and initSetup. Those check permissions and battery, pick the camera in startTest and register
 * the surface callback in initialise. Once the surface exists, setUpcameraForRecording opens the
 * camera, arms a timeout and starts MediaRecorder 100 ms later. A countdown timer, the recorder
 * callbacks, the timeout and the permission and battery paths all end in setUpResult or setError,
 * which share the isTestStarted flag so that only the first call builds a result and releases the
 * recorder and camera.
 */
package com.pelritix.testlogic.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.view.View;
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
import com.pelritix.util.BMSPermissionUtils;
import com.pelritix.util.LibConstants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"deprecation"})
public class FrontVideoRecorderOldCameraAPIActivity extends SDKContainerActivity implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener, RequestPermissionListener {

    public static final String TAG = "FVideoOldCamAPIAct";
    public static final int FRONT = 1;
    public static final int BACK = 0;
    // Set to 1 when checks pass directly and to 2 by the first setUpResult or setError call; once
    // it is 2, later result calls only log and the timeout does nothing.
    public int isTestStarted = 0;
    public AlertDialog dialog;
    // Set to true by initializeUiAndCamera and to false by any result or by onPause;
    // surfaceCreated opens the camera only while this is true, and onResume rebuilds the screen
    // when it is false.
    public boolean isRunning = false;
    // Set in onPause and cleared in onResume; the delayed start in setUpcameraForRecording skips
    // recording while it is true.
    public boolean isPause = false;
    // Starts as "back"; test id 8008 switches it to "front", and startTest uses the front camera
    // for any value other than "back" (ignoring case).
    public String directionValue = "back";
    public MediaRecorder mediaRecorder;
    public SurfaceHolder surfaceHolder;
    public VideoView videoView;
    public boolean frontCam;
    public boolean rearCam;
    public ParentFragment.TestState testState;
    public Handler m_handler;
    public Runnable m_handlerTask;
    public int iCameraType = BACK;
    public Camera mCamera;
    // 6 * 1000 = 6000 ms, passed to MediaRecorder.setMaxDuration and matched by the countdown
    // timer length.
    public int VIDEO_RECORD_DURATION = 6 * 1000;
    // 6000 * 2 + 3 = 12003 ms, used as a postDelayed delay, so the extra 3 is milliseconds.
    public int TEST_TIMEOUT_DURATION = VIDEO_RECORD_DURATION * 2 + 3;
    public File mFile;
    public ImageView imageView_recording;
    public TextView textView_recording;
    public Animation blinkAnimation;
    // Reset to 5 when recording starts; VerifyCountdownTimer decrements it once per tick and shows
    // recordTimer + 1.
    public int recordTimer = 5;
    public LinearLayout recordingLayout;
    public SurfaceView surfaceView;
    public Handler timeout_Handler  ;
    // Filled only in the model-specific branch of setUpcameraForRecording and read by the matching
    // branch of startRecording through getOptimalVideoSize.
    public List<Camera.Size> mSupportedPreviewSizes;
    public List<Camera.Size> mSupportedVideoSizes;
    public VerifyCountdownTimer countdownTimer;

    // Picks the video size whose height is closest to h, among sizes that are also in
    // previewSizes, first within 0.1 of the w/h ratio and then, if none qualifies, with any ratio.
    // Example: w=1080, h=1920 gives a target of 0.5625; 720x1280 has ratio 0.5625 and height gap
    // 640 and is kept, while 1920x1080 (ratio 1.78) is skipped in the first pass. Returns null
    // when no video size is also a preview size.
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes,
                                                   List<Camera.Size> previewSizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;

        // With no separate video list, the preview sizes are searched, so every candidate passes
        // the contains check.
        if (supportedVideoSizes == null) supportedVideoSizes = previewSizes;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : supportedVideoSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // The strict < keeps the first size found among equal height gaps; contains relies on
            // Camera.Size equality by width and height.
            if (Math.abs(size.height - targetHeight) < minDiff && previewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Resets the best gap so the second, ratio-free pass starts fresh.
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

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        // Any recorder error fails the test; repeated errors only log because setUpResult has
        // already set isTestStarted to 2.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "Media recorder onError", " what " + what
        );
        setUpResult(10002, 125);
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Only an info code of 1 fails the test; every other code is just logged. A pass comes
        // from the countdown timer, not from here.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "Media recorder onInfo", " what " + what
        );
        if (what == 1) {
            setUpResult(10002, 125);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Reports a pass through the one-argument setUpResult, which attaches mFile.
        setUpResult(10001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeUiAndCamera();
    }

    // Runs from onCreate and again from onResume whenever isRunning is false, so views are looked
    // up again and the setup restarts from the permission check.
    public final void initializeUiAndCamera() {
        setContentView(R.layout.sdk__execution_activity_video_recorder_old_cam_api);
        imageView_recording = (ImageView) findViewById(R.id.imageView_recording);
        textView_recording = (TextView) findViewById(R.id.textView_recording);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView_sdk_cameraSurface);
        recordingLayout = (LinearLayout) findViewById(R.id.recordingLayout);
        // Set before the setup so that surfaceCreated, which may fire later, will open the camera.
        isRunning = true;
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initializeUiAndCamera ", " ");

        // Below API 26 the screen is locked to portrait, matching the 90/270-degree display
        // rotation applied when the camera opens.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            int mTestId = this.mTestId;
            // Test id 8008 selects the front camera and 8007 the back camera; any other id leaves
            // directionValue as it is.
            if (mTestId == 8008) {
                directionValue = "front";
            } else {
                if (mTestId == 8007) {
                    directionValue = "back";
                }
            }

            // Created here because initSetup uses it straight away for the permission check.
            mRequestPermissionHandler = new SDKPermissionHandler();
            // Resetting to LAUNCHED also means onResume's STARTED branch is skipped after this
            // method runs.
            testState = ParentFragment.TestState.LAUNCHED;
            m_handler = new Handler();
            // The recording indicator stays hidden until startRecording makes it visible.
            recordingLayout.setVisibility(View.INVISIBLE);
            initSetup();
        } catch (Exception e) {
            e.printStackTrace();
            setError(e);
        }
    }

    // Has three outcomes: missing permissions start a request whose answer comes back through
    // onSuccess or onFailed; low battery shows a dialog and polls once a second; otherwise the
    // test starts at once. Exceptions from startTest propagate to the caller.
    private void initSetup() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSetup ", " ");
        final AppUtils appUtils = new AppUtils(this);
        BMSPermissionUtils bmsPermissionUtils = new BMSPermissionUtils(this);
        //Check for Permissions
        final String[] cameraPermissionArray = bmsPermissionUtils.getCameraPermissionArray(this, mTestId);
        if (mRequestPermissionHandler.isPermissionGranted(this, cameraPermissionArray)) {

            // Closes a dialog left from an earlier pass, such as the battery dialog after a
            // resume.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (appUtils.isBatteryLevelValid()) {
                // Marks the test as started before the camera is chosen and the surface callback
                // registered; startTest must run first so iCameraType is set before surfaceCreated
                // uses it.
                isTestStarted = 1;
                startTest();
                initialise();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showBatteryLowDialog();
                //set handler to check battery level
                testState = ParentFragment.TestState.HANDLER_STARTED;

                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        // The task reposts itself before checking, so it keeps polling every
                        // second; once the battery is valid it removes that repost, closes the
                        // dialog and starts the test.
                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (appUtils.isBatteryLevelValid()) {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                            try {
                                startTest();
                                initialise();
                            } catch (Exception e) {
                                // Failures here are only printed, so no result is reported from
                                // this path.
                                e.printStackTrace();
                            }
                        }

                    }
                };
                // The first check runs synchronously; later checks come from the handler.
                m_handlerTask.run();
            }
        } else {
            // This activity is passed as the listener, so a denial arrives in onFailed.
            handlePermission(this, cameraPermissionArray, this);
        }
    }

    @Override
    public void onSuccess() {
        //should do nothing
    }

    @Override
    public void onFailed() {
        // A refused permission fails the test with its own reason code.
        setUpResult(10004, 107);
    }

    // The dialog cannot be cancelled, so its OK button is the only way out: it stops the battery
    // polling and fails the test. A title and message are set only for test ids 8007 and 8008.
    public void showBatteryLowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);

        int mTestId = this.mTestId;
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
        // Applied after show() because an AlertDialog creates its buttons when it is shown.
        new SDKColorConfig(FrontVideoRecorderOldCameraAPIActivity.this).applyColorToAlertButtons(dialog);
    }

    // Picks the camera to test and checks that the device has it
    private void startTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest", " ");
        // A missing camera sets a failure here without throwing, so initSetup still calls
        // initialise, but setUpResult has cleared isRunning, so surfaceCreated will not open the
        // camera.
        frontCam = getPackageManager().hasSystemFeature("android.hardware.camera.front");
        rearCam = getPackageManager().hasSystemFeature("android.hardware.camera");
        if (directionValue.equalsIgnoreCase("back")) {//rear camera
            iCameraType = BACK;
            if (!rearCam) {
                setUpResult(10004, 119);

            }
        } else {//front camera
            iCameraType = FRONT;
            if (!frontCam) {
                setUpResult(10004, 119);

            }
        }
    }

    // Only registers this activity as the surface callback; the camera is opened later, in
    // surfaceCreated.
    private void initialise() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialise ", " ");
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            // The push-buffers type matters only on old platform versions, where the camera
            // preview requires it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialise", " error " + e.getMessage());
            setUpResult(10002, 120);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "surfaceCreated ", "");
        try {
            // Skips opening the camera when a result was already set or the activity was paused.
            if (isRunning) {
                setUpcameraForRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only logs; the camera and recorder are released by onPause and the result paths instead.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "surfaceDestroyed ", "");
    }

    // Stops the preview, locks the camera back from MediaRecorder (which startRecording unlocked),
    // releases it and clears the field, so later calls do nothing. Errors are logged and
    // swallowed.
    private void releaseCamera() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "releaseCamera", " ");
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "releaseCamera ", "Error " + e.getMessage());
            e.printStackTrace();
        }
    }

    // The timeout is armed before Camera.open, so a failure or stall anywhere from here on still
    // ends the test after 12003 ms.
    private void setUpcameraForRecording() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpcameraForRecording", " ");
            startTestTimeoutHandler();
            // getCameraType's value is passed as the camera id here.
            mCamera = Camera.open(getCameraType());
            if (mCamera != null) {
                // Rotates the preview for the portrait screen, 90 degrees on most devices and 270
                // on one model.
                if (Build.MODEL.contains("Nexus 5X")) {
                    mCamera.setDisplayOrientation(270);
                } else {
                    mCamera.setDisplayOrientation(90);
                }
                // For one model the supported preview and video sizes are cached for
                // getOptimalVideoSize; in both branches the parameters are written back unchanged.
                if (android.os.Build.MODEL.equalsIgnoreCase("Q339")) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
                    mSupportedVideoSizes = parameters.getSupportedVideoSizes();
                    mCamera.setParameters(parameters);
                }else {
                    Camera.Parameters parameters = mCamera.getParameters();
                    mCamera.setParameters(parameters);
                }

                // Recording starts 100 ms later on the main thread, and only when the activity is
                // not paused and LibConstants.isReleasedAPK is true.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPause && LibConstants.isReleasedAPK)
                            try {
                                startRecording();
                            } catch (IOException e) {
                                e.printStackTrace();
                                setUpResult(10002, 120);
                            }
                    }
                }, 100);
            } else {
                // A null camera fails the test.
                setUpResult(10002, 120);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setUpResult(10002, 120);
        }

    }

    // Maps BACK and FRONT to the CameraInfo facing constants; the value also selects the camera
    // for the CamcorderProfile lookups.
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
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording", " ");
            recordingLayout.setVisibility(View.VISIBLE);
            mediaRecorder = new MediaRecorder();
            // set the camera to be used for video recording
            mCamera.unlock();
            mediaRecorder.setCamera(mCamera);
            // set the preview
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // set the video and audio sources
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // A few listed models record from the camcorder audio source; all others use the
            // microphone.
            if (Build.MODEL.equals("506SH") || Build.MODEL.equals("502SH") || Build.MODEL.equals("404SH") || Build.MODEL.equals("503SH")) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            } else {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            String model = Build.MODEL;
            // Picks the encoding set-up per model: a high-quality H.264 profile at 15 fps, a
            // high-quality profile resized for one model, explicit default encoders at 15 fps for
            // the front camera on listed models, or otherwise the camera's profile at
            // getSupportedVideoQuality.
            if (model.equalsIgnoreCase("VITA") || model.equalsIgnoreCase("Nova_P2") || model.equalsIgnoreCase("Lenovo TB3-710I")) {
                CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                camcorderProfile.quality = CamcorderProfile.QUALITY_HIGH;
                camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
                camcorderProfile.videoFrameRate = 15;
                mediaRecorder.setProfile(camcorderProfile);
            } else if (android.os.Build.MODEL.equalsIgnoreCase("Q339")) {
                // If no size matches, getOptimalVideoSize returns null and the field access below
                // throws, which the catch turns into a failure.
                Camera.Size optimalSize = getOptimalVideoSize(mSupportedVideoSizes,
                        mSupportedPreviewSizes, surfaceView.getWidth(), surfaceView.getHeight());
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                profile.videoFrameWidth = optimalSize.width;
                profile.videoFrameHeight = optimalSize.height;
                mediaRecorder.setProfile(profile);
            } else if ((model.contains("SM-J2")||model.equals("SM-J120G") ||
                    model.equals("Micromax Q424") ||
                    model.equals("vivo Y21") || model.equals("P5W") || model.equals("MotoE2") ||
                    model.equals("MotoE2(4G-LTE)")||model.equals("Evolve BBG100-1")
                    || model.equals("Evolve BBG100")) &&
                    (getCameraType()==Camera.CameraInfo.CAMERA_FACING_FRONT)){
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                mediaRecorder.setVideoFrameRate(15);
            } else {
                // set the audio and video encoding formats
                mediaRecorder.setProfile(CamcorderProfile.get(getCameraType(), getSupportedVideoQuality()));
            }
            // Sets the preview surface a second time, after the encoder settings.
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

            int rotation = getOrientationHint();
            // The hint is stored with the video so that players rotate it upright: 90 degrees for
            // the back camera and 270 for the front.
            mediaRecorder.setOrientationHint(rotation);

            // set the output file  and duration
            mediaRecorder.setOutputFile(getOutPutFile());
            // Recording stops after 6000 ms; the countdown timer, not this limit, reports the
            // pass.
            mediaRecorder.setMaxDuration(VIDEO_RECORD_DURATION); // Set max duration 6 sec.
            mediaRecorder.setOnErrorListener(FrontVideoRecorderOldCameraAPIActivity.this);
            mediaRecorder.setOnInfoListener(FrontVideoRecorderOldCameraAPIActivity.this);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordTimer = 5;
            FrontVideoRecorderOldCameraAPIActivity.this.blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
            FrontVideoRecorderOldCameraAPIActivity.this.blinkAnimation.setDuration(500); // duration - half a second
            FrontVideoRecorderOldCameraAPIActivity.this.blinkAnimation.setStartOffset(0); // start immediately
            FrontVideoRecorderOldCameraAPIActivity.this.blinkAnimation.setRepeatMode(Animation.REVERSE);
            // Each half-second fade runs 1 + (5 + 2) = 8 times, reversing each time, so the text
            // blinks for about 4 seconds.
            FrontVideoRecorderOldCameraAPIActivity.this.blinkAnimation.setRepeatCount(recordTimer + 2);

            FrontVideoRecorderOldCameraAPIActivity.this.textView_recording.startAnimation(FrontVideoRecorderOldCameraAPIActivity.this.blinkAnimation);
            // (5 + 1) * 1000 = 6000 ms with 1 s ticks, the same length as VIDEO_RECORD_DURATION.
            // recordTimer is reset to 5 above, when recording begins.
            countdownTimer = new VerifyCountdownTimer((recordTimer + 1) * 1000, 1000);
            countdownTimer.start();
        } catch (Exception e) {
            // Any failure while configuring or starting fails the test; setUpResult then releases
            // the recorder and camera.
            e.printStackTrace();
            setUpResult(10002, 120);
        }
    }

    public int getOrientationHint() {
        // The back camera gets 90 degrees and the front camera 270.
        int rotation = 90;
        if (iCameraType == FRONT) {
            if (Build.MODEL.contains("Nexus 5X")) {
                rotation = 270;
            } else {
                rotation = 270;
            }
        }
        return rotation;
    }

    // The file name depends on the test: 8007 and 8008 get fixed names, and other ids use
    // front_camera.mp4 or back_camera.mp4 by direction. mFile is kept so a pass can attach the
    // file.
    private String getOutPutFile() {
        String outputFile = "back_camera.mp4";
        int mTestId = this.mTestId;
        if (mTestId == 8007) {
            outputFile = "auto_back_camera.mp4";
        } else if (mTestId == 8008) {
            outputFile = "auto_front_camera.mp4";
        } else {
            if (directionValue.equalsIgnoreCase("front")) {
                outputFile = "front_camera.mp4";
            }
        }
        AppUtils utils = new AppUtils(this);
        mFile = utils.createFile(outputFile);
        return mFile.getAbsolutePath();
    }

    /**
     * Counts down the recording time and reports success when it runs out.
     */
    public class VerifyCountdownTimer extends CountDownTimer {

        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            --recordTimer;
            if (recordTimer >= 0) {
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                String timerText = getString(R.string.sdk__headset_microphone_test_recording, recordTimer + 1);
                textView_recording.setText(timerText);
            } else {
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }


        @Override
        public void onFinish() {
            // Reaching the end of the countdown is what counts as a pass, and the recorded file is
            // attached.
            setUpResult(10001);
        }
    }

    // Called from every result path, onPause and returnResult; after the first call the recorder
    // field is null, so later calls only release the camera and clear the timeout.
    private void releaseMediaRecorder() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "releaseMediaRecorder", " ");
            if (mediaRecorder != null) {
                try {
                    // stop() can throw a RuntimeException, for example when too little was
                    // recorded; it is caught so that reset and release still run.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            releaseCamera();
            // Cancelling the timeout here means any result or pause also stops the 12003 ms
            // failure.
            stopTestDurationHandler();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private int getSupportedVideoQuality() {
        int videoQuality = CamcorderProfile.QUALITY_LOW;
        try {
            // Profiles are checked for the camera under test, which startRecording passes to CamcorderProfile.get as well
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "getSupportedVideoQuality", " videoQuality " + videoQuality);
        return videoQuality;
    }

    @Override
    public void onBackPressed() {
        //dont do anything
    }

    // Returns the result to the caller and finishes. When getTestResult() is 0 for a test that
    // JsonUtil marks fatal, and the execution mode is 1 or 5, the user is asked whether to
    // continue first. Exceptions are swallowed, so a failure here leaves the activity open.
    private void buildResult(Result result) {
        try {
            if (result.getTestResult() == 0) {
                if (new JsonUtil().isFatalTest(this, mTestId)) {
                    if (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5) {
                        showFatalTestContinueDialog(result);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("execution_output", result);
                        // When hosted inside a parent activity, the result is set on the parent.
                        if (getParent() == null) {
                            setResult(RESULT_OK, intent);
                        } else {
                            getParent().setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("execution_output", result);
                    if (getParent() == null) {
                        setResult(RESULT_OK, intent);
                    } else {
                        getParent().setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("execution_output", result);
                if (getParent() == null) {
                    setResult(RESULT_OK, intent);
                } else {
                    getParent().setResult(RESULT_OK, intent);
                }
                finish();
            }

        } catch (Exception e) {

        }
    }

    // After TEST_TIMEOUT_DURATION the test fails with reason 148 unless a result was already set;
    // stopTestDurationHandler cancels it from releaseMediaRecorder.
    private void startTestTimeoutHandler() {

        timeout_Handler = new Handler();
        Log.d(TAG, "6741 startTestTimeoutHandler" );
        // fail the test if it has not finished within the timeout
        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerSDK.getInstance().log(FrontVideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "6741 startTestTimeoutHandler", "in test Duration handler run isTestStarted " + isTestStarted);
                if (isTestStarted != 2) {
                    setUpResult(10002, 148);
                }
            }
        }, TEST_TIMEOUT_DURATION);
    }

    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(FrontVideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "6741 stDurationHandler", "stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(FrontVideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "6741 stopTestDurationHandler", "stop test duration handler timeout_Handler not null");
            // A null token removes every pending callback and message on this handler.
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }

    // Sets the flag before releasing, and attaches mFile only for a pass (10001); other codes send
    // null data and a reason of -1 to ResultBuilder.
    private void setUpResult(int testReultResult) {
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
            ResultBuilder resultBuilder = new ResultBuilder();
            Result builtResult = resultBuilder.getResult(testReultResult, -1, result.getData(), null, mTestId);
            buildResult(builtResult);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }

    // Same guard as the one-argument version, but it carries a reason code and never attaches the
    // file.
    private void setUpResult(int testReultResult, int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + reason);
        if (isTestStarted != 2) {
            releaseMediaRecorder();
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(reason);
            ResultBuilder resultBuilder = new ResultBuilder();
            Result builtResult = resultBuilder.getResult(testReultResult, reason, null, null, mTestId);
            buildResult(builtResult);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setTestResult ", "isTestStarted is " + isTestStarted);
        }
    }

    // Always reports code 10003 with reason 118 and passes the exception on to ResultBuilder.
    private void setError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", " error message " + e.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            releaseMediaRecorder();
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            ResultBuilder resultBuilder = new ResultBuilder();
            Result builtResult = resultBuilder.getResult(10003, 118, null, e, mTestId);
            buildResult(builtResult);
        } else {
            LoggerSDK.getInstance().log(FrontVideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }

    @Override
    public void showFatalTestContinueDialog(final Result result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FrontVideoRecorderOldCameraAPIActivity.this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            HashMap map;
            if (result.getData() != null) {
                map = (HashMap) result.getData();
                map.put("isEarlyExit", true);
                result.setData(null);
            } else {
                map = new HashMap();
                map.put("isEarlyExit", true);
            }
            result.setData(map);
            returnResult(result, true, true);
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            HashMap map;
            if (result.getData() != null) {
                map = (HashMap) result.getData();
                map.put("isEarlyExit", false);
                result.setData(null);
            } else {
                map = new HashMap();
                map.put("isEarlyExit", false);
            }
            result.setData(map);
            returnResult(result, true, false);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        new SDKColorConfig(FrontVideoRecorderOldCameraAPIActivity.this).applyColorToAlertButtons(alertDialog);
    }
    // Adds whether the fatal-test dialog was shown and which button was pressed alongside the
    // result, then finishes.
    private void returnResult(Result result, boolean isFatalTestDialogShown, boolean yesPressed) {
        releaseMediaRecorder();
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalTestDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", yesPressed);
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        finish();
    }

    private void stopPlaying() {
        // Pauses playback only when a VideoView has been set.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
        isPause = true;
        if(countdownTimer!=null){
            countdownTimer.cancel();
            countdownTimer = null;
        }

        releaseMediaRecorder(); // if you are using MediaRecorder, release it first
        if (testState == ParentFragment.TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = ParentFragment.TestState.STARTED;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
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
}
