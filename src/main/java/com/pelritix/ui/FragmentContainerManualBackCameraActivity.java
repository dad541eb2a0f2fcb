/*
 * Runs the manual back camera test as instruction, execution and status fragments inside one
 * activity, and turns fragment callbacks into the final result. Execution can run twice. When the
 * execution fragment returns a File, the result is stored with that file, and isImageDisplayed
 * routes initExecutionConfigurations to updateExecutionFragment. That method builds the stage 1
 * fragment through FragmentProvider with true as its third argument. A Result from execution then
 * moves the test to the status stage. The inherited fields fragment, testExecution,
 * completeTestResult and mTestId link the callbacks, and exceptions end the test through
 * buildIndeterminateResult.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.FragmentProvider;
import com.pelritix.providers.JsonUtil;

import java.io.File;

/**
 * this class is used to run BackCamera test
 */
public class FragmentContainerManualBackCameraActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {


    public final static String TAG = "ContainerManualBCam";
    /**
     * True only between ExecutionDone receiving a File and the next initExecutionConfigurations
     * call. It selects updateExecutionFragment there, and that method clears it again. The
     * instruction paths also reset it, so a new run starts with the fragment from updateFragment.
     */
    public boolean isImageDisplayed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view is set before initSelf, which calls updateToolBar and attaches
        // listeners to the toolbar views.
        setContentView(R.layout.sdk__container_layout);
        Log.e("TARGET_34", TAG + " " );
        //init component and configure for test invoke
        initSelf();

    }

    /**
     * Method is used to init Intent data and launch first screen based on mode of test.
     */
    private void initSelf() {

        updateToolBar();

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "TestID " + mTestId);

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
        // isValidResultPresent. Any exception ends the test with reason 118 and the exception
        // attached.
        try {

            initConfigurations();

            launchTest();

        } catch (Exception exception) {

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "excp " + exception.getMessage());
            buildIndeterminateResult(2, 118, null, exception);
        }
    }

    /**
     * Method is used to identify launch pad of test
     *
     * @throws Exception
     */
    private void launchTest() throws Exception {

        // BOH mode always starts at instructions. Otherwise a valid stored result goes through
        // buildResultForTest straight to the status stage.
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
        // Stops the running fragment's work. Callers invoke this before finishFragment.
        if (fragment != null)
            fragment.terminateExecution();
    }

    @Override
    public void backPressed() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", " ");

        // In CONFIRM or RUN, back stops the run and restarts at the instruction stage. In SHOW it
        // reports a back-press result. Other states ignore back.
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

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", " ");

        // Execution is stopped and the fragment finished before setCloseAllResults reports.
        terminateLogicClassExecution();

        if (fragment != null) fragment.finishFragment();

        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");

        JsonUtil jsonUtil = new JsonUtil();

        if (jsonUtil.isInstructionScreenON(this, testJson)) {

            setInstructionDefaultConfig();

            updateFragment(mTestId, 0);

        } else {
            // Reset before jumping straight to execution, so a flag left over from an earlier
            // capture does not select updateExecutionFragment.
            isImageDisplayed = false;
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");

        if (fragment != null) fragment.finishFragment();

        // Both branches apply the execution config; only the fragment builder differs. Example:
        // after ExecutionDone(File) the flag is true, so updateExecutionFragment(mTestId, 1) runs
        // and sets it back to false. A later call then falls back to updateFragment(mTestId, 1).
        if (isImageDisplayed) {

            setExecutionDefaultConfig();

            updateExecutionFragment(mTestId, 1);

        } else {

            setExecutionDefaultConfig();
            updateFragment(mTestId, 1);
        }
    }

    @Override
    public void initStatusConfiguration() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {
            if (fragment != null) fragment.finishFragment();

            // Outside BOH mode the status fragment (stage 2) is always shown here. No validity
            // check on completeTestResult comes first.
            if (isBOHMode()) {//directly opens the confirmation page in BOH mode

                setTestConfirmResult(completeTestResult);

            } else {

                setStatusDefaultConfig();

                updateFragment(mTestId, 2);
            }

        } catch (Exception e) {

            // Failures here pass 10003 as the first argument, not 2.
            buildIndeterminateResult(10003, 118, null, e);
        }

    }

    @Override
    public void RequestPermission(String[] permissions) {
        // Passing this as the listener routes the permission outcome to onSuccess or onFailed.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            // Once permissions are granted, the instruction dialog is shown. A null fragment is
            // reported with an explicit exception as the cause.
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
        if (fragment != null)
            fragment.finishFragment();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        // A denied permission ends the test with reason 107, which is kept apart from the 118 used
        // for exceptions.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Cleared so that finishing the instructions always opens the execution fragment built
            // by updateFragment.
            isImageDisplayed = false;
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object resultData) {

        // A File payload does not end the test. A new Result is filled with the test id, 2 and
        // 118, and holds the file as data. Execution is then reopened with isImageDisplayed true,
        // so the updateExecutionFragment variant is shown.
        if (resultData instanceof File) {
            completeTestResult = new Result();
            completeTestResult.setTestId(mTestId);
            completeTestResult.setTestResult(2);
            completeTestResult.setReasonCode(118);
            completeTestResult.setData(resultData);

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone ", "completeTestResult " + completeTestResult.toJSON());
            isImageDisplayed = true;
            try {

                initExecutionConfigurations();

            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (resultData instanceof Result) {

            // A Result payload becomes completeTestResult by reference and moves the test to the
            // status stage.
            completeTestResult = (Result) resultData;
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone ", "completeTestResult1 " + completeTestResult.toJSON());
            initStatusConfiguration();

        } else {
            // Null or any other payload type ends the test with an explicit exception describing
            // the format problem.
            buildIndeterminateResult(2, 118, null, new Exception("Execution data format issue"));
        }

    }

    @Override
    public void StatusDone(Result completeTestResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");

        if (fragment != null) fragment.finishFragment();

        setTestConfirmResult(completeTestResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // showResult receives the stored completeTestResult, which ExecutionDone sets.
        if (fragment != null) fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int reason) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");

        if (fragment != null) fragment.finishFragment();

        // Skip keeps the caller's reason code instead of 118.
        buildIndeterminateResult(2, reason, null, null);
    }

    @Override
    public void actionIFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");

        // Instruction and execution pass/fail actions build the result without finishing the
        // fragment. Only the status-stage actions finish it first.
        buildFailResultForTest(reason);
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

        // Status-stage outcomes finish the fragment, then use the ForTestStatus builders.
        if (fragment != null) fragment.finishFragment();

        buildFailResultForTestStatus(reason);
    }

    @Override
    public void actionSPass(int reason) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");

        if (fragment != null) fragment.finishFragment();

        buildPassResultForTestStatus(reason);
    }

    @Override
    public void actionRepeat() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");

        try {
            if (fragment != null) fragment.finishFragment();
            // Repeat restarts at instructions. isImageDisplayed is cleared either there, when the
            // instruction screen is off, or later by InstructionDone.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    @Override
    public void fragmentError(Exception exception) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");

        if (fragment != null) fragment.finishFragment();
        // The exception from the fragment is passed on unchanged as the cause of the indeterminate
        // result.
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

    /**
     * Second execution builder, used only while isImageDisplayed is true. It clears the flag,
     * records testId into mTestId, finishes the current fragment, then asks FragmentProvider for
     * the stage fragment with true as the third argument and swaps it into the placeholder
     * container.
     */
    public void updateExecutionFragment(int testId, int stageId) {

        try {
            isImageDisplayed = false;
            this.mTestId = testId;

            if (fragment != null) fragment.finishFragment();

            fragment = new FragmentProvider(this).getFragment(mTestId, stageId, true);

            // A null fragment from the provider ends the test with first argument 10004. An
            // exception ends it with 10003.
            if (fragment != null) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_sdk_placeholder, fragment);
                // commit() schedules the replace on the main thread, so the new fragment is not
                // yet attached when this method returns.
                fragmentTransaction.commit();

            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "updateExecutionFragment ", "fragment is null");
                buildIndeterminateResult(10004, 118, null, null);

            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "updateExecutionFragment", "excp " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

}
