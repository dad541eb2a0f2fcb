/*
 * Shows the trade-in quote selection screen inside the player and decides which view state it is
 * in from the trade outcomes stored by TradeManager. When the page is selected it registers a
 * local broadcast receiver and a quote listener. If a stored outcome is no longer valid it asks
 * TradeManager for a new quote, then renders. Quote callbacks either rebuild the primary and
 * secondary TradeInfo from storage or switch to an error state with a retry dialog. setViewState
 * always hides every view first and then shows the subset for one State, and the trade buttons
 * launch the retail or online quote play.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.dialog.ProgressModalDialog;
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
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.bmp.dto.Price;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfo;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfoResults;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.ui.plays.ExpiredQuotePlay;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.webservices.TradeIdLicenseStatusWS;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import jaltaria.a.AnalyticsLogger;
import jaltaria.c0.QuoteUtils;
import jaltaria.d0.SettingsStore;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as a TradeManager quote listener only between selected() and unSelected(), so
 * onTradeQuoteReceived and onTradeQuoteFailed arrive only in that window.
 */
public class QuoteSelectFragment extends PlayerBaseFragment implements TradeManager.QuoteInfoInterface {

  private final String TAG = "QuoteSelectFragment";
  /**
   * Flow position passed to the next screen for the secondary quote button; the primary button
   * passes the literal 1.
   */
  private final int SECONDARY_FLOW_TYPE = 2;

  private TextView primaryQuoteIsWorthText;
  private TextView primaryQuoteTradeInValueText;
  private TextView quoteValidUntilText;
  private TextView quoteTradeIdText;
  private TextView primaryQuoteTradeInValueDescription;
  private TextView centeredMessage;
  private AppCompatButton primaryQuoteTradeInButton;
  private AppCompatButton secondaryQuoteTradeInButton;
  private TextView tradeInTypeTitle;
  private TextView tradeInTypeDescription;
  private ConstraintLayout channelButtonsLayout;
  private AppCompatButton viewTestResultsLink;
  private View tradeUpperLine;
  private View tradeLowerLine;
  private TextView promoText;

  /**
   * Root of the inflated layout; wireViews, hideAll and setArrowListeners dereference it, so they
   * must run after onCreateView.
   */
  private View view;

  /**
   * Guards the START state so it requests a quote at most once per view. A received quote re-runs
   * checkForStoredTradeInfo, which can land on START again, and without this flag each such pass
   * would send another request. The flag is reset in onDestroyView.
   */
  private boolean fetchNewQuoteForStart;
  /**
   * Rebuilt from storage on every checkForStoredTradeInfo call. A null secondary means only the
   * single-channel layout is shown.
   */
  private TradeInfo primaryQuoteInfo = null;
  private TradeInfo secondaryQuoteInfo = null;
  private boolean progressShowing = false;

  /**
   * Sends the hub home before letting the base class handle the back press.
   */
  @Override
  public boolean goBack() {
    Hub.getInstance(context).goHome();
    return super.goBack();
  }

