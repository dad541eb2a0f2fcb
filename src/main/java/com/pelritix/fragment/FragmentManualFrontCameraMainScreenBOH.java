/*
 * Runs a manual camera test. The camera is the front lens for test ID 2014 and the back lens for
 * any other ID. A CameraX preview is shown, the user taps the capture icon, and one photo is saved
 * to a file that is then handed to the listener. The lifecycle path is onActivityCreated, then a
 * permission request or showInstructionDialog, then setUpCamera, which posts bindCameraUseCases to
 * the view. The tap path is setupUI, then captureImage, then onImageSaved or onError, then
 * closeCamera and the listener. The steps share mDataProvider, imageCapture, mFile, cameraExecutor
 * and the isPause and isTestStarted flags, which decide whether a capture may run and whether the
 * camera is rebuilt on resume.
 */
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
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fragment is its own capture callback, passed to takePicture in captureImage. It is also the
 * lifecycle owner given to bindToLifecycle, so the bound camera follows this fragment's lifecycle.
 */
public class FragmentManualFrontCameraMainScreenBOH extends ParentFragment implements View.OnClickListener, DisplayManager.DisplayListener, ImageCapture.OnImageSavedCallback, LifecycleOwner {


    public ImageView imageView_capture;
    public static final long COUNTER_TIME = 3L;  //second
    public ConstraintLayout container;
    public PreviewView viewFinder;
    public ExecutorService cameraExecutor;
    public Result testResult;
    /**
     * Target file for the photo. It is created in setupUI from fileName, so it stays null until a
     * capture has been requested. onImageSaved hands it to ExecutionDone.
     */
    public File mFile;
    /**
     * Set in setUpCamera from the test ID. setupUI reads it, so setUpCamera must have run before
     * any capture.
     */
    public String fileName;
    public boolean isExecutionDone = false;
    public ProcessCameraProvider cameraProvider;
    public ProgressDialog progressDialog;
    /**
     * Set to true by both onImageSaved and onError, so it records that CameraX answered the
     * capture, whether or not the capture succeeded.
     */
    public boolean isImageCaptureCallbackReceived;
    public Button button_fail_test;
    //Camera references
    public int displayid = -1;
    public Preview preview = null;
    /**
     * Stays null until the provider listener in bindCameraUseCases builds it. onClick and
     * captureImage both treat null as "camera not ready yet".
     */
    public ImageCapture imageCapture = null;

    public ImageAnalysis imageAnalysis = null;
    public Camera camera = null;
    /**
     * CameraSelector lens constant chosen in setUpCamera and read later by bindCameraUseCases.
     */
    public int lensFacing;
    public TestState testState;
    public int mTestId = 0;
    public Handler mHandler;
    /**
     * Created lazily on the first capture and reused for later ones. onDestroy releases it.
     */
    private MediaActionSound shutterSound = null;

    /**
     * The test ID is appended to this prefix in onCreateView, so log tags differ per test.
     */
    public String TAG = "FManualFCamMainScreenBOH ";
    /**
     * Set by onPause only while a test is running. onResume clears it and rebuilds the camera.
     * While it is true, captureImage takes no picture.
     */
    public boolean isPause = false;
    public DisplayManager displayManager;
    /**
     * Set by setUpCamera. It is cleared by onPause and by setResult, so onPause releases the
     * camera only once per setup.
     */
    public boolean isTestStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The same layout is inflated whether the lens is front or back. Only the lens and the
        // file name differ, and both are chosen later in setUpCamera.
        View view = inflater.inflate(R.layout.sdk__execution_fragment_manual_back_camera_execution_test, container, false);
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // The DataProvider arrives under the "extra_input_action" argument key. Without
                // arguments, mDataProvider keeps whatever value the parent class holds, and later
                // calls on it may throw into the catch blocks.
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
                mTestId = mDataProvider.getTestID();
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onCreateView", "==== mTestId ===" + mTestId);

