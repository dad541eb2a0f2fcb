/*
 * Runs the SD card test screen through three fragment stages: instruction (0), execution (1) and
 * status (2). Each stage is chosen by passing its index to updateFragment, and the current
 * fragment reports back through the listener callbacks below. onCreate wires the toolbar, loads
 * the JSON configuration and picks the first stage: BOH mode or no stored valid result starts at
 * instructions, while a stored result is rebuilt and sent to status. Fields shared with the base
 * class (fragment, testExecution, completeTestResult, testJson, mTestId) carry the stage between
 * callbacks. Each caught exception ends the test through buildIndeterminateResult.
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

/* Container activity that handles the fragment switching and SDK flow of the SD card test.

    This Class will handle all the UI and processing only, it wont be doing any test related logic and request.
*/
public class FragmentContainerSDCardTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    /**
     * Used as the log tag for every LoggerSDK call in this activity.
     */
    public static final String TAG="ContainerSDCard";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view is set before initSelf, which attaches listeners to the toolbar views.
        setContentView(R.layout.sdk__container_layout);

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate ", "");

        initSelf();

    }

    private void initSelf(){

        updateToolBar();

        // The toolbar back control is the only route into backPressed, because the system back key
        // is swallowed in onBackPressed.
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

        // Configuration loads before launchTest decides the first stage. An exception from either
        // step ends the test as indeterminate with codes 2 and 118.
        try {

            /* Init JSON Configuration */
            initConfigurations();

            launchTest();

        }catch(Exception e){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "excep  "+e.getMessage());

            buildIndeterminateResult(2, 118, null, e);

        }

    }

    private void launchTest() throws Exception{
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest ", "");
        //Check for BOH Mode

        /* In BOH mode Instruction Configurations will be loaded and no else will be evaluated */
        if(isBOHMode()) {

            // BOH mode always starts at the instruction stage, even when a stored result exists.
            initInstructionConfigurations();

        }else if(!isValidResultPresent()) {

            // With no valid stored result, the test runs from the start.
            initInstructionConfigurations();

        }else {
            /*
                If result is present build the result
             */

            buildResultForTest();

            // Once the stored result is rebuilt, the flow moves straight to the status stage and
            // skips instruction and execution.
            initStatusConfiguration();
        }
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

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onDestroy", "");
    }

    @Override
    public void onBackPressed(){
        // Returning without calling super keeps the hardware back key from finishing the activity.
        return;
    }

    /* Terminates the running test execution of the fragment */
    private void terminateLogicClassExecution(){

        // With no fragment there is no running logic to stop, so this does nothing.
        if(fragment!=null) {

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution ", "");

            fragment.terminateExecution();
        }

    }

    @Override
    public void backPressed(){

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

        // In RUN or CONFIRM, back stops the test, closes the fragment and restarts at the
        // instruction stage. In SHOW it closes the fragment and reports a back-press result. Any
        // other state ignores the press.
        if(testExecution == TestExecution.RUN || testExecution == TestExecution.CONFIRM){
            try {

                terminateLogicClassExecution();

                if(fragment!=null)
                    fragment.finishFragment();

                initInstructionConfigurations();

            }catch(Exception e){
                e.printStackTrace();

                buildIndeterminateResult(2, 118, null, e);
            }
        }else if(testExecution == TestExecution.SHOW){
            if(fragment!=null)
                fragment.finishFragment();

            setBackPressResult();
        }
    }

    @Override
    public void closeAll(){
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");

        // Running logic is stopped before the fragment is finished and the close-all result is
        // reported.
        terminateLogicClassExecution();
        if(fragment!=null)
            fragment.finishFragment();

        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");

        // The instruction-screen flag in testJson decides between showing stage 0 and going
        // straight to execution.
        if(new JsonUtil().isInstructionScreenON(this, testJson)) {

            setInstructionDefaultConfig();

            updateFragment(mTestId, 0);

        }else{
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // The previous fragment is finished before the execution fragment replaces it.
        // initInstructionConfigurations leaves that step to its callers.
        if(fragment!=null)
            fragment.finishFragment();

        setExecutionDefaultConfig();

        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration(){
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {

            if (fragment != null)
                fragment.finishFragment();

            // In BOH mode no status screen is shown, and completeTestResult is confirmed directly.
            if(isBOHMode()) {
                /* Confirm the stored result */

                setTestConfirmResult(completeTestResult);

            }else {

                setStatusDefaultConfig();

                updateFragment(mTestId, 2);
            }
        }catch(Exception e){
            // Failures here report 10003 as the first code, where most other paths use 2.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // This activity serves as both the context and the callback, so onSuccess or onFailed
        // receives the outcome.
        handlePermission(this, permissions, this);
    }


    @Override
    public void onSuccess() {
        try{
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");

            // Once permission is granted, the fragment shows its instruction dialog. Without a
            // fragment, the test ends as indeterminate.
            if(fragment!=null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));

        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess excp " + e.getMessage());

            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFailed", "");
        if(fragment!=null)
            fragment.finishFragment();

        // A denied permission ends the test as indeterminate with reason 107.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // When the instruction stage finishes, the flow moves on to execution.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();

            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object message){

        // Only Result messages are accepted. Anything else, null included, ends the test with
        // reason 118.
        if(message instanceof Result) {

            Result result = (Result) message;

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "result " + result.toJSON());

            // The result is kept in completeTestResult so the status stage, BOH confirmation and
            // StatusShowResult can use it.
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());

            initStatusConfiguration();

        }else{
            buildIndeterminateResult(2, 118, null, null);
        }

    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");

        if(fragment!=null)
            fragment.finishFragment();

        // This confirms the Result handed in by the fragment, not completeTestResult.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult(){
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");

        // The stored execution result is handed to the status fragment for display.
        if(fragment!=null)
            fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if(fragment!=null)
            fragment.finishFragment();

        // A skip ends the test as indeterminate with the reason the caller passed in.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // actionIFail and actionEFail share buildFailResultForTest and leave the fragment open,
        // unlike the status variants.
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode){
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if(fragment!=null)
            fragment.finishFragment();

        // Status-stage outcomes use the Status builders after the fragment is finished.
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");

        if(fragment!=null)
            fragment.finishFragment();

        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");

        try {

            if(fragment!=null)
                fragment.finishFragment();

            // Repeat restarts from the instruction stage, or from execution when instructions are
            // turned off.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();

            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e){
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");

        if(fragment!=null)
            fragment.finishFragment();

        // Errors raised by a fragment close it and end the test as indeterminate with reason 118.
        buildIndeterminateResult(2, 118, null, e);
    }
}
