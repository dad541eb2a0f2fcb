package com.fenvilix.healthchecker.session.bmp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One labelled image URL (result, heatmap, enhanced) of a mirror test entry.
 */
public class ImageDto implements Serializable {

    @SerializedName("label")
    private String label;
    @SerializedName("url")
    private String url;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
