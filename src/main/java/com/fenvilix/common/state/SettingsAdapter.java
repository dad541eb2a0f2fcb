/*
 * Keeps the app's persistent configuration and session state in one private SharedPreferences
 * file, reading each value with a fallback default and writing it back through a single Editor
 * created in the constructor. Most defaults come from app resources, so a value read before it is
 * ever set reflects the build's resources. Some getters also write, either storing a default they
 * computed or trimming a trailing slash from a stored URL. Structured values (fault-check field
 * lists and limit-check info) are stored as Gson JSON strings under one key each. Feature-specific
 * entries use keys made from the ConfigFeature's string form plus a suffix such as ".state" or
 * ".upsellUrl".
 */
package com.fenvilix.common.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.webservices.core.dto.FeatureDTO;
import com.fenvilix.framework.webservices.core.dto.LimitCheck;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * SettingsAdapter implements the ISettings contract on top of SharedPreferences.
 */
public class SettingsAdapter implements ISettings {
	/**
	 * Held as the application context; preferences and resources below are taken from the context
	 * passed in.
	 */
	protected Context context;
	protected SharedPreferences settings;
	/**
	 * One editor is shared by every setter; each put is followed by commit() (synchronous) or, for
	 * the JSON setters, apply() (asynchronous).
	 */
	protected SharedPreferences.Editor editor;
	protected Resources resources;

	public static final String PREFS_NAME = "SuperheroPrefsFile";

	public SettingsAdapter(Context context) {
		super();
		this.context = context.getApplicationContext();
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		resources = context.getResources();
	}

