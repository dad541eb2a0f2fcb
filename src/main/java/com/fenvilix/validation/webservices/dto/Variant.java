package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One variant (colour) of a product style; its id is posted as the selected ColourID.
 */
public class Variant implements Serializable {

    @SerializedName(value = "VariantID", alternate = {"variantID", "variantId"})
    private String variantID;

    @SerializedName(value = "Name", alternate = {"name"})
    private String name;

    @SerializedName(value = "Image", alternate = {"image"})
    private String image;

    public String getVariantID() {
        return variantID;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
