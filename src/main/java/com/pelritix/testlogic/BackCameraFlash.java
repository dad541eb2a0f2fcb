/*
 * Runs a torch test on the first camera listed by CameraManager. startTest checks the flash
 * feature and the camera permission, then, by execution mode, either blinks the torch a random one
 * to four times or toggles it every 500 ms until stopped. Both sequences are self-reposting
 * runnables on one Handler that share count, isFlashOn and isResultSent. Every setResult and
 * setError path calls finishTest first, which sets isResultSent to make reporting one-shot, turns
 * the torch off and releases camera_. The reported data is FLASH_COUNT as text, which stays 0 in
 * the continuous mode.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

import java.security.SecureRandom;

/**
 * THis class contains operation related to Back Camera Flash Test.
 */
public class BackCameraFlash extends TestParent implements ITestBehaviour {

    public static final String TAG = "BackCameraFlash";
    public Result result;
    public Context mContext;
    //Camera object to open back camera
    public Camera camera_;
    //Camera manager object to control flash on/off
    public CameraManager mCameraManager;
    //the camera id required to get camera service
    public String mCameraId;

    /**
     * inputNumber is the random draw from 0 to 3, and FLASH_COUNT is the blink count derived from
     * it (1 to 4, or 0 when continuous). count is the number of toggles already done.
     */
    public int inputNumber = -1, FLASH_COUNT = 0, count = 0;
    /**
     * isFlashOn mirrors the torch state for shutdown. isResultSent, once true, blocks further
     * results and stops the runnables.
     */
    public boolean isFlashOn = false, isResultSent = false;

    public BackCameraFlash(Context context) {
        this.mContext = context;
    }

    @Override
    public void executeBehaviour() {
        setUpTest();
    }

    @Override
    public void terminateExecution() {
        finishTest();
    }

    @Override
    public void executeBehaviourBackground() {

    }

    @Override
    public void pauseExecution() {

    }

    /**
     * Sets up the test.
     */
    private void setUpTest() {
        mTestId = 8005;
        startTest();
    }

    /**
     * Start test with checking prerequisites contidion
     */

