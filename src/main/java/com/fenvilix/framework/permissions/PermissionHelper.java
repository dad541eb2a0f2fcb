/*
 * Static helpers for runtime permissions. They work out which permissions a feature still lacks,
 * keep a user-excluded set in shared preferences, request permissions or open the app's system
 * settings page, and show indefinite snackbars whose OK action triggers one of those steps.
 * getRequestPermissions is the core: it takes the permissions a feature declares in
 * FeatureCollection, drops the excluded ones, and keeps those that hasPermission reports as not
 * granted. hasRequiredPermissions is true exactly when that list is empty. The excluded set is
 * stored as enum names under EXCLUDED_PERMISSIONS_KEY and turned back into values with
 * UserPermission.valueOf.
 */
package com.fenvilix.framework.permissions;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.IRequirement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "WeakerAccess"})
public class PermissionHelper
{
    // Request code used by launchPermissionsForResult; onActivityResult must match it to spot the
    // return from the settings screen.
    public static final int LAUNCH_PERMISSION_REQUEST_CODE = 43434;

    public static final String EXCLUDED_PERMISSIONS_KEY = "EXCLUDED_PERMISSIONS";

    // The array follows the set's iteration order, not the order in which permissions were
    // excluded. valueOf throws IllegalArgumentException if a stored name no longer matches a
    // UserPermission constant.
    public static UserPermission[] getExcludedPermissions(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        Set<String> excludedPermissionSet = settings.getStringSet(EXCLUDED_PERMISSIONS_KEY, new HashSet<>());

        if (excludedPermissionSet.isEmpty())
            return new UserPermission[0];

        UserPermission[] permissions = new UserPermission[excludedPermissionSet.size()];
        int i = 0;

        for (String permission : excludedPermissionSet)
        {
            permissions[i] = UserPermission.valueOf(permission);
            i++;
        }

        return permissions;
    }

    // This overload excludes nothing, and it does not read the stored excluded set.
    public static UserPermission[] getRequestPermissions(Context context, String featureName)
    {
        return getRequestPermissions(context, featureName, null);
    }

    // PHONE counts as granted on Android Q and later unless the current feature is the one named
    // here. STORAGE counts as granted on Android 13 (TIRAMISU) and later for every feature. For
    // example, asking for STORAGE on an Android 13 device returns true without any system check;
    // every other case falls through to checkSelfPermission.
    public static boolean hasPermission(Context context, UserPermission requestedPermission)
    {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        if (!settingsAdapter.getCurrentFeature().equals("Battery Analyzer"))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (requestedPermission == UserPermission.PHONE)
                {
                    return true;
                }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (requestedPermission == UserPermission.STORAGE)
            {
                return true;
            }
        }

