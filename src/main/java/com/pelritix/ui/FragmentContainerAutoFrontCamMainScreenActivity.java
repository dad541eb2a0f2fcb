/*
 * Runs one test as a series of fragment steps (instruction, execution, status) inside one
 * container, and returns the outcome to the caller as the activity result before finishing.
 * Creation wires the toolbar back and close-all controls and loads configurations. It then either
 * reuses a stored valid result for mTestId and jumps to status, or enters through
 * initInstructionConfigurations, which is the entry whenever isBOHMode() is true. Fragment and
 * permission callbacks move the flow forward, and each ending sets an activity result and calls
 * finish(). The fragment, testExecution and completeTestResult fields are shared across callbacks,
 * so most steps finish the current fragment before replacing it or reporting.
 */
package com.pelritix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Receives both the fragment's step callbacks and the permission outcome from handlePermission, so
 * this one object drives the whole test.
 */
public class FragmentContainerAutoFrontCamMainScreenActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerAutoFCamMain";
    public final int REQUEST_CODE = 101;

    /**
     * onCreate
     **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initSelf attaches listeners and picks the first step, so the container layout is set
        // before it runs.
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * @apiNote <H1>***initSelf Method</H1>
     */
    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();

        // The system back press is swallowed by onBackPressed, so this toolbar control is the
        // route into backPressed.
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

        // Any exception while loading configuration or choosing the first step ends the test as
        // indeterminate (2, 118) with the exception attached, and that also finishes the activity
        // through sendResultToGroup.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());

            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Picks the first step. Example: isBOHMode() false and a stored valid result for mTestId means
     * the result is loaded into completeTestResult and the status step shows it without running
     * the test again; with no stored result, or with isBOHMode() true, the flow enters at
     * instructions.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    @Override
    public boolean isValidResultPresent() throws JSONException {
        // The lookup is done by AppUtils for mTestId; a JSONException propagates up to initSelf,
        // which reports it as indeterminate.
        boolean isResultPresent = new AppUtils(FragmentContainerAutoFrontCamMainScreenActivity.this).isValidResultPresentForGroupChildTest(mTestId);
        LoggerSDK.getInstance().log(this, Log.ERROR,
                TAG, "isValidResultPresent ", " isResultPresent  " + isResultPresent);

        return isResultPresent;
    }

    @Override
    public void buildResultForTest() throws Exception {
        // Must run before initStatusConfiguration so that the status step and StatusShowResult
        // read the stored result.
        completeTestResult = new AppUtils(FragmentContainerAutoFrontCamMainScreenActivity.this).getResultForGroupChildTest(mTestId);
    }

    /**
     * @apiNote back press is ignored; navigation goes through backPressed()
     **/
    @Override
    public void onBackPressed() {
    }

    /**
     * Back from CONFIRM or RUN restarts at the instruction step, and exceptions there end the test
     * as indeterminate. Back from SHOW finishes with RESULT_CANCELED and USER_ACTION "BACK". In any other
     * state the fragment is finished and nothing else happens.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }

        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception exception) {
                exception.printStackTrace();
                buildIndeterminateResult(2, 118, null, exception);
            }
        } else if (testExecution == TestExecution.SHOW) {
            Intent resultAgain = new Intent();
            resultAgain.putExtra("USER_ACTION", "BACK");
            // getParent() is non-null only when this activity is embedded in a parent activity,
            // and then the result is set on the parent so the launching caller receives it.
            if (getParent() == null) {
                setResult(Activity.RESULT_CANCELED, resultAgain);
            } else {
                getParent().setResult(Activity.RESULT_CANCELED, resultAgain);
            }
            finish();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO,
                TAG, "closeAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        sendCloseAllResultToGroup();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        JsonUtil json = new JsonUtil();
        // isInstructionScreenON reads the test's JSON configuration; when it is off, no
        // instruction fragment is created and the flow goes straight to execution.
        if (json.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0); // 0 for Instruction 1 for logic execution
        } else
            initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO,
                TAG, "initExecutionConfigurations", "");
        // Reached from InstructionDone, or directly when instructions are off, so fragment may
        // still be the instruction fragment or null here.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // The current result is cleared after the execution defaults are set and before the
        // execution fragment is created; ExecutionDone later builds a new completeTestResult.
        clearCurrentResult();

        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO,
                TAG, "initStatusConfiguration", "");
        try {
            // With isBOHMode() true no status fragment is shown and completeTestResult goes
            // straight to setTestConfirmResult; exceptions here report 10003 with reason 118.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2); // 0 for Instruction 1 for logic execution 2 for status
            }
        } catch (Exception exception) {
            buildIndeterminateResult(10003, 118, null, exception);
        }
    }

    /**
     * @return void
     * @apiNote <H1>***request of permission</H1>
     */
    @Override
    public void RequestPermission(String[] permission) {
        // This activity is passed as both context and listener, so the grant or denial comes back
        // through onSuccess or onFailed below.
        handlePermission(this, permission, this);
    }

    /**
     * @return void
     * @apiNote <H1>***onSuccess is the granted callback of RequestPermission Method</H1>
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");

            // Successfully All Permission Granted
            if (fragment != null) {
                // A grant resumes through the current fragment's instruction dialog; with no
                // fragment there is nothing to resume, so the test ends as indeterminate (10003,
                // 118).
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception exception) {
            buildIndeterminateResult(10003, 118, null, exception);
        }
    }

    /***
     * @return void
     * @apiNote <H1>***onFailed is the denied callback of RequestPermission Method</H1>
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");

        if (fragment != null) {
            fragment.finishFragment();
        }
        // Denial ends the test as indeterminate with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        // Moves on to execution. An exception ends the test as indeterminate.
        try {
            initExecutionConfigurations();
        } catch (Exception exception) {
            exception.printStackTrace();
            buildIndeterminateResult(2, 118, null, exception);
        }
    }

    @Override
    public void ExecutionDone(Object executionOutput) {
        if (fragment != null) {
            fragment.finishFragment();
        }

        // The raw output is wrapped with test result 10001 and reason 0; later steps read or
        // replace completeTestResult.
        completeTestResult = new ResultBuilder().getResult(10001,
                0, executionOutput, null, mTestId);

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone ", "completeTestResult " + completeTestResult.toJSON());

        // With isBOHMode() true there is no status screen: a test result of 0 on a test that
        // isFatalTest flags asks the user whether to continue, and every other case goes through
        // StatusDone. If the check throws, the result is still sent via StatusDone.
        if (isBOHMode()) {
            try {
                JsonUtil json = new JsonUtil();
                if (completeTestResult.getTestResult() == 0) {
                    if (json.isFatalTest(FragmentContainerAutoFrontCamMainScreenActivity.this, completeTestResult.getTestId())) {
                        showFatalTestContinueDialog(completeTestResult);
                    } else {
                        StatusDone(completeTestResult);
                    }
                } else {
                    StatusDone(completeTestResult);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                StatusDone(completeTestResult);
            }
        } else {
            initStatusConfiguration();
        }
    }

    @Override
    public void showFatalTestContinueDialog(Result result) {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

        // Not cancelable, so the dialog closes only through Yes or No, and each of them sends the
        // result and finishes the activity.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));

        // Yes Button Click Listener
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            HashMap<String, Object> tempMap;
            // Existing data must be a HashMap<String, Object> for this cast, and the flag is added
            // to that same map; without data, a new map holds only the flag. Yes sets isEarlyExit
            // to true.
            if (result.getData() != null) {
                tempMap = (HashMap<String, Object>) result.getData();
                tempMap.put("isEarlyExit", true);
                result.setData(null);
            } else {
                tempMap = new HashMap<String, Object>();
                tempMap.put("isEarlyExit", true);
            }
            result.setData(tempMap);
            sendResultToGroup(result);
        });

        // No Button Click Listener
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            HashMap<String, Object> tempMap;
            // No mirrors Yes but sets isEarlyExit to false.
            if (result.getData() != null) {
                tempMap = (HashMap<String, Object>) result.getData();
                tempMap.put("isEarlyExit", false);
                result.setData(null);
            } else {
                tempMap = new HashMap<String, Object>();
                tempMap.put("isEarlyExit", false);
            }
            result.setData(tempMap);
            sendResultToGroup(result);
        });
        // Create The Alert Dialog
        AlertDialog alertDialog = builder.create();
        // Show The Alert Dialog
        alertDialog.show();
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // completeTestResult is replaced by a Result rebuilt through ResultBuilder from the given
        // result's five fields, and that rebuilt result is what gets sent.
        completeTestResult = new ResultBuilder().getResult(result.getTestResult(),
                result.getReasonCode(), result.getData(), result.getException(), result.getTestId());

        sendResultToGroup(completeTestResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            // Shows the result held in completeTestResult, as set by ExecutionDone or
            // buildResultForTest.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Skip ends with test result 2 and the caller's reason code, without an exception.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // The fragment is left as it is here; buildFailResultForTest sends the result and finishes
        // the activity.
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
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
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
        // Fragment errors end as indeterminate (2, 118) with the exception attached.
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void buildIndeterminateResult(int testResult, int reasonCode, Object executionOutput, Exception exception) {
        // Uses the caller's testResult as given, so callers here pass either 2 or 10003.
        sendResultToGroup(new ResultBuilder().getResult(testResult, reasonCode, executionOutput, exception, mTestId));
    }

    @Override
    public void buildFailResultForTestStatus(int reasonCode) {
        // Test result 0 with the caller's reason code and no data or exception.
        Result testResult = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + testResult.toJSON());
        sendResultToGroup(testResult);
    }

    @Override
    public void buildPassResultForTestStatus(int reasonCode) {
        // Same as the fail variant above but with test result 1.
        Result testResult = buildResult(1, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + testResult.toJSON());
        sendResultToGroup(testResult);
    }

    @Override
    public void buildPassResultForTest(int reasonCode) {
        // Builds the same result as buildPassResultForTestStatus: test result 1, the given reason,
        // no data.
        Result testResult = buildResult(1, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPassResultForTest", "testResult json " + testResult.toJSON());

        sendResultToGroup(testResult);
    }

    @Override
    public void buildFailResultForTest(int reasonCode) {
        Result testResult = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO,
                TAG, "buildFailResultForTest", "testResult json " + testResult.toJSON());

        sendResultToGroup(testResult);
    }

    /**
     * Finishes the current fragment and restarts at the instruction step, or at execution when
     * instructions are off. Exceptions end the test as indeterminate.
     */
    @Override
    public void actionRepeat() {
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception exception) {
            exception.printStackTrace();
            buildIndeterminateResult(2, 118, null, exception);
        }
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onResume() {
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

    /**
     * @param resultOutput set the output and finishes the activity
     * @apiNote <H1>***communicate</H1>
     */
    public void sendResultToGroup(Object resultOutput) {
        // resultOutput must be a Result or the cast throws; it travels under the execution_output
        // extra with RESULT_OK, set on the parent activity when embedded.
        Result resultEvent = (Result) resultOutput;
        Intent resultAgain = new Intent();
        resultAgain.putExtra("execution_output", resultEvent);

        if (getParent() == null) {
            setResult(Activity.RESULT_OK, resultAgain);
        } else {
            getParent().setResult(Activity.RESULT_OK, resultAgain);
        }

        finish();
    }

    public final void sendCloseAllResultToGroup() {
        Intent resultAgain = new Intent();
        // Close-all uses RESULT_CANCELED with USER_ACTION CLOSE_ALL, so the caller tells it apart
        // from a back exit (USER_ACTION BACK) by the extra and not by the result code.
        resultAgain.putExtra("USER_ACTION", "CLOSE_ALL");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, resultAgain);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, resultAgain);
        }
        finish();
    }

    /**
     * @param testResult   Set the result
     * @param reasonCode   Set the reasonCode
     * @param resultOutput Set the Output
     * @param exception    Set the Exception
     * @apiNote <H1>***communicate</H1>
     */
    public void setUpResult(int testResult, int reasonCode, Object resultOutput, Exception exception) {
        // Builds the result with test id 2010 instead of mTestId, then sends it and finishes like
        // the other result paths.
        sendResultToGroup(new ResultBuilder().getResult(testResult, reasonCode, resultOutput, exception, 2010));
    }
}
