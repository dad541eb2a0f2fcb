/*
 * Drives a vibration test through an instruction screen, an execution screen and a status screen,
 * each held in the inherited fragment field, and converts their callbacks into the test result.
 * onCreate sets the layout, then initSelf wires the toolbar controls, loads configuration and
 * calls launchTest to pick the first screen. Fragment callbacks move the flow forward:
 * InstructionDone starts execution, and ExecutionDone stores completeTestResult and opens the
 * status step. The action and status callbacks then produce the final result. The inherited
 * testExecution state controls the toolbar back action, and failures are reported through
 * buildIndeterminateResult.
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

public class FragmentContainerVibrationActivity extends  SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerVibration";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Left empty on purpose, so the system back key is ignored and only the toolbar back control
     * calls backPressed.
     */
    @Override
    public void onBackPressed() {
        // use backPressed() to get the backPressed behaviour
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
            public void onClick(View v) {
                closeAll();
            }
        });

        // Configuration must load before launchTest, which checks the mode and the stored result.
        // A failure in either ends the test with codes 2 and 118, although the log entry names
        // onCreate.
        try{
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  "+e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts at the instruction path. Otherwise, a valid stored result is rebuilt
     * and goes to the status step without running the test again.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            // launch instruction screen if set
            initInstructionConfigurations();
        } else {
            // check for valid result is present
            if (isValidResultPresent()) {
                // no test needs to be run, display the result status screen
                buildResultForTest();
                initStatusConfiguration();
            } else {
                //test to be run
                initInstructionConfigurations();
            }
        }
    }

    /**
     * Only stops the fragment's running work. The fragment must still be finished separately.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            fragment.terminateExecution();
        }
    }

    /**
     * CONFIRM and RUN both stop execution and go back to the instruction step (or to execution
     * when the instruction screen is off). SHOW finishes the fragment and reports the back press.
     * Other states are ignored.
     */
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                // instruction screen should be shown on RUN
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
     * Stops the work before finishing the fragment, then sets the close-all result whatever the
     * state.
     */
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    /**
     * When the testJson flag turns the instruction screen off, this goes straight to execution.
     * Index 0 is the instruction screen.
     */
    public void initInstructionConfigurations() throws Exception{
        if (new JsonUtil().isInstructionScreenON(FragmentContainerVibrationActivity.this,testJson) ) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * Finishes the previous fragment, then loads the execution screen with index 1.
     */
    public void initExecutionConfigurations() throws Exception{
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /**
     * Outside BOH mode, the status screen (index 2) is shown for every result, without checking
     * whether it is valid. In BOH mode, the result is reported straight away so the test can be
     * repeated. Errors use the codes 10003 and 118.
     */
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try{
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeatable BOH mode test, don't show the STATUS screen
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        }catch (Exception e){
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is both the requester and the listener, so the permission outcome comes
        // back to onSuccess or onFailed.
        handlePermission(this,permissions,this);
    }

    /**
     * A granted permission shows the fragment's instruction dialog. A missing fragment is reported
     * with a made-up exception.
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onSuccess", " ");
            if (fragment != null) {
                fragment.showInstructionDialog();
            }else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        }catch (Exception e){
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * A denied permission finishes the fragment and ends the test with codes 2 and 107.
     */
    @Override
    public void onFailed() {
        if (fragment != null) {
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onFailed", " ");
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone ", " ");
            initExecutionConfigurations();
        } catch (Exception e) {
            // A failure here ends the test as indeterminate.
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Because instanceof fails on null, a null argument ends the test as indeterminate, the same
     * as a wrong type. A valid Result becomes completeTestResult before the status step starts.
     */
    @Override
    public void ExecutionDone(Object data1) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        if (data1 instanceof Result) {
            Result resultObj = (Result)data1;
            completeTestResult = buildResult(resultObj.getTestResult(), resultObj.getReasonCode(), resultObj.getData(), resultObj.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    /**
     * Reports the Result supplied by the status fragment, not the stored completeTestResult.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * Records an indeterminate result that carries the caller's reason code.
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
     * The actionIFail, actionEPass and actionEFail callbacks leave the fragment attached while
     * building their result.
     */
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reasonCode);
    }

    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    /**
     * The status-screen actions finish the fragment before building their pass or fail status
     * result.
     */
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    /**
     * Closes the current screen and goes back through the instruction step to run the test again.
     * Failures become indeterminate with codes 2 and 118.
     */
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Launch INSTRUCTION screen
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
        buildIndeterminateResult(2, 118, null, exception);
    }

    /**
     * These lifecycle overrides add nothing beyond calling super.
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
