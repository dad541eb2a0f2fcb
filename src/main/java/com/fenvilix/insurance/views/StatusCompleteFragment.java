/*
 * Fills the completed-insurance screen each time it is selected, showing the device IMEI, the
 * stored phone number with all but its last four digits masked, and the policy number from
 * ClientSettings. The home button is shown only when more than one feature is available, and every
 * selection sends an INSURANCE_COMPLETED analytics event. selected relies on the view fields bound
 * in onCreateView, so it must run after the view is created.
 */
package com.fenvilix.insurance.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.scenes.SceneHelper;
import com.fenvilix.insurance.utils.ClientSettings;

/**
 * Shows the completed insurance status: IMEI, masked phone number and policy number.
 */
public class StatusCompleteFragment extends PlayerBaseFragment {

    public static final String CATEGORY = "INSURANCE";
    public TextView imeiTextView;
    public TextView phoneNumberTextView;
    public TextView policyNumberTextView;
    public TextView homeButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statuscomplete, container, false);

        imeiTextView = view.findViewById(R.id.imeiTextView);
        phoneNumberTextView = view.findViewById(R.id.phoneNumberTextView);
        policyNumberTextView = view.findViewById(R.id.policynumberTextView);
        homeButton = view.findViewById(R.id.homeButton);

        return view;
    }

    @Override
    public void selected() {
        super.selected();

        imeiTextView.setText(DeviceUtils.getDeviceIMEI(context));

        Context applicationContext = context.getApplicationContext();
        // The phone number is the device's, as registration stores it; the policy number is read
        // where InsuranceStatusNavigationFragment stores it (ClientSettings). Missing entries read
        // as empty strings.
        SharedPreferences sharedpreferences = applicationContext.getSharedPreferences(InsuranceStatusNavigationFragment.SuperheroPrefsFile, Context.MODE_PRIVATE);
        String phoneStr = sharedpreferences.getString(InsuranceStatusNavigationFragment.KEY_CONTACT, "");

        // Numbers shorter than 10 characters, including a missing entry read as "", show the
        // invalid-number text instead.
        if (phoneStr.length() >= 10) {
            // Each digit that has four more digits after it becomes "*". For example, "0412345678"
            // becomes "******5678"; characters that are not digits stay unchanged.
            String replaceString = phoneStr.replaceAll("\\d(?=\\d{4})", "*");
            phoneNumberTextView.setText(replaceString);
        } else {
            phoneNumberTextView.setText(context.getResources().getString(R.string.common__invalid_phone_number));
        }


        String insurancePolicynumber = ClientSettings.getPolicyNumber(context);
        policyNumberTextView.setText(insurancePolicynumber);

        // With a single feature there is no other place to go home to, so the button is hidden.
        if (SceneHelper.hasMoreThanOneFeature(context)) {
            homeButton.setVisibility(View.VISIBLE);
        } else {
            homeButton.setVisibility(View.GONE);
        }
        // Sent on every selection, so reopening this scene reports completion again.
        AnalyticsTracker.sendCustomEvent(context, CATEGORY, "INSURANCE_COMPLETED", "");
    }
}
