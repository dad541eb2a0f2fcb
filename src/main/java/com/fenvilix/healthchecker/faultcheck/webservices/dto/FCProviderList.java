/*
 * Wraps the provider list under one field, data; with no annotations, its JSON key follows the
 * field name and Gson's naming policy.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import java.util.List;

public class FCProviderList {
    List<FCProviderDTO> data;

    public List<FCProviderDTO> getData() {
        return this.data;
    }

    public void setData(List<FCProviderDTO> data) {
        this.data = data;
    }
}
