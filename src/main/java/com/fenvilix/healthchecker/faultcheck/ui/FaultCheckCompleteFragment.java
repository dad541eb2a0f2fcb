/*
 * Shows the result screen at the end of a fault check inside the player and sends the user on to
 * the next step. On resume it either redraws straight away, when a fault report id is saved, or
 * asks ReturnManager for return information; this fragment is the observer, and its success
 * callback also redraws. refreshView picks one of four layouts (no fault, retail, call-centre or
 * dual) from resource flags and from the provider channel saved as JSON in FaultCheckSettings, and
 * each layout first resets the shared widgets through hideViews. getSelectedChannelType fills
 * hasStoreLocatorUrl and storeLocatorUrl, which the layouts then read, so it has to run before
 * them. Buttons launch further plays: the results list, the call-centre return screen, the store
 * locator, the reference-code screen or the recommendations, with device-ID capture first on
 * Android 10 and up unless IMEI gathering is set to skip.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.fenvilix.common.WebView;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.imei.DeviceIDCaptureScene;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.plays.ExpiredReturnPlay;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCheckReportEventWS;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultServicesController;
import com.fenvilix.healthchecker.faultcheck.webservices.ReturnManager;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderList;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.ReturnInfoDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.events.IServiceFailEvent;
import com.fenvilix.healthchecker.feature.RecommendationsFeature;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.List;

import jaltaria.tracking.HealthEventSender;

import retrofit2.Response;

import timber.log.Timber;

/**
 * As a ReturnManager.ReturnInfoObserver this fragment gets the result of the request made in
 * selected() through onSuccessReturnInfoQuery or onFailureReturnInfoQuery; it registers in
 * onCreateView and is removed in onDestroy.
 */
public class FaultCheckCompleteFragment extends PlayerBaseFragment implements ReturnManager.ReturnInfoObserver {

    /**
     * onActivityResult compares against this code for the Google auth result, and results that
     * carry any other request code change nothing there.
     */
    private static final int GOOGLE_AUTH_REQUEST_CODE = 204;
    /**
     * resultsText is a button despite its name, and hideViews hides furtherReviewLinkText as
     * INVISIBLE rather than GONE.
     */
    private AppCompatButton actionButton, callUsButton, findStoreButton, resultsText, resultsButton, furtherReviewLinkText;
    private ConstraintLayout whatNextConstraintLayout;
    private AppCompatImageView iconView;
    private TextView titleText, bodyText, referenceText, assistanceText;
    private FaultCheckSettings fcSettings;
    private String storeLocatorUrl;
    private View view;
    /**
     * Only getSelectedChannelType changes this, and it only ever sets it to true, so a true value
     * stays for the life of the fragment.
     */
    private boolean hasStoreLocatorUrl = false;
    /**
     * Created in onCreateView; onPause, onRequestPermissionsResult and refreshView all use it, so
     * they assume onCreateView has already run.
     */
    private CheckGoogleAccounts checkGoogleAccounts;
    private LinearLayout buttonsLayout;

