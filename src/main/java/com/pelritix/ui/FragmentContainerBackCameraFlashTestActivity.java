/*
 * Runs one device test as instruction, execution and status fragment stages inside the shared
 * container layout, turning fragment and permission callbacks into results built by
 * SDKContainerActivity. Before leaving through back or close-all, it asks the fragment to stop its
 * running execution via terminateExecution. ExecutionDone stores the execution result in
 * completeTestResult and then moves to status. The status screen is shown only for results whose
 * test result is not 2; those results, and every result in BOH mode, are confirmed directly.
 * onCreate calls initSelf, which wires the toolbar buttons and lets launchTest start from
 * instructions or from a stored result; setup and stage-change exceptions become indeterminate
 * results.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerBackCameraFlashTestActivity extends SDKContainerActivity implements
        ParentFragment.OnFragmentInteractionListener,
        RequestPermissionListener {

    public static final String TAG = "ContainerBackFlash";

    public FragmentContainerBackCameraFlashTestActivity() {
    }

    //===========================================================================
    // Activity Life Cycle
    //===========================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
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
        // call the superclass method first
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ==============================================================
    // private methods
    // ==============================================================
    private void initSelf() {
        // base initialization
        updateToolBar();

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID " + mTestId);
        // set click listener call back back title
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        // set click listener call back close all
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });

        // initConfigurations and launchTest share one handler: an exception from either is logged
        // and reported as an indeterminate result with that exception, so onCreate still
        // completes.
        try {
            // initialise the view and handle all operations
            initConfigurations();
            // launch test
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * In BOH mode no stored result is consulted and the test starts at instructions. Outside it, a
     * valid stored result is rebuilt and the status stage shown; without one, instructions start.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            // launch instruction fragment
            initInstructionConfigurations();
        } else {
            // check valid test result present
            if (isValidResultPresent()) {
                // build test result
                buildResultForTest();
                // initialise final result
                initStatusConfiguration();
            } else {
                // launch instruction fragment
                initInstructionConfigurations();
            }
        }
    }

    /**
     * Asks the current fragment to stop its running execution; with no fragment it does nothing.
     * backPressed and closeAll call this before finishing the fragment.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "terminateLogicClassExecution ", "");
            fragment.terminateExecution();
        }
    }

    // =========================================================================================
    // Interface Override Methods
    // =========================================================================================

    /**
     * backPressed and closeAll called
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // Back during CONFIRM or RUN stops execution and returns to instructions, keeping the test
        // open. Only SHOW leaves with a back-press result. Any other value does nothing, not even
        // finishing the fragment.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                // Terminate logic class execution
                terminateLogicClassExecution();
                // close all fragment
                if (fragment != null) {
                    fragment.finishFragment();
                }
                // set instruction fragment
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while rebuilding instructions ends the test indeterminate, with the
                // exception attached.
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        // Close-all stops execution, finishes the fragment and reports the close-all result in
        // that order, whatever the stage.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // Terminate logic class execution
        terminateLogicClassExecution();

        // close all fragment
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        // When the test JSON turns instructions off, execution starts at once, so back, repeat and
        // launch can all land directly in execution.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            // initialise instruction configuration
            setInstructionDefaultConfig();
            // update fragment
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        // The stage config comes from the inherited setExecutionDefaultConfig, since this class
        // does not override it. The instruction fragment is finished here because InstructionDone
        // does not finish it.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // finish instruction fragment
        if (fragment != null) {
            fragment.finishFragment();
        }
        // initialise execution configuration
        setExecutionDefaultConfig();
        // update fragment
        updateFragment(mTestId, 1);
    }

    /**
     * Method initStatusConfiguration is used to initialise the status configurations
     *
     * @return void - No value return by method
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // In BOH mode the stored result is confirmed with no status screen.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                // Outside BOH mode there are three cases. A missing result ends indeterminate with
                // 10003 and no exception. A result whose getTestResult() is 2 is confirmed without
                // a status screen; for example, ExecutionDone producing test result 2 goes
                // straight to setTestConfirmResult. Any other value shows the status fragment with
                // stage index 2.
                if (completeTestResult != null) {
                    if (completeTestResult.getTestResult() != 2) {
                        // initialise status configuration
                        setStatusDefaultConfig();
                        // update fragment
                        updateFragment(mTestId, 2);
                    } else {
                        setTestConfirmResult(completeTestResult);
                    }
                } else
                    buildIndeterminateResult(10003, 118, null, null);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    // Permission method
    @Override
    public void RequestPermission(String[] permission) {
        // Passes this activity as the listener, so the outcome returns through onSuccess or
        // onFailed.
        handlePermission(this, permission, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess");
            // Once permission is granted, the fragment shows its instruction dialog. With no
            // fragment, the test ends indeterminate with a newly created exception and code 10003.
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
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed");
        // Denial reports indeterminate with reason 107 and leaves the current fragment unfinished,
        // unlike most other handlers here.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Instructions are finished, so the test moves to execution, which finishes the
            // instruction fragment itself.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // Only a Result is accepted. Its test result, reason code, data and exception are rebuilt
        // through buildResult into completeTestResult, which initStatusConfiguration then reads.
        // Any other object, including null, ends the test indeterminate with reason 118.
        if (result instanceof Result) {
            Result result1 = (Result) result;
            completeTestResult = buildResult(result1.getTestResult(), result1.getReasonCode(), result1.getData(), result1.getException());
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone ", "completeTestResult " + completeTestResult);
            initStatusConfiguration();
        } else
            buildIndeterminateResult(2, 118, null, null);
    }

    /**
     * Method StatusDone is used to get callback when test result done
     *
     * @return void - No value return by method
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Confirms the result handed back by the status fragment rather than completeTestResult.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            // Keeps the status fragment open and asks it to show completeTestResult.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int failReason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Skip finishes the stage and reports indeterminate with the caller's reason code.
        buildIndeterminateResult(2, failReason, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // The instruction and execution callbacks only build the result and leave the fragment
        // open. The S variants below finish it first and use the status builders.
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int failReason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(failReason);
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
    public void actionSPass(int failReason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(failReason);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            // Repeat finishes the current stage and restarts from instructions, or from execution
            // when instructions are off. Unlike back, it does not call terminateExecution first.
            if (fragment != null) {
                fragment.finishFragment();
            }
            // set instruction fragment
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // An error reported by the fragment ends the test indeterminate with reason 118 and the
        // fragment's exception.
        buildIndeterminateResult(2, 118, null, exception);
    }

    /**
     * Empty and without super, so the system back key does nothing; the user leaves only through
     * the toolbar back title or the close-all button.
     */
    @Override
    public void onBackPressed() {
    }
}
