/*
 * Runs a screen-crack test inside the SDK container activity. At startup it either shows an
 * instruction fragment, starts the test activity, or goes straight to a stored result. Control
 * passes from initSelf to launchTest and then to the instruction step or to buildResultForTest
 * followed by initStatusConfiguration. Test activities are started for result under REQUEST_CODE,
 * and onActivityResult dispatches on the returned code: it relaunches the run activity, goes back
 * to instructions, or stores completeTestResult and forwards it to StatusDone or the status step.
 * Failures at each stage end in buildIndeterminateResult.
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
import com.pelritix.mirrortestv2.helpers.ChildTestHelper;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.testlogic.ui.ScreenDamageTestResultActivity;
import com.pelritix.testlogic.ui.ScreenDamageTestRunActivity;

public class FragmentContainerScreenCrackDetectionTest extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerScreenCrack";
    /**
     * Passed unchanged to ScreenDamageTestResultActivity as the "FilePath" extra when the status
     * screen is opened.
     */
    public String filepath;
    /**
     * Stays -1 unless the launch intent carries a three-element "extra_input" array; a value of 3
     * forces the instruction flow even when a valid stored result exists.
     */
    public int testState = -1;
    /**
     * Shared by the test activity and ScreenDamageTestRunActivity, so results from both land in
     * the same branch of onActivityResult and are told apart only by result code.
     */
    public final int REQUEST_CODE = 101;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();
        if (getIntent() != null) {
            // The extra is cast to Object[], and testState is taken only from an array of exactly
            // three elements, reading index 2 as an Integer; any other length leaves testState at
            // -1.
            Object[] extra_inputs = (Object[]) getIntent().getSerializableExtra("extra_input");
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "objects length " + extra_inputs.length);
            if (extra_inputs.length == 3) {
                testState = (Integer) extra_inputs[2];
            }
        }

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "===initSelf===", "");

        // The toolbar back row and the close-all button route into the same handlers used by the
        // rest of the flow, so their behaviour depends on the current testExecution state.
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

        // Configuration loading and test launch share one handler, so an exception from either one
        // ends the test with an indeterminate result that carries the exception.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + ex.getMessage());
            buildIndeterminateResult(2, 118, null, ex);
        }
    }

    /**
     * Chooses the first screen. BOH mode always starts at instructions. Otherwise testState 3 also
     * starts at instructions, and only after that is a stored result checked. For example,
     * testState -1 with a valid stored result builds that result and shows the status screen
     * without running the test again.
     */
    private void launchTest() throws Exception {
        if (isBOHMode()) {
            this.initInstructionConfigurations();
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "launchTest testState " + testState);
            if (testState == 3) {
                this.initInstructionConfigurations();
            } else {
                if (isValidResultPresent()) {
                    buildResultForTest();
                    initStatusConfiguration();
                } else {
                    this.initInstructionConfigurations();
                }
            }
        }
    }
    @Override
    public void ExecutionDone(Object object) {

    }

    @Override
    public void backPressed() {
        // During CONFIRM or RUN, going back restarts from the instruction step. During SHOW it
        // reports a back-press result. In any other state the press does nothing.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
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
        // Stops the logic class before recording close-all results, so no running step can report
        // after the container has closed.
        terminateLogicClassExecution();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // When the test JSON enables the instruction screen, the fragment is shown at index 0 and
        // execution waits for InstructionDone; otherwise execution starts at once.
        if (new JsonUtil().isInstructionScreenON(this, this.testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        setExecutionDefaultConfig();

        // The builder picks the activity from mTestId and the test JSON; a null intent means
        // nothing matched, which is reported as a configuration error.
        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, this.testJson);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
        }
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");

        try {

            if (!isBOHMode()) {
                setStatusDefaultConfig();
                // Tells the result activity whether a next step follows: 0 when next is enabled, 1
                // otherwise.
                int flowTransferState = isNextEnabled() ? 0 : 1;
                Intent intent = new Intent(this, ScreenDamageTestResultActivity.class);
                Bundle options = new Bundle();
                options.putInt("testId", mTestId);
                options.putInt("flow", flowTransferState);
                // The result is sent as a JSON string and is left out when there is no result yet,
                // so the result activity must cope with a missing "result" extra.
                if (completeTestResult != null) {
                    Log.e("SCREEN_CHECK", "initStatusConfiguration confirmResult != null");
                    Log.e("SCREEN_CHECK", "initStatusConfiguration confirmResult " + completeTestResult.toJSON());
                    options.putString("result", completeTestResult.toJSON().toString());
                }
                options.putString("FilePath", filepath);
                intent.putExtras(options);
                startActivity(intent);
                // Ends this container once the result activity has been started, so it does not
                // stay on the back stack.
                finish();
            } else {
                // In BOH mode no result activity is opened; the result is set on the container
                // directly.
                setTestConfirmResult(completeTestResult);
            }
        } catch (Exception except) {
            except.printStackTrace();
            buildIndeterminateResult(10003, 118, null, except);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            // Any exception while showing the instruction dialog ends the test as indeterminate.
            fragment.showInstructionDialog();
        } catch (Exception except) {
            buildIndeterminateResult(10003, 118, null, except);
        }
    }

    @Override
    public void onFailed() {
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Finishes any active fragment first, then reports reason 107 with no child results.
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
    public void StatusDone(Result confirmResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        Log.e("V2_REBASE", " Container Status Done ");
        setTestConfirmResult(confirmResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionEPass(int code) {
    }

    @Override
    public void actionSPass(int code) {
    }

    @Override
    public void actionEFail(int code) {
    }

    @Override
    public void actionSFail(int code) {
    }

    @Override
    public void actionSkip(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }

        // Passes the caller's code through as the reason of the indeterminate result.
        buildIndeterminateResult(2, code, null, null);
    }

    @Override
    public void actionIFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // The static test ID must be set before getFailChildResults is called, because the helper
        // is static. The result is built with status 0 and goes to the status screen.
        ChildTestHelper.testID = mTestId;
        completeTestResult = buildResult(0, code, ChildTestHelper.getFailChildResults(this, code, mTestId, 0), null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + completeTestResult.toJSON());
        initStatusConfiguration();
    }

    @Override
    public void actionRepeat() {
    }

    @Override
    public void fragmentError(Exception except) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, except);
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("SD-6295", " Container crack detection onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        if (requestCode == REQUEST_CODE) {

            // Result code 1003 carries a finished result, which is confirmed through StatusDone; a
            // missing result is reported as indeterminate.
            if (resultCode == 1003) {
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                if (completeTestResult != null) {
                    StatusDone(completeTestResult);
                } else {
                    buildIndeterminateResult(10004, 118, null, null);
                }
            } else if (resultCode == 1001) {
                // Result code 1001 moves the test to RUN and forwards the returned file path as
                // "inputFilePath" to the run activity. Because it is started under the same
                // request code, its result comes back here.
                screenCrackTestExecution = ScreenCrackTestExecution.RUN;
                String filePath = data.getStringExtra("file_path");
                JsonUtil jsonUtil = new JsonUtil();
                jsonUtil.getExecutionMode(this);
                Intent screenDamageTestRunActivityIntent = new Intent(this, ScreenDamageTestRunActivity.class);

                Bundle options = new Bundle();
                options.putInt("testId", mTestId);
                options.putString("inputFilePath", filePath);
                screenDamageTestRunActivityIntent.putExtras(options);
                startActivityForResult(screenDamageTestRunActivityIntent, REQUEST_CODE);

            } else if (resultCode == 3002) {
                // Result code 3002 returns to the instruction step, which may start execution
                // again straight away if instructions are off.
                try {
                    initInstructionConfigurations();
                } catch (Exception except) {
                    except.printStackTrace();
                    buildIndeterminateResult(10004, 118, null, except);
                }
            } else if (resultCode == 3003) {
                // Result code 3003 opens the status screen with whatever completeTestResult
                // currently holds.
                try {
                    initStatusConfiguration();
                } catch (Exception except) {
                    except.printStackTrace();
                    buildIndeterminateResult(10004, 118, null, except);
                }
            } else if (resultCode == 3001) {
                try {
                    // A nonzero reason code in the ERROR state builds a result with that code in
                    // the last of seven child slots. For example, reason 5 gives six nulls
                    // followed by 5. Either way the result goes to the status screen.
                    screenCrackTestExecution = (ScreenCrackTestExecution) data.getSerializableExtra("screenCrackTestExecution");
                    completeTestResult = (Result) data.getSerializableExtra("execution_output");

                    if (completeTestResult != null) {
                        // The rebuilt result gets status 1, while the reason code comes from the
                        // returned result.
                        if (completeTestResult.getReasonCode() != 0 && screenCrackTestExecution == ScreenCrackTestExecution.ERROR) {
                            Object[] childResults = new Object[7];
                            childResults[6] = completeTestResult.getReasonCode();
                            completeTestResult = buildResult(1, completeTestResult.getReasonCode(), childResults, null);
                            initStatusConfiguration();

                        } else {
                            // Any other state or a zero reason code sends the returned result to
                            // the status screen unchanged.
                            completeTestResult = (Result) data.getSerializableExtra("execution_output");
                            initStatusConfiguration();
                        }
                    } else {
                        buildIndeterminateResult(10004, 118, null, null);
                    }
                } catch (Exception except) {
                    except.printStackTrace();
                    buildIndeterminateResult(10004, 118, null, except);
                }
            } else if (resultCode == 4001) {
                try {
                    // Result code 4001 is handled like 1003 and 1002: the returned result is
                    // confirmed through StatusDone.
                    completeTestResult = (Result) data.getSerializableExtra("execution_output");
                    LoggerSDK.getInstance().debugIssue("CV2MAIN result activity result received result " + completeTestResult.toJSON());
                    if (completeTestResult != null) {
                        StatusDone(completeTestResult);
                    } else {
                        buildIndeterminateResult(10004, 118, null, null);
                    }
                } catch (Exception except) {
                    except.printStackTrace();
                    buildIndeterminateResult(10004, 118, null, except);
                }
            } else if (resultCode == 1002) {
                completeTestResult = (Result) data.getSerializableExtra("execution_output");
                if (completeTestResult != null) {
                    StatusDone(completeTestResult);
                } else {
                    buildIndeterminateResult(10004, 118, null, null);
                }
            } else if (resultCode == 4002) {
                LoggerSDK.getInstance().debugIssue("CV2MAIN result activity result received");
                try {
                    Log.e("SD-6295", "Container scren crack detection RESULT_SCREEN_TO_CONTAINER_BACK_PRESSED case ");
                    // Result code 4002 restarts from the instruction step. The nested handler
                    // still ends in an indeterminate result if reporting the first error also
                    // throws.
                    initInstructionConfigurations();
                } catch (Exception except) {
                    try {
                        except.printStackTrace();
                        buildIndeterminateResult(10004, 118, null, except);
                    } catch (Exception e) {
                        e.printStackTrace();
                        buildIndeterminateResult(10004, 118, null, e);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the window-layout listener that initSelf registered, so it does not outlive the
        // visible activity.
        removeWindowInfoListner();
    }

    private void terminateLogicClassExecution() {
    }

    // Back navigation goes through the toolbar's back button (backPressed()).
    @Override
    public void onBackPressed() {
    }

}
