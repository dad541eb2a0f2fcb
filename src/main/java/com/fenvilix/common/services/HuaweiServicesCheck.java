/*
 * Decides whether the app should treat the device as Huawei, and caches the answer in static
 * fields. isHuaweiPhone is the entry point. On its first call it runs detectHuaweiPhone, which
 * tries three checks in turn: an installed package under the com.huawei prefix, the HMS
 * availability class being loadable, and then Google Play services being unavailable. Later calls
 * return the stored result.
 */
package com.fenvilix.common.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

public class HuaweiServicesCheck {

    /**
     * This is a public static cache shared by every caller. While huaweiChecked is false,
     * isHuaweiPhone reruns detection, so code that sets it back to false forces a new check.
     */
    public static boolean huaweiChecked;
    public static boolean huaweiPhone;

    public static boolean isHuaweiApiAvailable() {
        boolean available;
        try {
            // Check if the Huawei API exists
            Class.forName("com.huawei.hms.api.HuaweiApiAvailability");
            available = true;
        } catch (LinkageError | Exception e) {
            available = false;
        }
        return available;
    }

    public static boolean detectHuaweiPhone(Context context) {
        List<ApplicationInfo> packages =
                context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.startsWith("com.huawei")) {
                return true;
            }
        }

        if (isHuaweiApiAvailable())
            return true;

        // A device with no usable Google Play services also counts as Huawei, so a non-Huawei
        // phone that lacks Play services returns true here.
        return !isGooglePlayAvailable(context);
    }

    public static boolean isHuaweiPhone(Context context) {
        if (huaweiChecked)
            return huaweiPhone;
        // The context is used only on this first call, and later calls return the cached value
        // whatever context is passed.
        huaweiPhone = detectHuaweiPhone(context);
        huaweiChecked = true;
        return huaweiPhone;
    }

    /**
     * Checks whether Google Play services are available
     *
     * @param context the context
     * @return true if Google Play services are available
     */
    public static boolean isGooglePlayAvailable(Context context) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return result == ConnectionResult.SUCCESS;
    }

}
