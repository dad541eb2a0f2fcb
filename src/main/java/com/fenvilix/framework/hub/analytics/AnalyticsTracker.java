/*
 * Static helpers that forward UI analytics events and exceptions to the Analytics instance for the
 * given context. Each call fetches that instance and passes its arguments through unchanged. The
 * overload without a category fills in the fixed "ui_action" category. EventAction supplies the
 * action values, each carrying its own string.
 */
package com.fenvilix.framework.hub.analytics;

import android.content.Context;
import android.os.Bundle;

import com.fenvilix.framework.analytics.Analytics;

public class AnalyticsTracker {

  /**
   * Category used only by the three-argument sendAnalyticsEvent; every other method takes the
   * category from its caller.
   */
  public static final String category = "ui_action";

  /**
   * Shortcut for plain UI actions, equivalent to the four-argument overload called with
   * "ui_action".
   */
  public static void sendAnalyticsEvent(final Context context, final Enum action, final String label) {
    Analytics.getInstance(context)
            .sendAnalyticsEvent(category, action, label);
  }

  /**
   * For actions that are not enum values; the category parameter shadows the static field, so the
   * caller's value is sent.
   */
  public static void sendCustomEvent(final Context context, final String category, final String action, final String label) {
    Analytics.getInstance(context)
            .sendCustomEvent(category, action, label);
  }

  /**
   * The category parameter shadows the static field, so the caller's category is sent, not
   * "ui_action".
   */
  public static void sendAnalyticsEvent(final Context context, final String category, final Enum action, final String label) {
    Analytics.getInstance(context)
            .sendAnalyticsEvent(category, action, label);
  }

  /**
   * The Bundle is forwarded as a fourth argument alongside category, action and label.
   */
  public static void sendAnalyticsEvent(final Context context, final String category, final Enum action, final String label, final Bundle bundle) {
    Analytics.getInstance(context)
            .sendAnalyticsEvent(category, action, label, bundle);
  }

  /**
   * This and sendException forward to the Analytics methods of the same names, with the arguments
   * unchanged.
   */
  public static void sendCustomException(final Context context, final String category, final String action, final Exception exception) {
    Analytics.getInstance(context)
            .sendCustomException(category, action, exception);
  }

  public static void sendException(final Context context, final String category, final String action, final Exception exception) {
    Analytics.getInstance(context)
            .sendException(category, action, exception);
  }

  /**
   * toString returns the stored string rather than the constant name, so
   * TRANSFER_ATTEMPT_RECONNECT prints as "transfer_reconnect", and PIN prints as "PIN".
   */
  public enum EventAction {
    BUTTON_PRESS("button_press"),
    OPENED_MESSAGE("opened_message"),
    LONG_BUTTON_PRESS("long_button_press"),
    LOCATION_SETTINGS_DISABLED("LOCATION_SETTINGS_DISABLED"),
    LOCATION_PERMISSION_DENIED("LOCATION_PERMISSION_DENIED"),
    LOCATION_PERMISSION_GRANTED("LOCATION_PERMISSION_GRANTED"),
    BRAND_ID("BRAND_ID"),
    TRANSFER_CANCELLED("transfer_cancelled"),
    TRANSFER_COMPLETE("transfer_complete"),
    TRANSFER_ATTEMPT_RECONNECT("transfer_reconnect"),
    COUNTRY_CHANGED("country_changed"),
    PIN("PIN");

    /**
     * The field does not replace Enum.name(), which still returns the constant identifier; only
     * toString reads this field.
     */
    String name;

    EventAction(final String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
