/*
 * Gson model for a journey request that carries a journey id and a BBTI configuration object,
 * mapped to snake_case JSON keys.
 */
package jaltaria.trademodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.trade.bmp.dto.BbtiConfigurationDTO;

/**
 * Contains journey request data
 *
 */
public class JourneyRequest {

    @SerializedName("journey_id")
    @Expose
    public String journeyId;

    @SerializedName("bbti_configuration")
    @Expose
    public BbtiConfigurationDTO bbtiConfiguration;

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public BbtiConfigurationDTO getBbtiConfiguration() {
        return bbtiConfiguration;
    }

    public void setBbtiConfiguration(BbtiConfigurationDTO bbtiConfiguration) {
        this.bbtiConfiguration = bbtiConfiguration;
    }
}
