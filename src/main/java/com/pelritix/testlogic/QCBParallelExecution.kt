/*
 * Runs the child tests of suite 10003 in parallel in the background, collects one Result per child
 * and saves a single combined result. setupTest reads each child's index from the suite JSON. It
 * resolves children that are unsupported, unmet or already requested elsewhere, starts the rest
 * through TestClass.executeBackground, and starts a countdown timer. Launched children report
 * through onComplete, while synchronous checks add their results directly; testResultStatus and
 * listOfTest together track what is still pending. The timer saves as soon as listOfTest empties
 * or fills in timeout results on expiry, stopBGTest ends a run early, and saveResult writes the
 * result and tears the run down.
 */
package com.pelritix.testlogic

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.CountDownTimer
import android.util.Log
import com.pelritix.common.DeviceInfo
import com.pelritix.common.LoggerSDK
import com.pelritix.common.SDKPermissionHandler
import com.pelritix.common.SDKTestConfigConstant
import com.pelritix.communicator.QCBCommunicator
import com.pelritix.communicator.Result
import com.pelritix.communicator.USDKController
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.providers.RunLogicBuilder
import com.pelritix.ui.SDKContainerActivity
import com.pelritix.util.AppUtils
import com.pelritix.util.DBUtil
import com.pelritix.util.DeviceStatus
import com.jayway.jsonpath.Configuration
import com.jayway.jsonpath.DocumentContext
import com.jayway.jsonpath.JsonPath
import net.minidev.json.JSONArray
import java.util.ArrayList
import java.util.HashMap

class QCBParallelExecution : TestParent.UpdateBGTestListener {

    private val TAG = "QCBParallel"
    /**
     * Test ids requested by the caller; indeterminateDuplicateTest checks each configured child
     * against it, so setupTest stores it before setExecutionDefaultConfig runs.
     */
    private var mTestIdList: List<Int>? = null
    /**
     * Id of the suite being run; set to 10003 in setupTest and used as the id of the combined
     * result, the timeout lookup and the database write.
     */
    var mTestId = 0
    /**
     * Per-child results gathered from buildResult, onComplete and the battery temperature check;
     * the combined result wraps this whole list, and setExecutionDefaultConfig clears it for a new
     * run.
     */
    var mResultList = ArrayList<Result>()
    /**
     * Maps each child test id to whether its result is already in mResultList; every id is set to
     * false in setExecutionDefaultConfig, so the !! reads in launchTests rely on that call having
     * run first.
     */
    private val testResultStatus = HashMap<Int, Boolean>()
    var testParent: TestParent? = null
    var testExecution: SDKContainerActivity.TestExecution? = null
    var isTestStarted = 0
    /**
     * The combined result handed to saveResult; it is rebuilt on each exit path, and stopBGTest
     * reuses the value already held for states other than 4 and 5.
     */
    var confirmResult: Result? = null
    /**
     * Forwarded to saveResult, where only the value 0 also calls
     * USDKController.backgroundTestResult; it starts at 0 and stopBGTest replaces it.
     */
    var actionState = 0
    /**
     * Countdown for the whole run, created in startQCBTimer; stopBGTest finishes, cancels and
     * clears it.
     */
    private var qcbTimer: CountDownTimer? = null
    /**
     * Tick period in milliseconds, so onTick checks for completion about once per second.
     */
    private val EXECUTION_COUNTDOWN_INTERVAL = 1000
    /**
     * Child ids still waiting for a result; ids are removed by value as each result arrives, and
     * an empty list is what lets the timer save early.
     */
    var listOfTest = ArrayList<Int>()
    var appUtils: AppUtils? = null
    /**
     * Each of these TestClass fields holds the object launched for one child; the same object is
     * also added to listOfLogicClass.
     */
    private var usbLogicClass: TestClass? = null
    /**
     * Timeout in seconds, read by getTestTimeOut when the timer starts.
     */
    private var confTimeOut = 0
    /**
     * Every TestClass launched in the background this run, kept so terminateExecution can stop
     * each one when the run ends.
     */
    var listOfLogicClass = ArrayList<TestClass>()
    private var wifiLogicClass: TestClass? = null
    private var gpsLogicClass: TestClass? = null
    private var bluetoothLogicClass: TestClass? = null
    private var aGpsLogicClass: TestClass? = null
    private var magnetometerLogicClass: TestClass? = null
    private var carrierOneLogicClass: TestClass? = null
    private var carrierTwoLogicClass: TestClass? = null
    private var gyroscopeLogicClass: TestClass? = null
    private var batteryChargingLogicClass: TestClass? = null
    private var barometerTestLogicClass: TestClass? = null
    private var sdCardLogicClass: TestClass? = null
    /**
     * Set when two configured children share a non-zero index; the run then saves a combined
     * result with reason 105 instead of launching anything.
     */
    var isConfigError = false
    /**
     * Permission checker created in setupTest and used by the Wi-Fi and Bluetooth checks in
     * launchTests.
     */
    private var mRequestPermissionHandler: SDKPermissionHandler? = null
    /**
     * Position of each child in the suite configuration, filled by setUpConfigurations; 0 means
     * the child is not configured and is skipped, and the non-zero values must all differ.
     */
    var wifiTestIndex = 0
    var bluetoothTestIndex = 0
    var magnetometerTestIndex = 0
    var agpsTestindex = 0
    var carrierSignalOneIndex = 0
    var carrierSignalTwoIndex = 0
    var gyroscopeTestIndex = 0
    var barometerIndex = 0
    var batteryTempTestIndex = 0
    var performanceTestIndex = 0
    var sdCardIndex = 0
    var usbTestIndex = 0
    var batteryChargingTestIndex = 0
    /**
     * Common start time for the children, retaken when launching; buildResult and onComplete
     * measure each child's end and duration from it.
     */
    private var childTestStartTime = 0L
    /**
     * Set by stopBGTest so the timer's finish path does not save a second result; finishTest
     * resets it for the next run.
     */
    private var isStoppedFromForeground = false

