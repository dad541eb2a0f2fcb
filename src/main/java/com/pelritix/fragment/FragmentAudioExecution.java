/*
 * Runs a sound-identification test screen. The test logic chosen by test ID plays sounds, and each
 * one is reported as a string through onProgress into inputSound. onComplete then unlocks four
 * buttons (DOG, CAT, BELL, DRUM) so the user can name what was heard. Each tap is appended to
 * userSelectedSound and compared with the played sound at the same position: a mismatch sends
 * result 10002, and a third selection with no mismatch sends 10001, both through buildResult to
 * the listener. Startup goes onCreateView, onActivityCreated, then setupUI and startTestExecution.
 * Replay and the Next dialog's No clear both lists and restart the logic.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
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

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses the mDataProvider and mListener it shares with ParentFragment, and acts as the single click
 * listener for the four sound buttons, Next and the replay control.
 */
public class FragmentAudioExecution extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragAudioExecution";


    /**
     * Container that onComplete makes visible so the replay control can be reached after each run.
     */
    public View sdk_repeat;

    public TextView textView_sdk_test_title;

    public TextView textView_sdk_test_instruction;

    public TextView textView_sdk_test_result;

    /**
     * Declared as a TextView but used as the replay button; it is bound to
     * R.id.textView_sdk_repeat and handled in onClick.
     */
    public TextView button_replay_sound;

    public Button button_sdk_next;

    public Button button_bell;

    public Button button_cat;

    public Button button_dog;

    public Button button_drum;

    public ImageView imageView_sdk_test_result;


    /**
     * Logic object returned by RunLogicBuilder for the current test ID; a new one replaces it on
     * every startTestExecution, and finishFragment sets it to null.
     */
    public TestClass testLogicClass;

    /**
     * Set to true in onComplete and back to false on replay; while it is false, onClick ignores
     * taps on the four sound buttons.
     */
    public boolean isExecutionDone = false;

    public boolean isNextEnabled = false;

    /**
     * Set after a mismatch is reported, so that a later third selection does not also report a
     * pass; cleared on replay and on the dialog's No.
     */
    public boolean isResultSent = false;

    public JsonUtil jsonUtil = new JsonUtil();

    /**
     * Only queried for test IDs 5006, 5001, 5002 and 5015; when it is true and isFOHMode is also
     * true, setupUI hides replay and Next.
     */
    public boolean isMultipleSound = false;

    /**
     * Sounds played in the current run, in the order onProgress receives them.
     */
    public ArrayList<String> inputSound = new ArrayList<>();

    /**
     * Names the user tapped, in tap order, compared index by index with inputSound.
     */
    public ArrayList<String> userSelectedSound = new ArrayList<>();

    /**
     * Cached only for log tags; it is set in onActivityCreated, so anything logged before then
     * shows 0.
     */
    public int mTestId = 0;

    public FragmentAudioExecution() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated with attachToRoot false because the returned view is handed back to the
        // framework to attach.
        View rootView = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_two, container, false);

        try {
            // Without arguments, mDataProvider is not assigned here; a later call on a null
            // provider throws, and the catch blocks pass that exception to fragmentError.
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = rootView.findViewById(R.id.textView_sdk_test_instruction);
            button_sdk_next = rootView.findViewById(R.id.button_sdk_next);
            // The layout ids are positional: button_1 is DOG, button_2 CAT, button_3 BELL and
            // button_4 DRUM, matching the branches in onClick.
            button_bell = rootView.findViewById(R.id.button_3);
            button_cat = rootView.findViewById(R.id.button_2);
            button_dog = rootView.findViewById(R.id.button_1);
            button_drum = rootView.findViewById(R.id.button_4);
            imageView_sdk_test_result = rootView.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = rootView.findViewById(R.id.textView_sdk_test_result);
            sdk_repeat = rootView.findViewById(R.id.sdk_repeat);
            button_replay_sound = rootView.findViewById(R.id.textView_sdk_repeat);
            button_bell.setOnClickListener(this);
            button_cat.setOnClickListener(this);
            button_dog.setOnClickListener(this);
            button_drum.setOnClickListener(this);

            button_sdk_next.setOnClickListener(this);
            button_replay_sound.setOnClickListener(this);
        } catch (Exception exception) {
            // A failure while binding views goes to the listener, and the partly bound root view
            // is still returned.
            if (mListener != null) {
                mListener.fragmentError(exception);
            }
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            initListner();

            mTestId = mDataProvider.getTestID();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onActivityCreated", " ");

            // With no listener, neither branch runs, so setupUI and the test never start from
            // here.
            if (mListener != null) {
                // When permissions are needed, only the request is made; neither setupUI nor the
                // test logic starts from this call.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onActivityCreated", "excep " + exception.getMessage());
            if (mListener != null) {
                mListener.fragmentError(exception);
            }
        }
    }

    private void setupUI() throws Exception {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "setupUI", " ");
        jsonUtil.setButtonShape(getContext(), button_bell, button_cat, button_dog, button_drum, button_sdk_next);
        textView_sdk_test_title.setText(mDataProvider.getTitle());

        // The result icon and text start hidden, and nothing in this class makes them visible
        // again.
        imageView_sdk_test_result.setVisibility(View.INVISIBLE);
        textView_sdk_test_result.setVisibility(View.INVISIBLE);

        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        setButtonDisable(button_sdk_next);
        // Html.fromHtml(String, int) exists only from API 24; flag 0 is the legacy mode, which
        // matches the single-argument form used on older releases.
        if (Build.VERSION.SDK_INT >= 24) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), 0));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }

        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }

        // For any other test ID, isMultipleSound stays false and the default instruction text is
        // kept.
        if (mDataProvider.getTestID() == 5006 ||
                mDataProvider.getTestID() == 5001 ||
                mDataProvider.getTestID() == 5002 ||
                mDataProvider.getTestID() == 5015) {
            isMultipleSound = getMultipleSoundsValue(getActivity(), mDataProvider.getTestID());
            if (isMultipleSound && new JsonUtil().isFOHMode(getActivity())) {
                button_replay_sound.setVisibility(View.INVISIBLE);
                button_sdk_next.setVisibility(View.INVISIBLE);
                textView_sdk_test_instruction.setText(updateInstructionMessage(mDataProvider.getTestID()));
            }
        }

        // All four sound buttons share this tag until a tap changes the tapped one to selected in
        // updateSoundSelectionButtonUI.
        button_bell.setTag("multichoicebutton");
        button_cat.setTag("multichoicebutton");
        button_dog.setTag("multichoicebutton");
        button_drum.setTag("multichoicebutton");
        button_sdk_next.setTag("yesnobutton");

        updateColorConfig();
    }

    /**
     * Starts from the provider's info text and replaces it only for the listed IDs, so any other
     * ID returns the info text unchanged; 5009 gets the same message as 5006.
     */
    public final String updateInstructionMessage(int testID) {
        String message = mDataProvider.getInfoText();
        switch (testID) {

            case 5006:
            case 5009:
                message = getString(R.string.sdk__loudspeaker_test_executionscreen_primaryinfo_multiplesound);
                break;

            case 5001:
                message = getString(R.string.sdk__earpiece_test_executionscreen_primaryinfo_multiplesound);
                break;

            case 5002:
                message = getString(R.string.sdk__headphone_test_executionscreen_primaryinfo_multiplesound);
                break;

            case 5015:
                message = getString(R.string.sdk__top_speaker_test_executionscreen_primaryinfo_multiplesound);
                break;

        }
        return message;
    }

    @Override
    public void showInstructionDialog() {
        // Text-to-speech starts only when a provider exists and enables it, while setupUI and the
        // test start either way.
        if (mDataProvider != null) {
            if (mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
            }
        }

        try {
            setupUI();
            startTestExecution();
        } catch (Exception exception) {
            // Failures from setupUI or the test start are only printed, not passed to the
            // listener.
            exception.printStackTrace();
        }
    }

    public void startTestExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "startTestExecution", " ");
        // A new builder and logic object are created on every start, so replay and the dialog's No
        // each run a new instance.
        RunLogicBuilder builder = new RunLogicBuilder(getContext());
        testLogicClass = builder.getTestClass(mDataProvider.getTestID(), true);
        // When the builder returns no logic for this ID, nothing is executed and the listener is
        // disposed instead.
        if (testLogicClass != null) {
            testLogicClass.execute();
        } else
            disposeListner();
    }

    @Override
    public void onComplete(Result taskResult) {

        if (taskResult != null && mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onComplete", "result " + taskResult);
            // A result of 10004 or 2 is reported as an error if it carries an exception and as a
            // skip with its reason code otherwise; other results only reach the UI updates below.
            if (taskResult.getTestResult() == 10004 || taskResult.getTestResult() == 2) {
                if (taskResult.getException() != null) {
                    mListener.fragmentError(taskResult.getException());
                } else {
                    mListener.actionSkip(taskResult.getReasonCode());
                }
            }
        }

        // These UI changes and the flag below run even after an error or skip was reported, and
        // also for a null result.
        sdk_repeat.setVisibility(View.VISIBLE);
        button_replay_sound.setVisibility(View.VISIBLE);

        button_sdk_next.setVisibility(View.VISIBLE);
        // Because the sound buttons open only here, taps made during playback are ignored.
        isExecutionDone = true;

    }

    @Override
    public void onProgress(Object progress) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onProgress", " ");

        // Each progress string is a sound played by the test logic
        if (progress instanceof String) {
            // Progress values that are not strings are not recorded.
            String sound = (String) progress;
            inputSound.add(sound);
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
    public void onClick(View v) {
        int btnId = v.getId();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "isExecutionDone " + isExecutionDone);

        if (btnId == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "button_sdk_next ");
            // Next stops the running logic before asking; the dialog then chooses between fail,
            // skip and restart.
            terminateLogicClassExecution();
            showNextButtonClickConfirmationAlert(mDataProvider);
            button_replay_sound.setEnabled(true);

        } else if (btnId == R.id.button_1) {
            // Each sound button does nothing until a run has completed.
            if (isExecutionDone) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "button_1 ");
                updateSoundSelectionButtonUI(button_dog, "DOG");
            }

        } else if (btnId == R.id.button_2) {
            if (isExecutionDone) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "button_2 ");
                updateSoundSelectionButtonUI(button_cat, "CAT");
            }

        } else if (btnId == R.id.button_3) {
            if (isExecutionDone) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "button_3 ");
                updateSoundSelectionButtonUI(button_bell, "BELL");
            }

        } else if (btnId == R.id.button_4) {
            if (isExecutionDone) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "button_4 ");
                updateSoundSelectionButtonUI(button_drum, "DRUM");
            }

        } else if (btnId == R.id.textView_sdk_repeat) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "textView_sdk_repeat ");
            AppUtils appUtils = new AppUtils(getActivity());
            // Replay clears both flags and both lists first, so the new round compares fresh data.
            isExecutionDone = false;
            isResultSent = false;
            inputSound.clear();
            userSelectedSound.clear();
            // The headset state is checked against the test ID before restarting; when it is
            // wrong, the user sees the alert and replay stays enabled so they can try again.
            switch (mDataProvider.getTestID()) {

                case 5002:
                    // Headphone test needs a headset plugged in
                    if (!appUtils.isHeadphoneConnected()) {
                        showAlertForUserInformation(mDataProvider.getHeadsetConnectTitle(), mDataProvider.getHeadsetConnectMessage());
                        button_replay_sound.setEnabled(true);
                    } else {
                        updateReplayButtonAction();
                    }
                    break;

                case 5001:
                case 5006:
                case 5009:
                case 5015:
                    // Speaker tests need the headset removed
                    if (appUtils.isHeadphoneConnected()) {
                        showAlertForUserInformation(mDataProvider.getHeadsetRemoveTitle(), mDataProvider.getHeadsetRemoveMessage());
                        button_replay_sound.setEnabled(true);
                    } else {
                        updateReplayButtonAction();
                    }
                    break;

                // Other test IDs never restart from replay; the control is disabled, but only
                // while a listener is set.
                default:
                    if (mListener != null) {
                        button_replay_sound.setEnabled(false);
                    }
                    break;
            }
        }

        // Runs after every click, whichever branch above was taken.
        updateColorConfig();
    }

    /**
     * Hides replay and Next until onComplete shows them again, then starts a new run.
     */
    public final void updateReplayButtonAction() {
        button_replay_sound.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setVisibility(View.INVISIBLE);
        startTestExecution();
    }

    /**
     * Gives the tapped button the selected background, white text and the selected tag, and
     * removes replay from the layout. The button stays clickable, so tapping it again adds the
     * same name a second time.
     */
    public final void updateSoundSelectionButtonUI(Button button, String soundType) {
        button_replay_sound.setVisibility(View.GONE);
        button.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
        jsonUtil.setButtonShape(getContext(), button);
        button.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        button.setTag("selected");
        addSoundSelection(soundType);
    }

    /**
     * Example: with inputSound [DOG, BELL, CAT], taps on DOG, BELL and CAT match at indexes 0, 1
     * and 2, and the third tap reports 10001. A first tap on CAT reports 10002 at once.
     * equalsIgnoreCase accepts the played names in any letter case.
     */
    public final void addSoundSelection(String sound) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "addSoundSelection", "sound " + sound);
        userSelectedSound.add(sound);
        // The selection is checked against the played sound at its own position. inputSound must
        // hold at least that many entries, or get throws IndexOutOfBoundsException.
        int position = userSelectedSound.size() - 1;
        String inputString = inputSound.get(position);
        // A mismatch with the played sound fails; three selections pass
        if (!inputString.equalsIgnoreCase(sound)) {
            buildResult(10002);
            isResultSent = true;
        }
        // Once a mismatch has reported 10002, a third selection does not report 10001.
        if (userSelectedSound.size() >= 3 && !isResultSent)
            buildResult(10001);
    }


    /**
     * Both lists go into the map as the same objects, not copies, so a later clear on replay or No
     * also empties the lists a listener received.
     */
    private void buildResult(int resultCode) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "buildResult", " ");
        HashMap resultMap = new HashMap<>();
        resultMap.put("INPUT", inputSound);
        resultMap.put("OUTPUT", userSelectedSound);
        Result result = new Result();
        // The reported test ID is read from the provider each time, not taken from mTestId.
        result.setTestId(mDataProvider.getTestID());
        result.setData(resultMap);
        result.setTestResult(resultCode);
        // 10001 (all sounds named right) carries the test's pass reason code, 10002 its fail code
        result.setReasonCode(getReasonCode(resultCode == 10001 ? 1 : 0));

        if (mListener != null) {
            mListener.ExecutionDone(result);
        }
    }

    // A resultCode of 0 yields the "not matched" reason code of the current test, any other its pass code
    public final int getReasonCode(int resultCode) {
        int testID = mDataProvider.getTestID();
        // 5601 is the starting value, so any ID not listed below, such as 5009, gets 5601 whether
        // it passed or failed.
        int reason_code = 5601;
        // Example: for 5002, a 10002 result calls this with 0 and gets 5201, while 10001 passes 1
        // and gets 5251.
        switch (testID) {

            case 5002: {
                if (resultCode == 0)
                    reason_code = 5201;
                else
                    reason_code = 5251;
                break;
            }

            case 5001: {
                if (resultCode == 0)
                    reason_code = 5101;
                else
                    reason_code = 5151;
                break;
            }
            case 5006: {
                if (resultCode == 0)
                    reason_code = 5601;
                else
                    reason_code = 5651;
                break;
            }

            case 5015: {
                if (resultCode == 0)
                    reason_code = 51501;
                else
                    reason_code = 51251;
                break;
            }
        }
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "getReasonCode ", "reasonCode " + reason_code);
        return reason_code;
    }


    /**
     * Built non-cancelable, so the user must pick a button: Yes reports failure 106, Skip (shown
     * only when isSkipVisible) reports 117, and No clears the lists and runs the test again.
     */
    public void showNextButtonClickConfirmationAlert(DataProvider dataProvider) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(dataProvider.getConfirmDialogTitle());
        alertDialogBuilder.setMessage(dataProvider.getConfirmDialogMessage());

        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes),
                (dialog, which) -> {
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.actionEFail(106);
                    }

                });

        if (new JsonUtil().isSkipVisible(getContext())) {
            alertDialogBuilder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip),
                    (dialog, which) -> {
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.actionSkip(117);
                        }

                    });
        }

        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no),
                (dialog, which) -> {
                    dialog.dismiss();
                    // After No, a new run reports fresh sounds through onProgress into the emptied
                    // lists.
                    isResultSent = false;
                    inputSound.clear();
                    userSelectedSound.clear();
                    startTestExecution();
                });


        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton is called after show because AlertDialog creates its buttons only when it is
        // shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
        // Colors are applied after show for the same reason, since the buttons exist only from
        // then on.
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    @Override
    public void terminateExecution() {

        // Only stops the test logic; listeners, lists and flags are left as they are.
        terminateLogicClassExecution();

    }


    private void terminateLogicClassExecution() {

        if (testLogicClass != null) {
            testLogicClass.terminateExecution();
        }

    }

    @Override
    public void finishFragment() {

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "finishFragment ", " ");
            if (testLogicClass != null) {
                // The reference is dropped without calling terminateExecution on it.
                testLogicClass = null;

            }

            disposeListner();
            dismissTextToSpeech();
            // With mListener set to null, every later callback in this class that checks the
            // listener stops reporting.
            mListener = null;
        } catch (Exception excep) {
            excep.printStackTrace();
        }
    }


}
