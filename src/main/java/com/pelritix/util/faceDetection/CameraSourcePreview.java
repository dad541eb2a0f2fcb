package com.pelritix.util.faceDetection;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Hosts the SurfaceView the CameraSource previews on. The source starts once a start was
 * requested and the surface exists, whichever happens last.
 */
public class CameraSourcePreview extends ViewGroup {

    public static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private boolean startRequested = false;
    private boolean surfaceAvailable = false;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        if (this.cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    /**
     * Stops the camera; the source is kept so it can be started again.
     */
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                int min = Math.min(cameraSource.getPreviewWidth(), cameraSource.getPreviewHeight());
                int max = Math.max(cameraSource.getPreviewWidth(), cameraSource.getPreviewHeight());
                if (isPortraitMode()) {
                    overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                }
                overlay.clear();
            }
            startRequested = false;
            requestLayout();
        }
    }

    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int previewWidth = 640;
        int previewHeight = 480;
        if (cameraSource != null && cameraSource.getPreviewWidth() > 0 && cameraSource.getPreviewHeight() > 0) {
            previewWidth = cameraSource.getPreviewWidth();
            previewHeight = cameraSource.getPreviewHeight();
        }
        if (isPortraitMode()) {
            int swap = previewWidth;
            previewWidth = previewHeight;
            previewHeight = swap;
        }
        int viewWidth = right - left;
        int viewHeight = bottom - top;
        int childWidth = viewWidth;
        int childHeight = (int) (viewWidth / (float) previewWidth * previewHeight);
        if (childHeight > viewHeight) {
            childHeight = viewHeight;
            childWidth = (int) (viewHeight / (float) previewHeight * previewWidth);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, childWidth, childHeight);
        }
        try {
            startIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source " + e.getMessage());
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source " + e.getMessage());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceAvailable = false;
        }
    }
}
