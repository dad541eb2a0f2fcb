package com.fenvilix.common.help;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.StringRes;

import com.fenvilix.framework.hub.Hub;

import java.util.Locale;

/**
 * ContentBase is abstract base class that wraps a context. It also contains helper methods for working with string resources
 * and Hub members.
 */

public abstract class ContentBase {
    protected Context context;
    public Resources resources;
    protected String baseURl;
    public final String langQuery;
    public final String tagcodeQuery;

    /**
     * Constructor
     *
     * @param context Context
     */
    public ContentBase(Context context) {
        this.context = context;
        resources = context.getResources();
        // The server URL and both query strings are read once here. Later changes to locale,
        // server URL or tagcode are not reflected in this instance.
        baseURl = Hub.getSettings(context).getServerUrl();
        // Locale.toString gives values such as "en_GB", so this becomes "?lang=en_GB".
        langQuery = "?lang=" + Locale.getDefault();
        tagcodeQuery = "?tagcode=" + Hub.getSettings(context).getTagCode();
    }

    /**
     * Add locale information to the end of a url.
     *
     * @param urlPart String
     * @return String
     */
    public final String localizedUrl(String urlPart) {
        // For example, base + "terms" becomes base + "terms?lang=en_GB".
        return String.format("%s%s%s", baseURl, urlPart, langQuery);
    }

    /**
     * Add tagcode and locale information to the end of a URL.
     *
     * @param urlPart String
     * @return String
     */
    public final String taggedUrl(String urlPart) {
        return String.format("%s%s%s&%s", baseURl, urlPart, tagcodeQuery, langQuery.substring(1));
    }

    /**
     * Join two URL parts and add locale information to the end.
     *
     * @param res  First URL part
     * @param path Second URL part
     * @return String
     */
    public String getTranslation(String res, String path) {
        // Unlike localizedUrl, no base URL is added; the caller supplies both parts.
        return String.format("%s%s%s", res, path, langQuery);
    }

    /**
     * Add tagcode and language information to end of URL.
     *
     * @param res Res id for a string identifying a URL path
     * @return String
     */
    public String getTranslationWithTagcode(@StringRes int res) {
        return taggedUrl(resources.getString(res));
    }

    /**
     * Get String from resources using a Res id.
     *
     * @param res Res id
     * @return String
     */
    public String res(int res) {
        // Reloads resources if the public field was set to null.
        if (resources == null) resources = context.getResources();
        return resources.getString(res);
    }

    /**
     * Get a localized URL on the server by string id.
     *
     * @param res Res id for a string identifying a URL in translations
     * @return String
     */
    public String getTranslation(int res) {
        return localizedUrl(resources.getString(res));
    }
}
