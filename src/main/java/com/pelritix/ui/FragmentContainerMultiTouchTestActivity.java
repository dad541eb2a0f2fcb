/*
 * Runs one test inside a container activity. The steps are an optional instruction fragment, then
 * the test's own activity started for result, then a status step, with fragment callbacks and
 * onActivityResult moving between them. Startup either reuses a valid stored result and goes to
 * status, or starts at instructions; BOH mode never reuses a stored result. Outcomes go to
 * inherited helpers: StatusDone goes through setTestConfirmResult, back from SHOW through
 * setBackPressResult, and close all and fatal dialogs through setCloseAllResults. The execution
 * mode read from JsonUtil decides whether a returned result skips the status step.
 */
package com.pelritix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerMultiTouchTestActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerMultiTouch";
    /**
     * Request code for the test activity started in initExecutionConfigurations; onActivityResult
     * handles only results carrying this code.
     */
    public final int REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID " + mTestId);
        // The back title and close-all button are wired before the test starts, so both respond
        // from the first screen shown.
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

        // initConfigurations must run before launchTest. An exception from either ends the test as
        // indeterminate with result value 2 and reason 118.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Outside BOH mode, a valid stored result is loaded and shown on the status step, skipping
     * instructions and execution. Otherwise the flow starts at instructions, which may go on to
     * execution directly.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            } else
                initInstructionConfigurations();
        }

    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // During CONFIRM or RUN, back restarts from the instruction step. During SHOW the outcome
        // goes to setBackPressResult. Any other testExecution value only finishes the fragment.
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

    @Override
    public void initInstructionConfigurations() throws Exception {
        JsonUtil jsonUtil = new JsonUtil();
        // When the test JSON turns the instruction screen off, this skips straight to launching
        // the test activity.
        if (jsonUtil.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // The fragment is finished before the test activity starts, since that activity's outcome
        // returns through onActivityResult.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        ActivityIntentBuilder intentBuilder = new ActivityIntentBuilder(this);
        Intent intent = intentBuilder.getIntent(mTestId, testJson);
        // A null intent means the test cannot be started; it is reported as indeterminate with a
        // Configuration error exception.
        if (intent != null)
            startActivityForResult(intent, REQUEST_CODE);
        else
            buildIndeterminateResult(2, 118,
                    null, new Exception("Configuration error"));
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // BOH mode hands completeTestResult to setTestConfirmResult without showing the status
            // fragment. A failure here reports 10003 as the result value, not the 2 used on the
            // other error paths.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003,
                    118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is the callback, so the outcome of the request comes back as onSuccess or
        // onFailed.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (fragment != null) {
                // Once permission is granted, the fragment shows its instruction dialog. With no
                // fragment, the test ends as indeterminate with result value 10003.
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003,
                        118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        // A denied permission finishes the fragment and then ends the test with reason 107 and no
        // exception.
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object resultObject) {
    }

    @Override
    public void StatusDone(Result testResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The status result is passed to the inherited setTestConfirmResult instead of being built
        // into a Result here.
        setTestConfirmResult(testResult);
    }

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
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // The instruction and execution actions leave the fragment in place, while actionSFail and
        // actionSPass finish it before reporting.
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
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,
                118, null, e);

    }

    /**
     * Restarts from the instruction step. An exception ends the test as indeterminate.
     */
    @Override
    public void actionRepeat() {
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
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode, resultCode " + requestCode + "," + resultCode);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The test activity returns its Result under execution_output; it may be absent,
                // which the fatal-dialog branch below handles.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                boolean fatalDialogResponse = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);
                // A fatal-dialog response reports only through setCloseAllResults with reason
                // 147.
                if (fatalDialogResponse) {
                    // Without a returned Result, a fail result (0) with reason 106 is made for
                    // mTestId; it carries no data map.
                    if (completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;
                }
                // Execution modes 1, 6 and 5 always send the returned result to StatusDone. Other
                // modes do so only for result value 2, and otherwise show the status step first.
                // For example, mode 3 with result 1 goes to initStatusConfiguration, while mode 5
                // with result 1 goes straight to StatusDone.
                if (new JsonUtil().getExecutionMode(this) != 1
                        && new JsonUtil().getExecutionMode(this) != 6
                        && new JsonUtil().getExecutionMode(this) != 5) {
                    if (completeTestResult.getTestResult() == 2) {
                        StatusDone(completeTestResult);
                    } else {
                        initStatusConfiguration();
                    }
                } else {
                    StatusDone(completeTestResult);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // "BACK" in any letter case means back. Any other value, or none, is handled as close all.
                String action = data != null ? data.getStringExtra("USER_ACTION") : null;
                if ("BACK".equalsIgnoreCase(action)) {
                    backPressed();
                } else
                    closeAll();
            }
        }
    }

    /**
     * Left empty so the system back key does nothing; back is reached only through the toolbar
     * title and through a cancelled test activity.
     */
    @Override
    public void onBackPressed() {
    }
}
