package com.fenvilix.framework.player.components.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvilix.framework.player.PlayerBaseFragment;

/**
 * A play part that shows the web page named by its "URL" param. With "EXTERNAL" true the page is
 * handed to the phone's browser instead and the part closes.
 */
public class WebViewFragment extends PlayerBaseFragment {

    public static final String URL = "URL";
    public static final String EXTERNAL = "EXTERNAL";

    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        Bundle arguments = getArguments();
        String url = arguments != null ? arguments.getString(URL) : null;
        boolean external = arguments != null && arguments.getBoolean(EXTERNAL, false);
        if (!TextUtils.isEmpty(url)) {
            if (external) {
                openInBrowser(url);
            } else {
                webView.loadUrl(url);
            }
        }
        return webView;
    }

    private void openInBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            webView.loadUrl(url);
            return;
        }
        if (getPlayer() != null) {
            getPlayer().nav().cancel();
        }
    }

    /**
     * Steps back through the page's own history first; the player goes back only from its first
     * page.
     */
    @Override
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return super.goBack();
    }
}
