/*
 * Shows the instruction screen for a camera-related test and decides, when the start button is
 * pressed, whether the test may begin. onCreateView inflates the layout, reads the DataProvider
 * from the "extra_input_action" argument and binds the views. onActivityCreated then fills those
 * views and takes one of three paths: a not-supported alert, a permission request through the
 * listener, or showInstructionDialog. A start press picks a device check by test ID, and each
 * passing path ends in checkBattery, which reports InstructionDone to the listener. The alerts
 * built here cannot be cancelled, and their OK buttons send actionSkip with a code.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Objects;

/**
 * Handles its own clicks: onCreateView registers this fragment as the listener of both the start
 * button and the skip view.
 */
public class FragmentAutoCameraInstruction extends ParentFragment implements View.OnClickListener {

    public String TAG = "FragAutoCameraInst";
    public Button button_sdk_next;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    /**
     * The skip view doubles as a fail button: onClick may show it and relabel it while keeping its
     * id, so its click is routed by the JSON skip-visibility setting, not by its text.
     */
    public TextView textView_sdk_skip;
    public LottieAnimationView middle_icon;
    public TextView textView_execution_second_info;
    /**
     * Set in onActivityCreated and read by the 8022 case of onClick and by checkAutoFocusExist.
     */
    public AppUtils appUtils;

