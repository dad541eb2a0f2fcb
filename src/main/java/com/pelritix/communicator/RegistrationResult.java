package com.pelritix.communicator;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Outcome of PelriTix.register handed to the RegistrationListener: whether the device is
 * registered, and the response code (200 on success, a reason code otherwise).
 */
@Keep
public class RegistrationResult implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("response_code")
    private int response_Code;

    public boolean isRegistrationSuccessful() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getResponse_Code() {
        return response_Code;
    }

    public void setResponse_Code(int response_Code) {
        this.response_Code = response_Code;
    }
}
