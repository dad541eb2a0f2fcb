package com.fenvilix.tradein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.DeviceColourFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.nio.file.Path;

import jaltaria.tradein2.TradeEstimationFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The colour step of the trade-in: the device update the feature sends at launch is answered with
 * the colours the operator gives for the model, the provider asks for a colour, and the estimate
 * follows the one picked.
 */
@RunWith(AppTestRunner.class)
public class TradeInColourTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void twoColoursAreOfferedAndTheEstimateFollowsThePick() throws Exception {
        // An operator whose provider prices devices by colour.
        Path file = TradeStart.operator(folder, t -> t.getAsJsonArray("providers").get(0).getAsJsonObject()
                .addProperty("x-android-ColourRequired", true));
        try (TradeStart start = new TradeStart(file)) {
            SettingsAdapter settings = new SettingsAdapter(start.app);
            assertTrue(Hub.getInstance(start.app).launch("TradeIn"));
            // The launch sends the device's identifiers (PUT device); the answer carries the colours.
            Waits.until("the device's colours", () -> !settings.getDeviceColourList().isEmpty());
            PlayerActivity player = start.follow();

            Waits.until("the colour step", () -> player.getFragment() instanceof DeviceColourFragment);
            RecyclerView colours = player.findViewById(R.id.colourRecyclerView);
            Waits.until("the colours", () -> colours.getAdapter().getItemCount() == 2);
            TradeStart.tap(player, "Silver");

            Waits.until("the estimate", () -> player.getFragment() instanceof TradeEstimationFragment
                    && TradeStart.price(player) != null);
            assertEquals("silver", settings.getSelectedDeviceColour());
            assertEquals("\u00a3120", TradeStart.price(player));
        }
    }
}
