package com.pelritix.testlogic;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * @Class: StressTestPerformanceLogic
 * Device Performance test logic
 */
public class StressTestPerformanceLogic {

    public final String TAG = "StressTestPerformanceLogic";
    /**
     * Defaults are window 5 and CPU and RAM thresholds of 80. The constructor overrides each only
     * when given an Integer.
     */
    public int PERFORMANCE_LIST_SIZE_CHECK;
    public int PERFORMANCE_CPU_THRESHOLD_VALUE;
    public int PERFORMANCE_RAM_THRESHOLD_VALUE;
    public LinkedList<Float> cpuLinkedList = new LinkedList<>();
    public LinkedList<Float> ramLinkedList = new LinkedList<>();
    public LinkedList[] cpuCoreListArray;
    public boolean isPerformanceTestResultCalculated = false;
    public boolean isCpuCoreValuesPresent = true;
    public int noOfCores = 1;
    public Context mContext;

    /**
     * @description default constructor
     */
    public StressTestPerformanceLogic() {
        PERFORMANCE_CPU_THRESHOLD_VALUE = 80;
        PERFORMANCE_RAM_THRESHOLD_VALUE = 80;
        PERFORMANCE_LIST_SIZE_CHECK = 5;
    }

    /**
     * @param context, cpuThresholdValue, ramThresholdValue, arraySize
     * @description parameterized constructor
     */
    public StressTestPerformanceLogic(Context context, Object cpuThresholdValue, Object ramThresholdValue, Object arraySize) {
        this.mContext = context;
        PERFORMANCE_CPU_THRESHOLD_VALUE = 80;
        PERFORMANCE_RAM_THRESHOLD_VALUE = 80;
        PERFORMANCE_LIST_SIZE_CHECK = 5;

        if (cpuThresholdValue != null && (cpuThresholdValue instanceof Integer))
            PERFORMANCE_CPU_THRESHOLD_VALUE = (int) cpuThresholdValue;
        if (ramThresholdValue != null && (ramThresholdValue instanceof Integer))
            PERFORMANCE_RAM_THRESHOLD_VALUE = (int) ramThresholdValue;
        if (arraySize != null && (arraySize instanceof Integer))
            PERFORMANCE_LIST_SIZE_CHECK = (int) arraySize;


        // One list per reported core, each created up front so per-core indexing never meets a
        // null slot.
        DeviceUtils deviceUtils = new DeviceUtils(context);
        noOfCores = deviceUtils.getNumCores();
        cpuCoreListArray = new LinkedList[noOfCores];

        for (int i = 0; i < noOfCores; i++)
            cpuCoreListArray[i] = new LinkedList();
    }

    /**
     * @param cpuValue, ramValue, cpuCoreList
     */
    public void recordPerformanceData(float cpuValue, float ramValue, ArrayList<Integer> cpuCoreList) {

        // After latching, nothing more is recorded, so the windows keep the values that met the
        // threshold.
        if (!isPerformanceTestResultCalculated) {
            // if test result is not captured
            ramLinkedList.add(ramValue);
            // RAM is appended on every call. Below API 26 the single cpuValue is used; from 26 on,
            // the per-core list is used and cpuValue is ignored.
            if (Build.VERSION.SDK_INT < 26) {
                // For Android version less than 26 below logic will be executed
                // add CPU value

                cpuLinkedList.add(cpuValue);
                if (cpuLinkedList.size() == PERFORMANCE_LIST_SIZE_CHECK && ramLinkedList.size() == PERFORMANCE_LIST_SIZE_CHECK) {
                    evaluatePerformanceTest();
                }
            } else {
                // For Android version 26 or greater below logic will be executed.
                // Use per-core CPU values for evaluation
                if (cpuCoreList.size() > 0) {
                    isCpuCoreValuesPresent = true;
                    for (int i = 0; i < cpuCoreList.size(); i++) {
                        // Indexes line up with cpuCoreListArray, so the list may hold at most
                        // noOfCores entries, otherwise ArrayIndexOutOfBoundsException.
                        cpuCoreListArray[i].add(cpuCoreList.get(i));
                        Log.e("DSDK-CPU_CORE", "recordPerformanceData value added ");
                    }
                } else {
                    // Only core 0 receives a 0, so its list still grows and the window still
                    // advances. The other cores get nothing this round.
                    isCpuCoreValuesPresent = false;
                    // adding zero for core value
                    cpuCoreListArray[0].add(0);
                }
                // Only core 0's size decides when to evaluate; other cores may hold fewer values.
                if (cpuCoreListArray[0].size() == PERFORMANCE_LIST_SIZE_CHECK && ramLinkedList.size() == PERFORMANCE_LIST_SIZE_CHECK) {
                    evaluatePerformanceTestCoreLogic();
                }
            }
        }
    }

