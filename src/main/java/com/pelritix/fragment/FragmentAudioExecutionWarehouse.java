/*
 * Runs one audio test (earpiece, headphone or speaker, picked by the test id in the DataProvider)
 * and lets the user judge the sound with pass, fail, skip or replay buttons. onCreateView and
 * onActivityCreated set up the screen, then either ask the listener for permissions or go straight
 * to showInstructionDialog, which starts the TestClass that RunLogicBuilder builds. For test 5002,
 * a broadcast receiver watches wired and Bluetooth headset events: it starts the test a second
 * after a headset connects, and stops it and shows a connect dialog when the headset is removed.
 * The isTestStarted state links the lifecycle methods: onPause stops a running test, onResume
 * restarts only a terminated one, and finishFragment marks the end and releases the handler,
 * receiver and listener.
 */
package com.pelritix.fragment;

import android.bluetooth.BluetoothHeadset;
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
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

public class FragmentAudioExecutionWarehouse extends ParentFragment implements View.OnClickListener {

    private static final String TAG = "FragAudioExecWH";
    private Context mContext;
    private TextView button_replay_sound;
    private Button button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass;
    /**
     * Copied from SDKContainerActivity in setupUI only when that activity hosts this fragment;
     * with any other host it stays false.
     */
    private boolean isNextEnabled = false;
    /**
     * Set in setupUI from getLoopValue for the current test id; when true, the replay button is
     * hidden.
     */
    private boolean isLoop = true;
    private TextView textView_warehouse_sdk_skip;
    /**
     * Holds whichever alert was created last, either the connect-headphone dialog or the
     * remove-headphone dialog, so dismissConnectHeadSetDialog acts on that one.
     */
    private AlertDialog dialog;
    private LottieAnimationView animationView;
    private boolean isExecutionDone = false;
    private Result executionResult;
    private JsonUtil jsonUtil;
    /**
     * Guards against starting the headphone test twice. It is set when a run starts with a headset
     * already present or when a connect broadcast schedules a start, and cleared on disconnect so
     * the next connect starts the test again.
     */
    private boolean headsetExutionStarted = false;
    /**
     * Keeps repeated disconnect broadcasts from stacking connect dialogs. It is set when the
     * dialog is shown and cleared by either dialog button or when a headset connects.
     */
    private boolean isHeadsetDialogShown = false;
    private Result testResult;
    private AppUtils appUtils;
    private TestClass testLogicClass;
    private int isTestStarted = 0;  // 0 not started, 1 execution started, 2 execution terminated, 3 fragment finished.
    /**
     * Set by every onPause and cleared only when onResume actually restarts the test, so it stays
     * true through resumes that do not restart.
     */
    private boolean isPause = false;
    /**
     * Created only for test 5002; unregisterReceiver sets it back to null, so a second unregister
     * call does nothing.
     */
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter filter;
    private int mTestId = 0;
    /**
     * A main-looper handler whose only posted work is the delayed start in startHeadphoneTest;
     * each removeCallbacksAndMessages(null) call elsewhere cancels that pending start.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean isResultSent = false;

    public FragmentAudioExecutionWarehouse() {
        // Built in the constructor so it is ready before onCreateView; setupUI and the dialogs use
        // it for button shapes and skip visibility.
        jsonUtil = new JsonUtil();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_test_result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_three, container, false);

        // If binding fails, the error goes to mListener.fragmentError and the inflated view is
        // still returned.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The DataProvider arrives as a parcelable under "extra_input_action"; without
                // arguments it is not assigned here, while later steps such as getTestID rely on
                // it.
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }
            appUtils = new AppUtils(getActivity());
            animationView = mView.findViewById(R.id.animationView);
            textView_sdk_test_title = mView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = mView.findViewById(R.id.textView_sdk_test_instruction);
            button_replay_sound = mView.findViewById(R.id.textView_sdk_repeat);
            textView_warehouse_sdk_skip = mView.findViewById(R.id.textView_sdk_skip);


            button_warehouse_result_sdk_fail = mView.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_result_sdk_pass = mView.findViewById(R.id.button_warehouse_result_sdk_pass);
            // All four clickable views share this class's onClick, which dispatches on the view
            // id.
            button_warehouse_result_sdk_fail.setOnClickListener(this);
            button_warehouse_result_sdk_pass.setOnClickListener(this);
            button_replay_sound.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);
        } catch (Exception e) {
            // Appends to the "SavedLogs" preference by reading the current value (default "NA")
            // and writing it back with the new text added, so the string grows with every entry.
            appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset onCreateView Exception " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            initListner();
            setupUI();

            // mTestId is 0 until this line, so the log tag written by setupUI just above reads
            // "FragAudioExecWH 0".
            mTestId = mDataProvider.getTestID();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onActivityCreated", " ");
            if (mListener != null) {
                // On the permission path the test is not started here; only the other branch
                // starts it right away.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset onActivityCreated excp " + e.getMessage());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onActivityCreated", "exc " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "setupUI", " ");
        jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_pass, button_warehouse_result_sdk_fail);
        // INVISIBLE keeps the skip view's layout space, unlike the GONE used for the replay
        // button.
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
        }
        textView_warehouse_sdk_skip.setText(getString(R.string.sdk__generic_skip));
        animationView.setAnimation(mDataProvider.getDrawableID());
        // The test animation repeats without end instead of playing once.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        textView_sdk_test_title.setText(mDataProvider.getTitle());


        button_replay_sound.setText(getText(R.string.sdk__generic_replay_sound));

        isLoop = getLoopValue(getActivity(), mDataProvider.getTestID());
        if (isLoop) {
            button_replay_sound.setVisibility(View.GONE);
        }

        // The instruction text depends on the test id; see updateInstructionMessage.
        textView_sdk_test_instruction.setText(updateInstructionMessage(mDataProvider.getTestID()));

        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }
    }

    /**
     * Returns the instruction text for the given test id.
     */
    private String updateInstructionMessage(int nTestID) {

        // Starts from the provider's info text; the switch overrides it for five ids. For example,
        // 5002 gives the headphone string, while an id such as 1234 keeps getInfoText().
        String instructionMessage = mDataProvider.getInfoText();

        switch (nTestID) {
            case 5001:
                instructionMessage = getString(R.string.sdk__earpiece_test_executionscreen_primaryinfo_warehouse);
                break;


            case 5002:
                instructionMessage = getString(R.string.sdk__headphone_test_executionscreen_primaryinfo_warehouse);

                break;
            case 5006:
                instructionMessage = getString(R.string.sdk__loudspeaker_test_executionscreen_primaryinfo_warehouse);
                break;
            // 5009 shares the loudspeaker text with 5006.
            case 5009:
                instructionMessage = getString(R.string.sdk__loudspeaker_test_executionscreen_primaryinfo_warehouse);
                break;
            case 5015:
                instructionMessage = getString(R.string.sdk__top_speaker_test_executionscreen_primaryinfo_warehouse);
                break;


        }

        return instructionMessage;


    }


