/*
 * Describes one feature or component setting: its names, an Enabled and an On flag, and a
 * free-form property map, all mapped by Gson.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class SettingsDTO implements Serializable {

    @SerializedName("Feature")
    @Expose
    private String feature;

    @SerializedName("Component")
    @Expose
    private String component;

    /**
     * Boolean wrappers let null mean the key was absent, as distinct from an explicit false.
     */
    @SerializedName("Enabled")
    @Expose
    private Boolean enabled;

    @Expose
    @SerializedName("On")
    private Boolean isOn;

    /**
     * Values are untyped, so with Gson's default object handling a JSON number such as 5 arrives
     * as the Double 5.0 and a nested object as a Map; callers must cast accordingly.
     */
    @SerializedName("Properties")
    @Expose
    private Map<String, Object> properties;

    public String getComponent() {
        return component;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getFeature() {
        return feature;
    }

    public Boolean getOn() {
        return isOn;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setOn(Boolean on) {
        this.isOn = on;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
