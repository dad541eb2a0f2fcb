package com.fenvilix.healthchecker.batteryanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.fenvilix.common.utils.view.ArcProgressBar;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.start.AppTestRunner;
import com.pelritix.foregroundService.BatteryWearForegroundService;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

import java.time.Duration;

import jaltaria.battery.BatteryAnalyzerFragment;
import jaltaria.battery.BatteryAnalyzerSummaryFragment;
import jaltaria.battery.BatteryOptimizationFragment;
import jaltaria.battery.BatteryPrefs;
import jaltaria.battery.BatteryStartFragment;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * The battery analyzer past its intro: optimisation exemption, start, three charge sessions
 * recorded by the wear service from the battery broadcasts, and the battery health summary.
 * The wear service dates its sessions with System.currentTimeMillis(); instrumenting its package
 * lets Robolectric's clock stand for the hours of charging.
 */
@RunWith(AppTestRunner.class)
@Config(instrumentedPackages = "com.pelritix.foregroundService")
public class BatteryAnalyzerTest {
    private static StubServer server;

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void threeChargesGiveTheBatteryHealthSummary() throws Exception {
        server = StubServer.start(0);
        BatteryDevice device = new BatteryDevice(server);
        Application app = device.app;
        // What the device keeps once its user went through the intro with a valid licence: the
        // permissions granted there, the captured device id, and the token of the test engine's
        // registration, stored as RegistrationTask stores it. The launch still asks the server
        // about the licence (refused); past the intro the flow does not ask again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_MEDIA_IMAGES);
        device.settings.setImei("356938035643809");
        AppUtils sdk = new AppUtils(app);
        sdk.savePrefString(LibConstants.TOKEN_MAX_AGE_TIME, sdk.encrypt("86400"));
        sdk.savePrefString(AppUtils.PREF_TOKEN_TIME, String.valueOf(System.currentTimeMillis()));
        device.battery(40, false);
        shadowOf(app.getSystemService(BatteryManager.class)).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -510_000L);

        // Optimisation: the user exempts the app in the system settings the button opens.
        PlayerActivity player = device.launch();
        assertTrue(player.getFragment() instanceof BatteryOptimizationFragment);
        player.findViewById(R.id.settings_button).performClick();
        BatteryDevice.idle(Duration.ofMillis(300));
        ShadowActivity.IntentForResult settingsScreen;
        do {
            settingsScreen = shadowOf(player).getNextStartedActivityForResult();
        } while (!Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS.equals(settingsScreen.intent.getAction()));
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(player).receiveResult(settingsScreen.intent, Activity.RESULT_CANCELED, null);
        BatteryDevice.idle(Duration.ofMillis(300));

        // Start: the fuel gauge is sampled for 10 s, then the wear service starts.
        assertTrue(player.getFragment() instanceof BatteryStartFragment);
        player.findViewById(R.id.start_button).performClick();
        BatteryDevice.idle(Duration.ofSeconds(11));
        assertTrue(player.getFragment() instanceof BatteryAnalyzerFragment);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BatteryWearForegroundService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(BatteryWearForegroundService.class, start).create().startCommand(0, 1);

        // Three charges from 40 % to 60 %, 1 % a minute at 510 mA, on a 1000 mAh battery.
        for (int session = 0; session < 3; session++) {
            device.battery(40, true);
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            if (session == 0) {
                // The readings screen asked for the charger; now it is connected.
                BatteryDevice.shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            for (int level = 41; level <= 60; level++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
                device.battery(level, true);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            device.battery(60, false);
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The result notification opens the analyzer again: all readings taken, then the summary.
        Notification result = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertNotNull(result);
        result.contentIntent.send();
        PlayerActivity readings = device.next();
        assertTrue(readings.getFragment() instanceof BatteryAnalyzerFragment);
        View healthStatus = readings.findViewById(R.id.view_health_status);
        assertEquals(View.VISIBLE, healthStatus.getVisibility());
        healthStatus.performClick();
        BatteryDevice.idle(Duration.ofMillis(300));

        assertTrue(readings.getFragment() instanceof BatteryAnalyzerSummaryFragment);
        assertEquals(app.getString(R.string.health_checker__ba_all_readings_recoded_title, 3), BatteryDevice.text(readings, R.id.health_summary_text_view));
        assertEquals(app.getString(R.string.health_checker__ba_good_battery_status_title, 66), BatteryDevice.text(readings, R.id.caption_text_view));
        assertEquals("1000mAh", BatteryDevice.text(readings, R.id.battery_capacity_text_view));
        assertEquals(85f, ((ArcProgressBar) readings.findViewById(R.id.health_status_progress_bar)).getProgress(), 0.01f);
        assertTrue(BatteryPrefs.getBoolPref(app, BatteryPrefs.IS_COMPLETE_KEY));
    }

}
