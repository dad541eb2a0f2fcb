/*
 * Runs a manual camera test on the legacy android.hardware.Camera API: it picks the front or back
 * lens from the test ID, waits until the battery level is valid, shows a live preview on a
 * SurfaceView, and on a user tap takes one JPEG that SaveImageTask writes to mFile before the file
 * goes to the listener. Control starts in onActivityCreated, which either asks the listener for
 * permissions or calls showInstructionDialog, then setUpCamera() and setupUI(). setupUI registers
 * this class as the surface callback, and surfaceChanged opens the camera and sizes the preview
 * and picture. The fields isPause, isTestStarted and testState carry state across onPause and
 * onResume, so the camera is released on pause and set up again on resume. Failures reach
 * mListener as numeric fail codes or through fragmentError.
 */
package com.pelritix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.os.Build;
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
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.pelritix.util.SaveImageTask;

import java.io.File;
import java.util.Objects;

/**
 * Deprecation warnings are suppressed because the class is built on android.hardware.Camera and
 * SurfaceHolder.setType, both deprecated platform APIs.
 */
@SuppressWarnings("deprecation")
public class FragmentManualCameraOldAPIExecution extends ParentFragment implements View.OnClickListener, DisplayManager.DisplayListener, SurfaceHolder.Callback, Camera.ErrorCallback, SaveImageTask.SavingCompleteListener {

    /**
     * onCreateView appends the test ID to this tag, so log lines written after view creation carry
     * the ID.
     */
    public String TAG = "FragmentAutoCameraOldApiExecution ";
    /**
     * This holds the open camera, or null. releaseCamera always sets it back to null after
     * release.
     */
    public Camera camera_;
    /**
     * onPause sets this only when a test was running. While it is true, setUpCamera(width, height)
     * opens nothing. onResume clears it before it sets the camera up again.
     */
    public boolean isPause = false;
    /**
     * This is set once the battery check passes in setUpCamera. onPause uses it to decide whether
     * there is a camera to close.
     */
    public boolean isTestStarted = false;
    public boolean hasFocus = true;
    /**
     * The JPEG callback sets this. autoFocusCB checks it so that at most one picture is taken per
     * camera session.
     */
    public boolean captureDone = false;
    public int mWidth;
    public int mHeight;
    public String directionValue = "front";
    /**
     * showInstructionDialog creates this handler. The low-battery polling in setUpCamera posts to
     * it, so showInstructionDialog must run before that branch.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    /**
     * This is the low-battery dialog. It is kept so the polling task and setUpCamera can cancel or
     * dismiss it.
     */
    public AlertDialog dialog;
    /**
     * This holds a Camera.CameraInfo facing constant. The same value is passed as the camera id to
     * Camera.open and Camera.getCameraInfo.
     */
    public int lensFacing;
    public int TEST_TIMEOUT_DURATION = 5000;

    public Button button_fail_test;


    public ImageView imageView_capture;
    public SurfaceView cameraSurface;
    public SurfaceHolder holder;
    /**
     * setupUI creates this target file from fileName. SaveImageTask writes the JPEG into it, and
     * setResult hands it to the listener.
     */
    public File mFile;
    /**
     * When this is true, onSavingComplete does not report success, so a fail press wins over a
     * save that is still running.
     */
    public boolean isFailButtonClicked = false;
    public int mTestId = 0;

