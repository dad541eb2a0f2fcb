/*
 * Runs a sensor test through instruction, execution and status screens in the shared container
 * layout. Unlike a plain transition, the execution fragment hands back its own Result, which
 * ExecutionDone turns into completeTestResult. onCreate opens instructions unless a valid stored
 * result exists outside BOH mode, in which case that result is rebuilt and sent to the status
 * step. Leaving mid-test through back or close-all first asks the fragment to stop its running
 * execution and then finishes it. The status screen opens only when completeTestResult passes
 * isCurrentResultValid; otherwise the result is confirmed at once.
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

public class FragmentContainerLightSensorTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerLightSensor";

    /**
     * The creation log comes before setContentView, so it is written even if inflating the layout
     * or later setup fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "onCreate", " ");
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();

    }

    /**
     * initConfigurations must finish before launchTest reads the mode and stored result. An
     * exception from either step becomes an indeterminate result that carries the exception.
     */
    private void initSelf() {

        updateToolBar();

        // The toolbar back title is the only back path, because onBackPressed below is empty.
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
        try {

            initConfigurations();
            launchTest();

        } catch (Exception exp) {
            LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.ERROR, TAG, "initSelf", "Excp  " + exp.getMessage());

            buildIndeterminateResult(2, 118, null, exp);

        }

    }

    /**
     * BOH mode always starts at instructions. Otherwise a valid stored result is rebuilt and
     * routed to the status step, and with none the test begins at instructions.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "launchTest", " ");
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    /**
     * Asks the fragment to stop its running execution; with no fragment open it only logs. Callers
     * run it before finishFragment, so a measurement in progress is stopped before its screen
     * closes.
     */
    private void terminateLogicClassExecution() {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "terminateLogicClassExecution", " ");
        if (fragment != null) {
            fragment.terminateExecution();
        }
    }


    /**
     * Empty, so the system back key is ignored during the whole test.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * In CONFIRM or RUN, execution is stopped, the fragment is closed and instructions are shown
     * again, and a failure there ends the test as indeterminate. In SHOW the fragment closes and
     * the back-press result is reported. In other states the click is ignored.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "backPressed", "");

        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            //Bring user back to test Instruction page
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception exc) {
                exc.printStackTrace();
                buildIndeterminateResult(2, 118, null, exc);
            }
        } else if (testExecution == TestExecution.SHOW) {

            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    /**
     * Stops execution and closes the fragment before setCloseAllResults, so the close-all outcome
     * is reported without a running test behind it.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "closeAll", "");

        terminateLogicClassExecution();

        if (fragment != null) {
            fragment.finishFragment();
        }

        setCloseAllResults();
    }

    /**
     * Index 0 is the instruction screen. When the test JSON disables it, control passes directly
     * to execution.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        //if json is set for show instructions on the test and test level basis then we will show else directly navigate to execution
        JsonUtil jsonUtil = new JsonUtil();

        if (jsonUtil.isInstructionScreenON(FragmentContainerLightSensorTestActivity.this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * Unlike a reset-first start, no earlier result is cleared here. completeTestResult is
     * replaced only when ExecutionDone receives a new Result.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "initExecutionConfigurations", " ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);

    }

    /**
     * The current fragment is always finished first. The result is then either confirmed directly
     * or shown on status screen 2, depending on mode and validity.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {
            if (fragment != null) {
                fragment.finishFragment();
            }

            //In BOH mode go directly to the complete page
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else if (isCurrentResultValid(completeTestResult)) {//valid result: show the status page
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            } else {//otherwise go directly to the complete result page
                setTestConfirmResult(completeTestResult);
            }


        } catch (Exception exp) {
            // A failure here reports first code 10003 rather than the 2 used by most other error
            // paths, and the log entry follows the result.
            buildIndeterminateResult(10003, 118, null, exp);

            LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "initStatusConfiguration", "Excp " + exp.getMessage());
        }

    }


    /**
     * Passing this as listener routes the permission outcome to onSuccess or onFailed.
     */
    @Override
    public void RequestPermission(String[] requestPermission) {

        handlePermission(this, requestPermission, this);
    }

    /**
     * After a grant, the open fragment shows its instruction dialog. With no fragment, a new
     * exception is built so the test still ends with a result.
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "RequestPermission", "onSuccess ");
            //call fragment instruction API
            if (fragment != null) {
                fragment.showInstructionDialog();

            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));

            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);

            LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "RequestPermission", "onSuccess excp " + e.getMessage());
        }
    }

    /**
     * A denial closes the fragment and ends the test as indeterminate with reason 107 and no
     * exception.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "onFailed", " ");

        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);

    }

    /**
     * Moves from instructions to execution, and turns any failure into an indeterminate result.
     */
    @Override
    public void InstructionDone() {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "InstructionDone", " ");
        try {

            initExecutionConfigurations();
        } catch (Exception exp) {
            exp.printStackTrace();
            LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "InstructionDone", " Exception" + exp.getMessage());
            buildIndeterminateResult(2, 118, null, exp);

        }
    }

    /**
     * Only a Result payload is accepted; a null or other payload fails the instanceof check and
     * ends the test as indeterminate. Its outcome, reason code, data and exception are copied
     * through buildResult into completeTestResult before the status step reads it.
     */
    @Override
    public void ExecutionDone(Object data) {

        if (data instanceof Result) {
            Result testResult = (Result) data;
            completeTestResult = buildResult(testResult.getTestResult(), testResult.getReasonCode(), testResult.getData(), testResult.getException());
            LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());

            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
            LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "ExecutionDone", "Test Execution Error");
        }

    }


    /**
     * Confirms the Result returned by the status fragment, which may differ from
     * completeTestResult.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }


    /**
     * Only the fragment is checked; completeTestResult is passed as it stands.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "StatusShowResult", "");

        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }


    /**
     * A skip closes the fragment and ends the test as indeterminate with the given reason code.
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "actionSkip", "" + reasonCode);

        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);

    }

    /**
     * actionIFail, actionEPass and actionEFail keep the current fragment open and hand the reason
     * code to the base-class builders.
     */
    @Override
    public void actionIFail(int reasonCode) {

        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "actionIFail", "reasonCode" + reasonCode);
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "actionEPass", "reasonCode" + reasonCode);

        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "actionEFail", "reasonCode" + reasonCode);

        buildFailResultForTest(reasonCode);
    }

    /**
     * actionSFail and actionSPass close the fragment before building a status-level result.
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "actionSFail", "reasonCode" + reasonCode);

        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);


    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "actionSPass", "reasonCode" + reasonCode);

        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    /**
     * Returns to instructions, which may route straight to execution when instructions are
     * disabled; the stored result is not cleared here.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "actionRepeat", "");

        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception exc) {
            exc.printStackTrace();
            LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "actionRepeat", "Exception" + exc.getMessage());
            buildIndeterminateResult(2, 118, null, exc);

        }
    }

    /**
     * A fragment error closes the fragment and ends the test as indeterminate, keeping the
     * exception.
     */
    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(FragmentContainerLightSensorTestActivity.this, Log.INFO, TAG, "fragmentError", "Exception" + exception.getMessage());

        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, exception);

    }


    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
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