    private void startTest() {
        try {
            LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "startTest ", "");

            AppUtils mAppUtils = new AppUtils(mContext);
            SDKPermissionHandler permissionHandler = new SDKPermissionHandler();
            //if this feature is available
            if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                //if camera permission is granted
                if (permissionHandler.isPermissionGranted(mContext, Manifest.permission.CAMERA)) {
                    // Modes 1, 5 and 6 select the continuous toggle; setUpCamera repeats this same
                    // test to pick the runnable.
                    if(new JsonUtil().getExecutionMode(mContext) == 1 || new JsonUtil().getExecutionMode(mContext) == 6 || new JsonUtil().getExecutionMode(mContext) == 5) {

                        continueFlash();
                    } else {
                        randomFlash();
                    }
                } else {

                    setResult(10004, 107);
                }
            } else {

                // No flash feature: ends with result 10004 and reason 113. A missing permission
                // above gives reason 107 instead.
                setResult(10004, 113);
            }
        } catch (Exception e) {

            LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "startTest ", "excp " + e.getMessage());
            setError(e);
        }
    }

    /**
     * Toggles the flash continuously until the test finishes.
     */
    public final void continueFlash() {

        startFlashTest();

    }

    public final void randomFlash() {

        SecureRandom random = new SecureRandom();
        // nextInt(4) yields 0 to 3, so the switch maps every draw to a FLASH_COUNT one higher than
        // the draw.
        inputNumber = random.nextInt(4);

        switch (inputNumber) {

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

    /**
     * Built with the constructing thread's Looper, so the object must be created on a thread that
     * has one; all torch toggles run on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Blink sequence: each 500 ms tick turns the torch on at even counts and off at odd ones until
     * count passes (FLASH_COUNT - 1) * 2, then reports a pass. For FLASH_COUNT 2 the limit is 2:
     * count 0 turns it on, 1 off, 2 on, and at count 3 setResult's finishTest turns the last blink
     * off, giving two blinks.
     */
    public Runnable randomFlashRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "randomFlashRunnable ", "run isResultSent,count " + isResultSent + " " + count);
                if (!isResultSent) {
                    if (count <= (FLASH_COUNT - 1) * 2) {
                        if ((count % 2) == 0) {
                            // Reposted before toggling, so even if setFlashOn fails and reports
                            // through setError, a tick is still pending; the isResultSent check
                            // stops it on its next run.
                            handler.postDelayed(this, 500L);
                            setFlashOn();
                        } else {
                            handler.postDelayed(this, 500L);
                            setFlashOff();
                        }
                        count++;
                    } else {


                        setResult(10001);
                    }
                } else {

                    // A result was already sent, for example by terminateExecution, so the
                    // sequence stops without reposting.
                    cancelTimer();
                }
            } catch (Exception e) {

                LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "randomFlashRunnable ", "excp " + e.getMessage());
                setError(e);
            }
        }
    };

    /**
     * Toggles on isFlashOn every 500 ms with no limit; only terminateExecution or an error ends
     * it, by setting isResultSent.
     */
    public Runnable continuousFlashRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (!isResultSent) {
                    if (!isFlashOn) {
                        handler.postDelayed(this, 500L);
                        setFlashOn();
                    } else {
                        handler.postDelayed(this, 500L);
                        setFlashOff();
                    }
                    count++;

                } else {

                    // Reached only after finishTest has set isResultSent, so setResult's guard
                    // skips reporting, and with no repost the loop ends here. cancelTimer never
                    // removes this runnable, so this check is what stops it.
                    setResult(10001);
                }
            } catch (Exception e) {
                LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "continuousFlashRunnable ", "excp " + e.getMessage());
                setError(e);
            }
        }
    };


    /**
     * This method finish test operation on terminating test.
     */
    private void finishTest() {

        try {
            LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "finishTest ", "");
            // Set before anything else, so a pending runnable tick stops and later setResult or
            // setError calls skip reporting.
            isResultSent = true;
            if (isFlashOn) {
                try {
                    // Failures turning the torch off are ignored here so that the camera release
                    // below still runs.
                    setFlashOff();
                } catch (Exception e) {
                }
            }

            releaseCameraAndPreview();

        } catch (Exception e) {
            LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "finishTest ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Releases the camera if it was opened.
     */
    private void releaseCameraAndPreview() {
        if (camera_ != null) {

            LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "releaseCameraAndPreview ", " ");
            camera_.stopPreview();
            camera_.release();
            camera_ = null;
        }
    }


    private void setResult(int testResultState) {

        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setResult  ", " testResultState " + testResultState);
        if (!isResultSent) {
            finishTest();
            // finishTest has already set isResultSent and tried to turn the torch off. The off
            // attempt below therefore runs only if that failed, and the nested setError is skipped
            // by its own guard.
            cancelTimer();
            if (isFlashOn) {
                try {
                    setFlashOff();
                } catch (Exception e) {
                    setError(e);
                }
            }
            result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            // The expected blink count as text. It is 0 in continuous mode, where randomFlash
            // never sets it.
            result.setData(String.valueOf(FLASH_COUNT));
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            } else
                LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setResult  ", "sUpdateUIListner is null");
        }
    }

    private void setResult(int testResultState, int reason) {

        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResultState + " Reason " + reason);
        if (!isResultSent) {
            finishTest();
            cancelTimer();
            if (isFlashOn) {
                try {
                    setFlashOff();

                } catch (Exception e) {
                    setError(e);
                }
            }
            result = new Result();
            result.setTestId(mTestId);
            result.setReasonCode(reason);
            result.setTestResult(testResultState);
            result.setData(String.valueOf(FLASH_COUNT));
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            } else
                LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setResult  ", "sUpdateUIListner is null");
        }
    }

    /**
     * This method setup result in case of error.
     *
     * @param exception
     * @see #setError(Exception, int)
     */
    private void setError(Exception exception) {

        LoggerSDK.getInstance().log( mContext, Log.ERROR, TAG, "setError  ", "error message " + exception.getMessage());

        if (!isResultSent) {

            finishTest();
            cancelTimer();
            if (isFlashOn) {
                try {
                    setFlashOff();
                } catch (Exception ex) {
                }
            }
            result = new Result();
            result.setTestId(mTestId);
            result.setException(exception);
            // This variant always reports result 2 with reason 118, unlike setError(Exception,
            // int), which reports 0 with the caller's reason.
            result.setTestResult(2);
            result.setReasonCode(118);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }

        }
    }

    /**
     * Used for camera failures: reason 121 from startFlashTest and 302 from setFlashOn.
     */
    public final void setError(Exception exception, int reasonCode) {

        LoggerSDK.getInstance().log( mContext, Log.ERROR, TAG, "setError  ", "error message " + exception.getMessage());
        if (!isResultSent) {

            finishTest();
            cancelTimer();
            if (isFlashOn) {
                try {
                    setFlashOff();
                } catch (Exception ex) {
                }
            }
            result = new Result();
            result.setTestId(mTestId);
            result.setException(exception);
            result.setTestResult(0);
            result.setReasonCode(reasonCode);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }

        }
    }

    public final void startFlashTest() {
        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "startFlashTest ", "");
        try {
            setUpCamera();
        } catch (Exception exception) {
            LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "startFlashTest  ", "excp " + exception.getMessage());
            setError(exception, 121);

        }
    }

    /**
     * This method gets the back camera id and starts the flash sequence
     *
     * @throws Exception
     */
    private void setUpCamera() throws Exception {


        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setUpCamera  ", "");
        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        // Takes the first id from getCameraIdList. An empty list throws here, and startFlashTest
        // reports that with reason 121.
        mCameraId = mCameraManager.getCameraIdList()[0];
        if(new JsonUtil().getExecutionMode(mContext) == 1 || new JsonUtil().getExecutionMode(mContext) == 6 || new JsonUtil().getExecutionMode(mContext) == 5) {
            handler.post(continuousFlashRunnable);

        } else {
            handler.post(randomFlashRunnable);

        }
    }


    public final void setFlashOn() {

        // Set before the call, so that if setTorchMode throws, finishTest still attempts to turn
        // the torch off.
        isFlashOn = true;
        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setFlashOn  ", "");
        try {
            mCameraManager.setTorchMode(mCameraId, true);

        } catch (Exception exception) {
            LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setFlashOn  ", "excp " + exception.getMessage());
            setError(exception, 302);

        }
    }

    /**
     * Throws to the caller, and clears isFlashOn only after the torch call succeeds, so a failed
     * off keeps the flag true.
     */
    public final void setFlashOff() throws Exception {

        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setFlashOff  ", "");
        mCameraManager.setTorchMode(mCameraId, false);
        isFlashOn = false;
    }


    private void cancelTimer() {
        // Removes only randomFlashRunnable; the continuous runnable stops through its own
        // isResultSent check on its next tick.
        if (handler != null && randomFlashRunnable != null)
            handler.removeCallbacks(randomFlashRunnable);
    }

}
