package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of GET /api/v5/infogathering/identifier/verify/{quote_id}: whether the identifier is
 * valid, and whether the Google account sign-out step is to be shown ("true"/"false").
 */
public class ExternalIdentifierDTO implements Serializable {

    @SerializedName(value = "Valid", alternate = {"valid"})
    private boolean valid;

    @SerializedName(value = "ShowGoogleSignout", alternate = {"showGoogleSignout"})
    private String showGoogleSignout = "false";

    public boolean getValid() {
        return valid;
    }

    public String getShowGoogleSignout() {
        return showGoogleSignout == null ? "false" : showGoogleSignout;
    }
}
