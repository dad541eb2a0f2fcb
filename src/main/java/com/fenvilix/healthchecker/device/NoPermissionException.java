package com.fenvilix.healthchecker.device;

/**
 * The device identifier cannot be read because a permission (phone state) is missing.
 */
public class NoPermissionException extends Exception {

    public NoPermissionException(String message) {
        super(message);
    }
}
