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
 * Hosts one test as a sequence of fragment stages passed to updateFragment: 0 is instructions, 1
 * is execution, 2 is status. Fragment callbacks and permission results all come back to this
 * activity.
 */
public class FragmentContainerBluetoothActivityWatch extends SDKContainerActivityWatch implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerBluetoothWatch";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        // The layout is set before initSelf because initSelf attaches listeners to toolbar views.
        setContentView(R.layout.watch_sdk__container_layout);
        initSelf();
    }

    @Override
    public void onResume() {
        super.onResume();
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
            // Any exception from setup or launch ends the test as indeterminate with the pair
            // 2/118, rather than escaping onCreate.
            initConfigurations();
            launchTest();
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + ex.getMessage());
            buildIndeterminateResult(2, 118, null, ex);
        }
    }

    /**
     * BOH mode always starts from instructions and ignores any stored result. Otherwise a valid
     * stored result skips straight to the status stage.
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
     * This only stops the fragment's running work and leaves it in place. Callers call
     * finishFragment afterwards to remove it.
     */
    private void terminateLogicClassExecution() {
        //terminate the current class if running ...
        if (fragment != null) {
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
        // In CONFIRM or RUN, the running test is stopped and restarted from instructions. In SHOW,
        // a back-press result is emitted. In any other state the tap does nothing.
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
        // Runs in every state: stop work, remove the fragment, then emit the close-all result.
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        //update toolbar title
        updateToolBarTitle(0);
        //show instruction only if valid
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            //set instruction configs
            setInstructionDefaultConfig();
            //create fragment
            updateFragment(mTestId, 0);
        } else {
            // When the instruction screen is off, the flow drops straight into execution, so
            // "repeat" and "back" can also land there.
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        //update toolbar title
        updateToolBarTitle(1);
        //remove current fragment if any
        if (fragment != null) {
            // The previous stage's fragment is removed before the stage-1 fragment is created.
            fragment.finishFragment();
        }
        //set execution configs
        setExecutionDefaultConfig();
        //create fragment
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        // Catches its own exceptions and reports them as 10003/118, so callers need no handler. It
        // reads completeTestResult, which must be set first.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        //proceed here now
        try {
            //update toolbar title
            updateToolBarTitle(2);
            //remove current fragment if any
            if (fragment != null) {
                fragment.finishFragment();
            }
            //perform specific task
            if (isBOHMode()) {
                // BOH mode never shows the status screen; the result is published directly.
                setTestConfirmResult(completeTestResult);
            } else {
                if (isCurrentResultValid(completeTestResult)) {
                    //set status configs - replace the fragment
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
        // The activity is passed both as the context and as the listener, so onSuccess or onFailed
        // arrive here.
        handlePermission(this, requestMessage, this);
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess");
        //now show the dialog
        try {
            if (fragment != null) {
                // The instruction dialog is shown only after permission is granted. A missing
                // fragment is reported rather than ignored.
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed");
        //inform its not valid
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A denied permission ends the test as indeterminate with reason 107.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        //now launch execution mode
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            // A failure to enter execution ends the test as indeterminate.
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    //callback from execution layer

    @Override
    public void ExecutionDone(Object object) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        //cast object to result
        if (object instanceof Result) {
            Result result = (Result) object;
            // Stored before initStatusConfiguration, which reads it.
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());
            //init status configs
            initStatusConfiguration();
        }
        //invalid result
        else buildIndeterminateResult(2, 118, null, null);
    }


    //callback from status layer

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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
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
    }

    @Override
    public void actionIFail(int reasonCode) {
        // Unlike the status actions, the fail and pass actions here do not finish the fragment
        // first.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        //send the error response
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        //send the pass result
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        //send the error response
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        //fail from user at status
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        //send the final result
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        //repeat the test;reset from start
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeat restarts at instructions and goes through the same instruction-screen check.
            initInstructionConfigurations();
        } catch (Exception ex) {
            ex.printStackTrace();
            buildIndeterminateResult(2, 118, null, ex);
        }
    }

    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The fragment's own exception is passed along with the same 2/118 pair used for setup
        // failures.
        buildIndeterminateResult(2, 118, null, exception);
    }


}
