/*
 * Runs a test whose instruction and status stages are fragments, while its execution stage is a
 * separate activity started for a result. Startup and stage selection match the fragment
 * container: BOH mode or the absence of a valid stored result leads to the instruction stage.
 * initExecutionConfigurations builds the launch intent, attaches the test's configuration list
 * under CONFIG_SET and starts that activity with REQUEST_CODE. onActivityResult reads the returned
 * Result or user action and routes it to StatusDone, the status stage, backPressed, closeAll or
 * fragmentError. Helper methods derive a device category from the battery count and capacity, read
 * per-category feature flags from a JSON document with JsonPath, and switch individual features on
 * or off by device make and model.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.DeviceUtils;
import com.jayway.jsonpath.DocumentContext;

import java.util.ArrayList;

public class FragmentContainerStressTestActivity extends SDKContainerActivity
        implements ParentFragment.OnFragmentInteractionListener{

    public static final String TAG = "ContainerStress";
    /**
     * The same code both starts the execution activity and filters onActivityResult. Results
     * carrying any other request code are ignored after the super call.
     */
    public final int REQUEST_CODE = 101;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behavior.
     */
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


    private void initSelf() {

        updateToolBar();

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

        // Any exception from initConfigurations or launchTest is logged and ends the test with the
        // indeterminate result 2/118.
        try {
            initConfigurations();
            launchTest();
        }
        catch (Exception ex){
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp "+ex.getMessage());
            buildIndeterminateResult(2,
                    118,null, ex);
        }
    }

    private void launchTest() throws Exception {
        // In BOH mode the flow always starts at instructions. Otherwise a valid stored result is
        // rebuilt and shown at the status stage, and without one the flow starts at instructions.
        if(isBOHMode()){
            initInstructionConfigurations();
        }
        else {
            if(isValidResultPresent()){
                buildResultForTest();
                initStatusConfiguration();
            }
            else {
                initInstructionConfigurations();
            }
        }
    }

    @Override
    public void backPressed() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // The fragment is closed first in every state. Then RUN or CONFIRM restarts at
        // instructions, and SHOW reports the back-press result. No termination of running logic is
        // requested here.
        if (fragment != null){
            fragment.finishFragment();
        }
        if (testExecution == TestExecution.RUN || testExecution == TestExecution.CONFIRM){
            try {
               initInstructionConfigurations();
            }catch (Exception e){
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        }
        else if (testExecution == TestExecution.SHOW){
            setBackPressResult();
        }
    }

    /**
     * The body is empty, so the system back key is ignored; only the toolbar back title calls
     * backPressed.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null){
            fragment.finishFragment();
        }
        // Close-all closes the fragment and reports the close-all result without any check of the
        // test state.
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // When the test JSON turns the instruction screen off, this goes directly to launching the
        // execution activity.
        if (new JsonUtil().isInstructionScreenON(this, testJson)){
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        }
        else {
             initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        if(fragment != null){
            fragment.finishFragment();
        }
        setExecutionDefaultConfig();
        // The intent comes from the test id and the test JSON. When the builder returns null, no
        // activity is started and the test ends as indeterminate with a "Configuration error"
        // exception.
        Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
        ArrayList<String> configList = initConfiguration();
        if(intent != null){
            // The list sent under CONFIG_SET is the empty list when JsonUtil threw inside
            // initConfiguration.
            intent.putStringArrayListExtra("CONFIG_SET",configList);
            startActivityForResult(intent, REQUEST_CODE);
        } else
        {
            buildIndeterminateResult(2,
                    118,
                    null, new Exception("Configuration error"));
        }
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            // Unlike the fragment-based container, this checks no result validity and closes no
            // fragment. Outside BOH mode it always shows status stage 2.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            }
            else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult( 10003,
                    118,null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is passed to handlePermission both as the first and as the last argument.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try{
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", " onSuccess");
            if(fragment != null){
                // When permission is granted, the instruction dialog is shown. With no fragment,
                // the test ends with an indeterminate 10003/118 result.
                fragment.showInstructionDialog();
            }
            else {
                buildIndeterminateResult(10003,
                        118,null, new Exception("Fragment is null"));
            }
        }catch (Exception ex){
            buildIndeterminateResult(10003,
                    118,null, ex);
        }
    }

    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", " onFailed");
        if(fragment != null){
            fragment.finishFragment();
        }
        // A refused permission ends the test with reason 107 and no exception.
        buildIndeterminateResult(2,
                107,
                null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Finishing the instructions launches the execution activity through
            // initExecutionConfigurations.
            initExecutionConfigurations();
        }  catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Execution output reaches this class through onActivityResult, so any Object passed here is
     * dropped.
     */
    @Override
    public void ExecutionDone(Object executionOutput) {
        // nothing to do here.
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null){
            fragment.finishFragment();
        }
        // The Result passed in is confirmed, not completeTestResult.
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null){
            // Shows completeTestResult, which onActivityResult or buildResultForTest has set; with
            // no fragment this does nothing.
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null){
            fragment.finishFragment();
        }
        // A skip keeps the caller's reason code with 2 as the first argument.
        buildIndeterminateResult(2,
                reasonCode,
                null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // actionIFail, actionEPass and actionEFail build their results without closing the
        // fragment first.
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
        // The status-stage actions close the fragment before building a status-specific result.
        if (fragment != null){
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null){
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void fragmentError(Exception ex) {
        // onActivityResult also calls this, for a null result or a caught exception, when the
        // fragment may already be null.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null){
            fragment.finishFragment();
        }
        buildIndeterminateResult(2,
                118,
                null, ex);
    }

    @Override
    public void actionRepeat() {
        // A repeat closes the fragment and restarts at instructions, which may relaunch the
        // execution activity at once.
        try {
            if (fragment != null){
                fragment.finishFragment();
            }
            initInstructionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance()
                .log(this, Log.INFO, TAG, "onActivityResult", "requestCode resultCode"+requestCode+" "+resultCode);
        // On RESULT_OK the Result comes from "execution_output". If FATAL_DIALOG_RESPONSE is set,
        // a missing result is first replaced by one with reason 106 and test result 0, then passed
        // to setCloseAllResults, which ends the flow.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                completeTestResult = (Result)data.getSerializableExtra("execution_output");
                boolean fatalDialogResponse = data.getBooleanExtra("FATAL_DIALOG_RESPONSE",false);
                if (fatalDialogResponse) {
                    if(completeTestResult == null) {
                        completeTestResult = new Result();
                        completeTestResult.setTestId(mTestId);
                        completeTestResult.setReasonCode(106);
                        completeTestResult.setTestResult(0);
                    }
                    setCloseAllResults(completeTestResult,147);
                    return;
                }
                // In execution modes 1, 5 and 6, the returned result goes straight to StatusDone
                // and no status screen is shown.
                if((new JsonUtil().getExecutionMode(this)== 1) || (new JsonUtil().getExecutionMode(this) == 6) || (new JsonUtil()).getExecutionMode(this) == 5){
                    StatusDone(completeTestResult);
                }
                else
                {
                    // In other modes a null result becomes a fragment error, and a test result of
                    // 2 is confirmed directly. Any other value, for example 1, opens the status
                    // screen.
                    if(completeTestResult == null){
                        fragmentError(new Exception("result null"));
                    }else if(completeTestResult.getTestResult()==2){
                        StatusDone(completeTestResult);
                    }else{
                        initStatusConfiguration();
                    }
                }
            } else if(resultCode == RESULT_CANCELED) {
                try {
                    // A USER_ACTION of "back" in any letter case triggers backPressed, any other
                    // non-null value triggers closeAll, and a missing value becomes a fragment
                    // error. A null data intent throws inside this try and is routed to
                    // fragmentError with that exception.
                    if(data.getStringExtra("USER_ACTION")!= null)
                    {
                        if(data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")){
                            backPressed();
                        }else {
                            closeAll();
                        }
                    }
                    else {
                        fragmentError(new Exception("result null"));
                    }
                }catch (Exception e){
                    fragmentError(e);
                }
            }
        }
    }

    public final ArrayList<String> initConfiguration(){
        // The empty list is created first, so a JsonUtil exception is logged to the cloud and the
        // empty list is returned instead.
        ArrayList<String> stressTestSuite = new ArrayList<>();

        try {
            stressTestSuite = new JsonUtil().getStressTestConfig(this, mTestId);
        }catch (Exception e){
            LoggerSDK.getInstance()
                    .infoLogOnCloud(this, Log.ERROR, TAG, "initConfiguration", "exception "+e.getMessage());
        }
        return stressTestSuite;
    }

    /**
     * Returns true only when the JSON value at the built path is a JSONArray whose first element
     * is true and isConfigON also accepts the feature. An empty array, a non-boolean first element
     * or a missing path throws inside the try and yields false.
     */
    public final boolean configureLoadingMap(String configToReturn, String itemToFetch,DocumentContext jsonDataContext )
    {
        boolean configtoFetch = false;
        try {
            String deviceCategory = getDeviceCategory();
            Log.d("6308", "deviceCategory" + deviceCategory);
            // The path joins itemToFetch and the device category with no separator. For example,
            // item "Load", category "C" and feature "wifi" give $.TestSuite.LoadC.wifi. A category
            // of "ERROR" is concatenated the same way.
            Object test = jsonDataContext.read("$.TestSuite." + itemToFetch + deviceCategory + "." + configToReturn);
            if (test instanceof net.minidev.json.JSONArray) {
                if ((boolean) ((net.minidev.json.JSONArray) test).get(0)) {
                    configtoFetch = isConfigON(configToReturn);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return configtoFetch;
    }

    /**
     * Returns "ERROR" unless the capacity is at least 1500 and at least one battery is reported.
     * For example, 1499 with one battery gives "ERROR", while 3000 with one battery is passed to
     * DeviceUtils.
     */
    public final String getDeviceCategory(){
        int noOfBattery = new AppUtils(this).getStressNumberOfBattery(this,mTestId);
        int totalCapacity = new AppUtils(this).getStressBatteryCapacity(this,mTestId);
        String deviceCategory = "ERROR";

        if (totalCapacity >= 1500 && noOfBattery > 0) {
            deviceCategory = new DeviceUtils(this).getDeviceCategory(this,totalCapacity,noOfBattery);
        }
        return deviceCategory;
    }

    /**
     * Nine feature names are on unconditionally. "gps" is off for one excluded make, "threads" is
     * off for that make or one excluded model, and any other name is off.
     */
    public final boolean isConfigON(String feature){
        boolean isConfigOn = false;
        switch (feature){
            case "frequency":
            case "brightness":
            case "wifi":
            case "webcall":
            case "bluetooth":
            case "videorecording":
            case "vibration":
            case "flash":
            case "animation":
                isConfigOn = true;
                break;
            case "gps":
                 if(!new AppUtils(this).getMake().equalsIgnoreCase("HUAWEI"))
                 {
                     isConfigOn = true;
                 }
                 break;
            case "threads":
                 if(!(new AppUtils(this).getModel().equalsIgnoreCase("A1601")||new AppUtils(this).getMake().equalsIgnoreCase("HUAWEI")))
                 {
                     isConfigOn = true;
                 }
                 break;

        }
        return isConfigOn;
    }
}
