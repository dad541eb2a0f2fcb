/*
 * Converts the five XML special characters to and from their entity forms, using two parallel
 * arrays where index i pairs a character with its entity.
 */
package com.fenvilix.common.utils;

@SuppressWarnings("WeakerAccess")
public class CharEncoding {
    /**
     * Both arrays must stay aligned and keep "&" at index 0, because the escape loop runs forwards
     * and the unescape loop runs backwards over them.
     */
    public static final String[] escapeChars = new String[]{"&", "\"", "'", "<", ">"};
    public static final String[] unescapeChars = new String[]{"&amp;", "&quot;", "&apos;", "&lt;", "&gt;"};

    /**
     * Throws NullPointerException on null input, as do the other two methods.
     */
    public static boolean containsEscapeChars(String str) {
        for (int i = 0; i < escapeChars.length; i++) {
            if (str.contains(escapeChars[i])) return true;
        }

        return false;
    }

    /**
     * "&" is replaced first so entities added later are not escaped again, e.g. "<" becomes "&lt;"
     * rather than "&amp;lt;".
     */
    public static String replaceEscapeChars(String str) {
        String sLocalStr = str;
        for (int i = 0; i < escapeChars.length; i++) {
            sLocalStr = sLocalStr.replace(escapeChars[i], unescapeChars[i]);
        }

        return sLocalStr;
    }

    public static String reverseUnescapeChars(String str) {
        String sLocalStr = str;
        // Runs backwards so "&amp;" is undone last: "&amp;lt;" becomes "&lt;" rather than "<", so
        // text produced by replaceEscapeChars round-trips.
        for (int i = escapeChars.length - 1; i >= 0; i--) {
            sLocalStr = sLocalStr.replace(unescapeChars[i], escapeChars[i]);
        }

        return sLocalStr;
    }
}
