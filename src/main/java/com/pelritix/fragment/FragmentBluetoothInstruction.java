/*
 * Shows an instruction screen for a Bluetooth check, with a title, looping animation, HTML
 * instruction text, a start button and a skip link, then checks device state before handing
 * control back to the host listener. onCreateView reads the data provider from the arguments and
 * binds the views, and onActivityCreated either asks the listener for permissions or calls
 * showInstructionDialog, which may start text-to-speech. Pressing start picks one of two check
 * paths by execution mode; both can end in clickNext, which reports InstructionDone, or in a skip.
 * The WH path polls flight mode every second through m_handler and m_handlerTask, which
 * stopRepeatingTask, onDetach and finishFragment cancel.
 */
package com.pelritix.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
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
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.GpsUtils;

/**
 * Listens for clicks on its own skip link and start button; mDataProvider and mListener are
 * inherited from ParentFragment, and every listener call is guarded against a null listener.
 */
public class FragmentBluetoothInstruction extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragBluetoothInstr";
    public final int BLUETOOTH_REQUEST_CODE = 1001;
    public LottieAnimationView animationView;

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_skip;
    public Button button_sdk_next;

    /**
     * Set by onPause and cleared in onResume only when the pause came from a settings navigation.
     */
    public boolean isPause = false;
    /**
     * Set true when a location prompt or settings screen is launched, and reset to false whenever
     * a check starts again or the user declines.
     */
    public boolean isUserNavigateToSetting = false;
    /**
     * Only created in showInstructionDialog; the flight-mode poll posts through it and
     * stopRepeatingTask removes from it.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    public static final int GPS_REQUEST_CODE = 101;

    /**
     * Makes showLocationEnableDialog alternate: the first call while location is off prompts, the
     * next call while it is still off resets this flag and skips.
     */
    public boolean isGpsRequestAsked = false;

    public BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Holds the flight-mode alert so the poll can cancel it and a rerun of the WH check can
     * dismiss it.
     */
    public AlertDialog dialog;
    /**
     * Created in onActivityCreated; showLocationEnableDialog uses it, so it must run after that
     * point.
     */
    public AppUtils appUtils;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Bundle extra = this.getArguments();
            if (extra != null) {
                // The "extra_input_action" parcelable supplies title, animation, HTML info text,
                // TTS and permission settings; setupUI and onActivityCreated dereference it, so
                // the arguments must carry it.
                mDataProvider = extra.getParcelable("extra_input_action");
            }

            animationView =  rootView.findViewById(R.id.animationView);
            textView_sdk_test_title =  rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction =  rootView.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip =  rootView.findViewById(R.id.textView_sdk_skip);
            button_sdk_next =  rootView.findViewById(R.id.button_sdk_next);

            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "");

        try{
        appUtils = new AppUtils(getActivity());
        setupUI();

        if (mListener != null) {
            // When the provider asks for a permission check, its permission list goes to the host
            // and showInstructionDialog is not called here; otherwise the instructions are shown
            // at once.
            if (mDataProvider.isPermissionCheckNeeded()) {
                if (mListener != null) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                }
            } else {
                showInstructionDialog();
            }
        }
        }catch (Exception  e){
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "excep "+e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }


    private void setupUI() {

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", "");


        textView_sdk_test_title.setText(mDataProvider.getTitle());
        animationView.setAnimation(mDataProvider.getDrawableID());
        animationView.setRepeatCount(LottieDrawable.INFINITE);

        textView_sdk_skip.setText(R.string.sdk__generic_skip);

        JsonUtil jsonUtil = new JsonUtil();
        // INVISIBLE rather than GONE keeps the skip link's space, so the start button does not
        // move when skipping is turned off.
        boolean visible = jsonUtil.isSkipVisible(getContext());
        if (!visible) {
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }
        jsonUtil.setButtonShape(getContext(), button_sdk_next);

        button_sdk_next.setEnabled(false);

        // The flags form of fromHtml exists from API 24; older versions use the one-argument form,
        // which parses the same HTML info text.
        if (Build.VERSION.SDK_INT >= 24) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }

        button_sdk_next.setText(R.string.sdk__generic_button_start);
        button_sdk_next.setEnabled(true);
        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");
        updateColorConfig();
        }catch (Exception e){
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ","excp "+ e.getMessage());

            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void showInstructionDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showInstructionDialog ", "");
        button_sdk_next.setEnabled(true);
        // new Handler() binds to the calling thread's looper; reached from onActivityCreated, that
        // is the main thread, so the flight-mode poll runs there.
        m_handler = new Handler();

        // Speech starts only when a provider exists and has TTS enabled, and it reads the
        // provider's first instruction message.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
            clickSkip();
        } else if (viewId == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_sdk_next ");
            // The execution mode is read from the JSON config on every click; 6 selects the WH
            // check path, any other value the standard one.
            int executionMode = new JsonUtil().getExecutionMode(getContext());
            if (executionMode==6){
                startBluetoothInstructionForWHInstructionMode();
            }else{
                startBluetoothInstruction();
            }

        }
    }

    private void clickSkip() {
        // Both settings are recorded as unchanged before the listener is told of the skip with
        // code 117.
        saveSettingChangeAction("BLUETOOTH_SETTING", false);
        saveSettingChangeAction("LOCATION_SETTING", false);
        if (mListener != null) {
            mListener.actionSkip(117);
        }
    }

    private void clickNext() {
        if (mListener != null) {
            mListener.InstructionDone();
        }
    }
    private void startBluetoothInstruction() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startBluetoothInstruction ", " ");

        if (getActivity() != null) {
            // Cleared first so a settings visit from an earlier attempt does not carry over into
            // this check.
            isUserNavigateToSetting = false;
            AppUtils utils = new AppUtils(getActivity());
            LocationManager manager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Checks run in order: flight mode, then Bluetooth, then location; with flight mode on
            // and Bluetooth off, only the flight-mode alert is shown.
            if (utils.isFlightModeON(getActivity())) {
                showAlertForUserInformation(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode),
                        getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
            } else if (!mBluetoothAdapter.isEnabled()) {
                // The Bluetooth change is recorded before the alert that asks the user to turn
                // Bluetooth on.
                saveSettingChangeAction("BLUETOOTH_SETTING", true);
                showAlertForUserInformation(getActivity().getString(R.string.sdk__bluetooth_test_alert_title_turn_on_bluetooth),
                        getActivity().getString(R.string.sdk__android_bluetooth_test_alert_message_turn_on_bluetooth));
            } else {
                // When automatic Bluetooth on/off is supported, location is not checked at all;
                // otherwise location must be on before the step completes.
                if (new AppUtils(getActivity()).isBluetoothAutoONOFFSupported(getActivity())) {
                    clickNext();
                } else {
                    if (!utils.isLocationServiceEnabled(manager)) {
                        showLocationEnableDialog();
                    } else {
                        clickNext();
                    }
                }

            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public final void startBluetoothInstructionForWHInstructionMode() {

        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startBluetoothInstructionForWHInstructionMode ", " ");

            if (getActivity() != null) {
            isUserNavigateToSetting = false;

            // This method is re-entered from the poll and from the alert's OK button, so any
            // earlier alert is closed first.
            if(dialog!=null&& dialog.isShowing()){
                dialog.dismiss();
            }

            AppUtils utils = new AppUtils(getActivity());
            final LocationManager manager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            if (utils.isFlightModeON(getActivity())) {

                if(dialog!=null&& dialog.isShowing()){
                    dialog.dismiss();
                }

                showFlightModeTurnOffAlert();

                // Polls every second until flight mode is switched off
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        // The task reposts itself before checking, so it keeps firing each second;
                        // once flight mode is off it removes that pending post, cancels the alert
                        // and reruns the whole check. Example: flight mode off 2.5 s after start,
                        // runs at 0, 1, 2 and 3 s, and at 3 s the 4 s post is removed.
                        m_handler.postDelayed(m_handlerTask, 1000);

                        if (!utils.isFlightModeON(getActivity())) {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                            startBluetoothInstructionForWHInstructionMode();
                        }
                    }
                };
                // The first check runs at once on the calling thread; later ones come from the
                // handler.
                m_handlerTask.run();

            }

            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and above the location check waits one second on the main looper
                // and does nothing if finishFragment has cleared the listener meanwhile; below
                // Android 10 the step completes without a location check.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        if (mListener == null) {
                            return;
                        }
                        if (!utils.isLocationServiceEnabled(manager)) {
                            showLocationEnableDialog();
                        } else {
                            clickNext();
                        }
                    }
                }, 1000);
            }
            else {
                clickNext();
            }

        }
        }catch (Exception e){
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }





    private void showLocationEnableDialog() {
        final LocationManager manager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);


        // Nothing happens when location is already on; this method never calls clickNext itself.
        if (!appUtils.isLocationServiceEnabled(manager)) {
            if (!isGpsRequestAsked) {
                // With Play services available, the request goes to GpsUtils.turnGPSOn, and the
                // callback passed here ignores the reported status.
                if ( appUtils.isGooglePlayServicesAvailable(getActivity())) {
                    isUserNavigateToSetting = true;
                    isGpsRequestAsked=true;
                    saveSettingChangeAction("LOCATION_SETTING", true);
                    GpsUtils gpsUtils = new GpsUtils(getActivity());
                    gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
                        @Override
                        public void gpsStatus(boolean isGPSEnable) { }
                    });

                    } else {
                        // Without Play services, the dialog is chosen by execution mode, the same
                        // way onClick chooses the check path.
                        int executionMode = new JsonUtil().getExecutionMode(getContext());
                        if (executionMode==6){
                            showLocationDialogForWHInsrtuctionMode();
                        }else{
                            showLocationDialog();
                        }
                    }
                } else {
                // location was already requested but is still off
                isGpsRequestAsked = false;
                // Resetting the flag means a later attempt prompts again, and the skip records
                // both settings as unchanged.
                clickSkip();
            }
        }
    }


    private  void  showLocationDialog(){
        // The positive button opens location settings, falling back to the general settings screen
        // when no activity resolves the location intent; the negative button only clears the
        // navigation flag and leaves the screen as is.
        showSettingsInfoAlertHomeUser(mDataProvider.getTitle(), getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager packageManager = getActivity().getPackageManager();
                isUserNavigateToSetting = true;
                saveSettingChangeAction("LOCATION_SETTING", true);
                if (locationIntent.resolveActivity(packageManager) != null) {
                    startActivityForResult(locationIntent, GPS_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, GPS_REQUEST_CODE);
                }
            }

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isUserNavigateToSetting = false;

            }
        });
    }

    public void showFlightModeTurnOffAlert() {

        // Not cancelable, so back or outside taps do not close it; the user must pick OK or skip.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setTitle(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        dialog.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
        // OK stops the poll and reruns the check; if flight mode is still on, a new alert and a
        // new poll start.
        dialog.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog12, which) -> {
            stopRepeatingTask();
            startBluetoothInstructionForWHInstructionMode();
        });
        // Skip stops the poll and reports code 117 directly, without recording the setting flags
        // as clickSkip does.
        dialog.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog1, which) -> {

            try {
            isUserNavigateToSetting = false;
            if (m_handler != null) {
                stopRepeatingTask();
            }
            if (mListener != null) {
                mListener.actionSkip(117);
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        // Stored in the field so the poll can cancel it and a rerun can dismiss it.
        this.dialog = dialog.create();
        this.dialog.show();

    }


    /**
     * Unlike showLocationDialog, opening settings here does not record LOCATION_SETTING, and
     * skipping goes through clickSkip.
     */
    public final void showLocationDialogForWHInsrtuctionMode(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setTitle(mDataProvider.getTitle());
        dialog.setMessage(getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request));
        dialog.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager packageManager = getActivity().getPackageManager();
                isUserNavigateToSetting = true;
                if (locationIntent.resolveActivity(packageManager) != null) {
                    startActivityForResult(locationIntent, GPS_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, GPS_REQUEST_CODE);
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    isUserNavigateToSetting = false;
                    if (m_handler != null) {
                        stopRepeatingTask();
                    }
                    clickSkip();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alert11 = dialog.create();
        alert11.show();
        // Colors are applied after show because an AlertDialog creates its buttons when it is
        // shown.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(alert11);
    }


    /**
     * Removes only pending posts of the current m_handlerTask, and does nothing when no handler
     * has been created.
     */
    private void stopRepeatingTask() {
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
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
        // The paused flag is cleared only when the pause came from a settings navigation; other
        // pauses leave it set.
        if ((isPause) && isUserNavigateToSetting) {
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
        // The flight-mode poll reads the activity, which a detached screen no longer has
        stopRepeatingTask();
    }

    @Override
    public void onComplete(Result result) {

    }

    @Override
    public void finishFragment() {
        // Order: speech is stopped, the listener is dropped so the delayed Android 10 check
        // returns early, then the flight-mode poll is stopped.
        try {
            dismissTextToSpeech();
            mListener = null;
            stopRepeatingTask();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
