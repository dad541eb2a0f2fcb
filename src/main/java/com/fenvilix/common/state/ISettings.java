/*
 * Declares the contract for reading and writing the app's persisted settings: server endpoints and
 * protocol version, registration and activation flags, subscription details, branding colors,
 * per-feature configuration and upsell data, and assorted single values. Most setters return
 * ISettings, so several writes can be chained in one expression. The license pin, transaction id
 * and current feature setters return void and must be separate statements. The interface fixes no
 * storage, so how values persist and what unset values read as is decided by the implementing
 * class.
 */
package com.fenvilix.common.state;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.framework.webservices.core.dto.FeatureDTO;
import com.fenvilix.framework.webservices.core.dto.LimitCheck;

import java.util.List;

public interface ISettings {

	public ISettings setServerUrl(String serverUrl);

	public String getServerUrl();

    public int getMessageProtocolVersion();

    public ISettings setMessageProtocolVersion(final int messageProtocolVersion);

    public String getForgotPasswordBaseUrl();

    public ISettings setForgotPasswordBaseUrl(String forgotPasswordBaseUrl);
	
	/**
	 * Generic key-value pair for settings without a dedicated accessor; the interface fixes no key
	 * names, so callers must agree on them.
	 */
	public String getAttribute(String key);

	public ISettings setAttribute(String key, String value);

	public ISettings setIsVolumeUpPressed(boolean pressed);

	public boolean getIsVolumeUpPressed();

	public ISettings setIsVolumeDownPressed(boolean pressed);

	public boolean getIsVolumeDownPressed();

	 public ISettings setTradeProviders(String tradeProviders);

	 public ISettings setTradeProviderId(String tradeProviders);

	    public String getTradeProviders();

	    public String getTradeProviderId();
	
	public ISettings setRegistered(boolean registered);

	public boolean getRegistered();

	/**
	 * Takes a boxed Boolean while the getter returns a primitive, so what a null argument reads
	 * back as is left to the implementation.
	 */
	public ISettings setDeviceModelUploaded(Boolean deviceModelUploaded);
	 
	public boolean getDeviceModelUploaded();

	public String getTagCode();

	public ISettings setTagCode(String tagCode);

	public String getActivationNumber();

	public ISettings setActivationNumber(String activationNumber);

	public boolean getLocationAgreed();

	public ISettings setLocationAgreed(boolean locationAgreed);

	public boolean getTermsAccepted();

	public ISettings setTermsAccepted(boolean termsAccepted);

	public boolean getActivated();

	public ISettings setActivated(boolean activated);

	public boolean usePhoneAsAuthCode();

	public ISettings setUsePhoneAsAuthCode(boolean usePhone);

	public String getLicensePin();

	/**
	 * Returns void, so it cannot sit inside a setter chain.
	 */
	public void setLicensePin(String licensePin);

	public String getTransactionId();

	public void setTransactionId(String transactionId);

	public String getCurrentFeature();

	public void setCurrentFeature(String currentFeature);

	public ISettings setC2dmToken(String c2dmToken);

	public String getC2dmToken();

	public ISettings setCountdown(long countdown);

	public long getCountdown();

	public ISettings setLogoURL(String logoURL);

	public String getLogoURL();
	
	public ISettings setSubscriptionId(String subscriptionId);

	public String getSubscriptionId();
	
	public ISettings setSubscriptionLevel(String subscriptionLevel);
	
	public String getSubscriptionLevel();

	public ISettings setLatitude(String latitude);

	public String getLatitude();

	public ISettings setLongitude(String longitude);

	public String getLongitude();

	public String getImsi();

	public ISettings setPin(String pin);

	public String getPin();

	public ISettings setTimeIdExpires(String timeIdExpires);

	public String getTimeIdExpires();

	public ISettings setJourneyId(String journeyId);

	public String getJourneyId();

	public ISettings setPinAcknowledged(boolean acknowledged);

	public boolean getPinAcknowledged();

	public ISettings setBrandId(String brandId);

	public String getBrandId();

	public ISettings setAuthCode(String authCode);

	public String getAuthCode();

	/**
	 * The parameter is a long named effectiveDate; the interface does not fix its unit.
	 */
	public ISettings setSubscriptionExpiry(long effectiveDate);

	public long getSubscriptionExpiry();
	
	public ISettings setPingInterval(int interval);

	public int getPingInterval();

	public ISettings setTemperatureUnit(String temperatureUnit);

	public String getTemperatureUnit();

