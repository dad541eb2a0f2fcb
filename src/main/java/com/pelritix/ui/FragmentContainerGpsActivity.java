package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

/**
 * This class represent the Activity for Gps test
 */
public class FragmentContainerGpsActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    /**
     * Tag for class name
     */
    public static final String TAG = "ContainerGps";

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState contains the Activity's previously frozen state, if there was one
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because initSelf updates the toolbar and attaches click
        // listeners to its views.
        setContentView(com.pelritix.R.layout.sdk__container_layout);

        initSelf();
    }
    /**
     * This method helps to initialize the UI and test execution according to given configuration
     */
    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "===initSelf===", " TestID "+mTestId);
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
        // Any exception while loading the configuration or picking the first screen ends the test
        // as indeterminate instead of escaping onCreate.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR,TAG, "onCreate ", " Exception  "+e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * Method to control the UI and further process
     * @throws Exception exception when test is not validate
     */
    private void launchTest() throws Exception {
        // BOH mode always starts at the instructions, even when a valid stored result exists.
        // Otherwise a stored valid result is rebuilt and goes straight to the status step.
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    /**
     * Stops the fragment's running test logic. Callers finish the fragment only after this, and a
     * null fragment makes it a no-op.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            //Terminate fragment logic class execution
            fragment.terminateExecution();
        }
    }

    /**
     * Method to handle back press from mobile device
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "backPressed", "");
        // Back during CONFIRM or RUN stops the test and restarts from the instruction step. During
        // SHOW it ends with the back-press result, and in any other state it does nothing.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception e) {

                // A failure while restarting ends the test as indeterminate.
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    /**
     * Method to close the Warehouse Activity
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "closeAll", "");
        // Close works from any state: the logic is stopped and the fragment finished before the
        // close-all result is set.
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }


    /**
     * Method to initialize the Instruction of test in UI and test logic ready
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        JsonUtil jsonUtil = new JsonUtil();
        // When the instruction screen is turned off in testJson, the instruction step is skipped
        // and execution starts directly.
        if (jsonUtil.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            // Stage 0 is passed on the instruction path, 1 on execution and 2 on status.
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * Method to initialize the Execution of test in UI and test logic run
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        // The current fragment, such as the instruction screen, is finished before the execution
        // fragment is shown.
        if (fragment != null) {
            fragment.finishFragment();
        }

        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /**
     * Method to initialize the Status of test in UI and user interaction ready
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // BOH mode never shows the status screen and confirms the result directly. Outside it,
            // only a valid result reaches the status screen; an invalid one is confirmed at once.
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
           // A failure while showing the status ends the test as indeterminate.
           buildIndeterminateResult(10003,118, null, e);
        }
    }


    /**
     * Request Permission for Gps test
     */
    @Override
    public void RequestPermission(String [] permissions) {
       // This activity is both the context and the listener, so onSuccess or onFailed below
       // receive the outcome.
       handlePermission(this, permissions, this);
    }

    /**
     * On success from handlePermission the fragment continues with its instruction dialog. Without
     * a fragment the test cannot go on, so it ends as indeterminate.
     */
    @Override
    public void onSuccess() {
        try {
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                Exception exception =new Exception("Fragment is null");
                buildIndeterminateResult(10003, 118, null, exception);
            }

        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * A refused permission request finishes the fragment and ends the test as indeterminate with
     * reason 107.
     */
    @Override
    public void onFailed() {
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);

    }



    /********
        > Fragment Listener call back methods
        Here methods implementations of Call back listeners from fragment
     ****/


    /**
     * This method called when Instruction Done
     */
    @Override
    public void InstructionDone() {
        // Moves from instructions to execution. A failure ends the test as indeterminate.
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * This method called when Execution Done
     */
    @Override
    public void ExecutionDone(Object result) {
        LoggerSDK.getInstance().log(FragmentContainerGpsActivity.this,Log.INFO, TAG,"ExecutionDone", "");
        // Anything other than a Result, including null, ends the test as indeterminate.
        if (result instanceof Result) {
            Result testResult = (Result) result;
            // The result is stored before initStatusConfiguration, which reads completeTestResult.
            completeTestResult = buildResult(testResult.getTestResult(), testResult.getReasonCode(), testResult.getData(), testResult.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    /**
     * This method called when Status Done
     */
    @Override
    public void StatusDone(Result Status) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Confirms the Result handed back by the status screen, which may differ from
        // completeTestResult.
        setTestConfirmResult(Status);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(FragmentContainerGpsActivity.this,Log.INFO,TAG, "StatusShowResult", "");
        if (fragment != null) {
            // Without a fragment the request is dropped.
            fragment.showResult(completeTestResult);
        }
    }



    /**
     * It will be called when user press Skip button
     * @param reason_code reason test taken for skip result
     */
    @Override
    public void actionSkip(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reason_code, null, null);  //skip testResult =2
    }

    /**
     * It will be called when user press Instruction Fail
     * @param reason_code reason test taken for fail in Instruction Screen
     */
    @Override
    public void actionIFail(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionIFail", "");
        // The instruction and execution actions build their result without finishing the fragment
        // here, unlike skip and the status actions.
        buildFailResultForTest(reason_code);
    }

    /**
     * It will be called when user press Execution Pass
     * @param reason_code reason test taken for pass result
     */
    @Override
    public void actionEPass(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionEPass", "");
        buildPassResultForTest(reason_code);
    }

    /**
     * It will be called when user press Execution Fail
     * @param reason_code reason test taken for fail in Execution Screen
     */
    @Override
    public void actionEFail(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionEFail", "");
        buildFailResultForTest(reason_code);
    }

    /**
     * It will be called when user press Status Fail
     * @param reason_code reason test taken for fail in Status screen
     */
    @Override
    public void actionSFail(int reason_code) {
        LoggerSDK.getInstance().log(FragmentContainerGpsActivity.this,Log.INFO, TAG,"actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reason_code);
    }

    /**
     * It will be called when user press Status Pass
     * @param reason_code reason test taken for pass result
     */
    @Override
    public void actionSPass(int reason_code) {
        LoggerSDK.getInstance().log(FragmentContainerGpsActivity.this,Log.INFO, TAG,"actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reason_code);
    }

    /**
     * It will be called when user press Repeat button from given option
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionRepeat", "");
        // Repeat restarts from the instruction step, or from execution if instructions are off.
        // Failures end the test as indeterminate.
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    /**
     * An error reported by the fragment closes it and ends the test as indeterminate, with the
     * exception attached.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

    /**
     * Methods related to Activity life cycle
     *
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
     * Because super is not called, the system does not finish the activity. It ends only through
     * the result paths above.
     */
    @Override
    public void onBackPressed() {
        // Device back is ignored; navigation goes through the toolbar back button
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("DSDK-6312","onActivityResult requestCode  "+requestCode);
        Log.e("DSDK-6312","onActivityResult resultCode  "+resultCode);
        if (requestCode == 6 || requestCode == 101) { // for location enable
            // Only RESULT_OK counts as granted, so a cancelled location prompt is passed on as
            // refused.
            boolean isGranted = (resultCode == RESULT_OK);
            if (fragment != null) {
                fragment.locationCallback(isGranted);
            }
        }
        else {
            // Every other request code gets the fragment's default location-setting callback.
            if (fragment != null) {
                fragment.locationSettingDefaultCallback();
            }
        }
    }


}
