/*
 * Shows a device's trade-in quote inside a player page and keeps the screen in step with the quote
 * Outcome held by TradeManager. When the page is selected it registers itself as the quote
 * listener and a local broadcast receiver, then either submits trade info after a one-second delay
 * or redraws at once. Quote callbacks, resume, permission results and Google account checks all
 * lead to refreshState, which turns the stored Outcome and the lock, sign-in and permission checks
 * into a State and rebuilds tradeInfo. showState then hides every view and reveals only what that
 * State needs, reading tradeInfo. Subclasses supply the layout, flow type, trade ID format, button
 * and instruction texts, and the click handling.
 */
package com.fenvilix.healthchecker.trade.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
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
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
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
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.GoogleAccountCheck;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.bmp.dto.Price;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfo;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfoResults;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.ui.plays.ExpiredQuotePlay;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.healthchecker.ui.plays.VoucherExpiredPlay;
import com.fenvilix.healthchecker.ui.plays.trade.QuoteHelpPlay;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.webservices.TradeIdLicenseStatusWS;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jaltaria.tracking.HealthEventSender;
import jaltaria.trade.TradeTestPrefs;
import jaltaria.tradein2.DeviceConditionFragment;
import jaltaria.tradeutils.TradeFormatUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Abstract base for quote pages. A subclass layout must contain every view that bindViews and
 * hideAllViews use without a null check. The views that are checked for null may be left out.
 */
@SuppressWarnings("ConstantConditions")
@SuppressLint("LogNotTimber")
public abstract class SingleQuoteFragmentBase extends PlayerBaseFragment implements TradeManager.QuoteInfoInterface {

	public static final String TAG = "SingleQuoteFragmentBase";
	/**
	 * Request code for the Play Services consent intent started from checkGoogleAccount.
	 * onActivityResult matches on it to record whether the account check is complete.
	 */
	public static final int REQUEST_PLAY_SERVICES_AUTH = 202;

	/**
	 * All of these are bound in bindViews. hideAllViews calls them without a null check, so each
	 * one must exist in the layout.
	 */
	public TextView worthText, tradeInValueDescription, promoText, instructionsTitleText, instructionsBodyText, centeredMessage, validUntilText,
			warningSignOutText;
	/**
	 * quoteActionButton and viewResultsButton are required. findStoreButton and settingsButton are
	 * null-checked wherever they are used.
	 */
	public AppCompatButton quoteActionButton, findStoreButton, viewResultsButton, settingsButton;

	public TextView tradeInValueText, tradeIdText, finaliseTradeText, storeQuoteTitle, storeQuoteSubTitle,
			googleStatusText, pinLockStatusText, termsText;

	public View tradeUpperLine, tradeLowerLine;
	public ConstraintLayout pinLockStatusDetails, googleStatusDetails;
	public AppCompatImageView pinLockCrossIcon, pinLockInfoIcon, crossResultIcon, infoResultIcon, copyImageView;
	/**
	 * Null until the first refreshState. The eligible branch fills in the price, flow type, URLs,
	 * quote ID and promotion. The failed-outcome branch sets only eligible to FALSE.
	 */
	public TradeInfo tradeInfo;
	public View rootView;

	public Snackbar snackbar;
	/**
	 * progressShowing stops showProgress from adding a second ProgressBar. permissionDenied
	 * records that the contacts permission was refused with no rationale to show, so
	 * NOACCOUNTSPERMISSION shows a snackbar instead of asking again. showZeroValue is a one-shot
	 * flag that showTradeValue reads and clears.
	 */
	public boolean progressShowing = false, permissionDenied = false, showZeroValue = false;
	/**
	 * Set from the FlowPosition argument. A value of 1 selects the primary outcome and 2 the
	 * secondary one; -1 or any other value makes getCurrentOutcome log an error and use the
	 * primary outcome.
	 */
	public int flowPosition = -1;

	/**
	 * Set when View Results is pressed. On the next selected() with an unexpired quote, trade info
	 * is resubmitted instead of only redrawn, and the flag is then cleared.
	 */
	public boolean pendingQuoteRefresh = false;

	/**
	 * Screen states chosen by refreshState or by the quote failure callback. showState alone
	 * decides which views each state shows.
	 */
	public enum State {
		START, ELIGIBLE, INELIGIBLE_QUOTE, ZEROVALUE, LOCKPINENABLED, GOOGLENOTSIGNEDOUT, GOOGLEACCOUNTACCESS, EXPIRED, SERVERERROR,
		SERVERTIMEOUT, NOINTERNET, NOACCOUNTSPERMISSION
	}

