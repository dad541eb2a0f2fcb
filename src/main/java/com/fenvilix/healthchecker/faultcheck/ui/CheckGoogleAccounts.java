/*
 * Decides which of three Google-account states applies and reacts to it. checkGoogleAccountStatus
 * picks a ReturnDeviceFragmentBase.ReturnState from UsageSummaryManager.isGoogleSignedOut, the
 * CONTACTS permission and, on Android O and later, the stored account-check flag, then hands it to
 * checkStatus. Depending on the state, checkStatus reports the signed-out flags through
 * sendGoogleSignedOutStatus and sends analytics events, or shows a Snackbar that leads to a
 * CONTACTS permission request. initiateOreoAccountCheck runs GoogleAccountCheck on O and later and
 * records its success before reporting. currentViewState must be set before checkStatus runs, and
 * checkGoogleAccountStatus sets it just before the call.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCheckReportEventWS;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.GoogleAccountCheck;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;

import jaltaria.tracking.HealthEventSender;

import timber.log.Timber;

public class CheckGoogleAccounts {

    /**
     * String values sent as the payload of the account-signed-out report events.
     */
    private static final String TRUE = "TRUE";
    private static final String FALSE = "FALSE";
    /**
     * Passed with the recovery intent from a recoverable auth exception, so the activity's
     * onActivityResult can identify that result.
     */
    private static final int GOOGLE_AUTH_REQUEST_CODE = 204;

    private final Context context;
    /**
     * Read and written by sendGoogleSignedOutStatus to decide the first-time "before" flag.
     */
    private final FaultCheckSettings fcSettings;
    private final FragmentActivity fragmentActivity;
    /**
     * Set by callers; when true the NO_ACCOUNTS_PERMISSION case shows the always-denied snackbar
     * instead of offering a new permission request.
     */
    public boolean noAccountsPermissionsDontAskAgain = false;
    /**
     * Holds the snackbar built for the missing-permission case so callers can reach it; it is not
     * assigned in the other cases, and PermissionHelper may return null for it.
     */
    public Snackbar snackbar;
    /**
     * Null until checkGoogleAccountStatus assigns it; checkStatus switches on it.
     */
    private ReturnDeviceFragmentBase.ReturnState currentViewState = null;

    public CheckGoogleAccounts(Context context, FragmentActivity fragmentActivity) {

        this.context = context;
        this.fragmentActivity = fragmentActivity;
        fcSettings = new FaultCheckSettings(context);

    }

    /**
     * Signed-out reporting in this method happens only when the current feature from
     * SettingsAdapter equals the fault check card title, compared ignoring case.
     */
    private void checkStatus() {

        String currentFeature;

        switch (currentViewState) {
            case GOOGLE_NOT_SIGNED_OUT:

                currentFeature = new SettingsAdapter(context).getCurrentFeature();
                if (currentFeature.equalsIgnoreCase(context.getString(R.string.fault_check__card_title))) {
                    sendGoogleSignedOutStatus();
                }
                break;

            case NO_ACCOUNTS_PERMISSION:

                if (noAccountsPermissionsDontAskAgain) {

                    // The user has blocked the prompt, so only PermissionHelper's snackbar is
                    // shown, and a tap anywhere on its view dismisses it.
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(fragmentActivity, UserPermission.CONTACTS);
                    if (null != snackbar) {
                        snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
                        snackbar.getView().setOnClickListener(v -> snackbar.dismiss());
                    }
                } else {

                    snackbar = SnackBarProvider.createSnackBar(fragmentActivity.findViewById(android.R.id.content), context.getString(R.string.common__accounts_auth_title), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));

                    // Allows up to five lines of message text; the view lookup is null-checked
                    // before use.
                    TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    if (textView != null) {
                        textView.setMaxLines(5);
                    }
                    snackbar.setAction(fragmentActivity.getString(com.fenvilix.R.string.common__ok_upper),

                            v -> {
                                // Checks again at tap time because the indefinite snackbar can
                                // stay up while the permission gets granted elsewhere.
                                if (!PermissionHelper.hasPermission(context, UserPermission.CONTACTS)) {
                                    PermissionHelper.requestPermissions(fragmentActivity, new UserPermission[]{UserPermission.CONTACTS});
                                }

                            }).show();
                }

                break;
            case GOOGLE_ACCOUNT_ACCESS:
                currentFeature = new SettingsAdapter(context).getCurrentFeature();
                if (currentFeature.equalsIgnoreCase(context.getString(R.string.fault_check__card_title))) {
                    sendGoogleSignedOutStatus();
                }
                // The signed-in event is sent whatever the current feature is, followed by the FF
                // or NFF variant depending on faultFound().
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULT_GOOGLE_SIGNED_IN);
                if (new FaultCheckSettings(context).faultFound()) {
                    HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_FF_GOOGLE_SIGNED_IN);
                } else {
                    HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_NFF_GOOGLE_SIGNED_IN);

                }
                break;
        }

    }


    /**
     * Not signed out gives GOOGLE_NOT_SIGNED_OUT with CONTACTS permission and
     * NO_ACCOUNTS_PERMISSION without it. Signed out gives GOOGLE_ACCOUNT_ACCESS both on O and
     * later with the account check incomplete and in every other case.
     */
    public void checkGoogleAccountStatus() {

        if (!UsageSummaryManager.isGoogleSignedOut(context)) {
            if (PermissionHelper.hasPermission(context, UserPermission.CONTACTS)) {
                currentViewState = ReturnDeviceFragmentBase.ReturnState.GOOGLE_NOT_SIGNED_OUT;
            } else {
                currentViewState = ReturnDeviceFragmentBase.ReturnState.NO_ACCOUNTS_PERMISSION;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !new DiagnosticsSettingsAdapter(context).oreoAccountCheckComplete()) {
            currentViewState = ReturnDeviceFragmentBase.ReturnState.GOOGLE_ACCOUNT_ACCESS;
        } else {
            currentViewState = ReturnDeviceFragmentBase.ReturnState.GOOGLE_ACCOUNT_ACCESS;
        }
        checkStatus();

    }

    /**
     * On O and later the check runs asynchronously against the activity and reporting waits for
     * onSuccess; below O the signed-out status is reported straight away when fault check is the
     * current feature.
     */
    public void initiateOreoAccountCheck() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Run a new Google account check
            GoogleAccountCheck.startCheck(fragmentActivity,
                    new GoogleAccountCheck.CheckHandler() {
                        @Override
                        public void onSuccess() {
                            // Stores that the check finished, which checkGoogleAccountStatus reads
                            // through oreoAccountCheckComplete.
                            new DiagnosticsSettingsAdapter(context).setOreoAccountCheckComplete(true);
                            String currentFeature = new SettingsAdapter(context).getCurrentFeature();
                            if (currentFeature.equalsIgnoreCase(context.getString(R.string.fault_check__card_title))) {
                                sendGoogleSignedOutStatus();
                            }
                        }

                        @Override
                        public void onFailure() {
                            Timber.e("Google auth check failed");
                        }

                        @Override
                        public void onRecoverableException(UserRecoverableAuthException e) {
                            Timber.d("GoogleAccountCheck onRecoverableException().");
                            // Opens the recovery screen from the exception; its outcome returns to
                            // the activity under GOOGLE_AUTH_REQUEST_CODE, not to this handler.
                            fragmentActivity.startActivityForResult(e.getIntent(), GOOGLE_AUTH_REQUEST_CODE);
                        }
                    });
        } else {
            String currentFeature = new SettingsAdapter(context).getCurrentFeature();
            if (currentFeature.equalsIgnoreCase(context.getString(R.string.fault_check__card_title))) {
                sendGoogleSignedOutStatus();
            }
        }
    }

    /**
     * Sends account-signed-out-before and account-signed-out-after. When signed out, "after" is
     * TRUE, and "before" is TRUE only while the first-time flag is set, which is then cleared. For
     * example, the first call sends TRUE/TRUE and later calls send FALSE/TRUE. When not signed
     * out, both are FALSE and the flag is left unchanged.
     */
    public void sendGoogleSignedOutStatus() {
        if (UsageSummaryManager.isGoogleSignedOut(context)) {

            if (fcSettings.isFirstTimeInCallCentreScreen()) {

                // Cleared before sending so every later signed-out call reports FALSE for
                // "before".
                fcSettings.setFirstTimeInCallCentreScreen(false);

                new FaultCheckReportEventWS(context).sendEvent("account-signed-out-before", TRUE);
            } else {
                new FaultCheckReportEventWS(context).sendEvent("account-signed-out-before", FALSE);
            }

            new FaultCheckReportEventWS(context).sendEvent("account-signed-out-after", TRUE);
        } else {
            new FaultCheckReportEventWS(context).sendEvent("account-signed-out-before", FALSE);
            new FaultCheckReportEventWS(context).sendEvent("account-signed-out-after", FALSE);
        }


    }

}
