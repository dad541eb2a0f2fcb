/*
 * Wraps a single channel string, written to and read from JSON under the key channel, through
 * either the public field or its accessors.
 */
package com.fenvilix.framework.webservices.core.dto.bmp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BmpEstimateDto
{
    @SerializedName("channel")
    @Expose
    public String channel;

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public String getChannel()
    {
        return channel;
    }
}
