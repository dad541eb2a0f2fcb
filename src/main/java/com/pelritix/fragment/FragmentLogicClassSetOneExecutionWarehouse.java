/*
 * Runs one automatically executed test, with fail and skip controls, and reports a single outcome
 * to the hosting listener. onActivityCreated fills the views from the DataProvider in the
 * arguments, then either requests permissions or calls showInstructionDialog. That method starts a
 * TestClass from RunLogicBuilder only for test IDs 6003, 6001, 4014 and 4009, and only when the
 * feature is supported and the execution mode is 1 or 6. The TestClass reports back through
 * onComplete, which forwards the result after delayTime. isResultSent is the shared guard: every
 * path that reports a fail, skip, error or result sets it, and both onClick and the delayed
 * completion check it.
 */
package com.pelritix.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;

public class FragmentLogicClassSetOneExecutionWarehouse extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragLogicSetOneWH";
    public LottieAnimationView animationView;
    public View sdk_test_timer_include_layout;
    public ImageView imageView_sdk_first_set_middle_icon;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_skip;
    public TextView textView_execution_second_info;
    public Button button_fail;
    /**
     * The test runner built in startTest. It is null before that, when RunLogicBuilder has none
     * for the ID, and after finishFragment.
     */
    public TestClass testLogicClass;
    /**
     * Holds 0 before the start, 1 once execute() has returned, and 3 after finishFragment;
     * onComplete ignores results while it is 3.
     */
    public int isTestStarted = 0;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Set once any outcome has gone to the listener. It blocks further clicks and keeps a late
     * onComplete from sending a second outcome.
     */
    public boolean isResultSent = false;
    /**
     * The test ID cached for log tags. It stays 0 until onActivityCreated reads it, so an
     * exception in initListner or setupUI is logged with ID 0.
     */
    public int mTestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);
        try {

            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");

            }

            animationView = mainView.findViewById(R.id.animationView);
            sdk_test_timer_include_layout = mainView.findViewById(R.id.sdk_test_timer);
            imageView_sdk_first_set_middle_icon = mainView.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = mainView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = mainView.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = mainView.findViewById(R.id.textView_sdk_test_timer);
            button_fail = mainView.findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_skip = mainView.findViewById(R.id.textView_sdk_skip);
            button_fail.setOnClickListener(this);
            textView_skip.setOnClickListener(this);

        } catch (Exception e) {
            if (mListener != null) {
                // The flag is set only when a listener exists to receive the error.
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            initListner();
            setupUI();
            mTestId = mDataProvider.getTestID();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onActivityCreated", " ");

            if (mListener != null) {
                // When permissions are needed, the method returns without calling
                // showInstructionDialog, so the test is not started from here.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                    return;
                }
                showInstructionDialog();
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
        // Skip is hidden with INVISIBLE, so it keeps its space in the layout.
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_skip.setVisibility(View.INVISIBLE);
        }
        // getDrawableID is used as a Lottie animation or as an image resource, depending on
        // isLottieImage. The animation repeats without end.
        if (mDataProvider.isLottieImage()) {
            imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(ValueAnimator.INFINITE);
        } else {
            imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
            imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        }
        // Tests 5003 and 5008 get no fail button. It is made INVISIBLE, so the layout keeps its
        // space.
        if (mDataProvider.getTestID() == 5003 || mDataProvider.getTestID() == 5008) {
            button_fail.setVisibility(View.INVISIBLE);
        }
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_execution_second_info.setText(getActivity().getString(R.string.sdk__charging_test_checking));
        jsonUtil.setButtonShape(getContext(), button_fail);

    }

    @Override
    public void showInstructionDialog() {
        //Here 1st instruction message is Spoken
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            // The first instruction is spoken before any test-ID check, so it plays for every
            // test.
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }

        AppUtils appUtils = new AppUtils(getActivity());
        // Only these four IDs are started or rejected here. For any other ID, this method speaks
        // the instruction and does nothing more.
        if (mDataProvider.getTestID() == 6003 || mDataProvider.getTestID() == 6001 ||
                mDataProvider.getTestID() == 4014 || mDataProvider.getTestID() == 4009) {
            if (appUtils.isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID())) {
                int mode = jsonUtil.getExecutionMode(getContext());
                // For execution modes other than 1 and 6, a supported test is left unstarted and
                // no result is sent.
                if (mode == 6 || mode == 1) {
                    startTest();
                }
            } else {
                showSensorNotAvailableExecutionDialog(mDataProvider.getTitle(), mDataProvider.getTestID());
            }
        }

    }

    public void showSensorNotAvailableExecutionDialog(String title, int testId) {
        if (getActivity() != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "showSensorNotAvailableExecutionDialog", " ");
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_feature_not_available));
            // OK ends the screen as a skip with code 113 and marks the outcome as sent.
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
                isResultSent = true;
                if (mListener != null) {
                    mListener.actionSkip(113);
                }
            });
            builder.show();
        }
    }

    public void startTest() {
        // A null runner means RunLogicBuilder has no logic for this ID, and the screen skips with
        // code 118.
        testLogicClass = new RunLogicBuilder(getActivity()).getTestClass(mDataProvider.getTestID(), true);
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
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onComplete", "result " + result.toJSON());
        // 3 marks a finished fragment
        if (mListener != null && isTestStarted != 3) {
            // The delay comes from ParentFragment's delayTime. isResultSent is checked inside the
            // runnable, not before posting, so a fail or skip tapped during the delay wins over
            // the completed result.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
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
        // Terminating before startTest or after finishFragment does nothing, because
        // testLogicClass is null then.
        if (null != testLogicClass) {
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
        // Once an outcome has been sent, fail and skip taps are ignored.
        if (isResultSent) {
            return;
        }
        int id = v.getId();
        if (id == R.id.button_warehouse_result_sdk_fail) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", " button_warehouse_result_sdk_fail");
            // The test is terminated even when mListener is null, but in that case nothing is
            // reported and isResultSent stays false.
            terminateExecution();
            if (mListener != null) {
                button_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_fail);
                isResultSent = true;
                // The fail is reported with code 106 after the button is restyled as selected.
                mListener.actionEFail(106);
            }
        } else if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", " textView_sdk_skip");
            terminateExecution();
            // Skip marks the outcome as sent even without a listener, unlike the fail branch.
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
            if (null != testLogicClass) {
                testLogicClass = null;
            }
            // Setting isTestStarted to 3 and clearing mListener each make onComplete ignore a late
            // result. A runnable already posted still finds mListener null and sends nothing.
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
