/*
 * Fills in ReturnDeviceFragmentBase for the call-centre choice, with HC-reference analytics
 * events, the home-flow texts and the further-review layout; FaultCheckCompleteFragment opens it
 * from its call-centre and dual layouts.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;

public class FaultFoundCallCentreFragment extends ReturnDeviceFragmentBase {

    @Override
    public HealthAnalyticsEvent getCodeShownEvent() {
        return HealthAnalyticsEvent.FAULT_HC_REF_SHOWN;
    }

    @Override
    public HealthAnalyticsEvent getFaultCheckIMEIEvent() {
        return HealthAnalyticsEvent.FAULTCHECK_HC_IMEI_TEST_COMPLETE;
    }

    @Override
    public String getGoogleAccountsMessage() {
        return getString(R.string.fault_check__hc_no_accounts_permission_text);
    }

    @Override
    public String getReturnInstructionsBodyText() {
        return getString(R.string.fault_check__home_flow_ra_code_subtitle);
    }

    @Override
    public int getReturnScreenLayout() {
        // Reuses the further-review layout rather than one of its own.
        return R.layout.fragment_further_review;
    }

    @Override
    public String getTitle() {
        return getString(R.string.fault_check__tests_complete);
    }
}
