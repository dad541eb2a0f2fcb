package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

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

/**
 * Web diagnostics. With Diagnostics enabled by the server's configuration and the device
 * activated (the state Activate stores after a granted licence, which the replacement refuses),
 * the activation event opens the web tests screen, which loads the browser tests page.
 */
@RunWith(AppTestRunner.class)
public class WebDiagnosticsTest {

    @Test
    public void activationOpensTheBrowserTests() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            assertTrue(new GetConfigTask(d.app).doInBackground());
            d.app.getSharedPreferences("SuperheroPrefsFile", 0).edit().putBoolean(Activate.ACTIVATED_PREF_KEY, true).commit();
            new SettingsAdapter(d.app).setActivated(true);
            shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA);

            Hub.getInstance(d.app).events().raiseEvent(IActivationEvent.class);
            Waits.until("the web tests screen", () -> shadowOf(d.app).peekNextStartedActivity() != null);
            PlayerActivity screen = d.nextPlayer().get();

            WebTestFragment web = (WebTestFragment) screen.getFragment();
            assertEquals(d.app.getString(R.string.browser_tests_url), shadowOf(web.webView).getLastLoadedUrl());
        }
    }
}
