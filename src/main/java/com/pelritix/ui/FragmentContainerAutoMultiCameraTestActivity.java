/*
 * Runs a camera capture test inside a fragment container. The screens go instruction, then
 * execution, then status. In between, an external capture activity is launched through
 * startActivityForResult. onActivityResult reads that activity's RESULT_DONE extra. "AUTO" hands
 * back a finished Result, which goes to the status screen or straight to confirmation. "MANUAL"
 * hands back an image map that is merged into image_data and shown in the execution fragment. The
 * fields result_done, image_data and closeAllResult carry state between that callback and
 * initExecutionConfigurations or closeAll, so they must be set before those methods run.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ActivityIntentBuilder;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.ExecutionDataProvider;
import com.pelritix.providers.FragmentProvider;
import com.pelritix.providers.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentContainerAutoMultiCameraTestActivity
        extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerAutoMultiCam";


    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results carrying any
     * other request code.
     */
    public int REQUEST_CODE=100;
    public boolean isImageCaptured = false;
    public boolean isCameraLaunched = false;
    /**
     * Chooses what initExecutionConfigurations does: "NA" launches the capture activity and
     * "MANUAL" shows the captured images. Each branch that consumes "AUTO" or "MANUAL" resets it
     * to "NA", so the next execution launches a fresh capture.
     */
    public String result_done="NA";
    /**
     * Collects image maps from successive MANUAL returns through putAll, so a repeated key
     * replaces the earlier image while first-insertion order is kept.
     */
    public LinkedHashMap<String, Object> image_data = new LinkedHashMap<>();
    /**
     * Result taken from a cancelled capture's DATA extra; when present, closeAll reports it
     * instead of the default close-all results.
     */
    public Result closeAllResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Init Activity
     **/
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
            public void onClick(View v) {
                closeAll();
            }
        });
        // Any exception while configuring or choosing the first screen becomes an indeterminate
        // result (2, reason 118) instead of crashing the activity.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", "Excp " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Left empty so the system back key does nothing; back navigation goes only through the
     * toolbar title, which calls backPressed.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Start test based on mode and test status
     **/
    private void launchTest() throws Exception {
        // BOH mode always starts at the instructions even when a stored result exists; otherwise a
        // valid stored result skips straight to the status screen.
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
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // During CONFIRM or RUN, back returns to the instruction stage, or directly to a new
        // execution when instructions are off. During SHOW it finishes with the back-press result,
        // and any other state is ignored.
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                if (null != fragment) fragment.finishFragment();
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            if (null != fragment) fragment.finishFragment();
            setBackPressResult();
        }
    }


    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (null != fragment) fragment.finishFragment();
        // A result handed back by a cancelled capture takes precedence over the default close-all
        // results.
        if (closeAllResult != null) {
            setCloseAllResults(closeAllResult, 147);
        } else {
            setCloseAllResults();
        }
    }


    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        // With instructions on, the fragment for action 0 is shown; with them off, the capture
        // flag is cleared and execution starts directly.
        boolean isInstructionON = new JsonUtil().isInstructionScreenON(this, testJson);
        if (isInstructionON) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            isImageCaptured = false;
            initExecutionConfigurations();
        }
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "mTestId " + mTestId);

        // The current fragment is finished before the execution defaults are applied, so an
        // instruction or status fragment does not stay active underneath the capture activity.
        if (null != fragment) fragment.finishFragment();

        setExecutionDefaultConfig();

        Log.d(TAG, "result_done "+result_done);

        // The "NA" path builds the capture intent from the test JSON; a null intent is reported as
        // a configuration error rather than launching nothing silently.
        if(result_done.equals("NA")) {
            Intent intent = new ActivityIntentBuilder(this).getIntent(mTestId, testJson);
            if (intent != null) {
                startActivityForResult(intent, REQUEST_CODE);

            } else {
                Log.d(TAG,"excption ");
                buildIndeterminateResult(2, 118, null, new Exception("Configuration error"));
            }
        }else if(result_done.equals("MANUAL")){
            // Show the captured images in the execution fragment
            if (null != fragment) fragment.finishFragment();

            for (Map.Entry<String, Object> entry : image_data.entrySet()) {
                Log.d(TAG, entry.getKey() + " = " + entry.getValue());
            }
            // Reset before showing the images so that a later Repeat or actionRepeat call launches
            // a new capture instead of showing the same images again.
            result_done="NA";
            // Action 1 is the execution fragment, and it receives the accumulated image_data under
            // IMAGE_DATA.
            updateFragment(mTestId, 1,image_data);
        }
    }
    /**
     * Replaces the placeholder with the provider's fragment for the test and action, passing the
     * input action and the image map as arguments. A null fragment reports reason 10004; any
     * exception, including one from the transaction, reports 10003.
     */
    public void updateFragment(int testId, int action,HashMap<String, Object> myparameter) {
        try {
            this.mTestId = testId;
            if (null != fragment) fragment.finishFragment();
            FragmentProvider fragmentProvider = new FragmentProvider(this);
            fragment = fragmentProvider.getFragment(mTestId, action);
            ExecutionDataProvider dataProvider = new ExecutionDataProvider(this);
            Bundle myBundle = new Bundle();
            DataProvider inputAction = dataProvider.getBundleData(testId);
            myBundle.putParcelable("extra_input_action", inputAction);
            // image_data is a LinkedHashMap, a HashMap subclass, so it fits this parameter and is
            // stored as a Serializable.
            myBundle.putSerializable("IMAGE_DATA",myparameter);
            if (null != fragment) fragment.setArguments(myBundle);
            if (null != fragment) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_sdk_placeholder, fragment);
                // commit is asynchronous, so the new fragment attaches after this method returns.
                // If the activity state is already saved, commit throws IllegalStateException,
                // which the catch below turns into reason 10003.
                transaction.commit();
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "updateFragment ", "fragment is null");
                buildIndeterminateResult(10004, 118, null, null);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "updateFragment ", "exception " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            setStatusDefaultConfig();
            // Action 2 selects the status fragment, which later calls back StatusShowResult or
            // StatusDone.
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * Permission request callbacks
     **/
    @Override
    public void RequestPermission(String[] permissions) {
        // This activity is passed as the listener, so the permission outcome arrives at onSuccess
        // or onFailed below.
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess");
            if (null != fragment) {
                // Once permissions are granted, the current fragment shows its instruction dialog;
                // without a fragment the test ends as indeterminate.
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
        if (null != fragment) fragment.finishFragment();
        // A denied permission ends the test as indeterminate with reason 107 after closing the
        // fragment.
        buildIndeterminateResult(2, 107, null, null);
    }


    /*
     *     ParentFragment Callback onwards
     * */
    @Override
    public void InstructionDone() {
        try {
            // The capture flag is cleared before each new execution so that no earlier capture
            // counts for this run.
            isImageCaptured = false;
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object item) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
        // A Result becomes the complete result and opens the status screen. The string "Repeat"
        // restarts execution, any other string is ignored, and every other type ends the test as
        // indeterminate.
        if (item instanceof Result) {
            Result result = (Result) item;
            int res = result.getTestResult();
            int reason = result.getReasonCode();
            completeTestResult = buildResult(res, reason, result.getChildTestResult(), result.getException());
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());
            initStatusConfiguration();
        }
        else if(item instanceof String){
            try {
                if(item.equals("Repeat")) {
                    initExecutionConfigurations();
                }
            } catch (Exception e) {
                // Unlike the other callbacks, a failure while repeating is rethrown unchecked
                // instead of becoming an indeterminate result.
                throw new RuntimeException(e);
            }
        }
        else {
            buildIndeterminateResult(2, 118, null, null);
        }
    }

    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (null != fragment) fragment.finishFragment();
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // In RUN state the status fragment is shown a new result holding only the test id and an
        // empty data list; otherwise it is shown the stored completeTestResult.
        if (testExecution == TestExecution.RUN) {
            completeTestResult = new Result();
            ArrayList mTestDetailsList = new ArrayList<>();
            completeTestResult.setTestId(mTestId);
            completeTestResult.setData(mTestDetailsList);
            fragment.showResult(completeTestResult);
        } else {
            fragment.showResult(completeTestResult);
        }
    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (null != fragment) fragment.finishFragment();
        // Skipping ends the test as indeterminate (2) with the reason code supplied by the
        // fragment.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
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
        if (null != fragment) fragment.finishFragment();
        // The status-stage pass and fail callbacks finish the fragment before building their
        // result, which the instruction and execution-stage callbacks above do not do.
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (null != fragment) fragment.finishFragment();
        buildPassResultForTestStatus(reasonCode);
    }

    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (null != fragment) fragment.finishFragment();
            // The capture flag is cleared and result_done is left unchanged, so a "NA" state
            // relaunches the capture activity.
            isImageCaptured = false;
            initExecutionConfigurations();
        }
        catch (Exception e){
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (null != fragment) fragment.finishFragment();
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The execution stage is re-entered on resume only when isCameraLaunched is set, and
            // it then marks the image as captured first. Exceptions here are only logged, so
            // resuming never ends the test.
            if (isCameraLaunched){
                    isImageCaptured = true;
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "calling initExecutionConfigurations");
                    try {
                        initExecutionConfigurations();

                    }
                    catch (Exception e){
                        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "excp "+e.getMessage());
                        e.printStackTrace();
                    }
                }
        }
        catch (Exception e){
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", " requestCode resultCode"+requestCode+" "+resultCode);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                result_done = data.getStringExtra("RESULT_DONE");
               // AUTO means the capture activity produced the final Result itself. result_done is
               // reset to "NA" at once, so a later execution launches a new capture.
               if(result_done.equals("AUTO")){
                    completeTestResult = (Result) data.getSerializableExtra("execution_output");
                    result_done = "NA";

                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "completeTestResult " + (completeTestResult != null ? completeTestResult.toJSON() : null));
                    boolean isFatal = data.getBooleanExtra("FATAL_DIALOG_RESPONSE", false);
                    // When the fatal-dialog flag is set, a missing result is replaced by one with
                    // test result 0 and reason 106. Every path through this branch then closes all
                    // with reason 147 and skips the status handling.
                    if (isFatal) {
                        if (null == completeTestResult) {
                            completeTestResult = new Result();
                            completeTestResult.setTestId(mTestId);
                            completeTestResult.setReasonCode(106);
                            completeTestResult.setTestResult(0);
                        }
                        setCloseAllResults(completeTestResult, 147);
                        return;
                    }
                   // Execution modes 1, 5 and 6 send the result straight to StatusDone. Other
                   // modes show the status screen unless the test result is 2. For example, mode 3
                   // with result 1 calls initStatusConfiguration, while mode 3 with result 2 calls
                   // StatusDone.
                   if ( (new JsonUtil().getExecutionMode(this) != 1) &&(new JsonUtil().getExecutionMode(this) !=6) &&(new JsonUtil().getExecutionMode(this) !=5)){
                      if(completeTestResult.getTestResult() == 2){
                          StatusDone(completeTestResult);
                      }
                      else {
                          initStatusConfiguration();
                      }
                   }else{
                       StatusDone(completeTestResult);
                   }
                }
               else if(result_done.equals("MANUAL")){
                   Log.d(TAG, "onActivityResult imageMap");
                   // The MANUAL path merges the returned images into image_data and re-enters
                   // execution. Because result_done is still "MANUAL", that call shows the images
                   // in the execution fragment instead of relaunching the capture.
                   HashMap<String, Object> imageMap = (HashMap<String, Object>) data.getSerializableExtra("IMAGE_DATA");
                   image_data.putAll(imageMap);
                   try {
                       if (null != fragment) fragment.finishFragment();
                       initExecutionConfigurations();
                   }
                   catch (Exception e){
                       e.printStackTrace();
                   }
               }

            } else if (resultCode == RESULT_CANCELED) {
                try {
                    if (null != data.getStringExtra("USER_ACTION")) {
                        if (data.getStringExtra("USER_ACTION").equalsIgnoreCase("BACK")) {
                            backPressed();
                        } else {
                            if (null != data.getSerializableExtra("DATA")) {
                                closeAllResult = (Result) data.getSerializableExtra("DATA");
                            }
                            closeAll();
                        }
                    } else {
                        fragmentError(new Exception("result null"));
                    }
                } catch (Exception e) {
                    fragmentError(e);
                }
            }
        }
    }
}