    /**
     * The value is LAUNCHED after setUpCamera starts and HANDLER_STARTED while the battery is
     * polled. It becomes STARTED when onPause stops the polling, which tells onResume to restart
     * the flow.
     */
    public TestState testState;
    public String fileName;
    public Handler timeout_Handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_manual_old_camera_api_execution_test, container, false);

        try {
            // The DataProvider arrives under the "extra_input_action" key and supplies the test
            // ID, permissions, title and battery message used throughout the class.
            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
                mTestId = mDataProvider.getTestID();
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onCreateView", "==== mTestId ===" + mTestId);
                TAG = TAG + "" + mTestId;
            }

            imageView_capture = view.findViewById(R.id.imageView_capture);

            button_fail_test = view.findViewById(R.id.button_result_sdk_fail_test);

            JsonUtil jsonUtil = new JsonUtil();

            // In the mode that JsonUtil reports, the fail button gets a different label. Its click
            // handling stays the same.
            if (jsonUtil.isFOHMode(getActivity())){
                button_fail_test.setText(getString(R.string.sdk__generic_i_cant));
            }

            imageView_capture.setOnClickListener(this);
            button_fail_test.setOnClickListener(this);

            cameraSurface = view.findViewById(R.id.view_finder);

        } catch (Exception excp) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " onCreateView excp " + excp.getMessage());
            if (mListener != null) {
                mListener.fragmentError(excp);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Log.i(TAG, "onActivityCreated");
            if (mListener != null) {
                // If a permission check is needed, the listener is asked for the permissions and
                // the camera flow is not started here. Otherwise the flow starts at once.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissionRequired = mDataProvider.getPermission();
                    mListener.RequestPermission(permissionRequired);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception excp) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " onActivityCreated excp " + excp.getMessage());
            if (mListener != null) {
                mListener.fragmentError(excp);
            }
        }
    }

    private void checkCameraExist() {
        AppUtils appUtils = new AppUtils(getActivity());
        // This only matters for test 8011. If the device lacks feature 8011, a non-cancelable
        // dialog appears, and its OK button skips the test with code 113 instead of opening the
        // camera.
        if (!appUtils.isFeatureSupportedOnDevice(getActivity(), 8011) && mDataProvider.getTestID() == 8011) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(mDataProvider.getTitle());
            builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (mListener != null) {
                        mListener.actionSkip(113);
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alertDialog);

        } else {
            setUpCamera();
        }
    }

    private void setupUI() {

        try{
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setupUI ");
            // The file name comes from setUpCamera, so setupUI must run after setUpCamera has set
            // fileName.
            mFile = new AppUtils(getActivity()).createFile(fileName);

            holder = cameraSurface.getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Registering as the callback means surfaceChanged receives the surface size, and the
            // camera is opened there rather than here.
            holder.addCallback(this);

        } catch (Exception excp){
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setupUI excp" + excp.getMessage());
            excp.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(excp);
            }
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "error " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(new Exception(e.getMessage()));
            }
        }
    }

    @Override
    public void showInstructionDialog() {
        // A Handler with no argument binds to the calling thread's Looper. The battery polling
        // posted to it therefore runs on that thread.
        m_handler = new Handler();

        if (mDataProvider.getTestID() == 8011) {
            checkCameraExist();
        } else {
            setUpCamera();
        }

    }

    private void setUpCamera() {
       
        LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera ");
        try {
            // The capture button stays hidden until the battery check passes.
            imageView_capture.setVisibility(View.INVISIBLE);
            testState = TestState.LAUNCHED;
            AppUtils appUtils = new AppUtils(getActivity());
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // If the battery is valid, the lens and file name are chosen and setupUI registers for
            // the surface. If not, a dialog is shown and the battery is polled.
            if (appUtils.isBatteryLevelValid()) {
                try {
                    imageView_capture.setVisibility(View.VISIBLE);
                    isTestStarted = true;

                    // Test 8011 selects the front camera and "manual_front_camera.jpg". Every
                    // other ID selects the back camera and "manual_back_camera.jpg".
                    if (mDataProvider.getTestID() == 8011) {
                        lensFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        fileName =  "manual_front_camera.jpg";
                    } else {
                        lensFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                        fileName =  "manual_back_camera.jpg";
                    }
                    Log.e(TAG, "lense " + lensFacing);
                    LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera done");
                    setupUI();
                } catch (Exception e) {
                    LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera excp " + e.getMessage());
                    if (mListener != null) {
                        mListener.fragmentError(e);
                    }
                }catch (Error e){
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error ");
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error " + e.getMessage());
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.fragmentError(new Exception(e.getMessage()));
                    }
                }
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The dialog is created before polling starts, so the poll task always has a
                // dialog to cancel.
                showBatteryLowDialog();

                // This state lets onPause find and remove the pending poll callback.
                testState = TestState.HANDLER_STARTED;

                // Polls the battery level every second until it becomes valid
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        // The task re-posts itself before checking the battery, so polling
                        // continues every 1000 ms. On success the pending post is removed, the
                        // dialog is cancelled, and setUpCamera runs again, this time down the
                        // valid-battery branch.
                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (appUtils.isBatteryLevelValid()) {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                            setUpCamera();
                        }
                    }


                };
                // The first check runs at once, not after one second.
                m_handlerTask.run();
            }
        } catch (Exception e) {
            Log.d("DSDK-6500", "setUpCamera catch: "+ e.getMessage());
            Log.i(TAG, "setUpCamera catch");
            e.printStackTrace();
        } catch (Error error) {
            Log.d("DSDK-6500", "setUpCamera catch: "+ error.getMessage());
            error.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera ");
            // After a pause during a running test, the flow restarts. Clearing isPause first lets
            // the later surfaceChanged actually open the camera.
            if (isPause) {
                isPause = false;
                setUpCamera();
            }
            // onPause sets STARTED when it interrupts battery polling. Calling setUpCamera again
            // re-checks the battery and restarts polling if the level is still too low.
            if (testState == TestState.STARTED) {
                setUpCamera();
            }

        }catch (Exception e){
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {

            Log.i(TAG, "onPause ");
            // The camera is released on pause, and isPause records that it must be reopened in
            // onResume.
            if (isTestStarted) {
                isPause = true;
                dismissTextToSpeech();
                closeCamera();
                isTestStarted = false;
            }
            if (testState == TestState.HANDLER_STARTED) {
                // Pending battery polls are removed so they do not run while paused.
                m_handler.removeCallbacks(m_handlerTask);
                testState = TestState.STARTED;
            }
        } catch (Exception e) {
            Log.i(TAG, "onPause catch");
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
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
    public void onClick(View v) {
        int id = v.getId();
        // A capture tap hides the capture button and shows the fail button. The picture is taken
        // only when LibConstants.isReleasedAPK is true.
        if (id == R.id.imageView_capture) {
            button_fail_test.setVisibility(View.VISIBLE);
            imageView_capture.setVisibility(View.INVISIBLE);
            if(LibConstants.isReleasedAPK){
                captureImage();
            }

        } else if (id == R.id.button_result_sdk_fail_test) {
            LoggerSDK.getInstance().debugLog(getActivity(), TAG + " fail button clicked ");
            // The fail button is disabled against repeat taps. isFailButtonClicked stops a save
            // that is still running from reporting success, and the camera is closed before fail
            // code 106 is sent 1000 ms later on the main looper.
            button_fail_test.setEnabled(false);
            isFailButtonClicked = true;
            closeCamera();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.actionEFail(106);
                    }
                }
            }, 1000);

        }
    }

    @Override
    public void onComplete(Result result) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void showBatteryLowDialog() {

        Log.i(TAG, "showBatteryLowDialog");
        AlertDialog.Builder builder =
                new AlertDialog.Builder(Objects.requireNonNull(this.getActivity()), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        // Test 8010 and test 8011 each get their own title. Any other ID gets a dialog with no
        // title.
        if (mDataProvider.getTestID() == 8010) {
            builder.setTitle(
                    this.getString(
                            R.string.sdk__manual_back_camera_test_alert_title_low_battery_warehouse));
        } else if (mDataProvider.getTestID() == 8011) {
            builder.setTitle(
                    this.getString(
                            R.string.sdk__manual_front_camera_test_alert_title_low_battery_warehouse));
        }

        builder.setMessage(mDataProvider.getBatterycheckdialogMessage());
        builder.setPositiveButton(
                getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK stops the battery polling before the test is skipped with code 109,
                        // so setUpCamera is not called again afterwards.
                        m_handler.removeCallbacks(m_handlerTask);
                        if (mListener != null) {
                            mListener.actionSkip(109);
                        }
                    }
                });

        // The dialog is stored in the field so that the polling task and setUpCamera can cancel or
        // dismiss it.
        dialog = builder.create();
        dialog.show();
    }


    private void captureImage() {
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage ");
            if (LibConstants.isReleasedAPK) {
                // Only the JPEG callback is supplied. The shutter and raw callbacks are null, so
                // postview_ receives the compressed image bytes.
                camera_.takePicture(null, null, postview_);
            }
        } catch (Exception excp) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage excp " + excp.getMessage());
            excp.printStackTrace();
            if (mListener != null) {
                mListener.actionEFail(120);
            }
        } catch (Error err) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", "catch error " + err.getMessage());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage  ", "catch error " + err.getMessage());

            err.printStackTrace();
            if (mListener != null) {
              mListener.actionEFail(120);
            }
        }
    }



    @SuppressLint("NewApi")
    private void setUpCamera(int width, int height) throws Exception {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "setUpCamera width height ", " ");
        mWidth = width;
        mHeight = height;
        Log.e(TAG, " setUpCamera lense " + lensFacing);
        try {
            // While paused, the surface callback opens nothing. onResume clears isPause first, and
            // the next surfaceChanged opens the camera.
            if (!isPause) {
                // Any previous camera is released before reopening, because surfaceChanged can
                // fire more than once for the same surface.
                releaseCamera();
                camera_ = Camera.open(lensFacing);

                if (camera_!= null) {
                    // The preview display, orientation, picture rotation and sizes are all applied
                    // before startPreview. The error callback is registered last.
                    camera_.setPreviewDisplay(holder);
                    Camera.Parameters parameters = camera_.getParameters();
                    setCameraDisplayOrientation(getActivity(), lensFacing, camera_);
                    parameters.setRotation(calculateCameraPictureRotation(getActivity(),camera_, lensFacing));
                    setPreviewPictureSize(parameters, width, height);
                    camera_.setParameters(parameters);
                    camera_.startPreview();
                    camera_.setErrorCallback(this);

                } else {
                    // A null camera from Camera.open reports fail code 120.
                    LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "setUpCamera", " camera fail to open ");
                    setUpFailResult(120);
                }
            } else {
                Log.d(TAG, "setUpCamera hasFocus false");
            }
        } catch (Exception e) {
            // Exceptions from opening or configuring the camera go to the listener through
            // setError.
            e.printStackTrace();
            setError(e);
        }
    }


    private void setCameraDisplayOrientation(
            Activity activity, int cameraId, android.hardware.Camera camera) {
        int rotation;
        int degrees = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        // Surface.ROTATION_* constants are mapped to degrees. Any other value leaves degrees at 0.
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
        // For a front camera with orientation 270 at display rotation 90, (270 + 90) % 360 = 0,
        // then (360 - 0) % 360 = 0. For a back camera with orientation 90 at rotation 0, (90 - 0 +
        // 360) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        Log.d(TAG, "orientation value******************* " + result);

        // For test 8011, when the stored MARKET_NAME preference or Build.MODEL equals one specific
        // model string, the computed value is replaced with a fixed 90 degrees.
        if (mTestId==8011 && (new AppUtils(getContext()).getPrefString("MARKET_NAME", "NA").trim().equals("CORE-M4") || Build.MODEL.equals("CORE-M4"))) {
            camera.setDisplayOrientation(90);

        } else {
            camera.setDisplayOrientation(result);
        }

    }


    private int calculateCameraPictureRotation(
            Activity activity, android.hardware.Camera camera,int cameraId) {
        int rotation;
        int degrees = 0;
        // Only the display rotation and the camera's facing and orientation are read. The camera
        // argument is not used, so this also works after the camera has been released.
        rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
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
        Camera.CameraInfo info = new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // This rounds to the nearest multiple of 90. degrees is already 0, 90, 180 or 270, so it
        // comes out unchanged: 270 + 45 = 315, 315 / 90 = 3, and 3 × 90 = 270.
        degrees += 45;
        degrees /= 90;
        degrees *= 90;
        // Picture rotation uses the display rotation without the front-camera mirror step. A
        // front camera with orientation 270 at display rotation 90 gives (270 + 90) % 360 = 0. A
        // back camera with orientation 90 at rotation 90 gives 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (info.orientation + degrees) % 360;
        } else {
            degrees = (info.orientation - degrees  + 360) % 360;
        }

        return degrees;
    }

    private void setPreviewPictureSize(Camera.Parameters parameters, int mWidth, int mHeight) {
        // If no supported preview size fits inside the surface, neither the preview size nor the
        // picture size is changed, and the camera keeps its defaults.
        Camera.Size previewSizes = getBestPreviewSize(mWidth, mHeight, parameters);
        if (previewSizes != null) {
            parameters.setPreviewSize(previewSizes.width, previewSizes.height);

            // The picture size is bounded by the chosen preview size, not by the sensor's largest
            // size.
            Camera.Size pictureSize = getLargestPictureSize(parameters, previewSizes);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
        }

    }

    private Camera.Size getLargestPictureSize(Camera.Parameters parameters, Camera.Size aspectSize) {
        Camera.Size size = null;
        for (Camera.Size s : parameters.getSupportedPictureSizes()) {
            // The first supported size is taken unconditionally. A later one replaces it only if
            // it fits inside aspectSize in both dimensions and has a larger area. With preview
            // 1280x720 and supported sizes 640x480, 1280x720 and 1920x1080, the pick is 640x480,
            // then 1280x720; 1920x1080 is too large, so the result is 1280x720.
            if (size == null || (aspectSize.width >= s.width && aspectSize.height >= s.height && s.width * s.height > size.width * size.height)) {
                size = s;
            }
        }
        return size;
    }


    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size size = null;
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            // A size is a candidate only if it fits inside the surface in both dimensions, and the
            // largest area wins. For a 1080x1920 surface with sizes 1920x1080, 1280x720 and
            // 640x480, only 640x480 fits. If nothing fits, the result is null.
            if (s.width <= width && s.height <= height) {
                if (size == null || (s.width * s.height > size.width * size.height)) {
                    size = s;
                }
            }
        }
        return size;
    }

    private void closeCamera() {
        LoggerSDK.getInstance().debugLog(getContext(), TAG + " closeCamera");
        try {
            // Errors are wrapped in an Exception with the same message before they are passed to
            // the listener.
            releaseCamera();
        } catch (Exception excp) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " closeCamera excp " + excp.getMessage());
            excp.printStackTrace();
            if (mListener != null )
                mListener.fragmentError(excp);
        } catch (Error err){
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", "error  " +err.getMessage());
            err.printStackTrace();
            if (mListener != null )
                mListener.fragmentError(new Exception(err.getMessage()));
        }
    }

    private void setResult(int resultCode) {
        isTestStarted = false;
        // The test is marked finished, and the listener receives mFile.
        if (mListener != null)
            mListener.ExecutionDone(mFile);
    }

    @Override
    public void finishFragment() {
        try {
            isFailButtonClicked = false;
            closeCamera();
            dismissTextToSpeech();
            // Clearing the listener silences later callbacks, such as the delayed fail report or a
            // late save completion, because each report first checks mListener for null.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSavingComplete(String filePath) {
        try {

            LoggerSDK.getInstance().debugLog(getContext(), TAG + " onImageSaved isFailButtonClicked " + isFailButtonClicked);

            if (getActivity() != null) {
                // The button change is posted to the UI thread because view updates must run
                // there.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    public void run() {
                        button_fail_test.setEnabled(false);
                    }
                });
            }

            // If fail was already pressed, the saved image is not reported and only the button is
            // disabled.
            if (!isFailButtonClicked) {

                // The state of the file is only logged. The result is reported whether or not the
                // file exists.
                if (mFile != null) {
                    if (mFile.exists()) {
                        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file size  " + mFile.length());

                    } else {
                        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file does not exists  ");
                    }
                } else {
                    LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file is null ");
                }


                // The camera is closed before setResult passes mFile to the listener.
                closeCamera();
                setResult(10001);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "onImageSaved", "excp " + e.getMessage());
            e.printStackTrace();
            // Failures while completing the save report fail code 173.
            setUpFailResult(173);
        } catch (Error error){

            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "onImageSaved", "catch error");
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "onImageSaved ", "catch error "+error.getMessage());

            error.printStackTrace();
            setUpFailResult(173);
        }
    }


    @Override
    public void onTaskException(Exception e) {
        LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "onTaskException", " exception " + e.getMessage());
        e.printStackTrace();
        // Save-task exceptions go to the listener through fragmentError.
        setError(e);
    }


    public Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            try {

                Log.d(TAG, "onAutoFocus");
                // A picture is taken only if the camera is still open, hasFocus is true, and no
                // picture has arrived yet in this session.
                if (camera_!= null && hasFocus && !captureDone) {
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


    public Camera.PictureCallback postview_ = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            try {
                // captureDone is set and the camera is released before saving starts, so the
                // device is freed while the JPEG is written.
                captureDone = true;
                closeCamera();
                if (data != null) {
                    // The rotation is recomputed from the current display, and SaveImageTask
                    // reports back through onSavingComplete or onTaskException. Nothing is saved
                    // when data is null.
                    new SaveImageTask(getActivity(), FragmentManualCameraOldAPIExecution.this, calculateCameraPictureRotation(getActivity(),camera_,lensFacing), mFile, directionValue, getString(R.string.sdk__generic_please_wait),mDataProvider.getTestID()).execute(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };


    @Override
    public void onError(int i, Camera camera) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError", " exception int type " + i);
        try {
            // Every camera error code is reported as fail code 172.
            setUpFailResult(172);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDisplayAdded(int i) {

    }

    @Override
    public void onDisplayChanged(int i) {

    }

    @Override
    public void onDisplayRemoved(int i) {

    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceCreated ");
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int i, int width, int height) {
        Log.d(TAG, "surfaceChanged ");
        try {
            // Each surface size change reopens the camera with the new dimensions, unless the
            // fragment is paused.
            setUpCamera(width, height);
        } catch (Exception e) {
            Log.d("POC", "surfaceChanged excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceDestroyed ");
    }

    private void releaseCamera() {
        try {
            if (camera_!= null) {
                try {
                    // The flash is turned off on a best-effort basis. A failure here is ignored so
                    // that the release below still happens.
                    Camera.Parameters params = camera_.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera_.setParameters(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    camera_.stopPreview();
                } finally {
                    camera_.release();
                    camera_ = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setError(final Exception e) {
        LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "setError", " exception " + e.getMessage());
        if (mListener != null)
            mListener.fragmentError(e);
    }

    private void setUpFailResult(final int failCode) {
        if (mListener != null) {
            // Fail codes are dropped once finishFragment has cleared the listener.
            mListener.actionEFail(failCode);
        }
    }
}
