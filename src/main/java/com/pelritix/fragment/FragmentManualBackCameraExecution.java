/*
 * Runs a manual camera test: it shows a live CameraX preview from the back lens, or from the front
 * lens for test 8011, lets the user take one photo, and hands the saved file to the listener, or
 * reports a numbered failure instead. onActivityCreated either requests permissions or calls
 * showInstructionDialog, which for 8011 checks the fold state and the front camera before
 * setUpCamera. setUpCamera checks the battery, polling every second behind a dialog while it is
 * low, then picks the lens and file name and binds Preview, ImageCapture and ImageAnalysis once
 * the view finder is attached. A tap on the capture button goes through setupUI to captureImage,
 * and the result arrives in onImageSaved or onError on the camera executor. The flags isPause and
 * isTestStarted and the testState field let onPause and onResume tear down and rebuild the camera
 * or the battery polling.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.MediaActionSound;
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
import androidx.fragment.app.FragmentActivity;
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

public class FragmentManualBackCameraExecution extends ParentFragment implements View.OnClickListener, DisplayManager.DisplayListener, ImageCapture.OnImageSavedCallback, LifecycleOwner {

    public String TAG = "FragmentManualCameraXSetExecution ";
    public boolean isExecutionDone = false;
    public int displayid = -1;
    public Preview preview = null;
    public ImageCapture imageCapture = null;
    public ImageAnalysis imageAnalysis = null;
    public Camera camera = null;
    public ProcessCameraProvider cameraProvider;
    public PreviewView viewFinder;
    /**
     * rotation feeds the preview and analysis use cases and rotationCapture feeds the saved image;
     * they differ only on the listed front-camera devices in bindCameraUseCases.
     */
    public int lensFacing, rotation = 0, rotationCapture = 0;
    public ConstraintLayout container;
    public Result testResult;
    public ImageView imageView_capture;
    public ExecutorService cameraExecutor;
    public DisplayManager displayManager;
    public String fileName;
    public Button button_fail_test;
    /**
     * When set, onImageSaved and onError return early so that only the fail path's 106 is
     * reported; finishFragment clears it.
     */
    public boolean isFailButtonClicked = false;
    public File mFile;
    public AlertDialog dialog;
    public int mTestId = 0;
    /**
     * m_handler and m_handlerTask drive the once-per-second battery poll started in setUpCamera;
     * the OK button of the low-battery dialog and onPause both remove the task.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    /**
     * Set to LAUNCHED at each setUpCamera start and to HANDLER_STARTED while the battery poll
     * runs. onPause moves HANDLER_STARTED to STARTED, so onResume calls setUpCamera again.
     */
    public TestState testState;
    /**
     * isPause marks that onPause closed a running camera; it makes onResume rebuild the camera and
     * makes captureImage skip the shot.
     */
    public boolean isPause=false;
    public boolean isTestStarted=false;
    private MediaActionSound shutterSound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sdk__execution_fragment_manual_back_camera_execution_test, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
                mTestId = mDataProvider.getTestID();
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onCreateView", "==== mTestId ===" + mTestId);
                // Later log lines carry the test id through this suffix, e.g. test 8010 turns the
                // tag into "FragmentManualCameraXSetExecution 8010".
                TAG = TAG + mTestId;
            }
            imageView_capture = root.findViewById(R.id.imageView_capture);
            button_fail_test = root.findViewById(R.id.button_result_sdk_fail_test);
            // In FOH mode the fail button gets the alternate label but starts hidden, and onClick
            // keeps it hidden after a capture tap.
            if (new JsonUtil().isFOHMode(getActivity())) {
                button_fail_test.setText(getString(R.string.sdk__manual_camera_i_cant));
                button_fail_test.setVisibility(View.GONE);
            }
            imageView_capture.setOnClickListener(this);
            button_fail_test.setOnClickListener(this);
            viewFinder = root.findViewById(R.id.view_finder);
        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " onCreateView excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Log.i(TAG, "onActivityCreated");
            if (mListener != null) {
                // Permissions are requested here; otherwise the flow goes straight to
                // showInstructionDialog.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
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


    public final void checkCameraExist() {
        // Only a device without a front camera running test 8011 gets the skip dialog, whose OK
        // reports 113; every other case goes to setUpCamera.
        if (!Objects.requireNonNull(getActivity()).getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && mDataProvider.getTestID() == 8011) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            alert.setCancelable(false);
            alert.setTitle(mDataProvider.getTitle());
            alert.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
            alert.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null)
                        mListener.actionSkip(113);
                }
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            // Button colours are applied after show(), since the dialog's buttons are taken from
            // the dialog that was just created.
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alertDialog);
        } else setUpCamera();
    }

    private void setupUI() {
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " setupUI ");
            AppUtils appUtils = new AppUtils(getActivity());
            // mFile is built from fileName, which setUpCamera sets, so the camera must have been
            // set up before a capture tap reaches here.
            mFile = appUtils.createFile(fileName);
            //Need to check the battery level
            if (appUtils.isBatteryLevelValid()) {
                displayManager = (DisplayManager) requireContext().getSystemService(Context.DISPLAY_SERVICE);
                // A null handler means the display callbacks run on the calling thread's looper;
                // closeCamera unregisters this listener.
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
    public void showInstructionDialog() {

        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // when this is reached from onActivityCreated.
        m_handler = new Handler();

        // Exceptions here are logged and reported to the listener through fragmentError.
        try{
            if (mDataProvider.getTestID() == 8011) {
                // For 8011 a flat or half-opened device gets the fold alert instead of the camera;
                // any other SCREEN_STATE value starts nothing here.
                if(getDeviceState().equals("NORMAL_DEVICE")){
                    checkCameraExist();
                }else if(getDeviceState().equals("FLAT")) {
                    showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                }else if(getDeviceState().equals("HALF_OPENED")) {
                    showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                }
            } else {
                setUpCamera();
            }
        }catch(Exception e){
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " showInstructionDialog excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public String getDeviceState() {
        // The state is read from the static LibConstants.SCREEN_STATE, so this returns whatever
        // was last stored there.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "getDeviceState ", "screen state : " + LibConstants.SCREEN_STATE);
        return LibConstants.SCREEN_STATE;
    }
    private void setUpCamera() {
        LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera ");
        try {

            // The capture button stays hidden unless the battery check passes; it is shown again
            // only inside the passing branch.
            imageView_capture.setVisibility(View.INVISIBLE);
            testState = TestState.LAUNCHED;
            final AppUtils appUtils = new AppUtils(getActivity());
            // A battery dialog left open by an earlier poll is closed before the camera starts.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (appUtils.isBatteryLevelValid()) {
                try{
                    imageView_capture.setVisibility(View.VISIBLE);
                    isTestStarted=true;
                    if (mDataProvider.getTestID() == 8011) {
                        // Test 8011 uses the front lens and its own file name; every other test id
                        // uses the back lens.
                        lensFacing = CameraSelector.LENS_FACING_FRONT;
                        fileName = "manual_front_camera.jpg";
                    } else {
                        lensFacing = CameraSelector.LENS_FACING_BACK;
                        fileName = "manual_back_camera.jpg";
                    }
                    // A new single-thread executor is created on each setup because closeCamera
                    // shuts the previous one down. The capture callbacks run on this thread.
                    cameraExecutor = Executors.newSingleThreadExecutor();
                    // The post defers binding until the view finder is attached, so that
                    // getDisplay can supply the display id and the rotation read in
                    // bindCameraUseCases.
                    viewFinder.post(new Runnable() {
                        @Override
                        public void run() {
                            displayid = viewFinder.getDisplay().getDisplayId();
                            bindCameraUseCases();
                        }
                    });
                    LoggerSDK.getInstance().debugLog(getContext(), TAG + " setUpCamera done");
                }catch(Exception e){
                    LoggerSDK.getInstance().debugLog(getContext(),TAG + " setUpCamera excp " + e.getMessage());
                    if(mListener!=null)
                        mListener.actionEFail(120);
                }catch(Error e){
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera" , "catch error ");
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera" , "catch error " + e.getMessage());
                    e.printStackTrace();
                    if(mListener!=null)
                        mListener.actionEFail(120);
                }

            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();

                }
                showBatteryLowDialog();
                testState = TestState.HANDLER_STARTED;
                // The task queues its own next run before checking, so it repeats every 1000 ms.
                // Once the battery is valid it removes that pending run, cancels the dialog and
                // re-enters setUpCamera, which checks the battery again. For example, a battery
                // that is low at 0 s, 1 s and 2 s but valid at 3 s starts the camera at the fourth
                // run.
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (appUtils.isBatteryLevelValid()) {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                            setUpCamera();

                        } // else dialog message already shown before start

                    }
                };

                // The first check runs immediately on this thread; later runs come from the
                // handler.
                m_handlerTask.run();
            }
        }
        catch(Exception e){
            Log.d("DSDK-6500","setUpCamera catch: " +e.getMessage());
            Log.i(TAG, "setUpCamera catch");
            e.printStackTrace();
        }
        catch(Error e){
            Log.d("DSDK-6500","setUpCamera catch: " +e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

try{
    LoggerSDK.getInstance().debugLog(getContext(),TAG + " setUpCamera ");
    // Coming back from a pause that closed a running camera rebuilds the camera, which checks the
    // battery again.
    if(isPause){
        isPause=false;
        setUpCamera();
    }
// STARTED is set only when onPause interrupted the battery poll, so this restarts the poll or goes
// straight to the camera if the battery has recovered.
if(testState == TestState.STARTED){
    setUpCamera();
}
        }catch(Exception e){
            e.printStackTrace();
            if(mListener!=null)
            mListener.fragmentError(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
     try{
         Log.i(TAG, "onPause ");
         // isTestStarted is cleared here and in setResult, so a pause after a finished capture
         // does not close the camera a second time.
         if(isTestStarted) {
             isPause=true;
             dismissTextToSpeech();
             closeCamera();
             isTestStarted=false;
         }

         if(testState == TestState.HANDLER_STARTED){
             // Stopping the poll while paused keeps the task from calling setUpCamera in the
             // background.
             m_handler.removeCallbacks(m_handlerTask);
             testState =TestState.STARTED;
         }
        }
     catch(Exception e){
          Log.i(TAG, "onPause catch");
         e.printStackTrace();
         if(mListener!=null)
             mListener.fragmentError(e);
        }


    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.imageView_capture) {
                // Capture only happens when isReleasedAPK is set. Otherwise the tap just swaps the
                // visible buttons. Before the use cases are bound the tap is ignored.
                if (LibConstants.isReleasedAPK) {
                    // Without a bound ImageCapture use case the tap returns before the capture
                    // button is hidden, so the user can tap again once binding completes.
                    if (imageCapture == null)
                        return;
                    setupUI();
                }
                if(new JsonUtil().isFOHMode(getActivity())){
                    button_fail_test.setVisibility(View.GONE);

                }else{
                    button_fail_test.setVisibility(View.VISIBLE);
                }
                // The capture button is hidden after each tap, so one setup gives one shot;
                // setUpCamera is the only place that shows it again.
                imageView_capture.setVisibility(View.INVISIBLE);
        } else if (id == R.id.button_result_sdk_fail_test) {
                LoggerSDK.getInstance().debugLog(getActivity(), TAG + " fail button clicked ");
                // The fail button is disabled at once so that repeated taps cannot queue more than
                // one 106 report.
                button_fail_test.setEnabled(false);
                isFailButtonClicked = true;
                closeCamera();
                // The 106 report goes out one second later on the main looper. If finishFragment
                // has cleared mListener by then, nothing is sent.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null)
                            mListener.actionEFail(106);
                    }
                }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shutterSound != null) {
            // The shutter sound player is created lazily in captureImage and released here, once
            // per fragment.
            shutterSound.release();
            shutterSound = null;
        }
    }

    @Override
    public void onComplete(Result result) {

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
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

   public void showBatteryLowDialog() {
       Log.i(TAG, "showBatteryLowDialog");
       AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogStyle);
       alert.setCancelable(false);
       // The title depends on the test id, back camera for 8010 and front camera for 8011; any
       // other id gets no title.
       if (mDataProvider.getTestID() == 8010) {
           alert.setTitle(getString(R.string.sdk__manual_back_camera_test_alert_title_low_battery_warehouse));
       } else if (mDataProvider.getTestID() == 8011) {
           alert.setTitle(getString(R.string.sdk__manual_front_camera_test_alert_title_low_battery_warehouse));

       }
       alert.setMessage(mDataProvider.getBatterycheckdialogMessage());
       alert.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {

               // Pressing OK stops the battery poll before the test is skipped with 109, so
               // setUpCamera cannot restart behind the skip.
               m_handler.removeCallbacks(m_handlerTask);
               if (mListener != null)
                   mListener.actionSkip(109);

           }
       });
       dialog = alert.create();
       dialog.show();
       FragmentActivity activity = getActivity();
       SDKColorConfig sdkColorConfig = new SDKColorConfig(activity);
       sdkColorConfig.applyColorToAlertButtons(dialog);
 }

    private void captureImage() {

        try {

            LoggerSDK.getInstance().debugLog(getContext(),TAG + " captureImage ");
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();

            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions
                    .Builder(mFile)
                    .setMetadata(metadata)
                    .build();
            if(imageCapture!=null)
                LoggerSDK.getInstance().debugLog(getContext(),TAG + " captureImage " + " imageCapture not null");
            else
                LoggerSDK.getInstance().debugLog(getContext(),TAG + " captureImage " + " imageCapture is null");

            LoggerSDK.getInstance().debugLog(getContext(),TAG + " captureImage " + " isPause " + isPause);

            // The shot is taken only when binding has produced an ImageCapture and the fragment is
            // not paused; otherwise nothing is saved and no callback follows.
            if(imageCapture!=null && !isPause) {
                // Passing this fragment as the callback routes the result to onImageSaved or
                // onError on cameraExecutor, not on the main thread.
                imageCapture.takePicture(outputFileOptions, cameraExecutor, this);
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                // One MediaActionSound instance is reused for every shutter click until onDestroy
                // releases it.
                if (shutterSound == null)
                    shutterSound = new MediaActionSound();
                shutterSound.play(MediaActionSound.SHUTTER_CLICK);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(),TAG + " captureImage excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.actionEFail(120);
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage" , "catch error " + e.getMessage());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage  " , "catch error " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.actionEFail(120);
        }

    }

    private void bindCameraUseCases() {
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases ");
            DisplayMetrics metrics = new DisplayMetrics();
            Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The display's pixel size picks the closest supported ratio, and the same value is
            // applied to all three use cases.
            int aspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels);

            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "bindCameraUseCases  " , "==== preview rotation default=== " + viewFinder.getDisplay().getRotation());

            AppUtils appUtils = new AppUtils(getActivity());
            String marketName = appUtils.getPrefString("MARKET_NAME", "NA");
            LoggerSDK.getInstance().debugIssue(TAG+"bindCameraUseCases " + " marketName" +marketName);
            LoggerSDK.getInstance().debugIssue(TAG+"bindCameraUseCases " + " Model " +Build.MODEL);
            LoggerSDK.getInstance().debugIssue(TAG+"bindCameraUseCases " + " TestID " +mTestId);
            // Only for test 8011 on a device listed by market name or model is the rotation
            // forced: the preview to 180 degrees in COMPATIBLE mode and the saved image to 0.
            // Everywhere else both follow the display's current rotation.
            if(mDataProvider.getTestID() == 8011) {
                if (LibConstants.list_of_ROTATION_0_supported_devices_with_market_name.contains(marketName)
                        || LibConstants.list_of_ROTATION_0_supported_devices_with_models.contains(Build.MODEL)) {
                    LoggerSDK.getInstance().debugIssue(TAG + " ==== bindCameraUseCases " + " setting explicit rotation ==== ");
                    viewFinder.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
                    rotation = Surface.ROTATION_180;
                    rotationCapture = Surface.ROTATION_0;

                }else{
                    rotation = viewFinder.getDisplay().getRotation();
                    rotationCapture =  viewFinder.getDisplay().getRotation();
                }
            }else{
                rotation = viewFinder.getDisplay().getRotation();
                rotationCapture =  viewFinder.getDisplay().getRotation();
            }
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "bindCameraUseCases  " , "==== preview rotation default=== " + rotation);
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

            if(cameraSelector !=null)
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG+mTestId, "bindCameraUseCases  " , "cameraSelector not null ");
            else
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG+mTestId, "bindCameraUseCases  " , "cameraSelector is null ");
            final ListenableFuture cameraProviderFuture =
                    ProcessCameraProvider.getInstance(getActivity());
            // The listener runs on the main executor, where CameraX binding calls are made, after
            // the provider future has completed.
            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases addListener");
                        // get() returns without blocking here because the listener only runs once
                        // the future has completed.
                        cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();

                        if(cameraProvider!=null)
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG+mTestId, "bindCameraUseCases  " , "cameraProvider not null ");
                        else
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG+mTestId, "bindCameraUseCases  " , "cameraProvider is null ");

                        preview = new Preview.Builder()
                                .setTargetAspectRatio(aspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        imageCapture = new ImageCapture.Builder()
                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                .setTargetAspectRatio(aspectRatio)
                                .setTargetRotation(rotationCapture)
                                .build();

                         imageAnalysis = new ImageAnalysis.Builder()
                                .setTargetAspectRatio(aspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // Unbinding first means that a setup repeated after onResume replaces the
                        // earlier use cases instead of adding to them.
                        cameraProvider.unbindAll();
                        // The fragment itself is the lifecycle owner, so CameraX starts and stops
                        // the bound camera along with the fragment's lifecycle.
                        camera = cameraProvider.bindToLifecycle(FragmentManualBackCameraExecution.this, cameraSelector, preview, imageCapture, imageAnalysis);

                        if(camera!=null)
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG+mTestId, "bindCameraUseCases  " , "camera not null ");
                        else
                            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG+mTestId, "bindCameraUseCases  " , "camera is null ");

                        // The preview draws into the view finder only once its surface provider is
                        // set, after binding.
                        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
                        LoggerSDK.getInstance().debugLog(getContext(), TAG + " bindCameraUseCases addListener done");
                    }catch (Exception e) {

                        Log.d("DSDK-6500", "cameraProviderFuture listener catch: " +e.getMessage());
                        if(mListener!=null)
                            mListener.actionEFail(120);
                    }catch(Error e){
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases " , "catch error");
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases " , "catch error " + e.getMessage());
                        e.printStackTrace();
                        if(mListener!=null)
                            mListener.actionEFail(120);
                    }
                }
            }, ContextCompat.getMainExecutor(requireContext()));

        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(),TAG + " bindCameraUseCases excp " + e.getMessage());
            e.printStackTrace();
            if(mListener!=null)
                mListener.actionEFail(120);
        }catch(Error e){
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases " , "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases " , "catch error " + e.getMessage());
            e.printStackTrace();
            if(mListener!=null)
                mListener.actionEFail(120);
        }
    }

    private int aspectRatio(int width, int height) {

        // The ratio is long side over short side, so orientation does not matter. For 1080x2340 it
        // is about 2.17, which is 0.39 from 16:9 and 0.83 from 4:3, giving 16:9. For 1200x1600 it
        // is 1.33, giving 4:3. Ties go to 4:3, and a zero width or height makes the ratio
        // infinite, so both distances are infinite and 4:3 is chosen.
        double previewRatio = (double) Math.max(width, height) / Math.min(width, height);
        if (Math.abs(previewRatio - (4.0 / 3.0)) <= Math.abs(previewRatio - (16.0 / 9.0))) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
        try {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " onImageSaved isFailButtonClicked " + isFailButtonClicked);
                // The callback runs on the camera executor, so disabling the fail button is posted
                // to the UI thread; this stops a late fail tap after the image is saved.
                if (getActivity() != null)
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button_fail_test.setEnabled(false);
                    }
                });
            // After a fail tap the saved image is ignored, so the listener never receives both a
            // file and a failure.
            if (isFailButtonClicked) return;
            if (mFile != null) {
                if (mFile.exists())
                    LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file size  " + mFile.length());
                else
                    LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file does not exists  ");
            } else
                LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mTestId, "onImageSaved ", " file is null ");
            // The camera is closed before the file is handed on; closeCamera posts the unbind to
            // the UI thread because this runs on the camera executor.
            closeCamera();
            setResult(10001);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG , "onImageSaved", "excp "+e.getMessage());
            e.printStackTrace();
            if(mListener!=null)
                mListener.actionEFail(173);
        }catch(Error e){
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onImageSaved" , "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onImageSaved " , "catch error " + e.getMessage());
            e.printStackTrace();
            if(mListener!=null)
                mListener.actionEFail(173);
        }
    }


    private void closeCamera() {
        LoggerSDK.getInstance().debugLog(getContext(),TAG + " closeCamera");
        try{
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
        if(displayManager!=null)
        displayManager.unregisterDisplayListener(this);
        // When the fragment is detached, requireNonNull throws, and the catch below reports the
        // failure through fragmentError.
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if(cameraProvider!=null)
                cameraProvider.unbindAll();
            }
        });
        }catch(Exception e){
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " closeCamera excp "+ e.getMessage());
            e.printStackTrace();
            if(mListener!=null)
                mListener.fragmentError(e);
        }catch(Error e){
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"closeCamera","error  " + e.getMessage());
            e.printStackTrace();
            if(mListener!=null)
                mListener.fragmentError(new Exception(e.getMessage()));
        }
    }


    /**
     * The result code passed in is not forwarded; success always reaches the listener as
     * ExecutionDone with the current mFile.
     */
    private void setResult(int result) {
        isTestStarted=false;
        if(mListener!=null)
        mListener.ExecutionDone(mFile);
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        if (exception != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError", " exception " + exception.getMessage());
        }
        try {
            // A capture error that arrives after the fail button was pressed reports nothing, since
            // the fail path already reports 106. Otherwise it reports 172.
            if (isFailButtonClicked) return;
            int errorCode = 172;
            if(mListener!=null)
                mListener.actionEFail(errorCode);
        }   catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finishFragment() {
        try {
            // Clearing mListener last means any pending delayed report or late capture callback
            // finds no listener and sends nothing.
            isFailButtonClicked = false;
            closeCamera();
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
