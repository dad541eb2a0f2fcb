/*
 * Builds one app-wide analytics provider on first use and wraps it in AnalyticsProvider. The
 * wrapper ignores every call when no backend could be built. It posts event, custom-event and
 * screen-view calls onto the main thread through a Handler, and it forwards exception reports at
 * once on the caller's thread. The backend class comes from setProvider or from the
 * analyticsProvider string resource, and it is created by reflection through a public constructor
 * that takes a Context. getInstance uses double-checked locking on the volatile provider field,
 * and setProvider clears that field under the same lock to force a rebuild.
 */
package com.fenvilix.framework.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilix.R;

/**
 * There are two ways you can set an analytics provider.
 *
 * 1. Include the analytics provider element in your string.xml:
 *    <item name="analyticsProvider">analytics provider full name, including namespace</item>
 * 2. Call the setProvider function passing it the type of your analytics provider.
 */

public class Analytics {

    public static final String TAG = "Analytics";

    /**
     * Cached wrapper returned by getInstance. It is volatile so that threads checking it outside
     * the lock see a fully built object.
     */
    public static volatile IAnalyticsProvider provider;
    /**
     * Once it is resolved from the string resource, the class is kept, so later rebuilds skip the
     * resource lookup.
     */
    public static volatile Class<? extends IAnalyticsProvider> providerClass;

    /**
     * Never returns null. A failure in the lookup, class loading or construction is logged, and
     * the result is then a wrapper whose null delegate drops all calls.
     */
    public static IAnalyticsProvider createProvider(Context context) {
        IAnalyticsProvider delegate = null;
        try {
            if (providerClass == null) {
                // An empty resource value leaves providerClass null, so no delegate is built.
                String providerFullName = context.getString(R.string.analyticsProvider);
                if (!TextUtils.isEmpty(providerFullName)) {
                    providerClass = (Class<? extends IAnalyticsProvider>) Class.forName(providerFullName);
                }
            }
            if (providerClass != null)
                delegate = providerClass.getConstructor(Context.class).newInstance(context.getApplicationContext());
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return new AnalyticsProvider(delegate);
    }

    /**
     * The lock is taken only while provider is null, so later calls return the cached wrapper
     * without synchronizing.
     */
    public static IAnalyticsProvider getInstance(Context context) {
        if (provider == null) {
            synchronized (Analytics.class) {
                if (provider == null)
                    provider = createProvider(context);
            }
        }
        return provider;
    }

    /**
     * The nested synchronized block in getInstance re-enters the same monitor, so there is no
     * deadlock. Clearing provider first makes getInstance build again with the new class. Passing
     * null falls back to the string resource.
     */
    public static void setProvider(Context context, Class<? extends IAnalyticsProvider> analyticsProviderClass) {
        synchronized(Analytics.class) {
            providerClass = analyticsProviderClass;
            provider = null;
            provider = getInstance(context);
        }
    }

    /**
     * Forwards each call to the backend only when one exists. It also removes repeated screen
     * views.
     */
    public static class AnalyticsProvider implements IAnalyticsProvider {

        private IAnalyticsProvider delegate;
        /**
         * Bound to the main looper, so queued calls run on the UI thread in the order they were
         * posted, whatever thread sent them.
         */
        private Handler handler;
        private String lastScreen;

        public AnalyticsProvider(IAnalyticsProvider provider) {
            delegate = provider;
            handler = new Handler(Looper.getMainLooper());
            lastScreen = "";        // Always log the first screen
        }

        @Override
        public void sendAnalyticsEvent(final String category, final Enum action, final String label) {
            if (delegate == null)
                return;

            handler.post(new Runnable() {
                 @Override
                 public void run() {
                     delegate.sendAnalyticsEvent(category, action, label);
                 }
            });
        }

        @Override
        public void sendAnalyticsEvent(final String category, final Enum action, final String label, final Bundle extra) {
            if (delegate == null)
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.sendAnalyticsEvent(category, action, label, extra);
                }
            });
        }


        @Override
        public void sendCustomEvent(final String eventName, final String parameterKey, final String value) {
            if (delegate == null)
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.sendCustomEvent(eventName, parameterKey, value);
                }
            });
        }

        /**
         * Unlike events, exception reports are not posted; they run synchronously on the calling
         * thread.
         */
        @Override
        public void sendCustomException(String exception, String message, Exception ex) {
            if (delegate != null)
                delegate.sendCustomException(exception, message, ex);
        }

        @Override
        public void sendException(String exception, String message, Exception ex) {
            if (delegate != null)
                delegate.sendException(exception, message, ex);
        }

        @Override
        public void sendScreenView(final AppCompatActivity activity, final String screen) {
            // A screen view is skipped when there is no delegate, the screen is empty, the
            // activity is null or the screen equals the last one sent. For example, Home, Home,
            // Settings queues two posts.
            if (delegate != null && !TextUtils.isEmpty(screen) && (activity != null) && !screen.equals(lastScreen)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.sendScreenView(activity, screen);
                    }
                });
                // Updated when the post is queued, not when it runs, and only for accepted
                // screens, so a skipped call never changes the duplicate check.
                lastScreen = screen;
            }

        }
    }
}
