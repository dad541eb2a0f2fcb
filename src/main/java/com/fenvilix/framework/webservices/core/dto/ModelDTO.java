/*
 * Describes a device model for Gson: display name, model, model number, manufacturer, carrier,
 * storage and a list of colour options. JSON keys mix snake_case, lowercase and PascalCase, each
 * fixed per field by @SerializedName, so renaming a field is harmless but changing an annotation
 * value changes the JSON. No field carries @Expose.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ModelDTO implements Serializable {

    @SerializedName("display_name")
    String displayName;

    @SerializedName("model")
    String model;

    @SerializedName("ModelNumber")
    String modelNumber = null;

    /**
     * Reading accepts either Manufacturer or manufacturer as the key, while writing uses
     * Manufacturer.
     */
    @SerializedName(value = "Manufacturer", alternate = "manufacturer")
    String manufacturer = null;

    @SerializedName("Carrier")
    String carrier = null;

    @SerializedName("Storage")
    String storage = null;

    /**
     * Stays null when the colours key is absent, so callers of getColours should expect null as
     * well as an empty list.
     */
    @SerializedName("colours")
    private List<ModelColourOption> colours;

    public String getCarrier() {
        return carrier;
    }

    public List<ModelColourOption> getColours() {
        return colours;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getStorage() {
        return storage;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setColours(List<ModelColourOption> colours) {
        this.colours = colours;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }
}
