/*
 * Runs a power key test that passes when the screen turns on or the user unlocks the device while
 * the test is running. After setup, the test starts either directly or after a permission request
 * to the listener. startExecution registers a receiver for screen events and starts a 10-second
 * countdown that ticks every second. The receiver only raises a flag; the next tick that finds the
 * flag set while the screen is not paused reports a pass with 202. The countdown restarts itself
 * when it ends, so checking goes on until finishFragment cancels it. The on-screen action opens a
 * confirmation dialog that reports a fail with 106, a skip with 117, or restarts the test.
 */
package com.pelritix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FragmentPowerKeyExecution extends ParentFragment implements View.OnClickListener {

    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_key_instruction_action;
    public ImageView imageView_sdk_first_set_middle_icon;
    /**
     * Replaced with a new instance each time a countdown ends and on every startExecution.
     */
    public VerifyCountdownTimer timer;
    public ScreenLockReceiver ScreenLockreceiver;
    public IntentFilter filter;
    public static final String TAG = "HOME_KEY_ISSUE";

    /**
     * Set by ScreenLockReceiver and read and cleared in onTick; both run on the main thread by
     * default, so no locking is used.
     */
    public boolean screenLockFlag = false;
    public boolean receiverRegistered = false;
    /**
     * Set in onPause. While it is true, ticks leave screenLockFlag alone, so a screen event seen
     * during a pause is reported on the first tick after onResume clears it.
     */
    public boolean isPause;
    public boolean isTestStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_key, container, false);

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider= bundle.getParcelable("extra_input_action");
            }
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);

            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_key_instruction_action = view.findViewById(R.id.textView_sdk_skip);
            textView_sdk_key_instruction_action.setText(getString(R.string.sdk__generic_next));
            textView_sdk_key_instruction_action.setOnClickListener(this);

        } catch (Exception e) {
            if (null != mListener) {
                mListener.fragmentError(e);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "");

                setupUI();
                if (mListener != null) {
                    // When a permission check is needed, this method only sends the request and
                    // does not start the test. With a null listener, neither happens.
                    if (mDataProvider.isPermissionCheckNeeded()) {
                        String[] permission= mDataProvider.getPermission();
                        mListener.RequestPermission(permission);
                    } else {
                        startExecution();
                    }
                }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "excep " + e.getMessage());
            if (null != mListener) {
                mListener.fragmentError(e);
            }
        }
    }

    public class ScreenLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "ScreenLockReceiver ", "onReceive intent" + intent.getAction());
            // SCREEN_OFF is also in the filter, but it is only logged; only SCREEN_ON and
            // USER_PRESENT raise the flag.
            if(intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenLockFlag = true;
            }
        }
    }

    public class VerifyCountdownTimer extends CountDownTimer {
        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (screenLockFlag && !isPause) {
                // The flag is cleared before reporting, so one event gives at most one actionEPass
                // per tick; a later event can report again.
                screenLockFlag = false;
                if(null!=mListener)
                {
                    mListener.actionEPass(202);
                }
            }
        }

        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "VerifyCountdownTimer ", " onFinish");
            // A new 10-second, 1-second-tick timer replaces this one, so the check goes on in
            // repeated windows with no overall time limit.
            timer= new VerifyCountdownTimer(10000, 1000);
            timer.start();
        }
    }

    private void setupUI() {
        imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }
        textView_sdk_test_title.setTag("titletext");
        textView_sdk_key_instruction_action.setTag("textbutton");
        updateColorConfig();
    }

    public void startExecution() {
        isTestStarted=true;
        registerReceiverForTest();
        // The previous timer is cancelled first so only one timer ticks at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new VerifyCountdownTimer(10000, 1000);
        timer.start();
    }

    private void registerReceiverForTest()
    {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "registerReceiverForTest ", " ");
        ScreenLockreceiver = new ScreenLockReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The flag is set before registering; unregisterReceiver uses it together with the null
        // check and logs any exception instead of throwing it.
        receiverRegistered = true;
        getActivity().registerReceiver(ScreenLockreceiver,filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showInstructionDialog(){

        if (mDataProvider!=null) {
            if (mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume ", "isPause, isTestStarted " + isPause + " " + isTestStarted);
        // isPause is cleared only once the test has started; before that, it keeps any earlier
        // true value.
        if( isPause && isTestStarted )
        {
            isPause = false;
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
        if (view.getId() == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", " ");
            // The receiver is removed before the dialog opens, so new screen events are not
            // recorded; the timer keeps ticking and still acts on a flag raised earlier.
            unregisterReceiver();
            showUserConfirmationDialog(mDataProvider);
        }
    }

    private void unregisterReceiver()
    {
        try {
            if (receiverRegistered && ScreenLockreceiver != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "unregisterReceiver ", " ");
                getActivity().unregisterReceiver(ScreenLockreceiver);
                receiverRegistered = false;
                ScreenLockreceiver = null;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "unregisterReceiver ", "Exception " + e.getMessage());
        }
    }

    @Override
    public void onComplete(Result mResult) {

    }

    private void showUserConfirmationDialog(DataProvider mDataProvider) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
        // Not cancelable, so the user has to choose one of the buttons.
        dialog.setCancelable(false);

        dialog.setTitle(mDataProvider.getConfirmDialogTitle());
        dialog.setMessage(mDataProvider.getConfirmDialogMessage());
        dialog.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            if (null != mListener) {
                mListener.actionEFail(106);
            }
        });

        boolean isSkipVisible;

        // The skip button is added only when the configuration returns true.
        isSkipVisible = new JsonUtil().isSkipVisible(getContext());

        if (isSkipVisible) {
            dialog.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialogInterface, i) -> {
                dialogInterface.dismiss();
                if (null != mListener) {
                    mListener.actionSkip(117);
                }
            });
        }

        dialog.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            // "No" calls startExecution again, which registers a fresh receiver and starts a new
            // timer.
            startExecution();
        });

        AlertDialog alert11 = dialog.create();
        alert11.show();

        // Buttons are reached only after show(), because the dialog creates them then.
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        alert11.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alert11);
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "");
            // Clearing isTestStarted stops onResume from clearing isPause. The listener is set to
            // null before the timer is cancelled, so a tick in between does not report.
            isTestStarted=false;
            unregisterReceiver();
            dismissTextToSpeech();
            mListener = null;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
