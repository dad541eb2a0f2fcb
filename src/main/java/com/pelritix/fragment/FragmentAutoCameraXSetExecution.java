/*
 * Runs an automatic camera test that photographs with the front lens when the test id is 8004 and
 * the back lens otherwise, saves the picture to a file and reports the outcome through mListener.
 * After the view is created, either a permission request or a battery check leads to setUpCamera.
 * setUpCamera binds CameraX preview, capture and analysis use cases asynchronously and, through
 * setupUI, schedules a capture at 3000 ms and a failure timeout at 5000 ms on one handler. A saved
 * image closes the camera, cancels both callbacks and reports ExecutionDone with the file 2000 ms
 * later, while a failed bind, capture or timeout reports actionEFail with a numeric code. Pausing
 * mid-test releases the camera, and the next resume restarts the sequence from the battery check.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Automatically captures an image with the front or back camera.
 * The test is only started when the battery level is valid.
 */
public class FragmentAutoCameraXSetExecution extends ParentFragment implements View.OnClickListener, DisplayManager.DisplayListener, ImageCapture.OnImageSavedCallback, LifecycleOwner {

    public String TAG = "FragmentAutoCameraXSetExecution ";

    /**
     * Created in setupUI from fileName. It is written by the capture and later handed to
     * ExecutionDone, so it must exist before captureImage runs at 3000 ms.
     */
    public File mFile;  // Image file to be shot
    /**
     * Set by setUpCamera from the test id just before setupUI reads it, so those two steps must
     * stay in that order.
     */
    public String fileName; // filename

    /**
     * Looked up and registered in setupUI only when the battery check there passes. closeCamera
     * unregisters it only when it is not null.
     */
    public DisplayManager displayManager; // display listener registration
    public ConstraintLayout container;


    /**
     * Assigned on the main thread once the provider future completes. closeCamera unbinds through
     * it only when it is non-null, so a close before binding finishes has nothing to unbind.
     */
    public ProcessCameraProvider cameraProvider; // set up in bindCameraUseCases
    // lens facing depends on test id. front for testID=8004, back otherwise
    public int lensFacing;

    public boolean isExecutionDone = false;

    public Preview preview = null; // displays image on screen
    /**
     * Stays null until the provider future completes. While it is null, captureImage skips the
     * shot, and the 5000 ms timeout then reports failure.
     */
    public ImageCapture imageCapture = null;   // captures image
    public ImageAnalysis imageAnalysis = null; // gets frames from a live camera feed
    public Camera camera = null;   // camera bound to the lifecycle

    // thread pool to perform background task
    public ExecutorService cameraExecutor;

    public boolean isNextEnabled = false;

    public PreviewView viewFinder;
    /**
     * Recorded from the view finder's display once the view is attached, and stays -1 until then.
     */
    public int displayid = -1;

    public Result executionResult;
    public boolean isResultSent = false;

    /**
     * Set by onPause while a test runs. It blocks the scheduled capture and makes onResume restart
     * from the battery check.
     */
    public boolean isPause = false;

    /**
     * Cleared once the image is saved, so a pause during the final 2000 ms wait neither closes the
     * camera again nor triggers a restart.
     */
    public boolean isTestStarted = false;  // holds if test got launched or not
    public TestState testState;
    /**
     * Milliseconds from startTestTimeoutHandler until code 120 is reported. With the capture
     * posted at 3000 ms, this leaves 2000 ms for the image to be saved before the timeout wins.
     */
    public int TEST_TIMEOUT_DURATION = 5000;
    /**
     * Created for each run in startTestTimeoutHandler and set back to null by
     * stopTestDurationHandler. It carries both the timeout and the delayed capture, so clearing it
     * cancels both.
     */
    public Handler timeout_Handler;
    public Result testResult;

