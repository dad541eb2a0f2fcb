package com.pelritix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

public class HuaweiServicesCheck {
    /**
     * Set after the first check. Later calls reuse isHuaweiPhone for the life of the process, even
     * when given another context.
     */
    public static boolean cachedResult = false;
    public static boolean isHuaweiPhone = false;

    /**
     * Checks run in order: any package starting with com.huawei, then the HMS class on the
     * classpath, then the absence of Play Services. Any device without Play Services therefore
     * counts as true.
     */
    public static boolean isHuaweiPhoneCheck(Context context) {
        // packageName of huawei keeps on changing from package to package so we need to check if package name starts with "com.huawei"
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.startsWith("com.huawei"))
                return true;
        }

        // check for the hms library
        if (hasHMSAvailabilityLibrary()) {
            return true;
        }

        // check if gms available or not. if google play services is not available, then it is a huawei phone
        boolean hasPlayServices = hasPlayServices(context);
        return !hasPlayServices;
    }

    public static boolean isHuaweiPhone(Context context) {
        if (cachedResult) {
            return isHuaweiPhone;
        }
        isHuaweiPhone = isHuaweiPhoneCheck(context);
        cachedResult = true;
        return isHuaweiPhone;
    }

    public static boolean hasHMSAvailabilityLibrary() {
        // Class.forName can also fail with a LinkageError, not only with ClassNotFoundException.
        try {
            Class.forName("com.huawei.hms.api.HuaweiApiAvailability");
            return true;
        } catch (LinkageError | Exception ignore) {

        }
        return false;
    }

    public static boolean hasPlayServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

}
