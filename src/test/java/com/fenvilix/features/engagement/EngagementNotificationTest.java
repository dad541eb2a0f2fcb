package com.fenvilix.features.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.features.Device;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.events.EngagementEvent;
import com.fenvilix.start.AppTestRunner;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Engagement: a stored message whose display type is NOTI (the Message default) is shown as a
 * notification; a lease message gets only a Dismiss action, which deletes it.
 */
@RunWith(AppTestRunner.class)
public class EngagementNotificationTest {

    @Test
    public void aNotiMessageIsShownAsANotificationAndItsDismissDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MessageDao messages = new MessageDao(app);
        Message message = new Message();
        message.type = Message.MESSAGE_TYPE_LEASE;
        message.action = Message.MESSAGE_TYPE_LEASE;
        message.serverId = "77";
        message.title = "Payment due";
        message.body = "Your lease payment is due";
        message.datetime = new Date();
        message.id = messages.insert(message);

        EngagementEvent.raiseEvent(app, message);
        assertTrue(Device.waitFor(() -> shadowOf(notifications).getNotification((int) message.id) != null));
        android.app.Notification shown = shadowOf(notifications).getNotification((int) message.id);
        assertEquals("Payment due", shadowOf(shown).getContentTitle().toString());
        assertEquals("Core Notifications", shown.getChannelId());
        assertEquals(1, shown.actions.length);
        assertEquals(app.getString(com.fenvilix.R.string.common__dismiss), shown.actions[0].title.toString());

        Intent dismiss = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(Notification.ACTION_DELETE_TYPE, dismiss.getAction());
        Robolectric.buildActivity(Notification.class, dismiss).setup();
        assertNull(messages.getMessage(message.id));
    }
}
