package com.fenvilix.devicetests;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.pixeltest.PixelTestFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The dead pixel test as PixelQuestionTest starts it, left by the user while it shows white, its
 * last colour: the screen closes and nothing more happens.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class PixelTestLeftTest {

    @Test
    public void leavingDuringTheLastColourEndsQuietly() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            ActivityController<PlayerActivity> screen = PixelQuestionTest.startPixelTest(d);
            PlayerActivity player = screen.get();
            player.findViewById(R.id.introButton).performClick();
            Waits.until("white", () -> {
                View page = player.getFragment() instanceof PixelTestFragment ? player.getFragment().getView() : null;
                return page != null && page.getBackground() instanceof ColorDrawable
                        && ((ColorDrawable) page.getBackground()).getColor() == Color.WHITE;
            });
            screen.pause().stop().destroy();
            Waits.idle(Duration.ofSeconds(2));
        }
    }
}
