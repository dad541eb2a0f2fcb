/*
 * Shows the status screen for one test. When the view is created it reads a DataProvider from the
 * "extra_input_action" argument and binds the views. After the activity is created it fills in the
 * title, the animation or icon and the instruction text, then calls the listener's
 * StatusShowResult. The result comes later through showResult, which moves to the UI thread,
 * stores it in testResult and draws the pass or fail state. Pressing next returns testResult
 * through StatusDone, but for some test ids it may first show a dialog asking the user to turn off
 * auto rotation or NFC.
 */
package com.pelritix.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

/**
 *
 * Fragment to render UI for show result of the test.
 *
 **/

public class FragmentFirstSetStatusScreen extends ParentFragment implements View.OnClickListener {
    /**
     * Set by the constructor and restored from saved state. onClick branches on this value, while
     * setupUI and loadStatusScreen branch on mDataProvider.getTestID() instead.
     */
    public int mTestId;
    public ImageView imageView_sdk_first_set_middle_icon;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_result;
    public Button buttonView_sdk_status_screen_next;
    public LinearLayout linearLayout_bottom;
    /**
     * Copied from SDKContainerActivity during setupUI. It keeps its false default when the host is
     * any other activity.
     */
    public boolean isNextEnabled = false;
    public static final String TAG = "FragmentFSStatus";
    public Context mContext;
    /**
     * Stays null until a showResult runnable runs on the UI thread. Both clickNext and the info
     * dialog use whatever is stored at that moment.
     */
    public Result testResult;
    public LottieAnimationView animationView;
    public ImageButton info_icon_btn;

    /**
     * constructor.
     *
     * @param testId test type id for test
     */
    public FragmentFirstSetStatusScreen(int testId) {
        // The id is also written to the saved state, because the system rebuilds the fragment with
        // the no-argument constructor, which leaves mTestId at 0.
        this.mTestId = testId;
    }

