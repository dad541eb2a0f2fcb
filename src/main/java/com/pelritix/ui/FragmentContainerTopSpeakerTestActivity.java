/*
 * Runs one test inside a container activity by moving a fragment through three stages
 * (instruction, execution and status), which updateFragment receives as 0, 1 and 2. At startup it
 * loads the inherited configuration. It then either rebuilds a stored valid result and jumps to
 * status, or begins at instructions; BOH mode always begins at instructions. Fragment callbacks
 * drive each transition, and most of them finish the current fragment before showing the next one
 * or building a result. completeTestResult carries the execution outcome from ExecutionDone to
 * initStatusConfiguration and StatusShowResult, and failures end in buildIndeterminateResult.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;

/**
 * Receives the fragment's stage and action callbacks through OnFragmentInteractionListener, and
 * the permission outcome through RequestPermissionListener.
 */
public class FragmentContainerTopSpeakerTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerTopSpeaker";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initSelf attaches click listeners to the toolbar back title and the close-all button, so
        // the layout is set before it runs.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG,"","");
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContainerTopSpeakerTestActivity.this.backPressed();
            }
        });

        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContainerTopSpeakerTestActivity.this.closeAll();
            }
        });

        // Any exception from loading the configuration or choosing the first stage ends the test
        // with buildIndeterminateResult(2, 118), carrying that exception.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * Picks the first stage. A stored valid result is rebuilt by buildResultForTest and shown in
     * the status stage, skipping instruction and execution. In BOH mode the stored result is never
     * checked.
     */
    private void launchTest() throws Exception {

        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "launchTest", "");
        if (isBOHMode()){
            initInstructionConfigurations();
        }else{
            if (isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }

    }

    /**
     * Stops the running fragment's work; callers still call finishFragment afterwards to remove
     * it.
     */
    private void terminateLogicClassExecution(){
        if(fragment != null){
            LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "terminateLogicClassExecution", "");
            fragment.terminateExecution();
        }
    }

    /**
     * Back navigation happens only through the toolbar back title, whose click handler calls
     * backPressed.
     */
    @Override
    public void onBackPressed() {
        //Overriding onbackpress to disable hard key
    }

    /**
     * In CONFIRM or RUN the running fragment is stopped and the test restarts from the instruction
     * stage. In SHOW the fragment is finished and the back-press result is set. In any other state
     * nothing happens.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "backPressed", "");
        if(testExecution == TestExecution.CONFIRM  || testExecution == TestExecution.RUN){
            try {
                terminateLogicClassExecution();

                    if(fragment!=null) {
                        fragment.finishFragment();
                    }


                initInstructionConfigurations();

            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }else if(testExecution == TestExecution.SHOW){
            if(fragment!=null) {
                fragment.finishFragment();
            }


            setBackPressResult();
        }


    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG,"closeAll","");
        // Stopping comes before finishFragment, so the fragment's work halts before it is removed
        // and the close-all result is set.
        terminateLogicClassExecution();
        if(fragment!=null) {
            fragment.finishFragment();
        }

        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG,"initInstructionConfigurations","");
        // When the test JSON turns the instruction screen off, control passes straight to the
        // execution stage.
        boolean isInstructionDelayON = new JsonUtil().isInstructionScreenON(FragmentContainerTopSpeakerTestActivity.this, testJson);
        if (isInstructionDelayON) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG,"initExecutionConfigurations","");
        // The previous stage's fragment is finished before the execution fragment replaces it.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration(){
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG,"initStatusConfiguration","");
        try {
            if(fragment!=null) {
                fragment.finishFragment();
            }
                // In BOH mode the status screen is skipped and completeTestResult is confirmed at
                // once.
                if(isBOHMode()){
                    setTestConfirmResult(completeTestResult);
                }else {
                    setStatusDefaultConfig();
                    updateFragment(mTestId, 2);
                }

        } catch (Exception e) {
            // Failures on this path are reported with result code 10003 rather than 2.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // Passes this activity as the RequestPermissionListener, whose onSuccess and onFailed
        // below handle the outcome.
        handlePermission(this,permissions,FragmentContainerTopSpeakerTestActivity.this);
    }

    @Override
    public void onSuccess() {
        // On granted permissions the current fragment shows its instruction dialog. Without a
        // fragment, or if that call throws, the test ends with buildIndeterminateResult(10003,
        // 118).
        try {
            LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "RequestPermission onSuccess", "");
            if(fragment!=null){
                fragment.showInstructionDialog();
            }else{
                buildIndeterminateResult(10003,118,null,new Exception("Fragment is null"));
            }

        }catch (Exception e){
            LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "RequestPermission onSuccess", "excp "+e.getMessage());
            buildIndeterminateResult(10003,118,null,e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG,"RequestPermission onFailed","");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // Denied permissions end the test with reason 107 and no exception.
        buildIndeterminateResult(2,107,null,null);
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
        Result result;
        // Only a Result is accepted. It is rebuilt with this activity as context into
        // completeTestResult, and the status stage follows. Any other object ends the test with
        // (2, 118). An exception while rebuilding goes to fragmentError, which finishes the
        // fragment first.
        try {
            if (object instanceof Result) {
                result = (Result) object;

                LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "ExecutionDone", "result "+result.toJSON());
                completeTestResult = new ResultBuilder().getResultWithContext(FragmentContainerTopSpeakerTestActivity.this,result.getTestResult(),result.getReasonCode(), result.getData(), result.getException(), result.getTestId());
                initStatusConfiguration();
            } else {
                buildIndeterminateResult(2, 118, null, null);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "ExecutionDone", "excp "+e.getMessage());
            fragmentError(e);
        }
    }

    @Override
    public void StatusDone(Result result) {
        //Final Result
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "StatusDone", "");
        // The Result passed in by the status fragment, not completeTestResult, is the one
        // confirmed.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG,"StatusShowResult","");
        // Hands the fragment the shared completeTestResult to display.
        if(fragment!=null) {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "actionSkip", "");
        // The fragment supplies the reason code; the result code is fixed at 2.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reason, null, null);
    }

    @Override
    public void actionIFail(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "actionIFail", "");
        // Unlike the actionS variants, actionIFail, actionEPass and actionEFail build their result
        // without finishing the fragment first.
        buildFailResultForTest(reason);
    }

    @Override
    public void actionEPass(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reason);
    }

    @Override
    public void actionEFail(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reason);
    }

    @Override
    public void actionSFail(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "actionSFail", "");
        // The actionS variants finish the fragment and then use the status-specific result
        // builders.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reason);
    }

    @Override
    public void actionSPass(int reason) {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "actionSPass", "");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reason);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "actionRepeat", "");
        // Restarts from the instruction stage, which falls through to execution when the
        // instruction screen is off.
        try {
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
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(FragmentContainerTopSpeakerTestActivity.this, Log.INFO, TAG, "fragmentError", "");
        // Every fragment error is reported as (2, 118) with the given exception, after the
        // fragment is finished.
        if(fragment!=null) {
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
}
