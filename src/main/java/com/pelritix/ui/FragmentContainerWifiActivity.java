/*
 * Runs one test as a sequence of fragment phases. updateFragment is called with 0 for
 * instructions, 1 for execution and 2 for status. onCreate wires the toolbar buttons, runs
 * initConfigurations and then launchTest to pick the first phase. From then on, fragment callbacks
 * and permission results move the flow forward. All of these share the inherited fragment,
 * testExecution, completeTestResult, mTestId and testJson, and every failure path ends the test
 * through buildIndeterminateResult.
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
 * Acts as both the fragment's interaction listener and the permission listener, so phase changes
 * and permission outcomes all land in this activity.
 */
public class FragmentContainerWifiActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerWifi";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initSelf, which attaches click listeners to the toolbar views.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "");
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

        // Any exception from configuration or launch, including one thrown while the first
        // fragment is built, is logged and turned into an indeterminate result with codes 2 and
        // 118 rather than escaping onCreate.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  "+e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts at instructions, even when a valid result exists. Otherwise a stored
     * valid result skips straight to the status phase. For example, outside BOH mode with no valid
     * result, the flow goes to instructions.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", "");
        if(isBOHMode()){
            initInstructionConfigurations();
        }else {
            if(isValidResultPresent()){
                buildResultForTest();
                initStatusConfiguration();
            }else {
                initInstructionConfigurations();
            }
        }
    }

    /**
     * Stops whatever logic the current fragment is running; does nothing when there is no fragment
     * yet.
     */
    private void terminateLogicClassExecution() {

        if (fragment != null) {
            fragment.terminateExecution();
        }
    }


    /**
     * Only CONFIRM, RUN and SHOW react, and any other state ignores the press. CONFIRM and RUN
     * stop the running logic and restart from instructions. A failure there ends the test as
     * indeterminate.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                // Logic is stopped before the fragment is finished, and only then is the
                // instruction phase rebuilt, which may create a new fragment.
                terminateLogicClassExecution();
                if (fragment != null)
                    fragment.finishFragment();
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null)
                fragment.finishFragment();
            // In SHOW state a back press ends the test with the back-press result instead of
            // restarting.
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // Unlike backPressed, this runs in every testExecution state.
        terminateLogicClassExecution();
        if (fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        JsonUtil jsonUtil = new JsonUtil();
        // A true value shows the instruction fragment (index 0); false skips directly to the
        // execution phase.
        boolean isInstructionHideCONFIG = jsonUtil.isInstructionScreenON(this, testJson);
        if (isInstructionHideCONFIG) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        // Any current fragment, such as the instruction one, is finished before the execution
        // fragment (index 1) replaces it.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null)
                fragment.finishFragment();

            // In BOH mode the status screen is never shown and completeTestResult goes straight to
            // confirmation. Outside BOH mode the status fragment (index 2) appears only for a
            // result that isCurrentResultValid accepts.
            if(isBOHMode()){
                setTestConfirmResult(completeTestResult);
            }else{
                if(isCurrentResultValid(completeTestResult)){
                    setStatusDefaultConfig();
                    updateFragment(mTestId, 2);
                }
                else{
                    setTestConfirmResult(completeTestResult);
                }
            }

        }catch (Exception e){
            // Failures in this phase pass 10003 as the first argument, where the other handlers
            // here pass 2.
            buildIndeterminateResult(10003, 118, null, e);
        }

    }

    @Override
    public void RequestPermission(String[] permissions) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "");
        // Passing this activity as the listener routes the outcome to onSuccess or onFailed.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
        try {
            // Once permission is granted, the current fragment shows its instruction dialog; with
            // no fragment the test ends indeterminate with a synthetic exception.
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }

        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null)
            fragment.finishFragment();
        // A denied permission ends the test as indeterminate with reason 107.
        buildIndeterminateResult(2, 107, null, null);
    }


    @Override
    public void InstructionDone() {
        // A failure starting execution ends the test as indeterminate.
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object object) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // Only a Result moves the test on; any other object ends it as indeterminate.
        // completeTestResult must be assigned before initStatusConfiguration, which reads it.
        if (object instanceof Result) {
            Result res = (Result) object;
            completeTestResult = buildResult(res.getTestResult(), res.getReasonCode(), res.getData(), res.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null)
            fragment.finishFragment();
        // Confirms the Result handed in by the status fragment, not completeTestResult.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // Shows completeTestResult, which ExecutionDone sets before the status phase starts.
        if (fragment != null)
            fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null)
            fragment.finishFragment();
        // The caller's reason code is passed through unchanged as the indeterminate reason.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // Instruction and execution pass/fail actions leave the fragment running, while the status
        // actions below finish it first.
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
        if (fragment != null)
            fragment.finishFragment();
        // Status-phase outcomes go to the status variants of the result builders.
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);

    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null){
                fragment.finishFragment();
            }

            // Restarts at instructions, or at execution when the instruction screen is off.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null)
            fragment.finishFragment();
        // The fragment's own exception is kept in the indeterminate result.
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void onResume() {
        // These lifecycle overrides only delegate to the superclass.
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
     * Ignoring the system back key leaves the toolbar title, through backPressed, as the only back
     * path.
     */
    @Override
    public void onBackPressed() {
        //Override for Do Nothing
    }
}
