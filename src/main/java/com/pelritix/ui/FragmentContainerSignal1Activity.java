/*
 * Runs one SDK test as a series of fragment screens inside a single container: an optional
 * instruction screen, an execution screen and a status screen, opened through updateFragment with
 * steps 0, 1 and 2. onCreate sets the layout, wires the toolbar back view and the close-all
 * button, then launchTest picks the first screen. The fragment reports progress through the
 * OnFragmentInteractionListener callbacks, and most of them finish the current fragment before
 * moving on or ending with a result. The inherited fields fragment, testExecution and
 * completeTestResult are the state these callbacks share. Exceptions thrown while switching
 * screens are caught and turned into indeterminate results.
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

public class FragmentContainerSignal1Activity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    /**
     * Tag passed to LoggerSDK for every log line written by this container.
     */
    public static final String TAG = "ContainerSim1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initSelf, so the container layout is in place when
        // updateToolBar and the listener wiring run.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "");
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

        // Configuration and the first screen are set up together, and if either throws, the test
        // ends at once with an indeterminate result that carries the exception.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts at instructions, even when a result exists. Otherwise a valid stored
     * result is rebuilt by buildResultForTest and goes straight to the status step, and with no
     * valid result the test starts from instructions.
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
     * Left empty, so the system Back key skips the default Activity handling; backward navigation
     * goes only through the toolbar's back view.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Only stops the fragment's running work; callers finish the fragment as a separate step
     * afterwards.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            fragment.terminateExecution();
        }
    }

    /**
     * During CONFIRM or RUN the run is stopped and the test restarts from the instruction step;
     * during SHOW the fragment is closed and a back-press result is reported. Any other
     * testExecution value makes this a no-op.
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
     * The fragment's work is stopped and the fragment closed before the close-all result is set.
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


    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        // Whether instructions appear is read from testJson; when they are off, the flow falls
        // straight through to the execution screen.
        boolean canShowInstruction = new JsonUtil().isInstructionScreenON(this, testJson);
        if (canShowInstruction) {


            setInstructionDefaultConfig();
            // Step 0 selects the instruction screen; 1 and 2 are used below for execution and
            // status.
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");

        // Whatever fragment is showing, such as the instruction screen, is finished before the
        // execution fragment replaces it.
        if (fragment != null) {
            fragment.finishFragment();

        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }


    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }

            // The status screen appears only outside BOH mode and only when completeTestResult
            // passes isCurrentResultValid; in both other cases the result goes straight to
            // setTestConfirmResult with no status screen.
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
     * This activity passes itself as the listener, so the outcome of the request returns through
     * onSuccess or onFailed below.
     */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }


    /**
     * On granted permissions the current fragment continues by showing its instruction dialog. If
     * no fragment exists there is nothing to continue, so the test ends indeterminate.
     */
    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "" + "onSuccess");
        try {

            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                Exception e = new Exception("Fragment is null");
                buildIndeterminateResult(10003, 118, null, e);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * On denied permissions the fragment is closed and the test ends with reason 107 and no
     * exception.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "" + "onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);
    }

    /**
     * Instructions finished, so the flow moves on to the execution screen.
     */
    @Override
    public void InstructionDone() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "");
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    /**
     * Only a Result is accepted. Its four parts are packed by buildResult into completeTestResult,
     * which initStatusConfiguration and StatusShowResult read next. Any other object, null
     * included, ends the test indeterminate.
     */
    @Override
    public void ExecutionDone(Object result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        if (result instanceof Result) {
            Result executionResult = (Result) result;
            completeTestResult = buildResult(executionResult.getTestResult(), executionResult.getReasonCode(), executionResult.getData(), executionResult.getException());

            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }

    }

    /**
     * Reports the Result passed in by the status fragment rather than completeTestResult.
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
     * Keeps the status fragment open and hands it completeTestResult to display.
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
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int status) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(status);
    }

    @Override
    public void actionEPass(int status) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(status);
    }

    @Override
    public void actionEFail(int status) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(status);
    }


    /**
     * The S actions close the fragment first and then use the status-specific result builders.
     */
    @Override
    public void actionSFail(int status) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(status);
    }

    @Override
    public void actionSPass(int status) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(status);

    }


    /**
     * Restarts from the instruction step; if testJson turns instructions off, this opens a fresh
     * execution screen directly.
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
     * Any error reported by the fragment closes it and ends the test indeterminate, with that
     * exception attached.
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
        // Logs and delegates only; the fragment is neither stopped nor finished here.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onDestroy", "");
        super.onDestroy();

    }


}
