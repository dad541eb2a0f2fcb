package com.fenvilix.healthchecker.dtos;

/**
 * What happened to an app: installed or removed.
 */
public enum AppEventType {
    INSTALL,
    UNINSTALL
}
