/*
 * Runs a test as a sequence of fragment stages (instruction, execution and status) and turns
 * fragment callbacks into test results through the inherited result builders. onCreate sets the
 * layout and wires the toolbar's back and close-all controls. launchTest then picks the first
 * stage from BOH mode and from whether a valid earlier result exists. InstructionDone,
 * ExecutionDone and StatusDone each move the flow to the next stage, and the action callbacks end
 * it with a pass, fail or indeterminate result. The inherited fragment, completeTestResult and
 * testExecution fields carry state between these calls, and permission outcomes arrive through
 * onSuccess and onFailed.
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

public class FragmentContainerSpeakerMicrophoneTestActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerSpMic";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        // initSelf runs after setContentView, and it registers listeners on the toolbar fields.
        initSelf();
    }


    /**
     * These lifecycle overrides only delegate to the superclass and add no behavior.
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

    private void initSelf() {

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

        // initConfigurations must run before launchTest. Any exception from either one is logged
        // and ends the test with the indeterminate result 2/118 carrying that exception.
        try {
            initConfigurations();
            launchTest();
        }
        catch (Exception ex){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  "+ex.getMessage());
            buildIndeterminateResult(2,
                    118,null, ex);
        }
    }

    /**
     * In BOH mode the flow always starts at the instruction stage. Otherwise a valid stored result
     * is rebuilt and sent to the status stage, and without one the flow starts at the instruction
     * stage.
     */
    private void launchTest() throws Exception {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", "");
        if (isBOHMode()){
            initInstructionConfigurations();
        }
        else {
            if (isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            }
            else {
                initInstructionConfigurations();
            }
        }
    }

    /* this method is responsible
     * to stop executing logic testClass */
    private void terminateLogicClassExecution(){
        // The fragment's running logic is stopped only when a fragment exists; with no fragment
        // this does nothing.
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", "");
            fragment.terminateExecution();
        }
    }

    /**
     * In RUN or CONFIRM state the running logic is stopped, the fragment is closed and the flow
     * restarts at the instruction stage. In SHOW state the fragment is closed and the back-press
     * result is reported. In any other state nothing happens.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (testExecution == TestExecution.RUN || testExecution == TestExecution.CONFIRM){
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            }catch (Exception e){
                e.printStackTrace();
                buildIndeterminateResult(2,
                        118,null, e);
            }
        }
        else if (testExecution == TestExecution.SHOW){
            if(fragment != null){
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    /**
     * The body is empty, so the system back key does nothing here; only the toolbar back title
     * reaches backPressed.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // Execution is stopped before the fragment is finished, and only then is the close-all
        // result set.
        terminateLogicClassExecution();
        if (fragment != null){
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        // When the test JSON turns the instruction screen off, this goes straight to the execution
        // stage. That is why the callers that restart here can skip instructions.
        if (new JsonUtil().isInstructionScreenON(this, testJson)){
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }
        else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // The current fragment is closed before stage 1 is shown.
        if(fragment != null){
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId,1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if(fragment != null){
                fragment.finishFragment();
            }
            // In BOH mode, or when completeTestResult is not valid, the status screen is skipped
            // and the result is confirmed directly. Only a valid result in normal mode shows stage
            // 2.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            }
            else {
                if (isCurrentResultValid(completeTestResult)) {
                    setStatusDefaultConfig();
                    updateFragment(mTestId, 2);
                }
                else {
                    setTestConfirmResult(completeTestResult);
                }
            }
        } catch (Exception e) {
            // Failures here use 10003 instead of 2 as the first argument.
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration ", "excp "+e.getMessage());
            buildIndeterminateResult( 10003,
                    118,null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {

        // This activity, which implements RequestPermissionListener, is passed to handlePermission
        // together with the requested permissions.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try{
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess");
            if(fragment != null){
                // When permission is granted, the fragment's instruction dialog is shown. A null
                // fragment instead ends the test with an indeterminate result carrying a synthetic
                // exception.
                fragment.showInstructionDialog();
            }
            else {
                buildIndeterminateResult(10003,
                        118,null, new Exception("Fragment is null"));
            }
        }catch (Exception ex){
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess excp "+ ex.getMessage());
            buildIndeterminateResult(10003,
                    118,null, ex);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed");
        if(fragment != null){
            fragment.finishFragment();
        }
        // A refused permission ends the test with reason 107 and no exception.
        buildIndeterminateResult(2,
                107,
                null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Finishing the instructions starts execution, and any exception from it ends the test
            // as indeterminate.
            initExecutionConfigurations();
        }  catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2,
                    118,null, e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {

        // A null result also fails this instanceof check, so it ends with the indeterminate result
        // 2/118 and no exception.
        if (result instanceof Result) {
            Result exeResult = (Result) result;
            LoggerSDK.getInstance().log(this, Log.INFO, "DSDK-7328", "ExecutionDone", "result "+exeResult.toJSON());
            // The result is rebuilt from the fields of the fragment's Result and stored in
            // completeTestResult. initStatusConfiguration then reads it from there.
            completeTestResult = buildResult(exeResult.getTestResult(),
                    exeResult.getReasonCode(),
                    exeResult.getData(),
                    exeResult.getException());
            Log.e("DSDK-7328"," Container ExecutionDone "+ completeTestResult.toJSON());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2,
                    118,
                    null, null);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null){
            fragment.finishFragment();
        }
        // The Result passed in is confirmed, not completeTestResult.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null){
            // Shows the stored completeTestResult; when there is no fragment this does nothing.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null){
            fragment.finishFragment();
        }
        // A skip keeps the reason code given by the caller, with 2 as the first argument.
        buildIndeterminateResult(2,
                reasonCode,
                null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // Unlike skip and the status actions, actionIFail, actionEPass and actionEFail do not
        // finish the fragment before building the result.
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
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
        // The status-stage actions close the fragment before building a status-specific result.
        if (fragment != null){
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null){
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null){
                fragment.finishFragment();
            }
            // A repeat closes the fragment and restarts from the instruction stage, or from
            // execution when the instruction screen is off.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2,
                    118,null, e);
       }
    }

    @Override
    public void fragmentError(Exception ex) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null){
            fragment.finishFragment();
        }
        // The fragment's exception is passed on, so the indeterminate result carries it.
        buildIndeterminateResult(2,
                118,
                null, ex);
    }
}
