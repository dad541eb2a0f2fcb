/*
 * Interface an analytics backend implements to receive screen views, category/action/label events
 * with optional Bundle extras, single-parameter custom events and two kinds of exception reports.
 */
package com.fenvilix.framework.analytics;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public interface IAnalyticsProvider {
    void sendScreenView(AppCompatActivity activity, String screenName);
    void sendAnalyticsEvent(String category, Enum action, String label);
    void sendAnalyticsEvent(String category, Enum action, String label, Bundle extra);
    void sendCustomEvent(String eventName, String parameterKey, String value);

    void sendCustomException(String exception, String message, Exception ex);
    void sendException(String exception, String message, Exception ex);
}
