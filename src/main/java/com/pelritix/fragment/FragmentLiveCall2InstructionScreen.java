/*
 * Drives the instruction screen of a live-call test. It reads the test description from the
 * fragment arguments, shows its title, animation and instruction text, and on "next" checks the
 * device's prerequisites before telling the listener the instruction is done. onCreateView binds
 * the views. onActivityCreated fills them through setupUI, then either asks the listener for
 * permissions or calls showInstructionDialog, which creates the Handler that the polling loops
 * use. When isBOHMode is true and airplane mode is on or no SIM is found, a blocking dialog
 * appears and a Runnable rechecks every second. testState ties that poll to onPause and onResume.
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
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

public class FragmentLiveCall2InstructionScreen extends ParentFragment implements View.OnClickListener {

    /**
     * Tag passed to every LoggerSDK.log call in this class.
     */
    public static final String TAG = "FrInLivecall2";

    public Context mContext;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public TextView textView_sdk_skip;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    public AppUtils appUtils;
    /**
     * Created only in showInstructionDialog; the polling branches and the dialog buttons call
     * removeCallbacks on it.
     */
    public Handler m_handler;
    /**
     * Holds the most recent polling Runnable; each polling branch replaces it, so removeCallbacks
     * always targets the latest poll.
     */
    public Runnable m_handlerTask;
    /**
     * LAUNCHED once the instruction is shown or the isBOHMode branch is entered, HANDLER_STARTED
     * while a poll runs, and STARTED after onPause has cut a poll short.
     */
    public TestState testState;
    /**
     * Last alert shown by showFlightModeTurnOffAlert or showSIMAbsentDialogue, kept so the poll
     * can dismiss it before re-entering the checks.
     */
    public AlertDialog dialog;
    /**
     * Set in onCreateView; showFlightModeTurnOffAlert reads this field rather than making its own
     * instance.
     */
    public JsonUtil jsonUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one,
                container, false);

        try {

            Bundle bundle = this.getArguments();
            // Without arguments mDataProvider keeps whatever the parent holds; setupUI and the
            // click paths dereference it.
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            LoggerSDK.getInstance().debugLog(mContext, "FragmentLiveCall2InstructionScreen ContLiveCall2 FragmentLiveCall2IntructionScreen");
            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);
            jsonUtil = new JsonUtil();
        } catch (Exception e) {
            // A binding failure goes to the listener instead of being thrown, and the view is
            // still returned, possibly with some fields unbound.
            if (mListener != null)
                mListener.fragmentError(e);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");

            appUtils = new AppUtils(getActivity());
            setupUI();

            // With no listener, neither the permission request nor showInstructionDialog runs, so
            // m_handler stays null.
            if (mListener != null) {
                // On the permission path showInstructionDialog is not called here, so the Handler
                // is not created by this method.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    if (mListener != null) {
                        String[] permissionArray = mDataProvider.getPermission();
                        mListener.RequestPermission(permissionArray);
                    }
                } else {
                    showInstructionDialog();
                }

            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excep " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }


    }

    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // The animation comes from the provider's drawable id and loops until the view is
        // detached.
        animationView.setAnimation(mDataProvider.getDrawableID());
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        textView_sdk_skip.setText(R.string.sdk__generic_skip);
        JsonUtil jsonUtil = new JsonUtil();
        // INVISIBLE rather than GONE keeps the skip label's layout space.
        if (!jsonUtil.isSkipVisible(getContext()))
            textView_sdk_skip.setVisibility(View.INVISIBLE);

        jsonUtil.setButtonShape(getContext(), button_sdk_next);

        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        // The next button is labelled "open dialer" whatever the provider's text says.
        button_sdk_next.setText(R.string.sdk__live_call_test_open_dialer);
        button_sdk_next.setEnabled(true);

        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");
        updateColorConfig();

    }


    @Override
    public void showInstructionDialog() {
        button_sdk_next.setEnabled(true);
        // Text-to-speech reads the first instruction only when the provider enables it.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            super.initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }

        // The no-argument Handler binds to the calling thread's Looper, so the polling Runnables
        // later run on that same thread.
        m_handler = new Handler();
        testState = TestState.LAUNCHED;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip");

            // The skip label doubles as a fail button. Pressing next while skip is configured
            // hidden, with execution mode other than 5, relabels it "fail", so a later tap here
            // calls clickFail instead of clickSkip.
            if (textView_sdk_skip.getText().toString().equals(getActivity().getString(R.string.sdk__generic_skip)))
                clickSkip();
            else
                clickFail();

        } else if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next");
            // Runs before startLiveCallInstruction, so the fail option is visible even if the
            // checks below raise an alert.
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
            // Passes the fixed code 117 to the listener; clickFail passes 106.
            mListener.actionSkip(117);
        }
    }

    public final void clickFail() {

        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickFail", "");
            mListener.actionIFail(106);
        }
    }

    private void clickNext() {

        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext", "");
            // Reports success; reached only from startLiveCallInstruction after every check
            // passes.
            mListener.InstructionDone();
        }
    }


    private void startLiveCallInstruction() {
        if (getActivity() != null) {
            appUtils = new AppUtils(getActivity());

            // A device without SIM support for this test gets a "not supported" alert, and no
            // other check runs.
            if (appUtils.isSimSupportedOnDevice(mDataProvider.getTestID())) {

                JsonUtil jsonUtil = new JsonUtil();
                // Outside isBOHMode, each failed check shows a one-off alert with no polling, so
                // the user must tap next again to retry.
                if (!jsonUtil.isBOHMode(getActivity())) {

                    // Feature 1008 must be supported. Otherwise an alert says this OS version is
                    // not supported.
                    if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 1008)) {
                        if (appUtils.isFlightModeON(getActivity())) {
                            showAlertForUserInformation(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode),
                                    getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
                        } else if (!appUtils.isSimPresent(1008)) {
                            LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallInstructionScreen startLiveCallInstruction simIsNotPresent: ");

                            showAlertForUserInformation(getActivity().getString(R.string.sdk__live_call_2_test_alert_title_insert_sim),
                                    getActivity().getString(R.string.sdk__live_call_2_test_alert_message_insert_sim_single_sim));

                        } else {
                            LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallInstructionScreen startLiveCallInstruction clickNext: ");
                            clickNext();
                        }
                    } else {
                        showAlertForLowerVersion(getActivity().getString(R.string.sdk__live_call_2_test_title),
                                getActivity().getString(R.string.sdk__live_call_2_test_os_version_supported));
                    }

                } else {
                    // Reset on each entry, including re-entry from a poll, before a polling branch
                    // may raise it to HANDLER_STARTED.
                    testState = TestState.LAUNCHED;
                    LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallInstructionScreen started");

                    if (appUtils.isFlightModeON(getActivity())) {
                        LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallInstructionScreen Flight mode on");
                        // Any earlier alert is closed first so only one blocking dialog is on
                        // screen.
                        if(dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                         }
                        showFlightModeTurnOffAlert();
                        testState = TestState.HANDLER_STARTED;
                        // Poll every second until flight mode is turned off, then retry
                        m_handlerTask = new Runnable() {
                            @Override
                            public void run() {
                                // The Runnable reposts itself before checking, so the one-second
                                // loop goes on until a check passes. If airplane mode goes off at
                                // the fourth run, that run removes its own pending post, dismisses
                                // the alert and re-enters the checks. That re-entry may then start
                                // the SIM poll.
                                m_handler.postDelayed(m_handlerTask, 1000);
                                if (!appUtils.isFlightModeON(getContext())) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    if(dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    startLiveCallInstruction();
                                }
                            }
                        };

                        // Calling run directly makes the first check immediate instead of one
                        // second later.
                        m_handlerTask.run();

                    } else if (!appUtils.isSimPresent(1008)) {
                        LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallInstructionScreen SIM absent in slot 0");
                        if(dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        showSIMAbsentDialogue();
                        testState = TestState.HANDLER_STARTED;
                        // Poll every second until a SIM is inserted, then retry
                        m_handlerTask = new Runnable() {
                            @Override
                            public void run() {
                                m_handler.postDelayed(m_handlerTask, 1000);
                                // Same self-reposting pattern as the airplane-mode poll, waiting
                                // for the SIM check to pass instead.
                                if (appUtils.isSimPresent(1008)) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    if(dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    startLiveCallInstruction();
                                }
                            }
                        };

                        m_handlerTask.run();

                    } else {
                        // Both conditions already hold, so no dialog or poll is started.
                        clickNext();
                    }
                }
            } else {
                showAlertFeatureNotSupported(mDataProvider.getTitle());
            }
        }
    }


    public void showFlightModeTurnOffAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        // Not cancelable, so only its buttons can close it. This keeps the user from leaving the
        // poll running behind a dismissed dialog.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        alertDialog.setMessage(getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
        // OK cancels the poll and rechecks at once. If airplane mode is still on, the check shows
        // a fresh alert and starts a new poll.
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog1, which) -> { m_handler.removeCallbacks(m_handlerTask); startLiveCallInstruction(); });

        if (jsonUtil.isSkipVisible(getContext())) {
            // Skip stops the poll and reports skip code 124. It is offered only when skip is
            // configured visible.
            alertDialog.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                m_handler.removeCallbacks(m_handlerTask);
                if(mListener != null){
                    mListener.actionSkip(124);
                }
            });
        }

        dialog = alertDialog.create();
        dialog.show();
    }

    public void showSIMAbsentDialogue() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.sdk__live_call_test_alert_title_insert_sim));
        alertDialog.setMessage(getString(R.string.sdk__live_call_2_test_alert_message_insert_sim_single_sim));
        JsonUtil jsonUtil = new JsonUtil();
        // In execution mode 6, OK only closes the dialog while the poll keeps running. Fail stops
        // the poll and reports 106.
        if(jsonUtil.getExecutionMode(getContext()) == 6){
            alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog1, which) -> dialog1.dismiss());
            alertDialog.setNegativeButton(getString(R.string.sdk__generic_fail), (dialog, which) -> {
                m_handler.removeCallbacks(m_handlerTask);
                if(mListener != null){
                    mListener.actionIFail(106);
                }
            });
        }else {
            // Otherwise skip is optional and fail is always offered. The skip button takes the
            // positive slot here.
            if (jsonUtil.isSkipVisible(getContext())) {
                alertDialog.setPositiveButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                    m_handler.removeCallbacks(m_handlerTask);
                    if (mListener != null) {
                        mListener.actionSkip(117);
                    }
                });
            }

            alertDialog.setNegativeButton(getString(R.string.sdk__generic_fail), (dialog, which) -> {
                m_handler.removeCallbacks(m_handlerTask);
                if (mListener != null) {
                    mListener.actionIFail(106);
                }
            });
        }

        dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running poll is stopped. Marking STARTED lets onResume know the checks were
        // interrupted.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume reruns all checks from the start. It does so only for STARTED, so the first
        // resume after launch (LAUNCHED) does not trigger them.
        if (testState == TestState.STARTED) {
            startLiveCallInstruction();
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
    public void onComplete(Result result) {

    }

    @Override
    public void finishFragment() {

        try {
            dismissTextToSpeech();
            // Nulling the listener turns later clicks and dialog buttons into no-ops through their
            // null checks.
            mListener = null;
            // m_handler may be null when showInstructionDialog never ran, for example on the
            // permission path.
            if (m_handler != null)
                m_handler.removeCallbacks(m_handlerTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
