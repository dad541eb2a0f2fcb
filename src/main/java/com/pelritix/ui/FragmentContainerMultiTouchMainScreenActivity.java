/*
 * Runs one test of a group inside a container activity. The steps are an optional instruction
 * fragment, then the test's own activity started for result, then a status fragment, and the
 * outcome is reported back to the caller. On startup it either reuses a valid stored result for
 * this group child test and goes straight to status, or starts at instructions; in BOH mode it
 * never reuses a stored result. Fragment callbacks and onActivityResult move the flow between
 * steps. Along the way they share the inherited fragment, mTestId, testJson, testExecution and
 * completeTestResult fields. sendResultToGroup and the close-all and back paths end by setting a
 * result on the parent activity when there is one, otherwise on this activity, and then calling
 * finish.
 */
package com.pelritix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import java.util.HashMap;

import org.json.JSONException;

public class FragmentContainerMultiTouchMainScreenActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerMultiTouchMainScreen";
    /**
     * Request code for the test activity started in initExecutionConfigurations; onActivityResult
     * ignores results that carry any other code.
     */
    public final int REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID " + mTestId);
        // The toolbar back title and the close-all button are wired before the test starts, so
        // both work from the first screen shown.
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

        // initConfigurations runs before launchTest. An exception from either ends the test as
        // indeterminate (2, 118), which sendResultToGroup reports with RESULT_OK before finishing
        // the activity.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Chooses the first step. Outside BOH mode, a valid stored result skips instructions and
     * execution: it is loaded into completeTestResult and the status step shows it. In BOH mode,
     * or when no stored result exists, the flow starts at instructions.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            } else
                initInstructionConfigurations();
        }

    }

    @Override
    public boolean isValidResultPresent() throws JSONException {
        AppUtils appUtils = new AppUtils(this);
        boolean isResultPresent = appUtils.isValidResultPresentForGroupChildTest(mTestId);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "isValidResultPresent", "isResultPresent " + isResultPresent);
        return isResultPresent;
    }

    @Override
    public void buildResultForTest() throws Exception {
        AppUtils appUtils = new AppUtils(this);
        // completeTestResult may be left null here. The log line is skipped in that case, but
        // launchTest still goes on to initStatusConfiguration with that value.
        completeTestResult = appUtils.getResultForGroupChildTest(mTestId);
        if (completeTestResult != null)
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResultForTest", "completeTestResult " + completeTestResult.toJSON());
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // During CONFIRM or RUN, back returns to the instruction step instead of leaving. During
        // SHOW it cancels with USER_ACTION BACK, so the caller can tell it apart from close all.
        // Any other testExecution value only finishes the fragment.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            Intent intent = new Intent();
            intent.putExtra("USER_ACTION", "BACK");
            if (getParent() == null) {
                setResult(Activity.RESULT_CANCELED, intent);
            } else {
                getParent().setResult(Activity.RESULT_CANCELED, intent);
            }
            finish();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Close all finishes the fragment and then ends the activity with RESULT_CANCELED and
        // USER_ACTION CLOSE_ALL, not with a Result.
        sendCloseAllResultToGroup();
    }


    @Override
    public void onBackPressed() {
        // System back is ignored; navigation goes through the toolbar buttons.
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        JsonUtil jsonUtil = new JsonUtil();
        // When the test JSON turns the instruction screen off, this goes straight to execution. So
        // back, repeat and startup can all end up launching the test activity directly.
        if (jsonUtil.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            // Shows the instruction fragment; the flow continues when the fragment calls
            // InstructionDone.
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // Any fragment on screen is finished before the test activity starts, because that
        // activity's outcome comes back through onActivityResult and not through a fragment.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        ActivityIntentBuilder intentBuilder = new ActivityIntentBuilder(this);
        Intent intent = intentBuilder.getIntent(mTestId, testJson);
        // A null intent from ActivityIntentBuilder means the test cannot start. It is reported as
        // indeterminate with a Configuration error exception, and the activity finishes.
        if (intent != null)
            startActivityForResult(intent, REQUEST_CODE);
        else
            buildIndeterminateResult(2, 118,
                    null, new Exception("Configuration error"));
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // BOH mode hands completeTestResult to setTestConfirmResult instead of showing the
            // status fragment. A failure here reports 10003 as the result value, not the 2 used on
            // the other error paths.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003,
                    118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // Passes this activity as the callback, so the outcome of the permission request comes
        // back as onSuccess or onFailed.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (fragment != null) {
                // Once permission is granted, the fragment shows its instruction dialog. With no
                // fragment there is nothing to continue, so the test ends as indeterminate with
                // result value 10003.
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003,
                        118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        // A denied permission ends the test with reason 107 and no exception; the fragment is not
        // finished first on this path.
        buildIndeterminateResult(2, 107, null, null);

    }

    /**
     * An exception here ends the test as indeterminate.
     */
    @Override
    public void InstructionDone() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "");
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object resultObject) {
    }

    @Override
    public void StatusDone(Result testResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        ResultBuilder resultBuilder = new ResultBuilder();
        // Rebuilds the Result field by field through ResultBuilder. It keeps the test id carried
        // by testResult rather than mTestId, then reports the result and finishes the activity.
        completeTestResult = resultBuilder.getResult(testResult.getTestResult(), testResult.getReasonCode(), testResult.getData(), testResult.getException(), testResult.getTestId());
        sendResultToGroup(completeTestResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Skip ends the test as indeterminate, using the reason code the fragment supplies.
        buildIndeterminateResult(2, reasonCode, null, null);

    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // Unlike actionSFail and actionSPass, the instruction and execution actions do not finish
        // the fragment before building their result.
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
        buildIndeterminateResult(2,
                118, null, e);

    }

    /**
     * Restarts from the instruction step. An exception here ends the test as indeterminate.
     */
    @Override
    public void actionRepeat() {
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void buildIndeterminateResult(int testResult, int reasonCode, Object data, Exception exception) {
        ResultBuilder resultBuilder = new ResultBuilder();
        Result result = resultBuilder.getResult(testResult, reasonCode, data, exception, mTestId);
        sendResultToGroup(result);
    }

    @Override
    public void buildFailResultForTestStatus(int reasonCode) {
        // The fail variant builds with result value 0 and the pass variant below with 1. Both
        // report immediately through sendResultToGroup, which finishes the activity.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode,resultCode " + requestCode + " " + resultCode);
        // Only results from the test activity started with REQUEST_CODE are handled; any other
        // request code falls through without action.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The test activity returns its Result under execution_output, the same key
                // sendResultToGroup uses to pass it on to this activity's caller.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                boolean fatalDialogResponse = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);
                LoggerSDK.getInstance().debugIssue("fatalDialogResponse " + fatalDialogResponse);
                // A fatal-dialog response ends the test at once and skips the status step. If the
                // test activity sent no Result, a fail result (0) with reason 106 and data
                // isEarlyExit=true is made for mTestId, so the caller still receives one.
                if (fatalDialogResponse) {
                    if (completeTestResult == null) {
                        LoggerSDK.getInstance().debugIssue("fatalDialogResponse true and result is null");
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                        HashMap<String, Object> earlyExitData = new HashMap<>();
                        earlyExitData.put("isEarlyExit", Boolean.TRUE);
                        completeTestResult.setData(earlyExitData);
                    }
                    sendResultToGroup(completeTestResult);
                } else if (isBOHMode()) {
                    StatusDone(completeTestResult);
                } else {
                    // A result value of 2 is passed on unchanged, without the status step. Any
                    // other value is first shown on the status fragment; for example, a returned 1
                    // leads to initStatusConfiguration and updateFragment(mTestId, 2).
                    if (completeTestResult.getTestResult() == 2) {
                        sendResultToGroup(completeTestResult);
                    } else {
                        initStatusConfiguration();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A null data intent throws inside this try and, like any other exception here,
                // ends in fragmentError. BACK in any letter case means back; any other non-null
                // USER_ACTION means close all, and a missing one is treated as an error.
                try {
                    String action = data.getStringExtra("USER_ACTION");
                    if (action != null) {
                        if (action.equalsIgnoreCase("BACK")) {
                            backPressed();
                        } else
                            closeAll();
                    } else
                        fragmentError(new Exception("result null"));
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "excp " + e.getMessage());
                    fragmentError(e);
                }
            }
        }

    }

    /**
     * result must be a Result or null, or the cast throws. It is stored under execution_output
     * with RESULT_OK, on the parent activity when this one is embedded, otherwise on this
     * activity, and then the activity finishes.
     */
    public void sendResultToGroup(Object result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "sendResultToGroup", " ");
        Result completeTestResult = (Result) result;
        Intent dataIntent = new Intent();
        dataIntent.putExtra("execution_output", completeTestResult);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, dataIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, dataIntent);
        }
        finish();
    }

    private void sendCloseAllResultToGroup() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "sendCloseAllResultToGroup", " ");
        Intent dataIntent = new Intent();
        dataIntent.putExtra("USER_ACTION", "CLOSE_ALL");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, dataIntent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, dataIntent);
        }
        finish();
    }

}
