/*
 * Checks whether the device can get mobile data and reports the outcome to TestResultBus. runTest
 * first looks at the active network; if that is not a connected mobile network,
 * requestMobileNetwork scans all known networks for a cellular one with internet and, failing
 * that, asks the system for one while a 4-second timer runs. The cellDataConnected flag, the timer
 * and the network callback are shared between these steps: whichever of the callback or the timer
 * ends first leads to onFinish, which unregisters the callback and reports the flag.
 */
package com.fenvilix.healthchecker.session.evaluation.tests.celldata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.CountDownTimer;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.IBackgroundTestItem;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;

public class CellDataBackgroundTest implements IBackgroundTestItem {
    /**
     * Last known outcome, written by the network scan and by the callback and turned into the
     * reported state by sendTestResult.
     */
    private boolean cellDataConnected = false;

    private final Context context;
    private final ConnectivityManager connectivityManager;
    /**
     * Kept in a field so the timer's onFinish can unregister it; null until requestNetwork is
     * reached.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    private CountDownTimer timer;


    public CellDataBackgroundTest(Context context) {
        this.context = context;

        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns true only when an active network exists, has the given legacy type and is connected;
     * no active network gives false.
     */
    private boolean isNetworkConnected(int networkType) {
        boolean result = false;

        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == networkType) {
                result = activeNetworkInfo.isConnected();
            }
        }

        return result;
    }

    private void requestMobileNetwork() {

        try {
            // The first cellular network with internet capability sends PASSED straight away
            // and ends the search.
            if (this.connectivityManager != null) {
                Network[] networks = this.connectivityManager.getAllNetworks();
                for (Network network : networks) {
                    NetworkCapabilities capabilities =
                            this.connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null
                            && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            ) {
                        cellDataConnected = true;
                        sendTestResult(true);
                        break;
                    } else {
                        // Each non-matching network clears the flag, but the break stops the loop
                        // at a match, so the flag ends true only if some network matched.
                        cellDataConnected = false;
                    }
                }
            }

            if (!cellDataConnected) {
                // 4000 ms in total with 1000 ms ticks; the ticks do nothing and only onFinish
                // matters. The timer is started before requestNetwork so that timer is already set
                // when any callback fires.
                timer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {}

                    @Override
                    public void onFinish() {
                        try {
                            if (connectivityManager != null && networkCallback != null) {
                                connectivityManager.unregisterNetworkCallback(networkCallback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // When 4 seconds pass with no callback the flag is still false from the
                        // scan, so INDETERMINATE is reported.
                        sendTestResult(cellDataConnected);
                    }
                }.start();

                this.connectivityManager.requestNetwork(
                        new NetworkRequest.Builder()
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .build(),
                        networkCallback = new ConnectivityManager.NetworkCallback() {

                            @Override
                            public void onAvailable(Network network) {
                                super.onAvailable(network);

                                cellDataConnected = true;

                                // The running countdown is cancelled first; calling onFinish
                                // directly then reports at once and unregisters the callback.
                                timer.cancel();
                                timer.onFinish();
                            }

                            @Override
                            public void onLost(Network network) {
                                super.onLost(network);

                                // Losing the network or having none available goes through the
                                // same cancel-and-finish path and reports INDETERMINATE.
                                cellDataConnected = false;

                                timer.cancel();
                                timer.onFinish();
                            }

                            @Override
                            public void onUnavailable() {
                                super.onUnavailable();

                                cellDataConnected = false;

                                timer.cancel();
                                timer.onFinish();
                            }
                        });
            }
        } catch (Exception e) {
            // Any exception from the scan, the timer or the request is printed and the flag's
            // current value is reported, so the test still ends with a result.
            e.printStackTrace();
            sendTestResult(cellDataConnected);
        }
    }

    private void sendTestResult(boolean result) {
        TestResult testResult = new TestResult(TestResultType.DEVICE_CELL_DATA);
        // True maps to PASSED and false to INDETERMINATE, so this test never reports FAILED.
        if (result) {
            testResult.setState("PASSED");
        } else {
            testResult.setState("INDETERMINATE");
        }

        TestResultBus.onTestResult(testResult);
    }


    @Override
    public String getDisplayName() {
        return TestResultType.DEVICE_CELL_DATA.getDisplayLabel(this.context);
    }

    @Override
    public TestResultType getResultType() {
        return TestResultType.DEVICE_CELL_DATA;
    }

    @Override
    public void runTest() {
        // Legacy check on the active network: a connected mobile network passes at once without
        // any request.
        if (this.isNetworkConnected(ConnectivityManager.TYPE_MOBILE)) {
            sendTestResult(true);
        } else {
            this.requestMobileNetwork();
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
