/*
 * Runs one device test, identified by mTestId, through up to three fragment stages inside the
 * shared SDK container: instruction (index 0), execution (index 1) and status (index 2). onCreate
 * wires the toolbar back and close-all buttons, loads the configuration, and lets launchTest pick
 * the first stage. The loaded fragment reports back through the listener callbacks, and each stage
 * change finishes the current fragment before updateFragment loads the next. completeTestResult
 * carries the execution outcome into the status stage, and testExecution decides what back does.
 * Exceptions on these paths end the test through buildIndeterminateResult.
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
 * The fragment calls back through OnFragmentInteractionListener and the permission helper through
 * RequestPermissionListener, so this activity receives both streams of events for the test.
 */
public class FragmentContainerHallSensorTestActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {


    public static final String TAG = "ContainerHallSensor";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set before initSelf so that the toolbar setup and the listener wiring
        // there run against an inflated layout.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID " + mTestId);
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
        // Configuration is loaded before launchTest picks a stage. A failure in either step skips
        // stage setup and reports an indeterminate result (2, reason 118).
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * In BOH mode the test always starts at the instruction path. Otherwise a stored result that
     * isValidResultPresent accepts is rebuilt by buildResultForTest and sent to the status stage.
     * Without such a result the test starts from instructions.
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
     * If any execution is running it will be terminated from this method;
     */
    private void terminateLogicClassExecution() {
        // A null fragment means no stage is loaded, so there is nothing to stop.
        if (fragment != null) {
            fragment.terminateExecution();
        }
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


    /**
     * During CONFIRM or RUN this stops the running logic, closes the fragment and restarts from
     * instructions. During SHOW it closes the fragment and reports the back-press result. In any
     * other state it does nothing.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                // If testJson turns instructions off, this falls through to the execution stage,
                // so back from RUN restarts execution directly.
                initInstructionConfigurations();
            } catch (Exception e) {
                // Exceptions here end the test as indeterminate.
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    /**
     * Left empty, so the system back key does nothing. Leaving happens only through the toolbar
     * buttons, which route to backPressed and closeAll.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // The order is to stop the running logic, then finish its fragment, then report the close
        // through setCloseAllResults.
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    /**
     * Loads fragment index 0 when isInstructionScreenON accepts testJson, and otherwise skips
     * straight to execution. For example, with instructions off, actionRepeat leads directly to a
     * fresh execution fragment.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // Whatever stage is showing, for example instructions, is finished first; then index 1 is
        // loaded with the execution defaults.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /**
     * completeTestResult must already be set by ExecutionDone or buildResultForTest. In BOH mode,
     * or when isCurrentResultValid rejects the result, no status screen is shown and the result is
     * confirmed at once. Otherwise index 2 is loaded. Failures here use code 10003 rather than 2.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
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
            buildIndeterminateResult(10003, 118, null, e);
        }
    }


    @Override
    public void RequestPermission(String[] permission) {
        // This activity is passed as the listener, so the outcome arrives in onSuccess or
        // onFailed.
        handlePermission(this, permission, this);
    }

    /**
     * Once permission is granted, the loaded fragment shows its instruction dialog. If no fragment
     * is loaded, the test ends indeterminate with an explicit exception, code 10003 and reason
     * 118.
     */
    @Override
    public void onSuccess() {
        try {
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
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A refused permission ends the test with reason 107, which is distinct from the 118 used
        // for exceptions.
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

    /**
     * A Result is rebuilt into completeTestResult through buildResult. A test result of 1 or 0
     * goes to the status stage; any other value, such as 2, goes straight to StatusDone and skips
     * the status screen. A non-Result argument, null included, ends the test with reason 118.
     */
    @Override
    public void ExecutionDone(Object result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        if (result instanceof Result) {
            Result rst = (Result) result;
            completeTestResult = buildResult(rst.getTestResult(), rst.getReasonCode(), rst.getData(), rst.getException());
            if (completeTestResult.getTestResult() == 1 || completeTestResult.getTestResult() == 0) {
                initStatusConfiguration();
            } else {
                StatusDone(completeTestResult);
            }
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    /**
     * This closes the fragment and confirms the given result, which is completeTestResult itself
     * when called from ExecutionDone.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    /**
     * Asks the status fragment to display completeTestResult; nothing happens if no fragment is
     * loaded.
     */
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
        // The reason code comes from the fragment and is passed through unchanged.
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
     * Status-stage verdicts finish the fragment first, then record the outcome through the status
     * variant of the result builder.
     */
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

    /**
     * Restarts from the instruction stage, or from execution if instructions are off, and leaves
     * completeTestResult as it is until the next ExecutionDone.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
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


    /**
     * The fragment is closed and the test ends indeterminate with reason 118 and the exception
     * attached.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

}
