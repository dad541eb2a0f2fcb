package com.fenvilix.healthchecker.batteryanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.utils.view.ArcProgressBar;
import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.batteryanalyzer.BatteryAnalyzerFlow;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.pelritix.foregroundService.BatteryWearForegroundService;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

import java.time.Duration;

import jaltaria.battery.BatteryAnalyzerFragment;
import jaltaria.battery.BatteryAnalyzerSummaryFragment;
import jaltaria.battery.BatteryHealthFragment;
import jaltaria.battery.BatteryHistoryFragment;
import jaltaria.battery.BatteryIntroFragment;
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
 * The battery analyzer behind its intro's licence gate (refused by the server): optimisation
 * exemption, start, three charge sessions recorded by the wear service from the system's battery
 * and power broadcasts, the readings its notifications reopen (BatteryFGResult), and the battery
 * health summary, details and history. The wear service dates its sessions with
 * System.currentTimeMillis();
 * instrumenting its package lets Robolectric's clock stand for the hours of charging.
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
    public void threeChargesGiveTheBatteryHealth() throws Exception {
        server = StubServer.start(0);
        BatteryDevice device = new BatteryDevice(server);
        Application app = device.app;
        PlayerActivity intro = device.launch();
        assertTrue(intro.getFragment() instanceof BatteryIntroFragment);
        assertFalse(intro.findViewById(R.id.ok_button).isEnabled());

        // Behind the intro's licence check: what the device keeps once its user went through the
        // intro with a valid licence (the permissions granted there, the captured device id, the
        // intro's start flag and charge target, and the token of the test engine's registration
        // as RegistrationTask stores it), and the play the intro's OK opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_MEDIA_IMAGES);
        device.settings.setImei("356938035643809");
        BatteryPrefs.setBoolPref(app, BatteryPrefs.IS_STARTED_KEY, true);
        BatteryPrefs.setIntPref(app, BatteryPrefs.DIFFERENCE_THRESHOLD_KEY, app.getResources().getInteger(R.integer.difference_threshold));
        AppUtils sdk = new AppUtils(app);
        sdk.savePrefString(LibConstants.TOKEN_MAX_AGE_TIME, sdk.encrypt("86400"));
        sdk.savePrefString(AppUtils.PREF_TOKEN_TIME, String.valueOf(System.currentTimeMillis()));
        device.battery(40, false);
        shadowOf(app.getSystemService(BatteryManager.class)).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -510_000L);
        PlayerActivity player = intro;
        player.nav().backStack(false).launch(new BatteryAnalyzerFlow().getPlay(app));
        Waits.idle(Duration.ofMillis(300));

        // Optimisation: the user exempts the app in the system settings the button opens.
        assertTrue(player.getFragment() instanceof BatteryOptimizationFragment);
        player.findViewById(R.id.settings_button).performClick();
        Waits.idle(Duration.ofMillis(300));
        ShadowActivity.IntentForResult settingsScreen;
        do {
            settingsScreen = shadowOf(player).getNextStartedActivityForResult();
        } while (!Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS.equals(settingsScreen.intent.getAction()));
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(player).receiveResult(settingsScreen.intent, Activity.RESULT_CANCELED, null);
        Waits.idle(Duration.ofMillis(300));

        // Start: the fuel gauge is sampled for 10 s, then the wear service starts.
        assertTrue(player.getFragment() instanceof BatteryStartFragment);
        player.findViewById(R.id.start_button).performClick();
        Waits.idle(Duration.ofSeconds(13));
        assertTrue(player.getFragment() instanceof BatteryAnalyzerFragment);
        // The system starts the service the app asked for.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BatteryWearForegroundService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(BatteryWearForegroundService.class, start).create().startCommand(0, 1);

        // Three charges from 40 % to 60 %, 1 % a minute at 510 mA, on a 1000 mAh battery. The
        // first: the readings screen asks for the charger, the wear service tells when the charge
        // target is reached, and its notification opens the readings with the first cycle done.
        device.battery(40, true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        BatteryDevice.shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        charge(device, 41);
        assertEquals(app.getString(R.string.sdk__battery_wear_charging_done_notification_message, "20%"), notified(app));
        PlayerActivity readings = reopened(device);
        assertEquals(app.getString(R.string.battery_analyzer_disconnect_second_message), BatteryDevice.text(readings, R.id.cycle_one_battery_level));
        assertEquals(20, ((ProgressBar) readings.findViewById(R.id.progress_cycle_one)).getProgress());
        unplug(device);
        assertEquals(app.getString(R.string.sdk__battery_wear_session_remaining_notification_message, "20%", 2, "s"), notified(app));

        // The second: the readings show the first cycle recorded and the second one's target.
        readings = reopened(device);
        assertEquals(20, ((ProgressBar) readings.findViewById(R.id.progress_cycle_one)).getProgress());
        assertEquals(View.GONE, readings.findViewById(R.id.cycle_one_battery_level).getVisibility());
        assertEquals(app.getString(R.string.battery_analyzer_charge_until_percent, 80), BatteryDevice.text(readings, R.id.cycle_two_battery_level));
        assertEquals(View.GONE, readings.findViewById(R.id.view_health_status).getVisibility());
        device.battery(40, true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        charge(device, 41);
        unplug(device);
        device.battery(40, true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        charge(device, 41);
        unplug(device);

        // The result notification opens the analyzer again: all readings taken, then the summary,
        // the health details and the history.
        assertEquals(app.getString(R.string.sdk__battery_wear_result_notification_message), notified(app));
        readings = reopened(device);
        View healthStatus = readings.findViewById(R.id.view_health_status);
        assertEquals(View.VISIBLE, healthStatus.getVisibility());
        healthStatus.performClick();
        Waits.idle(Duration.ofMillis(300));
        assertTrue(readings.getFragment() instanceof BatteryAnalyzerSummaryFragment);
        assertEquals(app.getString(R.string.health_checker__ba_all_readings_recoded_title, 3), BatteryDevice.text(readings, R.id.health_summary_text_view));
        assertEquals(app.getString(R.string.health_checker__ba_good_battery_status_title, 66), BatteryDevice.text(readings, R.id.caption_text_view));
        assertEquals("1000mAh", BatteryDevice.text(readings, R.id.battery_capacity_text_view));
        assertEquals(85f, ((ArcProgressBar) readings.findViewById(R.id.health_status_progress_bar)).getProgress(), 0.01f);
        assertTrue(BatteryPrefs.getBoolPref(app, BatteryPrefs.IS_COMPLETE_KEY));

        readings.findViewById(R.id.health_details_button).performClick();
        Waits.idle(Duration.ofMillis(300));
        assertTrue(readings.getFragment() instanceof BatteryHealthFragment);
        assertEquals("853mAh/1000mAh", BatteryDevice.text(readings, R.id.battery_capacity_text));
        assertEquals("3/3", BatteryDevice.text(readings, R.id.cycles_count_text));
        assertTrue(BatteryDevice.text(readings, R.id.test_result).startsWith("85% on "));
        readings.onBackPressed();
        Waits.idle(Duration.ofMillis(300));
        readings.findViewById(R.id.history_button).performClick();
        Waits.idle(Duration.ofMillis(300));
        assertTrue(readings.getFragment() instanceof BatteryHistoryFragment);
        RecyclerView history = readings.findViewById(R.id.battery_history_recycler_view);
        history.measure(0, 0);
        history.layout(0, 0, 1080, 2000);
        assertEquals(1, history.getAdapter().getItemCount());
        assertNotNull(Device.findTextContaining(history, "85%"));
    }

    /** The charge rising 1 % a minute from the given level to 60 %, as the system reports it. */
    private static void charge(BatteryDevice device, int from) {
        for (int level = from; level <= 60; level++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            device.battery(level, true);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static void unplug(BatteryDevice device) {
        device.battery(60, false);
        device.app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the wear service's latest message (notification 2). */
    private static String notified(Application app) {
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertNotNull("no notification", note);
        return note.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The user taps the wear service's notification: the analyzer opens on the readings. */
    private static PlayerActivity reopened(BatteryDevice device) throws Exception {
        shadowOf(device.app.getSystemService(NotificationManager.class)).getNotification(2).contentIntent.send();
        PlayerActivity readings = device.next();
        assertTrue(readings.getFragment() instanceof BatteryAnalyzerFragment);
        return readings;
    }
}
