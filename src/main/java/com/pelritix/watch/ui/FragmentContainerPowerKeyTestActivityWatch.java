/*
 * Runs the power-key test entirely inside fragments, with no instruction screen and no separate
 * execution activity. launchTest either rebuilds a valid stored result for the status stage or
 * goes straight to the execution fragment. Stage methods share the testExecution state and the
 * current fragment with the base class, and fragment callbacks build pass, fail or indeterminate
 * results. Permission, repeat and instruction callbacks do nothing here.
 */
package com.pelritix.watch.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;

public class FragmentContainerPowerKeyTestActivityWatch extends SDKContainerActivityWatch implements ParentFragment.OnFragmentInteractionListener {
    public static final String TAG = "ContainerPowerKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "");
        linearLayout_sdk_back_title.setOnClickListener(v -> backPressed());
        button_warehouse_sdk_close_all.setOnClickListener(v -> closeAll());
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode and the no-result case both end in initInstructionConfigurations, which in this
     * container means execution.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) initInstructionConfigurations();
        else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else initInstructionConfigurations();
    }

    @Override
    public void setExecutionDefaultConfig() {
        testExecution = TestExecution.RUN;
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (this.fragment != null) fragment.finishFragment();
        // Only CONFIRM restarts the test. Unlike FragmentContainerPixelActivityWatch, RUN counts
        // as leaving here and reports a back-press result, just as SHOW does.
        if (testExecution == TestExecution.CONFIRM) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW || testExecution == TestExecution.RUN)
            setBackPressResult();
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "CloseAll", "");
        if (this.fragment != null) fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void onBackPressed() {
        // System back only logs; the toolbar back and close buttons drive navigation.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onBackPressed ", "");
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // There is no instruction stage, so every restart goes directly to execution.
        initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations ", "");
        updateToolBarTitle(1);
        setExecutionDefaultConfig();
        // Execution runs as fragment index 1 inside this activity, so no activity result is
        // involved.
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            updateToolBarTitle(2);
            // Closes the execution fragment before the status stage starts.
            if (fragment != null) {
                fragment.finishFragment();
            }
            // In BOH mode the stored completeTestResult is confirmed directly, with no reason-code
            // check and no status screen.
            if (isBOHMode())
                setTestConfirmResult(completeTestResult);
            else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            // Errors in the status stage use code 10003 rather than 2.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * Left empty, so this callback has no effect in this container.
     */
    @Override
    public void ExecutionDone(Object object) {
    }

    @Override
    public void InstructionDone() {
    }

    @Override
    public void RequestPermission(String permission[]) {
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (this.fragment != null) fragment.finishFragment();
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) fragment.finishFragment();
        // A skip ends the test as indeterminate with the reason passed in by the fragment.
        buildIndeterminateResult(2, reason, null, null);
    }

    @Override
    public void actionIFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reason);
    }

    /**
     * Left empty, so a repeat request has no effect in this container.
     */
    @Override
    public void actionRepeat() {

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
        if (fragment != null) fragment.finishFragment();
        // Status actions close the fragment first, then build their result through the status
        // variants.
        buildFailResultForTestStatus(reason);
    }

    @Override
    public void actionSPass(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) fragment.finishFragment();
        buildPassResultForTestStatus(reason);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) fragment.finishFragment();
        // Any fragment failure ends the test as indeterminate with codes 2 and 118.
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
    public void onStop() {
        super.onStop();
    }
}
