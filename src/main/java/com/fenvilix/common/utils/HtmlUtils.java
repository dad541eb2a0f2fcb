package com.fenvilix.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Turns HTML text from resources or the server into styled text.
 */
public class HtmlUtils {

    public static Spanned fromHtml(Context context, String html) {
        String source = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }
}
