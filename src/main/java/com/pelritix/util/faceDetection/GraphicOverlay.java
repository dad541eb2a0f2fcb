package com.pelritix.util.faceDetection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent view laid over the camera preview that draws graphics (face boxes) given in
 * preview-frame coordinates, scaled to the view and mirrored for the front camera.
 */
public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private int previewWidth;
    private int previewHeight;
    private int facing = CameraSource.CAMERA_FACING_BACK;

    /**
     * One drawable item of the overlay, for example the box of one face.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * View size for a frame size along x.
         */
        public float scaleX(float horizontal) {
            return overlay.previewWidth == 0 ? horizontal : horizontal * overlay.getWidth() / (float) overlay.previewWidth;
        }

        /**
         * View size for a frame size along y.
         */
        public float scaleY(float vertical) {
            return overlay.previewHeight == 0 ? vertical : vertical * overlay.getHeight() / (float) overlay.previewHeight;
        }

        /**
         * View x for a frame x, mirrored for the front camera.
         */
        public float translateX(float x) {
            if (overlay.facing == CameraSource.CAMERA_FACING_FRONT) {
                return overlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Adds the graphic unless it is shown already.
     */
    public void add(Graphic graphic) {
        synchronized (lock) {
            if (!graphics.contains(graphic)) {
                graphics.add(graphic);
            }
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Size of the frames (as shown, after rotation) and the camera facing, used for scaling.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
