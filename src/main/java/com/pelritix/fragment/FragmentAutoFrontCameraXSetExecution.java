/*
 * Runs an automated front-camera test that takes one photo and hands the saved file to the
 * listener. Control goes from onActivityCreated through showInstructionDialog and, for test 8004,
 * a device-state check and checkBattery, to setUpCamera. setUpCamera posts bindCameraUseCases to
 * run once the preview is laid out, and calls setupUI, which creates the output file, starts a
 * 5-second timeout and schedules a capture after 3 seconds on the same Handler. closeCamera is the
 * shared teardown: it stops the executor, display listener, camera binding and both pending
 * runnables. Outcomes go to mListener as ExecutionDone with the file, or as numeric failure and
 * skip codes.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own LifecycleOwner for CameraX binding, its own display listener and its own capture
 * callback, so photo results arrive in onImageSaved or onError on cameraExecutor's thread.
 */
public class FragmentAutoFrontCameraXSetExecution extends ParentFragment implements View.OnClickListener, DisplayManager.DisplayListener, ImageCapture.OnImageSavedCallback, LifecycleOwner {

    public String TAG = "FragAutoFrontCameraXExec";
    public boolean isExecutionDone = false;
    public boolean isNextEnabled = false;
    public boolean isResultSent = false;

    public PreviewView viewFinder;
    public DisplayManager displayManager;
    /**
     * Stays -1 until the posted runnable in setUpCamera reads the preview's display; nothing here
     * reads it afterwards.
     */
    public int displayid = -1;

    public Preview preview = null;
    public ImageCapture imageCapture = null;
    public ImageAnalysis imageAnalysis = null;
    public int lensFacing;
    public ExecutorService cameraExecutor;
    public Camera camera = null;
    public ProcessCameraProvider cameraProvider;
    public File mFile;
    public String fileName;
    /**
     * Set when onPause stops a running test; it blocks the scheduled capture and makes onResume
     * restart the flow through checkBattery.
     */
    public boolean isPause = false;
    /**
     * True from setUpCamera until the photo is saved, a capture fails or the fragment pauses;
     * onPause only tears down while it is set.
     */
    public boolean isTestStarted = false;
    /**
     * Holds both the timeout runnable and the delayed capture runnable, so clearing it in
     * stopTestDurationHandler cancels both.
     */
    public Handler timeout_Handler;
    public TestState testState;
    /**
     * In milliseconds; the capture is scheduled 3000 ms after setupUI starts, so a photo must be
     * saved within about 2 s of that or failure 120 is reported.
     */
    public int TEST_TIMEOUT_DURATION = 5 * 1000;
    /**
     * rotation drives the preview and analysis use cases and rotationCapture drives the still
     * capture; they differ only for the listed devices in bindCameraUseCases.
     */
    public int rotation = 0, rotationCapture = 0;

