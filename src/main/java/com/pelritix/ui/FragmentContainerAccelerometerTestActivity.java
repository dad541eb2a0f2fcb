/*
 * Hosts one test as a sequence of fragment screens: instruction, execution and status, passed to
 * updateFragment as indices 0, 1 and 2. Layout, result building and permission handling come from
 * SDKContainerActivity. Startup reads the configuration and then either jumps to status from a
 * stored valid result or begins at instructions. In BOH mode it always begins at instructions and
 * confirms the result without a status screen. Fragment callbacks move the flow forward, and most
 * of them finish the current fragment before changing screens or setting a result. Exceptions on
 * the startup and screen-change paths are caught and turned into an indeterminate result.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerAccelerometerTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerAccelerometer";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    @Override
    public void onResume(){
        super.onResume();
    }


    @Override
    public void onPause(){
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
     * Hardware back is ignored; back navigation runs only through the toolbar title, which calls
     * backPressed.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Listeners are attached before launching, so the toolbar buttons still respond when launch
     * fails.
     */
    public final void initSelf(){
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " ");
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
        try{
            initConfigurations();
            launchTest();
        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "excp  " + e.getMessage());
            // Any configuration or launch failure becomes an indeterminate result carrying reason
            // code 118 and the caught exception.
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    public final void launchTest() throws Exception{
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", " ");
        // BOH mode ignores any stored result and always reruns from instructions.
        if(isBOHMode()){
            initInstructionConfigurations();
        }else{
            // Outside BOH mode, a stored valid result is rebuilt and shown directly on the status
            // screen, skipping instructions and execution.
            if(isValidResultPresent()){
                buildResultForTest();
                initStatusConfiguration();
            }
            else{
                initInstructionConfigurations();
            }
        }
    }

    /* This function is used to terminate fragment logic class execution */
    public final void terminateLogicClassExecution(){
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", " ");
        if(fragment!=null){
            fragment.terminateExecution();
        }
    }

    /* This function is used to perform back button press functionality */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // From confirm or run, back stops the running logic and returns to instructions. From
        // show, it ends the test with the back-press result. In any other state it does nothing.
        if(testExecution==TestExecution.CONFIRM || testExecution==TestExecution.RUN){
            // goto instruction screen
            try{
                terminateLogicClassExecution();
                if(fragment!=null){ fragment.finishFragment(); }
                initInstructionConfigurations();
            }catch (Exception e){
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }else if(testExecution==TestExecution.SHOW){
            if(fragment!=null){ fragment.finishFragment(); }
            setBackPressResult();
        }
    }

    /* This function is used to perform close all button press functionality */
    @Override
    public void closeAll(){
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // Logic is terminated before the fragment is finished, so no execution work is left
        // running once the close-all result is set.
        terminateLogicClassExecution();
        if(fragment!=null){ fragment.finishFragment(); }
        setCloseAllResults();
    }

    /* This function is used to initialize instruction screen layout configurations */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        // When the test JSON turns the instruction screen off, the flow goes straight to
        // execution, so actionRepeat and back also land on execution.
        if(new JsonUtil().isInstructionScreenON(this, testJson)){
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }else{
            initExecutionConfigurations();
        }
    }

    /* This function is used to initialize execution screen layout configurations */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // Finishes the instruction fragment, or whichever fragment is current, before index 1
        // replaces it.
        if(fragment!=null){
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /* This function is used to initialize status screen layout configurations */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try{
            if(fragment!=null){ fragment.finishFragment(); }

            // In BOH mode the result is confirmed at once without a status screen; failures here
            // pass 10003 rather than 2 as the first argument.
            if(isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        }catch (Exception e){
            buildIndeterminateResult(10003, 118,
                    null, e);
        }
    }

    /* Requests the given permissions; the outcome arrives in onSuccess or onFailed */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSuccess", "");
        try{
            // A granted permission goes back to the fragment, which shows its instruction dialog;
            // with no fragment, the test ends indeterminate.
            if(fragment!=null){
                fragment.showInstructionDialog(); }
            else{
                buildIndeterminateResult(10003,
                        118, null, new Exception("Fragment is null"));
            }
        }catch (Exception e){
            buildIndeterminateResult(10003,
                    118, null, e);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "Exception" + e.getMessage());
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed");
        if(fragment!=null){ fragment.finishFragment(); }
        // A refused permission ends the test as indeterminate with reason code 107.
        buildIndeterminateResult(2,
                107, null, null);
    }

    /* This was interface callback to notify Instruction Screen Completion */
    @Override
    public void InstructionDone() {
        // A failure here is logged and ends the test as indeterminate.
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone ", "Exception" + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /* This was interface callback to notify Execution Screen Completion */
    @Override
    public void ExecutionDone(Object object) {
        // Copies the fragment's outcome into completeTestResult, which initStatusConfiguration and
        // StatusShowResult read later. Any other object type ends the test indeterminate with 118
        // and leaves the fragment unfinished.
        if(object instanceof Result){
            Result result = (Result) object;
            completeTestResult = buildResult(result.getTestResult(),
                    result.getReasonCode(),
                    result.getData(),
                    result.getException());
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());
            initStatusConfiguration();
        }else{
            buildIndeterminateResult(2,
                    118, null, null);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if(fragment!=null){ fragment.finishFragment(); }
        // Confirms the result the status fragment hands back, which is not necessarily
        // completeTestResult.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if(fragment!=null){ fragment.showResult(completeTestResult); }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "" + reasonCode);
        if(fragment!=null){ fragment.finishFragment(); }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "" + reasonCode);
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "" + reasonCode);
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "" + reasonCode);
        buildFailResultForTest(reasonCode);
    }

    /**
     * Status-screen outcomes finish the fragment first and then build through the status variants
     * of the result builders.
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "" + reasonCode);
        if(fragment!=null){ fragment.finishFragment(); }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "" + reasonCode);
        if(fragment!=null){ fragment.finishFragment(); }
        buildPassResultForTestStatus(reasonCode);

    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        // Repeat restarts from instructions, or from execution when instructions are off. Failures
        // end the test as indeterminate.
        try{
            if(fragment!=null){ fragment.finishFragment(); }
            initInstructionConfigurations();
        }catch (Exception e){
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "" + e.getMessage());
        if(fragment!=null){ fragment.finishFragment(); }
        buildIndeterminateResult(2, 118, null, e);
    }
}
