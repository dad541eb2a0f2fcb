package com.fenvilix.healthchecker.batteryanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.features.license.LicensePinFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import jaltaria.battery.BatteryIntroFragment;
import jaltaria.battery.BatteryPrefs;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

/**
 * The battery analyzer's intro is its licence gate: while the server refuses the licence PIN the
 * user cannot go past it, whatever PIN is entered.
 */
@RunWith(AppTestRunner.class)
public class BatteryLicenceRefusedTest {
    private static StubServer server;

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theIntroStaysLockedWhileTheServerRefusesTheLicence() throws Exception {
        server = StubServer.start(0);
        BatteryDevice device = new BatteryDevice(server);
        Application app = device.app;
        PlayerActivity player = device.launch();
        assertTrue(player.getFragment() instanceof BatteryIntroFragment);
        assertFalse(player.findViewById(R.id.ok_button).isEnabled());
        AlertDialog dialog = BatteryDevice.shownDialog();
        assertEquals(app.getString(R.string.fault_check__pin_required), BatteryDevice.message(dialog));

        // Enter PIN: the PIN screen takes another PIN, which the next launch checks again.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        PlayerActivity pinScreen = device.next();
        assertTrue(pinScreen.getFragment() instanceof LicensePinFragment);
        ((EditText) pinScreen.findViewById(R.id.code_entry_one)).setText("4321");
        ((EditText) pinScreen.findViewById(R.id.code_entry_two)).setText("8765");
        ((EditText) pinScreen.findViewById(R.id.code_entry_three)).setText("2109");
        ((EditText) pinScreen.findViewById(R.id.code_entry_four)).setText("6543");
        pinScreen.findViewById(R.id.verify_button).performClick();
        Waits.idle(Duration.ofSeconds(1));
        assertEquals("4321876521096543", device.settings.getLicensePin());

        PlayerActivity again = device.launch();
        assertTrue(again.getFragment() instanceof BatteryIntroFragment);
        assertFalse(again.findViewById(R.id.ok_button).isEnabled());
        assertEquals(app.getString(R.string.fault_check__pin_required), BatteryDevice.message(BatteryDevice.shownDialog()));
        assertFalse(device.settings.isLicenceKeyValid());
        assertFalse(BatteryPrefs.getBoolPref(app, BatteryPrefs.IS_STARTED_KEY));
    }

}
