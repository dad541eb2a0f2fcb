/*
 * Shows the device-return screen that ends a fault check. It checks whether the device is signed
 * out of Google and, on Android 8.0 and later, whether the account access check has finished. It
 * then either reveals the return reference code or asks the user to sign out or grant contacts
 * permission. isDeviceReadyForReturn stores a ReturnState in currentViewState, showReturnUI fills
 * in the code and expiry and may switch the state to EXPIRED, and updateUI renders whatever state
 * is current. reEvaluateState runs on each resume and selection, so coming back from system
 * settings or a permission prompt re-checks the device. Subclasses supply the layout, texts and
 * analytics events.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.plays.ExpiredReturnPlay;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCheckReportEventWS;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultServicesController;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.GoogleAccountCheck;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jaltaria.tracking.HealthEventSender;
import jaltaria.evaluation.LeasePrefs;

import timber.log.Timber;

/**
 * Abstract so each return flavour provides its own layout, strings and events through the six
 * abstract getters at the end. onCreateView is final, so the view setup order stays fixed for
 * every subclass.
 */
public abstract class ReturnDeviceFragmentBase extends PlayerBaseFragment {

    /**
     * Ties the Google auth prompt started in onRecoverableException to its branch in
     * onActivityResult; results with any other request code are ignored there.
     */
    private static final int GOOGLE_AUTH_REQUEST_CODE = 202;
    /**
     * String values sent with the account-signed-out report events.
     */
    private static final String TRUE = "TRUE";
    private static final String FALSE = "FALSE";

    private View view;
    private TextView referenceCode;
    private TextView returnValidUntil;
    private TextView returnInstructionsBodyText;
    private AppCompatImageView iconView;
    private AppCompatButton settingsButton;
    private AppCompatButton callButton;
    private AppCompatButton reviewSummaryText;
    private Snackbar snackbar;

    /**
     * Set once any permission in a permission result is found not granted, and never reset, so for
     * the rest of this fragment instance NO_ACCOUNTS_PERMISSION shows the always-denied snackbar
     * instead of asking again.
     */
    private boolean noAccountsPermissionsDontAskAgain = false;
    /**
     * Null until first evaluated. updateUI switches on it, so one of the state-setting paths must
     * run before updateUI.
     */
    private ReturnState currentViewState = null;
    /**
     * Read from FaultCheckSettings in onCreateView; it decides whether account-signed-out-before
     * is reported as TRUE.
     */
    private boolean firstTimeInReturnScreen = true;

    /**
     * RETURN_RETRIEVED reveals the code and EXPIRED replaces the screen with the expired play. The
     * other three ask the user to sign out, grant contacts access, or finish the account access
     * check.
     */
    public enum ReturnState {
        RETURN_RETRIEVED, GOOGLE_NOT_SIGNED_OUT, EXPIRED, NO_ACCOUNTS_PERMISSION, GOOGLE_ACCOUNT_ACCESS
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain every id looked up in wireViews: icon, titleTextView,
        // referenceTextView, returnValidUntil, bodyTextView, settingsButton, callButton and
        // reviewSummaryText.
        view = inflater.inflate(getReturnScreenLayout(), container, false);
        wireViews();

