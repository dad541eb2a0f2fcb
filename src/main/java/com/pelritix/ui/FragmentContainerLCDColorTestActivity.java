/*
 * Runs one test screen. It first loads its configuration, then starts in one of three stages: an
 * instruction fragment, an execution stage hosted in a separate activity, or a status fragment.
 * Button clicks, fragment callbacks and permission callbacks move the test between these stages or
 * end it through result builders that are not defined in this class. The execution activity
 * reports back through onActivityResult, which either confirms its result directly or moves to the
 * status fragment. The stages share the inherited fields fragment, testExecution, mTestId,
 * testJson and completeTestResult.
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
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerLCDColorTestActivity extends SDKContainerActivity implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerLcdColor";
    /**
     * This is an instance field, not static. onActivityResult compares against it, so results that
     * come back with any other request code are ignored.
     */
    public final int REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        // Window, toolbar and QCB setup run before the click listeners are wired and before any
        // stage is chosen.
        setUpWindowLayoutInfoListener();
        updateToolBar();
        if (isQCBRunning()) {
            // The listener is set only when isQCBRunning returns true. Otherwise isQCBStarted is
            // not expected to be driven by that communicator.
            QCBCommunicator.getInstance().setListener(this);
        }

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "===initSelf===",
                " TestID " + mTestId);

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

        // Any exception from loading the configuration or picking a stage ends the test with test
        // result 2 and reason 118, so onCreate does not crash.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelft ",
                    " Exception  " + e.getMessage());
            buildIndeterminateResult(2,
                    118, null, e);

        }
    }

    private void launchTest() throws Exception {
        // In BOH mode the test always restarts at instructions and ignores any stored result.
        // Outside BOH mode, a valid stored result skips straight to the status fragment once
        // completeTestResult has been built.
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
    public void isQCBStarted(boolean result) {
        // The gif is hidden only when the start failed and the view exists. A successful start
        // leaves it unchanged.
        if (!result && qcbGif != null) {
            qcbGif.setVisibility(View.GONE);
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed",
                "");
        if (fragment != null)
            fragment.finishFragment();

        // In the CONFIRM and RUN states, back returns to the instruction stage. In SHOW it hands a
        // back result to the caller. In any other state it only closes the current fragment.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2,
                        118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll",
                "");
        if (fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // When the instruction screen is switched off in testJson, no instruction fragment is
        // shown and execution starts at once.
        if(new JsonUtil().isInstructionScreenON(this,testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }
        else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        // The current fragment is closed before the execution activity launches, because execution
        // runs outside this activity's fragment area.
        if (fragment != null)
            fragment.finishFragment();
        setExecutionDefaultConfig();
        clearCurrentResult();
        Intent activityIntent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        // A null intent ends the test with test result 2, reason 118 and a "Configuration error"
        // exception instead of launching anything.
        if(activityIntent != null)
            startActivityForResult(activityIntent, REQUEST_CODE);
        else buildIndeterminateResult(2,
                118,null,new Exception("Configuration error"));
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration",
                "");
        try {
            setStatusDefaultConfig();
            // Stage 2 is the status fragment. Failures here use test result 10003, not 2, unlike
            // most other error paths in this class.
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            buildIndeterminateResult(10003,
                    118, null, e);
        }
    }

    @Override
    public void RequestPermission(final String[] permission) {
        // This activity passes itself as the listener, so onSuccess or onFailed receives the
        // outcome.
        handlePermission(this, permission,this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission",
                    "onSuccess");
            if (fragment != null) {
                // Once permissions are granted, the existing fragment shows its instruction
                // dialog. Without a fragment the test ends with 10003 and 118.
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003,
                        118, null
                        , new Exception("Fragment is null"));
            }

        } catch (Exception e) {
            buildIndeterminateResult(10003,
                    118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission",
                "onFailed");
        if (fragment != null)
            fragment.finishFragment();
        // A permission failure ends the test with reason 107 and no exception attached.
        buildIndeterminateResult(2,
                107, null, null);
    }

    /**
     * This stays empty because execution results arrive through onActivityResult from the activity
     * started in initExecutionConfigurations.
     */
    @Override
    public void ExecutionDone(Object result) {

    }

    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2,
                    118, null, e);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone",
                "");
        if (fragment != null)
            fragment.finishFragment();
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult",
                "");
        if (fragment != null)
            fragment.showResult(completeTestResult);
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2,
                reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // BOH mode is checked here through JsonUtil rather than isBOHMode(). In BOH mode the fail
        // is built as a status result, otherwise as a test result.
        if (new JsonUtil().isBOHMode(this))
            buildFailResultForTestStatus(reasonCode);
        else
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
        // Unlike actionIFail and actionEFail, the status actions close the fragment before
        // building their result.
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

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2,
                118, null, e);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null)
                fragment.finishFragment();
            // Repeat restarts the flow from the instruction stage, which may go straight on to
            // execution when instructions are switched off.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2,
                    118, null, e);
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

    /**
     * The system back action is swallowed. Navigation back happens only through the toolbar title,
     * which calls backPressed.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult",
                "requestCode,resultCode "+requestCode+" "+resultCode);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK, a fatal dialog response closes everything and no result is
                // inspected.
                if (data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false))
                    closeAll();
                else {
                    if (data.getSerializableExtra("execution_output") != null) {
                        if (data.getSerializableExtra("execution_output") instanceof Result) {
                            Result execConfirmResult =
                                    (Result) data.getSerializableExtra("execution_output");
                            Log.e("DSDK-6641", "LCD Container onAct result " + execConfirmResult.toJSON());

                            // A Result whose test result is 2, or whose reason code is 151, is
                            // confirmed directly. For example, test result 1 with reason 20 fails
                            // both checks and goes to the status fragment instead.
                            if (execConfirmResult.getTestResult() == 2
                                    || execConfirmResult.getReasonCode() ==
                                    151) {
                                setTestConfirmResult(execConfirmResult);
                            } else {
                                initStatusConfiguration();
                            }
                        } else {
                            // An output that is not a Result still leads to the status fragment.
                            initStatusConfiguration();
                        }
                    } else {
                        // A missing output likewise still leads to the status fragment.
                        initStatusConfiguration();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                try {
                    // With RESULT_CANCELED, a USER_ACTION of "BACK" in any letter case goes back,
                    // and any other non-null value closes all. A missing value, or a null data
                    // intent that throws here, is reported through fragmentError.
                    if (data.getStringExtra("USER_ACTION") != null) {
                        if (data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK"))
                            backPressed();
                        else {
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
