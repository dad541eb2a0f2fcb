/*
 * Runs one test step in a watch fragment: it reads its input action from the arguments, then
 * either asks the listener for permissions or goes straight into a headphone check. While a
 * headset is reported as connected, it shows a dialog and a headset-plug receiver that keep
 * re-checking. Once no headset is connected, it builds a TestClass for the test ID and executes
 * it. Results come back through onComplete and are forwarded after delayTime, unless isResultSent
 * shows that an error or skip was already reported. isTestStarted, isPause, dialog and
 * broadcastReceiver are shared across these paths, and finishFragment tears them down.
 */
package com.pelritix.watch.fragment.execution;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;

/**
 * Listens for clicks only on the skip label; the dialogs' buttons use their own anonymous
 * listeners.
 */
public class FragmentLogicSpeakerSetExecutionWarehouseWatch extends ParentFragment implements  View.OnClickListener {
    
    public static final String TAG = "FragSpeakerSetExcWHWatch";
    public View sdk_test_timer_include_layout;
    public TextView textView_sdk_test_timer,textView_sdk_test_instruction_2, textView_skip,textView_sdk_repeat;
    
    public Dialog dialog;
    /**
     * Replaced with a new instance on every startTest, including the restart in onResume;
     * terminated on pause or skip, and dropped in finishFragment.
     */
    public TestClass testLogicClass;
    
    
    // 0 = not started, 1 = running, 3 = fragment finished
    public int  isTestStarted=0;
    public AppUtils appUtils;
    /**
     * Set before any error, skip or result is reported; the delayed runnable in onComplete reads
     * it when it runs, so a result is not forwarded after another outcome has already been sent.
     */
    public boolean isResultSent = false;
    
