package com.fenvilix.common.state.enums;

/**
 * What the upsell card offers: AUTH asks the user to sign in, TEXT only shows text.
 */
public enum UpsellType {
    AUTH,
    TEXT
}
