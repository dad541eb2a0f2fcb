/*
 * Hosts a single test in a container screen and moves it through instruction, execution and status
 * stages, turning each outcome into a result through builders inherited from SDKContainerActivity.
 * On creation it shows the status view directly when a valid result is already present outside BOH
 * mode, and otherwise starts at the instructions. The test JSON can turn instructions off, in
 * which case execution starts at once. Execution runs in a separate activity launched with
 * REQUEST_CODE, and its reply in onActivityResult decides whether to close everything, confirm the
 * result, show the status fragment or report an error. Most fragment callbacks call finishFragment
 * on the current fragment before moving on, and the inherited fields fragment, testExecution,
 * completeTestResult, mTestId and testJson carry state between steps.
 */
package com.pelritix.ui;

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

public class FragmentContainerAutoFrontVideoActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerFrontVideo";
    /**
     * Tags the launch of the execution activity; onActivityResult ignores replies that carry any
     * other request code.
     */
    public final int REQUEST_CODE = 101;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        // setContentView has to come first, so the layout is in place before initSelf wires up the
        // toolbar and buttons.
        initSelf();
    }

    private void initSelf() {

        updateToolBar();
        setUpWindowLayoutInfoListener();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID "+mTestId);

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

        // Any exception from configuration or launch becomes an indeterminate result with codes 2
        // and 118, the same pair most failure paths here use.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  "+e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    private void launchTest() throws Exception {

        // BOH mode always starts from the instructions, even if a result exists; otherwise a valid
        // stored result skips execution and goes straight to the status stage.
        if(isBOHMode()){
            initInstructionConfigurations();
        }else{
            if(isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            }else {
                initInstructionConfigurations();
            }
        }

    }

    @Override
    public void ExecutionDone(Object object) {
        // Results arrive through onActivityResult instead.
    }


    @Override
    public void onBackPressed() {
        // System back is ignored; navigation goes through the toolbar.
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

        if (fragment != null) {
            fragment.finishFragment();
        }


        // Back from CONFIRM or RUN restarts the test from its instructions, and back from SHOW
        // finishes with the back-press result; in any other state only the fragment is finished.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {

        JsonUtil jsonUtil = new JsonUtil();
        // With instructions on, fragment index 0 (instructions) is shown; index 2 is used for
        // status. With instructions off, execution starts at once.
        if(jsonUtil.isInstructionScreenON(this, testJson)){
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");

        // The current fragment is finished before the execution activity takes over, so no
        // instruction screen is left running under it.
        if (fragment != null) {
            fragment.finishFragment();
        }

        setExecutionDefaultConfig();

        ActivityIntentBuilder builder = new ActivityIntentBuilder(this);
        Intent intent = builder.getIntent(mTestId, testJson);
        // A null intent means the builder produced nothing for this test, so a configuration error
        // is reported instead of launching.
        if(intent!=null){
            startActivityForResult(intent, REQUEST_CODE);
        }else{
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }

    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // In BOH mode the status screen is skipped and the stored execution result is
            // confirmed directly; failures here use code 10003 rather than 2.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            }else{
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        }catch (Exception e){
            buildIndeterminateResult(10003, 118, null, e);
        }

    }


    @Override
    public void RequestPermission(String[] permissions) {
        // Passing this activity as the listener routes the outcome to onSuccess or onFailed below.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try{
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess");
            if(fragment != null){
                // Once permissions are granted, the flow resumes by showing the fragment's
                // instruction dialog; without a fragment there is nothing to resume, so an error
                // result is built.
                fragment.showInstructionDialog();
            }else{
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        }catch (Exception e){
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed");
        if(fragment != null){
            fragment.finishFragment();
        }
        // A refused permission ends the test as indeterminate with reason 107 and no exception.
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
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if(fragment!=null){
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int statusCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }

        // The fragment's own status code becomes the reason of the indeterminate result.
        buildIndeterminateResult(2, statusCode, null, null);
    }

    @Override
    public void actionIFail(int statusCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(statusCode);
    }

    @Override
    public void actionEPass(int statusCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(statusCode);
    }

    @Override
    public void actionEFail(int statusCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(statusCode);
    }

    @Override
    public void actionSFail(int statusCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(statusCode);
    }

    @Override
    public void actionSPass(int statusCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(statusCode);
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
    public void actionRepeat() {
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeat goes back through initInstructionConfigurations, so with instructions off it
            // relaunches execution directly.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    /**
     * These lifecycle overrides only delegate to the superclass.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult ", "requestCode resultCode " +requestCode+" "+resultCode);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The execution activity returns its Result under "execution_output"; it may be
                // absent, so completeTestResult can be null here.
                completeTestResult =(Result) data.getSerializableExtra("execution_output");
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult ", "completeTestResult " + (completeTestResult != null ? completeTestResult.toJSON() : null));
                // A fatal-dialog reply closes everything with code 147. If no result came back, a
                // placeholder is made for this test with reason 106 and test result 0.
                if(data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false)){
                   if(completeTestResult == null){
                       completeTestResult = new Result();
                       completeTestResult.setTestId(mTestId);
                       completeTestResult.setReasonCode(106);
                       completeTestResult.setTestResult(0);
                   }
                   setCloseAllResults(completeTestResult, 147);
                   return;
                }
                // In execution modes 1, 5 and 6 the result is confirmed straight away, even if it
                // is null. In other modes a null result is an error, test result 2 is confirmed
                // directly, and any other value goes to the status stage (or to direct
                // confirmation in BOH mode).
                if(new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 6 || new JsonUtil().getExecutionMode(this) == 5) {
                    StatusDone(completeTestResult);
                }else if(completeTestResult == null) {
                    fragmentError(new Exception("result null"));
                }else {
                    if(completeTestResult.getTestResult()==2) {
                        StatusDone(completeTestResult);
                    }else {
                        initStatusConfiguration();
                    }
                }

            } else if (resultCode == RESULT_CANCELED) {
                try {
                    // On cancel, a USER_ACTION of "BACK" in any letter case acts like the toolbar
                    // back button, any other value closes everything, and a missing value is
                    // treated as an error. Exceptions raised while the reply is read are reported
                    // through fragmentError. Result codes other than OK and CANCELED are ignored.
                    if(data.getStringExtra("USER_ACTION")!=null) {
                        String result = data.getStringExtra("USER_ACTION");
                        if (result.equalsIgnoreCase("BACK")) {
                            backPressed();
                        } else {
                            closeAll();
                        }
                    }else{
                        fragmentError(new Exception("result null"));
                    }
                }catch (Exception excp){
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult ", "excp " + excp.getMessage());
                    fragmentError(excp);
                }
            }
        }
    }

}
