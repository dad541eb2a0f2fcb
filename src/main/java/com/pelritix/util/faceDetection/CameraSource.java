package com.pelritix.util.faceDetection;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Runs the (old API) camera for the face detection test: shows the preview on a surface and
 * hands each preview frame, on a background thread, to the frame processor.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    public static final String TAG = "CameraSource";

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private static final int REQUESTED_WIDTH = 640;
    private static final int REQUESTED_HEIGHT = 480;

    private final Activity activity;
    private final GraphicOverlay graphicOverlay;
    private final Object processorLock = new Object();

    private Camera camera;
    private int facing = CAMERA_FACING_BACK;
    private int previewWidth;
    private int previewHeight;
    private int frameRotation;
    private FaceDetectionProcessor frameProcessor;
    private HandlerThread processingThread;
    private Handler processingHandler;

    public CameraSource(Activity activity, GraphicOverlay overlay) {
        this.activity = activity;
        this.graphicOverlay = overlay;
        if (overlay != null) {
            overlay.clear();
        }
    }

    /**
     * CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1); other values are ignored.
     */
    public synchronized void setFacing(int facing) {
        if (facing == CAMERA_FACING_BACK || facing == CAMERA_FACING_FRONT) {
            this.facing = facing;
        }
    }

    public int getCameraFacing() {
        return facing;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Clockwise rotation that makes a frame upright on the current display.
     */
    public int getFrameRotation() {
        return frameRotation;
    }

    public void setMachineLearningFrameProcessor(FaceDetectionProcessor processor) {
        synchronized (processorLock) {
            if (frameProcessor != null && frameProcessor != processor) {
                frameProcessor.stop();
            }
            frameProcessor = processor;
        }
    }

    /**
     * Opens the camera and starts the preview on the given surface.
     */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (camera != null) {
            return this;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = findCamera(facing, info);
        if (cameraId < 0) {
            throw new IOException("No camera with facing " + facing);
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Camera " + cameraId + " cannot be opened: " + e.getMessage(), e);
        }

        try {
            int degrees = getDisplayDegrees();
            int displayOrientation;
            if (info.facing == CAMERA_FACING_FRONT) {
                frameRotation = (info.orientation + degrees) % 360;
                displayOrientation = (360 - frameRotation) % 360;
            } else {
                frameRotation = (info.orientation - degrees + 360) % 360;
                displayOrientation = frameRotation;
            }
            camera.setDisplayOrientation(displayOrientation);

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            Camera.Size used = camera.getParameters().getPreviewSize();
            previewWidth = used.width;
            previewHeight = used.height;

            processingThread = new HandlerThread("FaceDetectionFrames");
            processingThread.start();
            processingHandler = new Handler(processingThread.getLooper());

            int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, final Camera previewCamera) {
                    final FaceDetectionProcessor processor;
                    synchronized (processorLock) {
                        processor = frameProcessor;
                    }
                    if (processor == null || processor.isBusy() || processingHandler == null) {
                        previewCamera.addCallbackBuffer(data);
                        return;
                    }
                    final int width = previewWidth;
                    final int height = previewHeight;
                    final int rotation = frameRotation;
                    final int cameraFacing = facing;
                    processingHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            processor.process(data, width, height, rotation, cameraFacing, graphicOverlay);
                            synchronized (CameraSource.this) {
                                if (camera != null) {
                                    camera.addCallbackBuffer(data);
                                }
                            }
                        }
                    });
                }
            });
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
        return this;
    }

    /**
     * Stops the preview and frees the camera; start can be called again.
     */
    public synchronized void stop() {
        if (camera != null) {
            try {
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
                camera.setPreviewDisplay(null);
            } catch (Exception e) {
                Log.e(TAG, "stop " + e.getMessage());
            }
            camera.release();
            camera = null;
        }
        if (processingThread != null) {
            processingThread.quitSafely();
            processingThread = null;
            processingHandler = null;
        }
    }

    /**
     * Stops the camera and the frame processor for good.
     */
    public void release() {
        stop();
        synchronized (processorLock) {
            if (frameProcessor != null) {
                frameProcessor.stop();
                frameProcessor = null;
            }
        }
        if (graphicOverlay != null) {
            graphicOverlay.clear();
        }
    }

    /**
     * The id of the first (old API) camera facing the given way, CAMERA_FACING_BACK or
     * CAMERA_FACING_FRONT, with its info put in info; -1 where the device has none.
     */
    public static int findCamera(int facing, Camera.CameraInfo info) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private int getDisplayDegrees() {
        int rotation = Surface.ROTATION_0;
        try {
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        } catch (Exception ignored) {
        }
        return toDegrees(rotation);
    }

    /**
     * Degrees of a display rotation (Surface.ROTATION_0 to ROTATION_270).
     */
    public static int toDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The supported size closest to 640x480.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - REQUESTED_WIDTH) + Math.abs(size.height - REQUESTED_HEIGHT);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }
}
