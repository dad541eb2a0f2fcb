/*
 * Runs a manual yes/no check for one test: it reads the test's DataProvider from the fragment
 * arguments, asks the user to answer, turns the answer into a Result through ResultBuilder, shows
 * it as pass or fail, and gives that Result to the listener when Next is pressed. onCreateView
 * binds the views, and onActivityCreated then fills them in setupUI. A Result arrives either from
 * outside through showResult or from the left and right buttons through actionFail and actionPass.
 * All of these paths end in showFinalResult, which redraws the screen from the stored testResult.
 * The testResult, mTestId, filePath and dataMap fields are shared by these paths, and updateData
 * must supply filePath before an answer so that the path is copied into the Result.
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
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

public class FragmentManualBackVideoTestStatus extends ParentFragment implements View.OnClickListener {

    /**
     * The "yes" field holds the left button and the "no" field holds the right one; onClick routes
     * by view ID, so the left button records a fail and the right button records a pass.
     */
    public Button button_sdk_action_yes, button_sdk_action_no, buttonView_sdk_next;
    public TextView textView_sdk_test_instruction, textView_sdk_test_result;
    public TextView textView_sdk_test_title;
    public boolean isNextEnabled = false;
    public JsonUtil jsonUtil = new JsonUtil();
    public ImageView imageView_sdk_test_result;
    public Context mContext;
    /**
     * Stays 0 until setupUI copies the DataProvider's test ID; onClick compares it with 2017 to
     * pick the extra save step.
     */
    public int mTestId = 0;
    public ResultBuilder resultBuilder = new ResultBuilder();
    /**
     * Null until showResult, actionPass or actionFail sets it; Next treats null as "no answer yet"
     * and opens the confirmation dialog instead of finishing.
     */
    public Result testResult;
    /**
     * Set to true once showFinalResult has drawn the result state.
     */
    public boolean isStatusScreenShown = false;
    /**
     * Reused for every answer; each answer overwrites the single "File path" entry before the
     * Result is built.
     */
    public HashMap<String, Object> dataMap = new HashMap<>();
    /**
     * Keeps "NA" unless updateData is given a non-null value before the user answers.
     */
    public String filePath = "NA";
    /**
     * Both values are filled in by updateResult; duration is endTime minus the shared
     * LibConstants.startTime.
     */
    public long endTime = 0;
    public long duration = 0;
    public static final String TAG = "ManualBackVidStatus";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_one, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Without arguments, mDataProvider keeps whatever value it already had, and
                // setupUI dereferences it.
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            button_sdk_action_yes = (Button) view.findViewById(R.id.button_sdk_action_left);
            button_sdk_action_no = (Button) view.findViewById(R.id.button_sdk_action_right);
            buttonView_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            textView_sdk_test_result = (TextView) view.findViewById(R.id.textView_sdk_test_result);
            imageView_sdk_test_result = (ImageView) view.findViewById(R.id.imageView_sdk_test_result);
            mContext = getActivity();
            button_sdk_action_yes.setOnClickListener(this);
            button_sdk_action_no.setOnClickListener(this);
            buttonView_sdk_next.setOnClickListener(this);

            TextView textView_sdk_repeat = view.findViewById(R.id.textView_sdk_repeat);
            // The repeat option is hidden, but it keeps its layout space because INVISIBLE is used
            // rather than GONE.
            textView_sdk_repeat.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mListener != null) mListener.fragmentError(ex);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated  ", "");
            // Runs here because it needs the views bound in onCreateView and an attached activity;
            // StatusShowResult is then called only when a listener is set.
            setupUI();
            if (mListener != null)
                mListener.StatusShowResult();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    private void setupUI() {
        // Cached so that onClick and the ResultBuilder calls use the same test ID without going
        // back to the provider.
        mTestId = mDataProvider.getTestID();

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        jsonUtil.setButtonShape(getContext(), button_sdk_action_yes, button_sdk_action_no, buttonView_sdk_next);
        // Next starts disabled; showFinalResult, actionFail and actionPass are the only places
        // here that enable it.
        setButtonDisable(buttonView_sdk_next);
        button_sdk_action_yes.setBackground(getResources().getDrawable(R.drawable.sdk_button_secondary_button_layout));
        button_sdk_action_yes.setTextColor(getResources().getColor(R.color.primary_color));
        button_sdk_action_no.setBackground(getResources().getDrawable(R.drawable.sdk_button_secondary_button_layout));
        button_sdk_action_no.setTextColor(getResources().getColor(R.color.primary_color));
        button_sdk_action_yes.setText(getString(R.string.sdk__generic_yes));
        button_sdk_action_no.setText(getString(R.string.sdk__generic_no));

        // The execution mode selects which confirmation message StatusInfoProvider returns for
        // this test.
        int executionMode = new JsonUtil().getExecutionMode(getActivity());
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);

            // The instruction text is replaced only when the message is non-empty; the message is
            // fetched once for this check and again for display.
            if (!statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // On API 24 and above the flagged Html.fromHtml overload is used; older devices
                // fall back to the deprecated single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    //noinspection deprecation
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode)));
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "excp " + e.getMessage());
            e.printStackTrace();
        }
        // The tags are set before updateColorConfig runs; showFinalResult later changes the chosen
        // button's tag and the Next button's tag to "selected" and runs the colour pass again.
        button_sdk_action_no.setTag("yesnobutton");
        button_sdk_action_yes.setTag("yesnobutton");
        buttonView_sdk_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }

    @Override
    public void showResult(Result result) {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", "");
            if (result != null) {

                testResult = result;

                showFinalResult(testResult);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", "excp " + e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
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
        int id = v.getId();

        // The Next button has three outcomes: no result opens the dialog, test ID 2017 goes
        // through the save step, and any other test finishes directly.
        if (id == R.id.button_sdk_next) {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next ");

            if (testResult == null) {
                showUserConfirmationDialog(mDataProvider);
            } else if (mTestId == 2017) {
                try {
                    Log.e("FLOW_STATUS_ISSUE", "onClick screen state  " + LibConstants.SCREEN_STATE);
                    if (!isValidResultPresent(mTestId)) {
                        Log.e("FLOW_STATUS_ISSUE", "onClick valid result not present result " + testResult.toJSON());
                        Result result = updateResult(testResult);

                        AppUtils appUtils = new AppUtils(getActivity());
                        appUtils.saveGroupChildTestResult(result, mTestId);
                    }

                    clickNext();

                } catch (Exception e) {
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "excp " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                clickNext();
            }

        } else if (id == R.id.button_sdk_action_left) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_action_left ");
            actionFail();

        } else if (id == R.id.button_sdk_action_right) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_action_right ");
            actionPass();
        }
    }

    /**
     * Mutates the Result it is given and returns that same object. Example: if
     * LibConstants.startTime is 1000 and the clock reads 4500, then duration 3500, start 1000 and
     * end 4500 are stored.
     */
    public Result updateResult(Result testResult) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateResult ", " ");

        /*Test config*/
        JsonParser jsonParser = new JsonParser();
        JsonUtil jsonUtil = new JsonUtil();
        // The group config is copied into a fresh JsonObject by serialising it and parsing it
        // again; when there is none, the Result's config is set to null.
        if (jsonUtil.getTestConfigForChildOfGroupTest(mContext) != null) {
            testResult.setTestConfig((JsonObject) jsonParser.parse(jsonUtil.getTestConfigForChildOfGroupTest(mContext).toString()));
        } else {
            testResult.setTestConfig(null);
        }

        /*Test duration and test time*/
        endTime = System.currentTimeMillis();
        duration = endTime - LibConstants.startTime;
        testResult.setTestDuration(duration);

        testResult.setExecutionMode(jsonUtil.getExecutionMode(mContext));
        testResult.setTestStartTime(LibConstants.startTime);
        testResult.setTestEndTime(endTime);

        return testResult;
    }

    /**
     * Disables both answer buttons and then re-enables only the one that matches the result. A
     * result of 1 highlights the right button with the pass icon, and 0 highlights the left button
     * with the fail icon. Any other value shows the result views with no text or icon set here.
     */
    private void showFinalResult(Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showFinalResult", " ");
        isStatusScreenShown = true;

        button_sdk_action_yes.setEnabled(false);
        button_sdk_action_no.setEnabled(false);
        textView_sdk_test_result.setVisibility(View.VISIBLE);
        imageView_sdk_test_result.setVisibility(View.VISIBLE);
        textView_sdk_test_instruction.setVisibility(View.VISIBLE);
        setButtonEnable(buttonView_sdk_next);
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_next);

        if (result.getTestResult() == 1) {
            button_sdk_action_no.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
            button_sdk_action_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            button_sdk_action_no.setEnabled(true);
            button_sdk_action_no.setTag("selected");

            imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
            textView_sdk_test_result.setText(getString(R.string.sdk__generic_nice_work));
        } else if (result.getTestResult() == 0) {
            button_sdk_action_yes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
            button_sdk_action_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            button_sdk_action_yes.setEnabled(true);
            button_sdk_action_yes.setTag("selected");

            textView_sdk_test_result.setText(getString(R.string.sdk__generic_fail));
            imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
        }

        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // When the status text for this result is non-empty, it replaces the earlier
            // confirmation message in the instruction view; failures are only printed.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    //noinspection deprecation
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        buttonView_sdk_next.setTag("selected");
        updateColorConfig();
    }

    @Override
    public void updateData(Object obj) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateData", " ");
        if (obj != null)
            filePath = (String) obj;
    }

    /**
     * The dialog cannot be cancelled. Its positive button records a fail through actionFail, the
     * negative button only closes the dialog, and the neutral button appears only when skip is
     * enabled and calls the listener's actionSkip with 117.
     */
    public void showUserConfirmationDialog(final DataProvider dataProvider) {
        final AlertDialog.Builder d = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        d.setCancelable(false);

        d.setTitle(dataProvider.getConfirmDialogTitle());
        d.setMessage(dataProvider.getConfirmDialogMessage());

        final String confirmDialogButtonALabel = getString(R.string.sdk__generic_confirm_dialog_yes);
        d.setPositiveButton(confirmDialogButtonALabel, (dialog, which) -> {
            dialog.dismiss();
            actionFail();
        });
        boolean isSkipVisible = new JsonUtil().isSkipVisible(getContext());
        if (isSkipVisible) {
            final String confirmDialogButtonBLabel = getString(R.string.sdk__generic_confirm_dialog_skip);
            d.setNeutralButton(confirmDialogButtonBLabel, (dialog, which) -> {
                dialog.dismiss();
                if (mListener != null)
                    mListener.actionSkip(117);
            });
        }

        final String confirmDialogButtonCLabel = getString(R.string.sdk__generic_confirm_dialog_no);
        d.setNegativeButton(confirmDialogButtonCLabel, (dialog, which) -> dialog.dismiss());

        AlertDialog alert = d.create();
        // getButton returns the dialog's buttons only after show(), so the caps and colour styling
        // must come after this call.
        alert.show();

        Button btnYes = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        btnYes.setAllCaps(true);

        Button btnNo = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNo.setAllCaps(true);

        Button btnSkip = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
        btnSkip.setAllCaps(true);

        new SDKColorConfig(getActivity()).applyColorToAlertButtons(alert);
    }

    /**
     * Highlights the left button, locks both answers and enables Next, then builds a Result from
     * 10002, 106, the file path and the test ID. showFinalResult then redraws the screen from that
     * Result.
     */
    private void actionFail() {

        button_sdk_action_yes.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
        button_sdk_action_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(), button_sdk_action_no);
        button_sdk_action_no.setEnabled(false);
        button_sdk_action_yes.setEnabled(false);
        setButtonEnable(buttonView_sdk_next);
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_next);

        dataMap.put("File path", filePath);
        testResult = resultBuilder.getResult(10002, 106, dataMap, null, mTestId);
        showFinalResult(testResult);

    }

    /**
     * Mirrors actionFail for the right button, but builds the Result from 10001 and 201 instead.
     */
    private void actionPass() {
        button_sdk_action_no.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
        button_sdk_action_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(), button_sdk_action_yes);
        button_sdk_action_no.setEnabled(false);
        button_sdk_action_yes.setEnabled(false);
        setButtonEnable(buttonView_sdk_next);
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_next);

        dataMap.put("File path", filePath);
        testResult = resultBuilder.getResult(10001, 201, dataMap, null, mTestId);

        showFinalResult(testResult);
    }

    /**
     * Reached from onClick only when testResult is non-null, so the listener always receives an
     * answered Result.
     */
    private void clickNext() {
        if (mListener != null) mListener.StatusDone(testResult);
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception npe) {
            npe.printStackTrace();
        }
    }
}
