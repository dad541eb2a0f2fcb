package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A source of cards, built when a screen asks for them; it travels in part params, so it is
 * Serializable.
 */
public interface ICards extends Serializable {

    List<ICardView> Cards(Context context);

    /**
     * The cards as they stand now; never null.
     */
    default List<ICardView> getCards(Context context) {
        List<ICardView> cards = Cards(context);
        return cards != null ? cards : new ArrayList<>();
    }
}
