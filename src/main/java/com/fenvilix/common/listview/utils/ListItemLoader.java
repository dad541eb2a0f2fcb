/*
 * Shows a selected list item in the fragment's web view and drives a progress bar while its page
 * loads. loadMessage stores the fragment in a shared field and sets up the web view with
 * PageProgressClient. It then either fills the bundled generic template with the item's title or
 * loads the item's URL directly. The inner client reads the stored fragment through getFragment to
 * find the progress bar, showing it tinted when a page starts and hiding it when the page
 * finishes. Since the field is shared, calling loadMessage again with another fragment sends later
 * callbacks from earlier web views to the new fragment.
 */
package com.fenvilix.common.listview.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.hub.data.ListViewItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ListItemLoader {

    /**
     * Set by each loadMessage call and read by PageProgressClient callbacks through getFragment,
     * so the last fragment passed is the one they use.
     */
    public Fragment fragment;

    @SuppressLint("SetJavaScriptEnabled")
    public void loadMessage(ListViewItem selectedItem, Fragment fragment) {

        // Stored before any load starts, so callbacks fired by the loads below can find the
        // fragment.
        this.fragment = fragment;

        Context activity = fragment.getActivity();

        // requireView throws if the fragment has no view yet, so this must run after the
        // fragment's view is created.
        WebView detailWebview = fragment.requireView().findViewById(R.id.listview_detail_webview);
        detailWebview.setWebViewClient(new PageProgressClient());
        detailWebview.setVerticalScrollBarEnabled(true);
        detailWebview.setHorizontalScrollBarEnabled(true);

        WebSettings settings = detailWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);

        // An item without a URL leaves the web view set up but loads nothing, so the progress bar
        // is not touched.
        if (TextUtils.isEmpty(selectedItem.getUrl())) {
            return;
        }

        // Any URL ending in generic.html, whatever its host or path, is served from the bundled
        // asset instead of being fetched.
        if (selectedItem.getUrl().endsWith("generic.html")) {
            try {
                assert activity != null;
                InputStream stream = activity.getAssets().open("html/generic.html");
                BufferedReader in = new BufferedReader(new InputStreamReader(stream));

                String str;
                StringBuilder buf = new StringBuilder();
                // readLine drops line terminators, so the template's lines are joined with no
                // separator.
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                String html = buf.toString();

                // Every occurrence of the literal text Title is replaced, not just the first; for
                // example "<h1>Title</h1>" with the title Help becomes "<h1>Help</h1>".
                html = html.replace("Title", selectedItem.getTitle());
                detailWebview.loadData(html, "text/html", null);
                stream.close();
            } catch (IOException e) {
                // A failure reading the asset is only logged, and the web view keeps whatever it
                // showed before.
                e.printStackTrace();
            }

        } else {

            detailWebview.loadUrl(selectedItem.getUrl());
        }
    }

    /**
     * Shows the fragment's progress bar when a page starts and hides it when the page finishes,
     * looking the bar up again on each callback.
     */
    public class PageProgressClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            // The fragment's view may be gone by the time the page reports back, and then the
            // callback does nothing.
            if (getFragment(ListItemLoader.this).getView() == null) {
                return;
            }

            ProgressBar progressBar = getFragment(ListItemLoader.this).getView().findViewById(R.id.listview_detail_progressBar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {


            if (getFragment(ListItemLoader.this).getView() == null) {
                return;
            }

            ProgressBar progressBar = getFragment(ListItemLoader.this).getView().findViewById(R.id.listview_detail_progressBar);

            // The tint starts as the app's primary color resource and is replaced by the remotely
            // configured primary color when FirebaseColor allows customisation.
            int primaryColor = view.getContext().getResources().getColor(R.color.primary_color);
            if (FirebaseColor.isCustomisable(view.getContext())) {
                primaryColor = FirebaseColor.configValues.getPrimaryColor();
            }

            double contrastRatio = FirebaseColor.calculateContrastRatio(view.getContext(), primaryColor, Color.WHITE);
            // Tint of the progress indicator; falls back when contrast against white is too low
            int colorFilter;
            // A ratio of exactly 4.5 counts as too low; for example, 3.0 gives text grey when the
            // FirebaseColor flag is set and black otherwise, while 7.0 keeps the primary color.
            if (FirebaseColor.isBlancco && contrastRatio <= 4.5) {
                colorFilter = view.getResources().getColor(R.color.text_grey);
            } else if (contrastRatio <= 4.5) {
                colorFilter = Color.BLACK;
            } else {
                colorFilter = primaryColor;
            }

            if (progressBar != null) {

                Drawable progressIndeterminateDraw = progressBar.getIndeterminateDrawable();
                if (progressIndeterminateDraw != null) {
                    // SRC_IN keeps the drawable's shape and replaces its pixels with the tint
                    // color.
                    progressIndeterminateDraw.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
                }
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static accessor the inner client uses to reach the fragment stored by the latest loadMessage
     * call.
     */
    public static Fragment getFragment(ListItemLoader listItemLoader) {
        return listItemLoader.fragment;
    }
}
