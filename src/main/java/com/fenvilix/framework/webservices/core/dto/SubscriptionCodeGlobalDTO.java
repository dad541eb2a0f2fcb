/*
 * Carries subscription configuration for a client: identifiers, server and API endpoints and key,
 * branding colours, logo and text, a nested brand object, region, app name, pin and max age, all
 * read from JSON by Gson. Gson builds the object through the implicit no-argument constructor, so
 * the field initializers run first and keys missing from the JSON keep those defaults. JSON keys
 * mix PascalCase, camelCase and snake_case, each pinned by @SerializedName, so renaming a field is
 * harmless but changing an annotation value changes the JSON.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscriptionCodeGlobalDTO implements Serializable {

    @Expose
    @SerializedName("ClientIdentifier")
    private String clientIdentifier;

    @Expose
    @SerializedName("BrandId")
    private String brandId;

    @Expose
    @SerializedName("ServerUrl")
    private String serverUrl;

    @Expose
    @SerializedName("PrimaryColor")
    private String primaryColor;

    @Expose
    @SerializedName("SecondaryColor")
    private String secondaryColor;

    /**
     * The key is spelled Customername with a lowercase n and must match the JSON exactly, since
     * Gson compares keys case-sensitively.
     */
    @Expose
    @SerializedName("Customername")
    private String customerName;

    @Expose
    @SerializedName("Pin")
    private String pin;

    @Expose
    @SerializedName("MaxAge")
    private Integer maxAge;

    @Expose
    @SerializedName("LogoURL")
    private String logoURL;

    /**
     * Defaults to a fixed hex colour string; a missing TertiaryColor key keeps that default, but
     * an explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName("TertiaryColor")
    private String tertiaryColor = "#4c4c4c";

    /**
     * Primitive with a true default, so the flag stays true unless the JSON sends false.
     */
    @Expose
    @SerializedName("CheckContrast")
    private boolean checkContrast = true;

    private Error error;

    @Expose
    @SerializedName("LogoText")
    private String logoText;

    /**
     * Parsed as a nested BrandDto object from the brand key, and null when that key is absent.
     */
    @Expose
    @SerializedName("brand")
    private BrandDto brand;

    @Expose
    @SerializedName("blancco_asset_id")
    private String blancco_asset_id;

    /**
     * Named apiKey in code but read from the JSON key key.
     */
    @Expose
    @SerializedName("key")
    private String apiKey;

    @Expose
    @SerializedName("api_base_url")
    private String api_base_url;

    @Expose
    @SerializedName("region")
    private String region;

    @Expose
    @SerializedName("appName")
    private String appName;

    /**
     * Accessor names follow the field names, including the snake_case ones, so getApi_base_url
     * returns the api_base_url field.
     */
    public String getApiKey() {
        return apiKey;
    }

    public String getApi_base_url() {
        return api_base_url;
    }

    public String getAppName() {
        return appName;
    }

    public String getBlancco_asset_id() {
        return blancco_asset_id;
    }

    public String getBrandId() {
        return brandId;
    }

    public boolean isCheckContrast() {
        return checkContrast;
    }

    public String getClientIdentifier() {
        return clientIdentifier;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Error getError() {
        return error;
    }

    public String getLogoText() {
        return logoText;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public Integer getMaxAge() {
        return maxAge;
    }

    public String getPin() {
        return pin;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getRegion() {
        return region;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getTertiaryColor() {
        return tertiaryColor;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApi_base_url(String api_base_url) {
        this.api_base_url = api_base_url;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBlancco_asset_id(String blancco_asset_id) {
        this.blancco_asset_id = blancco_asset_id;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setCheckContrast(boolean checkContrast) {
        this.checkContrast = checkContrast;
    }

    public void setClientIdentifier(String clientIdentifier) {
        this.clientIdentifier = clientIdentifier;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setLogoText(String logoText) {
        this.logoText = logoText;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public void setMaxAge(Integer maxAge) {
        this.maxAge = maxAge;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setTertiaryColor(String tertiaryColor) {
        this.tertiaryColor = tertiaryColor;
    }
}
