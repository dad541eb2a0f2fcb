package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;

/**
 * This Class hosts the fragment which runs the volume key test
 */
public class FragmentContainerVolumeActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    /**
     * Set when volume up is pressed during test 4004. It is reset by setExecutionDefaultConfig and
     * sent as the first data element of the result.
     */
    public boolean volumeKeyUp;
    public boolean volumeKeyDown;
    public static final String TAG = "ContainerVolumeKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", "");
        setContentView(R.layout.sdk__container_layout);
        initSelf();
    }

    @Override
    public void ExecutionDone(Object object) {
    }

    private void initSelf() {
        updateToolBar();
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        /*
         * This listener performs closeAll event
         * */

        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeAll();
            }
        });
        // Any exception from either step ends the test with an indeterminate result (2) and reason
        // 118, so it never propagates out of onCreate.
        try {
            initConfigurations();
            launchTest();
        } catch (Exception excep) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  " + excep.getMessage());
            buildIndeterminateResult(2, 118, null, excep);
        }
    }

    /**
     * This method lets the
     * execution class to specify which phase
     * needs to be shown first
     */
    private void launchTest() throws Exception {
        LoggerSDK.getInstance().log(this, Log.DEBUG, TAG, "launchTest ", "");
        // In BOH mode the test always restarts from the start, even if a stored result exists.
        // Otherwise a valid stored result goes straight to the status screen.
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
    public void setExecutionDefaultConfig() {
        LoggerSDK.getInstance().log(this, Log.DEBUG, TAG, "setExecutionDefaultConfig ", "");
        // Both flags are cleared each time execution starts, so a press from an earlier run does
        // not count toward the next pass.
        volumeKeyUp = false;
        volumeKeyDown = false;
        testExecution = TestExecution.RUN;

    }

    /**
     * Handles the back action of the toolbar
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // From CONFIRM, back restarts execution. From SHOW or RUN it reports a back-press result.
        // In any other phase it only finishes the fragment.
        if (testExecution == TestExecution.CONFIRM) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            setBackPressResult();
        } else if (testExecution == TestExecution.RUN) {
            setBackPressResult();
        }

    }

    @Override
    public void RequestPermission(String[] permissions) {
    }

    /**
     * Override CloseAll() and handle it
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "CloseAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setCloseAllResults();
    }

    /**
     * This method lets the
     * execution class to initialize
     * Instruction configuration
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", "");
        // This container has no instruction screen, so the instruction phase always goes straight
        // to execution.
        initExecutionConfigurations();
    }

    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", "");
        setExecutionDefaultConfig();
        updateFragment(mTestId, 1);
    }

    /**
     * This method lets the
     * execution class to initialize
     * Status configuration
     * After the execution is ended
     */
    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // In BOH mode the result is confirmed at once and no status screen is shown.
            if (isBOHMode()) {
                setTestConfirmResult(completeTestResult);
            } else {
                setStatusDefaultConfig();
                updateFragment(mTestId, 2);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration ", "excep " + e.getMessage());
            buildIndeterminateResult(10003, 118, null, e);
        }

    }

    /**
     * This method lets the
     * status Fragment confirm the given result
     */
    @Override
    public void StatusDone(Result testResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(testResult);
    }

    /**
     * This method lets the
     * current Fragment show the test result
     */

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * This method lets the
     * instruction Fragment to select Skip
     */
    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The fragment is finished first, then an indeterminate result is reported with the
        // fragment's reason code and no data.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    /**
     * This method lets the
     * instruction Fragment to select Fail
     */

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        buildFailResultForTest(reasonCode);
    }

    /**
     * This method lets the
     * execution Fragment to select Pass
     */
    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    /**
     * This method lets the
     * execution Fragment to select Fail
     */

    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }


    /**
     * This method lets the
     * status Fragment to select Fail
     */

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    /**
     * This method lets the
     * status Fragment to select Pass
     */
    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    /**
     * This method lets the
     * execution Fragment to repeat the last action
     */
    @Override
    public void actionRepeat() {
        // Not Required
    }

    /**
     * This method takes a reason code as input and builds the pass result
     *
     * @param resultcode
     */
    @Override
    public void buildPassResultForTest(int resultcode) {
        // The data holds both key flags in the order up, down. A pass after both presses sends
        // {true, true}.
        completeTestResult = buildResult(1, resultcode, new Object[]{volumeKeyUp, volumeKeyDown}, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPassResultForTest", "testResult json " + completeTestResult.toJSON());
        initStatusConfiguration();
    }

    /**
     * This method takes a reason code as input and builds the fail result
     *
     * @param resultcode
     */
    @Override
    public void buildFailResultForTest(int resultcode) {
        // On fail the flags show which keys were seen. For example, {true, false} means only
        // volume up arrived.
        completeTestResult = buildResult(0, resultcode, new Object[]{volumeKeyUp, volumeKeyDown}, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + completeTestResult.toJSON());
        initStatusConfiguration();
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
     * Only test 4004 reacts to keys. Each volume key sets its flag and tells the fragment which
     * key it was: 1 for up, 2 for down. Every key is consumed because this returns true, so none
     * reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onKeyDown ", "keyCode " + keyCode);
        boolean pairAlreadyComplete = volumeKeyDown && volumeKeyUp;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mTestId == 4004) {
            volumeKeyUp = true;
            fragment.updateData(1);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mTestId == 4004) {
            volumeKeyDown = true;
            fragment.updateData(2);
        }

        // This is checked after every key press, so the pass fires on whichever key completes the
        // pair, in either order.
        if (mTestId == 4004 && !pairAlreadyComplete && volumeKeyDown && volumeKeyUp) {
            actionEPass(202);
            fragment.updateData(3);
        }

        return true;
    }

    @Override
    public void InstructionDone() {
        // Not Required
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Left empty so the system back key does not leave the test. Back is handled only through the
     * toolbar title, which calls backPressed.
     */
    @Override
    public void onBackPressed() {
    }

}