        // The flag is read before it is cleared, so this instance keeps true on the first visit
        // while every later creation reads false.
        firstTimeInReturnScreen = new FaultCheckSettings(context).getFirstTimeInReturnScreen();
        if (firstTimeInReturnScreen) {
            new FaultCheckSettings(context).setFirstTimeInReturnScreen(false);
            // On the first visit the signed-out status is reported here only if contacts
            // permission is already held; otherwise it is reported later from the account check
            // paths.
            if (PermissionHelper.hasPermission(context, UserPermission.CONTACTS)){
                sendGoogleSignedOutStatus();
            }
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each permission is re-checked against its live grant state rather than grantResults. Any
        // denied one sets the don't-ask-again flag, and each granted one starts the account check.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                noAccountsPermissionsDontAskAgain = true;
            } else {
                // permission already granted. Initiate the account evaluation.
                initiateOreoAccountCheck();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK the account check runs again. On cancel the completion flag is stored as false, so
        // a signed-out device on 8.0+ stays in GOOGLE_ACCOUNT_ACCESS.
        if (requestCode == GOOGLE_AUTH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("User accepted Play Services Auth Request.");
                initiateOreoAccountCheck();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Timber.w("User Cancelled Play Services Auth Request.");
                // User has not granted access to the Google Account
                DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
                settingsAdapter.setOreoAccountCheckComplete(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluating on every resume picks up changes made outside the app, such as signing out
        // in the system account settings opened by showAccountSettings.
        reEvaluateState();
    }

    @Override
    public void selected() {
        // The IMEI-complete event is sent on each selection, before the base class handles it.
        // onResume is then called directly, so selecting the page always re-evaluates the state.
        HealthEventSender.sendEvent(context, getFaultCheckIMEIEvent());
        super.selected();
        onResume();
    }

    @Override
    public void unSelected() {
        super.unSelected();
        // snackbar is only assigned in the NO_ACCOUNTS_PERMISSION branch of updateUI, so it can
        // still be null here.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Hides the reference code, expiry and settings button. updateUI calls this first, so each
     * state starts from the same hidden baseline and shows only its own views.
     */
    private void hideAll() {
        referenceCode.setVisibility(View.GONE);
        returnValidUntil.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDateToLocale(long expiryTime) {
        // A default SimpleDateFormat yields the locale's short date-time pattern. That pattern is
        // reused with the default locale and time zone, so the expiry in epoch milliseconds shows
        // as local time.
        String pattern = new SimpleDateFormat().toLocalizedPattern();
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(expiryTime));
    }

    private void showDialogConfirm() {

        // Opened from the settings button on phones the vendor check flags. Yes accepts the user's
        // word that they signed out and moves on to the return code; No leaves the screen
        // unchanged.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle(getString(R.string.health_checker__huawei_sign_out))
                .setMessage(getString(R.string.health_checker__huawei_sign_out_explanation))
                .setPositiveButton(getString(R.string.common__yes), (dialog, which) -> {
                    dialog.dismiss();
                    // showReturnUI may switch the state to EXPIRED, so the following updateUI
                    // either reveals the code or opens the expired play.
                    requireActivity().runOnUiThread(() -> {
                        currentViewState = ReturnState.RETURN_RETRIEVED;
                        showReturnUI();
                        updateUI();
                    });

                }).setNegativeButton(getString(R.string.common__no), (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    private void showAccountSettings() {
        // Opens the system sync/account settings so the user can remove the Google account;
        // onResume re-checks when they come back.
        final Intent accountSettingsIntent = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
        startActivity(accountSettingsIntent);
    }

    /*
     * On Android 8.0 and higher, the Google account access check has to complete before the return can proceed.
     */
    private void initiateOreoAccountCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GoogleAccountCheck.startCheck(getActivity(), new GoogleAccountCheck.CheckHandler() {
                @Override
                public void onSuccess() {
                    // Completion is stored before reEvaluateState, so isDeviceReadyForReturn sees
                    // it and can reach RETURN_RETRIEVED.
                    DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
                    settingsAdapter.setOreoAccountCheckComplete(true);
                    sendGoogleSignedOutStatus();
                    reEvaluateState();
                }

                @Override
                public void onFailure() {
                    // On other phones a failure changes nothing, so the screen keeps asking for
                    // account access.
                    if(HuaweiServicesCheck.isHuaweiPhone(context)){
                        currentViewState = ReturnState.RETURN_RETRIEVED;
                        showReturnUI();
                        updateUI();
                    }
                }

                @Override
                public void onRecoverableException(UserRecoverableAuthException ex) {
                    // The prompt's result comes back to onActivityResult under
                    // GOOGLE_AUTH_REQUEST_CODE.
                    Timber.d("GoogleAccountCheck onRecoverableException().");
                    // This call will invoke a Google API prompt for the user to allow Account access.
                    startActivityForResult(ex.getIntent(), GOOGLE_AUTH_REQUEST_CODE);
                }
            });
        } else {
            // Below Android 8.0 there is no account access check, so the status is reported
            // straight away.
            sendGoogleSignedOutStatus();
        }
    }

    /*
     * Reports whether the device was signed out of Google before entering this screen for the first time
     * and whether it is signed out now.
     */
    private void sendGoogleSignedOutStatus (){
        // Three outcomes. Signed out on the first visit sends before=TRUE and after=TRUE. Signed
        // out on a later visit sends before=FALSE and after=TRUE. Still signed in sends FALSE for
        // both.
        if(UsageSummaryManager.isGoogleSignedOut(context)){
            if(firstTimeInReturnScreen) {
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

    private void wireViews() {
        iconView = view.findViewById(R.id.icon);
        TextView titleText = view.findViewById(R.id.titleTextView);
        // The title comes from the subclass and is set only here.
        titleText.setText(getTitle());

        referenceCode = view.findViewById(R.id.referenceTextView);
        returnValidUntil = view.findViewById(R.id.returnValidUntil);

        returnInstructionsBodyText = view.findViewById(R.id.bodyTextView);
        // The body starts with the subclass's accounts message. updateUI later replaces it with
        // the sign-out explanation or the return instructions.
        returnInstructionsBodyText.setText(getGoogleAccountsMessage());
        settingsButton = view.findViewById(R.id.settingsButton);

        // On vendor-flagged phones the settings button reads as a self-confirmation, matching the
        // confirm dialog it opens in updateUI.
        if(HuaweiServicesCheck.isHuaweiPhone(context)) {
            settingsButton.setText(context.getResources().getString(R.string.common__i_am_logged_out));
        }
        callButton = view.findViewById(R.id.callButton);
        reviewSummaryText = view.findViewById(R.id.reviewSummaryText);

        // Without the isUsdkEnabled lease flag, this builds a one-part portrait play for
        // FaultResultsFragment with SHOW_RESULTS set and the fault service extension. With the
        // flag, it clears the from-results setting and replaces the screen with the common SDK
        // test flow.
        reviewSummaryText.setOnClickListener(view -> {
            if (!LeasePrefs.getBoolean2(context, "isUsdkEnabled")) {
                PlayBuilder playBuilder = new PlayBuilder();
                PartBuilder partBuilder = PartBuilder.Builder()
                        .fragment(FaultResultsFragment.class, "FaultResults")
                        .title(new SettingsAdapter(context).getAppName())
                        .param("SHOW_RESULTS", true)
                        .actionBarBack(true)
                        .orientation(Orientation.Portrait);
                playBuilder.addPart(partBuilder.build());
                Play play = playBuilder.addExtension(FaultServicesController.FaultServiceExt.class).build();
                getPlayer().nav().backStack(false).replace(play);
            } else {
                new FaultCheckSettings(context).setIsFromResults(false);
                getPlayer().nav().backStack(false).replace(new CommonSdkTestsFlow().getPlay(context, true, null));
            }
        });
        // Every optional view starts hidden; updateUI decides what to show.
        hideAll();
    }

    private void setCallCenterViews() {
        if (callButton != null) {

            String callNumber;
            // The number comes from fault check settings when the showProvidersForFaultCheck
            // resource is true, and from the hub settings otherwise.
            if (context.getResources().getBoolean(R.bool.showProvidersForFaultCheck)) {
                callNumber = new FaultCheckSettings(context).getCallCentreNumber();
            } else {
                callNumber = Hub.getSettings(context).getCallCentreNo();
            }

            // The call button is hidden when this screen was invoked by Fault Check.
            if (callNumber != null &&
                    !TextUtils.isEmpty(callNumber) &&
                    (requireArguments().isEmpty() || !getArguments().containsKey("INVOKED_BY_FAULT_CHECK"))
            ) {
                // Copied into a final local so the click listener can capture it.
                final String number = callNumber;
                callButton.setText(callNumber);
                callButton.setVisibility(View.VISIBLE);
                callButton.setOnClickListener(v -> {
                    if (TextUtils.isEmpty(number)) {
                        getPlayer().nav().goNext();
                    } else {
                        // ACTION_DIAL only opens the dialler with the number filled in, so no call
                        // permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + number));
                        requireActivity().startActivity(intent);
                    }
                });
            } else {
                callButton.setVisibility(View.GONE);
            }
        }

    }

    private void showReturnInstructionsBody(String s) {
        // Blank text hides the view instead of leaving an empty gap; for example "  " trims to ""
        // and is hidden.
        if (s.trim().equalsIgnoreCase("")) {
            returnInstructionsBodyText.setText("");
            returnInstructionsBodyText.setVisibility(View.GONE);
        } else {
            returnInstructionsBodyText.setText(s);
            returnInstructionsBodyText.setVisibility(View.VISIBLE);
        }
    }

    private void showReturnUI() {
        FaultCheckSettings settings = new FaultCheckSettings(context);
        referenceCode.setText(settings.getReturnCode());
        returnValidUntil.setText(String.format(context.getString(R.string.health_checker__valid_until), formatDateToLocale(settings.getReturnExpiryDate())));
        currentViewState = ReturnState.RETURN_RETRIEVED;
        // The state is reset to RETURN_RETRIEVED and switched to EXPIRED only when the clock is
        // strictly past the stored expiry. For example, an expiry of 1000 with a clock at 1001
        // gives EXPIRED, while equal times still count as valid.
        if (System.currentTimeMillis() > settings.getReturnExpiryDate()) {
            currentViewState = ReturnState.EXPIRED;
        }
    }

    private void showReturnCode() {

        // The progress overlay stays up for a one-second CountDownTimer before the code is
        // revealed. The timer is created from a main-looper post because CountDownTimer needs a
        // looper on the creating thread.
        ProgressBar.add(getActivity());

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // no-op
                    }

                    @Override
                    public void onFinish() {
                        ProgressBar.remove();
                        // The overlay is removed before the isAdded check, so it does not stay up
                        // if the fragment is detached during the delay.
                        if (!isAdded()) {
                            return;
                        }
                        FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);

                        HealthEventSender.sendEvent(context, getCodeShownEvent());
                        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULT_PIN_PATTERN_DISABLED);
                        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULT_GOOGLE_SIGNED_OUT);
                        // The icon is the return circle when a fault was found and the positive
                        // icon otherwise.
                        if (faultCheckSettings.faultFound()) {
                            iconView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_device_return_circle));
                        } else {
                            iconView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_generic_positive));
                        }

                        // Call-centre builds only set up the call views. In other builds, a home
                        // channel hides the summary link and the expiry, and any other channel
                        // shows both along with the call views.
                        if (getResources().getBoolean(R.bool.isCallCentreFlow)) {
                            setCallCenterViews();
                        } else {
                            if (faultCheckSettings.getFaultCheckChannelType().equalsIgnoreCase("home")) {
                                reviewSummaryText.setVisibility(View.GONE);
                                returnValidUntil.setVisibility(View.GONE);
                            } else {
                                reviewSummaryText.setVisibility(View.VISIBLE);
                                returnValidUntil.setVisibility(View.VISIBLE);
                                setCallCenterViews();
                            }
                        }
                        // The instructions are replaced whatever the channel, and the reference
                        // code is made visible last.
                        returnInstructionsBodyText.setText(getReturnInstructionsBodyText());
                        referenceCode.setVisibility(View.VISIBLE);
                    }
                }.start());
    }

    // Checks if the device is able to be returned and displays the code on the screen if able.
    public boolean isDeviceReadyForReturn(){
    // If the device is Google signed-in, the UI will display the google account required message to the user.
    if (!UsageSummaryManager.isGoogleSignedOut(context)) {
        // A signed-in device gets GOOGLE_NOT_SIGNED_OUT when contacts permission is held, and
        // NO_ACCOUNTS_PERMISSION otherwise.
        if (PermissionHelper.hasPermission(context, UserPermission.CONTACTS)) {
            currentViewState = ReturnState.GOOGLE_NOT_SIGNED_OUT;
        } else {
            currentViewState = ReturnState.NO_ACCOUNTS_PERMISSION;
        }
        return false;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        /*
         * Google account is signed out; on 8.0 and greater the account access check must also be complete.
         */
        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
        // This check applies only on 8.0+; below that, a signed-out device goes straight to
        // RETURN_RETRIEVED.
        if (!settingsAdapter.oreoAccountCheckComplete()) {
            currentViewState = ReturnState.GOOGLE_ACCOUNT_ACCESS;
            return false;
        }
    }
    // showReturnUI may still change this to EXPIRED.
    currentViewState = ReturnState.RETURN_RETRIEVED;
    return true;
}

    /**
     * Called on resume, on selection and after a successful account check. When ready, the code is
     * built only while the page is selected, so a ready but unselected page is left as it is. When
     * not ready, updateUI shows the prompt for the state just set.
     */
    public void reEvaluateState() {
       if(isDeviceReadyForReturn()){
           if(this.isSelected()){
               showReturnUI();
               updateUI();
           }
       } else {
           updateUI();
       }
    }

    private void updateUI() {
        // Callbacks such as the account check or the dialog can arrive after detachment; this
        // guard keeps the view and player calls below from running then.
        if (!isAdded()) {
            return;
        }
        hideAll();
        switch (currentViewState) {
            case EXPIRED:
                // An expired return leaves this screen for the expired play instead of showing any
                // views.
                getPlayer().nav().replace(new ExpiredReturnPlay().getPlay(context));
                break;
            case RETURN_RETRIEVED:
                // account-signed-out-after is reported as TRUE each time the code is shown.
                new FaultCheckReportEventWS(context).sendEvent("account-signed-out-after", TRUE);
                showReturnCode();
                break;
            case NO_ACCOUNTS_PERMISSION:
                iconView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_device_return_circle));
                reviewSummaryText.setVisibility(View.GONE);
                // After a permanent denial, the helper's always-denied snackbar is used and may be
                // null. Otherwise an indefinite snackbar explains the need, and its OK action
                // requests contacts access only if it is still missing.
                if (noAccountsPermissionsDontAskAgain) {
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(this.getActivity(), UserPermission.CONTACTS);
                    if (snackbar != null) {
                        snackbar.setActionTextColor(context.getResources().getColor(com.fenvilix.healthchecker.R.color.snackbar_action_text_color));
                        snackbar.getView().setOnClickListener(view -> snackbar.dismiss());
                    }
                } else {

                    snackbar = SnackBarProvider.createSnackBar(requireActivity().findViewById(android.R.id.content),
                            getString(R.string.trade_in__accounts_auth_title), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(context.getResources().getColor(com.fenvilix.healthchecker.R.color.snackbar_action_text_color));
                    TextView snackbarTextView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    if (snackbarTextView != null) {
                        snackbarTextView.setMaxLines(5);  // Set the maximum number of lines
                    }
                    snackbar.setAction(this.requireActivity().getString(com.fenvilix.R.string.common__ok_upper), view -> {
                        if (!PermissionHelper.hasPermission(context, UserPermission.CONTACTS)) {
                            PermissionHelper.requestPermissions(this.getActivity(), new UserPermission[]{UserPermission.CONTACTS});
                        }
                    });

                    snackbar
                            .show();
                }
                break;
            // Both sign-in prompts share this view. The settings button opens the confirm dialog
            // on vendor-flagged phones, the account settings while still signed in, or reruns the
            // account check when only access is missing.
            case GOOGLE_NOT_SIGNED_OUT:
            case GOOGLE_ACCOUNT_ACCESS:
                    iconView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_device_return_circle));
                    reviewSummaryText.setVisibility(View.GONE);
                    int textId = R.string.fault_check__google_sign_out_explanation;

                    if(HuaweiServicesCheck.isHuaweiPhone(context)) {
                        textId = R.string.fault_check__huawei_sign_out_explanation;
                    }

                    new FaultCheckReportEventWS(context).sendEvent("account-signed-out-after", FALSE);
                    showReturnInstructionsBody(context.getString(textId));
                    settingsButton.setVisibility(View.VISIBLE);

                    settingsButton.setOnClickListener(view -> {
                        if(HuaweiServicesCheck.isHuaweiPhone(context)) {
                            showDialogConfirm();
                        } else {
                            // The state is read at click time, so a later re-evaluation changes
                            // what the button does.
                            if(currentViewState == ReturnState.GOOGLE_NOT_SIGNED_OUT){
                                showAccountSettings();
                            } else {
                                initiateOreoAccountCheck();
                            }

                        }
                    });
                    // Signed-in analytics are sent each time this state is rendered, so once per
                    // resume or selection while it lasts.
                    HealthEventSender.sendEvent(context,HealthAnalyticsEvent.FAULT_GOOGLE_SIGNED_IN);
                    // Add Google Signed In Data for Fault or No Fault found scenarios
                    if (new FaultCheckSettings(context).faultFound()) {
                        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_FF_GOOGLE_SIGNED_IN);
                    } else {
                        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_NFF_GOOGLE_SIGNED_IN);
                    }
                    break;
            default:
        }
    }

    /**
     * Subclass hooks. The layout id is read once in onCreateView, and the string getters are
     * called only while the fragment is attached.
     */
    public abstract int getReturnScreenLayout();
    public abstract String getGoogleAccountsMessage();
    public abstract String getReturnInstructionsBodyText();
    public abstract HealthAnalyticsEvent getFaultCheckIMEIEvent();
    public abstract HealthAnalyticsEvent getCodeShownEvent();
    public abstract String getTitle();

    }
