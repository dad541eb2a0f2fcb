/*
 * Runs a touch-screen grid test (result id 2001) in the foreground while a speaker and microphone
 * test (id 5003) runs in the background, then returns both outcomes as one combined result.
 * onCreate validates the test configuration and sizes the grid. It then calls startTest, which
 * adds the TouchView and goes through the device-state, permission and headphone checks before
 * startExecution launches the background test and its ExecutionTimer. Touches mark cells in
 * rectFList/flags or rectMap, an inactivity Runnable offers a confirm dialog, and the background
 * test reports back through the UpdateUIListener callbacks. Outcomes are added to testResultList,
 * mostly through buildResult, and only one is kept per test id; once the list holds two entries,
 * buildPairResult sets the activity result and finishes.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.testlogic.TestParent;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Activity hosting both tests; it is also the permission callback target (onSuccess/onFailed) and
 * the TestParent listener that receives the background test's completion and fatal-dialog
 * requests.
 */
public class TouchGridSpeakerMicTestActivity extends SDKContainerActivity implements RequestPermissionListener, TestParent.UpdateUIListener {


    /**
     * Container from the layout that TouchView is added to; it is set by initialise, which must
     * run before startTest.
     */
    public RelativeLayout touchLayout;
    /**
     * Unfilled cells counted when the user ends the test from the confirm dialog; the count is
     * subtracted from filledBlocksCount and stays 0 when the grid is completed by touch.
     */
    public int remainingBlocksCount = 0; // blocks left unfilled
    /**
     * Progress marker: 0 before startTest, 1 once the grid is shown, 2 after buildPairResult has
     * returned the combined result, which blocks a second return.
     */
    public int isTestStarted = 0;


    public Paint mPaint;

    public Context mContext;


    public Handler mHandler;

    public int time = 0; // counter for time

    /**
     * Seconds of inactivity after a finger lift before the confirm dialog opens; onCreate replaces
     * the default 20 with the configured test timeout.
     */
    public int COUNTER_TIME = 20; // 20s
    /**
     * Number of grid rows; noOfSquareInWidth is the column count, and setupGrid overwrites both
     * from the configured size.
     */
    public int noOfSquareInHeight = 10;
    public int noOfSquareInWidth = 5;
    /**
     * Number of cells the user must cover for the chosen size and coverage, as set in setupGrid;
     * it is reduced by remainingBlocksCount when the test is ended from the confirm dialog.
     */
    public int filledBlocksCount = 0; // blocks filled in a perfect scenario
    public TouchView touchView;
    /**
     * Cells for coverage 0 in row-major order, built on the first onDraw; flags holds, at the same
     * index, whether each cell has been touched.
     */
    public ArrayList<RectF> rectFList = new ArrayList<>();
    public ArrayList<Boolean> flags = new ArrayList<>();
    /**
     * Cells for coverage 1 mapped to their touched state. Insertion order follows the drawing
     * loop, and lookups with a freshly built RectF find the stored key because RectF compares by
     * its coordinates.
     */
    public LinkedHashMap<RectF, Boolean> rectMap = new LinkedHashMap<>();
    public boolean isReceiverRegistered = false;
    public BroadcastReceiver broadcastReceiver;
    /**
     * Collected child results; every add is guarded by resultAlreadyPresent, so at most one result
     * is kept per test id, and reaching two entries completes the pair.
     */
    public ArrayList<Result> testResultList = new ArrayList<>();
    public ExecutionTimer executionTimer;
    public Toast mToast;
    public TestClass testClass = null;
    public TestParent testParent;
    /**
     * Extra data attached to the touch grid result, holding the remaining and filled block counts.
     */
    public HashMap<String, Object> dataMap = new HashMap<>();
    public boolean isPause;
    public Result result;

