/*
 * Runs a timed video recording on the front or back camera and returns the outcome to the caller
 * as an Intent extra. onCreate builds the screen and checks camera and audio permissions and the
 * battery level; if the battery is low, a blocking dialog is shown and the level is polled every
 * second. Recording starts only once the preview surface exists: the camera is opened, a
 * MediaRecorder is configured by device model and started, and a countdown timer updates the label
 * each second. Timer end, recorder errors, a missing camera and exceptions all go through
 * setUpResult or setError; once isTestStarted is 2, later calls only log. onPause releases the
 * recorder, camera, timer and battery polling, and onResume rebuilds them.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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

public class VideoRecorderSDKActivity extends SDKContainerActivity implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener, RequestPermissionListener {

    public static final String TAG = "DSDK-4750";
    public static final int FRONT = 1;
    public static final int BACK = 0;
    public boolean frontCam;
    public boolean rearCam;
    public SurfaceHolder surfaceHolder;
    /**
     * Progress marker: 0 before setup, 1 once recording setup begins, 2 once a result has been
     * built; every result method checks for 2 so only the first outcome is delivered.
     */
    public int isTestStarted = 0;
    /**
     * Handler and self-reposting task used only for the one-second battery poll started in
     * initSetup.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    public File mFile;
    public VideoView videoView;
    public Camera mCamera;
    public MediaRecorder mediaRecorder;
    public LinearLayout recordingLayout;
    /**
     * Gates surfaceCreated so recording starts only while the screen is active, and tells onResume
     * to rebuild the UI when false.
     */
    public boolean isRunning = false;
    /**
     * Seconds left on the label; each timer tick lowers it by one, and onPause resets it to 5 so a
     * restarted countdown begins from the full length.
     */
    public int recordTimer = 5;
    public AlertDialog dialog;
    /**
     * Set from directionValue in startTest and mapped to a camera facing by getCameraType.
     */
    public int iCameraType = BACK;
    public String directionValue = "back";
    /**
     * Filled from the camera parameters for one listed device model only, then read by
     * getOptimalVideoSize in startRecording.
     */
    public List<Camera.Size> mSupportedPreviewSizes;
    public List<Camera.Size> mSupportedVideoSizes;
    public VerifyCountdownTimer countdownTimer;


    public ImageView imageView_recording;
    public TextView textView_recording;
    public SurfaceView surfaceView;
    public Animation blinkAnimation;

    /**
     * Tracks whether battery polling is running (HANDLER_STARTED) or was stopped by onPause
     * (STARTED), so lifecycle methods know what to cancel or rerun.
     */
    public ParentFragment.TestState testState;


    /**
     * Choosing optimal video size based on the view size and video aspect ratio
     *
     * @return optimal video size
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> videoSizes, List<Camera.Size> previewSizes, int w, int h) {
        // Two passes over videoSizes, each keeping only sizes also found in previewSizes
        // (Camera.Size equality compares width and height). The first pass also requires the
        // width/height ratio to be within 0.1 of w/h; the second drops that rule. Example: view
        // 1280x720 gives ratio 1.778; 640x480 (1.333) is skipped, 1920x1080 differs in height by
        // 360, 1280x720 by 0, so 1280x720 wins. Returns null when no video size is also a preview
        // size.
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;

        // A null video size list means the camera reports no separate video sizes, so preview
        // sizes are used for both lists.
        if (videoSizes == null)
            videoSizes = previewSizes;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE; // Minimum difference between view and camera height found so far.

        // Try to find a video size that matches the aspect ratio and whose height is closest to the view height.
        for (Camera.Size size : videoSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - h) < minDiff && previewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        // Cannot find video size that matches the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : videoSizes) {
                if (Math.abs(size.height - h) < minDiff && previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Any recorder error ends the test with code 10002 and reason 125.
     */
    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        setUpResult(10002, 125);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only an info event whose what equals 1 ends the test; other info events are ignored.
        if (what == 1) {
            setUpResult(10002, 125);
        }
    }

    /**
     * Called through the permission listener that initSetup passes to handlePermission; a refused
     * permission ends the test with 10004 and reason 107.
     */
    @Override
    public void onFailed() {
        setUpResult(10004, 107);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ends through the one-argument setUpResult, which attaches the recorded file.
        setUpResult(10001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeUiAndCamera();

    }

    /**
     * Runs from onCreate and again from onResume after a pause, so it re-inflates the layout,
     * rebinds every view and restarts setup from scratch.
     */
    private void initializeUiAndCamera() {
        setContentView(R.layout.sdk__execution_activity_video_recorder);
        Log.e(TAG, "Backvideorecorder");
        imageView_recording = (ImageView) findViewById(R.id.imageView_recording);
        textView_recording = (TextView) findViewById(R.id.textView_recording);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView_sdk_cameraSurface);
        recordingLayout = (LinearLayout) findViewById(R.id.recordingLayout);
        isRunning = true;
        AppUtils appUtils = new AppUtils(this);
        int colorValue = getResources().getColor(R.color.sdk_video_timer_background_color);
        // The background colour is read from preferences only when the execution mode is 0 and
        // colours are configurable; a missing preference yields 0.
        if (new JsonUtil().getExecutionMode(VideoRecorderSDKActivity.this) == 0 &&
                new JsonUtil().isColorConfigurable(VideoRecorderSDKActivity.this))
            colorValue = appUtils.getPrefInt("sdk_video_timer_background_color", 0);
        recordingLayout.setBackgroundColor(colorValue);
        updateColorConfig();
        try {
            // Test id 8008 selects the front camera and 8007 the back one; any other id keeps the
            // current directionValue, which starts as "back".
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
            // Any exception during setup is reported as an error result instead of crashing the
            // activity.
            setError(e);
        }
    }


    /**
     * Both camera and audio permissions must be granted; otherwise handlePermission asks for them
     * and the answer comes back through onSuccess or onFailed.
     */
    private void initSetup() throws Exception {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
            final AppUtils appUtils = new AppUtils(this);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (appUtils.isBatteryLevelValid()) {
                // initialise only registers the surface callback and startTest only picks the
                // camera; recording itself begins when surfaceCreated runs.
                isTestStarted = 1;
                initialise();
                startTest();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showBatteryLowDialog();
                // Marks polling as active so onPause knows to remove the pending task.
                testState = ParentFragment.TestState.HANDLER_STARTED;
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        // Poll the battery level every second until it becomes valid
                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (appUtils.isBatteryLevelValid()) {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                            isTestStarted = 1;
                            initialise();
                            try {
                                startTest();
                                // If the surface already exists, the newly added callback will not
                                // receive surfaceCreated, so it is invoked by hand to start
                                // recording.
                                if (surfaceHolder.getSurface().isValid()) {
                                    surfaceCreated(surfaceHolder);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Runs the first check at once instead of waiting one second.
                m_handlerTask.run();
            }
        } else {
            handlePermission(this, permissions, this);
        }
    }

    public void showBatteryLowDialog() {
        // The dialog cannot be dismissed by tapping outside; OK stops the battery poll and ends
        // the test with 10004 and reason 109. Only test ids 8007 and 8008 set a title and message.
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
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }


    // Start the video recording execution
    private void startTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest", " ");
        // A camera missing for the chosen direction ends the test with 10004 and reason 119;
        // startTest itself returns normally in that case.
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
     * initialisation
     */
    private void initialise() {
        recordingLayout.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces are required for camera preview on older platform versions and
        // ignored on newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Skips recording once a result has been built or the activity has been paused.
        if (isRunning) {
            setUpcameraForRecording();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Stop the video recording and release the camera instance
     */
    private void releaseCamera() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                // Relocking takes the camera back from the MediaRecorder, which was given it
                // through unlock in startRecording, before the camera is released.
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "releaseCamera ", "Error " + e.getMessage());
        }
    }

    /**
     * Start displaying the frame in the surface and open the camera instance
     */
    private void setUpcameraForRecording() {
        try {
            Log.e(TAG, "setUpcameraForRecording ");
            // Any earlier camera instance is released first so that Camera.open can claim the
            // device again.
            releaseCameraAndPreview();
            mCamera = Camera.open(getCameraType());
            Log.e(TAG, "setUpcameraForRecording after camera open");
            if (mCamera != null) {
                // Display orientation is set per device model so the preview appears upright in
                // portrait.
                if (Build.MODEL.contains("Nexus 5X")) {
                    mCamera.setDisplayOrientation(270);
                } else {
                    Log.e(TAG, "setUpcameraForRecording setting display orientation");
                    mCamera.setDisplayOrientation(90);
                }
                // Supported sizes are read only for one listed model, whose recorder branch needs
                // them; the parameters are written back unchanged in both branches.
                if (Build.MODEL.equalsIgnoreCase("Q339")) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
                    mSupportedVideoSizes = parameters.getSupportedVideoSizes();
                    mCamera.setParameters(parameters);
                } else {
                    Camera.Parameters parameters = mCamera.getParameters();
                    mCamera.setParameters(parameters);
                }
                startRecording();
            } else {
                Log.e(TAG, "setUpcameraForRecording camera is null");
                setUpResult(10002, 120);
            }
        } catch (Exception e) {
            Log.e(TAG, "setUpcameraForRecording exception " + e.getMessage());
            e.printStackTrace();
            // On any failure, the recorder and camera are released before the failure result with
            // code 10002 and reason 120 is built.
            releaseMediaRecorder();
            setUpResult(10002, 120);
        }
    }

    public final void releaseCameraAndPreview() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * BACK and FRONT are 0 and 1, matching the platform facing constants; the returned value is
     * passed as the camera id to Camera.open and CamcorderProfile.
     */
    public int getCameraType() {
        if (iCameraType == BACK)
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        else
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Start video recording
     */
    @SuppressLint("NewApi")
    public void startRecording() throws IllegalStateException, IOException {
        try {
            CamcorderProfile camcorderProfile;
            Log.e(TAG, "startRecording ");
            mediaRecorder = new MediaRecorder();
            Log.e(TAG, "startRecording ----0 ----");
            // MediaRecorder needs this call order: unlock the camera, attach it, set sources, then
            // format or profile, then output file, then prepare and start. Setting a source after
            // the profile, or starting before prepare, throws IllegalStateException.
            mCamera.unlock();
            Log.e(TAG, "startRecording ----1 ----");
            mediaRecorder.setCamera(mCamera);
            Log.e(TAG, "startRecording ----2 ----");
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            Log.e(TAG, "startRecording ----3 ----");
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            Log.e(TAG, "startRecording ----4 ----");
            String model = Build.MODEL;
            // Some listed models use the camcorder audio source; every other model uses the
            // microphone.
            if (model.equals("506SH") || model.equals("502SH") || model.equals("404SH") || model.equals("503SH")) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            } else {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            Log.e(TAG, "startRecording ----5 ----");
            if (Build.MODEL.equalsIgnoreCase("VITA") || Build.MODEL.equalsIgnoreCase("Nova_P2") || Build.MODEL.equalsIgnoreCase("Lenovo TB3-710I")) {
                // The fetched profile has its format, quality, codec and frame rate overwritten
                // before it is applied.
                camcorderProfile = CamcorderProfile.get(1);
                camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                camcorderProfile.quality = CamcorderProfile.QUALITY_HIGH;
                camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
                camcorderProfile.videoFrameRate = 15;
                mediaRecorder.setProfile(camcorderProfile);
            } else if (Build.MODEL.equalsIgnoreCase("Q339")) {
                // Frame size comes from getOptimalVideoSize using the surface's measured width and
                // height and the sizes read in setUpcameraForRecording.
                Camera.Size size = getOptimalVideoSize(mSupportedVideoSizes, mSupportedPreviewSizes, surfaceView.getWidth(), surfaceView.getHeight());
                camcorderProfile = CamcorderProfile.get(1);
                camcorderProfile.videoFrameWidth = size.width;
                camcorderProfile.videoFrameHeight = size.height;
                mediaRecorder.setProfile(camcorderProfile);
            } else if ((Build.MODEL.contains("SM-J2") || Build.MODEL.equals("SM-J120G") || Build.MODEL.equals("Micromax Q424") || Build.MODEL.equals("vivo Y21")
                    || Build.MODEL.equals("P5W") || Build.MODEL.equals("MotoE2") || Build.MODEL.equals("MotoE2(4G-LTE)") || Build.MODEL.equals("Evolve BBG100-1") || Build.MODEL.equals("Evolve BBG100")) &&
                    getCameraType() == 1) {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                mediaRecorder.setVideoFrameRate(15);
            } else {
                // Default path: the best quality the chosen camera reports, as picked by
                // getSupportedVideoQuality.
                camcorderProfile = CamcorderProfile.get(getCameraType(), getSupportedVideoQuality());
                mediaRecorder.setProfile(camcorderProfile);
            }
            Log.e(TAG, "startRecording ----6 ----");
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            Log.e(TAG, "startRecording ----7 ----");
            // Front camera gets a 270 degree hint and back camera 90, so the saved file plays
            // upright.
            mediaRecorder.setOrientationHint(getOrientationHint());
            Log.e(TAG, "startRecording ----8 ----");
            mediaRecorder.setOutputFile(getOutPutFile());
            Log.e(TAG, "startRecording ----9 ----");
            // The recorder stops itself after 6000 ms, the same length as the 1000 * (5 + 1) ms
            // countdown started below when recordTimer is 5.
            mediaRecorder.setMaxDuration(6000);
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.prepare();
            mediaRecorder.start();
            Log.e(TAG, "startRecording ----10 recorder started----");
            blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
            blinkAnimation.setDuration(500);
            blinkAnimation.setStartOffset(0);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            // With recordTimer at 5 the animation runs once plus 7 repeats, 8 half-second fades in
            // all, reversing direction on each repeat.
            blinkAnimation.setRepeatCount(recordTimer + 1 + 1);
            textView_recording.startAnimation(blinkAnimation);
            // Counts down (recordTimer + 1) seconds with one-second ticks; with recordTimer 5 that
            // is 6000 ms.
            countdownTimer = new VerifyCountdownTimer(1000 * (recordTimer + 1), 1000);
            countdownTimer.start();
        } catch (Exception e) {
            // Any setup failure, including an exception from prepare or start, becomes code 10002
            // with reason 120.
            Log.e(TAG, "startRecording exception " + e.getMessage());
            setUpResult(10002, 120);
        }
    }

    public int getOrientationHint() {
        if (iCameraType == FRONT) {
            if (Build.MODEL.contains("Nexus 5X")) {
                return 270;
            }
            return 270;
        }
        return 90;
    }

    /**
     * The file name depends on the test id, falling back to the direction for other ids.
     */
    private String getOutPutFile() {
        String fileName = null;
        switch (mTestId) {
            case 8008:
                fileName = "auto_front_camera.mp4";
                break;
            case 8007:
                fileName = "auto_back_camera.mp4";
                break;
            default:
                if (directionValue.equalsIgnoreCase("front")) {
                    fileName = "front_camera.mp4";
                } else {
                    fileName = "back_camera.mp4";
                }
                break;
        }
        // The file sits in the parent of the app's external files directory.
        mFile = new File(new File(getExternalFilesDir(null).getParent()), fileName);
        try {
            // A missing file is created empty and an existing one is deleted, so the recorder
            // writes into a fresh file; file errors are ignored and the path is still returned.
            if (!mFile.exists()) {
                mFile.createNewFile();
            } else {
                mFile.delete();
            }
        } catch (Exception e) {
        }
        return mFile.getAbsolutePath();
    }

    private void releaseMediaRecorder() {
        try {
            if (mediaRecorder != null) {
                try {
                    // stop throws if the recorder never started or captured nothing; the error is
                    // swallowed so reset and release still run.
                    mediaRecorder.stop();
                } catch (Exception e) {
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            // The camera is released after the recorder so the recorder no longer holds it.
            releaseCamera();
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    private int getSupportedVideoQuality() {
        // Profiles are checked on the camera in use, preferring 720p, then 480p, then the
        // device's high profile.
        if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.QUALITY_720P;
        } else if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.QUALITY_480P;
        }
        return CamcorderProfile.QUALITY_HIGH;
    }

    private void buildResult(Result result) {
        try {
            // A result with test result 0 for a fatal test in execution mode 1 or 5 asks the user
            // before finishing; every other result is returned at once under "execution_output",
            // on the parent activity when embedded.
            if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(VideoRecorderSDKActivity.this, mTestId) &&
                    (new JsonUtil().getExecutionMode(VideoRecorderSDKActivity.this) == 1 ||
                            new JsonUtil().getExecutionMode(VideoRecorderSDKActivity.this) == 5)) {
                //For Fatal test failed case, prompt user whether to continue or not
                showFatalTestContinueDialog(result);
            } else {
                Intent intent = new Intent();
                intent.putExtra("execution_output", result);
                if (getParent() == null)
                    setResult(Activity.RESULT_OK, intent);
                else
                    getParent().setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * For test passed cases
     */
    private void setUpResult(int testReultResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult);
        // The recorder is released before the result is built, so a stopped recording is finalised
        // before the file is attached.
        if (isTestStarted != 2) {
            isTestStarted = 2;
            releaseMediaRecorder();
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testReultResult);
            // Only code 10001 carries the recorded file; reason -1 is passed on this path.
            if (testReultResult == 10001)
                result.setData(mFile);
            buildResult(new ResultBuilder().getResult(testReultResult, -1, result.getData(), null, mTestId));
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * For test failed/skipped cases
     */
    private void setUpResult(int testReultResult, int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult + " reason:" + reasonCode);
        if (isTestStarted != 2) {
            // Unlike the one-argument form, no file is attached and the reason code is passed
            // through.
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

    /**
     * For test failed case due to exception
     */
    private void setError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", " error message " + e.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            releaseMediaRecorder();
            isRunning = false;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            // Exceptions are always reported as code 10003 with reason 118 and carry the
            // exception.
            buildResult(new ResultBuilder().getResult(10003, 118, null, e, mTestId));
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
        }
    }

    @Override
    public void showFatalTestContinueDialog(final Result result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));

        // Both buttons copy any existing data map (cast to HashMap), or make a new one, add
        // isEarlyExit matching the choice, and finish with FATAL_DIALOG_RESPONSE set to the same
        // answer.
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, id) -> {
            HashMap data;
            if (result.getData() != null) {
                data = (HashMap<String, Object>) result.getData();
                data.put("isEarlyExit", true);
                result.setData(null);
            } else {
                data = new HashMap<>();
                data.put("isEarlyExit", true);
            }
            result.setData(data);
            Intent intent = new Intent();
            intent.putExtra("execution_output", result);
            intent.putExtra("FATAL_DIALOG_SHOWN", true);
            intent.putExtra("FATAL_DIALOG_RESPONSE", true);
            if (getParent() == null)
                setResult(Activity.RESULT_OK, intent);
            else
                getParent().setResult(Activity.RESULT_OK, intent);
            finish();
        });

        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, id) -> {
            HashMap data;
            if (result.getData() != null) {
                data = (HashMap<String, Object>) result.getData();
                data.put("isEarlyExit", false);
                result.setData(null);
            } else {
                data = new HashMap<>();
                data.put("isEarlyExit", false);
            }
            result.setData(data);
            Intent intent = new Intent();
            intent.putExtra("execution_output", result);
            intent.putExtra("FATAL_DIALOG_SHOWN", true);
            intent.putExtra("FATAL_DIALOG_RESPONSE", false);
            if (getParent() == null)
                setResult(Activity.RESULT_OK, intent);
            else
                getParent().setResult(Activity.RESULT_OK, intent);
            finish();
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    private void stopPlaying() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing isRunning stops surfaceCreated from recording and makes onResume rebuild; the
        // timer is dropped and recordTimer reset so a later countdown starts from 5.
        isRunning = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            recordTimer = 5;
        }
        releaseMediaRecorder();
        // Battery polling is stopped and the state moved to STARTED so a later resume can run
        // setup again.
        if (testState == ParentFragment.TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = ParentFragment.TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initializeUiAndCamera resets testState to LAUNCHED before the check below, so after a
        // pause setup runs once, through that call.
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
     * Back is ignored so the test can end only through a result path.
     */
    @Override
    public void onBackPressed() {
        //Do nothing
    }

    @Override
    public void onSuccess() {

    }

    /**
     * Drives the on-screen seconds and ends the test when the countdown completes.
     */
    public class VerifyCountdownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
         */
        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Ticks arrive about once a second; with recordTimer 5 the label shows 5, 4, 3, 2, 1,
            // and a sixth tick, if it comes, takes recordTimer to -1 and ends the test early.
            recordTimer = recordTimer - 1;
            if (recordTimer >= 0) {
                imageView_recording.setImageResource(R.drawable.sdk_recording_video);
                String str = getString(R.string.sdk__headset_microphone_test_recording, recordTimer + 1);
                textView_recording.setText(str);
            } else {
                // Ending is triggered by hand and the timer cancelled so its own finish does not
                // follow; any repeat is also blocked by the isTestStarted check.
                countdownTimer.onFinish();
                countdownTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
            // Normal end of the countdown: setUpResult stops the recorder and returns the file
            // with code 10001.
            setUpResult(10001);
        }
    }
}
