/*
 * Gson model of the API settings block inside LeaseConfigurationDTO. It covers the endpoint, the
 * API key header name and value, and extra headers. Each value is typed Object, so Gson stores
 * whatever JSON type arrives: a string as String, a number as Double, an object as a map.
 */
package com.fenvilix.healthchecker.lease.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiConfigDTO implements Serializable
{
    /**
     * The element type is Object, so each header entry must be type-checked before use. Its shape
     * is not fixed here.
     */
    @SerializedName("additionalHeaders")
    @Expose
    private List<Object> additionalHeaders;
    @SerializedName("apiKeyHeaderName")
    @Expose
    private Object apiKeyHeaderName;
    @SerializedName("apiKeyHeaderValue")
    @Expose
    private Object apiKeyHeaderValue;
    /**
     * Typed Object rather than String, so callers must check the type before treating it as a URL
     * string.
     */
    @SerializedName("endpoint")
    @Expose
    private Object endpoint;

    public List<Object> getAdditionalHeaders()
    {
        return this.additionalHeaders;
    }

    public Object getApiKeyHeaderName()
    {
        return this.apiKeyHeaderName;
    }

    public Object getApiKeyHeaderValue()
    {
        return this.apiKeyHeaderValue;
    }

    public Object getEndpoint()
    {
        return this.endpoint;
    }

    public void setAdditionalHeaders(List<Object> additionalHeaders)
    {
        this.additionalHeaders = additionalHeaders;
    }

    public void setApiKeyHeaderName(Object apiKeyHeaderName)
    {
        this.apiKeyHeaderName = apiKeyHeaderName;
    }

    public void setApiKeyHeaderValue(Object apiKeyHeaderValue)
    {
        this.apiKeyHeaderValue = apiKeyHeaderValue;
    }

    public void setEndpoint(Object endpoint)
    {
        this.endpoint = endpoint;
    }
}
