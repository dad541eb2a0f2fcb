package com.pelritix.fragment;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.pelritix.util.AppUtils;

/**
 * Automatic front camera capture (8004, and the front camera of the main screen group 2015) with
 * the old camera API, for the devices listed as lacking CameraX support. It is the capture of
 * {@link FragmentAutoCameraOldApiExecution} with the front lens and front file whatever the test
 * id.
 */
public class FragmentAutoFrontCameraOldApiExecution extends FragmentAutoCameraOldApiExecution {

    public static final String FRONT_FILE_NAME = "auto_front_camera.jpg";

    public FragmentAutoFrontCameraOldApiExecution() {
        // Required empty public constructor
    }

    /**
     * The camera opens here, so the lens and the output file are set to the front ones first.
     */
    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
        lensFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        directionValue = "front";
        if (!FRONT_FILE_NAME.equals(fileName) && getActivity() != null) {
            fileName = FRONT_FILE_NAME;
            mFile = new AppUtils(getActivity()).createFile(fileName);
        }
        super.surfaceChanged(surfaceHolder, format, width, height);
    }
}
