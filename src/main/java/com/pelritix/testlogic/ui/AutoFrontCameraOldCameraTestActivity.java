/*
 * Runs an automatic camera capture test with the legacy android.hardware.Camera API, using the
 * front lens when mTestId is 8004 and the back lens otherwise. onCreate prepares the output file,
 * a 5000 ms timeout and the surface holder. Each window focus gain opens the camera, starts the
 * preview and posts a capture 2000 ms later. The JPEG callback closes the camera and hands the
 * bytes to SaveImageTask, whose completion reports success with the file 1000 ms later. Success,
 * timeout, camera error and caught exceptions all end in returnResult, which packs a Result into
 * the result intent, closes the camera and finishes; isTestStarted is the shared flag that lets
 * the timeout report only while the test is still running.
 */
package com.pelritix.testlogic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.pelritix.util.SaveImageTask;

import java.io.File;
import java.util.List;

/**
 * The SurfaceHolder callbacks only log, and the display listener and click methods are empty; the
 * preview is attached when window focus arrives, not when the surface is created.
 */
public class AutoFrontCameraOldCameraTestActivity extends SDKContainerActivity implements View.OnClickListener, DisplayManager.DisplayListener, SurfaceHolder.Callback, Camera.ErrorCallback, SaveImageTask.SavingCompleteListener {

    public Context mContext;
    public boolean isTestStarted = false;
    public boolean isPause = false;
    public SurfaceView cameraSurface;
    public String USER_ACTION = "USER_ACTION";
    public final String TAG = "AutoFrontCamOLDAPIAct";
    /**
     * Counted from setupUI, while the capture is posted 2000 ms after the focus gain, so the
     * picture callback must cancel it through closeCamera within the remaining time.
     */
    public int TEST_TIMEOUT_DURATION = 5000;
    /**
     * Written only by setUpCamera(int, int), which receives these same fields from
     * onWindowFocusChanged, so they keep their default 0; surfaceChanged's parameters shadow them
     * and are not stored.
     */
    public int mWidth;
    public int mHeight;
    public int lensFacing;
    public File mFile;
    public String fileName;
    public Handler timeout_Handler;
    /**
     * Runs the delayed capture on the main thread; it is cleared in closeCamera and before each
     * new post, so at most one capture is pending.
     */
    private final Handler capture_Handler = new Handler(Looper.getMainLooper());
    /**
     * Mirrors the last onWindowFocusChanged value and starts true; the camera is opened only while
     * it is true.
     */
    public boolean hasFocus = true;
    /**
     * Set when the picture callback fires; autoFocusCB checks it so a focus result after capture
     * does not take a second picture.
     */
    public boolean captureDone = false;
    public String directionValue = "front";
    public Camera camera_;
    public SurfaceHolder holder;

    @Override
    public void onClick(View v) {
    }

