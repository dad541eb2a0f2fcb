package com.fenvilix.healthchecker.upload.dto;

import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.healthchecker.upload.retrofit.UploadAppInstallWS;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The installed apps sent through the upload queue; UploadAppInstallWS posts the apps list.
 */
public class AppInstallList implements IData, Serializable {

    public List<AppInstall> apps = new ArrayList<>();

    @Override
    public String getWebService() {
        return UploadAppInstallWS.class.getName();
    }

    /**
     * One app: its package, label and version, and the time of the install or removal.
     */
    public static class AppInstall implements Serializable {
        @SerializedName("PackageName")
        public String packageName;
        @SerializedName("AppName")
        public String appName;
        @SerializedName("VersionName")
        public String versionName;
        @SerializedName("VersionCode")
        public long versionCode;
        @SerializedName("Date")
        public Date date;
    }
}
