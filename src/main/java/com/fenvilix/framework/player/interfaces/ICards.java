package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.io.Serializable;
import java.util.List;

/**
 * Supplies the cards of a card page when the page is shown. Travels inside a Play, so it is
 * Serializable. Plays implement Cards; the card pages read them through getCards.
 */
public interface ICards extends Serializable {

    List<ICardView> Cards(Context context);

    default List<ICardView> getCards(Context context) {
        return Cards(context);
    }
}
