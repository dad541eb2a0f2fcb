package com.fenvilix.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.Fragment;

import com.fenvilix.common.settings.fragments.SettingsCompatFragment;
import com.fenvilix.core.deviceguides.DeviceGuideConfigEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.start.AppTestRunner;
import com.google.android.material.navigation.NavigationView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

@RunWith(AppTestRunner.class)
public class HomeDrawerTest {

    private HomeStart start;

    private Fragment open(Menu menu, int title) {
        // The drawer shows its titles in capitals.
        String text = start.app.getString(title);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (text.equalsIgnoreCase(item.getTitle().toString())) {
                assertTrue(((MenuItemImpl) item).invoke());
                return start.follow(PlayerActivity.class).getFragment();
            }
        }
        throw new AssertionError("no drawer item " + text);
    }

    private static String page(Fragment fragment) {
        assertTrue(fragment instanceof WebViewFragment);
        return Shadows.shadowOf((WebView) fragment.getView()).getLastLoadedUrl();
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        try (HomeStart home = new HomeStart()) {
            start = home;
            // The server's configuration turns the device guides on (its DeviceGuide component).
            ComponentDTO guides = new ComponentDTO();
            guides.setEnabled(true);
            String server = Hub.getSettings(start.app).getServerUrl();
            guides.setProperties(Collections.singletonMap("DeviceGuideUrl", server + "/guides/{language_code}/{device_model}"));
            new DeviceGuideConfigEvent().onEvent(start.app, Collections.singletonMap(DeviceGuideConfigEvent.DEVICE_GUIDE, guides));

            DashBoardPlayer dashboard = start.launch();
            Menu menu = ((NavigationView) dashboard.findViewById(com.fenvilix.R.id.drawer_control)).getMenu();

            assertTrue(page(open(menu, com.fenvilix.core.R.string.common__device_guides_title))
                    .startsWith(server + "/guides/en/"));
            assertTrue(open(menu, com.fenvilix.core.R.string.common__settings) instanceof SettingsCompatFragment);
            assertTrue(page(open(menu, com.fenvilix.R.string.hub__nav_drawer_help))
                    .startsWith(server + "/support?lang="));

            // The last entry shows the tag code and the version, and opens nothing.
            MenuItem version = menu.getItem(menu.size() - 1);
            assertTrue(version.getTitle().toString().contains(Hub.getSettings(start.app).getTagCode()));
            assertFalse(((MenuItemImpl) version).invoke());
            assertNull(Shadows.shadowOf(start.app).getNextStartedActivity());
        }
    }
}
