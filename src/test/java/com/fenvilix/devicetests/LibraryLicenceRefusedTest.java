package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 7's licence gate: the all-tests screen verifies the stored licence PIN with the server;
 * the server refuses it, so the screen says the PIN is not valid and its rows open no test.
 */
@RunWith(AppTestRunner.class)
public class LibraryLicenceRefusedTest {

    @Test
    public void aRefusedPinLeavesTheTestsClosed() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            new GetConfigTask(d.app).doInBackground();
            Waits.until("the library's tests", new SdkTestSettings(d.app)::hasTestConfigsRetrieved);
            // The PIN as the licence capture (deep link or PIN entry) stores it.
            new SettingsAdapter(d.app).setLicensePin("4471");

            Hub.getInstance(d.app).launch("diagnostics_lib_demo");
            PlayerActivity screen = d.nextPlayer().get();
            Waits.until("the server's answer", () -> ShadowDialog.getLatestDialog() != null);

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(d.app.getString(com.fenvilix.R.string.registration__wrong_pin_error_message),
                    DeviceTestsTest.message((AlertDialog) dialog));
            assertFalse(new SettingsAdapter(d.app).isLicenceKeyValid());

            dialog.dismiss();
            RecyclerView rows = screen.findViewById(R.id.condition_recycler_view);
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            Waits.idle(Duration.ofMillis(300));
            assertNull(shadowOf(d.app).getNextStartedActivity());
        }
    }
}
