package com.fenvilix.healthchecker.state;

import android.content.Context;

import jaltaria.trade.TradeTestPrefs;

/**
 * The trade-in state (flags, session and journey ids, test configs), kept by
 * {@link TradeTestPrefs}; the older trade screens read its flags through getBoolean.
 */
public class TradeStateAdapter extends TradeTestPrefs {

    public TradeStateAdapter(Context context) {
        super(context);
    }

    /**
     * The trade flag stored under key (for example IS_EXTERNAL_ID_VERIFIED); false when unset.
     */
    public boolean getBoolean(String key) {
        return getFlag(key);
    }
}
