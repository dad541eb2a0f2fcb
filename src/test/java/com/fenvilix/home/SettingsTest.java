package com.fenvilix.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuItemImpl;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.settings.fragments.SettingsCompatFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.AppTestRunner;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Test
    public void theMarketingConsentSwitchReachesTheAppAndTheServer() throws Exception {
        try (HomeStart start = new HomeStart()) {
            // Home's drawer opens the settings.
            Menu menu = ((NavigationView) start.launch().findViewById(com.fenvilix.R.id.drawer_control)).getMenu();
            String title = start.app.getString(com.fenvilix.core.R.string.common__settings);
            MenuItem item = null;
            for (int i = 0; i < menu.size(); i++) {
                if (title.equalsIgnoreCase(menu.getItem(i).getTitle().toString())) {
                    item = menu.getItem(i);
                }
            }
            assertTrue(((MenuItemImpl) item).invoke());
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

            // The app reads the consent, and the next device record it sends the server carries it.
            assertTrue(Hub.getSettings(start.app).getMarketingConsent());
            assertTrue(new TagCodeTask(start.app).doInBackground(new ITaskHandler() { }));
            String tag = Hub.getSettings(start.app).getTagCode();
            JsonObject sent = start.stored().getAsJsonObject("devices").getAsJsonObject(tag).getAsJsonObject("dto");
            assertTrue(sent.get("MarketingConsent").getAsBoolean());
        }
    }
}
