package com.fenvilix.common.cards.upsell;

/**
 * Stored state of a feature's upsell card (StateAdapter key "UPSELL_" + feature): which side of
 * the card shows. A new card starts on the upsell side.
 */
public class UpsellState {

    public enum CardView {
        UPSELL_VIEW,
        AUTH_VIEW
    }

    public CardView cardView = CardView.UPSELL_VIEW;
}
