package com.pelritix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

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
import androidx.constraintlayout.widget.ConstraintLayout;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This ParentFragment for Manual Back/front Camera Test Execution
 */
public class FragmentManualFrontCameraMainScreenFOH extends ParentFragment implements View.OnClickListener,
        DisplayManager.DisplayListener, ImageCapture.OnImageSavedCallback, LifecycleOwner {
    /**
     * Seconds between issuing takePicture and the watchdog check.
     */
    public static final long COUNTER_TIME = 3L;

    public ImageView imageView_capture;
    public Button button_fail_test;
    public File mFile;
    public String fileName;

    public boolean isExecutionDone = false;
    public Result testResult;

    public ProgressDialog progressDialog;

    public Handler mHandler;
    /**
     * Set by both onImageSaved and onError. mStatusChecker shows the confirmation alert only while
     * this is false.
     */
    public volatile boolean isImageCaptureCallbackReceived;

    private MediaActionSound shutterSound;

    public int lensFacing;

    public String TAG = "FManualFCamMainScreenFOH ";
    public DisplayManager displayManager;
    public PreviewView viewFinder;
    /**
     * Stays -1 until the post in setUpCamera records the display of viewFinder.
     */
    public int displayid = -1;
    public ConstraintLayout container;
    public Preview preview = null;
    public ImageCapture imageCapture = null;
    public ImageAnalysis imageAnalysis = null;
    public Camera camera = null;
    public ProcessCameraProvider cameraProvider;
    public ExecutorService cameraExecutor;
    public TestState testState;
    public int mTestId = 0;
    /**
     * Set in onPause while a test is running and cleared in onResume. captureImage will not take a
     * picture while it is true.
     */
    public boolean isPause = false;
    /**
     * Set by setUpCamera and cleared by onPause and setResult. onPause tears down the camera only
     * when it is true.
     */
    public boolean isTestStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_manual_back_camera_execution_test, container, false);
        try {
            Bundle bundle = getArguments();
            if (null != bundle) {
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
                mTestId = mDataProvider.getTestID();
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onCreateView", "==== mTestId ===" + mTestId);
                // The test id is appended so that log lines from different tests can be told
                // apart.
                TAG = TAG + mTestId;
            }
            imageView_capture = view.findViewById(R.id.imageView_capture);
            button_fail_test = view.findViewById(R.id.button_result_sdk_fail_test);
            button_fail_test.setText(getString(R.string.sdk__manual_camera_i_cant));
            button_fail_test.setVisibility(View.GONE);
            imageView_capture.setOnClickListener(this);
            button_fail_test.setOnClickListener(this);
            // setUpCamera and bindCameraUseCases both depend on this view being found here.
            viewFinder = ((ViewGroup) view).findViewById(R.id.view_finder);
        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " onCreateView excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Log.i(TAG, "onActivityCreated");
            if (null != mListener) {
                // When a permission check is needed, the camera is not set up here; that is left
                // to the listener's permission request.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " onActivityCreated excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Only test id 2014 on a device without a front camera gets the non-cancelable alert, and its
     * OK button skips with code 113. Every other case goes straight to setUpCamera.
     */
    private void checkCameraExist() {
        //only for front camera check
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && mDataProvider.getTestID() == 2014) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(mDataProvider.getTitle());
            builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (null != mListener) {
                        mListener.actionSkip(113);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Colours are applied after show() for the same reason: the dialog buttons do not
            // exist before then.
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(dialog);
        } else {
            setUpCamera();
        }
    }

    /**
     * Runs on a capture tap. The file is created first because captureImage builds its output
     * options from mFile. When the battery check fails, no picture is taken and the capture icon
     * stays hidden from onClick.
     */
    private void setupUI() {
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setupUI ");
            AppUtils appUtils = new AppUtils(getActivity());
            mFile = appUtils.createFile(fileName);
            if (appUtils.isBatteryLevelValid()) {
                displayManager = (DisplayManager) requireContext().getSystemService(Context.DISPLAY_SERVICE);
                displayManager.registerDisplayListener(this, null);

                captureImage();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setupUI excp" + e.getMessage());
            e.printStackTrace();
            if (null != mListener) {
                mListener.fragmentError(e);
            }
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "error " + e.getMessage());
            e.printStackTrace();
            if (null != mListener) {
                mListener.fragmentError(new Exception(e.getMessage()));
            }
        }
    }


    @Override
    public void showInstructionDialog() {
        try {
            if (mDataProvider.getTestID() == 2014) {
                checkCameraExist();
            } else {
                setUpCamera();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String getDeviceState() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "getDeviceState ", "screen state : " + LibConstants.SCREEN_STATE);
        return LibConstants.SCREEN_STATE;
    }

    /**
     * Camera Test Execution open camera
     */
    private void setUpCamera() {
        LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera ");
        try {

            imageView_capture.setVisibility(View.INVISIBLE);

            this.testState = TestState.LAUNCHED;
            try {
                imageView_capture.setVisibility(View.VISIBLE);
                isTestStarted = true;
                if (mDataProvider.getTestID() == 2014) {
                    lensFacing = CameraSelector.LENS_FACING_FRONT;
                    fileName = "manual_front_camera_main_screen.jpg";
                } else {
                    lensFacing = CameraSelector.LENS_FACING_BACK;
                    fileName = "manual_back_camera.jpg";
                }
                // This executor receives the takePicture callbacks.
                cameraExecutor = Executors.newSingleThreadExecutor();
                // Wait for the views to be properly laid out
                viewFinder.post(new Runnable() {
                    @Override
                    public void run() {
                        // Keep track of the display in which this view is attached
                        displayid = viewFinder.getDisplay().getDisplayId();
                        // Set up the camera and its use cases
                        bindCameraUseCases();
                    }
                });
                LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera done");
            } catch (Exception e) {
                LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera excp " + e.getMessage());
                if (null != mListener) {
                    mListener.actionEFail(120);
                }
            } catch (Error e) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error ");
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error " + e.getMessage());
                e.printStackTrace();
                if (null != mListener) {
                    mListener.actionEFail(120);
                }
            }
        } catch (Exception ex) {
            Log.d("DSDK-6500", "setUpCamera catch: " + ex.getMessage());
            Log.i(TAG, "setUpCamera catch");
            ex.printStackTrace();

        } catch (Error ex) {
            Log.d("DSDK-6500", "setUpCamera catch: " + ex.getMessage());
            ex.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera ");
            // The isPause path reopens the camera after onPause. If testState is also STARTED,
            // setup runs twice in the same resume.
            if (isPause) {
                isPause = false;
                setUpCamera();
            }

            if (this.testState == TestState.STARTED) {
                setUpCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mListener) {
                mListener.fragmentError(e);
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.i(TAG, "onPause ");
            // Teardown happens only while a test is running. Otherwise isPause stays false and
            // onResume does not reopen the camera.
            if (isTestStarted) {
                isPause = true;
                dismissTextToSpeech();
                closeCamera();
                stopRepeatingTask();
                isTestStarted = false;
            }
        } catch (Exception e) {
            Log.i(TAG, "onPause catch");
            e.printStackTrace();
            if (null != mListener) {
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
        if (v.getId() == R.id.imageView_capture) {
            // Capture runs only when isReleasedAPK is set, and a tap before the use cases are
            // bound is ignored. Otherwise the buttons are hidden, so with the flag off a tap only
            // hides the capture icon.
            if (LibConstants.isReleasedAPK) {
                if (imageCapture == null) {
                    return;
                }
                setupUI();
            }
            button_fail_test.setVisibility(View.GONE);
            imageView_capture.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }

    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    /**
     * The display callbacks do nothing. Registering in setupUI and unregistering in closeCamera
     * has no other effect.
     */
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
     * A picture is taken only when the use cases are already bound and the fragment is not paused.
     * Otherwise nothing happens and no watchdog is started. Save callbacks arrive on
     * cameraExecutor.
     */
    private void captureImage() {
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage ");
            // Setup image capture metadata
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            // Create output options object which contains file + metadata
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(mFile)
                    .setMetadata(metadata)
                    .build();

            if (imageCapture != null) {
                LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  imageCapture not null");
            } else {
                LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  imageCapture is null");
            }
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  isPause " + isPause);
            if (imageCapture != null && !isPause) {
                imageCapture.takePicture(outputOptions, cameraExecutor, this);
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                if (shutterSound == null) {
                    shutterSound = new MediaActionSound();
                }
                shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                // The progress dialog and watchdog start only after takePicture has been issued.
                showWaitingProgress();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage excp " + e.getMessage());
            e.printStackTrace();
            if (null != mListener) {
                mListener.actionEFail(120);
            }
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", "catch error " + e.getMessage());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage  ", "catch error " + e.getMessage());
            e.printStackTrace();
            if (null != mListener) {
                mListener.actionEFail(120);
            }
        }
    }


    private void showWaitingProgress() {
        // A Handler built here uses the looper of the calling thread; on the tap path that is the
        // main thread, so mStatusChecker can show dialogs. A new Handler is made for each capture,
        // so stopRepeatingTask only removes callbacks from the latest one.
        mHandler = new Handler();
        showProgressDialog();
        startRepeatingTask();
    }


    /**
     * Used to bind the lifecycle of cameras to the lifecycle owner
     */
    private void bindCameraUseCases() {
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases ");
            // Get screen metrics used to setup camera for full screen resolution
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels);
            int rotation = viewFinder.getDisplay().getRotation();

            // Build and bind the camera use cases
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();


            if (cameraSelector != null) {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraSelector not null ");
            } else {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraSelector is null ");
            }


            // The listener runs on the main executor because CameraX binding has to happen on the
            // main thread.
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getActivity());

            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {

                    try {
                        LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases addListener");
                        // CameraProvider
                        cameraProvider = cameraProviderFuture.get();


                        if (cameraProvider != null) {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraProvider not null ");
                        } else {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraProvider is null ");
                        }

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
                        // Clears any earlier binding, for example one left from before a pause,
                        // before binding the three use cases again.
                        cameraProvider.unbindAll();
                        // The binding is tied to this fragment's lifecycle, so the camera follows
                        // its start and stop.
                        camera = cameraProvider.bindToLifecycle(
                                FragmentManualFrontCameraMainScreenFOH.this, cameraSelector, preview, imageCapture, imageAnalysis);


                        if (camera != null) {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "camera not null ");
                        } else {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "camera is null ");
                        }

                        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
                        LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases addListener done");
                    } catch (Exception e) {
                        Log.d("DSDK-6500", "cameraProviderFuture listener catch: " + e.getMessage());
                        if (null != mListener) {
                            mListener.actionEFail(120);
                        }
                    } catch (Error e) {
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error");
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error " + e.getMessage());
                        e.printStackTrace();
                        if (null != mListener) {
                            mListener.actionEFail(120);
                        }
                    }
                }
            }, ContextCompat.getMainExecutor(this.requireContext()));

        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases excp " + e.getMessage());
            e.printStackTrace();
            if (null != mListener) {
                mListener.actionEFail(120);
            }
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error " + e.getMessage());
            e.printStackTrace();
            if (null != mListener) {
                mListener.actionEFail(120);
            }
        }
    }

    /**
     * Reference ratios used to pick the closest supported aspect ratio
     */
    private static final double RATIO_4_3_VALUE = 4.0 / 3.0;
    private static final double RATIO_16_9_VALUE = 16.0 / 9.0;

    /**
     * Picks the CameraX ratio closest to the screen, whatever the orientation, because max/min
     * always gives a value of at least 1. Example: 1080x2340 gives 2.167, which is 0.389 from 16:9
     * and 0.833 from 4:3, so 16:9. 1536x2048 gives 1.333, so 4:3. Ties go to 4:3. One zero side
     * gives Infinity and returns 4:3; both zero gives NaN, the comparison is false, and it returns
     * 16:9.
     */
    private int aspectRatio(int width, int height) {
        double previewRatio = (double) Math.max(width, height) / (double) Math.min(width, height);
        if (Math.abs(previewRatio - RATIO_4_3_VALUE) <= Math.abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }


    /**
     * Runs on cameraExecutor, not the main thread, so the button change goes through
     * runOnUiThread. The file state is only logged; ExecutionDone is reported with mFile even when
     * the file is missing or null.
     */
    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {

        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button_fail_test.setEnabled(false);
                    }
                });
            if (mFile != null) {
                if (mFile.exists()) {
                    LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file size  " + mFile.length());
                } else {
                    LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file does not exists  ");

                }
            } else {
                LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file is null ");

            }
            // Set before anything else is reported so that a watchdog run still pending does not
            // open the confirmation alert.
            isImageCaptureCallbackReceived = true;
            // closeCamera shuts down the executor that is running this callback; shutdown lets the
            // current task finish.
            closeCamera();
            setResult(10001);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onImageSaved", "excp " + e.getMessage());
            e.printStackTrace();
            if (null != mListener) {
                mListener.actionEFail(173);
            }
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onImageSaved", "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onImageSaved ", "catch error " + e.getMessage());
            e.printStackTrace();
            if (null != mListener) {
                mListener.actionEFail(173);
            }
        }
    }


    /**
     * The unbind is posted to the UI thread because this can be called from the camera executor
     * through onImageSaved. Once detached, getActivity() is null and the exception goes to
     * fragmentError.
     */
    private void closeCamera() {
        LoggerSDK.getInstance().debugLog(getContext(), TAG + " closeCamera");
        try {
            if (cameraExecutor != null) {
                cameraExecutor.shutdown();
            }

            if (displayManager != null) {
                displayManager.unregisterDisplayListener(this);
            }

            // Unbind all use cases on the UI thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraProvider != null) {
                        cameraProvider.unbindAll();
                    }
                }
            });

        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " closeCamera excp " + e.getMessage());
            e.printStackTrace();
            if (null != mListener) {
                mListener.fragmentError(e);
            }
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", "error  " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(new Exception(e.getMessage()));
            }
        }
    }


    /**
     * The watchdog and progress dialog are stopped before reporting, so the confirmation alert
     * cannot appear after a successful save. The argument is not read.
     */
    private void setResult(int testResult) {
        stopRepeatingTask();
        isTestStarted = false;
        if (null != mListener) {
            mListener.ExecutionDone(mFile);
        }
    }


    /**
     * Same ordering as in onImageSaved: the flag is set and the watchdog stopped before the
     * failure is reported.
     */
    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        isImageCaptureCallbackReceived = true;
        stopRepeatingTask();
        if (exception != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError", " exception " + exception.getMessage());
        }
        try {
            if (null != mListener) {
                mListener.actionEFail(172);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shown only when the watchdog fires without a capture callback. Yes reports actionEFail(172),
     * the same code as onError; Skip reports actionSkip(117); No asks for a repeat. Test id 8010
     * picks the back-camera title, and the message is the same in both branches.
     */
    private void showConfirmationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        if (mDataProvider.getTestID() == 8010) {
            builder.setTitle(getText(R.string.sdk__manual_back_camera_image_saved_confirmation_alert_title));
            builder.setMessage(getText(R.string.sdk__manual_back_camera_image_saved_confirmation_alert_message));
        } else {
            builder.setTitle(getText(R.string.sdk__manual_front_camera_image_saved_confirmation_alert_title));
            builder.setMessage(getText(R.string.sdk__manual_back_camera_image_saved_confirmation_alert_message));
        }

        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (null != mListener) {
                    mListener.actionEFail(172);
                }
            }
        });

        builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (null != mListener) {
                    mListener.actionSkip(117);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (null != mListener) {
                    mListener.actionRepeat();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns null until the dialog is shown, so these lookups must stay after
        // show().
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setAllCaps(true);
        neutralButton.setAllCaps(true);
        negativeButton.setAllCaps(true);
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * This is a single delayed post, not a repeating one. The delay is COUNTER_TIME * 1000, so 3
     * gives 3000 ms.
     */
    private void startRepeatingTask() {
        Log.e("DSDK-7233", "startRepeatingTask ");
        if (mHandler != null) {
            Log.e("DSDK-7233", "startRepeatingTask mHandler not null");
            mHandler.postDelayed(mStatusChecker, COUNTER_TIME * 1000);
        }
    }

    private void stopRepeatingTask() {
        Log.e("DSDK-7233", "stopRepeatingTask");
        dismissProgressDialog();
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }

    }

    public Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                Log.e("DSDK-7233", "statusChecker ");
                // This runs first so the progress dialog is dismissed before any alert appears.
                // The alert shows only if neither onImageSaved nor onError has set the flag.
                stopRepeatingTask();
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "in statusCheck handler ", " isImageCaptureCallbackReceived " + isImageCaptureCallbackReceived);
                if (!isImageCaptureCallbackReceived) {
                    showConfirmationAlert();
                }
            } catch (Exception e) {
            }
        }
    };


    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        if (mDataProvider.getTestID() == 8010) {
            progressDialog.setMessage(getString(R.string.sdk__manual_back_camera_image_saved_callback_waiting_message));
        } else {
            progressDialog.setMessage(getString(R.string.sdk__manual_front_camera_image_saved_callback_waiting_message));
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onComplete(Result result) {
    }

    /**
     * The listener is cleared last, so errors from closeCamera can still reach it.
     */
    @Override
    public void finishFragment() {
        try {
            stopRepeatingTask();
            closeCamera();
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
