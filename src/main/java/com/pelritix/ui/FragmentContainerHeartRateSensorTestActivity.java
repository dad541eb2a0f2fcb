/*
 * Drives one device test inside a container activity through instruction, execution and status
 * screens, each shown by finishing the current fragment and passing a screen index to
 * updateFragment. On creation it wires the toolbar controls and loads configuration. It then
 * rebuilds a valid stored result for the status step, or starts at the instruction step; BOH mode
 * never reuses a stored result. The execution fragment must hand back a Result, which is rebuilt
 * into completeTestResult. That shared field is what the status screen shows and what gets
 * confirmed whenever the status screen is skipped.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerHeartRateSensorTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    /**
     * Tag passed to every LoggerSDK call made by this class.
     */
    public final static String TAG="ContainerHeartRate";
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
                FragmentContainerHeartRateSensorTestActivity.this.backPressed();
            }
        });

        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContainerHeartRateSensorTestActivity.this.closeAll();
            }
        });

        // initConfigurations must precede launchTest. A failure in either ends the test as
        // indeterminate instead of escaping onCreate.
        try {

            initConfigurations();

            launchTest();



        } catch (Exception e) {

            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Exce  " + e.getMessage());

            buildIndeterminateResult(2 , 118, null, e);
        }

    }


    /**
     * BOH mode always restarts at the instruction step. Otherwise a valid stored result is rebuilt
     * and sent to the status step, and without one the flow starts at instructions.
     */
    private void launchTest() throws Exception {

        if(isBOHMode()){
            initInstructionConfigurations();
        }
        else {
            if (isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }

    }

    /**
     * Tells the attached fragment to stop its test work; does nothing when no fragment is present.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            fragment.terminateExecution();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "backPressed", "");
        // CONFIRM or RUN stops the test and returns to the instruction step. Only SHOW finishes
        // the fragment and records the back-press result. Other phases ignore the press.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2 , 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "closeAll", "");
        // Applies in every phase: the work is told to stop before the fragment is finished, then
        // the close-all result is recorded.
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();

    }

    @Override
    public void initInstructionConfigurations() throws Exception {

        // If the test JSON disables the instruction screen, the flow goes straight to execution.
        if(new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();

            // 0: instruction screen
            updateFragment(mTestId, 0);
        }
        else{
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        if (fragment != null) {
            fragment.finishFragment();
        }

        // No current result is cleared before execution here; completeTestResult is only replaced
        // when ExecutionDone next receives a Result.
        setExecutionDefaultConfig();

        // 1: execution screen
        updateFragment(mTestId, 1);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO,TAG, "initStatusConfiguration", "");
        try {

            if (fragment != null) {
                fragment.finishFragment();
            }
            if(isBOHMode()){
                setTestConfirmResult(completeTestResult);
            }
            else {
                // Outside BOH mode, the status screen appears only when isCurrentResultValid
                // accepts completeTestResult. Otherwise that result is confirmed at once, as in
                // BOH mode.
                if(isCurrentResultValid(completeTestResult)){
                    setStatusDefaultConfig();

                    // 2: status screen
                    updateFragment(mTestId, 2);
                }
                else{
                    setTestConfirmResult(completeTestResult);
                }
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003 , 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] mPermissions) {
        // This activity is passed as the listener, so the outcome returns through onSuccess or
        // onFailed.
        handlePermission(this,mPermissions,this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission ","onSuccess");
            if (fragment != null) {
                // Once permissions are granted the fragment shows its instruction dialog. With no
                // fragment the test ends indeterminate with a synthetic exception.
                fragment.showInstructionDialog();
            }
            else
            {
                buildIndeterminateResult(10003 , 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003 , 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"RequestPermission ","onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A refused permission ends the test with code 107 and no exception.
        buildIndeterminateResult(2 , 107, null, null);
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


    /**
     * The system back key is ignored; only the toolbar handler backPressed navigates back.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void InstructionDone() {
        try {
            // A failure while opening the execution screen ends the test with an indeterminate
            // result.
            initExecutionConfigurations();
        } catch (Exception e) {
            // A failure here ends the test with an indeterminate result.
            e.printStackTrace();
            buildIndeterminateResult(2 , 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object o) {
        // Only a Result payload is accepted. Its test result, reason code, data and exception are
        // passed through buildResult into completeTestResult before the status step reads that
        // field. Any other object, including null, ends the test indeterminate with no exception.
        if(o instanceof Result) {
            Result result = (Result)o;

            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());

            LoggerSDK.getInstance().log(this,Log.INFO,TAG,"ExecutionDone","completeTestResult "+completeTestResult.toJSON());
            initStatusConfiguration();
        }
        else{
            buildIndeterminateResult(2 ,118,null,null);
        }
    }



    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusDone","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Confirms the verdict from the status screen rather than completeTestResult.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"StatusShowResult","");
        // There is no fallback: whatever completeTestResult holds, even null, is passed to the
        // fragment.
        if(fragment!=null)
            fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int code) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSkip","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The caller's code becomes the reason of the indeterminate result.
        buildIndeterminateResult(2 , code, null, null);
    }

    @Override
    public void actionIFail(int code) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionIFail","");
        // The instruction and execution verdict handlers keep the fragment attached, while the
        // status handlers below finish it first.
        buildFailResultForTest(code);
    }

    @Override
    public void actionEPass(int code) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEPass","");
        buildPassResultForTest(code);
    }

    @Override
    public void actionEFail(int code) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionEFail","");
        buildFailResultForTest(code);
    }

    @Override
    public void actionSFail(int code) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSFail","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(code);
    }

    @Override
    public void actionSPass(int code) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionSPass","");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(code);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,"actionRepeat","");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeating goes back through the instruction step, which may fall through to
            // execution when instructions are disabled.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2 , 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(
                this,Log.INFO,TAG,
                "fragmentError",
                "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Ends the test as indeterminate, attaching the exception the fragment reported.
        buildIndeterminateResult(2 , 118, null, e);
    }

}
