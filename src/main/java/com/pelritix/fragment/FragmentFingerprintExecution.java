/*
 * Runs a fingerprint sensor check inside the SDK's test flow and reports the outcome to the
 * inherited listener as pass, fail or skip codes. Before the setup prompt has been shown, each
 * resume checks permissions and sensor hardware. It then either listens through a
 * FingerprintHandler backed by a fresh AES keystore cipher, or asks the user to enrol a finger in
 * system Settings. Sensor callbacks, a countdown used when the test JSON enables autoscan, and the
 * Next button's confirmation dialog each end in a result. The shared flags
 * isSettingPopUpShownOnce, isNavigatingToSetting and isPause decide what onResume does after a
 * return from Settings.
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
import android.os.CountDownTimer;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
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
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.testlogic.FingerprintHandler;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Acts as its own click listener, permission callback and FingerprintHandler callback, so sensor
 * results arrive through onAuthenticated, onAuthenticationFail and onError.
 */
public class FragmentFingerprintExecution extends ParentFragment implements View.OnClickListener, RequestPermissionListener, FingerprintHandler.Callback {
    /**
     * Alias for our key in the Android Key Store
     */
    public static final String KEY_NAME = "my_key";
    public static final String TAG = "FragmentFingerprintExecution";
    public SDKPermissionHandler mRequestPermissionHandler;
    /**
     * Progress marker: 0 before listening, 1 once startTestExecution runs, 2 after setResult has
     * sent a pass.
     */
    public int isTestStarted = 0;
    public Cipher mCipher;
    public KeyStore keyStore;
    public KeyGenerator keyGenerator;
    /**
     * Non-null only between setUpCipher starting a listener and the next finishTest, which stops
     * and clears it.
     */
    public FingerprintHandler mFingerprintUiHelper;
    public FingerprintManager.CryptoObject cryptoObject;

    public LottieAnimationView animationView;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_execution_second_info;
    public TextView textView_replay_sound;
    public Button button_sdk_next;

    /**
     * Set in onPause and never reset in this class, so after the first pause onResume only needs
     * isNavigatingToSetting to re-check enrolment.
     */
    public boolean isPause = false;


