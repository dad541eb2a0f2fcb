package com.fenvilix.insurance.utils;

import android.content.Context;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class containing util methods related to Device Health tests.
 */
public class DeviceHealthUtils {

    /**
     * The Set with Device Buttons names. Failed button tests are grouped into one result.
     */
    public static final Set<String> buttonTestNameSet = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("button-home",
            "button-power", "button-volume-up", "button-volume-down")));

    /**
     * @param pContext Application context.
     * @return {@link int} returning the total failed test count, all button tests are treated as one
     */
    public static int testResultFailedCount(Context pContext) {
        // Counts failed results, comparing state with "FAILED" case-insensitively. All failed
        // button tests together add at most one. Example: home, power and camera failed gives 2.
        int lCount = 0;

        boolean lButtonFailed = false;
        final TestResultProvider lTestResultProvider = new TestResultProvider(pContext);
        for (final TestResult lTestResult : lTestResultProvider.testResults()) {
            if (lTestResult.getState().equalsIgnoreCase("FAILED")) {
                if (isButtonTest(lTestResult.getName())) {
                    if (!lButtonFailed) {
                        lCount++;
                        lButtonFailed = true;
                    }
                } else {
                    lCount++;
                }
            }
        }
        return lCount;
    }

    /**
     * @param pTestName Name of the Test,which needs to verify if it is a Button testor not.
     * @return {@link boolean} true if the test is a button test.
     */
    public static boolean isButtonTest(String pTestName) {
        return buttonTestNameSet.contains(pTestName);
    }

    /**
     * TestResult may be returned many times for the same test.
     *
     * So we maintain the Set and trying to exclude the repeated.
     */
    public static final Set<String> testsResultSet = new HashSet<>();


    /**
     *@param pContext
     * Create and stores the key of each {@link TestResult}
     */
    public static void createSetOfTestsResults(Context pContext) {
        // Cleared first so the set reflects only the provider's current results, not earlier
        // calls.
        testsResultSet.clear();
        final TestResultProvider lTestResultProvider = new TestResultProvider(pContext);
        Iterator<TestResult> lTestResulstIterator = lTestResultProvider.testResults().iterator();
        while (lTestResulstIterator.hasNext()) {
            TestResult lTestResult = lTestResulstIterator.next();
            testsResultSet.add(createHashFromTestResult(lTestResult));

        }
    }


    /**
     * @param pTestResult test result to check
     *
     * @return boolean true if no result with the same name and state was stored.
     */
    public static boolean isNewTestsResult(TestResult pTestResult) {
        // True means this name and state pair is not yet in the set, i.e. the result is new.
        return !testsResultSet.contains(createHashFromTestResult(pTestResult));
    }


    /**
     * @param pTestResult
     * @return String key of test result made of its name and state
     */
    public static String createHashFromTestResult(TestResult pTestResult) {
        // The key is plain concatenation. For example, "button-home" with "FAILED" gives
        // "button-homeFAILED".
        return pTestResult.getName() + pTestResult.getState();
    }

}
