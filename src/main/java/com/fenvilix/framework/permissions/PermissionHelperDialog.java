/*
 * Static helpers that work out which runtime permissions a feature still lacks, ask Android for
 * them, and show dialogs that either request them again or send the user to the app's system
 * settings page. getRequestPermissions takes a feature's required permissions from
 * FeatureCollection and drops those in an exclusion list and those hasPermission reports as
 * granted. The hasRequiredPermissions variants turn that list into a yes/no answer. The exclusion
 * list is a string set of UserPermission names in the "SuperheroPrefsFile" preferences:
 * setExcludedPermission and removePermissionFromExcluded write it, and getExcludedPermissions
 * reads it back as an array in the shape the settings argument takes. The remaining methods are
 * independent checks for the SMS role, telephony hardware and Wi-Fi.
 */
package com.fenvilix.framework.permissions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.IRequirement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionHelperDialog {
    public final static String EXCLUDED_PERMISSIONS_KEY = "EXCLUDED_PERMISSIONS";
    /**
     * Request code used when opening the system app-details screen, so the activity's
     * onActivityResult can tell that return apart from others.
     */
    public static final int LAUNCH_PERMISSION_REQUEST_CODE=43434;
    public static boolean kitKatAndBeyond() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    /**
     * Reads the exclusion set and maps each stored name back to its enum constant. Set iteration
     * order is unspecified, so the array order is too, and an absent key yields an empty array.
     */
    public static UserPermission[] getExcludedPermissions(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        Set<String> permStr = prefs.getStringSet(EXCLUDED_PERMISSIONS_KEY, new HashSet<String>());
        if (permStr.isEmpty())
            return new UserPermission[0];

        UserPermission perms[] = new UserPermission[permStr.size()];
        int i = 0;
        for (String s : permStr) {
            perms[i++] = UserPermission.valueOf(s);
        }

        return perms;
    }

    /**
     * Same as the three-argument form with no exclusions.
     */
    public static UserPermission[] getRequestPermissions(Context context, String feature) {
        return getRequestPermissions(context, feature, null);
    }

    /**
     * Gets the permissions the named feature needs that the user has not yet given,
     * leaving out those listed in settings.
     *
     * @param context Android Context
     * @return list of UserPermissions
     */
    public static UserPermission[] getRequestPermissions(Context context, String feature, UserPermission[] settings) {
        FeatureCollection featureCollection = FeatureCollection.getInstance(context);
        IRequirement requirement = featureCollection.getFeature(feature);
        List<UserPermission> permissions = new ArrayList<>();

        // A null exclusion list is treated as empty, so the inner loop needs no null check.
        if (settings == null) {
            settings = new UserPermission[0];
        }

        // An unknown feature name yields no requirement and so an empty result, which
        // hasRequiredPermissions reads as fully granted.
        if (null != requirement) {
            for (UserPermission permission : requirement.getUserPermissions()) {
                boolean found = false;
                // Linear search of the exclusions. Example: required {PHONE, X}, settings {PHONE},
                // X not granted gives {X}; if X were granted the result would be empty.
                for (UserPermission setting : settings) {
                    if (permission.equals(setting)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Excluded permissions are skipped before any grant check, so they never
                    // appear in the result even when denied.
                    if (!hasPermission(context, permission)) {
                        permissions.add(permission);
                    }
                }
            }
        }

        return permissions.toArray(new UserPermission[permissions.size()]);
    }

    /**
     * Checks whether the named feature has all the permissions it needs.
     *
     * @param context Android Context
     * @return true if the Feature has all permissions needed
     */
    public static boolean hasRequiredPermissions(Context context, String featureName) {
        // True when nothing is left to request, which includes the case of an unknown feature.
        return getRequestPermissions(context, featureName).length == 0;
    }

    public static boolean hasRequiredPermissions(Context context, String featureName, UserPermission[] settings) {
        return getRequestPermissions(context, featureName, settings).length == 0;
    }

    /**
     * Unlike hasPermissionSdk, this applies the feature-dependent PHONE exception below before
     * asking the OS.
     */
    public static boolean hasPermission(Context context, UserPermission permission) {
        SettingsAdapter settings = new SettingsAdapter(context);

        // Outside the Battery Analyzer, the phone permission counts as granted from API 29 on
        if (!settings.getCurrentFeature().equals("Battery Analyzer")
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && permission.equals(UserPermission.PHONE))
            return true;
        // Otherwise the answer is the OS grant state for the permission's manifest string.
        return ContextCompat.checkSelfPermission(context, permission.getManifestPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * checks whether MANAGE_EXTERNAL_STORAGE is requested in the manifest
     * @param activity current app context
     * @return true if the manifest requests MANAGE_EXTERNAL_STORAGE
     */
    public static boolean hasPermissionInManifest(@NonNull Context activity) {
        // Scans the permissions requested in this package's own manifest and stops at the first
        // MANAGE_EXTERNAL_STORAGE match.
        boolean retVal = false;
        PackageManager pm=activity.getPackageManager();
        PackageInfo packageInfo= null;
        try {
            packageInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        assert packageInfo != null;
        for (String s : packageInfo.requestedPermissions) {
            if (s.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Plain OS check with no feature exception, so PHONE on API 29 and above reports its real
     * grant state here.
     */
    public static boolean hasPermissionSdk(Context context, UserPermission permission) {
        return (ContextCompat.checkSelfPermission(context, permission.getManifestPermission()) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Converts each enum to its manifest string and asks the OS with request code 0. The answer
     * arrives in the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(@NonNull Activity activity, @NonNull UserPermission[] permissions) {
        List<String> permissionCollection = new ArrayList<>();
        for (UserPermission permission : permissions) {
            permissionCollection.add(permission.getManifestPermission());
        }
        ActivityCompat.requestPermissions(activity, permissionCollection.toArray(new String[permissionCollection.size()]), 0);
    }

    /**
     * Same as the method above but with a request code the caller chooses, so the result handler
     * can tell requests apart.
     */
    public static void requestPermissions(@NonNull Activity activity, @NonNull UserPermission[] permissions, int requestCode) {
        List<String> permissionCollection = new ArrayList<>();
        for (UserPermission permission : permissions) {
            permissionCollection.add(permission.getManifestPermission());
        }
        ActivityCompat.requestPermissions(activity, permissionCollection.toArray(new String[permissionCollection.size()]), requestCode);
    }

    /**
     * Shows a modal AlertDialog rather than a snackbar, with a single neutral OK button. Pressing
     * it dismisses the dialog and then passes the permissions to
     * PermissionHelper.requestPermissions.
     */
    public static void showPermissionSnackbar(final @NonNull Activity activity, String message, final UserPermission[] permissions, int button) {
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        // The dialog is created before the message and button are set, so both are applied to the
        // AlertDialog itself rather than to the builder.
        AlertDialog alertDialog =builder.create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.common__ok_upper),
                (dialog, which) -> {
                    dialog.dismiss();
                    PermissionHelper.requestPermissions(activity, permissions);
                });
        alertDialog.show();
    }

    /**
     * Builds the dialog but does not show it, so the caller must call show(). Its action dismisses
     * the dialog and then requests the permissions with request code 0.
     */
    public static CustomDialog permissionSnackBar(final @NonNull Activity activity, String message, final UserPermission[] permissions) {
        CustomDialog dialog = new CustomDialog(activity, message);
        dialog.setAction(activity.getString(R.string.common__ok_upper),
                (dialog1, which) -> {
                    dialog1.dismiss();
                    requestPermissions(activity, permissions);
                });
        return dialog;
    }

    public static CustomDialog permissionAlwaysDeniedSnackbar(final @NonNull Activity activity, UserPermission permission) {
        // shouldShowRequestPermissionRationale is false both after the user chose not to be asked
        // again and before the permission was ever requested, so the dialog appears in either
        // case.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getManifestPermission())) {
            // Fills the always-denied text with the permission's display name.
            String message = String.format(activity.getString(R.string.common__permission_always_denied),
                    UserPermission.getPermissionDisplayName(activity, permission));

            final CustomDialog dialog = new CustomDialog(activity, message);
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                    activity.getString(R.string.common__ok_upper),
                    (dialog1, which) -> {
                        dialog1.dismiss();
                        // The OS no longer prompts here, so OK sends the user to the app-details
                        // settings to grant the permission by hand.
                        launchPermissionsForResult(activity);
                    });
            dialog.show();
            return dialog;
        }

        // Null tells the caller that no dialog was shown.
        return null;
    }

    /**
     * True only when the device's default SMS package is this app. Before KitKat there is no
     * default-SMS query, so the answer is false.
     */
    public static boolean isDefaultSmsApp(Context context) {
        if (kitKatAndBeyond()) {
            String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
            return (defaultSmsPackage != null && defaultSmsPackage.equals(context.getPackageName()));
        } else {
            return false;
        }
    }

    /**
     * Adds the permission's enum name to the exclusion set. A name that is already present leaves
     * the set unchanged, but the set is still written back.
     */
    @SuppressLint("ApplySharedPref")
    public static void setExcludedPermission(Context context, UserPermission permission) {
        SharedPreferences prefs = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The stored set is copied because a set returned by getStringSet must not be modified in
        // place. Editing the copy and putting it back is what makes the change persist.
        Set<String> permStr = new HashSet<>(prefs.getStringSet(EXCLUDED_PERMISSIONS_KEY, new HashSet<String>()));
        permStr.add(permission.name());
        // commit writes synchronously, so a later getExcludedPermissions call sees the change at
        // once.
        editor.putStringSet(EXCLUDED_PERMISSIONS_KEY, permStr).commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void removePermissionFromExcluded(Context context, final @NonNull UserPermission permission) {
        SharedPreferences prefs = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> permStr = new HashSet<>(prefs.getStringSet(EXCLUDED_PERMISSIONS_KEY, new HashSet<String>()));
        String name =  permission.name();
        // Storage is written only when the name is present, so removing an absent permission
        // changes nothing.
        if (permStr.contains(name)) {
            permStr.remove(name);
            editor.putStringSet(EXCLUDED_PERMISSIONS_KEY, permStr).commit();
        }
    }

    public static boolean hasTelephony(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static CustomDialog createDialog(Activity activity, String message) {
        return new CustomDialog(activity, message);
    }

    /**
     * Reports whether the currently active network is Wi-Fi, not whether Wi-Fi exists on the
     * device. A missing connectivity service or no active network gives false.
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm != null ? cm.getActiveNetworkInfo() : null;

        return (wifiNetwork != null && wifiNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Click handler that opens the app-details settings for a result.
     */
    public static class AppSettingsClickListener implements View.OnClickListener {
        public final Activity activity;
        public final CustomDialog dialog;

        public AppSettingsClickListener(Activity activity, CustomDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            launchPermissionsForResult(activity);
        }
    }

   /**
    * Opens this app's system details screen. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen
    * out of the back stack and the recents list once the user leaves it, and no result is
    * delivered.
    */
   public static void launchPermissions(@NonNull Context context) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(i);
    }

    /**
     * Opens the same screen as launchPermissions but for a result, which arrives in
     * onActivityResult with LAUNCH_PERMISSION_REQUEST_CODE when the user comes back.
     */
    public static void launchPermissionsForResult(@NonNull Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(i, LAUNCH_PERMISSION_REQUEST_CODE);
    }

    /**
     * Click handler that requests the stored permissions with request code 0.
     */
    public static class RequestPermissionsClickListener implements View.OnClickListener {
        public final Activity activity;
        public final CustomDialog dialog;
        public final UserPermission[] permissions;

        public RequestPermissionsClickListener(Activity activity, CustomDialog dialog, UserPermission[] permissions) {
            this.activity = activity;
            this.dialog = dialog;
            this.permissions = permissions;
        }

        @Override
        public void onClick(View view) {
            requestPermissions(activity, permissions);
        }
    }


}
