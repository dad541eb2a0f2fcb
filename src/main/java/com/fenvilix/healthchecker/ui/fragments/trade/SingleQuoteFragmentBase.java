/*
 * Shows a device trade-in quote screen inside a player fragment. It turns the stored quote outcome
 * into one of the State values and lays out the matching views. Control enters through selected()
 * and onResume(): they either ask TradeManager for a new quote after a one-second delay, or call
 * setTradeInfo(), which reads the stored Outcome, rebuilds tradeInfo and picks a State. setViews
 * then blanks the layout and shows only what that state needs. Quote results and failures arrive
 * through the QuoteInfoInterface callbacks, which re-render or switch to an error state with a
 * retry dialog. Subclasses supply the layout, texts, channel type and action click handler, and
 * provider rules come from a JSON provider list read from the diagnostics settings.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.WebView;
import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.feature.TradeInFeature;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.GoogleAccountCheck;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.bmp.dto.Price;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfo;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfoResults;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.ui.plays.ExpiredQuotePlay;
import com.fenvilix.healthchecker.ui.plays.VoucherActivatedPlay;
import com.fenvilix.healthchecker.ui.plays.VoucherExpiredPlay;
import com.fenvilix.healthchecker.ui.plays.trade.QuoteHelpPlay;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.webservices.TradeIdLicenseStatusWS;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import jaltaria.d0.a;
import jaltaria.z.c;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing TradeManager.QuoteInfoInterface supplies onTradeQuoteReceived and
 * onTradeQuoteFailed. The fragment passes itself as this to TradeManager.a(context).e in
 * selected() and to .h in unSelected().
 */
@SuppressLint("LogNotTimber")
public abstract class SingleQuoteFragmentBase extends PlayerBaseFragment implements TradeManager.QuoteInfoInterface {
    /**
     * Shared by the startActivityForResult call in the recoverable-auth path and by the check in
     * onActivityResult. The two must match, or the consent result is ignored.
     */
    private static final int GOOGLE_AUTH_REQUEST_CODE = 202;
    private static final String TAG = "SingleQuoteFragmentBase";
    protected AppCompatImageView copyIcon;
    protected TextView quoteTradeInInstructionsTitleText;
    protected TextView quoteTradeInInstructionsBodyText;
    protected TextView quoteTradeInValueDescription;
    protected TextView quoteIsWorthText;
    protected TradeInfo tradeInfo;
    protected ConstraintLayout googleStatusDetails;
    protected ConstraintLayout pinLockStatusDetails;
    protected AppCompatImageView pinLockCrossResultImage;
    protected AppCompatImageView pinLockInfoResultImage;
    protected TextView pinLockStatusTextView;
    protected AppCompatImageView googleCrossResultImage;
    protected AppCompatImageView googleInfoResultImage;
    protected TextView googleStatusTextView;
    protected AppCompatButton quoteAction;
    protected AppCompatButton findAStoreButton;
    protected AppCompatButton settingsButton;
    protected AppCompatButton viewResults;
    protected TextView storeQuoteTitle;
    protected TextView storeQuoteSubTitle;
    protected TextView promoText;
    /**
     * Tracks whether this fragment has added the global ProgressBar. showProgressBar therefore
     * adds it at most once until hideProgress clears the flag.
     */
    private boolean progressShowing = false;
    /**
     * Set in onRequestPermissionsResult when a permission is refused and no rationale is to be
     * shown. The NOACCOUNTSPERMISSION screen then uses the always-denied snackbar instead of
     * asking again. Nothing in this class sets it back to false.
     */
    private boolean noAccountsPermissionsDontAskAgain = false;
    private View view;
    private TextView quoteTradeInValueText;
    private TextView quoteTradeIdText;
    private TextView quoteValidUntilText;
    private View tradeUpperLine;
    private View tradeLowerLine;
    private TextView centeredMessage;
    private TextView finaliseTradeText;
    /**
     * Kept in a field so unSelected can dismiss an indefinite snackbar when the page loses
     * selection.
     */
    private Snackbar snackbar;
    private TextView termsAndConditions;

    /**
     * Screen states rendered by setViews, which has one branch per value. SERVERERROR,
     * SERVERTIMEOUT and NOINTERNET come only from the quote callbacks, never from setTradeInfo.
     */
    public enum State {
        START,
        ELIGIBLE,
        INELIGIBLE_QUOTE,
        ZEROVALUE,
        LOCKPINENABLED,
        GOOGLENOTSIGNEDOUT,
        GOOGLEACCOUNTACCESS,
        EXPIRED,
        SERVERERROR, SERVERTIMEOUT, NOINTERNET, NOACCOUNTSPERMISSION
    }


    /**
     * One-shot flag. The LOCKPINENABLED and GOOGLENOTSIGNEDOUT branches set it when the
     * showZeroForGoogleSignedInOrPinLock resource is true. The next showPrice then displays zero
     * in the quote currency and clears it, so later calls show the real value again.
     */
    private boolean isGoggleSignedInOrPinLockEnabled = false;
    /**
     * Shown or hidden as a side effect of shouldAllowTradeForLocks and showValidUntil, so the last
     * of those calls decides its visibility.
     */
    private TextView warningSignOut;

    // set when the results are opened, so the next selected() fetches a fresh quote
    private boolean isViewResultsClicked = false;

