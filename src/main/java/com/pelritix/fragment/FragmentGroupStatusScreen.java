/*
 * Shows the outcome of a grouped device test. onCreateView reads a DataProvider from the fragment
 * arguments and binds the views, then onActivityCreated fills in the title, instructions and
 * artwork and asks the listener for a result through StatusShowResult. The listener answers
 * through showResult, which moves to the UI thread, stores the Result in the shared field and
 * draws a pass, indeterminate or fail state. Pressing next checks a stored fold_state preference
 * and the static screen state, then either reports the stored result through StatusDone or shows a
 * dialog asking for the folded posture.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

/**
 * The fragment is itself the click listener, so the next and info buttons both arrive in onClick,
 * which tells them apart by view id.
 */
public class FragmentGroupStatusScreen extends ParentFragment implements View.OnClickListener  {

    public static final String TAG = "FragmentGroupStatus";
    /**
     * Taken from the hosting activity in onCreateView; StatusInfoProvider and the info dialog
     * builder use it.
     */
    public Context mContext;
    /**
     * Cached from the DataProvider and passed to updateResult and isValidResultPresent.
     */
    public int mTestId;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public ImageView imageView_sdk_test_result;
    public ImageView imageView_sdk_first_set_middle_icon;
    public TextView textView_sdk_test_result;
    public Button buttonView_sdk_status_screen_next;
    public ImageButton info_icon_btn;
    /**
     * Copied from the host in setupUI only when the host is an SDKContainerActivity; otherwise it
     * stays false.
     */
    public boolean isNextEnabled = false;
    /**
     * One-way latch set in clickNext, so repeated next taps call StatusDone at most once per
     * fragment instance.
     */
    public boolean isResultSent = false;
    public boolean isNextButtonPressed = false;
    /**
     * Last Result delivered through showResult; it is null until then, and clickNext and the info
     * dialog use whatever has arrived.
     */
    public Result result;
    public int mExecutionFlow = 0;
    public LottieAnimationView animationView;
    public long endTime = 0;
    public long duration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);
        try {
            Bundle args = this.getArguments();
            if (args != null) {
                // Without arguments the provider is not assigned here, and any exception later in
                // this block goes to the listener's fragmentError instead of failing view
                // creation.
                mDataProvider = (DataProvider) args.getParcelable("extra_input_action");
            }
            animationView = root.findViewById(R.id.animationView);
            imageView_sdk_first_set_middle_icon = root.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            imageView_sdk_test_result = root.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = root.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = root.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = root.findViewById(R.id.textView_sdk_test_result);
            buttonView_sdk_status_screen_next = root.findViewById(R.id.button_sdk_next);
            info_icon_btn = root.findViewById(R.id.info_icon_btn);
            // The next button gets the selected background and white text from the start, whatever
            // the result.
            buttonView_sdk_status_screen_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
            buttonView_sdk_status_screen_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            buttonView_sdk_status_screen_next.setOnClickListener(this);
            info_icon_btn.setOnClickListener(this);
            mTestId = mDataProvider.getTestID();
            mContext = getActivity();
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "initSelf ", "FOLD_LOG testID: "+mTestId);
        } catch (Exception ex) {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
        return root;
    }

    /**
     * @param savedInstanceState invoke on activity created
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Views are filled before StatusShowResult, so the listener's answer through
            // showResult finds the title, instructions and artwork already in place.
            setupUI();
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
     * Initialize the views of the UI
     */
    private void setupUI() {
        try {
            JsonUtil fontUtil = new JsonUtil();
            // Update textviews text

            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "setupUI ", "FOLD_LOG LibConstants.SCREEN_STATE: "+LibConstants.SCREEN_STATE);

            // In the FLAT state the provider's Lottie animation loops without end; in any other
            // state the animation is hidden and a static foldable-closed image takes its place.
            if (LibConstants.SCREEN_STATE == "FLAT") {
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(LottieDrawable.INFINITE);
            }else {
                imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.GONE);
                imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk_foldable_close);
            }

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            // The two-argument Html.fromHtml exists from API 24 (N); older versions use the
            // single-argument form. Both render the provider's info text as HTML.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
            }else {
                textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
            }
            if (getActivity() instanceof SDKContainerActivity) {
                SDKContainerActivity containerActivity = (SDKContainerActivity) getActivity();
                isNextEnabled = containerActivity.isNextEnabled();
            }
            fontUtil.setButtonShape(getContext(),buttonView_sdk_status_screen_next);
            textView_sdk_test_title.setTag("titletext");
            updateColorConfig();
        } catch (Exception e){
            Log.e("ERROR","INCATCH");
            e.printStackTrace();
        }
    }

    @Override
    public void showInstructionDialog() {
        // Speech runs only when a provider exists and enables TTS, and it reads the first
        // instruction message.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    /**
     * @param testresult - The test results should be showed
     */
    @Override
    public void showResult(Result testresult) {
        try {
            if (getActivity() != null) {
                // The UI update is posted to the main thread because the listener may call in from
                // another thread; when the fragment has no activity, the result is dropped and not
                // stored.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is assigned inside the runnable, so result changes only on the
                        // UI thread.
                        result = testresult;
                        Log.e("FLOW_STATUS_ISSUE", "showResult result " + result.toJSON());
                        loadStatusScreen(result);
                    }
                });
            }
        } catch (Exception ex) {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }

    /**
     * Main navigation control
     */
    private void clickNext() {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "clickNext ", "FOLD_LOG isResultSent: "+isResultSent);
        if (mListener != null && !isResultSent) {
            LoggerSDK.getInstance().infoLogOnCloud(getActivity(), Log.INFO, TAG, "clickNext ", "  testID " + mDataProvider.getTestID());
            isResultSent = true;
            isNextButtonPressed = true;
            // Passes the stored result, which is still null if showResult never ran before the
            // tap.
            mListener.StatusDone(result);
        }
    }

    /**
     * @param res load the status screen
     */
    private void loadStatusScreen(Result res) {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "loadStatusScreen ", "FOLD_LOG result: "+res.toJSON());
        try {
            // The inherited updateResult runs first; if it throws, the error is only logged and
            // the result is still drawn.
            updateResult(res,1,mTestId);
        } catch (Exception exception){
            exception.printStackTrace();
            Log.e("FLOW_STATUS_ISSUE", "loadStatusScreen exception "+exception.getMessage());
        }
        // 1 = pass, 2 = indeterminate, 0 = fail; execution modes 1, 5 and 6 hide the info button
        switch (res.getTestResult() ) {
            case 1:

                // Example: a pass in execution mode 5 makes the info button invisible but keeps
                // its space, while mode 2 shows it. The mode is read again for each comparison.
                if (new JsonUtil().getExecutionMode(getContext()) == 1
                        ||new JsonUtil().getExecutionMode(getContext()) == 5
                        ||new JsonUtil().getExecutionMode(getContext()) == 6)
                    info_icon_btn.setVisibility(View.INVISIBLE);
                else
                    info_icon_btn.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);

                break;

            // An indeterminate result leaves the info button's visibility untouched and swaps in
            // the indeterminate instruction text, which the status-info step below may replace
            // again.
            case 2:

                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_instruction.setText(R.string.sdk__main_screen_group_indeterminate_info_text);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_indeterminate_outline_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_indeterminate);

                break;
            // A fail uses the same info-button rule as a pass. Result values other than 0, 1 and 2
            // match no case, so the result views keep their current state.
            case 0:

                if (new JsonUtil().getExecutionMode(getContext()) == 1
                        ||new JsonUtil().getExecutionMode(getContext()) == 5
                        ||new JsonUtil().getExecutionMode(getContext()) == 6)
                    info_icon_btn.setVisibility(View.INVISIBLE);
                else
                    info_icon_btn.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;

        }
        try{
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);

            // An empty primary info string keeps the instruction text chosen above. A non-empty
            // one replaces it, even in the indeterminate case, and the plain setText is
            // immediately overwritten by the HTML-rendered version.
            if(!statusInfoProvider.getStatusPrimaryInfo(res).equals("")){
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                textView_sdk_test_instruction.setText(statusInfoProvider.getStatusPrimaryInfo(res));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(res), Html.FROM_HTML_MODE_LEGACY));
                }else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(res)));
                }
            }
        }catch (Exception exception){
            // Exceptions from StatusInfoProvider are only printed, leaving the case-specific text
            // shown.
            exception.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Speech stops whenever the fragment leaves the foreground.
        dismissTextToSpeech();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissTextToSpeech();
        // With the listener cleared, later clicks or caught exceptions skip the listener instead
        // of reaching a detached host.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onClick ", "FOLD_LOG onClick next button pressed ");
        // The info button opens the dialog; any other clicked view is treated as next.
        if(view.getId() == R.id.info_icon_btn) {
            showGrouptestStatusResultInfoDialog();
        } else {
            try {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onClick ", "FOLD_LOG onClick screen state "+LibConstants.SCREEN_STATE);
                AppUtils appUtils = new AppUtils(getActivity());
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onClick ", "FOLD_LOG onClick fold state pref  "+appUtils.getPrefInt("fold_state",0) );
                // Trace: with fold_state 1 and NORMAL_DEVICE, the result is sent and the
                // preference is reset to 0. With fold_state 1 and any other state, the stored
                // result is recorded again if no valid one exists for mTestId, the fold dialog
                // appears and the preference stays 1, so the next press checks again. With
                // fold_state 0, the result is sent and 0 is written.
                if (appUtils.getPrefInt("fold_state",0) == 1) {
                    if (LibConstants.SCREEN_STATE == "NORMAL_DEVICE") {
                        clickNext();
                        appUtils.savePrefInt("fold_state", 0);

                    } else {
                        if(!isValidResultPresent(mTestId)){
                            Log.e("FLOW_STATUS_ISSUE", "onClick valid result not present ");
                            updateResult(result,1,mTestId);
                        }
                        showSensorForScreenNeedToBeInFoldState(getActivity().getString(R.string.sdk__main_screen_group_test_title));
                    }
                }else {
                    clickNext();
                    // The preference is written even when clickNext sent nothing because the latch
                    // was already set.
                    appUtils.savePrefInt("fold_state", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("FLOW_STATUS_ISSUE", "onClick exception "+e.getMessage());
            }
        }
    }
    /**
     * The dialog cannot be cancelled. It gets a message only when the primary info for the stored
     * result is non-empty, otherwise it shows just the title, and OK simply dismisses it.
     */
    private void showGrouptestStatusResultInfoDialog(){

        final AlertDialog.Builder alertb = new AlertDialog.Builder(mContext,R.style.AlertDialogStyle);
        alertb.setCancelable(false);
        String message="";

        alertb.setTitle(mDataProvider.getTitle());

        StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);

        if(!statusInfoProvider.getStatusPrimaryInfo(result).equals("")){
            message = statusInfoProvider.getStatusPrimaryInfo(result);
            alertb.setMessage(message);
        }
        alertb.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        AlertDialog alert=alertb.create();
        alert.show();
    }

    /**
     * Does nothing without an attached activity. OK only logs and closes, so the user must change
     * posture and press next again.
     */
    public void showSensorForScreenNeedToBeInFoldState(String testName) {
        if (getActivity() != null) {

            final AlertDialog.Builder alertb = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            alertb.setCancelable(false);
            String message = "";

            alertb.setTitle(testName);
            message = getActivity().getString(R.string.sdk__main_screen_group_message_device_need_folded_state);


            alertb.setMessage(message);
            alertb.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "showSensorForScreenNeedToBeInFoldState ", "FOLD_LOG Need to be fold Execution done onClick OK ");
            });
            AlertDialog alert = alertb.create();
            alert.show();

            // Button colors are applied after show(), once the dialog has built its buttons.
            SDKColorConfig sdkColorConfig= new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alert);
        }
    }

    @Override
    public void finishFragment() {
        try {
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
