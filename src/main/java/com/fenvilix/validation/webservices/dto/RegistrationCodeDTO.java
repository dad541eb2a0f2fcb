/*
 * Carries a single PIN-validity flag that Gson maps to the JSON key "IsPinValid".
 */
package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegistrationCodeDTO implements Serializable{

    public boolean isPinValid() {
        return isPinValid;
    }

    public void setPinValid(boolean isPinValid) {
        this.isPinValid = isPinValid;
    }

    /**
     * This is a primitive boolean, so a missing key reads as false.
     */
    @SerializedName("IsPinValid")
    public boolean isPinValid;
    
}
