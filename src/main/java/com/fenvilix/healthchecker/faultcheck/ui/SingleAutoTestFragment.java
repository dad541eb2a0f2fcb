/*
 * Runs one automatic hardware test (gyroscope, accelerometer, magnetometer, Wi‑Fi, SIM, cell data
 * or Bluetooth), picked by testItem.id, shows its progress and result icon, and reacts to results
 * that arrive on TestResultBus. When the page is selected it resets the per-test ask flags, shows
 * the spinning icon, optionally makes sure location services are on, and then dispatches the test.
 * Each result is posted 200 ms later on the main looper to updateTestResultInList. For Bluetooth,
 * cell data and Wi‑Fi, the first INDETERMINATE result is turned into a dialog whose answer is
 * posted back to the bus as a new result. Any other result is recorded, shown, and followed by
 * goNextWithDelay. The bus subscription lives from onCreateView to onDestroyView.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.healthchecker.R;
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
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import timber.log.Timber;

/**
 * Registers itself as a TestResultBus listener, so results from any background test posted on the
 * bus reach onTestResult while the view exists.
 */
public class SingleAutoTestFragment extends TestBaseFragment implements TestResultBus.TestResultInterface {

    /**
     * Bundle key under which onSaveInstanceState stores an index; the stored value is always 0.
     */
    private static final String REMAINING_INDEX_KEY = "REMAINING_INDEX";
    /**
     * Shared key for the EvaluationItem in both the saved-state bundle and the fragment arguments.
     */
    private static final String TEST_ITEM = "TEST_ITEM";
    /**
     * Request codes compared in onActivityResult; they differ so the Bluetooth and location
     * branches can be told apart.
     */
    private final int REQUEST_ENABLE_BT = 100;
    private final int REQUEST_ENABLE_LOCATION_SERVICES = 200;
    private AppCompatImageView statusIcon;
    private TextView testTitle;
    private AppCompatButton skipButton;
    /**
     * When run, it first cancels any pending copies of itself on handler, then calls
     * goNextWithDelay with the skip button and root view.
     */
    Runnable statusUpdater = () -> {
        stopUpdatingList();
        goNextWithDelay(skipButton, this.view);
    };
    /**
     * Created in onCreateView; unSelected clears every callback and message queued on it.
     */
    private Handler handler;
    private View view;
    private EvaluationItem testItem;

    /**
     * These flags make sure the user is asked at most once per selection for each result type.
     * selected() sets them to true; they are cleared when the user answers a dialog, or for
     * Bluetooth when the enable request is declined.
     */
    private boolean shouldAskUserAboutBluetoothResult = true;
    private boolean shouldAskUserAboutWifiResult = true;
    private boolean shouldAskUserAboutCellDataResult = true;

    /**
     * Non-cancelable dialog, so a result is always produced: "no" posts FAILED and "yes" posts
     * INDETERMINATE for DEVICE_BLUETOOTH.
     */
    private void askUserToDecideBluetoothResult() {

        final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);

