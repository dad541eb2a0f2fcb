package com.fenvilix.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenvilix.core.multidevice.features.MultiDeviceHomeFeature;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HomeDashboardTest {

    @Test
    public void theStartAtHomeShowsTheCardsOfTheFeatures() {
        HomeStart start = new HomeStart();
        assertTrue(FeatureCollection.getInstance(start.app).getFeature("Home") instanceof MultiDeviceHomeFeature);

        DashBoardPlayer dashboard = start.launch();
        View page = dashboard.getFragment().getView();
        assertNotNull(HomeStart.findText(page, "Card of TradeIn"));
        assertNotNull(HomeStart.findText(page, "Card of FaultCheck"));
    }
}
