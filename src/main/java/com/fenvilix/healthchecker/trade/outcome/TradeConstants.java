/*
 * Collects string keys and fixed values for the trade-in flow, and holds no instance state. Plain
 * constants such as ONLINE, RETAIL, ESTIMATE and QUOTE name flows and steps. The rest are keys
 * built by appending a suffix to the feature id.
 */
package com.fenvilix.healthchecker.trade.outcome;

import com.fenvilix.healthchecker.feature.DiagnosticsFeature;

import java.io.Serializable;

public class TradeConstants implements Serializable {

    /**
     * Tied to DiagnosticsFeature.ID, so every prefixed key below changes if that id changes. With
     * an id F, TRADE_IN_VALUE_QUOTE is F_QUOTE and TRADE_IN_STORED_QUESTIONS is F_QUESTIONS.
     */
    public final static String TRADE_IN_FEATURE = DiagnosticsFeature.ID;
    public final static String TRADE_IN_FLOW_ONLINE = "ONLINE";
    public final static String TRADE_IN_FLOW_RETAIL = "RETAIL";
    public final static String TRADE_IN_STEP_ESTIMATE = "ESTIMATE";
    public final static String TRADE_IN_STEP_QUOTE = "QUOTE";
    public static final String TRADE_IN_JOURNEY_ID_EXPIRED = "JOURNEY_ID_EXPIRED";
    /**
     * These unprefixed keys are distinct strings from the prefixed ones below. QUESTIONS can never
     * equal the feature-prefixed _QUESTIONS key, because the prefix always makes that key longer.
     */
    public static final String TRADE_IN_VALUE_QUESTIONS_AS_JSON = "QUESTIONS";
    public static final String TRADE_IN_VALUE_PRICE = "PRICE";
    public static final String TRADE_IN_VALUE_CURRENCY_CODE = "CURRENCY_CODE";
    public static final String TRADE_IN_VALUE_QUOTEID = "QUOTEID";
    public static final String TRADE_IN_VALUE_EXPIRY = "EXPIRY";
    public static final String TRADE_IN_VALUE_PRODUCT_NAME = "PRODUCT_NAME";
    public static final String EXTERNAL_ID_VERIFIED = "IS_EXTERNAL_ID_VERIFIED";
    public static final String IS_USDK_ENABLED = "IS_USDK_ENABLED";
    public static final String TRADE_IN_FORWARD_URL = "FORWARD_URL";

    public final static String TRADE_IN_STORED_CURRENT_VALUE = TRADE_IN_FEATURE + "_CURRENTVALUE";
    public final static String TRADE_IN_STORED_UP_TO_VALUE = TRADE_IN_FEATURE + "_UPTO";
    public final static String TRADE_IN_STORED_QUESTIONS = TRADE_IN_FEATURE + "_QUESTIONS";

    public final static String TRADE_IN_FEATURE_PRIMARY = TRADE_IN_FEATURE + "_PRIMARY";
    public final static String TRADE_IN_FEATURE_SECONDARY = TRADE_IN_FEATURE + "_SECONDARY";

    /**
     * TRADE_IN_VALUE_QUOTE and TRADE_IN_TYPE_QUOTE both end in QUOTE but have different suffixes,
     * so they are separate keys.
     */
    public final static String TRADE_IN_VALUE_QUOTE = TRADE_IN_FEATURE + "_QUOTE";
    public final static String TRADE_IN_VALUE_ESTIMATE = TRADE_IN_FEATURE + "_ESTIMATE";

    public final static String TRADE_IN_FLOW_TYPE = TRADE_IN_FEATURE + "_FLOWTYPE";
    public final static String TRADE_IN_PUNCH_OUT = TRADE_IN_FEATURE + "_PUNCH_OUT";

    public final static String TRADE_IN_PUNCH_OUT_TYPE = TRADE_IN_FEATURE + "_PUNCH_OUT_TYPE";
    public final static String TRADE_IN_STORE_LOCATOR = TRADE_IN_FEATURE + "_STORE_LOCATOR";

    public final static String TRADE_IN_OUTCOME_IS_IN_SYNCH = TRADE_IN_FEATURE + "_OUTCOME_IN_SYNCH";

    public final static String TRADE_IN_TYPE_QUOTE = TRADE_IN_FEATURE + "_TYPE_QUOTE";

    public final static String TRADE_IN_PROMOTION_TEXT = TRADE_IN_FEATURE + "_PROMOTION_TEXT";
}
