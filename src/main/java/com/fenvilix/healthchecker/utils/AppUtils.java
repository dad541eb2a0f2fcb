package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenvilix.healthchecker.upload.dto.AppInstallList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the apps installed on the device for the app-install upload.
 */
public class AppUtils {

    /**
     * Packages the user installed, and system apps the user updated; plain system apps are left
     * out.
     */
    public List<PackageInfo> getInstalledApps(Context context) {
        List<PackageInfo> apps = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo == null || !isPlainSystemApp(info.applicationInfo)) {
                apps.add(info);
            }
        }
        return apps;
    }

    public List<AppInstallList.AppInstall> createAppInstallList(Context context, List<PackageInfo> packages) {
        List<AppInstallList.AppInstall> installs = new ArrayList<>();
        for (PackageInfo info : packages) {
            installs.add(toAppInstall(context.getPackageManager(), info));
        }
        return installs;
    }

    /**
     * The one package as a list, or an empty list when it is not installed.
     */
    public List<AppInstallList.AppInstall> getSingleInstall(Context context, String packageName) {
        List<AppInstallList.AppInstall> installs = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        try {
            installs.add(toAppInstall(pm, pm.getPackageInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            // Removed again before the upload was built: nothing to send.
        }
        return installs;
    }

    private static boolean isPlainSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
    }

    private static AppInstallList.AppInstall toAppInstall(PackageManager pm, PackageInfo info) {
        AppInstallList.AppInstall install = new AppInstallList.AppInstall();
        install.packageName = info.packageName;
        install.appName = info.applicationInfo != null ? String.valueOf(pm.getApplicationLabel(info.applicationInfo)) : info.packageName;
        install.versionName = info.versionName;
        install.versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        install.date = new Date(info.lastUpdateTime);
        return install;
    }
}
