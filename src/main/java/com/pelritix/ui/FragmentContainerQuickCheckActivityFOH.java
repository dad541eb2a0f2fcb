/*
 * Runs the Quick Check child tests of suite 10001 one at a time. The suite JSON gives each test an
 * index: tests with index 0 are dropped, and the rest run in ascending index order, each shown as
 * a list row. A test starts once its permissions and device prerequisites pass. It then reports
 * through a sensor event, a logic class, a child activity or a synchronous check. buildResult or
 * executeConfirm marks it done in testResultStatus after a short delay, and updateUi starts the
 * next test. PrerequisitesTimer polls unmet prerequisites and ExecutionTimer ends silent tests;
 * once all results are in, the confirm screen shows the summary.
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
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minidev.json.JSONArray;

/**
 * Runs the Quick Check tests one after another on a single screen (FOH mode).
 */
public class FragmentContainerQuickCheckActivityFOH extends SDKContainerActivity implements SensorEventListener,
        TestParent.UpdateUIListener {
    public static final String TAG = "ContainerQuickCheck";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The code a
     * child activity returns with decides whether its Result is stored or a synthetic one is
     * built.
     */
    public static final int AUTO_VIDEO_REQUEST_CODE = 101;
    public static final int GPS_OFF_REQUEST_CODE = 102;
    public static final int AUTO_FOCUS_REQUEST_CODE = 104;
    public final int CAMERA_REQUEST_CODE = 103;
    public static final int GPS_REQUEST_CODE = 1001;
    public static final int GPS_MODE_REQUEST_CODE = 102;
    /**
     * Delay in milliseconds between PrerequisitesTimer seeing the SIM present and the carrier
     * signal test starting. With 2000, the test begins two seconds after the SIM is detected.
     */
    public static int SIM_1_DELAY_INTERVAL = 2000;
    public static int SIM_2_DELAY_INTERVAL = 2000;
    /**
     * The five test ids whose start methods open a separate activity through
     * startActivityForResult. Their results come back through onActivityResult and are applied in
     * onResume rather than produced on this screen.
     */
    public static final ArrayList<Integer> list_of_tests_executes_on_other_screen = new ArrayList<>(Arrays.asList(8008,
            8007, 8003, 8004, 8012));
    /**
     * Set in onPause and cleared in onResume. While it is true, initTest, buildResult,
     * onSensorChanged, onSuccess and onFailed do nothing. A result arriving in the background is
     * therefore dropped, and the unfinished test is relaunched on resume.
     */
    public boolean isPause = false;
    /**
     * Tick interval of PrerequisitesTimer in milliseconds. Each tick re-checks the current test's
     * prerequisite, so a condition the user has met is noticed within about a second.
     */
    public static int PREREQUISITE_COUNTDOWN_INTERVAL = 1000;
    /**
     * Tick interval of ExecutionTimer. Its ticks only record the remaining time; the work is done
     * in onFinish.
     */
    public static int EXECUTION_COUNTDOWN_INTERVAL = 1000;
    /**
     * Pause before the suite result is built once testResultStatus holds no unfinished test.
     */
    public static int ALL_TEST_COMPLETE_DELAY = 1000;
    /**
     * Delay between buildResult and the moment the result is recorded. During this gap
     * testResultStatus still shows the test as unfinished, which ExecutionTimer.onFinish has to
     * allow for.
     */
    public static int EXECUTE_NEXT_TEST_INTERVAL = 1500;
    /**
     * The same kind of delay, for results delivered through onComplete and executeConfirm.
     */
    public static int EXECUTE_CONFIRM_DELAY = 1500;
    /**
     * Result stored by onActivityResult while the activity is paused. onResume hands it to
     * onComplete, which sets the field back to null.
     */
    public Result testResultFromActivityResult = null;
    /**
     * Last Result built by buildResult or executeConfirm, set before the delayed post runs.
     * onComplete clears it.
     */
    public Result testResultOfLogicTest = null;
    // Sensors
    public SensorManager sensorManager;
    /**
     * Sensor handles used by the init*Sensor methods. deinitSensor unregisters this activity from
     * every sensor in one call, so no handle needs to be unregistered on its own.
     */
    public Sensor mCompassSensor, accelSensor, mLightSensor, gyroscopeSensor, mMagnetometerSensor;
    /**
     * Orientation sensors found by initCompassSensor; only the first entry is registered.
     */
    public List<Sensor> mSensors;

    /**
     * Disabled and grey while tests run, enabled by setUpStatusUi on the confirm screen. A tap
     * sets isNextButtonPressed and runs clickNext.
     */
    public Button next_ButtonView;
    public ListView recyclerView_automatedtest;
    /**
     * Adapter over parallelTestModelArrayList. Each row status change is followed by
     * notifyDataSetChanged so the list shows it.
     */
    public AutomatedReviewAdapter automatedReviewAdapter;
    /**
     * dialog holds the latest prompt from showAlert and the settings notices, so the next prompt
     * or a prerequisite check can dismiss it. alertDialog holds the location dialog.
     */
    public AlertDialog dialog, alertDialog;
    public Context mContext;
    public WifiManager mWifiManager;
    /**
     * Set to true when checkMobileDataPrerequisite finds Wi-Fi on. turnONWif, called from initTest
     * and checkMobileNetwork, then switches Wi-Fi back on and resets the flag.
     */
    public boolean isWifiTurnedOff;
    /**
     * onPause removes m_handlerTask callbacks from this handler when testState is HANDLER_STARTED.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    public AppUtils appUtils;
    public JsonUtil jsonUtil;
    /**
     * Created in initListner with this activity as its UpdateUIListener and disposed by
     * finishTest. It is created again when the run continues after the fatal dialog. It also
     * supplies the performance thresholds.
     */
    public TestParent testParent;

    /**
     * Logic object of the test now running, if that test uses one. Each start method replaces it
     * before execute, and terminateExecution stops whichever one is current.
     */
    public TestClass testLogicClass;
    /**
     * Each timer keeps its object, a running flag and the last remaining time. The cancel methods
     * set the object to null, so a second cancel does nothing.
     */
    public PrerequisitesTimer prerequisitesTimer;
    public boolean isPrerequisitesTimerRunning;
    public long prerequisitesMillisRemaining;
    public ExecutionTimer executionTimer;
    public boolean isExecutionTimerRunning;
    public long executionMillisRemaining;
    /**
     * NORMAL while the suite runs; closeAll and backPressed switch it to SKIP. The delayed steps
     * in buildResult and executeConfirm re-check for NORMAL, so callbacks that fire after a switch
     * add no result.
     */
    public TestMode testMode;
    /**
     * Only compared with HANDLER_STARTED in onPause; some activity results set it to null.
     */
    public ParentFragment.TestState testState;

    /**
     * Per-test active flags. A start method sets its flag, and the sensor callback or timer clears
     * it when it builds a result. updateUi clears most of them before the next test.
     */
    public boolean isLightSensorTestActive = false;
    public boolean isAccelerometerTestActive = false;
    public boolean isCompassTestActive = false;
    /**
     * Per-test position read from the suite JSON by setUpConfigurations. 0 means the test is not
     * configured and is skipped; non-zero values set the run order.
     */
    public int compassTestIndex, lightSensorTestIndex, accelerometerTestIndex,
            gyroscopeTestIndex, wifiTestIndex, bluetoothIndex,
            agpsTestIndex, magnetometerTestIndex, barometerTestIndex,
            mobileDataIndex, carrierSignal1Index, carrierSignal2Index,
            speakerMicrophoneTestIndex, noiseCancellationTestIndex,
            autoBackVideoTestIndex, autoBackCameraIndex, autoFrontCameraIndex,
            autoFrontVideoTestIndex, batteryTempTestIndex, performanceTestIndex,
            sdCardTestIndex, autoFocusTestIndex;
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
     * Results in the order updateUi received them. They become the child results of the suite
     * result.
     */
    public ArrayList<Result> mResultList = new ArrayList<Result>();
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_title;
    public int compassSensorValue = 0;
    /**
     * Reference and latest orientation readings for the compass check. The test passes on the
     * first event where the two differ.
     */
    public float firstVal = 0;
    public float lastVal = 0;
    /**
     * Read by buildTotalResult: true gives unfinished rows state 0, false gives them state 2.
     */
    public boolean isNext = false;
    /**
     * Test ids in run order. updateUi and the fatal dialog's No button each remove the head when a
     * test finishes.
     */
    public ArrayList<Integer> listOfTest = new
            ArrayList<Integer>();

    /**
     * One row per configured test, in run order. Its status is -2 before launch, -1 while running,
     * and then the result state.
     */
    public final ArrayList<AutomatedReviewTestModel> parallelTestModelArrayList = new ArrayList<>();
    public boolean isGPS = false;
    /**
     * Id of the test being launched. executeTest, both timers, the permission callbacks and the
     * activity-result handling all act on it.
     */
    public int currentTestId = 0;
    /**
     * Maps each configured test id to whether it has a result. Being a LinkedHashMap, it keeps the
     * sorted insertion order, so initTest always picks the earliest unfinished test by index.
     */
    public final LinkedHashMap<Integer, Boolean> testResultStatus = new LinkedHashMap<>();
    /**
     * Set when the user returns from location settings or accepts the location request. clickNext
     * then asks for location to be turned off before the suite result is confirmed.
     */
    public boolean isGpsEnabledByUser = false;
    public boolean isUserNavigateToSetting = false;
    /**
     * Set when the user agreed to turn mobile data on. clickNext then asks for it to be turned off
     * again.
     */
    public boolean isMobileDataTurnOnByUser = false;
    /**
     * In seconds. startTimer overwrites this field each time, so PrerequisitesTimer uses whatever
     * value the last startTimer left, for example 60 right after the speaker test.
     */
    public int timeout = 10;
    /**
     * True after the Next button was tapped. The fatal dialog then hands the result to
     * setTestConfirmResult instead of carrying on with the run.
     */
    public boolean isNextButtonPressed = false;
    public int isTestStarted = 0;

    /**
     * NORMAL lets results be recorded; SKIP makes the guarded result paths do nothing.
     */
    public enum TestMode {
        NORMAL, SKIP, CLOSE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__execution_automated_tests);
        // All set-up after inflating the layout happens in initSelf, because it needs the views
        // this layout provides.
        initSelf();
    }

    /**
     * Wires the toolbar, close-all and Next buttons, reads the suite timeout, and then runs
     * initConfigurations followed by launchTest. Any exception from either ends the suite with an
     * indeterminate result, reason 118.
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
        textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title);
        textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction);
        next_ButtonView = (Button) findViewById(R.id.button_sdk_next);
        recyclerView_automatedtest = (ListView) findViewById(R.id.recyclerView_automatedtest);
        mContext = this;
        jsonUtil = new JsonUtil();
        textView_sdk_test_title.setText(getString(R.string.sdk__quick_check_test_title));
        textView_sdk_test_instruction.setText(getString(R.string.sdk__quick_check_test_info_initialising));
        jsonUtil.setButtonShape(this, next_ButtonView);
        textView_sdk_test_title.setText(getString(R.string.sdk__quick_check_test_title));
        // Suite-level timeout in seconds for suite 10001. startTimer rewrites it later.
        timeout = jsonUtil.getTestTimeOut(this, 10001);
        next_ButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNextButtonPressed = true;
                clickNext();
            }
        });
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Chooses between a fresh run and showing a stored result. In BOH mode, or when no valid
     * stored result exists, the instruction UI opens and tests start at once. Otherwise the stored
     * child results fill the list and the screen goes straight to the confirm state.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else if (isValidResultPresent()) {
            LoggerSDK.getInstance().debugIssue("QCHK launchTest valid result present");
            buildResultForTest();
            loadListItemsFromResult();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    /**
     * testMode switches to SKIP and finishTest runs first so no timer, sensor, logic class or
     * delayed result can add a result afterwards. Rows still without a result then get reason 117,
     * and the suite result is built from mResultList.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        testMode = TestMode.SKIP;
        finishTest();
        // A row counts as unfinished while its status is negative, that is -2 (waiting) or -1
        // (running).
        buildTotalResult(117);
        // The suite result uses state 2 and reason 117 for suite 10001, with mResultList as its
        // children.
        completeTestResult = new ResultBuilder().getResult(2, 117,
                mResultList, null, 10001);
        setCloseAllResults(completeTestResult, 117);
    }

    /**
     * Rebuilds the rows from the child results of completeTestResult, using each child's own
     * result as the row status, so the list matches a finished run. If completeTestResult is null
     * or any exception occurs, the suite ends as indeterminate with reason 118.
     */
    private void loadListItemsFromResult() {
        try {
            if ( completeTestResult!= null) {
                mResultList = completeTestResult.getChildTestResult();
                for (int i = 0; i < mResultList.size(); i++) {
                    AutomatedReviewTestModel automatedReviewTestModel = new AutomatedReviewTestModel();
                    automatedReviewTestModel.setName(getTestName(mResultList.get(i).getTestId()));
                    automatedReviewTestModel.setTestId(mResultList.get(i).getTestId());
                    automatedReviewTestModel.setTestStatus(mResultList.get(i).getTestResult());
                    parallelTestModelArrayList.add(automatedReviewTestModel);
                }
                automatedReviewAdapter = new AutomatedReviewAdapter(mContext, parallelTestModelArrayList);
                recyclerView_automatedtest.setAdapter(automatedReviewAdapter);
            } else {
                buildIndeterminateResult(2, 118, null, null);
            }
        } catch (Exception e) {
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * Both buttons reset isMobileDataTurnOnByUser before calling clickNext. The second clickNext
     * therefore moves past this prompt instead of showing it again. Skip appears only when the
     * suite allows skipping.
     */
    private void showMobileDataTurnOffDialog() {
        showAlert(getString(R.string.sdk__mobile_data_test_title), getString(R.string.sdk__android_mobile_data_test_alert_message_turn_off_mobile_data), new DialogInterface.OnClickListener() {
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
        });
    }

    /**
     * On the confirm screen, back restarts the whole suite from the instruction UI. While tests
     * are shown or running, it stops everything, marks every test done and reports the back-press
     * result. In any other state it does nothing.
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
            Log.e("QCHECK", "onback press backPressed ");
            isNext = false;
            // SKIP is set before finishTest, so delayed result posts that fire afterwards are
            // ignored.
            testMode = TestMode.SKIP;
            finishTest();
            // put on an existing key only changes its value, so iterating while updating is
            // allowed. Marking every test done keeps initTest from launching any of them.
            for (Map.Entry<Integer, Boolean> entry : testResultStatus.entrySet()) {
                int testId = entry.getKey();
                testResultStatus.put(testId, true);
            }
            setBackPressResult();
        }
    }

    /**
     * Resets the run state, then parses the suite JSON and calls setUpConfigurations, which builds
     * the list and launches the first test. testResultStatus is not cleared here; on a rerun,
     * setUpConfigurations puts false for each id again, and each key keeps its first insertion
     * position.
     */
    @Override
    public void setExecutionDefaultConfig() {
        mResultList.clear();
        parallelTestModelArrayList.clear();
        listOfTest.clear();
        isTestStarted = 1;
        testMode = TestMode.NORMAL;
        testExecution = TestExecution.RUN;
        appUtils = new AppUtils(mContext);
        m_handler = new Handler();
        JsonUtil jsonUtil = new JsonUtil();
        // A fresh TestParent listener is needed because finishTest disposes the previous one.
        initListner();
        String testSuite = jsonUtil.getTestSuite(this);
        DocumentContext documentContext = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
        setUpConfigurations(documentContext);
    }

    /**
     * Creates a new TestParent and registers this activity as its UpdateUIListener. It is called
     * again after finishTest has disposed the old one.
     */
    public void initListner() {
        testParent = new TestParent();
        testParent.setUpdateUIListner(this);
    }

    public void disposeListner() {
        if (testParent != null) {
            testParent.dispose();
        }
    }

    /**
     * Shows the instruction UI with Next disabled, then starts execution straight away, with no
     * wait for user input between the two steps.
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
     * Moves to the confirm state after a run or with a stored result. completeTestResult must be
     * non-null, because it is serialised for logging first. A failure in the status setup ends the
     * suite as indeterminate with 10003 and reason 118.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance()
                .debugIssue("QCHK initStatusConfiguration completeTestResult " + completeTestResult.toJSON());
        testExecution = TestExecution.CONFIRM;
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            setStatusDefaultConfig();
            setUpStatusUi();
        } catch (Exception e) {
            LoggerSDK.getInstance().debugIssue("QCHK setUpStatusUi exception  " + e.getMessage());
            buildIndeterminateResult(10003,
                    118, null, e);
        }
    }

    /**
     * Runs the clean-up prompts before confirming. First location the user turned on is asked off,
     * then mobile data, and only with both flags clear is completeTestResult passed to
     * setTestConfirmResult. Each prompt resets its flag and calls clickNext again, so the chain
     * ends at the confirm call.
     */
    private void clickNext() {
        if (isGpsEnabledByUser) {
            showLocationDialog(false);
        } else if (isMobileDataTurnOnByUser) {
            showMobileDataTurnOffDialog();
        } else {
            setTestConfirmResult(completeTestResult);
        }
    }

    /**
     * Enables the Next button in its selected style; setupInstructionUi disables it again for a
     * new run.
     */
    private void setUpStatusUi() {
        LoggerSDK.getInstance().debugIssue("QCHK setUpStatusUi  ");
        next_ButtonView.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        next_ButtonView.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(this, next_ButtonView);
        next_ButtonView.setEnabled(true);
        updateColorConfig();
    }

    private void setupInstructionUi() {
        next_ButtonView.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);
        next_ButtonView.setTextColor(getResources().getColor(R.color.sdk_disabled_button_text_color));
        jsonUtil.setButtonShape(this, next_ButtonView);
        next_ButtonView.setEnabled(false);
        next_ButtonView.setTag(null);
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }

    /**
     * Maps a test id to its localised row title. An id not listed keeps the text NA.
     */
    private String getTestName(int testId) {
        String testName = "NA";
        switch (testId) {
            case 3001:
                testName = getString(R.string.sdk__quick_check_accelerometer_test);
                break;
            case 3003:
                testName = getString(R.string.sdk__quick_check_compass_test);
                break;
            case 3004:
                testName = getString(R.string.sdk__quick_check_light_sensor_test);
                break;
            case 3005:
                testName = getString(R.string.sdk__quick_check_gyroscope_test);
                break;
            case 1001:
                testName = getString(R.string.sdk__quick_check_wifi_test);
                break;
            case 7001:
                testName = getString(R.string.sdk__assisted_gps_test_title);
                break;
            case 1002:
                testName = getString(R.string.sdk__quick_check_bluetooth_test);
                break;

            case 3006:
                testName = getString(R.string.sdk__quick_check_magnetometer_test);
                break;
            case 3007:
                testName = getString(R.string.sdk__quick_check_barometer_test);
                break;
            case 1003:
                testName = getString(R.string.sdk__quick_check_mobile_data_test);
                break;
            case 1004:
                testName = getString(R.string.sdk__quick_check_carrier_signal_1_test);
                break;
            case 1005:
                testName = getString(R.string.sdk__quick_check_carrier_signal_2_test);
                break;
            case 5003:
                testName = getString(R.string.sdk__quick_check_speaker_microphone_test);
                break;
            case 5008:
                testName = getString(R.string.sdk__quick_check_noise_cancellation_test);
                break;
            case 8007:
                testName = getString(R.string.sdk__quick_check_auto_back_video_test);
                break;
            case 8003:
                testName = getString(R.string.sdk__quick_check_auto_back_camera_test);
                break;
            case 8004:
                testName = getString(R.string.sdk__quick_check_auto_front_camera_test);
                break;
            case 8008:
                testName = getString(R.string.sdk__quick_check_auto_front_video_test);
                break;
            case 6002:
                testName = getString(R.string.sdk__quick_check_battery_temp_test);
                break;
            case 4010:
                testName = getString(R.string.sdk__quick_check_performance_test);
                break;
            case 4013:
                testName = getString(R.string.sdk__quick_check_sd_card_test);
                break;
            case 8012:
                testName = getString(R.string.sdk__quick_check_auto_focus_test);
                break;

        }
        return testName;
    }

    /**
     * Reads the index of each supported child test from the suite JSON and keeps the non-zero
     * ones, sorted by index. For example, compass 1, battery temperature 2, Wi-Fi 3 and the rest 0
     * give listOfTest [3003, 6002, 1001]. The result is three rows at status -2 and
     * testResultStatus in that order, so the compass test runs first when initTest is called at
     * the end.
     */
    private void setUpConfigurations(DocumentContext jsonContext) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpConfigurations ", "");
        Log.e("QCHK_FLOW", "setUpConfigurations");

        SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
        // getChildTestIndex gives the JSON path of the index of child test 3003 inside suite
        // 10001. Each pair of lines below does the same for another test id.
        String pathAssistedGyroscopeTest = sdkTestConfigConstant.getChildTestIndex(10001, 3003);
        compassTestIndex = getTestIndex(jsonContext, pathAssistedGyroscopeTest);

        String pathAssistedLightSensorTestTest = sdkTestConfigConstant.getChildTestIndex(10001, 3004);
        lightSensorTestIndex = getTestIndex(jsonContext, pathAssistedLightSensorTestTest);

        String pathAssistedAccelerometerTest = sdkTestConfigConstant.getChildTestIndex(10001, 3001);
        accelerometerTestIndex = getTestIndex(jsonContext, pathAssistedAccelerometerTest);

        String pathAssistedGyroscopeSensorTest = sdkTestConfigConstant.getChildTestIndex(10001, 3005);
        gyroscopeTestIndex = getTestIndex(jsonContext, pathAssistedGyroscopeSensorTest);

        String pathAssistedWifiSensorTest = sdkTestConfigConstant.getChildTestIndex(10001, 1001);
        wifiTestIndex = getTestIndex(jsonContext, pathAssistedWifiSensorTest);

        String pathAssistedBluetoothSensorTest = sdkTestConfigConstant.getChildTestIndex(10001, 1002);
        bluetoothIndex = getTestIndex(jsonContext, pathAssistedBluetoothSensorTest);

        String pathAssistedMagnetometerTest = sdkTestConfigConstant.getChildTestIndex(10001, 3006);
        magnetometerTestIndex = getTestIndex(jsonContext, pathAssistedMagnetometerTest);

        String pathAssistedBarometerTest = sdkTestConfigConstant.getChildTestIndex(10001, 3007);
        barometerTestIndex = getTestIndex(jsonContext, pathAssistedBarometerTest);

        String pathAssistedMobileDataTest = sdkTestConfigConstant.getChildTestIndex(10001, 1003);
        mobileDataIndex = getTestIndex(jsonContext, pathAssistedMobileDataTest);

        String pathAssistedCarrierSignal1Test = sdkTestConfigConstant.getChildTestIndex(10001, 1004);
        carrierSignal1Index = getTestIndex(jsonContext, pathAssistedCarrierSignal1Test);

        String pathAssistedCarrierSignal2Test = sdkTestConfigConstant.getChildTestIndex(10001, 1005);
        carrierSignal2Index = getTestIndex(jsonContext, pathAssistedCarrierSignal2Test);

        String pathAssistedSpeakerMicrophoneTest = sdkTestConfigConstant.getChildTestIndex(10001, 5003);
        speakerMicrophoneTestIndex = getTestIndex(jsonContext, pathAssistedSpeakerMicrophoneTest);

        String pathAssistedNoiseCancellationTest = sdkTestConfigConstant.getChildTestIndex(10001, 5008);
        noiseCancellationTestIndex = getTestIndex(jsonContext, pathAssistedNoiseCancellationTest);

        String pathAssistedAutoBackVideoTest = sdkTestConfigConstant.getChildTestIndex(10001, 8007);
        autoBackVideoTestIndex = getTestIndex(jsonContext, pathAssistedAutoBackVideoTest);

        String pathAssistedAutoBackCameraTest = sdkTestConfigConstant.getChildTestIndex(10001, 8003);
        autoBackCameraIndex = getTestIndex(jsonContext, pathAssistedAutoBackCameraTest);

        String pathAssistedAutoFrontCameraTest = sdkTestConfigConstant.getChildTestIndex(10001, 8004);
        autoFrontCameraIndex = getTestIndex(jsonContext, pathAssistedAutoFrontCameraTest);

        String pathAssistedAutoFrontVideoTest = sdkTestConfigConstant.getChildTestIndex(10001, 8008);
        autoFrontVideoTestIndex = getTestIndex(jsonContext, pathAssistedAutoFrontVideoTest);

        String pathAssistedBatteryTempTest = sdkTestConfigConstant.getChildTestIndex(10001, 6002);
        batteryTempTestIndex = getTestIndex(jsonContext, pathAssistedBatteryTempTest);

        String pathAssistedPerformanceTest = sdkTestConfigConstant.getChildTestIndex(10001, 4010);
        performanceTestIndex = getTestIndex(jsonContext, pathAssistedPerformanceTest);

        String pathAssistedSdCardTest = sdkTestConfigConstant.getChildTestIndex(10001, 4013);
        sdCardTestIndex = getTestIndex(jsonContext, pathAssistedSdCardTest);

        String pathAssistedAutoFocusTest = sdkTestConfigConstant.getChildTestIndex(10001, 8012);
        autoFocusTestIndex = getTestIndex(jsonContext, pathAssistedAutoFocusTest);

        String pathAssistedAgpsTest = sdkTestConfigConstant.getChildTestIndex(10001, 7001);
        agpsTestIndex = getTestIndex(jsonContext, pathAssistedAgpsTest);

        // When no test has an index, the suite is reported as indeterminate with reason 105.
        if ((compassTestIndex == 0) && (lightSensorTestIndex == 0) && (accelerometerTestIndex == 0)
                && (gyroscopeTestIndex == 0) && (wifiTestIndex == 0) && (bluetoothIndex == 0)
                && (agpsTestIndex == 0) && (magnetometerTestIndex == 0) && (mobileDataIndex == 0)
                && (carrierSignal1Index == 0) && (carrierSignal2Index == 0) && (speakerMicrophoneTestIndex == 0)
                && (noiseCancellationTestIndex == 0) && (autoBackCameraIndex == 0) && (autoFrontCameraIndex == 0)
                && (autoBackVideoTestIndex == 0) && (autoFrontVideoTestIndex == 0) && (batteryTempTestIndex == 0)
                && (barometerTestIndex == 0) && (performanceTestIndex == 0) && (sdCardTestIndex == 0) && (autoFocusTestIndex == 0)) {
            buildIndeterminateResult(10004, 105, null, null);
        }
        // Keys are test ids and values are their indexes; the entries are sorted by value below.
        HashMap<Integer, Integer> arrayList = new HashMap<Integer, Integer>();
        arrayList.put(1001, wifiTestIndex);
        arrayList.put(1002, bluetoothIndex);
        arrayList.put(1003, mobileDataIndex);
        arrayList.put(1004, carrierSignal1Index);
        arrayList.put(1005, carrierSignal2Index);
        arrayList.put(3003, compassTestIndex);
        arrayList.put(7001, agpsTestIndex);
        arrayList.put(3004, lightSensorTestIndex);
        arrayList.put(3001, accelerometerTestIndex);
        arrayList.put(3005, gyroscopeTestIndex);
        arrayList.put(3006, magnetometerTestIndex);
        arrayList.put(3007, barometerTestIndex);
        arrayList.put(5003, speakerMicrophoneTestIndex);
        arrayList.put(5008, noiseCancellationTestIndex);
        arrayList.put(8007, autoBackVideoTestIndex);
        arrayList.put(8003, autoBackCameraIndex);
        arrayList.put(8004, autoFrontCameraIndex);
        arrayList.put(8008, autoFrontVideoTestIndex);
        arrayList.put(6002, batteryTempTestIndex);
        arrayList.put(4010, performanceTestIndex);
        arrayList.put(4013, sdCardTestIndex);
        arrayList.put(8012, autoFocusTestIndex);

        Set<Map.Entry<Integer, Integer>> set = arrayList.entrySet();
        List<Map.Entry<Integer, Integer>> list = new ArrayList<Map.Entry<Integer, Integer>>(set);
        // Sorts ascending by index, so tests with index 0 come first and are then dropped. Two
        // configured tests sharing one index also raise the indeterminate 105 result, from inside
        // the comparator.
        Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> entry1, Map.Entry<Integer, Integer> entry2) {
                int returnValue = (entry1.getValue()).compareTo(entry2.getValue());
                if (returnValue == 0 && entry1.getValue() != 0 && entry2.getValue() != 0) {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpConfigurations ", "duplicate indexing");
                    buildIndeterminateResult(10004, 105, null, null);
                }
                return returnValue;
            }
        });
        // A test with index 0 gets no row and no entry in listOfTest or testResultStatus.
        for (Map.Entry<Integer, Integer> entry : list) {
            if (entry.getValue() == 0) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpConfigurations ", "index value is 0: do not execute test");
            } else {
                AutomatedReviewTestModel automatedReviewTestModel = new AutomatedReviewTestModel();
                automatedReviewTestModel.setName(getTestName(entry.getKey()));
                automatedReviewTestModel.setTestId(entry.getKey());
                // -2 marks a row that has not started; initiateProgress changes it to -1.
                automatedReviewTestModel.setTestStatus(-2);
                parallelTestModelArrayList.add(automatedReviewTestModel);
                listOfTest.add(entry.getKey());
            }
        }
        // The ids go in sorted order, and because testResultStatus is a LinkedHashMap, that order
        // drives initTest.
        for (int i = 0; i < listOfTest.size(); i++) {
            testResultStatus.put(listOfTest.get(i), false);
        }
        automatedReviewAdapter = new AutomatedReviewAdapter(mContext, parallelTestModelArrayList);
        recyclerView_automatedtest.setAdapter(automatedReviewAdapter);
        initTest();
    }

    /**
     * Launches the earliest test in testResultStatus that has no result yet. When every test has
     * one, it builds the suite result after ALL_TEST_COMPLETE_DELAY and moves to the confirm
     * state. updateUi calls it after each result, and onResume and the No buttons of the
     * confirmation and fatal dialogs call it too. Relaunching a still-unfinished test restarts it
     * from its start method. Nothing happens while paused.
     */
    private void initTest() {
        Log.e("QCHK_FLOW", "initTest");
        if (!isPause) {
            textView_sdk_test_instruction.setText(getString(R.string.sdk__quick_check_test_instructionscreen_primaryinfo));
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initTest ", " ");
            isTestStarted = 1;
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Wi-Fi that was switched off for the mobile data test is switched back on before the
            // next test.
            if (isWifiTurnedOff) {
                turnONWif();
            }
            for (Map.Entry<Integer, Boolean> entry : testResultStatus.entrySet()) {
                int testId = entry.getKey();
                if (!entry.getValue()) {
                    Log.d("DSDK-6177", "initTest testId " + testId);
                    currentTestId = testId;
                    // The return keeps the run to one test at a time. The next call comes from
                    // updateUi once this test's result is recorded.
                    launchTest(testId);
                    return;
                }
            }
            // every test has a result: show the summary
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    textView_sdk_test_instruction.setText(getString(R.string.sdk__quick_check_test_info_all_tests_complete));
                    // Builds the suite-level result for 10001 from the collected child results in
                    // mResultList.
                    completeTestResult = buildResult(10001, 0, mResultList, null);
                    initStatusConfiguration();
                }
            }, ALL_TEST_COMPLETE_DELAY);
        }
    }

    /**
     * Marks the row as running, then either runs the test directly (sensor, battery, performance,
     * SD card and unknown ids) or first checks the permissions it needs. The permission paths do
     * not call executeTest themselves. checkPermission hands this activity to handlePermission;
     * the onSuccess override calls executeTest, and onFailed records state 2 with reason 107.
     */
    private void launchTest(int testId) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest ", " testName " + testId);
        Log.e("QCHK_FLOW", "launchTest testID " + testId);
        switch (testId) {
            case 3001:
                initiateProgress(3001);
                executeTest();
                break;
            case 3003:
            case 3004:
            case 3005:
            case 3006:
            case 3007:
            case 6002:
            case 4010:
                initiateProgress(testId);
                executeTest();
                break;
            case 7001:
                initiateProgress(7001);
                checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, testId);
                break;
            case 1001:
                initiateProgress(1001);
                checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE}, testId);
                break;
            case 1002:
                initiateProgress(1002);
                // Android 12 (S) and later also need BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, testId);
                } else {
                    checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, testId);
                }
                break;
            case 1003:
                initiateProgress(1003);
                checkPermission(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}, testId);
                break;
            case 1004:
            case 1005:
                initiateProgress(testId);
                checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, testId);
                break;
            case 5008:
            case 5003:
                initiateProgress(testId);
                checkPermission(new String[]{Manifest.permission.RECORD_AUDIO}, testId);
                break;
            case 8003:
            case 8004:
                initiateProgress(testId);
                // When isPlayStorePolicyTargetChangeRequired returns true, only CAMERA is
                // requested; otherwise the two storage permissions are requested as well.
                if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(FragmentContainerQuickCheckActivityFOH.this)) {
                    checkPermission(new String[]{Manifest.permission.CAMERA}, testId);
                } else {
                    checkPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, testId);
                }
                break;
            case 8007:
            case 8008:
                initiateProgress(testId);
                if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(FragmentContainerQuickCheckActivityFOH.this)) {
                    checkPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, testId);
                } else {
                    checkPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, testId);
                }
                break;
            case 4013:
                initiateProgress(4013);
                executeTest();
                break;
            case 8012:
                initiateProgress(8012);
                checkPermission(new String[]{Manifest.permission.CAMERA}, testId);
                break;
            default:
                initiateProgress(testId);
                executeTest();
                break;
        }
    }

    /**
     * Compares the current battery temperature with a threshold. The threshold defaults to 45 and
     * is replaced by the first value of the JSON array at the configured path. A reading at or
     * above the threshold fails: 46 against 45 gives state 0 with 6201, while 44 gives state 1
     * with 6251. Both values go into the result data, and no timer is started because the result
     * is built at once.
     */
    private void startBatteryTempTest() {
        isBatteryTempTestActive = true;
        int batteryTemp = DeviceInfo.getInstance().getBatteryTemp();
        DeviceInfo.getInstance().getDeviceBatteryHealth();
        JsonUtil jsonUtil = new JsonUtil();
        String testSuite = jsonUtil.getTestSuite(this);
        int batteryTempThreashold = 45;
        // If the suite JSON is NA, the default of 45 stays. A missing or non-array value also
        // leaves it unchanged, because the exception is swallowed.
        if (!testSuite.equals("NA")) {
            DocumentContext jsonContext = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
                String batteryThreasholdPath = sdkTestConfigConstant.getTestBatteryTempThresholdPathAsChildTest(10001, 6002);
                Object batteryThreashold = jsonContext.read(batteryThreasholdPath);
                if (batteryThreashold instanceof JSONArray) {
                    batteryTempThreashold = (int) ((JSONArray) batteryThreashold).get(0);
                }
            } catch (Exception e) {

            }
        }
        HashMap<String, Object> batteryTempData = new HashMap<String, Object>();
        batteryTempData.put("Current Battery Temperature", batteryTemp);
        batteryTempData.put("Threshold Battery Temperature", batteryTempThreashold);

        if (batteryTemp >= batteryTempThreashold) {
            buildResult(6002, 0, 6201, batteryTempData, null, true);
        } else {
            buildResult(6002, 1, 6251, batteryTempData, null, true);
        }
    }

    /**
     * Passes only when RAM, CPU and disk use are each below their configured threshold; any one at
     * or above its threshold fails the test with 41002. CPU use is scaled by 100, so 0.35 becomes
     * 35.0. With thresholds 80, 90 and 85, readings of 60, 35.0 and 70 pass with 41051, while a
     * disk reading of 85 fails.
     */
    private void startPerformanceTest() {
        isPerformanceTestActive = true;
        int performanceRamThreshold = testParent.getPerformanceRamThreshold(this, 10001);
        int performanceCpuThreshold = testParent.getPerformanceCpuThreshold(this, 10001);
        int performanceDiskThreshold = testParent.getPerformanceDiskThreshold(this, 10001);

        DeviceStatus deviceStatus = new DeviceStatus();
        int usedRam = deviceStatus.getUsedRamPercentage(this);
        float cpu = deviceStatus.readTotalCpuUsage() * 100;
        float disk = deviceStatus.getUsedDiskSpace(this);

        HashMap<String, Object> plCreditData = new HashMap<String, Object>();
        plCreditData.put("Ram value", usedRam);
        plCreditData.put("Ram threshold value", performanceRamThreshold);
        plCreditData.put("Cpu value", cpu);
        plCreditData.put("Cpu threshold value", performanceCpuThreshold);
        plCreditData.put("Disk value", disk);
        plCreditData.put("Disk threshold value", performanceDiskThreshold);

        if (usedRam < performanceRamThreshold && !(cpu >= performanceCpuThreshold) && !(disk >= performanceDiskThreshold)) {
            buildResult(4010, 1, 41051, plCreditData, null, true);
        } else {
            buildResult(4010, 0, 41002, plCreditData, null, true);
        }
    }

    /**
     * Sets the row for testId to -1 (running) and scrolls to it. If several rows share the id, the
     * last one is used; an id with no row changes nothing.
     */
    private void initiateProgress(int testId) {
        int index = -1;
        for (int i = 0; i < parallelTestModelArrayList.size(); i++) {
            if (parallelTestModelArrayList.get(i).getTestId() == testId) {
                index = i;
            }
        }
        if (index >= 0) {
            AutomatedReviewTestModel automatedReviewTestModel = parallelTestModelArrayList.get(index);
            automatedReviewTestModel.setTestStatus(-1);
            parallelTestModelArrayList.set(index, automatedReviewTestModel);
            automatedReviewAdapter.notifyDataSetChanged();
            recyclerView_automatedtest.smoothScrollToPosition(index);
        }
    }

    /**
     * When the device has a magnetic field sensor, registers for its events and starts the
     * execution timer; otherwise records state 2 with 113. initMagnetometerSensor registers
     * through the sensorManager field that initTest set, not the local manager fetched here.
     */
    private void startMagnetometer() {
        try {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (sensorManager != null) {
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
     * Builds and executes the barometer logic class, then starts the execution timer. Without a
     * logic class the test records state 2 with 118. ExecutionTimer fails it with 3701 if nothing
     * reports in time.
     */
    private void startBarometer() {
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
     * Same pattern as startBarometer, for the gyroscope. A timeout fails it with 3501, after its
     * logic class is stopped.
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
     * Same pattern for the light sensor, with 3401 on timeout.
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
     * Checks the accelerometer feature flag, then registers for its events through a fresh
     * SensorManager and starts the timer. The first event with all three axes non-zero passes the
     * test with 3151. A device without the feature gets state 2 with 113.
     */
    private void startAccelerometerTest() {
        try {
            if (checkSensorAvailability(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                isAccelerometerTestActive = true;
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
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
     * Needs both the compass feature flag and at least one TYPE_ORIENTATION sensor. Only then is
     * the first of those sensors registered and the timer started; if either is absent, the test
     * records state 2 with 113.
     */
    private void startCompassTest() {
        try {
            boolean compassCheck = checkSensorAvailability(PackageManager.FEATURE_SENSOR_COMPASS);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> compassSensorList = null;
            if (sensorManager != null) {
                compassSensorList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
            }
            if (compassCheck && compassSensorList != null && compassSensorList.size() > 0) {
                isCompassTestActive = true;
                initCompassSensor();
                startTimer();
            } else {
                isCompassTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(3003, 2, 113, null, null, true);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows a prompt whose OK starts PrerequisitesTimer and which has no Skip button. The timer's
     * ticks then watch for the condition the prompt asks for, such as headset removed or SIM or SD
     * card inserted, and run executeTest once it holds.
     */
    public void showInfoAlertHomeUser(final String title, final String messgae) {
        showAlert(title, messgae, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPrerequisitesTimer();
            }
        }, null);
    }

    /**
     * Uses the Quick Check variant of the logic class. startTimer gives this test 60 seconds, a
     * 61000 ms timer, instead of the suite timeout; a timeout fails it with 5304.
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
     * Same as the speaker test for noise cancellation, but with the suite timeout, and 5803 when
     * it runs out.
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
     * Unlike the other logic-class tests, no execution timer is started, and ExecutionTimer has no
     * case for 4013. The result therefore depends on the logic class reporting it.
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
     * Opens the camera test activity for currentTestId with CAMERA_REQUEST_CODE; onActivityResult
     * stores what it returns and onResume applies it. testId only labels the failure result when
     * no intent is available, and callers pass currentTestId.
     */
    private void startAutoCameraTest(final int testId) {
        try {
            Intent intent = new ActivityIntentBuilder(this, true).getIntent(currentTestId, testJson);
            if (intent != null) {
                if (currentTestId == 8003) {
                    isAutoBackCameraTestActive = true;
                } else if (currentTestId == 8004) {
                    isAutoFrontCameraTestActive = true;
                }
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            } else {
                isAutoBackCameraTestActive = false;
                isAutoFrontCameraTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(testId, 2, 118, null, null, true);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Same flow as the camera test but with AUTO_FOCUS_REQUEST_CODE. No execution timer runs while
     * the child activity is open.
     */
    private void startAutoFocusTest() {
        Intent intent = new ActivityIntentBuilder(this, true).getIntent(currentTestId, testJson);
        if (intent != null) {
            isautoFucusTestActive = true;
            startActivityForResult(intent, AUTO_FOCUS_REQUEST_CODE);
        } else {
            isautoFucusTestActive = false;
            if (testMode == TestMode.NORMAL) {
                buildResult(currentTestId, 2, 118, null, null, true);
            }
        }

    }

    /**
     * Handles both video tests: 8007 and 8008 each set their own active flag and get their own
     * intent. The quick_check_intent extra is added before launch; if no intent is available, the
     * test records state 2 with 118.
     */
    private void startAutoVideoBackTest(final int testId) {
        try {
            Intent intent = null;
            ActivityIntentBuilder actBuilder = new ActivityIntentBuilder(this, true);
            if (testId == 8007) {
                isAutoBackVideoTestActive = true;
                intent = actBuilder.getIntent(8007, testJson);
            } else if (testId == 8008) {
                isAutoFrontVideoTestActive = true;
                intent = actBuilder.getIntent(8008, testJson);
            }
            if (intent == null) {
                if (testMode == TestMode.NORMAL) {
                    buildResult(testId, 2, 118, null, null, true);
                }
                return;
            }
            // Set on the intent only after the null check, right before launch.
            intent.putExtra("quick_check_intent", true);
            startActivityForResult(intent, AUTO_VIDEO_REQUEST_CODE);
        } catch (Exception e) {
        }
    }

    /**
     * Permissions are checked by handlePermission with this activity as its callback. testID is
     * not passed on, so the callbacks act on currentTestId.
     */
    private void checkPermission(String[] permission, int testID) {
        handlePermission(this, permission, this);
    }

    /**
     * Wi-Fi and Bluetooth both need flight mode off and location on. Each unmet condition starts
     * PrerequisitesTimer and shows a prompt, and the timer's ticks rerun executeTest once the
     * condition clears. On Android Q and later, the Wi-Fi test also needs Wi-Fi switched on.
     */
    public final void checkConnectivityPrerequisite(int testID) {
        if (appUtils.isFlightModeON(mContext)) {
            startPrerequisitesTimer();
            showFlightModeTurnOFFInfoAlert();
            return;
        } else if (!isLocationON()) {
            startPrerequisitesTimer();
            showLocationTurnONInfoAlert();
        } else {
            if (testID == 1001) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    if (!wifiManager.isWifiEnabled()) {
                        showWifiTurnDialog();
                    } else {
                        startWifiTest();
                    }
                } else {
                    startWifiTest();
                }
            } else if (testID == 1002) {
                startBluetoothTest();
            }
        }
    }

    /**
     * If Wi-Fi is on, this is remembered in isWifiTurnedOff, Wi-Fi is switched off where AppUtils
     * says that is supported, and checkMobileNetwork runs one second later. If Wi-Fi is off,
     * checkMobileNetwork runs at once. Flight mode instead starts PrerequisitesTimer and shows the
     * flight-mode notice.
     */
    public final void checkMobileDataPrerequisite() {
        if (appUtils.isFlightModeON(mContext)) {
            startPrerequisitesTimer();
            showFlightModeTurnOFFInfoAlert();
            return;
        } else {
            mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            try {
                if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
                    isWifiTurnedOff = true;
                    if (new AppUtils(mContext).isWifiAutoONOFFSupported(mContext)) {
                        mWifiManager.setWifiEnabled(false);
                    }
                    // The 1000 ms delay gives the Wi-Fi change a second before the mobile network
                    // is checked.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkMobileNetwork();
                        }
                    }, 1000);
                } else {
                    checkMobileNetwork();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Flight mode only starts PrerequisitesTimer, with no prompt. A missing SIM shows an
     * insert-SIM prompt whose OK starts the timer. SIM 2 below Android N gets the unsupported-OS
     * alert (state 2, reason 112) whether or not a SIM is present. With a SIM present, the
     * matching carrier signal test starts.
     */
    public final void checkSimSignalStrengthPrerequisite(int testId) {
        if (appUtils.isFlightModeON(this)) {
            startPrerequisitesTimer();
            return;
        } else if (!appUtils.isSimPresent(testId)) {
            String title = "";
            String message = "";
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N && testId == 1005) {
                showLowerOSVersionAlert();
                return;

            } else {
                if (testId == 1004) {
                    title = getString(R.string.sdk__carrier_signal_one_test_alert_title_insert_sim);
                    message = getString(R.string.sdk__carrier_signal_one_test_alert_message_insert_sim);
                } else if (testId == 1005) {
                    title = getString(R.string.sdk__carrier_signal_two_test_alert_title_no_sim_card);
                    message = getString(R.string.sdk__carrier_signal_two_test_alert_message_no_sim_card);
                }
                showInfoAlertHomeUser(title, message);
            }

        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N && testId == 1005) {
            showLowerOSVersionAlert();
        } else if (testId == 1004) {
            startCarrierSignal1();
        } else if (testId == 1005) {
            startCarrierSignal2();
        }
    }

    /**
     * Both audio tests need headphones unplugged. If headphones are connected, a prompt with the
     * test's own message is shown. Its OK starts PrerequisitesTimer, which runs executeTest on the
     * first tick with no headphones attached.
     */
    public final void checkAudioTestPrerequisite() {
        String alertMessage = "";
        if (currentTestId == 5003) {
            alertMessage = getString(R.string.sdk__speaker_microphone_test_alert_message_remove_headset);
        } else if (currentTestId == 5008) {
            alertMessage = getString(R.string.sdk__noise_cancellation_test_alert_message_remove_headset);
        }
        if (appUtils.isHeadphoneConnected()) {
            showInfoAlertHomeUser(getString(R.string.sdk__generic_alert_title_disconnect_headphone), alertMessage);
        } else {
            if (currentTestId == 5003) {
                startSpeakerMicrophone();
            } else if (currentTestId == 5008) {
                startNoiseCancellation();
            }
        }
    }

    /**
     * A battery level that AppUtils rejects gives state 2 with 109 instead of opening the video
     * activity.
     */
    public final void checkVideoPrerequisite() {
        if (appUtils.isBatteryLevelValid()) {
            startAutoVideoBackTest(currentTestId);
        } else {
            if (testMode == TestMode.NORMAL) {
                buildResult(currentTestId, 2, 109, null, null, true);
                return;
            }
        }
    }

    /**
     * The front camera test needs the front camera feature and ends with state 2 and 113 without
     * it. Both camera tests then need a valid battery level, or they end with 109.
     */
    public final void checkCameraPrerequisite(final int testId) {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && testId == 8004) {
            isAutoFrontCameraTestActive = false;
            if (testMode == TestMode.NORMAL) {
                buildResult(8004, 2, 113, null, null, true);
            }
            return;
        }
        if (new AppUtils(this).isBatteryLevelValid()) {
            startAutoCameraTest(currentTestId);

        } else {
            isAutoBackCameraTestActive = false;
            isAutoFrontCameraTestActive = false;
            if (testMode == TestMode.NORMAL) {
                buildResult(currentTestId, 2, 109, null, null, true);
            }
        }
    }

    /**
     * Starts the assisted GPS test only when the feature is supported, location services are on
     * and the GPS provider itself is off. An enabled GPS provider gives state 2 with 7102.
     * Location off starts PrerequisitesTimer with the location prompt. No feature support gives
     * 113. The timer's 7001 tick checks the same conditions.
     */
    public final void checkAgpsPrerequisite() {
        if (appUtils.isFeatureSupportedOnDevice(mContext, 7001)) {
            LocationManager locationManager = (LocationManager) mContext.getApplicationContext().getSystemService(LOCATION_SERVICE);
            AppUtils appUtils = new AppUtils(mContext);
            if (appUtils.isLocationServiceEnabled(locationManager)) {
                if (!appUtils.isGpsProviderEnabled(locationManager)) {
                    startAgpsTest();
                } else {
                    buildResult(7001, 2, 7102, null, null, true);
                }
            } else {
                startPrerequisitesTimer();
                showLocationTurnONInfoAlert();
            }
        } else {
            buildResult(7001, 2, 113, null, null, true);
        }
    }

    /**
     * Dismisses any prompt still open, then either starts the SD card test or asks for a card. The
     * prompt's OK starts PrerequisitesTimer, which polls getSdCardPath.
     */
    public final void checkSdCardPrerequisite() {
        AppUtils appUtils = new AppUtils(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtils.getSdCardPath() == null) {
            showInfoAlertHomeUser(getString(R.string.sdk__sd_card_test_alert_title_insert_sd_card), getString(R.string.sdk__sd_card_test_alert_message_insert_sd_card));
        } else {
            startSDCard();
        }
    }

    /**
     * Checks battery level first (109 on failure), then feature support (113), then opens the
     * focus activity.
     */
    public final void checkAutoFocusPrerequisite() {
        if (appUtils.isBatteryLevelValid()) {
            if (appUtils.isFeatureSupportedOnDevice(mContext, 8012)) {
                startAutoFocusTest();
            } else {
                isautoFucusTestActive = false;
                if (testMode == TestMode.NORMAL) {
                    buildResult(8012, 2, 113, null, null, true);
                }
            }
        } else {
            if (testMode == TestMode.NORMAL) {
                buildResult(currentTestId, 2, 109, null, null, true);
            }
        }
    }

    /**
     * The timer is started before the dialog, and the dialog's OK only dismisses it. The Wi-Fi
     * case of PrerequisitesTimer.onTick starts the test as soon as Wi-Fi and location are on,
     * whether or not the dialog is closed.
     */
    public final void showWifiTurnDialog() {
        startPrerequisitesTimer();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__wifi_connection_test_alert_title_turn_on_wifi));
        builder.setMessage(getString(R.string.sdk__wifi_test_alert_message_go_to_settings_boh));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok),
                (dialog, which) -> dialog.dismiss());
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    /**
     * Turns location on through Play Services when available, otherwise asks the user to open the settings.
     */
    public final void showLocationTurnONInfoAlert() {
        boolean isGooglePlayServicesAvailable = appUtils.isGooglePlayServicesAvailable(this);
        if (isGooglePlayServicesAvailable) {
            saveSettingChangeAction("LOCATION_SETTING", true);
            // GpsUtils reports through the callback whether location got enabled, and that goes
            // into isGPS. The PrerequisitesTimer the caller started does the retry.
            new GpsUtils(this).turnGPSOn(isGPSEnable -> isGPS = isGPSEnable);
        } else {
            showLocationDialog(true);
        }
    }

    /**
     * Replaces any open prompt with a flight-mode notice. Its OK only dismisses; the caller's
     * PrerequisitesTimer notices when flight mode is off.
     */
    public final void showFlightModeTurnOFFInfoAlert() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok),
                (dialog, which) -> dialog.dismiss());
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    /**
     * Dispatches currentTestId to its prerequisite check or start method. PrerequisitesTimer ticks
     * and onSuccess call it again, so each prerequisite is checked again in full, not only the one
     * the timer waited for.
     */
    private void executeTest() {
        Log.d("DSDK-6177", "executeTest currentTestId" + currentTestId);
        switch (currentTestId) {
            case 3003:
                startCompassTest();
                break;
            case 3001:
                startAccelerometerTest();
                break;
            case 3004:
                startLightSensor();
                break;
            case 3005:
                startGyroscopeSensor();
                break;
            case 1001:
            case 1002:
                checkConnectivityPrerequisite(currentTestId);
                break;
            case 3006:
                startMagnetometer();
                break;
            case 3007:
                startBarometer();
                break;
            case 1003:
                checkMobileDataPrerequisite();
                break;
            case 7001:
                checkAgpsPrerequisite();
                break;
            case 1004:
            case 1005:
                checkSimSignalStrengthPrerequisite(currentTestId);
                break;
            case 5008:
            case 5003:
                checkAudioTestPrerequisite();
                break;
            case 8003:
            case 8004:
                checkCameraPrerequisite(currentTestId);
                break;
            case 8007:
            case 8008:
                checkVideoPrerequisite();
                break;
            case 6002:
                startBatteryTempTest();
                break;
            case 4010:
                startPerformanceTest();
                break;
            case 4013:
                checkSdCardPrerequisite();
                break;
            case 8012:
                checkAutoFocusPrerequisite();
                break;
            default:
                System.out.println("no match");
        }
    }

    private boolean isLocationON() {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        return appUtils.isLocationServiceEnabled(locationManager);
    }

    /**
     * Below Android Q it reports true whatever the Wi-Fi state, so there the Wi-Fi wait depends
     * only on flight mode and location.
     */
    private boolean isWifiON() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            return true;
        } else if (wifiManager.isWifiEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With action true, asks the user to turn location on and returns with GPS_REQUEST_CODE. With
     * false, asks to turn it off and returns with GPS_OFF_REQUEST_CODE, whose result calls
     * clickNext. If no activity handles the location settings action, the general settings screen
     * opens with the same request code.
     */
    private void showLocationDialog(final boolean action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__quick_check_test_title));
        if (action) {
            builder.setMessage(getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request));
        } else {
            builder.setMessage(getString(R.string.sdk__assisted_gps_test_alert_message_turn_off_location));
        }
        builder.setPositiveButton(getString(R.string.sdk__generic_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentLocationSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        if (intentLocationSetting.resolveActivity(getApplication().getPackageManager()) != null) {
                            if (action) {
                                startActivityForResult(intentLocationSetting, GPS_REQUEST_CODE);
                            } else {
                                isGpsEnabledByUser = false;
                                startActivityForResult(intentLocationSetting, GPS_OFF_REQUEST_CODE);
                            }
                        } else {
                            Intent intentSetting = new Intent(Settings.ACTION_SETTINGS);
                            if (action) {

                                startActivityForResult(intentSetting, GPS_REQUEST_CODE);
                            } else {
                                isGpsEnabledByUser = false;
                                startActivityForResult(intentSetting, GPS_OFF_REQUEST_CODE);
                            }
                        }
                    }
                });

        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isSkipVisible(this)) {
            // In turn-on mode, Skip records state 2 with 117 for the current test. In turn-off
            // mode, it resets the flag and continues the clickNext chain.
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (action) {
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
        alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
            new SDKColorConfig(this).applyColorToAlertButtons(alertDialog);
        }
    }

    /**
     * Logic-class test for Bluetooth. On timeout, ExecutionTimer asks the user to confirm the
     * failure instead of failing it outright.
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
     * The active flag is set before the logic class is built. If building throws, the flag stays
     * set and no result is recorded here.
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
     * Logic-class test for mobile data, started by checkMobileNetwork once a SIM and network are
     * present.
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
     * Uses the Quick Check variant of the logic class. A timeout fails the test with 1402.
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
     * Same as startCarrierSignal1 for the second SIM.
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
     * Logic-class test for assisted GPS. On timeout, the user is asked to confirm a failure with
     * the location message.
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
     * With a SIM and a mobile network, the test starts. With a SIM but no network, the user is
     * asked to turn data on; OK sets isMobileDataTurnOnByUser, so clickNext later asks to turn it
     * off, and starts PrerequisitesTimer. Without a SIM, Wi-Fi is restored first and the
     * insert-SIM prompt's OK starts the timer.
     */
    private void checkMobileNetwork() {
        AppUtils appUtils = new AppUtils(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtils.isSimPresent(1003)) {
            if (appUtils.isMobileNetworkAvailable(mContext)) {
                startMobileData();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.sdk__mobile_data_test_title));
                builder.setMessage(getString(R.string.sdk__android_mobile_data_test_alert_message_turn_on_mobile_data));
                builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isMobileDataTurnOnByUser = true;
                        startPrerequisitesTimer();
                    }
                });
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                new SDKColorConfig(this).applyColorToAlertButtons(alertDialog);
            }
        } else {
            turnONWif();
            showAlert(getString(R.string.sdk__mobile_data_test_title),
                    getString(R.string.sdk__make_call_test_insert_active_sim), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startPrerequisitesTimer();
                        }
                    }, null);
        }

    }

    /**
     * Its only button records SIM 2 as state 2 with reason 112, which then advances the run.
     */
    public void showLowerOSVersionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__carrier_signal_two_test_title));
        builder.setMessage(getString(R.string.sdk__carrier_signal_two_test_os_version_supported));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> buildResult(1005, 2, 112, null, null, true));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(alertDialog);
    }

    /**
     * Shared prompt builder. OK appears only with a listener, and Skip only with a listener and
     * when the suite allows skipping. The dialog is kept in the dialog field so the next prompt
     * can dismiss it.
     */
    private void showAlert(String title, String message, DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        JsonUtil jsonUtil = new JsonUtil();
        if (okClickListener != null) {
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), okClickListener);
        }
        if (cancelClickListener != null && jsonUtil.isSkipVisible(this)) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), cancelClickListener);
        }
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    private void showInsertSDCardDialog(String title, String message, DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        JsonUtil jsonUtil = new JsonUtil();
        if (okClickListener != null) {
            builder.setPositiveButton(getString(R.string.sdk__generic_button_fail), okClickListener);
        }
        if (cancelClickListener != null && jsonUtil.isSkipVisible(this)) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), cancelClickListener);
        }
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    private void showSIMAbsentDialogue(String title, String message, DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        JsonUtil jsonUtil = new JsonUtil();
        if (okClickListener != null) {
            builder.setPositiveButton(getString(R.string.sdk__generic_button_fail), okClickListener);
        }
        if (cancelClickListener != null && jsonUtil.isSkipVisible(this)) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), cancelClickListener);
        }
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    private void showMobileDataTurnOnDialog() {
        showAlert(getString(R.string.sdk__mobile_data_test_title),
                getString(R.string.sdk__android_mobile_data_test_alert_message_turn_on_mobile_data), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buildResult(1003, 2, 117, null, null, true);
                    }
                });
    }

    /**
     * Turns Wi-Fi back on only if this screen turned it off and auto switching is supported. The
     * flag is reset first, so Wi-Fi is switched on only once.
     */
    private void turnONWif() {
        try {
            if (new AppUtils(mContext).isWifiAutoONOFFSupported(mContext)) {
                if (isWifiTurnedOff) {
                    if (mWifiManager != null) {
                        isWifiTurnedOff = false;
                        mWifiManager.setWifiEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs the sensorManager field to be set; initTest fetches it before any test launches.
     */
    private void initMagnetometerSensor() {
        mMagnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, mMagnetometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void initAccelerometerSensor() {
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Registers the first orientation sensor; startCompassTest has already checked that the list
     * is not empty.
     */
    private void initCompassSensor() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initCompassSensor ", "");
        mSensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(this, mSensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
    }

    private boolean checkSensorAvailability(String sensorName) {
        return getPackageManager().hasSystemFeature(sensorName);
    }

    /**
     * Returns the first element of the JSON array at the path, so [3] gives 3. A missing path, an
     * empty array or a non-array value gives 0, which means the test is not run.
     */
    private int getTestIndex(DocumentContext jsonContext, String pathAssistedTestBackKeyTest) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getTestIndex ", "pathAssistedTestBackKeyTest");
        int testIndex = 0;
        try {
            Object obj = jsonContext.read(pathAssistedTestBackKeyTest);
            if (obj instanceof JSONArray) {
                testIndex = (int) ((JSONArray) obj).get(0);
            }
        } catch (Exception e) {
        }
        return testIndex;
    }

    /**
     * The timer length is the timeout plus one second: with the default of 10 the timer runs 11000
     * ms, and with the speaker test's 60 it runs 61000 ms. The timeout field is overwritten here,
     * so later prerequisite timers use the same value.
     */
    private void startTimer() {
        Log.e("QCHK_FLOW", "startTimer execution Timer");
        if (currentTestId == 5003) {
            timeout = 60;
        } else {
            timeout = new JsonUtil().getTestTimeOut(this, 10001);
        }
        executionTimer = new ExecutionTimer((timeout + 1) * 1000, EXECUTION_COUNTDOWN_INTERVAL);
        isExecutionTimerRunning = true;
        executionTimer.start();
    }

    /**
     * Cancels any previous prerequisite timer first, so only one polls at a time. Its length also
     * uses (timeout + 1) * 1000.
     */
    private void startPrerequisitesTimer() {
        Log.e("QCHK_FLOW", "startPrerequisitesTimer");
        cancelPrerequisitesTimer();
        prerequisitesTimer = new PrerequisitesTimer((timeout + 1) * 1000, PREREQUISITE_COUNTDOWN_INTERVAL);
        isPrerequisitesTimerRunning = true;
        prerequisitesTimer.start();
    }

    private void cancelPrerequisitesTimer() {
        if (prerequisitesTimer != null) {
            prerequisitesTimer.cancel();
            prerequisitesTimer = null;
            isPrerequisitesTimerRunning = false;
        }
    }

    public final void cancelExecutionTimer() {
        if (executionTimer != null) {
            executionTimer.cancel();
            executionTimer = null;
            isExecutionTimerRunning = false;
        }
    }

    public final void disposeLogicClass() {
        if (testLogicClass != null) {
            testLogicClass = null;
        }
    }

    /**
     * One listener serves the compass, accelerometer and magnetometer. Each branch acts only while
     * its flag is set and the event comes from its sensor type. It clears the flag before
     * buildResult, so events arriving during the 1500 ms delay do not build a second result.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!isPause) {
            if (isCompassTestActive && event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                int azimuth = Math.round(event.values[0]);
                float value = event.values[0];
                // Because lastVal starts at 0, a first non-zero reading already makes the two
                // differ. For example, a first reading of 12.3 sets firstVal to 12.3 while lastVal
                // is still 0, so the result is built on that event with azimuth 12.
                if (firstVal == 0) {
                    firstVal = value;
                } else {
                    lastVal = value;
                }
                if (firstVal != lastVal) {
                    if (testMode == TestMode.NORMAL) {
                        compassSensorValue = azimuth;
                        isCompassTestActive = false;
                        HashMap<String, Object> compasslData = new HashMap<String, Object>();
                        compasslData.put("Compass sensor value", compassSensorValue);
                        buildResult(3003, 1, 3351, compasslData, null, true);
                    }
                }
            }
            // A result is built only in NORMAL mode, and only when all three axes are non-zero. A
            // reading with any exact zero is ignored until the next event.
            if (isAccelerometerTestActive && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (testMode == TestMode.NORMAL) {
                    double x = event.values[0];
                    double y = event.values[1];
                    double z = event.values[2];
                    if (x != 0 && y != 0 && z != 0) {
                        isAccelerometerTestActive = false;
                        buildResult(3001, 1, 3151, null, null, true);
                    }
                }
            }
            if (isMangnetometerTestActive && event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                float mx = event.values[0];
                float my = event.values[1];
                float mz = event.values[2];
                double norm_Of_g = Math.sqrt(mx * mx + my * my + mz * mz);
                // Passes on the first reading with all three axes non-zero. The axis values and a
                // changed-sensor marker go into the result data with reason 3651.
                if (mx != 0 && my != 0 && mz != 0) {
                    if (testMode == TestMode.NORMAL) {
                        isMangnetometerTestActive = false;
                        HashMap<String, Object> magnetoMeterData = new HashMap<String, Object>();
                        magnetoMeterData.put("X-axis", mx);
                        magnetoMeterData.put("Y-axis", my);
                        magnetoMeterData.put("Z-axis", mz);
                        magnetoMeterData.put("Is sensor change", true);
                        buildResult(3006, 1, 3651, magnetoMeterData, null, true);
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * The system back key only logs. Leaving the screen goes through the toolbar back, which
     * backPressed handles.
     */
    @Override
    public void onBackPressed() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onBackPressed ", " Back key press ");
    }

    /**
     * Short form for the current test, used by onFailed; it is dropped unless the mode is NORMAL.
     */
    private void buildResult(int testState, int reasonCode) {
        if (testMode == TestMode.NORMAL) {
            buildResult(currentTestId, testState, reasonCode, null, null, true);
        }
    }

    /**
     * Builds the Result at once but records it only after EXECUTE_NEXT_TEST_INTERVAL, and only if
     * the mode is still NORMAL at that time. While paused nothing is posted, so the test stays
     * unfinished and initTest in onResume relaunches it. isNextTestToExecute goes on to updateUi,
     * where it decides whether the next test starts.
     */
    private void buildResult(int testId, int testResult, Object reasonCode, Object data, Exception exception, boolean isNextTestToExecute) {
        Result result = new Result();
        result.setTestId(testId);
        result.setTestResult(testResult);
        // reasonCode must be an Integer; any other non-null type fails the cast.
        if (reasonCode != null) {
            result.setReasonCode((Integer) reasonCode);
        }
        if (data != null) {
            result.setData(data);
        }
        if (exception != null) {
            result.setException(exception);
        }
        testResultOfLogicTest = result;
        if (isNextTestToExecute && !isPause) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (testMode == TestMode.NORMAL) {
                        testResultStatus.put(testId, true);
                        updateUi(result, testId, testResult, isNextTestToExecute);
                    }
                }
            }, EXECUTE_NEXT_TEST_INTERVAL);
        }
    }

    /**
     * Records a result delivered through onComplete. Video results are kept as they are; other
     * results are rebuilt by ResultBuilder from their state, reason, data and id, without an
     * exception. As in buildResult, the record and the move to the next test happen after
     * EXECUTE_CONFIRM_DELAY and only in NORMAL mode.
     */
    private void executeConfirm(Result result) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeConfirm ", "");
        final int testId = result.getTestId();
        final Result testResult;
        if (result.getTestId() == 8008
                || result.getTestId() == 8007) {
            testResult = result;
        } else {
            testResult = new ResultBuilder().getResult(result.getTestResult(), result.getReasonCode(), result.getData(), null, result.getTestId());
        }
        testResultOfLogicTest = result;
        if (testMode == TestMode.NORMAL && !isPause) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (testMode == TestMode.NORMAL) {
                        Log.d("DSDK-6177 ", "calling update ui test id " + testId);
                        testResultStatus.put(testId, true);
                        updateUi(testResult, testId, testResult.getTestResult(), true);
                    }
                }
            }, EXECUTE_CONFIRM_DELAY);
        }
    }

    /**
     * Immediate form of buildResult, used by buildTotalResult: there is no delay and no
     * testResultStatus change, and the result goes straight into updateUi.
     */
    private void updateResult(int testId, int testResult, Object reasonCode, Object data, Exception exception, boolean isNextTestToExecute) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "buildResult ", " testId " + testId);
        Result result = new Result();
        result.setTestId(testId);
        result.setTestResult(testResult);
        if (reasonCode != null) {
            result.setReasonCode((Integer) reasonCode);
        }
        if (data != null) {
            result.setData(data);
        }
        if (exception != null) {
            result.setException(exception);
        }
        updateUi(result, testId, testResult, isNextTestToExecute);
    }

    /**
     * Appends the result and updates the matching row. A failed result of a test the suite marks
     * as fatal opens the fatal dialog. Otherwise, when advancing, it clears the active flags,
     * drops the head of listOfTest, stops the execution timer and calls initTest; without
     * advancing, it only stops the timer.
     */
    private void updateUi(Result result, int testId, int testResult, boolean isNextTestToExecute) {
        mResultList.add(result);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "updateUi ", " mResultList size  " + mResultList.size());
        int index = -1;
        for (int i = 0; i < parallelTestModelArrayList.size(); i++) {
            if (parallelTestModelArrayList.get(i).getTestId() == testId) {
                index = i;
            }
        }
        if (index >= 0) {
            AutomatedReviewTestModel automatedReviewTestModel = parallelTestModelArrayList.get(index);
            automatedReviewTestModel.setTestStatus(testResult);
            parallelTestModelArrayList.set(index, automatedReviewTestModel);
            automatedReviewAdapter.notifyDataSetChanged();
            recyclerView_automatedtest.smoothScrollToPosition(index);
        }
        try {
            if (result.getTestResult() == 0 && jsonUtil.isFatalTest(this, testId)) {
                showFatalTestContinueDialog(result);
            } else {
                if (isNextTestToExecute) {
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
                    // The head is the test that just finished, since tests run in listOfTest
                    // order.
                    if (listOfTest.size() > 0) {
                        listOfTest.remove(0);
                    }
                    cancelExecutionTimer();
                    executionMillisRemaining = 0;
                    prerequisitesMillisRemaining = 0;
                    initTest();
                } else {
                    cancelExecutionTimer();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gives every row still at -2 or -1 a result with the given reason, state 0 when isNext is
     * true and 2 otherwise, without advancing. For example, with rows at 1, -1 and -2 and isNext
     * false, closeAll adds two results with state 2 and reason 117.
     */
    private void buildTotalResult(int reasonCode) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "buildTotalResult ", " isNext " + isNext);
        if (isNext) {
            for (int i = 0; i < parallelTestModelArrayList.size(); i++) {
                if (parallelTestModelArrayList.get(i).getTestStatus() < 0) {
                    updateResult(parallelTestModelArrayList.get(i).getTestId(), 0, reasonCode, null, null, false);
                }
            }
        } else {
            for (int i = 0; i < parallelTestModelArrayList.size(); i++) {
                if (parallelTestModelArrayList.get(i).getTestStatus() < 0) {
                    parallelTestModelArrayList.get(i).getName();
                    updateResult(parallelTestModelArrayList.get(i).getTestId(), 2, reasonCode, null, null, false);
                }
            }
        }
    }

    /**
     * Stops everything tied to the running test: the logic class, the TestParent listener, the
     * sensors and both timers. initListner must be called again before tests can run again.
     */
    private void finishTest() {
        terminateExecution();
        disposeListner();
        deinitSensor();
        cancelExecutionTimer();
        cancelPrerequisitesTimer();
    }

    private void terminateExecution() {
        if (testLogicClass != null) {
            testLogicClass.terminateExecution();
        }
    }

    /**
     * Polls the current test's unmet prerequisite once per tick. When it holds, the timer cancels
     * itself and reruns executeTest; if time runs out, onFinish fails the test or asks the user
     * about it.
     */
    public class PrerequisitesTimer extends CountDownTimer {

        public PrerequisitesTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            prerequisitesMillisRemaining = millisUntilFinished;
            // Ids without a case here are not polled, so for them the timer simply runs on to
            // onFinish.
            switch (currentTestId) {
                case 5008:
                case 5003:
                    if (!appUtils.isHeadphoneConnected()) {
                        cancelPrerequisitesTimer();
                        executeTest();
                    }
                    break;
                case 1001: {
                    if (!appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                        if (isLocationON() && isWifiON()) {
                            cancelPrerequisitesTimer();
                            executeTest();
                        }
                    }
                }
                break;
                case 1002:
                    if (!appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                        if (isLocationON()) {
                            cancelPrerequisitesTimer();
                            executeTest();
                        }
                    }
                    break;
                case 1003:
                    if (!appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                        if (appUtils.isSimPresent(1003)) {
                            if (appUtils.isMobileNetworkAvailable(mContext)) {
                                cancelPrerequisitesTimer();
                                executeTest();
                            }
                        }
                    }
                    break;
                case 1004: {
                    if (!appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                        if (appUtils.isSimPresent(1004)) {
                            // The timer is cancelled first, so later ticks cannot schedule
                            // executeTest again during the SIM delay.
                            cancelPrerequisitesTimer();
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    executeTest();
                                }
                            }, SIM_1_DELAY_INTERVAL);

                        }
                    }
                    break;
                }
                case 1005: {
                    if (!appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                        if (appUtils.isSimPresent(1005)) {
                            cancelPrerequisitesTimer();
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    executeTest();
                                }
                            }, SIM_2_DELAY_INTERVAL);
                        }
                    }
                    break;
                }
                case 7001:
                    LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
                    if (!appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                        if (appUtils.isLocationServiceEnabled(locationManager)) {
                            if (!appUtils.isGpsProviderEnabled(locationManager)) {
                                cancelPrerequisitesTimer();
                                executeTest();
                            }
                        }
                    }
                    break;
                // The video tests run on the first tick, with no condition to wait for.
                case 8008:
                case 8007:
                    cancelPrerequisitesTimer();
                    executeTest();
                    break;
                case 4013:
                    if (appUtils.getSdCardPath() != null) {
                        cancelPrerequisitesTimer();
                        executeTest();
                    }
                    break;
            }
        }

        /**
         * For the sensor tests this is a plain failure with reason 108. For connectivity, SIM,
         * audio and SD card tests, the user is asked to confirm, with a message naming the first
         * condition still unmet.
         */
        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onFinish ", "");
            Log.d("DSDK-6177", "prerequiste timer onfinish");
            cancelPrerequisitesTimer();
            switch (currentTestId) {
                case 3001:
                    buildResult(3001, 0, 108, null, null, true);
                    break;
                case 3003:
                    buildResult(3003, 0, 108, null, null, true);
                    break;
                case 3004:
                    if (testLogicClass != null) {
                        testLogicClass.terminateExecution();
                    }
                    buildResult(3004, 0, 108, null, null, true);
                    break;
                case 3005:
                    if (testLogicClass != null) {
                        testLogicClass.terminateExecution();
                    }
                    buildResult(3005, 0, 108, null, null, true);
                    break;
                case 3006:
                    buildResult(3006, 0, 108, null, null, true);
                    break;
                case 1001: {
                    DataProvider callBackData = new DataProvider();
                    callBackData.setTitle(mContext.getString(R.string.sdk__wifi_test_title));
                    callBackData.setTestID(1001);
                    LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
                    if (appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                    } else if (!appUtils.isLocationServiceEnabled(locationManager)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_location_alert_message));
                    } else {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_wifi_alert_message));
                    }
                    showUserConfirmationDialog(callBackData);
                }
                break;
                case 7001: {
                    LocationManager locationManager = (LocationManager) mContext.getApplicationContext().getSystemService(LOCATION_SERVICE);
                    AppUtils appUtils = new AppUtils(mContext);
                    DataProvider callBackData = new DataProvider();
                    callBackData.setTitle(mContext.getString(R.string.sdk__agps_test_title));
                    callBackData.setTestID(7001);
                    // The message is set only when the GPS provider is still on.
                    if (appUtils.isGpsProviderEnabled(locationManager)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__agps_test_alert_message_turn_on_accuracy_mode));
                    }
                    showUserConfirmationDialog(callBackData);
                }
                break;
                case 1002: {
                    DataProvider callBackData = new DataProvider();
                    callBackData.setTitle(mContext.getString(R.string.sdk__bluetooth_test_title));
                    callBackData.setTestID(1002);
                    LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
                    if (appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                    } else if (!appUtils.isLocationServiceEnabled(locationManager)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_location_alert_message));
                    } else {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_bluetooth_alert_message));
                    }
                    showUserConfirmationDialog(callBackData);
                }
                break;
                case 1003: {
                    DataProvider callBackData = new DataProvider();
                    callBackData.setTitle(mContext.getString(R.string.sdk__mobile_data_test_title));
                    callBackData.setTestID(1003);
                    if (appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                    } else if (!appUtils.isSimPresent(1003)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_sim_alert_message));
                    } else if (!appUtils.isMobileNetworkAvailable(mContext)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_mobile_data_alert_message));
                    }
                    showUserConfirmationDialog(callBackData);
                }
                break;
                case 1004: {
                    DataProvider callBackData = new DataProvider();
                    callBackData.setTitle(mContext.getString(R.string.sdk__carrier_signal_one_test_title));
                    callBackData.setTestID(1004);
                    if (appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                    } else if (!appUtils.isSimPresent(1004)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_sim_1_alert_message));
                    }
                    showUserConfirmationDialog(callBackData);
                }
                break;
                case 1005: {
                    DataProvider callBackData = new DataProvider();
                    callBackData.setTitle(mContext.getString(R.string.sdk__carrier_signal_two_test_title));
                    callBackData.setTestID(1005);
                    if (appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                    } else if (!appUtils.isSimPresent(1005)) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_sim_2_alert_message));
                    }
                    showUserConfirmationDialog(callBackData);
                }
                break;
                case 5003: {
                    DataProvider callBackData = new DataProvider();
                    callBackData.setTitle(mContext.getString(R.string.sdk__speaker_microphone_test_title));
                    callBackData.setTestID(5003);
                    if (appUtils.isHeadphoneConnected()) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_headphone_disconnect_alert_message));
                    }
                    showUserConfirmationDialog(callBackData);
                }
                break;
                case 5008: {
                    DataProvider callBackData = new DataProvider();
                    callBackData.setTitle(mContext.getString(R.string.sdk__noise_cancellation_test_title));
                    callBackData.setTestID(5008);
                    if (appUtils.isHeadphoneConnected()) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_headphone_disconnect_alert_message));
                    }
                    showUserConfirmationDialog(callBackData);
                }
                break;
                case 4013: {
                    DataProvider callBackData = new DataProvider();
                    callBackData.setTitle(mContext.getString(R.string.sdk__sd_card_test_title));
                    callBackData.setTestID(4013);
                    if (appUtils.getSdCardPath() == null) {
                        callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_sd_card_inserted_alert_confirmation_message));
                    }
                    showUserConfirmationDialog(callBackData);
                }
                break;
            }
        }
    }

    /**
     * Bounds a started test. Ticks only record the time left, and onFinish acts only if
     * testResultStatus still shows no result for the current test.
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
                // testResultStatus is checked because a result may already be waiting out
                // buildResult's 1500 ms delay.
                if (!testResultStatus.get(currentTestId)) {
                    switch (currentTestId) {
                        case 3003:
                            // The flag check covers the same gap for the sensor tests whose
                            // callbacks clear their flag.
                            if (isCompassTestActive) {
                                terminateExecution();
                                isCompassTestActive = false;
                                buildResult(3003, 0, 3301, null, null, true);
                            }
                            break;
                        case 3001:
                            // For example, if the accelerometer passed at 10.5 s of an 11 s timer,
                            // its flag is already false, though the status turns true only at 12
                            // s, so no failure is added.
                            if (isAccelerometerTestActive) {
                                terminateExecution();
                                isAccelerometerTestActive = false;
                                buildResult(3001, 0, 3101, null, null, true);
                            }
                            break;
                        case 3004:
                            // The light, gyroscope and barometer cases stop their logic class and
                            // fail without checking an active flag.
                            terminateExecution();
                            buildResult(3004, 0, 3401, null, null, true);
                            break;
                        case 3005:
                            terminateExecution();
                            buildResult(3005, 0, 3501, null, null, true);
                            break;
                        case 3006:
                            if (isMangnetometerTestActive) {
                                terminateExecution();
                                isMangnetometerTestActive = false;
                                buildResult(3006, 0, 3601, null, null, true);
                            }
                            break;
                        case 3007:
                            terminateExecution();
                            buildResult(3007, 0, 3701, null, null, true);
                            break;
                        // Wi-Fi, assisted GPS, Bluetooth and mobile data are not failed outright;
                        // showUserConfirmationDialog asks the user whether the test should fail.
                        case 1001: {
                            terminateExecution();
                            DataProvider callBackData = new DataProvider();
                            callBackData.setTitle(mContext.getString(R.string.sdk__wifi_test_title));
                            callBackData.setTestID(1001);
                            if (appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                                callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                            } else {
                                callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_wifi_alert_message));
                            }
                            showUserConfirmationDialog(callBackData);
                        }
                        break;
                        case 7001: {
                            terminateExecution();
                            DataProvider callBackData = new DataProvider();
                            callBackData.setTitle(mContext.getString(R.string.sdk__agps_test_title));
                            callBackData.setTestID(7001);
                            callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_location_alert_message));
                            showUserConfirmationDialog(callBackData);
                        }
                        break;
                        case 1002: {
                            terminateExecution();
                            DataProvider callBackData = new DataProvider();
                            callBackData.setTitle(mContext.getString(R.string.sdk__bluetooth_test_title));
                            callBackData.setTestID(1002);
                            if (appUtils.isFlightModeON(FragmentContainerQuickCheckActivityFOH.this)) {
                                callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                            } else {
                                callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_bluetooth_alert_message));
                            }
                            showUserConfirmationDialog(callBackData);
                        }
                        break;
                        case 1003: {
                            terminateExecution();
                            DataProvider callBackData = new DataProvider();
                            callBackData.setTitle(mContext.getString(R.string.sdk__mobile_data_test_title));
                            callBackData.setTestID(1003);
                            callBackData.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_mobile_data_alert_message));
                            showUserConfirmationDialog(callBackData);
                        }
                        break;
                        // Both SIM tests fail with 1402.
                        case 1004:
                            terminateExecution();
                            buildResult(1004, 0, 1402, null, null, true);
                            break;
                        case 1005:
                            terminateExecution();
                            buildResult(1005, 0, 1402, null, null, true);
                            break;
                        case 5003: {
                            terminateExecution();
                            buildResult(5003, 0, 5304, null, null, true);
                        }
                        break;
                        case 5008: {
                            terminateExecution();
                            buildResult(5008, 0, 5803, null, null, true);
                        }
                        break;
                    }
                }
                // Sets the timer reference to null whichever branch ran.
                cancelExecutionTimer();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    /**
     * Stops all test activity first, then asks whether to end the run after a fatal test failed.
     * Yes marks the result isEarlyExit true and either confirms it, when Next was pressed, or
     * gives every unfinished row reason 147 and ends the suite as indeterminate with -147. No
     * marks isEarlyExit false, drops the failed test from listOfTest, and resumes with a new
     * listener and initTest.
     */
    @Override
    public void showFatalTestContinueDialog(final Result result) {
        finishTest();
        // runOnUiThread makes the dialog show on the main thread whichever thread made the call.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(FragmentContainerQuickCheckActivityFOH.this,
                        R.style.AlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
                builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
                builder.setPositiveButton(getString(R.string.sdk__generic_yes),
                        (dialog, which) -> {
                            HashMap<String, Object> customHashMap;
                            if (result != null) {
                                if (result.getData() != null) {
                                    // Existing data must be a HashMap; the early-exit flag is
                                    // added to it.
                                    customHashMap = (HashMap<String, Object>) result.getData();
                                    customHashMap.put("isEarlyExit", true);
                                    result.setData(null);
                                } else {
                                    customHashMap = new HashMap<String, Object>();
                                    customHashMap.put("isEarlyExit", true);
                                }
                            } else {
                                customHashMap = new HashMap<String, Object>();
                                customHashMap.put("isEarlyExit", true);
                            }
                            result.setData(customHashMap);
                            if (isNextButtonPressed) {
                                setTestConfirmResult(result);
                            } else {
                                // With isNext false, buildTotalResult gives the unfinished rows
                                // state 2.
                                isNext = false;
                                buildTotalResult(147);
                                buildIndeterminateResult(2, -147, mResultList, null);
                            }

                        });
                builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
                    // The head is the fatal test that just failed; updateUi did not remove it
                    // because it opened this dialog instead.
                    if (listOfTest.size() > 0) {
                        listOfTest.remove(0);
                    }
                    HashMap<String, Object> customHashMap;
                    if (result != null) {
                        if (result.getData() != null) {
                            customHashMap = (HashMap<String, Object>) result.getData();
                            customHashMap.put("isEarlyExit", false);
                            result.setData(null);
                        } else {
                            customHashMap = new HashMap<String, Object>();
                            customHashMap.put("isEarlyExit", false);
                        }
                    } else {
                        customHashMap = new HashMap<String, Object>();
                        customHashMap.put("isEarlyExit", false);
                    }
                    result.setData(customHashMap);
                    if (!isNextButtonPressed) {
                        // initListner is needed because finishTest disposed the listener before
                        // the dialog opened.
                        initListner();
                        initTest();
                    } else {
                        setTestConfirmResult(result);
                    }

                });
                AlertDialog fatalTestDialog = builder.create();
                fatalTestDialog.show();
                new SDKColorConfig(FragmentContainerQuickCheckActivityFOH.this).applyColorToAlertButtons(fatalTestDialog);
            }
        });
    }

    @Override
    public void onProgress(Object object) {

    }

    /**
     * Stops the running test completely (logic class, handler task, timers and sensors) and sets
     * isPause. The test keeps its unfinished status, so onResume either delivers a stored activity
     * result or relaunches the test.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("DSDK-6113", "onPause");
        isPause = true;
        terminateExecution();
        if (testState == ParentFragment.TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = ParentFragment.TestState.STARTED;
        }
        cancelPrerequisitesTimer();
        cancelExecutionTimer();
        deinitSensor();

    }

    /**
     * Acts only after a pause. A result stored by onActivityResult, which runs before onResume,
     * goes to onComplete; otherwise initTest restarts the first unfinished test. isPause is reset
     * first because initTest and buildResult do nothing while it is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("DSDK-6113", "onResume currentTestId " + currentTestId);
        Log.e("DSDK-6113", "result present currentTestId " + testResultStatus.get(currentTestId));
        if (isPause) {
            isPause = false;
            if (testResultFromActivityResult != null) {
                onComplete(testResultFromActivityResult);
            } else {
                initTest();
            }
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
     * Unregisters this listener from all sensors and drops the manager; initTest fetches a new
     * one.
     */
    private void deinitSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }


    /**
     * Continues with executeTest for currentTestId unless paused. The permission-gated launches in
     * launchTest rely on this to reach their prerequisite checks.
     */
    @Override
    public void onSuccess() {
        try {
            if (!isPause) {
                executeTest();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops any logic class and records state 2 with reason 107 for the current test.
     */
    @Override
    public void onFailed() {
        try {
            if (!isPause) {
                terminateExecution();
                buildResult(2, 107);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Child activities and settings screens report here while this activity is paused. Test
     * results are only stored in testResultFromActivityResult, and onResume applies them. A result
     * code other than RESULT_OK from a test activity becomes state 2 with 118, and an unknown
     * request code becomes state 2 with 106.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("DSDK-6113", "onAtivity result");
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityResult ", "requestCode: " + requestCode + "resultCode: " + resultCode);

        switch (requestCode) {
            case AUTO_VIDEO_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Log.e("DSDK-6113", "onAtivity result Result OK for video");
                    // execution_output carries the serialised Result of the child activity.
                    testResultFromActivityResult = (Result) data.getSerializableExtra("execution_output");
                } else {
                    buildResultForActivityResultCase(2, 118);
                }
                break;
            case AUTO_FOCUS_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    testState = null;
                    testResultFromActivityResult = (Result) data.getSerializableExtra("execution_output");
                } else {
                    buildResultForActivityResultCase(2, 118);
                }
                break;
            case GPS_REQUEST_CODE:
                // Set whatever the resultCode is, so clickNext later asks for location to be
                // turned off.
                isGpsEnabledByUser = true;
                break;
            case GPS_OFF_REQUEST_CODE:
                isGpsEnabledByUser = false;
                clickNext();
                break;
            case CAMERA_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    testState = null;
                    Log.e("DSDK-6113", "onAtivity result Result OK for camera ");
                    testResultFromActivityResult = (Result) data.getSerializableExtra("execution_output");
                } else {
                    buildResultForActivityResultCase(2, 118);
                }
                break;
            case 6:
                // result of the request to turn location on
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityResult", "RESULT_OK ");
                if (resultCode == RESULT_OK) {
                    isGPS = true;
                    isGpsEnabledByUser = true;
                    testState = null;
                } else {
                    try {
                        isGpsEnabledByUser = false;
                        buildResultForActivityResultCase(2, 117);
                    } catch (Exception e) {
                    }
                }
                break;
            case 8502:
                buildResultForActivityResultCase(2, 124);
                break;
            default:
                try {
                    buildResultForActivityResultCase(2, 106);
                } catch (Exception e) {
                }
        }
    }

    /**
     * Marks the current test done at once and stores a minimal Result with the given state and
     * reason. onResume passes it to onComplete like a real activity result.
     */
    public final void buildResultForActivityResultCase(int status, int reason) {
        testResultStatus.put(currentTestId, true);
        testResultFromActivityResult = new Result();
        testResultFromActivityResult.setTestId(currentTestId);
        testResultFromActivityResult.setTestResult(status);
        testResultFromActivityResult.setReasonCode(reason);
    }

    /**
     * Yes fails the test with 106, and Skip, if enabled, records state 2 with 117. No calls
     * initTest, which relaunches the same test because its status is still false.
     */
    public void showUserConfirmationDialog(DataProvider callBackData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(callBackData.getTitle());
        builder.setMessage(callBackData.getConfirmDialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            buildResult(callBackData.getTestID(), 0, 106, null, null, true);
            dialog.dismiss();
        });

        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isSkipVisible(this)) {
            builder.setNeutralButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                buildResult(callBackData.getTestID(), 2, 117, null, null, true);
                dialog.dismiss();
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            initTest();
            dialog.dismiss();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Button labels are set to upper case after show, when the dialog's buttons exist.
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        nbutton.setAllCaps(true);
        Button nlbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nlbutton.setAllCaps(true);
        Button mNeutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        mNeutralButton.setAllCaps(true);
        new SDKColorConfig(this).applyColorToAlertButtons(alertDialog);
    }

    /**
     * Entry point for finished results, also called by onResume. It stops the execution timer and
     * clears both stored results before recording, so onResume cannot deliver the same activity
     * result twice.
     */
    @Override
    public void onComplete(final Result result) {
        cancelExecutionTimer();
        Log.e("DSDK-6113", "onComplete testId " + currentTestId);
        testResultFromActivityResult = null;
        testResultOfLogicTest = null;
        if (testMode == TestMode.NORMAL) {
            executeConfirm(result);
        }
    }
}
