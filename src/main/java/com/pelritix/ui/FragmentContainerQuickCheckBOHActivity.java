/*
 * Runs a queue of automated device checks one at a time, shows each check as a list row, and hands
 * the combined result to the container screen. setExecutionDefaultConfig parses the test-suite
 * JSON, and setUpConfigurations orders the enabled child tests by configured index into listOfTest
 * and the rows; initTest then launches the head of the queue. Each test ends through buildResult,
 * onComplete, onSensorChanged or ExecutionTimer.onFinish, and all of these lead to updateUi, which
 * records the Result, drops the head and calls initTest again. testMode blocks late results, and
 * m_handler with m_handlerTask holds the single once-a-second precondition poll.
 */
package com.pelritix.ui;

import android.Manifest;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.adapter.AutomatedReviewAdapter;
import com.pelritix.adapter.AutomatedReviewTestModel;
import com.pelritix.common.DeviceInfo;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.Result;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.testlogic.TestParent;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BMSPermissionUtils;
import com.pelritix.util.DeviceStatus;
import com.pelritix.util.GpsUtils;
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
 * Implements SensorEventListener for the compass, accelerometer and magnetometer checks, which
 * register this activity directly. It also implements TestParent.UpdateUIListener: onSuccess
 * relaunches the current test, onFailed records a failure and onComplete accepts a finished
 * result.
 */
