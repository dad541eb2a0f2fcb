/*
 * Hosts the touch test in a container activity with the same instruction and status fragments as
 * the other containers. The execution stage is different: a separate activity is launched for a
 * result, and `onActivityResult` receives what it produces. The result it returns is stored in the
 * inherited `completeTestResult`, and `onActivityResult` then either confirms it directly or hands
 * it to the status fragment, depending on execution mode and result. Back and close all finish the
 * current fragment but never ask it to stop running work first. Every failure path, including a
 * missing intent or a thrown exception, ends in `buildIndeterminateResult`.
 */
package com.pelritix.watch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.watch.providers.ActivityIntentBuilderWatch;

public class FragmentContainerTouchTestActivityWatch extends SDKContainerActivityWatch implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerTouch";
    /**
     * The same value is passed to `startActivityForResult` and checked in `onActivityResult`, so
     * replies to any other request are ignored.
     */
    public final int REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();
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
        } catch (Exception exception) {
            // Any failure during configuration or the first stage change ends the test as
            // indeterminate with no data.
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception " + " " + exception.getMessage());
            buildIndeterminateResult(2, 118, null, exception);
        }
    }

    /**
     * System back is swallowed; navigation back goes only through the toolbar view wired in
     * `initSelf`.
     */
    @Override
    public void onBackPressed() {
    }

    private void launchTest() throws Exception {
        // BOH mode always begins at instructions; otherwise a stored valid result jumps straight
        // to the status stage.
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
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // The fragment is finished before `testExecution` is checked, so even in a state that
        // matches neither branch the current fragment is closed.
        if (fragment != null) {
            fragment.finishFragment();
        }
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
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
        updateToolBarTitle(0);
        JsonUtil jsonUtil = new JsonUtil();
        // If the test JSON turns the instruction screen off, execution starts at once.
        if (jsonUtil.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        updateToolBarTitle(1);
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // The intent is built from the test id and the test JSON. A null intent means no execution
        // activity could be chosen, and the test ends as indeterminate with a configuration error.
        Intent intent = new ActivityIntentBuilderWatch(this).getIntent(mTestId, testJson);
        if (intent != null) {
            // From here control leaves this activity until `onActivityResult` is called with
            // `REQUEST_CODE`.
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));

        }
    }


    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            updateToolBarTitle(2);
            // Unlike the speaker container, no validity check is made: outside BOH mode every
            // result reaches the status screen.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception exception) {
            buildIndeterminateResult(10003, 118, null, exception);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onSuccess", "");
            // When permission is granted, the fragment shows its instruction dialog; without a
            // fragment the test ends as indeterminate.
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null,
                        new Exception("Fragment is null"));
            }
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onSuccess", "Exception " + exception.getMessage());
            buildIndeterminateResult(10003, 118, null, exception);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onFailed", " ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Denied permission finishes the fragment and ends the test with a reason code separate
        // from the general error path.
        buildIndeterminateResult(2, 107, null, null);
    }


    /*
     *Interaction Methods
     */

    @Override
    public void InstructionDone() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", " ");
        try {
            // A failure here ends the test as indeterminate.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Execution output arrives through `onActivityResult` in this container, not through this
     * callback.
     */
    @Override
    public void ExecutionDone(Object obj) {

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
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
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
        // Status-stage actions close the fragment before building the result.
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", " ");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // A repeat restarts from the instruction check, which may skip straight to launching
            // the execution activity again.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the
            // activity as it is.
            if (resultCode == Activity.RESULT_OK) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", " testID " + mTestId);
                // The execution activity's output is read from the "execution_output" extra and
                // replaces any earlier result.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");

                // A fatal-dialog response ends everything with close-all code 147. If no output
                // came back, a result for `mTestId` is made with reason 106 and test result 0 so
                // the close call always gets one.
                if (data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false)) {
                    if (completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;
                }
                JsonUtil jsonUtil = new JsonUtil();
                // Execution modes 1, 5 and 6 always confirm directly. In other modes, only test
                // result 2 skips the status screen. For example, mode 3 with result 2 goes to
                // `StatusDone`, while mode 3 with result 1 goes to `initStatusConfiguration`.
                if (jsonUtil.getExecutionMode(this) == 1 || jsonUtil.getExecutionMode(this) == 6 || jsonUtil.getExecutionMode(this) == 5) {
                    StatusDone(completeTestResult);
                } else {
                    if (completeTestResult.getTestResult() == 2) {
                        StatusDone(completeTestResult);
                    } else {
                        initStatusConfiguration();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled result may come back without data; treat that as close all
                String userAction = data != null ? data.getStringExtra("USER_ACTION") : null;
                // The comparison ignores case, so "back" and "BACK" both return to the
                // instructions, while any other value, or none at all, closes all.
                if ("BACK".equalsIgnoreCase(userAction)) {
                    backPressed();
                } else {
                    closeAll();
                }
            }
        }
    }
}
