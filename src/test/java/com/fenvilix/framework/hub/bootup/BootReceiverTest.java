package com.fenvilix.framework.hub.bootup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.ping.PingReceiverTest;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Core: a reboot clears the alarms; the system's boot broadcast reaches the manifest's
 * BootReceiver, whose boot event sets the ping alarm again.
 */
@RunWith(AppTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootCompletedSetsThePingAlarmAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // An activated device (what Activate stores) that has just started: no alarm is set.
        SettingsAdapter settings = new SettingsAdapter(app);
        settings.setTagCode("TAG2");
        settings.setActivated(true);
        assertEquals(0, PingReceiverTest.pingAlarms(alarms));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertTrue(Device.waitFor(() -> PingReceiverTest.pingAlarms(alarms) == 1));
    }
}
