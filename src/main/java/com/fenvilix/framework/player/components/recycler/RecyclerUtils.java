/*
 * Hides the difference between GridLayoutManager and StaggeredGridLayoutManager for span handling.
 * isGrid is true for exactly these two. For any other manager, getSpanCount returns -1 and
 * setSpanCount does nothing, so callers check isGrid first, as ItemDecoration does.
 */
package com.fenvilix.framework.player.components.recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerUtils {

    /**
     * The -1 result is not a real span count, and dividing by it gives wrong column maths.
     */
    public static int getSpanCount(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        } else {
            return ((layoutManager instanceof StaggeredGridLayoutManager) ?
                    ((StaggeredGridLayoutManager) layoutManager).getSpanCount() : -1);
        }
    }

    public static boolean isGrid(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager)
            return true;
        if (layoutManager instanceof StaggeredGridLayoutManager)
            return true;
        return false;
    }

    public static void setSpanCount(RecyclerView.LayoutManager layoutManager, int spanCount) {
        if (layoutManager instanceof GridLayoutManager)
            ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
        else if (layoutManager instanceof StaggeredGridLayoutManager)
            ((StaggeredGridLayoutManager) layoutManager).setSpanCount(spanCount);

    }
}
