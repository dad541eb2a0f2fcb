/*
 * Runs one child test of a group and hands its outcome back to the activity that started it. It
 * starts at the instruction stage or, if AppUtils holds a valid stored result for this group
 * child, at the status stage. Execution runs in a separate activity launched with REQUEST_CODE,
 * and that activity's reply arrives in onActivityResult. The overridden result builders,
 * StatusDone and onActivityResult send outcomes through sendResultToGroup, which sets RESULT_OK
 * with the Result under "execution_output" and finishes. Back in the SHOW state and close-all
 * instead set RESULT_CANCELED with a USER_ACTION extra. completeTestResult is shared between the
 * stored-result lookup, onActivityResult and the status stage.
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
import com.pelritix.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Handles instruction and status fragment callbacks; the execution stage reports back as an
 * activity result instead of through ExecutionDone.
 */
public class FragmentContainerTouchMainScreenActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerTouchMainScreen";
    /**
     * Tags the execution activity launch so onActivityResult can recognise that activity's reply.
     */
    public final int REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSelf binds the toolbar back title and the close-all button, so the layout is set
        // before it runs.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG,"initSelf"," TestID "+mTestId);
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

        // Configuration or launch failures go through the overridden buildIndeterminateResult,
        // which sends (2, 118) back to the group and finishes.
        try {
            initConfigurations();
            launchTest();

        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.ERROR, TAG, "initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    private void launchTest() throws Exception {
        // There is no BOH check here: a valid stored result always goes to
        // initStatusConfiguration, which handles BOH mode itself.
        if(isValidResultPresent()){
            buildResultForTest();
            initStatusConfiguration();
        }else{
            initInstructionConfigurations();
        }

    }

    @Override
    public boolean isValidResultPresent() throws JSONException {
        // Looks the stored result up as a group child test by mTestId.
        boolean isResultPresent =  new AppUtils(FragmentContainerTouchMainScreenActivity.this).isValidResultPresentForGroupChildTest(mTestId);
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.ERROR, TAG, "isValidResultPresent ", "isResultPresent "+isResultPresent);
        return isResultPresent;
    }

    @Override
    public void buildResultForTest() throws Exception {
        // The lookup may return null. Only the logging is guarded, so completeTestResult can stay
        // null going into initStatusConfiguration.
        completeTestResult = new AppUtils(FragmentContainerTouchMainScreenActivity.this).getResultForGroupChildTest(mTestId);
        if(completeTestResult!=null)
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.ERROR, TAG, "buildResultForTest ", "completeTestResult "+completeTestResult.toJSON());
    }

    @Override
    public void onBackPressed() {
        // Hardware back key is disabled
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "backPressed", "");
        // The fragment is finished before the state is checked. CONFIRM or RUN restarts at the
        // instruction stage. SHOW returns RESULT_CANCELED (0) with USER_ACTION "BACK" and
        // finishes. Any other state only loses the fragment.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            Intent openMenu = new Intent();
            openMenu.putExtra("USER_ACTION", "BACK");
            // getParent is non-null only when this activity is embedded in another, and then the
            // result is set on that parent instead; sendResultToGroup and
            // sendCloseAllResultToGroup do the same.
            if (getParent() == null) {
                setResult(0, openMenu);
            } else {
                getParent().setResult(0, openMenu);
            }
            finish();
        }

    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG,"closeAll","");
        // Unlike backPressed, close-all does not look at testExecution; it always ends this child
        // with USER_ACTION "CLOSE_ALL".
        if(fragment!=null) {
            fragment.finishFragment();
        }
        sendCloseAllResultToGroup();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // An instruction screen turned off in the test JSON sends control straight to the
        // execution stage.
        boolean isInstructionDelayON = new JsonUtil().isInstructionScreenON(FragmentContainerTouchMainScreenActivity.this, testJson);
        if (isInstructionDelayON) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // Execution runs as a separate activity built from the test id and JSON, and its reply is
        // handled in onActivityResult under REQUEST_CODE. A null intent ends the test with a
        // "Configuration error" exception.
        Intent intent = new ActivityIntentBuilder(FragmentContainerTouchMainScreenActivity.this).getIntent(mTestId, testJson);

        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG,"initStatusConfiguration","");
        try {
            // In BOH mode the status screen is skipped and completeTestResult is confirmed
            // directly; failures here use result code 10003 rather than 2.
            if (isBOHMode()){
                setTestConfirmResult(completeTestResult);
            }else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // Passes this activity as the permission listener; the outcome is handled in onSuccess and
        // onFailed below.
        handlePermission(this, permissions, FragmentContainerTouchMainScreenActivity.this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "RequestPermission ", "onSuccess");
            // On granted permissions the fragment shows its instruction dialog. A missing
            // fragment, or an exception from that call, ends the test with (10003, 118).
            if(fragment!=null){
                fragment.showInstructionDialog();
            }else{
                buildIndeterminateResult(10003,118,null,new Exception("Fragment is null"));
            }

        }catch (Exception e){
            buildIndeterminateResult(10003,118,null,e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "RequestPermission ", "onFailed");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // Denied permissions end the test with reason 107 and no exception.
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
    public void ExecutionDone(Object object) {

    }

    @Override
    public void StatusDone(Result result) {
        //Final Result
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "StatusDone", "");
        // Moves the state to CONFIRM, rebuilds the fragment's Result with getResult (no context)
        // into completeTestResult, and sends it to the group, which finishes this activity.
        testExecution = TestExecution.CONFIRM;
        if(fragment!=null){
            fragment.finishFragment();
        }
        ResultBuilder resultBuilder = new ResultBuilder();
        completeTestResult = resultBuilder.getResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException(), result.getTestId());
        sendResultToGroup(completeTestResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "StatusShowResult", "");
        if(fragment!=null) {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "actionSkip", "");
        // The fragment supplies the reason code; the result code is fixed at 2, and the overridden
        // builder returns it to the group.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reason, null, null);
    }

    @Override
    public void actionIFail(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reason);
    }

    @Override
    public void actionEPass(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reason);
    }

    @Override
    public void actionEFail(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reason);
    }

    @Override
    public void actionSFail(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "actionSFail", "");
        // The S actions finish the fragment before building the status result.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reason);
    }

    @Override
    public void actionSPass(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "actionSPass", "");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reason);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "fragmentError", "");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void buildIndeterminateResult(int testResult, int reasonCode, Object data, Exception exception) {
        // Replaces the inherited handling: the indeterminate outcome is built for mTestId and
        // returned to the group, ending this activity.
        ResultBuilder resultBuilder = new ResultBuilder();
        Result resultTest = resultBuilder.getResult(testResult, reasonCode, data, exception, mTestId);
        sendResultToGroup(resultTest);
    }

    @Override
    public void buildFailResultForTestStatus(int reason) {
        Result testResultJSON;
        testResultJSON = buildResult(0, reason, null, null);
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + testResultJSON.toJSON());
        sendResultToGroup(testResultJSON);
    }

    @Override
    public void buildPassResultForTestStatus(int reason) {
        Result testResultJSON;
        testResultJSON = buildResult(1, reason, null, null);
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + testResultJSON.toJSON());

        sendResultToGroup(testResultJSON);
    }

    @Override
    public void buildPassResultForTest(int reason) {
        Result testResultJSON;
        testResultJSON = buildResult(1, reason, null, null);
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "buildPassResultForTest", "testResult json " + testResultJSON.toJSON());
        sendResultToGroup(testResultJSON);
    }

    @Override
    public void buildFailResultForTest(int reason) {
        Result testResultJSON;
        testResultJSON = buildResult(0, reason, null, null);
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + testResultJSON.toJSON());
        sendResultToGroup(testResultJSON);
    }

    @Override
    public void actionRepeat() {
        try {
            // Restarts at the instruction stage after finishing the fragment; any exception
            // becomes (2, 118).
            if(fragment!=null) {
                fragment.finishFragment();
            }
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
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "onActivityResult ", "requestCode,resultCode " + requestCode + "," + resultCode);

        // Only replies to REQUEST_CODE are handled, and among those only RESULT_OK and
        // RESULT_CANCELED; other codes are ignored.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the execution activity's Result and its FATAL_DIALOG_RESPONSE flag, which
                // is false when absent.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
               boolean fatalDialogResponse = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);
                LoggerSDK.getInstance().debugIssue("fatalDialogResponse "+fatalDialogResponse);
                // With the fatal flag set, the result always goes to the group. A missing result
                // is replaced by one for mTestId with test result 0, reason 106 and data
                // {isEarlyExit: true}.
                if(fatalDialogResponse){
                    if(completeTestResult == null){
                        LoggerSDK.getInstance().debugIssue("fatalDialogResponse true and result is null");

                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                        Map<String,Object> map = new HashMap<>();
                        map.put("isEarlyExit",true);
                        completeTestResult.setData(map);
                    }

                    sendResultToGroup(completeTestResult);
                }else{
                    // Without the fatal flag, a null result ends with (2, 118), and BOH mode
                    // confirms the result at once through StatusDone. A test result of 2 is
                    // forwarded without the status screen. Any other value, for example 1, goes to
                    // initStatusConfiguration and the status fragment (stage 2).
                    if (completeTestResult == null){
                        buildIndeterminateResult(2, 118, null, new Exception("result null"));
                    }else if (isBOHMode()){
                        StatusDone(completeTestResult);
                    }else if(completeTestResult.getTestResult()== 2){
                        sendResultToGroup(completeTestResult);
                    }else{
                        initStatusConfiguration();
                    }
                }


            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    // USER_ACTION "BACK", in any letter case, runs backPressed; any other non-null
                    // value is treated as close-all. A missing value, or an exception here, goes
                    // to fragmentError.
                    if (data.getStringExtra("USER_ACTION") != null) {
                        if (data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")) {
                            backPressed();
                        } else {
                            closeAll();
                        }
                    } else {
                        fragmentError(new Exception("result null"));
                    }
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "onActivityResult ", "excp " + e.getMessage());
                    fragmentError(e);
                }
            }
        }

    }

    /**
     * Returns RESULT_OK (-1) with the Result under "execution_output" and finishes, so any call
     * ends this activity whatever stage it is in.
     */
    public void sendResultToGroup(Result result) {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "sendResultToGroup ", "");
        Intent openMenu = new Intent();
        openMenu.putExtra("execution_output", result);
        if (getParent() == null) {
            setResult(-1, openMenu);
        } else {
            getParent().setResult(-1, openMenu);
        }
        finish();
    }

    /**
     * Returns RESULT_CANCELED (0) with USER_ACTION "CLOSE_ALL", which a caller can tell apart from
     * "BACK", then finishes.
     */
    private void sendCloseAllResultToGroup() {
        LoggerSDK.getInstance().log(FragmentContainerTouchMainScreenActivity.this, Log.INFO, TAG, "sendCloseAllResultToGroup ", "");
        Intent openMenu = new Intent();
        openMenu.putExtra("USER_ACTION", "CLOSE_ALL");
        if (getParent() == null) {
            setResult(0, openMenu);
        } else {
            getParent().setResult(0, openMenu);
        }
        finish();
    }
}
