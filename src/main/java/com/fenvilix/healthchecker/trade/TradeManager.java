/*
 * Keeps trade-in estimates, quotes and questionnaire answers as Outcome records, read through
 * OutcomeDao and written through OutcomeEvent, and passes received results on to registered
 * listeners. submitTradeInfo sends a local broadcast, fills in the device IMEI, then schedules a
 * TradeWS upload one second later. The notify methods first save the received result with
 * storeTradeInfo, keyed as primary or secondary by flow position, and then call the listeners.
 * Listener maps are keyed by the listener's canonical class name. The static areQuestionsUploaded
 * flag is set when an upload is scheduled and cleared when a quote arrives.
 */
package com.fenvilix.healthchecker.trade;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfo;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfoResults;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.upload.dto.CompletedAnswer;
import com.fenvilix.healthchecker.upload.dto.CompletedQuestionnaire;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;
import com.fenvilix.healthchecker.utils.GsonUtils;
import com.fenvilix.healthchecker.utils.UpgradeHelper;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jaltaria.tradeutils.TradeFormatUtils;

/**
 * This manager class manages trade data, and notifies registered listeners of received
 * trade estimates and quotes
 */
public class TradeManager  extends ContextWrapper {
    /**
     * Each map is keyed by the listener's canonical class name, so only one instance per class is
     * held. Unregistering any instance of that class removes the entry. Anonymous and local
     * classes have no canonical name, so they all share the single null key.
     */
    public final HashMap<String, TradeInfoInterface> tradeInfoListeners = new HashMap<>();
    public final HashMap<String, EstimateInfoInterface> estimateListeners = new HashMap<>();
    public final HashMap<String, QuoteInfoInterface> quoteListeners = new HashMap<>();
    /**
     * Created lazily by get and kept for the life of the process, always wrapping the application
     * context.
     */
    public static volatile TradeManager instance = null;
    /**
     * Set to true each time submitTradeInfo schedules an upload. It is set back to false only in
     * notifyQuoteReceived; the failure callbacks leave it unchanged.
     */
    public static boolean areQuestionsUploaded = false;
    public FragmentManager fragmentManager;

    public TradeManager(Context context) {
        super(context);
    }

    /**
     * Only the first call's context is used, and it is reduced to the application context. Every
     * later call returns the same manager and ignores its argument.
     */
    public static TradeManager get(Context context) {
        if (null == instance) {
            instance = new TradeManager(context.getApplicationContext());
        }
        return instance;
    }

    public void submitTradeInfo(Activity context, DeviceTradeInfo deviceInfo) {
        // The broadcast goes out locally and at once, before the IMEI lookup and a full second
        // before any upload starts.
        Intent tradeIntent = new Intent("FETCHNEWQUOTE");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(tradeIntent);
        DiagnosticsSettingsAdapter prefs = new DiagnosticsSettingsAdapter(this);

        // A cached IMEI from preferences wins. Otherwise the device is read only when the phone
        // permission is granted, and the result is cached for later calls. With neither,
        // deviceInfo.imei keeps whatever value the caller set.
        if (!TextUtils.isEmpty(prefs.getDeviceImei())) {
            deviceInfo.imei = prefs.getDeviceImei();
        }else if (PermissionHelper.hasPermission(this, UserPermission.PHONE)){
            deviceInfo.imei = DeviceUtils.getDeviceIMEI(this);
            prefs.setDeviceImei(deviceInfo.imei);
        }

        // The BMP path calls uploadBMPAnswers. The other path sends the answers of the stored
        // questions through getQuotes.
        if (prefs.isBMPEnabled()) {
            // Exceptions from adding the progress overlay are swallowed, so a failed overlay never
            // stops the upload from being scheduled.
            try {
                ProgressBar.add(context);
            } catch (Exception ignore) {
            }
            areQuestionsUploaded = true;
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread. The web service object is created only
            // when the delayed task runs.
            new Handler().postDelayed(() -> {
                TradeWS tradeWS = new TradeWS(TradeManager.this);
                tradeWS.uploadBMPAnswers();
            }, 1000);
        } else {
            try {
                ProgressBar.add(context);
            } catch (Exception ignore) {
            }
            Log.e("TradeManager", " calling upload api");
            // The answer set is built now, at call time, so answers changed during the one-second
            // delay are not included.
            CompletedQuestionnaire completedQuestionnaire = new CompletedQuestionnaire();
            completedQuestionnaire.setModifierAnswers(buildCompletedAnswers());
            areQuestionsUploaded = true;
            new Handler().postDelayed(() -> {
                TradeWS tradeWS = new TradeWS(TradeManager.this);
                tradeWS.getQuotes(completedQuestionnaire);
            }, 1000);
        }
    }

