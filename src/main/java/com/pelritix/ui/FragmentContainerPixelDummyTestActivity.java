/*
 * Hosts a single device test in the SDK container layout and drives it from instructions through
 * execution to a status screen, ending with a result built by inherited helpers. Creation updates
 * the toolbar, hooks the back and close-all controls, listens to the QCB communicator if it is
 * running, loads configuration and chooses where the test starts. The execution step is an
 * activity started for result under REQUEST_CODE, and its reply is dispatched in onActivityResult.
 * Before most step changes the shared fragment field is finished, and setup or navigation
 * exceptions turn into an indeterminate result.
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
 * Implements both the fragment interaction callbacks and the permission callbacks, so the fragment
 * and handlePermission call straight back into this activity.
 */
public class FragmentContainerPixelDummyTestActivity extends SDKContainerActivity implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    /**
     * Tag used on every LoggerSDK entry this activity writes.
     */
    public final static String TAG = "ContainerPixelDummy";
    /**
     * Identifies the execution activity's reply; onActivityResult skips replies with any other
     * code.
     */
    public final int REQUEST_CODE = 101;

    /*----------------------------Initialization start------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container layout is set before initSelf touches the toolbar and the click targets.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();

        // This activity listens to the communicator only when QCB is running, so isQCBStarted is
        // only expected then.
        if (isQCBRunning()) {
            QCBCommunicator.getInstance().setListener(this);
        }

        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "===initSelf===", " TestID " + mTestId);
        // The toolbar back control is the route into backPressed, since the hardware back key is
        // ignored in onBackPressed.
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

        // Configuration loads before launchTest chooses the first step; an exception from either
        // ends the test as indeterminate with arguments 2 and 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.ERROR, TAG, "initSelf ", "excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * With BOH mode on the test always begins at instructions. Without it, a valid stored result
     * is rebuilt and goes straight to status, and with no such result instructions run.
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
        // The QCB animation is hidden only on a false status and only if the view is present.
        if (!status) {
            if (qcbGif != null)
                qcbGif.setVisibility(View.GONE);

        }
    }

    /*------------------------------Navigational methods start--------------------------*/
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "backPressed", "");
        // The fragment is finished in every state, before the state-specific branch runs.
        if (fragment != null) {
            fragment.finishFragment();
        }
        // CONFIRM and RUN restart at the instruction step. SHOW records the back-press result.
        // Other states just finish the fragment. Exceptions become an indeterminate result.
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
    public void onBackPressed() {
        // disable the hard-coded back option
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Once any fragment is finished, recording the close-all result is left to the base class.
        setCloseAllResults();

    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "initInstructionConfigurations", "");
        JsonUtil jsonUtil = new JsonUtil();
        // The instruction flag comes from the test JSON; with it off, this method falls through to
        // execution, so it works as a restart point either way.
        boolean status = jsonUtil.isInstructionScreenON(FragmentContainerPixelDummyTestActivity.this, testJson);

        if (status) {
            setInstructionDefaultConfig();
            // Index 0 selects the instruction fragment, while initStatusConfiguration uses 2 for
            // status.
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // Ending the current fragment here keeps an instruction or status screen from lingering
        // behind the execution activity.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // The current result is cleared on each entry, whether reached from InstructionDone,
        // actionRepeat or backPressed.
        clearCurrentResult();
        ActivityIntentBuilder builder = new ActivityIntentBuilder(FragmentContainerPixelDummyTestActivity.this);
        Intent intent = builder.getIntent(mTestId, testJson);
        // With no intent from the builder the test ends as indeterminate with a configuration
        // error and nothing is started.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }

    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // A stored result with reason code 151 in BOH mode is confirmed directly, without a
            // status screen; every other case opens the status fragment. Checking for null first
            // stops getReasonCode being called on a missing result.
            if (isBOHMode() && completeTestResult != null && completeTestResult.getReasonCode() == 151) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            // Failures in this step pass 10003, not 2, as the first argument.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }
    /*-----------------------------Navigational methods end--------------------------*/

    /*------------------------------Listener methods start--------------------------*/

    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is the permission callback, so the answer comes back through onSuccess or
        // onFailed.
        handlePermission(FragmentContainerPixelDummyTestActivity.this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this,
                    Log.INFO, TAG, "RequestPermission", "onSuccess");
            // A granted permission lets the fragment show its instruction dialog; if no fragment
            // exists the test cannot go on and ends as indeterminate.
            if (fragment != null)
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
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A denied permission ends the test as indeterminate with reason 107 and no exception
        // attached.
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
     * Empty, because the execution step returns through onActivityResult.
     */
    @Override
    public void ExecutionDone(Object object) {

    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "StatusDone", "");
        // Any open fragment is finished before confirming the result, which comes either from the
        // status fragment or directly from onActivityResult.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "StatusShowResult", "");
        // Shows the accumulated complete result in the fragment; without one nothing happens.
        if (fragment != null)
            fragment.showResult(completeTestResult);
    }

    /*------------------------------Callback methods end--------------------------*/

    /*------------------------------Construct Result methods start--------------------------*/

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null)
            fragment.finishFragment();
        // The reason code supplied by the fragment is used as given.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null)
            fragment.finishFragment();
        // Status outcomes use the status forms of the fail and pass builders.
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null)
            fragment.finishFragment();
        // An exception raised by a fragment ends the test as indeterminate with reason 118 and
        // keeps that exception.
        buildIndeterminateResult(2, 118, null, exception);
    }

    /**
     * Restarts at the instruction step. Exceptions become an indeterminate result.
     */
    @Override
    public void actionRepeat() {
        try {
            // Finishing before restarting stops the old fragment from staying active while
            // instructions or execution are set up again.
            if (fragment != null)
                fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /*------------------------------Construct Result methods end--------------------------*/

    /*------------------------------Lifecycle methods start--------------------------*/

    @Override
    public void onResume() {
        // Each of these lifecycle overrides simply calls the superclass.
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
        LoggerSDK.getInstance().log(FragmentContainerPixelDummyTestActivity.this, Log.INFO, TAG, "onActivityResult",
                "requestCode,resultCode " + requestCode + "," + resultCode);
        // A reply with a different request code, or with a result code besides OK and CANCELED, is
        // not handled.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A response from the fatal dialog closes everything, ignoring the execution
                // output.
                if (data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false)) {
                    closeAll();
                } else {
                    Result result = (Result) data.getSerializableExtra("execution_output");
                    // A reason code of 0 always leads to the status screen. A nonzero code
                    // confirms the result directly when the execution mode is 1, 5 or 6. In other
                    // modes it confirms directly only if the test result is 2 and otherwise opens
                    // the status screen. Example: mode 4, reason 9 and test result 1 open the
                    // status screen.
                    if (result.getReasonCode() != 0) {
                        if (new JsonUtil().getExecutionMode(this) == 1 ||
                                new JsonUtil().getExecutionMode(this) == 6 ||
                                new JsonUtil().getExecutionMode(this) == 5) {
                            StatusDone(result);
                        } else if (result.getTestResult() == 2) {
                            StatusDone((Result) data.getSerializableExtra("execution_output"));
                        } else {
                            initStatusConfiguration();
                        }
                    } else {
                        initStatusConfiguration();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    // On cancel, USER_ACTION carries the user's choice. BACK, compared ignoring
                    // case, goes to backPressed, any other value closes all, and no value is
                    // handled as a fragment error.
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
                    // An exception while reading the extras is reported as a fragment error too.
                    fragmentError(e);
                }

            }
        }
    }

    /*------------------------------Lifecycle methods end--------------------------*/

}
