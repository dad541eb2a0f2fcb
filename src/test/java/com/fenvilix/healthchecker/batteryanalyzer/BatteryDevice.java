package com.fenvilix.healthchecker.batteryanalyzer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start of the battery analyzer tests: a registered device with the feature enabled and the
 * server replacement, and what the user and the phone do around the app (screens opened, dialogs,
 * the battery as the system reports it).
 */
final class BatteryDevice {
    final Application app = RuntimeEnvironment.getApplication();
    final SettingsAdapter settings = new SettingsAdapter(app);

    BatteryDevice(StubServer server) {
        settings.setServerUrl(server.baseUrl());
        // What a finished registration leaves: the device registered with the server (its tag code
        // and keys), the checkpoint Home, and the feature enabled as the server's config sets it.
        assertTrue(new TagCodeTask(app).doInBackground(new ITaskHandler() { }));
        RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
        settings.setRegistered(true);
        settings.setFeatureState(ConfigFeature.BatteryAnalyzer, ConfigFeatureState.ENABLED);
        settings.setLicensePin("1234567890123456");
    }

    /** Launches the feature from the Hub and opens the screen it starts. */
    PlayerActivity launch() throws Exception {
        Hub.getInstance(app).launch(ConfigFeature.BatteryAnalyzer.toString());
        return next();
    }

    /** Opens the next player screen the app started (the licence check runs on the network first). */
    PlayerActivity next() throws Exception {
        for (int i = 0; i < 200; i++) {
            Waits.idle(Duration.ofMillis(100));
            Thread.sleep(40);
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && PlayerActivity.class.getName().equals(intent.getComponent().getClassName())) {
                PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
                Waits.idle(Duration.ofMillis(300));
                return player;
            }
        }
        throw new AssertionError("no player screen opened");
    }

    /** The battery as the system reports it: level, and whether a charger is plugged in. */
    void battery(int level, boolean plugged) {
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
        changed.putExtra(BatteryManager.EXTRA_LEVEL, level);
        changed.putExtra(BatteryManager.EXTRA_SCALE, 100);
        changed.putExtra(BatteryManager.EXTRA_PRESENT, true);
        changed.putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        changed.putExtra(BatteryManager.EXTRA_STATUS, plugged ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
        app.sendStickyBroadcast(changed);
    }

    static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
