/*
 * Carries a user email under the Email key, and offers a setter but no getter.
 */
package com.fenvilix.framework.webservices.core.dto.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetDeviceUserDTO implements Serializable
{
    @Expose
    @SerializedName("Email")
    String email;

    public void setEmail(String email)
    {
        this.email = email;
    }

}