    /**
     * Takes the picture after a focus result only while the camera is open, the window has focus
     * and no picture has been taken yet; exceptions are reported through setError.
     */
    public Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                Log.d(TAG, "onAutoFocus");
                if (camera_ != null && hasFocus && !captureDone) {
                    Log.d(TAG, "onAutoFocus capture photo");
                    captureImage();
                } else {
                    Log.d(TAG, "onAutoFocus else");
                }
            } catch (Exception e) {
                e.printStackTrace();
                setError(e);
            }
        }
    };

    /**
     * postview_ is passed as the JPEG callback, the third argument; shutter and raw callbacks are
     * null. Any Exception or Error from takePicture reports 10002 with reason 120 and ends the
     * activity.
     */
    private void captureImage() {
        try {
            camera_.takePicture(null, null, postview_);
        } catch (Exception e) {
            setResult(10002, 120);
        } catch (Error e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG,
                    "CaptureImage", "catch error ");
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG,
                    "CaptureImage", "catch error " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 120);
        }
    }
    /**
     * The camera is closed before saving, which also cancels the timeout and any pending capture
     * post. When data is null nothing is saved and no result is sent from here.
     */
    public Camera.PictureCallback postview_ = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                captureDone = true;
                closeCamera();
                if (data != null) {
                    // The rotation is derived from the display rotation and the camera info for
                    // lensFacing only, so camera_ being null after closeCamera does not change it.
                    int degrees = calculateCameraPictureRotation(AutoFrontCameraOldCameraTestActivity.this, camera_, lensFacing);
                    new SaveImageTask(AutoFrontCameraOldCameraTestActivity.this, AutoFrontCameraOldCameraTestActivity.this, degrees,
                            mFile, directionValue, getString(R.string.sdk__generic_please_wait), mTestId)
                            .execute(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__execution_activity_camera_old_api_capture);
        // mContext must be set before setUpCamera, since every LoggerSDK call passes it.
        mContext = AutoFrontCameraOldCameraTestActivity.this;
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG,
                "onCreate", "");
        cameraSurface = findViewById(R.id.view_finder);
        setUpCamera();
    }

    /**
     * Also called from onResume after a pause, so file creation, the battery check and the timeout
     * start run again; any Exception or Error reports 10002 with reason 120.
     */
    private void setUpCamera() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG,
                    "setUpCamera", "");
            isTestStarted = true;
            // 8004 selects the front camera and auto_front_camera.jpg; any other id uses the back
            // camera and auto_back_camera.jpg.
            if (mTestId == 8004) {
                lensFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                fileName = "auto_front_camera.jpg";
            } else {
                lensFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                fileName = "auto_back_camera.jpg";
            }
            setupUI();
        } catch (Exception e) {
            setResult(10002, 120);
        } catch (Error e) {
            LoggerSDK.getInstance().log(AutoFrontCameraOldCameraTestActivity.this, Log.ERROR, TAG,
                    "setUpCamera", "catch error ");
            LoggerSDK.getInstance().log(AutoFrontCameraOldCameraTestActivity.this, Log.ERROR, TAG,
                    "setUpCamera", "catch error " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 120);
        }

    }

    private void setupUI() {

        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG,
                    "setupUI", "");

            AppUtils utils = new AppUtils(AutoFrontCameraOldCameraTestActivity.this);
            // The file is created before the battery check, so mFile is set even when setup stops
            // there.
            mFile = utils.createFile(fileName);

            // On an invalid battery level, setup returns before the timeout is started and before
            // the surface callback is registered.
            if (!utils.isBatteryLevelValid())
                return;
            startTestTimeoutHandler();
            // The holder stored here is the one passed to setPreviewDisplay in setUpCamera(int,
            // int).
            holder = cameraSurface.getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            setError(e);
        }
    }

    /**
     * Back is ignored so the test ends only through returnResult, the one place this class calls
     * finish.
     */
    @Override
    public void onBackPressed() {
        // do nothing...
    }

    /**
     * Only a running test is torn down; isPause then tells onResume to rebuild the setup, and the
     * capture runnable also checks it.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (isTestStarted) {
                isPause = true;
                closeCamera();
                isTestStarted = false;
            }
        }
        catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Rebuilds the setup after a pause; the camera itself is reopened by the next focus gain, not
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (isPause) {
                isPause = false;
                setUpCamera();
            }
        }
        catch (Exception e) {
            setError(e);
        }

    }
    /**
     * The pending capture is dropped and the timeout cancelled before the camera is released, so
     * no queued runnable fires after this point; repeated calls find both camera_ and
     * timeout_Handler null and skip their work.
     */
    private void closeCamera() {
        try {
            capture_Handler.removeCallbacksAndMessages(null);
            stopTestDurationHandler();
            releaseCamera();
        }
        catch (Exception e) {
            setError(e);
        }
        catch (Error e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG,
                    "closeCamera", "catch error ");
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG,
                    "closeCamera", "catch error " + e.getMessage());
            e.printStackTrace();
            setError(new Exception(e.getMessage()));
        }
    }
    /**
     * Success path: attaches mFile as the result data and sets no reason code.
     */
    public void setUpResult(int result) {
        isTestStarted = false;
        Result testResult = new Result();
        testResult.setTestId(mTestId);
        testResult.setTestResult(result);
        testResult.setData(mFile);
        returnResult(testResult, false, false);
    }
    /**
     * An overload taking a reason code; it is distinct from Activity.setResult(int, Intent), which
     * returnResult calls, because the second parameter type differs. Failure results carry no
     * file.
     */
    public void setResult(int result, int reasonCode) {
        isTestStarted = false;
        Result testResult = new Result();
        testResult.setTestId(mTestId);
        testResult.setTestResult(result);
        testResult.setReasonCode(reasonCode);
        returnResult(testResult, false, false);
    }

    /**
     * The Result built by ResultBuilder.getResult with 10003 and reason 118 replaces the one
     * filled in above, and only that one is returned.
     */
    private void setError(Exception e) {
        isTestStarted = false;
        Result testResult = new Result();
        testResult.setTestId(mTestId);
        testResult.setException(e);
        ResultBuilder resultBuilder = new ResultBuilder();
        testResult = resultBuilder.getResult(10003, 118, null,
                e, mTestId);
        returnResult(testResult, false, false);
    }

    /**
     * isTestStarted is cleared first so a timeout runnable that still runs does nothing.
     */
    private void returnResult(Result testResult, boolean userInteractionRequired, boolean userInteractionResult) {
        isTestStarted = false;
        Intent intent = new Intent();
        intent.putExtra("execution_output", testResult);
        intent.putExtra("FATAL_DIALOG_SHOWN", userInteractionRequired);
        intent.putExtra("FATAL_DIALOG_RESPONSE", userInteractionResult);

        // When this activity is embedded in a parent, the result is set on the parent, since the
        // parent is what returns to the caller.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        closeCamera();
        finish();
    }

    private void startTestTimeoutHandler() {
        // new Handler() binds to the calling thread's looper; setupUI runs on the main thread from
        // onCreate or onResume.
        timeout_Handler = new Handler();
        Log.d(TAG, "startTestTimeoutHandler");
        // Runs after TEST_TIMEOUT_DURATION ms (5000). It reports 10002 with reason 120 only when
        // isTestStarted is still true at that moment.
        timeout_Handler.postDelayed(new Runnable() {
            public void run() {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG,
                        "startTestTimeoutHandler", "in test Duration handler run isTestStarted " + isTestStarted);
                if (isTestStarted) {
                    setResult(10002, 120);
                }
            }
        }, TEST_TIMEOUT_DURATION);
    }

    /**
     * Removes every pending timeout message and drops the handler, so a later call only logs.
     */
    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG,
                "stopTestDurationHandler", "stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG,
                    "stopTestDurationHandler", "stop test duration handler timeout_Handler not null");
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {

    }

    @Override
    public void onDisplayChanged(int displayId) {

    }

    @Override
    public void onDisplayRemoved(int displayId) {

    }

    /**
     * Camera service errors close the camera and report 10002 with reason 172; the error code is
     * only logged.
     */
    @Override
    public void onError(int i, Camera camera) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG,
                "onError", " onError int value " + i);
        try {
            closeCamera();
            setResult(10002, 172);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated ");
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int mWidth, int mHeight) {
        Log.d(TAG, "surfaceChanged ");
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed ");
    }
    /**
     * Opens the lens, attaches the holder, sets display orientation, picture rotation and sizes,
     * applies the parameters and only then starts the preview, since the legacy API needs a
     * preview display before startPreview. A null camera reports 10002 with reason 120.
     */
    @SuppressLint("NewApi")
    private void setUpCamera(int mWidth, int mHeight) throws Exception {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG,
                "setUpCamera", " ");
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        try {
            if (hasFocus) {
                // The facing constant is passed as the camera id. A camera still held from an
                // earlier focus gain is released first.
                releaseCamera();
                camera_ = Camera.open(lensFacing);
                if (camera_ != null) {
                    camera_.setPreviewDisplay(holder);
                    Camera.Parameters params = camera_.getParameters();
                    setCameraDisplayOrientation(AutoFrontCameraOldCameraTestActivity.this, lensFacing, camera_);
                    int rotation = calculateCameraPictureRotation(this, camera_, lensFacing);
                    params.setRotation(rotation);
                    setPreviewPictureSize(params, mWidth, mHeight);
                    camera_.setParameters(params);
                    camera_.startPreview();
                    camera_.setErrorCallback(this);
                    capture_Handler.removeCallbacksAndMessages(null);
                    // Fires 2000 ms after the preview starts and captures only when not paused and
                    // LibConstants.isReleasedAPK is true; otherwise no picture is taken and the
                    // timeout reports 10002 with reason 120.
                    capture_Handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isPause && LibConstants.isReleasedAPK) {
                                captureImage();
                            }
                        }
                    }, 2000);
                } else {
                    setResult(10002, 120);
                }
            } else{
                Log.d(TAG, "setUpCamera hasFocus false");
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError(e);
        }
    }

    /**
     * Each focus gain reopens the camera; losing focus only records the flag, and the camera stays
     * open until onPause or a result closes it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
        if (hasFocus) {
            try {
                setUpCamera(mWidth, mHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: a front camera with info.orientation 270 at ROTATION_90 gives (270 + 90) % 360 = 0,
     * mirrored to 0; a back camera with orientation 90 at ROTATION_0 gives (90 - 0 + 360) % 360 =
     * 90.
     */
    private void setCameraDisplayOrientation( Activity activity, int cameraInfo, Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraInfo, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        int result = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        Log.d(TAG, "orientation value TEST_AUTO_FRONT_CAMERA******************* " + result);

        if (mTestId == 8004) {
            // Device-specific override: CORE-M4 front camera preview is fixed at 90 degrees
            AppUtils appUtils = new AppUtils(this);
            String Market = appUtils.getPrefString("MARKET_NAME", "NA").trim();
            // A match on either the stored MARKET_NAME preference or the build model replaces the
            // computed value; a missing preference reads as "NA", so only the model check can
            // match then.
            if (Market.equals("CORE-M4") || android.os.Build.MODEL.equals("CORE-M4")) {
                result = 90;
            }
        }
        camera.setDisplayOrientation(result);
    }
    // Computes the rotation to set in the camera parameters so that captured pictures are rotated.
    private int calculateCameraPictureRotation( Activity activity, Camera camera, int cameraInfo) {
        int angle;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraInfo, info);
        // Round the rotation to the closest 90 degree step
        int calcRotation = 45 + degrees;
        // Integer division truncates: ROTATION_90 gives 45 + 90 = 135, then 135 / 90 * 90 = 90, so
        // each display rotation, already a multiple of 90, comes out unchanged.
        calcRotation = (calcRotation / 90) * 90;
        // Example at display rotation 90: a front camera with orientation 270 gives (270 - 90 +
        // 360) % 360 = 180; a back camera with orientation 90 gives (90 + 90) % 360 = 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation - calcRotation + 360) % 360;
        } else { // back-facing camera
            angle = (info.orientation + calcRotation) % 360;
        }
        return angle;
    }

    /**
     * A picture size is chosen only when a preview size was found, and it is bounded by that
     * preview size. With width and height 0 no preview size fits, so both sizes keep the camera
     * defaults.
     */
    private void setPreviewPictureSize(Camera.Parameters params, int mWidth, int mHeight) {
        Camera.Size cameraPreviewSize = getBestPreviewSize(mWidth, mHeight, params);
        if (cameraPreviewSize != null) {
            params.setPreviewSize(cameraPreviewSize.width, cameraPreviewSize.height);

            Camera.Size bestSize = getLargestPictureSize(params, cameraPreviewSize);
            if (bestSize != null) {
                params.setPictureSize(bestSize.width, bestSize.height);
            }
        }
    }
    /**
     * Example with preview 1280x720 and sizes 640x480, 1920x1080, 1280x720: 640x480 starts,
     * 1920x1080 exceeds the preview and is skipped, and 1280x720 fits with a larger area, so it is
     * returned.
     */
    private Camera.Size getLargestPictureSize( Camera.Parameters params, Camera.Size bestPreviewSize) {
        List<Camera.Size> sizes = params.getSupportedPictureSizes();

        Camera.Size bestSize = null;

        // The first size is taken as a start; later ones must fit within the preview size and be larger
        for (Camera.Size s : sizes) {
            if (bestSize == null || (bestPreviewSize.width >= s.width && bestPreviewSize.height >= s.height && (s.width * s.height) > (bestSize.width * bestSize.height))) {
                bestSize = s;
            }
        }
        return bestSize;
    }
    /**
     * Keeps the largest-area supported preview size within width by height, without swapping the
     * bounds for orientation. Example: bounds 1920x1080 with sizes 1280x720, 1920x1080, 2560x1440
     * picks 1920x1080; if none fits, null is returned.
     */
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size result = null;
        Camera.Size cameraSize;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            cameraSize = size;
            if (cameraSize.width <= width && cameraSize.height <= height && (result == null || cameraSize.width * cameraSize.height > result.width * result.height)) {
                result = size;
            }
        }

        return result;
    }
    /**
     * Exceptions, including those thrown by release, are printed and swallowed so closeCamera goes
     * on.
     */
    private void releaseCamera(){
        try {
            if (camera_ != null){
                // Stopping the preview comes before release, and camera_ is set to null so later
                // calls skip this block. Release runs even when the camera no longer answers.
                try {
                    Camera.Parameters params = camera_.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera_.stopPreview();
                } finally {
                    camera_.release();
                    camera_= null;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * isTestStarted is cleared at once, and the success result with the file follows 1000 ms later
     * on the main thread; an Exception or Error while scheduling reports 10002 with reason 173.
     */
    @Override
    public void onSavingComplete(String path) {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG,
                    "onSavingComplete", " path " + path);
            isTestStarted = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    setUpResult(10001);
                }
            }, 1000);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG,
                    "onImageSaved", "excp " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 173);
        } catch (Error e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG,
                    "onImageSaved", "catch error");
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG,
                    "onImageSaved ", "catch error " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 173);
        }
    }

    /**
     * A failed save is reported through setError, which returns 10003 with reason 118.
     */
    @Override
    public void onTaskException(Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG,
                "onTaskException", " exception " + e.getMessage());
        e.printStackTrace();
        setError(e);
    }
}
