/*
 * Runs the trade-in estimate page. When the page is selected or resumed, it checks device
 * identifiers and permissions, then either rebuilds the prices from the outcomes TradeManager has
 * stored or requests a new estimate through TradeWS. The estimate callbacks,
 * onTradeEstimateReceived and onTradeEstimationFailed, map each result to a ViewState, and
 * setViewState fills and shows the price views or a retry dialog. When automatic tests are
 * configured, the prices stay hidden while background tests run one after another through
 * TestResultBus results, and the last step shows the prices again. The start button sends the
 * device identifiers through UpdateDeviceService and, if an estimate is stored, launches the tests
 * play.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.WebView;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.features.license.LicensePinFragment;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.evaluation.tests.TestCannotRunException;
import com.fenvilix.healthchecker.session.evaluation.tests.celldata.CellDataBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.sensors.AccelerometerSensorBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.sensors.GyroscopeSensorBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.sensors.MagnetometerSensorBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.wifi.WifiBackgroundTest;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.bmp.dto.Price;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfo;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.healthchecker.ui.plays.trade.EstimateIneligiblePlay;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Objects;

import jaltaria.trade.TradeTestPrefs;
import jaltaria.tracking.HealthEventSender;
import jaltaria.tradeutils.TradeFormatUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Works as one page of the player and listens to two sources: TradeManager estimate callbacks and
 * TestResultBus test results. The view fields are assigned in onCreateView, so any method that
 * touches a view depends on onCreateView having run first.
 */
@SuppressLint("LogNotTimber")
public class EstimationFragment extends PlayerBaseFragment implements TradeManager.EstimateInfoInterface, TestResultBus.TestResultInterface {

    /**
     * setViewState handles START by showing progress, SINGLE_PRICE and MULTIPLE_PRICES by filling
     * the price views, and NOINTERNET, SERVERERROR and SERVERTIMEOUT by showing a retry dialog.
     * EXPIRED has no case, so it falls to default and only the reset at the top of setViewState
     * applies, which leaves both prices hidden.
     */
    public enum ViewState {
        START, SINGLE_PRICE, MULTIPLE_PRICES, EXPIRED, SERVERTIMEOUT, SERVERERROR, NOINTERNET;

        /**
         * Returns a new array on each call, with the same members in the same order as the
         * declaration.
         */
        public static ViewState[] allStates() {
            return new ViewState[]{START, SINGLE_PRICE, MULTIPLE_PRICES, EXPIRED, SERVERTIMEOUT, SERVERERROR, NOINTERNET};
        }
    }

    private final String TAG = EstimationFragment.class.getSimpleName();
    /**
     * Holds the go-to-settings dialog. While it is non-null, showGoToSettingsDialog makes no new
     * dialog; onResume sets it back to null when it exists but is not showing, so that the dialog
     * can be built again.
     */
    private AlertDialog alert;
    private Button getStartedBtn;
    /**
     * Set either from a received estimate or by checkState from the stored primary outcome. The
     * SINGLE_PRICE and MULTIPLE_PRICES cases of setViewState read it.
     */
    private TradeInfo primaryEstimateInfo;
    /**
     * Used only by MULTIPLE_PRICES; it is filled from a channel at position 1 or from the stored
     * secondary outcome.
     */
    private TradeInfo secondaryEstimateInfo;
    private TextView primaryPriceView;
    /**
     * A null value means no promotion has been resolved yet, and setViewState then takes the text
     * from primaryEstimateInfo. Once it holds a value, including an empty string, it is kept and
     * never reset in this class.
     */
    private String promotionText;
    /**
     * Set after either permission dialog is shown; onResume uses it to decide whether to ask for
     * permissions again.
     */
    private boolean shownPermissionsDialog;
    private TextView secondaryPriceView;
    private TextView tradeInInstructionsText;
    private TextView tradeInPromotionText;
    private View secondaryBlackLineView;

    /**
     * Keeps START from adding a second progress bar; both estimate callbacks set it back to false
     * when they remove the progress.
     */
    private boolean isShowingProgress;
    private Snackbar snackbar;
    /**
     * Registered in selected and unregistered and nulled in unSelected.
     */
    private BroadcastReceiver receiver;
    /**
     * Holds the persisted flag that records whether the background test chain has finished; the
     * gyroscope step sets it.
     */
    private TradeTestPrefs tradeTestSettings;
    private View view;

    public EstimationFragment() {
    }

    /**
     * If TradeManager.get(context).hasEstimate() is true, the prices are rebuilt from the stored outcomes and
     * no request is made. Otherwise a fresh estimate is requested, but only when the PHONE
     * permission or a saved device identifier can identify the device. With neither, nothing
     * changes.
     */
    private void checkState() {
        // Created here only so that getEstimation can store identifiers read from the device.
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);

