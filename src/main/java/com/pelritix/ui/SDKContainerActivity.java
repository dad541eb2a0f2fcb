package com.pelritix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.communicator.USDKController;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.FragmentProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;
import com.pelritix.util.DBUtil;
import com.pelritix.util.LibConstants;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of every test container of the engine and of the test activities they open.
 * <p>
 * A container is started by {@link USDKController} with "extra_input" = {testId} (or, from a group
 * test, {testId, testJson, state}) and walks one test through three fragment screens from
 * {@link FragmentProvider}: instruction (SHOW), execution (RUN) and status (CONFIRM). The
 * confirmed result is stored in the journey table, reported through
 * {@link USDKController#sendJourneyProgress} and the next pending test is started. Back from the
 * instruction screen reopens the previous test, close-all ends the whole journey.
 * <p>
 * Test activities of com.pelritix.testlogic.ui are opened by the containers with
 * startActivityForResult and "extra_input" = {testId, testJson}; they read {@link #mTestId} and
 * {@link #testJson} set here and return their Result under "execution_output".
 */
public class SDKContainerActivity extends AppCompatActivity
        implements RequestPermissionListener, QCBCommunicator.QCBCommunicatorListener {

    public static final String TAG = "SDKContainerActivity";

    /**
     * Request code of the runtime permission requests made through {@link #handlePermission}.
     */
    public static final int PERMISSION_REQUEST_CODE = 211;

    /**
     * Screen of the container flow: SHOW the instructions, RUN the execution, CONFIRM the status.
     */
    public enum TestExecution {
        SHOW, RUN, CONFIRM
    }

    /**
     * Step of the screen-crack flow, handed between its activities as a Serializable extra.
     */
    public enum ScreenCrackTestExecution {
        RUN, CROP, DONE, ERROR, RESULT
    }

    public int mTestId;
    /**
     * The test's own entry of the test suite ("testID", "config", ...), as JSON text.
     */
    public String testJson;
    public Result completeTestResult;
    public TestExecution testExecution;
    public ScreenCrackTestExecution screenCrackTestExecution;
    public ParentFragment fragment;
    public LinearLayout linearLayout_sdk_back_title;
    public Button button_warehouse_sdk_close_all;
    public ImageView qcbGif;
    public SDKPermissionHandler mRequestPermissionHandler = new SDKPermissionHandler();

    /**
     * Set once the final result of this screen has been handed on, so a late callback cannot
     * report a second one.
     */
    public boolean isResultSent = false;

    public SensorManager foldSensorManager;
    public SensorEventListener foldStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtraInput();
    }

    /**
     * Reads "extra_input": the test id first, the test's JSON second when the caller passes it.
     */
    public void readExtraInput() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            Object extra = intent.getSerializableExtra("extra_input");
            if (extra instanceof Object[]) {
                Object[] inputs = (Object[]) extra;
                if (inputs.length > 0 && inputs[0] instanceof Integer) {
                    mTestId = (Integer) inputs[0];
                }
                if (inputs.length > 1 && inputs[1] instanceof String) {
                    testJson = (String) inputs[1];
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "readExtraInput", "exception " + e.getMessage());
        }
    }

    /**
     * Loads the test's entry from the test suite when the caller did not pass it, and marks the
     * start of the test in the journey table.
     */
    public void initConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initConfigurations", "testId " + mTestId);
        if (testJson == null) {
            JSONObject testJSONObject = new JsonUtil().getTestJSON(this, mTestId);
            if (testJSONObject == null) {
                throw new Exception("Configuration error: test " + mTestId + " is not in the test suite");
            }
            testJson = testJSONObject.toString();
        }
        DBUtil dbUtil = new DBUtil();
        if (dbUtil.getTestStartTime(this, mTestId) == 0) {
            dbUtil.updateTestStartTime(this, mTestId, 0);
        }
    }

    /*---------------------------------- tool bar and window ----------------------------------*/

    /**
     * Finds the tool bar views of the current layout and shows back or close-all by execution
     * mode: modes 1 and 6 show close-all, mode 5 neither, any other mode back.
     */
    public void updateToolBar() {
        JsonUtil jsonUtil = new JsonUtil();
        linearLayout_sdk_back_title = findViewById(R.id.linearLayout_back_button);
        button_warehouse_sdk_close_all = findViewById(R.id.button_warehouse_sdk_close_all);
        TextView textView_sdk_toolbar_title = findViewById(R.id.textView_sdk_toolbar_title);
        ImageView imageView_sdk_back = findViewById(R.id.imageView_sdk_back);
        qcbGif = findViewById(R.id.qcb_gif);

        int executionMode = jsonUtil.getExecutionMode(this);
        if (linearLayout_sdk_back_title != null) {
            linearLayout_sdk_back_title.setVisibility(executionMode == 0 || executionMode == 2
                    || executionMode == 3 || executionMode == 4 ? View.VISIBLE : View.GONE);
        }
        if (button_warehouse_sdk_close_all != null) {
            button_warehouse_sdk_close_all.setVisibility(executionMode == 1 || executionMode == 6
                    ? View.VISIBLE : View.INVISIBLE);
        }
        if (textView_sdk_toolbar_title != null) {
            textView_sdk_toolbar_title.setText(jsonUtil.getBrandTitleText(this));
            textView_sdk_toolbar_title.setVisibility(View.VISIBLE);
        }
        if (imageView_sdk_back != null) {
            int color = getResources().getColor(R.color.sdk_back_button_color);
            if (executionMode == 0 && jsonUtil.isColorConfigurable(this)) {
                color = new AppUtils(this).getPrefInt("sdk_back_button_color", 0);
            }
            imageView_sdk_back.setColorFilter(color);
        }
        if (qcbGif != null) {
            if (isQCBRunning()) {
                qcbGif.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).asGif().load(R.raw.spinner).into(qcbGif);
            } else {
                qcbGif.setVisibility(View.GONE);
            }
        }
        new SDKColorConfig(this).updateToolbarAndStatusBarColor(this);
    }

    /**
     * The status screen of the unfolded group test offers no way back, only close-all.
     */
    public void updateToolBarForUnfoldedStatusScreen() {
        if (linearLayout_sdk_back_title != null) {
            linearLayout_sdk_back_title.setVisibility(View.GONE);
        }
        if (button_warehouse_sdk_close_all != null) {
            button_warehouse_sdk_close_all.setVisibility(View.VISIBLE);
        }
    }

    public void updateColorConfig() {
        new SDKColorConfig(this).detectViews(this);
    }

    /**
     * Full screen for tests that draw over the whole display.
     */
    public void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getDecorView().getWindowInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * "NORMAL_DEVICE", "FLAT" or "HALF_OPENED", as last seen by the fold listener.
     */
    public String getDeviceState() {
        return LibConstants.SCREEN_STATE;
    }

    /**
     * Follows the fold state of the foldable models the engine knows through the hinge angle
     * sensor: about 180 degrees is FLAT, a partly opened hinge HALF_OPENED, closed NORMAL_DEVICE.
     * Other devices stay NORMAL_DEVICE.
     */
    public void setUpWindowLayoutInfoListener() {
        LibConstants.SCREEN_STATE = LibConstants.FOLD_STATE_NA;
        if (!LibConstants.list_of_fold_supported_devices.contains(Build.MODEL)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        foldSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor hinge = foldSensorManager != null ? foldSensorManager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE) : null;
        if (hinge == null) {
            return;
        }
        foldStateListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float angle = event.values[0];
                if (angle >= 170) {
                    LibConstants.SCREEN_STATE = LibConstants.FOLD_STATE_FLAT;
                } else if (angle > 30) {
                    LibConstants.SCREEN_STATE = LibConstants.FOLD_STATE_HALF_OPENED;
                } else {
                    LibConstants.SCREEN_STATE = LibConstants.FOLD_STATE_NA;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        foldSensorManager.registerListener(foldStateListener, hinge, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void removeWindowInfoListner() {
        if (foldSensorManager != null && foldStateListener != null) {
            foldSensorManager.unregisterListener(foldStateListener);
        }
        foldStateListener = null;
    }

    /*---------------------------------- flow ----------------------------------*/

    public boolean isBOHMode() {
        return new JsonUtil().isBOHMode(this);
    }

    /**
     * Auto-next: the status screens move on by themselves in execution modes 2 and 4.
     */
    public boolean isNextEnabled() {
        return new JsonUtil().isAutoNextEnable(this);
    }

    /**
     * True when the journey already holds a pass or fail for this test, as when the user came
     * back to it from the next test.
     */
    public boolean isValidResultPresent() throws Exception {
        return new DBUtil().isValidResultState(this, mTestId);
    }

    public void buildResultForTest() throws Exception {
        completeTestResult = new DBUtil().getTestResult(this, mTestId);
        if (completeTestResult == null) {
            throw new Exception("No stored result for test " + mTestId);
        }
    }

    /**
     * Only a pass or a fail is shown on the status screen; anything else is confirmed at once.
     */
    public boolean isCurrentResultValid(Result result) {
        return result != null && (result.getTestResult() == 0 || result.getTestResult() == 1);
    }

    public void clearCurrentResult() {
        completeTestResult = null;
    }

    public void setInstructionDefaultConfig() {
        testExecution = TestExecution.SHOW;
        isResultSent = false;
    }

    public void setExecutionDefaultConfig() {
        testExecution = TestExecution.RUN;
        isResultSent = false;
    }

    public void setStatusDefaultConfig() {
        testExecution = TestExecution.CONFIRM;
    }

    /**
     * Shows screen fragmentType (0 instruction, 1 execution, 2 status) of test testId in the
     * container's placeholder.
     */
    public void updateFragment(int testId, int fragmentType) {
        showFragment(testId, fragmentType, TAG);
    }

    /**
     * Shows the screen {@link #createFragment} gives for testId and fragmentType; no screen, or
     * one that cannot be made, ends the test indeterminate (118). Logs under tag.
     */
    protected final void showFragment(int testId, int fragmentType, String tag) {
        try {
            this.mTestId = testId;
            fragment = createFragment(testId, fragmentType);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_sdk_placeholder, fragment)
                        .commitAllowingStateLoss();
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, tag, "updateFragment ", "fragment is null");
                buildIndeterminateResult(10004, 118, null, null);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, tag, "updateFragment ", "exception " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * Screen fragmentType (0 instruction, 1 execution, 2 status) of test testId.
     */
    protected ParentFragment createFragment(int testId, int fragmentType) {
        return new FragmentProvider(this).getFragment(testId, fragmentType);
    }

    public void initInstructionConfigurations() throws Exception {
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    public void initExecutionConfigurations() throws Exception {
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    public void initStatusConfiguration() {
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            if (!isBOHMode() && isCurrentResultValid(completeTestResult)) {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            } else {
                setTestConfirmResult(completeTestResult);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * Back from the execution or status screen restarts the test; back from the instructions
     * goes to the previous test.
     */
    public void backPressed() {
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                if (fragment != null) {
                    fragment.terminateExecution();
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception e) {
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    public void closeAll() {
        if (fragment != null) {
            fragment.terminateExecution();
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    /*---------------------------------- results ----------------------------------*/

    public Result buildResult(int testResult, int reasonCode, Object data, Exception exception) {
        Result result = new ResultBuilder().getResult(testResult, reasonCode, data, exception, mTestId);
        if (result.getTestId() == 0) {
            result.setTestId(mTestId);
        }
        return result;
    }

    public void buildIndeterminateResult(int testResult, int reasonCode, Object data, Exception exception) {
        completeTestResult = buildResult(testResult, reasonCode, data, exception);
        setTestConfirmResult(completeTestResult);
    }

    /**
     * A pass reported by the execution screen goes on to the status screen.
     */
    public void buildPassResultForTest(int reasonCode) {
        completeTestResult = buildResult(1, reasonCode, null, null);
        initStatusConfiguration();
    }

    public void buildFailResultForTest(int reasonCode) {
        completeTestResult = buildResult(0, reasonCode, null, null);
        initStatusConfiguration();
    }

    /**
     * A pass or fail chosen on the status screen is the final result.
     */
    public void buildPassResultForTestStatus(int reasonCode) {
        completeTestResult = buildResult(1, reasonCode, null, null);
        setTestConfirmResult(completeTestResult);
    }

    public void buildFailResultForTestStatus(int reasonCode) {
        completeTestResult = buildResult(0, reasonCode, null, null);
        setTestConfirmResult(completeTestResult);
    }

    /**
     * Stores the final result of this test in the journey, reports it to the caller's listener,
     * starts the next pending test and closes this one.
     */
    public void setTestConfirmResult(Result result) {
        if (isResultSent) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setTestConfirmResult", "result already sent");
            return;
        }
        isResultSent = true;
        if (result == null) {
            result = buildResult(2, 118, null, new Exception("Result is null"));
        }
        if (result.getTestId() == 0) {
            result.setTestId(mTestId);
        }
        completeTestResult = result;
        DBUtil dbUtil = new DBUtil();
        dbUtil.updateResultData(this, mTestId, result, result.getReasonCode(), dbUtil.isParentChildTest(mTestId), false, 1);
        USDKController controller = new USDKController(this);
        controller.sendJourneyProgress(result);
        controller.startNextTest(false);
        finish();
    }

    /**
     * Back from the first screen: this test becomes pending again and the previous one reopens
     * (the journey finishes when there is none).
     */
    public void setBackPressResult() {
        if (isResultSent) {
            return;
        }
        isResultSent = true;
        DBUtil dbUtil = new DBUtil();
        dbUtil.updateTestResultToDefault(this, mTestId, new JsonUtil().getExecutionMode(this));
        new USDKController(this).startPreviousTest(mTestId);
        finish();
    }

    /**
     * Back from the first screen with a result of this test: the result is stored but the test
     * stays pending, and the previous test reopens.
     */
    public void setBackPressResult(Result result) {
        if (isResultSent) {
            return;
        }
        isResultSent = true;
        if (result != null) {
            if (result.getTestId() == 0) {
                result.setTestId(mTestId);
            }
            completeTestResult = result;
            DBUtil dbUtil = new DBUtil();
            dbUtil.updateResultData(this, mTestId, result, result.getReasonCode(), dbUtil.isParentChildTest(mTestId), false, 0);
        }
        new USDKController(this).startPreviousTest(mTestId);
        finish();
    }

    /**
     * Stores result as this test's journey result; updateType is the journey state written
     * (1 completed, 0 pending).
     */
    public void updateCurrentTestResult(Result result, int updateType) {
        DBUtil dbUtil = new DBUtil();
        dbUtil.updateResultData(this, mTestId, result, result.getReasonCode(), dbUtil.isParentChildTest(mTestId), false, updateType);
    }

    /**
     * Close-all: this test and every pending one end as never executed (116) and the journey
     * finishes.
     */
    public void setCloseAllResults() {
        setCloseAllResults(null, 116);
    }

    /**
     * Close-all with this test's own result: it is stored as given, every other pending test
     * ends indeterminate with reasonCode, and the journey finishes.
     */
    public void setCloseAllResults(Result result, int reasonCode) {
        if (isResultSent) {
            return;
        }
        isResultSent = true;
        DBUtil dbUtil = new DBUtil();
        int executionMode = new JsonUtil().getExecutionMode(this);
        List<Integer> pendingTests = dbUtil.getPendingJourneyTestIDList(this);
        if (result != null) {
            if (result.getTestId() == 0) {
                result.setTestId(mTestId);
            }
            completeTestResult = result;
            dbUtil.updateResultData(this, result.getTestId(), result, result.getReasonCode(), dbUtil.isParentChildTest(result.getTestId()), false, 1);
            pendingTests.remove(Integer.valueOf(result.getTestId()));
        }
        for (Integer testId : pendingTests) {
            Result pending = new Result();
            pending.setTestId(testId);
            pending.setTestResult(2);
            pending.setReasonCode(reasonCode);
            pending.setData(null);
            if (dbUtil.canChildResultBuildWithoutExecution(testId)) {
                ArrayList<Result> childResults = dbUtil.getChildTestResults(this, testId, reasonCode);
                pending.setChildTestResult(childResults);
            }
            dbUtil.updateResultData(this, testId, pending, reasonCode, dbUtil.isParentChildTest(testId), true, 1);
        }
        dbUtil.updatePendingResults(this, reasonCode, executionMode);
        USDKController controller = new USDKController(this);
        if (result != null) {
            controller.sendJourneyProgress(result);
        }
        controller.finishExecution();
        finish();
    }

    /**
     * Asks whether the journey goes on after a failed fatal test. Either answer is returned to the
     * opening container with FATAL_DIALOG_SHOWN; FATAL_DIALOG_RESPONSE is true when the user ends
     * the journey.
     */
    public void showFatalTestContinueDialog(Result result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            dialog.dismiss();
            setEarlyExit(result, true);
            returnExecutionResult(result, true, true);
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            dialog.dismiss();
            setEarlyExit(result, false);
            returnExecutionResult(result, true, false);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    @SuppressWarnings("unchecked")
    public final void setEarlyExit(Result result, boolean isEarlyExit) {
        HashMap<String, Object> map;
        if (result.getData() instanceof HashMap) {
            map = (HashMap<String, Object>) result.getData();
        } else {
            map = new HashMap<>();
        }
        map.put("isEarlyExit", isEarlyExit);
        result.setData(map);
    }

    /**
     * Hands an execution result back to the activity that opened this one for a result.
     */
    public final void returnExecutionResult(Result result, boolean fatalDialogShown, boolean fatalDialogResponse) {
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", fatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogResponse);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /*---------------------------------- permissions ----------------------------------*/

    public void handlePermission(Activity activity, String[] permissions, RequestPermissionListener listener) {
        mRequestPermissionHandler.requestPermission(activity, permissions, PERMISSION_REQUEST_CODE, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mRequestPermissionHandler != null && mRequestPermissionHandler.mRequestPermissionListener != null) {
            mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSuccess", "");
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFailed", "");
    }

    /*---------------------------------- settings ----------------------------------*/

    /**
     * Remembers that the user changed a device setting for a test (e.g. LOCATION_SETTING), so the
     * status screen can ask to change it back.
     */
    public void saveSettingChangeAction(String settingKey, boolean isChanged) {
        new AppUtils(this).savePrefBoolean(settingKey, isChanged);
    }

    public boolean didUserChangedTheSetting(String settingKey) {
        return new AppUtils(this).getPrefBoolean(settingKey, false);
    }

    /*---------------------------------- quick check in background ----------------------------------*/

    /**
     * The background quick check (10003) runs while it is started and still pending in the
     * journey.
     */
    public boolean isQCBRunning() {
        try {
            DBUtil dbUtil = new DBUtil();
            List<Integer> pendingTests = dbUtil.getPendingJourneyTestIDList(this);
            return pendingTests != null && pendingTests.contains(10003)
                    && dbUtil.getTestStartTime(this, 10003) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void isQCBStarted(boolean isStarted) {
        if (qcbGif != null) {
            qcbGif.setVisibility(isStarted ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        removeWindowInfoListner();
        super.onDestroy();
    }
}
