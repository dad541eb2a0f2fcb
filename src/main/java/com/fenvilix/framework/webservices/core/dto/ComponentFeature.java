/*
 * Wraps one InfoGatheringDTO under the JSON key "infogathering". It is null when the key is
 * absent.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ComponentFeature implements Serializable {

    @Expose
    @SerializedName("infogathering")
    private InfoGatheringDTO infogathering;

    public InfoGatheringDTO getInfogathering() {
        return infogathering;
    }

    public void setInfogathering(InfoGatheringDTO infogathering) {
        this.infogathering = infogathering;
    }
}
