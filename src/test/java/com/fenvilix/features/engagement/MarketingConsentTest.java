package com.fenvilix.features.engagement;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.SwitchPreference;

import com.fenvilix.common.settings.SettingsHelper;
import com.fenvilix.common.settings.fragments.SettingsCompatFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Engagement: the settings screen shows the marketing-consent switch, and turning it on is kept.
 */
@RunWith(AppTestRunner.class)
public class MarketingConsentTest {

    @Test
    public void theSettingsScreenShowsTheMarketingConsentSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        new SettingsHelper().launch(app, EngagementFeature.ID);
        Intent settings = shadowOf(app).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsCompatFragment fragment = (SettingsCompatFragment) player.getFragment();
        SwitchPreference consent = (SwitchPreference) fragment.findPreference("MARKETING_CONSENT");
        assertNotNull(consent);
        assertTrue(consent.isEnabled());
        consent.setChecked(true);
        assertTrue(consent.getSharedPreferences().getBoolean("MARKETING_CONSENT", false));
    }
}
