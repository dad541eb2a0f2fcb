package com.pelritix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Log;

/**
 * Biometric state checks used before the face and iris tests.
 */
public class BiometricUtils {

    public static final String TAG = "BiometricUtils";

    private BiometricUtils() {
    }

    /**
     * The device has a fingerprint sensor with at least one fingerprint enrolled.
     */
    @SuppressWarnings("deprecation")
    public static boolean isFingerprintAvailable(Context context) {
        if (context == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return false;
        }
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            Log.e(TAG, "isFingerprintAvailable " + e.getMessage());
            return false;
        }
    }
}
