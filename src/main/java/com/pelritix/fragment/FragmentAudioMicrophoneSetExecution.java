package com.pelritix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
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
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Microphone test (5005) for the home user, the counterpart of
 * FragmentAudioMicrophoneSetExecutionWarehouse: the user says today's day name and the test passes
 * once the speech recognizer's best result matches it, ignoring case. "Listen again" restarts the
 * recognizer; the bottom button asks whether the user has trouble, which fails (106) or skips
 * (117) the test.
 */
public class FragmentAudioMicrophoneSetExecution extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragMicrophoneSetExec";
    public final int REQUEST_SPEECH_RECOGNIZER = 3000;

    public LottieAnimationView animationView;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_execution_second_info, textView_replay_sound;
    public Button button_next;
    public String dayOfTheWeek;
    public String mAnswer;
    /**
     * Set once a result has gone to the container, so a late recognizer answer is dropped.
     */
    public boolean isResultSent = false;

    public FragmentAudioMicrophoneSetExecution() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_two, container, false);
        try {
            Bundle args = getArguments();
            if (args != null) {
                mDataProvider = args.getParcelable("extra_input_action");
            }
            // The day name in the device language, e.g. "Monday".
            dayOfTheWeek = new SimpleDateFormat("EEEE").format(new Date()).trim();
            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = view.findViewById(R.id.textView_execution_second_info);
            textView_replay_sound = view.findViewById(R.id.textView_replay_sound);
            button_next = view.findViewById(R.id.button_sdk_next);
            button_next.setOnClickListener(this);
            textView_replay_sound.setOnClickListener(this);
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
            setupUI();
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    mListener.RequestPermission(mDataProvider.getPermission());
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            animationView.setVisibility(View.GONE);
        }
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // The instruction ends with the day to say, e.g. ...\n"Monday".
        textView_sdk_test_instruction.setText(getText(R.string.sdk__microphone_test_executionscreen_primaryinfo) + "\n\"" + dayOfTheWeek + "\".");
        textView_execution_second_info.setVisibility(View.GONE);
        textView_replay_sound.setVisibility(View.VISIBLE);
        textView_replay_sound.setText(getText(R.string.sdk__generic_test_repeat));
        new JsonUtil().setButtonShape(getContext(), button_next);
        button_next.setText(R.string.sdk__generic_i_cant);
        button_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }

    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        listen();
    }

    /**
     * Listening with a headset plugged in would test the headset's microphone, so it has to go
     * first.
     */
    private void listen() {
        if (new AppUtils(getActivity()).isHeadphoneConnected()) {
            showAlertToRemoveHeadSet();
            return;
        }
        try {
            startSpeechRecognizer();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "listen", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void startSpeechRecognizer() {
        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "say " + dayOfTheWeek.toUpperCase());
        startActivityForResult(speechIntent, REQUEST_SPEECH_RECOGNIZER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SPEECH_RECOGNIZER || resultCode != Activity.RESULT_OK || data == null || isResultSent) {
            // Cancelled or failed recognition leaves the screen waiting on "listen again" or the
            // trouble button.
            return;
        }
        List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        mAnswer = (results != null && !results.isEmpty()) ? results.get(0).trim() : "";
        if (mAnswer.equalsIgnoreCase(dayOfTheWeek)) {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onActivityResult", "matched");
            HashMap<String, String> testData = new HashMap<>();
            testData.put("INPUT", dayOfTheWeek.toLowerCase());
            testData.put("OUTPUT", mAnswer.toLowerCase());
            Result result = new ResultBuilder().getResult(10001, 0, testData, null, mDataProvider.getTestID());
            isResultSent = true;
            if (mListener != null) {
                mListener.ExecutionDone(result);
            }
        } else {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onActivityResult", "not matched");
            startSpeechRecognizer();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textView_replay_sound) {
            listen();
        } else if (v.getId() == R.id.button_sdk_next) {
            showUserConfirmationDialog();
        }
    }

    /**
     * Yes fails the test (106), Skip (when allowed) skips it (117), No carries on.
     */
    private void showUserConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(mDataProvider.getConfirmDialogTitle());
        builder.setMessage(mDataProvider.getConfirmDialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            if (mListener != null && !isResultSent) {
                isResultSent = true;
                mListener.actionEFail(106);
            }
        });
        if (new JsonUtil().isSkipVisible(getContext())) {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();
                if (mListener != null && !isResultSent) {
                    isResultSent = true;
                    mListener.actionSkip(117);
                }
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    @Override
    public void finishFragment() {
        try {
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
