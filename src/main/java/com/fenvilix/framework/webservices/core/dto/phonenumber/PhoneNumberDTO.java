package com.fenvilix.framework.webservices.core.dto.phonenumber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The phone number sent for validation; the server answers by SMS with a code.
 */
public class PhoneNumberDTO implements Serializable {

    @Expose
    @SerializedName("PhoneNumber")
    String phoneNumber;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