  @Nullable
  @Override
  public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflated with attachToRoot false because the fragment container attaches the returned view
    // itself.
    view = inflater.inflate(R.layout.fragment_quote_selection, container, false);
    wireViews();
    // Starts with every quote view hidden, so nothing appears until a State is chosen.
    hideAll();
    return view;
  }

  @Override
  public void onDestroyView() {
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(fetchNewQuoteMessage);
    // Clearing the guard lets the next view instance fetch a quote again when it reaches START.
    fetchNewQuoteForStart = false;
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-installs the key listener on each resume, because requestFocus and the listener are tied
    // to the current view.
    setArrowListeners();
    // Refreshes only while this page is selected. selected() calls onResume() directly, so the
    // refresh also runs when the page is selected without a lifecycle resume.
    if (isSelected()) {
      checkForStoredTradeInfo();
    }
  }

  @Override
  public void onTradeQuoteFailed(Throwable error) {
    // The progress dialog is removed only while this page is selected, because hideProgressBar
    // goes through the player's activity.
    if (isSelected()) {
      hideProgressBar();
    }

    try {
      // SocketTimeoutException is a subclass of IOException, so it must be tested inside the
      // IOException branch. A timeout maps to SERVERTIMEOUT, any other I/O failure maps to
      // NOINTERNET, and everything else maps to SERVERERROR and is reported.
      if (error instanceof IOException) {
        if (error instanceof SocketTimeoutException) {
          setViewState(State.SERVERTIMEOUT);
        } else {
          setViewState(State.NOINTERNET);
        }
      } else {
        setViewState(State.SERVERERROR);
        AnalyticsTracker.sendException(context, "Quotation Failure", "", (Exception) error);
      }
    } catch (Throwable throwable) {
      // Reached if the Exception cast or the reporting call throws, for example when the Throwable
      // is an Error. The screen still falls back to the server error state.
      setViewState(State.SERVERERROR);
    }
  }

  @Override
  public void onTradeQuoteReceived(TradeInfoResults result) {
    if (isSelected()) {
      hideProgressBar();
    }

    // An empty result list counts as a server error. Otherwise the screen is rendered from the
    // stored outcome rather than from result directly.
    if (result.getResults().isEmpty()) {
      setViewState(State.SERVERERROR);
    } else {
      checkForStoredTradeInfo();
    }
  }

  @Override
  public void selected() {

    // Paired with the unregister calls in unSelected and onDestroyView.
    LocalBroadcastManager.getInstance(requireContext()).registerReceiver(fetchNewQuoteMessage, new IntentFilter("FETCHNEWQUOTE"));

    TradeManager.getInstance(context).addQuoteListener(this);

    Outcome tradeOutcome = TradeManager.getInstance(context).getStoredOutcome();
    // Requests a fresh quote only when an outcome is stored but no longer valid. When nothing is
    // stored, the START state issues the request instead.
    if (tradeOutcome != null && !QuoteUtils.isQuoteValid(tradeOutcome)) {
      TradeManager.getInstance(context).requestQuote(getPlayer().getActivity(), DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
    }
    super.selected();
    // Calling onResume here renders the page as soon as it becomes selected.
    onResume();
  }

  // Routes key events through the accessibility override
  public void setArrowListeners() {
    // The view must be focusable in touch mode to hold focus and receive key events through the
    // listener below.
    view.setFocusableInTouchMode(true);
    view.requestFocus();
    view.setOnKeyListener((v, i, event) -> AccessibilityOverride.setAccessibilityKeyListeners(i, event));
  }

  /**
   * Handles the FETCHNEWQUOTE broadcast by marking the stored outcome out of sync and persisting
   * it. It does not request a quote itself.
   */
  private final BroadcastReceiver fetchNewQuoteMessage = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A broadcast with no action throws here rather than being ignored.
      String action = Objects.requireNonNull(intent.getAction());
      // The action is matched case-insensitively, and broadcasts are ignored while this page is
      // not selected.
      if (action.equalsIgnoreCase("FETCHNEWQUOTE") && isSelected()) {
        Outcome storedOutcome = TradeManager.getInstance(context).getStoredOutcome();
        if (storedOutcome != null) {
          storedOutcome.setValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH, "FALSE");
          OutcomeEvent.storeOutcome(context, storedOutcome);
        }
      }
    }
  };

  @Override
  public void unSelected() {
    // Detaches both the receiver and the quote listener, so no callbacks reach a page that is no
    // longer shown.
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(fetchNewQuoteMessage);
    TradeManager.getInstance(context).removeQuoteListener(this);
    super.unSelected();
  }

  /**
   * Derives the start State in priority order. A stored quote that has expired gives EXPIRED. A
   * stored quote valued exactly "0" gives ZEROVALUE. A stored quote with any other value gives
   * ELIGIBLE, with or without a secondary quote. A failed outcome with no quote gives
   * INELIGIBLE_QUOTE, and anything else gives START.
   */
  private void checkForStoredTradeInfo() {
    // Both quotes are cleared first, so a stale secondary quote can never survive a re-check.
    primaryQuoteInfo = null;
    secondaryQuoteInfo = null;

    Outcome outcome = TradeManager.getInstance(context).getStoredOutcome();
    State startState;

    if (TradeManager.getInstance(context).hasStoredQuote()) {
      boolean expired = QuoteUtils.isQuoteExpired(outcome);
      if (expired) {
        startState = State.EXPIRED;
      } else {
        Outcome secondaryOutcome = TradeManager.getInstance(context).getSecondaryStoredOutcome();
        primaryQuoteInfo = new TradeInfo();
        primaryQuoteInfo.price = new Price();
        primaryQuoteInfo.getPrice().setCurrencyCode((String) outcome.getValue("CURRENCY_CODE"));
        // The expiry is optional; showValidUntil hides the valid-until text when it is null.
        if (outcome.getValue("EXPIRY") != null) {
          primaryQuoteInfo.getPrice().setExpiryDate((Date) outcome.getValue("EXPIRY"));
        }
        primaryQuoteInfo.getPrice().setQuotedValue((String) outcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE));
        primaryQuoteInfo.setFlowType((String) outcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
        primaryQuoteInfo.setPunchOut((String) outcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT));
        primaryQuoteInfo.setPunchOutType((String) outcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT_TYPE));
        primaryQuoteInfo.setStoreLocator((String) outcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR));
        primaryQuoteInfo.quoteId = (String) outcome.getValue("QUOTEID");
        primaryQuoteInfo.setPromotionText((String) outcome.getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT));
        primaryQuoteInfo.eligible = "TRUE";

        startState = State.ELIGIBLE;
        // Compared as a string, so "0" gives ZEROVALUE while a value such as "0.00" stays
        // ELIGIBLE. On ZEROVALUE the secondary quote is never built.
        if (primaryQuoteInfo.getPrice().getQuotedValue().equals("0")) {
          startState = State.ZEROVALUE;
        } else if (secondaryOutcome != null) {
          secondaryQuoteInfo = new TradeInfo();
          secondaryQuoteInfo.price = new Price();
          secondaryQuoteInfo.getPrice().setCurrencyCode((String) secondaryOutcome.getValue("CURRENCY_CODE"));
          secondaryQuoteInfo.getPrice().setQuotedValue((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE));
          // The secondary quote takes its expiry from the primary outcome, so both quotes share
          // one expiry date.
          if (outcome.getValue("EXPIRY") != null) {
            secondaryQuoteInfo.getPrice().setExpiryDate((Date) outcome.getValue("EXPIRY"));
          }
          secondaryQuoteInfo.setFlowType((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
          secondaryQuoteInfo.quoteId = (String) secondaryOutcome.getValue("QUOTEID");
          secondaryQuoteInfo.setPunchOut((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT));
          secondaryQuoteInfo.setPunchOutType((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT_TYPE));
          secondaryQuoteInfo.setStoreLocator((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR));
          secondaryQuoteInfo.setPromotionText((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT));
          secondaryQuoteInfo.eligible = "TRUE";
        }
      }
    } else if (outcome != null && (outcome.state == Outcome.State.FAIL)) {
      primaryQuoteInfo = new TradeInfo();
      primaryQuoteInfo.eligible = "FALSE";
      startState = State.INELIGIBLE_QUOTE;
    } else {
      startState = State.START;
    }

    setViewState(startState);
  }

  /**
   * Parses the stored provider list JSON and returns the display flag of the first provider whose
   * name equals the stored trade provider id. If no provider matches it returns true. For
   * providers A (false) and B (true), partner "A" gives false and partner "C" gives true.
   */
  private boolean shouldDisplayTradeIn() {
    SettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
    String tradeInPartner = settingsAdapter.getTradeProviderId();
    String tradePartnerJson = settingsAdapter.getTradeProviders();

    final Gson gson = new Gson();
    ProviderList tradeProviders = gson.fromJson(tradePartnerJson, ProviderList.class);
    boolean displayTradeIn = true;
    for (ProviderDto provider : tradeProviders.getData()) {
      if (provider.getName().equals(tradeInPartner)) {
        displayTradeIn = provider.getDisplayTradeId();
        break;
      }
    }
    Log.d(TAG, "displayTradeIn: " + displayTradeIn);
    return displayTradeIn;
  }

  /**
   * Hides the quote views and the separator lines but leaves viewTestResultsLink untouched;
   * showViewTestResultsLink only sets its text and click handler.
   */
  private void hideAll() {
    primaryQuoteIsWorthText.setVisibility(View.GONE);
    primaryQuoteTradeInValueText.setVisibility(View.GONE);
    quoteValidUntilText.setVisibility(View.GONE);
    quoteTradeIdText.setVisibility(View.GONE);
    primaryQuoteTradeInValueDescription.setVisibility(View.GONE);
    secondaryQuoteTradeInButton.setVisibility(View.GONE);
    tradeUpperLine.setVisibility(View.GONE);
    tradeLowerLine.setVisibility(View.GONE);
    primaryQuoteTradeInButton.setVisibility(View.GONE);
    centeredMessage.setVisibility(View.GONE);
    tradeInTypeTitle.setVisibility(View.GONE);
    tradeInTypeDescription.setVisibility(View.GONE);
    channelButtonsLayout.setVisibility(View.GONE);
    promoText.setVisibility(View.GONE);
  }

  private void wireViews() {
    primaryQuoteIsWorthText = view.findViewById(R.id.primaryQuoteIsWorthText);
    primaryQuoteTradeInValueText = view.findViewById(R.id.primaryQuoteTradeInValueText);
    quoteValidUntilText = view.findViewById(R.id.quoteValidUntilText);
    quoteTradeIdText = view.findViewById(R.id.quoteTradeIdText);
    primaryQuoteTradeInValueDescription = view.findViewById(R.id.primaryQuoteTradeInValueDescription);
    viewTestResultsLink = view.findViewById(R.id.viewTestResultsLink);
    tradeUpperLine = view.findViewById(R.id.tradeUpperLine);
    tradeLowerLine = view.findViewById(R.id.tradeLowerLine);
    centeredMessage = view.findViewById(R.id.centeredMessage);
    primaryQuoteTradeInButton = view.findViewById(R.id.primaryQuoteTradeInButton);
    secondaryQuoteTradeInButton = view.findViewById(R.id.secondaryQuoteTradeInButton);
    // The lambdas read primaryQuoteInfo and secondaryQuoteInfo when clicked, not when wired, so
    // they use whatever the last check stored. The buttons are only made visible once those fields
    // are set.
    primaryQuoteTradeInButton.setOnClickListener(v -> invokeTrade(1, primaryQuoteInfo.getFlowType()));
    secondaryQuoteTradeInButton.setOnClickListener(v -> invokeTrade(SECONDARY_FLOW_TYPE, secondaryQuoteInfo.getFlowType()));
    tradeInTypeTitle = view.findViewById(R.id.tradeInTypeTitle);
    tradeInTypeDescription = view.findViewById(R.id.tradeInTypeDescription);
    channelButtonsLayout = view.findViewById(R.id.channelButtonsLayout);
    promoText = view.findViewById(R.id.promoText);
  }

  private void setViewState(State state) {
    // Callbacks can arrive after the fragment is detached; returning early avoids touching views
    // and resources then.
    if (!this.isAdded()) {
      return;
    }

    hideAll();
    switch (state) {
      case START:
        showViewTestResultsLink();
        // A quote is requested only on the first START of this view instance; the result comes
        // back through the listener callbacks.
        if (!fetchNewQuoteForStart) {
          Log.d(TAG, "fetchNewQuoteForDevice");
          fetchNewQuoteForStart = true;
          TradeManager.getInstance(context).requestQuote(getPlayer().getActivity(), DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
        }
        break;
      case ELIGIBLE:
        // When the quote is not displayable, the price, title, description and primary button are
        // skipped. The trade id, secondary button, channel layout and results link below still
        // run.
        if (TradeManager.getInstance(context).isQuoteDisplayable()) {
          showPrimaryPrice();
          showTradeTypeTitle();
          if (secondaryQuoteInfo != null) {
            showTradeTypeDescription();
          }
          showPrimaryQuoteButton();
          try {
            // An empty or null promotion text hides the promo view. Any exception while styling it
            // is logged and leaves the rest of the state intact.
            if (!TextUtils.isEmpty(primaryQuoteInfo.getPromotionText())) {
              showPromotionText(primaryQuoteInfo.getPromotionText());
            } else {
              hidePromotionText();
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // The trade id is shown only when signed out of Google and the PIN check is not both enabled and secured.
        SettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
        boolean authSatisfied = new UsageSummaryManager().isLockScreenSecured(context) && settingsAdapter.isPinCheckEnabled();

        // Besides the sign-in and PIN rule, the trade id also requires a primary quote and the
        // provider's display flag. On API 26 and above it further waits for the stored account
        // check to be complete.
        if (primaryQuoteInfo != null && shouldDisplayTradeIn()) {
          boolean isGoogleSignedOut = UsageSummaryManager.isGoogleSignedOut(context);
          if (isGoogleSignedOut && !authSatisfied) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              if (new DiagnosticsSettingsAdapter(context).oreoAccountCheckComplete()) {
                showTradeId();
              }
            } else {
              showTradeId();
            }
          }
        }

        if (secondaryQuoteInfo != null) {
          showSecondaryQuoteButton();
        }
        showChannelsLayout();
        showViewTestResultsLink();
        AnalyticsLogger.logEvent(context, HealthAnalyticsEvent.VALID_TRADE_QUOTE);
        break;
      case ZEROVALUE:
        showViewTestResultsLink();
        showCenteredMessage(context.getString(R.string.health_checker__advice_zero_valuation));
        break;
      case EXPIRED:
        // An expired quote is not rendered here; the current play is replaced with the
        // expired-quote play.
        getPlayer().nav().replace(new ExpiredQuotePlay().getPlay(context));
        break;
      case INELIGIBLE_QUOTE:
        showViewTestResultsLink();
        showCenteredMessage(context.getString(R.string.health_checker__tradein_ineligible));
        AnalyticsLogger.logEvent(context, HealthAnalyticsEvent.INELIGIBLE_QUOTE);
        break;
      // Server error and timeout share one message and differ only in the analytics event.
      // NOINTERNET shows the connection message and logs no event.
      case SERVERERROR:
        AnalyticsLogger.logEvent(context, HealthAnalyticsEvent.SERVER_ERROR_QUOTE);
        showRetryDialog(context.getString(R.string.health_checker__estimate_failure));
        break;
      case SERVERTIMEOUT:
        AnalyticsLogger.logEvent(context, HealthAnalyticsEvent.SERVER_TIMEOUT_QUOTE);
        showRetryDialog(context.getString(R.string.health_checker__estimate_failure));
        break;
      case NOINTERNET:
        showRetryDialog(context.getString(R.string.health_checker__connection_failure));
        break;
    }
  }

  /**
   * Text that contains "[", "(" and "http" is treated as one inline link: the bracketed words are
   * coloured and tapping opens the URL between the first "(" and the first ")" in a web view. For
   * "Get [bonus](…) now" the shown text is "Get bonus". The span runs from 4 to 9 and covers
   * "bonus", because removing "[" shifts "]" left by one. The trailing " now" after ")" is not
   * displayed. Other text is rendered as markdown.
   */
  private void showPromotionText(String promoText) {
    int color;
    this.promoText.setVisibility(View.VISIBLE);
    tradeUpperLine.setVisibility(View.VISIBLE);
    tradeLowerLine.setVisibility(View.VISIBLE);
    if (promoText.contains("[") && promoText.contains("(") && promoText.contains("http")) {
      int textEnd = promoText.indexOf("(");
      int endPosition = promoText.indexOf(")");
      String link = promoText.substring(textEnd + 1, endPosition);

      color = ResourcesCompat.getColor(this.context.getResources(), com.fenvilix.R.color.primary_color, null);
      String toBeStyled = promoText.substring(0, promoText.indexOf("("));
      int  startingPosition = toBeStyled.indexOf("[");
      int  endingPosition = toBeStyled.indexOf("]");
      toBeStyled = toBeStyled.replace("[", "");
      toBeStyled = toBeStyled.replace("]", "");
      Spannable styledText = new SpannableString(toBeStyled);
      styledText.setSpan(new ForegroundColorSpan(color), startingPosition, endingPosition -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      this.promoText.setText(styledText);
      this.promoText.setOnClickListener(v -> PlayerActivity.run(this.context, WebView.getPlay(this.context.getString(R.string.trade_in__promo_offer_title), link)));
    } else {
      String html = new MarkdownParser().getHTMLFromMarkdown(promoText);
      this.promoText.setText(Html.fromHtml(html));
    }

  }

  private void hidePromotionText() {
    promoText.setVisibility(View.GONE);
  }

  private void showCenteredMessage(String message) {
    int color;
    // The default status colour is replaced by the remote secondary colour when colours are
    // customisable, and the chosen colour is passed to the markdown parser.
    color = ContextCompat.getColor(context, R.color.styled_status_text_color);
    if (FirebaseColor.isCustomisable(context)) {
      color = FirebaseColor.configValues.getSecondaryColor();
    }
    centeredMessage.setVisibility(View.VISIBLE);
    String html = new MarkdownParser().getHTMLFromMarkdown(message, color);
    centeredMessage.setText(Html.fromHtml(html));
  }

  private void showTradeTypeTitle() {
    String onlineText = context.getString(R.string.trade_in__online);
    String instoreText = context.getString(R.string.trade_in__instore);
    // The same format string receives the two channel names in swapped order, so the primary
    // quote's channel is always named first.
    if (primaryQuoteInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
      tradeInTypeTitle.setText(String.format(context.getString(R.string.trade_in__online_or_instore), instoreText, onlineText));
    } else {
      tradeInTypeTitle.setText(String.format(context.getString(R.string.trade_in__online_or_instore), onlineText, instoreText));
    }
    tradeInTypeTitle.setVisibility(View.VISIBLE);
  }

  private void showTradeTypeDescription() {
    String onlineText = context.getString(R.string.trade_in__online);
    String instoreText = context.getString(R.string.trade_in__instore);

    String primaryQuotePrice = QuoteUtils.formatAmount(primaryQuoteInfo.getPrice().getQuotedValue());
    // When the library-tests flag is set, "$" replaces the currency code. Otherwise the code is
    // prefixed directly to the formatted amount with no separator.
    String currencyCode = this.getResources().getBoolean(R.bool.isLibraryTestsFeatureEnabled) ? "$" : primaryQuoteInfo.getPrice().getCurrencyCode();
    primaryQuotePrice = currencyCode + primaryQuotePrice;

    String secondaryQuotePrice = QuoteUtils.formatAmount(secondaryQuoteInfo.getPrice().getQuotedValue());
    String secondaryCurrency = this.getResources().getBoolean(R.bool.isLibraryTestsFeatureEnabled) ? "$" : secondaryQuoteInfo.getPrice().getCurrencyCode();
    secondaryQuotePrice = secondaryCurrency + secondaryQuotePrice;

    // The arguments are ordered as primary channel and price, then secondary channel and price, so
    // the sentence always leads with the primary quote.
    if (primaryQuoteInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
      tradeInTypeDescription.setText(String.format(context.getString(R.string.trade_in__trade_in_for), instoreText, primaryQuotePrice, onlineText, secondaryQuotePrice));
    } else {
      tradeInTypeDescription.setText(String.format(context.getString(R.string.trade_in__trade_in_for), onlineText, primaryQuotePrice, instoreText, secondaryQuotePrice));
    }
    tradeInTypeDescription.setVisibility(View.VISIBLE);
  }

  private void showPrimaryPrice() {
    primaryQuoteTradeInValueText.setVisibility(View.VISIBLE);
    primaryQuoteTradeInValueText.setText(QuoteUtils.formatPrice(context, primaryQuoteInfo.getPrice().getQuotedValue(),
        primaryQuoteInfo.getPrice().getCurrencyCode()));
    primaryQuoteIsWorthText.setText(context.getString(R.string.health_checker__tradein_value));
    primaryQuoteIsWorthText.setVisibility(View.VISIBLE);
    primaryQuoteTradeInValueDescription.setVisibility(View.VISIBLE);
    // A flow type of "RETAIL", in any case, gets the in-store description; any other flow type is
    // treated as online.
    if (primaryQuoteInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
      primaryQuoteTradeInValueDescription.setText(context.getString(R.string.health_checker__in_one_of_our_stores));
    } else {
      primaryQuoteTradeInValueDescription.setText(context.getString(R.string.health_checker__when_trade_online));
    }
  }

  private void showPrimaryQuoteButton() {
    primaryQuoteTradeInButton.setVisibility(View.VISIBLE);
    if (primaryQuoteInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
      primaryQuoteTradeInButton.setText(context.getString(R.string.trade_in__store_button_title));
    } else {
      primaryQuoteTradeInButton.setText(context.getString(R.string.trade_in__online));
    }
  }

  /**
   * Runs only when a saved device identifier exists, and requireNonNull makes a null identifier
   * throw. The text shows the primary quote id, not the device identifier. Each call also triggers
   * the license status toggle and shows the valid-until line.
   */
  private void showTradeId() {
    if (quoteTradeIdText != null) {
      String quoteId = DeviceUtils.getSavedDeviceIdentifier(context);

      if (Objects.requireNonNull(quoteId).isEmpty()) {
        return;
      }

      toggleStatusWS();
      quoteTradeIdText.setVisibility(View.VISIBLE);
      TradeInfo trade_id_info = new TradeInfo();
      trade_id_info.quoteId = primaryQuoteInfo.quoteId;
      String tradeidwithText = String.format(context.getString(R.string.trade_in__tradeid), primaryQuoteInfo.quoteId);
      Spannable priceSpatable = new SpannableString(tradeidwithText);
      // Colour and bold both cover the first occurrence of the quote id inside the formatted
      // string, so the same start and end are computed for both spans.
      priceSpatable.setSpan(
          new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.trade_id_text_color, null)),
          tradeidwithText.indexOf(trade_id_info.quoteId),
          tradeidwithText.indexOf(trade_id_info.quoteId) + trade_id_info.quoteId.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      priceSpatable.setSpan(new StyleSpan(Typeface.BOLD),
          tradeidwithText.indexOf(trade_id_info.quoteId),
          tradeidwithText.indexOf(trade_id_info.quoteId) + trade_id_info.quoteId.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      quoteTradeIdText.setText(priceSpatable);
      tradeUpperLine.setVisibility(View.VISIBLE);
      tradeLowerLine.setVisibility(View.VISIBLE);
      showValidUntil();
    }
  }

  /**
   * Fires an asynchronous license status toggle only when bmp_apis_enabled is false. The outcome
   * is only logged and does not affect the screen.
   */
  private void toggleStatusWS() {
    if (!getResources().getBoolean(R.bool.bmp_apis_enabled)) {
      SettingsAdapter settingsAdapter = new SettingsAdapter(context);
      new TradeIdLicenseStatusWS(context).toggleStatus(settingsAdapter.getLicensePin()).enqueue(new Callback<Void>() {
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

  private void showSecondaryQuoteButton() {
    secondaryQuoteTradeInButton.setVisibility(View.VISIBLE);
    if (secondaryQuoteInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
      secondaryQuoteTradeInButton.setText(context.getString(R.string.trade_in__store_button_title));
    } else {
      secondaryQuoteTradeInButton.setText(context.getString(R.string.trade_in__online));
    }
  }

  private void showChannelsLayout() {
    channelButtonsLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Turns the locale's long date and short time pattern into 12-hour form. When the pattern
   * contains "H", each "H" becomes "h" and " a" is appended, so "d MMMM y HH:mm" becomes "d MMMM y
   * hh:mm a". Any failure, including the cast, leaves the date empty, and the bold span then has
   * zero length at index 0.
   */
  private void showValidUntil() {
    String date;
    if (primaryQuoteInfo.getPrice().getExpiryDate() != null) {
      try {
        SimpleDateFormat sdf = ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG,
            DateFormat.SHORT, Locale.getDefault()));
        String pattern = sdf.toLocalizedPattern();
        if (pattern.contains("H")) {
          pattern = pattern.replace("H", "h");
          pattern += " a";
        }
        sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        date = sdf.format(primaryQuoteInfo.getPrice().getExpiryDate());
      } catch (Exception e) {
        date = "";
        e.printStackTrace();
      }
      String validwithText = String.format(context.getString(R.string.health_checker__valid_until), date);
      Spannable priceSpatable = new SpannableString(validwithText);
      priceSpatable.setSpan(new StyleSpan(Typeface.BOLD),
          validwithText.indexOf(date),
          validwithText.indexOf(date) + date.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      quoteValidUntilText.setText(priceSpatable);
      quoteValidUntilText.setVisibility(View.VISIBLE);
      tradeUpperLine.setVisibility(View.VISIBLE);
      tradeLowerLine.setVisibility(View.VISIBLE);
    } else {
      quoteValidUntilText.setVisibility(View.GONE);
    }
  }

  /**
   * Without IS_USDK_ENABLED the link opens the trade result fragment in a new player. With it, the
   * link first installs a TradeTestManager on the session and then opens the SDK tests flow. The
   * analytics event is logged in both cases.
   */
  private void showViewTestResultsLink() {
    viewTestResultsLink.setText(context.getString(R.string.health_checker__view_result));
    viewTestResultsLink.setOnClickListener(v -> {
      if (!new SettingsStore(context).getBoolean("IS_USDK_ENABLED")) {
        PlayBuilder summary = new PlayBuilder().addPart(PartBuilder.Builder()
            .fragment(TradeResultFragment.class, TradeInFeature.ID + "/TradeResult")
            .title(new SettingsAdapter(context).getAppName())
            .actionBarBack(true)
            .orientation(Orientation.Portrait)
            .transition(PagerTransition.Standard)
            .build());

        PlayerActivity.run(context, summary.build());
      } else {
        DiagnosticsSession.get(context).setTestSessionManager(new TradeTestManager(context));
        PlayerActivity.run(this.context, new CommonSdkTestsFlow().getPlay(context, true, null));
      }
      AnalyticsLogger.logEvent(context, HealthAnalyticsEvent.SUMMARY_BUTTON_PRESSED);
    });
  }

  /**
   * A flowType of "RETAIL", in any case, opens the retail quote fragment and anything else opens
   * the online one. FlowPosition (1 for primary, 2 for secondary) tells the next screen which
   * stored quote to use.
   */
  private void invokeTrade(int flowPosition, String flowType) {
    if (flowType.equalsIgnoreCase("RETAIL")) {
      PlayBuilder retailQuote = new PlayBuilder();
      if (this.getResources().getBoolean(R.bool.use_action_bar_icon)) {
        retailQuote.hasActionBarIcon(true);
      }
      getPlayer().nav().launch(retailQuote
          .addPart(PartBuilder.Builder()
              .fragment(RetailQuoteFragment.class, TradeInFeature.ID + "/RetailQuote")
              .param("FlowPosition", flowPosition)
              .title(context.getString(R.string.health_checker__retail_trade))
              .actionBarBack(true)
              .orientation(Orientation.Portrait)
              .transition(PagerTransition.Standard)
              .build())
          .build());
    } else {
      PlayBuilder onlineQuote = new PlayBuilder();
      if (this.getResources().getBoolean(R.bool.use_action_bar_icon)) {
        onlineQuote.hasActionBarIcon(true);
      }
      getPlayer().nav().launch(onlineQuote
          .addPart(PartBuilder.Builder()
              .fragment(OnlineQuoteFragment.class, TradeInFeature.ID + "/OnlineQuote")
              .param("FlowPosition", flowPosition)
              .title(context.getString(R.string.health_checker__online_trade))
              .actionBarBack(true)
              .orientation(Orientation.Portrait)
              .transition(PagerTransition.Standard)
              .build())
          .build());
    }
  }

  private void hideProgressBar() {
    // Throws if the player has no activity; the flag below is cleared after the dialog is removed.
    ProgressModalDialog.remove(Objects.requireNonNull(getPlayer().getActivity()).getSupportFragmentManager());
    progressShowing = false;
  }

  /**
   * The dialog cannot be dismissed without a choice. Retry re-requests the quote, and the answer
   * returns through onTradeQuoteReceived or onTradeQuoteFailed. Cancel shuts down the player.
   */
  private void showRetryDialog(String message) {
    AlertDialog alertDialog = new AlertDialog.Builder(QuoteSelectFragment.this.requireActivity(), R.style.AppCompatAlertDialogStyle)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(context.getString(R.string.common__retry), (dialog, which) -> TradeManager.getInstance(context).requestQuote(getPlayer().getActivity(),
            DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo()))
        .setNegativeButton(context.getString(R.string.common__cancel), (dialog, which) -> getPlayer().nav().shutDown()).create();
    alertDialog.show();
    // Colours are applied after show() because the dialog's buttons are only created once it is
    // shown.
    FirebaseColor.applyColorToAlertButtons(alertDialog);
  }

  /**
   * Values handled by setViewState. START, ELIGIBLE, INELIGIBLE_QUOTE, ZEROVALUE and EXPIRED come
   * from checkForStoredTradeInfo or an empty quote result. The remaining three come from
   * onTradeQuoteFailed.
   */
  public enum State {
    START, ELIGIBLE, INELIGIBLE_QUOTE, ZEROVALUE, EXPIRED, SERVERERROR, SERVERTIMEOUT, NOINTERNET
  }
}
