/*
 * Hosts one test in a fragment and moves it through an instruction stage, an execution stage and a
 * status stage, ending with a result built by base-class helpers. onCreate sets the layout before
 * initSelf wires the toolbar buttons, and initConfigurations runs before launchTest picks the
 * first stage. The fragment, testExecution, completeTestResult, mTestId and testJson fields come
 * from SDKContainerActivity and are shared by the stage methods and the fragment callbacks. Each
 * fragment callback advances to the next stage, repeats a stage, or finishes the fragment and
 * reports a result; exceptions from stage changes are caught and reported through
 * buildIndeterminateResult.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerMobileDataActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerMobileData";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");
        setContentView(R.layout.sdk__container_layout);
        // initSelf sets click listeners on toolbar views, so it runs only after the layout is in
        // place.
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "");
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
        // Loading configuration and choosing the first stage share one try, so a failure in either
        // is logged and reported as an indeterminate result instead of escaping onCreate.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts at the instruction stage; otherwise a stored valid result goes
     * through buildResultForTest straight to the status stage, and without one the test starts
     * from instructions.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }
    }

    /**
     * Stops the fragment's running logic only when a fragment exists; callers still call
     * finishFragment themselves.
     */
    private void terminateLogicClassExecution() {
        if (null != fragment) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution ", "");
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed","");
        // During confirm or run, back stops the fragment's work and restarts the test from the
        // instruction stage; in show state it finishes the fragment and reports a back-press
        // result; any other state ignores the press.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null)
                    fragment.finishFragment();
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null)
                fragment.finishFragment();
            setBackPressResult();
        }
    }

    /**
     * Empty, so the system back key does nothing; backward navigation goes only through the
     * toolbar handler backPressed.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll","");
        // Work is stopped before the fragment is finished and the close-all result is set.
        terminateLogicClassExecution();
        if (fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }


    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        // When the test JSON turns the instruction screen off, the instruction stage is skipped
        // and execution starts at once.
        if(new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            // Stage index 0 is paired with the instruction defaults here; execution uses 1 and
            // status uses 2.
            updateFragment(mTestId, 0);
        }else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // The previous fragment is finished before the execution defaults are applied and the new
        // fragment is shown.
        if (fragment != null)
            fragment.finishFragment();
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null)
                fragment.finishFragment();
            // In BOH mode, and in normal mode when completeTestResult is not valid, the status
            // screen is skipped and the result is confirmed directly.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                if (isCurrentResultValid(completeTestResult)) {
                    setStatusDefaultConfig();
                    updateFragment(mTestId, 2);
                } else {
                    setTestConfirmResult(completeTestResult);
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "excep ");
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permission) {
        handlePermission(this, permission, this);
    }

    /**
     * Permission granted: the fragment is asked to show its instruction dialog, and with no
     * fragment the test ends as indeterminate.
     */
    @Override
    public void onSuccess() {
        try {
            if (fragment != null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * Permission refused closes the fragment and ends the test with reason code 107.
     */
    @Override
    public void onFailed() {
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object data) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // Only a Result payload is accepted; its test result, reason code, data and exception are
        // built into completeTestResult before the status stage, and any other object, null
        // included, ends the test as indeterminate.
        if (data instanceof Result) {
            Result executionResultData = (Result) data;
            completeTestResult = buildResult(executionResultData.getTestResult(), executionResultData.getReasonCode(), executionResultData.getData(), executionResultData.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    @Override
    public void StatusDone(Result statusResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        // The result passed in by the fragment, not completeTestResult, is the one confirmed.
        if (fragment != null)
            fragment.finishFragment();
        setTestConfirmResult(statusResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // Nothing is shown when no fragment is attached.
        if (fragment != null)
            fragment.showResult(completeTestResult);
    }


    @Override
    public void actionSkip(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, reason_code, null, null);
    }


    @Override
    public void actionIFail(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reason_code);
    }

    @Override
    public void actionEPass(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reason_code);
    }

    @Override
    public void actionEFail(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reason_code);
    }

    @Override
    public void actionSFail(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null)
            fragment.finishFragment();
        buildFailResultForTestStatus(reason_code);
    }

    @Override
    public void actionSPass(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reason_code);
    }

    /**
     * Repeat finishes the current fragment and starts again from the instruction stage, or from
     * execution when instructions are off.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null)
                fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }

    /**
     * These lifecycle overrides only call through to the superclass; onDestroy also logs.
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onDestroy", "");
        super.onDestroy();
    }
}
