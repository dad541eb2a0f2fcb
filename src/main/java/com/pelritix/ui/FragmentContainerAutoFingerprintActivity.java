/*
 * Runs one fingerprint test inside a container screen by swapping a fragment through three stages:
 * instruction (0), execution (1) and status (2), each chosen by updateFragment with the test id.
 * launchTest picks the first stage from BOH mode and any saved valid result. The fragment then
 * reports back through the listener callbacks, which finish the current fragment and either move
 * to the next stage or build a pass, fail or indeterminate result. completeTestResult is shared
 * state: ExecutionDone fills it, and the status stage and StatusShowResult read it.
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

public class FragmentContainerAutoFingerprintActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerFingerprint";

    /**
     * The system back key is ignored, so back navigation happens only through the toolbar back
     * title, which calls backPressed.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Method to call super's onCreate and set the container layout
     * <br>
     * invoked super.onCreate(savedInstanceState);
     * setContentView(R.layout.sdk__container_layout);
     * initSelf();
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Method to initialize basic class variables and call the base class to initiate the processing
     * <br>
     * setUpWindowLayoutInfoListener();
     * updateToolBar();
     * sets the click listeners
     * Call to initConfigurations()
     */
    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " ");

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

        // initConfigurations runs before launchTest. An exception from either ends the test as
        // indeterminate with the arguments 2 and 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    /**
     * Method to launch the test based on the current active configuration.
     * <br>
     * If the BOH mode is active, initialize the test from the Instruction screen else launch from the appropriate mode.
     *
     * @throws Exception
     */
    private void launchTest() throws Exception {
        // BOH mode always starts from the instruction stage, even when a valid earlier result
        // exists. Otherwise a valid result is rebuilt and the test jumps straight to the status
        // stage, skipping instruction and execution.
        if (isBOHMode()) {                          // Ignore the previous results
            initInstructionConfigurations();
        } else if (isValidResultPresent()) {        // if a valid result is present, show the result for the test.
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    /**
     * Method to terminate the running SubTest
     * Invokes {@link ParentFragment#terminateExecution()}
     */
    private void terminateLogicClassExecution() {
        // Does nothing when no fragment is attached, so callers may use it in any stage.
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", " ");
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // In CONFIRM or RUN, back stops the running execution, finishes the fragment and returns
        // to the instruction stage, or to execution if the instruction screen is off. In SHOW it
        // finishes the fragment and reports the back-press result. In any other state back does
        // nothing.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception e) {
                // The exception ends the test as indeterminate with reason 118.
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

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // Execution is stopped before the fragment is finished, and only then are the close-all
        // results set.
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");
        // The instruction screen setting comes from testJson. When it is off, the instruction
        // stage is skipped and execution starts at once.
        boolean isInstructionON = (new JsonUtil()).isInstructionScreenON(this, testJson);
        if (isInstructionON) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * Method to initialize the test execution configuration
     * @throws Exception
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");
        // The current fragment is finished before the execution fragment (stage 1) takes its
        // place.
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
            // In BOH mode no status screen is shown, and the stored completeTestResult is
            // confirmed directly. Any exception here ends the test as indeterminate with 10003
            // rather than 2 as the first argument.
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

        }
    }

    @Override
    public void RequestPermission(String[] PERMISSION) {
        // This activity is passed as the callback, so the outcome arrives at onSuccess or
        // onFailed.
        handlePermission(FragmentContainerAutoFingerprintActivity.this, PERMISSION, this);
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess ");
        try {
            // Once permission is granted, the current fragment shows its instruction dialog. With
            // no fragment, the test ends as indeterminate instead.
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess Exception " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }


    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A denied permission ends the test as indeterminate with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }


    @Override
    public void InstructionDone() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone ", " ");
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Only a Result response is accepted. A null response also fails the instanceof check and ends
     * the test as indeterminate with reason 118.
     */
    @Override
    public void ExecutionDone(Object response) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        if (response instanceof Result) {
            Result result = (Result) response;

            // The result is rebuilt from its four parts and stored in completeTestResult before
            // the status stage reads it.
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(),
                    result.getData(), result.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    /**
     * Confirms the result passed in, which can differ from completeTestResult.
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
     * Shows the stored result. Nothing happens when no fragment is attached.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * Skipping finishes the fragment and ends the test as indeterminate with the caller's reason
     * code.
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    /**
     * Unlike actionSkip and the status actions, the instruction and execution actions leave the
     * fragment in place and only build the result.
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
     * The status actions finish the fragment first and then build the status-stage result with the
     * given reason.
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
     * Repeat restarts from the instruction stage. completeTestResult is not cleared here; a later
     * ExecutionDone replaces it.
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
     * Any error the fragment reports ends the test as indeterminate with reason 118, keeping the
     * exception.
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
     * The lifecycle overrides only delegate to the superclass.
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
