/*
 * Runs an automatic camera test: it opens the front lens when mTestId is 8004 and the back lens
 * otherwise, shows a CameraX preview, takes one photo into a file after 3000 ms and returns the
 * outcome to the caller as a Result inside an Intent. setUpCamera picks the lens, posts
 * bindCameraUseCases to the view finder and calls setupUI, which checks the battery and schedules
 * both the capture and a 5000 ms timeout on timeout_Handler. The capture callbacks onImageSaved
 * and onError, the timeout and any caught exception all end in returnResult, which finishes the
 * activity. isTestStarted and isPause, shared with onPause and onResume, decide whether a pause
 * tears the camera down and whether a resume runs the whole setup again.
 */
package com.pelritix.testlogic.ui;

import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.pelritix.communicator.Result;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements ImageCapture.OnImageSavedCallback so that takePicture can be given this activity,
 * which receives the save result in onImageSaved or onError.
 */
public class AutoFrontCameraMainScreenTestActivity extends SDKContainerActivity implements View.OnClickListener,
        DisplayManager.DisplayListener, ImageCapture.OnImageSavedCallback, LifecycleOwner {
    public PreviewView viewFinder;
    /**
     * True from setUpCamera until a result is sent, a photo is saved or a pause tears the test
     * down; the timeout reports a failure only while it is true, and onPause tears down only while
     * it is true.
     */
    public boolean isTestStarted = false;
    public File mFile;
    public DisplayManager displayManager;
    public int displayid = -1;
    public Preview preview = null;
    public ImageCapture imageCapture = null;
    public ImageAnalysis imageAnalysis = null;
    public Camera camera = null;
    public ExecutorService cameraExecutor;
    public ProcessCameraProvider cameraProvider;
    public String fileName;
    public int lensFacing;
    /**
     * Set by onPause when it stops a running test; it blocks the scheduled capture and makes
     * onResume call setUpCamera again.
     */
    public boolean isPause = false;
    /**
     * Holds both the timeout and the delayed capture, so one removeCallbacksAndMessages call
     * cancels both; stopTestDurationHandler nulls it.
     */
    public Handler timeout_Handler;
    public String USER_ACTION = "USER_ACTION";
    public final String TAG = "AutoFCamMainScreenAct";
    /**
     * Milliseconds from setupUI until the timeout checks isTestStarted; the capture is posted at
     * 3000 ms, which leaves 2000 ms for the photo to be saved.
     */
    public int TEST_TIMEOUT_DURATION = 5000;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__execution_activity_camerax_capture);
        viewFinder = findViewById(R.id.view_finder);
        setUpCamera();
    }

    /**
     * Left empty without calling super, so the back key does not finish the activity and the test
     * ends only through returnResult.
     */
    @Override
    public void onBackPressed() {

    }

    private void setUpCamera() {
        try {
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.INFO, TAG,
                    "setUpCamera", "");
            isTestStarted = true;
            // Test id 8004 selects the front lens; every other id uses the back lens and its own
            // file name.
            if (mTestId == 8004) {
                lensFacing = CameraSelector.LENS_FACING_FRONT;
                fileName = "auto_front_camera" + ".jpg";
            } else {
                lensFacing = CameraSelector.LENS_FACING_BACK;
                fileName = "auto_back_camera" + ".jpg";
            }
            // takePicture delivers onImageSaved and onError on this one background thread; a new
            // executor is made on every setup because closeCamera shuts the previous one down.
            cameraExecutor = Executors.newSingleThreadExecutor();
            // Posting defers the work until the view is attached, so getDisplay() returns a
            // display; binding therefore runs after setupUI has already started the timeout.
            viewFinder.post(new Runnable() {
                @Override
                public void run() {
                    displayid = viewFinder.getDisplay().getDisplayId();
                    bindCameraUseCases();
                }
            });
            setupUI();
        } catch (Exception e) {
            // Any exception during setup ends the test with 10002 and reason 120, the same pair
            // that the timeout and binding failures use.
            setResult(10002, 120);
        }catch (Error e) {
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                    "setUpCamera", "catch error ");
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                    "setUpCamera", "catch error " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 120);
        }
    }

    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.INFO, TAG,
                    "setupUI", "");
            AppUtils appUtils = new AppUtils(AutoFrontCameraMainScreenTestActivity.this);
            // The photo target is created even when the battery check below fails.
            mFile = appUtils.createFile(fileName);
            // When the battery check fails, no listener, timeout or capture is scheduled, and the
            // test ends as low battery (109).
            if (appUtils.isBatteryLevelValid()) {
                displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
                displayManager.registerDisplayListener(AutoFrontCameraMainScreenTestActivity.this, null);
                startTestTimeoutHandler();
                // Runs on the same handler as the timeout, so stopTestDurationHandler cancels
                // both. When the activity is paused or LibConstants.isReleasedAPK is false, no
                // capture is taken and the 5000 ms timeout ends the test instead.
                timeout_Handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPause && LibConstants.isReleasedAPK) {
                            captureImage();
                        }
                    }
                }, 3000);
            } else {
                setResult(10004, 109);
            }
        } catch (Exception e) {
            setError(e);
        }
    }

    private void bindCameraUseCases() {
        try {
            // Get screen metrics used to setup camera for full screen resolution
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Preview, capture and analysis all use this ratio and the current rotation, so their
            // outputs share one shape.
            final int screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels);

            final int rotation = viewFinder.getDisplay().getRotation();

            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();

            final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider
                    .getInstance(this);

            // The listener runs on the main executor once the provider future has completed, so
            // get() inside it returns without blocking.
            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {

                    try {
                        cameraProvider = cameraProviderFuture.get();

                        // build preview
                        preview = new Preview.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        //build image capture
                        imageCapture = new ImageCapture.Builder()
                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // build image analyser
                        imageAnalysis = new ImageAnalysis.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        //unbind all and bind to lifecycle
                        cameraProvider.unbindAll();
                        // Binding to this activity ties camera start and stop to its lifecycle;
                        // the unbindAll just before it removes any use cases still bound on the
                        // shared provider.
                        camera = cameraProvider.bindToLifecycle(
                                AutoFrontCameraMainScreenTestActivity.this, cameraSelector, preview, imageCapture, imageAnalysis);

                        // set surface provider
                        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());

                    } catch (Exception e) {
                        setResult(10002, 120);
                    }catch (Error e) {
                        LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                                "bindCameraUseCases", "catch error ");
                        LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                                "bindCameraUseCases", "catch error " + e.getMessage());
                        e.printStackTrace();
                        setResult(10002, 120);
                    }
                }
            }, ContextCompat.getMainExecutor(this));
        } catch (Exception e) {
            setResult(10002, 120);
        }catch (Error e) {
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                    "bindCameraUseCases", "catch error ");
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                    "bindCameraUseCases", "catch error " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 120);
        }
    }

    /**
     * Divides the longer side by the shorter one and returns whichever of 4:3 and 16:9 is nearer,
     * with ties going to 4:3. A 1080 x 2340 screen gives 2.167, which is 0.389 from 1.778 and
     * 0.833 from 1.333, so the result is 16:9. A 1000 x 1500 screen gives 1.5, which is nearer
     * 1.333 (0.167) than 1.778 (0.278), so the result is 4:3. Width and height may be passed in
     * either order.
     */
    private int aspectRatio(int width, int height) {
        double previewRatio = ((double) Math.max(width, height)) * 1.0;
        double w = Math.min(width, height);
        previewRatio = previewRatio / w;
        if (Math.abs(previewRatio - 4.0 / 3.0) <= Math
                .abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;

    }

    /**
     * Writes one photo into mFile. If imageCapture is still null because binding has not finished,
     * nothing is taken and the 5000 ms timeout reports the failure.
     */
    private void captureImage() {
        try {
            final ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            final ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions
                    .Builder(mFile).setMetadata(metadata)
                    .build();
            if (imageCapture != null) {
                if (!isPause) {
                    // The outcome comes back to this activity's onImageSaved or onError on
                    // cameraExecutor, not on the main thread.
                    imageCapture.takePicture(outputFileOptions, cameraExecutor, this);
                    imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                }
            }
        } catch (Exception e) {
            setResult(10002, 120);
        }catch (Error e) {
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                    "CaptureImage", "catch error ");
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                    "CaptureImage", "catch error " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 120);
        }
    }

    /**
     * Runs on cameraExecutor. Clearing isTestStarted and closing the camera first cancels the
     * pending timeout, so the 10001 result posted to the main looper 1000 ms later is the only one
     * sent; it carries mFile as data.
     */
    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
        try {
            outputFileResults.getSavedUri();
            isTestStarted = false;
            closeCamera();
            Log.d("DSDK-4750", "AUtoFrontCamera SaveImage");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpResult(10001);
                }
            }, 1000);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                    "onImageSaved", "excp " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 173);
        }catch (Error e) {
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                    "onImageSaved", "catch error");
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                    "onImageSaved ", "catch error " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 173);
        }



    }

    /**
     * Only a test still in progress is torn down; after a save or a result isTestStarted is false,
     * so a later pause changes nothing. Setting isPause makes onResume restart the setup.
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
        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Only a resume that follows a teardown in onPause runs setUpCamera again, which creates a new
     * executor, timeout and binding; the first resume after onCreate does nothing here.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isPause) {
                isPause = false;
                setUpCamera();
            }
        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Releases what a setup created: it cancels the timeout and the scheduled capture, shuts the
     * executor down, removes the display listener and unbinds all use cases. Because onImageSaved
     * calls it on cameraExecutor, unbinding is sent to the UI thread, and shutdown() lets that
     * running callback finish.
     */
    private void closeCamera() {
        try {
            stopTestDurationHandler();
            if (cameraExecutor != null) {
                cameraExecutor.shutdown();
            }
            if (displayManager != null) {
                displayManager.unregisterDisplayListener(AutoFrontCameraMainScreenTestActivity.this);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // the provider is only set once the camera future has completed
                    if (cameraProvider != null) {
                        cameraProvider.unbindAll();
                    }
                }
            });

        } catch (Exception e) {
            setError(e);
        } catch (Error e) {
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                    "closeCamera", "catch error ");
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.ERROR, TAG,
                    "closeCamera", "catch error " + e.getMessage());
            e.printStackTrace();
            // An Error is wrapped in an Exception so setError can report it with the same 10003
            // result.
            setError(new Exception(e.getMessage()));
        }
    }

    /**
     * Reports testStatus with the photo file as data and no reason code; unlike setResult, it does
     * not close the camera, which onImageSaved has already done.
     */
    public void setUpResult(int testStatus) {
        isTestStarted = false;
        Result result = new Result();
        result.setTestId(mTestId);
        result.setTestResult(testStatus);
        result.setData(mFile);
        returnResult(result, false, false);
    }

    /**
     * This two-int overload belongs to the class; the setResult(int, Intent) call in returnResult
     * is the Activity method. Closing the camera first cancels the timeout, so it cannot send a
     * second result after this one.
     */
    public void setResult(int testStatus, int statusCode) {
        closeCamera();
        isTestStarted = false;
        Result result = new Result();
        result.setTestId(mTestId);
        result.setTestResult(testStatus);
        result.setReasonCode(statusCode);
        returnResult(result, false, false);
    }

    /**
     * Reports status 10003 with reason 118 and the exception, building the Result through
     * ResultBuilder.
     */
    private void setError(Exception e) {
        Result result = new Result();
        result.setTestId(mTestId);
        result.setException(e);
        returnResult(new ResultBuilder().getResult(10003,
                118, null, e, mTestId), false, false);
    }

    /**
     * Called on cameraExecutor when the capture or the file save fails; it reports 10002 with
     * reason 172, and setResult closes the camera, which also cancels the timeout.
     */
    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        if (exception != null) {
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this,
                    Log.ERROR, TAG, "onError", " exception " + exception.getMessage());
        }
        try {
            setResult(10002, 172);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDisplayAdded(int displayId) {

    }

    @Override
    public void onDisplayRemoved(int displayId) {

    }

    @Override
    public void onDisplayChanged(int displayId) {

    }

    /**
     * Packs the Result and the two flags into an Intent and finishes the activity; when the
     * activity has a parent, the result is set on the parent instead.
     */
    private void returnResult(Result result, boolean wasFatalErrorDialogShown,
                              boolean wasSDKClosedByCrossButton) {
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", wasFatalErrorDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", wasSDKClosedByCrossButton);

        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        finish();
    }


    private void startTestTimeoutHandler() {
        // new Handler() binds to the calling thread's looper, and setupUI calls this on the main
        // thread, so the timeout and the capture both run there.
        timeout_Handler = new Handler();
        Log.d(TAG, "startTestTimeoutHandler");
        // Fires after 5000 ms and reports failure only if isTestStarted is still true.
        // closeCamera cancels it on success and on pause.
        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this, Log.INFO, TAG,
                        "startTestTimeoutHandler", "in test Duration handler run isTestStarted " + isTestStarted);
                if (isTestStarted) {
                    setResult(10002, 120);
                    return;
                }
            }
        }, TEST_TIMEOUT_DURATION);

    }


    /**
     * Called only from closeCamera, which can itself run on cameraExecutor through onImageSaved.
     */
    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this,
                Log.INFO, TAG, "stopTestDurationHandler", "stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(AutoFrontCameraMainScreenTestActivity.this,
                    Log.INFO, TAG, "stopTestDurationHandler", "stop test duration handler timeout_Handler not null");
            // timeout_Handler callbacks are removed here, the 3000 ms capture runnable with them.
            // Nulling timeout_Handler makes later calls do nothing.
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }

}
