/*
 * Runs an automatic camera check that photographs with the front lens when mTestId is 8004 and the
 * back lens otherwise, then finishes with a result for the caller. onCreate starts setUpCamera,
 * which waits for the viewfinder to be laid out before binding CameraX use cases, and calls
 * setupUI to check the battery and schedule both the capture and an overall timeout on one
 * Handler. The capture is saved to mFile; onImageSaved or onError stop the camera and report a
 * result. Every exit path ends in returnResult, which sets isResultSent so the pending timeout
 * does not report a second time. onPause tears the camera down and onResume restarts the whole
 * sequence.
 */
package com.pelritix.testlogic.ui;

import android.content.Context;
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

public class AutoCameraTestActivity extends SDKContainerActivity implements View.OnClickListener, DisplayManager.DisplayListener, ImageCapture.OnImageSavedCallback, LifecycleOwner {

    /**
     * True from setUpCamera until a result, a pause or a saved image; onPause only tears down the
     * camera while it is set.
     */
    public boolean isTestStarted;
    public File mFile;
    public int displayid;
    public DisplayManager displayManager;
    public PreviewView viewFinder;
    public ExecutorService cameraExecutor;
    public Preview preview;
    public ImageCapture imageCapture;
    public ImageAnalysis imageAnalysis;
    public Camera camera = null;
    public int lensFacing;
    public Handler timeout_Handler;
    /**
     * Set by onPause; it stops the delayed capture from firing and tells onResume to rerun
     * setUpCamera.
     */
    public boolean isPause;
    public String fileName;
    public ProcessCameraProvider cameraProvider;
    public String USER_ACTION = "USER_ACTION";
    public final String TAG = "AutoBCamQuickCheckAct";
    /**
     * Milliseconds before the test fails with reason 120, counted from setupUI; the capture is
     * scheduled at 3000 ms, well inside it.
     */
    public int TEST_TIMEOUT_DURATION = 8000;
    /**
     * Checked by the timeout callback so that a test that has already returned a result is not
     * reported again.
     */
    public boolean isResultSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate", "inside onCreate");
        setContentView(R.layout.sdk__execution_activity_camerax_capture);

        isTestStarted = false;
        displayid = -1;
        preview = null;
        imageCapture = null;
        imageAnalysis = null;
        isPause = false;

