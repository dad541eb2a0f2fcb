/*
 * Carries a BrandId string and an integer ErrorCode from JSON. Neither field has @Expose, so a
 * Gson built to require @Expose would leave both unset.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientIdDto implements Serializable {
    @SerializedName("BrandId")
    private String brandId;

    /**
     * Stays 0 when ErrorCode is missing from the response.
     */
    @SerializedName("ErrorCode")
    private int errorCode = 0;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

}
