/*
 * Wraps a list of ProviderDto in a data field, with a plain getter and setter.
 */
package com.fenvilix.features.provider;

import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;

import java.util.List;

public class ProviderList {
    public List<ProviderDto> data;

    public List<ProviderDto> getData() {
        return data;
    }

    public void setData(List<ProviderDto> data) {
        this.data = data;
    }
}
