/*
 * Runs one camera test inside an SDK container screen, moving through instruction, execution and
 * status stages shown as fragments 0, 1 and 2. Creation loads the configuration and either reuses
 * a stored valid result or starts at instructions. Finishing the instructions launches the system
 * still-image camera, and when the activity resumes while testExecution is RUN the capture flag is
 * set, so the stage-1 fragment is shown instead of launching the camera again. Fragments report
 * back through the listener callbacks, which turn outcomes into pass, fail or indeterminate
 * results using inherited helpers. In BOH mode the status fragment is skipped and the result is
 * confirmed directly.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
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

public class FragmentContainerNativeBackCameraActivityBOH extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG= "ContNativeBackCam";

    /**
     * Epoch-second strings from getDateTime that bracket the camera session. They stay empty until
     * the camera is launched and the status stage begins, and StatusShowResult puts them into the
     * result data.
     */
    public String dateTimeBefore = "";
    public String dateTimeAfter = "";
    /**
     * Request code used for both the secure and the plain camera intent.
     */
    public int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Decides in initExecutionConfigurations whether to show the stage-1 fragment (true) or launch
     * the camera (false). onResume sets it during RUN, and every path that starts a new capture
     * clears it first.
     */
    public boolean isImageCaptured = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);

        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", "TestID " + mTestId );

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

        // Any exception from configuration or the first stage ends the test as indeterminate with
        // codes 2 and 118, so the screen is never left half-initialised.
        try {

            initConfigurations();

            launchTest();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * BOH mode always starts from instructions, even when a valid result exists. Otherwise an
     * existing valid result is rebuilt and shown in the status stage without running the camera.
     */
    private void launchTest() throws Exception {
        if(isBOHMode()) {
            initInstructionConfigurations();
        } else {
            if(isValidResultPresent()) {
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }
        }
    }


    /**
     * Left empty so the system back key does nothing; navigation back goes only through
     * backPressed, wired to the toolbar title.
     */
    @Override
    public void onBackPressed() {
        // override default functionality
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

        // remove fragment if added and go back to the instructions
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try{
                terminateLogicClassExecution();

                if (fragment != null) {
                    fragment.finishFragment();
                }
                initInstructionConfigurations();
            }catch (Exception e){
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

    @Override
    public void closeAll(){

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll","");
        // Teardown runs before the close-all result is set, so no fragment is left running once
        // the test ends.
        terminateLogicClassExecution();

        if (fragment != null) {
            fragment.finishFragment();
        }

        setCloseAllResults();
    }


    @Override
    public void initInstructionConfigurations() throws Exception{
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations","");
        // With the instruction screen off, the flag is cleared so initExecutionConfigurations
        // launches the camera rather than showing stage 1.
        if(new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            isImageCaptured = false;
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception{

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "isImageCaptured " + isImageCaptured);
        // Finishing the current fragment first avoids stacking the execution fragment on top of
        // the instruction fragment.
        if (fragment != null) {
            fragment.finishFragment();
        }

        setExecutionDefaultConfig();
        // For example, returning from the camera makes onResume set true, stage 1 is shown, and
        // the flag is cleared so the next call launches the camera again.
        if(isImageCaptured) {
            isImageCaptured = false;
            updateFragment(mTestId, 1);
        } else {
            startCamera();
        }

    }

    /**
     * Tries the secure still-image intent with back-camera extras first. If starting it throws,
     * for instance because no activity handles it, it falls back to the plain still-image intent.
     * If that also throws, the test fails with reason 120. dateTimeBefore is stamped before each
     * attempt.
     */
    private void startCamera() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "");
        try {
            dateTimeBefore = getDateTime();
            Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
            intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
            intent.putExtra("android.intent.extras.LENS_FACING_BACK", 0);
            intent.putExtra("android.intent.extra.USE_BACK_CAMERA", true);
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            LoggerSDK.getInstance().debugLog(this, "ContNativeBackCam startCamera Intent");
        } catch (Exception exception) {
            try {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "with other intent");
                dateTimeBefore = getDateTime();
                startActivityForResult(new Intent("android.media.action.STILL_IMAGE_CAMERA"), CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            } catch (Exception e) {
                LoggerSDK.getInstance().infoLogOnCloud(this, Log.INFO, "ContainerMultiCam", "startCamera", "error with second intent " + e.getMessage());
                buildFailResultForTest(120);
            }
        }
    }

    /**
     * Integer division truncates milliseconds to whole seconds, so 12345678 ms becomes "12345".
     */
    private String getDateTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration","");
        try {
            // Stamped on every entry to the status stage, whether it is reached from launchTest or
            // from ExecutionDone.
            dateTimeAfter = getDateTime();
            if(isBOHMode()) {
                // BOH mode confirms the built result immediately, without showing the status
                // fragment.
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            // Failures here use code 10003 rather than 2, as the permission success path does.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permisssion) {
        // Passes this activity as the listener, so the outcome arrives in onSuccess or onFailed.
        handlePermission(this, permisssion, this );
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            // Once permission is granted the fragment continues with its instruction dialog.
            // Without a fragment there is nothing to continue, so the result is indeterminate.
            if(fragment != null) {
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
        // A denied permission ends the test as indeterminate with reason 107.
        buildIndeterminateResult(2, 107, null, null);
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
    public void ExecutionDone(Object testExecutionResult) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // Only a Result can be turned into completeTestResult; any other object ends the test as
        // indeterminate with codes 2 and 118.
        if(testExecutionResult instanceof Result) {
            Result result = (Result) testExecutionResult;
            completeTestResult = buildResult(result.getTestResult(), result.getReasonCode(), result.getData(), result.getException());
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

        //For showing result UI
        if (testExecution == TestExecution.RUN) {
            completeTestResult = new Result();

            dateTimeAfter = getDateTime();
            List<String> dateTimeList = new ArrayList<>();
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
    public void actionSkip(int reasonCode) { //Called in case of instruction stage

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }

        buildIndeterminateResult(2,reasonCode,null,null);
    }

    @Override
    public void actionIFail(int reasonCode) { //Called in case of instruction stage

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
       buildFailResultForTest(reasonCode);
    }


    @Override
    public void actionEPass(int reasonCode) {

        // The execution-stage pass and fail callbacks go straight to the inherited result builders
        // without finishing the fragment here.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) { //Called in case of status stage

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) { //Called in case of status stage

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");

       // A repeat clears the capture flag, so the execution stage launches the camera again
       // instead of showing the previous capture.
       try{
           if (fragment != null) {
               fragment.finishFragment();
           }
           isImageCaptured = false;
           initExecutionConfigurations();
       }catch (Exception e){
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
    public void onResume() {
        super.onResume();
        try {
            Log.e("PICKER", "onResume");
            // onResume also runs when the camera activity returns. During RUN the flag is set so
            // execution shows stage 1. Exceptions are only printed here, so no result is built on
            // this path.
            if(testExecution == TestExecution.RUN) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", " calling initStatusConfig");
                isImageCaptured = true;
                try {
                    initExecutionConfigurations();
                } catch (Exception e) {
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
        Log.e("PICKER", "onPause");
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
     * Empty hook called before fragment teardown in backPressed and closeAll.
     */
    private void terminateLogicClassExecution() {
        //TODO if any thread or logic class controller is needed to stop put here
    }
}
