/*
 * Runs a timed device stress test and hands its outcome back as a Result. Setup checks
 * permissions, turns the CONFIG_SET keys into load flags and reads the timeout and thresholds.
 * startTest then switches the chosen loads on and starts a one-second Timer. Its StressTestTask
 * pauses for a charger or a low battery, updates the countdown, and samples battery, RAM, CPU and
 * disk figures into CSV rows and three logic objects. Two broadcast receivers write battery level,
 * temperature and charger state into fields that the tick reads. Every result path runs finishTest
 * to undo the loads, and buildTestResult's isTestStarted guard lets only the first result through.
 */
package com.pelritix.testlogic.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.testlogic.StressTestBatteryDrainLogic;
import com.pelritix.testlogic.StressTestBatteryTempLogic;
import com.pelritix.testlogic.StressTestPerformanceLogic;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BMSPermissionUtils;
import com.pelritix.util.DeviceUtils;
import com.pelritix.util.csvutils.CsvFileUtilStressTest;
import com.pelritix.util.heaterutility.Dice;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself as several listeners: location updates, memory-trim callbacks,
 * surface lifecycle for the recording preview, MediaRecorder error and info events, and QCB start
 * notifications. Location fixes and surface size changes are received but not used; the location
 * requests and the surface exist only to put work on the device.
 */
