/*
 * Runs a microphone check in which the user says today's weekday name and the platform speech
 * recognizer's top transcript is compared with it. The DataProvider from the arguments supplies
 * the title, the icon or Lottie animation, and whether permissions must be requested before
 * recognition starts. A match builds a Result holding the expected and heard words and hands it to
 * the listener. A mismatch relaunches the recognizer, so the user keeps trying. Repeat, skip and
 * fail taps, plus a headset-removal dialog, either route back to the listener or restart
 * recognition.
 */
package com.pelritix.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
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
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FragmentAudioMicrophoneSetExecutionWarehouse extends ParentFragment
        implements View.OnClickListener {

    public static final String TAG = "FragMicrophoneSetExecWh";

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public ImageView imageView_sdk_first_set_middle_icon;
    public View sdk_test_timer_include_layout;
    public View sdk_repeat_include_layout;
    public Button button_warehouse_sdk_fail;
    public TextView textView_repeat;
    public TextView textView_warehouse_sdk_skip;
    /**
     * Full weekday name in the default locale, fixed once in onCreateView; the spoken prompt, the
     * on-screen instruction and the match in onActivityResult all use this same value.
     */
    public String dayOfTheWeek;
    public LottieAnimationView animationView;

    /**
     * Request code that ties startActivityForResult to onActivityResult, and to finishActivity
     * when a mismatch forces a retry.
     */
    public final int REQUEST_SPEECH_RECOGNIZER = 3000;
    /**
     * Trimmed first transcript from the recognizer; it keeps its earlier value when a result
     * carries no transcript list.
     */
    public String mAnswer;
    /**
     * Copied from SDKContainerActivity in setupUI; it stays false when the host is another
     * activity.
     */
    public boolean isNextEnabled=false;

    public JsonUtil jsonUtil=new JsonUtil();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =
                inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);
        try {

            Bundle arguments = getArguments();
            if(arguments!=null) {
                // The DataProvider stored under this key drives every later UI and permission
                // choice in this fragment.
                mDataProvider = (DataProvider) arguments.getParcelable("extra_input_action");
            }

            // The pattern EEEE gives the full day name, e.g. "Monday", formatted in the device's
            // default locale, so the expected answer is in that language.
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
            dayOfTheWeek  = simpleDateformat.format(new Date()).trim();

            animationView = rootView.findViewById(R.id.animationView);
            imageView_sdk_first_set_middle_icon = rootView.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            sdk_test_timer_include_layout = rootView.findViewById(R.id.sdk_test_timer);
            sdk_repeat_include_layout = rootView.findViewById(R.id.sdk_repeat);
            // This screen shows the repeat control rather than the timer from the shared layout.
            sdk_test_timer_include_layout.setVisibility(View.GONE);
            sdk_repeat_include_layout.setVisibility(View.VISIBLE);
            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = rootView.findViewById(R.id.textView_sdk_test_instruction);
            textView_repeat = rootView.findViewById(R.id.textView_sdk_repeat);
            button_warehouse_sdk_fail =  rootView.findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_warehouse_sdk_skip= rootView.findViewById(R.id.textView_sdk_skip);

            button_warehouse_sdk_fail.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);
            textView_repeat.setOnClickListener(this);
        }catch (Exception e){
            // send callback for error
            if(mListener!=null){
                // Any failure while binding views is reported to the host instead of crashing, and
                // the root view is still returned.
                mListener.fragmentError(e);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            LoggerSDK.getInstance()
                    .log(getActivity(), Log.INFO, TAG, "onActivityCreated ", " ");

            // Views are filled first. Then the host is either asked for permissions or, when none
            // are needed, recognition starts at once; nothing starts when no listener is attached.
            setupUI();
            if (mListener != null) {
                if(mDataProvider.isPermissionCheckNeeded()) {
                    String[] requestPermission = mDataProvider.getPermission();
                    mListener.RequestPermission(requestPermission);
                }else{
                    startSpeechRecognizer();
                }
            }
        }catch (Exception e){
            LoggerSDK.getInstance()
                    .log(getActivity(), Log.INFO, TAG, "onActivityCreated ", "excp "+e.getMessage());
            // send callback for error
            if(mListener!=null){
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * setup UI
     */
    private void setupUI() throws Exception {

        jsonUtil.setButtonShape(getContext(),button_warehouse_sdk_fail);

        //set visibility
        if (!jsonUtil.isSkipVisible(getContext())) {
            // Skip is hidden with INVISIBLE, not GONE, so it still holds its place in the layout.
            textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
        }

        // For a Lottie provider, getDrawableID is used as the animation resource and loops
        // forever. Otherwise the same ID is shown as a static image and the animation view is
        // removed.
        if(mDataProvider.isLottieImage()){
            imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation( mDataProvider.getDrawableID());
            animationView.setRepeatCount(ValueAnimator.INFINITE);
        }else{
            imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
            imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());

        }

        textView_repeat.setVisibility(View.VISIBLE);
        textView_repeat.setText(getText(R.string.sdk__generic_test_repeat));
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // The instruction ends with the quoted weekday on its own line, e.g. the configured
        // sentence, a newline, then "Monday".
        String middle_primary_string = getText(R.string.sdk__microphone_test_executionscreen_primaryinfo)+"\n\""+dayOfTheWeek+"\".";
        textView_sdk_test_instruction.setText(middle_primary_string);

        if(getActivity() instanceof SDKContainerActivity){
            isNextEnabled=((SDKContainerActivity)getActivity()).isNextEnabled();
        }
    }

    /**
     * start speech recognizer
     */
    private void startSpeechRecognizer() throws Exception{

        LoggerSDK.getInstance()
                .log(getActivity(), Log.INFO, TAG, "startSpeechRecognizer ", " ");

        Intent speechNowIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Both timing extras ask for a very long input window in milliseconds; they are hints that
        // a recognizer may not honor.
        speechNowIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 20000000L);
        speechNowIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 20000000);
        speechNowIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        // The prompt shows the weekday in upper case, e.g. "say MONDAY".
        speechNowIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "say "+ dayOfTheWeek.toUpperCase());

        startActivityForResult(speechNowIntent, REQUEST_SPEECH_RECOGNIZER);

    }

    @Override
    public void showInstructionDialog() {
        // The first instruction is spoken only when the provider enables TTS. UI setup and
        // recognition follow in either case, and their failures are only printed.
        if(mDataProvider!=null && mDataProvider.isTTSEnable()){
            initializeTTS(getActivity(),mDataProvider.getFirstInstructionMessage());
        }
        try {
            setupUI();
            startSpeechRecognizer();
        } catch (Exception e) {
            e.printStackTrace();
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
    public void onComplete(Result result) {
    }

    @Override
    public void onClick(View v) {

        // Recognition restarts only when no headset is connected; otherwise the removal dialog is
        // shown, and its OK button repeats the same check.
        if (v.getId() == R.id.textView_sdk_repeat) {
            LoggerSDK.getInstance()
                    .log(getActivity(), Log.INFO, TAG, "onClick ", "textView_sdk_repeat ");
            AppUtils appUtils = new AppUtils(getActivity());
            boolean isHeadphoneConnected = appUtils.isHeadphoneConnected();
            if (isHeadphoneConnected) {
                showAlertToRemoveHeadSet();
            } else {
                try {
                    startSpeechRecognizer();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.fragmentError(e);
                    }
                }
            }
        } else if (v.getId() == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance()
                        .log(getActivity(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
                // Skip code 117 is also sent by the headset dialog's skip button.
                mListener.actionSkip(117);
            }

        } else if (v.getId() == R.id.button_warehouse_result_sdk_fail) {
            if (mListener != null) {
                LoggerSDK.getInstance()
                        .log(getActivity(), Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail ");
                // The fail button is restyled as selected and its shape reapplied before the host
                // is told, so the pressed state is visible; 106 is the code passed with the
                // failure.
                button_warehouse_sdk_fail
                        .setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(),button_warehouse_sdk_fail);
                mListener.actionEFail(106);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LoggerSDK.getInstance()
                .log(getActivity(), Log.INFO, TAG, "onActivityResult ", "requestCode, resultCode "+requestCode+" "+resultCode);

        // Only a successful recognition under this request code is handled; a cancel or any other
        // code ends the listening loop without a callback.
        if (requestCode == REQUEST_SPEECH_RECOGNIZER && resultCode == Activity.RESULT_OK) {
            try {
                List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null) {
                    // Only the top-ranked alternative is compared.
                    mAnswer = results.get(0).trim();
                }

                // The comparison ignores case after trimming, so "monday " matches "Monday"; any
                // other phrase, e.g. "Sunday", goes to the retry branch.
                if (mAnswer.equalsIgnoreCase(dayOfTheWeek)) {

                    LoggerSDK.getInstance()
                            .log(getActivity(), Log.INFO, TAG, "onActivityResult ", "matched");

                    HashMap<String, String> testData = new HashMap<>();
                    // Both values are lowercased, e.g. INPUT and OUTPUT both "monday", and passed
                    // to ResultBuilder with codes 10001 and 0 and the provider's test ID.
                    testData.put("INPUT", dayOfTheWeek.toLowerCase());
                    testData.put("OUTPUT", mAnswer.toLowerCase());
                    Result result = new ResultBuilder().getResult(10001, 0,
                            testData, null,mDataProvider.getTestID());

                    if (mListener != null) {
                        mListener.ExecutionDone(result);
                    }

                } else {
                    LoggerSDK.getInstance()
                            .log(getActivity(), Log.INFO, TAG, "onActivityResult ", "not matched ");
                    // A mismatch closes the recognizer activity under this request code and
                    // launches a new one, so the loop continues until a match or a cancel.
                    getActivity().finishActivity(REQUEST_SPEECH_RECOGNIZER);
                    startSpeechRecognizer();
                }

            } catch (Exception e) {
                // Exceptions here are only logged, and no error is sent to the listener.
                LoggerSDK.getInstance()
                        .log(getActivity(), Log.INFO, TAG, "onActivityResult ", "excp "+e.getMessage());
            }
        }
    }

    @Override
    public void showAlertToRemoveHeadSet() {
        // Nothing is shown while the fragment has no activity.
        if (getActivity() != null) {
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
            // The dialog is not cancelable, so the user must choose OK or, when enabled, skip.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(mDataProvider.getHeadsetRemoveTitle());
            alertDialogBuilder.setMessage(mDataProvider.getHeadsetRemoveMessage());

            // OK checks the headset again: if it is still connected a fresh dialog is shown,
            // otherwise recognition restarts.
            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok),
                    (dialog, which) -> {
                        AppUtils appUtils = new AppUtils(getActivity());
                        boolean isHeadphoneConnected = appUtils.isHeadphoneConnected();
                        if (isHeadphoneConnected) {
                            showAlertToRemoveHeadSet();
                        } else {
                            try {
                                startSpeechRecognizer();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            JsonUtil jsonUtil=new JsonUtil();
            // The skip button is added only when the configuration shows skip, matching the skip
            // link on screen.
            if(jsonUtil.isSkipVisible(getContext())) {
                alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip),
                        (dialog, which) -> {
                            if(mListener!=null){
                                mListener.actionSkip(117);
                            }
                        }
                );
            }
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Buttons can be fetched only after show(); they are set to all caps and then
            // recolored by SDKColorConfig.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
            new SDKColorConfig(getActivity())
                    .applyColorToAlertButtons(alertDialog);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance()
                    .log(getActivity(), Log.INFO, TAG, "finishFragment ", " ");
            dismissTextToSpeech();
            // Every listener call in this class is null-guarded, so after this, clicks and
            // recognition results no longer reach the host.
            mListener=null;
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
