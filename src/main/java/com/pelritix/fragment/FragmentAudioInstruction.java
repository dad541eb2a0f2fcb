package com.pelritix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

/**
 * Instruction screen of the audio tests (FM radio 4011 and 5001-5009, 5015, 5016), the phone
 * counterpart of FragmentAudioInstructionWatch. Start checks what the test needs before it runs:
 * a headset plugged in for 5002, 5004 and 4011, none for the others, a network for the
 * microphone test 5005, the part itself for 5015 and 5016.
 */
public class FragmentAudioInstruction extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragAudioInstruction";

    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_skip;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    public AlertDialog dialog;
    public BroadcastReceiver broadcastReceiver;
    public Handler m_handler;
    public Runnable m_handlerTask;
    public TestState testState;
    public AppUtils appUtils;
    public boolean isMultipleSound = false;

    public FragmentAudioInstruction() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);
            if (new JsonUtil().isBOHMode(getActivity())) {
                registerHeadphoneBroadcastReceiver();
            }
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
            appUtils = new AppUtils(getActivity());
            setupUI();
            if (mListener != null) {
                if (appUtils.isHMS() && mDataProvider.getTestID() == 5005) {
                    // Speech recognition is a Google service.
                    showAlertFeatureNotSupported(mDataProvider.getTitle());
                } else if (mDataProvider.isPermissionCheckNeeded()) {
                    mListener.RequestPermission(mDataProvider.getPermission());
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        JsonUtil jsonUtil = new JsonUtil();
        isMultipleSound = getMultipleSoundsValue(getActivity(), mDataProvider.getTestID());
        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            animationView.setVisibility(View.GONE);
        }
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_sdk_skip.setText(R.string.sdk__generic_skip);
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        button_sdk_next.setText(R.string.sdk__generic_button_start);
        // Enabled once permissions are granted, in showInstructionDialog.
        button_sdk_next.setEnabled(false);
        m_handler = new Handler();
        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");
        updateColorConfig();
    }

    @Override
    public void showInstructionDialog() {
        if (button_sdk_next != null) {
            button_sdk_next.setEnabled(true);
        }
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onClick(View view) {
        if (mListener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip");
            mListener.actionSkip(117);
        } else if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next");
            int testId = mDataProvider.getTestID();
            if (testId == 5005) {
                if (appUtils.isHMS()) {
                    showAlertFeatureNotSupported(mDataProvider.getTitle());
                } else {
                    testState = TestState.LAUNCHED;
                    checkNetwork();
                }
            } else if (testId == 5015 || testId == 5016) {
                if (appUtils.isFeatureSupportedOnDevice(getActivity(), testId)) {
                    checkHeadphoneConnection();
                } else {
                    showAlertFeatureNotSupported(mDataProvider.getTitle());
                }
            } else {
                checkHeadphoneConnection();
            }
        }
    }

    /**
     * The microphone test listens through the speech recognizer, which needs the network. In
     * execution modes 1, 5 and 6 the screen waits for it (checking every second), in the others
     * the user is told to connect.
     */
    private void checkNetwork() {
        if (getActivity() == null) {
            return;
        }
        dismissDialog();
        stopNetworkPolling();
        if (appUtils.isNetworkConnected()) {
            checkHeadphoneConnection();
            return;
        }
        int executionMode = new JsonUtil().getExecutionMode(getContext());
        if (executionMode == 1 || executionMode == 5 || executionMode == 6) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(mDataProvider.getTitle());
            builder.setMessage(getString(R.string.sdk__android_generic_alert_message_turn_on_internet));
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), (d, which) -> checkNetwork());
            builder.setNeutralButton(getString(R.string.sdk__generic_skip), (d, which) -> {
                stopNetworkPolling();
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
            showDialog(builder);
            testState = TestState.HANDLER_STARTED;
            m_handlerTask = new Runnable() {
                @Override
                public void run() {
                    if (appUtils.isNetworkConnected()) {
                        stopNetworkPolling();
                        checkNetwork();
                    } else {
                        m_handler.postDelayed(this, 1000);
                    }
                }
            };
            m_handler.postDelayed(m_handlerTask, 1000);
        } else {
            showAlertForUserInformation(mDataProvider.getTitle(), getString(R.string.sdk__android_generic_alert_message_turn_on_internet));
        }
    }

    private void stopNetworkPolling() {
        if (m_handler != null && m_handlerTask != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }

    /**
     * 5002, 5004 and 4011 play through a headset; the other audio tests use the phone's own
     * speakers and microphones, so a headset must be unplugged.
     */
    private void checkHeadphoneConnection() {
        boolean isBOH = new JsonUtil().isBOHMode(getActivity());
        boolean isHeadphoneConnected = appUtils.isHeadphoneConnected();
        switch (mDataProvider.getTestID()) {
            case 5002:
            case 5004:
            case 4011:
                if (isHeadphoneConnected) {
                    instructionDone();
                } else if (isBOH) {
                    showAlertConnectHeadSetBOH(mDataProvider.getHeadsetConnectTitleWarehouse(), mDataProvider.getHeadsetConnectMessageWarehouse());
                } else {
                    showHeadsetNotConnectedDialog();
                }
                break;
            case 5001:
            case 5003:
            case 5005:
            case 5006:
            case 5007:
            case 5008:
            case 5009:
            case 5015:
            case 5016:
                if (!isHeadphoneConnected) {
                    instructionDone();
                } else if (isBOH) {
                    showAlertToRemoveHeadSet();
                } else {
                    showAlertForUserInformation(mDataProvider.getHeadsetRemoveTitle(), mDataProvider.getHeadsetRemoveMessage());
                }
                break;
            default:
                instructionDone();
                break;
        }
    }

    private void instructionDone() {
        dismissDialog();
        if (mListener != null) {
            mListener.InstructionDone();
        }
    }

    /**
     * Yes goes on only when a headset is really plugged in; otherwise the test fails for want of a
     * headphone (150). No leaves the screen as it is.
     */
    public void showHeadsetNotConnectedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(mDataProvider.getHeadsetConnectTitle());
        builder.setMessage(mDataProvider.getHeadsetConnectMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (d, which) -> {
            d.dismiss();
            if (appUtils.isHeadphoneConnected()) {
                instructionDone();
            } else if (mListener != null) {
                mListener.actionIFail(150);
            }
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (d, which) -> d.dismiss());
        showDialog(builder);
    }

    private void showDialog(AlertDialog.Builder builder) {
        dismissDialog();
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * In warehouse mode a plug or unplug closes the pending headset alert by itself.
     */
    private void registerHeadphoneBroadcastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction()) || appUtils == null) {
                    return;
                }
                int state = intent.getIntExtra("state", -1);
                int testId = mDataProvider.getTestID();
                boolean needsHeadset = testId == 5002 || testId == 5004 || testId == 4011;
                if ((state == 1) == needsHeadset) {
                    dismissDialog();
                }
            }
        };
        try {
            requireActivity().registerReceiver(broadcastReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "registerHeadphoneBroadcastReceiver", "excp " + e.getMessage());
            broadcastReceiver = null;
        }
    }

    private void unregisterReceiver() {
        try {
            if (broadcastReceiver != null && getActivity() != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        broadcastReceiver = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (testState == TestState.HANDLER_STARTED) {
            stopNetworkPolling();
            testState = TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (testState == TestState.STARTED) {
            checkNetwork();
        }
    }

    @Override
    public void finishFragment() {
        try {
            stopNetworkPolling();
            dismissDialog();
            dismissTextToSpeech();
            unregisterReceiver();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
