/*
 * Shows the trade-in quote screen inside the player. It turns the primary and optional secondary
 * outcomes held by TradeManager into a State, and handleState then hides every quote view and
 * shows only the ones that state needs. When no usable outcome exists, it asks TradeManager to
 * submit the device's trade info. While selected, the fragment is registered as a quote listener,
 * so the answer comes back through onTradeQuoteReceived or onTradeQuoteFailed, which call
 * loadQuotes or handleState again. A local broadcast marks the stored primary outcome out of sync,
 * and the channel buttons launch a retail or online quote flow.
 */
package com.fenvilix.healthchecker.trade.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.WebView;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.feature.TradeInFeature;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.TradeTestManager;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.bmp.dto.Price;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfo;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfoResults;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.ui.plays.ExpiredQuotePlay;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.webservices.TradeIdLicenseStatusWS;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import jaltaria.tradein2.DeviceConditionFragment;
import jaltaria.tradein2.OnlineQuoteFragment;
import jaltaria.tradein2.RetailQuoteFragment;
import jaltaria.trade.TradeTestPrefs;
import jaltaria.tracking.HealthEventSender;
import jaltaria.tradeutils.TradeFormatUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * bindViews must run before any show or hide method, because they all write to the view fields it
 * fills. selected() registers the broadcast receiver and the quote listener, and unSelected()
 * removes both.
 */
public class QuoteSelectFragment extends PlayerBaseFragment implements TradeManager.QuoteInfoInterface {

    public final String TAG = "QuoteSelectFragment";
    public final int retryLimit = 2;

    public TextView isWorthText;
    public TextView tradeInValueText;
    public TextView tradeInValueDescription;

    public TextView tradeIdText;
    public TextView validUntilText;
    public TextView centeredMessage;
    public View upperLine;
    public View lowerLine;

    public ConstraintLayout channelButtonsLayout;
    public TextView promoText;
    public TextView tradeInTypeTitle;
    public TextView tradeInTypeDescription;

    public AppCompatButton viewResultsButton;
    public AppCompatButton primaryTradeInButton;
    public AppCompatButton secondaryTradeInButton;

    /**
     * loadQuotes builds this afresh from the primary outcome. It stays null until a quote is read,
     * and the click handlers and show methods dereference it, so they may only run in states where
     * it was set.
     */
    public TradeInfo primaryQuote = null;
    /**
     * Set only when the primary value is not "0" and a secondary outcome exists. handleState
     * checks it for null before showing the secondary price text or button.
     */
    public TradeInfo secondaryQuote = null;

    /**
     * Set when handleState sends a new quote request in the START state and cleared in
     * onDestroyView.
     */
    public boolean quoteRequested;
    public View rootView;

    /**
     * Screen states chosen by loadQuotes or by the quote callbacks. START means there is no usable
     * outcome yet, so handleState sends a new request.
     */
    public enum State {START, ELIGIBLE,
        INELIGIBLE_QUOTE,
        ZEROVALUE,
        EXPIRED,
        SERVERERROR,
        SERVERTIMEOUT,
        NOINTERNET}

