package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of POST /api/asset/journey/{journey_id}/validate-partner: the partner's punch-out link,
 * null when the partner has none.
 */
public class ValidatePartnerDTO implements Serializable {

    @SerializedName(value = "Punchout", alternate = {"punchout"})
    private String punchout;

    public String getPunchout() {
        return punchout;
    }
}