        mDialogBuilder.setTitle(context.getString(R.string.fault_check__bluetooth_off))
                .setCancelable(false)
                .setMessage(context.getString(R.string.health_checker__bluetooth_no_devices))
                .setNegativeButton(context.getString(R.string.health_checker__no_fail), (dialog, id) -> {
                    dialog.dismiss();
                    // The flag must be cleared before posting. Example: the user taps yes,
                    // INDETERMINATE is posted, and 200 ms later updateTestResultInList sees the
                    // flag false and records the result instead of reopening this dialog.
                    shouldAskUserAboutBluetoothResult = false;
                    TestResult result = new TestResult(TestResultType.DEVICE_BLUETOOTH);
                    result.setState("FAILED");
                    TestResultBus.onTestResult(result);
                })
                .setPositiveButton(context.getString(R.string.health_checker__yes_unknown), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    shouldAskUserAboutBluetoothResult = false;
                    TestResult result = new TestResult(TestResultType.DEVICE_BLUETOOTH);
                    result.setState("INDETERMINATE");
                    TestResultBus.onTestResult(result);
                });

        AlertDialog mDialog = mDialogBuilder.create();
        mDialog.show();
        FirebaseColor.applyColorToAlertButtons(mDialog);
    }

    /**
     * Same pattern as the Bluetooth dialog, for DEVICE_CELL_DATA and its own flag.
     */
    private void askUserToDecideCellDataResult() {

        final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);

        mDialogBuilder.setTitle(context.getString(R.string.fault_check__network_data_status))
                .setCancelable(false)
                .setMessage(context.getString(R.string.health_checker__no_cell_network_detected_confirmation))
                .setNegativeButton(context.getString(R.string.health_checker__no_fail), (dialog, id) -> {
                    dialog.dismiss();
                    shouldAskUserAboutCellDataResult = false;
                    TestResult result = new TestResult(TestResultType.DEVICE_CELL_DATA);
                    result.setState("FAILED");
                    TestResultBus.onTestResult(result);
                })
                .setPositiveButton(context.getString(R.string.health_checker__yes_unknown), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    shouldAskUserAboutCellDataResult = false;
                    TestResult result = new TestResult(TestResultType.DEVICE_CELL_DATA);
                    result.setState("INDETERMINATE");
                    TestResultBus.onTestResult(result);
                });

        AlertDialog mDialog = mDialogBuilder.create();
        mDialog.show();
        FirebaseColor.applyColorToAlertButtons(mDialog);
    }

    /**
     * Same pattern for DEVICE_WIFI, with shouldAskUserAboutWifiResult cleared before the answer is
     * posted.
     */
    private void askUserToDecideWifiResult() {

        final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);

        mDialogBuilder.setTitle(context.getString(R.string.fault_check__wifi_not_connected))
                .setCancelable(false)
                .setMessage(context.getString(R.string.health_checker__wifi_no_network_detected_confirmation))
                .setNegativeButton(context.getString(R.string.health_checker__no_fail), (dialog, id) -> {
                    dialog.dismiss();
                    shouldAskUserAboutWifiResult = false;
                    TestResult result = new TestResult(TestResultType.DEVICE_WIFI);
                    result.setState("FAILED");
                    TestResultBus.onTestResult(result);
                })
                .setPositiveButton(context.getString(R.string.health_checker__yes_unknown), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    shouldAskUserAboutWifiResult = false;
                    TestResult result = new TestResult(TestResultType.DEVICE_WIFI);
                    result.setState("INDETERMINATE");
                    TestResultBus.onTestResult(result);
                });

        AlertDialog mDialog = mDialogBuilder.create();
        mDialog.show();
        FirebaseColor.applyColorToAlertButtons(mDialog);
    }

    /**
     * Asks Play services whether the device's location settings satisfy a low-power request. On
     * success it only logs. RESOLUTION_REQUIRED opens the system prompt, and
     * SETTINGS_CHANGE_UNAVAILABLE starts the test straight away.
     */
    private void enableLocationServices(Activity activity) {

        Timber.v("Setting up location service");

        // Priority and intervals only describe the request being checked; no location updates are
        // requested here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(activity, locationSettingsResponse -> {
            Timber.v("Location services enabled.");
        });

        task.addOnFailureListener(activity, e -> {
            // The failure is cast to ApiException to read its status code.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    Timber.w("Location service not enabled, user prompt");
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Opens the system dialog; its request code matches the one
                        // onActivityResult checks, and that branch starts the test whatever the
                        // user answers.
                        resolvable.startResolutionForResult(activity, REQUEST_ENABLE_LOCATION_SERVICES);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // If the prompt cannot be launched, only an error is logged.
                        Timber.e("Unable to start resolution intent");
                    }
                    break;
                // A warning is logged here and the test starts anyway. No test is started for any
                // other unlisted code.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Timber.w("Location settings not satisfied and can't be changed");
                    startFirstEnabledTest();
                    break;
            }
        });
    }

    /**
     * A null default adapter means the device has no Bluetooth, which counts as not enabled.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. Example: GPS off and
     * network on gives true. A null manager, or a NullPointerException from either query, leaves
     * that provider counted as off.
     */
    private boolean locationServicesAreOn() {

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsOn = false;
        boolean networkOn = false;

        if (lm != null) {
            try {
                gpsOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (NullPointerException ignored) {
            }
        }

        if (lm != null) {
            try {
                networkOn = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (NullPointerException ignored) {
            }
        }

        return gpsOn || networkOn;
    }

    /**
     * Any exception from the test becomes an INDETERMINATE result on the bus, so the page still
     * gets a result. Because the ask flag is untouched, that result can then trigger the Bluetooth
     * dialog.
     */
    private void startBlueToothTest() {
        try {
            new BluetoothBackgroundTest(context).runTest();
        } catch (Exception e) {
            TestResult result = new TestResult(TestResultType.DEVICE_BLUETOOTH);
            result.setState("INDETERMINATE");
            TestResultBus.onTestResult(result);
            e.printStackTrace();
        }
    }

    /**
     * Ids are matched case-sensitively here, while updateTestResultInList compares them ignoring
     * case. An id not listed starts nothing, so no result arrives for it.
     */
    private void startFirstEnabledTest() {
        switch (testItem.id) {
            case "GYROSCOPE":
                new GyroscopeSensorBackgroundTest(context).runTest();
                break;
            case "ACCELEROMETER":
                new AccelerometerSensorBackgroundTest(context).runTest();
                break;
            case "MAGNETOMETER":
                new MagnetometerSensorBackgroundTest(context).runTest();
                break;
            case "DEVICE_WIFI":
                startWifiTest();
                break;
            case "DETECT_SIM":
                new SimDetectionBackgroundTest(context).runTest();
                break;
            case "DEVICE_CELL_DATA":
                new CellDataBackgroundTest(context).runTest();
                break;
            case "DETECT_BLUETOOTH":
                // When Bluetooth is off, the test is not run here; enableBlueTooth either posts
                // INDETERMINATE or asks the user, and onActivityResult runs the test if the user
                // turns Bluetooth on.
                if (!isBluetoothEnabled()) {
                    enableBlueTooth(context);
                } else {
                    startBlueToothTest();
                }
        }
    }

    /**
     * The location check applies to every test id, and runs when the isSdk resource is true or the
     * phone is not Huawei. Otherwise the test starts directly. When location is already on, the
     * test starts at once; when it is off, enableLocationServices decides.
     */
    private void startFirstEnabledTestWhenLocationEnabled(Activity activity) {
        if (context.getResources().getBoolean(R.bool.isSdk) || !HuaweiServicesCheck.isHuaweiPhone(context)) {
            if (!locationServicesAreOn()) {
                enableLocationServices(activity);
            } else {
                startFirstEnabledTest();
            }
        } else {
            startFirstEnabledTest();
        }
    }

    /**
     * Exceptions become an INDETERMINATE DEVICE_WIFI result, which may then open the Wi‑Fi dialog,
     * since that flag is still set.
     */
    private void startWifiTest() {
        try {
            new WifiBackgroundTest(context).runTest();
        } catch (Exception e) {
            TestResult result = new TestResult(TestResultType.DEVICE_WIFI);
            result.setState("INDETERMINATE");
            TestResultBus.onTestResult(result);
            Timber.d("Wifi Test could not be run - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Removes only pending statusUpdater posts, not other work queued on handler.
     */
    private void stopUpdatingList() {
        handler.removeCallbacks(statusUpdater);
    }

    /**
     * While in progress it shows the rotating-arrows animation, which requires that drawable to be
     * an AnimationDrawable, and sets no content description. Otherwise the icon and accessibility
     * text follow testItem.state: FAILED, PASSED, or any other value falls to default as
     * indeterminate.
     */
    private void updateStatus() {

        testTitle.setText(testItem.title);

        if (testItem.showAsInProgress) {
            statusIcon.setImageResource(R.drawable.rotating_arrows);
            ((AnimationDrawable) statusIcon.getDrawable()).start();
        } else {

            switch (testItem.state) {

                case "FAILED":
                    statusIcon.setImageResource(com.fenvilix.R.drawable.ic_x_red_fill);
                    statusIcon.setContentDescription(context.getResources().getString(R.string.health_checker__test_result_fail));
                    break;

                default:
                    statusIcon.setImageResource(com.fenvilix.R.drawable.ic_indeterminate_fill);
                    statusIcon.setContentDescription(context.getResources().getString(R.string.sdk__test_result_indeterminate));
                    break;
                case "PASSED":
                    statusIcon.setImageResource(com.fenvilix.R.drawable.ic_tick_green_fill);
                    statusIcon.setContentDescription(context.getResources().getString(R.string.health_checker__test_result_pass));
                    break;
            }
        }
    }

    /**
     * Example: the Wi‑Fi test reports INDETERMINATE with the flag still true, so the dialog opens
     * and nothing is recorded yet. Its answer comes back through the bus and lands in the final
     * branch. PASSED or FAILED results, and results for other ids, skip the dialogs entirely.
     */
    private void updateTestResultInList(String result) {

        if (testItem.id.equalsIgnoreCase("DETECT_BLUETOOTH") && shouldAskUserAboutBluetoothResult && result.equalsIgnoreCase("INDETERMINATE")) {

            askUserToDecideBluetoothResult();

        } else if (testItem.id.equalsIgnoreCase("DEVICE_CELL_DATA") && shouldAskUserAboutCellDataResult && result.equalsIgnoreCase("INDETERMINATE")) {

            askUserToDecideCellDataResult();

        } else if (testItem.id.equalsIgnoreCase("DEVICE_WIFI") && shouldAskUserAboutWifiResult && result.equalsIgnoreCase("INDETERMINATE")) {

            askUserToDecideWifiResult();

        } else {

            // The in-progress flag is cleared before updateStatus, otherwise the spinner would
            // keep showing instead of the result icon.
            testItem.showAsInProgress = false;

            testItem.state = result;

            updateStatus();
            goNextWithDelay(skipButton, view);
        }
    }

    /**
     * The parameter shadows the field of the same name. Unlike a declined request, a missing
     * adapter leaves shouldAskUserAboutBluetoothResult set, so the resulting INDETERMINATE can
     * still open the Bluetooth dialog.
     */
    public void enableBlueTooth(Context context) {

        // check if device has BT support
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            // put device at INDETERMINATE if no BT adapter is present on device
            TestResult result = new TestResult(TestResultType.DEVICE_BLUETOOTH);
            result.setState("INDETERMINATE");
            TestResultBus.onTestResult(result);

        } else {

            // The snackbar stays until the user acts. Its action launches the system
            // enable-Bluetooth request, whose answer arrives in onActivityResult under
            // REQUEST_ENABLE_BT.
            Snackbar snackbar = SnackBarProvider.createSnackBar(requireActivity()
                    .findViewById(android.R.id.content), context.getString(R.string.fault_check__bluetooth_permission_request_explanation), Snackbar.LENGTH_INDEFINITE);

            View snackbarView = snackbar.getView();

            TextView snackBarTxt = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            if (snackBarTxt != null) {
                // Allows up to five lines so the longer explanation text is not cut short.
                snackBarTxt.setMaxLines(5);
            }

            snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
            snackbar.setAction(requireActivity().getString(com.fenvilix.R.string.common__ok_upper), v -> {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            });

            // show snackbar
            snackbar.show();
        }
    }

    /**
     * Saved state takes precedence over arguments. Arguments are read only when IS_FROM_RESULTS is
     * true. Otherwise testItem keeps its current value, and a null item makes selected() skip
     * straight to the next page.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restore the saved test item.
            testItem = (EvaluationItem) savedInstanceState.getSerializable(TEST_ITEM);

        } else if (getArguments() != null && getArguments().getBoolean("IS_FROM_RESULTS")) {
            // user chose to redo this test from within the Results
            testItem = new EvaluationItem();
            // Replaces the empty item created on the line above with the one passed in the
            // arguments.
            testItem = (EvaluationItem) getArguments().getSerializable(TEST_ITEM);
        }
    }

    /**
     * Declining Bluetooth clears its ask flag before posting INDETERMINATE, so that result is
     * recorded without a dialog. For location, a refusal with an attached activity shows an
     * explanation dialog and then runs the test anyway. Acceptance, or a refusal with no activity
     * attached, runs the test directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // User has responded to permission to use Bluetooth
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                startBlueToothTest();
            } else {
                shouldAskUserAboutBluetoothResult = false;
                TestResult result = new TestResult(TestResultType.DEVICE_BLUETOOTH);
                result.setState("INDETERMINATE");
                TestResultBus.onTestResult(result);
            }
        }

        // User responded to permission to enable location services
        if (requestCode == REQUEST_ENABLE_LOCATION_SERVICES) {
            if (resultCode != Activity.RESULT_OK && getActivity() != null) {

                final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

                mDialogBuilder.setTitle(context.getString(R.string.common__location_not_enabled_title))
                        .setCancelable(false)
                        .setMessage(context.getString(R.string.health_checker__wifi_cannot_run_without_location_enabled))
                        .setPositiveButton(context.getString(R.string.common__ok), (dialog, id) -> {
                            dialog.dismiss();
                            startFirstEnabledTest();
                        });

                AlertDialog mDialog = mDialogBuilder.create();
                mDialog.show();
                FirebaseColor.applyColorToAlertButtons(mDialog);
            } else {
                startFirstEnabledTest();
            }
        }
    }

    /**
     * Inflates the single-result layout, hides and disables the skip button, creates the handler
     * on the calling thread's looper, and subscribes to the bus; the matching unsubscribe is in
     * onDestroyView.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.single_auto_test_item, container, false);

        statusIcon = view.findViewById(R.id.test_result_icon);
        testTitle = view.findViewById(R.id.test_result_title);
        skipButton = view.findViewById(R.id.button_test_skip_button);

        if (skipButton != null) {
            skipButton.setEnabled(false);
            skipButton.setVisibility(View.GONE);
        }

        handler = new Handler();
        TestResultBus.subscribeToTestResults(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TestResultBus.unsubscribeFromTestResults(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setArrowListeners();
    }

    /**
     * The item is serialized so onActivityCreated can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TEST_ITEM, testItem);
        int remainingIdToStore = 0;
        outState.putInt(REMAINING_INDEX_KEY, remainingIdToStore);
    }

    /**
     * Delivery is moved to the main looper with a 200 ms delay, so UI updates run on the main
     * thread wherever the result was posted. The posting uses a new Handler, so unSelected does
     * not cancel these updates.
     */
    @Override
    public void onTestResult(TestResult testResult) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> updateTestResultInList(testResult.getState()), 200);
    }

    /**
     * With no item there is nothing to run, so navigation moves on at once. Otherwise the flags
     * are reset so each selection may ask again, the spinner is shown, and the test is dispatched
     * through the location check.
     */
    @Override
    public void selected() {
        super.selected();

        if (testItem == null) {
            getPlayer().nav().goNext();
        } else {

            shouldAskUserAboutBluetoothResult = true;
            shouldAskUserAboutWifiResult = true;
            shouldAskUserAboutCellDataResult = true;

            testItem.showAsInProgress = true;
            updateStatus();
            startFirstEnabledTestWhenLocationEnabled(getActivity());
        }
    }

    /**
     * Key events on the root view are passed to AccessibilityOverride, whose return value decides
     * whether the event is consumed.
     */
    public void setArrowListeners() {

        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    /**
     * Passing null removes every pending callback and message on the fragment's handler, including
     * any queued statusUpdater.
     */
    @Override
    public void unSelected() {
        super.unSelected();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
