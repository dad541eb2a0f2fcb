/*
 * Checks Android runtime permissions and reports the outcome through a RequestPermissionListener.
 * requestPermission stores the activity, request code and listener. It then calls onSuccess at
 * once when nothing is missing, or asks the system for only the missing permissions. The answer
 * arrives only when the host activity forwards its own onRequestPermissionsResult to this object,
 * which then calls onSuccess or onFailed. The isPermissionGranted overloads run the same check
 * without prompting.
 */
package com.pelritix.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class SDKPermissionHandler {
    public static final String TAG = "SDKPermissionHandler";

    /**
     * The activity used for checks and requests. requestPermission and
     * isPermissionGranted(Activity, String[]) both overwrite it, so the single-permission check
     * uses whichever activity was stored last.
     */
    public Activity mActivity;
    /**
     * Compared with the incoming code in onRequestPermissionsResult to recognise this handler's
     * request.
     */
    public int mRequestCode;
    public RequestPermissionListener mRequestPermissionListener;

    public SDKPermissionHandler() {
    }

    public void requestPermission(Activity activity, @NonNull String[] permissions, int requestCode, RequestPermissionListener requestPermissionListener) {
        mActivity = activity;
        mRequestCode = requestCode;
        mRequestPermissionListener = requestPermissionListener;

        if (!needRequestRuntimePermissions()) {
            mRequestPermissionListener.onSuccess();
        } else {
            requestUnGrantedPermissions(permissions, requestCode);
        }
    }

    /**
     * Behaves like the Activity overload, but the context is cast, so a context that is not an
     * Activity throws ClassCastException.
     */
    public void requestPermission(Context context, @NonNull String[] permissions, int requestCode, RequestPermissionListener requestPermissionListener) {
        mActivity = (Activity) context;
        mRequestCode = requestCode;
        mRequestPermissionListener = requestPermissionListener;

        if (!needRequestRuntimePermissions()) {
            mRequestPermissionListener.onSuccess();
        } else {
            requestUnGrantedPermissions(permissions, requestCode);
        }
    }

    /**
     * Always returns true, so every request goes through the per-permission check.
     */
    public final boolean needRequestRuntimePermissions() {
        return true;
    }

    public final void requestUnGrantedPermissions(String[] permissions, int requestCode) {
        String[] unGrantedPermissions = findUnGrantedPermissions(permissions);
        if (unGrantedPermissions.length == 0) {
            // if permission is already all granted, no need to request them
            mRequestPermissionListener.onSuccess();
        } else {
            // request runtime permission to grant
            for (int i = 0; i < unGrantedPermissions.length; i++) {
                Log.e("TARGET_34", "ungranted permission " + unGrantedPermissions[i]);
            }

            ActivityCompat.requestPermissions(mActivity, unGrantedPermissions, requestCode);
        }
    }

    /**
     * Checks against the stored mActivity, so one of the activity-setting calls must run first.
     */
    public final boolean isPermissionGranted(String permissionString) {
        if (ContextCompat.checkSelfPermission(mActivity, permissionString) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public boolean isPermissionGranted(Context context, String permissionString) {
        if (ContextCompat.checkSelfPermission(context, permissionString) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Also replaces mActivity as a side effect. Returns true only when every listed permission is
     * granted, and also for an empty array.
     */
    public boolean isPermissionGranted(Activity activity, String[] permissions) {
        mActivity = activity;

        String[] unGrantedPermissions = findUnGrantedPermissions(permissions);
        if (unGrantedPermissions.length == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPermissionGranted(Context context, String[] permissions) {
        String[] unGrantedPermissions = findUnGrantedPermissions(context, permissions);
        if (unGrantedPermissions.length == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps input order: for [A, B] with only A granted, the result is [B].
     */
    public final String[] findUnGrantedPermissions(Context context, String[] permissions) {
        List<String> unGrantedPermissionList = new ArrayList<>();

        for (String per : permissions) {
            if (!isPermissionGranted(context, per)) {
                unGrantedPermissionList.add(per);
            }
        }

        String[] unGrantedPermissions = new String[unGrantedPermissionList.size()];
        unGrantedPermissions = unGrantedPermissionList.toArray(unGrantedPermissions);

        return unGrantedPermissions;
    }

    public final String[] findUnGrantedPermissions(String[] permissions) {
        List<String> unGrantedPermissionList = new ArrayList<>();

        for (String per : permissions) {
            if (!isPermissionGranted(per)) {
                unGrantedPermissionList.add(per);
            }
        }

        String[] unGrantedPermissions = new String[unGrantedPermissionList.size()];
        unGrantedPermissions = unGrantedPermissionList.toArray(unGrantedPermissions);

        return unGrantedPermissions;
    }

    /**
     * One denied result is enough for onFailed, and an empty result array also counts as failure.
     * Other request codes are ignored, except 212, which gets the same handling and the same
     * stored listener, so a listener must already be set.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == mRequestCode) {
            if (grantResults.length > 0) {
                for (int g : grantResults) {
                    if (g != PackageManager.PERMISSION_GRANTED) {
                        mRequestPermissionListener.onFailed();
                        return;
                    }
                }

                // all permission was granted
                mRequestPermissionListener.onSuccess();
            } else {
                // permission was not granted
                mRequestPermissionListener.onFailed();
            }
        } else if (requestCode == 212) {
            if (grantResults.length > 0) {
                for (int g : grantResults) {
                    if (g != PackageManager.PERMISSION_GRANTED) {
                        mRequestPermissionListener.onFailed();
                        return;
                    }
                }

                // all permission was granted
                mRequestPermissionListener.onSuccess();
            } else {
                // permission was not granted
                mRequestPermissionListener.onFailed();
            }
        }
    }
}
