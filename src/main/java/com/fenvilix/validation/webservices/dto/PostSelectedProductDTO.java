/*
 * A status result made of a numeric code and a message under the JSON keys "StatusCode" and
 * "StatusMessage".
 */
package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostSelectedProductDTO implements Serializable{

    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int statusCode) {
        StatusCode = statusCode;
    }

    public String getStatusMessage() {
        return StatusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        StatusMessage = statusMessage;
    }

    /**
     * As a primitive int this stays 0 when the key is missing, so a code of 0 cannot be told apart
     * from an absent one.
     */
    @SerializedName("StatusCode")
    public int StatusCode;
    
    @SerializedName("StatusMessage")
    public String StatusMessage;
}
