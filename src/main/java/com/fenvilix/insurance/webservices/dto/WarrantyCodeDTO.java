/*
 * A read-only view of a warranty PIN check result: Gson fills the protected fields from JSON keys
 * such as IsPinValid and DaysFromPurchase, and callers read them through getters, since no setters
 * exist.
 */
package com.fenvilix.insurance.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused, unchecked")
public class WarrantyCodeDTO implements Serializable
{
    @SerializedName("IsPinValid")
    protected boolean pinValid;
    /**
     * Gson matches on the IsActivePin key, not the field name, so the field's spelling does not
     * affect parsing; isActivePin returns it.
     */
    @SerializedName("IsActivePin")
    protected boolean activePIn;
    @SerializedName("IsTrainingPin")
    protected boolean isTrainingPin;
    @SerializedName("ProductName")
    protected String productName;
    @SerializedName("ProductType")
    protected String productType;
    /**
     * When a key is absent from the JSON, these ints stay 0 and the booleans stay false, so those
     * values cannot be told apart from a missing key.
     */
    @SerializedName("DaysFromPurchase")
    protected int daysFromPurchase;
    @SerializedName("DaysToRegistration")
    protected int daysToRegistration;

    public boolean isActivePin()
    {
        return activePIn;
    }

    public boolean isPinValid()
    {
        return pinValid;
    }

    public String getProductName()
    {
        return productName;
    }

    public boolean isTrainingPin()
    {
        return isTrainingPin;
    }

    public String getProductType()
    {
        return productType;
    }

    public int getDaysToRegistration()
    {
        return daysToRegistration;
    }

    public int getDaysFromPurchase()
    {
        return daysFromPurchase;
    }
}
