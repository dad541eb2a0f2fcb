package com.fenvilix.healthchecker.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the user-information request: the customer's e-mail address.
 */
public class EmailDTO implements Serializable {

    @SerializedName("Email")
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
