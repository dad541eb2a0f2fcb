/*
 * Shows a status step where the user records pass or fail directly with two buttons, and either
 * choice hands a built Result to the listener through StatusDone at once. Setup fills the title,
 * an optional looping Lottie animation and an instruction text from the parcelable in the
 * arguments. showResult does nothing, the repeat link is hidden, and a skip link reports code 117
 * to the listener.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.providers.StatusInfoProvider;

public class FragmentNeutralFaceIDStatusScreenWarehouse extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragmentFSStatus";
    public Result testResult;
    public LottieAnimationView animationView;
    public TextView textView_skip, textView_sdk_test_title,
            textView_sdk_test_instruction;
    /**
     * Both buttons are disabled after the first tap, so one screen sends one result.
     */
    public Button btnFail, btnPass;

    public FragmentNeutralFaceIDStatusScreenWarehouse() {
    }

    public FragmentNeutralFaceIDStatusScreenWarehouse(int mTestId) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_three,
                container, false);

        try {
            Bundle bundle = this.getArguments();

            // If the arguments lack extra_input_action, mDataProvider is left unchanged, and
            // setupUI reads it without a null check.
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            //view access
            animationView = view.findViewById(R.id.animationView);

            textView_skip = view.findViewById(R.id.textView_sdk_skip);
            textView_skip.setOnClickListener(this);

            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);

            btnFail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            btnFail.setOnClickListener(this);

            btnPass = view.findViewById(R.id.button_warehouse_result_sdk_pass);
            btnPass.setOnClickListener(this);

            // Repeat is hidden and held only as a local, so this screen offers no repeat action.
            TextView textView_repeat = view.findViewById(R.id.textView_sdk_repeat);
            textView_repeat.setVisibility(View.INVISIBLE);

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
            // setupUI needs the views found in onCreateView; any exception skips StatusShowResult
            // and is reported through fragmentError.
            setupUI();
            if(mListener !=null) mListener.StatusShowResult();
        }catch (Exception e){
            e.printStackTrace();
            if(mListener !=null) mListener.fragmentError(e);
        }
    }

    private void setupUI() {

        textView_sdk_test_title.setText(mDataProvider.getTitle());

        // With a Lottie asset, the drawable ID is used as the animation resource and loops
        // forever; otherwise the animation view is removed from the layout with GONE.
        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            animationView.setVisibility(View.GONE);
        }

        JsonUtil jsonUtil = new JsonUtil();
        int executionMode = jsonUtil.getExecutionMode(getActivity());

        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(getActivity());

            // The instruction appears only for a non-empty confirmation message; failures are
            // printed and setup continues.
            if (!statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), executionMode).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(),executionMode),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(),executionMode)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override public void showResult(Result response) {
        //Results come from the pass/fail buttons on this screen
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
    public void onClick(View v) {
        int viewId = v.getId();
        // Clicks are routed by view id, and skip is sent only when a listener is attached.
        if (viewId == R.id.button_warehouse_result_sdk_fail) {
            failTest();
        } else if (viewId == R.id.button_warehouse_result_sdk_pass) {
            passTest();
        } else if (viewId == R.id.textView_sdk_skip) {
            if (mListener != null) mListener.actionSkip(117);
        }
    }

    /**
     * Highlights Pass, locks both buttons and sends result (1, 201) at once, with no Next step.
     */
    final private void passTest() {

        btnPass.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        btnPass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        JsonUtil jsonUtil = new JsonUtil();
        jsonUtil.setButtonShape(getContext(),btnPass);
        btnPass.setEnabled(false);
        btnFail.setEnabled(false);

        testResult = new ResultBuilder().getResult(1, 201, null, null, mDataProvider.getTestID());

        launchNextTest();
    }

    /**
     * Mirrors passTest with Fail highlighted and result (0, 106).
     */
    final private void failTest() {

        btnFail.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        btnFail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        JsonUtil jsonUtil = new JsonUtil();
        jsonUtil.setButtonShape(getContext(),btnFail);
        btnFail.setEnabled(false);
        btnPass.setEnabled(false);

        testResult = new ResultBuilder().getResult(0, 106, null, null, mDataProvider.getTestID());

        launchNextTest();
    }

    /**
     * Errors thrown by StatusDone go to fragmentError. The null check covers a listener already
     * cleared by finishFragment.
     */
    private void launchNextTest() {
        try {
            if(mListener !=null) mListener.StatusDone(testResult);
        } catch (Exception e) {
            if(mListener !=null) mListener.fragmentError(e);
        }
    }

    @Override
    public void finishFragment() {
        // Drops the listener after stopping speech, so later taps cannot report results.
        try {
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
