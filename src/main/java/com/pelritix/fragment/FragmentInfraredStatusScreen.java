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
 * Screen on which the user says whether a test passed, by Yes or No, or on which a result
 * delivered through showResult is shown. A Next tap then hands the stored Result to the listener.
 * The listener and mDataProvider come from ParentFragment, and every listener call is guarded by a
 * null check.
 */
public class FragmentInfraredStatusScreen extends ParentFragment implements View.OnClickListener {
    /**
     * Used as the log tag in every LoggerSDK call in this class.
     */
    public static final String TAG = "InfraredStatus";

    // System
    public Context mContext;

    // UI Elements
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public Button buttonView_sdk_status_screen_yes;
    public Button buttonView_sdk_status_screen_no;
    public TextView button_replay_sound;
    public Button button_sdk_next;
    /**
     * Copied from the host activity in setupUI, but only when the host is an SDKContainerActivity;
     * otherwise it keeps its false default.
     */
    public boolean isNextEnabled = false;
    /**
     * Shared styling helper for button shapes; the confirmation dialog builds its own instance for
     * the skip check.
     */
    public JsonUtil jsonUtil = new JsonUtil();
    // Test Data
    public Result testResult;

    public FragmentInfraredStatusScreen() {
    }

    public FragmentInfraredStatusScreen(int argumentInfo) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mView = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_one, container, false);
        try {
            // The data provider is read from the arguments under "extra_input_action". Without
            // arguments, mDataProvider keeps whatever ParentFragment holds, and setupUI,
            // actionPass and actionFail all dereference it.
            Bundle mBundle = getArguments();
            if (mBundle != null) {
                mDataProvider = mBundle.getParcelable("extra_input_action");
            }
            textView_sdk_test_title = (TextView) mView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) mView.findViewById(R.id.textView_sdk_test_instruction);
            imageView_sdk_test_result = (ImageView) mView.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = (TextView) mView.findViewById(R.id.textView_sdk_test_result);
            textView_sdk_test_title = (TextView) mView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) mView.findViewById(R.id.textView_sdk_test_instruction);
            buttonView_sdk_status_screen_yes = (Button) mView.findViewById(R.id.button_sdk_action_left);
            buttonView_sdk_status_screen_no = (Button) mView.findViewById(R.id.button_sdk_action_right);
            // Kept for StatusInfoProvider in loadStatusScreen.
            mContext = getActivity();

            buttonView_sdk_status_screen_yes.setOnClickListener(this);
            buttonView_sdk_status_screen_no.setOnClickListener(this);
            button_sdk_next = mView.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);
            button_replay_sound = mView.findViewById(R.id.textView_sdk_repeat);
            button_replay_sound.setOnClickListener(this);


        } catch (Exception e) {
            // A failure during view lookup is reported through fragmentError, but the inflated
            // view is still returned. Fields not yet assigned stay null, and setupUI will then
            // throw.
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // setupUI runs here, after onCreateView has bound the views. StatusShowResult is sent only
        // if setupUI did not throw; a throw skips the notification and goes to fragmentError
        // instead.
        super.onActivityCreated(savedInstanceState);
        try {
            setupUI();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            if (mListener != null) {
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Setup UI
     */
    private void setupUI() {
        // Needs a non-null mDataProvider. A null one throws, and onActivityCreated catches that.
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // The flagged Html.fromHtml overload exists only from API 24 (N), so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }
        buttonView_sdk_status_screen_yes.setText(R.string.sdk__generic_yes);
        buttonView_sdk_status_screen_no.setText(R.string.sdk__generic_no);
        button_sdk_next.setEnabled(true);

        // Styles Yes, No and Next together before the Next-specific disable styling from the
        // parent class is applied.
        jsonUtil.setButtonShape(getContext(),buttonView_sdk_status_screen_yes, buttonView_sdk_status_screen_no,
                button_sdk_next);
        setButtonDisable(button_sdk_next);

        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }

        // These tags are set before updateColorConfig runs. loadStatusScreen later replaces the
        // chosen answer button's tag and Next's tag with "selected" and then re-runs
        // updateColorConfig.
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
            // A null result is ignored and testResult is left unchanged. If the fragment has no
            // activity, the result is dropped in the same way.
            if (result != null) {
                if (getActivity() != null) {
                    // The UI work is posted to the UI thread because views may only be changed
                    // there; runOnUiThread runs the task immediately when it is already on that
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The assignment inside the argument stores the result in testResult
                            // before loadStatusScreen draws it, so a later Next tap reports this
                            // result.
                            loadStatusScreen(testResult = result);
                        }
                    });
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    /**
     * Redraws the screen for a finished result. Both answer buttons are disabled and only the one
     * matching the result is re-enabled, highlighted and tagged. For example, a test result of 0
     * selects No, shows the fail icon and the fail text, and leaves Yes disabled. Any value other
     * than 0 or 1 leaves both buttons disabled and no icon shown. The replay control is hidden and
     * Next is enabled in every case.
     */
    private void loadStatusScreen(final Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "loadStatusScreen", "");
        // disable yes no buttons
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);
        setButtonEnable(button_sdk_next);

        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        button_sdk_next.setEnabled(true);

        switch (result.getTestResult()) {
            case 1:
                buttonView_sdk_status_screen_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                buttonView_sdk_status_screen_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                buttonView_sdk_status_screen_yes.setEnabled(true);
                buttonView_sdk_status_screen_yes.setTag("selected");
                break;
            case 0:
                buttonView_sdk_status_screen_no.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                buttonView_sdk_status_screen_no.setEnabled(true);
                buttonView_sdk_status_screen_no.setTag("selected");
                break;
            default:
                break;
        }
        //check if primary info available
        try {
            // When the provider returns an empty string, the instruction text from setupUI stays
            // as it is. If it returns null, the equals call throws and the catch keeps the earlier
            // text as well.
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                textView_sdk_test_instruction.setText(statusInfoProvider.getStatusPrimaryInfo(result));
                // The same API 24 split as in setupUI, applied to the primary status text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tagged last so that updateColorConfig sees Next as selected, together with the answer
        // button chosen above.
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
        // Dispatches on the view id, because this fragment is the single click listener for all
        // four controls.
        int id = v.getId();
        if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next");
            // If a result already exists, Next reports it. Otherwise the user must first confirm
            // pass, fail or skip in a dialog.
            if (testResult != null) {
                clickNext();
            } else {
                showNextButtonClickConfirmationAlert(mDataProvider);
            }
        } else if (id == R.id.button_sdk_action_left) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_action_left");
            actionPass();
        } else if (id == R.id.button_sdk_action_right) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_action_right");
            actionFail();
        } else if (id == R.id.textView_sdk_repeat) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_repeat");
            if (mListener != null) {
                // Replay is only forwarded; this fragment does not play anything itself.
                mListener.actionRepeat();
            }
        }
    }

    /**
     * Records a pass chosen by the user. It builds a Result from the provider's test id, stores it
     * and redraws it, but reports nothing; StatusDone is sent only when Next is tapped.
     */
    private void actionPass() {
        buttonView_sdk_status_screen_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes);
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);

        ResultBuilder resultBuilder = new ResultBuilder();
        // The first argument, 1 here and 0 in actionFail, matches the pass and fail cases that
        // loadStatusScreen switches on.
        testResult = resultBuilder.getResult(1, 201, null, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }

    /**
     * The fail counterpart of actionPass. It likewise only stores and draws the result and waits
     * for Next.
     */
    private void actionFail() {
        buttonView_sdk_status_screen_no.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_no);
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_yes.setEnabled(false);

        ResultBuilder resultBuilder = new ResultBuilder();
        testResult = resultBuilder.getResult(0, 106, null, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }


    /**
     * clicking next button
     */
    private void clickNext() {
        // Next is disabled before StatusDone is sent, so a second quick tap cannot report the same
        // result twice.
        button_sdk_next.setEnabled(false);
        if (mListener != null) {
            mListener.StatusDone(testResult);
        }
    }

    /**
     * Shown when Next is tapped before any answer exists. Because the dialog cannot be cancelled,
     * the user must pick Yes (actionPass), No (actionFail) or, when enabled, Skip. Yes and No
     * still need a further Next tap to report.
     */
    public void showNextButtonClickConfirmationAlert(DataProvider dataProvider) {
        // Alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        // Setting Dialog Title
        builder.setTitle(dataProvider.getConfirmDialogTitle());
        // Setting Dialog Message
        builder.setMessage(dataProvider.getConfirmDialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            // On pressing Yes button
            dialog.dismiss();

            // called action pass
            actionPass();
        });
        // Skip is offered only when isSkipVisible allows it. It reports through actionSkip(117)
        // directly, without building or storing a Result.
        if (new JsonUtil().isSkipVisible(getContext())) {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                // On pressing Skip button
                dialog.dismiss();

                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            // On pressing No button
            dialog.dismiss();

            // called action fail
            actionFail();
        });

        AlertDialog alert = builder.create();
        alert.show();
        // getButton is called after show because the dialog's buttons are created when it is
        // shown.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);

        //explicitly change the Alert dialog button colors
        SDKColorConfig colorConfig = new SDKColorConfig(getActivity());
        // The colours are applied after show for the same reason: the buttons must already exist.
        colorConfig.applyColorToAlertButtons(alert);

    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
