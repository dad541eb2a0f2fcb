/*
 * Extends the platform WebView so that each change of its scroll position, once WebView has
 * handled it, is passed on to at most one callback held in a public field that the getter and
 * setter also read and write.
 */
package com.fenvilix.diagnostics.features.registration.terms;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports changes of its scroll position to a callback.
 */
public class ObservableWebView extends WebView {
    public interface OnScrollChangedCallback {
        void onScroll(int x, int y, int oldX, int oldY);
    }

    /**
     * Null means no forwarding, and setting a new callback replaces the old one.
     */
    public OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The superclass runs first, then the new and old positions go to the callback unchanged.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(x, y, oldX, oldY);
        }
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }
}
