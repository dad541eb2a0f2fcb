package com.fenvilix.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.fenvilix.common.settings.SettingsHelper;
import com.fenvilix.common.settings.fragments.SettingsCompatFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Test
    public void aChangedSettingIsStored() throws Exception {
        try (HomeStart start = new HomeStart()) {
        new SettingsHelper().launch(start.app);
        SettingsCompatFragment settings = (SettingsCompatFragment) start.follow(PlayerActivity.class).getFragment();

        // Engagement's marketing consent is the features' one setting, so its screen opens at once.
        Preference consent = settings.findPreference("MARKETING_CONSENT");
        assertNotNull(consent);
        Dialog area = settings.findDialog(settings.getPreferenceScreen());
        assertTrue(area.isShowing());

        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(start.app);
        assertFalse(stored.getBoolean("MARKETING_CONSENT", false));
        ListView rows = area.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == consent) {
                Shadows.shadowOf(rows).performItemClick(i);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(stored.getBoolean("MARKETING_CONSENT", false));
        }
    }
}
