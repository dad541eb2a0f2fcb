/*
 * Hosts the screen-crack test as a chain of child screens and reports one Result back to the
 * activity that started it. On create it reuses a stored valid result and jumps to the status
 * screen, or else starts at the instruction step, which leads on to execution. Each child activity
 * is started with the same request code, and onActivityResult picks the next step from the
 * returned result code alone. The class reads and writes completeTestResult, fragment,
 * testExecution and mTestId, which it does not declare itself. Each finished path ends in
 * sendResultToGroup or sendToolBarActionToGroup, and both of these call finish().
 */
package com.pelritix.ui;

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
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.testlogic.ui.ScreenDamageTestResultActivity;
import com.pelritix.testlogic.ui.ScreenDamageTestRunActivity;
import com.pelritix.util.AppUtils;

import org.json.JSONException;

public class FragmentContainerScreenCrackDetectionTestMainScreen extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {
    public static final String TAG = "ContainerScreenCrackOpen";
    /**
     * Every startActivityForResult call in this class uses this one code, so onActivityResult can
     * tell the child screens apart only by their resultCode.
     */
    public final int REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        // Runs after setContentView so that the toolbar views it updates and wires up already
        // exist in the inflated layout.
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "");
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContainerScreenCrackDetectionTestMainScreen.this.backPressed();
            }
        });

        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContainerScreenCrackDetectionTestMainScreen.this.closeAll();
            }
        });
        // Any exception from configuration or from choosing the first screen is turned into an
        // indeterminate result with status 2 and reason 118, which finishes the activity at once.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", "Excep" + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * When a valid stored result exists for mTestId, the test is not run again: the stored result
     * is loaded into completeTestResult and the status screen is shown. Otherwise the flow starts
     * at the instruction step.
     */
    private void launchTest() throws Exception {
        if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    @Override
    public boolean isValidResultPresent() throws JSONException {
        AppUtils appUtil = new AppUtils(FragmentContainerScreenCrackDetectionTestMainScreen.this);
        boolean isResuiltPresent = appUtil.isValidResultPresentForGroupChildTest(mTestId);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "isValidResultPresent ", "isResultPresent " + isResuiltPresent);
        return isResuiltPresent;
    }

    @Override
    public void buildResultForTest() throws Exception {
        AppUtils appUtil = new AppUtils(FragmentContainerScreenCrackDetectionTestMainScreen.this);
        // This may leave completeTestResult null, and initStatusConfiguration then starts the
        // result screen without a "result" extra.
        completeTestResult = appUtil.getResultForGroupChildTest(mTestId);
        if (completeTestResult != null) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildResultForTest ", "completeTestResult " + completeTestResult.toJSON());
        }
    }


    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null)
            fragment.finishFragment();
        // During CONFIRM or RUN, back restarts the flow at the instruction step. During SHOW it
        // leaves the test and reports "BACK" to the caller. In any other state it only closes the
        // fragment.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null)
                fragment.finishFragment();
            sendToolBarActionToGroup("BACK");
        }

    }


    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null)
            fragment.finishFragment();
        // Ends the test with RESULT_CANCELED and USER_ACTION "CLOSE_ALL" rather than with a
        // Result.
        sendToolBarActionToGroup("CLOSE_ALL");
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // With the instruction screen enabled for this test, a fragment is shown, and its
        // InstructionDone callback later calls initExecutionConfigurations. With it disabled,
        // execution starts straight away.
        if (new JsonUtil().isInstructionScreenONForV2MainTest(this, mTestId)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }

    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        // The fragment is closed before the capture activity opens, so that it does not stay
        // behind that activity.
        if (fragment != null)
            fragment.finishFragment();
        setExecutionDefaultConfig();
        Intent mainScreenIntent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        // ActivityIntentBuilder can return null for this test id and JSON, and that case ends the
        // test as indeterminate with a "Configuration error" exception.
        if (mainScreenIntent != null) {
            startActivityForResult(mainScreenIntent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // In BOH mode the result screen is skipped, and completeTestResult goes straight to
            // the caller.
            if (isBOHMode()) {
                sendResultToGroup(completeTestResult);
            } else {
                setStatusDefaultConfig();
                int statusFlag = 0;
                // The result screen receives flow 1 when next is disabled and flow 0 when it is
                // enabled.
                if (!isNextEnabled())
                    statusFlag = 1;
                else
                    statusFlag = 0;
                Intent statusIntent = new Intent(this, ScreenDamageTestResultActivity.class);
                Bundle statusBundle = new Bundle();
                statusBundle.putInt("testId", mTestId);
                statusBundle.putInt("flow", statusFlag);
                if (completeTestResult != null) {
                    // The result travels as a JSON string, not as a Serializable.
                    statusBundle.putString("result", completeTestResult.toJSON().toString());
                }
                statusIntent.putExtras(statusBundle);
                startActivityForResult(statusIntent, REQUEST_CODE);
            }
        } catch (Exception ex) {
            // Failures on this path report status 10003 instead of the status 2 used by the setup
            // paths.
            buildIndeterminateResult(10003, 118, null, ex);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // Passes this activity as the listener, so the outcome comes back through onSuccess or
        // onFailed.
        handlePermission(this, permissions, this);
    }


    @Override
    public void onSuccess() {
        try {
            // Once permissions are granted, the instruction dialog is shown. Any exception thrown
            // here becomes a status 10003 result.
            fragment.showInstructionDialog();
        } catch (Exception ex) {
            buildIndeterminateResult(10003, 118, null, ex);
        }
    }

    @Override
    public void onFailed() {
        if (fragment != null)
            fragment.finishFragment();
        // A refused permission ends the test as indeterminate with reason 107 and no exception
        // attached.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    @Override
    public void StatusDone(Result resultFragment) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        LoggerSDK.getInstance().debugIssue("CV2MAIN " + "StatusDone");
        // The state moves to CONFIRM before the result is sent, so a back press that arrives in
        // between takes the CONFIRM path.
        testExecution = TestExecution.CONFIRM;
        if (fragment != null)
            fragment.finishFragment();
        // Sends the field, not the parameter. The callers in onActivityResult assign the field
        // first, so both refer to the same object there.
        sendResultToGroup(completeTestResult);
    }


    /**
     * Left empty: execution output arrives through onActivityResult and not through this callback.
     */
    @Override
    public void ExecutionDone(Object fragmentResult) {

    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null)
            fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null)
            fragment.finishFragment();

        // The skip reason chosen by the fragment becomes the reason code of an indeterminate
        // result with status 2.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionEPass(int passReason) {

    }

    @Override
    public void actionEFail(int failureReason) {

    }

    @Override
    public void actionIFail(int failureReason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(failureReason);
    }

    @Override
    public void actionSPass(int passReason) {

    }

    @Override
    public void actionSFail(int failureReason) {

    }

    @Override
    public void fragmentError(Exception ex) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, ex);
    }

    @Override
    public void buildIndeterminateResult(int testCompletionStatus, int reasonCode, Object value, Exception e) {
        ResultBuilder resultBuilder = new ResultBuilder();
        // ResultBuilder combines the status, reason, optional value and exception with mTestId
        // into one Result.
        Result testResult = resultBuilder.getResult(testCompletionStatus, reasonCode, value, e, mTestId);
        sendResultToGroup(testResult);
    }

    @Override
    public void buildFailResultForTestStatus(int reasonCode) {
        // The fail builders pass status 0 and the pass builders pass status 1 to buildResult.
        // Otherwise the pairs are identical.
        Result testResult = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + testResult.toJSON());
        sendResultToGroup(testResult);
    }

    @Override
    public void buildPassResultForTestStatus(int reasonCode) {
        Result testResult = buildResult(1, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + testResult.toJSON());
        sendResultToGroup(testResult);
    }

    @Override
    public void buildPassResultForTest(int reasonCode) {
        Result testResult = buildResult(1, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPassResultForTest", "testResult json " + testResult.toJSON());
        sendResultToGroup(testResult);
    }

    @Override
    public void buildFailResultForTest(int reasonCode) {
        Result testResult = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + testResult.toJSON());
        sendResultToGroup(testResult);
    }

    /**
     * Left empty so that the system back key does nothing. Leaving the test goes only through the
     * toolbar back and close-all handlers.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void actionRepeat() {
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode, resultCode" + requestCode + " " + resultCode);
        // A result with any other request code, or with a result code not listed below (for
        // example 0 when a child is cancelled), is ignored, and this activity stays open.
        if (requestCode == REQUEST_CODE) {
            // Codes 1003, 1002 and 4001 are handled the same way: the Result stored under
            // "execution_output" is taken and sent on through StatusDone.
            if (resultCode == 1003) {
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                if (completeTestResult != null)
                    StatusDone(completeTestResult);
                else
                    buildIndeterminateResult(10004, 118, null, null);
            } else if (resultCode == 1001) {
                // Image captured: hand the file over to the analysis screen
                try {
                    // A 1001 result means the capture step has produced a file. Its path is passed
                    // as "inputFilePath" to ScreenDamageTestRunActivity, whose own result returns
                    // here with the same request code.
                    screenCrackTestExecution = ScreenCrackTestExecution.RUN;

                    String filepath = data.getStringExtra("file_path");
                    JsonUtil jsonUtil = new JsonUtil();
                    jsonUtil.getExecutionMode(this);
                    Intent convertIntent = new Intent(this, ScreenDamageTestRunActivity.class);
                    Bundle bundleConvert = new Bundle();
                    bundleConvert.putInt("testId", mTestId);
                    bundleConvert.putString("inputFilePath", filepath);
                    convertIntent.putExtras(bundleConvert);
                    startActivityForResult(convertIntent, REQUEST_CODE);

                } catch (Exception e) {
                    e.printStackTrace();
                    buildIndeterminateResult(10004, 118, null, e);
                }
            } else if (resultCode == 1002) {
                try {
                    completeTestResult = (Result) data.getSerializableExtra("execution_output");
                    if (completeTestResult != null)
                        StatusDone(completeTestResult);
                    else
                        buildIndeterminateResult(10004, 118, null, null);
                } catch (Exception e) {
                    buildIndeterminateResult(10004, 118, null, e);
                }
            } else if (resultCode == 3002) {
                try {
                    // Code 3002 sends the user back to the instruction step, which may go straight
                    // on to execution when instructions are disabled.
                    initInstructionConfigurations();
                } catch (Exception e) {
                    e.printStackTrace();
                    buildIndeterminateResult(10004, 118, null, e);
                }
            } else if (resultCode == 3003) {
                try {
                    // Code 3003 shows the result screen with whatever completeTestResult currently
                    // holds.
                    initStatusConfiguration();
                } catch (Exception e) {
                    e.printStackTrace();
                    buildIndeterminateResult(10004, 118, null, e);
                }
            } else if (resultCode == 3001) {
                try {
                    // Code 3001 carries both an execution state and a Result from the analysis
                    // screen.
                    screenCrackTestExecution = (ScreenCrackTestExecution) data.getSerializableExtra("screenCrackTestExecution");
                    completeTestResult = (Result) data.getSerializableExtra("execution_output");
                    if (completeTestResult != null) {
                        // An ERROR state with a non-zero reason is reported at once. For example,
                        // reason 5 gives a seven-slot value array with slot 6 set to 5, sent as
                        // buildResult(1, 5, value, null). Any other combination goes to the result
                        // screen.
                        if (completeTestResult.getReasonCode() != 0 && screenCrackTestExecution == ScreenCrackTestExecution.ERROR) {
                            Object[] value = new Object[7];
                            value[6] = completeTestResult.getReasonCode();
                            sendResultToGroup(buildResult(1, completeTestResult.getReasonCode(), value, null));
                        } else {
                            completeTestResult = (Result) data.getSerializableExtra("execution_output");
                            initStatusConfiguration();
                        }
                    } else
                        buildIndeterminateResult(10004, 118, null, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    buildIndeterminateResult(10004, 118, null, e);
                }
            } else if (resultCode == 4001) {
                LoggerSDK.getInstance().debugIssue("CV2MAIN " + "result activity result received");
                try {
                    completeTestResult = (Result) data.getSerializableExtra("execution_output");
                    LoggerSDK.getInstance().debugIssue("CV2MAIN " + "result activity result received result " + completeTestResult.toJSON());
                    if (completeTestResult != null)
                        StatusDone(completeTestResult);
                    else
                        buildIndeterminateResult(10004, 118, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    buildIndeterminateResult(10004, 118, null, e);
                }
            } else if (resultCode == 4002) {
                LoggerSDK.getInstance().debugIssue("CV2MAIN " + "result activity result received");
                try {
                    // Code 4002 from the result screen restarts the flow at the instruction step.
                    // The nested try reports failures with status 10004.
                    initInstructionConfigurations();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        buildIndeterminateResult(10004, 118, null, e);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        buildIndeterminateResult(10004, 118, null, ex);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the window-info listener each time the activity stops, not only when it is
        // destroyed.
        removeWindowInfoListner();
    }


    public void sendResultToGroup(Result result) {
        LoggerSDK.getInstance().debugIssue("CV2MAIN " + "sendResultToGroup");

        // Reuses the launching intent, so the extras it was started with go back to the caller
        // together with "execution_output".
        Intent data = getIntent();
        data.putExtra("execution_output", result);
        // When the activity is embedded in a parent activity, the result is set on the parent,
        // because that is the one whose result its caller receives.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);
        } else {
            getParent().setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    public final void sendToolBarActionToGroup(String action) {
        LoggerSDK.getInstance().debugIssue("CV2MAIN " + "sendToolBarActionToGroup");
        // A new, empty intent carries only USER_ACTION ("BACK" or "CLOSE_ALL") under
        // RESULT_CANCELED, which lets the caller tell a navigation action apart from a test
        // result.
        Intent data = new Intent();
        data.putExtra("USER_ACTION", action);
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, data);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, data);
        }
        finish();
    }

}
