/*
 * Hosts one test's fragment through three stages: instruction (stage 0, shown only when the test
 * JSON enables it), execution (1) and status (2). The normal path is launchTest, then
 * InstructionDone, then ExecutionDone, then StatusDone, and each step finishes the previous
 * fragment before opening the next. The fragment can ask for permissions through this activity,
 * and the answer comes back through onSuccess or onFailed. Back and close first stop the running
 * logic, and the inherited testExecution field decides whether back restarts the test or reports a
 * back-press result.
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

public class FragmentContainerInfraredTestActivity extends SDKContainerActivity implements  ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG ="ContainerInfrared";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Logs mTestId, then follows the same order as the other containers: listeners first, then
     * configuration and launch inside a try. Any exception becomes an indeterminate result with
     * codes 2 and 118.
     */
    private void initSelf(){

        updateToolBar();
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initSelf"," TestID " + mTestId);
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
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"initSelf ","excp  " + e.getMessage());
            buildIndeterminateResult(2,118, null,e);
        }
    }

    /**
     * BOH mode always starts at the instruction step. Otherwise a valid stored result is rebuilt
     * and shown in the status stage, and execution is skipped.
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
     * Asks the fragment to stop its running logic. It is called before finishFragment, so the
     * logic is halted before the fragment closes, and it does nothing when no fragment exists.
     */
    private void terminateLogicClassExecution(){
        if(fragment!=null){
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"terminateLogicClassExecution ","");
            fragment.terminateExecution();
        }
    }

    /**
     * In CONFIRM or RUN the test restarts from the instruction step after stopping and closing the
     * current fragment. In SHOW a back-press result is reported. In any other state nothing
     * happens and the fragment stays open.
     */
    @Override
    public void backPressed() {

        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"backPressed","");

        if(testExecution==TestExecution.CONFIRM||testExecution==TestExecution.RUN){
            try {
                terminateLogicClassExecution();
                if(fragment!=null){
                    fragment.finishFragment();
                }
                initInstructionConfigurations();

            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }else if(testExecution==TestExecution.SHOW){
            if(fragment!=null){
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    /**
     * Uses the same stop-then-finish order as backPressed before reporting the close-all result.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"closeAll","");
        terminateLogicClassExecution();
        if(fragment!=null){
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    /**
     * The instruction screen opens only when the test JSON enables it. Otherwise execution starts
     * directly, so a disabled screen never produces stage 0.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initInstructionConfigurations","");
        if(new JsonUtil().isInstructionScreenON(this,testJson)){
            setInstructionDefaultConfig();
            updateFragment(mTestId,0);
        }else{
            initExecutionConfigurations();
        }
    }

    /**
     * Clearing the current result before stage 1 means each run, including one started by
     * actionRepeat or backPressed, begins with no leftover result.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initExecutionConfigurations","");
        if(fragment!=null){
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        clearCurrentResult();
        updateFragment(mTestId,1);

    }

    /**
     * In BOH mode the status screen is skipped and completeTestResult is confirmed directly.
     * Errors are reported as indeterminate with 10003 and 118.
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
     * This activity is passed as both context and listener, so the outcome arrives in onSuccess or
     * onFailed below.
     */
    @Override
    public void RequestPermission(String[] permStore) {
        handlePermission(this,permStore,this);
    }

    /**
     * When permission is granted, the fragment reopens its instruction dialog. If no fragment
     * exists, an exception is created so the indeterminate result still carries a cause.
     */
    @Override
    public void onSuccess() {

        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }

    }

    /**
     * A denial closes the fragment and reports an indeterminate result with codes 2 and 107, and
     * no exception.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission","onFailed");
        if(fragment!=null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,107,null,null);
    }

    /**
     * The instruction stage is done, so execution opens. initExecutionConfigurations finishes the
     * instruction fragment itself.
     */
    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * The result argument is ignored. The status stage reads completeTestResult, which the action
     * callbacks are expected to have built.
     */
    @Override
    public void ExecutionDone(Object result) {

        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"ExecutionDone","");
        initStatusConfiguration();
    }


    /**
     * Confirms the result passed in by the fragment, not completeTestResult.
     */
    @Override
    public void StatusDone(Result r) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusDone","");
        if(fragment!=null){
            fragment.finishFragment();
        }
        setTestConfirmResult(r);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusShowResult","");

        if(fragment!=null){
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * A skip gives an indeterminate result with category 2 and the fragment's description code.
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
     * Returns to the instruction step, or straight to execution when that screen is off. The
     * earlier result is cleared when execution starts.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionRepeat","");
        try {
            if(fragment!=null){
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Any fragment error closes the fragment and reports an indeterminate result with codes 2 and
     * 118.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"fragmentError","");
        if(fragment!=null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,118,null,e);
    }

    @Override
    public void onBackPressed() {
        // Hardware back is ignored; the toolbar back action handles navigation
    }

    /**
     * These lifecycle overrides only call through to the base class and add no behaviour.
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
}
