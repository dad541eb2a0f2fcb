/*
 * Hosts one device test as a series of fragments in the shared container layout, moving from an
 * instruction screen to an execution screen to a status screen. onCreate chooses the first screen.
 * When a valid stored result exists outside BOH mode, that result is rebuilt and shown on the
 * status screen; otherwise the test starts at instructions. The fragment reports progress through
 * the listener callbacks here. Most of them finish the current fragment before opening the next
 * screen or passing an outcome to the base class. The fragment, testExecution, testJson, mTestId
 * and completeTestResult fields are inherited from SDKContainerActivity and shared by every step.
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

public class FragmentContainerLcdBackLightTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerLCDLight";

    /**
     * setContentView runs before initSelf, which wires the back-title and close-all views and then
     * opens the first fragment in this container layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();

    }

    /**
     * initConfigurations must run before launchTest, because launchTest reads the mode and stored
     * result to pick a screen. An exception from either step ends the test with an indeterminate
     * result that carries the exception, so the activity is not left without a screen.
     */
    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "initSelf", "TestID " + mTestId);

        // The on-screen back title, not the system back key, drives navigation; onBackPressed
        // below is empty.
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
        } catch (Exception exp) {
            LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.ERROR, TAG, "initSelf ", " Exception  " + exp.getMessage());
            buildIndeterminateResult(2, 118, null, exp);

        }
    }

    /**
     * BOH mode always starts at instructions, even when a valid result is stored. Outside it, a
     * valid stored result is rebuilt by buildResultForTest and sent to the status step. With no
     * valid result, the test starts fresh at instructions.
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
     * These lifecycle overrides only delegate to the superclass and add no behaviour of their own.
     */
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

    /**
     * Left empty so the system back key is ignored; backing out goes through backPressed from the
     * toolbar title.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * In CONFIRM or RUN the user returns to instructions, and a failure there ends the test as
     * indeterminate. In SHOW the fragment closes and the back-press result is reported. In any
     * other state the click does nothing.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "backPressed", "");

        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            //Bring user back to test Instruction page
            try {
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception exc) {
                exc.printStackTrace();
                buildIndeterminateResult(2, 118, null, exc);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    /**
     * Finishes the current fragment, if one exists, before setCloseAllResults reports the
     * close-all outcome.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "closeAll", "");

        if (fragment != null) {
            fragment.finishFragment();
        }

        setCloseAllResults();
    }

    /**
     * Screen index 0 is the instruction screen. If the test JSON turns instructions off, this goes
     * straight to execution, so callers may land on either screen.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        //if json is set for show instructions on the test and test level basis then we will show else directly navigate to execution
        JsonUtil jsonUtil = new JsonUtil();

        if (jsonUtil.isInstructionScreenON(FragmentContainerLcdBackLightTestActivity.this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * The showing fragment is finished and any earlier result is cleared before screen 1 opens. A
     * repeated run therefore starts without the previous outcome.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        clearCurrentResult();
        updateFragment(mTestId, 1);

    }

    /**
     * Outside BOH mode this opens status screen 2. A failure here uses first code 10003, where
     * initSelf and backPressed use 2.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            //In BOH mode go directly to the complete page
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.ERROR, TAG, "initStatusConfiguration ", "Exception  " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);

        }

    }


    /**
     * The activity passes itself as both context and listener, so the outcome arrives in onSuccess
     * or onFailed below.
     */
    @Override
    public void RequestPermission(String[] requestPermission) {

        handlePermission(this, requestPermission, this);

    }

    /**
     * If the fragment is missing, a new exception is created and reported, so the test still ends
     * with a result.
     */
    @Override
    public void onSuccess() {
        try {
            //call fragment instruction API
            LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.ERROR, TAG, "RequestPermission ", "onSuccess  ");
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);

        }
    }

    /**
     * A denied permission closes the fragment and ends the test as indeterminate with reason 107
     * and no exception.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.ERROR, TAG, "RequestPermission ", "onFailed  ");

        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);

    }

    @Override
    public void InstructionDone() {

        try {
            LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.ERROR, TAG, "InstructionDone ", " ");
            initExecutionConfigurations();
        } catch (Exception exp) {
            exp.printStackTrace();
            buildIndeterminateResult(2, 118, null, exp);
        }

    }

    /**
     * The data argument is ignored here. In BOH mode the status step confirms whatever
     * completeTestResult the base class holds.
     */
    @Override
    public void ExecutionDone(Object data) {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "ExecutionDone", "");
        initStatusConfiguration();
    }


    /**
     * Confirms the Result handed back by the status fragment rather than completeTestResult.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }


    /**
     * Nothing happens if no fragment is open or no complete result exists yet.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "StatusShowResult", "");

        if (fragment != null && completeTestResult != null) {
            fragment.showResult(completeTestResult);
        }
    }


    /**
     * A skip closes the fragment and ends the test as indeterminate with the caller's reason code.
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    /**
     * actionIFail, actionEPass and actionEFail leave the current fragment open and pass the reason
     * straight to the base-class builders.
     */
    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {

        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {

        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    /**
     * actionSFail and actionSPass close the fragment first, then build a status-level result.
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    /**
     * Restarts at instructions. If instructions are off, this goes straight to execution, which
     * clears the previous result.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "actionRepeat", "");

        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception exc) {
            exc.printStackTrace();
            buildIndeterminateResult(2, 118, null, exc);
        }
    }

    /**
     * Any error reported by the fragment closes it and ends the test as indeterminate, keeping the
     * exception.
     */
    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(FragmentContainerLcdBackLightTestActivity.this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, exception);
    }


}