    public FragmentAutoFrontCameraXSetExecution() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view finder is looked up here but is used only later, in setUpCamera and
        // bindCameraUseCases, so a missing view surfaces there.
        View view = inflater.inflate(R.layout.sdk__execution_activity_camerax_capture, container, false);
        try {
            if (getArguments() != null) {
                // If there are no arguments, mDataProvider keeps whatever value the parent already
                // holds; later calls dereference it without a null check.
                mDataProvider = (DataProvider) getArguments().getParcelable("extra_input_action");
            }
            viewFinder = view.findViewById(R.id.view_finder);
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(e);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            // With no listener attached, neither permissions nor the instruction flow start, so
            // the test never begins.
            if (mListener != null) {
                // When permissions are needed, this method does not continue to
                // showInstructionDialog.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] perms = mDataProvider.getPermission();

                    mListener.RequestPermission(perms);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    /**
     * Called from setUpCamera after the bind has been posted, so the timeout and capture delays
     * are measured from camera setup, not from when the camera becomes ready.
     */
    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
            AppUtils appUtils = new AppUtils(getActivity());
            lensFacing = CameraSelector.LENS_FACING_FRONT;

            // Test 8004 and every other test write to different file names; setUpCamera makes the
            // same choice, but only this method creates the file.
            if (mDataProvider.getTestID() == 8004) {
                fileName = "auto_front_camera.jpg";
            } else {
                fileName = "auto_front_camera_main_screen.jpg";
            }
            mFile = appUtils.createFile(fileName);
            displayManager = (DisplayManager) requireContext().getSystemService(Context.DISPLAY_SERVICE);

            // A null Handler means the display callbacks are delivered on the calling thread's
            // looper; all three callbacks are empty.
            displayManager.registerDisplayListener(this, null);

            // Must run before the next line, which posts to timeout_Handler and would throw a
            // NullPointerException if the Handler had not been created yet.
            startTestTimeoutHandler();

            Handler handler = timeout_Handler;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The capture fires only when the fragment is not paused and
                    // LibConstants.isReleasedAPK is true; otherwise nothing is captured and the
                    // 5-second timeout reports 120.
                    if (!isPause && LibConstants.isReleasedAPK) {
                        captureImage();
                    }
                }
            }, 3000);
            updateColorConfig();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(e);
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "error " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(new Exception(e.getMessage()));
        }
    }

    @Override
    public void showInstructionDialog() {
        try {
            // Only test 8004 checks the fold state and battery; other tests go straight to camera
            // setup.
            if (mDataProvider.getTestID() == 8004) {
                // For a state other than the three matched strings, nothing is called and the test
                // does not start; exceptions here are swallowed silently.
                if (getDeviceState().equals("NORMAL_DEVICE")) {
                    checkBattery();
                } else if (getDeviceState().equals("FLAT")) {
                    // FLAT and HALF_OPENED both show the same prompt to fold the device and do not
                    // set up the camera.
                    showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                } else if (getDeviceState().equals("HALF_OPENED")) {
                    showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                }
            } else {
                setUpCamera();
            }


        } catch (Exception e) {

        }
    }


    @Override
    public String getDeviceState() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "getDeviceState ", "screen state : " + LibConstants.SCREEN_STATE);
        // Reads the shared value in LibConstants rather than querying the device, so it is only as
        // current as whatever last wrote SCREEN_STATE.
        return LibConstants.SCREEN_STATE;
    }

    private void checkBattery() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkBattery", " ");

        AppUtils appUtils = new AppUtils(getActivity());
        // A valid battery level goes straight to camera setup; a low one shows a dialog that
        // cannot be cancelled, whose only button reports skip code 109.
        if (appUtils.isBatteryLevelValid()) {
            setUpCamera();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogStyle);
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

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The button colours are applied after show, once the dialog's buttons exist.
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
        }
    }

    // Prepares the capture and binds the camera once the preview view is laid out
    private void setUpCamera() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", " ");
        try {
            // Only LAUNCHED is assigned in this file, so the STARTED branch in onResume depends on
            // testState being set elsewhere.
            testState = TestState.LAUNCHED;
            isTestStarted = true;
            lensFacing = CameraSelector.LENS_FACING_FRONT;
            if (mDataProvider.getTestID() == 8004) {
                fileName = "auto_front_camera.jpg";
            } else {
                fileName = "auto_front_camera_main_screen.jpg";
            }
            // A new executor is made on each setup because closeCamera shuts the previous one
            // down; capture callbacks run on it.
            cameraExecutor = Executors.newSingleThreadExecutor();
            // Posting waits until the view is attached, because getDisplay returns null before
            // that and bindCameraUseCases reads the display rotation.
            viewFinder.post(new Runnable() {
                @Override
                public void run() {
                    displayid = viewFinder.getDisplay().getDisplayId();
                    bindCameraUseCases();
                }
            });
            // Runs right away, before the posted bind, so imageCapture may still be null when the
            // timeout starts; captureImage tolerates that by doing nothing.
            setupUI();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.actionEFail(120);
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error ");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.actionEFail(120);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "isPause " + isPause);

            // Restarts through checkBattery even for tests other than 8004, so the battery check
            // runs on resume although the first start skipped it.
            if (isPause) {
                isPause = false;
                checkBattery();
            }
            // This branch runs independently of the isPause branch, so checkBattery can run twice
            // in one resume.
            if (testState == TestState.STARTED) {
                Log.e(TAG, "onResume testState started ");
                checkBattery();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", "");

            // Tears down only a running test; the flag is cleared so a second onPause does not
            // close the camera again.
            if (isTestStarted) {
                isPause = true;
                dismissTextToSpeech();
                closeCamera();
                isTestStarted = false;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onComplete(Result result) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach front cam");
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy front cam");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void captureImage() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", "");
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();

            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions
                    .Builder(mFile)
                    .setMetadata(metadata)
                    .build();

            // Does nothing when the camera is not yet bound or the fragment is paused; the pending
            // timeout then reports failure 120.
            if (imageCapture != null && !isPause) {
                // Passing this fragment as the callback sends the result to onImageSaved or
                // onError, which run on cameraExecutor.
                imageCapture.takePicture(outputOptions, cameraExecutor, this);
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.actionEFail(120);
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", "catch error " + e.getMessage());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage  ", "catch error " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.actionEFail(120);
        }
    }

    private void bindCameraUseCases() {

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases", "");
            DisplayMetrics metrics = new DisplayMetrics();

            Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // For example, 1080x2340 gives 2.17, closer to 16/9 than to 4/3, so RATIO_16_9 is used
            // for all three use cases.
            int screenAspectRatio = aspectRatio(width, height);

            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "bindCameraUseCases  ", "==== preview rotation default=== " + viewFinder.getDisplay().getRotation());
            AppUtils appUtils = new AppUtils(getActivity());
            String marketName = appUtils.getPrefString("MARKET_NAME", "NA");
            LoggerSDK.getInstance().debugIssue(TAG + "bindCameraUseCases  marketName" + marketName);
            LoggerSDK.getInstance().debugIssue(TAG + "bindCameraUseCases  Model " + Build.MODEL);

            // A device matching either list by market name or by model gets a fixed 180-degree
            // preview rotation, a 0-degree capture rotation and the COMPATIBLE view mode instead
            // of the display rotation.
            if (LibConstants.list_of_ROTATION_0_supported_devices_with_market_name.contains(marketName)
                    || LibConstants.list_of_ROTATION_0_supported_devices_with_models.contains(Build.MODEL)) {
                LoggerSDK.getInstance().debugIssue(TAG + " ==== bindCameraUseCases  setting rotation explicit ==== ");

                viewFinder.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
                rotation = Surface.ROTATION_180;
                rotationCapture = Surface.ROTATION_0;
            } else {
                rotation = viewFinder.getDisplay().getRotation();
                rotationCapture = viewFinder.getDisplay().getRotation();
            }


            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "bindCameraUseCases  ", "==== preview rotation default=== " + rotation);

            // Bind use cases to camera
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();

            // The provider is fetched asynchronously; the listener runs on the main executor,
            // where binding and setting the surface provider must happen.
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getActivity());

            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        // CameraProvider
                        cameraProvider = cameraProviderFuture.get();

                        // Build and bind the camera use cases
                        preview = new Preview.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // Capture favours latency and uses rotationCapture, which may differ from
                        // the preview rotation on the listed devices.
                        imageCapture = new ImageCapture.Builder()
                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotationCapture)
                                .build();

                        imageAnalysis = new ImageAnalysis.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // Must unbind the use-cases before rebinding them
                        cameraProvider.unbindAll();
                        // Binding to this fragment ties the camera's open and close state to its
                        // lifecycle, in addition to the explicit unbindAll in closeCamera.
                        camera = cameraProvider.bindToLifecycle(FragmentAutoFrontCameraXSetExecution.this,
                                cameraSelector, preview, imageCapture, imageAnalysis);
                        // The surface provider is attached after binding; without it the preview
                        // use case has nowhere to draw.
                        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());

                    } catch (Exception e) {
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases", "excp inside run " + e.getMessage());
                        if (mListener != null)
                            mListener.actionEFail(120);
                    } catch (Error e) {
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error");
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error " + e.getMessage());
                        e.printStackTrace();
                        if (mListener != null)
                            mListener.actionEFail(120);
                    }
                }
            }, ContextCompat.getMainExecutor(requireContext()));
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.actionEFail(120);
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.actionEFail(120);
        }
    }

    private int aspectRatio(int width, int height) {
        // Takes long side over short side, so portrait and landscape give the same ratio; a zero
        // dimension gives infinity, which resolves to 16:9.
        double previousRatio = (double) Math.max(width, height) / (double) Math.min(width, height);
        double ratio43 = 4.0 / 3.0;
        double ratio169 = 16.0 / 9.0;

        // Picks the closer of 4:3 and 16:9; the midpoint is about 1.556 and a tie goes to 4:3
        // because of the <= test. For example, 1536x2048 gives exactly 1.333, so 4:3.
        if (Math.abs(previousRatio - ratio43) <= Math.abs(previousRatio - ratio169)) {
            return AspectRatio.RATIO_4_3;
        } else {
            return AspectRatio.RATIO_16_9;
        }
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onImageSaved", "");

            outputFileResults.getSavedUri();
            // Clearing the flag first keeps a later onPause from running the teardown a second
            // time.
            isTestStarted = false;

            // This runs on cameraExecutor, so closeCamera shuts down the executor running it; that
            // is allowed because shutdown lets the current task finish. The timeout is also
            // cancelled, so 120 is not reported after success.
            closeCamera();
            // The result is delivered on the main thread 1 s later, after the unbind posted by
            // closeCamera has run; if finishFragment has cleared mListener by then, nothing is
            // delivered.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mListener != null)
                        mListener.ExecutionDone(mFile);
                }
            }, 1000);


        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onImageSaved", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.actionEFail(173);

        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onImageSaved", "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onImageSaved ", "catch error " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.actionEFail(173);
        }
    }

    /**
     * The shared teardown used on pause, success, capture error and finish; every step checks for
     * null, so it can run before the camera was ever set up.
     */
    private void closeCamera() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", "");

        try {
            if (cameraExecutor != null)
                cameraExecutor.shutdown();
            if (displayManager != null)
                displayManager.unregisterDisplayListener(this);

            // unbindAll must run on the main thread, and this method is also called from
            // cameraExecutor, so the unbind is posted to the UI thread. If the fragment is
            // detached, requireNonNull throws and the catch reports fragmentError.
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "unbind camera  ");
                    if (cameraProvider != null) {
                        cameraProvider.unbindAll();
                    }
                }
            });
            // Removes both the timeout and any pending capture runnable, so neither fires after
            // teardown.
            stopTestDurationHandler();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(e);
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera ", "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", "catch error  " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(new Exception(e.getMessage()));
        }
    }


    /**
     * A failed capture closes the camera, which also stops the timeout, and then reports 172.
     */
    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        if (exception != null)
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError", " exception " + exception.getMessage());
        try {
            // Cleared before teardown so onPause will not close the camera a second time; any
            // exception from reporting is only printed.
            isTestStarted = false;
            closeCamera();
            if (mListener != null)
                mListener.actionEFail(172);
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            dismissTextToSpeech();
            closeCamera();
            // Clearing the listener after teardown makes any delayed ExecutionDone or failure
            // callback that is still queued a no-op.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Start Timeout Handler
     */
    private void startTestTimeoutHandler() {
        // A Handler without an explicit Looper binds to the calling thread's looper, which is the
        // main thread along the setUpCamera path; a new Handler replaces any earlier reference
        // without cancelling its callbacks.
        timeout_Handler = new Handler();
        Log.d(TAG, "6741 startTestTimeoutHandler");
        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reports failure 120 regardless of isTestStarted; only stopTestDurationHandler
                // prevents it.
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "startTestTimeoutHandler", "6741 in test Duration handler run isTestStarted " + isTestStarted);
                if (mListener != null)
                    mListener.actionEFail(120);
            }
        }, TEST_TIMEOUT_DURATION);
    }


    /**
     * remove handler usage
     */
    private void stopTestDurationHandler() {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "stopTestDurationHandler", "6741 stop test duration handler ");
        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "6741 stopTestDurationHandler", "stop test duration handler timeout_Handler not null");
            // Passing null removes every callback and message on this Handler, including the
            // delayed capture; the field is then nulled so a repeated call does nothing.
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }

}
