/*
 * Shows an audio test's result without sound buttons, using an optional looping Lottie animation,
 * the title, instruction text, a pass/fail icon and label, and a Next button. onCreateView binds
 * the views and reads the DataProvider. onActivityCreated runs setupUI and then calls the
 * listener's StatusShowResult. The listener's later call to showResult stores the Result on the UI
 * thread and fills the result views and instruction text. Next passes the stored testResult to
 * StatusDone, and testResult is the only state shared between the result path and the click path.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;

public class FragmentAudioStatusFOHSingleFileFlow extends ParentFragment
        implements View.OnClickListener {
    public static final String TAG = "FragAudioStatusFOHSingleFileFlow";
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_title;
    public Button button_sdk_next;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    /**
     * Null until the runnable posted by showResult has run; a null result passed to showResult
     * never reaches this field.
     */
    public Result testResult;
    public Context mContext;
    public LottieAnimationView animationView;
    public LinearLayout linearLayout_bottom;
    /**
     * Only appended to TAG in log calls here; nothing in this class assigns it.
     */
    public int mTestId = 0;

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);
        // Binding failures are reported through fragmentError, but the view is still returned with
        // the remaining fields unbound.
        try {
            final Bundle b = getArguments();
            if (b != null) {
                mDataProvider = (DataProvider) b.getParcelable("extra_input_action");
            }
            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            imageView_sdk_test_result = (ImageView) view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result=(TextView)view.findViewById(R.id.textView_sdk_test_result);
            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            linearLayout_bottom=(LinearLayout) view.findViewById(R.id.linearLayout_bottom);
            mContext = getActivity();
            button_sdk_next.setOnClickListener(this);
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
            setupUI();
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "onActivityCreated ", " ");
            if (mListener != null) {
                mListener.StatusShowResult();
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "onActivityCreated ", "excp " + ex.getMessage());
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }

    private void setupUI (){
        LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                "setupUI ", "");
        JsonUtil jsonUtil = new JsonUtil();
        // getDrawableID is used as the animation resource and loops without limit. Without Lottie,
        // the animation is hidden and the bottom layout switches to WRAP_CONTENT, so it no longer
        // keeps the height set in the layout.
        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        }else {
            animationView.setVisibility(View.GONE);
            // The cast holds only when linearLayout_bottom's parent is a LinearLayout; otherwise
            // the ClassCastException reaches onActivityCreated's catch and is passed to
            // fragmentError.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout_bottom.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            linearLayout_bottom.setLayoutParams(layoutParams);
            linearLayout_bottom.requestLayout();
        }
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        // Unlike the check in FragmentAudioStatus, this replaces the instruction for the listed
        // test IDs with no multi-sound or mode condition.
        textView_sdk_test_instruction.setText(
                updateMultiSoundInstructionMessage(mDataProvider.getTestID()));
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }
    /**
     * The "multisoundoff" strings are used for 5001, 5002, 5006, 5009 and 5015, with 5006 and 5009
     * sharing the loudspeaker text; every other ID keeps the DataProvider's info text.
     */
    private String updateMultiSoundInstructionMessage(int testID) {
        String text = mDataProvider.getInfoText();
        switch (testID) {
            case 5001:
                text = getString(R.string.sdk__earpiece_test_statusscreen_primaryinfo_multisoundoff);
                break;
            case 5002:
                text = getString(R.string.sdk__headphone_test_statusscreen_primaryinfo_multisoundoff);
                break;
            case 5009:
            case 5006:
                text = getString(R.string.sdk__loudspeaker_test_statusscreen_primaryinfo_multisoundoff);
                break;
            case 5015:
                text = getString(R.string.sdk__top_speaker_test_statusscreen_primaryinfo_multisoundoff);
                break;
        }
        return text;
    }

    @Override
    public void showResult(Result result) {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "showResult ", "");
            // A null result or a missing activity is ignored silently. The catch does not cover
            // exceptions thrown later inside run().
            if (result != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testResult = result;
                        loadStatusScreen(testResult);
                    }
                });
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "showResult ", "excp " + ex.getMessage());
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }

    private void clickNext() {
        // Disabling Next before notifying stops a double tap from sending StatusDone twice.
        button_sdk_next.setEnabled(false);
        LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                "clickNext ", " ");
        if (mListener != null) {
            mListener.StatusDone(testResult);
        }
    }

    /**
     * The icon and label are set first, so they still show if building the status text fails. The
     * instruction is replaced only by non-empty status info, which is fetched again for each use.
     */
    private void loadStatusScreen(Result result) {
        updateTestResultUI(result);
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    private void updateTestResultUI(Result result) {
        updateVisibilityOFStatusUI();
        updateResultIcon(result);
    }

    private void updateResultIcon(Result result) {
        int resultData = result.getTestResult();
        // 0 = fail, 1 = pass; other values leave the result view unchanged
        switch (resultData) {
            case 0:
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;
            case 1:
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                // Unlike the other status screen, a pass here reads "looks good" rather than "nice
                // work".
                textView_sdk_test_result.setText(R.string.sdk__generic_looks_good);
                break;
        }
    }
    private void updateVisibilityOFStatusUI() {
        imageView_sdk_test_result.setVisibility(View.VISIBLE);
        textView_sdk_test_result.setVisibility(View.VISIBLE);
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
        if (view.getId() == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "onClick ", "button_sdk_next ");
            clickNext();
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mTestId,
                    "finishFragment ", "");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
