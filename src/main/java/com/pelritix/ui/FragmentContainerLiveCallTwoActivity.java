/*
 * Runs one test as a sequence of fragment screens in the common container layout: instruction (0),
 * execution (1) and status (2), each opened by updateFragment with mTestId. After configuration is
 * loaded, a stored valid result goes straight to the status screen; otherwise the run starts at
 * the instruction stage. Fragment callbacks advance the stages, while the inherited fields
 * fragment, testExecution and completeTestResult hold the shared state. Most transitions finish
 * the current fragment before showing the next one or reporting a result. A failed transition
 * becomes an indeterminate result.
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

/**
 * live call two test container
 */

public class FragmentContainerLiveCallTwoActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener , RequestPermissionListener {


    /**
     * Log tag used by every LoggerSDK call in this class.
     */
    public static final String TAG = "ContainerCall2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout must be set before initSelf wires up the toolbar controls and opens
        // the first screen.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {

        updateToolBar();
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "initSelf", "");
        // Back title and close-all button are the only navigation, since the system back key is
        // ignored.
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

        // launchTest needs the configuration loaded first; failures in either step are reported as
        // indeterminate with codes 2 and 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this , Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2,118,null,e);
        }
    }

    //show the status screen for a stored valid result, otherwise start with the instruction screen
    private void launchTest() throws Exception {
        // BOH mode skips the stored-result check and always starts at the instruction stage.
        if(isBOHMode())
            initInstructionConfigurations();
        else if(isValidResultPresent())
        {
            buildResultForTest();
            initStatusConfiguration();
        }
        else
            initInstructionConfigurations();
    }

    /**
     * Stops the fragment's running logic; a null fragment makes this a no-op.
     */
    private void terminateLogicClassExecution() {
        if(fragment !=null)
            fragment.terminateExecution();
    }

    /**
     * CONFIRM or RUN: stop, finish, and go back to the instruction stage, or straight to execution
     * if instructions are off. SHOW: finish and report the back-press result. Any other state does
     * nothing.
     */
    public void backPressed() {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "backPressed", "");
        if(testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN){
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            }catch(Exception e){
                e.printStackTrace();
                buildIndeterminateResult(2,118,null,e);
            }
        }else if(testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    /**
     * Acts in every state, unlike backPressed: stop, finish, report the close-all result.
     */
    public void closeAll() {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if(fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    /**
     * The instruction flag is read from testJson; when it is off, execution starts at once. The
     * current fragment is not finished on the instruction path, so callers finish it before
     * calling.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        JsonUtil jsonUtil=new JsonUtil();
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "initInstructionConfigurations", "");
        if(jsonUtil.isInstructionScreenON(this,testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId,0);
        }else{
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "initExecutionConfigurations", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // Clearing the previous result before opening execution makes a repeated run start empty.
        clearCurrentResult();
        updateFragment(mTestId,1);
    }

    /**
     * Exceptions are handled here and reported with code 10003, which lets ExecutionDone call this
     * without a try block.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "initStatusConfiguration", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        try{
            setStatusDefaultConfig();
            updateFragment(mTestId,2);
        }catch(Exception e){
            buildIndeterminateResult(10003,118,null,e);
        }
    }

    @Override
    public void RequestPermission(String[] strPermission) {
        // This activity is the listener, so the permission outcome comes back through onSuccess or
        // onFailed.
        handlePermission(this, strPermission,this);
    }

    /**
     * After permission is granted the fragment shows its instruction dialog; a null fragment ends
     * the test with a dedicated exception.
     */
    @Override
    public void onSuccess() {
        try{
            LoggerSDK.getInstance().log(this , Log.INFO, TAG, "RequestPermission ", "onSuccess");
            if (fragment != null)
                fragment.showInstructionDialog();
            else{
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        }catch(Exception e){
            buildIndeterminateResult(10003,118,null,e);
        }
    }

    /**
     * A denied permission ends the test as indeterminate with code 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "RequestPermission ", "onFailed");
        if(fragment !=null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,107,null,null);
    }

    @Override
    public void InstructionDone() {
        // Instruction finished; the flow moves to execution.
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "InstructionDone ", "");
        try {
            initExecutionConfigurations();
        }
        catch (Exception e){
            // A failure here ends the test as indeterminate.
            e.printStackTrace();
            buildIndeterminateResult(2,118,null,e);
        }
    }

    @Override
    public void ExecutionDone(Object object) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "ExecutionDone", "");
        // The status stage finishes the execution fragment itself.
        initStatusConfiguration();
    }

    /**
     * Confirms the result passed in by the fragment, not completeTestResult.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "StatusDone", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    /**
     * The status fragment remains open and displays completeTestResult.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "StatusShowResult", "");
        if(fragment != null){
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * A skip becomes an indeterminate result carrying the fragment's response code.
     */
    @Override
    public void actionSkip(int responseCode) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "actionSkip", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,responseCode,null,null);
    }

    /**
     * Finishes the fragment and builds a fail status result.
     */
    @Override
    public void actionIFail(int responseCode) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "actionIFail", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(responseCode);
    }

    /**
     * The fragment is left running while the pass result is built.
     */
    @Override
    public void actionEPass(int responseCode) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(responseCode);
    }

    @Override
    public void actionEFail(int responseCode) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "actionEFail", "");
        // The result is saved in completeTestResult before confirming so StatusShowResult can
        // display it; the fragment keeps running.
        completeTestResult = buildResult(0,responseCode,null,null);
        setTestConfirmResult(completeTestResult);
    }

    /**
     * Finishes the fragment and builds a fail status result.
     */
    @Override
    public void actionSFail(int responseCode) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "actionSFail", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(responseCode);
    }

    /**
     * Finishes the fragment and builds a pass status result.
     */
    @Override
    public void actionSPass(int responseCode) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "actionSPass", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(responseCode);
    }

    /**
     * Goes back to the instruction stage, or to execution if instructions are off.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        }catch(Exception e){
            e.printStackTrace();
            buildIndeterminateResult(2,118,null,e);
        }
    }

    /**
     * A fragment-reported error finishes the fragment and ends the test with codes 2 and 118.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "fragmentError", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,118,null,e);
    }

    /**
     * These lifecycle overrides add nothing beyond the superclass calls.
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

    /**
     * The system back key does nothing here; leaving goes through backPressed or closeAll.
     */
    @Override
    public void onBackPressed() {
    }
}
