/*
 * Runs a yes/no confirmation test screen for one test and hands the outcome to the host listener.
 * onCreateView binds the views, and setupUI fills the title and instruction, restyles Next as
 * disabled and tags views for colour styling. A result then comes either from the user tapping yes
 * (a failing result, 0) or no (a passing result, 1), or from outside through showResult.
 * loadStatusScreen locks the choice and shows pass or fail. Next with no result yet opens a
 * confirmation dialog. Otherwise it may stamp and save the result through AppUtils, then reports
 * it with StatusDone. testResult, mDataProvider and mListener are the shared state tying these
 * steps together.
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
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * fragment for status test screens with yes no and text replay options
 */
public class FragmentLcdBackLightStatus extends ParentFragment implements View.OnClickListener {

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    /**
     * The left action button acts as "yes" and records a failing result; the right one acts as
     * "no" and records a passing result.
     */
    public Button buttonView_sdk_status_screen_yes;
    public Button buttonView_sdk_status_screen_no;
    public Button buttonView_sdk_next;
    public TextView button_replay_sound;
    public static final String TAG = "LCDStatus";
    /**
     * Stays null until the user picks an answer or showResult delivers one. The Next handler uses
     * null to decide whether to ask for confirmation first.
     */
    public Result testResult;
    public Context mContext;
    /**
     * Copied from the host in setupUI only when the host is an SDKContainerActivity; otherwise it
     * keeps false.
     */
    public boolean isNextEnabled = false;
    /**
     * Shared helper used for button shapes; other methods create their own JsonUtil for config and
     * mode lookups.
     */
    public JsonUtil jsonUtil = new JsonUtil();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_one, container, false);
        try {
            // Without arguments mDataProvider keeps the value held by ParentFragment. setupUI and
            // the Next handler read it, so it must be set by the time they run.
            Bundle args = getArguments();
            if (args != null) {
                mDataProvider = args.getParcelable("extra_input_action");
            }

            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);

            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);

            buttonView_sdk_status_screen_yes = view.findViewById(R.id.button_sdk_action_left);
            buttonView_sdk_status_screen_no = view.findViewById(R.id.button_sdk_action_right);
            // Kept for the StatusInfoProvider lookups and for the config and mode reads in
            // updateResult.
            mContext = getActivity();

            buttonView_sdk_status_screen_yes.setOnClickListener(this);
            buttonView_sdk_status_screen_no.setOnClickListener(this);

            buttonView_sdk_next = view.findViewById(R.id.button_sdk_next);
            buttonView_sdk_next.setOnClickListener(this);

            button_replay_sound = view.findViewById(R.id.textView_sdk_repeat);
            button_replay_sound.setOnClickListener(this);

        } catch (Exception e) {
            // A failed lookup is reported to the listener, but the view is still returned, so
            // later setup may hit unbound fields and report again.
            if (mListener != null)
                mListener.fragmentError(e);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated  ", "  ");

            // The views are filled in before the listener is told the screen can show a result, so
            // a result that arrives later finds a populated layout.
            setupUI();

            if (mListener != null)
                mListener.StatusShowResult();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated  ", "excep " + e.getMessage());

            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    /**
     * Setup UI for the fragment
     */
    private void setupUI() {
        try {

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            buttonView_sdk_status_screen_yes.setText(R.string.sdk__generic_yes);
            buttonView_sdk_status_screen_no.setText(R.string.sdk__generic_no);
            // setButtonDisable runs right after, so Next starts in its disabled style until
            // loadStatusScreen applies setButtonEnable.
            buttonView_sdk_next.setEnabled(true);
            jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes, buttonView_sdk_status_screen_no, buttonView_sdk_next);
            setButtonDisable(buttonView_sdk_next);

            if (getActivity() instanceof SDKContainerActivity) {
                SDKContainerActivity containerActivity = (SDKContainerActivity) getActivity();
                isNextEnabled = containerActivity.isNextEnabled();
            }

            // The execution mode selects which confirmation message StatusInfoProvider returns for
            // this test ID.
            int mode = new JsonUtil().getExecutionMode(getActivity());

            try {
                StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
                // The instruction is shown only when the message is non-empty; otherwise it keeps
                // its layout visibility. The message is fetched again for each setText call.
                if (!statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), mode).equals("")) {
                    textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                    // From API 24 the flagged Html.fromHtml overload is used with legacy mode;
                    // older versions fall back to the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), mode), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), mode)));
                    }
                }
            } catch (Exception e) {
                // A failed message lookup is only printed, so setup continues and the colour tags
                // below are still applied.
                e.printStackTrace();
            }


            //region [Color Tag]
            buttonView_sdk_status_screen_yes.setTag("yesnobutton");
            buttonView_sdk_status_screen_no.setTag("yesnobutton");
            buttonView_sdk_next.setTag("yesnobutton");
            textView_sdk_test_title.setTag("titletext");
            button_replay_sound.setTag("textbutton");
            updateColorConfig();
            //endregion

        } catch (Exception e) {
            Log.e("ERROR", "INCATCH");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI  ", "excep " + e.getMessage());

            if (mListener != null)
                mListener.fragmentError(e);
        }
    }


    @Override
    public void showResult(final Result result) {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult  ", " ");

            // A null result or a detached fragment makes this a no-op. Posting to the UI thread
            // lets a caller on any thread deliver the result safely to the views.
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
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult  ", "excep " + e.getMessage());

            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    /**
     * Updates and loads the status screen with the result of testResult
     */
    private void loadStatusScreen(Result finalResult) {

        // Both choices are locked first, and only the chosen one is re-enabled below. For example,
        // getTestResult() of 0 re-enables yes with the fail icon, 1 re-enables no with the pass
        // text, and any other value leaves both disabled with no icon.
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);

        button_replay_sound.setVisibility(View.INVISIBLE);
        setButtonEnable(buttonView_sdk_next);
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_next);

        buttonView_sdk_next.setEnabled(true);

        // 0: the "yes" button was chosen and the test failed, 1: the "no" button was chosen and the test passed
        switch (finalResult.getTestResult()) {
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
            default:
                break;
        }

        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // When the provider has primary info for this result, it replaces the earlier
            // confirmation message in the instruction view.
            if (!statusInfoProvider.getStatusPrimaryInfo(finalResult).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(finalResult), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(finalResult)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Next is tagged before updateColorConfig so that it picks up the selected styling along
        // with the chosen answer.
        buttonView_sdk_next.setTag("selected");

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

        // Dispatches on view ID: right is pass, left is fail, next advances, and the repeat text
        // asks the listener to replay.
        int id = v.getId();
        if (id == R.id.button_sdk_action_right) {
            actionPass();
        } else if (id == R.id.button_sdk_action_left) {
            actionFail();
        } else if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick  ", "button_sdk_next ");

            // Next pressed before any answer opens the confirmation dialog instead of advancing.
            if (testResult != null) {
                // Test 4006 reports its result straight to the listener without the stored-result
                // check or time stamping.
                if (mDataProvider.getTestID() == 4006) {
                    clickNext();
                } else {
                    try {


                        Log.e("FLOW_STATUS_ISSUE", "onClick screen state  " + LibConstants.SCREEN_STATE);

                        // The result is stamped and saved only when AppUtils has no valid stored
                        // result for this test. An exception here is logged and clickNext is
                        // skipped, so the screen stays put.
                        if (!isValidResultPresent()) {
                            Log.e("FLOW_STATUS_ISSUE", "onClick valid result not present result " + testResult.toJSON());

                            Result modifiedTimeResult = updateResult(testResult);
                            new AppUtils(getActivity()).saveGroupChildTestResult(modifiedTimeResult, mDataProvider.getTestID());
                        }
                        clickNext();
                    } catch (Exception e) {
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "excp " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                showNextButtonClickConfirmationAlert(mDataProvider);
            }
        } else if (id == R.id.textView_sdk_repeat) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick  ", "textView_sdk_repeat ");

                mListener.actionRepeat();
            }
        }
    }


    /**
     * Thin wrapper over AppUtils for the current test ID. It may throw, which the Next handler
     * catches.
     */
    private boolean isValidResultPresent() throws Exception {

        boolean isValidResultPresent = new AppUtils(getActivity()).isValidResultPresentForGroupChildTest(mDataProvider.getTestID());

        return isValidResultPresent;
    }

    /**
     * Mutates and returns the same Result. The child-of-group config is round-tripped through its
     * string form into a JsonObject, or cleared when absent. Timing is measured from
     * LibConstants.startTime; for example, a start of 1000 and an end of 4500 give a duration of
     * 3500 ms.
     */
    public Result updateResult(Result testResult) {


        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateResult ", " ");

        JsonParser parser = new JsonParser();
        JsonUtil mJsonUtil = new JsonUtil();
        if (mJsonUtil.getTestConfigForChildOfGroupTest(mContext) != null) {
            testResult.setTestConfig((JsonObject) parser.parse(mJsonUtil.getTestConfigForChildOfGroupTest(mContext).toString()));
        } else {
            testResult.setTestConfig(null);
        }
        long endTime = System.currentTimeMillis();
        testResult.setTestDuration(endTime - LibConstants.startTime);
        testResult.setExecutionMode(mJsonUtil.getExecutionMode(mContext));
        testResult.setTestStartTime(LibConstants.startTime);
        testResult.setTestEndTime(endTime);

        return testResult;
    }


    /**
     * Applies the yes styling directly, resets the no button's shape, then builds a result with
     * value 0 and code 106. loadStatusScreen repeats the locking and shows the fail state.
     */
    private void actionFail() {
        buttonView_sdk_status_screen_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));

        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_no);

        button_replay_sound.setVisibility(View.INVISIBLE);

        buttonView_sdk_next.setEnabled(true);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);

        ResultBuilder builder = new ResultBuilder();
        testResult = builder.getResult(0, 106, null, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }

    /**
     * Mirror of actionFail for "no": builds a result with value 1 and code 201, and
     * loadStatusScreen then shows the pass state.
     */
    private void actionPass() {
        buttonView_sdk_status_screen_no.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));

        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes);

        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);

        button_replay_sound.setVisibility(View.INVISIBLE);

        buttonView_sdk_next.setEnabled(true);

        ResultBuilder builder = new ResultBuilder();

        testResult = builder.getResult(1, 201, null, null, mDataProvider.getTestID());

        loadStatusScreen(testResult);
    }


    private void clickNext() {
        // Replay is disabled before the result is handed over, so it cannot be triggered while the
        // next step starts.
        button_replay_sound.setEnabled(false);
        if (mListener != null)
            mListener.StatusDone(testResult);
    }

    /**
     * Shows confirmation dialog on next button click
     * Validates for yes no and skip option
     */
    public void showNextButtonClickConfirmationAlert(DataProvider mDataProvider) {
        // The dialog cannot be cancelled, so the user must pick yes (fail), no (pass) or, when
        // enabled, skip.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(mDataProvider.getConfirmDialogTitle());
        builder.setMessage(mDataProvider.getConfirmDialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            actionFail();
        });

        // Skip appears only when JsonUtil reports it visible, and it reports skip code 117 to the
        // listener.
        if (new JsonUtil().isSkipVisible(getContext())) {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();
                if (mListener != null) mListener.actionSkip(117);
            });
        }

        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            dialog.dismiss();
            actionPass();
        });
        AlertDialog alert = builder.create();
        alert.show();

        // The buttons are styled after show(), since the dialog builds its button views when it is
        // created.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);

        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alert);
    }


    /**
     * Method to remove the fragment
     */
    @Override
    public void finishFragment() {
        // Stops text-to-speech and drops the listener, so later clicks or errors from this
        // fragment no longer reach the host.
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick  ", "finishFragment ");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
