package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

/**
 * This class represent the Activity for Gyroscope test
 */
public class FragmentContainerGyroscopeTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    /**
     * Tag for class name
     */
    public static final String TAG = "ContainerGyroscope";

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState contains the Activity's previously frozen state, if there was one
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "onCreate", " ");
        // The layout must be set before initSelf, which updates the toolbar and attaches listeners
        // to its views.
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }
    /**
     * This method helps to initialize the UI and test execution according to given configuration
     */
    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "initSelf", " ");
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
        // Any exception from configuration or from choosing the first screen ends the test as
        // indeterminate rather than escaping onCreate.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR,TAG, "initSelf ", "Excp  "+e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * Method to control the UI and further process
     * @throws Exception Method to control the UI and further process
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "launchTest", " ");
        // BOH mode always starts from the instructions, ignoring any stored result. Outside it, a
        // valid stored result is rebuilt and sent straight to the status step.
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
     * Stops the fragment's test logic. Callers finish the fragment only afterwards, and a missing
     * fragment makes this a no-op.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO,TAG, "terminateLogicClassExecution", " ");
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
        // In CONFIRM or RUN, back stops the running test and restarts it from the instruction
        // step. In SHOW it ends with the back-press result, and other states ignore it.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception e) {

                // A failed restart ends the test as indeterminate.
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
        // Closing is allowed in any state. The logic is stopped and the fragment finished before
        // the close-all result is set.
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
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "initInstructionConfigurations", " ");
        JsonUtil jsonUtil = new JsonUtil();
        // If testJson turns the instruction screen off, this goes straight to execution.
        if (jsonUtil.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            // Stage 0 is used on the instruction path, 1 on execution and 2 on status.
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
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "initExecutionConfigurations", " ");
        // Any current fragment, such as the instruction screen, is finished before the execution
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
            // In BOH mode the status screen is never shown and the result is confirmed at once.
            // Otherwise only a valid result is shown on the status screen, and an invalid one is
            // confirmed directly.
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
     * Request Permission for Gyroscope test
     */
    @Override
    public void RequestPermission(String [] permissions) {
        // The activity serves as both context and listener, so the outcome arrives in onSuccess or
        // onFailed.
        handlePermission(this, permissions, this);
    }

    /**
     * After a successful permission request the fragment goes on with its instruction dialog. With
     * no fragment nothing can continue, so the test ends as indeterminate.
     */
    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "RequestPermission", "onSuccess ");
        try {
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                Exception exception =new Exception("Fragment is null");
                buildIndeterminateResult(10003, 118, null, exception);
            }

        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
            LoggerSDK.getInstance().log(this, Log.INFO,TAG, "RequestPermission", "onSuccess "+e.getMessage());
        }
    }

    /**
     * When permissions are refused, the fragment is finished and the test ends as indeterminate
     * with reason 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "RequestPermission", "onFailed");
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
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "InstructionDone", "");
        try {
            // Advances from instructions to execution. A failure ends the test as indeterminate.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO,TAG, "InstructionDone", ""+e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * This method called when Execution Done
     */
    @Override
    public void ExecutionDone(Object result) {
        // A null or any non-Result value ends the test as indeterminate.
        if (result instanceof Result) {
            Result testResult = (Result) result;
            // The result is stored first because both the log below and initStatusConfiguration
            // read completeTestResult.
            completeTestResult = buildResult(testResult.getTestResult(), testResult.getReasonCode(), testResult.getData(), testResult.getException());
            LoggerSDK.getInstance().log(this, Log.INFO,TAG, "ExecutionDone", "completeTestResult "+completeTestResult.toJSON());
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
        // Confirms the Result passed back by the status screen, which need not be
        // completeTestResult.
        setTestConfirmResult(Status);
    }

    @Override
    public void StatusShowResult() {
        // Without a fragment the request is dropped.
        if (fragment != null) {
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
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionSkip", ""+reason_code);
    }

    /**
     * It will be called when user press Instruction Fail
     * @param reason_code reason test taken for fail in Instruction Screen
     */
    @Override
    public void actionIFail(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionIFail", "" + reason_code);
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
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionEPass", ""+reason_code);
        buildPassResultForTest(reason_code);
    }

    /**
     * It will be called when user press Execution Fail
     * @param reason_code reason test taken for fail in Execution Screen
     */
    @Override
    public void actionEFail(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionEFail", ""+reason_code);
        buildFailResultForTest(reason_code);
    }

    /**
     * It will be called when user press Status Fail
     * @param reason_code reason test taken for fail in Status screen
     */
    @Override
    public void actionSFail(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionSFail", ""+reason_code);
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
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionSPass", ""+reason_code);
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
        // Repeat restarts from the instruction step, or from execution when instructions are off.
        // A failure ends the test as indeterminate.
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO,TAG, "actionRepeat", ""+e.getMessage());
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }



    @Override
    public void fragmentError(Exception e) {
        // A fragment-reported error closes the fragment and ends the test as indeterminate, with
        // the exception attached.
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "fragmentError", "excp "+e.getMessage());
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
     * Because super is not called, the system does not finish the activity. It can end only
     * through the result paths above.
     */
    @Override
    public void onBackPressed() {
        // Device back is ignored; navigation goes through the toolbar back button
    }


}
