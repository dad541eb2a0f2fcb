/*
 * Pairs an Imei string with a Valid flag for Gson; callers can set the Imei and read Valid, which
 * stays null when the JSON omits it.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidateDTO implements Serializable {

    @Expose
    @SerializedName("Imei")
    private String imei;
    @Expose
    @SerializedName("Valid")
    private Boolean valid;

    public Boolean getValid() {
        return valid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

}
