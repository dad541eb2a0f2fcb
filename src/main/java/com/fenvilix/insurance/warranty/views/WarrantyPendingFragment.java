/*
 * Shows the warranty-pending screen and sends the device's last diagnostics test session to the
 * insurance web service. On creation it either hides the view-tests button for watches or makes it
 * launch the test summary. Each time the fragment is selected, it sets the flow state to
 * Eligibility and registers a receiver for the send-test-results broadcast. The send runs on that
 * broadcast, or on the first resume after the summary was launched. While the request runs a
 * progress overlay is shown, and any error moves the player to the Eligibility scene. onResume
 * also shows a link to the app's settings screen while notifications are off.
 */
package com.fenvilix.insurance.warranty.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.insurance.InsuranceFlow;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.feature.InsuranceFeature;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.DeviceHealthUtils;
import com.fenvilix.insurance.webservices.InsuranceWebservices;
import com.fenvilix.insurance.webservices.dto.InsuranceStatusDTO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarrantyPendingFragment extends PlayerBaseFragment implements IPlayFragment {

    /**
     * Stays null until registerTestResultsReceiver runs from selected(). onDestroyView checks for
     * null so it only unregisters a receiver that was actually created.
     */
    public BroadcastReceiver sendTestResultsReceiver;
    public TextView notificationPermissiontextView;
    /**
     * Set when the test summary is launched. onResume reads it and, if set, resends the
     * session id once.
     */
    public boolean testResultsChangedSinceFragmentLoaded = false;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_warranty_pending, container, false);

        notificationPermissiontextView = view.findViewById(R.id.permissionDescription);

        Button viewTestsButton = view.findViewById(R.id.viewTestsButton);

        SettingsAdapter settings = new SettingsAdapter(context);
        String watchType =
                ClientSettings.getKeyValue(context, "warranty_producttype", "");

        // Either signal hides the button: the stored DEVICE_TYPE attribute is SMART_WATCH, or the
        // warranty_producttype setting is WATCH, both compared case-insensitively. An unset
        // product type reads as "" and does not match.
        if (settings.getAttribute("DEVICE_TYPE").equalsIgnoreCase("SMART_WATCH") ||
                watchType.equalsIgnoreCase("WATCH")) {
            viewTestsButton.setVisibility(View.GONE);
        } else {
            viewTestsButton.setOnClickListener(viewTestsButtonView -> launchTestSummary());
        }

        return view;
    }

    public final void registerTestResultsReceiver() {

        // Only broadcasts with this exact action reach the receiver, and each one starts a new
        // send of the last session id.
        IntentFilter filter = new IntentFilter("com.fenvilix.healthchecker.SENDTESTRESULTS");
        sendTestResultsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                sendLastTestSessionID();
            }
        };

        // RECEIVER_NOT_EXPORTED is honoured from API 33; below that ContextCompat guards the
        // receiver with an app-only permission. Either way broadcasts from other apps are kept out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(sendTestResultsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this.context, sendTestResultsReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Order: set the change flag, install the insurance test manager, build the result set, then
     * open the results screen.
     */
    private synchronized void launchTestSummary() {

        // The flag is set before the results screen opens, so the resume that follows its closing
        // triggers the resend.
        testResultsChangedSinceFragmentLoaded = true;

        // sendLastTestSessionID reads the id from whatever manager DiagnosticsSession holds, so
        // the insurance manager is installed before the results are built and shown.
        DiagnosticsSession.get(context).setTestSessionManager(new InsuranceTestManager(context));

        DeviceHealthUtils.createSetOfTestsResults(context);

        Hub.getInstance(context).launch("DeviceTests", "RESULTS");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before sending, so one summary launch produces one resend however
        // often the fragment resumes afterwards.
        if (testResultsChangedSinceFragmentLoaded) {
            testResultsChangedSinceFragmentLoaded = false;
            // If the test results have changed while this fragment was paused, resend the last
            // test id.
            sendLastTestSessionID();
        }

        // This is checked on every resume, so the link hides itself once the user comes back from
        // settings with notifications turned on.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {

            final String permissionHtml =
                    context.getString(R.string.insurance__pending_notifications_turn_on);
            final SpannableString content = new SpannableString(permissionHtml);

            // The underline covers the whole string (0 to its length), so the full text looks like
            // a link.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            notificationPermissiontextView.setText(content);
            notificationPermissiontextView.setVisibility(View.VISIBLE);

            notificationPermissiontextView.setOnClickListener(view -> {
                final Intent intent = new Intent();

                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package scheme with this app's package name opens the system details page
                // for this app rather than a general settings list.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                startActivity(intent);
            });
        } else {
            notificationPermissiontextView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("LogNotTimber")
    private void sendLastTestSessionID() {

        // The overlay is added before the request is queued, and every callback branch below
        // removes it.
        ProgressBar.add(requireActivity());

        ITestSessionManager testSessionManager =
                DiagnosticsSession.get(this.context).getTestSessionManager();
        // If no activation code is stored, an empty locator is sent. The tag code comes from the
        // hub settings.
        final String locator = ClientSettings.getKeyValue(this.context, "activationcode", "");

        final InsuranceWebservices service = new InsuranceWebservices();
        service.sendLastTestSession(this.context, Hub.getSettings(context).getTagCode(),
                testSessionManager.getTestSessionId(), locator)
                .enqueue(new Callback<InsuranceStatusDTO>() {
                    @Override
                    public void onResponse(@NonNull final Call<InsuranceStatusDTO> call,
                            @NonNull final Response<InsuranceStatusDTO> response) {

                        Log.d("insurance", "sendLastTestSession()" + response.code());

                        // A 2xx response only clears the overlay and leaves the current screen in
                        // place.
                        if (response.isSuccessful()) {
                            ProgressBar.remove();
                        } else {
                            Log.e("insurance", "sendLastTestSession  ERROR " +
                                    ErrorUtils.parseError(response).toString());
                            ProgressBar.remove();
                            // Any non-2xx status logs the parsed error body and replaces the
                            // current scene with the one mapped to the Eligibility checkpoint.
                            getPlayer().nav().replace(InsuranceFlow.get(context)
                                    .getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.Eligibility));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull final Call<InsuranceStatusDTO> call,
                            @NonNull final Throwable t) {
                        // Network or conversion failures take the same fallback path as an error
                        // status.
                        Log.e("insurance", "sendLastTestSession  ERROR " + t.getMessage());
                        ProgressBar.remove();
                        getPlayer().nav().replace(InsuranceFlow.get(context)
                                .getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.Eligibility));
                    }
                });
    }

    @Override
    public void selected() {
        super.selected();
        InsuranceFeature.getInsuranceFlow(context)
                .setState(InsuranceFlowParent.CheckPoint.Eligibility);

        // This runs on every selection, after the flow state is set to Eligibility.
        registerTestResultsReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sendTestResultsReceiver != null) {
            context.unregisterReceiver(sendTestResultsReceiver);
        }
    }
}
