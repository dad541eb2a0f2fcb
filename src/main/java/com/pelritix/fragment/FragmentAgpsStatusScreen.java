/*
 * Shows a location test's outcome: an optional looping Lottie animation, a pass or fail icon, and
 * HTML instructions. Before reporting, it may ask the user to turn location services or GPS off.
 * The DataProvider comes from the arguments, onActivityCreated requests the result through
 * StatusShowResult, and showResult renders it on the UI thread. On Next, the LOCATION_SETTING and
 * GPS_SETTING change flags, for test 7001 or 7002, decide the path. Each flag is cleared as it is
 * handled, and a still-enabled setting raises a dialog that opens system settings. onPause and
 * onResume continue the chain after the user returns, until clickNext hands the Result to
 * StatusDone.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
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
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.pelritix.util.AppUtils;

public class FragmentAgpsStatusScreen extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragmentAGPSStatus";
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result, textView_sdk_test_title, textView_sdk_test_instruction;
    public Button button_sdk_next;
    public Context mContext;
    public AppUtils appUtils;
    public LottieAnimationView animationView;
    public final int WIFI_REQUEST_CODE = 102;
    /**
     * Request code for both settings screens. startActivityForResult is called on the activity, so
     * any result is delivered to the activity's onActivityResult rather than this fragment's.
     */
    public int GPS_REQUEST_CODE = 101;
    /**
     * Last Result from showResult, passed on by clickNext; null until showResult's runnable has
     * run.
     */
    public Result result;
    /**
     * Copied from the DataProvider in setupUI. onClick acts only for 7001 and 7002, so for any
     * other id Next does nothing.
     */
    public int mTestId;
    public LocationManager locationManager;
    /**
     * Set when a dialog's Settings button is pressed, and cleared by Skip or by onResume. Only a
     * return from settings restarts the checks.
     */
    public boolean isUserNavigateToSetting = false;
    /**
     * Set in onPause so that onResume can tell a return from the first resume after creation.
     */
    public boolean isPause;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                this.mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }
            animationView = view.findViewById(R.id.animationView);
            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            mContext = getActivity();
            button_sdk_next.setOnClickListener(this);
            appUtils = new AppUtils(getActivity());
            // Taken from the application context and passed to the AppUtils checks in the process
            // methods.
            locationManager  = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        } catch (Exception ex)
        {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setupUI();

            // Runs after setupUI, which has already read mDataProvider. A missing DataProvider
            // therefore fails in setupUI first and lands in the catch below.
            LoggerSDK.getInstance().log( getActivity(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", "");

            if (mListener != null) {
                mListener.StatusShowResult();
            }

        } catch (Exception ex) {
            LoggerSDK.getInstance().log( getActivity(), Log.INFO,TAG,"onActivityCreated ","excp " + ex.getMessage());

            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }


    private void setupUI() {
        // Read once here to drive onClick. onResume reads the test id from the DataProvider
        // directly instead.
        mTestId = mDataProvider.getTestID();
        JsonUtil jsonUtil=new JsonUtil();

        // When the provider marks its drawable as a Lottie animation, the drawable id is loaded as
        // the animation and set to repeat forever. Otherwise the animation view is removed from
        // the layout.
        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            animationView.setVisibility(View.GONE);
        }
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();

    }
    @Override
    public void showResult(final Result object) {
        LoggerSDK.getInstance().log( getActivity(), Log.INFO, TAG ,"showResult ", " ");
        try{
            if (getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result = object;
                        loadStatusScreen(result);
                    }
                });
            }
        }catch (Exception ex){
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }


    private void clickNext() {
        if(mListener != null) {
            LoggerSDK.getInstance().log( getActivity(), Log.INFO, TAG ,"clickNext ", " ");
            mListener.StatusDone(result);
        }
    }

    /**
     * testResult 1 shows the pass icon with the looks-good caption, and 0 the fail icon and
     * caption. Other values leave both untouched. The instruction text is filled in every case
     * unless the info string is empty.
     */
    private void loadStatusScreen(Result result) {
        LoggerSDK.getInstance().log( getActivity(), Log.INFO, TAG ,"loadStatusScreen ", " ");

        // 1 = pass, 0 = fail
        switch (result.getTestResult()) {
            case 1:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_looks_good);
                break;
            case 0:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;
        }
        // A failure building the instruction text is logged and printed, and the icon and caption
        // already set stay.
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            if(!statusInfoProvider.getStatusPrimaryInfo(result).equals("")){
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // From API 24 fromHtml takes a mode flag; earlier releases use the one-argument
                // form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log( getActivity(), Log.INFO,TAG,"loadStatusScreen ","excp " + e.getMessage());
            e.printStackTrace();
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
        // Re-check the settings when the user returns from the settings screen
        if( isPause) {
            isPause = false;
            // A pause for any other reason leaves the flag false, so no check reruns.
            if(isUserNavigateToSetting){
                isUserNavigateToSetting = false;
                // Test 7001 rechecks through performLocationCheck. Every other id starts at the
                // GPS check, which falls through to the location check.
                if (mDataProvider.getTestID() == 7001){
                    performLocationCheck();
                }
                else {
                    performLocationAccuracyCheck();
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Test 7002 handles the GPS flag before the location flag, while test 7001 looks only at
        // the location flag. With no flag set, the result is reported at once.
        if (v.getId() == R.id.button_sdk_next) {
                if (mTestId == 7001) {
                    LoggerSDK.getInstance().log( getActivity(), Log.INFO, TAG, "onClick ", "button_sdk_next ");
                    if (didUserChangedTheSetting("LOCATION_SETTING")) {
                        processLocationCheck();
                    }
                    else {
                        clickNext();
                    }
                }
                if (mTestId == 7002 ) {

                    if(didUserChangedTheSetting("GPS_SETTING")) {
                        processLocationAccuracyCheck();
                    } else if(didUserChangedTheSetting("LOCATION_SETTING")) {
                        processLocationCheck();
                    } else {
                        clickNext();
                    }
                }
        }
    }

    /**
     * Checks the location flag first, then the GPS flag, else reports. Example for 7002 with both
     * flags set and both settings on: Next clears GPS and shows the accuracy dialog. After the
     * return, performLocationAccuracyCheck finds GPS cleared, so this method clears LOCATION and
     * shows the location dialog. After the second return both flags are clear and clickNext runs.
     */
    public final void performLocationCheck() {
        LoggerSDK.getInstance().log( getActivity(), Log.INFO,TAG,"performLocationCheck ","");
        if(didUserChangedTheSetting("LOCATION_SETTING")) {
            processLocationCheck();
        } else if(didUserChangedTheSetting("GPS_SETTING")) {
            processLocationAccuracyCheck();
        }
        else {
            clickNext();
        }
    }

    /**
     * Used on return from settings for ids other than 7001. It tries the GPS flag, else defers to
     * performLocationCheck.
     */
    public final void performLocationAccuracyCheck() {
        LoggerSDK.getInstance().log( getActivity(), Log.INFO,TAG,"performLocationAccuracyCheck ","");
        if(didUserChangedTheSetting("GPS_SETTING")) {
            processLocationAccuracyCheck();
        } else {
            performLocationCheck();
        }
    }

    public final void processLocationAccuracyCheck() {
        LoggerSDK.getInstance().log( getActivity(), Log.INFO,TAG,"processLocationAccuracyCheck ","");
        // Cleared before the check, so a later pass through the chain does not take this branch
        // again for the same flag.
        saveSettingChangeAction("GPS_SETTING", false);
        // GPS provider still on: ask the user to change it. Already off: move on to the location
        // check.
        if(appUtils.isGpsProviderEnabled(locationManager)){
            showLocationAccuracyTurnOFFDialog();
        } else {
            performLocationCheck();
        }
    }

    public final void processLocationCheck() {
        saveSettingChangeAction("LOCATION_SETTING", false);
        // Location service still on: ask to turn it off. Already off: report the result.
        if(appUtils.isLocationServiceEnabled(locationManager)){
            showLocationTurnOFFDialog();
        } else {
            clickNext();
        }
    }

    public final void showLocationTurnOFFDialog() {
        LoggerSDK.getInstance().log( getActivity(), Log.INFO,TAG,"showLocationTurnOFFDialog ","");
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        // Not cancelable, so the flow always continues through Settings or Skip.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_location));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_turn_off_location));
        builder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialog, which) -> {
            Intent panelIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            final PackageManager packageManager = getActivity().getApplication().getPackageManager();
            // Set before launching settings, so that onResume, after the pause this causes, reruns
            // the checks.
            isUserNavigateToSetting = true;
            // Falls back to the general settings screen when no activity handles the location
            // source settings action.
            if (panelIntent.resolveActivity(packageManager) != null) {
                getActivity().startActivityForResult(panelIntent, GPS_REQUEST_CODE);
            } else {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                getActivity().startActivityForResult(intent, GPS_REQUEST_CODE);
            }
        });
        // Skip gives up on this prompt and reports the result at once.
        builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
            isUserNavigateToSetting = false; //Skipping location service TurnOFF
            clickNext();
        });
        AlertDialog alert11 = builder.create();
        if (!alert11.isShowing()) {
            // Button colors are applied after show(), because an AlertDialog's buttons only exist
            // once it is shown.
            alert11.show();
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alert11);
        }
    }

    public final void showLocationAccuracyTurnOFFDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);

        String message = "";
        // From API 28 the message uses the accuracy-mode text; earlier releases get the GPS-mode
        // text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            message = getString(R.string.sdk__gps_test_alert_message_turn_on_accuracy_mode);
        } else {
            message = getString(R.string.sdk__gps_test_alert_message_gps_mode_on);
        }
        builder.setTitle(getString(R.string.sdk__gps_test_title));
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialog, which) -> {
            Intent panelIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            final PackageManager packageManager = getActivity().getApplication().getPackageManager();
            isUserNavigateToSetting = true;
            if (panelIntent.resolveActivity(packageManager) != null) {
                getActivity().startActivityForResult(panelIntent, GPS_REQUEST_CODE);
            } else {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                getActivity().startActivityForResult(intent, GPS_REQUEST_CODE);
            }
        });
        // Skip here still continues to the location check, unlike the location dialog's Skip,
        // which reports straight away.
        builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
            isUserNavigateToSetting = false; //Skipping location accuracy TurnOFF
            performLocationCheck();
        });
        AlertDialog alert11 = builder.create();
        if (!alert11.isShowing()) {
            alert11.show();
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alert11);
        }
    }

    @Override
    public void finishFragment() {
        // Stops text-to-speech and clears mListener. Each listener call in this class checks for
        // null, so later clicks or callbacks reach nobody.
        try {
            LoggerSDK.getInstance().log( getActivity(), Log.INFO, TAG, "finishFragment ", "");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
