/*
 * Holds a graphic overlay and a listener whose onFaceDetected callback is the hook for reporting a
 * detected face.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

public class FaceDetection {

    private GraphicOverlay mGraphicOverlay;
    private OnFaceDetectionListener faceDetectionListener;

    public FaceDetection(GraphicOverlay graphicOverlay, OnFaceDetectionListener faceDetectionListener) {
        this.faceDetectionListener = faceDetectionListener;
        mGraphicOverlay = graphicOverlay;
    }


    public interface OnFaceDetectionListener {
        void onFaceDetected();
    }
}