    // Reason codes whose results carry no start, end or duration time
    private val mListOfReasonCode = listOf(113, 124, 7101, 107, 1101, 2204, 7202, 127, 41301, 41301, 117, 1201)

    /**
     * Keeps one shared instance; each getInstance call replaces its context with the one passed
     * in, so later work uses the most recent context.
     */
    companion object {
        private var instance: QCBParallelExecution? = null
        fun getInstance(context: Context): QCBParallelExecution {
            if (instance == null) {
                instance = QCBParallelExecution()
            }
            instance!!.mContext = context
            return instance!!
        }
    }

    /**
     * Set through getInstance or stopBGTest; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * Private so that instances come only from getInstance.
     */
    private constructor() {}

    /**
     * Starts a run for the given requested ids. Order matters: mTestIdList must be set before
     * setExecutionDefaultConfig, which reaches indeterminateDuplicateTest. The listener is
     * registered before that call launches any child, so completions reach onComplete.
     */
    fun setupTest(testIdList: List<Int>) {
        mTestIdList = testIdList
        mRequestPermissionHandler =
            SDKPermissionHandler()
        LoggerSDK.getInstance()
            .log(mContext, Log.INFO, TAG, "setupTest ", "")
        // QCB suite id
        mTestId = 10003
        // Marks the suite as running on the shared communicator; finishTest sends false when the
        // run ends.
        QCBCommunicator.getInstance().startQCB(true)
        turnONWif()
        initListener()
        setExecutionDefaultConfig()
    }

    /**
     * Tries to switch Wi-Fi on before the children start. It does nothing when Wi-Fi is already
     * on, when appUtils is null, or when appUtils reports that automatic on/off is not supported;
     * other failures are only logged.
     */
    fun turnONWif() {
        try {
            val wifi = mContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifi.isWifiEnabled) {
                return
            }
            if (appUtils != null) {
                if (!appUtils!!.isWifiAutoONOFFSupported(mContext)) {
                    return
                }
            } else {
                return
            }
            try {
                // Kotlin maps this assignment to WifiManager.setWifiEnabled; an exception from it
                // is swallowed so the run continues with Wi-Fi as it was.
                wifi.isWifiEnabled = true
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance()
                .log(mContext, Log.INFO, TAG, "turnONWif ", "excp " + e.message)
        }
    }

    /**
     * Resets per-run state and starts configuration. The three lists are cleared and every child
     * id is marked pending before the suite JSON is parsed, so results from an earlier run do not
     * carry over; setUpConfigurations then reads the indexes and launches.
     */
    fun setExecutionDefaultConfig() {
        mResultList.clear()
        listOfTest.clear()
        listOfLogicClass.clear()
        // Child test ids of the QCB suite, none finished yet
        testResultStatus[3006] = false
        testResultStatus[1002] = false
        testResultStatus[1001] = false
        testResultStatus[7001] = false
        testResultStatus[1004] = false
        testResultStatus[1005] = false
        testResultStatus[3005] = false
        testResultStatus[3007] = false
        testResultStatus[6002] = false
        testResultStatus[4010] = false
        testResultStatus[4013] = false
        testResultStatus[6001] = false
        testResultStatus[4009] = false
        isTestStarted = 1
        testExecution = SDKContainerActivity.TestExecution.RUN
        // appUtils is created here, so launchTests, which dereferences it with !!, only works
        // after this method has run.
        appUtils =
            AppUtils(mContext)
        val util = JsonUtil()
        val testJson = util.getTestSuite(mContext)
        // Parsed with the default Jayway configuration; getTestIndex only accepts a JSONArray from
        // reads on this document.
        val configuration = Configuration.defaultConfiguration()
        val qcbContext = JsonPath.using(configuration)
            .parse(testJson)
        LoggerSDK.getInstance()
            .log(mContext, Log.INFO, TAG, "setExecutionDefaultConfig ", "testJson $testJson")
        setUpConfigurations(qcbContext)
    }

