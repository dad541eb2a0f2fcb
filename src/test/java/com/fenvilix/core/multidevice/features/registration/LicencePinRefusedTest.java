package com.fenvilix.core.multidevice.features.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.Launcher;
import com.fenvilix.features.license.LicensePinFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.StubServers;
import com.fenvilix.start.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A licence PIN typed on the registration's PIN screen is checked with the server, which refuses
 * every licence: the app shows its refusal and records no valid licence.
 */
@RunWith(AppTestRunner.class)
public class LicencePinRefusedTest {

    @Test
    public void aPinEnteredAtTheStartIsRefused() throws Exception {
        StubServers.startAll();
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Launcher.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();

        // With early PIN entry the splash hands over to the PIN screen.
        Waits.until("the PIN screen", () -> player.getFragment() instanceof LicensePinFragment);
        ((EditText) player.findViewById(R.id.code_entry_one)).setText("1234");
        ((EditText) player.findViewById(R.id.code_entry_two)).setText("5678");
        ((EditText) player.findViewById(R.id.code_entry_three)).setText("9012");
        ((EditText) player.findViewById(R.id.code_entry_four)).setText("3456");
        player.findViewById(R.id.verify_button).performClick();

        // The splash checks the PIN with GET licence/global/{pin}; the server's 403 is what the app
        // words as an expired PIN (a failed connection would give the network message instead).
        Waits.until("the refusal", () -> message() != null);
        assertEquals(context.getString(R.string.common__pin_expired_alert_message), message());

        SettingsAdapter settings = new SettingsAdapter(context);
        assertFalse(settings.isLicenceKeyValid());
        assertFalse(settings.getActivated());
        assertEquals("", settings.getAttribute("PIN_ENTERED"));
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }
}
