/*
 * Gson-mapped details block of a test report. It groups the lists parsed from the "ntf",
 * "questions" and "mirror-test" keys and exposes them through plain accessors.
 */
package com.fenvilix.healthchecker.session.bmp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.faultcheck.webservices.bmp.dto.FCReportDTO;

import java.util.List;

public class ReportDetailsDto {

    @Expose
    @SerializedName("ntf")
    private List<FCReportDTO> fcReportDTO;
    @SerializedName("questions")
    private List<BmpConditionAssessment> questions;
    @SerializedName("mirror-test")
    private List<MirrorTestDto> mirrorTest;

    public List<FCReportDTO> getFcReportDTO() {
        return fcReportDTO;
    }

    public List<MirrorTestDto> getMirrorTest() {
        return mirrorTest;
    }

    public List<BmpConditionAssessment> getQuestions() {
        return questions;
    }

    public void setFcReportDTO(List<FCReportDTO> fcReportDTO) {
        this.fcReportDTO = fcReportDTO;
    }

    public void setMirrorTest(List<MirrorTestDto> mirrorTest) {
        this.mirrorTest = mirrorTest;
    }

    public void setQuestions(List<BmpConditionAssessment> questions) {
        this.questions = questions;
    }
}
