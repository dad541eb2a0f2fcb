package com.fenvilix.healthchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.recommendations.state.RecommendationThresholdSharedPrefs;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/**
 * Recommendations, launched from the Hub: the app asks the server for the newest OS version and the
 * brand's thresholds, then lists the device's recommendations, each measured against them.
 */
@RunWith(AppTestRunner.class)
public class RecommendationsTest {

    @Test
    public void launchListsTheRecommendationsAgainstTheServersThresholds() throws Exception {
        try (FaultStart start = new FaultStart()) {
            // The device's screen turns off after two minutes.
            Settings.System.putInt(start.app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120_000);
            PlayerActivity player = start.launch("Recommendations");
            RecyclerView list = player.findViewById(R.id.recommendationsRecyclerView);
            RecommendationThresholdSharedPrefs thresholds = new RecommendationThresholdSharedPrefs(start.app);
            FaultStart.waitFor("the server's thresholds",
                    () -> thresholds.getThreshold(RecommendationThresholdSharedPrefs.RecommendationThresholdType.SCREEN_TIMEOUT_SECONDS) == 60f);
            assertEquals("15", thresholds.getMaxOSVersion());
            FaultStart.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

            // The user opens the screen-timeout recommendation: it shows the device's timeout and
            // the tip with the server's limit.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 2000);
            View timeout = Device.findTextContaining(list, "Screen timeout");
            assertNotNull("no screen timeout row", timeout);
            ((View) timeout.getParent()).performClick();
            ShadowLooper.idleMainLooper();
            PlayerActivity detail = start.follow(PlayerActivity.class);
            TextView summary = detail.findViewById(R.id.recommendation_summary);
            TextView tip = detail.findViewById(R.id.textViewSingleTip);
            assertEquals("Your screen timeout: 2 minutes", summary.getText().toString());
            assertEquals("Set your screen to turn off after 60 seconds or less.", tip.getText().toString());
        }
    }
}
