package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the enabled flag and component list of the info-gathering section. The flag is a boxed
 * Boolean, so a missing key gives null rather than false. Callers must handle null before
 * unboxing.
 */
public class InfoGatheringDTO implements Serializable {

    @Expose
    @SerializedName("enabled")
    private Boolean enabled;
    /**
     * Elements are whatever Gson builds for Object. JSON objects become maps and numbers become
     * Double.
     */
    @Expose
    @SerializedName("components")
    private List<Object> components;

    public List<Object> getComponents() {
        return components;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setComponents(List<Object> components) {
        this.components = components;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
