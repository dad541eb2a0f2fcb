/*
 * Runs one test whose execution step takes place in a separate activity, while the instruction and
 * status steps stay as fragments in this container. initExecutionConfigurations builds an intent
 * for mTestId and testJson and starts it with REQUEST_CODE. onActivityResult then reads the
 * returned Result and extras and routes to StatusDone, the status fragment, back navigation,
 * close-all or an error. The fragment callbacks and the result builders work on the inherited
 * fields fragment, testExecution, completeTestResult, mTestId and testJson. Any exception along
 * these paths ends the test as an indeterminate result.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerDragTestActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener {


    public static final String TAG = "ContainerDrag";
    /**
     * Links the launch in initExecutionConfigurations to the check in onActivityResult; results
     * with any other request code get only the superclass handling.
     */
    public final int REQUEST_CODE = 101;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Sets up the toolbar and the window-layout listener before wiring the back and close
     * controls, then loads the configuration and starts the flow. Any exception becomes an
     * indeterminate result.
     */
    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID " + mTestId);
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
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * In BOH mode the flow always starts at the instructions. Otherwise a valid stored result
     * leads straight to the status step; with no valid result it starts at the instructions.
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

    /**
     * The fragment is closed before the state is checked, in every state. CONFIRM or RUN then
     * returns to the instructions, SHOW reports a back-press result, and other states stop there.
     * onActivityResult also calls this when the execution activity returns USER_ACTION "BACK".
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        if (testExecution == SDKContainerActivity.TestExecution.CONFIRM
                || testExecution == SDKContainerActivity.TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == SDKContainerActivity.TestExecution.SHOW) {
            setBackPressResult();
        }
    }

    /**
     * Closes the fragment and reports close-all results; no work is stopped here.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();

    }

    /**
     * The instruction-screen flag is read from testJson each call; when it is off, execution
     * launches straight away.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * No execution fragment is shown. The current fragment is closed and an activity is launched
     * for the execution step.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        // A null intent means no activity could be built for this test, and the test ends as
        // indeterminate with a "Configuration error" exception.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }

    }

    /**
     * Unlike the close in other transitions, the current fragment is not closed here. In BOH mode
     * completeTestResult is confirmed without a status screen; otherwise status fragment mode 2 is
     * shown.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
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
     * onSuccess and onFailed below receive the outcome of this request.
     */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    /**
     * Once permissions are granted, the fragment shows its instruction dialog. With no fragment,
     * the test ends as indeterminate with a made-up exception.
     */
    @Override
    public void onSuccess() {

        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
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
     * A denied permission closes the fragment and ends the test as indeterminate with reason 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);
    }

    /**
     * Called when the instruction fragment finishes; it moves on to launching the execution
     * activity.
     */
    @Override
    public void InstructionDone() {
        // A failure to start execution ends the test as indeterminate.
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    // Execution runs in a separate activity; its result arrives in onActivityResult
    @Override
    public void ExecutionDone(Object result) {

    }

    /**
     * Closes the fragment and confirms the result given, which is completeTestResult when called
     * from onActivityResult.
     */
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

    /**
     * Reports an indeterminate result that carries the caller's reason code rather than a fixed
     * one.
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

    /**
     * Also reached from onActivityResult when the execution activity returns no usable result; it
     * closes the fragment and ends the test as indeterminate with reason 118.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

    /**
     * Restarts from the instructions, or from a fresh execution launch when the instruction screen
     * is off.
     */
    @Override
    public void actionRepeat() {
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

    /**
     * These lifecycle overrides only forward to the superclass.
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

    // Back navigation is handled by backPressed()
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode,resultCode " + requestCode + "," + resultCode);
        // Only the launch made with REQUEST_CODE is handled. RESULT_OK carries the outcome,
        // RESULT_CANCELED carries a user action, and any other result code does nothing.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Reads the serialized Result from "execution_output"; it may be null, which the
                // checks below handle.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "completeTestResult "
                        + (completeTestResult != null ? completeTestResult.toJSON() : null));

                // The fatal flag counts as false when the extra is absent.
                boolean fatalDialogResponse = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);
                // On a fatal dialog response, a missing result is replaced by one with this test's
                // id, reason code 106 and test result 0, and every result is closed with reason
                // 147. Processing then stops here.
                if (fatalDialogResponse) {
                    if (completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;

                }

                // Execution modes 1, 5 and 6, and any test result of 2, confirm the result
                // straight away; a missing result is reported as a fragment error, and all other
                // cases show the status fragment first.
                int executionMode = new JsonUtil().getExecutionMode(this);

                // For example, mode 3 with test result 1 shows the status fragment, while mode 3
                // with test result 2 goes straight to StatusDone. Modes 1, 5 and 6 reach
                // StatusDone before the null check is made.
                if (executionMode == 1 ||
                        executionMode == 6 ||
                        executionMode == 5) {
                    StatusDone(completeTestResult);
                } else if (completeTestResult == null) {
                    fragmentError(new Exception("result null"));
                } else if (completeTestResult.getTestResult() == 2) {
                    StatusDone(completeTestResult);
                } else {
                    initStatusConfiguration();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // USER_ACTION is matched without regard to case, so "back" or "BACK" leads to
                // backPressed, and any other value leads to closeAll. A missing value, or an
                // exception while reading the extras, is reported through fragmentError.
                try {
                    String userAction = data.getStringExtra("USER_ACTION");
                    if (userAction != null) {
                        if (userAction.equalsIgnoreCase("BACK")) {
                            backPressed();
                        } else {
                            closeAll();
                        }
                    } else {
                        fragmentError(new Exception("result null"));
                    }
                } catch (Exception e) {
                    fragmentError(e);
                }
            }
        }
    }

}
