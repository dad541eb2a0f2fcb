package com.pelritix.testlogic;

import android.content.Context;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * @Class: StressTestBatteryTempLogic
 * Battery Temp test logic
 */
public class StressTestBatteryTempLogic {

    public final String TAG = "StressTestBatteryTempLogic";
    /**
     * Defaults are 45 and 3. The constructor replaces them only when given an Integer.
     */
    public int BATTERY_TEMP_THRESHOLD_VALUE;
    public int BATTERY_TEMP_LIST_SIZE_CHECK;
    public LinkedList<Integer> batteryTempLinkedList = new LinkedList<>();
    public LinkedList<Integer> batteryTempCollectionLlist = new LinkedList<>();
    public boolean isbatteryTempTestResultCalculated = false;
    public Context mContext;

    /**
     * @description default constructor
     */
    public StressTestBatteryTempLogic() {
        BATTERY_TEMP_THRESHOLD_VALUE = 45;
        BATTERY_TEMP_LIST_SIZE_CHECK = 3;
    }

    /**
     * @param context, threshold, arraySize
     * @description parameterized constructor
     */
    public StressTestBatteryTempLogic(Context context, Object threshold, Object arraySize) {
        this.mContext = context;
        BATTERY_TEMP_THRESHOLD_VALUE = 45;
        BATTERY_TEMP_LIST_SIZE_CHECK = 3;

        // instanceof is already false for null. Any non-Integer value (a Long, a String) keeps the
        // default silently.
        if (threshold != null && (threshold instanceof Integer))
            BATTERY_TEMP_THRESHOLD_VALUE = (int) threshold;
        if (arraySize != null && (arraySize instanceof Integer))
            BATTERY_TEMP_LIST_SIZE_CHECK = (int) arraySize;
    }

    /**
     * @param batteryTemp battery temperature to record
     */
    public void recordBatteryTemp(int batteryTemp) {
        /**
         * record only battery temperature whichever are greater than zero
         */
        if (batteryTemp > 0 && !(isbatteryTempTestResultCalculated)) {
            /**
             * add battery temp in linked list
             */
            batteryTempLinkedList.add(batteryTemp);
            // Unlike the sliding window above, this list keeps every accepted reading. It is used
            // only for the highest-temperature figure.
            batteryTempCollectionLlist.add(batteryTemp);

            // The window slides. Each evaluation either latches the result or drops the oldest
            // value, so the size goes back to one below the check size. With threshold 45 and size
            // 3, readings 44, 46, 47 count 2 and drop 44; a further 48 makes 46, 47, 48 and
            // latches.
            if (batteryTempLinkedList.size() == BATTERY_TEMP_LIST_SIZE_CHECK) {
                /**
                 * if linked list size equal to specified size value then trigger this method
                 */
                evaluateBatteryTemp();
            }
        }
    }

    /**
     * @description compares the collected battery temp values against the threshold and marks the result as calculated if all of them meet it
     */
    public final void evaluateBatteryTemp() {
        // Counts window entries at or above the threshold (inclusive).
        int tempThresholdCheck = 0;

        /**
         * check status of each battery temperature value in the lists
         */
        for (int i = 0; i < batteryTempLinkedList.size(); i++) {
            if (batteryTempLinkedList.get(i) >= BATTERY_TEMP_THRESHOLD_VALUE)
                tempThresholdCheck++;
        }

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "batteryTemp tempThresholdCheck : ", tempThresholdCheck + "");
        /**
         * if battery temperatures in all the linked list values are above threshold value leads to attain result if not removes the first value from the linked list
         */
        if (tempThresholdCheck == BATTERY_TEMP_LIST_SIZE_CHECK)
            isbatteryTempTestResultCalculated = true;
        else
            batteryTempLinkedList.removeFirst();
    }

    /**
     * @param file
     * @description builds the result object from the recorded battery temperatures
     * @returns Result
     */
    public final Result buildResponse(File file) {

        Result result = new Result();
        result.setTestId(9052);
        if (isbatteryTempTestResultCalculated) {
            result.setTestResult(0);
            result.setReasonCode(9101);

            // The array is sized to the check size and the loop guards the index, so a longer
            // window cannot overflow it.
            Object[] batteryTemp = new Object[BATTERY_TEMP_LIST_SIZE_CHECK];
            for (int i = 0; i < batteryTempLinkedList.size(); i++) {
                if (i < BATTERY_TEMP_LIST_SIZE_CHECK)
                    batteryTemp[i] = batteryTempLinkedList.get(i);
            }
            HashMap<String, Object> data = new HashMap<>();
            data.put("Battery Temperature data set", batteryTemp);
            // Non-empty here because latching needs at least one recorded reading.
            data.put("Highest Temperature ", Collections.max(batteryTempCollectionLlist));
            data.put("File", file.getAbsolutePath());
            result.setData(data);

        } else {
            // Window values exist but never all met the threshold together: result 1, reason 9152.
            if (batteryTempLinkedList.size() > 0) {
                result.setTestResult(1);
                HashMap<String, Object> data = new HashMap<>();
                data.put("Highest Temperature ", Collections.max(batteryTempCollectionLlist));
                data.put("File", file.getAbsolutePath());
                result.setData(data);
                result.setReasonCode(9152);
            } else {
                // No positive reading was ever recorded.
                result.setTestResult(0);
                result.setReasonCode(9104);
                HashMap<String, Object> data = new HashMap<>();
                data.put("File", file.getAbsolutePath());
                result.setData(data);
            }
        }
        return result;
    }

    /**
     * @param file
     * @description builds the result object from the recorded battery temperatures
     * @returns Result
     */
    public Result getBatteryTempResult(File file) {
        return buildResponse(file);
    }

    /**
     * @param exception
     * @description builds the result object for an exception
     * @returns Result
     */
    public Result getBatteryTempResult(Exception exception) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getBatteryTempResult: ", "Exception:" + exception.getMessage());
        Result result = new Result();
        result.setTestId(9052);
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
    public Result getBatteryTempResult(int state, int code) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getBatteryTempResult: ", "state:" + state + " reasonCode:" + code);
        Result result = new Result();
        result.setTestId(9052);
        result.setTestResult(state);
        result.setReasonCode(code);
        result.setData(null);
        return result;
    }
}
