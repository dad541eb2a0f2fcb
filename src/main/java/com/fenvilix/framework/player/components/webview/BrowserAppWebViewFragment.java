package com.fenvilix.framework.player.components.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A web page that is a web app (the config screen's web app link): it keeps its data in the page's
 * DOM storage and database, zooms and fits the screen like a browser does.
 */
public class BrowserAppWebViewFragment extends WebViewFragment {

    @Override
    protected void configure(WebView webView) {
        super.configure(webView);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}
