/*
 * Shows the outcome of a single test: it reads a DataProvider from the fragment arguments, fills
 * in the title, animation and button style, and then tells the listener it is ready through
 * StatusShowResult. The host later sends the result to showResult, which switches to the UI
 * thread, stores it, and shows a pass or fail icon and text along with any HTML instruction text
 * from StatusInfoProvider. The Next button hands the stored result back through StatusDone. For
 * two test ids, an info button opens a dialog with the same instruction text.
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
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;

/**
 * Status screen showing the pass/fail result of a test.
 */
public class FragmentAutoCameraStatus extends ParentFragment implements View.OnClickListener {
    /**
     * Used as the log tag in every LoggerSDK call in this class.
     */
    public static final String TAG = "FragmentACamStatus";
    public Button button_sdk_next;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_title;
    /**
     * Stays null until showResult's runnable runs, and is then read by clickNext and the info
     * dialog.
     */
    public Result testResult;
    /**
     * The hosting activity, captured in onCreateView and used to build StatusInfoProvider and the
     * AlertDialog.
     */
    public Context mContext;
    public LottieAnimationView middle_icon;
    public ImageButton info_icon_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);
        // Failures while reading arguments or finding views go to the listener, but the inflated
        // view is still returned.
        try {
            Bundle extras = getArguments();
            if (extras != null) {
                // If there are no arguments, nothing is assigned here, so reading the provider in
                // onActivityCreated throws and that catch handles it.
                mDataProvider = (DataProvider) extras.getParcelable("extra_input_action");
            }

            textView_sdk_test_title =  view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            imageView_sdk_test_result =  view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result =  view.findViewById(R.id.textView_sdk_test_result);
            info_icon_btn =  view.findViewById(R.id.info_icon_btn);
            mContext = getActivity();

            // Both buttons share this fragment's onClick, which picks the action by view id.
            button_sdk_next.setOnClickListener(this);
            info_icon_btn.setOnClickListener(this);
            middle_icon = view.findViewById(R.id.animationView);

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
            // The UI is set up before the listener is notified, so the title, animation and
            // colours are in place before a result can arrive.
            setupUI();

            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "onActivityCreated", " testId " + mDataProvider.getTestID());
            if (mListener != null) {
                // Only signals readiness, because the result itself comes back later through
                // showResult.
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        JsonUtil util = new JsonUtil();
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        util.setButtonShape(getContext(), button_sdk_next);
        // Group tests 8018 and 8019 offer an info dialog
        if(mDataProvider.getTestID()== 8018 ||
                mDataProvider.getTestID()== 8019) {
            // For every other id, the info button keeps the visibility set in the layout.
            info_icon_btn.setVisibility(View.VISIBLE);
        }

          // The provider's drawable id is given to the Lottie view as an animation resource.
          middle_icon.setAnimation(mDataProvider.getDrawableID());
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }

    @Override
    public void showResult(final Result result) {
        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "showResult", "");
            if (getActivity() != null) {
                // Views may only be touched on the UI thread. If the activity is gone, the result
                // is dropped and testResult keeps its old value.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before rendering, so Next and the info dialog later use the same
                        // result that is shown.
                        testResult = result;
                        loadStatusScreen(result);
                    }
                });
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "showResult", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void loadStatusScreen(Result result) {
        LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "loadStatusScreen","");
        // 0 shows the fail icon and text, and 1 shows the pass icon and text. Any other value,
        // such as 2, leaves both views as the layout has them, but the instruction text below is
        // still handled.
        switch (result.getTestResult()) {
            case 0:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;
            case 1:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                break;
            default:
                break;
        }
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // An empty primary info string leaves the instruction view untouched. Otherwise it is
            // shown and parsed as HTML.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // API 24 and later need the flagged fromHtml overload, and older versions use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html
                            .fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        } catch (Exception e) {
            // A failure here is only logged, so the pass or fail part already shown remains on
            // screen.
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "loadStatusScreen", "excp " + e.getMessage());
            e.printStackTrace();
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

    /**
     * Click listener.
     * @param v Button
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "onClick", "button_sdk_next");
            clickNext();
        } else if (id == R.id.info_icon_btn) {
            showGrouptestStatusResultInfoDialog();
        }
    }

    private void clickNext() {
        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "clickNext","");
            // Sends whatever testResult holds, which is null if showResult never ran. This does
            // nothing once finishFragment has cleared the listener.
            mListener.StatusDone(testResult);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "finishFragment","");
            dismissTextToSpeech();
            // With the listener cleared, later Next clicks and error reports no longer reach the
            // host.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is not cancelable, so only OK closes it. Its message is added only when the
     * primary info is non-empty, and it is set as raw text without HTML parsing, unlike the status
     * screen.
     */
    public final void showGrouptestStatusResultInfoDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(mContext,
                R.style.AlertDialogStyle);
        build.setCancelable(false);
        build.setTitle(mDataProvider.getTitle());
        StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
        if (!statusInfoProvider.getStatusPrimaryInfo(testResult).equals("")) {
            build.setMessage(statusInfoProvider.getStatusPrimaryInfo(testResult));
        }
        build.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        build.show();
    }
}
