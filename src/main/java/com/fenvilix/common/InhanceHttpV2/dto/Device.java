/*
 * Collects device and account details for a registration request and renders them as a flat
 * Registration XML string. The settings-based constructor pre-fills platform, pin, brand, tag
 * code, auth code, consents and connectivity, and the setters fill the rest before getXml is
 * called. getXml only reads fields, so it can be called repeatedly. The first eight elements are
 * always written; each later element appears only when its field is non-empty, so unset optional
 * fields leave no empty tags.
 */
package com.fenvilix.common.InhanceHttpV2.dto;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.utils.DeviceUtils;

import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({ "unused" }) public class Device {

    // Used only by the constructors, to look up the time zone and connectivity through
    // DeviceUtils.
    private Context context;

    String agentID;
    String authCode;
    String brandId;
    String email;
    String imei;
    String invoiceNo;

    String macAddress;
    String manufacturer;
    String model;
    String name;
    String networkOperator;

    String networkOperatorType;
    String os;
    String password;
    String phone;

    String pin;
    String platform;
    boolean locationAgreed;
    boolean marketingConsent;
    String serial;
    String storage;
    String tagCode;

    Locale locale;
    TimeZone timeZone;
    boolean wifiOnly;

    // Boxes the primitive wifiOnly, so this never returns null; it is false after the
    // single-argument constructor unless setWifiOnly was called.
    public Boolean getDeviceConnectivity() {
        return wifiOnly;
    }
    public String getNetworkOperatorType() {
        return networkOperatorType;
    }
    public String getOs() {
        return os;
    }
    public String getPlatform() {
        return platform;
    }
    public String getStorage() {
        return storage;
    }

    // Sets only the time zone and locale; every string field stays null and all three booleans
    // stay false until their setters run.
    public Device(Context context) {
        this.context = context;
        this.timeZone = DeviceUtils.getDeviceTimeZone(this.context);
        this.locale = Locale.getDefault();
    }

    // Copies values from settings once, at construction; later changes in settings are not seen,
    // but any matching setter called afterwards overwrites the copied value.
    public Device(Context context, ISettings settings) {

        this.context = context;
        this.platform = settings.getDeviceType();
        this.pin = settings.getPin();
        this.timeZone = DeviceUtils.getDeviceTimeZone(this.context);
        this.locale = Locale.getDefault();
        this.wifiOnly = DeviceUtils.getDeviceConnection(this.context);
        this.locationAgreed = settings.getLocationAgreed();
        this.marketingConsent = settings.getMarketingConsent();

        this.brandId = settings.getBrandId();
        this.tagCode = settings.getTagCode();
        this.authCode = settings.getAuthCode();

     }

    // Builds the document in a fixed element order by string concatenation, with no XML library
    // involved; the result has no declaration or whitespace.
    public String getXml() {

        StringBuilder xml = new StringBuilder();

        xml.append("<Registration>");
        xml.append("<Platform>" + platform + "</Platform>");
        xml.append("<Pin>" + (pin == null ? null : TextUtils.htmlEncode(pin)) + "</Pin>");
        // No null check is made here, so a null passed to setTimeZone makes this call throw
        // NullPointerException.
        xml.append("<TimeZone>" + timeZone.getID() + "</TimeZone>");
        xml.append("<LocationAgreed>" + locationAgreed + "</LocationAgreed>");
        xml.append("<WifiOnly>" + wifiOnly + "</WifiOnly>");
        xml.append("<Brand>" + brandId + "</Brand>");
        // Locale.toString gives forms such as en_GB; the locale is the JVM default captured when
        // the object was constructed, not when the XML is built.
        xml.append("<Locale>" + locale.toString() + "</Locale>");
        xml.append("<MarketingConsent>" + marketingConsent + "</MarketingConsent>");

        // user-entered values are escaped so they cannot alter the XML structure
        if (!TextUtils.isEmpty(tagCode)) {
            xml.append("<TagCode>" + TextUtils.htmlEncode(tagCode) + "</TagCode>");
        }
        // TextUtils.isEmpty treats null and "" alike, so setEmail("") also leaves out the
        // EmailAddress element.
        if (!TextUtils.isEmpty(email)) {
            xml.append("<EmailAddress>" + TextUtils.htmlEncode(email) + "</EmailAddress>");
        }
        if (!TextUtils.isEmpty(phone)) {
            xml.append("<PhoneNumber>" + TextUtils.htmlEncode(phone) + "</PhoneNumber>");
        }
        // The authCode comes from settings in the two-argument constructor, so it is written
        // unless settings returned an empty value or setAuthCode cleared it.
        if (!TextUtils.isEmpty(authCode)) {
            xml.append("<AuthorisationCode>" + TextUtils.htmlEncode(authCode) + "</AuthorisationCode>");
        }
        if (!TextUtils.isEmpty(password)) {
            xml.append("<Password>" + TextUtils.htmlEncode(password) + "</Password>");
        }
        if (!TextUtils.isEmpty(agentID)) {
            xml.append("<AgentID>" + TextUtils.htmlEncode(agentID) + "</AgentID>");
        }
        if (!TextUtils.isEmpty(invoiceNo)) {
            xml.append("<InvoiceNumber>" + TextUtils.htmlEncode(invoiceNo) + "</InvoiceNumber>");
        }

        // Hardware and network details follow the account fields, each omitted when its value is
        // null or empty.
        if (!TextUtils.isEmpty(imei)) {
            xml.append("<Imei>" + imei + "</Imei>");
        }
        if (!TextUtils.isEmpty(serial)) {
            xml.append("<Serial>" + serial + "</Serial>");
        }
        if (!TextUtils.isEmpty(macAddress)) {
            xml.append("<MacAddress>" + macAddress + "</MacAddress>");
        }
        // Of the hardware fields, only the device name goes through htmlEncode.
        if (!TextUtils.isEmpty(name)) {
            xml.append("<DeviceName>" + TextUtils.htmlEncode(name) + "</DeviceName>");
        }
        if (!TextUtils.isEmpty(manufacturer)) {
            xml.append("<Manufacturer>" + manufacturer + "</Manufacturer>");
        }
        if (!TextUtils.isEmpty(model)) {
            xml.append("<Model>" + model + "</Model>");
        }
        if (!TextUtils.isEmpty(os)) {
            xml.append("<OsVersion>" + os + "</OsVersion>");
        }
        if (!TextUtils.isEmpty(storage)) {
            xml.append("<Storage>" + storage + "</Storage>");
        }
        if (!TextUtils.isEmpty(networkOperator)) {
            xml.append("<NetworkOperator>" + networkOperator + "</NetworkOperator>");
        }
        if (!TextUtils.isEmpty(networkOperatorType)) {
            xml.append("<NetworkOperatorType>" + networkOperatorType + "</NetworkOperatorType>");
        }

        // The root is closed only after every optional element, so setting more fields only adds
        // children and never changes the root.
        xml.append("</Registration>");

        return xml.toString();
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setLocationAgreed(boolean locationAgreed) {
        this.locationAgreed = locationAgreed;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setMarketingConsent(boolean marketingConsent) {
        this.marketingConsent = marketingConsent;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setNetworkOperatorType(String networkOperatorType) {
        this.networkOperatorType = networkOperatorType;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }
}
