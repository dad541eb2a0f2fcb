/*
 * Runs the face id test through the same instruction and status fragments as the other container.
 * Its execution stage, however, is a separate activity built by ActivityIntentBuilder and started
 * for a result with REQUEST_CODE. onActivityResult reads the returned intent into
 * completeTestResult. Depending on the extras and the execution mode from JsonUtil, it then closes
 * all, reports directly, opens the confirm screen, goes back or raises a fragment error.
 * ExecutionDone has no role because the execution output arrives only through onActivityResult.
 * The shared state (fragment, testExecution, completeTestResult, mTestId, testJson) comes from
 * SDKContainerActivity.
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

public class FragmentContainerFaceIdTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerFaceID";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }




    /**
     * This value must match the check in onActivityResult; results under any other request code
     * are ignored.
     */
    public final int REQUEST_CODE = 101;

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " ");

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


        // Any exception during configuration or launch ends the test as indeterminate with 2 and
        // 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }



    /**
     * A stored valid result outside BOH mode goes straight to the confirm stage and never starts
     * the execution activity.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {  /*BOH MODE: START WITH INSTRUCTION SCREEN*/
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) { /*valid result present: BUILD RESULT FIRST, THEN CONFIRMATION SCREEN*/
                buildResultForTest();
                initStatusConfiguration();
            } else {   /*no valid result, run the test*/
                initInstructionConfigurations();
            }

        }
    }



    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

        // The fragment is finished before testExecution is checked, so it closes even in states
        // where back then does nothing.
        if(fragment!=null) {
            fragment.finishFragment();
        }

        // CONFIRM or RUN goes back to the instruction stage, or to the execution activity if
        // instructions are off. SHOW records a back-press result.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            setBackPressResult();
        }  /*else ignore backSpass, backSfail*/
    }



    @Override
    public void closeAll() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");

        if(fragment!=null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }



    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations ", " ");

        // When the instruction screen is off, execution starts at once, so back and repeat can
        // relaunch the execution activity directly.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }

    }



    // launches the face id execution activity
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations ", " ");

        if(fragment!=null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();

        // The intent is built from mTestId and testJson. A null intent means the test cannot run,
        // and it ends as indeterminate with a configuration error.
        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        if (intent != null) {
            // No execution fragment is shown; the result comes back in onActivityResult under
            // REQUEST_CODE.
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }



    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {
            // No fragment is finished here, because on the onActivityResult path the execution
            // stage already finished it before launching. BOH mode reports completeTestResult
            // directly, and other modes open the confirm fragment in mode 2.
            if (isBOHMode()) { /*bohmode FACIAL RESULT SHOW*/
                setTestConfirmResult(completeTestResult);
            } else {   /*!bohmode FACIAL CONFIRM SCREEN*/
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            // Failures here use 10003, unlike the 2 used by the other stages.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }




    @Override
    public void RequestPermission(String[] permissionArray) {
        // This activity is passed as the permission listener, so the outcome returns to onSuccess
        // or onFailed.
        handlePermission(this, permissionArray, this);
    }


    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess ");
        try {
            // Once permissions are granted, the current fragment shows its instruction dialog.
            // With no fragment, the test ends as indeterminate.
            if(fragment!=null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }



    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Denied permissions close the fragment and end the test with reason 107.
        buildIndeterminateResult(2, 107, null, null);
    }




    @Override
    public void InstructionDone() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone ", "onFailed ");
        try {
            // Leaving the instruction stage launches the execution activity. A failure to launch
            // ends the test as indeterminate.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }


    }

    /**
     * The execution output arrives as an intent extra in onActivityResult, so this callback has
     * nothing to do.
     */
    @Override
    public void ExecutionDone(Object executionOutput) {
        //not in usage
    }


    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The result passed by the caller is reported, not completeTestResult.
        setTestConfirmResult(result);
    }


    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // Unlike the check on the fragment, completeTestResult is passed even when null.
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }



    /*//These actions are performed from the current running fragment on ok click of
    //skip, fail or pass button (confirm screen)/instruction screen/ other buttonClick */
    @Override
    public void actionSkip(int subReasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        // The caller's code becomes the second argument in place of 118.
        buildIndeterminateResult(2, subReasonCode, null, null);
    }



    @Override
    public void actionIFail(int subReasonCode) {     /*//Iscreen/E(EXECUTE)SCREEN*/
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(subReasonCode);
    }



    @Override
    public void actionEPass(int subReasonCode) {/*E(EXECUTE)SCREEN*/
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(subReasonCode);
    }



    @Override
    public void actionEFail(int subReasonCode) {     /*//E(EXECUTE)SCREEN*/
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(subReasonCode);
    }



    @Override
    public void actionSFail(int subReasonCode) { /*CONFIRM SCREEN*/
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Confirm-screen actions close the confirm fragment before building the status result.
        buildFailResultForTestStatus(subReasonCode);
    }


    @Override
    public void actionSPass(int subReasonCode) { /*CONFIRM SCREEN*/
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(subReasonCode);
    }




    @Override
    public void fragmentError(Exception exception) {  /*CONFIRM SCREEN AND INSTRUCTION SCREEN*/
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        // An error from any fragment ends the test as indeterminate with 2 and 118.
        buildIndeterminateResult(2, 118, null, exception);
    }




    @Override
    public void actionRepeat() { /*TEST REPEAT FROM CONFIRM SCREEN*/
        // Repeat closes the confirm fragment and restarts at the instruction stage, which may
        // relaunch the execution activity.
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }

    }



    /**
     * These lifecycle overrides only call the superclass.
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




    /**
     * Handles the result returned by the face id execution activity.
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        intent returned by the execution activity
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult ", "resultCode " + resultCode);

        // Only results from the execution activity started with REQUEST_CODE are handled.
        if (requestCode == REQUEST_CODE) {

            // Result codes other than RESULT_OK and RESULT_CANCELED fall through with no action.
            if (resultCode == RESULT_OK) {



                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", " testID " + mTestId);

                // The returned result replaces any earlier completeTestResult, including one built
                // by launchTest.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");

                boolean fatalResult = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);
                // On a fatal dialog response, a close-all result is recorded with 147. If the
                // result is missing, a placeholder for this test id is created with reason 106 and
                // test result 0. The flow stops there.
                if (fatalResult) {
                    if (completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;
                }
                // Execution modes 1, 5 and 6 skip the confirm screen and report the result
                // directly. In other modes, a missing result ends as a fragment error, a test result
                // of 2 is also reported directly, and anything else goes to the confirm screen.
                if ((new JsonUtil().getExecutionMode(this) == 1
                        || new JsonUtil().getExecutionMode(this) == 6) ||
                        new JsonUtil().getExecutionMode(this) == 5) {

                    StatusDone(completeTestResult);
                } else {
                    // For example, in mode 3 a returned test result of 2 is reported through
                    // StatusDone, while a test result of 1 opens the confirm screen.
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
                    // A USER_ACTION of "BACK" in any letter case runs backPressed, and any other
                    // value closes all. With no USER_ACTION, the test ends in a fragment error.
                    if (data.getStringExtra("USER_ACTION") != null) {
                        if (data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")) {
                            backPressed();
                        } else {
                            closeAll();
                        }
                    } else {
                        fragmentError(new Exception("result null"));
                    }

                } catch (Exception e) {
                    // An exception while reading the extras or running the chosen action also ends
                    // as a fragment error.
                    fragmentError(e);
                }
            }
        }
    }



}
