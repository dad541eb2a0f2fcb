package com.pelritix.watch.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;

/**
 * Container for the back-key test. For test 4002, pressing Back is itself the passing action.
 */
public class FragmentContainerBackKeyTestActivityWatch extends SDKContainerActivityWatch implements
        ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerBackKeyWatch";
    /**
     * Guards against passing twice. setExecutionDefaultConfig resets it to false each time the
     * execution screen starts.
     */
    public boolean backKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_sdk__container_layout);
        initSelf();
    }

    /**
     * initialize objects and call the test
     */

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "");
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

        // Any failure while configuring or launching ends the test as indeterminate (2) with
        // reason 118.
        try {
            // Used to initialize all configurations
            initConfigurations();
            // Used to launch the test
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * this method initialize the execution flow
     */
    private void launchTest() throws Exception {
        // BOH mode always runs the test. Otherwise a stored valid result skips straight to the
        // status screen.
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
        backKey = false;
        testExecution = TestExecution.RUN;
    }

    /**
     * this method call the finish fragment corresponding to the current fragment and start the
     * fragment as per the current execution flow
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

        if (fragment != null)
            fragment.finishFragment();

        // Back on the confirm screen returns to instructions, and on the show or run screens it
        // ends with the back-press result. In any other state only the fragment is finished.
        if (testExecution == TestExecution.CONFIRM) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW || testExecution == TestExecution.RUN) {
            setBackPressResult();
        }
    }

    /**
     * this method call the finish fragment corresponding to the current fragment and close all the
     * execution with close all result
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "CloseAll", "");
        if (fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // Toolbar title 1 and fragment mode 1 select the execution screen, and 2 selects the
        // status screen.
        updateToolBarTitle(1);
        setExecutionDefaultConfig();

        updateFragment(mTestId,1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            updateToolBarTitle(2);
            if (fragment != null)
                fragment.finishFragment();
            // In BOH mode the status screen is skipped and the stored result is confirmed
            // directly.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId,2);
            }
        } catch (Exception e) {
            // A failure while showing status is reported as 10003 with reason 118.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null)
            fragment.finishFragment();
        setTestConfirmResult(result);
    }

    @Override
    public void ExecutionDone(Object result_data) {
//        Not in use
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) fragment.showResult(completeTestResult);
    }

    @Override
    public void actionRepeat() {
//        Not in use
    }

    /**
     * this method call the finish fragment corresponding to the current fragment and provide the
     * skip result
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reasonCode);
    }

    /**
     * this method provide the error result for the test
     */
    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void InstructionDone() {
//        Not in use
    }

    /**
     * this method provide the success result for the test
     */
    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    /**
     * this method provide the fail result for the status
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null)
            fragment.finishFragment();
        buildFailResultForTestStatus(reasonCode);
    }

    /**
     * this method provide the success result for the status
     */
    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void RequestPermission(String[] permission) {
//        Not in use
    }

    /**
     * this method is used to handle the key down service corresponding to the test input
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onKeyDown", "keyCode "+keyCode);
        // Every key is consumed by returning true. Only the first Back in test 4002 passes, with
        // reason 202, until backKey is reset.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTestId == 4002 && !backKey) {
                backKey = true;
                actionEPass(202);
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPause", "");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * this method is used to handle the back key event corresponding to the test input
     * */

    @Override
    public void onBackPressed() {
        // Only the back key test passes, once, with reason 202. Setting backKey stops onKeyDown
        // from passing again.
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onBackPressed", "");
        if (mTestId == 4002 && !backKey) {
            backKey = true;
            actionEPass(202);
        }
    }
}
