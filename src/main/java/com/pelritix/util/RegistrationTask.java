package com.pelritix.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.util.cloudcommunication.CloudCommunicationConstant;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Registers the device with the engine's cloud, or renews its licence token, off the main thread.
 * <ul>
 * <li>"register_asset": POST {base}/api/asset/register-asset (gives blancco_asset_id), then
 * POST {base}/api/consume-feature-license (gives journey_id and max_age).</li>
 * <li>"consume_feature": only the second call, for the asset already stored.</li>
 * </ul>
 * The licence key goes in the LICENSE_KEY header. What the cloud returns is stored encrypted
 * through AppUtils. The listener gets Object[]{code, payload}: 200 with the default configuration,
 * or a reason code with an Exception.
 */
public class RegistrationTask extends AsyncTask<Void, Void, Object[]> {

    public static final String TAG = "RegistrationTask";

    /**
     * feature_id sent to consume-feature-license for this engine.
     */
    public static final String FEATURE_ID = "usdk";

    public static final int TIMEOUT_MS = 60000;

    /**
     * Receives the outcome on the main thread.
     */
    public interface RegistrationTaskListener {
        void OnCompleteRegistration(Object[] result);
    }

    public Context mContext;
    public String mLicenseKey;
    public String mAssetId;
    public String mDeviceId;
    public RegistrationTaskListener mListener;
    public String mBaseURL;
    public String mRequestType;

    public RegistrationTask(Context context, String licenseKey, String assetId, String deviceId,
                            RegistrationTaskListener listener, String baseURL, String requestType) {
        this.mContext = context;
        this.mLicenseKey = licenseKey;
        this.mAssetId = assetId;
        this.mDeviceId = deviceId;
        this.mListener = listener;
        this.mBaseURL = baseURL;
        this.mRequestType = requestType;
    }

    /**
     * The value given, or, when it is blank or is the stored (encrypted) value itself, the stored
     * value decrypted.
     */
    private String resolve(AppUtils appUtils, String given, String prefKey) {
        String stored = appUtils.getPrefString(prefKey, "NA");
        if (StringUtils.isBlank(given) || given.equals(stored)) {
            String decrypted = appUtils.decrypt(stored);
            if (!decrypted.equals("NA")) {
                return decrypted;
            }
            // An internal adopter stores its base URL unencrypted.
            return StringUtils.isBlank(given) ? "NA" : given;
        }
        return given;
    }

    private static String trimSlash(String url) {
        String value = url.trim();
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    @Override
    public Object[] doInBackground(Void... voids) {
        AppUtils appUtils = new AppUtils(mContext);
        try {
            String licenseKey = resolve(appUtils, mLicenseKey, CloudCommunicationConstant.KEY_TEST_LICENSE_KEY);
            String baseURL = resolve(appUtils, mBaseURL, CloudCommunicationConstant.KEY_BASE_URL);
            if (licenseKey.equals("NA")) {
                return failure(165, "licence key not found");
            }
            if (baseURL.equals("NA")) {
                return failure(162, "base url not found");
            }
            baseURL = trimSlash(baseURL);

            String blanccoAssetId;
            if (CloudCommunicationConstant.REGISTER_ASSET.equals(mRequestType)) {
                Object[] registered = registerAsset(appUtils, licenseKey, baseURL);
                if (!(registered[0] instanceof Integer) || (Integer) registered[0] != 200) {
                    return registered;
                }
                blanccoAssetId = (String) registered[1];
            } else {
                blanccoAssetId = appUtils.decrypt(appUtils.getPrefString(CloudCommunicationConstant.KEY_BLANCCO_ASSET_ID, "NA"));
                if (blanccoAssetId.equals("NA")) {
                    return failure(164, "asset id not found");
                }
            }
            return consumeFeature(appUtils, licenseKey, baseURL, blanccoAssetId);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "doInBackground", "exception " + e.getMessage());
            boolean register = CloudCommunicationConstant.REGISTER_ASSET.equals(mRequestType);
            return new Object[]{register ? 189 : 190, e};
        }
    }

