/*
 * Runs the watch Wi-Fi test instruction step by checking device state before letting the test
 * start. After colors are applied, onActivityCreated either asks the listener for permissions or
 * calls showInstructionDialog. That method creates m_handler and reports InstructionDone at once.
 * The Next button reads the execution mode. Mode 6 polls the flight mode every second and re-runs
 * its checks, and it also checks location. Other modes check flight mode, then Wi-Fi, then
 * location, and show an alert for the first one that fails. The dialog field, the handler and task
 * pair, and the isGpsRequestAsked and isUserNavigateToSetting flags are shared by these paths.
 * finishFragment drops the listener and stops polling.
 */
package com.pelritix.watch.fragment.instruction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.GpsUtils;

public class FragmentWifiInstructionScreenWatch extends ParentFragment  implements View.OnClickListener {

    public AppUtils appUtils;
    /**
     * Holds the most recently created Wi-Fi or flight-mode alert, so that the mode 6 path and its
     * polling task can dismiss or cancel it.
     */
    public AlertDialog dialog;

    /**
     * The 1-second flight-mode polling task runs through this handler. It is created only in
     * showInstructionDialog, so the polling path needs that method to have run first.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;

    public static final int GPS_REQUEST_CODE = 101;
    public boolean isGPS = false;
    public static final int WIFI_REQUEST_CODE = 102;
    public boolean isPause = false;

    public boolean isUserNavigateToSetting = false;
    /**
     * Alternates location handling: when false, a location request or dialog is shown and the flag
     * is set; when true, it is cleared and the step is skipped.
     */
    public boolean isGpsRequestAsked = false;

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only the data provider is read here; no click listeners are attached in this method.
        View rootView = inflater.inflate(R.layout.watch_sdk__instruction_fragment_set_one, container, false);
        try {
            // Get the arguments passed to the fragment
            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

        } catch (Exception e) {
            if (null != mListener) {
                mListener.fragmentError(e);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            appUtils = new AppUtils(getActivity());
            setupUI();
            if(mListener != null){
                // Throws if mDataProvider was never set; the catch below passes that exception to
                // fragmentError.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    if (mListener != null) {
                        String[] requestPermission = mDataProvider.getPermission();
                        mListener.RequestPermission(requestPermission);
                    }
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            if (null != mListener) {
                mListener.fragmentError(e);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // region Base UI and color configuration
    /**
     * Apply the theme configuration
     */
    private void setupUI() {
        try {
            updateColorConfig();
        } catch (Exception e) {
            // The color failure is logged under a fixed tag and then forwarded so the host can
            // handle it.
            Log.e("ERROR", "INCATCH");
            if (null != mListener) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void showInstructionDialog() {

        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread during lifecycle callbacks.
        m_handler = new Handler();

        if (null != mListener) {
            // The instruction step finishes as soon as this runs; the Next-button checks run only
            // if onClick is invoked later.
            mListener.InstructionDone();
        }
    }

    // endregion
    // ---------------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------------
    // region Private Methods for user actions

    @Override
    public void onClick(View view) {

        final int i = view.getId();
        if (i == R.id.textView_sdk_skip) {
            if (null != mListener) {
                mListener.actionSkip(117);
            }

        } else if (i == R.id.button_sdk_next) {
            final JsonUtil jsonUtil = new JsonUtil();
            // Execution mode 6 selects the polling path; any other value uses the one-shot check
            // in startWifiInstruction.
            int mode = jsonUtil.getExecutionMode(getContext());
            if (mode ==  6) {

                startWifiInstructionForWHInstructionMode();

            } else {
                startWifiInstruction();
            }
        }
    }

    private void clickNext() {
        if (null != mListener) {
            mListener.InstructionDone();
        }
    }

    private void startWifiInstruction() {

        if (getActivity() != null ) {
            isUserNavigateToSetting = false;
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            AppUtils appUtils = new AppUtils(getActivity());

            LocationManager locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Checks run in a fixed order, and only the first failure shows a dialog. For example,
            // with flight mode off, Wi-Fi off and location off, only the Wi-Fi dialog appears, and
            // the user must tap Next again to reach the location check.
            if (appUtils.isFlightModeON(getActivity())) {
                String title = getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode);
                String message = getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode);
                showAlertForUserInformation(title, message);
            } else {
                if (!(wifiManager.isWifiEnabled())) {
                    // The Wi-Fi dialog's OK only records the setting action and dismisses; it does
                    // not reach clickNext.
                    showWifiTurnONDialog();
                }
                else {
                    if (!appUtils.isLocationServiceEnabled(locationManager)) {
                        showLocationEnableDialog();
                    } else {
                        clickNext();
                    }
                }
            }
        }
    }

    private void startWifiInstructionForWHInstructionMode() {

       try{
           if (getActivity() != null ) {
               isUserNavigateToSetting = false;
               WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
               // Dismissing the previous alert first stops repeated re-entries from the polling
               // task or the OK button from stacking dialogs.
               if (dialog != null && dialog.isShowing()) {
                   dialog.dismiss();
               }
               LocationManager locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
               // This path checks flight mode and location but not whether the Wi-Fi radio is on.
               if (appUtils.isFlightModeON(getActivity())) {
                   if (dialog != null && dialog.isShowing()){
                       dialog.dismiss();
                   }
                   showFlightModeTurnOffAlert();

                   // poll every second until flight mode is turned off
                   m_handlerTask = new Runnable() {
                       @Override
                       public void run() {
                           m_handler.postDelayed(m_handlerTask, 1000L);

                           if (!appUtils.isFlightModeON(getActivity())) {
                               m_handler.removeCallbacks(m_handlerTask);
                               dialog.cancel();
                               startWifiInstructionForWHInstructionMode();
                           }
                       }
                   };
                   // The first run is synchronous, so the first check happens immediately and
                   // later checks come from postDelayed.
                   m_handlerTask.run();

               } else {

                   if (!appUtils.isLocationServiceEnabled(locationManager)) {

                       LoggerSDK.getInstance().debugLog(getActivity(),"FragmentW startWifiInstructionForWHInstructionMode 2");

                       // Waits one second on the main looper and then re-checks location. This
                       // gives the location setting time to change before the dialog is chosen.
                       Handler handler = new Handler(Looper.getMainLooper());
                       handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               // A null listener means finishFragment has already run, so the
                               // delayed check does nothing.
                               if (null == mListener) {
                                   return;
                               }
                               if (!appUtils.isLocationServiceEnabled(locationManager))
                               {
                                   showLocationEnableDialog();
                               } else{
                                   clickNext();
                               }
                           }
                       }, 1000);

                   } else {
                       LoggerSDK.getInstance().debugLog(getActivity(),"FragmentH startWifiInstruction 3");
                       clickNext();
                   }
               }
           }
       } catch (Exception e)
       {
            e.printStackTrace();
            if (null != mListener) {
                mListener.fragmentError(e);
            }
       }

    }

