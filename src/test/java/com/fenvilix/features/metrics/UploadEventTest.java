package com.fenvilix.features.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvilix.features.Device;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.push.retrofit.dto.PushTokenDto;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.LocationDTO;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Metrics: uploads of different web services raised one after the other (as after activation:
 * the push token, then the location) are all queued, and the server stores each.
 */
@RunWith(AppTestRunner.class)
public class UploadEventTest {

    @Test
    public void aTokenUploadFollowedByALocationUploadBothReachTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Device.online(context);
        try (Device.Server server = new Device.Server(context)) {
            String tag = server.register(context);
            LocationDTO fix = new LocationDTO();
            fix.setLatitude(51.5);
            fix.setLongitude(-0.12);

            Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, new PushTokenDto("token-2"));
            Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, fix);

            assertTrue(Device.waitFor(() -> server.device(tag).getAsJsonArray("locations").size() == 1
                    && server.device(tag).getAsJsonObject("dto").has("PushToken")));
            assertEquals("token-2", server.device(tag).getAsJsonObject("dto").get("PushToken").getAsString());
        }
    }
}
