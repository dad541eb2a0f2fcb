/*
 * Runs a two-part test whose execution happens in a separate activity started for a result, while
 * this container shows the instruction and status fragments around it. onCreate calls initSelf,
 * and launchTest then picks the first phase. The instruction phase leads to
 * initExecutionConfigurations, which launches the execution activity. onActivityResult sends its
 * outcome to StatusDone, the status fragment, fragmentError, backPressed or closeAll. The methods
 * share the inherited fragment, testExecution and completeTestResult, plus closeAllResult, so each
 * phase change finishes the current fragment before the next one is shown or the result is
 * confirmed.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;

import java.util.ArrayList;

//
// This Class runs the volume key and back camera test in an execution activity
//
public class FragmentContainerVolumeAutoBackCameraTestActivity
        extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    /**
     * Filled only from the "DATA" extra of a cancelled execution activity and never cleared, so
     * once it is set, every later closeAll forwards it with reason 147 instead of the default
     * close-all results.
     */
    public Result closeAllResult;
    public static final String TAG = "ContainerVolCam";
    /**
     * Pairs the startActivityForResult call in initExecutionConfigurations with onActivityResult;
     * results arriving with any other request code are ignored there.
     */
    public final int REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    @Override
    public void ExecutionDone(Object object) {
        // Not Required
    }

    /**
     * Initialization method which sets listener and
     * configurations. It is called from onCreate
     */
    private void initSelf() {
        updateToolBar();
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        /*
          This listener performs closeAll event
         */
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeAll();
            }
        });
        // Any exception from configuration or launch ends the test at once as indeterminate (2)
        // with reason 118 and the exception attached.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * This method lets the
     * execution class to specify which phase
     * needs to be shown first
     *
     * @throws Exception
     */
    private void launchTest() throws Exception {
        // BOH mode always starts from the instruction phase and ignores any stored result;
        // otherwise a valid stored result skips execution and goes straight to the status phase.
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

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Back from the CONFIRM or RUN phase restarts at the instruction phase, which may relaunch
        // execution directly when the instruction screen is off; only SHOW reports a back-press
        // result, and any other state just finishes the fragment.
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
    public void RequestPermission(String[] permissionStrings) {
        // Passes this activity as the listener, so the permission outcome comes back through
        // onSuccess or onFailed below.
        handlePermission(this, permissionStrings, this);
    }

    /**
     * A granted permission returns to the instruction dialog; a null fragment ends the test as
     * 10003 with reason 118.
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
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * A denial takes the same path as success: it reopens the instruction dialog rather than
     * failing the test, so the fragment decides what follows.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null) {
            fragment.showInstructionDialog();
        } else {
            buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
        }
    }

    /**
     * Override closeAll() and handle it
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        if (closeAllResult != null) {
            setCloseAllResults(closeAllResult, 147);
        } else {
            setCloseAllResults();
        }
    }

    /**
     * This method lets the
     * execution class to initialize
     * Instruction configuration
     *
     * @throws Exception throws exception
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        // The instruction flag is read from testJson; when it is off, the instruction screen is
        // skipped and the execution activity starts at once.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * This method lets the
     * execution class to initialize
     * Execution configuration
     *
     * @throws Exception throws exception
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // The fragment is finished before control leaves for the external execution activity, so
        // no stale fragment stays behind it.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // A null intent means the builder has nothing to launch for this mTestId and testJson;
        // this is reported as indeterminate (2) with reason 118 and "Configuration error".
        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    /**
     * This method lets the
     * execution class to initialize
     * Status configuration
     * After the execution is ended
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // In BOH mode no status screen is shown and completeTestResult is confirmed directly,
            // even if it is null.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * This method lets the
     * status Fragment confirm the given result
     *
     * @param testresult testresult object Result class
     */
    @Override
    public void StatusDone(Result testresult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(testresult);
    }

    /**
     * This method lets the
     * current Fragment show the test result
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * This method lets the
     * execution Fragment to select Skip
     */
    @Override
    public void actionSkip(int resultcode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The resultcode argument is ignored; skip always confirms the fixed pair built by
        // buildPairResult without going through a status screen.
        buildPairResult();
        setTestConfirmResult(completeTestResult);
    }

    /**
     * This method lets the
     * instruction Fragment to select Fail
     */
    @Override
    public void actionIFail(int resultcode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(resultcode);
    }

    /**
     * This method lets the
     * execution Fragment to select Pass
     */
    @Override
    public void actionEPass(int resultcode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(resultcode);
    }

    /**
     * This method lets the
     * execution Fragment to select Fail
     */
    @Override
    public void actionEFail(int resultcode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(resultcode);
    }

    /**
     * This method lets the
     * status Fragment to select Fail
     */

    @Override
    public void actionSFail(int resultcode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(resultcode);
    }

    /**
     * This method lets the
     * status Fragment to select Pass
     */

    @Override
    public void actionSPass(int resultcode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(resultcode);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

    /**
     * This method lets the
     * execution Fragment to repeat the last action
     */
    @Override
    public void actionRepeat() {
        // Repeat goes back through the instruction phase, so with the instruction screen off it
        // relaunches the execution activity straight away.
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
    public void InstructionDone() {
        try {
            // Instruction completion moves on to execution; a failure to build or launch the
            // intent ends the test as indeterminate 2/118.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Builds two sub-results, test ids 4004 and 8003, each indeterminate (2) with reason 117 and
     * no data or exception, and wraps them through ResultBuilder with 10001, 10001 and mTestId
     * into completeTestResult.
     */
    private void buildPairResult() {
        // Building volume key result
        Result volumeDownResult = new Result();
        volumeDownResult.setTestId(4004);
        volumeDownResult.setTestResult(2);
        volumeDownResult.setReasonCode(117);
        volumeDownResult.setData(null);
        volumeDownResult.setException(null);

        // Building camera result
        Result cameraResult = new Result();
        cameraResult.setTestId(8003);
        cameraResult.setTestResult(2);
        cameraResult.setReasonCode(117);
        cameraResult.setData(null);
        cameraResult.setException(null);

        ArrayList<Result> resultList = new ArrayList<>();
        resultList.add(volumeDownResult);
        resultList.add(cameraResult);
        completeTestResult = new ResultBuilder().getResult(10001, 10001, resultList, null, mTestId);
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
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", " requestCode resultCode" + requestCode + " " + resultCode);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                completeTestResult = (Result) intent.getSerializableExtra("execution_output");
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "completeTestResult " + (completeTestResult != null ? completeTestResult.toJSON() : null));
                // With FATAL_DIALOG_RESPONSE set, a missing output becomes a fail (0) with reason
                // 106 for mTestId, and close-all results are sent with 147, which ends the flow.
                if (intent.getBooleanExtra("FATAL_DIALOG_RESPONSE", false)) {
                    if (completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;
                }
                // Execution modes 1, 5 and 6 confirm the returned result directly, even a null
                // one. Other modes send a null result to fragmentError, confirm an indeterminate
                // (2) result directly, and show the status screen for anything else. For example,
                // mode 3 with testResult 1 goes to initStatusConfiguration.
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
            } else {
                // Only RESULT_CANCELED is handled here; any other non-OK result code is ignored,
                // which leaves the container waiting.
                if (resultCode == RESULT_CANCELED) {
                    try {
                        // A USER_ACTION of "BACK", in any letter case, is handled as a back press.
                        // Any other value is handled as close-all, using the returned "DATA"
                        // result when present. A missing USER_ACTION becomes a fragment error.
                        if (intent.getStringExtra("USER_ACTION") != null) {
                            String result = intent.getStringExtra("USER_ACTION");
                            if (result.equalsIgnoreCase("BACK")) {
                                backPressed();
                            } else {
                                if (intent.getSerializableExtra("DATA") != null) {
                                    closeAllResult = (Result) intent.getSerializableExtra("DATA");
                                }
                                closeAll();
                            }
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

    /**
     * The system back key is swallowed; back handling runs only through backPressed, from the
     * toolbar or from a "BACK" user action returned by the execution activity.
     */
    @Override
    public void onBackPressed() {
        //Not required
    }
}
