package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One style of a product, with its image and the variants (colours) it comes in.
 */
public class Style implements Serializable {

    @SerializedName(value = "StyleID", alternate = {"styleID", "styleId"})
    private String styleID;

    @SerializedName(value = "Name", alternate = {"name"})
    private String name;

    @SerializedName(value = "Image", alternate = {"image"})
    private String image;

    @SerializedName(value = "Variants", alternate = {"variants"})
    private List<Variant> variants;

    public String getStyleID() {
        return styleID;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<Variant> getVariants() {
        return variants;
    }
}
