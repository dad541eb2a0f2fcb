/*
 * Manual front-camera variant of CameraTestManualBaseFragment. It supplies the front-camera
 * animation and title, a neutral caption and facing 1, and it leaves face detection as a no-op.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import com.fenvilix.healthchecker.R;

public class CameraHuaweiFrontTestFragment extends CameraTestManualBaseFragment {

    @Override
    public int getCameraImageResourceId() {
        return R.raw.manul_front_camera;
    }

    @Override
    public String getInstructionString() {
        return context.getString( R.string.health_checker__front_camera_neutral_caption_intro );
    }

    @Override
    public String getTestTitle() {
        return getResources().getString( R.string.health_checker__front_camera_intro_title );
    }

    /**
     * 1 matches Camera.CameraInfo.CAMERA_FACING_FRONT.
     */
    @Override
    public int getCameraFacing() {
        return 1;
    }

    @Override
    public void onFaceDetected() {

    }
}
