/*
 * Carries the device and app properties of an asset as a Gson-mapped bean, each field bound to a
 * JSON key by @SerializedName and read or written through plain getters and setters. Most fields
 * also carry @Expose, so a Gson instance built to require that annotation still maps them. The two
 * gathering-method fields lack it, and such an instance skips them in both directions. Where a
 * Java name differs from its key, the key in the annotation is what goes on the wire. The class is
 * Serializable, and every field is a String or a boolean.
 */
package com.fenvilix.framework.webservices.core.dto.bmp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AssetPropertiesDto implements Serializable
{
    @SerializedName("country")
    @Expose
    String country;
    @SerializedName("language")
    @Expose
    String language;
    /**
     * Held as network in Java but written and read under the JSON key carrier, so payloads use
     * carrier while code calls getNetwork and setNetwork.
     */
    @SerializedName("carrier")
    @Expose
    String network;
    @SerializedName("model")
    @Expose
    String model;
    @SerializedName("modelName")
    @Expose
    String modelName;
    @SerializedName("make")
    @Expose
    String make;
    @SerializedName("os")
    @Expose
    String os;
    @SerializedName("osVersion")
    @Expose
    String osVersion;
    @SerializedName("capacity")
    @Expose
    String capacity;
    @SerializedName("memory")
    @Expose
    String memory;
    @SerializedName("color")
    @Expose
    String color;
    @SerializedName("storage")
    @Expose
    String storage;
    @SerializedName("appVersion")
    @Expose
    String appVersion;
    @SerializedName("storeName")
    @Expose
    String storeName;
    @SerializedName("custom")
    @Expose
    String custom;
    @SerializedName("imei")
    @Expose
    String imei;
    @SerializedName("imei2")
    @Expose
    String imei2;
    @SerializedName("meid")
    @Expose
    String meid;
    @SerializedName("serial")
    @Expose
    String serial;
    /**
     * A primitive, so it reads false when the JSON has no wifiOnly key and is written as true or
     * false rather than left out.
     */
    @SerializedName("wifiOnly")
    @Expose
    boolean wifiOnly;
    @SerializedName("timezone")
    @Expose
    String timezone;

    /**
     * Bound to the key deviceIdentificationGatheringMethod rather than a key matching its Java
     * name, and stays null until set or read.
     */
    @SerializedName("deviceIdentificationGatheringMethod")
    private String imeiGatheringMethod = null;

    /**
     * Key and Java name match here, and the value stays null until setPinGatheringMethod is called
     * or the JSON supplies it.
     */
    @SerializedName("pinGatheringMethod")
    private String pinGatheringMethod = null;

    //region GETTERS

    public String getAppVersion() {
        return appVersion;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getColor() {
        return color;
    }

    public String getCountry() {
        return country;
    }

    public String getCustom() {
        return custom;
    }

    public String getImei() {
        return imei;
    }

    public String getImei2() {
        return imei2;
    }

    /**
     * Returns the value carried under deviceIdentificationGatheringMethod.
     */
    public String getImeiGatheringMethod() {
        return imeiGatheringMethod;
    }

    public String getLanguage() {
        return language;
    }

    public String getMake() {
        return make;
    }

    public String getMeid() {
        return meid;
    }

    public String getMemory() {
        return memory;
    }

    public String getModel() {
        return model;
    }

    public String getModelName() {
        return modelName;
    }

    /**
     * Returns the value carried under the JSON key carrier.
     */
    public String getNetwork() {
        return network;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPinGatheringMethod() {
        return pinGatheringMethod;
    }

    public String getSerial() {
        return serial;
    }

    public String getStorage() {
        return storage;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Returns false unless setWifiOnly(true) was called or the JSON carried true.
     */
    public boolean isWifiOnly() {
        return wifiOnly;
    }
    //endregion

    //region SETTERS

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public void setImeiGatheringMethod(String imeiGatheringMethod) {
        this.imeiGatheringMethod = imeiGatheringMethod;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setMeid(String meid) {
        this.meid = meid;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Sets the value that is written under the JSON key carrier.
     */
    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPinGatheringMethod(String pinGatheringMethod) {
        this.pinGatheringMethod = pinGatheringMethod;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }
    //endregion


}