        return ContextCompat.checkSelfPermission(context, requestedPermission.getManifestPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    // Scans the package's requested permissions and returns true only when MANAGE_EXTERNAL_STORAGE
    // appears among them.
    public static boolean hasPermissionInManifest(Context context)
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;

        try
        {
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        assert packageInfo != null;
        String[] requestedPermissions = packageInfo.requestedPermissions;

        for (String requestedPermission : requestedPermissions)
        {
            if(requestedPermission.equals("android.permission.MANAGE_EXTERNAL_STORAGE"))
            {
                return true;
            }
        }

        return false;
    }

    // Unlike hasPermission, this applies no version or feature special cases; it is always the
    // plain system check.
    public static boolean hasPermissionSdk(Context context, UserPermission requestedPermission)
    {
        return ContextCompat.checkSelfPermission(context, requestedPermission.getManifestPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    // For example, a feature that declares CAMERA and STORAGE, on Android 13 with CAMERA granted,
    // yields an empty list, so this returns true.
    public static boolean hasRequiredPermissions(Context context, String featureName)
    {
        UserPermission[] userPermissions = getRequestPermissions(context, featureName);

        return userPermissions.length == 0;
    }

    public static boolean hasTelephony(Context context)
    {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    // True only when the system's default SMS package equals this app's package; a null default
    // gives false.
    public static boolean isDefaultSmsApp(Context context)
    {
        boolean isDefault = false;
        if (kitKatAndBeyond())
        {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultSmsPackageName != null && defaultSmsPackageName.equals(context.getPackageName()))
            {
                isDefault = true;
            }
        }
        return isDefault;
    }

    // Only an active network of type Wi-Fi counts. A null ConnectivityManager or no active network
    // gives false.
    public static boolean isWifiAvailable(Context context)
    {

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if(connectivityManager != null)
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null &&
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the app's settings page out of the back stack and
    // the recents list once the user leaves it.
    public static void launchPermissions(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    // Same intent as launchPermissions, but the return to the activity arrives in onActivityResult
    // with LAUNCH_PERMISSION_REQUEST_CODE.
    public static void launchPermissionsForResult(Activity activity)
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, LAUNCH_PERMISSION_REQUEST_CODE);
    }

    // Returns null whenever the system says a rationale should be shown.
    // shouldShowRequestPermissionRationale is also false before a permission has ever been
    // requested, so this snackbar only means "always denied" once a request has been refused.
    public static Snackbar permissionAlwaysDeniedSnackbar(Activity activity, UserPermission userPermission)
    {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, userPermission.getManifestPermission()))
        {
            String format = activity.getString(R.string.common__permission_always_denied);
            String permission = UserPermission.getPermissionDisplayName(activity, userPermission);
            // The format string takes the permission's display name as its single argument.
            String message = String.format(format, permission);

            Snackbar snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(activity.getResources().getColor(R.color.snackbar_action_text_color));
            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (textView != null)
            {
                textView.setMaxLines(5);  // show multiple line
            }

            // The OK action opens the app's settings for a result rather than asking again, since
            // the system will not show the request dialog.
            snackbar.setAction(activity.getString(R.string.common__ok_upper), new AppSettingsClickListener(activity, snackbar)).show();
            return snackbar;
        }
        else
            return null;
    }

    // OK runs requestPermissions with the fixed request code 10. The snackbar is returned so the
    // caller can dismiss it, because LENGTH_INDEFINITE never times out.
    public static Snackbar permissionSnackBar(final Activity activity, String message, final UserPermission[] permissions)
    {
        Snackbar snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null)
        {
            textView.setMaxLines(5);  // show multiple line
        }

        snackbar.setAction(activity.getString(R.string.common__ok_upper),
                new RequestPermissionsClickListener(activity, snackbar, permissions)).show();

        return snackbar;
    }

    @SuppressLint({"MutatingSharedPrefs", "ApplySharedPref"})
    public static void removePermissionFromExcluded(Context context, @NonNull UserPermission userPermission)
    {
        SharedPreferences settings = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> excludedPermissionSet = new HashSet<>(settings.getStringSet(EXCLUDED_PERMISSIONS_KEY, new HashSet<String>()));
        String userPermissionName = userPermission.name();

        // The set is committed only when the name was present, so removing a permission that is
        // not excluded writes nothing.
        if (excludedPermissionSet.contains(userPermissionName))
        {
            excludedPermissionSet.remove(userPermissionName);
            // commit() writes synchronously, so a getExcludedPermissions call right after sees the
            // change.
            editor.putStringSet(EXCLUDED_PERMISSIONS_KEY, excludedPermissionSet).commit();
        }
    }

    // Always uses request code 10, so onRequestPermissionsResult must match 10; the three-argument
    // overload takes another code.
    public static void requestPermissions(Activity activity, UserPermission[] userPermissions)
    {
        List<String> permissionList = new ArrayList<>();
        for (UserPermission permission : userPermissions)
        {
            permissionList.add(permission.getManifestPermission());
        }

        String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);

