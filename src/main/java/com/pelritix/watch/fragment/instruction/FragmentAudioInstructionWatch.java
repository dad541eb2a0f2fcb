/*
 * Shows the instruction screen that comes before an audio test, and gates the start of that test
 * on headphone state and, for test 5005, on network access. The Next button goes through onClick
 * to startWifiInstruction or checkHeadphoneConnection. Those either report InstructionDone to the
 * listener or show one of several dialogs that share the single dialog field. In BOH mode a
 * headset-plug receiver closes those dialogs as a headset is plugged or unplugged. A one-second
 * Handler poll waits for the network; testState lets onPause stop it and onResume restart it, and
 * finishFragment tears everything down.
 */
package com.pelritix.watch.fragment.instruction;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

import java.util.Objects;

/**
 * Fragment to implement audio instruction view
 */

public class FragmentAudioInstructionWatch extends ParentFragment  implements View.OnClickListener{

    public static final String TAG = "FragAudioInstWatch";
    /**
     * Set only by registerHeadphoneBroadcastReceiver; unregisterReceiver unregisters it and resets
     * it to null, so a second call does nothing.
     */
    public BroadcastReceiver broadcastReceiver;
    public TextView textView_sdk_skip;
    public TextView textView_sdk_test_title;
    public Button button_sdk_next;
    /**
     * Single slot for whichever dialog is on screen; every show method in this class dismisses the
     * current one before replacing it, and the dismiss helpers close whatever it holds.
     */
    public Dialog dialog;
    /**
     * Created in setupUI; the network poll posts to it, so startWifiInstruction depends on setupUI
     * having run first.
     */
    public Handler m_handler;
    /**
     * The network poll re-posts itself every second, so calling removeCallbacks with this field is
     * what stops it.
     */
    public Runnable m_handlerTask;
    /**
     * Null until Next is pressed on test 5005. LAUNCHED marks that press, HANDLER_STARTED a
     * running poll, and STARTED a poll that onPause stopped and onResume restarts.
     */
    public TestState testState;
    /**
     * Assigned in onActivityCreated; checkHeadphoneConnection, the Yes button and the receiver
     * read this field, not the local created in onCreateView.
     */
    public AppUtils appUtils;
    /**
     * Set in setupUI from getMultipleSoundsValue for the current test ID.
     */
    public boolean isMultipleSound =false;
    public String dayOfTheWeek;




