/*
 * Runs one device test on a warehouse-style screen with a fail button and a skip link. The test
 * starts only after device checks. showInstructionDialog may speak the first instruction. For test
 * 3013 it either starts directly or asks the user to confirm the sensor first. For other tests it
 * checks feature support, and for 3002 on devices supporting feature 2009 it also checks the fold
 * state before startTest builds and executes the logic. Results reaching onComplete are posted to
 * the main looper after delayTime. For test 3002, onPause terminates the logic and onResume
 * executes it again. isResultSent is set when an outcome is reported, and both the delayed
 * delivery and onClick check it so they report nothing after another outcome.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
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
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

public class FragmentLogicClassSetTwoExecutionWarehouse extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragLogic2ExWarehouse";

    public LottieAnimationView animationView;
    public ImageView imageView_sdk_first_set_middle_icon;
    public View sdk_test_timer_include_layout;

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_execution_second_info;
    public TextView textView_skip;

    public Button button_fail;


    /**
     * Built in startTest and set to null by finishFragment. Only test 3002 re-executes it after a
     * pause.
     */
    public TestClass testLogicClass;
    /**
     * Takes the values 0, then 1 after execute(), then 3 after finishFragment. onComplete ignores
     * results once it is 3.
     */
    public int isTestStarted = 0;
    /**
     * One shared instance supplies skip visibility, button shape and the execution mode.
     */
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Set before or with each outcome report: error, skip, fail or done. Delayed result delivery
     * and clicks check it.
     */
    public boolean isResultSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initUI(View view) {
        animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
        sdk_test_timer_include_layout = view.findViewById(R.id.sdk_test_timer);
        imageView_sdk_first_set_middle_icon = (ImageView) view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
        textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
        textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
        // The field is bound to the timer text view inside the layout.
        textView_execution_second_info = (TextView) view.findViewById(R.id.textView_sdk_test_timer);

        button_fail = (Button) view.findViewById(R.id.button_warehouse_result_sdk_fail);
        textView_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);

        // Both the fail button and the skip text route to onClick, which tells them apart by id.
        button_fail.setOnClickListener(this);
        textView_skip.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);
        try {
            Bundle args = getArguments();
            if (args != null) {
                mDataProvider = (DataProvider) args.getParcelable("extra_input_action");
            }
            initUI(view);

        } catch (Exception e) {
            if (mListener != null) {
                // Marked as sent before reporting the error, so later results and clicks are
                // dropped.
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
            if (mListener != null) {
                // When permissions are needed, the test is not started here. Only the permission
                // list goes to the listener.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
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
        boolean isSkipVisible = jsonUtil.isSkipVisible(getContext());
        // INVISIBLE keeps the skip link's space in the layout while hiding it.
        if (!isSkipVisible) {
            textView_skip.setVisibility(View.INVISIBLE);
        }

        // Exactly one of the animation and the static image is visible, and both use the same
        // drawable ID.
        if (mDataProvider.isLottieImage()) {
            imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
            imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        }

        textView_sdk_test_title.setText(mDataProvider.getTitle());

        // Same text choice as the set-one screen: 3004 uses a fixed string, 3002 appends a second
        // string after a blank line, and others show the info text.
        if (mDataProvider.getTestID() == 3004) {
            textView_sdk_test_instruction.setText(getResources().getString(R.string.sdk__light_sensor_test_executionscreen_primaryinfo));
        } else if (mDataProvider.getTestID() == 3002) {
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText() + "\n\n" + getResources().getString(R.string.sdk__proximity_test_instructionscreen_secondaryinfo));
        } else {
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        }

        // The timer text view first shows a fixed checking string.
        textView_execution_second_info.setText(getActivity().getString(R.string.sdk__charging_test_checking));
        jsonUtil.setButtonShape(getContext(), button_fail);
    }

    @Override
    public void showInstructionDialog() {

        // Speech starts before any branch below, so it runs even when the test ends up not
        // starting.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }

        // Test 3013 skips the device-support check. Execution mode 6 starts at once; any other
        // mode asks the user to confirm the sensor first.
        if (mDataProvider.getTestID() == 3013) {
            int mode = jsonUtil.getExecutionMode(getContext());
            if (mode == 6) {
                startTest();
            } else {
                showAlertForSensorConfirmation();
            }
        } else if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID())) {
            if (mDataProvider.getTestID() == 3002) {
                // On foldable devices the proximity test only runs with the screen folded
                if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 2009)) {
                    if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                        startTest();
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__proximity_test_title));
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__proximity_test_title));
                    }

                } else {
                    startTest();
                }
            } else {
                startTest();
            }
        } else {
            // An unsupported feature never reaches startTest; the parent's alert is shown with the
            // test title.
            showAlertFeatureNotSupported(mDataProvider.getTitle());
        }
    }

    /**
     * Holds the sensor confirmation dialog built below.
     */
    public AlertDialog dialog;

    /**
     * The dialog cannot be cancelled. Yes starts the test; No marks the result as sent and reports
     * skip code 113.
     */
    public void showAlertForSensorConfirmation() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__hall_sensor_test_alert_title_confirm_sensor_availability));
        builder.setMessage(getString(R.string.sdk__hall_sensor_test_alert_message_confirm_sensor_availability));

        builder.setPositiveButton(getString(R.string.sdk__generic_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startTest();
            }
        });

        builder.setNegativeButton(getString(R.string.sdk__generic_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                isResultSent = true;
                if (mListener != null) {
                    mListener.actionSkip(113);
                }

            }
        });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a fresh logic instance. If the builder returns null, the result is marked as sent and
     * skip code 117 is reported.
     */
    public void startTest() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTest", "");
        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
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
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete", " result" + result.toJSON());

        if (mListener != null) {
            // Results are ignored when there is no listener or after finishFragment has set
            // isTestStarted to 3.
            if (isTestStarted != 3) {
                // Delivery waits delayTime milliseconds on the main looper, so it runs on the main
                // thread even if onComplete is called elsewhere.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again after the delay, because a click, an error or
                        // finishFragment may happen in between. For example, pressing fail during
                        // the delay sets isResultSent, and this result is then dropped.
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
    }

    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }

    private void terminateLogicClassExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateLogicClassExecution", "");
        if (testLogicClass != null) {
            testLogicClass.terminateExecution();
        }
    }

    /**
     * True only for test 3002, and only when the logic existed at pause time.
     */
    public boolean isPause = false;

    @Override
    public void onPause() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", "");
        super.onPause();
        // For 3002 the logic is stopped on every pause, and isPause marks it for restart.
        if (mDataProvider.getTestID() == 3002) {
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

        if (mDataProvider.getTestID() == 3002) {
            if (isPause) {
                // Calls execute() again on the same instance. If the instance is gone, skip code
                // 118 is reported instead.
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
                // Cleared in both branches, so a later resume does not restart again.
                isPause = false;
            }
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
        // Once any outcome has been reported, further taps do nothing.
        if (isResultSent) {
            return;
        }
        int id = v.getId();
        if (id == R.id.button_warehouse_result_sdk_fail) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", " button_warehouse_result_sdk_fail ");
            // The logic is stopped before the fail is reported.
            terminateExecution();
            if (mListener != null) {
                // Restyles the fail button as selected, then applies the button shape again. This
                // happens only when a listener exists.
                button_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_fail);
                isResultSent = true;
                mListener.actionEFail(106);
            }
        } else if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", " textView_sdk_skip Test ");
            // Skip stops the logic and marks the result as sent even when no listener exists to
            // receive code 117.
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

            // Only the reference is dropped; the logic is not terminated here.
            if (testLogicClass != null) {
                testLogicClass = null;
            }

            // With this value, onComplete ignores any result that arrives later.
            isTestStarted = 3;

            // The listener is cleared before disposeListner, so a pending delayed delivery finds
            // no listener and sends nothing.
            mListener = null;
            disposeListner();
            dismissTextToSpeech();

        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "excep " + e.getMessage());
        }
    }
}