    /**
     * constructor used by the system when it recreates the fragment.
     */
    public FragmentFirstSetStatusScreen() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current mTestId is the default, so a bundle without the key leaves the value
            // unchanged.
            mTestId = savedInstanceState.getInt("mTestId", mTestId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate.
        outState.putInt("mTestId", mTestId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passing false for attach leaves attaching to the container; the view is only returned
        // here.
        View rootView = inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);
        try {
            Bundle arguments = getArguments();
            // With no arguments, mDataProvider is not assigned here. The getTestID call in
            // onActivityCreated would then throw if it is null, and that path reports through
            // fragmentError.
            if (arguments != null) {
                mDataProvider = (DataProvider) arguments.getParcelable("extra_input_action");
            }
            animationView = rootView.findViewById(R.id.animationView);
            imageView_sdk_first_set_middle_icon = rootView.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            imageView_sdk_test_result = rootView.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = rootView.findViewById(R.id.textView_sdk_test_instruction);
            info_icon_btn = rootView.findViewById(R.id.info_icon_btn);
            textView_sdk_test_result = rootView.findViewById(R.id.textView_sdk_test_result);
            buttonView_sdk_status_screen_next = rootView.findViewById(R.id.button_sdk_next);
            linearLayout_bottom = rootView.findViewById(R.id.linearLayout_bottom);

            // The host activity is kept as the context for StatusInfoProvider and the info dialog.
            mContext = getActivity();
            buttonView_sdk_status_screen_next.setOnClickListener(this);
            info_icon_btn.setOnClickListener(this);

        } catch (Exception exc) {
            // The root view is still returned after a failure, so the fragment shows a partly
            // bound layout instead of crashing.
            if (mListener != null)
                mListener.fragmentError(exc);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // This log reads mDataProvider.getTestID(). If that throws, the catch below skips both
            // setupUI and StatusShowResult.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(),
                    "onActivityCreated ", " ");
            setupUI();
            // The listener is told the screen is ready only after setupUI returns, so any result
            // it sends arrives to views that are already filled in.
            if (mListener != null)
                mListener.StatusShowResult();
        } catch (Exception exc) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", " "
                    + exc.getMessage());
            if (mListener != null)
                mListener.fragmentError(exc);
        }
    }

    /**
     * Any exception is logged and swallowed here. onActivityCreated therefore still notifies the
     * listener even if setup stops partway.
     */
    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", " ");
            JsonUtil jsonUtil=new JsonUtil();
            textView_sdk_test_title.setText(mDataProvider.getTitle());
            // A Lottie animation or a static drawable is used, depending on the provider. In the
            // static case the animation view is hidden and the image view shown.
            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                // The animation loops without end.
                animationView.setRepeatCount(ValueAnimator.INFINITE);
            } else {
                imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.GONE);
                imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
            }

            // The formatted string gets the value of getTestTimeOut(context, mTestId). Bold then
            // runs from the first "L" to the end: for the text "xx Lyy" the span covers "Lyy".
            // SPAN_EXCLUSIVE_INCLUSIVE makes text added at the end bold too.
            if (mDataProvider.getTestID() == 9001) {
                String text = String.format(getString(R.string.sdk__stress_test_statusscreen_primaryinfo),getTestTimeOut(getContext(),mTestId));
                SpannableStringBuilder spannable= new SpannableStringBuilder(text);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("L"),
                        text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                textView_sdk_test_instruction.setText(spannable);
            } else if (mDataProvider.getTestID() == 3002) {
                // The provider's info text and a fixed secondary string are separated by a blank
                // line and set as plain text, with no HTML parsing.
                textView_sdk_test_instruction.setText(mDataProvider.getInfoText() + "\n" + "\n"
                        + getResources().getString(R.string.sdk__proximity_test_instructionscreen_secondaryinfo));
            } else {
                // On API 24 and above the flags version of fromHtml is used; older devices use the
                // single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
                }
            }

            if (getActivity() instanceof SDKContainerActivity) {
                isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
            }

            //apply button shape
            jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_next);

            textView_sdk_test_title.setTag("titletext");
            updateColorConfig();
        } catch (Exception exc) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", "excep "
                    + exc.getMessage());
            exc.printStackTrace();
        }
    }


    /**
     * To Show the Result of test in status screen UI
     *
     * @param object result of the test
     */
    @Override
    public void showResult(Result object) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", "");
        try {
            // showResult may be called from any thread. If the fragment has no activity, the
            // result is dropped and testResult keeps its old value.
            if (getActivity() != null) {
                //showing result on UI should be in UI thread
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // testResult is assigned inside the runnable, so it only ever changes on
                        // the UI thread.
                        testResult = object;
                        try {
                            loadStatusScreen(testResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception exc) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", "excp "
                    + exc.getMessage());
            if (mListener != null)
                mListener.fragmentError(exc);
        }
    }

    private void clickNext() {
        // Nothing happens without a listener, for example after finishFragment has cleared it.
        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext ", "");
            if (mListener != null)
                mListener.StatusDone(testResult);
        }
    }

    private void loadStatusScreen(Result result) {
        // 0 shows the fail icon and text, and 1 shows the pass icon. Any other value leaves the
        // result views as they are, but the primary info text below is still applied.
        switch (result.getTestResult()) {
            case 0:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                // Only ids 5003 and 9001 reveal the info button, on both pass and fail.
                if (mDataProvider.getTestID() == 5003
                        || mDataProvider.getTestID() == 9001) {
                    info_icon_btn.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                if (mDataProvider.getTestID() == 5003 || mDataProvider.getTestID() == 9001) {
                    info_icon_btn.setVisibility(View.VISIBLE);
                }
                // These ids read "looks good"; every other id falls through to "nice work".
                if (mDataProvider.getTestID() == 6001
                        || mDataProvider.getTestID() == 5003
                        || mDataProvider.getTestID() == 1001
                        || mDataProvider.getTestID() == 7001
                        || mDataProvider.getTestID() == 1002
                        || mDataProvider.getTestID() == 9001
                        || mDataProvider.getTestID() == 1003
                        || mDataProvider.getTestID() == 5008
                        || mDataProvider.getTestID() == 4013) {
                    textView_sdk_test_result.setText(R.string.sdk__generic_looks_good);
                } else if (mDataProvider.getTestID() == 2001
                        || mDataProvider.getTestID() == 2009) {
                    textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                } else {
                    textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                }
                break;
            default:
                break;
        }

        try {
            // When StatusInfoProvider returns non-empty text for this result, it replaces the
            // instruction text from setupUI and is parsed as HTML. Empty text keeps the setupUI
            // instruction. The plain setText is overwritten at once by the HTML version.
            StatusInfoProvider statusInfoProvider=new StatusInfoProvider(mContext);
            if(!statusInfoProvider.getStatusPrimaryInfo(result).equals("")){
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                textView_sdk_test_instruction.setText(statusInfoProvider.getStatusPrimaryInfo(result));
                if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result),0));
                }else{
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onClick(View view) {
        // The info button opens the result dialog. Every other registered view, which here is only
        // the next button, goes through the default branch.
        if (view.getId() == R.id.info_icon_btn) {
            showGrouptestStatusResultInfoDialog();
        } else {
            switch (view.getId()) {

                default:
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "");
                    // Test 7001 always advances directly.
                    if (mTestId == 7001) {
                        clickNext();
                    } else if (mTestId==4012 ){
                        // For 4012 the turn-off dialog appears only when the user changed the
                        // setting and auto rotation is still on; otherwise it advances. Both
                        // dialog buttons also advance.
                        if(didUserChangedTheSetting("AUTO_ROTATION_SETTING")) {
                            if (checkAutoOrientationEnabled()) {
                                showRotationTurnOffDialog();
                            }
                            else {
                                clickNext();
                            }
                        } else {
                            clickNext();
                        }


                    }
                    else if (mTestId==1007) {
                        AppUtils appUtils=new AppUtils(getContext());
                        if(didUserChangedTheSetting("NFC_SETTING")) {
                            // The flag is cleared before the check. So after the user opens NFC
                            // settings from the dialog and returns, the next press goes straight
                            // to clickNext whatever the NFC state.
                            saveSettingChangeAction("NFC_SETTING",false);
                            if (appUtils.isNfcEnabled()) {
                                showNfcTurnOffDialog();
                            }
                            else {
                                clickNext();
                            }
                        } else {
                            clickNext();
                        }
                    }
                    else {
                        clickNext();
                    }
                    break;
            }
        }
    }


    private void showGrouptestStatusResultInfoDialog() {
        // Not cancelable, so only OK closes the dialog. The message is added only for non-empty
        // status text, so an empty result shows just the title.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(mDataProvider.getTitle());

        StatusInfoProvider statusInfoProvider=new StatusInfoProvider(mContext);
        if(!statusInfoProvider.getStatusPrimaryInfo(testResult).equals("")){
            alertDialog.setMessage(statusInfoProvider.getStatusPrimaryInfo(testResult));
        }

        alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Check the device auto orientation is enabled
     *
     * @return RotationAutoON whether auto rotation is on or off(true or false)
     */
    public boolean checkAutoOrientationEnabled() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkAutoOrientationEnabled", "");
        boolean RotationAutoON = false;
        try {
            // 0 is the default when the setting is absent, and only the value 1 counts as on. A
            // failed read also leaves the result false.
            int autoRotationON = Settings.System.getInt(requireActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            if (autoRotationON == 1) {
                RotationAutoON = true;
            }
        } catch (Exception excep) {
            excep.printStackTrace();
        }
        return RotationAutoON;
    }

    public final void showRotationTurnOffDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        // Neither back nor an outside tap closes the dialog. Both buttons dismiss it and advance,
        // so the user cannot stay on this screen once it appears.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.sdk__auto_rotation_test_alert_title_turn_off_auto_rotation));
        alertDialog.setMessage(getString(R.string.sdk__auto_rotation_test_alert_message_turn_off_auto_rotation));
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clickNext();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clickNext();
            }
        });
        final AlertDialog dialog=alertDialog.create();
        dialog.show();
        // Colors are applied after show(), because AlertDialog creates its buttons only when it is
        // shown.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);

    }

    public final void showNfcTurnOffDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.sdk__nfc_test_alert_title_turn_off_nfc));
        alertDialog.setMessage(getString(R.string.sdk__nfc_test_alert_message_turn_off_nfc));
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                // The settings button only opens the system NFC settings with request code 1 and
                // does not advance. Skip advances at once.
                startActivityForResult(intent,1);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clickNext();
            }
        });
        final AlertDialog dialog=alertDialog.create();
        dialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    @Override
    public void finishFragment() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");
        try {
            // Text-to-speech is stopped, and mListener is cleared so later clicks and errors no
            // longer reach the listener.
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
