package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One product type of the products answer, with its image and the styles it comes in.
 */
public class Product implements Serializable {

    @SerializedName(value = "ProductID", alternate = {"productID", "productId"})
    private String productID;

    @SerializedName(value = "Name", alternate = {"name"})
    private String name;

    @SerializedName(value = "Image", alternate = {"image"})
    private String image;

    @SerializedName(value = "Styles", alternate = {"styles"})
    private List<Style> styles;

    public String getProductID() {
        return productID;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<Style> getStyles() {
        return styles;
    }
}