    public FragmentAutoCameraInstruction() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);

        try {
            Bundle extras = this.getArguments();
            if (extras != null) {
                // This one DataProvider drives the titles, texts, animation, button labels and
                // every check below; it stays unset when no arguments were given.
                mDataProvider = (DataProvider) extras.getParcelable("extra_input_action");
            }
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            textView_execution_second_info = view.findViewById(R.id.textView_sdk_test_instruction_note);
            middle_icon = view.findViewById(R.id.animationView);

            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);

        } catch (Exception e) {
            // A failure here goes to the listener, yet the view is still returned, so some view
            // fields may stay null.
            if (mListener != null)
                mListener.fragmentError(e);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " testId " + mDataProvider.getTestID());
        try {
            appUtils = new AppUtils(getActivity());
            setupUI();
            if (mListener != null) {
                // Tests 8001 and 8002 are refused at once when AppUtils reports HMS, before any
                // permission request.
                if (appUtils.isHMS() && (mDataProvider.getTestID() == 8001 || mDataProvider.getTestID() == 8002)) {
                    showAlertFeatureNotSupported(mDataProvider.getTitle());
                } else {
                    // When a permission check is needed, the listener receives the provider's
                    // permission array and showInstructionDialog is not called on this path.
                    if (mDataProvider.isPermissionCheckNeeded()) {
                        if (mListener != null) {
                            String[] permission = mDataProvider.getPermission();
                            mListener.RequestPermission(permission);
                        }
                    } else {
                        showInstructionDialog();
                    }
                }
            }
        }  catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp "+e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }


    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", " ");

        // The skip label is reset to its default text here, though onClick may later replace it
        // with the fail label.
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_sdk_skip.setText(R.string.sdk__generic_skip);

        middle_icon.setAnimation(mDataProvider.getDrawableID());
        JsonUtil jsonUtil = new JsonUtil();
        if (!jsonUtil.isSkipVisible(getContext())) {
            // INVISIBLE rather than GONE keeps the view's layout slot, so onClick can reveal it
            // later without shifting the screen.
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }
        // Hide the second instruction note in execution mode 5
        if(jsonUtil.getExecutionMode(getActivity())== 5){
            textView_execution_second_info.setVisibility(View.INVISIBLE);
        } else {
            textView_execution_second_info.setVisibility(View.VISIBLE);
            // The first instruction message is rendered as HTML; showInstructionDialog passes the
            // same string to TTS.
            textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
        }

        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        // The label depends on the test ID: 8007 and 8008 show start recording, 8009, 8015 and
        // 8016 show the multi-camera start text, and any other ID, such as 8022, shows the generic
        // start.
        if (mDataProvider.getTestID() == 8008 || mDataProvider.getTestID() == 8007) {
            button_sdk_next.setText(R.string.sdk__generic_start_recording);
        } else if (mDataProvider.getTestID() == 8009 || mDataProvider.getTestID() == 8015 || mDataProvider.getTestID() == 8016) {
            button_sdk_next.setText(R.string.sdk__multi_camera_test_instructionscreen_startbutton_text);
        } else {
            button_sdk_next.setText(R.string.sdk__generic_button_start);
        }

        // Play services status is only logged: no status, SERVICE_VERSION_UPDATE_REQUIRED
        // included, changes the flow, and any exception from the check is logged and swallowed so
        // setupUI continues.
        try {
            GoogleApiAvailability googleapi = GoogleApiAvailability.getInstance();
            int status = googleapi.isGooglePlayServicesAvailable(getContext());
            LoggerSDK.getInstance().debugLog(getContext(),TAG +"setupUI play service status value :"+status);
            if (status != ConnectionResult.SUCCESS) {
                if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    LoggerSDK.getInstance().debugLog(getContext(),TAG +"setupUI SERVICE_VERSION_UPDATE_REQUIRED :");
                } else {
                    LoggerSDK.getInstance().debugLog(getContext(),TAG +"setupUI playservice version updated ");
                }
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "excp "+ex.getMessage());
        }
        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");
        updateColorConfig();
    }


    @Override
    public void showInstructionDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showInstructionDialog", " ");

        // Enabling the start button is what lets the user move on; TTS starts only when a provider
        // exists and has TTS enabled.
        button_sdk_next.setEnabled(true);
        if (mDataProvider != null) {
            if (mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
            }
        }
    }

    @Override
    public void onComplete(Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete", " ");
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
    public void onClick(View v) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", " ");
        // Clicks are told apart by view id, so the skip view takes the same branch even after it
        // has been relabelled as fail.
        int id = v.getId();
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip ");
                // With skip hidden by config, this view can be tapped only after the start button
                // has revealed it as fail, so the tap reports failure 106; otherwise it is a real
                // skip with code 117.
                if (!new JsonUtil().isSkipVisible(getContext())) {
                    mListener.actionIFail(106);
                } else {
                    mListener.actionSkip(117);
                }
            }
        } else if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next ");
            // The first Next press reveals the hidden skip view, relabelled as fail, unless
            // execution mode is 5. Its id is unchanged, and tapping it then sends actionIFail(106).
            if (!new JsonUtil().isSkipVisible(getContext()) && new JsonUtil().getExecutionMode(getContext())!= 5) {
                textView_sdk_skip.setVisibility(View.VISIBLE);
                textView_sdk_skip.setText(R.string.sdk__generic_button_fail);
            }
            // The device check is chosen by test ID.
            switch (mDataProvider.getTestID()) {
                case 8022:
                    // For test 8022, AppUtils first checks whether the feature exists; if it does
                    // not, the not-supported alert replaces the camera check.
                    if (appUtils.isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID())) {
                        checkCameraExist();
                    } else {
                        showAlertFeatureNotSupported(mDataProvider.getTitle());
                    }
                    break;
                case 8002:
                case 8004:
                case 8016:
                case 8008:
                    // These tests read the device state from SDKContainerActivity: only
                    // NORMAL_DEVICE goes on, FLAT and HALF_OPENED get the fold alert, and any
                    // other state makes the click do nothing beyond the skip-view change above.
                    if (((SDKContainerActivity) getActivity()).getDeviceState()
                            .equals("NORMAL_DEVICE")) {
                        checkCameraExist();

                    } else if (((SDKContainerActivity) getActivity()).getDeviceState()
                            .equals("FLAT")) {
                        showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState()
                            .equals("HALF_OPENED")) {
                        showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                    }
                    break;
                case 8012: //Camera auto focus
                    // Only counts from 0 to 10 inclusive go on to the autofocus check; a count of
                    // 11, or a negative one such as -1, sends actionSkip(105) instead.
                    int testCount = getTestCount(getActivity(), 8012);
                    if (testCount >= 0 && testCount <= 10) {
                        checkAutoFocusExist();
                    } else {
                        if (mListener != null)
                            mListener.actionSkip(105);
                    }
                    break;
                default:
                    // Test IDs not listed above go straight to the front-camera check.
                    checkCameraExist();
                    break;
            }
        }

    }


    /**
     * Follows the same pattern as checkCameraExist, for autofocus: an unsupported device gets an
     * alert whose OK sends actionSkip(113), and a supported one goes on to checkBattery.
     */
    private void checkAutoFocusExist() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkAutoFocusExist", " ");
        if (!appUtils.isFeatureSupportedOnDevice(getActivity(), 8012)) {
            FragmentActivity activity = Objects.requireNonNull(getActivity());
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
            // Without cancel, the dialog closes only through OK, so the flow continues only
            // through that button's skip call.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(mDataProvider.getTitle());
            alertDialogBuilder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null)
                        mListener.actionSkip(113);
                }

            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Button colors are applied after show(), because the dialog's buttons exist only once
            // it is shown.
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alertDialog);
        } else {
            checkBattery();
        }
    }

    private void checkCameraExist() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkCameraExist", " ");
        // The front-camera requirement applies only to tests 8002, 8004, 8008 and 8014; test 8016,
        // for example, reaches checkBattery even without a front camera.
        boolean frontCam = Objects.requireNonNull(getActivity()).getPackageManager().hasSystemFeature("android.hardware.camera.front");
        if (!frontCam && (mDataProvider.getTestID() == 8002
                || mDataProvider.getTestID() == 8004
                || mDataProvider.getTestID() == 8008 ||
                mDataProvider.getTestID() == 8014)) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " checkCameraExist (!frontCam)");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(mDataProvider.getTitle());
            alertDialogBuilder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null)
                        mListener.actionSkip(113);
                }

            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alertDialog);
        } else {
            checkBattery();
        }
    }

    private void checkBattery() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkBattery", " ");
        // A new AppUtils is used here instead of the field, so this check does not depend on
        // onActivityCreated having set it.
        final AppUtils appUtils = new AppUtils(getActivity());
        // A passing battery check is the only path in this class that reports InstructionDone; a
        // failing level shows the provider's battery dialog, whose OK sends actionSkip(109).
        if (appUtils.isBatteryLevelValid()) {
            if (mListener != null)
                mListener.InstructionDone();
        } else {
            FragmentActivity activity = Objects.requireNonNull(getActivity());
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(mDataProvider.getBatterycheckdialogTitle());
            alertDialogBuilder.setMessage(mDataProvider.getBatterycheckdialogMessage());
            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null)
                        mListener.actionSkip(109);
                }

            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alertDialog);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            // TTS is stopped before the listener is dropped, so no speech outlives the fragment's
            // flow.
            dismissTextToSpeech();
            // Clearing the listener makes the null checks in onClick and in the dialog OK handlers
            // drop any later callbacks.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
