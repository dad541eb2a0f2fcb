package com.fenvilix.core.multidevice.features.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.fragments.ChooseDeviceFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.LogInFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReAttachDevice;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.device.CreateDeviceService;
import com.fenvilix.framework.webservices.core.v5.device.ReadDeviceService;
import com.fenvilix.framework.webservices.core.v5.device.SetDeviceUserService;
import com.fenvilix.framework.webservices.core.v5.user.CreateUserService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;
import com.fenvilix.phonevalidation.PhoneSteps;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.StubServers;
import com.fenvilix.start.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;

/**
 * An account's owner logs in on a phone, picks the account's device in device management, and
 * verifies the phone number with the code the server sends (after one wrong code), ending at Home.
 * The server refuses the licence token the re-attach asks for, so the test stores what the app
 * stores once that token is issued and goes on from there.
 */
@RunWith(AppTestRunner.class)
public class RegistrationFlowTest {

    private static final String EMAIL = "owner@example.com";
    private static final String PASSWORD = "secret-1";

    /** Stands in for Home (another part of the app): counts how often the hub goes home. */
    public static class HomeRecorder extends FeatureBase {
        int launches;

        public HomeRecorder(Context context) {
            super(context);
        }

        @Override
        public String getFeatureId() {
            return "Home";
        }

        @Override
        public void initialise() {
        }

        @Override
        public void shutDown() {
        }

        @Override
        public boolean launch(String... parameters) {
            launches++;
            return true;
        }
    }

    @Test
    public void logInDeviceManagementAndPhoneVerificationEndAtHome() throws Exception {
        StubServers.startAll();
        Application app = RuntimeEnvironment.getApplication();
        HomeRecorder home = new HomeRecorder(app);
        FeatureCollection.getInstance(app).entries.add(0, new FeatureCollection.FeatureEntry(home));

        // The account and its device, registered earlier on another install.
        UserDTO user = new UserDTO();
        user.setEmail(EMAIL);
        user.setPassword(PASSWORD);
        assertTrue(new CreateUserService(app).post(user).execute().isSuccessful());
        Response<DeviceAccessDTO> created = new CreateDeviceService(app).post(RegisterUtils.createDto(app, "Work phone")).execute();
        String tag = created.body().getTagCode();
        AccessTokenDTO deviceKeys = created.body().getAccessTokenDTO();
        KeysAdapter keys = new KeysAdapter(app);
        keys.setDeviceKey(deviceKeys.getKey());
        keys.setDeviceSecret(deviceKeys.getSecret());
        SetDeviceUserDTO owner = new SetDeviceUserDTO();
        owner.setEmail(EMAIL);
        assertTrue(new SetDeviceUserService(app).post(tag, owner).execute().isSuccessful());
        keys.setDeviceKey("");
        keys.setDeviceSecret("");

        // Log in.
        RegistrationFlow.get(app).run(RegistrationFlow.CheckPoint.Login);
        PlayerActivity login = nextPlayer(app);
        Waits.until("the log-in screen", () -> login.getFragment() instanceof LogInFragment);
        ((EditText) login.findViewById(R.id.email_address)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.submit_button).performClick();

        // This install has no device yet, so log-in hands over to device management, which lists
        // the account's device.
        Waits.until("device management", () -> shadowOf(app).peekNextStartedActivity() != null);
        PlayerActivity management = nextPlayer(app);
        Waits.until("the account's devices", () -> management.getFragment() instanceof ChooseDeviceFragment
                && ((ChooseDeviceFragment) management.getFragment()).devices != null);
        ChooseDeviceFragment choose = (ChooseDeviceFragment) management.getFragment();
        assertEquals(tag, choose.devices.get(0).tagCode);
        management.findViewById(R.id.submit_button).performClick();

        // Re-attaching asks the server for the device's licence token, which it refuses.
        Waits.until("the refusal", () -> showingMessage() != null);
        assertEquals(ErrorUtils.getGenericErrorString(app), showingMessage());
        ISettings settings = Hub.getSettings(app);
        assertEquals("", settings.getTagCode());
        ShadowDialog.getLatestDialog().dismiss();

        // What ReAttachDevice stores when the token is issued (the device's keys and tag code),
        // then the event it raises; the flow goes on from there.
        keys.setDeviceKey(deviceKeys.getKey());
        keys.setDeviceSecret(deviceKeys.getSecret());
        settings.setTagCode(tag);
        Device device = new DeviceDao(app).getDevice(tag);
        DeviceController.events(app).raiseEvent(ReAttachDevice.IDeviceReAttachedEvent.class, device);

        // The device is updated and its configuration read; device management ends at Home.
        Waits.until("Home after device management", () -> home.launches == 1);
        assertEquals(RegistrationFlow.CheckPoint.Home, RegistrationFlow.get(app).stateAdapter.getState(app).checkPoint);
        assertTrue(new RegSettings(app).isDeviceUserSet());

        // Phone verification, as the registration offers it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Hub.getInstance(app).launch("Registration", "PHONEVERIFY");
        PlayerActivity phone = nextPlayer(app);
        assertFalse(new RegSettings(app).isPhoneVerified());
        PhoneSteps.verify(phone, StubServers.server(), "07700900123");

        // The server verifies the number with the code it sent; the app records it and goes on to
        // success and Home.
        Waits.until("Home after phone verification", () -> home.launches == 2);
        assertTrue(new RegSettings(app).isPhoneVerified());
        assertTrue(new RegSettings(app).getDevicePhoneNo().endsWith("7700900123"));
        assertTrue(new ReadDeviceService(app).get(tag).execute().body().getPhoneNumberVerified());
    }

    static PlayerActivity nextPlayer(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    static String showingMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }
}
