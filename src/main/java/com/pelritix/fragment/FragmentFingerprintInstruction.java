/*
 * Shows the instruction screen for the fingerprint test and decides, when the user taps Start,
 * whether the test can go on. The DataProvider passed in the arguments supplies the title, text
 * and animation, and decides whether permissions are requested before the first instruction is
 * spoken. Start checks device support for the DataProvider's test ID. A supported device hands
 * control back through the listener's InstructionDone, and any other device gets a non-cancelable
 * dialog that skips with its own code. The listener is the only outward channel, and every call to
 * it here is null-checked, so clearing it in finishFragment silences all later callbacks.
 */
package com.pelritix.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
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

/**
 * FragmentFingerprintInstruction is used to show Android Fingerprint test Instruction
 */
public class FragmentFingerprintInstruction extends ParentFragment implements View.OnClickListener {

    /**
     * Log tag passed to LoggerSDK by every log call in this class.
     */
    public static final String TAG = "FragFingerPrintInst";
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_skip;
    public Button button_sdk_next;
    public LottieAnimationView middle_icon;
    public AppUtils appUtils;
    /**
     * isPause is set in onPause and not cleared in this class, so after the first pause every
     * onResume re-reads the fingerprint setting flag. isSettingPopUpShown is set to true when a
     * settings dialog button launches the system Settings screen.
     */
    public boolean isPause = false, isSettingPopUpShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Inflates with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            Bundle data = getArguments();
            if (data != null) {
                // The DataProvider arrives under the key extra_input_action; without arguments the
                // field is left untouched, and setupUI still dereferences it.
                mDataProvider = data.getParcelable("extra_input_action");
            }
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            middle_icon = view.findViewById(R.id.animationView);
            // Both clickable views share this fragment as their listener, and onClick tells them
            // apart by view ID.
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
            // setupFingerprint uses this instance, so it must exist before the Start button can
            // act.
            appUtils = new AppUtils(getActivity());
            setupUI();
            if (mListener != null) {
                // When permissions are needed, no speech starts here; the listener gets the
                // DataProvider's permission list instead.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    if (mListener != null) {
                        String[] permission = mDataProvider.getPermission();
                        mListener.RequestPermission(permission);
                    }
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "Exception " +e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * getDrawableID is passed to the Lottie view as an animation resource. A hidden skip link uses
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void setupUI(){
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_sdk_skip.setText(R.string.sdk__generic_skip);
        middle_icon.setAnimation(mDataProvider.getDrawableID());
        JsonUtil jsonUtil = new JsonUtil();
        if(!jsonUtil.isSkipVisible(getContext()))
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        button_sdk_next.setEnabled(true);
        button_sdk_next.setText(R.string.sdk__generic_button_start);
        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");
        updateColorConfig();
    }

