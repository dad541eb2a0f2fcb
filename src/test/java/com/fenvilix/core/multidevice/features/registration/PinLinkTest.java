package com.fenvilix.core.multidevice.features.registration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A link with ?pin=&store_name=&custom= opens the player, which keeps the licence PIN and the
 * store details it carries.
 */
@RunWith(AppTestRunner.class)
public class PinLinkTest {

    @Test
    public void aLinkHandsThePinToTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://demo.portal.example/?pin=1234567890123456&store_name=High%20Street&custom=ref-7"));
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(PlayerActivity.class.getName(), handler.activityInfo.name);

        link.setClassName(app, PlayerActivity.class.getName());
        Robolectric.buildActivity(PlayerActivity.class, link).setup().windowFocusChanged(true);

        SettingsAdapter settings = new SettingsAdapter(app);
        assertEquals("1234567890123456", settings.getLicensePin());
        assertEquals("High Street", settings.getStoreName());
        assertEquals("ref-7", settings.getCustomField());
        assertEquals("FirebaseLink", settings.getPinGatheringMethod());
    }

    @Test
    public void thePlayerOpenedByALinkSurvivesARotation() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://demo.portal.example/?pin=1234567890123456&store_name=High%20Street&custom=ref-7"));
        link.setClassName(app, PlayerActivity.class.getName());

        Robolectric.buildActivity(PlayerActivity.class, link).setup().windowFocusChanged(true).recreate();
    }
}
