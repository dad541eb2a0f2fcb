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

/**
 * Runs one test through fragment stages 0 (instructions), 1 (execution) and 2 (status) via
 * updateFragment. Fragment and permission callbacks return here. No stage in this class changes
 * the toolbar title.
 */
public class FragmentContainerCompassActivityWatch extends SDKContainerActivityWatch implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerCompassWatch";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        // The layout is set before initSelf because initSelf attaches listeners to the toolbar
        // views.
        setContentView(R.layout.watch_sdk__container_layout);
        initSelf();
    }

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

    private void initSelf() {
        //update the toolbar content
        updateToolBar();
        //update toolbar behaviour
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
        //init the launch configurations ....
        try {
            // Any exception from setup or launch ends the test as indeterminate 2/118 instead of
            // escaping onCreate.
            initConfigurations();
            launchTest();
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp  " + ex.getMessage());
            buildIndeterminateResult(2, 118, null, ex);
        }
    }

    /**
     * BOH mode always begins at instructions and ignores a stored result. Otherwise a valid stored
     * result jumps directly to status.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", " ");
        //launch the test
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                //set result config
                buildResultForTest();
                //now just set show status result config
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }
    }

    /**
     * Stops the fragment's running work but does not remove it. Callers follow with
     * finishFragment.
     */
    private void terminateLogicClassExecution() {
        //terminate the current class if running ...
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", " ");
            fragment.terminateExecution();
        }
    }

    /**
     * catch the back press event
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * handle the top back button pressed
     */
    @Override
    public void backPressed() {
        // In CONFIRM or RUN, the test is stopped and restarted from instructions. In SHOW, a
        // back-press result is emitted. Other states ignore the tap.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        //perform a series of task based on current fragment state
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception ex) {
                // A failed restart ends the test as indeterminate.
                ex.printStackTrace();
                buildIndeterminateResult(2, 118, null, ex);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    /**
     * handle the top close button pressed
     */
    @Override
    public void closeAll() {
        // Applies in every state: stop work, remove the fragment, then emit the close-all result.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        //perform a series of task based on current fragment state
        terminateLogicClassExecution();
        //handle based fragment state
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");
        //show instruction only if valid
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            //set instruction configs
            setInstructionDefaultConfig();
            //create fragment
            updateFragment(mTestId, 0);
        } else {
            // With the instruction screen off, the flow goes straight to execution. Repeat and
            // back can therefore skip instructions.
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");
        //remove current fragment if any
        if (fragment != null) {
            // The earlier stage's fragment is removed before the stage-1 fragment is created.
            fragment.finishFragment();
        }
        //set execution configs
        setExecutionDefaultConfig();
        //create fragment
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        // Handles its own exceptions as 10003/118, so callers need no handler. It depends on
        // completeTestResult already being set.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        //proceed here now
        try {
            //remove current fragment if any
            if (fragment != null) {
                fragment.finishFragment();
            }
            //perform specific task
            if (isBOHMode()) {
                // In BOH mode the status screen is never shown; the result is published at once.
                setTestConfirmResult(completeTestResult);
            } else {
                if (isCurrentResultValid(completeTestResult)) {
                    //set status configs
                    setStatusDefaultConfig();
                    //create fragment
                    updateFragment(mTestId, 2);
                } else {
                    //publish result & goto main screen
                    setTestConfirmResult(completeTestResult);
                }
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(final String[] requestMessage) {
        // The activity is both the context and the listener, so the outcome comes back through
        // onSuccess or onFailed.
        handlePermission(this, requestMessage, this);
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess ");
        //now show the dialog
        try {
            if (fragment != null) {
                // The instruction dialog waits for granted permission. With no fragment, the test
                // is reported as indeterminate.
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess " + e.getMessage());
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        //inform its not valid
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A denied permission ends the test as indeterminate with reason 107.
        buildIndeterminateResult(2, 107, null, null);
    }

    /**
     * handle the instruction view close
     */
    @Override
    public void InstructionDone() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "");
        //now launch execution mode
        try {
            // A failure here ends the test as indeterminate.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "" + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * handle the execution view close
     */
    @Override
    public void ExecutionDone(Object result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        //cast object to result
        if (result instanceof Result) {
            Result complete = (Result) result;
            // Assigned before initStatusConfiguration, which reads it.
            completeTestResult = buildResult(complete.getTestResult(), complete.getReasonCode(), complete.getData(), complete.getException());
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());
            //init status configs
            initStatusConfiguration();
        }
        //invalid result
        else buildIndeterminateResult(2, 118, null, null);
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        //destroy current fragment
        //remove current fragment if any
        if (fragment != null) {
            fragment.finishFragment();
        }
        //emit the final result
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        // Without a fragment there is nowhere to show the result, so the call does nothing.
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        //perform a series of task based on current fragment state
        //handle based fragment state
        if (fragment != null) {
            fragment.finishFragment();
        }
        //send the skip action response
        buildIndeterminateResult(2, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "" + reasonCode);
    }

    @Override
    public void actionIFail(int reasonCode) {
        // Fail and pass actions from instruction or execution leave the fragment in place, unlike
        // the status actions below.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "" + reasonCode);
        //send the error response
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "" + reasonCode);
        //send the pass result
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "" + reasonCode);
        //send the error response
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "" + reasonCode);
        if (fragment != null) {
            fragment.finishFragment();
        }

        //send the final result
        //fail from user at status
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "" + reasonCode);
        if (fragment != null) {
            fragment.finishFragment();
        }
        //send the final result
        buildPassResultForTestStatus(reasonCode);
    }

    /**
     * when the user press repeat in status view.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        //repeat the test;reset from start
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeat restarts at instructions, subject to the same instruction-screen check.
            initInstructionConfigurations();
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "" + ex.getMessage());
            ex.printStackTrace();
            buildIndeterminateResult(2, 118, null, ex);
        }
    }

    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "excp " + exception.getMessage());
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The fragment's exception is passed along with the same 2/118 pair used for setup
        // failures.
        buildIndeterminateResult(2, 118, null, exception);
    }


}