    /**
     * Shows the quote id in colour and bold inside the formatted trade id text, and calls
     * toggleLicenseStatus first. It does nothing when tradeIdText is null or the saved device
     * identifier is empty.
     */
    private void showTradeId() {
        if (tradeIdText != null) {
            String savedDeviceIdentifier = DeviceUtils.getSavedDeviceIdentifier(context);
            // A null identifier throws a NullPointerException here instead of skipping the view.
            Objects.requireNonNull(savedDeviceIdentifier);
            if (!savedDeviceIdentifier.isEmpty()) {
                toggleLicenseStatus();
                tradeIdText.setVisibility(View.VISIBLE);
                // This temporary TradeInfo only carries the quote id, which is used to locate it
                // inside the formatted text.
                TradeInfo tradeInfo = new TradeInfo();
                tradeInfo.quoteId = primaryQuote.quoteId;
                String tradeId = String.format(context.getString(R.string.trade_in__tradeid), primaryQuote.quoteId);

                Spannable spantext = new SpannableString(tradeId);

                // Both spans cover the first occurrence of the quote id. For a template such as
                // "Trade ID: %s" and the id "A12", both spans run from index 10 to 13.
                spantext.setSpan(
                        new ForegroundColorSpan(
                                ResourcesCompat.getColor(context.getResources(), R.color.trade_id_text_color, null)),
                        tradeId.indexOf(tradeInfo.quoteId), (tradeId.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length()),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spantext.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        tradeId.indexOf(tradeInfo.quoteId), (tradeId.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length()),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tradeIdText.setText(spantext);
                upperLine.setVisibility(View.VISIBLE);
                lowerLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the selected provider id and the JSON provider list from settings. It returns the
     * display-trade-id flag of the first provider whose name equals that id.
     */
    public final boolean isTradeInDisplayed() {

        SettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
        String selectedTradeProviderId = settings.getTradeProviderId();
        String tradeProvidersJsonString = settings.getTradeProviders();
        ProviderList providerList = new Gson().fromJson(tradeProvidersJsonString, ProviderList.class);

        // Kept as true when no provider name matches the selected id.
        boolean isDisplayTradeIdForThisProvider = true;

        Iterator<ProviderDto> iterator = providerList.getData().iterator();
        while (iterator.hasNext()) {
            ProviderDto provider = iterator.next();
            if (provider.getName().equals(selectedTradeProviderId)) {
                isDisplayTradeIdForThisProvider = provider.getDisplayTradeId();
                break;
            }
        }

        Log.d(TAG, "displayTradeIn: " + isDisplayTradeIdForThisProvider);

        return isDisplayTradeIdForThisProvider ;
    }

    /**
     * Shows the localized expiry date and time in bold, together with the divider lines. The text
     * is hidden when the primary quote has no expiry date.
     */
    private void showValidUntil() {
        if (primaryQuote.getPrice().getExpiryDate() == null) {
            validUntilText.setVisibility(View.GONE);
        } else {
            String localizedDateAndTime = "";
            try {
                //Display in 12 hours format
                SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
                // The pattern comes from the default locale's long date and short time style, so
                // its layout varies by device language.
                String dateFormatString = dateFormat.toLocalizedPattern();

                // Turns a 24-hour pattern into a 12-hour one by replacing each H with h and
                // appending the AM/PM marker. For example, "d MMMM y HH:mm" becomes "d MMMM y
                // hh:mm a", while a pattern with no H is left as it is.
                if (dateFormatString.contains("H")) {
                    dateFormatString = dateFormatString.replace("H", "h");
                    dateFormatString += " a";
                }

                DateFormat simple = new SimpleDateFormat(dateFormatString ,Locale.getDefault());
                simple.setTimeZone(TimeZone.getDefault());
                localizedDateAndTime = simple.format(primaryQuote.getPrice().getExpiryDate());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String validUntil = String.format(context.getString(R.string.health_checker__valid_until), localizedDateAndTime);
            Spannable spantext = new SpannableString(validUntil);
            // The bold span is placed at the first occurrence of the date text inside the
            // formatted message.
            spantext.setSpan(
                    new StyleSpan(Typeface.BOLD), validUntil.indexOf(localizedDateAndTime),
                    (validUntil.indexOf(localizedDateAndTime) + localizedDateAndTime.length()),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            validUntilText.setText(spantext);
            validUntilText.setVisibility(View.VISIBLE);

            upperLine.setVisibility(View.VISIBLE);
            lowerLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the markdown text to HTML using the status text colour, or the configured secondary
     * colour when FirebaseColor reports the app as customisable. The result is shown in the
     * centered message view.
     */
    public final void showCenteredMessage(String text){
        int colorForMarkdown = ContextCompat.getColor(context, R.color.styled_status_text_color);
        if (FirebaseColor.isCustomisable(context)) {
            colorForMarkdown = FirebaseColor.configValues.getSecondaryColor();
        }
        centeredMessage.setVisibility(View.VISIBLE);
        text = new MarkdownParser().getHTMLFromMarkdown(text, colorForMarkdown);

        centeredMessage.setText(Html.fromHtml(text));
    }

    /**
     * Makes the root view focusable so that key events
     * are passed to the accessibility key listener.
     */
    public void setupKeyListener() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Set the listener for the root view
        rootView.setOnKeyListener((v, keyCode, event) -> {
            boolean handled = AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
            return  handled;
        });
    }

    @Override
    public boolean goBack() {
        // With exactly one configured feature, the player is shut down instead of returning to the
        // hub home. super.goBack() runs in both cases.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            getPlayer().nav().shutDown();
        } else {
            Hub.getInstance(context).goHome();
        }
        return super.goBack();
    }

    /**
     * Sets the view-results label and a click handler that opens the test results. When the
     * IS_USDK_ENABLED flag is off, it opens a single DeviceConditionFragment play; otherwise it
     * opens the common SDK tests flow. Every click also sends the summary analytics event.
     */
    public final void showViewResultButton() {
        viewResultsButton.setText(context.getString(R.string.health_checker__view_result));

        viewResultsButton.setOnClickListener(v -> {
            if (!new TradeTestPrefs(context).getFlag("IS_USDK_ENABLED")) {
                PlayBuilder playBuilder = new PlayBuilder()
                    .addPart(
                        PartBuilder.Builder()
                            .fragment(DeviceConditionFragment.class,
                                TradeInFeature.ID + "/TradeResult")
                            .title(new SettingsAdapter(context).getAppName())
                            .actionBarBack(true)
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.Standard)
                            .build());
                PlayerActivity.run(context, playBuilder.build());
            } else {
                // The session's test manager is replaced before the SDK flow is built and run, so
                // the TradeTestManager is in place when that flow starts.
                DiagnosticsSession.get(context).setTestSessionManager(new TradeTestManager(context));
                PlayerActivity.run(context, new CommonSdkTestsFlow().getPlay(context, true, null));
            }

            HealthEventSender.sendEvent(context, HealthAnalyticsEvent.SUMMARY_BUTTON_PRESSED);
        } );
    }

    /**
     * Shows the primary price with its currency, and a line saying it applies in store when the
     * flow type is RETAIL in any letter case, or online for any other flow type.
     */
    public final void showTradeInValue() {
        tradeInValueText.setVisibility(View.VISIBLE);

        tradeInValueText.setText(TradeFormatUtils.formatPriceWithCurrency(context,
                primaryQuote.getPrice().getQuotedValue(),
                primaryQuote.getPrice().getCurrencyCode()));
        isWorthText.setText(context.getString(R.string.health_checker__tradein_value));
        isWorthText.setVisibility(View.VISIBLE);

        tradeInValueDescription.setVisibility(View.VISIBLE);

        if (primaryQuote.getFlowType().equalsIgnoreCase("RETAIL")) {
            tradeInValueDescription.setText(context.getString(R.string.health_checker__in_one_of_our_stores));
        } else {
            tradeInValueDescription.setText(context.getString(R.string.health_checker__when_trade_online));
        }
    }

    public final void showChannelButtons() {
        channelButtonsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the same template with the primary channel first: in-store then online for a RETAIL
     * primary quote, and online then in-store otherwise.
     */
    public final void showOnlineOrInstoreText() {
        String onlineText = context.getString(R.string.trade_in__online);
        String instoreText = context.getString(R.string.trade_in__instore);

        if (primaryQuote.getFlowType().equalsIgnoreCase("RETAIL")) {
            tradeInTypeTitle.setText(String.format(context.getString(R.string.trade_in__online_or_instore), instoreText, onlineText));
        } else
            tradeInTypeTitle.setText(String.format(context.getString(R.string.trade_in__online_or_instore), onlineText, instoreText));
        tradeInTypeTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only when BMP is disabled. It sends the license pin to the license status service
     * asynchronously, and the response or failure is only logged, so it never changes the screen.
     */
    public final void toggleLicenseStatus() {
        if (!(new SettingsAdapter(context).isBMPEnabled())) {
            ISettings settings = new SettingsAdapter(context);
            String licensePin = settings.getLicensePin();
            TradeIdLicenseStatusWS webService = new TradeIdLicenseStatusWS(context);

            webService.toggleStatus(licensePin).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                    Log.d(TAG, "license toggle success");
                }

                @Override
                public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                    Log.d(TAG, "license toggle failed");
                }
            });
        }
    }

    /**
     * Describes both prices, primary channel first, so secondaryQuote must be set. Each price is
     * prefixed with "$" when the library tests feature resource is true, otherwise with its
     * currency code. For example, code EUR with a rounded value of "120" gives "EUR120".
     */
    public final void showTradeInForText() {
        String onlineText = context.getString(R.string.trade_in__online);
        String instoreText = context.getString(R.string.trade_in__instore);

        String branding = "";
        if (getResources().getBoolean(R.bool.isLibraryTestsFeatureEnabled)) {
            branding = "$";
        }

        String primaryPrice = TradeFormatUtils.formatRoundedNumber(primaryQuote.getPrice().getQuotedValue());
        primaryPrice = branding.isEmpty() ? primaryQuote.getPrice().getCurrencyCode() + primaryPrice : branding + primaryPrice;
        String secondaryPrice = TradeFormatUtils.formatRoundedNumber(secondaryQuote.getPrice().getQuotedValue());
        secondaryPrice = branding.isEmpty() ? secondaryQuote.getPrice().getCurrencyCode() + secondaryPrice : branding + secondaryPrice;

        String detail = "";
        if (primaryQuote.getFlowType().equalsIgnoreCase("RETAIL")) {
            detail = String.format(context.getString(R.string.trade_in__trade_in_for), instoreText, primaryPrice, onlineText, secondaryPrice);

            // When both price strings are equal, ignoring case, the detail becomes a single fixed
            // message and the value description line is cleared.
            if(primaryPrice.equalsIgnoreCase(secondaryPrice)){
                detail = context.getString(R.string.trade_in__trade_in_for_geo);
                tradeInValueDescription.setText("");
            }
        } else {
            detail = String.format(context.getString(R.string.trade_in__trade_in_for), onlineText, primaryPrice, instoreText, secondaryPrice);

            // Same equal-price rule as the RETAIL branch, applied with the online channel listed
            // first.
            if(primaryPrice.equalsIgnoreCase(secondaryPrice)){
                detail = context.getString(R.string.trade_in__trade_in_for_geo);
                tradeInValueDescription.setText("");
            }
        }
        tradeInTypeDescription.setText(detail);
        tradeInTypeDescription.setVisibility(View.VISIBLE);
    }

    /**
     * Labels the primary button as a store button when its flow type is RETAIL, and as an online
     * button otherwise. showSecondaryButton applies the same rule to the secondary quote.
     */
    public final void showPrimaryButton() {
        primaryTradeInButton.setVisibility(View.VISIBLE);
        if (primaryQuote.getFlowType().equalsIgnoreCase("RETAIL")) {
            primaryTradeInButton.setText(context.getString(R.string.trade_in__store_button_title));
        } else {
            primaryTradeInButton.setText(context.getString(R.string.trade_in__online_button_title));
        }
    }

    public final void showSecondaryButton() {
        secondaryTradeInButton.setVisibility(View.VISIBLE);
        if (secondaryQuote.getFlowType().equalsIgnoreCase("RETAIL")) {
            secondaryTradeInButton.setText(context.getString(R.string.trade_in__store_button_title));
        } else {
            secondaryTradeInButton.setText(context.getString(R.string.trade_in__online_button_title));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews must follow the inflate because it reads child views from rootView.
        // hideQuoteViews in turn needs the fields that bindViews sets.
        rootView = inflater.inflate(R.layout.fragment_quote_selection, container, false);
        bindViews();
        hideQuoteViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Balances the registration done in selected(). Clearing quoteRequested means a recreated
        // view starts without the request flag.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(fetchQuoteReceiver);
        quoteRequested = false;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reinstalled on each resume so the root view takes focus again for the accessibility key
        // listener.
        setupKeyListener();
        SettingsAdapter settings = new SettingsAdapter(context);
        ITestSessionManager testSessionManager = DiagnosticsSession.get(context).getTestSessionManager();
        // For a brand id containing "geo", the setup counts as incomplete if the carrier or device
        // colour is empty or the test session id is -1; the trade flow then replaces this play.
        // Otherwise, quotes load only while this fragment is selected.
        if (settings.getBrandId().contains("geo") && (settings.getAttribute("SELECTED_CARRIER").isEmpty() || settings.getSelectedDeviceColour().isEmpty() || testSessionManager.getTestSessionId() == -1L)) {
            getPlayer().nav().replace(new TradeFlow().getPlay(context));
        } else if (isSelected()) {
            loadQuotes();
        }
    }

    /**
     * The view-results button is not reset here. Each state sets it itself.
     */
    public final void hideQuoteViews() {
        // The sim lock warning text is also left untouched here; of all the states, only
        // INELIGIBLE_QUOTE hides it.
        isWorthText.setVisibility(View.GONE);
        tradeInValueText.setVisibility(View.GONE);
        validUntilText.setVisibility(View.GONE);
        tradeIdText.setVisibility(View.GONE);
        tradeInValueDescription.setVisibility(View.GONE);
        secondaryTradeInButton.setVisibility(View.GONE);
        upperLine.setVisibility(View.GONE);
        lowerLine.setVisibility(View.GONE);
        primaryTradeInButton.setVisibility(View.GONE);
        centeredMessage.setVisibility(View.GONE);
        tradeInTypeTitle.setVisibility(View.GONE);
        tradeInTypeDescription.setVisibility(View.GONE);
        channelButtonsLayout.setVisibility(View.GONE);
        promoText.setVisibility(View.GONE);
    }

    /**
     * Rebuilds both quotes from TradeManager's outcomes and maps them to a state. An expired
     * successful quote gives EXPIRED, a primary value of "0" gives ZEROVALUE, and any other
     * successful quote gives ELIGIBLE. A failed primary outcome gives INELIGIBLE_QUOTE, and every
     * other case stays START.
     */
    public final void loadQuotes() {
        // Clearing both first stops a quote from an earlier call from surviving into a state that
        // does not set it.
        primaryQuote = null;
        secondaryQuote = null;

        TradeManager tradeManager = TradeManager.get(context);

        Outcome primaryOutcome = tradeManager.getPrimaryOutcome();

        State state = State.START;

        if (tradeManager.isQuoteSuccessful()) {
            if (TradeFormatUtils.isExpired(primaryOutcome)) {
                state = State.EXPIRED;
            } else {
                Outcome secondaryOutcome = tradeManager.getSecondaryOutcome();
                primaryQuote = new TradeInfo();
                primaryQuote.price = new Price();
                // Outcome values are raw objects cast to String or Date, so a value of any other
                // type throws ClassCastException here.
                primaryQuote.getPrice().setCurrencyCode((String) primaryOutcome.getValue("CURRENCY_CODE"));
                if (primaryOutcome.getValue("EXPIRY") != null) {
                    primaryQuote.getPrice().setExpiryDate((Date) primaryOutcome.getValue("EXPIRY"));
                }
                primaryQuote.getPrice().setQuotedValue((String) primaryOutcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE));
                primaryQuote.setFlowType((String) primaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
                primaryQuote.setPunchOut((String) primaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT));
                primaryQuote.setPunchOutType((String) primaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT_TYPE));
                primaryQuote.setStoreLocator((String) primaryOutcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR));
                primaryQuote.quoteId = (String) primaryOutcome.getValue("QUOTEID");
                primaryQuote.setPromotionText((String) primaryOutcome.getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT));
                primaryQuote.eligible = "TRUE";
                state = State.ELIGIBLE;

                // Only the exact string "0" counts as a zero value, and in that case the secondary
                // quote is not built.
                if (primaryQuote.getPrice().getQuotedValue().equals("0")) {
                    state = State.ZEROVALUE;
                } else if (secondaryOutcome != null) {
                    secondaryQuote = new TradeInfo();
                    secondaryQuote.price = new Price();
                    secondaryQuote.getPrice().setCurrencyCode((String) secondaryOutcome.getValue("CURRENCY_CODE"));
                    secondaryQuote.getPrice().setQuotedValue((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE));
                    // The secondary quote takes its expiry from the primary outcome, so both
                    // quotes carry the same validity date.
                    if (primaryOutcome.getValue("EXPIRY") != null) {
                        secondaryQuote.getPrice().setExpiryDate((Date) primaryOutcome.getValue("EXPIRY"));
                    }
                    secondaryQuote.setFlowType((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
                    secondaryQuote.quoteId = (String) secondaryOutcome.getValue("QUOTEID");
                    secondaryQuote.setPunchOut((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT));
                    secondaryQuote.setPunchOutType((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT_TYPE));
                    secondaryQuote.setStoreLocator((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR));
                    secondaryQuote.setPromotionText((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT));
                    secondaryQuote.eligible = "TRUE";
                }
            }
        } else if (primaryOutcome != null && primaryOutcome.state == Outcome.State.FAIL) {
            // A failed primary outcome yields a placeholder quote marked ineligible with no price.
            // An unsuccessful quote with a null or non-failed outcome stays in START.
            primaryQuote = new TradeInfo();
            primaryQuote.eligible = "FALSE";
            state = State.INELIGIBLE_QUOTE;
        }

        handleState(state);
    }

    /**
     * Resets the quote views and shows what the given state needs. For START, it also sets
     * quoteRequested and sends a new request, whose answer comes back through the
     * QuoteInfoInterface callbacks.
     */
    public final void handleState(State state) {
        // Skip updates while the fragment is not attached
        if (!isAdded()) {
            return;
        }

        hideQuoteViews();

        switch (state) {
            case START:
                showViewResultButton();

                Log.d(TAG, "fetchNewQuoteForDevice");
                quoteRequested = true;
                TradeManager.get(context).submitTradeInfo(getPlayer().getActivity(),
                        DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
                break;
            case ELIGIBLE:
                // The price, channel texts, primary button and promo appear only for a quote-type
                // trade. The secondary button, channel layout and view-results button are shown
                // either way.
                boolean isQuote = TradeManager.get(context).isTypeQuote();
                if (isQuote) {
                    showTradeInValue();
                    showOnlineOrInstoreText();
                    if (secondaryQuote != null) {
                        showTradeInForText();
                    }
                    showPrimaryButton();

                    // A failure while showing the promo is printed, and the rest of the eligible
                    // layout still appears.
                    try {
                        if (!TextUtils.isEmpty(primaryQuote.getPromotionText())) {
                            showPromo(primaryQuote.getPromotionText());
                        } else {
                            hidePromo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (secondaryQuote != null) {
                    showSecondaryButton();
                }
                showChannelButtons();

                showViewResultButton();
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VALID_TRADE_QUOTE);
                break;
            case INELIGIBLE_QUOTE:
                showViewResultButton();
                // Hides the sim lock warning that bindViews may have shown, so only the ineligible
                // message is displayed.
                rootView.findViewById(R.id.sim_lock_warning_text).setVisibility(View.GONE);
                showCenteredMessage(context.getString(R.string.health_checker__tradein_ineligible));
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_QUOTE);
                break;
            case ZEROVALUE:
                showViewResultButton();
                showCenteredMessage(context.getString(R.string.health_checker__advice_zero_valuation));
                break;
            case EXPIRED:
                // An expired quote leaves this screen entirely, because the expired quote play
                // replaces the current one.
                getPlayer().nav().replace(new ExpiredQuotePlay().getPlay(context));
                break;
            // The two server states send different analytics events but show the same retry
            // message. NOINTERNET sends no event.
            case SERVERERROR:
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.SERVER_ERROR_QUOTE);
                showRetryDialog(context.getString(R.string.health_checker__estimate_failure));
                break;
            case SERVERTIMEOUT:
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.SERVER_TIMEOUT_QUOTE);
                showRetryDialog(context.getString(R.string.health_checker__estimate_failure));
                break;
            case NOINTERNET:
                showRetryDialog(context.getString(R.string.health_checker__connection_failure));
                break;
        }
    }

    @Override
    public void selected() {
        // Runs the same incomplete-setup test as onResume, but here it shuts the player down
        // instead of opening the trade flow.
        SettingsAdapter settings = new SettingsAdapter(context);
        ITestSessionManager testSessionManager = DiagnosticsSession.get(context).getTestSessionManager();
        if (settings.getBrandId().contains("geo") && (settings.getAttribute("SELECTED_CARRIER").isEmpty() || settings.getSelectedDeviceColour().isEmpty() || testSessionManager.getTestSessionId() == -1L)) {
            getPlayer().nav().shutDown();
        } else {
            // The receiver and quote listener are registered before the request below may be sent,
            // and unSelected() removes both.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(fetchQuoteReceiver, new IntentFilter( "FETCHNEWQUOTE" ) );

            TradeManager.get(context).registerQuoteListener(this);
            Outcome currentOutcome = TradeManager.get(context).getPrimaryOutcome();

            // A primary outcome marked out of sync triggers a fresh submission. A null outcome is
            // left to loadQuotes, whose START state sends the request.
            if (currentOutcome != null && !TradeFormatUtils.isInSynch(currentOutcome)) {
                TradeManager.get(context).submitTradeInfo(getPlayer().getActivity(),
                        DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
            }

            super.selected();
            // Calling onResume directly repeats the setup check and the quote load on every
            // selection, after super.selected() has run.
            onResume();
        }
    }

    @Override
    public void unSelected() {
        // Removes what selected() registered, so neither the broadcast nor quote results reach
        // this fragment while it is not selected.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver( fetchQuoteReceiver );
        TradeManager.get(context).unregisterQuoteListener(this);
        super.unSelected();
    }

     /**
      * Receives the local FETCHNEWQUOTE broadcast registered in selected(). It only changes stored
      * outcome data and does not touch the views.
      */
     public final BroadcastReceiver fetchQuoteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Objects.requireNonNull(action);

            // only mark the quote as out of sync while this fragment is selected
            if (action.equalsIgnoreCase("FETCHNEWQUOTE") && isSelected()) {
                Outcome currentOutcome = TradeManager.get(context).getPrimaryOutcome();

                if (currentOutcome != null) {
                    // Marks the stored primary outcome as out of sync and saves it. selected()
                    // resubmits whenever TradeFormatUtils.isInSynch reports the primary outcome as
                    // out of sync.
                    currentOutcome.setValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH, "FALSE");
                    OutcomeEvent.storeOutcome(context, currentOutcome);
                }
            }
        }
    };


