/*
 * Callback pair reporting whether face detection succeeded or failed.
 */
package jaltaria.facedetect;

public interface FacialDetectCallback {

    public void onFacialDetectSuccess();
    public void onFacialDetectFailure();
}