    private void showLocationEnableDialog() {

        if (!isGpsRequestAsked) {
            // The first location failure triggers the Play Services location request when that
            // service is available; otherwise one of the settings dialogs for the current mode is
            // shown.
            if (appUtils.isGooglePlayServicesAvailable(getActivity())) {
                isUserNavigateToSetting = true;
                isGpsRequestAsked = true;

                saveSettingChangeAction("LOCATION_SETTING", true);
                GpsUtils gpsUtils = new GpsUtils(getActivity());
                // The callback only stores the reported state in isGPS; it does not continue the
                // instruction flow.
                gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        // remember the reported GPS state
                        isGPS = isGPSEnable;

                    }

                });

            } else {
                final JsonUtil jsonUtil = new JsonUtil();
                int mode = jsonUtil.getExecutionMode(getContext());
                if (mode == 6) {
                    showLocationDialogForWHInsrtuctionMode();

                } else {
                    showLocationDialog();
                }
            }
        } else{
            // The second consecutive call resets the flag and skips. Trace: the first call sets
            // the flag to true and shows a request; the next call sees true, clears it and reports
            // actionSkip(117).
            isGpsRequestAsked = false;
            if (null != mListener) {
                mListener.actionSkip(117);
            }
        }
    }

    /*Show Location Dialog */

    private final void showLocationDialog() {

        String title = mDataProvider.getTitle();
        String message = getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request);
        // The positive button opens location settings with GPS_REQUEST_CODE. If no activity
        // resolves that intent, it falls back to the general settings screen. The negative button
        // only clears the navigation flag.
        showSettingsInfoAlertHomeUser(title, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent callGPSSettingIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager packagemanager = getActivity().getPackageManager();
                isUserNavigateToSetting = true;
                saveSettingChangeAction("LOCATION_SETTING", true);
                if (callGPSSettingIntent.resolveActivity(packagemanager) != null) {
                    startActivityForResult(callGPSSettingIntent, GPS_REQUEST_CODE);
                }
                else {
                    Intent callGPSSettingIntent1 = new Intent(
                            android.provider.Settings.ACTION_SETTINGS);
                    startActivityForResult(callGPSSettingIntent1, GPS_REQUEST_CODE);

                }

            }

        },new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                isUserNavigateToSetting = false;
            }
        }
        );
    }

    private void showWifiTurnONDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getActivity().getString(R.string.sdk__wifi_test_alert_title_go_to_settings));
        alertDialogBuilder.setMessage((getActivity().getString(R.string.sdk__wifi_test_alert_message_go_to_settings)));


        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialogInterface, i) -> {

            // Only records the Wi-Fi setting action; no settings screen is opened from this
            // button.
            saveSettingChangeAction("WIFI_SETTING", true);
            dialogInterface.dismiss();
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialogInterface, i) -> {
            isUserNavigateToSetting = false;
            if (null != mListener) {
                mListener.actionSkip(117);
            }
        });


        // Stored in the shared field so that the mode 6 path can dismiss it on its next pass.
        dialog = alertDialogBuilder.create();

        // show alert
        dialog.show();
        final SDKColorConfig colorConfig = new SDKColorConfig(getActivity());
        colorConfig.applyColorToAlertButtons(dialog);

    }

    public void showFlightModeTurnOffAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        alertDialogBuilder.setMessage((getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode)));


        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialogInterface, i) -> {
            // Polling stops before the re-check, because the re-check starts a fresh task and
            // shows a new alert if flight mode is still on.
            stopRepeatingTask();
            startWifiInstructionForWHInstructionMode();
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialogInterface, i) -> {

            try {
                isUserNavigateToSetting = false;
                if (m_handler != null) {
                    // Removing the pending poll stops it from later cancelling a dialog and
                    // restarting the checks after the user has skipped.
                    m_handler.removeCallbacks(m_handlerTask);
                }
                if (null != mListener) {
                    mListener.actionSkip(117);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        });

        // The polling task cancels this stored dialog once flight mode turns off.
        dialog = alertDialogBuilder.create();

        // show alert
        dialog.show();
        final SDKColorConfig colorConfig = new SDKColorConfig(getActivity());
        colorConfig.applyColorToAlertButtons(dialog);

    }

    /*Show Location Dialog */

    private final void showLocationDialogForWHInsrtuctionMode() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        String title = mDataProvider.getTitle();
        String message = getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent callGPSSettingIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        PackageManager packagemanager = getActivity().getPackageManager();
                        // Unlike showLocationDialog, this path does not call
                        // saveSettingChangeAction before opening settings.
                        isUserNavigateToSetting = true;
                        if (callGPSSettingIntent.resolveActivity(packagemanager) != null) {
                            startActivityForResult(callGPSSettingIntent, GPS_REQUEST_CODE);
                        }
                        else {
                            Intent callGPSSettingIntent1 = new Intent(
                                    android.provider.Settings.ACTION_SETTINGS);
                            startActivityForResult(callGPSSettingIntent1, GPS_REQUEST_CODE);
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            isUserNavigateToSetting = false;
                            if (m_handler != null) {
                                // Stops any flight-mode polling that is still pending before
                                // skipping, so no later restart of the checks happens.
                                m_handler.removeCallbacks(m_handlerTask);
                            }
                            if (null != mListener) {
                                mListener.actionSkip(117);
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();
        final SDKColorConfig colorConfig = new SDKColorConfig(getActivity());
        colorConfig.applyColorToAlertButtons(alertDialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }


    @Override
    public void onResume() {
        super.onResume();

        // isPause is cleared on resume only when the user was sent to a settings screen; otherwise
        // it stays true.
        if (isPause) {
              if(isUserNavigateToSetting) {
                  isPause = false;
              }
            }

    }

    @Override
    public void onComplete(Result msg) {
        // do nothing;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    // endregion
    // ---------------------------------------------------------------------------------------------

    private void stopRepeatingTask() {
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }

    @Override
    public void finishFragment() {
        try{
            // The listener is cleared before polling is cancelled, so a delayed location check
            // that fires in between returns early.
            mListener=null;
            stopRepeatingTask();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