    /**
     * Returns "" when there is no primary record or it has no estimate. The cast assumes the
     * estimate was stored as a String, as storeTradeInfo does.
     */
    public String getEstimateValue() {
        String name = "";
        final Outcome outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_FEATURE_PRIMARY);
        if (outcome != null && outcome.getValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE) != null) {
            name = (String) outcome.getValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE);
        }
        return name;
    }

    /**
     * Gives the stored current price as a percentage of the stored up-to price. For example,
     * current "150" and up-to "200" give 150/200 = 0.75, then 75.0. It returns null when either
     * record or either PRICE is missing or empty. Double.parseDouble throws NumberFormatException
     * on non-numeric text.
     */
    public Double getPricePercentage() {
        Double value = null;
        final Outcome primaryValuePrice = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_CURRENT_VALUE);
        final Outcome secondryValuePrice = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_UP_TO_VALUE);
        if (primaryValuePrice != null && secondryValuePrice != null) {
            if (secondryValuePrice.getValue("PRICE") != null && primaryValuePrice.getValue("PRICE") != null) {
                if (!secondryValuePrice.getValue("PRICE").equals("") && !primaryValuePrice.getValue("PRICE").equals("")){
                    Log.d("PERCENTAGE",  secondryValuePrice.getValue("PRICE")+" : "+primaryValuePrice.getValue("PRICE"));
                    double price1 = Double.parseDouble((String) secondryValuePrice.getValue("PRICE"));
                    double price2 = Double.parseDouble((String) primaryValuePrice.getValue("PRICE"));
                    Log.d("PERCENTAGE", price1+" : "+price2);
                    value =  price2/price1;
                    value = value*100;
                }
            }
        }
        return value;
    }

    /**
     * Returns "" when no primary record exists; otherwise the price text comes from
     * TradeFormatUtils.
     */
    public String getPrimaryValue() {
        String name = "";
        final Outcome outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_FEATURE_PRIMARY);
        if (outcome != null) {
            name = TradeFormatUtils.formatOutcomePrice(outcome);
        }
        return name;
    }

    /**
     * Builds the worth message for the stored current value.
     */
    public void buildWorthMessage() {
        final String upToText;

        final Outcome outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_CURRENT_VALUE);
        if (outcome != null) {
            upToText = String.format("Your %1$s is worth up to %2$s with quote ID %3$s",
                    TradeFormatUtils.getProductName(this, outcome),
                    TradeFormatUtils.formatOutcomePrice(outcome),
                    outcome.getValue("QUOTEID"));
        }
    }

    /**
     * The value as stored in the offer when a quote has been returned from the ws
     *
     * @return - current value stored in the offer
     */
    @Deprecated
    public Outcome getStoredCurrentValue() {
        return new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_CURRENT_VALUE);
    }

    public Outcome getPrimaryOutcome() {
        return new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_FEATURE_PRIMARY);
    }

    /**
     * Applies the same selection rule as buildCompletedAnswers, but wraps the answers in a
     * questionnaire. With no stored questions it returns an empty questionnaire without building a
     * set. getStoredQuestions is read and parsed twice here.
     */
    public CompletedQuestionnaire buildQuestionnaire() {
        if (getStoredQuestions().isEmpty()) {
            return new CompletedQuestionnaire();
        }
        final Set<CompletedAnswer> completedAnswers = new HashSet<>();
        final List<Question> questions = getStoredQuestions();
        for (Question q : questions) {
            // Questions the user left unanswered are left out of the upload.
            if (q.getSelectedAnswer() == null) {
                continue;
            }
            final CompletedAnswer completedAnswer = new CompletedAnswer();
            completedAnswer.setQuestionId(q.getQuestionId());
            completedAnswer.setAnswerValue(q.getSelectedAnswer().getAnswerValue());
            completedAnswers.add(completedAnswer);
        }
        final CompletedQuestionnaire completedQuestionnaire = new CompletedQuestionnaire();
        completedQuestionnaire.setModifierAnswers(completedAnswers);
        return completedQuestionnaire;
    }

    /**
     * Retrieves the last modifier stored with the offer
     *
     * @return - list of {@link Question} stored as an {@link Outcome}
     */
    public List<Question> getStoredQuestions() {
        // The questions live in their own record, written by saveQuestions as JSON under the key
        // QUESTIONS.
        final Outcome outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_QUESTIONS);
        if (outcome != null) {
            final String questionSerialized = (String) outcome.getValue("QUESTIONS");

            // The whole list is rejected if the text contains "null" anywhere. For example,
            // saveQuestions(null) stores the JSON text "null", a list with a null element stores
            // "[null]", and any answer text containing that word also triggers it. In each case an
            // empty list comes back.
            if (!questionSerialized.contains("null")) {
                return GsonUtils.stringToArrayList(questionSerialized, Question[].class);
            }
        }

        //return empty list if not saved or contains null
        return new ArrayList<>();
    }

    /**
     * Retrieves a secondary trade offer from storage.
     *
     * @return - the secondary {@link Outcome} if found, or null
     */
    public Outcome getSecondaryOutcome() {
        return new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_FEATURE_SECONDARY);
    }

    /**
     * Gets the value stored in the secondary value key on the trade item
     *
     * @return - the value stored in the offer
     */
    @SuppressWarnings("JavaDoc")
    @Deprecated
    public Outcome getStoredUpToValue() {
        return new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_UP_TO_VALUE);
    }

    /**
     * Determines if a quote is currently stored on the trade item
     *
     * @return true if a successful quote is stored
     */
    public boolean isQuoteSuccessful() {
        final Outcome primary = getPrimaryOutcome();
        // All three must hold: a primary record exists, it has a quote value, and its state is
        // SUCCESS. storeTradeInfo writes the quote key only for eligible quotes with a non-empty
        // value.
        return null != primary && null != primary.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE) && Outcome.State.SUCCESS == primary.state;
    }

    /**
     * Determines if a trade has been completed via a quote and not an estimate
     *
     * @return true if a quote is ready, false if an estimate is ready
     */
    @SuppressWarnings("JavaDoc")
    public boolean isTypeQuote() {
        // When no primary record exists, a legacy stored current-value record is handled instead,
        // but the result is still false because outcome stays null.
        final Outcome outcome = getPrimaryOutcome();
        if (outcome == null) {
            // an old stored quote is only cleaned up here, it is never read
            final Outcome storedOutcome = getStoredCurrentValue();
            if (storedOutcome == null) {
                return false;
            } else {
                // An expired legacy record is deleted and false is returned at once.
                if (TradeFormatUtils.isExpired(storedOutcome)) {
                    clearOutcome(storedOutcome);
                    return false;
                }
                // The legacy record is deleted only when convertOldQuote reports true; otherwise
                // it is kept and checked again on the next call.
                if (UpgradeHelper.convertOldQuote(this, storedOutcome)) {
                    clearOutcome(storedOutcome);

                }
            }
        }

        // Compares case-insensitively with "true", the text storeTradeInfo writes through
        // String.valueOf(isQuote).
        return outcome != null && outcome.getValue(TradeConstants.TRADE_IN_TYPE_QUOTE) != null && ((String) outcome.getValue(TradeConstants.TRADE_IN_TYPE_QUOTE)).equalsIgnoreCase("true");
    }

    /**
     * Checks wheather an estimate can be shown or not
     *
     * @return true if an estimate is stored on the primary outcome
     */
    public boolean hasEstimate() {
        Outcome outcome = getPrimaryOutcome();
        // Checks only that the key is present. A FAIL record from storeTradeInfo never has the
        // estimate key set, so it counts as having no estimate.
        return outcome != null && outcome.getValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE) != null;
    }

    /**
     * Clears a stored estimate
     */
    @SuppressWarnings("unused")
    public void clearEstimate() {
        final Outcome outcome = getPrimaryOutcome();
        if (outcome == null) {
            return;
        }
        // Only the estimate key is nulled and the whole record is stored again, so the currency,
        // expiry, quote id and other keys stay.
        outcome.setValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE, null);
        OutcomeEvent.storeOutcome(this, outcome);
    }

    /**
     * Notifies all listeners that an estimate was received
     *
     * @param result the result which was received
     */
    public void notifyEstimateReceived(TradeInfo result) {
        // Position 0 is stored as primary and 1 as secondary, both marked as estimates. Any other
        // position stores nothing, but listeners are still notified below.
        if (result.getFlowPosition() == 0) {
            Log.d("TradeWS","primary: true ");
            storeTradeInfo(result, true, false);
        } else if (result.getFlowPosition() == 1) {
            Log.d("TradeWS","secondary: true ");
            storeTradeInfo(result, false, false);
        }


        // When the isStoreTradeInFlow resource is true, the estimate is still stored but no
        // estimate listener is told.
        if (!getApplicationContext().getResources().getBoolean(R.bool.isStoreTradeInFlow)) {
            //pass info to implementors
            for (EstimateInfoInterface listener : estimateListeners.values()) {
                listener.onTradeEstimateReceived(result);
            }
        }

    }

    /**
     * Stores the result as a quote by the same flow-position rule as estimates, then clears the
     * upload flag.
     */
    public void notifyQuoteReceived(TradeInfo result) {
        if(result.getFlowPosition() == 0){
            storeTradeInfo(result, true, true);
        } else if(result.getFlowPosition() == 1){
            storeTradeInfo(result, false, true);
        }

        areQuestionsUploaded = false;
        Log.e("TradeManager", "on TradeQuote Received");

        for (QuoteInfoInterface listener : quoteListeners.values()) {
            // Each listener gets its own one-element list and TradeInfoResults wrapper, so changes
            // one listener makes to its results do not reach the others.
            final ArrayList<TradeInfo> listOfTradeResults = new ArrayList<>();
            listOfTradeResults.add(result);
            final TradeInfoResults tradeResults = new TradeInfoResults();
            tradeResults.setResults(listOfTradeResults);
            listener.onTradeQuoteReceived(tradeResults);
        }
    }

    /**
     * Notifies all listeners that an estimate failed
     */
    public void notifyEstimateFailed(Throwable throwable) {
        // Nothing is stored or cleared on failure; estimate listeners are only told.
        for (EstimateInfoInterface listener : estimateListeners.values()) {
            listener.onTradeEstimationFailed(throwable);
        }
    }

    public void notifyQuoteFailed(Throwable throwable) {
        for (QuoteInfoInterface listener : quoteListeners.values()) {
            ProgressBar.remove();
            listener.onTradeQuoteFailed(throwable);
        }
    }

    /**
     * Takes any object. Objects that do not implement QuoteInfoInterface are ignored without
     * error, and a second listener of an already registered class is not added.
     */
    public <T> void registerQuoteListener(T listener) {
        if (!(listener instanceof QuoteInfoInterface)) {
            return;
        }

        QuoteInfoInterface trader = (QuoteInfoInterface) listener;

        if (!hasQuoteListener(trader)) {
            quoteListeners.put(listener.getClass().getCanonicalName(), trader);
        }

    }

    /**
     * Matching is by class name, so passing any instance of the registered class removes the
     * stored listener.
     */
    public <T> void unregisterQuoteListener(T listener) {
        if (!(listener instanceof QuoteInfoInterface)) {
            return;
        }

        QuoteInfoInterface trader = (QuoteInfoInterface) listener;

        if (hasQuoteListener(trader)) {
            quoteListeners.remove(listener.getClass().getCanonicalName());
        }

    }

    /**
     * Clears out the stored quote in the outcome table
     *
     * @param outcome the outcome to clear
     */
    public void clearOutcome(Outcome outcome) {
        if (outcome == null) {
            return;
        }

        // The record is deleted by its feature key, not by instance, so any record stored under
        // that feature is removed.
        new OutcomeDao(getApplicationContext()).delete(outcome.feature);
    }

    /**
     * Stores the current trade info
     *
     * @param result    TradeInfo result to store
     * @param isPrimary true if primary, false if not
     * @param isQuote   true if the result is a quote, false if an estimate
     */
    public final void storeTradeInfo(TradeInfo result, boolean isPrimary, boolean isQuote) {
        // A new record is built from scratch for the primary or secondary feature. Keys from the
        // earlier record for that feature survive only where copied below, namely the promotion
        // text.
        final Outcome dataToStore = new Outcome();
        dataToStore.feature = isPrimary ? TradeConstants.TRADE_IN_FEATURE_PRIMARY : TradeConstants.TRADE_IN_FEATURE_SECONDARY;
        // eligible is compared with "FALSE" ignoring case. Any other text, including "", is
        // treated as eligible. FAIL records get no estimate, currency or expiry keys.
        if (result.eligible.equalsIgnoreCase("FALSE")) {
            dataToStore.state = Outcome.State.FAIL;
        } else {
            dataToStore.state = Outcome.State.SUCCESS;
            dataToStore.setValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE, result.getValue());
            dataToStore.setValue("CURRENCY_CODE", result.getCurrencyCode());
            dataToStore.setValue("EXPIRY", result.getExpiryDate());

            // The quote key is what isQuoteSuccessful checks, so an empty quote value never counts
            // as a successful quote.
            if (isQuote && !TextUtils.isEmpty(result.getValue())) {
                dataToStore.setValue(TradeConstants.TRADE_IN_VALUE_QUOTE, result.getValue());
            }
        }

        // The quote id, forward URL and the flow fields below are written whatever the
        // eligibility, so a FAIL record still carries them.
        if (!TextUtils.isEmpty(result.quoteId)) {
            dataToStore.setValue("QUOTEID", result.quoteId);
        }

        if (result.getForwardUrl() != null && !TextUtils.isEmpty(result.getForwardUrl())) {
            dataToStore.setValue("FORWARD_URL", result.getForwardUrl());
        }
        dataToStore.setValue(TradeConstants.TRADE_IN_FLOW_TYPE, result.getFlowType());
        dataToStore.setValue(TradeConstants.TRADE_IN_PUNCH_OUT_TYPE,result.getPunchOutType());
        dataToStore.setValue(TradeConstants.TRADE_IN_STORE_LOCATOR, result.getStoreLocator());
        dataToStore.setValue(TradeConstants.TRADE_IN_PUNCH_OUT, result.getPunchOut());
        dataToStore.setValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH, "TRUE");
        // Stored as "true" or "false" text, the form isTypeQuote compares against.
        dataToStore.setValue(TradeConstants.TRADE_IN_TYPE_QUOTE, String.valueOf(isQuote));
        // When the result has no promotion text, the text already stored for the same feature is
        // copied over. It is read before the new record is written, so it is the previous value.
        if(result.getPromotionText() != null){
            dataToStore.setValue(TradeConstants.TRADE_IN_PROMOTION_TEXT, result.getPromotionText());
        }else if(isPrimary){
            if(getPrimaryOutcome() != null){
                dataToStore.setValue(TradeConstants.TRADE_IN_PROMOTION_TEXT, getPrimaryOutcome().getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT));
            }
        } else {
            if(getSecondaryOutcome() != null){
                dataToStore.setValue(TradeConstants.TRADE_IN_PROMOTION_TEXT, getSecondaryOutcome().getValue(TradeConstants.TRADE_IN_PROMOTION_TEXT));
            }
        }

        // Only primary results save their questions, and they are saved before the outcome record
        // itself. Questions on secondary results are not kept.
        if (isPrimary && result.containsQuestions()) {

            saveQuestions(result.getQuestions());

        }

        OutcomeEvent.storeOutcome(this, dataToStore);
    }

    /**
     * Saves the ArrayList for Questions found on the trade item
     *
     * @param questions - the ArrayList of questions to save
     */
    public void saveQuestions(List<Question> questions) {
        final Outcome questionsOutcome = new Outcome();
        questionsOutcome.feature = TradeConstants.TRADE_IN_STORED_QUESTIONS;
        // Marked SUCCESS so the questions record has a valid state; getStoredQuestions reads only
        // the QUESTIONS value.
        questionsOutcome.state = Outcome.State.SUCCESS;
        questionsOutcome.setValue("QUESTIONS", serializeQuestions(questions));
        OutcomeEvent.storeOutcome(this, questionsOutcome);
    }

    /**
     * The TypeToken passes the declared List<Question> type to Gson, so elements are written as
     * Question. A null list serializes to the text "null".
     */
    public static String serializeQuestions(List<Question> questions) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Question>>() {
        }.getType();
        return gson.toJson(questions, type);
    }

    /**
     * Follows the same rules as registerQuoteListener: non-implementors are ignored and one
     * listener is held per class name.
     */
    public <T> void registerEstimateListener(T listener) {

        if (!(listener instanceof EstimateInfoInterface)) {
            return;
        }

        EstimateInfoInterface trader = (EstimateInfoInterface) listener;

        if (!hasEstimateListener(trader)) {
            estimateListeners.put(listener.getClass().getCanonicalName(), trader);
        }
    }

    /**
     * Removes the entry for the listener's class, whichever instance of that class was registered.
     */
    public <T> void unregisterEstimateListener(T listener) {

        if (!(listener instanceof EstimateInfoInterface)) {
            return;
        }

        EstimateInfoInterface trader = (EstimateInfoInterface) listener;

        if (hasEstimateListener(trader)) {
            estimateListeners.remove(listener.getClass().getCanonicalName());
        }
    }

    /**
     * Creates a list of {@link CompletedAnswer} models to POST to the trade api
     * this list will only be added to if the question in the list of {@link #getStoredQuestions()}
     * has a selected-answer
     *
     * @return - Hash-Set of {@link CompletedAnswer} models, empty if no question has a selected-answer
     */
    public Set<CompletedAnswer> buildCompletedAnswers() {
        // Returns an empty set when no questions are stored or none has a selected answer. This
        // set is what submitTradeInfo uploads for the non-BMP path.
        final List<Question> questions = getStoredQuestions();
        final Set<CompletedAnswer> completedAnswers = new HashSet<>();

        for (Question q : questions) {
            if (q.getSelectedAnswer() == null) {
                continue;
            }

            final CompletedAnswer completedAnswer = new CompletedAnswer();
            completedAnswer.setQuestionId(q.getQuestionId());
            completedAnswer.setAnswerValue(q.getSelectedAnswer().getAnswerValue());
            completedAnswers.add(completedAnswer);
        }

        return completedAnswers;
    }

    /**
     * Tests by class name, not by identity, so any instance of a registered class reports true.
     */
    public <T> boolean hasEstimateListener(T listener) {
        return estimateListeners.containsKey(listener.getClass().getCanonicalName());
    }

    /**
     * Register a TradeInfoInterface callback for the receipt of trade data
     *
     * @param listener implementor of the TradeInfoInterface
     */
    @Deprecated
    public <T> void registerTradeInfoListener(T listener) {
        // Uses the same class-name keying and silent rejection as the other register methods, on a
        // separate map.
        if (!(listener instanceof TradeInfoInterface)) {
            return;
        }

        TradeInfoInterface trader = (TradeInfoInterface) listener;
        if (!hasTradeInfoListener(trader)) {
            tradeInfoListeners.put(listener.getClass().getCanonicalName(), trader);
        }
    }

    public <T> boolean hasQuoteListener(T listener) {
        return quoteListeners.containsKey(listener.getClass().getCanonicalName());
    }

    @Deprecated
    public <T> void unregisterTradeInfoListener(T listener) {
        if (!(listener instanceof TradeInfoInterface)) {
            return;
        }

        TradeInfoInterface trader = (TradeInfoInterface) listener;

        if (hasTradeInfoListener(trader)) {
            tradeInfoListeners.remove(listener.getClass().getCanonicalName());
        }
    }

    @Deprecated
    public <T> boolean hasTradeInfoListener(T listener) {
        return tradeInfoListeners.containsKey(listener.getClass().getCanonicalName());
    }

    /**
     * Callback set for the deprecated trade-info registration methods.
     */
    public interface TradeInfoInterface {
        void onTradeEstimationFailed(Throwable t);

        void onTradeInfoReceived(TradeInfo info);

        void onTradeQuoteFailed(Throwable throwable);
    }

    /**
     * Receives each quote wrapped in a one-element TradeInfoResults. Failures arrive through
     * notifyQuoteFailed after the progress bar is removed.
     */
    public interface QuoteInfoInterface {
        void onTradeQuoteFailed(Throwable throwable);

        void onTradeQuoteReceived(TradeInfoResults results);
    }

    /**
     * Estimates arrive as a single TradeInfo, and only when isStoreTradeInFlow is false. Failures
     * are delivered in every case.
     */
    public interface EstimateInfoInterface {
        void onTradeEstimateReceived(TradeInfo result);

        void onTradeEstimationFailed(Throwable t);
    }
}
