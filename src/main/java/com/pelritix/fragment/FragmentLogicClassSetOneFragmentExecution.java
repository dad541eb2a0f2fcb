/*
 * Runs one device test on an execution screen and reports how it ended to the listener held by the
 * parent class. The view is built from the DataProvider passed in the arguments. After setup, the
 * listener is either asked for permissions or the test logic from RunLogicBuilder is started right
 * away. A Result that reaches onComplete goes to the listener at once, or is held in
 * executionResult while the fragment is paused and delivered in onResume. The next button opens a
 * confirmation dialog that can report fail or skip codes. finishFragment clears the listener, so
 * later results and dialog answers are dropped.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;

public class FragmentLogicClassSetOneFragmentExecution extends ParentFragment implements View.OnClickListener {
    public LottieAnimationView animationView;

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_execution_second_info;
    public TextView textView_replay_sound;


    public Button button_next;

    public static final String TAG = "FragmentLogicSetExecution";

    /**
     * Holds the logic instance built by startLogicClassExecution. It is null before the test
     * starts, when the builder returns nothing, and after finishFragment. Termination does nothing
     * while it is null.
     */
    public TestClass testLogicClass;
    /**
     * Set to 1 after execute() and to 3 by finishFragment; it starts at 0.
     */
    public int isTestStarted = 0;
    /**
     * Holds the most recently shown confirmation dialog, so onComplete and finishFragment can
     * dismiss it if it is still on screen.
     */
    public AlertDialog userConfirmationDialog;
    /**
     * Set true in onPause and back to false in the next onResume. While it is true, onComplete
     * stores the result instead of delivering it.
     */
    public boolean isPause = false;

    /**
     * Last result from the logic class. It is cleared once delivered, so it is reported only once.
     */
    public Result executionResult = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.sdk__execution_fragment_set_two, container, false);

        // A failure while reading arguments or binding views goes to fragmentError when a listener
        // exists. The view is still returned.
        try {
            Bundle args = getArguments();
            if (args != null) {
                // If the fragment has no arguments, the inherited mDataProvider keeps whatever
                // value it already had.
                mDataProvider = (DataProvider) args.getParcelable("extra_input_action");
            }
            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = (TextView) view.findViewById(R.id.textView_execution_second_info);
            textView_replay_sound = (TextView) view.findViewById(R.id.textView_replay_sound);


            button_next = (Button) view.findViewById(R.id.button_sdk_next);
            // The fragment itself is the click listener; onClick filters by view id.
            button_next.setOnClickListener(this);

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
            // Runs before the mListener checks below, and setupUI fills the views before execution
            // can begin.
            initListner();
            setupUI();
            if (mListener != null) {
                // When permissions are needed, the test is not started here. Only the permission
                // list is passed to the listener.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    // Despite its name, this call starts the logic execution directly and shows no
                    // dialog.
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "Excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        try {
            JsonUtil json = new JsonUtil();

            // The button starts disabled, and the disable call is repeated after setButtonShape
            // below.
            setButtonDisable(button_next);

            // Either plays the animation in a loop or removes the view from the layout with GONE.
            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(LottieDrawable.INFINITE);
            } else {
                animationView.setVisibility(View.GONE);
            }
            textView_sdk_test_title.setText(mDataProvider.getTitle());

            // Test 3004 replaces the info text with a fixed string. Test 3002 appends a second
            // string after a blank line, so info text "A" becomes "A", an empty line, then the
            // appended string. Every other ID shows the info text unchanged.
            if (mDataProvider.getTestID() == 3004) {
                textView_sdk_test_instruction.setText(getResources().getString(R.string.sdk__light_sensor_test_executionscreen_primaryinfo));
            } else if (mDataProvider.getTestID() == 3002) {
                textView_sdk_test_instruction.setText(mDataProvider.getInfoText() + "\n\n" + getResources().getString(R.string.sdk__proximity_test_instructionscreen_secondaryinfo));
            } else {
                textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
            }

            // The secondary line shows the same fixed checking string for every test.
            textView_execution_second_info.setText(getActivity().getString(R.string.sdk__charging_test_checking));

            if (mDataProvider.getTestID() == 6001) {
                // INVISIBLE hides the view but keeps its space in the layout.
                textView_replay_sound.setVisibility(View.INVISIBLE);
            }

            json.setButtonShape(getContext(), button_next);
            setButtonDisable(button_next);


            button_next.setTag("yesnobutton");
            textView_sdk_test_title.setTag("titletext");

            // Runs after the tags above are set.
            updateColorConfig();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "Exception" + e.getMessage());
        }
    }

    private void startLogicClassExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startLogicClassExecution", " ");

        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
        // A new logic instance is built on every call and replaces the previous reference.
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);

        // If the builder returns null, the listener gets skip code 118 and isTestStarted stays 0.
        if (testLogicClass != null) {
            testLogicClass.execute();
            isTestStarted = 1;
        } else {
            if (mListener != null) {
                mListener.actionSkip(118);
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startLogicClassExecution", " actionSkip test execution error ");
            }
        }
    }

    @Override
    public void showInstructionDialog() {
        startLogicClassExecution();
    }

    private void terminateLogicClassExecution() {
        if (testLogicClass != null) {
            testLogicClass.terminateExecution();
        }
    }

    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateExecution", "");
    }

    /**
     * Has the same effect as showInstructionDialog, with a log entry written after the start.
     */
    public void startExecution() {
        startLogicClassExecution();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startExecution", "");
    }

    @Override
    public void onComplete(final Result result) {
        // result.toJSON() runs first, so a null result throws here.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete", "result " + result.toJSON());

        // Closes an open confirmation dialog, so the user cannot answer after a result has
        // arrived.
        if ((userConfirmationDialog != null) && (userConfirmationDialog.isShowing())) {
            userConfirmationDialog.dismiss();
        }

        // Stored before the pause check so onResume can deliver it later.
        executionResult = result;

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete", "isPause " + isPause);

        // Delivered only when not paused and a listener exists. It is then cleared, so onResume
        // does not send it again. Without a listener the result stays stored.
        if (!isPause) {
            if (mListener != null) {
                mListener.ExecutionDone(result);
                executionResult = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", "  ");
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "  isPause " + isPause);

        // Only a resume that follows a pause does anything; isPause is cleared here.
        if (isPause) {
            isPause = false;

            // A result that arrived while paused is delivered now, once, and then cleared.
            if (executionResult != null) {
                /*if any info come from logic class send that information , here reason  for not going on onComplete function reason is that app is in background
                 */
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "  app is in background but logic class detect OTG connection ");
                if (mListener != null) {
                    mListener.ExecutionDone(executionResult);
                    executionResult = null;
                }

            } else {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", " executionResult is null ");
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
        if (v.getId() == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next ");
            showUserConfirmationDialog(mDataProvider);
        }
    }

    /**
     * The dialog cannot be cancelled, so one button must be chosen. Yes reports fail code 106.
     * Skip, which is shown only when isSkipVisible is true, reports code 117. No just closes the
     * dialog and leaves the test running.
     */
    private void showUserConfirmationDialog(DataProvider mDataProvider) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(mDataProvider.getConfirmDialogTitle());
        builder.setMessage(mDataProvider.getConfirmDialogMessage());

        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            if (mListener != null) {
                mListener.actionEFail(106);
            }
        });

        boolean isSkipVisible = new JsonUtil().isSkipVisible(getContext());

        if (isSkipVisible) {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> dialog.dismiss());

        userConfirmationDialog = builder.create();
        userConfirmationDialog.show();

        // Styles the dialog buttons after show().
        userConfirmationDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        userConfirmationDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        userConfirmationDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);


        //SDKCUSTOMIZATION
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(userConfirmationDialog);
    }


    @Override
    public void finishFragment() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "  ");
        try {
            // Only the reference is dropped here; stopping the logic is done through
            // terminateExecution.
            if (testLogicClass != null) {
                testLogicClass = null;
            }
            isTestStarted = 3;
            disposeListner();
            dismissTextToSpeech();
            // With the listener cleared, later onComplete calls and dialog answers report nothing.
            mListener = null;

            // Dismisses any confirmation dialog still showing.
            if ((userConfirmationDialog != null) && (userConfirmationDialog.isShowing())) {
                userConfirmationDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "Exception " + e.getMessage());
        }
    }
}
