/*
 * Runs a queue of background child tests for parent id 10003 one at a time and saves one combined
 * result when the queue runs out or the run is stopped. setupTest stores the context and the
 * requested ids, registers this object as TestParent's background listener, tries to switch Wi-Fi
 * on, and then reads each child's configured index from the test suite JSON. Children with index 0
 * are dropped and the rest are ordered by index; if every index is zero, or two non-zero indexes
 * are equal, a config-error result is saved instead. initTest takes the head of listOfTest and
 * launchTest either records a result at once or starts the child's TestClass together with an
 * ExecutionTimer. Then onComplete or the timer's onFinish marks the head done, removes it and
 * calls initTest again, and saveResult persists through DBUtil and finishTest tears everything
 * down.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import com.pelritix.common.DeviceInfo;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.communicator.USDKController;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.DBUtil;
import com.pelritix.util.DeviceStatus;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minidev.json.JSONArray;

/**
 * Single shared coordinator: a child TestClass reports back through the UpdateBGTestListener
 * callbacks, and the inner ExecutionTimer ends a child that runs past its timeout. All progress
 * state lives in the public fields below, and initTest, launchTest, onComplete and
 * ExecutionTimer.onFinish all read and change that state.
 */
public class QuickCheckBackgroundTest implements TestParent.UpdateBGTestListener
{
    /**
     * Created lazily by getInstance. finishTest sets it back to null, so the next getInstance call
     * after a finished run returns a fresh object with empty lists and maps.
     */
    public static QuickCheckBackgroundTest sQuickCheckBackground;
    public static final String TAG = "QCBackground";
    public Context mContext;
    /**
     * Parent test id, fixed to 10003 in setupTest. It is the parent in every child-index and
     * timeout lookup, in the DB updates and in the combined ResultBuilder call.
     */
    public int mTestId;
    /**
     * Per-child results in the order they were recorded: skipped, timed-out and completed children
     * all add here. When the run ends, initTest or stopBGTest passes the whole list to
     * ResultBuilder.
     */
    public ArrayList<Result> mResultList = new ArrayList<>();
    public SDKPermissionHandler mRequestPermissionHandler;
    /**
     * Maps each child id to whether its result is already recorded. All 14 ids start as false in
     * setExecutionDefaultConfig. Every id placed in listOfTest needs an entry here, because
     * initTest and buildTotalResult unbox the value directly; initTest skips ids that are true,
     * and buildTotalResult fills in only ids that are false.
     */
    public final HashMap<Integer, Boolean> testResultStatus = new HashMap<>();
    /**
     * Tick interval of ExecutionTimer in milliseconds. onTick only logs, so this value does not
     * affect when a test times out.
     */
    public static int EXECUTION_COUNTDOWN_INTERVAL = 1000;
    public TestParent testParent;
    /**
     * Queue of child ids in ascending configured-index order. Index 0 is always the child that is
     * running or about to run, and every path that records a child's result removes index 0 before
     * calling initTest again.
     */
    public ArrayList<Integer> listOfTest = new ArrayList<>();
    public AppUtils appUtils;
    public int isTestStarted = 0;
    /**
     * currentTestId is the head id chosen by initTest, and onFinish switches on it to pick the
     * timeout result. timeout is in seconds. actionState 0 makes saveResult also notify
     * USDKController.
     */
    public int currentTestId = 0, timeout = 0, actionState = 0;
    /**
     * Non-null only while a timed child runs; cancelTimer cancels it and sets it back to null.
     */
    public ExecutionTimer executionTimer;
    /**
     * The child logic started by launchTest. terminateExecution stops it and clears the reference
     * before the next child starts.
     */
    public TestClass testLogicClass;
    /**
     * Wall-clock milliseconds at which the current child (or the pre-marking pass) began.
     * buildResult, onComplete and the 6002 branch derive start, end and duration from it.
     */
    public long childTestStartTime = 0;
    /**
     * Ids handed to setupTest. indeterminateDuplicateTest checks queued children against them,
     * including a membership test for 10001.
     */
    public List<Integer> mTestIdList;
    /**
     * Configured positions read from the suite JSON. A value of 0 means the child is not queued,
     * and equal non-zero values count as a configuration error.
     */
    public int magnetometerTestIndex, bluetoothTestIndex, wifiTestIndex, gpsTestIndex, agpsTestindex, carrierSignalOneIndex, carrierSignalTwoIndex, usbTestIndex, batteryChargingTestIndex, performanceTestIndex, sdCardIndex, batteryTempTestIndex, gyroscopeTestIndex, barometerIndex;
    public SDKContainerActivity.TestExecution testExecution;
    /**
     * Combined result that saveResult persists. stopBGTest with a state other than 4 or 5 saves
     * whatever value was last stored here.
     */
    public Result confirmResult;
    /**
     * Set by the sort comparator on the first pair of equal non-zero indexes, so that only one
     * config-error result is saved and the queue is never built.
     */
    public boolean isConfigError;
    /**
     * Reason codes whose results get zero start, end and duration in buildResult. initTest appends
     * the same codes on every launch, but repeated entries do not change the contains check.
     */
    public List<Integer> mListOfReasonCode = new ArrayList<>();

    /**
     * Private constructor, so getInstance is the only way to obtain an instance.
     */
    private QuickCheckBackgroundTest()
    {

    }

    /**
     * Returns the existing instance, or creates one on the first call and again after finishTest
     * has cleared the static reference.
     */
    public static QuickCheckBackgroundTest getInstance()
    {
        if (sQuickCheckBackground == null)
        {
            sQuickCheckBackground = new QuickCheckBackgroundTest();
        }
        return sQuickCheckBackground;
    }

