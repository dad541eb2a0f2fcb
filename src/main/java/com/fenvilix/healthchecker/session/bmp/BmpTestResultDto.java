/*
 * Gson-mapped payload for one test report. It holds the per-test result list under "report", the
 * journey id, the asset id, and a nested ReportDetailsDto under "report_details". It is a plain
 * bean with getters and setters and declares Serializable.
 */
package com.fenvilix.healthchecker.session.bmp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BmpTestResultDto implements Serializable {

    /**
     * The JSON key is "report", although the field holds a list of BmpTestResult. Renaming the
     * field leaves the wire name unchanged; editing the annotation changes it.
     */
    @SerializedName("report")
    private List<BmpTestResult> testResultList;
    @SerializedName("journey_id")
    private String journeyId;
    @SerializedName("blancco_asset_id")
    private String blanccoAssetId;
    @SerializedName("report_details")
    private ReportDetailsDto reportDetailsDto;

    public String getBlanccoAssetId() {
        return blanccoAssetId;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public ReportDetailsDto getReportDetailsDto() {
        return reportDetailsDto;
    }

    public List<BmpTestResult> getTestResultList() {
        return testResultList;
    }

    public void setBlanccoAssetId(String blanccoAssetId) {
        this.blanccoAssetId = blanccoAssetId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public void setReportDetailsDto(ReportDetailsDto reportDetailsDto) {
        this.reportDetailsDto = reportDetailsDto;
    }

    public void setTestResultList(List<BmpTestResult> testResultList) {
        this.testResultList = testResultList;
    }
}
