/*
 * Hosts one SDK test in a container that steps through fragment screens: instructions when
 * testJson enables them, then execution, then status, opened by updateFragment with steps 0, 1 and
 * 2. onCreate sets the layout, hooks the toolbar back view and the close-all button, and
 * launchTest chooses where to start. Callbacks from the fragment move the flow forward, and
 * completeTestResult carries the execution outcome from ExecutionDone to the status step. Failures
 * during a transition are caught and reported as indeterminate results.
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

public class FragmentContainerSignal2Activity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener,RequestPermissionListener {
    /**
     * Tag used by this container's LoggerSDK calls.
     */
    public static final String TAG = "ContainerSim2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initSelf runs updateToolBar and attaches click listeners.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        // Logs mTestId at startup, so each container's log shows which test it runs.
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"===initSelf==="," TestID " +mTestId);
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
        // If configuring or choosing the first screen throws, the test ends immediately as
        // indeterminate, with the exception attached.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"onCreate "," Exception  " +e.getMessage());
            buildIndeterminateResult(2,118,null,e);
        }
    }

    /**
     * BOH mode ignores any stored result and begins at instructions. Outside it, a valid stored
     * result is rebuilt and shown at the status step; without one the test begins at instructions.
     */
    private void launchTest() throws Exception {
        if(isBOHMode()) {
            initInstructionConfigurations();
        } else{
            if(isValidResultPresent()){
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }
    }


    /**
     * Empty on purpose, so the system Back key does not run the default Activity handling; the
     * toolbar back view drives navigation instead.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Stops the fragment's work without finishing it; callers finish the fragment themselves.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            fragment.terminateExecution();
        }
    }

    /**
     * In CONFIRM or RUN, the run is stopped and the flow goes back to instructions. In SHOW, the
     * fragment closes and a back-press result is set. Other states do nothing.
     */
    @Override
    public void backPressed() {

        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"backPressed","");
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2,118,null,e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }

    }

    /**
     * Stops the work, closes the fragment, then reports the close-all result, in that order.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"closeAll","");
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();

    }


    @Override
    public void initInstructionConfigurations() throws Exception {
        // The instruction screen is optional per testJson; when it is disabled, execution starts
        // right away.
        boolean canShowInstruction = new JsonUtil().isInstructionScreenON(this, testJson);

        if (canShowInstruction) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        // Closes any previous screen before opening execution at step 1.
        if (fragment != null) {
            fragment.finishFragment();
        }

        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);

    }


    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initStatusConfiguration","");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // The result skips the status screen in BOH mode or when completeTestResult fails
            // isCurrentResultValid, and is confirmed directly; only a valid result outside BOH
            // mode opens step 2.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                if (isCurrentResultValid(completeTestResult)) {
                    setStatusDefaultConfig();
                    updateFragment(mTestId, 2);
                } else {
                    setTestConfirmResult(completeTestResult);
                }
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }

    }

    /**
     * The activity itself receives the permission outcome through onSuccess or onFailed.
     */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }


    /**
     * After permissions are granted, the fragment shows its instruction dialog. A missing fragment
     * ends the test indeterminate, and so does an exception.
     */
    @Override
    public void onSuccess() {
        try {

            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                Exception e = new Exception("Fragment is null");
                buildIndeterminateResult(10003, 118, null, e);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * Denied permissions close the fragment and end the test with reason 107.
     */
    @Override
    public void onFailed() {
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,107,null,null);
    }

    /**
     * The instruction step finished, so execution begins.
     */
    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2,118,null,e);
        }
    }


    /**
     * A non-Result object, including null, ends the test indeterminate. Otherwise the parts are
     * rebuilt into completeTestResult before the status step reads it.
     */
    @Override
    public void ExecutionDone(Object result) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"ExecutionDone","");
        if(result instanceof  Result){
            Result executionResult = (Result)result;
            completeTestResult = buildResult(executionResult.getTestResult(), executionResult.getReasonCode(), executionResult.getData(), executionResult.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2,118,null,null);
        }

    }

    /**
     * Confirms the Result supplied by the status fragment, not the stored completeTestResult.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusDone","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    /**
     * Shows completeTestResult inside the open status fragment without closing it.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusShowResult","");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode){
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSkip","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,reasonCode,null,null);
    }

    @Override
    public void actionIFail(int status) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionIFail","");
        buildFailResultForTest(status);
    }

    @Override
    public void actionEPass(int status) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEPass","");
        buildPassResultForTest(status);
    }

    @Override
    public void actionEFail(int status) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEFail","");
        buildFailResultForTest(status);
    }


    /**
     * The S actions finish the fragment before using the status result builders.
     */
    @Override
    public void actionSFail(int status) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSFail","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(status);
    }

    @Override
    public void actionSPass(int status) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSPass","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(status);

    }


    /**
     * Goes back to the instruction step, or straight to a new execution screen if testJson
     * disables instructions.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionRepeat","");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2,118,null,e);
        }
    }


    /**
     * Closes the fragment and reports its error as an indeterminate result.
     */
    @Override
    public void fragmentError(Exception e){
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"fragmentError","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,118,null,e);
    }



    /**
     * These lifecycle overrides only call through to the superclass.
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
