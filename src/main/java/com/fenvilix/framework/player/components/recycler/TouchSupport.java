/*
 * Adds drag-to-reorder to a RecyclerView whose adapter is a CardAdapter. Drags are allowed in all
 * four directions, and swiping is off because its flags are 0. onMove asks the provider to move
 * the item and notifies the adapter only if it agrees. swap gives the list-side move that matches
 * RecyclerView's move animation.
 */
package com.fenvilix.framework.player.components.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class TouchSupport {


    public static void setDragSupport(RecyclerView recyclerView) {
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {

                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // The adapter is cast to CardAdapter. A false return from the provider leaves both
                // list and views unchanged.
                if (((CardAdapter) recyclerView.getAdapter()).getProvider().onItemMove(fromPosition, toPosition)) {
                    recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
                    return true;
                }

                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Moves one element by adjacent swaps, keeping the others in order. Example: [A,B,C,D] with
     * (0,2) becomes [B,C,A,D]. Equal positions change nothing.
     */
    public static void swap(int fromPosition, int toPosition, List<?> list) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
    }
}
