/*
 * Runs a watch vibration check where the user judges the result by tapping pass or fail, or skips
 * the test. Once the host activity exists, the screen is set up and the test id is read from the
 * data provider. If permissions are needed, the listener is asked for them; otherwise
 * showInstructionDialog runs, optionally speaks the first instruction, and starts the test logic.
 * Each run builds a fresh logic object for the test id after stopping the previous one, and every
 * button tap stops it before reporting a code. finishFragment drops the logic object, stops speech
 * and clears the listener.
 */
package com.pelritix.watch.fragment.execution;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;

@SuppressWarnings("Duplicates")
public class FragmentVibrationExecutionWarehouseWatch extends ParentFragment implements View.OnClickListener {


    public static final String TAG = "FragVibratExecWHWatch";

    public TextView textView_sdk_test_instruction, textView_sdk_skip, textView_repeat;
    public ImageView button_warehouse_sdk_fail, button_warehouse_sdk_pass;
    public boolean isNextEnabled = false, isExecutionDone = false;
    /**
     * Set true only when a logic object was built and executed; onResume reads it to decide
     * whether to start a new run.
     */
    public boolean isTestStarted;

    public boolean isResultSent = false;

    /**
     * The run currently in progress. It stays referenced after termination until
     * startTestExecution replaces it or finishFragment clears it.
     */
    public TestClass testLogicClass;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Set in onPause and not reset here, so every resume after the first pause can restart the
     * test.
     */
    public boolean isPause = false;
    public int mTestId = 0;


    public FragmentVibrationExecutionWarehouseWatch() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.watch_sdk__execution_fragment_user_input_fail_pass_boh, container, false);

        try {

            Bundle bundle = getArguments();

            // Without arguments mDataProvider is not assigned here; if it is null,
            // onActivityCreated fails at getTestID and reports through its catch block.
            if (null != bundle) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction_2);
            textView_repeat = view.findViewById(R.id.textView_sdk_repeat);
            button_warehouse_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_sdk_pass = view.findViewById(R.id.button_warehouse_result_sdk_pass);
            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);

            button_warehouse_sdk_fail.setOnClickListener(this);
            button_warehouse_sdk_pass.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);
            textView_repeat.setOnClickListener(this);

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
            initListner();

            setupUI();

            // This is read after setupUI, so setupUI's log tag shows the field's initial 0 on
            // first creation.
            mTestId = mDataProvider.getTestID();

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "onActivityCreated", " ");

            if (null != mListener) {

                // Only one of the two paths runs here: either the listener handles the permission
                // request, or the test starts at once.
                if (mDataProvider.isPermissionCheckNeeded()) {

                    String[] strings = mDataProvider.getPermission();

                    mListener.RequestPermission(strings);


                } else {

                    showInstructionDialog();
                }
            }

        } catch (Exception e) {
            // The error is both logged and forwarded, so the listener decides how to end the
            // screen.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "onActivityCreated", "excep" + " " + e.getMessage());

            if (mListener != null) {
                mListener.fragmentError(e);
            }

        }
    }


    private void setupUI() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId,
                "setupUI", " ");

        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail, button_warehouse_sdk_pass);

        // INVISIBLE rather than GONE, so the skip text keeps its space and the buttons do not
        // shift.
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }

        textView_sdk_skip.setText(getString(R.string.sdk__generic_skip));
        // The repeat text stays hidden, even though onCreateView registered a click handler for
        // it.
        textView_repeat.setVisibility(View.INVISIBLE);

        // API 24 and up needs the overload that takes a mode flag; older releases only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(getString(R.string.watch_sdk__vibration_test_executionscreen_primaryinfo_warehouse), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(getString(R.string.watch_sdk__vibration_test_executionscreen_primaryinfo_warehouse)));
        }


    }

    @Override
    public void showInstructionDialog() {

        // Speech is optional, but the test starts whether or not it runs.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }

        startTestExecution();
    }


    @Override
    public void onComplete(Result result) {

        if (result != null) {

            // Only reason code 118 with an attached exception reaches the listener; all other
            // results are ignored here.
            if (result.getReasonCode() == 118) {
                if (null != mListener) {
                    if (result.getException() != null) {
                        mListener.fragmentError(result.getException());
                    }
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.e(TAG, "onPause");

        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e(TAG, "onResume");
        // On first display isPause is false, so no restart happens. After a pause, a run restarts
        // only if one had already begun.
        if (isPause) {
            if (isTestStarted) {
                startTestExecution();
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
    public void onClick(View view) {

        int id = view.getId();
        // Every action stops the logic before reporting a code: skip sends 117, fail 106 and pass
        // 201. Skip stops the logic even when no listener is set, while pass and fail do nothing
        // without a listener.
        if (id == R.id.textView_sdk_skip) {
            terminateLogicClassExecution();
            if (null != mListener) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                        "onClick ", "textView_sdk_skip "
                );
                mListener.actionSkip(117);
            }
        } else if (id == R.id.button_warehouse_result_sdk_fail) {
            if (null != mListener) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                        "onClick ", "button_warehouse_result_sdk_fail "
                );
                terminateLogicClassExecution();

                if (mListener != null) {
                    mListener.actionEFail(106);
                }
            }
        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            if (null != mListener) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                        "onClick ", "button_warehouse_result_sdk_pass "
                );
                terminateLogicClassExecution();

                if (mListener != null) {
                    mListener.actionEPass(201);
                }
            }
        }
    }


    public void startTestExecution() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                "startTestExecution ", " "
        );

        RunLogicBuilder logicBuilder = new RunLogicBuilder(getContext());

        // The old run is stopped before its reference is replaced, so two logic objects never run
        // at once from this screen.
        terminateLogicClassExecution();

        testLogicClass = logicBuilder.getTestClass(mDataProvider.getTestID(), true);

        if (testLogicClass != null) {
            isTestStarted = true;

            testLogicClass.execute();
        } else {

            // When the builder has no logic for this id, the listeners are released and
            // isTestStarted keeps its previous value.
            disposeListner();
        }
    }

    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }

    private void terminateLogicClassExecution() {

        // A null check makes this callable before any run starts and from every click path.
        if (testLogicClass != null) {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "terminateExecution ", " "
            );

            testLogicClass.terminateExecution();
        }
    }

    @Override
    public void finishFragment() {

        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "finishFragment ", " "
            );

            if (null != testLogicClass) {
                testLogicClass = null;
            }

            dismissTextToSpeech();

            // With the listener cleared, later clicks or results no longer report anything.
            mListener = null;

        } catch (Exception e) {
            // Cleanup errors are only printed, so finishing never throws back to the caller.
            e.printStackTrace();
        }
    }
}
