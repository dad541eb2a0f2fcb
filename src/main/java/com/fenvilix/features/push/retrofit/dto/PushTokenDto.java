package com.fenvilix.features.push.retrofit.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.features.push.retrofit.PushTokenUploadWS;

/**
 * Body of the device PUT. Its JSON keys are "PushToken" and "WifiOnly".
 */
public class PushTokenDto implements IData {

    @SerializedName("PushToken")
    String pushToken;

    @SerializedName("WifiOnly")
    Boolean wifiOnly = null;

    public PushTokenDto(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return pushToken;
    }

    @Override
    public String getWebService() {
        return PushTokenUploadWS.class.getName();
    }

    public Boolean getWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(Boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }
}