    /*
     * ==================================================================================
     * ======================= TradeManager.QuoteInfoInterface ==========================
     * ==================================================================================
     */

    @Override
    public void onTradeQuoteReceived(TradeInfoResults results) {
        try {
            // The progress bar is removed two seconds later on this thread's looper. An exception
            // while posting is swallowed so the results are still handled.
            new Handler().postDelayed(ProgressBar::remove, 2000);
        } catch(Exception ignored) {}

        // An empty result list counts as a server error. Otherwise, the quotes are re-read from
        // TradeManager's outcomes rather than from the results argument.
        if (results.getResults().isEmpty()) {
            handleState(State.SERVERERROR);
        } else {
            Log.d(TAG, "onTrade quote received");
            loadQuotes();
        }
    }

    /**
     * Maps the failure to a state. A SocketTimeoutException, itself an IOException, gives
     * SERVERTIMEOUT; any other IOException gives NOINTERNET; every other throwable gives
     * SERVERERROR.
     */
    @Override
    public void onTradeQuoteFailed(Throwable throwable) {
        // only remove the progress bar while this fragment is selected
        if (isSelected()) {
            ProgressBar.remove();
        }

        try {
            if (throwable instanceof IOException) {
                if (throwable instanceof SocketTimeoutException) {
                    handleState(State.SERVERTIMEOUT);
                } else {
                    handleState(State.NOINTERNET);
                }
            } else {
                // A non-IO failure is also reported to analytics. The catch below covers a
                // throwable that is not an Exception, where the cast throws, and shows the server
                // error state.
                AnalyticsTracker.sendException(context, "Quotation Failure", "", (Exception) throwable);
                handleState(State.SERVERERROR);
            }
        }catch (Throwable t){
            handleState(State.SERVERERROR);
        }
    }

