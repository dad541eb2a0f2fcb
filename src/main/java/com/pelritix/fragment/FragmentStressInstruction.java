/*
 * Instruction screen that stops a test from starting until the device meets configured conditions.
 * Setup shows an animation, the title and an instruction built from a formatted timeout message
 * and a bold second message. It then either asks the listener for permissions or enables start and
 * TTS. Pressing start runs a chain of checks: Wi-Fi, Bluetooth and GPS only when the config lists
 * wifi, bluetooth, webcall or gps, then the battery level, then whether a charger is connected. If
 * every check passes, clickNext disables start and calls InstructionDone. testState and
 * istestLauched let onResume repeat the checks after the user comes back from device settings.
 */
package com.pelritix.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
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
import com.pelritix.common.SDKColorConfig;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

import java.util.ArrayList;

/**
 * Instruction UI of Stress test
 */
public class FragmentStressInstruction extends ParentFragment implements View.OnClickListener {

    public LottieAnimationView animationView;
    public Button button_sdk_next;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_title;
    /**
     * Serves as either a skip or a fail control. onClick reveals it labelled as fail when config
     * hides skip.
     */
    public TextView textView_sdk_skip;
    public JsonUtil jsonUtil;
    /**
     * Holds only the most recent prerequisite alert. Each new alert first dismisses the one
     * before.
     */
    public AlertDialog alertDialog;
    /**
     * startConfigInstruction sets LAUNCHED. onPause turns HANDLER_STARTED into STARTED, and
     * onResume rechecks settings only in STARTED.
     */
    public ParentFragment.TestState testState;
    public AppUtils appUtils;
    /**
     * Set by clickNext for test id 9001 in execution mode 1 or 6. Once true, onResume no longer
     * repeats the settings checks.
     */
    public boolean istestLauched;
    /**
     * Fixed to 9001 in setupUI. Skip visibility and the config lookup use it, while the timeout
     * and battery minimum use the provider's own test id.
     */
    public int mTestId;
    /**
     * Replaced on every settings check by the list JsonUtil returns.
     */
    public ArrayList<String> listOFConfig;

