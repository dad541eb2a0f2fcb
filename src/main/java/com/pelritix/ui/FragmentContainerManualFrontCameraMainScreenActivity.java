/*
 * Runs one manual front-camera test inside a single fragment placeholder and moves it through
 * three stages: instruction, execution and status, passed to the fragment provider as stage 0, 1
 * and 2. onCreate leads to initSelf and launchTest, which either loads a stored result and opens
 * the status stage or starts at instructions. Fragment callbacks such as InstructionDone,
 * ExecutionDone, StatusDone and the action methods move between stages; each path ends in
 * sendResultToGroup or a cancel intent, then finish(). The stages share the inherited fragment,
 * completeTestResult and mTestId fields, plus isImageDisplayed, which picks how the execution
 * fragment is rebuilt.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.FragmentProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;

public class FragmentContainerManualFrontCameraMainScreenActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerManulFCamAct";

    /**
     * Only ExecutionDone sets this to true, when a File comes back. initExecutionConfigurations
     * reads it to choose updateExecutionFragment over updateFragment. The instruction path,
     * InstructionDone and updateExecutionFragment itself reset it to false, so the image variant
     * loads once per returned File.
     */
    public boolean isImageDisplayed = false ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initSelf because the fragment transactions later replace
        // R.id.fragment_sdk_placeholder, which is in this layout.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Sets up the toolbar and its buttons, then launches the test
     */
    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "TestID " + mTestId);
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
        // Any exception from configuration or launch ends the activity with an indeterminate
        // result (2, 118) that carries the exception, because buildIndeterminateResult sends the
        // result and finishes.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }


    }

    private void launchTest() throws Exception {
        // In BOH mode a stored result is never reused, and the test always restarts from the
        // instruction stage.
        if(isBOHMode()){
            initInstructionConfigurations();
            return;
        }
        // A stored result is loaded into completeTestResult before the status stage opens, so
        // StatusShowResult has something to hand to the fragment.
        if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    @Override
    public boolean isValidResultPresent() throws JSONException {

        // The lookup is keyed only by mTestId, so a result stored for the same group child test
        // counts as present.
        boolean isResultPresent = new AppUtils(this).isValidResultPresentForGroupChildTest(mTestId);
        Log.e("BackButton", "isResultPresent " + isResultPresent);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "isValidResultPresent ", " isResultPresent  " + isResultPresent);

        return isResultPresent;
    }

    @Override
    public void buildResultForTest() throws Exception {
        // completeTestResult may come back null; it is only logged when present.
        this.completeTestResult = new AppUtils(this).getResultForGroupChildTest(mTestId);
        if (completeTestResult != null) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildResultForTest ", "completeTestResult " + completeTestResult.toJSON());
        }
    }

    /**
     * Method to stop the logic class execution
     */
    private void terminateLogicClassExecution() {
        // Only closeAll calls this; the back path finishes the fragment without stopping its
        // logic.
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "terminateLogicClassExecution", "");
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // CONFIRM or RUN returns to the instruction stage, which can go straight on to execution
        // if the instruction screen is off. SHOW cancels with USER_ACTION BACK. In any other state
        // only the fragment is finished and the activity stays open.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            Intent intent = new Intent();
            intent.putExtra("USER_ACTION", "BACK");
            // When this activity is embedded in a parent activity, the result is set on the parent
            // so it reaches the caller.
            if (getParent() == null) {
                setResult(RESULT_CANCELED, intent);
            } else {
                getParent().setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "closeAll", "");
        // Execution is stopped before the fragment is finished, and then the activity cancels with
        // USER_ACTION CLOSE_ALL.
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        sendCloseAllResultToGroup();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initInstructionConfigurations", "");
        JsonUtil jsonUtil = new JsonUtil();
        // With the instruction screen on, stage 0 loads. Otherwise the flag is cleared so the
        // execution stage loads as the plain stage 1 fragment.
        if (jsonUtil.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            isImageDisplayed =  false ;
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initExecutionConfigurations", "");
        // Finishes the outgoing fragment before a new one replaces it. updateExecutionFragment
        // finishes it again, on the same reference.
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Both branches apply the same default execution config. They differ only in how the stage
        // 1 fragment is obtained: updateExecutionFragment passes true as the provider's third
        // argument.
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
            if (fragment != null) {
                fragment.finishFragment();
            }
            // In BOH mode the status fragment is skipped and the result goes to
            // setTestConfirmResult. Any failure here ends with an indeterminate result (10003,
            // 118).
            if(isBOHMode()){
                setTestConfirmResult(completeTestResult);
                return;
            }
            setStatusDefaultConfig();
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /******************************* From Listener***********************************/

    @Override
    public void RequestPermission(String[] permissions) {
        Log.e("DSDK-6976", "request persmission");
        // The activity passes itself as the listener, so the permission outcome arrives in
        // onSuccess or onFailed below.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "RequestPermission", "onSuccess ");
            // When permission is granted, the current fragment shows its instruction dialog. With
            // no fragment there is nothing to resume, so the test ends as indeterminate.
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "RequestPermission", "onFailed ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A denied permission finishes the fragment and ends with codes 2 and 107.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Finishing the instructions always loads the plain execution fragment, never the
            // image variant.
            isImageDisplayed = false ;
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {
        // A File is treated as an intermediate capture. It is wrapped in a provisional Result (2,
        // 118) with the file as data, and the flag is set so initExecutionConfigurations rebuilds
        // stage 1 through updateExecutionFragment. A Result means execution is complete and the
        // status stage opens. Anything else, including null, ends the test with a format error.
        if(result instanceof File){
            completeTestResult = new Result();
            completeTestResult.setTestId(mTestId);
            completeTestResult.setTestResult(2);
            completeTestResult.setReasonCode(118);
            completeTestResult.setData(result);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());
            isImageDisplayed = true ;
            try{
                initExecutionConfigurations();
            }catch (Exception e){
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);

            }
        }else if(result instanceof Result){
            completeTestResult = (Result) result;
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "ExecutionDone", "completeTestResult1 " + completeTestResult.toJSON());
            initStatusConfiguration();
        }else {
            buildIndeterminateResult(2, 118, null, new Exception("Execution data format issue"));
        }

    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        ResultBuilder resultBuilder = new ResultBuilder();
        // The fragment's result is rebuilt field by field through ResultBuilder, stored, and then
        // passed to fatalCheck, which returns it to the caller.
        completeTestResult = resultBuilder.getResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException(), result.getTestId());
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone ", "completeTestResult " + completeTestResult.toJSON());
        fatalCheck(completeTestResult);
    }

    /**
     * The continue dialog appears only in BOH mode, when testResult is 0 and the test is marked
     * fatal. For example, a BOH result of 0 on a fatal test opens the dialog, while a result of 1
     * is sent at once. Exceptions during the check also send the result unchanged.
     */
    public final void fatalCheck(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fatakCheck ", "result " + result.toJSON());
        if(isBOHMode()){
            try {
                JsonUtil jsonUtil = new JsonUtil();
                if (result.getTestResult() == 0) {
                    boolean isFatalTest = jsonUtil.isFatalTest(FragmentContainerManualFrontCameraMainScreenActivity.this, result.getTestId());
                    if (isFatalTest) {
                        showFatalTestContinueDialog(result);
                    } else {
                        sendResultToGroup(result);
                    }
                } else {
                    sendResultToGroup(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendResultToGroup(result);
            }
        }else{
            sendResultToGroup(result);
        }
    }

    @Override
    public void showFatalTestContinueDialog(Result result) {
        // The dialog cannot be cancelled, so the result always leaves through one of the two
        // buttons. Yes sets isEarlyExit to true and No sets it to false. Existing data must be a
        // HashMap<String, Object>, or the cast throws. When it is, the same map is put back after
        // setData(null).
        AlertDialog.Builder dialog = new AlertDialog.Builder(FragmentContainerManualFrontCameraMainScreenActivity.this, R.style.AlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        dialog.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        dialog.setPositiveButton(getString(R.string.sdk__generic_yes), (dialogInterface, which) -> {
            HashMap<String, Object> hashMap;

            if (result.getData() != null) {
                hashMap = (HashMap<String, Object>) result.getData();
                hashMap.put("isEarlyExit", true);
                result.setData(null);
            } else {
                hashMap = new HashMap<String, Object>();
                hashMap.put("isEarlyExit", true);
            }
            result.setData(hashMap);
             sendResultToGroup(result);
        });
        dialog.setNegativeButton(getString(R.string.sdk__generic_no), (dialogInterface, which) -> {
            HashMap<String, Object> hashMap;

            if (result.getData() != null) {
                hashMap = (HashMap<String, Object>) result.getData();
                hashMap.put("isEarlyExit", false);
                result.setData(null);
            } else {
                hashMap = new HashMap<String, Object>();
                hashMap.put("isEarlyExit", false);
            }
            result.setData(hashMap);
             sendResultToGroup(result);
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }


    public void sendResultToGroup(Object completeTestResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "sendResultToGroup", " ");
        // The argument must be a Result, or the cast throws. It is returned under execution_output
        // with RESULT_OK, and the activity finishes.
        Result result = (Result) completeTestResult;
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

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

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        // A skip finishes the fragment and ends with testResult 2 and the caller's reason code.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // The fail result (0) goes through fatalCheck without being stored in completeTestResult,
        // and the fragment is not finished first.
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
        // Unlike actionIFail, the fail result is stored and the status stage opens instead of
        // returning straight away.
        completeTestResult = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "testResult json " + completeTestResult.toJSON());
        initStatusConfiguration();
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        // Finishes the fragment, then stores a fail result (0) and passes it through fatalCheck.
        if (fragment != null) {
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
    public void buildIndeterminateResult(int testResult, int reasonCode, Object object, Exception exception) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildIndeterminateResult", "reasonCode " + reasonCode);
        // This always sends and finishes, whatever testResult is, for example 10003 or 10004 from
        // the fragment errors.
        sendResultToGroup(buildResult(testResult, reasonCode, object, exception));
    }

    @Override
    public void buildFailResultForTestStatus(int reasonCode) {
        completeTestResult = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + completeTestResult.toJSON());
        fatalCheck(completeTestResult);
    }

    @Override
    public void buildFailResultForTest(int reasonCode) {
        Result result = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + result.toJSON());
        fatalCheck(result);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * The empty body without a super call means system back does nothing here. Back navigation
     * happens only through the toolbar back title, which calls backPressed.
     */
    public void onBackPressed() {

    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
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
     * Clears the flag first, so the next execution reload uses updateFragment unless ExecutionDone
     * sets it again. It also overwrites mTestId with testId. It replaces the placeholder with the
     * provider's fragment, built with true as the third argument. A null fragment ends with 10004,
     * 118, and exceptions end with 10003, 118.
     */
    public void updateExecutionFragment(int testId, int stage) {
        try {
            isImageDisplayed = false ;
            mTestId = testId;
            if (fragment != null) {
                fragment.finishFragment();
            }
            fragment = new FragmentProvider(this).getFragment(mTestId, stage, true);
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_sdk_placeholder, fragment);
                fragmentTransaction.commit();
            } else {
                //Failed to create fragment
                buildIndeterminateResult(10004, 118, null, null);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "updateExecutionFragment ", "excp " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }
}
