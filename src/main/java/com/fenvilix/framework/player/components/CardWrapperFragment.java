package com.fenvilix.framework.player.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.ICard;

/**
 * <p>
 * Class that allows the user to display a managed card. The CARD key is used to passed the
 * ICard interface to the fragment.
 * </p>
 */
public class CardWrapperFragment extends PlayerBaseFragment {

    /**
     * A per-fragment key built from KEY lives in the player's scratch pad, so selection is
     * remembered when this fragment rebuilds its view.
     */
    public static final String
            CARD = "CARD",
            KEY = "CARD_SELECTED";

    Card card;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returns no view when CARD is missing or null.
        if (getArguments().containsKey(CARD)) {
            ICard obj = (ICard) getArguments().get(CARD);
            if (obj != null) {
                card = (Card) obj.getCard(context);
                view = card.setPlayer(getPlayer()).getView(container);

                // if the card has been selected then init the card.
                if (getPlayer().getScratchPad().containsKey(selectedKey())) {
                    card.bind();
                }

                return view;
            }
        }
        return null;
    }

    @Override
    public void selected() {
        // The flag is set first so a view created later also binds.
        getPlayer().getScratchPad().put(selectedKey(), true);
        super.selected();
        // Null when selected() runs before onCreateView.
        if (card != null) {
            card.bind();
        }
    }

    @Override
    public void unSelected() {
        super.unSelected();
        getPlayer().getScratchPad().removeKey(selectedKey());
    }

    private String selectedKey() {
        return KEY + "_" + System.identityHashCode(this);
    }
}
