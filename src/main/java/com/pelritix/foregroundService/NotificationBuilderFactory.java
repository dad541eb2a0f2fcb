/*
 * Creates a platform Notification.Builder bound to the given channel id, so callers get a builder
 * for that channel.
 */
package com.pelritix.foregroundService;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilderFactory {
    public static Notification.Builder create(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
