/*
 * Pairs an asset id with its AssetPropertiesDto, written under asset_id and properties, plus a
 * fault-check provider id under the capitalized key FaultCheckProviderId. That last field has no
 * @Expose, so a Gson instance that requires the annotation leaves the provider id out while still
 * mapping the other two.
 */
package com.fenvilix.framework.webservices.core.dto.bmp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterAssetDto implements Serializable
{
    @Expose
    @SerializedName("asset_id")
    String assetId;
    @Expose
    @SerializedName("properties")
    AssetPropertiesDto assetProperties;

    @SerializedName("FaultCheckProviderId")
    private String faultCheckProviderId;

    //GETTERS

    public String getAssetId()
    {
        return assetId;
    }

    public AssetPropertiesDto getAssetProperties()
    {
        return assetProperties;
    }

    public String getFaultCheckProviderId()
    {
        return faultCheckProviderId;
    }

    //SETTERS

    public void setAssetId(String assetId)
    {
        this.assetId = assetId;
    }

    public void setAssetProperties(AssetPropertiesDto assetProperties)
    {
        this.assetProperties = assetProperties;
    }

    public void setFaultCheckProviderId(String faultCheckProviderId)
    {
        this.faultCheckProviderId = faultCheckProviderId;
    }
}
