/*
 * Remembers which test results were already seen, keyed by test name plus state, so later results
 * can be checked for novelty. Call refresh first: until then the set is empty and every result
 * counts as new.
 */
package jaltaria.evaluation;

import android.content.Context;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TestResultCache {
    public static Set<String> completedTestKeys = new HashSet<>();

    public static void refresh(Context context) {
        completedTestKeys.clear();
        TestResultProvider testResultProvider = new TestResultProvider(context);
        List<TestResult> results = testResultProvider.testResults();
        for (TestResult tr : results) {
            completedTestKeys.add(resultKey(tr));
        }
    }

    public static String resultKey(TestResult r) {
        // Joins name and state with no separator; for example, name "Wifi" with a state printing
        // "PASS" gives "WifiPASS".
        return r.getName() + r.getState();
    }

    public static boolean isResultNew(Context context, TestResult tr) {
        String resultKey = resultKey(tr);
        boolean exists = completedTestKeys.contains(resultKey);
        return !exists;
    }
}
