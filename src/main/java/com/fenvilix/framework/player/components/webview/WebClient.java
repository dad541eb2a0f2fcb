package com.fenvilix.framework.player.components.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the app's web pages. By default links open in the same web view; an
 * external client hands every link the user follows to the phone's browser instead.
 */
public class WebClient extends WebViewClient {

    private final boolean external;

    public WebClient() {
        this(false);
    }

    public WebClient(boolean external) {
        this.external = external;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!external) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No browser: stay on the page.
        }
        return true;
    }
}
