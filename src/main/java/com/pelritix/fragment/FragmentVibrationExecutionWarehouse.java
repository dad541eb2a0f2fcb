/*
 * Runs a manual vibration test screen where the user judges the result and taps pass, fail, repeat
 * or skip. onCreateView inflates the layout, reads a DataProvider from the "extra_input_action"
 * argument and routes those four controls to onClick. onActivityCreated fills the UI from the
 * provider, then either asks mListener for permissions or starts the test through
 * showInstructionDialog. The test is a TestClass built by RunLogicBuilder from the provider's test
 * ID. Every user outcome terminates that test before reporting a code to mListener, and
 * finishFragment drops both the test and the listener.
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
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.ui.SDKContainerActivity;

/**
 * One instance owns at most one running TestClass at a time, held in testLogicClass, which every
 * terminate path and the repeat path go through.
 */
public class FragmentVibrationExecutionWarehouse extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragVibratExecWH";
    public TestClass testLogicClass;
    public LottieAnimationView animationView;
    public Button button_warehouse_result_sdk_pass, button_warehouse_result_sdk_fail;
    public TextView button_replay_sound;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_test_result, textView_warehouse_sdk_skip;
    public boolean isNextEnabled = false;
    /**
     * Starts true but is always overwritten in setupUI by getLoopValue for the current test ID;
     * when true the repeat control is hidden.
     */
    public boolean isLoop = true;
    public boolean isExecutionDone = false;
    public boolean isResultSent = false;
    public JsonUtil jsonUtil = new JsonUtil();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_three, container, false);

        // Any failure while binding views goes to mListener.fragmentError instead of propagating,
        // and the partly bound root view is still returned.
        try {
            final Bundle bundle = getArguments();
            if (bundle != null) {
                // Without arguments mDataProvider keeps whatever the parent holds; a null provider
                // later makes setupUI throw, which onActivityCreated catches and reports.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            animationView = rootView.findViewById(R.id.animationView);
            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = rootView.findViewById(R.id.textView_sdk_test_instruction);

            button_replay_sound = rootView.findViewById(R.id.textView_sdk_repeat);
            button_replay_sound.setText(getString(R.string.sdk__back_camera_flash_test_repeat));
            textView_warehouse_sdk_skip = rootView.findViewById(R.id.textView_sdk_skip);

            button_warehouse_result_sdk_fail = rootView.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_result_sdk_pass = rootView.findViewById(R.id.button_warehouse_result_sdk_pass);

            button_warehouse_result_sdk_fail.setOnClickListener(this);
            button_warehouse_result_sdk_pass.setOnClickListener(this);
            button_replay_sound.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);
        } catch (Exception e) {
            if (mListener != null)
                mListener.fragmentError(e);

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // setupUI runs before the permission branch, so title, animation and instruction text
            // are set whichever path follows.
            initListner();
            setupUI();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " ");
            if (mListener != null) {
                // When permissions are needed the test is not started here; only the no-permission
                // path reaches showInstructionDialog and startTestExecution.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excep " + e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", " ");
        jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_pass, button_warehouse_result_sdk_fail);
        // INVISIBLE rather than GONE keeps the skip control's space in the layout.
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
        }
        animationView.setAnimation(mDataProvider.getDrawableID());
        // The animation loops forever no matter what isLoop says; isLoop only controls the repeat
        // button.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        isLoop = getLoopValue(getActivity(), mDataProvider.getTestID());
        if (isLoop) {
            button_replay_sound.setVisibility(View.GONE);
        }
        // API 24 and later need the flags overload of Html.fromHtml; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(getString(R.string.sdk__vibration_test_executionscreen_primaryinfo_warehouse), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(getString(R.string.sdk__vibration_test_executionscreen_primaryinfo_warehouse)));
        }
        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }

    }


    @Override
    public void showInstructionDialog() {
        // Text-to-speech starts only when a provider exists and enables it, but the test starts
        // either way.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        startTestExecution();
    }

    @Override
    public void onComplete(Result result) {
        // Only reason code 118 carrying an exception is escalated, and only while a listener is
        // attached; every other result is ignored here.
        if (result != null && result.getReasonCode() == 118 && mListener != null && result.getException() != null) {
            mListener.fragmentError(result.getException());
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
        // Each branch that ends the screen stops the running test first, so it does not keep going
        // after the listener is told the outcome.
        if (id == R.id.textView_sdk_skip) {
            terminateLogicClassExecution();
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
                mListener.actionSkip(117);

            }
        } else if (id == R.id.button_warehouse_result_sdk_fail) {

            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail ");
                // The chosen button is restyled as selected, and setButtonShape is then called for
                // that button alone.
                button_warehouse_result_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_fail);
                terminateLogicClassExecution();
                if (mListener != null)
                    mListener.actionEFail(106);
            }

        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_pass ");
                button_warehouse_result_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
                button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_pass);
                terminateLogicClassExecution();
                if (mListener != null)
                    mListener.actionEPass(201);
            }
        } else if (id == R.id.textView_sdk_repeat) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_repeat ");
            // The old test is terminated before a fresh TestClass is built, so replaying never
            // leaves two instances running.
            terminateLogicClassExecution();
            startTestExecution();
        }
    }

    public void startTestExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTestExecution ", " ");
        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getContext());
        // A new builder and TestClass are created on every call, replacing any earlier reference
        // in testLogicClass.
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);
        if (testLogicClass != null) {
            testLogicClass.execute();

        } else {
            // When no TestClass exists for the test ID, nothing runs and disposeListner is called.
            disposeListner();
        }
    }

    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }

    /**
     * Does nothing if no test was started or finishFragment already cleared the reference.
     */
    private void terminateLogicClassExecution() {
        if (testLogicClass != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateExecution ", " ");
            testLogicClass.terminateExecution();
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", " ");
            if (testLogicClass != null) {
                // Once cleared, later terminate calls and clicks no longer reach the old test.
                testLogicClass = null;
            }
            dismissTextToSpeech();
            // With the listener null, the click handlers and onComplete stop reporting anything.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
