/*
 * Runs a configured series of device checks one at a time on one screen, shows each in a
 * RecyclerView row with its live status, and then hands the combined result to a confirm step. The
 * suite JSON gives a position for each check, and those positions decide which checks run and in
 * what order. initTest picks the first entry in state 0. launchTest(int) gates it on feature
 * support, permissions and device conditions, and a start method then runs it. Every outcome
 * reaches updateUi, through buildResult, executeConfirm or onComplete, and updateUi records it and
 * calls initTest again. The current id and position, the entry states, testLogicClass and two
 * CountDownTimers are shared by these paths and by the lifecycle callbacks.
 */
package com.pelritix.ui;

import android.Manifest;
import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.R;
import com.pelritix.adapter.QuickCheckAdapter;
import com.pelritix.adapter.QuickCheckModel;
import com.pelritix.common.DeviceInfo;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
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
 * Registers itself as the SensorEventListener for the compass, accelerometer and magnetometer
 * checks, so deinitSensor can drop every registration with one unregisterListener call. The other
 * checks run through a TestClass from RunLogicBuilder or through a child activity started for a
 * result.
 */
public class QuickCheckFOHActivity extends SDKContainerActivity
        implements TestParent.UpdateUIListener, SensorEventListener {

    public static final String TAG = "QuickCheckFOHActivity";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, together
     * with CAMERA_REQUEST_CODE (103), the literal 6 and 8502. GPS_REQUEST_CODE shares the value
     * 1001 with the Wi-Fi test id, but request codes and test ids are never compared with each
     * other.
     */
    public static final int AUTO_VIDEO_REQUEST_CODE = 101;
    public static final int GPS_OFF_REQUEST_CODE = 102;
    public static final int AUTO_FOCUS_REQUEST_CODE = 104;
    public static final int GPS_REQUEST_CODE = 1001;
    public TestParent testParent;
    public Context mContext;

    public TextView textView_sdk_test_instruction;
    public RecyclerView recyclerView_automatedtest;
    public Button next_ButtonView;
    public QuickCheckAdapter quickCheckAdapter;
    /**
     * Test limit in seconds. Both timers run one second longer than this: a value of 10 gives (10
     * + 1) * 1000 = 11000 ms. initSelf and startTimer overwrite it from the suite, and startTimer
     * sets 60 for test 5003. startPrerequisitesTimer then reads that 60 as well until the next
     * startTimer call.
     */
    public int timeout = 10;
    public ExecutionTimer executionTimer;

    public JsonUtil jsonUtil;
    public boolean isGPS = false;
    public TestClass testLogicClass;
    /**
     * Holds one entry per queued test, in run order. testState drives the sequence: 0 waits to
     * run, 1 is running and 2 has a result. testStatus drives the row: -2 before the test, -1
     * while initiateProgress shows it running, and then the result status. The list is final and
     * is only cleared and refilled, so the adapter keeps the same instance.
     */
    public final ArrayList<QuickCheckModel> testModelArrayList = new ArrayList<>();
    /**
     * Test id and list position of the entry that initTest last picked. Almost every callback,
     * timer and dialog reads these instead of taking a parameter, so both must point at the same
     * entry. buildResult marks whatever entry sits at currentTestIndex as done, whatever test id
     * it is given.
     */
    public int currentTestId = 0;
    public int currentTestIndex = 0;
    /**
     * Results of the finished tests in the order they finished, appended only by updateUi. It is
     * cleared when a run starts and replaced by the saved child results when an earlier result is
     * reloaded.
     */
    public ArrayList<Result> mResultList = new ArrayList<>();
    /**
     * Set when this screen sent the user to enable location or mobile data. clickNext checks them,
     * location first, and asks the user to undo the change before confirming.
     */
    public boolean isGpsEnabledByUser = false;
    public boolean isMobileDataTurnOnByUser = false;
    public boolean isAllTestDone = false;
    /**
     * Delays and tick intervals, all in milliseconds.
     */
    public static int ALL_TEST_COMPLETE_DELAY = 1000;
    public static int PREREQUISITE_COUNTDOWN_INTERVAL = 1000;
    public static int EXECUTION_COUNTDOWN_INTERVAL = 1000;
    public static int EXECUTE_CONFIRM_DELAY = 1500;
    public static int EXECUTE_NEXT_TEST_INTERVAL = 1500;
    public static int SIM_1_DELAY_INTERVAL = 2000;
    public static int SIM_2_DELAY_INTERVAL = 2000;
    public PrerequisitesTimer prerequisitesTimer;
    /**
     * isPause is true between onPause and onResume, and while it holds onComplete, onSensorChanged
     * and the threshold tests drop their result. isSettingPopUpOn marks that a permission request
     * or location prompt is open, so the onResume that follows it does not restart initTest by
     * itself.
     */
    public boolean isPause = false;
    public boolean isSettingPopUpOn = false;
    public boolean isCameraTestLaunch = false;
    /**
     * Compass readings in degrees: the first reading taken and the latest one. The compass check
     * passes once the two differ.
     */
    public float firstVal = 0.0f;
    public float lastVal = 0.0f;
    public int compassSensorValue = 0;
    public WifiManager mWifiManager;
    /**
     * True after checkMobileData switched Wi-Fi off; turnONWif acts only while it is set.
     */
    public boolean isWifiTurnedOff;
    public SensorManager sensorManager;
    public AlertDialog alertDialog;
    public Sensor accelSensor;
    public Sensor gyroscopeSensor;
    public Sensor mMagnetometerSensor;
    public Sensor mLightSensor;
    public Sensor mCompassSensor;
    public List<Sensor> mSensors;
    public TextView textView_sdk_test_title;

    /**
     * Position of each child test in the suite, read by setUpConfigurations. A value of 0 means
     * the test is not configured and is not queued.
     */
    public int carrierSignal1Index;
    public int carrierSignal2Index;
    public int autoBackVideoTestIndex;
    public int autoBackCameraIndex;
    public int autoFrontVideoTestIndex;
    public int autoFrontCameraIndex;
    public int batteryTempTestIndex;

    public int wifiTestIndex;
    public int bluetoothIndex;
    public int agpsTestIndex;
    public int mobileDataIndex;
    public int compassTestIndex;
    public int accelerometerTestIndex;
    public int gyroscopeTestIndex;
    public int magnetometerTestIndex;
    public int lightSensorTestIndex;
    public int barometerTestIndex;
    public int speakerMicrophoneTestIndex;
    public int noiseCancellationTestIndex;
    public int sdCardTestIndex;
    public int performanceTestIndex;
    public int autoFocusTestIndex;
    public AppUtils appUtils;
    public AlertDialog dialog;
    public final int CAMERA_REQUEST_CODE = 103;
    /**
     * Set once the Next button is tapped. showFatalTestContinueDialog uses it to choose between
     * reporting to the confirm step and continuing or ending the run.
     */
    public boolean isNextButtonPressed = false;
    /**
     * When true, no dialog or permission prompt is shown. Each blocked precondition is recorded at
     * once as a failed result with its own reason code, and the run moves on.
     */
    public boolean isRoboticsOn = false;
    /**
     * Wall-clock start of the current test, set in launchTest(int) once the feature is known to be
     * supported. buildResult and executeConfirm subtract it from the end time to get the duration.
     */
    public long childTestStartTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_check_foh);
        Log.e("TARGET_35","oncreate of qchk");
        // With edge-to-edge drawing the root layout no longer fits system windows, so the inset
        // listener pads it by the system bar heights. Only top and bottom are padded; side insets
        // are ignored, and the insets are returned unconsumed so child views still receive them.
        boolean isEdgeToEdge = new JsonUtil().isEdgeToEdgeSupported(QuickCheckFOHActivity.this);
        if (isEdgeToEdge) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            View mainView = findViewById(R.id.sdk_quickcheck_parent_layout);
            ViewCompat.setOnApplyWindowInsetsListener(mainView, new OnApplyWindowInsetsListener() {
                @Override
                @NonNull
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(0, systemBars.top, 0, systemBars.bottom);
                    return insets;
                }
            });
        }
        initSelf();
    }

    /**
     * Finds the views, wires the back title and the Next button, reads the robotics flag and the
     * timeout, and then starts the screen. Any exception thrown while configuring or launching
     * ends the check with an indeterminate result (2, 118) carrying the exception, instead of
     * leaving a half-built screen.
     */
    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();

        next_ButtonView = (Button) findViewById(R.id.button_sdk_next);
        textView_sdk_test_title = (TextView) findViewById(R.id.textView_sdk_test_title);
        textView_sdk_test_instruction = (TextView) findViewById(R.id.textView_sdk_test_instruction);

        mContext = QuickCheckFOHActivity.this;
        jsonUtil = new JsonUtil();

        // Back on the title bar goes through backPressed, because the system back key is ignored
        // in onBackPressed.
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        next_ButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before clickNext so that a fatal-test dialog opened later knows the run
                // was already being confirmed.
                isNextButtonPressed = true;
                clickNext();
            }
        });
        isRoboticsOn = jsonUtil.isRoboticsOn(this);

        textView_sdk_test_title.setText(getString(R.string.sdk__quick_check_test_title));
        recyclerView_automatedtest = (RecyclerView) findViewById(R.id.recyclerView_automatedtest);
        // 10001 is the suite id used for every configuration lookup in this class. The value read
        // here is replaced again each time startTimer runs.
        timeout = jsonUtil.getTestTimeOut(QuickCheckFOHActivity.this, 10001);
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.ERROR,
                            TAG,
                            "onCreate ",
                            " Exception " + " " + e.getMessage());
            buildIndeterminateResult(
                    2,
                    118,
                    null,
                    e);
        }
    }

    /**
     * Reuses a stored result when isValidResultPresent reports one: the result is rebuilt and
     * listed, and the confirm state is shown without running any test. Otherwise the instruction
     * setup runs, which starts the whole sequence.
     */
    private void launchTest() throws Exception {
        if (isValidResultPresent()) {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "launchTest ",
                            " isValidResultPresent true");
            buildResultForTest();
            loadListItemsFromResult();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // SHOW lasts only until setExecutionDefaultConfig sets RUN within the same call, so the
        // screen moves straight from instructions to running tests. backPressed treats both states
        // alike.
        testExecution = TestExecution.SHOW;
        setupInstructionUi();
        initExecutionConfigurations();
    }

    /**
     * Next stays disabled with the gray style and the null tag until setUpStatusUi enables it, so
     * the user cannot confirm while tests are still running.
     */
    private void setupInstructionUi() {
        next_ButtonView.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);

        next_ButtonView.setTextColor(getResources().getColor(R.color.sdk_disabled_button_text_color));
        jsonUtil.setButtonShape(QuickCheckFOHActivity.this, next_ButtonView);
        next_ButtonView.setEnabled(false);
        next_ButtonView.setTag(null);
        textView_sdk_test_instruction.setText(
                getString(R.string.sdk__quick_check_test_instructionscreen_primaryinfo));
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }


    /**
     * Builds list rows from the stored child results, taking the name from getTestName and the
     * status from each result. testState is not set here, so rows keep whatever default
     * QuickCheckModel gives. No test is launched on this path.
     */
    private void loadListItemsFromResult() {

        mResultList = completeTestResult.getChildTestResult();
        for (int i = 0; i < mResultList.size(); i++) {
            QuickCheckModel item = new QuickCheckModel();
            item.setName(getTestName(mResultList.get(i).getTestId()));
            item.setTestId(mResultList.get(i).getTestId());
            item.setTestStatus(mResultList.get(i).getTestResult());
            testModelArrayList.add(item);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(QuickCheckFOHActivity.this);
        recyclerView_automatedtest.setLayoutManager(mLayoutManager);
        quickCheckAdapter = new QuickCheckAdapter(testModelArrayList, mContext);
        recyclerView_automatedtest.setAdapter(quickCheckAdapter);
    }

    /**
     * Maps a test id to its display name, for example 3003 to the compass string and 8012 to the
     * auto-focus string. Any unlisted id yields the literal NA.
     */
    private String getTestName(int testIndex) {
        String name;
        switch (testIndex) {
            case 1001:
                name = getString(R.string.sdk__quick_check_wifi_test);
                break;
            case 1002:
                name = getString(R.string.sdk__quick_check_bluetooth_test);
                break;
            case 1003:
                name = getString(R.string.sdk__quick_check_mobile_data_test);
                break;
            case 1004:
                name = getString(R.string.sdk__quick_check_carrier_signal_1_test);
                break;
            case 1005:
                name = getString(R.string.sdk__quick_check_carrier_signal_2_test);
                break;
            case 3001:
                name = getString(R.string.sdk__quick_check_accelerometer_test);
                break;
            case 3003:
                name = getString(R.string.sdk__quick_check_compass_test);
                break;
            case 3004:
                name = getString(R.string.sdk__quick_check_light_sensor_test);
                break;
            case 3005:
                name = getString(R.string.sdk__quick_check_gyroscope_test);
                break;
            case 3006:
                name = getString(R.string.sdk__quick_check_magnetometer_test);
                break;
            case 3007:
                name = getString(R.string.sdk__quick_check_barometer_test);
                break;
            case 5003:
                name = getString(R.string.sdk__quick_check_speaker_microphone_test);
                break;
            case 5008:
                name = getString(R.string.sdk__quick_check_noise_cancellation_test);
                break;
            case 7001:
                name = getString(R.string.sdk__assisted_gps_test_title);
                break;
            case 8003:
                name = getString(R.string.sdk__quick_check_auto_back_camera_test);
                break;
            case 8004:
                name = getString(R.string.sdk__quick_check_auto_front_camera_test);
                break;
            case 8008:
                name = getString(R.string.sdk__quick_check_auto_front_video_test);
                break;
            case 8007:
                name = getString(R.string.sdk__quick_check_auto_back_video_test);
                break;
            case 6002:
                name = getString(R.string.sdk__quick_check_battery_temp_test);
                break;
            case 4010:
                name = getString(R.string.sdk__quick_check_performance_test);
                break;
            case 4013:
                name = getString(R.string.sdk__quick_check_sd_card_test);
                break;
            case 8012:
                name = getString(R.string.sdk__quick_check_auto_focus_test);
                break;
            default:
                name = "NA";
                break;
        }
        return name;
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        setExecutionDefaultConfig();
    }

    /**
     * Starts a fresh run. Both lists are cleared so that a rerun from the confirm state does not
     * append to old rows or results. A new TestParent listener is bound, and the suite JSON is
     * parsed once with JsonPath's default configuration for setUpConfigurations.
     */
    @Override
    public void setExecutionDefaultConfig() {
        mResultList.clear();
        testModelArrayList.clear();
        appUtils = new AppUtils(QuickCheckFOHActivity.this);
        testExecution = TestExecution.RUN;
        initListener();

        String testSuite = jsonUtil.getTestSuite(QuickCheckFOHActivity.this);
        Configuration conf = Configuration.defaultConfiguration();
        DocumentContext jsonContext = JsonPath.using(conf).parse(testSuite);
        setUpConfigurations(jsonContext);
    }

    /**
     * Creates a new TestParent and registers this activity as its UI listener. It runs at the
     * start of each run, from onSuccess, and when the user chooses to continue after a fatal
     * result, so the previous TestParent is replaced rather than reused.
     */
    public void initListener() {
        LoggerSDK.getInstance().log(
                QuickCheckFOHActivity.this,
                Log.INFO,
                TAG,
                "initListener ",
                ""
        );
        testParent = new TestParent();
        testParent.setUpdateUIListner(QuickCheckFOHActivity.this);
    }

    /**
     * Reads the position of each of the 22 child tests of suite 10001 from the parsed JSON. When
     * none is configured it stops with an indeterminate result (10004, 105). Otherwise it queues
     * the configured tests, sorted by position, and starts the first.
     */
    private void setUpConfigurations(DocumentContext context) {

        LoggerSDK.getInstance().log(
                QuickCheckFOHActivity.this,
                Log.INFO,
                TAG,
                "setUpConfigurations ",
                ""
        );
        SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();

        // getChildTestIndex builds the JsonPath expression for one child test's index, and
        // getTestIndex turns a missing or unreadable value into 0.
        compassTestIndex =
                getTestIndex(
                        context,
                        sdkTestConfigConstant.getChildTestIndex(10001, 3003));
        lightSensorTestIndex =
                getTestIndex(
                        context,
                        sdkTestConfigConstant.getChildTestIndex(10001, 3004));
        accelerometerTestIndex =
                getTestIndex(
                        context,
                        sdkTestConfigConstant.getChildTestIndex(10001, 3001));
        gyroscopeTestIndex =
                getTestIndex(
                        context,
                        sdkTestConfigConstant.getChildTestIndex(10001, 3005));

        wifiTestIndex =
                getTestIndex(
                        context,
                        sdkTestConfigConstant.getChildTestIndex(10001, 1001));
        bluetoothIndex =
                getTestIndex(
                        context,
                        sdkTestConfigConstant.getChildTestIndex(10001, 1002));

        magnetometerTestIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 3006));

        barometerTestIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 3007));

        mobileDataIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 1003));
        carrierSignal1Index =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 1004));
        carrierSignal2Index =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 1005));
        speakerMicrophoneTestIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 5003));

        noiseCancellationTestIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 5008));


        autoBackVideoTestIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 8007));
        autoBackCameraIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 8003));
        autoFrontCameraIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 8004));

        autoFrontVideoTestIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 8008));

        batteryTempTestIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 6002));

        performanceTestIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 4010));

        sdCardTestIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 4013));

        autoFocusTestIndex =
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 8012));

        agpsTestIndex=
                getTestIndex(
                        context, sdkTestConfigConstant.getChildTestIndex(10001, 7001));

        // If every index is 0, nothing is configured: no row is created, no adapter is set and
        // initTest is never called.
        if (compassTestIndex == 0
                && lightSensorTestIndex == 0
                && accelerometerTestIndex == 0
                && gyroscopeTestIndex == 0
                && wifiTestIndex == 0
                && bluetoothIndex == 0
                && agpsTestIndex == 0
                && magnetometerTestIndex == 0
                && mobileDataIndex == 0
                && carrierSignal1Index == 0
                && carrierSignal2Index == 0
                && speakerMicrophoneTestIndex == 0
                && noiseCancellationTestIndex == 0
                && autoBackCameraIndex == 0
                && autoFrontCameraIndex == 0
                && autoBackVideoTestIndex == 0
                && autoFrontVideoTestIndex == 0
                && batteryTempTestIndex == 0
                && barometerTestIndex == 0
                && performanceTestIndex == 0
                && sdCardTestIndex == 0
                && autoFocusTestIndex == 0) {

            buildIndeterminateResult(10004
                    , 105, null, null);
            return;
        }
        // Keys are test ids and values are configured positions. HashMap iteration order carries
        // no meaning, so the sorted copy below is what fixes the run order.
        HashMap<Integer, Integer> testList = new HashMap<>();
        testList.put(1001, wifiTestIndex);
        testList.put(1002, bluetoothIndex);
        testList.put(1003, mobileDataIndex);
        testList.put(1004, carrierSignal1Index);
        testList.put(1005, carrierSignal2Index);
        testList.put(3003, compassTestIndex);
        testList.put(7001, agpsTestIndex);
        testList.put(3004, lightSensorTestIndex);
        testList.put(3001, accelerometerTestIndex);
        testList.put(3005, gyroscopeTestIndex);
        testList.put(3006, magnetometerTestIndex);
        testList.put(3007, barometerTestIndex);
        testList.put(5003, speakerMicrophoneTestIndex);
        testList.put(5008, noiseCancellationTestIndex);
        testList.put(8007, autoBackVideoTestIndex);
        testList.put(8003, autoBackCameraIndex);
        testList.put(8004, autoFrontCameraIndex);
        testList.put(8008, autoFrontVideoTestIndex);
        testList.put(6002, batteryTempTestIndex);
        testList.put(4010, performanceTestIndex);
        testList.put(4013, sdCardTestIndex);
        testList.put(8012, autoFocusTestIndex);

        Set<Map.Entry<Integer, Integer>> entries = testList.entrySet();
        List<Map.Entry<Integer, Integer>> listOfEntries = new ArrayList<>(entries);
        // Sorts ascending by position. Example: Wi-Fi 3, compass 1, battery 2 and all others 0
        // sort as the zeros first, then compass, battery, Wi-Fi, and the zeros are skipped below.
        // Two equal non-zero positions log and report an indeterminate result (10004, 105) each
        // time the sort compares them. Sorting and queueing still go on, and the stable sort
        // leaves the tied pair in map order.
        Collections.sort(listOfEntries, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> entry1, Map.Entry<Integer, Integer> entry2) {
                // ascending order
                int comparison = entry1.getValue().compareTo(entry2.getValue());
                if ((comparison == 0) && (entry1.getValue() != 0) && (entry2.getValue() != 0)) {
                    LoggerSDK.getInstance().log(
                            mContext,
                            Log.INFO,
                            TAG,
                            "setUpConfigurations ",
                            "duplicate indexing");
                    buildIndeterminateResult(10004
                            , 105
                            , null, null);
                }
                return comparison;
            }
        });

        // Only non-zero positions become rows. Each starts with status -2 and state 0 so that
        // initTest treats it as not yet run.
        for (Map.Entry<Integer, Integer> entry : listOfEntries) {
            if (entry.getValue() == 0) {
                LoggerSDK.getInstance().log(
                        mContext,
                        Log.INFO,
                        TAG,
                        "setUpConfigurations ",
                        "index value is 0: do not execute test " + entry.getKey());
                continue;
            }
            QuickCheckModel model = new QuickCheckModel();
            model.setName(getTestName(entry.getKey()));
            model.setTestId(entry.getKey());
            model.setTestStatus(-2);
            model.setTestState(0);
            testModelArrayList.add(model);
        }
        Log.d(TAG, "testModelArrayList " + testModelArrayList.size());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(QuickCheckFOHActivity.this);
        recyclerView_automatedtest.setLayoutManager(mLayoutManager);
        quickCheckAdapter = new QuickCheckAdapter(testModelArrayList, getApplicationContext());
        recyclerView_automatedtest.setAdapter(quickCheckAdapter);

        //start test from 0 index
        initTest();

    }

    /**
     * Advances the run. It first restores Wi-Fi if checkMobileData turned it off, and re-fetches
     * sensorManager, which deinitSensor may have cleared. It then scans entries in order. The
     * first state-0 entry becomes current and is launched unless the screen is paused. A state-1
     * entry stops the scan, since a test is already running, and state-2 entries are passed over.
     * Example: states [2, 2, 0, 0] launch position 2, [2, 1, 0] launch nothing, and [2, 2] finish
     * the run. An empty list sets nothing and finishes nothing.
     */
    private void initTest() {

        LoggerSDK.getInstance()
                .log(
                        QuickCheckFOHActivity.this,
                        Log.INFO,
                        TAG,
                        "initTest ",
                        " ");
        if (!isRoboticsOn)
            turnONWif();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        for (int i = 0; i < testModelArrayList.size(); i++) {
            QuickCheckModel item = testModelArrayList.get(i);
            int testState = item.getTestState();

            Log.d(
                    "BlanccoPelriTix",
                    " initTest getTestId"
                            + " testState "
                            + item.getTestId()
                            + " "
                            + testState
                            + " testListArySize"
                            + testModelArrayList.size());
            // isSettingPopUpOn is cleared because the new test has not opened any prompt yet.
            if (testState == 0) {
                isSettingPopUpOn = false;
                currentTestIndex = i;
                currentTestId = item.getTestId();
                testModelArrayList.set(currentTestIndex, item);
                // While paused, only the current id and position are set; onResume calls initTest
                // again to launch the test.
                if (!isPause) launchTest(item.getTestId());
                break;
            } else if (testState == 1) {
                LoggerSDK.getInstance()
                        .log(
                                QuickCheckFOHActivity.this,
                                Log.INFO,
                                TAG,
                                "initTest ",
                                "test is in progress");
                break;
            }

            // Reached at the last position only when no earlier break happened, that is, when
            // every entry is in state 2.
            if (i == (testModelArrayList.size() - 1)) {
                isAllTestDone = true;
            }

        }

        Log.e("DSDK-7101", "initTest  isAllTestDone " + isAllTestDone);
        if (isAllTestDone) {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "all test done ",
                            " ");
            // The flag is reset before posting so that a later initTest does not post a second
            // completion. After ALL_TEST_COMPLETE_DELAY (1000 ms) the collected mResultList
            // becomes the child results of the suite-level result 10001, and the confirm state is
            // shown.
            Handler conformDelay = new Handler();
            isAllTestDone = false;
            conformDelay.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            textView_sdk_test_instruction.setText(
                                    getString(R.string.sdk__quick_check_test_info_all_tests_complete));
                            completeTestResult =
                                    buildResult(
                                            10001, 0, mResultList, null);
                            initStatusConfiguration();
                        }
                    },
                    ALL_TEST_COMPLETE_DELAY);
            return;
        }

    }

    /**
     * Switches to CONFIRM and enables Next so the user can accept completeTestResult. A null
     * result is only noted in the log. A failure while applying the status settings ends with an
     * indeterminate result (10003, 118).
     */
    @Override
    public void initStatusConfiguration() {
        if (completeTestResult != null) {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "initStatusConfiguration ",
                            " Quick check result:- " + completeTestResult.toJSON());
        } else
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "initStatusConfiguration ",
                            " Quick check result:- is null ");
        testExecution = TestExecution.CONFIRM;

        try {
            setStatusDefaultConfig();
            setUpStatusUi();
        } catch (Exception e) {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.ERROR,
                            TAG,
                            "initStatusConfiguration ",
                            " Exception " + " " + e.getMessage());
            buildIndeterminateResult(
                    10003,
                    118,
                    null,
                    e);
        }
    }


    /**
     * Gives Next the selected style and white text and enables it. This is the counterpart of
     * setupInstructionUi.
     */
    private void setUpStatusUi() {
        LoggerSDK.getInstance()
                .log(
                        QuickCheckFOHActivity.this,
                        Log.INFO,
                        TAG,
                        "setUpStatusUi ",
                        "");
        next_ButtonView.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        next_ButtonView.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(QuickCheckFOHActivity.this, next_ButtonView);
        next_ButtonView.setEnabled(true);
        updateColorConfig();
    }

    /**
     * Routes results from activities started by this screen, keyed by request code. Camera,
     * auto-focus and video tests return a Result in the execution_output extra. The settings
     * screens opened by showLocationDialog return under GPS_REQUEST_CODE and GPS_OFF_REQUEST_CODE.
     * Code 6 is logged as the location RESOLUTION_REQUIRED callback, 8502 records 124, and any
     * other code records 106.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LoggerSDK.getInstance()
                .log(
                        mContext,
                        Log.INFO,
                        TAG,
                        "onActivityResult ",
                        "requestCode: "
                                + requestCode
                                + "resultCode: "
                                + resultCode);
        Log.e("DSDK-7101","onActivityResult requestCode: "
                + requestCode
                + "resultCode: "
                + resultCode);
        switch (requestCode) {
            case AUTO_VIDEO_REQUEST_CODE:
                // A null Result is only logged; the entry stays in state 1.
                Result result =
                        (Result) data.getSerializableExtra("execution_output");
                if (result != null) {
                    onComplete(result);
                } else {
                    LoggerSDK.getInstance()
                            .log(
                                    mContext,
                                    Log.INFO,
                                    TAG,
                                    "onActivityResult ",
                                    "AUTO_VIDEO_REQUEST_CODE  result is null");
                }
                break;
            // The user is back from settings after being asked to switch location off. The flag is
            // cleared before clickNext, so clickNext moves on to the mobile-data check or the
            // confirm result instead of asking again.
            case GPS_OFF_REQUEST_CODE:
                isGpsEnabledByUser = false;
                clickNext();
                break;
            // The user is back from settings after being asked to turn location on. The flag lets
            // clickNext later ask to undo the change, and checkLocationEnabled re-reads the
            // setting, which resumes Wi-Fi, Bluetooth or AGPS if location is now on.
            case GPS_REQUEST_CODE:
                isGpsEnabledByUser = true;
                checkLocationEnabled(currentTestId);
                break;

            // Only RESULT_OK is taken as carrying a Result. isCameraTestLaunch is cleared and the
            // entry is set to state 2 before executeConfirm, as onComplete does, but here without
            // the isPause check. Any other result code is only logged and the entry stays in state
            // 1.
            case CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    isCameraTestLaunch = false;
                    Result result1 =
                            (Result) data.getSerializableExtra("execution_output");
                    QuickCheckModel item = testModelArrayList.get(currentTestIndex);
                    item.setTestState(2);
                    testModelArrayList.set(currentTestIndex, item);
                    executeConfirm(result1);
                } else {
                    LoggerSDK.getInstance()
                            .log(
                                    mContext,
                                    Log.INFO,
                                    TAG,
                                    "onActivityResult ",
                                    "CAMERA_REQUEST_CODE " + " else condition");
                }
                break;
            // Passes the returned Result to onComplete whatever the result code. onPause left
            // isPause false for test 8012, so onComplete does not drop it.
            case AUTO_FOCUS_REQUEST_CODE:
                Result result2 =
                        (Result) data.getSerializableExtra("execution_output");
                onComplete(result2);
                break;
            case 6:
                LoggerSDK.getInstance()
                        .log(
                                mContext,
                                Log.INFO,
                                TAG,
                                "onActivityResult",
                                "Location callback RESOLUTION_REQUIRED with action " + resultCode);
                // For one specific Build.MODEL value the reported resultCode is not taken at its
                // word. The location service itself is checked, and when it is still off, or when
                // the user declined, it is checked again after 2000 ms on the main looper before
                // the test fails with 117. On other models RESULT_OK continues the current test
                // and any other code fails it with 117 at once.
                if (Build.MODEL.equalsIgnoreCase("RMX3151")) {
                    Log.e("DSDK-7101", "onAct result model is RMX3151");
                    if (resultCode == Activity.RESULT_OK) {
                        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                        if (new AppUtils(mContext).isLocationServiceEnabled(locationManager)) {
                            isGPS = true;
                            isGpsEnabledByUser = true;
                            // Wi-Fi (1001) and AGPS (7001) both continue through checkWifiState,
                            // and Bluetooth (1002) through checkBluetoothState. Any other current
                            // test fails with 117. The same three-way choice is repeated in each
                            // branch below.
                            if (currentTestId == 1001) {
                                checkWifiState();
                            } else if (currentTestId == 1002) {
                                checkBluetoothState();
                            }else if (currentTestId == 7001) {
                                checkWifiState();
                            }else {
                                buildResult(2, 117);
                            }

                        } else {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                                    if (!appUtils.isLocationServiceEnabled(locationManager)) {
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
                                            checkWifiState();
                                        }else {
                                            buildResult(2, 117);
                                        }
                                    }
                                }
                            }, 2 * 1000);
                        }
                    } else {
                        try {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                                    if (!appUtils.isLocationServiceEnabled(locationManager)) {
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
                                            checkWifiState();
                                        }else {
                                            buildResult(2, 117);
                                        }
                                    }
                                }
                            }, 2 * 1000);
                        } catch (Exception e) {
                            isGpsEnabledByUser = false;
                            buildResult(2, 117);
                        }
                    }
                } else {
                    Log.e("DSDK-7101", "onAct result model is different");
                    if (resultCode == Activity.RESULT_OK) {
                        // All required changes were successfully made
                        isGPS = true;
                        isGpsEnabledByUser = true;
                        if (currentTestId == 1001) {
                            checkWifiState();
                        } else if (currentTestId == 1002) {
                            checkBluetoothState();
                        } else if (currentTestId == 7001) {
                            checkWifiState();
                        }else {
                            buildResult(2, 117);
                        }
                    } else {
                        try {
                            // The user was asked to change settings, but chose not to
                            isGpsEnabledByUser = false;
                            buildResult(2, 117);
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            case 8502:
                buildResult(2, 124);
                break;
            // Any request code not listed fails the current test with 106. Exceptions from
            // buildResult are dropped.
            default:
                try {
                    buildResult(2, 106);
                } catch (Exception ex) {

                }
                break;
        }
    }

    @Override
    public void onProgress(Object result) {
    }

    /**
     * Fails the current test with 107 and advances the run through buildResult.
     */
    @Override
    public void onFailed() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "onFailed ",
                            "");
            buildResult(
                    2,
                    107);
        } catch (Exception ex) {

        }
    }

    /**
     * Rebinds a fresh TestParent and clears isSettingPopUpOn, so the onResume that follows may
     * relaunch the current entry through initTest. No test is started here.
     */
    @Override
    public void onSuccess() {
        try {
            initListener();
            isSettingPopUpOn = false;
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "onSuccess ",
                            "");
        } catch (Exception ex) {
        }
    }

    /**
     * Accepts a finished result from running test logic or a child activity. A result arriving
     * while paused is dropped; for non-camera tests onPause has already put the entry back to
     * state 0, so it runs again on resume. Otherwise the entry is marked done and the execution
     * timer is cancelled before executeConfirm, so ExecutionTimer.onFinish cannot add a second
     * result.
     */
    @Override
    public void onComplete(Result result) {
        if (!isPause) {
            LoggerSDK.getInstance()
                    .log(
                            mContext,
                            Log.INFO,
                            TAG,
                            "onComplete ",
                            "currentTestId " + currentTestId);
            QuickCheckModel item = testModelArrayList.get(currentTestIndex);
            item.setTestState(2);
            testModelArrayList.set(currentTestIndex, item);
            cancelTimer();
            executeConfirm(result);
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
     * Only logs, so the system back key does nothing on this screen. Leaving goes through
     * backPressed from the title bar.
     */
    @Override
    public void onBackPressed() {
        LoggerSDK.getInstance()
                .log(
                        mContext,
                        Log.INFO,
                        TAG,
                        "onBackPressed ",
                        " Back key press ");
    }

    /**
     * Relaunches the current entry only after a pause, with no prompt open, and with the entry
     * neither running nor done. Example: a paused Wi-Fi test had its state put back from 1 to 0 by
     * onPause, so initTest runs it again. A camera test had isPause cleared in onPause, so this
     * call takes the else branch and only resets the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance()
                .log(
                        mContext,
                        Log.INFO,
                        TAG,
                        "onResume ",
                        "isPause, isSettingPopUpOn " + isPause + " " + isSettingPopUpOn);
        Log.e("DSDK-7101","onResume  ");
        QuickCheckModel item = testModelArrayList.get(currentTestIndex);
        int currentTestState = item.getTestState();
        LoggerSDK.getInstance()
                .log(
                        mContext,
                        Log.INFO,
                        TAG,
                        "onResume ",
                        "currentTestState " + currentTestState);

        Log.e("DSDK-7101","onResume isPause "+ isPause);
        Log.e("DSDK-7101","onResume currentTestState "+ currentTestState);
        Log.e("DSDK-7101","onResume isSettingPopUpOn "+ isSettingPopUpOn);

        if (isPause
                && !isSettingPopUpOn
                && currentTestState != 1
                && currentTestState != 2) {
            isPause = false;
            initTest();
        } else {
            isPause = false;
        }
    }

    /**
     * From CONFIRM it returns to the instructions, which clear the lists and rerun every test;
     * exceptions from that rerun are only printed. From SHOW or RUN it stops all running work,
     * timers and sensors, then reports the back action through setBackPressResult.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(
                this,
                Log.INFO,
                TAG,
                "backPressed",
                "");
        if (testExecution == TestExecution.CONFIRM) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (testExecution == TestExecution.SHOW || testExecution == TestExecution.RUN) {
            finishTest();
            setBackPressResult();
        }
    }

    /**
     * Stops whatever is running: the test logic, both timers and the sensor listeners.
     * terminateExecution must come before cancelTimer, because cancelTimer drops the
     * testLogicClass reference. A non-camera test caught in state 1 is put back to 0 so that
     * onResume starts it over.
     */
    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance()
                .log(
                        mContext,
                        Log.INFO,
                        TAG,
                        "onPause ",
                        "currentTestId " + currentTestId);
        Log.e("DSDK-7101","onPause  " );
        isPause = true;
        terminateExecution();
        cancelTimer();
        cancelPrerequisitesTimer();
        deinitSensor();
        QuickCheckModel item = testModelArrayList.get(currentTestIndex);
        LoggerSDK.getInstance()
                .log(
                        mContext,
                        Log.INFO,
                        TAG,
                        "onPause ",
                        "currentTestIndex, testState " + currentTestIndex + " " + item.getTestState());
        if (item.getTestState() == 1) {
            // camera and video tests run in their own activity and keep their state
            if (currentTestId == 8003
                    || currentTestId == 8004
                    || currentTestId == 8007
                    || currentTestId == 8008
                    || currentTestId == 8012
            ) {
                // The camera, video and auto-focus tests run in a child activity, which pauses
                // this one. isPause is cleared so that onComplete accepts that activity's result,
                // which onActivityResult delivers before onResume runs.
                isPause = false;
            } else {
                LoggerSDK.getInstance()
                        .log(
                                mContext,
                                Log.INFO,
                                TAG,
                                "onPause ",
                                "set testState as 0");
                item.setTestState(0);
                testModelArrayList.set(currentTestIndex, item);
                isSettingPopUpOn = false;
            }
        }
    }

    /**
     * Dispatches one test id; each of the 22 ids that can be queued has a case. Every case first
     * marks its row as in progress. If appUtils reports the feature unsupported, the case records
     * status 2 with 113 without running the test; 5008 uses 112, and 1005 may use 112. A supported
     * test records its start time and goes to a permission, device-state or battery check. That
     * check either starts the test, opens a prompt or records a failure.
     */
    private void launchTest(int testID) {

        LoggerSDK.getInstance()
                .log(
                        QuickCheckFOHActivity.this,
                        Log.INFO,
                        TAG,
                        "launchTest ",
                        " testID " + testID);
        Log.e("DSDK-7101","launchTest  " );
        // Created here as well when still null, since setExecutionDefaultConfig is its only other
        // assignment.
        if (appUtils == null) appUtils = new AppUtils(mContext);
        switch (testID) {
            case 8004:
                initiateProgress(8004);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 8004)) {
                    childTestStartTime = System.currentTimeMillis();
                    // Listed foldable models run the front camera test only when getDeviceState
                    // returns NORMAL_DEVICE; any other state records 151.
                    if (LibConstants.list_of_fold_supported_devices.contains(Build.MODEL)) {
                        if (getDeviceState().equals("NORMAL_DEVICE")) {
                            // When isPlayStorePolicyTargetChangeRequired holds, only CAMERA is
                            // requested. Otherwise the storage read and write permissions are
                            // required as well.
                            if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(this))
                                checkPermissionForCamera(new String[]{Manifest.permission.CAMERA}, testID);
                            else
                                checkPermissionForCamera(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, testID);
                        } else
                            buildResult(8004, 2, 151, null, null, true);
                    } else {
                        if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(this))
                            checkPermissionForCamera(new String[]{Manifest.permission.CAMERA}, testID);
                        else
                            checkPermissionForCamera(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, testID);
                    }
                } else {
                    buildResult(
                            8004,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;
            case 8003:
                initiateProgress(8003);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 8003)) {
                    childTestStartTime = System.currentTimeMillis();
                    if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(this))
                        checkPermissionForCamera(new String[]{Manifest.permission.CAMERA}, testID);
                    else
                        checkPermissionForCamera(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, testID);
                } else {
                    buildResult(
                            8003,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;
            case 8007:
                initiateProgress(8007);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 8007)) {
                    childTestStartTime = System.currentTimeMillis();
                    // The video tests check permissions here instead of in
                    // checkPermissionForCamera, and add RECORD_AUDIO to whichever camera set
                    // applies. When permissions are granted, a battery check comes before the
                    // child activity and records 109 on failure. When they are missing, robotics
                    // mode fails with 107; otherwise the request is shown with isSettingPopUpOn
                    // set.
                    if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(this)) {
                        String[] permission = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                        if (mRequestPermissionHandler.isPermissionGranted(QuickCheckFOHActivity.this, permission)) {
                            if (appUtils.isBatteryLevelValid()) {
                                startAutoVideoBackTest(testID);
                            } else
                                buildResult(testID, 2, 109, null, null, true);
                        } else {
                            if (isRoboticsOn) {
                                buildResult(2, 107);
                            } else {
                                isSettingPopUpOn = true;
                                handlePermission(this, permission, this);
                            }
                        }
                    } else {
                        String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                        if (mRequestPermissionHandler.isPermissionGranted(QuickCheckFOHActivity.this, permission)) {
                            if (appUtils.isBatteryLevelValid()) {
                                startAutoVideoBackTest(testID);
                            } else
                                buildResult(testID, 2, 109, null, null, true);
                        } else {
                            if (isRoboticsOn) {
                                buildResult(2, 107);
                            } else {
                                isSettingPopUpOn = true;
                                handlePermission(this, permission, this);
                            }
                        }

                    }

                } else {
                    buildResult(
                            8007,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;
            case 8008:
                initiateProgress(testID);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 8008)) {
                    childTestStartTime = System.currentTimeMillis();
                    // On foldable models the test needs NORMAL_DEVICE, as for 8004, and then
                    // follows the same four permission branches as 8007.
                    if (LibConstants.list_of_fold_supported_devices.contains(Build.MODEL)) {
                        if (getDeviceState().equals("NORMAL_DEVICE")) {
                            if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(this)) {
                                String[] permission = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                                if (mRequestPermissionHandler.isPermissionGranted(QuickCheckFOHActivity.this, permission)) {
                                    if (appUtils.isBatteryLevelValid()) {
                                        startAutoVideoBackTest(testID);
                                    } else
                                        buildResult(testID, 2, 109, null, null, true);
                                } else {
                                    if (isRoboticsOn) {
                                        buildResult(2, 107);
                                    } else {
                                        isSettingPopUpOn = true;
                                        handlePermission(this, permission, this);
                                    }
                                }
                            } else {
                                String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                                if (mRequestPermissionHandler.isPermissionGranted(QuickCheckFOHActivity.this, permission)) {
                                    if (appUtils.isBatteryLevelValid()) {
                                        startAutoVideoBackTest(testID);
                                    } else
                                        buildResult(testID, 2, 109, null, null, true);
                                } else {
                                    if (isRoboticsOn) {
                                        buildResult(2, 107);
                                    } else {
                                        isSettingPopUpOn = true;
                                        handlePermission(this, permission, this);
                                    }
                                }
                            }
                        } else
                            buildResult(8008, 2, 151, null, null, true);
                    } else {
                        if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(this)) {
                            String[] permission = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                            if (mRequestPermissionHandler.isPermissionGranted(QuickCheckFOHActivity.this, permission)) {
                                if (appUtils.isBatteryLevelValid()) {
                                    startAutoVideoBackTest(testID);
                                } else
                                    buildResult(testID, 2, 109, null, null, true);
                            } else {
                                if (isRoboticsOn) {
                                    buildResult(2, 107);
                                } else {
                                    isSettingPopUpOn = true;
                                    handlePermission(this, permission, this);
                                }
                            }
                        } else {
                            String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                            if (mRequestPermissionHandler.isPermissionGranted(QuickCheckFOHActivity.this, permission)) {
                                if (appUtils.isBatteryLevelValid()) {
                                    startAutoVideoBackTest(testID);
                                } else
                                    buildResult(testID, 2, 109, null, null, true);
                            } else {
                                if (isRoboticsOn) {
                                    buildResult(2, 107);
                                } else {
                                    isSettingPopUpOn = true;
                                    handlePermission(this, permission, this);
                                }
                            }
                        }
                    }
                } else {
                    buildResult(8008,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;
            case 8012:
                initiateProgress(8012);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 8012)) {
                    childTestStartTime = System.currentTimeMillis();
                    // Auto-focus needs only CAMERA. With that permission and a valid battery,
                    // checkAutoFocusExist confirms the autofocus feature.
                    String[] permission = {Manifest.permission.CAMERA};
                    if (mRequestPermissionHandler.isPermissionGranted(QuickCheckFOHActivity.this, permission)) {
                        if (appUtils.isBatteryLevelValid()) {
                            checkAutoFocusExist();
                        } else
                            buildResult(testID, 2, 109, null, null, true);
                    } else {
                        if (isRoboticsOn) {
                            buildResult(2, 107);
                        } else {
                            isSettingPopUpOn = true;
                            handlePermission(this, permission, this);
                        }
                    }
                } else {
                    buildResult(
                            8012,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;
            case 1001:
                initiateProgress(1001);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 1001)) {
                    childTestStartTime = System.currentTimeMillis();
                    // Wi-Fi needs the location permissions as well, and checkPermission then
                    // routes it through checkLocationEnabled.
                    String[] permission = {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_WIFI_STATE
                    };

                    checkPermission(permission, testID);
                } else {
                    buildResult(
                            1001,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;

            case 1002:
                initiateProgress(1002);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 1002)) {
                    childTestStartTime = System.currentTimeMillis();
                    // From Android 12 (API 31) Bluetooth also needs the runtime BLUETOOTH_SCAN and
                    // BLUETOOTH_CONNECT permissions. Older releases get only the legacy pair.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // For Android 12 and above
                        String[] blePermission = {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT
                        };

                        checkPermission(blePermission, testID);
                    } else {
                        // For Android 11 and below
                        String[] blePermission = {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN
                        };

                        checkPermission(blePermission, testID);
                    }
                } else {
                    buildResult(
                            1002,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;

            case 1003:
                initiateProgress(1003);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 1003)) {
                    childTestStartTime = System.currentTimeMillis();
                    // All three permissions must be granted, and checkPermission then sends 1003
                    // to checkMobileData.
                    String[] permission = {
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.READ_PHONE_STATE,
                    };
                    checkPermission(permission, testID);
                } else {
                    buildResult(
                            1003,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;

            case 1004:
                initiateProgress(1004);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 1004)) {
                    childTestStartTime = System.currentTimeMillis();
                    // Both SIM tests need READ_PHONE_STATE and continue in checkSIMCondition.
                    checkPermission(
                            new String[]{Manifest.permission.READ_PHONE_STATE}, testID);
                } else {
                    buildResult(
                            1004,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;
            case 1005:
                initiateProgress(1005);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 1005)) {
                    childTestStartTime = System.currentTimeMillis();
                    checkPermission(
                            new String[]{Manifest.permission.READ_PHONE_STATE}, testID);
                } else {
                    // An unsupported 1005 records 112 when isSimSupportedOnDevice(currentTestId)
                    // holds and 113 otherwise. currentTestId is 1005 here, as set by initTest.
                    buildResult(
                            1005,
                            2,
                            appUtils.isSimSupportedOnDevice(currentTestId) ? 112 : 113,
                            null,
                            null,
                            true);
                }

                break;
            case 3003:
                initiateProgress(3003);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 3003)) {
                    childTestStartTime = System.currentTimeMillis();
                    startCompassTest();
                } else {
                    buildResult(
                            3003,
                            2,
                            113,
                            null,
                            null,
                            true);
                }

                break;

            case 3004:
                initiateProgress(3004);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 3004)) {
                    childTestStartTime = System.currentTimeMillis();
                    startLightSensorTest();
                } else {
                    buildResult(
                            3004,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;

            case 3001:
                initiateProgress(3001);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 3001)) {
                    childTestStartTime = System.currentTimeMillis();
                    startAccelerometerTest();
                } else {
                    buildResult(
                            3001,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;

            case 3005:
                initiateProgress(3005);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 3005)) {
                    childTestStartTime = System.currentTimeMillis();
                    startGyroscopeSensor();
                } else {
                    buildResult(
                            3005,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;

            case 3006:
                initiateProgress(3006);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 3006)) {
                    childTestStartTime = System.currentTimeMillis();
                    startMagnetometer();
                } else {
                    buildResult(
                            3006,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;

            case 3007:
                initiateProgress(3007);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 3007)) {
                    childTestStartTime = System.currentTimeMillis();
                    startBarometer();
                } else {
                    buildResult(
                            3007,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;
            case 5003:
                initiateProgress(5003);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 5003)) {
                    childTestStartTime = System.currentTimeMillis();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        checkPermissionForAudio(
                                new String[]{
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.BLUETOOTH,
                                        Manifest.permission.BLUETOOTH_CONNECT
                                }, testID);
                    } else
                        checkPermissionForAudio(
                                new String[]{
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.BLUETOOTH
                                }, testID);
                } else {
                    buildResult(
                            5003,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;

            case 5008:
                initiateProgress(5008);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 5008)) {
                    childTestStartTime = System.currentTimeMillis();
                    // The noise test checks its permissions through checkVersionSupported. When it
                    // is unsupported it records 112, where most other tests record 113.
                    checkVersionSupported();
                } else {
                    buildResult(
                            5008,
                            2,
                            112,
                            null,
                            null,
                            true);
                }

                break;

            case 6002:
                initiateProgress(6002);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 6002)) {
                    childTestStartTime = System.currentTimeMillis();
                    startBatteryTempTest();
                } else {
                    buildResult(
                            6002,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;
            case 7001:
                initiateProgress(7001);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 7001)) {
                    childTestStartTime = System.currentTimeMillis();
                    // AGPS needs only the location permissions and has its own path through
                    // checkPermissionForAgps and checkLocationCondition.
                    checkPermissionForAgps(new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    }, testID);
                } else {
                    buildResult(7001, 2,
                            113, null,
                            null, true);
                }
                break;
            case 4010:
                initiateProgress(4010);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 4010)) {
                    childTestStartTime = System.currentTimeMillis();
                    startPerformanceTest();
                } else {
                    buildResult(
                            4010,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;
            case 4013:
                initiateProgress(4013);
                if (appUtils.isFeatureSupportedOnDevice(mContext, 4013)) {
                    childTestStartTime = System.currentTimeMillis();
                    checkSdCardPresent();
                } else {
                    buildResult(
                            4013,
                            2,
                            113,
                            null,
                            null,
                            true);
                }
                break;
        }
    }

    /**
     * Records a result for testID without waiting for test logic. The entry at currentTestIndex,
     * not the one matching testID, is marked done at once, so initTest will not relaunch it. The
     * Result is then passed to updateUi after EXECUTE_NEXT_TEST_INTERVAL (1500 ms). Every call in
     * this class passes shouldExecuteNext true; with false the Result would only be built and
     * logged.
     */
    private void buildResult(
            int testID,
            int resultStatus,
            Object errorCode,
            Object data,
            Exception e,
            boolean shouldExecuteNext) {
        LoggerSDK.getInstance()
                .log(
                        QuickCheckFOHActivity.this,
                        Log.INFO,
                        TAG,
                        "buildResult ",
                        "currentTestIndex ,currentTestId "
                                + currentTestIndex
                                + ","
                                + " "
                                + currentTestId);
        QuickCheckModel item = testModelArrayList.get(currentTestIndex);
        item.setTestState(2);
        testModelArrayList.set(currentTestIndex, item);

        Result result = new Result();
        result.setTestId(testID);
        result.setTestResult(resultStatus);
        if (errorCode != null) {
            // errorCode arrives as a boxed Integer, and every caller passes an int literal. Timing
            // is filled only when a code is given. Example: a test started at 10000 ms and ending
            // at 12500 ms gets a duration of 2500.
            result.setReasonCode((Integer) errorCode);
            int errorCode1 = (Integer) errorCode;
            // not supported and invalid battery results carry no timing
            if (errorCode1 == 112 || errorCode1 == 113 || errorCode1 == 109) {
                result.setTestStartTime(0);
                result.setTestEndTime(0);
                result.setTestDuration(0);
            } else {
                result.setTestStartTime(childTestStartTime);
                result.setTestEndTime(System.currentTimeMillis());
                result.setTestDuration(System.currentTimeMillis() - childTestStartTime);
            }
        }

        if (data != null) {
            result.setData(data);
        }

        if (e != null) {
            result.setException(e);
        }
        LoggerSDK.getInstance().log(
                QuickCheckFOHActivity.this,
                Log.INFO,
                TAG,
                "buildResult ",
                "result:- " + result.toJSON());
        if (shouldExecuteNext) {
            Handler executeNextTest = new Handler();
            executeNextTest.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            updateUi(result, testID, resultStatus, shouldExecuteNext);
                        }
                    },
                    EXECUTE_NEXT_TEST_INTERVAL);
        }
    }

    /**
     * Shorthand that files the result under currentTestId and always continues the run.
     */
    private void buildResult(int resultstatus, int errorCode) {
        buildResult(
                currentTestId, resultstatus, errorCode, null, null, true);
    }

    /**
     * Gives every test not yet in state 2 a status-2 result with errorCode and zero timing, so the
     * reported list covers the whole queue before an early exit. The entries are not marked done,
     * and because shouldExecuteNext is false, updateUi does not call initTest for them.
     */
    private void buildTotalResult(int errorCode) {
        LoggerSDK.getInstance().log(
                mContext,
                Log.INFO,
                TAG,
                "buildTotalResult ",
                " ");
        for (int i = 0; i < testModelArrayList.size(); i++) {
            if (testModelArrayList.get(i).getTestState() != 2)
                updateResult(testModelArrayList.get(i).getTestId(), 2
                        , errorCode, null, null, false);
        }
    }

    /**
     * Builds a Result with zero timing and passes it straight to updateUi, without the delay and
     * the entry-state change that buildResult applies.
     */
    private void updateResult(int currentTestID,
                              int testResult,
                              Object errorCode,
                              Object data,
                              Exception e,
                              boolean shouldExecuteNext) {
        LoggerSDK.getInstance()
                .log(
                        mContext,
                        Log.INFO,
                        TAG,
                        "updateResult ",
                        " testId " + currentTestID);
        Result result = new Result();
        result.setTestId(currentTestID);
        result.setTestResult(testResult);
        result.setTestStartTime(0);
        result.setTestEndTime(0);
        result.setTestDuration(0);
        if (errorCode != null) {
            result.setReasonCode((Integer) errorCode);
        }

        if (data != null) {
            result.setData(data);
        }

        if (e != null) {
            result.setException(e);
        }
        updateUi(result, currentTestID, testResult, shouldExecuteNext);
    }

    /**
     * Shows the row for a test id as running (status -1) and scrolls to it. If the id appears more
     * than once the last match wins; an id not in the list changes nothing.
     */
    private void initiateProgress(int currentTestId) {
        int curTestId = -1;
        for (int i = 0; i < testModelArrayList.size(); i++) {
            if (testModelArrayList.get(i).getTestId() == currentTestId) {
                curTestId = i;
            }
        }
        if (curTestId >= 0) {
            QuickCheckModel item = testModelArrayList.get(curTestId);
            item.setTestStatus(-1);
            testModelArrayList.set(curTestId, item);
            quickCheckAdapter.notifyDataSetChanged();
            recyclerView_automatedtest.smoothScrollToPosition(curTestId);
        }
    }


    /**
     * Every result passes through here. It is appended to mResultList and shown in the row
     * matching currentTestID, and then the next step is chosen. A status-0 result of a test the
     * suite marks fatal stops the normal flow. In robotics mode the result is tagged isEarlyExit,
     * the remaining tests get 147, an indeterminate -147 result is built and all work stops.
     * Otherwise the user is asked whether to continue.
     */
    private void updateUi(Result result, int currentTestID, int testResult, boolean shouldExecuteNext) {
        LoggerSDK.getInstance()
                .log(
                        QuickCheckFOHActivity.this,
                        Log.INFO,
                        TAG,
                        "updateUi ",
                        "result:- " + result.toJSON());
        mResultList.add(result);
        LoggerSDK.getInstance()
                .log(
                        mContext,
                        Log.INFO,
                        TAG,
                        "updateUi ",
                        " mResultList size  " + mResultList.size());
        int curTestId = -1;
        for (int i = 0; i < testModelArrayList.size(); i++) {
            if (testModelArrayList.get(i).getTestId() == currentTestID) {
                curTestId = i;
            }
        }
        if (curTestId >= 0) {
            QuickCheckModel item = testModelArrayList.get(curTestId);
            item.setTestStatus(testResult);
            testModelArrayList.set(curTestId, item);
            quickCheckAdapter.notifyDataSetChanged();
            recyclerView_automatedtest.smoothScrollToPosition(curTestId);
        }
        try {

            if (result.getTestResult() == 0 && jsonUtil.isFatalTest(this, currentTestID)) {
                if (isRoboticsOn) {
                    // Existing data is reused as the map and receives isEarlyExit true; without
                    // data, a new map holds only that flag. Clearing the data and then setting it
                    // stores the same map back on the result.
                    HashMap<String, Object> map = new HashMap<>();
                    if (result.getData() != null) {
                        map = (HashMap<String, Object>) result.getData();
                        map.put("isEarlyExit", true);
                        result.setData(null);
                    } else {
                        map = new HashMap<>();
                        map.put("isEarlyExit", true);
                    }
                    result.setData(map);
                    buildTotalResult(147);
                    buildIndeterminateResult(2, -147, mResultList, null);
                    finishTest();
                } else
                    showFatalTestContinueDialog(result);
            } else {
                // shouldExecuteNext is false only for the fill-in results from buildTotalResult,
                // and those must not start further tests.
                if (shouldExecuteNext) {
                    cancelTimer();
                    initTest();
                } else {
                    cancelTimer();
                }
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "updateUi ",
                    "excp " + ex.getMessage()
            );
        }
    }


    /**
     * Cancels and drops the execution timer, and drops testLogicClass without terminating it.
     * Callers that must stop the logic call terminateExecution first, as onPause and finishTest
     * do.
     */
    private void cancelTimer() {
        if (executionTimer != null) {
            executionTimer.cancel();
            executionTimer = null;
        }
        if (testLogicClass != null) {
            testLogicClass = null;
        }
    }

    /**
     * Limits how long one test may run, and onTick does nothing. onFinish runs only if the timer
     * was not cancelled first by onComplete, cancelTimer or updateUi.
     */
    public class ExecutionTimer extends CountDownTimer {

        // @param millisInFuture The number of millis in the future from the call to start() until the
        // countdown is done and onFinish() is called.
        // @param countDownInterval The interval along the way to receive onTick(long) callbacks.
        public ExecutionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
        }

        /**
         * On expiry the running logic is stopped and a result is chosen per test. Wi-Fi,
         * Bluetooth, mobile data and AGPS record status 0 with their own code in robotics mode,
         * and otherwise ask the user through showUserConfirmationDialog. The SIM, sensor and audio
         * tests record status 0 with their own code directly. Tests without a case here never
         * start this timer. Exceptions are only printed.
         */
        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(
                    mContext,
                    Log.INFO,
                    TAG,
                    "Execution Timer onFinish ",
                    "currentTestId " + currentTestId
            );
            try {
                switch (currentTestId) {
                    case 1001:
                        terminateExecution();
                        if (isRoboticsOn) {
                            buildResult(
                                    1001,
                                    0,
                                    1102,
                                    null,
                                    null,
                                    true);
                        } else {
                            DataProvider dataProvider = new DataProvider();
                            dataProvider.setTitle(mContext.getString(R.string.sdk__wifi_test_title));
                            dataProvider.setTestID(1001);
                            // In flight mode the prompt shows the aeroplane message instead of the
                            // Wi-Fi one; the Bluetooth case does the same.
                            if (appUtils.isFlightModeON(QuickCheckFOHActivity.this))
                                dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                            else
                                dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_wifi_alert_message));
                            showUserConfirmationDialog(dataProvider);
                        }
                        break;
                    case 1002:
                        terminateExecution();
                        if (isRoboticsOn) {
                            buildResult(
                                    1002,
                                    0,
                                    1202,
                                    null,
                                    null,
                                    true);
                        } else {
                            DataProvider dataProvider = new DataProvider();
                            dataProvider.setTitle(mContext.getString(R.string.sdk__bluetooth_test_title));
                            dataProvider.setTestID(1002);
                            if (appUtils.isFlightModeON(QuickCheckFOHActivity.this))
                                dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                            else
                                dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_bluetooth_alert_message));
                            showUserConfirmationDialog(dataProvider);
                        }
                        break;
                    case 1003:
                        terminateExecution();
                        if (isRoboticsOn)
                            buildResult(
                                    1003,
                                    0,
                                    1303,
                                    null,
                                    null,
                                    true);
                        else {
                            DataProvider dataProvider = new DataProvider();
                            dataProvider.setTitle(mContext.getString(R.string.sdk__mobile_data_test_title));
                            dataProvider.setTestID(1003);
                            dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_mobile_data_alert_message));
                            showUserConfirmationDialog(dataProvider);
                        }
                        break;
                    case 1004:
                        terminateExecution();
                        buildResult(
                                1004,
                                0,
                                1402,
                                null, null, true);
                        break;
                    case 1005:
                        terminateExecution();
                        buildResult(
                                1005,
                                0,
                                1402,
                                null, null, true);
                        break;

                    // Compass and accelerometer use this activity's sensor listener, so the
                    // listener is removed as well as the test logic.
                    case 3003:
                        terminateExecution();
                        deinitSensor();
                        buildResult(
                                3003,
                                0,
                                3301,
                                null,
                                null,
                                true);
                        break;

                    case 3001:
                        terminateExecution();
                        deinitSensor();
                        buildResult(
                                3001,
                                0,
                                3101,
                                null,
                                null,
                                true);
                        break;
                    case 3004:
                        terminateExecution();
                        buildResult(
                                3004,
                                0,
                                3401,
                                null,
                                null,
                                true);
                        break;
                    case 3005:
                        terminateExecution();
                        buildResult(
                                3005,
                                0,
                                3501,
                                null,
                                null,
                                true);
                        break;

                    // The magnetometer runs on this activity's sensor listener rather than a
                    // TestClass, so only the listener is removed.
                    case 3006:
                        deinitSensor();
                        buildResult(
                                3006,
                                0,
                                3601,
                                null,
                                null,
                                true);

                        break;

                    case 3007:
                        terminateExecution();
                        buildResult(
                                3007,
                                0,
                                3701,
                                null,
                                null,
                                true);
                        break;
                    case 5003:
                        terminateExecution();
                        buildResult(
                                5003,
                                0,
                                5304,
                                null,
                                null,
                                true
                        );
                        break;

                    case 5008:
                        terminateExecution();
                        buildResult(
                                5008,
                                0,
                                5803,
                                null,
                                null,
                                true);
                        break;
                    case 7001:
                        terminateExecution();
                        if(isRoboticsOn){
                            buildResult(7001, 0,
                            7102, null,
                            null,true);
                        }else{
                            DataProvider dataProvider = new DataProvider();
                            dataProvider.setTitle(mContext.getString(R.string.sdk__agps_test_title));
                            dataProvider.setTestID(7001);
                            dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_location_alert_message));
                            showUserConfirmationDialog(dataProvider);
                        }
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the running TestClass, if one is held. Sensor-based tests hold none and need
     * deinitSensor instead.
     */
    private void terminateExecution() {
        if (testLogicClass != null) {
            testLogicClass.terminateExecution();
        }
    }

    /**
     * Reads one index from the suite. The JsonPath expression yields a JSONArray of matches, and
     * the first match is used. No match, a non-array value, a non-integer element or any read
     * error all give 0, which the caller treats as not configured. Example: a match list of [4]
     * gives 4, while an empty list throws on get(0) and gives 0.
     */
    private int getTestIndex(DocumentContext context, String tesPath) {
        int testIndex = 0;

        try {
            Object object = context.read(tesPath);

            if (object instanceof JSONArray) {
                testIndex = (int) ((JSONArray) object).get(0);
            }
        } catch (Exception e) {
        }

        return testIndex;
    }


    /**
     * Gate for AGPS. In flight mode a non-cancelable prompt asks the user to turn flight mode off.
     * Its OK button reruns initTest when flight mode is now off, which relaunches this
     * still-unstarted entry, and otherwise starts the prerequisite timer. Outside flight mode,
     * granted permissions lead to checkLocationCondition and missing ones to a permission request.
     */
    private void checkPermissionForAgps(String[] permission, int testID) {
        Log.e("DSDK-7101","checkPermissionForAgps" );
        // A prompt left open by an earlier step is closed first so that two dialogs are not
        // stacked.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtils.isFlightModeON(QuickCheckFOHActivity.this)) {
            try {
                if (!isFinishing()) {
                    final AlertDialog.Builder alertDialogBuilder =
                            new AlertDialog.Builder(QuickCheckFOHActivity.this, R.style.AlertDialogStyle);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle(
                            getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
                    alertDialogBuilder.setMessage(
                            getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
                    alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok),
                            (dialogInterface, i) -> {
                                if (!appUtils.isFlightModeON(QuickCheckFOHActivity.this)) {
                                    dialogInterface.cancel();
                                    initTest();
                                } else {
                                    startPrerequisitesTimer();
                                }
                            });

                    dialog = alertDialogBuilder.create();
                    dialog.show();
                    new SDKColorConfig(this).applyColorToAlertButtons(dialog);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mRequestPermissionHandler.isPermissionGranted(QuickCheckFOHActivity.this, permission)) {
                checkLocationCondition();
            } else {
                isSettingPopUpOn = true;
                handlePermission(this, permission, this);
            }
        }
    }

    /**
     * Shared gate for Wi-Fi, Bluetooth, mobile data and both SIM tests. Flight mode is checked
     * first: robotics mode fails with 124, otherwise the same prompt as the AGPS gate is shown.
     * With flight mode off and permissions granted, each test continues in its own check. Missing
     * permissions fail with 107 in robotics mode or are requested with isSettingPopUpOn set.
     */
    private void checkPermission(String[] permission, int testId) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtils.isFlightModeON(QuickCheckFOHActivity.this)) {
            try {
                if (isRoboticsOn) {
                    buildResult(2, 124);
                } else if (!isFinishing()) {
                    final AlertDialog.Builder alertDialogBuilder =
                            new AlertDialog.Builder(QuickCheckFOHActivity.this, R.style.AlertDialogStyle);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle(
                            getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
                    alertDialogBuilder.setMessage(
                            getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
                    alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok),
                            (dialogInterface, i) -> {
                                if (!appUtils.isFlightModeON(QuickCheckFOHActivity.this)) {
                                    dialogInterface.cancel();
                                    initTest();
                                } else {
                                    startPrerequisitesTimer();
                                }
                            });

                    dialog = alertDialogBuilder.create();
                    dialog.show();
                    new SDKColorConfig(this).applyColorToAlertButtons(dialog);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mRequestPermissionHandler.isPermissionGranted(QuickCheckFOHActivity.this, permission)) {
                if (testId == 1003) {
                    checkMobileData();
                } else if (testId == 1004) {
                    checkSIMCondition(1004);
                } else if (testId == 1005) {
                    checkSIMCondition(1005);
                } else {
                    checkLocationEnabled(testId);
                }
            } else {
                if (isRoboticsOn) {
                    buildResult(
                            2, 107);
                } else {
                    isSettingPopUpOn = true;
                    handlePermission(this, permission, this);
                }
            }
        }
    }

    /**
     * Checks location for Wi-Fi, Bluetooth and AGPS, branching on the field currentTestId. In
     * flight mode robotics fails with 124 and otherwise the prerequisite timer waits. With
     * location on, isGPS is set and the test continues. With location off, robotics mode fails
     * with 1101 for Wi-Fi and 1204 for Bluetooth. Otherwise, if Google Play services are
     * available, GpsUtils asks to turn location on; if not, showLocationDialog opens settings.
     */
    private void checkLocationEnabled(int currentTestIndex) {
        Log.e("DSDK-7101","checkLocationEnabled ");
        AppUtils appUtilsInstance = new AppUtils(QuickCheckFOHActivity.this);
        if (appUtilsInstance.isFlightModeON(QuickCheckFOHActivity.this)) {
            if (isRoboticsOn) {
                buildResult(
                        2,
                        124);
            } else {
                // Only Wi-Fi, Bluetooth and AGPS wait here. The prerequisite timer's onTick checks
                // flight mode together with each test's own condition.
                if (currentTestId == 1001) {
                    startPrerequisitesTimer();
                } else if (currentTestId == 1002) {
                    startPrerequisitesTimer();
                }else if (currentTestId == 7001) {
                    startPrerequisitesTimer();
                }
            }
        } else {
            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (appUtilsInstance.isLocationServiceEnabled(locationManager)) {
                Log.e("DSDK-7101","checkLocationEnabled isLocationServiceEnabled true");
                isGPS = true;
                if (currentTestId == 1001) {
                    checkWifiState();
                } else if (currentTestId == 1002) {
                    checkBluetoothState();
                }else if (currentTestId == 7001) {
                    checkWifiState();
                }
            } else {
                Log.e("DSDK-7101","checkLocationEnabled isLocationServiceEnabled false");
                LoggerSDK.getInstance()
                        .log(
                                QuickCheckFOHActivity.this,
                                Log.INFO,
                                TAG,
                                "checkLocationEnabled ",
                                " isGooglePlayServicesAvailable "
                                        + appUtilsInstance.isGooglePlayServicesAvailable(QuickCheckFOHActivity.this));
                if (appUtilsInstance.isGooglePlayServicesAvailable(QuickCheckFOHActivity.this)) {
                    if (isRoboticsOn) {
                        if (currentTestId == 1001) {
                            buildResult(
                                    1001,
                                    2,
                                    1101,
                                    null,
                                    null,
                                    true);
                        } else if (currentTestId == 1002) {
                            buildResult(
                                    1002,
                                    2,
                                    1204,
                                    null,
                                    null,
                                    true);
                        }
                    } else {
                        // The change is saved as LOCATION_SETTING, and isSettingPopUpOn keeps
                        // onResume from restarting the test while the location request is shown.
                        saveSettingChangeAction("LOCATION_SETTING", true);
                        isSettingPopUpOn = true;
                        // The callback only stores isGPS and does not continue the test itself.
                        new GpsUtils(this)
                                .turnGPSOn(
                                        new GpsUtils.onGpsListener() {
                                            @Override
                                            public void gpsStatus(boolean isGPSEnable) {
                                                // turn on GPS
                                                isGPS = isGPSEnable;
                                            }
                                        });
                    }
                } else {
                    // google service not enable
                    if (isRoboticsOn) {
                        if (currentTestId == 1001) {
                            buildResult(
                                    1001,
                                    2,
                                    1101,
                                    null,
                                    null,
                                    true);
                        } else if (currentTestId == 1002) {
                            buildResult(
                                    1002,
                                    2,
                                    1204,
                                    null,
                                    null,
                                    true);
                        }
                    } else {
                        showLocationDialog(true);
                    }
                }
            }
        }
    }

    /**
     * Starts polling for the user to meet a precondition. It runs for (timeout + 1) seconds with a
     * tick every PREREQUISITE_COUNTDOWN_INTERVAL: a timeout of 10 gives 11000 ms and about 11
     * checks. The field is replaced, so only the newest timer can be cancelled through
     * cancelPrerequisitesTimer.
     */
    private void startPrerequisitesTimer() {
        Log.e("DSDK-7101","startPrerequisitesTimer");
        prerequisitesTimer = new PrerequisitesTimer((timeout + 1) * 1000, PREREQUISITE_COUNTDOWN_INTERVAL);
        prerequisitesTimer.start();
    }

    /**
     * Waits for the user to meet the current test's precondition. Each tick checks it, and once it
     * is met the timer cancels polling and starts the test. If time runs out, onFinish asks the
     * user through showUserConfirmationDialog with a message naming the condition still unmet.
     */
    public class PrerequisitesTimer extends CountDownTimer {
        public PrerequisitesTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            Log.d(TAG, "PrerequisitesTimer onTick " + "currentTestId " + currentTestId);

            Log.e("DSDK-7101","onTick currentTestId " + currentTestId );
            switch (currentTestId) {
                case 1001:
                    if (!appUtils.isFlightModeON(QuickCheckFOHActivity.this)) {

                        // Wi-Fi needs flight mode off, location on and, from API 29, Wi-Fi
                        // enabled, as isWifiON reports.
                        if (isLocationON() && isWifiON()) {
                            cancelPrerequisitesTimer();
                            startWifiTest();
                        }
                    }

                    break;
                case 1002:
                    if (!appUtils.isFlightModeON(QuickCheckFOHActivity.this)) {
                        if (isLocationON() && isBluetoothON()) {
                            cancelPrerequisitesTimer();
                            startBluetoothTest();
                        }
                    }
                    break;

                // Mobile data needs flight mode off, a SIM and a mobile network that is connected
                // or connecting. A null NetworkInfo keeps the timer waiting.
                case 1003:
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager)
                                    QuickCheckFOHActivity.this.getSystemService(
                                            Context.CONNECTIVITY_SERVICE);
                    NetworkInfo[] networkInfo = {
                            connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    };
                    if (!appUtils.isFlightModeON(QuickCheckFOHActivity.this)) {
                        if (networkInfo[0] != null
                                && networkInfo[0].isConnectedOrConnecting()
                                && appUtils.isSimPresent(1003)) {
                            cancelPrerequisitesTimer();
                            startMobileData();
                        }
                    }
                    break;

                // Finding a SIM stops polling at once, but the carrier signal test starts only
                // after SIM_1_DELAY_INTERVAL (2000 ms). The second SIM uses SIM_2_DELAY_INTERVAL
                // the same way.
                case 1004:
                    if (!appUtils.isFlightModeON(QuickCheckFOHActivity.this)) {
                        if (appUtils.isSimPresent(1004)) {
                            cancelPrerequisitesTimer();
                            new Handler(Looper.getMainLooper())
                                    .postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    startCarrierSignal1();
                                                }
                                            },
                                            SIM_1_DELAY_INTERVAL);
                        }
                    }


                    break;

                case 1005:
                    if (!appUtils.isFlightModeON(QuickCheckFOHActivity.this)) {
                        if (appUtils.isSimPresent(1005)) {
                            cancelPrerequisitesTimer();
                            new Handler(Looper.getMainLooper())
                                    .postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    startCarrierSignal2();
                                                }
                                            },
                                            SIM_2_DELAY_INTERVAL);
                        }
                    }

                    break;

                // Both audio tests wait for the headset to be removed.
                case 5008:
                    if (!appUtils.isHeadphoneConnected()) {
                        cancelPrerequisitesTimer();
                        startNoiseCancellation();
                    }
                    break;
                case 5003:
                    if (!appUtils.isHeadphoneConnected()) {
                        cancelPrerequisitesTimer();
                        startSpeakerMicrophone();
                    }
                    break;
                // The SD card test waits until getSdCardPath returns a path.
                case 4013:
                    if (appUtils.getSdCardPath() != null) {
                        cancelPrerequisitesTimer();
                        startSDCard();
                    }
                    break;
                // AGPS needs flight mode off, location on and a network connection.
                case 7001:
                    if (!appUtils.isFlightModeON(QuickCheckFOHActivity.this)
                            && isLocationON() && appUtils.isNetworkConnected()) {
                        cancelPrerequisitesTimer();
                        startAgpsTest();
                    } else
                        Log.e("DSDK-7101","startPrerequisitesTimer tick condition else");
                    break;
            }

        }

        /**
         * Time ran out, so the prompt for the current test is built. The checks run in order and
         * the first one that fails picks the message; for example, flight mode is checked before
         * location for Wi-Fi. For mobile data with a SIM present and a NetworkInfo that is null or
         * connecting, no message is set and the dialog shows only its title and buttons.
         */
        @Override
        public void onFinish() {
            Log.e("DSDK-7101","onFinish currentTestId " + currentTestId);
            switch (currentTestId) {
                case 1001:
                    DataProvider dataProvider = new DataProvider();
                    dataProvider.setTitle(mContext.getString(R.string.sdk__wifi_test_title));
                    dataProvider.setTestID(1001);
                    LocationManager locationManager =
                            (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

                    if (appUtils.isFlightModeON(QuickCheckFOHActivity.this))
                        dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                    else if (!appUtils.isLocationServiceEnabled(locationManager))
                        dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_location_alert_message));
                    else
                        dataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_wifi_alert_message));
                    showUserConfirmationDialog(dataProvider);

                    break;

                case 1002:
                    DataProvider dataProvider1 = new DataProvider();
                    dataProvider1.setTitle(mContext.getString(R.string.sdk__bluetooth_test_title));
                    dataProvider1.setTestID(1002);
                    LocationManager locationManager1 =
                            (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

                    if (appUtils.isFlightModeON(QuickCheckFOHActivity.this))
                        dataProvider1.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                    else if (!appUtils.isLocationServiceEnabled(locationManager1))
                        dataProvider1.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_location_alert_message));
                    else
                        dataProvider1.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_bluetooth_alert_message));
                    showUserConfirmationDialog(dataProvider1);
                    break;

                case 1003:
                    DataProvider dataProvider2 = new DataProvider();
                    dataProvider2.setTitle(mContext.getString(R.string.sdk__mobile_data_test_title));
                    dataProvider2.setTestID(1003);
                    if (appUtils.isFlightModeON(QuickCheckFOHActivity.this))
                        dataProvider2.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                    else if (!appUtils.isSimPresent(1003))
                        dataProvider2.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_sim_alert_message));
                    else {
                        ConnectivityManager connectivityManager =
                                (ConnectivityManager)
                                        QuickCheckFOHActivity.this.getSystemService(
                                                Context.CONNECTIVITY_SERVICE);
                        NetworkInfo[] networkInfo = {
                                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        };
                        if (networkInfo[0] != null && !networkInfo[0].isConnectedOrConnecting())
                            dataProvider2.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_mobile_data_alert_message));
                    }
                    showUserConfirmationDialog(dataProvider2);
                    break;

                case 1004:
                    DataProvider dataProvider3 = new DataProvider();
                    dataProvider3.setTitle(mContext.getString(R.string.sdk__carrier_signal_one_test_title));
                    dataProvider3.setTestID(1004);
                    if (appUtils.isFlightModeON(QuickCheckFOHActivity.this))
                        dataProvider3.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                    else if (!appUtils.isSimPresent(1004))
                        dataProvider3.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_sim_1_alert_message));
                    showUserConfirmationDialog(dataProvider3);
                    break;

                case 1005:
                    DataProvider dataProvider4 = new DataProvider();
                    dataProvider4.setTitle(mContext.getString(R.string.sdk__carrier_signal_two_test_title));
                    dataProvider4.setTestID(1005);
                    if (appUtils.isFlightModeON(QuickCheckFOHActivity.this))
                        dataProvider4.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                    else if (!appUtils.isSimPresent(1005))
                        dataProvider4.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_sim_2_alert_message));
                    showUserConfirmationDialog(dataProvider4);
                    break;

                case 5003:
                    DataProvider dataProvider5 = new DataProvider();
                    dataProvider5.setTitle(mContext.getString(R.string.sdk__speaker_microphone_test_title));
                    dataProvider5.setTestID(5003);
                    if (appUtils.isHeadphoneConnected())
                        dataProvider5.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_headphone_disconnect_alert_message));
                    showUserConfirmationDialog(dataProvider5);
                    break;

                case 5008:
                    DataProvider dataProvider6 = new DataProvider();
                    dataProvider6.setTitle(mContext.getString(R.string.sdk__noise_cancellation_test_title));
                    dataProvider6.setTestID(5008);
                    if (appUtils.isHeadphoneConnected())
                        dataProvider6.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_headphone_disconnect_alert_message));
                    showUserConfirmationDialog(dataProvider6);
                    break;

                case 4013:
                    DataProvider dataProvider7 = new DataProvider();
                    dataProvider7.setTitle(mContext.getString(R.string.sdk__sd_card_test_title));
                    dataProvider7.setTestID(4013);
                    if (appUtils.getSdCardPath() == null)
                        dataProvider7.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_sd_card_inserted_alert_confirmation_message));
                    showUserConfirmationDialog(dataProvider7);
                    break;
                case 7001:
                    Log.e("DSDK-7101","startPrerequisitesTimer finish ");
                    DataProvider dataProvider8 = new DataProvider();
                    dataProvider8.setTitle(mContext.getString(R.string.sdk__agps_test_title));
                    dataProvider8.setTestID(7001);
                    LocationManager locationManager2 =
                            (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

                    // For AGPS with location on, the Wi-Fi alert text becomes the message.
                    if (appUtils.isFlightModeON(QuickCheckFOHActivity.this))
                        dataProvider8.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_aeroplane_alert_message));
                    else if (!appUtils.isLocationServiceEnabled(locationManager2))
                        dataProvider8.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_location_alert_message));
                    else
                        dataProvider8.setConfirmDialogMessage(mContext.getString(R.string.sdk__quick_check_test_wifi_alert_message));
                    showUserConfirmationDialog(dataProvider8);
                    break;
            }
        }
    }

    /**
     * SIM gate for tests 1004 and 1005. In flight mode robotics fails with 124 and otherwise
     * polling starts. With the SIM present the matching signal test starts, except that 1005 below
     * Android 7 (API 24) fails with 112 in robotics mode or shows showLowerOSVersionAlert. With no
     * SIM robotics fails with 127. Otherwise the same OS check applies to 1005, and every other
     * case shows an insert-SIM alert whose OK starts polling.
     */
    private void checkSIMCondition(int currentTestId) {
        if (appUtils.isFlightModeON(QuickCheckFOHActivity.this)) {
            if (isRoboticsOn) {
                buildResult(
                        2,
                        124);
            } else {
                startPrerequisitesTimer();
            }
        } else {
            if (appUtils.isSimPresent(currentTestId)) {
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        && (currentTestId == 1005)) {
                    // For Android below 7
                    if (isRoboticsOn) {
                        buildResult(
                                2,
                                112);
                    } else
                        showLowerOSVersionAlert();
                } else {
                    if (currentTestId == 1004) {
                        startCarrierSignal1();
                    } else if (currentTestId == 1005) {
                        startCarrierSignal2();
                    }
                }
            } else {
                if (isRoboticsOn) {
                    buildResult(
                            2,
                            127);
                } else {
                    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                            && (currentTestId == 1005)) {
                        // For Android below 7
                        showLowerOSVersionAlert();
                    } else {
                        String title = "";
                        String message = "";
                        if (currentTestId == 1004) {
                            title =
                                    getString(R.string.sdk__carrier_signal_one_test_alert_title_insert_sim);
                            message = getString(R.string.sdk__carrier_signal_one_test_alert_message_insert_sim);
                        } else if (currentTestId == 1005) {
                            title =
                                    getString(R.string.sdk__carrier_signal_two_test_alert_title_no_sim_card);
                            message =
                                    getString(R.string.sdk__carrier_signal_two_test_alert_message_no_sim_card);
                        }
                        showInfoAlertHomeUser(title, message);
                    }
                }
            }
        }
    }

    /**
     * Picks the permission set for the noise test by API level, as launchTest(int) does for 5003,
     * and then follows the shared audio path.
     */
    private void checkVersionSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // For Android 12 and above
            checkPermissionForAudio(
                    new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT
                    }, currentTestId);
        } else {
            // For Android 11 and below
            checkPermissionForAudio(
                    new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH
                    }, currentTestId);
        }
    }

    /**
     * Reports the Wi-Fi state and stores the WifiManager in mWifiManager; a null manager counts as
     * off.
     */
    private boolean isWiFiEnabled() {

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager != null) {
            if (mWifiManager.isWifiEnabled()) {
                LoggerSDK.getInstance()
                        .log(
                                QuickCheckFOHActivity.this,
                                Log.INFO,
                                TAG,
                                "isWiFiEnabled ",
                                "wifi is enabled ");
                return true;
            } else {
                LoggerSDK.getInstance()
                        .log(
                                QuickCheckFOHActivity.this,
                                Log.INFO,
                                TAG,
                                "isWiFiEnabled ",
                                "wifi is Off ");
                return false;
            }
        }
        return false;
    }

    /**
     * Location gate for AGPS. Location on with the GPS provider off starts the test. Location on
     * with the GPS provider also on records status 2 with 7102 instead. Location off follows the
     * same Google Play services split as checkLocationEnabled, except that robotics mode fails
     * with 7101.
     */
    private void checkLocationCondition() {
        Log.e("DSDK-7101","checkLocationCondition  ");
        LocationManager locationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        AppUtils appUtilsInstance = new AppUtils(mContext);
        if (appUtilsInstance.isLocationServiceEnabled(locationManager)) {
            Log.e("DSDK-7101","checkLocationCondition location enabled ");
            if (!appUtilsInstance.isGpsProviderEnabled(locationManager)) {
                Log.e("DSDK-7101","checkLocationCondition  isGpsProviderEnabled false");
                startAgpsTest();
            } else {

                buildResult(
                        7001, 2,
                        7102, null,
                        null, true);
            }
        } else {
            Log.e("DSDK-7101","checkLocationCondition  location not enabled ");
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "checkGpsEnabled ",
                            " isGooglePlayServicesAvailable "
                                    + appUtilsInstance.isGooglePlayServicesAvailable(QuickCheckFOHActivity.this));
            Log.e("DSDK-7101","checkLocationCondition  location not enabled >M ");
            if (appUtilsInstance.isGooglePlayServicesAvailable(QuickCheckFOHActivity.this)) {
                if (isRoboticsOn) {
                    buildResult(2, 7101);
                } else {
                    saveSettingChangeAction("LOCATION_SETTING", true);
                    isSettingPopUpOn = true;
                    new GpsUtils(this)
                            .turnGPSOn(
                                    new GpsUtils.onGpsListener() {
                                        @Override
                                        public void gpsStatus(boolean isGPSEnable) {
                                            // turn on GPS
                                            isGPS = isGPSEnable;
                                        }
                                    });
                }
            } else {
                // google service not enable
                if (isRoboticsOn) {
                    buildResult(2, 7101);
                } else
                    showLocationDialog(true);
            }

        }
    }

    /**
     * For 8004, a device without the front camera feature records 113 and returns. After that, an
     * invalid battery level per isBatteryLevelValid records 109; otherwise the camera activity
     * starts for currentTestId.
     */
    private void checkCameraExist(int testID) {
        if (testID == 8004) {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                buildResult(
                        8004,
                        2,
                        113,
                        null,
                        null,
                        true);
                return;
            }
        }

        AppUtils appUtilsInstance = new AppUtils(QuickCheckFOHActivity.this);
        if (appUtilsInstance.isBatteryLevelValid()) {
            startAutoCameraTest(currentTestId);
        } else
            buildResult(currentTestId, 2, 109, null, null, true);
    }

    /**
     * Granted permissions lead to checkCameraExist. Missing ones fail with 107 in robotics mode,
     * or open a request with isSettingPopUpOn set.
     */
    private void checkPermissionForCamera(String[] permission, int testID) {
        if (mRequestPermissionHandler.isPermissionGranted(QuickCheckFOHActivity.this, permission)) {
            checkCameraExist(testID);
        } else {
            if (isRoboticsOn) {
                buildResult(
                        2,
                        107
                );
            } else {
                isSettingPopUpOn = true;
                LoggerSDK.getInstance()
                        .log(
                                QuickCheckFOHActivity.this,
                                Log.INFO,
                                TAG,
                                "checkPermissionForCamera ",
                                "permission  request");
                handlePermission(
                        QuickCheckFOHActivity.this, permission, QuickCheckFOHActivity.this);
            }
        }
    }

    /**
     * Same gate for the audio tests, continuing to checkHeadphoneConnection.
     */
    private void checkPermissionForAudio(String[] permission, int testID) {
        if (mRequestPermissionHandler.isPermissionGranted(QuickCheckFOHActivity.this, permission)) {
            checkHeadphoneConnection();
        } else {
            if (isRoboticsOn) {
                buildResult(
                        2,
                        107
                );
            } else {
                isSettingPopUpOn = true;
                handlePermission(QuickCheckFOHActivity.this, permission, QuickCheckFOHActivity.this);
            }
        }
    }

    /**
     * Both audio tests need the headset unplugged. The test-specific text is passed as the alert's
     * message under a shared title, and robotics mode fails with 110. With no headset, the
     * matching test starts. Otherwise the alert's OK starts polling until the headset is removed.
     */
    private void checkHeadphoneConnection() {
        String title = "";
        if (currentTestId == 5003)
            title = getString(R.string.sdk__speaker_microphone_test_alert_message_remove_headset);
        else if (currentTestId == 5008)
            title = getString(R.string.sdk__noise_cancellation_test_alert_message_remove_headset);
        if (appUtils.isHeadphoneConnected()) {
            if (isRoboticsOn) {
                buildResult(
                        2,
                        110
                );
            } else {
                showInfoAlertHomeUser(
                        getString(R.string.sdk__generic_alert_title_disconnect_headphone),
                        title);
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
     * Compares used RAM, CPU and disk against the suite thresholds and records the outcome at
     * once, with no timer or test logic involved. Any value at or above its threshold records
     * status 0 with 41002; otherwise the result is status 1 with 41051. All six numbers are
     * attached as data.
     */
    private void startPerformanceTest() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startPerformanceTest ",
                            "");
            int ramThreshold = testParent.getPerformanceRamThreshold(this, 10001);
            int cpuThreshold = testParent.getPerformanceCpuThreshold(this, 10001);
            int diskThreshold = testParent.getPerformanceDiskThreshold(this, 10001);
            DeviceStatus deviceStatus = new DeviceStatus();
            int ramValue = deviceStatus.getUsedRamPercentage(this);
            // readTotalCpuUsage is scaled by 100, so a fraction of 0.42 becomes 42.0 for
            // comparison with the integer threshold.
            float cpuValue = ((float) deviceStatus.readTotalCpuUsage() * 100);
            float diskValue = deviceStatus.getUsedDiskSpace(this);
            HashMap<String, Object> lastMessage = new HashMap<>();
            lastMessage.put("Ram value", ramValue);
            lastMessage.put("Ram threshold value", ramThreshold);
            lastMessage.put("Cpu value", cpuValue);
            lastMessage.put("Cpu threshold value", cpuThreshold);
            lastMessage.put("Disk value", diskValue);
            lastMessage.put("Disk threshold value", diskThreshold);
            // Example: RAM at 85 against a threshold of 80 fails even when CPU and disk are under
            // theirs. While paused nothing is recorded. The entry was never moved to state 1, so
            // it stays at 0 and onResume runs it again.
            if (!isPause) {
                if ((ramValue >= ramThreshold || cpuValue >= cpuThreshold || diskValue >= diskThreshold)) {
                    buildResult(4010
                            , 0
                            , 41002
                            , lastMessage
                            , null,
                            true);

                } else {
                    buildResult(4010
                            , 1
                            , 41051
                            , lastMessage
                            , null,
                            true);
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startPerformanceTest ",
                    "excp " + e.getMessage()
            );
            // A failure while reading thresholds or device values records status 2 with 118 and
            // the exception, so the run continues.
            buildResult(4010,
                    2,
                    118,
                    null,
                    e,
                    true);

        }
    }


    /**
     * Info alert whose OK starts the prerequisite timer. No skip button is offered because no
     * negative listener is passed.
     */
    public void showInfoAlertHomeUser(String title, String message) {
        showAlert(
                title,
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface paramDialogInterface, int paramInt) {

                        startPrerequisitesTimer();
                    }
                },
                null);
    }

    /**
     * Yes records status 0 with 106. Skip, shown only when the suite allows it, records 2 with
     * 117. Both advance the run. No puts this entry back to state 0 and calls initTest, which
     * relaunches it.
     */
    public void showUserConfirmationDialog(DataProvider dataProvider) {

        try {
            if (!isFinishing()) {

                final AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(QuickCheckFOHActivity.this, R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(dataProvider.getTitle());
                alertDialogBuilder.setMessage(dataProvider.getConfirmDialogMessage());

                alertDialogBuilder.setPositiveButton(
                        getString(R.string.sdk__generic_confirm_dialog_yes),
                        (dialogInterface, index) -> {
                            dialogInterface.dismiss();
                            // The id comes from dataProvider, so the answer is filed under the
                            // test the dialog was built for.
                            int currentTestId = dataProvider.getTestID();
                            buildResult(currentTestId
                                    , 0
                                    , 106
                                    , null, null, true);
                        });
                if (new JsonUtil().isSkipVisible(QuickCheckFOHActivity.this))
                    alertDialogBuilder.setNeutralButton(
                            getString(R.string.sdk__generic_skip),
                            (dialogInterface, index) -> {
                                int currentTestId = dataProvider.getTestID();
                                buildResult(currentTestId
                                        , 2
                                        , 117
                                        , null, null, true);
                                dialogInterface.dismiss();
                            });
                alertDialogBuilder.setNegativeButton(
                        getString(R.string.sdk__generic_confirm_dialog_no),
                        (dialogInterface, index) -> {
                            dialogInterface.dismiss();
                            // No relies on currentTestIndex still pointing at the dialog's test.
                            // State 0 lets initTest pick this entry again.
                            QuickCheckModel item = testModelArrayList.get(currentTestIndex);
                            item.setTestState(0);
                            testModelArrayList.set(currentTestIndex, item);
                            initTest();
                        });

                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                // Button captions are forced to capitals after show, once getButton can find the
                // buttons.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
                new SDKColorConfig(this).applyColorToAlertButtons(alertDialog);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both OK and Skip clear the mobile-data flag and call clickNext again, which then moves on to
     * the confirm result. Skip appears only when the suite allows it.
     */
    private void showMobileDataTurnOffDialog() {
        showAlert(
                getString(R.string.sdk__mobile_data_test_title),
                getString(R.string.sdk__android_mobile_data_test_alert_message_turn_off_mobile_data),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                        isMobileDataTurnOnByUser = false;
                        clickNext();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                        isMobileDataTurnOnByUser = false;
                        clickNext();
                    }
                });
    }

    /**
     * Builds a non-cancelable alert and keeps it in dialog so that later gates can dismiss it. A
     * null positive listener leaves out OK, and the negative listener becomes a Skip button only
     * when isSkipVisible holds. Nothing is shown once the activity is finishing.
     */
    private void showAlert(
            String title,
            String message,
            DialogInterface.OnClickListener positiveButton,
            DialogInterface.OnClickListener negativeButton) {
        try {
            if (!isFinishing()) {
                final AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(QuickCheckFOHActivity.this, R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(message);

                JsonUtil jsonUtil = new JsonUtil();
                if (positiveButton != null) {
                    alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), positiveButton);
                }
                if (negativeButton != null && jsonUtil.isSkipVisible(QuickCheckFOHActivity.this)) {
                    alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), negativeButton);
                }
                dialog = alertDialogBuilder.create();
                dialog.show();
                new SDKColorConfig(this).applyColorToAlertButtons(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user to location settings, to turn location on when turnGPSOn holds and off
     * otherwise. If no activity handles the location settings intent, the general settings screen
     * opens instead under the same request code. In the turn-on case Skip fails the current test
     * with 117. In the turn-off case Skip clears the flag and calls clickNext to go on.
     */
    private void showLocationDialog(boolean turnGPSOn) {
        Log.e("DSDK-7101","showLocationDialog  ");
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(QuickCheckFOHActivity.this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__quick_check_test_title));
        if (turnGPSOn)
            builder.setMessage(
                    getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request));
        else
            builder.setMessage(
                    getString(R.string.sdk__assisted_gps_test_alert_message_turn_off_location));

        builder.setPositiveButton(
                getString(R.string.sdk__generic_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        if (intent.resolveActivity(getApplication().getPackageManager()) != null) {
                            // Find the activity handler to start
                            if (turnGPSOn) {
                                startActivityForResult(intent, GPS_REQUEST_CODE);
                            } else {
                                isGpsEnabledByUser = false;
                                startActivityForResult(intent, GPS_OFF_REQUEST_CODE);
                            }
                        } else {
                            intent = new Intent(Settings.ACTION_SETTINGS);
                            if (turnGPSOn) {
                                startActivityForResult(intent, GPS_REQUEST_CODE);
                            } else {
                                isGpsEnabledByUser = false;
                                startActivityForResult(intent, GPS_OFF_REQUEST_CODE);
                            }
                        }
                    }
                });
        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isSkipVisible(QuickCheckFOHActivity.this)) {
            builder.setNegativeButton(
                    getString(R.string.sdk__generic_skip),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            if (turnGPSOn) {
                                isGpsEnabledByUser = false;
                                buildResult(currentTestId
                                        , 2
                                        , 117
                                        , null, null, true);
                            } else {
                                paramDialogInterface.dismiss();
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
     * Shown for the second SIM test below Android 7. OK records status 2 with 112 and advances the
     * run.
     */
    public void showLowerOSVersionAlert() {
        final AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(QuickCheckFOHActivity.this, R.style.AlertDialogStyle);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(
                getString(R.string.sdk__carrier_signal_two_test_title));
        alertDialogBuilder.setMessage(
                getString(R.string.sdk__carrier_signal_two_test_os_version_supported));
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok),
                (dialog, which) -> {
                    buildResult(1005
                            , 2
                            , 112
                            , null, null, true);
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(alertDialog);
    }

    /**
     * Last step for results from test logic and child activities. Non-video results are rebuilt
     * through ResultBuilder from their status, reason and data. Start, end and duration are then
     * taken from childTestStartTime and the clock, replacing any values the result carried.
     * updateUi receives the result after EXECUTE_CONFIRM_DELAY (1500 ms) with shouldExecuteNext
     * true.
     */
    private void executeConfirm(Result result) {
        int currentTestID = result.getTestId();
        LoggerSDK.getInstance()
                .log(
                        mContext,
                        Log.INFO,
                        TAG,
                        "executeConfirm ",
                        "testId " + currentTestID);
        ResultBuilder resultBuilder = new ResultBuilder();
        // video results are kept as returned
        if (result.getTestId() != 8007
                && result.getTestId() != 8008) {
            result =
                    resultBuilder.getResult(
                            result.getTestResult(),
                            result.getReasonCode(),
                            result.getData(),
                            null,
                            result.getTestId());
        }
        result.setTestStartTime(childTestStartTime);
        result.setTestEndTime(System.currentTimeMillis());
        result.setTestDuration(System.currentTimeMillis() - childTestStartTime);
        // result is reassigned above, so the Runnable needs an effectively final copy to capture.
        Result finalResult = result;
        Handler conformDelay = new Handler();
        conformDelay.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        updateUi(finalResult, currentTestID, finalResult.getTestResult(), true);
                    }
                },
                EXECUTE_CONFIRM_DELAY);
    }

    /**
     * Handles Next in a fixed order. If location was turned on for a test, it asks to turn it off;
     * else if mobile data was turned on, it asks to turn that off; else it hands
     * completeTestResult to setTestConfirmResult. Each dialog clears its flag and calls clickNext
     * again, so the chain ends at the confirm result. Example: with both flags set, the location
     * prompt comes first, then the mobile-data prompt, then the result.
     */
    private void clickNext() {
        LoggerSDK.getInstance().log(
                QuickCheckFOHActivity.this,
                Log.INFO,
                TAG,
                "clickNext ",
                ""
        );
        if (isGpsEnabledByUser) {
            showLocationDialog(false);
        } else if (isMobileDataTurnOnByUser) {
            showMobileDataTurnOffDialog();
        } else {
            setTestConfirmResult(completeTestResult);
        }
    }

    /**
     * True when AppUtils reports the location service on.
     */
    private boolean isLocationON() {
        LocationManager locationManager =
                (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (appUtils.isLocationServiceEnabled(locationManager)) {
            return true;
        }
        return false;
    }

    /**
     * Below API 29 this reports true without reading the Wi-Fi state, so the Wi-Fi prerequisite is
     * met as soon as location is on.
     */
    private boolean isWifiON() {
        WifiManager wifiManager =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        } else if (wifiManager.isWifiEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Bluetooth counts as on when the adapter exists and is enabled, or when
     * isBluetoothAutoONOFFSupported holds. Without an adapter it is off.
     */
    public final boolean isBluetoothON() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (bluetoothAdapter != null)
                && (bluetoothAdapter.isEnabled() || appUtils.isBluetoothAutoONOFFSupported(mContext));
    }

    /**
     * Stops polling and drops the timer; it does nothing when no timer is held.
     */
    private void cancelPrerequisitesTimer() {
        Log.e("DSDK-7101","cancelPrerequisitesTimer");
        if (prerequisitesTimer != null) {
            prerequisitesTimer.cancel();
            prerequisitesTimer = null;
        }
    }

    /**
     * Wi-Fi gate shared by the Wi-Fi and AGPS tests. With Wi-Fi on, the matching test starts. With
     * Wi-Fi off from API 29, robotics mode fails with 2204, and otherwise an alert's OK starts
     * polling. Below API 29 Wi-Fi need not be on: AGPS first calls turnONWif, and the Wi-Fi test
     * starts as it is. A null WifiManager records 118.
     */
    private void checkWifiState() {
        Log.e("DSDK-7101","checkWifiState");
        WifiManager wifiManager =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            if (wifiManager.isWifiEnabled()) {
                if (currentTestId == 7001)
                    startAgpsTest();
                else
                    startWifiTest();
            } else {
                Log.e("DSDK-7101","wifi is not enabled");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (isRoboticsOn) {
                        buildResult(2, 2204);
                    } else {
                        showAlertToTurnOnWifiFOH();
                    }
                } else {
                    Log.e("DSDK-7101","wifi is not enabled < Q");
                    if (currentTestId == 7001){
                        turnONWif();
                        startAgpsTest();

                    }else {
                        startWifiTest();
                    }
                }
            }
        } else {
            buildResult(
                    currentTestId,
                    2,
                    118,
                    null,
                    null,
                    true);
        }
    }

    /**
     * Starts the Bluetooth test when the adapter is enabled or can be switched automatically.
     * Otherwise robotics fails with 1201, and the user gets an alert whose OK starts polling. No
     * adapter records 118.
     */
    private void checkBluetoothState() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()){
                startBluetoothTest();
            }else if (appUtils.isBluetoothAutoONOFFSupported(mContext)) {
                startBluetoothTest();
            } else {
                if (isRoboticsOn) {
                    buildResult(2, 1201);
                } else {
                    showAlertToTurnOnBluetooth();
                }
            }
        } else {
            buildResult(
                    1002,
                    2,
                    118,
                    null,
                    null,
                    true);
        }
    }

    /**
     * Before the mobile data test, outside robotics mode, Wi-Fi is switched off when it is on and
     * isWifiAutoONOFFSupported holds. isWifiTurnedOff records this so that turnONWif can switch it
     * back. The network is examined on the main looper 1000 ms later rather than at once. Any
     * error from setWifiEnabled is ignored.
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
                    } catch (Exception exception) {
                    }
                }
            }
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMobileNetwork();
            }
        }, 1000);
    }

    /**
     * With a SIM, robotics mode with Wi-Fi still on fails with 301. A mobile NetworkInfo that
     * exists but is not connected fails with 1301 in robotics mode, or asks the user to turn
     * mobile data on. Anything else, including a null NetworkInfo, starts the test. Without a SIM,
     * Wi-Fi is restored outside robotics mode; then robotics fails with 127, or an insert-SIM
     * alert starts polling on OK.
     */
    private void checkMobileNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        AppUtils appUtilsInstance = new AppUtils(QuickCheckFOHActivity.this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtilsInstance.isSimPresent(1003)) {
            if ((isRoboticsOn && isWiFiEnabled())) {
                buildResult(2, 301);
            } else {
                NetworkInfo[] networkInfo = {connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)};
                if (networkInfo[0] != null
                        && !networkInfo[0].isConnectedOrConnecting()) {
                    if (isRoboticsOn) {
                        buildResult(2, 1301);
                    } else {
                        try {
                            if (!isFinishing()) {
                                final AlertDialog.Builder alertDialogBuilder =
                                        new AlertDialog.Builder(QuickCheckFOHActivity.this, R.style.AlertDialogStyle);
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setTitle(getString(R.string.sdk__mobile_data_test_title));
                                alertDialogBuilder.setMessage(getString(R.string.sdk__android_mobile_data_test_alert_message_turn_on_mobile_data));
                                alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                                // The flag is set before polling starts, so
                                                // clickNext later asks the user to turn mobile data
                                                // off again.
                                                isMobileDataTurnOnByUser = true;
                                                startPrerequisitesTimer();
                                            }
                                        });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    startMobileData();
                }
            }
        } else {
            if (!isRoboticsOn)
                turnONWif();
            if (isRoboticsOn) {
                buildResult(2, 127);
            } else {
                showAlert(getString(R.string.sdk__mobile_data_test_title), getString(R.string.sdk__make_call_test_insert_active_sim), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPrerequisitesTimer();
                    }
                }, null);
            }
        }
    }

    /**
     * Alert asking for Bluetooth to be turned on; OK starts polling before dismissing. Any earlier
     * dialog is closed first.
     */
    private void showAlertToTurnOnBluetooth() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            if (!isFinishing()) {
                final AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(QuickCheckFOHActivity.this, R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(
                        getString(R.string.sdk__bluetooth_connection_test_alert_title_turn_on_bluetooth));
                alertDialogBuilder.setMessage(
                        getString(R.string.sdk__bluetooth_test_alert_message_go_to_settings_boh));
                alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok),
                        (dialog, which) -> {
                            startPrerequisitesTimer();
                            dialog.dismiss();
                        });
                dialog = alertDialogBuilder.create();
                dialog.show();
                new SDKColorConfig(this).applyColorToAlertButtons(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert asking for Wi-Fi to be turned on; OK starts polling before dismissing. The log lines
     * record the pause and prompt flags at the moment it is shown.
     */
    private void showAlertToTurnOnWifiFOH() {
        Log.e("DSDK-7101","showAlertToTurnOnWifiFOH");
        Log.e("DSDK-7101","showAlertToTurnOnWifiFOH isSettingPopUpOn "+isSettingPopUpOn);
        Log.e("DSDK-7101","showAlertToTurnOnWifiFOH isPause "+isPause);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            if (!isFinishing()) {
                final AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(QuickCheckFOHActivity.this, R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(
                        getString(R.string.sdk__wifi_connection_test_alert_title_turn_on_wifi));
                alertDialogBuilder.setMessage(
                        getString(R.string.sdk__wifi_test_alert_message_go_to_settings_boh));
                alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok),
                        (dialog, which) -> {
                            startPrerequisitesTimer();
                            dialog.dismiss();
                        });
                dialog = alertDialogBuilder.create();
                dialog.show();
                new SDKColorConfig(this).applyColorToAlertButtons(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches Wi-Fi back on after checkMobileData turned it off, and does nothing unless
     * isWifiTurnedOff is set. The flag is cleared, then set again around the enable request when
     * Wi-Fi is off and can be switched automatically. If Wi-Fi is already on, the flag stays
     * cleared. Exceptions are logged.
     */
    private void turnONWif() {
        try {
            if (!isWifiTurnedOff) {
                return;
            }
            mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager == null) {
                return;
            }
            isWifiTurnedOff = false;
            if (!mWifiManager.isWifiEnabled() && appUtils.isWifiAutoONOFFSupported(mContext)) {
                Log.e("WIFI_ISSUE", "startWifiInstruction Q and above");
                try {
                    isWifiTurnedOff = true;
                    mWifiManager.setWifiEnabled(true);
                } catch (Exception exception) {
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "turnONWif ",
                    "excp " + e.getMessage()
            );
        }
    }

    /**
     * Starts the time limit for the current test: 60 s for 5003, otherwise the suite timeout, plus
     * one second, ticking every EXECUTION_COUNTDOWN_INTERVAL. Example: 5003 runs for (60 + 1) *
     * 1000 = 61000 ms. It writes the shared timeout field, which the prerequisite timer also
     * reads.
     */
    private void startTimer() {
        LoggerSDK.getInstance().log(
                QuickCheckFOHActivity.this,
                Log.INFO,
                TAG,
                "startTimer ",
                "currentTestId " + currentTestId
        );
        if (currentTestId == 5003)
            timeout = 60;
        else
            timeout = new JsonUtil().getTestTimeOut(QuickCheckFOHActivity.this, 10001);

        executionTimer = new ExecutionTimer((timeout + 1) * 1000, EXECUTION_COUNTDOWN_INTERVAL);
        executionTimer.start();
    }

    /**
     * Gets the Wi-Fi TestClass and marks the entry running before execute, so onPause and initTest
     * see it as in progress; then it starts the time limit. A null class records 118. The
     * Bluetooth, mobile data, gyroscope, barometer, light and AGPS starts follow the same order.
     */
    private void startWifiTest() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startWifiTest ",
                            " ");

            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClass(
                                    1001,
                                    true);
            if (testLogicClass != null) {

                QuickCheckModel item =
                        testModelArrayList.get(
                                currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(1001
                        , 2
                        , 118
                        , null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startWifiTest ",
                    "excp " + e.getMessage()
            );
        }
    }

    private void startBluetoothTest() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startBluetoothTest ",
                            " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClass(
                                    1002,
                                    true);
            if (testLogicClass != null) {
                QuickCheckModel item =
                        testModelArrayList.get(
                                currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(1002
                        , 2
                        , 118
                        , null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startBluetoothTest ",
                    "excp " + e.getMessage()
            );
        }
    }

    private void startMobileData() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startMobileData ",
                            " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClass(
                                    1003,
                                    true);
            if (testLogicClass != null) {
                QuickCheckModel item =
                        testModelArrayList.get(
                                currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(1003
                        , 2
                        , 118
                        , null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startMobileData ",
                    "excp " + e.getMessage()
            );
        }
    }

    /**
     * Uses getTestClassForQuickCheck and, unlike the Wi-Fi start, marks state 1 after execute
     * returns. The second SIM and speaker starts follow the same order.
     */
    private void startCarrierSignal1() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startCarrierSignal1 ",
                            " ");

            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClassForQuickCheck(
                                    1004,
                                    true);
            if (testLogicClass != null) {

                testLogicClass.execute();
                QuickCheckModel item =
                        testModelArrayList.get(
                                currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                startTimer();
            } else {
                buildResult(1004
                        , 2
                        , 118
                        , null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startCarrierSignal1 ",
                    "excp " + e.getMessage()
            );
        }
    }

    private void startCarrierSignal2() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startCarrierSignal2 ",
                            " ");

            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClassForQuickCheck(
                                    1005,
                                    true);
            if (testLogicClass != null) {

                testLogicClass.execute();
                QuickCheckModel item = testModelArrayList.get(currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                startTimer();
            } else {
                buildResult(1005
                        , 2
                        , 118
                        , null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startCarrierSignal2 ",
                    "excp " + e.getMessage()
            );
        }
    }

    /**
     * Runs on this activity's sensor listener. After the accelerometer feature check it registers
     * for TYPE_ACCELEROMETER, marks the entry running and starts the time limit. onSensorChanged
     * decides the result, and a device without the feature records 113.
     */
    private void startAccelerometerTest() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startAccelerometerTest ",
                            " ");

            if (checkSensorAvailability("android.hardware.sensor.accelerometer")) {
                sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
                initAccelerometerSensor();
                QuickCheckModel item =
                        testModelArrayList.get(
                                currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                startTimer();
            } else
                buildResult(3001
                        , 2
                        , 113
                        , null, null, true);

        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startAccelerometerTest ",
                    "excp " + e.getMessage()
            );
        }
    }

    /**
     * Uses the field sensorManager, which startAccelerometerTest sets just before.
     */
    private void initAccelerometerSensor() {
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(
                QuickCheckFOHActivity.this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Needs both the compass feature and at least one TYPE_ORIENTATION sensor; the first one
     * listed is registered. Missing either records 113. Exceptions, including any from the logging
     * itself, are only logged.
     */
    private void startCompassTest() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startCompassTest ",
                            " ");
            boolean isCompassAvailable =
                    checkSensorAvailability("android.hardware.sensor.compass");
            sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
            List<Sensor> mSensors = null;
            if (sensorManager != null) {
                mSensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
            }

            if (isCompassAvailable && (mSensors != null) && (mSensors.size() > 0)) {
                initCompassSensor();
                QuickCheckModel item =
                        testModelArrayList.get(
                                currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                startTimer();
            } else
                buildResult(3003
                        , 2
                        , 113
                        , null, null, true);

        } catch (Exception e) {
            try {
                LoggerSDK.getInstance().log(
                        QuickCheckFOHActivity.this,
                        Log.INFO,
                        TAG,
                        "startCompassTest ",
                        "excp " + e.getMessage()
                );
            } catch (Exception e1) {
                LoggerSDK.getInstance().log(
                        QuickCheckFOHActivity.this,
                        Log.INFO,
                        TAG,
                        "startCompassTest ",
                        "excp1 " + e1.getMessage());
            }
        }
    }

    private void initCompassSensor() {
        LoggerSDK.getInstance().log(
                mContext,
                Log.INFO,
                TAG,
                "initCompassSensor ",
                ""
        );
        mSensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(
                QuickCheckFOHActivity.this, mSensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Runs through a TestClass; a null class records 118.
     */
    private void startGyroscopeSensor() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startGyroscopeSensor ",
                            " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClass(
                                    3005,
                                    true);
            if (testLogicClass != null) {
                QuickCheckModel item = testModelArrayList.get(currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(3005
                        , 2
                        , 118
                        , null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startGyroscopeSensor ",
                    "excp " + e.getMessage()
            );
        }
    }

    /**
     * Checks for a magnetic field sensor with a local SensorManager, then registers through
     * initMagnetometerSensor, which uses the field sensorManager set by initTest. A null local
     * manager does nothing.
     */
    private void startMagnetometer() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startMagnetometer ",
                            " ");
            SensorManager sensorManager =
                    (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                if (magnetometer != null) {
                    initMagnetometerSensor();
                    QuickCheckModel item =
                            testModelArrayList.get(
                                    currentTestIndex);
                    item.setTestState(1);
                    testModelArrayList.set(currentTestIndex, item);
                    startTimer();
                } else {
                    buildResult(3006
                            , 2,
                            113
                            , null, null, true);
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startMagnetometer ",
                    "excp " + e.getMessage()
            );
        }
    }

    /**
     * Registers this activity for the default magnetic field sensor at the normal rate.
     */
    private void initMagnetometerSensor() {
        mMagnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(
                QuickCheckFOHActivity.this, mMagnetometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void startBarometer() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startBarometer ",
                            " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClass(
                                    3007,
                                    true);
            if (testLogicClass != null) {
                QuickCheckModel item = testModelArrayList.get(currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(3007
                        , 2
                        , 118
                        , null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startBarometer ",
                    "excp " + e.getMessage()
            );
        }
    }

    /**
     * Unlike most start methods, an exception here also records 118 with the exception, so the run
     * still moves on.
     */
    private void startLightSensorTest() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startLightSensorTest ",
                            " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClass(
                                    3004,
                                    true);
            if (testLogicClass != null) {
                QuickCheckModel item = testModelArrayList.get(currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(3004
                        , 2
                        , 118
                        , null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startLightSensorTest ",
                    "excp " + e.getMessage()
            );
            buildResult(3004
                    , 2
                    , 118
                    , null, e, true);
        }
    }

    /**
     * Runs through getTestClassForQuickCheck. startTimer gives this test the fixed 60-second limit
     * instead of the suite timeout.
     */
    private void startSpeakerMicrophone() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startSpeakerMicrophone ",
                            " ");

            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClassForQuickCheck(
                                    5003,
                                    true);
            if (testLogicClass != null) {

                testLogicClass.execute();
                QuickCheckModel item =
                        testModelArrayList.get(
                                currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                startTimer();
            } else {
                buildResult(5003
                        , 2
                        , 118
                        , null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startSpeakerMicrophone ",
                    "excp " + e.getMessage()
            );
        }
    }

    /**
     * Marks the entry running before execute, as the Wi-Fi start does, even though it uses
     * getTestClassForQuickCheck like the speaker test.
     */
    private void startNoiseCancellation() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startNoiseCancellation ",
                            " ");

            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClassForQuickCheck(
                                    5008,
                                    true);
            if (testLogicClass != null) {
                QuickCheckModel item =
                        testModelArrayList.get(
                                currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(5008
                        , 2
                        , 118
                        , null, null, true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startNoiseCancellation ",
                    "excp " + e.getMessage()
            );
        }
    }


    /**
     * Reads the battery temperature and compares it to the suite threshold, which defaults to 45.
     * A suite string of NA or an unreadable threshold keeps 45. At or above the threshold records
     * status 0 with 6201, and below it status 1 with 6251; both attach the two numbers. Example:
     * 47 against 45 gives status 0. While paused nothing is recorded, and any other exception
     * records 118.
     */
    private void startBatteryTempTest() {
        try {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startBatteryTempTest ",
                    " ");
            int batTemp = DeviceInfo.getInstance().getBatteryTemp();
            DeviceInfo.getInstance().getDeviceBatteryHealth();

            JsonUtil jsonUtil = new JsonUtil();
            int tempThreshold = 45;
            String testSuite = jsonUtil.getTestSuite(this);
            if (!testSuite.equals("NA")) {
                Configuration conf = Configuration.defaultConfiguration();
                DocumentContext jsonContext = JsonPath.using(conf).parse(testSuite);
                try {
                    SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
                    String batTempThresholdJsonPath =
                            sdkTestConfigConstant.getTestBatteryTempThresholdPathAsChildTest(
                                    10001, 6002);
                    Object object = jsonContext.read(batTempThresholdJsonPath);

                    if (object instanceof JSONArray) {
                        tempThreshold = (int) ((JSONArray) object).get(0);
                    }
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startBatteryTempTest ",
                            "excp " + e.getMessage());
                }
            }
            HashMap<String, Object> lastMessage = new HashMap<>();
            lastMessage.put("Current Battery Temperature", batTemp);
            lastMessage.put("Threshold Battery Temperature", tempThreshold);
            if (!isPause) {
                if (batTemp >= tempThreshold) {
                    buildResult(6002
                            , 0
                            , 6201
                            , lastMessage
                            , null,
                            true);
                } else {
                    buildResult(6002
                            , 1
                            , 6251
                            , lastMessage
                            , null,
                            true);
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startBatteryTempTest ",
                    "excp1 " + e.getMessage()
            );
            buildResult(
                    6002
                    , 2
                    , 118
                    , null, e,
                    true);
        }
    }

    /**
     * Runs the AGPS TestClass with the suite time limit; a null class records 118.
     */
    private void startAgpsTest() {
        try {
            Log.e("DSDK-7101","startAgpsTest");
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startAgpsTest ",
                            " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClass(
                                    7001,
                                    true);
            if (testLogicClass != null) {
                QuickCheckModel item = testModelArrayList.get(currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                testLogicClass.execute();
                startTimer();
            } else {
                buildResult(7001
                        , 2
                        , 118
                        , null, null,
                        true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startAgpsTest ",
                    "excp " + e.getMessage()
            );
        }
    }

    /**
     * The SD card TestClass runs without startTimer, so no time limit applies, and ExecutionTimer
     * has no case for 4013.
     */
    private void startSDCard() {
        try {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startSDCard ",
                            " ");
            RunLogicBuilder runLogicBuilder = new RunLogicBuilder(mContext);
            testLogicClass =
                    runLogicBuilder
                            .getTestClass(
                                    4013,
                                    true);
            if (testLogicClass != null) {
                QuickCheckModel item =
                        testModelArrayList.get(
                                currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                testLogicClass.execute();
            } else {
                buildResult(4013
                        , 2
                        , 118
                        , null, null,
                        true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startSDCard ",
                    "excp " + e.getMessage()
            );
        }
    }

    /**
     * Launches the camera activity built by ActivityIntentBuilder for currentTestId with testJson.
     * The entry goes to state 1 first so that onPause keeps it, and the result returns under
     * CAMERA_REQUEST_CODE. If no intent is built, 118 is recorded under testID.
     */
    private void startAutoCameraTest(int testID) {
        try {
            LoggerSDK.getInstance().log(
                    QuickCheckFOHActivity.this,
                    Log.INFO,
                    TAG,
                    "startTimer ",
                    "testId " + currentTestId
            );
            ActivityIntentBuilder intentBuilder = new ActivityIntentBuilder(QuickCheckFOHActivity.this, true);
            Intent cameraIntent = intentBuilder.getIntent(currentTestId, testJson);
            if (cameraIntent != null) {
                QuickCheckModel item = testModelArrayList.get(currentTestIndex);
                item.setTestState(1);
                testModelArrayList.set(currentTestIndex, item);
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
            } else {
                buildResult(testID
                        , 2
                        , 118
                        , null
                        , null,
                        true);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startAutoCameraTest ",
                            "excp " + e.getMessage());
        }
    }

    /**
     * Needs the autofocus camera feature; without it, 113 is recorded.
     */
    private void checkAutoFocusExist() {
        if (!getApplicationContext()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            buildResult(
                    8012,
                    2,
                    113, null, null, true);
        } else
            startAutoFocusTest();
    }

    /**
     * Same launch as the camera tests, with the result returned under AUTO_FOCUS_REQUEST_CODE.
     */
    private void startAutoFocusTest() {
        ActivityIntentBuilder intentBuilder = new ActivityIntentBuilder(this, true);
        Intent cameraIntent = intentBuilder.getIntent(currentTestId, testJson);
        if (cameraIntent != null) {
            QuickCheckModel item = testModelArrayList.get(currentTestIndex);
            item.setTestState(1);
            testModelArrayList.set(currentTestIndex, item);
            startActivityForResult(cameraIntent, AUTO_FOCUS_REQUEST_CODE);
        } else {
            buildResult(currentTestId
                    , 2
                    , 118, null
                    , null, true);
        }
    }

    /**
     * Builds the intent for 8007 or 8008 and flags it with quick_check_intent. Any other id, or no
     * intent, records 118. Results return under AUTO_VIDEO_REQUEST_CODE.
     */
    private void startAutoVideoBackTest(int testID) {
        try {
            ActivityIntentBuilder intentBuilder = new ActivityIntentBuilder(QuickCheckFOHActivity.this, true);
            Intent autoVideoIntent = null;
            if (testID == 8007) {
                autoVideoIntent = intentBuilder.getIntent(8007, testJson);
            } else if (testID == 8008) {
                autoVideoIntent = intentBuilder.getIntent(8008, testJson);
            }
            if (autoVideoIntent == null) {
                buildResult(testID, 2, 118, null, null, true);
                return;
            }
            autoVideoIntent.putExtra("quick_check_intent", true);
            QuickCheckModel item = testModelArrayList.get(currentTestIndex);
            item.setTestState(1);
            testModelArrayList.set(currentTestIndex, item);
            startActivityForResult(autoVideoIntent, AUTO_VIDEO_REQUEST_CODE);
        } catch (Exception e) {
            LoggerSDK.getInstance()
                    .log(
                            QuickCheckFOHActivity.this,
                            Log.INFO,
                            TAG,
                            "startAutoVideoBackTest ",
                            "excp " + e.getMessage());
        }
    }

    /**
     * True when the package manager reports the named system feature.
     */
    private boolean checkSensorAvailability(String sensorName) {
        if (getPackageManager().hasSystemFeature(sensorName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One listener serves three sensor tests, chosen by currentTestId and the sensor type. Nothing
     * happens while paused or once the entry is in state 2. Each passing reading removes the
     * listener and records status 1. buildResult also marks the entry done, so readings that
     * arrive before the removal takes effect are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d(TAG, "onSensorChanged currentTestId " + currentTestId);
        if (!isPause) {
            if (currentTestId == 3003) {
                if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                    int growth_state = 0;
                    growth_state = testModelArrayList.get(currentTestIndex).getTestState();
                    if (growth_state == 0 || growth_state == 1) {
                        int offset = 0;
                        int degree = Math.round(event.values[0]);
                        float value = event.values[0];
                        // The first reading is kept in firstVal and later ones go to lastVal; the
                        // check passes once a later reading differs. Example: 120.4 and then 120.4
                        // again waits, and then 121.7 passes with Math.round(121.7) = 122 as the
                        // reported value. A first reading of exactly 0.0 leaves firstVal unset, so
                        // the next reading becomes firstVal.
                        if (firstVal == 0.0f) {
                            firstVal = value;
                        } else {
                            lastVal = value;
                        }
                        if (lastVal != 0.0f && firstVal != lastVal) {
                            compassSensorValue = degree - offset;
                            HashMap<String, Object> lastMessage = new HashMap<>();
                            lastMessage.put("Compass sensor value", compassSensorValue);
                            deinitSensor();
                            buildResult(
                                    3003
                                    , 1
                                    , 3351
                                    , lastMessage
                                    , null,
                                    true);
                        }
                    }
                }
            }

            if (currentTestId == 3001) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    int growth_state = 0;
                    growth_state = testModelArrayList.get(currentTestIndex).getTestState();
                    if (growth_state == 0 || growth_state == 1) {
                        final float xAxis = event.values[0];
                        final float yAxis = event.values[1];
                        final float zAxis = event.values[2];
                        // Passes once all three axes are non-zero in one reading; no data is
                        // attached.
                        if (xAxis != 0 && yAxis != 0 && zAxis != 0) {
                            deinitSensor();
                            buildResult(
                                    3001
                                    , 1
                                    , 3151
                                    , null
                                    , null,
                                    true);
                        }
                    }
                }
            }
            if (currentTestId == 3006 && event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                int growth_state = 0;
                growth_state = testModelArrayList.get(currentTestIndex).getTestState();
                if (growth_state == 0 || growth_state == 1) {
                    final float x = event.values[0];
                    final float y = event.values[1];
                    final float z = event.values[2];
                    final double magnitude = Math.sqrt(x * x + y * y + z * z);
                    // Passes once all three axes are non-zero and reports the three values as
                    // data.
                    if (x != 0 && y != 0 && z != 0) {
                        HashMap<String, Object> lastMessage = new HashMap<>();
                        lastMessage.put("X-axis", x);
                        lastMessage.put("Y-axis", y);
                        lastMessage.put("Z-axis", z);
                        lastMessage.put("Is sensor change", true);
                        deinitSensor();
                        buildResult(
                                3006
                                , 1
                                , 3651
                                , lastMessage
                                , null,
                                true);
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Unregisters this activity from every sensor and clears sensorManager; initTest fetches it
     * again.
     */
    private void deinitSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(QuickCheckFOHActivity.this);
            sensorManager = null;
        }
    }

    /**
     * SD card gate: when a path is present the test starts. Otherwise robotics fails with 41301,
     * and the user gets an insert alert whose OK polls for the card.
     */
    private void checkSdCardPresent() {
        AppUtils appUtilsInstance = new AppUtils(QuickCheckFOHActivity.this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtilsInstance.getSdCardPath() != null) {
            startSDCard();
        } else {
            if (isRoboticsOn)
                buildResult(2, 41301);
            else
                showInfoAlertHomeUser(
                        getString(R.string.sdk__sd_card_test_alert_title_insert_sd_card),
                        getString(R.string.sdk__sd_card_test_alert_message_insert_sd_card));
        }
    }

    /**
     * Stops all work in this order: test logic, TestParent listener, sensors, execution timer,
     * prerequisite timer. terminateExecution must come before cancelTimer, because cancelTimer
     * drops testLogicClass.
     */
    private void finishTest() {

        terminateExecution();
        disposeListner();
        deinitSensor();
        cancelTimer();
        cancelPrerequisitesTimer();
    }

    public void disposeListner() {
        if (testParent != null) {
            testParent.dispose();
        }
    }

    /**
     * Stops everything, then asks on the UI thread whether to stop after a fatal failure. Yes tags
     * the result isEarlyExit true and No tags it false. If Next was already pressed, either answer
     * hands the result to setTestConfirmResult. Otherwise Yes fills every remaining test with 147
     * and builds an indeterminate -147 result from mResultList. No rebinds TestParent and calls
     * initTest, which starts the next entry in state 0.
     */
    @Override
    public void showFatalTestContinueDialog(Result result) {
        finishTest();
        QuickCheckFOHActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(QuickCheckFOHActivity.this,
                        R.style.AlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
                builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
                builder.setPositiveButton(
                        getString(R.string.sdk__generic_yes),
                        (dialogInterface, index) -> {
                            HashMap<String, Object> map = new HashMap<>();
                            if (result != null) {
                                if (result.getData() != null) {
                                    map = (HashMap<String, Object>) result.getData();
                                    map.put("isEarlyExit", true);
                                    result.setData(null);
                                } else {
                                    map = new HashMap<>();
                                    map.put("isEarlyExit", true);
                                }
                            } else {
                                map = new HashMap<>();
                                map.put("isEarlyExit", true);
                            }
                            result.setData(map);
                            if (isNextButtonPressed)
                                setTestConfirmResult(result);
                            else {
                                buildTotalResult(147);
                                buildIndeterminateResult(2, -147, mResultList, null);
                            }
                        });

                builder.setNegativeButton(
                        getString(R.string.sdk__generic_no),
                        (dialogInterface, index) -> {
                            HashMap<String, Object> map = new HashMap<>();
                            if (result != null) {
                                if (result.getData() != null) {
                                    map = (HashMap<String, Object>) result.getData();
                                    map.put("isEarlyExit", false);
                                    result.setData(null);
                                } else {
                                    map = new HashMap<>();
                                    map.put("isEarlyExit", false);
                                }
                            } else {
                                map = new HashMap<>();
                                map.put("isEarlyExit", false);
                            }
                            result.setData(map);
                            if (!isNextButtonPressed) {
                                initListener();
                                initTest();
                            } else
                                setTestConfirmResult(result);
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                new SDKColorConfig(QuickCheckFOHActivity.this).applyColorToAlertButtons(alertDialog);
            }
        });
    }

}
