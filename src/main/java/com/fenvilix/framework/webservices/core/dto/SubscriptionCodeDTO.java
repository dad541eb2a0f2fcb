/*
 * Holds subscription code data: an encrypted IMEI string, a max age, a pin and an error object,
 * each mapped by Gson to a PascalCase key. MaxAge is an Integer, so it is null rather than 0 when
 * the JSON omits it, and the error stays null unless the JSON carries one.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscriptionCodeDTO implements Serializable {

    @Expose
    @SerializedName("EncryptedImei")
    private String encryptedImei;
    @Expose
    @SerializedName("MaxAge")
    private Integer maxAge;
    @Expose
    @SerializedName("Pin")
    private String pin;
    @Expose
    @SerializedName("Error")
    private Error error;

    public String getEncryptedImei() {
        return encryptedImei;
    }

    public Error getError() {
        return error;
    }

    public Integer getMaxAge() {
        return maxAge;
    }

    public String getPin() {
        return pin;
    }

    public void setEncryptedImei(String encryptedImei) {
        this.encryptedImei = encryptedImei;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setMaxAge(Integer maxAge) {
        this.maxAge = maxAge;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
