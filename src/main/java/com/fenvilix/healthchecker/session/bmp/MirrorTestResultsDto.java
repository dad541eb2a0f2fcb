package com.fenvilix.healthchecker.session.bmp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One screen defect check of a mirror test entry and whether it was found.
 */
public class MirrorTestResultsDto implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("result")
    private boolean result;

    public void setName(String name) {
        this.name = name;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
