/*
 * Runs one manual front-video test inside the SDK container activity: it shows an instruction
 * fragment when the test JSON enables one, starts the execution activity for a result, and then
 * shows a status fragment or posts the result straight away. Fragment callbacks and the child
 * activity's reply send control back through initInstructionConfigurations,
 * initExecutionConfigurations and initStatusConfiguration, so the same test can loop from
 * instructions to execution to status and back again. The state comes from the base class:
 * fragment, testExecution, completeTestResult, mTestId and testJson. Exceptions raised on these
 * paths end in buildIndeterminateResult instead of crashing the activity.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerManualFrontVideoActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerManualFrontVideo";


    /**
     * onActivityResult checks for this code, so replies for any other request are ignored.
     */
    public final int REQUEST_CODE = 101;
    /**
     * Holds the "file_path" extra from a resultCode 8013 reply; StatusShowResult passes it to the
     * fragment when completeTestResult is null.
     */
    public String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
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

    /**
     * The empty body means the system back press does nothing. Back navigation happens only
     * through the toolbar title's click handler and a BACK action returned by the child activity.
     */
    @Override
    public void onBackPressed() { }

    /**
     * The click handlers are registered before the configuration steps, so back and close-all
     * still work when launchTest fails.
     */
    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " TestID " + mTestId);
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });

        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });

        // Any exception from configuration or launch becomes an indeterminate result with reason
        // 118 instead of leaving an empty screen.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception excp) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excep  " + excp.getMessage());
            buildIndeterminateResult(2, 118, null, excp);
        }


    }

    /**
     * When isBOHMode is true the test always starts from instructions. Otherwise, if a valid
     * result already exists, that result is built and the status screen is shown without running
     * the test again.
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

    /**
     * The current fragment is finished first. In CONFIRM or RUN the flow goes back to
     * instructions, in SHOW a back-press result is posted, and in any other state nothing more
     * happens.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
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
     * When the instruction screen is off in testJson, the flow goes straight to execution. The
     * fragment index used here is 0, while initStatusConfiguration uses 2.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "");
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * The current result is cleared before launch, so a result from an earlier run cannot reach
     * the status step. A null intent from the builder becomes an indeterminate result.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        clearCurrentResult();
        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    /**
     * In BOH mode the status screen is skipped and completeTestResult is confirmed directly.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception excp) {
            buildIndeterminateResult(10003, 118, null, excp);
        }
    }

    @Override
    public void ExecutionDone(Object object) {

    }

    /**
     * This activity is passed as the listener, so the permission outcome comes back through
     * onSuccess or onFailed.
     */
    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, FragmentContainerManualFrontVideoActivity.this);
    }

    /**
     * Once permission is granted, the instruction dialog opens on the current fragment. With no
     * fragment, an indeterminate result with code 10003 is posted instead.
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception excp) {
            buildIndeterminateResult(10003, 118, null, excp);
        }
    }

    /**
     * A refused permission finishes the fragment and ends the test as indeterminate with reason
     * 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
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
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    /**
     * After a resultCode 8013 reply completeTestResult is null, so the fragment receives filePath
     * instead of a parsed result.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");

        if (fragment != null) {
            if (completeTestResult != null) {
                fragment.showResult(completeTestResult);
            } else {
                fragment.updateData(filePath);
            }
        } else {
            buildIndeterminateResult(10003, 118, null, null);
        }

    }

    /**
     * The caller's code becomes the reason of the indeterminate result.
     */
    @Override
    public void actionSkip(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, code, null, null);
    }

    /**
     * Unlike actionSFail and actionSPass, this method and actionEFail and actionEPass leave the
     * current fragment open.
     */
    @Override
    public void actionIFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(code);
    }

    @Override
    public void actionEPass(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(code);
    }

    @Override
    public void actionEFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(code);
    }

    @Override
    public void actionSFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(code);
    }

    @Override
    public void actionSPass(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(code);
    }

    @Override
    public void fragmentError(Exception excp) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, excp);
    }

    /**
     * Repeat finishes the fragment and restarts from instructions, and initExecutionConfigurations
     * clears the old result.
     */
    @Override
    public void actionRepeat() {
        try {
            if (fragment != null)
                fragment.finishFragment();
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    /**
     * Only REQUEST_CODE replies are handled, and only resultCode 8013, RESULT_OK and
     * RESULT_CANCELED. Any other result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode,resultCode " + requestCode+","+resultCode);

        if (requestCode == REQUEST_CODE) {
            // Code 8013 carries a file path instead of a Result. completeTestResult is cleared so
            // the status screen shows that file.
            if (resultCode == 8013) {
                if (data != null) {
                    filePath = data.getStringExtra("file_path");
                    completeTestResult = null;
                    initStatusConfiguration();
                } else {
                    buildIndeterminateResult(10003, 118, null, null);
                }
            } else if (resultCode == RESULT_OK) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", " testID " + mTestId);
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                boolean bOpt = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);
                // Fatal dialog response: close all, with a failed result if none was returned
                if (bOpt) {
                    // The fallback result carries the test id, reason 106 and test result 0, so
                    // close-all always has a result to report.
                    if (completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;
                }
                // In execution modes 1, 5 and 6 the result is confirmed at once, even when it is
                // null. In other modes a null result becomes indeterminate, test result 2 is
                // confirmed directly, and any other value goes to the status screen. For example,
                // mode 3 with test result 1 calls initStatusConfiguration.
                if (new JsonUtil().getExecutionMode(this) == 1 ||
                        new JsonUtil().getExecutionMode(this) == 6 ||
                        new JsonUtil().getExecutionMode(this) == 5) {
                    StatusDone(completeTestResult);
                } else {
                    if (completeTestResult == null) {
                        buildIndeterminateResult(2, 118, null, new Exception("result null"));
                    } else if (completeTestResult.getTestResult() == 2) {
                        StatusDone(completeTestResult);
                    } else {
                        initStatusConfiguration();
                    }
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                // USER_ACTION is matched ignoring case: BACK goes to backPressed, REPEAT goes to
                // actionRepeat, and any other string goes to closeAll. A missing action ends in
                // fragmentError. A null data intent throws inside the try block and also ends in
                // fragmentError.
                try {
                    if (data.getStringExtra("USER_ACTION") != null) {
                        String action = data.getStringExtra("USER_ACTION");
                        if (action.equalsIgnoreCase("BACK")) {
                            backPressed();
                        } else if (action.equalsIgnoreCase("REPEAT")) {
                            actionRepeat();
                        } else {
                            closeAll();
                        }
                    } else {
                        fragmentError(new Exception("result null"));
                    }
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "excp " + e.getMessage());
                    fragmentError(e);
                }

            }
        }
    }
}
