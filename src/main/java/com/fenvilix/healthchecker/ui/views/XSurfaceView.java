/*
 * A surface view that holds extra views in a list and draws each onto its own canvas in onDraw, in
 * the order they were added. addView also sets media-overlay z-ordering on the surface. The listed
 * views are not attached to any parent, so their size and position come from whoever added them.
 */
package com.fenvilix.healthchecker.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class XSurfaceView extends SurfaceView {
    int zorder = 0;
    /**
     * Duplicates are kept, so a view added twice is drawn twice.
     */
    private List<View> viewList = new LinkedList<>();

    public XSurfaceView(Context context) {
        super(context);
    }

    public XSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void log(String msg) {
        Log.d("XSurfaceView", msg);
    }

    public void addView(View view) {
        setZOrderMediaOverlay(true);
        viewList.add(view);
    }

    /**
     * Raises this view within its parent and counts each call in zorder.
     */
    public void incraseZ() {
        bringToFront();
        zorder = zorder + 1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (View view : viewList) {
            view.draw(canvas);
        }
    }
}
