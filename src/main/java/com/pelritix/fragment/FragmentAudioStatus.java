/*
 * Shows the outcome of an audio test: the title, the instruction text, four sound buttons that
 * only display a result, a pass/fail icon and label, and a Next button. onCreateView binds the
 * views and reads the DataProvider. onActivityCreated runs setupUI and then calls the listener's
 * StatusShowResult. The listener later calls showResult, which stores the Result on the UI thread
 * and takes one of two paths: the multi-sound path reads "OUTPUT" as a list, and the single path
 * reads it as a string. Both paths highlight the sound buttons named in "OUTPUT" and then update
 * the result views, and Next hands the stored testResult to the listener's StatusDone.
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

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.pelritix.ui.SDKContainerActivity;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class FragmentAudioStatus extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragmentAudioStatus";
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_title;
    public Button button_sdk_next;
    /**
     * Copied from the host activity in setupUI only when that activity is an SDKContainerActivity;
     * otherwise it stays false.
     */
    public boolean isNextEnabled = false;
    public Button button_drum, button_cat, button_dog, button_bell;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    /**
     * Null until the runnable posted by showResult has run; clickNext passes whatever it holds to
     * StatusDone.
     */
    public Result testResult;
    public Context mContext;

    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Set in setupUI from the current test ID and read in showResult to choose between the
     * list-based and string-based parsing of "OUTPUT".
     */
    public boolean isMultipleSound = false;
    /**
     * Only appended to TAG in log calls here; nothing in this class assigns it, so it logs as 0
     * unless set from outside.
     */
    public int mTestId = 0;

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_two,
                container, false);
        // Any failure while binding goes to the listener's fragmentError, but the inflated view is
        // still returned, so fields bound after the failing line stay null.
        try {
            final Bundle b = getArguments();
            if (b != null) {
                // With no arguments, mDataProvider keeps whatever value it already had, and
                // setupUI dereferences it.
                mDataProvider = (DataProvider) b.getParcelable("extra_input_action");
            }
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            // The ids map as follows: button_1 is dog, button_2 is cat, button_3 is bell and
            // button_4 is drum.
            button_bell = (Button) view.findViewById(R.id.button_3);
            button_cat = (Button) view.findViewById(R.id.button_2);
            button_dog = (Button) view.findViewById(R.id.button_1);
            button_drum = (Button) view.findViewById(R.id.button_4);
            imageView_sdk_test_result = (ImageView) view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = (TextView) view.findViewById(R.id.textView_sdk_test_result);
            TextView textView_sdk_repeat = (TextView) view.findViewById(R.id.textView_sdk_repeat);
            mContext = getActivity();
            textView_sdk_repeat.setVisibility(View.INVISIBLE);
            // The sound buttons are display-only; a result changes their look through
            // updateAudioButtonOptions, never their clickability.
            button_bell.setClickable(false);
            button_cat.setClickable(false);
            button_dog.setClickable(false);
            button_drum.setClickable(false);

            // Next is the only view given a click listener, and onClick handles only its id.
            button_sdk_next.setOnClickListener(this);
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
            // setupUI must run before StatusShowResult is signalled, because showResult reads
            // isMultipleSound, which setupUI sets.
            setupUI();
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "onActivityCreated ", " ");
            if (mListener != null) {
                mListener.StatusShowResult();
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "onActivityCreated ", "excp " + ex.getMessage());
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }

    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                "setupUI ", " ");
        isMultipleSound = getMultipleSoundsValue(getActivity(), mDataProvider.getTestID());
        textView_sdk_test_title.setText(mDataProvider.getTitle());

        // The two-argument Html.fromHtml needs API 24 (N); older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }

        if (getActivity() instanceof SDKContainerActivity) {
            SDKContainerActivity activity = (SDKContainerActivity) getActivity();
            isNextEnabled = activity.isNextEnabled();
        }
        // The HTML info text set above is replaced only when both conditions hold: multi-sound is
        // on and the execution mode is 0.
        if (isMultipleSound && new JsonUtil().getExecutionMode(getActivity()) == 0) {
            textView_sdk_test_instruction.setText(
                    updateMultiSoundInstructionMessage(mDataProvider.getTestID()));
        }
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        button_bell.setTag("multichoicebutton");
        button_cat.setTag("multichoicebutton");
        button_dog.setTag("multichoicebutton");
        button_drum.setTag("multichoicebutton");
        button_sdk_next.setTag("selected");
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }

    @Override
    public void showResult(Result result) {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "showResult ", " ");

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testResult = result;
                        LoggerSDK.getInstance().debugLog(getActivity(), "showResult isMultiSound " + isMultipleSound);
                        LoggerSDK.getInstance().debugLog(getActivity(), "showResult testResult " + testResult.toJSON());
                        // The list-based path is taken only when multi-sound is on and FOH mode is
                        // active; every other combination parses "OUTPUT" as a single string.
                        if (isMultipleSound && new JsonUtil().isFOHMode(getActivity())) {
                            loadStatusScreenForMultipleSound(testResult);
                        } else {
                            loadStatusScreen(testResult);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "showResult ", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * The Next button is enabled here, and "OUTPUT" is expected to be a list of sound names. If
     * the data is null or neither map type, testData stays an empty list and no button is
     * highlighted. If the map lacks "OUTPUT", get returns null and the requireNonNull below
     * throws. For example, ["CAT","BELL"] highlights the cat and bell buttons.
     */
    public final void loadStatusScreenForMultipleSound(Result result) {
        LoggerSDK.getInstance().debugLog(getActivity(),
                "loadStatusScreenForMultipleSound  ");
        setButtonEnable(button_sdk_next);
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        ArrayList<String> testData = new ArrayList<>();
        if (result.getData() != null) {
            LoggerSDK.getInstance().debugLog(getActivity(),
                    "loadStatusScreenForMultipleSound testData not null ");
            // Gson's LinkedTreeMap extends AbstractMap rather than HashMap, so parsed JSON and
            // maps built in code need separate branches.
            if (result.getData() instanceof LinkedTreeMap) {
                LoggerSDK.getInstance().debugLog(getActivity(),
                        "loadStatusScreenForMultipleSound instance of LinkedMap");
                LinkedTreeMap<String, ArrayList<String>> strings =
                        (LinkedTreeMap<String, ArrayList<String>>) result.getData();
                testData = strings.get("OUTPUT");
            } else if (result.getData() instanceof HashMap) {
                LoggerSDK.getInstance().debugLog(getActivity(),
                        "loadStatusScreenForMultipleSound instance of hasmap");
                HashMap<String, ArrayList<String>> strings = (HashMap<String, ArrayList<String>>) result.getData();
                testData = strings.get("OUTPUT");
            }
        }

        Objects.requireNonNull(testData);
        // List.contains needs an exact element match: "CAT" matches, but "cat" or "CATS" does not.
        if (testData.contains("BELL")) {
            updateAudioButtonOptions(button_bell);
        }
        if (testData.contains("DRUM")) {
            updateAudioButtonOptions(button_drum);
        }
        if (testData.contains("CAT")) {
            updateAudioButtonOptions(button_cat);
        }
        if (testData.contains("DOG")) {
            updateAudioButtonOptions(button_dog);
        }
        updateTestResultUI(result);
    }

    /**
     * The Next button is disabled here, and "OUTPUT" is read as one string. It defaults to "NA"
     * when the data is null or of another map type, and "NA" matches no sound name. Matching is by
     * substring, so "DOG,BELL" highlights the dog and bell buttons.
     */
    private void loadStatusScreen(Result result) {
        setButtonDisable(button_sdk_next);
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        String testData = "NA";
        if (result.getData() != null) {
            if (result.getData() instanceof LinkedTreeMap) {
                LinkedTreeMap<String, String> strings = (LinkedTreeMap<String, String>) result.getData();
                testData = strings.get("OUTPUT");
            } else if (result.getData() instanceof HashMap) {
                HashMap<String, String> strings = (HashMap<String, String>) result.getData();
                testData = strings.get("OUTPUT");
            }
        }

        // This throws NullPointerException when the map has no "OUTPUT" entry. That exception
        // escapes to the UI-thread runnable that called this method.
        Objects.requireNonNull(testData);
        if (testData.contains("BELL")) {
            updateAudioButtonOptions(button_bell);
        }
        if (testData.contains("DRUM")) {
            updateAudioButtonOptions(button_drum);
        }
        if (testData.contains("CAT")) {
            updateAudioButtonOptions(button_cat);
        }
        if (testData.contains("DOG")) {
            updateAudioButtonOptions(button_dog);
        }
        updateTestResultUI(result);

    }

    /**
     * The instruction text is replaced only when the status info is non-empty. A failure there is
     * only printed, and colours, result visibility and the icon are still updated afterwards.
     */
    public final void updateTestResultUI(Result result) {
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // getStatusPrimaryInfo is called again for each use below, so it is evaluated up to
            // twice on the same result.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        updateColorConfig();
        updateVisibilityOFStatusUI();
        updateResultIcon(result);
    }

    public final void updateResultIcon(Result result) {
        int resultData = result.getTestResult();
        // 0 = fail, 1 = pass; other values leave the result view unchanged
        switch (resultData) {
            case 0:
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;
            case 1:
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                break;
        }
    }

    public final void updateVisibilityOFStatusUI() {
        imageView_sdk_test_result.setVisibility(View.VISIBLE);
        textView_sdk_test_result.setVisibility(View.VISIBLE);
    }

    /**
     * The tag changes from "multichoicebutton" to "selected", the same tag setupUI gives the Next
     * button.
     */
    public final void updateAudioButtonOptions(Button button) {
        button.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
        button.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        button.setTag("selected");
    }

    /**
     * Test IDs other than 5001, 5002, 5006, 5009 and 5015 keep the DataProvider's info text; 5006
     * and 5009 share the loudspeaker message.
     */
    private String updateMultiSoundInstructionMessage(int testID) {
        String text = mDataProvider.getInfoText();
        switch (testID) {
            case 5001:
                text = getString(R.string.sdk__earpiece_test_statusscreen_primaryinfo_multiplesound);
                break;
            case 5002:
                text = getString(R.string.sdk__headphone_test_statusscreen_primaryinfo_multiplesound);
                break;
            case 5009:
            case 5006:
                text = getString(R.string.sdk__loudspeaker_test_statusscreen_primaryinfo_multiplesound);
                break;
            case 5015:
                text = getString(R.string.sdk__top_speaker_test_statusscreen_primaryinfo_multiplesound);
                break;
        }
        return text;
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
    public void onClick(View view) {
        if (view.getId() == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "onClick ", " ");
            clickNext();
        }
    }


    private void clickNext() {
        // Next is disabled before the listener is notified, so a second tap cannot send StatusDone
        // again.
        button_sdk_next.setEnabled(false);
        if (mListener != null) {
            mListener.StatusDone(testResult);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "finishFragment ", " ");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
