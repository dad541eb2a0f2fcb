package com.fenvilix.framework.hub.enums;

/**
 * Requirements a feature can declare; ACCOUNT means it needs a user account.
 */
public enum Attribute {
    ACCOUNT
}
