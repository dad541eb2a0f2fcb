package com.fenvilix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.fenvilix.deviceinfo.fragments.DeviceInfoFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.GenericResultsFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * System info, opened where the running app opens it: the device-details button of a results
 * screen (the unnamed Home classes' drawer screens are no part of this app's home).
 */
@RunWith(AppTestRunner.class)
public class InfoScreensTest {

    @Test
    public void systemInfoOpensFromAResultsScreenWithTheBatteryTemperature() throws Exception {
        try (HomeStart start = new HomeStart()) {
            // The phone's battery, as its last broadcast gives it: 37.4 °C.
            start.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 374));

            // Home, then the results screen the lease, insurance and validation journeys open
            // when they end, behind their licence checks (Hub.launch("DeviceTests", "RESULTS")).
            start.launch();
            assertTrue(Hub.getInstance(start.app).launch("DeviceTests", "RESULTS"));
            PlayerActivity player = start.follow(PlayerActivity.class);
            assertTrue(player.getFragment() instanceof GenericResultsFragment);

            player.getFragment().getView().findViewById(R.id.tradeInDeviceButton).performClick();
            Waits.until("the system info", () -> player.getFragment() instanceof DeviceInfoFragment);
            DeviceInfoFragment info = (DeviceInfoFragment) player.getFragment();
            TextView temperature = info.viewPager.getChildAt(0).findViewById(com.fenvilix.R.id.answer1);
            assertEquals("37°C / 99°F", temperature.getText().toString());
        }
    }
}
