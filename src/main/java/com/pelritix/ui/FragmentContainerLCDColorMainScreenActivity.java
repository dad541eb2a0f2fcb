/*
 * Runs one test of a group inside a container screen and hands its outcome back to the activity
 * that started it. On creation it either opens the status screen with a stored result or goes from
 * instructions to execution to status. Execution runs in a separate activity whose Result comes
 * back through onActivityResult. The fragment reports user actions through the listener callbacks,
 * and permission outcomes arrive through onSuccess and onFailed. completeTestResult carries the
 * latest Result between steps, and each exit path sets a result on this activity or its parent and
 * then calls finish.
 */
package com.pelritix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import java.util.HashMap;

import org.json.JSONException;

public class FragmentContainerLCDColorMainScreenActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerLcdColorMain";
    /**
     * Tags the launch of the execution activity; onActivityResult ignores results that arrive with
     * any other request code.
     */
    public final int REQUEST_CODE = 101;

    /**
     * The layout is set before initSelf, which sets up the toolbar, wires its back and close
     * buttons, and then starts the test flow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * The empty body consumes the system back key, so the activity neither finishes nor steps back
     * from it; only the toolbar back item reaches backPressed.
     */
    @Override
    public void onBackPressed() {
    }

    private void initSelf() {
        setUpWindowLayoutInfoListener();

        updateToolBar();
        linearLayout_sdk_back_title.setOnClickListener(view -> backPressed());
        button_warehouse_sdk_close_all.setOnClickListener(view -> closeAll());
        // Any exception from configuration or launch ends the activity with testResult 2 and
        // reason 118, instead of letting it escape onCreate.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts at the instructions and ignores any stored result. Otherwise a stored
     * valid result for mTestId skips straight to the status screen. With no stored result, the
     * flow starts at the instructions.
     */
    private void launchTest() throws Exception {
        if(isBOHMode())
        {
            initInstructionConfigurations();
        }
        else if(isValidResultPresent())
        {
            // The stored result is loaded before the status screen opens, so StatusShowResult has
            // completeTestResult to display.
            buildResultForTest();
            initStatusConfiguration();
        }
        else
            initInstructionConfigurations();
    }

    @Override
    public boolean isValidResultPresent() throws JSONException {
        boolean isResultPresent = new AppUtils(this).isValidResultPresentForGroupChildTest(mTestId);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "isValidResultPresent ", " isResultPresent  " + isResultPresent);
        return isResultPresent;
    }

    @Override
    public void buildResultForTest() throws Exception
    {
        // Overwrites completeTestResult with the stored result for mTestId.
        completeTestResult = new AppUtils(this).getResultForGroupChildTest(mTestId);
    }

    /**
     * The current testExecution stage decides the outcome. In CONFIRM or RUN the flow steps back
     * to the instruction stage and stays open. In SHOW the activity returns RESULT_CANCELED with
     * USER_ACTION "BACK" and finishes. In any other stage only the fragment is finished.
     */
    @Override
    public void backPressed()
    {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if(fragment!=null) fragment.finishFragment();

        if(testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN){
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }
        else if(testExecution == TestExecution.SHOW){
            Intent resultIntent = new Intent();
            resultIntent.putExtra("USER_ACTION", "BACK");
            // When this activity is embedded under a parent activity, the result is set on the
            // parent so that the caller of the parent receives it.
            if (getParent() == null) {
                setResult(Activity.RESULT_CANCELED, resultIntent);
            } else {
                getParent().setResult(Activity.RESULT_CANCELED, resultIntent);
            }
            finish();
        }
    }

    /**
     * Ends the whole test with a CLOSE_ALL user action rather than a Result.
     */
    @Override
    public void closeAll()
    {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if(fragment!=null) fragment.finishFragment();
        sendCloseAllResultToGroup();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        JsonUtil jsonUtil = new JsonUtil();
        // When the instruction screen is off in testJson, no fragment is shown here and execution
        // starts directly.
        if(jsonUtil.isInstructionScreenON(this, testJson)){
            setInstructionDefaultConfig();
            // The second argument is 0 here, next to the instruction config, and 2 in
            // initStatusConfiguration, next to the status config.
            updateFragment(mTestId, 0);
        }else
            initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if(fragment!=null) fragment.finishFragment();
        setExecutionDefaultConfig();
        clearCurrentResult();
        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        // A null intent means no execution activity could be built from mTestId and testJson, so
        // the test ends as indeterminate with reason 118 and nothing is launched.
        if (intent != null)
            startActivityForResult(intent, REQUEST_CODE);
        else
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
    }

    /**
     * Failures on this path report 10003 in the testResult slot, not the 2 used elsewhere.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            setStatusDefaultConfig();
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permission) {
       // This activity is passed as both the context and the listener, so the grant or denial
       // comes back to onSuccess or onFailed.
       handlePermission(this, permission, this);
    }

    /**
     * When permission is granted, the flow resumes by asking the current fragment to show its
     * instruction dialog. With no fragment, it ends with 10003 and reason 118.
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if(fragment!=null) {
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
        if(fragment!=null) fragment.finishFragment();
        // A denial is reported as testResult 2 with reason 107, with no data and no exception.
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

    /**
     * Execution output arrives through onActivityResult under "execution_output", so this callback
     * does nothing.
     */
    @Override
    public void ExecutionDone(Object result) {
        //No use
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if(fragment!=null) fragment.finishFragment();

        // Rebuilds completeTestResult from the fields of the fragment's Result, keeping that
        // Result's own test id.
        completeTestResult = new ResultBuilder().getResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException(), result.getTestId());

        LoggerSDK.getInstance().log(this,  Log.INFO, TAG, "StatusDone ", "completeTestResult " + completeTestResult.toJSON());

        //In BOH mode show the fatal test alert if it is a fatal test, else send the result to the parent activity
        if(isBOHMode()) {
            try {
                JsonUtil jsonUtil = new JsonUtil();
                // 0 is the value the fail builders in this class use. Only a failed, fatal test in
                // BOH mode opens the dialog, and every other outcome is sent at once.
                if (completeTestResult.getTestResult() == 0) {
                        if (jsonUtil.isFatalTest(this, completeTestResult.getTestId())) {
                            showFatalTestContinueDialog(completeTestResult);
                        } else {
                            sendResultToGroup(completeTestResult);
                        }
                } else {
                    sendResultToGroup(completeTestResult);
                }
            }catch (Exception e){
                e.printStackTrace();
                sendResultToGroup(completeTestResult);
            }
        }else {
            sendResultToGroup(completeTestResult);
        }
    }

    /**
     * The dialog cannot be cancelled, so one of the buttons must be chosen. Yes puts
     * isEarlyExit=true and No puts isEarlyExit=false into the result data. Existing data is reused
     * and must be a HashMap, as the cast requires; otherwise a new map is made. Either button then
     * sends the result and finishes.
     */
    @Override
    public void showFatalTestContinueDialog(Result completeTestResult) {
        final AlertDialog.Builder continueTestBuilder = new AlertDialog.Builder(this);
        continueTestBuilder.setCancelable(false);
        continueTestBuilder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        continueTestBuilder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        continueTestBuilder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialogInterface, i) -> {
            HashMap<String, Object> resultData;
            if (completeTestResult.getData() != null) {
                resultData = (HashMap<String, Object>) completeTestResult.getData();
                resultData.put("isEarlyExit", true);
                completeTestResult.setData(null);
            } else {
                resultData = new HashMap<>();
                resultData.put("isEarlyExit", true);
            }
            completeTestResult.setData(resultData);
            sendResultToGroup(completeTestResult);
        });
        continueTestBuilder.setNegativeButton(getString(R.string.sdk__generic_no), (dialogInterface, i) -> {
            HashMap<String, Object> resultData;
            if (completeTestResult.getData() != null) {
                resultData = (HashMap<String, Object>) completeTestResult.getData();
                resultData.put("isEarlyExit", false);
                completeTestResult.setData(null);
            } else {
                resultData = new HashMap<>();
                resultData.put("isEarlyExit", false);
            }
            completeTestResult.setData(resultData);
            sendResultToGroup(completeTestResult);
        });
        final AlertDialog continueTestDialog = continueTestBuilder.create();
        continueTestDialog.show();
    }

    /**
     * Shows the result currently held in completeTestResult. On the fresh path it is the one set
     * in onActivityResult, and on the stored path the one loaded by buildResultForTest.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if(fragment!=null)
            fragment.showResult(completeTestResult);
    }

    /**
     * The caller supplies the reason code, and the test ends as indeterminate (2).
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
       if(fragment!=null)  fragment.finishFragment();
        buildIndeterminateResult(2, reasonCode, null,null);
    }

    /**
     * Restarts from the instruction stage, which goes straight to execution when instructions are
     * turned off.
     */
    @Override
    public void actionRepeat() {
        try {
            if(fragment!=null)  fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Unlike actionSFail and actionSPass, this method and actionEPass and actionEFail do not
     * finish the fragment before sending.
     */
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
        if(fragment!=null) fragment.finishFragment();
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if(fragment!=null) fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if(fragment!=null) fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }

    /**
     * testResult is passed through as given. Callers use 2 or 10003, and the result is always
     * tagged with mTestId.
     */
    @Override
    public void buildIndeterminateResult(int testResult, int reasonCode, Object data, Exception exception) {
        Result result = new ResultBuilder().getResult(testResult, reasonCode, data, exception, mTestId);
        sendResultToGroup(result);
    }

    @Override
    public void buildFailResultForTestStatus(int reasonCode) {
        // buildResult is called with testResult 0 in both fail builders and 1 in both pass
        // builders, with no data and no exception.
        Result result = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + result.toJSON());
        sendResultToGroup(result);
    }

    @Override
    public void buildPassResultForTestStatus(int reasonCode) {
        Result result = buildResult(1, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + result.toJSON());
        sendResultToGroup(result);
    }

    @Override
    public void buildPassResultForTest(int reasonCode) {
        Result result = buildResult(1, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPassResultForTest", "testResult json " + result.toJSON());
        sendResultToGroup(result);
    }

    @Override
    public void buildFailResultForTest(int reasonCode) {
        Result result = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + result.toJSON());
        sendResultToGroup(result);
    }

    /**
     * This and the lifecycle overrides below only delegate to the superclass.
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
     * With RESULT_OK, the Serializable "execution_output" becomes completeTestResult. A testResult
     * of 2 is sent at once; any other value, for example 1, opens the status screen. With
     * RESULT_CANCELED, USER_ACTION "BACK" (in any case) goes to backPressed, any other non-null
     * action goes to closeAll, and a missing action is a fragment error. Other result codes are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode resultCode" + requestCode + resultCode);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("FOLD_BACK", "container touch onAct result  ");
                Result result = (Result) data.getSerializableExtra("execution_output");
                completeTestResult = result;
               if(result.getTestResult() == 2){
                   sendResultToGroup(result);
               }else
                   initStatusConfiguration();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    if(data.getStringExtra("USER_ACTION")!=null){
                        if(data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK"))
                            backPressed();
                        else
                            closeAll();
                    }else
                        fragmentError(new Exception("result null"));
                } catch (Exception e) {
                    fragmentError(e);
                }
            }
        }
    }

    //Send the output to parent container activity
    public void sendResultToGroup(Object obj){
        // The cast requires obj to be a Result; anything else throws ClassCastException before any
        // result is set.
        Result result =(Result) obj;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("execution_output", result);
        // The parent check is the same as in backPressed: the result goes to the parent activity
        // when there is one.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, resultIntent);
        }
        finish();
    }

    //CLOSE ALL BUTTON ACTION
    private void sendCloseAllResultToGroup(){
        Intent resultIntent = new Intent();
        resultIntent.putExtra("USER_ACTION", "CLOSE_ALL");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        finish();
    }

    /**
     * Uses the literal 2010 in the test id slot where the other builders pass mTestId, then sends
     * the result and finishes.
     */
    public void setUpResult(int sTestResult, int sReasonCode, Object data, Exception completionException) {
        final ResultBuilder resultBuilder = new ResultBuilder();
        Result result = resultBuilder.getResult(sTestResult, sReasonCode, data, completionException, 2010);
        sendResultToGroup(result);
    }
}
