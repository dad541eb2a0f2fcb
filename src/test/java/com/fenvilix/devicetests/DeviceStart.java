package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.v5.device.CreateDeviceService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Response;
import stubserver.StubServer;

/**
 * The start of the device-test jobs: the server replacement on a free port (keeping what it
 * stores in a file the test reads back), and a device registered with it as the registration
 * leaves it (device keys, tag code, registered flag, checkpoint Home).
 */
final class DeviceStart implements AutoCloseable {
    final Application app = RuntimeEnvironment.getApplication();
    final StubServer server;
    final Path store;
    final String tag;

    DeviceStart() throws Exception {
        store = Files.createTempFile("devtests-store", ".json");
        Files.delete(store);
        server = StubServer.start(0, Path.of("stubs/data/operator.json"), store);
        // The phone's storage: 64 GB in 4 KB blocks, a quarter free.
        Device.storage();
        ISettings settings = Hub.getSettings(app);
        settings.setServerUrl(server.baseUrl());

        // Registration: the device is created on the server, which hands back its keys and tag
        // code; RegistrationFlow then stores the Home checkpoint.
        Response<DeviceAccessDTO> created = new CreateDeviceService(app).post(RegisterUtils.createDto(app, "Test phone")).execute();
        assertEquals(200, created.code());
        tag = created.body().getTagCode();
        KeysAdapter keys = new KeysAdapter(app);
        keys.setDeviceKey(created.body().getAccessTokenDTO().getKey());
        keys.setDeviceSecret(created.body().getAccessTokenDTO().getSecret());
        settings.setTagCode(tag);
        settings.setRegistered(true);
        RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
    }

    /** The uploads of the given kind the server has stored, oldest first. */
    List<JsonObject> uploads(String kind) throws IOException {
        return Device.uploads(store, kind);
    }

    /** Opens the player screen the app asked for last. */
    ActivityController<PlayerActivity> nextPlayer() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView)
            out.append(" '").append(((TextView) view).getText()).append("'");
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
        }
    }

    @Override
    public void close() throws IOException {
        server.stop();
        Files.deleteIfExists(store);
    }
}