public class FragmentContainerQuickCheckBOHActivity extends SDKContainerActivity
        implements SensorEventListener, TestParent.UpdateUIListener {

    /**
     * Request code for the back and front camera activities; onActivityResult matches it and
     * stores the returned Result for onResume to deliver.
     */
    public final int CAMERA_REQUEST_CODE = 0x67;
    /**
     * Request code shared by the back and front video tests, which are both launched through
     * startAutoVideoBackTest.
     */
    public static final int AUTO_VIDEO_REQUEST_CODE = 0x65;
    /**
     * Request code for the auto focus activity started by startAutoFocusTest.
     */
    public static final int AUTO_FOCUS_REQUEST_CODE = 0x68;
    public static final int GPS_OFF_REQUEST_CODE = 0x66;
    /**
     * Request code for the settings screen opened to turn location on; its result makes
     * onActivityResult run checkLocationEnabled again for the current test.
     */
    public static final int GPS_REQUEST_CODE = 1001;
    /**
     * These timing values are static and not final, so the shorter values that initSelf assigns in
     * execution mode 1 stay in place for later instances in the same process unless something
     * reassigns them. EXECUTE_NEXT_TEST_INTERVAL delays updateUi after buildResult,
     * EXECUTE_CONFIRM_DELAY delays it after onComplete, and ALL_TEST_COMPLETE_DELAY delays the
     * final result once the queue is empty.
     */
    public static int EXECUTION_COUNTDOWN_INTERVAL = 1000;
    public static int EXECUTE_NEXT_TEST_INTERVAL = 1500;
    public static int EXECUTE_CONFIRM_DELAY = 1500;
    public static int PREREQUISITE_COUNTDOWN_INTERVAL = 1000;
    public static int ALL_TEST_COMPLETE_DELAY = 1000;
    public static int SIM_1_DELAY_INTERVAL = 2000;
    public static int SIM_2_DELAY_INTERVAL = 2000;
    public static final String TAG = "ContainerQuickCheck";
    // Tests that run in a separate activity and report back through onActivityResult
    public static final ArrayList<Integer> list_of_tests_executes_on_other_screen = new ArrayList<>(Arrays.asList(8008, 8007, 8003, 8004, 8012));

    /**
     * Each index is the position read from the test suite for that child test. A value of 0 means
     * the path was absent or unreadable and leaves the test out of the queue; nonzero values set
     * the running order.
     */
    public int compassTestIndex;
    public int lightSensorTestIndex;
    public int accelerometerTestIndex;
    public int gyroscopeTestIndex;
    public int wifiTestIndex;
    public int bluetoothIndex;
    public int agpsTestIndex;
    public int magnetometerTestIndex;
    public int barometerTestIndex;
    /**
     * Set to 1 once a run has been configured; onPause and onResume use it to decide whether a
     * paused test has to be stopped and later relaunched.
     */
    public int isTestStarted = 0;
    public int mobileDataIndex;
    public int carrierSignal1Index;
    public int carrierSignal2Index;
    public int speakerMicrophoneTestIndex;
    public int noiseCancellationTestIndex;
    public int autoBackVideoTestIndex;
    public int autoBackCameraIndex;
    public int autoFrontCameraIndex;
    public int autoFrontVideoTestIndex;
    public int batteryTempTestIndex;
    public int performanceTestIndex;
    public int sdCardTestIndex;
    public int autoFocusTestIndex;
    /**
     * Results in the order updateUi recorded them, including those that buildTotalResult adds for
     * unfinished rows. It is cleared at the start of each run and passed to ResultBuilder for the
     * combined result.
     */
    public ArrayList<Result> mResultList = new ArrayList<>();
    /**
     * The is...Active flags mark which check is waiting for input. onSensorChanged and several
     * ExecutionTimer.onFinish cases act only while their flag is true, and each success path
     * clears its flag before posting its delayed result, so a later sensor event or timeout cannot
     * add a second result for the same test.
     */
    public boolean isLightSensorTestActive = false;
    public boolean isAccelerometerTestActive = false;
    public boolean isCompassTestActive = false;
    public boolean isGyroscopeTestActive = false;
    public boolean isWifiTestActive = false;
    public boolean isBluetoothActive = false;
    public boolean isMangnetometerTestActive = false;
    public boolean isMobileDataTestActive = false;
    public boolean isCarrierSignal1TestActive = false;
    public boolean isCarrierSignal2TestActive = false;
    public boolean isAgpsTestActive = false;
    public boolean isSpeakerMicrophoneTestActive = false;
    public boolean isNoiseCancellationTestActive = false;
    public boolean isAutoBackVideoTestActive = false;
    public boolean isAutoBackCameraTestActive = false;
    public boolean isAutoFrontCameraTestActive = false;
    public boolean isAutoFrontVideoTestActive = false;
    public boolean isBatteryTempTestActive = false;
    public boolean isBarometerTestActive = false;
    public boolean isPerformanceTestActive = false;
    public boolean issdCardTestActive = false;
    public boolean isautoFucusTestActive = false;
    /**
     * Rounded heading that is reported as data with a passing compass result.
     */
    public int compassSensorValue = 0;
    /**
     * firstVal keeps the first nonzero compass reading and lastVal the latest reading after it;
     * onSensorChanged compares the two to detect a changing heading.
     */
    public float firstVal = 0;
    public float lastVal = 0;
    /**
     * Chooses the result value that buildTotalResult gives to unfinished rows: 0 when true, 2 when
     * false.
     */
    public boolean isNext = false;
    /**
     * Queue of test IDs in ascending configured index. The head, get(0), is the running test;
     * updateUi and the negative button of the fatal dialog remove it before the next launch, and
     * several paths read the head as the current test ID.
     */
    public ArrayList<Integer> listOfTest = new ArrayList<>();
    /**
     * One row per queued test, in queue order. A row's status is -2 when created, -1 once
     * initiateProgress marks it running, and then the test's result value; buildTotalResult treats
     * any negative status as unfinished.
     */
    public final ArrayList<AutomatedReviewTestModel> parallelTestModelArrayList = new ArrayList<>();
    public Sensor mLightSensor;
    public Sensor accelSensor;
    public List<Sensor> mSensors;
    public Sensor mCompassSensor;
    public Sensor gyroscopeSensor;
    public Sensor mMagnetometerSensor;
    public boolean isGPS = false;
    /**
     * Copy of the queue head, set by initTest; dialog handlers, activity results and the timer use
     * it to tell which test they belong to.
     */
    public int currentTestId = 0;
    /**
     * Marks tests whose result was already accepted through onComplete or a timeout.
     * setExecutionDefaultConfig prefills every ID that can reach the queue with false, because
     * unboxing get() for a missing key would throw a NullPointerException.
     */
    public final HashMap<Integer, Boolean> testResultStatus = new HashMap<Integer, Boolean>();
    /**
     * Set when location was turned on during a test; clickNext then asks the user to turn location
     * off again before the combined result is confirmed.
     */
    public boolean isGpsEnabledByUser = false;
    public AppUtils appUtils;
    public boolean isUserNavigateToSetting = false;
    /**
     * Set when the user confirms turning mobile data on; clickNext then shows the turn-off prompt
     * before confirming.
     */
    public boolean isMobileDataTurnOnByUser = false;
    /**
     * Set when checkMobileData switched Wi-Fi off; turnONWif switches it back on and clears the
     * flag, and initTest calls turnONWif before each launch.
     */
    public boolean isWifiTurnedOff = false;
    /**
     * Test timeout in seconds. startTimer reloads it from the test suite for each test, except for
     * 5003, which gets 60.
     */
    public int timeout = 10;
    /**
     * One shared slot for the current precondition poll. Each new poll overwrites m_handlerTask,
     * so removeCallbacks(m_handlerTask) cancels only the most recent one; onPause removes it when
     * testState is HANDLER_STARTED.
     */
    public Runnable m_handlerTask;
    public Handler m_handler;
    /**
     * dialog holds the latest prompt created by the show helpers; polls cancel it when their
     * condition is met, and later prompts dismiss it first. alertDialog is assigned only in
     * showLocationDialog.
     */
    public AlertDialog dialog;
    public AlertDialog alertDialog;
    /**
     * Logic test that is currently running; terminateExecution stops it and cancelTimer drops the
     * reference.
     */
    public TestClass testLogicClass;
    /**
     * Set once the user presses next on the confirmation screen. The fatal-test dialog then passes
     * its result straight to setTestConfirmResult instead of continuing the queue.
     */
    public boolean isNextButtonPressed = false;
    public static final int GPS_MODE_REQUEST_CODE = 102;
    public ListView recyclerView_automatedtest;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public Button next_ButtonView;
    /**
     * Set in onPause and cleared in onResume, so the resume logic runs only after a real pause and
     * not on the first resume after onCreate.
     */
    public boolean isPause = false;
    public Context mContext;
    public JsonUtil jsonUtil;
    public TestParent testParent;
    public SensorManager sensorManager;
    public WifiManager mWifiManager;
    /**
     * Result from a camera, video or auto focus activity, or one synthesized for an unsuccessful
     * return. onResume passes it to onComplete once this screen is in front again, but only when
     * currentTestId is in list_of_tests_executes_on_other_screen, and then clears it.
     */
    public Result testResultFromActivityResult = null;
    public Result testResultOfLogicTest = null;
    /**
     * Set when the first location request is made through GpsUtils in checkLocationEnabled. If
     * location is still off at the next check, the test is recorded as 2/117 and the flag is
     * reset.
     */
    public boolean isGpsRequestAsked = false;
    public AutomatedReviewAdapter automatedReviewAdapter;
    /**
     * Remaining milliseconds of the running ExecutionTimer; it is updated on each tick and reset
     * to 0 when the queue advances.
     */
    public long executionMillisRemaining;
    /**
     * True from startTimer until cancelTimer or onPause. onResume relaunches a sensor or logic
     * test only while this is false.
     */
    public boolean isExecutionTimerRunning;
    public ExecutionTimer executionTimer;
    /**
     * HANDLER_STARTED marks that a precondition poll is posted on m_handler, so onPause removes
     * the poll and switches to STARTED. The audio permission check and some activity results set
     * the state to null.
     */
    public enum TestState {LAUNCHED, HANDLER_STARTED, STARTED}
    public TestState testState;
    /**
     * Only NORMAL lets delayed results reach updateUi. closeAll and backPressed switch to SKIP, so
     * callbacks that are already posted get dropped.
     */
    public enum TestMode {NORMAL, SKIP, CLOSE}
    public TestMode testMode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__execution_automated_tests);
        initSelf();
    }

    /**
     * Wires the toolbar and the next button, applies the per-mode timing, then runs the inherited
     * initConfigurations and launchTest. An exception from either ends the run with an
     * indeterminate result 2/118 that carries the exception.
     */
    private void initSelf() {
        updateToolBar();


        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });

        next_ButtonView = (Button) findViewById(R.id.button_sdk_next);
        textView_sdk_test_title = (TextView) findViewById(R.id.textView_sdk_test_title);
        textView_sdk_test_instruction = (TextView) findViewById(R.id.textView_sdk_test_instruction);
        recyclerView_automatedtest = (ListView) findViewById(R.id.recyclerView_automatedtest);
        mContext = this;

        jsonUtil = new JsonUtil();
        textView_sdk_test_title.setText(this.getString(R.string.sdk__quick_check_test_title));

        textView_sdk_test_instruction.setText(this.getString(R.string.sdk__quick_check_test_info_initialising));

        jsonUtil.setButtonShape(this, next_ButtonView);
        if(jsonUtil.getExecutionMode(this) == 1 || jsonUtil.getExecutionMode(this) == 5 || jsonUtil.getExecutionMode(this) == 6) {
            textView_sdk_test_title.setText(this.getString(R.string.sdk__quick_check_test_title));
        } else {
            textView_sdk_test_title.setText(this.getString(R.string.sdk__quick_check_test_title));
        }
        // Execution mode 1 shortens the waits between steps. For example, the pause before each
        // next test drops from 1500 ms to 100 ms, and the wait after onComplete drops from 1500 ms
        // to 300 ms.
        if (jsonUtil.getExecutionMode(this) == 1) {
            EXECUTE_NEXT_TEST_INTERVAL = 100;
            SIM_1_DELAY_INTERVAL = 100;
            SIM_2_DELAY_INTERVAL = 100;
            EXECUTION_COUNTDOWN_INTERVAL = 1000;
            PREREQUISITE_COUNTDOWN_INTERVAL = 300;
            ALL_TEST_COMPLETE_DELAY = 100;
            EXECUTE_CONFIRM_DELAY = 300;
        }

        // Timeout in seconds for suite 10001; startTimer reads it again for each test.
        timeout = jsonUtil.getTestTimeOut(this, 10001);
        next_ButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Log.e("DSDK-4493", "next_ButtonView click  ");
                // Set before clickNext, so a fatal-test dialog shown later confirms directly
                // instead of resuming the queue.
                isNextButtonPressed = true;

                clickNext();
            }
        });

        try {
            initConfigurations();
            launchTest();
        } catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * When isBOHMode() is true, a fresh run always starts. Otherwise a valid stored result is
     * rebuilt and shown on the confirmation screen without running any test.
     */
    private void launchTest() throws Exception {
        if(isBOHMode()){
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }

    }

    /**
     * testMode switches to SKIP and finishTest runs first so no test callback adds a result after
     * the totals. Every row still pending then gets reason 117 before the complete result is built
     * from mResultList.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        testMode = TestMode.SKIP;
        finishTest();
        buildTotalResult(117);
        completeTestResult = new ResultBuilder().getResult(2, 117, mResultList, null, 10001);
        setCloseAllResults(completeTestResult, 117);

    }


    /**
     * Both buttons do the same thing: they clear the mobile-data flag and call clickNext again,
     * which goes on to the confirmation result.
     */
    private void showMobileDataTurnOffDialog() {
        showAlert(getString(R.string.sdk__mobile_data_test_title),
                getString(R.string.sdk__android_mobile_data_test_alert_message_turn_off_mobile_data),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isMobileDataTurnOnByUser = false;
                        clickNext();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isMobileDataTurnOnByUser = false;
                        clickNext();
                    }
                });
    }

    /**
     * On the confirmation screen, the whole run restarts from the instruction state, and
     * setExecutionDefaultConfig clears the previous results. While tests are shown or running,
     * this stops everything and reports the way closeAll does, except that isNext is forced to
     * false. As a result, every unfinished row gets result 2 with reason 117, and the result goes
     * to setBackPressResult.
     */
    @Override
    public void backPressed() {
        if (testExecution == TestExecution.CONFIRM) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW || testExecution == TestExecution.RUN) {
            isNext = false;
            testMode = TestMode.SKIP;
            finishTest();
            buildTotalResult(117);
            completeTestResult = new ResultBuilder().getResult(2, 117, mResultList, null, 10001);
            setBackPressResult(completeTestResult);

        }
    }

    /**
     * Resets the per-run state and starts the run. It clears results, rows and queue, prefills
     * testResultStatus for all 22 test IDs, switches to NORMAL and RUN, creates the listener and
     * handler, then parses the suite JSON. setUpConfigurations, called last, ends in initTest, so
     * the first test launches from here.
     */
    @Override
    public void setExecutionDefaultConfig() {
        mResultList.clear();
        parallelTestModelArrayList.clear();
        listOfTest.clear();
        testResultStatus.put(1001, false);
        testResultStatus.put(1002, false);
        testResultStatus.put(1003, false);
        testResultStatus.put(1004, false);
        testResultStatus.put(1005, false);
        testResultStatus.put(3003, false);
        testResultStatus.put(7001, false);
        testResultStatus.put(3004, false);
        testResultStatus.put(3001, false);
        testResultStatus.put(3005, false);
        testResultStatus.put(3006, false);
        testResultStatus.put(5003, false);
        testResultStatus.put(5008, false);
        testResultStatus.put(8007, false);
        testResultStatus.put(8003, false);
        testResultStatus.put(8004, false);
        testResultStatus.put(8008, false);
        testResultStatus.put(6002, false);
        testResultStatus.put(3007, false);
        testResultStatus.put(4010, false);
        testResultStatus.put(4013, false);
        testResultStatus.put(8012, false);
        isTestStarted = 1;
        testMode = TestMode.NORMAL;
        testExecution = TestExecution.RUN;
        appUtils = new AppUtils(mContext);
        // The Handler is bound to the looper of the calling thread, and all polls post to it.
        m_handler = new Handler();
        JsonUtil jsonUtil = new JsonUtil();
        initListner();
        String testSuite = jsonUtil.getTestSuite(this);
        DocumentContext ctx = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
        setUpConfigurations(ctx);
    }
    /**
     * A new TestParent is created on each call, since finishTest disposes the previous one;
     * onSuccess and the negative button of the fatal dialog call this before the queue continues.
     */
    public void initListner() {
        this.testParent = new TestParent();
        this.testParent.setUpdateUIListner(this);
    }

    public void disposeListner() {
        if (testParent != null) {
            testParent.dispose();
        }
    }
    /**
     * Marks the SHOW state and disables the next button while tests run, then starts a new run.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        testExecution = TestExecution.SHOW;
        setupInstructionUi();
        initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        setExecutionDefaultConfig();

    }
    /**
     * Switches to CONFIRM and enables the next button. In execution modes 1 and 6, clickNext sends
     * the confirmation at once without waiting for a press. An exception here ends with an
     * indeterminate result for 10003 with reason 118.
     */
    @Override
    public void initStatusConfiguration() {
        testExecution = TestExecution.CONFIRM;
        setUpStatusUi();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            setStatusDefaultConfig();
            setUpStatusUi();
            if(jsonUtil.getExecutionMode(this) == 6 || jsonUtil.getExecutionMode(this) == 1) {
                clickNext();
            }

        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }

    }
    /**
     * Shows the clean-up prompts before confirming, in a fixed order: location turned on by the
     * user first, then mobile data turned on by the user. Each prompt clears its flag and calls
     * clickNext again. For example, with both flags set the location prompt comes first and its
     * settings return clears that flag; the mobile-data prompt follows, and the third call sends
     * completeTestResult.
     */
    private void clickNext() {
        Log.e("DSDK-4493", "clickNext ");
        if (isGpsEnabledByUser) {
            showLocationDialog(false);
        } else if (isMobileDataTurnOnByUser) {
            showMobileDataTurnOffDialog();
        } else {
            setTestConfirmResult(completeTestResult);

        }
    }

    /**
     * Enabled look of the next button for the confirmation state.
     */
    private void setUpStatusUi() {
        next_ButtonView.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        next_ButtonView.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(this, next_ButtonView);
        next_ButtonView.setEnabled(true);
    }
    /**
     * Disabled look while tests run; setButtonShape is applied again after the background changes.
     */
    private void setupInstructionUi() {
        next_ButtonView.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);
        next_ButtonView.setTextColor(getResources().getColor(R.color.sdk_disabled_button_text_color));
        jsonUtil.setButtonShape(this, next_ButtonView);
        next_ButtonView.setEnabled(false);
    }

    /**
     * Returns the localized row title for a test ID. Every ID that setUpConfigurations can queue
     * has a case, and any other ID gets "NA".
     */
    private String getTestName(int testName) {
        String name = "NA";
        switch (testName) {
            case 1001:
                name = this.getString(R.string.sdk__quick_check_wifi_test);
                break;
            case 1002:
                name = this.getString(R.string.sdk__quick_check_bluetooth_test);
                break;

            case 1003:
                name = this.getString(R.string.sdk__quick_check_mobile_data_test);
                break;
            case 1004:
                name = this.getString(R.string.sdk__quick_check_carrier_signal_1_test);
                break;
            case 1005:
                name = this.getString(R.string.sdk__quick_check_carrier_signal_2_test);
                break;
            case 3003:
                name = this.getString(R.string.sdk__quick_check_compass_test);
                break;
            case 7001:
                name = this.getString(R.string.sdk__assisted_gps_test_title);
                break;
            case 3004:
                name = this.getString(R.string.sdk__quick_check_light_sensor_test);
                break;
            case 3001:
                name = this.getString(R.string.sdk__quick_check_accelerometer_test);
                break;
            case 3005:
                name = this.getString(R.string.sdk__quick_check_gyroscope_test);
                break;
            case 3006:
                name = this.getString(R.string.sdk__quick_check_magnetometer_test);
                break;
            case 3007:
                name = this.getString(R.string.sdk__quick_check_barometer_test);
                break;
            case 8012:
                name = this.getString(R.string.sdk__quick_check_auto_focus_test);
                break;
            case 5003:
                name= this.getString(R.string.sdk__quick_check_speaker_microphone_test);
                break;
            case 5008:
                name=this.getString(R.string.sdk__quick_check_noise_cancellation_test);
                break;
            case 8003:
                name = this.getString(R.string.sdk__quick_check_auto_back_camera_test);
                break;
            case 8004:
                name = this.getString(R.string.sdk__quick_check_auto_front_camera_test);
                break;
            case 8007:
                name = this.getString(R.string.sdk__quick_check_auto_back_video_test);
                break;
            case 8008:
                name = this.getString(R.string.sdk__quick_check_auto_front_video_test);
                break;
            case 6002:
                name = this.getString(R.string.sdk__quick_check_battery_temp_test);
                break;
            case 4010:
                name = this.getString(R.string.sdk__quick_check_performance_test);
                break;
            case 4013:
                name = this.getString(R.string.sdk__quick_check_sd_card_test);
                break;
        }
        return name;
    }


    /**
     * Reads each child test's index, orders the enabled tests, and builds the queue and rows. When
     * every index is 0, the run is flagged as indeterminate with 10004/105, yet the empty queue is
     * still built and initTest then finishes immediately. A tie between two nonzero indexes is
     * reported the same way from inside the comparator.
     */
    private void setUpConfigurations(DocumentContext ctx) {
        LoggerSDK.getInstance().log(this.mContext, Log.INFO, TAG, "setUpConfigurations ", "");
        SDKTestConfigConstant constant = new SDKTestConfigConstant();

        compassTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 3003));
        lightSensorTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 3004));
        accelerometerTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 3001));
        gyroscopeTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 3005));
        wifiTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 1001));
        bluetoothIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 1002));
        magnetometerTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 3006));
        barometerTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 3007));
        mobileDataIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 1003));
        carrierSignal1Index = getTestIndex(ctx, constant.getChildTestIndex(10001, 1004));
        carrierSignal2Index = getTestIndex(ctx, constant.getChildTestIndex(10001, 1005));
        speakerMicrophoneTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 5003));
        noiseCancellationTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 5008));
        autoBackVideoTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 8007));
        autoBackCameraIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 8003));
        autoFrontCameraIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 8004));
        autoFrontVideoTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 8008));
        batteryTempTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 6002));
        performanceTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 4010));
        sdCardTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 4013));
        autoFocusTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 8012));
        agpsTestIndex = getTestIndex(ctx, constant.getChildTestIndex(10001, 7001));


        if (compassTestIndex == 0 && lightSensorTestIndex == 0 && accelerometerTestIndex == 0 && gyroscopeTestIndex == 0 && wifiTestIndex == 0 && bluetoothIndex == 0 && agpsTestIndex == 0 && magnetometerTestIndex == 0 && mobileDataIndex == 0 &&
                carrierSignal1Index == 0 && carrierSignal2Index == 0 && speakerMicrophoneTestIndex == 0 && noiseCancellationTestIndex == 0 && autoBackCameraIndex == 0 && autoFrontCameraIndex == 0 && autoBackVideoTestIndex == 0 && autoFrontVideoTestIndex == 0 && batteryTempTestIndex == 0 &&  barometerTestIndex ==0 && performanceTestIndex ==0 && sdCardTestIndex ==0 && autoFocusTestIndex ==0) {
            buildIndeterminateResult(10004, 105, null, null);
        }

        // Maps test ID to configured index. Keys are unique, so each test gets at most one row.
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(1001, wifiTestIndex);
        map.put(1002, bluetoothIndex);
        map.put(1003, mobileDataIndex);
        map.put(1004, carrierSignal1Index);
        map.put(1005, carrierSignal2Index);
        map.put(3003, compassTestIndex);
        map.put(7001, agpsTestIndex);
        map.put(3004, lightSensorTestIndex);
        map.put(3001, accelerometerTestIndex);
        map.put(3005, gyroscopeTestIndex);
        map.put(3006, magnetometerTestIndex);
        map.put(3007, barometerTestIndex);
        map.put(5003, speakerMicrophoneTestIndex);
        map.put(5008, noiseCancellationTestIndex);
        map.put(8007, autoBackVideoTestIndex);
        map.put(8003, autoBackCameraIndex);
        map.put(8004, autoFrontCameraIndex);
        map.put(8008, autoFrontVideoTestIndex);
        map.put(6002, batteryTempTestIndex);
        map.put(4010, performanceTestIndex);
        map.put(4013, sdCardTestIndex);
        map.put(8012, autoFocusTestIndex);

        Set set = map.entrySet();
        List list = new ArrayList(set);
        // Sorts by ascending index. Collections.sort is stable, so entries with equal indexes keep
        // the HashMap iteration order. Example: compass at 1, Wi-Fi at 2 and the rest at 0 gives
        // the zero entries first, then 3003, then 1001.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Integer val1 = ((Map.Entry<Integer, Integer>) o1).getValue();
                Integer val2 = ((Map.Entry<Integer, Integer>) o2).getValue();
                int ret = val1.compareTo(val2);
                // A tie between two nonzero indexes reports 10004/105 but still returns 0, so
                // sorting continues and both tests stay in the queue.
                if (ret == 0 && val1 != 0 && val2 != 0) {
                    LoggerSDK.getInstance().log(FragmentContainerQuickCheckBOHActivity.this.mContext, Log.INFO, TAG, "setUpConfigurations ", "duplicate indexing");
                    buildIndeterminateResult(10004, 105, null, null);
                }
                return ret;
            }
        });
        // Entries with index 0 are skipped, so a test absent from the suite gets neither a row nor
        // a place in the queue. Each remaining entry gets status -2 and a queue place in sorted
        // order.
        for (Object entry : list) {
            if ((int) ((Map.Entry) entry).getValue() == 0) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpConfigurations ", "index value is 0: do not execute test");
                continue;
            }
            AutomatedReviewTestModel model = new AutomatedReviewTestModel();
            model.setName(getTestName((Integer) ((Map.Entry) entry).getKey()));
            model.setTestId((Integer) ((Map.Entry) entry).getKey());
            model.setTestStatus(-2);
            parallelTestModelArrayList.add(model);
            listOfTest.add((int) ((Map.Entry) entry).getKey());
        }
        // Each run creates a new adapter, bound to the same row list that updateUi and
        // initiateProgress change.
        automatedReviewAdapter = new AutomatedReviewAdapter(mContext, parallelTestModelArrayList);
        recyclerView_automatedtest.setAdapter(automatedReviewAdapter);
        initTest();
    }

    /**
     * Starts the test at the head of the queue, or finishes the run when the queue is empty. It
     * runs after each recorded result, after flight mode is turned off, on resume and after
     * onSuccess, so a relaunch restarts the head test from its first checks. The sensor manager is
     * fetched again here because deinitSensor sets it to null.
     */
    private void initTest() {
        if(jsonUtil.getExecutionMode(this)== 1 || jsonUtil.getExecutionMode(this) == 5) {
            textView_sdk_test_instruction.setText(this.getString(R.string.sdk__quick_check_test_info_running_test));
        } else {
            textView_sdk_test_instruction.setText(this.getString(R.string.sdk__quick_check_test_instructionscreen_primaryinfo));
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initTest ", " ");
        isTestStarted = 1;
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Wi-Fi that was switched off for the mobile data test is turned back on before the next
        // test starts.
        if (isWifiTurnedOff) {
            turnONWif();
        }

        if (listOfTest.size() > 0) {
            currentTestId = listOfTest.get(0);
            Log.d("quick check","quick_check=");
            launchTest(currentTestId);
        } else {
            // With the queue empty, after ALL_TEST_COMPLETE_DELAY the inherited four-argument
            // buildResult makes the combined result for suite 10001 from mResultList, and the
            // screen moves to confirmation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView_sdk_test_instruction.setText(getString(R.string.sdk__quick_check_test_info_all_tests_complete));
                    completeTestResult = buildResult(10001, 0, mResultList, null);
                    initStatusConfiguration();
                }
            }, ALL_TEST_COMPLETE_DELAY);
        }

    }

    /**
     * Dispatches one test by ID. Each case first marks its row as running, then checks feature,
     * permission or battery, and either starts the test or records a result at once. A result
     * recorded here still goes through the delayed updateUi, which advances the queue.
     */
    private void launchTest(int testName) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest ", " testName " + testName);
        String[] permissions;
        switch (testName) {
            case 1001:
                initiateProgress(1001);
                // Wi-Fi needs location permissions; checkPermission goes on to
                // checkLocationEnabled, which starts the Wi-Fi check once location is on.
                permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE
                };
                checkPermission(permissions, testName);
                break;
            case 1002:
                initiateProgress(1002);
                // From API 31, the Bluetooth scan and connect permissions are requested in
                // addition to the older ones.
                if (Build.VERSION.SDK_INT >= 31){
                    permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
                }
                checkPermission(permissions, testName);
                break;
            case 1003:
                initiateProgress(1003);
                // Mobile data goes through checkPermission, which sends 1003 to checkMobileData.
                permissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
                checkPermission(permissions, testName);
                break;
            case 1004:
                initiateProgress(1004);
                // Both SIM signal tests need phone state access; checkPermission sends them to
                // checkSIMCondition with their own ID.
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                checkPermission(permissions, testName);
                break;
            case 1005:
                initiateProgress(1005);
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                checkPermission(permissions, testName);
                break;
            case 3003:
                initiateProgress(3003);
                startCompassTest();
                break;
            case 7001:
                initiateProgress(7001);
                // This runs right after checkPermission returns, and only when flight mode is off
                // and permissions are granted. The AGPS test starts only when location service is
                // on and the GPS provider is off.
                // An enabled GPS provider gives 2/7102, and an unsupported device gives 2/113.
                if (appUtils.isFeatureSupportedOnDevice(mContext, 7001)) {
                    permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                    checkPermission(permissions, testName);
                    // checkPermission above sends 7001 to checkLocationEnabled, which starts
                    // nothing for this ID and may only prompt for location. Whether the AGPS test
                    // starts is decided here.
                    LocationManager locationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    AppUtils appUtils = new AppUtils(mContext);
                    if (!appUtils.isFlightModeON(mContext) && mRequestPermissionHandler.isPermissionGranted(this, permissions) && appUtils.isLocationServiceEnabled(locationManager)) {
                        if (!appUtils.isGpsProviderEnabled(locationManager)) {
                            startAgpsTest();
                        } else {
                            if (testMode == TestMode.NORMAL) {
                                buildResult(7001, 2, 7102, null, null, true);
                            }
                        }
                    }
                } else {
                    buildResult(7001, 2, 113, null, null, true);
                }
                break;
            case 3004:
                initiateProgress(3004);
                startLightSensor();
                break;
            case 3001:
                initiateProgress(3001);
                startAccelerometerTest();
                break;
            case 3005:
                initiateProgress(3005);
                startGyroscopeSensor();
                break;
            case 3006:
                initiateProgress(3006);
                startMagnetometer();
                break;
            case 3007:
                initiateProgress(3007);
                startBarometer();
                break;
            case 5003 :
                initiateProgress(5003);
                permissions=new String[]{Manifest.permission.RECORD_AUDIO};
                checkPermissionForAudio(permissions,testName);
                break ;
            case 5008 :
                initiateProgress(5008);
                 checkVersionSupported();
                break;
        case 8007:
            initiateProgress(8007);
            // When isPlayStorePolicyTargetChangeRequired holds, the storage permissions are left
            // out and only camera and audio are required.
            if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(this)) {
                permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};
            }
            else {
                permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
            }
            // This local is declared directly in the switch block, so its scope covers the later
            // cases. The 8008 case therefore uses appUtils1, and the 8012 case uses the field
            // through this.appUtils.
            AppUtils appUtils = new AppUtils(mContext);
            if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
                if (appUtils.isBatteryLevelValid()) {
                    // The battery level must be valid before the video activity starts; otherwise
                    // the test is recorded as 2/109.
                    startAutoVideoBackTest(testName);
                } else {
                    if (testMode == TestMode.NORMAL) {
                        buildResult(testName, 2, 109, null, null, true);
                    }
                }
            } else {
                // Without the permissions, the inherited handlePermission takes over, and nothing
                // is recorded here for the test.
                handlePermission(this, permissions,this);
            }

            break;

            case 8003:
                initiateProgress(8003);
                checkCameraExist(testName);
                break;
            case 8004:
                initiateProgress(8004);
                checkCameraExist(testName);
                break;
            // The front video test shares startAutoVideoBackTest, which picks the intent and the
            // active flag by ID.
            case 8008:
                initiateProgress(8008);
                if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(this)) {
                    permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};
                }
                else {
                    permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                }
                AppUtils appUtils1 = new AppUtils(mContext);
                if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
                    if (appUtils1.isBatteryLevelValid()) {
                        startAutoVideoBackTest(testName);
                    } else {
                        if (testMode == TestMode.NORMAL) {
                            buildResult(testName, 2, 109, null, null, true);
                        }
                    }
                } else {
                    handlePermission(this, permissions, this);
                }
                break;

            case 6002 :
                initiateProgress(6002);
                startBatteryTempTest();
                break;

            case 4010 :
                initiateProgress(4010);
                startPerformanceTest();
                break;

            // 4013 first waits for an SD card, then starts its logic test.
            case 4013 :
                initiateProgress(4013);
                checkSdCardPresent();
                break;

                // Auto focus needs only the camera permission and a valid battery before the
                // feature check.
                case 8012:
                    initiateProgress(8012);
                    permissions = new String[]{Manifest.permission.CAMERA};
                    if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
                        if (this.appUtils.isBatteryLevelValid()) {
                            checkAutoFocusExist();
                        } else {
                            if (testMode == TestMode.NORMAL) {
                                buildResult(testName, 2, 109, null, null, true);
                            }
                        }
                    } else {
                        handlePermission(this, permissions, this);
                    }
                    break;

                default:
                    System.out.println("no match");
            }
        }

    /**
     * Responsible for checking auto focus feature support
     */
    private void checkAutoFocusExist() {
        // A device without autofocus gets 2/113, and the test activity is not opened.
        if (!this.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
            isautoFucusTestActive = false;
            if (testMode == TestMode.NORMAL) {
                buildResult(8012, 2, 113, null, null, true);

            }
        }else {
            startAutoFocusTest();
        }
    }

    /**
     * Responsible for invoking auto focus test activity
     */
    private void startAutoFocusTest() {
        ActivityIntentBuilder activityIntentBuilder = new ActivityIntentBuilder(this, true);
            // The intent is built from testJson for the current test ID. A null intent ends with
            // an indeterminate 2/118 instead of a test result.
            Intent intent = activityIntentBuilder.getIntent(currentTestId, testJson);

        if (intent != null) {
            isautoFucusTestActive = true;
            startActivityForResult(intent, AUTO_FOCUS_REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    /**
     * Compares the battery temperature with a threshold of 45, unless the test suite sets another
     * value. A reading at or above the threshold gives result 0 with reason 6201, and a lower one
     * gives 1 with reason 6251; for example, 47 against 45 gives 0/6201. Both values go into the
     * result data.
     */
    private void startBatteryTempTest() {
        isBatteryTempTestActive = true;

        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        int temp = deviceInfo.getBatteryTemp();

        DeviceInfo.getInstance().getDeviceBatteryHealth();

        String testSuiteVal;
        JsonUtil jsonUtil = new JsonUtil();
        testSuiteVal = jsonUtil.getTestSuite(this);
        int batteryTempThresholdVal = 45;

        // A suite value of "NA" means no suite is stored, so the default threshold stays.
        if(!testSuiteVal.equals("NA")){

            ReadContext ctx = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuiteVal);
            try{
                SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
                String batteryTempThresholdPath = sdkTestConfigConstant.getTestBatteryTempThresholdPathAsChildTest(10001, 6002);
                Object jsonData = ctx.read(batteryTempThresholdPath);

                if (jsonData instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray)jsonData;
                    // A missing path, an empty array or a non-integer value throws inside the try
                    // and leaves the default of 45.
                    batteryTempThresholdVal = (int)(jsonArray.get(0));
                }
            } catch(Exception e){
            }
        }

        HashMap<String, Integer> map = new HashMap<>();
        map.put("Current Battery Temperature", temp);
        map.put("Threshold Battery Temperature", batteryTempThresholdVal);

        if(temp >= batteryTempThresholdVal) {
            buildResult(6002, 0, 6201, map, null, true);

        }else{
            buildResult(6002, 1, 6251, map, null, true);
        }

    }

    /**
     * Waits for an SD card before starting the SD card logic test. Without a card, it shows a
     * non-cancelable prompt, whose first button records 0/106 and whose skip button records 2/117,
     * and polls each second. Once a path appears, the poll cancels the prompt and calls this
     * method again, which then finds the card and starts the test.
     */
    private void checkSdCardPresent() {
        AppUtils appUtils = new AppUtils(this);
        // Any earlier prompt is closed first, so the field dialog ends up pointing at the SD card
        // prompt that the poll will cancel.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtils.getSdCardPath() == null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            showInsertSDCardDialog(getString(R.string.sdk__sd_card_test_alert_title_insert_sd_card),
                    getString(R.string.sdk__sd_card_test_alert_message_insert_sd_card),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_handler.removeCallbacks(m_handlerTask);
                            buildResult(4013, 0, 106, null, null, true);

                        }
                    },
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_handler.removeCallbacks(m_handlerTask);
                    buildResult(4013, 2, 117, null, null, true);
                }
            });
            // Lets onPause find and remove this poll.
            testState = TestState.HANDLER_STARTED;
            m_handlerTask = new Runnable() {
                @Override
                public void run() {
                    // Each poll reposts itself before checking. When the condition holds,
                    // removeCallbacks cancels the just-posted copy, so polling stops only on
                    // success, on pause or when a dialog button removes m_handlerTask. Example:
                    // card inserted at the third run, the repost of that run is removed and
                    // checkSdCardPresent starts the test.
                    m_handler.postDelayed(m_handlerTask, 1000);
                    if (appUtils.getSdCardPath() != null) {
                        m_handler.removeCallbacks(m_handlerTask);
                        dialog.cancel();
                        checkSdCardPresent();
                    }
                }
            };
            // The first check runs at once on this thread; later checks run from the post that
            // each run makes.
            m_handlerTask.run();

        } else {
            startSDCard();
        }
    }

    /**
     * Compares RAM, CPU and disk usage with thresholds from the suite. Any single value at or
     * above its threshold gives 0/41002; otherwise the result is 1/41051. For example, RAM 70
     * against 80 but CPU 95 against 90 gives 0/41002. All six numbers go into the result data.
     */
    private void startPerformanceTest() {

        isPerformanceTestActive = true;
        int ramVal = testParent.getPerformanceRamThreshold(this, 10001);
        int cpuVal = testParent.getPerformanceCpuThreshold(this, 10001);
        int diskVal = testParent.getPerformanceDiskThreshold(this, 10001);

        DeviceStatus status = new DeviceStatus();
        int ramReceivedVal = status.getUsedRamPercentage(this);
        // The CPU reading is multiplied by 100 before it is compared with its threshold.
        float cpuReceivedVal = status.readTotalCpuUsage() * 100;
        float diskReceivedVal = status.getUsedDiskSpace(this);
        HashMap<String, Object> resultMap = new HashMap<>();

        resultMap.put("Ram value", ramReceivedVal);
        resultMap.put("Ram threshold value", ramVal);
        resultMap.put("Cpu value", cpuReceivedVal);
        resultMap.put("Cpu threshold value", cpuVal);
        resultMap.put("Disk value", diskReceivedVal);
        resultMap.put("Disk threshold value", diskVal);
        // !(ramReceivedVal < ramVal) is the same test as ramReceivedVal >= ramVal.
        if(!(ramReceivedVal<ramVal) || cpuReceivedVal>= cpuVal || diskReceivedVal>=diskVal){
            buildResult(4010, 0, 41002, resultMap, null, true);

        }else{
            buildResult(4010, 1, 41051, resultMap, null, true);

        }

    }



    /**
     * Only the front camera's presence is checked; the back camera test goes straight to the
     * battery and permission checks.
     */
    private void checkCameraExist(int testName) {
        boolean isFrontCameraAvailable = getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

        if (!isFrontCameraAvailable && testName== 8004) {
            isAutoFrontCameraTestActive = false;
            if (testMode == TestMode.NORMAL) {
                buildResult(8004, 2, 113, null, null, true);


            }
        } else {
            checkBattery();
        }
    }
    /**
     * With a valid battery, builds the camera activity intent for the current test and sets the
     * back or front camera flag before starting it under CAMERA_REQUEST_CODE. The permission set
     * leaves out storage when isPlayStorePolicyTargetChangeRequired holds. A low battery records
     * 2/109 for whichever camera test is current.
     */
    private void checkBattery() {
        AppUtils appUtils = new AppUtils(this);
        if (appUtils.isBatteryLevelValid()) {
            String[] permissions;
            if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(this)) {
                permissions = new String[]{Manifest.permission.CAMERA};

                if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {

                    ActivityIntentBuilder activityIntentBuilder = new ActivityIntentBuilder(this, true);
                    Intent intent=activityIntentBuilder.getIntent(currentTestId, testJson);
                    if (intent != null) {
                        if(currentTestId== 8003){
                            isAutoBackCameraTestActive = true;
                        } else if(currentTestId== 8004){
                            isAutoFrontCameraTestActive = true;
                        }
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    }  else {
                        buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
                    }

                } else {
                    handlePermission(this, permissions, this);
                }

            } else {
                permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
                    ActivityIntentBuilder activityIntentBuilder = new ActivityIntentBuilder(this, true);
                    Intent intent=activityIntentBuilder.getIntent(currentTestId, testJson);

                    if (intent != null) {
                        if(currentTestId== 8003){
                            isAutoBackCameraTestActive = true;
                        } else if(currentTestId== 8004){
                            isAutoFrontCameraTestActive = true;
                        }
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {
                        buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
                    }
                } else {
                    handlePermission(this, permissions,this);
                }

            }
        }else {
            if(currentTestId== 8003) {
                isAutoBackCameraTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(8003, 2, 109, null, null, true);
                }
            } else if (currentTestId == 8004) {
                isAutoFrontCameraTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(8004, 2, 109, null, null, true);
                }
            }
        }
    }



    /**
     * Marks the row of the given test as running (-1), refreshes the list and scrolls to the row.
     * Test IDs are unique among the rows, so at most one row matches; an ID without a row changes
     * nothing.
     */
    private void initiateProgress(int testName) {
        int index = -1;
        for (int i = 0; i < parallelTestModelArrayList.size(); i++) {
            if (parallelTestModelArrayList.get(i).getTestId() == testName) {
                index = i;
            }
        }
        if (index >= 0) {
            AutomatedReviewTestModel model = parallelTestModelArrayList.get(index);
            model.setTestStatus(-1);
            parallelTestModelArrayList.set(index, model);
            automatedReviewAdapter.notifyDataSetChanged();
            recyclerView_automatedtest.smoothScrollToPosition(index);
        }
    }

    /**
     * Sends the current test, 5008 here, through the same RECORD_AUDIO check that 5003 uses.
     */
    private void checkVersionSupported() {
        String[] permissions;
        permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            checkPermissionForAudio(permissions, currentTestId);
    }

    /**
     * Responsible for start magnetometer test execution
     */
    private void startMagnetometer() {
        try {
            SensorManager sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
            if (sensorManager != null) {
                // Without a magnetic field sensor, the test is recorded as 2/113. With one, this
                // activity registers for its events, and the timer limits how long it waits;
                // onFinish records 0/3601 if no reading passes.
                if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
                    isMangnetometerTestActive = true;
                    initMagnetometerSensor();
                    startTimer();
                } else {
                    isMangnetometerTestActive = false;
                    if (testMode == TestMode.NORMAL) {
                        buildResult(3006, 2, 113, null, null, true);


                    }
                }
            }

        } catch (Exception e) {
        }
    }
    /**
     * Responsible for start barometer test execution
     */
    private void startBarometer() {
        // Runs the logic test supplied by RunLogicBuilder and starts the timer; if no onComplete
        // arrives before the timer ends, onFinish records 0/3701. A null logic class records
        // 2/118.
        try {
            isBarometerTestActive = true;
            testLogicClass = new RunLogicBuilder(mContext).getTestClass(3007, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                startTimer();
            } else {
                isBarometerTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(3007, 2, 118, null, null, true);

                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Same pattern as the barometer: the logic test runs under the timer, a timeout records
     * 0/3501, and a null logic class records 2/118.
     */
    private void startGyroscopeSensor() {
        try {
            isGyroscopeTestActive = true;
            testLogicClass = new RunLogicBuilder(mContext).getTestClass(3005, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                startTimer();
            } else {
                isGyroscopeTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(3005, 2, 118, null, null, true);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern: the light sensor logic test runs under the timer, a timeout records 0/3401,
     * and a null logic class records 2/118.
     */
    private void startLightSensor() {
        try {
            isLightSensorTestActive = true;
            testLogicClass = new RunLogicBuilder(mContext).getTestClass(3004, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                startTimer();
            } else {
                isLightSensorTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(3004, 2, 118, null, null, true);

                }
            }

        } catch (Exception e) {
        }
    }
    /**
     * Needs the accelerometer feature. Readings arrive through onSensorChanged, and onFinish
     * records 0/3101 if no reading with all three axes nonzero arrived in time. Without the
     * feature, the test gets 2/113.
     */
    private void startAccelerometerTest() {
        try {
            if (checkSensorAvailability(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                isAccelerometerTestActive = true;
                sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
                initAccelerometerSensor();
                startTimer();
            } else {
                isAccelerometerTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(3001, 2, 113, null, null, true);

                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Requires both the compass feature and at least one TYPE_ORIENTATION sensor, because
     * initCompassSensor registers the first entry of that list. Without them, the test gets 2/113;
     * otherwise onSensorChanged or the timeout (0/3301) decides the result.
     */
    private void startCompassTest() {
        try {
            boolean isCompassAvailable = checkSensorAvailability(PackageManager.FEATURE_SENSOR_COMPASS);
            sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

            List<Sensor> sensorList = null;
            if(sensorManager != null) {
                sensorList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
            }

            if (isCompassAvailable && sensorList != null && sensorList.size() > 0){
                isCompassTestActive = true;
                initCompassSensor();
                startTimer();
            }else {
                isCompassTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(3003, 2, 113, null, null, true);

                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears testState so that onPause removes no poll for this test. With RECORD_AUDIO granted,
     * it goes on to the headphone check.
     */
    private void checkPermissionForAudio(String[] permissions,int testName) {
        testState = null;
        if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
            checkHeadphoneConnection();

        }else {
            handlePermission(this,permissions,this);
        }
    }

    /**
     * The audio tests need the headphones disconnected. While they are connected, a prompt is
     * shown: OK checks again and shows the prompt anew if they are still in, and skip records
     * 2/117. No poll is posted here, so the user has to press OK after unplugging.
     */
    private void checkHeadphoneConnection(){

        String message = "";
        if(currentTestId==5003){
            message = getString(R.string.sdk__speaker_microphone_test_alert_message_remove_headset);
        }else if(currentTestId==5008){
            message = getString(R.string.sdk__noise_cancellation_test_alert_message_remove_headset);
        }
        if(appUtils.isHeadphoneConnected()){
            showAlert(getString(R.string.sdk__generic_alert_title_disconnect_headphone),
                    message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_handler.removeCallbacks(m_handlerTask);
                            checkHeadphoneConnection();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_handler.removeCallbacks(m_handlerTask);
                            buildResult(currentTestId,2,117, null, null, true);
                        }
                    });
        }else {
            if(currentTestId == 5003){
                startSpeakerMicrophone();
            }else if(currentTestId == 5008){
                startNoiseCancellation();
            }
        }

    }
    /**
     * Speaker and microphone test from the quick-check variant of RunLogicBuilder. startTimer
     * gives 5003 a fixed 60 seconds, so onFinish records 0/5304 after about 61 seconds without a
     * result.
     */
    private void startSpeakerMicrophone() {
        try {
            isSpeakerMicrophoneTestActive = true;
            testLogicClass = new RunLogicBuilder(mContext).getTestClassForQuickCheck(5003, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                startTimer();
            } else {
                isSpeakerMicrophoneTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(5003, 2, 118, null, null, true);

                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same as the speaker test, with the noise cancellation logic class; a timeout records 0/5803.
     */
    private void startNoiseCancellation() {
        try {
            isNoiseCancellationTestActive = true;
            testLogicClass = new RunLogicBuilder(mContext).getTestClassForQuickCheck(5008, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                startTimer();
            } else {
                isNoiseCancellationTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(5008, 2, 118, null, null, true);

                }
            }

        } catch (Exception e) {
        }
    }
    /**
     * No ExecutionTimer is started here, and onFinish has no case for 4013, so the SD card result
     * arrives only through onComplete.
     */
    private void startSDCard() {
        try {
            issdCardTestActive = true;
            testLogicClass = new RunLogicBuilder(mContext).getTestClass(4013, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
            } else {
                issdCardTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(4013, 2, 118, null, null, true);

                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Handles both video tests: it sets the flag for the given ID, marks the intent as a quick
     * check and starts it under AUTO_VIDEO_REQUEST_CODE. Any other ID leaves the intent null and
     * ends with an indeterminate 2/118.
     */
    private void startAutoVideoBackTest(int testName) {
        try {
            ActivityIntentBuilder activityIntentBuilder = new ActivityIntentBuilder(this, true);
            Intent intent = null;
            if (testName == 8007) {
                isAutoBackVideoTestActive = true;
                intent = activityIntentBuilder.getIntent(8007, testJson);
            } else if (testName == 8008) {
                isAutoFrontVideoTestActive = true;
                intent = activityIntentBuilder.getIntent(8008, testJson);
            }
            if (intent != null) {
                intent.putExtra("quick_check_intent", true);
                startActivityForResult(intent, AUTO_VIDEO_REQUEST_CODE);
            } else {
                buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gate for the Wi-Fi, Bluetooth, mobile data, SIM signal and AGPS tests. Flight mode is
     * checked first: a prompt is shown and a poll checks each second, and when flight mode is off
     * the poll cancels the prompt and initTest relaunches the head test from the start. With
     * flight mode off and permissions granted, 1003 goes to checkMobileData, 1004 and 1005 go to
     * checkSIMCondition, and the rest go to checkLocationEnabled.
     */
    private void checkPermission(String[] permissions,int testName){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtils.isFlightModeON(this)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            showFlightModeTurnOffAlert();
            testState = TestState.HANDLER_STARTED;
            m_handlerTask = new Runnable() {
                @Override
                public void run() {
                    m_handler.postDelayed(m_handlerTask, 1000);
                    if (!appUtils.isFlightModeON(mContext) ) {
                        m_handler.removeCallbacks(m_handlerTask);
                        dialog.cancel();
                        initTest();
                    }
                }
            };
            m_handlerTask.run();

        }
      else  if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
            if (testName == 1003 ) {
                checkMobileData();
            } else if(testName == 1004) {
                checkSIMCondition(1004);
            }else if(testName == 1005) {
                checkSIMCondition(1005);
            } else {
                checkLocationEnabled(testName);
            }
        } else {
            handlePermission(this,permissions,this);
        }
    }


    /**
     * Non-cancelable flight mode prompt, stored in dialog so the poll can cancel it. In execution
     * modes 1, 5 and 6, OK relaunches the head test through initTest, which shows the prompt again
     * while flight mode is still on. A skip button, when enabled, stops the poll and records
     * 2/117. In other modes OK only closes the prompt, and the running poll still waits for flight
     * mode to go off.
     */
    public void showFlightModeTurnOffAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        alertDialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            if(new JsonUtil().getExecutionMode(this)== 1 || new JsonUtil().getExecutionMode(this)== 5 || new JsonUtil().getExecutionMode(this)== 6) {
                initTest();
            }
        });
        if(new JsonUtil().getExecutionMode(this)== 1 || new JsonUtil().getExecutionMode(this)== 5 || new JsonUtil().getExecutionMode(this)== 6) {
            if (new JsonUtil().isSkipVisible(this)) {
                alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                    m_handler.removeCallbacks(m_handlerTask);
                    dialog.dismiss();
                    buildResult(currentTestId, 2, 117, null, null, true);


                });
            }
        }
        dialog = alertDialogBuilder.create();
        dialog.show();
    }

        /**
         * Once location is on, starts Wi-Fi or Bluetooth; for other IDs it only sets isGPS. With
         * location off, the first call asks for it through GpsUtils when Play services are
         * available, after saving the LOCATION_SETTING change, and otherwise through the settings
         * prompt. A later call after a GpsUtils request, with location still off, records 2/117
         * and resets both flags.
         */
        private void checkLocationEnabled (int testName){
            AppUtils appUtils = new AppUtils(this);
            if (appUtils.isLocationServiceEnabled((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE))) {
                isGPS = true;
                if (currentTestId == 1001) {
                    checkWifiState();
                } else if (currentTestId == 1002) {
                    startBluetoothTest();
                }


            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "checkGpsEnabled ", " isGooglePlayServicesAvailable " + appUtils.isGooglePlayServicesAvailable(this));
                if (!isGpsRequestAsked) {
                    if (appUtils.isGooglePlayServicesAvailable(this)) {
                        saveSettingChangeAction("LOCATION_SETTING", true);
                        isGpsRequestAsked = true;
                        GpsUtils gpsUtils = new GpsUtils(this);
                        gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
                            @Override
                            public void gpsStatus(boolean isGPSEnable) {
                                // The callback only stores the reported state and starts nothing.
                                isGPS = isGPSEnable;
                            }
                        });
                    } else {
                        showLocationDialog(true);

                    }
                } else {
                    isGpsEnabledByUser = false;
                    isGpsRequestAsked = false;
                    if (testMode == TestMode.NORMAL) {
                        buildResult(currentTestId, 2, 117, null, null, true);


                    }
                }
            }
        }

    /**
     * From API 29 (Q), the test waits for the user to enable Wi-Fi through a prompt; on earlier
     * versions it starts directly.
     */
    private void checkWifiState() {
        WifiManager pWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(!pWifiManager.isWifiEnabled()){
                showAlertToTurnOnWifi();
            }else {
                startWifiTest();
            }
        } else {
            startWifiTest();
        }
    }

    /**
     * Non-cancelable prompt shown while Wi-Fi is off: the fail button records 0/106, and OK checks
     * again. A poll each second cancels the prompt as soon as Wi-Fi is on and calls
     * checkWifiState, which then starts the test.
     */
    private void showAlertToTurnOnWifi(){
        WifiManager pWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.sdk__wifi_connection_test_alert_title_turn_on_wifi));
        alertDialogBuilder.setMessage(getString(R.string.sdk__wifi_test_alert_message_go_to_settings_boh));
        // Inside these lambdas, dialog is the clicked DialogInterface parameter; inside the poll
        // below, it is the field that holds this prompt.
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_fail), (dialog, which) -> {
            m_handler.removeCallbacks(m_handlerTask);
            buildResult(1001, 0, 106, null, null, true);

        });
        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            m_handler.removeCallbacks(m_handlerTask);
            dialog.dismiss();
            checkWifiState();
        });
        dialog = alertDialogBuilder.create();
        dialog.show();
        testState=TestState.HANDLER_STARTED;
        m_handlerTask = new Runnable() {
            @Override
            public void run() {
                m_handler.postDelayed(m_handlerTask, 1000);
                if(pWifiManager != null && pWifiManager.isWifiEnabled()) {
                    m_handler.removeCallbacks(m_handlerTask);
                    dialog.cancel();
                    checkWifiState();
                }
            }
        };m_handlerTask.run();
    }
    /**
     * With isGpsTurnOn true, the prompt asks to turn location on for a test, and the settings
     * return arrives as GPS_REQUEST_CODE. With false, it asks to turn location off before
     * confirmation, and the return arrives as GPS_MODE_REQUEST_CODE, which continues clickNext. If
     * nothing handles the location settings action, the general settings screen opens instead.
     */
    private void showLocationDialog(boolean isGpsTurnOn) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.sdk__quick_check_test_title));

        if (isGpsTurnOn) {
            alertDialogBuilder.setMessage(getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request));
        } else {
            alertDialogBuilder.setMessage(getString(R.string.sdk__assisted_gps_test_alert_message_turn_off_location));
        }
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if (intent.resolveActivity(getApplication().getPackageManager()) != null) {
                    if (isGpsTurnOn) {
                        startActivityForResult(intent, GPS_REQUEST_CODE);
                    } else {
                        isGpsEnabledByUser = false;
                        startActivityForResult(intent, GPS_MODE_REQUEST_CODE);
                    }
                } else {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                    if (isGpsTurnOn) {
                        startActivityForResult(intent, GPS_REQUEST_CODE);
                    } else {
                        isGpsEnabledByUser = false;
                        startActivityForResult(intent, GPS_MODE_REQUEST_CODE);
                    }
                }
            }
        });
        if (new JsonUtil().isSkipVisible(this)) {
            // Skipping the turn-on request records 2/117 for the current test; skipping the
            // turn-off request clears the flag and continues clickNext.
            alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (isGpsTurnOn) {
                        isGpsEnabledByUser = false;
                        if (testMode == TestMode.NORMAL) {
                            buildResult(currentTestId, 2, 117, null, null, true);


                        }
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
     * Runs the Bluetooth logic test under the timer. On timeout, onFinish records 0/1202 in modes
     * 1, 5 and 6 and otherwise asks the user through showUserConfirmationDialog. A null logic
     * class records 2/118.
     */
    private void startBluetoothTest() {
        try {
            isBluetoothActive = true;
            testLogicClass = new RunLogicBuilder(mContext).getTestClass(1002, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                startTimer();
            } else {
                isBluetoothActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(1002, 2, 118, null, null, true);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wi-Fi logic test under the timer. On timeout, onFinish records 0/1102 in modes 1, 5 and 6
     * and otherwise asks the user to confirm. A null logic class records 2/118.
     */
    private void startWifiTest() {
        isWifiTestActive = true;
        try {
            testLogicClass = new RunLogicBuilder(mContext).getTestClass(1001, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                startTimer();
            } else {
                isWifiTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(1001, 2, 118, null, null, true);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mobile data logic test under the timer; a timeout records 0/1303 in modes 1, 5 and 6 and
     * otherwise goes to the confirmation dialog.
     */
    private void startMobileData() {
        try {
            isMobileDataTestActive = true;
            testLogicClass = new RunLogicBuilder(mContext).getTestClass(1003, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                startTimer();
            } else {
                isMobileDataTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(1003, 2, 118, null, null, true);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Quick-check variant for SIM 1 signal; a timeout records 0/1402, and a null logic class
     * records 2/118.
     */
    private void startCarrierSignal1() {
        try {
            isCarrierSignal1TestActive = true;
            testLogicClass = new RunLogicBuilder(mContext).getTestClassForQuickCheck(1004, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                startTimer();
            } else {
                isCarrierSignal1TestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(1004, 2, 118, null, null, true);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as SIM 1 with test ID 1005; a timeout also uses reason 1402.
     */
    private void startCarrierSignal2() {
        try {
            isCarrierSignal2TestActive = true;
            testLogicClass = new RunLogicBuilder(mContext).getTestClassForQuickCheck(1005, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                startTimer();
            } else {
                isCarrierSignal2TestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(1005, 2, 118, null, null, true);

                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * When the device supports automatic toggling and Wi-Fi is on, Wi-Fi is switched off and
     * isWifiTurnedOff is set so turnONWif can restore it later. checkMobileNetwork then runs one
     * second later on the main looper, after the Wi-Fi change has been requested.
     */
    private void checkMobileData() {
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            AppUtils appUtils = new AppUtils(mContext);
            if (appUtils.isWifiAutoONOFFSupported(mContext)) {
                if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
                    isWifiTurnedOff = true;
                    mWifiManager.setWifiEnabled(false);
                }
            }
        } catch (Exception e) {
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMobileNetwork();
            }
        }, 1000);

    }

    /**
     * AGPS logic test under the timer. On timeout, onFinish records 0/7101 in modes 1, 5 and 6 and
     * otherwise shows the confirmation dialog. A null logic class records 2/118.
     */
    private void startAgpsTest() {
        isAgpsTestActive = true;
        try {

            testLogicClass = new RunLogicBuilder(mContext).getTestClass(7001, true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                startTimer();
            } else {
                isAgpsTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(7001, 2, 118, null, null, true);

                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Checks the SIM and mobile data before starting the mobile data test. With a SIM present,
     * data counts as off only when TYPE_MOBILE info exists and is neither connected nor
     * connecting, so null info starts the test. With data off in modes 1, 5 and 6, the user is
     * prompted and a poll waits for data. Without a SIM, Wi-Fi is restored and a SIM prompt with
     * its own poll waits for one.
     */
    private void checkMobileNetwork(){

        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        AppUtils appUtils = new AppUtils(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (appUtils.isSimPresent(1003)) {


            // A one-element array lets the poll runnable replace the network info while the
            // captured variable stays effectively final.
            final NetworkInfo[] activeNetwork = {cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)};
            final boolean isMobileDataOff = activeNetwork[0] != null && !activeNetwork[0].isConnectedOrConnecting();
            if (!isMobileDataOff) {
                startMobileData();
            } else {
                if (jsonUtil.getExecutionMode(this) == 1 || jsonUtil.getExecutionMode(this) == 5 || jsonUtil.getExecutionMode(this) == 6) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    showAlert(getString(R.string.sdk__mobile_data_test_title), getString(R.string.sdk__android_mobile_data_test_alert_message_turn_on_mobile_data),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming records that the user turned data on, so
                                    // clickNext later asks to turn it off again.
                                    isMobileDataTurnOnByUser = true;
                                    m_handler.removeCallbacks(m_handlerTask);
                                    checkMobileNetwork();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isMobileDataTurnOnByUser = false;
                                    m_handler.removeCallbacks(m_handlerTask);
                                    buildResult(1003, 2, 117, null, null, true);

                                }
                            });
                    testState = TestState.HANDLER_STARTED;
                    m_handlerTask = new Runnable() {
                        @Override
                        public void run() {
                            m_handler.postDelayed(m_handlerTask, 1000);
                            activeNetwork[0] =cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            if (activeNetwork[0] != null && activeNetwork[0].isConnectedOrConnecting()) {
                                m_handler.removeCallbacks(m_handlerTask);
                                dialog.cancel();
                                checkMobileNetwork();
                            }
                        }
                    };m_handlerTask.run();
                }
            }
        } else {
            turnONWif();
            if (jsonUtil.getExecutionMode(this) == 1 || jsonUtil.getExecutionMode(this) == 5 || jsonUtil.getExecutionMode(this) == 6) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                testState = TestState.HANDLER_STARTED;
                showSIMAbsentDialogue(getString(R.string.sdk__mobile_data_test_title), getString(R.string.sdk__make_call_test_insert_active_sim),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_handler.removeCallbacks(m_handlerTask);
                                buildResult(1003, 0, 106, null, null, true);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_handler.removeCallbacks(m_handlerTask);
                                buildResult(1003, 2, 117, null, null, true);

                            }
                        });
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
                };m_handlerTask.run();

            }
        }

    }



    /**
     * With a SIM present, starts the signal test for the ID, except that 1005 below API 24 shows
     * the version alert, which records 2/112. Without a SIM, the same version check comes first.
     * Then, in modes 1, 5 and 6, a prompt with fail (0/106) and skip (2/117) buttons is shown
     * while a poll checks each second and calls this method again once a SIM appears.
     */
    private void checkSIMCondition(int testId){
        if (appUtils.isSimPresent(testId)) {

            if(Build.VERSION.SDK_INT < 24 && testId==1005){
                showLowerOSVersionAlert();
            }else {
                if (testId == 1004) {
                    startCarrierSignal1();
                } else if (testId == 1005) {
                    startCarrierSignal2();
                }
            }
        } else {
            if(Build.VERSION.SDK_INT < 24 && testId==1005){
                showLowerOSVersionAlert();
            }else{
                if (jsonUtil.getExecutionMode(this) == 1 || jsonUtil.getExecutionMode(this) == 5 || jsonUtil.getExecutionMode(this) == 6) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    testState = TestState.HANDLER_STARTED;
                    String message="";
                    String title = "";
                    if(testId==1004){
                        title = getString(R.string.sdk__carrier_signal_one_test_alert_title_insert_sim);
                        message = getString(R.string.sdk__carrier_signal_one_test_alert_message_insert_sim);
                    }else if(testId==1005) {
                        title = getString(R.string.sdk__carrier_signal_two_test_alert_title_no_sim_card);
                        message=getString(R.string.sdk__carrier_signal_two_test_alert_message_no_sim_card);

                    }
                    showSIMAbsentDialogue(title,message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    buildResult(testId, 0, 106, null, null, true);

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    buildResult(testId, 2, 117, null, null, true);

                                }
                            });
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
                    };m_handlerTask.run();
                }
            }
        }

    }

    /**
     * The dialog is kept local, so polls and later prompts do not cancel it; OK records 2/112 for
     * 1005.
     */
    public void showLowerOSVersionAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.sdk__carrier_signal_two_test_title));
        alertDialogBuilder.setMessage(getString(R.string.sdk__carrier_signal_two_test_os_version_supported));
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> buildResult(1005, 2, 112, null, null, true));
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }
    /**
     * Shared non-cancelable two-button prompt. The first listener becomes OK, and the second
     * becomes skip only when the suite allows skipping. The prompt is stored in dialog so polls
     * can cancel it.
     */
    private void showAlert(final String title, final String message, DialogInterface.OnClickListener onClickListener1, DialogInterface.OnClickListener onClickListener2) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        JsonUtil jsonUtil= new JsonUtil();
        if (onClickListener1 != null) {
            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), onClickListener1);
        }
        if (onClickListener2 != null && jsonUtil.isSkipVisible(this)) {
            alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), onClickListener2);
        }
        dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Same as showAlert, except that the first button carries the fail label.
     */
    private void showInsertSDCardDialog(final String title, final String message, DialogInterface.OnClickListener onClickListener1, DialogInterface.OnClickListener onclickListener2) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        JsonUtil jsonUtil= new JsonUtil();
        if (onClickListener1 != null) {
            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_button_fail), onClickListener1);
        }
        if (onclickListener2 != null && jsonUtil.isSkipVisible(this)) {
            alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), onclickListener2);
        }
        dialog = alertDialogBuilder.create();
        dialog.show();

    }


    /**
     * Same layout as showInsertSDCardDialog, used for the missing-SIM prompts of the mobile data
     * and signal tests.
     */
    private void showSIMAbsentDialogue(final String title, final String message, DialogInterface.OnClickListener onClickListener1, DialogInterface.OnClickListener onclickListener2) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        JsonUtil jsonUtil= new JsonUtil();
        if (onClickListener1 != null) {
            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_button_fail), onClickListener1);
        }
        if (onclickListener2 != null && jsonUtil.isSkipVisible(this)) {
            alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), onclickListener2);
        }
        dialog = alertDialogBuilder.create();
        dialog.show();

    }
    private void showMobileDataTurnOnDialog() {
        showAlert(getString(R.string.sdk__mobile_data_test_title),
                getString(R.string.sdk__android_mobile_data_test_alert_message_turn_on_mobile_data),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buildResult(1003, 2, 117, null, null, true);
                    }
                });
    }

    /**
     * Restores Wi-Fi only when this class switched it off and the device supports automatic
     * toggling. The flag is cleared first, so repeated calls from initTest do nothing.
     */
    private void turnONWif() {
        try {
            if (appUtils.isWifiAutoONOFFSupported(mContext) && isWifiTurnedOff) {
                if (mWifiManager != null) {
                    isWifiTurnedOff = false;
                    mWifiManager.setWifiEnabled(true);
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Responsible to initialise and register magnetometer sensor
     */
    private void initMagnetometerSensor() {
        mMagnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // onSensorChanged receives these events together with those of the other sensors and
        // separates them by sensor type.
        sensorManager.registerListener(this, mMagnetometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * startAccelerometerTest fetches sensorManager just before this call.
     */
    private void initAccelerometerSensor() {
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * startCompassTest has already checked that the orientation list is not empty, so get(0) has
     * an element.
     */
    private void initCompassSensor() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initCompassSensor ", "");
        mSensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(this, (Sensor) mSensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
    }


    private boolean checkSensorAvailability(String sensorName) {
        return getPackageManager().hasSystemFeature(sensorName);
    }

    /**
     * When the read yields a JSONArray, its first element is taken as the index. A missing path,
     * an empty array or a non-integer element throws inside the try and yields 0, which leaves the
     * test out of the queue.
     */
    private int getTestIndex(DocumentContext ctx, String pathAssistedTestBackKeyTest) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getTestIndex ", "pathAssistedTestBackKeyTest");
        int index = 0;
        try {
            Object jsonData = ctx.read(pathAssistedTestBackKeyTest);
            if (jsonData instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) jsonData;
                index = (int) (jsonArray.get(0));

            }
        } catch (Exception e) {
        }
        return index;
    }

    /**
     * Stops the countdown and drops the logic test reference without terminating the test;
     * finishTest therefore calls terminateExecution before this.
     */
    private void cancelTimer() {
        if(executionTimer != null) {
            executionTimer.cancel();
            executionTimer = null;
            isExecutionTimerRunning = false;
        }
        if (testLogicClass != null) {
            testLogicClass = null;
        }
    }

    /**
     * Creates a timer of (timeout + 1) seconds that ticks every EXECUTION_COUNTDOWN_INTERVAL. For
     * example, a suite timeout of 10 gives 11000 ms, and 5003 gets 61000 ms.
     */
    private void startTimer() {
        if (currentTestId == 5003) {
            timeout = 60;
        } else {
            timeout = new JsonUtil().getTestTimeOut(this, 10001);
        }
        executionTimer = new ExecutionTimer((timeout + 1) * 1000, EXECUTION_COUNTDOWN_INTERVAL);
        isExecutionTimerRunning = true;
        executionTimer.start();
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }


    /**
     * Shared callback for the three sensor checks, filtered by sensor type and active flag. Each
     * success clears its flag before the delayed result is posted, so events that arrive during
     * the delay are ignored.
     */
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (isCompassTestActive && sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            int deg = Math.round(sensorEvent.values[0]);
            float currval = sensorEvent.values[0];
            // With lastVal still at its initial 0, a first reading of 120.4 becomes firstVal and
            // already differs from lastVal, so the test passes with heading 120. A reading of
            // exactly 0 leaves both values at 0 and waits for the next event.
            if (firstVal == 0) {
                firstVal = currval;
            } else {
                lastVal = currval;
            }
            if (firstVal != lastVal) {
                if (testMode == TestMode.NORMAL) {
                    compassSensorValue = deg;
                    isCompassTestActive = false;
                    HashMap<String, Object> resultMap = new HashMap<>();
                    resultMap.put("Compass sensor value", compassSensorValue);
                buildResult(3003, 1, 3351, resultMap, null, true);

                }
            }
        }
        if (isAccelerometerTestActive && sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER
                && testMode == TestMode.NORMAL) {
            double x = sensorEvent.values[0];
            double y = sensorEvent.values[1];
            double z = sensorEvent.values[2];

            // A passing reading needs all three axes nonzero; a single zero component leaves the
            // test waiting for the next event or for the timeout.
            if (x != 0 && y != 0 && z != 0) {
                isAccelerometerTestActive = false;
                buildResult(3001, 1, 3151, null, null, true);
            }
        }
        if (isMangnetometerTestActive && sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            float ambX = sensorEvent.values[0];
            float ambY = sensorEvent.values[1];
            float ambZ = sensorEvent.values[2];

            double mag = Math.sqrt(ambX * ambX + ambY * ambY + ambZ * ambZ);

            // Passes when all three field components are nonzero, and records them as X, Y and Z
            // data with result 1/3651.
            if (ambX != 0 && ambY != 0 && ambZ != 0
                    && testMode == TestMode.NORMAL) {
                isMangnetometerTestActive = false;
                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("X-axis", ambX);
                resultMap.put("Y-axis", ambY);
                resultMap.put("Z-axis", ambZ);
                resultMap.put("Is sensor change", true);

                buildResult(3006, 1, 3651, resultMap, null, true);

            }
        }

    }

    /**
     * The hardware back key only logs, so it does not leave the screen mid-run; the toolbar back
     * link calls backPressed, which reports the result first.
     */
    @Override
    public void onBackPressed() {
        LoggerSDK.getInstance().log(this.mContext, Log.INFO, TAG, "onBackPressed ", " Back key press ");
    }


    /**
     * Records a result for the queue head rather than for a given ID, so it needs a non-empty
     * queue; onFailed, its caller, absorbs the exception otherwise.
     */
    private void buildResult(int testCode, int resultCode) {
        if (testMode == TestMode.NORMAL) {
            buildResult(listOfTest.get(0), testCode, resultCode, null, null, true);

        }
    }


    /**
     * Builds the Result and, when isUiUpdateRequired is set (every caller here sets it), posts
     * updateUi after EXECUTE_NEXT_TEST_INTERVAL. The post is dropped if testMode has left NORMAL
     * by then, so a result posted just before closeAll or backPressed cannot land after their
     * totals. A non-null reasonCode must be an Integer, because the cast unboxes it.
     */
    private void buildResult(int testId, int testResult, Object reasonCode, Object data, Exception exception, boolean isUiUpdateRequired) {
        Result result = new Result();
        result.setTestId(testId);
        result.setTestResult(testResult);
        if (reasonCode != null) {
            result.setReasonCode((int) reasonCode);
        }
        if (data != null) {
            result.setData(data);
        }
        if (exception != null) {
            result.setException(exception);
        }
        if (isUiUpdateRequired) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (testMode == TestMode.NORMAL) {
                        updateUi(result, testId, testResult, isUiUpdateRequired);
                    }
                }
            }, EXECUTE_NEXT_TEST_INTERVAL);
        }
    }
    /**
     * Synchronous variant used by buildTotalResult: it records the Result and updates the row at
     * once. With isUiUpdateRequired false, updateUi only cancels the timer and does not advance
     * the queue.
     */
    private void updateResult(int testId, int testResult, Object reasonCode, Object data, Exception exception, boolean isUiUpdateRequired) {
        LoggerSDK.getInstance().log(this.mContext, Log.INFO, TAG, "buildResult ", " testId " + testId);
        Result result = new Result();
        result.setTestId(testId);
        result.setTestResult(testResult);
        if (reasonCode != null) {
            result.setReasonCode((int) reasonCode);
        }
        if (data != null) {
            result.setData(data);
        }
        if (exception != null) {
            result.setException(exception);
        }
        updateUi(result, testId, testResult, isUiUpdateRequired);
    }

    /**
     * Appends the result and shows it on the matching row. It then either opens the fatal-test
     * dialog, when the result is 0 and the suite marks the test fatal, or advances: it clears the
     * active flags, removes the queue head, stops the timer and calls initTest. The fatal path
     * leaves the head in place, and the dialog's negative button removes it.
     */
    private void updateUi(Result result, int testId, int testResult, boolean isUiUpdateRequired) {
        mResultList.add(result);
        LoggerSDK.getInstance().log(this.mContext, Log.INFO, TAG, "updateUi ", " mResultList size  " + mResultList.size());
        int index = -1;
        for (int i = 0; i < parallelTestModelArrayList.size(); i++) {
            if (parallelTestModelArrayList.get(i).getTestId() == testId) {
                index = i;
            }
        }
        if (index >= 0) {
            AutomatedReviewTestModel model = parallelTestModelArrayList.get(index);
            model.setTestStatus(testResult);
            parallelTestModelArrayList.set(index, model);
            automatedReviewAdapter.notifyDataSetChanged();
            recyclerView_automatedtest.smoothScrollToPosition(index);
        }
        try {
            // A total recorded with result 0 through buildTotalResult also goes through this
            // check.
            if(result.getTestResult() == 0 && jsonUtil.isFatalTest(this,testId)){
                showFatalTestContinueDialog(result);
            }else {
                if (isUiUpdateRequired) {

                    isWifiTestActive = false;
                    isAccelerometerTestActive = false;
                    isBluetoothActive = false;
                    isCompassTestActive = false;
                    isGyroscopeTestActive = false;
                    isAgpsTestActive = false;
                    isLightSensorTestActive = false;
                    isMangnetometerTestActive = false;
                    isAutoBackVideoTestActive = false;
                    isSpeakerMicrophoneTestActive = false;
                    isNoiseCancellationTestActive = false;
                    isAutoBackCameraTestActive = false;
                    isAutoFrontCameraTestActive = false;
                    isBarometerTestActive = false;
                    isBatteryTempTestActive = false;
                    issdCardTestActive = false;

                    // The head is removed because it is the test that just reported; for example,
                    // a queue of [3003, 1001] becomes [1001], and initTest launches Wi-Fi.
                    if (listOfTest.size() > 0) {
                        listOfTest.remove(0);
                    }
                    cancelTimer();
                    executionMillisRemaining = 0;
                    initTest();

                } else {
                    cancelTimer();
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Gives each unfinished row, with status -2 or -1, a result with the given reason: 0 when
     * isNext is true, 2 otherwise. For example, rows with statuses 1, -1 and -2, reason 117 and
     * isNext false add two results 2/117 to mResultList.
     */
    private void buildTotalResult(int reasonCode) {
        LoggerSDK.getInstance().log(this.mContext, Log.INFO, TAG, "buildTotalResult ", " isNext " + isNext);
        if (isNext) {
            for (int i = 0; i < parallelTestModelArrayList.size(); i++) {
                if (parallelTestModelArrayList.get(i).getTestStatus() < 0) {
                    updateResult(parallelTestModelArrayList.get(i).getTestId(), 0, reasonCode, null, null, false);
                }
            }
        } else {
            for (int i = 0; i < parallelTestModelArrayList.size(); i++) {
                if (parallelTestModelArrayList.get(i).getTestStatus() < 0) {
                    String testName = parallelTestModelArrayList.get(i).getName();
                    updateResult(parallelTestModelArrayList.get(i).getTestId(), 2, reasonCode, null, null, false);
                }
            }

        }

    }

    /**
     * Stops the run. The current logic test is terminated while testLogicClass is still set, since
     * cancelTimer clears that reference; then the listener is disposed, the sensors are
     * unregistered and the timer is cancelled.
     */
    private void finishTest() {
        terminateExecution();
        disposeListner();
        deinitSensor();
        cancelTimer();
    }

    /**
     * Stops the running logic test, if there is one; sensor and activity-based tests are not
     * affected.
     */
    private void terminateExecution() {
        Log.d("DSDK-6113", "testExecution= 5");
        if (testLogicClass != null) {
            Log.d("DSDK-6113", "terminateExecution testLogicClass != null");
            testLogicClass.terminateExecution();
        }
    }

    /**
     * For camera, video and auto focus tests, a result stored by onActivityResult, which runs
     * before onResume, is passed to onComplete; without one, the head test is relaunched. For
     * other tests, the head is relaunched only when no timer is running, as after onPause
     * cancelled it, so an interrupted sensor or logic test starts over from its checks.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;

                if (list_of_tests_executes_on_other_screen.contains(currentTestId)) {
                    Log.e("DSDK-6113", "onResume other screen check ");
                    if (testResultFromActivityResult != null) {
                        onComplete(testResultFromActivityResult);
                        testResultFromActivityResult = null;
                    } else {
                        if (isTestStarted == 1) {
                            Log.d("DSDK-6113", "onresume initTest");
                            initTest();
                        }
                    }
                } else {
                    if(isTestStarted == 1 && !isExecutionTimerRunning) {
                        Log.d("DSDK-6113", "onresume initTest");
                        initTest();
                    }

                }

            }


    }
    /**
     * Stops everything, then asks whether to end after a fatal failure. Both answers store an
     * isEarlyExit flag in the result data and reuse an existing data map, so the data must be a
     * HashMap when present. Yes: after next was pressed, the result is confirmed; otherwise
     * unfinished rows get reason 147 and the run ends as indeterminate. No: the head is dropped,
     * and if next was not pressed, a new listener is created and the queue continues.
     */
    @Override
    public void showFatalTestContinueDialog(final Result result) {
        finishTest();
            runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
                alertDialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
                alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
                    HashMap<String, Boolean> map;
                    if(result != null) {
                        if (result.getData() != null) {
                             map = (HashMap)result.getData();
                             map.put("isEarlyExit",true);
                             result.setData(null);
                        } else {
                             map = new HashMap<>();

                            map.put("isEarlyExit", true);
                        }
                    }else {
                         map = new HashMap<>();

                        map.put("isEarlyExit", true);
                    }
                    result.setData(map);
                        if(isNextButtonPressed){
                            setTestConfirmResult(result);
                        }else {
                            isNext= false;
                            buildTotalResult(147);
                            buildIndeterminateResult(2, -147, mResultList, null);
                        }
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
                    if (listOfTest.size() > 0) {
                        listOfTest.remove(0);
                    }
                    HashMap<String, Boolean> map;
                    if(result != null) {
                        if (result.getData() != null) {
                            map = (HashMap)result.getData();
                            map.put("isEarlyExit",false);
                            result.setData(null);
                        } else {
                             map = new HashMap<>();

                            map.put("isEarlyExit", false);
                        }
                    }else {
                         map = new HashMap<>();

                        map.put("isEarlyExit", false);
                    }
                    result.setData(map);
                    if(!isNextButtonPressed) {
                        initListner();
                        initTest();
                    }else {
                        setTestConfirmResult(result);
                    }

                });
                alertDialogBuilder.show();
            }
        });
    }

    /**
     * Removes any posted poll, stops the logic test, unregisters the sensors and cancels the
     * timer, so that onResume can relaunch the head test from the start.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;

            if (testState == TestState.HANDLER_STARTED) {
                m_handler.removeCallbacks(m_handlerTask);
                testState = TestState.STARTED;
            }
            if (isTestStarted == 1) {
                Log.d("DSDK-6113", "isTestStarted ");
                terminateExecution();
                deinitSensor();
            }
            if (isExecutionTimerRunning) {
                Log.d("DSDK-6113", "isExecutionTimerRunning");
                cancelTimer();
                isExecutionTimerRunning = false;
            }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unregisters every sensor this activity listens to and sets the manager to null; initTest
     * fetches it again before the next launch.
     */
    private void deinitSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }


    @Override
    public void onProgress(Object progress) {
    }

    /**
     * Recreates the listener and relaunches the queue head.
     */
    @Override
    public void onSuccess() {
        try {
            initListner();
            initTest();
        } catch (Exception e) {
        }

    }

    /**
     * Stops the logic test and records 2/107 for the queue head; the try absorbs the exception
     * that an empty queue would cause.
     */
    @Override
    public void onFailed() {
        try {
            terminateExecution();
            buildResult(2, 107);
        } catch (Exception e) {
        }
    }

    /**
     * The timer is cancelled first, so onFinish cannot add a timeout result for a test that has
     * already reported.
     */
    @Override
    public void onComplete(Result result) {
        cancelTimer();
        if (testMode == TestMode.NORMAL) {
            executeConfirm(result);
        }
    }

    /**
     * Accepts a finished test's result once per run. Results other than the two video tests are
     * rebuilt through ResultBuilder. Then, if the test is not yet marked in testResultStatus, the
     * queue head is marked and updateUi runs after EXECUTE_CONFIRM_DELAY, provided testMode is
     * still NORMAL. The check uses the result's ID but marks the head; the two are the same when
     * the result belongs to the running test.
     */
    private void executeConfirm(Result result) {
        LoggerSDK.getInstance().log(this.mContext, Log.INFO, TAG, "executeConfirm ", "");
        final int testId = result.getTestId();

        // Video tests keep the result as delivered by their activity
        if (result.getTestId() != 8007 && result.getTestId() != 8008) {
            result = new ResultBuilder().getResult(result.getTestResult(), result.getReasonCode(), result.getData(), null, result.getTestId());
        }
         if (testMode == TestMode.NORMAL && !testResultStatus.get(testId)) {
            testResultStatus.put(listOfTest.get(0), true);
            final Result testResult = result;
             new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (testMode == TestMode.NORMAL) {
                                updateUi(testResult, testId, testResult.getTestResult(), true);
                            }
                        }
                    }, EXECUTE_CONFIRM_DELAY);
        }

    }


    /**
     * Camera, video and auto focus returns store the delivered Result, or a synthesized 2/118 when
     * the return is not OK, for onResume to pass on. Settings returns continue the location flow:
     * GPS_MODE_REQUEST_CODE goes on with clickNext, GPS_REQUEST_CODE checks location again, and
     * request code 6 resumes Wi-Fi, Bluetooth or AGPS on OK and otherwise stores 2/117. Request
     * code 8502 stores 2/124, and any other code stores 2/106.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this.mContext, Log.INFO, TAG, "onActivityResult ", "requestCode: " + requestCode + "resultCode: " + resultCode);

        switch (requestCode) {
            case AUTO_VIDEO_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Log.e("DSDK-6113","onAtivity result Result OK for video");
                    // The returned Result is only held here; it is recorded when onResume passes
                    // it to onComplete.
                    testResultFromActivityResult = (Result) data.getSerializableExtra("execution_output");
                }else {
                    buildResultForActivityResultCase(2, 118);
                }
                break;

            case GPS_MODE_REQUEST_CODE:
                isGpsEnabledByUser = false;
                clickNext();
                break;
            case CAMERA_REQUEST_CODE:
                if(resultCode == RESULT_OK) {
                    testState = null;
                    testResultFromActivityResult = (Result) data.getSerializableExtra("execution_output");
                } else {
                    buildResultForActivityResultCase(2, 118);
                }
                break;
            case AUTO_FOCUS_REQUEST_CODE:
                testState = null;
                if(resultCode == RESULT_OK) {
                    testState = null;
                    testResultFromActivityResult = (Result) data.getSerializableExtra("execution_output");
                }
                else {
                    buildResultForActivityResultCase(2, 118);
                }
                break;

            case 6:
                LoggerSDK.getInstance().log(this.mContext, Log.INFO, TAG, "onActivityResult", "RESULT_OK ");
                if (resultCode == RESULT_OK) {
                    isGPS = true;
                    isGpsEnabledByUser = true;
                    testState = null;
                    if (currentTestId == 1001) {
                        checkWifiState();
                    } else if (currentTestId == 1002) {
                        startBluetoothTest();
                    } else if(currentTestId== 7001) {
                        startAgpsTest();
                    }else {
                        buildResultForActivityResultCase(2, 117);
                    }
                }else {
                    isGpsEnabledByUser = false;
                    buildResultForActivityResultCase(2, 117);
                }
                break;


            case GPS_REQUEST_CODE:
                isGpsEnabledByUser = true;
                Log.e("LOCATIOn_ON_ISSUE", "qchk boh onact");
                checkLocationEnabled(this.currentTestId);
                break;
            case 8502:
                buildResultForActivityResultCase(2, 124);
                break;
            default:
                try {
                    buildResultForActivityResultCase(2, 106);
                }catch (Exception e){

                }
        }
    }

    /**
     * Shown after a Wi-Fi, Bluetooth, mobile data or AGPS timeout outside modes 1, 5 and 6. Yes
     * records 0/106 and skip records 2/117. No clears the test's accepted mark and relaunches the
     * same head test, so it runs again with a fresh timer.
     */
    public void showUserConfirmationDialog(DataProvider dataProvider) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(dataProvider.getTitle());
        alertDialogBuilder.setMessage(dataProvider.getConfirmDialogMessage());

        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            buildResult(dataProvider.getTestID(), 0, 106, null, null, true);

            dialog.dismiss();
        });
        if(new JsonUtil().isSkipVisible(this)) {
            alertDialogBuilder.setNeutralButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                buildResult(dataProvider.getTestID(), 2, 117, null, null, true);
                dialog.dismiss();
            });
        }
        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            testResultStatus.put(listOfTest.get(0), false);
            initTest();
            dialog.dismiss();
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);

    }

    /**
     * Builds a Result for the current test and only stores it; onResume passes it to onComplete,
     * where executeConfirm rebuilds it.
     */
    private void buildResultForActivityResultCase(int testCode, int resultCode) {
        testResultFromActivityResult = new Result();
        testResultFromActivityResult.setTestId(currentTestId);
        testResultFromActivityResult.setTestResult(testCode);
        testResultFromActivityResult.setReasonCode(resultCode);
    }

    /**
     * Timeout for the running test: onTick tracks the remaining time, and onFinish records the
     * per-test timeout result unless a result was already accepted.
     */
    public class ExecutionTimer extends CountDownTimer {

        public ExecutionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            executionMillisRemaining = millisUntilFinished;

        }


        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onFinish ", "");

            try {
                // Compass, accelerometer and magnetometer also need their active flag, because
                // their passes in onSensorChanged do not mark testResultStatus. The other cases
                // mark the head as accepted, terminate the logic test and record result 0 with a
                // test-specific reason.
                if(!testResultStatus.get(listOfTest.get(0))) {
                    switch (currentTestId) {
                        case 3001:
                            if (isAccelerometerTestActive) {
                                testResultStatus.put(listOfTest.get(0), true);
                                terminateExecution();
                                isAccelerometerTestActive = false;
                                buildResult(3001, 0, 3101, null, null, true);

                            }
                            break;
                        case 3003:
                            if (isCompassTestActive) {
                                testResultStatus.put(listOfTest.get(0), true);
                                terminateExecution();
                                isCompassTestActive = false;
                                buildResult(3003, 0, 3301, null, null, true);

                            }
                            break;
                        // In modes 1, 5 and 6, a Wi-Fi timeout records 0/1102 at once. In other
                        // modes the user decides through showUserConfirmationDialog, and the
                        // message depends on whether flight mode is on.
                        case 1001:
                            testResultStatus.put(listOfTest.get(0), true);
                            terminateExecution();
                            if (jsonUtil.getExecutionMode(mContext) == 1 || jsonUtil.getExecutionMode(mContext) == 5 || jsonUtil.getExecutionMode(mContext) == 6) {
                                m_handler.removeCallbacks(m_handlerTask);
                                buildResult(1001, 0, 1102, null, null, true);
                            } else {
                                DataProvider dataProvider = new DataProvider();
                                dataProvider.setTitle(mContext.getString(R.string.sdk__wifi_test_title));
                                dataProvider.setTestID(1001);
                                if (appUtils.isFlightModeON(mContext)) {
                                    dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                                } else {
                                    dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_wifi_alert_message));

                                }
                                showUserConfirmationDialog(dataProvider);
                            }
                            break;

                        case 1002:
                            testResultStatus.put(listOfTest.get(0), true);
                            terminateExecution();
                            if (jsonUtil.getExecutionMode(mContext) == 1 || jsonUtil.getExecutionMode(mContext) == 5 || jsonUtil.getExecutionMode(mContext) == 6) {
                                m_handler.removeCallbacks(m_handlerTask);
                                buildResult(1002, 0, 1202, null, null, true);

                            } else {
                                DataProvider dataProvider = new DataProvider();
                                dataProvider.setTitle(mContext.getString(R.string.sdk__bluetooth_test_title));
                                dataProvider.setTestID(1002);
                                if (appUtils.isFlightModeON(mContext)) {
                                    dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                                } else {
                                    dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_bluetooth_alert_message));

                                }
                                showUserConfirmationDialog(dataProvider);
                            }
                            break;

                        case 1003:
                            testResultStatus.put(listOfTest.get(0), true);
                            terminateExecution();
                            if (jsonUtil.getExecutionMode(mContext) == 1 || jsonUtil.getExecutionMode(mContext) == 5 || jsonUtil.getExecutionMode(mContext) == 6) {
                                buildResult(1003, 0, 1303, null, null, true);

                            } else {
                                DataProvider dataProvider = new DataProvider();
                                dataProvider.setTitle(mContext.getString(R.string.sdk__mobile_data_test_title));
                                dataProvider.setTestID(1003);
                                dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_mobile_data_alert_message));
                                showUserConfirmationDialog(dataProvider);
                            }
                            break;

                        case 1004:
                            testResultStatus.put(listOfTest.get(0), true);
                            terminateExecution();
                            buildResult(1004, 0, 1402, null, null, true);

                            break;
                        case 1005:
                            testResultStatus.put(listOfTest.get(0), true);
                            terminateExecution();
                            buildResult(1005, 0, 1402, null, null, true);

                            break;

                        case 7001:
                            testResultStatus.put(listOfTest.get(0), true);
                            terminateExecution();
                            if (jsonUtil.getExecutionMode(mContext) == 1 || jsonUtil.getExecutionMode(mContext) == 5 || jsonUtil.getExecutionMode(mContext) == 6) {
                                buildResult(7001, 0, 7101, null, null, true);

                            } else {
                                DataProvider dataProvider = new DataProvider();
                                dataProvider.setTitle(mContext.getString(R.string.sdk__agps_test_title));
                                dataProvider.setTestID(7001);
                                dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_location_alert_message));
                                showUserConfirmationDialog(dataProvider);
                            }
                            break;

                        case 3004:
                            testResultStatus.put(listOfTest.get(0), true);
                            terminateExecution();
                            buildResult(3004, 0, 3401, null, null, true);

                            break;

                        case 3005:
                            testResultStatus.put(listOfTest.get(0), true);
                            terminateExecution();
                            buildResult(3005, 0, 3501, null, null, true);

                            break;

                        case 3006:
                            if (isMangnetometerTestActive) {
                                testResultStatus.put(listOfTest.get(0), true);
                                terminateExecution();
                                isMangnetometerTestActive = false;
                                buildResult(3006, 0, 3601, null, null, true);

                            }
                            break;

                        case 3007:
                            testResultStatus.put(listOfTest.get(0), true);
                            terminateExecution();
                            buildResult(3007, 0, 3701, null, null, true);

                            break;

                        case 5003:
                            testResultStatus.put(listOfTest.get(0), true);
                            terminateExecution();
                            buildResult(5003, 0, 5304, null, null, true);

                            break;

                        case 5008:
                            testResultStatus.put(listOfTest.get(0), true);
                            terminateExecution();
                            buildResult(5008, 0, 5803, null, null, true);
                            break;

                    }
                }
                    // Runs after every case, including one that recorded nothing, so the finished
                    // timer is cleared; an empty queue makes get(0) throw, and the catch prints
                    // it.
                    cancelTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
