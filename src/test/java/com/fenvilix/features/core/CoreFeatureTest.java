package com.fenvilix.features.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fenvilix.framework.receivers.InhanceConnectivityReceiver;
import com.fenvilix.start.AppTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Core, started with the app: its notification channel, and the connectivity receiver that turns
 * the system's network broadcasts into the app's own.
 */
@RunWith(AppTestRunner.class)
public class CoreFeatureTest {

    private static List<String> sentActions(Application app) {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void coreMakesItsChannelAndRebroadcastsNetworkChanges() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(CoreFeature.CORE_NOTIFICATION_CHANNEL_ID);
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sentActions(app).stream().filter(InhanceConnectivityReceiver.CONNECTIVITY_CHANGE_INTENT::equals).count());

        // A Wi-Fi state is passed on once; the same state again is not.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, sentActions(app).stream().filter(InhanceConnectivityReceiver.WIFI_STATE_CHANGE_INTENT::equals).count());
    }
}
