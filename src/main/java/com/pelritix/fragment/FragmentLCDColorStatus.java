/*
 * Shows a status screen where the user confirms a display colour test by answer buttons, then
 * passes a Result back through Next. onCreateView binds the views and reads the DataProvider, and
 * onActivityCreated fills in the texts from DataProvider and StatusInfoProvider before calling the
 * listener's StatusShowResult. A Result is set in testResult either by showResult, which marshals
 * it to the UI thread, or by the left or right buttons through actionFail and actionPass; each
 * path then calls loadStatusScreen, which locks the answers and enables Next. Next with a stored
 * result calls StatusDone. Without one, it opens a confirmation dialog whose buttons lead to fail,
 * pass or skip.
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

public class FragmentLCDColorStatus extends ParentFragment implements View.OnClickListener {
    public Button buttonView_sdk_status_screen_yes;
    public Button buttonView_sdk_status_screen_no;
    public Button button_sdk_next;
    /**
     * A TextView used as a button that asks the listener to repeat the test. It is hidden as soon
     * as an answer or result is shown.
     */
    public TextView button_replay_sound;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    public static final String TAG = "FragmentLcdStatus";

    public Context mContext;
    public boolean isNextEnabled = false;
    public JsonUtil jsonUtil;
    /**
     * Passed unchanged into every ResultBuilder call made here. This class never assigns it.
     */
    public Object dataObject;

    /**
     * jsonUtil is created here so that both setupUI and loadStatusScreen can reshape buttons with
     * it.
     */
    public FragmentLCDColorStatus() {
        jsonUtil = new JsonUtil();

    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_one, container, false);

        // A failure while binding goes to fragmentError, and the view is still returned.
        try {
            Bundle args = getArguments();
            if (args != null) {
                mDataProvider = (DataProvider) args
                        .getParcelable("extra_input_action");
            }


            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            imageView_sdk_test_result = (ImageView) view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = (TextView) view.findViewById(R.id.textView_sdk_test_result);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            // The left action button is held in the "yes" field and the right one in the "no"
            // field. onClick maps left to actionFail and right to actionPass.
            buttonView_sdk_status_screen_yes = (Button) view.findViewById(R.id.button_sdk_action_left);
            buttonView_sdk_status_screen_no = (Button) view.findViewById(R.id.button_sdk_action_right);
            buttonView_sdk_status_screen_yes.setOnClickListener(this);
            buttonView_sdk_status_screen_no.setOnClickListener(this);

            this.button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            // All four clickable views share this listener, and onClick tells them apart by view
            // id.
            button_sdk_next.setOnClickListener(this);

            button_replay_sound = (TextView) view.findViewById(R.id.textView_sdk_repeat);
            mContext = getActivity();

            button_replay_sound.setOnClickListener(this);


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

            // setupUI does not catch exceptions outside its StatusInfoProvider block, so an
            // exception such as one from a null mDataProvider lands in this catch. The listener
            // then gets fragmentError instead of StatusShowResult.
            setupUI();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "tesdID " + mDataProvider.getTestID());

            if (mListener != null) {
                mListener.StatusShowResult();
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Labels and shapes the buttons, reads the next-enabled flag from the host activity and loads
     * the confirmation message for this test ID and execution mode. The views are then tagged and
     * colours applied.
     */
    private void setupUI() {

        this.textView_sdk_test_title.setText(mDataProvider.getTitle());
        buttonView_sdk_status_screen_yes.setText(R.string.sdk__generic_yes);
        buttonView_sdk_status_screen_no.setText(R.string.sdk__generic_no);
        buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.primary_color));
        // Next is enabled and shaped and then handed to setButtonDisable. loadStatusScreen later
        // calls setButtonEnable on it once a result exists.
        button_sdk_next.setEnabled(true);

        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes, buttonView_sdk_status_screen_no, button_sdk_next);

        setButtonDisable(button_sdk_next);

        if (getActivity() instanceof SDKContainerActivity) {
            SDKContainerActivity sDKContainerActivity = (SDKContainerActivity) getActivity();
            isNextEnabled = sDKContainerActivity.isNextEnabled();
        }

        // The execution mode together with the test ID selects which confirmation message
        // StatusInfoProvider returns.
        int executionMode = new JsonUtil().getExecutionMode(getActivity());

        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // An empty message leaves the instruction view with its layout defaults. A null
            // message throws on equals, which is logged by the catch below, and the rest of
            // setupUI still runs.
            if (!statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode),
                            Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode)));
                }
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "excp " + ex.getMessage());
            ex.printStackTrace();
        }

        // The tags are set before updateColorConfig so the colour pass sees them, and
        // loadStatusScreen later retags the selected controls.
        buttonView_sdk_status_screen_yes.setTag("yesnobutton");
        buttonView_sdk_status_screen_no.setTag("yesnobutton");
        button_sdk_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        button_replay_sound.setTag("textbutton");

        updateColorConfig();
    }

    /**
     * null until showResult or an answer button sets it. onClick uses null to choose the
     * confirmation dialog instead of StatusDone.
     */
    public Result testResult;

    /**
     * A null result or a missing activity is ignored. The catch covers only the posting, so an
     * exception thrown inside loadStatusScreen on the UI thread is not caught here.
     */
    @Override
    public void showResult(final Result result) {

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", "");
            if (result != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testResult = result;
                        loadStatusScreen(testResult);
                    }
                });
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    /**
     * Both answer buttons are disabled and replay is hidden first, so the answer locks once a
     * result exists. The switch then re-enables and highlights only the button matching the
     * result. For example, actionPass builds result 1, which marks the right button with white
     * text, shows the pass icon and sets "nice work". Other values highlight no button and leave
     * the result views unchanged.
     */
    private void loadStatusScreen(Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "loadStatusScreen", "");
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);
        setButtonEnable(button_sdk_next);
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        button_sdk_next.setEnabled(true);

        switch (result.getTestResult()) {
            case 0:
                buttonView_sdk_status_screen_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                buttonView_sdk_status_screen_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                buttonView_sdk_status_screen_yes.setEnabled(true);
                buttonView_sdk_status_screen_yes.setTag("selected");
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;
            case 1:
                buttonView_sdk_status_screen_no.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                buttonView_sdk_status_screen_no.setEnabled(true);
                buttonView_sdk_status_screen_no.setTag("selected");
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                break;
        }
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // This uses the same empty-string rule as setupUI, but the message now depends on the
            // Result rather than on the test ID.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result),
                            Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "loadStatusScreen", "excp " + ex.getMessage());
            ex.printStackTrace();
        }
        // The tag is set before updateColorConfig, so Next gets its selected colours once a result
        // exists.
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
        if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next ");
            // Pressing Next before any answer opens the dialog instead of passing a null Result to
            // StatusDone.
            if (testResult != null) {
                clickNext();
            } else {
                showNextButtonClickConfirmationAlert(mDataProvider);
            }
        } else if (id == R.id.button_sdk_action_left) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_action_left ");
            actionFail();
        } else if (id == R.id.button_sdk_action_right) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_action_right ");
            actionPass();
        } else if (id == R.id.textView_sdk_repeat) {
            // Replay is forwarded only while a listener is attached, so it does nothing after
            // finishFragment.
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_repeat ");
                mListener.actionRepeat();
            }
        }


    }

    /**
     * Highlights the left button, resets the right one's shape and stores a Result built from 0,
     * 106, dataObject and the test ID. loadStatusScreen then disables both buttons and re-enables
     * the left one as selected.
     */
    private void actionFail() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "actionFail", " ");
        buttonView_sdk_status_screen_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_no);
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);
        buttonView_sdk_status_screen_no.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);
        testResult = new ResultBuilder().getResult(0, 106, dataObject, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);

    }

    /**
     * Mirrors actionFail for the right button, building the Result from 1, 201, dataObject and the
     * test ID.
     */
    private void actionPass() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "actionPass", " ");
        buttonView_sdk_status_screen_no.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);
        testResult = new ResultBuilder().getResult(1, 201, dataObject, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }

    /**
     * Replay is disabled before the result is handed over, so it cannot be pressed on this screen
     * after Next.
     */
    private void clickNext() {
        button_replay_sound.setEnabled(false);
        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext", " ");
            mListener.StatusDone(testResult);
        }
    }


    /**
     * The dialog cannot be cancelled, so the user must pick one of its buttons. Its positive
     * button records a fail through actionFail and its negative button records a pass through
     * actionPass. The neutral skip button is added only when isSkipVisible is true, and it calls
     * actionSkip(117) without setting testResult.
     */
    public void showNextButtonClickConfirmationAlert(final DataProvider dataProvider) {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showNextButtonClickConfirmationAlert", " ");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(dataProvider.getConfirmDialogTitle());
        builder.setMessage(dataProvider.getConfirmDialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            actionFail();
        });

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
        // The buttons are set to all caps after show(), because AlertDialog creates its button
        // views only when the dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);


        // The colours are applied after show() for the same reason, since the button views must
        // already exist.
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * Stops text to speech and clears the listener. After that, clickNext, replay and the error
     * paths skip their listener calls.
     */
    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
