/*
 * Shows the instruction screen that comes before the SIM tests with ids 1004 and 1005, then gates
 * the start of those tests on device support, flight mode, SIM presence and, in one mode, network
 * service state. onCreateView binds views and reads the DataProvider, and onActivityCreated fills
 * them and either requests permissions or calls showInstructionDialog. Pressing start runs
 * checkPrerequisite, which either shows a blocking alert and polls once a second through
 * m_handler, or shows an information alert, or registers a PhoneStateListener. Once the checks
 * pass, clickNext reports InstructionDone to the listener. testState is shared with onPause and
 * onResume so that polling is stopped when the screen is paused and the check is rerun when it
 * resumes.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Html;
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
import com.pelritix.common.SDKColorConfig;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

/**
 * This class is used to display the screen from where the sim tests will be run
 * like Carrier_Signal tests.
 */
public class FragmentConnectivityInstruction extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragConnectivityInst";
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction, textView_sdk_test_note;
    public TextView textView_sdk_skip;
    public ImageView imageView;

    public LottieAnimationView animationView;
    public Button button_sdk_next;

    public AlertDialog dialog;
    /**
     * Created only in showInstructionDialog, so the polling code relies on that method having run
     * before start is pressed.
     */
    public Handler m_handler; // handler used for delay
    /**
     * Holds the current polling task so that removeCallbacks in the pause, dialog and finish paths
     * cancels the pending repost.
     */
    public Runnable m_handlerTask; // runnable used for delay
    /**
     * LAUNCHED once the screen is ready, HANDLER_STARTED while a poll loop runs, and STARTED after
     * onPause stopped a loop, which tells onResume to rerun the check.
     */
    public TestState testState;
    public AppUtils appUtils;
    public TelephonyManager telephonyManager = null;
    /**
     * Result of the last service-state report, set only by the listener registered in
     * checkSimServiceState.
     */
    public boolean isSimActive;
    public PhoneStateListener mPhoneStateListener;
    /**
     * Shared instance used by the skip click and the alert builders; setupUI and the start click
     * create their own local instances instead.
     */
    public JsonUtil jsonUtil = new JsonUtil();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            Bundle args = getArguments();
            if (args != null) {
                // When the argument is absent, mDataProvider keeps the value inherited from the
                // parent fragment.
                mDataProvider = (DataProvider) args.getParcelable("extra_input_action");
            }
            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            imageView = (ImageView) view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_note = (TextView) view.findViewById(R.id.textView_sdk_test_instruction_note);
            textView_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);

            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);
        } catch (Exception ex) {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "initSelf", "");
            setupUI();
            // With no listener attached nothing further happens, so neither the permission request
            // nor showInstructionDialog runs.
            if (mListener != null) {

                // A missing DataProvider makes this call throw, and the catch below reports the
                // error through fragmentError.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    if (mListener != null) {
                        mListener.RequestPermission(permissions);
                    }
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }

    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
            // Only one of the two media views stays visible: the Lottie view loops forever, or the
            // static image is shown and the animation view is removed from the layout.
            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(LottieDrawable.INFINITE);
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.GONE);
                imageView.setImageResource(mDataProvider.getDrawableID());
            }

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            textView_sdk_test_note.setVisibility(View.VISIBLE);


            // Html.FROM_HTML_MODE_LEGACY and the two-argument fromHtml exist only from API 24, so
            // older devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android N and above
                textView_sdk_test_note.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView_sdk_test_note.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
            }
            // Toggle the visibility of the skip button based on the configuration
            JsonUtil jsonUtil = new JsonUtil();
            // INVISIBLE rather than GONE keeps the space of the skip view, which the start click
            // can make visible again with a fail label.
            if (!jsonUtil.isSkipVisible(getContext())) {
                textView_sdk_skip.setVisibility(View.INVISIBLE);
            }

            // Set the configured button shape
            button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
            // The default selected background is set first, then the configured shape is applied
            // to the button.
            jsonUtil.setButtonShape(getContext(),button_sdk_next);

            button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            button_sdk_next.setText(R.string.sdk__generic_button_start);

            appUtils = new AppUtils(getActivity());

            textView_sdk_test_title.setTag("titletext");
            textView_sdk_skip.setTag("textbutton");
            updateColorConfig();
        } catch (Exception ex) {
            // Any failure here is only logged and is not passed to the listener, so the screen can
            // stay partly filled.
            Log.e("ERROR", "INCATCH");
        }

    }


    /*
     * Enables the start button, reads out the instruction if TTS is enabled
     * and prepares the handler.
     * */
    @Override
    public void showInstructionDialog() {
        // Called from onActivityCreated when no permission check is needed; it is also an override
        // of the parent, so other callers may use it.
        button_sdk_next.setEnabled(true);
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        // Must run before checkPrerequisite can poll, because the polling runnables post to this
        // handler without checking it for null.
        m_handler = new Handler();
        testState = TestState.LAUNCHED;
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
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                String eventValue = "textView_sdk_skip ";
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", eventValue);
                // When configuration hides skip, this view is reachable only after start relabels
                // it as fail, so a click reports failure code 106 instead of skip code 117.
                if (!jsonUtil.isSkipVisible(getContext())) {
                    mListener.actionIFail(106);
                } else {
                    mListener.actionSkip(117);
                }
            }
        } else if (id == R.id.button_sdk_next) {
            String eventValue = "button_sdk_next ";
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", eventValue);

            JsonUtil jsonUtil = new JsonUtil();
            // When the configuration hides skip, pressing start shows that view again with a fail
            // label. Its click then reports a failure.
            if (!jsonUtil.isSkipVisible(getContext())) {
                textView_sdk_skip.setVisibility(View.VISIBLE);
                textView_sdk_skip.setText(R.string.sdk__generic_button_fail);
            }
            // For any other test id, start only logs and may relabel the skip view; it never
            // reaches clickNext.
            if (mDataProvider.getTestID() == 1004 || mDataProvider.getTestID() == 1005) {
                checkPrerequisite();
            }
        }

    }

    private void clickNext() {
        // Closes any alert still open before handing control back, so no dialog outlives this
        // step.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mListener != null) {
            // Signals that the prerequisites are met and the test can begin; nothing happens after
            // finishFragment has cleared the listener.
            mListener.InstructionDone();
        }
    }

    private void checkPrerequisite() {
        LoggerSDK.getInstance().debugLog(getActivity(), "Checking for FlightMode ON OFF");
        // Without an attached activity the whole check is skipped, which can happen when a delayed
        // poll runs after detach.
        if (getActivity() != null) {
            if (appUtils == null) {
                appUtils = new AppUtils(getActivity());
            }
            // check whether the SIM test is supported on this device
            if (appUtils.isSimSupportedOnDevice(mDataProvider.getTestID())) {
                // In BOH mode the checks block with a non-cancelable alert and poll until the
                // condition clears, while the other branch shows one information alert and stops.
                if (new JsonUtil().isBOHMode(getActivity())) {
                    if (appUtils.isFlightModeON(getActivity())) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        showFlightModeTurnOffAlert();
                        testState = TestState.HANDLER_STARTED;
                        // poll every second until flight mode is turned off
                        m_handlerTask = new Runnable() {
                            @Override
                            public void run() {
                                m_handler.postDelayed(m_handlerTask, 1000);
                                if (!appUtils.isFlightModeON(getActivity())) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    checkPrerequisite();
                                }
                            }
                        };
                        m_handlerTask.run();
                    } else {

                        // Flight mode is off, so SIM presence is next; a present SIM stops any
                        // poll still queued and finishes the screen.
                        if (mDataProvider.getTestID() == 1004) {
                            if (appUtils.isSimPresent(1004)) {
                                if (m_handler != null) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                clickNext();
                                return;
                            } else {
                                LoggerSDK.getInstance().debugLog(this.getContext(), "FragmentConnectivityInstruction SIM absent in slot 0");
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                showSIMAbsentAlert();
                                testState = TestState.HANDLER_STARTED;
                                // poll every second until a SIM is inserted
                                m_handlerTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        m_handler.postDelayed(m_handlerTask, 1000);
                                        if (appUtils.isSimPresent(1004)) {
                                            m_handler.removeCallbacks(m_handlerTask);
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            checkPrerequisite();
                                        }
                                    }
                                };
                                m_handlerTask.run();
                            }
                        } else if (mDataProvider.getTestID() == 1005) {
                            // Test 1005 on API levels below 24 gets a dedicated alert, and no
                            // polling is started.
                            if (Build.VERSION.SDK_INT < 24 && mDataProvider.getTestID() == 1005) {
                                showAlertForLowerVersion();
                            } else {
                                if (appUtils.isSimPresent(1005)) {
                                    if (m_handler != null) {
                                        m_handler.removeCallbacks(m_handlerTask);
                                    }
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    clickNext();
                                    return;
                                } else {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    showSIMAbsentAlert();

                                    testState = TestState.HANDLER_STARTED;
                                    // poll every second until a SIM is inserted
                                    m_handlerTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            m_handler.postDelayed(m_handlerTask, 1000);
                                            if (appUtils.isSimPresent(1005)) {
                                                m_handler.removeCallbacks(m_handlerTask);
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                checkPrerequisite();
                                            }
                                        }
                                    };
                                    m_handlerTask.run();
                                }
                            }
                        }
                    }

                } else {

                    // Non-BOH path: each failed condition shows a single information alert, and
                    // the user has to press start again to recheck.
                    if (appUtils.isFlightModeON(getActivity())) {
                        showAlertForUserInformation(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode),
                                getActivity().getString(R.string.sdk__generic_alert_message_turn_off_aeroplane_mode)
                        );


                    } else {
                        if (mDataProvider.getTestID() == 1004) {
                            if (appUtils.isSimPresent(mDataProvider.getTestID())) {

                                // A present SIM is not enough here; the test also waits for the
                                // network to report the SIM as in service.
                                checkSimServiceState();
                            } else {
                                showAlertForUserInformation(getActivity().getString(R.string.sdk__carrier_signal_one_test_alert_title_insert_sim),
                                        getActivity().getString(R.string.sdk__carrier_signal_one_test_alert_message_insert_sim)
                                );
                            }
                            return;

                        } else if (mDataProvider.getTestID() == 1005) {

                            if (appUtils.isSimPresent(mDataProvider.getTestID())) {
                                checkSimServiceState();
                            } else {
                                showAlertForUserInformation(getActivity().getString(R.string.sdk__carrier_signal_two_test_alert_title_no_sim_card),
                                        getActivity().getString(R.string.sdk__carrier_signal_two_test_alert_message_no_sim_card)
                                );
                            }
                            return;
                        }
                    }
                }
            } else {
                showAlertFeatureNotSupported(mDataProvider.getTitle());
            }


        }
    }


    private void checkSimServiceState() {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "checkSimServiceState ", " ---=-=-=-= ");
        // Any earlier listener is removed first, so at most one service-state listener is
        // registered at a time.
        deInitPhoneStateListener();
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "checkSimServiceState ", "");
                mPhoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        // The listener unregisters on its first report, so each call reacts to a
                        // single service-state update.
                        int servicestate = serviceState.getState();
                        isSimActive = serviceState(servicestate);
                        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "checkSimServiceState ", "isSimActive " + isSimActive);
                        deInitPhoneStateListener();
                        // In service completes the instruction step; any other state shows a
                        // per-test alert that the SIM is still getting ready, and nothing
                        // re-registers the listener.
                        if (isSimActive) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            clickNext();
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (mDataProvider.getTestID() == 1004) {
                                showAlertForUserInformation(getActivity().getString(R.string.sdk__carrier_signal_one_test_title),
                                        getActivity().getString(R.string.sdk__carrier_signal_one_test_sim_getting_ready)
                                );
                            } else if (mDataProvider.getTestID() == 1005) {
                                showAlertForUserInformation(getActivity().getString(R.string.sdk__carrier_signal_two_test_title),
                                        getActivity().getString(R.string.sdk__carrier_signal_two_test_sim_getting_ready)
                                );
                            }


                        }
                    }
                };
                // Registration may throw, for example for missing phone permission; the catch
                // unregisters and only logs, leaving the screen waiting on the user.
                telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
            } catch (Exception e) {

                deInitPhoneStateListener();
                LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "checkSimServiceState ", " Exception " + e.getMessage());
            }

        } else {
            deInitPhoneStateListener();
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "checkSimServiceState", " telephonyManager is null ");
        }
    }

    private void deInitPhoneStateListener() {
        try {
            // Acts only while a manager is held; clearing both fields afterwards turns repeated
            // calls into no-ops until checkSimServiceState registers again.
            if (telephonyManager != null) {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "deInitPhoneStateListener", " telephony manager not null ");

                if (mPhoneStateListener != null) {
                    telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
                telephonyManager = null;
                mPhoneStateListener = null;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "deInitPhoneStateListener ", " Exception " + e.getMessage());
        }
    }

    // Returns true only when the SIM is in service
    private boolean serviceState(int servicestate) {
        // Starts false, so any state other than STATE_IN_SERVICE, such as STATE_POWER_OFF, and any
        // exception during logging both give false.
        boolean isServiceOn = false;
        try {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "serviceState", "servicesate: " + servicestate);
            if (servicestate != ServiceState.STATE_IN_SERVICE) {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "serviceState", "servicesate default condition");
            } else {
                isServiceOn = true;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "serviceState ", " Exception " + e.getMessage());
        }

        return isServiceOn;
    }

    public void showFlightModeTurnOffAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);

        // Non-cancelable, so the user has to press OK or, when offered, Skip, while the poll loop
        // keeps running behind the dialog.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));

        // OK reruns the full check at once instead of waiting for the next poll tick.
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialogInterface, i) -> checkPrerequisite());

        // Skip is offered only when configuration allows it; it stops polling and reports skip
        // code 124.
        if (jsonUtil.isSkipVisible(getContext())) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                if (mListener != null) {
                    mListener.actionSkip(124);
                }
            });
        }
        // Kept in the field so the pollers and the later checks can dismiss this alert.
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);

    }

    public void showSIMAbsentAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        // Title and message are set only for test ids 1004 and 1005; any other id gets an alert
        // with buttons only.
        if (mDataProvider.getTestID() == 1004) {
            builder.setTitle(getActivity().getString(R.string.sdk__carrier_signal_one_test_alert_title_insert_sim));
            builder.setMessage(getActivity().getString(R.string.sdk__carrier_signal_one_test_alert_message_insert_sim));
        } else if (mDataProvider.getTestID() == 1005) {
            builder.setTitle(getActivity().getString(R.string.sdk__carrier_signal_two_test_alert_title_insert_sim));
            builder.setMessage(getActivity().getString(R.string.sdk__carrier_signal_two_test_alert_message_insert_sim));
        }

        // In execution mode 6, OK only closes the alert while polling for the SIM continues, so
        // inserting one still advances the test; Fail stops polling and reports 106.
        if (jsonUtil.getExecutionMode(getContext()) == 6) {
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            builder.setNegativeButton(getString(R.string.sdk__generic_fail), (dialog, which) -> {
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                if (mListener != null) {
                    mListener.actionIFail(106);
                }
            });
        } else {
            // In other modes both buttons end the wait: Skip reports 117 and Fail reports 106,
            // each after cancelling the poll.
            builder.setPositiveButton(getString(R.string.sdk__generic_skip), (dialogInterface, i) -> {
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
            builder.setNegativeButton(getString(R.string.sdk__generic_fail), (dialog, which) -> {
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                if (mListener != null) {
                    mListener.actionIFail(106);
                }
            });
        }

        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    private void showSimActiveAlert() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running poll loop is stopped here; it is marked STARTED so that onResume restarts
        // the checks.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // LAUNCHED does not match, so returning to the screen before start was pressed does not
        // trigger a check.
        if (testState == TestState.STARTED) {
            checkPrerequisite();
        }
    }

    @Override
    public void finishFragment() {
        try {
            // Text-to-speech is stopped before the listener is cleared.
            dismissTextToSpeech();
            // Clearing the listener means later dialog buttons, poll results and service-state
            // callbacks report nothing.
            mListener = null;
            if (m_handler != null) {
                // Cancels only the task currently held in m_handlerTask.
                m_handler.removeCallbacks(m_handlerTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
