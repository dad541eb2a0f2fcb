/*
 * Runs one manual test inside the SDK container screen, with the test itself carried out by a
 * separate activity started for a result. On creation it wires the toolbar's back and close-all
 * buttons, loads the configuration and chooses a starting stage: the instruction screen (screen
 * type 0), or the status screen (screen type 2) when a valid stored result exists outside BOH
 * mode. initExecutionConfigurations starts the external activity with REQUEST_CODE, and
 * onActivityResult routes what comes back to a confirmed result, the status screen, or the back,
 * repeat or close-all actions. The callbacks share fragment, testExecution, completeTestResult,
 * mTestId and testJson, and most of them finish the current fragment before changing screens or
 * reporting a result.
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

public class FragmentContainerManualBackVideoActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerManualBackVid";

    /**
     * onActivityResult ignores every result whose request code is not this value.
     */
    public final int REQUEST_CODE = 101;
    /**
     * Set only from the "file_path" extra of a result with code 8013, and read by StatusShowResult
     * when no result object is held.
     */
    public String filePath;

    /**
     * Left empty so the system back key does nothing; back navigation happens only through the
     * toolbar title's listener, which calls backPressed.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * If initConfigurations or launchTest throws, the test ends with an indeterminate result
     * (codes 2 and 118) that carries the exception.
     */
    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "");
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
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf " , "Excep  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts at the instruction stage, even when a stored result exists. Otherwise
     * a valid stored result is rebuilt and goes straight to the status stage, and without one the
     * test starts at the instruction stage.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    /**
     * The fragment is finished first. CONFIRM and RUN return to the instruction stage, SHOW
     * reports a back-press result, and any other testExecution value only finishes the fragment.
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
     * When testJson turns the instruction screen off, the instruction fragment is skipped and
     * execution starts at once.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * No execution fragment is shown here: the fragment is finished, the defaults are set and the
     * current result is cleared, and then the builder's intent for mTestId is started. A null
     * intent ends the test as indeterminate with "Configuration error".
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        clearCurrentResult();
        ActivityIntentBuilder builder = new ActivityIntentBuilder(this);
        Intent intent = builder.getIntent(mTestId, testJson);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    /**
     * BOH mode confirms completeTestResult directly and skips the status screen. A failure ends as
     * indeterminate with code 10003 rather than 2.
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
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // Passes this activity twice, the second time as the listener argument.
        handlePermission(this, permissions, this);
    }

    /**
     * Runs after a permission request succeeds and asks the current fragment to show its
     * instruction dialog. With no fragment, the test ends as indeterminate with code 10003.
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSuccess", "");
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
     * A refused permission ends the test as indeterminate with 107 in place of the usual 118.
     */
    @Override
    public void onFailed() {
        if (fragment != null) {
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFailed", "");
        buildIndeterminateResult(2, 107, null, null);
    }

    /**
     * Left empty because execution output reaches this screen through onActivityResult instead.
     */
    @Override
    public void ExecutionDone(Object obj) {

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

    /**
     * Finishes the fragment and then hands the given result, as it is, to setTestConfirmResult.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    /**
     * A held result object takes priority. The recorded filePath is used only when
     * completeTestResult is null, and filePath itself stays null unless a result with code 8013
     * set it.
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
     * userData takes the place of the 118 that the other indeterminate calls pass.
     */
    @Override
    public void actionSkip(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, userData, null, null);
    }

    @Override
    public void actionIFail(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(userData);
    }

    @Override
    public void actionEPass(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(userData);
    }

    @Override
    public void actionEFail(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(userData);
    }

    @Override
    public void actionSFail(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(userData);
    }

    @Override
    public void actionSPass(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(userData);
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
     * Returns to the instruction stage, which goes straight back into execution when instructions
     * are turned off.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode, resultCode " + requestCode + " " + resultCode);

        if (requestCode == REQUEST_CODE) {
            // -1 is Activity.RESULT_OK.
            if (resultCode == -1) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", " testID " + mTestId);

                // The result is read before the fatal flag is checked, so a result that came back
                // with a fatal response is closed as it is.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                boolean fatalStatus = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);

                // On a fatal response with no result, one is built with reason 106 and test result
                // 0 and closed with 147. Processing then stops without the mode check below.
                if (fatalStatus) {
                    if(completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;
                }

                // In execution modes 1, 5 and 6, whatever completeTestResult holds, null included,
                // is confirmed directly. In other modes a null result is indeterminate, test
                // result 2 is confirmed, and any other value opens the status stage; for example,
                // mode 3 with test result 1 leads to initStatusConfiguration.
                if(new JsonUtil().getExecutionMode(this) == 1
                        || new JsonUtil().getExecutionMode(this) == 6
                        || new JsonUtil().getExecutionMode(this) == 5) {
                    StatusDone(completeTestResult);
                } else if(completeTestResult == null) {
                    buildIndeterminateResult(2, 118, null, new Exception("result null"));
                } else if(completeTestResult.getTestResult() == 2) {
                    StatusDone(completeTestResult);
                } else {
                    initStatusConfiguration();

                }
            } else if(resultCode == 8013) {
               // A recording was returned: show the status screen for the captured file
               if(data != null) {
                   filePath = data.getStringExtra("file_path");
                   // Clearing the result makes StatusShowResult fall back to the returned file
                   // path.
                   completeTestResult = null;
                   initStatusConfiguration();
               } else {
                   buildIndeterminateResult(10003, 118, null, null);
               }
            } else if(resultCode == 0) {
                try {
                    if(data.getStringExtra("USER_ACTION") != null) {
                        String action = data.getStringExtra("USER_ACTION");
                        if( action.equalsIgnoreCase("BACK")) {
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