    /**
     * Shows the promo with the divider lines. A label containing "[", "(" and "http" becomes a
     * tinted link that opens the text between the first "(" and the first ")" in a web view play,
     * and any text after that "(" is not shown. Any other label is rendered from markdown as HTML.
     */
    private void showPromo(String promoLabel) {
        promoText.setVisibility(View.VISIBLE);
        upperLine.setVisibility(View.VISIBLE);
        lowerLine.setVisibility(View.VISIBLE);
        if (promoLabel.contains("[") && promoLabel.contains("(") && promoLabel.contains("http")) {
            String url = promoLabel.substring(promoLabel.indexOf("(") + 1, promoLabel.indexOf(")"));
            int color = ResourcesCompat.getColor(context.getResources(), com.fenvilix.R.color.primary_color, null);
            String label = promoLabel.substring(0, promoLabel.indexOf("("));
            // Positions are taken while the brackets are still in the label. For "Go [deal]",
            // start is 3 and end is 8; after both brackets are removed, the span from 3 to 8 - 1 =
            // 7 covers exactly "deal".
            int startOfHyperlink = label.indexOf("[");
            int endOfHyperlink = label.indexOf("]");
            label = label.replace("[", "").replace("]", "");
            Spannable hyperlinkPromoLabel = new SpannableString(label);
            hyperlinkPromoLabel.setSpan(new ForegroundColorSpan(color), startOfHyperlink, endOfHyperlink - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            promoText.setText(hyperlinkPromoLabel);
            promoText.setOnClickListener(v -> {
                PlayerActivity.run(context, WebView.getPlay(context.getString(R.string.trade_in__promo_offer_title), url));
            });
        } else {
            String getPromoText = new MarkdownParser().getHTMLFromMarkdown(promoLabel);
            promoText.setText(Html.fromHtml(getPromoText));
        }
    }

    private void hidePromo() {
        promoText.setVisibility(View.GONE);
    }

    /**
     * Shows a non-cancelable dialog. Retry resubmits the device trade info, with the result
     * arriving through the listener callbacks, and cancel shuts the player down.
     */
    private void showRetryDialog(String titleText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(titleText)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), (dialog, which) -> {
                    TradeManager.get(context).submitTradeInfo(getPlayer().getActivity(),
                            DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
                })
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog, which) -> {
                    getPlayer().nav().shutDown();
                });

        AlertDialog alert = builder.create();
        alert.show();
        // Colours are applied after show(), when the dialog's buttons exist.
        FirebaseColor.applyColorToAlertButtons(alert);
    }

    /**
     * Looks up every view field from rootView, so it must run after inflation. The trade-in
     * buttons read primaryQuote and secondaryQuote at click time and pass flow positions 1 and 2.
     */
    public final void bindViews() {
        isWorthText = rootView.findViewById(R.id.primaryQuoteIsWorthText);
        tradeInValueText = rootView.findViewById(R.id.primaryQuoteTradeInValueText);
        validUntilText = rootView.findViewById(R.id.quoteValidUntilText);
        tradeIdText = rootView.findViewById(R.id.quoteTradeIdText);
        tradeInValueDescription = rootView.findViewById(R.id.primaryQuoteTradeInValueDescription);
        viewResultsButton = rootView.findViewById(R.id.viewTestResultsLink);
        upperLine = rootView.findViewById(R.id.tradeUpperLine);
        lowerLine = rootView.findViewById(R.id.tradeLowerLine);
        centeredMessage = rootView.findViewById(R.id.centeredMessage);
        primaryTradeInButton = rootView.findViewById(R.id.primaryQuoteTradeInButton);
        secondaryTradeInButton = rootView.findViewById(R.id.secondaryQuoteTradeInButton);
        primaryTradeInButton.setOnClickListener(v -> {
            launchQuoteFlow(1, primaryQuote.getFlowType());
        });

        secondaryTradeInButton.setOnClickListener(v -> {
            launchQuoteFlow(2, secondaryQuote.getFlowType());
        });

        tradeInTypeTitle = rootView.findViewById(R.id.tradeInTypeTitle);
        tradeInTypeDescription = rootView.findViewById(R.id.tradeInTypeDescription);
        channelButtonsLayout = rootView.findViewById(R.id.channelButtonsLayout);
        promoText = rootView.findViewById(R.id.promoText);
        // For a brand id containing "geo", the sim lock warning is shown only when the selected
        // carrier matches, ignoring case, one of three carrier names from string resources. In
        // every other case it is hidden.
        if(new SettingsAdapter(context).getBrandId().contains("geo")) {
            String carrier = new SettingsAdapter(context).getAttribute("SELECTED_CARRIER");
            if(carrier.equalsIgnoreCase(context.getResources().getString(R.string.health_checker__carrier_docomo))
                    || carrier.equalsIgnoreCase(context.getResources().getString(R.string.health_checker__carrier_softbank))
                    || carrier.equalsIgnoreCase(context.getResources().getString(R.string.health_checker__carrier_kddi))) {
                rootView.findViewById(R.id.sim_lock_warning_text).setVisibility(View.VISIBLE);
            }else{
                rootView.findViewById(R.id.sim_lock_warning_text).setVisibility(View.GONE);
            }
        }else{
            rootView.findViewById(R.id.sim_lock_warning_text).setVisibility(View.GONE);
        }


    }

