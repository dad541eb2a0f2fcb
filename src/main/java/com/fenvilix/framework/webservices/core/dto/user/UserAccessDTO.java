/*
 * Serializable model pairing a user id with a nested access token object, as read by Gson from the
 * keys "UserID" and "AccessToken". Only the token has both a getter and a setter.
 */
package com.fenvilix.framework.webservices.core.dto.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;

import java.io.Serializable;

public class UserAccessDTO implements Serializable {

    /**
     * Boxed Long, so a response without "UserID" leaves this null rather than zero.
     */
    @Expose
    @SerializedName("UserID")
    Long userID;

    @Expose
    @SerializedName("AccessToken")
    AccessTokenDTO accessTokenDTO;

    public AccessTokenDTO getAccessTokenDTO() {
        return accessTokenDTO;
    }

    public void setAccessTokenDTO(AccessTokenDTO accessTokenDTO) {
        this.accessTokenDTO = accessTokenDTO;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }
}
