/*
 * Shows a yes/no confirmation screen for one device test, turns either a result delivered from
 * outside or the user's own answer into a Result, and hands that Result to the inherited listener.
 * onCreateView reads the DataProvider from the arguments and binds the views. onActivityCreated
 * fills in the texts and then asks the listener to deliver a result, which arrives through
 * showResult and is drawn on the UI thread. The left and right buttons build a Result directly,
 * and both they and showResult pass through loadStatusScreen, which locks the answer buttons and
 * shows the outcome. Next then forwards the stored testResult, or opens a confirmation dialog when
 * the result is not a plain 0 or 1.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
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

public class FragmentHeadsetMicrophoneStatus extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragHeadMicStatus";

    public ImageView  imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    public TextView  textView_sdk_test_title;
    public TextView  textView_sdk_test_instruction;
    public Button  buttonView_sdk_status_screen_yes;
    public Button  buttonView_sdk_status_screen_no;
    public Button  button_sdk_next;
    public TextView button_replay_sound;
    /**
     * Set only by showResult or by an answer button; onClick reads it when Next is pressed, so it
     * must be set by then.
     */
    public Result testResult;
    public Context mContext;
    /**
     * Payload of the last result given to showResult; actionPass and actionFail copy it into the
     * Result they build, and it stays null if no result has arrived.
     */
    public Object dataObject;
    /**
     * Created in the constructor and used to shape the buttons; setupUI and the dialog create
     * their own separate instances.
     */
    public JsonUtil jsonUtil;

    public FragmentHeadsetMicrophoneStatus() {
        jsonUtil = new JsonUtil();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_one,
                container, false);
        try {

            // Without arguments mDataProvider keeps whatever value the parent already holds, and
            // the later getTestID and getTitle calls depend on it.
            Bundle bundle = getArguments();

            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            buttonView_sdk_status_screen_yes = view.findViewById(R.id.button_sdk_action_left);
            buttonView_sdk_status_screen_no = view.findViewById(R.id.button_sdk_action_right);
            // The activity is kept as the context that StatusInfoProvider is built with in setupUI
            // and loadStatusScreen.
            mContext = getActivity();
            buttonView_sdk_status_screen_yes.setOnClickListener(this);
            buttonView_sdk_status_screen_no.setOnClickListener(this);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);
            button_replay_sound = view.findViewById(R.id.textView_sdk_repeat);
            button_replay_sound.setOnClickListener(this);

        } catch (Exception ex) {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", "");
            setupUI();
            // StatusShowResult is called only after setupUI, so the views already hold their text
            // and listeners when a result comes back through showResult.
            if (mListener != null) {
                mListener.StatusShowResult();
            }
        } catch (Exception ex) {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }


    }


    /**
     * Sets the title and the Yes/No labels, keeps Next disabled until an answer exists, and shows
     * the confirmation message chosen for this test and execution mode.
     */
    private void setupUI() {
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        buttonView_sdk_status_screen_yes.setText(R.string.sdk__generic_yes);
        buttonView_sdk_status_screen_no.setText(R.string.sdk__generic_no);
        buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.primary_color));
        button_sdk_next.setEnabled(true);
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes,
                buttonView_sdk_status_screen_no, button_sdk_next);
        setButtonDisable(button_sdk_next);
        JsonUtil jsonUtil = new JsonUtil();
        // The execution mode and the test id together choose which confirmation message
        // StatusInfoProvider returns.
        int executionMode = jsonUtil.getExecutionMode(getActivity());
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // The instruction view is made visible only for a non-empty message; otherwise it
            // keeps the visibility set by the layout.
            if (!statusInfoProvider
                    .getUserConfirmationMessage(mDataProvider.getTestID(), executionMode)
                    .equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24, so
                // older devices use the one-argument form.
                if (Build.VERSION.SDK_INT >= 24) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider
                                    .getUserConfirmationMessage(mDataProvider.getTestID(), executionMode),
                            Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider
                            .getUserConfirmationMessage(mDataProvider.getTestID(), executionMode)));
                }
            }
        } catch (Exception e) {
            // A failed message lookup is only printed, so the screen still appears without the
            // instruction text.
            e.printStackTrace();
        }

        // The view tags are all set before updateColorConfig runs at the end of this method.
        buttonView_sdk_status_screen_yes.setTag("yesnobutton");
        buttonView_sdk_status_screen_no.setTag("yesnobutton");
        button_sdk_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        button_replay_sound.setTag("textbutton");

        updateColorConfig();
    }

    @Override
    public void showResult(final Result result) {
        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", "");
            // A null result, or a fragment no longer attached to an activity, is dropped without
            // any change to the screen.
            if (result != null) {
                if (getActivity() != null) {
                    // The work is posted to the UI thread because the views are changed there,
                    // whatever thread showResult was called on.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            testResult = result;
                            // For result 10001 the Result and its data are stored but the screen
                            // is left as it is, so the user still answers with Yes or No.
                            if (testResult.getTestResult() != 10001) {
                                loadStatusScreen(testResult);
                            }
                            dataObject = result.getData();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", "excp "
                    + ex.getMessage());
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }


    /**
     * Disables both answer buttons, hides replay and enables Next, then marks the outcome. Result
     * 0 highlights Yes and shows the fail icon and text, and result 1 highlights No and shows the
     * pass icon and "nice work". Any other code gets no highlight and no icon, only the info text
     * below.
     */
    private void loadStatusScreen(Result result) {
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);

        setButtonEnable(button_sdk_next);
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        button_sdk_next.setEnabled(true);

        switch (result.getTestResult()) {
            case 0: {

                buttonView_sdk_status_screen_yes.
                        setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                buttonView_sdk_status_screen_yes.
                        setTextColor(getResources().getColor(R.color.sdk_generic_white));
                // The highlighted button is enabled again after the blanket disable above and
                // tagged "selected", while the other one stays disabled.
                buttonView_sdk_status_screen_yes.setEnabled(true);
                buttonView_sdk_status_screen_yes.setTag("selected");

                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;

            }
            case 1: {
                buttonView_sdk_status_screen_no.
                        setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                buttonView_sdk_status_screen_no.
                        setTextColor(getResources().getColor(R.color.sdk_generic_white));
                buttonView_sdk_status_screen_no.setEnabled(true);
                buttonView_sdk_status_screen_no.setTag("selected");

                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                break;

            }
        }

        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // Info text for this result replaces the instruction when StatusInfoProvider returns a
            // non-empty string; otherwise the earlier confirmation message stays.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 24) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider
                                    .getStatusPrimaryInfo(result),
                            Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider
                            .getStatusPrimaryInfo(result)));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Next is tagged "selected" here in place of the "yesnobutton" tag it got in setupUI,
        // before the colours are applied.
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
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_sdk_next");
            // Results 0 and 1 go straight to the listener. Any other code, such as 10001 stored by
            // showResult, opens the confirmation dialog so the user decides.
            if (testResult.getTestResult() == 1 ||
                    testResult.getTestResult() == 0) {
                clickNext();
            } else {
                showNextButtonClickConfirmationAlert(mDataProvider);
            }
        } else if (id == R.id.button_sdk_action_left) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_sdk_action_left");
            // The left button, labelled Yes, leads to a fail result, and the right button,
            // labelled No, leads to a pass.
            actionFail();
        } else if (id == R.id.button_sdk_action_right) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_sdk_action_right");
            actionPass();
        } else if (id == R.id.textView_sdk_repeat) {
            // Repeat is logged and forwarded only while a listener is attached.
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_repeat");
                mListener.actionRepeat();
            }
        }
    }


    /**
     * Highlights the No button and replaces testResult with a Result built from result 1, code
     * 201, the stored data and this test's id. loadStatusScreen then applies the case 1 styling
     * and enables Next.
     */
    private void actionPass() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "actionPass ", "");
        buttonView_sdk_status_screen_no.
                setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_no.
                setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_no);
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);

        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        testResult = new ResultBuilder().getResult(1, 201, dataObject,
                null, mDataProvider.getTestID());

        loadStatusScreen(testResult);
    }

    /**
     * Mirror of actionPass for the Yes button: it builds a Result from result 0 and code 106 and
     * draws it through loadStatusScreen's case 0.
     */
    private void actionFail() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "actionFail ", "");
        buttonView_sdk_status_screen_yes.
                setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_yes.
                setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);

        testResult = new ResultBuilder().getResult(0, 106, dataObject,
                null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }

    /**
     * Disables replay and hands the current testResult to the listener; without a listener nothing
     * is reported.
     */
    private void clickNext() {
        button_replay_sound.setEnabled(false);
        if (mListener != null) {
            mListener.StatusDone(testResult);
        }

    }

    /**
     * The dialog cannot be cancelled, so one of its buttons must be pressed. Positive runs
     * actionFail and negative runs actionPass, and the neutral skip button, which reports code
     * 117, is added only when isSkipVisible is true.
     */
    public void showNextButtonClickConfirmationAlert(final DataProvider mDataProvider) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),
                R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(mDataProvider.getConfirmDialogTitle());
        alertDialogBuilder.setMessage(mDataProvider.getConfirmDialogMessage());
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes),
                (dialog, id) -> {
                    dialog.dismiss();
                    actionFail();
                });
        if (new JsonUtil().isSkipVisible(getContext())) {
            alertDialogBuilder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip),
                    (dialog, id) -> {
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.actionSkip(117);
                        }
                    });
        }
        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no),
                (dialog, id) -> {
                    dialog.dismiss();
                    actionPass();
                });

        // AlertDialog.getButton returns the buttons only once the dialog is shown, so the caps and
        // colour changes must follow show().
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setAllCaps(true);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
        // Alert button colours come from SDKColorConfig and are applied after the caps change, on
        // the dialog as shown.
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }


    /**
     * Stops text-to-speech and drops the listener, so later errors, clicks and results are no
     * longer reported; any exception is only printed.
     */
    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
