/*
 * Forwards FingerprintManager authentication events to a Callback. startListening opens a session
 * with a new CancellationSignal and clears mSelfCancelled. stopListening sets that flag before
 * cancelling, so the error the cancellation delivers is not passed on to onError.
 */
package com.pelritix.testlogic;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;

/**
 * FingerprintHandler to listen for fingerprint authentication events.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public Callback mCallback;
    public CancellationSignal mCancellationSignal;
    public FingerprintManager mFingerprintManager;
    public ImageView mIcon;
    /**
     * True after stopListening, until the next startListening.
     */
    public boolean mSelfCancelled;

    /**
     * Constructor for {@link FingerprintHandler}.
     */
    public FingerprintHandler(Callback callback) {
        mCallback = callback;
    }

    /**
     * Forwards errors to the callback unless the listening was cancelled by this handler.
     */
    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        if (!mSelfCancelled) {
            mCallback.onError(errMsgId, errString.toString());
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);

    }

    @Override
    public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);

        mCallback.onAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected finger is reported as onAuthenticationFail, and the session stays open for
        // further tries.
        mCallback.onAuthenticationFail();
    }

    public void startListening(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        try {
            // A SecurityException here is only printed, so no Callback method fires for this
            // attempt.
            fingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            // The signal is dropped after cancelling, so a repeated stopListening does nothing.
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    public interface Callback {

        void onAuthenticated();

        void onAuthenticationFail();

        void onError(int errorCode, String errMsg);
    }
}
