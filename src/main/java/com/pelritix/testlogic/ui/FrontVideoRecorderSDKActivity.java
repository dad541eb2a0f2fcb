/*
 * Runs a timed video recording test with the front or back camera, picked from the test id, and
 * hands a Result back to the calling activity. Once camera and microphone permissions are granted
 * and the battery check passes, the surface callback opens the camera in surfaceCreated,
 * startRecording configures and starts a MediaRecorder, and a one-second countdown ends the test.
 * Each outcome funnels through setUpResult or setError: success, recorder error, missing camera,
 * declined battery dialog or exception. Those methods release recorder and camera and then call
 * buildResult, guarded by isTestStarted so later calls only log. onPause tears everything down and
 * onResume rebuilds it from the start.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class FrontVideoRecorderSDKActivity extends SDKContainerActivity implements SurfaceHolder.Callback,
        MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener,
        RequestPermissionListener {
    /**
     * Log tag shared by the log calls in this activity.
     */
    public static final String TAG = "DSDK-4750";
    /**
     * Values for iCameraType; getCameraType maps them to the platform camera-facing ids.
     */
    public static final int BACK = 0;
    public static final int FRONT = 1;
    public Camera mCamera;
    public Animation blinkAnimation;
    public VideoView videoView;
    public ImageView imageView_recording;
    public TextView textView_recording;
    /**
     * Test progress flag: 0 before start, 1 once initSetup or the battery poll starts the test, 2
     * once a result has been built; while it is 2 the result methods only log.
     */
    public int isTestStarted = 0;
    public LinearLayout recordingLayout;
    /**
     * surfaceCreated opens the camera only while this is true; onPause and every result method
     * clear it, so a surface callback after a result opens nothing.
     */
    public boolean isRunning = false;
    /**
     * Either "front" or "back"; set from the test id in initializeUiAndCamera and read by
     * startTest and getOutPutFile.
     */
    public String directionValue = "back";
    public MediaRecorder mediaRecorder;
    public SurfaceHolder surfaceHolder;
    public SurfaceView surfaceView;
    public VerifyCountdownTimer countdownTimer;
    /**
     * Seconds left in the countdown; each tick lowers it, and onResume resets it to 5 before
     * re-initialising.
     */
    public int recordTimer = 5;
    public int iCameraType = BACK;
    public boolean frontCam;
    public boolean rearCam;
    /**
     * Filled only for one device model in setUpcameraForRecording and read by getOptimalVideoSize
     * from startRecording for that same model.
     */
    public List<Camera.Size> mSupportedPreviewSizes;
    public List<Camera.Size> mSupportedVideoSizes;
    public AlertDialog dialog;
    /**
     * LAUNCHED on setup, HANDLER_STARTED while the battery poll runs, STARTED once onPause has
     * stopped that poll.
     */
    public ParentFragment.TestState testState;
    public File mFile;
    /**
     * Main-thread handler that reposts m_handlerTask every second while waiting for the battery.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    /**
     * Picks the video size nearest the target height whose aspect ratio is within 0.1 of w/h and
     * which is also a preview size, else the nearest height alone; e.g. w=1920, h=1080 (ratio
     * 1.78) with sizes 1280x720 and 1920x1080: both match the ratio and 1920x1080 wins with height
     * difference 0. Returns null if no candidate is also a preview size.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes,
                                            List<Camera.Size> previewSizes, int w, int h) {
// Tolerance for matching the aspect ratio.
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        // With no separate video sizes the preview sizes become the candidates, so every candidate
        // passes the contains check below.
        if (supportedVideoSizes == null)
            supportedVideoSizes = previewSizes;

        Camera.Size optimalSize = null;

// Start with max value and refine as we iterate over available video sizes. This is the
// minimum difference between view and camera height.
        double minDiff = Double.MAX_VALUE;

// Target view height
        int targetHeight = h;

// Try to find an video size match aspect ratio and size
        for (Camera.Size size : supportedVideoSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // contains relies on Camera.Size equality by width and height, so only sizes the
            // preview also supports are kept.
            if (Math.abs(size.height - targetHeight) < minDiff && previewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

// Cannot find video size that matches the aspect ratio, ignore the requirement
        if (optimalSize == null) {
// Backup in case we don't get a size.
            minDiff = Double.MAX_VALUE;
            // Example: a portrait target ratio that no size matches, target height 1080, candidate
            // heights 720, 1080 and 1440: this pass keeps 1080.
            for (Camera.Size size : supportedVideoSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff&& previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Any recorder error ends the test with 10002 and reason 125, releasing recorder and
        // camera on the way.
        setUpResult(10002, 125);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the unknown-info code fails the test; other notices, such as the max-duration event
        // from the 6000 ms cap set in startRecording, are ignored and the countdown ends the run.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
            setUpResult(10002, 125);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reports 10001 through the one-argument setUpResult, which attaches mFile.
        setUpResult(10001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also called from onResume, so view lookups, flags, test state and the handler are all
        // rebuilt there.
        initializeUiAndCamera();
    }

    private void initializeUiAndCamera() {
        this.setContentView(R.layout.sdk__execution_activity_video_recorder);
        Log.e(TAG, "Frontvideorecorder");
        imageView_recording = (ImageView) findViewById(R.id.imageView_recording);
        textView_recording = (TextView) findViewById(R.id.textView_recording);
        surfaceView=(SurfaceView)findViewById(R.id.surfaceView_sdk_cameraSurface);
        recordingLayout=(LinearLayout)findViewById(R.id.recordingLayout);
        isRunning = true;
        AppUtils appUtils=new AppUtils(this);
        int color = getResources().getColor(R.color.sdk_video_timer_background_color);
        // The preference colour replaces the resource colour only in execution mode 0 with colour
        // config enabled; a missing preference yields 0.
        if (new JsonUtil().getExecutionMode(this) == 0
                && new JsonUtil().isColorConfigurable(this)) {
            color = appUtils.getPrefInt("sdk_video_timer_background_color", 0);
        }
        recordingLayout.setBackgroundColor(color);
        updateColorConfig();
        try {
            // Test 8008 records with the front camera and 8007 with the back; other ids keep the
            // current direction, "back" by default.
            if(this.mTestId== 8008){
                directionValue="front";
            }else if(this.mTestId== 8007){
                directionValue="back";
            }
            mRequestPermissionHandler = new SDKPermissionHandler();
            testState= ParentFragment.TestState.LAUNCHED;
            m_handler = new Handler();
            initSetup();
        } catch (Exception e) {
            // Any setup exception becomes 10003 with reason 118 through setError.
            setError(e);
        }


    }

    private void initSetup() throws Exception {
        String[] permissionsRequired = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO };

        // Without both permissions, handlePermission asks for them with this activity as listener,
        // so a refusal arrives in onFailed.
        if (mRequestPermissionHandler.isPermissionGranted(this, permissionsRequired)) {
            AppUtils appUtils=new AppUtils(this);
            // Closes a battery dialog left from an earlier pass before checking again.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if(appUtils.isBatteryLevelValid()){
                isTestStarted = 1;
                // initialise only registers the surface callback; the camera opens later in
                // surfaceCreated, by which time startTest has set iCameraType from directionValue.
                initialise();
                startTest();
            }
            else
            {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showBatteryLowDialog();
                // Marks the poll as running so onPause knows to stop it.
                testState = ParentFragment.TestState.HANDLER_STARTED;
                // Poll the battery level every second until it becomes valid
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        // The task reposts itself before checking, so it keeps polling every
                        // second; removeCallbacks below drops that pending post once the battery
                        // is valid.
                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (appUtils.isBatteryLevelValid()) {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                            isTestStarted = 1;
                            initialise();
                            try {
                                startTest();
                                // The surface already exists, so the callback added now gets no
                                // surfaceCreated.
                                if (surfaceHolder.getSurface().isValid()) {
                                    surfaceCreated(surfaceHolder);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // The first check runs at once rather than a second later.
                m_handlerTask.run();
            }
        } else {
            handlePermission(this, permissionsRequired, this);
        }

    }
    @Override
    public void onSuccess() {
    }
    @Override
    public void onFailed() {
        // Refused permissions end the test with 10004 and reason 107.
        setUpResult(10004, 107);
    }
    /**
     * Builds a non-cancelable low-battery dialog whose title and message follow the test id; its
     * OK button stops the battery poll and ends the test with 10004 and reason 109.
     */
    public void showBatteryLowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        if(this.mTestId== 8007) {
            builder.setTitle(R.string.sdk__auto_back_video_test_alert_title_low_battery);
            builder.setMessage(R.string.sdk__auto_back_video_test_alert_message_low_battery);
        }else  if(this.mTestId== 8008){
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
        // Kept in the dialog field so initSetup and the poll can dismiss or cancel it.
        dialog = builder.create();
        dialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }
    @Override
    public void onBackPressed() {
        // Back presses are ignored, so the test ends only through a result.
        return;
    }

    /**
     * Only sets iCameraType from directionValue and checks that the device has that camera;
     * recording itself starts from surfaceCreated.
     */
    private void startTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,"startTest", " ");

        frontCam = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        rearCam = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (directionValue.equalsIgnoreCase("back")) {
            iCameraType = BACK;
            if (!rearCam){
                // A missing camera reports 10004 with reason 119; that clears isRunning, so a
                // later surfaceCreated opens nothing.
                setUpResult(10004, 119);
            }
        } else {
            iCameraType = FRONT;
            if (!frontCam){
                setUpResult(10004, 119);
            }
        }

    }

    /**
     * Shows the countdown layout and registers this activity for surface callbacks; the
     * push-buffer type is a deprecated setting that newer platform versions apply on their own.
     */
    private void initialise() {
        recordingLayout.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    /**
     * Not implemented methods
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // isRunning is false after onPause or once a result is built, so a surface created then
        // does not reopen the camera.
        if (isRunning) {
            setUpcameraForRecording();
        }
    }

    /**
     * Stops the preview, takes the camera back from the recorder with lock, then releases it;
     * errors are only logged.
     */
    private void releaseCamera() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"releaseCamera ", "Error " + e.getMessage());
        }
    }

    private void setUpcameraForRecording() {
        try {
            Log.e(TAG,"setUpcameraForRecording ");
            // Camera.open throws if the camera is busy or absent; the catch below turns that into
            // 10002 with reason 120.
            mCamera=Camera.open(getCameraType());
            Log.e(TAG,"setUpcameraForRecording after camera open");


            if (mCamera != null) {
                String modelNumber = Build.MODEL;
                // One model needs its preview rotated 270 degrees; all others use 90 for a
                // portrait screen.
                if (modelNumber.contains("Nexus 5X")) {
                    mCamera.setDisplayOrientation(270);
                } else {
                    Log.e(TAG,"setUpcameraForRecording setting display orientation");
                    mCamera.setDisplayOrientation(90);
                }
                // Only for this model are the size lists cached for getOptimalVideoSize; in both
                // branches the parameters are written back unchanged.
                if (modelNumber.equalsIgnoreCase("Q339")) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
                    mSupportedVideoSizes = parameters.getSupportedVideoSizes();
                    mCamera.setParameters(parameters);
                } else {
                    Camera.Parameters parameters = mCamera.getParameters();
                    mCamera.setParameters(parameters);
                }
                // Recording starts right after the camera opens, with no separate preview step.
                startRecording();
            } else {
                Log.e(TAG,"setUpcameraForRecording camera is null");

                setUpResult(10002, 120);
            }
        } catch (Exception e) {
            Log.e(TAG,"setUpcameraForRecording exception "+e.getMessage());
            e.printStackTrace();
            // Releases any recorder and the camera before reporting, so a failed open leaves
            // nothing held.
            releaseMediaRecorder();
            setUpResult(10002, 120);
        }
    }



    /**
     * Maps BACK or FRONT to the platform camera-facing id used by Camera.open and the
     * CamcorderProfile lookups.
     */
    public int getCameraType() {
        return (iCameraType == BACK) ? Camera.CameraInfo.CAMERA_FACING_BACK
                : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Builds and starts a MediaRecorder on the open camera, then starts the blinking label and the
     * countdown. MediaRecorder needs this order: camera and sources, then format or profile, then
     * output file, then prepare and start; a step out of order makes a setter or prepare throw
     * IllegalStateException, which the catch reports as 10002 with reason 120.
     */
    @SuppressLint("NewApi")
    public void startRecording() throws IllegalStateException, IOException {
        try {
            Log.e(TAG,"startRecording ");
            mediaRecorder = new MediaRecorder();

            Log.e(TAG,"startRecording ----0 ----");

            // The camera must be unlocked before MediaRecorder can take it; releaseCamera locks it
            // again.
            mCamera.unlock();

            Log.e(TAG,"startRecording ----1 ----");
            mediaRecorder.setCamera(mCamera);
            Log.e(TAG,"startRecording ----2 ----");
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            Log.e(TAG,"startRecording ----3 ----");

            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            Log.e(TAG,"startRecording ----4 ----");
            String modelNumber = Build.MODEL;
            // The listed models take audio from the camcorder source, all others from the
            // microphone.
            if (modelNumber.equals("506SH") || modelNumber.equals("502SH") || modelNumber.equals("404SH") || modelNumber.equals("503SH")) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

            } else {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            }
            Log.e(TAG,"startRecording ----5 ----");

            // These models use the high-quality profile with MPEG-4, H.264 and 15 fps in place of
            // the per-camera profile.
            if (modelNumber.equalsIgnoreCase("VITA") || modelNumber.equalsIgnoreCase("Nova_P2") || modelNumber.equalsIgnoreCase("Lenovo TB3-710I")) {
                CamcorderProfile profile=CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                profile.quality=CamcorderProfile.QUALITY_HIGH;
                profile.videoCodec = MediaRecorder.VideoEncoder.H264;
                profile.videoFrameRate = 15;
                mediaRecorder.setProfile(profile);
            } else if (modelNumber.equalsIgnoreCase("Q339")) {
                // Needs the size lists cached by setUpcameraForRecording for this same model; the
                // surface width and height give the target.
                Camera.Size optimalSize = getOptimalVideoSize(mSupportedVideoSizes, mSupportedPreviewSizes, surfaceView.getWidth(), surfaceView.getHeight());

                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                profile.videoFrameWidth = optimalSize.width;
                profile.videoFrameHeight = optimalSize.height;
                mediaRecorder.setProfile(profile);
            }else if(modelNumber.contains("SM-J2")||modelNumber.equals("SM-J120G")||modelNumber.equals("Micromax Q424")||modelNumber.equals("vivo Y21")||modelNumber.equals("P5W")||modelNumber.equals("MotoE2")||modelNumber.equals("MotoE2(4G-LTE)")||modelNumber.equals("Evolve BBG100-1")||modelNumber.equals("Evolve BBG100")){
                // For the front camera on these models, format, default encoders and 15 fps are
                // set by hand with no frame size; the back camera uses CamcorderProfile.get
                // without a camera id, which reads the first back-facing camera.
                if(getCameraType()==FRONT) {
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                    mediaRecorder.setVideoFrameRate(15);

                }
                else {
                    mediaRecorder.setProfile(CamcorderProfile.get(getSupportedVideoQuality()));

                }
            } else {
                // Default path: the current camera's profile at 720p, 480p or high quality, chosen
                // by getSupportedVideoQuality.
                mediaRecorder.setProfile(CamcorderProfile.get(getCameraType(), getSupportedVideoQuality()));

            }
            Log.e(TAG,"startRecording ----6 ----");
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            Log.e(TAG,"startRecording ----7 ----");
            // Rotation written into the file's metadata: 270 for front, 90 for back.
            mediaRecorder.setOrientationHint(getOrientationHint());
            Log.e(TAG,"startRecording ----8 ----");
            // The output file must be set after the profile and before prepare.
            mediaRecorder.setOutputFile(getOutPutFile());
            Log.e(TAG,"startRecording ----9 ----");
            // 6000 ms matches the (5 + 1) seconds the countdown below runs.
            mediaRecorder.setMaxDuration(6000); // Set max duration 6 sec.
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.prepare();
            mediaRecorder.start();
            Log.e(TAG,"startRecording ----10 recorder started----");
            // start AlphaAnimation
            blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
            blinkAnimation.setDuration(500);
            blinkAnimation.setStartOffset(0);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            // With recordTimer 5 the label fades 8 times (7 repeats) at 500 ms each, about 4
            // seconds.
            blinkAnimation.setRepeatCount(recordTimer + 2);

            textView_recording.startAnimation(blinkAnimation);
            // With recordTimer 5 this runs 6000 ms with a tick each second; whichever ends the
            // test first, the sixth tick or onFinish, wins and the isTestStarted guard turns the
            // other into a log line.
            countdownTimer = new VerifyCountdownTimer((recordTimer + 1) * 1000, 1000);
            countdownTimer.start();
        } catch (Exception e) {
            Log.e(TAG,"startRecording exception "+e.getMessage());
            setUpResult(10002, 120);
        }
    }

    /**
     * Front recordings are tagged 270 degrees and back ones 90, matching a portrait hold.
     */
    public int getOrientationHint() {
        if (iCameraType == FRONT) {
            String modelNumber = Build.MODEL;
            modelNumber.contains("Nexus 5X");
            return 270;
        }
        return 90;
    }

    /**
     * Picks the file name from the test id, or from directionValue for other ids, in the parent of
     * the app's external files directory, and keeps it in mFile for the success result.
     */
    private String getOutPutFile() {
        String fileName="";
        if(this.mTestId== 8007)
            fileName= "auto_back_camera.mp4";
        else if(this.mTestId== 8008)
            fileName= "auto_front_camera.mp4";
        else {
            if (directionValue.equalsIgnoreCase("front"))
                fileName = "front_camera.mp4";
            else
                fileName = "back_camera.mp4";
        }
        File destination = new File(getExternalFilesDir(null).getParent());
        mFile=new File(destination, fileName);
        try {
            // Either creates an empty file or deletes an existing one, so an old recording is not
            // reused; errors here are dropped.
            if (!mFile.exists())
                mFile.createNewFile();
            else
                mFile.delete();
        } catch (Exception e) {
        }
        return mFile.getAbsolutePath();
    }


    /**
     * Drives the on-screen countdown on the main thread: each tick lowers recordTimer and shows
     * recordTimer + 1, so the label reads 5, 4, 3, 2, 1.
     */
    public class VerifyCountdownTimer extends CountDownTimer {

        public VerifyCountdownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Reports success 10001 with mFile attached; if the tick path already reported, the
            // isTestStarted guard only logs.
            setUpResult(10001);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            recordTimer = recordTimer - 1;
            // E.g. first tick: 5 becomes 4 and the label shows 5; the sixth tick reaches -1 and
            // ends the test.
            if (recordTimer >= 0) {
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                String text = getString(R.string.sdk__headset_microphone_test_recording, recordTimer + 1);
                textView_recording.setText(text);
            } else {
                // onFinish is called directly before cancel, so the test ends at once instead of
                // waiting for the timer's own finish.
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }
    }

    //Release Media REcorder
    private void releaseMediaRecorder() {
        // stop sits in its own try because it throws when nothing was recorded, so reset and
        // release still run; the camera is released after the recorder that held it. With nothing
        // open this does nothing, which lets every teardown path call it.
        try {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            releaseCamera();

        } catch (Exception e) {

        }
    }

    @SuppressLint("NewApi")
    private int getSupportedVideoQuality() {
        // Falls from 720p to 480p to the high-quality profile for the current camera.
        if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.QUALITY_720P;
        } else if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.QUALITY_480P;
        } else {
            return CamcorderProfile.QUALITY_HIGH;
        }
    }

    /**
     * Delivers the result to the caller: a result of 0 for a fatal test in execution mode 1 or 5
     * first asks the user through showFatalTestContinueDialog; otherwise the Result goes into
     * "execution_output" and the activity finishes.
     */
    private void buildResult(Result result) {
        try {
            if (result.getTestResult() == 0
                    && (new JsonUtil().isFatalTest(this, mTestId))
                    && (new JsonUtil().getExecutionMode(this) == 1
                    || new JsonUtil().getExecutionMode(this) == 5)) {

                showFatalTestContinueDialog(result);

            } else {
                Intent executionOutput = new Intent();
                executionOutput.putExtra("execution_output", result);
                // When hosted in a parent activity the result is set on the parent so it reaches
                // the caller.
                if (getParent() == null) {
                    setResult(RESULT_OK, executionOutput);
                } else {
                    getParent().setResult(RESULT_OK, executionOutput);
                }
                finish();
            }
        } catch (Exception e) {

        }
    }

    // Reset components
    private void setUpResult(int testReultResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult);
        // Only the first result is built; later calls from the timer, recorder callbacks or error
        // paths just log.
        if (isTestStarted != 2) {

            isTestStarted = 2;
            releaseMediaRecorder();
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            // Only success attaches the recorded file; the builder gets reason -1.
            if (testReultResult == 10001) {
                result.setData(mFile);
            }
            ResultBuilder resultBuilder = new ResultBuilder();
            // ResultBuilder makes the Result that is delivered; the local result only supplies its
            // data.
            Result result1 = resultBuilder.getResult(testReultResult, -1, result.getData(), null, mTestId);
            buildResult(result1);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }

    private void setUpResult(int testReultResult, int nReason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + nReason);
        if (isTestStarted != 2) {
            releaseMediaRecorder();
            isTestStarted = 2;
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            result.setReasonCode(nReason);
            ResultBuilder resultBuilder = new ResultBuilder();
            // Failure results carry no data; the reason code goes to ResultBuilder.
            Result result1 = resultBuilder.getResult(testReultResult, nReason, null, null, mTestId);
            buildResult(result1);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setTestResult ", "isTestStarted is " + isTestStarted);
        }

    }

    //sets result UI as per the exception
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
            // Errors always report 10003 with reason 118, carrying the exception.
            Result result1 = resultBuilder.getResult(10003, 118, null, e, mTestId);
            buildResult(result1);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);

        }
    }

    /**
     * Asks whether to continue after a fatal test fails; either answer puts isEarlyExit (true for
     * yes, false for no) into the result's data, adds FATAL_DIALOG_SHOWN and the answer to the
     * intent, and finishes.
     */
    @Override
    public void showFatalTestContinueDialog(final Result result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        String title = getString(R.string.sdk__generic_fatal_test_alert_title);
        String message;
        message = getString(R.string.sdk__generic_alert_message_fatal_test_continue);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.sdk__generic_yes),
                (dialogInterface, i) -> {
                    HashMap<String, Boolean> outPutData;
                    if (result.getData() != null) {
                        // Existing data must be a HashMap<String, Boolean>; the flag is added to
                        // that same map.
                        outPutData = (HashMap<String, Boolean>) result.getData();
                        outPutData.put("isEarlyExit", true);
                        result.setData(null);
                    } else {
                        outPutData = new HashMap<String, Boolean>();
                        outPutData.put("isEarlyExit", true);
                    }
                    result.setData(outPutData);
                    Intent executionOutput = new Intent();
                    executionOutput.putExtra("execution_output", result);
                    executionOutput.putExtra("FATAL_DIALOG_SHOWN", true);
                    executionOutput.putExtra("FATAL_DIALOG_RESPONSE", true);
                    if (getParent() == null) {
                        setResult(RESULT_OK, executionOutput);
                    } else {
                        getParent().setResult(RESULT_OK, executionOutput);
                    }
                    finish();
                }
        );
        builder.setNegativeButton(getString(R.string.sdk__generic_no),
                (dialogInterface, i) -> {
                    HashMap<String, Boolean> outPutData;
                    if (result.getData() != null) {
                        outPutData = (HashMap<String, Boolean>) result.getData();
                        outPutData.put("isEarlyExit", false);
                        result.setData(null);
                    } else {
                        outPutData = new HashMap<String, Boolean>();
                        outPutData.put("isEarlyExit", false);
                    }
                    result.setData(outPutData);
                    Intent executionOutput = new Intent();
                    executionOutput.putExtra("execution_output", result);
                    executionOutput.putExtra("FATAL_DIALOG_SHOWN", true);
                    executionOutput.putExtra("FATAL_DIALOG_RESPONSE", false);
                    if (getParent() == null) {
                        setResult(RESULT_OK, executionOutput);
                    } else {
                        getParent().setResult(RESULT_OK, executionOutput);
                    }
                    finish();
                }
        );

        AlertDialog dialog = builder.create();
        dialog.show();

        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }
    private void stopPlaying() {
        if (videoView != null) {
            videoView.pause();
        }
    }


    /*
     * onResume of Activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // isRunning is false after any onPause or result, so the whole setup runs again with the
        // countdown back at 5, including fresh permission and battery checks.
        if (!isRunning) {
            recordTimer = 5;
            initializeUiAndCamera();
        }
        // STARTED is set by onPause when it stopped the battery poll; initSetup then restarts the
        // checks.
        if(testState== ParentFragment.TestState.STARTED){
            try {
                initSetup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * onPause of Activity
     */
    @Override
    public void onPause() {
        super.onPause();

        // Clearing isRunning stops surfaceCreated from reopening the camera; the countdown is
        // cancelled so no tick fires after the recorder and camera are released.
        isRunning = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        releaseMediaRecorder();
        // A battery poll in progress is stopped and marked STARTED for onResume.
        if(testState== ParentFragment.TestState.HANDLER_STARTED){
            m_handler.removeCallbacks(m_handlerTask);
            testState= ParentFragment.TestState.STARTED;
        }

    }
}
