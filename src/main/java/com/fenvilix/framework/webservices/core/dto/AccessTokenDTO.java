/*
 * Serializable holder for an access token's Key, Secret and Expiry as named in JSON. @Expose only
 * matters to a Gson built to skip unannotated fields.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccessTokenDTO implements Serializable {

    @Expose
    @SerializedName("Key")
    private String key;

    @Expose
    @SerializedName("Secret")
    private String secret;

    @Expose
    @SerializedName("Expiry")
    private long expiry = 0L;

    public long getExpiry() {
        return expiry;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
