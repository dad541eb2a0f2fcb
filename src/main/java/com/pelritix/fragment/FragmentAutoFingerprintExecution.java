/*
 * Runs an automatic fingerprint sensor check inside a test fragment and reports one result code to
 * the host through mListener. On view creation the fragment reads its DataProvider and binds its
 * views. Once the activity exists, setupUI fills in the texts and the timeout, and then either the
 * host asks for permissions or the instructions are spoken. Each onResume starts a run: if the
 * permissions are granted and sensor hardware is detected, an AES key is made in the Android
 * keystore, a cipher built from it is wrapped in a CryptoObject, FingerprintHandler starts
 * listening, and a countdown timer starts. A sensor callback, the end of the timer, onPause or
 * finishFragment then calls finishTest, which stops the listening and the timer and clears both.
 */
package com.pelritix.fragment;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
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

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.testlogic.FingerprintHandler;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * This class is to run fingerprint test,
 * condition to run this test fingerprint hardware is available on device
 * */
public class FragmentAutoFingerprintExecution extends ParentFragment
        implements View.OnClickListener, RequestPermissionListener, FingerprintHandler.Callback {

    public static final String TAG = "FragmentAutoFingerprintExecution";
    /**
     * Alias of the keystore entry: generateKey creates the key under it and generateCipher reads
     * the key back by the same name, so the two must agree.
     */
    public static final String KEY_NAME = "my_key";

    /**
     * Seconds left before the timeout. setupUI replaces it with getTestTimeOut, startTimer reads
     * it again before building each timer, and MyCountDownTimer.onTick counts it down.
     */
    public int remainingSeconds = 5;
    public KeyStore keyStore;
    public KeyGenerator keyGenerator;
    public Cipher mCipher;
    public FingerprintManager.CryptoObject cryptoObject;
    public SDKPermissionHandler mRequestPermissionHandler;
    public LottieAnimationView animationView;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_execution_second_info;
    public TextView textView_replay_sound;
    public Button button_sdk_next;
    /**
     * Null whenever no run is active; cancelTimer clears it, so the next startTimer builds a new
     * timer with the timeout read again.
     */
    public MyCountDownTimer countDownTimer;
    /**
     * Non-null only while a run is listening; finishTest stops it and sets it to null, so a second
     * finishTest call skips stopListening.
     */
    public FingerprintHandler mFingerprintUiHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.sdk__execution_fragment_set_two, container, false);

        try {

            // The DataProvider arrives as the parcelable argument extra_input_action; without
            // arguments it is not assigned here, yet onActivityCreated and onResume both call
            // methods on it.
            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }


            mRequestPermissionHandler = new SDKPermissionHandler();

            animationView = rootView.findViewById(R.id.animationView);
            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = rootView.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = rootView.findViewById(R.id.textView_execution_second_info);
            textView_replay_sound = rootView.findViewById(R.id.textView_replay_sound);
            button_sdk_next = rootView.findViewById(R.id.button_sdk_next);

            button_sdk_next.setOnClickListener(this);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " ");
            // setupUI runs before the permission branch, so the texts, animation and timeout are
            // set whether or not a permission prompt follows.
            setupUI();

            if (mListener != null) {
                // With a permission check, the host requests the DataProvider's permissions and
                // the instructions wait for onSuccess; otherwise they are spoken now. With no
                // listener, neither happens. The test itself starts in onResume, not here.
                if (mDataProvider.isPermissionCheckNeeded()) {

                    String[] mPermissionArray = mDataProvider.getPermission();
                    mListener.RequestPermission(mPermissionArray);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "Exception " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    /**
     * this method will prepare UI according to test configuration
     */
    private void setupUI() {
        JsonUtil jsonUtil = new JsonUtil();
        // The button stays disabled and unclickable, because the result comes from sensor
        // callbacks or the timer, not from a tap.
        setButtonDisable(button_sdk_next);
        // A configured Lottie animation loops without end; otherwise the animation view is hidden
        // and takes no space.
        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(ValueAnimator.INFINITE);
        } else {
            animationView.setVisibility(View.GONE);
        }
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_execution_second_info.setText(mDataProvider.getSecondInstructionMessage());
        button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);
        button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_disabled_button_text_color));
        button_sdk_next.setTag(null);
        button_sdk_next.setEnabled(false);
        button_sdk_next.setClickable(false);
        jsonUtil.setButtonShape(getContext(), button_sdk_next);


        // The timeout in seconds is looked up by test id; for example, a value of 5 later becomes
        // a 5000 ms timer.
        remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());
        textView_replay_sound.setVisibility(View.VISIBLE);
        // The tags are set just before updateColorConfig runs.
        button_sdk_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");

        /*
         * API call to update color configuration
         * */
        updateColorConfig();
    }

    /**
     * this method will display audio instruction dialog
     */
    @Override
    public void showInstructionDialog() {
        // Instructions are spoken only when the DataProvider enables TTS; otherwise this method
        // does nothing.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the listening and the timer without reporting anything; the next onResume begins a
        // whole new run with a new key, cipher, listener and timer.
        finishTest();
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
        view.getId();
    }

    /**
     * this method will check required permission
     */
    private void startTest() {
        String[] mPermissionArray = mDataProvider.getPermission();
        // Permissions are checked again on every resume. A missing permission skips the test with
        // 107, and undetected sensor hardware skips it with 113; in both cases no timer starts.
        if (mRequestPermissionHandler.isPermissionGranted(getActivity(), mPermissionArray)) {
            if(getFingerprint()){
                startTestExecution();
            }else{
                if (mListener != null) {
                    mListener.actionSkip(113);
                }
            }

        } else {
            if (mListener != null) {
                mListener.actionSkip(107);
            }
        }
    }

    /*
     * implementation of RequestPermissionListener
     * */
    @Override
    public void onSuccess() {
        // Called after the host has obtained the requested permissions; the test run itself waits
        // for onResume.
        showInstructionDialog();
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onComplete(Result result) {

    }

    @Override
    public void terminateExecution() {

    }

    /*
     * this method will return true if fingerprint hardware is available
     * */
    public final boolean getFingerprint(){

        return checkHardwareAvailability();

    }

    /*
     * this method is to check fingerprint hardware availability
     * */
    @TargetApi(Build.VERSION_CODES.M)
    public final boolean checkHardwareAvailability(){

        // Only the presence of sensor hardware is checked, not whether any fingerprint is
        // enrolled. A null manager, as returned when the device has no fingerprint service, counts
        // as no hardware.
        FingerprintManager fingerprintManager = (FingerprintManager)getActivity().getSystemService(Context.FINGERPRINT_SERVICE);

        if(fingerprintManager != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkHardwareAvailability", "checkHardwareAvailability ishardwareDetected" + fingerprintManager.isHardwareDetected());
            return fingerprintManager.isHardwareDetected();
        }else {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkHardwareAvailability", " fingerprintManager null");
            return false;
        }
    }


    /**
     * this method will start test execution and listen for fingerprint
     */
    private void startTestExecution() {
        setUpCipher();
    }

    /*
     * this method will prepare Cipher object
     * */
    @TargetApi(Build.VERSION_CODES.M)
    private void setUpCipher() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCipher", " ");

            // generateKey and generateCipher catch their own exceptions and report 31002
            // themselves. If the cipher fails, generateCipher returns false and neither listening
            // nor the timer starts.
            generateKey();

            if (generateCipher()) {

                // The CryptoObject binds the listening session to mCipher. The timer starts only
                // after startListening has been called, so the timeout counts from that point.
                cryptoObject = new FingerprintManager.CryptoObject(mCipher);

                FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);

                mFingerprintUiHelper = new FingerprintHandler(this);

                mFingerprintUiHelper.startListening(fingerprintManager, cryptoObject);

                startTimer();

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCipher", "Exception " + e.getMessage());

            if (mListener != null) {
                mListener.actionEFail(31002);
            }
        }
    }


    /*
     * this method will prepare KeyGenerator object
     * */
    @TargetApi(Build.VERSION_CODES.M)
    private void generateKey() throws Exception {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateKey", " ");


            // An AndroidKeyStore instance must be loaded, here with a null parameter, before its
            // entries can be read or created.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");


            keyStore.load(null);
            // The key is AES for CBC with PKCS7 padding and needs no user authentication, so
            // cipher.init in generateCipher works without a prior fingerprint match. Each run
            // generates a key under the same alias again.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(false)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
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
        try {
            // The transformation string is built from the same constants as the key spec,
            // AES/CBC/PKCS7Padding; the keystore rejects init with a block mode or padding the key
            // does not allow.
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            SecretKey keySpec = (SecretKey) keyStore.getKey(KEY_NAME,null);

            // In encrypt mode, CBC picks a random IV itself, so none is passed. mCipher is
            // assigned only after init succeeds, and returning true lets setUpCipher go on.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            mCipher = cipher;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.actionEFail(31002);
            }
        }
        return false;
    }

    /**
     * this method will set the result and finish fingerprint test
     */
    public final void setResult() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setResult", " ");
        // finishTest runs before the pass is reported, so the timer can no longer fire and add a
        // 31010 timeout after the pass.
        finishTest();
        if (mListener != null) {
            mListener.actionEPass(31051);
        }

    }



    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume ", "");


        // Every resume, including the first, goes through the permission and hardware checks and
        // then starts a fresh run.
        startTest();
    }

    @Override
    public void onAuthenticated() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onAuthenticated", " ");

        /*
         * set result and finish fingerprint test
         * */
        setResult();

    }

    /**
     * A finger that is read but not matched also reports pass 31051, the same as onAuthenticated.
     */
    @Override
    public void onAuthenticationFail() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onAuthenticationFail", " ");
        /*
         * set result and finish fingerprint test
         * */
        setResult();

    }

    @Override
    public void onError(int errorMsgId, String errString) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError ", "Fingerprint error code: "+errorMsgId + "errorMsg: "+ errString);
        // Stopping first cancels the timer, so no timeout report can follow the error code.
        finishTest();

        // The four hardware-related errors map to failure codes 31006 to 31009, one for each.
        switch (errorMsgId) {
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                if (mListener != null) {
                    mListener.actionEFail(31006);
                }

                break;
            case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                if (mListener != null) {
                    mListener.actionEFail(31007);
                }

                break;
            case FingerprintManager.FINGERPRINT_ERROR_VENDOR:

                if (mListener != null) {
                    mListener.actionEFail(31008);
                }

                break;

            case FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT:
                if (mListener != null) {
                    mListener.actionEFail(31009);
                }

                break;

            // Any other error, for example FINGERPRINT_ERROR_LOCKOUT or
            // FINGERPRINT_ERROR_CANCELED, goes through setResult and reports pass 31051. Its
            // finishTest call finds nothing left to stop.
            default:
                setResult();
                break;
        }

    }


    /*
     * this method will stop fingerprint listening and cancel the timer
     * */
    private void finishTest() {
        // Called from onPause, setResult, onError, the timer's onFinish and finishFragment. Both
        // parts check for null and then clear their field, so calls after the first do nothing.
        if (mFingerprintUiHelper != null) {

            mFingerprintUiHelper.stopListening();
            mFingerprintUiHelper = null;
        }
        cancelTimer();
    }

    @Override
    public void finishFragment() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "  ");
        try {

            dismissTextToSpeech();
            finishTest();
            // Clearing the listener after stopping means any callback that still arrives reports
            // nothing, since each report checks mListener for null.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * this method will start timer
     */
    private void startTimer() {
        if (countDownTimer == null) {


            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "startTimer", " ");


            // The timer length comes from the configured timeout in seconds, so a timeout of 5
            // gives 5000 ms with a tick every 1000 ms. It is read again for each new timer, as the
            // ticks of a timer cancelled on pause counted remainingSeconds down. An existing timer
            // is reused, and start() restarts it from its full length.
            remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());
            countDownTimer = new MyCountDownTimer((remainingSeconds * 1000), 1000);

        }
        LoggerSDK.getInstance().debugLog(getContext(),"DSDK-4771 :FragConnSetExec startTimer timer started");

        countDownTimer.start();
    }

    /**
     * This method will cancel timer
     */
    private void cancelTimer() {
        if (countDownTimer != null) {


            // Logging here reads mDataProvider's test id, so it relies on the DataProvider having
            // been set.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "cancelTimer", " ");


            countDownTimer.cancel();
            // Nulling the field makes the next startTimer build a new timer instead of restarting
            // the cancelled one.
            countDownTimer = null;
        }
    }


    /**
     * this method will handle timeout case, when timer count down timer is over
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // When the fragment has no activity, or the count has gone below zero, the timer
            // cancels itself, so onFinish cannot fire into a detached fragment. The decrement
            // below still runs after the cancel.
            if (getActivity() == null || remainingSeconds < 0) {
                countDownTimer.cancel();
                remainingSeconds = 0;
            }

            remainingSeconds--;

        }

        @Override
        public void onFinish() {
            // Reached only if no sensor callback, pause or finishFragment cancelled the timer
            // first; with a timeout of 5, this runs 5000 ms after startTimer and fails the test
            // with 31010.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "MyCountDownTimer onFinish", " ");
            remainingSeconds = 0;
            finishTest();
            if (mListener != null) {
                mListener.actionEFail(31010);
            }
        }
    }
}
