/*
 * Carries a single tag code under the TagCode JSON key, supplied to the constructor.
 */
package com.fenvilix.framework.webservices.core.dto.device;

import com.google.gson.annotations.SerializedName;

public class GetDevicesDto
{
    @SerializedName("TagCode")
    public String tagCode;

    public GetDevicesDto(String tagCode)
    {
        this.tagCode = tagCode;
    }
}
