/*
 * Runs a device check on a watch screen that offers skip and fail buttons. It reads its test input
 * from the fragment arguments and either requests permissions or calls showInstructionDialog. That
 * method starts a TestClass from RunLogicBuilder for any test ID the device supports, and
 * otherwise shows the feature-not-supported alert. Test 3002 gets special lifecycle handling:
 * onPause terminates its TestClass and sets isPause, and onResume executes the same instance
 * again. Results go through onComplete's delayed ExecutionDone, which is dropped once isResultSent
 * is set by a skip, fail or error, or once finishFragment has set isTestStarted to 3 and cleared
 * the listener.
 */
package com.pelritix.watch.fragment.execution;

import android.app.Dialog;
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

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;

public class FragmentLogicClassSetTwoExecutionWarehouseWatch extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragLogic2ExWatch";

    public View sdk_test_timer_include_layout;
    public TextView textView_sdk_test_instruction_2;
    public TextView textView_skip;
    public ImageView button_warehouse_result_sdk_fail;

    /**
     * 0 before the test runs, 1 after each execute (including the restart in onResume), and 3
     * after finishFragment, which onComplete checks for.
     */
    public int isTestStarted = 0;
    public TestClass testLogicClass;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Passed as it stands to showAlertFeatureNotSupportedWatch.
     */
    public Dialog dialog;
    /**
     * True only between an onPause that stopped test 3002 and the next onResume.
     */
    public boolean isPause = false;
    public boolean isResultSent = false;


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

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated", " ");

        try {
            initListner();

            setupUI();

            // When permissions are needed, the host is asked for them and showInstructionDialog is
            // not called here; with no listener, neither branch runs.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated", "Excp " + e.getMessage());
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);

            }
        }
    }

    private void setupUI() {
        textView_sdk_test_instruction_2.setText(getActivity().getString(R.string.watch_sdk__heart_rate_sensor_test_executionscreen_primaryinfo));
    }


    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        AppUtils appUtils = new AppUtils(getActivity());

        // Any supported test ID starts immediately, with no test-ID or execution-mode check.
        if (appUtils.isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID())) {
            startTest();
        } else {
            showAlertFeatureNotSupportedWatch(mDataProvider.getTitle(), dialog);
        }

    }

    public void startTest() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTest", "");

        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
        // If no TestClass exists for the test ID, skip code 117 is reported here, while the
        // restart path in onResume uses 118.
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);
        if (testLogicClass != null) {
            testLogicClass.execute();
            isTestStarted = 1;
        } else {

            isResultSent = true;

            if (mListener != null) {
                mListener.actionSkip(117);
            }

        }
    }

    @Override
    public void onComplete(final Result result) {
        // The result is passed on after delayTime on the main thread, and only when a listener
        // exists and finishFragment has not set state 3.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete", " result" + result.toJSON());
        // isTestStarted == 3 means the fragment has already been finished
        if (mListener != null && isTestStarted != 3) {
            // The Runnable checks isResultSent again when it runs, so a skip or fail during the
            // delay wins. It also reads mListener again, since finishFragment may have nulled it
            // meanwhile.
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

    private void terminateLogicClassExecution() {
        // The log line is written on every call, but termination happens only when a TestClass
        // exists.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateLogicClassExecution", "");
        if (testLogicClass != null) {
            testLogicClass.terminateExecution();
        }
    }

    @Override
    public void onPause() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", "");
        super.onPause();

        // Test 3002 is stopped while paused and restarted in onResume
        if (mDataProvider.getTestID() == 3002) {
            // isPause is set only when there was a TestClass to stop, so onResume restarts only a
            // test that this pause actually interrupted.
            if (testLogicClass != null) {
                testLogicClass.terminateExecution();
                isPause = true;
            }
        }

    }

    @Override
    public void onResume() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "");
        super.onResume();

        // Calls execute again on the same TestClass instance. If the reference was cleared in
        // between, for example by finishFragment, skip code 118 is sent instead; isPause is reset
        // either way, so one pause causes at most one restart.
        if (mDataProvider.getTestID() == 3002 && isPause) {
            if (testLogicClass != null) {
                testLogicClass.execute();
                isTestStarted = 1;
            } else {
                if (mListener != null) {
                    isResultSent = true;
                    mListener.actionSkip(118);
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", " Test execution error ");
                }
            }
            isPause = false;
        }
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
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", " button_warehouse_result_sdk_fail ");
            terminateExecution();
            if (mListener != null) {
                isResultSent = true;
                mListener.actionEFail(106);
            }
        } else if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", " textView_sdk_skip Test ");
            terminateExecution();
            isResultSent = true;
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        }
    }

    @Override
    public void finishFragment() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");
        try {
            // Only the reference is dropped; terminateExecution is not called on it here.
            if (testLogicClass != null) {
                testLogicClass = null;
            }
            // State 3 makes onComplete ignore later results, and the null listener silences any
            // delayed Runnable that is still pending.
            isTestStarted = 3;
            mListener = null;
            disposeListner();
            dismissTextToSpeech();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "excep " + e.getMessage());
        }
    }


}
