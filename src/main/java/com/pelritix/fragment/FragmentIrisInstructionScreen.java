/*
 * Shows the iris test's instruction screen and runs its checks when Start is pressed. onCreateView
 * inflates the shared instruction layout and takes the DataProvider from the arguments.
 * onActivityCreated fills the UI and then either asks the listener for permissions or enables
 * Start with optional TTS. On Start, the checks for API level, device model and feature support
 * lead either to a not-available alert (skip code 113) or to a fingerprint check. If a fingerprint
 * is reported, an alert offers the system settings; if not, clickNext reports InstructionDone.
 * finishFragment stops TTS and clears the listener, and every listener call here is null-checked.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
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

public class FragmentIrisInstructionScreen extends ParentFragment implements View.OnClickListener {
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_skip;
    public Button button_sdk_next;
    /**
     * Set to true in onPause. This class does not reset it.
     */
    public boolean isPause = false;
    public int SETTINGS_PERMISSION = 700;
    /**
     * Cleared at the start of each fingerprint check and set to "fingerprintAvailable" when
     * BiometricUtils reports a fingerprint.
     */
    public String resultStatus = "";
    public List<PackageInfo> packages;
    public PackageManager pm;
    /**
     * Set when either fingerprint dialog opens the system settings and cleared in clickNext.
     */
    public boolean isNavigateToSetting = false;
    public LottieAnimationView middle_icon;
    public AppUtils appUtils;
    /**
     * Used in the warehouse-mode fingerprint dialog to decide whether to add a Skip button.
     */
    public JsonUtil jsonUtil = new JsonUtil();

    public static final String TAG = "FragIrisInst";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);

        try {
            Bundle bundle = getArguments();
            // The same argument key as the counter screen. Without arguments the provider is left
            // as ParentFragment holds it.
            if (bundle != null)
                mDataProvider = bundle.getParcelable("extra_input_action");

            textView_sdk_test_title = (TextView) rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) rootView.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = (TextView) rootView.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = (Button) rootView.findViewById(R.id.button_sdk_next);

            middle_icon= rootView.findViewById(R.id.animationView);


            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);

        } catch (Exception e) {
            // A view lookup failure goes to the listener, and the root view is still returned.
            if (mListener != null)
                mListener.fragmentError(e);
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "onActivityCreated", "");
            appUtils = new AppUtils(getActivity());

            // The UI is filled before the permission branch, so the title and text show even while
            // permissions are pending.
            setupUI();

            if (mListener != null) {
                // When permissions are needed, showInstructionDialog is not called here. Otherwise
                // it runs at once.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    if (mListener != null) {
                        String[] permission = mDataProvider.getPermission();
                        mListener.RequestPermission(permission);
                    }
                } else
                    showInstructionDialog();

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }


    /**
     * Unlike the counter screen, the instruction text always comes from the provider, and Start is
     * enabled here as well as in showInstructionDialog.
     */
    private void setupUI() {
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_sdk_skip.setText(R.string.sdk__generic_skip);
        middle_icon.setAnimation(mDataProvider.getDrawableID());

        JsonUtil jsonUtil = new JsonUtil();
        // INVISIBLE keeps the skip view's space in the layout.
        if (!jsonUtil.isSkipVisible(getContext()))
            this.textView_sdk_skip.setVisibility(View.INVISIBLE);

        jsonUtil.setButtonShape(getContext(), button_sdk_next);

        button_sdk_next.setEnabled(true);
        this.button_sdk_next.setText(R.string.sdk__generic_button_start);
        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");
        updateColorConfig();

    }

    @Override
    public void showInstructionDialog() {
        // The first instruction is spoken only when a provider exists and has TTS enabled.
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
        // Exceptions during click handling are logged and printed but are not sent to the
        // listener.
        try {
            if (id == R.id.textView_sdk_skip) {
                if (mListener != null) {
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip");
                    mListener.actionSkip(117);
                }
            } else if (id == R.id.button_sdk_next) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next");


                // Iris test requires API 28+ and is excluded on this model
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !"SM-T837A".equals(Build.MODEL)) {

                        // appUtils is assigned in onActivityCreated, so this check depends on that
                        // method having run.
                        if (appUtils.isFeatureSupportedOnDevice(getContext(), mDataProvider.getTestID())) {
                            checkFingerprintAvailable();
                        }
                        else {
                            irisNotSupported();
                        }
                }


                else {
                    irisNotSupported();
                }

            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "excp " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * A non-cancellable alert whose OK button reports skip code 113 while a listener is attached.
     */
    private void irisNotSupported() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.sdk__iris_test_alert_title_iris_not_available);
        alertDialogBuilder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
        alertDialogBuilder.setPositiveButton(R.string.sdk__generic_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null)
                            mListener.actionSkip(113);

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);

    }


    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Outside modes 1, 5 and 6, the settings prompt goes through showSettingsInfoAlertHomeUser
     * with a Settings action and an empty second action. In those modes a local non-cancellable
     * dialog is built, which gets a Skip button (code 117) only when skip is visible. In mode 5
     * with skip hidden, for example, the dialog offers just Settings.
     */
    private void checkFingerprintAvailable() {
        resultStatus = "";
        if (BiometricUtils.isFingerprintAvailable(getContext())) {
            resultStatus = "fingerprintAvailable";
            if (new JsonUtil().getExecutionMode(getContext()) != 1
                    && new JsonUtil().getExecutionMode(getContext()) != 5
                    && new JsonUtil().getExecutionMode(getContext()) != 6)
                showSettingsInfoAlertHomeUser(getString(R.string.sdk__fingerprint_test_alert_resultscreen_title),
                        getString(R.string.sdk__iris_test_alert_message_delete_existing_and_enroll_iris), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isNavigateToSetting = true;
                                // ACTION_SETTINGS opens the main system settings page. The flag
                                // set just before records that the user left for it.
                                startActivity(new Intent(Settings.ACTION_SETTINGS));
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(getString(R.string.sdk__fingerprint_test_alert_resultscreen_title));
                alertDialogBuilder.setMessage(getString(R.string.sdk__iris_test_alert_message_delete_existing_and_enroll_iris));
                alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_setting),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                isNavigateToSetting = true;
                                startActivity(new Intent(Settings.ACTION_SETTINGS));

                            }
                        });

                if (jsonUtil.isSkipVisible(getContext()))
                    alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (mListener != null)
                                        mListener.actionSkip(117);

                                }
                            });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
            }


        } else {
            // When no fingerprint is reported, the flow moves on through clickNext.
            if (resultStatus.equals(""))
                clickNext();
            else
                clickNext();
        }
    }

    /**
     * Clears the settings flag before handing control back, so it only reflects a settings trip
     * made during the current check.
     */
    private void clickNext() {
        isNavigateToSetting = false;
        if (mListener != null)
            mListener.InstructionDone();
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "finishFragment", "");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
