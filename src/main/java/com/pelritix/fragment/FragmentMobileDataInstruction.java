/*
 * Shows the instruction screen for a mobile data test and, when Start is pressed, runs a chain of
 * device checks before telling the listener the instruction step is done. The checks run in order:
 * SIM support for the test ID, flight mode off, a SIM present, Wi-Fi switched off where the device
 * allows it, and finally a mobile network that is connected or connecting. In the mode JsonUtil
 * reports as BOH, a failed check shows a blocking dialog and starts a one-second poll on m_handler
 * that re-runs the chain or finishes once the condition clears. In the other mode a failed check
 * only shows an information alert. m_handler is created in showInstructionDialog, so that call
 * must come before any poll; onPause and onResume stop and restart polling through testState, and
 * skip paths can switch Wi-Fi back on before reporting a skip with code 117.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

public class FragmentMobileDataInstruction extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragMobileDataInst";
    /**
     * Created in showInstructionDialog on the calling thread's looper. Every polling runnable
     * reposts itself through it, so it must exist before checkMobileDataTestPrerequisite starts a
     * poll.
     */
    public Handler m_handler;
    /**
     * Holds only the poll that is currently running. Each new poll overwrites it, and every
     * removeCallbacks call in this class cancels whatever runnable is stored here at that moment.
     */
    public Runnable m_handlerTask;
    public WifiManager wifiManager;
    public LottieAnimationView animationView;
    public ImageView imageView;
    public Button button_sdk_next;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_instruction_2;
    public TextView textView_sdk_skip;
    public AppUtils appUtils;
    /**
     * When this is set, onResume only clears the pause flag and skips the re-check. In this class
     * it is only ever set to false, in the data dialog's Skip handler.
     */
    public boolean isUserNavigateToSetting = false;
    /**
     * LAUNCHED after showInstructionDialog, and HANDLER_STARTED while the SIM or mobile data poll
     * runs. It becomes STARTED once onPause has stopped such a poll, and that is the state
     * onResume uses to re-run the checks.
     */
    public ParentFragment.TestState testState;
    public boolean isPause = false;
    public ConnectivityManager connectivityManager;
    /**
     * Set to true right before this class turns Wi-Fi off. The restore decision in turnedOnWiFi
     * reads the "WIFI_SETTING" change record instead of this flag.
     */
    public boolean isWifiTurnedOff = false;

    /**
     * The single blocking dialog this class tracks. Each check dismisses it before showing a new
     * one, so at most one of these alerts is on screen at a time.
     */
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        // Any failure while binding views is passed to the listener, and the inflated view is
        // still returned so the host gets a view either way.
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // If there are no arguments, mDataProvider keeps whatever value the parent already
                // holds, and every later call on it assumes it is set.
                mDataProvider = bundle.getParcelable("extra_input_action");

            }

            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            imageView = (ImageView) view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_instruction_2 = (TextView) view.findViewById(R.id.textView_sdk_test_instruction_note);
            textView_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);

            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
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
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " ");
            appUtils = new AppUtils(getActivity());
            // setupUI needs both the views bound in onCreateView and the provider read from the
            // arguments, so it runs here, after both are in place.
            setupUI();
            if (mListener != null) {
                // When permissions are required, the request goes to the listener and
                // showInstructionDialog is not called here, so m_handler stays unset until
                // something calls it. A null mDataProvider throws at this point and is routed to
                // fragmentError.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    if (mListener != null) {
                        String[] permissions = mDataProvider.getPermission();
                        mListener.RequestPermission(permissions);
                    }
                } else {
                    showInstructionDialog();
                }


            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excep " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", " ");
        try {

            // Either the Lottie animation loops forever and the static image is hidden, or the
            // image shows the same drawable ID and the animation is hidden.
            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(LottieDrawable.INFINITE);
                imageView.setVisibility(View.GONE);
            } else {

                imageView.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.GONE);

                imageView.setImageResource(mDataProvider.getDrawableID());
            }


            textView_sdk_test_title.setText(mDataProvider.getTitle());
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            textView_sdk_test_instruction_2.setVisibility(View.VISIBLE);

            // From API 24 (N) the two-argument fromHtml with legacy mode is used; older releases
            // only have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView_sdk_test_instruction_2.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView_sdk_test_instruction_2.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
            }

            JsonUtil jsonUtil = new JsonUtil();
            boolean isSkipVisible = jsonUtil.isSkipVisible(getContext());
            // INVISIBLE rather than GONE keeps the skip control's space in the layout, which
            // matters because onClick can later reveal it as a Fail button.
            if (!isSkipVisible) {
                textView_sdk_skip.setVisibility(View.INVISIBLE);

            }

            jsonUtil.setButtonShape(getContext(),button_sdk_next);

            button_sdk_next.setText(R.string.sdk__generic_button_start);
            appUtils = new AppUtils(getActivity());
            // Both tags are set before updateColorConfig runs.
            textView_sdk_test_title.setTag("titletext");
            textView_sdk_skip.setTag("textbutton");
            updateColorConfig();

        } catch (Exception e) {
            // Exceptions are only logged here, so a half-configured screen can still be shown
            // without the listener hearing of it.
            Log.e("ERROR", "INCATCH");
        }
    }

    @Override
    public void showInstructionDialog() {
        // Re-enables Start and records LAUNCHED. Text-to-speech reads the first instruction only
        // when a provider exists and has TTS enabled.
        button_sdk_next.setEnabled(true);
        if( mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        // The no-argument Handler binds to the looper of the calling thread, here the lifecycle
        // thread, so the polls run on the UI thread where they dismiss and show dialogs.
        m_handler = new Handler();
        testState = TestState.LAUNCHED;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Skip first restores Wi-Fi if this test switched it off, then reports skip code 117.
        if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip ");
            turnedOnWiFi();
            clickSkip();

        } else if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next ");
            JsonUtil jsonUtil = new JsonUtil();
            boolean isSkipVisible = jsonUtil.isSkipVisible(getContext());
            // When the configuration hides skip, pressing Start reveals it relabelled as Fail.
            // Tapping it still goes through the skip branch above, which calls turnedOnWiFi and
            // actionSkip(117).
            if(!isSkipVisible){
                textView_sdk_skip.setVisibility(View.VISIBLE);
                textView_sdk_skip.setText(R.string.sdk__generic_button_fail);

            }
            checkMobileDataTestPrerequisite();
        }


    }

    private void clickSkip() {
        if (mListener != null) {
            // Every actionSkip call in this class reports the same code, 117.
            mListener.actionSkip(117);
        }
    }

    private void clickNext(){
        if (mListener != null) {
            // Reached when the mobile network is connected or connecting, or when getNetworkInfo
            // returned null for the mobile type.
            mListener.InstructionDone();
        }
    }



    /**
     * Called again from the polls, from dialog OK buttons and from onResume, each time starting
     * from the SIM-support check. As a result, every failing step shows its dialog again and
     * re-arms its poll.
     */
    private void checkMobileDataTestPrerequisite(){
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkMobileDataTestPrerequisite ", " ");
        appUtils =new AppUtils(getActivity());
        // If the device does not support a SIM for this test ID, only the not-supported alert is
        // shown and no other check runs.
        boolean isSIMSupportedOnDevice = appUtils.isSimSupportedOnDevice(mDataProvider.getTestID());
        if (isSIMSupportedOnDevice) {

            JsonUtil jsonUtil = new JsonUtil();
            // BOH mode gets blocking dialogs with polling. The other mode only shows informational
            // alerts and waits for Start to be pressed again.
            boolean isBOHTest = jsonUtil.isBOHMode(getActivity());
            if (isBOHTest) {

                boolean isFMTurnedOn = appUtils.isFlightModeON(getActivity());

                if (isFMTurnedOn) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    // This branch leaves testState as it was, so the onPause and onResume handling
                    // that keys on HANDLER_STARTED does not apply to this poll.
                    showFlightModeTurnOffAlert();
                    // Polls every second until flight mode is turned off, then re-checks after a short delay
                    m_handlerTask = new Runnable() {
                        @Override
                        public void run() {
                            // The runnable reposts itself before it checks, so the removeCallbacks
                            // below cancels that pending post once flight mode is off. Until then
                            // it keeps firing every 1000 ms.
                            m_handler.postDelayed(m_handlerTask, 1000);


                            if (!appUtils.isFlightModeON(getContext())) {
                                m_handler.removeCallbacks(m_handlerTask);
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();

                                    // After flight mode clears, the whole chain runs again 2000 ms
                                    // later on the main looper. For example, flight mode off at
                                    // t=5 s gives the SIM check at about t=7 s.
                                    Handler iHandler = new Handler(Looper.getMainLooper());
                                    iHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkMobileDataTestPrerequisite();
                                        }
                                    }, 2000);
                            }

                        }
                    };
                    m_handlerTask.run();
                } else {
                    //check for SIM availability
                    if (appUtils.isSimPresent(1003)) {
                        //check WI-Fi is ON
                        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                        // Wi-Fi is switched off only when it is on and AppUtils reports automatic
                        // on/off support. The change is recorded under "WIFI_SETTING" first, so
                        // turnedOnWiFi can later switch it back on.
                        if (wifiManager != null && wifiManager.isWifiEnabled()) {
                            AppUtils appUtils1 = new AppUtils(getActivity());
                            boolean isAutoOnOffSupported = appUtils1.isWifiAutoONOFFSupported(getActivity());
                            if (isAutoOnOffSupported) {
                                try {
                                    isWifiTurnedOff = true;
                                    saveSettingChangeAction("WIFI_SETTING", true);
                                    wifiManager.setWifiEnabled(false);
                                    try {
                                        // Blocks the calling thread for 900 ms before the mobile
                                        // network state is read below; an interrupt is swallowed.
                                        Thread.sleep(900);
                                    } catch (InterruptedException e) {
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Wrapped in a one-element array so the anonymous runnable can store the
                        // latest NetworkInfo while the variable itself stays effectively final.
                        final NetworkInfo[] networkInfo = {connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)};
                        // A null NetworkInfo for the mobile type counts as a pass and falls
                        // through to clickNext. Only a non-null network that is not connecting
                        // starts the data prompt and the poll.
                        if (networkInfo[0] != null && !networkInfo[0].isConnectedOrConnecting()) {
                            //Show alert for turning on mobile data
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            showDataConnectedDialogue();
                            // Marking HANDLER_STARTED lets onPause stop this poll and onResume
                            // re-run the chain.
                            testState = TestState.HANDLER_STARTED;
                            m_handlerTask = new Runnable() {
                                @Override
                                public void run() {
                                    m_handler.postDelayed(m_handlerTask, 1000);
                                    networkInfo[0] = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                    if (networkInfo[0] != null && networkInfo[0].isConnectedOrConnecting()) {
                                        if (m_handler != null)
                                            m_handler.removeCallbacks(m_handlerTask);
                                        if (dialog != null && dialog.isShowing())
                                            dialog.dismiss();
                                        // Once mobile data is connected or connecting, the poll
                                        // cancels itself, dismisses the prompt and reports the
                                        // instruction done. For example, data turned on at t=3.2 s
                                        // is seen by the check at t=4 s, within 1000 ms.
                                        clickNext();
                                    }
                                }
                            };
                            m_handlerTask.run();

                        }else{
                            clickNext();
                        }

                    }else{
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            // Shows the blocking SIM dialog and polls each second. When a SIM
                            // appears, the whole chain runs again from the top, which then goes on
                            // to the Wi-Fi and data checks.
                            showSIMAbsentDialogue();
                            testState = TestState.HANDLER_STARTED;
                            m_handlerTask = new Runnable() {
                                @Override
                                public void run() {
                                    m_handler.postDelayed(m_handlerTask, 1000);

                                    if (appUtils.isSimPresent(1006)) {
                                        m_handler.removeCallbacks(m_handlerTask);
                                        if (dialog != null && dialog.isShowing())
                                            dialog.dismiss();
                                        checkMobileDataTestPrerequisite();

                                    }

                                }
                            };
                            m_handlerTask.run();
                        }

                }


            }else{

                    // In this mode a flight mode or missing SIM failure only raises an alert with
                    // no poll, and testState stays as it was, so the user has to press Start
                    // again.
                    boolean isFMTurnedOn = appUtils.isFlightModeON(getActivity());

                    if (isFMTurnedOn) {



                        showAlertForUserInformation(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode), getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
                    }else{
                            //check for SIM availability
                            if (!appUtils.isSimPresent(1003)) {
                                showAlertForUserInformation(getActivity().getString(R.string.sdk__mobile_data_test_alert_title_insert_sim), getActivity().getString(R.string.sdk__mobile_data_test_alert_message_insert_sim));
                            } else {
                                //check WI-Fi is ON
                                wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                                    // This local appUtils shadows the field for this block only.
                                    AppUtils appUtils = new AppUtils(getActivity());
                                    boolean isAutoOnOffSupported = appUtils.isWifiAutoONOFFSupported(getActivity());
                                    if (isAutoOnOffSupported) {
                                        try {
                                            isWifiTurnedOff = true;
                                            saveSettingChangeAction("WIFI_SETTING", true);
                                            wifiManager.setWifiEnabled(false);
                                            try {
                                                Thread.sleep(900);
                                            } catch (InterruptedException e) {
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                                final NetworkInfo[] networkInfo = {connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)};
                                // The alert raised here has an OK button that does nothing and no
                                // poll follows, so Start must be pressed again after data is
                                // turned on.
                                if (networkInfo[0] != null && !networkInfo[0].isConnectedOrConnecting()) {
                                    //Show alert for turning on mobile data
                                    showAlertForTurningOnMobileDataFoh(mDataProvider.getTitle(),getString(R.string.sdk__android_mobile_data_test_alert_message_turn_on_mobile_data));

                                }else{
                                    clickNext();
                                }

                            }


                    }
            }

        }else{

            // No state changes here, so Start can be pressed again after the not-supported alert.
            showAlertFeatureNotSupported(mDataProvider.getTitle());
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        // Only a poll marked HANDLER_STARTED is stopped here and moved to STARTED. The flight mode
        // poll and the LAUNCHED state are left untouched.
        isPause = true;
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Returning from settings only clears the pause flag. Otherwise, a poll stopped in onPause
        // (STARTED) is restarted by re-running the whole chain, which shows its dialog again.
        if (isPause && isUserNavigateToSetting) {
            isPause = false;

        } else if (isPause) {

            isPause = false;
            if (testState == TestState.STARTED) {
                checkMobileDataTestPrerequisite();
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





    public void showSIMAbsentDialogue() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showSIMAbsentDialogue", " ");

        // Not cancelable, so the user must pick a button. The dialog is kept in the dialog field
        // so the checks and polls can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        // title
        builder.setTitle(getActivity().getString(R.string.sdk__mobile_data_test_alert_title_insert_sim));
        // message
        builder.setMessage(getActivity().getString(R.string.sdk__mobile_data_test_alert_message_insert_sim));
        JsonUtil jsonUtil=new JsonUtil();
        int executionMode = jsonUtil.getExecutionMode(getContext());
        // In execution mode 6 the choices are OK and Fail; OK only closes the dialog while the SIM
        // poll keeps running. In any other mode the choices are Skip and Fail. Skip and Fail both
        // stop the poll before telling the listener, Fail with code 106.
        if(executionMode == 6){
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> dialog.dismiss());
            builder.setNegativeButton(getString(R.string.sdk__generic_button_fail), (dialog, which) -> {

                if (m_handler != null)
                    m_handler.removeCallbacks(m_handlerTask);

                if (mListener != null) {
                    mListener.actionIFail(106);
                }

            });
        }else {


            builder.setPositiveButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {

                if (m_handler != null)
                    m_handler.removeCallbacks(m_handlerTask);

                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });

            builder.setNegativeButton(getString(R.string.sdk__generic_button_fail), (dialog, which) -> {

                if (m_handler != null)
                    m_handler.removeCallbacks(m_handlerTask);

                if (mListener != null) {
                    mListener.actionIFail(106);
                }

            });
        }

        dialog = builder.create();
        dialog.show();

    }

    public void showFlightModeTurnOffAlert() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showFlightModeTurnOffAlert", " ");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        // title
        builder.setTitle(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        // message
        builder.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));

        // OK stops the flight mode poll and re-runs the chain at once. If flight mode is still on,
        // the chain shows this alert again and restarts polling.
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {

            if (m_handler != null)
                m_handler.removeCallbacks(m_handlerTask);
            checkMobileDataTestPrerequisite();
        });

        // Skip stops the poll and reports code 117 without calling turnedOnWiFi.
        builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {

            if (m_handler != null)
                m_handler.removeCallbacks(m_handlerTask);

            if (mListener != null) {
                mListener.actionSkip(117);
            }

        });


        dialog = builder.create();
        dialog.show();

    }

    private void showDataConnectedDialogue() {

        // Skipped when the fragment has no activity. The caller still marks HANDLER_STARTED and
        // starts its poll in that case.
        if (getActivity() != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showDataConnectedDialogue", " ");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            // title
            builder.setTitle(getString(R.string.sdk__mobile_data_test_title));
            // message
            builder.setMessage(getString(R.string.sdk__android_mobile_data_test_alert_message_turn_on_mobile_data));

            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (m_handler != null)
                        m_handler.removeCallbacks(m_handlerTask);
                    // OK stops this poll and re-runs the chain. If data is still off, the chain
                    // shows this dialog again and re-arms the poll; if it is on, the chain calls
                    // clickNext.
                    checkMobileDataTestPrerequisite();
                }
            });

            builder.setNegativeButton(getString(R.string.sdk__generic_skip), new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isUserNavigateToSetting = false;

                    if (m_handler != null)
                        m_handler.removeCallbacks(m_handlerTask);
                    // Skip restores Wi-Fi if this test turned it off, then reports skip code 117.
                    turnedOnWiFi();

                    clickSkip();

                }
            });


             dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Used only on the non-BOH path. The OK button just closes the alert, and the dialog is not
     * stored in the dialog field, so nothing in this class dismisses it later.
     */
    public void showAlertForTurningOnMobileDataFoh(final String mobileData, String message) {


        if (getActivity() != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            alertDialogBuilder.setCancelable(false);
            // set title
            alertDialogBuilder.setTitle(mobileData);
            // set dialog message
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder
                    .setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();

            // show alert
            alertDialog.show();

            // Button colours are applied after show(), once the AlertDialog has created its
            // buttons.
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alertDialog);


        }


    }

    public void turnedOnWiFi() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched back on only for test ID 1003, only when a "WIFI_SETTING" change was
        // recorded (as checkMobileDataTestPrerequisite does before turning Wi-Fi off), and only on
        // devices with automatic on/off support.
        if (mDataProvider.getTestID() == 1003) {
            //checking had user turned OFF the WI-fi
            if (didUserChangedTheSetting("WIFI_SETTING")) {
                //check whether we have turned OFF the Wifi & turn it back ON
                AppUtils appUtils = new AppUtils(getActivity());
                boolean isAutoOnOffSupported = appUtils.isWifiAutoONOFFSupported(getActivity());
                if (isAutoOnOffSupported && wifiManager != null) {
                    wifiManager.setWifiEnabled(true);
                }
            }
        }
    }

    @Override
    public void finishFragment() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
        try {

            // Stops speech and drops the listener, so clickNext, clickSkip and the dialog buttons
            // can no longer report anything; then it cancels the poll currently held in
            // m_handlerTask.
            dismissTextToSpeech();
            mListener = null;

            if (m_handler != null)
                m_handler.removeCallbacks(m_handlerTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
