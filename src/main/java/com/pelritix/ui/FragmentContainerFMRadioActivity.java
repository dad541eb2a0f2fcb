/*
 * Runs one test inside a container activity by moving through fragment stages: instruction
 * (updateFragment mode 0), execution (mode 1) and status or confirm (mode 2). launchTest picks the
 * first stage from isBOHMode and isValidResultPresent. After that, callbacks from the current
 * ParentFragment drive each move, and most moves finish the current fragment first. The fragment,
 * testExecution, completeTestResult, mTestId and testJson come from SDKContainerActivity and are
 * shared by every stage. An exception during setup or a move ends the test through
 * buildIndeterminateResult.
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

public class FragmentContainerFMRadioActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerFM";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        // initSelf follows setContentView because it updates the toolbar and sets listeners on
        // views of this layout.
        initSelf();
    }


    private void initSelf() {
        updateToolBar();

        /*Starting of back button*/
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        /*Starting of close all button*/

        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });
        // An exception from configuration or launch ends the test as indeterminate with 2 and 118,
        // and no fragment is shown.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    /**
     * In BOH mode, a stored valid result is never reused and the test always starts from the
     * instruction stage. Outside BOH mode, a valid stored result skips instruction and execution
     * entirely.
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest", "");

        if (isBOHMode()) {   //BOH MODE: START WITH INSTRUCTION SCREEN
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {// BUILD RESULT FIRST, THEN CONFIRMATION SCREEN
                buildResultForTest();
                // The result must be built before the status stage, which reads
                // completeTestResult.
                initStatusConfiguration();
            } else { //NO VALID RESULT, RUN THE TEST
                initInstructionConfigurations();
            }
        }
    }




    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

        // From CONFIRM or RUN, back goes to the instruction stage, or straight to execution if
        // instructions are off. SHOW records a back-press result, and any other state does
        // nothing.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                if (fragment != null) {
                    fragment.finishFragment();
                }
                // If this throws, the old fragment is already finished and the test ends as
                // indeterminate.
                initInstructionConfigurations(); //INSTRUCTION FRAGMENT IF ENABLED
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // The fragment is finished before the back-press result is set, so no screen stays
            // open once the result is out.
            setBackPressResult();
        }  //else ignore backSPass, backSFail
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");

        // When the instruction screen is off in testJson, this falls through to execution, so back
        // and repeat still land on a runnable stage.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();    //INSTRUCTION IS OFF, LAUNCH EXECUTION SCREEN
        }
    }


    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // The previous result is cleared before the execution fragment opens, so a repeated run
        // cannot report a stale result.
        clearCurrentResult();
        updateFragment(mTestId, 1);
    }


    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // BOH mode reports completeTestResult at once with no confirm screen. Other modes show
            // the status fragment in mode 2.
            if (isBOHMode()) {  // BOH MODE: RESULT SHOW
                setTestConfirmResult(completeTestResult);
            } else {   // CONFIRM SCREEN
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initStatusConfiguration", "Excp " + e.getMessage());
            // Failures at this stage use 10003 instead of the 2 used by the other stages.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }




    @Override
    public void RequestPermission(String[] perimissionArray) {
        // This activity is passed as the listener, so the outcome comes back through onSuccess or
        // onFailed.
        handlePermission(this, perimissionArray, this);
    }


    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "RequestPermission ", "onSuccess ");
            // After permissions are granted, the current fragment shows its instruction dialog.
            // Without a fragment, the test ends as indeterminate.
            if (fragment != null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "RequestPermission ", "onSuccess excp " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }


    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "RequestPermission ", "onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A denied permission closes the fragment and ends the test with reason 107.
        buildIndeterminateResult(2, 107, null, null);
    }



    @Override
    public void InstructionDone() {
        try {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "InstructionDone ", "");
            // Finishing the instruction stage moves on to execution, which finishes the
            // instruction fragment itself.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    @Override
    public void ExecutionDone(Object executionOutput) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // executionOutput is not read; the status stage works from completeTestResult.
        initStatusConfiguration();
    }


    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The given result, not completeTestResult, is the one reported.
        setTestConfirmResult(result);
    }


    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // Nothing is shown unless both a fragment and a result exist.
        if (fragment != null && completeTestResult != null) {
            fragment.showResult(completeTestResult);
        }
    }




    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The caller's reasonCode becomes the second argument, in place of 118.
        buildIndeterminateResult(2, reasonCode, null, null);
    }


    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reasonCode);
    }


    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }


    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }




    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The S actions come from the confirm screen, so they close it before building the status
        // result.
        buildFailResultForTestStatus(reasonCode);
    }




    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }




    @Override
    public void actionRepeat() {       //TEST REPEAT FROM CONFIRM SCREEN
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeat returns to the instruction stage. The later execution stage clears the old
            // result.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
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
    public void onBackPressed() {
        // hardware back is ignored; the toolbar back button handles navigation
    }



    /**
     * The lifecycle overrides only call the superclass and add no state of their own.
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


}
