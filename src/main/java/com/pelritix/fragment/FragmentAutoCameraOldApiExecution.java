/*
 * Runs an automated single-photo camera test on the legacy android.hardware.Camera API and reports
 * the result through the parent fragment's listener. Once the activity exists, the fragment either
 * asks the listener for permissions or runs a battery check. If the battery is fine, it picks a
 * lens from the test ID, creates the output file, arms a 5-second failure timeout and waits for
 * the preview surface. surfaceChanged opens and configures the camera, starts the preview and
 * schedules a capture after 2 seconds. The JPEG callback closes the camera and hands the bytes to
 * SaveImageTask, whose completion reports the saved file. The shared flags isPause, isTestStarted
 * and captureDone, together with camera_ and the two handlers, keep pause, resume, timeout and
 * capture from acting on a released camera.
 */
package com.pelritix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.pelritix.util.SaveImageTask;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;

/**
 * Each implemented interface is one entry point: SurfaceHolder.Callback opens the camera,
 * Camera.ErrorCallback reports code 172, and SavingCompleteListener receives the outcome of the
 * image save.
 */
public class FragmentAutoCameraOldApiExecution extends ParentFragment implements View.OnClickListener, DisplayManager.DisplayListener , SurfaceHolder.Callback, Camera.ErrorCallback, SaveImageTask.SavingCompleteListener {


    public String TAG = "FragmentAutoCameraOldApiExecution ";

    /**
     * Set only by onPause while a test is running. onResume uses it to restart the flow, and both
     * the camera setup and the delayed capture do nothing while it is true.
     */
    public boolean isPause = false;
    /**
     * Guards onPause, so only a running test is paused and closed. It is cleared there and in
     * onSavingComplete, so a later pause does nothing.
     */
    public boolean isTestStarted = false;
    public boolean hasFocus = true;
    /**
     * Set on the first picture callback so the focus callback cannot trigger a second capture.
     */
    public boolean captureDone = false;
    /**
     * Assigned TestState.LAUNCHED when the camera setup starts.
     */
    public TestState testState;

    public String fileName;
    public String directionValue = "front";

    public Handler timeout_Handler;

    /**
     * Bound to the main looper so the delayed capture runs on the UI thread. It is cleared before
     * each new post and in closeCamera, so at most one capture is pending.
     */
    private final Handler capture_Handler = new Handler(Looper.getMainLooper());

    /**
     * Null whenever no camera is held. releaseCamera resets it, so every user checks it or runs
     * only while the preview is active.
     */
    public Camera camera_;

    public File mFile;
    public SurfaceView cameraSurface;
    /**
     * The CameraInfo facing constant chosen in setUpCamera. It is also passed as the camera ID to
     * Camera.open and Camera.getCameraInfo.
     */
    public int lensFacing;
    public SurfaceHolder holder;
    public int mWidth;
    public int mHeight;

    /**
     * Milliseconds before the timeout runnable reports failure 120. closeCamera cancels it, and it
     * is longer than the 2000 ms capture delay.
     */
    public int TEST_TIMEOUT_DURATION = 5000;


