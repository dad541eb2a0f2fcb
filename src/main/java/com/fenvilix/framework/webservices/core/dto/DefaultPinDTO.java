/*
 * Holds the DefaultPin string from a response. It is null when the key is absent, and it is not
 * annotated with @Expose.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DefaultPinDTO implements Serializable {
    @SerializedName("DefaultPin")
    private String defaultPin;

    public String getDefaultPin() {
        return defaultPin;
    }

    public void setDefaultPin(String defaultPin) {
        this.defaultPin = defaultPin;
    }

}
