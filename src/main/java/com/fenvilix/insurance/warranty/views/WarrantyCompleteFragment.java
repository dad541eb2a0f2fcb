/*
 * Final warranty screen that, on each resume, shows an underlined prompt when app notifications
 * are disabled. Tapping the prompt opens the system settings page for this app; when notifications
 * are enabled, the prompt is hidden. Selecting the page moves the insurance flow to the
 * Eligibility checkpoint. launchTestSummary installs an insurance test manager in the diagnostics
 * session, builds the test results, and then launches the hub's device-test results screen.
 */
package com.fenvilix.insurance.warranty.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.feature.InsuranceFeature;
import com.fenvilix.insurance.utils.DeviceHealthUtils;

/**
 * Show details to user for warranty
 */
public class WarrantyCompleteFragment extends PlayerBaseFragment implements IPlayFragment {
    public View view;
    public TextView notificationPermissiontextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_warranty_complete, container, false);
        notificationPermissiontextView = this.view.findViewById(R.id.permissionDescription);
        return this.view;
    }

    private synchronized void launchTestSummary() {
        // The manager is installed before results are built and the screen is launched, so both
        // work against the insurance test session.
        DiagnosticsSession.get(context).setTestSessionManager(new InsuranceTestManager(context));
        DeviceHealthUtils.createSetOfTestsResults(context);
        Hub.getInstance(context).launch("DeviceTests", "RESULTS");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so after the user enables notifications in settings and
        // returns, the prompt is hidden.
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (!enabled) {
            SpannableString spanString = new SpannableString(context.getString(R.string.insurance__pending_notifications_turn_on));
            // The underline covers the whole text, from index 0 to its length, with no span flags.
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            notificationPermissiontextView.setText(spanString);
            notificationPermissiontextView.setVisibility(View.VISIBLE);

            notificationPermissiontextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package" scheme with this app's package name makes the settings screen
                    // open on this app's own details page.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
        } else {
            notificationPermissiontextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void selected() {
        super.selected();

        // Records the flow position each time the page is selected, after the base class handling
        // has run.
        InsuranceFeature.getInsuranceFlow(context).setState(InsuranceFlowParent.CheckPoint.Eligibility);
    }
}
