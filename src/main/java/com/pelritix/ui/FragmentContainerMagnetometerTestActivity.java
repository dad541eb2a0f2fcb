/*
 * Runs the magnetometer test as a series of fragment screens inside one activity, and turns
 * fragment callbacks into a final test result. onCreate sets the layout and wires the toolbar's
 * back and close controls. launchTest then picks the starting stage: instruction, or straight to
 * status when a valid stored result exists outside BOH mode. Stages move from instruction to
 * execution to status through the OnFragmentInteractionListener callbacks, and each step finishes
 * the current fragment before updateFragment installs the next. The inherited fields fragment,
 * testExecution, completeTestResult and mTestId carry state between callbacks, and exceptions end
 * the test through buildIndeterminateResult.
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

public class FragmentContainerMagnetometerTestActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public final static String TAG = "ContainerMagnetometer";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");

        // The content view is set before initSelf, which calls updateToolBar and attaches
        // listeners to the toolbar views.
        setContentView(R.layout.sdk__container_layout);

        //init component and configure for test invoke
        initSelf();
    }

    /**
     * Method is used to init Intent data and launch first screen based on mode of test.
     */
    private void initSelf() {

        updateToolBar();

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

        // initConfigurations runs first because launchTest reads isBOHMode and
        // isValidResultPresent. A failure in either step ends the test through
        // buildIndeterminateResult(2, 118) with the exception attached.
        try {

            initConfigurations();

            launchTest();

        } catch (Exception e) {

            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Method is used to identify launch pad of test
     *
     * @throws Exception
     */
    private void launchTest() throws Exception {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", " ");

        // BOH mode always starts at the instruction stage, even when a stored result exists.
        // Otherwise a valid stored result skips instruction and execution: buildResultForTest is
        // called before initStatusConfiguration, which reads completeTestResult.
        if (isBOHMode()) {

            initInstructionConfigurations();

        } else if (isValidResultPresent()) {/* RETURN CASE WHEN STATUS SCREEN HAVE TO LAUNCH */

            buildResultForTest();

            initStatusConfiguration();

        } else initInstructionConfigurations();
    }

    /**
     * Method is used to terminate logic class execution if back or cancel button performed during
     * instruction and execution stage.
     */
    private void terminateLogicClassExecution() {
        // The null check covers callbacks that arrive before any fragment exists.
        // terminateExecution runs before finishFragment in both backPressed and closeAll.
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", " ");
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

        // In CONFIRM or RUN, back stops the current run and restarts at the instruction stage
        // instead of leaving. In SHOW it closes the fragment and reports a back-press result. Any
        // other testExecution value makes back do nothing.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {

            try {
                //if back arrow pressed during execution of logic class in aim to stop execution logic class
                terminateLogicClassExecution();

                if (fragment != null)
                    fragment.finishFragment();

                //re running test
                initInstructionConfigurations();

            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }

        } else if (testExecution == TestExecution.SHOW) {

            if (fragment != null) fragment.finishFragment();
            setBackPressResult();
        }

    }

    @Override
    public void closeAll() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");

        // Order matters here: execution is stopped, then the fragment is finished, and only then
        // does setCloseAllResults report.
        terminateLogicClassExecution();

        if (fragment != null) fragment.finishFragment();

        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");

        JsonUtil jsonUtil = new JsonUtil();

        // When the test JSON turns the instruction screen off, this falls through to
        // initExecutionConfigurations. Callers therefore land on either stage 0 or stage 1.
        if (jsonUtil.isInstructionScreenON(this, testJson)) {

            setInstructionDefaultConfig();

            updateFragment(mTestId, 0);

        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");

        // The instruction fragment is finished before updateFragment installs stage 1 for the same
        // test id.
        if (fragment != null) fragment.finishFragment();

        setExecutionDefaultConfig();

        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {

            if (fragment != null) fragment.finishFragment();

            // BOH mode, and results that fail isCurrentResultValid, both skip the status screen
            // and go straight to setTestConfirmResult. Only a valid result outside BOH mode shows
            // stage 2.
            if (isBOHMode()) {//directly opens the confirmation page in BOH mode

                setTestConfirmResult(completeTestResult);

            } else if (isCurrentResultValid(completeTestResult)) {//checks result is valid or not

                setStatusDefaultConfig();

                updateFragment(mTestId, 2);

            } else setTestConfirmResult(completeTestResult);

        } catch (Exception e) {

            // Failures here pass 10003 as the first argument, not the 2 used by the other stages.
            buildIndeterminateResult(10003, 118, null, e);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "Excp " + e.getMessage());
        }
    }


    @Override
    public void RequestPermission(String[] permissions) {
        // Passing this as the listener means handlePermission reports back through onSuccess or
        // onFailed below.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess ");
        try {
            // Once permissions are granted, the fragment's instruction dialog is shown. A null
            // fragment is turned into an explicit exception so the indeterminate result carries a
            // cause.
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                Exception exception = new Exception("Fragment is null");
                buildIndeterminateResult(10003, 118, null, exception);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }


    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A denied permission ends the test with reason 107, which is kept apart from the 118 used
        // for exceptions.
        buildIndeterminateResult(2, 107, null, null);
    }

    /**
     * Exceptions here are printed and end the test with an indeterminate result.
     */
    @Override
    public void InstructionDone() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", " ");
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {

        // Only a Result payload is accepted. Its four fields are passed to buildResult, which
        // becomes completeTestResult before the status stage. Null or any other type ends the test
        // with no exception attached.
        if (result instanceof Result) {

            Result resultData = (Result) result;

            completeTestResult = buildResult(resultData.getTestResult(), resultData.getReasonCode(), resultData.getData(), resultData.getException());
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());
            initStatusConfiguration();

        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    @Override
    public void StatusDone(Result result) {

        // The result confirmed here is the one the status fragment passes in, not necessarily
        // completeTestResult.
        if (fragment != null) fragment.finishFragment();

        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // showResult receives the stored completeTestResult, which ExecutionDone sets.
        if (fragment != null) fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int reason) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "" + reason);

        if (fragment != null) fragment.finishFragment();

        // Skip keeps the caller's reason code instead of 118.
        buildIndeterminateResult(2, reason, null, null);
    }

    @Override
    public void actionIFail(int reason) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "" + reason);

        // Instruction and execution pass/fail actions build the result without finishing the
        // fragment. Only the status-stage actions finish it first.
        buildFailResultForTest(reason);
    }

    @Override
    public void actionEPass(int reason) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "" + reason);

        buildPassResultForTest(reason);
    }

    @Override
    public void actionEFail(int reason) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "" + reason);

        buildFailResultForTest(reason);
    }

    @Override
    public void actionSFail(int reason) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "" + reason);

        // Status-stage outcomes finish the fragment, then use the ForTestStatus builders instead
        // of the ForTest ones.
        if (fragment != null) fragment.finishFragment();

        buildFailResultForTestStatus(reason);
    }

    @Override
    public void actionSPass(int reason) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "" + reason);

        if (fragment != null) fragment.finishFragment();

        buildPassResultForTestStatus(reason);
    }

    /**
     * Repeat restarts the test from the instruction stage. Failures end the test as indeterminate.
     */
    @Override
    public void actionRepeat() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");

        try {
            if (fragment != null) fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "Exception" + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception exception) {

        // Expects a non-null exception, since its message is read for the log before anything
        // else.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "" + exception.getMessage());
        if (fragment != null) fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, exception);
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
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
     * The empty body with no super call keeps the system back key from closing the activity. Back
     * navigation goes only through the toolbar and backPressed.
     */
    @Override
    public void onBackPressed() {
    }
}
