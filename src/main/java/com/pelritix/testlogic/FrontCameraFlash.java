/*
 * Runs a front camera flash check: after a camera permission check and a device feature check for
 * test 8006, it blinks the torch of the second listed camera ID by posting a Runnable to a Handler
 * every 500 ms. The execution mode read from JsonUtil chooses between two loops. One is a
 * continuous toggle that runs until the test is ended. The other is a random run of one to four
 * flashes that ends with a pass. A TorchCallback keeps isTorchTriggered in step with the torch
 * state the system reports. Every result path goes through finishTest, which sets isResultSent so
 * the listener is told at most once and the torch is switched off.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

import java.util.Random;

/**
 * @hide
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class FrontCameraFlash extends TestParent implements ITestBehaviour {

    public static final String TAG = "frontCameraFlash";
    public Context mContext;
    public Result result;
    public String[] mCameraIdList;
    public CameraManager.TorchCallback mTorchCallback;
    public CameraManager mCameraManager;
    /**
     * Number of on phases in random mode, set to 1..4 by randomFlash; it stays 0 in continuous
     * mode and is sent as the result data by both setResult overloads.
     */
    public int FLASH_COUNT = 0;
    /**
     * Tick counter of the running Runnable; in random mode an even value turns the torch on and an
     * odd value turns it off.
     */
    public int count = 0;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this object; both flash Runnables and their 500 ms reposts run there.
     */
    public Handler handler = new Handler();

    /**
     * Keeps changeTorchMode from calling registerTorchCallback more than once.
     */
    public boolean isTorchCallbackRegistered = false;
    /**
     * Written only by the TorchCallback for the front camera ID, so it reflects the state the
     * system reports, which can lag behind the last setTorchMode call.
     */
    public boolean isTorchTriggered = false;

    /**
     * Set by finishTest; every result and error method checks it, so onComplete is called at most
     * once and the Runnables stop on their next tick.
     */
    public boolean isResultSent = false;

    /**
     *  @hide
     * @param context
     */
    public FrontCameraFlash(Context context) {
        this.mContext = context;
    }

    /**
     *  @hide
     */
    @Override
    public void executeBehaviour() {
        setUpTest();
    }

    @Override
    public void executeBehaviourBackground() {

    }
/**
 *  @hide
 */
    @Override
    public void pauseExecution() {

    }
