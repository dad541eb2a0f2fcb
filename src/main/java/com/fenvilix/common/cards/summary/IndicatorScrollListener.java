/*
 * Keeps a page indicator in step with a paged card list and records the position for later. On
 * every scroll state change, it marks the last visible item as current. When the card has a
 * player, it also stores that index, with a hash of the card list, in the player's scratch pad.
 * SummaryCards restores that index only when the hash still matches.
 */
package com.fenvilix.common.cards.summary;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.player.components.recycler.CardAdapter;
import com.fenvilix.framework.player.data.ScratchPad;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.player.widgets.CircleIndicator;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class IndicatorScrollListener extends RecyclerView.OnScrollListener {

    public final CircleIndicator indicator;
    public final Card card;

    public IndicatorScrollListener(CircleIndicator indicator, Card card) {
        this.indicator = indicator;
        this.card = card;
    }

    // the state of the scroller has changed
    @Override
    public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
        // The recycler must use a LinearLayoutManager, and its adapter must be a CardAdapter whose
        // provider is a SummaryProvider, or the casts below fail.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        assert layoutManager != null;
        // LinearLayoutManager returns -1 here when no item is visible, and that value is passed on
        // unchanged.
        int positionIndex = layoutManager.findLastVisibleItemPosition();
        indicator.setCurrent(positionIndex);

        // store the current position in the player's scratchPad
        IPlayer p = card.getPlayer();
        if (p != null) {
            ScratchPad scratchPad = p.getScratchPad();
            SummaryCards.SummaryProvider provider = (SummaryCards.SummaryProvider) ((CardAdapter) Objects.requireNonNull(recyclerView.getAdapter())).getProvider();
            scratchPad.put(SummaryCards.CURRENT_POS_KEY, positionIndex);
            // The hash is stored beside the index so a later restore can tell whether the set or
            // order of cards has changed since.
            scratchPad.put(SummaryCards.CURRENT_POS_HASH_KEY, provider.getCardsHash());
        }
    }
}
