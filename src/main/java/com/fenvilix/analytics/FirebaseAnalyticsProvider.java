/*
 * Forwards app analytics to Firebase: screen views and events go to Firebase Analytics, and
 * exceptions go to Crashlytics. The constructor captures the context, the Analytics instance and a
 * debug-logging flag once. The tag-code event methods reread the tag code from SettingsAdapter on
 * every call, so a changed tag code appears in the next event without rebuilding the provider.
 */
package com.fenvilix.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.AppCenterUtils;
import com.fenvilix.framework.analytics.IAnalyticsProvider;

public class FirebaseAnalyticsProvider implements IAnalyticsProvider {

    private static final String TAG = "FIREBASE_ANALYTICS";

    private Context context;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set once in the constructor; only sendScreenView reads it, to mirror screen names to logcat.
     */
    private boolean log;

    public FirebaseAnalyticsProvider(Context context) {

        this.context = context;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        log = AppCenterUtils.isAppCenterOrDebugBuild(context);
    }

    @Override
    public void sendScreenView(AppCompatActivity activity, String screenName) {

        if (log) {
            Log.d(TAG, screenName);
        }

        // The third argument is the screen class override; passing null lets Firebase use the
        // activity's own class name.
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    @Override
    public void sendAnalyticsEvent(String category, Enum action, String label) {

        String Tagcode = new SettingsAdapter(context).getTagCode();

        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        // A null action throws NullPointerException here, before anything is logged.
        bundle.putString("action", action.toString());
        bundle.putString("Tagcode", Tagcode);

        mFirebaseAnalytics.logEvent(category, bundle);
    }

    @Override
    public void sendAnalyticsEvent(String category, Enum action, String label, Bundle bundle) {

        Bundle params = new Bundle();
        params.putString("label", label);
        params.putString("action", action.toString());
        // The caller's bundle is copied after label and action, so if it holds either key its
        // value replaces them; unlike the other event methods, no Tagcode is added.
        params.putAll(bundle);

        mFirebaseAnalytics.logEvent(category, params);
    }

    @Override
    public void sendException(String message, String logs, Exception e) {

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // The logs string becomes the Crashlytics user id, and the message argument is not sent
        // anywhere.
        crashlytics.setUserId(logs);
        crashlytics.recordException(e);
    }

    @Override
    public void sendCustomException(String message, String logs, Exception e) {
        sendException(message, logs, e);
    }

    @Override
    public void sendCustomEvent(String category, String action, String label) {

        String Tagcode = new SettingsAdapter(context).getTagCode();

        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        bundle.putString("action", action);
        bundle.putString("Tagcode", Tagcode);

        mFirebaseAnalytics.logEvent(category, bundle);
    }
}
