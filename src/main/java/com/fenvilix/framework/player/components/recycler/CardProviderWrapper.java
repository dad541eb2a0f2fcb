/*
 * Serves the card list of an ICards container as an ICardProvider. The list is loaded only in
 * init, so count and getCard work only after init has run. Drag moves reorder the list in place
 * and always succeed. Dismissals are refused and change does nothing.
 */
package com.fenvilix.framework.player.components.recycler;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.List;

public class CardProviderWrapper implements ICardProvider {

    ICards container;

    Context context;

    List<ICardView> cards;


    public CardProviderWrapper(ICards card)
    {
        this.container = card;
    }

    @Override
    public int count() {
        return cards.size();
    }

    @Override
    public ICardView getCard(int pos) {
        return cards.get(pos);
    }

    @Override
    public void change(int pos, int newPos) {

    }

    @Override
    public void init(IPlayer player, RecyclerView.Adapter adapter) {
        context = player.getApplicationContext();
        // The list is taken from the container using the player's application context. The adapter
        // argument is not used.
        cards = container.getCards(context);
    }

    @Override
    public boolean onItemDismiss(int position) {
        return false;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Shifts the item rather than exchanging the two ends, so the list matches RecyclerView's
        // move.
        TouchSupport.swap(fromPosition, toPosition, cards);
        return true;
    }


}
