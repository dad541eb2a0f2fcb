/*
 * Runs a watch vibration test as three fragment steps: instruction (0), execution (1) and status
 * (2), and turns the fragment's callbacks into a final test result. onCreate sets the layout,
 * wires the toolbar back and close buttons, loads the configuration and calls launchTest, which
 * picks the first step from BOH mode and any stored valid result. Each step method updates the
 * toolbar title, applies that step's default configuration and opens the step's fragment through
 * updateFragment with the step index. The inherited fragment, testExecution and completeTestResult
 * fields carry state between the steps and the callbacks, and failures end the test through
 * buildIndeterminateResult.
 */
package com.pelritix.watch.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerVibrationActivityWatch extends SDKContainerActivityWatch implements ParentFragment.OnFragmentInteractionListener,
        RequestPermissionListener {

    public static final String TAG = "ContainerVibration";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "initSelf", " ");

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

        // Both calls share one try, so a failure while loading the configuration or opening the
        // first step ends the test as indeterminate with reason code 118 and the exception
        // attached.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118,null,e);
        }
    }

    /**
     * In BOH mode the test starts at the instruction step even if a valid result is stored.
     * Otherwise a stored valid result is rebuilt and sent straight to the status step, skipping
     * instruction and execution; with none, the flow starts at the instruction step.
     */
    private void launchTest() throws Exception{
      if(isBOHMode()){
          initInstructionConfigurations();
      } else {
          if (isValidResultPresent()) {
              buildResultForTest();
              initStatusConfiguration();
          }else {
              initInstructionConfigurations();
          }
      }
    }


    /**
     * Stops the current fragment's running logic, if there is a fragment; callers run this before
     * finishing the fragment.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "backPressed", "");

        // In the CONFIRM or RUN states, back stops the test and returns to the instruction step
        // instead of leaving. In SHOW it finishes the fragment and reports the back-press result.
        // In any other state it does nothing.
        if(testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            // An exception here ends the test as indeterminate.
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            }catch (Exception e){
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }else if(testExecution == TestExecution.SHOW){
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "closeAll", "");
        // Order matters here: stop the running logic, finish the fragment, then report the
        // close-all result.
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        updateToolBarTitle(0);
        // When the test JSON turns the instruction screen off, the flow falls straight through to
        // the execution step. This method does not finish the current fragment, so callers that
        // replace a live fragment, such as backPressed and actionRepeat, finish it first.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }else {
            initExecutionConfigurations();
        }

    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        updateToolBarTitle(1);
        // Any fragment from the instruction step is finished before the step-1 execution fragment
        // is opened.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            updateToolBarTitle(2);
            if (fragment != null) {
                fragment.finishFragment();
            }
            // In BOH mode the status screen is skipped and completeTestResult is reported at once;
            // otherwise the step-2 status fragment is shown. An exception here is reported as
            // indeterminate with 10003 as the first argument and reason 118.
            if(isBOHMode()){
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permission) {
        // The activity passes itself as both the context and the listener, so the outcome comes
        // back through onSuccess or onFailed.
        handlePermission(this, permission, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this,Log.INFO, TAG, "RequestPermission onSuccess", " ");
            // Once permissions are granted, the current fragment shows its instruction dialog.
            // With no fragment, the test ends as indeterminate with a "Fragment is null"
            // exception.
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
        if (fragment != null) {
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "RequestPermission onFailed", " ");
        // Denied permissions end the test as indeterminate with reason code 107 and no exception.
        buildIndeterminateResult(2, 107,null,null);
    }

    /**
     * Any exception ends the test as indeterminate with reason code 118.
     */
    @Override
    public void InstructionDone() {
        try {
            LoggerSDK.getInstance().log(this,Log.INFO, TAG, "InstructionDone ", " ");
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "ExecutionDone", "");
        // Only a Result carries the outcome. Its test result, reason code, data and exception are
        // rebuilt into completeTestResult before the status step opens. Any other object, null
        // included, ends the test as indeterminate with reason 118.
        if (result instanceof Result) {
            Result result1 = (Result) result;
            completeTestResult = buildResult(result1.getTestResult(), result1.getReasonCode(), result1.getData(), result1.getException());
            initStatusConfiguration();
        }else {
            buildIndeterminateResult(2, 118,null,null);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Reports the Result handed back by the status fragment rather than completeTestResult.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            // Asks the status fragment to display whatever is held in completeTestResult.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Skip ends the test as indeterminate with the caller's reason code.
        buildIndeterminateResult(2, reasonCode,null,null);
    }

    /**
     * The instruction- and execution-stage pass/fail actions below only build the result; unlike
     * skip and the status actions, they do not finish the fragment first.
     */
    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    /**
     * Status-stage fail and pass finish the status fragment before building the status result.
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    /**
     * Discards the current fragment and restarts from the instruction step. An exception ends the
     * test as indeterminate.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionRepeat", "");
        try{
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        }catch (Exception e){
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // An error reported by a fragment finishes that fragment and ends the test as
        // indeterminate with reason 118, carrying the fragment's exception.
        buildIndeterminateResult(2, 118,null,e);
     }

    // The system back key is ignored; navigation goes through the toolbar back button.
    @Override
    public void onBackPressed() {
    }

    /**
     * The lifecycle overrides below only delegate to the base class.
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
