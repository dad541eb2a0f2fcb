package com.fenvilix.validation;

import static com.fenvilix.insurance.JourneyStart.on;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.R;
import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.insurance.JourneyStart;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.validation.ValidationFlowParent.CheckPoint;
import com.fenvilix.validation.feature.Registration.ActivationCodeFragment;
import com.fenvilix.validation.feature.Registration.ProductStyleFragment;
import com.fenvilix.validation.feature.Registration.ProductTypeFragment;
import com.fenvilix.validation.feature.Registration.ProductVariantFragment;
import com.fenvilix.validation.feature.Registration.UserRegistrationFragment;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.validation.views.StepsValidationFragment;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Validation's registration checkpoints (show_activation_code and the registration switches of
 * another build), run as ValidationFeature runs them with a switch set: the server refuses the
 * activation code (a licence); from what the app stores and runs after a passed code, the owner
 * registers, picks a product from the server's catalogue, and the registered product leads to
 * the validation's next steps.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class ValidationRegistrationTest {

    @Test
    public void theOwnerRegistersTheProductBehindTheCode() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            start.readConfig();
            // ValidationFeature.launch with a registration switch set: the Navigation checkpoint.
            assertTrue(new ValidationFlow(start.app).run(CheckPoint.Navigation));
            PlayerActivity player = start.nextScreen();
            JourneyStart.waitFor("the activation code", () -> player.getFragment() instanceof ActivationCodeFragment);
            ((TextView) on(player, R.id.registrationCodeEditText)).setText("4821773019560042");
            on(player, R.id.submitButton).performClick();
            // GET cellairis/device/{tag}/pin/{pin}: refused.
            JourneyStart.waitFor("the refusal", () -> JourneyStart.alert() != null);
            JourneyStart.alert().dismiss();
            // The same screen, from the play asked for by checkpoint.
            Object refused = player.getFragment();
            player.nav().replace(ValidationFlow.get(start.app).getSceneForCheckPoint(CheckPoint.Navigation));
            JourneyStart.waitFor("the activation code again", () -> player.getFragment() instanceof ActivationCodeFragment && player.getFragment() != refused);

            // What the code screen stores from a granted code and default PIN, and its next step.
            ClientSettings.setKeyValue(start.app, "activationCode", "4821773019560042");
            ClientSettings.setKeyValue(start.app, "isActivationCodeVerified", true);
            start.settings.setLicensePin("7730195600424821");
            start.settings.setPinGatheringMethod("DefaultPinAPI");
            player.nav().replace(ValidationFlow.get(start.app).getSceneForCheckPoint(CheckPoint.UserRegistration));

            // POST cellairis/device/{tag}/register/user.
            JourneyStart.waitFor("the registration", () -> player.getFragment() instanceof UserRegistrationFragment);
            ((Spinner) on(player, R.id.country_code_spinner)).setSelection(0);
            ((TextView) on(player, R.id.registration_firstName_editText)).setText("Ada");
            ((TextView) on(player, R.id.registration_lastName_editText)).setText("Lovelace");
            ((TextView) on(player, R.id.registration_email_editText)).setText("ada@example.org");
            ((TextView) on(player, R.id.registration_zipCode_editText)).setText("SW1Y 4JH");
            ((TextView) on(player, R.id.registration_phone_editText)).setText("7700900123");
            // A type chosen on an earlier visit, from a longer catalogue than this one.
            ProductTypeFragment.selectedItemPosition = 2;
            on(player, R.id.continue_button).performClick();

            // The catalogue (GET cellairis/device/{tag}/products, asked again when the code
            // screen's answer is not heard within 15 s), then POST …/register/product.
            JourneyStart.waitFor("the product types", () -> player.getFragment() instanceof ProductTypeFragment);
            assertFalse(on(player, R.id.product_type_continue_Button).isEnabled());
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
            pick(player, R.id.product_type_grid, 0, R.id.product_type_continue_Button);
            JourneyStart.waitFor("the styles", () -> player.getFragment() instanceof ProductStyleFragment);
            pick(player, R.id.product_style_grid, 0, R.id.product_style_continue_button);
            JourneyStart.waitFor("the colours", () -> player.getFragment() instanceof ProductVariantFragment);
            pick(player, R.id.product_variant_grid, 1, R.id.product_variant_continue_button);

            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsValidationFragment);
            JsonObject validation = start.saved().getAsJsonObject("validation");
            assertEquals("4821773019560042", validation.getAsJsonObject("user").get("RegistrationNumber").getAsString());
            assertEquals("Ada Lovelace", validation.getAsJsonObject("user").getAsJsonObject("Customer").get("Name").getAsString());
            JsonObject product = validation.getAsJsonObject("product");
            assertEquals("case", product.get("TypeID").getAsString());
            assertEquals("slim", product.get("StyleID").getAsString());
            assertEquals("blue", product.get("ColourID").getAsString());
            assertTrue(ClientSettings.getKeyValue(start.app, "isProductRegistrationComplete"));

            // From the code screen again, the owner leaves the product types before its answer.
            ClientSettings.setKeyValue(start.app, "isFromActivationCode", true);
            assertTrue(new ValidationFlow(start.app).run(CheckPoint.ProductSelection));
            PlayerActivity again = start.nextScreen();
            JourneyStart.waitFor("the product types again", () -> again.getFragment() instanceof ProductTypeFragment);
            // The type picked above is not taken for a catalogue not yet here.
            assertFalse(on(again, R.id.product_type_continue_Button).isEnabled());
            start.screen.pause().stop().destroy();
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        }
    }

    /** Taps the grid's item at this position once the grid shows it, then Continue. */
    private static void pick(PlayerActivity player, int grid, int position, int next) throws InterruptedException {
        RecyclerView items = (RecyclerView) on(player, grid);
        JourneyStart.waitFor("the grid", () -> items.findViewHolderForAdapterPosition(position) != null);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        on(player, next).performClick();
    }
}
