package com.pelritix.testlogic;

import android.content.Context;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * @Class: StressTestBatteryDrainLogic
 * Battery Drain test logic
 */
public class StressTestBatteryDrainLogic {

    /**
     * Log tag passed to LoggerSDK by every method in this class.
     */
    public final String TAG = "StressTestBatteryDrainLogic";
    /**
     * Allowed drain per unit of testTimeout. For example, a testTimeout of 20 allows a drop of 20
     * * 0.75 = 15.0 levels.
     */
    public static final double BATTERY_DRAIN_SLOPE_VALUE = 0.75;
    public List<Integer> batteryDrainList = new ArrayList<>();
    public int testTimeout;
    public Context mContext;

    /**
     * @description default constructor
     */
    public StressTestBatteryDrainLogic() {
    }

    /**
     * @param context, timeOut
     * @description parameterized constructor
     */
    public StressTestBatteryDrainLogic(Context context, int timeOut) {
        this.testTimeout = timeOut;
        this.mContext = context;
    }

    /**
     * @param batteryLevel battery level to record, ignored unless greater than zero
     */
    public void recordBatteryDrain(int batteryLevel) {
        // Zero and negative readings are never stored, so they can't become the minimum and widen
        // the measured drop.
        if (batteryLevel > 0)
            batteryDrainList.add(batteryLevel);
    }

    /**
     * @param maxBatteryLevel, minBatteryLevel, file
     * @description builds the result object from the highest and lowest recorded battery levels
     * @returns Result
     */
    public final Result buildResponse(int maxBatteryLevel, int minBatteryLevel, File file) {

        Result result = new Result();
        result.setTestId(9051);
        // Drop = max - min, compared strictly against the threshold. With testTimeout 20
        // (threshold 15.0), max 90 and min 74 give 16 > 15, so result 0 with reason 9102; a drop
        // of exactly 15 does not take this branch.
        double check = testTimeout * BATTERY_DRAIN_SLOPE_VALUE;
        if ((maxBatteryLevel - minBatteryLevel) > check) {
            result.setTestResult(0);
            result.setReasonCode(9102);
            HashMap<String, Object> data = new HashMap<>();
            data.put("Min battery level", minBatteryLevel);
            data.put("Max battery level", maxBatteryLevel);
            data.put("Battery drain threshold", check);
            // file must be non-null here and in the other branches, since getAbsolutePath is
            // called on it.
            data.put("File", file.getAbsolutePath());
            result.setData(data);
        } else if (batteryDrainList.size() > 0) {
            result.setTestResult(1);
            result.setReasonCode(9151);
            HashMap<String, Object> data = new HashMap<>();
            data.put("Min battery level", minBatteryLevel);
            data.put("Max battery level", maxBatteryLevel);
            data.put("Battery drain threshold", check);
            data.put("File", file.getAbsolutePath());
            result.setData(data);
        } else {
            result.setTestResult(0);
            result.setReasonCode(9104);
            HashMap<String, Object> data = new HashMap<>();
            data.put("File", file.getAbsolutePath());
            result.setData(data);
        }
        return result;
    }

    /**
     * @param file
     * @description builds the result object from the recorded battery levels, or an empty-data result if none were recorded
     * @returns Result
     */
    public Result getBatteryDrainResult(File file) {
        Result testResult;
        // Collections.max/min throw NoSuchElementException on an empty list, so the empty case is
        // built here instead.
        if (batteryDrainList != null && batteryDrainList.size() > 0) {
            int maxBatteryLevel = Collections.max(batteryDrainList);
            int minBatteryLevel = Collections.min(batteryDrainList);
            testResult = buildResponse(maxBatteryLevel, minBatteryLevel, file);
        } else {
            testResult = new Result();
            testResult.setTestId(9051);
            testResult.setTestResult(0);
            testResult.setReasonCode(9104);
            HashMap<String, Object> data = new HashMap<>();
            // This branch stores the File object itself, while buildResponse stores the path
            // String under the same "File" key.
            data.put("File", file);
            testResult.setData(data);
        }
        return testResult;
    }

    /**
     * @param exception
     * @description builds the result object for an exception
     * @returns Result
     */
    public Result getBatteryDrainResult(Exception exception) {
        // Exception results always use state 2 and reason 2 and carry no data map.
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getBatteryDrainResult: ", "Exception:" + exception.getMessage());
        Result result = new Result();
        result.setTestId(9051);
        result.setTestResult(2);
        result.setReasonCode(2);
        result.setException(exception);
        result.setData(null);
        return result;
    }

    /**
     * @param state, code
     * @description builds the result object for the given state and reason code
     * @returns Result
     */
    public Result getBatteryDrainResult(int state, int code) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getBatteryDrainResult: ", "state:" + state + " reasonCode:" + code);
        Result result = new Result();
        result.setTestId(9051);
        result.setTestResult(state);
        result.setReasonCode(code);
        result.setData(null);
        return result;
    }
}
