package com.fenvilix.framework.webservices.core.dto.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's account details: sent to create an account and to log in.
 */
public class UserDTO implements Serializable {

    @Expose
    @SerializedName("Email")
    String email;

    @Expose
    @SerializedName("Password")
    String password;

    @Expose
    @SerializedName("Language")
    String language;

    @Expose
    @SerializedName("Country")
    String country;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
