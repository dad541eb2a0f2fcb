/*
 * The HC flavour of the return screen. It supplies the further-review layout, the HC texts for the
 * accounts prompt and code subtitle, the shared tests-complete title, and the HC IMEI and
 * reference-shown events to ReturnDeviceFragmentBase, which drives all state and navigation.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;

public class ReturnDevice_HC_Fragment extends ReturnDeviceFragmentBase {
    @Override
    public int getReturnScreenLayout() {
        return R.layout.fragment_further_review;
    }

    @Override
    public String getGoogleAccountsMessage() {
        return getString(R.string.fault_check__hc_no_accounts_permission_text);
    }

    @Override
    public String getReturnInstructionsBodyText() {
        return getString(R.string.fault_check__hc_code_subtitle);
    }

    @Override
    public String getTitle() {
        return getString(R.string.fault_check__tests_complete);
    }

    @Override
    public HealthAnalyticsEvent getFaultCheckIMEIEvent() {
        // Sent by the base class each time the screen is selected.
        return HealthAnalyticsEvent.FAULTCHECK_HC_IMEI_TEST_COMPLETE;
    }

    @Override
    public HealthAnalyticsEvent getCodeShownEvent() {
        // Sent when the reference code is revealed after the one-second delay.
        return HealthAnalyticsEvent.FAULT_HC_REF_SHOWN;
    }
}
