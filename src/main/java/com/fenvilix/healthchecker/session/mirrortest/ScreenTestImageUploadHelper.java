package com.fenvilix.healthchecker.session.mirrortest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.util.TypedValue;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import georegression.struct.point.Point2D_F32;

/**
 * Turns the photo the screen test took of the phone in the mirror into the image that is
 * uploaded: decoded at most 1600 pixels on the long side, cut to the phone (from the device corners
 * the fiducial processor found, or by the fixed crop fractions), turned upright, un-mirrored and
 * stored as {@link FileUtils#getScreenTestFile}. Setters return this so calls can be chained.
 */
public class ScreenTestImageUploadHelper {

    private static final String TAG = "ScreenTestUpload";
    private static final int MAX_IMAGE_SIZE = 1600;

    /**
     * Values for croppingTechnique. Without a call the image is stored uncropped.
     */
    public static final int CROPPING_NONE = 0;
    public static final int CROPPING_FIDUCIAL = 1;

    private final Context context;
    private final String tagCode;
    private int width;
    private int height;
    private float scaleFactor = 1f;
    private int cameraOrientation;
    private Point2D_F32[] devicePoints;
    private Point2D_F32 targetCenter;
    private boolean mirror;
    private boolean mask;
    private boolean performCanny;
    private int croppingTechnique = CROPPING_NONE;

    public ScreenTestImageUploadHelper(Context context, String tagCode) {
        this.context = context;
        this.tagCode = tagCode;
    }

    /**
     * Width of the picture the device points refer to.
     */
    public ScreenTestImageUploadHelper width(int width) {
        this.width = width;
        return this;
    }

    /**
     * Height of the picture the device points refer to.
     */
    public ScreenTestImageUploadHelper height(int height) {
        this.height = height;
        return this;
    }

    /**
     * Factor from the device points' coordinates to the picture's pixels.
     */
    public ScreenTestImageUploadHelper scaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        return this;
    }

    /**
     * Clockwise rotation, in degrees, that turns the camera's picture upright.
     */
    public ScreenTestImageUploadHelper cameraOrientation(int cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
        return this;
    }

    /**
     * The four corners of the phone's screen and the target centre, in the camera's coordinates.
     */
    public ScreenTestImageUploadHelper images(Point2D_F32[] devicePoints, Point2D_F32 targetCenter) {
        this.devicePoints = devicePoints;
        this.targetCenter = targetCenter;
        return this;
    }

    /**
     * Flip the picture left to right, undoing the mirror.
     */
    public ScreenTestImageUploadHelper mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public ScreenTestImageUploadHelper croppingTechnique(int croppingTechnique) {
        this.croppingTechnique = croppingTechnique;
        return this;
    }

    /**
     * Make what lies outside the phone's corners transparent.
     */
    public ScreenTestImageUploadHelper mask(boolean mask) {
        this.mask = mask;
        return this;
    }

    /**
     * Store the edge contours instead of the photo.
     */
    public ScreenTestImageUploadHelper performCanny(boolean performCanny) {
        this.performCanny = performCanny;
        return this;
    }

    /**
     * Processes the JPEG bytes and stores the result; returns the file, or null when the bytes
     * could not be decoded or stored.
     */
    public File scaleAndStoreImage(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longSide / options.inSampleSize > MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            Log.e(TAG, "picture could not be decoded");
            return null;
        }

        if (croppingTechnique == CROPPING_FIDUCIAL && devicePoints != null && devicePoints[0] != null) {
            // The corners are in the camera's frame, so the phone is cut out before turning.
            float toBitmap = scaleFactor * bitmap.getWidth() / (width > 0 ? width : bitmap.getWidth());
            Point2D_F32[] corners = new Point2D_F32[4];
            for (int i = 0; i < 4; i++) {
                corners[i] = new Point2D_F32(devicePoints[i].x * toBitmap, devicePoints[i].y * toBitmap);
            }
            Point2D_F32 center = targetCenter == null ? new Point2D_F32(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f)
                    : new Point2D_F32(targetCenter.x * toBitmap, targetCenter.y * toBitmap);
            bitmap = new FiducialProcessHelper()
                    .cropping(true)
                    .masking(mask)
                    .performCanny(performCanny)
                    .cropBitmapToDevice(bitmap, corners, center);
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(cameraOrientation);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        if (croppingTechnique == CROPPING_FIDUCIAL && (devicePoints == null || devicePoints[0] == null)) {
            // No corners: the phone is where the fiducial guide placed it, below the top margin
            // and between the side margins.
            float top = getFraction(R.dimen.screenTestTopCrop);
            float side = getFraction(R.dimen.screenTestSideCrop);
            bitmap = Bitmap.createBitmap(bitmap,
                    (int) (bitmap.getWidth() * side),
                    (int) (bitmap.getHeight() * top),
                    Math.max(1, (int) (bitmap.getWidth() * (1 - 2 * side))),
                    Math.max(1, (int) (bitmap.getHeight() * (1 - top))));
        }

        File file = FileUtils.getScreenTestFile(context);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "could not store the screen test image for " + tagCode, e);
            return null;
        } finally {
            bitmap.recycle();
        }
        return file;
    }

    private float getFraction(int dimenId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(dimenId, value, true);
        return value.getFloat();
    }
}