    private Object[] registerAsset(AppUtils appUtils, String licenseKey, String baseURL) throws Exception {
        JSONObject properties = new JSONObject();
        properties.put("make", appUtils.getMake());
        properties.put("model", appUtils.getModel());
        properties.put("model_name", appUtils.getMarketName());
        properties.put("os", "Android");
        properties.put("os_version", Build.VERSION.RELEASE);
        if (!StringUtils.isBlank(mDeviceId)) {
            properties.put("device_id", mDeviceId);
        }
        JSONObject body = new JSONObject();
        body.put("asset_id", mAssetId);
        body.put("properties", properties);

        Object[] response = post(baseURL + CloudCommunicationConstant.REGISTRATION_URL_END, licenseKey, body);
        int status = (Integer) response[0];
        if (status == -1) {
            return new Object[]{161, response[1]};
        }
        if (status / 100 != 2) {
            return failure(errorCode(status, 182, 183, 184, 189), "register-asset answered " + status + " " + response[1]);
        }
        JSONObject json = new JSONObject((String) response[1]);
        String blanccoAssetId = json.optString(CloudCommunicationConstant.KEY_BLANCCO_ASSET_ID, "");
        if (StringUtils.isBlank(blanccoAssetId) || blanccoAssetId.equals("null")) {
            return failure(193, "blancco_asset_id empty in response");
        }

        // Stored now so that a later register call renews through consume-feature-license.
        if (!store(appUtils, CloudCommunicationConstant.KEY_TEST_LICENSE_KEY, licenseKey)
                || !store(appUtils, CloudCommunicationConstant.KEY_BASE_URL, baseURL)
                || !store(appUtils, CloudCommunicationConstant.KEY_BLANCCO_ASSET_ID, blanccoAssetId)) {
            return failure(197, "encryption failed");
        }
        appUtils.savePrefInt(LibConstants.AD_TYPE, LibConstants.AD_EXTERNAL);
        appUtils.savePrefInt(LibConstants.KEY_INTERNAL_LOGGING, 0);
        if (!StringUtils.isBlank(mAssetId)) {
            appUtils.savePrefString(CloudCommunicationConstant.KEY_TRANSACTION_ID, mAssetId);
            LibConstants.LOGS_TRANSACTION_ID = mAssetId;
        }
        return new Object[]{200, blanccoAssetId};
    }

    private Object[] consumeFeature(AppUtils appUtils, String licenseKey, String baseURL, String blanccoAssetId) throws Exception {
        JSONObject body = new JSONObject();
        body.put(CloudCommunicationConstant.KEY_BLANCCO_ASSET_ID, blanccoAssetId);
        body.put(CloudCommunicationConstant.KEY_FEATURE_ID, FEATURE_ID);

        Object[] response = post(baseURL + CloudCommunicationConstant.CONSUME_FEATURE_URL_END, licenseKey, body);
        int status = (Integer) response[0];
        if (status == -1) {
            return new Object[]{161, response[1]};
        }
        if (status / 100 != 2) {
            return failure(errorCode(status, 186, 187, 188, 190), "consume-feature-license answered " + status + " " + response[1]);
        }
        JSONObject json = new JSONObject((String) response[1]);
        String journeyId = json.optString(CloudCommunicationConstant.KEY_JOURNEY_ID, "");
        if (StringUtils.isBlank(journeyId) || journeyId.equals("null")) {
            return failure(194, "journey_id empty in response");
        }
        if (!json.has(CloudCommunicationConstant.KEY_MAX_AGE) || json.isNull(CloudCommunicationConstant.KEY_MAX_AGE)) {
            return failure(195, "max_age empty in response");
        }
        long maxAge = json.optLong(CloudCommunicationConstant.KEY_MAX_AGE, 0);
        if (maxAge <= 0) {
            return failure(199, "invalid max_age " + json.opt(CloudCommunicationConstant.KEY_MAX_AGE));
        }
        if (!store(appUtils, CloudCommunicationConstant.KEY_JOURNEY_ID, journeyId)
                || !store(appUtils, LibConstants.TOKEN_MAX_AGE_TIME, String.valueOf(maxAge))) {
            return failure(197, "encryption failed");
        }
        appUtils.savePrefString(AppUtils.PREF_TOKEN_TIME, String.valueOf(System.currentTimeMillis()));
        return new Object[]{200, appUtils.readConfigFile()};
    }

    private static boolean store(AppUtils appUtils, String key, String value) {
        String encrypted = appUtils.encrypt(value);
        if (encrypted.equals("NA")) {
            return false;
        }
        appUtils.savePrefString(key, encrypted);
        return true;
    }

    private static int errorCode(int status, int code400, int code403, int code500, int other) {
        if (status == 400) {
            return code400;
        }
        if (status == 403) {
            return code403;
        }
        if (status == 500) {
            return code500;
        }
        return other;
    }

    private static Object[] failure(int code, String message) {
        return new Object[]{code, new Exception(message)};
    }

    /**
     * Posts a JSON body. Returns {HTTP status, body text}, or {-1, exception} on a timeout.
     */
    private Object[] post(String url, String licenseKey, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("LICENSE_KEY", licenseKey);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder text = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
                reader.close();
            }
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "post", url + " status " + status);
            return new Object[]{status, text.toString()};
        } catch (SocketTimeoutException e) {
            return new Object[]{-1, e};
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void onPostExecute(Object[] result) {
        super.onPostExecute(result);
        if (mListener != null) {
            mListener.OnCompleteRegistration(result);
        }
    }
}
