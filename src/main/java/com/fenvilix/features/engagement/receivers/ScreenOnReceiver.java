/*
 * On a screen-on broadcast, looks up stored LEASE messages and shows the first one in-app only
 * when its priority is exactly 1. A null or empty result, or any other priority, shows nothing.
 */
package com.fenvilix.features.engagement.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.utils.MessageUtils;

import java.util.List;

public class ScreenOnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MessageDao dao = new MessageDao(context);

        List<Message> messageToShow = dao.getMessagesByType(Message.MESSAGE_TYPE_LEASE, 1);

        if ((messageToShow == null) || (messageToShow.size() == 0))
            return;

        Message msg = messageToShow.get(0);

        if (msg.priority == 1)
            MessageUtils.showMessage(context, msg);
    }
}