    /**
     * Reads each child's index under suite 10003, then picks one of three outcomes: no child
     * configured, duplicate indexes, or a normal launch. The first two save a combined result with
     * reason 105 at once; any exception saves one with reason 118 and the exception attached.
     */
    fun setUpConfigurations(qcbContext: DocumentContext) {
        try {
            val constant =
                SDKTestConfigConstant()
            var configJsonPath =
                constant.getChildTestIndex(10003, 3006)
            // Each lookup returns 0 when the path is missing or unreadable, which marks that child
            // as not configured.
            magnetometerTestIndex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 1002)
            bluetoothTestIndex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 1001)
            wifiTestIndex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 7001)
            agpsTestindex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 1004)
            carrierSignalOneIndex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 1005)
            carrierSignalTwoIndex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 3005)
            gyroscopeTestIndex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 3007)
            barometerIndex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 6002)
            batteryTempTestIndex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 4010)
            performanceTestIndex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 4013)
            sdCardIndex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 4009)
            usbTestIndex = getTestIndex(qcbContext, configJsonPath)
            configJsonPath = constant.getChildTestIndex(10003, 6001)
            batteryChargingTestIndex = getTestIndex(qcbContext, configJsonPath)
            // All thirteen indexes are 0: nothing to run, so the suite result is saved straight
            // away without starting the timer.
            if (wifiTestIndex == 0 && bluetoothTestIndex == 0 && magnetometerTestIndex == 0 && agpsTestindex == 0
                && carrierSignalOneIndex == 0 && carrierSignalTwoIndex == 0 && barometerIndex == 0
                && gyroscopeTestIndex == 0 && batteryTempTestIndex == 0 && performanceTestIndex == 0
                && sdCardIndex == 0 && usbTestIndex == 0 && batteryChargingTestIndex == 0
            ) {
                confirmResult = ResultBuilder().getResult(
                    10004,
                    105, null,
                    null,
                    mTestId
                )
                saveResult(confirmResult!!, actionState)
            } else {
                // Pairs each child id with its index so the launch list below can be built in one
                // loop.
                val testConfigMap = HashMap<Int, Int>()
                testConfigMap[3006] = magnetometerTestIndex
                testConfigMap[1002] = bluetoothTestIndex
                testConfigMap[1001] = wifiTestIndex
                testConfigMap[7001] = agpsTestindex
                testConfigMap[1004] = carrierSignalOneIndex
                testConfigMap[1005] = carrierSignalTwoIndex
                testConfigMap[3005] = gyroscopeTestIndex
                testConfigMap[3007] = barometerIndex
                testConfigMap[6002] = batteryTempTestIndex
                testConfigMap[4010] = performanceTestIndex
                testConfigMap[4013] = sdCardIndex
                testConfigMap[4009] = usbTestIndex
                testConfigMap[6001] = batteryChargingTestIndex
                val testIndexArr = arrayOf(
                    wifiTestIndex,
                    bluetoothTestIndex,
                    magnetometerTestIndex,
                    agpsTestindex,
                    carrierSignalOneIndex,
                    carrierSignalTwoIndex,
                    gyroscopeTestIndex,
                    barometerIndex,
                    batteryTempTestIndex,
                    performanceTestIndex,
                    sdCardIndex,
                    usbTestIndex,
                    batteryChargingTestIndex
                )
                // Duplicate check example: indexes 1, 2, 0, 2 and the rest 0 filter to [1, 2, 2];
                // size 3 against 2 distinct values flags a config error. Zeros are dropped first
                // because many children may be unconfigured at once.
                val filteredIntList = testIndexArr.filter { it != 0 }
                val filteredArr = filteredIntList.toIntArray()
                if (filteredArr.size != filteredArr.distinct().count()) {
                    isConfigError = true
                    LoggerSDK.getInstance()
                        .log(
                            mContext,
                            Log.INFO,
                            TAG,
                            "setUpConfigurations ",
                            "duplicate indexing execution indeterminate"
                        )
                    confirmResult = ResultBuilder().getResult(
                        10004,
                        105, null,
                        null,
                        mTestId
                    )
                    saveResult(confirmResult!!, actionState)
                } else {
                    // HashMap iteration does not follow insertion order, so listOfTest gets the
                    // configured ids in no fixed order; the code below looks ids up by value.
                    for ((testId, index) in testConfigMap) {
                        if (index != 0) {
                            listOfTest.add(testId)
                            LoggerSDK.getInstance()
                                .log(
                                    mContext,
                                    Log.INFO,
                                    TAG,
                                    "setUpConfigurations ",
                                    "adding test in listOfTest $testId"
                                )
                        }
                    }
                    // Children already requested elsewhere are resolved and removed before the
                    // timer starts and before the launch, so launchTests skips them through
                    // testResultStatus.
                    indeterminateDuplicateTest()
                    // The timer starts before launching; if every child was resolved above,
                    // listOfTest is empty, launchTests is not called and the first tick saves the
                    // result.
                    startQCBTimer()
                    if (listOfTest.size > 0) {
                        launchTests()
                    }
                }
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance()
                .log(
                    mContext,
                    Log.INFO,
                    TAG,
                    "setUpConfigurations ",
                    "exception " + e.message
                )
            confirmResult = ResultBuilder().getResult(
                10004,
                118,
                null,
                e,
                mTestId
            )
            // The failure may come after startQCBTimer has run, so the timer is cancelled before
            // saving; otherwise onTick or onFinish could save again.
            qcbTimer?.cancel()
            saveResult(confirmResult!!, actionState)
            e.printStackTrace()
        }
    }

    /**
     * Gives result 2 with reason 157 to each pending child that the caller also requested on its
     * own, or that has an index under suite 10001 when 10001 itself was requested. Example: with
     * mTestIdList [1001, 10003] and listOfTest [1001, 1002], 1001 gets a 157 result and only 1002
     * is left to launch.
     */
    fun indeterminateDuplicateTest() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "indeterminateDuplicateTest ", " ")
        childTestStartTime = System.currentTimeMillis()
        for (testId in listOfTest) {
            // The !! requires setupTest to have stored the requested list.
            if (mTestIdList!!.contains(testId)) {
                buildResult(testId, 2, 157, null, null)
                testResultStatus[testId] = true
            } else if (mTestIdList!!.contains(10001)) {
                val util = JsonUtil()
                val parentConfigConstant = SDKTestConfigConstant()
                val qcsJson = util.getTestSuite(mContext)
                val configuration = Configuration.defaultConfiguration()
                val qcsContext = JsonPath.using(configuration)
                    .parse(qcsJson)
                var configJsonPath =
                    parentConfigConstant.getChildTestIndex(10001, testId)
                val mTestIndex = getTestIndex(qcsContext, configJsonPath)
                if (mTestIndex != 0) {
                    LoggerSDK.getInstance()
                        .log(
                            mContext,
                            Log.INFO,
                            TAG,
                            "indeterminateDuplicateTest ",
                            "duplicate testID $testId"
                        )
                    buildResult(
                        testId,
                        2, 157, null, null
                    )
                    testResultStatus[testId] = true
                }
            }
        }

        // Removal happens in a separate loop after iterating listOfTest, since removing from a
        // list inside a for loop over it throws ConcurrentModificationException. Every status that
        // is already true is removed here.
        for (entry in testResultStatus.entries) {
            val testId = entry.key ?: continue
            if (entry.value) {
                listOfTest.remove(testId)
            }
        }
    }

    /**
     * Launches every configured child test that has no result yet
     */
    fun launchTests() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTests ", " ")
        // One builder creates every background TestClass for this launch.
        val builder = RunLogicBuilder(mContext)
        // Start time is retaken here so measured durations begin at launch rather than at the
        // duplicate check.
        childTestStartTime = System.currentTimeMillis()
        // Wi-Fi child (1001): flight mode gives reason 124 and missing location permission gives
        // 107. Location and Wi-Fi state then decide between 1101, 2204 and a real launch. Each
        // early result marks the child done and removes it from listOfTest.
        if (this.wifiTestIndex != 0 && !testResultStatus[1001]!!) {
            if (appUtils!!.isFeatureSupportedOnDevice(mContext, 1001)) {
                val permList = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                if (appUtils!!.isFlightModeON(mContext)) {
                    buildResult(
                        1001,
                        2,
                        124, null,
                        null
                    )
                    testResultStatus[1001] = true
                    listOfTest.remove(1001)
                } else if (!mRequestPermissionHandler!!.isPermissionGranted(mContext, permList)) {
                    buildResult(
                        1001,
                        2,
                        107, null,
                        null
                    )
                    testResultStatus[1001] = true
                    listOfTest.remove(1001)
                } else {
                    val manager =
                        mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    val isLocationServiceEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    val wifiManager =
                        mContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    var isEnabled = wifiManager.isWifiEnabled
                    // A Wi-Fi radio that is off still counts as usable when appUtils reports
                    // automatic on/off support.
                    if (!isEnabled) {
                        isEnabled = appUtils!!.isWifiAutoONOFFSupported(mContext)
                    }
                    // Example: GPS provider off and Wi-Fi usable gives 1101; Wi-Fi unusable gives
                    // 2204 whether location is on or off.
                    if ((!isLocationServiceEnabled || !isEnabled)) {
                        var reasonCode = 1101
                        if (!isEnabled) {
                            reasonCode = 2204
                        }
                        buildResult(1001, 2, reasonCode, null, null)
                        testResultStatus[1001] = true
                        listOfTest.remove(1001)
                    } else {
                        // Launched children stay in listOfTest with a false status until
                        // onComplete receives their result.
                        wifiLogicClass =
                            builder.getTestClass(1001, false)
                        LoggerSDK.getInstance()
                            .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_WIFI")
                        listOfLogicClass.add(wifiLogicClass!!)
                        wifiLogicClass!!.executeBackground()
                    }
                }
            } else {
                buildResult(
                    1001,
                    2,
                    113, null,
                    null
                )
                testResultStatus[1001] = true
                listOfTest.remove(1001)
            }
        }
        // Bluetooth child (1002): the same flight-mode and permission checks as Wi-Fi, with reason
        // 1201 when the adapter is off and cannot be switched on automatically.
        if (this.bluetoothTestIndex != 0 && !testResultStatus[1002]!!) {
            if (appUtils!!.isFeatureSupportedOnDevice(mContext, 1002)) {
                val mPermissions = arrayListOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                )
                // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist from Android 12 (API 31), so they are
                // required only from that version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mPermissions.add(Manifest.permission.BLUETOOTH_SCAN)
                    mPermissions.add(Manifest.permission.BLUETOOTH_CONNECT)
                }
                if (appUtils!!.isFlightModeON(mContext)) {
                    buildResult(
                        1002,
                        2,
                        124, null,
                        null
                    )
                    listOfTest.remove(1002)
                    testResultStatus[1002] = true
                } else if (!mRequestPermissionHandler!!.isPermissionGranted(mContext, mPermissions.toTypedArray())) {
                    buildResult(
                        1002,
                        2,
                        107, null,
                        null
                    )
                    listOfTest.remove(1002)
                    testResultStatus[1002] = true
                } else {
                    var isEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled
                    if (!isEnabled) {
                        isEnabled = appUtils!!.isBluetoothAutoONOFFSupported(mContext)
                    }
                    if (isEnabled) {
                        bluetoothLogicClass =
                            builder.getTestClass(1002, false)
                        LoggerSDK.getInstance()
                            .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_BLUETOOTH")
                        listOfLogicClass.add(bluetoothLogicClass!!)
                        bluetoothLogicClass!!.executeBackground()
                    } else {
                        buildResult(
                            1002,
                            2,  1201,
                            null,
                            null
                        )
                        listOfTest.remove(1002)
                        testResultStatus[1002] = true
                    }
                }
            } else {
                buildResult(
                    1002,
                    2,
                    113, null,
                    null
                )
                testResultStatus[1002] = true
                listOfTest.remove(1002)
            }
        }
        // Child 7001 has no flight-mode check: missing location permission gives 107 and a
        // disabled location service gives 7101.
        if (this.agpsTestindex != 0 && !testResultStatus[7001]!!) {
            val mPermissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            if (appUtils!!.isFeatureSupportedOnDevice(mContext, 7001)) {
                if (!SDKPermissionHandler().isPermissionGranted(
                        mContext,
                        mPermissions
                    )
                ) {
                    buildResult(
                        7001,
                        2,
                        107, null,
                        null
                    )
                    testResultStatus[7001] = true
                    listOfTest.remove(7001)
                } else {
                    val locationManager =
                        mContext.applicationContext
                            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    val isLocationServiceEnabled =
                        AppUtils(mContext).isLocationServiceEnabled(locationManager)
                    if (!isLocationServiceEnabled) {
                        buildResult(
                            7001,
                            2,
                            7101, null,
                            null
                        )
                        testResultStatus[7001] = true
                        listOfTest.remove(7001)
                    } else {
                        aGpsLogicClass =
                            builder.getTestClass(7001, false)
                        LoggerSDK.getInstance()
                            .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_AGPS")
                        listOfLogicClass.add(aGpsLogicClass!!)
                        aGpsLogicClass!!.executeBackground()
                    }
                }
            } else {
                buildResult(
                    7001,
                    2,
                    113, null,
                    null
                )
                testResultStatus[7001] = true
                listOfTest.remove(7001)
            }
        }
        // Child 3006 needs only feature support before it launches.
        if (this.magnetometerTestIndex != 0 && !testResultStatus[3006]!!
        ) {
            if (appUtils!!.isFeatureSupportedOnDevice(mContext, 3006)
            ) {
                magnetometerLogicClass =
                    builder.getTestClass(3006, false)
                LoggerSDK.getInstance()
                    .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_MAGNETOMETER_SENSOR")
                listOfLogicClass.add(magnetometerLogicClass!!)
                magnetometerLogicClass!!.executeBackground()
            } else {
                buildResult(
                    3006,
                    2,
                    113, null,
                    null
                )
                testResultStatus[3006] = true
                listOfTest.remove(3006)
            }
        }
        // Carrier children 1004 and 1005: flight mode gives 124 and isSimPresent false gives 127;
        // otherwise the child launches.
        if (this.carrierSignalOneIndex != 0 && !testResultStatus[1004]!!) {
            if (appUtils!!.isFeatureSupportedOnDevice(
                    mContext,
                    1004
                )
            ) {
                if (appUtils!!.isFlightModeON(mContext)) {
                    buildResult(
                        1004,
                        2,
                        124, null,
                        null
                    )
                    testResultStatus[1004] = true
                    listOfTest.remove(1004)
                } else if (!appUtils!!.isSimPresent(1004)) {
                    buildResult(
                        1004,
                        2,
                        127, null,
                        null
                    )
                    testResultStatus[1004] = true
                    listOfTest.remove(1004)
                } else {
                    carrierOneLogicClass =
                        builder.getTestClass(1004, false)
                    LoggerSDK.getInstance()
                        .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_CARRIER_SIGNAL_CHECK_1")
                    listOfLogicClass.add(carrierOneLogicClass!!)
                    carrierOneLogicClass!!.executeBackground()
                }
            } else {
                buildResult(
                    1004,
                    2,
                    113, null,
                    null
                )
                testResultStatus[1004] = true
                listOfTest.remove(1004)
            }
        }
        if (this.carrierSignalTwoIndex != 0 && !testResultStatus[1005]!!) {
            if (appUtils!!.isFeatureSupportedOnDevice(
                    mContext,
                    1005
                )
            ) {
                if (appUtils!!.isFlightModeON(mContext)) {
                    buildResult(
                        1005,
                        2,
                        124, null,
                        null
                    )
                    testResultStatus[1005] = true
                    listOfTest.remove(1005)
                } else if (!appUtils!!.isSimPresent(1005)) {
                    buildResult(
                        1005,
                        2,
                        127, null,
                        null
                    )
                    testResultStatus[1005] = true
                    listOfTest.remove(1005)
                } else {
                    carrierTwoLogicClass =
                        builder.getTestClass(1005, false)
                    LoggerSDK.getInstance()
                        .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_CARRIER_SIGNAL_CHECK_2")
                    listOfLogicClass.add(carrierTwoLogicClass!!)
                    carrierTwoLogicClass!!.executeBackground()
                }
            } else {
                // For 1005 only, an unsupported feature is split by SIM support: 112 when appUtils
                // reports SIM support for 1005, otherwise 113.
                if (appUtils!!.isSimSupportedOnDevice(1005)) {
                    buildResult(
                        1005,
                        2,
                        112, null,
                        null
                    )
                } else {
                    buildResult(
                        1005,
                        2,
                        113, null,
                        null
                    )
                }
                testResultStatus[1005] = true
                listOfTest.remove(1005)
            }
        }
        if (this.gyroscopeTestIndex != 0 && !testResultStatus[3005]!!) {
            if (appUtils!!.isFeatureSupportedOnDevice(mContext, 3005)) {
                gyroscopeLogicClass = builder.getTestClass(3005, false)
                LoggerSDK.getInstance()
                    .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_GYROSCOPE")
                listOfLogicClass.add(gyroscopeLogicClass!!)
                gyroscopeLogicClass!!.executeBackground()
            } else {
                buildResult(
                    3005,
                    2,
                    113, null,
                    null
                )
                testResultStatus[3005] = true
                listOfTest.remove(3005)
            }
        }
        // Child 6002 runs synchronously. It reads the current temperature and health, and the
        // threshold stays 45 unless the suite JSON gives one under 10003/6002.
        if (this.batteryTempTestIndex != 0 && !testResultStatus[6002]!!) {
            if (appUtils!!.isFeatureSupportedOnDevice(
                    mContext,
                    6002
                )
            ) {
                val temperature = DeviceInfo.getInstance().getBatteryTemp()
                val batteryHealth = DeviceInfo.getInstance().deviceBatteryHealth
                var threshold = 45
                val util = JsonUtil()
                LoggerSDK.getInstance()
                    .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_BATTERY_TEMPERATURE")
                val testJson = util.getTestSuite(mContext)
                // A suite text of "NA" skips the JSON read and keeps the default threshold.
                if (testJson != "NA") {
                    val configuration =
                        Configuration.defaultConfiguration()
                    val context = JsonPath.using(configuration).parse(testJson)
                    try {
                        val configJsonPath =
                            SDKTestConfigConstant().getTestBatteryTempThresholdPathAsChildTest(
                                10003,
                                6002
                            )
                        val value = context.read<Any>(configJsonPath)
                        if (value is JSONArray) {
                            // Only the first matched element is used; a non-Int value throws
                            // ClassCastException, which the catch below logs, and the threshold
                            // stays at 45.
                            threshold = value[0] as Int
                        }
                    } catch (e: Exception) {
                        LoggerSDK.getInstance()
                            .log(mContext, Log.INFO, TAG, "launchTest ", "batteryTemp excep " + e.message)
                    }
                }
                // Marked done before the result is built; the result gets its own start, end and
                // duration because it does not pass through buildResult.
                testResultStatus[6002] = true
                val temperatureBatteryRes =
                    ResultBuilder().getResult(
                        10001,
                        -1,
                        arrayOf(temperature,
                            batteryHealth,
                            threshold), null, 6002)
                temperatureBatteryRes.setTestStartTime(childTestStartTime)
                temperatureBatteryRes.setTestEndTime(System.currentTimeMillis())
                temperatureBatteryRes.setTestStartTime(childTestStartTime)
                temperatureBatteryRes.setTestDuration(System.currentTimeMillis() - childTestStartTime)
                mResultList.add(temperatureBatteryRes)
                listOfTest.remove(6002)
            } else {
                buildResult(
                    6002,
                    2,
                    113, null,
                    null
                )
                testResultStatus[6002] = true
                listOfTest.remove(6002)
            }
        }
        if (this.barometerIndex != 0 && !testResultStatus[3007]!!) {
            if (appUtils!!.isFeatureSupportedOnDevice(mContext, 3007)) {
                barometerTestLogicClass = builder.getTestClass(3007, false)
                LoggerSDK.getInstance()
                    .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_BAROMETER")
                listOfLogicClass.add(barometerTestLogicClass!!)
                barometerTestLogicClass!!.executeBackground()
            } else {
                buildResult(
                    3007,
                    2,
                    113, null,
                    null
                )
                testResultStatus[3007] = true
                listOfTest.remove(3007)
            }
        }
        // Child 4010 runs synchronously through startPerformanceTest, which records the result and
        // status itself; this block only removes it from listOfTest.
        if (this.performanceTestIndex != 0 && !testResultStatus[4010]!!) {
            if (appUtils!!.isFeatureSupportedOnDevice(mContext, 4010)) {
                LoggerSDK.getInstance()
                    .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_PERFORMANCE")
                startPerformanceTest()
                listOfTest.remove(4010)
            } else {
                buildResult(
                    4010,
                    2,
                    113, null,
                    null
                )
                testResultStatus[4010] = true
                listOfTest.remove(4010)
            }
        }
        // Child 4013: a null sdCardPath gives 41301; otherwise the child launches with true as the
        // builder's second argument, as for 4009 and 6001.
        if (this.sdCardIndex != 0 && !testResultStatus[4013]!!) {
            if (appUtils!!.isFeatureSupportedOnDevice(mContext, 4013)) {
                if (appUtils!!.sdCardPath == null) {
                    buildResult(
                        4013,
                        2,
                        41301, null,
                        null
                    )
                    testResultStatus[4013] = true
                    listOfTest.remove(4013)
                } else {
                    sdCardLogicClass = builder.getTestClass(4013, true)
                    LoggerSDK.getInstance()
                        .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_SD_CARD")
                    listOfLogicClass.add(sdCardLogicClass!!)
                    sdCardLogicClass!!.executeBackground()
                }
            } else {
                buildResult(
                    4013,
                    2,
                    113, null,
                    null
                )
                testResultStatus[4013] = true
                listOfTest.remove(4013)
            }
        }
        // Children 4009 and 6001 have no feature or precondition check; they launch whenever
        // configured and pending.
        if (this.usbTestIndex != 0 && !testResultStatus[4009]!!) {
            usbLogicClass = builder.getTestClass(4009, true)
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchTest ", "TEST_USB")
            listOfLogicClass.add(usbLogicClass!!)
            usbLogicClass!!.executeBackground()
        }
        if (this.batteryChargingTestIndex != 0 && !testResultStatus[6001]!!
        ) {
            batteryChargingLogicClass =
                builder.getTestClass(6001, true)
            LoggerSDK.getInstance()
                .log(mContext, Log.INFO, TAG, "launchTest ", "TEST_BATTERY_CHARGING")
            listOfLogicClass.add(batteryChargingLogicClass!!)
            batteryChargingLogicClass!!.executeBackground()
        }
    }

    /**
     * Starts the run's deadline. The timeout comes from the suite JSON in seconds and defaults to
     * 20, giving a 20000 ms countdown that ticks every 1000 ms.
     */
    fun startQCBTimer() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startQCBTimer ", "")
        confTimeOut = getTestTimeOut(mContext, mTestId)
        val timeoutInMillis: Long = confTimeOut.toLong() * 1000
        qcbTimer = object : CountDownTimer(
            timeoutInMillis,
            EXECUTION_COUNTDOWN_INTERVAL.toLong()
        ) {
            // Once listOfTest is empty, the tick saves the combined result and stops the timer.
            // While a stop is active, the tick instead goes through onFinish, whose
            // finishQCBExecution call does nothing in that state.
            override fun onTick(millisUntilFinished: Long) {
                if (isStoppedFromForeground) {
                    onFinish()
                    cancel()
                } else {
                    if (listOfTest.size == 0) {
                        LoggerSDK.getInstance()
                            .log(mContext,
                                Log.INFO,
                                TAG,
                                "Timer onTick",
                                "finish QCB, all result present"
                            )
                        // The combined result takes mResultList as its data under mTestId;
                        // saveResult then tears down the run.
                        confirmResult = ResultBuilder().getResult(
                            10001,
                            -1,
                            mResultList, null,
                            mTestId
                        )
                        saveResult(confirmResult!!, actionState)
                        cancel()
                    }
                }
            }

            // Reached on expiry; finishQCBExecution gives timeout results to anything still
            // pending, then saves.
            override fun onFinish() {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "Timer finish", "timerEnds")
                finishQCBExecution()
            }
        }
        (qcbTimer as CountDownTimer).start()
    }

    /**
     * Tears a run down after its result is saved: clears the stop flag, switches off the
     * communicator and its listener, detaches from TestParent and terminates every launched
     * TestClass.
     */
    fun finishTest() {
        isStoppedFromForeground = false
        LoggerSDK.getInstance().debugIssue("QCB parallel finishTest ")
        QCBCommunicator.getInstance().startQCB(false)
        QCBCommunicator.getInstance().deInitListener()
        disposeListener()
        terminateExecution()
    }

    /**
     * Asks each launched TestClass to stop; the list itself is only cleared by
     * setExecutionDefaultConfig on the next run.
     */
    fun terminateExecution() {
        LoggerSDK.getInstance()
            .log(mContext, Log.INFO, TAG, "terminateExecution", "listOfLogicClass " + listOfLogicClass.size)
        val listSize = listOfLogicClass.size
        for (i in 0 until listSize) {
            if (listOfLogicClass[i] != null) {
                listOfLogicClass[i].terminateExecution()
            }
        }
    }

    /**
     * Runs when the timer expires. Unless a stop is active, each child still false in
     * testResultStatus and still in listOfTest gets a timeout result, and then the combined result
     * is saved. The result is 0 for most children and 2 for 4009 and 6001; the reason is 108
     * unless the child has its own code. Example: a pending 1001 gives (1001, 0, 1102).
     */
    fun finishQCBExecution() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishQCBExecution ", "timerEnds")
        if (!isStoppedFromForeground) {
            // Tests still pending when the timer ends get a timeout result
            for ((testId, value) in testResultStatus) {
                if (!value) {
                    // The listOfTest check skips children that were never configured, because
                    // every id starts false in testResultStatus.
                    if (listOfTest.contains(testId)) {
                        when (testId) {
                            1001 -> buildResult(
                                testId,
                                0,
                                1102,
                                null,
                                null
                            )
                            7001 -> buildResult(
                                testId,
                                0,
                                7102,
                                null,
                                null
                            )
                            4013 -> buildResult(
                                testId,
                                0,
                                108,
                                null,
                                null
                            )
                            1004 -> buildResult(
                                testId,
                                0,
                                108,
                                null,
                                null
                            )
                            1005 -> buildResult(
                                testId,
                                0,
                                108,
                                null,
                                null
                            )
                            4009 -> buildResult(
                                testId,
                                2,
                                108,
                                null,
                                null
                            )
                            6001 -> buildResult(
                                testId,
                                2,
                                108,
                                null,
                                null
                            )
                            3005 -> buildResult(
                                testId,
                                0,
                                3501,
                                null,
                                null
                            )
                            3006 -> buildResult(
                                testId,
                                0,
                                3601,
                                null,
                                null
                            )
                            4010 -> buildResult(
                                testId,
                                0,
                                108,
                                null,
                                null
                            )
                            6002 -> buildResult(
                                testId,
                                0,
                                108,
                                null,
                                null
                            )
                            3007 -> buildResult(
                                testId,
                                0,
                                3701,
                                null,
                                null
                            )
                            1002 -> buildResult(
                                testId,
                                0,
                                1202,
                                null,
                                null
                            )
                        }
                    }
                }
            }
            confirmResult = ResultBuilder().getResult(
                10001,
                -1,
                mResultList, null,
                mTestId
            )
            saveResult(confirmResult!!, actionState)
        }
    }

    /**
     * Reads a suite's timeout in seconds from the suite JSON. It returns the first element when
     * the path yields a JSONArray whose first element is an Int; a "NA" suite, a non-array value,
     * or any read or cast error falls back to 20.
     */
    fun getTestTimeOut(context: Context?, testId: Int): Int {
        val util = JsonUtil()
        val testJson = util.getTestSuite(context)
        if (testJson != "NA") {
            val configuration = Configuration.defaultConfiguration()
            val context = JsonPath.using(configuration).parse(testJson)
            try {
                val configJsonPath =
                    SDKTestConfigConstant().getTestTimeOutConfigurationPath(testId)
                val value = context.read<Any>(configJsonPath)
                if (value is JSONArray) {
                    return value[0] as Int
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 20
    }

    /**
     * Appends one child result to mResultList. A non-null reason code must be an Int or the cast
     * throws. Codes in mListOfReasonCode get zero start, end and duration; others run from
     * childTestStartTime to now, so a start of 1000 and a now of 4500 give a duration of 3500.
     * Data and exception are set only when non-null. Status and listOfTest updates are left to the
     * caller.
     */
    fun buildResult(testId: Int, testResult: Int, reasonCode: Any?, data: Any?, exception: Exception?) {
        val result = Result()
        result.setTestId(testId)
        result.setTestResult(testResult)
        if (reasonCode != null) {
            val reasonCode1 = reasonCode as Int
            if (mListOfReasonCode.contains(reasonCode1)) {
                result.setTestStartTime(0)
                result.setTestEndTime(0)
                result.setTestDuration(0)
            } else {
                result.setTestStartTime(childTestStartTime)
                result.setTestEndTime(System.currentTimeMillis())
                result.setTestDuration(System.currentTimeMillis() - childTestStartTime)
            }
            result.setReasonCode(reasonCode1)
        }
        if (data != null) {
            result.setData(data)
        }
        if (exception != null) {
            result.setException(exception)
        }
        mResultList.add(result)
    }

    /**
     * Closes every child that is still pending with result 2 and the given reason, marking it done
     * and removing it from listOfTest. Putting a new value for an existing key does not change the
     * HashMap's structure, so the update inside the loop does not throw.
     */
    fun buildTotalResult(reasonCode: Int) {
        for ((testId, _) in testResultStatus) {
            if (!testResultStatus[testId]!!) {
                testResultStatus[testId] = true
                listOfTest.remove(testId)
                LoggerSDK.getInstance()
                    .log(mContext, Log.INFO, TAG, "buildTotalResult ", "result is $testId ")
                buildResult(
                    testId,
                    2,
                    reasonCode,
                    null,
                    null
                )
            }
        }
    }

    /**
     * Returns the first element of the JSONArray found at the path. It returns 0 when the value is
     * not an array, the array is empty, the element is not an Int or the path cannot be read;
     * callers treat 0 as not configured.
     */
    fun getTestIndex(qcbContext: DocumentContext, configJsonPath: String): Int {
        var configValue = 0
        try {
            val value = qcbContext.read<Any>(configJsonPath)
            if (value is JSONArray) {
                configValue = value[0] as Int
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return configValue
    }

    /**
     * Compares RAM, CPU and disk use with thresholds read for suite 10003 and records the 4010
     * result, with all six values as data. It passes (1, 41051) only when each reading is below
     * its threshold; any reading at or above its threshold gives (0, 41002). Example: RAM 60 of
     * 80, CPU 30 of 90 and disk 95 of 90 fails on disk. An exception records (2, 118).
     */
    fun startPerformanceTest() {
        try {
            val testParent = TestParent()
            val ramThreshold = testParent.getPerformanceRamThreshold(mContext, 10003)
            val cpuThreshold = testParent.getPerformanceCpuThreshold(mContext, 10003)
            val diskThreshold = testParent.getPerformanceDiskThreshold(mContext, 10003)
            Log.d(TAG, "ram cpu disk $ramThreshold $cpuThreshold $diskThreshold")
            val deviceStatus = DeviceStatus()
            val ramPercentage = deviceStatus.getUsedRamPercentage(mContext)
            // The CPU reading is scaled by 100 before it is stored and compared.
            val cpuPercentage = (deviceStatus.readTotalCpuUsage() * 100)
            val diskPercentage = deviceStatus.getUsedDiskSpace(mContext)
            val performanceHashMap = HashMap<String, Any>()
            performanceHashMap["Ram value"] = ramPercentage
            performanceHashMap["Ram threshold value"] = ramThreshold
            performanceHashMap["Cpu value"] = cpuPercentage
            performanceHashMap["Cpu threshold value"] = cpuThreshold
            performanceHashMap["Disk value"] = diskPercentage
            performanceHashMap["Disk threshold value"] = diskThreshold
            if (ramPercentage < ramThreshold && !(cpuPercentage >= cpuThreshold) && !(diskPercentage >= diskThreshold)) {
                buildResult(
                    4010,
                    1,
                    41051,
                    performanceHashMap,
                    null
                )
                testResultStatus[4010] = true
            } else {
                buildResult(
                    4010,
                    0,
                    41002,
                    performanceHashMap,
                    null
                )
                testResultStatus[4010] = true
            }
        } catch (e: Exception) {
            buildResult(
                4010,
                2,
                118,
                null,
                e
            )
            testResultStatus[4010] = true
            e.printStackTrace()
        }
    }

    /**
     * Writes the combined result to the database under mTestId, then ends the run through
     * finishTest. A null result throws at the !! after logging. Only actionState 0 also notifies
     * USDKController.
     */
    fun saveResult(confirmResult: Result?, actionState: Int) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "saveResult ", "actionState $actionState")
        if (confirmResult != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "saveResult ", "result " + confirmResult.toJSON())
        }
        val util = DBUtil()
        util.updateResultData(mContext, mTestId, confirmResult, confirmResult!!.reasonCode, util.isParentChildTest(mTestId), false, 1)
        finishTest()
        if (actionState == 0) {
            val sdkController = USDKController(mContext)
            sdkController.backgroundTestResult()
        }
    }

    /**
     * Stops the running execution and saves the result.
     * state 4 and 5 mark every pending test as indeterminate with reason 117 or 147.
     */
    fun stopBGTest(context: Context, state: Int, actionState: Int) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "stopBGTest", "state $state")
        // Set before onFinish is called, so finishQCBExecution skips its timeout results and save;
        // this method saves instead.
        isStoppedFromForeground = true
        qcbTimer!!.onFinish()
        qcbTimer!!.cancel()
        qcbTimer = null
        // The new context replaces the stored one before results are built and saved.
        mContext = context
        // Other state values build no new result and save the confirmResult already held.
        when (state) {
            4 -> {
                buildTotalResult(117)
                confirmResult = ResultBuilder().getResult(
                    10001,
                    0,
                    mResultList, null,
                    mTestId
                )
            }
            5 -> {
                buildTotalResult(147)
                confirmResult = ResultBuilder().getResult(
                    10001,
                    0,
                    mResultList,
                    null,
                    mTestId
                )
            }
        }
        this.actionState = actionState
        saveResult(confirmResult!!, this.actionState)
    }

    /**
     * Registers this instance as the background listener through a new TestParent; disposeListener
     * later detaches it through that same object.
     */
    fun initListener() {
        LoggerSDK.getInstance().debugIssue("QCB parallel initListener ")
        testParent = TestParent()
        testParent!!.setsUpdateBGListener(this)
    }

    fun disposeListener() {
        LoggerSDK.getInstance().debugIssue("QCB parallel disposeListener ")
        if (testParent != null) {
            testParent!!.disposeBGListener()
        }
    }

    /**
     * Progress updates are ignored; only completion affects the run.
     */
    override fun onProgress(`object`: Any?) {}

    /**
     * Receives a finished background child. It marks the child done and removes it from listOfTest
     * before storing the result, so the next timer tick can find an empty list and save. The
     * result is rebuilt through ResultBuilder from the child's own fields, with times measured
     * from childTestStartTime.
     */
    override fun onComplete(result: Result) {
        val qcbResult: Result
        val builder = ResultBuilder()
        testResultStatus[result.testId] = true
        listOfTest.remove(result.testId)
        qcbResult = builder.getResult(result.testResult, result.reasonCode, result.data, result.exception, result.testId)
        qcbResult.setTestStartTime(childTestStartTime)
        qcbResult.setTestEndTime(System.currentTimeMillis())
        qcbResult.setTestDuration(System.currentTimeMillis() - childTestStartTime)
        LoggerSDK.getInstance().log(mContext,
            Log.INFO,
            TAG,
            "onComplete ",
            " testResult " + qcbResult.toJSON())
        mResultList.add(qcbResult)
    }
}
