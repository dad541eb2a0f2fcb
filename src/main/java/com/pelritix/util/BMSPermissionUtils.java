/*
 * Builds the runtime permission list that a camera-based test must request, based on the test ID
 * and on whether the device runs Android 13 (API 33, TIRAMISU) or later.
 * isPlayStorePolicyTargetChangeRequired performs that API level check and logs the outcome.
 * getCameraPermissionArray calls it to decide whether the external storage read and write
 * permissions join the list. The Context held by the instance is used only as the logging context
 * for LoggerSDK.
 */
package com.pelritix.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pelritix.common.LoggerSDK;

import java.util.ArrayList;
import java.util.Arrays;

public class BMSPermissionUtils {

    /**
     * Supplies the context for the LoggerSDK call in isPlayStorePolicyTargetChangeRequired.
     */
    public Context mContext;
    public static final String TAG = "BMSPermissionUtils";

    public BMSPermissionUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns true when the running SDK level is 33 or higher and false below it, so on API 32 the
     * answer is false. The answer is written to Logcat and to LoggerSDK on every call.
     */
    public boolean isPlayStorePolicyTargetChangeRequired(Context context) {
        // Starts at false, so false is also the answer if the check throws.
        boolean policyChange = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                policyChange = true;
            } else {
                policyChange = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("TARGET_34", "isPermissionChangeRequired " + policyChange);
        Log.e("BMS_JENKINS_BUILD", "isPermissionChangeRequired " + policyChange);
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "isPermissionChangeRequired", "isPermissionChangeRequired " + policyChange);
        return policyChange;
    }

    /**
     * The returned array always starts with CAMERA and holds no duplicates. For example, video
     * test 8008 on API 30 yields CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE,
     * READ_EXTERNAL_STORAGE in that order.
     */
    public String[] getCameraPermissionArray(Context context, int testID) {
        ArrayList<String> cameraPermissionList = new ArrayList<>();
        cameraPermissionList.add(Manifest.permission.CAMERA);
        Log.e("TARGET_34", "getCameraPermissionArray ");
        Log.e("BMS_JENKINS_BUILD", "getCameraPermissionArray ");

        // These five IDs also need audio for recording, and they need storage access only below
        // API 33.
        if (testID == 8008 || testID == 8007 || testID == 8013 || testID == 8014 || testID == 2016) { // video tests
            Log.e("TARGET_34", "getCameraPermissionArray video tests");
            cameraPermissionList.add(Manifest.permission.RECORD_AUDIO);
            if (!isPlayStorePolicyTargetChangeRequired(context)) {
                cameraPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                cameraPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

        } else { // others
            Log.e("TARGET_34", "getCameraPermissionArray camera tests");
            Log.e("BMS_JENKINS_BUILD", "getCameraPermissionArray camera tests");
            // Below API 33, every other test ID gets the storage pair in the else branch.
            if (isPlayStorePolicyTargetChangeRequired(context)) {
                if (testID == 8016 || testID == 8015 || testID == 8009 || testID == 2018) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        cameraPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        cameraPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                } else {
                    Log.e("TARGET_34", "getCameraPermissionArray camera test is " + testID);
                }
            } else {
                cameraPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                cameraPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        for (int i = 0; i < cameraPermissionList.size(); i++) {
            Log.e("BMS_JENKINS_BUILD", "getCameraPermissionArray permission list  i= " + i + " permission " + cameraPermissionList.get(i));
        }

        Object[] listObject = cameraPermissionList.toArray();
        // Copying into a String[] of the same length gives callers a typed array, because
        // toArray() without an argument returns Object[], and casting that to String[] would
        // throw.
        return Arrays.copyOf(listObject, listObject.length, String[].class);
    }
}
