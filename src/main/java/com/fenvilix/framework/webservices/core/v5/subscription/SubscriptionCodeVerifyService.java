/*
 * Wraps licence, configuration and asset-registration endpoints behind Retrofit calls. The v5
 * licence lookups build a service with either DeviceKeys or GlobalKeys, while the asset and
 * licence-key endpoints share the ServiceConfig from buildServiceConfig, whose base URL, API key
 * and licence pin are read from SettingsAdapter on every call, so a settings change applies to the
 * next request. buildRegisterAssetDto assembles the device description sent to register or update
 * an asset, switching between an ANDROID_ID-keyed registration and an update that adds hardware
 * identifiers. getMarketingName alone points at a caller-supplied endpoint.
 */
package com.fenvilix.framework.webservices.core.v5.subscription;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.dto.bmp.AssetPropertiesDto;
import com.fenvilix.framework.webservices.core.dto.bmp.ConfigurationDto;
import com.fenvilix.framework.webservices.core.dto.bmp.RegisterAssetDto;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import java.util.Locale;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class SubscriptionCodeVerifyService {

    /**
     * Declares the endpoints; the v5 licence paths are absolute, while fetchMarketingName has only
     * a path parameter, so its URL is resolved relative to whatever endpoint the config supplies.
     */
    public interface CreateSubscriptionWS {
        @GET("/api/v5/licence/{licence_key}")
        Call<SubscriptionCodeDTO> createSubscription(@Path("licence_key") String licence_key);

        @GET("/api/v5/licence/global/{licence_key}")
        Call<SubscriptionCodeGlobalDTO> createSubscriptionGlobal(@Path("licence_key") String licence_key);

        @GET("/api/v5/licence/sdk/{api_key}")
        Call<SubscriptionCodeDTO> verifyApiKeyLicenseApi(@Path("api_key") String licence_key);

        @GET("/api/v5/licence/global/sdk/{api_key}")
        Call<SubscriptionCodeGlobalDTO> getServerConfig(@Path("api_key") String apiKey);

        @POST("/api/validate-license-key")
        Call<SubscriptionCodeGlobalDTO> validateLicenseKey(@Body JsonObject body);

        @POST("/api/asset/{asset_id}")
        Call<SubscriptionCodeGlobalDTO> updateAssetId(@Path("asset_id") String assetId, @Body RegisterAssetDto body);

        /**
         * The model value becomes the whole relative path under the base endpoint; Retrofit
         * percent-encodes it, so a model such as "SM X" is sent as "SM%20X".
         */
        @GET("{model_number}")
        Call<ModelDTO> fetchMarketingName(@Path("model_number") String model);

        @POST("/api/asset/register-asset")
        Call<SubscriptionCodeGlobalDTO> registerAssetId(@Body RegisterAssetDto body);

        @GET("/api/tenant-info/get-configuration")
        Call<ConfigurationDto> getConfiguration();
    }

    public Context context;

    public SubscriptionCodeVerifyService(Context context) {
        this.context = context;
    }

    /**
     * Calls back-end to determine if the given subscription code is valid, and if it is valid, what function is
     * available as a result of the code.
     *
     * @param subscriptionCode
     * @return SubscriptionCodeDTO instance indicating if the code is valid/invalid, and if valid
     * also the functionality available with this code.
     */
    public Call<SubscriptionCodeDTO> verifySubscriptionCode(final String subscriptionCode) {
        return ServiceGenerator.createService(context, new DeviceKeys(context), CreateSubscriptionWS.class).createSubscription(subscriptionCode);
    }

    /**
     * Calls back-end to verify the licence for the given API key.
     *
     * @param licence_key the API key to verify
     * @return SubscriptionCodeDTO instance describing the result of the verification.
     */
    public Call<SubscriptionCodeDTO> verifyApiKeyLicenseApi(final String licence_key) {
        return ServiceGenerator.createService(context, new DeviceKeys(context), CreateSubscriptionWS.class).verifyApiKeyLicenseApi(licence_key);
    }

    /**
     * Checks a subscription code against the global licence path using GlobalKeys, so no keys
     * derived from the context are involved.
     */
    public Call<SubscriptionCodeGlobalDTO> verifySubscriptionCodeGlobal(final String subscriptionCode) {
        return ServiceGenerator.createService(context, new GlobalKeys(), CreateSubscriptionWS.class).createSubscriptionGlobal(subscriptionCode);
    }


    /**
     * Fetches the global server configuration tied to an API key; it shares
     * SubscriptionCodeGlobalDTO with the global code check.
     */
    public Call<SubscriptionCodeGlobalDTO> getApiKeyServerConfig(final String apiKey) {
        return ServiceGenerator.createService(context, new GlobalKeys(), CreateSubscriptionWS.class).getServerConfig(apiKey);
    }

    /**
     * Posts the licence pin stored in SettingsAdapter as the JSON field license_key; the same pin
     * also goes out in the license_key header set by buildServiceConfig.
     */
    public Call<SubscriptionCodeGlobalDTO> validateApiKeyLicenseApi() {
        JsonObject params = new JsonObject();
        params.addProperty("license_key", new SettingsAdapter(context).getLicensePin());

        ServiceConfig serviceConfig = buildServiceConfig();
        CreateSubscriptionWS createSubscriptionWS = ServiceGenerator.createService(CreateSubscriptionWS.class, serviceConfig);
        return createSubscriptionWS.validateLicenseKey(params);
    }

    /**
     * Updates the asset whose id is stored in settings, sending the body built with ids set to
     * true, so hardware identifiers are included and no asset id is put in the body.
     */
    public Call<SubscriptionCodeGlobalDTO> updateAssetId() {
        ServiceConfig serviceConfig = buildServiceConfig();
        CreateSubscriptionWS createSubscriptionWS = ServiceGenerator.createService(CreateSubscriptionWS.class, serviceConfig);
        return createSubscriptionWS.updateAssetId(new SettingsAdapter(context).getBlanccoAssetId(), buildRegisterAssetDto(true));
    }

    /**
     * Uses its own config pointing at the caller's endpoint with a timeout of 60 and none of the
     * API-key or licence headers of buildServiceConfig; the device model is appended as the path.
     */
    public Call<ModelDTO> getMarketingName(String endPoint) {
        ServiceConfig serviceConfig = ServiceConfig.Create(context)
                .timeout(60)
                .endPoint(endPoint);
        CreateSubscriptionWS createSubscriptionWS = ServiceGenerator.createService(
                CreateSubscriptionWS.class,
                serviceConfig
        );
        return createSubscriptionWS.fetchMarketingName(DeviceUtils.getDeviceModel());
    }

    /**
     * Registers this device as a new asset: buildRegisterAssetDto(false) sets the asset id to
     * ANDROID_ID and leaves out serial, IMEI and the other hardware fields.
     */
    public Call<SubscriptionCodeGlobalDTO> registerAssetId() {
        ServiceConfig serviceConfig = buildServiceConfig();
        CreateSubscriptionWS createSubscriptionWS = ServiceGenerator.createService(CreateSubscriptionWS.class, serviceConfig);
        return createSubscriptionWS.registerAssetId(buildRegisterAssetDto(false));
    }

    /**
     * Same endpoint as updateAssetId, but sends a caller-built body instead of the one from
     * buildRegisterAssetDto.
     */
    public Call<SubscriptionCodeGlobalDTO> updateAsset(RegisterAssetDto registerAssetDto) {
        ServiceConfig serviceConfig = buildServiceConfig();
        CreateSubscriptionWS createSubscriptionWS = ServiceGenerator.createService(CreateSubscriptionWS.class, serviceConfig);
        return createSubscriptionWS.updateAssetId(new SettingsAdapter(context).getBlanccoAssetId(), registerAssetDto);
    }

    /**
     * Reads tenant configuration through the shared config; the request carries nothing beyond the
     * headers.
     */
    public Call<ConfigurationDto> getConfigurationApi() {
        ServiceConfig serviceConfig = buildServiceConfig();
        CreateSubscriptionWS createSubscriptionWS = ServiceGenerator.createService(CreateSubscriptionWS.class, serviceConfig);
        return createSubscriptionWS.getConfiguration();
    }

    /**
     * Reads server URL, API key and licence pin fresh from SettingsAdapter each time, so a
     * settings change takes effect on the next call; it also asks for BODY-level logging, which
     * covers headers and bodies.
     */
    public final ServiceConfig buildServiceConfig() {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        String baseUrl = settingsAdapter.getServerUrl();
        String apiKey = settingsAdapter.getApiKey();
        String licensePin = settingsAdapter.getLicensePin();
        return ServiceConfig.Create(context)
                .header("Content-Type", "application/json")
                .header("x-bms-proxy-api-key", apiKey)
                .header("license_key", licensePin)
                .logLevel(HttpLoggingInterceptor.Level.BODY)
                .endPoint(baseUrl)
                .timeout(120);
    }

    /**
     * Builds the asset description; ids false yields a registration body keyed by ANDROID_ID, ids
     * true an update body without an asset id but with serial, IMEI, IMEI2, MEID, RAM, network
     * operator and colour.
     */
    public final RegisterAssetDto buildRegisterAssetDto(boolean ids) {
        RegisterAssetDto registerAssetDto = new RegisterAssetDto();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("POL_TAG", "android_id: " + androidId);
        if (!ids) {
            registerAssetDto.setAssetId(androidId);
        }
        AssetPropertiesDto assetPropertiesDto = new AssetPropertiesDto();
        assetPropertiesDto.setMake(DeviceUtils.getDeviceManufacturer());
        assetPropertiesDto.setModel(DeviceUtils.getDeviceModel());
        assetPropertiesDto.setModelName(DeviceUtils.getDeviceName());
        // Prefers the upper-cased SIM country and falls back to the default locale's country when
        // there is none; getSimCountry is queried twice here.
        if (!TextUtils.isEmpty(getSimCountry(context))) {
            assetPropertiesDto.setCountry(getSimCountry(context));
        } else {
            assetPropertiesDto.setCountry(Locale.getDefault().getCountry());
        }
        assetPropertiesDto.setLanguage(Locale.getDefault().getLanguage());
        assetPropertiesDto.setAppVersion(getAppVersionName());
        assetPropertiesDto.setOs("Android");
        assetPropertiesDto.setOsVersion(Build.VERSION.RELEASE);
        assetPropertiesDto.setTimezone(DeviceUtils.getDeviceTimeZone(context).getID());
        assetPropertiesDto.setWifiOnly(DeviceUtils.getDeviceConnection(context));
        // The storage figure is concatenated with a GB suffix, so a value of 64 becomes "64GB".
        assetPropertiesDto.setCapacity(StorageUtils.getStorage() + "GB");
        assetPropertiesDto.setStoreName(new SettingsAdapter(context).getStoreName());
        assetPropertiesDto.setCustom(new SettingsAdapter(context).getCustomField());
        // Gathering methods are set only when stored, leaving the DTO fields untouched when
        // settings hold null.
        if (new SettingsAdapter(context).getDeviceIdGatheringMethod() != null) {
            assetPropertiesDto.setImeiGatheringMethod(new SettingsAdapter(context).getDeviceIdGatheringMethod());
        }
        if (new SettingsAdapter(context).getPinGatheringMethod() != null) {
            assetPropertiesDto.setPinGatheringMethod(new SettingsAdapter(context).getPinGatheringMethod());
        }

        if (ids) {
            assetPropertiesDto.setSerial(DeviceUtils.getDeviceSerial(context));
            assetPropertiesDto.setImei(DeviceUtils.getDeviceIMEI(context));
            assetPropertiesDto.setImei2(DeviceUtils.getDeviceIMEI2(context));
            assetPropertiesDto.setMeid(DeviceUtils.getDeviceMEID(context));
            assetPropertiesDto.setMemory(StorageUtils.getTotalRAM(context));
            assetPropertiesDto.setNetwork(DeviceUtils.getNetworkOperator(context));
            assetPropertiesDto.setColor(new SettingsAdapter(context).getSelectedDeviceColour());
        }

        registerAssetDto.setAssetProperties(assetPropertiesDto);
        return registerAssetDto;
    }

    /**
     * Returns the SIM's ISO country upper-cased with Locale.US, for example "us" becomes "US", or
     * an empty string when there is no TelephonyManager or no SIM country, so callers test for
     * emptiness rather than null.
     */
    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        if (!TextUtils.isEmpty(tm.getSimCountryIso())) {
            return tm.getSimCountryIso().toUpperCase(Locale.US);
        }
        return "";
    }

    /**
     * Returns the installed versionName, or "unknown" when it is null or empty or the package
     * cannot be found, so the result is never null.
     */
    public String getAppVersionName() {
        PackageInfo pInfo = null;
        String cscode = "";
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            cscode = pInfo.versionName;
            if(TextUtils.isEmpty(cscode)) {
                cscode = "unknown";
            }
        } catch (PackageManager.NameNotFoundException e) {
            cscode = "unknown";
        }
        return cscode;
    }
}
