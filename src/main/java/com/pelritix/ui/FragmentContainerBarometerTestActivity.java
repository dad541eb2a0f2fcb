/*
 * Runs one device test inside a single activity by swapping one fragment through up to three
 * screens: instruction (0), execution (1) and status (2), each picked by updateFragment with the
 * inherited mTestId. onCreate sets the layout, wires the two toolbar controls and calls
 * launchTest, which starts at the instructions or, outside BOH mode with a valid stored result,
 * jumps to the status step. The fragment reports back through the OnFragmentInteractionListener
 * callbacks, which either open the next screen or end the test through the inherited result
 * builders. The inherited fields fragment, testExecution and completeTestResult are shared by all
 * these paths, and most steps finish the current fragment before showing another.
 */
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
 * The activity is both the fragment listener and the permission listener, so the same instance is
 * passed to handlePermission as the callback target.
 */
public class FragmentContainerBarometerTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    /**
     * Used as the tag of every LoggerSDK call in this class.
     */
    public static final String TAG = "ContainerBarometer";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        // The layout is set before initSelf, which attaches listeners to the inherited toolbar
        // views.
        setContentView(com.pelritix.R.layout.sdk__container_layout);

        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " ");

        // The toolbar back control is routed to backPressed; the system back key is ignored by
        // onBackPressed below.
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

        // initConfigurations must run before launchTest; an exception from either, including one
        // thrown by updateFragment, ends the test as indeterminate with arguments 2 and 118 and
        // the exception attached.
        try {
            initConfigurations();
            //start test
            launchTest();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,  Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2,
                    118,
                    null,
                    e);
        }
    }

    /**
     * In BOH mode a stored result is never reused and the test always restarts from the
     * instructions. Otherwise buildResultForTest runs before initStatusConfiguration, which
     * chooses the next screen from completeTestResult.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", " ");
        if(isBOHMode()) {
            initInstructionConfigurations();
        } else {
            //Check if valid result exist
            if(isValidResultPresent()) {
                //Build result for the test
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }
    }

    /**
     * Stops the fragment's running logic and does nothing when no fragment is attached; callers
     * finish the fragment separately, afterwards.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // In CONFIRM or RUN state, back stops and finishes the fragment and restarts from the
        // instructions. In SHOW state, it finishes the fragment and records a back-press result.
        // In any other state, it does nothing.
        if (testExecution == TestExecution.CONFIRM ||
                testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if(fragment != null)
                    fragment.finishFragment();
                initInstructionConfigurations();
            } catch (Exception e) {
                // The old fragment may already be finished with no new screen shown, so the test
                // ends as indeterminate.
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if(fragment != null)
                fragment.finishFragment();
            setBackPressResult();
        }
    }

    /**
     * Because super.onBackPressed() is not called, the system back key has no effect, and the test
     * is left only through backPressed or closeAll.
     */
    @Override
    public void onBackPressed() {
        //donot kill the activity
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // Logic is stopped before its fragment is finished, and only then is the close-all result
        // set.
        terminateLogicClassExecution();
        if(fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }


    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");
        //isInstructionScreenON
        boolean isParamPresent = new JsonUtil().isInstructionScreenON(this, testJson);
        if (isParamPresent) {
            setInstructionDefaultConfig();
            // 0: instruction screen
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");
        //kill previous fragment if present.
        if(fragment != null)
            fragment.finishFragment();
        setExecutionDefaultConfig();
        // 1: execution screen
        updateFragment(mTestId, 1);
    }


    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        // Unlike the other init methods, this one never throws: any exception is handled here with
        // first argument 10003 instead of 2.
        try {
            //kill previous fragment if present.
            if(fragment != null)
                fragment.finishFragment();
            // In BOH mode the status screen is never shown and completeTestResult is confirmed
            // directly; otherwise isCurrentResultValid picks between the status screen and an
            // immediate confirm.
            if(isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                //Check is current result is valid or not
                boolean isvalid = isCurrentResultValid(completeTestResult);
                if(isvalid) {
                    //go for status configuration
                    setStatusDefaultConfig();
                    // 2: status screen
                    updateFragment(mTestId, 2);
                }
                else {
                    //build result now
                    setTestConfirmResult(completeTestResult);
                }
            }
        } catch (Exception e) {
            //return result from here.
            buildIndeterminateResult(10003,
                    118,
                    null,
                    e);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", " " + e.getMessage());
        }
    }

    @Override
    public void RequestPermission(String[] mPermissionArray) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSuccess", " ");
        handlePermission(this, mPermissionArray, this);
    }

    @Override
    public void onSuccess() {
        // Once permission is granted, the fragment shows its instruction dialog; with no fragment
        // to continue, the test ends as indeterminate.
        try {
            if (fragment != null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSuccess", " RequestPermission" + e.getMessage());
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFailed", "");
        // A denied permission finishes the fragment and ends the test with reason 107 and no
        // exception.
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 107, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFailed", "Permission Denied");

    }

    @Override
    public void InstructionDone() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "");
        try {
            // Moves from instructions to execution; initExecutionConfigurations finishes the
            // instruction fragment first.
            initExecutionConfigurations();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", "Exception" + e.getMessage());
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object object) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // Only a Result moves the flow on; any other object, null included since instanceof is
        // false for null, ends the test as indeterminate with no exception.
        if (object instanceof Result) {
            Result result = (Result) object;
            // The four parts are rebuilt into completeTestResult, which initStatusConfiguration
            // and StatusShowResult later read.
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "Test Execution Error");
        }

    }

    @Override
    public void StatusDone(Result viewResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "result" + viewResult.toJSON());
        if(fragment != null)
            fragment.finishFragment();
        // The result confirmed here is the one handed back by the status screen, not
        // completeTestResult.
        setTestConfirmResult(viewResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            // Passes the stored result to the status fragment; nothing happens when no fragment is
            // attached.
            fragment.showResult(completeTestResult);
        }

    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "" + reasonCode);
        if (fragment != null)
            fragment.finishFragment();
        // The caller's reasonCode becomes the reason of the indeterminate result.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "" + reasonCode);
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "" + reasonCode);
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "" + reasonCode);
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "" + reasonCode);
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "" + reasonCode);
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    /**
     * Restarts from the instructions; an exception ends the test as indeterminate.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // The fragment is finished first because initInstructionConfigurations does not finish
            // it on the instruction path.
            initInstructionConfigurations();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "Exception" + e.getMessage());
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "Exception" + e.getMessage());
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A fragment-reported exception ends the test the same way as a setup exception: arguments
        // 2 and 118.
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void onResume() {
        // This and the following lifecycle overrides only delegate to the superclass and touch no
        // test state.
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
