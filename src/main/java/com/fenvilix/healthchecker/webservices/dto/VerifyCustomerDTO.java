/*
 * Holds a single validity flag read from the JSON key "Valid"; a missing key leaves it false.
 */
package com.fenvilix.healthchecker.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyCustomerDTO implements Serializable {

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid){
        this.valid=valid;
    }

    @SerializedName("Valid")
    public boolean valid;

}
