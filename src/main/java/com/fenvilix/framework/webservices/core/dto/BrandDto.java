/*
 * Holds branding values read from JSON: an app name and brand id, an image string, three colour
 * strings, a tag line, a contrast flag and a server string. Every value is stored and returned
 * unchanged. Nothing here parses colours or checks the image or server text.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BrandDto implements Serializable {

    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly.
     */
    @Expose
    @SerializedName("appName")
    String appName;
    @Expose
    @SerializedName("brandId")
    private String brandId;
    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("primaryColor")
    private String primaryColor;
    @Expose
    @SerializedName("secondaryColor")
    private String secondaryColor;
    @Expose
    @SerializedName("tertiaryColor")
    private String tertiaryColor;

    @Expose
    @SerializedName("tag_line")
    private String tag_line;

    /**
     * Defaults to false when checkContrast is missing from the JSON.
     */
    @Expose
    @SerializedName("checkContrast")
    private boolean checkContrast = false;

    @Expose
    @SerializedName("bms_server")
    private String bms_server;

    /**
     * Gives Gson a no-argument constructor to call, so field initializers such as checkContrast =
     * false run before the JSON is applied.
     */
    public BrandDto() {
    }

    public String getAppName() {
        return appName;
    }

    public String getBms_server() {
        return bms_server;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getImage() {
        return image;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getTag_line() {
        return tag_line;
    }

    public String getTertiaryColor() {
        return tertiaryColor;
    }

    public boolean isCheckContrast() {
        return checkContrast;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBms_server(String bms_server) {
        this.bms_server = bms_server;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setCheckContrast(boolean checkContrast) {
        this.checkContrast = checkContrast;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setTag_line(String tag_line) {
        this.tag_line = tag_line;
    }

    public void setTertiaryColor(String tertiaryColor) {
        this.tertiaryColor = tertiaryColor;
    }
}
