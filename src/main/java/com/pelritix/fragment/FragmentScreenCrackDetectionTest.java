/*
 * Shows the instruction screen for a screen-crack test and moves the user through the checks that
 * must pass before the test starts. The data provider comes from the fragment arguments and drives
 * the title, the speech prompt and every test-ID branch. Pressing start runs a fixed chain: a
 * fold-state check for tests 2011 and 2002, then device feature support, then battery level, then
 * network connection, then the client retry check, which ends in InstructionDone on the listener.
 * Skip and fail actions go to the same listener with numeric codes. The listener is cleared when
 * the fragment finishes.
 */
package com.pelritix.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.mirrortestv2.helpers.ClientRetry;
import com.pelritix.mirrortestv2.helpers.RetryDialogHelper;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

public class FragmentScreenCrackDetectionTest extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FScreenDamage";
    /**
     * Request codes checked in onActivityResult. Any other code reaching it is treated as the end
     * of the instruction step.
     */
    public static final int WIFI_REQUEST_CODE = 101;
    public static final int WIFI_OFF_REQUEST_CODE = 102;
    public static final int PERMISSIONS_REQUIRED = 103;
    public Button button_sdk_next; // bottom next, proceed button
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_skip;
    public TextView textView_sdk_screen_damage_information;
    public SDKPermissionHandler mRequestPermissionHandler;
    public Dialog dialog;
    /**
     * Set to true in onPause and never reset within this class.
     */
    public boolean isPause = false;
    public AppUtils appUtils;
    public boolean isTakePicture = false;
    /**
     * Only written in this class, cleared when the WIFI_OFF_REQUEST_CODE result arrives.
     */
    public boolean didUserTurnedOnWifi;
    /**
     * Colour applied to the damage-information text, worked out in setupUI.
     */
    public int myColor = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);

        try {
            Bundle extra = getArguments();
            if (extra != null) {
                // The provider is read under the "extra_input_action" key. With no arguments it is
                // left unset, so later dereferences throw.
                mDataProvider = (DataProvider) extra.getParcelable("extra_input_action");
            }

            // Created here, but no method in this class uses it.
            mRequestPermissionHandler = new SDKPermissionHandler();

            LottieAnimationView animationView2 = view.findViewById(R.id.animationView);
            animationView2.setAnimation(R.raw.mirror_test_animation);
            animationView2.loop(true);
            appUtils = new AppUtils(getContext());

            textView_sdk_screen_damage_information = view.findViewById(R.id.textView_sdk_test_instruction_2);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);

            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
            button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            button_sdk_next.setText(R.string.sdk__generic_button_start);

            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);

            // When the configuration hides skip it stays INVISIBLE, not GONE, so the layout keeps
            // its space. clickNext may later show it again as a fail button.
            if (!new JsonUtil().isSkipVisible(getContext()))
                textView_sdk_skip.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            // Any failure while building the views goes to the listener, and the inflated view is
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
            // update UI based on Configurations
            setupUI();
            // Here onActivityCreated is called, so activity onCreate should be complete
            if (mListener != null) {
                // Runs only when a listener is attached. A null provider throws here and ends up
                // in fragmentError through the catch below.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    // enable next button for pre test instruction requested tests
                    button_sdk_next.setEnabled(true);
                    String[] permissions2;
                    permissions2 = (mDataProvider.getPermission());
                    if (mListener != null) {
                        mListener.RequestPermission(permissions2);
                    }
                } else {
                    // No permissions are needed, so the screen goes straight to enabling start and
                    // the optional speech prompt.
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
     * Configure UI (Title, Instruction, Voice data, Button visibility (Should be based on Configurations)
     */
    private void setupUI() {

        JsonUtil dataParser = new JsonUtil();

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(R.string.sdk__mirror_intro_description);
        textView_sdk_screen_damage_information.setVisibility(View.VISIBLE);
        textView_sdk_skip.setText(R.string.sdk__generic_skip);
        button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        dataParser.setButtonShape(getContext(), button_sdk_next);
        button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        button_sdk_next.setText(R.string.sdk__generic_button_start);
        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");


        // Runs before the instruction colour is set, so the colour set below wins for the
        // damage-information text.
        updateColorConfig();

        textView_sdk_screen_damage_information.setText(R.string.sdk__mirror_intro_instruction);
        textView_sdk_screen_damage_information.setTextColor(getResources().getColor(R.color.sdk_screen_damage_instruction_color));

        // The default comes from the colour resource. It is replaced only when the execution mode
        // is 0 and colours are configurable.
        myColor = getResources().getColor(R.color.sdk_screen_damage_instruction_color);

        if (new JsonUtil().getExecutionMode(getContext()) == 0) {
            if (new JsonUtil().isColorConfigurable(getContext())) {
                // Reads the stored preference with a fallback of 0. A missing key therefore gives
                // the int 0, not the resource colour.
                myColor = appUtils.getPrefInt("sdk_screen_damage_instruction_color", 0);
            }
        }

        textView_sdk_screen_damage_information.setTextColor(myColor);
    }

    @Override
    public void showInstructionDialog() {
        // The start button is enabled even when no provider is set. Speech runs only when the
        // provider has it turned on.
        button_sdk_next.setEnabled(true);
        if (mDataProvider != null) {
            if (mDataProvider.isTTSEnable())
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permission results are ignored here. Every other code is handled inside the try so that
        // failures reach fragmentError.
        if (requestCode == PERMISSIONS_REQUIRED) {

        } else {
            try {
                if (requestCode == WIFI_REQUEST_CODE) {
                    // Returning from the Wi-Fi screen repeats the network check. A connected
                    // device then moves on to the retry check.
                    startWifiInstruction();
                } else if (requestCode == WIFI_OFF_REQUEST_CODE) {
                    didUserTurnedOnWifi = false;
                } else {
                    if (mListener != null) {
                        // Any request code other than the three constants counts as the
                        // instruction step being done.
                        mListener.InstructionDone();
                    }
                }
            } catch (Exception e) {

                if (mListener != null) {
                    mListener.fragmentError(e);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        // Dismisses any stored dialog when the screen leaves the foreground. The alerts built in
        // clickNext are local, not stored here, so they are not affected.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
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
    public void onComplete(Result result) {


    }

    /**
     * Local test skip method to send corresponding skip action
     *
     * @param dialogType - retry dialog type
     */
    public final void skipTest(RetryDialogHelper.DialogTypes dialogType) {

        // 117 is the plain skip code used when no retry dialog is involved.
        int error = 117;
        // there is no dialogType for regular cases
        if (dialogType != null) {
            if (dialogType == RetryDialogHelper.DialogTypes.no_attempts_max_error_limit) {
                // The code depends on both the dialog type and the test ID. For example, max error
                // limit gives 21211 when the ID is 20151 and 2211 for any other ID. Max failure
                // limit on test 2002 gives 2212.
                error = mDataProvider.getTestID() == 20151 ? 21211 : 2211;
            } else if (dialogType == RetryDialogHelper.DialogTypes.no_attempts_max_failure_limit)
                error = mDataProvider.getTestID() == 20151 ? 21212 : 2212;

        }
        // Without a listener the skip is dropped silently.
        if (mListener != null)
            mListener.actionSkip(error);
    }

    /**
     * Handle user actions
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textView_sdk_skip) {
            // The skip label decides the action. While it still reads the skip string it skips
            // with code 117. After clickNext relabels it to fail, it reports failure code 106.
            if (textView_sdk_skip.getText().toString().equals(getActivity().getString(R.string.sdk__generic_skip)))
                skipTest(null);
            else {
                if (mListener != null) {
                    mListener.actionIFail(106);
                }
            }
        } else if (v.getId() == R.id.button_sdk_next) {
            // Tests 2011 and 2002 need a particular fold state before the chain starts. Every
            // other ID goes straight to clickNext.
            int testIDForOpenFoldScreenCrackDetectionTest = mDataProvider.getTestID();

            switch (testIDForOpenFoldScreenCrackDetectionTest) {
                case 2011:
                    Log.e("DSDK-4989", "fr condition for main screen " + LibConstants.SCREEN_STATE);
                    if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 2011)) {
                        // Test 2011 needs the screen fully open, so only FLAT proceeds.
                        // NORMAL_DEVICE and HALF_OPENED ask the user to unfold. Any other state
                        // string does nothing.
                        if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__screen_crack_detection_main_test_title));
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                            clickNext();
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) { //Half Opened
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__screen_crack_detection_main_test_title));
                        }
                    } else {//feature not supported
                        // The feature check here uses the fixed ID 2011 rather than the provider's
                        // test ID.
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__screen_crack_detection_main_test_title));
                    }
                    break;
                case 2002:

                    // Test 2002 needs the folded state, but only on models in the fold-supported
                    // list. Other models proceed at once.
                    if ((LibConstants.list_of_fold_supported_devices).contains(Build.MODEL)) {
                        if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                            // NORMAL_DEVICE is the folded posture that lets test 2002 start. FLAT
                            // and HALF_OPENED ask the user to fold.
                            clickNext();
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                            showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__screen_crack_detection_test_title));
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) { //Half Opened
                            showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__screen_crack_detection_test_title));
                        }
                    } else {
                        clickNext();
                    }
                    break;
                default:
                    clickNext();
            }
        }
    }

    private void clickNext() {

        // When skip was hidden by configuration, it is now shown relabelled as fail. onClick then
        // reports failure instead of skipping.
        if (!new JsonUtil().isSkipVisible(getContext())) {
            textView_sdk_skip.setVisibility(View.VISIBLE);
            textView_sdk_skip.setText(R.string.sdk__generic_button_fail);
        }

        // Speech is stopped before any alert or next step so that the prompt does not talk over
        // them.
        dismissTextToSpeech();

        // Feature support is checked again for the provider's own test ID. Only a supported device
        // continues to the battery check.
        if ((new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID()))) {
            checkBattery();
        } else {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "executeBehavoiur ", " version not supported");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            // The alert cannot be cancelled, so the only way out is OK, which skips with code 112.
            builder.setCancelable(false);
            // Test 2002 uses its own title and message strings. Every other ID uses the
            // main-screen strings.
            if (mDataProvider.getTestID() == 2002) {
                builder.setTitle(getActivity().getString(R.string.sdk__screen_crack_detection_test_alert_title_os_version_not_supported));
                builder.setMessage(getActivity().getString(R.string.sdk__screen_crack_detection_test_alert_message_os_version_not_supported));
            } else {
                builder.setTitle(getActivity().getString(R.string.sdk__screen_crack_detection_main_test_alert_title_os_version_not_supported));
                builder.setMessage(getActivity().getString(R.string.sdk__screen_crack_detection_main_test_alert_message_os_version_not_supported));
            }
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.actionSkip(112);
                    }
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
            // change the alert dialog button color dynamically
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            // The button colours are applied after show(), because the alert's buttons only exist
            // once the dialog has been shown.
            sdkColorConfig.applyColorToAlertButtons(alert11);
        }
    }

    public boolean isWarehouseExecutionMode(Context context) {
        int executionMode = new JsonUtil().getExecutionMode(context);
        // Modes 1, 5 and 6 return true. Every other mode returns false.
        return executionMode == 1 || executionMode == 5 || executionMode == 6;
    }

    public final void runClientRetryCheck() {
        RetryDialogHelper retryDialogHelper = new RetryDialogHelper();
        RetryDialogHelper.DialogTypes dialogType = retryDialogHelper.getDialogType(getContext());
        // With no retry dialog to show, the test ID is recorded in the static ClientRetry.testID
        // before the test starts, so ClientRetry sees the current test.
        if (dialogType == RetryDialogHelper.DialogTypes.NO_DIALOG_TYPE) {
            ClientRetry.testID = mDataProvider.getTestID();
            ClientRetry clientRetry = new ClientRetry();
            clientRetry.toString(getContext(), "ClientRetry");
            startTest();
        } else {
            RetryDialogHelper.showDialog(getActivity(), new RetryDialogHelper.DialogEvents() {
                @Override
                public void positiveButtonPressed(RetryDialogHelper.DialogTypes dialogType) {
                    // The positive button on either attempt-limit dialog still skips, passing the
                    // type so skipTest picks the matching error code. Any other dialog type starts
                    // the test.
                    if (dialogType == RetryDialogHelper.DialogTypes.no_attempts_max_failure_limit
                            || dialogType == RetryDialogHelper.DialogTypes.no_attempts_max_error_limit) {
                        skipTest(dialogType);
                    } else {
                        startTest();
                    }
                }

                @Override
                public void negativeButtonPressed(RetryDialogHelper.DialogTypes dialogType) {
                    // The negative button always skips. When the type is not one of the two
                    // limits, skipTest falls back to code 117.
                    skipTest(dialogType);
                }

                @Override
                public void neutralButtonPressed(RetryDialogHelper.DialogTypes dialogType) {
                    // Nothing to do
                }
            });
        }
    }

    /**
     * Method to check for battery and it's status
     */
    public void checkBattery() {
        // The whole check is skipped when the fragment is detached, so nothing runs and no alert
        // appears.
        if (getActivity() != null) {
            // The battery must be valid before the network check. Otherwise an informational alert
            // is shown, with strings chosen by test ID, and the chain stops.
            boolean isBatteryLevelValid = new AppUtils(getActivity()).isBatteryLevelValid();
            if (isBatteryLevelValid) {
                startWifiInstruction();
            } else {
                if (mDataProvider.getTestID() == 2002) {
                    showAlertForUserInformation(getString(R.string.sdk__screen_crack_detection_test_alert_title_low_battery), getString(R.string.sdk__screen_crack_detection_test_alert_message_low_battery));
                } else {
                    showAlertForUserInformation(getString(R.string.sdk__screen_crack_detection_main_test_alert_title_low_battery), getString(R.string.sdk__screen_crack_detection_main_test_alert_message_low_battery));
                }

            }
        }
    }

    private void startWifiInstruction() {
        if (getActivity() != null) {
            // A device with no connection gets an alert with the turn-on-internet message. Only a
            // connected device goes on to the client retry check.
            boolean networkIsConnected = new AppUtils(getActivity()).isNetworkConnected();
            if (!networkIsConnected) {
                if (mDataProvider.getTestID() == 2002) {
                    showAlertForUserInformation(getString(R.string.sdk__screen_crack_detection_test_title), getString(R.string.sdk__android_generic_alert_message_turn_on_internet));
                } else {
                    showAlertForUserInformation(getString(R.string.sdk__screen_crack_detection_main_test_title), getString(R.string.sdk__android_generic_alert_message_turn_on_internet));
                }

            } else {
                // Proceed with CR
                runClientRetryCheck();
            }
        }
    }

    /**
     * The final step of the chain hands control back to the host through InstructionDone.
     */
    private void startTest() {
        if (mListener != null) {
            mListener.InstructionDone();
        }
    }

    /**
     * Respective Fragment will do what they want to cleanup while working with their respective action
     */
    @Override
    public void finishFragment() {
        try {
            dismissTextToSpeech();
            // Clearing the listener turns every later callback into a no-op, because each use in
            // this class is null-checked.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
            // Dont need to notify here
        }
    }
}
