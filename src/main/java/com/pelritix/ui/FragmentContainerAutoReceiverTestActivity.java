/*
 * Runs one device test as a chain of screens hosted in a fragment: an optional instruction screen
 * (stage 0), an execution screen (stage 1) and a status screen (stage 2), each opened through
 * updateFragment with mTestId. On creation it wires the toolbar's back and close views, loads
 * configuration, then launchTest picks the first stage. After that the fragment drives progress
 * through the listener callbacks: InstructionDone opens execution, ExecutionDone stores
 * completeTestResult and moves to status, and StatusDone or the S-actions report the final result.
 * The shared fields fragment, testExecution, completeTestResult, mTestId and testJson come from
 * the base activity, and almost every transition finishes the current fragment first.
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

/**
 * Implements the permission listener too, so it can pass itself to handlePermission and get the
 * outcome back in onSuccess or onFailed.
 */
public class FragmentContainerAutoReceiverTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerAutoReceiver";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because initSelf then updates the toolbar and attaches listeners
        // to its views.
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Any exception from loading configuration or starting the test ends the run as indeterminate
     * with codes 2 and 118, carrying the exception.
     */
    private void initSelf(){
        updateToolBar();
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
        try {
            // Configuration is loaded before launchTest, which branches on the mode and on any
            // stored result.
            initConfigurations();
            launchTest();
        }catch (Exception e)
        {
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"initSelf ", " Exception  "+e.getMessage());
            buildIndeterminateResult(2,118,null,e);
        }
    }

    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"launchTest","");
        // In BOH mode the test always starts at the instruction stage. Otherwise, a valid stored
        // result is rebuilt and shown on the status screen without running the test again, and
        // only without one does it start at instructions.
        if(isBOHMode())
        {
            initInstructionConfigurations();
        }else
        {
            if(isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            }
            else {
                initInstructionConfigurations();
            }

        }
    }

    /**
     * Asks the fragment to stop its running logic. Nothing happens when no fragment is attached.
     */
    private void terminateLogicClassExecution()
    {
        if(fragment!=null )
        {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"terminateLogicClassExecution","");
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"backPressed","");
        // In CONFIRM or RUN, back stops the logic, closes the fragment and restarts from the
        // instruction stage. In SHOW it closes the fragment and reports a back-press result. In
        // any other state nothing happens.
        if(testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN){
            try {
                terminateLogicClassExecution();
                if(fragment!=null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            // A restart failure ends the test as indeterminate.
            e.printStackTrace();
            buildIndeterminateResult(2,118,null,e);
        }
        }else if(testExecution == TestExecution.SHOW){
            if(fragment!=null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"closeAll","");
        // Unlike backPressed, this ignores testExecution and always stops, closes and reports
        // close-all.
        terminateLogicClassExecution();
        if(fragment!=null) {
        fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initInstructionConfigurations","");
        // The instruction-screen flag read from testJson decides whether stage 0 is shown or
        // skipped straight to execution.
        if(new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId,0);
        }else{
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception{
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initExecutionConfigurations","");
        // The instruction fragment, if any, is closed before the execution fragment replaces it.
        // On a fresh start with instructions off, fragment may still be null.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId,1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initStatusConfiguration","");
        try {
            if(fragment!=null) {
                fragment.finishFragment();
            }
            // In BOH mode the status screen is skipped and the result is confirmed at once.
            // Otherwise the status screen opens only when completeTestResult passes
            // isCurrentResultValid, and an invalid result is confirmed directly.
            if(isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            }else{
                if(isCurrentResultValid(completeTestResult)) {
                    setStatusDefaultConfig();
                    updateFragment(mTestId,2);
                }else{
                    setTestConfirmResult(completeTestResult);
                }
            }
        }catch (Exception e)
        {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initStatusConfiguration ", "excp "+e.getMessage());
            // Failures here use 10003 as the first code, not the 2 used by the other error paths.
            buildIndeterminateResult(10003,118,null,e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this,permissions,this);
    }

    @Override
    public void onSuccess(){
        try {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission ","onSuccess");
            if(fragment!=null)
            {
                fragment.showInstructionDialog();
            }else{
                buildIndeterminateResult(10003,118,null,new Exception("Fragment is null"));
            }
        }catch (Exception e)
        {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission ","onSuccess excp "+e.getMessage());
            buildIndeterminateResult(10003,118,null,e);
        }
    }

    /**
     * User denied the app permission request
     */
    @Override
    public void onFailed(){
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission ","onFailed");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // A denied permission ends the test as indeterminate with reason 107 and no exception.
        buildIndeterminateResult(2,107,null,null);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"fragmentError","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,118,null,e);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionRepeat","");
        try {
            if(fragment!=null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2,118,null,e);
        }
    }

    /**
     * Overridden without calling super, so the default back handling, which would finish the
     * activity, doesn't run. The toolbar's back view is the route to backPressed.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionIFail","");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEPass","");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEFail","");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2,118,null,e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {
        // Only a Result is accepted. Null or any other type ends the test as indeterminate with
        // codes 2 and 118.
        if(result instanceof com.pelritix.communicator.Result) {
            Result mResult = (com.pelritix.communicator.Result) result;
            LoggerSDK.getInstance().log(this,Log.INFO,"DSDK-7328","ExecutionDone","result "+mResult.toJSON());
            // The result is rebuilt from the fields of mResult and stored in completeTestResult,
            // which initStatusConfiguration and StatusShowResult then read.
            completeTestResult = buildResult(mResult.getTestResult(),mResult.getReasonCode(),mResult.getData(),mResult.getException());
            Log.e("DSDK-7328"," Container ExecutionDone "+completeTestResult.toJSON());
            initStatusConfiguration();
        }else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusDone","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // Confirms the Result handed over by the fragment, which need not be completeTestResult.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusShowResult","");
        if(fragment!=null) {
            // Hands the stored completeTestResult to the fragment for display. Without a fragment
            // nothing is shown.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reason_code) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSkip","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // Skip ends the test as indeterminate with the caller's reason code.
        buildIndeterminateResult(2,reason_code, null, null);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSFail","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // The S-actions close the fragment first and use the status-stage result builders.
        buildFailResultForTestStatus(reasonCode);
    }
    @Override
    public void actionSPass(int reason_code) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSPass","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reason_code);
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

}
