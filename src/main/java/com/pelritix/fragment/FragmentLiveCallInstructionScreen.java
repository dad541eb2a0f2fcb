/*
 * Shows the instruction screen for a live-call test and, when the main button is pressed, checks
 * in order that the device supports the SIM test, that flight mode is off and that a SIM is
 * present. In BOH mode a check that fails shows a blocking dialog, and a Handler polls once a
 * second until the condition clears, then runs all the checks again. Outside BOH mode a failed
 * check only shows an informational alert. Results go to mListener as InstructionDone, actionSkip
 * or actionIFail with fixed codes. onPause stops the poll and onResume runs the checks again, with
 * testState passing between the two.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

@SuppressWarnings("FieldCanBeLocal")
public class FragmentLiveCallInstructionScreen extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragLivecall1Inst";
    /**
     * textView_sdk_skip serves as a skip button or a fail button depending on its current label,
     * which onClick reads to decide which one it is.
     */
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_skip;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    public AppUtils appUtils;

    public JsonUtil jsonUtil = new JsonUtil();
    public AlertDialog dialog;
    /**
     * Assigned only in showInstructionDialog, so the polling branches in startLiveCallInstruction
     * need that method to have run first.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    /**
     * LAUNCHED after the screen is ready, HANDLER_STARTED while a poll runs, and STARTED once
     * onPause has cut a poll short, which tells onResume to run the checks again.
     */
    public TestState testState;

    public FragmentLiveCallInstructionScreen() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The provider under "extra_input_action" supplies the title, animation, texts,
                // permission need and test ID. Later steps dereference it without checking for
                // null.
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }
            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);
        } catch (Exception e) {
            // A failure while binding views is reported to the listener and not rethrown, so the
            // inflated view is still returned.
            if (this.mListener != null) this.mListener.fragmentError(e);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
        super.onActivityCreated(savedInstanceState);
        try {
            appUtils = new AppUtils(getActivity());
            setupUI();
            if (this.mListener != null) {
                // If mDataProvider is null this throws and is caught below, where it is reported
                // through fragmentError. When a permission is needed, showInstructionDialog is not
                // called here, so m_handler stays unset until something else calls it.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    if (this.mListener != null)
                        this.mListener.RequestPermission(mDataProvider.getPermission());
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            if (this.mListener != null) this.mListener.fragmentError(e);
        }
    }

    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
            textView_sdk_test_title.setText(mDataProvider.getTitle());
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            JsonUtil jsonUtil = new JsonUtil();
            if (!jsonUtil.isSkipVisible(getContext())) {
                // INVISIBLE hides the skip label but keeps its space in the layout. onClick may
                // later make it visible again as a fail button.
                textView_sdk_skip.setVisibility(View.INVISIBLE);
            }
            jsonUtil.setButtonShape(getContext(), button_sdk_next);
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
            button_sdk_next.setText(R.string.sdk__live_call_test_open_dialer);
            button_sdk_next.setEnabled(true);
            textView_sdk_test_title.setTag("titletext");
            textView_sdk_skip.setTag("textbutton");
            updateColorConfig();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "excep " + e.getMessage());
            if (this.mListener != null) this.mListener.fragmentError(e);
        }
    }

    @Override
    public void showInstructionDialog() {
        button_sdk_next.setEnabled(true);
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        m_handler = new Handler();
        testState = TestState.LAUNCHED;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip ");
            // The label decides the action, not the view. For example, with skip hidden by config
            // and an execution mode other than 5, pressing next relabels this view "fail", and a
            // tap then calls clickFail, which reports 106.
            if (textView_sdk_skip.getText().toString().equals(getActivity().getString(R.string.sdk__generic_skip)))
                clickSkip();
            else clickFail();
        } else if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next ");
            // Turns the hidden skip label into a visible fail label after the first press of next.
            // Execution mode 5 is excluded.
            if (!new JsonUtil().isSkipVisible(getContext()) && new JsonUtil().getExecutionMode(getContext()) != 5) {
                textView_sdk_skip.setVisibility(View.VISIBLE);
                textView_sdk_skip.setText(R.string.sdk__generic_button_fail);
            }
            startLiveCallInstruction();
        }
    }

    private void clickSkip() {
        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickSkip", "");
            this.mListener.actionSkip(117);
        }
    }

    private void clickFail() {
        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickFail", "");
            mListener.actionIFail(106);
        }
    }

    private void clickNext() {
        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext", "");
            mListener.InstructionDone();
        }
    }

    /**
     * Re-entrant. It is called from the next button, from both polls once their condition clears,
     * from the flight-mode OK button and from onResume, and each call runs every check again from
     * the start.
     */
    private void startLiveCallInstruction() {
        if (getActivity() != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startLiveCallInstruction", "");

            appUtils = new AppUtils(getActivity());
            if (appUtils.isSimSupportedOnDevice(mDataProvider.getTestID())) {
                if (new JsonUtil().isBOHMode(getActivity())) {
                    testState = TestState.LAUNCHED;
                    LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallInstructionScreen started");
                    if (appUtils.isFlightModeON(getActivity())) {
                        LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallInstructionScreen Flight mode on");
                        // The old dialog is closed before a new one replaces the reference.
                        // Otherwise a non-cancelable dialog would stay on screen with no handle
                        // left to dismiss it.
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        showFlightModeTurnOffAlert();
                        testState = TestState.HANDLER_STARTED;
                        m_handlerTask = new Runnable() {
                            @Override
                            public void run() {
                                // The task re-posts itself before checking, so polling continues
                                // while the condition holds. For example, if it runs at 0s with
                                // flight mode on and flight mode is off by the run at 3s, that run
                                // removes the post it just queued for 4s and runs the checks
                                // again.
                                m_handler.postDelayed(m_handlerTask, 1000); //handler runs every second
                                if (!appUtils.isFlightModeON(getContext())) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                    startLiveCallInstruction();
                                }
                            }
                        };
                        // The first run happens at once on the current thread, so the first check
                        // is immediate and only later checks are delayed.
                        m_handlerTask.run(); //runnables are executed with the run() method
                    } else if (!appUtils.isSimPresent(1006)) {
                        LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallInstructionScreen SIM absent in slot 0");
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        showSIMAbsentDialogue();
                        testState = TestState.HANDLER_STARTED;

                        m_handlerTask = new Runnable() {
                            @Override
                            public void run() {
                                m_handler.postDelayed(m_handlerTask, 1000); //handler runs every second

                                if (appUtils.isSimPresent(1006)) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                    startLiveCallInstruction();
                                }
                            }
                        };
                        m_handlerTask.run(); //runnables are executed with the run() method
                    } else {
                        // Every check passed, so the listener is told the instruction step is
                        // done.
                        clickNext();
                    }

                } else {

                    // Outside BOH mode nothing polls. The user must fix the condition and press
                    // next again to rerun the checks.
                    if (appUtils.isFlightModeON(getActivity())) {
                        showAlertForUserInformation(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode), getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
                    } else if (!appUtils.isSimPresent(1006)) {
                        LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallInstructionScreen startLiveCallInstruction simIsNotPresent: ");
                        showAlertForUserInformation(getActivity().getString(R.string.sdk__live_call_test_alert_title_insert_sim), getActivity().getString(R.string.sdk__live_call_test_alert_message_insert_sim));
                    } else {
                        clickNext();
                    }
                }
            } else {
                // On an unsupported device only an alert is shown, and no listener result is sent
                // from here.
                showAlertFeatureNotSupported(mDataProvider.getTitle());
            }
        }
    }

    public void showSIMAbsentDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__live_call_test_alert_title_insert_sim));
        builder.setMessage(getString(R.string.sdk__live_call_test_alert_message_insert_sim));

        // In execution mode 6, OK only closes the dialog and leaves the poll running, so inserting
        // a SIM still moves on. Fail stops the poll and reports 106.
        if (jsonUtil.getExecutionMode(getContext()) == 6) {
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialogInterface, i) -> dialogInterface.dismiss());
            builder.setNegativeButton(getString(R.string.sdk__generic_fail), (dialogInterface, i) -> {
                if (m_handler != null) m_handler.removeCallbacks(m_handlerTask);
                if (mListener != null) mListener.actionIFail(106);
            });

        } else {
            // In other modes skip, which reports 117, is offered only when config allows it, while
            // fail is always offered. Both stop the poll before reporting.
            if (jsonUtil.isSkipVisible(getContext())) {
                builder.setPositiveButton(getString(R.string.sdk__generic_skip), (dialogInterface, i) -> {
                    if (m_handler != null) m_handler.removeCallbacks(m_handlerTask);
                    if (mListener != null) mListener.actionSkip(117);
                });
            }
            builder.setNegativeButton(getString(R.string.sdk__generic_fail), (dialogInterface, i) -> {
                if (m_handler != null) m_handler.removeCallbacks(m_handlerTask);
                if (mListener != null) mListener.actionIFail(106);
            });
        }
        dialog = builder.create();
        dialog.show();
        // Colors are applied after show(), since an AlertDialog creates its buttons only when
        // shown.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    public void showFlightModeTurnOffAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        builder.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
        // OK stops the running poll and re-runs all checks, which show this alert again if flight
        // mode is still on.
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialogInterface, i) -> {
            if (m_handler != null) m_handler.removeCallbacks(m_handlerTask);
            startLiveCallInstruction();
        });
        if (jsonUtil.isSkipVisible(getContext())) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialogInterface, i) -> {
                if (m_handler != null) m_handler.removeCallbacks(m_handlerTask);
                // Skipping from the flight-mode alert reports 124 rather than the 117 used
                // elsewhere.
                if (mListener != null) mListener.actionSkip(124);
            });
        }
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running poll is stopped. Marking STARTED makes onResume run the checks again, so
        // the state is re-read after the user returns, for example from settings.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs all the checks again rather than restarting the old task. A dialog left from before
        // the pause is dismissed by the new pass if a check fails again.
        if (testState == TestState.STARTED) startLiveCallInstruction();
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
    public void onComplete(Result result) {
    }

    @Override
    public void finishFragment() {
        // Clearing mListener stops later dialog buttons from reporting, since each one checks for
        // null. Removing the task ends any poll still running. Errors are only printed.
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");
            dismissTextToSpeech();
            mListener = null;
            if (m_handler != null) m_handler.removeCallbacks(m_handlerTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
