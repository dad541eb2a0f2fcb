/*
 * Runs the back device test on one container screen and moves it through instruction, execution
 * and status stages, either by swapping fragments or by starting a separate activity. On creation
 * it wires the toolbar back and close-all controls and loads configuration. It then starts at
 * instructions, or, outside BOH mode with a valid stored result, jumps straight to status.
 * Execution runs in an activity built by ActivityIntentBuilder, and fragment callbacks then drive
 * the stage changes through the testExecution state and fragment inherited from
 * SDKContainerActivity. The result is kept in completeTestResult for the status stage, and every
 * caught exception ends the test with an indeterminate result.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;

/**
 * Container for the back device test.
 * The respective UI is added to this container as fragments.
 */
public class FragmentContainerBackDeviceActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerBackDevice";
    /**
     * Request code passed to startActivityForResult when the execution activity is launched, so
     * the result it returns can be matched to this launch.
     */
    public final int REQUEST_CODE = 101;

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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "===initSelf===", " TestID " + mTestId);

        // The toolbar title serves as this screen's back control, because the system back press is
        // swallowed by the empty onBackPressed below.
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        // Close-all abandons the whole flow through closeAll instead of stepping back one stage.
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });

        // Configuration loading and routing share one try, so an exception from either is logged
        // and reported as indeterminate with reason 118.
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
        // BOH mode ignores any stored result and always starts at instructions. Otherwise a valid
        // stored result is rebuilt and shown on the status screen, skipping the run entirely.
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
     * Stops the fragment's running logic; the back and close-all paths call it before
     * finishFragment.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null)
            fragment.terminateExecution();
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // From CONFIRM or RUN, back stops the logic and returns to instructions. From SHOW it
        // closes the fragment and reports a back-press result. Any other state does nothing.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null)
                    fragment.finishFragment();
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null)
                fragment.finishFragment();
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // When the test JSON turns the instruction screen off, this falls through to execution at
        // once. Otherwise the fragment for stage value 0 is shown; the status path uses 2.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }

    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        // A null intent is reported as an indeterminate "Configuration error" instead of starting
        // an activity.
        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        if (intent != null)
            startActivityForResult(intent, REQUEST_CODE);
        else
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null)
                fragment.finishFragment();
            // In BOH mode no status screen appears: completeTestResult goes straight to
            // setTestConfirmResult. Otherwise the stage-2 fragment shows it. This catch passes
            // 10003 as the first argument, where most other paths pass 2.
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

    @Override
    public void RequestPermission(String[] permission) {
        // This activity is passed as the RequestPermissionListener, so the outcome can come back
        // through onSuccess or onFailed below.
        handlePermission(this, permission, this);
    }

    @Override
    public void onSuccess() {
        // After a successful permission request, the current fragment's instruction dialog is
        // shown. With no fragment there is nowhere to show it, so the test ends as indeterminate.
        try {
            if (fragment != null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));

        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        // A failed permission request ends the test with reason 107 rather than the 118 used on
        // the exception paths.
        buildIndeterminateResult(2, 107, null, null);

    }

    /**
     * @see OnFragmentInteractionListener
     */
    @Override
    public void InstructionDone() {
        try {
            // Instructions finished, so the execution activity is launched; an exception from
            // building the intent ends the test as indeterminate.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * @see OnFragmentInteractionListener
     */
    @Override
    public void ExecutionDone(Object result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // Only a Result is accepted, and its four parts are rebuilt into completeTestResult for
        // the status stage to use. Any other object, including null, fails instanceof and ends the
        // test as indeterminate.
        if (result instanceof Result) {
            Result result1 = (Result) result;
            completeTestResult = buildResult(result1.getTestResult(), result1.getReasonCode(), result1.getData(), result1.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    /**
     * @see OnFragmentInteractionListener
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null)
            fragment.finishFragment();
        // The Result handed back by the status fragment is confirmed, not completeTestResult.
        setTestConfirmResult(result);
    }

    /**
     * @see OnFragmentInteractionListener
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // Shows completeTestResult, which ExecutionDone fills before it opens the status stage.
        if (fragment != null)
            fragment.showResult(completeTestResult);
    }


    @Override
    public void actionSkip(int ErrorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        // The caller's code becomes the reason of an indeterminate result.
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
        if (fragment != null)
            fragment.finishFragment();
        buildFailResultForTestStatus(ErrorCode);
    }

    @Override
    public void actionSPass(int ErrorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(ErrorCode);

    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        // Repeat closes the current fragment and restarts at instructions, or straight at
        // execution when the instruction screen is off.
        try {
            if (fragment != null)
                fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        buildIndeterminateResult(2, 118, null, e);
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

    /**
     * Left empty, so the system back press neither finishes the activity nor changes the stage.
     */
    @Override
    public void onBackPressed() {

    }
}
