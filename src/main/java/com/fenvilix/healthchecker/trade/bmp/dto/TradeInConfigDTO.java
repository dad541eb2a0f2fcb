/*
 * Extends the test configuration base with a journey id and its own provider and test lists, all
 * read from JSON.
 */
package com.fenvilix.healthchecker.trade.bmp.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;

import java.io.Serializable;
import java.util.List;

public class TradeInConfigDTO extends TestConfigDTOBase implements Serializable {
    @SerializedName("Journey_id")
    @Expose
    private String journeyId;

    @SerializedName("Providers")
    private List<ProviderDto> providers;

    @SerializedName("Tests")
    private List<TestConfigDTO> tests;

    public String getJourneyId() {
        return journeyId;
    }

    public List<ProviderDto> getProviders() {
        return providers;
    }

    public List<TestConfigDTO> getTests() {
        return tests;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

}
