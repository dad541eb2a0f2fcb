/*
 * Reports markdown as available: isMarkdownLibAvailable always returns true.
 */
package com.fenvilix.phonevalidation.ui.utils;

public class MarkdownUtils {

    public static boolean isMarkdownLibAvailable() {
        return true;
    }

}
