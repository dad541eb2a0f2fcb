/*
 * Runs one test as fragment stages: instruction (0), execution (1) and status (2). Each stage is
 * attached through updateFragment with the matching toolbar title. launchTest picks the first
 * stage. The fragment then reports back through the OnFragmentInteractionListener callbacks, which
 * move to the next stage, restart at the instructions, or end the test with a pass, fail or
 * indeterminate result. Shared state sits in the inherited fragment, testExecution and
 * completeTestResult fields. Execution and status setup finish the current fragment themselves,
 * while callers that restart at the instructions finish it first.
 */
package com.pelritix.watch.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerLcdBackLightTestActivityWatch extends SDKContainerActivityWatch implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerLCDLight";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initSelf so the container views exist when their click
        // listeners are attached.
        setContentView(R.layout.watch_sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initSelf","TestID "+mTestId);
        // The toolbar's back title drives backward navigation, since the system back key is
        // disabled in onBackPressed.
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
        // Any exception from reading the configuration or choosing the first stage ends the test
        // at once as indeterminate with codes (2, 118).
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"initSelf "," Exception  "+e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * In BOH mode the test starts at the instructions even if a result already exists. Otherwise
     * an existing valid result is rebuilt and shown on the status stage, skipping instruction and
     * execution. With no valid result, the test starts from the instructions.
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
     * Left empty so the system back key does nothing; going back only happens through the toolbar
     * back title.
     */
    @Override
    public void onBackPressed() {

    }

    // Call from back press click.
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"backPressed","");
        // While confirming or running, back restarts the test at the instruction stage instead of
        // leaving. On the SHOW stage it closes with a back-press result. In any other state the
        // call does nothing.
        if (testExecution == TestExecution.CONFIRM||testExecution == TestExecution.RUN) {
            try {
                if(fragment!= null)
                    fragment.finishFragment();
                initInstructionConfigurations();
            } catch (Exception ignored) {
                ignored.printStackTrace();
                buildIndeterminateResult(2, 118, null, ignored);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if(fragment != null)
                fragment.finishFragment();
            setBackPressResult();
        }
    }
    // Call from close all click.
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"closeAll","");
        if(fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        updateToolBarTitle(0);
        // When the test JSON turns the instruction screen off, execution starts directly, so this
        // method can attach either the stage 0 or the stage 1 fragment.
        if (new JsonUtil().isInstructionScreenON(this,testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }
    @Override
    public void initExecutionConfigurations() throws Exception {
        updateToolBarTitle(1);
        if(fragment != null)
            fragment.finishFragment();
        setExecutionDefaultConfig();
        // The clear runs before the execution fragment is attached, so it cannot discard a result
        // produced by the new run.
        clearCurrentResult();
        updateFragment(mTestId, 1);
    }
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initStatusConfiguration","");
        try {
            updateToolBarTitle(2);
            if(fragment != null)
                fragment.finishFragment();
                // In BOH mode the status screen is skipped and completeTestResult is confirmed at
                // once. Otherwise the status fragment is shown, and confirmation waits for
                // StatusDone.
                if ( isBOHMode()){
                    setTestConfirmResult(completeTestResult);
                } else {
                    setStatusDefaultConfig();
                    updateFragment(mTestId, 2);
                }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"initStatusConfiguration ","Exception  "+e.getMessage());
            // Failures while entering the status stage use 10003 as the first code, while
            // instruction and execution failures use 2.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this,permissions,this);
    }

    /**
     * Success callback of handlePermission: the fragment that asked for permissions shows its
     * instruction dialog, and a missing fragment ends the test as indeterminate.
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"RequestPermission ","onSuccess  ");
            if(fragment!= null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"RequestPermission ","onFailed  ");
        if(fragment!= null)
            fragment.finishFragment();
        // A refused permission ends the test as indeterminate with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    /*
        Callback interfaces
        */
    @Override
    public void InstructionDone() {
        // A failure while moving to execution ends the test as indeterminate.
        try {
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"InstructionDone "," ");
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {
        // The result object is not read here; completeTestResult is left as it is, and the test
        // moves to the status stage.
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"ExecutionDone","");
        initStatusConfiguration();
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusDone","");
        if(fragment!= null)
            fragment.finishFragment();
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusShowResult","");
        // Nothing is shown until a complete result exists.
        if(fragment != null && completeTestResult!=null)
            fragment.showResult(completeTestResult);
    }
    @Override
    public void actionSkip(int errorCode) {
        // A skip finishes the fragment and records an indeterminate result carrying the code the
        // fragment supplied.
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSkip","");
        if(fragment!=null)
            fragment.finishFragment();
        buildIndeterminateResult(2, errorCode, null, null);
    }

    @Override
    public void actionIFail(int errorCode) {
        // Instruction and execution verdicts are built without finishing the fragment here,
        // whereas the status verdicts below finish it first.
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionIFail","");
        buildFailResultForTest(errorCode);
    }

    @Override
    public void actionEPass(int resultCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEPass","");
        buildPassResultForTest(resultCode);
    }

    @Override
    public void actionEFail(int errorCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEFail","");
        buildFailResultForTest(errorCode);
    }

    @Override
    public void actionSFail(int errorCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSFail","");
        if(fragment != null)
            fragment.finishFragment();
        buildFailResultForTestStatus(errorCode);
    }

    @Override
    public void actionSPass(int resultCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSPass","");
        if(fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(resultCode);
    }

    @Override
    public void actionRepeat() {
        // Repeating finishes the current fragment and starts again from the instruction stage; a
        // failure ends the test as indeterminate.
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionRepeat","");
        try {
            if(fragment != null)
                fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception ignored) {
            ignored.printStackTrace();
            buildIndeterminateResult(2, 118, null, ignored);
        }
    }

    @Override
    public void fragmentError(Exception exp) {
        // Any error reported by a fragment finishes it and ends the test as indeterminate, with
        // that exception attached.
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"fragmentError","");
        if(fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, exp);
    }
    /**
     * The lifecycle overrides only delegate to the base activity.
     */
    public void onResume() {
        super.onResume();
    }
    public void onPause() {
        super.onPause();
    }
    public void onPostResume(){
        super.onPostResume();
    }
    public void onStop(){
        super.onStop();
    }
    public void onDestroy(){
        super.onDestroy();
    }
}
