/*
 * Runs a chain of automatic device checks (cellular data, Bluetooth, Wi-Fi, SIM and three motion
 * sensors) and shows each one's progress and result as a row in a RecyclerView list. selected()
 * first asks for runtime permissions and then starts the first enabled check; when the Wi-Fi check
 * is enabled, it first makes sure location is on. Each check reports through TestResultBus into
 * onTestResult, which updates that row after 500 ms and starts the next enabled check. When no
 * later check is enabled, updateRemainingItems ticks once a second over the rows after the last
 * finished one and then moves to the next screen. An INDETERMINATE Bluetooth, Wi-Fi or cellular
 * result opens a confirmation dialog once, and the user's answer is posted back to the bus as a
 * new result, while flags such as testsBegun, testsExited and the shouldAsk fields keep the chain
 * from restarting or asking twice.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.tests.AutomaticTests;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.evaluation.tests.bluetooth.BluetoothBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.celldata.CellDataBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.sensors.AccelerometerSensorBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.sensors.GyroscopeSensorBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.sensors.MagnetometerSensorBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.sim.SimDetectionBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.wifi.WifiBackgroundTest;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.adapters.AutomaticTestsRecyclerAdapter;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.util.ArrayList;
import java.util.Objects;

import timber.log.Timber;

/**
 * Implements TestResultBus.TestResultInterface so the bus can deliver each check's outcome to
 * onTestResult; the subscription lasts from onCreateView to onDestroyView.
 */
public class AutoTestsFragment extends TestBaseFragment implements TestResultBus.TestResultInterface {

    /**
     * Request code sent with the app-details settings intent in launchPermissionsForResult.
     */
    public static final int LAUNCH_PERMISSION_REQUEST_CODE = 43434;
    /**
     * Bundle key under which onSaveInstanceState stores the serialized row list, read back in
     * onActivityCreated.
     */
    private static final String TEST_ITEMS = "TEST_ITEMS";
    /**
     * Bundle key for remainingTestIndex, so a ticking finish can resume at the same row after
     * recreation.
     */
    private static final String REMAINING_INDEX_KEY = "REMAINING_INDEX";
    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult starts the Bluetooth
     * check when it returns RESULT_OK.
     */
    private final int REQUEST_ENABLE_BT = 100;
    /**
     * Request code for the location-settings resolution started in enableLocationServices and
     * handled in onActivityResult.
     */
    private final int REQUEST_ENABLE_LOCATION_SERVICES = 200;
    /**
     * Non-null once the SDK-build Bluetooth dialog has been built, so enableBlueTooth shows it at
     * most once per selection; unSelected sets it back to null.
     */
    AlertDialog.Builder bluetoothDialog;
    /**
     * Non-null once the cell-data confirmation dialog has been built, which blocks a second one
     * until unSelected clears it.
     */
    private AlertDialog.Builder cellDataDialog;
    /**
     * Index of the next row updateRemainingResultList will clear; it is set by getRemainingIndex
     * and advanced once per tick.
     */
    private int remainingTestIndex = 0;
    /**
     * When true, an INDETERMINATE Bluetooth result opens a confirmation dialog instead of being
     * recorded. It is set false once the user answers, so the reposted result goes straight
     * through. selected() resets it and the two flags below to true for every run.
     */
    boolean shouldAskUserAboutBluetoothResult = true;
    boolean shouldAskUserAboutWifiResult = true;
    boolean shouldAskUserAboutCellDataResult = true;
    RecyclerView recyclerView;
    /**
     * True from the start of a run until updateRemainingResultList finishes it; selected() and
     * onResume check it so the chain is not started twice.
     */
    boolean testsBegun = false;
    /**
     * Once true, any statusUpdater tick still pending does nothing, and the finish step cannot run
     * a second time.
     */
    boolean testsExited = false;
    private AppCompatButton skipButton;
    View view;
    /**
     * Makes the first selected() call only request permissions; the checks start on a later
     * selected() call.
     */
    private boolean permissionsRequested = false;
    private final String TAG = "AutoTestsFragment";
    private ArrayList<EvaluationItem> testList;
    AutomaticTestsRecyclerAdapter testsRecyclerAdapter;
    private Handler handler;
    /**
     * Milliseconds between statusUpdater ticks, including the delay before the first tick.
     */
    private static final int mInterval = 1000;
    /**
     * The last AlertDialog shown by this fragment; together with isDialogShowing it lets onResume
     * show the dialog again.
     */
    private AlertDialog currentDialog;
    /**
     * Set when one of the fragment's own dialogs opens and cleared by its button handler.
     */
    private boolean isDialogShowing;
    /**
     * Allows only one Bluetooth check per run. selected() resets it, and so does a RESULT_OK from
     * the enable prompt, so the check can start after the adapter is switched on.
     */
    private boolean bluetoothTestStarted = false;
    private TextView titleText;

