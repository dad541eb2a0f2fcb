package com.pelritix.util;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MicrophoneInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The engine's helper for its stored preferences (kept in one private SharedPreferences file;
 * registration values are stored encrypted with AES-GCM under a key derived from the app's own
 * package), for device capability checks by test id (PackageManager features, sensors, cameras,
 * telephony, audio) and for the validity checks around registration, battery and configuration.
 * It logs through android.util.Log only, because LoggerSDK itself builds AppUtils.
 */
public class AppUtils {

    public static final String TAG = "AppUtils";

    /**
     * Preference file of the engine.
     */
    public static final String PREF_NAME = "pelritix_sdk_preferences";

    /**
     * Separate file for the child results of the main-screen group test, so that
     * clearAllGroupChildTestResult can drop them all at once.
     */
    public static final String GROUP_CHILD_PREF_NAME = "pelritix_sdk_group_child_results";

    /**
     * Asset holding the engine's default test-suite configuration.
     */
    public static final String DEFAULT_CONFIG_ASSET = "pelritix/default_test_suite.json";

    /**
     * Plain (not encrypted) time in milliseconds at which the stored token max age started.
     */
    public static final String PREF_TOKEN_TIME = "token_time";

    public static final String PREF_DEVICE_UUID = "device_uuid";

    public static final String LOG_DIRECTORY = "sdk_logs";

    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static String sDefaultConfiguration = null;

    public Context mContext;

    public AppUtils(Context context) {
        this.mContext = context;
    }

