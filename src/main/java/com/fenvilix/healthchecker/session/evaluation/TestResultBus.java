/*
 * Fans test results out to subscribers held in one static map keyed by each subscriber's canonical
 * class name, so at most one instance per class is registered at a time. Plain results go to the
 * DiagnosticsSession subscriber first, then to the rest; screen results and upload failures reach
 * only subscribers implementing ScreenTestResultInterface.
 */
package com.fenvilix.healthchecker.session.evaluation;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;

import java.util.concurrent.ConcurrentHashMap;

public class TestResultBus {

    /**
     * Anonymous and local classes have a null canonical name, and ConcurrentHashMap rejects null
     * keys, so such objects cannot be subscribed or looked up.
     */
    private static final ConcurrentHashMap<String, TestResultInterface> testResultSubscribers = new ConcurrentHashMap<>();

    private static final String diagnosticsSessionClassId = "com.fenvilix.healthchecker.session.DiagnosticsSession";

    public static <T> boolean isSubscribedToTestResults(T object) {
        return testResultSubscribers.containsKey(object.getClass().getCanonicalName());
    }

    public static void onScreenResult(ImageInfo screenResult) {
        if (screenResult == null) {
            return;
        }
        for (TestResultInterface testResultInterface : testResultSubscribers.values()) {
            if (testResultInterface instanceof ScreenTestResultInterface) {
                ((ScreenTestResultInterface) testResultInterface).onScreenTestResult(screenResult);
            }
        }
    }

    public static void onScreenResultUploadFailed() {
        for (TestResultInterface testResultInterface : testResultSubscribers.values()) {
            if (testResultInterface instanceof ScreenTestResultInterface) {
                ((ScreenTestResultInterface) testResultInterface).onScreenResultUploadFailed();
            }
        }
    }

    public static void onTestResult(TestResult result) {
        //deliver to session first and allow them to update the test session result
        if (testResultSubscribers.containsKey(diagnosticsSessionClassId)) {
            TestResultInterface testSession = testResultSubscribers.get(diagnosticsSessionClassId);
            if (testSession != null) {
                testSession.onTestResult(result);
            }
        }
        // Skips the session, already served above, so it receives each result once.
        for (String canonicalClassName : testResultSubscribers.keySet()) {
            if (canonicalClassName.equalsIgnoreCase(diagnosticsSessionClassId)) continue;

            TestResultInterface testResultInterface = testResultSubscribers.get(canonicalClassName);
            if (testResultInterface != null) {
                testResultInterface.onTestResult(result);
            }
        }
    }

    /**
     * A second instance of an already registered class is ignored, not swapped in.
     */
    public static <T> void subscribeToTestResults(T object) {
        if (object instanceof TestResultInterface) {
            if (!isSubscribedToTestResults(object)) {
                testResultSubscribers.put(object.getClass().getCanonicalName(), (TestResultInterface) object);
            }
        }
    }

    /**
     * Removes by class name, so any instance of that class removes the registered one.
     */
    public static <T> void unsubscribeFromTestResults(T object) {
        if (object instanceof TestResultInterface) {
            if (isSubscribedToTestResults(object)) {
                testResultSubscribers.remove(object.getClass().getCanonicalName());
            }
        }
    }

    public interface TestResultInterface {
        void onTestResult(TestResult result);
    }

    /**
     * Implementers also receive onTestResult, since they sit in the same map as plain subscribers.
     */
    public interface ScreenTestResultInterface extends TestResultInterface {
        void onScreenTestResult(ImageInfo screenResult);

        void onScreenResultUploadFailed();
    }
}
