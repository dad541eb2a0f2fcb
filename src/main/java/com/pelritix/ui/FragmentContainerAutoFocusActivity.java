/*
 * Runs one test inside fragments, moving it through an instruction step, an execution step and a
 * status step, shown by updateFragment with the test id and step index 0, 1 or 2. Startup
 * configures the test and picks the first step in launchTest, and from then on the fragment drives
 * the flow through listener callbacks such as InstructionDone, ExecutionDone and StatusDone. The
 * fields shared with the base activity (fragment, testExecution and completeTestResult) carry the
 * current screen and the pending result between these callbacks. Most exit paths finish the
 * current fragment before a base-class builder or setter reports the outcome, and errors end in
 * buildIndeterminateResult.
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
 * The activity is also its own permission listener, so the outcome of RequestPermission comes back
 * to onSuccess or onFailed here.
 */
public class FragmentContainerAutoFocusActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerAutoFocus";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSelf works on the toolbar views, so the container layout has to be inflated first.
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }
    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"initSelf"," TestID "+ mTestId);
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
        // Configuration and the first step share one try, so any exception during startup becomes
        // an indeterminate result with 2 and 118 instead of escaping onCreate.
        try{

            initConfigurations();
            launchTest();

        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.ERROR,TAG,"initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts at instructions, even when a result exists. Otherwise a stored valid
     * result skips straight to the status step after buildResultForTest fills completeTestResult,
     * and with no such result the test starts at instructions.
     */
    private void launchTest() throws Exception {
        if(isBOHMode()){
            initInstructionConfigurations();
        } else if(isValidResultPresent()){
            buildResultForTest();
            initStatusConfiguration();
        }else{
            initInstructionConfigurations();
        }
    }


    /**
     * This only asks the fragment to stop its logic and does not remove it; with no fragment shown
     * yet it does nothing.
     */
    private void terminateLogicClassExecution() {
        if(fragment!=null) {
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"terminateLogicClassExecution","");
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"backPressed","");
        // In CONFIRM or RUN, back stops the logic, drops the fragment and restarts at instructions
        // instead of leaving. Only SHOW leaves with a back-press result, and in any other state
        // back does nothing.
        if (testExecution == SDKContainerActivity.TestExecution.CONFIRM || testExecution == SDKContainerActivity.TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if(fragment!=null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();//re-run
            }catch (Exception e){
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }  else if (testExecution == SDKContainerActivity.TestExecution.SHOW) {
            if(fragment!=null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionRepeat","");
        // Repeat restarts from the instruction step but, unlike backPressed, does not call
        // terminateExecution first.
        try {
            if(fragment!=null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        }catch (Exception e){
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"closeAll","");
        // The logic is stopped and the fragment removed before the close-all result is set, so
        // nothing of the test keeps running after it.
        terminateLogicClassExecution();
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception{
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"initInstructionConfigurations","");
        // When the test JSON turns the instruction screen off, execution starts directly, so the
        // flow can reach execution without InstructionDone ever being called.
        if(new JsonUtil().isInstructionScreenON(this, testJson)){
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }else{
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"initExecutionConfigurations","");
        // The previous fragment is finished before the execution fragment takes its place at index
        // 1.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"initStatusConfiguration","");
        try {
            // In BOH mode no status screen is shown and the result already in completeTestResult
            // is confirmed at once; errors in this method pass 10003 as the first argument rather
            // than 2.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        }catch (Exception e){
            //should not occur here
            buildIndeterminateResult(10003, 118,null,e);
        }
    }

    @Override
    public void RequestPermission(String[] permissionString) {
        // Passing this as both context and listener routes the answer to onSuccess or onFailed.
        handlePermission(this,permissionString,this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"RequestPermission","onSuccess");
            // After permission is granted the fragment goes on to show its instruction dialog;
            // without a fragment the test cannot go on and ends indeterminate.
            if(fragment!=null) {
                fragment.showInstructionDialog();
            }else{
                buildIndeterminateResult(10003, 118,null,new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118,null,e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"RequestPermission","onFailed");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // A denied permission ends the test with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        }catch (Exception e){
            //should not occur here
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object passObject) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"ExecutionDone","");
        // Only a Result is accepted. Its parts are rebuilt by buildResult into completeTestResult,
        // which the status step and StatusShowResult read later. Any other object, null included,
        // ends indeterminate.
        if(passObject instanceof Result) {
            Result result = (Result) passObject;
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"ExecutionDone","completeTestResult "+ completeTestResult.toJSON());
            initStatusConfiguration();
        }else{
            buildIndeterminateResult(2, 118,null,null);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"StatusDone","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // The Result handed back by the status fragment is confirmed, not completeTestResult.
        setTestConfirmResult(result);
    }
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"StatusShowResult","");
        // Shows the result stored by ExecutionDone or launchTest and does nothing when no fragment
        // is attached.
        if(fragment!=null)
            fragment.showResult(completeTestResult);
    }
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionSkip","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // Skip keeps the caller's reason code, where the error paths use the fixed 118.
        buildIndeterminateResult(2,reasonCode,null,null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionIFail","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // actionIFail and actionEFail build the same fail result; actionSFail and actionSPass
        // below use the status builders instead.
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionEPass","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionEFail","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionSFail","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionSPass","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"fragmentError","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // Exceptions raised by the fragment end the test indeterminate with reason 118, and the
        // exception is kept in the result.
        buildIndeterminateResult(2,118,null,e);
    }
    //kill lifecycle or not. depends on what type of container UI we need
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
     * The body is empty, so the system back key does nothing; leaving or rerunning goes only
     * through the toolbar back title and backPressed.
     */
    @Override
    public void onBackPressed() {
    }
}
