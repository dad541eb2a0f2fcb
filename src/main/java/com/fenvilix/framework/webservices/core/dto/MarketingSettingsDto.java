/*
 * Holds a marketing consent flag, a message protocol version and a device birth date, mapped to
 * JSON keys by Gson. The fields are wrapper types, so an absent key leaves null rather than false
 * or zero; none carries @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation would
 * skip all three.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class MarketingSettingsDto implements Serializable{
    @SerializedName("MarketingConsent")
    Boolean marketingConsent;
    @SerializedName("MessageProtocolVersion")
    Integer messageProtocolVersion;
    @SerializedName("DeviceBirthDate")
    Date deviceBirthDate;

    public Date getDeviceBirthDate() {
        return deviceBirthDate;
    }

    public Boolean getMarketingConsent() {
        return marketingConsent;
    }

    public Integer getMessageProtocolVersion() {
        return messageProtocolVersion;
    }

    public void setDeviceBirthDate(Date deviceBirthDate) {
        this.deviceBirthDate = deviceBirthDate;
    }

    public void setMarketingConsent(Boolean marketingConsent) {
        this.marketingConsent = marketingConsent;
    }

    public void setMessageProtocolVersion(Integer messageProtocolVersion) {
        this.messageProtocolVersion = messageProtocolVersion;
    }
}
