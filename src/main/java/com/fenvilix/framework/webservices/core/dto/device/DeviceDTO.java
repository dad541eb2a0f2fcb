/*
 * Describes a device and its owner as a Gson-mapped bean, each field under a PascalCase JSON key.
 * The fields cover identifiers such as IMEI, MEID, serial number and tag code, app and OS
 * versions, user details, consent flags, a nested model and licensing fields. Plain accessors read
 * and replace each field, and toString renders most of them on one line. Flags and the protocol
 * version use wrapper types, so null can stand for a value never set. Every field defaults to null
 * except country.
 */
package com.fenvilix.framework.webservices.core.dto.device;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;

import java.io.Serializable;
import java.util.Date;

public class DeviceDTO implements Serializable
{
    /**
     * Private, like carrierLocked, but mapped by Gson the same way as the package-private fields
     * below.
     */
    @SerializedName("Colour")
    private String colour;

    @SerializedName("CarrierLocked")
    private String carrierLocked;

    @SerializedName("TagCode")
    String tagCode = null;

    /**
     * Upper-case Java names, with accessors named getIMEI and setIMEI, while the JSON key is Imei.
     */
    @SerializedName("Imei")
    String IMEI = null;

    @SerializedName("Imei2")
    String IMEI2 = null;

    /**
     * Bound to the key Memory but reached through getRAM and setRAM, not getMemory.
     */
    @SerializedName("Memory")
    String memory = null;

    @SerializedName("Meid")
    String MEID = null;

    @SerializedName("SerialNumber")
    String serialNum = null;

    @SerializedName("PushToken")
    String pushToken = null;

    @SerializedName("PhoneNumber")
    String phoneNumber = null;

    @SerializedName("Name")
    String name = null;

    /**
     * Date fields are parsed and written in whatever date format the Gson instance is configured
     * with.
     */
    @SerializedName("LastSeen")
    Date lastSeen = null;

    @SerializedName("BirthDate")
    Date birthDate = null;

    @SerializedName("Timezone")
    String timezone = null;

    /**
     * Starts as Ireland, so a new instance carries that value until setCountry replaces it. So
     * does one parsed from JSON without a Country key, since Gson goes through the no-argument
     * constructor.
     */
    @SerializedName("Country")
    String country = "Ireland";

    @SerializedName("Language")
    String language = null;

    @SerializedName("Customer")
    String customer = null;

    @SerializedName("ProductCode")
    String productCode = null;

    @SerializedName("OsVersion")
    String osVersion = null;

    /**
     * A Boolean wrapper where null means unset, and Gson leaves null fields out of its output
     * unless it is built to serialize nulls.
     */
    @SerializedName("WifiOnly")
    Boolean wifiOnly = null;

    @SerializedName("AppVersion")
    String appVersion = null;

    @SerializedName("AppName")
    String appName = null;

    @SerializedName("MarketingConsent")
    Boolean marketingConsent = null;

    @SerializedName("LocationAgreed")
    Boolean locationAgreed = null;

    /**
     * Nested ModelDTO object mapped from the Model key, and null when that key is absent.
     */
    @SerializedName("Model")
    ModelDTO model = null;

    /**
     * Held as Integer so it can stay null until set, while its getter and setter work with int.
     */
    @SerializedName("MessageProtocolVersion")
    Integer messageProtocolVersion = null;

    @SerializedName("PhoneNumberVerified")
    Boolean phoneNumberVerified = null;

    @SerializedName("URLPassword")
    String urlPassword = null;

    /**
     * Appears in toString output under the label licenseKey.
     */
    @SerializedName("LicenceKey")
    private String licenceKey;

    @SerializedName("FaultCheckProviderId")
    private String faultCheckProviderId;

    /**
     * Uses the key ImeiGatheringMethod here, unlike the deviceIdentificationGatheringMethod key
     * bound to the same-named field in AssetPropertiesDto.
     */
    @SerializedName("ImeiGatheringMethod")
    private String imeiGatheringMethod = null;

    @SerializedName("PinGatheringMethod")
    private String pinGatheringMethod = null;

    @SerializedName("StoreName")
    private String storeName;

    //GETTERS

