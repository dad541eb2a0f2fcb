/*
 * Runs a camera-based test inside an SDK container: the flow goes from an optional instruction
 * screen, through an external still-image camera app, to a capture screen and then a status screen
 * that reports the result. The isCameraLaunched and isImageCaptured flags link startCamera,
 * onResume and initExecutionConfigurations. A resume that follows a camera launch is taken as a
 * finished capture. Fragment callbacks (InstructionDone, ExecutionDone, StatusDone and the action
 * methods) move the flow forward or end it through the inherited result builders. Screens are
 * shown through updateFragment with index 0 for instructions, 1 for execution and 2 for status.
 */
package com.pelritix.ui;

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

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerMultiCameraActivityBOH extends SDKContainerActivity implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerMultiCam";

    /**
     * Epoch-second timestamps as strings: dateTimeBefore is taken when the camera is launched and
     * dateTimeAfter when the status screen opens; StatusShowResult puts both into the result data
     * in that order.
     */
    public String dateTimeBefore = "", dateTimeAfter = "";

    /**
     * Request code given to startActivityForResult for both the secure camera intent and the
     * fallback camera intent.
     */
    public int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Set by onResume when the camera returns, and used up by initExecutionConfigurations, which
     * clears it together with isCameraLaunched; callers that need a new capture clear it first so
     * that the camera opens again.
     */
    public boolean isImageCaptured = false;
    // Set when the camera app is launched; onResume then moves on to the status screen
    public boolean isCameraLaunched = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);

        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "TestID " + mTestId);

        // The toolbar title serves as the in-app back action, and the close button ends the whole
        // run through closeAll.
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

        // An exception from configuration or from opening the first screen ends the test with an
        // indeterminate result.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts at instructions; otherwise an existing valid result goes straight to
     * the status screen, and with no valid result the flow starts at instructions.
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

        // Only the confirm, run and show states respond; in any other state this does nothing. In
        // confirm or run, the fragment is closed and the flow restarts from instructions, which
        // opens the camera directly when the instruction screen is off.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (fragment != null) fragment.finishFragment();
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (fragment != null) fragment.finishFragment();
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (fragment != null) fragment.finishFragment();
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        boolean instruction = new JsonUtil().isInstructionScreenON(this, testJson);

        // With the instruction screen off, isImageCaptured is cleared so that the execution step
        // opens the camera instead of the capture screen.
        if (instruction) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            isImageCaptured = false;
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if (fragment != null) fragment.finishFragment();
        setExecutionDefaultConfig();
        // After a capture, both flags are reset so that a later onResume does not enter this
        // branch again, and the execution fragment is shown; before a capture, the camera is
        // opened and this method runs again from onResume when the camera returns.
        if (isImageCaptured) {
            isImageCaptured = false;
            isCameraLaunched = false;
            updateFragment(mTestId, 1);
        } else {
            startCamera();
        }
    }

    private void startCamera() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "");
        try {
            // The flag is set before either intent is tried, so the return from the fallback
            // camera is also handled by onResume.
            isCameraLaunched = true;
            dateTimeBefore = getDateTime();
            // The secure still-image intent, with extras that ask for the back camera, is tried
            // first; if starting it throws, for example because no app handles it, the catch block
            // tries the plain still-image intent.
            Intent intentForSecureCamera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
            intentForSecureCamera.putExtra("android.intent.extras.CAMERA_FACING", 0);
            intentForSecureCamera.putExtra("android.intent.extras.LENS_FACING_BACK", 0);
            intentForSecureCamera.putExtra("android.intent.extra.USE_BACK_CAMERA", true);
            startActivityForResult(intentForSecureCamera, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            intentForSecureCamera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentForSecureCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentForSecureCamera.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            LoggerSDK.getInstance().debugLog(this, TAG + " startCamera Intent");
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "excp " + e.getMessage());
            // Fall back to the non-secure still image camera
            try {
                dateTimeBefore = getDateTime();
                Intent intentForCamera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                startActivityForResult(intentForCamera, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            } catch (Exception ex) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "error with second intent " + ex.getMessage());
                // Neither camera intent could be started, so the test is recorded as failed.
                buildFailResultForTest(120);
            }
        }
    }

    // Current time in seconds since the epoch
    private String getDateTime() {
        // Integer division drops the milliseconds: 1234567 ms gives "1234".
        String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "getDateTime", "currentTime" + currentTime);
        return currentTime;
    }


    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // This timestamp marks the end of the capture window that began in startCamera.
            dateTimeAfter = getDateTime();
            setStatusDefaultConfig();
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }


    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is both the context and the listener, so the permission outcome comes back
        // through onSuccess or onFailed.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission",
                    "onSuccess");
            // Once permissions are granted, the current fragment shows its instruction dialog;
            // with no fragment, the test ends as indeterminate.
            if (fragment != null)
                fragment.showInstructionDialog();
            else
                buildIndeterminateResult(10003,
                        118, null, new Exception("Fragment is null"));
        } catch (Exception e) {
            buildIndeterminateResult(10003,
                    118, null, e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission",
                "onFailed");
        if (fragment != null) fragment.finishFragment();
        buildIndeterminateResult(2,
                107, null, null);
    }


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
    public void ExecutionDone(Object res) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // Only a Result moves the flow on: it is turned into completeTestResult and the status
        // screen opens; any other object ends the test as indeterminate.
        if (res instanceof Result) {
            Result result = (Result) res;
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(),
                    result.getChildTestResult(), result.getException());
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone",
                    "completeTestResult " + completeTestResult.toJSON());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2,
                    118, null, null);
        }
    }


    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) fragment.finishFragment();
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // In run state, a new result is built from the test id and the capture window; for
        // example, a camera opened at 1000 s and a status screen at 1042 s give the data ["1000",
        // "1042"]. In other states the stored completeTestResult is shown.
        if (testExecution == TestExecution.RUN) {
            completeTestResult = new Result();
            List<String> dateTime = new ArrayList<String>();
            dateTime.add(dateTimeBefore);
            dateTime.add(dateTimeAfter);
            completeTestResult.setTestId(mTestId);
            completeTestResult.setData(dateTime);
            fragment.showResult(completeTestResult);
        } else {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        // Skipping closes the fragment and reports indeterminate with the reason code supplied by
        // the fragment.
        if (fragment != null) fragment.finishFragment();
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // The instruction and execution verdicts build results without closing the fragment first,
        // unlike skip and the status verdicts.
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

        // Status-screen verdicts close the fragment and use the status variants of the result
        // builders.
        if (fragment != null) fragment.finishFragment();
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) fragment.finishFragment();
            // Clearing isImageCaptured makes initExecutionConfigurations open the camera again
            // instead of showing the earlier capture.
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
        if (fragment != null) fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }

    /**
     * Left empty and without a call to super, so the system back key does not finish the activity;
     * back navigation goes only through the toolbar title and backPressed.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any resume while isCameraLaunched is set counts as a return from the camera, whether
            // or not a photo was taken. The first resume after onCreate passes through, because
            // the flag starts false. Errors here are only logged.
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

    private void terminateLogicClassExecution() {

    }
}
