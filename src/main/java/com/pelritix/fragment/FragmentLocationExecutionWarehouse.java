/*
 * Runs one location test, identified by the test ID 7001 or 7002, inside a fragment. It reads a
 * DataProvider from the arguments, fills the screen from it, then walks the user through the
 * prerequisites with dialogs, one-second polling and settings screens: airplane mode off, location
 * services on, the right GPS provider state, and a network connection for 7001. When they are met
 * it starts the test class and a countdown. Handler polling, testState, the timer and the progress
 * flags are shared by these steps and by onPause and onResume. Outcomes go to mListener as
 * ExecutionDone, actionSkip or fragmentError, and isResultSent stops a delayed result from being
 * reported after another outcome.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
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
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;
import com.pelritix.util.GpsUtils;

public class FragmentLocationExecutionWarehouse extends ParentFragment implements View.OnClickListener {
    /**
     * Milliseconds used both as the polling period of m_handlerTask and as the one-off wait in
     * locationCallback.
     */
    public static final long DELAY = 1000L;
    /**
     * Passed to the fragment's own startActivityForResult from the accuracy-mode dialogs, so the
     * result comes back through this fragment rather than only through the activity.
     */
    public static final int GPS_MODE_REQUEST_CODE = 102;
    /**
     * Passed to getActivity().startActivityForResult, so the result reaches the host activity's
     * onActivityResult.
     */
    public static final int GPS_REQUEST_CODE = 101;
    public static final String TAG = "FragmentLocExecutionWH";
    public AlertDialog alertDialog;
    public LottieAnimationView animationView;
    public Button button_fail;
    /**
     * Null means no timer exists; startTimer builds one only when null and cancelTimer sets it
     * back to null, so each resume builds a timer from the current remainingSeconds.
     */
    public MyCountDownTimer countDownTimer;
    public AlertDialog dialog;
    public ImageView imageView_sdk_first_set_middle_icon;
    /**
     * Created in onCreateView with the no-argument constructor, so it posts to the looper of the
     * thread that built the view.
     */
    public Handler m_handler;
    /**
     * Holds the current self-rescheduling poll; stopRepeatingTask removes only the runnable stored
     * here, so a new poll replaces what a later stop will cancel.
     */
    public Runnable m_handlerTask;
    public View sdk_test_timer_include_layout;
    public TestClass testLogicClass;
    /**
     * Set to LAUNCHED by checkGpsEnabled and HANDLER_STARTED while a poll runs; onPause turns
     * HANDLER_STARTED into STARTED so onResume knows to restart the prerequisite checks.
     */
    public TestState testState;
    public TextView textView_execution_second_info;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_title;
    public TextView textView_skip;
    /**
     * Starts at 5 but setupUI replaces it with the configured timeout; it sets the countdown
     * length and drops by one on each tick.
     */
    public int remainingSeconds = 5;
    public boolean isPause = false;
    public boolean isUserNavigateToSetting=false;
    /**
     * Set to 1 by startTest, 2 by onPause, 3 when the countdown ends or the fragment finishes;
     * onResume restarts the timer only when it is 2.
     */
    public int isTestStarted = 0;
    /**
     * Set true before the system request to turn location on, and back to false when
     * locationCallback ends in a skip.
     */
    public boolean isGpsRequestAsked = false;
    public boolean isAlertVisible = false;
    public JsonUtil jsonUtil=new JsonUtil();
    /**
     * Set before every report to mListener; the delayed runnable in onComplete checks it, so after
     * a skip or error no ExecutionDone is sent, and at most one is sent.
     */
    public boolean isResultSent=false;
    /**
     * Only ever set true, in startTimer when the first timer is built; onResume uses it to tell a
     * paused countdown from paused polling.
     */
    public boolean isTimerStarted = false;

    public FragmentLocationExecutionWarehouse() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);
        try {
            // With no arguments mDataProvider is left as it was, and the later calls on it in
            // onActivityCreated fall into that method's catch block.
            Bundle args = getArguments();
            if (args != null) {
                mDataProvider = (DataProvider) args.getParcelable("extra_input_action");

            }
            animationView = view.findViewById(R.id.animationView);
            sdk_test_timer_include_layout = view.findViewById(R.id.sdk_test_timer);
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = view.findViewById(R.id.textView_sdk_test_timer);
            button_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_skip = view.findViewById(R.id.textView_sdk_skip);
            button_fail.setOnClickListener(this);
            textView_skip.setOnClickListener(this);

            // Built here, before onActivityCreated, because the polling in
            // checkLocationPrerequisite and checkGpsEnabled posts to it.
            m_handler = new Handler();
        } catch (Exception ex) {
            // Marking the result as sent keeps a later onComplete from also reporting after this
            // error.
            if (mListener != null) {
                isResultSent=true;
                mListener.fragmentError(ex);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // setupUI runs here rather than in onCreateView because it needs both the views found
            // there and mDataProvider.
            initListner();
            setupUI();
            LoggerSDK.getInstance().log(getContext(),Log.ERROR,TAG,"onActivityCreated ","");
            if (mListener != null) {
                // When permissions are needed the host is asked for them and the checks wait;
                // otherwise showInstructionDialog begins the prerequisite chain at once.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);

                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getContext(),Log.ERROR,TAG,"onActivityCreated ","excp "+ex.getMessage());
            if (mListener != null) {
                isResultSent=true;
                mListener.fragmentError(ex);
            }
        }
    }

    private void setupUI() {
        // INVISIBLE rather than GONE keeps the skip view's space in the layout.
        if(!new JsonUtil().isSkipVisible(getContext()))
        {
            textView_skip.setVisibility(View.INVISIBLE);
        }
        // The same drawable ID is used as a Lottie animation resource or as a plain image
        // resource, depending on isLottieImage.
        if (mDataProvider.isLottieImage()) {
            imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
            imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        }
        button_fail.setVisibility(View.INVISIBLE);
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_execution_second_info.setVisibility(View.VISIBLE);

        // Replaces the default 5 with the timeout for this test ID; the label below and the timer
        // length both come from this value.
        remainingSeconds = getTestTimeOut(getActivity(),mDataProvider.getTestID());
        // From API 24 the two-argument fromHtml with the legacy mode is used; older versions only
        // have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
        }
        // For example, a timeout of 30 gives the "checking for" string, then 30, then the seconds
        // string, joined by spaces.
        String timer = getString(R.string.sdk__checking_for) + " " + remainingSeconds + " " + getString(R.string.sdk__carrier_signal_sim_test_test_sec);

        // Tests 7001 and 7002 overwrite the HTML instruction with this countdown label; any other
        // ID keeps the HTML text.
        if (mDataProvider.getTestID() == 7001) {
            textView_execution_second_info.setText(timer);
        } else if (mDataProvider.getTestID() == 7002) {
            textView_execution_second_info.setText(timer);
        }

    }

    @Override
    public void locationSettingDefaultCallback() {
        LoggerSDK.getInstance().log(getContext(),Log.ERROR,TAG,"locationSettingDefaultCallback "," ");
        checkGpsEnabled();

    }

    @Override
    public void locationCallback(boolean status) {
        LoggerSDK.getInstance().log(getContext(),Log.ERROR,TAG,"locationCallback ","status "+status);
        // False means the request to turn location on was refused, so the test is skipped. True
        // with location still reported off gets one wait of DELAY, then a single recheck: still
        // off skips, on goes to checkGpsEnabled.
        if (status) {
            LocationManager locationManager =
                    (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            AppUtils appUtils=new AppUtils(getActivity());
            if (appUtils.isLocationServiceEnabled(locationManager)) {
                checkGpsEnabled();
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!appUtils.isLocationServiceEnabled(locationManager)){
                            isGpsRequestAsked = false;
                            clickSkip();
                        }
                        else {
                            checkGpsEnabled();
                        }

                    }
                }, DELAY);
            }
        } else {
            isGpsRequestAsked = false;
            clickSkip();

        }
    }

    @Override
    public void showInstructionDialog() {
        // Does nothing when there is no DataProvider.
        if (mDataProvider != null) {
            // When TTS is enabled the first instruction is read aloud, along with the checks
            // below.
            if (mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
            }
            AppUtils appUtils = new AppUtils(getActivity());
            // On HMS devices the location checks are replaced by a not-supported alert.
            if (appUtils.isHMS()) {
                showAlertFeatureNotSupported(mDataProvider.getTitle());
            } else {
                LoggerSDK.getInstance().log(getContext(),Log.ERROR,TAG,"showInstructionDialog ","checkGpsEnabled ");
                checkLocationPrerequisite();
            }
        }
    }

    /**
     * First gate of the chain: airplane mode must be off before checkGpsEnabled runs. Any dialog
     * still open from an earlier pass is dismissed first.
     */
    public final void checkLocationPrerequisite() {
        LoggerSDK.getInstance().log(getContext(),Log.ERROR,TAG,"checkLocationPrerequisite "," ");
        AppUtils appUtils = new AppUtils(getActivity());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (appUtils.isFlightModeON(getActivity())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            showFlightModeTurnOffAlert();

            // Poll every second until airplane mode is turned off
            testState = TestState.HANDLER_STARTED;
            m_handlerTask = new Runnable() {
                 @Override
                 public void run() {
                     m_handler.postDelayed(m_handlerTask, DELAY);
                     if (!appUtils.isFlightModeON(getActivity())) {
                         stopRepeatingTask();
                         dialog.cancel();
                         checkGpsEnabled();

                     }
                 }
            };
            m_handlerTask.run();
        } else {
            checkGpsEnabled();
        }
    }

    public void showFlightModeTurnOffAlert() {
        // Not cancelable, so the user has to press a button and the poll cannot lose its dialog by
        // an outside tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        builder.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
        // OK stops the poll and re-enters checkLocationPrerequisite, which dismisses this dialog
        // and either shows a fresh alert and poll or moves on to checkGpsEnabled.
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            stopRepeatingTask();
            checkLocationPrerequisite();
        });
        if(jsonUtil.isSkipVisible(getContext())) {
            // Skip is offered only when the config allows it; it stops the poll and reports skip
            // code 117 with isResultSent already set.
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                stopRepeatingTask();
                isUserNavigateToSetting=false;
                isResultSent=true;
                if (mListener != null) {
                    mListener.actionSkip(117);
                }

            });
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The test class comes from RunLogicBuilder for this test ID. A null class reports skip code
     * 118 instead. Otherwise the test runs, isTestStarted becomes 1 and the countdown begins.
     */
    public void startTest() {
        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);
        if(testLogicClass!=null) {
            testLogicClass.execute();
            isTestStarted = 1;
            startTimer();
        }
        else {
            if (mListener != null) {
                isResultSent=true;
                mListener.actionSkip(118);}
        }
    }

    public void checkGpsEnabled() {
        // LAUNCHED, unlike HANDLER_STARTED, means onPause has no poll to stop and onResume will
        // not rerun the chain.
        testState = TestState.LAUNCHED;
        if (getActivity() != null) {
            final LocationManager manager =
                    (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            final AppUtils appUtils = new AppUtils(getActivity());
            switch (mDataProvider.getTestID()) {
                case 7001: {
                    // On HMS, test 7001 stops at the not-supported alert.
                    if (appUtils.isHMS()) {
                        showAlertFeatureNotSupported(mDataProvider.getTitle());
                        break;
                    } else {
                        // Test 7001 starts only when location services are on and the GPS provider
                        // is off. If the GPS provider is on, the user is sent to change the
                        // location mode. If it is off, a network connection is needed before
                        // startTest.
                        if (appUtils.isLocationServiceEnabled(manager)) {
                            if (appUtils.isGpsProviderEnabled(manager)) {
                                showAGpsModeLocationAccuracyDialog();
                            } else {
                                if (appUtils.isNetworkConnected()) {
                                    startTest();
                                } else {
                                    showWifiEnableDialog();
                                    // Poll every second until a network connection is available
                                    testState = TestState.HANDLER_STARTED;
                                    m_handlerTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            m_handler.postDelayed(m_handlerTask, DELAY);
                                            if (appUtils.isNetworkConnected()) {
                                                stopRepeatingTask();
                                                dialog.cancel();
                                                startTest();
                                            }
                                        }
                                    };
                                    m_handlerTask.run();
                                }
                            }
                        } else {
                            LoggerSDK.getInstance().log(getContext(),Log.ERROR,TAG,"checkGpsEnabled ", " TEST_AGPS location not enabled ");
                            // With Google Play Services the system is asked to turn location on.
                            // The lambda only logs, so nothing in this method continues the check
                            // afterward.
                            if (appUtils.isGooglePlayServicesAvailable(getContext())) {

                                isGpsRequestAsked = true;
                                saveSettingChangeAction("LOCATION_SETTING", true);
                                GpsUtils gpsUtils = new GpsUtils(getActivity());

                                gpsUtils.turnGPSOn(isGPSEnable -> {
                                    LoggerSDK.getInstance().log(getContext(),Log.ERROR,TAG,"checkGpsEnabled ","initiating turn on alert isGPSEnable "+ isGPSEnable);
                                });
                            } else {
                                showLocationOnDialog();
                            }
                        }
                        break;
                    }
                }
                // every path of case 7001 ends with a break before the checks below
                case 7002: {
                    // Test 7002 starts only when location services and the GPS provider are both
                    // on; with the GPS provider off, the GPS mode dialog is shown instead.
                    if (appUtils.isLocationServiceEnabled(manager)) {
                        if (appUtils.isGpsProviderEnabled(manager)) {
                            startTest();
                        } else {
                            showGpsModeDialog();
                        }
                    } else {
                        LoggerSDK.getInstance().log(getContext(),Log.INFO,"TAG","checkGpsEnabled "," isGooglePlayServicesAvailable "+appUtils.isGooglePlayServicesAvailable(getContext()));
                        if (appUtils.isGooglePlayServicesAvailable(getContext())) {
                            if (appUtils.isGooglePlayServicesAvailable(getContext())) {
                                // Records the location setting change before the request to turn
                                // location on is made.
                                isGpsRequestAsked = true;
                                saveSettingChangeAction("LOCATION_SETTING", true);
                                GpsUtils gpsUtils = new GpsUtils(getActivity());

                                gpsUtils.turnGPSOn(isGPSEnable -> {

                                });
                            } else {
                                showLocationOnDialog();
                            }
                        } else {
                            showLocationOnDialog();
                        }
                    }
                }
                break;
            }
        }
    }

    public void showWifiEnableDialog() {
        // Closes any earlier alert first, so only the internet alert is tied to the dialog field
        // that the network poll cancels.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__agps_test_title));
        builder.setMessage(getString(R.string.sdk__android_generic_alert_message_turn_on_internet));
        // OK stops the network poll and reruns checkGpsEnabled, which shows this alert and starts
        // a new poll again if there is still no network.
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            stopRepeatingTask();
            checkGpsEnabled();
        });
        if (jsonUtil.isSkipVisible(getActivity())) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                stopRepeatingTask();
                clickSkip();
            });
        }
        dialog = builder.create();
        dialog.show();

    }

    public final void showLocationOnDialog() {
        LoggerSDK.getInstance().log(getContext(),Log.INFO,"TAG","showLocationOnDialog "," ");
        // Test 7001 uses the inherited settings alert with two listeners; test 7002 builds its own
        // dialog. Other IDs show nothing.
        switch (mDataProvider.getTestID()) {
            case 7001: {
                showSettingsInfoAlertHomeUser(getString(R.string.sdk__assisted_gps_test_alert_title_turn_on_location), getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location)
                        , (dialogInterface, i) -> {
                            // The location settings screen is opened when some activity can handle
                            // it; otherwise the general settings screen is used. Both go through
                            // the activity with GPS_REQUEST_CODE.
                            final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            PackageManager packageManager = getActivity().getApplication().getPackageManager();
                            isUserNavigateToSetting = true;
                            saveSettingChangeAction("LOCATION_SETTING", true);
                            if (intent.resolveActivity(packageManager) != null) {
                                getActivity().startActivityForResult(intent, GPS_REQUEST_CODE);
                            } else {
                                Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
                                getActivity().startActivityForResult(settingIntent, GPS_REQUEST_CODE);
                            }

                        }, (dialogInterface, i) -> {
                            checkGpsEnabled();
                            isUserNavigateToSetting = false;
                        });
            }
            break;
            case 7002: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.sdk__gps_test_alert_title_turn_on_location));
                builder.setMessage(getString(R.string.sdk__gps_test_alert_message_turn_on_location));
                builder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialog, which) -> {
                    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    PackageManager packageManager = getActivity().getApplication().getPackageManager();
                    isUserNavigateToSetting = true;
                    saveSettingChangeAction("LOCATION_SETTING", true);
                    if (intent.resolveActivity(packageManager) != null) {
                        getActivity().startActivityForResult(intent,GPS_REQUEST_CODE);
                    } else {
                        Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
                        getActivity().startActivityForResult(settingIntent, GPS_REQUEST_CODE);
                    }
                });
                // The OK button is the negative one here: it clears the flags and rechecks, so the
                // alert comes back while location stays off.
                builder.setNegativeButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
                    isUserNavigateToSetting = false;
                    isAlertVisible = false;
                    checkGpsEnabled();

                });
                builder.show();

                // Set after show(); only this dialog's OK handler sets it back to false.
                isAlertVisible = true;
            }
        }
    }

    /**
     * Shown for test 7001 when the GPS provider is on. The message is chosen by whether the API
     * level is 28 or higher. Settings opens through the fragment with GPS_MODE_REQUEST_CODE.
     */
    public final void showAGpsModeLocationAccuracyDialog() {
        LoggerSDK.getInstance().log(getContext(),Log.INFO,"TAG","showAGpsModeLocationAccuracyDialog "," ");
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.sdk__agps_test_title));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
                builder.setMessage(getString(R.string.sdk__agps_test_alert_message_turn_on_accuracy_mode));
            else{
                builder.setMessage(getString(R.string.sdk__agps_test_alert_message_gps_mode));
            }
            builder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialog, which) -> {
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager packageManager = getActivity().getPackageManager();
                saveSettingChangeAction("GPS_SETTING", true);
                if (intent.resolveActivity(packageManager) != null) {

                    startActivityForResult(intent, GPS_MODE_REQUEST_CODE);
                } else {
                    Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(settingIntent, GPS_MODE_REQUEST_CODE);
                }
                // Set only after the settings screen has been requested.
                isUserNavigateToSetting = true;
            });
            if (jsonUtil.isSkipVisible(getContext())) {
                builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                    // Records that the GPS setting was not changed before skipping with code 117.
                    saveSettingChangeAction("GPS_SETTING", false);
                    clickSkip();

                });
            }
            builder.show();
            isAlertVisible = true;
        }
    }

    /**
     * Mirror of the A-GPS dialog for test 7002, shown when the GPS provider is off, with its own
     * title and messages.
     */
    public final void showGpsModeDialog() {
        LoggerSDK.getInstance().log(getContext(),Log.INFO,"TAG","showGpsModeDialog "," ");
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.sdk__gps_test_title));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
                builder.setMessage(getString(R.string.sdk__gps_test_alert_message_turn_off_accuracy_mode));
            else{
                builder.setMessage(getString(R.string.sdk__gps_test_alert_message_gps_mode));
            }
            builder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialog, which) -> {
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager packageManager = getActivity().getPackageManager();
                saveSettingChangeAction("GPS_SETTING", true);
                if (intent.resolveActivity(packageManager) != null) {

                    startActivityForResult(intent, GPS_MODE_REQUEST_CODE);
                } else {
                    Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(settingIntent, GPS_MODE_REQUEST_CODE);
                }
                isUserNavigateToSetting = true;
            });
            if (jsonUtil.isSkipVisible(getContext())) {
                builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                    saveSettingChangeAction("GPS_SETTING", false);
                    clickSkip();

                });
            }
            builder.show();
            isAlertVisible = true;
        }
    }

    @Override
    public void onComplete(Result result) {
        LoggerSDK.getInstance().log(getContext(),Log.INFO,"TAG","onComplete ", " ");
        if (mListener != null) {
            // The report waits delayTime on the main looper. isResultSent is checked when the post
            // runs, so a skip or error arriving during the delay wins. mListener is checked again
            // because finishFragment may have cleared it by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isResultSent) {
                        isResultSent = true;
                        if (mListener != null) {
                            mListener.ExecutionDone(result);
                        }
                    }
                }
            }, delayTime);
        }

    }

    @Override
    public void terminateExecution() {
        // Stops the running test class, if any, without sending a result.
        terminateLogicClassExecution();
    }

    @Override
    public void onClick(View v) {

        // Only the skip view is handled here. The test class is stopped before skip code 117 is
        // reported.
        if (v.getId() == R.id.textView_sdk_skip) {
            terminateLogicClassExecution();
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(),Log.INFO,"TAG","onClick ", "textView_sdk_skip ");
                isResultSent = true;
                mListener.actionSkip(117);
            }
        }
    }
    /**
     * Reports skip code 117 without stopping the test class; the dialog and callback paths that
     * call it come before startTest in the flow.
     */
    private void clickSkip(){
        LoggerSDK.getInstance().log(getContext(),Log.INFO,"TAG","clickSkip ", " ");
        if (mListener != null) {
            isResultSent = true;
            mListener.actionSkip(117);
        }
    }

    /**
     * Timeout path: builds a failing result (test result 0) with a reason code by test ID, 7102
     * for 7001, 7203 for 7002 and 108 for any other ID, and no data. It goes through onComplete,
     * so the isResultSent check and delay still apply.
     */
    private void terminateTest() {
        LoggerSDK.getInstance().log(getContext(),Log.INFO,"TAG","terminateTest ", " ");

        terminateLogicClassExecution();
        Result result = new Result();
        result.setTestId(mDataProvider.getTestID());
        result.setTestResult(0);

        switch (result.getTestId()) {
            case 7001: {
                result.setReasonCode(7102);
            }
            break;
            case 7002: {
                result.setReasonCode(7203);
            }
            break;
            default: {
                result.setReasonCode(108);
            }
        }

        result.setData(null);
        onComplete(result);
    }

    private void terminateLogicClassExecution() {
        if (testLogicClass != null) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,"TAG","terminateLogicClassExecution "," ");
            testLogicClass.terminateExecution();
        }
    }

    @Override
    public void onProgress(Object progressCode) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // isTestStarted becomes 2 even if no test began. Cancelling also nulls the timer, so a
        // resume builds a new one.
        isPause = true;
        isTestStarted = 2;
        cancelTimer();
        // A poll cut off by pause is marked STARTED so onResume restarts the chain from the
        // airplane-mode check.
        if (testState == TestState.HANDLER_STARTED) {
            stopRepeatingTask();
            testState = TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A paused countdown resumes from the seconds left. For example, a 30-second timeout
        // paused after 10 ticks leaves remainingSeconds at 20, so the new timer runs 20000 ms.
        // Otherwise an interrupted poll reruns checkLocationPrerequisite.
        if (isPause && isTimerStarted) {
            if (isTestStarted == 2) {
                startTimer();
            }
        }else if(testState==TestState.STARTED){
            checkLocationPrerequisite();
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

    private void startTimer() {
        // The length is recomputed from remainingSeconds in ms, e.g. 20 becomes 20000, with a tick
        // every 1000 ms.
        if(countDownTimer==null) {
            cancelTimer();
            isTimerStarted =true;
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000);
        }
        countDownTimer.start();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Inner class, so its callbacks read and change the fragment's remainingSeconds, isTestStarted
     * and countDownTimer directly.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick shows the current remainingSeconds in the label and then lowers it by one.
            if ((getActivity() != null) && (remainingSeconds >= 0)) {
                String timer = mDataProvider.getSecondInstructionMessage() + " " + remainingSeconds + " " + getString(R.string.sdk__carrier_signal_sim_test_test_sec);
                textView_execution_second_info.setText(timer);
                LoggerSDK.getInstance().log(getActivity(),Log.INFO,TAG,"MyCountDownTimer ","onTick");
            } else {
                // When the activity is gone or the count is below zero, the timer is cancelled and
                // onFinish is called directly, so the timeout result is still reported.
                countDownTimer.cancel();
                onFinish();
                remainingSeconds = 0;
                isTestStarted = 3;

            }
            remainingSeconds -= 1;
        }

        @Override
        public void onFinish() {
            // Marks the test as finished and sends the timeout result through terminateTest.
            isTestStarted = 3;
            remainingSeconds = 0;
            terminateTest();

        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getActivity(),Log.INFO,TAG,"finishFragment ", "");
            if (testLogicClass != null) {
                // Dropping the test class means a later terminateLogicClassExecution does nothing.
                testLogicClass = null;
            }
            cancelTimer();
            isTestStarted = 3;
            disposeListner();
            dismissTextToSpeech();
            // Clearing the listener means a pending onComplete post reports nothing.
            mListener = null;
            stopRepeatingTask();
        } catch (Exception e) {
            // Exceptions during cleanup are only printed and not passed on.
            e.printStackTrace();
        }
    }

    private void stopRepeatingTask() {
        // A null handler, when the view was never built, makes this a no-op.
        if (m_handler != null)
            m_handler.removeCallbacks(m_handlerTask);
    }
}
