/*
 * Runs a timed autofocus check on the device camera. It opens the legacy camera, previews it on a
 * SurfaceView, and asks the camera to autofocus over and over, remembering whether any attempt
 * reported success. A one-second Timer counts the configured timeout down, and when it reaches
 * zero it releases the camera and reports a timeout result. Control flows from onCreate to
 * initialSetup and init, then to surfaceChanged, which starts the preview and the first autofocus,
 * and then loops between onAutoFocus and doAutoFocus. Every outcome passes through finishTest,
 * which stops the timer and releases the camera, and then through returnResult, which ends the
 * activity.
 */
package com.pelritix.testlogic.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.journeyapps.barcodescanner.CameraPreview;

import java.util.Timer;
import java.util.TimerTask;

public class AutoFocusQuickCheckActivity extends SDKContainerActivity implements DisplayManager.DisplayListener,
        LifecycleOwner, SurfaceHolder.Callback, Camera.AutoFocusCallback {

    /**
     * Number of extra autofocus rounds after the first. It starts at 3, is replaced from
     * configuration in onCreate, and initialSetup only accepts values from 0 to 10.
     */
    public int count = 3;
    public PreviewView viewFinder;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Seconds left before the timeout result. Each timer tick lowers it by one, and it is not
     * reset when the timer restarts in onResume.
     */
    public int timeout = 5;
    public Timer timer;
    public CameraPreview mPreview;
    public SurfaceHolder mHolder;
    public SurfaceView mSurfaceView;
    public FrameLayout preview;
    public Camera mCamera = null;
    public boolean previewing = true;
    public Handler mHandler;
    public boolean isTimerRunning = false;
    /**
     * Set once any autofocus callback reports success and never cleared, so a single success among
     * all rounds is enough to pass.
     */
    public boolean isAutoFocusWorking = false;
    /**
     * Raised by each doAutoFocus run and compared with count in onAutoFocus to decide when to
     * stop.
     */
    public int focusCount = 0;
    public String TAG = "AutoFocusQuickCheckActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.sdk__execution_fragment_auto_focus_test);
            viewFinder = (PreviewView) findViewById(R.id.view_finder);
            mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            // Both values must be read before initialSetup, which validates count and counts
            // timeout down.
            count = jsonUtil.getFocusCount(this, 10001, mTestId);
            timeout = jsonUtil.getTestTimeOut(this, 10001, mTestId);
            initialSetup();
        } catch (Exception e) {

        }
    }

    private void initialSetup() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialSetup", "count " + count);

            // Example: a count of 11 or -1 reports 10004 with reason 105 before any camera is
            // opened. A count of 0 is accepted.
            if (count < 0 || count > 10) {
                setUpResult(10004, 105);
            } else {
                //Check battery status
                if (!new AppUtils(this).isBatteryLevelValid()) {
                    // The test ends here only when the user taps OK, because the dialog cannot be
                    // cancelled.
                    showBatteryLowDialog();
                } else {
                    init();
                    // init cancels the timer and sets it to null when it fails, so the countdown
                    // only starts if init got past creating it.
                    if (timer != null) {
                        isTimerRunning = true;
                        // Ticks start at once and repeat every 1000 ms. With timeout 5, the ticks
                        // see 5, 4, 3, 2, 1 and then 0, so the timeout fires about five seconds
                        // after the start.
                        timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                Log.d(TAG, "Count: " + timeout);
                                if (timeout == 0) {
                                    // TimerTask runs on the Timer's own thread, so the camera
                                    // release and the result are posted to the UI thread.
                                    runOnUiThread(new Runnable() {// start actions in UI thread

                                        @Override
                                        public void run() {
                                            releaseCamera();
                                            Log.d(TAG, "INSIDE :: scheduleAtFixedRate  :: runOnUiThread");
                                            if (timer != null) {
                                                timer.cancel();
                                                timer = null;
                                                isTimerRunning = false;
                                            }
                                            setUpResult(10002, 81202);
                                        }
                                    });
                                }
                                // The value drops to -1 right after the zero tick, so a tick that
                                // runs before the cancel on the UI thread does not report the
                                // timeout a second time.
                                --timeout;
                            }
                        }, 0, 1000);
                    }


                }
            }
        } catch (Exception ex) {
            // Catching Error as well as Exception means any failure during setup still cancels the
            // timer and reports 10002 with reason 120.
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialSetup", " releaseCamera catch " + ex.getMessage());
            if (timer != null) {
                timer.cancel();
                timer = null;
                isTimerRunning = false;
            }
            setUpResult(10002, 120);
        } catch (Error ex) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialSetup", " releaseCamera catch error " + ex.getMessage());
            if (timer != null) {
                timer.cancel();
                timer = null;
                isTimerRunning = false;
            }
            setUpResult(10002, 120);
        }
    }

    /**
     * The back key is ignored, so the test can only end through one of the result paths.
     */
    @Override
    public void onBackPressed() {
    }

    public void showBatteryLowDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);

        builder.setTitle(R.string.sdk__auto_focus_test_alert_title_low_battery);
        builder.setMessage(R.string.sdk__auto_focus_test_alert_message_low_battery);


        builder.setPositiveButton(
                getString(R.string.sdk__generic_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The low-battery outcome is reported as 10004 with reason 109, and the
                        // activity then finishes.
                        setUpResult(10004, 109);
                    }
                }
        );

        androidx.appcompat.app.AlertDialog alert11 = builder.create();
        alert11.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(alert11);
    }

    /**
     * Creates the timer and the Handler and opens the camera. The Handler is bound to the calling
     * UI thread, so doAutoFocus runs there.
     */
    private void init() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "init", " ");
            mHandler = new Handler();
            timer = new Timer();
            // Releases any camera this activity still holds, because Camera.open throws while the
            // camera is in use.
            releaseCamera();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "init", "release camera done ");
            mCamera = getCameraInstance();
            if (mCamera != null) {
                mCamera.setDisplayOrientation(90);
                Log.d(TAG, "INSIDE :: ScanBarcodeActivity :: init() ");

                // The final orientation is 270 degrees for this one model and 90 degrees for all
                // others.
                if (Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
                    mCamera.setDisplayOrientation(270);
                } else {
                    mCamera.setDisplayOrientation(90);
                }
                if (mSurfaceView != null) {
                    mHolder = mSurfaceView.getHolder();
                    if (mHolder != null) {
                        // Preview and the first autofocus wait for surfaceChanged, since the
                        // camera needs an existing surface to draw on.
                        mHolder.addCallback(this);
                        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    } else {
                        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "init", " mHolder is null");
                        // Each missing piece (holder, surface view or camera) ends the test as
                        // 10002 with reason 120.
                        setUpResult(10002, 120);
                    }
                } else {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "init", " mSurfacePreview is null");
                    setUpResult(10002, 120);
                }
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "init", " mCamera is null");
                setUpResult(10002, 120);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "init", " exception " + ex.getMessage());
            if (timer != null) {
                timer.cancel();
                timer = null;
                isTimerRunning = false;
            }
            setUpResult(10002, 120);
        } catch (Error ex) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "init", "  catch error " + ex.getMessage());
            if (timer != null) {
                timer.cancel();
                timer = null;
                isTimerRunning = false;
            }
            setUpResult(10002, 120);
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public Camera getCameraInstance() {
        // Camera.open takes the first back-facing camera and can return null when there is none.
        // When it throws, the failure is reported here and null is returned.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            e.printStackTrace();
            setUpResult(10002, 120);
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Can be called any number of times, because the null check makes calls after the first do
     * nothing. Many paths, including finishTest, call it again.
     */
    private void releaseCamera() {
        try {
            Log.d(TAG, "INSIDE :: ScanBarcodeActivity :: releaseCamera ");
            if (mCamera != null) {
                if (preview != null) {
                    preview.removeView(mPreview);
                    preview = null;
                }
                previewing = false;
                // The preview callback is cleared before the preview is stopped and the camera
                // released.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception ex) {
            // When release throws, the camera is force-released and set to null, so the recursive
            // call returns at once. The error is then reported as 10003 with reason 118.
            Log.d(TAG, "releaseCamera catch");
            if (mCamera != null) {
                try {
                    mCamera.release();
                } catch (Exception ignored) {
                }
                mCamera = null;
            }
            releaseCamera();
            setError(ex);
        }
    }

    @Override
    public void onPause() {
        // Only the countdown stops here. The camera stays open, so onResume can restart the
        // countdown.
        super.onPause();
        try {
            Log.d(TAG, "onPause ");
            stopScanTimer();
        } catch (Exception ex) {
            Log.d(TAG, "onPause catch");
            setError(ex);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.d(TAG, "onResume ");
            // Restarts the countdown only after onPause stopped it while the camera is still open.
            // On the first resume the timer from initialSetup already exists, so nothing is
            // restarted.
            if (timer == null && !isTimerRunning && mCamera != null) {
                timer = new Timer();
                isTimerRunning = true;
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Count: " + timeout);
                        if (timeout == 0) {
                            runOnUiThread(new Runnable() {// start actions in UI thread

                                @Override
                                public void run() {
                                    releaseCamera();
                                    Log.d(TAG, "INSIDE :: scheduleAtFixedRate  :: runOnUiThread");
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                        isTimerRunning = false;
                                    }
                                    setUpResult(10002, 81202);
                                }
                            });
                        }
                        // Same countdown as in initialSetup, going on from whatever timeout is
                        // left.
                        --timeout;
                    }
                }, 0, 1000);
            }
        } catch (Exception ex) {
            Log.d(TAG, "onResume catch ");
            setError(ex);
        }
    }

    @Override
    public void onDestroy() {
        // The camera is released before the superclass teardown so it is not left held after the
        // activity is gone.
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onAutoFocus(boolean b, Camera camera) {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onAutoFocus", " ");
            if (b)
                isAutoFocusWorking = true;

            Log.d(TAG, "Focus Count: " + focusCount);
            if (focusCount < count) {
                // The next round waits one second on the Handler instead of calling autoFocus
                // again from inside the callback.
                mHandler.postDelayed(doAutoFocus, 1000);
            } else {
                releaseCamera();
                if (isAutoFocusWorking) {
                    stopScanTimer();
                    releaseCamera();
                    // Passes with 10001. If no round succeeded, the result is 10002 with reason
                    // 81201.
                    setUpResult(10001);

                } else {
                    releaseCamera();
                    stopScanTimer();
                    setUpResult(10002, 81201);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onAutoFocus", " exception " + ex.getMessage());
            setUpResult(10002, 120);
        }
    }

    /**
     * Does nothing when the timer is already gone, so every result path can call it safely.
     */
    public final void stopScanTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            isTimerRunning = false;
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
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
                mCamera.autoFocus(this);
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "surfaceChanged", " exception " + ex.getMessage());
            setUpResult(10002, 120);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {
            // Only the preview stops here. The camera itself is released by releaseCamera.
            if (mCamera != null)
                mCamera.stopPreview();
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "surfaceDestroyed", " exception " + ex.getMessage());
            setUpResult(10002, 120);
        }
    }

    /**
     * Counts one round and then asks the camera to autofocus again. The answer comes back in
     * onAutoFocus, which keeps the loop going.
     */
    public Runnable doAutoFocus = new Runnable() {
        public void run() {
            Log.d(TAG, "INSIDE :: ScanBarcodeActivity :: Runnable doAutoFocus ::  " + focusCount);
            if (focusCount != -1) {
                focusCount++;
            }
            try {
                if (mCamera != null)
                    mCamera.autoFocus(AutoFocusQuickCheckActivity.this);
            } catch (Exception ex) {
                Log.d(TAG, "INSIDE :: ScanBarcodeActivity :: doAutoFocus exception");
                setError(ex);
            }
        }
    };

    /**
     * Shared cleanup run before every result is returned. It is safe to call twice because both
     * steps check for null.
     */
    public void finishTest() {
        try {
            stopScanTimer();
            releaseCamera();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setUpResult(int testResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testResult);
        finishTest();
        Result resultVO = new Result();
        resultVO.setTestId(mTestId);
        resultVO.setTestResult(testResult);
        // Every single-argument result is sent with the fixed reason code 81251.
        Result result = new ResultBuilder().getResult(testResult, 81251, null, null, mTestId);
        returnResult(result, false, false);
    }

    private void setUpResult(int testResult, int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testResult + " reason:" + reasonCode);
        finishTest();
        Result resultVO = new Result();
        resultVO.setTestId(mTestId);
        resultVO.setTestResult(testResult);
        resultVO.setReasonCode(reasonCode);
        // The returned result is the one from ResultBuilder, built from the test result, the
        // reason code and mTestId.
        Result result = new ResultBuilder().getResult(testResult, reasonCode, null, null, mTestId);
        returnResult(result, false, false);
    }

    private void setError(Exception ex) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", " error message " + ex.getMessage());
        finishTest();
        Result resultVO = new Result();
        resultVO.setTestId(mTestId);
        resultVO.setException(ex);
        // Every error passed here is reported as 10003 with reason 118, together with the
        // exception.
        Result result = new ResultBuilder().getResult(10003, 118, null, ex, mTestId);
        returnResult(result, false, false);
    }

    /**
     * The result goes in the intent extra execution_output, next to two dialog flags that are
     * always false here.
     */
    private void returnResult(Result result, boolean fatalDialogShown, boolean fatalDialogResponse) {
        final Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", fatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogResponse);
        // When this activity is embedded in a parent activity, the result is set on the parent so
        // the caller receives it.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
}
