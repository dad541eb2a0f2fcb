/*
 * Runs a manual camera test as a fragment, taking one photo with the front or back lens and
 * reporting the saved file or a failure code to the host listener. onActivityCreated either asks
 * the listener for permissions or starts the flow through showInstructionDialog. That flow reaches
 * setUpCamera, which picks the lens and file name and then binds preview, capture and analysis use
 * cases once the view finder has a display. A tap on the capture icon runs setupUI and
 * captureImage, which shows a waiting dialog and arms a 3 second watchdog. The save callbacks or
 * the watchdog's confirmation alert then end the test through the listener.
 */
package com.pelritix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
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
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentManualCameraFOH extends ParentFragment implements View.OnClickListener, DisplayManager.DisplayListener, ImageCapture.OnImageSavedCallback, LifecycleOwner {
    /**
     * Starts as a fixed prefix; onCreateView appends the test ID to it, so each log line after
     * that carries the ID.
     */
    public String TAG = "FragmentManualCameraFOH ";
    public boolean isExecutionDone = false;
    public ImageView imageView_capture;
    public Button button_fail_test;
    /**
     * Created fresh in showWaitingProgress on the thread that starts a capture, and used only to
     * post and remove mStatusChecker.
     */
    public Handler mHandler;

    public ConstraintLayout container;
    public PreviewView viewFinder;
    public DisplayManager displayManager;
    /**
     * Watchdog delay in seconds; startRepeatingTask multiplies it by 1000, giving 3000 ms.
     */
    public static final long COUNTER_TIME = 3L;

    public int displayid = -1;
    public Preview preview = null;
    /**
     * Stays null until the provider listener in bindCameraUseCases has bound the use cases;
     * captureImage does nothing while it is null.
     */
    public ImageCapture imageCapture = null;
    /**
     * Target of the capture, built by setupUI from fileName, so setUpCamera must have set fileName
     * before the first tap.
     */
    public File mFile;
    public ImageAnalysis imageAnalysis = null;
    public Camera camera = null;
    /**
     * A CameraSelector lens constant: front when the test ID is 8011, back for any other ID.
     */
    public int lensFacing;
    public int mTestId = 0;

    public ProcessCameraProvider cameraProvider;
    public ExecutorService cameraExecutor;
    public ProgressDialog progressDialog;
    /**
     * Set in onPause only when a test was running, and read by onResume to rebuild the camera;
     * captureImage also refuses to shoot while it is true.
     */
    public boolean isPause = false;
    public boolean isTestStarted = false;
    /**
     * Preview and analysis use rotation, and the still capture uses rotationCapture; they are
     * equal except for the listed devices in test 8011.
     */
    public int rotation = 0, rotationCapture = 0;
    public String fileName;
    private MediaActionSound mediaActionSound;

    /**
     * Written on the camera executor thread by onImageSaved and onError and read on the main
     * thread by mStatusChecker, hence volatile.
     */
    public volatile boolean isImageCaptureCallbackReceived;
    public Result testResult;
    public ParentFragment.TestState testState;

    public FragmentManualCameraFOH() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is returned even if reading the arguments fails, so the host still gets a
        // layout after fragmentError has been reported.
        View view = inflater.inflate(R.layout.sdk__execution_fragment_manual_back_camera_execution_test, container, false);
        try {

            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // mDataProvider comes from the parent class and supplies the test ID, title,
                // permissions and later branch choices, so later methods assume this argument was
                // present.
                mDataProvider = bundle.getParcelable("extra_input_action");
                mTestId = mDataProvider.getTestID();
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onCreateView", "==== mTestId ===" + mTestId);
                TAG = TAG + mTestId;
            }
            imageView_capture = (ImageView) view.findViewById(R.id.imageView_capture);
            button_fail_test = (Button) view.findViewById(R.id.button_result_sdk_fail_test);

            JsonUtil jsonUtil = new JsonUtil();
            // In FOH mode the fail button is relabelled and hidden, so the user's only control is
            // the capture icon.
            if (jsonUtil.isFOHMode(getActivity())) {
                button_fail_test.setText(getString(R.string.sdk__manual_camera_i_cant));
                button_fail_test.setVisibility(View.GONE);
            }

            imageView_capture.setOnClickListener(this);
            button_fail_test.setOnClickListener(this);
            viewFinder = view.findViewById(R.id.view_finder);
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

                // When permissions are needed the flow stops here and the listener takes over;
                // otherwise the instruction step starts at once. mDataProvider is read without a
                // null check, so a missing argument bundle ends up in the catch below.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissionList = mDataProvider.getPermission();
                    mListener.RequestPermission(permissionList);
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


    private void checkCameraExist(){
        // The feature check applies only to test 8011, the front camera test; the back camera test
        // always goes on to setUpCamera.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && mDataProvider.getTestID() == 8011) {
            AlertDialog.Builder alertDialog= new AlertDialog.Builder(getActivity() , R.style.AlertDialogStyle);
            // The alert cannot be dismissed by back or outside touch, so the only exit is OK,
            // which reports skip code 113.
            alertDialog.setCancelable(false);
            alertDialog.setTitle(mDataProvider.getTitle());
            alertDialog.setMessage(R.string.sdk__generic_alert_message_feature_not_available);



            alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.actionSkip(113);
                    }
                }
            });

            AlertDialog dialogInstance = alertDialog.create();
            dialogInstance.show();
            // Button colours are applied after show(), because the alert's buttons are fetched
            // from the created dialog.
            SDKColorConfig colorConfig = new SDKColorConfig(getActivity());
            colorConfig.applyColorToAlertButtons(dialogInstance);
        }else{
            setUpCamera();
        }
    }

    /**
     * Runs on each tap of the capture icon when the release flag is set: it builds the output file
     * from fileName and then tries one capture.
     */
    private void setupUI() {
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setupUI ");
            AppUtils appUtils = new AppUtils(getActivity());
            mFile = appUtils.createFile(fileName);
            // If the battery check fails, no listener is registered and no capture is tried, so
            // the tap has no visible effect.
            if (appUtils.isBatteryLevelValid()) {
                displayManager = (DisplayManager) requireContext().getSystemService(Context.DISPLAY_SERVICE);
                // The listener's three callbacks are empty in this class; closeCamera unregisters
                // it again.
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
    public void showInstructionDialog() {

        try {
            // Only test 8011 looks at the fold state from getDeviceState. For example
            // "NORMAL_DEVICE" goes on to the front camera check, while "FLAT" and "HALF_OPENED"
            // both show the fold alert with the test title. Any other value starts nothing. Other
            // test IDs go straight to setUpCamera.
            if (mDataProvider.getTestID() == 8011 ) {
                if (getDeviceState().equals("NORMAL_DEVICE"))
                {
                    checkCameraExist();
                }
                else if(getDeviceState().equals("FLAT"))
                {
                    showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                }
                else if(getDeviceState().equals("HALF_OPENED"))
                {
                    showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                }
            }
            else {
                setUpCamera();
            }

        }catch (Exception e){

        }
    }

    @Override
    public String getDeviceState(){
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "getDeviceState ", "screen state : " +LibConstants.SCREEN_STATE);
            // Reads the shared LibConstants.SCREEN_STATE value instead of querying the device, so
            // the result depends on whatever code last set that field.
            return LibConstants.SCREEN_STATE;
        }

    private void setUpCamera() {
        LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera ");
        try {
            // The icon is hidden and then shown again inside the inner try, so it stays visible
            // once setup has got that far.
            imageView_capture.setVisibility(View.INVISIBLE);
            testState = TestState.LAUNCHED;
            try {
                imageView_capture.setVisibility(View.VISIBLE);
                // Marks the test as running so onPause knows to tear the camera down and flag the
                // resume path.
                isTestStarted = true;

                if (mDataProvider.getTestID() == 8011) {
                    lensFacing = CameraSelector.LENS_FACING_FRONT;
                    // The file name chosen here is later used by setupUI to create mFile, and the
                    // same name is reused on every run.
                    fileName = "manual_front_camera.jpg";
                } else {
                    lensFacing = CameraSelector.LENS_FACING_BACK;
                    fileName = "manual_back_camera.jpg";
                }

                // Initialize our background executor
                cameraExecutor = Executors.newSingleThreadExecutor();
                // Bind the camera once the view finder is attached to a display
                viewFinder.post(new Runnable() {

                    @Override
                    public void run() {
                        // getDisplay() is read inside the posted runnable because it returns null
                        // until the view is attached; bindCameraUseCases also reads the display
                        // rotation.
                        displayid = viewFinder.getDisplay().getDisplayId();
                        bindCameraUseCases();
                    }
                });
                LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera done");
            } catch (Exception excp) {

                LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera excp " + excp.getMessage());

                if (mListener != null) {
                    // A failure while scheduling setup is reported as failure code 120, the same
                    // code the binding and capture paths use.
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


        } catch (Exception excp) {
            Log.d("DSDK-6500", "setUpCamera catch: " + excp.getMessage());
            Log.i(TAG, "setUpCamera catch");
            excp.printStackTrace();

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
            // After a pause during a running test the camera was closed and its executor shut
            // down, so setUpCamera builds a new executor and binds again.
            if (isPause) {
                isPause = false;
                setUpCamera();
            }

            // setUpCamera sets testState to LAUNCHED, so this branch runs only if other code has
            // set STARTED.
            if (testState == TestState.STARTED){
                setUpCamera();

            }

        } catch (Exception excp) {
            excp.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(excp);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.i(TAG, "onPause ");
            // Teardown happens only while a test is running; a pause before setup or after a
            // result leaves isPause false, so onResume does not restart the camera.
            if (isTestStarted) {
                isPause = true;
                dismissTextToSpeech();
                closeCamera();
                // Also cancels the watchdog and dismisses the waiting dialog, so a pause during a
                // capture does not later show the confirmation alert.
                stopRepeatingTask();
                isTestStarted = false;

            }
        } catch (Exception excp) {
            Log.i(TAG, "onPause catch");
            excp.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(excp);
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
            // The capture itself runs only when this release flag is set; the button visibility
            // changes below happen either way.
            if(LibConstants.isReleasedAPK)
            {
                setupUI();
            }

            JsonUtil jsonUtil = new JsonUtil();
            if (jsonUtil.isFOHMode(getActivity())) {
                button_fail_test.setVisibility(View.GONE);
            } else {
                button_fail_test.setVisibility(View.VISIBLE);
            }
            // The capture icon is hidden once a capture has started so a second capture cannot be
            // started while one is in progress.
            if (progressDialog != null && progressDialog.isShowing()) {
                imageView_capture.setVisibility(View.INVISIBLE);
            }
        }
    }



    @Override
    public void onComplete(Result result) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shutter sound player is created lazily in captureImage and released once here.
        if (mediaActionSound != null) {
            mediaActionSound.release();
            mediaActionSound = null;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Needs mFile from setupUI and imageCapture from the binding listener. It fires a single
     * capture whose callbacks run on cameraExecutor and arrive in onImageSaved or onError.
     */
    private void captureImage() {


        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage ");

            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            // The metadata object is left at its defaults and passed with the file so the saved
            // JPEG follows the capture options built here.
            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(mFile)
                    .setMetadata(metadata).build();

            if (imageCapture != null) {
                LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  imageCapture not null");
            } else {
                LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  imageCapture is null");
            }
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  isPause " + isPause);

            // When the use case is not bound yet or the fragment is paused, the tap silently does
            // nothing, and no waiting dialog or watchdog is started.
            if (imageCapture != null && !isPause) {
                imageCapture.takePicture(outputFileOptions, cameraExecutor, this);
                // Flash is turned off after takePicture has been called, so it applies to use of
                // imageCapture from then on.
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                if (mediaActionSound == null) {
                    mediaActionSound = new MediaActionSound();
                }
                mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
                // Started only after the picture request, so the watchdog measures the time from
                // the shutter to the save callback.
                showWaitingProgress();
            }
        } catch (Exception excp) {

            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage excp " + excp.getMessage());
            excp.printStackTrace();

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
     * A new Handler is made each time, bound to the calling thread's looper; the click path calls
     * this on the main thread, so the watchdog and dialog run there.
     */
    public final void showWaitingProgress() {
        mHandler = new Handler();
        showProgressDialog();
        startRepeatingTask();
    }


    /**
     * Runs on the main thread from the view finder post. It works out the aspect ratio and
     * rotations from the display, then waits for the process camera provider and binds three use
     * cases to this fragment's lifecycle.
     */
    private void bindCameraUseCases() {

        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases ");

            // Get screen metrics used to setup camera for full screen resolution
            DisplayMetrics metrics = new DisplayMetrics();

            // Uses the default display's metrics, whose sizes follow the current orientation;
            // aspectRatio only compares the long and short sides.
            Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels);

            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "bindCameraUseCases  ", "==== preview rotation default=== " + viewFinder.getDisplay().getRotation());

            AppUtils appUtils= new AppUtils(getActivity());
            // The stored market name, defaulting to "NA", and Build.MODEL are both matched against
            // the device lists below.
            String marketName = appUtils.getPrefString("MARKET_NAME", "NA");
            LoggerSDK.getInstance().debugIssue(TAG+"bindCameraUseCases  marketName"+marketName);
            LoggerSDK.getInstance().debugIssue(TAG+"bindCameraUseCases  Model "+Build.MODEL);
            LoggerSDK.getInstance().debugIssue(TAG+"bindCameraUseCases  TestID "+mTestId);


            if (mDataProvider.getTestID() == 8011) {
                // For listed devices in the front camera test, preview is forced to ROTATION_180
                // and capture to ROTATION_0 whatever the display reports, and the preview switches
                // to COMPATIBLE mode. All other devices and tests use the display rotation for
                // both.
                if(LibConstants.list_of_ROTATION_0_supported_devices_with_market_name.contains(marketName)
                        || LibConstants.list_of_ROTATION_0_supported_devices_with_models.contains(Build.MODEL)  ){
                    LoggerSDK.getInstance().debugIssue(TAG +" ==== bindCameraUseCases  setting explicit rotation ==== ");
                    viewFinder.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);

                    rotation = Surface.ROTATION_180;
                    rotationCapture = Surface.ROTATION_0;
                }else {
                    rotation = viewFinder.getDisplay().getRotation();
                    rotationCapture = viewFinder.getDisplay().getRotation();
                }

            } else {

                rotation = viewFinder.getDisplay().getRotation();
                rotationCapture = viewFinder.getDisplay().getRotation();
            }

            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "bindCameraUseCases  ", "==== preview rotation default=== " + rotation);



            // requireLensFacing builds a selector that only matches the chosen lens, and binding
            // below fails into the catch if no such camera exists.
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

            if (cameraSelector != null) {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraSelector not null ");
            } else {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraSelector is null ");
            }


            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getActivity());
            // The listener runs on the main executor because binding use cases and setting the
            // preview surface provider must happen on the main thread.
            cameraProviderFuture.addListener(new Runnable() {

                @Override
                public void run() {
                    try {

                        LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases addListener");


                        // get() does not block here, since the listener only runs once the future
                        // has completed; a failed future throws into the catch and reports code
                        // 120.
                        cameraProvider = cameraProviderFuture.get();

                        if (cameraProvider != null) {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraProvider not null ");
                        } else {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraProvider is null ");
                        }

                        // All three use cases share the screen aspect ratio so the preview framing
                        // matches the saved image.
                        preview = new Preview.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // Latency-minimising mode favours a quick shutter response over image
                        // quality.
                        imageCapture = new ImageCapture
                                .Builder()
                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotationCapture)
                                .build();

                        imageAnalysis = new ImageAnalysis.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // Unbinding first makes a rebind after onResume replace the earlier use
                        // cases instead of adding to them.
                        cameraProvider.unbindAll();

                        // Binding to this fragment as lifecycle owner lets CameraX open and close
                        // the camera with the fragment's lifecycle.
                        camera = cameraProvider.bindToLifecycle(FragmentManualCameraFOH.this, cameraSelector, preview, imageCapture, imageAnalysis);


                        if (camera != null) {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "camera not null ");
                        } else {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "camera is null ");
                        }

                        // The surface provider is attached after binding; only then does the
                        // preview start drawing into viewFinder.
                        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());

                        LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases addListener done");

                    } catch (Exception excp) {
                        Log.d("DSDK-6500", "cameraProviderFuture listener catch: " + excp.getMessage());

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
        } catch (Exception excp) {

            LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases excp " + excp.getMessage());

            excp.printStackTrace();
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

    // Picks the standard aspect ratio closest to the screen's long/short side ratio
    private int aspectRatio(int width, int height) {
        // Works on the long to short side ratio so orientation does not matter. For example
        // 1080x2340 gives about 2.17, which is 0.39 from 16:9 and 0.83 from 4:3, so 16:9 is
        // chosen; 1536x2048 gives 1.33, so 4:3 is chosen. A tie goes to 4:3.
        double previewRatio = 1.0 * Math.max(width, height) / Math.min(width, height);
        if (Math.abs(previewRatio - 4.0 / 3.0) <= Math.abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    @Override
    public void onDisplayAdded(int displayId) {

    }

    @Override
    public void onDisplayChanged(final int displayId) {

    }

    @Override
    public void onDisplayRemoved(int displayId) {

    }


    /**
     * Runs on cameraExecutor once the JPEG has been written to mFile; it marks the callback as
     * received, releases the camera and hands the file to the listener.
     */
    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
        try {
            if (getActivity() != null) {
                // View changes must happen on the UI thread, so disabling the fail button is
                // posted there; the null check skips it when the fragment is already detached.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button_fail_test.setEnabled(false);
                    }
                });
            }


            // Only logs the file state; the file is passed on through setResult whether it exists
            // or not.
            if (mFile != null) {
                if (mFile.exists()) {
                    LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file size  " + mFile.length());

                } else {
                    LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file does not exists  ");

                }
            } else {
                LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file is null ");
            }

            // Set before closing so that if mStatusChecker is still pending it sees the flag and
            // skips the confirmation alert.
            isImageCaptureCallbackReceived = true;
            closeCamera();
            // The status code argument is not used by setResult; the listener receives only the
            // file.
            setResult(10001);


        } catch (Exception excp) {

            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onImageSaved", "excp " + excp.getMessage());
            excp.printStackTrace();
            if (mListener != null) {
                // Any exception while finishing a saved image is reported as failure code 173.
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

    /**
     * Used by onPause, onImageSaved and finishFragment. shutdown() stops new tasks but lets the
     * running save callback finish, and unbindAll is posted to the UI thread because CameraX
     * requires it there.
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
            // requireNonNull throws when the fragment is detached; that lands in the catch and is
            // reported through fragmentError.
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
        } catch (Error error) {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", "error  " + error.getMessage());
            error.printStackTrace();

            if (mListener != null) {
                mListener.fragmentError(new Exception(error.getMessage()));
            }
        }

    }

    /**
     * Cancels the watchdog and dialog and clears the running flag before reporting, so neither
     * onPause nor mStatusChecker acts on a test that has ended.
     */
    private void setResult(int statusCode) {
        stopRepeatingTask();
        isTestStarted = false;
        if (mListener != null) {
            mListener.ExecutionDone(mFile);
        }
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        // Setting the flag first keeps a pending watchdog from also showing the confirmation alert
        // after this failure.
        isImageCaptureCallbackReceived = true;
        stopRepeatingTask();
        if (exception != null)
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError", " exception " + exception.getMessage());
        try {
            if (mListener != null) {
                // A capture error is reported as code 172, the same code the confirmation alert's
                // positive button sends.
                mListener.actionEFail(172);
            }
        } catch (Exception excp) {
            excp.printStackTrace();
        }
    }

    /**
     * Shown by the watchdog when no save callback has come in after 3 seconds. Positive reports
     * code 172, neutral skips with code 117, and negative asks the listener to repeat the test.
     */
    public final void showConfirmationAlert() {
        AlertDialog.Builder alertDialog= new AlertDialog.Builder(getActivity() , R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        // Only the title changes with the test: 8010 uses the back camera title and any other ID
        // the front camera title, while the message is the same for both.
        if (mDataProvider.getTestID() == 8010) {
            alertDialog.setTitle(getText(R.string.sdk__manual_back_camera_image_saved_confirmation_alert_title));
            alertDialog.setMessage(getText(R.string.sdk__manual_back_camera_image_saved_confirmation_alert_message));
        } else {
            alertDialog.setTitle(getText(R.string.sdk__manual_front_camera_image_saved_confirmation_alert_title));
            alertDialog.setMessage(getText(R.string.sdk__manual_back_camera_image_saved_confirmation_alert_message));
        }

        alertDialog.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.actionEFail(172);
                }
            }
        });

        alertDialog.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            }
        });


        alertDialog.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.actionRepeat();
                }
            }
        });

        AlertDialog dialogInstance = alertDialog.create();
        dialogInstance.show();
        // getButton returns the buttons only after show(), so the caps and colour changes must
        // come after it.
        dialogInstance.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        dialogInstance.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        dialogInstance.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
        SDKColorConfig colorConfig = new SDKColorConfig(getActivity());
        colorConfig.applyColorToAlertButtons(dialogInstance);
    }


    /**
     * Runs once, 3 seconds after a capture starts. It removes itself and the waiting dialog, then
     * asks the user only when neither save callback has set isImageCaptureCallbackReceived.
     */
    public Runnable mStatusChecker = new Runnable() {

        @Override
        public void run() {
            try {
                Log.e("DSDK-7233", "statusChecker ");
                stopRepeatingTask();
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "in statusCheck handler ", " isImageCaptureCallbackReceived " + isImageCaptureCallbackReceived);
                if (!isImageCaptureCallbackReceived) {
                    showConfirmationAlert();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Safe to call before any capture: a null handler and a missing dialog are both skipped. Every
     * path that ends or pauses a capture calls it.
     */
    public final void stopRepeatingTask() {
        Log.e("DSDK-7233", "stopRepeatingTask");
        dismissProgressDialog();
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    public final void startRepeatingTask() {
        Log.e("DSDK-7233", "startRepeatingTask ");
        // Nothing is posted when showWaitingProgress has not created the handler yet, so the
        // watchdog only runs after a real capture request.
        if (mHandler != null) {
            Log.e("DSDK-7233", "startRepeatingTask mHandler not null");
            mHandler.postDelayed(mStatusChecker, 1000 * COUNTER_TIME);
        }
    }

    public final void showProgressDialog() {
        // A new dialog replaces the field on each capture. The message follows the same test split
        // as the alert: 8010 gets the back camera text and any other ID the front camera text.
        progressDialog = new ProgressDialog(getActivity());
        if (mDataProvider.getTestID() == 8010) {
            progressDialog.setMessage(getString(R.string.sdk__manual_back_camera_image_saved_callback_waiting_message));
        } else {
            progressDialog.setMessage(getString(R.string.sdk__manual_front_camera_image_saved_callback_waiting_message));
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Cancels the watchdog, closes the camera and clears mListener. All later callbacks check the
     * listener for null, so a late save or error result is dropped instead of reaching the host.
     */
    @Override
    public void finishFragment() {
        try {
            stopRepeatingTask();
            closeCamera();
            dismissTextToSpeech();

            mListener = null;
        } catch (Exception excp) {
            excp.printStackTrace();
        }
    }
}
