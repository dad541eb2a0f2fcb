/*
 * Runs a front-camera step of a larger test flow. The flow moves through an instruction screen, an
 * execution screen and a status screen by calling updateFragment with 0, 1 or 2. The execution
 * step starts a still-image camera intent and records the launch time in seconds. When the
 * activity resumes in RUN mode, it either opens the system image picker (API level 33 and up) or
 * builds a Result from the launch and return times. The isImageCaptured flag is shared by the
 * picker callback, onResume and the execution entry points, and it stops onResume from relaunching
 * the picker. Fragment callbacks such as ExecutionDone, StatusDone and the action methods become
 * final results through the inherited result builders.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

public class FragmentContainerNativeFrontCameraActivity extends SDKContainerActivity implements
        ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    /**
     * Log tag passed to most LoggerSDK calls in this class; the second-intent failure in
     * startCamera logs under a different tag.
     */
    public static final String TAG = "ContNativeFrontCam";

    // Timestamps (in seconds) taken when the camera is launched and when the status screen opens
    public String dateTimeBefore = "", dateTimeAfter = "";

    public int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * While this is false and testExecution is RUN, each onResume opens the picker on newer API
     * levels or rebuilds the timestamp result on older ones. The picker callback sets it to true.
     * initExecutionConfigurations, InstructionDone and actionRepeat set it back to false.
     */
    public boolean isImageCaptured = false;

    /**
     * The launcher is registered in a field initializer, so registration happens before the
     * activity reaches STARTED, as AndroidX requires. The callback receives the chosen image Uri,
     * or null when the user backs out.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> launcher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            // The picker returned no image. isImageCaptured is set so the onResume that follows
            // the picker result does not launch the picker again.
            if (uri == null) {
                // Marking the picker as done even with no selection stops the onResume that
                // follows the picker from opening it again in a loop.
                isImageCaptured = true;
                Toast.makeText(FragmentContainerNativeFrontCameraActivity.this, "No image Selected", Toast.LENGTH_SHORT).show();
                LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                        Log.INFO, TAG, "onActivityResult", "uri is null  ");

            } else {
                LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                        Log.INFO, TAG, "onActivityResult", "filePath  " + uri);
                try {
                    // Outside RUN the Uri is only logged, and isImageCaptured keeps its old value.
                    if (testExecution == TestExecution.RUN) {
                        isImageCaptured = true;
                        try {
                            // If fragment is null, this call throws, and the inner catch absorbs
                            // it after isImageCaptured has already been set to true.
                            fragment.showSelectedImage(uri);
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

    //*******************************************************************************//
    //********************LIFE CYCLE METHODS OF ACTIVITY ****************************//
    //*******************************************************************************//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        // initSelf runs after the layout is set, and it may go on to start the camera before the
        // first onResume.
        initSelf();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.e("PICKER", "onResume");
            LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                    Log.INFO, TAG, "onResume", " isImageCaptured " + isImageCaptured);
            // onResume also runs when the camera app or the picker returns. Because of that, this
            // block fires after each external screen unless isImageCaptured blocks it.
            if (testExecution == TestExecution.RUN) {
                if (!isImageCaptured) {
                    // An SDK_INT greater than 32 means API level 33 or newer.
                    if (Build.VERSION.SDK_INT > 32) {
                        launcher.launch(new PickVisualMediaRequest.Builder()
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build());
                    } else {
                        // On older API levels the picker is not used, and the result is just the
                        // two timestamps. For example, a launch at 1000 s and a resume at 1045 s
                        // give data ["1000","1045"]. isImageCaptured is not set here, so a later
                        // resume rebuilds the result with a newer return time.
                        if (fragment != null) {
                            dateTimeAfter = getDateTime();
                            completeTestResult = new Result();
                            List<String> list = new ArrayList<>();
                            // The data list order is fixed: launch time first, return time second.
                            list.add(dateTimeBefore);
                            list.add(dateTimeAfter);
                            completeTestResult.setTestId(mTestId);
                            completeTestResult.setData(list);

                            fragment.showResult(completeTestResult);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Failures here are only printed, and the current screen stays as it is.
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
     * initSelf wires the toolbar back and close-all buttons to backPressed and closeAll, then
     * loads configuration and starts the flow. If either step throws, the exception is logged and
     * turned into an indeterminate result with codes 2 and 118.
     */
    private void initSelf() {
        setUpWindowLayoutInfoListener();
        updateToolBar();

        LoggerSDK.getInstance().log(this,
                Log.INFO, TAG, "initSelf", "TestID " + mTestId);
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
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR,
                    TAG, "initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    // Launches the test, or shows the status screen when a valid result is already present
    private void launchTest() throws Exception {
        // In BOH mode the flow always starts at the instructions, even when a stored result
        // exists.
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else {
            if (isValidResultPresent()) {
                // The result is built before the status screen is configured so that the screen
                // has a result to show.
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();

            }
        }
    }

    /*********************************************************************************
     ********************CALLBACK RESULTS *******************************************
     *********************************************************************************/
    /*-------------------------------------------------------------------------------------------*
     This method terminates the test and its fragment
     *--------------------------------------------------------------------------------------------*/
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "backPressed", "");
        // In CONFIRM or RUN, back returns to the instruction step. If the instruction screen is
        // switched off, that step goes straight to execution and starts the camera again. In SHOW,
        // back ends the test with the back-press result. In any other state only the log entry is
        // written.
        if (testExecution == TestExecution.CONFIRM ||
                testExecution == TestExecution.RUN) {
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

    /*-------------------------------------------------------------------------------------------*
     This method terminates the test and all other tests present in the queue
     *--------------------------------------------------------------------------------------------*/
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "closeAll", "");

        // terminateLogicClassExecution has an empty body here, so closeAll only finishes the
        // fragment and then sets the close-all results.
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    /*-------------------------------------------------------------------------------------------*
     The system back button is ignored; navigation goes through the toolbar back button
     *--------------------------------------------------------------------------------------------*/
    @Override
    public void onBackPressed() {
    }

    /***************************************************************************************
     INTERFACE METHODS OF FRAGMENT
     ***************************************************************************************/

    @Override
    public void initInstructionConfigurations() throws Exception {
        // Screen index 0 is the instruction screen. When the test JSON turns instructions off, the
        // flow skips directly to execution.
        if (new JsonUtil().isInstructionScreenON(FragmentContainerNativeFrontCameraActivity.this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "initExecutionConfigurations", "isImageCaptured " + isImageCaptured);
        Log.e("PICKER", "initExecutionConfigurations");
        // The current fragment is finished before the execution screen replaces it.
        if (fragment != null) {
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // Clearing the flag before the camera starts lets the onResume that follows the camera's
        // return open the picker or build the timestamp result.
        isImageCaptured = false;
        updateFragment(mTestId, 1);

        // Launch the camera app
        startCamera();
    } // intiExecutionConfigurations()

    private void startCamera() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "startCamera", "");
        try {
            dateTimeBefore = getDateTime();
            // The first attempt uses the secure still-image action, with extras that ask for the
            // front lens.
            Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(64);
            LoggerSDK.getInstance().debugLog(this, TAG + " startCamera Intent");

        } catch (Exception e) {
            // Fall back to the plain still image camera action
            try {
                // Reached when the first intent throws, for example when no app handles the secure
                // action. The launch time is taken again for the plain still-image action.
                dateTimeBefore = getDateTime();
                startActivityForResult(new Intent("android.media.action.STILL_IMAGE_CAMERA"),
                        CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

            } catch (Exception d) {
                LoggerSDK.getInstance().infoLogOnCloud(FragmentContainerNativeFrontCameraActivity.this, Log.INFO, "ContainerMultiCam", "startCamera", "error with second intent " + d.getMessage());
                // When neither camera intent can be started, the test ends as a fail with reason
                // code 120.
                buildFailResultForTest(120);
            }
        }
    }


    /**
     * Returns the whole seconds since the epoch as a decimal string. For example, 1045123 ms
     * becomes "1045".
     */
    private String getDateTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "initStatusConfiguration", "");

        try {
            // Opening the status screen also stamps the return time, overwriting any value that
            // onResume set.
            dateTimeAfter = getDateTime();
            setStatusDefaultConfig();
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is passed as the listener, so the permission outcome comes back through
        // onSuccess or onFailed.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                    Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (fragment != null) {
                // After permissions are granted, the fragment shows its instruction dialog. With
                // no fragment, the test ends indeterminate.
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
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "RequestPermission", "onFailed");

        if (fragment != null) {
            fragment.finishFragment();
        }


        // A refused permission finishes the fragment and ends the test indeterminate with reason
        // code 107.
        buildIndeterminateResult(2, 107, null, null);

    }

    @Override
    public void InstructionDone() {
        try {
            // The flag is cleared before execution starts so the next resume is not treated as
            // already handled.
            isImageCaptured = false;
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object result) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "ExecutionDone", "");

        // Only a Result payload moves the flow on to the status screen; any other object ends the
        // test indeterminate.
        if (result instanceof Result) {
            Result executionResult = (Result) result;
            // The stored result is rebuilt from the payload's result, reason code, data and
            // exception, then the status screen is opened to show it.
            completeTestResult = buildResult(executionResult.getTestResult(), executionResult.getReasonCode(), executionResult.getData(), executionResult.getException());
            LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                    Log.INFO, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());

            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }


    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The status screen's result is confirmed as the final result after its fragment is
        // closed.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "StatusShowResult", "");
        // In RUN, a fresh result is built from the launch time and the current time. In other
        // modes, the stored completeTestResult is shown as it is.
        if (testExecution == TestExecution.RUN) {
            dateTimeAfter = getDateTime();
            completeTestResult = new Result();
            List<String> list = new ArrayList<>();
            list.add(dateTimeBefore);
            list.add(dateTimeAfter);
            completeTestResult.setTestId(mTestId);
            completeTestResult.setData(list);

            fragment.showResult(completeTestResult);
        } else {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // A skip finishes the fragment and reports an indeterminate result that carries the
        // fragment's reason code.
        buildIndeterminateResult(2, reasonCode,
                null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "actionIFail", "");
        // testResult 0 is passed for an I-fail, and buildTestResult decides whether to confirm it
        // or show the status screen.
        buildTestResult(0, reasonCode);

    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "actionEPass", "");

        // E-pass and E-fail leave the fragment open and hand the reason code to the inherited
        // builders.
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // S-pass and S-fail close the fragment first, then report a status-level result.
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeat clears the flag and runs execution again, which restarts the camera and
            // resets dateTimeBefore.
            isImageCaptured = false;

            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /****************************************************************************************
     METHODS FOR ACTIVITY RESULT
     ****************************************************************************************/

    private void buildTestResult(int testResult, int reasonCode) {
        completeTestResult = buildResult(testResult, reasonCode, null, null);
        LoggerSDK.getInstance().log(this,
                Log.INFO, TAG, "buildResultForTest", "testResult json " + completeTestResult.toJSON());

        // In BOH mode the built result is confirmed at once and the status screen is skipped.
        if (isBOHMode()) {
            setTestConfirmResult(completeTestResult);
        } else {
            initStatusConfiguration();
        }
    }

    /**********************************************************************************
     TERMINATE THE ACTIVITY EXECUTION CALLBACKS
     **********************************************************************************/
    private void terminateLogicClassExecution() {
    }


    /**************************************************************************************
     ERROR CALLBACKS FRAGMENT/MODULE
     ****************************************************************************************/


    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(FragmentContainerNativeFrontCameraActivity.this,
                Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // Any fragment error closes the fragment and ends the test indeterminate with codes 2 and
        // 118, carrying the exception.
        buildIndeterminateResult(2, 118, null, e);
    }
}
