/*
 * Runs one SDK test inside a container screen and moves it through an instruction stage, an
 * execution stage and a status stage. Setup reads the configuration and then either opens the
 * instructions or rebuilds a stored result and goes to the status stage. Execution runs in a
 * separate activity started for a result, and onActivityResult stores the answer in
 * completeTestResult and routes it to confirmation or to the status screen. Fragment callbacks for
 * permission, instructions, skip, pass, fail, repeat and error close the current fragment where
 * needed and end the test through the inherited result builders. The inherited fields fragment,
 * testExecution, mTestId, testJson and completeTestResult hold the state these methods share.
 */
package com.pelritix.ui;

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

public class FragmentContainerIrisActivity extends SDKContainerActivity implements  ParentFragment.OnFragmentInteractionListener{


    public static final String TAG = "ContainerIris";
    /**
     * onActivityResult compares against this code, so any answer that carries a different request
     * code is ignored.
     */
    public final int REQUEST_CODE = 101;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }
    private void initSelf() {
        updateToolBar();
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        // Both toolbar listeners are attached before the configuration step, so back and close are
        // set up even if that step throws.
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });

        // Any exception during configuration or routing ends the test with an indeterminate result
        // (2, reason 118) instead of escaping from onCreate.
        try {
            initConfigurations();
            launchTest();
        }catch (Exception ex){
            LoggerSDK.getInstance().log(this, Log.ERROR,TAG,"initSelf ","Exce " + ex.getMessage());
            buildIndeterminateResult(2,118,null,ex);
        }
    }

    private void launchTest() throws Exception {
        // BOH mode always starts from the instructions, even when a valid stored result exists.
        if(isBOHMode()){
            initInstructionConfigurations();
        }else{
            if(isValidResultPresent()){
                // Outside BOH mode, a valid stored result skips instructions and execution: the
                // result is rebuilt first and then the status stage starts.
                buildResultForTest();
                initStatusConfiguration();
            }else{
                initInstructionConfigurations();
            }
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(FragmentContainerIrisActivity.this,permissions, FragmentContainerIrisActivity.this);
    }


    @Override
    public void backPressed() {

        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"backPressed","");
        if(fragment != null)
            fragment.finishFragment();
        // While the stage is CONFIRM or RUN, back returns to the instruction stage, which itself
        // goes straight to execution when instructions are turned off.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN){
            try {
                initInstructionConfigurations();

            }catch (Exception ex){ex.printStackTrace(); buildIndeterminateResult(2,118,null, ex); }

        }else{
            // On the SHOW stage back reports a back-press result. On any other stage only the
            // fragment is closed.
            if(testExecution == TestExecution.SHOW)
                setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"closeAll","");
        if(fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        /**
         *   Show the instruction screen when the
         *   test config enables it, otherwise
         *   start the execution directly
         */

          if (new JsonUtil().isInstructionScreenON(FragmentContainerIrisActivity.this,testJson)) {
            // The second argument of updateFragment selects the stage: instructions pass 0 here
            // and the status screen passes 2.
            setInstructionDefaultConfig();
            updateFragment(mTestId,0);
          }else
            initExecutionConfigurations();

    }

    @Override
    public void initExecutionConfigurations() throws Exception{

        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"initExecutionConfigurations","");
        if(fragment != null)
            fragment.finishFragment();
        // The current fragment is closed before the execution activity starts, so no instruction
        // screen stays active underneath it.
        setExecutionDefaultConfig();
        Intent i = new ActivityIntentBuilder(FragmentContainerIrisActivity.this).getIntent(mTestId,testJson);
        // The builder can return null for a test it cannot map, and that case ends as
        // indeterminate 118 with a configuration error.
        if(i != null)
            startActivityForResult(i,REQUEST_CODE);
        else
            buildIndeterminateResult(2,118,null, new Exception("Configuration error"));
    }

    /***
     * Common result module for the test
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"initStatusConfiguration","");
        try{
            // In BOH mode the status screen is skipped and the stored result is confirmed
            // directly.
            if (isBOHMode())
                 setTestConfirmResult(completeTestResult);
            else {
                setStatusDefaultConfig();
                updateFragment(mTestId,2);
            }
        }catch (Exception ex){
            // Status-stage failures pass 10003 as the first argument, where most other failures
            // pass 2.
            buildIndeterminateResult(10003,118,null, ex);
        }
    }

    // All call backs...
    @Override
    public void onSuccess() {

        /**
         * Permission is OK
         * Enable start test for user
         */
        try{
            LoggerSDK.getInstance().log(this, Log.INFO,TAG,"RequestPermission","onSuccess");
            // With permission granted, the fragment shows its instruction dialog. Without a
            // fragment nothing can continue, so the test ends as indeterminate.
            if(fragment != null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003,118,null, new Exception("Fragment is null"));
        }catch (Exception ex){
            buildIndeterminateResult(10003,118,null, ex);
        }

    }

    @Override
    public void onFailed() {

        // If permission denied by the user
        // finish with an indeterminate result

         LoggerSDK.getInstance().log(this, Log.INFO,TAG,"RequestPermission","onFailed");
         if(fragment != null)
             fragment.finishFragment();
         // Permission denial is reported with reason 107 and no exception.
         buildIndeterminateResult(2,107,null, null);
    }

    @Override
    public void InstructionDone() {
        // On click start button start user
        // instructions complete so start the
        // actual Test Execution
        try{
            // Any failure while starting execution ends the test as indeterminate 118.
            initExecutionConfigurations();
        }catch (Exception ex){ex.printStackTrace(); buildIndeterminateResult(2,118,null, ex); }

    }

     @Override
    public void ExecutionDone(Object object) {
        // Execution results arrive through onActivityResult
     }

    @Override
    public void StatusDone(Result res) {

        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"StatusDone","");
        if(fragment != null)
            fragment.finishFragment();
        // onActivityResult also calls this method to confirm a returned Result without showing the
        // status screen.
        setTestConfirmResult(res);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"StatusShowResult","");
        // The status fragment is handed whatever completeTestResult currently holds.
        if(fragment != null)
            fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionSkip","");
        if(fragment != null)
            fragment.finishFragment();
        // The reason code comes from the fragment, and the first argument is always 2.
        buildIndeterminateResult(2,code,null, null);
    }

    @Override
    public void actionIFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionIFail","");
        // The instruction and execution pass/fail actions leave the fragment open, while
        // actionSFail and actionSPass close it before building their status results.
        buildFailResultForTest(code);
    }

    @Override
    public void actionEPass(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionEPass","");
        buildPassResultForTest(code);
    }

    @Override
    public void actionEFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionEFail","");
        buildFailResultForTest(code);
    }

    @Override
    public void actionSFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionSFail","");
        if(fragment != null)
            fragment.finishFragment();
        buildFailResultForTestStatus(code);
    }

    @Override
    public void actionSPass(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionSPass","");
        if(fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(code);
    }

    @Override
    public void fragmentError(Exception ex) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"fragmentError","");
        // If any error in Fragment we
        // can't continue more
        if(fragment != null)
            fragment.finishFragment();
        // A fragment error always ends the test as indeterminate 118 and carries the fragment's
        // exception.
        buildIndeterminateResult(2,118,null, ex);
    }

    @Override
    public void actionRepeat() {
        try{
            if(fragment != null)
                fragment.finishFragment();
            // Repeat restarts from the instruction stage, which goes straight to execution again
            // when instructions are turned off.
            initInstructionConfigurations();
        }catch (Exception ex){ex.printStackTrace(); buildIndeterminateResult(2,118,null, ex); }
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
     * The system back key is overridden without calling super. Only the toolbar back title,
     * through backPressed, can step back.
     */
    @Override
    public void onBackPressed() {
        // The system back key is ignored here
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onActivityResult","requestCode, resultCode"+requestCode+" "+resultCode);
        if(requestCode == REQUEST_CODE){
            // Only RESULT_OK and RESULT_CANCELED are handled, and any other result code is
            // ignored.
            if(resultCode == RESULT_OK){
                completeTestResult = (Result) data.getSerializableExtra("execution_output");

                // When the fatal-dialog flag is set and no Result came back, a placeholder is
                // built for mTestId (reason 106, test result 0). This gives setCloseAllResults a
                // Result to report with 147. Processing then stops without the mode check below.
                if(data.getBooleanExtra("FATAL_DIALOG_RESPONSE",false)){
                    if(completeTestResult == null){
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                     setCloseAllResults(completeTestResult,147);
                     return;
                }

                // Execution modes 1, 5 and 6 send the returned Result straight to StatusDone.
                // Other modes check it first: null ends as indeterminate 118, a test result of 2
                // is confirmed at once, and any other value opens the status stage. For example,
                // mode 3 with a test result of 1 goes to initStatusConfiguration.
                if((new JsonUtil().getExecutionMode(FragmentContainerIrisActivity.this) == 1) || (new JsonUtil().getExecutionMode(FragmentContainerIrisActivity.this) == 6) || (new JsonUtil().getExecutionMode(FragmentContainerIrisActivity.this) == 5)){
                    StatusDone(completeTestResult);
                }else{
                    if(completeTestResult == null){
                        buildIndeterminateResult(2,118,null, new Exception("result null"));
                    }else if(completeTestResult.getTestResult() == 2){
                        StatusDone(completeTestResult);
                    }else
                        initStatusConfiguration();
                }
            }else if(resultCode == RESULT_CANCELED){
                try{
                    // USER_ACTION "BACK", matched without regard to case so "back" also works,
                    // maps to backPressed. Any other non-null value closes everything. A missing
                    // value or an exception is reported as a fragment error.
                    String resultData = data.getStringExtra("USER_ACTION");
                    if(resultData != null){
                        if(resultData.equalsIgnoreCase("BACK"))
                            backPressed();
                        else
                            closeAll();
                    }else
                        fragmentError(new Exception("result null"));
                }catch (Exception ex){
                    fragmentError(ex);
                }
            }
        }
    }
}
