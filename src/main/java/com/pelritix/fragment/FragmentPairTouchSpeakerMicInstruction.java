/*
 * Runs the instruction step of a touch, speaker and mic test: it shows an animation, title,
 * instruction text, a Start button and an optional Skip link. After setup it either asks the
 * listener for the provider's permissions or starts the instruction text-to-speech. On Start it
 * asks the user to unplug a connected headphone, unless that check was skipped. It then checks the
 * host activity's fold state and calls InstructionDone only for a normal device. A headset-plug
 * broadcast receiver, registered during setup and unregistered in finishFragment, closes the
 * unplug dialog once the headphone is gone.
 */
package com.pelritix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.util.Objects;

public class FragmentPairTouchSpeakerMicInstruction extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "InstTouchSpeakerMic";

    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_execution_second_info,textView_sdk_skip;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    public JsonUtil jsonUtil = new JsonUtil();
    public BroadcastReceiver broadcastReceiver;
    public AlertDialog dialog;
    /**
     * Set to true only from the unplug dialog's Skip button; once true, Start bypasses the
     * headphone check.
     */
    public boolean isHeadSetRemoveSkip = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // The provider comes from the "extra_input_action" argument; setupUI and the click
                // handlers dereference it.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);

            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);

            textView_execution_second_info = view.findViewById(R.id.textView_sdk_test_instruction_note);

            animationView = view.findViewById(R.id.animationView);

            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);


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
            setupUI();

            if (mListener != null) {
                // Nothing happens here without a listener. With one, either a permission request
                // goes out or the instruction starts right away, never both.
                if (mDataProvider.isPermissionCheckNeeded()) {

                    if (mListener != null) {
                        String[] permissionList = mDataProvider.getPermission();
                        mListener.RequestPermission(permissionList);
                    }
                } else
                    showInstructionDialog();
            }


        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG,"StatusDone","");
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        try {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(-1);
            textView_sdk_test_title.setText(mDataProvider.getTitle());
            textView_sdk_skip.setText(R.string.sdk__generic_skip);

            JsonUtil jsonUtil = new JsonUtil();
            if(!jsonUtil.isSkipVisible(getContext()))
                textView_sdk_skip.setVisibility(View.INVISIBLE);

            textView_execution_second_info.setVisibility(View.VISIBLE);
            // The first instruction message is parsed as HTML here, and showInstructionDialog also
            // hands the same message to text-to-speech.
            textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));

            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
            jsonUtil.setButtonShape(getContext(),button_sdk_next);
            button_sdk_next.setText(R.string.sdk__generic_button_start);

            // Each run of setupUI registers a new receiver into the same field; the receiver is
            // unregistered only in finishFragment.
            registerHeadphoneBroadcastReceiver();

            textView_sdk_test_title.setTag("titletext");
            textView_sdk_skip.setTag("textbutton");

            updateColorConfig();
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void showInstructionDialog() {

        // Start is enabled here, at the point where the instruction begins.
        if (button_sdk_next != null)
            button_sdk_next.setEnabled(true);

        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        dismissTextToSpeech();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onClick ","button_sdk_next");
            // After the user skipped the unplug prompt, Start goes straight to the device-state
            // check in clickNext.
            if(isHeadSetRemoveSkip)
                clickNext();
            else
                checkHeadphoneConnection();
        } else if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onClick ","textView_sdk_skip");
            if(mListener != null)
                mListener.actionSkip(117);
        }
    }

    private void checkHeadphoneConnection() {

        AppUtils appUtils = new AppUtils(getActivity());
        SDKPermissionHandler permissionHandle = new SDKPermissionHandler();

        // Headphone presence is checked only when the provider's permissions are granted; without
        // them the flow moves on as if none were connected.
        if (permissionHandle.isPermissionGranted(getActivity(), mDataProvider.getPermission())) {
            if(appUtils.isHeadphoneConnected()) {
                showHeadSetRemoveAlert();
            } else
                clickNext();
        }
        else {
            clickNext();
        }
    }

    private void clickNext() {

        // The host must be an SDKContainerActivity or this cast throws. NORMAL_DEVICE proceeds,
        // FLAT and HALF_OPENED show the fold alert with the touch test title, and any other state
        // does nothing.
        if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
            if (mListener != null) {
                mListener.InstructionDone();
            }
        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
            showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__touch_test_title));
        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
            showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__touch_test_title));
        }
    }

    public void dismissRemoveHeadSetDialog() {
        if (getActivity() != null) {
            AppUtils appUtils = new AppUtils(getContext());
            // The broadcast only triggers this method, so connection is re-checked here and the
            // dialog closes only when no headphone remains.
            if (!appUtils.isHeadphoneConnected()) {
              if (dialog != null && dialog.isShowing())
                  dialog.dismiss();
            }
        } else {
            Log.e(TAG, "dismissRemoveHeadSetDialog getActivity is null");
        }
    }

    private void registerHeadphoneBroadcastReceiver() throws Exception {

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_HEADSET_PLUG.equals(action)) {

                    int state = intent.getIntExtra("state", -1);
                    // The headset-plug broadcast uses state 1 for plugged, so an unplug (0) or a
                    // missing extra (-1 default) both lead to the re-check.
                    if (state != 1)
                        dismissRemoveHeadSetDialog();
                }
            }

        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registration needs an attached activity; without one, requireNonNull throws, and setupUI
        // reports it through fragmentError.
        Objects.requireNonNull(getActivity()).registerReceiver(broadcastReceiver,intentFilter);
    }

    public void showHeadSetRemoveAlert() {
        if (getActivity() != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(mDataProvider.getHeadsetRemoveTitle());
            alertDialogBuilder.setMessage(mDataProvider.getHeadsetRemoveMessage());
            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    AppUtils appUtils = new AppUtils(getActivity());
                    // While a headphone is still connected, OK opens a new copy of this alert, so
                    // the user cannot pass it by dismissing alone. Once it is unplugged, OK calls
                    // InstructionDone directly, without the device-state check that clickNext
                    // performs.
                    if(appUtils.isHeadphoneConnected())
                        showHeadSetRemoveAlert();
                    else {
                        if (mListener != null) {
                            mListener.InstructionDone();
                        }
                    }
                }
            });
            JsonUtil jsonUtil = new JsonUtil();
            if(jsonUtil.isSkipVisible(getContext()))
                alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skip only sets the flag and stores it under
                        // "pair_touch_speaker_headset_check". The test is not started here, so the
                        // user must press Start again.
                        isHeadSetRemoveSkip = true;

                        AppUtils appUtils = new AppUtils(getActivity());
                        appUtils.savePrefBoolean("pair_touch_speaker_headset_check", isHeadSetRemoveSkip);
                    }
                });
            // Each showing replaces the dialog field, so dismissRemoveHeadSetDialog acts only on
            // the most recent alert.
            dialog = alertDialogBuilder.create();
            dialog.show();

            // Show the button labels in capitals
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);

            new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"finishFragment ","");
            dismissTextToSpeech();
            if (broadcastReceiver != null) {
                // The receiver field is cleared after unregistering, so a second finishFragment
                // call does not try to unregister it again.
                Objects.requireNonNull(getActivity()).unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
