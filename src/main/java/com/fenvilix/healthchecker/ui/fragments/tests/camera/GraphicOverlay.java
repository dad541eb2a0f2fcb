package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The face-box overlay of the camera tests under this name: the pelritix overlay, whose graphics
 * here carry the id of the tracked face.
 */
public class GraphicOverlay extends com.pelritix.util.faceDetection.GraphicOverlay {

    /**
     * One drawable item of the overlay, for example the box of one tracked face (id).
     */
    public abstract static class Graphic extends com.pelritix.util.faceDetection.GraphicOverlay.Graphic {
        private final int id;

        public Graphic(GraphicOverlay overlay, int id) {
            super(overlay);
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
