/*
 * Runs a manual camera test on the device's front or back camera using CameraX. Once permissions
 * are handled, showInstructionDialog picks the lens from the test ID and checks the battery, then
 * binds preview, capture and analysis use cases to this fragment as lifecycle owner. While the
 * battery is too low, it shows a dialog and polls once a second. A tap on the capture view writes
 * a JPEG to mFile and hands the file to ExecutionDone; a tap on the fail button closes the camera
 * and reports failure code 106 after a second. onPause and onResume tear down and rebuild the
 * camera through the shared flags isPause, isTestStarted and testState.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

/**
 * Manual Camera Fragment
 */

public class FragmentManualBackCameraMainScreenExe extends ParentFragment implements View.OnClickListener, DisplayManager.DisplayListener, ImageCapture.OnImageSavedCallback, LifecycleOwner {
    /**
     * Reference ratios that aspectRatio compares the screen against. A 1080x1920 screen gives
     * 1.777…, which is about 0.444 from 4/3 and 0 from 16/9, so it maps to 16:9.
     */
    private static final double RATIO_4_3_VALUE = 4.0 / 3.0;
    private static final double RATIO_16_9_VALUE = 16.0 / 9.0;

    /**
     * onCreateView appends the test ID, giving for example "FManualCamMainScreen2014". Log calls
     * that add mTestId again therefore show the ID twice.
     */
    public String TAG = "FManualCamMainScreen";


    /**
     * setupUI creates this file from fileName. captureImage writes the photo into it, and
     * setResult passes it to the listener; setResult dereferences it without a null check.
     */
    public File mFile;

    public PreviewView viewFinder;
    public Button button_fail_test;
    public ImageView imageView_capture;


    /**
     * Set from the viewfinder's display once the view has been laid out, just before the use cases
     * are bound.
     */
    public int displayid = -1;
    /**
     * Each setUpCamera call creates a new single-thread executor, and closeCamera shuts it down.
     * ImageCapture delivers onImageSaved and onError on this thread, not on the main thread.
     */
    public ExecutorService cameraExecutor;

    /**
     * The three use cases and the camera stay null until the camera provider listener in
     * bindCameraUseCases has run. After that, each rebind replaces them.
     */
    public Preview preview = null;
    public ImageCapture imageCapture = null;
    public ImageAnalysis imageAnalysis = null;
    public Camera camera = null;

    public DisplayManager displayManager;
    /**
     * setUpCamera chooses this before it posts bindCameraUseCases, which reads it to build the
     * CameraSelector.
     */
    public int lensFacing;
    public ProcessCameraProvider cameraProvider;
    /**
     * setUpCamera sets this to a per-lens JPEG name, and setupUI turns it into mFile. It is null
     * until setUpCamera has passed the battery check.
     */
    public String fileName;

    // variables to decide if button pressed before onImageCaptured callback
    public boolean isFailButtonClicked = false;
    /**
     * Holds the low-battery dialog from showBatteryLowDialog. setUpCamera dismisses it, and the
     * polling task cancels it once the battery recovers.
     */
    public AlertDialog dialog;
    /**
     * Read from the data provider. ID 2014 selects the front camera and its own dialog titles;
     * 8011 gets a different low-battery title.
     */
    public int mTestId = 0;

    /**
     * Set only when onPause tears down a running test. onResume clears it and calls setUpCamera
     * again, and captureImage refuses to shoot while it is true.
     */
    public boolean isPause = false;
    /**
     * Becomes true once the battery check in setUpCamera passes. onPause clears it after closing
     * the camera, and so does setResult, so a later pause does not close the camera again.
     */
    public boolean isTestStarted = false;
    /**
     * Created in showInstructionDialog on the calling thread's looper. The battery polling in
     * setUpCamera and the dialog's OK handler both use it, so showInstructionDialog must run
     * before either of them.
     */
    public Handler m_handler;
    /**
     * setUpCamera sets LAUNCHED first and HANDLER_STARTED when it starts polling. onPause turns
     * HANDLER_STARTED into STARTED after stopping the poll, and onResume restarts setUpCamera when
     * it sees STARTED.
     */
    public ParentFragment.TestState testState;
    public Runnable m_handlerTask;
    /**
     * Created on the first capture and reused after that; onDestroy releases it.
     */
    private MediaActionSound shutterSound;


