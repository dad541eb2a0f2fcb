/*
 * Enumerates Android runtime permissions the app may request; each constant holds its manifest
 * name and an explanation text that can be changed. getPermissionDisplayName turns a constant into
 * a localised label from string resources. getUserPermissionFromString turns a manifest name back
 * into a constant. The nested Builder gathers constants into an array without duplicates, ready to
 * be passed on as a group.
 */
package com.fenvilix.framework.hub.enums;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvilix.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Runtime permissions the app may request, each mapped to its manifest permission name.
 */
public enum UserPermission {
    BACKGROUND_LOCATION("android.permission.ACCESS_BACKGROUND_LOCATION", ""),
    LOCATION("android.permission.ACCESS_FINE_LOCATION", ""),
    COARSE_LOCATION("android.permission.ACCESS_COARSE_LOCATION", ""),
    STORAGE("android.permission.WRITE_EXTERNAL_STORAGE", ""),
    STORAGE_READ("android.permission.READ_EXTERNAL_STORAGE", ""),
    CONTACTS("android.permission.READ_CONTACTS", ""),
    CONTACTS_WRITE("android.permission.WRITE_CONTACTS", ""),
    /**
     * Holds a permission-group name rather than the name of a single permission.
     */
    CONTACTS_GROUP("android.permission-group.CONTACTS", ""),
    ACCESS_MEDIA_LOCATION("android.permission.ACCESS_MEDIA_LOCATION", ""),
    CAMERA("android.permission.CAMERA", ""),
    SMS("android.permission.READ_SMS", ""),
    SENDSMS("android.permission.SEND_SMS", ""),
    PHONE("android.permission.READ_PHONE_STATE", ""),
    CALL_LOGS("android.permission.WRITE_CALL_LOG", ""),
    /**
     * MICROPHONE and RECORD_AUDIO share one manifest name, so both request the same permission,
     * and the reverse lookup below always returns MICROPHONE for it.
     */
    MICROPHONE("android.permission.RECORD_AUDIO", ""),
    RECORD_AUDIO("android.permission.RECORD_AUDIO", ""),
    ACCOUNTS("android.permission.GET_ACCOUNTS", ""),
    BLUETOOTH_SCAN("android.permission.BLUETOOTH_SCAN", ""),
    BLUETOOTH_CONNECT("android.permission.BLUETOOTH_CONNECT", ""),
    BLUETOOTH("android.permission.BLUETOOTH", ""),
    POST_NOTIFCATIONS("android.permission.POST_NOTIFICATIONS", ""),
    ;

    /**
     * The manifest permission name used for the permission request.
     */
    final String manifestPermission;
    /**
     * Not final: setPermissionExplanation can replace it at runtime. Each enum constant is a
     * single shared instance, so the change is seen by every user of that constant.
     */
    private String permissionExplanation;

    UserPermission(String manifestPermission, String permissionExplanation) {
        this.manifestPermission = manifestPermission;
        this.permissionExplanation = permissionExplanation;
    }

    /**
     * Starts from the constant's name and overwrites it only in the listed cases. There is no
     * default branch, so constants such as CONTACTS_WRITE or BLUETOOTH_CONNECT come back as raw
     * names like "CONTACTS_WRITE". Several constants share a label; for example, all three
     * location constants give the location string. permission must be non-null, since toString is
     * called before the switch.
     */
    public static String getPermissionDisplayName(@NonNull Context context, UserPermission permission) {
        String displayName = permission.toString();

        switch (permission) {
            case LOCATION, BACKGROUND_LOCATION, COARSE_LOCATION -> {
                displayName = context.getString(R.string.common__location);
            }
            case PHONE -> {
                displayName = context.getString(R.string.common__phone_permission);
            }
            case STORAGE -> {
                displayName = context.getString(R.string.common__storage_permission);
            }
            case ACCOUNTS, CONTACTS -> {
                displayName = context.getString(R.string.common__contacts_permission);
            }
            case CAMERA -> {
                displayName = context.getString(R.string.common__camera_permission);
            }

            case SENDSMS, SMS -> {
                displayName = context.getString(R.string.common__sms_permission);
            }
            case BLUETOOTH_SCAN -> {
                displayName = context.getString(R.string.common__bluetooth_admin_permission);
            }
        }

        return displayName;
    }

    /**
     * Several manifest names collapse onto one constant. Both external-storage names give STORAGE,
     * so STORAGE_READ is never returned, and both call-log names give CALL_LOGS. A name not
     * listed, such as "android.permission.INTERNET", gives null, which Builder.add then skips.
     */
    public static UserPermission getUserPermissionFromString(@NonNull String permission) {
        switch (permission) {
            case "android.permission.ACCESS_BACKGROUND_LOCATION": {
                return BACKGROUND_LOCATION;
            }
            case "android.permission.ACCESS_FINE_LOCATION": {
                return LOCATION;
            }
            case "android.permission.ACCESS_COARSE_LOCATION": {
                return COARSE_LOCATION;
            }
            case "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE": {
                return STORAGE;
            }

            case "android.permission.READ_CONTACTS": {
                return CONTACTS;
            }

            case "android.permission-group.CONTACTS": {
                return CONTACTS_GROUP;
            }
            case "android.permission.WRITE_CONTACTS": {
                return CONTACTS_WRITE;
            }
            case "android.permission.ACCESS_MEDIA_LOCATION": {
                return ACCESS_MEDIA_LOCATION;
            }
            case "android.permission.CAMERA": {
                return CAMERA;
            }
            case "android.permission.READ_SMS": {
                return SMS;
            }
            case "android.permission.SEND_SMS": {
                return SENDSMS;
            }
            case "android.permission.READ_PHONE_STATE": {
                return PHONE;
            }
            case "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG": {
                return CALL_LOGS;
            }

            case "android.permission.RECORD_AUDIO": {
                return MICROPHONE;
            }
            case "android.permission.GET_ACCOUNTS": {
                return ACCOUNTS;
            }
            case "android.permission.BLUETOOTH_SCAN": {
                return BLUETOOTH_SCAN;
            }
            case "android.permission.BLUETOOTH_CONNECT": {
                return BLUETOOTH_CONNECT;
            }
            case "android.permission.BLUETOOTH": {
                return BLUETOOTH;
            }
            case "android.permission.POST_NOTIFICATIONS": {
                return POST_NOTIFCATIONS;
            }
        }
        return null;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects permissions into a set, ignoring nulls and duplicates.
     */
    public static class Builder {

        /**
         * A HashSet, so adding the same constant twice keeps one entry. The order of build()'s
         * array follows the set's iteration, not the order of the add calls.
         */
        public Set<UserPermission> permissions = new HashSet<>();

        public Builder() {
        }

        public Builder add(UserPermission userPermission) {
            if (userPermission != null)
                permissions.add(userPermission);

            return this;
        }

        public UserPermission[] build() {
            // The array is sized to the set, so toArray fills that array in place and returns it.
            return permissions.toArray(new UserPermission[permissions.size()]);
        }
    }

    public String getManifestPermission() {
        return manifestPermission;
    }


    public void setPermissionExplanation(String permissionExplanation) {
        this.permissionExplanation = permissionExplanation;
    }
}
