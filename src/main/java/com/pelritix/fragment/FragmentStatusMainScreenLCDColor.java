/*
 * Shows a yes/no status screen for one test, records the user's answer as a Result and hands it to
 * the host listener. onCreateView reads the DataProvider from the fragment arguments and binds the
 * views. onActivityCreated styles the screen and calls the listener's StatusShowResult. After
 * that, a result reaches the screen either from the host through showResult or from a tap on the
 * left (yes) or right (no) button. Either way, loadStatusScreen locks the answer buttons and
 * highlights the chosen one. The shared testResult field decides what Next does: with a result it
 * finishes the test through clickNext, and without one it opens a confirmation dialog that makes
 * the user choose.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Yes maps to a failing result (code 0) and No maps to a passing result (code 1), both in the
 * buttons and in the confirmation dialog.
 */
public class FragmentStatusMainScreenLCDColor extends ParentFragment implements View.OnClickListener {

    /*
     *  views
     * */
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    public Button buttonView_sdk_status_screen_yes, buttonView_sdk_status_screen_no;
    public Button button_sdk_next;
    public TextView button_replay_sound;

    public Context mContext;
    /**
     * Stays null until showResult's runnable, actionFail or actionPass sets it, and onClick checks
     * it to choose between finishing the test and asking for confirmation.
     */
    public Result testResult;
    /**
     * Copied from the hosting SDKContainerActivity in setupUI when the activity is of that type,
     * and left false otherwise.
     */
    public boolean isNextEnabled = false;
    /**
     * Passed as the data argument to every Result built by actionFail and actionPass.
     */
    public Object dataObject;
    public JsonUtil jsonUtil = new JsonUtil();
    public static final String TAG = "FragmentLcdMainStatus";
    /**
     * mTestId is taken from the DataProvider in onCreateView and is the key for the stored group
     * child result in AppUtils.
     */
    public int mTestId, mExecutionFlow = 0;
    /**
     * Both are filled by updateResult from the current clock and LibConstants.startTime.
     */
    public long endTime = 0, duration = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_one, container, false);

        // Any failure here is sent to the listener's fragmentError and the inflated view is still
        // returned. One such failure is getTestID throwing because mDataProvider was never set.
        try {
            Bundle bundle = this.getArguments();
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
            // All four clickable views share this fragment as listener, and onClick tells them
            // apart by view id.
            buttonView_sdk_status_screen_yes.setOnClickListener(this);
            buttonView_sdk_status_screen_no.setOnClickListener(this);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);
            button_replay_sound = view.findViewById(R.id.textView_sdk_repeat);
            button_replay_sound.setOnClickListener(this);
            mTestId = mDataProvider.getTestID();

            // Kept as a Context for StatusInfoProvider in setupUI and for the config and execution
            // mode lookups in updateResult.
            mContext = getActivity();
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e) ;
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // setupUI needs the views bound in onCreateView, so it runs here after the view
            // exists; only then is the host asked through StatusShowResult to supply a result.
            setupUI();

            if (mListener != null) {
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e) ;
            }
        }

    }

    private void setupUI() {
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        buttonView_sdk_status_screen_yes.setText(R.string.sdk__generic_yes);
        buttonView_sdk_status_screen_no.setText(R.string.sdk__generic_no);
        // Next stays clickable while styled through setButtonDisable, so a tap with no result can
        // still open the confirmation dialog. loadStatusScreen later restyles it with
        // setButtonEnable.
        button_sdk_next.setEnabled(true);
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes, buttonView_sdk_status_screen_no, button_sdk_next);
        setButtonDisable(button_sdk_next);
        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }

        JsonUtil jsonUtil = new JsonUtil();
        // The execution mode picks which confirmation message StatusInfoProvider returns for this
        // test id.
        int executionMode = jsonUtil.getExecutionMode(getActivity());
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // The instruction is made visible only for a non-empty message; with an empty one its
            // visibility is left as the layout set it.
            if (!statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // From API 24 (N) fromHtml takes a mode flag, and older releases use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode)));
                }

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI  ", "excp " + e.getMessage());
            e.printStackTrace();
        }

        // Tags are set just before updateColorConfig. loadStatusScreen later changes the chosen
        // buttons to "selected" and calls updateColorConfig again.
        buttonView_sdk_status_screen_yes.setTag("yesnobutton");
        buttonView_sdk_status_screen_no.setTag("yesnobutton");
        button_sdk_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        button_replay_sound.setTag("textbutton");

        updateColorConfig();
    }


    @Override
    public void showResult(Result mResult) {
        try {

            // A null result is ignored, and so is a call after the fragment has lost its activity.
            if (mResult != null && getActivity() != null) {
                final Result result = mResult;
                // View changes are posted to the UI thread so showResult can be called from any
                // thread. testResult only changes once the runnable runs, so a Next tap before
                // then still sees the old value.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testResult = result;
                        Log.e("LCD_MAIN_ISSUE", "showResult " + testResult.toJSON());
                        loadStatusScreen(testResult);
                    }
                });
            }
        } catch (Exception e) {
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    /**
     * Both answer buttons are disabled first and only the one matching the result is enabled
     * again. This locks the answer, hides replay and turns Next into the active step.
     */
    private void loadStatusScreen(Result result) {

        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);
        setButtonEnable(button_sdk_next);
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        button_sdk_next.setEnabled(true);


        // With 0, Yes is highlighted with the fail icon and text. With 1, No is highlighted with
        // the pass icon and "nice work" text. Any other value leaves both answer buttons disabled
        // and the result icon and text untouched.
        switch (result.getTestResult()) {
            case 0: {
                buttonView_sdk_status_screen_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                buttonView_sdk_status_screen_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                buttonView_sdk_status_screen_yes.setEnabled(true);
                buttonView_sdk_status_screen_yes.setTag("selected");
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;
            }
            case 1: {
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
        }

        // Next is tagged "selected" whatever the result, so the colour pass below styles it as the
        // active action.
        button_sdk_next.setTag("selected");

        updateColorConfig();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Speech started by showInstructionDialog is stopped when the screen leaves the
        // foreground.
        dismissTextToSpeech();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @Override
    public void onDetach() {
        super.onDetach();
        dismissTextToSpeech();

        // Clearing the listener makes every later callback path here, such as dialog buttons or
        // caught errors, skip it because each checks for null.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With a result Next finishes the test; without one the dialog asks the user to answer
        // first, or to skip if allowed.
        if (id == R.id.button_sdk_next) {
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
     * Called by the Yes button and the dialog's positive button. It builds a result with code 0
     * and 106 as second argument for this test id, then loadStatusScreen fixes the final button
     * states.
     */
    private void actionFail() {
        buttonView_sdk_status_screen_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_no); // this is applied to reset the no button to INACTIVE state
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);
        buttonView_sdk_status_screen_no.setEnabled(false);
        buttonView_sdk_status_screen_no.setEnabled(false);
        testResult = new ResultBuilder().getResult(0, 106, dataObject, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }

    /**
     * Mirror of actionFail for the No button and the dialog's negative button: result code 1 with
     * 201 as second argument.
     */
    private void actionPass() {
        buttonView_sdk_status_screen_no.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        buttonView_sdk_status_screen_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_yes); // this is applied to reset the yes button to INACTIVE state
        buttonView_sdk_status_screen_yes.setEnabled(false);
        buttonView_sdk_status_screen_yes.setEnabled(false);
        button_replay_sound.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);
        testResult = new ResultBuilder().getResult(1, 201, dataObject, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }

    /**
     * Only reached with a non-null testResult. If AppUtils holds no valid stored result for
     * mTestId, the result is stamped with config and timing and saved first. StatusDone is then
     * sent either way, and any exception, including updateResult's RuntimeException, goes to
     * fragmentError.
     */
    private void clickNext() {
        try {

            if (!isValidResultPresent()){
                Log.e("FOLD_BACK", "onClick valid result not present testResult " + testResult.toJSON());
                testResult = updateResult(testResult);
                new AppUtils(getActivity()).saveGroupChildTestResult(testResult,mTestId);
            }

            if (mListener != null) {
                mListener.StatusDone(testResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private boolean isValidResultPresent() throws Exception {
        AppUtils appUtils = new AppUtils(getActivity());
        return appUtils.isValidResultPresentForGroupChildTest(mTestId);
    }

    /**
     * Changes the given Result in place and returns that same object. Duration is now minus
     * LibConstants.startTime; for example a start of 1000 and an end of 6500 give 5500 ms. If
     * getTestConfig returns null, calling toString on it fails and is rethrown as a
     * RuntimeException.
     */
    public Result updateResult(Result result) {

        JsonParser jsonParser = new JsonParser();
        JsonUtil jsonUtil = new com.pelritix.providers.JsonUtil();
        JsonObject jsonObject = null;

        try {
            JSONObject object = getTestConfig(mContext, result.getTestId());
            jsonObject = (JsonObject) jsonParser.parse(object.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The end time is taken after the config lookup, so the lookup's time counts toward the
        // duration.
        endTime = System.currentTimeMillis();
        duration = endTime - LibConstants.startTime;
        result.setTestConfig(jsonObject);
        result.setTestDuration(duration);
        result.setExecutionMode(jsonUtil.getExecutionMode(mContext));
        result.setTestStartTime(LibConstants.startTime);
        result.setTestEndTime(endTime);

        return result;
    }

    /**
     * Reads the JSON returned by jsonUtil.getTestJSON for 30001 and walks config.tests. It returns
     * the config object of the first entry whose testID equals testID. A missing key, no match or
     * any parse error gives null, because the exception is swallowed.
     */
    public JSONObject getTestConfig(Context mContext, int testID) throws Exception {
        String customJson = jsonUtil.getTestJSON(mContext, 30001).toString();
        try {
            JSONObject jsonObject = new JSONObject(customJson);
            if (jsonObject.has("config")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("config");
                if (jsonObject1.has("tests")) {
                    JSONArray jsonArray = jsonObject1.getJSONArray("tests");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1 = jsonArray.getJSONObject(i);
                        if (object1.has("testID") && object1.getInt("testID") == testID) {
                            if (object1.has("config")) {
                                return object1.getJSONObject("config");
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        return null;
    }


    /**
     * The dialog cannot be cancelled, so the user must pick Yes (fail), No (pass) or, when
     * isSkipVisible allows it, Skip. Skip passes 117 to the listener's actionSkip and builds no
     * result here.
     */
    public void showNextButtonClickConfirmationAlert(final DataProvider dataProvider) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(dataProvider.getConfirmDialogTitle());
        dialogBuilder.setMessage(dataProvider.getConfirmDialogMessage());
        dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            actionFail();
        });

        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isSkipVisible(getContext())) {
            dialogBuilder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }

        dialogBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            dialog.dismiss();
            actionPass();
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // The dialog's buttons can only be fetched after show(), so capitalisation and colours are
        // applied here, last.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment  ", "");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateData(Object data) {
    }
}
