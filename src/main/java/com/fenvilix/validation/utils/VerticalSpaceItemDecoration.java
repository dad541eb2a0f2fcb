/*
 * Spaces a two-column grid: the gap is split across the column boundary and added above each row
 * except the first.
 */
package com.fenvilix.validation.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {

        int itemPosition =  parent.getChildAdapterPosition(view);
        int column = itemPosition % 2;
        int totalColumns = 2;

        // With a gap of 10, column 0 gets left 0 and right 5, and column 1 gets left 5 and right
        // 0, so the two cells sit 10 apart; positions 0 and 1 get no top offset.
        outRect.left = column * verticalSpaceHeight / totalColumns;
        outRect.right = verticalSpaceHeight - (column + 1) * verticalSpaceHeight / totalColumns;

        if (itemPosition >= totalColumns) {
            outRect.top = verticalSpaceHeight;
        }

    }
}
