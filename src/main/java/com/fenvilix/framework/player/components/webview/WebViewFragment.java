package com.fenvilix.framework.player.components.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvilix.framework.player.PlayerBaseFragment;

/**
 * A play part that shows the web page of its "URL" param. "EXTERNAL" opens the links the user
 * follows in the phone's browser; "isFullScreen" hides the action bar while the page shows. Back
 * steps through the page's history before leaving the part.
 */
public class WebViewFragment extends PlayerBaseFragment {

    private static final String URL = "URL";
    private static final String EXTERNAL = "EXTERNAL";
    private static final String FULL_SCREEN = "isFullScreen";

    protected WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        webView.setWebViewClient(new WebClient(args.getBoolean(EXTERNAL, false)));
        configure(webView);

        if (args.getBoolean(FULL_SCREEN, false) && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        String url = args.getString(URL);
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    /**
     * Settings of the web view before the page loads.
     */
    protected void configure(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return super.goBack();
    }
}
