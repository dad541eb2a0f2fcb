/*
 * Runs one watch test inside a container activity whose test fragment is driven entirely
 * in-process, with no instruction screen. onCreate loads the layout, and initSelf wires the
 * toolbar back and close controls, loads configuration and calls launchTest. launchTest goes
 * either to execution (stage 1) or, when a valid result already exists, to the status stage (stage
 * 2). The fragment then reports back through the listener callbacks, which finish it and build a
 * pass, fail or indeterminate result. The callbacks share the inherited fragment, testExecution,
 * completeTestResult and mTestId.
 */
package com.pelritix.watch.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;

public class FragmentContainerHomeKeyTestActivityWatch extends SDKContainerActivityWatch
        implements ParentFragment.OnFragmentInteractionListener  {


    public static final String TAG = "ContainerHomeKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.watch_sdk__container_layout);
        initSelf();
    }

    /**
     * Click listeners are attached before the test starts so the user can leave even if
     * configuration fails. Any exception from initConfigurations or launchTest ends the test as
     * indeterminate with codes 2 and 118.
     */
    private void initSelf() {
        updateToolBar();

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " ");

        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { backPressed(); } });
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { closeAll(); } });

        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e); }
    }

    /**
     * BOH mode always starts execution, even when a stored result exists. Otherwise a valid stored
     * result skips execution: for example, with isBOHMode false and isValidResultPresent true,
     * buildResultForTest runs and the status stage opens.
     */
    private void launchTest() throws Exception{
        if(isBOHMode())
            initInstructionConfigurations();
        else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        }else
            initInstructionConfigurations();
    }

    @Override
    public void setExecutionDefaultConfig() {
        // The test starts in RUN, which backPressed treats like SHOW and ends with the back-press
        // result.
        testExecution = TestExecution.RUN;
    }

    ///////////////////////////// Interface methods ///////////////////
    @Override public void ExecutionDone(Object data) { }
    @Override public void InstructionDone() { }
    @Override public void RequestPermission(String[] permissions) { }
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if(fragment!=null)
            fragment.finishFragment();
        if (testExecution == TestExecution.CONFIRM) {
            try { initInstructionConfigurations();
            } catch (Exception e) { e.printStackTrace(); buildIndeterminateResult(2, 118, null, e); }
        }
        else if(testExecution == TestExecution.SHOW || testExecution == TestExecution.RUN)
            setBackPressResult();
    }

    /**
     * The empty body, with no super call, ignores the system back key, so back is handled only
     * through the toolbar title listener.
     */
    @Override public void onBackPressed() { }
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "CloseAll", "");
        if(fragment!=null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");
        initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");
        // The toolbar title and the fragment both use stage 1 for execution.
        updateToolBarTitle(1);
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            updateToolBarTitle(2);
            if(fragment!=null)
                fragment.finishFragment();
            if(isBOHMode())
                setTestConfirmResult(completeTestResult);
            else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null,e); }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if(fragment!=null)
            fragment.finishFragment();
        setTestConfirmResult(result);
    }

    /**
     * A repeat request is ignored.
     */
    @Override public void actionRepeat() { }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if(fragment!=null)
            fragment.showResult(completeTestResult);
    }
    /////////////////////////////////////////////////////
    @Override
    public void actionSkip(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if(fragment!=null)
            fragment.finishFragment();
        buildIndeterminateResult(2, reason, null, null);
    }

    @Override
    public void actionIFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reason);
    }

    @Override
    public void actionEPass(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reason);
    }

    @Override
    public void actionEFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reason);
    }

    @Override
    public void actionSFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if(fragment!=null)
            fragment.finishFragment();
        buildFailResultForTestStatus(reason);
    }

    @Override
    public void actionSPass(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if(fragment!=null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reason);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if(fragment!=null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }
    @Override public void onResume() {     super.onResume();     }
    @Override public void onPause() {        super.onPause();    }
    @Override public void onStop() {  super.onStop();}

}
