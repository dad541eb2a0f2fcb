/*
 * Runs one test inside a group flow: it shows fragment screens for instructions and status, and
 * starts a separate activity to run the test itself. Control begins in initSelf and launchTest,
 * which pick the instruction screen or a stored result. Control then passes through
 * initInstructionConfigurations, initExecutionConfigurations and the execution activity to
 * onActivityResult, which sends the result on or opens the status screen. State is held in the
 * base class's fragment, testExecution and completeTestResult. Every outcome ends in
 * sendResultToGroup or sendCloseAllResultToGroup, and both set the result on the parent activity
 * if there is one, otherwise on this activity, then finish.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;
import com.pelritix.util.DBUtil;

import org.json.JSONException;

public class FragmentContainerDragTestMainScreenActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerDragMainScreen";
    /**
     * Request code for the execution activity; onActivityResult handles only results that come
     * back with this code.
     */
    public final int REQUEST_CODE=101;

    /**
     * initSelf runs after setContentView and attaches click listeners to the toolbar's back title
     * and close-all button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Any exception from initConfigurations or launchTest becomes an indeterminate result (test
     * result 2, reason 118), which is sent to the group and closes the activity.
     */
    private void initSelf() {
        this.updateToolBar();
        setUpWindowLayoutInfoListener();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID "+ this.mTestId);
       linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentContainerDragTestMainScreenActivity.this.backPressed();

            }

        });
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentContainerDragTestMainScreenActivity.this.closeAll();

            }

        });
        try {
            this.initConfigurations();
            this.launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp  "+e.getMessage());
            this.buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * In BOH mode the test always starts from the instruction step. Otherwise a stored valid
     * result for this group child test skips execution: it is loaded and shown on the status
     * screen. Without one, the instruction step runs.
     */
    private void launchTest() throws Exception{
        if (this.isBOHMode()) {
            this.initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                this.buildResultForTest();
                this.initStatusConfiguration();
            }else{
                this.initInstructionConfigurations();

            }
        }

    }

    @Override
    public boolean isValidResultPresent() throws JSONException {
        // The outcome is logged at error level, whether or not a result is present.
        boolean isResultPresent = new AppUtils(this).isValidResultPresentForGroupChildTest(this.mTestId);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "isValidResultPresent ", "isResultPresent "+ isResultPresent);
        return isResultPresent;
    }

    @Override
    public void buildResultForTest() throws Exception {
        // completeTestResult may stay null if no stored result is found; only the log line is
        // skipped in that case.
        this.completeTestResult = new AppUtils(this).getResultForGroupChildTest(this.mTestId);
        if(this.completeTestResult!=null){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildResultForTest ", "completeTestResult "+ this.completeTestResult.toJSON());
        }
    }

    /**
     * The current fragment is finished first. In CONFIRM or RUN, the test restarts from the
     * instruction step (or from execution if instructions are off). In SHOW, the activity cancels
     * with USER_ACTION BACK. In any other state, nothing follows the fragment finish.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        if (this.testExecution == TestExecution.CONFIRM || this.testExecution == TestExecution.RUN) {
            try {
            this.initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                this.buildIndeterminateResult(2, 118, null, e);
        }
        }else if(this.testExecution == TestExecution.SHOW){
            Intent intent = new Intent();
            intent.putExtra("USER_ACTION","BACK");
            // With no parent activity, the result is set on this activity. Otherwise it is set on
            // the parent, so that the enclosing activity receives it.
            if(this.getParent()==null){
                setResult(RESULT_CANCELED,intent);
            }else{
                this.getParent().setResult(RESULT_CANCELED,intent);
            }
            finish();

        }



    }

    /**
     * Finishes the fragment and then reports CLOSE_ALL to the group, which also finishes this
     * activity.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.sendCloseAllResultToGroup();

    }
    @Override
    public void initInstructionConfigurations() throws Exception {
        // When the test JSON turns the instruction screen off, the call falls straight through to
        // execution, so the instruction fragment is never shown.
        if (new JsonUtil().isInstructionScreenON(this, this.testJson)) {
            this.setInstructionDefaultConfig();
            // Screen index 0 is used together with the instruction defaults.
            this.updateFragment(this.mTestId, 0);
        } else {
            this.initExecutionConfigurations();
        }
    }

    /**
     * The test itself runs in a separate activity built from mTestId and testJson. Its outcome
     * arrives in onActivityResult under REQUEST_CODE, not in ExecutionDone.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.setExecutionDefaultConfig();
        Intent intent=new ActivityIntentBuilder(this).getIntent(mTestId,testJson);
        if(intent!=null){
            startActivityForResult(intent,REQUEST_CODE);
        }else{
            // No intent could be built for this test, so it ends as indeterminate (2, 118) with a
            // "Configuration error" exception.
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    /**
     * In BOH mode the result is confirmed directly, with no status screen. Otherwise the status
     * fragment is shown with index 2. Exceptions here are sent with test result 10003 and reason
     * 118.
     */
    @Override
    public void initStatusConfiguration() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (this.isBOHMode()) {
                this.setTestConfirmResult(this.completeTestResult);
            } else {
                this.setStatusDefaultConfig();
                this.updateFragment(this.mTestId, 2);
            }
        } catch (Exception e) {
            this.buildIndeterminateResult(10003, 118, null, e);
        }


    }
    ///end containing activity common method


    ///start fragment action(after instruction show) in containing activity
    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is passed both as the context and as the listener, so the permission
        // outcome comes back through onSuccess or onFailed below.
        this.handlePermission(this, permissions, this);
    }

    /**
     * Once permissions are granted, the fragment shows its instruction dialog. If there is no
     * fragment, the test is reported with test result 10003 and reason 118.
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            this.buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * Denied permissions end the test as indeterminate with reason 107 and no exception.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.buildIndeterminateResult(2, 107, null, null);
    }

    /**
     * When the instruction step is done, execution is launched. If the launch throws, the test
     * ends as indeterminate with reason 118.
     */
    @Override
    public void InstructionDone() {
        try {
            this.initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            this.buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Intentionally empty here, because the execution result comes back through onActivityResult.
     */
    @Override
    public void ExecutionDone(Object object) {

    }

    /**
     * testExecution is set to CONFIRM before the result is rebuilt and sent. sendResultToGroup
     * finishes the activity.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        this.testExecution = TestExecution.CONFIRM;
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The result is rebuilt with the incoming result's own test id, not mTestId.
        this.completeTestResult = new ResultBuilder().getResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException(), result.getTestId());
        this.sendResultToGroup(this.completeTestResult);

    }

    /**
     * Shows completeTestResult, which is set either by buildResultForTest or by onActivityResult.
     */
    @Override
    public void StatusShowResult() {
        if (fragment != null) {
            fragment.showResult(this.completeTestResult);
        }
    }

    /**
     * A skip is sent as indeterminate (2) with the caller's reason code.
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.buildIndeterminateResult(2, reasonCode, null, null);
    }

    /**
     * actionIFail, actionEPass and actionEFail send a result without finishing the fragment first.
     * The S variants below finish it first. Fail uses test result 0, and pass uses 1.
     */
    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        this.buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        this.buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        this.buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        this.buildIndeterminateResult(2, 118, null, e);
    }

    ///end fragment action in containing activity




    ///start result checking, building and sending in containing activity
    @Override
    public void buildIndeterminateResult(int testResult, int reasonCode, Object data, Exception e) {
        // Every indeterminate or error outcome goes through here. It builds the result with
        // mTestId, then sends it and finishes the activity.
        this.sendResultToGroup(new ResultBuilder().getResult(testResult, reasonCode, data, e, this.mTestId));
    }

    /**
     * Builds a fail result (test result 0) with the given reason code, with no data and no
     * exception, and sends it to the group.
     */
    @Override
    public void buildFailResultForTestStatus(int reasonCode) {
       Result TestResult= this.buildResult(0,reasonCode,null,null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json "+TestResult.toJSON());
        this.sendResultToGroup(TestResult);
    }
    @Override
    public void buildPassResultForTestStatus(int reasonCode) {
       Result TestResult= this.buildResult(1,reasonCode,null,null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json "+TestResult.toJSON());
        this.sendResultToGroup(TestResult);
    }

    @Override
    public void buildPassResultForTest(int reasonCode) {
        // The result sent is the newly built pass result (test result 1). completeTestResult is
        // only used in the log line.
        Result result= this.buildResult(1,reasonCode,null,null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPassResultForTest", "testResult json "+this.completeTestResult.toJSON());
        this.sendResultToGroup(result);
    }

    @Override
    public void buildFailResultForTest(int reasonCode) {
        Result testResult= this.buildResult(0,reasonCode,null,null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json "+this.completeTestResult.toJSON());
        this.sendResultToGroup(testResult);
    }

    /**
     * Finishes the current fragment and restarts from the instruction step. A failure there ends
     * the test as indeterminate with reason 118.
     */
    @Override
    public void actionRepeat() {
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            this.initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            this.buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * The result goes in the "execution_output" extra with RESULT_OK, and the activity then
     * finishes. So any caller of this method ends the activity.
     */
    public void sendResultToGroup(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "sendResultToGroup ", "");
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        if(this.getParent()==null){
            setResult(RESULT_OK, intent);
        }else{
            Log.e(String.valueOf(Log.INFO), "sendResultToGroup: "+result.toJSON() );
            this.getParent().setResult(RESULT_OK,intent);
        }
        finish();
    }

    /**
     * Cancels with USER_ACTION CLOSE_ALL, so the receiver can tell it apart from a BACK cancel.
     */
    private void sendCloseAllResultToGroup() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "sendCloseAllResultToGroup ", "");
        Intent intent = new Intent();
        intent.putExtra("USER_ACTION","CLOSE_ALL");
        if(this.getParent()==null){
            setResult(RESULT_CANCELED,intent);
        }else{
            this.getParent().setResult(RESULT_CANCELED,intent);
        }
        finish();
    }

    @Override
    public void updateCurrentTestResult(Result result, int updateType) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "updateCurrentTestResult ", "mTestId "+this.mTestId);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "updateCurrentTestResult ", "currentResult  " + result.toJSON());
        DBUtil dbUtil=new DBUtil();
        // Stores the result for mTestId under its own reason code. The parent-child flag comes
        // from DBUtil, and updateType is passed on unchanged.
        dbUtil.updateResultData(this,this.mTestId, result, result.getReasonCode(), dbUtil.isParentChildTest(mTestId), false, updateType);
    }

     /**
      * The lifecycle overrides below only forward to the base class.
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
    * System back is ignored. Going back is only possible through the toolbar title, which calls
    * backPressed.
    */
   @Override
   public void onBackPressed() {
   }

    /**
     * Handles only the execution activity's reply. For RESULT_OK, the result is read from
     * "execution_output". For RESULT_CANCELED, the reply is routed by the USER_ACTION extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode,resultCode "+requestCode+","+resultCode);
        if(requestCode==REQUEST_CODE){
            if(resultCode==RESULT_OK){
                //build result, update and finish activity.
                this.completeTestResult=(Result) data.getSerializableExtra("execution_output");
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "completeTestResult "+(this.completeTestResult != null ? this.completeTestResult.toJSON() : null));
                // The FATAL_DIALOG_RESPONSE extra defaults to false when absent.
                if (data.getBooleanExtra("FATAL_DIALOG_RESPONSE",false)) {
                    // Fatal dialog response: store a result and close.
                    if(this.completeTestResult==null){
                         completeTestResult = new Result();
                         completeTestResult.setTestId(mTestId);
                         completeTestResult.setReasonCode(106);
                         completeTestResult.setTestResult(0);
                    }
                    this.updateCurrentTestResult(completeTestResult,1);
                    this.closeAll();
                    return;
                }
                // A missing result ends as a fragment error. Execution modes 1, 5 and 6 send the
                // result through StatusDone without a status screen. Other modes show the status
                // screen, except that an indeterminate result (2) is sent straight away.
                if (this.completeTestResult == null) {
                    this.fragmentError(new Exception("result null"));
                } else if (new JsonUtil().getExecutionMode(this) == 1 ||
                        new JsonUtil().getExecutionMode(this) == 6||new JsonUtil().getExecutionMode(this) == 5) {
                    this.StatusDone(this.completeTestResult);
                } else {
                    if (this.completeTestResult.getTestResult() != 2) {
                        this.initStatusConfiguration();
                    } else {
                        this.sendResultToGroup(this.completeTestResult);
                    }
                }
            }
            else if(resultCode==RESULT_CANCELED){
                //handle according to resultData
                try {
                    // "BACK" (any case) goes to backPressed, and any other action, such as
                    // CLOSE_ALL, goes to closeAll. If the reply has no USER_ACTION, or data is
                    // null and the lookup throws, the test ends through fragmentError as
                    // indeterminate.
                    if(data.getStringExtra("USER_ACTION")!=null){
                        if(data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")){
                            this.backPressed();
                        }else{
                            this.closeAll();
                        }
                    }else{
                        this.fragmentError(new Exception("result null"));
                    }
                }catch (Exception e){
                    this.fragmentError(e);
                }



            }
        }
    }
}
