/*
 * Shows the status step of a neutral face ID check, where the user answers Yes or No and then
 * confirms with Next. In onClick, Yes fails the test and No passes it. Setup fills the title and
 * instruction from the parcelable in the arguments and keeps Next disabled. A result can also come
 * from the listener through showResult, which accepts only 0 or 1; either way loadStatusScreen
 * paints pass or fail. Next normally sends StatusDone, but if the NEUTRAL_FACE_ID_SETTING flag
 * reports a change it first shows a dialog that opens system settings, and popShown with isPause
 * carries that detour across onPause and onResume so the check runs again on return.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.providers.StatusInfoProvider;

/**
 * Implements OnClickListener itself, so all four clickable views share one handler that dispatches
 * on view id.
 */
public class FragmentNeutralFaceIDStatusScreen extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragNeutFStatus";

    /**
     * Set once at construction; the no-argument constructor passes 0.
     */
    public final int mTestId;
    public TextView textView_sdk_test_title,textView_sdk_test_result;
    public TextView textView_sdk_test_instruction,textView_repeat;
    public Button button_sdk_next;
    public ImageView imageView_sdk_test_result;
    /**
     * Null until a result comes from showResult, passTest or failTest; onClick uses null to choose
     * between clickNext and the confirmation dialog.
     */
    public Result testResult;
    public Context mContext;
    public Button btnNo, btnYes;
    /**
     * Set true only after the settings screen was started from the face ID dialog; together with
     * isPause it tells onResume that the user is coming back from there.
     */
    public Boolean popShown = false;
    /**
     * Set by every onPause and cleared only in onResume, and only when popShown is also true.
     */
    public boolean isPause = false;

    /**
     * The framework re-creates fragments through the public no-argument constructor, which leaves
     * mTestId at 0.
     */
    public FragmentNeutralFaceIDStatusScreen() {
        this(0);
    }

    public FragmentNeutralFaceIDStatusScreen(int mTestId) {
        this.mTestId = mTestId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_one,
                container, false);

        try {
            Bundle bundle = this.getArguments();

            // If the arguments lack extra_input_action, mDataProvider is left unchanged here, and
            // setupUI reads it without a null check.
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            //view access --> id
            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            mContext = getActivity();
            button_sdk_next.setOnClickListener(this);
            textView_repeat = view.findViewById(R.id.textView_sdk_repeat);
            textView_repeat.setText(R.string.sdk__generic_test_repeat);
            textView_repeat.setOnClickListener(this);

            // The right-hand action button is labelled No and passes the test in onClick; the left
            // one, labelled Yes, fails it.
            btnNo = view.findViewById(R.id.button_sdk_action_right);
            btnNo.setText(R.string.sdk__generic_no);
            btnNo.setTextColor(getResources().getColor(R.color.primary_color));
            btnNo.setOnClickListener(this);

            btnYes = view.findViewById(R.id.button_sdk_action_left);
            btnYes.setText(R.string.sdk__generic_yes);
            btnYes.setOnClickListener(this);

        }catch (Exception e){
            e.printStackTrace();
            if(mListener !=null) mListener.fragmentError(e);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "");
            // setupUI needs the views found in onCreateView. The listener is told only after setup
            // succeeds; otherwise the exception skips StatusShowResult and goes to fragmentError.
            setupUI();
            if(mListener !=null) mListener.StatusShowResult();
        }catch (Exception e){
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "Exception "+ e.getMessage());
            if(mListener !=null) mListener.fragmentError(e);
        }
    }

    private void setupUI() {


        // The result icon stays hidden until loadStatusScreen chooses pass or fail.
        imageView_sdk_test_result.setVisibility(View.INVISIBLE);

        //Title set
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // Next stays disabled until a result is loaded.
        setButtonDisable(button_sdk_next);
        textView_sdk_test_title.setText(mDataProvider.getTitle());

        JsonUtil jsonUtil = new JsonUtil();
        int executionMode = jsonUtil.getExecutionMode(getActivity());

        // These tags start as yesnobutton; loadStatusScreen and passTest later replace them with
        // selected once a choice is made.
        btnYes.setTag("yesnobutton");
        btnNo.setTag("yesnobutton");
        button_sdk_next.setTag("yesnobutton");


        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);

            // The instruction is shown only when the provider returns a non-empty message for this
            // test ID and execution mode. An exception here leaves the instruction as laid out and
            // does not stop the rest of setup.
            if (!statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // From API 24 the flagged Html.fromHtml overload is used; older releases only have
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(),executionMode),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(),executionMode)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }


    /**
     * Can be called from any thread, so the work is posted to the UI thread. A null response, or
     * one whose result is not 0 or 1, is ignored, and nothing happens when the fragment has no
     * activity.
     */
    @Override public void showResult(Result response) {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", " ");
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( response !=null &&
                                (response.getTestResult()==1 || response.getTestResult()==0))
                        {
                            testResult = response;
                            try {
                                loadStatusScreen(testResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }catch (Exception e){
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", "Exception "+ e.getMessage());
            if(mListener !=null) mListener.fragmentError(e);
        }
    }

    /**
     * When the stored setting flag reports a change, the face ID dialog is shown instead of
     * finishing; otherwise the current result is sent to StatusDone.
     */
    private void clickNext() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext ", " ");
        if (didUserChangedTheSetting("NEUTRAL_FACE_ID_SETTING")) {
            showFaceIdRemoveDialog();
        } else {
            if(mListener !=null) mListener.StatusDone(testResult);
        }
    }


    /**
     * Result 0 shows the fail icon and fail text and leaves Yes highlighted and enabled. Result 1
     * shows the pass icon and nice-work text and leaves No highlighted and enabled. Any other
     * value skips the switch but still tags Next and reloads the status text and colours.
     */
    private void loadStatusScreen(Result result) {
        Log.e("DSDK-7059","loadStatusScreen result "+result.toJSON());

        //Re-set some screen components.

        int testResult = result.getTestResult();

        switch (testResult) {
            case 0:
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_repeat.setVisibility(View.INVISIBLE);
                // Next becomes usable for both outcomes.
                button_sdk_next.setEnabled(true);
                setButtonEnable(button_sdk_next);

                btnYes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                btnYes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                JsonUtil jsonUtil = new JsonUtil();
                jsonUtil.setButtonShape(getContext(),btnYes);

                btnYes.setEnabled(true);
                btnNo.setEnabled(false);
                btnYes.setTag("selected");
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;
            case 1:
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_repeat.setVisibility(View.INVISIBLE);
                button_sdk_next.setEnabled(true);
                setButtonEnable(button_sdk_next);

                btnNo.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                btnNo.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                JsonUtil jsonUtil1 = new JsonUtil();
                jsonUtil1.setButtonShape(getContext(),btnNo);

                btnNo.setEnabled(true);
                btnYes.setEnabled(false);
                btnNo.setTag("selected");
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                break;
        }
        button_sdk_next.setTag("selected");
        //Status info loader
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // The instruction is replaced by the result-specific info only when that info is
            // non-empty; otherwise the setup message stays.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the background and text colour changes above.
        updateColorConfig();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the fragment left the foreground, for example when the settings screen opens.
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        //-- If returning from the settings page opened by the popup, perform the check again
        if (isPause && popShown) {
            isPause = false;
            popShown = false;
            performCheck();
        }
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
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Example: tapping the left (Yes) button runs failTest, which builds result 0 and so takes
        // case 0 in loadStatusScreen.
        if (viewId == R.id.button_sdk_action_left) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_sdk_action_left-->fail");
            failTest();
        } else if (viewId == R.id.button_sdk_action_right) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_sdk_action_right-->pass");
            passTest();
        } else if (viewId == R.id.textView_sdk_repeat) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_repeat");
                mListener.actionRepeat();
            }
        } else if (viewId == R.id.button_sdk_next) {
            // Without a result, Next opens the confirmation dialog instead of finishing the step.
            if(testResult!=null){
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_sdk_next");
                    clickNext();
                }else{
                    showUserConfirmationDialog();
                }
        }
    }


    /**
     * Yes fails the test, and No only closes the dialog, leaving the screen waiting. Skip is added
     * only when isSkipVisible is true and reports code 117 to the listener. setCancelable(false)
     * forces the user to pick one of these buttons.
     */
    public void showUserConfirmationDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),
                R.style.AlertDialogStyle);

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(mDataProvider.getConfirmDialogTitle());
        alertDialogBuilder.setMessage(mDataProvider.getConfirmDialogMessage());

        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            failTest();
        });

        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isSkipVisible(getContext())) {
            alertDialogBuilder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();

                if(mListener !=null) mListener.actionSkip(117);
            });
        }

        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alert = alertDialogBuilder.create();

        alert.show();
        // Dialog buttons can be fetched only after show() has created them.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);

        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alert);
    }

    /**
     * Highlights No, disables both answer buttons and builds a pass result (1, 201).
     * loadStatusScreen then takes case 1, which turns No back on and keeps Yes off.
     */
    public final void passTest() {
        btnNo.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        btnNo.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        btnNo.setTag("selected");
        JsonUtil jsonUtil = new JsonUtil();
        jsonUtil.setButtonShape(getContext(),btnNo);

        btnNo.setEnabled(false);
        btnYes.setEnabled(false);
        textView_repeat.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);
        testResult = new ResultBuilder().getResult(1, 201, null, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }

    /**
     * Builds a fail result (0, 106). loadStatusScreen then takes case 0, which turns Yes back on
     * and keeps No off.
     */
    public final void failTest() {
        btnYes.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        btnYes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        JsonUtil jsonUtil = new JsonUtil();
        jsonUtil.setButtonShape(getContext(),btnYes);

        textView_repeat.setVisibility(View.INVISIBLE);
        button_sdk_next.setEnabled(true);
        btnYes.setEnabled(false);
        btnNo.setEnabled(false);

        testResult = new ResultBuilder().getResult(0, 106, null, null, mDataProvider.getTestID());
        loadStatusScreen(testResult);
    }

    /**
     * Re-runs the Next logic: if the setting flag still reports a change the dialog appears again,
     * otherwise StatusDone is sent.
     */
    private void performCheck() {
        clickNext();
    }

    private void showFaceIdRemoveDialog() {

        if (getActivity() != null) {

            // The key tested by clickNext is stored as false before the dialog shows, so the
            // re-check after returning from settings, or after Skip, reads that stored value.
            saveSettingChangeAction("NEUTRAL_FACE_ID_SETTING", false);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setCancelable(false);

            //show setting page and wait
            alertDialogBuilder.setTitle(getString(R.string.sdk__android_faceid_test_alert_title_please_remove_the_face));
            alertDialogBuilder.setMessage(getString(R.string.sdk__android_faceid_test_alert_message_please_remove_the_face));
            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // FLAG_ACTIVITY_NEW_TASK starts Settings as its own task. popShown
                                // is set only after startActivity returns, so a failed launch
                                // keeps onResume from re-checking.
                                Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
                                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(myIntent);
                                popShown = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                popShown = false;
                                if(mListener !=null) mListener.fragmentError(e);
                            }
                        }
                    });

            JsonUtil jsonUtil = new JsonUtil();
            if (jsonUtil.isSkipVisible(getContext())) {
                alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Skip here does not skip the test; it re-runs clickNext.
                                performCheck();
                            }
                        }
                );
            }
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alert);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
