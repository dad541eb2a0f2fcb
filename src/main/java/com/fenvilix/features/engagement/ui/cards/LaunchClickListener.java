/*
 * Opens the card's message in-app when its launch button is clicked, first clearing its
 * notification. Unlike dismiss, the stored message is kept.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.view.View;

import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.utils.MessageUtils;

public class LaunchClickListener implements View.OnClickListener {
    private final MessageCardCallback messageCallback;

    public LaunchClickListener(final MessageCardCallback callback) {
        messageCallback = callback;
    }

    @Override
    public void onClick(View view) {
        Notification.removeNotification(messageCallback.context, (int) messageCallback.message.id);
        MessageUtils.showMessage(messageCallback.context, messageCallback.message);
    }
}
