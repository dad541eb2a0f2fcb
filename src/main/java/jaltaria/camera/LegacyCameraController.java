/*
 * Drives a back-facing camera through the Android legacy Camera API. initialize opens the first
 * back camera that opens, then sets the preview size, the NV21 preview format, focus, metering and
 * JPEG picture settings, and starts a preview into an off-screen SurfaceTexture. Preview frames
 * arrive in one of two preallocated buffers, go to frameCallback, and are handed back to the
 * camera for reuse. takePicture picks a focus strategy from the current focus mode and always ends
 * in capturePhoto, which drops the shot when hasMoved reports movement and otherwise raises
 * ITakePictureEvent with the JPEG bytes. cameraShutdown undoes initialize.
 */
package jaltaria.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.fenvilix.healthchecker.camera.CameraController;
import com.fenvilix.healthchecker.camera.Frame;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LegacyCameraController extends CameraController implements Camera.PreviewCallback {
    /**
     * Number of preview buffers the camera cycles through; with only these queued, a frame is
     * delivered only while a buffer has been returned by onPreviewFrame.
     */
    public static final int FRAME_BUFFER_COUNT = 2;
    /**
     * Exposure offset in EV that applyExposureCompensation uses when isFocused is false, converted
     * to device steps there.
     */
    public static final float AUTO_EXPOSURE_OFFSET = 1.5f;
    public static final float ZERO_OFFSET = 0f;
    public static final int DEFAULT_TEXTURE_ID = 10;
    public static final String TAG = "LegacyCameraController";

    public Camera camera;
    public SurfaceTexture surfaceTexture;

    /**
     * Index of the camera opened by openCamera, read by computeDisplayOrientation to look up that
     * camera's mounting orientation and facing.
     */
    public int cameraId;
    /**
     * Set by configureCamera; getPreviewWidth and getPreviewHeight dereference it, so they only
     * work after initialize.
     */
    public Camera.Size previewSize;
    public Frame[] frameBuffers = new Frame[FRAME_BUFFER_COUNT];

    public LegacyCameraController(Context context) {
        super(context);
    }


    @Override
    public void initialize() throws CameraController.NoCameraAvailableException {
        // Only IOException from configureCamera is caught here; NoCameraAvailableException from
        // openCamera passes straight through, so when no camera opens there is nothing to shut
        // down.
        try {
            Log.d(TAG, "starting camera initialization...");

            this.camera = openCamera();
            configureCamera();

            Log.d(TAG, "camera initialization finished");
        } catch (IOException e) {
            Log.e(TAG, "error initializing camera");
            // Releases whatever configureCamera had already set up before it failed, since
            // cameraShutdown tolerates null fields.
            cameraShutdown();
            throw new CameraController.NoCameraAvailableException();
        }
    }


    @Override
    public void cameraShutdown() {
        Log.d(TAG, "shutting down camera");

        // Stops the preview and clears the callback before release so no further onPreviewFrame
        // calls reach buffers that are closed below.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();

            camera = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        for (int i=0; i < frameBuffers.length; i++) {
            if (frameBuffers[i] != null) {
                frameBuffers[i].close();
            }

            // Slots are nulled so a later initialize refills a clean array and a second shutdown
            // does not close a frame twice.
            frameBuffers[i] = null;
        }
    }

    public int computeDisplayOrientation() {
        // Returns 0 when no camera is open, leaving the preview unrotated.
        if (camera == null) {
            return 0;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Front cameras are mirrored, so the rotation is compensated the other way
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 with the display at ROTATION_90 gives (270 +
            // 90) % 360 = 0, then (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }

        // Example: a back camera mounted at 90 with the display at ROTATION_0 gives (90 - 0 + 360)
        // % 360 = 90; adding 360 keeps the result non-negative when degrees exceeds the
        // orientation.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public CameraInfo getInfo() {
        CameraInfo info = new CameraInfo();
        // Needs an open camera; reads the current parameters, so the picture size reflects what
        // configureCamera set.
        Camera.Parameters parameters = camera.getParameters();

        info.horizontalViewAngle = parameters.getHorizontalViewAngle();
        info.verticalViewAngle = parameters.getVerticalViewAngle();
        info.pictureHeight = parameters.getPictureSize().height;
        info.pictureWidth = parameters.getPictureSize().width;

        return info;
    }

    @Override
    public int getPreviewWidth() {
        return previewSize.width;
    }

    @Override
    public int getPreviewHeight() {
        return previewSize.height;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        Frame frame = findFrameForData(data);

        if (frame != null) {
            // data is always one of frameBuffers' arrays because only those are queued, so the
            // frame wraps the bytes just written without a copy.
            frameCallback.onFrame(frame);

            // Requeues the same array after the callback returns; skipping this would leave the
            // camera with fewer buffers until frames stop arriving.
            camera.addCallbackBuffer(frame.nv21Data);
        } else {
            Log.e(TAG, "could not locate frame for preview data!");
        }
    }

    @Override
    public void takePicture() {
        Camera.Parameters parameters = camera.getParameters();

        if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
            autoFocusThenCapture();
        } else if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ||
                    parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // In a continuous mode a fresh autoFocus pass is forced; when it fails,
            // autoFocusThenCapture switches to plain auto focus and tries once more before
            // capturing.
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if(success) {
                        capturePhoto();
                    } else {
                        autoFocusThenCapture();
                    }
                }
            });
        } else {
            // Fixed, infinity or other non-focusing modes capture at once.
            capturePhoto();
        }
    }

    /**
     * Resets the state that autoFocusThenCapture changes: continuous focus where supported, the
     * center metering area, no focus areas and zero exposure compensation.
     */
    public final void applyDefaults(Camera.Parameters parameters) {
        applyContinuousFocus(parameters);
        applyMeteringArea(parameters);
        parameters.setFocusAreas(null);
        parameters.setExposureCompensation(0);
    }

    public void applyFocusArea(Camera.Parameters parameters) {
        if(parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(createCenterArea());
        } else {
            Log.i(TAG, "Device does not support focus areas");
        }
    }

    public void applyMeteringArea(Camera.Parameters parameters) {
        if(parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(createCenterArea());
        } else {
            Log.i(TAG, "Device does not support metering areas");
        }
    }

    public void applyExposureCompensation(Camera.Parameters parameters, boolean isFocused) {
        int minExposure = parameters.getMinExposureCompensation();
        int maxExposure = parameters.getMaxExposureCompensation();
        float step = parameters.getExposureCompensationStep();

        // Treats the device as unsupported when both limits are 0 or when the step is zero,
        // negative or NaN, which also keeps the division below finite.
        if((minExposure == 0 && maxExposure == 0) || !(step > 0)) {
            Log.i(TAG, "Camera does not support exposure compensation");
            return;
        }

        // Apply the exposure offset only when not focused
        float targetCompensation = isFocused ? ZERO_OFFSET : AUTO_EXPOSURE_OFFSET;

        // Example with a step of 0.5: unfocused, 1.5 / 0.5 rounds to 3 steps, value 1.5; focused,
        // 0 steps.
        int compensationSteps = Math.round(targetCompensation / step);
        float value = step * compensationSteps;

        // Clamp to the supported range
        compensationSteps = Math.max(Math.min(compensationSteps, maxExposure), minExposure);

        // Skips the setter when the device already holds the clamped step count, logging instead.
        if(parameters.getExposureCompensation() == compensationSteps) {
            Log.i(TAG, "Exposure compensation already set to " + compensationSteps + " / " + value);
            return;
        }

        Log.i(TAG, "Setting exposure compensation to " + compensationSteps + " / " + value);

        parameters.setExposureCompensation(compensationSteps);
    }

    public final List<Camera.Area> createCenterArea() {
        // Camera.Area coordinates span -1000 to 1000 on each axis, so this 200-by-200 rectangle
        // covers the middle tenth of the frame per axis, with weight 1.
        return Collections.singletonList(new Camera.Area(new Rect(-100, -100, 100, 100), 1));
    }

    public final List<Camera.Area> createTopLeftQuadrantArea() {
        // Covers the upper-left quarter of the frame, from the -1000 corner to the center.
        return Collections.singletonList(new Camera.Area(new Rect(-1000, -1000, 0, 0), 1));
    }

    public final Camera.Size chooseBestPreviewSize(Camera.Parameters parameters) {
        Camera.Size best = null;

        // look for largest resolution with maximum vertical size <= 800
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Sizes taller than 800 pixels are skipped; if every supported size is taller, the
            // method returns null.
            if(size.height > 800) {
                continue;
            }

            float targetRatio = (float)size.width / size.height;
            float delta = (float)(targetRatio * 0.10);

            // Keeps the size with the largest pixel area among those left.
            if((best == null || (size.width * size.height) > (best.width * best.height))
                    && (targetRatio >= (targetRatio - delta) && targetRatio <= (targetRatio + delta))) {
                best = size;
            }
        }

        return best;
    }

    public Camera.Size chooseBestPictureSize(Camera.Parameters parameters) {
        // Use preview aspect ratio
        Camera.Size previewSize = parameters.getPreviewSize();
        // Reads the preview size already placed in parameters, so configureCamera must call
        // setPreviewSize first.
        float targetRatio = (float)previewSize.width / previewSize.height;
        // Example: a 800x480 preview gives a ratio of about 1.667 and a tolerance of about 0.167,
        // so 16:9 sizes (1.778) qualify while 4:3 sizes (1.333) do not.
        float tolerance = (float)(targetRatio * 0.10);

        // Max out the size
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        if(pictureSizes != null) {
            Camera.Size best = null;

            for(Camera.Size size : pictureSizes) {
                // Area is checked before ratio, so a larger size outside the tolerance never
                // replaces a smaller matching one, and the largest matching size wins.
                if((best == null || (size.width * size.height) > (best.width * best.height))) {
                    // Make sure its "close" to the preview
                    float ratio = (float)size.width / size.height;
                    if(ratio >= (targetRatio - tolerance) && ratio <= (targetRatio + tolerance)) {
                        best = size;
                    }
                }
            }

            if(best != null) {
                return best;
            }
        }

        // null tells configureCamera to leave the device's picture size unchanged.
        return null;
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static void setIso(Camera.Parameters parameters, String value) {
        // Writes the raw "iso" key; the string is passed through unchecked.
        parameters.set("iso", value);
    }

    @SuppressWarnings({"SpellCheckingInspection","ConstantConditions"})
    public List<String> getSupportedIsoValues(Camera.Parameters parameters) {
        String values = parameters.get("iso-values");
        // Returns null when the device does not report "iso-values"; otherwise the comma-separated
        // list, fixed-size because it is backed by an array.
        return values != null ? Arrays.asList(values.split(",")) : null;
    }

    public final void autoFocusThenCapture() {
        Camera.Parameters parameters = camera.getParameters();

        // Without auto focus support the photo is taken with no focus pass.
        if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            // Passing true sets zero compensation; setParameters must come before autoFocus so the
            // focus mode and metering area are in effect.
            applyExposureCompensation(parameters, true);
            applyMeteringArea(parameters);
            camera.setParameters(parameters);
            camera.cancelAutoFocus();

            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean b, Camera camera) {
                    Log.d(TAG, "Autofocus = " + b);
                    // Captures whether focus succeeded or not, so this path never retries.
                    capturePhoto();
                }
            });
        } else {
            capturePhoto();
        }
    }

    public final Camera openCamera() throws CameraController.NoCameraAvailableException {
        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i=0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    // Set before Camera.open so computeDisplayOrientation uses this index; when an
                    // open fails the loop moves on to the next back-facing camera.
                    cameraId = i;
                    Log.d(TAG, "attempting to open camera #" + i);
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    Log.w(TAG, "failed opening camera #" + i + ": " + e.getLocalizedMessage());
                }
            }
        }

        Log.e(TAG, "no available cameras found");

        throw new CameraController.NoCameraAvailableException();
    }

    public final void configureCamera() throws IOException {
        // Needs camera and cameraId from openCamera.
        camera.setDisplayOrientation(computeDisplayOrientation());

        Camera.Parameters cameraParams = camera.getParameters();

        // Preview
        previewSize = chooseBestPreviewSize(cameraParams);
        // Dereferences the result of chooseBestPreviewSize, so a device with no size of height 800
        // or less fails here.
        Log.d(TAG, "detected preview size=" + previewSize.width + "x" + previewSize.height);

        cameraParams.setPreviewSize(previewSize.width, previewSize.height);
        cameraParams.setPreviewFormat(ImageFormat.NV21);

        // Picture Settings
        applyDefaults(cameraParams);

        cameraParams.setPictureFormat(ImageFormat.JPEG);
        // Tags JPEGs with a fixed 90-degree rotation, not the value from
        // computeDisplayOrientation.
        cameraParams.setRotation(90);
        cameraParams.setJpegQuality(90);

        Camera.Size pictureSize = chooseBestPictureSize(cameraParams);
        if(pictureSize != null) {
            cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
        }

        // Commits every setting above in one call before buffers are sized, so their size matches
        // the preview size and format actually in use.
        camera.setParameters(cameraParams);

        // Frame buffers
        Log.d(TAG, "initializing frame buffers");

        for (int i=0; i < FRAME_BUFFER_COUNT; i++) {
            frameBuffers[i] = createFrame(cameraParams);

            camera.addCallbackBuffer(frameBuffers[i].nv21Data);
        }

        // Registered after the buffers are queued and before startPreview, so the first frame
        // already has a buffer to land in.
        camera.setPreviewCallbackWithBuffer(this);

        // A legacy camera needs a preview target to start the preview; this off-screen texture
        // serves that role, and its frames are read through the buffer callback.
        surfaceTexture = new SurfaceTexture(DEFAULT_TEXTURE_ID);
        camera.setPreviewTexture(surfaceTexture);
        camera.startPreview();
    }

    public final Frame createFrame(Camera.Parameters params) {
        Camera.Size previewSize = params.getPreviewSize();
        int bytesPerPixel = ImageFormat.getBitsPerPixel(params.getPreviewFormat());
        // getBitsPerPixel returns bits, hence the division by 8; for NV21 (12 bits) at 640x480
        // this is 640 * 480 * 12 / 8 = 460800 bytes.
        int bufferSize = previewSize.width * previewSize.height * bytesPerPixel / 8;
        byte[] buffer = new byte[bufferSize];

        return new Frame(previewSize.width, previewSize.height, buffer);
    }

    public final Frame findFrameForData(byte[] data) {
        for (Frame frame : frameBuffers) {
            // Matches by array identity, not contents, because the camera hands back the same
            // array that was queued.
            if (frame.nv21Data == data) return frame;
        }

        return null;
    }

    public final void applyContinuousFocus(Camera.Parameters params) {
        List<String> focusModes = params.getSupportedFocusModes();

        // Continuous video focus is preferred over continuous picture focus, then plain auto; when
        // none is supported the focus mode stays unchanged.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            Log.d(TAG, "enabling continuous video focus mode");

            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            Log.d(TAG, "enabling continuous picture focus mode");

            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            Log.d(TAG, "enabling auto focus mode");

            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    public final void capturePhoto() {
        if(hasMoved()) {
            // Can't take photo
            return;
        }

        // Only the JPEG callback is passed; no shutter or raw callbacks are requested.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Movement is checked a second time after the shot, so motion during the exposure
                // also drops the photo.
                stopMovementMonitoring();

                if(LegacyCameraController.this.hasMoved()) {
                    // Moved during capture: restore the defaults and restart the preview
                    Camera.Parameters params = camera.getParameters();
                    LegacyCameraController.this.applyDefaults(params);
                    camera.setParameters(params);

                    // The legacy camera stops its preview after takePicture, so it must be
                    // restarted here for frames to resume.
                    camera.startPreview();
                } else {
                    camera.stopPreview();

                    // On success the preview stays stopped and the JPEG bytes go to listeners as
                    // the single event argument.
                    events.raiseEvent(ITakePictureEvent.class, new Object[]{data});
                }
            }
        });
    }
}
