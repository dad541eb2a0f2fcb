/*
 * Implements ITestSessionManager for one Android Context by handing each call to a helper built
 * from that context. The USDK flag, the stored test config and the test session id go through
 * SdkTestSettings. Battery config storage comes from DiagnosticsSettingsAdapter, and the result
 * summary comes from EvaluationItemBuilder. The reported feature is the fixed
 * ConfigFeature.diagnostics_lib_demo.
 */
package jaltaria.diagnostics;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticsSessionManager implements ITestSessionManager {
    /**
     * This is the only state the manager keeps. Each method builds a new helper from it on every
     * call, so nothing is cached between calls.
     */
    public Context context;

    public DiagnosticsSessionManager(Context context) {
        this.context = context;
    }

    @Override
    public boolean isUSDKEnabled() {
        return new SdkTestSettings(context).isUsdkEnabled();
    }

    @Override
    public IBatteryConfigValueStorage getBatteryConfigValueStorage() {
        return new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public ArrayList<EvaluationItem> getResultSummaryItems() {

        EvaluationItemBuilder mergeTestsAndEvaluationItems = new EvaluationItemBuilder();
        return mergeTestsAndEvaluationItems.buildEvaluationItems(context);
    }

    @Override
    public ConfigFeature getFeatureInUse() {
        return ConfigFeature.diagnostics_lib_demo;
    }

    @Override
    public List<? extends TestConfigDTO> getStoredTestConfig() {
        return new SdkTestSettings(context).getStoredSdkTestsConfig();
    }

    @Override
    public void setTestSessionId(long testSessionId) {
        // The setter and the getter below use separate SdkTestSettings instances, so the id read
        // back comes from SdkTestSettings and not from this object.
        new SdkTestSettings(context).setAllTestsTestSessionId(testSessionId);
    }

    @Override
    public long getTestSessionId() {
        return new SdkTestSettings(context).getAllTestsTestSessionId();
    }
}
