package com.fenvilix.core.multidevice.features.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.widget.EditText;

import com.fenvilix.common.InhanceHttpV2.dto.Device;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.fragments.CreateAccountFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.InitialRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.RegistrationSuccessFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * A new user, behind an accepted licence PIN, goes through the intro (which reads the customer
 * settings from the server), creates an account (a bad e-mail address is refused on the screen),
 * registers the device to it, and after the registration success screen reaches Home. The server
 * refuses the subscription that would activate the device, so the test stores what the app stores
 * once it is granted and goes on from there.
 */
@RunWith(AppTestRunner.class)
public class SignUpToHomeTest {

    @Test
    public void introAndSignUpReachHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RegistrationFlowTest.HomeRecorder home = new RegistrationFlowTest.HomeRecorder(app);
        FeatureCollection.getInstance(app).entries.add(0, new FeatureCollection.FeatureEntry(home));
        // An operator whose registration asks no phone number: the success screen follows the
        // device.
        JsonObject operator = JsonParser.parseString(Files.readString(Path.of("stubs/data/operator.json"))).getAsJsonObject();
        for (JsonElement field : operator.getAsJsonObject("customer").getAsJsonObject("Registration").getAsJsonArray("Fields"))
            field.getAsJsonObject().addProperty("Validate", false);
        Path operatorFile = Files.createTempFile("reg-operator", ".json");
        Files.writeString(operatorFile, operator.toString());
        StubServer server = StubServer.start(0, operatorFile, null);
        try {
            // What the PIN screen and the splash store once the server accepts a licence PIN: the
            // PIN and the server the licence names.
            SettingsAdapter settings = new SettingsAdapter(app);
            settings.setAttribute("PIN_ENTERED", "1234567890123456");
            settings.setLicensePin("1234567890123456");
            settings.setServerUrl(server.baseUrl());

            // The intro, as the splash opens it after the PIN; it reads the customer settings,
            // which name the server.
            RegistrationFlow.get(app).run(RegistrationFlow.CheckPoint.Start);
            PlayerActivity intro = RegistrationFlowTest.nextPlayer(app);
            Waits.until("the intro", () -> intro.getFragment() instanceof InitialRegistrationFragment);
            Waits.until("the customer settings", () -> settings.getPingInterval() == 86400);
            assertEquals(server.baseUrl(), settings.getServerUrl() + "/");
            intro.findViewById(R.id.continue_button).performClick();

            Waits.until("the sign-up screen", () -> shadowOf(app).peekNextStartedActivity() != null);
            PlayerActivity signUp = RegistrationFlowTest.nextPlayer(app);
            Waits.until("the sign-up screen", () -> signUp.getFragment() instanceof CreateAccountFragment);
            ((EditText) signUp.findViewById(R.id.email_address)).setText("new.user@example");
            ((EditText) signUp.findViewById(R.id.password)).setText("secret-2");
            ((EditText) signUp.findViewById(R.id.device_nickname)).setText("My phone");
            signUp.findViewById(R.id.submit_button).performClick();
            assertEquals(app.getString(R.string.common__email_invalid), RegistrationFlowTest.showingMessage());
            assertFalse(settings.getRegistered());
            ShadowDialog.getLatestDialog().dismiss();

            // The account is created, the device registered under its name and attached to the
            // account; the server refuses the subscription.
            ((EditText) signUp.findViewById(R.id.email_address)).setText("new.user@example.com");
            signUp.findViewById(R.id.submit_button).performClick();
            Waits.until("the refused subscription", () -> RegistrationFlowTest.showingMessage() != null);
            assertEquals(app.getString(R.string.registration__policy_expired), RegistrationFlowTest.showingMessage());
            assertTrue(settings.getRegistered());
            assertEquals("new.user@example.com", settings.getEmail());
            ShadowDialog.getLatestDialog().dismiss();

            // What CreateSubscription stores when the subscription is granted, then its event.
            settings.setSubscriptionId("subscription-1");
            settings.setActivated(true);
            DeviceController.events(app).raiseEvent(CreateSubscription.ISubscriptionSuccessEvent.class);

            // The success screen; its button (location on, the permissions granted) goes home.
            Waits.until("the success screen", () -> signUp.getFragment() instanceof RegistrationSuccessFragment);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            signUp.findViewById(R.id.get_started_btn).performClick();
            Waits.until("Home", () -> home.launches == 1);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPositionWithNoGeocodedCountryRegistersTheLocaleCountry() {
        Application app = RuntimeEnvironment.getApplication();
        // Location agreed and a position stored, where the geocoder finds no address (at sea, or
        // offline).
        SettingsAdapter settings = new SettingsAdapter(app);
        settings.setLocationAgreed(true);
        settings.setLatitude("45.0");
        settings.setLongitude("-30.0");

        DeviceDTO dto = RegisterUtils.createDto(app, "My phone");
        assertEquals(Locale.getDefault().getCountry().toUpperCase(), dto.getCountry());
        assertFalse(dto.getCountry().isEmpty());
        assertEquals("locale", settings.getCountryGatheringType());
    }

    @Test
    public void aDeviceBuiltFromItsContextGivesItsRegistrationXml() {
        String xml = new Device(RuntimeEnvironment.getApplication()).getXml();
        assertTrue(xml.contains("<Locale>" + Locale.getDefault() + "</Locale>"));
    }
}
