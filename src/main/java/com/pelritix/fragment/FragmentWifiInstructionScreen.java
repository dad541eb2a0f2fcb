/*
 * Shows the instruction screen that comes before a Wi-Fi test and checks device preconditions
 * before reporting the step done to the listener. onCreateView binds the views and reads the
 * DataProvider from the arguments. onActivityCreated fills the UI, then either asks the listener
 * for permissions or calls showInstructionDialog, which creates m_handler and may start
 * text-to-speech. Pressing Next runs one of two check flows chosen by execution mode: the normal
 * one checks flight mode, Wi-Fi and location, while mode 6 skips the Wi-Fi check and polls flight
 * mode every second through m_handler. Each flow ends in InstructionDone, actionSkip(117),
 * fragmentError, or a dialog or settings prompt for the user.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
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
import com.pelritix.util.AppUtils;
import com.pelritix.util.GpsUtils;

public class FragmentWifiInstructionScreen extends ParentFragment implements View.OnClickListener {

    /**
     * Bound in onCreateView; setupUI and later handlers assume these are non-null.
     */
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_skip;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    /**
     * Request code used for both the location-settings screen and its general-settings fallback.
     */
    public static final int GPS_REQUEST_CODE = 101;
    public static final int WIFI_REQUEST_CODE = 102;
    /**
     * Most recent alert from showWifiTurnONDialog or showFlightModeTurnOffAlert; the mode-6
     * flight-mode poller cancels it, and the mode-6 flow dismisses it before re-checking.
     */
    public AlertDialog dialog;
    /**
     * Created only in showInstructionDialog with the calling thread's looper, so the flight-mode
     * polling in mode 6 expects that call to have happened first.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    public AppUtils appUtils;
    /**
     * Receives the status reported by the GpsUtils callback in showLocationEnableDialog.
     */
    public boolean isGPS = false;
    /**
     * Set on every pause; onResume clears it only when the user was sent to settings.
     */
    public boolean isPause = false;
    /**
     * True while the user has been sent to settings or the GPS prompt; each check flow resets it
     * at the start, and each Skip button resets it.
     */
    public boolean isUserNavigateToSetting = false;
    /**
     * Makes showLocationEnableDialog alternate between prompting for GPS and skipping the test, so
     * the GPS prompt is offered once per attempt.
     */
    public boolean isGpsRequestAsked = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);

        try {
            Bundle arguments = getArguments();
            // Without arguments mDataProvider keeps whatever value it already had, and setupUI
            // reads it unconditionally.
            if (arguments != null) {
                mDataProvider = (DataProvider) arguments.getParcelable("extra_input_action");
            }
            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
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
            // Shared instance used by the mode-6 flow and showLocationEnableDialog;
            // startWifiInstruction builds its own local one.
            appUtils = new AppUtils(getActivity());
            setupUI();
            // With no listener neither the permission request nor showInstructionDialog happens,
            // so the screen stays idle.
            if (mListener != null) {
                // A null mDataProvider throws here and is reported through fragmentError by the
                // catch below.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    if (mListener != null) {
                        String[] permission = mDataProvider.getPermission();
                        mListener.RequestPermission(permission);
                    }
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

    /**
     * Fills title, looping animation and instruction text from mDataProvider, hides Skip when the
     * JSON config says so, styles the Next button, then applies the color config.
     */
    private void setupUI() {
        try {
            textView_sdk_test_title.setText(mDataProvider.getTitle());
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            JsonUtil jsonUtil = new JsonUtil();
            if (!jsonUtil.isSkipVisible(getContext())) {
                // INVISIBLE rather than GONE keeps the layout space of the Skip text.
                textView_sdk_skip.setVisibility(View.INVISIBLE);
            }
            jsonUtil.setButtonShape(getContext(), button_sdk_next);
            // The button is disabled while its text is set and re-enabled a few lines later, so
            // after this method it is always enabled and labelled Start.
            button_sdk_next.setEnabled(false);
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
            button_sdk_next.setText(R.string.sdk__generic_button_start);
            button_sdk_next.setEnabled(true);
            textView_sdk_test_title.setTag("titletext");
            textView_sdk_skip.setTag("textbutton");
            updateColorConfig();
        } catch (Exception e) {
            Log.e("ERROR", "INCATCH");
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void showInstructionDialog() {
        button_sdk_next.setEnabled(true);
        m_handler = new Handler();
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Skip reports code 117 to the listener; Next chooses the check flow, where execution mode
        // 6 uses the variant that does not check Wi-Fi.
        int id = v.getId();
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                mListener.actionSkip(117);
            }

        } else if (id == R.id.button_sdk_next) {
            if (new JsonUtil().getExecutionMode(getContext()) == 6) {
                startWifiInstructionForWHInstructionMode();
            } else {
                startWifiInstruction();
            }
        }
    }

    /**
     * Only place that reports InstructionDone, reached when every precondition of the active flow
     * holds.
     */
    private void clickNext() {
        if (mListener != null) {
            mListener.InstructionDone();
        }
    }

    /**
     * Checks run in fixed order: flight mode, then Wi-Fi, then location, and only the first
     * failing one shows its prompt. Example: with Wi-Fi and location both off, only the Wi-Fi
     * dialog appears; its OK just dismisses, so the user must press Next again to reach the
     * location check.
     */
    private void startWifiInstruction() {
        if (getActivity() != null) {
            // Each new attempt starts as not having gone to settings.
            isUserNavigateToSetting = false;
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            AppUtils appUtils = new AppUtils(getActivity());
            LocationManager lm = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (appUtils.isFlightModeON(getActivity())) {
                showAlertForUserInformation(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode), getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
            } else if (!wifiManager.isWifiEnabled()) {
                showWifiTurnONDialog();
            } else if (!appUtils.isLocationServiceEnabled(lm)) {
                showLocationEnableDialog();
            } else {
                clickNext();
            }
        }
    }

    /**
     * Flow used when the execution mode is 6. Flight mode must be off, then location must be on.
     * Wi-Fi state is not checked here. Failures inside are printed and passed to the listener.
     */
    public final void startWifiInstructionForWHInstructionMode() {
        try {
            if (getActivity() != null) {
                isUserNavigateToSetting = false;
                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Dismisses any earlier alert so a retry does not stack dialogs.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                LocationManager lm = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                if (appUtils.isFlightModeON(getActivity())) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    showFlightModeTurnOffAlert();
                    // Polls every second until flight mode is switched off, then retries the flow
                    m_handlerTask = new Runnable() {
                        @Override
                        public void run() {
                            m_handler.postDelayed(m_handlerTask, 1000);
                            if (!appUtils.isFlightModeON(getActivity())) {
                                m_handler.removeCallbacks(m_handlerTask);
                                dialog.cancel();
                                startWifiInstructionForWHInstructionMode();
                            }
                        }
                    };
                    // The first check runs immediately on this thread, and later ones at
                    // one-second intervals through m_handler.
                    m_handlerTask.run();
                } else if (!appUtils.isLocationServiceEnabled(lm)) {
                    LoggerSDK.getInstance().debugLog(getActivity(), "FragmentW startWifiInstructionForWHInstructionMode 2");
                    // Location is checked again after one second on the main looper before
                    // prompting, so a quick change by the user can still lead straight to
                    // clickNext.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // finishFragment clears mListener, so this delayed check does nothing
                            // once the screen is finished.
                            if (mListener == null) {
                                return;
                            }
                            if (!appUtils.isLocationServiceEnabled(lm)) {
                                showLocationEnableDialog();
                            } else {
                                clickNext();
                            }

                        }
                    }, 1000);

                } else {
                    LoggerSDK.getInstance().debugLog(getActivity(), "FragmentH startWifiInstruction 3");
                    clickNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    /**
     * First call with Google Play services shows the GpsUtils prompt and sets isGpsRequestAsked;
     * the next call clears it and skips with 117. Example: location off, Next opens the prompt;
     * location still off, Next again skips the test. Without Play services the flag is never set,
     * so every call shows a settings dialog instead.
     */
    private void showLocationEnableDialog() {
        if (!isGpsRequestAsked) {
            if (appUtils.isGooglePlayServicesAvailable(getActivity())) {
                isUserNavigateToSetting = true;
                isGpsRequestAsked = true;
                // Records the location-setting action before the GPS prompt is shown.
                saveSettingChangeAction("LOCATION_SETTING", true);
                new GpsUtils(getActivity()).turnGPSOn(new GpsUtils.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        isGPS = isGPSEnable;
                    }
                });
            } else {
                if (new JsonUtil().getExecutionMode(getContext()) == 6) {
                    showLocationDialogForWHInsrtuctionMode();
                } else {
                    showLocationDialog();
                }
            }
        } else {
            isGpsRequestAsked = false;
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        }
    }

    private void showLocationDialog() {
        // Positive button opens location settings, or general settings when nothing resolves, both
        // with GPS_REQUEST_CODE; the negative button only clears isUserNavigateToSetting.
        showSettingsInfoAlertHomeUser(mDataProvider.getTitle(), getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent myIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager packageManager = getActivity().getPackageManager();

                isUserNavigateToSetting = true;
                saveSettingChangeAction("LOCATION_SETTING", true);

                // A null result means no installed activity handles the location-settings action.
                if (myIntent.resolveActivity(packageManager) != null) {

                    startActivityForResult(myIntent, GPS_REQUEST_CODE);
                } else {

                    Intent settings = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(settings, GPS_REQUEST_CODE);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isUserNavigateToSetting = false;
            }
        });
    }

    /**
     * Non-cancelable Wi-Fi alert stored in dialog: OK records the Wi-Fi setting action and
     * dismisses without opening settings or re-checking, and Skip skips the test with code 117.
     */
    public final void showWifiTurnONDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getActivity().getString(R.string.sdk__wifi_test_alert_title_go_to_settings));
        dialogBuilder.setMessage(getActivity().getString(R.string.sdk__wifi_test_alert_message_go_to_settings));

        dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            saveSettingChangeAction("WIFI_SETTING", true);
            dialog.dismiss();

        });
        dialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
            isUserNavigateToSetting = false;
            if (mListener != null) {
                mListener.actionSkip(117);
            }

        });
        dialog = dialogBuilder.create();
        dialog.show();
        // Colors are applied after show() because AlertDialog buttons exist only once the dialog
        // is shown.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    /**
     * OK stops polling and re-runs the mode-6 flow, which shows a fresh alert and poller if flight
     * mode is still on; Skip stops polling and skips with 117.
     */
    public void showFlightModeTurnOffAlert() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        dialogBuilder.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
        dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            stopRepeatingTask();
            startWifiInstructionForWHInstructionMode();
        });
        dialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
            try {
                isUserNavigateToSetting = false;
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        dialog = dialogBuilder.create();
        dialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }


    /**
     * Mode-6 location dialog: kept in a local variable rather than in dialog, and unlike
     * showLocationDialog it does not record the setting action; Skip also stops the polling task.
     */
    private void showLocationDialogForWHInsrtuctionMode() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(mDataProvider.getTitle());
        dialogBuilder.setMessage(getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request));

        dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent myIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager packageManager = getActivity().getPackageManager();

                isUserNavigateToSetting = true;

                if (myIntent.resolveActivity(packageManager) != null) {
                    startActivityForResult(myIntent, GPS_REQUEST_CODE);
                } else {
                    Intent settings = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(settings, GPS_REQUEST_CODE);
                }
            }
        });

        dialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    isUserNavigateToSetting = false;
                    if (m_handler != null) {
                        m_handler.removeCallbacks(m_handlerTask);
                    }
                    if (mListener != null) {
                        mListener.actionSkip(117);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            // isPause is cleared only when returning from settings; an ordinary pause and resume
            // leaves it true.
            if (isUserNavigateToSetting) {
                isPause = false;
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

    /**
     * Removes pending polling posts; nothing happens when m_handler was never created.
     */
    private void stopRepeatingTask() {
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }

    @Override
    public void onComplete(Result result) {

    }

    @Override
    public void finishFragment() {
        try {
            dismissTextToSpeech();
            mListener = null;
            stopRepeatingTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
