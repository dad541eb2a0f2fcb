/*
 * Drives a single test through up to three fragment stages in the container layout: an instruction
 * screen (updateFragment index 0), an execution screen (index 1) and a status screen (index 2).
 * onCreate wires the toolbar's back and close-all controls, then launchTest picks the entry stage
 * from BOH mode and any stored valid result. The hosted fragment reports back through the listener
 * callbacks (InstructionDone, ExecutionDone, StatusDone and the action methods), which finish the
 * current fragment as needed before moving on or handing a pass, fail or indeterminate result to
 * the inherited result builders. The inherited fragment, testExecution and completeTestResult
 * fields carry state between these callbacks.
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

public class FragmentContainerProximityActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerProximitySensor";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }
    private void initSelf() {
        setUpWindowLayoutInfoListener();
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

        // Any exception from configuration or from opening the first stage ends the test as
        // indeterminate with status 2 and reason code 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", "Excp "+" "+e.getMessage());
            buildIndeterminateResult(2, 118,null,e);
        }

    }

    /**
     * Chooses the entry stage: BOH mode always starts at the instructions; otherwise a stored
     * valid result skips to the status stage after buildResultForTest, and with none the
     * instructions are shown.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", " ");
        if(isBOHMode()){
            initInstructionConfigurations();
        } else if (isValidResultPresent()){
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    /**
     * Only stops the fragment's running logic; callers finish the fragment separately afterwards,
     * as backPressed and closeAll do.
     */
    private void terminateLogicClassExecution() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", " ");
        if (fragment!=null)
            fragment.terminateExecution();
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // During CONFIRM or RUN the running test is stopped and the flow restarts at the
        // instruction stage; during SHOW the fragment is closed and a back-press result is set;
        // any other testExecution value does nothing.
        if (testExecution==TestExecution.CONFIRM || testExecution==TestExecution.RUN){
            try {
                terminateLogicClassExecution();
                if (fragment!=null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118,null,e);
            }
        } else if (testExecution==TestExecution.SHOW) {
            if (fragment!=null)fragment.finishFragment();
                setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // Unlike backPressed, this ends the test whatever testExecution holds, stopping and
        // finishing the fragment before setCloseAllResults.
        terminateLogicClassExecution();
        if (fragment!=null)fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            // A failure here is logged and ends the test as indeterminate.
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "Exception"+e.getMessage());
            buildIndeterminateResult(2, 118,null,e);
        }
    }

    @Override
    public void initInstructionConfigurations () throws Exception{
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        JsonUtil jsonUtil = new JsonUtil();
        // When the test JSON turns the instruction screen off, this falls straight through to the
        // execution stage, so every caller asking for instructions may land on execution instead.
        if (jsonUtil.isInstructionScreenON(this,testJson)){
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // The previous stage's fragment is finished before the execution fragment replaces it; on
        // the first launch there is no fragment, so the null check skips this.
        if (fragment!=null) fragment.finishFragment();
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // Passes this activity as the listener, so the answer to the request arrives at onSuccess
        // or onFailed below.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess");
        try {
            // After a grant the fragment continues by showing its instruction dialog; with no
            // fragment to continue, the test ends indeterminate with status 10003.
            if (fragment!=null) fragment.showInstructionDialog();
            else buildIndeterminateResult(10003,118, null,new Exception("Fragment is null"));
        }catch (Exception e){
            buildIndeterminateResult(10003,118, null,e);
        }
    }

    @Override
    public void onFailed() {
        if (fragment!=null) {
            fragment.finishFragment();
        }
        // A denied permission ends the test as indeterminate with reason code 107 rather than the
        // 118 used by the error paths.
        buildIndeterminateResult(2, 107, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFailed ", "permission denied");
    }

    @Override
    public void ExecutionDone(Object object) {
        // Only a Result payload is accepted and stored in completeTestResult, which
        // initStatusConfiguration and StatusShowResult read later; any other object, including
        // null, ends the test indeterminate without an exception.
        if (object instanceof Result){
            Result result = (Result) object;
            completeTestResult = buildResult(result.getTestResult(),result.getReasonCode(),result.getData(),result.getException());
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "completeTestResult "+completeTestResult.toJSON());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2,118,null,null);
        }
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment!=null) fragment.finishFragment();
            // BOH mode and results failing isCurrentResultValid bypass the status screen and
            // confirm completeTestResult directly; only a valid result opens the status fragment.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else if (isCurrentResultValid(completeTestResult)) {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            } else setTestConfirmResult(completeTestResult);
        }
        catch (Exception e){
            buildIndeterminateResult(10003,118,null,e);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "excp"+e.getMessage());
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment!=null) fragment.finishFragment();
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment!=null) fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment!=null) fragment.finishFragment();
        // The reason code comes from the fragment, unlike the fixed 118 used for errors.
        buildIndeterminateResult(2, reasonCode,null,null);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment!=null)fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118,null,e);
        }
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // The instruction and execution pass/fail actions leave the fragment in place and only
        // build the result, whereas the status actions below finish the fragment first.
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
        if (fragment!=null) fragment.finishFragment();
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment!=null) fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", ""+exception);
        if (fragment!=null) fragment.finishFragment();
        buildIndeterminateResult(2, 118,null,exception);
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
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
     * Left empty, so the system back button is ignored and backing out only happens through the
     * toolbar handler that calls backPressed.
     */
    @Override
    public void onBackPressed() {
    }
}
