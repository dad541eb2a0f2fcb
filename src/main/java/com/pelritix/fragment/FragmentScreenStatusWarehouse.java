/*
 * Asks the user to judge a test by hand, showing the test's title and a looping animation from the
 * data provider, an optional HTML instruction, pass and fail buttons, and skip and repeat actions.
 * onCreateView reads the DataProvider from the arguments and routes all four clickable views to
 * onClick. onActivityCreated then builds the screen in setupUI and tells the listener through
 * StatusShowResult. A pass or fail click builds a Result with ResultBuilder and hands it to the
 * listener's StatusDone, skip calls actionSkip(117) and repeat calls actionRepeat; finishFragment
 * stops text-to-speech and drops the listener, after which clicks do nothing.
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.providers.StatusInfoProvider;

/**
 * A {@link ParentFragment} subclass in which the user confirms whether a test passed or failed.
 */
public class FragmentScreenStatusWarehouse extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FSStatusWarehouse";
    public final int REQUEST_SPEECH_RECOGNIZER = 3000;

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public LottieAnimationView animationView;
    public TextView textView_repeat;
    public Button button_warehouse_sdk_fail;
    public Button button_warehouse_sdk_pass;
    public TextView textView_sdk_skip;
    public Result testResult;
    /**
     * Created in the constructor, so it is ready before onCreateView and setupUI use it to style
     * the buttons and decide whether skip is visible.
     */
    public JsonUtil jsonUtil;


    public FragmentScreenStatusWarehouse() {
        jsonUtil = new JsonUtil();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragView = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_three, container, false);

        try {
            Bundle args = getArguments();
            if (args != null) {
                // Assigns the inherited mDataProvider field; without arguments nothing is assigned
                // here, and the later calls that read it in onActivityCreated fail into
                // fragmentError.
                mDataProvider = (DataProvider) args.getParcelable("extra_input_action");

            }

            textView_sdk_test_title = (TextView) fragView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) fragView.findViewById(R.id.textView_sdk_test_instruction);
            animationView = (LottieAnimationView) fragView.findViewById(R.id.animationView);
            textView_repeat = (TextView) fragView.findViewById(R.id.textView_sdk_repeat);
            button_warehouse_sdk_fail = (Button) fragView.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_sdk_pass = (Button) fragView.findViewById(R.id.button_warehouse_result_sdk_pass);
            textView_sdk_skip = (TextView) fragView.findViewById(R.id.textView_sdk_skip);


            // The fragment handles all four clicks itself and tells them apart by view id in
            // onClick.
            button_warehouse_sdk_fail.setOnClickListener(this);
            button_warehouse_sdk_pass.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);
            textView_repeat.setOnClickListener(this);

        } catch (Exception ex) {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
        return fragView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            // Reading the test id throws if mDataProvider is null, and that exception is reported
            // through fragmentError like any other setup error.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated", "");
            setupUI();
            if (mListener != null) {
                // Reached only if setupUI completed without throwing.
                mListener.StatusShowResult();
            }
        } catch (Exception ex) {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }

    private void setupUI() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
        animationView.setAnimation(mDataProvider.getDrawableID());
        // INFINITE makes the animation loop without end once it plays.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        // INVISIBLE hides the repeat action but keeps its space in the layout; only test 7003
        // makes it visible again below.
        textView_repeat.setVisibility(View.INVISIBLE);
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_pass, button_warehouse_sdk_fail);
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        } else {
            textView_sdk_skip.setVisibility(View.VISIBLE);
        }
        if (mDataProvider.getTestID() == 7003) {
            textView_repeat.setVisibility(View.VISIBLE);
        }

        // The confirmation text depends on both the test id and the execution mode that JsonUtil
        // reports.
        int mode = new JsonUtil().getExecutionMode(getActivity());
        try {
            StatusInfoProvider provider = new StatusInfoProvider(getActivity());
            // An empty message leaves the instruction view as the layout defines it. A non-empty
            // one is shown and parsed as HTML, using the flagged fromHtml on Android N and later
            // and the older one-argument form before that.
            if (!provider.getUserConfirmationMessage(mDataProvider.getTestID(), mode).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(provider.getUserConfirmationMessage(mDataProvider.getTestID(), mode), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(provider.getUserConfirmationMessage(mDataProvider.getTestID(), mode)));
                }
            }
        } catch (Exception e) {
            // Failures while loading the message are only printed, so the rest of setupUI's work
            // stands and onActivityCreated still reaches StatusShowResult.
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

    @Override
    public void showResult(Result result) {

    }

    @Override
    public void onClick(View v) {
        // Every branch does nothing while mListener is null, as it is after finishFragment.
        if (v.getId() == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip");
                mListener.actionSkip(117);
            }
        } else if (v.getId() == R.id.button_warehouse_result_sdk_fail) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail");
                // The chosen button gets its selected look with white text before JsonUtil
                // reshapes it, then a Result is built from the values 0 and 106 for the current
                // test id.
                button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);

                testResult = new ResultBuilder().getResult(0, 106, null, null, mDataProvider.getTestID());
                clickNext();
            }
        } else if (v.getId() == R.id.button_warehouse_result_sdk_pass) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_pass");
                button_warehouse_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
                button_warehouse_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_pass);
                // Mirrors the fail branch, building the Result from the values 1 and 201 instead.
                testResult = new ResultBuilder().getResult(1, 201, null, null, mDataProvider.getTestID());
                clickNext();
            }
        } else if (v.getId() == R.id.textView_sdk_repeat) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "click on repeat button");
                // Only reachable for test 7003, since an invisible view receives no clicks, and
                // only until clickNext disables it.
                mListener.actionRepeat();
            }
        }
    }

    private void clickNext() {
        // Disabling repeat first keeps a repeat click from following a verdict already handed to
        // the listener.
        textView_repeat.setEnabled(false);

        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext ", "");
            // testResult was set by the clicked branch just before this call.
            mListener.StatusDone(testResult);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "");
            // Speech is stopped before the listener is dropped; any exception is only printed, so
            // the caller is not interrupted.
            dismissTextToSpeech();
            mListener = null;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
