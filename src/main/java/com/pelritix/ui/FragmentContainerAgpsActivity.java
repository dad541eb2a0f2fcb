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

/**
 * Same screen flow as the other containers, with two additions. It forwards location-settings
 * results to the fragment, and it shows the status screen only for a valid result.
 */
public class FragmentContainerAgpsActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener,
        RequestPermissionListener {

    public static final String TAG = "ContainerAGps";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /* This function is used to initialize SDK layouts and configurations */
    private void initSelf(){
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID " + mTestId);
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backPressed();
                }
            }
        );
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAll();
                }
            }
        );
        try{
            initConfigurations();
            launchTest();
        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /* This function is used to launch test screen based on current flow of logics */
    private void launchTest() throws Exception{
        // In BOH mode the test always starts from instructions. Otherwise a valid stored result
        // skips straight to the status screen.
        if(isBOHMode()){
            initInstructionConfigurations();
        }else {
            if(isValidResultPresent()){
                buildResultForTest();
                initStatusConfiguration();
            }else{
                initInstructionConfigurations();
            }
        }
    }

    /* This function is used to terminate fragment logic class execution */
    private void terminateLogicClassExecution(){
        // Logs only when there is a fragment to terminate.
        if(fragment!=null){
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution ", " ");
            fragment.terminateExecution();
        }
    }

    /* This function is used to perform back button press functionality */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // From CONFIRM or RUN, running logic is stopped and the flow returns to instructions. In
        // SHOW a back-press result is reported. Any other state does nothing.
        if(testExecution==TestExecution.CONFIRM || testExecution==TestExecution.RUN){
            // goto instruction screen
            try{
                terminateLogicClassExecution();
                if(fragment!=null){ fragment.finishFragment(); }
                initInstructionConfigurations();
            }catch (Exception e){
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }else if(testExecution==TestExecution.SHOW){
            if(fragment!=null){ fragment.finishFragment(); }
            setBackPressResult();
        }
    }

    /* This function is used to perform close all button press functionality */
    @Override
    public void closeAll(){
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // Logic is terminated before the fragment is finished, and the close-all result is
        // reported last.
        terminateLogicClassExecution();
        if(fragment!=null){ fragment.finishFragment(); }
        setCloseAllResults();
    }

    /* This function is used to initialize instruction screen layout configurations */
    @Override
    public void initInstructionConfigurations() throws Exception {
        // When the test JSON turns the instruction screen off, the flow goes straight to
        // execution.
        if(new JsonUtil().isInstructionScreenON(this, testJson)){
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }else{
            initExecutionConfigurations();
        }
    }

    /* This function is used to initialize execution screen layout configurations */
    @Override
    public void initExecutionConfigurations() throws Exception {
        // The current fragment is finished before the execution fragment replaces it.
        if(fragment!=null){
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations ", " ");
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /* This function is used to initialize status screen layout configurations */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try{
            if(fragment!=null){ fragment.finishFragment(); }

            // In BOH mode the result is confirmed directly with no status screen.
            if(isBOHMode()){
                setTestConfirmResult(completeTestResult);
            }else{
                // Outside BOH mode, an invalid current result is also confirmed directly instead
                // of being shown.
                if (isCurrentResultValid(completeTestResult)) {
                    setStatusDefaultConfig();
                    updateFragment(mTestId, 2);
                } else {
                    setTestConfirmResult(completeTestResult);
                }
            }
        }catch (Exception e){
            // Failures here are reported with 10003 as the first argument, unlike the 2 used in
            // initSelf.
            buildIndeterminateResult(10003,
                    118, null, e);
        }
    }

    /* Requests the given permissions; the outcome arrives in onSuccess or onFailed */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    /* This interface will notify when required permissions is granted */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess ");
            // Permission granted. With no fragment to show the dialog, the test ends as
            // indeterminate.
            if(fragment!=null){
                fragment.showInstructionDialog();
            }else{
                buildIndeterminateResult(10003,
                        118, null, new Exception("Fragment is null"));
            }
        }catch (Exception e){
            buildIndeterminateResult(10003,
                    118, null, e);
        }
    }

    /* This interface will notify when required permissions is un-granted */
    @Override
    public void onFailed() {
        // The fragment is finished before permission denial ends the test as indeterminate with
        // reason 107.
        if(fragment!=null){ fragment.finishFragment(); }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed ");
        buildIndeterminateResult(2,
                107, null, null);
    }

    /* This callback interface is to notify Instruction screen Completion */
    @Override
    public void InstructionDone() {
        // A failure here is printed, not logged, and ends the test as indeterminate.
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /* This callback interface is to notify Execution screen Completion */
    @Override
    public void ExecutionDone(Object object) {
        // Anything other than a Result ends the test as indeterminate with reason 118.
        if (object instanceof Result) {
            Result result = (Result) object;
            LoggerSDK.getInstance().log(this,Log.INFO, TAG,"ExecutionDone","result "+result.toJSON());
            completeTestResult = buildResult(result.getTestResult(),
                    result.getReasonCode(),
                    result.getData(),
                    result.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2,
                    118, null, null);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if(fragment!=null){ fragment.finishFragment(); }
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if(fragment!=null){ fragment.showResult(completeTestResult); }
    }


    /* This function is to notify reason code when fragment has been asked to skip code execution */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionSkip", "");
        if(fragment!=null){ fragment.finishFragment(); }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    /**
     * The IFail, EPass and EFail actions leave the fragment running. Only skip and the status
     * actions finish it first.
     */
    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionSFail", "");
        if(fragment!=null){ fragment.finishFragment(); }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionSPass", "");
        if(fragment!=null){ fragment.finishFragment(); }
        buildPassResultForTestStatus(reasonCode);
    }

    /* This function is to notify when SDK instruction screen layout should repeat */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "actionRepeat", "");
        // Repeat restarts from instructions, or from execution when instructions are off. Failures
        // end the test as indeterminate.
        try{
            if(fragment!=null){ fragment.finishFragment(); }
            initInstructionConfigurations();
        }catch (Exception e){
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /* This function is to notify when fragment class stops execution due to any runtime exception */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this,Log.INFO, TAG, "fragmentError", "");
        if(fragment!=null){ fragment.finishFragment(); }
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void onResume(){
        super.onResume();
    }


    @Override
    public void onPause(){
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode resultCode " + requestCode + " " + resultCode);
        // Request codes 6 and 101 pass the fragment whether the user returned RESULT_OK. Every
        // other code gets the default location callback. Without a fragment the result is dropped.
        if (requestCode == 6 || requestCode == 101) {
            boolean dataFlag = (resultCode == RESULT_OK);
            if (fragment != null) {
                fragment.locationCallback(dataFlag);
            }
        }else{
            if (fragment != null) {
                fragment.locationSettingDefaultCallback();
            }
        }
    }

    /**
     * Left empty on purpose, so the system back button is ignored. Only the toolbar back title
     * reaches backPressed.
     */
    @Override
    public void onBackPressed() {
    }

}
