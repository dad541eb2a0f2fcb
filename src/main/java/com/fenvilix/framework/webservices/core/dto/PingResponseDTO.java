/*
 * Receives six timestamps from a ping reply, one each for state, settings, commands, valuation,
 * customer config and subscription, as Gson-mapped public longs. Because the fields are
 * primitives, a key missing from the reply leaves its field at 0, so a reader cannot tell an
 * absent timestamp from a sent value of 0.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PingResponseDTO {

    /**
     * The unit and epoch of these values are whatever the JSON carries; the class stores the
     * number as it arrives without converting it.
     */
    @SerializedName("StateTimestamp")
    @Expose
    public long stateTimestamp;

    @SerializedName("SettingsTimestamp")
    @Expose
    public long settingsTimestamp;

    @SerializedName("CommandTimestamp")
    @Expose
    public long commandTimestamp;

    @SerializedName("ValuationTimestamp")
    @Expose
    public long valuationTimestamp;

    @SerializedName("CustomerConfigTimestamp")
    @Expose
    public long customerConfigTimestamp;

    @SerializedName("SubscriptionTimestamp")
    @Expose
    public long subscriptionTimestamp;

    /**
     * Each getter returns its raw field, so the public fields and the accessors hold the same
     * values.
     */
    public long getCommandTimestamp() {
        return commandTimestamp;
    }

    public long getCustomerConfigTimestamp() {
        return customerConfigTimestamp;
    }

    public long getSettingsTimestamp() {
        return settingsTimestamp;
    }

    public long getStateTimestamp() {
        return stateTimestamp;
    }

    public long getSubscriptionTimestamp() {
        return subscriptionTimestamp;
    }

    public long getValuationTimestamp() {
        return valuationTimestamp;
    }

    public void setCommandTimestamp(long commandTimestamp) {
        this.commandTimestamp = commandTimestamp;
    }

    public void setCustomerConfigTimestamp(long customerConfigTimestamp) {
        this.customerConfigTimestamp = customerConfigTimestamp;
    }

    public void setSettingsTimestamp(long settingsTimestamp) {
        this.settingsTimestamp = settingsTimestamp;
    }

    public void setStateTimestamp(long stateTimestamp) {
        this.stateTimestamp = stateTimestamp;
    }

    public void setSubscriptionTimestamp(long subscriptionTimestamp) {
        this.subscriptionTimestamp = subscriptionTimestamp;
    }

    public void setValuationTimestamp(long valuationTimestamp) {
        this.valuationTimestamp = valuationTimestamp;
    }
}
