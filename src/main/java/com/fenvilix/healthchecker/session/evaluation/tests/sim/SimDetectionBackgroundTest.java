package com.fenvilix.healthchecker.session.evaluation.tests.sim;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.IBackgroundTestItem;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;

/**
 * Background test for sim detection, to check if the device has a SIM card.
 *
 * <p>It is considered that results:
 *
 * <li>FAILED: SIM card not present</li>
 * <li>PASSED: SIM card is present</li>
 *
 * </p>
 *
 */
public class SimDetectionBackgroundTest implements IBackgroundTestItem {

    // -------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------
    private Context context;

    /**
     * Constructs SimDetectionBackgroundTest.
     *
     * @param context
     */
    public SimDetectionBackgroundTest(Context context){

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
     * Get the display name.
     *
     * @return The display name.
     */
    public String getDisplayName() {

        return TestResultType.DEVICE_DETECT_SIM.getDisplayLabel(context);
    }

    /**
     * Get the result type.
     *
     * @return The result type.
     */
    public TestResultType getResultType() {

        return TestResultType.DEVICE_DETECT_SIM;
    }

    /**
     * Starts the test.
     */
    public void runTest() {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // A missing telephony service is reported as FAILED, the same as no SIM, so the result
        // alone cannot tell the two cases apart.
        if (tm == null) {
            sendTestResult("FAILED");
            return;
        }

        // hasIccCard only reports whether a card is present. It does not check that the card is
        // usable or registered.
        if (tm.hasIccCard()) {
            sendTestResult("PASSED");
        }
        else {
            sendTestResult("FAILED");
        }
    }

    /**
     * The state is a plain string, "PASSED" or "FAILED", and it is always sent as a
     * DEVICE_DETECT_SIM result.
     */
    private void sendTestResult(String aState) {

        // New test result instance.
        TestResult testResult = new TestResult(TestResultType.DEVICE_DETECT_SIM);
        testResult.setState(aState);

        // Send the test result to session evaluation.
        TestResultBus.onTestResult(testResult);
    }
}
