package com.fenvilix.common.themes.enums;

/**
 * Colour themes of cards and flat buttons. FlatButton stores a theme by its ordinal, and an ordinal
 * out of range falls back to the first one, the customer theme.
 */
public enum Theme {
    THEME_CUSTOMER,
    THEME_CARD_FRONT,
    THEME_CARD_BACK,
    THEME_ERROR,
    THEME_CANCEL,
    THEME_DISABLE,
    THEME_NONE
}
