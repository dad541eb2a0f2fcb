package com.fenvilix.healthchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.start.AppTestRunner;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Fault check, launched from the Hub: the app reads the fault-check configuration from the server
 * and shows the fault form with the server's fault codes; the user fills it in. The licence behind
 * Submit is checked with the server, which refuses it. Behind that check the report goes to the
 * server, the linked test runs and its results are uploaded, and the completion screen shows the
 * server's outcome with the reference code of the report and the uploaded test session.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class FaultCheckTest {

    @Test
    public void theFaultFormsReportEndsWithTheServersReferenceCode() throws Exception {
        try (FaultStart start = new FaultStart()) {
            PlayerActivity form = start.filledForm(3);

            // The form offers the server's fault codes after its prompt, and ticks the test the
            // server links to the chosen one; a test the configuration leaves out is not offered.
            Spinner codes = form.findViewById(R.id.faultCodeSpinner);
            assertEquals(4, codes.getAdapter().getCount());
            assertEquals("Battery drains quickly",
                    ((TextView) codes.getSelectedView().findViewById(android.R.id.text1)).getText().toString());
            assertTrue(((CheckedTextView) form.findViewById(R.id.batteryStatusTestCheckedTextView)).isChecked());
            assertEquals(View.GONE, form.findViewById(R.id.cameraBackTestCheckedTextView).getVisibility());

            // The server refused the licence: Submit asks for a licence PIN (Cancel closes it) and
            // sends nothing.
            form.findViewById(R.id.submitButton).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog pinRequired = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(pinRequired.isShowing());
            assertNotNull(Device.findTextContaining(pinRequired.getWindow().getDecorView(), "PIN required"));
            pinRequired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(0, start.uploads("faultReport").size());

            // Behind the licence check: report, test, results, outcome.
            PlayerActivity complete = start.submitted(form);
            FaultCheckSettings fc = new FaultCheckSettings(start.app);
            List<JsonObject> reports = start.uploads("faultReport");
            assertEquals(1, reports.size());
            JsonObject report = reports.get(0).getAsJsonObject("Body");
            assertEquals("fault_check__code_battery", report.get("FaultCode").getAsString());
            assertEquals("The battery is empty by noon", report.get("Description").getAsString());
            List<JsonObject> results = start.uploads("results");
            assertEquals(1, results.size());
            assertEquals("battery-health", results.get(0).getAsJsonObject("Body").getAsJsonArray("Results")
                    .get(0).getAsJsonObject().get("Name").getAsString());

            // The server found no fault for this code; the reference joins the report and the
            // uploaded test session.
            String reference = "FC" + reports.get(0).get("Id").getAsLong() + "-" + results.get(0).get("Id").getAsLong();
            assertEquals(reference, fc.getReturnCode());
            assertEquals("Device working", ((TextView) complete.findViewById(R.id.titleTextView)).getText().toString());
            assertEquals("Your reference code: " + reference,
                    ((TextView) complete.findViewById(R.id.referenceTextView)).getText().toString().trim());
        }
    }
}
