/*
 * Runs the back key test, which reports a pass when the device back key is pressed during the run.
 * There is no instruction screen: the instruction stage delegates to execution. Execution resets
 * the backKey flag, sets RUN and shows the stage-1 fragment. A back press reaching onKeyDown or
 * onBackPressed while mTestId is 4002 and backKey is false sets the flag and reports a pass
 * through actionEPass; later presses are ignored until execution restarts. Status display, BOH
 * handling and result reporting use the same inherited helpers and completeTestResult as the back
 * device container.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;

/**
 * Container for the back key test.
 * The respective UI is added to this container as fragments.
 */
public class FragmentContainerBackKeyTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerBackKey";
    /**
     * Set once a back press has been counted, so a second press cannot report another pass. This
     * includes one press seen by both onKeyDown and onBackPressed. Cleared each time execution
     * starts.
     */
    public boolean backKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * initSelf: sets up the toolbar and the click listeners, then loads the configuration
     * and launches the test. Any failure is reported as an indeterminate result.
     */
    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "");

        // The toolbar title gives an explicit back control, separate from the device back key that
        // the test itself listens for.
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

        // An exception from loading configuration or routing is logged and reported as
        // indeterminate with reason 118.
        try {
            initConfigurations();
            launchTest();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * launchTest:launchTest is invoked from initSelf method, checks and routes the test based on mode
     *
     * @throws Exception When buildResultForTest() throws exception
     */

    private void launchTest() throws Exception {
        // Same routing as the back device container: BOH mode starts the run, and otherwise a
        // valid stored result goes straight to status.
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    @Override
    public void setExecutionDefaultConfig() {
        // Clearing backKey here lets a restarted run detect the back key again; RUN makes the
        // toolbar back report a back-press result.
        backKey = false;
        testExecution = TestExecution.RUN;
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // The fragment is finished before the state is checked. From CONFIRM the run restarts,
        // since instructions lead straight to execution; from SHOW or RUN a back-press result is
        // reported. Other states only lose the fragment.
        if (fragment != null)
            fragment.finishFragment();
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

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "CloseAll", "");
        if (fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // With no instruction screen, every path back to instructions restarts the run.
        initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        setExecutionDefaultConfig();
        // setExecutionDefaultConfig must run first so backKey is false before the stage-1 fragment
        // can receive a press.
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null)
                fragment.finishFragment();
            // In BOH mode completeTestResult is confirmed at once; otherwise the stage-2 status
            // fragment is shown. Exceptions end the test with first argument 10003.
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


    /**
     * @see OnFragmentInteractionListener
     */
    @Override
    public void InstructionDone() {

    }

    /**
     * @see OnFragmentInteractionListener
     */
    @Override
    public void ExecutionDone(Object result) {

    }

    /**
     * @see OnFragmentInteractionListener
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        // Confirms the Result handed back by the status fragment after closing it.
        if (fragment != null)
            fragment.finishFragment();
        setTestConfirmResult(result);
    }

    /**
     * @see OnFragmentInteractionListener
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // Shows completeTestResult in the current fragment; nothing happens when there is no
        // fragment.
        if (fragment != null)
            fragment.showResult(completeTestResult);
    }

    @Override
    public void RequestPermission(String[] permission) {

    }

    @Override
    public void actionSkip(int ErrorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        // Unlike the back device container, skip closes the fragment before reporting the caller's
        // code as indeterminate.
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, ErrorCode, null, null);
    }

    @Override
    public void actionIFail(int ErrorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(ErrorCode);
    }

    @Override
    public void actionEPass(int ErrorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(ErrorCode);
    }

    @Override
    public void actionEFail(int ErrorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(ErrorCode);
    }

    @Override
    public void actionSFail(int ErrorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        // Status-stage fail closes the fragment and uses the status fail builder.
        if (fragment != null)
            fragment.finishFragment();
        buildFailResultForTestStatus(ErrorCode);
    }

    @Override
    public void actionSPass(int ErrorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        // Status-stage pass closes the fragment and uses the status pass builder.
        if (fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(ErrorCode);
    }

    @Override
    public void actionRepeat() {

    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        // A fragment error closes the fragment and ends the test as indeterminate with reason 118.
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }

    //KeyDown event used to capture keyevent




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, consuming it whatever its code. A pass, with code 202, is
        // reported only for the back key (code 4) during test 4002 while no press has yet been
        // counted.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onKeyDown", "keyCode " + keyCode);

        // keyCode==4 corresponds to back key event
        if (keyCode == 4 && mTestId==4002 && !backKey) {
            backKey = true;
            actionEPass(202);
        }
        return  true;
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

    @Override
    public void onBackPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onBackPressed", "");
        // Same guard as onKeyDown, and backKey stops a second pass from the same press. Without a
        // super call, back never finishes the activity here.
        if (mTestId==4002 && !backKey) {
            backKey=true;
            actionEPass(202);
        }
    }
}
