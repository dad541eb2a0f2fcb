/*
 * Manual back-camera variant of CameraTestManualBaseFragment. It supplies the back-camera
 * animation and title, the caption string shared with the front variant, and facing 0, and it
 * ignores face detection.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import com.fenvilix.healthchecker.R;

public class CameraHuaweiBackTestFragment extends CameraTestManualBaseFragment {

    @Override
    public int getCameraImageResourceId() {
        return R.raw.manul_back_camera;
    }

    @Override
    public String getInstructionString() {
        return context.getString( R.string.health_checker__front_camera_neutral_caption_intro );
    }

    @Override
    public String getTestTitle() {
        return getResources().getString( R.string.health_checker__back_camera_intro_title );
    }

    /**
     * 0 matches Camera.CameraInfo.CAMERA_FACING_BACK.
     */
    @Override
    public int getCameraFacing() {
        return 0;
    }

    @Override
    public void onFaceDetected() {

    }
}
