package com.fenvilix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.events.account.AuthenticateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.GetDevices;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.device.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.device.CreateDeviceService;
import com.fenvilix.framework.webservices.core.v5.device.SetDeviceUserService;
import com.fenvilix.framework.webservices.core.v5.user.CreateUserService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/**
 * My devices: the account's other phones, as the server lists them at log-in, on the dashboard's
 * second page; a phone's card sends it a lock and an unlock command.
 */
@RunWith(AppTestRunner.class)
public class MyDevicesTest {

    @Test
    public void theAccountsDevicesAreListedAndOneIsLockedAndUnlocked() throws Exception {
        try (HomeStart start = new HomeStart()) {
            // The account, and two other phones that joined it from their own app.
            UserDTO user = new UserDTO();
            user.setEmail("owner@example.com");
            user.setPassword("secret-5");
            assertTrue(new CreateUserService(start.app).post(user).execute().isSuccessful());
            List<String> tags = new ArrayList<>();
            for (String name : new String[] {"Living Room Tablet", "Work Phone"}) {
                tags.add(otherPhone(start, name, user.getEmail()));
            }

            // The log-in on this phone, as registration runs it: the user's keys, then the
            // account's devices from the server.
            Events events = new Events(start.app);
            events.subscribe(new AuthenticateUser(events)).subscribe(new GetDevices(events))
                    .subscribe((AuthenticateUser.IUserAuthenticatedEvent) (context, dto) -> events.raiseEvent(GetDevices.class, dto));
            events.raiseEvent(AuthenticateUser.class, user);
            Waits.until("the account's devices", () -> new DeviceDao(start.app).getDevices(0).size() == 2);

            // Home, its second page: a card for each of the two phones.
            DashBoardPlayer dashboard = start.launch();
            ((ViewPager) dashboard.findViewById(com.fenvilix.R.id.pager)).setCurrentItem(1, false);
            Waits.until("the devices page", () -> dashboard.getFragment().getView().findViewById(R.id.device_name) != null);
            View page = dashboard.getFragment().getView();
            View card = HomeStart.findText(page, R.id.device_name, "Living Room Tablet");
            assertNotNull(card);
            assertNotNull(HomeStart.findText(page, R.id.device_name, "Work Phone"));

            // The tablet's card opens its actions; lock, then unlock.
            while (!card.hasOnClickListeners()) {
                card = (View) card.getParent();
            }
            // On the screen, not only built.
            assertTrue(card.getGlobalVisibleRect(new Rect()));
            card.performClick();
            PlayerActivity detail = start.follow(PlayerActivity.class);
            Waits.until("the device's actions", () -> detail.findViewById(R.id.lock_button) != null);
            detail.findViewById(R.id.lock_button).performClick();
            Waits.until("the lock command", () -> commands(start, tags.get(0)).size() == 1);
            detail.findViewById(R.id.unlock_button).performClick();
            Waits.until("the unlock command", () -> commands(start, tags.get(0)).size() == 2);
            assertEquals("LOCK", commands(start, tags.get(0)).get(0).getAsJsonObject().get("Command").getAsString());
            assertEquals("UNLOCK", commands(start, tags.get(0)).get(1).getAsJsonObject().get("Command").getAsString());
            assertEquals(0, commands(start, tags.get(1)).size());
        }
    }

    @Test
    public void aPhoneTheServerSentWithoutALastSeenTimeIsStoredAndListed() {
        // The account's phones as a log-in stores them; the server gave one no last-seen time.
        Set<DeviceDTO> devices = new HashSet<>();
        for (String name : new String[] {"Kitchen Tablet", "Old Phone"}) {
            DeviceDTO dto = new DeviceDTO();
            dto.setName(name);
            dto.setTagCode(name.replace(' ', '-'));
            dto.setLastSeen(name.startsWith("Old") ? null : new Date());
            devices.add(dto);
        }
        new Core().addDevices(RuntimeEnvironment.getApplication(), devices);

        DeviceDao dao = new DeviceDao(RuntimeEnvironment.getApplication());
        assertEquals(2, dao.getDevices(0).size());
        assertNotNull(dao.getDevice("Old-Phone"));
        dao.purge();
    }

    /** Another phone registers with the server and joins the account; this phone's keys stay. */
    private static String otherPhone(HomeStart start, String name, String email) throws Exception {
        KeysAdapter keys = new KeysAdapter(start.app);
        String key = keys.getDeviceKey();
        String secret = keys.getDeviceSecret();
        Response<DeviceAccessDTO> created = new CreateDeviceService(start.app).post(RegisterUtils.createDto(start.app, name)).execute();
        keys.setDeviceKey(created.body().getAccessTokenDTO().getKey());
        keys.setDeviceSecret(created.body().getAccessTokenDTO().getSecret());
        SetDeviceUserDTO owner = new SetDeviceUserDTO();
        owner.setEmail(email);
        assertTrue(new SetDeviceUserService(start.app).post(created.body().getTagCode(), owner).execute().isSuccessful());
        keys.setDeviceKey(key);
        keys.setDeviceSecret(secret);
        return created.body().getTagCode();
    }

    /** The commands the server holds for a device. */
    private static JsonArray commands(HomeStart start, String tag) {
        try {
            return start.stored().getAsJsonObject("devices").getAsJsonObject(tag).getAsJsonArray("commands");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
