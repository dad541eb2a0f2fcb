/*
 * Draws a divider drawable below each visible child of a RecyclerView, over the items, spanning
 * the list's width inside its left and right padding. The drawable comes from a default resource
 * or from the caller, and subclasses reuse it for further lines.
 */
package com.fenvilix.core.multidevice.common.ui.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.core.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Shared by every line in a pass, with its bounds reset before each draw. Its intrinsic height
     * sets the line thickness.
     */
    public Drawable mDivider;

    /**
     * Show divider with the default image
     *
     * @param context Application context
     */
    public SimpleDividerItemDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    /**
     * Show divider with a passed image
     *
     * @param divider Image to show
     */
    public SimpleDividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts below the child's bottom margin. For a child ending at 300 px with
            // an 8 px margin and a 2 px drawable, it covers 308 to 310.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

}
