/*
 * Runs one confirmation step of a guided test: the screen offers a left and a right button, and
 * the user's choice becomes a Result. Pressing left calls actionFail and pressing right calls
 * actionPass. Each builds a Result and passes it to loadStatusScreen, which locks the choice,
 * shows a pass or fail icon and enables Next. A Result can also arrive from outside through
 * showResult, which is moved onto the UI thread first. Next hands the stored Result to the
 * listener through StatusDone. If no Result exists yet, Next opens a dialog that forces a choice
 * or a skip.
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
import com.pelritix.ui.SDKContainerActivity;

/**
 * Setup runs in order: onCreateView binds the views and reads the DataProvider, then
 * onActivityCreated fills them through setupUI. Views must exist before setupUI runs, so this
 * order matters.
 */
public class FragmentFMRadioStatusScreen extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FMStatus";
    /**
     * Stays null until the user picks a button, the dialog resolves, or showResult delivers one;
     * onClick uses null here to decide between finishing and asking for confirmation.
     */
    public Result testResult;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, button_replay_sound;
    public Button buttonView_sdk_status_screen_yes, buttonView_sdk_status_screen_no;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    public Button button_sdk_next;
    /**
     * Copied from the container activity in setupUI when the activity is an SDKContainerActivity,
     * otherwise it keeps false.
     */
    public boolean isNextEnabled = false;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Set to the hosting activity in onCreateView and passed to each StatusInfoProvider this class
     * creates.
     */
    public Context mContext;

    public FragmentFMRadioStatusScreen() {

    }

    public FragmentFMRadioStatusScreen(int user_input_set_one) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated outside the try block, so a failure while binding still returns a
        // layout; the error goes to the listener instead of crashing the fragment.
        View rootView = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_one, container, false);
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // The DataProvider is the only source of the title, test ID and dialog texts, so
                // later code assumes these arguments were supplied.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = rootView.findViewById(R.id.textView_sdk_test_instruction);
            imageView_sdk_test_result = rootView.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = rootView.findViewById(R.id.textView_sdk_test_result);
            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = rootView.findViewById(R.id.textView_sdk_test_instruction);
            buttonView_sdk_status_screen_yes = rootView.findViewById(R.id.button_sdk_action_left);
            buttonView_sdk_status_screen_no = rootView.findViewById(R.id.button_sdk_action_right);
            mContext = getActivity();

            buttonView_sdk_status_screen_yes.setOnClickListener(this);
            buttonView_sdk_status_screen_no.setOnClickListener(this);

            button_sdk_next = rootView.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);

            // The repeat control is a TextView used as a button; clicks on it are forwarded to the
            // listener as actionRepeat.
            button_replay_sound = rootView.findViewById(R.id.textView_sdk_repeat);
            button_replay_sound.setOnClickListener(this);

        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return rootView;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Logging, UI setup and the StatusShowResult notification share one try block. A
            // failure in setupUI therefore skips the notification and reports the exception
            // through fragmentError instead.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            setupUI();
            if (mListener != null) {
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    /**
     * Puts the screen in its waiting state: both answer buttons labelled and active, Next styled
     * as disabled, and the instruction text taken from StatusInfoProvider.
     */
    private void setupUI() {
        textView_sdk_test_title.setText(mDataProvider.getTitle());

        buttonView_sdk_status_screen_yes.setText(R.string.sdk__generic_yes);
        buttonView_sdk_status_screen_no.setText(R.string.sdk__generic_no);
        // Next stays enabled here even though setButtonDisable styles it as inactive. A tap before
        // any answer reaches onClick with a null testResult and opens the confirmation dialog.
        button_sdk_next.setEnabled(true);


        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes, buttonView_sdk_status_screen_no, button_sdk_next);
        setButtonDisable(button_sdk_next);
        button_replay_sound.setText(getText(R.string.sdk__fm_radio_test_repeat));

        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }

        // The execution mode read here, together with the test ID, selects the confirmation
        // message used below.
        int executionMode = new JsonUtil().getExecutionMode(getActivity());

        try {

            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // The instruction view changes only when the message is non-empty. An empty string
            // leaves whatever the layout already shows.
            if (!statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // From API 24 (N) onward the flag-taking fromHtml overload is used, and older
                // devices fall back to the single-argument form; both render the message's HTML
                // markup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode)));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // The tags are assigned just before updateColorConfig runs. loadStatusScreen later changes
        // the chosen button and Next to "selected" before calling it again.
        buttonView_sdk_status_screen_yes.setTag("yesnobutton");
        buttonView_sdk_status_screen_no.setTag("yesnobutton");
        button_sdk_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();

    }


    @Override
    public void showResult(final Result result) {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", "");
            // A null result, or no attached activity, is silently ignored. A later Next tap then
            // still shows the confirmation dialog.
            if (result != null) {
                if (getActivity() != null) {
                    // Callers may deliver the result off the main thread, so the result is stored
                    // and the views are touched inside a Runnable posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            testResult = result;
                            loadStatusScreen(testResult);
                        }
                    });
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", "execp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    /**
     * Shared by every answer path. It locks both answer buttons, hides the repeat control, and
     * turns Next into the active, styled control. It then highlights the button matching the
     * result code. For example, actionPass builds a Result with code 1, which highlights and
     * re-enables only the right button and shows the pass icon.
     */
    private void loadStatusScreen(Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "loadStatusScreen", " ");

        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);
        setButtonEnable(button_sdk_next);
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        button_sdk_next.setEnabled(true);

        // 0 marks the "yes" (left) button as failed, 1 marks the "no" (right) button as passed
        switch (result.getTestResult()) {

            case 0:
                buttonView_sdk_status_screen_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                buttonView_sdk_status_screen_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                buttonView_sdk_status_screen_yes.setEnabled(true);
                buttonView_sdk_status_screen_yes.setTag("selected");
                break;
            case 1:
                buttonView_sdk_status_screen_no.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                buttonView_sdk_status_screen_no.setEnabled(true);
                buttonView_sdk_status_screen_no.setTag("selected");
                break;
            // Any code other than 0 or 1 leaves both answer buttons disabled and unhighlighted
            // with no icon, but Next is still enabled.
            default:
                break;
        }

        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // After an answer the instruction text is replaced by the status message that
            // StatusInfoProvider derives from the result, again only when that message is
            // non-empty.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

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
        // Views are dispatched by resource ID. The left button maps to fail and the right button
        // to pass, matching how loadStatusScreen highlights them.
        int id = v.getId();
        if (id == R.id.button_sdk_next) {
            // Without a stored result, Next does not finish the step and asks the user to decide
            // in a dialog instead.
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
            if (mListener != null) {
                mListener.actionRepeat();
            }
        }
    }

    /**
     * Records a pass: the first argument 1 selects the pass branch of loadStatusScreen, and the
     * test ID ties the result to the current DataProvider.
     */
    public final void actionPass() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "actionPass", " ");
        buttonView_sdk_status_screen_no.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_no);
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        // This replaces any earlier testResult, so the last choice made before Next is the one
        // reported.
        testResult = new ResultBuilder().getResult(1, 201, null, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }

    /**
     * Records a fail: the first argument 0 sends loadStatusScreen into its fail branch,
     * highlighting the left button with the fail icon.
     */
    public final void actionFail() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "actionFail", " ");
        buttonView_sdk_status_screen_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);
        testResult = new ResultBuilder().getResult(0, 106, null, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }

    /**
     * Next is disabled before notifying the listener, so a second tap cannot report StatusDone
     * again unless something re-enables the button.
     */
    private void clickNext() {
        button_sdk_next.setEnabled(false);
        if (mListener != null) {
            mListener.StatusDone(testResult);
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its buttons. Confirm runs
     * actionPass, decline runs actionFail, and skip reports code 117 to the listener without
     * building a Result.
     */
    public void showNextButtonClickConfirmationAlert(DataProvider testHandler) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(testHandler.getConfirmDialogTitle());
        builder.setMessage(testHandler.getConfirmDialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            actionPass();
        });
        // The skip button is added only when JsonUtil reports skipping as visible for this
        // context.
        if (new JsonUtil().isSkipVisible(getContext())){
            builder.setNeutralButton(
                    getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                        dialog.dismiss();

                        if (mListener != null) {
                            mListener.actionSkip(117);
                        }
                    });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            dialog.dismiss();
            actionFail();
        });
        final AlertDialog dialog = builder.create();
        // The dialog must be shown before getButton is used, because the dialog's button views are
        // not created until then.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
        // Colors are applied last, after the button views exist and their caps setting is made.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            // Text-to-speech is stopped before the listener is cleared. After this, every listener
            // call in this class is skipped by its null check.
            dismissTextToSpeech();
            this.mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
