package com.fenvilix.framework.hub.types;

import android.content.Context;

/**
 * Space around a card, in pixels.
 */
public class Inset {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public Inset(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * 8dp on every side.
     */
    public static Inset getDefault(Context context) {
        int px = Math.round(8 * context.getResources().getDisplayMetrics().density);
        return new Inset(px, px, px, px);
    }

    public int getLeft() { return left; }

    public int getTop() { return top; }

    public int getRight() { return right; }

    public int getBottom() { return bottom; }

    public void setLeft(int left) { this.left = left; }

    public void setTop(int top) { this.top = top; }

    public void setRight(int right) { this.right = right; }

    public void setBottom(int bottom) { this.bottom = bottom; }
}
