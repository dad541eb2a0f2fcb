/*
 * Hosts one child test in a container screen and reports its outcome to the launching activity as
 * a Result. On start it either loads a stored result for the test and goes straight to the status
 * screen, or moves through instruction, execution and status stages. The execution stage runs in a
 * separate activity started for result under REQUEST_CODE. Fragment callbacks, permission
 * callbacks and that activity's reply all end in sendResultToGroup or sendCloseAllResultToGroup,
 * which set the result on this activity or its parent and finish. The inherited fragment,
 * testExecution, completeTestResult, mTestId and testJson carry state between the stages.
 */
package com.pelritix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import org.json.JSONException;

public class FragmentContainerPixelMainScreenActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    /**
     * Request code for the execution activity; onActivityResult ignores replies that carry any
     * other code.
     */
    public final int REQUEST_CODE = 101;
    public static final String TAG = "ContainerPixel";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }


    /**
     * Wires the toolbar's back and close-all controls, then loads configuration and picks the
     * first stage; any exception during loading or launch ends the activity at once with result 2,
     * reason 118 and the exception attached.
     */
    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "===initSelf===", " TestID " + mTestId);

        // The back title goes through backPressed, which steps back one stage rather than always
        // leaving the screen.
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
        // Configuration is loaded before launchTest, so the stage choice below works on loaded
        // settings.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * In BOH mode the test always starts at instructions, even if a stored result exists;
     * otherwise a valid stored result for mTestId skips straight to the status screen, and no
     * stored result starts at instructions.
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
     * Asks AppUtils whether a valid stored result exists for this group child test; the answer is
     * logged at error level whichever way it goes.
     */
    @Override
    public boolean isValidResultPresent() throws JSONException {
        AppUtils appUtils = new AppUtils(this);
        boolean isResultPresent = appUtils.isValidResultPresentForGroupChildTest(mTestId);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "isValidResultPresent ", " isResultPresent  " + isResultPresent);
        return isResultPresent;
    }

    /**
     * Loads the stored result into completeTestResult, which initStatusConfiguration and
     * StatusShowResult read later.
     */
    @Override
    public void buildResultForTest() throws Exception {
        AppUtils appUtils = new AppUtils(this);
        completeTestResult = appUtils.getResultForGroupChildTest(mTestId);
    }

    /**
     * Steps back according to testExecution: from CONFIRM or RUN it reopens instructions, and from
     * SHOW it cancels with USER_ACTION "BACK" so the caller can handle the step back; any other
     * stage only closes the fragment.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        if (testExecution == TestExecution.CONFIRM) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            Intent intent = new Intent();
            intent.putExtra("USER_ACTION", "BACK");
            // When this activity is embedded, the result is set on the parent; otherwise it is set
            // on this activity.
            if (getParent() == null) {
                setResult(Activity.RESULT_CANCELED, intent);
            } else {
                getParent().setResult(Activity.RESULT_CANCELED, intent);
            }
            finish();
        } else if (testExecution == TestExecution.RUN) {

            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }

        }
    }

    /**
     * Left empty so the system back key does nothing; only the toolbar back control navigates.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Hides qcbGif only when told it has stopped; a true value leaves it as it is.
     */
    @Override
    public void isQCBStarted(boolean isStarted) {
        if (!isStarted) {
            if (qcbGif != null) {
                qcbGif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the fragment, then cancels with USER_ACTION "CLOSE_ALL" so the caller can tell this
     * apart from a back step.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");

        if (fragment != null) {
            fragment.finishFragment();
        }

        sendCloseAllResultToGroup();
    }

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

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            setStatusDefaultConfig();
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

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
    public void ExecutionDone(Object _result) {

    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");

        if (fragment != null) {
            fragment.finishFragment();
        }

        completeTestResult = new ResultBuilder().getResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException(), result.getTestId());
        sendResultToGroup(completeTestResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, _reason, null, null);
    }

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
    public void actionIFail(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(_reason);
    }

    @Override
    public void actionEPass(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(_reason);
    }

    @Override
    public void actionEFail(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(_reason);
    }

    @Override
    public void actionSFail(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");

        if (fragment != null) {
            fragment.finishFragment();
        }

        buildFailResultForTestStatus(_reason);
    }

    @Override
    public void actionSPass(int _reason) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");

        if (fragment != null) {
            fragment.finishFragment();
        }

        buildPassResultForTestStatus(_reason);
    }

    @Override
    public void fragmentError(Exception ex) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, ex);
    }

    @Override
    public void buildIndeterminateResult(int _testResult, int _testReason, Object _data, Exception _ex) {
        sendResultToGroup(new ResultBuilder().getResult(_testResult, _testReason, _data, _ex, mTestId));
    }

    @Override
    public void buildFailResultForTestStatus(int _testReason) {

        Result result = buildResult(0, _testReason, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + result.toJSON());
        sendResultToGroup(result);

    }

    @Override
    public void buildPassResultForTestStatus(int _testReason) {

        Result result = buildResult(1, _testReason, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + result.toJSON());
        sendResultToGroup(result);
    }

    @Override
    public void buildPassResultForTest(int _testReason) {
        Result result = buildResult(1, _testReason, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPassResultForTest", "testResult json " + result.toJSON());
        sendResultToGroup(result);
    }

    @Override
    public void buildFailResultForTest(int _testReason) {
        Result result = buildResult(0, _testReason, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + result.toJSON());
        sendResultToGroup(result);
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode resultCode" + requestCode + resultCode);
        if (requestCode == REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                Log.e("FOLD_BACK", "container touch onAct result  ");
                //Execution Done
                Result resultData = (Result) data.getSerializableExtra("execution_output");
                if (resultData.getTestResult() == 2) {
                    sendResultToGroup(resultData);
                } else {
                    completeTestResult = resultData;
                    initStatusConfiguration();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A null data intent throws inside this try and is caught, so it also ends as a
                // fragment error.
                try {
                    if (data.getStringExtra("USER_ACTION") != null) {
                        if (data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")) {
                            backPressed();
                        } else {
                            closeAll();
                        }
                    } else {
                        fragmentError(new Exception("result null"));
                    }
                } catch (Exception ex) {
                    fragmentError(ex);

                }
            }


        }
    }

    /**
     * The only place a completed result leaves this activity: the argument is cast to Result and
     * returned with RESULT_OK under "execution_output", then the activity finishes.
     */
    public void sendResultToGroup(Object _output) {
        Result result = (Result) _output;
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Cancels rather than returning RESULT_OK, so the caller sees a user action instead of a test
     * result.
     */
    private void sendCloseAllResultToGroup() {
        Intent intent = new Intent();
        intent.putExtra("USER_ACTION", "CLOSE_ALL");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * Unlike buildIndeterminateResult, this tags the result with the fixed test id 2010 instead of
     * mTestId.
     */
    public void setUpResult(int _testResult, int _testReason, Object _data, Exception _ex) {
        sendResultToGroup(new ResultBuilder().getResult(_testResult, _testReason, _data, _ex, 2010));
    }

}
