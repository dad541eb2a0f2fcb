/*
 * Holds a configuration object that Gson fills from JSON: a punch-out string, a default provider,
 * three flags, a maximum age, and lists of providers and tests. It has no logic. Each accessor
 * reads or writes one field, and every value comes from whatever JSON is deserialized into it or
 * from the setters.
 */
package com.fenvilix.healthchecker.trade.bmp.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;

import java.io.Serializable;
import java.util.List;

public class BbtiConfigurationDTO implements Serializable {

    /**
     * The JSON key is snake_case and the field keeps that spelling, so the accessors are named
     * getCustomer_punch_out and setCustomer_punch_out.
     */
    @SerializedName("customer_punch_out")
    @Expose
    private String customer_punch_out;

    @SerializedName("defaultProvider")
    @Expose
    private String defaultProvider;

    /**
     * A boolean defaults to false, so a payload without this key reads as disabled.
     */
    @SerializedName("enabled")
    @Expose
    private boolean enabled;

    @SerializedName("imeiMandatory")
    @Expose
    private boolean imeiMandatory;
    @SerializedName("serialMandatory")
    @Expose
    private boolean serialMandatory;

    /**
     * Stays 0 when the JSON omits max_age, because an int cannot be null.
     */
    @SerializedName("max_age")
    @Expose
    private int max_age;

    @SerializedName("providers")
    @Expose
    private List<ProviderDto> providers;

    /**
     * Typed by the base class, so Gson's default reflective mapping creates TestConfigDTOBase
     * instances here, not subclasses chosen from the JSON.
     */
    @SerializedName("tests")
    @Expose
    private List<TestConfigDTOBase> tests;

    public String getCustomer_punch_out() {
        return customer_punch_out;
    }

    public String getDefaultProvider() {
        return defaultProvider;
    }

    /**
     * getEnabled and isEnabled both return the same field, so callers may use either one.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public int getMax_age() {
        return max_age;
    }

    public List<ProviderDto> getProviders() {
        return providers;
    }

    public List<TestConfigDTOBase> getTests() {
        return tests;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isImeiMandatory() {
        return imeiMandatory;
    }

    public boolean isSerialMandatory() {
        return serialMandatory;
    }

    public void setCustomer_punch_out(String customer_punch_out) {
        this.customer_punch_out = customer_punch_out;
    }

    public void setDefaultProvider(String defaultProvider) {
        this.defaultProvider = defaultProvider;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setImeiMandatory(boolean imeiMandatory) {
        this.imeiMandatory = imeiMandatory;
    }

    public void setMax_age(int max_age) {
        this.max_age = max_age;
    }

    public void setProviders(List<ProviderDto> providers) {
        this.providers = providers;
    }

    public void setSerialMandatory(boolean serialMandatory) {
        this.serialMandatory = serialMandatory;
    }

    public void setTests(List<TestConfigDTOBase> tests) {
        this.tests = tests;
    }
}
