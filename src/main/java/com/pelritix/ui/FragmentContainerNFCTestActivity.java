/*
 * Runs an NFC test inside the shared SDK container. On creation it wires the toolbar back and
 * close-all buttons and loads configuration. It then opens either the status stage for a stored
 * valid result or the instruction stage. The execution stage launches a separate activity built by
 * ActivityIntentBuilder, and onActivityResult reads that activity's serialized Result to decide
 * between the status stage (fragment stage 2), an immediate confirmed result, or an error. The
 * inherited fields fragment, testExecution, completeTestResult, mTestId and testJson carry the
 * state between these callbacks, and many of them finish the current fragment before changing
 * stage or building a result.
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

public class FragmentContainerNFCTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener
{
    public static final String TAG = "ContainerNFC";
    /**
     * Instance field used both to launch the test activity and to pick out its reply in
     * onActivityResult; replies with any other request code only reach the superclass.
     */
    public final int REQUEST_CODE = 101;

    /**
     * {@link androidx.appcompat.app.AppCompatActivity#onCreate(Bundle)}
     *
     * @param savedInstanceState savedInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initSelf, which attaches click listeners to the toolbar's back
        // title and close-all views.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * This method initialise this activity.
     */
    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " ");
        // The toolbar's back title drives backPressed, because the system back button is ignored
        // by the empty onBackPressed below.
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

        // Any exception from loading configuration or choosing the first stage ends the test with
        // an indeterminate result built from 2 and 118 and the caught exception.
        try {
            initConfigurations();
            /**
             * Check at which mode the test is invoked.
             */
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * This method determine the invocation point of the test.
     * @throws Exception Exception.
     */
    private void launchTest() throws Exception {
        // when test is invoked through BOH
        if (isBOHMode()) {
            // BOH mode and the normal launch both start at the instruction stage; only a valid
            // stored result skips ahead to the status stage.
            initInstructionConfigurations();
        }
        // if valid result present, set the result
        else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        }
        // launch the test normally
        else {
            initInstructionConfigurations();
        }
    }

    /**
     * {@link SDKContainerActivity#backPressed()}
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // The fragment is finished in every state. Only CONFIRM and RUN then restart from the
        // instruction stage, and only SHOW reports a back-press result; in any other state nothing
        // further happens.
        if(fragment != null) {
            fragment.finishFragment();
        }
        if (testExecution == TestExecution.CONFIRM|| testExecution == TestExecution.RUN) {
            try {
                // With the instruction screen off this goes straight to execution, so a back press
                // during RUN relaunches the NFC test activity.
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }
        else if(testExecution == TestExecution.SHOW){
            setBackPressResult();
        }
    }

    /**
     * {@link SDKContainerActivity#closeAll()}
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        // The fragment is finished before the close-all results are set so that no stage is left
        // open.
        if(fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    /**
     * {@link SDKContainerActivity#initInstructionConfigurations()}
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");
        JsonUtil _jsonUtil = new JsonUtil();
        // When the test JSON turns the instruction screen off, no stage-0 fragment is shown and
        // execution starts immediately.
        if(_jsonUtil.isInstructionScreenON(this, testJson)){
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }
        else {
            initExecutionConfigurations();
        }
    }

    /**
     * {@link SDKContainerActivity#initExecutionConfigurations()}
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");
        // Any instruction fragment is finished first, because the execution stage here is a
        // separate activity rather than a fragment.
        if(fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();

        // The intent is built from the test id and the test JSON; a null intent ends the test with
        // 2 and 118 and a "Configuration error" exception instead of launching anything.
        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId,testJson);
        if(intent != null) {

            startActivityForResult(intent,REQUEST_CODE);
        }else{
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    /**
     * {@link SDKContainerActivity#initStatusConfiguration()}
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // In BOH mode the status screen is skipped and completeTestResult is confirmed
            // directly. Otherwise stage 2 is shown. Failures here use 10003 rather than 2 as the
            // first argument.
            if(isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            }
            else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * RequestPermission method this will request the permissions using interface {@link RequestPermissionListener}
     */
    @Override
    public void RequestPermission(String[] _requestPermission) {
        // This activity is passed as the listener, so the outcome of the permission request comes
        // back through onSuccess or onFailed.
        handlePermission(this, _requestPermission, this);
    }

    /**
     * {@link RequestPermissionListener#onSuccess()}
     */
    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess ");
        try {
            if (fragment != null) {
                // Once permissions are granted, the current fragment shows its instruction dialog;
                // with no fragment the test ends with 10003 and 118.
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception _exception) {
            buildIndeterminateResult(10003, 118, null, _exception);
        }
    }

    /**
     * {@link RequestPermissionListener#onFailed()}
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A refused permission ends the test with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone ", " ");
        try{
            // Instructions done moves to execution, which launches the NFC test activity.
            initExecutionConfigurations();
        }catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    @Override
    public void ExecutionDone(Object _resultMap) {

    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if(fragment != null) {
            // Shows whatever completeTestResult holds, as set by onActivityResult or by the
            // stored-result path.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int skipCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The skip code from the fragment is passed through as the reason of an indeterminate
        // result.
        buildIndeterminateResult(2, skipCode, null,null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // Unlike the status-stage actions below, the instruction and execution actions build their
        // result without finishing the fragment first.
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
    public void actionRepeat() {
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeat returns to the instruction stage, which runs execution directly if
            // instructions are off.
            initInstructionConfigurations();
        }catch (Exception e){
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if(fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null,e);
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
    public void onBackPressed() {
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
     * {@link androidx.appcompat.app.AppCompatActivity#onActivityResult(int, int, Intent)}
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The test activity's output arrives as the serializable extra "execution_output"
                // and is cast to Result; it may be null.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "completeTestResult  " + (completeTestResult != null ? completeTestResult.toJSON() : null));
                // On abort, a missing result is replaced by one with the test id, reason 106 and
                // test result 0, and close-all results are then set with 147, which ends the flow.
                boolean isAbort = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);

                if (isAbort) {
                    if (completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;
                }

                // Execution modes 1, 5 and 6 confirm the result at once, even a null one. In other
                // modes a null result is an error, a test result of 2 is confirmed at once, and
                // anything else opens the status stage. For example, in mode 3 a result with test
                // result 2 goes to StatusDone.
                if (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 6 || new JsonUtil().getExecutionMode(this) == 5) {
                    StatusDone(completeTestResult);
                } else {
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
                    // A cancelled reply must carry USER_ACTION. "BACK" in any letter case acts as
                    // the back button, and any other value acts as close-all. A missing value, or
                    // an exception while reading it, becomes a fragment error.
                    if (data.getStringExtra("USER_ACTION") != null) {
                        if(data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")) {
                            backPressed();
                        }else{
                            closeAll();
                        }
                    }
                    else{
                        fragmentError(new Exception("result null"));
                    }
                }catch (Exception e){
                    fragmentError(e);
                }
            }
        }

    }

}
