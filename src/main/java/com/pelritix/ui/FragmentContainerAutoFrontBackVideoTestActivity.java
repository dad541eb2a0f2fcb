/*
 * Runs a front/back video test inside a container screen, moving it through instruction, execution
 * and status stages. On creation it wires the toolbar, loads configuration and picks the first
 * stage. Execution runs in a separate activity started for a result; onActivityResult stores its
 * output in completeTestResult and routes it to confirmation, the status screen, back handling or
 * close-all. Fragment callbacks such as InstructionDone, StatusDone and the action methods move
 * between stages, and most first finish the current fragment. The fragment, testExecution,
 * mTestId, testJson and completeTestResult fields come from SDKContainerActivity and are shared by
 * all these steps.
 */
package com.pelritix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;

import java.util.ArrayList;

public class FragmentContainerAutoFrontBackVideoTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    /**
     * Log tag passed to every LoggerSDK and Log call in this class.
     */
    public static final String TAG = "ContAutoFrontBackVideo";
    /**
     * Set only when the execution activity is cancelled with a user action other than BACK and
     * carries a "DATA" result; closeAll passes it on with code 147 when it is non-null.
     */
    public Result closeAllResult;
    /**
     * onActivityResult only handles results that come back with this code; results with any other
     * request code are ignored.
     */
    public final int REQUEST_CODE = 101;

    public FragmentContainerAutoFrontBackVideoTestActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initSelf, because initSelf attaches listeners to the toolbar
        // views.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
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
        // Any exception from loading configuration or choosing the first stage is turned into an
        // indeterminate result (2, 118) with that exception, so onCreate does not throw.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    private void launchTest() throws Exception {
        // BOH mode always starts from instructions, even when a stored result exists. Otherwise a
        // valid stored result skips execution: the pair result is rebuilt and the status stage
        // opens.
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else if (!isValidResultPresent()) {
            initInstructionConfigurations();
        } else {
            buildResultForTest();
            initStatusConfiguration();
        }
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // Stage index 0 is passed to updateFragment for the instruction screen, and 2 is used for
        // status. When the instruction screen is off, execution starts at once.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Back from RUN or CONFIRM returns to the instruction stage. SHOW records a back-press
        // result. In any other state, back only finishes the fragment.
        if (testExecution == SDKContainerActivity.TestExecution.RUN
                || testExecution == SDKContainerActivity.TestExecution.CONFIRM) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == SDKContainerActivity.TestExecution.SHOW) {
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A result handed over by the execution activity takes precedence over the default
        // close-all result.
        if (closeAllResult != null) {
            setCloseAllResults(closeAllResult, 147);
        } else {
            setCloseAllResults();
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is passed both as the context and as the callback, so the outcome comes
        // back through onSuccess or onFailed.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        //To launch instructions
        try {
            // Once permission is granted, the instruction dialog is shown on the current fragment.
            // With no fragment, the test ends as indeterminate (10003, 118).
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "mTestId " + mTestId);
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The old fragment is finished before the execution config is applied and the intent is
        // built. A null intent ends the test as a configuration error, and no activity is started.
        setExecutionDefaultConfig();
        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            Log.d(TAG, "excption ");
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    @Override
    public void ExecutionDone(Object o) {

    }

    @Override
    public void onFailed() {
        if (fragment != null) {
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        // A denied permission ends the test as indeterminate with code 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Leaving the instruction screen always leads to execution. A failure to start it is
            // reported the same way as in initSelf.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Confirms the given result directly, with no status screen.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            // Shows the stored completeTestResult in the status fragment. Without a fragment this
            // does nothing.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int skipReason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", " mtestId " + mTestId);
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A skip gives both sub-tests result 2 with the skip reason and confirms at once. It does
        // not go through initStatusConfiguration.
        buildPairResult(2, skipReason);
        setTestConfirmResult(completeTestResult);
    }


    @Override
    public void actionIFail(int userFailReason) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A user fail gives both sub-tests result 0 and then goes to the status stage, which
        // confirms at once in BOH mode.
        buildPairResult(0, userFailReason);
        initStatusConfiguration();
    }

    @Override
    public void actionEPass(int typeOfResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        // Unlike the status pass and fail actions, the execution pass and fail actions hand off
        // without finishing the fragment first.
        buildPassResultForTest(typeOfResult);
    }

    @Override
    public void actionEFail(int errorResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(errorResult);
    }

    @Override
    public void actionSFail(int userFailReason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(userFailReason);
    }

    @Override
    public void actionSPass(int userPassReason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(userPassReason);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void actionRepeat() {
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeat restarts the flow from the instruction stage, where execution can begin
            // again.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // BOH mode confirms completeTestResult without showing the status screen.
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

    // Builds the same result for both camera sub-tests and wraps them into one combined result
    private void buildPairResult(int currentResult, int reasonCode) {
        Result result1 = new Result();
        result1.setTestId(8008);
        result1.setTestResult(currentResult);
        result1.setReasonCode(reasonCode);
        result1.setData(null);
        result1.setException(null);
        Result result2 = new Result();
        result2.setTestId(8007);
        result2.setTestResult(currentResult);
        result2.setReasonCode(reasonCode);
        result2.setData(null);
        result2.setException(null);
        ArrayList<Result> pairResults = new ArrayList<>();
        pairResults.add(result1);
        pairResults.add(result2);
        // For example, actionSkip(5) creates two results, for tests 8008 and 8007, each with test
        // result 2 and reason 5. ResultBuilder then combines them under mTestId with 10001 as both
        // of its first two arguments.
        completeTestResult = new ResultBuilder().getResult(10001, 10001, pairResults, null, mTestId);
    }

    /**
     * The system back key is ignored here. Back is handled only through the toolbar title and a
     * BACK action returned by the execution activity.
     */
    @Override
    public void onBackPressed() {
        //Do not allow until action Performed
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", " requestCode resultCode" + requestCode + " " + resultCode);

        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code does nothing.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "completeTestResult " + (completeTestResult != null ? completeTestResult.toJSON() : null));

                // A fatal-dialog response closes everything with code 147. If execution returned
                // no result, one is created for mTestId with reason 106 and test result 0.
                if (data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false)) {
                    if (completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;
                }

                // Execution modes 1, 5 and 6 confirm the result directly. Other modes end a
                // missing result as a fragment error, confirm a test result of 2 directly, and
                // otherwise show the status screen.
                if (new JsonUtil().getExecutionMode(this) == 1
                        || new JsonUtil().getExecutionMode(this) == 6
                        || new JsonUtil().getExecutionMode(this) == 5) {
                    StatusDone(completeTestResult);
                } else {
                    if (completeTestResult == null) {
                        fragmentError(new Exception("result null"));
                    } else if (completeTestResult.getTestResult() == 2) {
                        StatusDone(completeTestResult);
                    } else {
                        initStatusConfiguration();
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    // USER_ACTION is compared case-insensitively. BACK goes through backPressed,
                    // and any other action closes all, with a "DATA" result if one is present. A
                    // missing action, or an exception thrown while reading the extras, ends in
                    // fragmentError.
                    if (data.getStringExtra("USER_ACTION") != null) {
                        if (data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")) {
                            backPressed();
                        } else {
                            if (data.getSerializableExtra("DATA") != null) {
                                closeAllResult = (Result) data.getSerializableExtra("DATA");
                            }
                            closeAll();
                        }
                    } else {
                        fragmentError(new Exception("result null"));
                    }
                } catch (Exception e) {
                    fragmentError(e);
                }
            }
        }
    }
}
