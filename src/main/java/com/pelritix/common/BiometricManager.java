package com.pelritix.common;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

/**
 * Shows the system biometric prompt (face, iris or fingerprint, whatever the device offers) for
 * the face ID and iris tests and reports the outcome to a BiometricCallback. Built with
 * BiometricBuilder.
 */
public class BiometricManager {

    public static final String TAG = "BiometricManager";

    public final Context mContext;
    public final String mTitle;
    public final String mSubtitle;
    public final String mDescription;
    public final String mNegativeButtonText;
    public CancellationSignal mCancellationSignal;
    public BiometricCallback mCallback;

    private BiometricManager(BiometricBuilder builder) {
        this.mContext = builder.context;
        this.mTitle = builder.title;
        this.mSubtitle = builder.subtitle;
        this.mDescription = builder.description;
        this.mNegativeButtonText = builder.negativeButtonText;
    }

    /**
     * Shows the prompt. Before Android 9 there is no system prompt, which is reported as an
     * authentication error.
     */
    public void authenticate(final BiometricCallback callback) {
        this.mCallback = callback;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT, "Biometric prompt not available");
            return;
        }
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(mContext)
                .setTitle(mTitle == null ? "" : mTitle);
        if (mSubtitle != null) {
            builder.setSubtitle(mSubtitle);
        }
        if (mDescription != null) {
            builder.setDescription(mDescription);
        }
        builder.setNegativeButton(mNegativeButtonText == null ? "" : mNegativeButtonText, mContext.getMainExecutor(),
                (dialog, which) -> callback.onAuthenticationCancelled());
        BiometricPrompt prompt = builder.build();
        mCancellationSignal = new CancellationSignal();
        prompt.authenticate(mCancellationSignal, mContext.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                callback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);
                callback.onAuthenticationHelp(helpCode, helpString == null ? "" : helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                callback.onAuthenticationSuccessful();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                callback.onAuthenticationFailed();
            }
        });
    }

    /**
     * Closes a prompt that is still showing; nothing happens when none is.
     */
    public void cancelAuthentication() {
        try {
            if (mCancellationSignal != null && !mCancellationSignal.isCanceled()) {
                mCancellationSignal.cancel();
            }
        } catch (Exception e) {
            Log.e(TAG, "cancelAuthentication " + e.getMessage());
        }
    }

    /**
     * Collects the texts of the prompt.
     */
    public static class BiometricBuilder {
        private final Context context;
        private String title;
        private String subtitle;
        private String description;
        private String negativeButtonText;

        public BiometricBuilder(Context context) {
            this.context = context;
        }

        public BiometricBuilder setTitle_2(String title) {
            this.title = title;
            return this;
        }

        public BiometricBuilder setSubtitle_2(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public BiometricBuilder setDescription_2(String description) {
            this.description = description;
            return this;
        }

        public BiometricBuilder setNegativeButtonText_2(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricManager build() {
            return new BiometricManager(this);
        }
    }
}
