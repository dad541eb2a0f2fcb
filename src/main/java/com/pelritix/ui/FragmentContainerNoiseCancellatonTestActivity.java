/*
 * Hosts a noise cancellation test whose execution runs inside the container's own fragment host
 * rather than in a separate activity. initSelf loads configuration and launchTest picks the
 * instruction or status screen. InstructionDone moves the fragment host to execution, and the
 * fragment hands its Result back through ExecutionDone. That result is copied into
 * completeTestResult, and initStatusConfiguration then either confirms it at once or shows the
 * status screen. Back and close-all first stop the fragment's running logic through
 * terminateLogicClassExecution, and only then finish the fragment.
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

/**
 * Implements RequestPermissionListener so RequestPermission can pass this activity as the
 * listener.
 */
public class FragmentContainerNoiseCancellatonTestActivity extends SDKContainerActivity implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerNoiseCancellation";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }


    /**
     * An exception from loading configuration or from launchTest is logged and ends the test as
     * indeterminate with reason 118.
     */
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

        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts at instructions. Otherwise a valid stored result is rebuilt and sent
     * to status handling, and with no such result the flow starts at instructions.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", "");
        if (isBOHMode())
            initInstructionConfigurations();
        else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    /**
     * Does nothing when no fragment exists. Callers run it before finishFragment so the fragment's
     * execution is stopped before the fragment itself is finished.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", "");
            fragment.terminateExecution();
        }
    }

    /**
     * Left empty so the system back key does nothing. Only the toolbar back title reaches
     * backPressed.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // From CONFIRM or RUN the running logic is stopped, the fragment finished and the flow
        // restarted at instructions. From SHOW the back-press result is returned. Other states are
        // left unchanged, and a restart exception ends the test as indeterminate.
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
     * Stops running logic and finishes the fragment before reporting the close-all result.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    /**
     * Apply instruction defaults and show stage 0, or skip straight to execution when the test
     * JSON turns instructions off.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            //no instruction state
            initExecutionConfigurations();
        }
    }

    /**
     * Execution is stage 1 of the same fragment host, so no activity is launched and the outcome
     * returns through ExecutionDone. Unlike the status path, the current result is not cleared
     * here.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if (fragment != null)
            fragment.finishFragment();
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /**
     * Three outcomes: BOH mode confirms completeTestResult immediately; a result accepted by
     * isCurrentResultValid opens the status screen; anything else is confirmed with no status
     * screen. Exceptions are reported with first code 10003.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null)
                fragment.finishFragment();
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else if (isCurrentResultValid(completeTestResult)) {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            } else {
                // no confirm state
                setTestConfirmResult(completeTestResult);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "excp " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * Passes this activity in both positions, so the permission outcome is delivered to onSuccess
     * or onFailed through the RequestPermissionListener interface.
     */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    /**
     * After a permission success, reopens the instruction dialog. If there is no fragment, or
     * showing the dialog throws, the test ends as indeterminate with first code 10003.
     */
    @Override
    public void onSuccess() {

        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (fragment != null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess excp " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * A permission failure finishes the fragment and ends the test as indeterminate with reason
     * 107 and no exception.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {

        // Exceptions when starting execution end the test indeterminate.
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Accepts only a Result. Its test result, reason code, data and exception are rebuilt into
     * completeTestResult through buildResult before status handling. Any other payload, null
     * included since instanceof rejects it, ends the test as indeterminate with no exception
     * attached.
     */
    @Override
    public void ExecutionDone(Object data) {
        if (data instanceof Result) {
            Result result = (Result) data;
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "result " + result.toJSON());
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    /**
     * Finishes the status fragment and confirms the result the status screen passed in.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null)
            fragment.finishFragment();
        setTestConfirmResult(result);

    }

    /**
     * Shows completeTestResult as set by ExecutionDone. Does nothing when no fragment exists.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * A skip closes the fragment and reports indeterminate with the caller's reason code.
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null)
            fragment.finishFragment();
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

    /**
     * Status-screen verdicts finish the fragment first, then build a status pass or fail result.
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null)
            fragment.finishFragment();
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    /**
     * Finishes the current fragment and restarts from instructions, or goes straight to execution
     * when instructions are off.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        // Errors while restarting at instructions end the test as indeterminate.
        try {
            if (fragment != null)
                fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Finishes any fragment and reports indeterminate with reason 118, attaching the fragment's
     * exception.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behaviour.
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


}
