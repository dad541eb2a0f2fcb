/*
 * Runs the LCD colour watch test, where execution happens in a separate activity rather than in
 * the hosted fragment. The flow goes onCreate, initSelf, launchTest, then an optional instruction
 * fragment (stage 0) and InstructionDone. From there execution builds an intent with
 * ActivityIntentBuilderWatch and starts it for a result. onActivityResult then either confirms the
 * returned Result, opens the status fragment (stage 2), or routes to back, close or error
 * handling. Permission requests go through handlePermission with this activity as both context and
 * listener. When QCB is running, the activity also listens for QCB start status to hide its
 * animation.
 */
package com.pelritix.watch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.watch.providers.ActivityIntentBuilderWatch;

public class FragmentContainerLCDColorTestActivityWatch extends SDKContainerActivityWatch
        implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerLcdColorWatch";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.watch_sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();
        // The QCB listener is registered only when isQCBRunning is true, so isQCBStarted is called
        // back only in that case.
        if(isQCBRunning())
            QCBCommunicator.getInstance().setListener(this);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "===initSelf===", " TestID " + mTestId);

        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { backPressed(); } });
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { closeAll(); } });

        // Any exception from configuration or launchTest ends the test as indeterminate with codes
        // 2 and 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelft ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e); }
    }

    /**
     * BOH mode always goes to the instruction step. A valid stored result goes straight to the
     * status stage after buildResultForTest. Otherwise the instruction step runs.
     */
    private void launchTest() throws Exception{
        if(isBOHMode())
            initInstructionConfigurations();
        else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        }else
            initInstructionConfigurations();
    }

    @Override
    public void isQCBStarted(boolean status) {
        if(!status)
        {
            ImageView gif = qcbGif;
            if(gif!=null)
                gif.setVisibility(View.GONE);
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if(fragment!=null)
            fragment.finishFragment();
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try { initInstructionConfigurations();
            } catch (Exception e) { e.printStackTrace(); buildIndeterminateResult(2, 118, null, e); }
        }
        else if(testExecution == TestExecution.SHOW)
            setBackPressResult();
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if(fragment!=null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        updateToolBarTitle(0);
        if(new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }else
            initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        updateToolBarTitle(1);
        if(fragment!=null)
            fragment.finishFragment();
        setExecutionDefaultConfig();
        clearCurrentResult();

        Intent mIntent = new ActivityIntentBuilderWatch(this ).getIntent(mTestId, testJson);
        if(mIntent!=null)
            startActivityForResult(mIntent, REQUEST_CODE);
        else
            buildIndeterminateResult(2, 118, null,new Exception("Configuration error"));
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            updateToolBarTitle(2);
            setStatusDefaultConfig();
            updateFragment(mTestId, 2);
        } catch (Exception e) { buildIndeterminateResult(10003, 118, null,e); }
    }

    /**
     * onActivityResult handles only this request code and ignores results for any other.
     */
    public final int REQUEST_CODE = 101;

    ////////////////////permission start /////////////////////////////////////////
    @Override public void RequestPermission(String[] permission) {
        handlePermission(this, permission, this);
    }

    /**
     * Once permission is granted, the fragment shows its instruction dialog. A missing fragment or
     * any exception ends as indeterminate with codes 10003 and 118.
     */
    @Override public void onSuccess() {
        try{
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if(fragment!=null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null,new Exception("Fragment is null"));
        }catch (Exception e){
            buildIndeterminateResult(10003, 118, null,e);
        }
    }

    /**
     * A denied permission finishes the fragment and ends as indeterminate with reason 107.
     */
    @Override public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if(fragment!=null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 107, null,null);
    }
    ////////////////////permission end /////////////////////////////////////////


    // Begin... Interface methods
    @Override
    public void InstructionDone() {
        // An exception here ends the test as indeterminate.
        try { initExecutionConfigurations();
        } catch (Exception e) { e.printStackTrace(); buildIndeterminateResult(2, 118, null, e); }
    }
    /**
     * Execution output arrives through onActivityResult, not through this callback.
     */
    @Override public void ExecutionDone(Object data) { }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if(fragment!=null)
            fragment.finishFragment();
        setTestConfirmResult(result);
    }
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if(fragment!=null)
            fragment.showResult(completeTestResult);
    }

    /**
     * A repeat returns to the instruction step, which goes on to relaunch the execution activity
     * when no instruction screen is configured.
     */
    @Override public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if(fragment!=null)
                fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) { e.printStackTrace(); buildIndeterminateResult(2, 118, null, e); }

    }
    @Override
    public void actionSkip(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if(fragment!=null)
            fragment.finishFragment();
        buildIndeterminateResult(2, reason, null, null);
    }

    /**
     * In BOH mode, which is read through JsonUtil directly, an I-fail is recorded as a status
     * failure; otherwise as an execution failure.
     */
    @Override
    public void actionIFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        if(new JsonUtil().isBOHMode(this))
            buildFailResultForTestStatus(reason);
        else
            buildFailResultForTest(reason);
    }


    @Override
    public void actionEPass(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reason);
    }
    @Override
    public void actionEFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reason);
    }
    @Override
    public void actionSFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if(fragment!=null)
            fragment.finishFragment();
        buildFailResultForTestStatus(reason);
    }

    @Override
    public void actionSPass(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if(fragment!=null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reason);
    }
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if(fragment!=null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 118, null,e);
    }
    // Interface methods


    @Override public void onResume() {        super.onResume();    }
    @Override public void onPause() {        super.onPause();    }

    @Override public void onPostResume() { super.onPostResume(); }
    @Override public void onStop() { super.onStop(); }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode,resultCode " + requestCode + " " +resultCode);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false))
                    closeAll();
                else if (data.getSerializableExtra("execution_output") != null){
                    if (data.getSerializableExtra("execution_output") instanceof Result){
                        Result r = (Result) data.getSerializableExtra("execution_output");
                        android.util.Log.e("DSDK-6641","LCD Container onAct result " +r.toJSON());
                        if (r.getTestResult() == 2 || r.getReasonCode() == 151)
                            setTestConfirmResult(r);
                        else
                            initStatusConfiguration();
                    } else
                        initStatusConfiguration();
                } else
                    initStatusConfiguration();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    if(data.getStringExtra("USER_ACTION")!=null){
                        if(data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK"))
                            backPressed();
                        else
                            closeAll();
                    }else
                        fragmentError(new Exception("result null"));
                }catch (Exception e){
                    fragmentError(e);
                }
            } }
    }

    /**
     * The system back key is ignored; back is handled only through the toolbar and USER_ACTION.
     */
    @Override public void onBackPressed() { }
}
