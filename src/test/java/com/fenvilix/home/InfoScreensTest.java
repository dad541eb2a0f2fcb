package com.fenvilix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.R;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.help.HelpContent;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.common.listview.ui.ListViewDetailActivity;
import com.fenvilix.core.HomeFeature;
import com.fenvilix.core.multidevice.features.health.ui.ConfigInfoFragment;
import com.fenvilix.deviceinfo.fragments.DeviceInfoFragment;
import com.fenvilix.deviceinfo.utils.DeviceDetailsPlay;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.start.AppTestRunner;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The info screens the drawers lead to, each opened the way its drawer item opens it.
 */
@RunWith(AppTestRunner.class)
public class InfoScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T follow(Class<T> type) {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String loaded(WebView web) {
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void aboutListsTheLegalPagesAndARowOpensItsPage() {
        new AboutContent(app).getContent();
        ListViewActivity about = follow(ListViewActivity.class);
        ListView list = about.findViewById(android.R.id.list);
        // Legal heading, terms, privacy, EULA, About heading, version.
        assertTrue(list.getAdapter().getCount() >= 6);

        Shadows.shadowOf(list).performItemClick(1);
        ListViewDetailActivity terms = follow(ListViewDetailActivity.class);
        String url = loaded(terms.findViewById(R.id.listview_detail_webview));
        assertTrue(url, url.startsWith(Hub.getSettings(app).getServerUrl() + "/legal/terms?lang="));
    }

    @Test
    public void supportHelpOpensTheSupportPage() {
        HelpContent.getSupportHelp(app).get(0).getRun().execute(app);
        PlayerActivity player = follow(PlayerActivity.class);
        assertTrue(player.getFragment() instanceof WebViewFragment);
        String url = loaded((WebView) player.getFragment().getView());
        assertTrue(url, url.startsWith(Hub.getSettings(app).getServerUrl() + "/support?lang="));
    }

    @Test
    public void systemInfoShowsItsReadings() {
        PlayerActivity.run(app, new DeviceDetailsPlay(false).getPlay(app));
        PlayerActivity player = follow(PlayerActivity.class);
        DeviceInfoFragment info = (DeviceInfoFragment) player.getFragment();
        // Battery, storage and memory pages (no CPU page from Android O on).
        assertEquals(3, info.viewPager.getAdapter().getCount());
    }

    @Test
    public void licencesOpenFromTheirDrawerItem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeFeature.createLicensesDrawItem(host).getRun().execute(host);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(OssLicensesMenuActivity.class.getName(), intent.getComponent().getClassName());
        OssLicensesMenuActivity licences = Robolectric.buildActivity(OssLicensesMenuActivity.class, intent).setup().get();
        assertEquals(app.getString(com.fenvilix.core.R.string.oss_license_title), licences.getTitle().toString());
        ListView libraries = (ListView) ((android.view.ViewGroup) licences.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("AndroidX libraries", libraries.getAdapter().getItem(0));
    }

    @Test
    public void configurationScreenListsTheServerAndBrand() {
        PlayerActivity.run(app, PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(ConfigInfoFragment.class, "Blancco/ConfigurationInfoScreen")
                        .param("isTradeIn", true)
                        .param("country", "Ireland")
                        .build())
                .build());
        PlayerActivity player = follow(PlayerActivity.class);
        RecyclerView rows = player.findViewById(com.fenvilix.core.R.id.configRecyclerView);
        assertTrue(rows.getAdapter().getItemCount() >= 2);
        assertEquals(Hub.getSettings(app).getServerUrl(),
                ((ConfigInfoFragment) player.getFragment()).items.get(0).getValue());
    }
}