    /**
     * Non-cancelable dialog opened when the Bluetooth check comes back INDETERMINATE. Each button
     * clears shouldAskUserAboutBluetoothResult and posts a new DEVICE_BLUETOOTH result: "FAILED"
     * from the negative button and "INDETERMINATE" from the positive one. onTestResult then
     * records that result and continues the chain instead of asking again.
     */
    private void askUserToDecideBluetoothResult(final Activity activity) {
        isDialogShowing = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                                    
        builder
                .setTitle(context.getString(R.string.fault_check__bluetooth_off))
                .setCancelable(false)
                .setMessage(context.getString(R.string.health_checker__bluetooth_no_devices))
                .setNegativeButton(context.getString(R.string.health_checker__no_fail), (dialog, which) -> {
                    isDialogShowing = false;
                    dialog.dismiss();
                    // Must be cleared before the result is posted; otherwise the reposted
                    // INDETERMINATE result would reopen this dialog.
                    shouldAskUserAboutBluetoothResult = false;
                    final TestResult testResult = new TestResult(TestResultType.DEVICE_BLUETOOTH);
                    testResult.setState("FAILED");
                    TestResultBus.onTestResult(testResult);
                })
                .setPositiveButton(context.getString(R.string.health_checker__yes_unknown), (dialog, which) -> {
                    isDialogShowing = false;
                    dialog.dismiss();
                    shouldAskUserAboutBluetoothResult = false;
                    final TestResult testResult = new TestResult(TestResultType.DEVICE_BLUETOOTH);
                    testResult.setState("INDETERMINATE");
                    TestResultBus.onTestResult(testResult);
                });
        // Stored in currentDialog so onResume can show it again while isDialogShowing is still
        // set.
        currentDialog = builder.create();
        currentDialog.show();
        // AlertDialog creates its buttons only when shown, so the button coloring has to come
        // after show().
        FirebaseColor.applyColorToAlertButtons(currentDialog);
    }

    /**
     * Same confirm-and-repost flow as the Bluetooth dialog, for DEVICE_CELL_DATA. The
     * cellDataDialog check also skips the whole method while a builder from this selection exists,
     * so a second INDETERMINATE result opens no second dialog.
     */
    private void askUserToDecideCellDataResult (final Activity activity) {
        if (cellDataDialog == null) {
            isDialogShowing = true;
            cellDataDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            cellDataDialog
                    .setTitle(context.getString(R.string.fault_check__network_data_status))
                    .setCancelable(false)
                    .setMessage(context.getString(R.string.health_checker__no_cell_network_detected_confirmation))
                    .setNegativeButton(context.getString(R.string.health_checker__no_fail), (dialog, which) -> {
                        isDialogShowing = false;
                        dialog.dismiss();
                        // Cleared before posting so the reposted result is recorded by
                        // onTestResult rather than asked about again.
                        shouldAskUserAboutCellDataResult = false;
                        final TestResult testResult = new TestResult(TestResultType.DEVICE_CELL_DATA);
                        testResult.setState("FAILED");
                        TestResultBus.onTestResult(testResult);
                    })
                    .setPositiveButton(context.getString(R.string.health_checker__yes_unknown), (dialog, which) -> {
                        isDialogShowing = false;
                        dialog.dismiss();
                        shouldAskUserAboutCellDataResult = false;
                        final TestResult testResult = new TestResult(TestResultType.DEVICE_CELL_DATA);
                        testResult.setState("INDETERMINATE");
                        TestResultBus.onTestResult(testResult);
                    });
            currentDialog = cellDataDialog.create();
            currentDialog.show();
            FirebaseColor.applyColorToAlertButtons(currentDialog);
        }



    }

    /**
     * Confirm-and-repost dialog for DEVICE_WIFI. It has no builder guard;
     * shouldAskUserAboutWifiResult alone keeps the reposted answer from opening it again.
     */
    private void askUserToDecideWifiResult (final Activity activity) {
        isDialogShowing = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                                    
        builder
                .setTitle(context.getString(R.string.fault_check__wifi_not_connected))
                .setCancelable(false)
                .setMessage(context.getString(R.string.health_checker__wifi_no_network_detected_confirmation))
                .setNegativeButton(context.getString(R.string.health_checker__no_fail), (dialog, which) -> {
                    isDialogShowing = false;
                    dialog.dismiss();
                    // Cleared before posting so that onTestResult records the answer and moves on
                    // to the SIM or sensor checks.
                    shouldAskUserAboutWifiResult = false;
                    final TestResult testResult = new TestResult(TestResultType.DEVICE_WIFI);
                    testResult.setState("FAILED");
                    TestResultBus.onTestResult(testResult);
                })
                .setPositiveButton(context.getString(R.string.health_checker__yes_unknown), (dialog, which) -> {
                    isDialogShowing = false;
                    dialog.dismiss();
                    shouldAskUserAboutWifiResult = false;
                    final TestResult testResult = new TestResult(TestResultType.DEVICE_WIFI);
                    testResult.setState("INDETERMINATE");
                    TestResultBus.onTestResult(testResult);
                });

        currentDialog = builder.create();
        currentDialog.show();
        FirebaseColor.applyColorToAlertButtons(currentDialog);
    }

