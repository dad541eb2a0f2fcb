/*
 * Draws a divider under every visible child, after the children themselves, so it paints over
 * content. It spans the parent's width inside its left and right padding. No item offsets are
 * reserved, so the line lies in whatever space follows each child.
 */
package com.fenvilix.framework.player.components.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.R;

import org.jetbrains.annotations.NotNull;

public class SimpleLineDecoration extends RecyclerView.ItemDecoration {

    protected Drawable mDivider;

    public SimpleLineDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    public SimpleLineDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void onDrawOver(@NotNull Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // RecyclerView children carry RecyclerView.LayoutParams, which include margins.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: a child whose bottom is 200 with margin 8 and a 2px drawable gets the line
            // from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