    //Get the currently selected channel type from the saved list of fault check providers
    //Check for a storeLocatorUrl
    private String getSelectedChannelType(String faultCheckProviderName) {
        // The provider list is kept as a JSON string and parsed again on each call, and only the
        // first channel of the matching provider is read.
        String faultCheckProviders = fcSettings.getFaultCheckProviders();
        Gson gson = new Gson();
        FCProviderList fcProvidersList = gson.fromJson(faultCheckProviders, FCProviderList.class);

        List<FCProviderDTO> fcProviders = fcProvidersList.getData();
        if (fcProviders != null) {
            for (FCProviderDTO fcProviderDTO : fcProviders) {
                // Names match ignoring case, so "Store" matches "STORE", and the first match
                // decides the result and ends the loop.
                if (fcProviderDTO.getName().equalsIgnoreCase(faultCheckProviderName)) {

                    // The null test plus TextUtils.isEmpty skips both a missing and an empty URL,
                    // and a URL that is found is kept in fields for the retail and dual layouts.
                    if (fcProviderDTO.getChannels().get(0).getStoreLocatorUrl() != null && !TextUtils.isEmpty(fcProviderDTO.getChannels().get(0).getStoreLocatorUrl())) {
                        hasStoreLocatorUrl = true;
                        storeLocatorUrl = fcProviderDTO.getChannels().get(0).getStoreLocatorUrl();
                    }
                    if (fcProviderDTO.getChannels().get(0).getPhone() != null && !TextUtils.isEmpty(fcProviderDTO.getChannels().get(0).getPhone())) {
                        // Saving the phone number to settings lets refreshView's dual-flow test
                        // see it as the call-centre number.
                        fcSettings.setCallCentreNumber(fcProviderDTO.getChannels().get(0).getPhone());
                    }
                    // The channel type is both saved to settings and returned to the caller.
                    fcSettings.setFaultCheckChannelType(fcProviderDTO.getChannels().get(0).getType());
                    return fcProviderDTO.getChannels().get(0).getType();
                }
            }
        }

        // The empty string means the list had no data or no name matched; refreshView then tries
        // the store-locator and phone test, or else shows the retail view.
        return "";
    }

    /**
     * Resets the shared widgets so that each layout method shows only what it needs; the options
     * link becomes INVISIBLE and keeps its space, while the rest become GONE.
     */
    private void hideViews() {
        resultsButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        referenceText.setVisibility(View.GONE);
        whatNextConstraintLayout.setVisibility(View.GONE);
        furtherReviewLinkText.setVisibility(View.INVISIBLE);
    }

    /**
     * Without the SDK flag this pushes a one-part FaultResultsFragment play, with SHOW_RESULTS
     * set, onto the current player; with the flag it clears the from-results setting and starts
     * the common SDK test flow in a new PlayerActivity.
     */
    private void launchFaultResultsScreen() {
        if (!fcSettings.isUsdkEnabled()) {
            PlayBuilder builder = new PlayBuilder();
            Part part = PartBuilder.Builder()
                    .fragment(FaultResultsFragment.class, "FaultResults")
                    .title(new SettingsAdapter(context).getAppName())
                    .actionBarBack(true)
                    .param("SHOW_RESULTS", true)
                    .orientation(Orientation.Portrait)
                    .build();
            builder.addPart(part);
            builder.addExtension(FaultServicesController.FaultServiceExt.class);
            Play playFaultChecklist = builder.build();
            getPlayer().nav().launch(playFaultChecklist);
        } else {
            new FaultCheckSettings(context).setIsFromResults(false);
            CommonSdkTestsFlow commonSdkTestsFlow = new CommonSdkTestsFlow();
            PlayerActivity.run(context, commonSdkTestsFlow.getPlay(context, true, null));
        }
    }

