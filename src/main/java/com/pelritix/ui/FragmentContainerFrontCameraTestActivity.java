/*
 * Runs one device test, identified by mTestId, in a container activity that moves between
 * instruction, execution and status fragments as the hosted fragment and the permission handler
 * call back. Startup registers the window layout listener, updates the toolbar, wires the back and
 * close-all views, loads configuration and launches by the same rules as BOH and stored-result
 * checks. ExecutionDone ignores its argument, so outcomes arrive only through the action
 * callbacks, and in non-BOH mode the status fragment is loaded without inspecting
 * completeTestResult. Back press always finishes the current fragment first, then restarts from
 * instructions in CONFIRM or reports a back-press result in SHOW or RUN.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerFrontCameraTestActivity extends SDKContainerActivity implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerFrontCam";

    /**
     * On create override
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * initialize class activity override
     */
    private void initSelf() {
        // The window layout listener is registered before the toolbar update and before any
        // fragment is loaded.
        setUpWindowLayoutInfoListener();
        updateToolBar();
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "initSelf", " TestID " + mTestId);
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        // Close-all finishes the fragment and reports without stopping any running logic first.
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });

        // An exception from loading configuration or launching ends the test with codes 2 and 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(this,android.util.Log.ERROR, TAG, "initSelf ", "Exception " + exception.getMessage());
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
                // A stored valid result goes straight to the status step; note that BOH mode never
                // takes this shortcut.
                buildResultForTest();
                initStatusConfiguration();
            }
            else
                initInstructionConfigurations();// go for Instruction screen
        }
    }

    /**
     * set Execution Default Config
     */
    @Override
    public void setExecutionDefaultConfig() {
        // Puts the flow in RUN, so a back press during execution reports a back-press result
        // instead of restarting.
        testExecution = TestExecution.RUN;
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
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "backPressed", "");
        // The fragment is finished before the state check, so in any state other than CONFIRM,
        // SHOW or RUN it is still closed but nothing new is loaded or reported.
        if (fragment != null) {
            fragment.finishFragment();
        }
        // CONFIRM restarts at the instruction step, or at execution when instructions are off.
        if (testExecution == TestExecution.CONFIRM) {
            try {
                initInstructionConfigurations();
            } catch (Exception exception) {
                exception.printStackTrace();
                buildIndeterminateResult(2, 118, null, exception);
            }
        } else if (testExecution == TestExecution.SHOW || testExecution == TestExecution.RUN) {
            //Set result
            setBackPressResult();
        }
    }

    /**
     * on close All
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "CloseAll", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "initInstructionConfigurations", " ");
        // With the instruction screen on, fragment index 0 is loaded; with it off, execution
        // starts at once.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) { // check for instruction screen is on or off
            // if the test has to a instruction screen
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "initExecutionConfigurations", " ");
        // The current fragment is finished before execution state is set to RUN and fragment index
        // 1 is loaded.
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
            // In BOH mode the stored result is confirmed directly; otherwise the status fragment
            // at index 2 is always loaded.
            if (isBOHMode()) {
                // set Test Confirm results
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);

            }
        }catch (Exception exception){
            // Exceptions while finishing or loading end the test with codes 10003 and 118.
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
        // Passing this as the listener routes the permission outcome to onSuccess or onFailed.
        handlePermission(this, permissions, this);
    }

    /**
     * permission granted
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "RequestPermission", "onSuccess");
            if(fragment !=null) {
                // After permission is granted the fragment shows its instruction dialog; with no
                // fragment, the test ends with codes 10003 and 118.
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
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "RequestPermission", "onFailed");
        // A denied permission finishes the fragment, then ends the test with codes 2 and 107.
        if(fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107,null, null);
    }
    /**
     * on Instruction Done
     */
    @Override
    public void InstructionDone() {
        try {
            // Exceptions from starting execution end the test as indeterminate.
            initExecutionConfigurations();
        } catch (Exception exception) {
            exception.printStackTrace();
            buildIndeterminateResult(2, 118, null, exception);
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
        // Confirms the result handed over by the status fragment.
        setTestConfirmResult(result);
    }
    /**
     * on StatusShowResult
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this,android.util.Log.INFO, TAG, "StatusShowResult", "");
        if(fragment != null) {
            // The stored completeTestResult is handed to the status fragment for display.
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
        // Instruction and execution actions leave the fragment loaded and leave finishing to the
        // base-class result builders.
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
        // Status actions finish the fragment first, then use the status-specific builders.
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
        // Repeat finishes the fragment and restarts at instructions; a failure ends the test with
        // codes 2 and 118.
        try {
            if(fragment != null) {
                fragment.finishFragment();
            }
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
        // the exception.
        buildIndeterminateResult(2, 118,null, exception);
    }
    /**
     * on Execution done
     *
     * @param object the Result from android activity
     */
    @Override
    public void ExecutionDone(Object object) {
        // This method is intentionally empty as there's no need to perform any action
        // on Execution done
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
    public void onStop() {
        super.onStop();
    }

}
