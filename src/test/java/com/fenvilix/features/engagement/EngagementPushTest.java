package com.fenvilix.features.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.push.firebase.FirebaseIntentService;
import com.fenvilix.core.multidevice.features.push.firebase.FirebaseMessageService;
import com.fenvilix.features.Device;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.start.AppTestRunner;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Engagement: a notification message delivered to FirebaseMessageService is stored as a Message,
 * its outcome recorded, and shown full screen in MessagePlayer; a lease message of priority 1 is
 * shown again when the screen comes on.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class EngagementPushTest {

    private static Intent nextPlayer(Application app) throws InterruptedException {
        Intent[] started = new Intent[1];
        Device.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aLeaseMessageIsStoredAndShownFullScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SettingsAdapter(app).setTagCode("TAG4");
        Bundle fcm = new Bundle();
        fcm.putString("from", "sender");
        fcm.putString("message_type", "LEASE");
        fcm.putString("google.priority", "high");
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "Your lease");
        fcm.putString("gcm.n.body", "Your payment is due");

        Robolectric.buildService(FirebaseMessageService.class).create().get().onMessageReceived(new RemoteMessage(fcm));
        assertEquals(1, Device.runJobs(FirebaseIntentService.class));

        MessageDao messages = new MessageDao(app);
        assertTrue(Device.waitFor(() -> {
            List<Message> stored = messages.getMessagesByType(Message.MESSAGE_TYPE_LEASE, 0);
            return stored != null && stored.size() == 1;
        }));
        Message message = messages.getMessagesByType(Message.MESSAGE_TYPE_LEASE, 0).get(0);
        assertEquals("Your lease", message.title);
        assertEquals(1, message.priority);
        Outcome outcome = new OutcomeDao(app).getItem("Engagement_LEASE");
        assertEquals(Outcome.State.SUCCESS, outcome.state);
        assertEquals(message.serverId, outcome.getValue("ENGAGEMENT_ID"));

        Intent shown = nextPlayer(app);
        assertNotNull(shown);
        assertEquals(MessagePlayer.class.getName(), shown.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(MessagePlayer.class, shown).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your lease", ((TextView) player.findViewById(R.id.message_title)).getText().toString());
        assertEquals("Your payment is due", ((TextView) player.findViewById(R.id.message_body)).getText().toString());

        app.sendBroadcast(new Intent("com.fenvilix.SCREEN_ON"));
        Intent again = nextPlayer(app);
        assertNotNull(again);
        assertEquals(MessagePlayer.class.getName(), again.getComponent().getClassName());
    }
}