public class StressTestActivity extends SDKContainerActivity implements
        LocationListener, ComponentCallbacks2, SurfaceHolder.Callback, MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener, QCBCommunicator.QCBCommunicatorListener {


    public static final String TAG = "StressTestActivity";
    /**
     * Intent extra key for the user-action results of backPressed ("BACK") and closeAll
     * ("CLOSE_ALL"). Those results carry no Result object.
     */
    public final String USER_ACTION = "USER_ACTION";
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Registered in onCreate through registerReceiver(), before the thresholds and loads are set
     * up. Every broadcast overwrites batteryLevel and batteryTemperature, which the timer thread
     * then reads.
     */
    public BatteryInfoReceiver batteryInfoReceiver;
    public PowerConnectionReceiver powerConnectionReceiver;
    public BatteryManager mBatteryManager;
    /**
     * Whole degrees Celsius. BatteryInfoReceiver derives it from the broadcast's tenths of a
     * degree, so 365 becomes 36. It stays 0 until a broadcast arrives with a nonzero temperature.
     */
    public int batteryTemperature;
    /**
     * These thresholds and record-check values are loaded by initThresholds and passed into the
     * three logic constructors. They must therefore be read before initialise or the onResume
     * rebuild uses them.
     */
    public int batteryThresholdValue;
    public float percentUsedRAM;
    public float percentUsedCPU;
    public float percentUsedDisk;
    public int cpuThresholdValue;
    public int ramThresholdValue;
    public int diskThresholdValue;
    public int batteryTempRecordCheckValue;
    public int performanceRecordCheckValue;
    public TextView timerValueTextView;
    public TextView textView_sdk_skip;
    public Button buttonView_sdk_next;
    /**
     * Test length in seconds. The initial 1200 is overwritten in initialise with minute * 60, so a
     * configured timeout of 5 gives 300. playTone also uses it, times 1000, as the tone length in
     * milliseconds.
     */
    public long START_TIME = 1200;
    /**
     * Three states: 0 before startTest, 1 while running, 2 once buildTestResult has produced a
     * Result. Every result method checks for 2 first, so a second trigger (timer, dialog, error)
     * cannot send another result.
     */
    public int isTestStarted = 0;
    public int testTimeOut;
    /**
     * Set by onPause. onResume uses it to choose between rebuilding the whole test (execution mode
     * 0) and just restarting the timer.
     */
    public boolean isPause = false;
    public int mStartingBatteryLevel = 0;
    /**
     * Written by PowerConnectionReceiver. The tick ORs it with appUtils.isCharging, so either
     * source is enough to pause the test with the remove-charger dialog.
     */
    public boolean isChargerConnected = false;
    public ToneGenerator beep;
    /**
     * Starts true and is only ever assigned true, so the load-test titles, texts and dialog
     * messages guarded by it are always used.
     */
    public boolean isLoadGenerationTest = true;
    public int minute;
    public int minBatteryLevel;
    public String weburl = "https://www.google.com/";
    public DeviceUtils deviceUtils;
    /**
     * Seconds elapsed, incremented at the end of every StressTestTask run, whichever branch ran.
     * It is reset to 0 only in onPause for execution mode 0, so a resumed test in other modes
     * continues its count.
     */
    public int timerTick = 0;
    public int categoryTimeSlot = 60; // record data point into file after every 60 sec.
    public CsvFileUtilStressTest csvFileUtil;


    public boolean isBluetoothEnabled;
    public boolean isGpsEnabled;
    public LocationManager locationManager;
    public boolean isFlashEnabled;
    public CameraManager cameraManager;
    public boolean isWifiEnabled;
    public WifiManager wifiManager;
    public boolean flashOn = false;
    public boolean isVideoRecordingEnabled;
    public Camera mCamera;
    public boolean isVibrationEnabled;
    public boolean isAnimationEnabled;
    public boolean isFrequencyEnabled;
    public int frequencyVolume;
    public boolean isThreadEnabled;
    public boolean isBrightnessEnabled;
    public GLSurfaceView mView;
    public Camera camera_;
    public MediaRecorder mediaRecorder;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public Vibrator vib;
    /**
     * Buffer of formatted CSV rows. fetchBatteryInfo appends one row per tick and empties the
     * buffer on each flush to csvFileUtil; onResume clears it before a rebuilt test starts.
     */
    public List<String> dataPointsList = new ArrayList<>();
    public Thread mThread;
    /**
     * volatile so the busy-loop thread sees the false written by finishTest on another thread and
     * leaves its loop.
     */
    public volatile boolean runThread = true;
    /**
     * Battery percentage. 0 means not yet known: the low-battery branch requires batteryLevel > 0,
     * and fetchBatteryInfo queries BatteryManager only while it is 0.
     */
    public int batteryLevel = 0;
    public boolean isWebCallEnabled;
    /**
     * True when setWifi found Wi-Fi off, even if the auto on/off check then refuses to enable it.
     * setWifiOff acts only on this flag and clears it, so Wi-Fi that was already on before the
     * test stays on.
     */
    public boolean isWifiTurnedOn = false;
    /**
     * While true, StressTestTask skips all work apart from incrementing timerTick. The dialog
     * builders set it, and their buttons clear it again (except the Skip buttons, which end the
     * test).
     */
    public boolean isDialogVisible = false;

    public ArrayList<String> loadingParameterList = new ArrayList<>();

    /**
     * Set only when setBluetoothOn actually enables the adapter. restoreDeviceSettings disables
     * Bluetooth only in that case.
     */
    public boolean isBluetoothOn = false;
    /**
     * System brightness saved as a 0..1 fraction before the window is forced to full brightness;
     * restoreDeviceSettings writes it back to the window.
     */
    public float currentBrightnessValue = 0;
    public LinearLayout linearLayoutVideoRecording;
    public AppUtils appUtils;
    public String[] permissions;
    /**
     * Set by onInfo when a clip reaches MAX_RECORDING_DURATION and the recorder has been released.
     * While it stays true, each later tick calls setUpcameraForRecording, and startRecording
     * clears it when the next clip starts.
     */
    public boolean isMaxDurationReached = false;
    public JsonUtil jsonUtil = new JsonUtil();
    public Timer stressTestTimer;
    public StressTestTask stressTestTask;
    public StressTestBatteryTempLogic mStressTestBatteryTempLogic;
    public StressTestBatteryDrainLogic mStressTestBatteryDrainLogic;
    public StressTestPerformanceLogic mStressTestPerformanceLogic;
    /**
     * Battery percentage at or below which the test stops with the low-battery dialog. For
     * example, 12 triggers it, while 0 (level still unknown) does not.
     */
    public int MIN_BATTERY_SUPPORT = 15;
    /**
     * Set to START_TIME in startTest. The "go back" button and onResume restart the timer only
     * when it is nonzero.
     */
    public long remainingSeconds;
    public ArrayList<Integer> cpuUsageList = new ArrayList<>();
    /**
     * Milliseconds per clip: 60000 = 60 s, after which MediaRecorder reports MAX_DURATION_REACHED
     * to onInfo.
     */
    public int MAX_RECORDING_DURATION = 60000;
    /**
     * Row number written as the first CSV column. It is static, so it is shared by all instances
     * of this activity; finishTest resets it to 0.
     */
    public static int count = 0;


    /**
     * Tears the loads down with finishTest, detaches the QCB listener and returns RESULT_CANCELED
     * with USER_ACTION "BACK". When the activity runs inside a parent, the parent's result is set
     * instead. No Result is built here, so isTestStarted does not block a later result.
     */
    @Override
    public void backPressed() {
        finishTest();
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, "BACK");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void closeAll() {
        finishTest();
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, "CLOSE_ALL");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * Normal hand-back of a finished Result as "execution_output" with RESULT_OK. buildTestResult
     * calls it whenever the fatal-test dialog is not needed.
     */
    public final void returnToContainer(Result result) {

        QCBCommunicator.getInstance().deInitListener();

        Intent intent = new Intent();
        intent.putExtra("execution_output", result);

        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Like returnToContainer, but also reports that the fatal-test dialog was shown and whether
     * the user chose to continue. Only the two buttons of showFatalTestContinueDialog call it.
     */
    private void returnResult(Result result, boolean isFatalDialogShown, boolean isFatalToContinue) {
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isFatalToContinue);

        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }


    /**
     * The skip link ends the test with state 10004 and reason 117, the same pair the Skip button
     * of the test-running dialog uses.
     */
    private void onSkip() {
        setUpResult(10004, 117);
    }

    /**
     * Setup order matters: layout, permission list, config keys, permission check, then device
     * status, receivers, config flags, thresholds, views and logic objects, and finally startTest.
     * Any exception in this chain becomes an error result through setUpTestError instead of a
     * crash.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Keeps the screen on for the whole run. A screen timeout would pause the activity, and in
        // execution mode 0 onPause tears down the running test.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.sdk__execution_activity_stress_test);
        // In edge-to-edge mode the root layout gets top and bottom padding equal to the system-bar
        // insets, so the content is not drawn under the status and navigation bars.
        if (new JsonUtil().isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_stress_test_parent), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                    // Apply padding to avoid content behind system bars

                    v.setPadding(0, systemBars.top, 0, systemBars.bottom);
                    return insets;
                }
            });
        }
        try {
            appUtils = new AppUtils(this);
            // Two permission sets. When the policy check returns true, WRITE_EXTERNAL_STORAGE is
            // left out; otherwise it is required together with camera, network, location,
            // Bluetooth and microphone.
            if (new BMSPermissionUtils(this).isPlayStorePolicyTargetChangeRequired(this)) {


                permissions = new String[]{
                        "android.permission.CAMERA",
                        "android.permission.INTERNET",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.BLUETOOTH",
                        "android.permission.BLUETOOTH_ADMIN",
                        "android.permission.RECORD_AUDIO"
                };
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "isPermissionChangeRequired for appversion 33");
            } else {
                permissions = new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA",
                        "android.permission.INTERNET",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.BLUETOOTH",
                        "android.permission.BLUETOOTH_ADMIN",
                        "android.permission.RECORD_AUDIO"
                };
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "isPermissionChangeRequired for appversion < 33");
            }


            // CONFIG_SET lists the load keys, such as "gps" or "wifi". The extra may be absent,
            // which leaves the field null, and initConfiguration accepts that.
            if (getIntent() != null) {
                loadingParameterList = getIntent().getStringArrayListExtra("CONFIG_SET");
            }

            // If any listed permission is missing, the test ends at once with reason 107, before
            // receivers are registered or any load starts. csvFileUtil and deviceUtils are still
            // created first so those fields are not null afterwards.
            if (!new SDKPermissionHandler().isPermissionGranted(this, permissions)) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate ", "permissions not granted ");
                csvFileUtil = new CsvFileUtilStressTest(this);
                deviceUtils = new DeviceUtils(this);
                setUpResult(10004, 107);
                return;
            }

            csvFileUtil = new CsvFileUtilStressTest(this);
            deviceUtils = new DeviceUtils(this);

            // initConfiguration must run before initialise, because the animation and video flags
            // decide which views are built. initThresholds must also run first, because initialise
            // derives START_TIME from minute and passes the thresholds into the logic objects.
            deviceUtils.initDeviceStatus();
            batteryInfoReceiver = new BatteryInfoReceiver();
            registerReceiver();
            initConfiguration();
            initThresholds();
            initialise();

            // When QCB is running, the activity listens for its start state and shows the spinner.
            // isQCBStarted(false) hides it again.
            if (isQCBRunning()) {
                QCBCommunicator.getInstance().setListener(this);
                if (qcbGif != null) {
                    qcbGif.setVisibility(View.VISIBLE);
                }
            }
            startTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", "Exception  " + e.getMessage());
            setUpTestError(e);
        }
    }

    /**
     * Sets one load flag per key in loadingParameterList. startTest clears that list, so when
     * onResume calls this again the loop does nothing and the flags keep their earlier values.
     */
    public final void initConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initConfiguration ", "initConfiguration called");

        if (loadingParameterList != null && loadingParameterList.size() > 0) {
            for (int i = 0; i < loadingParameterList.size(); i++) {
                setUpConfiguration(loadingParameterList.get(i));
            }
        }

    }

    /**
     * Maps a config key to its load flag. Keys not listed are ignored. For specific make or model
     * strings, GPS, video recording or the busy thread are forced off even when requested.
     */
    public final void setUpConfiguration(String key) {
        switch (key) {
            case "bluetooth":
                isBluetoothEnabled = true;
                break;
            case "brightness":
                isBrightnessEnabled = true;
                break;
            case "frequency":
                isFrequencyEnabled = true;
                break;
            case "flash":
                isFlashEnabled = true;
                break;
            case "animation":
                isAnimationEnabled = true;
                break;
            case "gps":
                isGpsEnabled = true;
                if (appUtils.getMake().equalsIgnoreCase("HUAWEI")) {
                    isGpsEnabled = false;
                }
                break;
            case "videorecording":
                if (appUtils.getModel().equalsIgnoreCase("SM-G973F")) {
                    isVideoRecordingEnabled = false;
                } else {
                    isVideoRecordingEnabled = true;
                }
                break;
            case "threads":
                if (appUtils.getModel().equalsIgnoreCase("A1601") || appUtils.getMake().equalsIgnoreCase("HUAWEI")) {
                    isThreadEnabled = false;
                } else {
                    isThreadEnabled = true;
                }
                break;
            case "vibration":
                isVibrationEnabled = true;
                break;
            case "webcall":
                isWebCallEnabled = true;
                break;
            case "wifi":
                isWifiEnabled = true;
                break;

        }
    }


    /**
     * "Next" stops the timer and asks for confirmation. The test continues only through the
     * dialog's go-back button; its skip button ends the test.
     */
    private void onClickNext() {
        cancelTimer();
        showTestRunningDialog();
    }

    /**
     * @throws Exception Initialising the objects.
     */
    public void initialise() throws Exception {

        // Views are looked up here, so this must follow setContentView. The logic objects at the
        // end need the thresholds already loaded by initThresholds.
        try {
            final JsonUtil jsonUtil = new JsonUtil();


            // Example: with minute = 20 the test lasts 20 * 60 = 1200 seconds, and the tick ends
            // it once timerTick passes 1200.
            START_TIME = minute * 60;
            mBatteryManager = (BatteryManager) this.getSystemService(Context.BATTERY_SERVICE);

            if (mTestId == 9001) {
                isLoadGenerationTest = true;
            }

            timerValueTextView = findViewById(R.id.textView_execution_second_info);
            TextView title = findViewById(R.id.textView_sdk_test_title);
            TextView instruction = findViewById(R.id.textView_sdk_test_instruction);
            surfaceView = findViewById(R.id.surfaceView_sdk_cameraSurface);
            TextView actionBarTitle = findViewById(R.id.textView_sdk_toolbar_title);
            linearLayoutVideoRecording = findViewById(R.id.linearLayoutVideo);
            buttonView_sdk_next = findViewById(R.id.button_sdk_next);
            linearLayout_sdk_back_title = findViewById(R.id.linearLayout_back_button);
            button_warehouse_sdk_close_all = findViewById(R.id.button_warehouse_sdk_close_all);
            textView_sdk_skip = findViewById(R.id.textView_sdk_skip);
            qcbGif = findViewById(R.id.qcb_gif);
            // Glide loads the animated spinner into qcbGif; onCreate makes it visible only when
            // QCB is running.
            Glide.with(getApplicationContext())
                    .asGif().load(R.raw.spinner).into(qcbGif);

            ImageView backImg = findViewById(R.id.imageView_sdk_back);
            AppUtils mAppUtils = new AppUtils(this);


            int color = getResources().getColor(R.color.sdk_back_button_color);
            // The back-arrow tint comes from preferences only in execution mode 0 with
            // configurable colours. A missing preference gives 0, the int the preference lookup
            // falls back to.
            if (new JsonUtil().getExecutionMode(this) == 0 && new JsonUtil().isColorConfigurable(this)) {
                color = mAppUtils.getPrefInt("sdk_back_button_color", 0);
            }

            backImg.setColorFilter(color);


            SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
            sdkColorConfig.updateToolbarAndStatusBarColor(this);

            // The animation load is a GLSurfaceView with the Dice renderer, added inside the cube
            // layout. onPause and onResume forward to mView so GL rendering stops and resumes with
            // the activity.
            if (isAnimationEnabled) {
                LinearLayout linearLayout = findViewById(R.id.linearLayoutCube);
                mView = new GLSurfaceView(getApplication());

                Dice dice = new Dice();
                dice.getRenderer();

                mView.setRenderer(dice.getRenderer());
                linearLayout.addView(mView);
            }

            if (isLoadGenerationTest) {
                title.setText(getString(R.string.sdk__stress_test_title));
                // The primary text is formatted with testTimeOut in minutes; the secondary text is
                // appended in bold over its full length.
                String primaryInfo = String.format(getString(R.string.sdk__stress_test_executionscreen_primaryinfo), testTimeOut);
                String secondaryInfo = getString(R.string.sdk__stress_test_executionscreen_primaryinfo_2);


                SpannableStringBuilder str = new SpannableStringBuilder(secondaryInfo);
                str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, secondaryInfo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                instruction.setText(TextUtils.concat(primaryInfo, str));
                timerValueTextView.setText(String.format("%s 00:00", getString(R.string.sdk__stress_test_checking)));

                actionBarTitle.setText(jsonUtil.getBrandTitleText(this));
                actionBarTitle.setVisibility(View.VISIBLE);

                buttonView_sdk_next.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout);
                buttonView_sdk_next.setTextColor(getResources().getColor(R.color.primary_color));
                // Execution modes 1 and 6 show only close-all and hide back and next. Mode 5 hides
                // close-all, skip, back and next. Any other mode shows back and next with the
                // configured button shape.
                if (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 6) {
                    button_warehouse_sdk_close_all.setVisibility(View.VISIBLE);
                    linearLayout_sdk_back_title.setVisibility(View.GONE);
                    buttonView_sdk_next.setVisibility(View.GONE);
                } else if (new JsonUtil().getExecutionMode(this) == 5) {
                    button_warehouse_sdk_close_all.setVisibility(View.INVISIBLE);
                    textView_sdk_skip.setVisibility(View.INVISIBLE);
                    linearLayout_sdk_back_title.setVisibility(View.GONE);
                    buttonView_sdk_next.setVisibility(View.GONE);
                } else {
                    textView_sdk_skip.setVisibility(View.GONE);
                    button_warehouse_sdk_close_all.setVisibility(View.INVISIBLE);
                    linearLayout_sdk_back_title.setVisibility(View.VISIBLE);
                    buttonView_sdk_next.setVisibility(View.VISIBLE);
                    buttonView_sdk_next.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout);
                    jsonUtil.setButtonShape(this, buttonView_sdk_next);
                }
            }

            // The configured skip visibility is applied after the mode-based layout above, so it
            // overrides whatever those branches set for the skip link.
            if (jsonUtil.getSkipVisibility(getApplicationContext(), mTestId)) {
                textView_sdk_skip.setVisibility(View.VISIBLE);

            } else {
                textView_sdk_skip.setVisibility(View.INVISIBLE);
            }

            // The video container and camera surface are shown only when recording is enabled,
            // because surfaceCreated needs a visible SurfaceView to start recording.
            if (isVideoRecordingEnabled) {
                linearLayoutVideoRecording.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.VISIBLE);
            }

            // These tags tell updateColorConfig which style to apply to each view.
            buttonView_sdk_next.setTag("yesnobutton");
            textView_sdk_skip.setTag("textbutton");
            actionBarTitle.setTag("appbartext");
            updateColorConfig();



            buttonView_sdk_next.setOnClickListener(v -> {
                onClickNext();
            });

            linearLayout_sdk_back_title.setOnClickListener(v -> {
                backPressed();
            });


            textView_sdk_skip.setOnClickListener(v -> {
                onSkip();
            });


            button_warehouse_sdk_close_all.setOnClickListener(v -> {
                closeAll();
            });

            // Created here because setBluetoothOn, setWifi and setGpsOn call this handler without
            // null checks.
            mRequestPermissionHandler = new SDKPermissionHandler();
            // Each logic object receives its thresholds once at construction. fetchBatteryInfo
            // rebuilds them with the same values if they are null, for example after onPause
            // cleared them.
            mStressTestBatteryTempLogic = new StressTestBatteryTempLogic(this, batteryThresholdValue, batteryTempRecordCheckValue);
            mStressTestBatteryDrainLogic = new StressTestBatteryDrainLogic(this, minute);
            mStressTestPerformanceLogic = new StressTestPerformanceLogic(this, cpuThresholdValue, ramThresholdValue, performanceRecordCheckValue);

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialise ", "excp " + e.getMessage());
            throw e;
        }
    }

    public final void initThresholds() throws Exception {
        try {
            JsonUtil jsonUtil = new JsonUtil();
            // minute and testTimeOut hold the same configured value in minutes. initialise later
            // turns minute into START_TIME seconds, and StressTestBatteryDrainLogic receives it
            // directly.
            testTimeOut = minute = jsonUtil.getTestTimeOut(this, mTestId);
            LoggerSDK.getInstance().debugLog(this,"Stress Test timeout value: "+testTimeOut);
            minBatteryLevel = JsonUtil.getMinBatteryLevel(this, mTestId);

            batteryThresholdValue = jsonUtil.getStressBatteryThresholdValue(this, mTestId);
            cpuThresholdValue = jsonUtil.getStressCpuThresholdValue(this, mTestId);
            ramThresholdValue = jsonUtil.getStressRamThresholdValue(this, mTestId);
            diskThresholdValue = jsonUtil.getStressDiskThresholdValue(this, mTestId);
            batteryTempRecordCheckValue = jsonUtil.getStressBatteryTempRecordCheckValue(this, mTestId);
            performanceRecordCheckValue = jsonUtil.getStressPerformanceRecordCheckValue(this, mTestId);

            frequencyVolume = jsonUtil.getStressFrequencyVolume(this, mTestId);
            // Tone volume is limited to 20..200; anything outside falls back to 20. For example,
            // 250 or 0 both become 20, while 120 is kept. playTone passes it as the ToneGenerator
            // volume.
            if (frequencyVolume < 20 || frequencyVolume > 200) {
                frequencyVolume = 20;
            }
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initThresholds ", "initThresholds called");
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initThresholds ", "excp " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Shown after the tick has already cancelled the timer. Its only button ends the test with
     * state 10001 through the file-based setUpResult(int), the same path as a normal timeout.
     */
    public final void showLowBatteryDialog() {
        isDialogVisible = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__stress_test_alert_title_charging));
        String message = getString(R.string.sdk__stress_test_alert_message_charging);
        message = String.format(message, JsonUtil.getMinBatteryLevel(this, mTestId));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            setUpResult(10001);

        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(alertDialog);
    }

    /**
     * Each call starts a new WebCallTask. startTest calls it once and the tick every 20 seconds,
     * including tick 0, so two requests are sent right at the start.
     */
    public final void callWebApi() {
        if (isWebCallEnabled) {
            new WebCallTask().execute();
        }
    }

    /**
     * Sets state 1, creates the CSV file and clears the config list, then forces brightness,
     * records the starting battery capacity and resets remainingSeconds. After that it starts the
     * timer and switches on each enabled load. The timer's first tick runs immediately on the
     * Timer thread, in parallel with the rest of this method.
     */
    private void startTest() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest ", "");
        isTestStarted = 1;
        csvFileUtil.createStressTestCSVFile();
        if (loadingParameterList != null) {
            loadingParameterList.clear();
        }
        changeDeviceSettings();

        // Starting capacity as a percentage from BatteryManager. The battery receiver seeds the
        // same field only while it is still 0.
        mStartingBatteryLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        remainingSeconds = START_TIME;

        // The torch is used only without video recording, because recording opens the camera
        // itself through setUpcameraForRecording.
        if (isFlashEnabled && !isVideoRecordingEnabled) {
            flashLightOn();
        }

        startTimer();

        if (isBluetoothEnabled) {
            setBluetoothOn();

        }
        if (isWebCallEnabled) {
            callWebApi();
        }

        if (isGpsEnabled) {
            setGpsOn();
        }
        if (isWifiEnabled) {
            setWifi();
        }
        if (isThreadEnabled) {


            // Reset to true so that a restart after finishTest cleared it starts a thread that
            // actually spins.
            runThread = true;
            // busy loop keeps a core loaded until runThread is cleared
            mThread = new Thread(() -> {
                while (runThread) {
                }
            });

            mThread.start();


        }
        if (isVideoRecordingEnabled) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest ", "isVideoRecordingEnabled " + isVideoRecordingEnabled);

            recordVideo();
        }

        if (isVibrationEnabled) {
            startVibrate();
        }

        if (isFrequencyEnabled) {
            startFrequencyPlay();
        }
    }

    /**
     * Enables Bluetooth only if the permissions are granted, the adapter is off, and the auto
     * on/off check allows it. It then marks isBluetoothOn so the teardown turns it off again. On
     * API 31 and later the scan and connect permissions are required too. A missing permission is
     * only logged and the test continues without this load.
     */
    @SuppressLint("MissingPermission")
    public final void setBluetoothOn() {
        try {
            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add("android.permission.ACCESS_COARSE_LOCATION");
            permissionList.add("android.permission.BLUETOOTH");
            permissionList.add("android.permission.BLUETOOTH_ADMIN");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // check build is 12 or later.
                permissionList.add("android.permission.BLUETOOTH_SCAN");
                permissionList.add("android.permission.BLUETOOTH_CONNECT");
            }

            String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);

            if (mRequestPermissionHandler.isPermissionGranted(this, permissionArray)) {

                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (!mBluetoothAdapter.isEnabled()) {
                    if (appUtils.isBluetoothAutoONOFFSupported(getApplicationContext())) {
                        isBluetoothOn = true;
                        mBluetoothAdapter.enable();
                    }
                }
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setBluetoothOn ", "permission not granted");
            }
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setBluetoothOn ", "error " + e.getMessage());
        }
    }

    public final void setWifi() {
        try {

            String[] permissionArray = new String[]{
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"};

            if (mRequestPermissionHandler.isPermissionGranted(this, permissionArray)) {

                // CHECK RELEASE VERSION
                String currentVersion = Build.VERSION.RELEASE;

                // An exact "6.0" release string takes an extra check: Wi-Fi is touched only if the
                // GPS or network location provider is enabled. Every other release goes straight
                // to the Wi-Fi code below.
                if (currentVersion.equalsIgnoreCase("6.0")) {

                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsEnabled = lm != null ? lm.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
                    boolean networkEnabled = lm != null ? lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) : false;

                    if (!gpsEnabled && !networkEnabled) {
                        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setWifi ", "gps provider not enabled");
                    } else {
                        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager != null) {
                            if (wifiManager.isWifiEnabled()) {
                                wifiManager.startScan();
                            } else {
                                // Recorded before the support check, so setWifiOff repeats that
                                // check before disabling. A scan is started whether or not Wi-Fi
                                // could be enabled.
                                isWifiTurnedOn = true;
                                if (appUtils.isWifiAutoONOFFSupported(this)) {
                                    wifiManager.setWifiEnabled(true);
                                }
                                wifiManager.startScan();
                            }
                        }


                    }
                } else {
                    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        if (wifiManager.isWifiEnabled()) {
                            wifiManager.startScan();
                        } else {
                            isWifiTurnedOn = true;
                            if (appUtils.isWifiAutoONOFFSupported(this)) {
                                wifiManager.setWifiEnabled(true);
                            }
                            wifiManager.startScan();
                        }
                    }


                }
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setWifi ", "permission not granted");
            }
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setWifi ", "error " + e.getMessage());
        }
    }

    /**
     * The tick calls this every 20 seconds through getData. A discovery still running is cancelled
     * first, so each call starts a fresh scan.
     */
    @SuppressLint("MissingPermission")
    public final void discoverBluetooth() {
        try {
            if (mBluetoothAdapter != null) {

                if (mBluetoothAdapter.isEnabled()) {

                    if (mBluetoothAdapter.isDiscovering()) {
                        // cancel a running discovery before starting a new one
                        mBluetoothAdapter.cancelDiscovery();
                    }
                    mBluetoothAdapter.startDiscovery();
                } else {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "discoverBluetooth ", "bluetooth not enabled");
                }
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "discoverBluetooth ", "bluetooth adapter is null");
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "discoverBluetooth ", "excp " + e.getMessage());
            setUpTestError(e);
        }
    }

    /**
     * Disables Wi-Fi only when setWifi found it off (isWifiTurnedOn) and auto on/off is supported.
     * It clears the flag either way, so a repeated teardown does nothing the second time.
     */
    public final void setWifiOff() {
        try {


            if (isWifiTurnedOn) {
                AppUtils mAppUtils = new AppUtils(getApplicationContext());
                if (mAppUtils.isWifiAutoONOFFSupported(getApplicationContext())) {
                    wifiManager.setWifiEnabled(false);
                }
                isWifiTurnedOn = false;
            }
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setWifiOff ", "error " + e.getMessage());
        }
    }

    /**
     * Disables the adapter when it is on and auto on/off is supported. restoreDeviceSettings calls
     * this only when isBluetoothOn shows the test enabled it.
     */
    @SuppressLint("MissingPermission")
    public final void setBluetoothOff() {
        try {

            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (appUtils.isBluetoothAutoONOFFSupported(getApplicationContext())) {
                    mBluetoothAdapter.disable();
                }
            }
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setBluetoothOff ", "error " + e.getMessage());
        }
    }

    /**
     * Needs both location permissions and an enabled location service; otherwise the GPS load is
     * logged as skipped and the test continues.
     */
    public final void setGpsOn() {
        try {
            String[] permissionArray = new String[]{
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"};
            if (mRequestPermissionHandler.isPermissionGranted(this, permissionArray)) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (new AppUtils(this).isLocationServiceEnabled(locationManager)) {
                    getLocation();
                } else {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setGpsOn ", "location provider not  enabled");
                }
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setGpsOn ", "permission not granted");
            }


        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setGpsOn ", "error " + e.getMessage());
            setUpTestError(e);
        }
    }

    /**
     * Requests updates every 1000 ms or 1 m from the network provider, or from GPS when network is
     * off. Each call registers the activity as listener again. The returned value is the last
     * known GPS fix, falling back to network, and is null when neither exists or locationManager
     * is null.
     */
    @SuppressLint("MissingPermission")
    public final Location getLocation() {

        Location location = null;
        try {
            if (locationManager != null) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1000,
                            1, this);
                } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            1000,
                            1, this);
                }
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "getLocation ", "location manager is null");
            }
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "getLocation ", "error " + e.getMessage());
        }
        return location;
    }

    /**
     * Fixes delivered by the location requests are discarded; only the request itself keeps the
     * location hardware working.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Opens the default camera for the older flash path. A failure ends the test through
     * setUpTestError.
     */
    private void setUpCamera() {
        try {
            //noinspection deprecation
            camera_ = Camera.open();
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setUpCamera ", "Error " + e.getMessage());
        }
    }

    /**
     * Older-API torch path: prefers torch mode, then flash-on mode, and sets flashOn only when one
     * of them is supported. A null list of supported modes still sets FLASH_MODE_ON but leaves
     * flashOn false.
     */
    @SuppressWarnings("deprecation")
    public final void flashLightOnLowerApi() {

        try {
            setUpCamera();
            if (camera_ != null) {



                Camera.Parameters parameters = camera_.getParameters();
                if (parameters != null) {
                    List<String> flashModes = parameters.getSupportedFlashModes();
                    if (flashModes != null) {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            flashOn = true;
                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            flashOn = true;
                        }
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                    camera_.setParameters(parameters);
                    camera_.startPreview();
                }


            }
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "flashLightOnLowerApi ", "error " + e.getMessage());
        }
    }

    /**
     * Turns the flash off, stops the preview and releases camera_, setting it to null so the
     * camera can be opened again.
     */
    @SuppressWarnings("deprecation")
    public final void flashLightOffLowerApi() {
        try {


            Camera.Parameters parameters = camera_.getParameters();
            if (parameters == null || camera_ == null) {
                return;
            }
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera_.setParameters(parameters);
            flashOn = false;
            camera_.stopPreview();
            camera_.release();
            camera_ = null;

        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "flashLightOffLowerApi ", "error " + e.getMessage());
        }
    }

    /**
     * Uses the first id from CameraManager.getCameraIdList() and sets torch mode through the
     * camera2 service. Without the flash feature or camera permission it only logs, and flashOn
     * stays false, so finishTest will not try to switch it off.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void flashLightOn() {

        try {

            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                String[] permissionArray = new String[]{"android.permission.CAMERA"};
                mRequestPermissionHandler = new SDKPermissionHandler();
                if (mRequestPermissionHandler.isPermissionGranted(this, permissionArray)) {
                    cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                    if (cameraManager != null) {
                        String cameraId = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId, true);
                        flashOn = true;
                    }


                } else {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "flashLightOn ", "permission not granted");
                }
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "flashLightOn ", "feature not supported");
            }
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "flashLightOn ", "error " + e.getMessage());
        }
    }

    /**
     * Also addresses the first camera id. finishTest calls this only when both isFlashEnabled and
     * flashOn are true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void flashLightOff() {
        try {

            cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, false);
            flashOn = false;

        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "flashLightOff ", "error " + e.getMessage());
        }
    }


    /**
     * Each call vibrates for 1000 ms. The tick calls it every second, so vibration runs almost
     * continuously until finishTest cancels it.
     */
    public final void startVibrate() {
        try {
            if (isVibrationEnabled) {


                if (vib == null) {
                    vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                }

                if (vib != null) {
                    // The one-second duration matches the timer period, so consecutive calls
                    // overlap only briefly.
                    vib.vibrate(1000);
                }
            }

        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startVibrate ", "Excp " + e.getMessage());
        }
    }


    /**
     * Brightness change: the system value (0..255) is saved as a fraction, so 128 gives about
     * 0.502. Only this window is then set to 1f, leaving the system setting unchanged.
     */
    public final void changeDeviceSettings() {
        try {

            if (isBrightnessEnabled) {
                //saving current brightness value
                currentBrightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
                //set the brightness to full brightness
                WindowManager.LayoutParams layout = getWindow().getAttributes();
                layout.screenBrightness = 1f;
                getWindow().setAttributes(layout);

            }

        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "changeDeviceSettings ", "error " + e.getMessage());
        }
    }

    /**
     * The sticky ACTION_BATTERY_CHANGED broadcast is delivered as soon as the receiver is
     * registered, so batteryLevel and batteryTemperature are filled before the first ticks. The
     * power receiver only sees later plug and unplug events.
     */
    public final void registerReceiver() {

        //register battery broadcast receiver
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Set before registering. unregisterReceiver relies on this flag to unregister both
        // receivers exactly once.
        receiverRegistered = true;
        registerReceiver(batteryInfoReceiver, ifilter);

        //register power connection change broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        powerConnectionReceiver = new PowerConnectionReceiver();
        registerReceiver(powerConnectionReceiver, intentFilter);
    }

    public boolean receiverRegistered = false;

    /**
     * Guarded by receiverRegistered so the several finishTest calls on one exit (for example the
     * tick and then setUpResult) do not unregister twice. Any failure is only logged.
     */
    private void unregisterReceiver() {
        try {
            if (receiverRegistered) {
                unregisterReceiver(batteryInfoReceiver);
                unregisterReceiver(powerConnectionReceiver);
                receiverRegistered = false;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "unregisterReceiver ", "error " + e.getMessage());
        }
    }

    /**
     * The tick runs on the Timer thread, so the dialogs are posted to the UI thread. The same
     * applies to the charger dialog and the countdown text below.
     */
    public final void showLowBatteryDialogOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLowBatteryDialog();
            }
        });
    }

    public final void showChargerDialogOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRemoveChargerDialog();
            }
        });
    }

    /**
     * Called from the timer thread with an already formatted "mm:ss" or "hh:mm:ss" string.
     */
    public final void updateUIFromTimerTask(final String second) {
        runOnUiThread(new Runnable() {
            public void run() {
                timerValueTextView.setText(second);
            }
        });
    }

    /**
     * Runs on the UI thread every 20 ticks. It restarts Bluetooth discovery when the adapter is on
     * and renews location requests when the location service is enabled, and any exception ends
     * the test.
     */
    public final void getData() {

        if (isBluetoothEnabled || isGpsEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (isBluetoothEnabled) {
                            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                discoverBluetooth();
                            }

                        }
                        if (isGpsEnabled) {
                            if (locationManager != null) {
                                if (appUtils.isLocationServiceEnabled(locationManager)) {
                                    getLocation();
                                }

                            }
                        }
                    } catch (Exception e) {
                        setUpTestError(e);
                        LoggerSDK.getInstance().log(StressTestActivity.this, Log.ERROR, TAG, "getData ", "error " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Opened by the Next button after the timer has been stopped. Skip ends the test with
     * 10004/117. Go back clears the dialog flag and restarts the timer, which resumes from the
     * current timerTick.
     */
    public final void showTestRunningDialog() {
        isDialogVisible = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        if (isLoadGenerationTest) {
            builder.setTitle(getString(R.string.sdk__stress_test_alert_title_test_in_progress));
            builder.setMessage(getString(R.string.sdk__stress_test_alert_message_test_in_progress));
        }

        // Without a configured skip, only the go-back button remains, and the skip link is hidden
        // too.
        if (jsonUtil.getSkipVisibility(getApplicationContext(), mTestId)) {
            builder.setPositiveButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setUpResult(10004, 117);
                }
            });
        } else {
            builder.setPositiveButton(null, null);
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }

        builder.setNegativeButton(getString(R.string.sdk__generic_go_back), (dialog, which) -> {
            dialog.dismiss();
            isDialogVisible = false;
            // remainingSeconds is set from START_TIME in startTest and only tested here and in
            // onResume, so the timer restarts whenever START_TIME was nonzero.
            if(remainingSeconds != 0){
                startTimer();
            }

        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(alertDialog);

    }

    /**
     * Shown by the tick after it cancelled the timer and stopped the tone. OK re-opens this same
     * dialog while a charger is still detected; otherwise it restarts the timer and, if enabled,
     * the tone. Skip ends the test with 10004/145.
     */
    public final void showRemoveChargerDialog() {
        isDialogVisible = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        if (isLoadGenerationTest) {
            builder.setTitle(getString(R.string.sdk__stress_test_alert_title_remove_charger));
            builder.setMessage(getString(R.string.sdk__stress_test_alert_message_remove_charger));
        }

        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            if (appUtils.isCharging(this) || isChargerConnected) {
                showRemoveChargerDialog();
            } else {
                isDialogVisible = false;
                startTimer();
                if (isFrequencyEnabled) {
                    startFrequencyPlay();
                }
            }
        });

        if (jsonUtil.getSkipVisibility(getApplicationContext(), mTestId)) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                isDialogVisible = false;
                setUpResult(10004, 145);
            });
        } else {
            builder.setNegativeButton(null, null);
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(alertDialog);

    }

    /**
     * Formats a second count. Example: 3725 gives 1 hour, 2 minutes and 5 seconds, so "01:02:05";
     * 255 has no hours and gives "04:15".
     */
    public final String getDurationString(int seconds) {

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return (twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds));
        } else {
            return (twoDigitString(minutes) + ":" + twoDigitString(seconds));
        }

    }

    /**
     * Pads single digits with a leading zero: 0 gives "00" and 7 gives "07". 12 stays "12", and
     * values of 100 or more keep all their digits.
     */
    public final String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * Runs on the timer thread once per tick, from tick 1 on. It feeds the temperature and drain
     * logic on every call and builds one CSV row per call. Rows are written to the file only on
     * flush ticks, while performance data is recorded on every tick.
     */
    public final void fetchBatteryInfo() {
        try {
            Log.d("DSDK-7023","fetchBatteryInfo");
            count++;
            if (mBatteryManager == null) {
                mBatteryManager = (BatteryManager) this.getSystemService(Context.BATTERY_SERVICE);
            }
            // Only when the receiver has not yet reported a level. After that the broadcast value
            // is used.
            if (batteryLevel == 0) {
                batteryLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }

            // Stays 0 when the property read throws, so the row is still written. For one make the
            // reading is multiplied by 1000 before it is stored.
            long batteryCurrentInMicroAmps =  0;
            try {
                batteryCurrentInMicroAmps = mBatteryManager.getLongProperty(
                        BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

                if ("Samsung".equalsIgnoreCase(appUtils.getMake())) {
                    batteryCurrentInMicroAmps *= 1000;
                }
            } catch (Exception e) {
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "fetchBatteryInfo", "excp " + e.getMessage());
                e.printStackTrace();
            }
            long timeStampInSeconds = System.currentTimeMillis() / 1000;
            // Null after onPause in execution mode 0. It is rebuilt here with the current
            // thresholds so a tick that runs late does not fail.
            if(mStressTestBatteryTempLogic == null){
                Log.d("DSDK-7023","mStressTestBatteryTempLogic initialised");
                mStressTestBatteryTempLogic = new StressTestBatteryTempLogic(this, batteryThresholdValue, batteryTempRecordCheckValue);
            }
            mStressTestBatteryTempLogic.recordBatteryTemp(batteryTemperature);

            if(mStressTestBatteryDrainLogic == null){
                Log.d("DSDK-7023","mStressTestBatteryDrainLogic initialised");
                mStressTestBatteryDrainLogic = new StressTestBatteryDrainLogic(this, minute);
            }
            mStressTestBatteryDrainLogic.recordBatteryDrain(batteryLevel);

            // Flushes on tick 1 and on every multiple of categoryTimeSlot. With 60: ticks 1, 60,
            // 120 and so on. The rows of ticks 2 to 59 wait in dataPointsList and are written at
            // tick 60 together with that tick's row.
            if (timerTick % categoryTimeSlot == 0 || timerTick == 1) {
                if (deviceUtils == null) {
                    deviceUtils = new DeviceUtils(this);
                }

                percentUsedRAM = deviceUtils.getRam(this);
                percentUsedCPU = deviceUtils.getCpu(this);
                percentUsedDisk = deviceUtils.getDisk(this);

                // Per-core values are appended after the disk column, so the number of columns in
                // a row depends on the size of the list the device reports.
                cpuUsageList = deviceUtils.getCpuUsage();
                StringBuilder cpuString = new StringBuilder();
                for(int i=0;i<cpuUsageList.size();i++){
                    cpuString.append(", "+String.valueOf(cpuUsageList.get(i)));
                }
                // Row layout: count, epoch seconds, battery %, current, temperature in °C, RAM %,
                // CPU %, disk %, then one value per core. Each row starts with a newline.
                String dataPoint = "\n" + count + ", " + timeStampInSeconds + ", " + batteryLevel + ", "
                        + batteryCurrentInMicroAmps + ", " + batteryTemperature
                        + ", " + percentUsedRAM + ", " + percentUsedCPU + ", " + percentUsedDisk +cpuString.toString();

                dataPointsList.add(dataPoint);

                // flush the buffered data points to the csv file
                List<String> copy = Arrays.asList(new String[dataPointsList.size()]);
                // The destination is a list of nulls with exactly the buffer's size, because
                // Collections.copy throws when the destination is shorter. The copy is taken
                // before the buffer is cleared and handed to the writer.
                Collections.copy(copy, dataPointsList);
                dataPointsList.clear();
                csvFileUtil.writeDataPoints(copy);
                if(mStressTestPerformanceLogic == null){
                    Log.d("DSDK-7023","mStressTestPerformanceLogic initialised");
                    mStressTestPerformanceLogic = new StressTestPerformanceLogic(this, cpuThresholdValue, ramThresholdValue, performanceRecordCheckValue);
                }
                mStressTestPerformanceLogic.recordPerformanceData(percentUsedCPU,percentUsedRAM,cpuUsageList);

            }
            else {
                // Non-flush ticks build the same row but only buffer it. Performance data still
                // goes to the logic object every second.
                if (deviceUtils == null) {
                    deviceUtils = new DeviceUtils(this);
                }

                percentUsedRAM = deviceUtils.getRam(this);
                percentUsedCPU = deviceUtils.getCpu(this);
                percentUsedDisk = deviceUtils.getDisk(this);
                cpuUsageList = deviceUtils.getCpuUsage();
                Log.e("DSDK-5340"," cpuUsageList size  "+cpuUsageList.size());
                StringBuilder cpuString = new StringBuilder();
                for(int i=0;i<cpuUsageList.size();i++){
                    cpuString.append(", "+String.valueOf(cpuUsageList.get(i)));
                }
                Log.e("DSDK-5340"," cpuString "+cpuString.toString());
                String dataPoint = "\n" + count + ", " + timeStampInSeconds + ", " + batteryLevel + ", "
                        + batteryCurrentInMicroAmps + ", " + batteryTemperature
                        + ", " + percentUsedRAM + ", " + percentUsedCPU + ", " + percentUsedDisk +cpuString.toString();

                dataPointsList.add(dataPoint);

                if(mStressTestPerformanceLogic == null){
                    Log.d("DSDK-7023","mStressTestPerformanceLogic initialised");
                    mStressTestPerformanceLogic = new StressTestPerformanceLogic(this, cpuThresholdValue, ramThresholdValue, performanceRecordCheckValue);
                }
                mStressTestPerformanceLogic.recordPerformanceData(percentUsedCPU,percentUsedRAM,cpuUsageList);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "fetchBatteryInfo", "excp1 " + e.getMessage());
            setUpTestError(e);
        }
    }

    /**
     * Called from every result path and from onPause in mode 0, often several times for one exit.
     * The steps are written to tolerate this: the timer cancel checks for null, receivers check
     * their flag, Wi-Fi checks its flag, and the recorder and tone check for null.
     */
    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "finishTest ", "");
            // The static row counter starts again at 1 in the next test.
            count = 0;
            cancelTimer();
            unregisterReceiver();
            restoreDeviceSettings();
            // Uses the camera2 torch path. The older path's camera_ is not released here.
            if (isFlashEnabled && flashOn) {
                flashLightOff();
            }

            if (isThreadEnabled) {
                try {

                    if (mThread != null) {
                        if (mThread.isAlive()) {
                            // Clearing runThread ends the busy loop. Exceptions from the thread
                            // calls that follow are swallowed, and runThread is cleared again
                            // afterwards either way.
                            runThread = false;
                            mThread.stop();
                            mThread.suspend();
                        }
                    }

                } catch (Exception ignored) {
                }
                runThread = false;
            }

            // Stops and releases the recorder, then the camera, so a later test or another app can
            // open the camera.
            if (isVideoRecordingEnabled) {

                releaseMediaRecorder();

            }

            if (isVibrationEnabled && vib != null) {
                vib.cancel();
            }
            // isFrequencyEnabled is cleared only when a tone object existed, which also stops the
            // charger dialog's OK button from restarting the tone.
            if (isFrequencyEnabled) {
                try {
                    if (beep != null) {
                        beep.stopTone();
                        beep.release();
                        beep = null;
                        isFrequencyEnabled = false;
                    }
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "finishTest ", "isFrequencyEnabled excp " + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "finishTest ", "error " + e.getMessage());
        }
    }

    /**
     * Always cancels the previous timer first, so at most one tick runs per second. A new Timer is
     * needed because a cancelled java.util.Timer cannot be scheduled again.
     */
    private void startTimer() {

        cancelTimer();
        stressTestTimer = new Timer();

        stressTestTask = new StressTestTask();

        // No initial delay and a fixed 1000 ms period: the first tick (timerTick 0) runs
        // immediately on the Timer thread.
        stressTestTimer.schedule(stressTestTask, 0, 1000);
    }

    /**
     * Cancels and purges the Timer and drops it, then cancels the task too. It is called from both
     * the UI thread and the Timer thread.
     */
    private void cancelTimer() {
        if (stressTestTimer != null) {
            stressTestTimer.cancel();
            stressTestTimer.purge();
            stressTestTimer = null;
        }

        if (stressTestTask != null) {
            stressTestTask.cancel();
        }

    }

    /**
     * Deletes the CSV log only when csvFileUtil reports it present and returns a non-null file.
     */
    public final void deleteFile() {
        if (csvFileUtil.isStressTestFilePresent()) {
            if (csvFileUtil.getFile() != null) {
                csvFileUtil.getFile().delete();
            }
        }
    }

    /**
     * The CSV file the logic objects read in setUpResult(int) to compute the normal end-of-test
     * results.
     */
    public final File getLogFile() {
        return csvFileUtil.getFile();
    }

    /**
     * Early-end result (skip, low battery, permission failure, camera failure) built from a state
     * and reason. Each logic object is asked for its result with 2 and the reason; a null object
     * is replaced first by a no-argument instance.
     */
    public void setUpResult(int state, int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult", "state " + state + " reason " + reason);

        // Once buildTestResult has set state 2, this only logs, so the first result wins.
        if (isTestStarted != 2) {
            finishTest();
            Result batteryTempResult, batteryDrainResult, devicePerformanceResult;

            if(mStressTestBatteryTempLogic == null){
                mStressTestBatteryTempLogic = new StressTestBatteryTempLogic();
            }
            batteryTempResult = mStressTestBatteryTempLogic.getBatteryTempResult(2,reason);

            if(mStressTestBatteryDrainLogic == null){
                mStressTestBatteryDrainLogic = new StressTestBatteryDrainLogic();
            }
            batteryDrainResult = mStressTestBatteryDrainLogic.getBatteryDrainResult(2,reason);

            if(mStressTestPerformanceLogic == null){
                mStressTestPerformanceLogic = new StressTestPerformanceLogic();
            }
            devicePerformanceResult = mStressTestPerformanceLogic.getDevicePerformanceResult(2,reason);


            List<Result> resultList = new ArrayList<>();
            if(appUtils == null){
                appUtils = new AppUtils(this);
            }

            // The child results are added in a fixed order, drain, heating, then performance, and
            // only for the children configured under test id 9001. If none is configured, an empty
            // list is passed on.
            SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
            boolean isBatteryHeatingChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestBatteryHeatingTestPath(9001));
            boolean isBatteryDrainChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestBatteryDrainTestPath(9001));
            boolean isPerformanceChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestPerformanceTestPath(9001));

            if(isBatteryDrainChildConfigured){
                resultList.add(batteryDrainResult);
            }
            if(isBatteryHeatingChildConfigured){
                resultList.add(batteryTempResult);
            }
            if(isPerformanceChildConfigured){
                resultList.add(devicePerformanceResult);
            }

            // The list goes into ResultBuilder as the data object, together with the caller's
            // state and reason.
            buildTestResult(state,reason, resultList,null);

        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setResult ", "isTestStarted " + isTestStarted);
        }
    }

    /**
     * Same as setUpResult(state, reason), called from onTrimMemory with state 10002. The one
     * difference is that the performance result is requested with 0 instead of 2.
     */
    public void setUpResultOnTrim(int state, int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResultOnTrim", "state " + state + " reason " + reason);

        if (isTestStarted != 2) {
            finishTest();

            Result batteryTempResult, batteryDrainResult, devicePerformanceResult;

            if(mStressTestBatteryTempLogic == null){
                mStressTestBatteryTempLogic = new StressTestBatteryTempLogic();
            }
            batteryTempResult = mStressTestBatteryTempLogic.getBatteryTempResult(2,reason);

            if(mStressTestBatteryDrainLogic == null){
                mStressTestBatteryDrainLogic = new StressTestBatteryDrainLogic();
            }
            batteryDrainResult = mStressTestBatteryDrainLogic.getBatteryDrainResult(2,reason);

            if(mStressTestPerformanceLogic == null){
                mStressTestPerformanceLogic = new StressTestPerformanceLogic();
            }
            // The only place where the performance child gets 0 rather than 2; the temperature and
            // drain children still get 2.
            devicePerformanceResult = mStressTestPerformanceLogic.getDevicePerformanceResult(0,reason);


            List<Result> resultList = new ArrayList<>();
            if(appUtils == null){
                appUtils = new AppUtils(this);
            }

            SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
            boolean isBatteryHeatingChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestBatteryHeatingTestPath(9001));
            boolean isBatteryDrainChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestBatteryDrainTestPath(9001));
            boolean isPerformanceChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestPerformanceTestPath(9001));

            if(isBatteryDrainChildConfigured){
                resultList.add(batteryDrainResult);
            }
            if(isBatteryHeatingChildConfigured){
                resultList.add(batteryTempResult);
            }
            if(isPerformanceChildConfigured){
                resultList.add(devicePerformanceResult);
            }

            buildTestResult(state,reason, resultList,null);

        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResultOnTrim", "isTestStarted " + isTestStarted);
        }
    }

    /**
     * Normal end (timeout, or OK on the low-battery dialog). The three results are computed from
     * the CSV log and the reason is -1. The logic objects must be non-null here, because this
     * path, unlike the others, does not create them.
     */
    public void setUpResult(int state) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult", "state " + state);

        if (isTestStarted != 2) {
            finishTest();


            Result batteryTempResult, batteryDrainResult, devicePerformanceResult;

            // getLogFile returns csvFileUtil's current file, which finishTest does not touch, so
            // it can still be read after teardown.
            File file = getLogFile(); // utility file for analysis
            batteryTempResult = mStressTestBatteryTempLogic.getBatteryTempResult(file);
            batteryDrainResult = mStressTestBatteryDrainLogic.getBatteryDrainResult(file);
            devicePerformanceResult = mStressTestPerformanceLogic.getDevicePerformanceResult(file);

            List<Result> resultList = new ArrayList<>();
            if(appUtils == null){
                appUtils = new AppUtils(this);
            }

            SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
            boolean isBatteryHeatingChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestBatteryHeatingTestPath(9001));
            boolean isBatteryDrainChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestBatteryDrainTestPath(9001));
            boolean isPerformanceChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestPerformanceTestPath(9001));

            if(isBatteryDrainChildConfigured){
                resultList.add(batteryDrainResult);
            }
            if(isBatteryHeatingChildConfigured){
                resultList.add(batteryTempResult);
            }
            if(isPerformanceChildConfigured){
                resultList.add(devicePerformanceResult);
            }
            buildTestResult(state,-1, resultList,null);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult ", "isTestStarted " + isTestStarted);
        }
    }


    /**
     * Error result for any caught exception. It always uses state 2 and reason 118 and passes the
     * exception into each child result and into ResultBuilder.
     */
    private void setUpTestError(final Exception e) {
        LoggerSDK.getInstance().infoLogOnCloud(this, Log.DEBUG, TAG, "setUpTestError ", " exception " + e.getMessage());
        if (isTestStarted != 2) {

            finishTest();
            Result batteryTempResult, batteryDrainResult, devicePerformanceResult;

            if(mStressTestBatteryTempLogic == null){
                mStressTestBatteryTempLogic = new StressTestBatteryTempLogic();
            }
            batteryTempResult = mStressTestBatteryTempLogic.getBatteryTempResult(e);

            if(mStressTestBatteryDrainLogic == null){
                mStressTestBatteryDrainLogic = new StressTestBatteryDrainLogic();
            }
            batteryDrainResult = mStressTestBatteryDrainLogic.getBatteryDrainResult(e);

            if(mStressTestPerformanceLogic == null){
                mStressTestPerformanceLogic = new StressTestPerformanceLogic();
            }
            devicePerformanceResult = mStressTestPerformanceLogic.getDevicePerformanceResult(e);


            List<Result> resultList = new ArrayList<>();
            if(appUtils == null){
                appUtils = new AppUtils(this);
            }

            SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
            boolean isBatteryHeatingChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestBatteryHeatingTestPath(9001));
            boolean isBatteryDrainChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestBatteryDrainTestPath(9001));
            boolean isPerformanceChildConfigured  = appUtils.getStressTestChildTestConfiguartion(sdkTestConfigConstant.getStressTestPerformanceTestPath(9001));

            if(isBatteryDrainChildConfigured){
                resultList.add(batteryDrainResult);
            }
            if(isBatteryHeatingChildConfigured){
                resultList.add(batteryTempResult);
            }
            if(isPerformanceChildConfigured){
                resultList.add(devicePerformanceResult);
            }

            // The exception travels to ResultBuilder so it can be included in the Result.
            buildTestResult(2, 118, resultList,e);

        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setResult ", "isTestStarted " + isTestStarted);
        }
    }

    /**
     * Two paths. In execution mode 0, after a pause, the whole test is rebuilt from scratch,
     * because onPause tore it down: receivers, thresholds, fresh logic objects and startTest. In
     * every other case the paused parts are resumed: GL view, timer, recorder and tone. The first
     * resume after onCreate also takes the second path.
     */
    @Override
    public void onResume() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume ", "");
            super.onResume();
            // In mode 0 timerTick was reset in onPause, so the rebuilt test counts from 0 again
            // and writes into a newly created CSV file.
            if (isPause && new JsonUtil().getExecutionMode(this) == 0) {
                dataPointsList.clear();
                registerReceiver();
                initConfiguration();
                initThresholds();
                // New logic objects replace the ones onPause set to null, using thresholds just
                // reloaded by initThresholds.
                mStressTestBatteryTempLogic = new StressTestBatteryTempLogic(this, batteryThresholdValue, batteryTempRecordCheckValue);
                mStressTestBatteryDrainLogic = new StressTestBatteryDrainLogic(this, minute);
                mStressTestPerformanceLogic = new StressTestPerformanceLogic(this, cpuThresholdValue, ramThresholdValue, performanceRecordCheckValue);
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume ", "mStressTestBatteryLogic objects initiated");
                startTest();

                if (mView != null) {
                    mView.onResume();
                }


            } else {
                // This path also runs right after onCreate. recordVideo is then called a second
                // time, which is harmless because it removes the surface callback before adding it
                // again.
                if (mView != null) {
                    mView.onResume();
                }
                // Only after a real pause: on first start isPause is false and the timer started
                // in startTest keeps running.
                if (isPause) {
                    if (remainingSeconds != 0) {
                        startTimer();
                    }
                }
                isPause = false;

                if (isVideoRecordingEnabled) {

                    recordVideo();

                }
                if (isFrequencyEnabled) {
                    startFrequencyPlay();
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onResume ", "error " + e.getMessage());
            setUpTestError(e);
            e.printStackTrace();
        }
    }

    /**
     * Always stops the tone, GL rendering, timer and recorder, so nothing runs in the background.
     * In execution mode 0 it also runs finishTest and clears timerTick and the logic objects, and
     * onResume then starts a new test.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPause ", "");
            if (beep != null) {
                beep.stopTone();
                beep.release();
                beep = null;
            }

            if (mView != null) {
                mView.onPause();
            }
            // Set before teardown so the following onResume knows to restart or rebuild.
            isPause = true;
            cancelTimer();
            releaseMediaRecorder();
            // Execution mode 0 throws the partial run away instead of continuing it.
            if (new JsonUtil().getExecutionMode(this) == 0) {
                finishTest();
                timerTick = 0;

                mStressTestBatteryTempLogic = null;
                mStressTestBatteryDrainLogic = null;
                mStressTestPerformanceLogic = null;
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPause ", "mStressTestBatteryLogic objects null");
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onPause ", "error " + e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * Cancels the timer again in case onPause's cancel was followed by a restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onStop ", "");
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onDestroy ", "");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onStart ", "");
        super.onStart();
    }

    @Override
    public void onRestart() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onRestart ", "");
        super.onRestart();
    }

    /**
     * Undoes the device changes the test made. Brightness is posted to the UI thread because
     * finishTest may run on the Timer thread, and it is skipped while the activity is finishing.
     * Bluetooth is turned off only if this test turned it on.
     */
    public final void restoreDeviceSettings() {
        try {
            if (isBrightnessEnabled && !isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
                        layoutpars.screenBrightness = currentBrightnessValue;
                        getWindow().setAttributes(layoutpars);
                    }
                });

            }
            if (isBluetoothEnabled) {
                if (isBluetoothOn) {
                    setBluetoothOff();
                }
            }
            // setWifiOff checks isWifiTurnedOn itself, so Wi-Fi that was already on stays on.
            if (isWifiEnabled) {
                setWifiOff();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "restoreDeviceSettings ", "error " + e.getMessage());
        }
    }

    /**
     * Three trim levels, and any level not listed, end the test through setUpResultOnTrim with
     * state 10002. TRIM_MEMORY_COMPLETE gives 9106, RUNNING_LOW and unlisted levels give 9107, and
     * RUNNING_CRITICAL gives 9105. The other listed levels are only logged.
     */
    @Override
    public void onTrimMemory(int level) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onTrimMemory", "level " + level);
        switch (level) {
            case TRIM_MEMORY_BACKGROUND:
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onTrimMemory", "TRIM_MEMORY_BACKGROUND");
                break;
            case TRIM_MEMORY_COMPLETE:
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onTrimMemory", "TRIM_MEMORY_COMPLETE");
                LoggerSDK.getInstance().debugLog(this, "DSDK-5516 onTrimMemory TRIM_MEMORY_COMPLETE");
                setUpResultOnTrim(10002, 9106);
                break;
            case TRIM_MEMORY_MODERATE:
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onTrimMemory", "TRIM_MEMORY_MODERATE");
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onTrimMemory", "TRIM_MEMORY_RUNNING_LOW");
                LoggerSDK.getInstance().debugLog(this, "DSDK-5516 onTrimMemory TRIM_MEMORY_RUNNING_LOW");
                setUpResultOnTrim(10002, 9107);
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onTrimMemory", "TRIM_MEMORY_RUNNING_CRITICAL");
                LoggerSDK.getInstance().debugLog(this, "DSDK-5516 onTrimMemory TRIM_MEMORY_RUNNING_CRITICAL");
                setUpResultOnTrim(10002, 9105);
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onTrimMemory", "TRIM_MEMORY_UI_HIDDEN");
                break;
            case TRIM_MEMORY_RUNNING_MODERATE:
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onTrimMemory", "TRIM_MEMORY_RUNNING_MODERATE");
                break;
            // Any level not named above, for example a new platform level, ends the test the same
            // way as RUNNING_LOW.
            default:
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onTrimMemory", "default");
                LoggerSDK.getInstance().debugLog(this, "DSDK-5516 onTrimMemory default");
                setUpResultOnTrim(10002, 9107);
                break;
        }
    }


    /**
     * Does not record by itself. It registers this activity as the surface callback, and
     * surfaceCreated then opens the camera and starts the recorder. It is skipped entirely when
     * the system reports low memory or the device has no camera.
     */
    public final void recordVideo() {
        try {

            if (!lowMemory()) {
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    muteSound();
                    surfaceHolder = surfaceView.getHolder();
                    // Removing before adding keeps a single registration even though onCreate
                    // (through startTest) and onResume both call this.
                    surfaceHolder.removeCallback(this);
                    surfaceHolder.addCallback(this);
                    // Push-buffer surfaces are the type the older Camera preview API expects;
                    // newer platforms set it automatically.
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "recordVideo ", "memory is low, not starting video recording");
            }
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "recordVideo ", "error " + e.getMessage());
        }

    }

    /**
     * Reads ActivityManager's lowMemory flag; if the query throws, it reports false so recording
     * is still attempted.
     */
    public final boolean lowMemory() {

        boolean isLowMemory = false;
        try {
            ActivityManager activityManager = (ActivityManager)
                    getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            isLowMemory = mi.lowMemory;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLowMemory;
    }

    /**
     * When video preview is configured off, the SurfaceView shrinks to 1x1 px: the recorder still
     * gets a surface, but nothing visible is drawn. Recording starts afterwards even if the layout
     * change threw.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            boolean isPreviewON = new JsonUtil().isvideoPreviewON(getApplicationContext(), mTestId);
            if (!isPreviewON) {
                ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                surfaceView.setLayoutParams(params);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "surfaceCreated ", "excp " + e.getMessage());
            setUpTestError(e);
        }

        setUpcameraForRecording();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Opens the back camera at 90° display orientation, disables the shutter sound and starts
     * recording. A null camera ends the test with 10002/9108. The tick calls this again after each
     * 60-second clip.
     */
    private void setUpcameraForRecording() {


        try {
            Log.d(TAG, "setUpcameraForRecording");
            if (!lowMemory()) {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                if (mCamera != null) {
                    LoggerSDK.getInstance().infoLogOnCloud(this, Log.INFO, TAG, "setUpCameraForRecording ", "  ");

                    // 90° matches getOrientationHint, so preview and file use the same rotation.
                    mCamera.setDisplayOrientation(90);
                    Camera.Parameters parameters = mCamera.getParameters();
                    mCamera.setParameters(parameters);
                    mCamera.enableShutterSound(false);
                    startRecording();

                } else {
                    setUpResult(10002, 9108);
                }
            } else {
                LoggerSDK.getInstance().infoLogOnCloud(this, Log.INFO, TAG, "setUpCameraForRecording ", " memory is low, not starting video recording ");
            }
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().infoLogOnCloud(this, Log.INFO, TAG, "setUpCameraForRecording ", "exception " + e.getMessage());
        }
    }

    public final void unMuteSound() {

        try {
            AudioManager mobilemode = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            mobilemode.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            mobilemode.setStreamMute(AudioManager.STREAM_MUSIC, false);
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "unMuteSound ", "error " + e.getMessage());
        }
    }

    public final void muteSound() {

    }

    /**
     * MediaRecorder calls must come in this order: unlock the camera, attach it, set sources, set
     * the profile (which sets format and encoders), then output, limits, listeners, prepare and
     * start. Changing the order makes prepare or start fail with an IllegalStateException, which
     * ends the test here.
     */
    @SuppressLint("NewApi")
    public void startRecording() throws IllegalStateException, IOException {

        try {

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startRecording ", " ");
            isMaxDurationReached = false;
            mediaRecorder = new MediaRecorder();


            // The camera must be unlocked before the recorder can take it; releaseCamera locks it
            // again.
            mCamera.unlock();


            mediaRecorder.setCamera(mCamera);

            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            // fixed profile for VITA, Nova_P2 and Lenovo TB3-710I
            if (android.os.Build.MODEL.equalsIgnoreCase("VITA")
                    || android.os.Build.MODEL.equalsIgnoreCase("Nova_P2")
                    || android.os.Build.MODEL.equalsIgnoreCase("Lenovo TB3-710I")) {
                // Certain model strings get a fixed profile: MPEG-4 container, H.264 and 15 fps on
                // top of the high-quality profile.
                CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                camcorderProfile.quality = CamcorderProfile.QUALITY_HIGH;
                camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
                camcorderProfile.videoFrameRate = 15;
                mediaRecorder.setProfile(camcorderProfile);
            } else {
                // Other devices use the best of 720p, 480p or high quality available on camera 0.
                mediaRecorder.setProfile(CamcorderProfile.get(getSupportedVideoQuality()));
            }

            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.setOrientationHint(getOrientationHint());

            mediaRecorder.setOutputFile(getOutPutFile());
            // After 60000 ms the recorder raises MAX_DURATION_REACHED in onInfo instead of
            // recording on.
            mediaRecorder.setMaxDuration(MAX_RECORDING_DURATION);   //Set max duration 60 sec.

            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.prepare();

            mediaRecorder.start();

        } catch (Exception e) {
            LoggerSDK.getInstance().infoLogOnCloud(this, Log.INFO, TAG, "startRecording ", "exception " + e.getMessage());
            setUpTestError(e);
        }
    }

    /**
     * Always 90, matching setDisplayOrientation in setUpcameraForRecording.
     */
    public int getOrientationHint() {
        return 90;
    }

    /**
     * Every clip writes to the same stress_test_rec.mp4: an existing file is deleted and created
     * again, so only the latest clip is kept.
     */
    private String getOutPutFile() {
        AppUtils mAppUtils = new AppUtils(this);
        File outputFile = mAppUtils.createFile("stress_test_rec.mp4");
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            } else {
                outputFile.delete();
                outputFile.createNewFile();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "getOutPutFile ", "exception " + e.getMessage());
            setUpTestError(e);
        }
        return outputFile.getAbsolutePath();
    }

    /**
     * stop() throws if nothing was recorded; that exception is only logged so reset and release
     * still run. The camera is released afterwards either way, so the next clip can reopen it.
     */
    private void releaseMediaRecorder() {
        try {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "releaseMediaRecorder ", "excp " + e.getMessage());
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            releaseCamera();
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "releaseMediaRecorder ", "error " + e.getMessage());
        }
    }

    /**
     * Locking takes the camera back from the recorder before it is released.
     */
    private void releaseCamera() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "releaseCamera", "Error " + e.getMessage());
        }
    }

    /**
     * Checks profiles on camera id 0: 720p first, then 480p, else QUALITY_HIGH, which every camera
     * has.
     */
    @SuppressLint("NewApi")
    private int getSupportedVideoQuality() {

        if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.QUALITY_720P;
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.QUALITY_480P;
        } else {
            return CamcorderProfile.QUALITY_HIGH;
        }


    }

    /**
     * Recorder errors are only logged and do not end the test.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "Media recorder onError ", "reason " + what);
    }

    /**
     * When a clip reaches its maximum length, the recorder and camera are released and
     * isMaxDurationReached is set. The next tick reopens the camera and starts a new clip, so
     * recording continues in 60-second pieces.
     */
    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "Media recorder info ", "what " + what);
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            try {
                releaseMediaRecorder();
            } catch (Exception e) {
                setUpTestError(e);
            }
            isMaxDurationReached = true;

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "Media recorder onCompletion ", "  ");
    }

    /**
     * Sets the music stream to 90 % and starts the tone; playFormTask sets the same level again
     * before playing.
     */
    public final void startFrequencyPlay() {
        setApplicationVolumeLevel(90);
        playFormTask();
    }

    /**
     * Sets the music stream to a percentage of its maximum, with integer rounding down. Example:
     * max 15 at 90 % gives 15 * 90 / 100 = 13.
     */
    private void setApplicationVolumeLevel(int levelValue) {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int audioVolumeLevel = 0;
            if (audioManager != null) {
                audioVolumeLevel = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * levelValue) / 100;
            }

            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioVolumeLevel, 0);
            }

        } catch (Exception e) {
            setUpTestError(e);
        }
    }

    public final void playFormTask() {

        setApplicationVolumeLevel(90);
        playTone();

    }

    /**
     * Any previous tone is stopped and released first, so calls from onCreate, onResume and the
     * charger dialog never leave two generators running.
     */
    public final void playTone() {
        if (beep != null) {
            beep.stopTone();
            beep.release();
        }
        beep = new ToneGenerator(AudioManager.STREAM_MUSIC, frequencyVolume);
        // DTMF "0" plays for the whole test length: START_TIME 300 gives 300000 ms. It is stopped
        // early by onPause, the charger branch or finishTest.
        beep.startTone(ToneGenerator.TONE_DTMF_0, (int) (START_TIME * 1000));
    }

    /**
     * Sets isTestStarted to 2 before building, so any later result call is ignored. A result whose
     * test result is 0 for a fatal test in execution mode 1, 5 or 6 asks the user first; all
     * others go straight back through returnToContainer.
     */
    private void buildTestResult(int state, int reason, Object data, Exception e) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildTestResult ", "isTestStarted  " + isTestStarted);
        if (isTestStarted != 2) {
            isTestStarted = 2;

            ResultBuilder resultBuilder = new ResultBuilder();
            Result result = resultBuilder.getResult(state, reason, data,e, mTestId);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildTestResult ", "result  " + result.toJSON());
            try {
                if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId)
                        && (new JsonUtil().getExecutionMode(this) == 1
                        || new JsonUtil().getExecutionMode(this) == 5
                        || new JsonUtil().getExecutionMode(this) == 6)
                ) {
                    showFatalTestContinueDialog(result);
                } else {
                    returnToContainer(result);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildTestResult ", "excp  " + e1.getMessage());
            }
        }


    }

    /**
     * The answer is stored as "isEarlyExit" in the Result's data map before returning: Yes gives
     * true, No gives false. Non-null data must be a HashMap, because it is cast directly.
     */
    @Override
    public void showFatalTestContinueDialog(Result confirmResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(StressTestActivity.this, R.style.AlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
                builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
                builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
                    HashMap<String, Object> resultMap;
                    if (confirmResult.getData() != null) {
                        resultMap = (HashMap<String, Object>) confirmResult.getData();
                        resultMap.put("isEarlyExit", true);
                    } else {
                        resultMap = new HashMap<>();
                        resultMap.put("isEarlyExit", true);
                    }
                    confirmResult.setData(resultMap);
                    returnResult(confirmResult, true, true);
                });
                builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
                    HashMap<String, Object> resultMap;
                    if (confirmResult.getData() != null) {
                        resultMap = (HashMap<String, Object>) confirmResult.getData();
                        resultMap.put("isEarlyExit", false);
                        // The map was already updated above and is set again right below, so
                        // clearing the data here has no lasting effect.
                        confirmResult.setData(null);
                    } else {
                        resultMap = new HashMap<>();
                        resultMap.put("isEarlyExit", false);
                    }
                    confirmResult.setData(resultMap);
                    returnResult(confirmResult, true, false);
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                new SDKColorConfig(StressTestActivity.this).applyColorToAlertButtons(dialog);
            }
        });
    }


    /**
     * QCB reports whether it started; on false the spinner shown in onCreate is hidden.
     */
    @Override
    public void isQCBStarted(boolean isQCBStarted) {
        if (!isQCBStarted && qcbGif != null) {
            qcbGif.setVisibility(View.GONE);
        }
    }

    // the hardware back key is ignored while the test runs
    @Override
    public void onBackPressed() {

    }


    /**
     * One tick per second on the Timer thread. The timeout check comes first, then charger, then
     * low battery; only when none applies does it update the countdown, sample data, refresh
     * Bluetooth and GPS, send the web call, restart recording and vibrate.
     */
    public class StressTestTask extends TimerTask {


        @Override
        public void run() {

            try {
                Log.d("DSDK-7023","StressTestTask");
                // Skips all work while any dialog is open. timerTick still advances at the end of
                // the run.
                if (!isDialogVisible) {
                    // The test ends on the first tick after START_TIME. With 300, ticks 0 to 300
                    // do work and tick 301 shows "00:00" and produces the normal result.
                    if (timerTick > START_TIME) {
                        updateUIFromTimerTask("00:00");
                        if (isTestStarted != 2) {
                            finishTest();
                            setUpResult(10001);
                        }

                    } else if (appUtils.isCharging(StressTestActivity.this) || isChargerConnected) {
                        // A charger stops the timer and the tone. The dialog asks for removal, and
                        // its OK button restarts both.
                        cancelTimer();
                        if (beep != null) {
                            beep.stopTone();
                            beep.stopTone();
                            beep.release();
                            beep = null;

                        }
                        if (!isDialogVisible) {
                            showChargerDialogOnUiThread();
                        }
                    } else if (batteryLevel > 0 && batteryLevel <= MIN_BATTERY_SUPPORT) {
                        // Levels 1 to 15 stop the timer and show the low-battery dialog, whose OK
                        // ends the test; level 0 is treated as unknown and skipped.
                        cancelTimer();
                        if (!isDialogVisible) {
                            showLowBatteryDialogOnUiThread();
                        }
                    } else {

                        // Remaining seconds are START_TIME minus timerTick. Example: 300 - 45 =
                        // 255, shown as "04:15". At 0 nothing is written.
                        int timeTuckAsInt = (int) START_TIME;
                        timeTuckAsInt = timeTuckAsInt - timerTick;
                        if (timeTuckAsInt > 0) {
                            updateUIFromTimerTask(getDurationString(timeTuckAsInt));
                        }


                        // Tick 0 takes no sample, so the first row is tick 1, which is also a
                        // flush tick in fetchBatteryInfo.
                        if (timerTick > 0) {
                            fetchBatteryInfo(); // Collect device details like - RAM, CPU and disk usage, Battery level, temp.
                        }
                        if (timerTick % 20 == 0) {// collect bt and gps data point after every 20 sec.
                            if (isBluetoothEnabled || isGpsEnabled) {
                                getData();
                            }
                        }

                        if (timerTick % 20 == 0) {
                            callWebApi();
                        }

                        // Set by onInfo after a 60-second clip. setUpcameraForRecording starts the
                        // next clip, and startRecording clears the flag.
                        if (isMaxDurationReached) {
                            setUpcameraForRecording();
                        }
                        // startVibrate also checks the flag, so this test only skips the call.
                        if (isVibrationEnabled) {
                            startVibrate();
                        }





                    }
                }
            } catch (Exception e){
                setUpTestError(e);
                LoggerSDK.getInstance().log(StressTestActivity.this, Log.ERROR, TAG, "StressTestTask ", "error " + e.getMessage());
            }
            // Incremented outside the try so a failing tick still advances the clock.
            timerTick++;

        }
    }

    /**
     * Sends one request to weburl with 5 s connect and read timeouts and reads only the response
     * message. Timeouts, unknown hosts and refused connections are only logged; any other exception
     * ends the test.
     */
    public class WebCallTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(weburl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5 * 1000); //5 sec connect timeout
                // The read timeout copies the 5000 ms connect timeout.
                urlConnection.setReadTimeout(urlConnection.getConnectTimeout());
                // getResponseMessage sends the request and waits for the status line; the body is
                // never read.
                urlConnection.getResponseMessage();

            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                // Network-unavailable errors are logged only, so the test runs on without
                // connectivity.
                LoggerSDK.getInstance().log(StressTestActivity.this, Log.ERROR, TAG, "WebCallTask ", "SocketTimeoutException " + e.getMessage());
            } catch (Exception e) {
                LoggerSDK.getInstance().log(StressTestActivity.this, Log.ERROR, TAG, "WebCallTask ", "error " + e.getMessage());
                e.printStackTrace();
                setUpTestError(e);
            } finally {
                // The connection is closed whether the call succeeded or failed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }
    }

    /**
     * Runs on the main thread for each battery broadcast and writes the level and temperature
     * fields that the timer thread reads.
     */
    public class BatteryInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Level defaults to 0 when the extra is missing, which the rest of the code treats
                // as unknown.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // Seeds the starting level only if startTest has not recorded one yet.
                if (mStartingBatteryLevel == 0) {
                    mStartingBatteryLevel = level;
                }
                batteryLevel = level;
                boolean isPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                Bundle bundle = intent.getExtras();
                // Temperature is read only while the battery is reported present; otherwise the
                // previous value stays.
                if (isPresent && bundle != null) {

                    int temperature = bundle.getInt(BatteryManager.EXTRA_TEMPERATURE);

                    // Tenths of a degree divided by 10 with integer rounding: 342 gives 34. A zero
                    // reading keeps the last value.
                    if (temperature != 0) {
                        batteryTemperature = temperature / 10;
                    }

                } else {
                    LoggerSDK.getInstance().log(StressTestActivity.this, Log.INFO, TAG, "Battery receiver ", "isPresent " + isPresent);

                }

            } catch (Exception e) {
                setUpTestError(e);
                LoggerSDK.getInstance().log(StressTestActivity.this, Log.ERROR, TAG, "BatteryInfoReceiver ", "error " + e.getMessage());

            }

        }
    }

    /**
     * Runs on the main thread for each plug or unplug event and sets isChargerConnected, which the
     * tick reads.
     */
    public class PowerConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two registered actions change the flag; anything else leaves it as it is.
            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "PowerConnectionReceiver:", " Power connected ");
                isChargerConnected = true;

            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "PowerConnectionReceiver:", " Power disconnected ");
                isChargerConnected = false;
            }

        }

    }

}
