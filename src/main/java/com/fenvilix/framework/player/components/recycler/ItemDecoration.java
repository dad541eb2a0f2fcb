package com.fenvilix.framework.player.components.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;

import org.jetbrains.annotations.NotNull;

public class ItemDecoration extends RecyclerView.ItemDecoration {

    private final Inset insetDefault;

    public ItemDecoration(Context context) {
        insetDefault = Inset.getDefault(context);
    }

    /**
     * Get the appropriate offsets for each card in the recycler view
     */
    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, RecyclerView parent, RecyclerView.State state) {
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int pos = parent.getChildAdapterPosition(view);

        // A view that is being removed or animated has no adapter position (-1), so it gets no
        // offsets.
        if (pos < 0) return;
        ICardView card = ((CardAdapter) parent.getAdapter()).getCardView(pos);

        // cellsBefore counts the grid cells used before this card, with a single-row card taking a whole
        // row. cellsBefore % spanCount is then this card's column. Example: spanCount 2, with a
        // single-row card then a normal card before it, gives cellsBefore = 3 and column 1.
        if (RecyclerUtils.isGrid(layoutManager)) {
            int inBetweenViews = 0;
            int spanCount = RecyclerUtils.getSpanCount(layoutManager);
            int cellsBefore = 0;
            for (int i = 0; i < pos; i++) {
                if (((CardAdapter) parent.getAdapter()).getCardView(i).getSingleRow()) {
                    cellsBefore += spanCount;
                } else {
                    cellsBefore++;
                }
            }

            inBetweenViews = cellsBefore % spanCount;

            Inset inset = card.getInset();

            if (inset == null) {
                inset = insetDefault;
            }
            // Left shrinks and right grows with the column, so each gutter is shared between
            // neighbours. Example: inset 30, spanCount 3. Column 0 gets left 30 and right 10,
            // column 1 gets 20 and 20, column 2 gets 10 and 30.
            outRect.left = inset.getLeft() - (inset.getLeft() * (inBetweenViews) / spanCount);
            outRect.right = inset.getRight() * ((inBetweenViews) + (card.getSingleRow() ? spanCount : 1)) / spanCount;

            // Only cards in the first row get a top inset.
            if (cellsBefore < spanCount) {
                outRect.top = inset.getTop();
            }

            outRect.bottom = inset.getBottom();
        } else {

            // Get the inset for the view
            Inset inset = card.getInset();

            // Set to default
            if (inset == null) {
                inset = insetDefault;
            }

            // Apply inset to view
            outRect.top = inset.getTop();
            // In a linear list only the first item gets a left inset; items after it are spaced by
            // the right inset of the one before.
            outRect.left = (pos == 0) ? inset.getLeft() : 0;
            outRect.right = inset.getRight();
            outRect.bottom = inset.getBottom();
        }
    }
}
