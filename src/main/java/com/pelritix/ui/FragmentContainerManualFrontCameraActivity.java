/*
 * Runs a manual camera test whose execution takes place in a fragment inside this container, not
 * in an external activity. The flow goes from the instruction fragment (screen type 0) to the
 * execution fragment (type 1). A File returned to ExecutionDone becomes a Result with test result
 * 2 and reason 118 and is shown again in an execution fragment from updateExecutionFragment. A
 * Result returned there leads to the status fragment (type 2). isImageDisplayed decides which of
 * the two fragment loaders initExecutionConfigurations uses. Back and close-all ask the fragment
 * to terminate its execution before finishing it.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.FragmentProvider;
import com.pelritix.providers.JsonUtil;

import java.io.File;

public class FragmentContainerManualFrontCameraActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {
    public static final String TAG = "ContainerManualFrontCam";
  /**
   * Set to true only when ExecutionDone receives a File. Every other path into execution resets
   * it, and updateExecutionFragment resets it once it has been used.
   */
  public boolean isImageDisplayed = false;

    /**
     * Left empty, so only the toolbar title's listener triggers backPressed.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__container_layout);
        Log.e("TARGET_34", "ContainerManualFrontCam ");
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        setUpWindowLayoutInfoListener();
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
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf", "Excp  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * The stage is chosen exactly as in the other container: BOH mode goes to instructions, a
     * valid stored result goes to status, and anything else goes to instructions.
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

    /**
     * Does nothing without a fragment. Callers run it before finishFragment.
     */
    private void terminateLogicClassExecution() {
        if (fragment != null) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "terminateLogicClassExecution", "");
            fragment.terminateExecution();
        }
    }

    /**
     * Unlike the video container, the fragment is finished only in the CONFIRM, RUN and SHOW
     * states. Any other state leaves it untouched.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "backPressed", "");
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

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "closeAll", "");
        terminateLogicClassExecution();
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initInstructionConfigurations", "");
        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            updateFragment(mTestId, 0);
        } else {
            // Skipping instructions starts a fresh execution fragment, never the image view.
            isImageDisplayed = false;
            initExecutionConfigurations();
        }
    }

    /**
     * Both branches set the execution defaults. They differ only in the loader: the image path
     * goes through updateExecutionFragment, which requests the fragment with its third argument
     * set to true.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initExecutionConfigurations", "");

        if (fragment != null) {
            fragment.finishFragment();
        }
        // After a capture, the execution fragment is rebuilt to display the taken image
        if(isImageDisplayed) {
            setExecutionDefaultConfig();
            updateExecutionFragment(mTestId, 1);
        } else {
            setExecutionDefaultConfig();
            updateFragment(mTestId, 1);
        }
    }

    /**
     * Finishes the current fragment before BOH confirmation or before loading the status fragment.
     * Errors end as indeterminate with code 10003.
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    @Override
    public void onSuccess() {
        try {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "RequestPermission", "onSuccess ");
            if (fragment != null) {
                fragment.showInstructionDialog();
            } else {
                buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
            }
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    /**
     * A refused permission ends the test as indeterminate with 107.
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "RequestPermission", "onFailed ");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            // Clears any earlier capture, so a new execution fragment is loaded.
            isImageDisplayed = false;
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * A File is wrapped in a new Result (mTestId, test result 2, reason 118, the file as data),
     * and execution is rebuilt to show the image. A Result is stored and opens the status stage.
     * Anything else, null included because instanceof is false for null, ends as indeterminate
     * with "Execution data format issue".
     */
    @Override
    public void ExecutionDone(Object obj) {
        if (obj instanceof File) {
            completeTestResult = new Result();
            completeTestResult.setTestId(mTestId);
            completeTestResult.setTestResult(2);
            completeTestResult.setReasonCode(118);
            completeTestResult.setData(obj);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "ExecutionDone", "completeTestResult " + completeTestResult.toJSON());
            isImageDisplayed = true;
            try {
            initExecutionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (obj instanceof  Result){
            completeTestResult = (Result) obj;
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "ExecutionDone", "completeTestResult1 " + completeTestResult.toJSON());
            initStatusConfiguration();
        } else {
            buildIndeterminateResult(2, 118, null, new Exception("Execution data format issue"));
        }
    }

    /**
     * Finishes the fragment and confirms the given result as it is.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(result);
    }

    /**
     * There is no file-path fallback here, and a missing fragment is ignored without a result.
     */
    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * userData takes the place of the usual 118 in the indeterminate result.
     */
    @Override
    public void actionSkip(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, userData, null, null);
    }

    @Override
    public void actionIFail(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(userData);
    }

    @Override
    public void actionEPass(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(userData);
    }

    @Override
    public void actionEFail(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(userData);
    }

    @Override
    public void actionSFail(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(userData);
    }

    @Override
    public void actionSPass(int userData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(userData);
    }

    /**
     * Goes back to the instruction stage, which leads straight to a fresh execution fragment when
     * instructions are turned off.
     */
    @Override
    public void actionRepeat() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            initInstructionConfigurations();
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

    /**
     * These lifecycle overrides only call the superclass.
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

    /**
     * Clears isImageDisplayed first, so the image view is used once. It stores testId, finishes
     * the current fragment and asks FragmentProvider for a new one with its third argument true,
     * then places it in fragment_sdk_placeholder. A null fragment ends as indeterminate with code
     * 10004. An exception ends with 10003.
     */
    public void updateExecutionFragment(int testId, int screenType) {
        try {
            isImageDisplayed = false;
            mTestId = testId;
            FragmentProvider provider;
            if (fragment != null) {
                fragment.finishFragment();
            }
            provider = new FragmentProvider(this);
            fragment = provider.getFragment(mTestId, screenType, true);
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_sdk_placeholder, fragment);
                fragmentTransaction.commit();
            } else {
                buildIndeterminateResult(10004, 118, null, null);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "updateExecutionFragment ", "excp " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }

    }
}
