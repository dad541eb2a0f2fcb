/*
 * Runs a phone-call test that tries to call the number in the test's JSON config on the second
 * SIM. The hosting screen passes a DataProvider under "extra_input_action". onActivityCreated
 * builds the UI, then either asks the listener for permissions or calls showInstructionDialog.
 * Depending on execution mode, that goes through the SIM and flight-mode checks in
 * startLiveCallInstruction or straight to executeLiveCall. The checks poll once a second through
 * m_handler and m_handlerTask while an alert is up, and testState marks an active poll so onPause
 * can stop it and onResume can restart the checks. Success is reported indirectly: once a dial
 * intent starts, isIntentFire is set, and the next onResume after a pause calls
 * ExecutionDone(null).
 */
package com.pelritix.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.util.Patterns;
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
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Listens for clicks only on the skip text. Errors caught during setup and dialing go to
 * mListener.fragmentError, and each listener call is null-checked because finishFragment sets
 * mListener to null.
 */
public class FragmentLiveCall2Execution extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FrExLive2call";

    public FragmentLiveCall2Execution() {
        // Required empty public constructor
    }

    // flag to check if the intent is already fired or not
    public boolean isIntentFire = false;

    /**
     * Loops the DataProvider's animation where the middle icon would be; setupUI hides that icon.
     */
    public LottieAnimationView animationView;

    public TextView textView_sdk_test_instruction, textView_sdk_test_title, textView_sdk_skip;
    public Button button_sdk_next;
    public ImageView imageView_sdk_first_set_middle_icon;
    /**
     * Filled by executeLiveCall with the call-capable phone accounts. Only the entry at index 1 is
     * used, and only when more than one account exists.
     */
    public List<PhoneAccountHandle> phoneAccountHandleList;

    public Context mContext;
    public AppUtils appUtils;

    /**
     * The alert currently on screen. Each new alert overwrites this reference, so the checks
     * dismiss the old one before opening another.
     */
    public AlertDialog dialog;
    /**
     * Set in onPause and cleared in onResume, so onResume acts only on a return from a pause, such
     * as coming back from the dialer.
     */
    public boolean isPause;
    /**
     * Created in setupUI on the current thread's looper. m_handlerTask holds the polling runnable
     * that startLiveCallInstruction built last, so removeCallbacks elsewhere cancels exactly that
     * poll.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    /**
     * LAUNCHED after setupUI and HANDLER_STARTED while a poll runs. It becomes STARTED after
     * onPause stops a poll, which is the value onResume looks for to rerun the checks.
     */
    public ParentFragment.TestState testState;
    public JsonUtil jsonUtil = new JsonUtil();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_key, container, false);

        // If reading the arguments or binding views fails, the error goes to the listener and the
        // inflated view is still returned.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Every later step reads mDataProvider; without arguments it keeps whatever value
                // ParentFragment gave it.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            animationView = view.findViewById(R.id.animationView);
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            textView_sdk_skip.setOnClickListener(this);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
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
            // With no listener nothing starts: neither the permission request nor the instruction
            // flow runs.
            if (mListener != null) {
                // When permissions are needed, only the permission request is made here; the
                // instruction flow does not start from this branch.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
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
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
            textView_sdk_test_title.setText(mDataProvider.getTitle());
            imageView_sdk_first_set_middle_icon.setVisibility(View.INVISIBLE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            // The skip text is hidden when the JSON config disallows skipping. The same check
            // decides whether the alerts below get a skip button.
            if (!jsonUtil.isSkipVisible(getContext())) {
                textView_sdk_skip.setVisibility(View.GONE);
            }
            textView_sdk_test_title.setTag("titletext");
            updateColorConfig();
            // Created here, so the polling in startLiveCallInstruction depends on setupUI having
            // run first.
            m_handler = new Handler();
            testState = TestState.LAUNCHED;
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "excep " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void showInstructionDialog() {
        // Text-to-speech reads the first instruction only when the provider enables it.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        // Modes 1 and 5 go through the SIM and flight-mode checks first; any other mode dials at
        // once without them.
        if (jsonUtil.getExecutionMode(getContext()) == 1 || jsonUtil.getExecutionMode(getContext()) == 5) {
            startLiveCallInstruction();
        } else {
            executeLiveCall();
        }
    }

    /**
     * Reads the number from the test JSON and takes one of three paths. A number matching
     * Patterns.PHONE gets a direct ACTION_CALL pinned to the second SIM. A non-blank number that
     * fails the pattern gets a plain ACTION_DIAL, and so does a blank number. Whenever no activity
     * resolves the chosen intent, actionSkip(1801) is sent instead of starting it.
     */
    @SuppressLint("MissingPermission")
    public final void executeLiveCall() {
        try {
            String phoneNumberExtraType = "";
            // Cleared first, so a flag left from an earlier launch cannot make onResume report
            // success if this attempt fails.
            isIntentFire = false;
            // The test JSON is looked up by test id. getNoFromConfig throws when that JSON has no
            // config object, and the exception lands in the catch below.
            String logicTestResult = new JsonUtil().getTestJSON(getActivity(), mDataProvider.getTestID()).toString();
            String number = getNoFromConfig(logicTestResult);
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "logicTestResult ", "number " + number);
            if (!StringUtils.isBlank(number)) {
                // Only a number matching Android's phone pattern is used for a direct call.
                // Otherwise phoneNumberExtraType stays empty and the else branch opens an empty
                // dialer.
                if (Patterns.PHONE.matcher(number).matches()) {
                    phoneNumberExtraType = number;
                }
                if (!StringUtils.isBlank(phoneNumberExtraType)) {

                    LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 before intent");

                    // Live Call dialer
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneNumberExtraType));
                    LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 intent data set");

                    // below force sim slot (slot : 1)
                    intent.putExtra("com.android.phone.force.slot", true);
                    LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 intent extra put");
                    // Sets every key from simSlotName to the value 1, so dialers that read
                    // different extra names all get the same slot request.
                    for (String simSlotName : simSlotName) {
                        intent.putExtra(simSlotName, 1); // for sim2
                        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 simSlotName (1 for sim2) " + FragmentLiveCall2Execution.simSlotName);
                    }

                    LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 OS > M");
                    TelecomManager telecomManager = (TelecomManager) getActivity().getSystemService(Context.TELECOM_SERVICE);
                    phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
                    // Picks the second call-capable account. For example, with accounts [first,
                    // second], the handle at index 1 is added. With one account or none, only the
                    // slot extras above steer the SIM choice.
                    if (phoneAccountHandleList != null && phoneAccountHandleList.size() > 1) {
                        intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandleList.get(1));
                        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 " + String.valueOf(phoneAccountHandleList.get(1)));
                    }
                    LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 outside phoneAccountHandleList != null && phoneAccountHandleList.size() > 1 check ");
                    // startActivity runs only when some activity can handle the intent.
                    // isIntentFire is set after it, so onResume reports completion only for an
                    // intent that was actually started.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        getActivity().startActivity(intent);
                        isIntentFire = true;
                    } else {
                        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 intent.resolveActivity null");
                        if (mListener != null)
                            mListener.actionSkip(1801);
                        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 EXECUTION_INDETERMINANT:ERROR_LIVE_CALL_2_UNABLE_TO_MAKE_CALL1801");
                    }
                } else {
                    LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 StringUtils blank else");
                    // Without a usable number the dialer opens with no data. The test still counts
                    // as executed once that dialer has started.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 intent.resolveActivity not null");
                        getActivity().startActivity(intent);
                        isIntentFire = true;
                    } else {
                        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 EXECUTION_INDETERMINANT:ERROR_LIVE_CALL_2_UNABLE_TO_MAKE_CALL1801");
                        if (mListener != null) {
                            mListener.actionSkip(1801);
                        }
                    }
                }
            } else {
                // A blank phonenumber value ends here and gets the same empty-dialer fallback as a
                // number that fails the pattern.
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "executeLiveCall ", "number blank ");
                // open normal phone intent
                // Live Call dialer
                Intent intent = new Intent(Intent.ACTION_DIAL);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "executeLiveCall ", "number blank resolve intent not null");
                    getActivity().startActivity(intent);
                    isIntentFire = true;
                } else {
                    LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "executeLiveCall ", "number blank resolve intent  null");
                    if (mListener != null) {
                        mListener.actionSkip(1801);
                    }
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "executeLiveCall ", "exception " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Returns config.phonenumber, trimmed. With a config object but no phonenumber key, it returns
     * a fixed non-blank fallback, which then goes through the phone-pattern check in
     * executeLiveCall. Without a config object it throws.
     */
    public String getNoFromConfig(String logicTestResult) throws Exception {
        JSONObject jsonObject = new JSONObject(logicTestResult);
        if (jsonObject.has("config")) {
            JSONObject config = jsonObject.getJSONObject("config");
            if (config.has("phonenumber"))
                return config.getString("phonenumber").trim();
        } else {
            throw new Exception("Config error");
        }
        return "+**";
    }

    /**
     * Stops an active poll and marks it STARTED. onResume can then rerun the checks instead of
     * leaving the alert waiting on a poll that no longer runs.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fired intent takes priority over a paused poll. Returning from the dialer reports
        // ExecutionDone(null) and does not restart the checks.
        if (isPause && isIntentFire) {
            isPause = false;
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onResume ", "after intent is fired ");
            // Dispatch success as we have launched the intent
            if (mListener != null) {
                mListener.ExecutionDone(null);
            }
        } else if (isPause) {
            isPause = false;
            // Only a poll stopped by onPause is resumed; in any other state, returning to the
            // screen does nothing more.
            if (testState == TestState.STARTED) {
                // The stopped poll would have closed its alert before running the checks again.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // Rerunning the checks rebuilds the alert and the poll if the condition still
                // fails, or dials if it has cleared.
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
    public void onComplete(Result result) {

    }


    /**
     * The skip text and the alert skip buttons all report actionSkip(117); unlike the alert
     * buttons, this path does not cancel a running poll itself.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textView_sdk_skip) {
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        }
    }

    /**
     * Runs the pre-call checks in order: SIM support for this test id, then, only in BOH mode,
     * flight mode off and a SIM present, then executeLiveCall. A failing flight-mode or SIM check
     * shows an alert and starts a one-second poll that calls this method again once the condition
     * clears. Each rerun therefore repeats every check from the top. Nothing happens when the
     * fragment has no activity.
     */
    public final void startLiveCallInstruction() {
        if (getActivity() != null) {
            final AppUtils appUtils = new AppUtils(getActivity());
            if (appUtils.isSimSupportedOnDevice(mDataProvider.getTestID())) {
                if (new JsonUtil().isBOHMode(getActivity())) {
                    if (appUtils.isFlightModeON(getActivity())) {
                        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCall2Execution :Live Call 2 Flight mode on");
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        showFlightModeTurnOffAlert();
                        // Reposts itself before checking, so the poll repeats every 1000 ms until
                        // flight mode is off. removeCallbacks then cancels the copy that was just
                        // posted.
                        m_handlerTask = new Runnable() {
                            @Override
                            public void run() {
                                m_handler.postDelayed(m_handlerTask, 1000);

                                //Flight Mode off, start the test again.
                                if (!appUtils.isFlightModeON(getContext())) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                    // After flight mode turns off, the checks restart 2000 ms
                                    // later on the main looper; the SIM poll below restarts them
                                    // at once.
                                    new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        public void run() {
                                            startLiveCallInstruction();
                                        }
                                    }, 2000);
                                }
                            }
                        };
                        // Marked before the first run so that onPause can stop the poll even if
                        // the pause comes immediately. Calling run() directly makes the first
                        // check happen now instead of after a second.
                        testState = TestState.HANDLER_STARTED;
                        m_handlerTask.run();
                    } else {
                        if (!appUtils.isSimPresent(mDataProvider.getTestID())) {
                            LoggerSDK.getInstance().debugLog(getContext(), "FragmentLiveCallExecution SIM absent in slot 0");
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            showSIMAbsentDialogue();
                            m_handlerTask = new Runnable() {
                                @Override
                                public void run() {
                                    m_handler.postDelayed(m_handlerTask, 1000);
                                    if (appUtils.isSimPresent(mDataProvider.getTestID())) {
                                        m_handler.removeCallbacks(m_handlerTask);
                                        if (dialog != null && dialog.isShowing())
                                            dialog.dismiss();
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
                // An unsupported SIM setup only shows a feature-not-supported alert; it neither
                // dials nor polls.
                showAlertFeatureNotSupported(mDataProvider.getTitle());
            }
        }

    }

    /**
     * Non-cancelable alert shown while the poll waits for flight mode to turn off. OK stops the
     * poll and reruns the checks at once, which shows this alert again if flight mode is still on.
     * Skip appears only when the config allows it; it cancels the poll and reports
     * actionSkip(117).
     */
    public void showFlightModeTurnOffAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));

        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialogInterface, i) -> {
            stopRepeatingTask();
            startLiveCallInstruction();
        });
        if (jsonUtil.isSkipVisible(getContext())) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialogInterface, i) -> {
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }
        dialog = builder.create();
        dialog.show();
        // Button colors are applied after show(), because AlertDialog creates its buttons only
        // when the dialog is shown.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    /**
     * Non-cancelable alert for a missing SIM, with no retry button: the poll restarts the checks
     * once a SIM appears. Fail always appears and reports actionEFail(106); Skip appears only when
     * the config allows it. Both cancel the poll first, so it cannot restart the checks after the
     * result is sent.
     */
    public void showSIMAbsentDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__live_call_test_alert_title_insert_sim));
        builder.setMessage(getString(R.string.sdk__live_call_2_test_alert_message_insert_sim_single_sim));
        if (new JsonUtil().isSkipVisible(getContext())) {
            builder.setPositiveButton(getString(R.string.sdk__generic_skip), (dialogInterface, i) -> {
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_fail), (dialogInterface, i) -> {
            if (m_handler != null) {
                m_handler.removeCallbacks(m_handlerTask);
            }
            if (mListener != null) {
                mListener.actionEFail(106);
            }
        });
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    /**
     * Cancels only pending posts of the current m_handlerTask and leaves testState unchanged.
     */
    private void stopRepeatingTask() {
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }

    /**
     * Stops speech and drops the listener so later lifecycle callbacks, such as onResume, report
     * nothing. It then cancels the current poll.
     */
    @Override
    public void finishFragment() {
        try {
            dismissTextToSpeech();
            mListener = null;
            stopRepeatingTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Intent extra keys used by various dialers to select the SIM slot
    public static final String[] simSlotName = {
            "extra_asus_dial_use_dualsim",
            "com.android.phone.extra.slot",
            "slot",
            "simslot",
            "sim_slot",
            "subscription",
            "Subscription",
            "phone",
            "com.android.phone.DialingMode",
            "simSlot",
            "slot_id",
            "simId",
            "simnum",
            "phone_type",
            "slotId",
            "slotIdx"
    };

}
