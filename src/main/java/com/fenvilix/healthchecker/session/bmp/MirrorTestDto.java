/*
 * Gson-mapped record of one mirror test run, holding captured images, their results, a session id
 * and a timestamp, with plain getters and setters. Instances appear as list items under the
 * "mirror-test" key of ReportDetailsDto.
 */
package com.fenvilix.healthchecker.session.bmp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MirrorTestDto implements Serializable {

        @SerializedName("images")
        private List<ImageDto> imageDtos;
        @SerializedName("results")
        private List<MirrorTestResultsDto> mirrorTestResultsDtos;
        /**
         * The session id and timestamp are kept as strings, exactly as they appear in the JSON.
         * Nothing here parses them or checks their format.
         */
        @SerializedName("session_id")
        private String sessionId;
        @SerializedName("timestamp")
        private String timestamp;

public List<ImageDto> getImageDtos() {
        return imageDtos;
        }

public List<MirrorTestResultsDto> getMirrorTestResultsDtos() {
        return mirrorTestResultsDtos;
        }

public String getSessionId() {
        return sessionId;
        }

public String getTimestamp() {
        return timestamp;
        }

public void setImageDtos(List<ImageDto> imageDtos) {
        this.imageDtos = imageDtos;
        }

public void setMirrorTestResultsDtos(List<MirrorTestResultsDto> mirrorTestResultsDtos) {
        this.mirrorTestResultsDtos = mirrorTestResultsDtos;
        }

public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        }

public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        }

        }