	public ISettings setGatherAgentId(boolean gatherAgentId);

	public boolean getGatherAgentId();

	public ISettings setLogoText(String logoText);

	public String getLogoText();

	public ISettings setEmail(String email);
	 
	public String getEmail();
	
	public ISettings setTouchTestColor(String TouchTestColor);
	 
	public String getTouchTestColor(); 
	 

	public ISettings setFailedPinAttempts(int failedPinAttempts);

	public int getFailedPinAttempts();

	public boolean getHaveRunOnce();

	public ISettings setHaveRunOnce(boolean haveRunOnce);

    public boolean isPhoneValidationOn();

    public ISettings setPhoneValidationOn(boolean phoneValidationOn);

    public ISettings setPingUrl(String pingUrl);

    public ISettings setDiagnosticsUrl(String diagnosticsUrl);

    public String getPingUrl();

    public String getDiagnosticsUrl();


    public ISettings setPrimaryColor(String zmainTheme);

    public String getPrimaryColor();

    public ISettings setSecondaryColor(String zsecondTheme);

    public String getSecondaryColor();

    public ISettings setTertiaryColor(String ztertiaryColor);

    public String getTertiaryColor();

    /**
     * The device type, sender id and Huawei id, like the IMSI and the service paths below, have no
     * setter here, so the implementation supplies them.
     */
    public String getDeviceType();

    public String getGCMSenderId();

    public String getHuaweiID();

    public ISettings setSecurityQuestion(String SecurityQuestion);

    public String getSecurityQuestion();

    public ISettings setCheckContrast(boolean checkContrast);

    public boolean isCheckContrast();

    public ISettings setCallCentreNo(String callCentreNo);

    public String getCallCentreNo();

    public ISettings setMarketingConsent(boolean marketingConsent);

    public boolean getMarketingConsent();

    public ISettings setMarketingName(String marketingName);

    public String getMarketingName();

    public ISettings setIsBMPEnabled(boolean isbmp);

    public boolean isBMPEnabled();

    /**
     * BMP fault-check fields are plain strings, while the general fault-check configuration below
     * is a list of FeatureDTO; they are separate accessor pairs.
     */
    public ISettings setBMPFaultCheckFieldsConfig(List<String> fields);

    public List<String> getBMPFaultCheckFieldsConfig();

    public ISettings setLimitCheckInfo(LimitCheck limitCheckInfo);

    public LimitCheck getLimitCheckInfo();

    public ISettings setFaultCheckFieldsConfig(List<FeatureDTO> featureList);

    public List<FeatureDTO> getFaultCheckFieldsConfig();

    /**
     * Takes a boxed Boolean but isGroupedDashboard returns a primitive, so the implementation
     * decides what null reads back as.
     */
    public ISettings setGroupedDashboard(Boolean isGroupedDashboard);

    public boolean isGroupedDashboard();

    /**
     * Feature state is keyed by ConfigFeature; hasFeatureState lets a caller test for a stored
     * entry before getFeatureState, whose result for an unset key the interface does not define.
     */
    public ISettings setFeatureState(ConfigFeature key, ConfigFeatureState value);

    public ConfigFeatureState getFeatureState(ConfigFeature key);

    public boolean hasFeatureState(ConfigFeature key);

    public ISettings setOtherGCMSenderIds(String senderID);

    public String getOtherGCMSenderIds();

    public String getV2ServicePath();

    public String getCountryCode();

    public ISettings setCountryCode(String countryCode);

    /**
     * Upsell URLs are kept per ConfigFeature, so each feature can carry its own link.
     */
    public String getUpsellUrl(ConfigFeature feature);

    public ISettings setUpsellUrl(ConfigFeature feature, String url);

    public String getCountryGatheringType();

    public ISettings setCountryGatheringType(String countryGatheringType);

    public String getTransferStatsUploadPath();

    public String getCustAccountServicePath();

    public UpsellType getUpsellCardType();

    /**
     * The setter takes a String but getUpsellCardType returns UpsellType, so the conversion to the
     * enum happens in the implementation.
     */
    public ISettings setUpsellCardType(String upsellType);

    /**
     * Despite the parameter name gatherAgentId, this pairs with getExternalIdentifier, a different
     * accessor pair from setGatherAgentId.
     */
    public ISettings setExternalIdentifier(boolean gatherAgentId);

    public boolean getExternalIdentifier();

    /**
     * Has no setter; the implementation derives it, so its relation to getRegistered and
     * getActivated is defined there.
     */
    public boolean isFullyRegistered();
}
