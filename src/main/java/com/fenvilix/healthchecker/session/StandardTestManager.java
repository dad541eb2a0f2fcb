/*
 * Supplies the default diagnostics flavour of a test session and reports
 * ConfigFeature.Diagnostics. Battery config values and the session id both go through a
 * DiagnosticsSettingsAdapter, created fresh from the Context on each call. Summary rows come from
 * StandardTestSummary. This feature has no stored test config and no USDK support.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.session.evaluation.tests.StandardTestSummary;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.ArrayList;
import java.util.List;

public class StandardTestManager implements ITestSessionManager {

    private final Context context;

    public StandardTestManager(Context context) {
        this.context = context;
    }

    @Override
    public IBatteryConfigValueStorage getBatteryConfigValueStorage() {
        return new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public ConfigFeature getFeatureInUse() {
        return ConfigFeature.Diagnostics;
    }

    @Override
    public ArrayList<EvaluationItem> getResultSummaryItems() {
        return new StandardTestSummary().getTestSummaryList(context);
    }

    @Override
    public List<? extends TestConfigDTO> getStoredTestConfig() {
        // Returns a new empty list on every call. Callers therefore see no configured tests, and
        // changing the returned list does not affect later calls.
        return new ArrayList<>();
    }

    @Override
    public long getTestSessionId() {
        return new DiagnosticsSettingsAdapter(context).getTestSessionId();
    }

    @Override
    public void setTestSessionId(final long testSessionId)
    {
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        diagnosticsSettingsAdapter.setTestSessionId(testSessionId);
    }

    @Override
    public boolean isUSDKEnabled() {
        // Always returns false; no setting is read for this feature.
        return false;
    }
}
