/*
 * Runs one heart-rate sensor test on a watch through three fragment steps: instruction, execution
 * and status. The step indices 0, 1 and 2 go both to updateFragment and to updateToolBarTitle, so
 * the title follows the step. launchTest picks the starting step, and the fragment then drives
 * progress through the listener callbacks, with ExecutionDone storing completeTestResult for the
 * status step to read. Back and close-all come only from the toolbar buttons wired in initSelf.
 * The test ends through setTestConfirmResult, setBackPressResult, setCloseAllResults or one of the
 * result builders.
 */
package com.pelritix.watch.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerHeartRateSensorTestActivityWatch extends SDKContainerActivityWatch implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerHeartRate";

    /**
     * setContentView must come before initSelf, which updates the toolbar and attaches click
     * listeners to its views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.watch_sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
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
        // Configuration is loaded before launchTest runs. An exception from either ends the test
        // as indeterminate with codes 2 and 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Exce  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * In BOH mode the test always begins at instructions, even if a result exists. Otherwise a
     * valid stored result is rebuilt and sent straight to the status step, skipping execution.
     * With no valid result the test begins at instructions.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            initInstructionConfigurations();
        }else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }

    }

    /**
     * Stops the fragment's running work; backPressed and closeAll call it ahead of finishFragment.
     * It does nothing when no fragment is attached.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            fragment.terminateExecution();
        }
    }

    /**
     * Back is acted on only in CONFIRM, RUN and SHOW. The first two stop the fragment and restart
     * at instructions, while SHOW finishes it and reports a back-press result. Any other state
     * ignores the press.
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
                initInstructionConfigurations();
            } catch (Exception e) {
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
     * Stops and finishes the current fragment, then reports the close-all result whatever step was
     * active.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    /**
     * The title is set for step 0 before the instruction check. When testJson turns the
     * instruction screen off, initExecutionConfigurations immediately replaces it with the step 1
     * title.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        updateToolBarTitle(0);
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * The previous step's fragment is finished before the execution fragment is shown in its
     * place.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        updateToolBarTitle(1);
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /**
     * After execution, BOH mode or an invalid completeTestResult confirms the result directly with
     * no status screen. Only a valid result outside BOH mode shows status step 2. Exceptions are
     * caught and reported with codes 10003 and 118, so callers need no handler.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {
            updateToolBarTitle(2);
            if (fragment != null) {
                fragment.finishFragment();
            }
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else if (isCurrentResultValid(completeTestResult)) {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            } else {
                setTestConfirmResult(completeTestResult);
            }
        }catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }

    }


    /**
     * The permission outcome comes back to onSuccess or onFailed, because this activity is passed
     * as the listener.
     */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    /**
     * Granted permissions make the fragment show its instruction dialog. A missing fragment or a
     * thrown exception ends the test as indeterminate with codes 10003 and 118.
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess");
            if (fragment != null) {
                this.fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * Denied permissions finish the fragment and end the test as indeterminate with codes 2 and
     * 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed");
        if (fragment != null) {
            this.fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);
    }


    /*  fragment listener */
    @Override
    public void InstructionDone() {
        // Called when the instruction step is finished; it advances to execution, and a failure
        // ends the test as indeterminate.
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * A non-Result object, null included, leaves completeTestResult as it was and ends the test as
     * indeterminate. A Result is rebuilt into completeTestResult, logged as JSON and handed to the
     * status step.
     */
    @Override
    public void ExecutionDone(Object resultObj) {
        if (resultObj instanceof Result) {
            Result result = (Result) resultObj;
            completeTestResult = buildResult(
                    result.getTestResult(),
                    result.getReasonCode(), result.getData(), result.getException());
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2,
                    118, null, null);
        }
    }

    /**
     * Confirms the Result passed in by the status fragment instead of completeTestResult.
     */
    @Override
    public void StatusDone(Result resultObj) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(resultObj);

    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }


    /*Action listener*/
    @Override
    public void actionSkip(int reasonCode) {
        // Skip ends the test as indeterminate with the fragment's reason code.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    /**
     * Instruction and execution outcomes build their result with the fragment still attached; only
     * the status-step outcomes below finish it first.
     */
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
     * Status outcomes use the ForTestStatus builders after finishing the status fragment.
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

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        // Repeat restarts from the instruction step. An exception ends the test as indeterminate.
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
     * Fragment errors finish the fragment and end the test as indeterminate, passing the exception
     * on.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);

    }

    /**
     * These lifecycle overrides add nothing beyond the superclass calls.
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
     * With no super call, the system back key is swallowed, so backPressed is reachable only from
     * the toolbar back title.
     */
    @Override
    public void onBackPressed() {
        //handler blocked.
    }
}
