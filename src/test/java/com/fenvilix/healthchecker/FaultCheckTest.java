package com.fenvilix.healthchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.start.AppTestRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Fault check, launched from the Hub: the app reads the fault-check configuration from the server
 * and shows the fault form with the server's fault codes; the user fills it in and submits it.
 * The licence behind the submission is checked with the server, which refuses it.
 */
@RunWith(AppTestRunner.class)
public class FaultCheckTest {

    @Test
    public void theFaultFormStopsAtTheLicenceTheServerRefuses() throws Exception {
        try (FaultStart start = new FaultStart()) {
            // The device's IMEI, as the app stores it once the identifier capture has read it.
            start.settings.setImei("356938035643809");
            // The licence as the app keeps it after the server verified its PIN (LicensePinFragment).
            start.settings.setLicensePin("1234567890123456");
            start.settings.setIsLicenceKeyValid(true);
            PlayerActivity player = start.launch("FaultCheck");
            FaultCheckSettings fc = new FaultCheckSettings(start.app);
            FaultStart.waitFor("the fault-check configuration", () -> fc.getBoolean("journeyIdCalled"));
            ShadowLooper.idleMainLooper();

            // The form offers the server's fault codes after its prompt.
            Spinner codes = player.findViewById(R.id.faultCodeSpinner);
            assertEquals(4, codes.getAdapter().getCount());
            codes.setSelection(1);
            ShadowLooper.idleMainLooper();
            assertEquals("fault_check__code_screen", fc.getSelectedCode());
            assertEquals("Screen or touch problem",
                    ((TextView) codes.getSelectedView().findViewById(android.R.id.text1)).getText().toString());
            // The tests the server links to that code are ticked.
            assertTrue(((CheckedTextView) player.findViewById(R.id.touchTestCheckedTextView)).isChecked());
            assertTrue(((CheckedTextView) player.findViewById(R.id.deadPixelsCheckedTextView)).isChecked());
            // A test the server's configuration leaves out is not offered.
            assertEquals(View.GONE, player.findViewById(R.id.cameraBackTestCheckedTextView).getVisibility());

            ((EditText) player.findViewById(R.id.issueText)).setText("Touches at the top of the screen are missed");
            player.findViewById(R.id.purchaseDateText).performClick();
            ShadowLooper.idleMainLooper();
            DialogFragment picker = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("datePicker");
            DatePickerDialog date = (DatePickerDialog) picker.getDialog();
            date.updateDate(2025, 2, 14);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            // Two seconds after the launch the app checks the licence PIN with the server, which
            // refuses it: the licence is no longer valid.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            FaultStart.waitFor("the licence check", () -> !start.settings.isLicenceKeyValid());

            // Submit asks for a licence PIN instead of sending the report.
            player.findViewById(R.id.submitButton).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog pinRequired = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(pinRequired.isShowing());
            assertNotNull(FaultStart.findText(pinRequired.getWindow().getDecorView(), "PIN required"));
            pinRequired.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            PlayerActivity pinScreen = start.follow(PlayerActivity.class);
            assertNotNull(pinScreen.findViewById(R.id.code_entry_one));
            assertNotNull(pinScreen.findViewById(R.id.verify_button));

            // No fault report went to the server.
            assertEquals(-1, fc.getFaultReportId());
        }
    }
}
