package com.fenvilix.healthchecker.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer to the provider id check. A missing "Valid" key reads as not valid.
 */
public class ProviderIdValidDto implements Serializable {

    @SerializedName(value = "Valid", alternate = {"valid"})
    private boolean valid;

    public boolean isValid() {
        return valid;
    }
}
