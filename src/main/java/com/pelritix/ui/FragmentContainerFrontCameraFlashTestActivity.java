/*
 * Runs one device test, identified by mTestId, inside a container activity by stepping through
 * instruction, execution and status fragments as the hosted fragment and the permission handler
 * call back. onCreate sets the layout, wires the toolbar back and close-all views, loads
 * configuration and launches the test: BOH mode always starts at instructions, otherwise a valid
 * stored result goes straight to status and anything else starts at instructions. ExecutionDone
 * stores the fragment's outcome in the shared completeTestResult field, which
 * initStatusConfiguration and StatusShowResult read later. Most transitions finish the current
 * fragment before loading the next, and most failures end the test through
 * buildIndeterminateResult.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

/**
 * Implements both fragment and permission callbacks, so the hosted fragment drives every screen
 * change and permission outcomes return here through handlePermission.
 */
public class FragmentContainerFrontCameraFlashTestActivity extends SDKContainerActivity implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerFrontFlash";

    /**
     * On create override
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initSelf, which updates the toolbar and attaches click
        // listeners to the back title and close-all views.
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * initialize class activity
     */
    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "initSelf"," TestID " + mTestId);

        // The toolbar back view goes through backPressed; onBackPressed does nothing here, so the
        // hardware back key has no effect on the flow.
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

        // initConfigurations runs before launchTest, whose branch checks rely on the loaded test
        // state; an exception from either ends the test with codes 2 and 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(this,android.util.Log.ERROR, TAG, "initSelf ", "Excp " + exception.getMessage());
            buildIndeterminateResult(2, 118, null, exception);
        }
    }

    /**
     * Method to start the test
     *
     * @throws Exception
     * exception
     */
    private void launchTest()throws Exception{
        // launch Test depending on the scenario( BOH with/without instruction screen) v/s (Non-BOH)
        if (isBOHMode())//BOH mode
            initInstructionConfigurations();
        else//Non BOH Mode
        {
            // buildResultForTest
            if (isValidResultPresent()) {
                // A stored valid result is rebuilt and taken straight to the status step, skipping
                // instructions and execution.
                buildResultForTest();
                initStatusConfiguration();
            }
            else
                initInstructionConfigurations();// go for Instruction screen
        }
    }

    /**
     * terminate logic class execution
     */
    private void terminateLogicClassExecution(){
        // Called from backPressed and closeAll; with no fragment loaded nothing is stopped.
        if(fragment != null){
            LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "terminateLogicClassExecution"," ");
            fragment.terminateExecution();
        }
    }

    /**
     * on back pressed
     */
    @Override
    public void onBackPressed() {
        // This method is intentionally empty as there's no need to perform any action
        // on back button press in the current context.
    }

    /**
     * on backPressed
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "backPressed","");
        // In CONFIRM or RUN the running logic is stopped and the flow restarts at instructions, or
        // at execution when instructions are off. Exceptions here end the test as indeterminate.
        if(testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN){
            try {
                terminateLogicClassExecution();
                if(fragment !=null)
                    fragment.finishFragment();
                initInstructionConfigurations();
            }catch (Exception e){
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }else if(testExecution == TestExecution.SHOW){
            // In SHOW the fragment is finished without stopping any logic, and the back-press
            // result is reported; any other state ignores the back action.
            if(fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    /**
     * on close All
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "closeAll","");
        // Close-all stops the logic, finishes the fragment and reports, whatever state
        // testExecution is in.
        terminateLogicClassExecution();
        if(fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "initInstructionConfigurations ", "");
        // With the instruction screen on, fragment index 0 is loaded; with it off, execution
        // starts at once, as if InstructionDone had been called.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) { // check for instruction screen is on or off
            // if the test has to a instruction screen
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else { // if the test has no instruction screen
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "initExecutionConfigurations ", "");
        // The current fragment, such as the instruction screen, is finished before the execution
        // fragment is loaded at index 1.
        if(fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if(fragment != null) {
                fragment.finishFragment();
            }
            // In BOH mode the stored result is confirmed directly and no status screen is shown.
            if (isBOHMode())
            {
                // set Test Confirm results
                setTestConfirmResult(completeTestResult);
            } else {
                if(completeTestResult != null ) {
                    // Any test result other than 2, for example 1, loads the status fragment at
                    // index 2; a result of 2 skips the status screen and is confirmed directly.
                    if (completeTestResult.getTestResult() != 2) {
                        setStatusDefaultConfig();
                        updateFragment(mTestId, 2);
                    } else {
                        // set Test Confirm results
                        setTestConfirmResult(completeTestResult);
                    }
                }else{
                    // Reaching status with no stored result ends the test with codes 10003 and
                    // 118.
                    buildIndeterminateResult(10003, 118,null,null);
                }
            }
        } catch (Exception exception) {
            // Exceptions while finishing the fragment or loading the status screen end the test
            // with the same codes.
            buildIndeterminateResult(10003, 118,null, exception);
        }
    }

    /**
     * RequestPermission
     *
     * @param permissions list of permissions
     */
    @Override
    public void RequestPermission(String[] permissions) {
        // Passing this as the listener routes the permission outcome back to onSuccess or
        // onFailed.
        handlePermission(this,permissions,this);
    }

    /**
     * permission granted
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "RequestPermission ", "onSuccess");
            if(fragment !=null) {
                // Once permission is granted the loaded fragment shows its instruction dialog; a
                // missing fragment ends the test with codes 10003 and 118.
                fragment.showInstructionDialog();
            }else {
                buildIndeterminateResult(10003, 118,null , new Exception("Fragment is null"));
            }
        } catch (Exception exception) {
            buildIndeterminateResult(10003, 118,null , exception);
        }
    }

    /**
     * permission denied
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "RequestPermission ", "onFailed");
        // A denied permission ends the test with codes 2 and 107, leaving the fragment untouched.
        buildIndeterminateResult(2, 107,null, null);
    }

    /**
     * on Instruction Done
     */
    @Override
    public void InstructionDone() {
        try {
            // Moving to execution finishes the instruction fragment first, inside
            // initExecutionConfigurations.
            initExecutionConfigurations();
        } catch (Exception exception) {
            exception.printStackTrace();
            buildIndeterminateResult(2, 118, null, exception);
        }
    }

    /**
     * on Execution done
     *
     * @param  object the Result from android activity
     */
    @Override
    public void ExecutionDone(Object object) {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "ExecutionDone", "");
        // Only a Result is accepted; any other object, null included since instanceof is false for
        // null, ends the test with codes 2 and 118.
        if(object instanceof  Result){
            Result result = (Result)object;
            // completeTestResult is replaced with a result built from the four Result fields, and
            // initStatusConfiguration then decides from it between the status screen and direct
            // confirmation.
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(),result.getData(),result.getException());
            LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "ExecutionDone ", "completeTestResult "+completeTestResult.toJSON());
            initStatusConfiguration();
        }else {
            buildIndeterminateResult(2, 118,null, null);
        }
    }

    /**
     * on Status done
     *
     * @param result test result
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "StatusDone", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        // Confirms the result handed over by the status fragment, not the stored
        // completeTestResult.
        setTestConfirmResult(result);
    }

    /**
     * on StatusShowResult
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "StatusShowResult", "");
        if(fragment != null) {
            // Hands the stored result back to the status fragment for display; nothing happens
            // without a fragment.
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * on actionSkip
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "actionSkip", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        // The fragment's reasonCode is passed through unchanged with code 2.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    /**
     * on actionIFail
     */
    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "actionIFail", "");
        // The instruction and execution fail and pass actions leave the fragment loaded and leave
        // finishing to the base-class result builders, unlike the status actions below.
        buildFailResultForTest(reasonCode);
    }

    /**
     * on actionEPass
     */
    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    /**
     * on actionEFail
     */
    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    /**
     * on actionSFail
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "actionSFail", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        // Status actions finish the fragment first, then use the status-specific result builders.
        buildFailResultForTestStatus(reasonCode);
    }

    /**
     * on actionSPass
     */
    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "actionSPass", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }
    /**
     * on actionRepeat
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "actionRepeat", "");
        try {
            if(fragment != null) {
                fragment.finishFragment();
            }
            // Repeat restarts at the instruction step, or at execution when instructions are off.
            initInstructionConfigurations();
        }catch (Exception exception){
            exception.printStackTrace();
            buildIndeterminateResult(2, 118, null, exception);
        }
    }
    /**
     * on fragmentError catch
     */
    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "fragmentError", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        // A fragment error finishes the fragment and ends the test with codes 2 and 118, keeping
        // the reported exception.
        buildIndeterminateResult(2, 118,null, exception);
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
}
