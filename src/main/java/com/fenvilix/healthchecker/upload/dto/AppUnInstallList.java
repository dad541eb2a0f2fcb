package com.fenvilix.healthchecker.upload.dto;

import com.fenvilix.healthchecker.upload.retrofit.UploadAppUninstallWS;

import java.util.Date;

/**
 * Removed apps sent through the upload queue. UploadAppUninstallWS reads the queued JSON back as
 * an AppInstallList, so an entry carries the same fields as an install: the package and the time
 * of removal.
 */
public class AppUnInstallList extends AppInstallList {

    @Override
    public String getWebService() {
        return UploadAppUninstallWS.class.getName();
    }

    public static class AppUnInstall extends AppInstall {
        public AppUnInstall(String packageName, Date date) {
            this.packageName = packageName;
            this.date = date;
        }
    }
}