    /**
     * Built lazily by startTimer and dropped by cancelTimer; a timer that has finished stays here
     * and is restarted by the next startTimer.
     */
    public MyCountDownTimer countDownTimer;
    /**
     * Becomes true when the user accepts the setup prompt and Settings is launched; startExecution
     * clears it.
     */
    public boolean isNavigatingToSetting = false;
    /**
     * Once true, onResume stops re-running startTest and the timer's onFinish no longer shows the
     * setup prompt.
     */
    public boolean isSettingPopUpShownOnce = false;
    /**
     * Loaded from the test JSON in setupUI. When true, checkFinger lets a device with no enrolled
     * finger proceed and starts the timer, and onError turns sensor errors into results.
     */
    public boolean autoscanEnabled;
    /**
     * Timeout in seconds from getTestTimeOut; the initial 1 holds only until setupUI runs.
     */
    public int remainingSeconds = 1;
    public String testJson = "NA";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_two, container, false);
        // Any failure while binding views goes to fragmentError, and the inflated view is still
        // returned.
        try {

            Bundle bundle = getArguments();
            if (null != bundle) {
                // Without arguments mDataProvider is not set here, and setupUI then fails inside
                // onActivityCreated's try block.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            mRequestPermissionHandler = new SDKPermissionHandler();
            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = view.findViewById(R.id.textView_execution_second_info);
            textView_replay_sound = view.findViewById(R.id.textView_replay_sound);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);
        } catch (Exception e) {
            if (mListener != null)
                mListener.fragmentError(e);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " ");
            //call the UI setup here
            setupUI();

            // With no listener nothing further starts. If permissions are needed they are
            // requested through the listener, and onSuccess, the RequestPermissionListener
            // callback, later speaks the instructions; otherwise they are spoken right away.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            // Also catches a missing DataProvider surfacing from setupUI, which is then reported
            // as a fragment error.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "Exception " + e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
        }

    }

    private void setupUI() {
        JsonUtil jsonUtil = new JsonUtil();
        // Disabling again after setButtonShape leaves the Next button disabled whatever the shape
        // call changed.
        setButtonDisable(button_sdk_next);
        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            // The animation loops until the view is gone; without a Lottie image the view is
            // hidden.
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            animationView.setVisibility(View.GONE);
        }

        textView_sdk_test_title.setText( mDataProvider.getTitle());
        textView_sdk_test_instruction.setText( mDataProvider.getInfoText());
        textView_execution_second_info.setText(mDataProvider.getSecondInstructionMessage());

        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        setButtonDisable(button_sdk_next);

        textView_replay_sound.setVisibility(View.VISIBLE);
        button_sdk_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");

        updateColorConfig();


        // Later multiplied by 1000 in startTimer to give the countdown length in milliseconds.
        remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());

        Log.e("SD-6240","remainingSeconds "+remainingSeconds);


        // If the test JSON cannot be read, testJson and autoscanEnabled keep their earlier values,
        // "NA" and false on a first run.
        try {
            testJson = jsonUtil.getTestJSON(getActivity(), mDataProvider.getTestID()).toString();
            autoscanEnabled = jsonUtil.isAutoscanFingerprint(testJson);
            Log.e("SD-6240","isAutoscanFingerprint???+ "+autoscanEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }



    }


    @Override
    public void showInstructionDialog() {
        // Speaks only when TTS is enabled; with TTS off or no DataProvider this does nothing.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(this.getActivity(),  mDataProvider.getFirstInstructionMessage());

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
        // Listening stops before the confirmation dialog opens, so no sensor result arrives while
        // it is shown. The setting change is recorded as true only when the user went to Settings
        // and checkFinger now passes. In autoscan mode that checkFinger call can also start the
        // timer.
        if (view.getId() == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next isNavigatingToSetting "+isNavigatingToSetting);
            finishTest();
            if (isNavigatingToSetting && checkFinger()) {
                saveSettingChangeAction("FINGERPRINT_SETTING", true);
            } else {
                saveSettingChangeAction("FINGERPRINT_SETTING", false);
            }
            showNextButtonClickConfirmationAlert(mDataProvider);
        }
    }

    public void startExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startExecution", " ");
        // Clearing both flags restores the first-run state, so the setup prompt can be shown again
        // and a later onResume runs startTest again.
        isNavigatingToSetting = false;
        isSettingPopUpShownOnce = false;
        checkFingerprintconfigure();

    }

    public final void checkFingerprintconfigure() {
        {
            // Listens at once when checkFinger passes. Otherwise, if AppUtils reports feature
            // 2009, the host's device state decides: FLAT shows the setup prompt, NORMAL_DEVICE
            // and HALF_OPENED ask the user to unfold, and any other state does nothing. The casts
            // require the host to be an SDKContainerActivity. Without that feature the setup
            // prompt is shown directly.
            if (checkFinger()) {
                startTestExecution();
            } else if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 2009)) {
                if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                    showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__fingerprint_test_title));

                } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                    registerFingerprintDialog();

                } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                    showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__fingerprint_test_title));

                }
            } else {
                registerFingerprintDialog();
            }
        }
    }

    /**
     * Skips with 107 when a required permission is missing and with 113 when no sensor hardware is
     * detected; only with both in place does it go on to checkFingerprintconfigure.
     */
    private void startTest() {
        String[] permissions = mDataProvider.getPermission();
        if (mRequestPermissionHandler.isPermissionGranted(getActivity(), permissions)) {
            if (getFingerprint()) {
                checkFingerprintconfigure();
            } else {
                if (mListener != null)
                    mListener.actionSkip(113);
            }
        } else {
            if (mListener != null)
                mListener.actionSkip(107);
        }
    }

    public final void registerFingerprintDialog() {
        // Set before the dialog appears, so a resume or timer expiry while it is open does not run
        // startTest or prompt again.
        isSettingPopUpShownOnce = true;
        showSettingsInfoAlertHomeUser(getString(R.string.sdk__fingerprint_test_alert_title_setup_fingerprint), getString(R.string.sdk__android_fingerprint_test_alert_message_setup_fingerprint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveSettingChangeAction("FINGERPRINT_SETTING", true);
                        // Opens the top-level system Settings screen. isNavigatingToSetting then
                        // lets onResume re-check enrolment when the user comes back.
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        isNavigatingToSetting = true;
                    }
                },

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining only records the choice; no listening or timer is started
                        // here.
                        saveSettingChangeAction("FINGERPRINT_SETTING", false);
                    }
                });
    }

    @Override
    public void onSuccess() {
        showInstructionDialog();
    }

    /**
     * Checks whether fingerprint hardware is present on the device.
     *
     * @return boolean value. True if fingerprint hardware is detected, otherwise false.
     */
    private boolean getFingerprint() {
        boolean ishardwareDetected = false;

        ishardwareDetected = checkHardwareAvailability();

        return ishardwareDetected;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkHardwareAvailability() {
        // getSystemService can return null where no fingerprint service exists, and that case
        // counts as no hardware.
        FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        boolean isHardwareDetected = false;
        if (fingerprintManager != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkHardwareAvailability", "checkHardwareAvailability ishardwareDetected" + fingerprintManager.isHardwareDetected());
            isHardwareDetected = fingerprintManager.isHardwareDetected();
        } else {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkHardwareAvailability", " fingerprintManager null");
        }

        return isHardwareDetected;
    }

    private void startTestExecution() {
        isTestStarted = 1;
        setUpCipher();
    }


    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkFinger() {

        boolean isFingerprintAvailable = true;
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkFinger", "  ");
        final KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        final FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            // With no enrolled finger, autoscan mode still reports the sensor as available and
            // starts the countdown; without autoscan it reports unavailable. An enrolled finger
            // always reports available.
            if (!fingerprintManager.hasEnrolledFingerprints()) {

                if (autoscanEnabled) {
                    Log.e("SD-6240","checkFinger()  isFingerprintAvailable = "+autoscanEnabled);
                    startTimer();
                    isFingerprintAvailable = true;
                }else {
                    Log.e("SD-6240","checkFinger()  isFingerprintAvailable = "+autoscanEnabled);
                    isFingerprintAvailable = false;
                }

            } else {
                isFingerprintAvailable = true;
            }


        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkFinger", "Exception  " + e.getMessage());
        }
        return isFingerprintAvailable;
    }

    /**
     * A newly generated AES key and encrypting cipher back the CryptoObject passed to the sensor.
     * Listening starts only when generateCipher returns true, and any exception escaping these
     * steps is reported as failure 31002.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setUpCipher() {

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCipher", " ");
            generateKey();
            if (generateCipher()) {
                cryptoObject = new FingerprintManager.CryptoObject(mCipher);

                isTestStarted = 1;
                // isTestStarted is already 1 from startTestExecution. The listener is created
                // fresh each time, after finishTest stops any old one.
                finishTest();
                // The new listener reports back through this fragment's onAuthenticated,
                // onAuthenticationFail and onError.
                FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
                mFingerprintUiHelper = new FingerprintHandler(this);
                mFingerprintUiHelper.startListening(fingerprintManager, cryptoObject);

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCipher", "Exception " + e.getMessage());

            if (mListener != null) {
                mListener.actionEFail(31002);
            }
        }

    }


    @TargetApi(Build.VERSION_CODES.M)
    private void generateKey() throws Exception {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateKey", " ");
            // Obtain a reference to the Keystore using the standard Android keystore container identifier ("AndroidKeyStore")
            keyStore = KeyStore.getInstance("AndroidKeyStore");

            //Obtain an AES key generator backed by the Android keystore
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            //Initialize an empty KeyStore
            keyStore.load(null);

            //Initialize the KeyGenerator
            keyGenerator.init(new

                    //Specify the operation(s) this key can be used for
                    KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)

                    //The key can be used without user authentication
                    .setUserAuthenticationRequired(false)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            //Generate the key
            keyGenerator.generateKey();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateKey", "Exception " + e.getMessage());

            if (mListener != null) {
                mListener.actionEFail(31002);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean generateCipher() throws Exception {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateCipher", " ");
        boolean isCipherGenerated = false;
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            //Obtain a reference to a Key object containing the key that is used to perform the encryption
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);

            //initialize the cipher in encryption mode with the key
            cipher.init(Cipher.ENCRYPT_MODE, key);
            mCipher = cipher;
            isCipherGenerated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCipherGenerated;
    }

    /**
     * Reached from a match, a rejected finger, and the timeout, no-enrolment cancel and unlisted
     * autoscan errors. Each of these counts as a pass: the test is marked done, listening stops
     * and 31051 is sent.
     */
    private void setResult() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setResult", " ");
        isTestStarted = 2;
        finishTest();

        if (mListener != null)
            mListener.actionEPass(31051);

    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume ", "isPause, isSettingPopUpShownOnce, isNavigatingToSetting " + isPause + " " + isSettingPopUpShownOnce+" "+isNavigatingToSetting);
        // Until the setup prompt has been shown, every resume re-runs startTest, so granted
        // permissions are picked up. After the prompt, listening restarts only on a return from
        // Settings and only if checkFinger now passes; otherwise the resume is only logged.
        if (!isSettingPopUpShownOnce) {
            startTest();
        } else if (isPause && isNavigatingToSetting) {
            if (checkFinger()) {
                startTestExecution();
            } else {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume ", "fingerprint not enrolled ");
            }
        }
    }

    @Override
    public void onAuthenticated() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onAuthenticated", " ");
        setResult();
    }

    @Override
    public void onAuthenticationFail() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onAuthenticationFail", " ");
        setResult();
    }

    @Override
    public void onError(int errCode, String errMsg) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError ", "errorCode " + errCode);
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError ", "errorMsg " + errMsg);

     // Errors are acted on only in autoscan mode; otherwise they are logged and the test state is
     // left unchanged.
     if(autoscanEnabled){
        // Listening and the countdown stop before any result is sent, so the timer cannot show the
        // prompt afterwards.
        finishTest();
         cancelTimer();

         // Hardware unavailable, unable to process, vendor and hardware not present fail with
         // 31006, 31007, 31008 and 31009. Timeout and any code not listed pass through setResult.
         switch (errCode) {

             case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                 if(mListener!=null)
                     mListener.actionEFail(31006);

                 break;
             case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                 if(mListener!=null)
                     mListener.actionEFail(31007);
                 break;
             case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                 setResult();
                 break;
             case FingerprintManager.FINGERPRINT_ERROR_VENDOR:
                 if(mListener!=null)
                     mListener.actionEFail(31008);

                 break;
             // A cancel passes only when no finger is enrolled; with an enrolled finger, or if the
             // check throws, nothing is sent.
             case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                 FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
                 try {
                     if (!fingerprintManager.hasEnrolledFingerprints()) {
                         setResult();
                     }
                 }catch (Exception e){

                 }
                 break;
             case FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT:
                 if(mListener!=null)
                     mListener.actionEFail(31009);
                 break;

                 default:
                     setResult();
                     break;
         }

     }
    }

    /**
     * Yes fails the test with 106, the Skip button added when isSkipVisible is true skips with
     * 117, and No reruns the checks through startExecution. Because the dialog is not cancelable,
     * the user must pick one.
     */
    public void showNextButtonClickConfirmationAlert(DataProvider mDataProvider) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(mDataProvider.getConfirmDialogTitle());
        alertDialog.setMessage(mDataProvider.getConfirmDialogMessage());
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            finishTest();
            if (mListener != null)
                mListener.actionEFail(106);

        });
        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isSkipVisible(getContext()))
            alertDialog.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();
                finishTest();
                if (mListener != null)
                    mListener.actionSkip(117);
            });
        alertDialog.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            dialog.dismiss();
            startExecution();
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
        // Applies the SDK colour settings to the buttons after show, once the dialog and its
        // buttons exist.
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alert);

    }

    /**
     * Does nothing when no listener is active, which lets every exit path call it without checking
     * first.
     */
    private void finishTest() {
        if (mFingerprintUiHelper != null) {
            mFingerprintUiHelper.stopListening();
            mFingerprintUiHelper = null;

        }
    }

    /**
     * Builds a timer only when none exists, lasting remainingSeconds times 1000 ms with one-second
     * ticks: a timeout of 10 gives 10000 ms and ten ticks. An existing timer restarts with the
     * length it was built with. Only after cancelTimer does the next call use the current
     * remainingSeconds.
     */
    private void startTimer() {
        if(countDownTimer==null){
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "startTimer", " ");
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000);
        }

        LoggerSDK.getInstance().debugLog(getContext(), "DSDK-4771 :FragConnSetExec startTimer timer started");
        countDownTimer.start();
    }

    /**
     * Clearing the field makes the next startTimer build a new timer from the current
     * remainingSeconds.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "cancelTimer", " ");
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void terminateExecution() {

    }


    /**
     * Speech and sensor listening stop, and with mListener cleared any later result path finds no
     * listener and sends no code.
     */
    @Override
    public void finishFragment() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "  ");
        try {

            dismissTextToSpeech();
            finishTest();
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onComplete(Result result) {
    }

    @Override
    public void onFailed() {

    }

    /**
     * Counts down the test timeout, mirrors it in the outer remainingSeconds, and on expiry shows
     * the setup prompt if it has not been shown yet.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // If the fragment has lost its activity or the count is already negative, the timer is
            // cancelled and the count set to 0, which the decrement below then takes to -1.
            if (getActivity() == null || remainingSeconds < 0) {
                countDownTimer.cancel();
                remainingSeconds = 0;
            }
            remainingSeconds--;
        }

        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "MyCountDownTimer onFinish", " ");
            // Because remainingSeconds is shared, a timer built after this point through
            // cancelTimer and startTimer would get 0 ms unless setupUI reloads the timeout.
            remainingSeconds = 0;

            // Exceptions from building or showing the prompt are ignored, for example when the
            // fragment has already left its activity.
            try {
                if(!isSettingPopUpShownOnce) {
                    registerFingerprintDialog();
                }
            } catch (Exception e) {
            }
        }
    }
}