	/**
	 * Maps the error code inside the stored licence response to a user-facing message resource; -1
	 * stays the code when parsing fails.
	 */
	public String fetchLicenceErrorResponse() {
		int errorCode = -1;
		// An empty stored value makes Gson return null, so the getError() call throws and the
		// catch leaves errorCode at -1.
		String data = settings.getString("licenceResponse", "");

		try {
			Gson gson = new Gson();
			SubscriptionCodeDTO codeDTO = gson.fromJson(data, SubscriptionCodeDTO.class);
			errorCode = codeDTO.getError().getErrorCode();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Codes not listed here, including the -1 failure value, fall through to the wrong-PIN
		// message.
		switch (errorCode) {
			case 741:
				return getString(R.string.registration__wrong_pin_error_message);
			case 742:
				return getString(R.string.registration__pin_activation_limit_reached_error_message);
			case 743:
				return getString(R.string.registration__wrong_pin_error_message);
			case 744:
				return getString(R.string.common__pin_expired_alert_message);
			case 745:
				return getString(R.string.registration__wrong_pin_error_message);
			case 746:
				return getString(R.string.registration__wrong_pin_error_message);
			case 723:
				return getString(R.string.common__pin_expired_alert_message);
			case 722:
				return getString(R.string.registration__pin_activation_limit_reached_error_message);
			default:
				return getString(R.string.registration__wrong_pin_error_message);
		}
	}

	public String fetchLicenceResponse() {
		return settings.getString("licenceResponse", "");
	}

	public String gatherImeiType() {
		return settings.getString("gatherImeiType", "Profile");
	}

	@Override
	public boolean getActivated() {
		return settings.getBoolean("Activated", false);
	}

	@Override
	public String getActivationNumber() {
		// Defaults to the activation number resource until setActivationNumber stores one under
		// "serverNo".
		return settings.getString("serverNo", context.getString(R.string.common__ygib_activation_number));
	}

	public String getApiKey() {
		return settings.getString("apiKey", context.getResources().getString(R.string.api_key));
	}

	public String getAppName() {
		return settings.getString("appName", context.getResources().getString(R.string.hub__app_name));
	}

	/**
	 * Reads versionName from the package info; a missing package or an empty versionName both
	 * yield "unknown".
	 */
	public String getAppVersionName() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String appName = info.versionName;
			if (!TextUtils.isEmpty(appName))
				return appName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			// do nothing
		}
		return "unknown";
	}

	@Override
	public String getAttribute(String key) {
		// Generic string lookup paired with setAttribute; an absent key gives "", not null.
		return settings.getString(key, "");
	}

	/**
	 * A stored "authcode" wins; otherwise the "planID" value is used, and "" when neither exists.
	 */
	@Override
	public String getAuthCode() {
		// First check if custom authcode has been input, otherwise return planid
		return settings.getString("authcode", settings.getString("planID", ""));
	}

	/**
	 * Reads the same "faultCheckFieldsConfig" key as getFaultCheckFieldsConfig but decodes it as
	 * plain strings, so the JSON shape depends on which setter wrote it last.
	 */
	@Override
	public List<String> getBMPFaultCheckFieldsConfig() {
		String faultCheckFieldsConfig = settings.getString("faultCheckFieldsConfig", "");

		// An absent or empty value yields a new empty list rather than null.
		if (TextUtils.isEmpty(faultCheckFieldsConfig)) {
			return new ArrayList<String>();
		}

		Type listType = new TypeToken<List<String>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(faultCheckFieldsConfig, listType);
	}

	public String getBatteryTemperatureThreshold() {
		return settings.getString("batteryTempThreshold", "48");
	}

	public String getBlanccoAssetId() {
		return settings.getString("blanccoAssetId", "");
	}

	/**
	 * On first read the brand id resource is persisted through setBrandId, so later reads return
	 * the stored copy even if the resource changes.
	 */
	@Override
	public String getBrandId() {
		if (settings.getString("brandid", "").equals("")) {
			setBrandId(context.getResources().getString(R.string.common__brand_id));
		}
		return settings.getString("brandid", "");
	}

	@Override
	public String getC2dmToken() {
		return settings.getString("registrationid", "");
	}

	@Override
	public String getCallCentreNo() {
		return settings.getString("callCentreNumber", "");
	}

	@Override
	public long getCountdown() {
		// Stored in milliseconds by setCountdown; 0 when never set.
		return settings.getLong("numMillisToCountdown", 0);
	}

	@Override
	public String getCountryCode() {
		return settings.getString("countryCode", "");
	}

	@Override
	public String getCountryGatheringType() {
		return settings.getString("countryGatheringType", "");
	}

	@Override
	public String getCurrentFeature() {
		return settings.getString("currentFeature", "");
	}

	@Override
	public String getCustAccountServicePath() {
		return context.getResources().getString(R.string.common__cust_account_service_path);
	}

	public String getCustomField() {
		return settings.getString("custom", "");
	}

	public String getDeviceColourList() {
		return settings.getString("deviceColours", "");
	}

	public String getDeviceIdGatheringMethod() {
		return settings.getString("deviceIdGatheringMethod", "");
	}

	@Override
	public boolean getDeviceModelUploaded() {
		return settings.getBoolean("deviceModelUploaded", false);
	}

	@Override
	public String getDeviceType() {
		return context.getResources().getString(R.string.common__device_type);
	}

	/**
	 * Falls back to the server URL when no diagnostics URL is stored and persists that choice.
	 */
	@Override
	public String getDiagnosticsUrl() {
		String url = settings.getString("diagnosticsUrl", "");
		if (TextUtils.isEmpty(url)) {
			url = getServerUrl();
			setDiagnosticsUrl(url);
		}
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
			setDiagnosticsUrl(url);
		}
		return url;
	}

	@Override
	public String getEmail() {
		return settings.getString("email", "");
	}

	@Override
	public boolean getExternalIdentifier() {
		return settings.getBoolean("external_identifier", false);
	}

	@Override
	public int getFailedPinAttempts() {
		return settings.getInt("numFailedPinAttempts", 0);
	}

	/**
	 * Decodes the stored JSON as FeatureDTO objects; an absent or empty value gives an empty list.
	 */
	@Override
	public List<FeatureDTO> getFaultCheckFieldsConfig() {
		String faultCheckFieldsConfig = settings.getString("faultCheckFieldsConfig", "");

		if (TextUtils.isEmpty(faultCheckFieldsConfig)) {
			return new ArrayList<FeatureDTO>();
		}

		Type listType = new TypeToken<List<FeatureDTO>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(faultCheckFieldsConfig, listType);
	}

	/**
	 * A feature whose library is not present in FeatureCollection reports DISABLED whatever is
	 * stored.
	 */
	@Override
	public ConfigFeatureState getFeatureState(ConfigFeature feature) {
		if (!FeatureCollection.getInstance(context).libraryExists(feature.name())) {
			return ConfigFeatureState.DISABLED;
		}
		// The key is the feature's string form plus ".state"; -1 marks no stored state and also
		// maps to DISABLED.
		int s = settings.getInt(feature + ".state", -1);
		if (s != -1) {
			// The stored int is the value written by setFeatureState through getValue().
			return ConfigFeatureState.fromInt(s);
		} else {
			return ConfigFeatureState.DISABLED;
		}
	}

	@Override
	public String getForgotPasswordBaseUrl() {
		return settings.getString("forgotPasswordBase", getString(R.string.forgot_password_baseurl));
	}

	@Override
	public String getGCMSenderId() {
		return "YOUR_GCM_SENDER_ID";
	}

	@Override
	public boolean getGatherAgentId() {
		return settings.getBoolean("gatherAgentId", false);
	}

	@Override
	public boolean getHaveRunOnce() {
		return settings.getBoolean("haveRunOnce", false);
	}

	@Override
	public String getHuaweiID() {
		return context.getString(R.string.huawei_apikey);
	}

	public String getImei() {
		return settings.getString("imei", "");
	}

	public String getImei2() {
		return settings.getString("imei2", "");
	}

	@Override
	public String getImsi() {
		// The non-empty default "defaultInitialised" is returned until an IMSI is stored.
		return settings.getString("imsi", "defaultInitialised");
	}

	@Override
	public boolean getIsVolumeDownPressed() {
		return settings.getBoolean("isVolumeDownPressed", false);
	}

	@Override
	public boolean getIsVolumeUpPressed() {
		return settings.getBoolean("isVolumeUpPressed", false);
	}

	@Override
	public String getJourneyId() {
		return settings.getString("journeyId", "");
	}

	public long getLastPingTimeout() {
		// -1 means no timeout has been recorded through setLastPingTimeout.
		return settings.getLong("lastPingTimeout", -1);
	}

	@Override
	public String getLatitude() {
		return settings.getString("latitude", "");
	}

	public String getLeaseFlowType() {
		return settings.getString("leaseFlowType", "audit");
	}

	@Override
	public String getLicensePin() {
		return settings.getString("licensePin", "");
	}

	/**
	 * Returns null when nothing is stored; otherwise decodes the JSON written by
	 * setLimitCheckInfo.
	 */
	@Override
	public LimitCheck getLimitCheckInfo() {
		String transServiceURLs = settings.getString("limitCheckInfo", "");
		if (TextUtils.isEmpty(transServiceURLs)) {
			return null;
		}
		Type listType = new TypeToken<LimitCheck>() {
		}.getType();
		Gson gson = new Gson();

		return gson.fromJson(transServiceURLs, listType);
	}

	@Override
	public boolean getLocationAgreed() {
		// The resource string is parsed with Boolean.parseBoolean, so any text other than "true"
		// (any case) gives a default of false.
		boolean defaultSendLocation = Boolean.parseBoolean(context.getResources().getString(R.string.common__location_agreed));
		return settings.getBoolean("locationagreed", defaultSendLocation);
	}

	@Override
	public String getLogoText() {
		return settings.getString("LogoText", "");
	}

	@Override
	public String getLogoURL() {
		// Defaults to the server URL resource; a trailing slash is trimmed and the trimmed URL
		// stored through setLogoURL.
		String url = settings.getString("LogoURL", getString(R.string.common__server_url));
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
			setLogoURL(url);
		}
		return url;
	}

	@Override
	public String getLongitude() {
		return settings.getString("longitude", "");
	}

	@Override
	public boolean getMarketingConsent() {
		return settings.getBoolean("MARKETING_CONSENT", false);
	}

	@Override
	public String getMarketingName() {
		// Null default lets an absent key and an empty stored value both fall back to the device
		// model.
		String marketingName = settings.getString("marketingName", null);

		if (!TextUtils.isEmpty(marketingName))
			return marketingName;

		return Build.MODEL;
	}

	public Integer getMaxAge() {
		return settings.getInt("maxAge", 0);
	}

	public String getMeid() {
		return settings.getString("meid", "");
	}

	@Override
	public int getMessageProtocolVersion() {
		// Defaults to the integer resource until setMessageProtocolVersion stores an override.
		return settings.getInt("MESSAGE_PROTOCOL_VERSION", context.getResources().getInteger(R.integer.message_protocol_version));
	}

	@Override
	public String getOtherGCMSenderIds() {
		return settings.getString("OTHER_GCM_SENDER_IDS", context.getString(R.string.gcm_sender_ids));
	}

	@Override
	public String getPin() {
		return settings.getString("pin", "0000");
	}

	/**
	 * "PinAcknowledged" takes priority; when absent, the "BBYPinAcknowledged" value is used, and
	 * false when both are absent.
	 */
	@Override
	public boolean getPinAcknowledged() {
		boolean defaultPinAcknowledged = settings.getBoolean("BBYPinAcknowledged", false);
		return settings.getBoolean("PinAcknowledged", defaultPinAcknowledged);
	}

	public String getPinGatheringMethod() {
		return settings.getString("pinGatheringMethod", "");
	}

	/**
	 * Default is 86400; with the seconds unit named by setPingInterval, that is one day.
	 */
	@Override
	public int getPingInterval() {
		try {
			return settings.getInt("pingInterval", 86400);
		} catch (ClassCastException e) {
			int interval = (int) settings.getLong("pingInterval", 86400);
			setPingInterval(interval);
			return interval;
		}
	}

	@Override
	public String getPingUrl() {
		// Defaults to getServerUrl(), which may itself trim and store the server URL.
		return settings.getString("pingUrl", getServerUrl());
	}

	/**
	 * The colour int is formatted as hex; an opaque colour has its alpha bits set and is negative,
	 * so %06X prints eight digits, e.g. 0xFFFF0000 gives "#FFFF0000".
	 */
	@Override
	public String getPrimaryColor() {
		if (settings.getString("primaryColor", "").isEmpty()) {
			return String.format("#%06X", context.getResources().getColor(R.color.primary_color));
		} else {
			return settings.getString("primaryColor", String.format("#%06X", context.getResources().getColor(R.color.primary_color)));
		}
	}

	@Override
	public boolean getRegistered() {
		return settings.getBoolean("Registered", false);
	}

	/**
	 * Generic int lookup paired with setInt; -1 when absent, and a key stored as another type
	 * throws ClassCastException.
	 */
	public int getSavedInt(String key) {
		return settings.getInt(key, -1);
	}

	/**
	 * Generic long lookup paired with setLong, also using -1 for an absent key.
	 */
	public long getSavedLong(String key) {
		return settings.getLong(key, -1);
	}

	/**
	 * An empty or absent value returns the secondary colour resource; once a non-empty value is
	 * stored, every branch returns it, and the branches differ only in the fallback passed to
	 * getString.
	 */
	@Override
	public String getSecondaryColor() {
		if (settings.getString("secondaryColor", "").isEmpty()) {
			return String.format("#%06X", context.getResources().getColor(R.color.secondary_color));
		} else if (FirebaseColor.isNightModeOn && FirebaseColor.isBlancco) {
			return settings.getString("secondaryColor",
					String.format("#%06X", context.getResources().getColor(R.color.feature_card_background)));
		} else {
			return settings.getString("secondaryColor", String.format("#%06X", context.getResources().getColor(R.color.secondary_color)));
		}
	}

	@Override
	public String getSecurityQuestion() {
		return settings.getString("answer", "");
	}

	public String getSelectedDeviceColour() {
		return settings.getString("DEVICE_COLOUR", "");
	}

	public String getSerialNumber() {
		return settings.getString("serialNumber", "");
	}

	@Override
	public String getServerUrl() {
		String url = settings.getString("serverUrl", getString(R.string.common__server_url));
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
			setServerUrl(url);
		}
		return url;
	}

	public SharedPreferences getSettings() {
		return settings;
	}

	public String getStoreName() {
		return settings.getString("storeName", "");
	}

	/**
	 * Resource lookup helper used for several defaults and by fetchLicenceErrorResponse.
	 */
	public String getString(int resource) {
		return context.getResources().getString(resource);
	}

	@Override
	public long getSubscriptionExpiry() {
		// 0 when no expiry has been stored by setSubscriptionExpiry.
		return settings.getLong("subExpiry", 0);
	}

	@Override
	public String getSubscriptionId() {
		return settings.getString("subscriptionId", "");
	}

	@Override
	public String getSubscriptionLevel() {
		return settings.getString("subscriptionLevel", "");
	}

	@Override
	public String getTagCode() {
		return settings.getString("tagcode", "");
	}

	@Override
	public String getTemperatureUnit() {
		return settings.getString("temperatureUnit", "CELCIUS");
	}

	@Override
	public boolean getTermsAccepted() {
		return settings.getBoolean("TermsAccepted", false);
	}

	/**
	 * Same fallback and hex formatting as getPrimaryColor, using the tertiary colour resource.
	 */
	@Override
	public String getTertiaryColor() {
		if (settings.getString("tertiaryColor", "").isEmpty()) {
			return String.format("#%06X", context.getResources().getColor(R.color.tertiary_color));
		} else {
			return settings.getString("tertiaryColor", String.format("#%06X", context.getResources().getColor(R.color.tertiary_color)));
		}
	}

	@Override
	public String getTimeIdExpires() {
		return settings.getString("timeIdExpires", "");
	}

	/**
	 * Same fallback and hex formatting as getPrimaryColor, using the touch screen colour resource.
	 */
	@Override
	public String getTouchTestColor() {
		if (settings.getString("touchTestColor", "").isEmpty()) {
			return String.format("#%06X", context.getResources().getColor(R.color.touch_screen_color));
		} else {
			return settings.getString("touchTestColor", String.format("#%06X", context.getResources().getColor(R.color.touch_screen_color)));
		}
	}

	@Override
	public String getTradeProviderId() {
		return settings.getString("tradeProviderId", "");
	}

	@Override
	public String getTradeProviders() {
		return settings.getString("tradeProviders", "");
	}

	@Override
	public String getTransactionId() {
		return settings.getString("TRANSACTION_ID", "");
	}

	@Override
	public String getTransferStatsUploadPath() {
		return context.getResources().getString(R.string.common__transfer_stats_upload_path);
	}

	/**
	 * "Auth" in any case, which is also the default, gives AUTH; any other stored string gives
	 * TEXT.
	 */
	@Override
	public UpsellType getUpsellCardType() {
		String upsell = settings.getString("UpsellCardType", "Auth");
		return upsell.equalsIgnoreCase("auth") ? UpsellType.AUTH : UpsellType.TEXT;
	}

	@Override
	public String getUpsellUrl(ConfigFeature feature) {
		// Null when no upsell URL was stored for this feature with setUpsellUrl.
		return settings.getString(feature + ".upsellUrl", null);
	}

	@Override
	public String getV2ServicePath() {
		return getString(R.string.common__v2_service_path);
	}

	/**
	 * Tells an explicitly stored state apart from the DISABLED that getFeatureState returns for an
	 * absent key.
	 */
	@Override
	public boolean hasFeatureState(ConfigFeature feature) {
		return settings.contains(feature + ".state");
	}

	public boolean hideAuthField() {
		return settings.getBoolean("hideAuthField", context.getResources().getBoolean(R.bool.hideAuthCode));
	}

	public boolean isAuthCodeExplainOn() {
		return settings.getBoolean("authCodeExplainOn", false);
	}

	public boolean isAuthCodeRequired() {
		return settings.getBoolean("authCodeRequired", false);
	}

	public boolean isAuthCodeValidationOn() {
		return settings.getBoolean("authCodeValidationOn", false);
	}

	@Override
	public boolean isBMPEnabled() {
		return settings.getBoolean("isBMPEnabled", context.getResources().getBoolean(R.bool.bmp_apis_enabled));
	}

	@Override
	public boolean isCheckContrast() {
		return settings.getBoolean("checkContrast", false);
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenvilix.common.state.ISettings#isFullyRegistered()
	 */
	@Override
	public boolean isFullyRegistered() {
		return getActivated() && getRegistered();
	}

	@Override
	public boolean isGroupedDashboard() {
		// Defaults to true, unlike most boolean flags here.
		return settings.getBoolean("grouped_dashboard", true);
	}

	/**
	 * Reads the "isLicenceKeValid" key, the same spelling setIsLicenceKeyValid writes.
	 */
	public boolean isLicenceKeyValid() {
		return settings.getBoolean("isLicenceKeValid", false);
	}

	public boolean isLocationSent() {
		return settings.getBoolean("key_locationsent", false);
	}

	@Override
	public boolean isPhoneValidationOn() {
		return settings.getBoolean("phoneValidationOn", false);
	}

	public boolean isSignUpAllowed() {
		return settings.getBoolean("isSignUpAllowed", context.getResources().getBoolean(R.bool.signUpAllowedDefault));
	}

	@Override
	public ISettings setActivated(boolean activated) {
		editor.putBoolean("Activated", activated).commit();
		return this;
	}

	@Override
	public ISettings setActivationNumber(String activationNumber) {
		editor.putString("serverNo", activationNumber).commit();
		return this;
	}

	public void setApiKey(String apiKey) {
		editor.putString("apiKey", apiKey).commit();
	}

	/**
	 * Null or empty names are ignored, so the stored name, or the resource default, remains.
	 */
	public void setAppName(String appName) {
		if ((appName != null) && (!TextUtils.isEmpty(appName)))
			editor.putString("appName", appName).commit();
	}

	@Override
	public ISettings setAttribute(String key, String value) {
		editor.putString(key, value).commit();
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenvilix.common.state.ISettings#setAuthCode(java.lang.String)
	 */
	@Override
	public ISettings setAuthCode(String authCode) {
		editor.putString("authcode", authCode).putString("planID", authCode).commit();
		return this;
	}

	public void setAuthCodeExplainOn(boolean authcodeExplanation) {
		editor.putBoolean("authCodeExplainOn", authcodeExplanation).commit();
	}

	public void setAuthCodeRequired(boolean required) {
		editor.putBoolean("authCodeRequired", required).commit();
	}

	public void setAuthCodeValidationOn(boolean isAuthOn) {
		editor.putBoolean("authCodeValidationOn", isAuthOn).commit();
	}

	/**
	 * The list is serialised to JSON under "faultCheckFieldsConfig", replacing any FeatureDTO list
	 * stored there; apply() writes to disk asynchronously.
	 */
	@Override
	public ISettings setBMPFaultCheckFieldsConfig(List<String> list) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<String>>() {
		}.getType();
		String json = gson.toJson(list, listType);
		editor.putString("faultCheckFieldsConfig", json);
		editor.apply();
		return this;
	}

	public ISettings setBatteryTemperatureThreshold(String batteryTemperatureThreshold) {
		editor.putString("batteryTempThreshold", batteryTemperatureThreshold).commit();
		return this;
	}

	public void setBlanccoAssetId(String blanccoAssetId) {
		editor.putString("blanccoAssetId", blanccoAssetId).commit();
	}

	@Override
	public ISettings setBrandId(String brandId) {
		editor.putString("brandid", brandId).commit();
		return this;
	}

	@Override
	public ISettings setC2dmToken(String tokenValue) {
		editor.putString("registrationid", tokenValue).commit();
		return this;
	}

	@Override
	public ISettings setCallCentreNo(String callCentreNo) {
		editor.putString("callCentreNumber", callCentreNo).commit();
		return this;
	}

	@Override
	public ISettings setCheckContrast(boolean check) {
		editor.putBoolean("checkContrast", check).commit();
		return this;
	}

	@Override
	public ISettings setCountdown(long numMillisToCountdown) {
		editor.putLong("numMillisToCountdown", numMillisToCountdown).commit();
		return this;
	}

	@Override
	public ISettings setCountryCode(String country) {
		editor.putString("countryCode", country).commit();
		return this;
	}

	@Override
	public ISettings setCountryGatheringType(String type) {
		editor.putString("countryGatheringType", type).commit();
		return this;
	}

	@Override
	public void setCurrentFeature(String uiTag) {
		editor.putString("currentFeature", uiTag).commit();
	}

	/**
	 * Empty or null input returns early, so this setter cannot clear the stored value.
	 */
	public void setCustomField(String customField) {
		if (TextUtils.isEmpty(customField))
			return;

		editor.putString("custom", customField).commit();
	}

	public void setDeviceColourList(String deviceColourList) {
		if (TextUtils.isEmpty(deviceColourList))
			return;

		editor.putString("deviceColours", deviceColourList).commit();
	}

	public void setDeviceIdGatheringMethod(String deviceId) {
		if (TextUtils.isEmpty(deviceId))
			return;

		editor.putString("deviceIdGatheringMethod", deviceId).commit();
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenvilix.common.state.ISettings#setDeviceModelUploaded(java.lang.Boolean)
	 */
	@Override
	public ISettings setDeviceModelUploaded(Boolean flag) {
		editor.putBoolean("deviceModelUploaded", flag).commit();
		return this;
	}

	@Override
	public ISettings setDiagnosticsUrl(String url) {
		editor.putString("diagnosticsUrl", url).commit();
		return this;
	}

	@Override
	public ISettings setEmail(String email) {
		editor.putString("email", email).commit();
		return this;
	}

	@Override
	public ISettings setExternalIdentifier(boolean externalIdentifierFlag) {
		editor.putBoolean("external_identifier", externalIdentifierFlag).commit();
		return this;
	}

	@Override
	public ISettings setFailedPinAttempts(int numAttempts) {
		editor.putInt("numFailedPinAttempts", numAttempts).commit();
		return this;
	}

	@Override
	public ISettings setFaultCheckFieldsConfig(List<FeatureDTO> list) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<FeatureDTO>>() {
		}.getType();
		String json = gson.toJson(list, listType);
		editor.putString("faultCheckFieldsConfig", json);
		editor.apply();
		return this;
	}

	@Override
	public ISettings setFeatureState(ConfigFeature feature, ConfigFeatureState state) {
		// Stores the state's int value under the feature's ".state" key, read back through
		// ConfigFeatureState.fromInt.
		editor.putInt(feature + ".state", state.getValue()).commit();
		return this;
	}

	@Override
	public ISettings setForgotPasswordBaseUrl(String forgotPasswordUrl) {
		editor.putString("forgotPasswordBase", forgotPasswordUrl).commit();
		return this;
	}

	@Override
	public ISettings setGatherAgentId(boolean gatherAgentId) {
		editor.putBoolean("gatherAgentId", gatherAgentId).commit();
		return this;
	}

	public void setGatherImeiType(String oemConfigurationGatherImeiType) {
		editor.putString("gatherImeiType", oemConfigurationGatherImeiType).commit();
	}

	@Override
	public ISettings setGroupedDashboard(Boolean isGrouped) {
		editor.putBoolean("grouped_dashboard", isGrouped).commit();
		return this;
	}

	@Override
	public ISettings setHaveRunOnce(boolean haveRunOnce) {
		editor.putBoolean("haveRunOnce", haveRunOnce).commit();
		return this;
	}

	public void setHideAuthField(boolean hiddenFlag) {
		editor.putBoolean("hideAuthField", hiddenFlag).commit();
	}

	/**
	 * Empty or null IMEIs are skipped, keeping any previously stored value.
	 */
	public void setImei(String imei) {
		if (TextUtils.isEmpty(imei))
			return;

		editor.putString("imei", imei).commit();
	}

	public void setImei2(String imei2) {
		if (TextUtils.isEmpty(imei2))
			return;

		editor.putString("imei2", imei2).commit();
	}

	public void setInt(String key, int value) {
		editor.putInt(key, value).commit();
	}

	@Override
	public ISettings setIsBMPEnabled(boolean isBMPEnabled) {
		editor.putBoolean("isBMPEnabled", isBMPEnabled).commit();
		return this;
	}

	/**
	 * Uses the "isLicenceKeValid" key that isLicenceKeyValid reads.
	 */
	public void setIsLicenceKeyValid(boolean isKeyValid) {
		editor.putBoolean("isLicenceKeValid", isKeyValid).commit();
	}

	@Override
	public ISettings setIsVolumeDownPressed(boolean isVolumeDownPressed) {
		editor.putBoolean("isVolumeDownPressed", isVolumeDownPressed).commit();
		return this;
	}

	@Override
	public ISettings setIsVolumeUpPressed(boolean isVolumeUpPressed) {
		editor.putBoolean("isVolumeUpPressed", isVolumeUpPressed).commit();
		return this;
	}

	@Override
	public ISettings setJourneyId(String journeyToken) {
		editor.putString("journeyId", journeyToken).commit();
		return this;
	}

	public void setLastPingTimeout(long time) {
		editor.putLong("lastPingTimeout", time).commit();
	}

	@Override
	public ISettings setLatitude(String latitude) {
		editor.putString("latitude", latitude).commit();
		return this;
	}

	public void setLeaseFlowType(String leaseFlowType) {
		editor.putString("leaseFlowType", leaseFlowType).commit();
	}

	public void setLicenceResponse(String response) {
		editor.putString("licenceResponse", response).commit();
	}

	@Override
	public void setLicensePin(String licensePin) {
		editor.putString("licensePin", licensePin).commit();
	}

	/**
	 * A null limitCheck is written as the JSON text "null"; the getter then finds a non-empty
	 * string and Gson decodes it back to null.
	 */
	@Override
	public ISettings setLimitCheckInfo(LimitCheck limitCheck) {
		Gson gson = new Gson();
		Type listType = new TypeToken<LimitCheck>() {
		}.getType();
		String json = gson.toJson(limitCheck, listType);
		editor.putString("limitCheckInfo", json);
		editor.apply();

		return this;
	}

	@Override
	public ISettings setLocationAgreed(boolean locationAgreedFlag) {
		editor.putBoolean("locationagreed", locationAgreedFlag).commit();
		return this;
	}

	/**
	 * The put and commit are separate calls on the shared editor, with the same effect as the
	 * chained form used elsewhere.
	 */
	public void setLocationSent(boolean flag) {
		editor.putBoolean("key_locationsent", flag);
		editor.commit();
	}

	@Override
	public ISettings setLogoText(String logoText) {
		editor.putString("LogoText", logoText).commit();
		return this;
	}

	@Override
	public ISettings setLogoURL(String logoURL) {
		editor.putString("LogoURL", logoURL).commit();
		return this;
	}

	public void setLong(String key, long value) {
		editor.putLong(key, value).commit();
	}

	@Override
	public ISettings setLongitude(String longitude) {
		editor.putString("longitude", longitude).commit();
		return this;
	}

	@Override
	public ISettings setMarketingConsent(boolean marketingFlag) {
		editor.putBoolean("MARKETING_CONSENT", marketingFlag).commit();
		return this;
	}

	@Override
	public ISettings setMarketingName(String marketingName) {
		// A null name is ignored; an empty string is stored, but getMarketingName still falls back
		// to the device model for it.
		if (marketingName != null)
			editor.putString("marketingName", marketingName).commit();
		return this;
	}

	/**
	 * On a null age nothing is written and null is returned instead of this.
	 */
	public ISettings setMaxAge(Integer age) {
		if (age == null)
			return null;

		editor.putInt("maxAge", age).commit();
		return this;
	}

	/**
	 * Empty or null input is skipped, keeping any earlier stored MEID.
	 */
	public void setMeid(String imei) {
		if (TextUtils.isEmpty(imei))
			return;

		editor.putString("meid", imei).commit();
	}

	@Override
	public ISettings setMessageProtocolVersion(int protocolVersion) {
		editor.putInt("MESSAGE_PROTOCOL_VERSION", protocolVersion).commit();
		return this;
	}

	@Override
	public ISettings setOtherGCMSenderIds(String senderIds) {
		editor.putString("OTHER_GCM_SENDER_IDS", senderIds).commit();
		return this;
	}

	@Override
	public ISettings setPhoneValidationOn(boolean isFieldsValidOn) {
		editor.putBoolean("phoneValidationOn", isFieldsValidOn).commit();
		return this;
	}

	@Override
	public ISettings setPin(String pin) {
		editor.putString("pin", pin).commit();
		return this;
	}

	@Override
	public ISettings setPinAcknowledged(boolean pinAcknowledgedFlag) {
		editor.putBoolean("PinAcknowledged", pinAcknowledgedFlag).commit();
		return this;
	}

	public void setPinGatheringMethod(String method) {
		if (TextUtils.isEmpty(method))
			return;

		editor.putString("pinGatheringMethod", method).commit();
	}

	/**
	 * The ping interval is stored as an int, the type getPingInterval reads first.
	 */
	@Override
	public ISettings setPingInterval(int intervalInSecs) {
		editor.putInt("pingInterval", intervalInSecs).commit();
		return this;
	}

	@Override
	public ISettings setPingUrl(String pingUrl) {
		editor.putString("pingUrl", pingUrl).commit();
		return this;
	}

	@Override
	public ISettings setPrimaryColor(String color) {
		editor.putString("primaryColor", color).commit();
		return this;
	}

	@Override
	public ISettings setRegistered(boolean registered) {
		editor.putBoolean("Registered", registered).commit();
		return this;
	}

	@Override
	public ISettings setSecondaryColor(String color) {
		editor.putString("secondaryColor", color).commit();
		return this;
	}

	@Override
	public ISettings setSecurityQuestion(String answerToSecurityQuestion) {
		editor.putString("answer", answerToSecurityQuestion).commit();
		return this;
	}

	public void setSelectedDeviceColour(String selectedDeviceColour) {
		editor.putString("DEVICE_COLOUR", selectedDeviceColour).commit();
	}

	public void setSerialNumber(String serialNumber) {
		editor.putString("serialNumber", serialNumber).commit();
	}

	@Override
	public ISettings setServerUrl(String serverUrl) {
		String url = serverUrl;
		if (!url.startsWith("http://") && !url.contains("https")) {
			url = "https://" + url;
		}
		editor.putString("serverUrl", url).commit();
		return this;
	}

	public void setSignUpAllowed(boolean signUpAllowed) {
		editor.putBoolean("isSignUpAllowed", signUpAllowed).commit();
	}

	/**
	 * Empty or null store names are ignored.
	 */
	public void setStoreName(String storeName) {
		if (TextUtils.isEmpty(storeName))
			return;

		editor.putString("storeName", storeName).commit();
	}

	@Override
	public ISettings setSubscriptionExpiry(long expiryDate) {
		// Stored as a long under "subExpiry", read by getSubscriptionExpiry with 0 as default.
		editor.putLong("subExpiry", expiryDate).commit();
		return this;
	}

	@Override
	public ISettings setSubscriptionId(String subscriptionId) {
		editor.putString("subscriptionId", subscriptionId).commit();
		return this;
	}

	@Override
	public ISettings setSubscriptionLevel(String level) {
		editor.putString("subscriptionLevel", level).commit();
		return this;
	}

	@Override
	public ISettings setTagCode(String tagcode) {
		editor.putString("tagcode", tagcode).commit();
		return this;
	}

	@Override
	public ISettings setTemperatureUnit(String temperatureUnit) {
		editor.putString("temperatureUnit", temperatureUnit).commit();
		return this;
	}

	@Override
	public ISettings setTermsAccepted(boolean termsAccepted) {
		editor.putBoolean("TermsAccepted", termsAccepted).commit();
		return this;
	}

	@Override
	public ISettings setTertiaryColor(String color) {
		editor.putString("tertiaryColor", color).commit();
		return this;
	}

	@Override
	public ISettings setTimeIdExpires(String timeIdExpires) {
		editor.putString("timeIdExpires", timeIdExpires).commit();
		return this;
	}

	@Override
	public ISettings setTouchTestColor(String color) {
		editor.putString("touchTestColor", color).commit();
		return this;
	}

	@Override
	public ISettings setTradeProviderId(String tradeProviderId) {
		editor.putString("tradeProviderId", tradeProviderId).commit();
		return this;
	}

	@Override
	public ISettings setTradeProviders(String tradeProviders) {
		editor.putString("tradeProviders", tradeProviders).commit();
		return this;
	}

	@Override
	public void setTransactionId(String value) {
		editor.putString("TRANSACTION_ID", value).commit();
	}

	@Override
	public ISettings setUpsellCardType(String upsellCardType) {
		editor.putString("UpsellCardType", upsellCardType).commit();
		return this;
	}

	@Override
	public ISettings setUpsellUrl(ConfigFeature feature, String url) {
		editor.putString(feature + ".upsellUrl", url).commit();
		return this;
	}

	@Override
	public ISettings setUsePhoneAsAuthCode(boolean isUsed) {
		editor.putBoolean("usePhoneAsAuth", isUsed).commit();
		return this;
	}

	@Override
	public boolean usePhoneAsAuthCode() {
		return settings.getBoolean("usePhoneAsAuth", false);
	}
}
