/*
 * Hands a message to whatever listens for engagement events and, on receipt, decides how to
 * present it. raiseEvent wraps the message in a Bundle and posts the hub event to the main thread
 * 500 ms later. onEvent unpacks it and chooses either a notification or an in-app message.
 */
package com.fenvilix.features.engagement.events;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.events.intefaces.IEngagementEvent;
import com.fenvilix.features.engagement.utils.MessageUtils;
import com.fenvilix.framework.hub.Hub;

public class EngagementEvent implements IEngagementEvent {

    public static final String MESSAGE_BUNDLE = "MESSAGE";

    public static void raiseEvent(final Context context, Message message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(MESSAGE_BUNDLE, message);

        // Raise the event on the main thread after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Hub
                    .getInstance(context)
                    .events()
                    .raiseEvent(IEngagementEvent.class, bundle);
            }
        }, 500);
    }

    @Override
    public void onEvent(Context context, Bundle bundle) {
        // The comparison below is case-sensitive, so only an exact NOTI becomes a notification;
        // "noti" or LOCKED go to showMessage.
        Message message = (Message) bundle.get(MESSAGE_BUNDLE);

        if (message == null)
            return;

        if (message.displayType.equals(Message.MESSAGE_DISPLAY_TYPE_NOTIFICATION)) {
            Notification.notify(context, message);
        } else {
            MessageUtils.showMessage(context, message);
        }
    }
}
