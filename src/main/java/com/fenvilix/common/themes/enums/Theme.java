package com.fenvilix.common.themes.enums;

/**
 * Colour themes a card or flat button is drawn with (ThemeManager). Buttons keep the ordinal, so
 * the customer theme comes first: an ordinal past the end falls back to it.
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