    /**
     * Entry point of a run. The context must be stored first, since every later step logs or reads
     * system services through it. The listener is registered before any child starts so that
     * onComplete calls can reach this object. setExecutionDefaultConfig may start the first child,
     * or even save a final result, before this method returns.
     */
    public void setupTest(Context contextRef, List<Integer> iTestId)
    {
        mContext = contextRef;
        this.mTestIdList = iTestId;
        mRequestPermissionHandler = new SDKPermissionHandler();
        // Every child lookup and DB write below uses this parent id.
        mTestId = 10003;
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setupTest ", "");
        // The matching startQCB(false) call is in finishTest.
        QCBCommunicator.getInstance().startQCB(true);
        initListener();
        // Runs before the configuration is read, so Wi-Fi can already be on when the 1001 child
        // checks isWifiEnabled.
        turnONWif();
        setExecutionDefaultConfig();
    }


    /**
     * Resets the results, the queue and the per-child done flags, then parses the suite JSON and
     * hands it to setUpConfigurations, which builds and starts the queue.
     */
    private void setExecutionDefaultConfig()
    {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "");
        mResultList.clear();
        listOfTest.clear();
        // These 14 ids are the same set that setUpConfigurations indexes, so each queued id has a
        // done flag.
        testResultStatus.put(3006, false);
        testResultStatus.put(1002, false);
        testResultStatus.put(1001, false);
        testResultStatus.put(7002, false);
        testResultStatus.put(7001, false);
        testResultStatus.put(1004, false);
        testResultStatus.put(1005, false);
        testResultStatus.put(3005, false);
        testResultStatus.put(3007, false);
        testResultStatus.put(6002, false);
        testResultStatus.put(4010, false);
        testResultStatus.put(4013, false);
        testResultStatus.put(4009, false);
        testResultStatus.put(6001, false);
        isTestStarted = 1;
        testExecution = SDKContainerActivity.TestExecution.RUN;
        appUtils = new AppUtils(mContext);

