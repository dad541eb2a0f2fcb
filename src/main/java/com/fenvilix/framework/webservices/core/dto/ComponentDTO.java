/*
 * Describes one component read from the Components list. It holds a name, enabled and upsell
 * flags, an upsell URL, its features and a free-form Properties map. getProperty gives typed reads
 * from that map. FeatureDTO reuses the same static lookup, so both classes treat missing maps and
 * keys alike.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ComponentDTO implements Serializable {

    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Enabled")
    private boolean enabled;
    @Expose
    @SerializedName("UpsellAvailable")
    private boolean upsellAvailable;
    @Expose
    @SerializedName("Features")
    private List<FeatureDTO> featureDTOs;
    /**
     * Gson fills an Object-valued map with String, Boolean, Double, List or nested map values. A
     * JSON number such as 5 therefore arrives as the Double 5.0.
     */
    @Expose
    @SerializedName("Properties")
    private Map<String, Object> properties;
    @Expose
    @SerializedName("UpsellUrl")
    private String upsellUrl;

    public List<FeatureDTO> getFeatureDTOs() {
        return featureDTOs;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * The type T comes from the caller's assignment, for example Double limit =
     * dto.getProperty("Limit"). Numeric properties must be read as Double because of how Gson
     * fills the map.
     */
    public <T> T getProperty(final String key) {
        return getProperty(properties, key);
    }

    /**
     * The lookup of {@link #getProperty(String)} in the given map; FeatureDTO uses it too.
     */
    @SuppressWarnings("unchecked")
    static <T> T getProperty(final Map<String, Object> properties, final String key) {
        // Returns null when the map itself is null or has no such key. A key present with a JSON
        // null value also yields null.
        if (properties != null && properties.containsKey(key)) {
            try {
                return (T) properties.get(key);
            } catch (ClassCastException ignore) {
            }
        }

        return null;
    }

    public String getUpsellUrl() {
        return upsellUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isUpsellAvailable() {
        return upsellAvailable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFeatureDTOs(final List<FeatureDTO> featureDTOS) {
        this.featureDTOs = featureDTOS;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setProperties(final Map<String, Object> properties) {
        this.properties = properties;
    }

    public void setUpsellAvailable(boolean upsellAvailable) {
        this.upsellAvailable = upsellAvailable;
    }

    public void setUpsellUrl(String upsellUrl) {
        this.upsellUrl = upsellUrl;
    }
}
