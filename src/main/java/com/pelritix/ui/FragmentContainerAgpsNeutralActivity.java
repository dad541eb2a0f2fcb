/*
 * Runs one device test by opening an external map app through a "geo:" view intent and showing a
 * status screen once that app returns. onCreate sets the layout and wires the toolbar back and
 * close buttons. launchTest then picks the first stage: instructions, or the status screen
 * directly when a valid stored result exists outside BOH mode. The instruction stage shows
 * fragment stage 0 or falls through to execution, which launches the map activity under
 * REQUEST_CODE, and onActivityResult opens fragment stage 2. Fragment and permission callbacks
 * turn user actions into pass, fail or indeterminate results through the base class builders.
 */
package com.pelritix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerAgpsNeutralActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener, RequestPermissionListener {

    public static final String TAG = "ContainerAGPSNeutral";
    /**
     * Matches the map launch in initExecutionConfigurations to its return in onActivityResult;
     * results carrying any other request code are ignored.
     */
    public final int REQUEST_CODE = 101;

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
        // Errors from configuration or from the first stage end the test as indeterminate with
        // code 118 instead of escaping onCreate.
        try {
            initConfigurations();

            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf ", " Exception  " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }

    }

    private void launchTest() throws Exception {
        // BOH mode always starts at instructions, even if a stored result exists. Otherwise a
        // valid stored result skips instructions and execution and goes straight to the status
        // screen, and with none the test runs from the start.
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
        // From CONFIRM or RUN the test returns to the instruction stage, which relaunches the map
        // app at once if the instruction screen is off. From SHOW the back press becomes the
        // result, and other states ignore the tap.
        if(testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                terminateLogicClassExecution();
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        terminateLogicClassExecution();
        setCloseAllResults();
    }

    // No logic class runs for this test, so there is nothing to stop.
    private void terminateLogicClassExecution() {

    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        // The instruction screen switch is read from testJson; when it is off, this stage passes
        // straight to execution.
        if (new JsonUtil().isInstructionScreenON(this, testJson)) {
            setInstructionDefaultConfig();
            // Stage 0 is the instruction fragment and stage 2 the status fragment; no stage 1
            // fragment is shown here because execution happens in the map app.
            updateFragment(mTestId, 0);
        } else {
            initExecutionConfigurations();
        }
    }


    @Override
    public void initExecutionConfigurations() throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");
        // The instruction fragment is finished before the map app opens; it is null when no
        // instruction screen was shown.
        if (fragment != null) {
            fragment.finishFragment();
        }

        setExecutionDefaultConfig();
        clearCurrentResult();


        String geoUri = "geo:";
        Uri gmmIntentUri = Uri.parse(geoUri);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // resolveActivity returns null when no installed app handles geo: URIs. The test then ends
        // indeterminate with code 105 instead of startActivityForResult throwing
        // ActivityNotFoundException.
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(mapIntent, REQUEST_CODE);
        } else {
            buildIndeterminateResult(2, 105, null, new Exception("Configuration error"));
        }
    }

    /**
     * Left empty because execution runs in the map app and the flow resumes in onActivityResult,
     * not through this fragment callback.
     */
    @Override
    public void ExecutionDone(Object data) {

    }

    @Override
    public void initStatusConfiguration() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            setStatusDefaultConfig();
            updateFragment(mTestId, 2);

        } catch (Exception e) {
            // Caught here because this method declares no exception, while onActivityResult calls
            // it with no handler of its own.
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    @Override
    public void StatusShowResult() {

    }

    @Override
    public void RequestPermission(String[] permissionList) {
        handlePermission(this, permissionList, this);
    }

    @Override
    public void onSuccess() {
        // Once permissions are granted, the current fragment shows its instruction dialog; without
        // a fragment nothing can continue, so the test ends indeterminate.
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onSuccess ");

            if (fragment != null) {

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
        if (fragment != null) {
            fragment.finishFragment();
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission", "onFailed ");
        // A denied permission ends the test as indeterminate with code 107 and no exception
        // attached.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void StatusDone(Result confirmResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        setTestConfirmResult(confirmResult);
    }

    @Override
    public void actionSkip(int result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        // The skip code chosen by the fragment becomes the indeterminate result code.
        buildIndeterminateResult(2, result, null, null);
    }

    @Override
    public void actionIFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // Unlike the status actions below, instruction and execution verdicts build the result
        // without finishing the fragment.
        buildFailResultForTest(code);
    }

    @Override
    public void actionEPass(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(code);
    }

    @Override
    public void actionEFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(code);
    }

    @Override
    public void actionSFail(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(code);
    }

    @Override
    public void actionSPass(int code) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(code);
    }


    @Override
    public void actionRepeat() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
        try {
            if (fragment != null) {
                fragment.finishFragment();
            }
            // Repeating restarts from the instruction stage, so with the instruction screen off it
            // relaunches the map app directly.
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
     * Left empty so the system back key does nothing; only the toolbar back title wired in
     * initSelf runs backPressed.
     */
    @Override
    public void onBackPressed() {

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


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", "requestCode resultCode " + requestCode + " " + resultCode);
        // Returning from the map app moves on to the status screen
        if (requestCode == REQUEST_CODE) {
            // Only a cancelled result moves on to the status screen; any other result code is just
            // logged.
            if (resultCode == RESULT_CANCELED) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onActivityResult", " calling statusConfig");
                initStatusConfiguration();
            }
        }
    }

}
