/*
 * Runs a fingerprint sensor test screen inside a host that receives pass, fail and skip codes
 * through mListener. onActivityCreated loads test settings from the DataProvider and either asks
 * the host for permissions or starts text-to-speech. onResume then checks permission, sensor
 * presence and enrollment, offers a settings dialog when nothing is enrolled, and otherwise builds
 * an AndroidKeyStore AES key and cipher and listens through FingerprintHandler. Authentication
 * callbacks, the pass and fail buttons and the dialogs share several boolean flags, and onResume
 * picks its branch from them. In execution mode 1, or after a pass or fail press, the code may
 * first ask the user to remove a fingerprint enrolled during the test.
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
 * Serves as both the click listener and the FingerprintHandler callback, so sensor results arrive
 * through onAuthenticated, onAuthenticationFail and onError on this same object.
 */
public class FragmentFingerprintExecutionWarehouse extends ParentFragment implements View.OnClickListener,RequestPermissionListener, FingerprintHandler.Callback {
    public Button button_warehouse_result_sdk_pass, button_warehouse_result_sdk_fail, button_warehouse_result_sdk_fail_with_fingerprint_setup;
    public TextView textView_sdk_test_instruction, textView_sdk_test_title, textView_warehouse_sdk_skip, textView_execution_second_info;
    public LottieAnimationView animationView;
    /**
     * Set to 1 when listening setup begins and to 2 when setResult reports.
     */
    public int isTestStarted = 0;
    /**
     * Alias under which generateKey stores the AES key and from which generateCipher reads it
     * back, so both must use the same value.
     */
    public static final String KEY_NAME = "my_key";
    public KeyStore keyStore;
    public KeyGenerator keyGenerator;
    public Cipher mCipher;
    public FingerprintHandler mFingerprintUiHelper;
    public View sdk_bottom;
    public FingerprintManager.CryptoObject cryptoObject;
    /**
     * JSON text of this test's configuration, holding "NA" until setupUI loads it.
     */
    public String testJson = "NA";
    /**
     * Read from the test JSON in setupUI and forced to false for two device models. When true,
     * having no enrolled finger still counts as available and starts the countdown, and onError
     * maps error codes to results.
     */
    public boolean autoscanEnabled;
    public MyCountDownTimer countDownTimer;
    /**
     * Replaced in setupUI by the configured timeout. startTimer multiplies it by 1000 for the
     * countdown length, and onTick decrements it.
     */
    public int remainingSeconds = 1;
    public boolean isPause = false;
    public static final String TAG = "FragmentFingerprintExecutionWarehouse";
    /**
     * True while one of this fragment's dialogs awaits an answer. onPause uses it to dismiss the
     * stored dialog, and onResume's last branch reports only when it is false.
     */
    public boolean isDailogShown = false;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * isTestComplete is set by both authentication callbacks and by the removal dialog.
     * isDailogShownOnce is set when the user leaves for settings from the setup dialog. It moves
     * onResume to its second branch and stops the countdown from reopening that dialog.
     */
    public boolean isTestComplete = false, isDailogShownOnce = false;
    /**
     * Recorded by onClick so that checkFingerprintRemovePopUp, the removal dialog's skip button
     * and onResume can report the chosen result after the user returns from settings.
     */
    public boolean isFailButtonPress = false, isPassButtonPress = false;
    /**
     * Most recent setup, sensor-missing or version dialog, kept so onPause can dismiss it.
     */
    public AlertDialog dialog;
    public SDKPermissionHandler mRequestPermissionHandler;
    /**
     * True after the user opens settings from either dialog. While it stays true and checkFinger
     * returns true, a pass or fail press shows the removal dialog instead of reporting at once.
     */
    public boolean isUserNavigateToSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_fingerprint_boh, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Without arguments, mDataProvider is not assigned here, yet later steps call it
                // directly.
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }
            mRequestPermissionHandler = new SDKPermissionHandler();
            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = view.findViewById(R.id.textView_sdk_test_timer);
            textView_execution_second_info.setText(getString(R.string.sdk__fingerprint_test_checking));
            textView_warehouse_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            sdk_bottom = view.findViewById(R.id.sdk_bottom);
            button_warehouse_result_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_result_sdk_fail_with_fingerprint_setup = view.findViewById(R.id.button_warehouse_result_sdk_fail_fingerprint_already_set);
            button_warehouse_result_sdk_pass = view.findViewById(R.id.button_warehouse_result_sdk_pass);

            button_warehouse_result_sdk_fail.setOnClickListener(this);
            button_warehouse_result_sdk_fail_with_fingerprint_setup.setOnClickListener(this);
            button_warehouse_result_sdk_pass.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);

        } catch (Exception exp) {
            if (mListener != null) {
                mListener.fragmentError(exp);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " ");
            // setupUI runs before the permission request so timeout and autoscan values are loaded
            // before any resume starts the test.
            setupUI();
            if (mListener != null) {
                // On the permission path, the host's request leads back to onSuccess, which starts
                // the instructions. Nothing at all happens here when mListener is null.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception exp) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "Exception " + exp.getMessage());
            if (mListener != null) {
                mListener.fragmentError(exp);
            }
        }
    }

    private void setupUI() throws Exception {
        if (!jsonUtil.isSkipVisible(getContext())) {
            // INVISIBLE keeps the skip link's layout space, unlike the GONE used for the animation
            // below.
            textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
        }

        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            animationView.setVisibility(View.GONE);
        }


        // Initial layout: the bottom bar is hidden, the setup-fail button shows and pass is gone.
        // onResume's second branch reverses this after the user returns from the setup dialog's
        // settings screen.
        sdk_bottom.setVisibility(View.INVISIBLE);
        button_warehouse_result_sdk_fail_with_fingerprint_setup.setVisibility(View.VISIBLE);
        button_warehouse_result_sdk_pass.setVisibility(View.GONE);
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_execution_second_info.setText(getActivity().getString(R.string.sdk__fingerprint_test_checking));
        jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass);
        // Must be set before startTimer builds the countdown, because the timer length is fixed
        // when the timer is created.
        remainingSeconds = getTestTimeOut(getActivity(),mDataProvider.getTestID());
        Log.e("SD-6240", "remainingSeconds " + remainingSeconds);
        JsonUtil jsonHelper = new JsonUtil();
        testJson = jsonHelper.getTestJSON(getActivity(), mDataProvider.getTestID()).toString();
        // Read from the JSON text just loaded. The model checks below can still turn it off.
        autoscanEnabled = jsonHelper.isAutoscanFingerprint(testJson);
        Log.e("SD-6240", "isAutoscanFingerprint???+ " + autoscanEnabled);
        String device = Build.MODEL;
        /*Autoscan is turned off for these models*/
        if (device.equalsIgnoreCase("SM-G955F")) {
            autoscanEnabled = false;
        } else if (device.equalsIgnoreCase("ONE A2003")) {
            autoscanEnabled = false;
        }
    }

    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null) {
            // Only starts text-to-speech of the first instruction when TTS is enabled. No dialog
            // is built here.
            if (mDataProvider.isTTSEnable()) {
               initializeTTS(getActivity(),mDataProvider.getFirstInstructionMessage());
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", " ");
        isPause = true;
        // The sensor-missing, version and setup dialogs are stored in `dialog`. The removal
        // dialog is not stored, so it stays up across a pause.
        if (isDailogShown && dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Speech is stopped on every pause, whether or not a dialog was up.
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
    public void onComplete(Result result) {

    }

    @Override
    public void terminateExecution() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both fail buttons follow the same path and report the same code.
        if (id == R.id.button_warehouse_result_sdk_fail_fingerprint_already_set
                || id == R.id.button_warehouse_result_sdk_fail) {
            if (null != mListener) {
                if (mFingerprintUiHelper != null) {
                    // Stops the sensor listener so no authentication callback arrives after the
                    // user has chosen a result.
                    mFingerprintUiHelper.stopListening();
                }
                button_warehouse_result_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_fail);
                // The flag is set before checkFingerprintRemovePopUp runs, so that method, the
                // removal dialog and a later onResume all know which result to report.
                isFailButtonPress = true;
                checkFingerprintRemovePopUp();
            }
        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_pass ");
            if (null != mListener) {
                if (null != mFingerprintUiHelper) {
                    mFingerprintUiHelper.stopListening();
                }
                button_warehouse_result_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
                button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_pass);
                isPassButtonPress = true;
                checkFingerprintRemovePopUp();
            }
        } else if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip ");
            if (null != mListener) {
                if (null != mFingerprintUiHelper) {
                    mFingerprintUiHelper.stopListening();
                }
                // Skip reports code 117 without setting either press flag.
                mListener.actionSkip(117);
            }
        }
    }


    /**
     * Method to check Remove Fingerprint Popup for Fail and Pass action.
     */
    public final void checkFingerprintRemovePopUp() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkFingerprintRemovePopUp", " ");
        // Example: the user enrolled a finger via settings and then presses pass.
        // isUserNavigateToSetting and checkFinger are both true, so the removal dialog opens, and
        // its skip button later reports 201. checkFinger can also start the autoscan countdown as
        // a side effect.
        if (isUserNavigateToSetting && checkFinger()) {
            showFingerprintTurnOFFDialog();
        } else {
            // If neither press flag is set, nothing is reported here.
            if (isFailButtonPress) {
                if (null != mListener) {
                    mListener.actionEFail(106);
                }
            } else if (isPassButtonPress) {
                if (null != mListener) {
                    mListener.actionEPass(201);
                }
            }
        }
    }

    /*If user has already enabled fingerprint then he should proceed. else ask settings*/
    private void checkFingerprintconfigure() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkFingerprintconfigure", " ");
        // Any true from checkFinger goes straight to key and cipher setup, including the autoscan
        // case with nothing enrolled.
        if (checkFinger()) {
            Log.e("SD-6240", "isFingerprintAvailable = yes");
            startTestExecution();
        } else {
            AppUtils appUtils = new AppUtils(getActivity());
            // When AppUtils reports feature 2009, the setup dialog appears only in state FLAT.
            // NORMAL_DEVICE and HALF_OPENED show the unfold alert, and any other state does
            // nothing.
            boolean isFoldableDeviceAvailable = appUtils.isFeatureSupportedOnDevice(getActivity(), 2009);
            /*isFoldableDevice available or not?*/
            if(isFoldableDeviceAvailable) {
                 // The cast requires the host activity to be an SDKContainerActivity.
                 if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                    showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__fingerprint_test_title));
                }else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                     registerFingerprintDialog();
                }else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                     showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__fingerprint_test_title));
                 }
            }
            else {
                registerFingerprintDialog();
            }
        }
    }

    private void registerFingerprintDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "registerFingerprintDialog", " ");
        // Marks a dialog as pending so onResume's last branch will not report while it is open.
        isDailogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__fingerprint_test_alert_title_setup_fingerprint));
        builder.setMessage(getString(R.string.sdk__android_fingerprint_test_alert_message_setup_fingerprint));
        builder.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Saving true here is what later makes performFingerprintCheck run the removal
                // check.
                saveSettingChangeAction("FINGERPRINT_SETTING",true);
                isUserNavigateToSetting = true;
                // Sends the next onResume to its second branch, which shows the result buttons and
                // checks enrollment again.
                isDailogShownOnce = true;
                // Opens the general settings screen. The flag makes it start in a new task.
                Intent intent = new Intent("android.settings.SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // The skip button is added only when skip is visible. Otherwise Settings is the only way
        // out, since the dialog cannot be cancelled.
        boolean skipVisible = new JsonUtil().isSkipVisible(getContext());
        if (skipVisible) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Skipping clears the saved setting flag, so no removal check follows.
                    saveSettingChangeAction("FINGERPRINT_SETTING",false);
                    if (null != mListener) {
                        mListener.actionSkip(117);
                    }
                }
            });
        }
        dialog = builder.show();
    }

    private void startTest() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTest", " ");
        Log.e("SD-6240", "startTest ");
        String[] permission = mDataProvider.getPermission();
        // Without permission, skip code 107 is reported and no sensor check runs. This also covers
        // the case where the permission request ended in onFailed.
        if (!mRequestPermissionHandler.isPermissionGranted(getActivity(), permission)) {
            if (null != mListener) {
                mListener.actionSkip(107);
            }
        } else {
            AppUtils appUtils = new AppUtils(getActivity());
            // Feature 3010 decides between the enrollment check and the no-sensor dialog.
            boolean isFingerprintAvailable = appUtils.isFeatureSupportedOnDevice(getActivity(), 3010);
            if (isFingerprintAvailable) {
                Log.e("SD-6240", "isFingerprintAvailable = " + isFingerprintAvailable);
                checkFingerprintconfigure();
            } else {
                Log.e("SD-6240", "isFingerprintAvailable = " + isFingerprintAvailable);
                noSensorAvailableDialog();
            }
        }

    }

    private void noSensorAvailableDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "noSensorAvailableDialog", " ");
        isDailogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(R.string.sdk__fingerprint_test_title);
        builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);

        builder.setPositiveButton(R.string.sdk__generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != mListener) {
                    // OK reports skip code 113 and ends the test without any sensor check.
                    mListener.actionSkip(113);
                }
            }
        });
        dialog = builder.show();
    }

    private void versionNotSupportedDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "versionNotSupportedDialog", " ");
        isDailogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(R.string.sdk__fingerprint_test_title);
        builder.setMessage(R.string.sdk__fingerprint_test_os_version_not_supported);

        builder.setPositiveButton(R.string.sdk__generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != mListener) {
                    // OK reports skip code 112.
                    mListener.actionSkip(112);
                }
            }
        });
        dialog = builder.show();
    }

    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "permission onSuccess", " ");
        showInstructionDialog();
    }

    @Override
    public void onFailed() {
        // Only logs. The permission check in startTest on the next resume then reports skip 107.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "permission onFailed", " ");
    }

    private boolean getFingerprint() {
        return checkHardwareAvailability();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkHardwareAvailability() {
        // Returns false when the fingerprint service is not available.
        FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager != null) {
            return fingerprintManager.isHardwareDetected();
        }
        return false;
    }

    private void startTestExecution() {
        // The flag is set before setUpCipher, which sets it again only after the cipher is built.
        isTestStarted = 1;
        setUpCipher();
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkFinger() {     //Check if user has configured fingerprint or not
        KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            // Returns true when a finger is enrolled. With nothing enrolled, it starts the
            // countdown and returns true if autoscan is on, and returns false if it is off. Any
            // exception, such as a missing fingerprint service, is swallowed and also yields true.
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                if (autoscanEnabled) {
                    Log.e("SD-6240", "checkFinger()  isFingerprintAvailable = " + autoscanEnabled);
                    startTimer();
                    return true;
                }
                Log.e("SD-6240", "checkFinger()  isFingerprintAvailable = " + autoscanEnabled);
                return false;
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setUpCipher() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCipher", " ");
             // Errors inside generateKey are reported there and leave keyStore null, so
             // generateCipher is skipped. Listening starts only when the cipher was built.
             generateKey();
            if (keyStore != null && generateCipher()) {
                // The CryptoObject binds the freshly initialised cipher to this listening session.
                cryptoObject = new FingerprintManager.CryptoObject(mCipher);
                isTestStarted = 1;
                // A resume starts listening again, so any old listener is stopped first.
                finishTest();
                FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
                // A new handler is created per session with this fragment as its callback, so
                // results come back to the three callback methods.
                mFingerprintUiHelper = new FingerprintHandler(this);
                mFingerprintUiHelper.startListening(fingerprintManager, cryptoObject);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCipher", "Exception " + e.getMessage());
            if (null != mListener) {
                mListener.actionEFail(31002);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void generateKey() throws Exception {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateKey", " ");
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Loading with null parameters is needed before the Android keystore can be used.
            keyStore.load(null);
            // AES in CBC mode with PKCS7 padding, for encrypt and decrypt. Because no user
            // authentication is required, the key works without a fresh fingerprint. The
            // generateCipher transformation must match these settings or cipher init fails.
            KeyGenParameterSpec.Builder keyGen = new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(false)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyGenerator.init(keyGen.build());
            keyGenerator.generateKey();
        } catch (Exception exception) {
            exception.printStackTrace();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateKey", "excp " + exception.getMessage());
            // A null keyStore tells setUpCipher to skip cipher creation, after fail 31002 has been
            // reported here.
            keyStore = null;
            if (null != mListener) {
                mListener.actionEFail(31002);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean generateCipher() throws Exception {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateCipher", " ");
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            SecretKey mKey;
            // Keys in the Android keystore are read with a null password.
            mKey = (SecretKey) keyStore.getKey(KEY_NAME, null);
            // Encrypt mode is initialised without an IV, so the provider supplies one.
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            mCipher = cipher;
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateCipher", "Exception " + exception.getMessage());
            if (null != mListener) {
                mListener.actionEFail(31002);
            }
        }
        return false;
    }

    private void setResult() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setResult", " ");
        Log.e("SD-6240", "setResult ");
        // Stops the listener before reporting, so no later sensor callback can report again.
        isTestStarted = 2;
        finishTest();
        if (null != mListener) {
            // Reports pass code 31051. onAuthenticated, onAuthenticationFail and unmapped onError
            // codes all reach this line.
            mListener.actionEPass(31051);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "isTestComplete, isDailogShown, " +
                " isDailogShownOnce, isFailButtonPress, isPassButtonPress " + isTestComplete + " " + isDailogShown + " " +
                isDailogShownOnce + " " + isFailButtonPress + " " + isPassButtonPress);
        Log.e("SD-6240", "on Resume isTestComplete " + isTestComplete + " isDailogShownOnce "
                + isDailogShownOnce);
        // First branch: a fresh start or a return with no setup dialog answered yet runs the full
        // permission, sensor and enrollment sequence. On the first resume after onActivityCreated,
        // the test starts here.
        if (!isTestComplete && !isDailogShownOnce) {
            isDailogShown = false;     // Set as false again after getting a response for a dialog;
            startTest();
        }else if (!isTestComplete && isDailogShownOnce) {
            isDailogShown = false;
            button_warehouse_result_sdk_fail_with_fingerprint_setup.setVisibility(View.INVISIBLE);
            sdk_bottom.setVisibility(View.VISIBLE);
            button_warehouse_result_sdk_pass.setVisibility(View.VISIBLE);
            // A true result here can also mean autoscan with nothing enrolled. That case too starts
            // listening.
            if (checkFinger()) {  /*fingerprint enrolled, so go for test*/
                startTestExecution();
            } else {      /*still nothing enrolled, so offer setup again*/
                // Clears the saved flag before offering setup again, so only a new Settings press
                // sets it back to true.
                saveSettingChangeAction("FINGERPRINT_SETTING",false);
                registerFingerprintDialog();
            }
        }else if (!isDailogShown) {
            isDailogShown = false;
            if (isFailButtonPress) {
                if (null != mListener) {
                    mListener.actionEFail(106);
                }
            } else if (isPassButtonPress) {
                if (null != mListener) {
                    mListener.actionEPass(201);
                }
            }else {
              setResult();
            }
        }
    }

    @Override
    public void onAuthenticated() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onAuthenticated", " ");
        Log.e("SD-6240", "onAuthenticated ");
        isTestComplete = true;
        // In execution mode 1, the result waits for the removal check. Other modes report at once.
        if (new JsonUtil().getExecutionMode(getActivity()) == 1) {
            performFingerprintCheck();
        } else {
            setResult();
        }
    }

    public final void performFingerprintCheck() {
        Log.e("SD-6240", "performFingerprintCheck ");
        // True only when the setup dialog's Settings button saved the flag and nothing has cleared
        // it since.
        boolean isSwitchedONSetting = didUserChangedTheSetting("FINGERPRINT_SETTING");
        if (isSwitchedONSetting) {
            processFingerprintCheck();
        }else {
            setResult();
        }
    }
    public final void processFingerprintCheck() {
        Log.e("SD-6240", "processFingerprintCheck ");
        // The flag is cleared before rechecking so the call back into performFingerprintCheck ends
        // in setResult. Example: with nothing enrolled and autoscan off, checkFinger is false, the
        // flag now reads false, and setResult reports 31051.
        saveSettingChangeAction("FINGERPRINT_SETTING",false);
        if (checkFinger()) {
            showFingerprintTurnOFFDialog();
        } else {
            performFingerprintCheck();
        }
    }

    public final void showFingerprintTurnOFFDialog() {
        isDailogShown = true;
        // Marking the test complete makes the resume after settings take onResume's last branch.
        isTestComplete = true;
        // Nothing is shown when the fragment is detached, and the flags above stay set.
        if (getActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getString(R.string.sdk__fingerprint_test_alert_title_remove_fingerprint));
            alertDialog.setMessage(getString(R.string.sdk__android_fingerprint_test_alert_message_remove_fingerprint));
            alertDialog.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent("android.settings.SETTINGS");
                    isUserNavigateToSetting = true;
                    // Clearing the pending flag lets onResume report once the user comes back from
                    // settings.
                    isDailogShown = false;
                    startActivity(intent);
                }
            });
            alertDialog.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Clearing the navigation flag makes a later pass or fail press report
                    // directly instead of showing this dialog again.
                    isUserNavigateToSetting = false;
                    isDailogShown = false;
                    if (isFailButtonPress) {
                        if (null != mListener) {
                            mListener.actionEFail(106);
                        }
                    } else if (isPassButtonPress) {
                        if (null != mListener) {
                            mListener.actionEPass(201);
                        }
                    } else {
                        // With no press flag, the result comes from performFingerprintCheck. After
                        // processFingerprintCheck has cleared the saved flag, this ends in
                        // setResult.
                        performFingerprintCheck();
                    }
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public void onAuthenticationFail() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onAuthenticationFail", " ");
        Log.e("SD-6240", "onAuthenticationFail ");
        // A failed match also marks the test complete and follows the same reporting path as a
        // success.
        isTestComplete = true;
        if (new JsonUtil().getExecutionMode(getActivity()) == 1) {
            performFingerprintCheck();
        } else {
            setResult();
        }
    }

    @Override
    public void onError(int errorCode, String errString) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError", "errorCode " + errorCode);
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError", "errorMsg " + errString);
        Log.e("SD-6240", "onError autoscanEnabled " + autoscanEnabled);
        // With autoscan off, errors are only logged and the listener is left running.
        if (autoscanEnabled) {
            // The listener and countdown are stopped first so neither can report after this error
            // result.
            finishTest();
            cancelTimer();
            // Each listed error code maps to its own fail code. Any other code reports through
            // setResult.
            switch (errorCode) {
                case 1:
                    if (null != mListener) {
                        mListener.actionEFail(31006);
                    }
                    break;
                case 2:
                    if (null != mListener) {
                        mListener.actionEFail(31007);
                    }
                    break;
                case 5:
                    if (null != mListener) {
                        mListener.actionEFail(31011);
                    }
                    break;
                case 8:
                    if (null != mListener) {
                        mListener.actionEFail(31008);
                    }
                    break;
                case 12:
                    if (null != mListener) {
                        mListener.actionEFail(31009);
                    }
                    break;
                default:
                    setResult();
                    break;
            }
        }
    }

    private void startTimer() {
        // The timer is created once and reused. Its length comes from remainingSeconds at
        // creation, so a value of 30 gives 30000 ms with ticks every 1000 ms.
        if (countDownTimer == null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "startTimer", " ");
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000);
        }
        LoggerSDK.getInstance().debugLog(getContext(),"DSDK-4771 :FragConnSetExec startTimer timer started");
        countDownTimer.start();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "cancelTimer", " ");
            countDownTimer.cancel();
            // Nulling the timer makes the next startTimer build a fresh timer from the current
            // remainingSeconds.
            countDownTimer = null;
        }
    }

    /**
     * An inner class, so its callbacks read and change this fragment's fields directly.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // When the fragment is detached, the timer cancels itself.
            if (getActivity() == null || remainingSeconds < 0) {
                countDownTimer.cancel();
                remainingSeconds = 0;
            }
            remainingSeconds--;
        }

        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "MyCountDownTimer onFinish", " ");
            remainingSeconds = 0;
            try {
                // The setup dialog opens only if the user never went to settings from it. Any
                // exception, for example while detached, is swallowed.
                if(!isDailogShownOnce) {
                    registerFingerprintDialog();  /*No fingerprint enrolled, show setting dialog*/
                }
            } catch (Exception e) {
            }
        }
    }

    private void finishTest() {
        // Stopping and nulling the listener means later calls here, and the null checks in
        // onClick, skip the old handler.
        if (mFingerprintUiHelper != null) {
            mFingerprintUiHelper.stopListening();
            mFingerprintUiHelper = null;
        }
    }

    @Override
    public void finishFragment() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
        try {
            dismissTextToSpeech();
            finishTest();
            // Every report checks mListener for null, so clearing it stops late callbacks from
            // reporting after the fragment finishes.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
