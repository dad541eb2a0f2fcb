/*
 * Draws a line across the top edge of the first visible child and a line at the bottom of every
 * visible child, over the items. onDrawOver stores the horizontal extent in fields that both
 * helpers read. Calling the helpers before any draw pass therefore uses zero or stale bounds.
 */
package com.fenvilix.core.multidevice.common.ui.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class TopAndBottomDivider extends SimpleDividerItemDecoration {
    /**
     * Horizontal bounds shared by every line, refreshed from the parent's width and padding on
     * each draw pass.
     */
    public int left;
    public int right;

    public TopAndBottomDivider(Context context) {
        super(context);
    }

    public TopAndBottomDivider(Drawable divider) {
        super(divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        left = parent.getPaddingLeft();
        right = parent.getWidth() - parent.getPaddingRight();
        drawDividers(parent, c);
    }

    public final void drawTopDivider(View child, Canvas c) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        // The top line starts at the child's top plus its top margin and extends downward by the
        // drawable's height.
        int top = child.getTop() + params.topMargin;
        int bottom = top + mDivider.getIntrinsicHeight();

        mDivider.setBounds(left, top, right, bottom);
        mDivider.draw(c);
    }

    public final void drawDividers(RecyclerView parent, Canvas c) {
        Rect rect = new Rect();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (i == 0) {
                drawTopDivider(child, c);
            }
            // The bottom edge comes from the decorated bounds including margins, shifted by the
            // child's rounded vertical translation so the line follows an animating child. A
            // bounds bottom of 400, a translation of 10.4 and a 2 px drawable give a line from 408
            // to 410.
            parent.getDecoratedBoundsWithMargins(child, rect);
            final int bottom = rect.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

}