/**
 * Launches a retail quote play when the flow type is RETAIL in any letter case, and an online
 * quote play otherwise. It passes the position as the FlowPosition parameter and adds the action
 * bar icon when the boolean resource is true. Unlike the expired and setup flows, it launches the
 * play rather than replacing the current one.
 */
public final void launchQuoteFlow(int flowPosition, String flowtype) {
    if (flowtype.equalsIgnoreCase("RETAIL")) {
        PlayBuilder playBuilder = new PlayBuilder()
            .addPart(
                PartBuilder.Builder()
                    .fragment(
                        RetailQuoteFragment.class,
                        TradeInFeature.ID + "/RetailQuote")
                    .param("FlowPosition", Integer.valueOf(flowPosition))
                    .title(context.getString(R.string.health_checker__retail_trade))
                    .actionBarBack(true)
                    .orientation(Orientation.Portrait)
                    .transition(PagerTransition.Standard)
                    .build());
        if (context.getResources().getBoolean(R.bool.use_action_bar_icon)) {
            playBuilder.hasActionBarIcon(true);
        }
        getPlayer().nav().launch(playBuilder.build());
    } else {
        PlayBuilder playBuilder = new PlayBuilder()
            .addPart(
                PartBuilder.Builder()
                    .fragment(
                        OnlineQuoteFragment.class,
                        TradeInFeature.ID + "/OnlineQuote")
                    .param("FlowPosition", Integer.valueOf(flowPosition))
                    .title(context.getString(R.string.health_checker__online_trade))
                    .actionBarBack(true)
                    .orientation(Orientation.Portrait)
                    .transition(PagerTransition.Standard)
                    .build());
        if (context.getResources().getBoolean(R.bool.use_action_bar_icon)) {
            playBuilder.hasActionBarIcon(true);
        }
        getPlayer().nav().launch(playBuilder.build());
    }
}
}
