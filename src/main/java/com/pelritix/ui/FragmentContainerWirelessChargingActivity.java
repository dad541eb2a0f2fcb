/*
 * Drives one test through instruction, execution and status fragments, selected by the indexes 0,
 * 1 and 2 given to updateFragment. onCreate sets the layout and toolbar listeners, then
 * initConfigurations followed by launchTest picks the starting phase. Fragment callbacks and
 * permission results then move the test between phases or to a final result. The inherited
 * fragment, testExecution, completeTestResult, mTestId and testJson are shared across these steps.
 * Failures are reported through buildIndeterminateResult instead of being thrown.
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
 * Implements both listener interfaces so that the fragment and the permission helper report back
 * to this activity.
 */
public class FragmentContainerWirelessChargingActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerWireless";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initSelf attaches listeners to the toolbar views.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        // mTestId is included in the log so each run can be matched to its test.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID "+mTestId);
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

        // Exceptions from initConfigurations or launchTest are logged and end the test as
        // indeterminate with codes 2 and 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Exce" + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * In BOH mode the test always starts from instructions. Outside it, a valid stored result is
     * rebuilt and sent to the status phase; with none, instructions are shown.
     */
    private void launchTest() throws Exception {
        if(isBOHMode()){
            initInstructionConfigurations();
        }else {
            if(isValidResultPresent()){
                buildResultForTest();
                initStatusConfiguration();
            }else {
                initInstructionConfigurations();
            }
        }
    }

    /**
     * Has no effect without a fragment; otherwise it tells the fragment to stop its running logic.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "terminateLogicClassExecution ", "");
            fragment.terminateExecution();
        }
    }

    /**
     * CONFIRM and RUN stop the test and go back to instructions, and exceptions there end the test
     * as indeterminate. SHOW finishes the fragment and sets the back-press result. Other states do
     * nothing.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                // Order matters here: stop the logic, finish the fragment, then build the
                // instruction phase again.
                terminateLogicClassExecution();
                if (fragment != null)
                    fragment.finishFragment();
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null)
                fragment.finishFragment();
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // Runs whatever the current testExecution state is, then records close-all results.
        terminateLogicClassExecution();
        if (fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        JsonUtil jsonUtil = new JsonUtil();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        // When the check returns true the instruction fragment (index 0) is shown; otherwise
        // execution starts at once.
        boolean isInstructionHideCONFIG = jsonUtil.isInstructionScreenON(this, testJson);
        if (isInstructionHideCONFIG) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }

    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        // The previous fragment is finished before the execution fragment (index 1) is created.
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
            if (fragment != null)
                fragment.finishFragment();

            // BOH mode confirms completeTestResult directly. Otherwise the status fragment (index
            // 2) is built only if isCurrentResultValid passes, and an invalid result is confirmed
            // without it.
            if(isBOHMode()){
                setTestConfirmResult(completeTestResult);
            }else{
                if(isCurrentResultValid(completeTestResult)){
                    setStatusDefaultConfig();
                    updateFragment(mTestId,2);
                }
                else{
                    setTestConfirmResult(completeTestResult);
                }
            }
        }catch (Exception e){
            // This handler uses 10003 as the first argument to buildIndeterminateResult.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is the permission listener, so the outcome arrives at onSuccess or
        // onFailed.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess");
            // A granted permission lets the fragment show its instruction dialog; a missing
            // fragment yields an indeterminate result carrying an explicit exception.
            if (fragment != null) {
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
        if (fragment != null)
            fragment.finishFragment();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed");
        // Denial is reported as indeterminate with reason 107.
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
    public void ExecutionDone(Object object) {
        // A non-Result object ends the test as indeterminate. A Result is logged as JSON and
        // stored in completeTestResult before the status phase reads it.
        if (object instanceof Result) {
            Result res = (Result) object;
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "result "+res.toJSON());
            completeTestResult = buildResult(res.getTestResult(), res.getReasonCode(), res.getData(), res.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }

    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null)
            fragment.finishFragment();
        // Uses the Result supplied by the status fragment for confirmation.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // Displays completeTestResult as stored by ExecutionDone.
        if (fragment != null)
            fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null)
            fragment.finishFragment();
        // The reason code from the fragment becomes the indeterminate reason as is.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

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

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null)
            fragment.finishFragment();
        // Status outcomes use the status-specific builders after the fragment is finished.
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);

    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null)
                fragment.finishFragment();

            // Repeats from the instruction phase, or goes to execution if instructions are turned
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
        if (fragment != null)
            fragment.finishFragment();
        // The fragment's exception is carried into the indeterminate result.
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void onResume() {
        // Lifecycle overrides here just call the superclass.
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
     * The system back key is swallowed, so only the toolbar title click reaches backPressed.
     */
    @Override
    public void onBackPressed() {
        //Override for Do Nothing
    }

}
