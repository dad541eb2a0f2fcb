/*
 * Groups an asset id, an access token, colour options for the model, a marketing name and a tag
 * code, each under a PascalCase JSON key. None of the fields carries @Expose, so only a Gson
 * instance that does not require that annotation maps them. Accessors read and replace the stored
 * references directly.
 */
package com.fenvilix.framework.webservices.core.dto.device;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.ModelColourOption;

import java.io.Serializable;
import java.util.List;

public class DeviceAccessDTO implements Serializable
{
    @SerializedName("BlanccoAssetId")
    private String blanccoAssetId;

    @SerializedName("AccessToken")
    private AccessTokenDTO accessTokenDTO;

    /**
     * Null when the JSON lacks ModelColourOptions, and the getter hands back this same list rather
     * than a copy.
     */
    @SerializedName("ModelColourOptions")
    private List<ModelColourOption> modelColourOptionList;

    @SerializedName("MarketingName")
    private String marketingName;

    @SerializedName("TagCode")
    private String tagCode;

    public AccessTokenDTO getAccessTokenDTO()
    {
        return accessTokenDTO;
    }

    public String getMarketingName()
    {
        return marketingName;
    }

    public List<ModelColourOption> getModelColourOptionList()
    {
        return modelColourOptionList;
    }

    public String getTagCode()
    {
        return tagCode;
    }

    public void setAccessTokenDTO(AccessTokenDTO accessTokenDTO)
    {
        this.accessTokenDTO = accessTokenDTO;
    }

    public void setMarketingName(String marketingName)
    {
        this.marketingName = marketingName;
    }

    public void setModelColourOptionList(List<ModelColourOption> modelColourOptionList)
    {
        this.modelColourOptionList = modelColourOptionList;
    }

    public void setTagCode(String tagCode)
    {
        this.tagCode = tagCode;
    }

    public String getBlanccoAssetId()
    {
        return blanccoAssetId;
    }

    public void setBlanccoAssetId(String blanccoAssetId)
    {
        this.blanccoAssetId = blanccoAssetId;
    }
}