        ActivityCompat.requestPermissions(activity, permissionArray, 10);
    }

    @SuppressLint({"MutatingSharedPrefs", "ApplySharedPref"})
    public static void setExcludedPermission(Context context, UserPermission userPermission)
    {
        SharedPreferences settings = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> excludedPermissionSet = new HashSet<>(settings.getStringSet(EXCLUDED_PERMISSIONS_KEY, new HashSet<String>()));
        // Adding a name that is already present leaves the set unchanged, but the set is still
        // committed.
        excludedPermissionSet.add(userPermission.name());

        editor.putStringSet(EXCLUDED_PERMISSIONS_KEY, excludedPermissionSet).commit();
    }

    // Works like permissionSnackBar but also sets the action color. It returns nothing, so the
    // caller cannot dismiss this indefinite snackbar.
    public static void showPermissionSnackbar(final Activity activity, String message, final UserPermission[] permissions, int actionTextColor)
    {
        Snackbar snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(actionTextColor);
        snackbar.setAction(activity.getString(R.string.common__ok_upper),
            new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PermissionHelper.requestPermissions(activity, permissions);
                }
            });
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null)
        {
            textView.setMaxLines(5);  // show multiple line
        }
        snackbar.show();
    }

    // Excluded entries are matched with equals against each declared permission, and a null array
    // counts as empty. An unknown feature name returns an empty array, so hasRequiredPermissions
    // reports true for it. The result keeps the order in which the feature declares its
    // permissions.
    public static UserPermission[] getRequestPermissions(Context context, String featureName, UserPermission[] excludedPermissions)
    {
        IRequirement feature = FeatureCollection.getInstance(context).getFeature(featureName);

        List<UserPermission> requestedPermissions = new ArrayList<>();

        if (excludedPermissions == null)
            excludedPermissions = new UserPermission[0];

        if (feature != null)
        {
            // Get permissions from feature, then remove any permissions that have already been granted
            for (UserPermission requiredPermission : feature.getUserPermissions())
            {
                boolean isExcluded = false;

                // Find out if permission is excluded
                for (UserPermission excludedPermission : excludedPermissions)
                {
                    if (requiredPermission.equals(excludedPermission))
                    {
                        isExcluded = true;
                        break;
                    }
                }

                if (!isExcluded)
                {
                    if (!hasPermission(context, requiredPermission))
                    {
                        requestedPermissions.add(requiredPermission);
                    }
                }
            }
        }

        return requestedPermissions.toArray(new UserPermission[requestedPermissions.size()]);
    }

    // Same as the two-argument form, except that the given permissions are skipped before the
    // granted check.
    public static boolean hasRequiredPermissions(Context context, String featureName, UserPermission[] excludedPermissions)
    {
        UserPermission[] userPermissions = getRequestPermissions(context, featureName, excludedPermissions);

        return userPermissions.length == 0;
    }

    public static void requestPermissions(Activity activity, UserPermission[] userPermissions, int requestCode)
    {
        List<String> permissionList = new ArrayList<>();
        for (UserPermission permission : userPermissions)
        {
            permissionList.add(permission.getManifestPermission());
        }

        String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);

        ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
    }

    // Returns true unconditionally, so isDefaultSmsApp always queries Telephony.
    public static boolean kitKatAndBeyond()
    {
        return true;
    }

    // Clicking the action requests the stored permissions with request code 10.
    public static class RequestPermissionsClickListener implements View.OnClickListener
    {
        public final Activity activity;
        public final Snackbar snackbar;
        public final UserPermission[] permissions;

        public RequestPermissionsClickListener(Activity snackbarActivity, Snackbar snackbar, UserPermission[] permissions)
        {
            this.activity = snackbarActivity;
            this.snackbar = snackbar;
            this.permissions = permissions;
        }

        @Override
        public void onClick(View view)
        {
            PermissionHelper.requestPermissions(activity, permissions);
        }
    }

    // Clicking the action opens the app's settings page for a result, returned with
    // LAUNCH_PERMISSION_REQUEST_CODE.
    public static class AppSettingsClickListener implements View.OnClickListener
    {
        public final Activity activity;
        public final Snackbar snackbar;

        public AppSettingsClickListener(Activity snackbarActivity, Snackbar snackbar)
        {
            this.activity = snackbarActivity;
            this.snackbar = snackbar;
        }

        @Override
        public void onClick(View view)
        {
            PermissionHelper.launchPermissionsForResult(activity);
        }
    }
}