    public FragmentAudioInstructionWatch() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.watch_sdk__instruction_layout, container, false);
        try {

            // Without arguments mDataProvider is not assigned here, yet the getTestID call below
            // and the later callbacks all read it.
            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_instruction_title);
            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            // One listener serves both views; onClick tells them apart by view id.
            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);
            JsonUtil jsonUtil = new JsonUtil();
            // Registration needs BOH mode and is skipped only when the device is HMS and the test
            // is 5005. That pair gives false || false and ends at the not-supported alert in
            // onActivityCreated.
            if (jsonUtil.isBOHMode(getActivity())) {
                // This local only answers the HMS check; the appUtils field is assigned later, in
                // onActivityCreated.
                AppUtils appUtils = new AppUtils(getActivity());
                if (!appUtils.isHMS() || mDataProvider.getTestID() != 5005) {
                    registerHeadphoneBroadcastReceiver();
                }
            }


        } catch (Exception e) {
            // Any setup failure, including a missing provider, goes to the listener instead of
            // crashing the view.
            if (mListener != null)
                mListener.fragmentError(e);
        }
        return view;
    }
    /**
     * Builds a receiver for ACTION_HEADSET_PLUG that closes the connect dialog when a headset
     * arrives and the remove dialog when one leaves, then registers it on the activity.
     */
    private void registerHeadphoneBroadcastReceiver() throws Exception {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    LoggerSDK.getInstance().log(context, Log.INFO, TAG, "registerHeadphoneBroadcastReceiver", "onReceive action " + action);
                    // Only headset-plug intents are acted on; other actions are just logged.
                    if ((AudioManager.ACTION_HEADSET_PLUG).equals(action)) {
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onReceive ", "intent " + intent.toString());
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onReceive ", "appUtils.isHeadphoneConnected() " + appUtils.isHeadphoneConnected());

                        // -1 stands for a missing extra; both -1 and 0 (unplugged) fall into the
                        // else branch below.
                        int headphoneState = -1;
                        if (intent.hasExtra("state")) {
                            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onReceive ", "has exrtra present ");
                            headphoneState = intent.getIntExtra("state", -1);
                        }

                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onReceive ", "headphoneState " + headphoneState);
                        // State 1 means a headset was plugged in.
                        if (headphoneState == 1) {
                            dismissConnectHeadphonesDialog();
                        } else if (mDataProvider.getTestID() == 5001 ||
                                mDataProvider.getTestID() == 5006 ||
                                mDataProvider.getTestID() == 5003 ||
                                mDataProvider.getTestID() == 5005 ||
                                mDataProvider.getTestID() == 5007 ||
                                mDataProvider.getTestID() == 5009 ||
                                mDataProvider.getTestID() == 5015 ||
                                mDataProvider.getTestID() == 5016) {
                            dismissRemoveHeadphonesDialog();
                        }
                    }
                } catch (Exception e) {
                    // Failures inside the callback are printed only, not sent to the listener.
                    e.printStackTrace();
                }
            }
        };
        try {
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
            // With no activity attached, requireNonNull throws; the catch logs it and no receiver
            // is registered.
            Objects.requireNonNull(getActivity()).registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "register reciver ", "exception " + e.getMessage());
            e.printStackTrace();

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Must be assigned before any click, since checkHeadphoneConnection and the dialog
            // buttons read this field.
            appUtils = new AppUtils(getActivity());

            setupUI();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated", " ");
            if (mListener != null) {
                // Order matters. The HMS/5005 not-supported case is checked first, then the
                // permission request, and only otherwise the instruction itself. For example, a
                // non-HMS 5005 test needing permission goes to RequestPermission.
                if (appUtils.isHMS() && mDataProvider.getTestID() == 5005) {
                        showAlertFeatureNotSupported(mDataProvider.getTitle());
                } else if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    if (mListener != null)
                        mListener.RequestPermission(permission);
                } else {
                    // Only this branch enables Next and starts speech here.
                    showInstructionDialog();
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excep " + e.getMessage());

            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    private void setupUI() throws Exception {
        isMultipleSound = getMultipleSoundsValue(getActivity(),mDataProvider.getTestID());
        textView_sdk_skip.setText(R.string.sdk__generic_skip);
        button_sdk_next.setText(R.string.sdk__generic_play_sound);
        JsonUtil jsonUtil = new JsonUtil();
        // INVISIBLE rather than GONE keeps the skip view's space in the layout.
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // The no-argument Handler binds to the looper of the calling thread, here the main thread
        // that runs onActivityCreated.
        m_handler = new Handler();
        textView_sdk_skip.setTag("textbutton");

        updateColorConfig();
    }

    @Override
    public void showInstructionDialog() {
        // The first instruction is spoken only when a provider is set and its TTS flag is on.
        button_sdk_next.setEnabled(true);
        if(mDataProvider != null && mDataProvider.isTTSEnable())
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
    }

    @Override
    public void onPause() {
        super.onPause();
        // A running poll is cancelled while paused. Marking STARTED makes onResume call
        // startWifiInstruction again, which shows the dialog anew and restarts the poll.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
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
    public void onComplete(final Result result) {

    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip ");

                mListener.actionSkip(117);
            }
        } else if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next ");
            // Test 5005 first needs network access; on HMS it stops at the not-supported alert.
            if (mDataProvider.getTestID() == 5005) {
                    if(new AppUtils(getActivity()).isHMS())
                        showAlertFeatureNotSupported(mDataProvider.getTitle());
                    else{
                    // LAUNCHED is replaced by HANDLER_STARTED if startWifiInstruction has to wait
                    // for the network.
                    testState = TestState.LAUNCHED;
                    startWifiInstruction();
                    }
            } else if(mDataProvider.getTestID() == 5015 || mDataProvider.getTestID() == 5016){
                // 5015 and 5016 also need device support for the feature before the headphone
                // check.
                if(new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(),mDataProvider.getTestID()))
                    checkHeadphoneConnection();
                else
                    showAlertFeatureNotSupported(mDataProvider.getTitle());
            } else{
                checkHeadphoneConnection();
            }
        }

    }

    private void checkHeadphoneConnection() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next ");
        // Three cases. 5002, 5004 and 4011 need headphones plugged in, the 5001 to 5016 group
        // needs them unplugged, and any other ID finishes at once. BOH mode uses the warehouse and
        // removal dialogs, otherwise user-facing alerts.
        switch (mDataProvider.getTestID()) {
            case 5002:
            case 5004:
                if (new JsonUtil().isBOHMode(getActivity())) {
                    if (!appUtils.isHeadphoneConnected())
                        showHeadphoneConnectDialogWarehouse();
                    else {
                        if (mListener != null)
                            mListener.InstructionDone();
                    }
                } else {
                    if (!appUtils.isHeadphoneConnected())
                        showHeadsetNotConnectedDailog();
                    else {
                        if (mListener != null)
                            mListener.InstructionDone();
                    }
                }
                break;

            // Same rule as 5002 and 5004; only the non-BOH prompt differs, taking its title and
            // message from the provider.
            case 4011:
                if (new JsonUtil().isBOHMode(getActivity())) {
                    if (!appUtils.isHeadphoneConnected())
                        showHeadphoneConnectDialogWarehouse();
                    else {
                        if (mListener != null)
                            mListener.InstructionDone();
                    }
                } else {
                    if (!appUtils.isHeadphoneConnected())
                        showAlertForUserInformation(mDataProvider.getHeadsetConnectTitle(), mDataProvider.getHeadsetConnectMessage());
                    else {
                        if (mListener != null)
                            mListener.InstructionDone();
                    }
                }
                break;
            // Example: test 5009 outside BOH with headphones plugged shows the remove alert; once
            // they are unplugged, InstructionDone is sent.
            case 5001:
            case 5003:
            case 5005:
            case 5006:
            case 5007:
            case 5008:
            case 5009:
            case 5015:
            case 5016:

                if (new JsonUtil().isBOHMode(getActivity())) {
                    if (appUtils.isHeadphoneConnected())
                        showAlertToRemoveHeadSet();
                    else {
                        if (mListener != null)
                            mListener.InstructionDone();
                    }
                } else {
                    if (appUtils.isHeadphoneConnected())
                        showAlertForUserInformation(mDataProvider.getHeadsetRemoveTitle(), mDataProvider.getHeadsetRemoveMessage());
                    else {
                        if (mListener != null)
                            mListener.InstructionDone();
                    }
                }
                break;
            // IDs with no headphone rule finish the instruction straight away.
            default:
                if (mListener != null)
                    mListener.InstructionDone();
                break;
        }
    }

    /**
     * Shows a non-cancelable dialog with only an OK button, which reports skip code 112 to the
     * listener without dismissing the dialog.
     */
    private void versionNotsupoortedDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "versionNotsupoortedDialog", " ");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

        TextView textViewTestTitle = dialogView.findViewById(R.id.textView_sdk_test_title);
        TextView textViewInstruction2 = dialogView.findViewById(R.id.textView_sdk_test_instruction_2);

        textViewTestTitle.setText(getString(R.string.sdk__fingerprint_test_os_version_not_supported));
        textViewInstruction2.setText(getString(R.string.sdk__generic_alert_message_connect_headphone));

        Button button_sdk_action_positive = dialogView.findViewById(R.id.button_sdk_action_positive);
        Button button_sdk_action_negative = dialogView.findViewById(R.id.button_sdk_action_negative);
        Button button_sdk_action_neutral = dialogView.findViewById(R.id.button_sdk_action_neutral);
        button_sdk_action_positive.setText(getString(R.string.sdk__generic_ok));
        button_sdk_action_negative.setVisibility(View.GONE);
        button_sdk_action_neutral.setVisibility(View.GONE);
        button_sdk_action_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.actionSkip(112);
            }
        });


        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Checks network access. If it is there, it moves on to checkHeadphoneConnection; if not, it
     * either waits for the network or tells the user to turn it on.
     */
    private void startWifiInstruction() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startWifiInstruction", " ");

        // Does nothing once the fragment is detached, so a late poll tick cannot build dialogs
        // without an activity.
        if (getActivity() != null) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            final AppUtils appUtils = new AppUtils(getActivity());
            if (!appUtils.isNetworkConnected()) {
                // Only execution modes 1, 5 and 6 get the waiting dialog with its poll; other
                // modes get a one-off alert and no polling.
                if (new JsonUtil().getExecutionMode(getContext()) == 1 || new JsonUtil().getExecutionMode(getContext()) == 5 || new JsonUtil().getExecutionMode(getContext()) == 6) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    showWifiEnableDialog(true);
                    testState = TestState.HANDLER_STARTED;
                    m_handlerTask = new Runnable() {
                        @Override
                        public void run() {
                            // The next tick is posted before the check so the poll keeps going
                            // while offline. Posting first also means the removeCallbacks below
                            // cancels that just-posted tick.
                            m_handler.postDelayed(m_handlerTask, 1000);
                            if (appUtils.isNetworkConnected()) {
                                m_handler.removeCallbacks(m_handlerTask);
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                                // The re-entry now finds the network up and goes to
                                // checkHeadphoneConnection. Trace: the tick at 0 s is offline and
                                // posts 1 s; the tick at 1 s is online, removes the 2 s tick,
                                // dismisses the dialog and re-enters.
                                startWifiInstruction();
                            }
                        }
                    };
                    // The first check runs at once, not one second later.
                    m_handlerTask.run();
                } else {
                    showAlertForUserInformation(mDataProvider.getTitle(), getString(R.string.sdk__android_generic_alert_message_turn_on_internet));
                }

            } else {
               checkHeadphoneConnection();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the network wait that onPause stopped; STARTED is set only there.
        if (testState == TestState.STARTED) {
            startWifiInstruction();
        }
    }


    /**
     * Shows the non-cancelable "turn on internet" dialog used while the network poll runs; OK
     * restarts the check and the neutral button skips.
     */
    public void showWifiEnableDialog(boolean isSkipButtonShown) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        }
        JsonUtil jsonUtil = new JsonUtil();
        dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

        TextView textViewTestTitle = dialogView.findViewById(R.id.textView_sdk_test_title);
        TextView textViewInstruction2 = dialogView.findViewById(R.id.textView_sdk_test_instruction_2);

        textViewTestTitle.setText(mDataProvider.getTitle());
        textViewInstruction2.setText(getString(R.string.sdk__android_generic_alert_message_turn_on_internet));

        Button button_sdk_action_positive = dialogView.findViewById(R.id.button_sdk_action_positive);
        Button button_sdk_action_negative = dialogView.findViewById(R.id.button_sdk_action_negative);
        Button button_sdk_action_neutral = dialogView.findViewById(R.id.button_sdk_action_neutral);
        button_sdk_action_negative.setVisibility(View.GONE);
        button_sdk_action_positive.setText(getString(R.string.sdk__generic_ok));
        button_sdk_action_neutral.setText(getString(R.string.sdk__generic_skip));
        button_sdk_action_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // OK re-runs the whole check. That dismisses this dialog and either shows it
                    // again with a fresh poll or moves on to the headset check. The running
                    // poll is cancelled first, so only the fresh one runs.
                    m_handler.removeCallbacks(m_handlerTask);
                    startWifiInstruction();
            }
        });
        // Copied into a final local so the anonymous listener can capture it.
        final boolean isSkip = isSkipButtonShown;
        button_sdk_action_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isSkip is false the neutral button stays visible but does nothing.
                if (isSkip) {
                    // The poll is stopped before skipping so no tick re-enters
                    // startWifiInstruction afterwards.
                    m_handler.removeCallbacks(m_handlerTask);
                    if (mListener != null)
                        mListener.actionSkip(117);
                }

            }
        });
        dialog.setContentView(dialogView);
        dialog.show();

    }

    /**
     * Asks whether headphones are connected. No only closes the dialog, so the user must press
     * Next again; Yes checks the real state.
     */
    public void showHeadsetNotConnectedDailog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

        TextView textViewTestTitle = dialogView.findViewById(R.id.textView_sdk_test_title);
        TextView textViewInstruction2 = dialogView.findViewById(R.id.textView_sdk_test_instruction_2);

        textViewTestTitle.setText(getString(R.string.sdk__generic_alert_title_connect_headphone));
        textViewInstruction2.setText(getString(R.string.sdk__generic_alert_message_connect_headphone));

        Button button_sdk_action_positive = dialogView.findViewById(R.id.button_sdk_action_positive);
        Button button_sdk_action_negative = dialogView.findViewById(R.id.button_sdk_action_negative);
        Button button_sdk_action_neutral = dialogView.findViewById(R.id.button_sdk_action_neutral);
        button_sdk_action_negative.setText(getString(R.string.sdk__generic_no));
        button_sdk_action_positive.setText(getString(R.string.sdk__generic_yes));
        button_sdk_action_neutral.setVisibility(View.GONE);
        button_sdk_action_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button_sdk_action_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The answer is not trusted: Yes with no headset detected reports failure code
                // 150.
                if (appUtils.isHeadphoneConnected()) {
                    if (mListener != null)
                        mListener.InstructionDone();
                } else {
                    if (mListener != null)
                        mListener.actionIFail(150);
                }

            }
        });
        dialog.setContentView(dialogView);
        dialog.show();

    }

    /**
     * BOH-mode prompt to connect headphones, with title and message from the provider. OK only
     * closes it, and Fail reports code 106 while leaving the dialog shown.
     */
    public void showHeadphoneConnectDialogWarehouse() {
        if (getActivity() != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonUtil jsonUtil = new JsonUtil();
            dialog = new Dialog(getActivity());
            dialog.setCancelable(false);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

            TextView textViewTestTitle = dialogView.findViewById(R.id.textView_sdk_test_title);
            TextView textViewInstruction2 = dialogView.findViewById(R.id.textView_sdk_test_instruction_2);

            textViewTestTitle.setText(mDataProvider.getHeadsetConnectTitleWarehouse());
            textViewInstruction2.setText(mDataProvider.getHeadsetConnectMessageWarehouse());

            Button button_sdk_action_positive = dialogView.findViewById(R.id.button_sdk_action_positive);
            Button button_sdk_action_negative = dialogView.findViewById(R.id.button_sdk_action_negative);
            Button button_sdk_action_neutral = dialogView.findViewById(R.id.button_sdk_action_neutral);
            button_sdk_action_positive.setText(getString(R.string.sdk__generic_ok));
            button_sdk_action_negative.setText(getString(R.string.sdk__generic_fail));
            button_sdk_action_neutral.setVisibility(View.GONE);
            button_sdk_action_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing does not advance the test; the user presses Next again, which
                    // re-runs checkHeadphoneConnection.
                    dialog.dismiss();
                }
            });
            button_sdk_action_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.actionIFail(106);
                }
            });
            dialog.setContentView(dialogView);
            dialog.show();
        }
    }

     /**
      * Called on a plug broadcast; it confirms the connection through a fresh AppUtils before
      * closing whatever dialog is showing.
      */
     public void dismissConnectHeadphonesDialog() {
        final AppUtils appUtils = new AppUtils(getContext());
        if (appUtils.isHeadphoneConnected()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Called on an unplug for the remove-headphones tests. If the headset is already reported
     * gone, the dialog just closes; otherwise the state is rechecked after 300 ms.
     */
    public void dismissRemoveHeadphonesDialog() {
        final AppUtils appUtils = new AppUtils(getContext());
        if (!appUtils.isHeadphoneConnected()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            // Posting to the main looper keeps the delayed dialog and listener calls on the UI
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!new AppUtils(getContext()).isHeadphoneConnected()) {
                        Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset not connected");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The receiver is removed before advancing so later plug events cannot run
                        // this path a second time.
                        unregisterReceiver();
                        // With the headset now gone, every ID that reaches here (for example 5007)
                        // takes the not-connected branch of its case and sends InstructionDone.
                        checkHeadphoneConnection();
                    } else {
                        Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset  connected ");
                    }
                }
            }, 300);
        }
    }

    private void unregisterReceiver() {
        try {
            if (broadcastReceiver != null) {
                // Exceptions here, such as no attached activity, are printed and the field keeps
                // its value.
                Objects.requireNonNull(getActivity()).unregisterReceiver(broadcastReceiver);
                broadcastReceiver =null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Teardown order: stop the poll, close the dialog, stop speech, drop the listener so pending
     * callbacks report nothing, then remove the receiver.
     */
    @Override
    public void finishFragment() {
        try{
            if(m_handler !=null)
                m_handler.removeCallbacks(m_handlerTask);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            dismissTextToSpeech();
            mListener = null;
            unregisterReceiver();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