    private Play getStoreLoginPlay() {
        PartBuilder part = PartBuilder.Builder();
        part.fragment(c.class, TradeInFeature.ID + "/StoreLogIn")
                .title(context.getResources().getString(R.string.health_checker__store_log_in))
                .actionBarBack(false)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.Standard)
                .extension(DrawerPlugin.class);
        PlayBuilder builder = new PlayBuilder();
        builder.addPart(part.build());
        return builder.build();
    }

    /**
     * Picks the stored outcome for this fragment's step in the flow: flowPosition 1 uses
     * TradeManager.a(context).h() and 2 uses .k(). Any other value logs an error and keeps the
     * result of the first h() call, so the screen still renders. This includes the -1 default when
     * the FlowPosition argument is missing.
     */
    private Outcome getStoredTradeInfo() {
        Outcome outcome = TradeManager.a(context).h();

        switch (flowPosition) {
            case 1:
                outcome = TradeManager.a(context).h();
                break;
            case 2:
                outcome = TradeManager.a(context).k();
                break;
            default:
                Log.e(TAG, "flowPosition CANNOT be UNDEFINED, when using this Fragment, pass in the flowPosition as a parameter on creation.");
        }
        return outcome;
    }

    /**
     * Decides whether the main action button may appear. For the brand id tested here, the result
     * is the negated value of mEncryptionStorageUtil.a("IS_EXTERNAL_ID_VERIFIED"). Otherwise the
     * result is false only when a device identifier is saved and the action URL is empty. For
     * example, a saved identifier with getActionURL(false) returning "" gives false, while an
     * empty identifier gives true whatever the URL.
     */
    private boolean hasAction() {

        if (getResources().getString(R.string.common__brand_id).equalsIgnoreCase("entel")) {
            a mEncryptionStorageUtil = new a(context);
            return !mEncryptionStorageUtil.a("IS_EXTERNAL_ID_VERIFIED");
        } else {
            String imei = DeviceUtils.getSavedDeviceIdentifier(context);
            return !(!imei.isEmpty() && TextUtils.isEmpty(getActionURL(false)));
        }
    }

    /**
     * Blanks the screen before setViews builds a state. Views behind a null check may be missing
     * from a subclass layout. The unguarded ones must exist in every layout that getQuoteLayout
     * returns.
     */
    private void hideAll() {
        quoteTradeInInstructionsTitleText.setVisibility(View.GONE);
        finaliseTradeText.setVisibility(View.GONE);
        promoText.setVisibility(View.GONE);
        quoteTradeInInstructionsBodyText.setVisibility(View.GONE);
        quoteIsWorthText.setVisibility(View.GONE);
        quoteTradeInValueText.setVisibility(View.GONE);
        termsAndConditions.setVisibility(View.GONE);
        warningSignOut.setVisibility(View.GONE);

        if (quoteTradeIdText != null)
            quoteTradeIdText.setVisibility(View.GONE);
        quoteValidUntilText.setVisibility(View.GONE);
        quoteAction.setVisibility(View.GONE);
        if (settingsButton != null)
            settingsButton.setVisibility(View.GONE);
        if (findAStoreButton != null)
            findAStoreButton.setVisibility(View.GONE);
        if (tradeUpperLine != null)
            tradeUpperLine.setVisibility(View.GONE);
        if (tradeLowerLine != null)
            tradeLowerLine.setVisibility(View.GONE);
        viewResults.setVisibility(View.GONE);
        centeredMessage.setVisibility(View.GONE);
        quoteTradeInValueDescription.setVisibility(View.GONE);
        if (storeQuoteTitle != null)
            storeQuoteTitle.setVisibility(View.GONE);
        if (storeQuoteSubTitle != null)
            storeQuoteSubTitle.setVisibility(View.GONE);
        if (googleStatusDetails != null)
            googleStatusDetails.setVisibility(View.GONE);
        if (pinLockStatusDetails != null)
            pinLockStatusDetails.setVisibility(View.GONE);
    }

    /**
     * The isAdded guard keeps late callbacks from touching the overlay after detach. Clearing
     * progressShowing lets a later START render show the spinner again.
     */
    private void hideProgress() {
        if (!isAdded())
            return;

        ProgressBar.remove();
        progressShowing = false;
    }

    private void hidePromotionText() {
        promoText.setVisibility(View.GONE);
    }

    /**
     * Runs the Play Services account-access check only on API 26 and higher, the same bound
     * setTradeInfo uses before choosing GOOGLEACCOUNTACCESS. On older versions nothing happens.
     */
    private void initiateOreoAccountCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // from Oreo on, account access has to be granted through Google Play Services
            GoogleAccountCheck.startCheck(getActivity(), new GoogleAccountCheck.CheckHandler() {
                // A failure changes nothing unless HuaweiServicesCheck.isHuaweiPhone is true. On
                // other devices GOOGLEACCOUNTACCESS stays until the user starts the check again.
                @Override
                public void onFailure() {
                    // on Huawei phones mark the check as complete so it is not requested again
                    if (HuaweiServicesCheck.isHuaweiPhone(context)) {
                        new DiagnosticsSettingsAdapter(context).setOreoAccountCheckComplete(true);

                        // Re-deriving the state after the check is marked complete moves the
                        // screen past GOOGLEACCOUNTACCESS.
                        setTradeInfo();
                    }
                }

                @Override
                public void onRecoverableException(UserRecoverableAuthException e) {
                    Log.d(TAG, "GoogleAccountCheck onRecoverableException().");
                    // The intent carried by the exception asks the user for consent. Its result
                    // comes back to onActivityResult under GOOGLE_AUTH_REQUEST_CODE.
                    startActivityForResult(e.getIntent(), SingleQuoteFragmentBase.GOOGLE_AUTH_REQUEST_CODE);
                }

                @Override
                public void onSuccess() {
                    // mark the check as complete so it is not requested again
                    new DiagnosticsSettingsAdapter(context).setOreoAccountCheckComplete(true);

                    setTradeInfo();
                }
            });
        }
    }

    /**
     * Opens the help play for one lock type. The wireViews listeners first put the same type into
     * the scratch pad under LOCK_TYPE.
     */
    private void launchQuoteHelpPlayer(String lockType) {
        getPlayer()
                .nav()
                .launch(new QuoteHelpPlay(lockType).getPlay(context));
    }

    /**
     * Derives the screen state from the stored outcome and renders it. When
     * TradeManager.a(context).m() is false, a FAIL outcome gives INELIGIBLE_QUOTE, and anything
     * else, including a null outcome, stays START with its spinner. When m() is true and
     * jaltaria.c0.a.b(outcome) is true, the state is EXPIRED. Otherwise tradeInfo is rebuilt from
     * the outcome values and the lock and account checks below pick the state.
     */
    private void setTradeInfo() {

        Outcome outcome = getStoredTradeInfo();

        State currentState = State.START;
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);

        if (TradeManager.a(context).m()) {
            if (jaltaria.c0.a.b(outcome)) {
                currentState = State.EXPIRED;
            } else {
                // A new TradeInfo is built on every call, so values from an earlier quote never
                // carry over.
                tradeInfo = new TradeInfo();
                tradeInfo.price = new Price();
                tradeInfo.getPrice().setCurrencyCode((String) outcome.getValue("CURRENCY_CODE"));

                // The expiry is optional; without it, showValidUntil hides the validity line.
                if (outcome.getValue("EXPIRY") != null)
                    tradeInfo.getPrice().setExpiryDate((Date) outcome.getValue("EXPIRY"));

                tradeInfo.getPrice().setQuotedValue((String) outcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE));
                tradeInfo.setFlowType((String) outcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
                tradeInfo.setPunchOut((String) outcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT));
                tradeInfo.setPunchOutType((String) outcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT_TYPE));
                tradeInfo.setStoreLocator((String) outcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR));
                tradeInfo.eligible = "TRUE";
                tradeInfo.quoteId = (String) outcome.getValue("QUOTEID");
                tradeInfo.promotionText = (String) outcome.getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT);

                currentState = State.ELIGIBLE;

                // The checks run in priority order: zero value, then PIN lock (only when the pin
                // check setting is on), then a signed-in account, then the pending API 26 account
                // check. For example, a quoted "0.00" parses to 0.0 and gives ZEROVALUE even on a
                // locked device. The quoted value must be a numeric string for Double.parseDouble.
                if (tradeInfo.getPrice().getQuotedValue() != null && Double.parseDouble(tradeInfo.getPrice().getQuotedValue()) == 0) {
                    currentState = State.ZEROVALUE;
                } else if (new UsageSummaryManager().isLockScreenSecured(context) && settings.isPinCheckEnabled()) {
                    currentState = State.LOCKPINENABLED;
                } else if (!UsageSummaryManager.isGoogleSignedOut(context)) {
                    State signedInState;
                    // Lacking the CONTACTS permission maps to NOACCOUNTSPERMISSION, whose screen
                    // asks the user for that permission.
                    if (PermissionHelper.hasPermission(context, UserPermission.CONTACTS)) {
                        signedInState = State.GOOGLENOTSIGNEDOUT;
                    } else
                        signedInState = State.NOACCOUNTSPERMISSION;

                    // Huawei phones stay eligible
                    if (!HuaweiServicesCheck.isHuaweiPhone(context)) {
                        currentState = signedInState;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && !new DiagnosticsSettingsAdapter(context).oreoAccountCheckComplete()) {
                    currentState = State.GOOGLEACCOUNTACCESS;
                }
            }
        } else if (outcome != null && outcome.state == Outcome.State.FAIL) {
            currentState = State.INELIGIBLE_QUOTE;
            tradeInfo = new TradeInfo();
            tradeInfo.eligible = "FALSE";
        }


        setViews(currentState);
    }

    /**
     * Renders one State. hideAll runs first so each branch starts from a blank layout;
     * hideProgress then removes the spinner, which only START puts back. The isAdded check drops
     * calls that arrive after the fragment has left its activity, since resources and views would
     * no longer be usable.
     */
    @SuppressLint("SetTextI18n")
    private void setViews(State currentState) {

        if (!isAdded())
            return;

        hideAll();  //hide all before setting screen

        hideProgress();

        switch (currentState) {
            case ELIGIBLE:

                Log.d(TAG, "ELIGIBLE");

                // The price is shown here only when TradeManager.a(context).n() is true.
                if (TradeManager.a(context).n()) {
                    showPrice();
                }

                //set T&C Link
                if (context.getResources().getBoolean(R.bool.showTermsAndConditionsTradeIn)) {
                    termsAndConditions.setVisibility(View.VISIBLE);
                    termsAndConditions.setText(context.getResources().getString(R.string.trade_in__terms_and_conditions));

                    try {
                        termsAndConditions.setOnClickListener(v -> {
                            SettingsAdapter settings = new SettingsAdapter(context);
                            String locale = Locale.getDefault().getCountry();

                            if (!TextUtils.isEmpty((settings.getCountryCode()))) {
                                locale = settings.getCountryCode();
                            }

                            String url = "";
                            // For the brand id tested here, the document depends on the country,
                            // one for "PE" and another for every other country. Other brands use
                            // the customer_TandC_url resource. The chosen address opens in a web
                            // view play.
                            if (context.getResources().getString(R.string.common__brand_id).equalsIgnoreCase("entel")) {
                                if (locale.equalsIgnoreCase("PE")){
                                    url = "https://docs.google.com/gview?embedded=true&url=https://www.operator-pe.example/terms/buyback-terms.pdf";
                                } else {
                                    url = "https://docs.google.com/gview?embedded=true&url=https://www.operator-cl.example/terms/terms-and-conditions.pdf";
                                }
                            } else {
                                url = context.getResources().getString(R.string.customer_TandC_url);
                            }

                            getPlayer().nav().launch(WebView.getPlay(context.getString(R.string.trade_in__terms_and_conditions), url));
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    termsAndConditions.setVisibility(View.GONE);
                }

                //set Promotion Text
                try {
                    if (!TextUtils.isEmpty(tradeInfo.getPromotionText())) {
                        showPromotionText(tradeInfo.getPromotionText());
                    } else {
                        hidePromotionText();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When the provider hides the trade ID, the validity line is hidden as well and
                // only the lower divider stays.
                if (shouldDisplayTradeIn()) {
                    if (tradeInfo.quoteId != null) {
                        showTradeId();
                    }
                } else {
                    quoteValidUntilText.setVisibility(View.GONE);
                    tradeLowerLine.setVisibility(View.VISIBLE);
                }

                // The instructions body comes from the subclass, and the title stays hidden in
                // this state.
                showTradeInInstructions(getTradeInInstructions());
                quoteTradeInInstructionsTitleText.setVisibility(View.GONE);


                if (hasAction()) {
                    showActionButton(getActionString());
                }

                // showFindAStoreButton applies its own checks on flow type and store locator URL.
                showFindAStoreButton();


                showViewSummaryText();

                jaltaria.a.a.a(context, HealthAnalyticsEvent.VALID_TRADE_QUOTE);
                break;
            case INELIGIBLE_QUOTE:

                Log.d(TAG, "INELIGIBLE_QUOTE");
                showViewSummaryText();
                showCenteredMessage(context.getResources().getString(R.string.health_checker__tradein_ineligible));
                jaltaria.a.a.a(context, HealthAnalyticsEvent.INELIGIBLE_QUOTE);
                break;

            case ZEROVALUE:
                Log.d(TAG, "ZEROVALUE");
                showViewSummaryText();
                showCenteredMessage(context.getResources().getString(R.string.health_checker__advice_zero_valuation));
                break;

            case LOCKPINENABLED:
                Log.d(TAG, "LOCKPINENABLED");

                //set zero value screen if pin and google lock are enabled
                if (context.getResources().getBoolean(R.bool.showZeroForGoogleSignedInOrPinLock)) {
                    isGoggleSignedInOrPinLockEnabled = true;
                }
                showPrice();
                if (finaliseTradeText != null) {
                    finaliseTradeText.setVisibility(View.VISIBLE);
                }

                // With an action available and a provider that allows locked devices, the action,
                // settings and store buttons show. With a saved identifier but either condition
                // failing, only settings shows. With no saved identifier and either condition
                // failing, no button shows. Each shouldAllowTradeForLocks call also toggles the
                // sign-out warning.
                if (hasAction() && shouldAllowTradeForLocks()) {
                    showActionButton(getActionString());
                    showSettingsButton();
                    showFindAStoreButton();
                } else if (!DeviceUtils.getSavedDeviceIdentifier(context).isEmpty()
                        && ((!hasAction() || !shouldAllowTradeForLocks()))) {
                    quoteAction.setVisibility(View.GONE);
                    showSettingsButton();
                }

                showViewSummaryText();

                // The trade ID, and through it the validity line, appears only when the provider
                // allows trading locked devices.
                if (shouldAllowTradeForLocks()) showTradeId();

                quoteTradeInInstructionsTitleText.setVisibility(View.VISIBLE);
                quoteTradeInInstructionsTitleText.setText(context.getResources().getString(R.string.health_checker__device_locked_title));

                // The locked-device advice fills the instructions body under the locked-device
                // title set just above.
                showTradeInInstructions(context.getResources().getString(R.string.health_checker__device_locked_advice));
                showUpperLine();
                jaltaria.a.a.a(context, HealthAnalyticsEvent.PIN_PATTERN_ENABLED);
                break;

            case GOOGLENOTSIGNEDOUT:
                Log.d(TAG, "GOOGLENOTSIGNEDOUT");

                //set zero value screen if pin and google lock are enabled
                if (context.getResources().getBoolean(R.bool.showZeroForGoogleSignedInOrPinLock)) {
                    isGoggleSignedInOrPinLockEnabled = true;
                }
                showPrice();
                // The trade ID and promotion text are shown only when the provider allows trading
                // devices with locks.
                if (shouldAllowTradeForLocks()) {
                    showTradeId();
                    try {
                        if (!TextUtils.isEmpty(tradeInfo.getPromotionText())) {
                            showPromotionText(tradeInfo.getPromotionText());
                        } else {
                            hidePromotionText();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (finaliseTradeText != null) {
                    finaliseTradeText.setVisibility(View.VISIBLE);
                }

                quoteTradeInInstructionsTitleText.setVisibility(View.VISIBLE);

                // The title text is chosen three ways. HuaweiServicesCheck devices get their own
                // sign-out text, and a provider that refuses locked devices gets the account
                // sign-out advice. In every other case the title is hidden.
                if (HuaweiServicesCheck.isHuaweiPhone(context)) {

                    quoteTradeInInstructionsTitleText.setText(context.getResources().getString(R.string.health_checker__huawei_sign_out));
                    showTradeInInstructions(context.getResources().getString(R.string.health_checker__huawei_sign_out_explanation));

                } else if (!shouldAllowTradeForLocks()) {

                    quoteTradeInInstructionsTitleText.setVisibility(View.VISIBLE);
                    quoteTradeInInstructionsTitleText.setText(context.getResources().getString(R.string.health_checker__google_sign_out));
                    showTradeInInstructions(context.getResources().getString(R.string.health_checker__google_sign_out_explanation));


                } else {
                    quoteTradeInInstructionsTitleText.setVisibility(View.GONE);
                }
                showUpperLine();


                // The settings-only case follows the same rule as LOCKPINENABLED. In the other
                // branch the subclass instructions replace the sign-out explanation set above,
                // because showTradeInInstructions overwrites the body text.
                if (!DeviceUtils.getSavedDeviceIdentifier(context).isEmpty()
                        && ((!hasAction() || !shouldAllowTradeForLocks()))) {
                    quoteAction.setVisibility(View.GONE);
                    showSettingsButton();
                } else {
                    showActionButton(getActionString());
                    showFindAStoreButton();
                    showSettingsButton();
                    showTradeInInstructions(getTradeInInstructions());
                }

                showViewSummaryText();

                jaltaria.a.a.a(context, HealthAnalyticsEvent.GOOGLE_SIGNED_IN);
                break;

            case NOACCOUNTSPERMISSION:
                Log.d(TAG, "NOACCOUNTSPERMISSION");

                showPrice();
                if (shouldAllowTradeForLocks()) {
                    showTradeId();
                    if (hasAction()) {
                        showActionButton(getActionString());
                    }
                    showFindAStoreButton();
                }

                showUpperLine();
                showViewSummaryText();
                showSettingsButton();

                // After a permanent refusal, a new request would not bring up the system prompt,
                // so the always-denied snackbar is used instead. Tapping its view dismisses it.
                if (noAccountsPermissionsDontAskAgain) {
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CONTACTS);
                    snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
                    snackbar.getView().setOnClickListener(v -> snackbar.dismiss());
                } else {
                    // Otherwise an indefinite snackbar explains the need for the permission, with
                    // room for up to five lines of text. Its OK action requests CONTACTS, or
                    // re-runs setTradeInfo if the permission was granted in the meantime.
                    snackbar = SnackBarProvider.createSnackBar(requireActivity().findViewById(android.R.id.content),
                            context.getResources().getString(R.string.health_checker__no_accounts_permission_text), BaseTransientBottomBar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
                    TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    if (text != null) {
                        text.setMaxLines(5);
                    }
                    snackbar.setAction(requireActivity().getResources().getString(R.string.common__ok_upper), v -> {
                        if (!PermissionHelper.hasPermission(context, UserPermission.CONTACTS)) {
                            PermissionHelper.requestPermissions(this.getActivity(), new UserPermission[]{UserPermission.CONTACTS});
                        } else {
                            setTradeInfo();
                        }
                    });
                    snackbar.show();
                }
                break;

            case GOOGLEACCOUNTACCESS:
                Log.d(TAG, "GOOGLEACCOUNTACCESS");


                showPrice();

                if (finaliseTradeText != null) {
                    finaliseTradeText.setVisibility(View.VISIBLE);
                }

                quoteTradeInInstructionsTitleText.setVisibility(View.VISIBLE);
                quoteTradeInInstructionsTitleText.setText(context.getResources()
                        .getString(R.string.trade_in__accounts_auth_title));
                showTradeInInstructions(context.getResources()
                        .getString(R.string.trade_in__accounts_auth_description));

                showUpperLine();

                // showSettingsButton sets a listener that opens the security or sync settings. The
                // listener set right after it replaces that one, so here the button starts the
                // account check. Reversing these two calls would lose that behaviour.
                showSettingsButton();
                settingsButton.setOnClickListener(v -> {
                    initiateOreoAccountCheck();
                });

                if (hasAction() && shouldAllowTradeForLocks()) {
                    showActionButton(getActionString());
                    showFindAStoreButton();
                }
                showViewSummaryText();
                break;
            case EXPIRED:
                Log.d(TAG, "EXPIRED");
                // In the store flow, the expired quote's value, currency and formatted expiry go
                // into the scratch pad for the voucher-expired play, which then replaces this
                // screen. This branch reads TradeManager.a(context).h() directly rather than
                // getStoredTradeInfo.
                if (context.getResources().getBoolean(R.bool.isStoreTradeInFlow)) {
                    Outcome storeOutCome = TradeManager.a(context).h();
                    String currency = (String) storeOutCome.getValue("CURRENCY_CODE");

                    // A no-argument SimpleDateFormat carries the default locale's short date-time
                    // pattern. That pattern is then reused with the default locale and time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(new SimpleDateFormat().toLocalizedPattern(), Locale.getDefault());
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    String expiry = dateFormat.format((Date) storeOutCome.getValue("EXPIRY"));

                    String value = (String) storeOutCome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE);
                    getPlayer().getScratchPad().put("TRADE_INFO_QUOTED_VALUE", value);
                    getPlayer().getScratchPad().put("TRADE_INFO_CURRENCY_CODE", currency);
                    getPlayer().getScratchPad().put("TRADE_INFO_EXPIRY_DATE", expiry);

                    getPlayer().nav().replace(new VoucherExpiredPlay().getPlay(context));
                } else {
                    /* Reset the external ID verification flag */
                    a mEncryptionStorageUtil = new a(context);
                    mEncryptionStorageUtil.a("IS_EXTERNAL_ID_VERIFIED", false);
                    getPlayer().nav().backStack(false).replace(new ExpiredQuotePlay().getPlay(context));
                }
                break;
            // The three error states only log analytics where shown and open the retry dialog; the
            // layout stays blank after hideAll.
            case SERVERERROR:
                jaltaria.a.a.a(context, HealthAnalyticsEvent.SERVER_ERROR_QUOTE);
                showRetryDialog(context.getResources().getString(R.string.health_checker__estimate_failure));
                break;
            case SERVERTIMEOUT:
                jaltaria.a.a.a(context, HealthAnalyticsEvent.SERVER_TIMEOUT_QUOTE);
                showRetryDialog(context.getResources().getString(R.string.health_checker__estimate_failure));
                break;
            case NOINTERNET:
                showRetryDialog(context.getResources().getString(R.string.health_checker__connection_failure));
                break;
            // START shows the results button and the spinner. hideProgress removes the spinner on
            // the next render or quote callback.
            case START:
                Log.d(TAG, "START");
                showViewSummaryText();
                showProgressBar();
                break;
        }
    }

    /**
     * Reads the provider list JSON from the diagnostics settings and takes the first provider
     * whose name equals the stored trade provider id; with no match the answer is false. For the
     * matched provider, an ONLINE flow with the brand id tested here forces false. Otherwise the
     * bmp_apis_enabled resource picks isAllowTradeForLocks or isAllowTradeForLocksAndroid. Every
     * call also shows or hides warningSignOut to match the result.
     */
    private boolean shouldAllowTradeForLocks() {
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        boolean allowTradeForLocksAndroid = false;
        String providerName = diagnosticsSettingsAdapter.getTradeProviderId();
        Gson gson = new Gson();
        String tradeProviders = diagnosticsSettingsAdapter.getTradeProviders();
        ProviderList legacyProviderList = gson.fromJson(tradeProviders, ProviderList.class);
        for (ProviderDto provider : legacyProviderList.getData()) {
            if (provider.getName().equals(providerName)) {
                // tradeInfo and its flow type must be set before this runs.
                if (tradeInfo.getFlowType().equalsIgnoreCase("ONLINE") && context.getResources().getString(R.string.common__brand_id).equalsIgnoreCase("geomobile"))
                    allowTradeForLocksAndroid = false;
                else
                    if (context.getResources().getBoolean(R.bool.bmp_apis_enabled)){
                        allowTradeForLocksAndroid = provider.isAllowTradeForLocks();
                    } else {
                        allowTradeForLocksAndroid = provider.isAllowTradeForLocksAndroid();
                    }
                break;
            }
        }
        if (allowTradeForLocksAndroid) {
            String warningMessage = context.getString(R.string.health_checker__warning_google_sign_out);
            // The first ** becomes <b> and every later ** becomes </b>. For example, "Sign **out**
            // first" turns into "Sign <b>out</b> first" before HTML parsing.
            String message1 = warningMessage.replaceFirst("\\*\\*", "<b>").replace("**", "</b>");
            warningSignOut.setText(HtmlUtils.fromHtml(context, message1));
            warningSignOut.setVisibility(View.VISIBLE);
        } else {
            warningSignOut.setVisibility(View.GONE);
        }
        Log.d(TAG, "allowTradeForLocksAndroid: " + allowTradeForLocksAndroid);
        return allowTradeForLocksAndroid;
    }

    /**
     * Uses the same provider lookup as shouldAllowTradeForLocks but defaults to true. When no
     * provider matches the stored id, the trade ID is therefore displayed.
     */
    private boolean shouldDisplayTradeIn() {
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        boolean displayTradeInId = true;
        String providerName = diagnosticsSettingsAdapter.getTradeProviderId();
        Gson gson = new Gson();
        String tradeProviders = diagnosticsSettingsAdapter.getTradeProviders();
        ProviderList legacyProviderList = gson.fromJson(tradeProviders, ProviderList.class);
        for (ProviderDto provider : legacyProviderList.getData()) {
            if (provider.getName().equals(providerName)) {
                displayTradeInId = provider.getDisplayTradeId();
                break;
            }
        }
        Log.d(TAG, "displayTradeIn: " + displayTradeInId);
        return displayTradeInId;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    public abstract int getQuoteLayout();

    /**
     * Instruction text for the ELIGIBLE screen and for the full-button branch of
     * GOOGLENOTSIGNEDOUT. An empty string hides the body.
     */
    public abstract String getTradeInInstructions();

    /**
     * Label placed on quoteAction wherever showActionButton is called.
     */
    public abstract String getActionString();

    /**
     * Format string with a single %s slot, which receives the quote id in showTradeId.
     */
    public abstract String getTradeIDString();

    /**
     * Click handler shared by quoteAction and findAStoreButton, so implementations must tell the
     * two apart by the view passed in.
     */
    public abstract void onActionLinkClicked(View view);

    /**
     * Compared case-insensitively with each provider channel type in getActionURL. The switch
     * there is case-sensitive, though, so only exactly "ONLINE" or "RETAIL" yields a URL.
     */
    public abstract String getChannelType();

    /**
     * Filled from the FlowPosition argument in onCreateView. The -1 default means it was not
     * supplied, which getStoredTradeInfo logs as an error.
     */
    private int flowPosition = -1;

    /**
     * Sets the label, shows the button and routes its clicks to the subclass handler
     * onActionLinkClicked.
     */
    private void showActionButton(String ActionText){
        quoteAction.setText(ActionText);
        quoteAction.setVisibility(View.VISIBLE);
        quoteAction.setOnClickListener(this::onActionLinkClicked);
    }



    /**
     * The color defaults to the styled_status_text_color resource and switches to the
     * FirebaseColor config secondary color when customisation is on. MarkdownParser then renders
     * the message as HTML in that color.
     */
    private void showCenteredMessage(String message) {
        int color = ContextCompat.getColor(context, R.color.styled_status_text_color);


        if (FirebaseColor.isCustomisable(context)) {
            color = FirebaseColor.configValues.getSecondaryColor();
        }

        centeredMessage.setVisibility(View.VISIBLE);
        String modifiedMessage = new MarkdownParser().getHTMLFromMarkdown(message, color);
        centeredMessage.setText(Html.fromHtml(modifiedMessage));
    }

    /**
     * Non-cancelable yes/no dialog, reached from showSecuritySettings. Yes renders the ELIGIBLE
     * screen on the UI thread; No only closes the dialog.
     */
    private void showDialogConfirm() {
        final AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.health_checker__huawei_sign_out))
                .setMessage(getString(R.string.health_checker__huawei_sign_out_explanation))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common__yes), (@org.jetbrains.annotations.NotNull DialogInterface dialog1, int which) -> {
                    dialog1.dismiss();
                    Objects.requireNonNull(requireActivity()).runOnUiThread(() -> setViews(State.ELIGIBLE));
                })
                .setNegativeButton(getString(R.string.common__no), (@org.jetbrains.annotations.NotNull DialogInterface dialog12, int which) -> dialog12.dismiss())
                .create();
        dialog.show();
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    /**
     * Every condition must hold: a RETAIL flow, the button present in the layout, and a non-empty
     * store locator URL from getActionURL(true). Otherwise nothing changes, since hideAll has
     * already hidden the button.
     */
    private void showFindAStoreButton() {

        if (tradeInfo.getFlowType().equalsIgnoreCase("RETAIL") &&
                findAStoreButton != null &&
                getActionURL(true) != null &&
                !TextUtils.isEmpty(getActionURL(true))) {

            findAStoreButton.setVisibility(View.VISIBLE);
            findAStoreButton.setOnClickListener(this::onActionLinkClicked);
        }
    }

    /**
     * Adds the shared ProgressBar only once; repeated START renders do not stack overlays while
     * progressShowing is true.
     */
    private void showProgressBar() {

        if (!isAdded()) {
            return;
        }

        if (!progressShowing) {
            progressShowing = true;
            ProgressBar.add(requireActivity());
        }
    }


    /**
     * Shows the promotion text with both dividers. A string containing "[", "(" and "http" is
     * treated as one markdown-style link. The URL is the text between the first "(" and the first
     * ")", and the visible text is everything before the "(" with the brackets removed and the
     * label colored.
     */
    private void showPromotionText(String promoString) {

        promoText.setVisibility(View.VISIBLE);
        tradeUpperLine.setVisibility(View.VISIBLE);
        tradeLowerLine.setVisibility(View.VISIBLE);

        if (promoString.contains("[") && promoString.contains("(") && promoString.contains("http")) {

            final String url = promoString.substring(promoString.indexOf("(") + 1, promoString.indexOf(")"));

            int primaryColor = ResourcesCompat.getColor(context.getResources(), com.fenvilix.R.color.primary_color, null);
            String strTextToColor = promoString.substring(0, promoString.indexOf("("));

            final int initIndex = strTextToColor.indexOf("[");
            final int endIndex = strTextToColor.indexOf("]");

            strTextToColor = strTextToColor.replace("[", "");
            strTextToColor = strTextToColor.replace("]", "");

            Spannable spannableString = new SpannableString(strTextToColor);
            // endIndex - 1 accounts for the removed "[". Example: "Save [more](http…)" gives "Save
            // [more]" before the "(", with initIndex 5 and endIndex 10. After the brackets are
            // removed the text is "Save more", and the span from 5 to 9 covers "more".
            spannableString.setSpan(new ForegroundColorSpan(primaryColor), initIndex, endIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            promoText.setText(spannableString);
            // The whole text view becomes clickable and opens the extracted URL in a web view play
            // titled with the promo offer string.
            promoText.setOnClickListener(v -> PlayerActivity.run(context, WebView.getPlay(context.getString(R.string.trade_in__promo_offer_title), url)));

        } else {
            // Any other promotion string is converted from markdown to HTML.
            String formattedPromoDescription = new MarkdownParser().getHTMLFromMarkdown(promoString);
            promoText.setText(Html.fromHtml(formattedPromoDescription));
        }
    }

    /**
     * Non-cancelable error dialog. Retry hides the spinner and repeats the TradeManager request
     * that selected() makes; Cancel shuts the player down.
     */
    private void showRetryDialog(String message) {

        {
            AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.common__retry), (dialog1, id) -> {
                        hideProgress();
                        TradeManager.a(context).a(getPlayer().getActivity(), DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
                    })
                    .setNegativeButton(context.getResources().getString(R.string.common__cancel), (dialog12, id) -> getPlayer().nav().shutDown())
                    .create();
            dialog.show();
            FirebaseColor.applyColorToAlertButtons(dialog);
        }
    }

    /**
     * HuaweiServicesCheck devices get the confirmation dialog. Other devices open the system sync
     * settings screen through Settings.ACTION_SYNC_SETTINGS.
     */
    private void showSecuritySettings() {
        if (HuaweiServicesCheck.isHuaweiPhone(getContext())) {
            showDialogConfirm();
        } else {
            Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * Skips layouts without the button. Each call resets its listener to showSecuritySettings,
     * undoing any earlier replacement.
     */
    private void showSettingsButton() {
        if (settingsButton != null) {
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(v -> showSecuritySettings());
        }
    }


    /**
     * An empty string hides the body. Any other text shows it, together with finaliseTradeText
     * when that view exists.
     */
    private void showTradeInInstructions(String instructions) {
        if (instructions.equalsIgnoreCase("")) {
            quoteTradeInInstructionsBodyText.setText("");
            quoteTradeInInstructionsBodyText.setVisibility(View.GONE);
        } else {
            quoteTradeInInstructionsBodyText.setText(instructions);
            quoteTradeInInstructionsBodyText.setVisibility(View.VISIBLE);
            if (finaliseTradeText != null)
                finaliseTradeText.setVisibility(View.VISIBLE);
        }
    }

    private void showVoucherActivatedScreen() {
        getPlayer().nav().replace(new VoucherActivatedPlay().getPlay(context));

    }

    private void showVoucherUnActivatedScreen() {
        storeQuoteTitle.setText(context.getString(R.string.health_checker__your_voucher_value));
        storeQuoteTitle.setVisibility(View.VISIBLE);

        quoteIsWorthText.setText(context.getString(R.string.health_checker__voucher_worth));
        quoteIsWorthText.setVisibility(View.VISIBLE);
        showPrice();
        showValidUntil();
        showLowerLine();
        hideUpperLine();
        quoteTradeInValueDescription.setText(context.getString(R.string.health_checker__voucher_conditions));
        quoteTradeInValueDescription.setVisibility(View.VISIBLE);
        showViewSummaryText();
        String strTextToColor = getTradeInInstructions();

        Spannable spannableString = new SpannableString(strTextToColor);
        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), com.fenvilix.R.color.primary_color, null)),
                strTextToColor.indexOf("log in"), strTextToColor.indexOf("log in") + 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new StyleSpan(Typeface.BOLD), strTextToColor.indexOf("log in"),
                strTextToColor.indexOf("log in") + 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        quoteTradeInInstructionsBodyText.setText(spannableString);
        quoteTradeInInstructionsBodyText.setOnClickListener(v -> getPlayer().nav().replace(getStoreLoginPlay()));
        quoteTradeInInstructionsBodyText.setVisibility(View.VISIBLE);

        storeQuoteSubTitle.setVisibility(View.GONE);
        googleStatusDetails.setVisibility(View.GONE);
        pinLockStatusDetails.setVisibility(View.GONE);
        quoteTradeInInstructionsTitleText.setVisibility(View.VISIBLE);
        quoteTradeInInstructionsBodyText.setVisibility(View.VISIBLE);
        quoteAction.setText(getActionString());
        quoteAction.setOnClickListener(this::onActionLinkClicked);
        quoteAction.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only when the bmp_apis_enabled resource is false. It sends the license pin through
     * TradeIdLicenseStatusWS asynchronously with Retrofit and only logs success or failure, so the
     * screen never waits on it. showTradeId triggers it each time the trade ID is displayed.
     */
    private void toggleStatusWS() {
        if (!getResources().getBoolean(R.bool.bmp_apis_enabled)) {
            ISettings settings = new SettingsAdapter(context);
            TradeIdLicenseStatusWS service = new TradeIdLicenseStatusWS(context);
            service.toggleStatus(settings.getLicensePin()).enqueue(new Callback<Void>() {
                @Override
                public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                    Log.d(TAG, "license toggle failed");
                }

                @Override
                public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                    Log.d(TAG, "license toggle success");
                }
            });
        }
    }

    /**
     * Runs only when the worth-up-to string resource contains "hasta". It makes the text before
     * the quote id bold and 10% larger. For "Trade ID: AB12" the id starts at index 10, so both
     * spans cover 0 to 9, which is "Trade ID:" without the trailing space.
     */
    private void updateFontSizeAndEmbolden(String strTextToColor, Spannable spannableString) {
        String textSpannedImportant = context.getResources().getString(R.string.health_checker__device_with_operator_worth_up_to_with_third_argument);
        if(!TextUtils.isEmpty(textSpannedImportant) && textSpannedImportant.contains("hasta")) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    0, strTextToColor.indexOf(tradeInfo.quoteId) - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.1f), 0,
                    strTextToColor.indexOf(tradeInfo.quoteId)- 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    @SuppressLint("WrongViewCast")
    private void wireViews() {
        // Looks up every view in the inflated layout. onCreateView runs it before hideAll and
        // before any state render, which all rely on these fields.
        promoText = view.findViewById(R.id.promoText);
        copyIcon = view.findViewById(R.id.copyImageView);
        quoteIsWorthText = view.findViewById(R.id.quoteIsWorthText);
        quoteTradeInValueText = view.findViewById(R.id.quoteTradeInValueText);
        quoteTradeIdText = view.findViewById(R.id.quoteTradeIdText);
        quoteValidUntilText = view.findViewById(R.id.quoteValidUntilText);
        quoteTradeInValueDescription = view.findViewById(R.id.quoteTradeInValueDescription);
        quoteTradeInInstructionsTitleText = view.findViewById(R.id.quoteTradeInInstructionsTitleText);
        quoteTradeInInstructionsBodyText = view.findViewById(R.id.quoteTradeInInstructionsBodyText);
        quoteAction = view.findViewById(R.id.quoteAction);
        findAStoreButton = view.findViewById(R.id.findAStoreButton);
        settingsButton = view.findViewById(R.id.settingsButton);
        viewResults = view.findViewById(R.id.viewResultsButton);
        tradeUpperLine = view.findViewById(R.id.tradeUpperLine);
        tradeLowerLine = view.findViewById(R.id.tradeLowerLine);
        centeredMessage = view.findViewById(R.id.centeredMessage);
        finaliseTradeText = view.findViewById(R.id.finaliseTradeText);
        // finaliseTradeText gets its fixed text here, so the display methods only toggle its
        // visibility.
        finaliseTradeText.setText(context.getResources().getString(R.string.health_checker__finalise_trade));
        storeQuoteTitle = view.findViewById(R.id.storeQuoteTitle);
        storeQuoteSubTitle = view.findViewById(R.id.storeQuoteSubTitle);
        googleStatusDetails = view.findViewById(R.id.googleStatusDetails);
        pinLockStatusDetails = view.findViewById(R.id.pinLockStatusDetails);
        termsAndConditions = view.findViewById(R.id.termsAndConditionsText);
        warningSignOut = view.findViewById(R.id.warningSignOut);

        // The optional lock status rows start hidden. Tapping one records its lock type in the
        // scratch pad and opens the help play for that type.
        if (googleStatusDetails != null) {
            googleStatusDetails.setVisibility(View.GONE);
            googleStatusDetails.setOnClickListener(
                    v -> {
                        getPlayer().getScratchPad().put("LOCK_TYPE", "GOOGLE_LOCK");
                        launchQuoteHelpPlayer("GOOGLE_LOCK");
                    });
        }

        if (pinLockStatusDetails != null) {
            pinLockStatusDetails.setVisibility(View.GONE);
            pinLockStatusDetails.setOnClickListener(
                    v -> {
                        getPlayer().getScratchPad().put("LOCK_TYPE", "PIN_LOCK");
                        launchQuoteHelpPlayer("PIN_LOCK");
                    });
        }
        pinLockCrossResultImage = view.findViewById(R.id.pin_lock_cross_result_icon);
        pinLockInfoResultImage = view.findViewById(R.id.pin_lock_info_result_icon);
        pinLockStatusTextView = view.findViewById(R.id.pinLockStatusTextView);

        googleStatusTextView = view.findViewById(R.id.googleStatusTextView);
        googleCrossResultImage = view.findViewById(R.id.cross_result_icon);
        googleInfoResultImage = view.findViewById(R.id.info_result_icon);

        // Copies the quote id as it stands at click time to the clipboard, under the label TRADE
        // ID.
        copyIcon.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("TRADE ID", tradeInfo.quoteId);
            clipboard.setPrimaryClip(clip);
        });
    }

    public void hideUpperLine() {
        if (tradeUpperLine != null)
            tradeUpperLine.setVisibility(View.GONE);
    }


    /**
     * Handles only GOOGLE_AUTH_REQUEST_CODE. RESULT_OK marks the account check complete and
     * re-renders, which moves the screen off GOOGLEACCOUNTACCESS. A cancel stores false and leaves
     * the screen as it is, so the settings button can start the check again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_AUTH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "User accepted Play Services Auth Request.");
                new DiagnosticsSettingsAdapter(context)
                        .setOreoAccountCheckComplete(true);
                setTradeInfo();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.w(TAG, "User Cancelled Play Services Auth Request.");
                new DiagnosticsSettingsAdapter(context)
                        .setOreoAccountCheckComplete(false);
            }
        }
    }

    /**
     * Final, so subclasses customise the screen only through getQuoteLayout and the other abstract
     * methods. getArguments() must not be null; a missing FlowPosition key gives -1. hideAll
     * leaves the screen blank until selected() or onResume() renders a state.
     */
    @Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(getQuoteLayout(), container, false);
        flowPosition = getArguments().getInt("FlowPosition", -1);
        wireViews();
        hideAll();

        return view;
    }

    /**
     * Unregisters the quote broadcast receiver here as well, covering a view that is destroyed
     * while still selected.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.fetchNewQuoteMessage);
        super.onDestroyView();
    }

    /**
     * Handles only permissions for which no rationale is to be shown. A granted one moves on to
     * the API 26 account check. A refused one sets noAccountsPermissionsDontAskAgain for the next
     * NOACCOUNTSPERMISSION render.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    initiateOreoAccountCheck();
                } else {
                    noAccountsPermissionsDontAskAgain = true;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Re-renders from stored data on each resume while selected, for example after returning from
     * the system sync settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested again on each resume so key events keep reaching the
        // AccessibilityOverride listener.
        setArrowListeners();

        if (isSelected())
            setTradeInfo();
    }

    /**
     * hideProgress runs only while selected, and setViews then picks the state.
     * SocketTimeoutException is a subclass of IOException, so it is tested inside that branch;
     * otherwise a timeout would show the no-connection text. Other throwables count as server
     * errors and are reported to analytics. Anything thrown inside this block also ends in
     * SERVERERROR.
     */
    @Override
    public void onTradeQuoteFailed(Throwable t) {
        if (isSelected())
            hideProgress();

        try {
            if (t instanceof IOException) {
                if (t instanceof SocketTimeoutException) {
                    setViews(State.SERVERTIMEOUT);
                } else {
                    setViews(State.NOINTERNET);
                }
            } else {
                setViews(State.SERVERERROR);
                AnalyticsTracker.sendException(context, "Quotation Failure", "", (Exception) t);
            }
        } catch (Throwable throwable) {
            setViews(State.SERVERERROR);
        }
    }

    /**
     * An empty result list counts as a server error. Otherwise the screen is rebuilt from the
     * stored outcome through setTradeInfo, not from results directly.
     */
    @Override
    public void onTradeQuoteReceived(TradeInfoResults results) {
        if (isSelected())
            hideProgress();

        if (results.getResults().isEmpty()) {
            setViews(State.SERVERERROR);
        } else {
            Log.d(TAG, "refresh view from onQuoteReceived");
            setTradeInfo();
        }
    }

    /**
     * Runs when this page becomes the selected one. It passes this fragment to
     * TradeManager.a(context).e and registers the FETCHNEWQUOTE receiver, both undone in
     * unSelected. If n() is false, it blanks the screen and requests a quote after one second. If
     * jaltaria.c0.a.b on the stored outcome is false, a return from the results screen also
     * triggers a delayed request and clears isViewResultsClicked. Every other case renders the
     * stored data at once.
     */
    @Override
    public void selected() {
        TradeManager.a(context).e(this);


        LocalBroadcastManager.getInstance(context).registerReceiver(this.fetchNewQuoteMessage, new IntentFilter("FETCHNEWQUOTE"));

        if (!TradeManager.a(context).n()) {
            hideAll();
            // new Handler() binds to the calling thread's Looper, and the request runs there after
            // 1000 ms.
            new Handler().postDelayed(() -> {
                TradeManager.a(context).a(
                        getPlayer().getActivity(),
                        DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
            }, 1000);
        } else if (!jaltaria.c0.a.b(getStoredTradeInfo())) {
            if (isViewResultsClicked) {
                new Handler().postDelayed(() -> {
                    TradeManager.a(context).a(
                            getPlayer().getActivity(),
                            DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
                }, 1000);
                isViewResultsClicked = false;
            } else {
                setTradeInfo();
            }
        } else {
            setTradeInfo();
        }

        super.selected();
    }

    /**
     * Looks the title view up in the host activity. Nothing happens when that activity has no
     * actionBarTitleView.
     */
    public void setActionBarTitle(String title) {
        TextView barTitle = requireActivity().findViewById(R.id.actionBarTitleView);
        if (barTitle != null) {
            barTitle.setText("");
            barTitle.setText(title);
            barTitle.invalidate();
        }
    }

    /**
     * Making the root view focusable in touch mode and focused lets its key listener receive
     * events, which are passed to AccessibilityOverride.
     */
    public void setArrowListeners() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    public void showLowerLine() {
        if (tradeLowerLine != null)
            tradeLowerLine.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the quoted value and currency code to jaltaria.c0.a.c for display. While
     * isGoggleSignedInOrPinLockEnabled is set, "0" is passed instead and the flag is cleared. In
     * the store flow the method stops after the value. Otherwise the description reads in-store
     * for a RETAIL flow and online for anything else, including an empty flow type.
     */
    public void showPrice() {
        quoteTradeInValueText.setVisibility(View.VISIBLE);
        if (isGoggleSignedInOrPinLockEnabled) {
            String currencyCode = tradeInfo.getPrice().getCurrencyCode();
            String zero = "0";
            quoteTradeInValueText.setText(jaltaria.c0.a.c(context, zero, currencyCode));
            isGoggleSignedInOrPinLockEnabled = false;
        } else if (tradeInfo != null && tradeInfo.getPrice() != null)
            quoteTradeInValueText.setText(jaltaria.c0.a.c(context, tradeInfo.getPrice().getQuotedValue(), tradeInfo.getPrice().getCurrencyCode()));

        if (context.getResources().getBoolean(R.bool.isStoreTradeInFlow))
            return;

        if (!TextUtils.isEmpty(tradeInfo.getFlowType()) && tradeInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
            quoteTradeInValueDescription.setText(context.getString(R.string.health_checker__in_one_of_our_stores));
        } else {
            quoteTradeInValueDescription.setText(context.getString(R.string.health_checker__when_trade_online));
        }

        quoteIsWorthText.setText(context.getString(R.string.health_checker__tradein_value));
        quoteTradeInValueDescription.setVisibility(View.VISIBLE);
        quoteIsWorthText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the trade ID only when the view exists, a quote id is set and a device identifier is
     * saved. For brand ids containing the tested id, an unverified result from
     * mEncryptionStorageUtil.a shows the plain worth text, hides the copy icon and stops there. A
     * verified result shows the confirmed text and the copy icon. After that the license status
     * call is sent, the dividers appear and showValidUntil runs.
     */
    public void showTradeId() {
        if (quoteTradeIdText != null && tradeInfo.quoteId != null && !DeviceUtils.getSavedDeviceIdentifier(context).isEmpty()) {

            if (getResources().getString(R.string.common__brand_id).toLowerCase().contains("entel")) {
                a mEncryptionStorageUtil = new a(context);
                if (!mEncryptionStorageUtil.a("IS_EXTERNAL_ID_VERIFIED")) {
                    quoteIsWorthText.setText(context.getResources().getString(R.string.health_checker__tradein_value));
                    copyIcon.setVisibility(View.GONE);
                    return;
                } else {
                    quoteIsWorthText.setText(context.getResources().getString(R.string.trade_in__id_confirmed));
                    copyIcon.setVisibility(View.VISIBLE);
                }
            }

            toggleStatusWS();
            quoteTradeIdText.setVisibility(View.VISIBLE);
            String strTextToColor = String.format(getTradeIDString(), tradeInfo.quoteId);


            Spannable spannableString = new SpannableString(strTextToColor);
            // Color and bold cover exactly the id inside the formatted text. With a format "Trade
            // ID: %s" and id "AB12", indexOf gives 10 and the span runs from 10 to 14. If the text
            // contains the id more than once, only the first copy is styled.
            spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.trade_id_text_color, null)),
                    strTextToColor.indexOf(tradeInfo.quoteId), strTextToColor.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), strTextToColor.indexOf(tradeInfo.quoteId),
                    strTextToColor.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            updateFontSizeAndEmbolden(strTextToColor, spannableString);

            quoteTradeIdText.setText(spannableString);
            tradeUpperLine.setVisibility(View.VISIBLE);
            tradeLowerLine.setVisibility(View.VISIBLE);

            showValidUntil();
        }
    }

    public void showUpperLine() {
        if (tradeUpperLine != null)
            tradeUpperLine.setVisibility(View.VISIBLE);
    }

    /**
     * Needs tradeInfo and an expiry date; otherwise the line is hidden. The default locale's
     * long-date, short-time pattern is moved to 12-hour form: every H becomes h and an " a" AM/PM
     * marker is appended. For example, d MMMM y HH:mm becomes d MMMM y hh:mm a. If formatting
     * throws, date stays empty.
     */
    public void showValidUntil() {
        if (tradeInfo != null && tradeInfo.getPrice().getExpiryDate() != null) {
            String date = "";
            try {
                String expiryDateFormat;
                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
                SimpleDateFormat simpleDateFormat = (SimpleDateFormat) dateFormat;
                expiryDateFormat = simpleDateFormat.toLocalizedPattern();
                if (expiryDateFormat.contains("H")) {
                    String updatedPattern = expiryDateFormat.replace("H", "h");
                    updatedPattern += " a";
                    expiryDateFormat = updatedPattern;
                }
                DateFormat strDateMatcherExpiryDate = new SimpleDateFormat(expiryDateFormat, Locale.getDefault());
                strDateMatcherExpiryDate.setTimeZone(TimeZone.getDefault());
                date = strDateMatcherExpiryDate.format(tradeInfo.getPrice().getExpiryDate());
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // The date is bolded inside the valid_until text. If building that text throws,
                // the raw resource is shown instead, with its ** pairs turned into bold markup.
                String strTextToColor = String.format(context.getString(R.string.health_checker__valid_until), date);
                Spannable spannableString = new SpannableString(strTextToColor);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), strTextToColor.indexOf(date), strTextToColor.indexOf(date) + date.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                quoteValidUntilText.setText(spannableString);
            } catch (Exception e) {
                String warningMessage = context.getString(R.string.health_checker__valid_until);
                String message1 = warningMessage.replaceFirst("\\*\\*", "<b>").replace("**", "</b>");
                quoteValidUntilText.setText(HtmlUtils.fromHtml(context,message1));

            }
            quoteValidUntilText.setVisibility(View.VISIBLE);
            // Applies the same sign-out warning toggle that shouldAllowTradeForLocks already
            // performs.
            if (shouldAllowTradeForLocks()) {
                String warningMessage = context.getString(R.string.health_checker__warning_google_sign_out);
                String message1 = warningMessage.replaceFirst("\\*\\*", "<b>").replace("**", "</b>");
                warningSignOut.setText(HtmlUtils.fromHtml(context, message1));
                warningSignOut.setVisibility(View.VISIBLE);
            } else {
                warningSignOut.setVisibility(View.GONE);
            }
        } else
            quoteValidUntilText.setVisibility(View.GONE);
    }

    /**
     * Shows the results button. A tap sets isViewResultsClicked before launching anything. It
     * opens the TradeResultFragment play when mEncryptionStorageUtil.a("IS_USDK_ENABLED") is
     * false, or the common SDK tests flow otherwise, then logs the summary analytics event.
     */
    public void showViewSummaryText() {
        viewResults.setVisibility(View.VISIBLE);
        viewResults.setText(context.getString(R.string.health_checker__view_result));

        viewResults.setOnClickListener((View view) -> {
            isViewResultsClicked = true;
            a mEncryptionStorageUtil = new a(context);
            if (!mEncryptionStorageUtil.a("IS_USDK_ENABLED")) {
                PlayBuilder builder = new PlayBuilder();
                PartBuilder tradeResultPartBuilder = PartBuilder.Builder();
                tradeResultPartBuilder.fragment(TradeResultFragment.class, TradeInFeature.ID + "/TradeResult")
                        .title(new SettingsAdapter(context).getAppName())
                        .actionBarBack(true)
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.Standard);
                builder.addPart(tradeResultPartBuilder.build()).hasActionBarIcon(getResources().getBoolean(R.bool.use_action_bar_icon));
                getPlayer().nav().launch(builder.build());
            } else {
                getPlayer().nav().launch(new CommonSdkTestsFlow().getPlay(context, true, null));
            }
            jaltaria.a.a.a(context, HealthAnalyticsEvent.SUMMARY_BUTTON_PRESSED);

        });
    }


    /**
     * Undoes selected(): it unregisters the receiver, passes this fragment to
     * TradeManager.a(context).h and dismisses any snackbar left from NOACCOUNTSPERMISSION.
     */
    @Override
    public void unSelected() {
        super.unSelected();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.fetchNewQuoteMessage);
        TradeManager.a(context).h(this);
        if(snackbar!= null) {
            snackbar.dismiss();
        }
    }

    /**
     * Acts on FETCHNEWQUOTE only while this fragment is selected. It sets the in-sync value of the
     * outcome from TradeManager.a(context).h() to "FALSE" and stores it back through OutcomeEvent.
     * The context parameter shadows the fragment's context field, so the broadcast's context is
     * the one used here.
     */
    private final BroadcastReceiver fetchNewQuoteMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("FETCHNEWQUOTE")) {
                if (!SingleQuoteFragmentBase.this.isSelected())
                    return;

                Outcome outcome = TradeManager.a(context).h();
                if (outcome != null) {
                    outcome.setValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH, "FALSE");
                    OutcomeEvent.storeOutcome(context, outcome);
                }
            }
        }
    };

    /**
     * Finds the provider matching the stored trade provider id in the settings JSON, returning ""
     * when none matches. Each channel whose type equals getChannelType() ignoring case sets the
     * URL. ONLINE takes the punch-out URL. RETAIL takes the store locator URL when
     * getStoreLocatorUrl is true and the punch-out URL otherwise. The loop does not stop at the
     * first match, so the last matching channel wins; with no match the result stays "".
     */
    @SuppressLint("LogNotTimber")
    public String getActionURL(boolean getStoreLocatorUrl) {
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        String providerName = diagnosticsSettingsAdapter.getTradeProviderId();
        Gson gson = new Gson();
        String tradeProviders = diagnosticsSettingsAdapter.getTradeProviders();
        ProviderList legacyProviderList = gson.fromJson(tradeProviders, ProviderList.class);
        ProviderDto legacyTradeProviderData = null;
        for (ProviderDto provider : legacyProviderList.getData()) {
            if (provider.getName().equals(providerName)) {
                legacyTradeProviderData = provider;
                break;
            }
        }

        if (legacyTradeProviderData == null)
            return "";

        String url = "";
        List<ChannelDto> channels = legacyTradeProviderData.getChannels();
        for (ChannelDto channel : channels)
            if (channel.getType() != null && channel.getType().equalsIgnoreCase(getChannelType())) {
                switch (getChannelType()) {
                    case "ONLINE":
                        url = channel.getPunchOutUrl();
                        break;
                    case "RETAIL":
                        url = getStoreLocatorUrl ? channel.getStoreLocatorUrl() : channel.getPunchOutUrl();
                        break;
                }
            }
        return url;
    }
}
