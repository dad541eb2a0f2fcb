/*
 * Runs one test entirely in fragments inside this activity: instruction, execution and status
 * screens are swapped in through updateFragment. The run starts in initSelf and launchTest, then
 * moves through initInstructionConfigurations and initExecutionConfigurations. It goes on to
 * ExecutionDone, then initStatusConfiguration, and ends in StatusDone, which confirms the result.
 * State is shared through the base class's fragment, testExecution and completeTestResult. Back
 * and close-all first tell the fragment to stop its running logic and then finish it.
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

/**
 * Also implements RequestPermissionListener, so the base class's permission handling can call
 * onSuccess and onFailed here.
 */
public class FragmentContainerEarpieceTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerEarpiece";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Wires the toolbar back title and close-all button. An exception from configuration or launch
     * ends the test as indeterminate (2, 118).
     */
    private void initSelf() {
        this.updateToolBar();
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentContainerEarpieceTestActivity.this.backPressed();

            }

        });
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentContainerEarpieceTestActivity.this.closeAll();

            }

        });
        try {
            this.initConfigurations();
            this.launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            this.buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * In BOH mode the run always starts from instructions. Otherwise a stored valid result is
     * loaded and shown on the status screen, and instructions run only when no such result exists.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", " ");
        if (this.isBOHMode()) {
            this.initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                this.buildResultForTest();
                this.initStatusConfiguration();
            } else {
                this.initInstructionConfigurations();
            }
        }

    }

    /**
     * Stops the fragment's running test logic. It must run before finishFragment on back and
     * close-all, so execution does not continue after the screen goes away.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", " ");
            fragment.terminateExecution();
        }
    }

    /**
     * In CONFIRM or RUN, the logic is stopped, the fragment is finished and the test restarts from
     * instructions. In SHOW, the fragment is finished and the base class records a back-press
     * result. In other states, nothing happens.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (this.testExecution == TestExecution.CONFIRM || this.testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                this.initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                this.buildIndeterminateResult(2, 118, null, e);
            }
        } else if (this.testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            this.setBackPressResult();
        }



    }

    /**
     * Stops the logic and finishes the fragment before the base class records the close-all
     * result.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.setCloseAllResults();

    }

    /**
     * System back is ignored, so only the toolbar title triggers backPressed.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");
        // When instructions are off in the test JSON, execution starts at once.
        if (new JsonUtil().isInstructionScreenON(this, this.testJson)) {
            this.setInstructionDefaultConfig();
            this.updateFragment(this.mTestId, 0);
        } else {
            this.initExecutionConfigurations();
        }


    }

    /**
     * Unlike an activity-based run, execution is fragment index 1 in this activity, so its outcome
     * comes back through ExecutionDone.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.setExecutionDefaultConfig();
        this.updateFragment(this.mTestId, 1);
    }

    /**
     * The current fragment, usually the execution one, is finished before the switch. In BOH mode
     * the result is confirmed directly. Otherwise the status fragment (index 2) is shown.
     * Exceptions are sent with test result 10003 and reason 118.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            if (this.isBOHMode()) {
                this.setTestConfirmResult(this.completeTestResult);
            } else {
                this.setStatusDefaultConfig();
                this.updateFragment(this.mTestId, 2);
            }
        } catch (Exception e) {
            this.buildIndeterminateResult(10003, 118, null, e);
        }


    }
    ///end containing activity common method


    ///start fragment action(after instruction show) in containing activity
    @Override
    public void RequestPermission(String[] permissions) {
        // Passes this activity as both the context and the listener for the permission request.
        this.handlePermission(this, permissions, this);
    }

    /**
     * Once permissions are granted, the fragment shows its instruction dialog. A missing fragment
     * or an exception ends the test with test result 10003 and reason 118.
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess ");
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess excp " + e.getMessage());
            this.buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * Denied permissions finish the fragment and end the test as indeterminate with reason 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.buildIndeterminateResult(2, 107, null, null);
    }

    /**
     * Moves from instructions to execution. Any exception ends the test as indeterminate with
     * reason 118.
     */
    @Override
    public void InstructionDone() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone ", " ");
            this.initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            this.buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object object) {
        // Only a Result object is accepted. It is rebuilt through buildResult, stored as
        // completeTestResult, and then the status step runs. Anything else, including null, ends
        // the test as indeterminate with reason 118.
        if (object instanceof Result) {
            Result result = (Result) object;
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "result " + result.toJSON());
            this.completeTestResult = this.buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());
            this.initStatusConfiguration();
        } else {
            this.buildIndeterminateResult(2, 118, null, null);
        }
    }

    /**
     * Confirms the result passed in by the status fragment, not completeTestResult.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.setTestConfirmResult(result);


    }

    /**
     * Shows the result kept in completeTestResult.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(this.completeTestResult);
        }
    }

    /**
     * Finishes the fragment and sends an indeterminate result (2) with the given reason code.
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.buildIndeterminateResult(2, reasonCode, null, null);
    }

    /**
     * actionIFail, actionEPass and actionEFail send the result without finishing the fragment.
     * actionSFail and actionSPass finish it first.
     */
    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        this.buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        this.buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        this.buildFailResultForTest(reasonCode);
    }

    /**
     * Finishes the status fragment and then sends a fail result with the given reason code.
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.buildPassResultForTestStatus(reasonCode);
    }

    /**
     * Restarts the run from instructions after finishing the current fragment. If the restart
     * throws, the test ends as indeterminate with reason 118.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            this.initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            this.buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Finishes the fragment and ends the test as indeterminate with reason 118, passing on the
     * fragment's exception.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.buildIndeterminateResult(2, 118, null, e);
    }

    ///end fragment action in containing activity

    @Override
    public void onResume() {
        // The lifecycle overrides here only forward to the base class.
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
