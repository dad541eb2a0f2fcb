/*
 * Keeps a static registry mapping each card type to the implementation that builds it, filled with
 * four defaults when the class loads. Callers look cards up with get and can replace an entry with
 * put, since a later put for the same type overwrites the earlier one.
 */
package com.fenvilix.common.cards.upsell;

import com.fenvilix.common.cards.upsell.cards.AuthCard;
import com.fenvilix.common.cards.upsell.cards.PinCard;
import com.fenvilix.common.cards.upsell.cards.RegisterCard;
import com.fenvilix.common.cards.upsell.cards.UpsellCard;

import java.util.HashMap;

public class UpsellCardProvider {
    public static volatile HashMap<UpsellCardType,IUpsellCard> cards = new HashMap<UpsellCardType,IUpsellCard>();

    static {
        put(UpsellCardType.UPSELL_AUTH_CARD,new AuthCard());
        put(UpsellCardType.UPSELL_CARD, new UpsellCard());
        put(UpsellCardType.REGISTER_CARD, new RegisterCard());
        put(UpsellCardType.PIN_CARD, new PinCard());
    }

    public enum UpsellCardType {
        UPSELL_CARD,
        UPSELL_AUTH_CARD,
        REGISTER_CARD,
        PIN_CARD
    }

    /**
     * Returns null for a type with no entry, and the callers in this package check for that before
     * building a card.
     */
    public static IUpsellCard get(UpsellCardType cardType) {
        if (cards.containsKey(cardType)) {
            return cards.get(cardType);
        }
        return null;
    }

    public static void put(UpsellCardType cardType, IUpsellCard card) {
        cards.put(cardType, card);
    }
}
