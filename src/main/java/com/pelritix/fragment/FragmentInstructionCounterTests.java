/*
 * Shows the instruction screen for a test picked by its id, where id 4008 uses vibration texts and
 * checks, and other ids (8005 and 8006 get their own texts) go through a flash feature check and a
 * battery check. onCreateView inflates the layout and takes the DataProvider from the arguments.
 * onActivityCreated reads the test id, fills the UI, and then either hands a permission request to
 * the listener or enables Start. Pressing Start runs the checks, which end in
 * listener.InstructionDone, a skip code, or a not-supported alert. finishFragment stops
 * text-to-speech and clears mListener, and every listener call here checks for null, so later
 * callbacks do nothing.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.pelritix.util.LibConstants;

public class FragmentInstructionCounterTests extends ParentFragment implements View.OnClickListener {

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_skip;
    public TextView textView_execution_second_info;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    public static final String TAG = "FragInstCounter";
    /**
     * Taken from the provider in onActivityCreated and used only in log tags, so messages logged
     * before then carry 0.
     */
    public int mTestid = 0;

    public AppUtils appUtils;
    /**
     * Keeps the haptic-settings alert to at most one showing per fragment instance. The next Start
     * press skips the alert and goes on to InstructionDone.
     */
    public boolean isVibrationAlertShown=false;

    public FragmentInstructionCounterTests() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The iris instruction screen inflates this same layout.
        View rootView = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);

        try {
            // The provider is read from the "extra_input_action" argument. If there are no
            // arguments, mDataProvider keeps whatever ParentFragment holds, and a null value makes
            // onActivityCreated fail into its catch.
            Bundle bundle = getArguments();
            if (bundle != null)
                mDataProvider = bundle.getParcelable("extra_input_action");

            animationView = rootView.findViewById(R.id.animationView);
            textView_sdk_test_title = (TextView) rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) rootView.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = (TextView) rootView.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = (Button) rootView.findViewById(R.id.button_sdk_next);
            textView_execution_second_info = (TextView) rootView.findViewById(R.id.textView_sdk_test_instruction_note);
            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);

        } catch (Exception e) {
            // A failed view lookup is reported to the listener instead of crashing, and the partly
            // wired root view is still returned.
            if (mListener != null)
                mListener.fragmentError(e);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            mTestid = mDataProvider.getTestID();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestid, "onActivityCreated", " ");
            appUtils = new AppUtils(getActivity());
            setupUI();

            if (mListener != null) {
                // When permissions are needed, only the request goes to the listener and
                // showInstructionDialog is not called here. Otherwise it is called at once to
                // enable Start and speak the first instruction.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    if (mListener != null)
                        mListener.RequestPermission(permission);
                } else
                    showInstructionDialog();
            }
        } catch (Exception e) {
            // The exception message is logged before the error goes to the listener, so a null
            // provider or missing view still leaves a trace.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestid, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }


    /**
     * Fills the views from the provider, then picks the instruction text by test id and execution
     * mode. For example, id 4008 in mode 6 gets the vibration warehouse text, id 8005 in mode 5
     * gets the back-flash warehouse text, and id 4008 in mode 2 falls through to the provider's
     * info text. An id other than 8005 or 8006 in modes 1, 5 or 6 leaves the layout's own text.
     */
    private void setupUI() {
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        animationView.setAnimation(mDataProvider.getDrawableID());

        // Execution modes 1, 5 and 6 use the warehouse instruction texts
        if (mDataProvider.getTestID() == 4008
                && (new JsonUtil().getExecutionMode(getContext()) == 1
                || new JsonUtil().getExecutionMode(getContext()) == 5
                || new JsonUtil().getExecutionMode(getContext()) == 6)) {
            textView_sdk_test_instruction.setText(getActivity().getString(R.string.sdk__vibration_test_instructionscreen_primaryinfo_warehouse));
        }
        else if (new JsonUtil().getExecutionMode(getContext()) == 1|| new JsonUtil().getExecutionMode(getContext()) == 6
                || new JsonUtil().getExecutionMode(getContext()) == 5) {
            if (mDataProvider.getTestID() == 8005)
                this.textView_sdk_test_instruction.setText(getString(R.string.sdk__back_camera_flash_test_instructionscreen_primaryinfo_warehouse));
            else if (mDataProvider.getTestID() == 8006)
                this.textView_sdk_test_instruction.setText(getString(R.string.sdk__front_camera_flash_test_instructionscreen_primaryinfo_warehouse));

        }
        else {

            this.textView_sdk_test_instruction.setText(mDataProvider.getInfoText());

        }
        // The animation loops for as long as the screen is shown.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        this.textView_sdk_skip.setText(R.string.sdk__generic_skip);
        JsonUtil jsonUtil = new JsonUtil();
        // INVISIBLE rather than GONE keeps the skip view's space in the layout.
        if (!jsonUtil.isSkipVisible(getContext()))
            this.textView_sdk_skip.setVisibility(View.INVISIBLE);
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        this.button_sdk_next.setText(R.string.sdk__generic_button_start);
        // The note is hidden for id 4008. In modes 1 and 5 it is made visible only for 8005 and
        // 8006, and any other id keeps the layout's default visibility. In all other modes it is
        // shown, so id 8006 in mode 2 shows it.
        if(mDataProvider.getTestID() == 4008){
            textView_execution_second_info.setVisibility(View.INVISIBLE);
        }else {
            if(new JsonUtil().getExecutionMode(getContext()) == 1
                    || new JsonUtil().getExecutionMode(getContext()) == 5){
                if(mDataProvider.getTestID() ==8005 ||mDataProvider.getTestID() ==8006)
                    textView_execution_second_info.setVisibility(View.VISIBLE);
            }
            else
                textView_execution_second_info.setVisibility(View.VISIBLE);
        }
        // The two-argument fromHtml exists only from API 24 (N). Older devices use the
        // single-argument form, and both set the same back-flash note text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_execution_second_info.setText(Html.fromHtml(getString(R.string.sdk__back_camera_flash_test_note),Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            textView_execution_second_info.setText(Html.fromHtml(getString(R.string.sdk__back_camera_flash_test_note)));
        }

        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");
        updateColorConfig();
    }


    @Override
    public void showInstructionDialog() {
        // Start is enabled here whether or not TTS runs. The first instruction is spoken only when
        // a provider exists and has TTS enabled.
        button_sdk_next.setEnabled(true);
        if (mDataProvider != null) {
            if (mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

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
    public void onClick(View view) {
        int id = view.getId();
        // A skip press logs and reports code 117 only while a listener is attached.
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestid, "onClick", "textView_sdk_skip ");
                mListener.actionSkip(117);
            }
        } else if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestid, "onClick", "button_sdk_next ");

            // Id 4008 takes the vibration path and every other id takes the flash path.
            if (mDataProvider.getTestID() == 4008){
                checkVibrationSensoravailability();

            }else {
                checkFlashPrerequisite();
            }
        }
    }

    /**
     * First asks AppUtils whether feature 4008 is supported, showing the not-supported alert if
     * not. On a listed manufacturer (compared in lower case) at API 34 or higher, outside BOH mode
     * and before the alert has been shown, it shows the haptic-settings alert. Any other case goes
     * straight to InstructionDone, for example every device below API 34.
     */
    public final void checkVibrationSensoravailability() {

        if(new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 4008)) {

            Log.d(TAG, Build.MANUFACTURER.toLowerCase() + " "+Build.VERSION.SDK_INT);

            // On listed manufacturers with API 34+, haptics may be disabled in accessibility settings
            if (LibConstants.list_of_vibration_haptic_setting_available_devices.contains(Build.MANUFACTURER.toLowerCase()) && Build.VERSION.SDK_INT >= 34 && !isVibrationAlertShown && ! new JsonUtil().isBOHMode(getContext())) {
                // The flag is set before the dialog shows, so coming back from settings and
                // pressing Start again continues the test.
                isVibrationAlertShown = true;
                showAlertVibrationHaptic(getActivity().getString(R.string.sdk__alert_vibration_haptic_title));
            } else {
                if (mListener != null)
                    mListener.InstructionDone();


            }

        }else {
            showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__vibration_test_title));
        }
    }

    private void checkFlashPrerequisite() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestid, "checkFlashPrerequisite", " ");
        // Support is checked for the current test id, and the battery is checked only when the
        // feature is supported.
        if(new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID()))
            checkBattery();
        else {
            // Id 8006 gets a dedicated front-flash title, and any other unsupported id uses the
            // provider's title.
            if(mDataProvider.getTestID() == 8006)
                showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__front_camera_flash_test_alert_title_flash_not_available));
            else
                showAlertFeatureNotSupported(mDataProvider.getTitle());
        }

    }


    /**
     * The dialog cannot be cancelled, so the user must choose a button. Settings opens the
     * accessibility settings without telling the listener, and Skip reports code 117. Nothing is
     * shown once the fragment has no activity.
     */
    public void showAlertVibrationHaptic(String msg) {
        if (getActivity() != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(msg);
            alertDialogBuilder.setMessage(getActivity().getString(R.string.sdk__alert_vibration_haptic_setting));
            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_setting),
                    (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        getActivity().startActivity(intent);

                    });
            alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip),
                    (dialog, which) -> {
                        if (mListener != null)
                            mListener.actionSkip(117);
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
        }
    }

    /**
     * A valid battery level ends the instructions with InstructionDone. Otherwise a
     * non-cancellable dialog shows the provider's battery title and message, and its OK button
     * reports skip code 109.
     */
    private void checkBattery() {
        if (new AppUtils(getActivity()).isBatteryLevelValid()) {
            if (mListener != null)
                mListener.InstructionDone();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(mDataProvider.getBatterycheckdialogTitle());
            alertDialogBuilder.setMessage(mDataProvider.getBatterycheckdialogMessage());
            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (mListener != null)
                                mListener.actionSkip(109);
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
        }

    }


    @Override
    public void onComplete(Result result) {
    }

    /**
     * Clearing mListener turns any later click or dialog callback into a no-op. Exceptions are
     * printed rather than rethrown, so teardown always finishes.
     */
    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mTestid, "finishFragment", " ");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
