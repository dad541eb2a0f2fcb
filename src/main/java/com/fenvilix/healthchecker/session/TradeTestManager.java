/*
 * Supplies the trade-in flavour of a test session and reports ConfigFeature.TradeIn. A
 * TradeTestPrefs object, rebuilt from the Context on each call, serves as the battery config
 * store. The same class also provides the enabled test configs, the session id and the USDK flag.
 * TradeTestSummary builds the result rows.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.session.evaluation.tests.TradeTestSummary;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;
import java.util.List;

import jaltaria.trade.TradeTestPrefs;

public class TradeTestManager implements ITestSessionManager {

    private Context context;

    public TradeTestManager(Context ctx) {
        context = ctx;
    }

    @Override
    public IBatteryConfigValueStorage getBatteryConfigValueStorage() {
        // Because this is returned as IBatteryConfigValueStorage, TradeTestPrefs must implement
        // that interface as well as its session-id and flag methods.
        return new TradeTestPrefs(context);
    }

    @Override
    public ConfigFeature getFeatureInUse() {
        return ConfigFeature.TradeIn;
    }

    @Override
    public ArrayList<EvaluationItem> getResultSummaryItems() {
        return new TradeTestSummary().getTestSummaryList(context);
    }

    @Override
    public List<? extends TestConfigDTO> getStoredTestConfig() {
        return new TradeTestPrefs(context).getEnabledTestConfigs();
    }

    /**
     * @return the test session ID
     */
    @Override
    public long getTestSessionId() {
        return new TradeTestPrefs(context).getTestSessionId();
    }

    @Override
    public boolean isUSDKEnabled() {
        // Reads the flag under the key "IS_USDK_ENABLED". This key differs from the lease
        // manager's "isUsdkEnabled", so the two key strings cannot be swapped between the
        // managers.
        return new TradeTestPrefs(context).getFlag("IS_USDK_ENABLED");
    }

    @Override public void setTestSessionId(long testSessionId)
    {
        new TradeTestPrefs(context).setTestSessionId(testSessionId);
    }
}
