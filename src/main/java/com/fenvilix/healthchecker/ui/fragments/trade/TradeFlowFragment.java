/*
 * Drives the trade-in page of a player flow by turning trade data into one of the ViewState
 * layouts, all drawn by setViews. Data arrives in two ways: through the TradeManager listener
 * callbacks registered in onCreateView and removed in onDestroyView, or from a stored Outcome that
 * checkForStoredTradeInfo reads once on resume or selection. Permission results and the OK buttons
 * go back through checkPermissionGranted, which rebuilds the screen once access is granted or asks
 * for it again. The retry buttons reset the page to START, then use the shared quoteFailed flag to
 * choose between a new estimate through TradeWS and a new quote through TradeManager.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.ConfigValues;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.feature.TradeInFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.bmp.dto.Price;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfo;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jaltaria.a.Analytics;
import jaltaria.c0.TradeUtils;

@Deprecated
public class TradeFlowFragment extends PlayerBaseFragment implements TradeManager.TradeInfoInterface {
    /**
     * The trade data behind the current layout, set by onTradeInfoReceived or rebuilt from a
     * stored outcome. ELIGIBLE reads its quoteId directly, and ZEROVALUE, LOCKPINENABLED and
     * GOOGLENOTSIGNEDOUT pass it to TradeUtils, so it must be set before setViews is called with
     * any of those states. While it is still null, checkForStoredTradeInfo falls back to START.
     */
    private TradeInfo tradeInfo;
    private Thread timerThread;
    private TextView couldBeWorthText;
    private ProgressBar tradeInProgress;
    private Button tradeExitButton;
    private FrameLayout tradeInIneligibleFrame;
    private TextView tradeInIneligibleText;
    private LinearLayout tradeInInstructionsLayout;
    private TextView tradeInstructionsTitleText;
    private TextView tradeMainInstructionsText;
    private TextView tradeInValue;
    private View tradeIdFrame;
    private TextView tradeIdTitleText;
    private TextView tradeExpiryText;
    /**
     * Fades in the action frame. It is started only by textPushUp's end listener, so the buttons
     * appear after the instructions finish sliding.
     */
    private AnimatorSet fadeIn;
    private LinearLayout tradeInActionFrame;
    private TextView tradeInNotInterested;
    private AppCompatButton tradeInContinueButton;
    private AppCompatButton viewDiagnosticsReportButton;
    /**
     * Slides the instructions layout into place. ELIGIBLE, ZEROVALUE, LOCKPINENABLED and
     * GOOGLENOTSIGNEDOUT start it, and its listener hides the action frame while the slide runs.
     */
    private AnimatorSet textPushUp;
    /**
     * Holds the last snackbar made by either helper. Both use LENGTH_INDEFINITE, so unSelected
     * keeps this reference in order to dismiss it when the page loses focus.
     */
    private Snackbar snackbar;
    /**
     * Only onTradeQuoteFailed changes this, and it sets it to true. The start-again buttons in
     * SERVERERROR and NOINTERNET read it: false means a new estimate is requested, true means a
     * new quote.
     */
    private boolean quoteFailed = false;

    public TradeFlowFragment() {
        // Required empty public constructor
    }


    /**
     * Binds every view and handler before the fragment registers with TradeManager, so a callback
     * that arrives later finds all fields set. The animator listeners use tradeInActionFrame and
     * fadeIn, which are assigned further down. That works because the listeners run only once an
     * animation starts, after this method has returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trade_flow, container, false);
        this.couldBeWorthText = view.findViewById(R.id.could_be_worth_text);

        this.tradeInInstructionsLayout = view.findViewById(R.id.tradein_instructions_linear);
        // The push_up animator is cast to AnimatorSet and aimed at the instructions layout. The
        // layout must therefore be looked up before setTarget is called.
        this.textPushUp = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.push_up);
        this.textPushUp.setTarget(tradeInInstructionsLayout);
        this.textPushUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // The instructions are made visible as the slide begins, while the action frame
                // stays hidden. This keeps the buttons out of view until the instructions reach
                // their final place.
                tradeInActionFrame.setVisibility(View.INVISIBLE);
                tradeInInstructionsLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // The frame is made visible again before fadeIn runs, because an alpha animation
                // on an INVISIBLE view would not be seen.
                tradeInActionFrame.setVisibility(View.VISIBLE);
                fadeIn.start();
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        this.tradeInIneligibleFrame = view.findViewById(R.id.tradein_ineligible_frame);
        this.tradeInIneligibleText = view.findViewById(R.id.tradein_ineligible_text);
        this.tradeExitButton = view.findViewById(R.id.tradein_exit_button);
        this.tradeInstructionsTitleText = view.findViewById(R.id.tradein_instructions_title);
        this.tradeMainInstructionsText = view.findViewById(R.id.tradein_instructions_text);
        this.tradeInProgress = view.findViewById(R.id.tradein_progress);
        this.tradeInValue = view.findViewById(R.id.tradein_value);
        this.tradeIdFrame = view.findViewById(R.id.tradein_trade_id_frame);
        this.tradeIdTitleText = view.findViewById(R.id.tradein_trade_id_title);
        this.tradeExpiryText = view.findViewById(R.id.tradein_valid_until_text);
        this.tradeInActionFrame = view.findViewById(R.id.tradein_action_frame);

        // fade_in is targeted at the action frame here. textPushUp's end listener depends on this
        // target having been set.
        this.fadeIn = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.fade_in);
        this.fadeIn.setTarget(this.tradeInActionFrame);

        this.tradeInNotInterested = view.findViewById(R.id.tradein_not_interested);
        // The default action closes the player. The quote branch of ELIGIBLE replaces this
        // listener with a find-a-store action that is not restored afterwards. Every other state
        // that shows the page hides this view.
        this.tradeInNotInterested.setOnClickListener(view1 -> getPlayer().finish(true));
        this.tradeInContinueButton = view.findViewById(R.id.tradein_continue_button);
        this.tradeInContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside this anonymous class, this refers to the click listener, so the listener
                // object itself is what gets subscribed to test results.
                TestResultBus.subscribeToTestResults(this);
                // Starts the question-and-tests play built by TradeFlow. It runs when the estimate
                // branch of ELIGIBLE shows this button.
                PlayerActivity.run(context, new TradeFlow().getTestsPlay(context));
            }
        });

        this.viewDiagnosticsReportButton = view.findViewById(R.id.tradein_view_report_button);
        // Opens a one-part play that holds TradeResultFragment in portrait, with a back arrow in
        // the action bar. The play launches first, and the press is logged after it.
        this.viewDiagnosticsReportButton.setOnClickListener(view1 -> {
            PlayBuilder play = new PlayBuilder()
                    .addPart((PartBuilder.Builder()
                            .fragment(TradeResultFragment.class, TradeInFeature.ID + "/TradeResult")
                            .title(context.getString(R.string.health_checker__diagnostics_summary))
                            .actionBarBack(true)
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.Standard)
                            .build()));
            PlayerActivity.run(context, play.build());
            Analytics.logEvent(context, HealthAnalyticsEvent.SUMMARY_BUTTON_PRESSED);
        });

        // Registers for onTradeInfoReceived and the failure callbacks. The matching
        // removeInfoListener in onDestroyView stops the manager from calling setViews on views
        // that have been destroyed.
        TradeManager.getInstance(context).addInfoListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only after super.onDestroyView. A callback that still arrives in between is
        // stopped by the isAdded check in setViews once the fragment is detached.
        TradeManager.getInstance(context).removeInfoListener(this);
    }

    /**
     * Each value selects one branch in setViews. NOPHONEPERMISSION and NOACCOUNTSPERMISSION first
     * draw INELIGIBLE and then change its text and button. START is the loading spinner.
     */
    public enum ViewState {
        START,
        ELIGIBLE,
        INELIGIBLE,
        INELIGIBLE_QUOTE,
        ZEROVALUE,
        LOCKPINENABLED,
        GOOGLENOTSIGNEDOUT,
        EXPIRED,
        SERVERERROR,
        NOINTERNET,
        NOPHONEPERMISSION,
        NOACCOUNTSPERMISSION,
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission in the result is checked. A request for several permissions at
        // once is handled by whichever one comes first.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Phone and accounts are the only permissions handled here. Any other first permission is
        // ignored.
        if (permissions[0].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant, the flow goes back through checkPermissionGranted. Its hasPermission
                // check now passes, so it calls checkForStoredTradeInfo to rebuild the screen.
                checkPermissionGranted(UserPermission.PHONE);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                    Manifest.permission.READ_PHONE_STATE)) {
                // After a denial, a false rationale flag means the system will not show the dialog
                // again, so the only way forward is the app settings page. A denial with the
                // rationale flag still true changes nothing here.
                showSettingsSnackbar(requireActivity(), "In order to proceed, you must enable the phone permission in Settings");
            }
        } else if (permissions[0].equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionGranted(UserPermission.CONTACTS);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                    Manifest.permission.GET_ACCOUNTS)) {
                // Handles the accounts permission the same way as the phone permission. This is
                // the path taken by the OK button in NOACCOUNTSPERMISSION.
                showSettingsSnackbar(requireActivity(), "In order to proceed, you must enable the accounts permission in Settings");
            }
        }
    }

    /**
     * Rebuilds the screen from the last Outcome TradeManager holds. With no outcome and no trade
     * info held yet, it falls back to the START spinner.
     */
    private void checkForStoredTradeInfo() {

        // The settings are needed only for the PIN-check flag used in the lock-screen test below.
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);

        Outcome outcome = TradeManager.getInstance(context).getOutcome();

        // The outcome is read first, then cleared, so it is consumed exactly once. The next resume
        // keeps the layout already built, or shows START when none is, unless a new outcome has arrived.
        TradeManager.getInstance(context).clearOutcome();
        // A SUCCESS outcome without a PRICE value reaches no setViews call, so the screen keeps
        // whatever it showed before.
        if (outcome != null && outcome.state == Outcome.State.SUCCESS) {


                if (outcome.getValue("PRICE") != null) {
                    // Expiry is checked before any TradeInfo is built. An expired quote replaces
                    // nothing and shows the start-again layout.
                    if (!TradeUtils.isExpired(outcome)) {
                        // Builds a fresh TradeInfo from the outcome's values. Each value is cast
                        // directly, so a value of another type throws ClassCastException. EXPIRY
                        // is optional, and without it the quote layout hides the valid-until text.
                        tradeInfo = new TradeInfo();
                        tradeInfo.price = new Price();
                        tradeInfo.getPrice().setCurrencyCode((String) outcome.getValue("CURRENCY_CODE"));
                        if (outcome.getValue("EXPIRY") != null) {
                            tradeInfo.getPrice().setExpiryDate((Date) outcome.getValue("EXPIRY"));
                        }

                        tradeInfo.getPrice().setQuotedValue((String) outcome.getValue("PRICE"));
                        // The string "TRUE" matches the case-insensitive check in
                        // onTradeInfoReceived, so both paths treat this info as eligible.
                        tradeInfo.eligible = "TRUE";
                        // A null or empty QUOTEID sends ELIGIBLE into its estimate branch instead
                        // of the quote branch.
                        tradeInfo.quoteId = (String) outcome.getValue("QUOTEID");
                        // The checks run in a fixed order, the same as for a quote in
                        // onTradeInfoReceived. Example: a price of exactly "0" on a device with a
                        // PIN lock shows ZEROVALUE, because that check comes first. A price of
                        // "0.00" does not match and goes on to the later checks.
                        if (tradeInfo.getPrice().getQuotedValue().equals("0")) {
                            setViews(ViewState.ZEROVALUE);
                        } else if (new UsageSummaryManager().isLockScreenSecured(context) && settings.isPinCheckEnabled()) {
                            setViews(ViewState.LOCKPINENABLED);
                        } else if (!UsageSummaryManager.isGoogleSignedOut(context)) {
                            if (PermissionHelper.hasPermission(context, UserPermission.CONTACTS)) {
                                setViews(ViewState.GOOGLENOTSIGNEDOUT);
                            } else {
                                setViews(ViewState.NOACCOUNTSPERMISSION);
                            }
                        } else {
                            setViews(ViewState.ELIGIBLE);
                        }

                    } else {
                        setViews(ViewState.EXPIRED);
                    }
                }

        } else if (outcome != null && outcome.state == Outcome.State.FAIL) {
            // A failed outcome leaves no price, only eligible set to "FALSE", so the only layout
            // that can follow is INELIGIBLE_QUOTE.
            tradeInfo = new TradeInfo();
            tradeInfo.eligible = "FALSE";
            setViews(ViewState.INELIGIBLE_QUOTE);
        } else if (tradeInfo == null) {
            // Reached when no outcome is held. Existing trade info keeps the layout already on
            // screen, and only a page with none shows the spinner.
            setViews(ViewState.START);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // An unselected page in the pager can also be resumed. The gate stops such a page from
        // consuming, and clearing, an outcome that the visible page has not yet shown.
        if (isSelected()) {
            checkForStoredTradeInfo();
        }
    }

    /**
     * There are three outcomes: rebuild the screen when access is already granted, explain through
     * a snackbar when the system advises a rationale, or request the permission directly. The
     * outcome may already have been consumed, in which case a rebuild keeps the current layout or
     * shows START.
     */
    private void checkPermissionGranted(UserPermission permission) {
        // The result arrives asynchronously in onRequestPermissionsResult, which calls back into
        // this method on grant.
        if (PermissionHelper.hasPermission(context, permission)) {																		
            checkForStoredTradeInfo();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission.getManifestPermission())) {
            // Show additional information about the permission
            showPermissionSnackbar(requireActivity(),
                    context.getString(R.string.health_checker__identify_device_permission), new UserPermission[]{permission});
        } else {
            // Request the permission directly
            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{permission});
        }
    }

    /**
     * Takes the IMEI from settings, or reads it from the device when PHONE is granted. With
     * neither, the IMEI stays unset. The estimate is then requested with it.
     */
    private void getEstimation(DiagnosticsSettingsAdapter settings) {
        // The object is sent whether or not an IMEI was found. When the settings hold none and the
        // phone permission is missing, the request goes out without an IMEI.
        DeviceTradeInfo deviceInfo = new DeviceTradeInfo();
        // A saved IMEI takes priority, so the device is read at most once per stored value.
        String imei = settings.getDeviceImei();
        if (!TextUtils.isEmpty(imei)) {
            deviceInfo.imei = imei;
        } else if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            // Whatever is read is saved, even an empty value. When the saved value is empty, later
            // calls fail the isEmpty test and read the device again.
            imei = DeviceUtils.getDeviceIMEI(context);
            deviceInfo.imei = imei;
            settings.setDeviceImei(imei);
            if (!TextUtils.isEmpty(deviceInfo.imei)) {
                // The completion event is logged only when the read returns a non-empty IMEI.
                Analytics.logEvent(context, HealthAnalyticsEvent.IMEI_TEST_COMPLETE);
            }
        }
        // Nothing is returned here. Callers set START themselves, and the screen changes again
        // only through the TradeManager callbacks.
        new TradeWS(context).getEstimations(deviceInfo);
    }

    @Override
    public void onTradeInfoReceived(TradeInfo info) {
        // The info is stored before any setViews call, because the ELIGIBLE and value layouts read
        // it from the field.
        this.tradeInfo = info;
        // The spinner is hidden for every result, including those whose layout does not touch it.
        tradeInProgress.setVisibility(View.INVISIBLE);
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);

        // An estimate can only end as ELIGIBLE or INELIGIBLE. It has no value, lock or sign-in
        // checks. ELIGIBLE then takes its estimate branch when the info has no quoteId.
        if (info.isEstimate) {
            if (info.eligible.equalsIgnoreCase("TRUE")) {
                setViews(ViewState.ELIGIBLE);
            } else {
                setViews(ViewState.INELIGIBLE);
                Analytics.logEvent(context, HealthAnalyticsEvent.INELIGIBLE_ESTIMATE);
            }
            // After an estimate arrives, an expired stored outcome is handed back to TradeManager
            // through submitOutcome.
            Outcome outcome = TradeManager.getInstance(context).getOutcome();
            if (outcome != null && TradeUtils.isExpired(outcome)) {
                TradeManager.getInstance(context).submitOutcome(outcome);
            }
        } else {
            // A quote goes through the same checks as a stored SUCCESS outcome. Any eligible value
            // other than "TRUE", in any case, shows INELIGIBLE_QUOTE.
            if (info.eligible.equalsIgnoreCase("TRUE")) {
                if (info.getPrice().getQuotedValue().equals("0")) {
                    setViews(ViewState.ZEROVALUE);
                } else if (new UsageSummaryManager().isLockScreenSecured(context) && settings.isPinCheckEnabled()) {
                    setViews(ViewState.LOCKPINENABLED);
                } else if (!UsageSummaryManager.isGoogleSignedOut(context)) {
                    if (PermissionHelper.hasPermission(context, UserPermission.CONTACTS)) {
                        setViews(ViewState.GOOGLENOTSIGNEDOUT);
                    } else {
                        setViews(ViewState.NOACCOUNTSPERMISSION);
                    }
                } else {
                    setViews(ViewState.ELIGIBLE);
                }
            } else {
                setViews(ViewState.INELIGIBLE_QUOTE);
            }
        }
    }

    @Override
    public void onTradeEstimationFailed(Throwable t) {
    }

    @Override
    public void onTradeQuoteFailed(Throwable t) {
        // Set before the layout is chosen, so the start-again handler built in setViews sees it
        // and retries the quote instead of the estimate.
        quoteFailed = true;
        // Any IOException counts as a connection problem. A SocketTimeoutException, for example,
        // shows NOINTERNET and is not reported. All other errors show SERVERERROR and are sent to
        // AnalyticsTracker.
        if (t instanceof IOException) {
            setViews(ViewState.NOINTERNET);
        } else {
            setViews(ViewState.SERVERERROR);
            AnalyticsTracker.sendException(context, "TradeInfo Failure", "", (Exception) t);
        }
    }

    /**
     * Each state sets only the views it names, and any view it leaves out keeps the state an
     * earlier call gave it. The final screen therefore depends on the order of calls, not just on
     * the last state.
     */
    private void setViews(ViewState state) {

        // Callbacks and button handlers can run after the fragment has detached. The context and
        // resources this method needs are then unavailable, so it returns without drawing.
        if (!isAdded()) {
            return;
        }

        ConfigValues values = new ConfigValues().fromSharedPreferences(context);
        // The stored config supplies the secondary color, and when none is stored the static
        // default is used. The value is passed to ResourcesCompat.getColor, so it must be a color
        // resource id, not an ARGB value.
        int color = values != null
                ? values.getSecondaryColor()
                : FirebaseColor.configValues.getSecondaryColor();
        // Formats as two-digit month, day and year, then 12-hour time with an AM/PM marker. The
        // English locale fixes that marker, and the time is shown in the device's time zone.
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yy hh:mma", Locale.ENGLISH);
        timeFormat.setTimeZone(TimeZone.getDefault());

        String marketingName = Hub.getSettings(context).getMarketingName();
        String fullWorth = String.format(this.context.getString(R.string.health_checker__device_worth_up_to), marketingName);

        Spannable textSpan = new SpannableString(fullWorth);
        // The span covers the first place the name appears. The worth string must contain the
        // name, or indexOf returns -1 and setSpan throws. Example: a 5-character name found at
        // index 10 colors characters 10 to 14, with an end index of 15.
        textSpan.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(),color, null)),
                fullWorth.indexOf(marketingName), fullWorth.indexOf(marketingName) + marketingName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);



        switch (state) {
            // Shows only the spinner and the worth line. INVISIBLE keeps the views' space so the
            // layout does not jump when content arrives. The views set GONE here are the ones each
            // later state turns on itself.
            case START:
                    tradeInProgress.setVisibility(View.VISIBLE);
                    tradeInIneligibleFrame.setVisibility(View.GONE);
                    tradeInNotInterested.setVisibility(View.GONE);
                    tradeExitButton.setVisibility(View.GONE);
                    tradeInValue.setVisibility(View.INVISIBLE);
                    tradeInInstructionsLayout.setVisibility(View.INVISIBLE);
                    tradeInContinueButton.setVisibility(View.INVISIBLE);
                    viewDiagnosticsReportButton.setVisibility(View.INVISIBLE);
                    couldBeWorthText.setText(textSpan);

                break;
            case ELIGIBLE:
                        couldBeWorthText.setVisibility(View.VISIBLE);
                        tradeInInstructionsLayout.setVisibility(View.VISIBLE);
                        tradeInActionFrame.setVisibility(View.VISIBLE);
                        tradeInProgress.setVisibility(View.GONE);
                        tradeInIneligibleFrame.setVisibility(View.GONE);
                        tradeInValue.setVisibility(View.VISIBLE);
                        couldBeWorthText.setVisibility(View.VISIBLE);
                        couldBeWorthText.setText(textSpan);

                        // A missing or empty quoteId means only an estimate exists: continue to
                        // the questions, with no trade id, store link or report button.
                        if (tradeInfo.quoteId == null || tradeInfo.quoteId.isEmpty()) {
                            tradeInContinueButton.setVisibility(View.VISIBLE);
                            tradeInValue.setText(TradeUtils.getEstimateValue(context, tradeInfo));
                            // Resets the side padding that ZEROVALUE adds, since the same value
                            // view is reused.
                            tradeInValue.setPadding(0, 0, 0, 0);
                            tradeInstructionsTitleText.setText(context.getString(R.string.health_checker__a_few_questions));
                            tradeInstructionsTitleText.setVisibility(View.VISIBLE);
                            // The advice string is Markdown, converted to HTML and then to styled
                            // text.
                            tradeMainInstructionsText.setText(Html.fromHtml(new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.health_checker__advice_to_get_actual_quote))));
                            tradeMainInstructionsText.setVisibility(View.VISIBLE);
                            tradeInValue.setVisibility(View.VISIBLE);
                            tradeIdFrame.setVisibility(View.GONE);
                            tradeInNotInterested.setVisibility(View.GONE);
                            tradeExitButton.setVisibility(View.GONE);
                            viewDiagnosticsReportButton.setVisibility(View.GONE);
                            Analytics.logEvent(context, HealthAnalyticsEvent.VALID_ESTIMATE);
                        } else {

                            // Valid quote
                            tradeInValue.setText(TradeUtils.getTradeValue(context, tradeInfo));
                            // Padding is reset here too, because a ZEROVALUE layout drawn earlier
                            // would otherwise leave the value off-center.
                            tradeInValue.setPadding(0, 0, 0, 0);
                            tradeInValue.setVisibility(View.VISIBLE);
                            // The quote replaces the colored "worth up to" line with the value
                            // label text.
                            couldBeWorthText.setText(HtmlUtils.fromHtml(this.context, context.getString(R.string.health_checker__tradein_value)));
                            couldBeWorthText.setVisibility(View.VISIBLE);
                            tradeInstructionsTitleText.setText(context.getString(R.string.health_checker__finalise_trade));
                            tradeInstructionsTitleText.setVisibility(View.VISIBLE);
                            tradeMainInstructionsText.setText(context.getString(R.string.health_checker__bring_id_to_store));
                            tradeMainInstructionsText.setVisibility(View.VISIBLE);

                            String fullId = String.format(context.getString(R.string.health_checker__tradein_id), tradeInfo.quoteId);
                            Spannable textSpanId = new SpannableString(fullId);
                            // The color and bold spans cover only the quote id inside the
                            // formatted text. The format string must contain the id, or indexOf
                            // returns -1 and setSpan throws.
                            textSpanId.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), color, null)), fullId.indexOf(tradeInfo.quoteId), fullId.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            textSpanId.setSpan(new StyleSpan(Typeface.BOLD), fullId.indexOf(tradeInfo.quoteId), fullId.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            tradeIdTitleText.setText(textSpanId);
                            // The "not interested" view now becomes a link to find a store, with a
                            // new label, color and click action. The listener set in onCreateView
                            // is replaced here.
                            tradeInNotInterested.setText(context.getString(R.string.health_checker__find_a_store));
                            tradeInNotInterested.setTextColor(context.getResources().getColor(com.fenvilix.R.color.primary_color));
                            tradeInNotInterested.setVisibility(View.VISIBLE);
                            // Uses the application context to launch a web-view page at the
                            // find-a-store URL, closed from the action bar and opened without a
                            // page transition.
                            tradeInNotInterested.setOnClickListener(v -> PlayerActivity.run(v.getContext().getApplicationContext(), PlayBuilder.Builder()
                                    .addPart(PartBuilder.Builder()
                                            .fragment(WebViewFragment.class, "HealthChecker/FindAStore")
                                            .title(context.getString(R.string.health_checker__find_a_store_title))
                                            .param("URL", TradeUtils.getFindAStoreUrl(this.context))
                                            .actionBarClose(true)
                                            .transition(PagerTransition.None)
                                            .build()).build()));
                            if (tradeInfo.getPrice().getExpiryDate() != null) {
                                String expiryDate = "";
                                // A formatting failure is printed and leaves expiryDate empty, so
                                // the valid-until line still shows, with a blank date.
                                try {
                                    expiryDate = timeFormat.format(tradeInfo.getPrice().getExpiryDate());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                tradeExpiryText.setText(String.format(context.getString(R.string.health_checker__valid_until), expiryDate));
                                tradeExpiryText.setVisibility(View.VISIBLE);
                            } else {
                                tradeExpiryText.setVisibility(View.INVISIBLE);
                            }
                            viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
                            tradeInContinueButton.setVisibility(View.GONE);
                            tradeExitButton.setVisibility(View.GONE);
                            tradeIdFrame.setVisibility(View.VISIBLE);
                            Analytics.logEvent(context, HealthAnalyticsEvent.VALID_TRADE_QUOTE);
                        }
                // Both the estimate and the quote branch end with the slide-up. Its listener shows
                // the action frame and fades it in.
                textPushUp.start();
                break;
            case INELIGIBLE: {
                tradeInNotInterested.setVisibility(View.GONE);
                tradeInContinueButton.setVisibility(View.GONE);
                viewDiagnosticsReportButton.setVisibility(View.GONE);
                tradeExitButton.setVisibility(View.VISIBLE);
                tradeExitButton.setText(context.getString(R.string.health_checker__exit_upper));
                // Exit finishes this step through the player's navigator instead of closing the
                // whole player as "not interested" does.
                tradeExitButton.setOnClickListener(view -> getPlayer().nav().complete());
                String ineligbleText = context.getString(R.string.health_checker__tradein_ineligible);
                // The word is lowercased before the search. When the sentence does not contain
                // that exact lowercase text, no text is set and the label keeps whatever it showed
                // last.
                String ineligibleWord = context.getString(R.string.health_checker__ineligible).toLowerCase();
                if (ineligbleText.contains(ineligibleWord)) {
                    Spannable ineligTextSpan = new SpannableString(ineligbleText);
                    ineligTextSpan.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), color, null)), ineligbleText.indexOf(ineligibleWord), ineligbleText.indexOf(ineligibleWord) + ineligibleWord.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    tradeInIneligibleText.setText(ineligTextSpan);
                }
                tradeInIneligibleFrame.setVisibility(View.VISIBLE);
                break;
            }
            // After the later lines run, this state shows the ineligible frame with the report
            // button, and the exit button is hidden.
            case INELIGIBLE_QUOTE: {
                tradeInNotInterested.setVisibility(View.GONE);
                tradeInContinueButton.setVisibility(View.GONE);
                viewDiagnosticsReportButton.setVisibility(View.GONE);
                tradeExitButton.setVisibility(View.VISIBLE);
                tradeExitButton.setText(context.getString(R.string.health_checker__exit_upper));
                tradeExitButton.setOnClickListener(view -> getPlayer().nav().complete());;
                // Uses the same sentence and highlighting as INELIGIBLE, so the same
                // lowercase-match rule applies.
                String ineligibleText = context.getString(R.string.health_checker__tradein_ineligible);
                String ineligibleWord = context.getString(R.string.health_checker__ineligible).toLowerCase();
                if (ineligibleText.contains(ineligibleWord)) {
                    Spannable ineligTextSpan = new SpannableString(ineligibleText);
                    ineligTextSpan.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(),color, null)), ineligibleText.indexOf(ineligibleWord), ineligibleText.indexOf(ineligibleWord) + ineligibleWord.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    tradeInIneligibleText.setText(ineligTextSpan);
                }
                tradeInIneligibleFrame.setVisibility(View.VISIBLE);
                viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
                tradeExitButton.setVisibility(View.GONE);
                Analytics.logEvent(context, HealthAnalyticsEvent.INELIGIBLE_QUOTE);
                break;
            }
            case ZEROVALUE:

                // extra side padding around the value
                int paddingForValue = getResources().getDimensionPixelOffset(R.dimen.padding_for_trade_value);
                tradeInProgress.setVisibility(View.GONE);
                tradeInValue.setPadding(paddingForValue, 0, paddingForValue, 0);
                tradeInValue.setText(TradeUtils.getTradeValue(context, tradeInfo));
                tradeInValue.setVisibility(View.VISIBLE);
                couldBeWorthText.setText(context.getString(R.string.health_checker__your_device_is_worth));
                couldBeWorthText.setVisibility(View.VISIBLE);
                // Only the title is shown. The main instructions are hidden so the title alone
                // explains why no quote is available.
                tradeMainInstructionsText.setVisibility(View.GONE);
                tradeInstructionsTitleText.setText(context.getString(R.string.health_checker__tradein_quote_not_available));
                tradeInstructionsTitleText.setVisibility(View.VISIBLE);
                viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
                tradeInContinueButton.setVisibility(View.GONE);
                tradeExitButton.setVisibility(View.GONE);
                tradeInNotInterested.setVisibility(View.GONE);
                tradeIdFrame.setVisibility(View.GONE);
                tradeInIneligibleFrame.setVisibility(View.GONE);
                textPushUp.start();
                break;
            // The title and instruction text are set here, but their visibility is not. They keep
            // what an earlier state left, and START does not hide them.
            case LOCKPINENABLED:
                tradeInProgress.setVisibility(View.GONE);
                tradeInIneligibleFrame.setVisibility(View.GONE);
                tradeInValue.setText(TradeUtils.getTradeValue(context, tradeInfo));
                tradeInValue.setVisibility(View.VISIBLE);
                couldBeWorthText.setText(context.getString(R.string.health_checker__your_device_is_worth));
                couldBeWorthText.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the id frame's space in the layout while showing no trade id,
                // because this screen has no quote to finish.
                tradeIdFrame.setVisibility(View.INVISIBLE);
                tradeInstructionsTitleText.setText(context.getString(R.string.health_checker__device_locked_title));
                tradeMainInstructionsText.setText(context.getString(R.string.health_checker__device_locked_advice));
                viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
                tradeExitButton.setVisibility(View.GONE);
                tradeInContinueButton.setVisibility(View.GONE);
                tradeInNotInterested.setVisibility(View.GONE);
                textPushUp.start();
                Analytics.logEvent(context, HealthAnalyticsEvent.PIN_PATTERN_ENABLED);
                break;
            // Shown when an account is still signed in and the accounts permission is granted.
            // Without that permission, the checks route to NOACCOUNTSPERMISSION instead.
            case GOOGLENOTSIGNEDOUT:
                tradeInProgress.setVisibility(View.GONE);
                tradeInIneligibleFrame.setVisibility(View.GONE);
                tradeInValue.setText(TradeUtils.getTradeValue(context, tradeInfo));
                tradeInValue.setVisibility(View.VISIBLE);
                couldBeWorthText.setText(context.getString(R.string.health_checker__your_device_is_worth));
                couldBeWorthText.setVisibility(View.VISIBLE);
                tradeIdFrame.setVisibility(View.INVISIBLE);
                tradeInstructionsTitleText.setText(context.getString(R.string.health_checker__finalise_trade));
                tradeMainInstructionsText.setText(context.getString(R.string.health_checker__google_sign_out_explanation));
                // When HuaweiServicesCheck.isHuaweiPhone reports true, its explanation replaces
                // the default sign-out text set just above.
                if (HuaweiServicesCheck.isHuaweiPhone(context)) {
                    tradeMainInstructionsText.setText(context.getString(R.string.health_checker__huawei_sign_out_explanation));
                }
                viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
                tradeExitButton.setVisibility(View.GONE);
                tradeInContinueButton.setVisibility(View.GONE);
                tradeInNotInterested.setVisibility(View.GONE);
                textPushUp.start();
                Analytics.logEvent(context, HealthAnalyticsEvent.GOOGLE_SIGNED_IN);
                break;
            case EXPIRED:
                // The worth line is hidden because an expired quote has no value left to show.
                couldBeWorthText.setVisibility(View.INVISIBLE);
                tradeInProgress.setVisibility(View.GONE);
                tradeInInstructionsLayout.setVisibility(View.VISIBLE);
                tradeInActionFrame.setVisibility(View.VISIBLE);
                String expiredText = context.getString(R.string.health_checker__tradein_quote_expired);
                String expiredWord = context.getString(R.string.common__expired).toLowerCase();

                // Highlights the lowercase expired word when the sentence contains it. Otherwise
                // the ineligible label keeps its earlier text.
                if (expiredText.contains(expiredWord)) {
                    Spannable expiredTextSpan = new SpannableString(expiredText);
                    expiredTextSpan.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), color, null)), expiredText.indexOf(expiredWord), expiredText.indexOf(expiredWord) + expiredWord.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    tradeInIneligibleText.setText(expiredTextSpan);
                }
                tradeExitButton.setText(context.getString(R.string.health_checker__start_again_upper));
                tradeInContinueButton.setVisibility(View.GONE);
                viewDiagnosticsReportButton.setVisibility(View.GONE);
                tradeExitButton.setVisibility(View.VISIBLE);
                // Start again asks for a new estimate, not a quote, then shows the spinner until a
                // callback changes the screen.
                tradeExitButton.setOnClickListener(view -> {
                    // The click's view supplies the context for settings, which works even when
                    // the handler runs well after this method returns.
                    DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(view.getContext());
                    getEstimation(settings);
                    setViews(ViewState.START);
                });
                tradeInIneligibleFrame.setVisibility(View.VISIBLE);
                tradeInNotInterested.setVisibility(View.GONE);
                break;
            // The message comes from a string resource, and the exit button becomes start again.
            // Its retry path depends on quoteFailed as it stands when the button is clicked.
            case SERVERERROR:
                tradeInProgress.setVisibility(View.GONE);
                tradeInNotInterested.setVisibility(View.GONE);
                tradeInContinueButton.setVisibility(View.GONE);
                viewDiagnosticsReportButton.setVisibility(View.GONE);
                tradeInIneligibleText.setText(context.getString(R.string.health_checker__estimate_failure));
                tradeExitButton.setText(context.getString(R.string.health_checker__start_again_upper));
                tradeExitButton.setVisibility(View.VISIBLE);
                tradeExitButton.setOnClickListener(view -> {
                    // The spinner is shown before the request, so a callback that comes back
                    // quickly is not overwritten by START.
                    setViews(ViewState.START);
                    if (!quoteFailed) {
                        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
                        getEstimation(settings);
                    } else {
                        // Retries the quote through TradeManager with the player's activity and
                        // the session's device trade info. A new failure lands in
                        // onTradeQuoteFailed again.
                        TradeManager.getInstance(context).requestQuote(getPlayer().getActivity(), DiagnosticsSession.get(context).getDeviceTradeInfo());
                    }
                });
                tradeInIneligibleFrame.setVisibility(View.VISIBLE);
                break;
            // The same retry layout as SERVERERROR, differing only in its message string.
            case NOINTERNET:
                tradeInProgress.setVisibility(View.GONE);
                tradeInNotInterested.setVisibility(View.GONE);
                tradeInContinueButton.setVisibility(View.GONE);
                viewDiagnosticsReportButton.setVisibility(View.GONE);
                tradeInIneligibleText.setText(context.getString(R.string.health_checker__connection_failure));
                tradeExitButton.setText(context.getString(R.string.health_checker__start_again_upper));
                tradeExitButton.setVisibility(View.VISIBLE);
                tradeExitButton.setOnClickListener(view -> {
                    setViews(ViewState.START);
                    if (!quoteFailed) {
                        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
                        getEstimation(settings);
                    } else {
                        TradeManager.getInstance(context).requestQuote(getPlayer().getActivity(), DiagnosticsSession.get(context).getDeviceTradeInfo());
                    }
                });
                tradeInIneligibleFrame.setVisibility(View.VISIBLE);
                break;
            case NOPHONEPERMISSION:
                // Draws INELIGIBLE first and then overrides its text and exit button. The order
                // matters: the handler set below must replace the navigator-completing one that
                // INELIGIBLE installs.
                setViews(ViewState.INELIGIBLE);
                Analytics.logEvent(context, HealthAnalyticsEvent.IMEI_NOT_CAPTURED_ESTIMATE);
                String phonePermission = context.getString(R.string.health_checker__phone_permission);
                tradeInIneligibleText.setText(phonePermission);
                tradeExitButton.setText(context.getString(R.string.common__ok));
                tradeExitButton.setVisibility(View.VISIBLE);
                // OK goes back through checkPermissionGranted, which asks for the phone permission
                // or rebuilds the screen when it is already granted.
                tradeExitButton.setOnClickListener(view -> checkPermissionGranted(UserPermission.PHONE));
                break;
            case NOACCOUNTSPERMISSION:
                // Reuses the INELIGIBLE layout and replaces its text with HTML-formatted copy. OK
                // then asks for the accounts permission.
                setViews(ViewState.INELIGIBLE);
                String noPermissionText = this.context.getString(R.string.health_checker__no_accounts_permission_text);
                tradeInIneligibleText.setText(HtmlUtils.fromHtml(this.context, noPermissionText));
                tradeExitButton.setText(context.getString(R.string.common__ok));
                tradeExitButton.setVisibility(View.VISIBLE);
                tradeExitButton.setOnClickListener(view -> checkPermissionGranted(UserPermission.CONTACTS));
                break;
            default:
                // All current states have a case, so this only fires if a new ViewState value is
                // added without adding its layout here.
                throw new IllegalStateException("Unexpected value: " + state);
        }

    }

    /**
     * The snackbar stays up until unSelected dismisses it or OK is pressed. OK requests the given
     * permissions, and the answer comes back in onRequestPermissionsResult.
     */
    private void showPermissionSnackbar(Activity activity, String text, UserPermission[] permissions) {
        this.snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            // Allows up to five lines so the longer permission explanation is not cut off.
            textView.setMaxLines(5);  //show multiple line
        }

        snackbar.setAction(activity.getString(com.fenvilix.R.string.common__ok_upper), view -> PermissionHelper.requestPermissions(activity, permissions))
                .show();

    }

    /**
     * Used after a permission denial with no rationale, when the system will not show the request
     * dialog again.
     */
    private void showSettingsSnackbar(Activity activity,String text) {
        this.snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(5);  //show multiple line
        }

        snackbar.setAction(activity.getString(com.fenvilix.R.string.common__ok_upper), view -> {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package Uri aims the settings screen at this app's details page, where the user
            // can grant the denied permission.
            i.setData(Uri.fromParts("package", context.getPackageName(), null));
            startActivity(i);
        })
                .show();

    }

    @Override
    public void selected() {
        super.selected();
        // Calls onResume directly so that becoming the selected page also runs the stored-outcome
        // check. The isSelected gate in onResume then decides whether to rebuild the screen.
        onResume();
    }


    @Override
    public void unSelected() {
        super.unSelected();
        // The snackbars are indefinite, so one left showing would stay on screen over other pages
        // of the player.
        if (this.snackbar != null) {
            this.snackbar.dismiss();
        }
    }
}
