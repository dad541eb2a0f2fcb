package com.fenvilix.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import androidx.core.content.ContextCompat;

/**
 * Turns the HTML markup of server and resource texts into styled text. An {@code <img src="name">}
 * shows the app drawable of that name.
 */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    public static Spanned fromHtml(Context context, String html) {
        if (html == null) {
            html = "";
        }
        Html.ImageGetter images = source -> {
            int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
            if (id == 0) {
                return null;
            }
            Drawable drawable = ContextCompat.getDrawable(context, id);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        };
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, images, null);
    }
}
