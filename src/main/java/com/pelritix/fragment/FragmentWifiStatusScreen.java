/*
 * Shows the outcome of a Wi-Fi status test and then walks the user through turning off Wi-Fi and
 * location before moving on. onCreateView binds the views and reads the data provider from the
 * arguments. onActivityCreated fills the title and animation and calls the listener's
 * StatusShowResult. A later showResult call stores the Result and draws the pass or fail state on
 * the UI thread. Tapping Next runs performWifiCheck: while the "WIFI_SETTING" or
 * "LOCATION_SETTING" flag is set, it clears that flag and may show a dialog that opens system
 * settings, and onResume reruns the check when the user comes back. When no flag is left,
 * clickNext passes the stored result to StatusDone.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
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
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.pelritix.util.AppUtils;

public class FragmentWifiStatusScreen extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragmentWifiStatus";
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_test_result;
    public Button button_sdk_next;
    /**
     * Set only inside showResult's UI-thread runnable and handed to StatusDone by clickNext, so it
     * is null until that runnable has run.
     */
    public Result result;
    public int mTestId;
    public Context mContext;
    /**
     * Request code for the system Wi-Fi settings screen; the return to this screen is handled in
     * onResume through isUserNavigateToSetting.
     */
    public final int WIFI_REQUEST_CODE = 102;
    /**
     * Set in onPause so that onResume reacts only to a resume that follows a pause, not to the
     * first resume after creation.
     */
    public boolean isPause;
    /**
     * True only between a settings-button tap in either dialog and the next resume; onResume
     * clears it and reruns the check once per trip.
     */
    public boolean isUserNavigateToSetting = false;
    public LottieAnimationView animationView;

    public FragmentWifiStatusScreen() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("LIFE_CYCLE", " S onCreate ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);
        try {
            Log.e("LIFE_CYCLE", " S onCreateView ");
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // With no arguments mDataProvider is not set here, and the first mDataProvider
                // call in onActivityCreated then throws and goes to fragmentError.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            animationView = view.findViewById(R.id.animationView);
            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);

            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            mContext = getActivity();
            button_sdk_next.setOnClickListener(this);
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
            // Needs mDataProvider from onCreateView; if this throws, setupUI and StatusShowResult
            // are both skipped.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "onActivityCreated", " ");
            setupUI();


            if (mListener != null) {
                // Runs after setupUI because the result views and button shape must be bound and
                // styled before any result is drawn.
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "setupUI", " ");
            final JsonUtil jsonUtil = new JsonUtil();
            mTestId = mDataProvider.getTestID();
            // When the provider marks the image as Lottie, the drawable ID is used as the
            // animation resource and loops forever; otherwise the animation view is removed from
            // layout.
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
        } catch (Exception e) {
            // setupUI only logs its failures, so onActivityCreated still goes on to call
            // StatusShowResult.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "setupUI", "excep " + e.getMessage());
        }
    }


    @Override
    public void showResult(final Result object) {
        try {
            if (getActivity() != null) {
                // The result may arrive off the main thread, so the field write and view updates
                // are posted to the UI thread; if the fragment has no activity, the result is
                // dropped and the field keeps its old value.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        result = object;
                        loadStatusScreen(result);
                    }
                });
            }
        } catch (Exception e) {

            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void clickNext() {
        if (mListener != null) {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "clickNext", "StatusDone ");
            // Hands over whatever result was last rendered; a null listener, for example after
            // finishFragment, makes Next do nothing.
            mListener.StatusDone(result);
        }
    }

    private void loadStatusScreen(Result result) {

        // 0 = failed, 1 = passed
        switch (result.getTestResult()) {


            case 0:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);

                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);

                break;

            case 1:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_looks_good);


                break;

        }


        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);

            // An empty primary info string leaves the instruction view untouched; otherwise the
            // text is parsed as HTML, with the legacy mode flag on API 24 and up and the
            // one-argument form on older versions.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
            updateColorConfig();

        } catch (Exception e) {
            // Failures here are only printed and are not reported to the listener.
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
        // Both conditions are needed: a pause alone, such as a screen lock, does not rerun the
        // check unless the user left through a dialog's settings button.
        if (isPause) {
            isPause = false;
            if (isUserNavigateToSetting) {
                isUserNavigateToSetting = false;
                performWifiCheck();
            }
        }
    }

    /**
     * Request code for location settings; that screen is started from the activity, so any result
     * is delivered to the activity, not this fragment.
     */
    public int GPS_REQUEST_CODE = 101;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("LIFE_CYCLE", " S onAttach ");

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
    public void onClick(View view) {
        if (view.getId() == R.id.button_sdk_next) {
            performWifiCheck();
        }
    }

    public final void performWifiCheck() {
        // Wi-Fi is checked before location, and each process method clears its flag before calling
        // back here, so the recursion always ends. Example: both flags set, Wi-Fi off, location on
        // → Wi-Fi flag cleared, recurse → location flag cleared, dialog shown → after settings,
        // resume reruns → no flags → clickNext.
        if (didUserChangedTheSetting("WIFI_SETTING")) {
            processWifiCheck();
        } else if (didUserChangedTheSetting("LOCATION_SETTING")) {
            processLocationCheck();
        } else {
            clickNext();
        }
    }

    private void processWifiCheck() {

        // Clearing the flag first keeps the recursive performWifiCheck call from re-entering this
        // method.
        saveSettingChangeAction("WIFI_SETTING", false);

        // Assumes the fragment is attached; getActivity() is dereferenced without a null check.
        final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            showWifiTurnOFFDialog();
        } else {
            performWifiCheck();
        }
    }

    private void processLocationCheck() {
        saveSettingChangeAction("LOCATION_SETTING", false);
        LocationManager manager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        AppUtils appUtils = new AppUtils(getActivity());
        if (appUtils.isLocationServiceEnabled(manager)) {
            showLocationTurnOFFDialog();
        } else {
            performWifiCheck();
        }
    }

    public final void showWifiTurnOFFDialog() {

        if (getActivity() != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            // The dialog cannot be dismissed by back or outside taps, so the user must choose
            // Settings or, if it is shown, Skip.
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_wifi));
            dialog.setMessage(getString(R.string.sdk__android_generic_alert_message_turn_off_wifi));
            dialog.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    isUserNavigateToSetting = true;
                    startActivityForResult(intent, WIFI_REQUEST_CODE);

                }
            });


            JsonUtil jsonUtil = new JsonUtil();
            if (jsonUtil.isSkipVisible(getContext())) {
                dialog.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {

                        // The Wi-Fi flag is already cleared, so the rerun moves on to the location
                        // flag or to clickNext.
                        isUserNavigateToSetting = false;
                        performWifiCheck();
                    }
                });
            }
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
            // Colours are applied after show(), when the alert dialog's buttons exist.
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alertDialog);
        }
    }


    private void showLocationTurnOFFDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_location));
        dialog.setMessage(getString(R.string.sdk__generic_alert_message_turn_off_location));
        dialog.setPositiveButton(getString(R.string.sdk__generic_setting), (dialogInterface, which) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PackageManager manager = getActivity().getApplication().getPackageManager();
            isUserNavigateToSetting = true;
            // Opens the location settings screen if some activity handles it, otherwise falls back
            // to the general settings screen.
            if (intent.resolveActivity(manager) != null) {
                getActivity().startActivityForResult(intent, GPS_REQUEST_CODE);
            } else {
                // Fall back to the general settings screen
                Intent intent2 = new Intent(Settings.ACTION_SETTINGS);
                getActivity().startActivityForResult(intent2, GPS_REQUEST_CODE);
            }

        });

        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isSkipVisible(getContext())) {
            dialog.setNegativeButton(getString(R.string.sdk__generic_skip), (dialogInterface, which) -> {
                // As with Wi-Fi skip, the location flag was cleared earlier, so the rerun reaches
                // clickNext.
                isUserNavigateToSetting = false;
                performWifiCheck();
            });
        }

        AlertDialog alertDialog = dialog.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alertDialog);
        }
    }


    @Override
    public void finishFragment() {
        try {
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
