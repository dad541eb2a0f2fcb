/*
 * Runs the microphone recording test inside the SDK container by swapping the hosted fragment
 * through three steps: instruction, execution and status. Callbacks from the hosted fragment drive
 * each move. InstructionDone starts execution, ExecutionDone keeps the recorded payload in
 * fileData and opens the status step, and StatusDone or the action callbacks end the test through
 * the inherited result builders. The shared fragment field is finished before each new step is
 * loaded, and testExecution decides what the toolbar back button does. In BOH mode the status
 * screen is skipped and completeTestResult is confirmed directly.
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
 * {@link FragmentContainerMicrophoneRecordingActivity} extends {@link SDKContainerActivity} to implement the
 * SDK Microphone Recording.
 */

public class FragmentContainerMicrophoneRecordingActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerMicRecord";

    /**
     * Holds the untyped payload handed to ExecutionDone. StatusShowResult wraps it in a new Result
     * when completeTestResult is null.
     */
    public Object fileData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The container layout is set before initSelf, so it is in place when the toolbar is
        // updated and its views get listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");
        initSelf();
    }

    private void initSelf() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "");
        updateToolBar();
        // Back and close-all listeners are attached before the configuration step, so both buttons
        // still work if loading the configuration fails below.
        this.linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        this.button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });
        // Any exception from loading configuration or choosing the first step ends the test with
        // an indeterminate result carrying that exception, under the fixed codes 2 and 118.
        try {
            //1.load all the configurations
            initConfigurations();
            //2.start the test depending on BOH mode and any stored result
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * In BOH mode the test always starts from the instruction step.
     * Otherwise a valid stored result goes straight to the status step, and without one the test starts
     * from the instruction step.
     */
    private void launchTest() throws Exception {
        // Example: with BOH mode off and a valid stored result, the result is built and the status
        // screen opens with no new recording. With BOH mode on, any stored result is ignored and
        // the test begins at instruction, or at execution if the instruction screen is off.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", "");

        if (isBOHMode()) {
            initInstructionConfigurations();//boh mode

        } else {// not BOH mode
            if (isValidResultPresent()) {
                //build the result and directly start with status
                buildResultForTest();//if data is present
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();//not boh mode
            }
        }
    }

    /**
     * Callers run this before finishFragment, so the running logic is stopped before its fragment
     * is closed. With a null fragment it does nothing.
     */
    private void terminateLogicClassExecution() {
        if (this.fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", "");
            this.fragment.terminateExecution();
        }
    }

    @Override
    public void onBackPressed() {
        //hardware back is ignored; the toolbar back is handled in backPressed()
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // Only CONFIRM and RUN restart the test from the instruction step. SHOW reports a
        // back-press result, and any other state leaves the press without effect.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (this.fragment != null) {
                    this.fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (this.fragment != null) {
                this.fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        // Order matters: the logic is stopped first, then the fragment is finished, and only then
        // is the close-all result set.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");

        //1.terminateLogicClassExecution logic class
        terminateLogicClassExecution();
        //2. finish fragment
        if (this.fragment != null) {
            this.fragment.finishFragment();
        }
        //3.set closeall in result
        setCloseAllResults();
    }

    /**
     * Initiate instruction screen configuration and show instruction screen
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        /**
         * If instruction screen is on then it will show instruction else test execution will start.
         */
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            //initiate instruction screen configuration and update.
            setInstructionDefaultConfig();
            // Step index 0 loads the instruction fragment; the calls below use 1 for execution and
            // 2 for status.
            updateFragment(mTestId, 0);
        } else {
            //start execution
            initExecutionConfigurations();
        }
    }

    /**
     * Initiate configuration and start execution
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // The previous step's fragment is finished first, so it does not stay live beside the
        // execution fragment that replaces it.
        if (this.fragment != null) {
            this.fragment.finishFragment();
        }
        //init configuration
        setExecutionDefaultConfig();
        // Runs on every start of execution, including repeats and back-press restarts, before the
        // execution fragment is loaded.
        clearCurrentResult();
        //update fragment
        updateFragment(mTestId, 1);
    }

    /**
     * Initiate configuration after finish execution.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            //1.finish the current fragment
            if (this.fragment != null) {
                this.fragment.finishFragment();
            }
            // In BOH mode no status screen is shown and completeTestResult is confirmed as it
            // stands; otherwise step index 2 loads the status fragment.
            if (isBOHMode()) {
                //2.confirm the result directly
                setTestConfirmResult(this.completeTestResult);
            } else {
                //2.init config
                setStatusDefaultConfig();
                //3.update fragment
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "excp " + e.getMessage());
            // Failures in this step use code 10003, where most other paths here use 2.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] result) {
        // Passes this activity, which implements RequestPermissionListener, as the listener
        // argument along with the requested permissions.
        handlePermission(this, result, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onSuccess", " ");
            // Once permission is granted, the current fragment shows its instruction dialog. With
            // no fragment there is nothing to show, so the test ends indeterminate with a new
            // exception naming the null fragment.
            if (this.fragment != null) {
                this.fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onSuccess", "excp " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onFailed", "");
        // A refused permission closes the fragment and ends the test indeterminate with reason 107
        // and no exception attached.
        if (this.fragment != null) {
            this.fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        // Moves from instruction to execution; an exception while loading the execution step
        // becomes an indeterminate result.
        try {
            //start execution
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // Only the raw payload is kept here; completeTestResult is not built at this point.
        this.fileData = result;
        initStatusConfiguration();
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        // The Result delivered by the status screen is confirmed unchanged after the fragment is
        // closed.
        if (this.fragment != null) {
            this.fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (this.fragment != null) {
            // A completeTestResult, such as one built from stored data in launchTest, is shown as
            // it is. When it is null, a Result with test result 10001 and fileData as its data is
            // shown instead.
            if (this.completeTestResult != null) {
                this.fragment.showResult(this.completeTestResult);
            } else {
                Result result = new Result();
                result.setTestResult(10001);
                result.setData(fileData);
                this.fragment.showResult(result);
            }
        }

    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        // Skipping closes the fragment and reports an indeterminate result with the caller's
        // reason code and no exception.
        if (this.fragment != null) {
            this.fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        // Unlike skip and the status-step actions, actionIFail, actionEPass and actionEFail do not
        // finish the fragment before building their result.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        //result from instruction screens is completed result.
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        //result from execution screen is completed result.
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        //result from execution screen is completed result.
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        // Status-step verdicts close the fragment and then use the ForTestStatus builders rather
        // than the ForTest ones used by the instruction and execution actions.
        if (this.fragment != null) {
            this.fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (this.fragment != null) {
            this.fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        //start from instruction
        try {
            // Closes the current step and restarts from instruction, so the next recording passes
            // through initExecutionConfigurations again.
            if (this.fragment != null) {
                this.fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        // The exception reported by the fragment is attached to the indeterminate result.
        if (this.fragment != null) {
            this.fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void onResume() {
        // These lifecycle overrides add nothing, so lifecycle behaviour is the superclass's.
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
