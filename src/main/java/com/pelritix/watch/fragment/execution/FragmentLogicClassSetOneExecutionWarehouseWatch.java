/*
 * Runs a single device check on a watch screen that offers only skip and fail buttons. It reads
 * its test input from the fragment arguments, then either asks the host for permissions or goes
 * straight to showInstructionDialog. For test 6003 on a device that supports the feature, it
 * builds a TestClass through RunLogicBuilder and runs it, but only in execution modes 6 or 1;
 * otherwise it shows an alert that reports skip code 113. A skip, fail or error sets isResultSent,
 * and onComplete's delayed ExecutionDone is dropped once that flag is set or finishFragment has
 * run.
 */
package com.pelritix.watch.fragment.execution;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;

/**
 * Serves as the click listener for both the fail image and the skip text, and reports every
 * outcome through mListener, which it inherits from ParentFragment.
 */
public class FragmentLogicClassSetOneExecutionWarehouseWatch extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragLogicSetOneWatch";
    public View sdk_test_timer_include_layout;
    public TextView textView_sdk_test_instruction_2;
    public TextView textView_skip;
    public ImageView button_warehouse_result_sdk_fail;
    /**
     * A progress marker: 0 before the test runs, 1 once the TestClass has been executed, and 3
     * after finishFragment; onComplete checks for 3.
     */
    public int isTestStarted = 0;
    public TestClass testLogicClass;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Set whenever a skip, fail or error is handed to the listener; the delayed ExecutionDone in
     * onComplete is delivered only while this is still false.
     */
    public boolean isResultSent = false;
    /**
     * Copied from the data provider in onActivityCreated and used only to tag log lines; it stays
     * 0 if initListner or setupUI throws first.
     */
    public int mTestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.watch_sdk__execution_fragment_set_one_skipfail_option_boh, container, false);

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // If this yields null, the mDataProvider.getTestID() call in onActivityCreated
                // throws, and the catch there reports it through fragmentError.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            textView_sdk_test_instruction_2 = view.findViewById(R.id.textView_sdk_test_instruction_2);
            textView_skip = view.findViewById(R.id.textView_sdk_skip);
            button_warehouse_result_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);

            button_warehouse_result_sdk_fail.setOnClickListener(this);
            textView_skip.setOnClickListener(this);
        } catch (Exception e) {
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            initListner();

            setupUI();

            mTestId = mDataProvider.getTestID();

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onActivityCreated", " ");

            // When permissions are required, the host is asked for them and showInstructionDialog
            // is not called here; with no listener, neither branch runs.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {

        textView_sdk_test_instruction_2.setText(getActivity().getString(R.string.watch_sdk__wireless_charging_test_executionscreen_primaryinfo));

    }


    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        AppUtils appUtils = new AppUtils(getActivity());
        // Only test 6003 is acted on; for any other test ID nothing starts, and the screen waits
        // for skip or fail.
        if (mDataProvider.getTestID() == 6003) {
            if (appUtils.isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID())) {
                // Starts automatically only in execution modes 6 and 1
                if (jsonUtil.getExecutionMode(getContext()) == 6
                        || jsonUtil.getExecutionMode(getContext()) == 1) {
                    startTest();
                }
            } else {
                showSensorNotAvailableExecutionDialog(mDataProvider.getTitle(), mDataProvider.getTestID());
            }
        }
    }


    /**
     * Builds an alert that cannot be cancelled, and does nothing when the fragment has no
     * activity. Its single OK button marks the result as sent and reports skip code 113.
     */
    public void showSensorNotAvailableExecutionDialog(String title, int id) {

        if (getActivity() != null) {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "showSensorNotAvailableExecutionDialog", " ");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(title);
            String msg = getActivity().getString(R.string.sdk__generic_alert_message_feature_not_available);


            builder.setMessage(msg);

            builder.setPositiveButton(
                    getString(R.string.sdk__generic_ok)
                    , (dialog, which) -> {
                        isResultSent = true;
                        if (mListener != null) {
                            mListener.actionSkip(113);
                        }
                    });

            builder.show();
        }
    }

    public void startTest() {
        // When RunLogicBuilder returns no TestClass for this test ID, the test is reported as skip
        // code 118 instead of being run.
        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);
        if (testLogicClass != null) {
            testLogicClass.execute();
            isTestStarted = 1;
        } else {
            isResultSent = true;
            if (mListener != null) {
                mListener.actionSkip(118);
            }
        }
    }

    @Override
    public void onComplete(final Result result) {
        // The result is not passed on straight away but after delayTime on the main thread, and
        // only when a listener exists and finishFragment has not run.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onComplete", "result " + result.toJSON());
        // isTestStarted == 3 means the fragment has already been finished
        if (mListener != null && isTestStarted != 3) {

            // The Runnable checks isResultSent again when it runs, so a skip or fail made during
            // the delay suppresses ExecutionDone. It also reads mListener again, because
            // finishFragment may have cleared it by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (!isResultSent) {
                        isResultSent = true;
                        if (mListener != null) {
                            mListener.ExecutionDone(result);
                        }
                    }
                }
            }, delayTime);
        }
    }


    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }

    /**
     * Does nothing if startTest never produced a TestClass or finishFragment has already dropped
     * it.
     */
    private void terminateLogicClassExecution() {
        if (testLogicClass != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "terminateLogicClassExecution", " ");
            testLogicClass.terminateExecution();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stops the running test before reporting fail code 106; isResultSent is set only when
        // there is a listener to tell.
        if (id == R.id.button_warehouse_result_sdk_fail) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", " button_warehouse_result_sdk_fail");
            terminateExecution();
            if (mListener != null) {
                isResultSent = true;
                mListener.actionEFail(106);
            }
        } else if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", " textView_sdk_skip");
            terminateExecution();
            isResultSent = true;
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        }

    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "finishFragment", " ");
            // The TestClass reference is dropped without calling terminateExecution on it.
            if (testLogicClass != null) {
                testLogicClass = null;
            }
            // State 3 makes onComplete ignore later results, and clearing mListener silences a
            // delayed Runnable that is still pending.
            isTestStarted = 3;
            mListener = null;
            disposeListner();
            dismissTextToSpeech();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "finishFragment", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

}
