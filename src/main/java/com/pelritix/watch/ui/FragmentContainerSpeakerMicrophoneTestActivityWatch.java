/*
 * Hosts one device test inside a single container activity and walks it through three stages,
 * instructions, execution and status, each shown as a fragment chosen by `updateFragment` with
 * stage index 0, 1 or 2. Stage changes come from `launchTest` at start-up and from the fragment's
 * interaction callbacks. State inherited from `SDKContainerActivityWatch` is shared by every
 * method: `fragment`, `testExecution`, `completeTestResult`, `testJson` and `mTestId`. Each path
 * ends either in a result-building call or in `setTestConfirmResult`, and failures along the way
 * end the test as indeterminate. Unlike the touch container, the fragment is asked to stop its
 * running work before it is finished on back or close all.
 */
package com.pelritix.watch.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerSpeakerMicrophoneTestActivityWatch extends SDKContainerActivityWatch implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerSpMic";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before `initSelf` so the back and close views it wires up are already
        // in place when the first fragment is shown.
        setContentView(R.layout.watch_sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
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
        // Configuration and the first stage change share one try block, so a failure in either
        // ends the test as indeterminate with no data.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception " + " " + exception.getMessage());
            buildIndeterminateResult(2, 118, null, exception);
        }
    }

    /**
     * The system back key does nothing here; only the toolbar back view reaches `backPressed`.
     */
    @Override
    public void onBackPressed() {
    }

    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", "");
        // In BOH mode every launch starts from instructions; otherwise a stored valid result is
        // rebuilt and the instructions and execution stages are skipped.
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

    private void terminateLogicClassExecution() {
        // The null check covers calls made before any fragment has been shown, for example close
        // all during the first stage change.
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", "");
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // During CONFIRM or RUN, back stops the running fragment and restarts from instructions.
        // During SHOW it ends the test with the back-press result, and in any other state it does
        // nothing.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception e) {
                // A failure while returning to instructions ends the test as indeterminate.
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        // The toolbar title index matches the stage index later passed to `updateFragment`.
        updateToolBarTitle(0);
        JsonUtil jsonUtil = new JsonUtil();
        // When the test JSON turns the instruction screen off, control drops straight into
        // execution and the title is replaced by index 1.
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
        // The previous stage's fragment is finished before the execution fragment replaces it.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            updateToolBarTitle(2);
            if (fragment != null) {
                fragment.finishFragment();
            }
            // BOH mode confirms the result at once without a status screen. Otherwise only a
            // result that `isCurrentResultValid` accepts is shown on the status screen, and any
            // other result is confirmed directly.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                if (isCurrentResultValid(completeTestResult)) {
                    setStatusDefaultConfig();
                    updateFragment(mTestId, 2);
                } else {
                    setTestConfirmResult(completeTestResult);
                }
            }
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(
                    this,
                    Log.INFO,
                    TAG,
                    "initStatusConfiguration ",
                    "excp " + exception.getMessage());
            // This path uses a different first argument from the start-up and callback failures,
            // which pass 2.
            buildIndeterminateResult(10003, 118, null, exception);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is passed as the listener, so the outcome of the request comes back to
        // `onSuccess` or `onFailed`.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess");
            if (fragment != null) {
                // After permission is granted, the current fragment shows its instruction dialog.
                // With no fragment, the test cannot go on and ends as indeterminate.
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(
                        10003,
                        118, null, new Exception("Fragment is null")
                );
            }
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess excp " + exception.getMessage());
            buildIndeterminateResult(10003, 118, null, exception);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A denial gets its own reason code, distinct from the general error code used elsewhere
        // in this class.
        buildIndeterminateResult(2, 107, null, null);
    }


    /*
     *Interaction Methods
     */

    @Override
    public void InstructionDone() {
        try {
            // A failure here ends the test as indeterminate.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    @Override
    public void ExecutionDone(Object obj) {
        // Only a `Result` is accepted. Its four parts are rebuilt into `completeTestResult` before
        // the status stage reads it, and any other object, including null, ends the test as
        // indeterminate.
        if (obj instanceof Result) {
            Result result = (Result) obj;
            LoggerSDK.getInstance().log(this, Log.INFO, "DSDK-7328", "ExecutionDone", "result " + result.toJSON());
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());
            Log.e("DSDK-7328", " Container ExecutionDone " + completeTestResult.toJSON());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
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

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            // This only redraws the current fragment with the stored result; the stage does not
            // change.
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
        if (fragment != null) {
            // Status-stage actions finish the fragment before the result is built.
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
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                // A repeat discards the current fragment and runs the whole flow again from the
                // instruction check, so the instructions may be skipped again if they are switched
                // off.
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
        buildIndeterminateResult(2, 118, null, e);
    }

}