    public FragmentAutoCameraXSetExecution(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.sdk__execution_activity_camerax_capture, container, false);
        try {
            Bundle mBundle = getArguments();
            if (mBundle != null) {

                // If this is null, the calls on mDataProvider in onActivityCreated throw inside
                // its try block and are reported through fragmentError.
                mDataProvider = (DataProvider) mBundle.getParcelable("extra_input_action");

            }

            ViewGroup mainView = (ViewGroup) view;
            // findViewById returns null when the id is absent, and setUpCamera's post on it would
            // then throw and be reported through fragmentError.
            viewFinder = mainView.findViewById(R.id.view_finder);

        } catch (Exception e) {
            Log.i(TAG, "onCreateView catch");
            e.printStackTrace();
            if (mListener != null) {

                mListener.fragmentError(e);
            }

        }
        return view;
    }

    // uses mDataProvider which is set up in onCreateView
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG,"onActivityCreated","");

            // With no listener, neither the permission request nor the camera test starts, because
            // both report only through it.
            if (mListener != null) {


                // On the permission path, the request is handed to the listener. Otherwise the
                // battery check and camera setup start right away.
                if (mDataProvider.isPermissionCheckNeeded()) {

                    String[] mPermissions = mDataProvider.getPermission();
                    mListener.RequestPermission(mPermissions);
                } else {
                    showInstructionDialog();
                }

            }
        } catch (Exception e) {

            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onActivityCreated","excp "+e.getMessage());
            e.printStackTrace();
            if (mListener != null) {

                mListener.fragmentError(e);
            }
        }


    }


    public final void setupUI() {

        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");


            AppUtils mAppUtils = new AppUtils(getActivity());

            mFile = mAppUtils.createFile(fileName);

            // check if batt is good for starting test
            if(mAppUtils.isBatteryLevelValid()){

                displayManager = (DisplayManager) requireContext().getSystemService(Context.DISPLAY_SERVICE);
                // A null handler means display callbacks arrive on the calling thread's looper.
                displayManager.registerDisplayListener(this, null);

                // start test timeout
                startTestTimeoutHandler();

                // wait for 3 sec to take photo
                timeout_Handler.postDelayed(new Runnable() {
                    // This capture must be posted after startTestTimeoutHandler has created
                    // timeout_Handler. It fires 3000 ms after setupUI, which is 2000 ms before the
                    // timeout.
                    public void run() {
                        // This runs on timeout_Handler, so stopTestDurationHandler cancels it
                        // together with the timeout. If isReleasedAPK is false, no capture happens
                        // and the pending timeout reports 120 at 5000 ms.
                        if (!isPause && LibConstants.isReleasedAPK) {

                            // captureImage checks isPause again and also requires imageCapture to
                            // be bound, so a late or unbound shot does nothing.
                            captureImage();
                        }
                    }
                }, 3000);
            }


            // Runs whether or not the battery check passed. When the check failed, the camera
            // stays bound by bindCameraUseCases, but no timeout or capture is scheduled.
            updateColorConfig();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {

                mListener.fragmentError(e);
            }
        } catch (Error e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "error " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {

                // An Error is passed on as a new Exception that carries only its message; the
                // Error's own stack trace is only printed.
                mListener.fragmentError(new Exception(e.getMessage()));
            }
        }

    }

    @Override
    public void onComplete(Result result) {


    }

    @Override
    public void showInstructionDialog() {

        // The instruction step here is just the battery check, and no dialog appears when the
        // level is valid.
        checkBattery();


    }

    /**
     * Either starts the camera test or shows a low-battery dialog whose OK button skips the test
     * with code 109. onResume calls it again to restart after a pause.
     */
    private void checkBattery() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkBattery", " ");

        AppUtils mAppUtils = new AppUtils(getActivity());

        if (mAppUtils.isBatteryLevelValid()) {

            setUpCamera();
        }else{
            // no battery

            Context mContext = Objects.requireNonNull(getActivity());
            // This path has no try block of its own. A detached activity or any dialog failure
            // propagates to the caller, and both onActivityCreated and onResume catch and report
            // it.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext, R.style.AlertDialogStyle);
            // Because the dialog is not cancelable, it can only be dismissed through OK.
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(mDataProvider.getTitle());
            alertBuilder.setMessage(mDataProvider.getBatterycheckdialogMessage());
            alertBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (mListener != null) {
                        mListener.actionSkip(109);
                    }

                }
            });
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();

            // Button colours are applied after show, because an AlertDialog's buttons exist only
            // once it is shown.
            SDKColorConfig mColorconf = new SDKColorConfig(getActivity());
            mColorconf.applyColorToAlertButtons(alertDialog);

        }

    }

    /**
     * The bind is posted to viewFinder, so it runs after this method returns and once the view has
     * a display. setupUI, by contrast, schedules its timers immediately.
     */
    public final void setUpCamera(){

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", " ");

        try {

            testState = TestState.LAUNCHED;
            isTestStarted = true;

            if (mDataProvider.getTestID() == 8004)
            {
                lensFacing = CameraSelector.LENS_FACING_FRONT;
                fileName = "auto_front_camera.jpg";
            }
            else
            {
                lensFacing = CameraSelector.LENS_FACING_BACK;
                fileName = "auto_back_camera.jpg";
            }

            // A new executor is created for each run because closeCamera shuts the previous one
            // down. Capture results are delivered on it.
            cameraExecutor = Executors.newSingleThreadExecutor();

            // Posting defers the work until the view is attached, since getDisplay returns null
            // before that.
            viewFinder.post(new Runnable() {
                @Override
                public void run() {
                    // Keep track of the display in which this view is attached
                    displayid = viewFinder.getDisplay().getDisplayId();

                    bindCameraUseCases();
                }
            });

            // Runs before the posted bind completes, so the 3000 ms capture races the asynchronous
            // provider setup. If binding is not done by then, the shot is skipped.
            setupUI();


        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {

                mListener.fragmentError(e);
            }
        }
        catch (Error e){
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error ");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCamera", "catch error "+e.getMessage());
            e.printStackTrace();
            if (mListener != null) {

                mListener.fragmentError(new Exception(e.getMessage()));
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "isPause " + isPause);
            /**
             * when user have pressed home button during test
             */
            if (isPause) {
                // The flag is cleared first so the restarted capture can run. checkBattery then
                // rebuilds the executor, handler and binding that onPause released.
                isPause = false;
                checkBattery();
            }

            if(testState == TestState.STARTED){

                checkBattery();
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "excp " + e.getMessage());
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

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", " ");

            // test in progress: release the camera while paused
            if (isTestStarted) {

                // isPause is set before closeCamera so that any capture still firing is blocked
                // and onResume knows to restart.
                isPause = true;
                dismissTextToSpeech(); // stop TTS
                // closeCamera also removes the pending timeout and capture from timeout_Handler,
                // so no failure is reported while paused.
                closeCamera();

                isTestStarted = false;
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {

                mListener.fragmentError(e);
            }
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
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        v.getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }





    public final void captureImage() {

        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", " ");


            ImageCapture.Metadata mMetadata = new ImageCapture.Metadata();
            //take picture from back or front camera

            ImageCapture.OutputFileOptions mFileOption = new ImageCapture.OutputFileOptions
                    .Builder(mFile)
                    .setMetadata(mMetadata)
                    .build();

            // The null check covers a capture that fires before the provider future completed. In
            // that case nothing is taken and the timeout later reports 120.
            if (imageCapture != null && !isPause) {

                // Results arrive on cameraExecutor, through onImageSaved or onError on this
                // fragment.
                imageCapture.takePicture(mFileOption, cameraExecutor, this);
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            }
        } catch (Exception e) {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                // A setup failure here reports the same code 120 as the timeout.
                mListener.actionEFail(120);
            }
        }
        catch (Error e){

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage", "catch error "+e.getMessage());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "captureImage  ", "catch error "+e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.actionEFail(120);
            }
        }

    }

    public final void bindCameraUseCases() {

        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG,"bindCameraUseCases"," ");

            // Screen size and rotation are read here and captured by the listener below, so later
            // display changes are not picked up.
            DisplayMetrics metrics = new DisplayMetrics();
            Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Screen aspect ratio. Requests a preview size
            int screenAspectRatio = aspectRatio(metrics.widthPixels,metrics.heightPixels);

            // getDisplay is non-null here because this method runs from the viewFinder post in
            // setUpCamera.
            int rotation = viewFinder.getDisplay().getRotation();
            // If no camera has this facing, bindToLifecycle throws inside the listener, which
            // reports code 120.
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
            // get instance of camera provider
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getActivity());

            // The listener runs on the main executor once the provider is ready. The use-case
            // fields are therefore assigned on the main thread, possibly after the 3000 ms capture
            // has already fired.
            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    try {

                        // set cameraprovider . the returned camera provider will provide camera to be bind with a lifecycle owner
                        cameraProvider = cameraProviderFuture.get();

                        // preview use case
                        preview = new Preview.Builder().setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // image capture use case
                        imageCapture = new ImageCapture.Builder()
                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build();

                        // No analyzer is set, so analysis only takes part in the binding and
                        // consumes no frames here.
                        imageAnalysis = new ImageAnalysis.Builder().setTargetAspectRatio(screenAspectRatio).setTargetRotation(rotation).build();

                        // Must unbind if rebinding again else it will result in exception
                        cameraProvider.unbindAll();

                        // bind use cases to the selected camera
                        camera = cameraProvider.bindToLifecycle(FragmentAutoCameraXSetExecution.this, cameraSelector, preview, imageCapture, imageAnalysis);
                        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());


                    } catch (Exception e) {

                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases", "cam provider excp " + e.getMessage());

                        if (mListener != null) {
                            mListener.actionEFail(120);

                        }

                    }
                    catch (Error e){

                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error");
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error "+e.getMessage());
                        e.printStackTrace();
                        if (mListener != null) {

                            mListener.actionEFail(120);

                        }
                    }
                }
            }, ContextCompat.getMainExecutor(requireContext()));
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases", "excp " + e.getMessage());
            e.printStackTrace();

            // fail result
            if (mListener != null) {
                mListener.actionEFail(120);

            }
        }
        catch (Error e){

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "bindCameraUseCases ", "catch error "+e.getMessage());
            e.printStackTrace();
            if (mListener != null) {

                mListener.actionEFail(120);

            }
        }
    }

    /**
     * determine aspect ratio for given screen resolution
     *
     * @param width  screen width
     * @param height screen height
     * @return calculated aspect ratio
     */
    public final int aspectRatio(int width, int height) {

        // used Math.max as numerator and Math.min as denominator
        double previewRatio = Math.max(width, height) * 1.0 / Math.min(width, height);
        // pick 4:3 or 16:9, whichever is closer to the screen ratio
        if (Math.abs(previewRatio - 1.3333333333333333) <= Math.abs(previewRatio - 1.7777777777777777)) {
            // Example: 1080x2340 gives 2.167, which is 0.833 from 4:3 and 0.389 from 16:9, so 16:9
            // is chosen. 1200x1600 gives exactly 1.333, so 4:3 is chosen. Ties go to 4:3 because
            // of <=, and the crossover sits near 1.556.
            return AspectRatio.RATIO_4_3;
        }

        // If one side is 0, the ratio is infinite, both differences are infinite and the test
        // above picks 4:3. If both sides are 0, the ratio is NaN, the comparison fails and 16:9 is
        // returned.
        return AspectRatio.RATIO_16_9;
    }

    // OnImageSaved
    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {


        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onImageSaved", " ");

            // The saved URI is read and discarded; the file reported later is mFile.
            outputFileResults.getSavedUri();

            //clean up
            isTestStarted = false;
            // This runs on cameraExecutor, which closeCamera shuts down, and shutdown lets this
            // running task finish. Clearing isTestStarted first keeps a later onPause from closing
            // the camera again or restarting the test.
            closeCamera();

            // give some time to get closed then show success result
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                // Posted to the main looper because this callback runs on the executor thread.
                // Since the listener is checked only at run time, a finishFragment call within the
                // 2000 ms suppresses the result.
                public void run() {


                    if (mListener != null)
                        mListener.ExecutionDone(mFile);
                }
            }, 2000);


        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onImageSaved", "excp " + e.getMessage());
            e.printStackTrace();

            // Code 173 marks a failure after the file was saved, as distinct from 172 for a failed
            // capture.
            if (mListener != null)

                mListener.actionEFail(173);
        }

        catch (Error e){
            LoggerSDK.getInstance().log(getContext(),  Log.ERROR,TAG, "onImageSaved", "catch error");
            LoggerSDK.getInstance().log(getContext(),  Log.ERROR,TAG, "onImageSaved ", "catch error "+e.getMessage());
            e.printStackTrace();
            if (mListener != null)

                mListener.actionEFail(173);
        }

    }

    /**
     * Shuts down the camera executor, unregisters the display listener,
     * unbinds the camera use cases and stops the test timeout handler.
     */
    public final void closeCamera() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", " ");

        try {

            // closeCamera is called from onPause, onImageSaved and finishFragment. The null checks
            // cover calls made before setUpCamera or setupUI created these objects.
            if (cameraExecutor !=null)
                 cameraExecutor.shutdown();
            if (displayManager != null)
                displayManager.unregisterDisplayListener(this);

            // unbindAll must run on the main thread, and onImageSaved calls this method from the
            // camera executor. A detached fragment makes requireNonNull throw, which skips
            // stopTestDurationHandler and reports fragmentError instead.
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "unbinding camera  ");
                    if (cameraProvider != null) {
                        // Unbind all use cases
                        cameraProvider.unbindAll();
                    }
                }
            });


            // stop the test timeout handler
            stopTestDurationHandler();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {

                mListener.fragmentError(e);
            }

        }
        catch (Error e){

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera ", "catch error");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "closeCamera", "catch error  "+e.getMessage());
            e.printStackTrace();
            if (mListener != null) {

                mListener.fragmentError(new Exception(e.getMessage()));
            }

        }
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {

        if (exception!=null)
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError", " exception "+exception.getMessage());
        if (mListener != null)

            try {
                // Code 172 reports that CameraX could not take or save the picture.
                mListener.actionEFail(172);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    @Override
    public void finishFragment() {
        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            dismissTextToSpeech();
            closeCamera();
            // Nulling the listener silences callbacks that are still pending, such as the delayed
            // ExecutionDone, since each one checks mListener first.
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startTestTimeoutHandler() {
        // new Handler() binds to the calling thread's looper, which is the main thread when called
        // from setupUI during lifecycle callbacks.
        timeout_Handler = new Handler();
        Log.d(TAG, "6741 startTestTimeoutHandler");

        timeout_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // report failure when the test times out
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "startTestTimeoutHandler", " 6741 in test Duration handler run isTestStarted " + isTestStarted);
                // Fires at 5000 ms unless stopTestDurationHandler runs first, and it is called
                // only from closeCamera.
                if (mListener != null) {
                    mListener.actionEFail(120);
                }

            }
        }, TEST_TIMEOUT_DURATION);


    }

    /**
     * Stop test timeout handler.
     */
    public final void stopTestDurationHandler() {

        LoggerSDK.getInstance().log(getActivity(),
                Log.INFO, TAG, "stopTestDurationHandler", "6741 stop test duration handler ");

        if (timeout_Handler != null) {
            LoggerSDK.getInstance().log(getActivity(),
                    Log.INFO, TAG, "stopTestDurationHandler", "6741 stop test duration handler timeout_Handler not null");
            // This removes every pending callback on this handler, not just the timeout. Setting
            // it to null makes repeat calls from closeCamera do nothing. The pending 3000 ms
            // capture is removed as well.
            timeout_Handler.removeCallbacksAndMessages(null);
            timeout_Handler = null;
        }
    }


}
