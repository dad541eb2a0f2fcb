/*
 * Static probes that decide whether a device test can run on this device: Google Play Services
 * availability, a telephony radio, screen size, motion sensors, and a home-button rule based on
 * the serial and the manufacturer. Each probe answers false when the hardware or data it needs is
 * missing. IntroLauncher calls isHomeButtonTestSupported before adding the home button test.
 */
package com.fenvilix.healthchecker.ui.plays.launchers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.R;

public class TestLauncherChecker {

    /**
     * Only ConnectionResult.SUCCESS counts; any other status, such as missing, disabled or
     * outdated services, gives false.
     */
    public static boolean hasPlayServices(Context context) {

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();

        int result = api.isGooglePlayServicesAvailable(context);

        return result == ConnectionResult.SUCCESS;
    }

    public static boolean isSimTestSupported(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no telephony radio, so the SIM test is not offered.
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isEarpieceTestSupported(Context context) {
        // A smallest screen width of 600dp or more counts as a tablet; for example, a 600dp tablet
        // with a radio still returns false.
        boolean isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE &&
                !isTablet;
    }

    public static boolean isNetworkDataTestSupported(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isAccelerometerSupported(Context context) {
        PackageManager PM = context.getPackageManager();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Both the declared package feature and an actual default sensor are required; a null
        // SensorManager gives false.
        boolean supported = sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;

        if (PM.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            return supported;
        }
        return false;
    }

    public static boolean isGyroscopeSupported(Context context) {
        PackageManager PM = context.getPackageManager();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        boolean supported = sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;

        if (PM.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            return supported;
        }
        return false;
    }

    public static boolean isMagnetometerSupported(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Unlike the accelerometer and gyroscope probes, this one checks only for a default
        // sensor, not a declared system feature.
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    @SuppressLint("SimpleDateFormat")
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean isHomeButtonTestSupported(Context context) {
        String deviceSerial = DeviceUtils.getDeviceSerial(context);

        // An empty or null serial gives false before any character of it is read below.
        if (TextUtils.isEmpty(deviceSerial)) {
            return false;
        }

        // Huawei phones are rejected only when Play Services report SUCCESS; otherwise the Huawei
        // check is skipped.
        if (hasPlayServices(context)) {
            if (HuaweiServicesCheck.isHuaweiPhone(context)) {
                return false;
            }
        }

        String manufacturer = DeviceUtils.getDeviceManufacturer().toLowerCase();
        if (manufacturer.contains("samsung")) {
            // The fourth serial character decides; J and K need the model checked against a list
            switch ("" + deviceSerial.charAt(3)) {
                case "J":
                case "K":
                    ISettings settings = Hub.getSettings(context);
                    String modelName = DeviceUtils.getDeviceManufacturer() + " " + settings.getMarketingName();
                    // The model string is the manufacturer, a space and the marketing name. Any
                    // blocklist entry contained in it, ignoring case, gives false; if none
                    // matches, the result is true.
                    for (String model : context.getResources().getStringArray(R.array.Samsung_No_HB_devices)) {
                        if (modelName.toLowerCase().contains(model.toLowerCase())) {
                            return false;
                        }
                    }
                    return true;

                case "C":
                case "G":
                case "D":
                case "F":
                case "H":
                    return true;
            }
        } else if (manufacturer.contains("oneplus")) {
            ISettings settings = Hub.getSettings(context);
            String modelName = DeviceUtils.getDeviceManufacturer() + " " + settings.getMarketingName();
            // OnePlus works the other way round: the device must match an entry in the allowlist
            // to be supported.
            for (String model : context.getResources().getStringArray(R.array.OnePlus_HB_devices)) {
                if (modelName.toLowerCase().contains(model.toLowerCase())) {
                    return true;
                }
            }
        }

        // Other manufacturers, Samsung serial letters not listed above, and OnePlus models with no
        // match all end here as unsupported.
        return false;
    }


}
