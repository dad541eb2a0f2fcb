package com.fenvilix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.start.AppTestRunner;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class DashboardCardTest {

    private static void tap(View inCard) {
        View card = inCard;
        while (card.getId() != com.fenvilix.R.id.card_view) {
            card = (View) card.getParent();
        }
        card.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCardLaunchesItsFeatureOrOffersTheUpsell() {
        HomeStart start = new HomeStart();
        DashBoardPlayer dashboard = start.launch();
        View page = dashboard.getFragment().getView();

        tap(HomeStart.findText(page, "Card of TradeIn"));
        assertEquals(Collections.singletonList("TradeIn"), start.tradeIn.launches);

        // A feature the server only offers does not start: the upsell opens instead.
        tap(HomeStart.findText(page, "Card of FaultCheck"));
        assertTrue(start.faultCheck.launches.isEmpty());
        Fragment upsell = dashboard.getSupportFragmentManager().findFragmentByTag("com.inhance.core.UpsellDialog");
        assertTrue(upsell instanceof UpsellRegisterUtils.UpsellDialogFragment);
    }
}
