/*
 * Runs a paired camera test whose execution step is a separate activity, built by
 * ActivityIntentBuilder and answered in onActivityResult, rather than a fragment. Startup picks
 * the instruction or status step in launchTest. Instruction fragments call InstructionDone to
 * start the test activity, and its reply is routed to the status step, to an immediate confirm, to
 * backPressed, or to closeAll. completeTestResult, shared with the base class, holds the pending
 * result; closeAllResult keeps a Result sent back by a cancelled test activity. buildPairResult
 * makes one combined result holding an entry for each of the two test ids.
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

import java.util.ArrayList;

public class FragmentContainerAutoFrontBackCameraTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerAutoFrontBack";
    /**
     * Tags the launch of the test activity, so onActivityResult handles only the reply to that
     * launch.
     */
    public final int REQUEST_CODE = 101;
    /**
     * Set only from the DATA extra of a cancelled reply; while non-null, closeAll reports it with
     * 147 instead of the default close-all result. Nothing here resets it, so it stays for later
     * closeAll calls.
     */
    public Result closeAllResult;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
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

        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });
        try{
            initConfigurations();
            launchTest();
        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.ERROR,TAG,"initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    private void launchTest() throws Exception {
        // BOH mode always starts at instructions; otherwise a stored valid result goes straight to
        // the status step, and without one the test starts at instructions.
        if(isBOHMode()){
            initInstructionConfigurations();
        } else if(isValidResultPresent()){
            buildResultForTest();
            initStatusConfiguration();
        }else{
            initInstructionConfigurations();
        }
    }

    @Override
    public void initInstructionConfigurations() throws Exception{
        // With the instruction screen off in the test JSON, the test activity is launched at once,
        // with no InstructionDone call.
        if(new JsonUtil().isInstructionScreenON(this, testJson)){
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }else{
            initExecutionConfigurations();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"backPressed","");
        // The fragment is finished before the state is checked, so even in states other than
        // CONFIRM, RUN or SHOW it is removed and nothing else happens.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        if (testExecution == SDKContainerActivity.TestExecution.CONFIRM || testExecution == SDKContainerActivity.TestExecution.RUN) {
            try {
                initInstructionConfigurations();//re-run
            }catch (Exception e){
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }  else if (testExecution == SDKContainerActivity.TestExecution.SHOW) {
            setBackPressResult();
        }
    }

    @Override
    public void actionRepeat() {
        try {
            if(fragment!=null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        }catch (Exception e){
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"closeAll","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // A Result captured from a cancelled test activity comes first; otherwise the base default
        // close-all result is set.
        if(closeAllResult!=null)
            setCloseAllResults(closeAllResult, 147);
        else
            setCloseAllResults();
    }

    @Override
    public void RequestPermission(String[] permissionString) {
        handlePermission(this,permissionString,this);
    }


    @Override
    public void onSuccess() {
        try {
            if(fragment!=null) {
                // After permission is granted the fragment goes on to its instruction dialog; with
                // no fragment the test ends indeterminate, with 10003 as the first argument.
                fragment.showInstructionDialog();
            }else{
                buildIndeterminateResult(10003, 118,null,new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118,null,e);
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"initExecutionConfigurations","mTestId "+ mTestId);
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // The intent comes from the test id and JSON. A null intent is reported as a configuration
        // error; otherwise the outcome arrives later in onActivityResult under REQUEST_CODE.
        Intent testIntent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        if (testIntent != null) {
            startActivityForResult(testIntent, REQUEST_CODE);
        } else {
            Log.d(TAG, "excption ");
            buildIndeterminateResult(2, 118,null,new Exception("Configuration error"));
        }
    }

    @Override
    public void onFailed() {
        if(fragment!=null) {
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"RequestPermission","onFailed");
        // A denied permission ends the test with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        }catch (Exception e){
            //should not occur here
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object execOutput) {
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"StatusDone","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"StatusShowResult","");
        if(fragment!=null)
            fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int errorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionSkip"," mtestId " + mTestId);
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // Both entries get test result 2 with the caller's code and are confirmed at once, with no
        // status screen.
        buildPairResult(2, errorCode);
        setTestConfirmResult(completeTestResult);
    }

    @Override
    public void actionIFail(int errorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionIFail","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // Both entries get test result 0, and then the status step shows the combined result.
        buildPairResult(0, errorCode);
        initStatusConfiguration();
    }

    @Override
    public void actionEPass(int errorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionEPass","");
        // Unlike the other actions, actionEPass and actionEFail leave the current fragment in
        // place.
        buildPassResultForTest(errorCode);
    }

    @Override
    public void actionEFail(int errorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionEFail","");
        buildFailResultForTest(errorCode);
    }

    @Override
    public void actionSFail(int errorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionSFail","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(errorCode);
    }

    @Override
    public void actionSPass(int errorCode) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"actionSPass","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(errorCode);
    }
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"fragmentError","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,118,null,e);
    }
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"initStatusConfiguration","");
        try {
            // This is reached from launchTest, actionIFail and onActivityResult, so any fragment
            // still attached is finished before the status fragment or the confirm.
            if(fragment!=null) {
                fragment.finishFragment();
            }
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);

            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        }catch (Exception e){
            //should not occur here
            buildIndeterminateResult(10003, 118,null,e);
        }
    }

    // Builds the same result for the rear (8004) and front (8003) camera tests
    public final void buildPairResult(int result, int errorCode) {
        // Both entries share one result and code with no data or exception. For example,
        // buildPairResult(0, 5) yields id 8004 and then 8003, each with result 0 and reason 5.
        Result rear = new Result();
        rear.setTestId(8004);
        rear.setTestResult(result);
        rear.setReasonCode(errorCode);
        rear.setData(null);
        rear.setException(null);
        Result front = new Result();
        front.setTestId(8003);
        front.setTestResult(result);
        front.setReasonCode(errorCode);
        front.setData(null);
        front.setException(null);

        ArrayList<Result> resList = new ArrayList<>();
        resList.add(rear);
        resList.add(front);

        // ResultBuilder wraps the two entries with 10001 twice and mTestId, replacing whatever
        // completeTestResult held, so callers read it right after this returns.
        completeTestResult = new ResultBuilder().getResult(10001, 10001, resList, null, mTestId);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onActivityResult"," requestCode resultCode" + requestCode +" "+resultCode);

        // A reply with another request code gets only the super call.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // With no execution_output extra, completeTestResult becomes null, and each branch
                // below deals with that.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                LoggerSDK.getInstance().log(this, Log.INFO,TAG,"onActivityResult","completeTestResult "+ (completeTestResult != null ? completeTestResult.toJSON() : null));

                // A fatal-dialog reply overrides every execution mode. With no result, a fallback
                // is built from the test id, reason 106 and test result 0, and close-all then
                // reports it with 147 and returns.
                boolean isFatalDialog = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);
                if (isFatalDialog) {
                    if (completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;
                }

                // Execution modes 1, 5 and 6 confirm the result at once. In other modes, a missing
                // result ends as a fragment error, a test result of 2 also confirms at once, and
                // anything else goes to the status step.
                if (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 6 ||
                        new JsonUtil().getExecutionMode(this) == 5) {
                    StatusDone(completeTestResult);
                } else {
                    if (completeTestResult == null) {
                        fragmentError(new Exception("result null"));
                    } else if (completeTestResult.getTestResult() == 2) {
                        StatusDone(completeTestResult);
                    } else {
                        initStatusConfiguration();
                    }
                }

            } else if (resultCode == RESULT_CANCELED) {
                try {
                    if (data.getStringExtra("USER_ACTION") != null) {
                        if (data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")) {
                            backPressed();
                        } else {
                            if (data.getSerializableExtra("DATA") != null) {
                                closeAllResult = (Result) data.getSerializableExtra("DATA");
                            }
                            closeAll();
                        }
                    } else {
                        fragmentError(new Exception("result null"));
                    }

                } catch (Exception e) {
                    fragmentError(e);
                }
            }
        }
    }

    /**
     * The empty body makes the system back key do nothing; only the toolbar back title reaches
     * backPressed.
     */
    @Override
    public void onBackPressed() {
    }
}
