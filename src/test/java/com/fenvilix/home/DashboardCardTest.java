package com.fenvilix.home;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.start.AppTestRunner;

import jaltaria.trade.TradeTestPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class DashboardCardTest {

    private static void tap(View card) {
        card.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCardLaunchesItsFeatureOrOffersTheUpsell() throws Exception {
        try (HomeStart start = new HomeStart()) {
            // The state the server's configuration stores when it only offers fault check.
            Hub.getSettings(start.app).setFeatureState(ConfigFeature.FaultCheck, ConfigFeatureState.AVAILABLE);
            DashBoardPlayer dashboard = start.launch();
            View page = dashboard.getFragment().getView();

            // Trade-in starts in trade mode with the trade flow, whose first screen is the tests config.
            tap(start.findCard(page, R.string.trade_in__tradein_card_title));
            start.follow(PlayerActivity.class);
            // The tests config screen stores the server's trade tests and goes on; how soon its
            // reply comes back is the machine's, so the test waits for what it stores.
            assertTrue(Device.waitFor(() -> new TradeTestPrefs(start.app).isTestConfigPlayShown()));
            assertTrue(new TradeTestPrefs(start.app).getEnabledTestConfigs().size() > 0);
            assertTrue(new DiagnosticsSettingsAdapter(start.app).tradeEnabled());

            // A feature the server only offers does not start: the upsell opens instead.
            tap(start.findCard(page, R.string.common__fault_check_feature_card_title));
            assertNull(Shadows.shadowOf(start.app).getNextStartedActivity());
            Fragment upsell = dashboard.getSupportFragmentManager().findFragmentByTag("com.inhance.core.UpsellDialog");
            assertTrue(upsell instanceof UpsellRegisterUtils.UpsellDialogFragment);
        }
    }
}
