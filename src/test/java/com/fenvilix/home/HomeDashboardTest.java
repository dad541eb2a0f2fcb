package com.fenvilix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvilix.core.multidevice.features.MultiDeviceHomeFeature;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HomeDashboardTest {

    /** The colour of the server replacement's placeholder card image. */
    private static final int SERVER_IMAGE = 0xff9e9e9e;

    @Test
    public void theStartAtHomeShowsTheCardsOfTheFeatures() throws Exception {
        try (HomeStart start = new HomeStart()) {
            assertTrue(FeatureCollection.getInstance(start.app).getFeature("Home") instanceof MultiDeviceHomeFeature);

            DashBoardPlayer dashboard = start.launch();
            View page = dashboard.getFragment().getView();
            assertNotNull(start.findCard(page, R.string.trade_in__tradein_card_title));
            assertNotNull(start.findCard(page, R.string.common__fault_check_feature_card_title));

            // One card for each feature the operator's configuration enables, each with the image
            // the server holds for it; the clock runs on past the loads and nothing fails.
            ViewGroup cards = page.findViewById(com.fenvilix.R.id.feature_card_recyclerView);
            assertEquals(FeatureCollection.getInstance(start.app).getAllConfigFeatures().size(), cards.getChildCount());
            Waits.until("the cards' images", () -> {
                for (int i = 0; i < cards.getChildCount(); i++) {
                    if (!showsServerImage(cards.getChildAt(i))) {
                        return false;
                    }
                }
                return true;
            });
            Waits.idle(Duration.ofSeconds(2));
            for (int i = 0; i < cards.getChildCount(); i++) {
                assertTrue(showsServerImage(cards.getChildAt(i)));
                assertEquals(View.GONE, cards.getChildAt(i).findViewById(com.fenvilix.R.id.lottieAnimationView).getVisibility());
            }
        }
    }

    private static boolean showsServerImage(View card) {
        ImageView image = card.findViewById(com.fenvilix.R.id.imageView);
        Drawable shown = image.getDrawable();
        return image.getVisibility() == View.VISIBLE && shown instanceof BitmapDrawable
                && ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) == SERVER_IMAGE;
    }
}