    public Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean focused, Camera camera) {
            try {
                Log.d(TAG, "onAutoFocus");
                // Captures only while a camera is open, hasFocus holds and no picture has been
                // taken yet. The focused flag itself is not checked.
                if (camera_ != null && hasFocus && !captureDone) {
                    Log.d(TAG, "onAutoFocus capture photo");
                    captureImage();
                } else {
                    Log.d(TAG, "onAutoFocus else");
                }
            } catch (Exception excp) {
                excp.printStackTrace();
                setError(excp);
            }
        }
    };

    /**
     * JPEG callback passed to takePicture. It is the only path from a captured frame to the saved
     * file.
     */
    public Camera.PictureCallback postview_ = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {


            try {
                // Marked before closing so any late focus callback sees the capture as finished.
                captureDone = true;

                // Releases the camera and cancels the timeout before the save starts, so a slow
                // save cannot be reported as a timeout failure.
                closeCamera();

                if (data != null) {
                    final FragmentActivity activity = getActivity();
                    // The rotation helper reads only the display rotation and the CameraInfo for
                    // lensFacing, so it still works after closeCamera has nulled camera_.
                    int rotation = calculateCameraPictureRotation(getActivity(), camera_, lensFacing);
                    File saveTo = mFile;
                    String cameraType = directionValue;

                    final String file_size = getString(R.string.sdk__generic_please_wait);
                    int testId = mDataProvider.getTestID();
                    // Saves asynchronously. Completion arrives in onSavingComplete, and failure
                    // arrives in onTaskException.
                    new SaveImageTask(activity, FragmentAutoCameraOldApiExecution.this, rotation, saveTo, cameraType, file_size , testId).execute(data);
                }
            } catch (Exception excp) {
                // Failures in this callback are only printed and are not passed to the listener.
                excp.printStackTrace();
            }
        }
    };


    public FragmentAutoCameraOldApiExecution() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sdk__execution_activity_camera_old_api_capture, container, false);

        try {


            Bundle args = this.getArguments();
            if (args != null) {
                // mDataProvider is replaced only when arguments exist. onActivityCreated
                // dereferences it right afterwards.
                mDataProvider = args.getParcelable("extra_input_action");
            }

            cameraSurface = view.findViewById(R.id.view_finder);
        } catch (Exception excp) {
            Log.i(TAG, "onCreateView catch");
            excp.printStackTrace();
            setError(excp);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");

            // Without a listener nothing starts, because every result path reports through it.
            if (mListener != null) {

                // In the permission branch this method does not start the camera. It only hands
                // the permission list to the listener.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception excp) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + excp.getMessage());
            excp.printStackTrace();
            setError(excp);
        }
    }


    /**
     * Runs after setUpCamera has chosen fileName. If the battery check fails here, no timeout is
     * armed and no surface callback is added, so the test stays idle.
     */
    private void setupUI() {
        try {


            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");

            AppUtils appUtils = new AppUtils(getActivity());
            // Creates the output file up front. The same mFile object is later passed to
            // SaveImageTask and to ExecutionDone.
            mFile = appUtils.createFile(fileName);

            if (appUtils.isBatteryLevelValid()) {

                // The timeout is armed before the surface callback is registered, so a surface
                // that never arrives still ends the test with code 120.
                startTestTimeoutHandler();

                holder = cameraSurface.getHolder();
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                // Registering this fragment makes surfaceChanged the trigger that opens the
                // camera.
                holder.addCallback(this);

            }

        } catch (Exception excp) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "excp " + excp.getMessage());
            excp.printStackTrace();
            setError(excp);

        } catch (Error error) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "error " + error.getMessage());
            error.printStackTrace();
            setError(new Exception(error.getMessage()));

        }

    }

    /**
     * No instruction dialog is shown here. It goes straight to the battery check.
     */
    @Override
    public void showInstructionDialog() {
        checkBattery();
    }

    /**
     * With a valid battery level the camera setup starts. Otherwise a non-cancelable dialog is
     * shown whose OK button reports actionSkip(109).
     */
    private void checkBattery() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkBattery", " ");
        FragmentActivity activity = getActivity();
        AppUtils appUtils = new AppUtils(activity);

        if (appUtils.isBatteryLevelValid()) {
            setUpCamera();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()),R.style.AlertDialogStyle );
            builder.setCancelable(false);
            builder.setTitle(mDataProvider.getTitle());
            builder.setMessage(mDataProvider.getBatterycheckdialogMessage());
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (mListener != null) {
                        mListener.actionSkip(109);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            // Button colors are applied after show(), because AlertDialog creates its buttons when
            // it is shown.
            SDKColorConfig criticalAlertDialogConfig = new SDKColorConfig(getActivity());
            criticalAlertDialogConfig.applyColorToAlertButtons(alert);

        }
    }

    /**
     * Example: test ID 8004 selects CAMERA_FACING_FRONT and "auto_front_camera.jpg". Any other ID
     * selects the back camera and "auto_back_camera.jpg". Any exception or Error reports failure
     * 120.
     */
    private void setUpCamera() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", " ");
        try {

            testState = TestState.LAUNCHED;
            isTestStarted = true;



            int testId = mDataProvider.getTestID();
            if (testId == 8004) {
                lensFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                fileName = "auto_front_camera.jpg";
            } else {
                lensFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                fileName = "auto_back_camera.jpg";
            }

            Log.e(TAG,"lense "+lensFacing);

            // Must follow the fileName assignment, because setupUI creates mFile from it.
            setupUI();

        } catch (Exception excp) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "excp " + excp.getMessage());
            excp.printStackTrace();
            setUpFailResult(120);

        } catch (Error error) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error ");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error " + error.getMessage());
            error.printStackTrace();
            setUpFailResult(120);
        }

    }

    @Override
    public void onResume() {
        super.onResume();


        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "isPause " + isPause);

            // The whole chain runs again only after a pause that closed a running test. This
            // re-checks the battery, re-arms the timeout and re-registers the surface callback.
            if (isPause) {
                isPause = false;
                checkBattery();
            }
        } catch (Exception excp) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "excp " + excp.getMessage());
            excp.printStackTrace();
            setError(excp);
        }
    }

    @Override
    public void onPause() {
        super.onPause();


        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", " ");

            // Pausing releases the camera and cancels both the capture and the timeout. Clearing
            // isTestStarted makes a repeated onPause a no-op.
            if (isTestStarted) {
                isPause = true;
                dismissTextToSpeech();
                closeCamera();
                isTestStarted = false;
            }
        } catch (Exception excp) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", "excp " + excp.getMessage());
            excp.printStackTrace();
            setError(excp);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void onComplete(Result r) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    /**
     * Only a JPEG callback is supplied; the shutter and raw callbacks are null. A failure to start
     * the capture reports 120.
     */
    private void captureImage() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", " ");
            camera_.takePicture(null, null, postview_);

        } catch (Exception excp) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", "excp " + excp.getMessage());
            excp.printStackTrace();
            setUpFailResult(120);

        }catch (Error error) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", "catch error " + error.getMessage());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage  ", "catch error " + error.getMessage());
            error.printStackTrace();
            setUpFailResult(120);
        }
    }

    /**
     * The pending capture is removed first so it cannot run against a released camera. The camera
     * is released next, and the timeout is stopped last. Calling this on an already closed camera
     * is harmless, because each step checks for null.
     */
    private void closeCamera() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", " ");

        try {

            capture_Handler.removeCallbacksAndMessages(null);
            releaseCamera();
            stopTestDurationHandler();

        } catch (Exception excp) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", "excp " + excp.getMessage());
            excp.printStackTrace();
            setError(excp);
        } catch (Error error) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera ", "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", "catch error  " + error.getMessage());
            error.printStackTrace();
            setError(new Exception(error.getMessage()));
        }
    }

    @Override
    public void finishFragment() {

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            dismissTextToSpeech();
            closeCamera();
            // Clearing the listener after closing means the delayed ExecutionDone and any later
            // error report nothing.
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTestTimeoutHandler() {

        // new Handler() binds to the calling thread's looper. stopTestDurationHandler cancels only
        // the handler held in this field.
        timeout_Handler = new Handler();
        Log.d(TAG, "startTestTimeoutHandler");
        timeout_Handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "startTestTimeoutHandler", " 6741 in test Duration handler run isTestStarted " + isTestStarted);
                                            // Reports failure 120 whenever closeCamera has not run
                                            // within TEST_TIMEOUT_DURATION.
                                            setUpFailResult(120);

                                        }
                                    }
                , TEST_TIMEOUT_DURATION);
    }

    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "stopTestDurationHandler", "6741 stop test duration handler ");
        // Null means no timeout is armed or it was already stopped. Nulling the field keeps
        // repeated calls cheap.
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "stopTestDurationHandler", "6741 stop test duration handler timeout_Handler not null");
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }


    /**
     * No display events are handled. Display rotation is read directly only while the camera is
     * being configured.
     */
    @Override
    public void onDisplayAdded(int displayId) {

    }

    @Override
    public void onDisplayChanged(int displayId) {

    }

    @Override
    public void onDisplayRemoved(int displayId) {

    }


    @Override
    public void onError(int i, Camera camera) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError", " exception int type " + i);
        try {

            // Every camera error code maps to failure 172; the code itself is only logged.
            setUpFailResult(172);

        } catch (Exception excp) {
            excp.printStackTrace();
        }

    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {


        Log.d(TAG, "surfaceCreated ");

    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged ");
        try {

            // Each surface change reopens and reconfigures the camera at the new size. Exceptions
            // here are only logged.
            setUpCamera(width, height);

        } catch (Exception excp) {
            Log.d("POC", "surfaceChanged excp " + excp.getMessage());
            excp.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {


        Log.d(TAG, "surfaceDestroyed ");

    }


    @SuppressLint("NewApi")
    private void setUpCamera(int width, int height) throws Exception {

        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "setUpCamera width height ", " ");

        mWidth = width;
        mHeight = height;
        Log.e(TAG," setUpCamera lense "+lensFacing);

        try {

            // While paused, the camera is not opened, which avoids holding it in the background.
            if (!isPause) {
                // Releases any camera still held from an earlier surface change, so Camera.open
                // does not fail on a device already in use by this fragment.
                releaseCamera();
                camera_ = Camera.open(lensFacing);
                if (camera_ != null) {
                    // The preview display must be attached before startPreview, or no frames reach
                    // the SurfaceView.
                    camera_.setPreviewDisplay(holder);
                    Camera.Parameters parameters = camera_.getParameters();

                    setCameraDisplayOrientation(getActivity(), lensFacing, camera_);    // setting the default display orientation, the angle the camera image should be rotated clockwise (degrees)
                    // The JPEG rotation comes from the same helper the save path uses.
                    parameters.setRotation(calculateCameraPictureRotation(getActivity(), camera_, lensFacing));     // rotation applied to the captured picture
                    setPreviewPictureSize(parameters, width, height);
                    // Parameters are applied before startPreview, because the preview size cannot
                    // change while the preview is running.
                    camera_.setParameters(parameters);
                    camera_.startPreview();
                    // Registered after the preview starts, so later camera failures report 172.
                    camera_.setErrorCallback(this);

                    capture_Handler.removeCallbacksAndMessages(null);
                    // Captures 2000 ms after the preview starts, leaving 3000 ms before the
                    // timeout. The capture happens only when not paused and
                    // LibConstants.isReleasedAPK is true; otherwise the timeout decides the
                    // result.
                    capture_Handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isPause){
                               if(LibConstants.isReleasedAPK){
                                   captureImage();
                               }
                            }

                        }
                    }, 2000);


                } else {
                    LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "setUpCamera", " camera fail to open ");
                    setUpFailResult(120);
                }
            } else {
                Log.d(TAG, "setUpCamera hasFocus false");
            }
        } catch (Exception excp) {
            excp.printStackTrace();
            setError(excp);
        }

    }

    /**
     * Example: a back camera with orientation 90 and display ROTATION_0 gives (90 - 0 + 360) % 360
     * = 90. A front camera with orientation 270 at ROTATION_90 gives (270 + 90) % 360 = 0, then
     * (360 - 0) % 360 = 0, which cancels the mirror.
     */
    private void setCameraDisplayOrientation(Activity activity, int lensFacing, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(lensFacing, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Stays 0 when the rotation matches none of the four Surface constants.
        int mDegrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                mDegrees = 0;
                break;
            case Surface.ROTATION_90:
                mDegrees = 90;
                break;
            case Surface.ROTATION_180:
                mDegrees = 180;
                break;
            case Surface.ROTATION_270:
                mDegrees = 270;
                break;
        }
        int rotate;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotate = (info.orientation + mDegrees) % 360;
            rotate = (360 - rotate) % 360;
        } else {
            rotate = (info.orientation - mDegrees + 360) % 360;
        }
        camera.setDisplayOrientation(rotate);
    }

    private int calculateCameraPictureRotation(Activity activity, Camera camera, int cameraFacing) {
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraFacing, info);

        // Rounds to the nearest multiple of 90. For example, (45 + 90) / 90 * 90 = 90, so the four
        // Surface values pass through unchanged.
        int quadrantDegrees = (45 + degrees) / 90 * 90;

        // Front example: orientation 270 at 90 degrees gives (270 - 90 + 360) % 360 = 180. Back
        // example: orientation 90 at 90 degrees gives (90 + 90) % 360 = 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation - quadrantDegrees + 360) % 360;
        } else {
            result = (info.orientation + quadrantDegrees) % 360;
        }

        return result;
    }


    private void setPreviewPictureSize(Camera.Parameters parameters, int screenWidth, int screenHeight) {

        // The picture size is bounded by the chosen preview size. When no preview size fits the
        // surface, neither size is set and the camera defaults remain.
        Camera.Size previewSize = getBestPreviewSize(screenWidth, screenHeight, parameters);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            Camera.Size pictureSize = getLargestPictureSize(parameters, previewSize);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
        }


    }

    // Largest supported picture size that fits within the preview size
    private Camera.Size getLargestPictureSize(Camera.Parameters parameters, Camera.Size previewSize) {
        // The first listed size seeds the result before any fit test. A later size replaces it
        // only when it is no wider and no taller than the preview and has a larger area. Example
        // with preview 1280x720 and the list 640x480, 1280x720, 1920x1080: the seed 640x480 is
        // replaced by 1280x720 (921600 > 307200), and 1920x1080 is skipped for width. The method
        // returns null only for an empty list.
        Camera.Size resultingSize = null;
        Iterator sizes = parameters.getSupportedPictureSizes().iterator();

        while (true) {
            while (true) {
                Camera.Size size;
                do {
                    if (!sizes.hasNext()) {
                        return resultingSize;
                    }

                    size = (Camera.Size) sizes.next();
                    if (resultingSize == null) {
                        resultingSize = size;
                    }
                } while (previewSize.width < size.width);

                if (previewSize.height >= size.height && size.width * size.height > resultingSize.width * resultingSize.height) {
                    resultingSize = size;
                }
            }
        }
    }

    // Largest supported preview size that fits within the given width and height
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {

        // Sizes wider or taller than the surface are skipped, as is any size whose area does not
        // exceed the current result. Example for a 1080x1920 surface with 1920x1080, 1280x720 and
        // 640x480: the first two are too wide, so 640x480 is returned. If nothing fits, the result
        // is null.
        Camera.Size result = null;
        Iterator sizes = parameters.getSupportedPreviewSizes().iterator();

        while (true) {
            Camera.Size size;
            do {
                do {
                    do {
                        if (!sizes.hasNext()) {
                            return result;
                        }

                        size = (Camera.Size) sizes.next();
                    } while (size.width > width);
                } while (size.height > height);
            } while (result != null && size.width * size.height <= result.width * result.height);

            result = size;
        }


    }


    private void releaseCamera() {

        try {

            // A null camera means nothing is held, so the method can be called repeatedly.
            if (camera_ != null) {
                try {
                    camera_.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera_.stopPreview();
                } finally {
                    camera_.release(); // release the camera for other applications
                    camera_ = null;
                }
            }

        } catch (Exception excp) {
            // Failures while releasing are only printed, so callers such as closeCamera always go
            // on to stop the timeout.
            excp.printStackTrace();
        }
    }


    @Override
    public void onSavingComplete(final String path) {

        try {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onSavingComplete", " path " + path);
            // Cleared so a pause during the 1-second delay does not try to restart the finished
            // test.
            isTestStarted=false;
            closeCamera();
            // ExecutionDone receives mFile, not the path argument, after 1000 ms. The listener is
            // checked when the delay ends, so finishFragment in between suppresses the report.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.ExecutionDone(mFile);
                    }
                }
            }, 1000);
        } catch (Exception excp) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "onImageSaved", "excp " + excp.getMessage());
            excp.printStackTrace();
            // A failure while finishing reports code 173 rather than the generic error path.
            setUpFailResult(173);
        }  catch (Error error) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "onImageSaved", "catch error");
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "onImageSaved ", "catch error " + error.getMessage());
            error.printStackTrace();
            setUpFailResult(173);

        }

    }

    @Override
    public void onTaskException(Exception e) {
        LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "onTaskException", " exception " + e.getMessage());
        e.printStackTrace();
        // Save failures go through the same fragmentError path as setup errors.
        setError(e);
    }


    /**
     * Only logs when no listener is attached, for example after finishFragment.
     */
    private void setError(Exception excp) {
        LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "setError", " exception " + excp.getMessage());
        if (this.mListener != null) {

            mListener.fragmentError(excp);
        }
    }

    /**
     * Forwards the numeric failure code to actionEFail. It does nothing when the listener is null.
     */
    public final void setUpFailResult(int action_code) {

        if (mListener != null) {
            mListener.actionEFail(action_code);

        }
    }


}
