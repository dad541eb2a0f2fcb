/*
 * Runs one audio check on a single screen and collects the user's yes or no answer about what they
 * heard. The data provider comes from the fragment arguments, and its test id drives every branch.
 * Once the activity exists, the fragment either asks for permissions or goes straight to
 * showInstructionDialog, which fills the views and starts the test. startLogicClass builds a
 * TestClass through RunLogicBuilder and executes it. The pass, fail and skip controls each stop
 * that test before reporting to the listener, while replay starts it again. Test 5002 needs a
 * connected headphone and watches plug events; tests 5001, 5006, 5009 and 5015 ask for any headset
 * to be removed before a replay. onPause stops a started test, onResume rebuilds it, and
 * finishFragment releases the receiver and the listener.
 */
package com.pelritix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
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
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.util.Objects;

/**
 * The fragment is its own click listener for all four controls. mDataProvider and mListener are
 * inherited. onActivityCreated reads mDataProvider inside a try, so if it is still null the
 * resulting exception goes to fragmentError instead of starting a test.
 */
public class FragmentAudioExecutionFOHSingleFileFlow extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragAudioSingleFile";
    public LottieAnimationView animationView;
    public TextView textView_sdk_test_result, textView_sdk_test_title, textView_sdk_test_instruction, button_replay_sound;
    public Button button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass;
    public TextView textView_warehouse_sdk_skip;

    /**
     * isNextEnabled is copied from SDKContainerActivity in setupUI and stays false under any other
     * host. isLoop comes from getLoopValue for the test id, and when it is true the replay control
     * is hidden.
     */
    public boolean isNextEnabled = false, isLoop = true;

    public boolean isExecutionDone = false, isResultSent = false;


    public TestClass testLogicClass;
    public JsonUtil jsonUtil = new JsonUtil();
    public BroadcastReceiver broadcastReceiver;
    public IntentFilter filter;
    /**
     * Guards the headphone test against two runs. startTestExecution or the plug receiver sets it
     * when they start the logic class, and the receiver clears it on unplug so the next plug
     * starts a new run.
     */
    public boolean headsetExutionStarted = false;
    /**
     * Holds whichever alert was created last, the connect-headphone or the remove-headset dialog.
     * dismissConnectHeadSetDialog closes it through this field.
     */
    public AlertDialog dialog;
    public AppUtils appUtils;
    /**
     * Set when the connect dialog is shown and cleared when one of its buttons is pressed or a
     * headphone is detected. This stops each unplug event from stacking another dialog on top of
     * the first.
     */
    public boolean isHeadsetDialogShown = false;
    /**
     * Values used here: 0 means not started, 1 is set once a TestClass has executed, and 3 is set
     * by finishFragment. onPause and onResume act only while it is 1.
     */
    public int isTestStarted = 0; //default which means test not started
    /**
     * Set by onPause so that onResume restarts only after a pause that happened while a test was
     * running.
     */
    public boolean isPause = false;
    public int mTestId = 0;


    public FragmentAudioExecutionFOHSingleFileFlow() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_three, container, false);

        try {
            Bundle args = getArguments();
            if (args != null) {
                // Without arguments, mDataProvider keeps whatever value it already had.
                mDataProvider = args.getParcelable("extra_input_action");
            }

            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            button_replay_sound = view.findViewById(R.id.textView_sdk_repeat);
            textView_warehouse_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            button_warehouse_result_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_result_sdk_pass = view.findViewById(R.id.button_warehouse_result_sdk_pass);


            // All four controls send their clicks to onClick, which dispatches on the view id.
            button_warehouse_result_sdk_fail.setOnClickListener(this);
            button_warehouse_result_sdk_pass.setOnClickListener(this);
            button_replay_sound.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);


        } catch (Exception e) {
            // Any failure while binding views goes to the listener, but the inflated view is still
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

            // The test id is cached first so that every later log tag carries it.
            mTestId = mDataProvider.getTestID();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId , "onActivityCreated", " ");
            // Must be created before showInstructionDialog, because the headphone receiver that
            // method registers reads this field on every plug event.
            appUtils = new AppUtils(getActivity());

            initListner();

            // With no listener, nothing is requested or started. When permissions are needed, this
            // branch only requests them and does not call showInstructionDialog itself.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestId , "onActivityCreated", "excp "+e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    private void setupUI() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG +" "+ mTestId , "setupUI", " ");

        jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_pass, button_warehouse_result_sdk_fail);

        // The animation for the test repeats indefinitely while the screen is shown.
        animationView.setAnimation(mDataProvider.getDrawableID());
        animationView.setRepeatCount(LottieDrawable.INFINITE);


        textView_sdk_test_title.setText(mDataProvider.getTitle());
        button_replay_sound.setText(getText(R.string.sdk__generic_replay_sound));
        // The fail button shows the "no" text and the pass button the "yes" text. Labels and the
        // results sent in onClick must stay paired this way.
        button_warehouse_result_sdk_fail.setText(getText(R.string.sdk__generic_no));
        button_warehouse_result_sdk_pass.setText(getText(R.string.sdk__generic_yes));

        // When looping is on for this test id, replay is hidden, so the user can only answer or
        // skip.
        isLoop = getLoopValue(getActivity(), mDataProvider.getTestID());
        if (isLoop) {
            button_replay_sound.setVisibility(View.GONE);
        }

        textView_warehouse_sdk_skip.setText(getString(R.string.sdk__generic_skip));
        textView_sdk_test_instruction.setText(updateInstructionMessage(mDataProvider.getTestID()));

        // Both answer buttons start in the same unselected style. onClick switches only the
        // pressed one to the selected style.
        button_warehouse_result_sdk_pass.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout);
        button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.primary_color));

        button_warehouse_result_sdk_fail.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout);
        button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.primary_color));


        // The tags group views by role and are set just before updateColorConfig runs.
        button_warehouse_result_sdk_fail.setTag("yesnobutton");
        button_warehouse_result_sdk_pass.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        textView_warehouse_sdk_skip.setTag("textbutton");

        updateColorConfig();

        if (getActivity() instanceof SDKContainerActivity) {
            SDKContainerActivity sdkContainerActivity = ((SDKContainerActivity) getActivity());
            isNextEnabled = sdkContainerActivity.isNextEnabled();
        }
    }

    /**
     * Starts from the provider's info text and replaces it for five ids: 5001, 5015, 5006 and 5009
     * (which share one string), and 5002. Any other id keeps the provider text unchanged; for
     * example, 5009 gets the loudspeaker message and 7000 keeps getInfoText().
     */
    private String updateInstructionMessage(int testId) {
        String sInstructionMessage = mDataProvider.getInfoText();
        switch (testId) {
            case 5001:
                sInstructionMessage = getString(R.string.sdk__earpiece_test_executionscreen_primaryinfo_multisoundoff);
                break;
            case 5015:
                sInstructionMessage = getString(R.string.sdk__top_speaker_test_executionscreen_primaryinfo_multisoundoff);
                break;
            case 5006:
            case 5009:
                sInstructionMessage = getString(R.string.sdk__loudspeaker_test_executionscreen_primaryinfo_multisoundoff);
                break;
            case 5002:
                sInstructionMessage = getString(R.string.sdk__headphone_test_executionscreen_primaryinfo_multisoundoff);
                break;
        }
        return sInstructionMessage;
    }

    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }

        // Headphone test: listen for headset plug events
        if ((mDataProvider.getTestID() == 5002)) {
            try {
                registerHeadphoneBroadcastReceiver();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The views are filled before execution begins, so the screen is populated even when
        // startTestExecution stops at the connect-headphone dialog.
        setupUI();
        startTestExecution();

    }

    /**
     * Method to manage the Logic once test has completed.
     *
     * @param result : The result object contains the result type and additional information on test.
     */
    @Override
    public void onComplete(final Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " "+mTestId, "onComplete ", "result " + result.toJSON());
        // Re-enables replay, which onClick disables while a replayed run is in progress.
        button_replay_sound.setEnabled(true);

        if (mListener != null) {
            // Only results 10004 and 2 are forwarded: the result's exception goes to fragmentError
            // if there is one, and otherwise its reason code goes to actionSkip. Any other result
            // leaves the screen waiting for the user's answer.
            if ((result.getTestResult() == 10004 || result.getTestResult() == 2)) {
                if (result.getException() != null) {
                    mListener.fragmentError(result.getException());
                } else {
                    mListener.actionSkip(result.getReasonCode());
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
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " "+mTestId, "onPause ", "isTestStarted "+isTestStarted);
        // Stops the running test only in state 1. After finishFragment has set state 3, a pause
        // stops nothing.
        isPause = true;
        if (isTestStarted == 1)
            terminateLogicClassExecution();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " "+mTestId, "onResume ", "isPause ," +
                "isTestStarted "+isPause + " "+isTestStarted);
       // startLogicClass builds a new TestClass instead of resuming the stopped one, and it skips
       // the headphone check that startTestExecution makes. isTestStarted stays 1 after onPause,
       // which is what lets this branch fire.
       if(isPause && isTestStarted==1) {
           isPause = false;
           startLogicClass();
       }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.textView_sdk_repeat) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG +" "+ mTestId, "onClick ", " textView_sdk_repeat");
            AppUtils appUtils = new AppUtils(getActivity());

            // Replay preconditions depend on the test. 5002 needs a headphone, or the connect
            // dialog is shown. 5001, 5006, 5009 and 5015 need none connected, or the remove dialog
            // is shown. Any other id replays at once. Replay stays enabled whenever a dialog takes
            // over, so the user can try again.
            switch (mDataProvider.getTestID()) {

                case 5002:
                    if (!appUtils.isHeadphoneConnected()) {
                        showHeadphoneConnectDialog();
                        button_replay_sound.setEnabled(true);
                    } else {
                        button_replay_sound.setEnabled(false);
                        startTestExecution();
                    }
                    break;

                case 5001:
                case 5006:
                case 5009:
                case 5015:
                    if(appUtils.isHeadphoneConnected()) {
                        showHeadSetRemoveDialog();
                        button_replay_sound.setEnabled(true);
                    } else {
                        button_replay_sound.setEnabled(false);
                        startTestExecution();
                    }
                    break;
                default:
                    button_replay_sound.setEnabled(false);
                    startTestExecution();
                    break;
            }

        } else if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG +" "+ mTestId, "onClick ", " textView_sdk_skip");
                // Stops the test before reporting skip code 117, so it doesn't keep playing after
                // the listener moves on.
                terminateLogicClassExecution();
                mListener.actionSkip(117);
            }

        } else if (id == R.id.button_warehouse_result_sdk_fail) {

            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG +" "+ mTestId, "onClick ", " button_warehouse_result_sdk_fail");

                // Marks the fail button as selected with white text. If colours are configurable,
                // the background and a 2-pixel stroke are then tinted with the stored
                // primary_color, which is 0 when the preference is absent.
                button_warehouse_result_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
                button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_fail);
                AppUtils appUtils1 = new AppUtils(getContext());

                if (new JsonUtil().isColorConfigurable(getContext())) {
                    int primary_color = appUtils1.getPrefInt("primary_color", 0);
                    GradientDrawable gradientDrawable = (GradientDrawable) button_warehouse_result_sdk_fail.getBackground();
                    // mutate() gives this button its own drawable state, so the tint doesn't
                    // spread to other views that share the same background resource.
                    gradientDrawable.mutate();
                    gradientDrawable.setColor(primary_color);
                    gradientDrawable.setStroke(2, primary_color);
                }

                // Stops the test before reporting fail code 106.
                terminateLogicClassExecution();
                mListener.actionEFail(106);
            }

        } else if (id == R.id.button_warehouse_result_sdk_pass) {

            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " "+mTestId, "onClick ", " button_warehouse_result_sdk_pass");
                button_warehouse_result_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
                button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_pass);
                AppUtils appUtils1 = new AppUtils(getContext());

                if (new JsonUtil().isColorConfigurable(getContext())) {
                    int primary_color = appUtils1.getPrefInt("primary_color", 0);
                    GradientDrawable gradientDrawable = (GradientDrawable) button_warehouse_result_sdk_pass.getBackground();
                    gradientDrawable.mutate();
                    gradientDrawable.setColor(primary_color);
                    gradientDrawable.setStroke(2, primary_color);
                }

                // Stops the test before reporting pass code 201.
                terminateLogicClassExecution();
                mListener.actionEPass(201);
            }

        }
    }

    public void startTestExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG + " "+mTestId,"startTestExecution ", "");
        // Only 5002 is gated. It marks headsetExutionStarted before starting, so a later connected
        // event in the receiver won't start a second run. Without a headphone it only shows the
        // connect dialog, and the receiver starts the test once one is plugged in.
        switch (mDataProvider.getTestID()) {
            case 5002:
                AppUtils appUtils = new AppUtils(getActivity());
                if(!appUtils.isHeadphoneConnected()) {
                    showHeadphoneConnectDialog();
                }else {
                    headsetExutionStarted = true;
                    startLogicClass();
                }
                break;
            default:
                startLogicClass();
        }

    }

    public final void startLogicClass() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG + " "+mTestId,"startLogicClass ", "");
        // Each call builds a new TestClass for the test id with the flag true. State 1 is set only
        // when the builder returns one; a null result disposes the listeners and leaves
        // isTestStarted unchanged.
        RunLogicBuilder builder = new RunLogicBuilder(getContext());
        testLogicClass = builder.getTestClass(mDataProvider.getTestID(), true);

        if (testLogicClass != null) {
            testLogicClass.execute();
            isTestStarted =1;
        } else {
            disposeListner();
        }
    }

    public void showHeadphoneConnectDialog(){
        // Does nothing when the fragment is detached. The dialog can't be cancelled, so it ends
        // only through fail (106), skip (117, offered only when skip is visible), or a plugged-in
        // headphone detected by the receiver.
        if(getActivity() == null)
            return;
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_alert_title_connect_headphone));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_connect_headphone));

        builder.setPositiveButton(getString(R.string.sdk__generic_fail), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isHeadsetDialogShown = false;
                if (mListener != null) {
                    mListener.actionEFail(106);
                }
            }
        });

        if (new JsonUtil().isSkipVisible(getContext())) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    isHeadsetDialogShown = false;
                    if (mListener != null) {
                        mListener.actionSkip(117);
                    }
                }
            });
        }
        // The flag is set before show() so that a plug event arriving meanwhile doesn't open a
        // second dialog.
        isHeadsetDialogShown = true;
        dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);

        // Applies the SDK colours to the dialog buttons after show(), once the buttons exist.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    private void registerHeadphoneBroadcastReceiver() throws Exception {

        // On each ACTION_HEADSET_PLUG, the decision comes from appUtils.isHeadphoneConnected(),
        // while the state extra is only logged. If connected, the dialog is dismissed and a run is
        // started if none has started. If not, the flag is cleared, the test is stopped and the
        // connect dialog is shown unless it is already up. For example, unplugging mid-test stops
        // it and shows the dialog, and plugging back in dismisses the dialog and starts a new run.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    String action = intent.getAction();
                    LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG + " "+mTestId,"onReceive ", "action " + action);
                    if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                        LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG + " "+mTestId,"onReceive ", "intent " +intent.toString());
                        LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG + " "+mTestId,"onReceive ", "appUtils.isHeadphoneConnected() " +appUtils.isHeadphoneConnected());
                        int headphoneState = -1;

                        if (intent.hasExtra("state")) {
                            LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG + " "+mTestId,"onReceive ", "has exrtra present ");
                            headphoneState = intent.getIntExtra("state", -1);
                        }
                        LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG + " "+mTestId,"onReceive ", "headphoneState " +headphoneState);


                        if (appUtils.isHeadphoneConnected()) {
                            dismissConnectHeadSetDialog();
                            isHeadsetDialogShown = false;
                            if(!headsetExutionStarted) {
                                headsetExutionStarted = true;
                                startLogicClass();

                            }

                        } else {
                            headsetExutionStarted = false;
                            terminateLogicClassExecution();
                            if(!isHeadsetDialogShown) {
                                showHeadphoneConnectDialog();
                            }
                        }

                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG + " "+mTestId,"onReceive ", "exception " +e.getMessage());
                }
            }
        };

        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver also gets the current
            // state just after registering. headsetExutionStarted and isHeadsetDialogShown keep
            // that first event from starting a duplicate run or a duplicate dialog. The receiver
            // is unregistered in finishFragment.
            Objects.requireNonNull(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
        }catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG + " "+mTestId,
                    "register reciver ", "exception " +e.getMessage());
            e.printStackTrace();
        }

    }

    public final void dismissConnectHeadSetDialog() {
        // Re-checks the connection itself, so a call made while no headphone is connected leaves
        // the dialog open.
        AppUtils appUtils = new AppUtils(getContext());
        if(appUtils.isHeadphoneConnected()) {
            if(dialog!=null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     * The title and message come from the data provider. OK checks again: if a headset is still
     * connected it defers to showAlertToRemoveHeadSet, and otherwise it starts the test. Skip
     * reports 117 only when skip is visible.
     */
    public void showHeadSetRemoveDialog(){

        if(getActivity() == null)
            return;

        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(mDataProvider.getHeadsetRemoveTitle());
        builder.setMessage(mDataProvider.getHeadsetRemoveMessage());

        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppUtils appUtils = new AppUtils(getActivity());
                if(appUtils.isHeadphoneConnected()) {
                    showAlertToRemoveHeadSet();
                }else{
                    startTestExecution();
                }
            }
        });
        if (new JsonUtil().isSkipVisible(getContext())) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (mListener != null) {
                        mListener.actionSkip(117);
                    }
                }
            });
        }
        // Stored in the shared dialog field, replacing any earlier dialog reference.
        dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);

        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }


    @Override
    public void terminateExecution() {
        // Entry point for outside callers; it stops the current test without changing
        // isTestStarted.
        terminateLogicClassExecution();
    }

    private void terminateLogicClassExecution() {
        // Safe to call before the first start or after a failed build, because nothing is
        // terminated while no TestClass exists.
        if (testLogicClass != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG + " "+mTestId,"terminateLogicClassExecution ", " ");
            testLogicClass.terminateExecution();
        }
    }

    /**
     * Method to dispose the fragment and clearing the used resources and listeners.
     */
    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG + " "+mTestId,"finishFragment ", " ");
            // Drops the test reference without calling terminateExecution on it. Callers wanting
            // the run stopped use terminateExecution first.
            if (testLogicClass != null) {
                testLogicClass = null;
            }

            // The receiver exists only for test 5002, so other tests skip unregistering.
            if(broadcastReceiver!=null)
                Objects.requireNonNull(getActivity()).unregisterReceiver(broadcastReceiver);

            // State 3 keeps onPause and onResume from stopping or restarting a test after this
            // point.
            isTestStarted = 3;//means test completed

            disposeListner();
            dismissTextToSpeech();
            // Clearing the listener makes later clicks and dialog buttons report nothing. Any
            // exception earlier in this block is only printed and skips the steps after it.
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
