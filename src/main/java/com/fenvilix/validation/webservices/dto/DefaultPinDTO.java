/*
 * Wraps a single default PIN string that Gson maps to the JSON key "DefaultPin".
 */
package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DefaultPinDTO implements Serializable{

    public String getDefaultPin() {
        return defaultPin;
    }

    public void setDefaultPin(String defaultPin) {
        this.defaultPin = defaultPin;
    }

    /**
     * This field is null after deserialization when the JSON has no "DefaultPin" key.
     */
    @SerializedName("DefaultPin")
    private String defaultPin;
}
