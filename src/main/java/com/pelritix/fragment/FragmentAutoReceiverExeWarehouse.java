/*
 * Hosts one automatic test: it reads the test's data provider from the fragment arguments, fills
 * the title, the instruction and an icon or a looping animation, and then either asks the host for
 * permissions or goes on to showInstructionDialog. Before the test runs, the headphones must be
 * unplugged. While they are plugged in, a non-cancelable dialog is shown and a headset-plug
 * receiver is registered, and both are torn down once the check passes. startTest builds the test
 * logic through RunLogicBuilder and executes it. onComplete reports the result once, after a
 * delay. The fields isTestStarted, isResultSent, isPause, dialog and broadcastReceiver carry state
 * across lifecycle callbacks, dialog clicks and broadcasts.
 */
package com.pelritix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;

public class FragmentAutoReceiverExeWarehouse extends ParentFragment implements View.OnClickListener {
    public View sdk_test_timer_include_layout;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_execution_second_info, textView_skip;

    public ImageView imageView_sdk_first_set_middle_icon;
    public LottieAnimationView animationView;
    public Button button_fail;
    /**
     * Built fresh on each startTest, terminated in onPause, and set to null in finishFragment.
     */
    public TestClass testLogicClass;
    public static final String TAG = "FragAutoRecExeWH";

