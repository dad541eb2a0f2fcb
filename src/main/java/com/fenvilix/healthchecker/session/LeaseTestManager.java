/*
 * Supplies the lease flavour of a test session and reports ConfigFeature.Lease. Each answer comes
 * from lease stores built on the stored Context. Nothing is cached: every call either creates a
 * new store or calls a static LeasePrefs helper, so the methods can be called in any order.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;
import java.util.List;

import jaltaria.leaseconfig.LeaseConfigStore;
import jaltaria.evaluation.DiagnosticsEvaluationBuilder;
import jaltaria.evaluation.LeasePrefs;
import jaltaria.leasestate.LeaseStateStore;

public class LeaseTestManager implements ITestSessionManager {

    private final Context context;

    /**
     * Names the preference file that getStoredTestConfig passes to LeaseConfigStore.loadConfig.
     * Changing this value changes which file the stored test configs are read from.
     */
    public static final String SHRED_PREF_DEVICE_TESTS = "LeasePrefsFile";

    public LeaseTestManager(Context context) {
        this.context = context;
    }

    @Override
    public IBatteryConfigValueStorage getBatteryConfigValueStorage() {
        return new LeaseStateStore(context);
    }

    @Override
    public ConfigFeature getFeatureInUse() {
        return ConfigFeature.Lease;
    }

    @Override
    public ArrayList<EvaluationItem> getResultSummaryItems() {
        // Builds summary rows with DiagnosticsEvaluationBuilder, not the summary classes used by
        // the other managers.
        return new DiagnosticsEvaluationBuilder().getEvaluationItems(context);
    }

    @Override
    public List<? extends TestConfigDTO> getStoredTestConfig() {
        return new LeaseConfigStore().loadConfig(context, SHRED_PREF_DEVICE_TESTS);
    }

    /**
     * @return the test session ID
     */
    @Override
    public long getTestSessionId()
    {
        return LeasePrefs.getSessionId(context);
    }

    @Override
    public boolean isUSDKEnabled() {
        // Reads the flag stored under the literal key "isUsdkEnabled". Code that stores the flag
        // must use exactly the same key string.
        return LeasePrefs.getBoolean(context, "isUsdkEnabled");
    }

    @Override public void setTestSessionId(long testSessionId)
    {
        LeasePrefs.setSessionId(context, testSessionId);
    }

}
