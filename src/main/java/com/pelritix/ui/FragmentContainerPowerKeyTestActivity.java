/*
 * Hosts a test container with no instruction screen: both the instruction and execution entry
 * points show the fragment in mode 1 inside this activity, with testExecution set to RUN, instead
 * of starting a separate activity. Start-up makes the same choice as launchTest elsewhere: BOH
 * mode or no stored result starts the test, while a stored result goes to the status stage. In BOH
 * mode the status stage hands the result to setTestConfirmResult instead of showing a status
 * screen. Leaving by back or close-all goes through the inherited setBackPressResult and
 * setCloseAllResults, and pass or fail outcomes go through the inherited result builders.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;

public class FragmentContainerPowerKeyTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {
    public static final String TAG = "ContainerPowerKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Wires the toolbar controls, then loads configuration and picks the first stage; any
     * exception ends the test with result 2, reason 118 and the exception attached.
     */
    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "");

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
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts the test; otherwise a valid stored result goes to status, and no
     * stored result starts the test.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }
    }

    @Override
    public void setExecutionDefaultConfig() {
        testExecution = TestExecution.RUN;
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

        if (fragment != null) {
            fragment.finishFragment();
        }

        if (testExecution == TestExecution.CONFIRM) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == SDKContainerActivity.TestExecution.SHOW || testExecution == TestExecution.RUN) {
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "CloseAll", "");

        if (fragment != null) {
            fragment.finishFragment();
        }

        setCloseAllResults();

    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations ", "");

        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {

            if (fragment != null) {
                fragment.finishFragment();
            }
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {

    }

    @Override
    public void onBackPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onBackPressed ", "");
    }

    @Override
    public void InstructionDone() {
    }

    @Override
    public void ExecutionDone(Object _result) {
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
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, _reason, null, null);
    }

    @Override
    public void actionRepeat() {

    }

    @Override
    public void actionIFail(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(_reason);
    }

    @Override
    public void actionEPass(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(_reason);
    }

    @Override
    public void actionEFail(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(_reason);
    }

    @Override
    public void actionSFail(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");

        if (fragment != null) {
            fragment.finishFragment();
        }

        buildFailResultForTestStatus(_reason);
    }

    @Override
    public void actionSPass(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");

        if (fragment != null) {
            fragment.finishFragment();
        }

        buildPassResultForTestStatus(_reason);
    }

    @Override
    public void fragmentError(Exception ex) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, ex);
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
