/*
 * Runs an infrared test in which the user judges the outcome with Pass, Fail or Skip buttons, with
 * no countdown. After the UI is filled in, it checks the consumer IR emitter. If one is present,
 * it builds and executes the test logic for the provider's test ID; if not, it shows a
 * feature-not-supported alert. A Result from the logic is delivered only after delayTime on the
 * main looper. isResultSent is shared by the button handlers, the delayed delivery and the error
 * paths, so only the first of them reports to the listener.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;

public class FragmentInfraredExecutionWarehouse extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragInfraredExeWH";

    public View sdk_repeat,sdk_checking;

    public LottieAnimationView animationView;

    /**
     * Set by every onPause and cleared by the next onResume.
     */
    public boolean isPause = false;
    /**
     * Test state. 0 means not started, 1 means running, 2 means paused, and 3 means finished.
     */
    public int isTestStarted = 0;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;

    public TextView textView_skip, textView_execution_second_info;
    public Button button_warehouse_sdk_pass, button_warehouse_sdk_fail;

    public TestClass testLogicClass;

    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Set by the first path that reports to the listener: a button, a skip, an error or the
     * delayed result. Every later path checks it and does nothing.
     */
    public boolean isResultSent = false;

    public FragmentInfraredExecutionWarehouse() {
        // Required empty public constructor
    }


    public AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View vi = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_three,
                container, false);
        try {

            Bundle bundle = getArguments();
            if (bundle != null) {
                // Later steps use mDataProvider without a null check. If the arguments lack it,
                // setupUI throws in onActivityCreated, and the exception goes to fragmentError.
                this.mDataProvider = bundle.getParcelable("extra_input_action");
            }

            animationView = vi.findViewById(R.id.animationView);

            // Text
            textView_sdk_test_title = vi.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = vi.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = vi.findViewById(R.id.textView_sdk_test_timer);
            textView_skip = vi.findViewById(R.id.textView_sdk_skip);

            // button
            button_warehouse_sdk_fail = vi.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_sdk_pass = vi.findViewById(R.id.button_warehouse_result_sdk_pass);

            sdk_repeat = vi.findViewById(R.id.sdk_repeat);
            sdk_checking = vi.findViewById(R.id.sdk_test_timer);
            // The repeat control is hidden and the checking area is shown, because this screen has
            // no replay.
            sdk_repeat.setVisibility(View.INVISIBLE);
            sdk_checking.setVisibility(View.VISIBLE);

            button_warehouse_sdk_fail.setOnClickListener(this);
            button_warehouse_sdk_pass.setOnClickListener(this);
            textView_skip.setOnClickListener(this);

        } catch (Exception e) {
            // Errors here are reported once, and the flag also blocks any later button or delayed
            // result.
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
        return vi;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");

        try {
            initListner();
            // UI setup runs first, whether or not permissions are needed. Only the IR check and
            // the test start wait for permissions.
            setupUI();

            if (mListener != null) {

                if (mDataProvider.isPermissionCheckNeeded()) {

                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);

                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {

        /*
        * Set buttons with shape
        * */
        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_pass, button_warehouse_sdk_fail);

        // The Skip text is hidden but still takes up its layout space.
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_skip.setVisibility(View.INVISIBLE);
        }
        // show lottie image
        if(mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            animationView.setVisibility(View.GONE);
        }
        /*
        * Set Text
        * */
        // title
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // info text
        textView_sdk_test_instruction.setText(getString(R.string.sdk__infrared_test_executionscreen_primaryinfo));

        /*
        * Checking info text
        * */
        textView_execution_second_info.setVisibility(View.VISIBLE);
        String checking = getString(R.string.sdk__infrared_test_checking_warehouse);
        textView_execution_second_info.setText(checking);

    }

    public final void setUpSensor(){

        // Asks the system IR service whether the device has an emitter. Without one, the test
        // logic is never built.
        ConsumerIrManager irManager = (ConsumerIrManager) getContext().getApplicationContext().getSystemService(Context.CONSUMER_IR_SERVICE);
        if (irManager.hasIrEmitter()) {

            startTest();
        } else {
            showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__infrared_test_title));
        }
    }

    @Override
    public void showInstructionDialog() {

        if(mDataProvider!=null) {
            if(mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
            }

            // The sensor check, and therefore the test start, runs only when a provider is
            // present.
            setUpSensor();
        }
    }

    public void startTest() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTest", "");
        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
        // A null TestClass means no logic exists for this test ID. It is reported as a skip with
        // reason 118, and the flag blocks later reports.
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);

        if(testLogicClass!=null) {

            testLogicClass.execute();
            isTestStarted = 1;

        } else {
            if(mListener!=null) {
                isResultSent = true;
                mListener.actionSkip(118);
            }
        }
    }


    @Override
    public void onComplete(final Result Result) {


        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete", "");
        if (mListener != null) {

            // The result waits delayTime on the main thread. If the user presses Pass, Fail or
            // Skip first, the flag makes this delayed run do nothing.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isResultSent) {

                        // Set before branching, so even the error path counts as the single
                        // report.
                        isResultSent = true;

                        if(Result!=null) {
                            // Reason 118 with an exception goes to fragmentError. Other results,
                            // including null, go to ExecutionDone.
                            if (Result.getReasonCode() == 118) {
                                if (mListener != null && Result.getException() != null) {
                                    mListener.fragmentError(Result.getException());
                                } else if (mListener != null) {
                                    isResultSent = true;
                                    mListener.ExecutionDone(Result);
                                }
                            } else {
                                if (mListener != null) {
                                    isResultSent = true;
                                    mListener.ExecutionDone(Result);
                                }
                            }
                        } else {
                            if (mListener != null) {
                                mListener.ExecutionDone(Result);
                            }
                        }
                    }
                }
            }, delayTime);
        }
    }

    @Override
    public void onProgress(Object obj) {
    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete", "");
        terminateLogicClassExecution();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Skip sets the flag even without a listener, which blocks any later pass, fail or delayed
        // result.
        if (id == R.id.textView_sdk_skip) {
            isResultSent = true;
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip");
                mListener.actionSkip(117);
            }
        }
        if (id == R.id.button_warehouse_result_sdk_fail) {
            // The result is taken only once, so repeated or late taps after any report are
            // ignored.
            if (mListener != null && !isResultSent) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_fail");
                // The chosen button is restyled as selected. setButtonShape then reapplies the
                // configured shape over the new background.
                button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);
                isResultSent = true;
                mListener.actionEFail(106);
            }
        } else {
            if (id == R.id.button_warehouse_result_sdk_pass) {
                if (mListener != null && !isResultSent) {
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_pass");
                    button_warehouse_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
                    button_warehouse_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                    jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_pass);
                    isResultSent = true;
                    mListener.actionEPass(201);
                }
            }
        }
    }

    private void terminateLogicClassExecution() {
        if(testLogicClass!=null) {
            testLogicClass.terminateExecution();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        // The state becomes paused even when the test never started or has already finished.
        isTestStarted = 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after a pause only clears isPause. isTestStarted goes back to 1 only on
        // a resume that finds isPause false and the state at 2.
        if (isPause) {
            isPause = false;
        } else {
            if(isTestStarted == 2) {
                isTestStarted = 1;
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
    public void finishFragment() {

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");
            if (testLogicClass != null) {
                // Drops the reference without terminating the logic. There is no timer here to
                // cancel.
                testLogicClass = null;
            }
            // Marks the test finished and releases the listener, so later callbacks that check
            // mListener send nothing.
            isTestStarted = 3;
            disposeListner();

            dismissTextToSpeech();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
