/*
 * Runs a camera autofocus check as one step and reports pass, fail or skip through mListener.
 * After the view is built, onActivityCreated either asks for permissions or goes through
 * showInstructionDialog into initialSetup, which checks the attempt count, device support and
 * battery before init opens the camera and hooks the surface. Once the surface has a size,
 * surfaceChanged starts the preview and a first focus; each onAutoFocus result then schedules
 * doAutoFocus on mHandler a second later until focusCount reaches count, and the step passes if
 * any attempt succeeded. Alongside, a one-second Timer counts timeout down and fails the step at
 * zero; onPause cancels it and onResume restarts it from the seconds left.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;
import com.journeyapps.barcodescanner.CameraPreview;

import java.util.Timer;
import java.util.TimerTask;

public class FragmentAutoFocusExecution extends ParentFragment implements View.OnClickListener, DisplayManager.DisplayListener, LifecycleOwner, SurfaceHolder.Callback, Camera.AutoFocusCallback {

    public String TAG = "FragmentAutoFocusExecution ";

    public SurfaceHolder mHolder;
    public SurfaceView mSurfaceView;
    public boolean isExecutionDone = false;
    public boolean isPause = false;
    public boolean isTestStarted = false;
    /**
     * Becomes true on the first successful focus and is never cleared here, so one success among
     * all attempts is enough to pass.
     */
    public boolean isAutoFocusWorking = false;
    /**
     * mHandler is created in init on the calling thread and carries the one-second gap between
     * focus attempts.
     */
    public Handler mHandler, m_handler;
    /**
     * Counts focus attempts made by doAutoFocus; the first focus started in surfaceChanged is not
     * counted, so a run makes count + 1 attempts in all.
     */
    public int focusCount = 0;
    /**
     * Seconds left before the step fails; set in onCreateView and decremented once per tick on the
     * Timer thread.
     */
    public int timeout = 5;
    public boolean isTimerRunning;
    public Timer timer;
    /**
     * Number of doAutoFocus retries; initialSetup skips the step unless this is within 0 to 10.
     */
    public int count = 3;
    public Camera mCamera = null;
    public CameraPreview mPreview;
    public boolean previewing = true;
    public FrameLayout preview;
    public PreviewView viewFinder;

    public FragmentAutoFocusExecution() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_auto_focus_test, container, false);
        try {
            Log.i(TAG, "onCreateView ");
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            viewFinder = ((ViewGroup) view).findViewById(R.id.view_finder);
            mSurfaceView = view.findViewById(R.id.surfaceView);

            // Both values come from the configuration for this test ID; if mDataProvider was not
            // supplied, the NullPointerException here goes to fragmentError and the defaults 5 and
            // 3 stay.
            timeout = getTestTimeOut(getActivity(), mDataProvider.getTestID());
            count = getTestCount(getActivity(), mDataProvider.getTestID());

        } catch (Exception e) {
            Log.i(TAG, "onCreateView catch");
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

        return view;
    }

    /**
     * Each run counts one attempt and asks the camera to focus again; the result arrives later in
     * onAutoFocus, which decides whether to post this runnable once more. When mCamera is null,
     * for example after a timeout released it, no focus starts and the chain ends.
     */
    public Runnable doAutoFocus = new Runnable() {

        public void run() {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "doAutoFocus", "  ");
            // A value of -1 is left as is; any other value is raised before focusing so
            // onAutoFocus compares the updated count.
            if (focusCount != -1) {
                focusCount++;
            }
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "doAutoFocus", "focusCount " + focusCount);
            try {
                if (mCamera != null) {
                    mCamera.autoFocus(FragmentAutoFocusExecution.this);
                }

            } catch (Exception e) {
                LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "doAutoFocus", "exception " + e.getMessage());
                if (mListener != null) {
                    mListener.fragmentError(e);
                }
            }
        }

    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            if (mListener != null) {
                // Nothing starts when mListener is null. When permissions are needed the test
                // waits for the host to grant them; otherwise it starts at once.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void initialSetup() {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "initialSetup", "count " + count);
        // Counts outside 0 to 10 skip the step with code 105 without touching the camera; for
        // example 11 skips, while 0 still runs the single focus from surfaceChanged.
        if (count < 0 || count > 10) {
            if (mListener != null) {
                mListener.actionSkip(105);
            }
        } else {
            AppUtils appUtils = new AppUtils(getActivity());
            // Each failed check below ends in a dialog whose OK button skips the step, so the
            // camera is opened only when all checks pass.
            if (!appUtils.isFeatureSupportedOnDevice(getActivity(), 8012)) {
                autoFocusNotAvailableDialog();
            } else {
                if (!appUtils.isBatteryLevelValid()) {
                    // battery level is less for test execution
                    showBatteryLowDialog();
                } else {
                    init();
                    // init cancels and nulls timer when the camera cannot be opened or throws, so
                    // this check keeps the countdown from starting in those cases.
                    if (timer != null) {
                        isTestStarted = true;
                        isTimerRunning = true;
                        // Runs at once and then every second on the Timer's own thread; with
                        // timeout 5 the ticks see 5, 4, 3, 2, 1, 0 and failure 81202 is posted to
                        // the UI thread about five seconds in.
                        timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                Log.d(TAG, "Count: " + timeout);
                                // Only the exact value 0 fires, and timeout keeps dropping after
                                // it, so a tick that runs before the UI thread cancels the timer
                                // sees -1 and does not report a second time.
                                if (timeout == 0) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Releasing the camera first means a pending
                                            // doAutoFocus finds mCamera null and starts no new
                                            // focus.
                                            releaseCamera();
                                            Log.d(TAG, "INSIDE :: scheduleAtFixedRate  :: runOnUiThread");
                                            if (timer != null) {
                                                timer.cancel();
                                                timer = null;
                                                isTimerRunning = false;
                                            }
                                            if (mListener != null)
                                                mListener.actionEFail(81202);
                                        }
                                    });
                                }
                                timeout--;
                            }
                        }, 0, 1000);
                    }
                }
            }
        }
    }

    /**
     * Non-cancelable dialog with title and message from mDataProvider; OK dismisses it and skips
     * the step with code 109. Button colours are applied after show() because an AlertDialog
     * creates its buttons when it is shown.
     */
    public void showBatteryLowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(mDataProvider.getBatterycheckdialogTitle());
        builder.setMessage(mDataProvider.getBatterycheckdialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (mListener != null)
                    mListener.actionSkip(109);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        /*set text and background color*/
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * method to init fragment data
     */
    private void init() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "init", "");
            // A fresh Handler and Timer are made on each run; the timer is only scheduled
            // afterwards by initialSetup.
            mHandler = new Handler();
            timer = new Timer();
            // Any camera this fragment still holds is closed before opening a new one, so a
            // repeated init does not try to open a camera it already owns.
            releaseCamera();
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "init", " releaseCamera done");
            mCamera = getCameraInstance();
            Log.d(TAG, "INSIDE :: ScanBarcodeActivity :: callimng getCameraInstance() ");
            if (mCamera != null) {
                mCamera.setDisplayOrientation(90);
                Log.d(TAG, "INSIDE :: ScanBarcodeActivity :: init() ");
                // The later call decides: 270 degrees for the one device model matched here, 90
                // for every other model.
                if (Build.MODEL.equalsIgnoreCase("Nexus 5X"))
                    mCamera.setDisplayOrientation(270);
                else
                    mCamera.setDisplayOrientation(90);
                if (mSurfaceView != null) {
                    mHolder = mSurfaceView.getHolder();
                    if (mHolder != null) {
                        // Registering the callback is what drives the test forward: surfaceChanged
                        // starts the preview and the first focus once the surface has a size.
                        mHolder.addCallback(this);
                        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    } else {
                        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "init", " mHolder is null");
                        if (mListener != null)
                            mListener.actionEFail(120);
                    }
                } else {
                    LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "init", " mSurfacePreview is null");
                    if (mListener != null)
                        mListener.actionEFail(120);

                }
            } else {
                // Without a camera the timer is cleared so initialSetup does not start the
                // countdown; getCameraInstance has already sent fragmentError if mListener is set.
                stopScanTimer();
                if (mListener != null)
                    mListener.actionEFail(120);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "init", "  catch " + e.getMessage());

            // Clearing the timer here keeps initialSetup from scheduling a countdown after a
            // failed init.
            if (timer != null) {
                timer.cancel();
                timer = null;
                isTimerRunning = false;
            }
            if (mListener != null)
                mListener.actionEFail(120);
        } catch (Error e) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "init", "  catch error " + e.getMessage());
            if (timer != null) {
                timer.cancel();
                timer = null;
                isTimerRunning = false;
            }
            if (mListener != null)
                mListener.actionEFail(120);
        }

    }

    /**
     * Uses the no-argument Camera.open, which opens the first back-facing camera and returns null
     * when there is none; a failed open also yields null, so callers must check the result.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        /* Camera.open method throws RuntimeException if camera is being used by another application*/
        try {
            c = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(e);
        }
        return c;
    }

    /**
     * Does nothing when mCamera is already null, so it can be called more than once; mCamera is
     * nulled last, so a failure partway leaves it set and is reported as 120.
     */
    private void releaseCamera() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "releaseCamera", " ");
            if (mCamera != null) {
                if (preview != null) {
                    preview.removeView(mPreview);
                    preview = null;
                }
                previewing = false;

                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "init", " releaseCamera catch " + e.getMessage());
            if (mListener != null)
                mListener.actionEFail(120);
        } catch (Error e) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "init", " releaseCamera catch error " + e.getMessage());
            if (mListener != null)
                mListener.actionEFail(120);
        }
    }

    @Override
    public void showInstructionDialog() {
        // No instruction dialog is shown here; m_handler is created and the run goes straight to
        // initialSetup.
        m_handler = new Handler();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showInstructionDialog", " ");
        initialSetup();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", " ");

            // This restarts the countdown only after initialSetup started the test and no timer
            // exists, for example after onPause cancelled it. timeout is not reset, so the resumed
            // countdown continues from the seconds left.
            if (isTestStarted && timer == null && !isTimerRunning) {
                timer = new Timer();
                isTimerRunning = true;
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Count: " + timeout);
                        if (timeout == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    releaseCamera();
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                        isTimerRunning = false;
                                    }
                                    if (mListener != null) {
                                        Log.d(TAG, "onResume timeout 0 case sending result ");
                                        mListener.actionEFail(81202);
                                    }
                                }
                            });
                        }
                        timeout--;
                    }
                }, 0, 1000);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.actionEFail(120);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", " ");
            // Only the countdown stops: timeout keeps its remaining seconds and isTestStarted
            // stays true, so onResume continues from there. The camera stays open.
            stopScanTimer();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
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
        switch (view.getId()) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called for every focus attempt, including the first one from surfaceChanged. With count 3,
     * results seen at focusCount 0, 1 and 2 each post another doAutoFocus, and the result at 3
     * ends the run after four attempts in total.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        try {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onAutoFocus", "  ");

            if (success)
                isAutoFocusWorking = true;

            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onAutoFocus", " focusCount " + focusCount);
            if (focusCount < count) {
                mHandler.postDelayed(doAutoFocus, 1000);
            } else {
                // The camera is released before reporting; the releaseCamera calls in the branches
                // below find mCamera null and do nothing.
                releaseCamera();
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onAutoFocus", " isAutoFocusWorking " + isAutoFocusWorking);
                if (isAutoFocusWorking) {
                    stopScanTimer();
                    releaseCamera();
                    if (mListener != null)
                        mListener.actionEPass(81251);
                } else {
                    releaseCamera();
                    stopScanTimer();
                    if (mListener != null)
                        mListener.actionEFail(81201);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "onAutoFocus", " exception " + e.getMessage());
            if (mListener != null)
                mListener.actionEFail(120);
        }
    }

    @Override
    public void onComplete(final Result result) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "surfaceCreated", " ");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "surfaceChanged", " ");
        try {
            if (mCamera != null) {
                // Runs on each size change of the surface, and every call restarts the preview and
                // starts another focus whose result also lands in onAutoFocus.
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
                // start auto focus
                mCamera.autoFocus(this);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "surfaceChanged", " exception " + e.getMessage());
            if (mListener != null)
                mListener.actionEFail(120);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "surfaceDestroyed", "");
        try {
            if (mCamera != null) {
                // Only the preview stops; the camera stays held until releaseCamera.
                mCamera.stopPreview();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "surfaceDestroyed", " exception " + e.getMessage());
            if (mListener != null)
                mListener.actionEFail(120);
        }
    }

    /**
     * A null timer together with isTimerRunning false is the state onResume needs before it
     * restarts the countdown.
     */
    private void stopScanTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            isTimerRunning = false;
        }
    }

    /**
     * Shown when feature 8012 is not supported on the device; the dialog cannot be cancelled, and
     * OK skips the step with code 113.
     */
    private void autoFocusNotAvailableDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "autoFocusNotAvailableDialog", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(R.string.sdk__auto_focus_test_title);
        builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
        builder.setPositiveButton(R.string.sdk__generic_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mListener != null)
                    mListener.actionSkip(113);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        /*set text and background color*/
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * Every report in this class checks mListener for null, so after it is dropped here a late
     * timer tick or focus result reports nothing.
     */
    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");
            stopScanTimer();
            releaseCamera();
            dismissTextToSpeech();
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();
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
}
