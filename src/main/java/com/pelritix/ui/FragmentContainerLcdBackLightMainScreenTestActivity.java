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
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import org.json.JSONException;

/*
 *  This class is sub class of SDKContainerActivity
 *  Which is used to display and handle the view and user interaction
 *  of Lcd BackLight test
 *
 *  If a valid result is present it gets the result and shows the status view to proceed further
 *  Else gets the configuration data and fragment associated
 *  with it & shows it on instruction view.
 *  Once test is completed it creates the result object and
 *  sends it back to the group.
 */

public class FragmentContainerLcdBackLightMainScreenTestActivity
        extends SDKContainerActivity implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerLCDLightMain";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /*
     * To init sub task view
     */
    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf",
                "TestID " + mTestId);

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
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ",
                    " Exception  " + e.getMessage());
            buildIndeterminateResult(2,
                    118, null, e);

        }
    }

    /**
     * Starts execution flow for test
     *
     * @throws Exception
     */
    private void launchTest() throws Exception {
        // In BOH mode a stored result is never reused. Otherwise a valid stored result for this
        // group child test skips straight to the status view.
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
     * To check result is Present
     * @return true/false
     * @throws JSONException
     */
    @Override
    public boolean isValidResultPresent() throws JSONException {
        // The lookup is keyed by mTestId among the group child test results.
        boolean isResultPresentForGroupChildTest = new AppUtils(this)
                .isValidResultPresentForGroupChildTest(mTestId);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG,
                "isValidResultPresent ", " isResultPresent  " +
                        isResultPresentForGroupChildTest);
        return isResultPresentForGroupChildTest;
    }

    /**
     * Loads the stored result of this group child test
     * as the complete test result.
     *
     * @throws Exception
     */
    @Override
    public void buildResultForTest() throws Exception {
        completeTestResult = new AppUtils(this)
                .getResultForGroupChildTest(mTestId);
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed",
                "");
        if (fragment != null)
            fragment.finishFragment();

        // CONFIRM and RUN go back to instructions. SHOW returns RESULT_CANCELED with USER_ACTION
        // "BACK", the same extras the LCD color container reads in onActivityResult.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2,
                        118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            Intent intent = new Intent();
            intent.putExtra("USER_ACTION",
                    "BACK");
            // For an embedded activity the result must be set on the parent, or the caller does
            // not receive it.
            if (getParent() == null) {
                setResult(RESULT_CANCELED, intent);
            } else {
                getParent().setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    }

    /**
     * To close all sdk activity and result
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll",
                "");
        if (fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    /**
     * Provides UI for instructions
     * Shows the instruction fragment for the test
     * if the instruction screen is enabled,
     * else starts the execution directly
     *
     * @throws Exception
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        if(new JsonUtil().isInstructionScreenON(this,testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }
        else {
            initExecutionConfigurations();
        }
    }

    /**
     * Instructions screen shown
     * Starts the execution flow
     *
     * @throws Exception
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        if (fragment != null)
            fragment.finishFragment();
        setExecutionDefaultConfig();
        clearCurrentResult();
        // Unlike the color test, execution here is a fragment on page 1. Completion arrives
        // through ExecutionDone or the action callbacks.
        updateFragment(mTestId, 1);
    }

    /**
     * Test is completed
     * In BOH mode confirms the result directly,
     * else shows the status view, which shows the result
     * on the basis of which user completes the test
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration",
                "");
        try {
            // The current fragment is finished before the status page replaces it or the result is
            // sent.
            if (fragment != null)
                fragment.finishFragment();
            // In BOH mode there is no status view and the current result is confirmed at once.
            if(isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initStatusConfiguration ",
                    "Exception  " + e.getMessage());
            // Status failures use testResult 10003 rather than 2.
            buildIndeterminateResult(10003,
                    118, null, e);
        }
    }

    /**
     * helper method to check the permission status for each asked permission
     *
     * @param permission String Permission[] required for the test
     */
    @Override
    public void RequestPermission(final String[] permission) {
        handlePermission(this, permission,this);
    }

    /**
     * After all the permission are handled,
     * permission handler callback shows the instruction dialog
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "RequestPermission ",
                    "onSuccess  " );
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                // Permissions are granted at this point. The instruction dialog needs a live
                // fragment, so without one the test ends as indeterminate.
                buildIndeterminateResult(10003,
                        118, null
                        , new Exception("Fragment is null"));
            }

        } catch (Exception e) {
            buildIndeterminateResult(10003,
                    118, null, e);
        }
    }

    /**
     * Permission handler callback when permissions are not granted,
     * ends the test with an indeterminate result
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "RequestPermission ",
                "onFailed  ");
        if (fragment != null)
            fragment.finishFragment();
        // Denied permissions end the test as indeterminate with reason 107.
        buildIndeterminateResult(2,
                107, null, null);
    }

    /**
     * Method from Instructions callback
     */
    @Override
    public void InstructionDone() {
        try {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "InstructionDone ",
                    " ");
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2,
                    118, null, e);
        }
    }

    /**
     * Notification after test execution completes
     */
    @Override
    public void ExecutionDone(Object result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone",
                "");
       // The execution output passed in is not used. The status step works from
       // completeTestResult.
       initStatusConfiguration();
    }

    /**
     * method gives notification from StatusFragment callback
     *
     * @param result confirmed result
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone",
                "");
        if (fragment != null)
            fragment.finishFragment();
        // The confirmed result is rebuilt through ResultBuilder and keeps its own test id, not
        // mTestId.
        completeTestResult = new ResultBuilder().getResult(result.getTestResult(), result.getReasonCode(),
                result.getData(), result.getException(), result.getTestId());
        sendResultToGroup(completeTestResult);
    }

    /**
     * Method from StatusFragmentCallback
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult",
                "");
        if (fragment != null) {
            // completeTestResult can be null here, and then nothing is shown.
            if(completeTestResult != null)
                fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip",
                "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2,
                reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail",
                "");
        // Result codes used in this class are 0 for fail, 1 for pass and 2 for indeterminate. For
        // example, actionEPass(r) builds (1, r).
        buildTestResult(0, reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass",
                "");
        buildTestResult(1, reasonCode);
    }

    @Override
    public void actionEFail(int error) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail",
                "");
        buildTestResult(0, error);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail",
                "");
        if (fragment != null)
            fragment.finishFragment();
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass",
                "");
        if (fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat",
                "");
        try {
            if (fragment != null)
                fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2,
                    118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError",
                "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2,
                118, null, e);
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
     * Empty, so the system back key does nothing. Navigation happens only through the back title
     * and the close-all button.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * To build Indeterminate Result for test
     * @param testResult
     * @param reasonCode
     * @param data
     * @param exception
     */
    @Override
    public void buildIndeterminateResult(int testResult, int reasonCode, Object data,
                                         Exception exception) {
        // Sends immediately with mTestId, whatever testResult is passed, including 10003.
        sendResultToGroup(new ResultBuilder().getResult(testResult, reasonCode, data, exception, mTestId));
    }

    /**
     * To build Fails Result for test status
     * @param reasonCode
     */
    @Override
    public void buildFailResultForTestStatus(int reasonCode) {
        // Status verdicts bypass completeTestResult and the status view and are sent straight to
        // the group.
        Result result = buildResult(0,
                reasonCode, null,null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTestStatus",
                "testResult json "+result.toJSON());
        sendResultToGroup(result);
    }

    /**
     * To build Pass Result for Status
     * @param reasonCode
     */
    @Override
    public void buildPassResultForTestStatus(int reasonCode) {
        Result result = buildResult(1,
                reasonCode, null,null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPassResultForTestStatus",
                "testResult json "+result.toJSON());
        sendResultToGroup(result);
    }

    /**
     * Builds the result for the test,
     * sends it to the group in BOH mode,
     * else shows the status view
     */
    private void buildTestResult(int testResult,int reasonCode) {
        // The built result is kept in completeTestResult so that the status view can show it. In
        // BOH mode it is sent at once instead.
        completeTestResult = buildResult(testResult,reasonCode, null,null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResultForTest",
                "testResult json "+completeTestResult.toJSON());
        if(isBOHMode())
            sendResultToGroup(completeTestResult);
        else
            initStatusConfiguration();
    }

    /**
     * Returns the result to the calling group activity and finishes
     */
    public void sendResultToGroup(Object resultObject) {
        // resultObject must be a Result or null. Any other type throws ClassCastException before a
        // result is set.
        Result result = (Result) resultObject;
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        // finish comes after setResult so that the caller receives this result.
        finish();
    }

    /**
     * Returns a close all action to the calling group activity and finishes
     */
    private void sendCloseAllResultToGroup() {
        Intent intent = new Intent();
        intent.putExtra("USER_ACTION", "CLOSE_ALL");
        if (getParent() == null) {
            setResult(RESULT_CANCELED, intent);
        } else {
            getParent().setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    public void setUpResult(int testResult, int reasonCode, Object data, Exception exception) {
        sendResultToGroup(new ResultBuilder().getResult(testResult, reasonCode, data, exception, 2010));
    }
}
