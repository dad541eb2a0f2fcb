/*
 * Serializable holder for the ID token, language and country sent under the keys "IDToken",
 * "Language" and "Country". The fields are package-private, so outside this package they are
 * reached only through the accessors.
 */
package com.fenvilix.framework.webservices.core.dto.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoogleAccessDTO implements Serializable {

    /**
     * Gson reads and writes these fields directly, without going through the setters.
     */
    @Expose
    @SerializedName("IDToken")
    String idToken;

    @Expose
    @SerializedName("Language")
    String language;

    @Expose
    @SerializedName("Country")
    String country;

    public String getCountry() {
        return country;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getLanguage() {
        return language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