        if (TradeManager.get(context).hasEstimate()) {
            Outcome singlePriceOutcome = TradeManager.get(context).getPrimaryOutcome();
            // On the first call after the page is created, primaryEstimateInfo is still null, so
            // promotionText stays unset. setViewState then falls back to
            // primaryEstimateInfo.getPromotionText(), which the assignment below fills from the
            // same outcome key.
            if (primaryEstimateInfo != null) {
                promotionText = singlePriceOutcome.getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT) != null ?
                        (String) singlePriceOutcome.getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT) : "";
            }
            // Replaces any earlier TradeInfo. The casts expect the outcome to hold a String for
            // each text key and a Date for EXPIRY; a value of another type throws
            // ClassCastException.
            primaryEstimateInfo = new TradeInfo();
            primaryEstimateInfo.price = new Price();
            primaryEstimateInfo.setCurrencyCode((String) singlePriceOutcome.getValue("CURRENCY_CODE"));
            if (singlePriceOutcome.getValue("EXPIRY") != null) {
                primaryEstimateInfo.setExpiryDate((Date) singlePriceOutcome.getValue("EXPIRY"));
            }
            primaryEstimateInfo.setValue((String) singlePriceOutcome.getValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE));
            primaryEstimateInfo.setFlowType((String) singlePriceOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
            // Stored outcomes are rendered as eligible without a check, so the ineligible redirect
            // in onTradeEstimateReceived is never reached from this path.
            primaryEstimateInfo.eligible = "TRUE";
            primaryEstimateInfo.promotionText = singlePriceOutcome.getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT) != null ?
                    (String) singlePriceOutcome.getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT) : "";
            // Whether a secondary outcome exists decides the view: one stored outcome gives
            // SINGLE_PRICE, two give MULTIPLE_PRICES.
            if (TradeManager.get(context).getSecondaryOutcome() == null) {
                setViewState(ViewState.SINGLE_PRICE);
            } else {
                Outcome multiPriceOutcome = TradeManager.get(context).getSecondaryOutcome();
                // Unlike the primary, the secondary copy gets no expiry date and no promotion
                // text.
                secondaryEstimateInfo = new TradeInfo();
                secondaryEstimateInfo.price = new Price();
                secondaryEstimateInfo.setCurrencyCode((String) multiPriceOutcome.getValue("CURRENCY_CODE"));
                secondaryEstimateInfo.setValue((String) multiPriceOutcome.getValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE));
                secondaryEstimateInfo.setFlowType((String) multiPriceOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
                secondaryEstimateInfo.eligible = "TRUE";
                setViewState(ViewState.MULTIPLE_PRICES);
            }
        } else if (PermissionHelper.hasPermission(context, UserPermission.PHONE) ||
                !TextUtils.isEmpty(DeviceUtils.getSavedDeviceIdentifier(context))) {
            // START shows progress before the request is sent; both estimate callbacks remove it
            // again.
            setViewState(ViewState.START);
            getEstimation(diagnosticsSettingsAdapter);
        }
    }

    /**
     * Builds the estimate request. A saved identifier is used first; if there is none and the
     * PHONE permission is granted, the IMEI is read from the device, and the IMEI, second IMEI and
     * serial are stored in the settings. If there is neither, the request is still sent with imei
     * unset. The result is not returned here; this page reacts to it through
     * onTradeEstimateReceived or onTradeEstimationFailed.
     */
    private void getEstimation(DiagnosticsSettingsAdapter diagnosticsSettingsAdapter) {
        DeviceTradeInfo deviceTradeInfo = new DeviceTradeInfo();
        String identifier = DeviceUtils.getSavedDeviceIdentifier(context);
        if (!TextUtils.isEmpty(identifier)) {
            deviceTradeInfo.imei = identifier;
        } else {
            if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
                deviceTradeInfo.imei = DeviceUtils.getDeviceIMEI(context);
                diagnosticsSettingsAdapter.setDeviceImei(deviceTradeInfo.imei);
                diagnosticsSettingsAdapter.setDeviceImei2(DeviceUtils.getDeviceIMEI2(context));
                diagnosticsSettingsAdapter.setSerialNumber(DeviceUtils.getDeviceSerial(context));

                //Fire analytics for IMEI present
                if (!TextUtils.isEmpty(deviceTradeInfo.imei)) {
                    HealthEventSender.sendEvent(context, HealthAnalyticsEvent.IMEI_TEST_COMPLETE);
                }
            }
        }
        // A new TradeWS is created for each request.
        TradeWS tradeWS = new TradeWS(context);
        tradeWS.getEstimations(deviceTradeInfo);
    }

    private void hidePromotionText() {
        tradeInPromotionText.setVisibility(View.GONE);
    }

    private void hideSecondaryLineView() {
        secondaryBlackLineView.setVisibility(View.GONE);
    }

    /**
     * Returns without doing anything unless the page is both added and selected, so a callback
     * that arrives while the page is unselected leaves the views as they were. Every accepted call
     * first hides both prices and resets the instruction text, then each case turns on only what
     * it needs.
     */
    private void setViewState(ViewState viewState) {
        if (!isAdded() || !isSelected()) {
            return;
        }
        toggleFirstPriceVisibility(false);
        toggleSecondPriceVisibility(false);
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        // Plain, uncoloured instructions; the SINGLE_PRICE case renders this same string again
        // with the primary colour.
        tradeInInstructionsText.setText(Html.fromHtml(new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.health_checker__advice_to_get_actual_quote))));
        switch (viewState) {
            // All three error states leave the prices hidden and return after the dialog is shown.
            // Timeout and server error send separate analytics events but show the same message;
            // NOINTERNET sends no event.
            case NOINTERNET:
                showRetryDialog(context.getString(R.string.health_checker__connection_failure));
                return;
            case SERVERERROR:
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.SERVER_ERROR_ESTIMATION);
                showRetryDialog(context.getString(R.string.health_checker__estimate_failure));
                return;
            case SERVERTIMEOUT:
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.SERVER_TIMEOUT_ESTIMATION);
                showRetryDialog(context.getString(R.string.health_checker__estimate_failure));
                return;
            case SINGLE_PRICE:
                Log.d(TAG, "Single Price View");
                // Sends VALID_ESTIMATE only while the stored analytics state differs from it,
                // compared without case. The first price view sends the event and records it, and
                // later ones skip it. Both price cases share this state, so moving from a single
                // price to multiple prices sends the event only once.
                if (TextUtils.isEmpty(diagnosticsSettingsAdapter.getEstimateAnalyticsState()) ||
                        !diagnosticsSettingsAdapter.getEstimateAnalyticsState().equalsIgnoreCase(HealthAnalyticsEvent.VALID_ESTIMATE.toString())) {
                    Log.d(TAG, "Analytics sent for Single Price Valid Estimate");
                    HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VALID_ESTIMATE);
                    diagnosticsSettingsAdapter.setEstimateAnalyticsState(HealthAnalyticsEvent.VALID_ESTIMATE.toString());
                }
                if (primaryEstimateInfo != null) {
                    TextView isIndicativeValueTxt = view.findViewById(R.id.indicativeValueText);
                    // The showAsterisk resource picks the price format. With it set, the
                    // indicative-value note is shown and the price gets an asterisk; otherwise the
                    // note and the secondary line are hidden and the price carries only the
                    // currency.
                    if (context.getResources().getBoolean(R.bool.showAsterisk)) {
                        if (isIndicativeValueTxt != null)
                            isIndicativeValueTxt.setVisibility(View.VISIBLE);
                        primaryPriceView.setText(TradeFormatUtils.formatPriceWithAsterisk(context, primaryEstimateInfo.getValue(), primaryEstimateInfo.getCurrencyCode()));
                    } else {
                        if (isIndicativeValueTxt != null) {
                            isIndicativeValueTxt.setVisibility(View.GONE);
                            hideSecondaryLineView();
                        }
                        primaryPriceView.setText(TradeFormatUtils.formatPriceWithCurrency(context, primaryEstimateInfo.getValue(), primaryEstimateInfo.getCurrencyCode()));
                    }
                    // The flow type is compared without case, so "online" matches as well. For an
                    // empty flow type or any other value, the trade-type text keeps whatever it
                    // showed before.
                    if (!TextUtils.isEmpty(primaryEstimateInfo.getFlowType()) && primaryEstimateInfo.getFlowType().equalsIgnoreCase("ONLINE")) {
                        TextView tradeInTypeText = view.findViewById(R.id.tradeInType);
                        if (tradeInTypeText != null) {
                            tradeInTypeText.setText(context.getString(R.string.health_checker__when_trade_online));
                            // With showOnlineText set to false, the trade-type text is hidden
                            // instead of being shown.
                            if (context.getResources().getBoolean(R.bool.showOnlineText)) {
                                tradeInTypeText.setText(context.getString(R.string.health_checker__when_trade_online));
                            } else {
                                tradeInTypeText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // The start button is enabled only once a price view has been rendered, and the
                // colour is applied after enabling it.
                if (getStartedBtn != null) {
                    getStartedBtn.setEnabled(true);
                    FirebaseColor.detectButton(getStartedBtn);
                }
                // Visibility is switched on after the text has been filled, which undoes the
                // hiding at the top of this method.
                toggleFirstPriceVisibility(true);
                toggleSecondPriceVisibility(false);
                // An empty string taken from the stored outcome is not null, so it is kept here
                // and leads to hidePromotionText below.
                if (promotionText == null) {
                    promotionText = primaryEstimateInfo.getPromotionText();
                }
                // With promotion text present, a RETAIL flow hides the secondary line while other
                // flows keep it; with no promotion text, the line is always hidden.
                if (!TextUtils.isEmpty(promotionText)) {
                    showPromotionText();
                    if (primaryEstimateInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
                        hideSecondaryLineView();
                    }
                } else {
                    hidePromotionText();
                    hideSecondaryLineView();
                }
                String getActualQuote = context.getString(R.string.health_checker__advice_to_get_actual_quote);
                // Replaces the plain instructions set at the top of this method with a version
                // rendered in the primary colour.
                String instructionsMarkdown = new MarkdownParser().getHTMLFromMarkdown(getActualQuote, ResourcesCompat.getColor(getResources(), R.color.primary_color, null));
                tradeInInstructionsText.setText(Html.fromHtml(instructionsMarkdown));
                return;
            case MULTIPLE_PRICES:
                Log.d(TAG, "Multiple Price View");
                if (TextUtils.isEmpty(diagnosticsSettingsAdapter.getEstimateAnalyticsState()) ||
                        !diagnosticsSettingsAdapter.getEstimateAnalyticsState().equalsIgnoreCase(HealthAnalyticsEvent.VALID_ESTIMATE.toString())) {
                    Log.d(TAG, "Analytics sent for Multiple Price Valid Estimate");
                    HealthEventSender.sendEvent(context, HealthAnalyticsEvent.VALID_ESTIMATE);
                    diagnosticsSettingsAdapter.setEstimateAnalyticsState(HealthAnalyticsEvent.VALID_ESTIMATE.toString());
                }
                // The multiple-price view never shows the indicative-value note, and it hides the
                // secondary line together with it.
                TextView isIndicativeValueTxt = view.findViewById(R.id.indicativeValueText);
                if (isIndicativeValueTxt != null) {
                    isIndicativeValueTxt.setVisibility(View.GONE);
                    hideSecondaryLineView();
                }
                // If either info is missing, no price text is set here. The price views are still
                // made visible below, showing whatever text they held before.
                if (primaryEstimateInfo != null && secondaryEstimateInfo != null) {
                    primaryPriceView.setText(TradeFormatUtils.formatPriceWithCurrency(context, primaryEstimateInfo.getValue(), primaryEstimateInfo.getCurrencyCode()));

                    TextView tradeInTypeText = view.findViewById(R.id.tradeInType);
                    // Any primary flow other than ONLINE gets the in-store label. For example, a
                    // primary RETAIL with a secondary ONLINE shows the store label under the
                    // primary price and the online_trade_price format around the second price.
                    if (primaryEstimateInfo.getFlowType().equalsIgnoreCase("ONLINE")) {
                        if (tradeInTypeText != null) {
                            if (context.getResources().getBoolean(R.bool.showOnlineText)) {
                                tradeInTypeText.setText(context.getString(R.string.health_checker__when_trade_online));
                            } else {
                                tradeInTypeText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        tradeInTypeText.setText(context.getString(R.string.health_checker__in_one_of_our_stores));
                    }

                    // formatTradeInfo formats the secondary amount, and the format string chosen
                    // by the secondary flow type then wraps it.
                    String secondPrice = TradeFormatUtils.formatTradeInfo(secondaryEstimateInfo, context);
                    String priceAndTradeType = secondaryEstimateInfo.getFlowType().equalsIgnoreCase("ONLINE") ?
                            String.format(context.getString(R.string.health_checker__online_trade_price), secondPrice)
                            : String.format(context.getString(R.string.health_checker__store_trade_price), secondPrice);
                    secondaryPriceView.setText(priceAndTradeType);

                    // Unlike SINGLE_PRICE, the promotion handling here does not hide the secondary
                    // line for RETAIL flows.
                    if (promotionText == null) {
                        promotionText = primaryEstimateInfo.getPromotionText();
                    }
                    if (!TextUtils.isEmpty(promotionText)) {
                        showPromotionText();
                    } else {
                        hidePromotionText();
                    }
                }
                if (getStartedBtn != null) {
                    getStartedBtn.setEnabled(true);
                    FirebaseColor.detectButton(getStartedBtn);
                }
                toggleFirstPriceVisibility(true);
                toggleSecondPriceVisibility(true);
                return;
            case START:
                // Progress is added only while the player has an activity and no progress is
                // already showing; the prices stay hidden because of the reset at the top of this
                // method.
                if (getPlayer().getActivity() != null) {
                    Log.d("EstimationFrag", "Start");
                    if (!isShowingProgress) {
                        ProgressBar.add(requireActivity());
                        isShowingProgress = true;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Lists the permissions that are missing under an explanation line. For example, if only PHONE
     * is missing, the message is the explanation, a newline, then the phone permission text. OK
     * opens this app's details page in the system settings; Cancel shuts the player down.
     */
    private void showGoToSettingsDialog() {
        Log.d(TAG, "showGoToSettingsDialog())");
        if (alert != null) {
            return;
        }
        String permissions = context.getString(R.string.common__permissions_explanation_1) + "\n";

        if (!PermissionHelper.hasPermission(context, UserPermission.LOCATION))
            permissions += context.getString(R.string.common__location) + "\n";

        if (!PermissionHelper.hasPermission(context, UserPermission.PHONE))
            permissions += context.getString(R.string.common__phone_permission);

        alert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(permissions)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper), (dialog, id) -> {
                    // A package URI built from this app's package name makes the settings screen
                    // open this app's own detail page.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    dialog.dismiss();
                })
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog, which) -> getPlayer().nav().shutDown())
                .create();

        // The alert was just created, so this check always passes; the colours are applied right
        // after show, as with the other dialogs.
        if (!alert.isShowing()) {
            alert.show();
            FirebaseColor.applyColorToAlertButtons(alert);
        }
    }

    /**
     * Shown when the device update fails. OK cancels navigation. Retry calls updateDeviceIMEI
     * again, which adds a new progress bar and sends the request again.
     */
    private void showInternetErrorAlert(String error) {
        AlertDialog internetErrorAlert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(error)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok), (dialog, id) -> {
                    dialog.dismiss();
                    getPlayer().nav().cancel();
                })
                .setNegativeButton(context.getString(R.string.common__retry), (dialog, id) -> {
                    dialog.dismiss();
                    updateDeviceIMEI(context);
                })
                .create();

        internetErrorAlert.show();
        FirebaseColor.applyColorToAlertButtons(internetErrorAlert);
    }

    /**
     * Cancel only closes the dialog. Enter PIN launches a play with the PIN screen and attaches
     * VerifyCompleteEvent, which sends the device update if the licence is valid after
     * verification.
     */
    private void showLicenceAlertDialog(String title, String message) {
        AlertDialog licenceErrorAlert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getText(R.string.common__cancel), (dialog, id) -> {
                    dialog.dismiss();
                })
                .setNeutralButton(context.getText(R.string.common__enter_pin), (dialog, id) -> {
                    dialog.dismiss();
                    PlayBuilder playBuilder = new PlayBuilder();
                    // The PIN screen is a single portrait part with no back-stack entry and no
                    // transition, titled with the app name.
                    playBuilder.addPart(PartBuilder.Builder()
                            .fragment(LicensePinFragment.class, "/LibraryCodeVerifyScreen")
                            .title(new SettingsAdapter(context).getAppName())
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.None)
                            .backStack(false)
                            .actionBarBack(true)
                            .build())
                            .addEvent(VerifyCompleteEvent.class)
                            .build();
                    PlayerActivity.run(context, playBuilder.build());
                })
                .create();

        licenceErrorAlert.show();
        FirebaseColor.applyColorToAlertButtons(licenceErrorAlert);
    }

    /**
     * Requests only the notification permission when OK is pressed, and marks that a permissions
     * dialog has been shown.
     */
    private void showNotificationPermissionsDialog() {
        AlertDialog permissionsDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__permission_required_title))
                .setMessage(context.getString(R.string.health_checker__phone_permission))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper), (dialog, id) -> {
                    UserPermission.Builder builder = UserPermission.builder();
                    builder.add(UserPermission.POST_NOTIFCATIONS);
                    UserPermission[] permissions = builder.build();
                    PermissionHelper.requestPermissions(getActivity(), permissions);
                    dialog.dismiss();
                })
                .create();
        permissionsDialog.show();
        FirebaseColor.applyColorToAlertButtons(permissionsDialog);

        shownPermissionsDialog = true;
    }

    /**
     * Requests PHONE and LOCATION together when OK is pressed. Setting shownPermissionsDialog
     * afterwards makes onResume ask again if either permission is still missing.
     */
    private void showPermissionsDialog() {
        AlertDialog permissionsDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__permission_required_title))
                .setMessage(context.getString(R.string.health_checker__identify_device_permission))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper), (dialog, id) -> {
                    UserPermission phone = UserPermission.PHONE;
                    UserPermission location = UserPermission.LOCATION;
                    UserPermission.Builder builder = UserPermission.builder();
                    builder.add(phone);
                    builder.add(location);
                    UserPermission[] permissions = builder.build();
                    PermissionHelper.requestPermissions(getActivity(), permissions);
                    dialog.dismiss();
                })
                .create();
        permissionsDialog.show();
        FirebaseColor.applyColorToAlertButtons(permissionsDialog);

        shownPermissionsDialog = true;
    }

    private void showPromotionText() {
        tradeInPromotionText.setVisibility(View.VISIBLE);

        // Link form: the text must contain "[", "(" and "http". The link is the text between the
        // first "(" and the first ")". The visible text is everything before the first "(" with
        // the brackets removed, and anything after ")" is dropped. The text must contain a ")"
        // after the "(", or substring throws.
        if (promotionText.contains("[") && promotionText.contains("(") && promotionText.contains("http")) {
            String webLink = promotionText.substring(promotionText.indexOf("(") + 1, promotionText.indexOf(")"));
            int spanColor = ResourcesCompat.getColor(context.getResources(), R.color.primary_color, null);

            String substring = promotionText.substring(0, promotionText.indexOf("("));
            int startIndex = substring.indexOf("[");
            int endIndex = substring.indexOf("]");

            String defaultText = substring.replace("[", "").replace("]", "");

            Spannable spannable = new SpannableString(defaultText);
            // Worked example: for "Save [more](LINK)", the substring is "Save [more]" with
            // startIndex 5 and endIndex 10, and defaultText is "Save more". The span runs from 5
            // up to but not including 9, which colours exactly "more".
            spannable.setSpan(new ForegroundColorSpan(spanColor), startIndex, endIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tradeInPromotionText.setText(spannable);

            // The whole text view is clickable and opens the link in a WebView play titled with
            // the promo offer title.
            tradeInPromotionText.setOnClickListener(v ->
                    PlayerActivity.run(context,
                            WebView.getPlay(context.getString(R.string.trade_in__promo_offer_title), webLink)
                    ));
        } else {
            // Text without the link form is rendered as markdown to HTML.
            String markdownHTML = new MarkdownParser().getHTMLFromMarkdown(promotionText);
            tradeInPromotionText.setText(Html.fromHtml(markdownHTML));
        }
    }

    /**
     * Retry moves the view back to START, which shows progress, and requests the estimate again;
     * Cancel shuts the player down.
     */
    private void showRetryDialog(String error) {
        AlertDialog retryDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(error)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), (dialog, id) -> {
                    setViewState(ViewState.START);
                    getEstimation(new DiagnosticsSettingsAdapter(context));

                })
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog, id) -> getPlayer().nav().shutDown())
                .create();

        retryDialog.show();
        FirebaseColor.applyColorToAlertButtons(retryDialog);
    }

    /**
     * Starts only the first enabled test in a fixed order: cellular, wifi, magnetometer,
     * accelerometer, then gyroscope. The later tests are started by onTestResult as each result
     * arrives. If none is enabled, nothing starts, so the gyroscope step never runs and the
     * completed flag stays false.
     */
    private void startFirstEnabledTest() {
        TestConfigParser testConfigParser = new TestConfigParser();
        if (testConfigParser.isTestEnabled(context, "network-cellular")) {
            new CellDataBackgroundTest(context).runTest();
        } else if (testConfigParser.isTestEnabled(context, "network-wifi")) {
            // startWifiTest already catches every Exception itself, so this catch only covers the
            // checked exception declared on its signature.
            try {
                startWifiTest();
            } catch (TestCannotRunException e) {
                e.printStackTrace();
            }
        } else if (testConfigParser.isTestEnabled(context, "sensor-magnetometer")) {
            new MagnetometerSensorBackgroundTest(context).runTest();
        } else if (testConfigParser.isTestEnabled(context, "sensor-accelerometer")) {
            new AccelerometerSensorBackgroundTest(context).runTest();
        } else if (testConfigParser.isTestEnabled(context, "sensor-gyroscope")) {
            new GyroscopeSensorBackgroundTest(context).runTest();
        }
    }

    /**
     * Whether startFirstEnabledTest starts a chain, which then reaches the gyroscope step: any of
     * its tests is enabled, since onTestResult passes over a disabled one.
     */
    private boolean backgroundTestsReachGyroscope() {
        TestConfigParser testConfigParser = new TestConfigParser();
        boolean started = false;
        // The loop never breaks, so the result is true as soon as any one of the five tests is
        // enabled.
        for (String test : new String[]{"network-cellular", "network-wifi", "sensor-magnetometer", "sensor-accelerometer", "sensor-gyroscope"}) {
            if (testConfigParser.isTestEnabled(context, test)) {
                started = true;
            }
        }
        return started;
    }

    /**
     * When the wifi test throws, an INDETERMINATE DEVICE_WIFI result is published to the bus. This
     * page receives it as a subscriber, so onTestResult moves the chain on to the magnetometer
     * instead of stopping there.
     */
    private void startWifiTest() throws TestCannotRunException {
        try {
            new WifiBackgroundTest(context).runTest();
        } catch (Exception e) {
            TestResult testResult = new TestResult(TestResultType.DEVICE_WIFI);
            testResult.setState("INDETERMINATE");
            TestResultBus.onTestResult(testResult);
            Log.e(TAG, "Wifi Test could not be run - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the page is selected. The price, trade-type text and black line are
     * switched together, and only when the price and type views both exist; the black line is
     * expected to exist whenever those two do.
     */
    private void toggleFirstPriceVisibility(boolean visible) {
        if (!isSelected()) {
            return;
        }
        TextView priceview = view.findViewById(R.id.primaryPriceText);
        TextView tradeInTypeText = view.findViewById(R.id.tradeInType);
        View blackLine = view.findViewById(R.id.blackLineView);
        if (priceview != null && tradeInTypeText != null) {
            if (!visible) {
                priceview.setVisibility(View.GONE);
                tradeInTypeText.setVisibility(View.GONE);
                blackLine.setVisibility(View.GONE);
            } else {
                priceview.setVisibility(View.VISIBLE);
                tradeInTypeText.setVisibility(View.VISIBLE);
                blackLine.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toggleSecondPriceVisibility(boolean visible) {
        if (!isSelected()) {
            return;
        }
        TextView priceview = view.findViewById(R.id.secondaryPriceText);
        // Layouts without a secondary price view make this method a no-op.
        if (priceview == null) {
            return;
        }
        if (!visible) {
            priceview.setVisibility(View.GONE);
        } else {
            priceview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows progress before the request, and every callback removes it. Each identifier is
     * included only when it is non-empty. The tag code is sent both as the path argument and in
     * the body. On success, the tests play starts only if TradeManager.get(context).hasEstimate() is true;
     * otherwise nothing further happens.
     */
    private void updateDeviceIMEI(Context context) {
        ProgressBar.add(requireActivity());
        // The same tag code is used as the path argument of the put call and is also set on the
        // body below.
        String tagCode = Hub.getSettings(context).getTagCode();
        DeviceDTO dto = new DeviceDTO();

        // Each getter is called twice, once for the emptiness check and once for the value.
        if (!TextUtils.isEmpty(DeviceUtils.getDeviceIMEI(context))) {
            dto.setIMEI(DeviceUtils.getDeviceIMEI(context));
        }

        if (!TextUtils.isEmpty(DeviceUtils.getDeviceIMEI2(context))) {
            dto.setIMEI2(DeviceUtils.getDeviceIMEI2(context));
        }

        if (!TextUtils.isEmpty(DeviceUtils.getDeviceMEID(context))) {
            dto.setMEID(DeviceUtils.getDeviceMEID(context));
        }

        if (!TextUtils.isEmpty(DeviceUtils.getDeviceSerial(context))) {
            dto.setSerialNum(DeviceUtils.getDeviceSerial(context));
        }

        dto.setTagCode(tagCode);

        UpdateDeviceService manager = new UpdateDeviceService(context);
        Call<Void> call = manager.put(tagCode, dto);

        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, where showing dialogs is allowed.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                ProgressBar.remove();
                String error = ErrorUtils.getErrorMessage(context, t);
                // The failure message is built from the throwable, and the alert offers a retry.
                showInternetErrorAlert(error);
            }

            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                ProgressBar.remove();
                if (!response.isSuccessful()) {
                    String error = ErrorUtils.getFailureMessage(context, response);
                    showInternetErrorAlert(error);
                    return;
                }

                if (TradeManager.get(context).hasEstimate()) {
                    PlayerActivity.run(context, new TradeFlow().getTestsPlay(context));
                }
            }
        });
    }

    /**
     * Lifecycle & Selection
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because setViewState, the visibility toggles and setArrowListeners all
        // look up child views through it.
        view = inflater.inflate(R.layout.trade_estimation_fragment, container, false);

        TextView couldBeworthText = view.findViewById(R.id.could_be_worth_text);
        couldBeworthText.setText(TradeFormatUtils.formatWorthUpTo(context));

        // When the runAutomaticTestsInTradeIn resource is false, the automated tests screen is
        // switched off in the fault-check settings.
        if (!context.getResources().getBoolean(R.bool.runAutomaticTestsInTradeIn)) {
            new FaultCheckSettings(context).setShowAutomatedTestsScreen(false);
        }

        getStartedBtn = view.findViewById(R.id.button);
        if (getStartedBtn != null) {
            // With showLicenceKeyScreen set, a valid licence sends the device update at once; an
            // invalid licence shows the PIN dialog with the stored licence error. Without that
            // flag, the update is sent directly.
            getStartedBtn.setOnClickListener(v -> {
                if (context.getResources().getBoolean(R.bool.showLicenceKeyScreen)) {
                    SettingsAdapter settingsAdapter = new SettingsAdapter(context);

                    if (settingsAdapter.isLicenceKeyValid()) {
                        updateDeviceIMEI(context);
                    } else {
                        // The title string comes from the shared library's resource class, not
                        // from this module's R.
                        showLicenceAlertDialog(getString(com.fenvilix.R.string.registration__pin_required), settingsAdapter.fetchLicenceErrorResponse());
                    }
                } else {
                    updateDeviceIMEI(context);
                }
            });
        }
        this.primaryPriceView = view.findViewById(R.id.primaryPriceText);
        this.secondaryPriceView = view.findViewById(R.id.secondaryPriceText);
        this.tradeInPromotionText = view.findViewById(R.id.tradein_promotion_text);
        this.tradeInInstructionsText = view.findViewById(R.id.tradein_instructions_text);
        this.secondaryBlackLineView = view.findViewById(R.id.secondaryblackLineView);
        // Registered here and again in selected; unSelected removes the registration.
        TradeManager.get(context).registerEstimateListener(this);

        // Test results are subscribed from view creation until onDestroyView, so the chain keeps
        // going even while the page is not selected.
        TestResultBus.subscribeToTestResults(this);

        // Uses the application context, so the preferences object does not hold on to the
        // activity.
        tradeTestSettings = new TradeTestPrefs(context.getApplicationContext());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the test-result subscription is removed here; the estimate listener is removed in
        // unSelected.
        TestResultBus.unsubscribeFromTestResults(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // A permission that needs a rationale shows the go-to-settings dialog and the loop goes
        // on. The first permission without a rationale is handled and then the loop stops. For
        // example, with PHONE and LOCATION both granted, the first entry triggers getEstimation
        // and the loop breaks.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                showGoToSettingsDialog();
            } else {
                if (PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.PHONE) &&
                        PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.LOCATION)) {
                    // Requests the estimate directly without going to START, so no progress bar is
                    // added for this request.
                    getEstimation(new DiagnosticsSettingsAdapter(context));

                } else if (permission.equals(UserPermission.LOCATION.getManifestPermission())
                        && !PermissionHelper.hasPermission(context, UserPermission.LOCATION)) {

                    // LOCATION was denied without a rationale. A permanently-denied snackbar is
                    // kept in the field so that unSelected can dismiss it, and tapping the
                    // snackbar dismisses it.
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.LOCATION);
                    snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                    snackbar.getView().setOnClickListener(v -> snackbar.dismiss());
                } else if (permission.equals(UserPermission.PHONE.getManifestPermission())
                        && !PermissionHelper.hasPermission(context, UserPermission.PHONE)) {

                    // The same handling as above, applied when PHONE is the permission that was
                    // denied.
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.PHONE);
                    snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                    snackbar.getView().setOnClickListener(v -> snackbar.dismiss());
                }

                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * If TradeManager.get(context).isTypeQuote() is true, the page goes back without a back-stack entry. This
     * runs even when the page is not selected.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A quote-type trade goes back at once without a back-stack entry, before the selection
        // check.
        if (TradeManager.get(context).isTypeQuote()) {
            getPlayer().nav().backStack(false).goBack();
        }

        if (!isSelected()) {
            return;
        }

        // With both permissions granted, any go-to-settings dialog still on screen is dismissed.
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE) &&
                PermissionHelper.hasPermission(context, UserPermission.LOCATION)) {
            if (alert != null && alert.isShowing()) {
                alert.dismiss();
            }

        } else if (shownPermissionsDialog) {
            // An alert that exists but is hidden is cleared and built again. If the alert is null
            // or still showing and a permission is missing, the permission request dialog is shown
            // instead.
            if (alert != null && !alert.isShowing()) {
                alert = null;
                showGoToSettingsDialog();
            } else if (!PermissionHelper.hasPermission(context, UserPermission.PHONE) ||
                    !PermissionHelper.hasPermission(context, UserPermission.LOCATION)) {
                showPermissionsDialog();
            }
        }

        setArrowListeners();
        // Each resume of a selected page re-runs checkState, so the prices are rebuilt from stored
        // outcomes or a new estimate is requested.
        checkState();
    }

    /**
     * Each result schedules the next test 500 ms later on the main looper, and only if that test
     * is enabled in the config. A disabled next test is passed over as if it had reported here
     * alone, so the chain still reaches the gyroscope step.
     */
    @Override
    public void onTestResult(TestResult testResult) {
        // The chain runs cellular, wifi, magnetometer, accelerometer, gyroscope, then a final
        // step. Result types without a case, such as the battery result published below, are
        // ignored here. Each case creates its own main-looper Handler.
        TestConfigParser testConfigParser = new TestConfigParser();
        switch (testResult.getTestResultType()) {
            case DEVICE_ACCELEROMETER:
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    if (testConfigParser.isTestEnabled(context, "sensor-gyroscope")) {
                        new GyroscopeSensorBackgroundTest(context).runTest();
                    } else {
                        // The synthetic result carries no state and is passed straight to this
                        // method instead of being published on the bus.
                        onTestResult(new TestResult(TestResultType.DEVICE_GYROSCOPE));
                    }
                }, 500);
                break;
            case DEVICE_CELL_DATA:
                Handler cellHandler = new Handler(Looper.getMainLooper());
                cellHandler.postDelayed(() -> {
                    try {
                        if (testConfigParser.isTestEnabled(context, "network-wifi")) {
                            startWifiTest();
                        } else {
                            onTestResult(new TestResult(TestResultType.DEVICE_WIFI));
                        }
                    } catch (TestCannotRunException e) {
                        e.printStackTrace();
                    }
                }, 500);
                break;
            case DEVICE_WIFI:
                Handler wifiHandler = new Handler(Looper.getMainLooper());
                wifiHandler.postDelayed(() -> {
                    if (testConfigParser.isTestEnabled(context, "sensor-magnetometer")) {
                        new MagnetometerSensorBackgroundTest(context).runTest();
                    } else {
                        onTestResult(new TestResult(TestResultType.DEVICE_MAGNETOMETER));
                    }
                }, 500);
                break;
            case DEVICE_MAGNETOMETER:
                Handler magnetometerHandler = new Handler(Looper.getMainLooper());
                magnetometerHandler.postDelayed(() -> {
                    if (testConfigParser.isTestEnabled(context, "sensor-accelerometer")) {
                        new AccelerometerSensorBackgroundTest(context).runTest();
                    } else {
                        onTestResult(new TestResult(TestResultType.DEVICE_ACCELEROMETER));
                    }
                }, 500);
                break;
            case DEVICE_GYROSCOPE:
                Handler gyroscopeHandler = new Handler(Looper.getMainLooper());
                gyroscopeHandler.postDelayed(() -> {
                    // The battery result is computed at once from usage stats rather than by
                    // running a test, and is then published on the bus.
                    if (testConfigParser.isTestEnabled(context, "battery-charge-hold")) {
                        Log.d(TAG, "Battery Holds charge test sending...");
                        TestResult testResult1 = new TestResult(TestResultType.DEVICE_BATTERY_HOLDING_CHARGE);
                        if (new UsageSummaryManager().isBatteryHoldingCharge(context)) {
                            testResult1.setState("PASSED");
                        } else {
                            testResult1.setState("FAILED");
                        }
                        Log.d(TAG, "Battery Holds charge test result: " + testResult1);
                        testResult1.setState(testResult1.getState());
                        TestResultBus.onTestResult(testResult1);
                    }
                    // The prices are shown only while the player still has an activity, but the
                    // completed flag is set either way.
                    if (getPlayer().getActivity() != null) {
                        ProgressBar.remove();
                        toggleFirstPriceVisibility(true);
                        toggleSecondPriceVisibility(true);
                    }
                    // Once the flag is persisted as true, later estimates skip the chain and leave
                    // the prices to setViewState.
                    tradeTestSettings.setBackgroundTestsCompleted(true);
                }, 500);
                break;
        }
    }

    /**
     * A null estimate counts as a server error. When automatic tests are configured and
     * tradeTestSettings.isBackgroundTestsCompleted() is false, the prices stay hidden and the test chain starts; the
     * gyroscope step shows them later.
     */
    @Override
    public void onTradeEstimateReceived(TradeInfo info) {
        //hide if shown
        if (getPlayer().getActivity() != null) {
            // Progress is removed before anything else, including on the null path.
            ProgressBar.remove();
            isShowingProgress = false;
        }

        if (info == null) {
            setViewState(ViewState.SERVERERROR);
            return;
        }

        if (context.getResources().getBoolean(R.bool.runAutomaticTestsInTradeIn)) {
            // With the tests already completed, neither branch changes visibility here;
            // setViewState below shows the prices.
            if (!tradeTestSettings.isBackgroundTestsCompleted()) {
                toggleFirstPriceVisibility(false);
                toggleSecondPriceVisibility(false);
                startFirstEnabledTest();
            }
        } else {
            if (getPlayer().getActivity() != null) {
                ProgressBar.remove();
                toggleFirstPriceVisibility(true);
                toggleSecondPriceVisibility(true);
            }
        }

        // Eligibility is compared against "TRUE" without case. An ineligible estimate replaces
        // this page with the ineligible play and leaves no back-stack entry.
        if (info.getChannelDto().size() == 1) {
            primaryEstimateInfo = info;
            if (!primaryEstimateInfo.eligible.equalsIgnoreCase("TRUE")) {
                getPlayer().nav().backStack(false).replace(new EstimateIneligiblePlay().getPlay(context));
            } else {
                setViewState(ViewState.SINGLE_PRICE);
            }
        } else {
            // Each channel at position 0 or 1 stores the same info object as primary or secondary,
            // and the eligibility check and MULTIPLE_PRICES rendering run once per channel. With
            // positions 0 then 1, the first pass renders before secondaryEstimateInfo is set, so
            // no price text is filled until the second pass. An empty channel list renders
            // nothing.
            for (ChannelDto channeldto : info.getChannelDto()) {
                switch (channeldto.getPosition()) {
                    case 0:
                        primaryEstimateInfo = info;
                        break;
                    case 1:
                        secondaryEstimateInfo = info;
                        break;
                }

                if (primaryEstimateInfo.eligible.equalsIgnoreCase("TRUE")) {
                    setViewState(ViewState.MULTIPLE_PRICES);
                } else {
                    getPlayer().nav().backStack(false).replace(new EstimateIneligiblePlay().getPlay(context));
                    return;
                }
            }
            if (info.getChannelDto() != null && info.getChannelDto().size() > 1) {
                // checkState then renders again from the stored outcomes if TradeManager has an
                // estimate. Otherwise, if an identifier is available, it goes to START and
                // requests the estimate again.
                checkState();
            }
        }
        // Only a chain that reaches the gyroscope step shows the prices again.
        if (context.getResources().getBoolean(R.bool.runAutomaticTestsInTradeIn) && !tradeTestSettings.isBackgroundTestsCompleted()
                && backgroundTestsReachGyroscope()) {
            toggleFirstPriceVisibility(false);
            toggleSecondPriceVisibility(false);
        }
    }

    @Override
    public void onTradeEstimationFailed(Throwable t) {
        //hide if shown
        if (getPlayer().getActivity() != null) {
            ProgressBar.remove();
            isShowingProgress = false;
        }

        // Failures are sorted by type. SocketTimeoutException maps to SERVERTIMEOUT, any other
        // IOException (for example UnknownHostException) maps to NOINTERNET, and every other
        // throwable maps to SERVERERROR and is also reported as an exception to analytics.
        if (t instanceof IOException) {
            if (t instanceof SocketTimeoutException) {
                setViewState(ViewState.SERVERTIMEOUT);
            } else {
                setViewState(ViewState.NOINTERNET);
            }

        } else {
            setViewState(ViewState.SERVERERROR);
            AnalyticsTracker.sendException(context, "Estimation Failure", "", (Exception) t);
        }
    }

    @Override
    public void selected() {
        super.selected();
        // When the TESTS_COMPLETE broadcast arrives, the page completes without a back-stack
        // entry.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // requireNonNull throws on an intent that has no action; the filter below only
                // matches intents with this action.
                switch (Objects.requireNonNull(intent.getAction())) {
                    case "com.fenvilix.healthchecker.TESTS_COMPLETE":
                        getPlayer().nav().backStack(false).complete();
                        break;
                }
            }
        };
        // Registered as not exported, so only broadcasts sent from inside this app reach the
        // receiver.
        ContextCompat.registerReceiver(context, receiver, new IntentFilter("com.fenvilix.healthchecker.TESTS_COMPLETE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Unregister first and then register, so that reselecting the page ends with a
        // registration here that matches the removal in unSelected.
        TradeManager.get(context).unregisterEstimateListener(this);
        TradeManager.get(context).registerEstimateListener(this);

        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        // Without a saved identifier, both PHONE and LOCATION are needed before the device
        // identifiers are stored and checkState runs; otherwise the permission dialog is shown.
        // With a saved identifier, onResume is run directly.
        if (TextUtils.isEmpty(DeviceUtils.getSavedDeviceIdentifier(context))) {
            if (PermissionHelper.hasPermission(context, UserPermission.PHONE) &&
                    PermissionHelper.hasPermission(context, UserPermission.LOCATION)) {
                diagnosticsSettingsAdapter.setDeviceImei(DeviceUtils.getDeviceIMEI(context));
                diagnosticsSettingsAdapter.setDeviceImei2(DeviceUtils.getDeviceIMEI2(context));
                diagnosticsSettingsAdapter.setSerialNumber(DeviceUtils.getDeviceSerial(context));
                checkState();
            } else {
                showPermissionsDialog();
            }
        } else {
            onResume();
        }
    }

    /**
     * The root view takes focus in touch mode so that key events reach it. Each key event is
     * passed to AccessibilityOverride, whose return value decides whether the event is consumed.
     */
    public void setArrowListeners() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
            }
        });
    }

    @Override
    public void unSelected() {
        super.unSelected();
        // The null check and reset keep the receiver from being unregistered twice;
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        TradeManager.get(context).unregisterEstimateListener(this);

        // Dismisses any snackbar left from a permission result.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * An inner class, so it can call updateDeviceIMEI on this page. A successful verification
     * sends the device update only if the licence is now valid; a success with an invalid licence
     * does nothing, and a failure goes back home.
     */
    public class VerifyCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                Log.d(TAG, "VerifyCompleteEvent success");
                if (new SettingsAdapter(context).isLicenceKeyValid()) {
                    updateDeviceIMEI(context);
                }
            } else {
                Hub.getInstance(context).goHome();
            }
        }
    }
}
