/*
 * Hosts one test on a watch as a sequence of fragment screens. updateToolBarTitle and
 * updateFragment take index 0 for instructions, 1 for execution and 2 for status. After onCreate
 * wires the toolbar and loads the configuration, launchTest picks the first screen. Callbacks from
 * the fragment and the permission helper then move the flow forward or end it with a result. All
 * methods share inherited state: the current fragment, completeTestResult, testExecution, mTestId
 * and testJson. Exceptions are caught and reported through buildIndeterminateResult rather than
 * thrown to the caller.
 */
package com.pelritix.watch.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

/**
 * Implements both listener interfaces so that fragment events and permission outcomes come back to
 * this activity.
 */
public class FragmentContainerWirelessChargingActivityWatch extends SDKContainerActivityWatch
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerWireless";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.watch_sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID " + mTestId);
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

        // initConfigurations runs before launchTest. An exception from either call is logged and
        // turned into an indeterminate result with codes 2 and 118, so it never escapes onCreate.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Exce" + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * In BOH mode the test always starts at the instruction screen, even if a valid result is
     * present. Otherwise a stored valid result is built and the flow jumps straight to the status
     * screen.
     */
    private void launchTest() throws Exception {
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
     * Does nothing when no fragment is attached, so callers can use it without checking first.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "terminateLogicClassExecution ", "");
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // A null testExecution makes back a no-op.
        if (testExecution == null) {
            return;
        }
        // RUN and CONFIRM stop the running logic and return to the instruction screen. SHOW closes
        // the fragment and reports a back-press result. Any other state falls through the switch
        // and does nothing.
        switch (testExecution) {

            case RUN:
            case CONFIRM:
                try {
                    terminateLogicClassExecution();
                    if (fragment != null) {
                        fragment.finishFragment();
                    }
                    initInstructionConfigurations();
                } catch (Exception e) {
                    e.printStackTrace();
                    buildIndeterminateResult(2, 118, null, e);
                }
                break;
            case SHOW:
                if (fragment != null) {
                    fragment.finishFragment();
                }
                setBackPressResult();
                break;
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        updateToolBarTitle(0);
        // When the test JSON turns the instruction screen off, this goes directly to the execution
        // screen. The toolbar title has already been set to index 0 and is then replaced with
        // index 1.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        updateToolBarTitle(1);
        // The previous fragment is finished before the execution fragment is installed.
        if (fragment != null) {
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            updateToolBarTitle(2);
            if (fragment != null) {
                fragment.finishFragment();
            }
            // The status screen appears only outside BOH mode and only when completeTestResult is
            // valid. In every other case the result is confirmed at once without showing a status
            // screen.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else if (isCurrentResultValid(completeTestResult)) {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            } else {
                setTestConfirmResult(completeTestResult);
            }
        } catch (Exception e) {
            // Errors on the status path use code 10003 instead of the code 2 used elsewhere.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // Passes this activity as the listener, so onSuccess or onFailed is called back here.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess");
            if (fragment != null) {
                // When permission is granted, the current fragment shows its instruction dialog.
                // With no fragment attached, the test ends as indeterminate.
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed");
        // A denied permission ends the test as indeterminate with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {
        // Any object that is not a Result ends the test as indeterminate. For a Result,
        // completeTestResult must be assigned before initStatusConfiguration runs, because that
        // method reads it.
        if (result instanceof Result) {
            Result testResult = (Result) result;
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "result " + testResult.toJSON());
            completeTestResult = buildResult(testResult.getTestResult(), testResult.getReasonCode(), testResult.getData(), testResult.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            // Shows the stored completeTestResult, not a value passed in by the caller.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A skip ends the test as indeterminate with code 2 and the reason supplied by the caller.
        buildIndeterminateResult(2, reason, null, null);
    }

    @Override
    public void actionIFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // Unlike actionSFail and actionSPass, this leaves the fragment attached before building
        // the fail result.
        buildFailResultForTest(reason);
    }

    @Override
    public void actionEPass(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reason);
    }

    @Override
    public void actionEFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reason);
    }

    @Override
    public void actionSFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Uses the status-specific builder, in contrast to the execution-stage fail actions.
        buildFailResultForTestStatus(reason);
    }

    @Override
    public void actionSPass(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reason);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Restarts from the instruction screen, or from execution if instructions are turned
            // off.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Errors reported by a fragment share code 2 and reason 118 with the other
        // unexpected-exception paths.
        buildIndeterminateResult(2, 118, null, e);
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
    public void onPostResume()
    {
        super.onPostResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * An empty body swallows the system back action. Backward navigation happens only through the
     * toolbar back view, which calls backPressed.
     */
    @Override
    public void onBackPressed() {
        //DO NOTHING;
    }
}
