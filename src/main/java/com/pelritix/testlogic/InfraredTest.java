/*
 * Runs an infrared emitter check with test id 3011. startTest checks the TRANSMIT_IR permission,
 * device support for the test id and the presence of an IR emitter, and reports any failure
 * through setResult. When every check passes it posts a self-repeating Runnable on the Handler,
 * which transmits a fixed pattern once per second. terminateExecution calls finishTest, which
 * removes the Runnable and drops both references, so transmission runs from a successful start
 * until termination.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Handler;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

public class InfraredTest extends TestParent implements ITestBehaviour {

    public boolean isResultSent = false;
    public static final String TAG = "InfraredTest";
    public Context mContext;
    public ConsumerIrManager consumerIrManager;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this test, and that thread must have one.
     */
    public Handler handler = new Handler();
    /**
     * Re-posts itself before transmitting, so a transmission is due every 1000 ms until finishTest
     * removes the pending callback.
     */
    public Runnable runnable = new Runnable() {
        public void run() {
            handler.postDelayed(this, 1000); //for interval...
            startIREmitter(); //call your function in every second...
        }
    };

    public InfraredTest(Context context) {
        mContext = context;
    }

    @Override
    public void executeBehaviour() {
        setUpTest();
    }

    @Override
    public void executeBehaviourBackground() {

    }

    @Override
    public void pauseExecution() {

    }

    @Override
    public void terminateExecution() {
        finishTest();
    }

    private void setUpTest() {
        // Set before startTest because the feature check and every Result read it.
        mTestId = 3011;
        startTest();
    }

    private void startTest() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest ", " ");
        String[] permission_to_check = new String[]{Manifest.permission.TRANSMIT_IR};
        boolean hasPermission = new SDKPermissionHandler().isPermissionGranted(mContext, permission_to_check);

        // Checks run in order and stop at the first failure. A missing permission reports reason
        // 107, and an unsupported feature, no IR service or no emitter each report reason 113, all
        // with result 10004.
        if (hasPermission) {
            boolean isFeatureSupportedOnDevice = new AppUtils(mContext).isFeatureSupportedOnDevice(mContext, mTestId);
            if (isFeatureSupportedOnDevice) {
                consumerIrManager = (ConsumerIrManager) mContext.getApplicationContext().getSystemService(Context.CONSUMER_IR_SERVICE);
                if (consumerIrManager != null) {
                    if (consumerIrManager.hasIrEmitter()) {
                        // Posted rather than run directly, so the first transmission happens on
                        // the Handler's thread without delay.
                        handler.post(runnable);
                    } else {
                        setResult(10004, 113);
                    }
                } else {
                    setResult(10004, 113);
                }
            } else {
                setResult(10004, 113);
            }
        } else {
            setResult(10004, 107);
        }
    }

    public final void startIREmitter() {
        // Durations alternate on and off, starting with an on period, and
        // ConsumerIrManager.transmit takes them in microseconds on a 40000 Hz carrier. The 36
        // entries end on the long off gap that separates one burst from the next.
        int[] pattern = {1901, 4453, 625, 1614, 625, 1588, 625, 1614, 625, 442, 625, 442, 625, 468, 625, 442, 625, 494, 572,
                1614, 625, 1588, 625, 1614, 625, 494, 572, 442, 651, 1588, 625, 1614, 625, 1588, 625, 48958};
        // Guards against a call before startTest has fetched the service.
        if (consumerIrManager != null)
            consumerIrManager.transmit(40000, pattern);
    }

    private void setResult(int result) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + result);
        if (!isResultSent) {
            finishTest();
            Result mResult = new Result();
            mResult.setTestId(mTestId);
            mResult.setTestResult(result);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(mResult);
            }
        }
    }

    /**
     * Stops the repeating transmission through finishTest before building the Result, then hands
     * it to sUpdateUIListner if one is set; with no listener the result is only logged.
     */
    private void setResult(int result, int reasonCode) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + result + " reason" + reasonCode);
        if (!isResultSent) {
            finishTest();
            Result mResult = new Result();
            mResult.setTestId(mTestId);
            mResult.setTestResult(result);
            mResult.setReasonCode(reasonCode);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(mResult);
            }
        }
    }

    private void setError(Exception ex) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError ", "Error " + ex.getMessage());
        if (!isResultSent) {
            finishTest();
            Result mResult = new Result();
            mResult.setTestId(mTestId);
            mResult.setException(ex);
            mResult.setTestResult(2);
            mResult.setReasonCode(118);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(mResult);
            }
        }
    }

    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "finishTest ", " ");
            if (handler != null) {
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
            }
            // Both references are dropped, so a second call skips the removal because handler is
            // null.
            handler = null;
            runnable = null;
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "finishTest ", "excp " + ex.getMessage());
            ex.printStackTrace();
        }
    }

}