    // ---------------------------------------------------------------------------------------
    // Stored preferences
    // ---------------------------------------------------------------------------------------

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getPrefInt(String key, int defaultValue) {
        try {
            return getPreferences().getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public void savePrefInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public String getPrefString(String key, String defaultValue) {
        try {
            return getPreferences().getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * A null value removes the key, so later reads give the caller's default.
     */
    public void savePrefString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public boolean getPrefBoolean(String key, boolean defaultValue) {
        try {
            return getPreferences().getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public void savePrefBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public float getPrefFloat(String key, float defaultValue) {
        try {
            return getPreferences().getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public void savePrefFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    // ---------------------------------------------------------------------------------------
    // Encryption of stored registration values
    // ---------------------------------------------------------------------------------------

    private SecretKeySpec getSecretKey() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        String seed = mContext.getPackageName() + "|" + PREF_NAME;
        byte[] key = digest.digest(seed.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Encrypts a value for storage: Base64 of a random 12-byte IV followed by the AES-GCM
     * ciphertext. Returns "NA" when the value is null or encryption fails.
     */
    public String encrypt(String value) {
        if (value == null) {
            return "NA";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed " + e.getMessage());
            return "NA";
        }
    }

    /**
     * Reverses encrypt. Anything that is not a value encrypt produced here (including "NA")
     * gives "NA".
     */
    public String decrypt(String value) {
        if (value == null || value.equals("NA")) {
            return "NA";
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return "NA";
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "NA";
        }
    }

    // ---------------------------------------------------------------------------------------
    // Registration and key checks
    // ---------------------------------------------------------------------------------------

    /**
     * Device id saved by registration, "NA" before.
     */
    public String getSavedDeviceId() {
        return getPrefString("device_id", "NA");
    }

    public String getTransactionID() {
        return getPrefString("transaction_id", "NA");
    }

    /**
     * The device's own id: ANDROID_ID, or a random id created once and kept in the preferences
     * when the platform gives none.
     */
    public String getId() {
        String id = null;
        try {
            id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = null;
        }
        if (StringUtils.isBlank(id)) {
            id = getPrefString(PREF_DEVICE_UUID, "NA");
            if (id.equals("NA")) {
                id = UUID.randomUUID().toString();
                savePrefString(PREF_DEVICE_UUID, id);
            }
        }
        return id;
    }

    /**
     * A 15-digit IMEI whose Luhn check digit matches, or a 14-digit hexadecimal MEID.
     */
    public boolean isValidImei(String imei) {
        if (StringUtils.isBlank(imei)) {
            return false;
        }
        String value = imei.trim();
        if (value.matches("[0-9A-Fa-f]{14}") && !value.matches("[0-9]{14}")) {
            return true;
        }
        if (!value.matches("[0-9]{15}")) {
            return false;
        }
        if (value.matches("0+")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            int digit = value.charAt(14 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2;
                if (digit > 9) {
                    digit = digit - 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * An internal key is the logs key that an internal adopter's configuration named (see
     * checkLogsSupportForInternalAdopter). No other key counts as internal.
     */
    public boolean isInternalkey(String licenseKey) {
        if (StringUtils.isBlank(licenseKey)) {
            return false;
        }
        String internalKey = getPrefString("INTERNAL_LICENSE_KEY", "NA");
        return !internalKey.equals("NA") && internalKey.equals(licenseKey.trim());
    }

    /**
     * True when this key and reference id still need a registration on the cloud: the key is not
     * the internal key, or no reference id was given.
     */
    public boolean isValidKey(String license, String refId) {
        return !isInternalkey(license) || StringUtils.isBlank(refId);
    }

    /**
     * The token stored by the last registration is valid for its max age (seconds) from the time
     * it was stored. A missing or unreadable token counts as expired.
     */
    public boolean isTokenExpired() {
        String maxAgeText = decrypt(getPrefString(LibConstants.TOKEN_MAX_AGE_TIME, "NA"));
        String tokenTimeText = getPrefString(PREF_TOKEN_TIME, "NA");
        if (maxAgeText.equals("NA") || tokenTimeText.equals("NA")) {
            return true;
        }
        try {
            long maxAge = Long.parseLong(maxAgeText.trim());
            long tokenTime = Long.parseLong(tokenTimeText.trim());
            if (maxAge <= 0) {
                return true;
            }
            return System.currentTimeMillis() >= tokenTime + maxAge * 1000L;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * An internal adopter stores its base URL unencrypted (PelriTix.register). When such a URL is
     * stored and the running configuration names a logs key, logs go to that URL with that key
     * (internal_logging 1, ad_type internal). Otherwise internal logging is switched off.
     */
    public void checkLogsSupportForInternalAdopter() {
        String storedBaseUrl = getPrefString("base_url", "NA");
        String logsKey = new JsonUtil().getApiKey(mContext);
        boolean plainBaseUrl = storedBaseUrl.startsWith("https://");
        if (plainBaseUrl && !StringUtils.isBlank(logsKey) && !logsKey.equals("NA")) {
            savePrefString("INTERNAL_LICENSE_KEY", logsKey);
            savePrefInt(LibConstants.KEY_INTERNAL_LOGGING, LibConstants.INTERNAL_LOGS_SUPPORT);
            savePrefInt(LibConstants.AD_TYPE, LibConstants.AD_INTERNAL);
        } else {
            savePrefInt(LibConstants.KEY_INTERNAL_LOGGING, 0);
        }
        Log.d(TAG, "checkLogsSupportForInternalAdopter internal_logging " + getPrefInt(LibConstants.KEY_INTERNAL_LOGGING, 0));
    }

    // ---------------------------------------------------------------------------------------
    // Configuration
    // ---------------------------------------------------------------------------------------

    /**
     * The engine's default test-suite configuration from the assets, read once per process.
     * Null when the asset cannot be read.
     */
    public String readConfigFile() {
        if (sDefaultConfiguration == null) {
            sDefaultConfiguration = loadDefaultConfiguration();
        }
        return sDefaultConfiguration;
    }

    /**
     * Reads the default configuration from the assets again.
     */
    public String reloadConfigFile() {
        sDefaultConfiguration = loadDefaultConfiguration();
        return sDefaultConfiguration;
    }

    private String loadDefaultConfiguration() {
        InputStream inputStream = null;
        try {
            inputStream = mContext.getAssets().open(DEFAULT_CONFIG_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "readConfigFile " + e.getMessage());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Sets one value, addressed by a JsonPath, in the stored "test_suite" and saves it back. A
     * path ending in a plain key adds the key when it is missing.
     */
    public void updateJsonConfig(String path, Object value) {
        String testSuite = getPrefString(LibConstants.TEST_SUITE, "NA");
        if (testSuite == null || testSuite.equals("NA") || path == null) {
            return;
        }
        try {
            DocumentContext document = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            Matcher matcher = Pattern.compile("^(.*)\\.([A-Za-z_][A-Za-z0-9_\\-]*)$").matcher(path);
            if (matcher.matches() && !matcher.group(1).endsWith(".")) {
                document.put(matcher.group(1), matcher.group(2), value);
            } else {
                document.set(path, value);
            }
            savePrefString(LibConstants.TEST_SUITE, document.jsonString());
        } catch (Exception e) {
            Log.e(TAG, "updateJsonConfig " + path + " " + e.getMessage());
        }
    }

    private Object readStoredSuite(String path) {
        String testSuite = getPrefString(LibConstants.TEST_SUITE, "NA");
        if (testSuite == null || testSuite.equals("NA")) {
            testSuite = new JsonUtil().getTestSuite(mContext);
        }
        if (testSuite == null || testSuite.equals("NA")) {
            return null;
        }
        try {
            Object value = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite).read(path);
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                return list.isEmpty() ? null : list.get(0);
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether a stress child test is switched on at the given path of the stored suite: true for
     * a true flag, a non-zero number or a present child object.
     */
    public boolean getStressTestChildTestConfiguartion(String path) {
        Object value = readStoredSuite(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return value instanceof Map;
    }

    /**
     * Battery capacity (mAh) configured for the stress test, 0 when none is configured.
     */
    public int getStressBatteryCapacity(Context context, int testId) {
        Object value = readStoredSuite(new SDKTestConfigConstant().getStressBatteryCapacityConfigurationPath(testId));
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * Number of batteries configured for the stress test, 0 when none is configured.
     */
    public int getStressNumberOfBattery(Context context, int testId) {
        Object value = readStoredSuite(new SDKTestConfigConstant().getStressNumberOfBatteryConfigurationPath(testId));
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public ArrayList<Integer> getTestIds(String testJson) {
        try {
            return new JsonUtil().getTestIds(mContext, testJson);
        } catch (Exception e) {
            Log.e(TAG, "getTestIds " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public ArrayList<Integer> getSupportedTestIds(String testJson) {
        try {
            return new JsonUtil().getSupportedTestIds(mContext, testJson);
        } catch (Exception e) {
            Log.e(TAG, "getSupportedTestIds " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public ArrayList<Integer> getWatchSupportedTestIds(String testJson) {
        try {
            return new JsonUtil().getWatchSupportedTestIds(mContext, testJson);
        } catch (Exception e) {
            Log.e(TAG, "getWatchSupportedTestIds " + e.getMessage());
            return new ArrayList<>();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Results of the children of the main-screen group test
    // ---------------------------------------------------------------------------------------

    private SharedPreferences getGroupChildPreferences() {
        return mContext.getSharedPreferences(GROUP_CHILD_PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveGroupChildTestResult(Result result, int testId) {
        if (result == null) {
            return;
        }
        JSONObject json = result.toJSON();
        if (json != null) {
            getGroupChildPreferences().edit().putString(String.valueOf(testId), json.toString()).apply();
        }
    }

    /**
     * The stored child result, or null when none is stored or it cannot be read.
     */
    public Result getResultForGroupChildTest(int testId) {
        String json = getGroupChildPreferences().getString(String.valueOf(testId), null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Result.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A stored child result counts when it passed or failed (1 or 0), or carries reason 115 or
     * 105, the same rule the group container applies to its own result.
     */
    public boolean isValidResultPresentForGroupChildTest(int testId) {
        Result result = getResultForGroupChildTest(testId);
        return result != null && (result.getTestResult() == 1 || result.getTestResult() == 0
                || result.getReasonCode() == 115 || result.getReasonCode() == 105);
    }

    public void clearAllGroupChildTestResult() {
        getGroupChildPreferences().edit().clear().apply();
    }

    // ---------------------------------------------------------------------------------------
    // Device
    // ---------------------------------------------------------------------------------------

    public String getMake() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * Maker and model as a reader would name the device, for example "Google Pixel 7".
     */
    public String getMarketName() {
        String make = getMake().trim();
        String model = getModel().trim();
        if (make.isEmpty()) {
            return model;
        }
        if (model.toLowerCase(Locale.ROOT).startsWith(make.toLowerCase(Locale.ROOT))) {
            return model;
        }
        return Character.toUpperCase(make.charAt(0)) + make.substring(1) + " " + model;
    }

    public boolean isWatchDevice(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isFlightModeON(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public boolean isNetworkConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return true;
            }
            // Networks that report no capabilities, or none for internet, are judged by their
            // connection state.
            android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Mobile data is switched on (or a cellular network is active).
     */
    public boolean isMobileNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.isDataEnabled();
            }
        } catch (Exception ignored) {
        }
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    public boolean isLocationServiceEnabled(LocationManager locationManager) {
        if (locationManager == null) {
            return false;
        }
        try {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isGpsProviderEnabled(LocationManager locationManager) {
        if (locationManager == null) {
            return false;
        }
        try {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * From Android 10 apps can no longer switch Wi-Fi themselves.
     */
    public boolean isWifiAutoONOFFSupported(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * From Android 13 apps can no longer switch Bluetooth themselves; on 12 they need the
     * BLUETOOTH_CONNECT permission.
     */
    public boolean isBluetoothAutoONOFFSupported(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isNfcEnabled() {
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
            return adapter != null && adapter.isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isGooglePlayServicesAvailable(Context context) {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isGMS() {
        return isGooglePlayServicesAvailable(mContext);
    }

    /**
     * Huawei Mobile Services without Google Play services. Models whose HMS check is known to
     * answer wrongly are taken as not HMS.
     */
    public boolean isHMS() {
        if (LibConstants.list_of_hms_api_wrong_value_devices.contains(getModel())) {
            return false;
        }
        boolean hmsCore = isPackageInstalled("com.huawei.hwid") || isPackageInstalled("com.huawei.hms");
        return hmsCore && !isGooglePlayServicesAvailable(mContext);
    }

    private boolean isPackageInstalled(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the quick-check background tests in parallel only on devices with at least four cores
     * and Android 8 or later.
     */
    public boolean isParallelSupported() {
        return Runtime.getRuntime().availableProcessors() >= 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isMyServiceRunning " + e.getMessage());
        }
        return false;
    }

    /**
     * Reads the power settings that affect long tests (battery saver, battery optimisation,
     * brightness mode) and logs them.
     */
    public JSONObject getUserPowerSettings() {
        JSONObject settings = new JSONObject();
        try {
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                settings.put("power_save_mode", powerManager.isPowerSaveMode());
                settings.put("ignoring_battery_optimizations", powerManager.isIgnoringBatteryOptimizations(mContext.getPackageName()));
            }
            settings.put("screen_brightness_mode", Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        } catch (Exception e) {
            Log.e(TAG, "getUserPowerSettings " + e.getMessage());
        }
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getUserPowerSettings", settings.toString());
        return settings;
    }

    public void logAllAvailableSensors(Context context) {
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
                builder.append(sensor.getType()).append(':').append(sensor.getName()).append("; ");
            }
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "logAllAvailableSensors", builder.toString());
        } catch (Exception e) {
            Log.e(TAG, "logAllAvailableSensors " + e.getMessage());
        }
    }

    /**
     * Formats seconds as MM:SS, or HH:MM:SS from one hour up.
     */
    public String getDurationString(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, rest);
    }

    // ---------------------------------------------------------------------------------------
    // Battery
    // ---------------------------------------------------------------------------------------

    private Intent getBatteryStatus(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Battery charge in percent, -1 when unknown.
     */
    public int getBatteryLevel(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        if (batteryStatus == null) {
            return -1;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0) {
            return -1;
        }
        if (scale <= 0) {
            return level;
        }
        return level * 100 / scale;
    }

    /**
     * Charging, or full while plugged in.
     */
    public boolean isCharging(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        if (batteryStatus == null) {
            return false;
        }
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Enough charge for the camera tests: at least the configured "cameraBatteryLevel" when the
     * configuration gives a valid one (1 to 100), more than 15 percent otherwise.
     */
    public boolean isBatteryLevelValid() {
        int level = getBatteryLevel(mContext);
        if (level < 0) {
            return false;
        }
        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isValidBatteryLevel(mContext)) {
            try {
                return level >= jsonUtil.getBatteryLevel(mContext);
            } catch (Exception ignored) {
            }
        }
        return level > 15;
    }

    /**
     * Designed battery capacity in mAh from the platform power profile; when that is missing, an
     * estimate from the charge counter and the current charge. 0 when neither is known.
     */
    public double fetchBatteryDesignedCapacity() {
        double capacity = 0.0;
        try {
            Class<?> powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object powerProfile = powerProfileClass.getConstructor(Context.class).newInstance(mContext);
            capacity = (double) powerProfileClass.getMethod("getAveragePower", String.class).invoke(powerProfile, "battery.capacity");
        } catch (Throwable e) {
            capacity = 0.0;
        }
        if (capacity <= 0) {
            try {
                BatteryManager batteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
                if (batteryManager != null) {
                    int chargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                    int percent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    if (chargeCounter > 0 && percent > 0 && percent != Integer.MIN_VALUE) {
                        capacity = (chargeCounter / 1000.0) * 100.0 / percent;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return capacity;
    }

    // ---------------------------------------------------------------------------------------
    // Audio
    // ---------------------------------------------------------------------------------------

    /**
     * A wired or USB headset or headphones is connected.
     */
    public boolean isHeadphoneConnected() {
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return false;
            }
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS | AudioManager.GET_DEVICES_INPUTS)) {
                int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || type == AudioDeviceInfo.TYPE_USB_HEADSET
                        || type == AudioDeviceInfo.TYPE_USB_DEVICE
                        || type == AudioDeviceInfo.TYPE_USB_ACCESSORY) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isHeadphoneConnected " + e.getMessage());
        }
        return false;
    }

    /**
     * Sets the music stream to the given percentage of its maximum.
     */
    public void setApplicationVolumeLevel(int percentage) {
        setApplicationVolumeLevel(AudioManager.STREAM_MUSIC, percentage);
    }

    /**
     * Sets the given stream to the given percentage (0 to 100) of its maximum, without UI.
     */
    public void setApplicationVolumeLevel(int streamType, int percentage) {
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
            int bounded = Math.max(0, Math.min(100, percentage));
            int maxVolume = audioManager.getStreamMaxVolume(streamType);
            audioManager.setStreamVolume(streamType, maxVolume * bounded / 100, 0);
        } catch (Exception e) {
            Log.e(TAG, "setApplicationVolumeLevel " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Telephony
    // ---------------------------------------------------------------------------------------

    private static boolean isSecondSimTest(int testId) {
        return testId == 1005 || testId == 1008;
    }

    /**
     * The device takes SIM cards: it has telephony and is not a model known to have none.
     */
    public boolean isSimSupportedOnDevice(int testId) {
        if (LibConstants.list_of_sim_not_supported_devices_with_models.contains(getModel())
                || LibConstants.list_of_sim_not_supported_devices_with_market_name.contains(LibConstants.DEVICE_MARKET_NAME)) {
            return false;
        }
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * A usable card (ready, or waiting for its PIN or PUK) is in the slot the test uses: the
     * second slot for 1005 and 1008, the first otherwise.
     */
    public boolean isSimPresent(int testId) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return false;
            }
            int state;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int slot = isSecondSimTest(testId) ? 1 : 0;
                if (slot >= getPhoneCount(telephonyManager)) {
                    return false;
                }
                state = telephonyManager.getSimState(slot);
            } else {
                if (isSecondSimTest(testId)) {
                    return false;
                }
                state = telephonyManager.getSimState();
            }
            return state == TelephonyManager.SIM_STATE_READY
                    || state == TelephonyManager.SIM_STATE_PIN_REQUIRED
                    || state == TelephonyManager.SIM_STATE_PUK_REQUIRED;
        } catch (Exception e) {
            Log.e(TAG, "isSimPresent " + e.getMessage());
            return false;
        }
    }

    private int getPhoneCount(TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return telephonyManager.getActiveModemCount();
        }
        return telephonyManager.getPhoneCount();
    }

    // ---------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------

    private static File getMediaDirectory(Context context) {
        File directory = context.getExternalFilesDir(null);
        if (directory == null) {
            directory = context.getFilesDir();
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * The File for a test's output in the app's own media folder. The file itself is not
     * created, so exists() tells whether an earlier run wrote it.
     */
    public File createFile(String fileName) {
        return new File(getMediaDirectory(mContext), fileName);
    }

    /**
     * Folder of the engine's log batch files.
     */
    public File getLogFileDir() {
        File directory = new File(mContext.getFilesDir(), LOG_DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Creates (if needed) and returns a log batch file in getLogFileDir.
     */
    public File createLogFile(String fileName) {
        File file = new File(getLogFileDir(), fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            Log.e(TAG, "createLogFile " + e.getMessage());
        }
        return file;
    }

    /**
     * The app's folder on a removable SD card, or null when no card is mounted.
     */
    public String getSdCardPath() {
        try {
            File[] directories = mContext.getExternalFilesDirs(null);
            for (File directory : directories) {
                if (directory != null && Environment.isExternalStorageRemovable(directory)
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(directory))) {
                    return directory.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSdCardPath " + e.getMessage());
        }
        return null;
    }

    /**
     * Folder the screen-crack images are downloaded to.
     */
    public static String getBaseDownloadPath(Context context) {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    public String getImagePreviewPath(Context context) {
        return getBaseDownloadPath(context) + LibConstants.downloadPath;
    }

    public static String getImagePreviewHeatmapPath(Context context) {
        return getBaseDownloadPath(context) + LibConstants.downloadPathHeatmap;
    }

    public static String getImagePreviewEnhancePath(Context context) {
        return getBaseDownloadPath(context) + LibConstants.downloadPathEnhanced;
    }

    /**
     * The heatmap and enhanced images of the last screen-crack check are on disk.
     */
    public boolean hasImageData(Context context) {
        File heatmap = new File(getImagePreviewHeatmapPath(context));
        File enhanced = new File(getImagePreviewEnhancePath(context));
        return heatmap.exists() && heatmap.length() > 0 && enhanced.exists() && enhanced.length() > 0;
    }

    // ---------------------------------------------------------------------------------------
    // Capability by test id
    // ---------------------------------------------------------------------------------------

    private boolean hasFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    private boolean hasSensor(Context context, int type) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(type) != null;
    }

    private boolean isModelIn(List<String> models) {
        return models.contains(getModel());
    }

    private boolean isFoldable(Context context) {
        if (isModelIn(LibConstants.list_of_fold_supported_devices)) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasSensor(context, Sensor.TYPE_HINGE_ANGLE);
    }

    /**
     * Camera ids by lens facing (CameraCharacteristics.LENS_FACING_*).
     */
    private List<String> getCameraIds(Context context, int facing) {
        List<String> ids = new ArrayList<>();
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) {
                return ids;
            }
            for (String id : cameraManager.getCameraIdList()) {
                Integer lensFacing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != null && lensFacing == facing) {
                    ids.add(id);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getCameraIds " + e.getMessage());
        }
        return ids;
    }

    private int getCameraCount(Context context) {
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            return cameraManager == null ? 0 : cameraManager.getCameraIdList().length;
        } catch (Exception e) {
            return 0;
        }
    }

    private boolean hasCameraId(Context context, String cameraId) {
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) {
                return false;
            }
            for (String id : cameraManager.getCameraIdList()) {
                if (id.equals(cameraId)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private boolean hasBackCamera(Context context) {
        return hasFeature(context, PackageManager.FEATURE_CAMERA)
                || !getCameraIds(context, CameraCharacteristics.LENS_FACING_BACK).isEmpty();
    }

    private boolean hasFrontCamera(Context context) {
        return hasFeature(context, PackageManager.FEATURE_CAMERA_FRONT)
                || !getCameraIds(context, CameraCharacteristics.LENS_FACING_FRONT).isEmpty();
    }

    private boolean hasFrontFlash(Context context) {
        if (isModelIn(LibConstants.list_of_front_flash_not_supported_devices)) {
            return false;
        }
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : getCameraIds(context, CameraCharacteristics.LENS_FACING_FRONT)) {
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flash != null && flash) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private boolean hasAudioDevice(Context context, int type) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return false;
            }
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS | AudioManager.GET_DEVICES_INPUTS)) {
                if (device.getType() == type) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private boolean hasMicrophone(Context context) {
        return hasFeature(context, PackageManager.FEATURE_MICROPHONE);
    }

    private boolean hasLoudspeaker(Context context) {
        return hasAudioDevice(context, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
                || hasFeature(context, PackageManager.FEATURE_AUDIO_OUTPUT);
    }

    private boolean hasEarpiece(Context context) {
        return hasAudioDevice(context, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
                || hasFeature(context, PackageManager.FEATURE_TELEPHONY);
    }

    private boolean hasSeveralMicrophones(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    int builtIn = 0;
                    for (MicrophoneInfo microphone : audioManager.getMicrophones()) {
                        if (microphone.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                            builtIn++;
                        }
                    }
                    return builtIn >= 2;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private boolean hasSPen(Context context) {
        return hasFeature(context, "com.sec.feature.spen_usp");
    }

    private boolean hasVibrator(Context context) {
        if (isModelIn(LibConstants.list_of_vibration_not_supported_devices_with_models)
                || LibConstants.list_of_vibration_not_supported_devices_with_market_name.contains(LibConstants.DEVICE_MARKET_NAME)) {
            return false;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    private boolean hasTelephony(Context context) {
        return isSimSupportedOnDevice(0);
    }

    private boolean hasTwoSimSlots(Context context) {
        if (!hasTelephony(context)) {
            return false;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager != null && getPhoneCount(telephonyManager) >= 2;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the device has the hardware the test with this id checks. Ids without a test
     * container (3008, 3012, 4007, 8017, 8020, 8021) and unknown ids are unsupported.
     */
    public boolean isFeatureSupportedOnDevice(Context context, int testId) {
        if (context == null) {
            context = mContext;
        }
        try {
            // Main-screen tests of foldables (2009 to 2022) and their group 30001.
            if (testId == 30001 || LibConstants.list_of_fold_group_supported_test.contains(testId)) {
                if (!isFoldable(context)) {
                    return false;
                }
                if (testId == 2011 || testId == 2014 || testId == 2015 || testId == 2016
                        || testId == 2017 || testId == 2018 || testId == 2019) {
                    return hasFrontCamera(context);
                }
                return true;
            }
            // Per-lens back camera tests: 8051 + (lens - 1) * 3 + mode.
            if (testId >= 8051 && testId <= 8071) {
                int lens = (testId - 8051) / 3 + 1;
                return getCameraIds(context, CameraCharacteristics.LENS_FACING_BACK).size() >= lens;
            }
            // Per-lens front camera tests: 8076 + (lens - 1) * 3 + mode.
            if (testId >= 8076 && testId <= 8087) {
                int lens = (testId - 8076) / 3 + 1;
                return getCameraIds(context, CameraCharacteristics.LENS_FACING_FRONT).size() >= lens;
            }
            // Camera-id tests: 8089 + camera id.
            if (testId >= 8089 && testId <= 8096) {
                return hasCameraId(context, String.valueOf(testId - 8089));
            }
            switch (testId) {
                case 1001:
                    return hasFeature(context, PackageManager.FEATURE_WIFI);
                case 1002:
                    return hasFeature(context, PackageManager.FEATURE_BLUETOOTH);
                case 1003:
                case 1004:
                case 1006:
                    return hasTelephony(context);
                case 1005:
                case 1008:
                    return hasTwoSimSlots(context);
                case 1007:
                    return hasFeature(context, PackageManager.FEATURE_NFC);

                case 2001:
                case 2005:
                    return hasFeature(context, PackageManager.FEATURE_TOUCHSCREEN);
                case 2004:
                    return hasFeature(context, PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
                case 2002:
                case 2051:
                case 2052:
                case 2053:
                case 2054:
                case 2055:
                case 20151:
                case 20152:
                case 20153:
                case 20154:
                case 20155:
                    return hasFrontCamera(context);
                case 2003:
                case 2006:
                case 2007:
                    return true;
                case 2008:
                case 2061:
                case 2062:
                case 2063:
                    return hasSPen(context);
                case 2013:
                    return hasBackCamera(context);

                case 3001:
                    return hasSensor(context, Sensor.TYPE_ACCELEROMETER);
                case 3002:
                    return hasSensor(context, Sensor.TYPE_PROXIMITY);
                case 3003:
                    return !isModelIn(LibConstants.list_of_compass_not_supported_devices)
                            && hasSensor(context, Sensor.TYPE_MAGNETIC_FIELD)
                            && hasSensor(context, Sensor.TYPE_ACCELEROMETER);
                case 3004:
                    return !isModelIn(LibConstants.list_of_light_sensor_not_supported_devices_with_models)
                            && !LibConstants.list_of_light_sensor_not_supported_devices_with_market_name.contains(LibConstants.DEVICE_MARKET_NAME)
                            && hasSensor(context, Sensor.TYPE_LIGHT);
                case 3005:
                    return hasSensor(context, Sensor.TYPE_GYROSCOPE);
                case 3006:
                    return hasSensor(context, Sensor.TYPE_MAGNETIC_FIELD);
                case 3007:
                    return hasSensor(context, Sensor.TYPE_PRESSURE);
                case 3009:
                case 3019:
                    return isModelIn(LibConstants.list_of_face_id_supported_devices)
                            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasFeature(context, PackageManager.FEATURE_FACE));
                case 3010:
                case 3017:
                    return hasFeature(context, PackageManager.FEATURE_FINGERPRINT);
                case 3011:
                    return hasFeature(context, PackageManager.FEATURE_CONSUMER_IR);
                case 3013:
                    return hasSensor(context, Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED)
                            || hasSensor(context, Sensor.TYPE_MAGNETIC_FIELD);
                case 3014:
                    return hasSensor(context, Sensor.TYPE_HEART_RATE);
                case 3015:
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasFeature(context, PackageManager.FEATURE_IRIS);

                case 4001:
                case 4003:
                case 4004:
                case 4006:
                case 4009:
                case 4010:
                case 4011:
                    return true;
                case 4002:
                    return !isModelIn(LibConstants.list_of_watch_devices_back_key_not_supported);
                case 4005:
                    return !isWatchDevice(context);
                case 4008:
                    return hasVibrator(context);
                case 4012:
                    return hasSensor(context, Sensor.TYPE_ACCELEROMETER);
                case 4013:
                    return !isWatchDevice(context);
                case 4014:
                    return hasFeature(context, PackageManager.FEATURE_USB_HOST);

                case 5001:
                    return hasEarpiece(context);
                case 5002:
                    return !isWatchDevice(context);
                case 5003:
                case 5051:
                case 5052:
                    return hasMicrophone(context) && hasLoudspeaker(context);
                case 5004:
                case 5005:
                case 5007:
                    return hasMicrophone(context);
                case 5006:
                case 5009:
                    return hasLoudspeaker(context);
                case 5008:
                    return hasSeveralMicrophones(context);
                case 5015:
                    return LibConstants.list_of_top_speaker_supported_makes.contains(getMake().toLowerCase(Locale.ROOT))
                            && !isModelIn(LibConstants.list_of_top_speaker_not_supported_devices);
                case 5016:
                    return LibConstants.list_of_auto_receiver_supported_makes.contains(getMake().toLowerCase(Locale.ROOT))
                            && hasEarpiece(context);

                case 6001:
                    return true;
                case 6002: {
                    Intent batteryStatus = getBatteryStatus(context);
                    return batteryStatus != null && batteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true)
                            && batteryStatus.hasExtra(BatteryManager.EXTRA_TEMPERATURE);
                }
                case 6003:
                    return isModelIn(LibConstants.list_of_wireless_supported_devices);

                case 7001:
                    return hasFeature(context, PackageManager.FEATURE_LOCATION_GPS)
                            && hasFeature(context, PackageManager.FEATURE_LOCATION_NETWORK);
                case 7002:
                case 7003:
                    return hasFeature(context, PackageManager.FEATURE_LOCATION_GPS);

                case 8001:
                case 8003:
                case 8007:
                case 8010:
                case 8013:
                case 8015:
                case 20002:
                    return hasBackCamera(context);
                case 8002:
                case 8004:
                case 8008:
                case 8011:
                case 8014:
                case 8016:
                    return hasFrontCamera(context);
                case 8005:
                    return hasFeature(context, PackageManager.FEATURE_CAMERA_FLASH);
                case 8006:
                    return hasFrontFlash(context);
                case 8009:
                    return getCameraCount(context) >= 2;
                case 8012:
                    return hasFeature(context, PackageManager.FEATURE_CAMERA_AUTOFOCUS);
                case 8018:
                case 8019:
                    return hasBackCamera(context) && hasFrontCamera(context);
                case 8022:
                    return getCameraCount(context) >= 2
                            && !isModelIn(LibConstants.list_of_singlescreen_multicamera_not_supported_devices_with_models);

                case 9001:
                case 9051:
                case 9052:
                case 9053:
                case 10001:
                case 10002:
                case 10003:
                    return true;
                case 20001:
                    return hasFeature(context, PackageManager.FEATURE_TOUCHSCREEN)
                            && hasMicrophone(context) && hasLoudspeaker(context);
                default:
                    return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "isFeatureSupportedOnDevice " + testId + " " + e.getMessage());
            return false;
        }
    }
}
