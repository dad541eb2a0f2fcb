/*
 * Runs one performance test by hosting instruction, execution and status fragments in turn (stage
 * index 0, 1 and 2 passed to updateFragment) and converting the fragment callbacks into a final
 * test result. onCreate sets the container layout, wires the toolbar controls and calls
 * initConfigurations then launchTest to choose the first stage. All stage methods and callbacks
 * share inherited state: the hosted fragment, testExecution, completeTestResult, mTestId and
 * testJson. The execution fragment's Result becomes completeTestResult, which the status stage
 * shows or, in BOH mode, confirms directly. Unlike the OTG container, pressing back while the test
 * is running leaves the test instead of restarting it.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

/**
 * It is a Container activity which controls the hosting of Fragments over a SDK Activity.
 * Its prime functions,
 * Initialize and configure the Fragments
 * Communicate with the underlying Fragment via OnFragmentInteractionListener
 * Control and Proceed with the Test results.
 */
public class FragmentContainerPerformanceTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    /**
     * Log tag for the LoggerSDK calls; ExecutionDone additionally writes to the platform log under
     * its own PERFORMANCE tag.
     */
    public static final String TAG = "ContainerPerformance";


    /**
     * The layout is set before initSelf so the toolbar views are in place when their click
     * listeners are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * launchTest runs only when initConfigurations returns normally; an exception from either is
     * logged at INFO under the label onCreate and ends the test as indeterminate with codes 2 and
     * 118.
     */
    private void initSelf() {

        // Inflate the Tool Bar
        updateToolBar();

        // Set the Click Listener for the back title
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        // Set the Click Listener for the close button
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });

        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate ", " Exception  "+ e.getMessage());
            buildIndeterminateResult(2,118,null,e);
        }

    }

    /**
     * BOH mode is checked before stored results, so in BOH mode a valid stored result is ignored
     * and the instructions start; outside BOH a valid result goes straight to the status stage.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest ", "");
        // Check if the test is launched from the BOH
        if(isBOHMode()) {
            initInstructionConfigurations(); // If launched from the BOH start with the instructions.
        // If it is user flow check if valid results are present, proceed to Show result
        } else if(isValidResultPresent()){
            buildResultForTest();
            initStatusConfiguration();
        // If no results are present read test JSON and proceed with Instruction and execution
        } else {
            initInstructionConfigurations();
        }

    }

    /**
     * Logs and stops the hosted fragment's test logic only when a fragment exists.
     */
    private void terminateLogicClassExecution(){
        if(fragment != null){
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution ", "");
            fragment.terminateExecution();
        }
    }


    /**
     * Only CONFIRM restarts at the instruction stage. SHOW and RUN both stop the test logic, close
     * the fragment and report the back-press result, so backing out mid-run abandons the test
     * rather than repeating it. Any other testExecution value does nothing.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if(testExecution == TestExecution.CONFIRM) {
            try {
                terminateLogicClassExecution();
                if(fragment != null)
                fragment.finishFragment();
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }else if(testExecution == TestExecution.SHOW || testExecution == TestExecution.RUN){
            terminateLogicClassExecution();
            if(fragment != null)
            fragment.finishFragment();
            setBackPressResult();
        }

    }

    /**
     * Acts regardless of stage, in the same order as backPressed: stop the logic, close the
     * fragment, then report.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if(fragment != null)
        fragment.finishFragment();
        setCloseAllResults();
    }

    /**
     * Stage 0 is hosted only when testJson enables the instruction screen; otherwise execution
     * starts straight away. No fragment is finished here, so callers that replace a live fragment
     * finish it first.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * Closing the current fragment here lets InstructionDone hand over without finishing the
     * instruction fragment itself.
     */
    @Override
    public void initExecutionConfigurations() throws Exception{
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /**
     * Exceptions are caught here, logged and turned into an indeterminate result with codes 10003
     * and 118, so callers such as ExecutionDone need no handler.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if(fragment != null)
                fragment.finishFragment();

            // BOH mode skips the status screen and confirms completeTestResult straight away.
            if(isBOHMode()){
                setTestConfirmResult(completeTestResult);
            }else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration ", "excep "+ e.getMessage());
            buildIndeterminateResult(10003,118,null,e);
        }
    }

    /*
     * This initiates the test to request for the permissions to be granted in case any permissions are
      * missing or declined
     **/
    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is passed both as the calling activity and as the callback target.
        handlePermission(this,permissions,this);
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onSuccess", "");
        // A missing fragment ends the test as indeterminate with a newly created "Fragment is
        // null" exception, since there is no dialog to show.
        try {
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003,118,null,new Exception("Fragment is null"));
            }
        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onSuccess", "excep "+ e.getMessage());
            buildIndeterminateResult(10003,118,null,e);
        }
    }

    /**
     * Denied permissions close the fragment and end the test as indeterminate with reason code
     * 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed ");
        if(fragment != null)
        fragment.finishFragment();
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        // A failure here ends the test as indeterminate.
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "");
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Only a Result advances; null or any other type ends the test as indeterminate with codes 2
     * and 118. buildResult rebuilds the four parts into completeTestResult, and both the incoming
     * and the built results are logged as JSON before initStatusConfiguration uses them.
     */
    @Override
    public void ExecutionDone(Object o) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        if (o instanceof Result) {
            final Result result = (Result) o;
            Log.e("PERFORMANCE","ExecutionDone  result "+result.toJSON());
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());
            Log.e("PERFORMANCE","ExecutionDone  completeTestResult "+completeTestResult.toJSON());

            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    /**
     * The status fragment's own Result is confirmed, not completeTestResult; it is logged as JSON
     * first.
     */
    @Override
    public void StatusDone(Result r) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "result " + r.toJSON());
        if(fragment != null)
        fragment.finishFragment();
        setTestConfirmResult(r);
    }

    /**
     * Shows completeTestResult in the current fragment without changing stage; nothing happens
     * without a fragment.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if(fragment != null)
        fragment.showResult(completeTestResult);
    }

    /**
     * The fragment's reason code is kept, with the first code fixed at 2.
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if(fragment != null)
        fragment.finishFragment();
        buildIndeterminateResult(2, reasonCode, null, null);
    }
    /**
     * actionIFail, actionEPass and actionEFail build the result without closing the fragment here;
     * actionIFail and actionEFail make the same call.
     */
    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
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
    /**
     * Closes the fragment before calling the status-stage fail builder; actionSPass does the same
     * with the pass builder.
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if(fragment != null)
        fragment.finishFragment();
        buildFailResultForTestStatus(reasonCode);

    }
    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if(fragment != null)
        fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }
    /**
     * Closes the fragment and restarts from the instructions. An exception ends the test indeterminate.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if(fragment != null)
            fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Fragment-reported errors close the fragment and end the test as indeterminate with codes 2
     * and 118, keeping the exception.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if(fragment != null)
        fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }

    /**
     * This and the following lifecycle overrides only delegate to the superclass.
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
     * Back navigation happens only through the toolbar back title and the stage checks in
     * backPressed.
     */
    @Override
    public void onBackPressed() {
        // Overridden ignore the back press key.
    }
}
