package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.fenvilix.healthchecker.ui.views.AutoFitTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera test without face detection, for devices where the vision face detector is not
 * available (Huawei). It shows the camera of the given facing on the texture view, takes a
 * picture once focus settles, stores it in {@link #mFile} and checks that the camera delivered a
 * real image: one that decodes and is not black (a covered or dead camera). The outcome goes out
 * as the broadcast com.fenvilix.healthchecker.CAMERA_VERIFY_COMPLETE with the extra
 * "getBroadcastMessage" set to "success" or "failed".
 */
public class CameraTestFallback {

    public static final String ACTION_VERIFY_COMPLETE = "com.fenvilix.healthchecker.CAMERA_VERIFY_COMPLETE";
    public static final String EXTRA_MESSAGE = "getBroadcastMessage";
    private static final String TAG = "CameraTestFallback";
    /**
     * Time the preview runs before the first picture, so exposure and focus can settle.
     */
    private static final long SETTLE_MILLIS = 1500;
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Mean luminance (0-255) a picture needs to count as a real image.
     */
    private static final int MIN_MEAN_LUMINANCE = 12;

    public Bitmap myBitmap;
    public File mFile;
    /**
     * Set by the test screen once it accepted the picture; no further pictures are taken.
     */
    public boolean isImageVerified;
    /**
     * Set by the test screen once the result is recorded.
     */
    public boolean isResultSet;

    private final Activity activity;
    private final Context context;
    private final int cameraFacing;
    private final AutoFitTextureView textureView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private Camera camera;
    private int cameraOrientation;
    private int attempts;

    public CameraTestFallback(Activity activity, Context context, int cameraFacing, AutoFitTextureView textureView) {
        this.activity = activity;
        this.context = context.getApplicationContext();
        this.cameraFacing = cameraFacing;
        this.textureView = textureView;
        this.mFile = new File(this.context.getCacheDir(), "camera_test_" + cameraFacing + ".jpg");
    }

    /**
     * Starts the thread pictures are written and checked on.
     */
    public void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("CameraTestFallback");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    /**
     * Opens the camera as soon as the texture view can show it.
     *
     * @throws RuntimeException when the device has no camera of the facing or it cannot be opened
     */
    public void startTest() {
        attempts = 0;
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    try {
                        openCamera(surface, width, height);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "camera could not be opened", e);
                        sendResult(false);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    closeCamera();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    private void openCamera(SurfaceTexture surface, int width, int height) {
        int cameraId = findCamera();
        if (cameraId < 0) {
            throw new RuntimeException("no camera facing " + cameraFacing);
        }
        camera = Camera.open(cameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraOrientation = info.orientation;
        camera.setDisplayOrientation(displayOrientation(info));
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        if (previewSize != null) {
            // The preview is upright in portrait, so width and height swap.
            textureView.setAspectRatio(previewSize.height, previewSize.width);
        }
        try {
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
        mainHandler.postDelayed(this::takePicture, SETTLE_MILLIS);
    }

    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                return i;
            }
        }
        return -1;
    }

    private int displayOrientation(Camera.CameraInfo info) {
        int rotation = activity == null ? Surface.ROTATION_0 : activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void takePicture() {
        if (camera == null || isImageVerified || isResultSet) {
            return;
        }
        attempts++;
        try {
            camera.autoFocus((success, cam) -> capture());
        } catch (RuntimeException e) {
            // Fixed-focus cameras refuse autoFocus.
            capture();
        }
    }

    private void capture() {
        if (camera == null) {
            return;
        }
        try {
            camera.takePicture(null, null, (data, cam) -> backgroundHandler.post(() -> checkPicture(data)));
        } catch (RuntimeException e) {
            Log.e(TAG, "picture could not be taken", e);
            retryOrFail();
        }
    }

    private void checkPicture(byte[] data) {
        boolean usable = false;
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            out.write(data);
            usable = isRealImage(data);
        } catch (IOException e) {
            Log.e(TAG, "picture could not be stored", e);
        }
        if (usable) {
            sendResult(true);
        } else {
            mainHandler.post(this::retryOrFail);
        }
    }

    private void retryOrFail() {
        if (isImageVerified || isResultSet) {
            return;
        }
        if (attempts < MAX_ATTEMPTS && camera != null) {
            try {
                camera.startPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "preview could not restart", e);
            }
            mainHandler.postDelayed(this::takePicture, SETTLE_MILLIS);
        } else {
            sendResult(false);
        }
    }

    /**
     * True when the JPEG decodes and its mean luminance (sampled on a small copy) is not black.
     */
    private static boolean isRealImage(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 16;
        Bitmap small = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (small == null || small.getWidth() == 0 || small.getHeight() == 0) {
            return false;
        }
        int[] pixels = new int[small.getWidth() * small.getHeight()];
        small.getPixels(pixels, 0, small.getWidth(), 0, 0, small.getWidth(), small.getHeight());
        small.recycle();
        long sum = 0;
        for (int pixel : pixels) {
            int r = (pixel >> 16) & 0xff;
            int g = (pixel >> 8) & 0xff;
            int b = pixel & 0xff;
            sum += (299 * r + 587 * g + 114 * b) / 1000;
        }
        return sum / pixels.length >= MIN_MEAN_LUMINANCE;
    }

    private void sendResult(boolean success) {
        Intent intent = new Intent(ACTION_VERIFY_COMPLETE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, success ? "success" : "failed");
        context.sendBroadcast(intent);
    }

    /**
     * Turns the stored picture upright as the camera saw it, mirrored back for the front camera.
     */
    public Bitmap rotateImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(cameraOrientation);
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Ends a focus run the picture started, so the preview refocuses freely.
     */
    public void unlockFocus() {
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                Log.w(TAG, "focus could not be released", e);
            }
        }
    }

    public void closeCamera() {
        mainHandler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Closes the camera and stops the background thread.
     */
    public void finishTest() {
        closeCamera();
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }
}