    private void refreshView() {
        ProgressBar.remove();

        if (new SettingsAdapter(context).isBMPEnabled() || fcSettings.getFaultReportId() != -1) {

            long returnExpiryDate =  fcSettings.getReturnExpiryDate();
            // A negative expiry means none is set; for example, expiry 1000 with a current time of
            // 2000 swaps in ExpiredReturnPlay with backStack(false) and draws nothing here.
            if(returnExpiryDate >= 0 && System.currentTimeMillis() > returnExpiryDate ) {
                getPlayer().nav().backStack(false).replace(new ExpiredReturnPlay().getPlay(context));
                return;
            }

            checkGoogleAccounts.checkGoogleAccountStatus();


            // With no fault found, the provider lookup still runs when providers are enabled, so
            // the channel type and phone number are saved even though the no-fault layout does not
            // read them.
            if (!fcSettings.faultFound()) {
                if (context.getResources().getBoolean(R.bool.showProvidersForFaultCheck)) {
                    getSelectedChannelType(fcSettings.getFaultCheckProviderName());
                }
                setNoFaultView();
            } else {
                // Without providers, the isCallCentreFlow flag chooses between the call-centre and
                // retail layouts; with providers, the saved channel type chooses.
                if (context.getResources().getBoolean(R.bool.showProvidersForFaultCheck) == false && context.getResources().getBoolean(R.bool.isCallCentreFlow)) {
                    setFaultFoundCallCentreView();
                } else if (context.getResources().getBoolean(R.bool.showProvidersForFaultCheck) == false && (context.getResources().getBoolean(R.bool.isCallCentreFlow)) == false) {
                    setFaultFoundRetailView();
                } else if (context.getResources().getBoolean(R.bool.showProvidersForFaultCheck)) {

                    String faultCheckChannelType = getSelectedChannelType(fcSettings.getFaultCheckProviderName());

                    if (faultCheckChannelType.equalsIgnoreCase("retail")) {
                        setFaultFoundRetailView();
                    } else if (faultCheckChannelType.equalsIgnoreCase("home")) {
                        setFaultFoundCallCentreView();
                    } else if (hasStoreLocatorUrl || (fcSettings.getCallCentreNumber() != null && TextUtils.isEmpty(fcSettings.getCallCentreNumber()) == false)) {
                        setFaultFoundDualView();
                    } else {
                        setFaultFoundRetailView();
                    }
                } else {
                    Timber.e("Configuration issue - no valid flow found");
                }
            }
        } else {
            // Neither BMP nor a saved report id, so this step of the play finishes without drawing
            // anything.
            getPlayer().nav().complete();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FaultcheckcompletePlay", "on Create()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fault_check_complete, container, false);

        // Has to exist before onResume, which can reach refreshView and its Google account check.
        checkGoogleAccounts = new CheckGoogleAccounts(context,getActivity());

        // wireViews also creates fcSettings, which onResume reads straight away, so it must run
        // here before the fragment resumes.
        wireViews();

        // Only removes a leftover PROGRESS key from the player's shared scratch pad; nothing else
        // here uses it.
        if (getPlayer().getScratchPad().containsKey("PROGRESS")) {
            Timber.d("show progress");
            getPlayer().getScratchPad().removeKey("PROGRESS");
        }

        try {
            ReturnManager.get(context).registerObserver(this);
        } catch (Exception e) {
            // registration failures are ignored
        }

        Log.d("FaultcheckcompletePlay", "on Create()");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the observer registration in onCreateView.
        ReturnManager.get(context).removeObserver(this);
    }

