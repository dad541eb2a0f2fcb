/*
 * Runs a vibration test. It picks a random pulse count from one to four, then either pulses the
 * vibrator that many times on a Handler timer or, in some execution modes, vibrates continuously
 * until it is terminated. executeBehaviour leads through setUpTest and startTest to randomVibrate
 * and startVibrationTest, and the Runnable drives the timed pulses. A single Result goes to the UI
 * listener with the pulse count as its data. isResultSent, set by finishTest, turns later
 * setResult or setError calls into no-ops and makes a queued Runnable stop itself.
 */
package com.pelritix.testlogic;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;

import java.security.SecureRandom;

public class Vibration extends TestParent implements ITestBehaviour {
    public static final String TAG = "VibrationTest";
    public Context mContext;
    public int inputNumber = -1;
    /**
     * Number of pulses the timed mode plays, and the value reported as result data; it stays 0
     * until randomVibrate runs.
     */
    public int VIBRATE_COUNT = 0;
    public Handler handler;
    /**
     * Step counter for the Runnable, advanced once per run: even values vibrate and odd values are
     * pauses.
     */
    public int count = 0;
    public Result result;
    /**
     * Set by finishTest; once true, result and error reporting are skipped and the Runnable
     * cancels itself.
     */
    public boolean isResultSent = false;
    /**
     * Held only for the continuous mode so finishTest can cancel the repeating vibration; the
     * timed mode uses a local Vibrator.
     */
    public Vibrator vib;
    public Vibration(Context context){
        mContext = context;
        // The no-argument Handler binds to the calling thread's Looper, so this object must be
        // built on a thread that has one, normally the main thread.
        handler = new Handler();
    }


    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"executeBehaviour "," ");
        setUpTest();

    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"terminateExecution "," ");
        // Stops any vibration and marks the result as sent, so a timer step still queued cancels
        // itself instead of reporting.
        finishTest();

    }

    @Override
    public void pauseExecution() {

    }

    @Override
    public void executeBehaviourBackground() {

    }

    private void setUpTest(){
        // Set before starting so every Result built later carries this test id.
        mTestId = 4008;
        startTest();
    }

    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"startTest ","");
            randomVibrate();
        } catch (Exception e){
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"startTest ","exc "+e.getMessage());
            setError(e);
        }
    }

    public final void randomVibrate() {
        // nextInt(4) yields 0 to 3, which the switch maps to 1 to 4 pulses; for example, 2 gives
        // VIBRATE_COUNT 3.
        inputNumber = new SecureRandom().nextInt(4);
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"randomVibrate ","inputNumber "+ inputNumber);
        switch (inputNumber){
            case 0:
                VIBRATE_COUNT = 1;
                break;
            case 1:
                VIBRATE_COUNT = 2;
                break;
            case 2:
                VIBRATE_COUNT = 3;
                break;
            case 3:
                VIBRATE_COUNT = 4;
                break;
            default:
                break;
        }
        startVibrationTest();
    }

    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"finishTest "," ");
            if(vib != null) {
                vib.cancel();
            }
            isResultSent = true;
        } catch (Exception e){
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"finishTest ","excep "+e.getMessage());
            e.printStackTrace();
        }
    }

    private void setResult(int testResultState) {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"setUpResult  "," testResultState "+testResultState);
        if(!isResultSent) {
            // finishTest sets isResultSent first, so any second call, for example from a late
            // Runnable, is ignored.
            finishTest();
            cancelTimer();
            result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(String.valueOf(VIBRATE_COUNT));
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    private void setResult(int testResultState, int reason) {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"setUpResult  "," testResultState "+testResultState + " Reason "+reason);
        if(!isResultSent) {
            finishTest();
            cancelTimer();
            result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(String.valueOf(VIBRATE_COUNT));
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }


    private void setError(Exception e) {
        LoggerSDK.getInstance().log(mContext,Log.ERROR,TAG,"setError  ","error message "+ e.getMessage());
        if(!isResultSent) {
            finishTest();
            cancelTimer();
            result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            // Errors report fixed result 2 and reason 118, with no pulse count as data.
            result.setTestResult(2);
            result.setReasonCode(118);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }

    }

    public final void startVibrationTest() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"startVibrationTest ","");
        // In these execution modes the device vibrates continuously until the test is finished
        if(new JsonUtil().getExecutionMode(mContext) == 1
                || new JsonUtil().getExecutionMode(mContext) == 5
        || new JsonUtil().getExecutionMode(mContext) == 6){
            vib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern {0, 500, 500} means no delay, 500 ms on and 500 ms off, and repeat index
            // 0 loops it. No result is sent from this branch, so it runs until finishTest cancels
            // vib.
            long[] pattern = {0, 500, 500};
            if (vib != null) {
                vib.vibrate(pattern,0);
            }

        } else {
            try {
                // Posting instead of calling run directly makes the first pulse start on the
                // Handler's thread.
                handler.post(runnable);
            } catch (Exception e){
                LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"startVibrationTest ","excp "+e.getMessage());
                setError(e);
            }
        }
    }

    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isResultSent) {
                    // The limit (VIBRATE_COUNT - 1) * 2 makes even counts vibrate and odd counts
                    // pause, with each run 500 ms apart. With VIBRATE_COUNT 3 the limit is 4:
                    // counts 0, 2 and 4 vibrate, 1 and 3 pause, and the run at count 5 reports
                    // success about 2.5 s after the start.
                    if (count <= ((VIBRATE_COUNT - 1) * 2)) {
                        if ((count % 2) == 0) {
                            handler.postDelayed(this, 500);
                            Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            if (vib != null) {
                                vib.vibrate(500);
                            }
                        } else {
                            handler.postDelayed(this, 500);
                        }
                        count++;
                    } else {
                        setResult(10001);
                    }
                } else {
                    // Reached when terminateExecution ran first; removes any copy of this Runnable
                    // still queued.
                    cancelTimer();
                }
            } catch (Exception e) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "runnable ", "excp " + e.getMessage());
                setError(e);
            }
        }
    };

    private void cancelTimer(){
        // removeCallbacks drops every pending post of this Runnable on the handler.
        if(handler != null && runnable != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "cancelTimer ", " ");
            handler.removeCallbacks(runnable);
        }
    }

}
