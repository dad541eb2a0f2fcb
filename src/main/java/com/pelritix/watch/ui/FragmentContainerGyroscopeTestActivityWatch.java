/*
 * Runs one gyroscope test on a watch as a sequence of fragment steps: instruction (step 0),
 * execution (step 1) and status (step 2), all shown in one container layout. onCreate wires the
 * toolbar buttons, then launchTest picks the first step from the mode and from any stored result.
 * The fragment reports back through the listener callbacks: InstructionDone advances to execution,
 * ExecutionDone stores completeTestResult and moves to status, and StatusDone or the action
 * callbacks end the test with a result. The inherited fields fragment, testExecution,
 * completeTestResult, mTestId and testJson carry state between these calls. Step changes made from
 * the callbacks finish the current fragment before the next one is shown.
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

public class FragmentContainerGyroscopeTestActivityWatch extends SDKContainerActivityWatch implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerGyroscopeWatch";

    /**
     * initSelf must run after setContentView, since it updates the toolbar and attaches listeners
     * to its views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        setContentView(com.pelritix.R.layout.watch_sdk__container_layout);
        initSelf();
    }


    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " ");
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  closeAll(); }
        });
        // Configuration is loaded before launchTest chooses a step. Any exception from either ends
        // the test as indeterminate with codes 2 and 118, the same pair used by the other failure
        // paths.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp  " + e.getMessage());

            buildIndeterminateResult(2, 118, null, e);
        }
    }


    /**
     * Chooses the first step. In BOH mode the test always starts at the instruction step.
     * Otherwise a valid stored result is rebuilt with buildResultForTest and sent to the status
     * step, which skips execution. With no valid result the test starts at instructions. Example:
     * outside BOH mode with a valid result present, control goes straight to
     * initStatusConfiguration.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", " ");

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
     * Asks the current fragment to stop its running work. Callers invoke this before
     * finishFragment, so the work is halted before the fragment is finished. With a null fragment
     * it does nothing.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", " ");
            fragment.terminateExecution();
        }
    }

    /**
     * Handles the toolbar back button. During CONFIRM or RUN it stops the fragment and restarts
     * from the instruction step, reporting any exception as indeterminate. During SHOW it finishes
     * the fragment and reports a back-press result. In any other testExecution state it does
     * nothing.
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
     * Stops and finishes the current fragment, then reports the close-all result whichever step
     * was active.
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
     * Shows the instruction fragment only when testJson has the instruction screen switched on.
     * Otherwise it falls straight through to execution, so callers that restart at instructions
     * may land on execution.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * Finishes whatever fragment is showing, applies the execution defaults and shows step 1.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /**
     * Decides how the test ends after execution. In BOH mode, or when completeTestResult is not a
     * valid current result, the result is confirmed at once with no status screen. Only a valid
     * result outside BOH mode gets the status fragment. Exceptions are caught here and reported
     * with codes 10003 and 118, so callers such as ExecutionDone need not handle them.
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
            } else if (isCurrentResultValid(completeTestResult)) {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            } else {
                setTestConfirmResult(completeTestResult);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }

    }

    /**
     * Forwards the fragment's permission request and passes this activity as the listener, so the
     * outcome returns through onSuccess or onFailed.
     */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    /**
     * Once permissions are granted, the fragment shows its instruction dialog. With no fragment,
     * or if that call throws, the test ends as indeterminate with codes 10003 and 118.
     */
    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess ");
        try {
            if (fragment != null) {
                this.fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess " + e.getMessage());
        }
    }

    /**
     * Denied permissions finish the fragment and end the test as indeterminate with codes 2 and
     * 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null) {
            this.fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);
    }


    /*  fragment listener */
    @Override
    public void InstructionDone() {
        // Called when the instruction step is finished; it moves to execution and reports any
        // exception as indeterminate.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "");
        try {
            initExecutionConfigurations();

        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "" + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * Only a Result object is accepted. Its fields are copied into a new completeTestResult
     * through buildResult, which initStatusConfiguration then reads. Any other object, null
     * included, leaves completeTestResult unchanged and ends the test as indeterminate.
     */
    @Override
    public void ExecutionDone(Object resultObj) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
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
     * Confirms the Result handed back by the status fragment, which need not be
     * completeTestResult.
     */
    @Override
    public void StatusDone(Result resultObj) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(resultObj);

    }

    /**
     * Lets the status fragment display the stored completeTestResult; without a fragment nothing
     * happens.
     */
    @Override
    public void StatusShowResult() {
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }


    /*Action listener*/
    @Override
    public void actionSkip(int reasonCode) {
        // Skip finishes the fragment and ends the test as indeterminate with the reason code
        // supplied by the fragment.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "" + reasonCode);
    }

    /**
     * Instruction and execution outcomes go straight to buildFailResultForTest without finishing
     * the fragment first, unlike the status-step actions below.
     */
    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "" + reasonCode);
        buildFailResultForTest(reasonCode);

    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "" + reasonCode);
        buildPassResultForTest(reasonCode);

    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "" + reasonCode);
        buildFailResultForTest(reasonCode);

    }

    /**
     * Status-step outcomes finish the status fragment, then build the result through the
     * ForTestStatus variants instead of the ForTest ones used by the execution actions.
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "" + reasonCode);
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "" + reasonCode);
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");

        // Restarts from the instruction step, or from execution when instructions are off.
        // An exception ends the test as indeterminate.
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "" + e.getMessage());
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    /**
     * Errors raised inside a fragment finish it and end the test as indeterminate with codes 2 and
     * 118, keeping the exception.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "excp " + e.getMessage());
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }


    /**
     * The lifecycle overrides below only delegate to the superclass.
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
     * Because super is not called, the system back key neither closes the activity nor reaches
     * backPressed. Only the toolbar back title triggers backPressed.
     */
    @Override
    public void onBackPressed() {
        //handler blocked.
    }
}
