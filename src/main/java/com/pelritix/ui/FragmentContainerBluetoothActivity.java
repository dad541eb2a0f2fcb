/*
 * Runs one test inside the shared container layout and moves it through instruction, execution and
 * status stages in response to the fragment's callbacks. After onCreate wires the toolbar buttons,
 * launchTest starts fresh in BOH mode or when no valid stored result exists, and otherwise
 * rebuilds the stored result and opens the status stage. The instruction screen is shown only when
 * testJson enables it. Back navigation depends on the inherited testExecution stage, and the
 * status screen appears only for a result that isCurrentResultValid accepts. Each stage change
 * finishes the current fragment before updateFragment installs the next, and exceptions during
 * these changes end the test as indeterminate.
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

public class FragmentContainerBluetoothActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerBluetooth";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate"," ");
        setContentView(R.layout.sdk__container_layout);

        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf"," ");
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

        // A failure in either configuration or launch ends the test as indeterminate with reason
        // 118 rather than leaving the container empty.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate "," Exception  " + e.getMessage());
            buildIndeterminateResult(2,118, null,e);
        }
    }

    /**
     * BOH mode is checked first, so a valid stored result is reused only outside BOH; the rebuilt
     * result goes straight to the status stage without running the test.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest"," ");
        if(isBOHMode()){
            initInstructionConfigurations();
        } else if(isValidResultPresent()){
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    /**
     * Stops the running fragment's work; closeAll and the back path during CONFIRM or RUN call it
     * before the fragment is finished.
     */
    private void terminateLogicClassExecution(){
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
     * System back is swallowed, so the toolbar back area and the close-all button are the only
     * exits.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * When testExecution is anything other than CONFIRM, RUN or SHOW, back does nothing.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed","");
        // While confirming or running, going back restarts the test; on the result screen it leaves
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                // The running work is stopped before the fragment is finished, so the restarted
                // instruction stage does not overlap the old execution.
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                // Failures during the restart end the test indeterminate.
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // On the result screen, back reports a back-press result and leaves without a restart.
            setBackPressResult();
        }
    }

    /**
     * The running work is stopped, then the fragment is finished, and only then is the close-all
     * result reported.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll","");
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations","");
        // When testJson turns the instruction screen on, stage 0 is installed and InstructionDone
        // later moves to execution; when it is off, execution starts immediately.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations","");
        // The previous fragment is finished first, so only one stage fragment is active.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /**
     * There are three outcomes: BOH mode confirms the result at once, a valid result opens the
     * status screen with stage 2, and an invalid result is confirmed without a status screen. A
     * failure reports code 10003 with reason 118.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration","");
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
        }catch (Exception e){
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // Requests go to handlePermission with this activity as both context and
        // RequestPermissionListener, and the answer returns through onSuccess or onFailed.
        handlePermission(this, permissions, this);
    }

    /**
     * After permissions are granted the fragment shows its instruction dialog; a missing fragment
     * becomes an indeterminate result.
     */
    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ","onSuccess");
        try {
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118,null,e);
        }
    }

    /**
     * A denied permission finishes the fragment and ends the test as indeterminate with reason
     * 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ","onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,107,null,null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Failures here end the test indeterminate.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Only a non-null Result is accepted; buildResult turns it into completeTestResult before the
     * status stage reads it, and any other object ends the test as indeterminate.
     */
    @Override
    public void ExecutionDone(Object object) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone","");
        if (object instanceof Result) {
            Result result = (Result) object;
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData() , result.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2,118,null,null);
        }
    }

    /**
     * Confirms the Result supplied by the status fragment, which need not be the same object as
     * completeTestResult.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    /**
     * Asks the current fragment to display completeTestResult, the value stored by ExecutionDone
     * or by the launch from a stored result.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult","");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * Skipping finishes the fragment and reports indeterminate with the fragment's own reason.
     */
    @Override
    public void actionSkip(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,reason,null,null);
    }

    @Override
    public void actionIFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail","");
        buildFailResultForTest(reason);
    }

    @Override
    public void actionEPass(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass","");
        buildPassResultForTest(reason);
    }

    @Override
    public void actionEFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail","");
        buildFailResultForTest(reason);
    }

    @Override
    public void actionSFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reason);
    }

    @Override
    public void actionSPass(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reason);
    }

    /**
     * A repeat finishes the fragment and re-enters the instruction stage, so the testJson flag
     * decides again whether the instruction screen appears.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat","");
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
     * A fragment-reported error finishes the fragment and ends the test as indeterminate with
     * reason 118, carrying the exception.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,118,null,e);
    }
}
