/*
 * Shows the instructions for a location test and then checks the device's location state before
 * letting the test start. onCreateView binds the views and reads the DataProvider from the
 * arguments. onActivityCreated fills the UI, then either shows a not-supported alert on HMS
 * devices, asks for permissions, or enables Start through showInstructionDialog. Tapping Start
 * first waits for flight mode to be off, polling once a second in execution mode 6. It then runs
 * checkGpsEnabled, which, depending on test ID 7001 or 7002, proceeds through clickNext or opens a
 * settings dialog or prompt. Skip paths record a setting action and call actionSkip. The dialog,
 * handler, task, testState and flag fields are shared across these callbacks, and finishFragment
 * stops the polling and drops the listener.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.GpsUtils;

public class FragmentLocationInstruction extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragmentLocInstruction";
    /**
     * Used with the host activity's startActivityForResult, so results for this code are delivered
     * to the activity rather than to this fragment.
     */
    public static final int GPS_REQUEST_CODE = 101;
    /**
     * Used with this fragment's own startActivityForResult, so results for this code are routed
     * back to the fragment.
     */
    public static final int GPS_MODE_REQUEST_CODE = 102;
    public TextView textView_sdk_test_instruction_2, textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_skip;
    public Button button_sdk_next;
    /**
     * Holds only the flight-mode alert, so the polling task and the Start handler can dismiss
     * whichever copy is currently visible.
     */
    public AlertDialog dialog;
    public LottieAnimationView animationView;
    /**
     * Set to LAUNCHED in showInstructionDialog and HANDLER_STARTED while flight mode is being
     * polled; onPause moves it from HANDLER_STARTED to STARTED when it cancels the poll.
     */
    public TestState testState;
    /**
     * Created in showInstructionDialog, so flight-mode polling expects that method to have run
     * before Start is tapped.
     */
    public Handler m_handler;
    /**
     * The flight-mode poll task, which re-posts itself on m_handler every second until flight mode
     * is off.
     */
    public Runnable m_handlerTask;
    public JsonUtil jsonUtil;
    /**
     * Receives the value passed to the turnGPSOn callback in checkGpsEnabled.
     */
    public boolean isGPS = false;
    /**
     * Set in onPause and cleared in onResume, but only when isUserNavigateToSetting is true.
     */
    public boolean isPause = false;
    /**
     * Set when a settings screen or the GPS prompt is launched, and cleared when the user declines
     * a location or GPS dialog.
     */
    public boolean isUserNavigateToSetting = false;
    /**
     * Makes the location-off prompt one-shot: the first check with location off prompts and sets
     * this flag, and the next check with location still off clears it and skips the test;
     * clickNext also clears it.
     */
    public boolean isGpsRequestAsked = false;

    public FragmentLocationInstruction() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            Bundle bundle = this.getArguments();
            // Without arguments, mDataProvider keeps whatever value it already had, and every
            // later method dereferences it.
            if (null != bundle)
                mDataProvider = bundle.getParcelable("extra_input_action");

            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_instruction_2 = view.findViewById(R.id.textView_sdk_test_instruction_note);

            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);

            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);

        } catch (Exception e) {
            // A failure while binding views is reported to the listener, but the inflated view is
            // still returned.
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
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            //As Activity is created then fragment will call interface to ask access
            if (mListener != null) {

                //If device type is hms and test is gps then show alert
                if (new AppUtils(getActivity()).isHMS()) {
                    showAlertFeatureNotSupported(mDataProvider.getTitle());
                } else {
                    // When permissions are needed, showInstructionDialog is not called here, so
                    // Start stays as laid out until that method runs elsewhere.
                    if (mDataProvider.isPermissionCheckNeeded()) {
                        if (mListener != null) {
                            String[] permission = mDataProvider.getPermission();
                            //ask for permission
                            mListener.RequestPermission(permission);
                        }
                    } else {
                        showInstructionDialog();
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged and also forwarded to the listener, if one is still
            // attached.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * set up UI by html instruction and static data
     */
    private void setupUI() {

        // Lottie animations loop forever; any other test hides the animation view entirely.
        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            animationView.setVisibility(View.GONE);
        }

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_sdk_skip.setText(R.string.sdk__generic_skip);

        // Only test 7002 fills the note view with HTML from the first instruction message; other
        // tests keep the layout's own text.
        if (mDataProvider.getTestID() == 7002) {
            // The flags overload of Html.fromHtml exists from API 24, and older devices fall back
            // to the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView_sdk_test_instruction_2.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView_sdk_test_instruction_2.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
            }
        }

        // Kept in a field because showFlightModeTurnOffAlert reuses it, so setupUI must have run
        // before that alert is shown.
        jsonUtil = new JsonUtil();
        if (!jsonUtil.isSkipVisible(getContext())) {
            // INVISIBLE rather than GONE, so the hidden skip link still takes its space in the
            // layout.
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }

        jsonUtil.setButtonShape(getContext(), button_sdk_next);

        button_sdk_next.setText(R.string.sdk__generic_button_start);

        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");
        // Called last, after all texts, visibility and tags have been set.
        updateColorConfig();
    }

    @Override
    public void showInstructionDialog() {
        //It will enable start button
        if (button_sdk_next != null) {
            // Guarded because this can run before onCreateView has bound the button.
            button_sdk_next.setEnabled(true);
        }

        // Text-to-speech reads the first instruction message only when the provider enables it.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        // A fresh Handler replaces any earlier one on each call; it is bound to the calling
        // thread's looper.
        m_handler = new Handler();
        testState = TestState.LAUNCHED;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", " textView_sdk_skip");
            clickSkip();

        } else if (id == R.id.button_sdk_next) {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", " button_sdk_next");

            /**
             * First check For flight mode and then check GPS
             * If flight mode is on, then user need to turn off it. After turning off flight mode
             * need to check for gps setting and location setting
             */

            if (!new AppUtils(getContext()).isFlightModeON(getContext())) {
                // Flight mode must be off before any location check; with it off, control goes
                // straight to checkGpsEnabled.
                checkGpsEnabled();
            } else {
                // Only execution mode 6 polls for flight mode; other modes show an information
                // alert, and the user must tap Start again after turning it off.
                if (new JsonUtil().getExecutionMode(getContext()) == 6) {
                    if (dialog != null && dialog.isShowing()) {
                        // The old alert is dismissed first, so the dialog field points at the one
                        // shown next.
                        dialog.dismiss();
                    }
                    showFlightModeTurnOffAlert();

                    testState = TestState.HANDLER_STARTED;

                    m_handlerTask = new Runnable() {
                        @Override
                        public void run() {
                            // The task re-posts itself before checking, and the removeCallbacks
                            // below cancels that pending post. For example, with flight mode
                            // turned off at 2.5 s, the run at 3 s sees it off, cancels the 4 s
                            // run, closes the alert and continues.
                            m_handler.postDelayed(m_handlerTask, 1000L);
                            //check is flight mode is on or off
                            if (!(new AppUtils(getContext()).isFlightModeON(getActivity()))) {
                                //here it is checked for gps and location setting
                                m_handler.removeCallbacks(m_handlerTask);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                checkGpsEnabled();
                            }
                        }
                    };
                    // The first check runs at once on this thread rather than after a one-second
                    // delay.
                    m_handlerTask.run();
                } else {
                    // Without polling, this alert only informs the user and nothing resumes
                    // automatically.
                    showAlertForUserInformation(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode), getActivity().getString(R.string.sdk__generic_alert_message_turn_off_aeroplane_mode));
                }
            }
        }
    }

    private void clickSkip() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickSkip", "");
        //save result
        saveSettingChangeAction("LOCATION_SETTING", false);
        if (mListener != null) {
            mListener.actionSkip(117);
        }
    }

    private void clickNext() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext", "");
        // Reset so that a later visit to this fragment prompts for location again instead of
        // skipping at once.
        isGpsRequestAsked = false;
        if (mListener != null && mListener != null) {
            mListener.InstructionDone();
        }
    }

    public void showFlightModeTurnOffAlert() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        // Not cancelable, so the alert can only be closed through its own buttons or by the
        // polling task.
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        alertBuilder.setMessage(getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
        alertBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            // OK re-checks flight mode: if it is still on, the same alert is shown again;
            // otherwise polling stops and the location checks run.
            if ((new AppUtils(getContext()).isFlightModeON(getContext()))) {
                showFlightModeTurnOffAlert();
            } else {
                if (null != m_handler) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                checkGpsEnabled();
            }
        });

        // Relies on jsonUtil having been created in setupUI; the skip button appears only when the
        // skip link is configured as visible.
        if (jsonUtil.isSkipVisible(getContext())) {
            alertBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                if (null != m_handler) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                if (mListener != null) {
                    // This skip path reports code 124 to the listener and records no setting
                    // action.
                    mListener.actionSkip(124);
                }
            });
        }

        // Stored in the field so that the polling task can dismiss it once flight mode goes off.
        dialog = alertBuilder.create();
        dialog.show();

        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * Check gps enabled.
     * gps in not enabled then show gps dialog
     */
    public void checkGpsEnabled() {

        // Returns when the fragment is detached, since every branch below needs the activity.
        if (null == getActivity()) return;

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkGpsEnabled", "");

        // The LocationManager comes from the application context, so it is not tied to this
        // activity's lifetime.
        LocationManager locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        AppUtils appUtils = new AppUtils(getActivity());

        // Only test IDs 7001 and 7002 are handled; any other ID leaves the check doing nothing.
        switch (mDataProvider.getTestID()) {
            case 7001:
                if (appUtils.isHMS()) {
                    showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__agps_test_title));
                } else {
                    if (appUtils.isLocationServiceEnabled(locationManager)) {
                        // For 7001, location on with the GPS provider off is the state that
                        // proceeds, provided a network is connected; with the GPS provider on, an
                        // accuracy-mode dialog is shown instead.
                        if (!appUtils.isGpsProviderEnabled(locationManager)) {
                            if (appUtils.isNetworkConnected()) {
                                clickNext();
                            } else {
                                showAlertForUserInformation(getString(R.string.sdk__agps_test_title), getString(R.string.sdk__android_generic_alert_message_turn_on_internet));
                            }
                        } else {
                            if (new JsonUtil().getExecutionMode(getContext()) == 6) {
                                showAGpsModeLocationAccuracyDialogForWHInstructionMode();
                            } else {
                                showAGpsModeLocationAccuracyDialog();
                            }
                        }
                    } else {
                        // The second check with location still off skips the test. For example,
                        // the first Start tap with location off and Play Services present shows
                        // the GpsUtils prompt and sets the flag; a later call with location still
                        // off clears it and calls clickSkip.
                        if (isGpsRequestAsked) {
                            isGpsRequestAsked = false;
                            clickSkip();
                        } else {
                            if (appUtils.isGooglePlayServicesAvailable(getContext())) {
                                isUserNavigateToSetting = true;
                                isGpsRequestAsked = true;
                                //set dummy setting
                                saveSettingChangeAction("LOCATION_SETTING", true);
                                GpsUtils gpsUtils = new GpsUtils(getActivity());

                                // The callback only stores the result; the flow does not continue
                                // from here, and the next checkGpsEnabled call decides what
                                // happens.
                                gpsUtils.turnGPSOn(isGPSEnable -> {
                                    isGPS = isGPSEnable;
                                });
                            } else {
                                // Without Play Services, the user is sent to the system settings
                                // through a dialog, and isGpsRequestAsked stays false.
                                showLocationOnDialog();
                            }
                        }
                    }
                }
                break;

            case 7002:
                if (appUtils.isHMS()) {
                    showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__gps_test_title));
                } else {
                    if (appUtils.isLocationServiceEnabled(locationManager)) {
                        // For 7002, both the location service and the GPS provider must be on to
                        // proceed; if only the provider is off, a GPS-mode dialog is shown.
                        if (appUtils.isGpsProviderEnabled(locationManager)) {
                            clickNext();
                        } else {
                            //TODO for GPS Test add setting in option, so that it will save based on user interaction
                            if (new JsonUtil().getExecutionMode(getContext()) == 6) {
                                showGpsModeDialogForWHInstructionMode();
                            } else {
                                showGpsModeDialog();
                            }
                        }
                    } else {
                        // Same one-shot rule as for 7001: prompt on the first check with location
                        // off, and skip on the next.
                        if (isGpsRequestAsked) {
                            isGpsRequestAsked = false;
                            clickSkip();
                        } else {
                            if (appUtils.isGooglePlayServicesAvailable(getContext())) {
                                isUserNavigateToSetting = true;
                                isGpsRequestAsked = true;
                                //set dummy setting
                                saveSettingChangeAction("LOCATION_SETTING", true);
                                GpsUtils gpsUtils = new GpsUtils(getActivity());

                                gpsUtils.turnGPSOn(isGPSEnable -> {
                                    isGPS = isGPSEnable;
                                });
                            } else {
                                showLocationOnDialog();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reached from checkGpsEnabled only when location is off and Play Services is unavailable.
     */
    private void showLocationOnDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showLocationOnDialog", "");

        switch (mDataProvider.getTestID()) {
            case 7001:
                showSettingsInfoAlertHomeUser(getString(R.string.sdk__assisted_gps_test_alert_title_turn_on_location), getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location), (dialog, which) -> {
                    // Falls back to the general settings screen when no activity resolves the
                    // location settings intent.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    PackageManager packageManager = getActivity().getApplication().getPackageManager();
                    //Setting code is added for handling setting change event
                    isUserNavigateToSetting = true;
                    saveSettingChangeAction("LOCATION_SETTING", true);

                    if (intent.resolveActivity(packageManager) != null) {
                        // Launched through the activity, so the result comes back to the host with
                        // GPS_REQUEST_CODE.
                        getActivity().startActivityForResult(intent, GPS_REQUEST_CODE);
                    } else {
                        Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
                        getActivity().startActivityForResult(intent1, GPS_REQUEST_CODE);
                    }
                }, (dialog, which) -> {
                    // Declining only clears the flag; the test is neither skipped nor advanced.
                    isUserNavigateToSetting = false;
                });
                break;

            case 7002:
                // In execution mode 6, the OK button re-runs checkGpsEnabled. Because
                // isGpsRequestAsked is still false on this path, location still off and no Play
                // Services leads back to this dialog, so OK repeats until location is enabled.
                if (new JsonUtil().getExecutionMode(getContext()) == 6) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                    alertBuilder.setCancelable(false);
                    alertBuilder.setTitle(getString(R.string.sdk__gps_test_alert_title_turn_on_location));
                    alertBuilder.setMessage(getString(R.string.sdk__gps_test_alert_message_turn_on_location));
                    alertBuilder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        PackageManager packageManager = getActivity().getApplication().getPackageManager();
                        //Setting code is added for handling setting change event
                        isUserNavigateToSetting = true;
                        saveSettingChangeAction("LOCATION_SETTING", true);
                        if (intent.resolveActivity(packageManager) != null) {
                            getActivity().startActivityForResult(intent, GPS_REQUEST_CODE);
                        } else {
                            Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
                            getActivity().startActivityForResult(intent1, GPS_REQUEST_CODE);
                        }
                    });
                    alertBuilder.setNegativeButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
                        isUserNavigateToSetting = false;
                        checkGpsEnabled();
                    });
                    AlertDialog alertDialog = alertBuilder.create();
                    alertDialog.show();

                    SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
                    sdkColorConfig.applyColorToAlertButtons(alertDialog);
                } else {
                    showSettingsInfoAlertHomeUser(getString(R.string.sdk__gps_test_alert_title_turn_on_location), getString(R.string.sdk__gps_test_alert_message_turn_on_location), (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        PackageManager packageManager = getActivity().getApplication().getPackageManager();
                        //Setting code is added for handling setting change event
                        isUserNavigateToSetting = true;
                        saveSettingChangeAction("LOCATION_SETTING", true);
                        if (intent.resolveActivity(packageManager) != null) {
                            getActivity().startActivityForResult(intent, GPS_REQUEST_CODE);
                        } else {
                            Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
                            getActivity().startActivityForResult(intent1, GPS_REQUEST_CODE);
                        }
                    }, (dialog, which) -> {
                        isUserNavigateToSetting = false;
                    });
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isPause = true;
        // Stops the flight-mode poll while paused; onResume does not restart it, but the alert's
        // OK button still re-checks flight mode.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isPause is cleared only after a settings visit; otherwise it stays true after resuming.
        if (isPause) {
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
     * Results delivered through this callback are ignored here.
     */
    @Override
    public void onComplete(Result task) {

    }

    /**
     * Show Location Assisted GPS Turn On Dialog
     */
    private void showAGpsModeLocationAccuracyDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showAGpsModeLocationAccuracyDialog", "");

        String message;
        // Below Android 9 (API 28) the message asks for a GPS mode, and from Android 9 on it asks
        // to turn on accuracy mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            message = getString(R.string.sdk__agps_test_alert_message_gps_mode);
        } else {
            message = getString(R.string.sdk__agps_test_alert_message_turn_on_accuracy_mode);
        }

        showSettingsInfoAlertHomeUser(getString(R.string.sdk__agps_test_title), message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Launched from the fragment with GPS_MODE_REQUEST_CODE, unlike the location
                // dialogs, which launch through the activity.
                PackageManager packageManager = getActivity().getPackageManager();
                //Setting code is added for handling setting change event
                saveSettingChangeAction("GPS_SETTING", true);
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, GPS_MODE_REQUEST_CODE);
                } else {
                    Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent1, GPS_MODE_REQUEST_CODE);
                }
                // Set only after the settings screen has been launched.
                isUserNavigateToSetting = true;
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Setting code is added for handling setting change event
                saveSettingChangeAction("GPS_SETTING", false);
                isUserNavigateToSetting = false;
            }
        });
    }

    /**
     * Show Location Assisted GPS Turn On Dialog
     */
    public final void showAGpsModeLocationAccuracyDialogForWHInstructionMode() {

        // Returns when detached, since building the dialog and launching settings need the
        // activity.
        if (null == getActivity()) return;

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showAGpsModeLocationAccuracyDialogForWHInstructionMode", "");

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.sdk__agps_test_title));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            alertBuilder.setMessage(getString(R.string.sdk__agps_test_alert_message_gps_mode));
        } else {
            alertBuilder.setMessage(getString(R.string.sdk__agps_test_alert_message_turn_on_accuracy_mode));
        }

        // The settings button records the GPS setting action as true before launching the settings
        // screen.
        alertBuilder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PackageManager packageManager = getActivity().getPackageManager();
            //Setting code is added for handling setting change event
            saveSettingChangeAction("GPS_SETTING", true);
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, GPS_MODE_REQUEST_CODE);
            } else {
                Intent intent11 = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(intent11, GPS_MODE_REQUEST_CODE);
            }
            isUserNavigateToSetting = true;
        });
        // Unlike showAGpsModeLocationAccuracyDialog, declining here also skips the test, so both
        // GPS_SETTING false and, through clickSkip, LOCATION_SETTING false are recorded.
        alertBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
            //Setting code is added for handling setting change event
            saveSettingChangeAction("GPS_SETTING", false);
            clickSkip();
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    /**
     * Show Internet Settings dialog
     */
    public final void showInternetDialog() {

        // Returns when detached, since the dialog and the settings launch both need the activity.
        if (null == getActivity()) return;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.sdk__agps_test_title));
        alertBuilder.setMessage(getString(R.string.sdk__android_generic_alert_message_turn_on_internet));
        alertBuilder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialog, which) -> {
            // Opens the wireless settings, falling back to general settings if that screen cannot
            // be resolved, and uses the GPS-mode request code and setting key.
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            PackageManager packageManager = getActivity().getPackageManager();

            //Save-: setting change event
            saveSettingChangeAction("GPS_SETTING", true);
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, GPS_MODE_REQUEST_CODE);
            } else {
                Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(intent1, GPS_MODE_REQUEST_CODE);
            }
            isUserNavigateToSetting = true;
        });
        alertBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
            //Save-: setting change event
            saveSettingChangeAction("GPS_SETTING", false);
            // Skipping records the GPS setting action as false, then clickSkip records the
            // location action and reports code 117.
            clickSkip();
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    private void showGpsModeDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showGpsModeDialog", "");

        String message;

        // Below Android 9 the message asks for a GPS mode, and from Android 9 on it asks to turn
        // off accuracy mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            message = getString(R.string.sdk__gps_test_alert_message_gps_mode);
        } else {
            message = getString(R.string.sdk__gps_test_alert_message_turn_off_accuracy_mode);
        }

        showSettingsInfoAlertHomeUser(getString(R.string.sdk__gps_test_title), message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager packageManager = getActivity().getPackageManager();
                //save provided setting that setting dialog is shown to user
                saveSettingChangeAction("GPS_SETTING", true);
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, GPS_MODE_REQUEST_CODE);
                } else {
                    Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent1, GPS_MODE_REQUEST_CODE);
                }
                isUserNavigateToSetting = true;
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining records false and clears the navigation flag, leaving the test on this
                // screen.
                saveSettingChangeAction("GPS_SETTING", false);
                isUserNavigateToSetting = false;
            }
        });
    }

    /**
     * Show GPS mode dialog for WH
     */
    public final void showGpsModeDialogForWHInstructionMode() {

        // Returns when detached, since the dialog needs the activity.
        if (null == getActivity()) return;

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showGpsModeDialogForWHInstructionMode", "");

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.sdk__gps_test_title));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            alertBuilder.setMessage(getString(R.string.sdk__gps_test_alert_message_gps_mode));
        } else {
            alertBuilder.setMessage(getString(R.string.sdk__gps_test_alert_message_turn_off_accuracy_mode));
        }

        alertBuilder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PackageManager packageManager = getActivity().getPackageManager();
            //save provided setting that setting dialog is shown to user
            saveSettingChangeAction("GPS_SETTING", true);
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, GPS_MODE_REQUEST_CODE);
            } else {
                Intent intent11 = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(intent11, GPS_MODE_REQUEST_CODE);
            }
            isUserNavigateToSetting = true;
        });
        // Skipping records GPS_SETTING false and then leaves the test through clickSkip.
        alertBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
            saveSettingChangeAction("GPS_SETTING", false);
            clickSkip();
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");

            // Text-to-speech is stopped and the poll cancelled before the listener is dropped, so
            // no pending task can call checkGpsEnabled later.
            dismissTextToSpeech();
            if (m_handler != null) {
                m_handler.removeCallbacks(m_handlerTask);
            }
            // With the listener null, the guarded listener calls in clickNext, clickSkip and the
            // skip buttons do nothing after this point.
            mListener = null;
        } catch (Exception e) {
            // Failures during teardown are printed and not passed on.
            e.printStackTrace();
        }
    }
}
