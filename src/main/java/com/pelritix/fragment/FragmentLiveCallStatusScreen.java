/*
 * Shows a pass/fail confirmation screen for one test and reports the chosen Result to the hosting
 * listener. The test's details come from a DataProvider in the fragment arguments.
 * onActivityCreated fills in the views and then calls the listener's StatusShowResult, and a
 * Result later passed to showResult is drawn on the UI thread. The left action button records a
 * fail and the right one a pass; each builds a Result and redraws the screen through
 * loadStatusScreen, keeping it in testResult. Next forwards testResult through StatusDone, or
 * opens a confirmation dialog while no result exists. finishFragment stops speech and clears
 * mListener, so every listener call after that is skipped by its null check.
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
import com.pelritix.providers.ResultBuilder;
import com.pelritix.providers.StatusInfoProvider;

public class FragmentLiveCallStatusScreen extends ParentFragment implements View.OnClickListener {


    public static final String TAG = "FragLiveCallStatus";
    public Button buttonView_sdk_status_screen_no;
    public Button buttonView_sdk_status_screen_yes;
    public Button button_sdk_next;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public TextView button_replay_sound;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    /**
     * The Result currently shown. It is null until showResult, actionFail or actionPass sets it,
     * and onClick uses that null to choose between finishing and asking for confirmation.
     */
    public Result testResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_one, container, false);
        try {

            Bundle bundle = getArguments();
            if (bundle != null) {
                // This DataProvider supplies the test ID, title, confirmation message and dialog
                // texts that every later method reads.
                mDataProvider = bundle.getParcelable("extra_input_action");

            }

            textView_sdk_test_title = mainView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = mainView.findViewById(R.id.textView_sdk_test_instruction);
            imageView_sdk_test_result = mainView.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = mainView.findViewById(R.id.textView_sdk_test_result);
            textView_sdk_test_title = mainView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = mainView.findViewById(R.id.textView_sdk_test_instruction);
            // The field named yes is bound to the left action button and the field named no to the
            // right one. onClick sends left to actionFail and right to actionPass.
            buttonView_sdk_status_screen_yes = mainView.findViewById(R.id.button_sdk_action_left);
            buttonView_sdk_status_screen_no = mainView.findViewById(R.id.button_sdk_action_right);
            buttonView_sdk_status_screen_yes.setOnClickListener(this);
            buttonView_sdk_status_screen_no.setOnClickListener(this);

            button_sdk_next = mainView.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);
            button_replay_sound = mainView.findViewById(R.id.textView_sdk_repeat);
            button_replay_sound.setOnClickListener(this);

        } catch (Exception e) {

            // A failure while binding views goes to the listener, but the inflated view is still
            // returned so the fragment has a layout.
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return mainView;

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated", "");
            // setupUI runs before StatusShowResult, so titles and button texts are in place before
            // the listener is told.
            setupUI();
            if (mListener != null) {
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated", "excep " + e.getMessage());

            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "setupUI", " ");

            JsonUtil jsonUtil = new JsonUtil();
            textView_sdk_test_title.setText(mDataProvider.getTitle());
            buttonView_sdk_status_screen_yes.setText(R.string.sdk__generic_yes);
            buttonView_sdk_status_screen_no.setText(R.string.sdk__generic_no);
            button_sdk_next.setEnabled(true);
            jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes, buttonView_sdk_status_screen_no, button_sdk_next);
            // Next is enabled and then styled through setButtonDisable. It stays that way until
            // loadStatusScreen calls setButtonEnable on it.
            setButtonDisable(button_sdk_next);
            // The execution mode is passed along with the test ID, so the confirmation message is
            // looked up per test and per mode.
            int executionMode = new JsonUtil().getExecutionMode(getActivity());
            try {
                StatusInfoProvider statusInfoProvider = new StatusInfoProvider(getActivity());
                // An empty message leaves the instruction view as the layout set it. The message
                // is fetched again for each use rather than kept in a local.
                if (!statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode).equals("")) {
                    textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                    // The two-argument Html.fromHtml exists only from API 24 (N), so older devices
                    // use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode)));
                    }
                }
            } catch (Exception e) {
                // A failure to read the message is swallowed here, so the tags and colour setup
                // below still run.
                e.printStackTrace();
            }
            // These tags are set before updateColorConfig. loadStatusScreen later retags the
            // chosen buttons as "selected" and calls updateColorConfig again.
            buttonView_sdk_status_screen_yes.setTag("yesnobutton");
            buttonView_sdk_status_screen_no.setTag("yesnobutton");
            button_sdk_next.setTag("yesnobutton");
            textView_sdk_test_title.setTag("titletext");
            button_replay_sound.setTag("textbutton");
            updateColorConfig();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "setupUI", "excep " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void showResult(Result result) {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "showResult", " ");
            // A null result is ignored, and so is a call while the fragment has no activity.
            if (result != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // testResult is assigned inside the posted runnable, so it changes on the
                        // UI thread together with the views. Until the runnable runs, a tap on
                        // Next still sees null.
                        loadStatusScreen(testResult = result);
                    }
                });


            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "showResult", "exce " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void loadStatusScreen(Result result) {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "loadStatusScreen", "exce ");
        // Both choice buttons are locked first, and only the one matching the result is re-enabled
        // below, so only the chosen answer stays tappable.
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);
        setButtonEnable(button_sdk_next);
        button_sdk_next.setEnabled(true);
        // Only 1 and 0 are handled. Any other value leaves the result icon, the result text and
        // both choice buttons' styles unchanged, while Next is still enabled and tagged.
        switch (result.getTestResult()) {

            // Pass highlights the right-hand button, the one actionPass comes from. For example,
            // actionPass builds getResult(1, 201, ...) and ends up in this case.
            case 1://Pass
                buttonView_sdk_status_screen_no.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                buttonView_sdk_status_screen_no.setEnabled(true);
                buttonView_sdk_status_screen_no.setTag("selected");
                break;
            // Fail highlights the left-hand button. actionFail builds getResult(0, 106, ...) and
            // ends up in this case.
            case 0://Fail
                buttonView_sdk_status_screen_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                buttonView_sdk_status_screen_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                buttonView_sdk_status_screen_yes.setEnabled(true);
                buttonView_sdk_status_screen_yes.setTag("selected");
                break;
        }
        // Next is tagged selected in every case, so the following updateColorConfig sees it
        // together with the chosen button.
        button_sdk_next.setTag("selected");
        updateColorConfig();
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

        int id = v.getId();
        // With a result, Next finishes the screen. Without one, the dialog asks for a pass, fail
        // or skip first.
        if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onClick", "button_sdk_next ");
            if (testResult != null) {
                clickNext();
            } else {
                showNextButtonClickConfirmationAlert(mDataProvider);
            }
        } else if (id == R.id.button_sdk_action_left) {
            actionFail();
        } else if (id == R.id.button_sdk_action_right) {
            actionPass();
        } else if (id == R.id.textView_sdk_repeat) {
            // Repeat is only forwarded to the listener; this fragment keeps no state for it.
            if (mListener != null) {
                mListener.actionRepeat();
            }
        }

    }


    private void actionFail() {

        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCallStatusScreen :User failed the test");
        buttonView_sdk_status_screen_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);
        // The fail result uses code 106 and no extra data. loadStatusScreen then repeats the
        // locking and styling done above.
        testResult = new ResultBuilder().getResult(0, 106, null, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);

    }


    private void actionPass() {

        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentLiveCallStatusScreen :User passed the test");
        buttonView_sdk_status_screen_no.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        buttonView_sdk_status_screen_no.setEnabled(false);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);
        // The pass result uses code 201. Like actionFail, it redraws through loadStatusScreen.
        testResult = new ResultBuilder().getResult(1, 201, null, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }


    private void clickNext() {
        // Next is disabled before StatusDone, so a second tap cannot report the same result twice.
        button_sdk_next.setEnabled(false);
        if (mListener != null) {

            mListener.StatusDone(testResult);
        }
    }

    public void showNextButtonClickConfirmationAlert(DataProvider dataProvider) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        // The dialog can't be closed with back or an outside tap, so the user has to pick one of
        // its buttons.
        builder.setCancelable(false);
        builder.setTitle(dataProvider.getConfirmDialogTitle());
        builder.setMessage(dataProvider.getConfirmDialogMessage());
        // The positive answer maps to actionFail and the negative one to actionPass, matching the
        // left and right screen buttons.
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            actionFail();
        });
        // Skip appears only when JsonUtil allows it. It reports code 117 without building a
        // Result.
        if (new JsonUtil().isSkipVisible(getContext())) {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            dialog.dismiss();
            actionPass();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Dialog buttons exist only after show(), so caps and button colours are applied
        // afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    @Override
    public void finishFragment() {
        try {
            // Clearing mListener turns every guarded listener call in this fragment into a no-op
            // from here on.
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
