/*
 * Shows a test's status screen on a watch, first with the test's title, icon or Lottie animation
 * and instructions, then with a pass or fail mark once the result arrives. onCreateView reads a
 * DataProvider from the "extra_input_action" argument and binds the views. onActivityCreated fills
 * them in and asks the listener for the result with StatusShowResult. The listener then calls
 * showResult, which stores the Result on the UI thread and redraws the screen. Next hands the
 * stored result to the listener's StatusDone, but for test ids 4012 and 1007 it may first show a
 * dialog asking the user to turn off a device setting. mListener and mDataProvider come from
 * ParentFragment, and finishFragment sets mListener to null, after which Next no longer reports
 * anything.
 */
package com.pelritix.watch.fragment.status;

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
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

public class FragmentFirstSetStatusScreenWatch extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragmentFSStatus";
    /**
     * Set from getActivity in onCreateView. It is used for StatusInfoProvider and the info dialog,
     * so it is null before the view exists.
     */
    public Context mContext;
    public LottieAnimationView animationView;
    public ImageView imageView_sdk_first_set_middle_icon;
    public ImageView imageView_sdk_test_result;
    public ImageButton info_icon_btn;
    public TextView textView_sdk_test_title, textView_sdk_test_result;
    public TextView textView_sdk_test_instruction;
    public Button buttonView_sdk_status_screen_next;
    /**
     * Null until the showResult runnable runs. clickNext passes it on unchanged, so pressing Next
     * before a result arrives reports null.
     */
    public Result testResult;
    public LinearLayout linearLayout_bottom;
    /**
     * Copied from SDKContainerActivity in setupUI. With any other host activity it stays false.
     */
    public boolean isNextEnabled = false;
    /**
     * Only onClick reads this, to choose its setting checks. setupUI and loadStatusScreen use
     * mDataProvider.getTestID() instead. The no-arg constructor leaves it at 0, so none of
     * onClick's special branches apply.
     */
    public final int mTestId;

    /**
     * The platform recreates fragments through this constructor, so a recreated instance has
     * mTestId 0.
     */
    public FragmentFirstSetStatusScreenWatch() {
        this(0);
    }

    public FragmentFirstSetStatusScreenWatch(int testId) {
        mTestId = testId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View myView = inflater.inflate(R.layout.watch_sdk__status_fragment_set_one, container, false);
        try {
            Bundle arg = getArguments();
            if (arg != null) {
                // Without arguments, mDataProvider keeps its previous value. The first dereference
                // in onActivityCreated then throws, and that exception is reported through
                // fragmentError.
                mDataProvider = (DataProvider) arg.getParcelable("extra_input_action");
            }
            animationView = myView.findViewById(R.id.animationView);
            imageView_sdk_first_set_middle_icon = myView.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            imageView_sdk_test_result = myView.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = myView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = myView.findViewById(R.id.textView_sdk_test_instruction);
            info_icon_btn = myView.findViewById(R.id.info_icon_btn);

            textView_sdk_test_result = myView.findViewById(R.id.textView_sdk_test_result);
            buttonView_sdk_status_screen_next = myView.findViewById(R.id.button_sdk_next);
            linearLayout_bottom = myView.findViewById(R.id.linearLayout_bottom);
            mContext = getActivity();
            buttonView_sdk_status_screen_next.setOnClickListener(this);
            info_icon_btn.setOnClickListener(this);

        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return myView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The log tag includes the test id, so a missing data provider fails here and goes to
            // the catch below.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", " ");
            setupUI();
            if (mListener != null) {
                // The result comes back later through showResult, so by then setupUI has already
                // filled the base screen.
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", " " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    /**
     * Exceptions are only logged and never reach the listener. A failure part-way leaves the
     * remaining views as the layout defines them.
     */
    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", " ");
            JsonUtil jsonUtil = new JsonUtil();
            textView_sdk_test_title.setText(mDataProvider.getTitle());
            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                // The animation loops until the view goes away or the result screen changes it.
                animationView.setRepeatCount(LottieDrawable.INFINITE);
            } else {
                imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.GONE);
                imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
            }

            // For 9001 the time-out is formatted into the message, and everything from the first
            // capital L to the end is made bold. For example, if the first L is at index 20 of a
            // 50-character message, characters 20 to 49 are bold. With no L the start is -1,
            // setSpan throws, and the catch skips the rest of setup.
            if (mDataProvider.getTestID() == 9001) {
                String message = String.format(getString(R.string.sdk__stress_test_statusscreen_primaryinfo), getTestTimeOut(getContext(), mTestId));
                SpannableStringBuilder spannable = new SpannableStringBuilder(message);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf("L"), message.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                textView_sdk_test_instruction.setText(spannable);
            } else if (mDataProvider.getTestID() == 3002) {
                // For 3002 the info text is joined with a second paragraph as plain text and is
                // not parsed as HTML.
                textView_sdk_test_instruction.setText(mDataProvider.getInfoText() + "\n\n" + getResources().getString(R.string.sdk__proximity_test_instructionscreen_secondaryinfo));
            } else if (android.os.Build.VERSION.SDK_INT >= 24) {
                // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                // we are using this flag to give a consistent behaviour
                textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
            }
            if (getActivity() instanceof SDKContainerActivity) {
                isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
            }


            // Styles the Next button, and updateColorConfig then applies the configured colours to
            // the screen.
            jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_next);

            textView_sdk_test_title.setTag("titletext");
            updateColorConfig();
        } catch (Exception exe) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", "excep " + exe.getMessage());
            exe.printStackTrace();
        }
    }

    @Override
    public void showResult(Result testResult) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", "");
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is stored before the redraw, so Next and the info dialog still
                        // see the result if loadStatusScreen throws.
                        FragmentFirstSetStatusScreenWatch.this.testResult = testResult;
                        try {
                            loadStatusScreen(FragmentFirstSetStatusScreenWatch.this.testResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }


    private void clickNext() {
        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext ", "");
            if (mListener != null) {
                mListener.StatusDone(testResult);
            }
        }
    }

    /**
     * Test result 0 shows the fail mark and 1 the pass mark. Any other value leaves the mark and
     * its text as they were but still updates the instruction text.
     */
    private void loadStatusScreen(Result testResult) {

        int testValue = testResult.getTestResult();
        switch (testValue) {
            case 0: // fail
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                // The info button appears only for tests 5003 and 9001, whether they pass or fail.
                if (mDataProvider.getTestID() == 5003 || mDataProvider.getTestID() == 9001) {
                    info_icon_btn.setVisibility(View.VISIBLE);
                }
                break;
            case 1: // pass
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);

                if (mDataProvider.getTestID() == 5003 || mDataProvider.getTestID() == 9001) {
                    info_icon_btn.setVisibility(View.VISIBLE);
                }

                // These ids get the "looks good" text. Every other passing id gets "nice work",
                // since the remaining two branches set the same string.
                if (mDataProvider.getTestID() == 6001 ||
                        mDataProvider.getTestID() == 5003 ||
                        mDataProvider.getTestID() == 1001 ||
                        mDataProvider.getTestID() == 7001 ||
                        mDataProvider.getTestID() == 1002 ||
                        mDataProvider.getTestID() == 9001 ||
                        mDataProvider.getTestID() == 1003 ||
                        mDataProvider.getTestID() == 5008 ||
                        mDataProvider.getTestID() == 4013) {
                    textView_sdk_test_result.setText(R.string.sdk__generic_looks_good);
                } else if (mDataProvider.getTestID() == 2001 ||
                        mDataProvider.getTestID() == 2009) {
                    textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                } else {
                    textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                }
                break;
        }

        try {
            // A non-empty primary info replaces the instruction text that setupUI set. An empty
            // one leaves that text in place.
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            if (!statusInfoProvider.getStatusPrimaryInfo(testResult).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                textView_sdk_test_instruction.setText(statusInfoProvider.getStatusPrimaryInfo(testResult));
                // The plain text set just above is replaced at once with the HTML-parsed version,
                // which uses legacy mode on API 24 and later.
                if (Build.VERSION.SDK_INT >= 24) {
                    // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                    // we are using this flag to give a consistent behaviour
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(testResult), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(testResult)));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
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

    /**
     * Stops text-to-speech and drops the listener. Later clickNext or error paths then skip their
     * listener calls.
     */
    @Override
    public void finishFragment() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");
        try {
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The info button opens the result dialog. Any other click, here the Next button, runs the
        // checks below.
        if (view.getId() == R.id.info_icon_btn) {
            showGrouptestStatusResultInfoDialog();
        } else {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "");
            /* do auto check condition based on system setting */
            if (mTestId == 7001) {
                clickNext();
            } else if (mTestId == 4012) { // check if the user changed the system setting to receive the alert
                // 4012 prompts only if the auto-rotation change was recorded and rotation is still
                // on. Unlike the NFC branch, the recorded flag is not cleared here.
                if (didUserChangedTheSetting("AUTO_ROTATION_SETTING")) { // check if the auto rotation setting is enabled or disabled
                    if (checkAutoOrientationEnabled()) {
                        showRotationTurnOffDialog();
                    } else {
                        clickNext();
                    }
                } else {
                    clickNext();
                }
            } else if (mTestId == 1007) {
                AppUtils appUtils = new AppUtils(getContext());
                if (didUserChangedTheSetting("NFC_SETTING")) {
                    // The flag is cleared before the NFC check. After the user comes back from
                    // settings, the next press of Next goes straight to clickNext.
                    saveSettingChangeAction("NFC_SETTING", false);
                    if (appUtils.isNfcEnabled()) {
                        showNfcTurnOffDialog();
                    } else {
                        clickNext();
                    }
                } else {
                    clickNext();
                }
            } else {
                clickNext();
            }
        }
    }

    /**
     * Reads testResult as it is now, so before a result arrives the primary info is looked up with
     * null.
     */
    private void showGrouptestStatusResultInfoDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext , R.style.AlertDialogStyle);
        // The dialog cannot be cancelled, so only OK closes it.
        dialog.setCancelable(false);
        dialog.setTitle(mDataProvider.getTitle());
        StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
        if (!statusInfoProvider.getStatusPrimaryInfo(testResult).equals("")) {
            dialog.setMessage(statusInfoProvider.getStatusPrimaryInfo(testResult));
        }
        dialog.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();


            }
        });
        dialog.show();
    }
    /**
     * ACCELEROMETER_ROTATION is 1 when auto-rotate is on, and the value defaults to 0 when
     * missing. Any exception, such as requireActivity on a detached fragment, returns false, and
     * the caller then continues with clickNext.
     */
    public boolean checkAutoOrientationEnabled() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkAutoOrientationEnabled", "");
        try {
            if (Settings.System.getInt(requireActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both buttons close the dialog and continue, so the dialog only tells the user and never
     * blocks progress.
     */
    private void showRotationTurnOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__auto_rotation_test_alert_title_turn_off_auto_rotation));
        builder.setMessage(getString(R.string.sdk__auto_rotation_test_alert_message_turn_off_auto_rotation));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                dialog.dismiss();
                clickNext();
            }
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                clickNext();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The colours are applied after show because the dialog's buttons are created only when it
        // is shown.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    private void showNfcTurnOffDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__nfc_test_alert_title_turn_off_nfc));
        builder.setMessage(getString(R.string.sdk__nfc_test_alert_message_turn_off_nfc));
        // Settings opens the NFC settings with request code 1 and does not call clickNext. The
        // user must press Next again, and because the flag was cleared, that press continues.
        builder.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                final Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivityForResult(intent, 1);
            }
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                clickNext();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }
}
