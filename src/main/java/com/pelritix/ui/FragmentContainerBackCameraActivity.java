/*
 * Runs one device test as a series of fragment stages (instruction, execution and status) inside
 * the shared container layout, and turns fragment and permission callbacks into test results
 * through builders inherited from SDKContainerActivity. onCreate sets the layout and calls
 * initSelf, which wires the toolbar back and close-all buttons and then lets launchTest choose the
 * first stage. State is shared with the base class: fragment holds the stage on screen,
 * testExecution records the current stage and completeTestResult holds the result to display or
 * confirm. The current fragment is usually finished before the next stage is shown. Exceptions
 * during setup or a stage change end the test with an indeterminate result instead of escaping.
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

public class FragmentContainerBackCameraActivity extends SDKContainerActivity implements
        ParentFragment.OnFragmentInteractionListener,
        RequestPermissionListener {

    public static final String TAG = "ContainerBCam";

    public FragmentContainerBackCameraActivity() {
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
    public void onStop() {
        // call the superclass method first
        super.onStop();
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

        // Both calls share one handler: an exception from either is logged and reported as an
        // indeterminate result carrying that exception, so onCreate still completes.
        try {
            // initialise the view and handle all operations
            initConfigurations();
            // launch test
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Chooses the first stage. In BOH mode no stored result is consulted and the test starts at
     * instructions. Otherwise a valid stored result skips straight to status: with
     * isValidResultPresent() true, buildResultForTest runs and then initStatusConfiguration; with
     * false, the test falls back to instructions.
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

    // =========================================================================================
    // Interface Override Methods
    // =========================================================================================

    @Override
    public void setExecutionDefaultConfig() {
        // Marking RUN here lets backPressed treat a back press during execution as leaving the
        // test with a back-press result.
        testExecution = TestExecution.RUN;
    }

    /**
     * backPressed and closeAll called
     */
    @Override
    public void backPressed() {
        // The current fragment is finished first, then the stage decides the rest: CONFIRM returns
        // to instructions, SHOW or RUN reports a back-press result, and any other value only
        // finishes the fragment and leaves the activity open.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // close all fragment
        if (fragment != null) {
            fragment.finishFragment();
        }
        if (testExecution == TestExecution.CONFIRM) {
            try {
                // set instruction fragment
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while rebuilding the instruction stage ends the test as indeterminate,
                // with the exception attached.
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if ((testExecution == TestExecution.SHOW) || (testExecution == TestExecution.RUN)) {
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "CloseAll", "");
        // close all fragment
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Close-all reports its own result whatever the stage, once the fragment is finished.
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");
        // The test JSON decides whether instructions are shown. When they are off, execution
        // starts directly, so any route into instructions can land in RUN instead.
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
        // The previous fragment is finished here because callers such as InstructionDone and the
        // instruction-off branch above reach this method without finishing it themselves.
        if (fragment != null) {
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");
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

            // launchTest calls this only outside BOH mode. In BOH mode the completed result is
            // confirmed directly with no status fragment; otherwise the status fragment is shown
            // with stage index 2.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                // initialise status configuration
                setStatusDefaultConfig();
                // update fragment
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            // Errors while switching to status are reported with code 10003, not the 2 used by
            // most other handlers here.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    // Permission method
    @Override
    public void RequestPermission(String[] permission) {
        // Passes this activity as the listener, so the permission outcome comes back through
        // onSuccess or onFailed.
        handlePermission(this, permission, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess ");
            // Once permission is granted, the current fragment shows its instruction dialog. With
            // no fragment there is nothing to continue, so the test ends indeterminate with a
            // newly created exception.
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
        // Denied permission finishes the stage and reports indeterminate with reason 107 and no
        // exception.
        if (fragment != null) {
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed ");
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Instructions are finished, so the test moves to execution; that method finishes the
            // instruction fragment itself.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * The execution result passed here is ignored.
     */
    @Override
    public void ExecutionDone(Object result) {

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
        // Confirms the result handed back by the status fragment, not completeTestResult.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            // Keeps the status fragment open and asks it to display completeTestResult.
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
        // The instruction and execution callbacks leave the fragment open and only build the
        // result. actionSFail and actionSPass, by contrast, finish it first and use the status
        // builders.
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
        try {
            // Repeat restarts from instructions, or from execution when the test JSON turns
            // instructions off.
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
        // fragment's own exception.
        buildIndeterminateResult(2, 118, null, exception);
    }

    /**
     * The method is empty and does not call super, so the system back key does nothing; the user
     * leaves through the toolbar back title or the close-all button.
     */
    @Override
    public void onBackPressed() {
    }
}