    //to track home button click
    public boolean isPause = false;
    /**
     * Non-null only while the remove-headphones flow is active; it is set back to null after
     * unregistering so later cleanup paths do not unregister it again.
     */
    public BroadcastReceiver broadcastReceiver;
    
    
    public FragmentLogicSpeakerSetExecutionWarehouseWatch() {
        // Required empty public constructor
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.watch_sdk_execution_fragment_set_three_boh, container, false);
        try {
            Bundle extraBundle = getArguments();
            // Without arguments mDataProvider keeps its prior value; if that is null, the first
            // getTestID call in onActivityCreated throws and ends in fragmentError.
            if (extraBundle != null)
                mDataProvider = extraBundle.getParcelable("extra_input_action");
            textView_sdk_test_timer = fragView.findViewById(R.id.textView_sdk_test_timer);
            textView_sdk_test_instruction_2 = fragView.findViewById(R.id.textView_sdk_test_instruction_2);
            textView_skip = fragView.findViewById(R.id.textView_sdk_skip);
            textView_sdk_repeat = fragView.findViewById(R.id.textView_sdk_repeat);
            // Only the skip label is wired; setupUI hides the timer and repeat views.
            textView_skip.setOnClickListener(this);
        }catch (Exception e){
            // isResultSent is set first, so a result that arrives later through onComplete is not
            // forwarded after the error.
            if (mListener != null){
                isResultSent =true;
                mListener.fragmentError(e);
            }
        }
        return fragView;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // checkHeadphoneConnection uses this field, so it must exist before
            // showInstructionDialog can run.
            appUtils = new AppUtils(getActivity());
            initListner();
            setupUI();
            LoggerSDK.getInstance().log( getContext(), Log.INFO, TAG+ " " + mDataProvider.getTestID(), "onActivityCreated "," ");
            if (mListener != null) {
                // When a permission check is needed this method stops at the request; it calls
                // showInstructionDialog directly only when no check is needed.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String PERMISSION[] = mDataProvider.getPermission();
                    mListener.RequestPermission(PERMISSION);
                } else
                    showInstructionDialog();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log( getContext(), Log.INFO, TAG, "onActivityCreated ", "excp " + e.getMessage());
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
    }
    
    private void setupUI() {
        LoggerSDK.getInstance().log( getContext(), Log.INFO, TAG, "setupUI ", " ");
        // The timer text is filled in but then hidden along with the repeat label.
        textView_sdk_test_instruction_2.setText(getActivity().getString(R.string.sdk__speaker_microphone_test_executionscreen_primaryinfo));
        textView_sdk_test_timer.setText(getActivity().getString(R.string.sdk__speaker_microphone_test_checking));
        textView_sdk_test_timer.setVisibility(View.GONE);
        textView_sdk_repeat.setVisibility(View.GONE);
        
    }
    
    
    @Override
    public void showInstructionDialog() {
        // Resets the pause flag and the run state, so entering the flow again starts from "not
        // started".
        isPause = false;
        isTestStarted =0;
        if (mDataProvider!=null && mDataProvider.isTTSEnable())
            initializeTTS(getActivity(),mDataProvider.getFirstInstructionMessage());
        // Both branches run the same headphone check, so test ID 5008 follows the same path as any
        // other ID.
        if (mDataProvider.getTestID() == 5008) {
            checkHeadphoneConnection();
        }else {
            checkHeadphoneConnection();
        }

    }

    /**
     * Headset-plug intents carry "state", where 1 means plugged in. Any other value, including the
     * -1 default when the extra is missing, triggers dismissRemoveHeadphonesDialog, which checks
     * the connection again through AppUtils. This action is sticky, so registering can deliver the
     * last plug state at once.
     */
    private void registerHeadphoneBroadcastReceiver() throws Exception {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                    int headphoneState = intent.getIntExtra("state", -1);
                    Log.e("HEADSET_ISSUE", "receiver headphoneState " + headphoneState);
                    // 1 means a headset is plugged in
                    if (headphoneState != 1) {
                        dismissRemoveHeadphonesDialog();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // The field is assigned before this call, so if registration throws, broadcastReceiver is
        // non-null but not registered.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }


    private void versionNotsupoortedDialog() {
        // The previous dialog is dismissed before the field is replaced, so no earlier dialog is
        // left showing without a reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(getActivity());
        // Not cancelable, so the user must close it with a button; OK reports skip code 112.
        dialog.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);
        TextView textView_sdk_test_title = dialogView.findViewById(R.id.textView_sdk_test_title);
        TextView textView_sdk_test_instruction_2 = dialogView.findViewById(R.id.textView_sdk_test_instruction_2);
        textView_sdk_test_title.setText(getActivity().getString(R.string.sdk__noise_cancellation_test_title));
        textView_sdk_test_instruction_2.setText(getActivity().getString(R.string.sdk__fingerprint_test_os_version_not_supported));
        Button positive_button = dialogView.findViewById(R.id.button_sdk_action_positive);
        Button negative_button = dialogView.findViewById(R.id.button_sdk_action_negative);
        Button neutral_button = dialogView.findViewById(R.id.button_sdk_action_neutral);
        positive_button.setText(getString(R.string.sdk__generic_ok));
        negative_button.setVisibility(View.GONE);
        neutral_button.setVisibility(View.GONE);
        positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isResultSent = true;
                if (mListener != null) {
                    // skip reason: OS version not supported
                    mListener.actionSkip(112);
                }
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * If a headset is connected, the receiver is registered and the remove dialog is shown. A
     * registration failure is only printed, and the dialog still appears so its OK button can move
     * the flow on. With no headset, the test starts right away, and any exception from startTest
     * is reported through fragmentError.
     */
    public void checkHeadphoneConnection(){
        Log.e("HEADSET_ISSUE", "checkHeadphoneConnection");
        if (appUtils.isHeadphoneConnected()){
            try {
                registerHeadphoneBroadcastReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
            showHeadPhoneRemoveDialog();
        }else {
            try {
                LoggerSDK.getInstance().debugLog(getContext(),"DSDK-5614 FraglogicSpWh calling StartTest");
                startTest();
            } catch (Exception e) {
                LoggerSDK.getInstance().log( getContext(), Log.INFO, TAG , "checkHeadphoneConnection ", "excp " + e.getMessage());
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
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new Dialog(getActivity());
            dialog.setCancelable(false);
            View dialogView = getLayoutInflater().inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);
            TextView textView_sdk_test_title = dialogView.findViewById(R.id.textView_sdk_test_title);
            TextView textView_sdk_test_instruction_2 = dialogView.findViewById(R.id.textView_sdk_test_instruction_2);
            textView_sdk_test_title.setText(mDataProvider.getHeadsetRemoveTitle());
            textView_sdk_test_instruction_2.setText(mDataProvider.getHeadsetRemoveMessage());
            Button positive_button = dialogView.findViewById(R.id.button_sdk_action_positive);
            Button negative_button = dialogView.findViewById(R.id.button_sdk_action_negative);
            Button neutral_button = dialogView.findViewById(R.id.button_sdk_action_neutral);
            positive_button.setText(getString(R.string.sdk__generic_ok));
            negative_button.setVisibility(View.GONE);
            neutral_button.setText(getString(R.string.sdk__generic_skip));
            // OK checks the connection again. If a headset is still connected, the dialog is
            // rebuilt, and the old one is dismissed at the top of this method. If not, the dialog
            // and receiver are removed and the test starts.
            positive_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils appUtils = new AppUtils(getActivity());
                    if (appUtils.isHeadphoneConnected())
                        showHeadPhoneRemoveDialog();
                    else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            if (broadcastReceiver != null) {
                                // Wrapped because the receiver may be set but never registered,
                                // for example when registration failed in
                                // checkHeadphoneConnection; unregisterReceiver then throws.
                                getActivity().unregisterReceiver(broadcastReceiver);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared whether or not unregistering succeeded, so finishFragment will
                        // not try again.
                        broadcastReceiver = null;
                        try {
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
            // Reports skip code 117 without dismissing the dialog or unregistering; finishFragment
            // does both.
            neutral_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isResultSent = true;
                    if (mListener != null)
                        mListener.actionSkip(117);
                }
            });
            dialog.setContentView(dialogView);
            dialog.show();
        }
    }
    
    /**
     * Called by the receiver when the plug state is not 1. If AppUtils also reports no headset,
     * the dialog and receiver are removed and checkHeadphoneConnection runs again, which now
     * starts the test. If a headset is still reported, the check is repeated once after 300 ms;
     * after that, nothing happens until the next broadcast or an OK tap.
     */
    public void dismissRemoveHeadphonesDialog() {
        try {
            AppUtils appUtils = new AppUtils(getContext());
            if (!appUtils.isHeadphoneConnected()) {
                Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset not connected");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Unregistered before checkHeadphoneConnection, which registers a new receiver if
                // a headset shows up again.
                if (broadcastReceiver != null) {
                    getActivity().unregisterReceiver(broadcastReceiver);
                    broadcastReceiver = null;
                }
                checkHeadphoneConnection();
            } else {
                Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset  connected ");
                
                // re-check shortly, the plug state may not have settled yet
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils appUtils = new AppUtils(getContext());
                        if (!appUtils.isHeadphoneConnected()) {
                            Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset not connected");
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (broadcastReceiver != null) {
                                getActivity().unregisterReceiver(broadcastReceiver);
                                broadcastReceiver = null;
                            }
                            checkHeadphoneConnection();
                        } else {
                            Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset  connected ");
                        }
                    }
                }, 300);
            }
        } catch (Exception e) {
        }
    }




    /**
     * Builds the logic object for the current test ID on every call. If none exists, skip code 118
     * is reported. Exceptions from execute propagate to the caller, which reports them or prints
     * them.
     */
    public void startTest() throws Exception {
        LoggerSDK.getInstance().log( getContext(), Log.INFO, TAG, "startTest ", " ");
        testLogicClass = new RunLogicBuilder(getActivity()).getTestClass(mDataProvider.getTestID(), true);
        if (testLogicClass != null) {
            testLogicClass.execute();
            // Set only after execute returns, so a throwing execute leaves the state as it was and
            // onPause will not try to terminate it.
            isTestStarted = 1;
        } else {
            isResultSent = true;
            if (mListener != null) {
                // skip reason: no logic class for this test
                mListener.actionSkip(118);
            }
        }
    }
    
    @Override
    public void onComplete(final Result result) {
        // Ignored once finishFragment has set the state to 3 or cleared the listener.
        if(mListener!= null && isTestStarted !=3) {
            LoggerSDK.getInstance().log( getContext(), Log.INFO, TAG, "onComplete ", "isResultSent " + isResultSent);
            // isResultSent is checked when the runnable runs, not when it is posted. Example: if
            // skip is tapped within delayTime, the flag is already true and this result is
            // dropped.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isResultSent) {
                        isResultSent = true;
                        if (mListener != null) {
                            mListener.ExecutionDone(result);
                        }
                    }
                }
            }, delayTime);
        }
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log( getContext(), Log.INFO, TAG, "onComplete ", "isTestStarted " + isTestStarted);
        // isPause is set on every pause, but running logic is terminated only when the state is 1;
        // the state stays at 1 so that onResume can restart it.
        isPause = true;
        if (isTestStarted ==1) {
            terminateLogicClassExecution();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log( getContext(), Log.INFO,TAG, "onResume ", "isPause, isTestStarted"+isPause+" "+isTestStarted);
        // Restarts only if the pause came while the test was running; the restart builds a fresh
        // logic object, and a failure is only printed. A pause during the headphone dialog (state
        // 0) leaves isPause true and starts nothing here.
        if (isPause){
            if (isTestStarted ==1) {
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
        // Matched by view ID, because this listener could be attached to other views.
        if (v.getId() == R.id.textView_sdk_skip) {
            // The running logic is stopped before the skip is reported; skip code 117 is also used
            // by the headphone dialog's skip button.
            terminateExecution();
            isResultSent = true;
            if (mListener != null){
                LoggerSDK.getInstance().log( getContext(), Log.INFO, TAG, "onClick ","textView_sdk_skip ");
                mListener.actionSkip(117);
            }
        }
    }
    
    /**
     * Null-safe; it neither clears the field nor changes isTestStarted, so a pause followed by a
     * resume still restarts the test.
     */
    private void terminateLogicClassExecution(){
        if (testLogicClass!=null){
            LoggerSDK.getInstance().log( getContext(), Log.INFO, TAG, "terminateLogicClassExecution " ,"");
            testLogicClass.terminateExecution();
        }
    }
    
    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }
    
    @Override
    public void finishFragment() {
        // Everything is in one try, so an exception in an early step skips the rest. For example,
        // a null activity at the unregister call is caught and only printed.
        try {
            LoggerSDK.getInstance().log( getContext(), Log.INFO, TAG, "finishFragment ", " ");
            if (testLogicClass != null) {
                // Only drops the reference; this method does not call terminateExecution.
                testLogicClass = null;
            }
            // Set before the listener is cleared, so a late onComplete is ignored rather than
            // posted.
            isTestStarted = 3;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            disposeListner();
            dismissTextToSpeech();
            // A delayed result runnable that is still pending finds no listener and sends nothing.
            mListener = null;
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
