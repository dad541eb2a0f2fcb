/*
 * Runs one test as three fragment screens in the shared container layout: instruction (index 0),
 * execution (1) and status (2), each opened through updateFragment with mTestId. Startup loads
 * configuration, then either reopens a stored valid result on the status screen or starts at the
 * instruction stage. Fragment callbacks then drive the stages forward. The inherited fields
 * fragment, testExecution and completeTestResult are read by all handlers. Most transitions finish
 * the current fragment before the next one is shown or a result is reported, and exceptions during
 * a transition become indeterminate results.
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
 * live call one test container
 */

public class FragmentContainerLiveCallOneActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener ,RequestPermissionListener {

    /**
     * Tag passed to every LoggerSDK call in this class.
     */
    public static final String TAG = "ContainerCall1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "onCreate", " ");
        // The layout is set before initSelf, which attaches listeners to the toolbar controls and
        // opens the first screen.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf(){
        updateToolBar();
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "initSelf", " ");

        // The toolbar back title stands in for the system back key, which onBackPressed ignores.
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
        // Configuration is loaded before launchTest chooses the first screen; any exception from
        // either ends the test as indeterminate with codes 2 and 118, the pair most failing
        // transitions use.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this , Log.ERROR, TAG, "onCreate ", "Excep" + e.getMessage());
            buildIndeterminateResult(2,118,null,e);
        }
    }

    //show the status screen for a stored valid result, otherwise start with the instruction screen
    private void launchTest() throws Exception {
        // In BOH mode a stored result is not looked at and the run always starts from the
        // instruction stage.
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
     * Asks the current fragment to stop its running logic; does nothing when no fragment is
     * attached.
     */
    private void terminateLogicClassExecution() {
        if(fragment!=null){
            LoggerSDK.getInstance().log(this , Log.INFO, TAG, "terminateLogicClassExecution", " ");
            fragment.terminateExecution();
        }
    }

    /**
     * In CONFIRM or RUN the current work is stopped and the flow returns to the instruction stage,
     * or straight to execution if instructions are off. In SHOW the back-press result is reported.
     * Any other state makes this a no-op.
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
     * Unlike backPressed this acts in every state: it stops and finishes the fragment, then
     * reports the close-all result.
     */
    public void closeAll() {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if(fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    /**
     * JsonUtil reads testJson to decide whether instructions are shown; when they are off, control
     * falls through to execution. This path does not finish the current fragment before showing
     * instructions, so callers finish it first.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "initInstructionConfigurations", " ");
        JsonUtil jsonUtil=new JsonUtil();
        if(jsonUtil.isInstructionScreenON(this,testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId,0);
        }else{
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "initExecutionConfigurations", " ");
        if(fragment != null){
            fragment.finishFragment();
        }
        // The old result is cleared before the execution fragment starts, so a repeated run begins
        // without one.
        setExecutionDefaultConfig();
        clearCurrentResult();
        updateFragment(mTestId,1);
    }

    /**
     * Exceptions are handled here and reported with 10003 instead of 2, so no throws clause is
     * declared and ExecutionDone can call this directly.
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
            LoggerSDK.getInstance().log(this , Log.INFO, TAG, "initStatusConfiguration", "excep"+ e.getMessage());
            buildIndeterminateResult(10003,118,null,e);
        }
    }

    @Override
    public void RequestPermission(String[] strPermission) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "RequestPermission", "");
        // This activity is passed as the permission listener, so the outcome arrives in onSuccess
        // or onFailed.
        handlePermission(this, strPermission,this);
    }

    /**
     * Once permission is granted the fragment shows its instruction dialog; a null fragment is
     * turned into an indeterminate result with its own exception.
     */
    @Override
    public void onSuccess() {
        try{
            LoggerSDK.getInstance().log(this , Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (fragment != null) {
                fragment.showInstructionDialog();
            }
            else{
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        }catch(Exception e){
            buildIndeterminateResult(10003,118,null,e);
        }
    }

    /**
     * A denied permission ends the test as indeterminate with response code 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "RequestPermission", "onFailed ");
        if(fragment !=null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,107,null,null);
    }

    @Override
    public void InstructionDone() {
        // The instruction screen is finished; the flow moves on to execution.
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "InstructionDone", "");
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
        // initStatusConfiguration finishes the execution fragment itself before opening the status
        // screen.
        initStatusConfiguration();
    }

    /**
     * Reports the result object handed over by the fragment, not completeTestResult.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "StatusDone", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    /**
     * The status fragment stays open and is given completeTestResult to display.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "StatusShowResult", "");
        if(fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * Skipping ends the test as indeterminate, using the fragment's response code.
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
     * Finishes the fragment and builds a fail result for the status using the given code.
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
     * Unlike the other outcome handlers, this leaves the fragment running while the pass result is
     * built.
     */
    @Override
    public void actionEPass(int responseCode) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(responseCode);
    }

    @Override
    public void actionEFail(int responseCode) {
        LoggerSDK.getInstance().log(this , Log.INFO, TAG, "actionEFail", "");
        // The result is stored in completeTestResult before confirming, so a later
        // StatusShowResult displays it; the fragment is not finished here.
        completeTestResult = buildResult(0,responseCode,null,null);
        setTestConfirmResult(completeTestResult);
    }

    /**
     * Finishes the fragment and builds a fail result for the status.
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
     * Finishes the fragment and builds a pass result for the status.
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
     * Repeating restarts from the instruction stage, which may lead straight to execution when
     * instructions are off.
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
     * Any error reported by a fragment ends the test as indeterminate with codes 2 and 118.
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
     * The lifecycle overrides below only pass through to the superclass.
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
     * The empty body swallows the system back key; going back works only through the toolbar back
     * title.
     */
    @Override
    public void onBackPressed() {
    }
}
