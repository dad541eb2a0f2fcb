package jaltaria.tracking;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;

/**
 * Static wrappers around AnalyticsTracker. They differ only in the id sent with the event.
 */
public class HealthEventSender {

    /**
     * <p>Use this method to fire an analytics event under the event's category
     * with an empty id.</p>
     *
     * @param context The context
     * @param event   The event object
     */
    public static void sendEvent(Context context, HealthAnalyticsEvent event) {
        // The id is an empty string, not null.
        AnalyticsTracker.sendAnalyticsEvent(context, event.getCategory(), event, "");
    }

    /**
     * <p>Use this method to fire an analytics event. This should be used when
     * you want to associate the event with the current trade provider.</p>
     *
     * @param context The context
     * @param event   The event object
     */
    public static void sendEventWithTradeProvider(Context context, HealthAnalyticsEvent event) {
        // The trade provider id is read from hub settings on every call, so it reflects the
        // current setting.
        AnalyticsTracker.sendAnalyticsEvent(context, event.getCategory(), event, Hub.getSettings(context).getTradeProviderId());
    }

    /**
     * <p>Use this method to fire an analytics event with the given id.</p>
     *
     * @param context The context
     * @param event   The event object
     * @param itemId  The id passed along with the event
     */
    public static void sendEvent(Context context, HealthAnalyticsEvent event, String itemId) {
        // This overload passes no category, unlike the other two.
        AnalyticsTracker.sendAnalyticsEvent(context, event, itemId);
    }
}