    public FragmentManualBackCameraMainScreenExe() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    /**
     * Inflates the layout and reads the data provider from the arguments. If any step fails, the
     * error goes to fragmentError and the view is still returned, possibly with some widgets
     * unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.sdk__execution_fragment_manual_back_camera_execution_test, container, false);

        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // If the arguments carry no parcelable under this key, mDataProvider is null. The
                // next line then throws, and the catch below reports the error.
                mDataProvider = bundle.getParcelable("extra_input_action");
                mTestId = mDataProvider.getTestID();
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onCreateView", "==== mTestId ===" + mTestId);
                TAG += mTestId;
            }


            imageView_capture = v.findViewById(R.id.imageView_capture);
            button_fail_test = v.findViewById(R.id.button_result_sdk_fail_test);

            // In FOH mode the fail button gets the "can't" label and starts hidden; onClick keeps
            // it hidden there too.
            if (new JsonUtil().isFOHMode(getActivity())) {
                button_fail_test.setText(getString(R.string.sdk__manual_camera_i_cant));
                button_fail_test.setVisibility(View.GONE);
            }

            imageView_capture.setOnClickListener(this);
            button_fail_test.setOnClickListener(this);

            // Looked up last, so an exception in an earlier step leaves viewFinder null for
            // setUpCamera.
            viewFinder = v.findViewById(R.id.view_finder);
        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " onCreateView excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }

        }

        return v;
    }


    /**
     * Starts the test only when a listener is attached. It either asks the listener for the
     * permissions the test needs or goes straight to showInstructionDialog when none are needed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        try {
            Log.i(TAG, "onActivityCreated");
            if (mListener != null) {

                // Request the permissions if the test needs them
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] strings = mDataProvider.getPermission();
                    mListener.RequestPermission(strings);
                } else {// No permission is required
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
     * For test 2014 on a device without a front camera, shows a non-cancelable dialog whose OK
     * skips the test with code 113. In every other case it proceeds to setUpCamera.
     */
    private void checkCameraExist() {
        if (!Objects.requireNonNull(getActivity()).getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && mDataProvider.getTestID() == 2014) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(mDataProvider.getTitle());
            builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    if (mListener != null) {
                        mListener.actionSkip(113);
                    }
                }
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Applied after show(), because the dialog's buttons are only available once the
            // dialog has been shown.
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
        } else
            setUpCamera();
    }

    /**
     * Runs when the capture view is tapped. It creates the output file, checks the battery again,
     * and then calls captureImage. If the battery is now too low, nothing is captured, and the
     * capture view is still hidden afterwards by onClick. A thrown Error is wrapped in an
     * Exception so fragmentError gets a single type.
     */
    private void setupUI() {
        try {

            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setupUI ");
            AppUtils appUtils = new AppUtils(getActivity());
            mFile = appUtils.createFile(fileName);
            if (appUtils.isBatteryLevelValid()) {
                displayManager = (DisplayManager) requireContext().getSystemService(Context.DISPLAY_SERVICE);
                // A null handler makes the display callbacks run on the calling thread's looper.
                // closeCamera unregisters the listener.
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

    /**
     * Creates the handler used for battery polling before either branch can need it. Test 2014
     * first checks that a front camera exists.
     */
    @Override
    public void showInstructionDialog() {
        m_handler = new Handler();
        if (mDataProvider.getTestID() == 2014) {
            checkCameraExist();
        } else {
            setUpCamera();
        }
    }

    /**
     * Checks the battery. If it is valid, it chooses the lens and file name, creates a fresh
     * executor and defers binding until the viewfinder is attached. If not, it shows the
     * low-battery dialog and polls until the level recovers, then calls itself again. Failures
     * inside the valid branch report code 120.
     */
    private void setUpCamera() {
        LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera ");
        try {

            /*
             * Hide the capture image view until the battery level
             * has been checked
             */

            imageView_capture.setVisibility(View.INVISIBLE);
            testState = TestState.LAUNCHED;
            final AppUtils appUtils = new AppUtils(getActivity());
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (appUtils.isBatteryLevelValid()) {

                try {
                    // Shown again only on the valid-battery path, so the user cannot tap capture
                    // while the low-battery dialog is up.
                    imageView_capture.setVisibility(View.VISIBLE);
                    isTestStarted = true;

                    if (mDataProvider.getTestID() == 2014) {

                        lensFacing = CameraSelector.LENS_FACING_FRONT;
                        fileName = "manual_front_camera_main_screen.jpg";

                    } else {

                        lensFacing = CameraSelector.LENS_FACING_BACK;
                        fileName = "manual_back_camera.jpg";

                    }

                    // A new executor is needed on each call because closeCamera shuts down the
                    // previous one during onPause.
                    cameraExecutor = Executors.newSingleThreadExecutor();

                    // Posting waits until the view is attached, because getDisplay returns null
                    // before that and would throw here.
                    viewFinder.post(new Runnable() {
                        @Override
                        public void run() {
                            displayid = viewFinder.getDisplay().getDisplayId();
                            bindCameraUseCases();
                        }
                    });
                    LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera done");

                } catch (Exception e) {

                    LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera excp " + e.getMessage());
                    if (mListener != null) {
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
            } else {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Shows an alert message when the battery level is too low
                showBatteryLowDialog();
                // Polls every second to reopen the camera once the battery level is valid
                testState = TestState.HANDLER_STARTED;
                // The task reposts itself first and then checks the battery. When the check
                // passes, it removes the pending repost, closes the dialog and restarts
                // setUpCamera. The first run happens right away, so if the battery becomes valid
                // on the third check, setUpCamera reruns at about 2 s (checks at 0, 1000 and 2000
                // ms).
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        m_handler.postDelayed(m_handlerTask, 1000);

                        if (appUtils.isBatteryLevelValid()) {

                            m_handler.removeCallbacks(m_handlerTask);
                            // dialog here is the low-battery dialog that showBatteryLowDialog
                            // assigned just before polling began.
                            dialog.cancel();
                            setUpCamera();

                        }
                    }
                };

                m_handlerTask.run();

            }
        } catch (Exception e) {
            // Errors from the outer block are only logged; the listener is not told.
            Log.d("DSDK-6500", "setUpCamera catch: " + e.getMessage());
            Log.i(TAG, "setUpCamera catch");
            e.printStackTrace();
        } catch (Error e) {
            Log.d("DSDK-6500", "setUpCamera catch: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the camera after a pause that interrupted a running test, and restarts the battery
     * poll that onPause stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera ");
            if (isPause) {
                isPause = false;
                setUpCamera();
            }
            // Restart the battery check that was stopped in onPause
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

    /**
     * A running test releases the camera and stops text-to-speech, and isPause records that it
     * must be rebuilt. An active battery poll is stopped and marked STARTED so onResume can
     * restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.i(TAG, "onPause ");
            if (isTestStarted) {
                isPause = true;
                dismissTextToSpeech();
                closeCamera();
                isTestStarted = false;
            }
            if (testState == TestState.HANDLER_STARTED) {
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

    /**
     * A tap on the capture view takes one photo; a tap on the fail button ends the test as failed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imageView_capture) {
            // Capture image

            if (LibConstants.isReleasedAPK) {
                // In released builds, a tap before the provider listener has created imageCapture
                // is ignored, and the capture view stays visible so the user can tap again. In
                // other builds setupUI is not called, so the tap only switches the buttons.
                if (imageCapture == null) {
                    return;
                }
                setupUI();
            }
            if (new JsonUtil().isFOHMode(getActivity())) {
                button_fail_test.setVisibility(View.GONE);
            } else {
                button_fail_test.setVisibility(View.VISIBLE);
            }

            // Hidden after each tap, so only one capture is requested per test run.
            imageView_capture.setVisibility(View.INVISIBLE);


        } else if (id == R.id.button_result_sdk_fail_test) {
            // fail test

            LoggerSDK.getInstance().debugLog(getActivity(), TAG + " fail button clicked ");
            // The flag is set before closeCamera so that a capture still in flight does not report
            // a result: onImageSaved then skips setResult, and onError reports 106.
            button_fail_test.setEnabled(false);
            isFailButtonClicked = true;
            closeCamera();

            // report the failure after a delay
            Handler handler = new Handler(Looper.getMainLooper());

            // Runs on the main looper one second after the tap; mListener is checked at that time,
            // so a listener cleared by finishFragment receives nothing.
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
    public void onDestroy() {
        super.onDestroy();
        // Releases the native sound resources. Clearing the field means a later capture would
        // create a new player.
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
     * The title is set only for test IDs 2014 and 8011; other IDs show the message without a
     * title. OK stops the poll and skips the test with code 109. The created dialog is stored in
     * the dialog field for the polling task.
     */
    public void showBatteryLowDialog() {
        Log.i(TAG, "showBatteryLowDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        if (mDataProvider.getTestID() == 2014) {
            builder.setTitle(getString(R.string.sdk__manual_front_main_camera_test_alert_title_low_battery_warehouse));
        } else if (mDataProvider.getTestID() == 8011) {
            builder.setTitle(getString(R.string.sdk__manual_front_camera_test_alert_title_low_battery_warehouse));
        }
        builder.setMessage(mDataProvider.getBatterycheckdialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                m_handler.removeCallbacks(m_handlerTask);
                if (mListener != null) {
                    mListener.actionSkip(109);
                }
            }
        });

        dialog = builder.create();
        dialog.show();

    }

    /**
     * Asks the bound ImageCapture to write one JPEG to mFile and plays the shutter sound when the
     * request is issued. The outcome arrives later through onImageSaved or onError. Exceptions and
     * Errors here report code 120.
     */
    private void captureImage() {

        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage ");

            ImageCapture.Metadata metadata = new ImageCapture.Metadata();


            // Create output options object which contains file + metadata
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions
                    .Builder(mFile)
                    .setMetadata(metadata)
                    .build();
            if (imageCapture != null) {
                LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  imageCapture not null");
            } else {
                LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  imageCapture is null");
            }
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " captureImage  isPause " + isPause);
            // imageCapture stays null until the camera provider listener in bindCameraUseCases has
            // run. If it is still null, or the fragment is paused, no picture is taken and no
            // capture callback follows.
            if (imageCapture != null && !isPause) {
                // Passing cameraExecutor makes the saved and error callbacks run on that worker
                // thread. That is why onImageSaved moves its button change onto the UI thread.
                imageCapture.takePicture(outputOptions, cameraExecutor, this);
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);

                if (shutterSound == null) {
                    shutterSound = new MediaActionSound();
                }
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
     * Runs on the main thread through viewFinder.post. It reads the screen's aspect ratio and the
     * viewfinder rotation once, then waits for the camera provider. The listener builds three use
     * cases with the same ratio and rotation, unbinds everything, binds them to this fragment's
     * lifecycle and attaches the viewfinder surface. Any failure reports code 120.
     */
    private void bindCameraUseCases() {
        try {

            LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases ");
            DisplayMetrics metrics = new DisplayMetrics();
            // Uses the full display metrics rather than the viewfinder's size, so the ratio
            // follows the screen shape.
            Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int aspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels);
            int rotation = viewFinder.getDisplay().getRotation();

            // Requires the lens chosen in setUpCamera; binding fails in the listener if the device
            // has no such lens.
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
            if (cameraSelector != null) {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraSelector not null ");
            } else {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraSelector is null ");
            }
            // The provider is shared per process; the listener runs on the main executor because
            // binding and surface setup must happen on the main thread.
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getActivity());
            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases addListener");
                        // Used to bind the lifecycle of cameras to the lifecycle owner
                        cameraProvider = cameraProviderFuture.get();

                        if (cameraProvider != null) {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraProvider not null ");
                        } else {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "cameraProvider is null ");
                        }
                        // Preview
                        preview = new Preview.Builder()
                                .setTargetAspectRatio(aspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // ImageCapture
                        imageCapture = new ImageCapture.Builder()
                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                .setTargetAspectRatio(aspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // ImageAnalysis
                        imageAnalysis = new ImageAnalysis.Builder()
                                .setTargetAspectRatio(aspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // Must unbind the use-cases before rebinding them
                        cameraProvider.unbindAll();


                        // A variable number of use-cases can be passed here -
                        // camera provides access to CameraControl & CameraInfo
                        camera = cameraProvider.bindToLifecycle(
                                FragmentManualBackCameraMainScreenExe.this, cameraSelector, preview, imageCapture, imageAnalysis);

                        if (camera != null) {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "camera not null ");
                        } else {
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG + mTestId, "bindCameraUseCases  ", "camera is null ");
                        }
                        // Attached after binding so frames go to the on-screen viewfinder.
                        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
                        LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases addListener done");
                    } catch (Exception exc) {
                        Log.d("DSDK-6500", "cameraProviderFuture listener catch: " + exc.getMessage());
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
     * Takes long side over short side, so orientation does not matter. It returns whichever
     * reference ratio is closer, and ties go to 4:3 because of the <=. For 1080x2340 the ratio is
     * 2.167, which is 0.833 from 4/3 and 0.389 from 16/9, so it maps to 16:9; for 1536x2048 it is
     * exactly 4/3. One zero side gives an infinite ratio; both distances are then infinite and
     * compare equal, so it yields 4:3.
     */
    private int aspectRatio(int width, int height) {
        double previewRatio = (double) Math.max(width, height) * 1.0 / (double) Math.min(width, height);
        if (Math.abs(previewRatio - RATIO_4_3_VALUE) <= Math.abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    /**
     * setupUI registers this listener and closeCamera removes it. All three callbacks are empty,
     * so display changes do not rotate or rebind the use cases.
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
     * Runs on the camera executor thread once the JPEG is on disk. It disables the fail button on
     * the UI thread so the result cannot be overridden. Unless the fail button was already
     * pressed, it logs the file size, releases the camera and hands mFile on through setResult. If
     * the fail button was pressed, this callback reports nothing. Exceptions here report code 173.
     */
    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " onImageSaved isFailButtonClicked " + isFailButtonClicked);
            if (getActivity() != null) {
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        button_fail_test.setEnabled(false);

                    }
                });

            }

            if (!isFailButtonClicked) {

                if (mFile != null) {
                    if (mFile.exists()) {
                        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file size  " + mFile.length());
                    } else {
                        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file does not exists  ");
                    }
                } else {
                    LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file is null ");
                }

                closeCamera();
                setResult(10001);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onImageSaved", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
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
     * Reports 106 when the fail button had been pressed before the capture failed, and otherwise
     * 172. The exception is only logged.
     */
    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        if (exception != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError", " exception " + exception.getMessage());
        }
        try {
            int reason;
            if (isFailButtonClicked) {
                reason = 106;

            } else {
                reason = 172;
            }
            if (mListener != null) {
                mListener.actionEFail(reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shuts down the executor, which runs already queued tasks but accepts no new ones, and stops
     * display callbacks. It posts unbindAll to the UI thread because the camera provider must be
     * used on the main thread. Without an activity, requireNonNull throws and the error goes to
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
     * Clears isTestStarted so a following onPause does not tear the camera down again, then passes
     * the captured file to the listener.
     */
    private void setResult(int resultCode) {

        Log.d(TAG, "setrsult " + mFile.getAbsolutePath());
        isTestStarted = false;
        if (mListener != null) {
            mListener.ExecutionDone(mFile);
        }
    }


    @Override
    public void onComplete(Result result) {

    }


    /**
     * Resets the fail flag, frees the camera and speech output, then drops the listener. Callbacks
     * that arrive later, such as the delayed fail report or a capture result, find mListener null
     * and report nothing.
     */
    @Override
    public void finishFragment() {
        try {
            isFailButtonClicked = false;
            closeCamera();
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