    @Override
    public void showInstructionDialog() {
        if (button_sdk_next != null) {
          button_sdk_next.setEnabled(true);
        }
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Speech stops on pause, and the flag lets onResume tell a return from elsewhere apart
        // from the first resume.
        isPause = true;
        dismissTextToSpeech();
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
        // Exceptions from either branch are logged and printed but, unlike in the lifecycle
        // methods, not sent to the listener.
        int i = v.getId();
        try {
            if (i == R.id.textView_sdk_skip) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
                if (mListener != null) {
                    // Skip reports code 117, the same code the settings dialog's Skip button uses.
                    mListener.actionSkip(117);
                }
            } else if (i == R.id.button_sdk_next) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_sdk_next ");
                // Start does not run the test here; it only checks device support and then defers
                // to the listener.
                setupFingerprint();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable dialog that reuses the test title; its only button skips with code 112.
     */
    private void versionNotsupoortedDialog(){
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "versionNotsupoortedDialog ", " ");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(mDataProvider.getTitle());
        builder.setMessage(R.string.sdk__fingerprint_test_os_version_not_supported);
        builder.setPositiveButton(R.string.sdk__generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.actionSkip(112);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Colouring comes after show(), because an AlertDialog's buttons are not created until it
        // is shown.
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * Support is decided by AppUtils for the DataProvider's test ID, not by querying
     * FingerprintManager.
     */
    public final void setupFingerprint(){
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupFingerprint ", " ");
        //check fingerprint sensor is available
        if (appUtils.isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID())) {
            checkFingerprintconfigure();
        } else {
            noSensorAvailableDialog();
        }
    }

    /**
     * Only tells the listener the instruction step is done; no enrollment state is read. Start,
     * onActivityResult and onResume all end here.
     */
    private void checkFingerprintconfigure(){
        if (mListener != null) {
            mListener.InstructionDone();
        }
	}

	/**
	 * Other execution modes go through showSettingsInfoAlertHomeUser, whose second action does
	 * nothing. The mode is fetched again for each comparison, so a mode of 6 costs three reads.
	 */
	private void registerFingerprintDialog() {
		// execution modes 1, 5 and 6 show the alert with direct setting and skip actions
		if(new JsonUtil().getExecutionMode(getContext())==1 || new JsonUtil().getExecutionMode(getContext())==5 || new JsonUtil().getExecutionMode(getContext())==6){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.sdk__fingerprint_test_alert_title_setup_fingerprint));
			builder.setMessage(getString(R.string.sdk__android_fingerprint_test_alert_message_setup_fingerprint));
			builder.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Writes the flag under FINGERPRINT_SETTING, the same key onResume passes to
					// didUserChangedTheSetting before it completes the step in execution mode 1.
					saveSettingChangeAction("FINGERPRINT_SETTING", true);
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					// startActivity gives no result callback, so the return from Settings is seen
					// through onPause and onResume.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					isSettingPopUpShown = true;
				}
			});
			// Skip is added only when the configuration shows skip options. Because the dialog
			// cannot be cancelled, Settings is then the only way out.
			if (new JsonUtil().isSkipVisible(getContext())) {
				builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// skip the test
						saveSettingChangeAction("FINGERPRINT_SETTING", false);
						if (mListener != null) {
							mListener.actionSkip(117);
						}
					}
				});
			}

			AlertDialog dialog = builder.create();
			dialog.show();
			SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
			sdkColorConfig.applyColorToAlertButtons(dialog);

			// Returns so the home-user alert below is not shown as well.
			return;
		}

		showSettingsInfoAlertHomeUser(getString(R.string.sdk__fingerprint_test_alert_title_setup_fingerprint), getString(R.string.sdk__android_fingerprint_test_alert_message_setup_fingerprint), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// open settings so the user can enroll a fingerprint
				saveSettingChangeAction("FINGERPRINT_SETTING", true);
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				isSettingPopUpShown = true;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

    /**
     * Returns false only when the manager reports no enrolled fingerprints; a SecurityException is
     * printed and the method falls through to true.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkFinger() {

        KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);

        try {
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return false;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * True exactly when checkHardwareAvailability reports a sensor.
     */
    private boolean getFingerprint() {
        boolean status = false;

        if (checkHardwareAvailability()) {
            // Fingerprint sensor found!
            status = true;
        }

        return status;
    }

    /**
     * Check fingerprint hardware availability
     *
     * @return true if fingerprint hardware is detected
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkHardwareAvailability() {
        // With no FingerprintManager service the result stays false; otherwise it mirrors
        // isHardwareDetected.
        FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        boolean val = false;
        if (fingerprintManager != null) {
            if (fingerprintManager.isHardwareDetected()) {
                val = true;
            } else {
                val = false;
            }
        }
        return val;
    }

    /**
     * Sensor not available
     */
    private void noSensorAvailableDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "noSensorAvailableDialog ", " ");
        // Same shape as the version dialog, but with a generic feature-not-available message and
        // skip code 113.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(mDataProvider.getTitle());
        builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
        builder.setPositiveButton(R.string.sdk__generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.actionSkip(113);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityResult ", " ");
        // Any activity result, whatever its request or result code, completes the instruction
        // step.
        checkFingerprintconfigure();
    }


    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume ", "isPause " +isPause);
        if (isPause) {
            // Completion on resume happens only in execution mode 1 after a setting change was
            // recorded; other modes do nothing here.
            if(didUserChangedTheSetting("FINGERPRINT_SETTING") && (new JsonUtil().getExecutionMode(getContext())==1)){
                checkFingerprintconfigure();
            }
		}
    }


    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", " ");
            // Speech is dismissed before the listener is dropped. After this, dialogs still on
            // screen can no longer report their button presses.
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
