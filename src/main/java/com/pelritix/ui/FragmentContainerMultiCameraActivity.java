/*
 * Runs a camera or photo-picker test through instruction, execution and status stages hosted in
 * one fragment, choosing the capture path by Android version. On API 33 and above the execution
 * stage shows its fragment and launches a camera, and onResume opens the system photo picker while
 * the test runs until images are chosen; the picker callback hands the URIs to the fragment. On
 * API 32 and below the execution stage first launches the camera, and the next onResume re-enters
 * execution to show the fragment. The flags isImageCaptured and isCameraLaunched carry this state
 * across the camera round trip, and dateTimeBefore and dateTimeAfter record epoch seconds around
 * the capture for the result shown in the status stage.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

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

public class FragmentContainerMultiCameraActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerMultiCam";

    /**
     * Epoch-second strings from getDateTime: before is taken just before a camera launch, after
     * when the status stage starts, and StatusShowResult sends both as the result data.
     */
    public String dateTimeBefore = "";
    public String dateTimeAfter = "";

    /**
     * Request code passed with both camera intents in startCamera.
     */
    public int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    /**
     * isImageCaptured stops onResume from reopening the picker once images are chosen, and on
     * older APIs decides between showing the execution fragment and launching the camera;
     * isCameraLaunched marks that a camera was started so the next onResume on older APIs treats
     * the return as a capture.
     */
    public boolean isImageCaptured = false;
    public boolean isCameraLaunched = false;

    /**
     * Registered in a field initializer, which meets the AndroidX rule that launchers be
     * registered before the activity is started; the picker allows up to 15 images.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia =
            registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(15), uris -> {

                // Callback is invoked after the user selects a media item or closes the
                // photo picker.
                if (!uris.isEmpty()) {
                    // A non-empty selection marks the capture as done so onResume stops
                    // relaunching the picker; the URIs reach the fragment only in RUN state, and
                    // any exception from the fragment is printed and swallowed inside the
                    // callback.
                    isImageCaptured = true;
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "no of images selected " + uris.size());
                    try {
                        if (testExecution == TestExecution.RUN) {
                            isImageCaptured = true;
                            try {
                                fragment.showSelectedImages(uris);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty list means the picker was closed without a choice; isImageCaptured
                    // is left unchanged, so while it is still false and the test is in RUN state
                    // the next onResume opens the picker again.
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "uris is empty  ");
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "TestID " + mTestId);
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
        // Configuration and stage-selection failures are logged and end the test as indeterminate.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    /**
     * BOH mode starts at instructions; otherwise a stored valid result goes straight to status
     * through buildResultForTest, and without one the test starts from instructions.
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
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

        // Confirm or run restarts from instructions after finishing the fragment; show finishes it
        // and reports a back-press result; other states ignore the press.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null)
                    fragment.finishFragment();
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null)
                fragment.finishFragment();
            setBackPressResult();
        }
    }

    /**
     * Empty, so the system back key is ignored and only the toolbar back runs backPressed.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (fragment != null)
            fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            // With instructions off, the capture flag is cleared first so that on older APIs
            // execution launches the camera instead of showing the fragment straight away.
            isImageCaptured = false;
            initExecutionConfigurations();
        }

    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        Log.e("PICKER", "initExecutionConfigurations");
        if (fragment != null)
            fragment.finishFragment();

        // S_V2 is API 32; on newer versions execution resets both flags, shows the execution
        // fragment (stage index 1) and launches the camera, and the picker is opened later by
        // onResume.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            setExecutionDefaultConfig();
            isImageCaptured = false;
            isCameraLaunched = false;
            updateFragment(mTestId, 1);
            startCamera();

        } else {
            // Older versions pass through here twice: the first call, with isImageCaptured false,
            // launches the camera and sets isCameraLaunched; on return onResume sets
            // isImageCaptured and calls back in, which takes this branch, clears both flags and
            // shows the execution fragment, so the following onResume does nothing.
            setExecutionDefaultConfig();
            if (isImageCaptured) {
                isImageCaptured = false;
                isCameraLaunched = false;
                updateFragment(mTestId, 1);
            } else {
                startCamera();
            }
        }
    }


    /**
     * Sets isCameraLaunched and records dateTimeBefore before launching, so both are in place when
     * the camera returns; the secure still-image intent is tried first with back-camera extras,
     * then the plain still-image intent if that throws, and if both throw the test fails with
     * reason code 120.
     */
    private void startCamera() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "");
        try {
            isCameraLaunched = true;
            dateTimeBefore = getDateTime();

            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
            intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
            intent.putExtra("android.intent.extras.LENS_FACING_BACK", 0);
            intent.putExtra("android.intent.extra.USE_BACK_CAMERA", true);

            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            LoggerSDK.getInstance().debugLog(this, "ContainerMultiCam startCamera Intent");

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "excp " + e.getMessage());
            try {
                dateTimeBefore = getDateTime();
                startActivityForResult(new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

            } catch (Exception ex) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "error with second intent " + ex.getMessage());
                buildFailResultForTest(120);
            }

        }
    }


    /**
     * Returns seconds since the epoch as a decimal string; integer division drops the
     * milliseconds, so 12345 ms gives "12".
     */
    public final String getDateTime() {
        String currentTime = String.valueOf(System.currentTimeMillis() / 1000L);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "getDateTime", "currentTime" + currentTime);
        return currentTime;
    }


    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // Records the end timestamp and goes straight to the status screen without BOH or
            // result-validity checks; failures end the test as indeterminate.
            dateTimeAfter = getDateTime();
            setStatusDefaultConfig();
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permission) {
        handlePermission(this, permission, this);
    }

    /**
     * Permission granted: the fragment shows its instruction dialog, and a missing fragment ends
     * the test as indeterminate.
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
        // Permission refused closes the fragment and ends with reason code 107.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Clearing the flag makes the older-API path launch the camera rather than show the
            // execution fragment.
            isImageCaptured = false;
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object data) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // A Result payload becomes completeTestResult with its child test result as the data
        // argument, and is logged as JSON before the status stage; anything else, null included,
        // ends the test as indeterminate.
        if (data instanceof Result) {
            Result executionResultData = (Result) data;
            completeTestResult = buildResult(executionResultData.getTestResult(), executionResultData.getReasonCode(), executionResultData.getChildTestResult(), executionResultData.getException());
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    @Override
    public void StatusDone(Result statusResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null)
            fragment.finishFragment();
        setTestConfirmResult(statusResult);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // While running, completeTestResult is replaced by a new Result holding the test id and
        // the list [dateTimeBefore, dateTimeAfter]; in any other state the existing result is
        // shown.
        if (testExecution == TestExecution.RUN) {
            completeTestResult = new Result();
            List<Object> list = new ArrayList<Object>();
            list.add(dateTimeBefore);
            list.add(dateTimeAfter);
            completeTestResult.setTestId(mTestId);
            completeTestResult.setData(list);
            fragment.showResult(completeTestResult);
        } else {
            fragment.showResult(completeTestResult);
        }

    }


    /**
     * Skip closes the fragment and ends the test as indeterminate with the caller's reason code.
     */
    @Override
    public void actionSkip(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, reason_code, null, null);
    }


    @Override
    public void actionIFail(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reason_code);
    }

    @Override
    public void actionEPass(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reason_code);
    }

    @Override
    public void actionEFail(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reason_code);
    }

    @Override
    public void actionSFail(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null)
            fragment.finishFragment();
        buildFailResultForTestStatus(reason_code);
    }

    @Override
    public void actionSPass(int reason_code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null)
            fragment.finishFragment();
        buildPassResultForTestStatus(reason_code);
    }

    /**
     * Repeat returns to execution, not instructions, and clears isImageCaptured so a new capture
     * is taken: on older APIs the camera relaunches, and on newer ones onResume can reopen the
     * picker.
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

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null)
            fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // On API 33 and above, each resume during RUN with no images chosen opens the photo
            // picker, including the resume after the camera started by startCamera.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                if (testExecution == TestExecution.RUN && !isImageCaptured) {
                    pickMultipleMedia.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                }
            } else {

                // On older APIs a resume after startCamera is taken as the camera's return: the
                // capture is marked done and execution is re-entered to show the fragment, with
                // its exceptions logged and swallowed.
                if (isCameraLaunched) {
                    isImageCaptured = true;
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "calling initExecutionConfigurations");
                    try {
                        initExecutionConfigurations();
                    } catch (Exception e) {
                        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "excp " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The remaining lifecycle overrides only call through to the superclass.
     */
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
     * Empty, so backPressed and closeAll only finish the fragment in this class.
     */
    private void terminateLogicClassExecution() {
    }

}
