/*
 * Supplies the fault-check flavour of a test session and reports ConfigFeature.FaultCheck. The
 * manager holds only the Context. Each method builds a fresh settings or summary object from that
 * Context, so calls can come in any order and share no state except what those stores persist.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckTestSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.session.evaluation.tests.StandardTestSummary;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;
import java.util.List;

public class FaultCheckTestManager implements ITestSessionManager {

    private final Context context;

    public FaultCheckTestManager(Context context) {
        this.context = context;
    }

    @Override
    public IBatteryConfigValueStorage getBatteryConfigValueStorage() {
        // Battery config values and the configs returned by getStoredTestConfig both come from
        // FaultCheckTestSettings. The session id and the USDK flag come from FaultCheckSettings
        // instead.
        return new FaultCheckTestSettings(context);
    }

    @Override
    public ConfigFeature getFeatureInUse() {
        return ConfigFeature.FaultCheck;
    }

    @Override
    public ArrayList<EvaluationItem> getResultSummaryItems() {
        // Uses the same StandardTestSummary as StandardTestManager, so both features build their
        // summary rows the same way.
        return new StandardTestSummary().getTestSummaryList(context);
    }

    @Override
    public List<? extends TestConfigDTO> getStoredTestConfig() {
        return new FaultCheckTestSettings(context).getStoredTestsConfig();
    }

    @Override
    public long getTestSessionId() {
        return new FaultCheckSettings(context).getFaultCheckTestSessionId();
    }

    @Override
    public boolean isUSDKEnabled() {
        return new FaultCheckSettings(context).isUsdkEnabled();
    }

    @Override
    public void setTestSessionId(long testSessionId) {
        new FaultCheckSettings(context).setFaultCheckTestSessionId(testSessionId);
    }

}
