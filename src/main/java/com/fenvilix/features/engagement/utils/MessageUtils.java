/*
 * Static entry points for showing and deleting a Message, updating it, and building its marketing
 * URL. Each call creates its own MessageDao or SettingsAdapter.
 */
package com.fenvilix.features.engagement.utils;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;

public class MessageUtils {

    public static void showMessage(Context context, Message message) {

        new MessageHandler().showMessage(context, message);
    }

    public static void deleteMessage(Context context, Message message) {

        MessageDao dao = new MessageDao(context);
        dao.delete(message.id);

        // The notification is keyed by the message id narrowed to int.
        Notification.removeNotification(context, (int) message.id);
    }

    public static synchronized void updateMessage(Context context, Message message) {

        MessageDao dao = new MessageDao(context);
        dao.update(message);
    }

    public static String getMarketingUrl(Context context, Message message) {

        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        // For server URL S, serverId 42 and tag code T, the result is S/webportal/marketing/42/T.
        return String.format("%s/webportal/marketing/%s/%s", settingsAdapter.getServerUrl(), message.serverId, settingsAdapter.getTagCode());
    }
}
