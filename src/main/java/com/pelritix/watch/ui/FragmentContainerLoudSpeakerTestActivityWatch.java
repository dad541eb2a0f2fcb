/*
 * Runs one test as fragment stages: instruction (0), execution (1) and status (2). Each stage gets
 * its toolbar title and is attached through updateFragment. launchTest chooses the first stage.
 * Fragment callbacks move the test forward, restart it at the instructions, or end it with a pass,
 * fail or indeterminate result. ExecutionDone turns the fragment's Result into completeTestResult,
 * which the status stage confirms or shows. Before back or close-all finishes the fragment, its
 * running test logic is stopped through terminateLogicClassExecution.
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
import com.pelritix.providers.ResultBuilder;

public class FragmentContainerLoudSpeakerTestActivityWatch extends SDKContainerActivityWatch implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerLoudSpeakerWatch";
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
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"","");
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
        // Any exception while reading the configuration or choosing the first stage ends the test
        // at once as indeterminate with codes (2, 118).
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"initSelf ", " Exception  "+e.getMessage() );
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * In BOH mode the test starts at the instructions even if a result exists. Otherwise a valid
     * stored result is rebuilt and goes straight to the status stage, or, with none, the test
     * starts at the instructions.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"launchTest","");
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
     * back title, which calls backPressed.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Asks the current fragment to stop its running test logic; with no fragment there is nothing
     * to stop. Callers run it before finishFragment so the logic is halted while the fragment
     * still exists.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"terminateLogicClassExecution","");
            fragment.terminateExecution();
        }
    }

    // Call from back press click.
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"backPressed","");
        // While confirming or running, back stops the test logic and restarts at the instruction
        // stage. On the SHOW stage it finishes with a back-press result. In any other state
        // nothing happens.
        if (testExecution == TestExecution.CONFIRM||testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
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
        // Close-all stops the running logic and finishes the fragment before the close-all results
        // are set.
        terminateLogicClassExecution();
        if(fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initInstructionConfigurations","");
        updateToolBarTitle(0);
        // When the test JSON turns the instruction screen off, execution starts directly, so this
        // call attaches either the stage 0 or the stage 1 fragment.
        if (new JsonUtil().isInstructionScreenON(this,testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initExecutionConfigurations","");
        updateToolBarTitle(1);
        // The previous fragment is finished before the execution fragment for stage 1 is attached.
        if(fragment != null)
            fragment.finishFragment();
        setExecutionDefaultConfig();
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
            // once. Otherwise the status fragment is shown and confirmation waits for StatusDone.
            if ( isBOHMode()){
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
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
     * Success callback of handlePermission: the asking fragment shows its instruction dialog, and
     * a missing fragment ends the test as indeterminate.
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission onSuccess","");
            if(fragment!= null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission onSuccess", "excp "+e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission onFailed","");
        if(fragment!= null)
            fragment.finishFragment();
        // A refused permission finishes the fragment and ends the test as indeterminate with
        // reason 107.
        buildIndeterminateResult(2, 107, null, null);
    }

    /*
        Callback interfaces
        */
    @Override
    public void InstructionDone() {
        // Moving from instructions to execution can throw; the test then ends as indeterminate.
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {
        try {
            // Only a Result can become completeTestResult; any other object, null included, ends
            // the test as indeterminate without reaching the status stage.
            if (result instanceof Result) {
                Result mResult = (Result)result;
                LoggerSDK.getInstance().log(this,Log.INFO,TAG,"ExecutionDone","result "+mResult.toJSON() );
                // Rebuilds the result with this activity as context from the fragment's own
                // fields. It must be stored before initStatusConfiguration, which confirms it in
                // BOH mode or leaves it for StatusShowResult.
                completeTestResult = new ResultBuilder().getResultWithContext(this,mResult.getTestResult(), mResult.getReasonCode(),
                        mResult.getData(), mResult.getException(), mResult.getTestId());
                initStatusConfiguration();
            } else{
                buildIndeterminateResult(2, 118, null, null);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"ExecutionDone","excp "+e.getMessage());
            // Errors here go through fragmentError, so the fragment is finished before the
            // indeterminate result is built.
            fragmentError(e);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusDone","");
        // The status fragment is finished before its result is confirmed.
        if(fragment!= null)
            fragment.finishFragment();
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusShowResult","");
        // Shows whatever completeTestResult holds, whether set by ExecutionDone or when launchTest
        // went straight to the status stage.
        if(fragment != null)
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
        // Instruction and execution verdicts are built without finishing the fragment here; the
        // status verdicts below finish it first.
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
        // A status-stage failure finishes the status fragment before building the fail result from
        // the given code.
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

    /**
     * Restarts from the instruction step. A failure ends the test as indeterminate.
     */
    @Override
    public void actionRepeat() {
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
    public void onResume(){
        super.onResume();
    }
    public void onPause(){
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
