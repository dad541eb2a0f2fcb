/*
 * Hosts a test that has no instruction or permission stage: initInstructionConfigurations goes
 * straight to execution (updateFragment index 1), and InstructionDone, RequestPermission,
 * ExecutionDone and actionRepeat are empty. launchTest starts execution in BOH mode or when no
 * stored valid result exists, and otherwise builds the stored result and opens the status fragment
 * (index 2). Results are completed through the action callbacks and StatusDone rather than
 * ExecutionDone, with the inherited fragment, testExecution and completeTestResult fields carrying
 * state between them.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;

public class FragmentContainerRecentKeyTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {
    public static final String TAG = "ContainerRecentApp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        // Any exception while configuring or opening the first stage ends the test as
        // indeterminate with status 2 and reason code 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception "+" "+e.getMessage());
            buildIndeterminateResult(2, 118,null,e);
        }

    }

    private void launchTest() throws Exception {
        if(isBOHMode()){
            initInstructionConfigurations();
        } else if (isValidResultPresent()){
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    @Override
    public void setExecutionDefaultConfig() {
        testExecution = TestExecution.RUN;
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // The fragment is finished for every testExecution value before the check; CONFIRM
        // restarts at execution through initInstructionConfigurations, while SHOW or RUN sets the
        // back-press result; no fragment logic is terminated first.
        if (fragment!=null) fragment.finishFragment();
        if (testExecution==TestExecution.CONFIRM){
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution==TestExecution.SHOW || testExecution==TestExecution.RUN) {
                setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "CloseAll", "");
        if (fragment!=null) fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void InstructionDone() {

    }

    @Override
    public void initInstructionConfigurations () throws Exception{
        // Every path that asks for instructions, including launchTest and backPressed, therefore
        // opens the execution fragment directly.
        initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations ", "");
        // No previous fragment is finished here; backPressed finishes it itself before calling in.
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void RequestPermission(String[] permissions) {

    }

    @Override
    public void ExecutionDone(Object object) {

    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment!=null) fragment.finishFragment();
            // Outside BOH mode the status fragment is shown whatever completeTestResult holds,
            // since no validity check is made here.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            }else{
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        }
        catch (Exception e){
            // Errors here use status 10003 rather than the 2 used by the other error paths.
            buildIndeterminateResult(10003,118,null,e);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment!=null) fragment.finishFragment();
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment!=null) fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment!=null) fragment.finishFragment();
        buildIndeterminateResult(2, reasonCode,null,null);
    }

    @Override
    public void actionRepeat() {
    }

    /**
     * The instruction and execution pass/fail actions leave the fragment in place; only the status
     * actions finish it before building the result.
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

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment!=null) fragment.finishFragment();
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment!=null) fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment!=null) fragment.finishFragment();
        buildIndeterminateResult(2, 118,null,exception);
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
        super.onStop();
    }

    /**
     * Empty, so the system back button is ignored and only the toolbar handler runs backPressed.
     */
    @Override
    public void onBackPressed() {
    }
}