	/**
	 * Sends a license status toggle for the saved license PIN, without waiting for the result.
	 * Nothing is sent when isBMPEnabled is true. Success and failure are only logged, so the
	 * screen does not depend on the outcome.
	 */
	private void toggleLicenseStatus() {
		if (new SettingsAdapter(context).isBMPEnabled()) return;

		ISettings settings = new SettingsAdapter(context);
		TradeIdLicenseStatusWS webservice = new TradeIdLicenseStatusWS(context);

		Call<Void> call = webservice.toggleStatus(settings.getLicensePin());
		call.enqueue(new Callback<Void>() {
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

	/**
	 * Inflated by onCreateView. It must contain the views that bindViews looks up without a null
	 * check.
	 */
	public @LayoutRes
	abstract int getLayoutId();

	/**
	 * Compared case-insensitively with each channel type in getTradeUrl. Only ONLINE and RETAIL
	 * produce a URL there.
	 */
	public abstract String getFlowType();

	/**
	 * Must contain a single %s, which showTradeIdDetails fills with the quote ID. The span
	 * positions are found by searching the result for that ID.
	 */
	public abstract String getTradeIdFormat();

	/**
	 * Label for the action button, used by showActionButton in several states.
	 */
	public abstract String getButtonText();

	/**
	 * Shown as the instruction body by setInstructionsText. An empty string hides the body.
	 */
	public abstract String getInstructionsText();

	/**
	 * Handles clicks on both the action button and the find-a-store button, so an implementation
	 * has to tell them apart by the view it receives.
	 */
	public abstract void onButtonClick(View view);

	/**
	 * Final so that every subclass binds and hides views the same way. The fragment must be
	 * created with an arguments Bundle. Its FlowPosition entry controls which outcome the page
	 * reads, and all views start hidden until showState reveals them.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);

		Bundle args = getArguments();
		assert args != null;
		flowPosition = args.getInt("FlowPosition", -1);

		bindViews();
		hideAllViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The receiver is registered in selected() and is also unregistered in unSelected. Doing
		// it here as well covers a view that is destroyed while the page is still selected.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(quoteRefreshReceiver);
		super.onDestroyView();
	}

	/**
	 * Looks up each view once. Lookups that can return null are guarded both here and in
	 * hideAllViews.
	 */
	@SuppressLint("WrongViewCast")
	private void bindViews() {
		promoText = rootView.findViewById(R.id.promoText);
		copyImageView = rootView.findViewById(R.id.copyImageView);
		worthText = rootView.findViewById(R.id.quoteIsWorthText);
		tradeInValueText = rootView.findViewById(R.id.quoteTradeInValueText);
		tradeIdText = rootView.findViewById(R.id.quoteTradeIdText);
		validUntilText = rootView.findViewById(R.id.quoteValidUntilText);
		tradeInValueDescription = rootView.findViewById(R.id.quoteTradeInValueDescription);
		instructionsTitleText = rootView.findViewById(R.id.quoteTradeInInstructionsTitleText);
		instructionsBodyText = rootView.findViewById(R.id.quoteTradeInInstructionsBodyText);
		quoteActionButton = rootView.findViewById(R.id.quoteAction);
		findStoreButton = rootView.findViewById(R.id.findAStoreButton);
		settingsButton = rootView.findViewById(R.id.settingsButton);
		viewResultsButton = rootView.findViewById(R.id.viewResultsButton);
		tradeUpperLine = rootView.findViewById(R.id.tradeUpperLine);
		tradeLowerLine = rootView.findViewById(R.id.tradeLowerLine);
		centeredMessage = rootView.findViewById(R.id.centeredMessage);
		finaliseTradeText = rootView.findViewById(R.id.finaliseTradeText);
		// The finalise text is set once here. The states only change its visibility.
		finaliseTradeText.setText(context.getResources().getString(R.string.health_checker__finalise_trade));
		storeQuoteTitle = rootView.findViewById(R.id.storeQuoteTitle);
		storeQuoteSubTitle = rootView.findViewById(R.id.storeQuoteSubTitle);
		googleStatusDetails = rootView.findViewById(R.id.googleStatusDetails);
		pinLockStatusDetails = rootView.findViewById(R.id.pinLockStatusDetails);
		termsText = rootView.findViewById(R.id.termsAndConditionsText);
		warningSignOutText = rootView.findViewById(R.id.warningSignOut);

		// Each lock panel stores its lock key under LOCK_TYPE in the player scratch pad and then
		// opens the help play with the same key.
		if (googleStatusDetails != null) {
			googleStatusDetails.setVisibility(View.GONE);
			googleStatusDetails.setOnClickListener(view -> {
				getPlayer().getScratchPad().put("LOCK_TYPE", "GOOGLE_LOCK");
				openQuoteHelp("GOOGLE_LOCK");
			});
		}

		if (pinLockStatusDetails != null) {
			pinLockStatusDetails.setVisibility(View.GONE);
			pinLockStatusDetails.setOnClickListener(view -> {
				getPlayer().getScratchPad().put("LOCK_TYPE", "PIN_LOCK");
				openQuoteHelp("PIN_LOCK");
			});
		}

		pinLockCrossIcon = rootView.findViewById(R.id.pin_lock_cross_result_icon);
		pinLockInfoIcon = rootView.findViewById(R.id.pin_lock_info_result_icon);
		pinLockStatusText = rootView.findViewById(R.id.pinLockStatusTextView);
		googleStatusText = rootView.findViewById(R.id.googleStatusTextView);
		crossResultIcon = rootView.findViewById(R.id.cross_result_icon);
		infoResultIcon = rootView.findViewById(R.id.info_result_icon);

		// Copies the current tradeInfo.quoteId as plain text labelled TRADE ID. The icon only
		// becomes usable once showTradeIdDetails has made the ID visible.
		copyImageView.setOnClickListener(view -> {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("TRADE ID", tradeInfo.quoteId);
			clipboard.setPrimaryClip(clip);
		});
	}

	/**
	 * Renders the markdown text as HTML in the centered message. It uses the remote secondary
	 * color when FirebaseColor allows customisation, and the styled status color otherwise.
	 */
	private void showIneligibleMessage(String savedMarkDown) {
		int color = ContextCompat.getColor(context, R.color.styled_status_text_color);
		if (FirebaseColor.isCustomisable(context)) {
			color = FirebaseColor.configValues.getSecondaryColor();
		}
		centeredMessage.setVisibility(View.VISIBLE);
		String parsedMarkDown = new MarkdownParser().getHTMLFromMarkdown(savedMarkDown, color);
		centeredMessage.setText(Html.fromHtml(parsedMarkDown));
	}

	/**
	 * Shows both divider lines together with the promotion text.
	 */
	private void showPromoText(String promotion) {
		promoText.setVisibility(View.VISIBLE);
		tradeUpperLine.setVisibility(View.VISIBLE);
		tradeLowerLine.setVisibility(View.VISIBLE);
		promoText(promotion);
	}

	private void hidePromo() {
		promoText.setVisibility(View.GONE);
	}

	/**
	 * Handles one markdown link. When the text contains "[", "(" and "http", the URL is taken from
	 * between the first "(" and the first ")". The brackets are removed from the text before "(",
	 * and the label is colored and opens a WebView play. For example, "Save [now](…)" gives the
	 * prefix "Save [now]", with "[" at 5 and "]" at 9. The displayed text becomes "Save now", and
	 * the colored span from 5 to 8 covers "now". Any text after ")" is dropped.
	 */
	private void promoText(String stringWithLink) {
		if (stringWithLink.contains("[") && stringWithLink.contains("(") && stringWithLink.contains("http")) {
			String markDownUrl = stringWithLink.substring(stringWithLink.indexOf("(") + 1, stringWithLink.indexOf(")"));
			int color = ResourcesCompat.getColor(context.getResources(), com.fenvilix.R.color.primary_color, null);
			String subString = stringWithLink.substring(0, stringWithLink.indexOf("("));
			int squareBracketOpen = subString.indexOf("[");
			int squareBracketClose = subString.indexOf("]");
			subString = subString.replace("[", "");
			subString = subString.replace("]", "");

			Spannable spannableString = new SpannableString(subString);
			spannableString.setSpan(new ForegroundColorSpan(color), squareBracketOpen, squareBracketClose - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			promoText.setText(spannableString);
			promoText.setOnClickListener(view -> PlayerActivity.run(context, WebView.getPlay(context.getString(R.string.trade_in__promo_offer_title),
				markDownUrl)));
		} else {
			// Text without a link is parsed from markdown into HTML and gets no click handler.
			String parsedMarkDown = new MarkdownParser().getHTMLFromMarkdown(stringWithLink);
			promoText.setText(Html.fromHtml(parsedMarkDown));
		}
	}

	/**
	 * Finds the configured trade provider by name in the provider list stored as JSON. If no
	 * provider matches, the trade ID is shown by default.
	 */
	private boolean shouldDisplayTradeId() {
		DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
		String currentTradeProvider = settings.getTradeProviderId();

		boolean displayTradeInId = true;
		for (ProviderDto provider : new Gson().fromJson(settings.getTradeProviders(), ProviderList.class).getData()) {
			if (provider.getName().equals(currentTradeProvider)) {
				displayTradeInId = provider.getDisplayTradeId();
				break;
			}
		}
		Log.d(TAG, "displayTradeIn: " + displayTradeInId);
		return displayTradeInId;
	}

	/**
	 * Returns early once the fragment is detached, because requireActivity would throw.
	 */
	private void showProgress() {
		//noinspection ConstantConditions
		if (!isAdded()) return;
		if (!progressShowing) {
			progressShowing = true;
			ProgressBar.add(requireActivity());
		}
	}

	/**
	 * Needs a bound ID view, a quote ID and a non-empty saved device identifier. Otherwise nothing
	 * is shown, not even the valid-until date.
	 */
	public void showTradeIdDetails() {
		if (tradeIdText != null && tradeInfo.quoteId != null && !DeviceUtils.getSavedDeviceIdentifier(context).isEmpty()) {

			// For the brand ID tested here, the ID is shown only after the IS_EXTERNAL_ID_VERIFIED
			// flag is set. Until then the worth label is reset, the copy icon is hidden, and the
			// method returns before the license toggle.
			if (getResources().getString(R.string.common__brand_id).toLowerCase().contains("entel")) {
				final TradeTestPrefs prefs = new TradeTestPrefs(context);

				if (!prefs.getFlag("IS_EXTERNAL_ID_VERIFIED")) {
					worthText.setText(context.getResources().getString(R.string.health_checker__tradein_value));
					copyImageView.setVisibility(View.GONE);
					return;
				} else {
					worthText.setText(context.getResources().getString(R.string.trade_in__id_confirmed));
					copyImageView.setVisibility(View.VISIBLE);
				}
			}

			// Every call that gets this far sends another license toggle request.
			toggleLicenseStatus();

			tradeIdText.setVisibility(View.VISIBLE);
			// For example, the format "Trade ID: %s" with the ID "AB12" gives "Trade ID: AB12".
			// The color and bold spans then run from 10 to 14, covering only the ID.
			String formatted = String.format(getTradeIdFormat(), tradeInfo.quoteId);

			Spannable spannableString = new SpannableString(formatted);
			spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(),
					R.color.trade_id_text_color, null)),
				formatted.indexOf(tradeInfo.quoteId), formatted.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			spannableString.setSpan(new StyleSpan(Typeface.BOLD),
				formatted.indexOf(tradeInfo.quoteId), formatted.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			// May also bold and enlarge the text before the ID, depending on the wording of the
			// resource string.
			applyHastaStyle(formatted, spannableString);

			tradeIdText.setText(spannableString);

			tradeUpperLine.setVisibility(View.VISIBLE);
			tradeLowerLine.setVisibility(View.VISIBLE);

			showValidUntil();
		}
	}

	public void showUpperLine() {
		if (tradeUpperLine != null) tradeUpperLine.setVisibility(View.VISIBLE);
	}

	public void hideUpperLine() {
		if (tradeUpperLine != null) tradeUpperLine.setVisibility(View.GONE);
	}

	public void showLowerLine() {
		if (tradeLowerLine != null) tradeLowerLine.setVisibility(View.VISIBLE);
	}

	/**
	 * Formats the expiry date using the locale's long date and short time pattern. The warning
	 * line below is shown or hidden according to isLockTradeAllowed.
	 */
	public void showValidUntil() {
		if (tradeInfo != null && tradeInfo.getPrice().getExpiryDate() != null) {
			String dateFormatted = "";
			try {
				final SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.LONG, SimpleDateFormat.SHORT,
					Locale.getDefault());
				String pattern = sdf.toLocalizedPattern();
				// Changes the pattern to a 12-hour clock. For example, "d MMMM y HH:mm" becomes "d
				// MMMM y hh:mm a". Patterns without "H" are left as they are.
				if (pattern.contains("H")) {
					pattern = pattern.replace("H", "h") + " a";
				}
				sdf.applyPattern(pattern);
				sdf.setTimeZone(TimeZone.getDefault());
				dateFormatted = sdf.format(tradeInfo.getPrice().getExpiryDate());

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// With an empty date, indexOf returns 0, so the bold span is empty and harmless.
				String validUntil = String.format(context.getString(R.string.health_checker__valid_until), dateFormatted);
				Spannable spannableString = new SpannableString(validUntil);
				spannableString.setSpan(new StyleSpan(Typeface.BOLD),
					validUntil.indexOf(dateFormatted), validUntil.indexOf(dateFormatted) + dateFormatted.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				validUntilText.setText(spannableString);
			} catch (Exception e) {
				// Fallback that shows the template without the date. The first "**" becomes <b>
				// and every later one becomes </b>, so "**x**" ends up as bold x.
				String validUntil = context.getString(R.string.health_checker__valid_until).replaceFirst("\\*\\*", "<b>").replace("**", "</b>");
				validUntilText.setText(HtmlUtils.fromHtml(context, validUntil));
			}

			validUntilText.setVisibility(View.VISIBLE);

			// isLockTradeAllowed also sets the warning's visibility itself, so both paths leave it
			// in the same state.
			if (isLockTradeAllowed()) {
				String savedWarningString = context.getString(R.string.health_checker__warning_google_sign_out).replaceFirst("\\*\\*",
					"<b>").replace("**", "</b>");
				warningSignOutText.setText(HtmlUtils.fromHtml(context, savedWarningString));
				warningSignOutText.setVisibility(View.VISIBLE);
			} else {
				warningSignOutText.setVisibility(View.GONE);
			}

		} else {
			validUntilText.setVisibility(View.GONE);
		}
	}

	/**
	 * A press marks pendingQuoteRefresh, so returning to this page resubmits the quote. The
	 * results flow opened depends on the IS_USDK_ENABLED flag: the device condition page when it
	 * is off, the SDK tests flow when it is on.
	 */
	public void showViewResultsButton() {
		viewResultsButton.setVisibility(View.VISIBLE);
		viewResultsButton.setText(context.getString(R.string.health_checker__view_result));
		viewResultsButton.setOnClickListener(v -> {
			pendingQuoteRefresh = true;
			if (!new TradeTestPrefs(context).getFlag("IS_USDK_ENABLED")) {
				PlayBuilder flow = new PlayBuilder();
				final PlayBuilder feature = flow.addPart(PartBuilder.Builder()
					.fragment(DeviceConditionFragment.class, TradeInFeature.ID + "/TradeResult")
					.title(new SettingsAdapter(context).getAppName())
					.actionBarBack(true)
					.orientation(Orientation.Portrait)
					.transition(PagerTransition.Standard)
					.build());
				feature.hasActionBarIcon(getResources().getBoolean(R.bool.use_action_bar_icon));
				getPlayer().nav().launch(feature.build());
			} else {
				CommonSdkTestsFlow commonSdkTestsFlow = new CommonSdkTestsFlow();
				getPlayer().nav().launch(commonSdkTestsFlow.getPlay(context, true, null));
			}
			HealthEventSender.sendEvent(context, HealthAnalyticsEvent.SUMMARY_BUTTON_PRESSED);
		});
	}

	/**
	 * For the brand ID tested here, verification is required until the external ID is marked
	 * verified. For other brands it is required unless a device identifier is saved and
	 * getTradeUrl(false) is empty. For example, a saved ID with an ONLINE punch-out URL still
	 * requires verification.
	 */
	public final boolean isVerificationRequired() {
		final boolean isVerificationRequired;

		if (this.getResources().getString(R.string.common__brand_id).equalsIgnoreCase("entel")) {
			final TradeTestPrefs prefs = new TradeTestPrefs(context);
			isVerificationRequired = !prefs.getFlag("IS_EXTERNAL_ID_VERIFIED");
		} else {
			final String savedDeviceId = DeviceUtils.getSavedDeviceIdentifier(context);
			assert savedDeviceId != null;
			if (!savedDeviceId.isEmpty() && TextUtils.isEmpty(getTradeUrl(false))) {
				isVerificationRequired = false;
			} else {
				isVerificationRequired = true;
			}

		}
		return isVerificationRequired;
	}

	/**
	 * Zero is shown once when showZeroValue is set, and the flag is then cleared. Otherwise the
	 * quoted value from tradeInfo is shown. The store trade-in flow stops after the value, so its
	 * description and worth label stay hidden.
	 */
	public void showTradeValue() {
		tradeInValueText.setVisibility(View.VISIBLE);
		if (showZeroValue) {
			tradeInValueText.setText(TradeFormatUtils.formatPriceWithCurrency(context, "0", tradeInfo.getPrice().getCurrencyCode()));
			showZeroValue = false;
		} else if (tradeInfo != null && tradeInfo.getPrice() != null) {
			tradeInValueText.setText(TradeFormatUtils.formatPriceWithCurrency(context,
				tradeInfo.getPrice().getQuotedValue(), tradeInfo.getPrice().getCurrencyCode()));
		}

		if (context.getResources().getBoolean(R.bool.isStoreTradeInFlow))
			return;

		// A flow type of RETAIL gets the in-store wording. An empty or any other flow type gets
		// the online wording.
		if (!TextUtils.isEmpty(tradeInfo.getFlowType()) && tradeInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
			tradeInValueDescription.setText(context.getString(R.string.health_checker__in_one_of_our_stores));
		} else {
			tradeInValueDescription.setText(context.getString(R.string.health_checker__when_trade_online));
		}
		worthText.setText(context.getString(R.string.health_checker__tradein_value));

		tradeInValueDescription.setVisibility(View.VISIBLE);
		worthText.setVisibility(View.VISIBLE);
	}

	/**
	 * On phones flagged by HuaweiServicesCheck, the sign-out dialog is shown instead of the system
	 * sync settings.
	 */
	public final void openSyncSettings() {
		if (HuaweiServicesCheck.isHuaweiPhone(getContext())) {
			showHuaweiSignOutDialog();
		} else {
			startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
		}
	}

	/**
	 * Launches the help play for the given lock or modal key.
	 */
	public final void openQuoteHelp(String currentModalText) {
		QuoteHelpPlay play = new QuoteHelpPlay(currentModalText);
		getPlayer().nav().launch(play.getPlay(context));
	}

	/**
	 * For brand IDs containing "geo" on the ONLINE flow, the settings button is restyled as the
	 * full-width primary button and tagged "selected" before FirebaseColor colors it. Callers may
	 * replace its click listener afterwards, as GOOGLEACCOUNTACCESS does.
	 */
	public final void showSettingsButton() {
		if (settingsButton != null) {

			if (context.getString(R.string.common__brand_id).contains("geo") && tradeInfo.getFlowType().equalsIgnoreCase("ONLINE")) {
				settingsButton.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_button_fill_color));
				settingsButton.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				settingsButton.setLayoutParams(layoutParams);
				settingsButton.setTag("selected");
				FirebaseColor.detectButton(settingsButton);

			}
			settingsButton.setVisibility(View.VISIBLE);
			settingsButton.setOnClickListener(v -> openSyncSettings());
		}
	}

	/**
	 * Not shown for brand IDs containing "geo" on the ONLINE flow while the Google account is
	 * still signed in. In that case the button keeps the INVISIBLE state set by hideAllViews.
	 */
	public final void showActionButton(String actionText) {

		if (!(context.getString(R.string.common__brand_id).contains("geo")
			&& tradeInfo.getFlowType().equalsIgnoreCase("ONLINE")
			&& !UsageSummaryManager.isGoogleSignedOut(context))) {
			quoteActionButton.setText(actionText);
			quoteActionButton.setVisibility(View.VISIBLE);
			quoteActionButton.setOnClickListener(this::onButtonClick);
		}
	}

	/**
	 * Comparing with "" ignoring case is the same as an emptiness check. A non-empty text also
	 * reveals the finalise label when it exists.
	 */
	public final void setInstructionsText(String actionText) {
		if (actionText.equalsIgnoreCase("")) {
			instructionsBodyText.setText("");
			instructionsBodyText.setVisibility(View.GONE);
		} else {
			instructionsBodyText.setText(actionText);
			instructionsBodyText.setVisibility(View.VISIBLE);
			if (finaliseTradeText != null) finaliseTradeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts from the primary outcome, so an undefined flowPosition logs an error but still
	 * returns the primary outcome instead of null.
	 */
	public final Outcome getCurrentOutcome() {
		TradeManager manager = TradeManager.get(context);
		Outcome outcome = manager.getPrimaryOutcome();

		switch (flowPosition) {
			case 1:
				outcome = manager.getPrimaryOutcome();
				break;
			case 2:
				outcome = manager.getSecondaryOutcome();
				break;
			default:
				Log.e(TAG, "flowPosition CANNOT be UNDEFINED, when using this Fragment, pass in the flowPosition as a parameter on creation.");
		}

		return outcome;
	}

	/**
	 * The dialog cannot be cancelled. Retry removes the progress bar and resubmits the stored
	 * device trade info; Cancel shuts down player navigation.
	 */
	private void showFailureDialog(String message) {
		final AlertDialog alert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle).setMessage(message)
			.setCancelable(false)
			.setPositiveButton(context.getResources().getString(R.string.common__retry), (dialog, i) -> {
				hideProgress();
				TradeManager.get(context).submitTradeInfo(getPlayer().getActivity(), DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
			})
			.setNegativeButton(context.getResources().getString(R.string.common__cancel), (dialog, id) -> {
				getPlayer().nav().shutDown();
			}).create();
		alert.show();
		FirebaseColor.applyColorToAlertButtons(alert);
	}

	/**
	 * The action button becomes INVISIBLE rather than GONE, so it keeps its layout space. Optional
	 * views are null-checked, and the others must exist in the layout.
	 */
	private void hideAllViews() {
		instructionsTitleText.setVisibility(View.GONE);
		finaliseTradeText.setVisibility(View.GONE);
		promoText.setVisibility(View.GONE);
		instructionsBodyText.setVisibility(View.GONE);
		worthText.setVisibility(View.GONE);
		tradeInValueText.setVisibility(View.GONE);
		termsText.setVisibility(View.GONE);
		warningSignOutText.setVisibility(View.GONE);

		if (tradeIdText != null) tradeIdText.setVisibility(View.GONE);
		validUntilText.setVisibility(View.GONE);
		quoteActionButton.setVisibility(View.INVISIBLE);

		if (settingsButton != null) settingsButton.setVisibility(View.GONE);
		if (findStoreButton != null) findStoreButton.setVisibility(View.GONE);

		if (tradeUpperLine != null) tradeUpperLine.setVisibility(View.GONE);
		if (tradeLowerLine != null) tradeLowerLine.setVisibility(View.GONE);

		viewResultsButton.setVisibility(View.GONE);
		centeredMessage.setVisibility(View.GONE);
		tradeInValueDescription.setVisibility(View.GONE);

		if (storeQuoteTitle != null) storeQuoteTitle.setVisibility(View.GONE);
		if (storeQuoteSubTitle != null) storeQuoteSubTitle.setVisibility(View.GONE);
		if (googleStatusDetails != null) googleStatusDetails.setVisibility(View.GONE);
		if (pinLockStatusDetails != null) pinLockStatusDetails.setVisibility(View.GONE);
	}

	/**
	 * Runs only when the resource string contains "hasta". It then bolds the text and enlarges it
	 * by 1.1 from the start up to one character before the quote ID. For "Trade ID: AB12" the ID
	 * starts at 10, so the span from 0 to 9 covers "Trade ID:".
	 */
	public final void applyHastaStyle(String formatted, Spannable spannableString) {
		String stringToFind = context.getResources().getString(R.string.health_checker__device_with_operator_worth_up_to_with_third_argument);

		if (!TextUtils.isEmpty(stringToFind) && stringToFind.contains("hasta")) {
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, formatted.indexOf(tradeInfo.quoteId) - 1,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, formatted.indexOf(tradeInfo.quoteId) - 1,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Clears the title and invalidates the view so that the new text is redrawn. Nothing happens
	 * if the activity has no title view.
	 */
	public void setActionBarTitle(String title) {
		TextView actionBarTitle = requireActivity().findViewById(R.id.actionBarTitleView);

		if (actionBarTitle != null) {
			actionBarTitle.setText("");
			actionBarTitle.setText(title);
			actionBarTitle.invalidate();
		}
	}

	/**
	 * Yes shows the ELIGIBLE state on the UI thread directly, without repeating the lock or
	 * sign-in checks in refreshState. No only dismisses the dialog.
	 */
	public final void showHuaweiSignOutDialog() {
		final AlertDialog alert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
			.setTitle(getString(R.string.health_checker__huawei_sign_out))
			.setMessage(getString(R.string.health_checker__huawei_sign_out_explanation))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.common__yes), (dialog, which) -> {
				dialog.dismiss();
				requireActivity().runOnUiThread(() -> showState(State.ELIGIBLE));
			})
			.setNegativeButton(getString(R.string.common__no), (dialog, id) -> dialog.dismiss()).create();
		alert.show();
		FirebaseColor.applyColorToAlertButtons(alert);
	}

	/**
	 * Shown only for the RETAIL flow, when the store button exists and a store URL can be found.
	 * It shares onButtonClick with the action button.
	 */
	public final void setupRetailStoreButton() {
		if (tradeInfo.getFlowType().equalsIgnoreCase("RETAIL")
			&& findStoreButton != null && getTradeUrl(true) != null
			&& !TextUtils.isEmpty(getTradeUrl(true))) {
			findStoreButton.setVisibility(View.VISIBLE);
			findStoreButton.setOnClickListener(this::onButtonClick);

		}
	}

	/**
	 * Returns the forwarding URL of the quote, or else the URL of the configured
	 * trade provider's channel matching this fragment's flow type.
	 */
	public String getTradeUrl(boolean forStore) {
		// A forward URL from the quote takes priority over any provider channel.
		if (tradeInfo.getForwardUrl() != null && !TextUtils.isEmpty(tradeInfo.getForwardUrl())) {
			return tradeInfo.getForwardUrl();
		}

		DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
		String currentTradeProvider = settings.getTradeProviderId();

		ProviderDto currentProvider = null;
		for (ProviderDto provider : new Gson().fromJson(settings.getTradeProviders(), ProviderList.class).getData()) {
			if (provider.getName().equals(currentTradeProvider)) {
				currentProvider = provider;
				break;
			}
		}
		// An empty string, not null, means that no provider is configured. isVerificationRequired
		// relies on that emptiness.
		if (currentProvider == null) {
			return "";
		}

		String url = "";
		// There is no break, so if several channels match the flow type, the last one's URL wins.
		// For RETAIL, forStore selects the store locator URL instead of the punch-out URL.
		for (ChannelDto channel : currentProvider.getChannels()) {
			if (channel.getType() != null && channel.getType().equalsIgnoreCase(getFlowType())) {
				switch (getFlowType()) {
					case "ONLINE":
						url = channel.getPunchOutUrl();
						break;
					case "RETAIL":
						url = forStore ? channel.getStoreLocatorUrl() : channel.getPunchOutUrl();
						break;
					default:
						url = "";
						break;
				}
			}
		}
		return url;
	}

	public final void checkGoogleAccount() {
		// Runs only on Android O or later; on older versions the check does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			GoogleAccountCheck.startCheck(getActivity(), new GoogleAccountCheck.CheckHandler() {
				@Override
				public void onSuccess() {
					// Success stores the completed account check, so refreshState no longer
					// returns GOOGLEACCOUNTACCESS.
					new DiagnosticsSettingsAdapter(context).setOreoAccountCheckComplete(true);
					refreshState();
				}

				@Override
				public void onRecoverableException(UserRecoverableAuthException e) {
					Log.d(TAG, "GoogleAccountCheck onRecoverableException().");
					// The consent screen returns to onActivityResult under
					// REQUEST_PLAY_SERVICES_AUTH.
					startActivityForResult(e.getIntent(), REQUEST_PLAY_SERVICES_AUTH);
				}

				@Override
				public void onFailure() {
					// A failure counts as complete only on phones flagged by HuaweiServicesCheck.
					// Elsewhere the state stays unchanged.
					if (HuaweiServicesCheck.isHuaweiPhone(context)) {
						new DiagnosticsSettingsAdapter(context).setOreoAccountCheckComplete(true);
						refreshState();
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Play Services request is handled. Results other than OK or CANCELED leave the
		// stored flag as it is.
		switch (requestCode) {
			case REQUEST_PLAY_SERVICES_AUTH:
				if (resultCode == Activity.RESULT_OK) {
					Log.d(TAG, "User accepted Play Services Auth Request.");
					new DiagnosticsSettingsAdapter(context).setOreoAccountCheckComplete(true);
					refreshState();

				} else if (resultCode == Activity.RESULT_CANCELED) {
					Log.w(TAG, "User Cancelled Play Services Auth Request.");
					new DiagnosticsSettingsAdapter(context).setOreoAccountCheckComplete(false);
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only permissions with no rationale to show are inspected. A granted one starts the
		// account check; a refused one sets permissionDenied for the snackbar.
		for (String permission : permissions)
			if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
				if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
					checkGoogleAccount();
				} else {
					permissionDenied = true;
				}
			}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onTradeQuoteFailed(Throwable t) {
		// The progress bar is removed only while this page is selected. showState then clears it
		// again.
		if (isSelected()) {
			hideProgress();
		}

		try {
			// A socket timeout maps to SERVERTIMEOUT and any other IOException to NOINTERNET. A
			// Throwable that is not an Exception fails the cast, is caught, and also ends in
			// SERVERERROR.
			if (t instanceof IOException) {
				if (t instanceof SocketTimeoutException) {
					showState(State.SERVERTIMEOUT);
				} else {
					showState(State.NOINTERNET);
				}
			} else {
				AnalyticsTracker.sendException(context, "Quotation Failure", "", (Exception) t);
				showState(State.SERVERERROR);
			}
		} catch (Throwable e) {
			showState(State.SERVERERROR);
		}
	}

	@Override
	public void onTradeQuoteReceived(TradeInfoResults wsResult) {
		if (isSelected()) {
			hideProgress();
		}

		// An empty result list counts as a server error. Otherwise the view is rebuilt from the
		// Outcome in TradeManager, not from wsResult.
		if (wsResult.getResults().isEmpty()) {
			showState(State.SERVERERROR);
		} else {
			Log.d(TAG, "refresh view from onQuoteReceived");
			refreshState();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The key listener is attached again on every resume, because the root view must take
		// focus to receive key events.
		setupKeyListener();

		SettingsAdapter adapter = new SettingsAdapter(context);
		final ITestSessionManager sessionManager = DiagnosticsSession.get(context).getTestSessionManager();
		// For brand IDs containing "geo", a missing carrier, a missing colour or a session ID of
		// -1 replaces this page with the trade flow instead of refreshing.
		if (adapter.getBrandId().contains("geo") && (adapter.getAttribute("SELECTED_CARRIER").isEmpty()
			|| adapter.getSelectedDeviceColour().isEmpty() || sessionManager.getTestSessionId() == -1)) {
			getPlayer().nav().replace(new TradeFlow().getPlay(context));
		} else {
			if (isSelected()) {
				refreshState();
			}
		}
	}

	/**
	 * Setup Key Listener for all keys, delegating them to AccessibilityOverride.
	 */
	public void setupKeyListener() {
		// Focus in touch mode lets the root view receive key events that are then forwarded to
		// AccessibilityOverride.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
	}

	/**
	 * A successful quote is first checked for expiry. If it has not expired, tradeInfo is rebuilt
	 * and the state is narrowed in priority order: zero value, then PIN lock, then Google sign-in,
	 * then a pending account check on Android O or later. A failed outcome gives INELIGIBLE_QUOTE,
	 * and anything else gives START.
	 */
	public final void refreshState() {
		Outcome outcome = getCurrentOutcome();

		DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
		State state;

		if (TradeManager.get(context).isQuoteSuccessful()) {
			if (TradeFormatUtils.isExpired(outcome)) {
				state = State.EXPIRED;
			} else {
				tradeInfo = new TradeInfo();
				tradeInfo.price = new Price();
				// Every field is copied from the outcome by key. The expiry date is set only when
				// present, so showValidUntil can hide the date when it is missing.
				tradeInfo.getPrice().setCurrencyCode((String) outcome.getValue("CURRENCY_CODE"));

				if (outcome.getValue("EXPIRY") != null) {
					tradeInfo.getPrice().setExpiryDate((Date) outcome.getValue("EXPIRY"));
				}

				tradeInfo.getPrice().setQuotedValue((String) outcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE));
				tradeInfo.setFlowType((String) outcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
				tradeInfo.setPunchOut((String) outcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT));
				tradeInfo.setPunchOutType((String) outcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT_TYPE));
				tradeInfo.setStoreLocator((String) outcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR));
				tradeInfo.eligible = "TRUE";
				tradeInfo.setForwardUrl((String) outcome.getValue("FORWARD_URL"));
				tradeInfo.quoteId = (String) outcome.getValue("QUOTEID");

				tradeInfo.promotionText = (String) outcome.getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT);

				state = State.ELIGIBLE;

				// The quoted value is parsed as a number. For example, "0.00" gives 0.0 and leads
				// to ZEROVALUE even when the device is locked or signed in.
				if (tradeInfo.getPrice().getQuotedValue() != null && Double.parseDouble(tradeInfo.getPrice().getQuotedValue()) == 0) {
					state = State.ZEROVALUE;
				} else {
					// PIN lock is checked first. It applies only when the lock screen is secured
					// and the PIN check setting is on.
					if (new UsageSummaryManager().isLockScreenSecured(context) && settings.isPinCheckEnabled()) {
						state = State.LOCKPINENABLED;
					} else if (!UsageSummaryManager.isGoogleSignedOut(context)) {
						// With the contacts permission the state is GOOGLENOTSIGNEDOUT. Without it
						// the state is NOACCOUNTSPERMISSION, which asks for the permission.
						State signedInState = PermissionHelper.hasPermission(context, UserPermission.CONTACTS)
							? State.GOOGLENOTSIGNEDOUT : State.NOACCOUNTSPERMISSION;
						// Huawei phones stay eligible while signed in
						if (!HuaweiServicesCheck.isHuaweiPhone(context)) {
							state = signedInState;
						}
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !new DiagnosticsSettingsAdapter(context).oreoAccountCheckComplete()) {
						state = State.GOOGLEACCOUNTACCESS;
					}
				}
			}
		} else if (outcome != null && outcome.state == Outcome.State.FAIL) {
			state = State.INELIGIBLE_QUOTE;
			tradeInfo = new TradeInfo();
			tradeInfo.eligible = "FALSE";
		} else {
			state = State.START;
		}
		showState(state);
	}

	/**
	 * Looks up the configured provider and picks its lock flag according to isBMPEnabled. The
	 * ONLINE flow for the brand ID compared here never allows a lock trade. The warning view's
	 * visibility is also set as a side effect, and an unknown provider gives false.
	 */
	public final boolean isLockTradeAllowed() {
		boolean isLockTradeAllowed = false;

		DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
		String configuredId = settings.getTradeProviderId();

		for (ProviderDto provider : new Gson().fromJson(settings.getTradeProviders(), ProviderList.class).getData()) {
			if (provider.getName().equals(configuredId)) {
				if (tradeInfo.getFlowType().equalsIgnoreCase("ONLINE")
					&& context.getResources().getString(R.string.common__brand_id).equalsIgnoreCase("geomobile")) {
					break;
				}
				if (new SettingsAdapter(context).isBMPEnabled()) {
					isLockTradeAllowed = provider.isAllowTradeForLocks();
				} else {
					isLockTradeAllowed = provider.isAllowTradeForLocksAndroid();
				}
				break;
			}
		}

		if (isLockTradeAllowed) {
			String savedWarningString = context.getString(R.string.health_checker__warning_google_sign_out).replaceFirst("\\*\\*",
				"<b>").replace("**", "</b>");
			warningSignOutText.setText(HtmlUtils.fromHtml(context, savedWarningString));
			warningSignOutText.setVisibility(View.VISIBLE);
		} else {
			warningSignOutText.setVisibility(View.GONE);
		}
		Log.d(TAG, "allowTradeForLocksAndroid: " + isLockTradeAllowed);
		return isLockTradeAllowed;
	}

	@Override
	public void selected() {
		// Registers the listener and receiver for as long as the page is selected; unSelected
		// undoes both.
		TradeManager.get(context).registerQuoteListener(this);

		LocalBroadcastManager.getInstance(context).registerReceiver(quoteRefreshReceiver,
			new IntentFilter("FETCHNEWQUOTE"));

		// Without a quote type, the page is cleared and trade info is submitted after 1000 ms. The
		// result then comes back through the quote callbacks.
		if (!TradeManager.get(context).isTypeQuote()) {
			hideAllViews();
			Handler handler = new Handler();
			Runnable r = () -> TradeManager.get(context).submitTradeInfo(getPlayer().getActivity(), DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
			handler.postDelayed(r, 1000);
		} else {
			if (!TradeFormatUtils.isExpired(getCurrentOutcome())) {
				// An unexpired quote is resubmitted only after View Results was used. An expired
				// quote goes straight to refreshState, which shows EXPIRED.
				if (pendingQuoteRefresh) {
					Handler handler = new Handler();
					handler.postDelayed(() -> TradeManager.get(context).submitTradeInfo(getPlayer().getActivity(), DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo()), 1000);
					pendingQuoteRefresh = false;
				} else {
					refreshState();
				}
			} else {
				refreshState();
			}
		}

		super.selected();
	}

	@Override
	public void unSelected() {
		super.unSelected();

		// Removing the receiver and listener here keeps broadcasts and quote results from reaching
		// a page that is not selected.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(quoteRefreshReceiver);
		TradeManager.get(context).unregisterQuoteListener(this);

		if (snackbar != null) {
			snackbar.dismiss();
		}
	}

	/**
	 * On FETCHNEWQUOTE while selected, the primary outcome is marked as not in sync and stored. It
	 * does not redraw or resubmit anything by itself.
	 */
	public final BroadcastReceiver quoteRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("FETCHNEWQUOTE")) {
				if (isSelected()) {
					Outcome primaryOutcome = TradeManager.get(context).getPrimaryOutcome();
					if (primaryOutcome != null) {
						primaryOutcome.setValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH, "FALSE");
						OutcomeEvent.storeOutcome(context, primaryOutcome);
					}
				}
			}
		}


	};

