/*
 * Lets the user confirm a test's outcome by hand on a watch. A pass or fail button builds a Result
 * and gives it to the listener's StatusDone. setupUI shows a confirmation message chosen by test
 * id and execution mode, shows skip only when JsonUtil enables it, and shows repeat only for test
 * 7003. Skip calls actionSkip and repeat calls actionRepeat. showResult does nothing, so the only
 * result reported is the one the user picks.
 */
package com.pelritix.watch.fragment.status;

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
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.providers.StatusInfoProvider;

public class FragmentScreenStatusWarehouseWatch extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FSStatusWarehouseWatch";
    public final int mTestId;
    public final int REQUEST_SPEECH_RECOGNIZER = 3000;
    public TextView textView_sdk_test_instruction,
            textView_repeat, textView_sdk_skip;
    public ImageView button_warehouse_sdk_fail, button_warehouse_sdk_pass;
    /**
     * Null until pass or fail is pressed, and built fresh on each press.
     */
    public Result testResult;
    /**
     * Shared for button styling and the skip check. The execution mode is read through a new
     * instance.
     */
    public JsonUtil jsonUtil = new JsonUtil();

    public FragmentScreenStatusWarehouseWatch() {
        this(0);
    }

    public FragmentScreenStatusWarehouseWatch(int testId) {
        mTestId = testId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.watch_sdk__status_fragment_user_input_fail_pass_boh, container, false);
        try {
            Bundle arg = getArguments();
            if (arg != null) {
                // Uses the same argument key as the other status screens. Without arguments,
                // mDataProvider keeps its previous value.
                mDataProvider = (DataProvider) arg.getParcelable("extra_input_action");
            }
            textView_sdk_test_instruction = myView.findViewById(R.id.textView_sdk_test_instruction_2);
            textView_repeat = myView.findViewById(R.id.textView_sdk_repeat);
            button_warehouse_sdk_fail = myView.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_sdk_pass = myView.findViewById(R.id.button_warehouse_result_sdk_pass);
            textView_sdk_skip = myView.findViewById(R.id.textView_sdk_skip);
            // All four click targets go to onClick, which tells them apart by view id.
            button_warehouse_sdk_fail.setOnClickListener(this);
            button_warehouse_sdk_pass.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);
            textView_repeat.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(e);
        }
        return myView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The log tag reads the test id, so a missing data provider throws here and is
            // reported through fragmentError.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated", "");
            setupUI();
            if (mListener != null) {
                // The listener is still asked for the result, although showResult ignores it here.
                mListener.StatusShowResult();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (mListener != null)
                mListener.fragmentError(exception);
        }
    }

    /**
     * Only the message lookup has its own catch. Errors in the earlier steps reach
     * onActivityCreated's handler and then fragmentError.
     */
    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
        // INVISIBLE hides repeat but keeps its layout space. It is shown again only for test 7003.
        textView_repeat.setVisibility(View.INVISIBLE);
        // style the pass and fail buttons
        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_pass, button_warehouse_sdk_fail);
        // show the skip button only when it is enabled
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        } else {
            textView_sdk_skip.setVisibility(View.VISIBLE);
        }

        if (mDataProvider.getTestID() == 7003) {
            textView_repeat.setVisibility(View.VISIBLE);
        }

        // The mode and the test id together choose the message. An empty message leaves the
        // instruction view as the layout defines it.
        int modeId = new JsonUtil().getExecutionMode(getActivity());
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(getActivity());
            if (!statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), modeId).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                    // we are using this flag to give a consistent behaviour
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), modeId), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(), modeId)));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showResult(Result testResult) {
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
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip");
                // The skip code 117 goes to the listener, and nothing is reported if the listener
                // is gone.
                mListener.actionSkip(117);
            }
        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_pass");
                // Builds a pass result (first argument 1) for this test. The press is ignored once
                // finishFragment has cleared the listener.
                testResult = new ResultBuilder().getResult(1, 201, null, null, mDataProvider.getTestID());
                clickNext();
            }
        } else if (id == R.id.button_warehouse_result_sdk_fail) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail");
                // Builds a fail result (first argument 0) for this test, with its own code.
                testResult = new ResultBuilder().getResult(0, 106, null, null, mDataProvider.getTestID());
                clickNext();
            }
        } else if (id == R.id.textView_sdk_repeat) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "click on repeat button");
                mListener.actionRepeat();
            }
        }
    }


    /**
     * Repeat is disabled before reporting, even when the listener is null, so it cannot start a
     * repeat after a result has been chosen.
     */
    private void clickNext() {
        // disable the repeat button
        textView_repeat.setEnabled(false);
        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext ", "");
            if (mListener != null) {
                mListener.StatusDone(testResult);
            }
        }
    }


    /**
     * Stops text-to-speech and drops the listener. Later button presses then build and report
     * nothing.
     */
    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
