/*
 * Runs one device test through instruction and status screens hosted in a fragment, but runs the
 * execution step in a separate activity started for a result. initSelf wires the toolbar views,
 * loads configuration and calls launchTest, which opens the instruction screen or, if a valid
 * stored result exists, the status screen. InstructionDone leads to initExecutionConfigurations,
 * which builds an Intent from mTestId and testJson and starts it with REQUEST_CODE. The outcome
 * returns in onActivityResult, which stores completeTestResult from the returned Intent. Depending
 * on extras, execution mode and result value, it then confirms the result, opens the status
 * screen, goes back, closes all or reports an error. The fragment callbacks for repeat, skip and
 * pass or fail behave as in the receiver container, and fragment, testExecution,
 * completeTestResult, mTestId and testJson are shared fields from the base activity.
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

public class FragmentContainerAutoRotationActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener{

    /**
     * onActivityResult uses this code to match replies from the execution activity and ignores
     * replies carrying any other code.
     */
    public final int REQUEST_CODE = 101;
    public static final String TAG = "ContainerAutoRotation";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initSelf, which touches the toolbar views.
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }
    private void initSelf(){
        updateToolBar();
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
        // Any exception from configuration or launch ends the test as indeterminate with codes 2
        // and 118.
        try {
            initConfigurations();
            launchTest();
        }catch (Exception e)
        {
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"initSelf ", " Exception  "+e.getMessage());
            buildIndeterminateResult(2,118,null,e);
        }
    }

    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"launchTest ","");
        // BOH mode always starts at instructions. Otherwise a valid stored result is rebuilt and
        // shown on the status screen without running the test again.
        if(isBOHMode())
        {
            initInstructionConfigurations();
        }else
        {
            if(isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            }
            else {
                initInstructionConfigurations();
            }

        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"backPressed","");
        // The fragment is closed before the state check, so even in states with no branch below,
        // back leaves no fragment showing. No logic termination is requested here.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // CONFIRM or RUN restarts at the instruction stage, and SHOW reports a back-press result.
        if(testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN){
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2,118,null,e);
            }
        }else if(testExecution == TestExecution.SHOW){
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"closeAll","");
        // Close-all ignores testExecution: it closes the fragment and reports close-all.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception{
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initInstructionConfigurations ","");
        // The instruction flag in testJson decides whether stage 0 is shown or execution starts at
        // once.
        if(new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId,0);
        }else{
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception{
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initExecutionConfigurations ","");
        // The current fragment is closed before execution, because execution runs in another
        // activity rather than in a fragment.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // The intent is built from the test id and its JSON. A null intent means no execution
        // activity could be set up, so the test ends as indeterminate with a configuration error.
        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        if (intent != null) {
            // The reply comes back to onActivityResult under REQUEST_CODE.
            startActivityForResult(intent,REQUEST_CODE);
        } else {
            buildIndeterminateResult(2,118,null,new Exception("Configuration error"));
        }
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"initStatusConfiguration","");
        try {
            if(isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            }else{
                setStatusDefaultConfig();
                updateFragment(mTestId,2);
            }
        }catch (Exception e)
        {
            // Failures opening the status screen end as indeterminate with 10003 and 118.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // Passes this activity as both context and callback target to the shared permission
        // handler.
        handlePermission(this,permissions,this);
    }

    @Override
    public void onSuccess(){
        try {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission onSuccess","");
            if(fragment!=null)
            {
                fragment.showInstructionDialog();
            }else{
                buildIndeterminateResult(10003, 118,null,new Exception("Fragment is null"));
            }
        }catch (Exception e)
        {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission onSuccess"," excep "+e.getMessage());
            buildIndeterminateResult(10003, 118,null,e);
        }
    }

    /**
     * User denied the app permission request
     */
    @Override
    public void onFailed(){
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission onFailed","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // A denied permission ends the test as indeterminate with reason 107.
        buildIndeterminateResult(2,107,null,null);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"fragmentError","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,118,null,e);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionRepeat","");
        try {
            if(fragment!=null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,"actionRepeat","excep "+e.getMessage());
            e.printStackTrace();
            buildIndeterminateResult(2,118,null,e);
        }
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionIFail","");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEPass","");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEFail","");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void InstructionDone() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"InstructionDone","");
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2,118,null,e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {
        // Results arrive through onActivityResult instead
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusDone","");
        if(fragment!=null)
            fragment.finishFragment();
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusShowResult","");
        if(fragment!=null) {
            // Displays the stored completeTestResult in the fragment, if one is attached.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reason_code) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSkip","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // Skip ends the test as indeterminate with the caller's reason code.
        buildIndeterminateResult(2,reason_code, null, null);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSFail","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // The S-actions close the fragment, then build the status-stage fail or pass result.
        buildFailResultForTestStatus(reasonCode);
    }
    @Override
    public void actionSPass(int reason_code) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSPass","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reason_code);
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
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"onActivityResult ", "requestCode,resultCode "+requestCode+" "+resultCode);
        if(requestCode==REQUEST_CODE)
        {
            if (resultCode == RESULT_OK) {
                LoggerSDK.getInstance().log(this,Log.INFO,TAG,"onActivityResult", " testID "+mTestId);
                // The execution output is read as a serialized Result stored under
                // "execution_output" in the returned Intent.
                completeTestResult = (com.pelritix.communicator.Result) data.getSerializableExtra("execution_output");
                // The flag defaults to false when the extra is absent.
                boolean isFatalDialogResPosition = data.getBooleanExtra("FATAL_DIALOG_RESPONSE",false);
                // After a fatal-dialog response a missing result is replaced by one for this test
                // with reason 106 and result 0. The test is then closed with code 147, and
                // processing stops here.
                if(isFatalDialogResPosition){
                    if(completeTestResult==null){
                        completeTestResult = new com.pelritix.communicator.Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult,147);
                    return;
                }
                // Execution modes 1, 5 and 6 confirm the returned result directly, bypassing the
                // status screen.
                if(new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 6 || new JsonUtil().getExecutionMode(this) == 5)
                {
                    StatusDone(completeTestResult);
                } else{
                    // In other modes, a missing result becomes a fragment error. A result whose
                    // test result is 2 is confirmed at once, and any other value opens the status
                    // screen. For example, a returned Result with test result 2 goes to StatusDone
                    // and then setTestConfirmResult.
                    if(completeTestResult == null){
                        fragmentError(new Exception("result null"));
                    }else if(completeTestResult.getTestResult() == 2){
                        StatusDone(completeTestResult);
                    }else{
                        initStatusConfiguration();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                try {
                    // On cancel, USER_ACTION "BACK", matched case-insensitively, runs backPressed.
                    // Any other non-null value runs closeAll, and a missing value is treated as a
                    // fragment error.
                    if(data.getStringExtra("USER_ACTION")!=null){
                        if(data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")){
                            backPressed();
                        }else {
                            closeAll();
                        }
                    }else{
                        fragmentError(new Exception("result null"));
                    }
                } catch (Exception e) {
                    // Any exception while reading the cancel extras is routed to fragmentError,
                    // which closes the fragment and ends the test as indeterminate.
                    fragmentError(e);
                }
            }
        }
    }
}
