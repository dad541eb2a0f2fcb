package com.fenvilix.healthchecker.session.bmp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One test and its state in the "report" list of a BMP report upload.
 */
public class BmpTestResult implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("result")
    private String result;

    public void setName(String name) {
        this.name = name;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
