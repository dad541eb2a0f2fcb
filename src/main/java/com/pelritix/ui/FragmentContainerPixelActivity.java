/*
 * Runs one device test inside the SDK container screen. The test moves through an instruction
 * step, an execution step and a status step, and each outcome becomes a result through the result
 * builders this class inherits. Setup wires the toolbar back and close-all controls, registers
 * with the QCB communicator when it is running, loads the configuration and then picks the first
 * step. Execution happens in a separate activity started for result, and onActivityResult routes
 * what it returns to StatusDone, the status screen, backPressed, closeAll or fragmentError. The
 * inherited fragment field is finished before most transitions, and exceptions during setup or
 * navigation end the test with an indeterminate result.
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
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;

/**
 * Serves as both the fragment's interaction listener and the permission callback, so the hosted
 * fragment and handlePermission report back into this activity.
 */
public class FragmentContainerPixelActivity extends SDKContainerActivity implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    /**
     * Log tag for every LoggerSDK call in this activity.
     */
    public final static String TAG = "ContainerPixel";
    /**
     * Request code for the execution activity; onActivityResult acts only on results carrying this
     * code.
     */
    public final int REQUEST_CODE = 101;

    /*----------------------------Initialization start------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initSelf, which updates the toolbar and attaches click
        // listeners.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();

        // The activity becomes the communicator listener only while QCB is running, so
        // isQCBStarted is only expected in that case.
        if (isQCBRunning()) {
            QCBCommunicator.getInstance().setListener(this);
        }

        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "===initSelf===", " TestID " + mTestId);
        // The on-screen back control runs the step logic in backPressed, because onBackPressed
        // ignores the hardware back key.
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backPressed();
            }
        });

        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeAll();
            }
        });

        // initConfigurations runs before launchTest so the step choice works on loaded
        // configuration; a failure in either ends the test as indeterminate with arguments 2 and
        // 118.
        try
        {
            initConfigurations();
            launchTest();
        }
        catch(Exception e)
        {
            LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.ERROR, TAG, "initSelf ", "Excp " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * BOH mode always starts at the instruction step. Otherwise a valid stored result is rebuilt
     * and taken straight to the status step, and with no such result the instruction step runs.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }

    }
    /*----------------------------Initialization end------------------------------------*/

    @Override
    public void isQCBStarted(boolean status) {
        // Only a false status changes the UI, hiding the QCB animation when that view exists.
        if(!status) {
            if(qcbGif != null)
                qcbGif.setVisibility(View.GONE);

        }
    }

    /*------------------------------Navigational methods start--------------------------*/
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "backPressed", "");
        // The current fragment is finished first in every state, before the state-specific
        // handling below.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // In CONFIRM or RUN the test restarts from the instruction step. In SHOW the back-press
        // result is set. In any other state the fragment is only finished. Exceptions become an
        // indeterminate result.
        if(testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }
        else if(testExecution == TestExecution.SHOW) {
            setBackPressResult();
        }
    }

    @Override
    public void onBackPressed() {
        // disable the hard-coded back option
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "closeAll", "");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // After any fragment is finished, the close-all result is left to the base class.
        setCloseAllResults();

    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "initInstructionConfigurations", "");
        JsonUtil jsonUtil = new JsonUtil();
        // The test JSON decides whether an instruction screen appears; when it is off this method
        // falls through to execution, so callers can always restart the flow here.
        boolean status = jsonUtil.isInstructionScreenON(FragmentContainerPixelActivity.this, testJson);

        if (status) {
            setInstructionDefaultConfig();
            // Shows the instruction fragment with step index 0, where initStatusConfiguration
            // passes 2.
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // Finishing the current fragment keeps an instruction or status screen from remaining
        // while the execution activity runs.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // The current result is cleared on every entry, including re-entry from actionRepeat,
        // backPressed and InstructionDone.
        clearCurrentResult();
        ActivityIntentBuilder builder = new ActivityIntentBuilder(FragmentContainerPixelActivity.this);
        Intent intent = builder.getIntent(mTestId, testJson);
        // A null intent from the builder ends the test as indeterminate with a configuration error
        // instead of starting execution.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }

    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "initStatusConfiguration", "");
        try
        {
            // In BOH mode a stored result with reason code 151 is confirmed at once and the status
            // screen is skipped; any other case shows the status fragment. The null check keeps
            // getReasonCode from running on a missing result.
            if(isBOHMode() && completeTestResult != null && completeTestResult.getReasonCode() == 151) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            // Errors here pass 10003 rather than 2 as the first argument to
            // buildIndeterminateResult.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }
    /*-----------------------------Navigational methods end--------------------------*/

    /*------------------------------Listener methods start--------------------------*/

    @Override
    public void RequestPermission(String[] permissions) {
        // Passing this activity as the callback means the outcome arrives in onSuccess or
        // onFailed.
        handlePermission(FragmentContainerPixelActivity.this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this,
                    Log.INFO, TAG, "RequestPermission", "onSuccess");
            // After permission is granted the fragment shows its instruction dialog; without a
            // fragment there is nothing to resume, so the test ends as indeterminate.
            if(fragment!=null)
                fragment.showInstructionDialog();
            else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if(fragment!=null) {
            fragment.finishFragment();
        }
        // A refused permission ends the test as indeterminate with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    /*------------------------------Listener methods end--------------------------*/

    /*------------------------------Callback methods start--------------------------*/

    @Override
    public void InstructionDone() {
        // Exceptions become an indeterminate result.
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Does nothing, since the execution step reports back through onActivityResult.
     */
    @Override
    public void ExecutionDone(Object object) {

    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "StatusDone", "");
        // Any status fragment is finished before the result is confirmed; the result may come from
        // the fragment or straight from onActivityResult.
        if(fragment!=null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "StatusShowResult", "");
        // Displays the accumulated complete result; with no fragment attached the call does
        // nothing.
        if(fragment!=null)
            fragment.showResult(completeTestResult);
    }

    /*------------------------------Callback methods end--------------------------*/

    /*------------------------------Construct Result methods start--------------------------*/

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "actionSkip", "");
        if(fragment!=null)
            fragment.finishFragment();
        // The fragment's reason code is passed through unchanged.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "actionIFail", "");
        // The instruction and execution handlers build the result without finishing the fragment,
        // unlike the skip and status handlers.
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null)
            fragment.finishFragment();
        // Status-step outcomes go to the status variants of the pass and fail builders.
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "actionSPass", "");
        if(fragment!=null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "fragmentError", "");
        if(fragment!=null)
            fragment.finishFragment();
        // Any exception a fragment reports ends the test as indeterminate with reason 118, keeping
        // the exception.
        buildIndeterminateResult(2, 118, null, exception);
    }

    /**
     * Restarts from the instruction step. Exceptions become an indeterminate result.
     */
    @Override
    public void actionRepeat() {
        try
        {
            // Finishing first keeps the old fragment from staying alive while the instruction or
            // execution step is built again.
            if (fragment != null)
                fragment.finishFragment();
            initInstructionConfigurations();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /*------------------------------Construct Result methods end--------------------------*/

    /*------------------------------Lifecycle methods start--------------------------*/

    @Override
    public void onResume() {
        // These lifecycle overrides only delegate to the superclass.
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
        LoggerSDK.getInstance().log(FragmentContainerPixelActivity.this, Log.INFO, TAG, "onActivityResult",
                "requestCode,resultCode" + requestCode + "," + resultCode);
        // Results with another request code, or with a result code other than OK or CANCELED, are
        // ignored.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A fatal-dialog answer closes everything, whatever the execution output says.
                if(data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false)) {
                    closeAll();
                } else {
                    Result result = (Result) data.getSerializableExtra("execution_output");
                    // Reason code 0 always goes to the status screen. A nonzero code in execution
                    // mode 1, 5 or 6 confirms the result directly. In other modes a test result of
                    // 2 also confirms directly, and anything else opens the status screen.
                    // Example: mode 3, reason 12 and test result 1 give the status screen.
                    if (result.getReasonCode() != 0) {
                        if(new JsonUtil().getExecutionMode(this) == 1 ||
                                new JsonUtil().getExecutionMode(this) == 6 ||
                                new JsonUtil().getExecutionMode(this) == 5) {
                            StatusDone(result);
                        } else if(result.getTestResult() == 2){
                            StatusDone((Result) data.getSerializableExtra("execution_output"));
                        }
                        else {
                            initStatusConfiguration();
                        }

                    } else {
                        initStatusConfiguration();
                    }
                }
            }
            else if(resultCode == Activity.RESULT_CANCELED){
                try {
                    // A cancelled execution reports the user's choice in USER_ACTION. BACK, in any
                    // letter case, runs backPressed, any other value closes all, and a missing
                    // value counts as a fragment error.
                    if(data.getStringExtra("USER_ACTION") != null) {
                        if(data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")) {
                            backPressed();
                        }
                        else {
                            closeAll();
                        }
                    }
                    else {
                        fragmentError(new Exception("result null"));
                    }
                } catch (Exception e) {
                    // Exceptions while reading the extras also become a fragment error.
                    fragmentError(e);
                }

            }
        }
    }

    /*------------------------------Lifecycle methods end--------------------------*/

}
