package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the share-download-link request: the number the link is sent to by SMS.
 */
public class PhoneNumber implements Serializable {
    @SerializedName("PhoneNumber")
    public String number;
}
