package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.faultcheck.ui.AutoTestsFragment;
import com.fenvilix.healthchecker.ui.fragments.AnimatedLottieIntroFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job 6, launch("DeviceTests") with no arguments: the sequence opens with the automatic tests,
 * whose rows turn while they run. On a phone with mobile data, Bluetooth devices and a Wi-Fi
 * network around, those pass and reach the server, and the sequence goes on to the touch test's
 * intro.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class AllTestsTest {

    @Test
    public void theAutomaticTestsRunAndTheSequenceGoesOn() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
            shadowOf((LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            shadowOf(bluetooth).setEnabled(true);
            ScanResult network = new ScanResult();
            network.SSID = "Cafe";
            shadowOf((WifiManager) d.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(network));

            assertTrue(Hub.getInstance(d.app).launch("DeviceTests"));
            ActivityController<PlayerActivity> screen = d.nextPlayer();
            PlayerActivity player = screen.get();
            assertTrue(player.getFragment() instanceof AutoTestsFragment);
            // The permission prompt covers the screen; back on it the tests start.
            screen.pause().resume();
            Waits.until("the Bluetooth scan", bluetooth::isDiscovering);
            d.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND));
            // The Wi-Fi test reports after 10 s; the sensors nobody moves give up after 10 s each.
            Waits.idle(Duration.ofSeconds(45));
            Waits.until("the next test", () -> player.getFragment() instanceof AnimatedLottieIntroFragment);

            // Each result goes to the server on its own.
            Map<String, String> results = new HashMap<>();
            while (Device.runJobs(ResultsIntentService.class, 1) == 1) {
                JsonArray session = d.uploads("results").get(0).getAsJsonObject("Body").getAsJsonArray("Results");
                JsonObject result = session.get(session.size() - 1).getAsJsonObject();
                results.put(result.get("Name").getAsString(), result.get("Result").getAsString());
            }
            assertEquals("PASSED", results.get("network-cellular"));
            assertEquals("PASSED", results.get("detect-bluetooth"));
            assertEquals("PASSED", results.get("network-wifi"));
        }
    }
}
