/*
 * Runs the instruction screen that comes before a face-ID test. onCreateView reads a DataProvider
 * from the arguments and binds the views, and onActivityCreated fills those views from it. If a
 * listener is attached and the device passes the feature check, the screen then either hands the
 * provider's permissions to the listener or enables the start button and optionally starts
 * text-to-speech. Tapping start checks for a fingerprint. If one is available the user is sent
 * towards system settings through a dialog; otherwise the listener is told the instruction is
 * done. finishFragment stops speech and drops the listener, so later listener calls are skipped.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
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
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BiometricUtils;

import java.util.List;

public class FragmentFaceIDInstruction extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragInstFaceId";
    public List<PackageInfo> packages;
    public PackageManager pm;
    public LottieAnimationView middle_icon;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public Button button_sdk_next;
    public TextView textView_sdk_skip;
    public AppUtils appUtils;
    public boolean isPause = false;
    /**
     * Holds "fingerprintAvailable" once checkFingerprintAvailable finds a fingerprint, and is
     * reset to empty at the start of every such check.
     */
    public int SETTINGS_PERMISSION = 700;
    public String resultStatus = "";
    /**
     * Set true when the user taps through to system settings, and false when they skip or the
     * instruction is reported done.
     */
    public boolean isNavigateToSetting = false;
    /**
     * Shared instance used by checkFingerprintAvailable to decide whether its dialog offers a skip
     * button.
     */
    public JsonUtil jsonUtil = new JsonUtil();

    public FragmentFaceIDInstruction() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's view is attached by the fragment manager,
        // not by the inflater.
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);

        try {
            // The provider is stored under "extra_input_action"; with no arguments mDataProvider
            // is not assigned here, and setupUI would then fail and be reported through
            // fragmentError.
            Bundle bundle = getArguments();

            if (bundle != null) {
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }

            this.textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            this.textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            this.textView_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);
            this.button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);

            middle_icon = (LottieAnimationView) view.findViewById(R.id.animationView);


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
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", " ");
            // appUtils is created here, not in the constructor, because it needs the activity;
            // onClick relies on it already being set.
            appUtils = new AppUtils(getActivity());
            setupUI();

            if (mListener != null) {

                // When the check with 3009 fails, nothing more happens here. The start button
                // stays enabled from setupUI, and tapping it then shows FaceIdNotSupported.
                if (appUtils.isFeatureSupportedOnDevice(getContext(), 3009)) {

                    // In the permission branch showInstructionDialog is not called here, so
                    // text-to-speech starts only on the other branch.
                    if (mDataProvider.isPermissionCheckNeeded()) {

                        if (mListener != null){
                            String permission[] = mDataProvider.getPermission();
                            mListener.RequestPermission(permission);
                        }
                    } else {
                        showInstructionDialog();
                    }
                }
            }
        } catch (Exception e) {

            // Covers failures in setupUI too, such as a missing provider; they are logged and
            // passed to the listener.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "Exception " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    /**
     * Must run after onCreateView has bound the views and mDataProvider is set, since every line
     * here dereferences them.
     */
    private void setupUI() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", " ");
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_sdk_skip.setText(R.string.sdk__generic_skip);
        middle_icon.setAnimation(mDataProvider.getDrawableID());

        JsonUtil jsonUtil = new JsonUtil();

        if (!jsonUtil.isSkipVisible(getContext())) {

            // INVISIBLE rather than GONE keeps the skip link's space, so the layout does not
            // shift.
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }

        jsonUtil.setButtonShape(getContext(), button_sdk_next);

        button_sdk_next.setEnabled(true);
        button_sdk_next.setText(R.string.sdk__generic_button_start);
        //setting tag so we can update the color
        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");

        // Runs only after the tags above are assigned, because the colour update relies on them.
        updateColorConfig();

    }

    @Override
    public void showInstructionDialog() {

        if (button_sdk_next != null) {
            button_sdk_next.setEnabled(true);
        }

        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            this.initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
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

        try {

            // The skip link reports code 117 to the listener, the same code the skip button in
            // checkFingerprintAvailable uses.
            if (id == R.id.textView_sdk_skip) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
                if (mListener != null) {
                    mListener.actionSkip(117);
                }

            } else if (id == R.id.button_sdk_next) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_sdk_next ");
                // The feature check is repeated at tap time, so an unsupported device gets the
                // not-available dialog instead of the fingerprint check.
                if (appUtils.isFeatureSupportedOnDevice(getContext(), 3009)) {

                    checkFingerprintAvailable();

                } else {
                    FaceIdNotSupported();
                }
            }
        } catch (Exception e) {
            // Click failures are only logged here, not passed to fragmentError as the lifecycle
            // methods do.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "Exception " + e.getMessage());
        }
    }

    /**
     * Non-cancelable dialog whose only button reports skip code 113, so the flow cannot continue
     * on this screen.
     */
    private void FaceIdNotSupported() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "FaceIdNotSupported ", " ");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(R.string.sdk__android_faceid_test_alert_title_face_id_not_available);
        builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
        builder.setPositiveButton(R.string.sdk__generic_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null) {
                            mListener.actionSkip(113);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Colours are applied after show() because an AlertDialog's buttons are only created once
        // it is shown.
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Decides between a settings prompt and moving straight on. A fingerprint being available
     * leads to a dialog asking the user to enroll a face in settings; otherwise clickNext reports
     * the step done.
     */
    private void checkFingerprintAvailable() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkFingerprintAvailable ", " ");
        resultStatus = "";

        if (BiometricUtils.isFingerprintAvailable(getActivity())) {
            resultStatus = "fingerprintAvailable";

            // Execution modes 1, 5 and 6 get the dialog built here. Any other mode goes through
            // the parent's showSettingsInfoAlertHomeUser with the same title and message.
            if (new JsonUtil().getExecutionMode(getContext()) == 1 || new JsonUtil().getExecutionMode(getContext()) == 6 || new JsonUtil().getExecutionMode(getContext()) == 5) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.sdk__fingerprint_test_alert_resultscreen_title));
                builder.setMessage(getString(R.string.sdk__android_faceid_test_alert_message_delete_existing_and_enroll_face));

                builder.setPositiveButton(getString(R.string.sdk__generic_setting),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The flag is set before leaving, so the fragment can tell it sent
                                // the user to settings.
                                isNavigateToSetting = true;

                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                // FLAG_ACTIVITY_NEW_TASK starts the system settings screen in its
                                // own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                FragmentFaceIDInstruction.this.startActivity(intent);
                            }
                        });

                // The skip button is only offered when the configuration allows skipping; without
                // it, Settings is the only choice because the dialog is not cancelable.
                if (jsonUtil.isSkipVisible(getContext())) {
                    builder.setNegativeButton(getString(R.string.sdk__generic_skip),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (mListener != null) {
                                        mListener.actionSkip(117);
                                    }
                                    isNavigateToSetting = false;
                                }
                            });
                }

                AlertDialog dialog = builder.create();
                dialog.show();
                // applying the configured colours to the dialog buttons
                SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
                sdkColorConfig.applyColorToAlertButtons(dialog);
            } else {

                // The second listener only clears isNavigateToSetting; it does not report anything
                // to the listener.
                showSettingsInfoAlertHomeUser(getString(R.string.sdk__fingerprint_test_alert_resultscreen_title),

                        getString(R.string.sdk__android_faceid_test_alert_message_delete_existing_and_enroll_face),

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                isNavigateToSetting = true;
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                FragmentFaceIDInstruction.this.startActivity(intent);
                            }
                        },

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                isNavigateToSetting = false;
                            }
                        }
                );
            }

        } else {

            // With no fingerprint available, clickNext runs whatever resultStatus holds.
            if (resultStatus.equals("")) {

                clickNext();
            }
            else {

                clickNext();
            }
        }
    }

    /**
     * Clears the settings flag, then tells the listener the instruction step is finished, if one
     * is still attached.
     */
    private void clickNext(){
        isNavigateToSetting = false;
        if (mListener != null) {
            mListener.InstructionDone();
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
