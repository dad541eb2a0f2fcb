/*
 * Runs a front-camera test as a sequence of fragment phases (instructions, execution and status)
 * and reports one Result back to the activity that launched it. On creation it either reuses a
 * stored result for mTestId and jumps to the status phase, or starts from instructions; in BOH
 * mode it always starts from instructions. Finishing the instructions moves to execution, which
 * opens the device camera and, on resume, a photo picker whose chosen image is shown in the
 * fragment. The fragment reports back through the listener callbacks, which build pass, fail or
 * indeterminate Results and end in sendResultToGroup or sendCloseAllResultToGroup, both of which
 * finish the activity. completeTestResult, isImageCaptured and the two timestamp strings are state
 * shared between these callbacks.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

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

/**
 * Serves as both the fragment's interaction listener and the permission listener handed to
 * handlePermission, so fragment events and permission outcomes all arrive as calls on this
 * activity.
 */
public class FragmentContainerNativeFrontCameraMainScreenActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContNativeFCamMainScreen";
    /**
     * Start and end stamps, as strings of whole seconds since the epoch. dateTimeBefore is taken
     * when the camera is launched, and dateTimeAfter when the status phase starts or when
     * StatusShowResult runs in RUN, which reports both as a two-item list.
     */
    public String dateTimeBefore = "";
    public String dateTimeAfter = "";
    /**
     * Request code passed with both camera intents in startCamera.
     */
    public int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Set once the picker returns with no image, or with an image during RUN. It is cleared each
     * time execution starts, so onResume offers the picker again for the new run.
     */
    public boolean isImageCaptured = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Wires the toolbar back and close-all buttons, then loads configuration and chooses the first
     * phase. Any exception during setup is reported as an indeterminate result with reason code
     * 118, which sends it and finishes the activity.
     */
    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "initSelf", "TestID " + mTestId);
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
            LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.ERROR, TAG, "initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode starts from instructions even if a stored result exists. Otherwise a valid stored
     * result for mTestId is loaded into completeTestResult and shown in the status phase without
     * running the test again.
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

    @Override
    public boolean isValidResultPresent() throws JSONException {
        boolean isResultPresent = false;

        AppUtils appUtils = new AppUtils(FragmentContainerNativeFrontCameraMainScreenActivity.this);
        isResultPresent = appUtils.isValidResultPresentForGroupChildTest(mTestId);
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.ERROR, TAG, "isValidResultPresent ", " isResultPresent  " + isResultPresent);
        return isResultPresent;
    }

    @Override
    public void buildResultForTest() throws Exception {

        AppUtils appUtils = new AppUtils(FragmentContainerNativeFrontCameraMainScreenActivity.this);
        // completeTestResult may come back null; the null check only guards the log, and
        // launchTest still goes on to the status phase.
        completeTestResult = appUtils.getResultForGroupChildTest(mTestId);
        if (completeTestResult != null)
            LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.ERROR, TAG, "buildResultForTest ", "completeTestResult " + completeTestResult.toJSON());
    }

    /**
     * Called when the instruction phase completes; it moves to execution, and an exception there
     * becomes an indeterminate result with reason 118.
     */
    @Override
    public void InstructionDone() {
        try {
            isImageCaptured = false;
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object response) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "ExecutionDone", "");
        Result testResult = null;
        // Only a Result carries an outcome. Its test result, reason code, data and exception are
        // passed through buildResult into completeTestResult, which the status phase then shows;
        // any other response type ends the test as indeterminate.
        if (response instanceof Result) {
            testResult = (Result) response;
            int testID = testResult.getTestResult();
            int reasonCode = testResult.getReasonCode();
            Object data = testResult.getData();
            Exception ex = testResult.getException();
            completeTestResult = buildResult(testID, reasonCode, data , ex);
            LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this,
                    Log.INFO, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "actionSkip", "");
        // The fragment is finished before the result is sent; a skip is reported as test result 2
        // with the caller's reason code.
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "actionIFail", "");
        // Unlike the E and S actions, this fail goes through buildTestResult, which outside BOH
        // mode shows the status phase instead of finishing at once.
        buildTestResult(0, reasonCode);
    }

    @Override
    public void fragmentError(Exception exception) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, exception);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        // Sends a pass immediately and finishes, without first finishing the fragment as
        // actionSPass does.
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    /**
     * Status-phase pass: the status fragment is finished, then a pass result (1) is sent and the
     * activity finishes; actionSFail does the same with a fail (0).
     */
    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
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
    public void buildPassResultForTestStatus(int reasonCode) {
        // Builds the same Result as buildPassResultForTest: test result 1, no data, no exception.
        int testResult = 1;
        Object data = null;

        Result sdkResult = buildResult(testResult, reasonCode, data, null);

        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + sdkResult.toJSON());
        sendResultToGroup(sdkResult);
    }

    @Override
    public void buildPassResultForTest(int reasonCode) {
        int testResult = 1;
        Object data = null;
        Result sdkResult = buildResult(testResult, reasonCode, data, null);
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "buildPassResultForTest", "testResult json " + sdkResult.toJSON());
        sendResultToGroup(sdkResult);
    }

    @Override
    public void buildFailResultForTestStatus(int reasonCode) {
        int testResult = 0;
        Object data = null;

        Result sdkResult = buildResult(testResult, reasonCode, data, null);

        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + sdkResult.toJSON());
        sendResultToGroup(sdkResult);
    }

    @Override
    public void buildFailResultForTest(int reasonCode) {
        // Test result 0 marks a fail; the Result is only sent, not stored in completeTestResult.
        int testResult = 0;
        Object data = null;
        Result sdkResult = buildResult(testResult, reasonCode, data, null);
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + sdkResult.toJSON());
        sendResultToGroup(sdkResult);
    }

    /**
     * In BOH mode the result is sent at once. Otherwise it is kept in completeTestResult and the
     * status phase is shown, so the outcome can be displayed before it is sent.
     */
    private void buildTestResult(int testResult, int reasonCode) {
        completeTestResult = buildResult(testResult, reasonCode, null, null );
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "buildResultForTest", "testResult json " + completeTestResult.toJSON());
        if(isBOHMode()) {
            sendResultToGroup(completeTestResult);
        }else {
            initStatusConfiguration();
        }
    }

    @Override
    public void actionRepeat() {
        // Restarts execution: the current fragment is finished and the picker flag cleared, so a
        // new camera launch and picker follow.
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            isImageCaptured = false;
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void buildIndeterminateResult(int testResult, int reasonCode, Object data, Exception exception) {
        // The caller supplies the test result value (2 on most paths, 10003 on two). ResultBuilder
        // tags the Result with mTestId, and it is sent at once, finishing the activity.
        ResultBuilder resultBuilder = new ResultBuilder();
        Result sdkResult = resultBuilder.getResult(testResult, reasonCode, data, exception, mTestId);
        sendResultToGroup(sdkResult);
    }

    public void setUpResult(int testResult, int reasonCode, Object data, Exception exception) {
        ResultBuilder resultBuilder = new ResultBuilder();
        // Same as buildIndeterminateResult, except that the test id is the fixed 2010 rather than
        // mTestId.
        Result sdkResult = resultBuilder.getResult(testResult, reasonCode, data, exception, 2010);
        sendResultToGroup(sdkResult);
    }

    @Override
    public void initInstructionConfigurations() throws Exception {

        JsonUtil jsonUtil = new JsonUtil();
        // When the instruction screen is off for this test id, execution starts directly.
        // updateFragment gets 0 here, 1 for execution and 2 for status, each after the matching
        // default-config call.
        if (jsonUtil.isInstructionScreenONForNativeFrontCamMainTest(FragmentContainerNativeFrontCameraMainScreenActivity.this, mTestId)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        // Order matters: the old fragment is finished and the execution fragment is requested
        // before the camera opens, so the fragment is in place for fragment.showSelectedImage when
        // the picker later returns.
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "initExecutionConfigurations", "isImageCaptured " + isImageCaptured);
        Log.e("PICKER", "initExecutionConfigurations");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        isImageCaptured = false;
        updateFragment(mTestId, 1);
        startCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.e("PICKER", "onResume");
            LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "onResume", " isImageCaptured " + isImageCaptured);
            // The photo picker opens whenever the activity resumes in the RUN phase without a
            // selected image, including on return from the camera screen that startCamera opens.
            // The picker's own result is delivered as the activity starts again, before this
            // check, so a chosen image sets isImageCaptured in time and the picker is not
            // reopened. A cancelled pick sets the flag too, so the picker is not reopened either.
            if (testExecution == TestExecution.RUN && !isImageCaptured)
                try {
                    launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * registerForActivityResult must be called before the activity reaches STARTED. The instance
     * initializer below does this during construction, ahead of onCreate.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> launcher;

    {

        launcher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        // A null uri means nothing was picked. isImageCaptured is set so the
                        // picker is not offered again on the next resume.
                        if (uri == null) {
                            isImageCaptured = true;
                            Toast.makeText(FragmentContainerNativeFrontCameraMainScreenActivity.this, "No image Selected", Toast.LENGTH_SHORT).show();
                            LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "onActivityResult", "uri is null  ");
                            return;
                        }
                        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "onActivityResult", "filePath  " + uri);
                        try {
                            // A picked image is taken up only in the RUN phase. In other phases it
                            // is dropped and isImageCaptured stays as it was; a failure inside
                            // showSelectedImage is only printed, and the flag remains set.
                            if (testExecution == TestExecution.RUN) {
                                isImageCaptured = true;
                                try {
                                    fragment.showSelectedImage(uri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    // The system back action is ignored; navigation goes through the toolbar.
    @Override
    public void onBackPressed() {
    }


    /**
     * Whole seconds since the epoch as a decimal string, by integer division of milliseconds; for
     * example, 12345678 ms gives "12345".
     */
    private String getDateTime() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {

            // Marks the end of the run before the status screen is built; an exception here is
            // sent with test result value 10003 and reason 118.
            dateTimeAfter = getDateTime();
            setStatusDefaultConfig();
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // From CONFIRM or RUN, back returns to instructions, or straight back into execution when
        // the instruction screen is off. From SHOW it ends the test with result code 0, the value
        // of RESULT_CANCELED, and USER_ACTION BACK, without any execution_output. In other phases
        // only the fragment is finished.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            Intent data = new Intent();
            data.putExtra("USER_ACTION", "BACK");
            if (getParent() == null) {
                setResult(0, data);
            } else {
                getParent().setResult(0, data);
            }
            finish();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Ends with RESULT_CANCELED and USER_ACTION CLOSE_ALL and no Result, set on the parent
        // activity when there is one.
        sendCloseAllResultToGroup();
    }

    private void terminateLogicClassExecution() {

    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // result must be non-null. It is rebuilt field by field through ResultBuilder, keeping its
        // own test id rather than mTestId, then stored and sent.
        ResultBuilder resultBuilder = new ResultBuilder();
        Result sdkResult = resultBuilder.getResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException(), result.getTestId());
        completeTestResult = sdkResult;
        sendResultToGroup(completeTestResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "StatusShowResult", "");
        // In RUN, a fresh Result holding only mTestId and the [before, after] timestamp pair is
        // shown. Otherwise the stored completeTestResult is shown as it is, whether loaded by
        // buildResultForTest or set by ExecutionDone or buildTestResult. fragment must be non-null
        // on both paths.
        if(testExecution == TestExecution.RUN){
            dateTimeAfter = getDateTime();
            completeTestResult = new Result();
            List datalist = new ArrayList();
            datalist.add(dateTimeBefore);
            datalist.add(dateTimeAfter);
            completeTestResult.setTestId(mTestId);
            completeTestResult.setData(datalist);
            fragment.showResult(completeTestResult);
        }else{
            fragment.showResult(completeTestResult);
        }
    }


    @Override
    public void RequestPermission(String[] permissions) {
        // Passes this activity as both the context and the listener, so the outcome arrives at
        // onSuccess or onFailed.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {


            LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            // Once permission is granted, the fragment's instruction dialog is shown; with no
            // fragment, the test ends as indeterminate.
            if (null != fragment)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));

        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }


    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A denied permission ends the test as indeterminate with reason code 107.
        buildIndeterminateResult(2, 107, null, null);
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
     * exeObject must be a Result, or the cast throws. The Result goes under execution_output with
     * RESULT_OK to this activity, or to its parent when it is embedded in one, and the activity
     * then finishes.
     */
    public void sendResultToGroup(Object exeObject) {
        Result exeResult = (Result) exeObject;
        Intent data = new Intent();
        data.putExtra("execution_output", exeResult);
        if (getParent() == null) {
            setResult(RESULT_OK, data);
        } else {
            getParent().setResult(RESULT_OK, data);
        }
        finish();
    }

    private void sendCloseAllResultToGroup() {
        Intent data = new Intent();
        data.putExtra("USER_ACTION", "CLOSE_ALL");

        if (getParent() == null) {
            setResult(RESULT_CANCELED, data);
        } else {
            getParent().setResult(RESULT_CANCELED, data);
        }

        finish();
    }

    /**
     * dateTimeBefore is stamped just before launch. The secure still-image action is tried first
     * with extras asking for the front camera. If starting it throws, for example
     * ActivityNotFoundException when no app handles it, the plain still-image action is tried
     * without those extras. If that also fails, the test is sent as a fail with reason 120, which
     * finishes the activity.
     */
    private void startCamera() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, TAG, "startCamera", "");
        try {
            dateTimeBefore = getDateTime();
            Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            LoggerSDK.getInstance().debugLog(FragmentContainerNativeFrontCameraMainScreenActivity.this, "ContNativeFCamMainScreen startCamera Intent");

        } catch (Exception e) {
            try {
                dateTimeBefore = getDateTime();
                startActivityForResult(new Intent("android.media.action.STILL_IMAGE_CAMERA"), CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            } catch (Exception e1) {
                LoggerSDK.getInstance().infoLogOnCloud(FragmentContainerNativeFrontCameraMainScreenActivity.this, Log.INFO, "ContainerMultiCam", "startCamera", "error with second intent " + e1.getMessage());
                buildFailResultForTest(120);

            }

        }
    }
}
