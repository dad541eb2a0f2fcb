/*
 * Carries a failure to the caller as a numeric reason code plus the exception behind it, with Gson
 * key names fixed by @SerializedName and @Keep keeping the class through code shrinking.
 */
package com.pelritix.communicator;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class ErrorModel implements Serializable {

    @SerializedName("exception")
    private Exception exception;

    @SerializedName("reasonCode")
    private int reasonCode;

    /**
     * Reachable only through the private accessors below, so outside code cannot set it; it stays
     * null unless filled by reflection, such as Gson deserialization.
     */
    @SerializedName("errorMessage")
    private String errorMessage;

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    private String getErrorMessage() {
        return errorMessage;
    }

    private void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
