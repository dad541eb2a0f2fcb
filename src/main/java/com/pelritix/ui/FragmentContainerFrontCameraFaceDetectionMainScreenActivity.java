/*
 * Runs one test as an activity that hosts a fragment moving through instruction, execution and
 * status stages, and reports every outcome by finishing with an Intent result for the activity
 * that started it. initSelf wires the toolbar controls and loads configuration, and launchTest
 * starts at instructions unless, outside BOH mode, AppUtils finds a valid stored result for
 * mTestId, in which case that result is loaded and status opens directly. Results built here end
 * in sendResultToGroup, which puts the Result under "execution_output" with RESULT_OK on this
 * activity or its parent and then finishes; back in SHOW and close-all instead finish with
 * RESULT_CANCELED and a USER_ACTION extra. completeTestResult is the state shared between the
 * execution actions, the status screen and StatusDone.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import org.json.JSONException;

public class FragmentContainerFrontCameraFaceDetectionMainScreenActivity extends SDKContainerActivity implements  ParentFragment.OnFragmentInteractionListener,RequestPermissionListener {

    public static final String TAG = "ContainerAutoFCFaceDetectMain";
    public final int REQUEST_CODE =101;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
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
     * The hardware key does nothing; navigation back only happens through the toolbar control
     * wired in initSelf.
     */
    @Override
    public void onBackPressed() {
        // Hardware back is intentionally ignored
    }

    /**
     * The toolbar listeners are set before configuration and launch, so they work even if
     * launchTest throws; such an exception ends the test with result 2 and reason 118 through the
     * overridden buildIndeterminateResult, which finishes the activity.
     */
    private void initSelf(){
        // set action bar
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
        try {
            initConfigurations();
            launchTest();
        }catch(Exception e){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  "+ e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    /**
     * BOH mode ignores any stored result and always begins at instructions; otherwise a valid
     * stored result goes straight to status.
     */
    private void launchTest() throws Exception {
        if(isBOHMode()){
            initInstructionConfigurations();
        }else {
            if(isValidResultPresent()){
                buildResultForTest();
                initStatusConfiguration();
            }else {
                initInstructionConfigurations();
            }
        }
    }


    /**
     * Reads the stored result for mTestId through AppUtils and keeps it unchanged as
     * completeTestResult for the status stage to show.
     */
    @Override
    public void buildResultForTest() throws Exception {
        Result testResult = new AppUtils(this).getResultForGroupChildTest(mTestId);
        completeTestResult  = testResult;
    }


    /**
     * Asks AppUtils whether mTestId already has a valid stored result; a JSONException propagates
     * through launchTest to initSelf.
     */
    @Override
    public boolean isValidResultPresent() throws JSONException {
        boolean isResultPresent = new AppUtils(this).isValidResultPresentForGroupChildTest(mTestId);

        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "isValidResultPresent ", " isResultPresent  "+ isResultPresent);
               return  isResultPresent;
    }


    /**
     * The fragment is finished before the stage is checked, so in any stage other than RUN,
     * CONFIRM or SHOW back only removes the fragment and starts nothing new.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if(fragment != null){
            fragment.finishFragment();
        }

        if (testExecution == TestExecution.RUN || testExecution == TestExecution.CONFIRM) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            // When this activity is embedded in a parent, the result is set on the parent, because
            // the parent's result is what reaches the caller; finish() then closes this screen.
            Intent intent = null;
            intent = new Intent();
            intent.putExtra("USER_ACTION", "BACK");
            if(getParent() == null){
                setResult(RESULT_CANCELED, intent);
            }else {
                getParent().setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    }

    /**
     * Removes the fragment and ends with RESULT_CANCELED and USER_ACTION CLOSE_ALL; no result is
     * built.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        sendCloseAllResultToGroup();
    }

    /**
     * The test JSON decides whether an instruction screen exists; when it is off the flow falls
     * straight into execution.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        if(new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }else {
            initExecutionConfigurations();
        }
    }

    /**
     * Every path into execution, including InstructionDone, actionRepeat and back through
     * instructions turned off, passes here and calls clearCurrentResult before stage 1 is shown.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        clearCurrentResult();
        updateFragment(mTestId,1);

    }

    /**
     * In BOH mode no status screen appears and completeTestResult is confirmed directly; failures
     * here use result 10003 instead of 2, still with reason 118.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            if(isBOHMode()){
                setTestConfirmResult(completeTestResult);
            }else
            {
                setStatusDefaultConfig();
                updateFragment(mTestId,2);
            }
        }catch(Exception e){
            buildIndeterminateResult(10003, 118, null, e);
        }
    }


    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this,permissions,this);
    }

    /**
     * Runs once the requested permissions are granted so the fragment can show its instruction
     * dialog; a missing fragment ends the test as indeterminate.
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
        }catch (Exception e){
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * A refused permission removes the fragment and ends the test with result 2, reason 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if(fragment != null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        }catch(Exception e){
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object output) {

    }

    /**
     * Rebuilds the status fragment's result with ResultBuilder using that result's own test id,
     * not mTestId, stores it as completeTestResult and returns it to the caller.
     */
    @Override
    public void StatusDone(Result testResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        completeTestResult = new ResultBuilder().getResult(testResult.getTestResult(),testResult.getReasonCode(), testResult.getData(),testResult.getException(), testResult.getTestId());
        sendResultToGroup(completeTestResult);
    }

    /**
     * Does nothing when no fragment is attached.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if(fragment != null){
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    /**
     * actionIFail and actionEFail both record result 0 through buildTestResult, and actionEPass
     * records 1, each with the caller's reason code.
     */
    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildTestResult(0,reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildTestResult(1, reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildTestResult(0, reasonCode);
    }

    /**
     * Status outcomes go through the overrides below, which return to the caller at once without
     * touching completeTestResult.
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }


    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

    /**
     * Overrides the inherited version so any indeterminate outcome, whatever its result code, is
     * tagged with mTestId and returned through sendResultToGroup, which also finishes the
     * activity.
     */
    @Override
    public void buildIndeterminateResult(int testResult, int reasonCode, Object obj, Exception  exception){
        Result result = new ResultBuilder().getResult(testResult, reasonCode, obj, exception,mTestId);

        sendResultToGroup(result);
    }

    /**
     * Result 0 with the given reason is logged as JSON and then returned, ending the activity.
     */
    @Override
    public void buildFailResultForTestStatus(int reasonCode){
        Result result =  buildResult(0 , reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTestStatus", "testResult json "+ result.toJSON());
        sendResultToGroup(result);
    }

    /**
     * Result 1 with the given reason, returned the same way as the fail case.
     */
    @Override
    public void buildPassResultForTestStatus(int reasonCode){
        Result result =  buildResult(1 , reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPassResultForTestStatus", "testResult json "+ result.toJSON());
        sendResultToGroup(result);
    }

    /**
     * The result is kept in completeTestResult so the status screen can show it. Example:
     * actionEPass(5) outside BOH mode stores result 1 with reason 5 and opens status, where
     * StatusShowResult displays it; in BOH mode the same result is returned at once and the
     * activity finishes.
     */
    private void buildTestResult(int testResult,int reasonCode){
        completeTestResult =  buildResult(testResult , reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResultForTest", "testResult json "+ completeTestResult.toJSON());
        if(isBOHMode()) {
            sendResultToGroup(completeTestResult);
        }else{
            initStatusConfiguration();
        }

    }

    /**
     * Repeat restarts at instructions, or at execution when instructions are off; any exception
     * ends the test as indeterminate.
     */
    @Override
    public void actionRepeat() {
        try {
            if(fragment != null){
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * The argument must be a Result, or the cast throws ClassCastException. The result goes to the
     * parent when this activity is embedded, otherwise to this activity, and finish() hands
     * control back to the caller.
     */
    public void sendResultToGroup(Object object){
        Result testResult = (Result) object;
        Intent intent = null;


        intent = new Intent();
        intent.putExtra("execution_output", testResult);
        if(getParent() == null){
            setResult(RESULT_OK, intent);
        }else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Close-all carries no Result, only USER_ACTION CLOSE_ALL with RESULT_CANCELED, set on the
     * parent when one exists.
     */
    private void sendCloseAllResultToGroup(){
        Intent intent = null;
        intent = new Intent();
        intent.putExtra("USER_ACTION", "CLOSE_ALL");
        if(getParent() == null){
            setResult(RESULT_CANCELED, intent);
        }else {
            getParent().setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * Builds the result with test id 2010 rather than mTestId and returns it like any other
     * result, finishing the activity.
     */
    public void setUpResult(int testResult,int reasonCode, Object obj, Exception  exception){
        Result result = new ResultBuilder().getResult(testResult, reasonCode, obj, exception,2010);

        sendResultToGroup(result);
    }
}
