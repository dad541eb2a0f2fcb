/*
 * Runs one test screen inside a group of tests. It restores a stored result and shows its status,
 * or walks the test through instructions, execution and status. Execution runs in a separate
 * activity started for result, and onActivityResult turns its reply into a status screen, a final
 * result, or a back, repeat or close action. The stages share completeTestResult, filePath and the
 * inherited fragment, testExecution, mTestId and testJson. Most paths end in sendResultToGroup or
 * sendCloseAllResultToGroup, which set the result on the parent activity if there is one
 * (otherwise on this one) and then finish.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Receives the callbacks of the hosted fragment and of permission requests, and turns each one
 * into a stage change or a final result.
 */
public class FragmentContainerManualFrontVideoMainScreenActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    /**
     * Request code for the execution activity; onActivityResult ignores replies that carry any
     * other request code.
     */
    public final int REQUEST_CODE = 101;
    public static final String TAG = "ContainerMFVideoMain";
    /**
     * Set from the "file_path" extra when execution returns result code 8013. StatusShowResult
     * hands it to the fragment when completeTestResult is null.
     */
    public String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        // Must run after setContentView, because initSelf wires click listeners on views from that
        // layout.
        initSelf();
    }

    private void initSelf() {
        /* *----------------------------------------------
         *|  LOGIC  TO CUSTOM LAYOUT BASED ON LARGE SCREEN AND FOLDABLE                        |
         *-----------------------------------------------*/
        setUpWindowLayoutInfoListener();
        updateToolBar();
        // The toolbar back title runs the same backPressed logic as a BACK action returned by the
        // execution activity.
        linearLayout_sdk_back_title.setOnClickListener(v -> backPressed());

        button_warehouse_sdk_close_all.setOnClickListener(v -> closeAll());


        // Any exception while configuring or launching ends the test as indeterminate (2, reason
        // 118), which finishes the activity instead of leaving an empty container.
        try {
            initConfigurations();

            launchTest();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * BOH mode always starts at instructions and ignores any stored result. Otherwise a valid
     * stored result for mTestId skips straight to the status stage.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            //Direct call to Instruction Screen
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                // Must run before initStatusConfiguration, since the status stage reads
                // completeTestResult (in BOH mode it is passed to setTestConfirmResult).
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }

        }
    }

    @Override
    public boolean isValidResultPresent() throws JSONException {
        AppUtils appUtils = new AppUtils(this);
        boolean isResultPresent = appUtils.isValidResultPresentForGroupChildTest(mTestId);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "isValidResultPresent ", " isResultPresent  " + isResultPresent);
        return isResultPresent;
    }

    @Override
    public void buildResultForTest() throws Exception {
        AppUtils appUtils = new AppUtils(this);

        // May be null. StatusShowResult then falls back to updateData(filePath), and filePath is
        // still unset at this point.
        completeTestResult = appUtils.getResultForGroupChildTest(mTestId);
        if (completeTestResult != null)
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildResultForTest ", "completeTestResult " + completeTestResult.toJSON());
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

        //Finish the fragment ->
        if (fragment != null) {
            fragment.finishFragment();
        }


        // Back from CONFIRM or RUN returns to the instructions. Back from SHOW cancels with
        // USER_ACTION BACK. In any other state only the fragment is finished and the activity
        // stays open.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                // A failure to reopen the instructions ends the test as indeterminate.
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else {
            if (testExecution == TestExecution.SHOW) {
                Intent intent = new Intent();
                intent.putExtra("USER_ACTION", "BACK");
                // getParent() is non-null only when this activity is embedded in a parent, and the
                // caller then reads the result from the parent.
                if (getParent() == null) {
                    setResult(RESULT_CANCELED, intent);
                } else {
                    getParent().setResult(RESULT_CANCELED, intent);
                }
                finish();
            }
        }
    }

    @Override
    public void closeAll() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");


        //Finish the fragment ->
        if (fragment != null) {
            fragment.finishFragment();
        }


        //Finish the activity ->
        sendCloseAllResultToGroup();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        JsonUtil jsonUtil = new JsonUtil();
        // If the test JSON turns the instruction screen off, execution starts at once with no
        // instruction fragment.
        if (jsonUtil.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            // Passes 0 together with the instruction config, where the status stage passes 2
            // together with the status config.
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        //Finish the fragment ->
        if (fragment != null) {
            fragment.finishFragment();
        }

        //Load container dummy activity->
        setExecutionDefaultConfig();
        // The current result is cleared before launch. onActivityResult then fills
        // completeTestResult from the execution reply.
        clearCurrentResult();

        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        // A null intent from the builder means the test cannot start, so it ends as indeterminate
        // with a "Configuration error" exception.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }

    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // In BOH mode no status fragment is shown; the result goes straight to
            // setTestConfirmResult. Failures here report test result 10003 rather than 2.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }

        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }


    @Override
    public void RequestPermission(String[] values) {
        // Passes this activity as the listener, so the outcome comes back through onSuccess or
        // onFailed below.
        handlePermission(this, values, this);
    }

    @Override
    public void onSuccess() {

        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            //Update Fragment for Instruction fragment
            if (fragment != null) {
                // Once permission is granted, the instruction dialog opens on the fragment that
                // asked for it. Without a fragment the test ends as indeterminate.
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }

    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        //Finish the fragment ->
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A refused permission ends the test as indeterminate with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    // ---------------------- Fragment Callback  ------------------------ /

    @Override
    public void InstructionDone() {
        try {
            // Finishing the instructions starts execution, which launches the execution activity
            // for result.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Does nothing; execution results come back through onActivityResult.
     */
    @Override
    public void ExecutionDone(Object value) {

    }

    @Override
    public void StatusDone(Result value) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");

        //Finish the fragment and activity->
        if (fragment != null) {
            fragment.finishFragment();
        }

        // Rebuilds the result from the fields of value, so value must be non-null.
        // onActivityResult also calls this in BOH mode with completeTestResult.
        completeTestResult = new ResultBuilder().getResult(value.getTestResult(), value.getReasonCode(), value.getData(), value.getException(), value.getTestId());
        sendResultToGroup(completeTestResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            // A result that is stored or returned by execution is shown as is. After result code
            // 8013 completeTestResult is null, so the returned file path is shown instead.
            if (completeTestResult != null) {
                fragment.showResult(completeTestResult);
            } else {
                fragment.updateData(filePath);
            }
        } else {
            buildIndeterminateResult(10003, 118, null, null);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");

        //Finish the fragment and activity->
        if (fragment != null) {
            fragment.finishFragment();
        }

        // Skipping reports the caller's reason code with test result 2, the same value the other
        // indeterminate paths use.
        buildIndeterminateResult(2, reasonCode, null, null);

    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");

        //Finish the fragment and activity->
        if (fragment != null) {
            fragment.finishFragment();
        }

        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");

        //Finish the fragment and activity->
        if (fragment != null) {
            fragment.finishFragment();
        }

        buildPassResultForTestStatus(reasonCode);
    }


    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }

        // Every fragment error reports reason 118 and carries the exception into the result.
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void buildIndeterminateResult(int testResult, int reasonCode, Object data, Exception e) {
        ResultBuilder resultBuilder = new ResultBuilder();
        // Always uses mTestId. sendResultToGroup finishes the activity, so nothing after this call
        // should rely on the activity staying alive.
        sendResultToGroup(resultBuilder.getResult(testResult, reasonCode, data, e, mTestId));

    }

    @Override
    public void buildFailResultForTestStatus(int reasonCode) {
        // Built with the inherited buildResult, unlike the indeterminate path, which uses
        // ResultBuilder directly.
        Result testResult = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + testResult.toJSON());
        sendResultToGroup(testResult);
    }

    @Override
    public void buildPassResultForTestStatus(int reasonCode) {
        Result testResult = buildResult(1, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + testResult.toJSON());
        sendResultToGroup(testResult);
    }

    @Override
    public void buildPassResultForTest(int reasonCode) {
        Result testResult = buildResult(1, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPassResultForTest", "testResult json " + testResult.toJSON());
        sendResultToGroup(testResult);
    }

    @Override
    public void buildFailResultForTest(int reasonCode) {
        Result testResult = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + testResult.toJSON());
        sendResultToGroup(testResult);
    }

    @Override
    public void actionRepeat() {
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeat restarts from the instructions, or from execution if instructions are off.
            // Execution clears the previous result before relaunching.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }


/* ---------------------- Activity LifeCycle Callback --------------------------- */

    @Override
    public void onResume() {
        // These lifecycle overrides only forward to the superclass.
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
/* ---------------------- Activity Result Callback ------------------------ */

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Dispatches on resultCode. 8013 carries a file path, RESULT_OK carries a Result, and
        // RESULT_CANCELED carries a user action. Any other code is only logged, and the activity
        // stays open.
        super.onActivityResult(requestCode, resultCode, data);

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult ", "requestCode,resultCode " + requestCode + "," + resultCode);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == 8013) {
                if (data != null) {
                    // A file-path reply drops any earlier result, so StatusShowResult shows the
                    // file rather than a stale Result.
                    filePath = data.getStringExtra("file_path");
                    completeTestResult = null;
                    initStatusConfiguration();
                } else {
                    buildIndeterminateResult(10003, 118, null, null);
                }
            } else if (resultCode == RESULT_OK) {
                Result results = null;
                results = (Result) data.getSerializableExtra("execution_output");
                Log.e(TAG, "onActResult " + (results != null ? results.toJSON() : null));

                // The rebuilt result keeps the test result, reason code, data and test id, but
                // passes null for the exception.
                completeTestResult = results == null ? null : new ResultBuilder().getResult(results.getTestResult(), results.getReasonCode(), results.getData(), null, results.getTestId());

                Log.e(TAG, "onActResult " + (completeTestResult != null ? completeTestResult.toJSON() : null));
                boolean fatalDialogResponse = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);
                Log.e(TAG, "onActResult fatalDialogResponse " + fatalDialogResponse);
                // When a fatal dialog was answered, the result is sent as it is. If there is no
                // result, a fail is made up: result 0, reason 106, data isEarlyExit=true.
                if (fatalDialogResponse) {
                    if (completeTestResult != null) {
                        Log.e(TAG, "onActResult completeTestResult is not null   ");
                    } else {
                        Log.e(TAG, "onActResult completeTestResult is null   ");
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                        HashMap<String, Object> dataMap = new HashMap<>();
                        dataMap.put("isEarlyExit", true);
                        completeTestResult.setData(dataMap);
                    }

                    sendResultToGroup(completeTestResult);
                } else {
                    // For example, a returned test result of 1 outside BOH mode goes to the status
                    // screen. A returned 2 is sent at once with no status screen, and a null
                    // result becomes indeterminate with reason 118.
                    if (completeTestResult == null) {
                        buildIndeterminateResult(2, 118, null, new Exception("result null"));
                    } else if (isBOHMode()) {
                        StatusDone(completeTestResult);
                    } else {
                        if (completeTestResult.getTestResult() == 2) {
                            sendResultToGroup(completeTestResult);
                        } else {
                            initStatusConfiguration();
                        }
                    }
                }

            } else if (resultCode == RESULT_CANCELED) {
                try {
                    // BACK and REPEAT are matched case-insensitively. Any other non-null action
                    // closes the whole group, and a missing action is treated as a fragment error.
                    if (data.getStringExtra("USER_ACTION") != null) {
                        String action = data.getStringExtra("USER_ACTION");
                        if (action.equalsIgnoreCase("BACK")) {
                            backPressed();
                        } else if (action.equalsIgnoreCase("REPEAT")) {
                            actionRepeat();
                        } else {
                            closeAll();
                        }
                    } else {
                        Exception e = new Exception("result null");
                        fragmentError(e);
                    }
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult ", "excp " + e.getMessage());
                    fragmentError(e);
                }

            }
        }
    }


    /* ---------------------- Send results to client  --------------------------- */

    public void sendResultToGroup(Object o) {
        // Callers must pass a Result; any other object fails this cast. The caller reads it from
        // the "execution_output" extra with RESULT_OK.
        Result result = (Result) o;
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void sendCloseAllResultToGroup() {
        Intent intent = new Intent();
        // Close-all is reported as a cancel carrying USER_ACTION CLOSE_ALL, which tells it apart
        // from the BACK cancel in backPressed.
        intent.putExtra("USER_ACTION", "CLOSE_ALL");
        if (getParent() == null) {
            setResult(RESULT_CANCELED, intent);
        } else {
            getParent().setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    public void setUpResult(int testResult, int reasonCode, Object data, Exception exception) {
        ResultBuilder resultBuilder = new ResultBuilder();
        // Builds with the fixed test id 2010 instead of mTestId, then sends and finishes like the
        // other result paths.
        sendResultToGroup(resultBuilder.getResult(testResult, reasonCode, data, exception, 2010));

    }

    /**
     * The system back button is swallowed. Back navigation goes through backPressed, from the
     * toolbar or from a returned BACK action.
     */
    @Override
    public void onBackPressed() {
    }
}
