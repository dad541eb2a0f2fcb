package com.fenvilix.common.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.push.retrofit.PushTokenUploadWS;
import com.fenvilix.features.push.retrofit.dto.PushTokenDto;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.common.ping.PingReceiverTest;
import com.fenvilix.features.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Core: after the app is updated (MY_PACKAGE_REPLACED) the ping alarm is set again and a pending
 * push-token upload is dropped.
 */
@RunWith(AppTestRunner.class)
public class UpgradeEventReceiverTest {

    private static WorkInfo.State tokenUpload(Context context) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(PushTokenUploadWS.class.getName()).get().get(0).getState();
    }

    @Test
    public void packageReplacedRestartsThePingAndCancelsTheTokenUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Offline: the token upload waits in the queue.
        Hub.getInstance(app).events().raiseEvent(IUploadEvent.class, new PushTokenDto("token-9"));
        assertTrue(Device.waitFor(() -> {
            try {
                return tokenUpload(app) == WorkInfo.State.ENQUEUED;
            } catch (Exception e) {
                return false;
            }
        }));

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, PingReceiverTest.pingAlarms(alarms));
        assertTrue(Device.waitFor(() -> {
            try {
                return tokenUpload(app) == WorkInfo.State.CANCELLED;
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
