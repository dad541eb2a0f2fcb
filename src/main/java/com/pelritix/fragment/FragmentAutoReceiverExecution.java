/*
 * Hosts one automatic test with no confirmation step: after the provider data is read and the UI
 * is set up with the next button disabled, it either asks the host for permissions or starts the
 * test logic at once through showInstructionDialog. The test class comes from RunLogicBuilder by
 * test ID. Its result goes straight to the host in onComplete, with no delay and no once-only
 * guard. A pause stops a running test and the next resume starts a new instance; finishFragment
 * marks the state as finished and drops the listener.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Bundle;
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
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;

public class FragmentAutoReceiverExecution extends ParentFragment implements View.OnClickListener {
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_execution_second_info, textView_replay_sound;
    public LottieAnimationView animationView;
    public Button button_sdk_next;
    /**
     * Replaced on every start, terminated on pause, and set to null in finishFragment.
     */
    public TestClass testLogicClass;
    public static final String TAG = "FragAutoReceiverExec";

    // 0 = not started, 1 = running, 3 = fragment finished
    public int isTestStarted = 0;
    public boolean isPause = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_two, container, false);

        try {
            Bundle bundle = getArguments();
            if (bundle != null)
                mDataProvider = bundle.getParcelable("extra_input_action");

            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = view.findViewById(R.id.textView_execution_second_info);
            textView_replay_sound = view.findViewById(R.id.textView_replay_sound);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);

        } catch (Exception e) {
            if (mListener != null)
                mListener.fragmentError(e);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            initListner();
            setupUI();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", "");


            if (mListener != null) {
                // When permissions are needed, only the host is asked; the test starts only on the
                // other branch.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }


    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", "");
            JsonUtil jsonUtil = new JsonUtil();
            // Besides setButtonDisable, the lines below also force a gray background, disabled
            // text color, disabled state and a null tag, and then apply the configured button
            // shape.
            setButtonDisable(button_sdk_next);

            // Only a Lottie animation is supported here; without one, the animation view is hidden
            // and no static image takes its place.
            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(LottieDrawable.INFINITE);
            } else {
                animationView.setVisibility(View.GONE);
            }

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
            textView_execution_second_info.setText(getActivity().getString(R.string.sdk__charging_test_checking));

            // Hides the replay-sound text for test ID 5003 while keeping its layout space.
            if (mDataProvider.getTestID() == 5003)
                textView_replay_sound.setVisibility(View.INVISIBLE);

            button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);
            button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_disabled_button_text_color));
            button_sdk_next.setEnabled(false);
            button_sdk_next.setTag(null);
            jsonUtil.setButtonShape(getContext(), button_sdk_next);
            // The title tag and the button state are set before updateColorConfig, the last step
            // of the setup.
            textView_sdk_test_title.setTag("titletext");
            updateColorConfig();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", "excp " + e.getMessage());
            e.printStackTrace();
        }

    }

    public final void startLogicClassExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startLogicClassExecution ", "");
        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);
        // The state becomes 1 only after execute() returns. A null test class is reported as skip
        // code 118 and the state stays 0.
        if (testLogicClass != null) {
            testLogicClass.execute();
            isTestStarted = 1;
        } else if (mListener != null)
            mListener.actionSkip(118);


    }


    @Override
    public void showInstructionDialog() {
        startLogicClassExecution();
    }

    @Override
    public void onComplete(final Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete ", "");
        // Forwarded at once on every call with no state check. After finishFragment, mListener is
        // null, so nothing is sent.
        if (mListener != null)
             mListener.ExecutionDone(result);


    }

    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause ", "isTestStarted " + isTestStarted);
        isPause = true;
        // Only a running test is stopped. isTestStarted stays 1, so onResume knows to restart it.
        if (isTestStarted == 1)
            terminateLogicClassExecution();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause ", "isTestStarted, isPause " + isTestStarted + " " + isPause);
        if (isPause) {
            // A restart builds a new test instance; a test that never started is not started by a
            // resume.
            if (isTestStarted == 1) {
                isPause = false;
                startLogicClassExecution();
            }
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
    public void onClick(View v) {
        v.getId();

    }

    private void terminateLogicClassExecution() {
        if (testLogicClass != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateLogicClassExecution ", " ");
            testLogicClass.terminateExecution();
        }
    }

    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", " ");
            if (testLogicClass != null)
                testLogicClass = null;

            // State 3 is set and the listener cleared, so later onComplete calls reach nobody.
            // Errors during teardown are only logged.
            isTestStarted = 3;
            disposeListner();
            dismissTextToSpeech();
            mListener = null;

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }


}
