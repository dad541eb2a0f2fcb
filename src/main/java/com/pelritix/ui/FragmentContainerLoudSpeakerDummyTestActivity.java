/*
 * Runs a loudspeaker test as a sequence of child fragment screens: instruction (index 0),
 * execution (1) and status (2), each shown through updateFragment with mTestId. onCreate sets the
 * layout, and initSelf wires the back-title and close-all views, loads configuration and calls
 * launchTest to pick the first screen. After that, fragment callbacks and the action methods move
 * to the next screen or finish with a result. completeTestResult is shared state: ExecutionDone
 * writes it, and initStatusConfiguration and StatusShowResult read it. Before a new screen appears
 * the current fragment is finished, and exceptions on these paths are reported through
 * buildIndeterminateResult.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

/**
 * Implements both the fragment interaction listener and the permission listener, so fragments and
 * handlePermission call back into this same instance.
 */
public class FragmentContainerLoudSpeakerDummyTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener , RequestPermissionListener {
    public static final String TAG = "ContainerSpDummy";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        // The layout is set before initSelf because initSelf uses views from it, such as the back
        // title and the close-all button.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {

        updateToolBar();

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " ");

        // Tapping the toolbar back title is the only route to backPressed, because the system back
        // key is ignored in onBackPressed.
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

        // Configuration is loaded first, because launchTest then branches on isBOHMode and
        // isValidResultPresent.
        try {

            initConfigurations();

            launchTest();

        } catch (Exception e) {

            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            // Any exception from loading configuration or launching is reported as indeterminate,
            // using the same 2/118 pair as most other failures here.
            buildIndeterminateResult(2, 118, null, e);

        }
    }

    /**
     * Chooses the first screen. In BOH mode it always starts at instructions. Otherwise a valid
     * stored result is rebuilt and shown on the status screen, and with no stored result the test
     * starts at instructions.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", " ");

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
     * Stops the current fragment's running logic; when no fragment is shown it does nothing.
     */
    private void terminateLogicClassExecution() {
        if (this.fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", " ");
            this.fragment.terminateExecution();
        }
    }


    @Override
    public void RequestPermission(String[] params) {
        // Passes this activity as the listener, so the outcome comes back as onSuccess or
        // onFailed.
        handlePermission(this, params,this);
    }

    /**
     * Left empty so the hardware back key cannot leave the test; back navigation goes through
     * backPressed instead.
     */
    @Override
    public void onBackPressed() {
        // Do Nothing
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");


        // In CONFIRM or RUN, back stops the logic, removes the fragment and restarts from the
        // instruction screen. In SHOW it removes the fragment and reports a back-press result. In
        // any other state nothing happens.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                // Terminate Logic Class Execution
                terminateLogicClassExecution();

                //Remove Child Fragment from View
                if (this.fragment != null)
                    this.fragment.finishFragment();

                // Re-initialise screen
                initInstructionConfigurations();

            } catch (Exception e) {
                // A failure here ends the test as indeterminate.
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }

        }else if(testExecution == TestExecution.SHOW){

            // Remove Child Fragment from View
            if (this.fragment != null)
                this.fragment.finishFragment();
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        // Logic is terminated before the fragment is finished, the same order backPressed uses,
        // and then the close-all result is reported.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");

        //   Close SDK
        // Terminate Logic Class Execution
        terminateLogicClassExecution();

        //Remove Child Fragment from View
        if (this.fragment != null)
            this.fragment.finishFragment();

        setCloseAllResults();

    }


    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");
        JsonUtil jsonUtil = new JsonUtil();
        // The instruction-screen flag comes from testJson; when it is off, the flow skips straight
        // to execution.
        boolean isInstructionScreen = jsonUtil.isInstructionScreenON(this, testJson);
        if (isInstructionScreen) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        // Replaces whatever fragment is showing; on the first launch with instructions off,
        // fragment may still be null, which the check allows.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");

        //Remove Previous Fragment
        if (this.fragment != null)
            this.fragment.finishFragment();

        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }


    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            //Remove Previous Fragment
            if (this.fragment != null)
                this.fragment.finishFragment();

            // In BOH mode the status screen is skipped and completeTestResult is confirmed
            // directly; otherwise the status fragment (index 2) is shown.
            if (this.isBOHMode()) {
                setTestConfirmResult(this.completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "excep " + e.getMessage());
            // A failure while building the status screen is reported with 10003 as the first
            // argument instead of 2.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }


    @Override
    public void onSuccess() {
        // Permission granted: the current fragment continues by showing its instruction dialog,
        // and with no fragment the test ends indeterminate.
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (this.fragment != null) {
                this.fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess excp " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed ");
        //Remove Child Fragment from View
        if (this.fragment != null)
            this.fragment.finishFragment();
        // Permission denied ends the test with reason 107 and no exception, after the fragment is
        // removed.
        buildIndeterminateResult(2, 107, null, null);

    }

    /* Fragment Listeners Start */
    @Override
    public void InstructionDone() {
        // Instruction finished, so move to execution. Exceptions end the test as indeterminate.
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object object) {

        // Only a Result payload is accepted; any other object, including null, fails the
        // instanceof check and gives an indeterminate result.
        if (object instanceof Result) {
            Result result = (Result) object;
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "result " + result.toJSON());
            // This is stored so the status screen and StatusShowResult can use it; there is no
            // catch here, so an exception from buildResult or toJSON leaves this method.
            this.completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        //Remove Child Fragment from View
        if (this.fragment != null)
            this.fragment.finishFragment();
        // Confirms the Result handed over by the status fragment, which may differ from
        // completeTestResult.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // Lets the status fragment display the stored result; without a fragment the call is
        // skipped.
        if (this.fragment != null)
            this.fragment.showResult(completeTestResult);
    }

    /* Fragment Listeners End */
    @Override
    public void actionSkip(int reasonCode) {
        // Skip ends the test as indeterminate with the caller's reason code.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        //Remove Child Fragment from View
        if (this.fragment != null)
            this.fragment.finishFragment();
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        // The I/E fail and pass actions keep the current fragment and build a test result; the S
        // actions below first finish the fragment and build a status result.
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
        //Remove Child Fragment from View
        if (this.fragment != null)
            this.fragment.finishFragment();
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        //Remove Child Fragment from View
        if (this.fragment != null)
            this.fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void actionRepeat() {
        // Repeat discards the current fragment and restarts from the instruction check, so
        // instructions reappear only if testJson enables them.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            //Remove Previous Fragment
            if (this.fragment != null)
                this.fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e) {
        // Errors raised by a fragment end the test as indeterminate with code 118, keeping the
        // exception.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        //Remove Child Fragment from View
        if (this.fragment != null)
            this.fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }


    /**
     * These lifecycle overrides only delegate to SDKContainerActivity.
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

}
