package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One colour a device model comes in: key is its id (e.g. "black"), name the text to show.
 */
public class ModelColourOption {
    @SerializedName(value = "Key", alternate = "key")
    private String key;

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
