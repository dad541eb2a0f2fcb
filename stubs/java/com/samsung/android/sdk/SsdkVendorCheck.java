/*
 * Stand-in for com.samsung.android.sdk.SsdkVendorCheck (Samsung SDK base, sdk-v1.0.0.jar), which no
 * registry here serves. A pen is a device and is not rebuilt; only the member the in-tree
 * SpenRemote calls is here.
 */
package com.samsung.android.sdk;

import android.os.Build;

/** Tells whether the device is made by Samsung. */
public final class SsdkVendorCheck {
    private SsdkVendorCheck() {
    }

    /** True when the device's manufacturer or brand is Samsung. */
    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) || "samsung".equalsIgnoreCase(Build.BRAND);
    }
}