    /**
     * @description This is the calculation for the multi-core DUTs.
     */
    public final void evaluatePerformanceTestCoreLogic() {
        Log.e("DSDK-CPU_CORE", "evaluatePerformanceTestCoreLogic ");
        int cpuCheck = 0;
        int ramCheck = 0;

        // Every entry on every core counts. With 4 cores and a window of 5, all 20 samples must
        // reach the CPU threshold. If any core list is short, as in the zero-fill case, only the
        // RAM route can latch.
        for (int i = 0; i < cpuCoreListArray.length; i++) {
            LinkedList<Integer> cpuCoreList = cpuCoreListArray[i];
            for (int j = 0; j < cpuCoreList.size(); j++) {
                int cpuCore = cpuCoreList.get(j);
                Log.e("DSDK-CPU_CORE", " cpu check for " + i + " value is " + cpuCore);
                if (cpuCore >= PERFORMANCE_CPU_THRESHOLD_VALUE) {
                    cpuCheck++;

                    Log.e("DSDK-CPU_CORE", "cpu cross threshold for " + cpuCore);
                }
            }
        }
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "cpuThresholdCheck : ", cpuCheck + "");
        Log.e("DSDK-CPU_CORE", "cpuThresholdCheck " + cpuCheck);
        for (int i = 0; i < ramLinkedList.size(); i++) {
            if (ramLinkedList.get(i) >= PERFORMANCE_RAM_THRESHOLD_VALUE) {
                ramCheck++;
            }
        }
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "ramThresholdCheck : ", ramCheck + "");

        // result is calculated once all CPU core values or all RAM values cross the threshold
        if (cpuCheck == (noOfCores * PERFORMANCE_LIST_SIZE_CHECK) || ramCheck == PERFORMANCE_LIST_SIZE_CHECK) {
            isPerformanceTestResultCalculated = true;
        } else {

            // otherwise remove the first added element
            for (int i = 0; i < cpuCoreListArray.length; i++) {
                // isEmpty guard: cores that got no values in the zero-fill case would make
                // removeFirst throw NoSuchElementException.
                if (!cpuCoreListArray[i].isEmpty())
                    cpuCoreListArray[i].removeFirst();
            }
            // Holds exactly the window size here, so removal cannot fail.
            ramLinkedList.removeFirst();
        }
    }

    /**
     * @description compares the collected CPU and RAM values against their thresholds and marks the result as calculated if all values of either one meet it
     */
    public final void evaluatePerformanceTest() {
        int cpuCheck = 0;
        int ramCheck = 0;
        for (int i = 0; i < cpuLinkedList.size(); i++) {
            if (cpuLinkedList.get(i) >= PERFORMANCE_CPU_THRESHOLD_VALUE)
                cpuCheck++;
        }
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "cpuThresholdCheck : ", cpuCheck + "");

        for (int i = 0; i < ramLinkedList.size(); i++) {
            if (ramLinkedList.get(i) >= PERFORMANCE_RAM_THRESHOLD_VALUE)
                ramCheck++;
        }
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "ramThresholdCheck : ", ramCheck + "");

        // result is calculated once all CPU values or all RAM values cross the threshold
        if (cpuCheck == PERFORMANCE_LIST_SIZE_CHECK || ramCheck == PERFORMANCE_LIST_SIZE_CHECK)
            isPerformanceTestResultCalculated = true;
        else {
            cpuLinkedList.removeFirst();
            ramLinkedList.removeFirst();
        }
    }


    /**
     * @param file
     * @description builds the result object from the recorded CPU and RAM values
     * @returns Result
     */
    public final Result buildResponse(File file) {
        Result result;
        try {
            result = new Result();
            result.setTestId(9053);


            if (Build.VERSION.SDK_INT < 26) {
                // For Android version less than 26 below logic will be executed
                // Logic for calculation of test result
                if (isPerformanceTestResultCalculated) {
                    result.setTestResult(0);
                    result.setReasonCode(9103);

                    // Values are copied in recording order, oldest first.
                    Object[] ram = new Object[ramLinkedList.size()];
                    Object[] cpu = new Object[cpuLinkedList.size()];

                    for (int i = 0; i < ramLinkedList.size(); i++)
                        ram[i] = ramLinkedList.get(i);

                    for (int i = 0; i < cpuLinkedList.size(); i++)
                        cpu[i] = cpuLinkedList.get(i);

                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("Ram data set", ram);
                    data.put("Cpu data set", cpu);
                    data.put("File", file.getAbsolutePath());
                    result.setData(data);
                } else {
                    if (cpuLinkedList.size() > 0 || ramLinkedList.size() > 0) {
                        result.setTestResult(1);
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("File", file.getAbsolutePath());
                        result.setData(data);

                        result.setReasonCode(9153);
                    } else {
                        // no values recorded
                        result.setTestResult(0);
                        result.setReasonCode(9104);
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("File", file.getAbsolutePath());
                        result.setData(data);
                    }
                }
            } else {
                // For Android version 26 or greater below logic will be executed.
                // Use per-core CPU values for evaluation

                if (isPerformanceTestResultCalculated) {
                    // logic for calculation of test result
                    result.setTestResult(0);
                    result.setReasonCode(9103);

                    Object[] ram = new Object[ramLinkedList.size()];
                    // Each element is the per-core LinkedList itself, not a copy, so later changes
                    // to a list show up in the data.
                    Object[] cpu = new Object[cpuCoreListArray.length];

                    for (int i = 0; i < ramLinkedList.size(); i++)
                        ram[i] = ramLinkedList.get(i);

                    for (int i = 0; i < cpuCoreListArray.length; i++)
                        cpu[i] = cpuCoreListArray[i];

                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("Ram data set", ram);
                    data.put("Cpu data set", cpu);
                    data.put("File", file.getAbsolutePath());
                    result.setData(data);
                } else {
                    // True once any CPU core value or RAM value has been recorded.
                    if (((cpuCoreListArray.length > 0 && cpuCoreListArray[0].size() > 0) || ramLinkedList.size() > 0)) {
                        result.setTestResult(1);
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("File", file.getAbsolutePath());
                        result.setData(data);

                        result.setReasonCode(9153);
                    } else {
                        // no values recorded
                        result.setTestResult(0);
                        result.setReasonCode(9104);
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("File", file.getAbsolutePath());
                        result.setData(data);
                    }
                }
            }
        } catch (Exception exception) {
            result = getDevicePerformanceResult(exception);
        }
        return result;
    }

    /**
     * @param file
     * @description builds the result object from the recorded CPU and RAM values
     * @returns Result
     */
    public Result getDevicePerformanceResult(File file) {
        return buildResponse(file);
    }

    /**
     * @param exception
     * @description builds the result object for an exception
     * @returns Result
     */
    public Result getDevicePerformanceResult(Exception exception) {
        // Same state 2 / reason 2, no-data shape as the other test logic classes, with test id
        // 9053.
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getDevicePerformanceResult: ", "Exception:" + exception.getMessage());
        Result result = new Result();
        result.setTestId(9053);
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
    public Result getDevicePerformanceResult(int state, int code) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getDevicePerformanceResult: ", "state:" + state + " reasonCode:" + code);
        Result result = new Result();
        result.setTestId(9053);
        result.setTestResult(state);
        result.setReasonCode(code);
        result.setData(null);
        return result;
    }
}
