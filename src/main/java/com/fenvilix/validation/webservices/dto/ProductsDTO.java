package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of GET /api/v5/cellairis/device/{tag_code}/products: the device's model id and the
 * products on offer for it. apiSuccess is not sent by the server; the caller sets it to say whether
 * this object holds a server answer.
 */
public class ProductsDTO implements Serializable {

    @SerializedName(value = "ModelID", alternate = {"modelID", "modelId"})
    private String modelID;

    @SerializedName(value = "Products", alternate = {"products"})
    private List<Product> products;

    private transient boolean apiSuccess;

    public String getModelID() {
        return modelID;
    }

    public List<Product> getProducts() {
        return products;
    }

    public boolean isApiSuccess() {
        return apiSuccess;
    }

    public void setApiSuccess(boolean apiSuccess) {
        this.apiSuccess = apiSuccess;
    }
}
