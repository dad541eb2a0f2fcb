/*
 * Runs one OTG test as a sequence of hosted fragment stages (instruction, execution and status,
 * passed to updateFragment as index 0, 1 and 2) and turns fragment callbacks into a final test
 * result. onCreate sets the container layout, wires the toolbar back title and close button, then
 * initConfigurations and launchTest pick the first stage. The stage methods, the
 * OnFragmentInteractionListener callbacks and the permission callbacks all share inherited state:
 * the hosted fragment, testExecution, completeTestResult, mTestId and testJson. ExecutionDone
 * stores completeTestResult, which the status stage later shows or, in BOH mode, confirms at once.
 * Exceptions during stage changes end the test through buildIndeterminateResult instead of
 * propagating.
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

/**
 * It is a Container activity which controls the hosting of Fragments over a SDK Activity.
 * Its prime functions,
 * Initialize and configure the Fragments
 * Communicate with the underlying Fragment via OnFragmentInteractionListener
 * Communicate with Permission Utils class via RequestPermissionListener.
 * Control and Proceed with the Test results.
 */
public class FragmentContainerOTGTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    /**
     * Log tag for every LoggerSDK call in this class.
     */
    public static final String TAG = "ContainerOTGTest";

    /**
     * The layout is set before initSelf so the container views exist when the toolbar and its
     * click targets are configured.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Wires the toolbar back title to backPressed and the close button to closeAll, then starts
     * the flow. launchTest runs only if initConfigurations returns normally; an exception from
     * either is logged and ends the test as indeterminate with codes 2 and 118 rather than
     * escaping onCreate.
     */
    private void initSelf() {
        // Inflate the Tool Bar
        updateToolBar();

        // Set the Click Listener for the back title
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        // Set the Click Listener for the close button
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });

        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  "+ e.getMessage());
            buildIndeterminateResult(2,118,null,e);
        }

    }



    /**
     * BOH mode is checked first, so a stored result is never reused there. For example, outside
     * BOH with a valid result present, buildResultForTest runs and initStatusConfiguration
     * follows, skipping instruction and execution entirely; with no valid result the test starts
     * from the instructions.
     */
    private void launchTest() throws Exception{
        // Check if the test is launched from the BOH
        if(isBOHMode()) {
            initInstructionConfigurations(); // If launched from the BOH start with the instructions.
        // If it is user flow check if valid results are present, proceed to Show result
        } else if(isValidResultPresent()){
            buildResultForTest();
            initStatusConfiguration();
            // If no results are present read test JSON and proceed with Instruction and execution
        } else {
            initInstructionConfigurations();
        }

    }

    /**
     * Stops the hosted fragment's running test logic; does nothing when no fragment is hosted.
     */
    private void terminateLogicClassExecution(){
        if(fragment != null){
            fragment.terminateExecution();
        }
    }



    /**
     * In the CONFIRM or RUN stage, back stops the test logic, closes the fragment and restarts at
     * the instruction stage instead of leaving; in SHOW it closes the fragment and reports the
     * back-press result. Any other testExecution value makes back a no-op.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if(testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if(fragment != null)
                fragment.finishFragment();
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }else if(testExecution == TestExecution.SHOW){
            if(fragment != null)
                fragment.finishFragment();
            setBackPressResult();
        }
    }

    /**
     * Unlike backPressed, this acts in every stage: it stops the logic, closes any fragment and
     * reports the close-all result.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if(fragment != null)
        fragment.finishFragment();
        setCloseAllResults();
    }

    /**
     * When testJson turns the instruction screen on, stage 0 is hosted; otherwise it falls
     * straight into the execution stage, so a test with instructions off starts running at once.
     * It does not finish the current fragment itself, so callers replacing a live fragment finish
     * it first.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * Finishing any hosted fragment first means the instruction fragment is closed when
     * InstructionDone moves on to stage 1.
     */
    @Override
    public void initExecutionConfigurations() throws Exception{
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /**
     * Exceptions are caught here rather than thrown, so callers such as ExecutionDone need no
     * handler; they end the test as indeterminate with codes 10003 and 118.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {
            if(fragment != null)
                fragment.finishFragment();

            // In BOH mode no status screen is shown and completeTestResult is confirmed directly.
            if(isBOHMode()){
                setTestConfirmResult(completeTestResult);
            }else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);

        }
    }

    /**
     * Hands the permission list to handlePermission, passing this activity as the listener
     * argument; this class implements onSuccess and onFailed for that listener type.
     */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    /*
        * Once the necessary permissions are granted for the current fragment, its instruction dialog
        * is shown from here
        * */
    @Override
    public void onSuccess() {
        // With no hosted fragment there is no dialog to show, so the test ends as indeterminate
        // with a newly created "Fragment is null" exception attached.
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess ");
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        }catch (Exception e){
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess excp "+ e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }

    }

    /**
     * Denied permissions close the fragment and end the test as indeterminate with reason code 107
     * and no exception.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed");
        if(fragment != null)
        fragment.finishFragment();
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        // An exception here ends the test as indeterminate.
        try {
            // The instruction fragment is closed inside initExecutionConfigurations, so it is not
            // finished here.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Only a Result moves the test on: its four parts are rebuilt through buildResult into
     * completeTestResult before initStatusConfiguration reads it. Any other object, including null
     * since instanceof is false for null, ends the test as indeterminate with codes 2 and 118.
     */
    @Override
    public void ExecutionDone(Object o) {
        if (o instanceof Result) {
            final Result result = (Result) o;
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone ", "result "+ result);
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    /**
     * Confirms the Result handed over by the status fragment, not completeTestResult.
     */
    @Override
    public void StatusDone(Result r) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if(fragment != null)
        fragment.finishFragment();
        setTestConfirmResult(r);
    }

    /**
     * Only asks the fragment to display completeTestResult; the stage does not change, and nothing
     * happens without a fragment.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if(fragment != null)
        fragment.showResult(completeTestResult);
    }

    /**
     * The fragment's reason code becomes the indeterminate reason, with the first code fixed at 2.
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if(fragment != null)
        fragment.finishFragment();
        buildIndeterminateResult(2, reasonCode, null, null);
    }
    /**
     * This and the next two handlers build results without finishing the fragment here;
     * actionIFail and actionEFail both reach buildFailResultForTest with the reason code
     * unchanged.
     */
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
     * Closes the fragment first, then uses the status-stage variant of the fail builder;
     * actionSPass mirrors this with the pass builder.
     */
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if(fragment != null)
        fragment.finishFragment();
        buildFailResultForTestStatus(reasonCode);

    }
    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if(fragment != null)
        fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }
    /**
     * Closes the fragment and starts again from the instructions. An exception ends the test as
     * indeterminate.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if(fragment != null)
            fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Any error the fragment reports closes it and ends the test as indeterminate with codes 2 and
     * 118, keeping the exception.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if(fragment != null)
        fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }

    /**
     * This and the following lifecycle overrides only delegate to the superclass and add no
     * behavior.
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
     * Backing out is possible only through the toolbar back title wired in initSelf, which goes
     * through backPressed and its stage checks.
     */
    @Override
    public void onBackPressed() {
        // Overridden ignore the back press key.
    }
}