        viewFinder = findViewById(R.id.view_finder);
        setUpCamera();

    }

    //setup camera settings
    private void setUpCamera() {
        try {
            // Set before anything can fail, so a pause during setup still triggers closeCamera in
            // onPause.
            isTestStarted = true;

            // Select lensFacing depending on the test being run
            if (mTestId == 8004) {
                lensFacing = CameraSelector.LENS_FACING_FRONT;
                fileName = "auto_front_camera.jpg";
            } else {
                lensFacing = CameraSelector.LENS_FACING_BACK;
                fileName = "auto_back_camera.jpg";
            }

            // Created anew on every setup because closeCamera shuts the previous one down; image
            // save callbacks run on this thread.
            cameraExecutor = Executors.newSingleThreadExecutor();

            // Wait for the views to be properly laid out
            viewFinder.post(new Runnable() {
                @Override
                public void run() {
                    //get id of display
                    displayid = viewFinder.getDisplay().getDisplayId();
                    bindCameraUseCases();
                }
            });

            setupUI();

        } catch (Exception e) {
            // Any setup failure is reported as 10002 with reason 120, the same pair the timeout
            // uses.
            setResult(10002, 120);

        } catch (Error e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setUpCamera", "catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setUpCamera", "catch error " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 120);
        }
    }

    private void setupUI() {
        try {
            AppUtils util = new AppUtils(this);
            // The file is created before the battery check, so on low battery it exists but is
            // never written.
            mFile = util.createFile(fileName);
            // When the battery check fails, neither the timeout nor the capture is scheduled and
            // the test ends as low battery (109).
            if (util.isBatteryLevelValid()) {

                // Initialize DisplayManager
                displayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
                displayManager.registerDisplayListener(this, null);

                // Must run before the postDelayed below, because it creates the timeout_Handler
                // that the capture is posted on.
                startTestTimeoutHandler();
                // Take the picture after a short delay, on timeout_Handler so that closeCamera
                // cancels it with the timeout
                timeout_Handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the delay ends rather than when it is posted, so a pause
                        // during the 3 s wait skips the capture; when isReleasedAPK is false
                        // nothing is captured and the 8 s timeout ends the test.
                        if (!isPause)
                            if (LibConstants.isReleasedAPK)
                                captureImage();
                    }
                }, 3000);
            } else {
                // 10004 with reason 109 is returned straight away and no timeout is started.
                setResult(10004, 109);
            }
        } catch (Exception e) {
            setError(e);
        }
    }

    // Initialize CameraX, and prepare to bind the camera use cases
    private void bindCameraUseCases() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Uses the full screen size rather than the view size to choose between 4:3 and 16:9
            // for all three use cases.
            int screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels);

            // Read on the main thread now and captured by the listener, so all use cases share one
            // rotation.
            int rotation = viewFinder.getDisplay().getRotation();

            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();

            // The Task that allows to get the actual CameraProvider
            ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(this);

            // Listener for Task (used to get CameraProvider) completed
            cameraProviderFuture.addListener(new Runnable() {
                public void run() {

                    try {
                        cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();

                        // Preview
                        preview = new Preview.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // ImageCapture
                        imageCapture = new ImageCapture.Builder()
                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // ImageAnalysis
                        imageAnalysis = new ImageAnalysis.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // Must unbind the use-cases before rebinding them
                        cameraProvider.unbindAll();

                        // Bind use cases
                        camera = cameraProvider.bindToLifecycle(AutoCameraTestActivity.this, cameraSelector, preview, imageCapture, imageAnalysis);

                        // Attach the viewfinder's surface provider to preview use case
                        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());

                    } catch (Exception e) {
                        setResult(10002, 120);
                    } catch (Error e) {
                        LoggerSDK.getInstance().log(AutoCameraTestActivity.this, Log.ERROR, TAG, "bindCameraUseCases", "catch error ");
                        LoggerSDK.getInstance().log(AutoCameraTestActivity.this, Log.ERROR, TAG, "bindCameraUseCases", "catch error " + e.getMessage());
                        e.printStackTrace();
                        setResult(10002, 120);
                    }
                }
            }, ContextCompat.getMainExecutor(this));

        } catch (Exception e) {
            setResult(10002, 120);
        } catch (Error e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "bindCameraUseCases", "catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "bindCameraUseCases", "catch error " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 120);
        }

    }

    /**
     * Picks the standard ratio nearest the screen's long-to-short ratio. For 1920 x 1080 the ratio
     * is 1.778, which is 0.444 from 4:3 and 0 from 16:9, giving 16:9; for 1440 x 1080 it is 1.333,
     * giving 4:3. An exact tie goes to 4:3.
     */
    private int aspectRatio(int width, int height) {
        double previewRatio = (double) Math.max(width, height) * 1.0 / Math.min(width, height);
        if (Math.abs(previewRatio - 4.0 / 3.0) <= Math.abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    @Override
    public void onBackPressed() {
        //To disable back press
    }

    /**
     * Reached only through the delayed Runnable in setupUI; if binding has not finished by then,
     * imageCapture is still null and no picture is taken, leaving the timeout to end the test.
     */
    private void captureImage() {
        try {
            ImageCapture.Metadata metaData = new ImageCapture.Metadata();
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(mFile)
                    .setMetadata(metaData).build();
            if (imageCapture != null) {
                if (!isPause) {
                    // Passing this activity as the callback routes the outcome to onImageSaved or
                    // onError on cameraExecutor.
                    imageCapture.takePicture(outputOptions, cameraExecutor, AutoCameraTestActivity.this);
                    imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                }
            }

        } catch (Exception e) {
            setResult(10002, 120);
        } catch (Error e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "CaptureImage", "catch error ");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "CaptureImage", "catch error " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 120);
        }
    }


    /**
     * Runs on cameraExecutor, not the main thread, which is why closeCamera does its unbind
     * through runOnUiThread.
     */
    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
        try {
            outputFileResults.getSavedUri();
            isTestStarted = false;
            // Stopping the timeout here keeps it from reporting failure during the one-second
            // delay before success is returned.
            closeCamera();
            Log.d("DSDK-4750", "AUtoBackCamera SaveImage");
            // Posts to the main looper so the result is returned and the activity finished from
            // the main thread after a one-second pause.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpResult(10001);
                }
            }, 1000);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onImageSaved", "excp " + e.getMessage());
            e.printStackTrace();
            // A failure while handling a saved image uses reason 173, separate from the capture
            // error reason 172.
            setResult(10002, 173);
        } catch (Error e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onImageSaved", "catch error");
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onImageSaved ", "catch error " + e.getMessage());
            e.printStackTrace();
            setResult(10002, 173);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Only a pause that interrupted a running test restarts setup; a new executor, file,
            // timeout and camera binding are all created.
            if (isPause) {
                isPause = false;
                setUpCamera();
            }
        } catch (Exception e) {
            setError(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Once a result has cleared isTestStarted, pausing does not mark the test for restart.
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
     * Teardown shared by pause, success and every failure path; it cancels the pending timeout and
     * capture, stops the executor, drops the display listener and unbinds the camera. Each step
     * checks for null, so it can run before setup finishes and more than once.
     */
    private void closeCamera() {
        try {
            stopTestDurationHandler();
            if (cameraExecutor != null)
                cameraExecutor.shutdown();
            if (displayManager != null) {
                displayManager.unregisterDisplayListener(this);
            }
            // unbindAll is posted to the UI thread because callers such as onImageSaved run on the
            // executor thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraProvider != null)
                        cameraProvider.unbindAll();
                }
            });

        } catch (Exception e) {
            setError(e);
        } catch (Error e) {
            LoggerSDK.getInstance().log(AutoCameraTestActivity.this, Log.ERROR, TAG, "closeCamera", "catch error ");
            LoggerSDK.getInstance().log(AutoCameraTestActivity.this, Log.ERROR, TAG, "closeCamera", "catch error " + e.getMessage());
            e.printStackTrace();
            setError(new Exception(e.getMessage()));
        }
    }

    /**
     * Success path: carries the test id, the result code and the saved image file, and has no
     * reason code; the camera must already be closed, as onImageSaved does.
     */
    public void setUpResult(int testResult) {
        isTestStarted = false;
        Result result = new Result();
        result.setTestId(mTestId);
        result.setTestResult(testResult);
        result.setData(mFile);
        returnResult(result, false, false);
    }

    /**
     * Failure path: closes the camera first, then returns the test id with the result code and
     * reason code.
     */
    public void setResult(int testResult, int reasonCode) {
        isTestStarted = false;
        closeCamera();
        Result result = new Result();
        result.setTestId(mTestId);
        result.setTestResult(testResult);
        result.setReasonCode(reasonCode);
        returnResult(result, false, false);
    }

    /**
     * Reports any unexpected exception as 10003 with reason 118, built by ResultBuilder with the
     * exception attached.
     */
    private void setError(Exception e) {
        Result result = new Result();
        result.setTestId(mTestId);
        result.setException(e);
        returnResult(new ResultBuilder().getResult(10003, 118, null, e, mTestId),
                false, false);
    }

    @Override
    public void onError(@NonNull ImageCaptureException e) {
        if (e != null) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onError", " exception " + e.getMessage());
        }
        try {
            closeCamera();
            // Capture failures are reported as 10002 with reason 172.
            setResult(10002, 172);
        } catch (Exception e1) {
            e1.printStackTrace();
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
    public void onClick(View v) {

    }

    /**
     * The result goes to the parent activity when this one is embedded, otherwise to this
     * activity, and the activity then finishes. Setting isResultSent first keeps the timeout from
     * sending a second result.
     */
    public final void returnResult(Result result, boolean isFatalDialogShown, boolean fatalDialogResponse) {
        isResultSent = true;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("execution_output", result);
        resultIntent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        resultIntent.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogResponse);
        if (this.getParent() == null) {
            this.setResult(RESULT_OK, resultIntent);
        } else {
            this.getParent().setResult(RESULT_OK, resultIntent);
        }
        this.finish();
    }

    private void startTestTimeoutHandler() {
        // Built on the calling thread's looper, which is the main thread when called from setupUI;
        // the same handler also carries the delayed capture.
        timeout_Handler = new Handler();
        Log.d(TAG, "startTestTimeoutHandler");
        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerSDK.getInstance().log(AutoCameraTestActivity.this, Log.INFO, TAG, "startTestTimeoutHandler", "in test Duration handler run isResultSent " + isResultSent);
                if (!isResultSent) {
                    setResult(10002, 120);
                }
            }
        }, TEST_TIMEOUT_DURATION);
    }

    /**
     * removeCallbacksAndMessages(null) drops both the timeout and any capture not yet run, and
     * nulling the handler makes repeated calls harmless.
     */
    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopTestDurationHandler", "stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "stopTestDurationHandler", "stop test duration handler timeout_Handler not null");
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }
}
