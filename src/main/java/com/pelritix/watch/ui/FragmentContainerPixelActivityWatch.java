/*
 * Hosts one watch test as a series of stages: an instruction fragment, an execution activity
 * started for result, then a status fragment. initSelf runs initConfigurations and then
 * launchTest, which picks the first stage. Each stage method sets the shared testExecution state,
 * the toolbar title and the current fragment, and fragment callbacks move the test between stages.
 * onActivityResult routes the execution activity's answer to the status stage, a direct confirm,
 * back handling or close-all. Exceptions along the way end the test with an indeterminate result
 * rather than propagating.
 */
package com.pelritix.watch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.watch.providers.ActivityIntentBuilderWatch;

public class FragmentContainerPixelActivityWatch extends SDKContainerActivityWatch implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerPixelWatch";
    /**
     * Request code for the execution activity; onActivityResult ignores results that carry any
     * other code.
     */
    public final int REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.watch_sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();
        // Registers for QCB start notifications only when QCB is already running; isQCBStarted
        // then hides the qcbGif view once QCB reports it is not running.
        if (isQCBRunning()) QCBCommunicator.getInstance().setListener(this);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "===initSelf===", " TestID " + mTestId);
        linearLayout_sdk_back_title.setOnClickListener(v -> backPressed());
        button_warehouse_sdk_close_all.setOnClickListener(v -> closeAll());
        // Both steps share one catch, so a failure in either ends the test as indeterminate with
        // codes 2 and 118 instead of crashing the activity.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts at instructions, even when a result exists. Otherwise a valid stored
     * result is rebuilt and shown on the status stage, and with no such result the test starts
     * from instructions.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) initInstructionConfigurations();
        else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else initInstructionConfigurations();
    }

    @Override
    public void isQCBStarted(boolean isQCBRunning) {
        // Only hides the view; a true value leaves it as it is, and a null qcbGif is skipped.
        if (!isQCBRunning && qcbGif != null) qcbGif.setVisibility(View.GONE);
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // Closes the current fragment first, then picks the next step from testExecution. CONFIRM
        // or RUN restarts from instructions, SHOW reports a back-press result, and any other state
        // only closes the fragment.
        if (this.fragment != null) fragment.finishFragment();
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) setBackPressResult();
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if (this.fragment != null) fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        updateToolBarTitle(0);
        // When the test JSON turns the instruction screen off, this stage is skipped and execution
        // starts straight away.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            // Stage index 0 matches the title index set above; execution uses 1 and status uses 2
            // for both.
            updateFragment(mTestId, 0);
        } else initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        updateToolBarTitle(1);
        // Closes the instruction fragment before launching, and clears the current result on every
        // launch, including repeats reached through actionRepeat or backPressed.
        if (this.fragment != null) fragment.finishFragment();
        setExecutionDefaultConfig();
        clearCurrentResult();
        Intent intent = new ActivityIntentBuilderWatch(this).getIntent(mTestId, testJson);
        // With no intent from the builder nothing is launched, and the test ends as indeterminate
        // with a configuration error.
        if (intent != null)
            startActivityForResult(intent, REQUEST_CODE);
        else
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {
            updateToolBarTitle(2);
            if (isBOHMode()) {
                // In BOH mode, a completed result with reason code 151 is confirmed at once and
                // the status screen is skipped. Any other reason code, or no result at all, still
                // shows the status fragment.
                if (completeTestResult != null && completeTestResult.getReasonCode() == 151) {

                    setTestConfirmResult(completeTestResult);
                } else {
                    setStatusDefaultConfig();
                    updateFragment(mTestId, 2);
                }
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            // Failures in this stage use code 10003 in place of the 2 used by the other stages.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object object) {
    }

    @Override
    public void RequestPermission(String permission[]) {
        // Passes this activity as the listener, so the outcome arrives in onSuccess or onFailed
        // below.
        handlePermission(this, permission, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            // A granted permission resumes the instruction fragment by showing its dialog. With no
            // fragment there is nothing to resume, so the test ends as indeterminate.
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null) fragment.finishFragment();
        // A denied permission ends the test as indeterminate with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Leaving the instruction stage always goes to execution, which launches the execution
            // activity.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) fragment.finishFragment();
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // Redisplays the stored completeTestResult in the current fragment; nothing happens when
        // no fragment is attached.
        if (fragment != null) fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) fragment.finishFragment();
        // A skip uses the reason the fragment passes in, not the fixed 118 used for errors.
        buildIndeterminateResult(2, reason, null, null);
    }

    @Override
    public void actionIFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // Unlike the skip and status actions, this action does not finish the fragment before the
        // result is built.
        buildFailResultForTest(reason);
    }

    @Override
    public void actionRepeat() {
        try {
            // Repeat restarts from the instruction stage, which goes straight on to execution when
            // the instruction screen is off.
            if (fragment != null) fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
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
        // Status-stage actions close the status fragment and then build their result through the
        // status variants.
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
        // Also reached from onActivityResult when a cancelled execution returns no usable user
        // action.
        if (fragment != null) fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void onBackPressed() {
        // System back is ignored; navigation goes through the toolbar buttons.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode,resultCode" + requestCode + "," + resultCode);
        // Results for any other request code are only logged.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A true FATAL_DIALOG_RESPONSE flag closes everything without reading the result.
                boolean isTestP = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);
                if (isTestP) {
                    closeAll();
                } else {
                    Result result = (Result) data.getSerializableExtra("execution_output");
                    // A nonzero reason code confirms at once when the execution mode is 1, 5 or 6,
                    // or when the test result is 2. In every other case, including a reason code
                    // of 0, the status fragment is shown. For example, reason 118 with execution
                    // mode 3 and test result 1 goes to initStatusConfiguration.
                    if (result.getReasonCode() != 0) {
                        if (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 6 || new JsonUtil().getExecutionMode(this) == 5) {
                            StatusDone(result);
                        } else if (result.getTestResult() == 2) {
                            StatusDone((Result) data.getSerializableExtra("execution_output"));
                        } else {
                            initStatusConfiguration();
                        }
                    } else {
                        initStatusConfiguration();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                try {
                    // A USER_ACTION of "BACK" in any letter case runs the back handling, and any
                    // other value closes everything. A missing value is reported as a fragment
                    // error, and a null data intent throws inside the try, which also ends in
                    // fragmentError.
                    if (data.getStringExtra("USER_ACTION") != null)
                        if (data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK"))
                            backPressed();
                        else closeAll();
                    else fragmentError(new Exception("result null"));
                } catch (Exception e) {
                    fragmentError(e);
                }
            }
        }
    }
}