    @Override
    public void onFailureReturnInfoQuery(Response response) {
        ProgressBar.remove();
        String errorReason = ErrorUtils.getFailureMessage(context, response);
        FaultServicesController.events(context).raiseEvent(IServiceFailEvent.class, errorReason);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here stops the account snackbar from staying on screen once the fragment
        // leaves the foreground.
        if(checkGoogleAccounts.snackbar != null) {
            checkGoogleAccounts.snackbar.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks the live permission state rather than grantResults: each granted permission
        // starts the account check again, so two granted permissions start it twice, and any
        // denied one sets the don't-ask-again flag.
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                checkGoogleAccounts.noAccountsPermissionsDontAskAgain = true;
            } else{
                checkGoogleAccounts.initiateOreoAccountCheck();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the Google auth request
        if (requestCode == GOOGLE_AUTH_REQUEST_CODE) {
            // OK marks the account check complete and reports the signed-out status through a new
            // CheckGoogleAccounts; cancel marks it incomplete; any other result code changes
            // nothing.
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("User accepted Play Services Auth Request.");
                DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
                settingsAdapter.setOreoAccountCheckComplete(true);
                new CheckGoogleAccounts(context,getActivity()).sendGoogleSignedOutStatus();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Timber.w("User Cancelled Play Services Auth Request.");
                DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
                settingsAdapter.setOreoAccountCheckComplete(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved report id (not -1) means the return data is already there, so the screen redraws
        // now; otherwise selected() requests it and the redraw waits for onSuccessReturnInfoQuery.
        if (fcSettings.getFaultReportId() != -1) {
            refreshView();
        } else {
            selected();
        }
    }

    @Override
    public void onSuccessReturnInfoQuery(ReturnInfoDTO result) {
        ProgressBar.remove();
        refreshView();
    }

    @Override
    public void selected() {
        super.selected();
        // Return information is requested only once the fault check is complete, using the saved
        // report id and the diagnostics test session id; the progress overlay stays until one of
        // the ReturnManager callbacks removes it.
        if (fcSettings.isFaultCheckComplete()) {
            ProgressBar.add(getPlayer().getActivity());
            ReturnManager returnRequest = ReturnManager.get(context);
            returnRequest.getReturnInformation(new FaultCheckSettings(context).getFaultReportId(), new DiagnosticsSettingsAdapter(context).getTestSessionId());
        }
    }

    /**
     * Binds the widgets and creates fcSettings, and every later method relies on both being set.
     */
    private void wireViews() {
        fcSettings = new FaultCheckSettings(context);
        actionButton = view.findViewById(R.id.actionButton);
        iconView = view.findViewById(R.id.icon);
        titleText = view.findViewById(R.id.titleTextView);
        bodyText = view.findViewById(R.id.bodyTextView);
        referenceText = view.findViewById(R.id.referenceTextView);
        resultsText = view.findViewById(R.id.reviewSummaryText);
        resultsButton = view.findViewById(R.id.reviewSummaryLinkButton);
        whatNextConstraintLayout = view.findViewById(R.id.whatNextConstraintLayout);
        assistanceText = view.findViewById(R.id.assistanceTextView);
        furtherReviewLinkText = view.findViewById(R.id.furtherReviewLinkText);
        findStoreButton = view.findViewById(R.id.findStoreButton);
        callUsButton = view.findViewById(R.id.callUsButton);
        buttonsLayout = view.findViewById(R.id.buttonsLinearLayout);

        if (resultsText != null) {
            resultsText.setOnClickListener(view -> launchFaultResultsScreen());
        }

        // The options link first logs an analytics event and reports options-link-clicked to the
        // fault-check event service, then moves on.
        furtherReviewLinkText.setOnClickListener(v -> {
            HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_UNSELLABLE_OPTIONS);
            FaultCheckReportEventWS eventMethod = new FaultCheckReportEventWS(context);
            eventMethod.sendEvent("options-link-clicked", "TRUE");

            SettingsAdapter settingsAdapter = new SettingsAdapter(context);
            // On Android 10 (API 29) and later, unless IMEI gathering is set to skip, a saved
            // device identifier is required; if none is saved, device-ID capture is launched and
            // further review waits for a later tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !settingsAdapter.gatherImeiType().equalsIgnoreCase("skip_imei_gathering")) {
                if (TextUtils.isEmpty(DeviceUtils.getSavedDeviceIdentifier(context))) {
                    getPlayer().nav().launch(DeviceIDCaptureScene.get().getPlay(context));
                    return;
                } else {
                    setFurtherReviewPlay();
                }
            } else {
                setFurtherReviewPlay();
            }


        });
    }

    /**
     * Both the call-centre and dual layouts use this to open the call-centre return screen in the
     * current player with the fault service extension.
     */
    private void setCallCentrePlay() {
        PlayBuilder builder = new PlayBuilder();
        Part part = PartBuilder.Builder()
                .fragment(FaultFoundCallCentreFragment.class, "FaultFoundCallCentre")
                .title(new SettingsAdapter(context).getAppName())
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .build();
        builder.addPart(part);
        builder.addExtension(FaultServicesController.FaultServiceExt.class);
        Play faultFoundCallCentre = builder.build();
        getPlayer().nav().launch(faultFoundCallCentre);
    }

    /**
     * Home layout: a single Continue button leads to the call-centre play, the what-next area and
     * the button row stay hidden, and the options link stays invisible from hideViews.
     */
    private void setFaultFoundCallCentreView() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULT_FOUND);
        hideViews();

        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_device_return_circle);
        }
        if (titleText != null) {
            titleText.setText(getString(R.string.fault_check__tests_complete));
        }
        if (bodyText != null) {
            bodyText.setText(getResources().getString(R.string.fault_check__fault_found_retail_subtitle));
        }
        if (whatNextConstraintLayout != null) {
            whatNextConstraintLayout.setVisibility(View.GONE);
        }
        if (assistanceText != null) {
            assistanceText.setText(getString(R.string.fault_check__home_flow_description));
        }
        if (actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.common__continue));
            actionButton.setOnClickListener(v -> setCallCentrePlay());
        }
        if (buttonsLayout != null) {
            buttonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dual layout: it shows call-us, and find-store only when a store locator URL was found; its
     * store page gets an extra true flag that the retail layout leaves out, and the options link
     * is shown.
     */
    private void setFaultFoundDualView() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULT_FOUND);
        hideViews();

        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_device_return_circle);
        }
        if (titleText != null) {
            titleText.setText(getString(R.string.fault_check__tests_complete));
        }
        if (bodyText != null) {
            bodyText.setText(getResources().getString(R.string.fault_check__fault_found_retail_subtitle));
        }
        if (assistanceText != null) {
            assistanceText.setText(getString(R.string.fault_check__dual_flow_description));
        }
        if (callUsButton != null) {
            callUsButton.setText(getString(R.string.fault_check__call_us));
            callUsButton.setOnClickListener(v -> setCallCentrePlay());
        }

        if (whatNextConstraintLayout != null) {
            whatNextConstraintLayout.setVisibility(View.VISIBLE);
            callUsButton.setVisibility(View.VISIBLE);
            if (buttonsLayout != null) {
                buttonsLayout.setVisibility(View.VISIBLE);
            }
            // hasStoreLocatorUrl comes from earlier getSelectedChannelType calls.
            if (hasStoreLocatorUrl) {
                findStoreButton.setVisibility(View.VISIBLE);
                findStoreButton.setOnClickListener(v -> {
                    SettingsAdapter settings = new SettingsAdapter(context);
                    PlayerActivity.run(context, WebView.getPlay(settings.getAppName(), storeLocatorUrl, true));
                });
            } else {
                findStoreButton.setVisibility(View.GONE);
            }
        }

        furtherReviewLinkText.setVisibility(View.VISIBLE);
    }

    /**
     * Retail layout: with a store locator URL it shows the what-next area with find-store only,
     * and without one it shows the results button in place of the results link.
     */
    private void setFaultFoundRetailView() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULT_FOUND);
        hideViews();

        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_device_return_circle);
        }
        if (titleText != null) {
            titleText.setText(getString(R.string.fault_check__tests_complete));
        }
        if (bodyText != null) {
            bodyText.setText(getResources().getString(R.string.fault_check__fault_found_retail_subtitle));
        }

        if (hasStoreLocatorUrl) {
            whatNextConstraintLayout.setVisibility(View.VISIBLE);
            if (buttonsLayout != null) {
                buttonsLayout.setVisibility(View.VISIBLE);
            }
            assistanceText.setText(getString(R.string.fault_check__retail_flow_description));
            callUsButton.setVisibility(View.GONE);
            findStoreButton.setOnClickListener(v -> {
                SettingsAdapter settings = new SettingsAdapter(context);
                PlayerActivity.run(context, WebView.getPlay(settings.getAppName(), storeLocatorUrl));
            });
        }else {
            resultsButton.setVisibility(View.VISIBLE);
            resultsText.setVisibility(View.GONE);

            resultsButton.setOnClickListener(view -> {
                launchFaultResultsScreen();
            });
        }

        furtherReviewLinkText.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a one-part, no-back-stack play for the reference-code screen and runs it in a new
     * PlayerActivity; a found fault picks the RA fragment, and otherwise the HC fragment is used.
     */
    private void setFurtherReviewPlay() {
        // A new FaultCheckSettings hides the field of the same name here, and the fault flag is
        // read from it.
        FaultCheckSettings fcSettings = new FaultCheckSettings(context);
        PlayBuilder builder = new PlayBuilder();

        if (fcSettings.faultFound()) {
            Part returnDeviceFrag = PartBuilder.Builder()
                    .name("GET_RA_REF")
                    .title(new SettingsAdapter(context).getAppName())
                    .fragment(ReturnDevice_RA_Fragment.class, RecommendationsFeature.ID + "/" + "RecommendationGetRARef")
                    .param("INVOKED_BY_FAULT_CHECK", true)
                    .actionBarBack(true)
                    .backStack(false)
                    .orientation(Orientation.Portrait)
                    .build();
            builder.addPart(returnDeviceFrag);

        } else {
            Part returnDeviceFrag = PartBuilder.Builder()
                    .name("GET_HC_REF")
                    .title(new SettingsAdapter(context).getAppName())
                    .fragment(ReturnDevice_HC_Fragment.class, RecommendationsFeature.ID + "/" + "RecommendationGetHCRef")
                    .param("INVOKED_BY_FAULT_CHECK", true)
                    .actionBarBack(true)
                    .backStack(false)
                    .orientation(Orientation.Portrait)
                    .build();

            builder.addPart(returnDeviceFrag);
        }

        Play ReturnToRetailerPlay = builder.build();
        PlayerActivity.run(context, ReturnToRetailerPlay);
    }

    /**
     * No-fault layout: a green tick, a recommendations button, the results link and, if enabled,
     * the reference code.
     */
    private void setNoFaultView() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.NO_FAULT_FOUND);
        hideViews();
        // Whether the reference line shows depends on a resource flag; the return code goes into
        // the format string, and MarkdownParser renders the result with the primary colour.
        if (context.getResources().getBoolean(R.bool.shouldShowReferenceWhenNoFault) && referenceText != null) {
            int colorPrimary = ResourcesCompat.getColor(context.getResources(), R.color.primary_color, null);
            referenceText.setVisibility(View.VISIBLE);
            String text = String.format(context.getString(R.string.fault_check__no_fault_found_ref_code), fcSettings.getReturnCode());


            MarkdownParser mParser = new MarkdownParser();
            referenceText.setText(mParser.getSpannable(context, text, colorPrimary));
        }

        if (actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.fault_check__view_recommendations);
            actionButton.setOnClickListener(v -> {
                SettingsAdapter settingsAdapter = new SettingsAdapter(context);
                // Uses the same device-identifier gate as the options link: on Android 10 and up
                // without skip, a missing identifier launches capture in place of the
                // recommendations.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !settingsAdapter.gatherImeiType().equalsIgnoreCase("skip_imei_gathering")) {
                    if (TextUtils.isEmpty(DeviceUtils.getSavedDeviceIdentifier(context))) {
                        getPlayer().nav().launch(DeviceIDCaptureScene.get().getPlay(context));
                        return;
                    } else {
                        Hub.getInstance(context).launch(RecommendationsFeature.ID, "INVOKED_BY_FAULT_CHECK");
                    }
                } else {
                    Hub.getInstance(context).launch(RecommendationsFeature.ID, "INVOKED_BY_FAULT_CHECK");
                }
            });
        }

        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_tick_green_130);
        }
        if (titleText != null) {
            titleText.setText(context.getString(R.string.health_checker__device_working));
        }
        if (bodyText != null) {
            bodyText.setText(getResources().getString(R.string.health_checker__view_recommendations));
            bodyText.setVisibility(View.VISIBLE);
        }

        // Made visible explicitly because the retail layout may have hidden it on an earlier
        // redraw, and hideViews does not touch it.
        resultsText.setVisibility(View.VISIBLE);
    }
}
