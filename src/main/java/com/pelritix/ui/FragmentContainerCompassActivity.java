/*
 * Runs one test as a sequence of screens inside a single container, moving between an instruction
 * fragment, an execution fragment and a status fragment by calling updateFragment with mTestId and
 * 0, 1 or 2. Callbacks from the hosted fragment drive each step: InstructionDone starts execution,
 * ExecutionDone stores completeTestResult and moves to status, and the action and status callbacks
 * turn a reason code into a pass, fail or indeterminate result through the inherited builders. The
 * inherited fields fragment, testExecution, completeTestResult, mTestId and testJson are shared by
 * all these paths. Most transitions close the current fragment first, and a thrown exception ends
 * the test as indeterminate.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerCompassActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerCompass";


    /**
     * Closes the current fragment, then confirms the result passed in by the caller rather than
     * the stored completeTestResult.
     */
    @Override
    public void StatusDone(Result result) {
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    /**
     * Shows completeTestResult, which ExecutionDone assigns, inside the current fragment without
     * changing the screen.
     */
    @Override
    public void StatusShowResult() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }

    }

    /**
     * Reports an indeterminate result that carries the caller's reason code, where the error paths
     * below use 118.
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "" + reasonCode);
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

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
        // Repeating restarts from instructions, or from execution when the instruction screen is
        // off; a failure is logged and ends the test as indeterminate.
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "Exception" + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Closes the fragment and ends the test as indeterminate with reason 118, handing the
     * fragment's exception on to the result.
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
     * These lifecycle overrides only forward to the superclass.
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

    // Back navigation is handled by backPressed()
    @Override
    public void onBackPressed() {
    }

    /**
     * The layout is set before initSelf, which calls updateToolBar and then attaches listeners to
     * the back-title and close-all views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Wires the back title to backPressed and the close button to closeAll, then loads the
     * configuration and starts the flow. Any exception from either step becomes an indeterminate
     * result instead of leaving onCreate.
     */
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
            public void onClick(View v) {
                closeAll();
            }
        });
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * In BOH mode the flow always starts at the instructions. Otherwise a valid stored result is
     * rebuilt and the flow jumps straight to the status step; with no valid result it starts at
     * the instructions.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", " ");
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
     * Asks the fragment to stop its running work; with no fragment nothing happens.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            fragment.terminateExecution();
        }
    }


    /**
     * During CONFIRM or RUN, the running work is stopped and the fragment is closed, and the flow
     * returns to the instructions. During SHOW, a back-press result is reported. In any other
     * state the press does nothing.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (testExecution == SDKContainerActivity.TestExecution.CONFIRM
                || testExecution == SDKContainerActivity.TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                // A failure here ends the test as indeterminate, as in initSelf.
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == SDKContainerActivity.TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    /**
     * Stops the running work and closes the fragment before reporting, in the same order as
     * backPressed.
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
     * The instruction-screen flag is read from testJson on every call. When it is off, the
     * instruction step is skipped and execution starts at once.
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
     * Closes whatever fragment is showing, usually the instruction fragment when this runs from
     * InstructionDone, before execution mode 1 is shown.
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
     * In BOH mode there is no status screen, and completeTestResult is confirmed at once. Failures
     * here pass 10003 as the first argument, where the other error paths pass 2.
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
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "Excp " + e.getMessage());
        }
    }

    // Runtime Permission Methods
    @Override
    public void RequestPermission(String[] permissions) {
        // onSuccess and onFailed below receive the outcome of this request.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        // Once permissions are granted, the fragment shows its instruction dialog. With no
        // fragment, the test ends as indeterminate with a made-up exception.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSuccess", "RequestPermission");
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
        // A denied permission closes the fragment and ends the test as indeterminate with reason
        // 107.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFailed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);
    }

    // Fragment interaction methods
    @Override
    public void InstructionDone() {
        // Moves from the instruction step to the execution step.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "");
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "Exception" + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {
        // Only a Result is accepted; null or any other type fails the instanceof check and ends
        // the test as indeterminate. The accepted result is rebuilt from its four parts into
        // completeTestResult before the status step reads it.
        if (result instanceof Result) {
            Result r = (Result) result;
            this.completeTestResult = buildResult(r.getTestResult(), r.getReasonCode(), r.getData(), r.getException());
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone ", "completeTestResult " + completeTestResult.toJSON());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }


}
