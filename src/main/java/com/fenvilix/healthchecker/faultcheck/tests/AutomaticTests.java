/*
 * Builds the rows for the automatic tests, one EvaluationItem per enabled test, from a fixed set
 * of seven tests in a fixed order: cellular data, Bluetooth, Wi-Fi, SIM, magnetometer,
 * accelerometer and gyroscope. Each row gets its config id, a localized title, the current state
 * from TestResultProvider and showAsInProgress set to true. The two public methods differ only in
 * how a test counts as enabled: the SDK variant reads the stored SDK test configs into a map, and
 * the other asks TestConfigParser for each id.
 */
package com.fenvilix.healthchecker.faultcheck.tests;

import android.content.Context;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutomaticTests {

    public AutomaticTests() {

    }

    public ArrayList<EvaluationItem> getSDKTestItemList(Context context) {

        SdkTestSettings settings = new SdkTestSettings(context);
        // Maps each config name to its enabled flag; if a name appears twice, the later entry
        // overwrites the earlier one.
        Map<String, Boolean> map = new HashMap<>();

        List<TestConfigDTO> testsConfig = settings.getStoredSdkTestsConfig();

        for (TestConfigDTOBase element : testsConfig) {
            map.put(element.getName(), element.getEnabled());
        }

        // Results are fetched for every one of the seven tests, including those later filtered
        // out.
        TestResultProvider provider = new TestResultProvider(context);
        ArrayList<EvaluationItem> list = new ArrayList();


        // A fresh EvaluationItem is made before each test because the previous one may already be
        // in the list, and reusing it would overwrite that row.
        EvaluationItem i = new EvaluationItem();
        // The id serves both as the row id and as the lookup key into the config map, so it has to
        // match the config name exactly.
        i.id = "network-cellular";
        i.title = context.getString(R.string.fault_check__test_device_network_data);
        i.state = provider.getCellDataResult().getState();
        i.showAsInProgress = true;

        // Boolean.TRUE.equals treats a test absent from the config, or one with a null flag, as
        // disabled; e.g. a config listing only detect-sim as enabled yields a one-item list.
        if (Boolean.TRUE.equals(map.get(i.id))) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "detect-bluetooth";
        i.title = context.getString(R.string.fault_check__test_device_bluetooth);
        i.state = provider.getBluetoothResult().getState();
        i.showAsInProgress = true;

        if (Boolean.TRUE.equals(map.get(i.id))) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "network-wifi";
        i.title = context.getString(R.string.fault_check__test_device_wifi_data);
        i.state = provider.getWifiResult().getState();
        i.showAsInProgress = true;

        if (Boolean.TRUE.equals(map.get(i.id))) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "detect-sim";
        i.title = context.getString(R.string.health_checker__sim_functions);
        i.state = provider.getSimDetected().getState();
        i.showAsInProgress = true;

        if (Boolean.TRUE.equals(map.get(i.id))) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "sensor-magnetometer";
        i.title = context.getString(R.string.fault_check__test_device_magnetometer);
        i.state = provider.getMagnetometerResult().getState();
        i.showAsInProgress = true;

        if (Boolean.TRUE.equals(map.get(i.id))) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "sensor-accelerometer";
        i.title = context.getString(R.string.fault_check__test_device_accelerometer);
        i.state = provider.getAccelerometerResult().getState();
        i.showAsInProgress = true;

        if (Boolean.TRUE.equals(map.get(i.id))) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "sensor-gyroscope";
        i.title = context.getString(R.string.fault_check__test_device_gyroscope);
        i.state = provider.getGyroscopeResult().getState();
        i.showAsInProgress = true;

        if (Boolean.TRUE.equals(map.get(i.id))) {
            list.add(i);
        }

        // Empty when the stored SDK config is empty or enables none of the seven ids; config names
        // outside these seven are ignored.
        return list;
    }

    public ArrayList<EvaluationItem> getTestItemList(Context context) {
        // No map is built here; each id is checked through the parser with the context instead.
        TestConfigParser parser = new TestConfigParser();
        TestResultProvider provider = new TestResultProvider(context);
        ArrayList<EvaluationItem> list = new ArrayList();
        EvaluationItem i = new EvaluationItem();
        i.id = "network-cellular";
        i.title = context.getString(R.string.fault_check__test_device_network_data);
        i.state = provider.getCellDataResult().getState();
        i.showAsInProgress = true;

        // Same inclusion rule as the SDK variant, but the verdict for this id comes from
        // TestConfigParser.isTestEnabled.
        if (parser.isTestEnabled(context, i.id)) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "detect-bluetooth";
        i.title = context.getString(R.string.fault_check__test_device_bluetooth);
        i.state = provider.getBluetoothResult().getState();
        i.showAsInProgress = true;

        if (parser.isTestEnabled(context, i.id)) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "network-wifi";
        i.title = context.getString(R.string.fault_check__test_device_wifi_data);
        i.state = provider.getWifiResult().getState();
        i.showAsInProgress = true;

        if (parser.isTestEnabled(context, i.id)) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "detect-sim";
        i.title = context.getString(R.string.health_checker__sim_functions);
        i.state = provider.getSimDetected().getState();
        i.showAsInProgress = true;

        if (parser.isTestEnabled(context, i.id)) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "sensor-magnetometer";
        i.title = context.getString(R.string.fault_check__test_device_magnetometer);
        i.state = provider.getMagnetometerResult().getState();
        i.showAsInProgress = true;

        if (parser.isTestEnabled(context, i.id)) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "sensor-accelerometer";
        i.title = context.getString(R.string.fault_check__test_device_accelerometer);
        i.state = provider.getAccelerometerResult().getState();
        i.showAsInProgress = true;

        if (parser.isTestEnabled(context, i.id)) {
            list.add(i);
        }

        i = new EvaluationItem();
        i.id = "sensor-gyroscope";
        i.title = context.getString(R.string.fault_check__test_device_gyroscope);
        i.state = provider.getGyroscopeResult().getState();
        i.showAsInProgress = true;

        if (parser.isTestEnabled(context, i.id)) {
            list.add(i);
        }

        // Holds at most seven items, always in the fixed order above, whatever order the config
        // uses.
        return list;
    }

}
