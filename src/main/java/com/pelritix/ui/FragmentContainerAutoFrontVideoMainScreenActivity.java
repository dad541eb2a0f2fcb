/*
 * Runs one child test inside a group flow and reports a single Result back to the activity that
 * started it. On creation it chooses a stage: an instruction fragment (updateFragment mode 0), the
 * execution activity (started for REQUEST_CODE), or a status fragment (mode 2) built from a stored
 * result. Fragment and permission callbacks move the test between these stages. State is shared
 * through inherited fields: fragment, completeTestResult, mTestId, testJson and testExecution.
 * Most paths end in sendResultToGroup or sendCloseAllResultToGroup, which finish the activity;
 * back from the SHOW stage sets its own cancel result.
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
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FragmentContainerAutoFrontVideoMainScreenActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerAFVideoMain";
    /**
     * Request code for the execution activity; onActivityResult ignores results carrying any other
     * code.
     */
    public final int REQUEST_CODE = 101;

    public FragmentContainerAutoFrontVideoMainScreenActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        // The layout is set before initSelf, so the toolbar update and click listeners inside it
        // have a content view to act on.
        initSelf();

    }

    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();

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
        // Any exception from configuration or launch becomes testResult 2 with reason 118, and
        // that result send finishes the activity.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    /**
     * In BOH mode a stored result is never consulted and the instruction stage always runs.
     * Otherwise a valid stored result for mTestId skips straight to the status stage, and its
     * absence starts the instruction stage.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                // Order matters: completeTestResult must be loaded here before
                // initStatusConfiguration hands it to the status stage.
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }
    }

    @Override
    public boolean isValidResultPresent() throws JSONException {
        // The lookup is keyed only by mTestId through a fresh AppUtils, so repeated calls re-read
        // the stored state.
        boolean isResultPresent = new AppUtils(this).isValidResultPresentForGroupChildTest(mTestId);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "isValidResultPresent ", " isResultPresent  " + isResultPresent);
        return isResultPresent;
    }

    @Override
    public void buildResultForTest() throws Exception {
        completeTestResult = new AppUtils(this).getResultForGroupChildTest(mTestId);
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // The current fragment is finished before branching. CONFIRM or RUN restarts at the
        // instruction stage, which can relaunch execution directly. SHOW returns to the caller.
        // Any other testExecution value only finishes the fragment and leaves the activity open.
        if (fragment != null) {
            fragment.finishFragment();
        }
        if(testExecution==TestExecution.CONFIRM||testExecution==TestExecution.RUN){
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }else if(testExecution==TestExecution.SHOW){
            Intent intent = new Intent();
            // "BACK" under RESULT_CANCELED is the same marker onActivityResult reads from the
            // execution activity, letting the caller tell back apart from close-all.
            intent.putExtra("USER_ACTION","BACK");
            // An embedded activity's result is set on its parent, which is the activity whose
            // result reaches the caller; the same split is used by every result sender below.
            if(getParent()==null){
                setResult(Activity.RESULT_CANCELED, intent);
            }else {
                getParent().setResult(Activity.RESULT_CANCELED, intent);
            }

            finish();
        }

    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Unlike the result paths, close-all reports RESULT_CANCELED with USER_ACTION "CLOSE_ALL"
        // and no Result.
        sendCloseAllResultToGroup();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // The instruction-screen flag comes from testJson. When it is off, this method goes
        // straight to execution, so callers of it may end up launching the execution activity.
        if(new JsonUtil().isInstructionScreenON(this,testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // The old fragment is finished, and execution defaults and the current result are reset
        // before each launch, so a repeat run starts without leftovers from the previous one.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        clearCurrentResult();
        ActivityIntentBuilder intentBuilder = new ActivityIntentBuilder(this);
        Intent executionIntent = intentBuilder.getIntent(mTestId,testJson);
        // A null intent means no execution activity could be built from mTestId and testJson. That
        // is reported as testResult 2, reason 118, with a "Configuration error" exception.
        if (executionIntent != null) {
            startActivityForResult(executionIntent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // In BOH mode the stored result goes to setTestConfirmResult with no status fragment.
            // Failures here report 10003 as the testResult, not 2.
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
    public void RequestPermission(String[] permissionType) {
        // This activity is passed as the listener, so the permission outcome returns through
        // onSuccess or onFailed below.
        handlePermission(this, permissionType, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            // After a grant the instruction fragment continues with its dialog. With no fragment
            // there is nothing to continue, so an indeterminate result (10003, 118) ends the test.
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A denied permission ends the test with testResult 2 and reason 107, without data or
        // exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Finishing the instructions always leads into execution; any failure there is
            // reported as 2/118.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The incoming Result is rebuilt through ResultBuilder from its own fields. The copy is
        // kept in completeTestResult and then sent, which finishes the activity.
        ResultBuilder builder = new ResultBuilder();
        completeTestResult = builder.getResult(result.getTestResult(),
                result.getReasonCode(), result.getData(), result.getException(), result.getTestId());
        sendResultToGroup(completeTestResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            // The status fragment displays whatever completeTestResult currently holds; without a
            // fragment this does nothing.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void ExecutionDone(Object result) {

    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A skip reports testResult 2 with the caller's reason code, the same shape as other
        // indeterminate outcomes.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // Unlike the status-stage variants below, the instruction and execution actions send the
        // result without finishing the fragment first.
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
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void buildIndeterminateResult(int testResult, int reasonCode, Object data, Exception excp) {
        ResultBuilder builder = new ResultBuilder();
        // The testResult is passed through unchanged, so callers decide between 2 and 10003. The
        // Result is tied to mTestId, sent, and the activity finishes.
        Result result = builder.getResult(testResult, reasonCode, data, excp, mTestId);
        sendResultToGroup(result);
    }

    @Override
    public void buildFailResultForTestStatus(int reasonCode) {
        // The four builders below differ only in testResult (0 for the fail variants, 1 for the
        // pass variants) and their log text. Each one sends the Result and finishes.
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

    @Override
    public void actionRepeat() {
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeat restarts at the instruction stage, which goes straight to execution when the
            // instruction screen is off.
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult ", "requestCode,resultCode " + requestCode + "," + resultCode);
        // Only results from the execution activity started with REQUEST_CODE are handled here.
        if (requestCode == REQUEST_CODE) {
            // The execution Result is rebuilt with its exception dropped (null). A missing extra
            // leaves completeTestResult null.
            if (resultCode == Activity.RESULT_OK) {
                Result result1 = (Result) data.getSerializableExtra("execution_output");
                Log.e(TAG, "onActResult " + (result1 != null ? result1.toJSON() : null));
                completeTestResult = result1 == null ? null : new ResultBuilder().getResult(result1.getTestResult(), result1.getReasonCode(), result1.getData(), null, result1.getTestId());
                Log.e(TAG, "onActResult " + (completeTestResult != null ? completeTestResult.toJSON() : null));

                // The flag defaults to false when the extra is absent.
                boolean fatalDialogResponse = data.getBooleanExtra("FATAL_DIALOG_RESPONSE",false);
                Log.e(TAG, "onActResult fatalDialogResponse " + fatalDialogResponse);
                if(fatalDialogResponse){
                    /**When fatalDialog concluded as OK*/
                    if(completeTestResult ==null){
                        // With no result, a fail result is made up. For example, it holds
                        // testResult 0, reason 106, data {isEarlyExit=true}, and the current
                        // mTestId.
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                        Map<String, Boolean> data1 = new HashMap<>();
                        data1.put("isEarlyExit",true);
                        completeTestResult.setData(data1);
                    }
                    sendResultToGroup(completeTestResult);

                }else {
                    // Order of checks: a null result ends as 2/118 through fragmentError. In BOH
                    // mode the result is sent at once through StatusDone with no status screen. A
                    // testResult of 2 is sent directly. Any other value, such as 0 or 1, opens the
                    // status stage.
                    if (completeTestResult == null) {
                        fragmentError(new Exception("result null"));
                    } else if (isBOHMode()) {
                        StatusDone(completeTestResult);
                    } else {
                        if (completeTestResult.getTestResult() == 2) {
                            sendResultToGroup(completeTestResult);
                        } else {
                            initStatusConfiguration();
                        }
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // USER_ACTION "BACK" is matched ignoring case and leads to backPressed. Any other
                // non-null value is treated as close-all, and a missing value is reported through
                // fragmentError. Result codes other than OK and CANCELED are ignored.
                try {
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
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult ", "excp " + e.getMessage());
                    fragmentError(e);
                }
            }
        }
    }

    public void sendResultToGroup(Object object) {
        // The argument must be a Result; any other object makes this cast throw
        // ClassCastException.
        Result result = (Result)object;
        Intent intent = new Intent();
        // The Result travels under "execution_output", the same key this activity reads from its
        // own execution activity.
        intent.putExtra("execution_output", result);

        if (this.getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            this.getParent().setResult(Activity.RESULT_OK, intent);
        }
        this.finish();
    }

    private void sendCloseAllResultToGroup() {
        Intent intent = new Intent();
        intent.putExtra("USER_ACTION", "CLOSE_ALL");
        if (this.getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            this.getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    public void setUpResult(int testResult, int reasonCode, Object data, Exception excp) {
        ResultBuilder builder = new ResultBuilder();
        // This builds with the fixed test id 2010 instead of mTestId, then sends and finishes like
        // the other builders.
        Result result = builder.getResult(testResult, reasonCode, data, excp, 2010);
        sendResultToGroup(result);
    }

    @Override
    public void onBackPressed() {
        /**Hardware back is ignored; the toolbar buttons handle navigation*/
    }
}
