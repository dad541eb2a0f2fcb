/*
 * Adapts an ICardProvider to a RecyclerView: item count, view types and card lookup all go through
 * the provider. getItemViewType records a position for each view type, and onCreateViewHolder then
 * asks the card at that position to inflate the view. The player is held only weakly and is handed
 * to the provider through init and to each Card when it binds.
 */
package com.fenvilix.framework.player.components.recycler;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    private final ICardProvider provider;
    /**
     * Maps each view type to the most recent position that reported it. onCreateViewHolder reads
     * this map.
     */
    private final SparseIntArray types;
    private WeakReference<IPlayer> playerWeakReference;

    public CardAdapter(final IPlayer player, ICardProvider provider) {
        this.playerWeakReference = new WeakReference<>(player);
        this.provider = provider;
        types = new SparseIntArray();
        // Calls provider.init with this adapter. The provider field must already be assigned,
        // which is why this call comes after it.
        attach(player);
    }

    public void attach(final IPlayer player) {
        playerWeakReference = new WeakReference<>(player);
        this.provider.init(playerWeakReference.get(), this);
    }

    public ICardView getCardView(int pos) {
        return provider.getCard(pos);
    }

    @Override
    public int getItemCount() {
        return provider.count();
    }

    @Override
    public int getItemViewType(int position) {

        ICardView cardView = provider.getCard(position);

        int type;
        // Cards with the same layout id share one view type, and so can reuse each other's views.
        // Any other ICardView uses its position as its type.
        if (cardView instanceof Card) {
            type = ((Card) cardView).getLayoutId();
        }
        else {
            type = position;
        }
        // map the types to their positions within this adapter

        if (types.get(type, -1) != position) {
            types.put(type, position);
        }
        return type;
    }

    public ICardProvider getProvider() {
        return provider;
    }

    /**
     * Non-Card views are skipped.
     */
    public void stopTasks() {
        for (int i = 0; i < provider.count(); i++) {
            ICardView cardView = provider.getCard(i);
            if (cardView instanceof Card) {
                ((Card) cardView).stopTask();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {

        // A negative position binds nothing.
        if (position < 0) return;

        final ICardView cardView = provider.getCard(position);

        cardView.getSingleRow();

        holder.itemView.getLayoutParams();

        // Only Card instances get the player and item view on bind. Other ICardView types rely
        // only on the view made in onCreateViewHolder.
        if (cardView instanceof Card)
            ((Card) cardView)
                    .setPlayer(playerWeakReference.get())
                    .setView(holder.itemView)
                    .stopTask()
                    .bind();
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // RecyclerView asks getItemViewType before it creates a holder, so the type is already
        // mapped. SparseIntArray.get returns 0 for a missing key.
        int pos = types.get(viewType);
        ICardView cardView = provider.getCard(pos);
        return new ViewHolder(cardView.getView(parent), cardView);
    }


    @Override
    public void onViewRecycled(@NotNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // The card notified is the one stored in the holder when it was created.
        if (holder.cardView instanceof Card)
            ((Card) holder.cardView).recycled(holder.itemView);
    }

    /**
     * Keeps the card view that created this item view so onViewRecycled can notify it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ICardView cardView;

        public ViewHolder(View v, ICardView cardView) {
            super(v);
            this.cardView = cardView;
        }


    }
}
