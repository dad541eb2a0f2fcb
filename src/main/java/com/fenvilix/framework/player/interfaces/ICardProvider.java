/*
 * A serializable card source behind a RecyclerView adapter: it is set up by init, read through
 * count and getCard, and told of moves, dismissals and position changes.
 */
package com.fenvilix.framework.player.interfaces;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.io.Serializable;

public interface ICardProvider extends Serializable {

    void init(IPlayer player, RecyclerView.Adapter adapter);
    void change(int currentPosition, int partPosition);
    ICardView getCard(int position);
    int count();

    boolean onItemMove(int fromPosition, int toPosition);
    boolean onItemDismiss(int position);
}
