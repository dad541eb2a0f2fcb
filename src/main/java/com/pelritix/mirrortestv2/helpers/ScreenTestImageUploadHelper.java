/*
 * Turns a camera capture's encoded bytes into a stored image file. The bytes are decoded once for
 * bounds only. When scaling is on, they are downsampled by a power of two toward a longer side of
 * 1600 pixels. The bitmap is then rotated and flipped by camera orientation, cropped by one of the
 * CROPPING_ strategies, and written through storeImage. The fluent setters fill shared fields that
 * scaleAndStoreImage reads, so they run before it, and cameraOrientation(...) is required because
 * the flip check reads cameraInfo. The bounds pass leaves the raw size in imageWidth and
 * imageHeight, which the bounding-box crop uses as its coordinate range.
 */
package com.pelritix.mirrortestv2.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.mirrortestv2.apriltagmath.ATScreenBoundaryRect;
import com.pelritix.mirrortestv2.apriltagmath.ScreenData;
import com.pelritix.mirrortestv2.math.BLMath;
import com.pelritix.mirrortestv2.math.CGPoint;
import com.pelritix.mirrortestv2.math.Variables;
import com.pelritix.mirrortestv2.utility.FileUtils;
import com.pelritix.testlogic.ui.ScreenDamageTestActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenTestImageUploadHelper {

    private static final String LOG_TAG = "ScreenTestUpload";

    /**
     * Starts as the camera's reported orientation, but scaleAndStoreImage overwrites it with 270
     * whenever a decoded bitmap is landscape, and that value stays in place for later calls.
     */
    private int cameraOrientation;
    private Camera.CameraInfo cameraInfo;
    private Camera.Parameters cameraParameters;
    private Context context;
    private boolean mask;
    private boolean mirror;
    private boolean performCanny;
    private boolean debugMode = false;
    /**
     * Defaults to true; CROPPING_BOUNDINGRECT only crops while this is true and a boundary rect
     * has been set.
     */
    private boolean warehouseMode = true;
    private ATScreenBoundaryRect screenBoundaryRect;
    /**
     * Defaults to true, so downsampling happens unless scale(false) is called.
     */
    private boolean scale = true;
    /**
     * Fixed base name handed to storeImage; getOutputMediaFile appends ".jpg" to it.
     */
    private final String name = "/Screen_mirror_input.jpg";
    /**
     * Defaults to 0, which equals CROPPING_NONE, so no crop is applied unless a technique is set.
     */
    private int croppingTechnique;

    /**
     * The techniques are compared with == against croppingTechnique; a value matching none of them
     * leaves the rotated bitmap uncropped.
     */
    public static int CROPPING_NONE = 0;
    public static int CROPPING_FIDUCIAL = 1;
    public static int CROPPING_BOUNDINGRECT = 2;
    public static int CROPPING_CENTER = 3;

    public ScreenTestImageUploadHelper(Context context, String name) {
        this.context = context;
    }

    public ScreenTestImageUploadHelper scale(boolean p) {
        this.scale = p;
        return this;
    }

    public ScreenTestImageUploadHelper cameraOrientation(Camera.CameraInfo info, Camera.Parameters p) {
        this.cameraOrientation = info.orientation;
        this.cameraInfo = info;
        this.cameraParameters = p;
        return this;
    }

    public ScreenTestImageUploadHelper setCroppingDebugMode(boolean flag) {
        this.debugMode = flag;
        return this;
    }

    public ScreenTestImageUploadHelper setScreenBoundaryRect(ATScreenBoundaryRect rect) {
        this.screenBoundaryRect = rect;
        return this;
    }

    public ScreenTestImageUploadHelper warehouseMode(boolean flag) {
        this.warehouseMode = flag;
        return this;
    }

    public ScreenTestImageUploadHelper croppingTechnique(int croppingTechnique) {
        this.croppingTechnique = croppingTechnique;
        return this;
    }

    public ScreenTestImageUploadHelper mask(boolean p) {
        this.mask = p;
        return this;
    }

    public ScreenTestImageUploadHelper mirror(boolean p) {
        this.mirror = p;
        return this;
    }

    public ScreenTestImageUploadHelper performCanny(boolean p) {
        this.performCanny = p;
        return this;
    }


    //convenience method to get the top config float value.
    public float getScreenTestTopCrop() {
        // Resolves the dimension resource, following references, and reads its data as a float.
        // scaleAndStoreImage uses it as a fraction of bitmap height to skip from the top.
        TypedValue outValue = new TypedValue();
        context.getResources().
                getValue(R.dimen.screenTestTopCrop, outValue, true);
        return outValue.getFloat();
    }

    /**
     * Same lookup for the side fraction, which is removed from both the left and right edges.
     */
    public float getScreenTestSideCrop() {
        TypedValue outValue = new TypedValue();
        context.getResources().
                getValue(R.dimen.screenTestSideCrop, outValue, true);
        return outValue.getFloat();
    }

    /**
     * Encodes WEBP at quality 100 even though the name ends in ".jpg". On an I/O error it logs and
     * returns null.
     */
    private File storeImage(Bitmap imageBitmap, String name) {
        File pictureFile = getOutputMediaFile(context, name);
        if (pictureFile == null) {
            Log.d(LOG_TAG,
                    "Error creating media file, check storage permissions");
            return null;
        }
        Bitmap.CompressFormat format =  Bitmap.CompressFormat.WEBP;

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            boolean written = imageBitmap.compress(format, 100, fos);
            fos.close();
            if (!written) {
                Log.e(LOG_TAG, "Error writing file: " + pictureFile.getPath());
                return null;
            }
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "File not found: " + e.toString());
            return null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error accessing file: " + e.toString());
            return null;
        }
        return pictureFile;
    }

    /**
     * Builds a path in the shared public Documents directory as filename.extension; the file
     * itself is not created here.
     */
    private File getTestImageDir(String filename, String extension) {
      String fileW = filename + "." + extension;
        return new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+ File.separator + fileW);
    }

    /**
     * Writes the same bitmap five times, as PNG, JPEG at 100 and 90, and WEBP at 100 and 90, for
     * size comparison. The first failure stops the remaining writes and is only logged.
     */
    private void saveImageToMultiFormatsOnPhone(Bitmap imageBitmap) {
        File pictureFileWebP = getTestImageDir("testPNG","PNG");
        File pictureFileWebPLossy100 = getTestImageDir("testJPEG_100","JPG");
        File pictureFileWebPLossy90 = getTestImageDir("testJPEG_90","JPG");
        File pictureFileWebPLossless = getTestImageDir("testWebP_100","WebP");
        File pictureFileWebPLossy = getTestImageDir("testWebP_90","WebP");

        try {
            FileOutputStream fos;
            fos = new FileOutputStream(pictureFileWebP);
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            fos = new FileOutputStream(pictureFileWebPLossy100);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            fos = new FileOutputStream(pictureFileWebPLossy90);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            fos = new FileOutputStream(pictureFileWebPLossless);
            imageBitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
            fos.close();
            fos = new FileOutputStream(pictureFileWebPLossy);
            imageBitmap.compress(Bitmap.CompressFormat.WEBP, 90, fos);
            fos.close();
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Writing to file error - " + t.toString());
        }
    }

    /**
     * The directory comes from FileUtils.getStorageDirectory, and ".jpg" is appended to whatever
     * name is passed.
     */
    public static File getOutputMediaFile(Context c, String name) {
        File fileDir = FileUtils.getStorageDirectory(c);
        name += ".jpg";
        return new File(fileDir.getPath() + File.separator + name);
    }

    /**
     * Raw encoded dimensions from the bounds-only decode, before sampling and rotation;
     * performBoundingBoxCropping reads them swapped.
     */
    int imageHeight;
    int imageWidth;

    /**
     * Worked example: an image of 4000x3000 with a request of 1600x1200 gives halves of 2000 and
     * 1500. At 1 both halves still meet the request, so the loop doubles to 2. At 2, 750 is below
     * 1200, so it stops and returns 2, decoding at 2000x1500. An image already within the request
     * returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The numeric and string overloads all format as "name=v1 v2" and end in Log.d under LOG_TAG.
     */
    private void log(String name, int val1, int val2) {
        log( name + "=" + val1 + " " + val2);
    }

    private void log(String name, String val1, String val2) {
        log( name + "=" + val1 + " " + val2);
    }

    private void log(String name, double val1, double val2) {
        log( name + "=" + val1 + " " + val2);
    }

    private void log(String str) {
        Log.d(LOG_TAG, str);
    }

    /**
     * The first decode only fills outWidth and outHeight and allocates no pixels.
     */
    public File scaleAndStoreImage(byte[] data) {
        int maxImageSize = 1600;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        //mark original height and width, useful for cropping strategy later.
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;

        // Stays 0.0 when neither side exceeds 1600, which skips sampling. If height is at least
        // width but no more than 1600, width cannot exceed 1600 either, so the else branch is also
        // skipped.
        float maxImage = 0.0f;
        //portrait photos
        if(imageHeight >= imageWidth && imageHeight > maxImageSize){
            maxImage = imageHeight;
            maxImage = maxImageSize/maxImage;
        }else if(imageWidth > maxImageSize){
            maxImage = imageWidth;
            maxImage = maxImageSize/maxImage;
        }

        // For 4000x3000, the factor is 1600/4000 = 0.4, giving a target of 1600x1200 and an
        // inSampleSize of 2.
        if (scale && maxImage != 0.0f) {
            int newHeight = Math.round(imageHeight * maxImage);
            int newWidth = Math.round(imageWidth * maxImage);
            options.inSampleSize = calculateInSampleSize(options,
                    newWidth, newHeight);
        }

        options.inJustDecodeBounds = false;
        Bitmap imageBitmap = BitmapFactory
                .decodeByteArray(data, 0, data.length, options);

        Matrix matrix = new Matrix();

        //ensure orientation of camera
        if (imageBitmap.getWidth() > imageBitmap.getHeight()) {
            cameraOrientation = 270;
        }

        // Any other orientation, including 90, 0 and 180, rotates by -90 degrees.
        if (cameraOrientation >= 0) {
            if (cameraOrientation == 270) {
                matrix.setRotate(90);
            } else {
                matrix.setRotate(-90);
            }
        }
        // preScale applies the flip to the source before the rotation. When a flip is required,
        // both flips run, and (-1, -1) amounts to a 180-degree turn; mirror alone flips only the y
        // axis.
        if (mirror || isFlipVerticallyRequired()) {
            matrix.preScale(1, -1);
        }

        if (isFlipVerticallyRequired()) {
            matrix.preScale(-1, 1);
        }

        // Produces the transformed copy with filtering off; later crops work on this rotated
        // bitmap.
        imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
                imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, false);

        //original cropping strategy with fiducial mark.
        //in this mode, we cropping the phone screen based on where we know the fiducial mark will lie on screen.
        if(croppingTechnique == CROPPING_FIDUCIAL) {
            // With side 0.1 and top 0.2 on a 1200x1600 bitmap, the crop starts at (120, 320) and
            // is 960x1280. The bottom edge lands exactly on 1600, and nothing is cut from the
            // bottom. This path has no catch, so fractions that overflow the bitmap throw out of
            // the method.
            double top = getScreenTestTopCrop();
            double side = getScreenTestSideCrop();
            imageBitmap = Bitmap.createBitmap(imageBitmap,
                    (int) (imageBitmap.getWidth() * side),
                    (int) (imageBitmap.getHeight() * top),
                    (int) (imageBitmap.getWidth() * (1 - (2 * side))),
                    (int) (imageBitmap.getHeight() * (1 - top)), null, false);
        }

        //center cropping strategy
        if(croppingTechnique == CROPPING_CENTER) {
            // set the crop width and height to half of imageBitmap's width and height
            // divide by 2 to adjust the crop positions
            int cropWidth = (int) (0.5 * imageBitmap.getWidth());
            int cropHeight = (int) (0.5 * imageBitmap.getHeight());

            // Offsetting by half the crop size leaves a quarter of each dimension as margin on
            // every side, which centres the crop.
            int left = (cropWidth / 2);
            int top = (cropHeight / 2);

            // In debug mode, the crop is not applied; a filled red rectangle is painted over the
            // region that would be kept.
            if (debugMode) {
                Rect cropped = new Rect(left,top, left + cropWidth, top + cropHeight);
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                Canvas canvas = new Canvas(imageBitmap);
                canvas.drawRect(cropped, paint);
            } else {
                // The crop sizes are passed as width and height. 300+600 stays inside a 1200-wide
                // bitmap. If bounds fail, the catch keeps the uncropped
                // bitmap.
                int width = cropWidth;
                int height = cropHeight;

                try {
                    imageBitmap = Bitmap.createBitmap(imageBitmap, left, top, width, height);
                } catch (Exception e) {
                    Log.d("STIUH", "cropping bounds exception");
                }
            }
        }

        //Bounding box cropping strategy that utilizes  screen boundary rect data.
        if(croppingTechnique == CROPPING_BOUNDINGRECT) {
            // An exception from the bounding-box math or crop is logged, and the rotated bitmap is
            // kept.
            if (screenBoundaryRect != null && warehouseMode) {
                try {
                    imageBitmap = performBoundingBoxCropping(screenBoundaryRect, imageBitmap);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "performBoundingBoxCropping exception " + e.toString());
                }
            }
        }

        File imageFile = null;
        if (imageBitmap != null) {
            imageFile = storeImage(imageBitmap, name);
            // The bitmap is recycled once written, so only the File survives this call; it is null
            // if storeImage failed.
            imageBitmap.recycle();
            if (imageFile != null) {
                LoggerSDK.getInstance().debugIssue("scaleAndStoreImage file saved path " + imageFile.getAbsolutePath());
            }
        }else {
            Log.e(LOG_TAG, "imageBitmap is null");
        }

        return imageFile;
    }

    private Bitmap performBoundingBoxCropping(ATScreenBoundaryRect screenBoundaryRect, Bitmap inImageBitmap) {
        Bitmap imageBitmap = inImageBitmap;

        // Screen data is used only for debug logging and for the minimum crop width check below.
        ScreenData screenData = ScreenDamageTestActivity.getScreenData();

        // The swapped raw dimensions serve as the range that normalised tag coordinates are mapped
        // into, and they are not the size of the sampled bitmap being cropped.
        int w = imageHeight;
        int h = imageWidth;

        if (debugMode) {
            log("ScreenPreview", w, h);
            log("Density  " + screenData.getDisplayMetrics().density);
            log("xdpi  " + screenData.getDisplayMetrics().xdpi);
            log("densityDpi  " + screenData.getDisplayMetrics().densityDpi);
            log("ydpi  " + screenData.getDisplayMetrics().ydpi);
            log("widthPixels  " + screenData.getDisplayMetrics().widthPixels);
            log("heightPixels  " + screenData.getDisplayMetrics().heightPixels);
            log("AprilTagOnScreenWidth  " + screenData.getAprilTagOnScreenWidth());
        }

        // Each normalised coordinate goes through BLMath.map with the range -1..1 and w, h. An
        // entry whose mapping throws keeps its default of 0.0 and is only logged.
        float[] drawablePoints = screenBoundaryRect.getAprilTagData().getDrawablePoints();

        double[] dprContinuousPoints = new double[drawablePoints.length];
        for (int i = 0; i < drawablePoints.length; i++) {
            try {
                dprContinuousPoints[i] = BLMath.map(drawablePoints[i] , -1, 1, w, h);
            } catch (Exception e) {
                log("BoundaryCropping Math " + e.toString());
            }
        }

        // Entries 0-1 and 6-7 are read as two opposite tag corners, so the array must hold at
        // least eight values. The later origin offsets are built from the second point.
        CGPoint tagTopLeft = new CGPoint(dprContinuousPoints[0], dprContinuousPoints[1]);

        CGPoint tagBottomRight = new CGPoint(dprContinuousPoints[6], dprContinuousPoints[7]);
        int aprilTag_TL_X = (int) tagBottomRight.x;
        int aprilTag_TL_Y = (int) tagBottomRight.y;

        int aprilTagWidth =  Math.abs((int) tagTopLeft.x - (int) tagBottomRight.x);


        // The tag width is divided by the apriltag-to-screen ratio to estimate the phone's width
        // in image pixels. For w 3000 and h 4000, ceil(1.33) is 2, so the height is twice that
        // width.
        double flatScreenMappingFactor = (1/ Variables.getApriltagScreenRatio());

        int tagPhoneWidth = (int) Math.abs(flatScreenMappingFactor * aprilTagWidth);
        int tagPhoneHeight = (int) (tagPhoneWidth * Math.ceil((double) h / w));

        if (debugMode) {
            log("aprilTagWidth= " + aprilTagWidth);
            log("tagPhone " + tagPhoneWidth + " x " + tagPhoneHeight);
            log("AprilTag_TL=" + aprilTag_TL_X + " y=" + aprilTag_TL_Y);
            log("CameraImage w=" + imageWidth + " h=" + imageHeight);
        }

        // Integer halving happens twice for left and once for top. A tag at x 800, y 600 with
        // width 100 gives left (750/2)/2 = 187 and top 650/2 = 325.
        int left = (int) (aprilTag_TL_X - (aprilTagWidth / 2)) / 2;
        int top = (int) (aprilTag_TL_Y + (aprilTagWidth / 2)) / 2;

        left = left / 2;

        // The crop starts at four times the estimated phone size. The flip adjustment then shifts
        // it left by one phone width and down by one phone height.
        int croppingWidth = tagPhoneWidth * 4;
        int croppingHeight = tagPhoneHeight * 4;

        if (isFlipVerticallyRequired()) {
            left = left - (croppingWidth / 4);
            top = top + (croppingHeight / 4);
        }

        // If the estimate is narrower than the tag's on-screen width, the crop widens to 1.5 times
        // that width and keeps the same height multiplier.
        if(croppingWidth < screenData.getAprilTagOnScreenWidth()) {
            if (debugMode) {
                log("Doing spacial cropping adjustment");
            }
            croppingWidth = (int)(1.5 * screenData.getAprilTagOnScreenWidth());
            croppingHeight = (int)(croppingWidth * Math.ceil((double) h / w));
        }

        // Margins are added as multiples of the tag width: six up, one left, three taller and two
        // wider. In the example, top becomes 325 - 600 = -275, so createBitmap fails and the
        // bitmap stays uncropped.
        top = top - (aprilTagWidth * 6);

        left = left - (aprilTagWidth );

        croppingHeight = croppingHeight + (aprilTagWidth * 3);
        croppingWidth = croppingWidth + (aprilTagWidth * 2);

        // In debug mode, the planned crop is outlined in red, and a blue square one tag width in
        // size is drawn at its origin. The annotated bitmap is returned uncropped.
        if (debugMode) {
            Rect cropped = new Rect(left,top, left + croppingWidth, top + croppingHeight);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            Canvas canvas = new Canvas(imageBitmap);
            canvas.drawRect(cropped, paint);

            int width = left + aprilTagWidth;
            int height = top + aprilTagWidth;

            Rect aprilTagRect = new Rect(left,top, width, height);
            Paint paint2 = new Paint();
            paint2.setColor(Color.BLUE);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(5);

            canvas.drawRect(aprilTagRect, paint2);

        } else {
            if (debugMode) {
                log("croppingX=" + left);
                log("croppingY=" + top);
                log("croppingWidth=" + croppingWidth);
                log("croppingHeight=" + croppingHeight);
                log("croppingImageWidth=" + imageBitmap.getWidth());
                log("croppingImageHeight=" + imageBitmap.getHeight());
            }

            // The width clamp includes left and the height clamp includes top. A negative origin or
            // any remaining overflow makes createBitmap throw, and the bitmap is returned
            // uncropped.
            if ((left + croppingWidth) >= imageBitmap.getWidth()) {
                // For a 1200-wide bitmap with left 200 and width 1100, the sum of 1300 overflows,
                // so the width becomes 999.
                croppingWidth = (imageBitmap.getWidth() - left) - 1;
            }
            if ((top + croppingHeight) >= imageBitmap.getHeight()) {
                croppingHeight = (imageBitmap.getHeight() - top) - 1;
            }

            try {
                imageBitmap = Bitmap.createBitmap(imageBitmap, left, top, croppingWidth, croppingHeight);
            } catch (Exception e) {
                log("cropping bounds exception " + e.toString());
            }
        }
        return imageBitmap;
    }

    /**
     * Reads cameraInfo directly rather than the cameraOrientation field, so the landscape override
     * does not affect flipping. A null cameraInfo throws NullPointerException.
     */
    private boolean isFlipVerticallyRequired() {
        return cameraInfo.orientation != 90;
    }


}
