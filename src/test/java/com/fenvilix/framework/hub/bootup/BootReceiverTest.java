package com.fenvilix.framework.hub.bootup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IBootEvent;
import com.fenvilix.start.AppTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Core: the system's boot broadcast reaches the manifest's BootReceiver, which raises the boot
 * event on the Hub.
 */
@RunWith(AppTestRunner.class)
public class BootReceiverTest {

    public static class BootListener implements IBootEvent {
        final CountDownLatch raised = new CountDownLatch(1);

        @Override
        public void onEvent(android.content.Context context) {
            raised.countDown();
        }
    }

    @Test
    public void bootCompletedRaisesTheBootEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BootListener listener = new BootListener();
        Hub.getInstance(app).events().subscribe(listener);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(listener.raised.await(5, TimeUnit.SECONDS));
    }
}
