package com.fenvilix.core.multidevice.features.registration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.core.multidevice.player.plays.MyDeviceDetail;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.device.CreateDeviceService;
import com.fenvilix.framework.webservices.core.v5.device.SetDeviceUserService;
import com.fenvilix.framework.webservices.core.v5.user.AuthenticateUserService;
import com.fenvilix.framework.webservices.core.v5.user.CreateUserService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.StubServers;
import com.fenvilix.start.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/**
 * A device's card sends the lock command for its owner, who is logged in on this phone.
 */
@RunWith(AppTestRunner.class)
public class DeviceCommandTest {

    @Test
    public void theOwnerLocksADeviceFromItsCard() throws Exception {
        StubServers.startAll();
        Application app = RuntimeEnvironment.getApplication();

        // The owner's account and device; the log-in stores the user keys as AuthenticateUser does.
        UserDTO user = new UserDTO();
        user.setEmail("lock.owner@example.com");
        user.setPassword("secret-3");
        assertTrue(new CreateUserService(app).post(user).execute().isSuccessful());
        Response<DeviceAccessDTO> created = new CreateDeviceService(app).post(RegisterUtils.createDto(app, "Tablet")).execute();
        KeysAdapter keys = new KeysAdapter(app);
        keys.setDeviceKey(created.body().getAccessTokenDTO().getKey());
        keys.setDeviceSecret(created.body().getAccessTokenDTO().getSecret());
        SetDeviceUserDTO owner = new SetDeviceUserDTO();
        owner.setEmail("lock.owner@example.com");
        assertTrue(new SetDeviceUserService(app).post(created.body().getTagCode(), owner).execute().isSuccessful());
        AccessTokenDTO token = new AuthenticateUserService(app).post(user).execute().body();
        keys.setUserKey(token.getKey());
        keys.setUserSecret(token.getSecret());
        keys.setUserExpiry(token.getExpiry());

        Device device = new Device();
        device.tagCode = created.body().getTagCode();
        device.name = "Tablet";
        PlayerActivity.run(app, new MyDeviceDetail().dto(device).getPlay(app));
        Intent intent = shadowOf(app).getNextStartedActivity();
        PlayerActivity detail = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Waits.until("the device's card", () -> detail.findViewById(R.id.lock_button) != null);

        detail.findViewById(R.id.lock_button).performClick();
        String sent = app.getString(R.string.common__command_sent);
        Waits.until("the command's answer", () -> hasText(detail.getWindow().getDecorView(), sent));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text))
                    return true;
            }
        }
        return false;
    }
}
