package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;

import jaltaria.facedetect.FacialDetectCallback;

/**
 * Tracks a single face: shows its box graphic in the overlay and reports the first update
 * in which more than four landmarks are found.
 */
public class FaceTracker extends Tracker<com.google.android.gms.vision.face.Face>
{

    public final GraphicOverlay overlay;
    public final FaceBoxGraphic graphic;
    /**
     * Set only once, so the listener fires at most once per tracker even if the face is lost and
     * found again.
     */
    public boolean detectReported = false;
    public final FacialDetectCallback listener;

    public FaceTracker( GraphicOverlay overlay, int faceId )
    {
        // Without a listener the box is still drawn, but detection is never reported.
        this(overlay,faceId,null);
    }

    public FaceTracker( GraphicOverlay overlay, int faceId, FacialDetectCallback listener )
    {
        this.overlay = overlay;
        this.graphic = new FaceBoxGraphic(overlay, faceId);
        this.listener = listener;
    }


    @Override
    public void onNewItem(int faceId, Face item)
    {
    }

    /**
     * Hide the graphic when the corresponding face was not detected.  This can happen for
     * intermediate frames temporarily (e.g., if the face was momentarily blocked from
     * view).
     */
    @Override
    public void onMissing(Detector.Detections<Face> detectionResults)
    {
        overlay.remove(graphic);
    }

    /**
     * Called when the face is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    @Override
    public void onDone()
    {
        overlay.remove(graphic);
    }

    @Override
    public void onUpdate( Detector.Detections<Face> detectionResults, com.google.android.gms.vision.face.Face face )
    {
        // Added again on every update because onMissing removes it while the face is briefly lost.
        overlay.add(graphic);
        graphic.setFace(face);

        // Uses the same landmark threshold that turns the box green.
        if(!detectReported)
            if(face.getLandmarks().size() > 4 && listener != null)
            {
                detectReported = true;
                listener.onFacialDetectSuccess();
            }
    }
}
