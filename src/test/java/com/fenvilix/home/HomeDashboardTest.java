package com.fenvilix.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenvilix.core.multidevice.features.MultiDeviceHomeFeature;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.healthchecker.R;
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
        assertNotNull(start.findCard(page, R.string.trade_in__tradein_card_title));
        assertNotNull(start.findCard(page, R.string.common__fault_check_feature_card_title));
    }
}