    /**
     * Inactivity check posted COUNTER_TIME seconds after a finger lift. It opens the confirm
     * dialog only if no touch came in between and the touch grid has no result yet; exceptions
     * from it are swallowed.
     */
    public Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (testExecution == TestExecution.UNTOUCHED && !isForegroundTestCompleted()) {
                    showConfirmDialog();
                }
            } catch (Exception e) {
            }

        }
    };
    /**
     * Set once the touch grid result has been recorded, either by touch completion or by a confirm
     * dialog choice; it stops onTouchEvent from recording a second result.
     */
    public boolean isAllGridFilled = false;
    public int count;
    public String sizeValue = "M"; // size value from configuration json 'touchGridSize'
    /**
     * Configured coverage: 0 means every grid cell must be touched, 1 means only border and
     * diagonal cells; validConfig rejects any other value.
     */
    public int coverage; // coverage value from configuration json
    /**
     * Holds whichever dialog was shown last, the headphone removal or the confirm dialog, so that
     * an unplug or onDestroy can close it.
     */
    public AlertDialog dialog;
    public String TAG = "TouchGridSpeakerMicPairActivity";
    /**
     * Inclusive range that validConfig accepts for the configured volume level.
     */
    public int MIN_VOLUME = 40;
    public int MAX_VOLUME = 100;
    /**
     * Inclusive range in seconds that validConfig accepts for the background test timeout, which
     * also sets the ExecutionTimer length.
     */
    public int MIN_BG_TEST_TIMEOUT = 10;
    public int MAX_BG_TEST_TIMEOUT = 100;
    /**
     * Set when the user skips the headphone removal dialog, so a later unplug broadcast does not
     * restart the speaker mic test.
     */
    public boolean didUserSkipToRemoveHeadset = false;


    /**
     * Touch state read by the inactivity check: INIT at start and after the confirm dialog opens,
     * TOUCHED on down or move, UNTOUCHED after a finger lift.
     */
    public enum TestExecution {
        INIT,// when entered into activity
        TOUCHED,// when touched screen
        UNTOUCHED// when untouched screen
    }

    public TestExecution testExecution;
    public AppUtils appUtils;


    /**
     * Reads the timeout, validates the configuration, then sets up the grid, pen paint and layout
     * before startTest. An invalid configuration records result 2 with reason 105 for mTestId, and
     * any exception records reason 118 instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate", "");
        hideSystemUI();
        setContentView(R.layout.sdk__execution_activity_touch_grid);
        try {
            mContext = TouchGridSpeakerMicTestActivity.this;
            appUtils = new AppUtils(mContext);

            // The configured value is in seconds; startRepeatingTask multiplies it by 1000.
            COUNTER_TIME = new JsonUtil().getTestTimeOut(this, mTestId); // timeout value extracted from configuration.json
            boolean isConfigValid = validConfig();
            if (isConfigValid) {
                // Dynamically load grids depends on size from the configuration.json
                JsonUtil jsonUtil = new JsonUtil();
                String gridSize = jsonUtil.getTouchGridSize(testJson);
                coverage = jsonUtil.getTouchCoverage(testJson);
                // setupGrid reads coverage, so coverage must be assigned before this call.
                setupGrid(gridSize);
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setDither(true);
                int penColor = getResources().getColor(R.color.sdk_touch_speaker_microphone_pen_color);
                // In execution mode 0 with configurable colors, the pen color comes from the
                // stored preference, with 0 passed as the default.
                if (new JsonUtil().getExecutionMode(mContext) == 0 && new JsonUtil().isColorConfigurable(mContext)) {
                    penColor = appUtils.getPrefInt("sdk_touch_speaker_microphone_pen_color", 0);
                }
                mPaint.setColor(penColor);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(12);
                // initialise looks up touchLayout, which startTest needs for addView.
                initialise();
                startTest();
            } else {
                buildResult(mTestId, 2, 105, null, null);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate", "excp " + e.getMessage());
            buildResult(mTestId, 2, 118, e, null);
        }

    }



    // Validates grid size, coverage, volume, frequency and background timeout from the test config
    private boolean validConfig() throws Exception {
        // Checks run in order and stop at the first failure: size in
        // LibConstants.supportedGridSize (compared lowercased), then coverage 0 or 1, then volume
        // 40 to 100 with a valid frequency, then background timeout 10 to 100 seconds. Example:
        // size M, coverage 1, volume 60 and timeout 5 fails only on the timeout.
        boolean isValid = true;

        JsonUtil jsonUtil = new JsonUtil();
        String size = jsonUtil.getTouchGridSize(testJson);


        if (LibConstants.supportedGridSize.contains(size.toLowerCase())) {
            coverage = jsonUtil.getTouchCoverage(testJson);
            if (coverage == 0 || coverage == 1) {
                int volume = jsonUtil.getVolumeLevel(testJson);
                if (volume >= MIN_VOLUME && volume <= MAX_VOLUME && jsonUtil.isValidFrequency(testJson)) {
                    int timeout = jsonUtil.getPairTestAutoTimeOut(testJson);
                    if (timeout < MIN_BG_TEST_TIMEOUT || timeout > MAX_BG_TEST_TIMEOUT) {
                        isValid = false;
                    }
                } else {
                    isValid = false;
                }
            } else {
                isValid = false;
            }

        } else {
            isValid = false;
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "validConfig", "isConfigValid " + isValid);
        return isValid;
    }


    /**
     * Maps the size letter to rows and columns. With coverage 1 the grid becomes square and
     * filledBlocksCount is the number of border plus diagonal cells. Example for M: a 15 by 15
     * grid has 56 border cells and 29 diagonal cells, 4 of them corners already counted, leaving
     * 25, so 56 + 25 = 81. A size matching no branch keeps the current field values.
     */
    private void setupGrid(String gridSize) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setupGrid", " size " + gridSize);
        if (gridSize.equalsIgnoreCase("S")) {
            sizeValue = gridSize;

            noOfSquareInHeight = 20;
            noOfSquareInWidth = 15;
            filledBlocksCount = 300;
            if (coverage == 1) {
                noOfSquareInWidth = 20;
                filledBlocksCount = 112;
            }
        } else if (gridSize.equalsIgnoreCase("M")) {
            sizeValue = gridSize;

            noOfSquareInHeight = 15;
            noOfSquareInWidth = 10;
            filledBlocksCount = 150;
            if (coverage == 1) {
                noOfSquareInWidth = 15;
                filledBlocksCount = 81;
            }
        } else if (gridSize.equalsIgnoreCase("L")) {
            sizeValue = gridSize;

            noOfSquareInHeight = 10;
            noOfSquareInWidth = 5;
            filledBlocksCount = 50;
            // With coverage 1, L is 10 by 10: 36 border cells plus 16 interior diagonal cells,
            // because an even size has no shared center cell, giving 52.
            if (coverage == 1) {
                noOfSquareInWidth = 10;
                filledBlocksCount = 52;
            }
        } else if (gridSize.equalsIgnoreCase("XS")) {
            sizeValue = gridSize;

            noOfSquareInHeight = 25;
            noOfSquareInWidth = 20;
            filledBlocksCount = 500;
            if (coverage == 1) {
                noOfSquareInWidth = 25;
                filledBlocksCount = 141;
            }
        } else if (gridSize.equalsIgnoreCase("XXS")) {
            sizeValue = gridSize;

            noOfSquareInHeight = 30;
            noOfSquareInWidth = 25;
            filledBlocksCount = 750;
            if (coverage == 1) {
                noOfSquareInWidth = 30;
                filledBlocksCount = 172;
            }
        }
    }

    /**
     * Adds the drawing view, resets the touch state and creates the handler for the inactivity
     * check, then branches on device state. A normal device needs audio and Bluetooth permissions
     * before the speaker mic test; a flat or half-opened device gets a dialog asking for the
     * folded state. Any other state leaves only the grid running.
     */
    private void startTest() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startTest", "");
        isTestStarted = 1;
        touchView = new TouchView(mContext, null);
        touchView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        touchLayout.addView(touchView);
        hideSystemUI();
        testExecution = TestExecution.INIT;
        mHandler = new Handler();

        if (getDeviceState().equals("NORMAL_DEVICE")) {
            ArrayList<String> requiredPermission = new ArrayList<>();
            // From API level S onward, BLUETOOTH_CONNECT is requested as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requiredPermission.add(Manifest.permission.RECORD_AUDIO);
                requiredPermission.add(Manifest.permission.BLUETOOTH);
                requiredPermission.add(Manifest.permission.BLUETOOTH_CONNECT);
            } else {

                requiredPermission.add(Manifest.permission.RECORD_AUDIO);
                requiredPermission.add(Manifest.permission.BLUETOOTH);
            }

            String[] permissions = new String[requiredPermission.size()];
            for (int i = 0; i < requiredPermission.size(); i++) {
                permissions[i] = requiredPermission.get(i);
            }
            Log.e("SD-6682","permission array size "+permissions.length);
            mRequestPermissionHandler = new SDKPermissionHandler();

            // When permissions are missing, handlePermission is passed this activity as the
            // listener, and the flow resumes in onSuccess or onFailed.
            boolean hasPermission = mRequestPermissionHandler.isPermissionGranted(this, permissions);
            if (!hasPermission) {
                handlePermission(this, permissions, this);
            }else {
                startSpeakerMicTest();
            }

        } else if (getDeviceState().equals("FLAT")) {
            showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__touch_speaker_mic_test_title));
        } else if (getDeviceState().equals("HALF_OPENED")) {
            showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__touch_speaker_mic_test_title));
        }


    }


    /**
     * Both buttons end the run through buildResult on mTestId with reason 151: OK records result
     * 2, and the negative button, whose label depends on execution mode, records result 0.
     */
    public void showSensorForScreenNeedToBeInFoldState(String title) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                this, R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(title);
        alertDialog.setMessage(getString(R.string.sdk__message_device_need_folded_state));
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            dialog.dismiss();
            buildResult(mTestId, 2, 151, null, null);
        });
        int mode = new JsonUtil().getExecutionMode(this);
        alertDialog.setNegativeButton(mode == 0 ? getString(R.string.sdk__generic_i_cant) : getString(R.string.sdk__generic_fail),
                (dialog, which) -> {
                    dialog.dismiss();
                    Log.e("DSDK-6641", "FAIL cliked");
                    buildResult(mTestId, 0, 151, null, null);
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
        new SDKColorConfig(this).applyColorToAlertButtons(alert);
    }


    // Entry point to pair speaker mic test
    public final void startSpeakerMicTest() {
        // Reached from startTest, from onSuccess, and again after an unplug. A connected headphone
        // in execution mode 1 waits for removal. In other modes, or when the stored headset-check
        // flag is set, result 2 with reason 110 is recorded for the speaker mic test instead of
        // running it.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startSpeakerMicTest", " ");
        AppUtils appUtils = new AppUtils(this);

        if (appUtils.isHeadphoneConnected()) {
            // if headphone connected ask for removal or mark the test not determined
            int mode = new JsonUtil().getExecutionMode(this);
            if (mode == 1) {
                registerHeadphoneBroadcastReceiver();

                showHeadPhoneRemoveDialog();
            } else
                buildResult(5003, 2, 110, null, null);
        } else if (appUtils.getPrefBoolean("pair_touch_speaker_headset_check", false)) {
            // headset check flag is set: mark the speaker mic test indeterminate
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startSpeakerMicTest", "Headset was Connected-user press skip - marking speaker mic indeterminate");
            buildResult(5003, 2, 110, null, null);
        } else {
            startExecution();
        }
    }

    // starts bg test execution
    private void startExecution() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startExecution", (""));
        // The background test class comes from RunLogicBuilder for id 5003; a null class records
        // result 2 with reason 105.
        testClass = new RunLogicBuilder(mContext).getTestClass(5003, true);
        if (testClass != null) {
            // The listener is registered before execution starts so completion callbacks have a
            // target, and the timer starts before executeBackground to bound it.
            initListener();
            showBackgroundTestStartedMessage();
            startBGTimer();
            testClass.executeBackground();
        } else
            buildResult(5003, 2, 105, null, null);
    }

    private void initListener() {
        // Registers this activity with a fresh TestParent; onDestroy disposes it only while the
        // static TestParent.sUpdateUIListner still refers to this activity.
        testParent = new TestParent();
        testParent.setUpdateUIListner(this);
    }

    public final void disposeListener() {

        if (testParent != null) {
            testParent.dispose();
        }
    }


    public final void terminateBGTest() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateBGTest", "");
        if (testClass != null) {
            testClass.terminateExecution();
        }
    }

    /**
     * Timer length is the configured background timeout in seconds times 1000, ticking once a
     * second; for example, 30 gives 30000 ms and about 30 onTick calls. A failure reading the
     * timeout records result 2 with reason 105.
     */
    public final void startBGTimer() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startBGTimer", "");
        try {
            int timeout = new JsonUtil().getPairTestAutoTimeOut(testJson);
            executionTimer = new ExecutionTimer(timeout * 1000, 1000); //convert Second into Milli Seconds
            executionTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
            buildResult(5003, 2, 105, null, null);
        }

    }

    public final void showBackgroundTestStartedMessage() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showMessage", "");
        Toast.makeText(mContext, mContext.getString(R.string.sdk__touch_speaker_microphone_test_running_in_background_toast), Toast.LENGTH_SHORT).show();

    }

    /**
     * Only builds the toast without showing it, and only once while the speaker mic test has no
     * result; ExecutionTimer.onTick shows it each second after the touch grid result exists.
     */
    public final void showBackgroundTestRunningMessage() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showMessage", "");
        if (isBGTestIsInProgress() && mToast == null)
            mToast = Toast.makeText(this, mContext.getString(R.string.sdk__touch_speaker_microphone_test_wait_message), Toast.LENGTH_LONG);

    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering can deliver the current headset
     * state right away; isReceiverRegistered lets unregisterReceiver skip a receiver that is no
     * longer registered.
     */
    public final void registerHeadphoneBroadcastReceiver() {

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state;

                // Dismisses the remove-headphones dialog once the headset is unplugged
                if (Intent.ACTION_HEADSET_PLUG
                        .equals(intent.getAction())) {
                    // A state other than 1, including the -1 default when the extra is missing, is
                    // treated as unplugged; dismissRemoveHeadphonesDialog re-checks through
                    // AppUtils before acting.
                    state = intent.getIntExtra("state", -1);
                    if (state != 1) //1 for headset plugged
                    {
                        dismissRemoveHeadphonesDialog();

                    }
                }
            }
        };

        // Register a broadcast receiver to listen for headset state change
        IntentFilter broadcastIntentFilter = new IntentFilter(
                Intent.ACTION_HEADSET_PLUG);
        registerReceiver(broadcastReceiver, broadcastIntentFilter);
        isReceiverRegistered = true;
    }

    /**
     * method to dismiss dialog of remove headphones(if showing).
     */
    public void dismissRemoveHeadphonesDialog() {

        // Acts only if AppUtils confirms no headphone is connected. The receiver is removed first
        // and the dialog closed; then, unless the user skipped, startSpeakerMicTest runs again and
        // now reaches startExecution unless the headset-check flag is set.
        AppUtils appUtils = new AppUtils(this);
        if (!appUtils.isHeadphoneConnected()) {
            unregisterReceiver();
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (didUserSkipToRemoveHeadset == false)
                startSpeakerMicTest();
        }
    }

    /**
     * method to show dialog for asking/asserting users to remove headphones.
     */
    public void showHeadPhoneRemoveDialog() {


        // Non-cancelable dialog. OK re-checks the headphone: if it is still connected, a new copy
        // of this dialog is built and shown; otherwise the receiver is unregistered and the
        // background test starts directly.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                this, R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
        alertDialog.setMessage(mContext.getString(R.string.sdk__touch_speaker_mic_test_alert_message_remove_headset));
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        AppUtils appUtils = new AppUtils(TouchGridSpeakerMicTestActivity.this);
                        if (appUtils.isHeadphoneConnected()) {
                            showHeadPhoneRemoveDialog();
                        } else {
                            unregisterReceiver();
                            startExecution();

                        }
                    }
                });


        // Skip, offered only when the configuration shows it, records result 2 with reason 110 for
        // the speaker mic test and sets didUserSkipToRemoveHeadset so a later unplug does not
        // start it.
        if (new JsonUtil().isSkipVisible(mContext))
            alertDialog.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    unregisterReceiver();
                    didUserSkipToRemoveHeadset = true;
                    buildResult(5003, 2, 110, null, null);
                }
            });

        // Stored in the dialog field so an unplug or onDestroy can dismiss it.
        dialog = alertDialog.create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    /**
     * Runs on the UI thread because it is reached from the handler Runnable. Yes hands over to
     * onClickYes. Skip, when configured, counts unfilled cells and records the touch grid as
     * result 2 with reason 117. No only closes the dialog, and the check is posted again only
     * after the next finger lift.
     */
    private void showConfirmDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resetting to INIT means a further run of mStatusChecker before a new touch will
                // not reopen the dialog.
                testExecution = TestExecution.INIT;
                AlertDialog.Builder builder = new AlertDialog.Builder(TouchGridSpeakerMicTestActivity.this, R.style.AlertDialogStyle);
                builder.setTitle(TouchGridSpeakerMicTestActivity.this.getText(R.string.sdk__touch_speaker_microphone_test_alert_title_is_your_screen_damage));
                builder.setCancelable(false);
                builder.setMessage(TouchGridSpeakerMicTestActivity.this.getText(R.string.sdk__touch_speaker_microphone_test_alert_message_is_your_screen_damage));
                builder.setPositiveButton(TouchGridSpeakerMicTestActivity.this.getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onClickYes();
                    }
                });


                JsonUtil jsonUtil = new JsonUtil();
                boolean isSkipVisible = jsonUtil.isSkipVisible(mContext);
                if (isSkipVisible) {
                    builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Counts unfilled cells from flags or rectMap depending on coverage,
                            // the same way onClickYes does.
                            if (coverage == 0) {
                                for (int i = 0; i < flags.size(); i++) {
                                    if (flags.get(i) == false) {
                                        remainingBlocksCount++;
                                    }
                                }
                            } else {
                                for (int i = 0; i < rectMap.keySet().size(); i++) {
                                    RectF rectF = (RectF) rectMap.keySet().toArray()[i];
                                    if (rectMap.get(rectF) == false) {
                                        remainingBlocksCount++;
                                    }
                                }
                            }
                            isAllGridFilled = true;
                            // Example: size M, coverage 0, with 12 cells untouched gives remaining
                            // 12 and filled 150 - 12 = 138.
                            filledBlocksCount = filledBlocksCount - remainingBlocksCount;
                            dataMap.put("Remaining blocks", remainingBlocksCount);
                            dataMap.put("Filled blocks", filledBlocksCount);
                            buildResult(2001, 2, 117, null, dataMap);
                            // Prepares the wait toast that the timer shows while the speaker mic
                            // test is still running.
                            showBackgroundTestRunningMessage();
                        }
                    });
                }

                builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

                dialog = builder.create();
                dialog.show();

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
                new SDKColorConfig(TouchGridSpeakerMicTestActivity.this).applyColorToAlertButtons(dialog);
            }


        });
    }

    /**
     * Counts untouched cells and stores the remaining and filled counts. The touch grid is
     * recorded as result 1 with reason 2151 when none remain, otherwise as result 0 with reason
     * 106. Example: coverage 1, size L, 3 untouched of 52 gives remaining 3, filled 49, result 0.
     */
    private void onClickYes() {
        if (coverage == 0) {
            for (int i = 0; i < flags.size(); i++) {
                if (flags.get(i) == false) {
                    remainingBlocksCount++;
                }
            }
        } else {
            for (int i = 0; i < rectMap.keySet().size(); i++) {
                RectF rectF = (RectF) rectMap.keySet().toArray()[i];
                if (rectMap.get(rectF) == false) {
                    remainingBlocksCount++;
                }
            }
        }
        isAllGridFilled = true;
        filledBlocksCount = filledBlocksCount - remainingBlocksCount;
        dataMap.put("Remaining blocks", remainingBlocksCount);
        dataMap.put("Filled blocks", filledBlocksCount);
        if (remainingBlocksCount <= 0)
            buildResult(2001, 1, 2151, null, dataMap);
        else {
            buildResult(2001, 0, 106, null, dataMap);
        }
        showBackgroundTestRunningMessage();
    }

    /**
     * Removes any pending inactivity check; called on every touch down or move and in onDestroy.
     */
    private void stopRepeatingTask() {
        if (mHandler != null)
            mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Posts the inactivity check after COUNTER_TIME seconds, for example 20 gives 20000 ms; a
     * touch down or move cancels it again.
     */
    private void startRepeatingTask() {
        if (mHandler != null)
            mHandler.postDelayed(mStatusChecker, COUNTER_TIME * 1000);
    }


    public void initialise() {
        touchLayout = findViewById(R.id.relativeLayout_sdk_touchView);
    }


    @Override
    public void onComplete(Result result) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "onPairBGTest", "");
        try {
            buildResult(result.getTestId(), result.getTestResult(), result.getReasonCode(), result.getException(), result.getData());
            cancelTimer();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onPairBGTest", " exception " + e.getMessage());

        }
    }

    @Override
    public void onProgress(Object progressData) {

    }

    @Override
    public void showFatalTestContinueDialog(Result result) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                this, R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        alertDialog.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_yes),
                (dialog, which) -> {

                    HashMap<String, Object> map;
                    if (result.getData() != null) {
                        map = (HashMap<String, Object>) result.getData();
                        map.put("isEarlyExit", true);
                        result.setData(null);
                    } else {
                        map = new HashMap<>();
                        map.put("isEarlyExit", true);
                    }
                    result.setData(map);

                    if (!resultAlreadyPresent(result))
                        testResultList.add(result);
                    // Yes while the speaker mic test has no result terminates it and records
                    // result 2 with reason 147 for id 5003, which may complete the pair; otherwise
                    // the pair is built once two results exist.
                    if (isBGTestIsInProgress()) {
                        terminateBGTest();
                        buildResult(5003, 2, 147, null, null);

                    } else if (testResultList.size() == 2) {
                        buildPairResult();
                    }
                });

        alertDialog.setNegativeButton(getString(R.string.sdk__generic_no),
                (dialog, which) -> {
                    HashMap<String, Object> map;
                    if (result.getData() != null) {
                        map = (HashMap<String, Object>) result.getData();
                        map.put("isEarlyExit", false);
                        result.setData(null);
                    } else {
                        map = new HashMap<>();
                        map.put("isEarlyExit", false);
                    }
                    result.setData(map);

                    if (!resultAlreadyPresent(result))
                        testResultList.add(result);
                    if (testResultList.size() == 2) {
                        buildPairResult();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
        new SDKColorConfig(this).applyColorToAlertButtons(alert);

    }

    @Override
    public void onPostResume() {
        super.onPostResume();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Cleanup order: receiver, grid state, pending inactivity check, timer, then the background
     * test if it has no result, the listener, any open dialog and the toast. Everything is in one
     * try block, so a failing step skips the steps after it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


        try {
            unregisterReceiver();
            if (coverage == 0) {
                if (rectFList != null) {
                    rectFList.clear();
                    flags.clear();
                }
            } else {
                if (rectMap != null) {
                    rectMap.clear();
                }
            }

            stopRepeatingTask();

            // The timer is cancelled before termination, so its onFinish cannot record a timeout
            // result during teardown.
            cancelTimer();
            if (isBGTestIsInProgress()) {
                terminateBGTest();
            }
            // Disposes only when the static listener still points to this activity, leaving
            // another instance's registration in place.
            if (TestParent.sUpdateUIListner == this) {
                disposeListener();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (mToast != null)
                mToast.cancel();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears isReceiverRegistered before unregistering, so later calls from the dialog, the
     * broadcast or onDestroy do nothing; errors are printed and ignored.
     */
    private void unregisterReceiver() {
        try {
            if (isReceiverRegistered) {
                if (broadcastReceiver != null) {
                    isReceiverRegistered = false;
                    TouchGridSpeakerMicTestActivity.this.unregisterReceiver(broadcastReceiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back is consumed without calling super, so it neither finishes the activity nor stops the
     * tests.
     */
    @Override
    public void onBackPressed() {
        // Prevents from back press
    }


    /**
     * Returns true only when every rectMap cell is touched, and true for an empty map; every value
     * is logged on each call.
     */
    private boolean checkIfAllGridsFilled() {
        boolean isAllGridFilled = true;
        for (HashMap.Entry<RectF, Boolean> entry : rectMap.entrySet()) {
            Log.e("TOUCH_NEW", "checkIfAllGridsFilled getValue " + entry.getValue());
            if (entry.getValue() == false) {
                isAllGridFilled = false;
            }

        }
        return isAllGridFilled;
    }

    /**
     * Test id 20001 records the same outcome under both 2001 and 5003; any other id builds one
     * result through ResultBuilder. Either way a test id already in testResultList is not added
     * again, so the first outcome per test wins. Example: touch grid completion adds 2001, and a
     * later onComplete for 5003 brings the size to 2 and returns the pair.
     */
    private void buildResult(int testId, int result, int reasonCode, Exception exception, Object data) {
        try {
            if (testId == 20001) {
                // pair-level result: record it for both the touch grid and the speaker mic test
                Result mainResult = new Result();
                mainResult.setTestId(2001);
                mainResult.setTestResult(result);
                mainResult.setReasonCode(reasonCode);
                mainResult.setData(data);
                mainResult.setException(exception);
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", " parent loop child 1 " + mainResult.toJSON());

                Result speakerMicResult = new Result();
                speakerMicResult.setTestId(5003);
                speakerMicResult.setTestResult(result);
                speakerMicResult.setReasonCode(reasonCode);
                speakerMicResult.setData(data);
                speakerMicResult.setException(exception);
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", " parent loop child 2 " + speakerMicResult.toJSON());


                if (!resultAlreadyPresent(mainResult))
                    testResultList.add(mainResult);
                if (!resultAlreadyPresent(speakerMicResult))
                    testResultList.add(speakerMicResult);

            } else {

                Result childResult = new ResultBuilder().getResult(result, reasonCode, data, exception, testId);
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", " child " + childResult.toJSON());
                if (childResult.getTestId() == 2001) {
                    if (!resultAlreadyPresent(childResult))
                        testResultList.add(childResult);
                } else {
                    if (!resultAlreadyPresent(childResult))
                        testResultList.add(childResult);
                }
            }

            // Size 2 means two distinct test ids, because duplicates are never added.
            if (testResultList.size() == 2) {
                buildPairResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Linear scan that compares only test ids, not result values.
     */
    public final boolean resultAlreadyPresent(Result result) {
        boolean alreadyPresent = false;
        int sourceID = result.getTestId();
        for (int i = 0; i < testResultList.size(); i++) {
            Result childResult1 = testResultList.get(i);
            int childId = childResult1.getTestId();
            if (sourceID == childId) {
                alreadyPresent = true;
            }
        }
        return alreadyPresent;
    }

    /**
     * Runs once, because isTestStarted 2 blocks a second return. It clears the stored
     * headset-check flag, then wraps the collected list as the data of a result with result and
     * reason 10001 under mTestId.
     */
    private void buildPairResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", "");
        if (isTestStarted != 2) {
            isTestStarted = 2;
            AppUtils appUtils = new AppUtils(this);
            appUtils.savePrefBoolean("pair_touch_speaker_headset_check", false);
            Result result = new ResultBuilder().getResult(10001,
                    10001, testResultList, null, mTestId);

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", " confirmResult " + result.toJSON());
            try {
                returnResult(result, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets RESULT_OK with the output and the two fatal-dialog flags on the parent activity when
     * embedded, otherwise on this one, then finishes; buildPairResult passes false for both flags.
     */
    private void returnResult(Result executionOutput, boolean didShowFatalDialog, boolean fatalDialogRespone) {
        Intent result = new Intent();
        result.putExtra("execution_output", executionOutput);
        result.putExtra("FATAL_DIALOG_SHOWN", didShowFatalDialog);
        result.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogRespone);
        if (getParent() == null) {
            setResult(RESULT_OK, result);
        } else {
            getParent().setResult(RESULT_OK, result);
        }

        finish();
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "onSuccess", "permission granted");
        startSpeakerMicTest();
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "onFailed", "permission deny");
        buildResult(5003, 2, 107, null, null);
    }


    /**
     * Full-screen view that draws the grid and, for coverage 1, the finger trail in mPaint, and
     * marks touched cells in the activity's rectFList, flags and rectMap.
     */
    public class TouchView extends View {
        /**
         * Minimum movement in pixels on either axis before the trail is extended.
         */
        public static final float TOUCH_TOLERANCE = 4;
        public float mX;
        public float mY;
        public Path mPath;
        public Path circlePath;
        public Paint circlePaint;
        public float width;
        public float height;
        public Paint paint;
        public boolean startDrawing;
        /**
         * Off-screen bitmap sized in onSizeChanged; touch_up draws finished strokes into it
         * through mCanvas.
         */
        public Bitmap mBitmap;
        public Canvas mCanvas;
        public Paint mBitmapPaint;
        public int STROKE_WIDTH = 2;
        public Context context;
        public int myColor = 0;
        public int borderColor = 0;


        public TouchView(Context context1, AttributeSet attrs) {
            super(context1, attrs);
            init();
        }

        /**
         * appUtils and mContext belong to the activity and are set in onCreate before startTest
         * creates this view. In execution mode 0 with configurable colors, the cell fill and
         * border colors come from preferences.
         */
        public final void init() {

            width = 0;
            height = 0;
            count = 0;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(STROKE_WIDTH);

            startDrawing = false;
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
            circlePaint = new Paint();
            circlePath = new Path();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.BLUE);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeJoin(Paint.Join.MITER);
            circlePaint.setStrokeWidth(4f);
            myColor = getResources().getColor(R.color.sdk_touch_grid_color);
            borderColor = getResources().getColor(R.color.sdk_touch_grid_corner_color);
            if (new JsonUtil().getExecutionMode(mContext) == 0 && new JsonUtil().isColorConfigurable(mContext)) {
                myColor = appUtils.getPrefInt("sdk_touch_grid_color", 0);
                borderColor = appUtils.getPrefInt("sdk_touch_grid_corner_color", 0);
            }

        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Recreated on every size change, so strokes drawn into the previous bitmap are
            // dropped.
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            try {
                int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
                int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
                this.setMeasuredDimension(parentWidth, parentHeight);
            } catch (Exception e) {
                buildResult(2001, 2, 118, e, null);
                showBackgroundTestRunningMessage();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            try {
                super.onDraw(canvas);
                canvas.drawPath(mPath, mPaint);
                canvas.drawPath(circlePath, circlePaint);
                width = getMeasuredWidth();
                height = getMeasuredHeight();
                float gridWidth = (float) width / (float) noOfSquareInWidth;
                float gridHeight = (float) height / (float) noOfSquareInHeight;
                for (int i = 0; i < noOfSquareInHeight; i++) {
                    for (int j = 0; j < noOfSquareInWidth; j++) {
                        float left = j * gridWidth;
                        float top = i * gridHeight;
                        float right = left + gridWidth;
                        float bottom = top + gridHeight;
                        RectF rect = new RectF(left, top, right, bottom);
                        if (coverage == 0) {
                            if (!startDrawing) {

                                rectFList.add(rect);
                                flags.add(false);
                                drawSquare(canvas, rect);
                            } else {
                                // The row-major index matches the order the first pass added to
                                // flags: row 2, column 3 with 10 columns is 2 * 10 + 3 = 23.
                                if (flags.get((i * noOfSquareInWidth) + j) == false) {
                                    drawSquare(canvas, rect);
                                }
                            }
                        } else if (coverage == 1) {
                            // only border and diagonal blocks are part of the grid
                            if (left == 0 || top == 0 || (Math.round(right) == width) || (Math.round(bottom) == height) || i == j || (j + i + 1 == noOfSquareInWidth)) {
                                if (!startDrawing) {
                                    rectMap.put(rect, false);
                                    drawSquare(canvas, rect);
                                } else {
                                    if (rectMap.get(rect) == false) {
                                        drawSquare(canvas, rect);
                                    }
                                }

                            }
                        }
                    }
                }
                // From here on, draws only hide touched cells and never add cells again.
                startDrawing = true;
            } catch (Exception e) {
                buildResult(2001, 2, 118, e, null);
                showBackgroundTestRunningMessage();
            }
        }

        // draw the square
        public final void drawSquare(Canvas canvas, RectF rect) {

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(myColor);
            canvas.drawRect(rect, paint);
        }

        /**
         * Starts a new sub-path at the touch point and remembers it as the last point for
         * touch_move.
         */
        public final void touch_start(float x, float y) {
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        /**
         * When the finger moved at least 4 pixels on either axis, adds a quadratic curve through
         * the last point to the midpoint and moves the 30-pixel circle there. Example: last
         * (100,100), new (102,110): dy 10 passes, the curve ends at (101,105), and (102,110)
         * becomes the last point.
         */
        public final void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;

                circlePath.reset();
                circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
            }
        }

        /**
         * Ends the stroke at the last point, clears the finger circle and paints the whole path
         * into the off-screen bitmap.
         */
        public final void touch_up() {
            mPath.lineTo(mX, mY);
            circlePath.reset();
            mCanvas.drawPath(mPath, mPaint);

        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (coverage != 0) {
                        touch_start(x, y);
                        invalidate();
                    }
                    // A touch cancels any pending inactivity check; a lift posts a new one.
                    testExecution = TestExecution.TOUCHED;
                    stopRepeatingTask();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (coverage != 0) {
                        touch_move(x, y);
                        invalidate();
                    }
                    testExecution = TestExecution.TOUCHED;
                    stopRepeatingTask();
                    break;
                case MotionEvent.ACTION_UP:
                    if (coverage != 0) {
                        touch_up();
                    }
                    testExecution = TestExecution.UNTOUCHED;
                    startRepeatingTask();
                    break;
            }
            boolean isFilled = false;

            // For coverage 0, a cell marked by this very event still counts as unfilled, so
            // completion is detected on the next event, such as the finger lift.
            if (coverage == 0) {
                isFilled = true;
                for (int j = 0; j < rectFList.size(); j++) {
                    RectF rectF = rectFList.get(j);

                    if (flags.get(j) == false) {
                        if (rectF.contains(x, y)) {
                            flags.set(j, true);

                        }
                        isFilled = false;
                    }
                }

            } else {
                // A point falls in at most one cell, because RectF.contains excludes the right and
                // bottom edges.
                for (int j = 0; j < rectMap.keySet().size(); j++) {
                    RectF rectF = (RectF) rectMap.keySet().toArray()[j];
                    if (rectF.contains(x, y)) {
                        rectMap.put(rectF, true);
                    }
                }
                isFilled = checkIfAllGridsFilled();
            }

            // Records the touch grid once, as result 1 with reason 2151. Remaining is 0 here,
            // because only the dialog paths count cells and they also set isAllGridFilled.
            if (!isAllGridFilled && isFilled) {

                dataMap.put("Remaining blocks", TouchGridSpeakerMicTestActivity.this.remainingBlocksCount);
                dataMap.put("Filled blocks", TouchGridSpeakerMicTestActivity.this.filledBlocksCount);
                buildResult(2001, 1, 2151, null, dataMap);
                isAllGridFilled = true;
                showBackgroundTestRunningMessage();
            } else {

                // Otherwise redraws, so newly touched cells disappear.
                invalidate();

            }

            return true;
        }
    }


    // Timer bounding the background speaker mic test
    public class ExecutionTimer extends CountDownTimer {


        public ExecutionTimer(long totalTime, long interval) {
            super(totalTime, interval);
        }

        /**
         * Runs each second; the wait toast only exists once showBackgroundTestRunningMessage has
         * built it.
         */
        public void onTick(long millsUntilFinished) {

            // foreground test done while background test still runs: keep showing the wait toast
            if (isBGTestIsInProgress()) {

                if (isForegroundTestCompleted()) {
                    if (mToast != null)
                        mToast.show();


                }
            }

        }

        public void onFinish() {
            // time over: fail the background test if it has not reported yet
            LoggerSDK.getInstance().log(TouchGridSpeakerMicTestActivity.this, Log.INFO, TAG, "ExecutionTimer", " onFinish ");
            if (mToast != null)
                mToast.cancel();

            // Records the timeout as result 0 with reason 108 for id 5003 before terminating, so
            // the pair may be returned and a later result for 5003 is dropped as a duplicate.
            if (isBGTestIsInProgress()) {
                buildResult(5003, 0, 108, null, null);
                terminateBGTest();
            }


        }

    }

    /**
     * True until a result with id 5003 is in testResultList, whether it came from the background
     * test, the timer, a skip or a failed check.
     */
    public final boolean isBGTestIsInProgress() {

        boolean isBgTestIsInProgress = true;

        for (int i = 0; i < testResultList.size(); i++) {
            Result childResult1 = testResultList.get(i);

            int childId = childResult1.getTestId();
            if (childId == 5003) {
                isBgTestIsInProgress = false;
            }
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "isBGTestIsInProgress", " isBGTestIsInProgress " + isBgTestIsInProgress);
        return isBgTestIsInProgress;
    }

    /**
     * True once a result with id 2001 is recorded; mStatusChecker and the timer use it.
     */
    public final boolean isForegroundTestCompleted() {
        boolean isFGTestCompleted = false;
        for (int i = 0; i < testResultList.size(); i++) {
            Result childResult1 = testResultList.get(i);
            int childId = childResult1.getTestId();
            if (childId == 2001) {
                isFGTestCompleted = true;
            }
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "isForegroundTestCompleted", " isFGTestCompleted " + isFGTestCompleted);
        return isFGTestCompleted;
    }

    /**
     * Cancels and drops the timer, so a later onFinish cannot fire and a second call does nothing.
     */
    private void cancelTimer() {
        if (executionTimer != null) {
            executionTimer.cancel();
            executionTimer = null;
        }

    }
}
