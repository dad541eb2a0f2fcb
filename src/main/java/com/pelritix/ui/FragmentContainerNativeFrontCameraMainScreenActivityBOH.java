/*
 * Runs one front-camera test as a three-stage screen flow: instructions, execution and status,
 * shown through updateFragment with indexes 0, 1 and 2. Outside BOH mode, launchTest first checks
 * for a stored valid result and skips straight to the status screen if one exists. Execution
 * launches the device camera app, and onResume, while testExecution is RUN, sets isImageCaptured
 * so the next initExecutionConfigurations shows the execution screen instead of relaunching the
 * camera. Fragment callbacks then fill completeTestResult. Every finishing path hands the outcome
 * back through setResult on this activity, or on its parent when embedded, and then calls finish.
 */
package com.pelritix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FragmentContainerNativeFrontCameraMainScreenActivityBOH extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContNativeFCamMainScreen";
    /**
     * Epoch-second strings recorded around the camera capture; they stay empty until startCamera
     * or a status step assigns them, and StatusShowResult reports them as a pair.
     */
    public String dateTimeBefore = "", dateTimeAfter = "";
    /**
     * Request code passed to both camera launches in startCamera.
     */
    public int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    /**
     * Set by onResume while in RUN so the following initExecutionConfigurations shows fragment 1.
     * InstructionDone and actionRepeat clear it so the camera is launched again.
     */
    public boolean isImageCaptured = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        // Runs only after setContentView, because initSelf wires listeners on toolbar views from
        // the inflated layout.
        initSelf();
    }

    /**
     * Wires the toolbar back and close-all buttons to backPressed and closeAll, then loads
     * configuration and picks the first screen. Any exception from either step ends the test at
     * once with an indeterminate result carrying that exception.
     */
    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "TestID " + mTestId);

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

        try {
            initConfigurations();
            launchTest();
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp  " + exception.getMessage());
            buildIndeterminateResult(2, 118, null, exception);
        }
    }

    /**
     * Chooses the first screen. In BOH mode, or when no valid stored result exists, the flow
     * starts at the instructions. Otherwise the stored result is loaded and the status screen is
     * shown without running the camera.
     */
    private void launchTest() throws Exception {

        if (isBOHMode()) {
            // BOH mode always runs the test
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent())
            {
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }
    }


    /**
     * Asks AppUtils whether a valid result is already stored for this test id as a group child
     * test; launchTest uses the answer to decide whether to rerun.
     */
    @Override
    public boolean isValidResultPresent() throws JSONException {
        boolean isResultPresent = new AppUtils(this).isValidResultPresentForGroupChildTest(mTestId);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "isValidResultPresent ", " isResultPresent  " + isResultPresent);
        return isResultPresent;
    }

    /**
     * Loads the stored group-child result into completeTestResult so the status screen can show
     * it; a null result leaves the field null and skips the log.
     */
    @Override
    public void buildResultForTest() throws Exception {
        this.completeTestResult = new AppUtils(this).getResultForGroupChildTest(mTestId);
        if (null != this.completeTestResult) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildResultForTest ", "completeTestResult " + this.completeTestResult.toJSON());
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back is ignored; navigation goes through the toolbar back button
    }

    /**
     * Toolbar back. From CONFIRM or RUN the flow returns to the instruction stage. From SHOW the
     * activity closes as cancelled with USER_ACTION "BACK". In any other state only the current
     * fragment is finished.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null)
            fragment.finishFragment();

        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            // Sent to the parent activity when one exists, since an embedded activity's result
            // goes through its parent.
            final Intent intent = new Intent();
            intent.putExtra("USER_ACTION", "BACK");
            if (getParent() == null) {
                setResult(Activity.RESULT_CANCELED, intent);
            } else {
                getParent().setResult(Activity.RESULT_CANCELED, intent);
            }
            finish();
        }
    }

    /**
     * Ends the whole group run, as opposed to backPressed, which only steps back; the caller sees
     * RESULT_CANCELED with USER_ACTION "CLOSE_ALL".
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");

        if (fragment != null)
            fragment.finishFragment();

        sendCloseAllResultToGroup();
    }

    /**
     * Shows instruction fragment 0 only when the JSON configuration turns the instruction screen
     * on for this test; otherwise it goes straight to execution.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        JsonUtil jsonUtil = new JsonUtil();
        boolean isInstructionScreenOn = jsonUtil.isInstructionScreenONForNativeFrontCamMainTest(this, mTestId);
        if (isInstructionScreenOn) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    /**
     * Entered from the instructions, from repeat, and from onResume after the camera returns.
     * Whether the camera launches or the execution screen appears depends only on isImageCaptured
     * at the moment of the call.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        // Any screen still shown is finished before the execution configuration replaces it.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // After returning from the camera app the execution screen is shown instead of relaunching it
        if (isImageCaptured) {
            isImageCaptured = false;
            updateFragment(mTestId, 1);
        } else {
            startCamera();
        }

    }

    /**
     * Launches a camera app for a still photo and stamps dateTimeBefore first. The secure
     * still-image action with front-facing extras is tried first. If that throws, for example when
     * no activity handles it, the plain MediaStore still-image action is tried. If both fail, the
     * test ends as a fail with reason 120.
     */
    private void startCamera() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "");
        Intent i;
        try {
            dateTimeBefore = getDateTime();
            i = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
            i.putExtra("android.intent.extras.CAMERA_FACING", 1);
            final String LENS_FACING_FRONT = "android.intent.extras.LENS_FACING_FRONT";
            final int CAMERA_FACING_FRONT = 1;
            i.putExtra(LENS_FACING_FRONT, CAMERA_FACING_FRONT);
            i.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            startActivityForResult(i, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            LoggerSDK.getInstance().debugLog(this, TAG + " startCamera Intent");
        } catch (Exception e) {
            // The timestamp is taken again so it matches the launch that actually happens.
            try {
                dateTimeBefore = getDateTime();
                i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                startActivityForResult(i, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            } catch (Exception ex) {
                LoggerSDK.getInstance().infoLogOnCloud(this, Log.INFO, "ContainerMultiCam", "startCamera", "error with second intent " + ex.getMessage());
                buildFailResultForTest(120);
            }
        }
    }

    /**
     * Whole seconds since the epoch as a decimal string, truncated by integer division; for
     * example, 1234567 ms becomes "1234".
     */
    private String getDateTime() {
        long before = System.currentTimeMillis() / 1000;
        return String.valueOf(before);
    }

    /**
     * Shows status fragment 2 for the current completeTestResult and stamps dateTimeAfter. A
     * failure while configuring ends the test as indeterminate.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            dateTimeAfter = getDateTime();
            setStatusDefaultConfig();
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }


    //##############################################################################################
    //######################################## REQUEST PERMISSION ##################################
    //##############################################################################################

    @Override
    public void RequestPermission(String[] permissions) {
        // Forwards the request to the inherited handler with this activity as listener, so the
        // outcome arrives in onSuccess or onFailed.
        handlePermission(this, permissions, this);
    }

    /**
     * Permission granted: the current fragment is asked to show its instruction dialog, and
     * without a fragment the test ends as indeterminate.
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (fragment != null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null)
            fragment.finishFragment();

        // A refused permission ends the test as indeterminate with reason 107.
        buildIndeterminateResult(2, 107, null, null);
    }

    //##############################################################################################
    //############################################# INSTRUCTION ####################################
    //##############################################################################################

    @Override
    public void InstructionDone() {

        try {
            // Cleared so that initExecutionConfigurations launches the camera instead of showing
            // the execution screen.
            isImageCaptured = false;
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    //##############################################################################################
    //############################################# EXECUTION ######################################
    //##############################################################################################

    @Override
    public void ExecutionDone(Object output) {
        // Only a Result output is accepted. Its fields are rebuilt into completeTestResult and the
        // status screen follows; any other output type ends the test as indeterminate.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        if (output instanceof Result) {
            final Result result = (Result) output;
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    //##############################################################################################
    //############################################### STATUS #######################################
    //##############################################################################################

    @Override
    public void StatusDone(final Result result) {
        // Sends a fresh Result rebuilt from the status fragment's fields, including its own test
        // id, and keeps it in completeTestResult.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");

        if (fragment != null)
            fragment.finishFragment();

        Result statusResult = new ResultBuilder().getResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException(), result.getTestId());
        completeTestResult = statusResult;
        sendResultToGroup(statusResult);
    }

    /**
     * In RUN state a new result is built whose data is the two capture timestamps; for example, a
     * camera launch at second t and status 42 seconds later give the list [t, t+42] as strings.
     * Other states show the result already held.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (testExecution == SDKContainerActivity.TestExecution.RUN) {
            dateTimeAfter = getDateTime();
            completeTestResult = new Result();
            final List<String> timeList = new ArrayList<>();
            timeList.add(dateTimeBefore);
            timeList.add(dateTimeAfter);
            completeTestResult.setTestId(mTestId);
            completeTestResult.setData(timeList);
            fragment.showResult(completeTestResult);
        } else {
            fragment.showResult(completeTestResult);
        }
    }

    //##############################################################################################
    //################################### ACTION INSTRUCTION #########################################
    //##############################################################################################

    @Override
    public void actionSkip(int reasonCode) {
        // Skipping ends the test as indeterminate with the reason code supplied by the fragment.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null)
            fragment.finishFragment();

        buildIndeterminateResult(2, reasonCode, null, null);
    }

    /**
     * Fails from the instruction screen with result code 0; see buildTestResult for where it goes
     * next.
     */
    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildTestResult(0, reasonCode);

    }


    //##############################################################################################
    //######################################## ACTION EXECUTION ######################################
    //##############################################################################################
    @Override
    public void actionEPass(int reasonCode) {
        // Passes from the execution screen and returns the result at once, without a status
        // screen.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }


//##############################################################################################
//######################################## ACTION STATUS #######################################
//##############################################################################################

    @Override
    public void actionSFail(int reasonCode) {
        // Status-screen verdicts close the fragment and return the result immediately.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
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

    /**
     * Retakes the photo: the flag is cleared so initExecutionConfigurations launches the camera
     * again rather than reshowing the execution screen.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");

        try {
            if (fragment != null)
                fragment.finishFragment();
            isImageCaptured = false;
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    //##############################################################################################
    //###################################### RESULT ################################################
    //##############################################################################################

    private void buildTestResult(int resultCode, int reasonCode) {
        // Stores the result, then sends it straight back in BOH mode; outside BOH mode it is shown
        // on the status screen first.
        completeTestResult = buildResult(resultCode, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResultForTest", "testResult json " + completeTestResult.toJSON());
        if (isBOHMode()) {
            sendResultToGroup(completeTestResult);
        } else {
            initStatusConfiguration();
        }
    }

    /**
     * An error raised inside a fragment ends the test as indeterminate and keeps the exception in
     * the result.
     */
    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null)
            fragment.finishFragment();

        buildIndeterminateResult(2, 118, null, exception);
    }


    private void terminateLogicClassExecution() {
    }

    /**
     * Builds the result with the current mTestId and returns it immediately, so no status screen
     * follows.
     */
    @Override
    public void buildIndeterminateResult(int resultCode, int reasonCode, Object data, Exception e) {
        Result result = new ResultBuilder().getResult(resultCode, reasonCode, data, e, mTestId);
        sendResultToGroup(result);
    }

    /**
     * Result code 0, as every fail builder here uses, with 1 for the pass builders.
     */
    @Override
    public void buildFailResultForTestStatus(int reasonCode) {
        Result result = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + result.toJSON());

        sendResultToGroup(result);
    }

    @Override
    public void buildPassResultForTestStatus(int reasonCode) {
        Result result = buildResult(1, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + result.toJSON());

        sendResultToGroup(result);
    }

    @Override
    public void buildPassResultForTest(int reasonCode) {
        Result result = buildResult(1, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPassResultForTest", "testResult json " + result.toJSON());

        sendResultToGroup(result);
    }

    @Override
    public void buildFailResultForTest(int reasonCode) {
        Result result = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + result.toJSON());

        sendResultToGroup(result);
    }

    /**
     * Runs both on first start and on return from the camera app. Only in RUN state does it set
     * isImageCaptured and re-enter execution, which then shows fragment 1 instead of starting the
     * camera again. Exceptions here are only logged, so the activity stays open.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (testExecution == SDKContainerActivity.TestExecution.RUN) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "");
                // Returning from the camera app: show the execution screen
                isImageCaptured = true;
                try {
                    initExecutionConfigurations();
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "excp " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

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
     * Final hand-off of a test outcome. The object is cast to Result, so any other type throws
     * ClassCastException. It travels under "execution_output" with RESULT_OK, and the activity
     * then finishes.
     */
    public void sendResultToGroup(Object object) {

        Result result = (Result) object;
        final Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }


        finish();
    }

    /**
     * Counterpart of sendResultToGroup for the close-all button; it carries no Result, only the
     * user action.
     */
    private void sendCloseAllResultToGroup() {
        final Intent intent = new Intent();
        intent.putExtra("USER_ACTION", "CLOSE_ALL");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }

        finish();
    }

    /**
     * Builds a result for the fixed test id 2010 instead of mTestId and sends it like any other
     * result.
     */
    public void setUpResult(int resultCode, int reasonCode, Object data, Exception exception) {
        Result result = new ResultBuilder().getResult(resultCode, reasonCode, data, exception, 2010);
        sendResultToGroup(result);
    }
}
