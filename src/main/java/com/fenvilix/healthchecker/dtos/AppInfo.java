/*
 * Bean for one app tied to an app event: package name, display name, raw icon bytes and event
 * type, with plain accessors on top of EntityBase.
 */
package com.fenvilix.healthchecker.dtos;

public class AppInfo extends EntityBase {
    private String packageName;

    private byte[] icon;

    private String appName;

    private AppEventType appEventType;

    public AppEventType getAppEventType() {
        return appEventType;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it appear in this object, and
     * setIcon likewise keeps the caller's array.
     */
    public byte[] getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppEventType(AppEventType appEventType) {
        this.appEventType = appEventType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
