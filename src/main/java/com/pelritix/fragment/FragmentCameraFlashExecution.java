/*
 * Runs a counting check on screen and reports whether the user counted correctly. After setup,
 * startTestExecution builds a test logic object for the provider's test id and executes it. The
 * run's Result arrives through onComplete, which stores the played count and sets isExecutionDone.
 * While that flag is set, tapping one of the four number buttons sends the chosen count through
 * addFlashSelection to buildResult. buildResult compares it with the stored count and passes a
 * pass or fail Result with a reason code to mListener. Repeat starts the run again, and next stops
 * it and asks the user to confirm through a dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.ui.SDKContainerActivity;

import java.util.HashMap;

/**
 * One onClick handles the four number buttons, the repeat text and the next button, and tells them
 * apart by view id.
 */
public class FragmentCameraFlashExecution extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragCamFlashExec";

    public JsonUtil jsonUtil;
    /**
     * Holds the count from the last run as a string, compared with a button label. It starts as
     * "1", so if no run reports a count, tapping 1 passes.
     */
    public String inputFlashCount;

    public Button button_3;
    public Button button_2;
    public Button button_1;
    public Button button_4;

    public Button button_sdk_next;


    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_result;
    public TextView button_replay_sound;
    public View sdk_repeat;

    public TestClass testLogicClass;

    /**
     * Lets number taps through only when true. onComplete sets it, and startTestExecution, the
     * repeat tap and any accepted choice clear it.
     */
    public boolean isExecutionDone = false;
    public boolean isNextEnabled = false;
    /**
     * Cached from the data provider for log tags. It stays 0 until onActivityCreated reads it.
     */
    public int mTestId = 0;

    public FragmentCameraFlashExecution() {
        inputFlashCount = "1";
        isExecutionDone = false;
        isNextEnabled = false;
        jsonUtil = new JsonUtil();
        mTestId = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_two, container, false);
        try {
            Bundle mBundle = getArguments();
            if (mBundle != null) {
                // Without arguments, mDataProvider is not assigned here. If it is still null,
                // onActivityCreated throws on getTestID and reports the error through its catch.
                mDataProvider = mBundle.getParcelable("extra_input_action");
            }
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            sdk_repeat = view.findViewById(R.id.sdk_repeat);
            button_replay_sound = (TextView) view.findViewById(R.id.textView_sdk_repeat);
            button_replay_sound.setText(getString(R.string.sdk__back_camera_flash_test_repeat));
            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            button_3 = (Button) view.findViewById(R.id.button_3);
            button_2 = (Button) view.findViewById(R.id.button_2);
            button_1 = (Button) view.findViewById(R.id.button_1);
            button_4 = (Button) view.findViewById(R.id.button_4);

            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);

            // These labels are exactly the strings that buildResult compares with inputFlashCount.
            button_3.setText("3");
            button_2.setText("2");
            button_1.setText("1");
            button_4.setText("4");

            button_3.setOnClickListener(this);
            button_2.setOnClickListener(this);
            button_1.setOnClickListener(this);
            button_4.setOnClickListener(this);
            button_sdk_next.setOnClickListener(this);
            button_replay_sound.setOnClickListener(this);
        } catch (
                Exception e) {
            // A failure while binding views is reported but not rethrown, so the view is still
            // returned, possibly with some fields unset.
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
            initListner();
            mTestId = mDataProvider.getTestID();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onActivityCreated", " ");

            if (mListener != null) {
                // When a permission is needed, only the request is made here and the test is not
                // started. Without a listener, neither branch runs.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String permission[] = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "setupUI", " ");

        // The next button is shaped in both calls, and setButtonDisable then puts it in its
        // starting disabled state.
        jsonUtil.setButtonShape(getContext(), button_1, button_2, button_3, button_4, button_sdk_next);
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        setButtonDisable(button_sdk_next);
        // Uses the flags overload of Html.fromHtml on API 24 and above, and the one-argument form
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }
        // Hides the result icon and text. Nothing in this class shows them again.
        imageView_sdk_test_result.setVisibility(View.INVISIBLE);
        textView_sdk_test_result.setVisibility(View.INVISIBLE);

        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }

        // Marks each view's style role before updateColorConfig runs. A chosen number button later
        // has its tag replaced with "selected".
        button_1.setTag("multichoicebutton");
        button_2.setTag("multichoicebutton");
        button_3.setTag("multichoicebutton");
        button_4.setTag("multichoicebutton");
        button_sdk_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        sdk_repeat.setTag("textbutton");
        button_replay_sound.setTag("textbutton");
        updateColorConfig();
    }

    @Override
    public void showInstructionDialog() {
        // Speech starts only when the provider exists and has TTS enabled. setupUI still reads
        // mDataProvider either way.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        // No dialog is built here. Setup runs and the test starts at once.
        setupUI();

        startTestExecution();
    }

    public void startTestExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "startTestExecution", " ");
        // Resets the count and the gate before each run, so an earlier run's count or an early tap
        // can't be used in the new result.
        inputFlashCount = "1";
        isExecutionDone = false;
        // A new builder and logic object are created for every run, and the new object replaces
        // the earlier reference without terminating it.
        RunLogicBuilder logicBuilder = new RunLogicBuilder(getContext());
        testLogicClass = logicBuilder.getTestClass(mDataProvider.getTestID(), true);


        // When the builder returns null, no run happens and no Result is reported.
        if (testLogicClass != null) {
            testLogicClass.execute();
        } else {
            //Unwanted case. Let's close
            disposeListner();
        }
    }

    @Override
    public void onComplete(Result result) {
        // A null result would throw here, before any state changes.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onComplete", "result " + result.toJSON());


        // Result 10001 carries the played count; anything else finishes the test
        if (result.getTestResult() != 10001) {
            // mListener is dereferenced without the null check used in buildResult.
            mListener.ExecutionDone(result);
        } else {
            // The data must be a String for code 10001. For example, data "3" means a later tap on
            // 3 passes.
            inputFlashCount = (String) result.getData();
        }
        // Set in both branches, so the number buttons accept taps even after a final result was
        // passed on.
        isExecutionDone = true;

        // Repeat and next are revealed after every completed run.
        button_replay_sound.setEnabled(true);
        sdk_repeat.setVisibility(View.VISIBLE);
        button_replay_sound.setVisibility(View.VISIBLE);
        button_sdk_next.setVisibility(View.VISIBLE);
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
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "isExecutionDone " + isExecutionDone);

        if (id == R.id.button_3) {
            // Choices count only after a run has completed. An accepted tap reports a result to
            // the listener straight away, and later taps are ignored until another run completes.
            if (isExecutionDone) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "button_3 ");
                button_replay_sound.setVisibility(View.GONE);
                button_3.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
                jsonUtil.setButtonShape(getContext(), button_3);
                button_3.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                addFlashSelection("3");
                button_3.setTag("selected");
            }
        } else if (id == R.id.button_2) {
            if (isExecutionDone) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "button_2 ");
                button_replay_sound.setVisibility(View.GONE);
                button_2.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
                jsonUtil.setButtonShape(getContext(), button_2);
                button_2.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                addFlashSelection("2");
                button_2.setTag("selected");
            }
        } else if (id == R.id.button_4) {
            if (isExecutionDone) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "button_4 ");
                button_replay_sound.setVisibility(View.GONE);
                button_4.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
                jsonUtil.setButtonShape(getContext(), button_4);
                button_4.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                addFlashSelection("4");
                button_4.setTag("selected");
            }
        } else if (id == R.id.button_1) {
            if (isExecutionDone) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "button_1 ");
                button_replay_sound.setVisibility(View.GONE);
                button_1.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
                jsonUtil.setButtonShape(getContext(), button_1);
                button_1.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                addFlashSelection("1");
                button_1.setTag("selected");
            }
        } else if (id == R.id.textView_sdk_repeat) {
            // Clears the gate and hides repeat and next until the next onComplete shows them
            // again. The sdk_repeat container stays visible.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "textView_sdk_repeat ");
            isExecutionDone = false;
            button_replay_sound.setEnabled(false);
            button_replay_sound.setVisibility(View.INVISIBLE);
            button_sdk_next.setVisibility(View.INVISIBLE);
            startTestExecution();
        } else if (id == R.id.button_sdk_next) {
            // Stops the running logic before asking. Answering No starts a fresh run through
            // startTestExecution.
            terminateLogicClassExecution();
            showNextButtonClickConfirmationAlert(mDataProvider);
            button_replay_sound.setEnabled(true);
        }
        // Runs after every click, including taps ignored by the gate, so the "selected" tag set
        // above is already in place.
        updateColorConfig();
    }

    public final void addFlashSelection(String selectedCount) {
        // Clears the gate before reporting, so a second tap can't report again until another run
        // completes.
        isExecutionDone = false;
        buildResult(selectedCount);
    }


    public final void buildResult(String flashCount) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "buildResult", " ");

        //Result construction
        HashMap<String, String> results = new HashMap<>();

        // Test 4008 stores its counts under vibration labels. Every other id uses flash labels
        // with the same two values.
        if (mDataProvider.getTestID() == 4008) { //VIBRATOR TEST
            results.put("Vibrate count", inputFlashCount);
            results.put("User selected count", flashCount);
        } else {
            results.put("Flash played count", inputFlashCount);
            results.put("User selected count", flashCount);
        }
        Result result = new Result();
        result.setTestId(mDataProvider.getTestID());
        result.setData(results);

        // Example: inputFlashCount "2" and a tap on 2 give test result 1. A tap on 3 gives 0.
        if (inputFlashCount.equalsIgnoreCase(flashCount)) {
            result.setTestResult(1);
            result.setReasonCode(getReasonCode(1));
        } else {
            result.setTestResult(0);
            result.setReasonCode(getReasonCode(0));
        }

        // With no listener, the built Result is dropped.
        if (mListener != null) {
            mListener.ExecutionDone(result);
        }
    }

    /**
     * Maps test id and outcome to a reason code. 4008 gives 4801 on fail and 4851 on pass, and
     * 8006 gives 8601 and 8651. 8005 gives 8551 on pass and keeps the default 8501 on fail. Any
     * other id gives 8501 either way.
     */
    private int getReasonCode(int testResultCode) {
        int reasonCode = 8501;
        int testId = mDataProvider.getTestID();

        switch (testId) {
            case 4008:
                if (testResultCode == 0) {
                    reasonCode = 4801;
                } else {
                    reasonCode = 4851;
                }
                break;

            case 8005:
                if (testResultCode != 0) {
                    reasonCode = 8551;
                }
                break;

            case 8006:
                if (testResultCode == 0) {
                    reasonCode = 8601;
                } else {
                    reasonCode = 8651;
                }
                break;
        }

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "getReasonCode", "reasonCode " + reasonCode);
        return reasonCode;
    }

    public void showNextButtonClickConfirmationAlert(DataProvider dataProvider) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        // Not cancelable, so the user must choose one of the buttons.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(dataProvider.getConfirmDialogTitle());
        alertDialogBuilder.setMessage(dataProvider.getConfirmDialogMessage());

        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {

            dialog.dismiss();
            if (mListener != null) {
                // Yes reports code 106 through actionEFail.
                mListener.actionEFail(106);
            }
        });

        boolean isSkipVisible = new JsonUtil().isSkipVisible(getContext());
        // The skip choice appears only when JsonUtil reports it as visible, and reports code 117
        // through actionSkip.
        if (isSkipVisible) {
            alertDialogBuilder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }

        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            dialog.dismiss();
            startTestExecution();
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Dialog buttons can only be fetched after show() has created them.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
    }

    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }

    private void terminateLogicClassExecution() {
        // Does nothing when no logic object has been built yet.
        if (testLogicClass != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "terminateLogicClassExecution", " ");
            testLogicClass.terminateExecution();
        }
    }

    @Override
    public void finishFragment() {
        //Free all resources
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "finishFragment", " ");
            if (testLogicClass != null) {
                // Drops the logic reference without terminating it. With mListener cleared,
                // buildResult and the dialog handlers skip their listener calls.
                testLogicClass = null;
            }
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
