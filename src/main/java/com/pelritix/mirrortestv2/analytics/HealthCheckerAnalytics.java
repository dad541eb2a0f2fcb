/*
 * Exposes one static method taking an Android Context and a HealthAnalyticsEvent.
 */
package com.pelritix.mirrortestv2.analytics;

import android.content.Context;

public class HealthCheckerAnalytics {

    public static void sendAnalyticsEvent(Context context, HealthAnalyticsEvent event) {
    }
}
