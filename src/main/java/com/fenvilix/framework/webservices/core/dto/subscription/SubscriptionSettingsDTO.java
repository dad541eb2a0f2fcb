/*
 * Wrapper that Gson fills from a single response holding three nested objects: the subscription,
 * its config and the customer settings. The accessor names differ from the field and JSON names,
 * so getCustomerDto and setCustomerDto read and write the field serialized as "CustomerSettings",
 * and getConfigDTO the one serialized as "Config".
 */
package com.fenvilix.framework.webservices.core.dto.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;

/**
 * DTO object holding the subscription, config and customer settings of a device.
 */
public class SubscriptionSettingsDTO {

    /**
     * Nested object, deserialized with SubscriptionDTO's own field mapping; stays null if the key
     * is absent.
     */
    @Expose
    @SerializedName("Subscription")
    public SubscriptionDTO subscription;

    @Expose
    @SerializedName("Config")
    public ConfigDTO config;

    @Expose
    @SerializedName("CustomerSettings")
    public CustomerSettingsDTO customerSettings;

    public ConfigDTO getConfigDTO() {
        return this.config;
    }

    public CustomerSettingsDTO getCustomerDto() {
        return this.customerSettings;
    }

    public SubscriptionDTO getSubscriptionDTO() {
        return this.subscription;
    }

    public void setConfigDTO(ConfigDTO configDTO) {
        this.config = configDTO;
    }

    public void setCustomerDto(CustomerSettingsDTO customerDto) {
        this.customerSettings = customerDto;
    }

    public void setSubscriptionDTO(SubscriptionDTO subscriptionDTO) {
        this.subscription = subscriptionDTO;
    }
}