                TAG = TAG + mTestId;
            }


            imageView_capture = view.findViewById(R.id.imageView_capture);
            button_fail_test = view.findViewById(R.id.button_result_sdk_fail_test);
            JsonUtil jsonUtil = new JsonUtil();
            // In FOH mode the fail button is relabelled and hidden. onClick keeps it hidden there
            // after a capture tap.
            if (jsonUtil.isFOHMode(getActivity())) {
                button_fail_test.setText(getString(R.string.sdk__manual_camera_i_cant));
                button_fail_test.setVisibility(View.GONE);
            }
            imageView_capture.setOnClickListener(this);
            button_fail_test.setOnClickListener(this);


            viewFinder = (PreviewView) ((ViewGroup) view).findViewById(R.id.view_finder);


        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " onCreateView excp " + e.getMessage());
            // Any failure while building the view goes to fragmentError. The inflated view is
            // still returned, so a listener that does not finish the fragment leaves it on screen
            // without its listeners attached.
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
            // Without a listener nothing starts at all: no permission request, no camera setup.
            if (mListener != null) {
                // When a permission check is needed, the camera is not set up here. Setup is left
                // to whatever follows the permission request; in the shown code, only
                // showInstructionDialog leads to setUpCamera.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] mList = mDataProvider.getPermission();
                    mListener.RequestPermission(mList);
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
     * Shows a blocking dialog only when both conditions hold: the device lacks a front camera and
     * the test ID is 2014. In every other case it goes straight to setUpCamera.
     */
    private void checkCameraExist() {
        // 2014: front camera in main screen test
        if (!Objects.requireNonNull(getActivity()).getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && mDataProvider.getTestID() == 2014) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            // Not cancelable, so OK is the only way out. OK reports actionSkip(113) to the
            // listener, and no camera is set up.
            builder.setCancelable(false);

            builder.setTitle(mDataProvider.getTitle());
            builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.actionSkip(113);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alert);
        } else {
            setUpCamera();
        }
    }

    /**
     * Runs on each capture tap in release builds. It creates the output file, then takes a picture
     * only when AppUtils reports a valid battery level. With an invalid level it returns quietly,
     * and neither capture callback arrives.
     */
    private void setupUI() {

        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setupUI ");

            AppUtils appUtils = new AppUtils(getActivity());
            // mFile is rebuilt from fileName on every tap, so the name chosen in setUpCamera
            // decides where the photo goes.
            mFile = appUtils.createFile(fileName);

            boolean isBatteryLevelValid = appUtils.isBatteryLevelValid();
            if (isBatteryLevelValid) {
                displayManager = (DisplayManager) requireContext().getSystemService(Context.DISPLAY_SERVICE);
                // The listener is registered here and unregistered in closeCamera. The display
                // callbacks in this class are empty, so registering has no effect on capture.
                displayManager.registerDisplayListener(this, null);

                captureImage();
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setupUI excp" + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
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
    public void onComplete(Result result) {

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
     * Chooses the lens and file name from the test ID, creates a fresh single-thread executor, and
     * defers binding until the view finder can report its display. It runs on first setup and
     * again from onResume, so each call replaces cameraExecutor; closeCamera shuts the previous
     * one down.
     */
    private void setUpCamera() {
        LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera ");

        try {
            imageView_capture.setVisibility(View.INVISIBLE);

            // LAUNCHED is the only state assigned in the shown code. onResume looks for STARTED
            // before rebinding.
            testState = TestState.LAUNCHED;

            try {

                // The icon is made visible right after being hidden, so the user can tap before
                // binding finishes. onClick returns early in that case because imageCapture is
                // still null.
                imageView_capture.setVisibility(View.VISIBLE);
                isTestStarted = true;
                if (mDataProvider.getTestID() == 2014) {
                    lensFacing = CameraSelector.LENS_FACING_FRONT;
                    fileName = "manual_front_camera_main_screen.jpg";
                } else {
                    lensFacing = CameraSelector.LENS_FACING_BACK;
                    fileName = "manual_back_camera.jpg";
                }

                // Initialize our background executor
                cameraExecutor = Executors.newSingleThreadExecutor();


                // post runs the block from the view's message queue, once the view is attached, so
                // getDisplay returns a display for both the display ID and the rotation read in
                // bindCameraUseCases.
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

                if (mListener != null) {
                    // Setup failures are reported as actionEFail(120), the same code used for
                    // binding and capture failures.
                    mListener.actionEFail(120);
                }

            } catch (Error e) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error ");
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error " + e.getMessage());

                e.printStackTrace();

                if (mListener != null) {
                    mListener.actionEFail(120);
                }

            }

        } catch (Exception e) {
            Log.d("DSDK-6500", "setUpCamera catch: " + e.getMessage());
            Log.i(TAG, "setUpCamera catch");
            e.printStackTrace();
        } catch (Error e) {
            Log.d("DSDK-6500", "setUpCamera catch: " + e.getMessage());
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera ");

            // Rebuilds the camera after a pause recorded by onPause. The flag is cleared first, so
            // captureImage works again once binding completes.
            if (isPause) {
                isPause = false;
                setUpCamera();

            }
            if (testState == TestState.STARTED) {
                setUpCamera();
            }
        } catch (Exception e) {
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
            // Releases the camera only while a test runs. isPause marks that onResume must rebuild
            // it, and clearing isTestStarted keeps a second onPause from repeating the teardown.
            if (isTestStarted) {
                isPause = true;
                dismissTextToSpeech();
                closeCamera();
                isTestStarted = false;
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


    /**
     * A capture is started only when LibConstants.isReleasedAPK is set; otherwise this only
     * changes which buttons are shown. A tap before the use cases are bound is ignored. The
     * capture icon is hidden after the tap so a second tap cannot queue another picture.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageView_capture) {
            if (LibConstants.isReleasedAPK) {
                if (imageCapture == null) {
                    return;
                }
                setupUI();
            }
            // After a capture tap the fail button appears, except in FOH mode. This happens even
            // when no capture was started.
            JsonUtil jsonUtil = new JsonUtil();
            if (jsonUtil.isFOHMode(getActivity()))
                button_fail_test.setVisibility(View.GONE);
            else
                button_fail_test.setVisibility(View.VISIBLE);
            imageView_capture.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the native sound resources held by the shutter player. Clearing the field makes
        // a later captureImage create a new one.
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
     * Writes one photo to mFile through the bound ImageCapture. Nothing is taken when imageCapture
     * is null or the fragment is paused. In that case no callback arrives and nothing is reported
     * to the listener.
     */
    private void captureImage() {
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage ");

            // Default metadata is used; no mirroring or location is set, even for the front lens.
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions
                    .Builder(mFile).setMetadata(metadata).build();

            if (imageCapture != null) {
                LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  imageCapture not null");

            } else {
                LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  imageCapture is null");
            }

            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  isPause " + isPause);
            // The pause check matters because onPause unbinds the camera. A stale imageCapture
            // could otherwise be asked for a picture after teardown.
            if (imageCapture != null && isPause == false) {

                // Setup image capture listener which is triggered after photo has
                // been taken
                imageCapture.takePicture(
                        outputOptions, cameraExecutor, this);

                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);

                if (shutterSound == null) {
                    shutterSound = new MediaActionSound();
                }
                // Plays the system shutter click right after the capture is requested, not after
                // the file is saved.
                shutterSound.play(MediaActionSound.SHUTTER_CLICK);

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.actionEFail(120);
            }
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", "catch error " + e.getMessage());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage  ", "catch error " + e.getMessage());

            e.printStackTrace();
            if (mListener != null) {
                mListener.actionEFail(120);
            }

        }

    }

    /**
     * Declare and bind preview, capture and analysis use cases
     */

    private void bindCameraUseCases() {
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases ");

            DisplayMetrics metrics = new DisplayMetrics();
            // The ratio comes from the whole window's metrics, not from the view finder's own
            // size.
            Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels);

            int rotation = viewFinder.getDisplay().getRotation();

            // CameraSelector
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();

            if (cameraSelector != null) {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraSelector not null ");
            } else {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraSelector is null ");
            }

            // CameraProvider
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getActivity());

            // The listener runs on the main executor, so binding, and the assignment of
            // imageCapture that onClick waits for, happen on the UI thread.
            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases addListener");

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
                        // The analysis use case is built and bound, but no analyzer is set on it
                        // in the shown code.
                        imageAnalysis = new ImageAnalysis.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();


                        // Must unbind the use-cases before rebinding them
                        cameraProvider.unbindAll();

                        // Binding to this fragment lets CameraX start and stop the camera with its
                        // lifecycle. If bindToLifecycle throws, imageCapture already holds a new
                        // instance that is not bound to any camera.
                        camera = cameraProvider.bindToLifecycle(
                                FragmentManualFrontCameraMainScreenBOH.this, cameraSelector, preview, imageCapture, imageAnalysis);

                        if (camera != null) {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "camera not null ");
                        } else {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "camera is null ");
                        }
                        // Attach the viewfinder's surface provider to preview use case
                        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
                        LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases addListener done");
                    } catch (Exception e) {
                        Log.d("DSDK-6500", "cameraProviderFuture listener catch: " + e.getMessage());
                        if (mListener != null) {
                            mListener.actionEFail(120);
                        }
                    } catch (Error e) {
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error");
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error " + e.getMessage());

                        e.printStackTrace();
                        if (mListener != null) {
                            mListener.actionEFail(120);
                        }

                    }
                }
            }, ContextCompat.getMainExecutor(requireContext()));
        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.actionEFail(120);
            }
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error " + e.getMessage());

            e.printStackTrace();
            if (mListener != null) {
                mListener.actionEFail(120);
            }

        }

    }

    /**
     * Picks the [androidx.camera.core.AspectRatio] value (4:3 or 16:9) closest to the
     * ratio of the given dimensions.
     *
     * @param width  - preview width
     * @param height - preview height
     * @return suitable aspect ratio
     */
    private int aspectRatio(int width, int height) {
        // Long side over short side, so orientation does not matter. For 1080 by 2340: 2340 / 1080
        // ≈ 2.167. That is 0.833 from 4:3 and 0.389 from 16:9, so the result is 16:9. For 1200 by
        // 1600 the ratio is exactly 1.333, giving 4:3.
        double previewRatio = Math.max(width, height) * 1.0 / Math.min(width, height);
        // Ties go to 4:3. A zero side gives Infinity, and the comparison then picks 4:3. Two zero
        // sides give NaN, the comparison is false, and the result is 16:9.
        if (Math.abs(previewRatio - 1.3333333333333333) <= Math.abs(previewRatio - 1.7777777777777777)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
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
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {

        try {

            if (getActivity() != null) {
                // The button change is posted to the UI thread because this callback runs on the
                // executor thread.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button_fail_test.setEnabled(false);
                    }
                });
            }


            if (mFile != null) {
                if (mFile.exists() == true) {
                    long filesize = mFile.length();
                    // The file size is logged at error level, like the other messages in this
                    // method, whether or not anything went wrong.
                    LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file size  " + filesize);

                } else {
                    LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file does not exists  ");
                }
            } else {
                LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file is null ");
            }

            isImageCaptureCallbackReceived = true;
            // The camera is released before the result is reported, so the listener receives the
            // file with the camera already unbound.
            closeCamera();
            setResult(10001);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onImageSaved", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                // A failure while handling a successful save is reported as 173. onError uses 172
                // for a failed capture.
                mListener.actionEFail(173);
            }

        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onImageSaved", "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onImageSaved ", "catch error " + e.getMessage());

            e.printStackTrace();
            if (mListener != null) {
                mListener.actionEFail(173);
            }

        }

    }

    @Override
    public void onError(@NonNull ImageCaptureException e) {
        // The flag is set before reporting, so it is already true when the listener sees the 172
        // failure.
        isImageCaptureCallbackReceived = true;

        if (e != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError", " exception " + e.getMessage());
        }
        try {
            if (mListener != null) {
                mListener.actionEFail(172);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Shuts down the capture executor, drops the display listener, and unbinds all use cases. It
     * is called from onPause, onImageSaved and finishFragment, so every step tolerates the
     * resources already being gone, except the activity lookup.
     */
    private void closeCamera() {
        LoggerSDK.getInstance().debugLog(getContext(), TAG + " closeCamera");
        try {


            if (cameraExecutor != null)

                cameraExecutor.shutdown();
            if (displayManager != null) {
                displayManager.unregisterDisplayListener(this);
            }
            // Unbinding is posted to the UI thread because ProcessCameraProvider must be used from
            // the main thread, and this method is also reached from the executor thread. With no
            // activity, requireNonNull throws into the catch block and fragmentError is called.
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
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
            if (mListener != null) {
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
     * Clears isTestStarted so a later onPause does not tear down or rebuild the camera again. It
     * then passes mFile to the listener's ExecutionDone.
     */
    private void setResult(int returnResult) {
        isTestStarted = false;
        if (mListener != null) {
            mListener.ExecutionDone(mFile);
        }
    }


    @Override
    public void finishFragment() {
        try {
            closeCamera();
            dismissTextToSpeech();
            // Dropping the listener silences every later report, such as a late onImageSaved or
            // onError, because each report checks mListener for null first.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
