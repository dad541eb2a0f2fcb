package com.fenvilix.healthchecker.session.evaluation.tests.wifi;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.IBackgroundTestItem;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.evaluation.tests.TestCannotRunException;

/**
 * Background test for WiFi, to check for WiFi availability.  WiFi is considered to be available by
 * this test when one or more WiFi access points are in range.
 *
 */
public class WifiBackgroundTest implements IBackgroundTestItem {

    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------
    final private static String LOCATION_PERMISSION_EXCEPTION_MESSAGE =
                                 "The WiFi test needs the LOCATION permission.";
    final private static String LOCATION_SERVICES_EXCEPTION_MESSAGE =
                                 "The WiFi test requires that LOCATION SERVICES are ON.";
    final private static int WIFI_SCAN_TIMEOUT_SECONDS = 20;

    // -------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------
    final private Context context;
    private WifiManager wifiMgr;
    private Boolean wifiConnectedInitially = null;
    private Handler wifiPollingHandler  = new Handler();
    /**
     * Polls the scan results once a second. After 20 empty polls it reports zero results, so the
     * test waits about 20 seconds. The counters live in this single runnable instance.
     */
    private Runnable wifiPollingRunnable = new Runnable() {
        public int pollCount = 0;
        public int lastResultCount = 0;

        public void run() {
            if (pollCount < 20) {
                pollCount = pollCount + 1;
                lastResultCount = wifiMgr.getScanResults().size();
                if (lastResultCount > 0) {
                    storeWifiResults(lastResultCount);
                } else {
                    // Re-posts itself only while no access points are visible. The first non-empty
                    // poll ends the loop.
                    wifiPollingHandler.postDelayed(this, 1000L);
                }
            } else {
                storeWifiResults(0);
            }
        }
    };

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------

    /**
     * Constructs WifiBackgroundTest.
     *
     * @param context
     */
    public WifiBackgroundTest(Context context) {

        this.context = context;
    }

    /**
     * Always enabled.
     *
     * @return Always true.
     */
    public boolean isEnabled() {

        return true;
    }

    /**
     * Gets the display name.
     *
     * @return The display name.
     */
    public String getDisplayName() {

        return TestResultType.DEVICE_WIFI.getDisplayLabel(context);
    }

    /**
     * Gets the result type.
     *
     * @return The result type.
     */
    public TestResultType getResultType() {

        return TestResultType.DEVICE_WIFI;
    }

    /**
     * Starts the test.
     *
     * @throws TestCannotRunException
     */
    public void runTest() throws TestCannotRunException {

        // Cleared first so that revertWifiState does nothing on paths that end before the initial
        // Wi-Fi state has been read.
        wifiConnectedInitially = null;

        // The Wi-Fi service is fetched from the application context rather than the given context.
        wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // A missing Wi-Fi service gives INDETERMINATE through storeWifiResults, not an exception.
        if (wifiMgr == null) {
            storeWifiResults(0);
            return;
        }

        // Check for the required location permission...
        if (!PermissionHelper.hasPermission(context, UserPermission.LOCATION)) {
            // These throws happen before Wi-Fi is touched, so no result is posted and no state
            // needs reverting.
            throw new TestCannotRunException(LOCATION_PERMISSION_EXCEPTION_MESSAGE);
        }

        // Check that location services are on...
        if (!locationServicesAreEnabled()) {
            throw new TestCannotRunException(LOCATION_SERVICES_EXCEPTION_MESSAGE);
        }

        // Recorded before Wi-Fi may be switched on, so revertWifiState can restore it afterwards.
        wifiConnectedInitially = wifiMgr.isWifiEnabled();

        // turn on WiFi
        if (!wifiMgr.isScanAlwaysAvailable() && !wifiConnectedInitially) {
            wifiMgr.setWifiEnabled(true);
        }

        // get scan results
        int currentResultCount = wifiMgr.getScanResults().size();

        // Results that are already cached end the test at once. Otherwise a scan is started and
        // its results are polled.
        if (currentResultCount == 0) {

            // start scan
            wifiMgr.startScan();

            // The polling handler is bound to the looper of the thread that created this object.
            wifiPollingHandler.postDelayed(wifiPollingRunnable, 1000L);
        } else {

            storeWifiResults(currentResultCount);
        }
    }

    /**
     * Checks whether Location Services are turned ON.
     *
     * @return True if Location Services are "On".
     */
    private boolean locationServicesAreEnabled() {

        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsLocationIsEnabled =
                mLocationManager != null && isEnabledIfProviderAvailable(mLocationManager, LocationManager.GPS_PROVIDER);

        boolean networkLocationIsEnabled =
                mLocationManager != null && isEnabledIfProviderAvailable(mLocationManager, LocationManager.NETWORK_PROVIDER);

        return gpsLocationIsEnabled || networkLocationIsEnabled;
    }

    /**
     *
     * Checks if location manager is enabled for provider.
     *
     * @param mLocationManager
     * @param providerName
     *
     * @return True if manager is enabled for provider.
     */
    private boolean isEnabledIfProviderAvailable(LocationManager mLocationManager, String providerName) {

        try{
            // Any NullPointerException from the query counts as that provider being disabled.
            return mLocationManager.isProviderEnabled(providerName);
        }
        catch (NullPointerException e){
            // Provider not available.
            return false;
        }
    }

    /**
     * Reverts WiFi to initial state after test.
     */
    private void revertWifiState() {

        // revert wifi back to initial state
        if (wifiConnectedInitially != null) {
            wifiMgr.setWifiEnabled(wifiConnectedInitially);
        }
    }

    /**
     * Stores the WiFi results.
     *
     * @param resultCount
     */
    private void storeWifiResults(final int resultCount) {
        // The result is posted on the main looper after 10 s. Any count above zero gives PASSED
        // and zero gives INDETERMINATE, so this test never reports FAILED.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.postDelayed(() -> {
            if (resultCount > 0) {
                TestResult result = new TestResult(TestResultType.DEVICE_WIFI);
                result.setState("PASSED");
                TestResultBus.onTestResult(result);
            } else {
                TestResult result = new TestResult(TestResultType.DEVICE_WIFI);
                result.setState("INDETERMINATE");
                TestResultBus.onTestResult(result);
            }
        }, 10000L);

        // This runs immediately, before the delayed result is posted.
        revertWifiState();
    }
}
