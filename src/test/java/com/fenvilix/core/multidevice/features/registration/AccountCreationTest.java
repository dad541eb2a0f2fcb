package com.fenvilix.core.multidevice.features.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.fragments.CreateAccountFragment;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.StubServers;
import com.fenvilix.start.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Signing up creates the account, registers this device under the name given and attaches it to
 * the account; the subscription that would activate it is refused by the server.
 */
@RunWith(AppTestRunner.class)
public class AccountCreationTest {

    @Test
    public void signUpRegistersTheDeviceAndTheSubscriptionIsRefused() throws Exception {
        StubServers.startAll();
        Application app = RuntimeEnvironment.getApplication();

        Hub.getInstance(app).launch("Registration", "SignUp");
        Intent intent = shadowOf(app).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Waits.until("the sign-up screen", () -> player.getFragment() instanceof CreateAccountFragment);

        ((EditText) player.findViewById(R.id.email_address)).setText("new.user@example.com");
        ((EditText) player.findViewById(R.id.password)).setText("secret-2");
        ((EditText) player.findViewById(R.id.device_nickname)).setText("My phone");
        player.findViewById(R.id.submit_button).performClick();

        // The refused subscription (error code 302) is the app's "policy expired" alert.
        Waits.until("the refused subscription", () -> message() != null);
        assertEquals(app.getString(R.string.registration__policy_expired), message());

        ISettings settings = Hub.getSettings(app);
        RegSettings regSettings = new RegSettings(app);
        assertEquals("new.user@example.com", settings.getEmail());
        assertTrue(settings.getRegistered());
        assertFalse(settings.getTagCode().isEmpty());
        assertEquals("My phone", regSettings.getDeviceNickName());
        assertFalse(settings.getActivated());
        assertTrue(settings.getSubscriptionId() == null || settings.getSubscriptionId().isEmpty());
    }

    /** A refusal with an empty body, as a proxy may send, reads as error code "0" for CreateUser. */
    @Test
    public void aRefusalWithAnEmptyBodyReadsAsCodeZero() {
        Response<Object> refused = Response.error(502, ResponseBody.create(null, ""));
        assertEquals("0", ErrorUtils.parseError(refused).getErrorCode());
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }
}