    /**
     * The request only feeds the settings check. Its low-power priority and 2000/1000 ms intervals
     * never produce location updates here. When a resolution is possible, the system prompt
     * answers with REQUEST_ENABLE_LOCATION_SERVICES. Success is only logged. On
     * SETTINGS_CHANGE_UNAVAILABLE the tests start without location.
     */
    private void enableLocationServices(Activity activity) {
        Log.d(TAG,"Setting up location service");
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
        // The activity-scoped listener overload removes the listener when the activity stops;
        // success only writes a log line here.
        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Timber.v("Location services enabled.");
            }
        });

        task.addOnFailureListener(activity, e -> {
            // The failure is cast to ApiException to read its status code, which selects the
            // branch below.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                // The system prompt's answer comes back as REQUEST_ENABLE_LOCATION_SERVICES.
                // onActivityResult starts the checks in both cases, first showing a notice if the
                // user declined.
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    Log.d(TAG,"Location service not enabled, user prompt");
                    try {
                        ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                        resolvableApiException.startResolutionForResult(activity, REQUEST_ENABLE_LOCATION_SERVICES);
                    } catch (IntentSender.SendIntentException sendIntentException) {
                        Log.d(TAG, "Unable to start resolution intent");
                    }
                    break;

                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.d(TAG, "Location settings not satisfied and can't be changed");
                    startFirstEnabledTest();
                    break;
            }
        });
    }

    /**
     * Returns the row just after currentItemID, which is the first row updateRemainingResultList
     * should clear. An empty or unknown id gives 0, so every row is cleared from the top. Example:
     * with seven rows and "detect-sim" at index 3, the result is 4. indexOf never returns more
     * than size-1, so the result is at most size: for the last of seven rows it is 7, and the
     * first tick finishes the run.
     */
    private int getRemainingIndex(String itemID) {
        if (TextUtils.isEmpty(itemID)) {
            return 0;
        }

        // A probe item that carries only the id; indexOf compares it against the rows through
        // EvaluationItem.equals.
        EvaluationItem item = new EvaluationItem();
        item.id = itemID;

        int itemIndex = testList.indexOf(item);

        if (itemIndex == -1) {
            return 0;
        } else {
            int nextLargestIndex = itemIndex + 1;

            if (nextLargestIndex > testList.size()) {
                return itemIndex;
            }
            return nextLargestIndex;
        }
    }

    /**
     * From Android 12 (API 31), Bluetooth scanning and connecting need runtime permissions, so
     * they are requested along with location; earlier versions request location only.
     */
    private UserPermission[] getUserPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return UserPermission.builder().add(UserPermission.LOCATION).add(UserPermission.BLUETOOTH_SCAN).add(UserPermission.BLUETOOTH_CONNECT).build();
        } else {
            return UserPermission.builder().add(UserPermission.LOCATION).build();
        }
    }

    /**
     * The view argument is unused. The key is passed to AccessibilityOverride, and its boolean
     * tells the OnKeyListener whether the event was consumed.
     */
    private boolean handleKeyEvent(View view, int keyCode, KeyEvent event) {
        return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
    }

    /**
     * A device with no Bluetooth adapter counts as disabled, which sends callers to
     * enableBlueTooth; that method then reports INDETERMINATE for the missing adapter.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            return false;
        }

        return bluetoothAdapter.isEnabled();
    }

    /**
     * Opens this app's system details screen so the user can grant permissions that were denied
     * permanently. It is started from the activity with LAUNCH_PERMISSION_REQUEST_CODE.
     */
    public static void launchPermissionsForResult(Activity activity) {
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NO_HISTORY drops the settings screen from the back stack once the user leaves it, and
        // EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        myAppSettings.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(myAppSettings, LAUNCH_PERMISSION_REQUEST_CODE);
    }

    /**
     * Location counts as on if either the GPS or the network provider is enabled. A missing
     * LocationManager leaves both false, so location counts as off.
     */
    private boolean locationServicesAreOn() {
        LocationManager locationManager;
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            if (locationManager != null) {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }

        } catch (NullPointerException e) {

        }

        try {
            if (locationManager != null) {
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

        } catch (NullPointerException e) {

        }

        return gpsEnabled || networkEnabled;
    }

    /**
     * Framework AlertDialog offering to ask for permissions again; it does nothing when the
     * activity is null. OK asks PermissionHelper to request the given permissions again. Cancel
     * only dismisses, and the checks stay unstarted until a later selected() or onResume call.
     */
    private static void showPermissionDialog(final Activity activity, final String title, final String message, final UserPermission[] permissions) {
        if (activity == null) {
            return;
        }

        final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        final android.app.AlertDialog alert = alertDialog
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.common__ok), (dialog, which) -> PermissionHelper.requestPermissions(activity, permissions))
                .setNegativeButton(activity.getString(R.string.common__cancel), (dialog, which) -> dialog.dismiss())
                .create();
        alert.show();
    }

    /**
     * Once bluetoothTestStarted is set, later calls in the same run do nothing. A failure while
     * building or running the check posts INDETERMINATE, which onTestResult turns into the
     * confirmation dialog while shouldAskUserAboutBluetoothResult is true.
     */
    private void startBlueToothTest() {
        if (bluetoothTestStarted) {
            return;
        }

        bluetoothTestStarted = true;
        try {
            BluetoothBackgroundTest bluetoothTest = new BluetoothBackgroundTest(context);
            bluetoothTest.runTest();
        } catch (Exception e) {
            final TestResult testResult = new TestResult(TestResultType.DEVICE_BLUETOOTH);
            testResult.setState("INDETERMINATE");
            TestResultBus.onTestResult(testResult);
            e.printStackTrace();
        }
    }

    /**
     * Starts only the first enabled check in chain order; each later one is started from
     * onTestResult when its predecessor reports. If Bluetooth is enabled but the adapter is off,
     * enableBlueTooth asks for it, and the check begins from onActivityResult. If no check is
     * enabled, updateRemainingItems("") clears every row from index 0 and finishes the screen.
     */
    private void startFirstEnabledTest() {
        final TestConfigParser testParser = new TestConfigParser();

        if (testParser.isTestEnabled(context, "network-cellular")) {
            CellDataBackgroundTest cellDataBackgroundTest = new CellDataBackgroundTest(context);
            cellDataBackgroundTest.runTest();
        } else if (testParser.isTestEnabled(context, "detect-bluetooth")) {
            if (isBluetoothEnabled()) {
                startBlueToothTest();
            } else {
                enableBlueTooth(context);

            }
        }  else if (testParser.isTestEnabled(context, "network-wifi")) {
            startWifiTest();
        } else if (testParser.isTestEnabled(context, "detect-sim")) {
            SimDetectionBackgroundTest simDetectionBackgroundTest = new SimDetectionBackgroundTest(context);
            simDetectionBackgroundTest.runTest();
        } else if (testParser.isTestEnabled(context, "sensor-magnetometer")) {
            MagnetometerSensorBackgroundTest magnetometerSensorBackgroundTest = new MagnetometerSensorBackgroundTest(context);
            magnetometerSensorBackgroundTest.runTest();
        } else if (testParser.isTestEnabled(context, "sensor-accelerometer")) {
            AccelerometerSensorBackgroundTest accelerometerSensorBackgroundTest = new AccelerometerSensorBackgroundTest(context);
            accelerometerSensorBackgroundTest.runTest();
        } else if (testParser.isTestEnabled(context, "sensor-gyroscope")) {
            GyroscopeSensorBackgroundTest gyroscopeSensorBackgroundTest = new GyroscopeSensorBackgroundTest(context);
            gyroscopeSensorBackgroundTest.runTest();
        }  else {
            updateRemainingItems("");
        }
    }

    private void startFirstEnabledTestWhenLocationEnabled(Activity activity) {
        // On non-SDK builds where HuaweiServicesCheck.isHuaweiPhone returns true, the location
        // check is skipped and the chain starts at once.
        if (!context.getResources().getBoolean(R.bool.isSdk) && HuaweiServicesCheck.isHuaweiPhone(context)) {
            startFirstEnabledTest();
        } else if (locationServicesAreOn()) {
            startFirstEnabledTest();
        } else {
            // Location is off, so the start is handed to enableLocationServices; its failure
            // branch or onActivityResult calls startFirstEnabledTest later.
            enableLocationServices(activity);
        }
    }

    /**
     * A failure while building or running the Wi-Fi check posts an INDETERMINATE DEVICE_WIFI
     * result, which leads onTestResult to ask the user while the ask flag is set.
     */
    private void startWifiTest() {
        try {
            WifiBackgroundTest wifiBackgroundTest = new WifiBackgroundTest(context);
            wifiBackgroundTest.runTest();
        } catch (Exception e) {
            final TestResult testResult = new TestResult(TestResultType.DEVICE_WIFI);
            testResult.setState("INDETERMINATE");
            TestResultBus.onTestResult(testResult);
            Timber.d("Wifi Test could not be run - %s", e.getMessage());
            e.printStackTrace();
        }
    }

    private void stopUpdatingList() {
        // Removes only the pending statusUpdater ticks posted on the fragment's handler.
        handler.removeCallbacks(statusUpdater);
    }

    /**
     * Entry point for finishing a run: it records where clearing starts and schedules the first
     * tick mInterval ms later, not at once.
     */
    private void updateRemainingItems(String currentItemID) {
        remainingTestIndex = getRemainingIndex(currentItemID);

        handler.postDelayed(statusUpdater, mInterval);
    }

    /**
     * A single Runnable instance, so the reposts and removeCallbacks in stopUpdatingList refer to
     * the same object.
     */
    Runnable statusUpdater = this::updateRemainingResultList;

    /**
     * Each tick clears the spinner on one row and schedules itself again, until the index reaches
     * the list size. Example: with seven rows and remainingTestIndex 5, the tick at 1 s clears row
     * 5, the tick at 2 s clears row 6, and the tick at 3 s sees 7 >= 7, stops and moves on. A null
     * list or a set testsExited makes the tick do nothing.
     */
    private void updateRemainingResultList() {
        if (!testsExited) {
            if (testList != null) {
                if (remainingTestIndex >= testList.size()) {
                    stopUpdatingList();
                    goNextWithDelay(skipButton, view);
                    // testsExited blocks any leftover tick, and resetting testsBegun lets a later
                    // selected() start a fresh run.
                    testsExited = true;
                    testsBegun = false;
                } else {
                    //update the remaining list

                    testList.get(remainingTestIndex).showAsInProgress = false;
                    testsRecyclerAdapter.notifyItemChanged(remainingTestIndex);

                    remainingTestIndex++;

                    handler.postDelayed(statusUpdater, mInterval);
                }
            }
        }
    }

    /**
     * Writes the reported state into the matching row, clears its in-progress mark and redraws
     * only that row. An id with no matching row leaves the list unchanged.
     */
    private void updateTestResultInList(String testID, String state) {
        EvaluationItem item = new EvaluationItem();
        item.id = testID;

        int itemIndex = testList.indexOf(item);

        if (itemIndex == -1) {
            return;
        }

        testList.get(itemIndex).showAsInProgress = false;
        testList.get(itemIndex).state = state;

        testsRecyclerAdapter.notifyItemChanged(itemIndex);
    }

    /**
     * With no adapter, an INDETERMINATE result is posted at once; since
     * shouldAskUserAboutBluetoothResult is still true, onTestResult opens the confirmation dialog.
     * Otherwise, non-SDK builds show an indefinite snackbar and SDK builds show a one-time dialog.
     * Both lead to the system enable prompt, whose answer arrives in onActivityResult under
     * REQUEST_ENABLE_BT.
     */
    public void enableBlueTooth(Context context) {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            final TestResult testResult = new TestResult(TestResultType.DEVICE_BLUETOOTH);
            testResult.setState("INDETERMINATE");
            TestResultBus.onTestResult(testResult);
            return;
        }

        if(!context.getResources().getBoolean(R.bool.isSdk)){
            // LENGTH_INDEFINITE keeps the explanation on screen until the action is tapped.
            // Raising the text to five lines leaves room for the longer explanation.
            final Snackbar snackbar = SnackBarProvider.createSnackBar(requireActivity().findViewById(android.R.id.content), context.getString(R.string.fault_check__bluetooth_permission_request_explanation), Snackbar.LENGTH_INDEFINITE);
            final TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (textView != null) {
                textView.setMaxLines(5);
            }
            snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color))
                    .setAction(requireActivity().getString(com.fenvilix.R.string.common__ok_upper),
                            view -> {
                                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                // Started from the fragment, so the result returns to this
                                // fragment's onActivityResult.
                                startActivityForResult(enableBT, REQUEST_ENABLE_BT);
                            })
                    .show();
        } else {
            // The builder check keeps a second call within one selection from stacking another
            // dialog.
            if(bluetoothDialog == null) {
                isDialogShowing = true;
                bluetoothDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
                bluetoothDialog.setTitle(context.getString(R.string.health_checker__bluetooth_functions))
                        .setCancelable(false).setMessage(context.getString(R.string.fault_check__bluetooth_off_alert))
                        .setPositiveButton(context.getString(R.string.common__ok),
                                (dialog, which) -> {
                                    isDialogShowing = false;
                                    dialog.dismiss();
                                    Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableBT, REQUEST_ENABLE_BT);
                                });

                currentDialog = bluetoothDialog.create();
                currentDialog.show();
                FirebaseColor.applyColorToAlertButtons(currentDialog);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation, the saved list brings back each row's state and in-progress mark, and
        // the saved index lets the ticking finish continue. Otherwise a fresh list is built, with
        // the SDK variant when the isSdk resource is true.
        if (savedInstanceState != null) {
            testList = (ArrayList<EvaluationItem>) savedInstanceState.getSerializable(TEST_ITEMS);
            remainingTestIndex = savedInstanceState.getInt(REMAINING_INDEX_KEY, 0);
        } else {
            if (context.getResources().getBoolean(com.fenvilix.R.bool.isSdk)) {
                testList = new AutomaticTests().getSDKTestItemList(context);
            } else {
                testList = new AutomaticTests().getTestItemList(context);
            }
        }

        // Rows are later edited in testList and then announced to this adapter with
        // notifyItemChanged.
        testsRecyclerAdapter = new AutomaticTestsRecyclerAdapter(testList, context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(testsRecyclerAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            // The adapter is now on, so the guard is reset and the check is started.
            if (resultCode == Activity.RESULT_OK) {
                bluetoothTestStarted = false;
                startBlueToothTest();
            } else {
                // The user refused, so the ask flag is cleared first. The INDETERMINATE result is
                // then recorded without a dialog, and the chain moves on to Wi-Fi and the later
                // checks.
                shouldAskUserAboutBluetoothResult = false;
                final TestResult testResult = new TestResult(TestResultType.DEVICE_BLUETOOTH);
                testResult.setState("INDETERMINATE");
                TestResultBus.onTestResult(testResult);
            }
        }

        if (requestCode == REQUEST_ENABLE_LOCATION_SERVICES) {
            // A declined location prompt opens a notice whose OK button still starts the checks
            // without location. A detached fragment or RESULT_OK starts them at once.
            if (resultCode !=  Activity.RESULT_OK && getActivity() != null) {
                //user denied
                isDialogShowing = true;
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder
                        .setTitle(context.getString(R.string.common__location_not_enabled_title))
                        .setCancelable(false)
                        .setMessage(context.getString(R.string.health_checker__wifi_cannot_run_without_location_enabled))
                        .setPositiveButton(context.getString(R.string.common__ok), (dialog, which) -> {
                            isDialogShowing = false;
                            dialog.dismiss();
                            startFirstEnabledTest();
                        });

                currentDialog = builder.create();
                currentDialog.show();
                FirebaseColor.applyColorToAlertButtons(currentDialog);

            } else {
                startFirstEnabledTest();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts each fragment instance with no tracked dialog, so onResume has nothing to show
        // again until a dialog opens.
        currentDialog = null;
        isDialogShowing = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The skip button starts disabled and hidden. requireNonNull throws if the layout has no
        // such button.
        view = inflater.inflate(R.layout.fragment_auto_tests, container, false);
        skipButton = view.findViewById(R.id.button_test_skip_button);
        if (skipButton != null) {
            skipButton.setEnabled(false);
        }
        Objects.requireNonNull(skipButton).setVisibility(View.GONE);
        // Created on the thread that creates the view and used only for the statusUpdater ticks.
        handler = new Handler();

        recyclerView = view.findViewById(R.id.autoTestResultsRecycler);
        // Subscribed here and unsubscribed in onDestroyView, so check results reach this fragment
        // only while its view exists.
        TestResultBus.subscribeToTestResults(this);

        titleText = view.findViewById(R.id.test_explanation_text);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TestResultBus.unsubscribeFromTestResults(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The isSdk resource decides whether a denial is explained with a snackbar from
        // PermissionHelper (false) or a dialog leading to app settings (true).
        final boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);

        // An empty permissions array, as when the request is interrupted, skips the loop and
        // nothing happens.
        for (int i = 0; i < permissions.length; i++) {
            // A rationale is shown only after an ordinary denial. In that case, a denied entry
            // reopens a dialog that asks for location only, whichever permission was denied.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permissions[i])) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    showPermissionDialog(getActivity(), context.getString(R.string.health_checker__location_services),
                            context.getString(R.string.health_checker__location_services_permission_request_explanation),
                            new UserPermission[]{UserPermission.LOCATION});
                }
            } else {
                // This branch covers permissions that were granted or permanently denied. Missing
                // location is handled first, then BLUETOOTH_CONNECT, then BLUETOOTH_SCAN, and
                // selected() runs only if all three pass.
                if (!PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.LOCATION)) {
                    // Acts only when location came first in the request and the current entry is
                    // location itself, so other entries of the same request do nothing here.
                    if (permissions[0].equals(UserPermission.LOCATION.getManifestPermission())) {
                        String alwaysDeniedAlertMessage = String.format(context.getString(com.fenvilix.R.string.common__permission_always_denied),
                                UserPermission.getPermissionDisplayName(context, UserPermission.LOCATION));

                        if (permissions[i].equals(UserPermission.LOCATION.getManifestPermission())) {
                            if(!isSdk) {
                                final Snackbar snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.LOCATION);
                                snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                                snackbar.getView().setOnClickListener(view -> snackbar.dismiss());
                                // Returning ends the loop, so the entries after this one are not
                                // examined.
                                return;
                            }else{
                                isDialogShowing = true;
                                final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
                                builder
                                        .setTitle(context.getString(R.string.common__location))
                                        .setCancelable(false)
                                        .setMessage(alwaysDeniedAlertMessage)
                                        .setPositiveButton(context.getString(R.string.common__ok), (dialog, which) -> {
                                            isDialogShowing = false;
                                            dialog.dismiss();
                                            // Sends the user to the app's settings screen, since a
                                            // permanently denied permission cannot be requested
                                            // again from here.
                                            launchPermissionsForResult(requireActivity());
                                        });

                                currentDialog = builder.create();
                                currentDialog.show();
                                FirebaseColor.applyColorToAlertButtons(currentDialog);
                            }
                        }
                    }
                } else if (!PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.BLUETOOTH_CONNECT)){
                    // On non-SDK builds the snackbar covers BLUETOOTH_CONNECT on Android 12 and
                    // later, and BLUETOOTH on earlier versions; either way the loop stops here.
                    if(!isSdk) {
                        final Snackbar snackbar;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.BLUETOOTH_CONNECT);
                        } else {
                            snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.BLUETOOTH);
                        }
                        snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                        snackbar.getView().setOnClickListener(view -> snackbar.dismiss());
                        return;
                    }

                    // SDK builds explain only the BLUETOOTH_CONNECT entry itself; other entries
                    // fall through to the next index.
                    if (permissions[i].equals(UserPermission.BLUETOOTH_CONNECT.getManifestPermission())) {
                        String alwaysDeniedAlertMessage = String.format(context.getString(com.fenvilix.R.string.common__permission_always_denied),
                                UserPermission.getPermissionDisplayName(context, UserPermission.BLUETOOTH_CONNECT));

                        isDialogShowing = true;
                        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
                        builder
                                .setTitle(context.getString(R.string.common__bluetooth_admin_permission))
                                .setCancelable(false)
                                .setMessage(alwaysDeniedAlertMessage)
                                .setPositiveButton(context.getString(R.string.common__ok), (dialog, which) -> {
                                    isDialogShowing = false;
                                    dialog.dismiss();
                                    launchPermissionsForResult(requireActivity());
                                });

                        currentDialog = builder.create();
                        currentDialog.show();
                        FirebaseColor.applyColorToAlertButtons(currentDialog);
                        return;
                    }
                }else if (!PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.BLUETOOTH_SCAN)) {
                    if (!isSdk) {
                        // Only the BLUETOOTH_SCAN entry triggers the snackbar; other entries go on
                        // to the next index.
                        if (permissions[i].equals(UserPermission.BLUETOOTH_SCAN.getManifestPermission())) {
                            final Snackbar snackbar;
                            snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.BLUETOOTH_SCAN);
                            snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                            snackbar.getView().setOnClickListener(view -> snackbar.dismiss());
                            return;
                        }
                    } else if (permissions[i].equals(UserPermission.BLUETOOTH_SCAN.getManifestPermission())) {
                        String alwaysDeniedAlertMessage = String.format(context.getString(com.fenvilix.R.string.common__permission_always_denied),
                                UserPermission.getPermissionDisplayName(context, UserPermission.BLUETOOTH_SCAN));

                        isDialogShowing = true;
                        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
                        builder
                                .setTitle(context.getString(R.string.common__bluetooth_admin_permission))
                                .setCancelable(false)
                                .setMessage(alwaysDeniedAlertMessage)
                                .setPositiveButton(context.getString(R.string.common__ok), (dialog, which) -> {
                                    isDialogShowing = false;
                                    dialog.dismiss();
                                    launchPermissionsForResult(requireActivity());
                                });

                        currentDialog = builder.create();
                        currentDialog.show();
                        FirebaseColor.applyColorToAlertButtons(currentDialog);
                        return;
                    }
                } else {
                    // Can run once for each entry that reaches this branch. selected() resets
                    // flags and row marks each time, but testsBegun lets only the first call start
                    // the chain.
                    selected();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the case where location was granted outside the prompt, for example in app
        // settings. A visible, selected fragment with no run in progress starts the checks here.
        if (PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.LOCATION) && !testsBegun) {
            if (isVisible() && isSelected()) {
                selected();
            }
        }

        // Runs on every resume, after onCreateView has set titleText, skipButton and recyclerView.
        setArrowListeners();
        // A dialog still marked as showing is dismissed and shown again, with its button colors
        // reapplied.
        if (isDialogShowing && currentDialog != null) {
            FirebaseColor.applyColorToAlertButtons(currentDialog);
            currentDialog.dismiss();
            currentDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list is serialized, so EvaluationItem rows must stay serializable for
        // recreation to work.
        outState.putSerializable(TEST_ITEMS, testList);
        outState.putInt(REMAINING_INDEX_KEY, remainingTestIndex);
    }

    @Override
    public void onTestResult(TestResult testResult) {
        // Each branch below posts its work to the main looper after 500 ms, so views are touched
        // only on the main thread. Example: cellular reports INDETERMINATE for the first time, and
        // the dialog opens. The user picks "no", "FAILED" is posted, the row is updated, and
        // Bluetooth or the next enabled check starts.
        final TestConfigParser testParser = new TestConfigParser();
        switch (testResult.getTestResultType()) {
            // Successor order in this switch: cellular, then bluetooth, then wifi, then SIM, then
            // magnetometer, then accelerometer, then gyroscope. If no successor is enabled, a
            // branch finishes through updateRemainingItems with its own id.
            case DEVICE_ACCELEROMETER:
                // These are new main-looper Handlers, not the handler field, so unSelected does
                // not cancel these delayed steps.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    updateTestResultInList("sensor-accelerometer", testResult.getState());

                    if (testParser.isTestEnabled(context, "sensor-gyroscope")) {
                        GyroscopeSensorBackgroundTest gyroscopeSensorBackgroundTest = new GyroscopeSensorBackgroundTest(context);
                        gyroscopeSensorBackgroundTest.runTest();
                    } else {
                        updateRemainingItems("sensor-accelerometer");
                    }
                }, 500);
                break;

            case DEVICE_MAGNETOMETER:
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    updateTestResultInList("sensor-magnetometer", testResult.getState());
                    if (testParser.isTestEnabled(context, "sensor-accelerometer")) {
                        AccelerometerSensorBackgroundTest accelerometerSensorBackgroundTest = new AccelerometerSensorBackgroundTest(context);
                        accelerometerSensorBackgroundTest.runTest();
                    } else if (testParser.isTestEnabled(context, "sensor-gyroscope")) {
                        GyroscopeSensorBackgroundTest gyroscopeSensorBackgroundTest = new GyroscopeSensorBackgroundTest(context);
                        gyroscopeSensorBackgroundTest.runTest();
                    } else {
                        updateRemainingItems("sensor-magnetometer");
                    }
                }, 500);
                break;

            case DEVICE_GYROSCOPE:
                // The gyroscope is the last check in the chain, so it always finishes through
                // updateRemainingItems.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    updateTestResultInList("sensor-gyroscope", testResult.getState());
                    updateRemainingItems("sensor-gyroscope");
                }, 500);
                break;

            case DEVICE_BLUETOOTH:
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    final Activity activity = getActivity();
                    // Asks only on the first INDETERMINATE result of the run (compared ignoring
                    // case), and only while the fragment is attached to an activity; otherwise the
                    // result is recorded as reported.
                    if (shouldAskUserAboutBluetoothResult && activity != null && testResult.getState().equalsIgnoreCase("INDETERMINATE")) {
                        askUserToDecideBluetoothResult(activity);
                    } else {
                        updateTestResultInList("detect-bluetooth", testResult.getState());

                        if (testParser.isTestEnabled(context, "network-wifi")) {
                            startWifiTest();
                        } else if (testParser.isTestEnabled(context, "detect-sim")) {
                            SimDetectionBackgroundTest simDetectionBackgroundTest = new SimDetectionBackgroundTest(context);
                            simDetectionBackgroundTest.runTest();
                        } else if (testParser.isTestEnabled(context, "sensor-magnetometer")) {
                            MagnetometerSensorBackgroundTest magnetometerSensorBackgroundTest = new MagnetometerSensorBackgroundTest(context);
                            magnetometerSensorBackgroundTest.runTest();
                        } else if (testParser.isTestEnabled(context, "sensor-accelerometer")) {
                            AccelerometerSensorBackgroundTest accelerometerSensorBackgroundTest = new AccelerometerSensorBackgroundTest(context);
                            accelerometerSensorBackgroundTest.runTest();
                        } else if (testParser.isTestEnabled(context, "sensor-gyroscope")) {
                            GyroscopeSensorBackgroundTest gyroscopeSensorBackgroundTest = new GyroscopeSensorBackgroundTest(context);
                            gyroscopeSensorBackgroundTest.runTest();
                        } else {
                            updateRemainingItems("detect-bluetooth");
                        }
                    }
                }, 500);
                break;

            case DEVICE_CELL_DATA:
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    final Activity activity = getActivity();
                    if (shouldAskUserAboutCellDataResult && activity != null && testResult.getState().equalsIgnoreCase("INDETERMINATE")) {
                        askUserToDecideCellDataResult(activity);
                    } else {
                        updateTestResultInList("network-cellular", testResult.getState());

                        // With Bluetooth enabled in config but the adapter off, the user is asked
                        // to turn it on, and the chain continues from onActivityResult.
                        if (testParser.isTestEnabled(context, "detect-bluetooth")) {
                            if (isBluetoothEnabled()) {
                                startBlueToothTest();
                            } else {
                                enableBlueTooth(context);

                            }
                        } else if (testParser.isTestEnabled(context, "network-wifi")) {
                            startWifiTest();
                        } else if (testParser.isTestEnabled(context, "detect-sim")) {
                            SimDetectionBackgroundTest simDetectionBackgroundTest = new SimDetectionBackgroundTest(context);
                            simDetectionBackgroundTest.runTest();
                        } else if (testParser.isTestEnabled(context, "sensor-magnetometer")) {
                            MagnetometerSensorBackgroundTest magnetometerSensorBackgroundTest = new MagnetometerSensorBackgroundTest(context);
                            magnetometerSensorBackgroundTest.runTest();
                        } else if (testParser.isTestEnabled(context, "sensor-accelerometer")) {
                            AccelerometerSensorBackgroundTest accelerometerSensorBackgroundTest = new AccelerometerSensorBackgroundTest(context);
                            accelerometerSensorBackgroundTest.runTest();
                        } else if (testParser.isTestEnabled(context, "sensor-gyroscope")) {
                            GyroscopeSensorBackgroundTest gyroscopeSensorBackgroundTest = new GyroscopeSensorBackgroundTest(context);
                            gyroscopeSensorBackgroundTest.runTest();
                        } else {
                            updateRemainingItems("network-cellular");
                        }
                    }
                }, 500);
                break;

            case DEVICE_WIFI:
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    final Activity activity = getActivity();
                    // The Wi-Fi result follows the same ask-once rule as Bluetooth and cellular;
                    // the SIM and sensor results below are always recorded as reported.
                    if (shouldAskUserAboutWifiResult && activity != null && testResult.getState().equalsIgnoreCase("INDETERMINATE")) {
                        askUserToDecideWifiResult(activity);
                    } else {
                        updateTestResultInList("network-wifi", testResult.getState());

                        if (testParser.isTestEnabled(context, "detect-sim")) {
                            SimDetectionBackgroundTest simDetectionBackgroundTest = new SimDetectionBackgroundTest(context);
                            simDetectionBackgroundTest.runTest();
                        } else if (testParser.isTestEnabled(context, "sensor-magnetometer")) {
                            MagnetometerSensorBackgroundTest magnetometerSensorBackgroundTest = new MagnetometerSensorBackgroundTest(context);
                            magnetometerSensorBackgroundTest.runTest();
                        } else if (testParser.isTestEnabled(context, "sensor-accelerometer")) {
                            AccelerometerSensorBackgroundTest accelerometerSensorBackgroundTest = new AccelerometerSensorBackgroundTest(context);
                            accelerometerSensorBackgroundTest.runTest();
                        } else if (testParser.isTestEnabled(context, "sensor-gyroscope")) {
                            GyroscopeSensorBackgroundTest gyroscopeSensorBackgroundTest = new GyroscopeSensorBackgroundTest(context);
                            gyroscopeSensorBackgroundTest.runTest();
                        } else {
                            updateRemainingItems("network-wifi");
                        }
                    }
                }, 500);
                break;

            case DEVICE_DETECT_SIM:
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    updateTestResultInList("detect-sim", testResult.getState());
                    if (testParser.isTestEnabled(context, "sensor-magnetometer")) {
                        MagnetometerSensorBackgroundTest magnetometerSensorBackgroundTest = new MagnetometerSensorBackgroundTest(context);
                        magnetometerSensorBackgroundTest.runTest();
                    } else if (testParser.isTestEnabled(context, "sensor-accelerometer")) {
                        AccelerometerSensorBackgroundTest accelerometerSensorBackgroundTest = new AccelerometerSensorBackgroundTest(context);
                        accelerometerSensorBackgroundTest.runTest();
                    } else if (testParser.isTestEnabled(context, "sensor-gyroscope")) {
                        GyroscopeSensorBackgroundTest gyroscopeSensorBackgroundTest = new GyroscopeSensorBackgroundTest(context);
                        gyroscopeSensorBackgroundTest.runTest();
                    } else {
                        updateRemainingItems("detect-sim");
                    }
                }, 500);
                break;

        }
    }

    @Override
    public void selected() {
        // An empty list moves straight to the next screen if visible. A null list skips that
        // check, and requireNonNull below then throws.
        super.selected();

        if (testList != null && testList.isEmpty()) {
            if (isVisible()) {
                getPlayer().nav().goNext();
            }
            return;
        }

        // The first call only requests permissions with request code 101. The checks start on a
        // later call from onRequestPermissionsResult or onResume.
        if (!permissionsRequested) {
            permissionsRequested = true;
            PermissionHelper.requestPermissions(getActivity(), getUserPermissions(), 101);
            return;
        }

        // Every selection allows each confirmation dialog once more and lets statusUpdater ticks
        // run again.
        shouldAskUserAboutBluetoothResult = true;
        shouldAskUserAboutWifiResult = true;
        shouldAskUserAboutCellDataResult = true;
        testsExited = false;

        // Marks every row as in progress; each row keeps the mark until its result arrives or the
        // finishing ticks clear it.
        for (int i = 0; i < Objects.requireNonNull(testList).size(); i++) {
            testList.get(i).showAsInProgress = true;
            testsRecyclerAdapter.notifyItemChanged(i);
        }

        final TestConfigParser testParser = new TestConfigParser();

        // Without this guard, repeated selected() calls from the permission loop or onResume would
        // start a second chain.
        if (!testsBegun) {
            testsBegun = true;
            bluetoothTestStarted = false;

            // Only the Wi-Fi check needs location, so the location gate is used only when it is
            // enabled.
            if(testParser.isTestEnabled(context, "network-wifi")) {
                startFirstEnabledTestWhenLocationEnabled(getActivity());
            } else {
                startFirstEnabledTest();
            }
        }
    }

    /**
     * Routes key events from the title, the skip button and the list to handleKeyEvent.
     */
    public void setArrowListeners() {
        titleText.setOnKeyListener(this::handleKeyEvent);
        skipButton.setOnKeyListener(this::handleKeyEvent);
        recyclerView.setOnKeyListener(this::handleKeyEvent);
    }

    @Override
    public void unSelected() {
        // Removes every pending tick on the handler field, stopping the finish sequence. Clearing
        // the two builders lets their dialogs appear again on the next selection.
        super.unSelected();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        cellDataDialog = null;
        bluetoothDialog = null;
    }
}
