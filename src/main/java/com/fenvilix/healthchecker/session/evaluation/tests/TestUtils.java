/*
 * Works out one overall state for the hardware buttons from the stored results of the four button
 * tests. Each result is read from the provider, only those whose test is enabled in the config are
 * kept, and their states are counted to choose STATE_NOT_RUN, FAILED, PASSED or INDETERMINATE.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

import android.content.Context;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.ArrayList;
import java.util.List;

public class TestUtils {
    public String getButtonState(Context context) {
        TestResultProvider provider = new TestResultProvider(context.getApplicationContext());

        TestResult volumeUpResult = provider.getVolumeUpButtonResult();
        TestResult volumeDownResult = provider.getVolumeDownButtonResult();
        TestResult homeResult = provider.getHomeButtonResult();
        TestResult powerResult = provider.getPowerButtonResult();

        TestConfigParser configParser = new TestConfigParser();

        List<TestResult> enabledButtonResults = new ArrayList<>();

        if (configParser.isTestEnabled(context, "button-volume-down")) {
            enabledButtonResults.add(volumeDownResult);
        }

        if (configParser.isTestEnabled(context, "button-volume-up")) {
            enabledButtonResults.add(volumeUpResult);
        }

        if (configParser.isTestEnabled(context, "button-home")) {
            enabledButtonResults.add(homeResult);
        }

        if (configParser.isTestEnabled(context, "button-power")) {
            enabledButtonResults.add(powerResult);
        }

        int stateNotRun = 0;
        int stateFail = 0;
        int statePass = 0;

        int numTests = enabledButtonResults.size();
        // Matching ignores case, and a state equal to none of the three strings is counted
        // nowhere, so it can only lead to INDETERMINATE.
        for (TestResult r : enabledButtonResults) {
            if (r.getState().equalsIgnoreCase("STATE_NOT_RUN")) {
                stateNotRun++;
            }
            if (r.getState().equalsIgnoreCase("FAILED")) {
                stateFail++;
            }
            if (r.getState().equalsIgnoreCase("PASSED")) {
                statePass++;
            }
        }

        // The checks run in this order, so not-run wins only when every enabled test is not run,
        // and any failure beats passes. With no enabled buttons numTests is 0 and 0 == 0 returns
        // STATE_NOT_RUN. Example: two enabled, one PASSED and one STATE_NOT_RUN gives 0 fails and
        // 1 pass of 2, so INDETERMINATE.
        if (stateNotRun == numTests) {
            return "STATE_NOT_RUN";
        } else if (stateFail > 0) {
            return "FAILED";
        } else if (statePass == numTests) {
            return "PASSED";
        } else {
            return "INDETERMINATE";
        }
    }
}
