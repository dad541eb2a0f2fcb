/*
 * Runs an automatic front-camera test that takes one photo into a file and returns a Result to the
 * calling activity. onCreate calls setUpCamera, which checks permissions and then does two things:
 * it posts bindCameraUseCases on the view finder, and it calls setupUI. setupUI checks the
 * battery, starts an 8 s timeout and schedules a capture 3 s later, both on timeout_Handler. The
 * capture calls back to onImageSaved or onError, which reach returnResult through setUpResult or
 * setResult; returnResult then finishes the activity. The flags isTestStarted, isPause and
 * isResultSent are shared with onPause, onResume and the timeout, so a pause tears down the camera
 * and a resume restarts from setUpCamera.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BMSPermissionUtils;
import com.pelritix.util.LibConstants;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutoFrontCameraTestActivity extends SDKContainerActivity implements View.OnClickListener, DisplayManager.DisplayListener, ImageCapture.OnImageSavedCallback, LifecycleOwner {

    public final String TAG = "AutoFCamQuickCheckActivity";
    public File mFile;
    public String fileName;
    /**
     * Becomes true once permissions are granted and setup begins, and every result path clears it.
     * onPause tears down only while it is true.
     */
    public boolean isTestStarted = false;
    public int lensFacing;
    public PreviewView viewFinder;
    /**
     * Stays -1 until the runnable posted on the view finder reads the display id.
     */
    public int displayid = -1;
    /**
     * rotation is applied to preview and analysis, rotationCapture to the capture use case. Both
     * stay 0 until bindCameraUseCases assigns them.
     */
    public int rotation, rotationCapture;
    public ExecutorService cameraExecutor;
    public Preview preview = null;
    public ImageCapture imageCapture = null;
    public ImageAnalysis imageAnalysis = null;
    public Camera camera = null;
    public DisplayManager displayManager;
    /**
     * Set by onPause only when a test was running. It blocks the pending capture and makes
     * onResume rerun setUpCamera.
     */
    public boolean isPause = false;
    /**
     * Carries both the timeout runnable and the delayed capture runnable, so clearing it cancels
     * both.
     */
    public Handler timeout_Handler;
    public String USER_ACTION = "USER_ACTION";
    public ProcessCameraProvider cameraProvider;
    /**
     * The limit is in milliseconds. With the capture posted at 3000 ms, the capture has about 5 s
     * to save before the timeout reports 10002/120.
     */
    public int TEST_TIMEOUT_DURATION = 8000;
    /**
     * Only returnResult sets this; the timeout checks it so it does not report a second result.
     */
    public boolean isResultSent = false;

    public AutoFrontCameraTestActivity() {
        rotation = 0;
        rotationCapture = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__execution_activity_camerax_capture);
        viewFinder = findViewById(R.id.view_finder);
        mRequestPermissionHandler = new SDKPermissionHandler();
        // setUpCamera is also re-entered from onSuccess and onResume, so each step in it must
        // tolerate running again.
        setUpCamera();

    }

    private void setUpCamera() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpCamera", "");
            AppUtils appUtils = new AppUtils(this);
            BMSPermissionUtils bmsPermissionUtils = new BMSPermissionUtils(this);
            // Starts from the utility's camera permission list, which depends on mTestId.
            String[] permissionArray = bmsPermissionUtils.getCameraPermissionArray(this, mTestId);
            boolean isPermissionChangeRequired = bmsPermissionUtils.isPlayStorePolicyTargetChangeRequired(this);
            // When no policy change is required, the list is replaced with a fixed camera plus
            // external storage set.
            if (!isPermissionChangeRequired) {
                permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                LoggerSDK.getInstance().log(this, Log.INFO,
                        "AutoFCamQuickCheckActivity", "ExecutionDataProvider", "isPermissionChangeRequired for appversion < 33");
            }
            // If any permission is missing, the request goes to handlePermission with this
            // activity as the listener; onSuccess later calls setUpCamera again.
            if (mRequestPermissionHandler.isPermissionGranted(this, permissionArray)) {
                isTestStarted = true;
                lensFacing = CameraSelector.LENS_FACING_FRONT;

                // Test id 8004 writes auto_front_camera.jpg; every other id writes the main-screen
                // file name.
                if (mTestId == 8004) {
                    fileName = "auto_front_camera.jpg";
                } else {
                    fileName = "auto_front_camera_main_screen.jpg";
                }

                // takePicture delivers its callbacks on this single thread, so onImageSaved and
                // onError run off the main thread.
                cameraExecutor = Executors.newSingleThreadExecutor();
                // Posting waits until the view finder is attached, so getDisplay() is non-null
                // here and in bindCameraUseCases.
                viewFinder.post(new Runnable() {
                    @Override
                    public void run() {
                        displayid = viewFinder.getDisplay().getDisplayId();
                        bindCameraUseCases();
                    }
                });
                // This runs right away, before the posted bind. The capture timer therefore runs
                // in parallel with binding, and captureImage guards against a null imageCapture.
                setupUI();
            } else {
                handlePermission(this, permissionArray, this);
            }
        }
        catch (Exception ex){
            // Any exception during setup ends the test with the same 10002/120 pair the timeout
            // uses.
            setResult(10002, 120);
        }
        catch (Error ex){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setUpCamera","catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setUpCamera","catch error "+ex.getMessage());
            ex.printStackTrace();
            setResult(10002, 120);
        }
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "permission  ", "onSuccess");
        setUpCamera();
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "permission  ", "onFailed");
        // A permission refusal ends the test with 10004/107.
        setResult(10004, 107);
    }

    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setupUI", "");
            AppUtils appUtils = new AppUtils(this);
            // The output file is created before the battery check, and setUpResult later attaches
            // it to the success result.
            mFile = appUtils.createFile(fileName);
            boolean isValidBatteryLevel = appUtils.isBatteryLevelValid();
            // When the battery check fails, neither the timeout nor the capture is scheduled and
            // the test ends as low battery (109).
            if (isValidBatteryLevel) {
                displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                displayManager.registerDisplayListener(this, null);
                // The timeout has to start first, because startTestTimeoutHandler creates the
                // Handler that the next line reuses for the capture.
                startTestTimeoutHandler();

                Handler handler = timeout_Handler;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When isReleasedAPK is false, no photo is taken, and the test can only
                        // end through the timeout, a pause, or an error.
                        if (!isPause && LibConstants.isReleasedAPK) {
                            captureImage();
                        }
                    }
                }, 3000);
            } else {
                setResult(10004, 109);
            }
        }catch (Exception ex){
            setError(ex);
        }
    }


    private void bindCameraUseCases() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Measures the default display and maps its shape to one of the two CameraX ratios;
            // see aspectRatio.
            int screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels);

            LoggerSDK.getInstance().log(this, Log.INFO,
                    TAG, "bindCameraUseCases  ", "==== preview rotation default=== " + viewFinder.getDisplay().getRotation());


            AppUtils appUtils = new AppUtils(this);
            String marketName = appUtils.getPrefString("MARKET_NAME", "NA");
            LoggerSDK.getInstance().debugIssue(TAG + "bindCameraUseCases " + " marketName" + marketName);
            LoggerSDK.getInstance().debugIssue(TAG + "bindCameraUseCases " + " Model " + Build.MODEL);
            LoggerSDK.getInstance().debugIssue(TAG + "bindCameraUseCases " + " TestID " + mTestId);
            // Listed devices need a fixed preview/capture rotation instead of the display's
            if (LibConstants.list_of_ROTATION_0_supported_devices_with_market_name.contains(marketName) ||
                    LibConstants.list_of_ROTATION_0_supported_devices_with_models.contains(Build.MODEL)) {

                LoggerSDK.getInstance().debugIssue("AutoFCamQuickCheckActivity ==== bindCameraUseCases  setting rotation explicit ==== ");

                viewFinder.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
                // On listed devices the preview and analysis are forced to 180° and the capture to
                // 0°, and the preview uses the COMPATIBLE implementation mode.
                rotation = Surface.ROTATION_180;
                rotationCapture = Surface.ROTATION_0;

            } else {
                // Otherwise all three use cases follow the display's current rotation.
                rotation = viewFinder.getDisplay().getRotation();
                rotationCapture = viewFinder.getDisplay().getRotation();
            }
            LoggerSDK.getInstance().log(this, Log.INFO,
                    TAG, "bindCameraUseCases  ",
                    "==== preview rotation default=== " + rotation);
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

            // The listener runs on the main executor because CameraX requires bindToLifecycle to
            // be called on the main thread.
            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    try {

                        cameraProvider = cameraProviderFuture.get();
                        preview = new Preview.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        imageCapture = new ImageCapture.Builder()
                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotationCapture)
                                .build();

                        imageAnalysis = new ImageAnalysis.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // Unbinding first means a rebind after onResume replaces the earlier use
                        // cases instead of adding to them.
                        cameraProvider.unbindAll();
                        // The binding is tied to this activity's lifecycle, so the camera also
                        // stops when the activity stops.
                        camera = cameraProvider.bindToLifecycle(AutoFrontCameraTestActivity.this, cameraSelector, preview, imageCapture, imageAnalysis);
                        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
                    }
                    catch (Exception ex){
                        setResult(10002, 120);
                    }
                    catch (Error ex){
                        LoggerSDK.getInstance().log(AutoFrontCameraTestActivity.this, Log.ERROR, TAG, "bindCameraUseCases","catch error ");
                        LoggerSDK.getInstance().log(AutoFrontCameraTestActivity.this, Log.ERROR, TAG, "bindCameraUseCases","catch error "+ex.getMessage());
                        ex.printStackTrace();
                        setResult(10002, 120);
                    }

                }
            }, ContextCompat.getMainExecutor(this));
        }catch (Exception ex){
            setResult(10002, 120);
        }
        catch (Error ex){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "bindCameraUseCases","catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "bindCameraUseCases","catch error "+ex.getMessage());
            ex.printStackTrace();
            setResult(10002, 120);
        }
    }

    // Picks the CameraX aspect ratio (4:3 or 16:9) closest to the screen's
    private int aspectRatio(int width, int height) {
        double previewRatio = (double) Math.max(width, height) / (double) Math.min(width, height);
        // Example: a 1080×2340 screen gives a ratio of 2.167, which is 0.833 from 4:3 and 0.389
        // from 16:9, so the result is 16:9. A 1536×2048 screen gives exactly 1.333, so the result
        // is 4:3. Ties go to 4:3 because the test uses <=.
        if (Math.abs(previewRatio - 4.0 / 3.0) <= Math.abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    private void captureImage() {
        try {
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            ImageCapture.OutputFileOptions output = new ImageCapture.OutputFileOptions.Builder(mFile).setMetadata(metadata).build();
            // imageCapture is null if the 3 s timer fires before the provider listener has bound.
            // In that case, or once the activity is paused, nothing is taken.
            if (imageCapture != null && !isPause) {
                imageCapture.takePicture(output, cameraExecutor, this);
                // The flash mode is set after the picture is requested.
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            }
        }catch (Exception ex){
            setResult(10002, 120);
        }
        catch (Error ex){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "CaptureImage","catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "CaptureImage","catch error "+ex.getMessage());
            ex.printStackTrace();
            setResult(10002, 120);
        }
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
        try {
            outputFileResults.getSavedUri();
            // This runs on cameraExecutor. closeCamera clears the timeout and capture runnables,
            // shuts down the executor and queues the unbind on the UI thread.
            isTestStarted = false;
            closeCamera();
            Log.d("DSDK-4750","AUtoFrontCamera SaveImage");
            // The success result (10001 with the file attached) is sent from the main looper 1 s
            // later. The timeout was already removed by closeCamera, so it cannot report as well.
            Handler handler=new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpResult(10001); }
            },1000);
        }catch (Exception ex){
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onImageSaved","excp "+ex.getMessage());
                ex.printStackTrace();
                // Failures while handling a saved image report 10002/173, separate from capture
                // failures.
                setResult(10002, 173);
        }
        catch (Error ex){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onImageSaved","catch error");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onImageSaved ","catch error "+ex.getMessage());
            ex.printStackTrace();
            setResult(10002, 173);
        }
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        if (exception != null) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onError"," exception "+exception.getMessage());
        }
        try{
            // A capture failure reports 10002/172. The camera is not closed here; returnResult
            // finishes the activity and onDestroy then calls closeCamera.
            setResult(10002, 172);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.e(TAG, "onPause isTestStarted " + isTestStarted);
            // Teardown happens only while a test is running. isPause records that onResume must
            // start again.
            if (isTestStarted) {
                isPause = true;
                closeCamera();
                isTestStarted = false;
            }
        }catch (Exception ex) {
            setError(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.e(TAG, "onResume isPause " + isPause);
            // A resume repeats the whole flow: permission check, binding, a new timeout and a new
            // 3 s capture.
            if (isPause) {
                isPause = false;
                setUpCamera();
            }
        }catch (Exception ex) {
            setError(ex);
        }
    }


    @Override
    public void onDestroy() {
        // This runs on every destroy, even after an earlier closeCamera; closeCamera null-checks
        // each resource, so a second call is harmless.
        closeCamera();
        super.onDestroy();
    }

    private void closeCamera() {
        try {
            // Handlers are stopped first so neither the timeout nor the capture fires after
            // teardown.
            stopTestDurationHandler();
            if (null != cameraExecutor) {
                // shutdown() accepts no new tasks, but a task that is already running, such as
                // onImageSaved itself, is allowed to finish.
                cameraExecutor.shutdown();
            }
            if (null != displayManager) {
                displayManager.unregisterDisplayListener(this);
            }
            // The unbind is posted to the UI thread because closeCamera can be reached from
            // cameraExecutor through onImageSaved, and CameraX needs this call on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraProvider != null) {
                        cameraProvider.unbindAll();
                    }
                }
            });
        }catch (Exception ex){
            setError(ex);
        }
        catch (Error ex){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "closeCamera","catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "closeCamera","catch error "+ex.getMessage());
            ex.printStackTrace();
            setError(new Exception(ex.getMessage()));
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Success path: sends the given result code with mFile as data and no reason code.
     */
    public void setUpResult(int result){
        isTestStarted = false;
        Result resultObj = new Result();
        resultObj.setTestId(mTestId);
        resultObj.setTestResult(result);
        resultObj.setData(mFile);
        returnResult(resultObj, false, false);
    }

    /**
     * This two-int overload is separate from Activity.setResult(int, Intent), which returnResult
     * calls. It carries a result code and a reason code but no file.
     */
    public void setResult(int result,int reasonCode){
        isTestStarted = false;
        Result resultObj = new Result();
        resultObj.setTestId(mTestId);
        resultObj.setTestResult(result);
        resultObj.setReasonCode(reasonCode);
        returnResult(resultObj, false, false);
    }

    private void setError(Exception ex){
        Result resultObj = new Result();
        resultObj.setTestId(mTestId);
        resultObj.setException(ex);
        // The result that is returned comes from ResultBuilder with 10003/118 and the exception.
        Result result = new ResultBuilder().getResult(10003, 118, null, ex, mTestId);
        returnResult(result, false, false);
    }

    /**
     * Every result path ends here. It marks the result as sent, packs the Result and the two
     * dialog flags into the Intent, and finishes the activity.
     */
    private void returnResult(Result result, boolean isFatalDialogShown, boolean isFatalResponse) {
        isResultSent = true;
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isFatalResponse);
        // When this activity is embedded in a parent activity, the result is set on the parent
        // instead.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void startTestTimeoutHandler() {
        // Handler() binds to the current thread's looper. Both callers run via setupUI on the main
        // thread.
        timeout_Handler = new Handler();
        Log.d(TAG, "startTestTimeoutHandler");
        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerSDK.getInstance().log(AutoFrontCameraTestActivity.this, Log.INFO, TAG, "startTestTimeoutHandler", "in test Duration handler run isResultSent " + isResultSent);
                if (!isResultSent) {
                    // Reaching 8 s without a result ends the test as 10002/120.
                    setResult(10002, 120);
                }
            }
        }, TEST_TIMEOUT_DURATION);
    }

    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(AutoFrontCameraTestActivity.this, Log.INFO, TAG, "stopTestDurationHandler", "stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(AutoFrontCameraTestActivity.this, Log.INFO, TAG, "stopTestDurationHandler", "stop test duration handler timeout_Handler not null");
            // This clears the timeout and the 3 s capture runnable, which sits on the same
            // Handler.
            timeout_Handler.removeCallbacksAndMessages(null);
            // Nulling the handler makes repeated stops do nothing; setupUI creates a new one when
            // the test restarts.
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

    @Override
    public void onBackPressed() {
    }
}
