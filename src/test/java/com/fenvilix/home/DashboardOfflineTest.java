package com.fenvilix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DashboardOfflineTest {

    @Test
    public void withTheServerStoppedEveryCardShowsItsOwnImage() throws Exception {
        try (HomeStart start = new HomeStart()) {
            // A first start offline: the server can not be reached for the cards' images.
            start.server.stop();
            View page = start.launch().getFragment().getView();

            // One card for each configured feature, each showing its fallback drawable or its
            // animation once the image loads have failed; the clock runs on and nothing crashes.
            ViewGroup cards = page.findViewById(com.fenvilix.R.id.feature_card_recyclerView);
            assertEquals(FeatureCollection.getInstance(start.app).getAllConfigFeatures().size(), cards.getChildCount());
            Waits.until("the cards' own images", () -> {
                for (int i = 0; i < cards.getChildCount(); i++) {
                    if (!showsOwnImage(cards.getChildAt(i))) {
                        return false;
                    }
                }
                return true;
            });
            Waits.idle(Duration.ofSeconds(2));
            for (int i = 0; i < cards.getChildCount(); i++) {
                assertTrue(showsOwnImage(cards.getChildAt(i)));
            }
        }
    }

    private static boolean showsOwnImage(View card) {
        ImageView image = card.findViewById(com.fenvilix.R.id.imageView);
        LottieAnimationView animation = card.findViewById(com.fenvilix.R.id.lottieAnimationView);
        return image.getVisibility() == View.VISIBLE && image.getDrawable() != null
                ? animation.getVisibility() == View.GONE
                : animation.getVisibility() == View.VISIBLE && animation.getComposition() != null;
    }
}
