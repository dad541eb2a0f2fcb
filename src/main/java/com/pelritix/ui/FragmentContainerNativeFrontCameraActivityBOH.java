/*
 * Runs a front camera capture test inside an SDK container activity, moving between instruction,
 * execution and status screens through the inherited updateFragment with indices 0, 1 and 2.
 * Control goes from onCreate through initSelf and launchTest to the instruction or status screen.
 * The execution step launches an external still image camera; when onResume later sees the RUN
 * state, it sets isImageCaptured so the next execution pass shows the execution screen instead of
 * relaunching the camera. Fragment callbacks such as ExecutionDone, StatusShowResult and the
 * action methods turn user choices into results through inherited builders, and the capture window
 * is kept as two epoch-second strings.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The same instance serves as the fragment interaction listener and as the permission listener
 * handed to handlePermission.
 */
public class FragmentContainerNativeFrontCameraActivityBOH extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener,
        RequestPermissionListener{
    public static final String TAG =  "ContNativeFrontCam";
    /**
     * Epoch-second strings from getDateTime(). They stay empty until startCamera and
     * StatusShowResult or initStatusConfiguration set them.
     */
    public String dateTimeBefore = "";
    public String dateTimeAfter = "";
    /**
     * Request code passed to startActivityForResult by both the secure and the fallback camera
     * launch; as a public non-final field it can be changed before a launch.
     */
    public int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Picks the branch in initExecutionConfigurations: true shows the execution screen, false
     * launches the camera. onResume sets it during RUN, the execution path clears it once used,
     * and InstructionDone and actionRepeat clear it to force a fresh capture.
     */
    public boolean isImageCaptured = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    private void initSelf() {
        setUpWindowLayoutInfoListener();
        super.updateToolBar();

        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "initSelf", "TestID "+mTestId );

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
        // Any exception from configuration or from setting up the first screen ends the test with
        // an indeterminate result (2, 118) instead of crashing the activity.
        try {

            super.initConfigurations();
            this.launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR,
                    TAG, "initSelf ", "Excp  " + e.getMessage());
            super.buildIndeterminateResult(2, 118,
                    null, e);
        }
    }

    /**
     * In BOH mode the test always starts from instructions, even when a stored result exists;
     * otherwise a valid stored result goes straight to the status screen after buildResultForTest,
     * and only without one are instructions shown.
     */
    private void launchTest() throws Exception {
        if (super.isBOHMode()) {
            this.initInstructionConfigurations();
        } else {
            if (super.isValidResultPresent()) {
                this.buildResultForTest();
                this.initStatusConfiguration();
            } else {
                this.initInstructionConfigurations();
            }
        }
    }

    /**
     * Reached from the toolbar back title, since onBackPressed is empty. In CONFIRM or RUN the
     * test restarts from the instruction step; in SHOW the fragment closes and a back-press result
     * is reported; in any other state nothing happens.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "backPressed", "");
        if(testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN){
            try {
                terminateLogicClassExecution();
                if(this.fragment!=null){
                    this.fragment.finishFragment();
                }
                this.initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }

        }else if(testExecution== TestExecution.SHOW){
            if(this.fragment!=null) {
                this.fragment.finishFragment();
            }
            super.setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "closeAll", "");

        // The fragment is finished before the close-all result is set, so no screen is left open
        // behind it.
        terminateLogicClassExecution();

        if(this.fragment!=null) {
            this.fragment.finishFragment();
        }
        super.setCloseAllResults();
    }

    private void terminateLogicClassExecution(){}

    @Override
    public void initInstructionConfigurations() throws Exception{
        // Reads the instruction-screen switch from the inherited test JSON; when it is off the
        // flow goes straight to execution.
        boolean isInstructionRequired = (new JsonUtil()).isInstructionScreenON(this,super.testJson);
        if (isInstructionRequired) {
            super.setInstructionDefaultConfig();
            super.updateFragment(super.mTestId, 0);

        } else {
            this.initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "initExecutionConfigurations", "");
        // The previous instruction or execution fragment is finished before the execution config
        // is applied, so it does not stay open under the camera or the new screen.
        if(this.fragment!=null) {
            this.fragment.finishFragment();
        }
        super.setExecutionDefaultConfig();
        // After the camera app returns, onResume sets the flag to true; this branch resets it to
        // false and shows screen 1, so a later call without another return relaunches the camera.
        if(isImageCaptured){
            isImageCaptured = false;
            super.updateFragment(super.mTestId, 1);
        } else {
            startCamera();
        }
    }




    private void startCamera(){
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "startCamera", "");
        try {

            // The start of the capture window is taken just before the camera is launched.
            dateTimeBefore = getDateTime();
            // Extras under three different keys ask for the front camera; a camera app may honor
            // any, all or none of them.
            Intent takePictureIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);

            // startActivityForResult throws when no activity handles this action, which sends
            // control to the fallback below.
            startActivityForResult(takePictureIntent, this.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags((Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
            LoggerSDK.getInstance().debugLog(this, TAG +" startCamera Intent");
        } catch (Exception e) {
            // Fall back to the non-secure still image camera
            try{
                // Stamped again because the fallback launch happens after the failed first
                // attempt.
                dateTimeBefore = getDateTime();
                Intent i = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                startActivityForResult(i, this.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

            }
            catch (Exception ee){
                // If neither camera action can be started, the test ends with a fail result using
                // reason 120.
                LoggerSDK.getInstance().infoLogOnCloud(this, Log.INFO, "ContainerMultiCam","startCamera","error with second intent "+ee.getMessage());
                super.buildFailResultForTest(120);
            }
        }
    }

    /**
     * Integer division drops the milliseconds, so 98765 ms gives "98".
     */
    private String getDateTime(){
        return String.valueOf(System.currentTimeMillis()/1000);
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "initStatusConfiguration", "");
        try {
            // Stamped on entering the status screen, as StatusShowResult stamps it while running.
            dateTimeAfter = getDateTime();
            // Status config is applied before showing screen 2; a failure here ends the test as
            // indeterminate with 10003 and 118.
            super.setStatusDefaultConfig();
            super.updateFragment(super.mTestId, 2);

        }catch (Exception e){
            super.buildIndeterminateResult(10003, 118, null,e);
        }

    }

    @Override
    public void RequestPermission(String[] permissions ) {
        // Passes this activity as the RequestPermissionListener, so the outcome comes back through
        // onSuccess or onFailed.
        super.handlePermission(this,permissions,this);

    }

    @Override
    public void onSuccess() {

        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                    "RequestPermission", "onSuccess");
            // A missing fragment is treated as an error rather than ignored, since the instruction
            // dialog has nowhere to show.
            if(this.fragment!=null) {
                this.fragment.showInstructionDialog();
            }else{
                super.buildIndeterminateResult(10003, 118, null,new Exception("Fragment is null"));
            }

        }catch (Exception e){
            super.buildIndeterminateResult(10003, 118, null,e);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "RequestPermission", "onFailed");
        if(this.fragment!=null) {
            this.fragment.finishFragment();
        }
        // A denied permission closes the fragment and ends the test as indeterminate with reason
        // 107 and no exception.
        super.buildIndeterminateResult(2, 107,
                null, null);
    }


    @Override
    public void InstructionDone() {

        try {
            // Clearing the flag makes leaving the instructions launch the camera rather than reuse
            // a leftover capture flag.
            isImageCaptured = false;
            this.initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object object) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "ExecutionDone", "");
        // Anything other than a Result gives an indeterminate result and returns early, so the
        // status screen only follows a built result.
        if (object instanceof Result) {
            Result result = (Result) object;
            completeTestResult = super.buildResult(
                    result.getTestResult(),
                    result.getReasonCode(),
                    result.getData(), result.getException()
            );
            LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                    "ExecutionDone", "completeTestResult "+completeTestResult.toJSON());
        }else{
            super.buildIndeterminateResult(2, 118,
                    null, null);
            return;
        }
        this.initStatusConfiguration();
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "StatusDone", "");
        if(this.fragment!=null) {
            this.fragment.finishFragment();
        }
        // The fragment is finished before the confirmed result is handed to the parent.
        super.setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "StatusShowResult", "");
        // In RUN a new Result carries the test id and the list [dateTimeBefore, dateTimeAfter],
        // e.g. ["1000", "1012"] for a 12-second capture window. In any other state the
        // completeTestResult built earlier, such as by ExecutionDone or buildTestResult, is shown.
        if(testExecution == TestExecution.RUN){
            dateTimeAfter = getDateTime();
            completeTestResult = new Result();
            List<String> dateTimeList = new ArrayList<>();
            dateTimeList.add(dateTimeBefore);
            dateTimeList.add(dateTimeAfter);
            completeTestResult.setTestId(super.mTestId);
            completeTestResult.setData(dateTimeList);
            fragment.showResult(completeTestResult);

        }else {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "actionSkip", "");
        if(this.fragment!=null) {
            this.fragment.finishFragment();
        }
        // A skip always reports indeterminate with code 2, carrying the reason supplied by the
        // caller.
        super.buildIndeterminateResult(2,reasonCode,
                null, null);

    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "actionIFail", "");
        // Builds a result with value 0 through buildTestResult; unlike the S actions it does not
        // finish the fragment here.
        buildTestResult(0,reasonCode);
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "actionEPass", "");
        // Goes straight to the inherited pass builder without closing the fragment or showing the
        // status screen.
        super.buildPassResultForTest(reasonCode);
    }

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "actionEFail", "");
        // Like actionEPass, the fragment is left open and no status screen follows.
        super.buildFailResultForTest(reasonCode);
    }
    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "actionSFail", "");
        // The status-fail variant closes the fragment first, then reports through the status
        // result builder.
        if(this.fragment!=null) {
            this.fragment.finishFragment();
        }
        super.buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "actionSPass", "");
        // Same order as actionSFail: close the fragment, then report the status pass.
        if(this.fragment!=null) {
            this.fragment.finishFragment();
        }
        super.buildPassResultForTestStatus(reasonCode);

    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "actionRepeat", "");
        try {
            if(this.fragment!=null) {
                this.fragment.finishFragment();
            }
            // Clearing the flag makes the execution pass relaunch the camera for a new capture
            // instead of showing the old one.
            this.isImageCaptured = false;
            this.initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    private void buildTestResult(int result,int reason){
        this.completeTestResult =  super.buildResult(result,reason,null
                , null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "buildResultForTest", "testResult json "+ this.completeTestResult.toJSON());
        // In BOH mode the result is confirmed at once with no status screen; otherwise the status
        // screen is shown so the result can be reviewed.
        if(super.isBOHMode()){
            super.setTestConfirmResult(this.completeTestResult);
        }else{
            this.initStatusConfiguration();
        }
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                "fragmentError", "");
        if(this.fragment!=null) {
            this.fragment.finishFragment();
        }
        // A fragment failure closes the fragment and ends the test as indeterminate, passing the
        // fragment's exception along.
        super.buildIndeterminateResult(2, 118,
                null, e);
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Returning from the camera app while the test is running
            if(testExecution == TestExecution.RUN){
                LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                        "onResume","");
                // Marks the capture as done so the next execution pass shows screen 1; any
                // exception is only logged, leaving the activity on its current screen.
                isImageCaptured = true;
                try {
                    initExecutionConfigurations();
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                            "onResume", "excp "+e.getMessage());
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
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
     * Empty and without a super call, so the system back button neither finishes the activity nor
     * reaches backPressed; only the toolbar back title does.
     */
    @Override
    public void onBackPressed() {
    }


}