    /**
     * Fields are set here, so jsonUtil and listOFConfig are never null once the fragment exists.
     */
    public FragmentStressInstruction() {
        jsonUtil = new JsonUtil();
        istestLauched = false;
        listOFConfig = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {

            // Handling Bundle Arguments
            Bundle bundle = getArguments();
            if (bundle != null) {
                this.mDataProvider = bundle.getParcelable("extra_input_action");
            }
            animationView = mView.findViewById(R.id.animationView);
            textView_sdk_test_title = mView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = mView.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = mView.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = mView.findViewById(R.id.button_sdk_next);
            // Both views share this listener, and onClick tells them apart by view id.
            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);

        } catch (Exception e) {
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

            setupUI();
            if (mListener != null) {
                // When a permission check is needed, the listener is asked and
                // showInstructionDialog is not called here. Nothing happens in either branch
                // without a listener.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    private void setupUI() {

        try {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            mTestId = 9001;
            // Skip is visible only if this per-test setting and the global isSkipVisible check
            // below both allow it. For example, per-test true with global false gives INVISIBLE.
            if (jsonUtil.getSkipVisibility(getContext(), mTestId))
                textView_sdk_skip.setVisibility(View.VISIBLE);
            else
                textView_sdk_skip.setVisibility(View.INVISIBLE);

            //Dynamic message
            String dynamicmessage1 = String.format(getString(R.string.sdk__stress_test_instructionscreen_primaryinfo_1), getTestTimeOut(getContext(), mDataProvider.getTestID()));
            String dynamicmessage2 = getString(R.string.sdk__stress_test_instructionscreen_primaryinfo_2);

            SpannableStringBuilder boldText = new SpannableStringBuilder(dynamicmessage2);
            // The bold span covers the whole second message, and TextUtils.concat keeps the span
            // when joining it to the first.
            boldText.setSpan(new StyleSpan(Typeface.BOLD), 0, dynamicmessage2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            CharSequence finalText = TextUtils.concat(dynamicmessage1, boldText);
            textView_sdk_test_instruction.setText(finalText);
            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            JsonUtil jsonUtil = new JsonUtil();

            if (!jsonUtil.isSkipVisible(getContext()))//skip is config control
                textView_sdk_skip.setVisibility(View.INVISIBLE);
            button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);

            jsonUtil.setButtonShape(getContext(), button_sdk_next);
            button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            button_sdk_next.setText(R.string.sdk__generic_button_start);
            textView_sdk_test_title.setTag("titletext");
            textView_sdk_skip.setTag("textbutton");
            updateColorConfig();
            // startConfigInstruction depends on appUtils. If setup fails before this line,
            // appUtils stays null.
            appUtils = new AppUtils(getActivity());

        } catch (Exception e) {

            Log.e("ERROR", "INCATCH");
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void showInstructionDialog() {
        // Re-enables start, which clickNext disables.
        if (button_sdk_next != null) {
            button_sdk_next.setEnabled(true);
        }
        if (mDataProvider != null && mDataProvider.isTTSEnable())
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissTextToSpeech();
        // A test paused in HANDLER_STARTED drops back to STARTED, so the next onResume repeats the
        // checks.
        if (testState == ParentFragment.TestState.HANDLER_STARTED) {
            testState = ParentFragment.TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //re-checks the settings when the test is started but not yet launched
        if (testState == ParentFragment.TestState.STARTED && !istestLauched) {
            checkSettingsRequiredForConfigParameter();//checks BT,WIFI,GPS
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissTextToSpeech();
        // The dialog is dismissed so it does not outlive the fragment.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        mListener = null;

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textView_sdk_skip) {
            // A hidden-skip config means the view is acting as fail, so the click reports
            // actionIFail(106). Otherwise it reports actionSkip(117).
            if (mListener != null) {
                if (!jsonUtil.isSkipVisible(getContext())) {
                    mListener.actionIFail(106);
                } else {
                    mListener.actionSkip(117);
                }
            }
        } else if (v.getId() == R.id.button_sdk_next) {
            JsonUtil jsonUtil = new JsonUtil();
            // When config hides skip and execution mode is not 5, pressing start reveals the skip
            // view relabelled as fail. Its click then reports a failure.
            if (!jsonUtil.isSkipVisible(getContext()) && new JsonUtil().getExecutionMode(getContext()) != 5) {
                textView_sdk_skip.setVisibility(View.VISIBLE);
                textView_sdk_skip.setText(R.string.sdk__generic_button_fail);
            }
            // Any earlier alert is cleared before the checks start again.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            checkSettingsRequiredForConfigParameter();
        }
    }

    /**
     * checks the config parameter stated in json config and call methods if needed
     */
    public final void checkSettingsRequiredForConfigParameter() {

        listOFConfig.clear();
        listOFConfig = new JsonUtil().getStressTestConfig(getActivity(), mTestId);//this is to test the things that ar in the config
        //if none of these is configured, only the battery check is needed
        if (!(listOFConfig.contains("wifi") || listOFConfig.contains("bluetooth") || listOFConfig.contains("webcall") || listOFConfig.contains("gps"))) {
            // Call Battery level check
            checkMinimumBattery();
        } else {
            startConfigInstruction();
        }
    }

    /**
     * Asks user to remove charger if connected
     */
    public final void removeChargerCheck() {
        // If the phone is charging, an alert is shown and the chain stops there. Otherwise the
        // checks are complete and clickNext runs.
        if (new AppUtils(getContext()).isCharging(getContext()))//if Phone connected to charger
            showAlertForUserInformation(getString(R.string.sdk__stress_test_alert_title_remove_charger), getString(R.string.sdk__stress_test_alert_message_remove_charger));
        else
            clickNext();
    }

    /**
     * checks the WIFI, BLUETOOTH and location status before the battery check
     */
    public final void startConfigInstruction() {
        // Set even when no activity is attached, which ends onResume's STARTED recheck.
        testState = ParentFragment.TestState.LAUNCHED;
        if (getActivity() != null) {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            LocationManager locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsEnabled = appUtils.isLocationServiceEnabled(locationManager);
            boolean isWiFiEnabled = wifiManager.isWifiEnabled();
            // A device with no Bluetooth adapter counts as enabled, so it cannot block the test.
            boolean isBluetoothEnabled = bluetoothAdapter == null || bluetoothAdapter.isEnabled();

            // All three must be on, even if the config listed only one of them.
            if (isGpsEnabled && isWiFiEnabled && isBluetoothEnabled) {
                checkMinimumBattery();
            } else {
                showPrerequisiteSettingOnAlert();
            }

        }
    }

    /**
     * this will be called to ask the user to turn on BT,WIFI,GPS
     */
    public void showPrerequisiteSettingOnAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
        // The dialog cannot be cancelled, and its only button reruns startConfigInstruction. The
        // user stays in this loop until GPS, Wi-Fi and Bluetooth are all on.
        builder1.setCancelable(false);
        builder1.setTitle(getActivity().getString(R.string.sdk__stress_config_turn_on_alert_title));
        builder1.setMessage(getActivity().getString(R.string.sdk__stress_config_turn_on_alert_message));
        builder1.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            startConfigInstruction();
        });
        alertDialog = builder1.create();
        alertDialog.show();

        // Applied after show(), because AlertDialog creates its buttons only when shown.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);

    }

    /**
     * finishes the instruction screen once the checks have passed
     */
    private void clickNext() {

        //marks the stress test as launched so onResume doesn't repeat the checks
        if (mDataProvider.getTestID() == 9001 && (jsonUtil.getExecutionMode(getContext()) == 1 || jsonUtil.getExecutionMode(getContext()) == 6)) {
            istestLauched = true;
        }

        if (button_sdk_next != null) {
            // Disabled to block repeat taps after the checks pass. showInstructionDialog enables
            // it again.
            button_sdk_next.setEnabled(false);
        }

        if (mListener != null) {
            mListener.InstructionDone();
        }
    }

    /**
     * Checks Battery Level and starts the test
     */
    private void checkMinimumBattery() {

        int currentValue = new AppUtils(getContext()).getBatteryLevel(getContext());

        // Worked example with a minimum of 20: a level of 15 or 20 shows the charging alert, and
        // 21 goes to the charger check. A level of 0 or below skips the alert.
        if ((currentValue > 0) && (currentValue <= JsonUtil.getMinBatteryLevel(getContext(), mDataProvider.getTestID()))) {
            String batteryAlertTitle = getString(R.string.sdk__stress_test_alert_title_charging);
            String batteryAlertMessage = getString(R.string.sdk__stress_test_alert_message_charging);
            // The message is formatted with the same minimum that was compared above.
            batteryAlertMessage = String.format(batteryAlertMessage, JsonUtil.getMinBatteryLevel(getContext(), mDataProvider.getTestID()));
            showAlertForUserInformation(batteryAlertTitle, batteryAlertMessage);
        } else {
            removeChargerCheck();
        }
    }


    @Override
    public void finishFragment() {
        try {
            dismissTextToSpeech();
            // Stops speech and drops the listener, as onDetach does, but leaves any open alert in
            // place.
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
