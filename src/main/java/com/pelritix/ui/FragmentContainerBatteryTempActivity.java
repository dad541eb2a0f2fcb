/*
 * Runs one test inside the shared container layout and moves it through its stages in response to
 * the fragment's callbacks. onCreate sets the layout, wires the toolbar back and close-all
 * buttons, and then launchTest picks where to start: in BOH mode or with no valid stored result it
 * goes to execution, and otherwise the stored result is rebuilt and the status stage opens
 * directly. Each stage change finishes the current inherited fragment before updateFragment
 * installs the next one. ExecutionDone stores the outcome in the inherited completeTestResult,
 * which the status stage later shows or confirms. Exceptions raised while changing stages end the
 * test as an indeterminate result.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;

public class FragmentContainerBatteryTempActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerBatteryTemp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);

        initSelf();
    }

    private void initSelf(){
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf"," TestID " + mTestId);

        // The toolbar back area is the only route to backPressed, because onBackPressed ignores
        // the system back key.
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

        // Configuration and launch share one try, so a failure in either ends the test as
        // indeterminate with reason 118 rather than leaving the container empty.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initself "," Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null,e);
        }
    }

    /**
     * BOH mode is checked first, so it always runs the test fresh even when a valid stored result
     * exists; only outside BOH does a stored result skip execution.
     */
    private void launchTest() throws Exception {
            if(isBOHMode()){
                initInstructionConfigurations();
            } else if(isValidResultPresent()){
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
    }

    /**
     * Stops the running fragment's work; only closeAll calls it, so backPressed leaves the work
     * running before finishing the fragment.
     */
    private void terminateLogicClassExecution(){
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution","");
            fragment.terminateExecution();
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
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Finishes the fragment and reports a back-press result whatever stage is showing, with no
     * restart.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed","");
        if (fragment != null) {
            fragment.finishFragment();
        }
         setBackPressResult();
    }

    /**
     * Order matters: the running work is stopped first, then the fragment is finished, and only
     * then is the close-all result reported.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll","");
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }

        setCloseAllResults();
    }

    /**
     * This class has no instruction screen, so the instruction stage, actionRepeat and the BOH
     * launch all go straight to execution.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
            initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        // The previous fragment is finished before a new one is installed, so only one stage
        // fragment is active at a time.
        if (fragment != null) {
            fragment.finishFragment();
        }
            setExecutionDefaultConfig();
            updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration","");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            if(isBOHMode()){
                setTestConfirmResult(completeTestResult);
            } else {

                setStatusDefaultConfig();

                updateFragment(mTestId, 2);
            }
        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration ","excp " + e.getMessage());
            buildIndeterminateResult(10003, 118,null,e);
        }
    }

    /**
     * Permission requests from the fragment go to handlePermission with this activity as the
     * listener, and the answer returns through onSuccess or onFailed.
     */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    /**
     * Once permissions are granted the fragment shows its instruction dialog; a missing fragment
     * is turned into an indeterminate result instead of being skipped.
     */
    @Override
    public void onSuccess() {
        try{
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ","onSuccess ");
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118,null,new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ","onSuccess excp" + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * A denied permission finishes the fragment and ends the test as indeterminate with reason
     * 107.
     */
    @Override
    public void onFailed() {
        if (fragment != null) {
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission","onFailed");
        buildIndeterminateResult(2, 107 ,null,null);
    }

    @Override
    public void InstructionDone() {
        // Failures here end the test as indeterminate.
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null,e);
        }
    }

    /**
     * Only a Result is accepted, and a null object also fails the instanceof check. It is
     * converted by buildResult into completeTestResult, which the status stage then shows or
     * confirms; anything else ends the test as indeterminate.
     */
    @Override
    public void ExecutionDone(Object object) {
        if (object instanceof Result) {
            Result result = (Result) object;
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone","result " + result.toJSON());

            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(),result.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2,118,null,null);
        }
    }

    /**
     * Confirms the Result handed back by the status fragment, which need not be the same object as
     * completeTestResult.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult","");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * Skipping finishes the fragment and reports indeterminate with the reason the fragment
     * supplied.
     */
    @Override
    public void actionSkip(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,reason,null,null);
    }

    @Override
    public void actionIFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail","");
        buildFailResultForTest(reason);
    }

    @Override
    public void actionEPass(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass","");
        buildPassResultForTest(reason);
    }

    @Override
    public void actionEFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail","");
        buildFailResultForTest(reason);
    }

    @Override
    public void actionSFail(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reason);
    }

    @Override
    public void actionSPass(int reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reason);
    }

    /**
     * A repeat restarts from the instruction stage, which here means a new execution fragment.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat","");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null,e);
        }
    }

    /**
     * A fragment-reported error finishes the fragment and ends the test as indeterminate with
     * reason 118, carrying the exception.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,118,null,e);
    }
}