    public String getAppName()
    {
        return appName;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public Date getBirthDate()
    {
        return birthDate;
    }

    public String getCarrierLocked()
    {
        return carrierLocked;
    }

    public String getColour()
    {
        return colour;
    }

    public String getCountry()
    {
        return country;
    }

    public String getCustomer()
    {
        return customer;
    }

    public String getFaultCheckProviderId()
    {
        return faultCheckProviderId;
    }

    public String getIMEI()
    {
        return IMEI;
    }

    public String getIMEI2()
    {
        return IMEI2;
    }

    public String getImeiGatheringMethod()
    {
        return imeiGatheringMethod;
    }

    public String getLanguage()
    {
        return language;
    }

    public Date getLastSeen()
    {
        return lastSeen;
    }

    public String getLicenceKey()
    {
        return licenceKey;
    }

    public Boolean getLocationAgreed()
    {
        return locationAgreed;
    }

    public String getMEID()
    {
        return MEID;
    }

    /**
     * Null means no consent value was recorded, which is a different state from false.
     */
    public Boolean getMarketingConsent()
    {
        return marketingConsent;
    }

    /**
     * Unboxes the Integer field, so it throws NullPointerException while the value is still null,
     * that is, before setMessageProtocolVersion is called or the JSON supplies
     * MessageProtocolVersion.
     */
    public int getMessageProtocolVersion()
    {
        return messageProtocolVersion;
    }

    public ModelDTO getModel()
    {
        return model;
    }

    public String getName()
    {
        return name;
    }

    public String getOsVersion()
    {
        return osVersion;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public Boolean getPhoneNumberVerified()
    {
        return phoneNumberVerified;
    }

    public String getPinGatheringMethod()
    {
        return pinGatheringMethod;
    }

    public String getProductCode()
    {
        return productCode;
    }

    public String getPushToken()
    {
        return pushToken;
    }

    /**
     * Returns the value carried under the Memory key.
     */
    public String getRAM()
    {
        return memory;
    }

    public String getSerialNum()
    {
        return serialNum;
    }

    public String getStoreName()
    {
        return storeName;
    }

    public String getTagCode()
    {
        return tagCode;
    }

    public String getTimezone()
    {
        return timezone;
    }

    public String getUrlPassword()
    {
        return urlPassword;
    }

    /**
     * Returns the wrapper, so a caller that uses it directly as a boolean unboxes it and gets
     * NullPointerException when it is null.
     */
    public Boolean getWifiOnly()
    {
        return wifiOnly;
    }


    //SETTERS

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public void setBirthDate(Date birthDate)
    {
        this.birthDate = birthDate;
    }

    public void setCarrierLocked(String carrierLocked)
    {
        this.carrierLocked = carrierLocked;
    }

    public void setColour(String colour)
    {
        this.colour = colour;
    }

    /**
     * Replaces the Ireland default, and passing null drops the Country value from Gson's default
     * output.
     */
    public void setCountry(String country)
    {
        this.country = country;
    }

    public void setCustomer(String customer)
    {
        this.customer = customer;
    }

    public void setFaultCheckProviderId(String faultCheckProviderId)
    {
        this.faultCheckProviderId = faultCheckProviderId;
    }

    public void setIMEI(String IMEI)
    {
        this.IMEI = IMEI;
    }

    public void setIMEI2(String IMEI2)
    {
        this.IMEI2 = IMEI2;
    }

    public void setImeiGatheringMethod(String imeiGatheringMethod)
    {
        this.imeiGatheringMethod = imeiGatheringMethod;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setLastSeen(Date lastSeen)
    {
        this.lastSeen = lastSeen;
    }

    public void setLicenceKey(String licenceKey)
    {
        this.licenceKey = licenceKey;
    }

    public void setLocationAgreed(Boolean locationAgreed)
    {
        this.locationAgreed = locationAgreed;
    }

    public void setMEID(String MEID)
    {
        this.MEID = MEID;
    }

    public void setMarketingConsent(Boolean marketingConsent)
    {
        this.marketingConsent = marketingConsent;
    }

    /**
     * Boxes the int into the Integer field, so after this call the getter no longer meets null.
     */
    public void setMessageProtocolVersion(int messageProtocolVersion)
    {
        this.messageProtocolVersion = messageProtocolVersion;
    }

    public void setModel(ModelDTO model)
    {
        this.model = model;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOsVersion(String osVersion)
    {
        this.osVersion = osVersion;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneNumberVerified(Boolean phoneNumberVerified)
    {
        this.phoneNumberVerified = phoneNumberVerified;
    }

    public void setPinGatheringMethod(String pinGatheringMethod)
    {
        this.pinGatheringMethod = pinGatheringMethod;
    }

    public void setProductCode(String productCode)
    {
        this.productCode = productCode;
    }

    public void setPushToken(String pushToken)
    {
        this.pushToken = pushToken;
    }

    /**
     * Writes the field that is sent under the Memory key.
     */
    public void setRAM(String memory)
    {
        this.memory = memory;
    }

    public void setSerialNum(String serialNum)
    {
        this.serialNum = serialNum;
    }

    public void setStoreName(String storeName)
    {
        this.storeName = storeName;
    }

    public void setTagCode(String tagCode)
    {
        this.tagCode = tagCode;
    }

    public void setTimezone(String timezone)
    {
        this.timezone = timezone;
    }

    public void setUrlPassword(String urlPassword)
    {
        this.urlPassword = urlPassword;
    }

    public void setWifiOnly(Boolean wifiOnly)
    {
        this.wifiOnly = wifiOnly;
    }

    @Override
    public String toString()
    {
        // Joins the fields by string concatenation, so nulls show as the text null; for example, a
        // null tagCode prints as tagCode='null'. The nested model and the dates use their own
        // toString. carrierLocked, wifiOnly, appName, imeiGatheringMethod, pinGatheringMethod and
        // storeName are left out.
        return "DeviceDTO{" +
                "tagCode='" + tagCode + '\'' +
                ", IMEI='" + IMEI + '\'' +
                ", IMEI2='" + IMEI2 + '\'' +
                ", Memory='" + memory + '\'' +
                ", MEID='" + MEID + '\'' +
                ", serialNum='" + serialNum + '\'' +
                ", pushToken='" + pushToken + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", name='" + name + '\'' +
                ", lastSeen=" + lastSeen +
                ", birthDate=" + birthDate +
                ", timezone='" + timezone + '\'' +
                ", country='" + country + '\'' +
                ", language='" + language + '\'' +
                ", customer='" + customer + '\'' +
                ", productCode='" + productCode + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", marketingConsent=" + marketingConsent +
                ", locationAgreed=" + locationAgreed +
                ", model=" + model +
                ", messageProtocolVersion=" + messageProtocolVersion +
                ", phoneNumberVerified=" + phoneNumberVerified +
                ", urlPassword='" + urlPassword + '\'' +
                ", colour=" + colour +
                "', licenseKey=" + licenceKey +
                "', FaultCheckProviderId=" + faultCheckProviderId +
                '}';
    }
}
