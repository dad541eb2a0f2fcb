package com.fenvilix.framework.webservices.core.dto.phonenumber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The code from the validation SMS, sent back to verify the phone number.
 */
public class VerificationCodeDTO implements Serializable {

    @Expose
    @SerializedName("VerificationCode")
    String verificationCode;

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
