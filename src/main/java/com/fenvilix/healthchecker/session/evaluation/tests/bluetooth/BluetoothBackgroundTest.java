/*
 * Runs a background Bluetooth check that passes as soon as discovery reports any nearby device,
 * and reports INDETERMINATE when the scan cannot run or finds nothing. runTest checks the location
 * permission and the adapter, registers a receiver for found devices, starts discovery and posts a
 * timeout. The receiver and the timeout share the devicesFound flag, so only one of them reports,
 * and each outcome goes out through TestResultBus.
 */
package com.fenvilix.healthchecker.session.evaluation.tests.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.IBackgroundTestItem;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.evaluation.tests.TestCannotRunException;

public class BluetoothBackgroundTest implements IBackgroundTestItem {

    private final Context context;
    /**
     * Scan timeout in milliseconds: 10000 ms is 10 seconds.
     */
    private static final int BT_SCAN_TIMEOUT = 10000;
    private static final String LOCATION_PERMISSION_MISSING = "This test needs the LOCATION permission.";
    private static final String BLUETOOTH_NOT_ENABLED = "Bluetooth needs to be enabled for this test";

    public BluetoothBackgroundTest(Context context) {
        this.context = context;
    }

    /**
     * Set by the receiver on the first found device and read by the timeout to decide whether it
     * still has to report; nothing resets it.
     */
    private boolean devicesFound;

    private void sendTestResult(String state) {
        TestResult result = new TestResult(TestResultType.DEVICE_BLUETOOTH);
        result.setState(state);

        TestResultBus.onTestResult(result);
    }

    @Override
    public String getDisplayName() {
        return TestResultType.DEVICE_BLUETOOTH.getDisplayLabel(context);
    }

    @Override
    public TestResultType getResultType() {
        return TestResultType.DEVICE_BLUETOOTH;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void runTest() throws TestCannotRunException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Unregisters itself and cancels discovery on the first ACTION_FOUND, so it reports PASSED
        // at most once per run.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    devicesFound = true;
                    context.unregisterReceiver(this);
                    adapter.cancelDiscovery();
                    sendTestResult("PASSED");
                }
            }
        };

        // First let's check if we have the location permission
        boolean granted = PermissionHelper.hasPermission(this.context, UserPermission.LOCATION);
        // Missing permission reports INDETERMINATE and also throws, so the caller learns why the
        // test could not run.
        if (!granted) {
            sendTestResult("INDETERMINATE");
            throw new TestCannotRunException(LOCATION_PERMISSION_MISSING);
        }

        // If there is no default adapter, we don't have bluetooth
        if (adapter == null) {
            // A device without an adapter reports INDETERMINATE and returns normally, while a
            // disabled adapter below also throws.
            sendTestResult("INDETERMINATE");
            return;
        } else if (!adapter.isEnabled()) {
            // If BT is not enabled, the test cannot run
            sendTestResult("INDETERMINATE");
            throw new TestCannotRunException(BLUETOOTH_NOT_ENABLED);
        }

        // if we have the permission, we can do the BT test
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(receiver, filter);

        // Cancelling first stops a discovery already in progress, so startDiscovery begins a fresh
        // scan.
        adapter.cancelDiscovery();
        adapter.startDiscovery();

        // Finish the receiver after 10 seconds if SOMETHING was not found
        (new Handler(Looper.myLooper())).postDelayed(() -> {
            // Acts only when nothing was found; after a find the receiver has already unregistered
            // and reported PASSED.
            if (!devicesFound) {
                adapter.cancelDiscovery();
                context.unregisterReceiver(receiver);
                sendTestResult("INDETERMINATE");
            }

        }, BT_SCAN_TIMEOUT);
    }
}
