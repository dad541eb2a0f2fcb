/*
 * Runs one watch audio test on screen and reports pass, fail or skip to mListener. onCreateView
 * binds the controls and reads the DataProvider from the arguments. onActivityCreated then either
 * requests permissions or calls showInstructionDialog, which may speak the instructions, registers
 * a headset receiver for test 5002 and starts the run through startTestExecution and
 * startLogicClass. isTestStarted records the run state: 0 not started, 1 running, 2 terminated, 3
 * finished. onPause and onResume use it to stop and restart a run. The main-thread handler, the
 * dialog field and the headset flags are shared by the receiver, the click handler and
 * finishFragment, which tears them all down.
 */
package com.pelritix.watch.fragment.execution;

import android.app.Dialog;
import android.bluetooth.BluetoothHeadset;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;

public class FragmentAudioExecutionWarehouseWatch extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragAudioExecWHWatch";
    public boolean isNextEnabled = false;
    /**
     * Read from getLoopValue for the test ID in setupUI. When true, the replay control is hidden.
     */
    public boolean isLoop = true;
    public Context mContext;
    public boolean isExecutionDone = false;
    public boolean isResultSent = false;
    public JsonUtil jsonUtil = new JsonUtil();

    public TextView textView_sdk_test_instruction;
    public TextView textView_repeat, textView_sdk_skip;
    public ImageView button_warehouse_sdk_fail;
    public ImageView button_warehouse_sdk_pass;
    /**
     * Set true once a headphone run has been started or scheduled, and false when the headset
     * disconnects. The receiver schedules a run only while it is false, so several connect
     * broadcasts for one plug-in lead to one run.
     */
    public boolean headsetExutionStarted = false;

    public Result executionResult;
    public Result testResult;

    public TestClass testLogicClass;
    /**
     * Keeps the receiver from opening a second connect dialog on each disconnect broadcast. Both
     * dialog buttons and a connect event clear it.
     */
    public boolean isHeadsetDialogShown = false;
    public IntentFilter filter;
    /**
     * Non-null from registration until unregisterReceiver succeeds, which nulls it so a second
     * call does nothing.
     */
    public BroadcastReceiver broadcastReceiver;
    /**
     * Holds the last dialog built by either show method. dismissConnectHeadSetDialog and
     * finishFragment only reach the dialog held here.
     */
    public Dialog dialog;
    public AppUtils appUtils;
    /**
     * Run state: 0 before any run, 1 after execute, 2 after terminateLogicClassExecution, 3 after
     * finishFragment.
     */
    public int isTestStarted = 0;
    /**
     * Set on every pause and cleared only when onResume actually restarts the run.
     */
    public boolean isPause = false;
    /**
     * Copied from the provider in onActivityCreated and used only in log tags. It stays 0 until
     * then.
     */
    public int mTestId = 0;
    /**
     * Bound to the main looper, so the delayed start runs on the UI thread.
     * removeCallbacksAndMessages(null) drops every pending post, not just one.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public FragmentAudioExecutionWarehouseWatch() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is added by the framework, not here.
        View view = inflater.inflate(R.layout.watch_sdk__execution_fragment_user_input_fail_pass_boh, container, false);
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // Without arguments, mDataProvider is not assigned here, and the later provider
                // calls in onActivityCreated rely on it.
                mDataProvider = (DataProvider) arguments.getParcelable("extra_input_action");
            }

            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction_2);

            textView_repeat = (TextView) view.findViewById(R.id.textView_sdk_repeat);
            button_warehouse_sdk_fail = (ImageView) view.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_sdk_pass = (ImageView) view.findViewById(R.id.button_warehouse_result_sdk_pass);
            textView_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);

            // All four controls share this fragment's onClick, which dispatches on the view ID.
            button_warehouse_sdk_fail.setOnClickListener(this);
            button_warehouse_sdk_pass.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);

            textView_repeat.setOnClickListener(this);

        } catch (Exception e) {
            // A failure while binding views is reported to the listener. The view is still
            // returned.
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
            // The receiver calls this field, so it must exist before showInstructionDialog
            // registers that receiver.
            appUtils = new AppUtils(getActivity());
            initListner();

            // setupUI runs before mTestId is assigned, so its log line carries test ID 0.
            setupUI();
            mTestId = mDataProvider.getTestID();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onActivityCreated", " ");

            /*
             *   For SDK access permission purpose
             * */
            if (mListener != null) {
                // When permissions are needed, this method only requests them and does not call
                // showInstructionDialog. With no listener, neither path runs and no test starts.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String mAllPermission[] = mDataProvider.getPermission();
                    mListener.RequestPermission(mAllPermission);

                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            // Any exception from setup, such as a provider call failing, is logged and passed to
            // the listener.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onActivityCreated", "exc "+e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "setupUI", " ");
        // Button shapes and skip visibility come from JsonUtil settings, not from the test ID.
        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail, button_warehouse_sdk_pass);

        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }

        textView_sdk_skip.setText(getString(R.string.sdk__generic_skip));
        textView_repeat.setText(getText(R.string.sdk__generic_replay_sound));
        // For a looping test the sound repeats on its own, so the replay control is hidden.
        isLoop = getLoopValue(getActivity(), mDataProvider.getTestID());

        if (isLoop) {
            textView_repeat.setVisibility(View.INVISIBLE);
        }

        /*
         * Displaying Info text according to the testID
         * */
        textView_sdk_test_instruction.setText(updateInstructionMessage(mDataProvider.getTestID()));
    }

    /**
     * Starts from the provider's info text and replaces it with a fixed string for five test IDs.
     * For example, 5009 gets the same string as 5006, while an ID such as 5003 falls through and
     * keeps the provider's text.
     */
    private String updateInstructionMessage(int testID) {
        String infoText = mDataProvider.getInfoText();
        switch (testID) {
            case 5001:
                infoText = getString(R.string.sdk__earpiece_test_executionscreen_primaryinfo_warehouse);
                break;

            case 5006:
            case 5009:
                infoText = getString(R.string.watch_sdk__loudspeaker_test_executionscreen_primaryinfo_warehouse);
                break;

            case 5002:
                infoText = getString(R.string.sdk__headphone_test_executionscreen_primaryinfo_warehouse);
                break;

            case 5015:
                infoText = getString(R.string.sdk__top_speaker_test_executionscreen_primaryinfo_warehouse);
                break;
        }
        return infoText;
    }

    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null) {
            // When TTS is enabled, it speaks the provider's first instruction before the run
            // starts.
            if (mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
            }
        }
        // For 5002 the receiver is registered before the run starts, so plug and unplug events
        // during the test are handled. A registration failure is only printed, and
        // startTestExecution still runs.
        if (mDataProvider.getTestID() == 5002) {
            try {
                registerHeadphoneBroadcastReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        startTestExecution();
    }

    @Override
    public void onComplete(Result result) {
        LoggerSDK.getInstance().debugLog(getActivity(), "onComplete ");
        if (result != null) {
            if (mListener != null) {
                LoggerSDK.getInstance().debugLog(getActivity(), "onComplete result " + result.toJSON());

                if (result.getTestResult() == 10004 || result.getTestResult() == 2) {
                    if (result.getException() != null) {
                        LoggerSDK.getInstance().debugLog(getActivity(), "onComplete getTestResult exception not null ");
                        mListener.fragmentError(result.getException());

                    } else {
                        mListener.actionSkip(result.getReasonCode());
                    }
                }
            }
        }

        // Replay is re-enabled after every completion, including a null result, undoing the
        // disable done in onClick.
        textView_repeat.setEnabled(true);
    }

    @Override
    public void onPause() {
        // Only a running test (state 1) is terminated, which moves it to state 2 so onResume can
        // restart it. isPause is set in every case.
        super.onPause();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onPause", "isTestStarted "+isTestStarted);
        isPause = true;
        if (isTestStarted == 1) {
            terminateLogicClassExecution();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onResume", "onResume, isTestStarted "+isPause +" "+isTestStarted);
        // Restarts whenever a pause is followed by state 2. Any termination sets 2, so a run
        // stopped by a button or headset removal before the pause is restarted too, the headphone
        // test only with a headset connected. State 3 from finishFragment never matches.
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
    public void onClick(View view) {
        // Each result control first cancels any pending delayed start, so it cannot launch after
        // the result, then terminates the run and reports a code: skip 117, fail 106, pass 201.
        // With no listener, none of this happens.
        int id = view.getId();
        if (id == R.id.textView_sdk_repeat) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onClick", "textView_sdk_repeat ");

            // A fresh local AppUtils, not the field, is used for the headset checks below.
            AppUtils appUtils = new AppUtils(getActivity());

            // Test 5002 needs a headset connected, and 5001, 5006, 5009 and 5015 need none. Replay
            // is disabled while a run starts and left enabled when a dialog blocks it. For
            // example, 5006 with a headset plugged in shows the removal alert and no run starts.
            switch (mDataProvider.getTestID()) {
                case 5002:
                    if (!appUtils.isHeadphoneConnected()) {
                        showHeadphoneConnectDialog();
                        textView_repeat.setEnabled(true);
                    } else {
                        textView_repeat.setEnabled(false);
                        startTestExecution();
                    }
                    break;
                case 5001:
                case 5006:
                case 5009:
                case 5015:
                    if (appUtils.isHeadphoneConnected()) {
                        showAlertToRemoveHeadPhone();
                        textView_repeat.setEnabled(true);
                    } else {
                        textView_repeat.setEnabled(false);
                        startTestExecution();
                    }
                    break;
                default:
                    textView_repeat.setEnabled(false);
                    startTestExecution();
                    break;
            }

        } else if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onClick", "textView_sdk_skip ");
                mHandler.removeCallbacksAndMessages(null);
                terminateLogicClassExecution();
                mListener.actionSkip(117);
            }

        } else if (id == R.id.button_warehouse_result_sdk_fail) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onClick", "button_warehouse_result_sdk_fail ");
                mHandler.removeCallbacksAndMessages(null);
                terminateLogicClassExecution();
                mListener.actionEFail(106);
            }

        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onClick", "button_warehouse_result_sdk_pass ");
                mHandler.removeCallbacksAndMessages(null);
                terminateLogicClassExecution();
                mListener.actionEPass(201);
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered throws on Android, and the catch logs that.
     * Nulling only after success turns later calls into no-ops.
     */
    private void unregisterReceiver() {
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "unregisterReceiver", "exc "+e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * For 5002 without a headset, only the connect dialog is shown and no run starts here. The
     * receiver starts one later, because headsetExutionStarted is still false. With a headset, the
     * flag is set first so a later connect broadcast does not schedule a second run. Other test
     * IDs start with no headset check here.
     */
    public void startTestExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "startTestExecution", "");

        if (mDataProvider.getTestID() == 5002) {
            AppUtils appUtils = new AppUtils(getActivity());
            if (!appUtils.isHeadphoneConnected()) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "startTestExecution", " show popup for headset");
                showHeadphoneConnectDialog();
            } else {
                headsetExutionStarted = true;
                startLogicClass();
            }
        } else {
            startLogicClass();
        }
    }


    /**
     * Each call builds a new test class and replaces the previous reference. The state becomes 1
     * only after execute returns. When the builder yields no class, disposeListner runs and the
     * state is left unchanged.
     */
    private void startLogicClass() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "startLogicClass", "");
        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getContext());

        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);
        if (testLogicClass != null) {
            testLogicClass.execute();
            isTestStarted = 1;
        } else {
            disposeListner();
        }
    }

    /**
     * Does nothing when the fragment is detached. The dialog cannot be cancelled, so it stays
     * until the user picks fail (106) or skip (117), or until a connect event or finishFragment
     * dismisses it. The buttons themselves do not dismiss it.
     */
    public void showHeadphoneConnectDialog() {
        if (getActivity() != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "showHeadphoneConnectDialog", "");
            dialog = new Dialog(getActivity());
            dialog.setCancelable(false);

            View customDialogView = getLayoutInflater().inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

            TextView textView_test_title = (TextView) customDialogView.findViewById(R.id.textView_sdk_test_title);
            TextView textView_test_instruction = (TextView) customDialogView.findViewById(R.id.textView_sdk_test_instruction_2);

            textView_test_title.setText(getString(R.string.sdk__generic_alert_title_connect_headphone));
            textView_test_instruction.setText(getString(R.string.sdk__generic_alert_message_connect_headphone));

            Button positiveButton = (Button) customDialogView.findViewById(R.id.button_sdk_action_positive);
            Button negetiveButton = (Button) customDialogView.findViewById(R.id.button_sdk_action_negative);
            Button neutralButton = (Button) customDialogView.findViewById(R.id.button_sdk_action_neutral);

            positiveButton.setVisibility(View.GONE);
            negetiveButton.setText(getString(R.string.sdk__generic_fail));
            neutralButton.setText(getString(R.string.sdk__generic_skip));

            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isHeadsetDialogShown = false;
                    if (mListener != null) {
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "showHeadphoneConnectDialog", "skip Button click");
                        mListener.actionSkip(117);
                    }
                }
            });

            negetiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isHeadsetDialogShown = false;
                    if (mListener != null) {
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "showHeadphoneConnectDialog", "fail Button click");
                        mListener.actionEFail(106);
                    }
                }
            });
            // Set before show, so a disconnect broadcast arriving meanwhile does not open a second
            // dialog.
            isHeadsetDialogShown = true;

            dialog.setContentView(customDialogView);
            dialog.show();
        }
    }

    /*
     *  methods for headset specific implementation
     *
     * */

    private void registerHeadphoneBroadcastReceiver() throws Exception {
        // The receiver handles two kinds of events: wired and Bluetooth headset state changes,
        // which drive the test, and vendor-specific headset events, which are only logged.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "registerHeadphoneBroadcastReceiver", "");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onReceive ", "action " + action);
                    // Connection is judged by appUtils.isHeadphoneConnected, not by the intent.
                    // The state extra is only read for logging, and -1 means it was absent.
                    if ((Intent.ACTION_HEADSET_PLUG).equals(action)
                            || action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                            || action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onReceive ", "intent " + intent.toString());
                        int headphoneState = -1;
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onReceive ", "appUtils.isHeadphoneConnected() " + appUtils.isHeadphoneConnected());

                        if (intent.hasExtra("state")) {
                            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onReceive ", "has exrtra present ");
                            headphoneState = intent.getIntExtra("state", -1);
                        }
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onReceive ", "headphoneState " + headphoneState);
                        // On connect, any connect dialog is dismissed, and a delayed run is
                        // scheduled only if none was started. For example, plugging in while the
                        // dialog is open dismisses it, and the run starts one second later with
                        // state 1.
                        if (appUtils.isHeadphoneConnected()) {
                            dismissConnectHeadSetDialog();
                            isHeadsetDialogShown = false;

                            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onReceive ", "headsetExutionStarted " + headsetExutionStarted);

                            if (!headsetExutionStarted) {
                                headsetExutionStarted = true;

                                startHeadphoneTest();
                            }
                        } else {
                            // On disconnect, the flag is reset so the next connect schedules a new
                            // run, any pending start is dropped, and a running test moves to state
                            // 2. The connect dialog opens unless one is already flagged.
                            headsetExutionStarted = false;
                            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onReceive ", "headset not connected");
                            mHandler.removeCallbacksAndMessages(null);
                            terminateLogicClassExecution();

                            if (!isHeadsetDialogShown) {
                                showHeadphoneConnectDialog();
                            }

                        }
                    } else if (action.equals("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT")) {
                        Bundle bundle = intent.getExtras();
                        String command = bundle.getString("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD");

                        int type = bundle.getInt(
                                "android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE");
                        String commandType = "";
                        if (type == 0) { /* AT_CMD_TYPE_READ*/
                            commandType = "AT_CMD_TYPE_READ";
                        } else if (type == 1) { /* AT_CMD_TYPE_TEST*/
                            commandType = "AT_CMD_TYPE_TEST";
                        } else if (type == 2) { /* AT_CMD_TYPE_SET*/
                            commandType = "AT_CMD_TYPE_SET";
                        } else if (type == 3) { /* AT_CMD_TYPE_BASIC*/
                            commandType = "AT_CMD_TYPE_BASIC";
                        } else if (type == 4) { /* AT_CMD_TYPE_ACTION*/
                            commandType = "AT_CMD_TYPE_ACTION";
                        } else {
                            commandType = "Unknown";
                        }
                        Object[] args = (Object[]) bundle.get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");

                        String vendorCmdInfoStr = "BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT: CMD=" + command;
                        vendorCmdInfoStr += " type=" + commandType;
                        vendorCmdInfoStr += " args=";
                        for (int i = 0; i < args.length; i++) {
                            vendorCmdInfoStr += args[i];
                            if (i != args.length - 1) {
                                vendorCmdInfoStr += ",";
                            }
                        }
                        Log.e(TAG, " Reciever BluetoothHeadset_DEVICETYPE=" + vendorCmdInfoStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "onReceive ", "exception " + e.getMessage());
                }
            }
        };

        try {
            // This local filter, not the filter field, is registered. It covers all four actions
            // the receiver checks.
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
            getActivity().registerReceiver(broadcastReceiver, filter);
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "registerHeadphoneBroadcastReceiver", "registered");
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "register reciver ", "exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Scheduled rather than started directly, so a burst of connect broadcasts ends in a single
     * start.
     */
    private void startHeadphoneTest() {
        // Starts the run one second after the connect event, on the main thread; a pending start
        // is replaced by the new one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startLogicClass();
            }
        }, 1000);
    }

    /**
     * Rechecks the connection before dismissing. It dismisses whatever dialog the field holds,
     * which can be the removal alert. The log line appears only when that dialog was showing.
     */
    private void dismissConnectHeadSetDialog() {
        AppUtils appUtils = new AppUtils(getContext());
        if (appUtils.isHeadphoneConnected()) {

            if (dialog != null && dialog.isShowing()) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "dismissConnectHeadSetDialog", "dismiss");
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }


    /**
     * Dismisses any showing dialog before replacing the reference, so the old one is not left open
     * and unreachable. Title and message come from the provider. Fail reports 106 and skip 117,
     * and isHeadsetDialogShown is not changed.
     */
    public void showAlertToRemoveHeadPhone() {
        if (getActivity() != null) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = new Dialog(getActivity());
            dialog.setCancelable(false);

            View customDialogView = getLayoutInflater().inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

            TextView textView_test_title = (TextView) customDialogView.findViewById(R.id.textView_sdk_test_title);
            TextView textView_test_instruction = (TextView) customDialogView.findViewById(R.id.textView_sdk_test_instruction_2);

            textView_test_title.setText(mDataProvider.getHeadsetRemoveTitle());
            textView_test_instruction.setText(mDataProvider.getHeadsetRemoveMessage());

            Button positiveButton = (Button) customDialogView.findViewById(R.id.button_sdk_action_positive);
            Button negetiveButton = (Button) customDialogView.findViewById(R.id.button_sdk_action_negative);
            Button neutralButton = (Button) customDialogView.findViewById(R.id.button_sdk_action_neutral);

            positiveButton.setVisibility(View.GONE);

            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.actionSkip(117);
                    }
                }
            });

            negetiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.actionEFail(106);
                    }
                }
            });
            dialog.setContentView(customDialogView);
            dialog.show();
        }
    }

    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }

    private void terminateLogicClassExecution() {
        // Acts only while a test class exists. After finishFragment nulls it, this is a no-op, so
        // state 3 is kept. State 2 is set before terminating, and onResume reads it.
        if (testLogicClass != null) {
            isTestStarted = 2;
            testLogicClass.terminateExecution();
        }
    }

    @Override
    public void finishFragment() {
        // Order: drop the test class, set state 3 so onResume cannot restart, unregister the
        // receiver, dismiss the dialog, dispose, stop TTS. The listener is cleared last, so every
        // later callback guarded by mListener does nothing.
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestId, "finishFragment ", " ");
            if (testLogicClass != null) {
                testLogicClass = null;
            }
            // With state 3, the onResume check for state 2 can no longer match, even after a
            // pause.
            isTestStarted = 3;
            mHandler.removeCallbacksAndMessages(null);
            unregisterReceiver();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The listener clean-up and TTS shutdown run after the receiver and dialog are gone,
            // so no broadcast or button can call into disposed parts.
            disposeListner();
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
