package com.pelritix.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.R;
import com.pelritix.adapter.QuickCheckAdapter;
import com.pelritix.adapter.QuickCheckModel;
import com.pelritix.common.DeviceInfo;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.Result;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.testlogic.TestParent;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BMSPermissionUtils;
import com.pelritix.util.DeviceStatus;
import com.pelritix.util.GpsUtils;
import com.pelritix.util.LibConstants;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minidev.json.JSONArray;

/**
 * Registers itself with TestParent through setUpdateUIListner, and acts as the SensorEventListener
 * for the accelerometer, compass and magnetometer checks. Sensor events, test-logic callbacks and
 * activity results all land on this one object, and currentTestId and currentTestIndex decide
 * which row each of them belongs to.
 */
public class QuickCheckBOHActivity extends SDKContainerActivity implements SensorEventListener, TestParent.UpdateUIListener {
    public static final String TAG = "QuickCheckBOHActivity";
    /**
     * startTimer overwrites this before every timed run: 60 seconds for child 5003, otherwise the
     * suite's timeout for 10001. The countdown itself then runs one second longer than this value.
     */
    public int timeout = 10;             //default timeout value

    public boolean isGPS = false;


    /**
     * One row per scheduled child test, in execution order. The QuickCheckAdapter receives this
     * same list instance, so changing a model in place and calling notifyDataSetChanged is enough
     * to update its row.
     */
    public final ArrayList<QuickCheckModel> testModelArrayList = new ArrayList<>();
    public QuickCheckAdapter quickCheckAdapter;

    public Button next_ButtonView;
    public RecyclerView recyclerView_automatedtest;
    public TextView textView_sdk_test_title;

    /**
     * Identify the row that initTest last started. buildResult marks
     * testModelArrayList.get(currentTestIndex) as finished whatever testId it is given, and
     * onPause, onResume and onSensorChanged all read the row at this index.
     */
    public int currentTestId = 0;
    public int currentTestIndex = 0;

    /**
     * Execution indexes for the child tests, read from the suite JSON. A value of 0 means the
     * child is not run, and lower non-zero values run first.
     */
    public int wifiTestIndex;
    public int compassTestIndex;
    public int lightSensorTestIndex;
    public int accelerometerTestIndex;
    public int gyroscopeTestIndex;
    public int magnetometerTestIndex;
    public int barometerTestIndex;
    public int bluetoothIndex;
    public int agpsTestIndex;
    public int mobileDataIndex;
    public int carrierSignal1Index;
    public int carrierSignal2Index;
    public int autoBackVideoTestIndex;
    public int autoFrontVideoTestIndex;
    public int autoBackCameraIndex;
    public int autoFrontCameraIndex;
    public int batteryTempTestIndex;
    public int performanceTestIndex;
    public int sdCardTestIndex;
    public int speakerMicrophoneTestIndex;
    public int noiseCancellationTestIndex;
    public int autoFocusTestIndex;

    /**
     * Results in the order updateUi received them. buildTotalResult searches this list for
     * finished rows that still lack a result. closeAll, the completion step and the fatal-exit
     * paths hand the whole list on as the overall outcome.
     */
    public ArrayList<Result> mResultList = new ArrayList<>();

    /**
     * Shared by the sensor-based checks. deinitSensor unregisters this activity and sets the field
     * to null, so initTest, startAccelerometerTest and startCompassTest fetch the manager again
     * before use.
     */
    public SensorManager sensorManager;
    public List<Sensor> mSensors;

    /**
     * Set when location was switched on during the run. clickNext then asks the user to switch
     * location back off before the result is confirmed.
     */
    public boolean isGpsEnabledByUser = false;
    /**
     * Set when the user confirmed turning mobile data on in checkMobileNetwork. clickNext shows
     * showMobileDataTurnOffDialog while this is true.
     */
    public boolean isMobileDataTurnOnByUser = false;
    /**
     * Created in setExecutionDefaultConfig on the thread that runs onCreate, so its posts run on
     * that thread. The polling Runnables use this handler, and cancelTimer clears every pending
     * post on it.
     */
    public Handler m_handler;
    /**
     * Set by initTest only when the loop reaches the last row and finds it finished. It is cleared
     * again before the completion Runnable is posted.
     */
    public boolean isAllTestDone = false;

    /**
     * These timings are static fields, so the shorter execution mode 1 values written in initSelf
     * are shared by every instance of this class in the process.
     */
    public static int EXECUTE_NEXT_TEST_INTERVAL = 1500; //wait time for showing child test result before moving to next test
    public static int SIM_1_DELAY_INTERVAL = 2000;
    public static int SIM_2_DELAY_INTERVAL = 2000;
    public static int EXECUTION_COUNTDOWN_INTERVAL = 1000;
    public static int PREREQUISITE_COUNTDOWN_INTERVAL = 1000;
    public static int ALL_TEST_COMPLETE_DELAY = 1000; //wait time for showing "All test completed" message
    public static int EXECUTE_CONFIRM_DELAY = 1500; // wait time for showing child test result before moving on


    public AppUtils appUtils;

    public TestClass testLogicClass;
    public TestParent testParent;

    /**
     * Request codes for activities started from here. onActivityResult switches on them, together
     * with 6, CAMERA_REQUEST_CODE and 8502.
     */
    public static final int GPS_REQUEST_CODE = 1001;
    public static final int AUTO_VIDEO_REQUEST_CODE = 101;
    public static final int GPS_OFF_REQUEST_CODE = 102;
    public static final int AUTO_FOCUS_REQUEST_CODE = 104;
    /**
     * Set to this activity in initSelf. It must be set before launchTest(), because
     * launchTest(int), the sort comparator and the AppUtils calls read it.
     */
    public Context mContext;
    /**
     * True between onPause and onResume. While it is set, initTest launches nothing, onComplete
     * and onSensorChanged drop their results, and the inline performance and battery checks build
     * no result.
     */
    public boolean isPause = false;


    public WifiManager mWifiManager;
    public TextView textView_sdk_test_instruction; //test instruction

    /**
     * Set while a permission request or the location prompt is pending. onResume restarts the
     * current row only when this flag is false, and onSuccess clears it.
     */
    public boolean isSettingPopUpOn = false;
    public JsonUtil jsonUtil;

    /**
     * Cleared when a camera Result arrives in onActivityResult.
     */
    public boolean isCameraTestLaunch = false;

    /**
     * Hold compass azimuth readings across onSensorChanged calls. compassSensorValue keeps the
     * rounded reading that passed the check.
     */
    public float firstVal = 0;
    public float lastVal = 0;
    public int compassSensorValue = 0;

    /**
     * Request code for the still-camera children 8003 and 8004, whose Result comes back in
     * onActivityResult.
     */
    public final int CAMERA_REQUEST_CODE = 103;


    /**
     * Set only by the next button's click handler. showFatalTestContinueDialog uses it to choose
     * between confirming the result and ending or continuing the run.
     */
    public boolean isNextButtonPressed = false;

    //Flag to check whether close all button was pressed. This is used to skip further tests if close all was clicked
    public boolean isCloseAll = false;

    //flag to check if robotics capability is On or Off
    public boolean isRoboticsOn = false;
    /**
     * Holds the dialog created in showLocationDialog. The other prompts are kept in dialog.
     */
    public AlertDialog alertDialog;
    /**
     * Set in launchTest(int) just before a supported child starts. buildResult and executeConfirm
     * measure each child's duration from this value.
     */
    public long childTestStartTime = 0;

    /**
     * The alert most recently shown by the flight-mode, Wi-Fi, Bluetooth, SIM, SD card, mobile
     * data and headphone prompts. Polling Runnables cancel it once their condition is met, and
     * most check methods dismiss it first so that prompts do not stack.
     */
    public AlertDialog dialog;

    public Sensor mLightSensor;
    public Sensor accelSensor;
    public Sensor mCompassSensor;
    public Sensor gyroscopeSensor;
    public Sensor mMagnetometerSensor;


    /**
     * The one polling Runnable currently active. Each new prompt replaces it. Dialog buttons and
     * cancelTimer remove it from m_handler, and the Runnable removes itself before handing control
     * back to a check method.
     */
    public Runnable m_handlerTask;

    /**
     * Logs the start, inflates the layout and hands everything else to initSelf.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", "");

        setContentView(R.layout.activity_quick_check_boh);
        initSelf();
    }

    /**
     * Wires the views and click handlers, then reads robotics mode and execution mode. Next it
     * runs the parent's initConfigurations followed by launchTest(). Any exception from that
     * chain, including a JSON parse failure in setExecutionDefaultConfig, becomes an indeterminate
     * result with code 2 and reason 118 instead of escaping onCreate.
     */
    private void initSelf() {

        //init and set up views
        updateToolBar();

        setUpWindowLayoutInfoListener();

        next_ButtonView = findViewById(R.id.button_sdk_next);

        textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title);

        textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction);

        // Must be set before launchTest() below, since the launch code and the sort comparator
        // pass mContext on.
        mContext = this;

        jsonUtil = new JsonUtil();


        // The back title and close-all views are fields of the parent class. They get their
        // listeners here, before any test starts, so close-all can be pressed while setup is still
        // running.
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });


        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAll();
            }
        });

        next_ButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before clickNext; showFatalTestContinueDialog later branches on this
                // flag.
                isNextButtonPressed = true;
                clickNext();
            }
        });

        // In robotics mode the prerequisite checks below build a result with a fixed reason code
        // wherever they would otherwise show a dialog or a permission request.
        isRoboticsOn = jsonUtil.isRoboticsOn(this);

        textView_sdk_test_title.setText(getString(R.string.sdk__quick_check_test_title));

        recyclerView_automatedtest = findViewById(R.id.recyclerView_automatedtest);


        //execution mode 1: shorten the delays between the steps
        if (jsonUtil.getExecutionMode(this) == 1) {
            // EXECUTION_COUNTDOWN_INTERVAL keeps 1000 in this mode. Every other interval is cut to
            // 100 or 300 milliseconds.
            EXECUTE_NEXT_TEST_INTERVAL = 100;
            SIM_1_DELAY_INTERVAL = 100;
            SIM_2_DELAY_INTERVAL = 100;
            EXECUTION_COUNTDOWN_INTERVAL = 1000;
            PREREQUISITE_COUNTDOWN_INTERVAL = 300;
            ALL_TEST_COMPLETE_DELAY = 100;
            EXECUTE_CONFIRM_DELAY = 300;
        }

        // initConfigurations comes from the parent and must finish before launchTest(), which
        // parses the suite and starts the first child.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Stops the run from the close-all button. isCloseAll is set first, so updateUi Runnables
     * already posted by buildResult, and later onComplete calls, drop their results. finishTest
     * then stops the running logic, sensors and timers. buildTotalResult adds a state 2, reason
     * 117 result for every row without one, and the whole list is wrapped into completeTestResult
     * for setCloseAllResults.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        isCloseAll = true;
        finishTest();

        buildTotalResult(117);

        completeTestResult = (new ResultBuilder()).getResult(2, 117, mResultList, null, 10001);
        setCloseAllResults(completeTestResult, 117);
    }

    /**
     * Tear-down shared by closeAll, the robotics fatal path and showFatalTestContinueDialog. It
     * tells the running logic to stop, disposes the TestParent listener, unregisters sensors,
     * cancels timers and polling, and switches robotics mode off for the rest of this activity.
     */
    private void finishTest() {
        terminateExecution();
        disposeListner();
        deinitSensor();
        cancelTimer();
        isRoboticsOn = false;
    }


    /**
     * Launch the test.
     * */
    private void launchTest() throws Exception {
        // Entry point for the run. The work happens in initInstructionConfigurations, which ends
        // in setUpConfigurations and initTest.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest ", "");
        initInstructionConfigurations();


    }

    /**
     * Initialise generic configurations to run test. This is called from activity onCreate()
     */
    @Override
    public void initInstructionConfigurations() throws Exception {

        // Marks the SHOW phase; initStatusConfiguration later switches testExecution to CONFIRM.
        testExecution = TestExecution.SHOW;

        setupInstructionUi();

        initExecutionConfigurations();

    }

    /**
     * Initialise generic configurations to run test. This is called from activity initInstructionConfigurations()
     */
    @Override
    public void initExecutionConfigurations() throws Exception {

        // Delegates to setExecutionDefaultConfig. Any exception propagates up to initSelf, which
        // reports it.
        setExecutionDefaultConfig();

    }

    /**
     * Inititalise and set up default configuration for execution of test. This is called from activity initExecutionConfigurations()
     */
    @Override
    public void setExecutionDefaultConfig() {

        // Builds the helpers each child needs and creates the TestParent listener, then parses the
        // suite JSON with JsonPath and schedules the children. m_handler must exist before
        // setUpConfigurations runs, because initTest can start a child that posts polling
        // Runnables on it straight away.
        appUtils = new AppUtils(QuickCheckBOHActivity.this);

        m_handler = new Handler();

        //initialize listeners for test parent
        initListener();
        String localJson = jsonUtil.getTestSuite(this);

        //parse the test suite json
        Configuration configuration = Configuration.defaultConfiguration();
        // JsonPath throws on text it cannot parse; initSelf turns that exception into reason 118.
        DocumentContext sdkDoc = JsonPath.using(configuration).parse(localJson);

        setUpConfigurations(sdkDoc);


    }

    /**
     * Creates a new TestParent and registers this activity for its UI callbacks. The fatal
     * dialog's No button calls this again, because finishTest has disposed the previous TestParent
     * by then.
     */
    public void initListener() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initListener ", "");

        testParent = new TestParent();
        testParent.setUpdateUIListner(this);
    }

    /**
     * Checks for null because close-all can be pressed before setExecutionDefaultConfig has
     * created testParent.
     */
    public void disposeListner() {
        if (testParent != null) {
            testParent.dispose();
        }
    }


    /**
     * Starts the SHOW phase with the next button disabled and grey; setUpStatusUi enables it once
     * all results are in.
     */
    private void setupInstructionUi() {
        //initially button status is set to disable
        next_ButtonView.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);
        next_ButtonView.setTextColor(getResources().getColor(R.color.sdk_disabled_button_text_color));
        jsonUtil.setButtonShape(this, next_ButtonView);
        next_ButtonView.setEnabled(false);

        // Execution modes 1 and 5 show the running-test text; any other mode shows the instruction
        // text.
        if (jsonUtil.getExecutionMode(this) == 1 || jsonUtil.getExecutionMode(this) == 5) {
            textView_sdk_test_instruction.setText(getString(R.string.sdk__quick_check_test_info_running_test));
        } else {
            textView_sdk_test_instruction.setText(getString(R.string.sdk__quick_check_test_instructionscreen_primaryinfo));
        }
    }

    /**
     * Turns the suite JSON into the ordered row list. Each child's index sits at the path
     * SDKTestConfigConstant builds for parent 10001 and that child's id. When all 22 indexes are 0
     * there is nothing to run, and an indeterminate result with 10004 and reason 105 is built.
     * Otherwise the rows are sorted by index, the adapter is attached and initTest starts the
     * first row.
     */
    private void setUpConfigurations(DocumentContext sdkDoc) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpConfigurations ", "");
        SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();

        //read the execution index of each child test
        this.compassTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 3003));
        this.lightSensorTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 3004));
        this.accelerometerTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 3001));
        this.gyroscopeTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 3005));
        this.wifiTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 1001));
        this.bluetoothIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 1002));
        this.magnetometerTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 3006));
        this.barometerTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 3007));
        this.mobileDataIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 1003));
        this.carrierSignal1Index = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 1004));
        this.carrierSignal2Index = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 1005));
        this.speakerMicrophoneTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 5003));
        this.noiseCancellationTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 5008));
        this.autoBackVideoTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 8007));
        this.autoBackCameraIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 8003));
        this.autoFrontCameraIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 8004));
        this.autoFrontVideoTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 8008));
        this.batteryTempTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 6002));
        this.performanceTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 4010));
        this.sdCardTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 4013));
        this.autoFocusTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 8012));
        this.agpsTestIndex = getTestIndex(sdkDoc, sdkTestConfigConstant.getChildTestIndex(10001, 7001));


        if (this.compassTestIndex == 0 &&
                this.lightSensorTestIndex == 0 &&
                this.accelerometerTestIndex == 0 &&
                this.gyroscopeTestIndex == 0 &&
                this.wifiTestIndex == 0 &&
                this.bluetoothIndex == 0 &&
                this.agpsTestIndex == 0 &&
                this.magnetometerTestIndex == 0 &&
                this.mobileDataIndex == 0 &&
                this.carrierSignal1Index == 0 &&
                this.carrierSignal2Index == 0 &&
                this.speakerMicrophoneTestIndex == 0 &&
                this.noiseCancellationTestIndex == 0 &&
                this.autoBackCameraIndex == 0 &&
                this.autoFrontCameraIndex == 0 &&
                this.autoBackVideoTestIndex == 0 &&
                this.autoFrontVideoTestIndex == 0 &&
                this.batteryTempTestIndex == 0 &&
                this.barometerTestIndex == 0 &&
                this.performanceTestIndex == 0 &&
                this.sdCardTestIndex == 0 &&
                this.autoFocusTestIndex == 0) {

            buildIndeterminateResult(10004, 105, null, null);

        } else {

            //Align test order according to index value passed in json
            Map<Integer, Integer> testMap = new HashMap<>();
            // Keys are child test ids and values are their indexes. For example, wifi 2, bluetooth
            // 1 and every other child 0 sort ascending to the zeros first; the zeros are skipped,
            // leaving bluetooth and then wifi.
            testMap.put(1001, this.wifiTestIndex);
            testMap.put(1002, this.bluetoothIndex);
            testMap.put(1003, this.mobileDataIndex);
            testMap.put(1004, this.carrierSignal1Index);
            testMap.put(1005, this.carrierSignal2Index);
            testMap.put(3003, this.compassTestIndex);
            testMap.put(7001, this.agpsTestIndex);
            testMap.put(3004, this.lightSensorTestIndex);
            testMap.put(3001, this.accelerometerTestIndex);
            testMap.put(3005, this.gyroscopeTestIndex);
            testMap.put(3006, this.magnetometerTestIndex);
            testMap.put(3007, this.barometerTestIndex);
            testMap.put(5003, this.speakerMicrophoneTestIndex);
            testMap.put(5008, this.noiseCancellationTestIndex);
            testMap.put(8007, this.autoBackVideoTestIndex);
            testMap.put(8003, this.autoBackCameraIndex);
            testMap.put(8004, this.autoFrontCameraIndex);
            testMap.put(8008, this.autoFrontVideoTestIndex);
            testMap.put(6002, this.batteryTempTestIndex);
            testMap.put(4010, this.performanceTestIndex);
            testMap.put(4013, this.sdCardTestIndex);
            testMap.put(8012, this.autoFocusTestIndex);

            Set<Map.Entry<Integer, Integer>> set = testMap.entrySet();
            List<Map.Entry<Integer, Integer>> list = new ArrayList<>(set);

            // Collections.sort is stable, so entries with equal indexes keep the HashMap's
            // iteration order. Two entries with the same non-zero index call
            // buildIndeterminateResult(10004, 105) from inside the comparison, once for each such
            // comparison, and the sort still completes.
            Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
                @Override
                public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                    int oo = (o1.getValue()).compareTo(o2.getValue());
                    if((oo == 0) && (o1.getValue() != 0) && (o2.getValue() != 0)) {
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpConfigurations ", "duplicate indexing");
                        buildIndeterminateResult(10004, 105, null, null);
                    }
                    return oo;
                }
            });


            for (Map.Entry<Integer, Integer> entry : list) {
                // Only an index of exactly 0 is skipped. A negative index is scheduled and sorts
                // ahead of the positive ones.
                if(entry.getValue() == 0) {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpConfigurations ", "index value is 0: do not execute test " + entry.getKey());
                    continue;
                }
                QuickCheckModel testModel = new QuickCheckModel();
                testModel.setName(getTestName(entry.getKey()));
                testModel.setTestId(entry.getKey());
                // These are the starting values: initiateProgress later sets status -1, updateUi
                // sets the status to the result code, and the state moves from 0 to 1 to 2 as the
                // child starts and finishes.
                testModel.setTestStatus(-2);
                testModel.setTestState(0);
                testModelArrayList.add(testModel);
            }

            Log.d(TAG, "testModelArrayList " + testModelArrayList.size());

            RecyclerView.LayoutManager sdkReportRecyclerViewLayoutManager = new LinearLayoutManager(this);
            recyclerView_automatedtest.setLayoutManager(sdkReportRecyclerViewLayoutManager);

            quickCheckAdapter = new QuickCheckAdapter(testModelArrayList, getApplicationContext());
            recyclerView_automatedtest.setAdapter(quickCheckAdapter);

            // Reached only when at least one index is non-zero, so the list holds at least one row
            // from here on.
            initTest();
        }
    }


    /**
     * Start Test if initialization is done, else return
     */
    private void initTest() {
        // Finds the first unfinished row and acts on it. A row in state 0 is launched unless the
        // run is paused or closing, and a row in state 1 means a child is already running, so
        // nothing happens. The completion step runs only when the loop reaches the last row and
        // finds every row finished. updateUi calls this after each result, and it is also called
        // after prerequisite prompts are satisfied and from onResume.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initTest ", " ");

        // Restores Wi-Fi before each launch if checkMobileData switched it off; turnONWifi returns
        // straight away when it did not.
        if (!isRoboticsOn) {
            turnONWifi();
        }

        // Fetched again here because deinitSensor sets the field to null after each sensor check.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < testModelArrayList.size(); i++) {

            QuickCheckModel testModel = testModelArrayList.get(i);
            int testState = testModel.getTestState();
            Log.d("PelriTix", " initTest getTestId testState " + testModel.getTestId() + " " + testState + " testListArySize" + testModelArrayList.size());
            if (testState == 0) {
                //first test not yet started: launch it
                isSettingPopUpOn = false;
                currentTestIndex = i;
                currentTestId = testModel.getTestId();
                // The list already holds this model object, so set only stores the same reference
                // again; this is true of every such set call in this class.
                testModelArrayList.set(i, testModel);
                // While the run is paused or closing, the row keeps state 0 and is not launched; a
                // later initTest call from onResume starts it.
                if (!isPause && !isCloseAll) {
                    launchTest(testModel.getTestId());
                }

                break;
            } else if (testState == 1) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initTest ", "test is in progress");

                break;
            } else {
                //means all the tests are done
                if (i == testModelArrayList.size() - 1) {
                    isAllTestDone = true;
                }
            }
        }


        if (isAllTestDone) {

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "all test done ", " ");

            Handler handler = new Handler();
            // Cleared before posting so the flag is false again for any later initTest call.
            isAllTestDone = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView_sdk_test_instruction.setText(getString(R.string.sdk__quick_check_test_info_all_tests_complete));
                    // The four-argument buildResult belongs to the parent. Its result is stored
                    // for the confirm step, which initStatusConfiguration then starts.
                    completeTestResult = buildResult(10001, 0, mResultList, null);
                    initStatusConfiguration();
                }
            }, ALL_TEST_COMPLETE_DELAY);
        }
    }

    /**
     * Starts one child by id. Each case first shows the row as in progress, then asks AppUtils
     * whether the feature is supported; unsupported children end at once with state 2 and reason
     * 113. Child 5008 uses reason 112 instead, and 1005 uses 112 when isSimSupportedOnDevice is
     * true. Supported children record childTestStartTime and pass to a permission or prerequisite
     * check, which leads to the logic class, a sensor, an inline measurement or a separate
     * activity.
     */
    private void launchTest(int testId) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest ", " testID " + testId);

        if (appUtils == null) {
            appUtils = new AppUtils(mContext);
        }

        switch (testId) {
            case 1001: // wifi
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();

                    // Wi-Fi also needs the location permissions. Once they are granted,
                    // checkPermission routes 1001 to checkLocationEnabled, which requires location
                    // services before checkWifiState runs.
                    checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE}, testId);
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }


                break;
            case 1002: //bluetooth
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();

                    // From API 31 (VERSION_CODES.S) the Bluetooth scan and connect permissions are
                    // requested as well.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN
                                , Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, testId);
                    } else {
                        checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, testId);
                    }

                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }

                break;
            case 1003: // mobile data
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // Mobile data goes through checkPermission, then checkMobileData, which may
                    // switch Wi-Fi off before the network is checked.
                    checkPermission(new String[]{Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE}, testId);
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }

                break;
            case 1004: //carrier signal 1
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // Both carrier signal children need only READ_PHONE_STATE. After the grant
                    // they continue in checkSIMCondition.
                    checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, testId);
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }
                break;
            case 1005: //carrier signal 2
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, testId);
                } else {
                    // For the second SIM slot, unsupported hardware ends with 112 when AppUtils
                    // reports SIM support for 1005 and with 113 when it does not.
                    buildResult(testId, 2, appUtils.isSimSupportedOnDevice(testId) ? 112 : 113, null, null, true);
                }

                break;
            case 3001: //accelerometer
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // The accelerometer child needs no permission; it goes straight to the
                    // system-feature check and the listener registration.
                    startAccelerometerTest();
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }
                break;
            case 3003: //compass
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    startCompassTest();
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }

                break;

            case 3004: //light sensor
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    startLightSensorTest();
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }

                break;

            case 3005: //Gyroscope

                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    startGyroscopeSensor();
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }

                break;

            case 3006: //Magnetometer

                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    startMagnetometer();
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }

                break;

            case 3007: //Barometer

                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    startBarometer();
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }

                break;
            case 5003: //Speaker Microphone Test

                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        checkPermissionForAudio(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT}, testId);
                    } else {
                        checkPermissionForAudio(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH}, testId);
                    }
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }

                break;
            case 5008:  //Noise cancellation test
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // Noise cancellation goes through checkVersionSupported, which picks the same
                    // audio permission set as case 5003 for the running API level.
                    checkVersionSupported();
                } else {
                    buildResult(testId, 2, 112, null, null, true);
                }
                break;
            case 6002: //Battery Temperature
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    startBatteryTempTest();
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }

                break;

            case 7001: //Assisted GPS test
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // Assisted GPS uses its own gate, because once permission is granted it
                    // continues in checkLocationCondition rather than checkLocationEnabled.
                    checkPermissionForAgps(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, testId);
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }

                break;

            case 4010://performance test
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // Performance is measured inline. Its result is built within this call unless
                    // the activity is paused.
                    startPerformanceTest();
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }

                break;

            case 4013://SD card test
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // The SD card child starts only once a card path is available;
                    // checkSdCardPresent waits for one otherwise.
                    checkSdCardPresent();
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }
                break;
            case 8007: //video auto back camera
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // When the store policy change applies, only the camera and microphone
                    // permissions are checked; otherwise the storage permissions are required too.
                    // Once the permissions are granted, isBatteryLevelValid must also pass before
                    // the video activity starts, or the child ends with reason 109.
                    if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(QuickCheckBOHActivity.this)) {
                        String[] videoBackPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                        if (mRequestPermissionHandler.isPermissionGranted(QuickCheckBOHActivity.this, videoBackPermissions)) {
                            if (appUtils.isBatteryLevelValid()) {
                                startAutoVideoBackTest(testId);
                            } else {
                                buildResult(testId, 2, 109, null, null, true);
                            }
                        } else {
                            // In robotics mode no permission request is shown, and the child ends
                            // with state 2 and reason 107.
                            if (isRoboticsOn) {

                                buildResult(2, 107);

                            } else {
                                isSettingPopUpOn = true;
                                handlePermission(QuickCheckBOHActivity.this, videoBackPermissions, this);
                            }
                        }
                    } else {
                        String[] videoPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                        if (mRequestPermissionHandler.isPermissionGranted(QuickCheckBOHActivity.this, videoPermissions)) {
                            if (appUtils.isBatteryLevelValid()) {
                                startAutoVideoBackTest(testId);
                            } else {
                                buildResult(testId, 2, 109, null, null, true);
                            }
                        } else {
                            if (isRoboticsOn) {
                                buildResult(2, 107);
                            } else {
                                isSettingPopUpOn = true;
                                handlePermission(QuickCheckBOHActivity.this, videoPermissions, this);
                            }
                        }
                    }
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }
                break;

            case 8008://Video Front camera
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // On models in the foldable list, the front video child runs only when
                    // getDeviceState reports NORMAL_DEVICE; any other state ends it with reason
                    // 151. Other models skip that check and follow the same permission and battery
                    // steps.
                    if (LibConstants.list_of_fold_supported_devices.contains(android.os.Build.MODEL)) {
                        if (getDeviceState().equals("NORMAL_DEVICE")) {
                            if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(QuickCheckBOHActivity.this)) {
                                String[] videoFrontPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                                if (mRequestPermissionHandler.isPermissionGranted(QuickCheckBOHActivity.this, videoFrontPermissions)) {
                                    if (appUtils.isBatteryLevelValid()) {
                                        // startAutoVideoBackTest picks its intent from the test
                                        // id, so 8008 gets the front video intent here.
                                        startAutoVideoBackTest(testId);
                                    } else {
                                        buildResult(testId, 2, 109, null, null, true);
                                    }
                                } else {
                                    if (isRoboticsOn) {
                                        buildResult(2, 107);
                                    } else {
                                        isSettingPopUpOn = true;
                                        handlePermission(QuickCheckBOHActivity.this, videoFrontPermissions, this);
                                    }
                                }
                             } else {
                                String[] frontVideoPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                                if (mRequestPermissionHandler.isPermissionGranted(QuickCheckBOHActivity.this, frontVideoPermissions)) {
                                    if (appUtils.isBatteryLevelValid()) {
                                        startAutoVideoBackTest(testId);
                                    } else {
                                        buildResult(testId, 2, 109, null, null, true);
                                    }
                                } else {
                                    if (isRoboticsOn) {
                                        buildResult(2, 107);
                                    } else {
                                        isSettingPopUpOn = true;
                                        handlePermission(QuickCheckBOHActivity.this, frontVideoPermissions, this);
                                    }
                                }
                             }
                         } else {
                            buildResult(testId, 2, 151, null, null, true);
                         }

                     } else {
                        if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(QuickCheckBOHActivity.this)) {
                             String[] videoFrontPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                             if (mRequestPermissionHandler.isPermissionGranted(QuickCheckBOHActivity.this, videoFrontPermissions)) {
                                 if (appUtils.isBatteryLevelValid()) {
                                     startAutoVideoBackTest(testId);
                                 } else {
                                     buildResult(testId, 2, 109, null, null, true);
                                 }
                             } else {
                                 if (isRoboticsOn) {
                                     buildResult(2, 107);
                                 } else {
                                     isSettingPopUpOn = true;
                                     handlePermission(QuickCheckBOHActivity.this, videoFrontPermissions, this);
                                 }
                            }
                         } else {
                                 String[] frontVideoPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                             if (mRequestPermissionHandler.isPermissionGranted(QuickCheckBOHActivity.this, frontVideoPermissions)) {
                                 if (appUtils.isBatteryLevelValid()) {
                                     startAutoVideoBackTest(testId);
                                 } else {
                                     buildResult(testId, 2, 109, null, null, true);
                                 }
                             } else {
                                 if (isRoboticsOn) {
                                     buildResult(2, 107);
                                 } else {
                                     isSettingPopUpOn = true;
                                     handlePermission(QuickCheckBOHActivity.this, frontVideoPermissions, this);
                                 }
                            }
                         }
                    }
                } else {
                        buildResult(testId, 2, 113, null, null, true);
                }
                break;

            case 8003:  //auto back camera
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // The camera permission set depends on the same store policy check. The
                    // front-camera and battery checks follow in checkPermissionForCamera and
                    // checkCameraExist.
                    if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(QuickCheckBOHActivity.this)) {
                        checkPermissionForCamera(new String[]{Manifest.permission.CAMERA}, testId);

                    } else {
                        checkPermissionForCamera(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, testId);
                    }
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }
                break;

            case 8004: //auto front camera
                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // This is the same foldable gate as for 8008: reason 151 unless the device
                    // state is NORMAL_DEVICE.
                    if (LibConstants.list_of_fold_supported_devices.contains(android.os.Build.MODEL)) {
                        if (getDeviceState().equals("NORMAL_DEVICE")) {
                            if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(this)){
                                checkPermissionForCamera(new String[]{Manifest.permission.CAMERA}, testId);
                            } else {
                                checkPermissionForCamera(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, testId);
                            }
                        } else {
                            buildResult(testId, 2, 151, null, null, true);
                        }
                    } else {
                        if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(this)){
                            checkPermissionForCamera(new String[]{Manifest.permission.CAMERA}, testId);
                        } else {
                            checkPermissionForCamera(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, testId);

                        }
                    }
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }
                break;

            case 8012: //auto focus test

                initiateProgress(testId);

                if (appUtils.isFeatureSupportedOnDevice(mContext, testId)) {
                    childTestStartTime = System.currentTimeMillis();
                    // Auto focus checks only the camera permission, then the battery level, then
                    // the autofocus system feature in checkAutoFocusExist.
                    String[] autoFocusPermissions = {Manifest.permission.CAMERA};
                    if (mRequestPermissionHandler.isPermissionGranted(QuickCheckBOHActivity.this, autoFocusPermissions)) {
                        if (appUtils.isBatteryLevelValid()) {
                            checkAutoFocusExist();
                        } else {
                            buildResult(testId, 2, 109, null, null, true);
                        }
                    } else {
                        if (isRoboticsOn) {
                            buildResult(2, 107);
                        } else {
                            isSettingPopUpOn = true;
                            handlePermission(QuickCheckBOHActivity.this, autoFocusPermissions, this);
                        }
                    }
                } else {
                    buildResult(testId, 2, 113, null, null, true);
                }
                break;


        }
    }

    /**
     * Reads a child's execution index at path. Only a JSONArray result is used, and its first
     * element is cast to int. A missing path, an empty array or a non-Integer element throws and
     * is swallowed, and a non-array result leaves the default. Each of these cases reads as 0, so
     * the child is left out of the run.
     */
    private int getTestIndex(DocumentContext sdkDoc, String path) {
        int index = 0;
        try {
            Object o = sdkDoc.read(path);
            if (o instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) o;
                index = (int) jsonArray.get(0);  //index
            }
        } catch (Exception e) {
            //ignore
        }
        return index;
    }

    /**
     * Maps a child id to its row label from string resources. An id without a case keeps the label
     * "NA".
     */
    private String getTestName(int testId) {
        String testName = "NA";
        switch (testId) {
            case 1001: // wifi
                testName = getString(R.string.sdk__quick_check_wifi_test);
                break;
            case 1002: //bluetooth
                testName = getString(R.string.sdk__quick_check_bluetooth_test);
                break;
            case 1003: // mobile data
                testName = getString(R.string.sdk__quick_check_mobile_data_test);
                break;
            case 1004: //carrier signal 1
                testName = getString(R.string.sdk__quick_check_carrier_signal_1_test);
                break;
            case 1005: //carrier signal 2
                testName = getString(R.string.sdk__quick_check_carrier_signal_2_test);
                break;
            case 3001: //accelerometer
                testName = getString(R.string.sdk__quick_check_accelerometer_test);
                break;
            case 3003: //compass
                testName = getString(R.string.sdk__quick_check_compass_test);
                break;

            case 3004: //light_sensor
                testName = getString(R.string.sdk__quick_check_light_sensor_test);
                break;
            case 3005: //Gyroscope
                testName = getString(R.string.sdk__quick_check_gyroscope_test);
                break;

            case 3006: //Magnetometer
                testName = getString(R.string.sdk__quick_check_magnetometer_test);
                break;

            case 3007: //Barometer
                testName = getString(R.string.sdk__quick_check_barometer_test);
                break;
            case 5003: //Speaker Microphone Test
                testName = getString(R.string.sdk__quick_check_speaker_microphone_test);
                break;
            case 5008:  //Noise cancellation test
                testName = getString(R.string.sdk__quick_check_noise_cancellation_test);

                break;
            case 6002: //Battery Temperature
                testName = getString(R.string.sdk__quick_check_battery_temp_test);

                break;
            case 7001: //Assisted GPS test
                testName = getString(R.string.sdk__assisted_gps_test_title);

                break;
            case 4010://performance test
                testName = getString(R.string.sdk__quick_check_performance_test);

                break;
            case 4013://SD card test
                testName = getString(R.string.sdk__quick_check_sd_card_test);

                break;
            case 8007: //video auto back camera
                testName = getString(R.string.sdk__quick_check_auto_back_video_test);
                break;

            case 8008://Video Front camera
                testName = getString(R.string.sdk__quick_check_auto_front_video_test);
                break;
            case 8003:  //auto back camera
                testName = getString(R.string.sdk__quick_check_auto_back_camera_test);
                break;

            case 8004: //auto front camera
                testName = getString(R.string.sdk__quick_check_auto_front_camera_test);
                break;

            case 8012: //auto focus test
                testName = getString(R.string.sdk__quick_check_auto_focus_test);
                break;


        }

        return testName;
    }

    /**
     * Set when checkMobileData disables Wi-Fi before checking the mobile network. turnONWifi reads
     * it so that Wi-Fi is switched back on only when this class switched it off.
     */
    public boolean isWifiTurnedOff;

    /**
     * Switches Wi-Fi back on only if checkMobileData turned it off. The flag is cleared first but
     * set to true again just before setWifiEnabled(true), so the next call enters once more and,
     * finding Wi-Fi on, clears it for good. A missing WifiManager, Wi-Fi already on, no automatic
     * on/off support or any exception ends the attempt quietly.
     */
    public final void turnONWifi() {
        try {
            if (!isWifiTurnedOff) {
                return; // if we didnt turned off wifi, we don't have to turn it on
            }
            mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager == null) {
                return;
            }
            isWifiTurnedOff = false; //reset the flag
            if (mWifiManager.isWifiEnabled()) {
                return;// if wifi is already on, we don't have to turn it on
            }

            if (!appUtils.isWifiAutoONOFFSupported(mContext)) {
                return;
            }
            Log.e("WIFI_ISSUE", "startWifiInstruction Q and above");

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "turnONWif ", "excp " + e.getMessage());
            return;
        }

        try {
            isWifiTurnedOff = true;

            // A failure to enable Wi-Fi is ignored, and the run carries on either way.
            mWifiManager.setWifiEnabled(true);

        } catch (Exception e) {
            //ignore
        }

    }

    /**
     * Refreshes mWifiManager and reports whether Wi-Fi is on; a missing WifiManager counts as off.
     * In robotics mode, checkMobileNetwork ends the mobile data child with reason 301 when this
     * returns true.
     */
    public final boolean isWiFiEnabled() {

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null) {
            if (mWifiManager.isWifiEnabled()) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "isWiFiEnabled ", "wifi is enabled ");
                return true;
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "isWiFiEnabled ", "wifi is Off ");
            }
        }
        return false;
    }

    /**
     * build the result of the current child test and move on to the next test if requested
     */
    private void buildResult(int testId, int testState, Object reasonCode, Object data, Exception e, boolean moveToNext) {

        // Records a finished child. The row at currentTestIndex is marked state 2 at once, then a
        // Result is built. With moveToNext set, the Result reaches updateUi after
        // EXECUTE_NEXT_TEST_INTERVAL unless close-all was pressed in the meantime; without it, the
        // Result is only logged. The two-argument overload passes moveToNext as true.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult ", "currentTestIndex ,currentTestId " + currentTestIndex + ", " + currentTestId);
        QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
        testModel.setTestState(2);
        testModelArrayList.set(currentTestIndex, testModel);

        Result result = new Result();
        result.setTestId(testId);
        result.setTestResult(testState);

        if (reasonCode != null) {
            // Reasons 113, 112 and 109 get zero start, end and duration. Any other reason gets the
            // span from childTestStartTime to now: a start of 1,000,000 ms and a current time of
            // 1,003,200 ms give 3,200 ms. A null reason sets no times at all. The cast requires
            // the reason to be an Integer.
            if ((Integer) reasonCode == 113 ||
                    (Integer) reasonCode == 112 ||
                    (Integer) reasonCode == 109) {
                result.setTestStartTime(0L);
                result.setTestEndTime(0L);
                result.setTestDuration(0L);
            } else {
                result.setTestStartTime(childTestStartTime);
                result.setTestEndTime(System.currentTimeMillis());
                result.setTestDuration(System.currentTimeMillis() - childTestStartTime);
            }
            result.setReasonCode((Integer) reasonCode);
        }

        if (data != null) {
            result.setData(data);
        }
        if (e != null) {
            result.setException(e);
        }


        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult ", "result:- " + result.toJSON());

        if (moveToNext) {
            // The delayed post uses a new Handler rather than m_handler, so cancelTimer does not
            // remove it; isCloseAll is checked when the Runnable runs instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCloseAll) {
                        updateUi(result, testId, testState, moveToNext);
                    }

                }
            }, EXECUTE_NEXT_TEST_INTERVAL);
        }
    }

    /**
     * Ends whichever child is current, with no data, and moves on to the next one.
     */
    private void buildResult(int testResult, int reasonCode) {
        buildResult(currentTestId, testResult, reasonCode, null, null, true);

    }

    /**
     * Like buildResult, but for rows that never produced their own result. All times are zero, the
     * row state is left unchanged and updateUi is called at once. buildTotalResult passes
     * moveToNext as false, so updateUi only cancels timers and no further child is launched.
     */
    private void updateResult(int testId, int testState, Object reasonCode, Object data, Exception e, boolean moveToNext) {

        LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "updateResult ", " testId " + testId);

        Result result = new Result();
        result.setTestId(testId);
        result.setTestResult(testState);
        result.setTestStartTime(0L);
        result.setTestEndTime(0L);
        result.setTestDuration(0L);

        if (reasonCode != null) {
            result.setReasonCode((Integer) reasonCode);
        }

        if (data != null) {
            result.setData(data);
        }
        if (e != null) {
            result.setException(e);
        }

        updateUi(result, testId, testState, moveToNext);

    }

    /**
     * Fills in mResultList when the run ends early. Rows not in state 2 get a state 2 result with
     * reasonCode. Finished rows that have no entry in mResultList yet get one too, such as a row
     * whose delayed updateUi from buildResult has not run. With rows A finished and recorded, B
     * finished but not recorded, and C pending, B and C each get one result.
     */
    private void buildTotalResult(int reasonCode) {

        LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "buildTotalResult ", " ");
        for (int i = 0; i < testModelArrayList.size(); i++) {

            if (testModelArrayList.get(i).getTestState() != 2) {
                updateResult(testModelArrayList.get(i).getTestId(), 2, reasonCode, null, null, false);
            } else if (testModelArrayList.get(i).getTestState() == 2) {
                boolean isTestExist = false;
                for (Result result : mResultList) {
                    if (result.getTestId() == testModelArrayList.get(i).getTestId()) {
                        isTestExist = true;
                        break;
                    }
                }
                if (!isTestExist) {
                    updateResult(testModelArrayList.get(i).getTestId(), 2, reasonCode, null, null, false);
                }

            }
        }
    }

    /**
     * Receives each child's result, appends it to mResultList and shows its status on the row with
     * the matching id; when several rows match, the last one is used. A result of 0 from a test
     * the suite marks as fatal either ends the run in robotics mode or goes to
     * showFatalTestContinueDialog. Any other result cancels timers and, with moveToNext set, calls
     * initTest to launch the next pending row. Exceptions here are only logged.
     */
    private void updateUi(Result result, int testId, int testStatus, boolean moveToNext) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "updateUi ", "result:- " + result.toJSON());
        // The list stores this same object, so the isEarlyExit data set below is also visible in
        // mResultList.
        mResultList.add(result);

        LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "updateUi ", " mResultList size  " + mResultList.size());


        int index = -1;

        for (int i = 0; i < testModelArrayList.size(); i++) {

            if (testModelArrayList.get(i).getTestId() == testId) {
                index = i;
            }
        }
        if (index >= 0) {
            QuickCheckModel testModel = testModelArrayList.get(index);
            testModel.setTestStatus(testStatus);
            testModelArrayList.set(index, testModel);
            quickCheckAdapter.notifyDataSetChanged();
                recyclerView_automatedtest.smoothScrollToPosition(index);
        }


        try {
            if (result.getTestResult() == 0 && jsonUtil.isFatalTest(this, testId)) {
                if (isRoboticsOn) {
                    // An existing data object is cast to HashMap and reused, so its other entries
                    // stay next to isEarlyExit.
                    HashMap<String, Object> trgtPreUseJsonMap;
                    if (result.getData() != null) {
                        trgtPreUseJsonMap = (HashMap<String, Object>) result.getData();
                        trgtPreUseJsonMap.put("isEarlyExit", Boolean.TRUE);
                        result.setData(null);
                    } else {
                        trgtPreUseJsonMap = new HashMap<>();
                        trgtPreUseJsonMap.put("isEarlyExit", Boolean.TRUE);
                    }
                    result.setData(trgtPreUseJsonMap);
                    // In robotics mode the remaining rows are closed with reason 147, the overall
                    // result is reported through buildIndeterminateResult with -147, and
                    // finishTest stops everything; no further child starts.
                    buildTotalResult(147);

                    buildIndeterminateResult(2, -147, mResultList, null);
                    finishTest();
                } else {

                    showFatalTestContinueDialog(result);
                }

            } else {

                // cancelTimer runs before initTest, so the finished child's timer, logic reference
                // and polling are cleared before the next child starts.
                if (moveToNext) {
                    cancelTimer();
                    initTest();
                } else {
                    cancelTimer();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "updateUi ", "excp " + e.getMessage());
        }
    }

    /**
     * Shows the row for testId as in progress (status -1) and scrolls to it. The row is found by
     * id, not by currentTestIndex; if no row has that id, nothing changes.
     */
    private void initiateProgress(int testId) {
        int index = -1;

        for (int i = 0; i < testModelArrayList.size(); i++) {

            if (testModelArrayList.get(i).getTestId() == testId) {
                index = i;
            }
        }
        if (index >= 0) {
            QuickCheckModel testModel = testModelArrayList.get(index);
            testModel.setTestStatus(-1);
            testModelArrayList.set(index, testModel);
            quickCheckAdapter.notifyDataSetChanged();
            recyclerView_automatedtest.smoothScrollToPosition(index);
        }
    }

    /**
     * Gate for the assisted GPS child. Flight mode must be off first: in robotics mode the child
     * ends with reason 124; otherwise a dialog is shown while m_handlerTask polls each second
     * until flight mode is off and then calls initTest. With flight mode off and the permissions
     * granted, checkLocationCondition decides how the test proceeds.
     */
    private void checkPermissionForAgps(String[] permissions, int testId) {
        // Dismisses any earlier prompt so that a relaunch after a prompt does not leave two
        // dialogs on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtils.isFlightModeON(this)) {
            if (isRoboticsOn) {
                buildResult(2, 124);
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showFlightModeTurnOffAlert();
                // The Runnable reposts itself before checking, so polling repeats every 1000 ms
                // until the condition holds and removeCallbacks drops the pending post. The polls
                // in the other prompts follow the same pattern.
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "handler is running");
                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (!appUtils.isFlightModeON(QuickCheckBOHActivity.this)) {
                            m_handler.removeCallbacks(m_handlerTask);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialog.cancel();
                            // initTest relaunches this same row, because its state is still 0 at
                            // this point.
                            initTest();
                        }
                    }
                };
                m_handlerTask.run();
            }


        } else {

            if (mRequestPermissionHandler.isPermissionGranted(this,
                    permissions)) {
                checkLocationCondition();
            } else {
                if (isRoboticsOn) {

                    buildResult(2, 107);

                } else {

                    isSettingPopUpOn = true;
                    handlePermission(this, permissions, this);
                }
            }
        }
    }


    /**
     * Shared gate for the Wi-Fi, Bluetooth, mobile data and both carrier signal children, with the
     * same flight-mode handling as checkPermissionForAgps. Once permissions are granted, the id
     * picks the next step: 1003 goes to checkMobileData, 1004 and 1005 go to checkSIMCondition,
     * and other ids go to checkLocationEnabled. Each step is skipped after close-all. Missing
     * permissions end the child with reason 107 in robotics mode and start a permission request
     * otherwise.
     */
    private void checkPermission(String[] permissions, int testId) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtils.isFlightModeON(this)) {
            if (isRoboticsOn) {
                buildResult(2, 124);
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showFlightModeTurnOffAlert();
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "handler is running");
                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (!appUtils.isFlightModeON(QuickCheckBOHActivity.this)) {
                            m_handler.removeCallbacks(m_handlerTask);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialog.cancel();
                            initTest();
                        }
                    }
                };
                m_handlerTask.run();
            }
        } else {
            if (mRequestPermissionHandler.isPermissionGranted(QuickCheckBOHActivity.this, permissions)) {
                Log.d(TAG, "checkPermission permission granted");
                if (testId == 1003) {   //mobile data
                    if (!isCloseAll) {
                        checkMobileData();
                    }
                } else if (testId == 1004) { //carrier signal 1
                    if (!isCloseAll) {
                        checkSIMCondition(testId);
                    }

                } else if (testId == 1005) { //carrier signal 2
                    if (!isCloseAll) {
                        checkSIMCondition(testId);
                    }

                } else {
                    if (!isCloseAll) {
                        checkLocationEnabled(testId);
                    }
                }


            } else {
                if (isRoboticsOn) {
                    buildResult(2, 107);
                } else {
                    isSettingPopUpOn = true;
                    handlePermission(QuickCheckBOHActivity.this, permissions, this);
                }
            }
        }
    }

    /**
     * Non-cancelable flight mode prompt. OK shows the prompt again while flight mode is still on
     * and calls initTest once it is off. Skip, shown only when the suite allows skipping, stops
     * polling, marks the current row finished and ends it with state 2 and reason 117. Nothing is
     * shown while the activity is finishing.
     */
    public void showFlightModeTurnOffAlert() {
        try {
            if (!isFinishing()) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                        R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(this.getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
                alertDialogBuilder.setMessage(this.getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
                alertDialogBuilder.setPositiveButton(this.getString(R.string.sdk__generic_ok),
                        (dialog, id) -> {
                            if (appUtils.isFlightModeON(mContext)) {
                                showFlightModeTurnOffAlert();
                            } else {
                                initTest();
                            }
                        });
                JsonUtil jsonUtil = new JsonUtil();
                if (jsonUtil.isSkipVisible(this)) {
                    alertDialogBuilder.setNegativeButton(this.getString(R.string.sdk__generic_skip),
                            (dialog, id) -> {
                                Log.d(TAG, "dialog skip clicked");
                                m_handler.removeCallbacks(m_handlerTask);
                                dialog.dismiss();
                                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                                testModel.setTestState(2);
                                testModelArrayList.set(currentTestIndex, testModel);
                                buildResult(currentTestId, 2, 117, null, null, true);
                            });
                }

                dialog = alertDialogBuilder.create();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears isSettingPopUpOn, which allows onResume to restart a pending row again.
     */
    @Override
    public void onSuccess() {
        try {
            isSettingPopUpOn = false;
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSuccess ", "");
        } catch (Exception e) {
            //ignore this
        }
    }

    /**
     * Ends the current child with state 2 and reason 107.
     */
    @Override
    public void onFailed() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFailed ", "");
            buildResult(2, 107);
        } catch (Exception e) {
            //ignore this
        }
    }

    /**
     * Moves to the CONFIRM phase after all children are done. It sets the parent's status
     * defaults, enables the next button and calls clickNext at once, so confirmation needs no tap
     * unless the location or mobile data prompts appear. An exception becomes an indeterminate
     * result with 10003 and reason 118.
     */
    @Override
    public void initStatusConfiguration() {
        if (this.completeTestResult != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration ", " Quick check result:- " + completeTestResult.toJSON());
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration ", " Quick check result:- is null ");
        }
        this.testExecution = TestExecution.CONFIRM;

        try {
            setStatusDefaultConfig();
            setUpStatusUi();
            clickNext();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initStatusConfiguration ", " Exception  " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);

        }
    }

    /**
     * Switches the next button to its enabled style, with the shape taken from the suite
     * configuration through jsonUtil.
     */
    private void setUpStatusUi() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpStatusUi ", "");
        //set up next button
        next_ButtonView.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        next_ButtonView.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(this, next_ButtonView);
        next_ButtonView.setEnabled(true);

    }

    /**
     * The Wi-Fi and Bluetooth children require location services. When location is on, isGPS is
     * set and currentTestId, not the argument, picks checkWifiState or checkBluetoothState. When
     * location is off, robotics mode ends the child with reason 1101 for Wi-Fi or 1204 for
     * Bluetooth. Otherwise the GpsUtils prompt is used when Google Play services is available, and
     * showLocationDialog is used when it is not.
     */
    private void checkLocationEnabled(int testID) {
        Log.d(TAG, "checkLocationEnabled");
        AppUtils appUtils = new AppUtils(this);
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        if (appUtils.isLocationServiceEnabled(lm)) {
            isGPS = true;
            //location is on: continue with the current test

            if (currentTestId == 1001) {
                checkWifiState();
            } else if (currentTestId == 1002) {
                checkBluetoothState();
            }
        } else {

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "checkLocationEnabled ", " isGooglePlayServicesAvailable " + appUtils.isGooglePlayServicesAvailable(this));
            if (appUtils.isGooglePlayServicesAvailable(this)) {

                if (isRoboticsOn) {

                    if (currentTestId == 1001) {
                        buildResult(2, 1101);
                    } else if (currentTestId == 1002) {
                        buildResult(2, 1204);
                    }
                } else {
                    // Records the location change for the parent and sets isSettingPopUpOn so that
                    // onResume does not relaunch the row while the prompt is open. The gpsStatus
                    // callback only stores isGPS; it does not move the test on.
                    saveSettingChangeAction("LOCATION_SETTING", true);
                    Log.d("PelriTix", "poupopen");
                    isSettingPopUpOn = true;
                    GpsUtils gpsObj = new GpsUtils(this);
                    gpsObj.turnGPSOn(new GpsUtils.onGpsListener() {
                        @Override
                        public void gpsStatus(boolean isGPSEnable) {
                            isGPS = isGPSEnable;
                        }
                    });
                }
            } else {
                if (isRoboticsOn) {
                    if (currentTestId == 1001) {
                        buildResult(2, 1101);
                    } else if (currentTestId == 1002) {
                        buildResult(2, 1204);
                    }
                } else {
                    showLocationDialog(true);
                }
            }


        }
    }

    /**
     * Location prompt in two modes. With isForAction true it asks for location to be turned on and
     * opens settings under GPS_REQUEST_CODE. With false it asks for location to be turned off,
     * clears isGpsEnabledByUser and uses GPS_OFF_REQUEST_CODE. If no activity handles the location
     * settings action, the general settings screen opens under the same request code.
     */
    private void showLocationDialog(boolean isForAction) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(this.getString(R.string.sdk__quick_check_test_title));
        if (isForAction) {
            alertDialogBuilder.setMessage(this.getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request));
        } else {
            alertDialogBuilder.setMessage(this.getString(R.string.sdk__assisted_gps_test_alert_message_turn_off_location));
        }
        alertDialogBuilder.setPositiveButton(this.getString(R.string.sdk__generic_setting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        if (myIntent.resolveActivity(
                                getApplication().getPackageManager()) != null) {
                            if (isForAction) {
                                startActivityForResult(myIntent, GPS_REQUEST_CODE);
                            } else {
                                isGpsEnabledByUser = false;
                                startActivityForResult(myIntent, GPS_OFF_REQUEST_CODE);
                            }
                        } else {
                            Intent i = new Intent(Settings.ACTION_SETTINGS);
                            if (isForAction) {
                                startActivityForResult(i, GPS_REQUEST_CODE);
                            } else {
                                isGpsEnabledByUser = false;
                                startActivityForResult(i, GPS_OFF_REQUEST_CODE);
                            }
                        }
                    }
                });
        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isSkipVisible(this)) {
            // Skip ends the current child with reason 117 in the turn-on mode; in the turn-off
            // mode it returns to clickNext with the flag cleared, so the confirm step moves on.
            alertDialogBuilder.setNegativeButton(this.getString(R.string.sdk__generic_skip),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (isForAction) {
                                isGpsEnabledByUser = false;
                                buildResult(currentTestId, 2, 117, null, null, true);
                            } else {
                                dialog.dismiss();
                                isGpsEnabledByUser = false;
                                clickNext();
                            }
                        }
                    });
        }
        alertDialog = alertDialogBuilder.create();
        if (!alertDialog.isShowing()) {
            alertDialogBuilder.show();
        }
    }


    /**
     * Confirm step used by the next button, initStatusConfiguration and the turn-off prompts. Each
     * prompt clears its flag before calling back here, so location is handled first, then mobile
     * data. Only when both flags are false is completeTestResult passed to setTestConfirmResult.
     */
    private void clickNext() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "clickNext ", "");

        if (isGpsEnabledByUser) {

            showLocationDialog(false);

        } else if (isMobileDataTurnOnByUser) {
            showMobileDataTurnOffDialog();

        } else {
            setTestConfirmResult(this.completeTestResult);
        }
    }

    /**
     * Starts the Wi-Fi logic when Wi-Fi is on, or when it is off but AppUtils reports automatic
     * on/off support. Otherwise robotics mode ends the child with reason 2204 and interactive mode
     * shows showAlertToTurnOnWifi. A missing WifiManager ends the child with reason 118.
     */
    private void checkWifiState() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            if (wifiManager.isWifiEnabled()) {
                startWifiTest();
            } else {
                if (appUtils.isWifiAutoONOFFSupported(mContext)) {
                    startWifiTest();
                } else {
                    if (isRoboticsOn) {
                        buildResult(2, 2204);
                    } else {
                        showAlertToTurnOnWifi();
                    }
                }
            }
        } else {
            buildResult(1001, 2, 118, null, null, true);
        }

    }

    /**
     * Bluetooth counterpart of checkWifiState. It starts the test when the adapter is on or
     * automatic switching is supported; otherwise robotics mode gives reason 1201 and interactive
     * mode shows the turn-on prompt.
     */
    public final void checkBluetoothState() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {

            if (bluetoothAdapter.isEnabled()) {
                startBluetoothTest();
            } else {
                if (appUtils.isBluetoothAutoONOFFSupported(mContext)) {
                    startBluetoothTest();
                } else {
                    if (isRoboticsOn) {
                        buildResult(2, 1201);
                    } else {
                        showAlertToTurnOnBluetooth();
                    }
                }
            }
        } else {
            //Device does not support Bluetooth
            buildResult(1002, 2, 118, null, null, true);

        }
    }

    /**
     * Asks the user to enable Bluetooth and polls the adapter once a second. The positive button,
     * labelled fail, ends the child with result 0 and reason 106, and OK rechecks at once. The
     * poll calls checkBluetoothState as soon as the adapter reports enabled, which then starts the
     * test.
     */
    public final void showAlertToTurnOnBluetooth() {
        final BluetoothAdapter finalBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            if (!isFinishing()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                        R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(this.getString(R.string.sdk__bluetooth_connection_test_alert_title_turn_on_bluetooth));
                alertDialogBuilder.setMessage(this.getString(R.string.sdk__bluetooth_test_alert_message_go_to_settings_boh));

                alertDialogBuilder.setPositiveButton(this.getString(R.string.sdk__generic_fail),
                        (dialog, id) -> {
                            m_handler.removeCallbacks(m_handlerTask);
                            buildResult(1002, 0, 106, null, null, true);
                        });
                alertDialogBuilder.setNegativeButton(this.getString(R.string.sdk__generic_ok),
                        (dialog, id) -> {

                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.dismiss();
                            checkBluetoothState();
                        });

                dialog = alertDialogBuilder.create();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The poll captures the adapter fetched at the top of this method and checks it each
        // second.
        m_handlerTask = new Runnable() {
            @Override
            public void run() {
                m_handler.postDelayed(m_handlerTask, 1000);
                if (finalBluetoothAdapter != null && finalBluetoothAdapter.isEnabled()) {
                    m_handler.removeCallbacks(m_handlerTask);
                    dialog.cancel();
                    checkBluetoothState();

                }
            }
        };
        m_handlerTask.run();
    }

    /**
     * Wi-Fi counterpart of showAlertToTurnOnBluetooth. Fail gives result 0 with reason 106, OK
     * rechecks at once, and the poll calls checkWifiState once Wi-Fi reports enabled.
     */
    private void showAlertToTurnOnWifi() {
        WifiManager finalWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            if (!isFinishing()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                        R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(this.getString(R.string.sdk__wifi_connection_test_alert_title_turn_on_wifi));
                alertDialogBuilder.setMessage(this.getString(R.string.sdk__wifi_test_alert_message_go_to_settings_boh));

                alertDialogBuilder.setPositiveButton(this.getString(R.string.sdk__generic_fail),
                        (dialog, id) -> {
                            m_handler.removeCallbacks(m_handlerTask);
                            buildResult(1001, 0, 106, null, null, true);
                        });
                alertDialogBuilder.setNegativeButton(this.getString(R.string.sdk__generic_ok),
                        (dialog, id) -> {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.dismiss();
                            checkWifiState();
                        });

                dialog = alertDialogBuilder.create();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_handlerTask = new Runnable() {
            @Override
            public void run() {
                m_handler.postDelayed(m_handlerTask, 1000);
                if (finalWifiManager != null && finalWifiManager.isWifiEnabled()) {
                    m_handler.removeCallbacks(m_handlerTask);
                    dialog.cancel();
                    checkWifiState();
                }
            }
        };
        m_handlerTask.run();
    }


    /**
     * Gets the Wi-Fi logic from RunLogicBuilder, marks the row running, executes the logic and
     * starts the timeout timer. If the timer expires first, ExecutionTimer.onFinish ends the
     * child. When no logic class is returned the child ends with reason 118, and an exception is
     * only logged.
     */
    private void startWifiTest() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startWifiTest ", " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass = runLogicBuilder.getTestClass(1001, true);
            if (testLogicClass != null) {
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                // The state is set to 1 before execute, so an onComplete that arrives during
                // execute and sets state 2 is not overwritten.
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);

                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(1001, 2, 118, null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startWifiTest ", "excp " + e.getMessage());
        }

    }


    /**
     * Same sequence as startWifiTest for child 1002, with reason 118 when no logic class is
     * available.
     */
    private void startBluetoothTest() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startBluetoothTest ", " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass = runLogicBuilder.getTestClass(1002, true);

            if (testLogicClass != null) {
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);

                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(1002, 2, 118, null, null, true);
            }


        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startBluetoothTest ", "excp " + e.getMessage());
        }

    }

    /**
     * Same sequence as startWifiTest for the mobile data child 1003.
     */
    private void startMobileData() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startMobileData ", " ");

            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass = runLogicBuilder.getTestClass(1003, true);

            if (testLogicClass != null) {
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);

                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(1003, 2, 118, null, null, true);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startMobileData ", "excp " + e.getMessage());
        }

    }


    /**
     * Outside robotics mode, Wi-Fi is switched off when the device supports automatic switching,
     * and isWifiTurnedOff is recorded so that initTest's turnONWifi restores it later. The network
     * check runs one second later on the main looper, and is skipped if close-all was pressed in
     * between.
     */
    private void checkMobileData() {
        if (!isRoboticsOn) {
            mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
                if (appUtils.isWifiAutoONOFFSupported(mContext)) {
                    Log.e("WIFI_ISSUE", "startWifiInstruction Q and above");
                    try {
                        isWifiTurnedOff = true;
                        mWifiManager.setWifiEnabled(false);

                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isCloseAll) {
                    checkMobileNetwork();
                }

            }
        }, 1000);

    }


    /**
     * Decides the mobile data child once a SIM is present. In robotics mode with Wi-Fi on it ends
     * with reason 301. A disconnected mobile network gives reason 1301 in robotics mode and
     * otherwise a prompt plus a poll. A null or connected network starts the test. Without a SIM,
     * robotics mode gives reason 127; otherwise a SIM prompt is shown and polled.
     */
    private void checkMobileNetwork() {

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        AppUtils appUtils = new AppUtils(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (appUtils.isSimPresent(1003)) {
            if (isRoboticsOn && isWiFiEnabled()) {
                buildResult(2, 301);
            } else {

                // A one-element array lets the polling Runnable replace the NetworkInfo, because a
                // local variable used inside an anonymous class must be effectively final.
                final NetworkInfo[] mobile = {connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)};
                // A null NetworkInfo falls through to startMobileData, just like a connected or
                // connecting one.
                if (mobile[0] != null && !mobile[0].isConnectedOrConnecting()) {

                    if (isRoboticsOn) {
                        buildResult(2, 1301);
                    } else {

                        try {
                            if (!QuickCheckBOHActivity.this.isFinishing()) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                                        R.style.AlertDialogStyle);
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setTitle(QuickCheckBOHActivity.this.getString(R.string.sdk__mobile_data_test_title));
                                alertDialogBuilder.setMessage(QuickCheckBOHActivity.this.getString(R.string.sdk__android_mobile_data_test_alert_message_turn_on_mobile_data));
                                // Skip clears isMobileDataTurnOnByUser and ends the child with
                                // reason 117.
                                alertDialogBuilder.setNegativeButton(QuickCheckBOHActivity.this.getString(R.string.sdk__generic_skip),
                                        (dialog, id) -> {
                                            isMobileDataTurnOnByUser = false;
                                            m_handler.removeCallbacks(m_handlerTask);
                                            buildResult(1003, 2, 117, null, null, true);
                                        });
                                alertDialogBuilder.setPositiveButton(QuickCheckBOHActivity.this.getString(R.string.sdk__generic_ok),
                                        (dialog, id) -> {
                                            // Remembers that the user turned mobile data on, so
                                            // the confirm step asks for it to be turned off again.
                                            isMobileDataTurnOnByUser = true;
                                            m_handler.removeCallbacks(m_handlerTask);
                                            dialog.dismiss();
                                            checkMobileNetwork();
                                        });
                                dialog = alertDialogBuilder.create();
                                dialog.show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The poll rereads the mobile NetworkInfo each second and reruns this
                        // method once it is connected or connecting.
                        m_handlerTask = new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "inside checkMobileNetwork run");

                                m_handler.postDelayed(m_handlerTask, 1000);
                                mobile[0] = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                if (mobile[0] != null && mobile[0].isConnectedOrConnecting()) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    dialog.cancel();
                                    Log.e(TAG, "inside checkMobileNetwork");
                                    checkMobileNetwork();

                                }
                            }
                        };
                        m_handlerTask.run();
                    }

                } else {
                    startMobileData();
                }
            }

        } else {
            if (isRoboticsOn) {
                buildResult(2, 127);
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Wi-Fi switched off by checkMobileData is restored while the run waits for a SIM.
                turnONWifi();
                showSIMAbsentDialogue(getString(R.string.sdk__mobile_data_test_title), getString(R.string.sdk__make_call_test_insert_active_sim),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_handler.removeCallbacks(m_handlerTask);
                                // The positive button, labelled fail, ends the child with result 0
                                // and reason 106; skip gives state 2 with reason 117.
                                buildResult(1003, 0, 106, null, null, true);
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                m_handler.removeCallbacks(m_handlerTask);
                                buildResult(1003, 2, 117, null, null, true);
                            }

                        }
                );

                // Polls for a SIM each second and reruns this method once one is present.
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {

                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (appUtils.isSimPresent(1003)) {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                            checkMobileNetwork();
                        }
                    }
                };
                m_handlerTask.run();
            }
        }
    }

    /**
     * Runs the quick-check variant of the carrier signal logic for slot 1 and starts the timer. If
     * the timer expires, onFinish gives reason 1402.
     */
    private void startCarrierSignal1() {
        try {
            LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "startCarrierSignal1 ", " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass = runLogicBuilder.getTestClassForQuickCheck(1004, true);

            if (testLogicClass != null) {
                testLogicClass.execute();
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);
                startTimer();
            } else {
                buildResult(1004, 2, 118, null, null, true);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "startCarrierSignal1 ", "excp " + e.getMessage());
        }


    }

    /**
     * Slot 2 counterpart of startCarrierSignal1; onFinish also uses reason 1402 for 1005.
     */
    private void startCarrierSignal2() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCarrierSignal2 ", " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass = runLogicBuilder.getTestClassForQuickCheck(1005, true);

            if (testLogicClass != null) {
                testLogicClass.execute();
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);
                startTimer();
            } else {
                buildResult(1005, 2, 118, null, null, true);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCarrierSignal2 ", "excp " + e.getMessage());
        }

    }

    /**
     * Requires the accelerometer system feature, then registers this activity for accelerometer
     * events at the normal rate and starts the timer. onSensorChanged ends the child on the first
     * reading with all three axes non-zero. Without the feature the child ends with reason 113.
     */
    private void startAccelerometerTest() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startAccelerometerTest ", " ");
            boolean isfileExsits = checkSensorAvailability("android.hardware.sensor.accelerometer");

            if (isfileExsits) {
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                initAccelerometerSensor();

                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);
                startTimer();
            } else {
                buildResult(3001, 2, 113, null, null, true);

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startAccelerometerTest ", "excp " + e.getMessage());
        }


    }

    private void initAccelerometerSensor() {
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Requires both the compass system feature and at least one TYPE_ORIENTATION sensor. The first
     * such sensor is registered in initCompassSensor, and onSensorChanged then decides the result
     * from changes in azimuth.
     */
    private void startCompassTest() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCompassTest ", " ");
            boolean isfileExsits = checkSensorAvailability("android.hardware.sensor.compass");
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> sensors = null;
            if (sensorManager != null) {
                sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
            }
            if (isfileExsits && sensors != null && sensors.size() > 0) {
                initCompassSensor();
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);
                startTimer();
            } else {
                buildResult(3003, 2, 113, null, null, true);
            }

        } catch (Exception e) {
            try {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCompassTest ", "excp " + e.getMessage());
            } catch (Exception e1) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCompassTest ", "excp1 " + e1.getMessage());
            }

        }
    }

    private void initCompassSensor() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initCompassSensor ", "");
        mSensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        // Registers the first orientation sensor in the list; startCompassTest has already checked
        // that the list is not empty.
        sensorManager.registerListener(this, mSensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);

    }

    /**
     * Runs the gyroscope logic with the same sequence as startWifiTest; onFinish gives reason 3501
     * if the timer expires.
     */
    private void startGyroscopeSensor() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startGyroscopeSensor ", " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass = runLogicBuilder.getTestClass(3005, true);

            if (testLogicClass != null) {
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(3005, 2, 118, null, null, true);
            }


        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startGyroscopeSensor ", "excp " + e.getMessage());
        }

    }

    /**
     * Checks for a default magnetic field sensor through a local SensorManager, while
     * initMagnetometerSensor registers through the sensorManager field that initTest set. A null
     * local manager builds no result.
     */
    private void startMagnetometer() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startMagnetometer ", " ");

            SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (mSensorManager != null) {
                Sensor magSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

                if (magSensor != null) {
                    initMagnetometerSensor();
                    QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                    testModel.setTestState(1);
                    testModelArrayList.set(currentTestIndex, testModel);
                    startTimer();
                } else {
                    buildResult(3006, 2, 113, null, null, true);
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startMagnetometer ", "excp " + e.getMessage());
        }
    }


    private void initMagnetometerSensor() {
        mMagnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, mMagnetometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }


    /**
     * Runs the barometer logic with the same sequence as startWifiTest; onFinish gives reason 3701
     * if the timer expires.
     */
    private void startBarometer() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startBarometer ", " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass = runLogicBuilder.getTestClass(3007, true);

            if (testLogicClass != null) {
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(3007, 2, 118, null, null, true);
            }


        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startBarometer ", "excp " + e.getMessage());
        }

    }


    /**
     * Runs the light sensor logic. Unlike most runners, an exception here also ends the child,
     * with reason 118 and the exception attached.
     */
    private void startLightSensorTest() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startLightSensorTest ", " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass = runLogicBuilder.getTestClass(3004, true);

            if (testLogicClass != null) {
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(3004, 2, 118, null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startLightSensorTest ", "excp " + e.getMessage());
            buildResult(3004, 2, 118, null, e, true);
        }
    }

    /**
     * Measures RAM, CPU and disk use inline and compares each value with its threshold from
     * TestParent for suite 10001. If any value is at or above its threshold, the child ends with
     * result 0 and reason 41002; if all are below, it ends with 1 and 41051. Both results carry
     * the values and thresholds as data.
     */
    private void startPerformanceTest() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startPerformanceTest ", "");


            int ramThreshold = testParent.getPerformanceRamThreshold(this, 10001);
            int cpuThreshold = testParent.getPerformanceCpuThreshold(this, 10001);
            int diskThreshold = testParent.getPerformanceDiskThreshold(this, 10001);

            DeviceStatus deviceStatus = new DeviceStatus();
            int usedRamPercentage = deviceStatus.getUsedRamPercentage(this);
            float usedCpuPercentage = deviceStatus.readTotalCpuUsage();
            // The CPU reading is scaled by 100 before comparison: a reading of 0.35 becomes 35.0,
            // which is below a CPU threshold of 80.
            usedCpuPercentage = usedCpuPercentage * 100;
            float usedDiskPercentage = deviceStatus.getUsedDiskSpace(this);


            HashMap<String, Object> grabbedDataMap = new HashMap<>();
            grabbedDataMap.put("Ram value", usedRamPercentage);
            grabbedDataMap.put("Ram threshold value", ramThreshold);
            grabbedDataMap.put("Cpu value", usedCpuPercentage);
            grabbedDataMap.put("Cpu threshold value", cpuThreshold);
            grabbedDataMap.put("Disk value", usedDiskPercentage);
            grabbedDataMap.put("Disk threshold value", diskThreshold);


            // While the activity is paused no result is built and the row stays at state 0, so
            // onResume runs the measurement again.
            if (!isPause) {
                if (usedRamPercentage >= ramThreshold || usedCpuPercentage >= cpuThreshold
                        || usedDiskPercentage >= diskThreshold) {
                    buildResult(4010, 0, 41002, grabbedDataMap, null, true);
                } else {
                    buildResult(4010, 1, 41051, grabbedDataMap, null, true);

                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startPerformanceTest ", "excp " + e.getMessage());
            buildResult(4010, 2, 118, null, e, true);
        }

    }


    /**
     * Runs the SD card logic without an ExecutionTimer, and ExecutionTimer.onFinish has no case
     * for 4013 either.
     */
    private void startSDCard() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startSDCard ", " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass = runLogicBuilder.getTestClass(4013, true);

            if (testLogicClass != null) {
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);
                testLogicClass.execute();
            } else {
                buildResult(4013, 2, 118, null, null, true);
            }


        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startSDCard ", "excp " + e.getMessage());
        }

    }

    /**
     * Waits for an SD card. With a path from getSdCardPath the test starts, and robotics mode ends
     * the child with reason 41301. Otherwise the insert-card dialog is shown while the poll
     * rechecks each second; its fail button gives result 0 with reason 106 and its skip button
     * gives state 2 with 117.
     */
    private void checkSdCardPresent() {
        AppUtils appUtils = new AppUtils(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (appUtils.getSdCardPath() != null) {
            startSDCard();
        } else {

            if (isRoboticsOn) {

                buildResult(2, 41301);

            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showInsertSDCardDialog(this.getString(R.string.sdk__sd_card_test_alert_title_insert_sd_card),
                        this.getString(R.string.sdk__sd_card_test_alert_message_insert_sd_card),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_handler.removeCallbacks(m_handlerTask);
                                buildResult(4013, 0, 106, null, null, true);
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                m_handler.removeCallbacks(m_handlerTask);
                                buildResult(4013, 2, 117, null, null, true);
                            }

                        }
                );


                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {

                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (appUtils.getSdCardPath() != null) {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                            checkSdCardPresent();
                        }
                    }
                };
                m_handlerTask.run();
            }

        }
    }

    /**
     * Reached after the headphones are confirmed unplugged. startTimer gives 5003 a fixed
     * 60-second timeout.
     */
    private void startSpeakerMicrophone() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startSpeakerMicrophone ", " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass = runLogicBuilder.getTestClassForQuickCheck(5003, true);

            if (testLogicClass != null) {
                testLogicClass.execute();
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);
                startTimer();
            } else {
                buildResult(5003, 2, 118, null, null, true);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startSpeakerMicrophone ", "excp " + e.getMessage());
        }

    }

    /**
     * Chooses the audio permission set by API level for the current child, with the same sets as
     * case 5003 in launchTest.
     */
    private void checkVersionSupported() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            checkPermissionForAudio(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT}, currentTestId);
        } else {
            checkPermissionForAudio(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH}, currentTestId);
        }
    }

    /**
     * Runs the quick-check noise cancellation logic; onFinish gives reason 5803 if the timer
     * expires.
     */
    private void startNoiseCancellation() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startNoiseCancellation ", " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass = runLogicBuilder.getTestClassForQuickCheck(5008, true);
            if (testLogicClass != null) {
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(5008, 2, 118, null, null, true);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startNoiseCancellation ", "excp " + e.getMessage());
        }

    }

    /**
     * Compares the battery temperature from DeviceInfo with the suite threshold for child 6002
     * under 10001. The threshold falls back to 45 when the suite text is "NA" or the value cannot
     * be read. With the default, a temperature of 47 gives result 0 with reason 6201 and 40 gives
     * 1 with reason 6251; both carry the two values as data.
     */
    private void startBatteryTempTest() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startBatteryTempTest ", " ");
            int batteryTemp = DeviceInfo.getInstance().getBatteryTemp();
            DeviceInfo.getInstance().getDeviceBatteryHealth();

            JsonUtil jsonUtil = new JsonUtil();
            String sdkResultJson = jsonUtil.getTestSuite(this);
            int btThreshold = 45; //default if json is not valid
            if (!sdkResultJson.equals("NA")) {
                Configuration configuration = Configuration.defaultConfiguration();
                DocumentContext sdkDoc = JsonPath.using(configuration).parse(sdkResultJson);
                SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();


                try {
                    // As in getTestIndex, only a JSONArray is read; any other shape keeps the
                    // default threshold.
                    String pathOfTimeOut = sdkTestConfigConstant.getTestBatteryTempThresholdPathAsChildTest(10001, 6002);
                    Object thresholdTime = sdkDoc.read(pathOfTimeOut);

                    int threshold;
                    if (thresholdTime instanceof JSONArray) {
                        JSONArray jsonArray1 = (JSONArray) thresholdTime;
                        threshold = (int) jsonArray1.get(0);
                        btThreshold = threshold;
                    }
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startBatteryTempTest ", "excp " + e.getMessage());
                }
            }
            HashMap<String, Object> grabbedDataMap = new HashMap<>();
            grabbedDataMap.put("Current Battery Temperature", batteryTemp);
            grabbedDataMap.put("Threshold Battery Temperature", btThreshold);

            // As in the performance check, no result is built while paused, so onResume repeats
            // the measurement.
            if (!isPause) {
                if (batteryTemp >= btThreshold) {
                    buildResult(6002, 0, 6201, grabbedDataMap,
                            null, true);
                } else {
                    buildResult(6002, 1, 6251, grabbedDataMap,
                            null, true);
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startBatteryTempTest ", "excp1 " + e.getMessage());
            buildResult(6002, 2, 118, null, e, true);
        }
    }

    /**
     * Runs the assisted GPS logic; onFinish gives reason 7102 if the timer expires.
     */
    private void startAgpsTest() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startAgpsTest ", " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(QuickCheckBOHActivity.this);
            testLogicClass = runLogicBuilder.getTestClass(7001, true);

            if (testLogicClass != null) {
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                testModelArrayList.set(currentTestIndex, testModel);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(7001, 2, 118, null, null, true);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startAgpsTest ", "excp " + e.getMessage());
        }

    }

    /**
     * The assisted GPS run needs location services on and the GPS provider off. If the GPS
     * provider is already enabled, the child ends with state 2 and reason 7102. With location off,
     * the handling matches checkLocationEnabled, using reason 7101 in robotics mode.
     */
    private void checkLocationCondition() {
        LocationManager lm = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        AppUtils appUtils = new AppUtils(mContext);

        if (appUtils.isLocationServiceEnabled(lm)) {
            if (!appUtils.isGpsProviderEnabled(lm)) {
                startAgpsTest();
            } else {
                buildResult(7001, 2, 7102, null, null, true);
            }
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "checkGpsEnabled ", " isGooglePlayServicesAvailable " + appUtils.isGooglePlayServicesAvailable(this));
            if (appUtils.isGooglePlayServicesAvailable(this)) {

                if (isRoboticsOn) {
                    buildResult(2, 7101);
                } else {
                    saveSettingChangeAction("LOCATION_SETTING", true);
                    isSettingPopUpOn = true;
                    GpsUtils gpsObj = new GpsUtils(this);
                    gpsObj.turnGPSOn(new GpsUtils.onGpsListener() {
                        @Override
                        public void gpsStatus(boolean isGPSEnable) {
                            isGPS = isGPSEnable;
                        }
                    });
                }
            } else {
                if (isRoboticsOn) {
                    buildResult(2, 7101);
                } else {
                    //call dailog
                    showLocationDialog(true);
                }
            }
        }
    }

    /**
     * Camera version of the permission gate, without the flight-mode step; granted permissions
     * lead to checkCameraExist.
     */
    private void checkPermissionForCamera(String[] permissions, int testId) {
        if (mRequestPermissionHandler.isPermissionGranted(QuickCheckBOHActivity.this, permissions)) {
            checkCameraExist(testId);
        } else {
            if (isRoboticsOn) {

                buildResult(2, 107);

            } else {
                isSettingPopUpOn = true;
                LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "checkPermissionForCamera ", "permission  request");
                handlePermission(QuickCheckBOHActivity.this, permissions, this);
            }
        }
    }

    private void checkAutoFocusExist() {

        // Ends auto focus with reason 113 when the device lacks the autofocus camera feature.
        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            buildResult(8012, 2, 113, null, null, true);
        } else {
            startAutoFocusTest();
        }

    }

    /**
     * Launches the auto focus activity that ActivityIntentBuilder builds from the current id and
     * the parent's testJson. Its Result returns in onActivityResult under AUTO_FOCUS_REQUEST_CODE.
     * The row is marked running first, and onPause checks that state to keep isPause false while
     * this activity is covered.
     */
    private void startAutoFocusTest() {
        Intent intent;
        ActivityIntentBuilder builder = new ActivityIntentBuilder(QuickCheckBOHActivity.this, true);
        intent = builder.getIntent(currentTestId, this.testJson);
        if (intent != null) {
            QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
            testModel.setTestState(1);
            startActivityForResult(intent, AUTO_FOCUS_REQUEST_CODE);
        } else {
            buildResult(currentTestId, 2, 118, null, null, true);
        }

    }

    /**
     * Only the front camera child 8004 checks for a front camera, ending with reason 113 when
     * there is none. Both camera children then need a valid battery level, or they end with reason
     * 109.
     */
    private void checkCameraExist(int testId) {

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && testId == 8004) {
            buildResult(8004, 2, 113, null, null, true);
        } else {
            AppUtils appUtils = new AppUtils(this);
            if (appUtils.isBatteryLevelValid()) {
                startAutoCameraTest(currentTestId);
            } else {
                buildResult(currentTestId, 2, 109, null, null, true);
            }
        }

    }


    /**
     * Launches the still-camera activity for the current id under CAMERA_REQUEST_CODE.
     * onActivityResult passes a RESULT_OK Result on to executeConfirm. A null intent ends the
     * child with reason 118.
     */
    private void startAutoCameraTest(int testId) {
        try {
            Intent intent;
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTimer ", "testId " + (currentTestId));

            ActivityIntentBuilder builder = new ActivityIntentBuilder(this, true);
            intent = builder.getIntent(currentTestId, this.testJson);

            if (intent != null) {
                QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                testModel.setTestState(1);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            } else {
                buildResult(testId, 2, 118, null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "startAutoCameraTest ", "excp " + e.getMessage());
        }

    }

    /**
     * Serves both video children: 8007 gets the back video intent and 8008 the front one. The
     * intent carries the quick_check_intent extra and starts under AUTO_VIDEO_REQUEST_CODE. Any
     * exception while building or starting it ends the child with reason 118.
     */
    private void startAutoVideoBackTest(int testId) {
        try {
            Intent intent = null;
            ActivityIntentBuilder builder = new ActivityIntentBuilder(QuickCheckBOHActivity.this, true);
            if (testId == 8007) {
                intent = builder.getIntent(8007, this.testJson); //for video back 8007
            } else {
                if (testId == 8008) {
                    intent = builder.getIntent(8008, this.testJson); //for video front 8008
                }
            }

            intent.putExtra("quick_check_intent", true);
            QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
            testModel.setTestState(1);
            startActivityForResult(intent, AUTO_VIDEO_REQUEST_CODE);

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startAutoVideoBackTest ", "excp " + e.getMessage());
            buildResult(testId, 2, 118, null, e, true);
        }
    }


    /**
     * Starts the timeout for the current child. The countdown is one second longer than the
     * timeout: a timeout of 10 gives (10 + 1) * 1000 = 11000 ms, ticking every
     * EXECUTION_COUNTDOWN_INTERVAL. Only cancelTimer stops a timer started earlier.
     */
    private void startTimer() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTimer ", "currentTestId " + currentTestId);
        if (currentTestId == 5003) {
            timeout = 60;
        } else {
            JsonUtil jsonUtil = new JsonUtil();
            timeout = jsonUtil.getTestTimeOut(this, 10001);
        }

        executionTimer = new ExecutionTimer((timeout + 1) * 1000, EXECUTION_COUNTDOWN_INTERVAL);

        executionTimer.start();
    }

    /**
     * Asks the running logic class to stop. After cancelTimer has set testLogicClass to null, this
     * does nothing.
     */
    private void terminateExecution() {
        if (testLogicClass != null) {
            testLogicClass.terminateExecution();
        }
    }

    /**
     * The current timeout timer, or null when none is running; cancelTimer cancels it and clears
     * the field.
     */
    public ExecutionTimer executionTimer;

    /**
     * Progress updates from the test logic are not shown.
     */
    @Override
    public void onProgress(Object progress) {
        //do nothing
    }


    /**
     * Entry for results from the test logic and, through onActivityResult, from the video and auto
     * focus activities. Results are dropped while paused or after close-all. Otherwise the current
     * row is marked finished, and timers and polling are cancelled so onFinish cannot add a second
     * result. executeConfirm then schedules updateUi.
     */
    @Override
    public void onComplete(Result result) {
        Log.d(TAG, "onComplete");
        if (!isPause && !isCloseAll) {
            LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "onComplete ", "currentTestId " + currentTestId);

            QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
            testModel.setTestState(2);
            testModelArrayList.set(currentTestIndex, testModel);

            cancelTimer();

            executeConfirm(result);

        }
    }

    /**
     * Stops the timeout timer, drops the logic reference and clears every pending post on
     * m_handler, including the polling Runnables. Runnables posted on other Handler instances,
     * such as the delayed updateUi calls in buildResult and executeConfirm, are not affected.
     */
    private void cancelTimer() {
        //cancel timers
        if (executionTimer != null) {
            executionTimer.cancel();
            executionTimer = null;
        }
        if (testLogicClass != null) {
            testLogicClass = null;
        }

        if (m_handler != null) {
            Log.d(TAG, "removeCallbacksAndMessages");
            if (m_handlerTask != null) {
                m_handler.removeCallbacks(m_handlerTask);
            }
            m_handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Normalises a child's result before it reaches updateUi. For every child except video
     * children 8007 and 8008, ResultBuilder rebuilds the Result from its result code, reason, data
     * and id; the video children's Result is used as received. Start, end and duration are then
     * overwritten with the span since childTestStartTime, and updateUi runs after
     * EXECUTE_CONFIRM_DELAY with moveToNext set.
     */
    private void executeConfirm(Result result) {

        final int testId = result.getTestId();

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeConfirm ", "testId " + testId);


        final Result testResult;
        ResultBuilder resultBuilder = new ResultBuilder();
        if (result.getTestId() != 8007 && result.getTestId() != 8008) {
            testResult = resultBuilder.getResult(result.getTestResult(), result.getReasonCode(), result.getData(), null, result.getTestId());
        } else {
            testResult = result;
        }

        testResult.setTestStartTime(childTestStartTime);
        testResult.setTestEndTime(System.currentTimeMillis());
        testResult.setTestDuration(System.currentTimeMillis() - childTestStartTime);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUi(testResult, testId, testResult.getTestResult(), true);
            }
        }, EXECUTE_CONFIRM_DELAY);
    }

    /**
     * Accuracy changes play no part in any sensor check.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    /**
     * CountDownTimer to track the test timeout
     */
    public class ExecutionTimer extends CountDownTimer {

        /**
         * Timeout timer for the current child. onTick does nothing, so countDownInterval has no
         * effect on the outcome.
         */
        public ExecutionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }


        /**
         * Fires when the current child runs out of time. It asks the logic to stop and ends the
         * child with result 0 and the reason listed for its id. The Wi-Fi and Bluetooth cases also
         * stop their polling. Ids without a case do nothing here; the camera, video, auto focus,
         * battery, performance and SD card children never start this timer.
         */
        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "Execution Timer onFinish ", "currentTestId " + currentTestId);
            try {
                switch (currentTestId) {
                    case 1001:
                        terminateExecution();
                        m_handler.removeCallbacks(m_handlerTask);
                        buildResult(1001, 0, 1102, null, null, true);
                        break;
                    case 1002:
                        terminateExecution();
                        m_handler.removeCallbacks(m_handlerTask);
                        buildResult(1002, 0, 1202, null, null, true);

                        break;
                    case 1003:
                        terminateExecution();
                        buildResult(1003, 0, 1303, null, null, true);

                        break;
                    case 1004:  //carrier signal 1
                        terminateExecution();
                        buildResult(1004, 0, 1402, null, null, true);

                        break;

                    case 1005:  //carrier signal 2
                        terminateExecution();
                        buildResult(1005, 0, 1402, null, null, true);

                        break;
                    case 3001:  //accelerometer
                        terminateExecution();
                        buildResult(3001, 0, 3101, null, null, true);
                        break;
                    case 3003:  //compass

                        terminateExecution();
                        buildResult(3003, 0, 3301, null, null, true);

                        break;
                    case 3004: //light sensor
                        terminateExecution();
                        buildResult(3004, 0, 3401, null, null, true);
                        break;

                    case 3005: //gyroscope
                        terminateExecution();
                        buildResult(3005, 0, 3501, null, null, true);
                        break;

                    case 3006: //magnetometer
                        terminateExecution();
                        buildResult(3006, 0, 3601, null, null, true);

                        break;

                    case 3007: //barometer
                        terminateExecution();
                        buildResult(3007, 0, 3701, null, null, true);

                        break;

                    case 5003://Speaker Microphone Test
                        terminateExecution();
                        buildResult(5003, 0, 5304, null, null, true);

                        break;
                    case 5008://Noise CancellationTest
                        terminateExecution();
                        buildResult(5008, 0, 5803, null, null, true);

                        break;

                    case 7001://Assisted GPS Test
                        terminateExecution();
                        buildResult(7001, 0, 7102, null, null, true);

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The system back key is ignored during the run; the toolbar back view calls backPressed
     * instead.
     */
    @Override
    public void onBackPressed() {
        LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "onBackPressed ", " Back key press ");
        //do nothing to avoid back press in test execution
    }


    /**
     * Routes results from activities started here. Request code 6 resumes Wi-Fi, Bluetooth or
     * assisted GPS once location is on. GPS_REQUEST_CODE rechecks location, and the video, camera
     * and auto focus codes deliver the child's Result from the execution_output extra.
     * GPS_OFF_REQUEST_CODE returns to clickNext, 8502 ends the child with reason 124, and any
     * other code ends it with reason 106.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "onActivityResult ", "requestCode: " + requestCode + "resultCode: " + resultCode);

        switch (requestCode) {
            case 6:  //location  settings
                LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "onActivityResult", "Location callback RESOLUTION_REQUIRED with action " + resultCode);
                // One model named here is handled separately. When location is not on yet, or the
                // result is not RESULT_OK, its state is checked again after 2000 ms instead of the
                // child ending at once.
                if (android.os.Build.MODEL.equalsIgnoreCase("RMX3151")) {
                    if (resultCode == RESULT_OK) {
                        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                        if (new AppUtils(QuickCheckBOHActivity.this).isLocationServiceEnabled(lm)) {
                            isGPS = true;
                            // Setting isGpsEnabledByUser makes the confirm step ask for location
                            // to be turned off again.
                            isGpsEnabledByUser = true;

                            if (currentTestId == 1001) {
                                checkWifiState();
                            } else if (currentTestId == 1002) {
                                checkBluetoothState();
                            } else if (currentTestId == 7001) {
                                startAgpsTest();
                            } else {
                                // Ids other than 1001, 1002 and 7001 end with state 2 and reason
                                // 117 here.
                                buildResult(2, 117);
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                                    if (!appUtils.isLocationServiceEnabled(lm)) {
                                        isGpsEnabledByUser = false;
                                        buildResult(2, 117);
                                    } else {
                                        isGPS = true;
                                        isGpsEnabledByUser = true;

                                        if (currentTestId == 1001) {
                                            checkWifiState();
                                        } else if (currentTestId == 1002) {
                                            checkBluetoothState();
                                        } else if (currentTestId == 7001) {
                                            startAgpsTest();
                                        } else {
                                            buildResult(2, 117);
                                        }

                                    }
                                }
                            }, 2000);
                        }

                    } else {
                        try {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                                    if (!appUtils.isLocationServiceEnabled(lm)) {
                                        isGpsEnabledByUser = false;
                                        buildResult(2, 117);
                                    } else {
                                        isGPS = true;
                                        isGpsEnabledByUser = true;

                                        if (currentTestId == 1001) {
                                            checkWifiState();
                                        } else if (currentTestId == 1002) {
                                            checkBluetoothState();
                                        } else if (currentTestId == 7001) {
                                            startAgpsTest();
                                        } else {
                                            buildResult(2, 117);
                                        }

                                    }
                                }
                            }, 2000);
                        } catch (Exception e) {
                            isGpsEnabledByUser = false;
                            buildResult(2, 117);
                        }

                    }
                } else {
                    // On other models, only RESULT_OK continues the child; any other result code
                    // ends it with reason 117.
                    if (resultCode == RESULT_OK) {
                        isGPS = true;
                        isGpsEnabledByUser = true;

                        if (currentTestId == 1001) {
                            checkWifiState();
                        } else if (currentTestId == 1002) {
                            checkBluetoothState();
                        } else if (currentTestId == 7001) {
                            startAgpsTest();
                        } else {
                            buildResult(2, 117);
                        }
                    } else {
                        try {
                            isGpsEnabledByUser = false;
                            buildResult(2, 117);
                        } catch (Exception e) {
                            //ignore
                        }

                    }
                }
                break;

            case GPS_REQUEST_CODE:
                // Location may or may not be on after the settings screen closes, so
                // checkLocationEnabled runs again for the current child.
                isGpsEnabledByUser = true;
                checkLocationEnabled(currentTestId);
                break;

            case AUTO_VIDEO_REQUEST_CODE:
                // The Result travels as a Serializable extra named execution_output. A null Result
                // is only logged.
                Result result = (Result) data.getSerializableExtra("execution_output");      //result is the onComplete() callback method invoked from classes of video test
                if (result != null) {
                    onComplete(result);
                } else {
                    LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "onActivityResult ", "AUTO_VIDEO_REQUEST_CODE  result is null");
                }
                break;

            case GPS_OFF_REQUEST_CODE:
                // Clears the flag before clickNext, so the location prompt is not shown a second
                // time.
                isGpsEnabledByUser = false;
                clickNext();

                break;

            case CAMERA_REQUEST_CODE:
                // Only RESULT_OK is used; any other result code is logged and builds no result for
                // the row.
                if (resultCode == RESULT_OK) {
                    isCameraTestLaunch = false;
                    Result cameraTestResult = (Result) data.getSerializableExtra("execution_output");
                    QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
                    testModel.setTestState(2);
                    executeConfirm(cameraTestResult);

                } else {
                    LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "onActivityResult ", "CAMERA_REQUEST_CODE  else condition");
                }
                break;

            case AUTO_FOCUS_REQUEST_CODE:
                Result autoFocusTestResult = (Result) data.getSerializableExtra("execution_output");
                onComplete(autoFocusTestResult);
                break;

            case 8502:
                buildResult(2, 124);
                break;

            default:
                try {
                    buildResult(2, 106);
                } catch (Exception e) {
                    //ignore
                }

        }


    }


    /**
     * Restarts the current row after a pause only if no permission or location prompt is pending
     * and the row is neither running nor finished. That means onPause reset it to state 0 or it
     * had not started. isPause is cleared in both branches.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "onResume ", "isPause, isSettingPopUpOn " + isPause + " " + isSettingPopUpOn);
        int currentTestState = testModelArrayList.get(currentTestIndex).getTestState();
        LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "onResume ", "currentTestState " + currentTestState);

        if (isPause && !isSettingPopUpOn && currentTestState !=1 && currentTestState!=2) {
            isPause = false;
            initTest();

        } else {
            isPause = false;
        }

    }

    /**
     * Stops everything the current child was doing. A row running as a separate camera, video or
     * auto focus activity (8003, 8004, 8007, 8008, 8012) keeps state 1 and isPause is cleared
     * again, so onComplete accepts the Result that returns through onActivityResult. Any other
     * running row is reset to state 0, so onResume relaunches it from the start.
     */
    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "onPause ", "");
        isPause = true;
        // terminateExecution must run before cancelTimer, which drops the testLogicClass reference
        // that terminateExecution uses.
        terminateExecution();
        cancelTimer();
        deinitSensor();
        QuickCheckModel testModel = testModelArrayList.get(currentTestIndex);
        LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "onPause ", "currentTestIndex, testState " + currentTestIndex + " " + testModel.getTestState());
        if (testModel.getTestState() == 1) {
            if (currentTestId == 8003 || currentTestId == 8004 || currentTestId == 8007 || currentTestId == 8008 || currentTestId == 8012) {
                isPause = false;
            } else {
                LoggerSDK.getInstance().log(QuickCheckBOHActivity.this, Log.INFO, TAG, "onPause ", "set testState as 0");
                testModel.setTestState(0);
                isSettingPopUpOn = false;
                testModelArrayList.set(currentTestIndex, testModel);
            }
        }
    }

    /**
     * Non-cancelable SIM prompt shared by the mobile data and carrier signal checks. The positive
     * button, labelled fail, appears only when a listener is given, and the skip button only when
     * the suite also allows skipping. The dialog is stored in dialog so the poll can cancel it.
     */
    private void showSIMAbsentDialogue(String title, String message, DialogInterface.OnClickListener listener,
                                       DialogInterface.OnClickListener listener1) {
        try {
            if (!isFinishing()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                        R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(message);
                JsonUtil jsonUtil = new JsonUtil();
                if (listener != null) {
                    alertDialogBuilder.setPositiveButton(this.getString(R.string.sdk__generic_button_fail),
                            listener);
                }
                if (listener1 != null && jsonUtil.isSkipVisible(this)) {
                    alertDialogBuilder.setNegativeButton(this.getString(R.string.sdk__generic_skip),
                            listener1);
                }


                dialog = alertDialogBuilder.create();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With a SIM present, slot 2 (1005) below API 24 (VERSION_CODES.N) ends with reason 112,
     * either directly in robotics mode or through showLowerOSVersionAlert; otherwise the matching
     * carrier signal logic starts. Without a SIM, robotics mode ends the child with reason 127.
     * Otherwise the same OS check applies before the insert-SIM prompt and a one-second poll that
     * reruns this method once a SIM appears.
     */
    private void checkSIMCondition(int testId) {

        if (appUtils.isSimPresent(testId)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && testId == 1005) {
                if (isRoboticsOn) {
                    buildResult(2, 112);
                } else {
                    showLowerOSVersionAlert();
                }
            } else {
                if (testId == 1004) {
                    startCarrierSignal1();
                } else if (testId == 1005) {
                    startCarrierSignal2();
                }
            }

        } else {
            if (isRoboticsOn) {

                buildResult(2, 127);

            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && testId == 1005) {
                    if (isRoboticsOn) {
                        buildResult(2, 112);
                    } else {
                        showLowerOSVersionAlert();
                    }

                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    String displayTitle = "";
                    String displayMessage = "";

                    // Only 1004 and 1005 reach this point, and each has its own title and message.
                    if (testId == 1004) {
                        displayTitle = this.getString(R.string.sdk__carrier_signal_one_test_alert_title_insert_sim);
                        displayMessage = this.getString(R.string.sdk__carrier_signal_one_test_alert_message_insert_sim);
                    } else if (testId == 1005) { //carrier signal 2
                        displayTitle = this.getString(R.string.sdk__carrier_signal_two_test_alert_title_no_sim_card);
                        displayMessage = this.getString(R.string.sdk__carrier_signal_two_test_alert_message_no_sim_card);
                    }

                    showSIMAbsentDialogue(displayTitle,
                            displayMessage,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    // Fail gives result 0 with reason 106 for the slot being
                                    // checked; skip gives state 2 with reason 117.
                                    buildResult(testId, 0, 106, null, null, true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    buildResult(testId, 2, 117, null, null, true);
                                }

                            }
                    );


                    m_handlerTask = new Runnable() {
                        @Override
                        public void run() {

                            m_handler.postDelayed(m_handlerTask, 1000);
                            if (appUtils.isSimPresent(testId)) {
                                m_handler.removeCallbacks(m_handlerTask);
                                dialog.cancel();
                                checkSIMCondition(testId);
                            }
                        }
                    };
                    m_handlerTask.run();
                }
            }
        }

    }

    /**
     * Non-cancelable notice whose only button, OK, ends carrier signal 2 with state 2 and reason
     * 112.
     */
    public void showLowerOSVersionAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(this.getString(R.string.sdk__carrier_signal_two_test_title));

        alertDialogBuilder.setMessage(this.getString(R.string.sdk__carrier_signal_two_test_os_version_supported));
        alertDialogBuilder.setPositiveButton(this.getString(R.string.sdk__generic_ok),
                (dialog, id) -> {
                    buildResult(1005, 2, 112, null, null, true);
                });
        alertDialogBuilder.show();
    }

    /**
     * Checks a PackageManager system feature by name, such as
     * android.hardware.sensor.accelerometer.
     */
    private boolean checkSensorAvailability(String name) {
        final PackageManager packageManager = this.getPackageManager();
        // See if the phone supports the given sensor feature
        return packageManager.hasSystemFeature(name);
    }


    /**
     * Insert-card prompt with the same button rules as showSIMAbsentDialogue: fail when a listener
     * is given, skip when the suite allows it.
     */
    private void showInsertSDCardDialog(String title, String message, DialogInterface.OnClickListener listener,
                                        DialogInterface.OnClickListener dialogInterface) {

        try {
            if (!isFinishing()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(message);
                JsonUtil jsonUtil = new JsonUtil();
                if (listener != null) {
                    alertDialogBuilder.setPositiveButton(this.getString(R.string.sdk__generic_button_fail),
                            listener);
                }

                if (dialogInterface != null && jsonUtil.isSkipVisible(this)) {
                    alertDialogBuilder.setNegativeButton(this.getString(R.string.sdk__generic_skip),
                            dialogInterface);
                }

                dialog = alertDialogBuilder.create();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unregisters this activity from every sensor and drops the manager, so no further events
     * arrive. A second call does nothing, because the field is already null.
     */
    private void deinitSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }


    /**
     * Decides the three sensor-driven children. Events are ignored while paused, and each block
     * acts only when currentTestId and the event's sensor type match and the row is in state 0 or
     * 1. A passing reading unregisters the sensors before buildResult, so later events cannot
     * produce a second result.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Log.d(TAG, "onSensorChanged currentTestId " + currentTestId);
        if (!isPause) {
            // The compass passes once the azimuth changes, and the rounded reading is reported as
            // data with result 1 and reason 3351.
            if (currentTestId == 3003 && sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                int currentTestState = testModelArrayList.get(currentTestIndex).getTestState();
                if (currentTestState == 0 || currentTestState == 1) {
                    int tempValue = Math.round(sensorEvent.values[0]);

                    float val = sensorEvent.values[0];
                    // The first non-zero azimuth is stored, and the first later reading that
                    // differs from it passes the child. For example, a first reading of 123.4 sets
                    // firstVal to 123.4, and a later 125.0 passes with value 125. A reading of
                    // exactly 0 changes nothing and waits for the next event.
                    if (firstVal == 0) {
                        firstVal = val;
                    } else {
                        lastVal = val;
                    }
                    if (lastVal != 0 && firstVal != lastVal) {
                        compassSensorValue = tempValue;
                        HashMap<String, Object> grabbedDataMap = new HashMap<>();
                        grabbedDataMap.put("Compass sensor value", compassSensorValue);

                        deinitSensor();
                        buildResult(3003, 1, 3351, grabbedDataMap, null, true);
                    }
                }

            }

            // A reading with all three axes non-zero ends the accelerometer child with result 1
            // and reason 3151. A reading such as (0.0, 0.2, 9.8) has an axis exactly 0 and waits
            // for the next event.
            if (currentTestId == 3001 && (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)) {
                int currentTestState = testModelArrayList.get(currentTestIndex).getTestState();
                if (currentTestState == 0 || currentTestState == 1) {
                    double x = sensorEvent.values[0];
                    double y = sensorEvent.values[1];
                    double z = sensorEvent.values[2];
                    if (x != 0 && y != 0 && z != 0) {
                        deinitSensor();
                        buildResult(3001, 1, 3151, null, null, true);
                    }
                }
            }

            // The magnetometer uses the same all-axes-non-zero rule; the three components are
            // returned as data with result 1 and reason 3651.
            if (currentTestId == 3006 && (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)) {
                int currentTestState = testModelArrayList.get(currentTestIndex).getTestState();
                if (currentTestState == 0 || currentTestState == 1) {
                    float x = sensorEvent.values[0];
                    float y = sensorEvent.values[1];
                    float z = sensorEvent.values[2];
                    float magfield = (float) Math.sqrt(x * x + y * y + z * z);
                    if (x != 0 && y != 0 && z != 0) {
                        HashMap<String, Object> grabbedDataMap = new HashMap<>();
                        grabbedDataMap.put("X-axis", x);
                        grabbedDataMap.put("Y-axis", y);
                        grabbedDataMap.put("Z-axis", z);
                        grabbedDataMap.put("Is sensor change", true);
                        deinitSensor();
                        buildResult(3006, 1, 3651, grabbedDataMap, null, true);

                    }
                }
            }
        }

    }

    /**
     * Permission gate for both audio children; granted permissions lead to the headphone check.
     */
    private void checkPermissionForAudio(String[] permissions, int testId) {
        if (mRequestPermissionHandler.isPermissionGranted(this,
                permissions)) {
            checkHeadphoneConnection();
        } else {
            if (isRoboticsOn) {

                buildResult(2, 107);
            } else {
                isSettingPopUpOn = true;
                handlePermission(this, permissions, this);
            }
        }
    }

    /**
     * The audio children run only with headphones unplugged. While they are plugged in, robotics
     * mode ends the child with reason 110, and BOH mode shows a prompt whose OK rechecks and whose
     * skip ends the child with 117. Once they are unplugged, 5003 or 5008 starts.
     */
    private void checkHeadphoneConnection() {


        String message = "";

        // The prompt text follows the current child; other ids leave the message empty.
        if (currentTestId == 5003) {
            message = this.getString(R.string.sdk__speaker_microphone_test_alert_message_remove_headset);
        } else if (currentTestId == 5008) {
            message = this.getString(R.string.sdk__noise_cancellation_test_alert_message_remove_headset);
        }

        if (appUtils.isHeadphoneConnected()) {
            if (isRoboticsOn) {
                buildResult(2, 110);
            } else {
                if (isBOHMode()) {
                    showAlert(this.getString(R.string.sdk__generic_alert_title_disconnect_headphone),
                            message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    checkHeadphoneConnection();
                                }
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    buildResult(currentTestId, 2, 117, null, null, true);
                                }

                            }
                    );


                }
            }

        } else {
            if (currentTestId == 5003) {
                startSpeakerMicrophone();
            } else if (currentTestId == 5008) {
                startNoiseCancellation();
            }
        }
    }


    /**
     * Generic alert with OK and skip buttons under the same rules as showSIMAbsentDialogue; the
     * dialog is kept in dialog.
     */
    private void showAlert(String title, String message, DialogInterface.OnClickListener listener,
                           DialogInterface.OnClickListener listener1) {
        try {
            if (!isFinishing()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(message);
                JsonUtil jsonUtil = new JsonUtil();
                if (listener != null) {
                    alertDialogBuilder.setPositiveButton(this.getString(R.string.sdk__generic_ok), listener);
                }

                if (listener1 != null && jsonUtil.isSkipVisible(this)) {
                    alertDialogBuilder.setNegativeButton(this.getString(R.string.sdk__generic_skip), listener1);
                }

                dialog = alertDialogBuilder.create();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons clear isMobileDataTurnOnByUser and return to clickNext, which then moves on to
     * confirming the result.
     */
    private void showMobileDataTurnOffDialog() {
        showAlert(getString(R.string.sdk__mobile_data_test_title), getString(R.string.sdk__android_mobile_data_test_alert_message_turn_off_mobile_data),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isMobileDataTurnOnByUser = false;
                        clickNext();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isMobileDataTurnOnByUser = false;
                        clickNext();
                    }
                }
        );
    }

    /**
     * updateUi calls this when a child flagged fatal returns result 0 outside robotics mode.
     * finishTest runs first, so nothing keeps running while the user decides. Yes stores
     * isEarlyExit true in the result's data, and No stores false.
     */
    @Override
    public void showFatalTestContinueDialog(final Result result) {
        finishTest();
        // The dialog is built on the UI thread whichever thread called in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuickCheckBOHActivity.this,
                        R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(QuickCheckBOHActivity.this.getString(R.string.sdk__generic_fatal_test_alert_title));

                alertDialogBuilder.setMessage(QuickCheckBOHActivity.this.getString(R.string.sdk__generic_alert_message_fatal_test_continue));
                alertDialogBuilder.setPositiveButton(QuickCheckBOHActivity.this.getString(R.string.sdk__generic_yes),
                        (dialog, id) -> {
                            HashMap<String, Object> trgtPreUseJsonMap;
                            // An existing data object is cast to HashMap and reused, so its
                            // entries stay next to the flag; the Result is the same object already
                            // in mResultList, so the list sees the change.
                            if (result != null) {
                                if (result.getData() != null) {
                                    trgtPreUseJsonMap = (HashMap<String, Object>) result.getData();
                                    trgtPreUseJsonMap.put("isEarlyExit", Boolean.TRUE);
                                    result.setData(null);
                                } else {
                                    trgtPreUseJsonMap = new HashMap<>();
                                    trgtPreUseJsonMap.put("isEarlyExit", Boolean.TRUE);
                                }
                            } else {
                                trgtPreUseJsonMap = new HashMap<>();
                                trgtPreUseJsonMap.put("isEarlyExit", Boolean.TRUE);
                            }
                            result.setData(trgtPreUseJsonMap);
                            // After the next button, Yes confirms this result. During the run, Yes
                            // closes every remaining row with reason 147 and reports the list with
                            // -147.
                            if (isNextButtonPressed) {
                                setTestConfirmResult(result);
                            } else {
                                buildTotalResult(147);

                                buildIndeterminateResult(2, -147, mResultList, null);


                            }

                        });
                alertDialogBuilder.setNegativeButton(QuickCheckBOHActivity.this.getString(R.string.sdk__generic_no),
                        (dialog, id) -> {
                            HashMap<String, Object> trgtPreUseJsonMap;
                            if (result != null) {
                                if (result.getData() != null) {
                                    trgtPreUseJsonMap = (HashMap<String, Object>) result.getData();
                                    trgtPreUseJsonMap.put("isEarlyExit", Boolean.FALSE);
                                    result.setData(null);
                                } else {
                                    trgtPreUseJsonMap = new HashMap<>();
                                    trgtPreUseJsonMap.put("isEarlyExit", Boolean.FALSE);
                                }
                            } else {
                                trgtPreUseJsonMap = new HashMap<>();
                                trgtPreUseJsonMap.put("isEarlyExit", Boolean.FALSE);
                            }

                            result.setData(trgtPreUseJsonMap);
                            // During the run, No creates a new TestParent, because finishTest
                            // disposed the old one, and resumes with initTest. finishTest also
                            // cleared isRoboticsOn, so the remaining children take the interactive
                            // branches.
                            if (!isNextButtonPressed) {
                                initListener();
                                initTest();
                            } else {
                                setTestConfirmResult(result);
                            }
                        });
                alertDialogBuilder.show();
            }
        });

    }


}
