package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The error a licence or subscription response carries instead of its data.
 */
public class Error implements Serializable {
    @SerializedName(value = "ErrorCode", alternate = {"error_code"})
    private int errorCode;

    @SerializedName(value = "ErrorMessage", alternate = {"error_message"})
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
