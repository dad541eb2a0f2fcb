package com.fenvilix.healthchecker.analytics;

import android.content.Context;

import jaltaria.tracking.HealthEventSender;

/**
 * Reports health-check analytics events; the older trade screens call it, the newer ones
 * {@link HealthEventSender} directly.
 */
public class AnalyticsReporter {

    /**
     * Fires the event under its category with an empty id.
     */
    public static void report(Context context, HealthAnalyticsEvent event) {
        HealthEventSender.sendEvent(context, event);
    }
}
