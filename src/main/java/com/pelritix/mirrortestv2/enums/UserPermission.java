/*
 * Maps app-level permission names to Android manifest permission strings, and provides a Builder
 * that collects a de-duplicated set of them for a request. The Builder drops nulls and, from
 * Android Q on, drops PHONE.
 */
package com.pelritix.mirrortestv2.enums;

import android.Manifest;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public enum UserPermission {

    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, ""),
    COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, ""),
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, ""),
    STORAGE_READ(Manifest.permission.READ_EXTERNAL_STORAGE, ""),
    CONTACTS(Manifest.permission.READ_CONTACTS, ""),
    CONTACTS_WRITE(Manifest.permission.WRITE_CONTACTS, ""),
    /**
     * Maps to a permission group name rather than a single permission.
     */
    CONTACTS_GROUP(Manifest.permission_group.CONTACTS, ""),
    ACCESS_MEDIA_LOCATION(Manifest.permission.ACCESS_MEDIA_LOCATION, ""),
    CAMERA(Manifest.permission.CAMERA, ""),
    SMS(Manifest.permission.READ_SMS, ""),
    SENDSMS(Manifest.permission.SEND_SMS, ""),
    PHONE(Manifest.permission.READ_PHONE_STATE, ""),
    CALL_LOGS(Manifest.permission.WRITE_CALL_LOG, ""),
    MICROPHONE(Manifest.permission.RECORD_AUDIO, ""),
    ACCOUNTS(Manifest.permission.GET_ACCOUNTS, "");

    final String manifestPermission;
    private String permissionExplanation;


    UserPermission(String manifestPermission, String permissionExplanation) {
        this.manifestPermission = manifestPermission;
        this.permissionExplanation = permissionExplanation;
    }

    public String getManifestPermission() {
        return manifestPermission;
    }

    public static class Builder {
        /**
         * A HashSet, so adding the same permission twice keeps one entry and the order of build's
         * array is not fixed.
         */
        Set<UserPermission> permissions = new HashSet<>();

        public Builder() {
        }

        public Builder add(UserPermission permission) {
            if (permission != null){
                // phone is not requested from Q on
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permission == PHONE) {
                    return this;
                }
                permissions.add(permission);
            }
            return this;

        }

        public UserPermission[] build(){
            // A fresh array on each call; empty if nothing was added.
            return permissions.toArray(new UserPermission[permissions.size()]);
        }

    }
}
