package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.licensing.Activate;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import jaltaria.webtest.WebTestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/**
 * Web diagnostics as WebDiagnosticsTest starts it, on a device that has not yet allowed the camera:
 * the web tests screen asks for its permissions, and the camera alone is enough for the browser
 * tests.
 */
@RunWith(AppTestRunner.class)
public class WebDiagnosticsCameraTest {

    @Test
    public void theCameraAloneLoadsTheBrowserTests() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            assertTrue(new GetConfigTask(d.app).doInBackground());
            d.app.getSharedPreferences("SuperheroPrefsFile", 0).edit().putBoolean(Activate.ACTIVATED_PREF_KEY, true).commit();
            new SettingsAdapter(d.app).setActivated(true);

            Hub.getInstance(d.app).events().raiseEvent(IActivationEvent.class);
            Waits.until("the web tests screen", () -> shadowOf(d.app).peekNextStartedActivity() != null);
            PlayerActivity screen = d.nextPlayer().get();

            // The user allows the camera and refuses the other permissions.
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertNotNull("no permission asked", asked);
            int[] results = new int[asked.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = Manifest.permission.CAMERA.equals(asked.requestedPermissions[i])
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);

            WebTestFragment web = (WebTestFragment) screen.getFragment();
            assertEquals(d.app.getString(R.string.browser_tests_url), shadowOf(web.webView).getLastLoadedUrl());
        }
    }
}