    // 0 = not started, 1 = running, 3 = fragment finished
    public int isTestStarted = 0;
    /**
     * Set to true before any outcome goes to the host. The delayed ExecutionDone in onComplete
     * only fires while this is still false, so a skip or error reported during the delay
     * suppresses the result.
     */
    public boolean isResultSent = false;
    /**
     * Set in onPause and read in onResume to decide whether a running test must be restarted.
     */
    public boolean isPause = false;
    public AppUtils appUtils;
    /**
     * Holds the headphone-removal dialog so a new one can replace it and the headset receiver can
     * dismiss it.
     */
    public AlertDialog dialog;
    /**
     * Non-null only while registered with the activity. Every unregister path sets it back to
     * null, so later paths skip the unregister.
     */
    public BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);

        try {
            Bundle bundle = getArguments();
            if (bundle != null)
                mDataProvider = bundle.getParcelable("extra_input_action");

            animationView = view.findViewById(R.id.animationView);
            sdk_test_timer_include_layout = view.findViewById(R.id.sdk_test_timer);
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = view.findViewById(R.id.textView_sdk_test_timer);
            button_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_skip = view.findViewById(R.id.textView_sdk_skip);
            button_fail.setOnClickListener(this);
            textView_skip.setOnClickListener(this);

        } catch (Exception e) {
            if (mListener != null) {
                // Marks the result as sent so that a later delayed onComplete cannot also report
                // to the host.
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Must be created before showInstructionDialog, because checkHeadphoneConnection reads
            // appUtils.
            appUtils = new AppUtils(getActivity());
            initListner();
            setupUI();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", " ");
            if (mListener != null) {
                // When permissions are needed, the list goes to the host and no test starts here;
                // only the other branch goes on to the headphone check and start.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "excp " + e.getMessage());
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", " ");
        JsonUtil jsonUtil = new JsonUtil();

        // INVISIBLE rather than GONE, so the hidden skip text still takes up its layout space.
        if (!jsonUtil.isSkipVisible(getContext()))
            textView_skip.setVisibility(View.INVISIBLE);

        // The same drawable ID feeds either the Lottie view, which loops forever, or the static
        // image view; the unused view is set to GONE.
        if (mDataProvider.isLottieImage()) {
            imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
            imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        }

        // The fail button stays hidden, and onClick only handles the skip text.
        button_fail.setVisibility(View.INVISIBLE);

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_execution_second_info.setText(getActivity().getString(R.string.sdk__auto_receiver_test_checking));
    }

    @Override
    public void showInstructionDialog() {
        // Resets the pause and start flags so each call begins from the not-started state.
        isPause = false;
        isTestStarted = 0;
        // Speech is started only when the provider enables it, and the headphone check follows at
        // once without waiting for the speech to finish.
        if (mDataProvider != null && mDataProvider.isTTSEnable())
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());

        checkHeadphoneConnection();

    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering the receiver can deliver the
     * current headset state straight away, as well as later plug events.
     */
    private void registerHeadphoneBroadcastReceiver() throws Exception {
        // Create and register BroadcastReceiver
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();


                // Check for headphone plugged/unplugged event
                if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    // A state of 1 means plugged and 0 means unplugged; -1 is the default when the
                    // extra is missing.
                    int headphoneState = intent.getIntExtra("state", -1);
                    Log.e("HEADSET_ISSUE", "receiver headphoneState " + headphoneState);
                    // Any value other than 1, including -1, triggers a re-check.
                    // dismissRemoveHeadphonesDialog then queries the actual state instead of
                    // trusting this extra.
                    if (headphoneState != 1) {
                        dismissRemoveHeadphonesDialog();
                    }
                }
            }
        };


        // Register the BroadcastReceiver to listen for headphone plugged/unplugged events
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered on the activity, so every unregister call also goes through getActivity().
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    public void checkHeadphoneConnection() {
        Log.e("HEADSET_ISSUE", "checkHeadphoneConnection");
        // Gate for starting: connected headphones lead to the receiver and the dialog, otherwise
        // the test starts and any exception it throws is reported as fragmentError.
        if (appUtils.isHeadphoneConnected()) {
            try {
                //When user is not allowed to continue further without removing Headphones device we started a receiver
                registerHeadphoneBroadcastReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
            showHeadPhoneRemoveDialog();
        } else {
            try {
                LoggerSDK.getInstance().debugLog(getContext(), "checkHeadphoneConnection calling StartTest");
                startTest();
            } catch (Exception e) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkHeadphoneConnection ", "excp " + e.getMessage());
                e.printStackTrace();
                if (mListener != null) {
                    isResultSent = true;
                    mListener.fragmentError(e);
                }
            }
        }
    }


    public void showHeadPhoneRemoveDialog() {
        // Does nothing once the fragment is detached from its activity.
        if (getActivity() != null) {
            // Dismisses the previous dialog first, so repeated calls keep only one dialog on
            // screen.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(mDataProvider.getHeadsetRemoveTitle());
            builder.setMessage(mDataProvider.getHeadsetRemoveMessage());

            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Re-checks with a new AppUtils. If the headphones are still connected, the
                    // same dialog is built and shown again, and the flow stays in this loop until
                    // they are removed.
                    if (new AppUtils(getActivity()).isHeadphoneConnected()) {
                        showHeadPhoneRemoveDialog();

                    } else {
                        try {
                            // Unregisters before starting so the running test gets no more headset
                            // callbacks; then the field is set to null.
                            if (broadcastReceiver != null) {
                                getActivity().unregisterReceiver(broadcastReceiver);
                                broadcastReceiver = null;
                            }
                            startTest();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mListener != null) {
                                isResultSent = true;
                                mListener.fragmentError(e);
                            }
                        }
                    }

                }
            });

            JsonUtil jsonUtil = new JsonUtil();

            // The skip button appears only when the JSON config allows skipping. It reports code
            // 117, the same code as the skip text view.
            if (jsonUtil.isSkipVisible(getContext()))
                builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        isResultSent = true;
                        if (mListener != null)
                            mListener.actionSkip(117);

                    }
                });

            dialog = builder.create();
            dialog.show();
            // Forces upper-case labels on the dialog buttons, and SDKColorConfig then applies its
            // colors to them.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
        }
    }

    /**
     * Called from the receiver. It checks the live headset state, because the broadcast can arrive
     * before the state has settled.
     */
    public void dismissRemoveHeadphonesDialog() {
        try {
            AppUtils appUtils = new AppUtils(getContext());
            if (!appUtils.isHeadphoneConnected()) {
                Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset not connected");
                // Headphone unplugged, dismiss dialog box
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                if (broadcastReceiver != null) {
                    getActivity().unregisterReceiver(broadcastReceiver);
                    broadcastReceiver = null;
                }

                // fail-safe check
                checkHeadphoneConnection();

            } else {
                Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset  connected ");
                // Re-check shortly after, the headset state may not have settled yet
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!new AppUtils(getContext()).isHeadphoneConnected()) {
                            Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset not connected");
                            // Headphone unplugged, dismiss dialog box
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();

                            if (broadcastReceiver != null) {
                                getActivity().unregisterReceiver(broadcastReceiver);
                                broadcastReceiver = null;
                            }

                            // fail-safe check
                            checkHeadphoneConnection();

                        } else
                            Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset  connected ");

                    }
                }, 300);
            }
        } catch (Exception exception) {

        }
    }

    /**
     * The true argument passes through to RunLogicBuilder.getTestClass. The state becomes 1 only
     * after execute() returns; a null test class is reported as skip code 118 and the state stays
     * 0.
     */
    public void startTest() throws Exception {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTest ", " ");
        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);
        if (testLogicClass != null) {
            testLogicClass.execute();
            isTestStarted = 1;
        } else {
            isResultSent = true;
            if (mListener != null)
                mListener.actionSkip(118);
        }

    }

    @Override
    public void onComplete(final Result result) {
        // State 3 is set by finishFragment, so results arriving after the fragment has finished
        // are dropped.
        if (mListener != null && isTestStarted != 3) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete ", "isResultSent " + isResultSent);
            // isResultSent is read when the delayed runnable runs, after delayTime from the
            // parent, not when it is posted. A skip or error in that gap therefore wins over the
            // result.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isResultSent) {
                        isResultSent = true;
                        if (mListener != null)
                            mListener.ExecutionDone(result);
                    }
                }
            }, delayTime);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete ", "isTestStarted " + isTestStarted);
        isPause = true;
        // Only a running test is terminated. isTestStarted stays 1, so onResume treats the test as
        // interrupted.
        if (isTestStarted == 1)
            terminateLogicClassExecution();

    }

    @Override
    public void onResume() {
        super.onResume();

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume ", "isPause, isTestStarted" + isPause + " " + isTestStarted);

        if (isPause) {
            // Restarts from scratch with a new test instance without repeating the headphone
            // check. A failure here is only printed, not reported to the host.
            if (isTestStarted == 1) {
                isPause = false;
                try {
                    startTest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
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

        int resID = v.getId();
        // Skip stops the running logic first, then marks the result as sent so a pending
        // onComplete cannot also report. It sends code 117.
        if (resID == R.id.textView_sdk_skip) {
            terminateExecution();
            isResultSent = true;

            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
                mListener.actionSkip(117);
            }
        }

    }

    private void terminateLogicClassExecution() {
        // Does nothing when no test was ever built or after finishFragment has cleared it.
        if (testLogicClass != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateLogicClassExecution ", "");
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

            // Setting state 3 before clearing mListener makes onComplete ignore any late result.
            // The receiver is unregistered here as well, so none stays registered on the activity
            // after the fragment finishes.
            isTestStarted = 3;
            disposeListner();
            dismissTextToSpeech();
            mListener = null;
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
