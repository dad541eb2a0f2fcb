package com.pelritix.util;

/**
 * Small string checks used by the engine's public API.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, the empty string and text made only of whitespace.
     */
    public static boolean isBlank(String value) {
        if (value == null) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