    @Override
    public void showInstructionDialog() {
        // Text-to-speech of the first instruction runs only when a provider exists and it enables
        // TTS.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());

        }
        // The receiver is registered before startTestExecution, so a headset plugged in while the
        // connect dialog is open is caught and starts the test.
        if (mDataProvider.getTestID() == 5002) {
            try {
                registerHeadphoneBroadcastReceiver();
            } catch (Exception e) {
                appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + " Headset showInstructionDialog excp " + e.getMessage());
                e.printStackTrace();
            }
        }
        startTestExecution();
    }


    /**
     * Handles the TestClass result. Only result codes 10004 and 2 are acted on: an attached
     * exception goes to fragmentError, otherwise the result's reason code goes to actionSkip. Any
     * other code leaves the verdict to the pass and fail buttons.
     */
    @Override public void onComplete(Result mResult) {

        appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset onComplete");

        LoggerSDK.getInstance().debugLog(getActivity(), "onComplete ");
        if (mResult != null) {

            if (mResult != null && mListener != null) {
                LoggerSDK.getInstance().debugLog(getActivity(), "onComplete result " + mResult.toJSON());
                appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset onComplete result " + mResult.toJSON());
                if (mResult.getTestResult() == 10004 || mResult.getTestResult() == 2) {
                    if (mResult.getException() != null) {
                        LoggerSDK.getInstance().debugLog(getActivity(), "onComplete getTestResult exception not null ");
                        mListener.fragmentError(mResult.getException());
                    } else {
                        mListener.actionSkip(mResult.getReasonCode());
                    }
                }

            }
        }
        // Runs for every call, even with a null result or no listener, and undoes the disable done
        // by the replay click.
        button_replay_sound.setEnabled(true);

    }


    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onPause", "isTestStarted " + isTestStarted);
        appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset onPause isTestStarted " + isTestStarted);
        isPause = true;
        // Only a running test (state 1) is terminated, which moves it to state 2; tests that are
        // not started, already terminated or finished are left as they are.
        if (isTestStarted == 1) {
            terminateLogicClassExecution();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onResume", "isPause, isTestStarted " + isPause + " " + isTestStarted);
        appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset onResume isPause isTestStarted " + isPause + " " + isTestStarted);
        // Restarts only a test that was paused while terminated. Example: the headphone test is
        // running and the app goes to the background, so onPause sets state 2; if the user returns
        // with the headset unplugged, the condition fails, nothing restarts and isPause stays
        // true, leaving the reconnect to the receiver.
        if (isPause && isTestStarted == 2 && (mDataProvider.getTestID() != 5002 || appUtils.isHeadphoneConnected())) {
            isPause = false;
            startLogicClass();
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
        int id = v.getId();
        if (id == R.id.textView_sdk_repeat) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "textView_sdk_repeat ");
            // A local AppUtils that shadows the field, used only for the headset checks in this
            // branch.
            AppUtils appUtils = new AppUtils(getActivity());
            int testID = mDataProvider.getTestID();
            // The headphone replay needs a connected headset; if none is connected, the connect
            // dialog is shown and the button stays enabled for a later try.
            if (testID == 5002) {

                if (!appUtils.isHeadphoneConnected()) {
                    showHeadphoneConnectDialog();
                    button_replay_sound.setEnabled(true);
                    return;

                } else {
                    // Disabled until onComplete enables it again, so replay cannot start
                    // overlapping runs.
                    button_replay_sound.setEnabled(false);
                    startTestExecution();
                }


            } else if (testID == 5001 || testID == 5006 || testID == 5009 || testID == 5015) {
                // headphones must be removed for speaker tests
                if (appUtils.isHeadphoneConnected()) {
                    // Speaker tests need the headset removed; the user must remove it and tap
                    // replay again, because nothing here watches for the removal.
                    showAlertToRemoveHeadPhone();
                    button_replay_sound.setEnabled(true);
                    return;
                } else {
                    button_replay_sound.setEnabled(false);
                    startTestExecution();
                }
            } else {
                // Any other test id replays with no headset check.
                button_replay_sound.setEnabled(false);
                startTestExecution();
            }


        } else if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "textView_sdk_skip ");
                // The pending delayed start is cancelled before terminating, so a headset connect
                // just before the click cannot restart the test after the verdict.
                mHandler.removeCallbacksAndMessages(null);
                terminateLogicClassExecution();
                // Skip, fail and pass report the fixed codes 117, 106 and 201 to the listener.
                mListener.actionSkip(117);
            }
        } else if (id == R.id.button_warehouse_result_sdk_fail) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "button_warehouse_result_sdk_fail ");
                // The selected style is applied before the result is reported, so the tap shows
                // even as the listener moves on.
                button_warehouse_result_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_fail);
                mHandler.removeCallbacksAndMessages(null);
                terminateLogicClassExecution();
                mListener.actionEFail(106);
            }
        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onClick", "button_warehouse_result_sdk_pass ");
                button_warehouse_result_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
                button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_pass);
                mHandler.removeCallbacksAndMessages(null);
                terminateLogicClassExecution();
                mListener.actionEPass(201);
            }
        }


    }

    private void unregisterReceiver() {

        try {
            if (broadcastReceiver != null) {
                // Throws if the receiver was never registered with this activity; the catch logs
                // that case instead of failing.
                getActivity().unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "unregisterReceiver", "exc " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void startTestExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "startTestExecution", "");
        // Only test 5002 is gated on a headset. With a headset present, headsetExutionStarted is
        // set so a later connect broadcast does not start a second run; without one, the dialog is
        // shown and the receiver starts the test on connect.
        if (mDataProvider.getTestID() == 5002) {
            AppUtils appUtils1 = new AppUtils(getActivity());
            if (!appUtils1.isHeadphoneConnected()) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "startTestExecution", " show popup for headset");
                showHeadphoneConnectDialog();
            } else {
                headsetExutionStarted = true;
                startLogicClass();
            }
        } else {
            startLogicClass();
        }
    }

    private void startLogicClass() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "startLogicClass", "");
        // A new TestClass is built on every call, so replay and resume each get a fresh instance
        // and the old reference is overwritten.
        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getContext());
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);
        if (testLogicClass != null) {
            testLogicClass.execute();
            // State 1 is set only after execute() returns and only when the builder returned a
            // class.
            isTestStarted = 1;
        }
        else{
            // When the builder has no class for the id, disposeListner is called and isTestStarted
            // is left as it was.
            disposeListner();
        }
    }


    /**
     * The dialog cannot be cancelled, so the user must choose a button. Fail always reports 106;
     * skip is offered only when skip is visible and reports 117.
     */
    public void showHeadphoneConnectDialog() {
        if (getActivity() != null) {
            appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset showHeadphoneConnectDialog");
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "showHeadphoneConnectDialog", "");
            AlertDialog.Builder build = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            build.setCancelable(false);
            build.setTitle(getString(R.string.sdk__generic_alert_title_connect_headphone));
            build.setMessage(getString(R.string.sdk__generic_alert_message_connect_headphone));
            build.setNegativeButton(getString(R.string.sdk__generic_fail), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isHeadsetDialogShown = false;
                    if (mListener != null) {
                        appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset showHeadphoneConnectDialog fail Button click");
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "showHeadphoneConnectDialog", "fail Button click");
                        mListener.actionEFail(106);
                    }
                }
            });
            if (jsonUtil.isSkipVisible(getContext())) {
                build.setPositiveButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isHeadsetDialogShown = false;
                        if (mListener != null) {
                            appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset showHeadphoneConnectDialog skip Button click");
                            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "showHeadphoneConnectDialog", "skip Button click");
                            mListener.actionSkip(117);
                        }
                    }
                });
            }

            // The flag is set before show() so that a disconnect broadcast arriving meanwhile does
            // not open a second dialog.
            isHeadsetDialogShown = true;
            dialog = build.create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
        }
    }


    /**
     * The throws clause is wider than needed in practice, because registration failures are caught
     * and logged inside.
     */
    private void registerHeadphoneBroadcastReceiver() throws Exception {
        appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset registerHeadphoneBroadcastReceiver");

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "registerHeadphoneBroadcastReceiver", "");

        broadcastReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset onReceive action " + action);
                    appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset onReceive inten " + intent.toString());
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onReceive ", "action " + action);

                    // The wired plug action and the two Bluetooth headset profile actions all
                    // count as connection changes and are handled the same way.
                    if (Intent.ACTION_HEADSET_PLUG.equals(action)
                            || action.equals(
                                    "android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")
                            || action.equals(
                            "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onReceive ", "intent " + intent.toString());

                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onReceive ", "appUtils.isHeadphoneConnected() " + appUtils.isHeadphoneConnected());

                        // The "state" extra, or -1 when absent, is only logged; the connect
                        // decision below uses appUtils.isHeadphoneConnected().
                        int headphoneState = -1;
                        if (intent.hasExtra("state")) {
                            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onReceive ", "has exrtra present ");

                            headphoneState = intent.getIntExtra("state", -1);
                        }
                        appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + " Headset onReceive headphoneState " + headphoneState);
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onReceive ", "headphoneState " + headphoneState);
                        // On connect, the dialog closes and a start is scheduled only if none has
                        // started. Example: after startTestExecution has already run with the
                        // headset in, the flag is true and the broadcast starts nothing; after an
                        // unplug clears it, reconnecting schedules a new start.
                        if (appUtils.isHeadphoneConnected()) {
                            dismissConnectHeadSetDialog();
                            isHeadsetDialogShown = false;
                            appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset onReceive headsetExutionStarted " + headsetExutionStarted);
                            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onReceive ", "headsetExutionStarted " + headsetExutionStarted);
                            if (!headsetExutionStarted) {
                                headsetExutionStarted = true;
                                startHeadphoneTest();
                            }
                        } else {
                            // On disconnect, the flag is cleared so a reconnect starts again, the
                            // pending start is cancelled and the running test is terminated before
                            // the dialog is offered.
                            headsetExutionStarted = false;
                            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onReceive ", "headset not connected");
                            appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset onReceive headset not connected ");
                            mHandler.removeCallbacksAndMessages(null);
                            terminateLogicClassExecution();
                            if (!isHeadsetDialogShown) {
                                showHeadphoneConnectDialog();
                            }

                        }

                    } else if (action.equals(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)) {
                        // Vendor-specific events are only turned into a log line and do not change
                        // the test.
                        String str = "BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT";

                        Bundle bundle = intent.getExtras();
                        String cmd = bundle.getString(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
                        int type = bundle.getInt(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE);
                        Object[] args = (Object[]) bundle.get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
                        String typeString = "";
                        if (type == BluetoothHeadset.AT_CMD_TYPE_READ)
                            typeString = "AT_CMD_TYPE_READ";
                        else if (type == BluetoothHeadset.AT_CMD_TYPE_TEST)
                            typeString = "AT_CMD_TYPE_TEST";
                        else if (type == BluetoothHeadset.AT_CMD_TYPE_SET)
                            typeString = "AT_CMD_TYPE_SET";
                        else if (type == BluetoothHeadset.AT_CMD_TYPE_BASIC)
                            typeString = "AT_CMD_TYPE_BASIC";
                        else if (type == BluetoothHeadset.AT_CMD_TYPE_ACTION)
                            typeString = "AT_CMD_TYPE_ACTION";
                        else
                            typeString = "Unknown";
                        // Produces text such as ": CMD=X type=AT_CMD_TYPE_SET args=a,1" from the
                        // command, the type name and the arguments.
                        str += ": CMD=" + cmd + " type=" + typeString + " args=";
                        // Joins the arguments with commas and no comma after the last; for args
                        // {a, 1} the result is "a,1".
                        for (int i = 0; i < args.length; i++) {
                            str += args[i];
                            if (i != (args.length - 1))
                                str += ",";
                        }
                        Log.e(TAG, " Reciever BluetoothHeadset_DEVICETYPE=" + str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset onReceive exception " + e.getMessage());
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "onReceive ", "exception " + e.getMessage());
                }
            }
        };
        try {
            // The filter covers the wired plug, both Bluetooth headset profile changes and vendor
            // headset events.
            filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
            filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            //Vendor-specific intents
            filter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
            // Registered on the activity, so it must be unregistered through finishFragment, which
            // calls unregisterReceiver.
            getActivity().registerReceiver(broadcastReceiver, filter);
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "registerHeadphoneBroadcastReceiver", "registered");
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "register reciver ", "exception " + e.getMessage());
            appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset register receiver " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The start runs on the main looper 1000 ms after the connect event. A pending start is
     * replaced by the new one.
     */
    private void startHeadphoneTest() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                // The log entry is written when the delayed start runs, not when it is scheduled.
                appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n Headset startHeadphoneTest");

                startLogicClass();
            }
        }, 1000);
    }

    private void dismissConnectHeadSetDialog() {
        AppUtils appUtils1 = new AppUtils(getContext());
        // Acts only while a headset is connected; the log line is written only for a dialog that
        // is showing, but dismiss is called whenever a dialog exists.
        if (appUtils1.isHeadphoneConnected()) {
            if (dialog != null && dialog.isShowing()) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" " + mTestId, "dismissConnectHeadSetDialog", "dismiss");

            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Uses the provider's title and message. Skip reports 117 and fail reports 106, and neither
     * choice starts the test.
     */
    public void showAlertToRemoveHeadPhone() {
        if (getActivity() != null) {
            AlertDialog.Builder build = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            build.setCancelable(false);
            build.setTitle(mDataProvider.getHeadsetRemoveTitle());
            build.setMessage(mDataProvider.getHeadsetRemoveMessage());
            build.setPositiveButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
            build.setNegativeButton(getString(R.string.sdk__generic_fail), (dialog, which) -> {
                if (mListener != null) {
                    mListener.actionEFail(106);
                }
            });
            dialog = build.create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
        }
    }

    @Override
    public void terminateExecution() {
        // External termination goes through the same path as the buttons, so the state rule below
        // applies.
        terminateLogicClassExecution();
    }

    private void terminateLogicClassExecution() {
        // State 2 is set only when a TestClass exists; after finishFragment clears it, this method
        // does nothing.
        if (testLogicClass != null) {
            isTestStarted = 2;
            testLogicClass.terminateExecution();
        }
    }


    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId, "finishFragment ", " ");

            // The TestClass is dropped without a separate terminate call here.
            if (testLogicClass != null) {
                testLogicClass = null;
            }
            // Setting state 3 first stops onResume, which needs state 2, from restarting the test
            // once the fragment is finished.
            isTestStarted = 3;
            // Cancelling the pending headphone start before unregistering keeps a queued start
            // from running after the teardown.
            mHandler.removeCallbacksAndMessages(null);
            unregisterReceiver();
            disposeListner();
            dismissTextToSpeech();
            // Clearing the listener makes later button and dialog clicks do nothing, because each
            // one checks mListener for null first.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