        JsonUtil jsonUtils = new JsonUtil();
        String defaultJsonString = jsonUtils.getTestSuite(mContext);
        // Parsed with the default JsonPath configuration. getTestIndex relies on indefinite paths
        // coming back as a JSONArray.
        DocumentContext parsedDefaultContext = JsonPath.using(Configuration.defaultConfiguration()).parse(defaultJsonString);

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "default JSON " + defaultJsonString.toString());

        setUpConfigurations(parsedDefaultContext);
    }


    /**
     * Turns the parsed suite into listOfTest. It reads each child's index under mTestId and
     * rejects two cases: all indexes zero, or a duplicate non-zero index. Otherwise it keeps the
     * non-zero children in ascending index order, pre-marks requested duplicates, records the
     * start time and starts the first child.
     */
    private void setUpConfigurations(DocumentContext parsedDefaultContext)
    {
        SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();

        // getChildTestIndex builds the JSON path for parent mTestId and this child, and
        // getTestIndex returns the first array element or 0 when the value is absent or
        // unreadable.
        magnetometerTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 3006));
        bluetoothTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 1002));
        wifiTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 1001));
        gpsTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 7002));
        agpsTestindex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 7001));
        carrierSignalOneIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 1004));
        carrierSignalTwoIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 1005));
        gyroscopeTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 3005));
        barometerIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 3007));
        batteryTempTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 6002));
        performanceTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 4010));
        sdCardIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 4013));
        usbTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 4009));
        batteryChargingTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(mTestId, 6001));

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "magnetometerTestIndex " + magnetometerTestIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "bluetoothTestIndex " + bluetoothTestIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "wifiTestIndex " + wifiTestIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "gpsTestIndex " + gpsTestIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "agpsTestindex " + agpsTestindex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "carrierSignalOneIndex " + carrierSignalOneIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "carrierSignalTwoIndex " + carrierSignalTwoIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "gyroscopeTestIndex " + gyroscopeTestIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "barometerIndex " + barometerIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "batteryTempTestIndex " + batteryTempTestIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "performanceTestIndex " + performanceTestIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "sdCardIndex " + sdCardIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "usbTestIndex " + usbTestIndex);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "batteryChargingTestIndex " + batteryChargingTestIndex);

        // No child is configured to run, so a config-error result is saved straight away and
        // initTest is never reached.
        if (wifiTestIndex == 0 && bluetoothTestIndex == 0 && magnetometerTestIndex == 0 && gpsTestIndex == 0 && agpsTestindex == 0 && carrierSignalOneIndex == 0 && carrierSignalTwoIndex == 0 && barometerIndex == 0 && batteryTempTestIndex == 0 && performanceTestIndex == 0 && sdCardIndex == 0 && usbTestIndex == 0 && batteryChargingTestIndex == 0 && gyroscopeTestIndex == 0)
        {
            confirmResult = new ResultBuilder().getResult(10004, 105, null, null, mTestId);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpConfigurations ", "All indexes are 0, hence config error " + confirmResult.toJSON());
            saveResult(confirmResult, actionState);
        }
        else
        {
            // Child id to configured index, copied into a list below because a map's entries
            // cannot be sorted in place.
            Map<Integer, Integer> unsortedMap = new HashMap<Integer, Integer>();
            unsortedMap.put(3006, magnetometerTestIndex);
            unsortedMap.put(1002, bluetoothTestIndex);
            unsortedMap.put(1001, wifiTestIndex);
            unsortedMap.put(7002, gpsTestIndex);
            unsortedMap.put(7001, agpsTestindex);
            unsortedMap.put(1004, carrierSignalOneIndex);
            unsortedMap.put(1005, carrierSignalTwoIndex);
            unsortedMap.put(3005, gyroscopeTestIndex);
            unsortedMap.put(3007, barometerIndex);
            unsortedMap.put(6002, batteryTempTestIndex);
            unsortedMap.put(4010, performanceTestIndex);
            unsortedMap.put(4013, sdCardIndex);
            unsortedMap.put(4009, usbTestIndex);
            unsortedMap.put(6001, batteryChargingTestIndex);
            Set<Map.Entry<Integer, Integer>> mapSet = (Set<Map.Entry<Integer, Integer>>) unsortedMap.entrySet();

            List<Map.Entry<Integer, Integer>> mapList = new ArrayList<Map.Entry<Integer, Integer>>(mapSet);

            // Sort tests by configured index; two tests sharing a non-zero index is a configuration error
            Collections.sort(mapList, new Comparator<Map.Entry<Integer, Integer>>()
            {
                // Orders entries by ascending index. Example: 3006→0, 1001→1, 1002→2 sorts to
                // 3006, 1001, 1002, and the zero entry is dropped later. Ties at 0 are expected
                // and ignored. When two non-zero indexes are equal, for example both 3, the first
                // such comparison sets isConfigError and saves the error result from inside the
                // sort; the guard prevents a second save.
                public int compare(Map.Entry<Integer, Integer> entry1, Map.Entry<Integer, Integer> entry2)
                {
                    int comparison = entry1.getValue().compareTo(entry2.getValue());
                    if (comparison == 0 && entry1.getValue() != 0 && entry2.getValue() != 0 && !isConfigError)
                    {
                        isConfigError = true;
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpConfigurations ", "duplicate indexing");
                        confirmResult = new ResultBuilder().getResult(10004, 105, null, null, mTestId);
                        saveResult(confirmResult, actionState);
                        return comparison;
                    }
                    return comparison;
                }
            });
            // After a duplicate, saveResult has already run finishTest, so the queue is not built.
            if (!isConfigError)
            {
                for (Map.Entry<Integer, Integer> entry : mapList)
                {
                    // Index 0 means the child is configured off. Skipping it keeps it out of the
                    // queue, while its done flag stays false.
                    if (entry.getValue() == 0)
                    {
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpConfigurations ", "index value is 0: do not execute test " + entry.getKey());
                    }
                    else
                    {
                        listOfTest.add(entry.getKey());
                    }
                }
                // Must run before initTest so that children pre-marked as done are skipped rather
                // than launched.
                indeterminateDuplicateTest();
                // The list is non-empty here whenever some index is non-zero, because the all-zero
                // case took the branch above.
                if (listOfTest.size() > 0)
                {
                    new DBUtil().updateTestStartTime(mContext, mTestId, 0);
                    initTest();
                }
            }
        }
    }

    /**
     * Saves result
     */
    private void saveResult(Result iResult, int actionState)
    {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "saveResult ", "actionState " + actionState);
        if (iResult != null)
        {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "saveResult ", "result " + iResult.toJSON());
        }
        DBUtil dbUtil = new DBUtil();
        int testCount = 1;
        dbUtil.updateResultData(mContext, mTestId, iResult, iResult.getReasonCode(), dbUtil.isParentChildTest(mTestId), false, testCount);
        finishTest();
        if (actionState == 0)
        {
            new USDKController(mContext).backgroundTestResult();
        }
    }

    /**
     * Pre-records result 2 with reason 157 for queued children that should not run in this pass,
     * and marks them done so initTest skips them. A child matches if its id is in mTestIdList, or
     * if mTestIdList contains 10001 and the child has a non-zero index under parent 10001.
     * Example: mTestIdList [1001] and queue [3006, 1001] give 1001 a 157 result, and only 3006
     * runs.
     */
    private void indeterminateDuplicateTest()
    {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "indeterminateDuplicateTest ", "");
        if (listOfTest != null && mTestIdList != null)
        {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "indeterminateDuplicateTest ", "listOfTest and mTestIdList are not null");
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "indeterminateDuplicateTest ", "Size of listOfTest " + listOfTest.size());
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "indeterminateDuplicateTest ", "Size of mTestIdList " + mTestIdList.size());
            // Gives the 157 results a start time, because 157 is not in mListOfReasonCode and so
            // buildResult records real timing for it.
            childTestStartTime = System.currentTimeMillis();
            for (int listIndex = 0; listIndex < listOfTest.size(); listIndex++)
            {
                if (mTestIdList.contains(listOfTest.get(listIndex)))
                {
                    buildResult(listOfTest.get(listIndex), 2, 157, null, null);
                    testResultStatus.put(listOfTest.get(listIndex), true);
                }
                else if (mTestIdList.contains(10001))
                {
                    // The suite is re-read and re-parsed for every queued child that reaches this
                    // branch. The indexes are looked up under parent 10001 rather than mTestId.
                    SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
                    JsonUtil jsonUtils = new JsonUtil();
                    String defaultJsonString = jsonUtils.getTestSuite(mContext);
                    DocumentContext parsedDefaultContext = JsonPath.using(Configuration.defaultConfiguration()).parse(defaultJsonString);
                    int magnetometerTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(10001, 3006));
                    int bluetoothTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(10001, 1002));
                    int wifiTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(10001, 1001));
                    int carrierSignalOneIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(10001, 1004));
                    int carrierSignalTwoIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(10001, 1005));
                    int gyroscopeTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(10001, 3005));
                    int barometerIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(10001, 3007));
                    int batteryTempTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(10001, 6002));
                    int performanceTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(10001, 4010));
                    int sdCardIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(10001, 4013));
                    int agpsTestIndex = getTestIndex(parsedDefaultContext, sdkTestConfigConstant.getChildTestIndex(10001, 7001));
                    // This map has only 11 ids. 7002, 4009 and 6001 are absent, so the containsKey
                    // check below never pre-marks them through the 10001 branch.
                    Map<Integer, Integer> unsortedMap = new HashMap<Integer, Integer>();
                    unsortedMap.put(3006, magnetometerTestIndex);
                    unsortedMap.put(1002, bluetoothTestIndex);
                    unsortedMap.put(1001, wifiTestIndex);
                    unsortedMap.put(1004, carrierSignalOneIndex);
                    unsortedMap.put(1005, carrierSignalTwoIndex);
                    unsortedMap.put(3005, gyroscopeTestIndex);
                    unsortedMap.put(3007, barometerIndex);
                    unsortedMap.put(6002, batteryTempTestIndex);
                    unsortedMap.put(4010, performanceTestIndex);
                    unsortedMap.put(4013, sdCardIndex);
                    unsortedMap.put(7001, agpsTestIndex);

                    if (unsortedMap.containsKey(listOfTest.get(listIndex)) && unsortedMap.get(listOfTest.get(listIndex)) != 0)
                    {
                        buildResult(listOfTest.get(listIndex), 2, 157, null, null);
                        testResultStatus.put(listOfTest.get(listIndex), true);
                    }
                }
            }
        }
        else
        {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "indeterminateDuplicateTest ", "One of from listOfTest and mTestIdList is null");
        }
    }

    /**
     * Turn ON wifi
     */
    private void turnONWif()
    {
        try
        {
            if (!new AppUtils(mContext).isWifiAutoONOFFSupported(mContext))
                return;
            WifiManager wif = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wif != null)
            {
                if (!wif.isWifiEnabled())
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        return;
                    }
                    else
                    {
                        try
                        {
                            wif.setWifiEnabled(true);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }

            }
        }
        catch (Exception e)
        {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "turnONWif ", "excp " + e.getMessage());
        }
    }

    /**
     * Init test
     */
    public final void initTest()
    {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initTest ", " listofTest size " + listOfTest.size());
        if (listOfTest.size() > 0)
        {
            currentTestId = listOfTest.get(0);
            // Looked up with the parent id, so every child in the run shares one timeout value.
            timeout = getTestTimeOut(mContext, mTestId);
            if (testResultStatus.get(currentTestId))
            {
                if (listOfTest.size() > 0)
                {
                    listOfTest.remove(0);
                    initTest();
                }
            }
            else
            {
                // Reason codes for which no timing is recorded
                mListOfReasonCode.addAll(Arrays.asList(113, 124, 7101, 107, 1101, 2204, 7202, 127, 41301, 41301));

                launchTest(currentTestId);
            }
        }
        else
        {
            confirmResult = new ResultBuilder().getResult(10001, -1, mResultList, null, mTestId);
            saveResult(confirmResult, actionState);
        }
    }

    /**
     * Dispatches on the child id. Unmet preconditions produce an immediate result with result
     * value 2: the head is removed, marked done and initTest runs again. Otherwise a TestClass is
     * started with a timer and its result arrives later through onComplete or onFinish. 6002 and
     * 4010 are computed inline without a timer. An id outside these cases does nothing.
     */
    public final void launchTest(int iTestId)
    {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "currentTestId " + iTestId);
        switch (iTestId)
        {
            case 3006:
                if (appUtils.isFeatureSupportedOnDevice(mContext, 3006))
                {
                    childTestStartTime = System.currentTimeMillis();
                    testLogicClass = new RunLogicBuilder(mContext).getTestClass(3006, false);
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_MAGNETOMETER_SENSOR ");
                    // The timer starts before executeBackground, so a child that never calls back
                    // is still ended by ExecutionTimer.onFinish.
                    startTimer();
                    testLogicClass.executeBackground();
                }
                else
                {
                    // Reason 113 is the reason used on every feature-unsupported branch. It is in
                    // mListOfReasonCode, so the result carries zero timing.
                    buildResult(3006, 2, 113, null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(3006, true);
                    initTest();
                }
                break;

            case 1002:
                if (appUtils.isFeatureSupportedOnDevice(mContext, 1002))
                {
                    childTestStartTime = System.currentTimeMillis();
                    ArrayList<String> runtimePermissions = new ArrayList<>();
                    // Location permissions are included along with the Bluetooth ones, and
                    // isPermissionGranted is given the whole array.
                    runtimePermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    runtimePermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    runtimePermissions.add(Manifest.permission.BLUETOOTH);
                    runtimePermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
                    // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from
                    // Android 12, so they are added only on API level S and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    {
                        runtimePermissions.add(Manifest.permission.BLUETOOTH_SCAN);
                        runtimePermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                    }
                    String[] permissions = new String[runtimePermissions.size()];
                    permissions = runtimePermissions.toArray(permissions);
                    // Flight mode is checked before permissions, so with flight mode on the result
                    // is always 124, whatever permissions are granted.
                    if (appUtils.isFlightModeON(mContext))
                    {
                        buildResult(1002, 2, 124, null, null);
                        if (listOfTest.size() > 0)
                        {
                            listOfTest.remove(0);
                        }
                        testResultStatus.put(1002, true);
                        initTest();
                    }
                    else if (!mRequestPermissionHandler.isPermissionGranted(mContext, permissions))
                    {
                        buildResult(1002, 2, 107, null, null);
                        if (listOfTest.size() > 0)
                        {
                            listOfTest.remove(0);
                        }
                        testResultStatus.put(1002, true);
                        initTest();
                    }
                    else
                    {
                        testLogicClass = new RunLogicBuilder(mContext).getTestClass(1002, false);
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_BLUETOOTH ");
                        startTimer();
                        testLogicClass.executeBackground();
                    }
                }
                else
                {
                    buildResult(1002, 2, 113, null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(1002, true);
                    initTest();
                }
                break;

            case 1001:
                if (appUtils.isFeatureSupportedOnDevice(mContext, 1001))
                {
                    childTestStartTime = System.currentTimeMillis();
                    // Only location permissions are required here; the Wi-Fi state is checked
                    // further down.
                    String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION};
                    if (appUtils.isFlightModeON(mContext))
                    {
                        buildResult(1001, 2, 124, null, null);
                        if (listOfTest.size() > 0)
                        {
                            listOfTest.remove(0);
                        }
                        testResultStatus.put(1001, true);
                        initTest();
                    }
                    else if (!mRequestPermissionHandler.isPermissionGranted(mContext, permissions))
                    {
                        buildResult(1001, 2, 107, null, null);
                        if (listOfTest.size() > 0)
                        {
                            listOfTest.remove(0);
                        }
                        testResultStatus.put(1001, true);
                        initTest();
                    }
                    else
                    {
                        // GPS-provider state is one of the two conditions below for running the
                        // Wi-Fi child.
                        LocationManager locationmanager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                        boolean isGpsEnabled = false;
                        if (locationmanager != null)
                        {
                            isGpsEnabled = locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        }
                        boolean isWifiEnabled = ((WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
                        // A disabled Wi-Fi blocks the test only from Android 10 on
                        boolean isWifiUsable = isWifiEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
                        boolean wifiEnabled = false;
                        if (isGpsEnabled && isWifiUsable)
                        {
                            wifiEnabled = true;
                        }

                        if (wifiEnabled)
                        {
                            testLogicClass = new RunLogicBuilder(mContext).getTestClass(1001, false);
                            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_WIFI");
                            startTimer();
                            testLogicClass.executeBackground();
                        }
                        else
                        {
                            // Reason 2204 takes priority when Wi-Fi is unusable, even if GPS is
                            // off as well. Reason 1101 covers only the case where GPS is off.
                            buildResult(1001, 2, !isWifiUsable ? 2204 : 1101,
                                    null, null);
                            if (listOfTest.size() > 0)
                            {
                                listOfTest.remove(0);
                            }
                            testResultStatus.put(1001, true);
                            initTest();
                        }
                    }
                }
                else
                {
                    buildResult(1001, 2, 113, null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(1001, true);
                    initTest();
                }
                break;

            case 7002:
                // Built before the feature check, so the array also exists on the unsupported
                // branch, where it is not used.
                String[] permissions2 = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
                if (appUtils.isFeatureSupportedOnDevice(mContext, 7002))
                {
                    // Set before the permission check so that results with a reason outside
                    // mListOfReasonCode, such as 7201, measure from here.
                    childTestStartTime = System.currentTimeMillis();
                    if (!new SDKPermissionHandler().isPermissionGranted(mContext, permissions2))
                    {
                        buildResult(7002, 2, 107, null, null);
                        if (listOfTest.size() > 0)
                        {
                            listOfTest.remove(0);
                        }
                        testResultStatus.put(7002, true);
                        initTest();
                    }
                    else
                    {
                        LocationManager locationmanager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                        AppUtils locationUtils = new AppUtils(mContext);
                        // Two separate checks give distinct reasons: location services off (7201,
                        // with timing) and location on but GPS provider off (7202, zero timing).
                        if (!locationUtils.isLocationServiceEnabled(locationmanager))
                        {
                            buildResult(7002, 2, 7201, null, null);
                            if (listOfTest.size() > 0)
                            {
                                listOfTest.remove(0);
                            }
                            testResultStatus.put(7002, true);
                            initTest();
                        }
                        else
                        {
                            if (locationUtils.isGpsProviderEnabled(locationmanager))
                            {
                                testLogicClass = new RunLogicBuilder(mContext).getTestClass(7002, false);
                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_GPS");
                                startTimer();
                                testLogicClass.executeBackground();
                            }
                            else
                            {
                                buildResult(7002, 2, 7202, null, null);
                                if (listOfTest.size() > 0)
                                {
                                    listOfTest.remove(0);
                                }
                                testResultStatus.put(7002, true);
                                initTest();
                            }
                        }
                    }
                }
                else
                {
                    buildResult(7002, 2, 113, null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(7002, true);
                    initTest();
                }
                break;

            case 7001:
                String[] permissions3 = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
                if (appUtils.isFeatureSupportedOnDevice(mContext, 7001))
                {
                    childTestStartTime = System.currentTimeMillis();
                    if (!new SDKPermissionHandler().isPermissionGranted(mContext, permissions3))
                    {
                        buildResult(7001, 2, 107, null, null);
                        if (listOfTest.size() > 0)
                        {
                            listOfTest.remove(0);
                        }
                        testResultStatus.put(7001, true);
                        initTest();
                    }
                    else
                    {
                        LocationManager locationmanager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                        // Unlike 7002, this child needs only location services on and does not
                        // check the GPS provider.
                        if (!new AppUtils(mContext).isLocationServiceEnabled(locationmanager))
                        {
                            buildResult(7001, 2, 7101, null, null);
                            if (listOfTest.size() > 0)
                            {
                                listOfTest.remove(0);
                            }
                            testResultStatus.put(7001, true);
                            initTest();
                        }
                        else
                        {
                            testLogicClass = new RunLogicBuilder(mContext).getTestClass(7001, false);
                            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_AGPS");
                            startTimer();
                            testLogicClass.executeBackground();
                        }
                    }
                }
                else
                {
                    buildResult(7001, 2, 113, null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(7001, true);
                    initTest();
                }
                break;

            case 1004:
                if (appUtils.isFeatureSupportedOnDevice(mContext, 1004))
                {
                    childTestStartTime = System.currentTimeMillis();
                    // Flight mode is checked before SIM presence. The slot is selected by passing
                    // the child id 1004 to isSimPresent.
                    if (appUtils.isFlightModeON(mContext))
                    {
                        buildResult(1004, 2, 124, null, null);
                        if (listOfTest.size() > 0)
                        {
                            listOfTest.remove(0);
                        }
                        testResultStatus.put(1004, true);
                        initTest();
                    }
                    else if (!appUtils.isSimPresent(1004))
                    {
                        buildResult(1004, 2, 127, null, null);
                        if (listOfTest.size() > 0)
                        {
                            listOfTest.remove(0);
                        }
                        testResultStatus.put(1004, true);
                        initTest();
                    }
                    else
                    {
                        testLogicClass = new RunLogicBuilder(mContext).getTestClass(1004, false);
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_CARRIER_SIGNAL_CHECK_1");
                        startTimer();
                        testLogicClass.executeBackground();
                    }
                }
                else
                {
                    buildResult(1004, 2, 113, null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(1004, true);
                    initTest();
                }
                break;

            case 1005:
                if (appUtils.isFeatureSupportedOnDevice(mContext, 1005))
                {
                    childTestStartTime = System.currentTimeMillis();
                    // Same checks as 1004, with the child id 1005 passed to isSimPresent.
                    if (appUtils.isFlightModeON(mContext))
                    {
                        buildResult(1005, 2, 124, null, null);
                        if (listOfTest.size() > 0)
                        {
                            listOfTest.remove(0);
                        }
                        testResultStatus.put(1005, true);
                        initTest();
                    }
                    else if (!appUtils.isSimPresent(1005))
                    {
                        buildResult(1005, 2, 127, null, null);
                        if (listOfTest.size() > 0)
                        {
                            listOfTest.remove(0);
                        }
                        testResultStatus.put(1005, true);
                        initTest();
                    }
                    else
                    {
                        testLogicClass = new RunLogicBuilder(mContext).getTestClass(1005, false);
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_CARRIER_SIGNAL_CHECK_2");
                        startTimer();
                        testLogicClass.executeBackground();
                    }
                }
                else
                {
                    // Unlike the other unsupported branches, the reason depends on
                    // isSimSupportedOnDevice(1005): 112 when it returns true and 113 otherwise.
                    buildResult(1005, 2,
                            appUtils.isSimSupportedOnDevice(1005) ? 112 : 113,
                            null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(1005, true);
                    initTest();
                }
                break;

            case 3005:
                if (appUtils.isFeatureSupportedOnDevice(mContext, 3005))
                {
                    childTestStartTime = System.currentTimeMillis();
                    testLogicClass = new RunLogicBuilder(mContext).getTestClass(3005, false);
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_GYROSCOPE");
                    startTimer();
                    testLogicClass.executeBackground();
                }
                else
                {
                    buildResult(3005, 2, 113, null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(3005, true);
                    initTest();
                }
                break;

            case 3007:
                if (appUtils.isFeatureSupportedOnDevice(mContext, 3007))
                {
                    childTestStartTime = System.currentTimeMillis();
                    testLogicClass = new RunLogicBuilder(mContext).getTestClass(3007, false);
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_BAROMETER");
                    startTimer();
                    testLogicClass.executeBackground();
                }
                else
                {
                    buildResult(3007, 2, 113, null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(3007, true);
                    initTest();
                }
                break;


            // Computed inline with no timer and no TestClass. It reads the battery temperature and
            // health, takes the threshold from the suite JSON (45 when the suite is "NA" or
            // unreadable), and adds a result whose data is the array [temperature, health,
            // threshold].
            case 6002:
                if (appUtils.isFeatureSupportedOnDevice(mContext, 6002))
                {
                    childTestStartTime = System.currentTimeMillis();
                    int batteryTemp = DeviceInfo.getInstance().getBatteryTemp();
                    String health = DeviceInfo.getInstance().getDeviceBatteryHealth();
                    JsonUtil jsonUtil = new JsonUtil();
                    String jsonString = jsonUtil.getTestSuite(mContext);
                    int batteryTempThreshold = 45;
                    if (!jsonString.equals("NA"))
                    {
                        DocumentContext parsedContext = JsonPath.using(Configuration.defaultConfiguration()).parse(jsonString);
                        try
                        {
                            SDKTestConfigConstant testConfigConstant = new SDKTestConfigConstant();
                            // The threshold path is built for parent 10003 and child 6002.
                            Object readTempThreshold = parsedContext.read(testConfigConstant.getTestBatteryTempThresholdPathAsChildTest(10003, 6002));
                            if (readTempThreshold instanceof JSONArray)
                            {
                                JSONArray jsonArray = (JSONArray) readTempThreshold;
                                // Example: a stored [50] makes the threshold 50. A non-integer
                                // value or an empty array throws inside the try, and the threshold
                                // stays at 45.
                                batteryTempThreshold = (int) jsonArray.get(0);
                            }
                        }
                        catch (Exception err)
                        {

                        }
                    }
                    // The head is marked done and removed before the result is added, the same
                    // order that onComplete follows.
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    // Clears any timer or child left over from the previous step before the inline
                    // result is recorded.
                    cancelTimer();
                    terminateExecution();
                    Result batteryResult = new ResultBuilder().getResult(10001, -1, new Object[]{batteryTemp, health, batteryTempThreshold}, null, iTestId);
                    batteryResult.setTestStartTime(childTestStartTime);
                    batteryResult.setTestEndTime(System.currentTimeMillis());
                    // Timing spans from childTestStartTime to now, measured with two separate
                    // clock reads.
                    batteryResult.setTestDuration(System.currentTimeMillis() - childTestStartTime);
                    mResultList.add(batteryResult);
                    initTest();
                }
                else
                {
                    buildResult(6002, 2, 113, null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(6002, true);
                    initTest();
                }
                break;

            case 4010:
                if (appUtils.isFeatureSupportedOnDevice(mContext, 4010))
                {
                    childTestStartTime = System.currentTimeMillis();
                    // startPerformanceTest runs synchronously and itself removes the head and
                    // calls initTest on each of its outcomes.
                    startPerformanceTest();
                }
                else
                {
                    buildResult(4010, 2, 113, null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(4010, true);
                    initTest();
                }
                break;

            case 4013:
                if (appUtils.isFeatureSupportedOnDevice(mContext, 4013))
                {
                    childTestStartTime = System.currentTimeMillis();
                    // The SD card child starts only when a card path exists. Otherwise it records
                    // 41301, which is in mListOfReasonCode and so has zero timing.
                    if (appUtils.getSdCardPath() != null)
                    {
                        testLogicClass = new RunLogicBuilder(mContext).getTestClass(4013, true);
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_SD_CARD");
                        startTimer();
                        testLogicClass.executeBackground();
                    }
                    else
                    {
                        buildResult(4013, 2, 41301, null, null);
                        if (listOfTest.size() > 0)
                        {
                            listOfTest.remove(0);
                        }
                        testResultStatus.put(4013, true);
                        initTest();
                    }
                }
                else
                {
                    buildResult(4013, 2, 113, null, null);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    testResultStatus.put(4013, true);
                    initTest();
                }
                break;
            // The 4009 and 6001 cases have no feature or precondition checks: they always start a
            // TestClass with a timer. A timeout records result 2 for them, where other children
            // record 0.
            case 4009:
                childTestStartTime = System.currentTimeMillis();
                testLogicClass = new RunLogicBuilder(mContext).getTestClass(4009, true);
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_USB");
                startTimer();
                testLogicClass.executeBackground();
                break;

            case 6001:
                childTestStartTime = System.currentTimeMillis();
                testLogicClass = new RunLogicBuilder(mContext).getTestClass(6001, true);
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_BATTERY_CHARGING");
                startTimer();
                testLogicClass.executeBackground();
                break;
        }
    }

    /**
     * Reads one configured integer. Only a JSONArray result is used, and its first element becomes
     * the index. A missing path, a non-array value, an empty array or a non-Integer element all
     * leave the default 0, because every exception is caught. Example: a path that matches [3]
     * gives 3, and a path that matches nothing gives 0.
     */
    private int getTestIndex(DocumentContext parsedDefaultContext, String indexPathString)
    {
        int defaultIndex = 0;
        try
        {
            Object readIndexValue = parsedDefaultContext.read(indexPathString);
            if (readIndexValue instanceof JSONArray)
            {
                JSONArray jsonArray = (JSONArray) readIndexValue;
                defaultIndex = (int) jsonArray.get(0);
            }
        }
        catch (Exception err)
        {
        }
        return defaultIndex;
    }

    /**
     * Creates a Result and appends it to mResultList. Timing is set only when a reason code is
     * given: zeros if the code is in mListOfReasonCode, otherwise childTestStartTime to now.
     * Example: 113 gives 0/0/0, while 157 gets a real start time. Data and exception are attached
     * only when they are non-null.
     */
    private void buildResult(int testId, int testResult, Object reasonCode, Object data, Exception exception)
    {
        Result result = new Result();
        result.setTestId(testId);
        result.setTestResult(testResult);
        if (reasonCode != null)
        {
            // The reason code must be an Integer, since it is unboxed by these casts.
            if (mListOfReasonCode.contains((int) reasonCode))
            {
                result.setTestStartTime(0L);
                result.setTestEndTime(0L);
                result.setTestDuration(0L);
            }
            else
            {
                result.setTestStartTime(childTestStartTime);
                result.setTestEndTime(System.currentTimeMillis());
                result.setTestDuration(System.currentTimeMillis() - childTestStartTime);
            }
            result.setReasonCode((int) reasonCode);
        }
        if (data != null)
        {
            result.setData(data);
        }
        if (exception != null)
        {
            result.setException(exception);
        }
        mResultList.add(result);
    }

    //Starts count down timer for test execution
    public final void startTimer()
    {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTimer ", " ");
        executionTimer = new ExecutionTimer(timeout * 1000, EXECUTION_COUNTDOWN_INTERVAL);
        executionTimer.start();
    }

    //Finish Test and reset all values
    private void finishTest()
    {
        try
        {
            QCBCommunicator.getInstance().startQCB(false);
            QCBCommunicator.getInstance().deInitListener();
            disposeListener();
            cancelTimer();
            terminateExecution();
            listOfTest.clear();
            sQuickCheckBackground = null;
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "finish test success");
        }
        catch (Exception err)
        {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "excp " + err.getMessage());
            err.printStackTrace();
        }
    }

    /**
     * Stops the current child, if any, and clears the reference so a later call does nothing.
     */
    private void terminateExecution()
    {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "terminateExecution ", " ");
        if (testLogicClass != null)
        {
            testLogicClass.terminateExecution();
        }
        if (testLogicClass != null)
        {
            testLogicClass = null;
        }
    }

    /**
     * Ends the run early. State 4 gives reason 117 to every test still queued without a result,
     * including the running one, and state 5 gives 147. Any other state saves confirmResult as it
     * was last set.
     * mContext is replaced only after the first log line.
     */
    public void stopBGTest(Context context, int state, int actionState)
    {
        // Logs with the context from the previous call before it is replaced.
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "stopBGTest ", "state " + state);
        mContext = context;
        if (state == 4)
        {
            buildTotalResult(117);
            // Both stop states wrap mResultList with result value 0, while the normal end in
            // initTest uses -1.
            confirmResult = new ResultBuilder().getResult(10001, 0, mResultList, null, mTestId);
        }
        else if (state == 5)
        {
            buildTotalResult(147);
            confirmResult = new ResultBuilder().getResult(10001, 0, mResultList, null, mTestId);
        }
        // Stored before saving so that the field matches the value passed to saveResult.
        this.actionState = actionState;
        saveResult(confirmResult, actionState);
    }

    /**
     * Adds a result with the given reason for every queued child not yet done, including the one
     * currently running. Example: queue [1001, 3005] with 1001 running gives both 117, with timing
     * measured from 1001's start because 117 is not in mListOfReasonCode.
     */
    private void buildTotalResult(int reasonCode)
    {
        for (int i = 0; i < listOfTest.size(); i++)
        {
            Log.d(TAG, "buildTotalResult list item " + String.valueOf(listOfTest.get(i)));
            if (!testResultStatus.get(listOfTest.get(i)))
            {
                buildResult(listOfTest.get(i), 2, reasonCode, null, null);
            }
        }
    }

    /**
     * Safe to call repeatedly: it cancels and clears only when a timer exists.
     */
    public final void cancelTimer()
    {
        if (executionTimer != null)
        {
            executionTimer.cancel();
            executionTimer = null;
        }
    }

    /**
     * Inner (non-static) class, so onFinish can read and change the outer object's queue, done
     * flags and results directly.
     */
    public class ExecutionTimer extends CountDownTimer
    {

        public ExecutionTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l)
        {
            Log.d(TAG, "ExecutionTimer onTick");
        }

        /**
         * Runs when the countdown ends before the child has called onComplete. It records the
         * timeout result for currentTestId (result 0 with a per-child reason, or result 2 for 4009
         * and 6001), marks the head done and removes it, stops the timer and the child, and moves
         * on. 6002 and 4010 have no case because they never start a timer.
         */
        @Override
        public void onFinish()
        {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "ExecutionTimer ", "onFinish " + currentTestId);
            switch (currentTestId)
            {
                case 3006:
                    // Marks the queue head as done, which launchTest set to currentTestId.
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(3006, 0, 3601, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;

                case 1002:
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(1002, 0, 1202, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;

                case 1001:
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(1001, 0, 1102, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;

                case 7002:
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(7002, 0, 7203, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;

                case 7001:
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(7001, 0, 7102, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;

                case 1004:
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(1004, 0, 108, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;

                case 1005:
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(1005, 0, 108, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;

                case 3005:
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(3005, 0, 108, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;

                case 3007:
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(3007, 0, 108, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;

                case 4013:
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(4013, 0, 108, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;

                case 4009:
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(4009, 2, 108, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;

                case 6001:
                    testResultStatus.put(listOfTest.get(0), true);
                    if (listOfTest.size() > 0)
                    {
                        listOfTest.remove(0);
                    }
                    buildResult(6001, 2, 108, null, null);
                    cancelTimer();
                    terminateExecution();
                    initTest();
                    break;
            }
        }
    }

    /**
     * Returns the configured timeout in seconds for the given id, or 20 when the suite is "NA",
     * the value is not a JSONArray or the read throws. Example: a stored [30] gives 30, so
     * startTimer counts down 30000 ms.
     */
    public int getTestTimeOut(Context context, int iTestId)
    {
        int timeOut = 20;
        JsonUtil jsonUtil = new JsonUtil();
        String jsonString = jsonUtil.getTestSuite(context);
        if (!jsonString.equals("NA"))
        {
            ReadContext parsedInfoContext = JsonPath.using(Configuration.defaultConfiguration()).parse(jsonString);
            try
            {
                SDKTestConfigConstant testConfigConstant = new SDKTestConfigConstant();
                Object readTempThreshold = parsedInfoContext.read(testConfigConstant.getTestTimeOutConfigurationPath(iTestId));
                if (readTempThreshold instanceof JSONArray)
                {
                    JSONArray jsonArray = (JSONArray) readTempThreshold;
                    timeOut = (int) jsonArray.get(0);
                }
            }
            catch (Exception err)
            {
            }
        }
        return timeOut;
    }

    /**
     * To start performance test
     */
    private void startPerformanceTest()
    {
        try
        {
            TestParent testParent = new TestParent();
            int performanceRamThreshold = testParent.getPerformanceRamThreshold(mContext, 10003);
            int performanceCpuThreshold = testParent.getPerformanceCpuThreshold(mContext, 10003);
            int performanceDiskThreshold = testParent.getPerformanceDiskThreshold(mContext, 10003);
            Log.d(TAG, "ram cpu disk " + performanceRamThreshold + " " + performanceCpuThreshold + " " + performanceDiskThreshold);
            DeviceStatus deviceStatus = new DeviceStatus();
            int usedRamPercentage = deviceStatus.getUsedRamPercentage(mContext);
            // The CPU reading is multiplied by 100 before the comparison. Example: 0.42 becomes
            // 42.0 and is compared with a CPU threshold of 40, which triggers the 41002 branch.
            float readTotalUsedCpuPercentage = (float) deviceStatus.readTotalCpuUsage() * 100;
            float usedDiskSpaceInPercentage = deviceStatus.getUsedDiskSpace(mContext);
            // Stored as the result's data, so the saved result shows each measured value next to
            // its threshold.
            Map<String, Object> performanceInfoMap = new HashMap<String, Object>();
            performanceInfoMap.put("Ram value", usedRamPercentage);
            performanceInfoMap.put("Ram threshold value", performanceRamThreshold);
            performanceInfoMap.put("Cpu value", readTotalUsedCpuPercentage);
            performanceInfoMap.put("Cpu threshold value", performanceCpuThreshold);
            performanceInfoMap.put("Disk value", usedDiskSpaceInPercentage);
            performanceInfoMap.put("Disk threshold value", performanceDiskThreshold);

            if (usedRamPercentage >= performanceRamThreshold || readTotalUsedCpuPercentage >= performanceCpuThreshold ||
                    usedDiskSpaceInPercentage >= performanceDiskThreshold)
            {
                buildResult(4010, 0, 41002, performanceInfoMap, null);
                if (listOfTest.size() > 0)
                {
                    listOfTest.remove(0);
                }
                testResultStatus.put(4010, true);
                initTest();
            }
            else
            {
                buildResult(4010, 1, 41051, performanceInfoMap, null);
                if (listOfTest.size() > 0)
                {
                    listOfTest.remove(0);
                }
                testResultStatus.put(4010, true);
                initTest();
            }
        }
        catch (Exception err)
        {
            buildResult(4010, 2, 118, null, err);
            if (listOfTest.size() > 0)
            {
                listOfTest.remove(0);
            }
            testResultStatus.put(4010, true);
            initTest();
        }
    }

    /**
     * Progress updates from children are ignored; only completion moves the queue forward.
     */
    @Override
    public void onProgress(Object iProgressObject)
    {

    }

    /**
     * Called when the running child finishes. It marks the head done and removes it, and cancels
     * the timer so onFinish cannot record a second result. It rebuilds the result from the child's
     * fields, replaces its timing with childTestStartTime to now, appends it and starts the next
     * child.
     */
    @Override
    public void onComplete(Result iTestResult)
    {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onComplete ", "result " + iTestResult.toJSON());
        testResultStatus.put(listOfTest.get(0), true);
        if (listOfTest.size() > 0)
        {
            listOfTest.remove(0);
        }
        cancelTimer();
        terminateExecution();
        Result result = new ResultBuilder().getResult(iTestResult.getTestResult(), iTestResult.getReasonCode(), iTestResult.getData(), iTestResult.getException(), iTestResult.getTestId());
        result.setTestStartTime(childTestStartTime);
        result.setTestEndTime(System.currentTimeMillis());
        result.setTestDuration(System.currentTimeMillis() - childTestStartTime);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onComplete ", " testResult " + result.toJSON());
        mResultList.add(result);
        initTest();
    }

    /**
     * Creates a new TestParent and registers this object as its background listener. setupTest
     * calls this before any child starts.
     */
    public void initListener()
    {
        LoggerSDK.getInstance().debugIssue("QCB Serial initListener ");
        testParent = new TestParent();
        testParent.setsUpdateBGListener(this);
    }

    /**
     * Unregisters the background listener through the TestParent created in initListener. If
     * initListener never ran, it does nothing.
     */
    public void disposeListener()
    {
        LoggerSDK.getInstance().debugIssue("QCB Serial disposeListener ");
        if (testParent != null)
        {
            testParent.disposeBGListener();
        }
    }
}
