package com.fenvilix.insurance;

import static com.fenvilix.insurance.JourneyStart.on;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.insurance.InsuranceFlowParent.CheckPoint;
import com.fenvilix.insurance.confirmflow.views.ConfirmDeviceFragment;
import com.fenvilix.insurance.confirmflow.views.ConfirmScreenFragment;
import com.fenvilix.insurance.devicehealth.HelperClass;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.views.StatusCompleteFragment;
import com.fenvilix.insurance.views.StepsInsuranceFragment;
import com.fenvilix.insurance.warranty.WarrantyFlow;
import com.fenvilix.insurance.warranty.views.CaptureReceiptFragment;
import com.fenvilix.insurance.warranty.views.WarrantyActivationCodeFragment;
import com.fenvilix.insurance.warranty.views.WarrantyContactAddressFragment;
import com.fenvilix.insurance.warranty.views.WarrantyContactDetailsFragment;
import com.fenvilix.insurance.warranty.views.WarrantyProofPurchaseFragment;
import com.fenvilix.start.AppTestRunner;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The warranty flow (another build's R.string.insurance_flow), started as InsuranceFeature starts
 * it: the server refuses the warranty code (a purchase check); from what the app stores and runs
 * after a passed check, the owner registers the purchase (receipt details and photo, contact
 * details and address), runs the checks past the licence check (no valid licence here), from the
 * step the app runs after a passed check, and the status screen, which the warranty's next steps
 * open, shows the warranty the server granted from what was sent.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class WarrantyTest {

    @Test
    public void theRegisteredPurchaseIsCovered() throws Exception {
        // Spinners keep the real widget's selection (Robolectric's own spinner tells the listener
        // on every setSelection, and the contact screen's listener sets the selection again,
        // without end).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try (JourneyStart start = new JourneyStart()) {
            start.readConfig();
            shadowOf(start.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
            // InsuranceFeature.launchWarranty with no scene.
            assertTrue(new WarrantyFlow(start.app).run());
            PlayerActivity player = start.nextScreen();
            JourneyStart.waitFor("the warranty code", () -> player.getFragment() instanceof WarrantyActivationCodeFragment);
            ((TextView) on(player, R.id.warranty_code_edittext)).setText("4821 7730 1956 0042");
            on(player, R.id.submitButton).performClick();
            // GET insurance/device/{tag}/pin/{pin}: refused.
            JourneyStart.waitFor("the refusal", () -> JourneyStart.alert() != null);
            assertEquals(start.app.getString(R.string.insurance__warrantycode_invalid), JourneyStart.alertMessage());
            JourneyStart.alert().dismiss();

            // What the code screen stores from a granted code, and its next step.
            ClientSettings.setKeyValue(start.app, "warranty_productname", "Phone");
            ClientSettings.setKeyValue(start.app, "warranty_producttype", "PHONE_TABLET");
            ClientSettings.setKeyValue(start.app, "active_pin", true);
            ClientSettings.setKeyValue(start.app, "warranty_daysfrompurchase", 30);
            ClientSettings.setKeyValue(start.app, "warranty_daystoregistration", 0);
            // The dial code the owner chose on an earlier visit: the list's second, Australia's.
            ClientSettings.setKeyValue(start.app, "phone_prefix_index", 1);
            player.nav().goNext();

            // Proof of purchase.
            JourneyStart.waitFor("the proof of purchase", () -> player.getFragment() instanceof WarrantyProofPurchaseFragment);
            ((TextView) on(player, R.id.warranty_retailoutlet_edittext)).setText("High Street Phones");
            ((TextView) on(player, R.id.warranty_receipt_edittext)).setText("R-20417");
            on(player, R.id.warranty_date_edittext).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar bought = Calendar.getInstance();
            bought.add(Calendar.DATE, -3);
            date.updateDate(bought.get(Calendar.YEAR), bought.get(Calendar.MONTH), bought.get(Calendar.DAY_OF_MONTH));
            on(player, R.id.submitButton).performClick();

            // The receipt's photo from the camera app, then POST insurance/device/{tag}/salesreceipt.
            JourneyStart.waitFor("the receipt photo", () -> player.getFragment() instanceof CaptureReceiptFragment);
            ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
            shadowOf(start.app.getPackageManager()).addActivityIfNotPresent(camera);
            IntentFilter captures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
            captures.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(start.app.getPackageManager()).addIntentFilterForActivity(camera, captures);
            on(player, R.id.takePhotoButton).performClick();
            Intent capture = shadowOf(player).getNextStartedActivity();
            CaptureReceiptFragment receipt = (CaptureReceiptFragment) player.getFragment();
            Files.write(Path.of(receipt.mCurrentPhotoPath), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            shadowOf(player).receiveResult(capture, Activity.RESULT_OK, null);
            JourneyStart.waitFor("the thumbnail", () -> !ClientSettings.getKeyValue(start.app, "receipt_filepath", "").isEmpty());
            on(player, R.id.continueButton).performClick();

            // This device, this screen.
            JourneyStart.waitFor("the device", () -> player.getFragment() instanceof ConfirmDeviceFragment);
            on(player, R.id.yesButton).performClick();
            JourneyStart.waitFor("the confirmation", () -> player.getFragment() instanceof ConfirmScreenFragment);
            on(player, R.id.yesButton).performClick();

            // Contact details, the e-mail confirmed.
            JourneyStart.waitFor("the contact details", () -> player.getFragment() instanceof WarrantyContactDetailsFragment);
            ((TextView) on(player, R.id.warranty_firstname_edittext)).setText("Ada");
            ((TextView) on(player, R.id.warranty_lastname_edittext)).setText("Lovelace");
            ((TextView) on(player, R.id.warranty_email_edittext)).setText("ada@example.org");
            ((TextView) on(player, R.id.warranty_phone_edittext)).setText("7700900123");
            // The title, below the fields, last.
            ((Spinner) on(player, R.id.title_spinner)).setSelection(1, false);
            on(player, R.id.submitButton).performClick();
            JourneyStart.waitFor("the e-mail check", () -> JourneyStart.alert() != null);
            JourneyStart.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The address, then POST insurance/device/{tag}/userinfo; the next steps follow.
            JourneyStart.waitFor("the address", () -> player.getFragment() instanceof WarrantyContactAddressFragment);
            // The title it sends is the one chosen last.
            assertEquals(start.app.getString(R.string.common__miss_abbreviation), ClientSettings.getKeyValue(start.app, "title", ""));
            // The owner looks something up in another app and comes back.
            start.screen.pause().resume();
            ((TextView) on(player, R.id.warranty_street_edittext)).setText("12 St James's Square");
            ((TextView) on(player, R.id.warranty_city_edittext)).setText("London");
            ((TextView) on(player, R.id.warranty_state_edittext)).setText("London");
            ((TextView) on(player, R.id.warranty_zip_edittext)).setText("SW1Y 4JH");
            on(player, R.id.submitButton).performClick();
            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsInsuranceFragment);
            JourneyStart.waitFor("the insurance checks", () -> new HelperClass().hasTests(start.app, InsuranceTestManager.SHREDPREF_DEVICETESTS));

            start.insuranceChecks(player, true);

            // What the warranty's next steps run once the checks are done: the status screen,
            // GET insurance/device/{tag}/poll. It shows the status on the result screen of the
            // build's flow (InsuranceFeature.getInsuranceFlow).
            player.nav().cancel();
            new WarrantyFlow(start.app).run(CheckPoint.WarrantyPurchaseScene);
            PlayerActivity status = start.nextScreen();
            JourneyStart.waitFor("the warranty", () -> status.getFragment() instanceof StatusCompleteFragment);
            JsonObject insurance = start.saved().getAsJsonObject("insurance");
            JsonObject warranty = insurance.getAsJsonObject("warranty");
            assertEquals("4821773019560042", warranty.getAsJsonObject("user").get("Pin").getAsString());
            assertEquals("ada@example.org", warranty.getAsJsonObject("user").get("Email").getAsString());
            assertEquals("+617700900123", warranty.getAsJsonObject("user").get("PhoneNumber").getAsString());
            assertEquals("R-20417", warranty.getAsJsonObject("salesreceipt").get("SalesReceiptNumber").getAsString());
            assertEquals("4821773019560042", warranty.getAsJsonObject("salesreceipt").get("Pin").getAsString());
            assertEquals("INSURED", insurance.getAsJsonObject("policy").get("Status").getAsString());
            assertEquals(insurance.getAsJsonObject("policy").get("PolicyNumber").getAsString(),
                    ((TextView) on(status, R.id.policynumberTextView)).getText().toString());
        }
    }
}
