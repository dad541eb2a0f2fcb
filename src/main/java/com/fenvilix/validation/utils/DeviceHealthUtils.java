/*
 * Keeps a static snapshot of already-known test results, each reduced to its name followed by its
 * state, so that later results can be checked for newness against it.
 */
package com.fenvilix.validation.utils;

import android.content.Context;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceHealthUtils {
    public static Set<String> testsResultSet = new HashSet<>();

    /**
     * Call this before isNewTestsResult; until then the set is empty and every result counts as
     * new.
     */
    public static void createSetOfTestsResults(Context context){
        // Clearing first drops entries left from an earlier snapshot.
        testsResultSet.clear();
        TestResultProvider testResultProvider = new TestResultProvider(context);
        List<TestResult> result = testResultProvider.testResults();
        for(TestResult testResult:result){
            testsResultSet.add(createHashFromTestResult(testResult));
        }
    }

    public static boolean isNewTestsResult(Context context,TestResult testResult){
        return !testsResultSet.contains(createHashFromTestResult(testResult));
    }

    public static String createHashFromTestResult(TestResult testResult){
        return  testResult.getName()+testResult.getState();
    }
}
