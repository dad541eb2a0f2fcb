/*
 * Describes one entry in a component's Features list. It has separate Enabled and On flags, an
 * upsell flag and a Properties map. The fields are public, so they can be set directly as well as
 * through setters. getProperty uses ComponentDTO's static lookup, so a missing map or key returns
 * null, and numbers arrive as Double.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class FeatureDTO {

    @Expose
    @SerializedName("Feature")
    public String feature;
    @Expose
    @SerializedName("Enabled")
    public boolean enabled;
    @Expose
    @SerializedName("On")
    public boolean featureOn;
    @Expose
    @SerializedName("UpsellAvailable")
    public boolean upsellAvailable;
    @Expose
    @SerializedName("Properties")
    public Map<String, Object> properties;

    public String getFeature() {
        return feature;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public <T> T getProperty(final String key) {
        return ComponentDTO.getProperty(properties, key);
    }

    /**
     * False both for a null map and for an empty one, so callers need no separate null check.
     */
    public boolean hasProperties() {
        return properties != null && !properties.isEmpty();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFeatureOn() {
        return featureOn;
    }

    public boolean isUpsellAvailable() {
        return upsellAvailable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setFeatureOn(boolean featureOn) {
        this.featureOn = featureOn;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public void setUpsellAvailable(boolean upsellAvailable) {
        this.upsellAvailable = upsellAvailable;
    }
}
