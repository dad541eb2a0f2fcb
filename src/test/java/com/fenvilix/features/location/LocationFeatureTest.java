package com.fenvilix.features.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.features.location.v5.UpdateLocationService;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;
import com.fenvilix.start.AppTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Location: activation queues UpdateLocationService; the fix it gets goes through the upload
 * queue as PUT /device/{tag}/location, and a fix that is too coarse is dropped.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LocationFeatureTest {

    private static Location fix(float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static List<String> locationUploads(Device.Endpoint server) {
        return server.requests.stream().filter(r -> r.contains("/location ")).collect(Collectors.toList());
    }

    @Test
    public void activationQueuesTheServiceAndItsFixIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.online(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try (Device.Endpoint server = new Device.Endpoint(200, "")) {
            // What an activated device keeps (the licence server refuses real activation here):
            // tag code, keys and the activated flag; the user agreed to share the location.
            SettingsAdapter settings = new SettingsAdapter(app);
            settings.setServerUrl(server.url());
            settings.setTagCode("TAG5");
            settings.setActivated(true);
            settings.setLocationAgreed(true);
            new KeysAdapter(app).setDeviceKey("key5");
            new KeysAdapter(app).setDeviceSecret("secret5");

            Hub.getInstance(app).events().raiseEvent(IActivationEvent.class);
            JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            assertTrue(Device.waitFor(() -> jobs.getPendingJob(UpdateLocationService.JOB_ID) != null));

            // The job runs; this host has no Play services location, so no fix comes from the
            // fused provider and nothing is sent.
            assertEquals(1, Device.runJobs(UpdateLocationService.class));
            Device.waitFor(() -> !locationUploads(server).isEmpty(), 2000);
            assertTrue(locationUploads(server).isEmpty());

            // A fix from the provider reaches the service's listener.
            UpdateLocationService service = Robolectric.buildService(UpdateLocationService.class).create().get();

            // One coarser than 500 m is dropped, a good one is uploaded.
            service.new LocationUpdateListener().onLocationChanged(fix(800f));
            service.new LocationUpdateListener().onLocationChanged(fix(12f));
            assertTrue(Device.waitFor(() -> settings.isLocationSent()));
            assertEquals(1, locationUploads(server).size());
            String sent = locationUploads(server).get(0);
            assertTrue(sent, sent.startsWith("PUT /api/v5/device/TAG5/location "));
            assertTrue(sent, sent.contains("\"Latitude\":51.5") && sent.contains("\"Longitude\":-0.12")
                    && sent.contains("\"Accuracy\":12.0") && sent.contains("\"Type\":\"GPS\"") && sent.contains("\"CmdType\":\"LOCATION\""));
            assertEquals("51.5", settings.getLatitude());
        }
    }
}
