/*
 * Runs a single test through instruction, execution and status stages, with the same launch logic,
 * stage switching and completeTestResult handling as the paired variant. Instruction-fail reports
 * a fail result directly instead of opening the status screen. Skip reports an indeterminate
 * result carrying the caller's reason. A permission denial ends the test. If the execution
 * activity's reply carries a true FATAL_DIALOG_RESPONSE flag, the test goes straight to close-all
 * before any mode-based routing.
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

public class FragmentContainerTouchTestActivity  extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {
    public static final String TAG = "ContainerTouch";
    /**
     * Matches the request code checked in onActivityResult; replies with any other code are not
     * handled.
     */
    public final int REQUEST_CODE = 101;

    public FragmentContainerTouchTestActivity() {
    }

    /**
     * Left empty because execution output arrives through onActivityResult instead.
     */
    @Override
    public void ExecutionDone(Object data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "initSelf",
                "");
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
        // If configuration or launch throws, the test ends with an indeterminate result using
        // codes 2 and 118, so the activity never stays without a stage.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,
                    Log.ERROR,
                    TAG,
                    "onCreate ",
                    " Exception  "+e.getMessage());

            buildIndeterminateResult(2, 118, null, e);
        }


    }


    /**
     * BOH mode always starts from instructions. Otherwise, an already valid result is rebuilt and
     * goes straight to the status stage.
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


    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "backPressed",
                "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Back from confirm or run restarts at the instruction stage, and back from show reports a
        // back-press result. Any other state only finishes the fragment.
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
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "closeAll",
                "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "initInstructionConfigurations",
                "");

        // With the instruction screen off in the test's JSON, this goes straight to execution, so
        // callers may end up starting the execution activity.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {

            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "initExecutionConfigurations",
                "");


        // The current fragment is finished before the execution activity is launched, so it does
        // not remain underneath.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        Intent intent = new ActivityIntentBuilder(this)
                .getIntent(mTestId, testJson);

        // A null intent means no activity matches mTestId and testJson, and the test ends with a
        // "Configuration error" indeterminate result.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "initStatusConfiguration",
                "");
        try {
            // In BOH mode the stored result is confirmed immediately; otherwise the status
            // fragment (stage 2) is shown to the user.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            // Status failures use code 10003, unlike the 2 used on the instruction and execution
            // paths.
            buildIndeterminateResult(10003, 118, null, e);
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
    public void RequestPermission(String[] permission) {
        handlePermission(this, permission, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this,
                    Log.INFO,
                    TAG,
                    "RequestPermission onSuccess",
                    "");
            // Permission granted: the instruction dialog is shown again. A missing fragment ends
            // the test with an indeterminate result using code 10003.
            if(fragment != null){
                fragment.showInstructionDialog();
            }else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,
                    Log.INFO,
                    TAG,
                    "RequestPermission onSuccess",
                    "Exception "+e.getMessage());
            buildIndeterminateResult(10003, 118,
                    null,
                    e);

        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "RequestPermission onFailed",
                " ");
        // Unlike a granted permission, a denial finishes the fragment and ends the test.
        if(fragment != null) {
            fragment.finishFragment();
        }
        // Ends the test as indeterminate with reason 107 and no exception attached.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "InstructionDone",
                " ");
        // Runs when the instruction stage completes and starts the execution stage.
        try {
            // Exceptions while starting execution end the test with an indeterminate result.
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "StatusDone",
                "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Confirms the result argument, which on the execution path is the deserialized output and
        // may be null.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "StatusShowResult",
                "");
        if (fragment != null) {
            // Shows the current completeTestResult, which stays null until execution returns or a
            // result is built.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "actionSkip",
                "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Skip reports an indeterminate result with the caller's reason instead of the fixed 118.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "actionIFail",
                "");
       // Instruction-fail builds a fail result directly; the fragment is not finished here and no
       // status screen follows.
       buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "actionEPass",
                "");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "actionEFail",
                "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "actionSFail",
                "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "actionSPass",
                "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "fragmentError",
                "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118,
                null,
                e);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this,
                Log.INFO,
                TAG,
                "actionRepeat",
                " ");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeating always goes back through the instruction check, so with instructions
            // turned off a repeat relaunches the execution activity.
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Left empty, so the system back key is ignored; only the toolbar title triggers backPressed.
     */
    @Override
    public void onBackPressed() {

    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and result codes other than RESULT_OK or RESULT_CANCELED, are
        // ignored.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                LoggerSDK.getInstance().log(this,
                        Log.INFO,
                        TAG,
                        "onActivityResult",
                        " testID " + mTestId );

                // The deserialized output overwrites completeTestResult and may be null when the
                // extra is missing.
                completeTestResult = (Result) data.getSerializableExtra("execution_output");

                // Defaults to false when the flag is absent, so routing then proceeds by execution
                // mode.
                boolean isFailed = data.getBooleanExtra("FATAL_DIALOG_RESPONSE",false );
                // After close-all is reported here, the flow ends.
                if(isFailed){

                    // Fatal dialog: make sure a failed result exists before reporting close-all
                    if(completeTestResult == null){
                        // For example, a fatal flag with no output extra produces a Result for
                        // mTestId with result 0 and reason 106, which is then reported with
                        // close-all code 147.
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult, 147);
                    return;
                }


                // Modes 1, 5 and 6 pass the result to StatusDone even when it is null. In other
                // modes a null result is indeterminate, result type 2 is confirmed at once, and
                // any other type opens the status stage.
                if(new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 6
                || new JsonUtil().getExecutionMode(this) == 5 ){
                    StatusDone(completeTestResult);
                }else{
                    if(completeTestResult == null) {
                        buildIndeterminateResult(2, 118, null, new Exception("result null"));
                    } else if(completeTestResult.getTestResult() == 2) {
                        StatusDone(completeTestResult);
                    }else{
                        initStatusConfiguration();
                    }
                }

            } else if (resultCode == RESULT_CANCELED) {

                // Checks data for null before reading USER_ACTION, so a cancel without data goes
                // to fragmentError. A USER_ACTION of "BACK" in any case means back, and any other
                // value means close-all.
                if (data != null && data.getStringExtra("USER_ACTION") != null) {
                    if (data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")) {
                        backPressed();
                    } else {
                        closeAll();
                    }
                } else {
                    fragmentError(new Exception("result null"));
                }

            }
        }
    }
}
