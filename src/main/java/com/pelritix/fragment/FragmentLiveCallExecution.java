/*
 * Runs a live-call test step: it shows the test title and a looping animation, then either asks
 * the listener for permissions or goes straight to the instruction step. Depending on the
 * execution mode, the call is placed at once or only after checks for SIM support, flight mode and
 * SIM presence. Each of the last two checks shows a blocking alert and polls once a second until
 * its condition clears. The call reads a phone number from the test's JSON config and fires a call
 * intent or a dialer intent, or sends a skip to the listener. The flags isIntentFire and isPause,
 * together with testState, let onResume report completion when the call app returns, or restart a
 * poll that onPause stopped.
 */
package com.pelritix.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.pelritix.util.StringUtils;

import org.json.JSONObject;

/**
 * Has UI in which, configuration is parsed and live call intent is triggered
 */

public class FragmentLiveCallExecution extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FrExLivecall";
    public TextView textView_sdk_skip;
    /**
     * Set only once a call or dialer activity has actually been started; onResume uses it to tell
     * a return from that activity apart from any other pause.
     */
    public boolean isIntentFire = false;
    /**
     * Holds the alert currently shown (insert SIM or flight mode); each new alert replaces it, and
     * the code dismisses the old one before showing another.
     */
    public AlertDialog dialog;
    /**
     * Created in setupUI, so it is null before that; the null checks in the dialog buttons and in
     * stopRepeatingTask cover that case.
     */
    public Handler m_handler;
    public boolean isPause;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_title;
    public ImageView imageView_sdk_first_set_middle_icon;
    public LottieAnimationView animationView;
    /**
     * The current polling runnable; it is replaced each time a poll starts, so removeCallbacks
     * only cancels the latest one.
     */
    public Runnable m_handlerTask;
    /**
     * LAUNCHED after setupUI, HANDLER_STARTED while a poll runs, and STARTED once onPause has
     * stopped that poll.
     */
    public ParentFragment.TestState testState;
    public JsonUtil jsonUtil;

    public FragmentLiveCallExecution() {
        // Required empty public constructor
        jsonUtil =  new JsonUtil();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout and binds the views; when there are no arguments, mDataProvider is
        // left as it was.
        View view=inflater.inflate(R.layout.sdk__execution_fragment_set_one_key, container, false);
        try {
            Bundle args = getArguments();
            if (args!=null)
                mDataProvider = (DataProvider) args.getParcelable("extra_input_action");

            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);

            imageView_sdk_first_set_middle_icon = (ImageView) view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);
            textView_sdk_skip.setOnClickListener(this);

        } catch (Exception e) {
            // A failure while binding is passed to the listener instead of being thrown, and the
            // view is still returned.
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
            // setupUI must run before the permission or instruction step because it creates
            // m_handler, which the polls post to.
            setupUI();
            if (mListener != null) {
                // When permissions are needed, only the listener is asked here and this method
                // does not go on to the instruction step.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissionList = mDataProvider.getPermission();
                    mListener.RequestPermission(permissionList);
                } else {
                    showInstructionDialog();
                }

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(e);
        }

    }

    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
            textView_sdk_test_title.setText(mDataProvider.getTitle());
            // The middle icon is hidden and the Lottie animation takes its place, looping without
            // end.
            imageView_sdk_first_set_middle_icon.setVisibility(View.INVISIBLE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            // The same skip-visibility setting also decides whether the alerts below get a Skip
            // button.
            if (!jsonUtil.isSkipVisible(getContext()))
                textView_sdk_skip.setVisibility(View.GONE);
            textView_sdk_test_title.setTag("titletext");

            updateColorConfig();
            m_handler = new android.os.Handler();
            // LAUNCHED marks that no poll is running yet, so onPause cancels nothing and onResume
            // restarts nothing.
            testState = TestState.LAUNCHED;
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "excp " + e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    @Override
    public void showInstructionDialog() {
        // When text-to-speech is enabled, the first instruction message is spoken.
        if (mDataProvider != null && mDataProvider.isTTSEnable())
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        // Execution modes 1 and 5 run the device checks in startLiveCallInstruction first; any
        // other mode places the call at once.
        if (jsonUtil.getExecutionMode(getContext()) == 1 || jsonUtil.getExecutionMode(getContext()) == 5) {
            startLiveCallInstruction();
        } else {
            executeLiveCall();
        }
    }

    @SuppressLint("MissingPermission")
    private void executeLiveCall() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "executeLiveCall", " ");
            Intent intent;
            // Cleared before each attempt, so an attempt that starts no activity does not make
            // onResume report completion.
            isIntentFire = false;
            // The test JSON for this test ID is turned into a string and parsed again by
            // getNoFromConfig.
            String testRequestJson = new JsonUtil().getTestJSON(getActivity(), mDataProvider.getTestID()).toString();
            // If the JSON has no "config" object this throws, and the catch below reports the
            // error through fragmentError.
            final String number = getNoFromConfig(testRequestJson);
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "logicTestResult ", "number " + number);
            if (!StringUtils.isBlank(number)) {
                String realNumber = "";
                // Only a value matching Android's Patterns.PHONE is called directly; any other
                // non-blank value leaves realNumber empty and goes to the dialer branch.
                if (Patterns.PHONE.matcher(number).matches()) {
                    realNumber = number;
                }

                if (!StringUtils.isBlank(realNumber)) {
                    LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCallExecution :Live Call before intent");

                    // ACTION_CALL places the call without a confirmation step and needs the
                    // CALL_PHONE permission; the SuppressLint annotation silences lint's warning
                    // about that check.
                    intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + realNumber));
                    LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCallExecution :Live Call intent data set");
                    LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallExecution FragLiveCallExe " + "executeLiveCall !numberBlank intent for call:" + intent);
                    // If no activity can handle the intent, the listener gets a skip with code
                    // 1601 instead of a call.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallExecution FragLiveCallExe " + "executeLiveCall !numberBlank intent getPackageManager not null");
                        getActivity().startActivity(intent);
                        isIntentFire = true;

                    } else {
                        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCallExecution :Live Call intent.resolveActivity null");
                        LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallExecution FragLiveCallExe " + "executeLiveCall unable to resolve activity");
                        if (mListener != null)
                            mListener.actionSkip(1601);
                    }
                } else {
                    LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCallExecution :Live Call StringUtils blank else");
                    LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallExecution FragLiveCallExe " + "executeLiveCall inside !isBlank number is null ");
                    // ACTION_DIAL with no data opens the dialer empty, so the user types the
                    // number.
                    intent = new Intent(Intent.ACTION_DIAL);
                    LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallExecution FragLiveCallExe " + "executeLiveCall inside !isBlank intent: " + intent);
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCallExecution :Live Call intent.resolveActivity not null");
                        LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallExecution FragLiveCallExe " + "executeLiveCall inside !isBlank openDailer activity");
                        getActivity().startActivity(intent);
                        isIntentFire = true;
                    } else {
                        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCallExecution :Live Call intent.resolveActivity is null");
                        if (mListener != null)
                            mListener.actionSkip(1601);
                    }
                }
            } else {
                // Reached when the config's phonenumber is empty or only whitespace after
                // trimming; it opens the same empty dialer as the branch above.
                intent = new Intent(Intent.ACTION_DIAL);
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "executeLiveCall", "number isblank intent: " + intent);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "executeLiveCall", "intent.resolveActivity not null");
                    getActivity().startActivity(intent);
                    isIntentFire = true;
                } else {
                    if (mListener != null)
                        mListener.actionSkip(1601);
                }
            }
        } catch (Exception e) {
            // Any failure here, including a config without a "config" object, goes to the listener
            // as a fragment error.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "executeLiveCall", "excp " + e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
        }

    }


    /**
     * Returns config.phonenumber trimmed; for example {"config":{"phonenumber":" 12345 "}} gives
     * "12345". If "config" has no "phonenumber" key, the initial default string is returned
     * unchanged, and a JSON without "config" throws "Config error".
     */
    public String getNoFromConfig(String testJson) throws Exception {
        String number = "+**";
        JSONObject root = new JSONObject(testJson);
        if (root.has("config")) {

            JSONObject config = root.getJSONObject("config");

            if (config.has("phonenumber")) {
                number = config.getString("phonenumber").trim();
            }

        } else {
            throw new Exception("Config error");
        }

        return number;
    }

    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().debugLog(this.getActivity(), "FragmentLiveCallExecution :onPause");
        isPause = true;
        // Only a running poll is cancelled; the state drops to STARTED so that onResume knows to
        // run the checks again. In any other state this does nothing beyond setting isPause.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pause followed by a resume after the call or dialer was launched counts as the end of
        // the test, and the listener gets ExecutionDone with null.
        if (isPause && isIntentFire) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "after intent is fired ");
            isPause = false;
            if (mListener != null)
                mListener.ExecutionDone(null);
        } else if (isPause) {
            isPause = false;
            // After a poll was stopped on pause, the checks restart from the top: they may show a
            // new alert and poll again, or place the call if the condition cleared while the app
            // was paused.
            if (testState == TestState.STARTED) {
                // The stopped poll would have closed its alert before running the checks again.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                startLiveCallInstruction();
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
    public void onClick(View view) {
        // Skip reports code 117 to the listener.
        if (view.getId() == R.id.textView_sdk_skip && mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip ");
            mListener.actionSkip(117);
        }
    }

    /**
     * Results are not handled in this fragment.
     */
    @Override
    public void onComplete(Result result) {

    }

    /**
     * Does nothing when the fragment has no activity. The checks run in this order: SIM support
     * for this test, then, in BOH mode only, flight mode and SIM presence; outside BOH mode the
     * call follows the support check directly.
     */
    private void startLiveCallInstruction() {
        if (getActivity() != null) {
            LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallExecution started");
            final AppUtils appUtils = new AppUtils(getActivity());
            if (appUtils.isSimSupportedOnDevice(mDataProvider.getTestID())) {
                if (new JsonUtil().isBOHMode(getActivity())) {
                    if (appUtils.isFlightModeON(getActivity())) {
                        LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallExecution Flight mode on");
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();

                        showFlightModeTurnOffAlert();
                        // Poll every second until flight mode is turned off
                        m_handlerTask = new Runnable() {
                            @Override
                            public void run() {
                                // The task re-posts itself before checking, so it repeats every
                                // 1000 ms until the check passes and removeCallbacks drops the
                                // pending post. The checks then restart from the top, so SIM
                                // presence is tested next.
                                m_handler.postDelayed(m_handlerTask, 1000);
                                if (!appUtils.isFlightModeON(getContext())) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                    startLiveCallInstruction();
                                }
                            }
                        };
                        // The state is set before the first run so that onPause can cancel the
                        // poll; the first check happens at once, not after a delay.
                        testState = TestState.HANDLER_STARTED;
                        m_handlerTask.run();
                    } else {
                        if (!appUtils.isSimPresent(mDataProvider.getTestID())) {
                            LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallExecution SIM absent in slot 0");
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            showSIMAbsentDialogue();
                            // Poll every second until a SIM is inserted
                            m_handlerTask = new Runnable() {
                                @Override
                                public void run() {
                                    // Same self-re-posting loop as the flight-mode poll, checking
                                    // the SIM for this test ID.
                                    m_handler.postDelayed(m_handlerTask, 1000);
                                    if (appUtils.isSimPresent(mDataProvider.getTestID())) {
                                        m_handler.removeCallbacks(m_handlerTask);
                                        if (dialog != null && dialog.isShowing())
                                            dialog.dismiss();
                                        // The rerun goes through the flight-mode check again
                                        // before the call is placed.
                                        startLiveCallInstruction();
                                    }
                                }
                            };
                            testState = TestState.HANDLER_STARTED;
                            m_handlerTask.run();
                        } else {
                            executeLiveCall();
                        }
                    }
                } else {
                    executeLiveCall();
                }
            } else {
                // An unsupported device gets an alert titled with the test name, and no call is
                // made.
                showAlertFeatureNotSupported(mDataProvider.getTitle());
            }
        }
    }

    /**
     * The alert cannot be cancelled, so the user must press a button: Fail always, and Skip only
     * when skip is visible. Both buttons stop the poll first so it does not rerun the checks after
     * the listener has moved on.
     */
    public void showSIMAbsentDialogue() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getString(R.string.sdk__live_call_test_alert_title_insert_sim));
        dialogBuilder.setMessage(getString(R.string.sdk__live_call_test_alert_message_insert_sim));
        if (jsonUtil.isSkipVisible(getContext())) {
            dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                if (m_handler != null)
                    m_handler.removeCallbacks(m_handlerTask);
                if (mListener != null)
                    mListener.actionSkip(117);
            });
        }
        dialogBuilder.setNegativeButton(getString(R.string.sdk__generic_fail), (dialog, which) -> {
            if (m_handler != null)
                m_handler.removeCallbacks(m_handlerTask);
            if (mListener != null)
                mListener.actionEFail(106);
        });
        // Stored in the dialog field so that the polls and onResume can dismiss it later.
        dialog = dialogBuilder.create();
        dialog.show();
        // Button colors are applied after show, because AlertDialog creates its buttons only once
        // it is shown.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    /**
     * The alert cannot be cancelled; OK is always present, and Skip appears only when skip is
     * visible, stopping the poll before reporting code 117.
     */
    public void showFlightModeTurnOffAlert() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        dialogBuilder.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
        // OK stops the running poll. It runs the checks again, which show a new alert and poll
        // again if flight mode is still on.
        dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            if (m_handler != null)
                m_handler.removeCallbacks(m_handlerTask);
            startLiveCallInstruction();
        });
        if (jsonUtil.isSkipVisible(getContext())) {
            dialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                if (m_handler != null)
                    m_handler.removeCallbacks(m_handlerTask);
                if (mListener != null)
                    mListener.actionSkip(117);
            });
        }
        dialog = dialogBuilder.create();
        dialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    /**
     * Cancels any pending poll; does nothing before setupUI has created the handler.
     */
    private void stopRepeatingTask() {
        if (m_handler != null)
            m_handler.removeCallbacks(m_handlerTask);
    }

    @Override
    public void finishFragment() {
        try {
            // Stops speech and clears mListener, so that late dialog or poll callbacks, which all
            // check mListener for null, report nothing; then cancels the poll.
            dismissTextToSpeech();
            mListener=null;
            stopRepeatingTask();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
