/*
 * Runs one test whose work happens inside a fragment. launchTest picks the instruction fragment
 * (stage 0), or the status screen when a valid stored result exists outside BOH mode. Instructions
 * lead to the execution fragment (stage 1), whose data arrives through ExecutionDone and is
 * wrapped in completeTestResult. initStatusConfiguration and StatusShowResult share that field:
 * the status fragment (stage 2) gets it through StatusShowResult, while BOH mode confirms it
 * directly. Back and close ask the fragment to stop its work and then finish it before reporting a
 * result.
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
import com.pelritix.providers.ResultBuilder;

public class FragmentContainerAutoBackCameraActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerAutoBackCam";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "TestID " + mTestId);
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
        // Any error from configuration or from the chosen first stage ends the test as
        // indeterminate rather than escaping onCreate.
        try {
            initConfigurations();

            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "intiSelf ", "Exce " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    private void launchTest() throws Exception {
        // BOH mode always starts at instructions. Outside it, a valid stored result goes straight
        // to the status screen; otherwise the test starts fresh.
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
     * Asks the current fragment to stop its running work; with no fragment shown the call does
     * nothing.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", "");
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if(testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                // Work is stopped before the fragment is finished, so nothing keeps running once
                // its screen is gone; the test then restarts from instructions.
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            // From SHOW the fragment is only finished, with no stop call, before the back press is
            // reported; other states ignore the tap.
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // Same order as backPressed: stop, then finish, then report the close-all result.
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        // With the instruction screen switched off in testJson, this stage passes straight to the
        // execution fragment.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }


    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // Stage 1 is the execution fragment; it later reports its data through ExecutionDone.
        updateFragment(mTestId, 1);
    }

    @Override
    public void ExecutionDone(Object data) {
        // Wraps the fragment's data with mTestId into a result built from the fixed codes 10001
        // and 0. It must be stored before initStatusConfiguration, because both the BOH confirm
        // path and StatusShowResult read this field.
        completeTestResult = new ResultBuilder().getResult(10001, 0, data, null, mTestId);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone ", "completeTestResult " + completeTestResult.toJSON());
        initStatusConfiguration();
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // In BOH mode no status screen is shown and the result just built is confirmed at
            // once.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            // Caught here because this method declares no exception and is called from
            // ExecutionDone, which has no handler.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // Hands completeTestResult to the current fragment for display; with no fragment nothing
        // is shown.
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void RequestPermission(String[] permissionList) {
        handlePermission(this, permissionList, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");

            // On granted permissions the fragment shows its instruction dialog; a null fragment
            // leaves nothing to continue and ends the test indeterminate.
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
        if (fragment != null) {
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFailed", "");
        // A denied permission finishes the fragment and ends the test as indeterminate with code
        // 107.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Leaving the instructions opens the execution fragment; failures become indeterminate
            // results.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void StatusDone(Result confirmResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(confirmResult);
    }

    @Override
    public void actionSkip(int result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The fragment's skip code becomes the indeterminate result code.
        buildIndeterminateResult(2, result, null, null);
    }

    @Override
    public void actionIFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // Instruction and execution verdicts keep the fragment; only the status verdicts below
        // finish it first.
        buildFailResultForTest(code);
    }

    @Override
    public void actionEPass(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(code);
    }

    @Override
    public void actionEFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(code);
    }

    @Override
    public void actionSFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(code);
    }

    @Override
    public void actionSPass(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(code);
    }


    @Override
    public void actionRepeat() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            // Unlike backPressed, repeating only finishes the fragment without calling
            // terminateExecution, then restarts from instructions.
            if (fragment != null) {
                fragment.finishFragment();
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
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Fragment errors end the test as indeterminate with code 118, the same code used for
        // setup errors.
        buildIndeterminateResult(2, 118, null, e);
    }


    /**
     * Left empty so the system back key does nothing; the toolbar back title is the only way back.
     */
    @Override
    public void onBackPressed() {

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

}
