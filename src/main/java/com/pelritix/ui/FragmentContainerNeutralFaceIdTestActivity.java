/*
 * Hosts a single test whose execution runs in a separate activity started for a result, and wraps
 * it in fragment-driven instruction and status screens. onCreate builds the view, and initSelf
 * loads configuration and calls launchTest, which picks either the instruction screen or, when a
 * valid stored result exists outside BOH mode, the status screen. Instructions lead through
 * InstructionDone to initExecutionConfigurations, which launches the test activity with
 * REQUEST_CODE. onActivityResult reads the returned Result and moves on to status, confirmation or
 * exit. The inherited container state (fragment, testExecution, testJson, mTestId,
 * completeTestResult) is read and replaced step by step, and fragment callbacks end the flow
 * through the inherited result builders.
 */
package com.pelritix.ui;

import android.app.Activity;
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

/**
 * Acts as the fragment's OnFragmentInteractionListener, so screen callbacks such as instruction
 * done, status done, pass, fail, skip, repeat and error land in the methods below.
 */
public class FragmentContainerNeutralFaceIdTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerNeutralFaceID";



    /**
     * Left empty so the system back key does nothing. Only the toolbar back title, wired in
     * initSelf, or a BACK user action from the test activity reaches backPressed.
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * Request code for the test activity started in initExecutionConfigurations. onActivityResult
     * ignores results that carry any other code.
     */
    public final int REQUEST_CODE = 101;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Wires the toolbar back and close-all controls before starting the flow. An exception from
     * loading configuration or from launchTest is logged and ends the test as indeterminate with
     * reason 118, with the exception attached.
     */
    private void initSelf() {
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

        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts at instructions, even when a stored result exists. Otherwise a valid
     * stored result is rebuilt and shown on the status screen without running the test again. With
     * no such result, the flow starts at instructions.
     */
    private void launchTest() throws Exception {
        if (isBOHMode())
            initInstructionConfigurations();
        else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null)
            fragment.finishFragment();
        // From CONFIRM or RUN the flow restarts at instructions, and from SHOW the back-press
        // result is returned. In any other state nothing happens beyond finishing the fragment,
        // and a restart exception ends the test with an indeterminate result.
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

    /**
     * When the test JSON turns the instruction screen off, execution starts at once. Otherwise the
     * instruction defaults are applied and the fragment host is moved to stage 0.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else
            initExecutionConfigurations();
    }

    /**
     * Finishes the previous fragment, resets to execution defaults and clears the current result
     * before launching. If ActivityIntentBuilder returns null, nothing is launched and the test
     * ends as indeterminate with a configuration error.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        clearCurrentResult();


        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);

        if (intent != null)
            startActivityForResult(intent, REQUEST_CODE);
        else
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));

    }

    /**
     * Declares no checked exception, so failures while setting up the status screen are caught
     * here and reported with first code 10003 rather than 2.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            setStatusDefaultConfig();
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * Delegates to the inherited handlePermission, passing this activity as both the first and the
     * last argument.
     */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    /**
     * After a permission success, reopens the instruction dialog on the current fragment. If there
     * is no fragment, or showing the dialog throws, the test ends as indeterminate with first code
     * 10003.
     */
    @Override
    public void onSuccess() {

        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onSuccess", " ");
            if (fragment != null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onSuccess", "Exception " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * A permission failure finishes the fragment and ends the test as indeterminate with reason
     * 107, not the 118 used for other errors here, and attaches no exception.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission onFailed", " ");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone", " ");

        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Left empty because this test's outcome arrives in onActivityResult, not from the fragment.
     */
    @Override
    public void ExecutionDone(Object data) {
        //nothing to be done
    }

    /**
     * Also called straight from onActivityResult when the test result equals 2, which skips the
     * status screen.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null)
            fragment.finishFragment();
        setTestConfirmResult(result);

    }

    /**
     * Shows completeTestResult, the value onActivityResult stores after a run. Does nothing when
     * no fragment exists.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null)
            fragment.finishFragment();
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

    /**
     * Status-screen verdicts finish the fragment first, then build a status pass or fail result.
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null)
            fragment.finishFragment();
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    /**
     * Besides fragment errors, this also handles a cancelled test activity that returned no user
     * action.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", " ");
        // Errors while restarting are logged and end the test with an indeterminate result.
        try {
            if (fragment != null)
                fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "Exception " + e.getMessage());
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behaviour.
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
     * Result codes other than OK and CANCELED fall through with no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "resultCode " + resultCode);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", " testID " + mTestId);

                // The test activity returns its Result under execution_output. It becomes
                // completeTestResult, which StatusShowResult later displays.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                // A true FATAL_DIALOG_RESPONSE closes everything, whatever the test result was.
                if (data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false))
                    closeAll();
                else {
                    // A test result of 2 goes straight to confirmation through StatusDone. Any
                    // other value opens the status screen.
                    if (completeTestResult.getTestResult() == 2)
                        StatusDone(completeTestResult);
                    else
                        initStatusConfiguration();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // USER_ACTION is compared case-insensitively, so "back" and "BACK" both route to
                // backPressed. Any other non-null action closes all, and a missing action or any
                // exception here goes to fragmentError.
                try {
                    if (data.getStringExtra("USER_ACTION") != null) {
                        if (data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK"))
                            backPressed();
                        else
                            closeAll();
                    } else {
                        fragmentError(new Exception("result null"));
                    }
                } catch (Exception e) {
                    fragmentError(e);
                }
            }

        }


    }
}