/**
 *  @hide
 */
    @Override
    public void terminateExecution() {
        finishTest();
    }

    /**
     * Start test execution
     */
    private void setUpTest() {
        // Set before startTest, since every Result built later carries this ID.
        mTestId = 8006;
        startTest();
    }

    /**
     * Start test
     */
    private void startTest() {

        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            boolean hasPermission = new SDKPermissionHandler().isPermissionGranted(mContext, Manifest.permission.CAMERA);
            // Without the CAMERA permission the test ends at once as 10004 with reason 107;
            // without front flash support it ends as 10004 with reason 113.
            if (hasPermission) {
                // check this device supports front camera flash or not
                boolean hasCameraFlash = isFrontFlashAvailable();
                if (hasCameraFlash) {

                    //check execution mode for this test
                    if (new JsonUtil().getExecutionMode(mContext) == 1 ||
                            new JsonUtil().getExecutionMode(mContext) == 6 ||
                            new JsonUtil().getExecutionMode(mContext) == 5) {
                        // Modes 1, 6 and 5 select the continuous toggle and any other mode the
                        // random count; setUpCamera repeats the same check to pick the Runnable,
                        // so both checks must stay in sync.
                        continueFlash();
                    } else {
                        randomFlash();
                    }


                } else {
                    setResult(10004, 113);
                }
            } else {

                setResult(10004, 107);

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "excp " + e.getMessage());
            // Any exception from the checks above ends the test with result 2 and reason 118.
            setError(e);
        }
    }

    private void continueFlash() {
        // Continuous flash test
        startFlashTest();
    }

    /**
     * Check front flash available or not
     *
     * @return true if the device supports front flash
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final boolean isFrontFlashAvailable() {
        // The feature lookup is keyed by the same 8006 ID that setUpTest stores in mTestId.
        boolean hasFrontFlash = new AppUtils(mContext).isFeatureSupportedOnDevice(mContext, 8006);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isFrontFlashAvailable ", "hasFrontFlash " + hasFrontFlash);
        return hasFrontFlash;
    }

    /**
     * Trigger front camera flash a random number of times [1..4]
     */
    private void randomFlash() {

        Random random = new Random();
        // nextInt(4) gives 0..3 and the switch maps each value n to n + 1 flashes, for example 2
        // gives FLASH_COUNT 3; every value has a case, so FLASH_COUNT is never left at 0 on this
        // path.
        int randomInteger = random.nextInt(4);  // [0..3]
        switch (randomInteger) {
            case 0:
                FLASH_COUNT = 1;
                break;
            case 1:
                FLASH_COUNT = 2;
                break;
            case 2:
                FLASH_COUNT = 3;
                break;
            case 3:
                FLASH_COUNT = 4;
                break;
        }
        startFlashTest();

    }

    private void finishTest() {

        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", " ");

            // Set first so any Runnable tick that runs after this point sees the test as over and
            // does not toggle the torch again.
            isResultSent = true;

            //cancel test execution
            if (isTorchTriggered) {
                // The torch is switched off only if the callback last reported it on; setFlashOff
                // also unregisters the callback.
                try {
                    setFlashOff();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception excp) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "excp " + excp.getMessage());
            excp.printStackTrace();
        }
    }

    /**
     * Set test completion result
     *
     * @param testResultState the test result state
     */
    private void setResult(int testResultState) {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult  ", " testResultState " + testResultState);
        if (!isResultSent) {
            // finishTest runs before the Result is built, so isResultSent is already true and
            // pending randomFlashRunnable posts are removed before onComplete is called.
            finishTest();
            // stop running runnable task
            cancelTimer();

            if (isTorchTriggered) {
                try {
                    setFlashOff();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            // The data is the planned flash count as text, for example "3", or "0" in continuous
            // mode.
            result.setData(String.valueOf(FLASH_COUNT));
            if (sUpdateUIListner != null)
                sUpdateUIListner.onComplete(result);


        }
    }

    /**
     * @param testResultState the test final state passed or failed
     * @param reason          reason for test passed or failed
     */
    private void setResult(int testResultState, int reason) {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResultState + " Reason " + reason);
        if (!isResultSent) {
            finishTest();
            //cancel test execution
            cancelTimer();

            if (isTorchTriggered) {
                try {
                    setFlashOff();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result = new Result();
            result.setTestId(mTestId);
            // Unlike the one-argument overload, this one adds a reason code, such as 107 or 113
            // from startTest.
            result.setReasonCode(reason);
            result.setTestResult(testResultState);
            result.setData(String.valueOf(FLASH_COUNT));
            if (sUpdateUIListner != null)
                sUpdateUIListner.onComplete(result);

        }
    }

    /**
     * Set error message
     *
     * @param exception
     */
    private void setError(Exception exception) {

        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError  ", "error message " + exception.getMessage());
        if (!isResultSent) {
            //cancel test execution
            finishTest();

            cancelTimer();

            if (isTorchTriggered) {
                try {
                    setFlashOff();
                } catch (Exception e) {
                    exception.printStackTrace();
                }
            }
            result = new Result();
            result.setTestId(mTestId);
            result.setException(exception);
            // Unexpected exceptions report result 2 with reason 118; the two-argument setError
            // reports result 0 with the caller's code instead.
            result.setTestResult(2);
            result.setReasonCode(118);
            if (sUpdateUIListner != null)
                sUpdateUIListner.onComplete(result);
        }

    }

    /**
     * Set error message with error code
     *
     * @param exception
     */
    private void setError(Exception exception, int errorCode) {


        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError  ", "error message " + exception.getMessage());
        if (!isResultSent) {
            //cancel test execution
            finishTest();

            cancelTimer();

            if (isTorchTriggered) {
                try {
                    setFlashOff();
                } catch (Exception e) {
                    exception.printStackTrace();
                }
            }
            result = new Result();
            result.setTestId(mTestId);
            result.setException(exception);
            result.setTestResult(0);
            // Codes passed in here are 121 from setup failures and 302 from a failed torch change.
            result.setReasonCode(errorCode);
            if (sUpdateUIListner != null)
                sUpdateUIListner.onComplete(result);
        }

    }

    /**
     * prepare to change flash status
     */
    private void startFlashTest() {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startFlashTest ", "");

        try {

            // setUpCamera only posts the first tick, so exceptions thrown later inside a Runnable
            // are handled there and not by this catch.
            setUpCamera();

        } catch (Exception e) {
            setError(e, 121);
        }

    }

    /**
     * Make camera configuration
     */
    private void setUpCamera() {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpCamera ", "");

        // This manager is replaced by setCameraFlashAboveM on every tick.
        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);


        if (new JsonUtil().getExecutionMode(mContext) == 1 ||
                new JsonUtil().getExecutionMode(mContext) == 6 ||
                new JsonUtil().getExecutionMode(mContext) == 5) {
            // post runs the first tick on a later pass of the Looper; each tick then reposts
            // itself 500 ms later.
            handler.post(continuousFlashRunnable);  // continuous flash start
        } else {
            handler.post(randomFlashRunnable); // Handler for random set of flash
        }

    }

    public Runnable randomFlashRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "randomFlashRunnable ", "isResultSent, count " + isResultSent + " " + count);
                if (!isResultSent) {
                    // The limit (FLASH_COUNT - 1) * 2 allows ticks 0 through 2 * (FLASH_COUNT -
                    // 1), which gives FLASH_COUNT on phases. For FLASH_COUNT 3, ticks 0, 2 and 4
                    // turn the torch on, ticks 1 and 3 turn it off, and tick 5 reports pass 10001.
                    if (count <= (FLASH_COUNT - 1) * 2) {
                        if (count % 2 == 0) {
                            // The next tick is posted before the torch change, so a failure inside
                            // changeTorchMode can still remove this post through setError and
                            // cancelTimer.
                            handler.postDelayed(this, 500);
                            // Runs first so mCameraIdList and mTorchCallback are ready before
                            // changeTorchMode reads them.
                            setCameraFlashAboveM();
                            changeTorchMode(true);
                        } else {
                            handler.postDelayed(this, 500);
                            setCameraFlashAboveM();
                            changeTorchMode(false);
                        }
                        count++;
                    } else {
                        setResult(10001);
                    }
                } else {
                    // Reached when a result was already sent elsewhere; removing pending posts
                    // ends the loop.
                    cancelTimer();
                }
            } catch (Exception e) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "randomFlashRunnable ", "excp " + e.getMessage());
                setError(e);
            }
        }
    };

    public Runnable continuousFlashRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isResultSent) {
                    Log.d(TAG, "run: isTorchTriggered = " + isTorchTriggered);
                    // The direction follows the state the callback last reported rather than
                    // count, so if the callback has not fired yet the same command is sent again
                    // on the next tick.
                    if (!isTorchTriggered) {
                        // flash on
                        Log.d(TAG, "run: flash on ");
                        handler.postDelayed(this, 500);
                        setCameraFlashAboveM();
                        changeTorchMode(true);
                    } else {
                        // flash off
                        Log.d(TAG, "run: flash off ");
                        handler.postDelayed(this, 500);
                        setCameraFlashAboveM();
                        changeTorchMode(false);
                    }
                    // count does not limit the continuous loop, which runs until isResultSent is
                    // set.
                    count++;
                } else {
                    // This branch does not repost, so the loop ends here; setResult only logs
                    // because isResultSent is already true.
                    setResult(10001);
                }
            } catch (Exception e) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "continuousFlashRunnable ", "excp " + e.getMessage());
                setError(e);
            }
        }
    };

    /**
     * Turn flash off
     */
    private void setFlashOff() throws Exception {

        // changeTorchMode(false) registers the callback if it was never registered, before it is
        // unregistered below.
        changeTorchMode(false);
        // unregister call back
        mCameraManager.unregisterTorchCallback(mTorchCallback);
    }

    /**
     * stop running timer
     */
    private void cancelTimer() {
        // Only randomFlashRunnable posts are removed; continuousFlashRunnable stops through its
        // own isResultSent check.
        if (handler != null && randomFlashRunnable != null)
            handler.removeCallbacks(randomFlashRunnable);
    }

    /**
     * Change torch mode status
     *
     * @param status true | false
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void changeTorchMode(boolean status) {
        try {
            // Index 1 of the camera ID list is used as the front camera, so a device reporting
            // fewer than two IDs only logs. mCameraIdList must already be filled by
            // setCameraFlashAboveM.
            if (mCameraManager != null && mCameraIdList.length > 1) {
                mCameraManager.setTorchMode(mCameraIdList[1], status);
                if (!isTorchCallbackRegistered) {
                    isTorchCallbackRegistered = true;
                    // Callbacks are delivered on the main Looper, so isTorchTriggered is written
                    // from that thread.
                    mCameraManager.registerTorchCallback(mTorchCallback, new Handler(Looper.getMainLooper()));
                }
            } else {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "changeTorchMode ", " No front camera on device");
            }
        } catch (Exception excp) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "changeTorchMode ", "excp " + excp.getMessage());
            // A torch failure reports result 0 with code 302 through setError, which also ends the
            // test.
            setError(excp, 302);
        }
    }

    /**
     * This runs on every tick, so the camera ID list is re-read. The TorchCallback instance is
     * created once and kept in mTorchCallback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void setCameraFlashAboveM() {
        try {
            mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            mCameraIdList = mCameraManager.getCameraIdList();   // get camera id list
            // initTorchCallback runs only on the first tick, so the same callback object is
            // registered and later unregistered.
            if (mTorchCallback == null)
                initTorchCallback();   // Initialize torch call back

        } catch (Exception excp) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setCameraFlashAboveM ", "excp " + excp.getMessage());
            // A failure here reports code 121, the same as a setup failure in startFlashTest.
            setError(excp, 121);
        }

    }


    /**
     * To get callback when torch change its state
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void initTorchCallback() {

        mTorchCallback = new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeUnavailable(@NonNull String cameraId) {
                super.onTorchModeUnavailable(cameraId);
            }

            @Override
            public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                // Only events for ID index 1, the camera changeTorchMode drives, update
                // isTorchTriggered; torch changes on other cameras are logged but ignored.
                if (cameraId.equals(mCameraIdList[1]))
                    isTorchTriggered = enabled;

                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initTorchCallback ", "isTorchTriggered " + isTorchTriggered);
            }
        };
    }



}
