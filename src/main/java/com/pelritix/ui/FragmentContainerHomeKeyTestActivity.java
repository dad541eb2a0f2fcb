/*
 * Hosts one test's fragment and moves it through its stages, here only execution and status, with
 * no instruction screen. On creation it wires the toolbar back and close controls, loads
 * configurations, then opens execution, or, when a valid stored result exists outside BOH mode,
 * builds that result and opens the status stage. The inherited testExecution field records the
 * current stage and decides what back does. Fragment callbacks finish the current fragment and
 * report pass, fail or indeterminate results through inherited builders, and the hardware back key
 * is ignored.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;

public class FragmentContainerHomeKeyTestActivity extends SDKContainerActivity implements  ParentFragment.OnFragmentInteractionListener {

    public static final String TAG ="ContainerHomeKey";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * The click listeners are attached before the try block, so they are in place even when
     * configuration or launch throws. Any such exception becomes an indeterminate result with
     * codes 2 and 118.
     */
    private void initSelf(){

        updateToolBar();
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initSelf"," ");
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
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"initSelf "," Exception  " + e.getMessage());
            buildIndeterminateResult(2,118, null,e);
        }
    }


    /**
     * BOH mode always starts a fresh run. Otherwise a valid stored result skips execution: the
     * result is rebuilt first, and only then is the status stage opened, which reads it.
     */
    private void launchTest() throws Exception {

        if(isBOHMode()){
            initInstructionConfigurations();
        }else{
            if(isValidResultPresent()){
                buildResultForTest();
                initStatusConfiguration();
            }else{
                initInstructionConfigurations();
            }
        }

    }


    /**
     * RUN is the state backPressed checks to report a back-press result during execution.
     */
    @Override
    public void setExecutionDefaultConfig(){

        testExecution= TestExecution.RUN;
    }

    /**
     * The fragment is finished in every state. CONFIRM restarts at the instruction step, which
     * here leads straight to execution. SHOW and RUN report a back-press result, and any other
     * state only closes the fragment.
     */
    @Override
    public void backPressed() {

        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"backPressed","");
        if(fragment!=null){
            fragment.finishFragment();
        }
        if(testExecution==TestExecution.CONFIRM){
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }else if(testExecution==TestExecution.SHOW||testExecution==TestExecution.RUN){
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"CloseAll","");
        if(fragment!=null){
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    /**
     * This test has no instruction screen, so updateFragment is never called with stage 0 and the
     * call goes straight to execution.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initInstructionConfigurations"," ");
        initExecutionConfigurations();
    }

    /**
     * The current fragment is not finished here; backPressed finishes it before calling in.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initExecutionConfigurations"," ");
        setExecutionDefaultConfig();
        updateFragment(mTestId,1);

    }

    /**
     * In BOH mode completeTestResult is confirmed at once and no status screen is shown. Otherwise
     * stage 2 is opened. Failures here use 10003 as the first code, not 2.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initStatusConfiguration","");

        try {
            if(fragment!=null){
                fragment.finishFragment();
            }
            if(isBOHMode()){
                setTestConfirmResult(completeTestResult);
            }else{
                setStatusDefaultConfig();
                updateFragment(mTestId,2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118,null,e);
        }

    }

    /**
     * No instruction stage exists, so this callback has nothing to advance.
     */
    @Override
    public void InstructionDone() {
       //do nothing
    }

    /**
     * Execution never reaches the status stage through this callback. It ends through the action
     * callbacks below.
     */
    @Override
    public void ExecutionDone(Object result) {
       //do nothing
    }

    @Override
    public void StatusDone(Result r) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusDone","");
        if(fragment!=null){
            fragment.finishFragment();
        }
        setTestConfirmResult(r);
    }

    /**
     * Shows completeTestResult inside the current fragment without leaving the status stage.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusShowResult","");

        if(fragment!=null){
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * A skip gives an indeterminate result with the fragment's own description code.
     */
    @Override
    public void actionSkip(int descriptionCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSkip","");
        if(fragment!=null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,descriptionCode,null,null);
    }

    @Override
    public void actionIFail(int descriptionCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionIFail","");
        buildFailResultForTest(descriptionCode);
    }

    @Override
    public void actionEPass(int descriptionCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEPass","");
        buildPassResultForTest(descriptionCode);
    }

    @Override
    public void actionEFail(int descriptionCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEFail","");
        buildFailResultForTest(descriptionCode);
    }

    @Override
    public void actionSFail(int descriptionCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSFail","");
        if(fragment!=null){
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(descriptionCode);
    }

    @Override
    public void actionSPass(int descriptionCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSPass","");
        if(fragment!=null){
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(descriptionCode);
    }

    /**
     * Repeating is not supported in this test.
     */
    @Override
    public void actionRepeat() {
        //Do nothing
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"fragmentError","");
        if(fragment!=null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,118,null,e);
    }

    /**
     * This test requests no permissions.
     */
    @Override
    public void RequestPermission(String[] permStore) {
        //Do nothing
    }

    @Override
    public void onBackPressed() {
       // Hardware back is ignored; the toolbar back action handles navigation
    }

    /**
     * These lifecycle overrides only call through to the base class.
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
    public void onStop() {
        super.onStop();
    }
}
