/*
 * Removes the card's message when its dismiss button is clicked. It clears the notification using
 * the callback's context, then deletes the stored message and raises a redraw using the clicked
 * view's context.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.view.View;

import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.utils.MessageUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;

public class DismissClickListener implements View.OnClickListener {
    private final MessageCardCallback messageCallback;

    public DismissClickListener(final MessageCardCallback callback) {
        messageCallback = callback;
    }

    @Override
    public void onClick(View view) {
        Notification.removeNotification(messageCallback.context, (int) messageCallback.message.id);
        MessageUtils.deleteMessage(view.getContext(), messageCallback.message);
        Hub.getInstance(view.getContext())
                .events().raiseEvent(IRedrawEvent.class);
    }
}
