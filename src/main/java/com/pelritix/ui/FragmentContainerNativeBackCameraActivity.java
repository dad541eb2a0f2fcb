/*
 * Runs a back-camera test. After the optional instruction stage it shows the execution fragment
 * (stage 1), opens the system still-image camera, and records epoch-second timestamps before and
 * after. When the activity resumes in RUN with no image yet, newer Android levels open the photo
 * picker limited to images and show the picked URI in the fragment, while older levels show a
 * result holding only the two timestamps. isImageCaptured keeps the picker from reopening on every
 * resume and is cleared whenever execution restarts. The status stage, permission callbacks and
 * pass/fail actions follow the container flow through the inherited fields fragment, testExecution
 * and completeTestResult.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerNativeBackCameraActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContNativeBackCam";

    /**
     * {@link androidx.appcompat.app.AppCompatActivity#onCreate(Bundle)}
     *
     * @param savedInstanceState savedInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initSelf, which attaches click listeners to the toolbar's back
        // title and close-all views.
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * This method initialise this activity.
     */
    private void initSelf() {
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

        // Any exception from loading configuration or choosing the first stage ends the test with
        // an indeterminate result built from 2 and 118.
        try {
            initConfigurations();
            /**
             * Check at which mode the test is invoked.
             */
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * This method determine the invocation point of the test.
     *
     * @throws Exception Exception.
     */
    private void launchTest() throws Exception {
        // when test is invoked through BOH
        if (isBOHMode()) {
            // BOH mode and the normal launch both begin at the instruction stage; only a valid
            // stored result jumps to the status stage.
            initInstructionConfigurations();
        }
        // if valid result present, set the result
        else if (isValidResultPresent()) {
            buildResultForTest();
            initStatusConfiguration();
        }
        // launch the test normally
        else {
            initInstructionConfigurations();
        }
    }

    /**
     * {@link SDKContainerActivity#backPressed()}
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // In CONFIRM or RUN the test goes back to the instruction stage; with instructions off
        // that restarts execution and reopens the camera. In SHOW the back-press result is
        // reported. Any other state does nothing, and the fragment stays open.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setBackPressResult();
        }
    }

    /**
     * {@link SDKContainerActivity#closeAll()}
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    /**
     * {@link SDKContainerActivity#initInstructionConfigurations()}
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        JsonUtil _jsonUtil = new JsonUtil();
        // When the instruction screen is on, stage 0 is shown and the capture flag is cleared
        // later by InstructionDone.
        if (_jsonUtil.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            // With instructions off, the capture flag is cleared before going straight to
            // execution.
            isImageCaptured = false;
            initExecutionConfigurations();
        }
    }

    /**
     * {@link SDKContainerActivity#initExecutionConfigurations()}
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "isImageCaptured " + isImageCaptured);
        Log.e("PICKER","initExecutionConfigurations");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // The flag is cleared on every execution start, so the next RUN resume opens the picker
        // again even after an earlier pick.
        isImageCaptured = false;
        // The stage-1 fragment is requested before the camera is launched, so it is already set up
        // when onResume or the picker callback reaches the fragment after the camera returns.
        updateFragment(mTestId, 1);
        startCamera();
    }

    /**
     * The camera's reply under this code is not read in this class; the flow continues in onResume
     * when the activity comes back to the foreground.
     */
    public int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    /**
     * Set to true after a pick in RUN or after the picker is dismissed. Cleared when instructions
     * are skipped, when execution starts, and in InstructionDone and actionRepeat.
     */
    public boolean isImageCaptured = false;

    /**
     * Receives the image chosen in the media picker.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> launcher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
            new ActivityResultCallback<Uri>() {
                // A URI picked outside RUN is logged and ignored, and isImageCaptured stays false,
                // so the next RUN resume opens the picker again.
                @Override
                public void onActivityResult(Uri filePath) {
                    // A null URI means nothing was picked. isImageCaptured is set so the resume
                    // that follows does not open the picker again.
                    if (filePath == null) {
                        isImageCaptured = true;
                        Toast.makeText(FragmentContainerNativeBackCameraActivity.this, "No image Selected", Toast.LENGTH_SHORT).show();
                        LoggerSDK.getInstance().log(FragmentContainerNativeBackCameraActivity.this, Log.INFO, TAG, "onActivityResult",
                                "uri is null  ");

                    } else {
                        LoggerSDK.getInstance().log(FragmentContainerNativeBackCameraActivity.this, Log.INFO, TAG, "onActivityResult",
                                "filePath  " + filePath);
                        try {
                            if (testExecution == TestExecution.RUN) {
                                // The flag is set before the image is shown, so an exception from
                                // showSelectedImage, which is only printed, still stops further
                                // picker launches.
                                isImageCaptured = true;
                                try {
                                    fragment.showSelectedImage(filePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

    /**
     * This method opens the camera using provided {@link Intent}.
     */
    private void startCamera() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "");
        try {
            // dateTimeBefore is taken just before the camera starts, and dateTimeAfter is taken
            // later on resume or status. The two values bracket the camera session in whole
            // seconds.
            dateTimeBefore = getDateTime();
            // The first attempt uses the secure still-image action, with extras asking for the
            // back-facing lens.
            Intent i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
            i.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);
            i.putExtra("android.intent.extras.LENS_FACING_BACK", 0);
            i.putExtra("android.intent.extra.USE_BACK_CAMERA", true);

            startActivityForResult(i, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            LoggerSDK.getInstance().debugLog(this, TAG + " startCamera Intent");
        } catch (Exception e) {
            // If starting the first intent throws, the plain still-image action is tried with a
            // fresh start time. If that throws too, the test fails with reason 120.
            try {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "with other intent");
                dateTimeBefore = getDateTime();
                Intent i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                startActivityForResult(i, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            } catch (Exception e2) {
                LoggerSDK.getInstance().infoLogOnCloud(this, 4, "ContainerMultiCam", "startCamera",
                        "error with second intent " + e2.getMessage());
                buildFailResultForTest(120);
            }
        }

    }

    /**
     * Both values are decimal strings of epoch seconds and start out empty.
     */
    public String dateTimeBefore = "", dateTimeAfter = "";

    private String getDateTime() {
        // Milliseconds are divided by 1000 with integer division, so 1234567 ms becomes "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * {@link SDKContainerActivity#initStatusConfiguration()}
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // Entering the status stage also refreshes the end timestamp.
            dateTimeAfter = getDateTime();
            if (isBOHMode()) {
                // In BOH mode the status screen is skipped and completeTestResult is confirmed
                // directly; failures here use 10003 as the first argument.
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
     * RequestPermission method this will request the permissions using interface {@link RequestPermissionListener}
     */
    @Override
    public void RequestPermission(String[] _requestPermission) {
        // This activity is passed as the listener, so the outcome of the permission request
        // returns through onSuccess or onFailed.
        handlePermission(this, _requestPermission, this);
    }

    /**
     * {@link RequestPermissionListener#onSuccess()}
     */
    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (fragment != null) {
                // Once permissions are granted, the fragment shows its instruction dialog; with no
                // fragment the test ends with 10003 and 118.
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception _exception) {
            buildIndeterminateResult(10003, 118, null, _exception);
        }
    }

    /**
     * {@link RequestPermissionListener#onFailed()}
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A refused permission ends the test with reason 107 and no exception.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            isImageCaptured = false;
            Log.e("PICKER","InstructionDone");
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object _resultMap) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // The Result from the fragment is rebuilt through buildResult from its test result,
        // reason, data and exception, and the status stage then opens. Any non-Result object
        // yields an indeterminate result built from 2 and 118.
        if (_resultMap instanceof Result) {
            Result resultFile = (Result) _resultMap;
            completeTestResult = buildResult(resultFile.getTestResult(),
                    resultFile.getReasonCode(),
                    resultFile.getData(),
                    resultFile.getException());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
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

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // In RUN a new Result is built with the test id and the list [before, after], replacing
        // any earlier completeTestResult. For example, timestamps "1234" and "1290" give the data
        // list ["1234", "1290"]. Outside RUN the existing result is shown unchanged.
        if (testExecution == TestExecution.RUN) {
            dateTimeAfter = getDateTime();
            completeTestResult = new Result();
            List dateTimeList = new ArrayList();
            dateTimeList.add(dateTimeBefore);
            dateTimeList.add(dateTimeAfter);
            completeTestResult.setTestId(mTestId);
            completeTestResult.setData(dateTimeList);
            fragment.showResult(completeTestResult);
        } else {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int skipCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, skipCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // The instruction and execution actions build their result without finishing the fragment
        // first, unlike the status actions below.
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
    public void actionRepeat() {
        // Repeat restarts execution directly, skipping the instruction stage, unlike backPressed,
        // which goes through the instruction stage.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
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
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.e("PICKER","onResume");

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", " isImageCaptured " + isImageCaptured);
            if (testExecution == TestExecution.RUN) {
                // Returning from the camera resumes this activity. In RUN, until an image is
                // picked or the picker is cancelled, every resume on API levels above S_V2 opens
                // the photo picker again. On older levels the result with the timestamp pair is
                // shown directly.
                if (!isImageCaptured) {
                    try {
                        // S_V2 is API level 32, so the photo picker is used from API 33 upward.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            launcher.launch(new PickVisualMediaRequest.Builder()
                                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                    .build());
                        } else {
                            // isImageCaptured is not set here, so on these levels every RUN resume
                            // rebuilds the result with a newer end timestamp. If the fragment is
                            // null, nothing happens.
                            if (fragment != null) {
                                dateTimeAfter = getDateTime();
                                completeTestResult = new Result();
                                List dateTimeList = new ArrayList();
                                dateTimeList.add(dateTimeBefore);
                                dateTimeList.add(dateTimeAfter);
                                completeTestResult.setTestId(mTestId);
                                completeTestResult.setData(dateTimeList);
                                fragment.showResult(completeTestResult);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("PICKER","onPause");

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void terminateLogicClassExecution() {
    }
}