	/**
	 * Removes the progress bar whatever progressShowing says, then resets the flag so that
	 * showProgress can add it again.
	 */
	public final void hideProgress() {
		//noinspection ConstantConditions
		if (!isAdded()) return;
		ProgressBar.remove();
		progressShowing = false;
	}

	/**
	 * Does nothing once the fragment is detached. Every state starts from hidden views and no
	 * progress bar, so each case only has to reveal its own views.
	 */
	public final void showState(State state) {
		if (!isAdded()) return;
		hideAllViews();
		hideProgress();
		switch (state) {
			case START:
				Log.d(TAG, "START");
				showViewResultsButton();
				showProgress();
				break;
			case ELIGIBLE:
				Log.d(TAG, "ELIGIBLE");
				if (TradeManager.get(context).isTypeQuote()) {
					showTradeValue();
				}

				// The terms URL depends on the brand ID and, for the brand tested, on the stored
				// country code, which falls back to the locale's country. For other brands it
				// comes from the customer terms resource.
				if (context.getResources().getBoolean(R.bool.showTermsAndConditionsTradeIn)) {
					termsText.setVisibility(View.VISIBLE);
					termsText.setText(context.getResources().getString(R.string.trade_in__terms_and_conditions));
					try {
						termsText.setOnClickListener(v -> {
							SettingsAdapter settings = new SettingsAdapter(context);
							String countryCode = !TextUtils.isEmpty(settings.getCountryCode()) ?
								settings.getCountryCode() : Locale.getDefault().getCountry();

							String termsUrl = context.getResources().getString(R.string.common__brand_id).equalsIgnoreCase("entel") ?
								countryCode.equalsIgnoreCase("PE") ? "https://docs.google.com/gview?embedded=true&url=https://terms.carrier-pe.example/buyback.pdf" :
									"https://docs.google.com/gview?embedded=true&url=https://terms.carrier-cl.example/conditions.pdf"
								: context.getResources().getString(R.string.customer_TandC_url);
							getPlayer().nav().launch(WebView.getPlay(context.getString(R.string.trade_in__terms_and_conditions), termsUrl));
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					termsText.setVisibility(View.GONE);
				}

				try {
					if (!TextUtils.isEmpty(tradeInfo.getPromotionText())) {
						showPromoText(tradeInfo.getPromotionText());
					} else {
						hidePromo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// When the provider hides trade IDs, the valid-until date is hidden as well and
				// only the lower line is shown.
				if (shouldDisplayTradeId()) {
					if (tradeInfo.quoteId != null) {
						showTradeIdDetails();
					}
				} else {
					validUntilText.setVisibility(View.GONE);
					tradeLowerLine.setVisibility(View.VISIBLE);
				}
				setInstructionsText(getInstructionsText());
				instructionsTitleText.setVisibility(View.GONE);

				// On ELIGIBLE the action button appears only when verification is still required.
				// The store button and View Results are offered in either case.
				if (isVerificationRequired()) {
					showActionButton(getButtonText());
				}
				setupRetailStoreButton();
				showViewResultsButton();
				HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VALID_TRADE_QUOTE);
				break;
			case INELIGIBLE_QUOTE:
				Log.d(TAG, "INELIGIBLE_QUOTE");
				showViewResultsButton();
				showIneligibleMessage(context.getResources().getString(R.string.health_checker__tradein_ineligible));
				HealthEventSender.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_QUOTE);
				break;
			case ZEROVALUE:
				Log.d(TAG, "ZEROVALUE");
				showViewResultsButton();
				showIneligibleMessage(context.getResources().getString(R.string.health_checker__advice_zero_valuation));
				break;
			case SERVERERROR:
				HealthEventSender.sendEvent(context, HealthAnalyticsEvent.SERVER_ERROR_QUOTE);
				showFailureDialog(context.getResources().getString(R.string.health_checker__estimate_failure));
				break;
			case SERVERTIMEOUT:
				HealthEventSender.sendEvent(context, HealthAnalyticsEvent.SERVER_TIMEOUT_QUOTE);
				showFailureDialog(context.getResources().getString(R.string.health_checker__estimate_failure));
				break;
			case NOINTERNET:
				showFailureDialog(context.getResources().getString(R.string.health_checker__connection_failure));
				break;
			case EXPIRED:
				Log.d(TAG, "EXPIRED");
				// The store trade-in flow copies the quoted value, currency and formatted expiry
				// date into the scratch pad before replacing the page with the voucher-expired
				// play. Other flows clear the external ID verification and replace the page with
				// no back stack.
				if (context.getResources().getBoolean(R.bool.isStoreTradeInFlow)) {
					Outcome outcome = TradeManager.get(context).getPrimaryOutcome();
					String currencyCode = (String) outcome.getValue("CURRENCY_CODE");
					SimpleDateFormat sdf = new SimpleDateFormat(new SimpleDateFormat().toLocalizedPattern(), Locale.getDefault());
					sdf.setTimeZone(TimeZone.getDefault());
					String expiryDate = sdf.format((Date) outcome.getValue("EXPIRY"));
					String quotedValue = (String) outcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE);

					getPlayer().getScratchPad().put("TRADE_INFO_QUOTED_VALUE", quotedValue);
					getPlayer().getScratchPad().put("TRADE_INFO_CURRENCY_CODE", currencyCode);
					getPlayer().getScratchPad().put("TRADE_INFO_EXPIRY_DATE", expiryDate);

					getPlayer().nav().replace(new VoucherExpiredPlay().getPlay(context));
				} else {
					final TradeTestPrefs prefs = new TradeTestPrefs(context);
					prefs.setFlag("IS_EXTERNAL_ID_VERIFIED", false);
					getPlayer().nav()
						.backStack(false)
						.replace(new ExpiredQuotePlay().getPlay(context));
				}
				break;
			case GOOGLEACCOUNTACCESS:
				Log.d(TAG, "GOOGLEACCOUNTACCESS");
				showTradeValue();
				if (finaliseTradeText != null) finaliseTradeText.setVisibility(View.VISIBLE);
				instructionsTitleText.setVisibility(View.VISIBLE);
				instructionsTitleText.setText(context.getResources().getString(R.string.trade_in__accounts_auth_title));
				setInstructionsText(context.getResources().getString(R.string.trade_in__accounts_auth_description));
				showUpperLine();
				showSettingsButton();
				// This replaces the sync-settings listener that showSettingsButton has just set.
				// The call order matters for the button to start the account check.
				if (settingsButton != null) settingsButton.setOnClickListener(view -> checkGoogleAccount());
				if (isVerificationRequired() && isLockTradeAllowed()) {
					showActionButton(getButtonText());
					setupRetailStoreButton();
				}
				showViewResultsButton();
				break;
			case GOOGLENOTSIGNEDOUT:
				Log.d(TAG, "GOOGLENOTSIGNEDOUT");
				// The resource flag makes the zero-value display apply once, in the showTradeValue
				// call that follows.
				if (context.getResources().getBoolean(R.bool.showZeroForGoogleSignedInOrPinLock))
					showZeroValue = true;
				showTradeValue();

				if (isLockTradeAllowed()) {
					showTradeIdDetails();

					try {
						if (!TextUtils.isEmpty(tradeInfo.getPromotionText())) {
							showPromoText(tradeInfo.getPromotionText());
						} else {
							hidePromo();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (finaliseTradeText != null) finaliseTradeText.setVisibility(View.VISIBLE);
				instructionsTitleText.setVisibility(View.VISIBLE);

				// On phones flagged by HuaweiServicesCheck, the sign-out wording replaces the
				// Google instructions. Otherwise the title is shown only when lock trades are not
				// allowed.
				if (HuaweiServicesCheck.isHuaweiPhone(context)) {
					instructionsTitleText.setText(context.getResources().getString(R.string.health_checker__huawei_sign_out));
					setInstructionsText(context.getResources().getString(R.string.health_checker__huawei_sign_out_explanation));
				} else if (!isLockTradeAllowed()) {
					instructionsTitleText.setVisibility(View.VISIBLE);
					instructionsTitleText.setText(context.getResources().getString(R.string.health_checker__google_sign_out));
				} else {
					instructionsTitleText.setVisibility(View.GONE);
				}

				showUpperLine();

				// With a saved device identifier, and either no verification needed or locks not
				// allowed, only the settings button is offered. Otherwise the action and store
				// buttons appear, and the instruction body is replaced by getInstructionsText.
				if (!DeviceUtils.getSavedDeviceIdentifier(context).isEmpty() && (!isVerificationRequired()
					|| !isLockTradeAllowed())) {
					quoteActionButton.setVisibility(View.INVISIBLE);
					showSettingsButton();
				} else {
					showActionButton(getButtonText());
					setupRetailStoreButton();
					showSettingsButton();
					setInstructionsText(getInstructionsText());
				}
				showViewResultsButton();
				HealthEventSender.sendEvent(context, HealthAnalyticsEvent.GOOGLE_SIGNED_IN);
				break;
			case LOCKPINENABLED:
				Log.d(TAG, "LOCKPINENABLED");
				if (context.getResources().getBoolean(R.bool.showZeroForGoogleSignedInOrPinLock))
					showZeroValue = true;
				showTradeValue();
				if (finaliseTradeText != null) finaliseTradeText.setVisibility(View.VISIBLE);

				// Both verification and lock trade are needed for the action button. The else-if
				// branch offers only settings when a device identifier is saved. If neither branch
				// matches, the action button stays invisible.
				if (isVerificationRequired() && isLockTradeAllowed()) {
					showActionButton(getButtonText());
					showSettingsButton();
					setupRetailStoreButton();
				} else if (!DeviceUtils.getSavedDeviceIdentifier(context).isEmpty() && (!isVerificationRequired()
					|| !isLockTradeAllowed())) {
					quoteActionButton.setVisibility(View.INVISIBLE);
					showSettingsButton();
				}

				showViewResultsButton();

				if (isLockTradeAllowed()) {
					showTradeIdDetails();
				}

				instructionsTitleText.setVisibility(View.VISIBLE);
				instructionsTitleText.setText(context.getResources().getString(R.string.health_checker__device_locked_title));
				setInstructionsText(context.getResources().getString(R.string.health_checker__device_locked_advice));
				showUpperLine();
				HealthEventSender.sendEvent(context, HealthAnalyticsEvent.PIN_PATTERN_ENABLED);
				break;
			case NOACCOUNTSPERMISSION:
				Log.d(TAG, "NOACCOUNTSPERMISSION");
				showTradeValue();
				if (isLockTradeAllowed()) {
					showTradeIdDetails();
					if (isVerificationRequired()) {
						showActionButton(getButtonText());
					}
					setupRetailStoreButton();
				}

				showUpperLine();
				showViewResultsButton();
				showSettingsButton();

				// A permission refused earlier gets a dismissable snackbar, and a missing
				// permission triggers a request. If the permission has been granted since,
				// refreshState recomputes the state.
				if (permissionDenied) {
					snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CONTACTS);
					assert snackbar != null;
					snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
					snackbar.getView().setOnClickListener(v -> snackbar.dismiss());
				} else if (!PermissionHelper.hasPermission(context, UserPermission.CONTACTS)) {
					PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CONTACTS});
				} else {
					refreshState();
				}
				break;
			default:
				break;
		}
	}
}
