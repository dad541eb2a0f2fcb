package com.fenvilix.common.cards.upsell;

import java.io.Serializable;

/**
 * The stored state of a feature's upsell card: whether it shows the offer or the auth-code form.
 */
public class UpsellState implements Serializable {

    public enum CardView {
        UPSELL_VIEW,
        AUTH_VIEW
    }

    public CardView cardView = CardView.UPSELL_VIEW;
}
