/*
 * Runs one test through instruction, execution and status fragments. It starts from a stored valid
 * result for mTestId when one exists and isBOHMode() is false, and from instructions otherwise.
 * Back from CONFIRM or RUN, and close-all in any state, first ask the fragment to terminate its
 * running logic and then finish the fragment. ExecutionDone always calls initStatusConfiguration,
 * and StatusDone hands the result to setTestConfirmResult. Back from SHOW ends through
 * setBackPressResult, close-all through setCloseAllResults, and the action callbacks end the test
 * with a pass, fail or indeterminate result.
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
import com.pelritix.providers.ResultBuilder;

/**
 * Receives the fragment's step callbacks and the permission outcome requested through
 * handlePermission.
 */
public class FragmentContainerAutoFrontCameraActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerAutoFCam";

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * @apiNote <H1>***initSelf Method</H1>
     */
    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();

        // Records which test id this container was opened for, before any configuration is loaded.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "TestID "+mTestId);

        // System back is ignored by onBackPressed, so only this control reaches backPressed.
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

        // An exception while loading configuration or choosing the first step ends the test as
        // indeterminate (2, 118).
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,Log.ERROR, TAG, "initSelf ", " Exception  "+e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Example: isBOHMode() false with a valid stored result means the result is loaded and the
     * status step is shown without a rerun; any other case enters through instructions.
     */
    private void launchTest() throws Exception {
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
     * @apiNote <H1>***Terminate Logic Class Execution</H1>
     */
    private void terminateLogicClassExecution() {
        // Does nothing without a fragment; callers then go on to finish and navigate regardless.
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", " ");

            fragment.terminateExecution();
        }
    }

    /**
     * @apiNote <H1>***back Pressed</H1>
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", " ");

        // CONFIRM or RUN stops the running logic, finishes the fragment and restarts at the
        // instruction step, and exceptions there end the test as indeterminate. SHOW finishes the fragment and
        // hands off to setBackPressResult. Any other state does nothing.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                // Running logic is stopped before the fragment is finished and the instruction
                // step is rebuilt.
                terminateLogicClassExecution();

                if (fragment != null) {
                    fragment.finishFragment();
                }

                initInstructionConfigurations();
            } catch (Exception e) {
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // The back result and finishing the activity are left to setBackPressResult.
            setBackPressResult();
        }
    }

    /**
     * @apiNote <H1>***close All</H1>
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", " ");
        // Close-all stops running logic in any state, not only CONFIRM or RUN, before it finishes
        // the fragment.
        terminateLogicClassExecution();

        if (fragment != null) {
            fragment.finishFragment();
        }

        setCloseAllResults();
    }

    /**
     * @throws Exception to manage exception
     * @apiNote <H1>***init Instruction Method</H1>
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");

        JsonUtil json = new JsonUtil();
        // When the test's JSON turns instructions off, execution starts directly.
        if (json.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0); // 0 for Instruction 1 for logic execution
        } else
            initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");

        // fragment is the instruction fragment when coming from InstructionDone, or whichever
        // fragment was active when coming from back or repeat.
        if (fragment != null) {
            fragment.finishFragment();
        }

        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /**
     * @apiNote <H1>***init Test Status Method</H1>
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {
            // With isBOHMode() true no status fragment is created and completeTestResult is
            // confirmed directly; exceptions report 10003 with reason 118.
            if(isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2); // 0 for Instruction 1 for logic execution 2 for status
            }
        } catch (Exception exception) {
            buildIndeterminateResult(10003, 118, null, exception);
        }
    }


    /**
     * @apiNote <H1>***request of permission</H1>
     */
    @Override
    public void RequestPermission(String[] permission) {
        // This activity is both context and listener, so onSuccess or onFailed answer here.
        handlePermission(this, permission, this);
    }

    /**
     * @return void
     * @apiNote <H1>***onSuccess is the granted callback of RequestPermission Method</H1>
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onSuccess", " ");

            // Successfully All Permission Granted
            if (fragment != null) {
                // A grant resumes through the fragment's instruction dialog; with no fragment the
                // test ends as indeterminate (10003, 118).
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception exception) {
            buildIndeterminateResult(10003, 118, null, exception);
        }
    }

    /***
     * @return void
     * @apiNote <H1>***onFailed is the denied callback of RequestPermission Method</H1>
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onFailed", " ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Denial ends the test as indeterminate with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    /***
     * @return void
     * @apiNote <H1>***onInstructionDone</H1>>
     */
    @Override
    public void InstructionDone() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", " ");
        try {
            initExecutionConfigurations();
        } catch (Exception exception) {
            buildIndeterminateResult(2, 118, null, exception);
        }
    }

    /**
     * @return void
     * @apiNote <H1>***onExecutionDone</H1>
     */
    @Override
    public void ExecutionDone(Object executionOutput) {
        // Wraps the output with test result 10001 and reason 0 for the status step to show.
        completeTestResult = new ResultBuilder().getResult(10001,
                0, executionOutput, null, mTestId);

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone ", "completeTestResult "+completeTestResult.toJSON());

        // The status step follows in every mode; isBOHMode() is checked inside
        // initStatusConfiguration.
        initStatusConfiguration();
    }

    /**
     * @return void
     * @apiNote <H1>***StatusDone</H1>
     */
    @Override
    public void StatusDone(Result completeTestResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        // The parameter shadows the completeTestResult field, so the result handed in by the
        // fragment is confirmed, not the field.
        setTestConfirmResult(completeTestResult);
    }

    /**
     * @return void
     * @apiNote <H1>***on Status Result Ready</H1>
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");

        if (fragment != null) {
            // Shows the result built in ExecutionDone or loaded by buildResultForTest.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        // Skip ends as indeterminate with test result 2 and the caller's reason code.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");

        // The fragment is not finished here; the fail result is reported straight away, and the
        // pass and fail variants below do the same.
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
        // The status fail and pass actions finish the fragment before reporting through the status
        // builders.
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
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Restarts at the instruction step, or at execution when instructions are off.
            // Exceptions end the test as indeterminate.
            initInstructionConfigurations();
        } catch (Exception exception) {
            buildIndeterminateResult(2, 118, null, exception);
        }
    }

    @Override
    public void fragmentError(Exception exp) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        // Fragment errors end as indeterminate (2, 118) with the exception attached.
        buildIndeterminateResult(2, 118, null, exp);
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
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
     * @apiNote back press is ignored; navigation goes through backPressed()
     */
    @Override
    public void onBackPressed() {
    }
}
