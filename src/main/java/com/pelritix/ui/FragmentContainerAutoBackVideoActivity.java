package com.pelritix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;

/**
 * Container for a test whose execution runs in a separate activity started for result with
 * REQUEST_CODE. This activity hosts only the instruction (mode 0) and status (mode 2) fragments.
 * The outcome comes back through onActivityResult rather than ExecutionDone.
 */
public class FragmentContainerAutoBackVideoActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerAutoBVideo";
    public final int REQUEST_CODE = 101;

    /**
     * System back is ignored on purpose. Navigation back goes only through the toolbar back title,
     * which calls backPressed(), so the test state machine decides what happens.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Method to call super's onCreate and set the container layout
     * <br>
     * invoked super.onCreate(savedInstanceState);
     * setContentView(R.layout.sdk__container_layout);
     * initSelf();
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Method to initialize basic class variables and call the base class to initiate the processing
     * <br>
     * updateToolBar();
     * sets the click listeners
     * Call to initConfigurations()
     */

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID " + mTestId);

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

        // initConfigurations() must run before launchTest(), because the launch path reads the
        // test configuration. Any exception from either becomes an indeterminate result with
        // reason 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Method to launch the test based on the current active configuration.
     * <br>
     * If the BOH mode is active, initialize the test from the Instruction screen else launch from the appropriate mode.
     * @throws Exception
     */
    private void launchTest() throws Exception {
        // Decides where the test starts. BOH mode always starts fresh from instructions. Otherwise
        // a stored valid result skips straight to the status screen.
        if (isBOHMode()) {                          // Ignore the previous results
            initInstructionConfigurations();
        } else if (isValidResultPresent()) {        // if a valid result is present, show the result for the test.
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // The fragment is finished in every state. Only CONFIRM and RUN restart at instructions,
        // and only SHOW reports a back-press result. Any other state just closes the fragment and
        // produces no result.
        if (fragment != null) {
            fragment.finishFragment();
        }
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                // The exception ends the test as indeterminate with reason 118.
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            setBackPressResult();
        }

    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        boolean isInstructionON = (new JsonUtil())
                                        .isInstructionScreenON(this, testJson);
        // With the instruction screen turned off in the test JSON, the test goes straight to
        // execution.
        if (isInstructionON) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     *
     * Method to initialize the test execution configuration
     * <br>
     * starts the test activity for result, or builds an indeterminate result if no intent is available
     * @throws Exception
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();

        // A null intent means no activity is configured for this test ID. That is reported as an
        // indeterminate result with reason 118 instead of starting nothing.
        Intent intent = new ActivityIntentBuilder(FragmentContainerAutoBackVideoActivity.this).getIntent(mTestId, testJson);
        if(intent != null){
            // REQUEST_CODE must match the check in onActivityResult, or the returned result is
            // ignored.
            this.startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // In BOH mode the status screen is skipped and the result is confirmed directly.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            // Status setup failures report 10003 as the first argument, where execution failures
            // use 2.
            buildIndeterminateResult(10003, 118, null, e);

        }
    }
    @Override
    public void RequestPermission(String[] PERMISSION) {
        handlePermission(FragmentContainerAutoBackVideoActivity.this, PERMISSION, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            // Permission was granted, so the instruction dialog continues. Without a fragment
            // there is nothing to show, so the test ends indeterminate.
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null,  new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }

    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Permission denied ends the test as indeterminate with reason 107.
        buildIndeterminateResult(2, 107, null, null);
    }

    /**
     * Method to be invoked from Fragment to report handover to Execution from Instruction screen
     * exit successfully
     * <br>
     * invoke {@link #initExecutionConfigurations()}
     */
    @Override
    public void InstructionDone() {
        try {
            // The instruction screen hands over to execution. A failure here ends the test as
            // indeterminate with reason 118.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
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
    /**
     * Method to be invoked from Fragment in response to user action to see the result of the test.
     * <br>
     * invoke {@link ParentFragment#showResult(Result)}
     */

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // With no fragment the request is dropped silently.
        if (fragment != null)
            fragment.showResult(completeTestResult);
    }
    /**
     * Method to be invoked from Fragment in response to user action to skip the test.
     * <br>
     * finishes the fragment and builds an indeterminate result with the given reason code
     * @param reasonCode
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        // Unlike actionSkip, actionSFail and actionSPass, the instruction and execution verdicts
        // leave the current fragment running.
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
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /** Method to be overridden to be called when the Container Activity goes to active state.
     * invoked super.onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Method to be overridden to be called when the Container Activity goes to in-active state.
     *
     * invoked super.onPause()
     */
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

    /** Method to be overridden to be called when the Container Activity goes to de-active state.
     * <br>
     * invoked super.onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Method to be called on result from the test activity. It handles the test result as well as
     * the test activity being finished by the user without a result.
     * invoked super.onActivityResult(requestCode, resultCode, data);
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode " + requestCode);
        // handle the autoBack use case here
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", " testID " + mTestId);
                // The returned Result replaces any earlier result and may be null if the extra is
                // absent.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                // if the fatal dialog response is set, close all with the fatal reason code
                if (data.getBooleanExtra("FATAL_DIALOG_RESPONSE", Boolean.FALSE)) {
                    // A fatal dialog response closes all with reason 147. If no result came back,
                    // a placeholder is built first, with reason 106 and test result 0. Execution
                    // then stops here.
                    if (completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;
                }

                // Execution modes 1, 6 and 5 confirm the result directly without a status screen.
                // The mode is read once per comparison, so up to three lookups.
                if (new JsonUtil().getExecutionMode(FragmentContainerAutoBackVideoActivity.this) == 1 ||
                        new JsonUtil().getExecutionMode(FragmentContainerAutoBackVideoActivity.this) == 6 ||
                        new JsonUtil().getExecutionMode(FragmentContainerAutoBackVideoActivity.this) == 5) {
                    StatusDone(completeTestResult);
                } else {
                    // A missing result ends the test through fragmentError. A test result of 2 is
                    // confirmed directly. Any other result is shown on the status screen first.
                    if (completeTestResult == null) {
                        fragmentError(new Exception("result null"));
                    } else if (completeTestResult.getTestResult() == 2) {
                        StatusDone(completeTestResult);
                    } else {
                        initStatusConfiguration();
                    }
                }
            } else if(resultCode == Activity.RESULT_CANCELED){

                // USER_ACTION "BACK", compared case-insensitively, goes back. Any other value
                // closes all. A missing value, or a null data intent that throws here, ends the
                // test through fragmentError. Result codes other than OK and CANCELED are ignored.
                try {
                    if(data.getStringExtra("USER_ACTION") != null) {
                        if (data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")) {
                            backPressed();
                        }
                        else {
                            closeAll();
                        }
                    } else {
                        fragmentError(new Exception("result null"));
                    }
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "excp " + e.getMessage());
                    fragmentError(e);
                }

            }

        }
    }

    /**
     * Left empty because the result arrives through onActivityResult.
     */
    @Override
    public void ExecutionDone(Object result) {
        // Nothing to perform here
    }
}
