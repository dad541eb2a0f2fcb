/*
 * Runs square binary fiducial detection on camera preview frames in a background thread and
 * reports where a document rectangle around the chosen marker falls in the image. The camera
 * callback convertPreview writes each NV21 frame into frameA, flips it into image orientation and
 * interrupts the thread. run() then swaps frameA and frameB under frameLock and passes the filled
 * frame through processFrame to detectFiducials. That method converts it to gray, picks the widest
 * marker with fiducialId and has reportCorners project eight points through the pinhole model
 * built in declareImages2. setDisplayMetrics and setPreviewDownsample must be called before init,
 * which reads both and starts the thread.
 */
package jaltaria.fiducial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import boofcv.abst.fiducial.FiducialDetector;
import boofcv.abst.fiducial.SquareBase_to_FiducialDetector;
import boofcv.alg.distort.LensDistortionOps;
import boofcv.alg.geo.PerspectiveOps;
import boofcv.alg.misc.GImageMiscOps;
import boofcv.android.ConvertBitmap;
import boofcv.android.VisualizeImageData;
import boofcv.android.gui.VideoProcessing;
import boofcv.core.encoding.ConvertNV21;
import boofcv.core.image.ConvertImage;
import boofcv.factory.fiducial.ConfigFiducialBinary;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.factory.filter.binary.ConfigThreshold;
import boofcv.struct.calib.CameraPinholeRadial;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.ImageBase;
import boofcv.struct.image.ImageDataType;
import boofcv.struct.image.ImageType;
import boofcv.struct.image.Planar;

import com.fenvilix.healthchecker.session.callbacks.FiducialInterface;

import georegression.metric.UtilAngle;
import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point3D_F64;
import georegression.struct.se.Se3_F64;
import georegression.transform.se.SePointOps_F64;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Displays video being processed by the detector
 */
public class FiducialProcessor<T extends ImageBase>
        extends Thread implements VideoProcessing {

    /**
     * Receives the not-found, found and corner callbacks; it must be set before frames are
     * processed, since detectFiducials calls it directly.
     */
    public FiducialInterface listener;

    // Intrinsic camera calibration
    public CameraPinholeRadial lensModel=null;

    /**
     * Read by init to turn dp sizes into pixels, so it must be set before init runs.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Reset on every detection pass and set true when at least one detected marker has fiducialId.
     */
    public boolean targetFound = false;

    /**
     * Its size drives the scale in onDraw, and it is invalidated after each processed frame.
     */
    public View view;

    /**
     * True while reportCorners runs; detectFiducials drops any frame that arrives meanwhile.
     */
    public boolean busy;

    // guards creation of the detector
    public final Object detectorLock = new Object();

    // The detector being processed
    public FiducialDetector<GrayU8> detector;
    /**
     * Stays true until a lens model exists, so the detector's lens distortion is set once, on the
     * first frame that has one.
     */
    public volatile boolean lensConfigPending = true;

    /**
     * Reused for the pose of the chosen marker and overwritten on each successful detection.
     */
    public Se3_F64 targetToCamera = new Se3_F64();

    /**
     * On-screen target size in dp; init derives the document corner factors from it.
     */
    public int targetSizeDp = 0;
    public int fiducialId = 0;

    // gray copy of the current frame, fed to the detector
    public GrayU8 grayImage;

    // true for the front-facing camera
    public boolean frontFacing;
    /**
     * Display rotation in degrees; only 180 is handled apart from the other values in
     * convertPreview.
     */
    public int rotation;

    // where the output images are rendered into
    public Bitmap backBitmap;
    /**
     * Detection renders the binary image into this bitmap, and processFrame then swaps it with
     * backBitmap.
     */
    public Bitmap previewBitmap;
    /**
     * Scratch storage for bitmap conversion, sized by ConvertBitmap.declareStorage.
     */
    public byte[] buffer;

    /**
     * View pixels per preview pixel, set in onDraw as the smaller axis ratio so the whole preview
     * fits.
     */
    public double scale;

    /**
     * Pixel distance from projected corner 0 to corner 2 on the last accepted frame; zero means no
     * reference yet.
     */
    public float lastMarkerSize;

    /**
     * Letterbox margins in view pixels that center the scaled preview, set in onDraw.
     */
    public double offsetX, offsetY;

    /**
     * Multiples of the marker half-width that place the document corners; set in init and used by
     * reportCorners.
     */
    public double targetHeightFactor;
    public double targetWidthFactor;
    public double targetOffsetFactor;

    /**
     * Frames are three U8 bands; they are allocated later in declareImages2, once the preview size
     * is known.
     */
    public FiducialProcessor(int targetSizeDp, int fiducialId) {
        this.targetSizeDp = targetSizeDp;
        this.fiducialId = fiducialId;
        imageType = ImageType.pl(3, GrayU8.class);
    }

    /**
     * Divides the camera preview size in init, so it must be nonzero before init.
     */
    public void setPreviewDownsample(int previewDownsample) {
        this.previewDownsample = previewDownsample;
    }

    /**
     * Maps preview pixel coordinates to view coordinates; with scale 2 and offsetX 40, x = 10
     * becomes 60. viewToNorm is its inverse.
     */
    public void normToView(double x, double y, Point2D_F64 viewPt) {
        viewPt.x = x*scale + offsetX;
        viewPt.y = y*scale + offsetY;
    }

    public double getOffsetX() {
        return offsetX;
    }

    /**
     * Set by run() when the thread starts; while it is null, convertPreview and stopProcessing do
     * nothing.
     */
    public Thread processingThread;

    @Override
    public void convertPreview(byte[] frame, Camera camera) {
        // this is called asychronously.  Check to see if it's initialized yet

        if( processingThread == null )
            return;

        // lock the frames while writing into them
        synchronized (this.frameLock) {
            // convert the NV21 preview into the RGB frame
            if (imageType.getDataType() == ImageDataType.U8) {
                // frameA's size comes from declareImages2 and must match the preview frame's
                // dimensions.
                ConvertNV21.nv21ToMsRgb_U8(frame, frameA.width, frameA.height, frameA);
            }

            // from Android coordinates to standard image coordinate
            if (this.rotation == 180) {
                // At 180 degrees the back camera gets both flips, which is a half turn; the front
                // camera gets only a vertical flip, which equals that half turn plus the
                // horizontal mirror applied to front frames at other rotations.
                if (this.frontFacing) {
                    GImageMiscOps.flipVertical(frameA);
                } else {
                    GImageMiscOps.flipVertical(frameA);
                    GImageMiscOps.flipHorizontal(frameA);
                }
            } else {
                if (this.frontFacing) {
                    GImageMiscOps.flipHorizontal(frameA);

                }
            }
        }

        // Wakes the wait in run(); if the thread is busy, the interrupt flag stays set and the
        // next wait throws at once, so the frame still triggers a pass.
        processingThread.interrupt();
    }

    public double getOffsetY() {
        return offsetY;
    }


    /**
     * Only drops references; the detector is rebuilt lazily by detectFiducials if another frame is
     * processed.
     */
    public void teardown2() {
        Timber.d("teardown()");
        detector = null;
        cameraParams = null;
        displayMetrics = null;
        listener = null;
    }

    @Override
    public void init(View view, Camera camera, Camera.CameraInfo info, int rotation) {
        // Held so onDraw never reads the view, preview size or bitmaps while they are being
        // replaced.
        synchronized (previewLock) {
            this.view = view;
            frontFacing = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            this.rotation = rotation;
            cameraParams = camera.getParameters();
            Camera.Size cameraSize = cameraParams.getPreviewSize();
            // For example, a 1280x720 preview with downsample 2 gives 640x360 frames and bitmaps.
            previewWidth = cameraSize.width / previewDownsample;
            previewHeight = cameraSize.height / previewDownsample;
            // cameraParams is already set here, so declareImages2 also builds the lens model.
            declareImages2(previewWidth, previewHeight);
        }

        //TODO: set UI text

        double screenWidth = displayMetrics.widthPixels;
        double screenHeight = displayMetrics.heightPixels;

        float statusHeight = 0;
        // A 72 dp bar converted to pixels; targetHeight is measured from the top down past it and
        // half the target.
        float actionbarHeight = 72 * displayMetrics.density;

        // Example: density 2 and targetSizeDp 100 give a half size of 100 px; with an actionbar of
        // 144 px, targetHeight is 244.
        double targetHalfSizePixels = targetSizeDp * displayMetrics.density / 2.0;
        double targetHeight = (actionbarHeight + statusHeight + targetHalfSizePixels);
        double targetWidth = screenWidth / 2.0;

        // Continuing at 1080x1920: widthFactor = 540/100*1.5 = 8.1, heightFactor = 2.44*2.5 = 6.1,
        // offsetFactor = (1920-244)/100*1.25 = 20.95.
        targetWidthFactor = (targetWidth / targetHalfSizePixels) * 1.5;
        targetHeightFactor = (targetHeight / targetHalfSizePixels) * 2.5;
        targetOffsetFactor = (((screenHeight - targetHeight) + statusHeight) / targetHalfSizePixels) * 1.25;

        // running is set before start() so stopProcessing can wait on it; a Thread can be started
        // only once, so init is single-use per instance.
        running = true;
        start();
    }

    /**
     * Checked by run() after each wake; volatile so a stop set from another thread is seen.
     */
    public volatile boolean stopRequested = false;
    public boolean running = false;
    public ImageType<Planar<GrayU8>> imageType;
    /**
     * Guards the view, preview size, bitmaps, scale and offsets shared by init, onDraw and
     * processFrame.
     */
    public final Object previewLock = new Object();
    public int previewWidth, previewHeight, previewDownsample;
    /**
     * Guards frameA and frameB between the camera callback and the swap in run().
     */
    public final Object frameLock = new Object();
    /**
     * frameA is written by the camera callback; frameB holds the frame last handed to detection.
     */
    public Planar<GrayU8> frameA;
    public Planar<GrayU8> frameB;
    public Camera.Parameters cameraParams;

    @Override
    public void onDraw(Canvas canvas) {
        synchronized (previewLock) {
            if (frameA == null)
                return;

            int w = view.getWidth();
            int h = view.getHeight();

            // Example: a 1080x1920 view and a 640x480 preview give scale min(1.6875, 4) = 1.6875,
            // offsetX 0 and offsetY (1920-810)/2 = 555.
            double scaleX = w / (double)previewWidth;
            double scaleY = h / (double) previewHeight;
            scale = Math.min(scaleX, scaleY);

            offsetX = (w - scale * previewWidth) / 2;
            offsetY = (h - scale * previewHeight) / 2;
            canvas.translate((float)offsetX, (float)offsetY);
            canvas.scale((float)scale, (float)scale);
            // drawPreview takes previewLock again, which Java monitors allow on the same thread.
            drawPreview(canvas);
        }
    }

    @Override
    public void run() {
        // run() executes on this thread, so processingThread is this object and the monitor below
        // is the one this.wait() needs.
        this.processingThread = Thread.currentThread();

        while (!stopRequested) {
            synchronized (processingThread) {
                // waits here until convertPreview() interrupts this thread with a new frame
                try {
                    this.wait();
                    // Only a normal return from wait reaches this check; an interrupt goes to the
                    // catch, processes one more frame, and the loop test then sees the stop.
                    if(stopRequested)
                        break;
                } catch (InterruptedException ex) {
                    // a new frame is ready
                }
            }
            // swap the input frames
            Planar<GrayU8> tmp;
            // After the swap, tmp holds the frame just filled, and frameA is the old buffer the
            // camera may overwrite while tmp is processed.
            synchronized (frameLock) {
                tmp = frameA;
                frameA = frameB;
                frameB = tmp;
            }

            processFrame(tmp);
            // request gui be re-rendered
            view.postInvalidate();

        }
        // Lets the loop in stopProcessing return.
        this.running = false;
    }

    @Override
    public void stopProcessing() {
        Timber.d("stopProcessing()");
        if( processingThread == null )
            return;

        this.stopRequested = true;
        // Interrupts every 10 ms until run() exits, blocking the caller, so a thread that is busy
        // processing still gets woken.
        while(this.running) {
            this.processingThread.interrupt();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Timber.e(e.toString());
            }
        }
    }

    public void setListener(FiducialInterface listener) {
        this.listener = listener;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public double getScale() {
        return scale;
    }

    /**
     * Square binary detector with a fixed global threshold of 100 on gray U8 input.
     */
    public final FiducialDetector<GrayU8> createDetector2() {
        Timber.d("createDetector()");

        ConfigFiducialBinary configFiducialBinary = new ConfigFiducialBinary(200);
        synchronized (detectorLock) {
            return FactoryFiducial.squareBinary(configFiducialBinary,
                    ConfigThreshold.fixed(100), GrayU8.class);
        }
    }

    /**
     * Runs one detection pass on a color frame, drawing the binary image into bitmap and notifying
     * the listener of the result.
     */
    public void detectFiducials(Planar<GrayU8> color, Bitmap bitmap, byte[] storage) {
        try {
            if (busy) {
                Timber.d("findingDevice, return");
                return;
            }

            if (detector == null)
                detector = createDetector2();

            // grayImage is allocated only in this branch, so the gray conversion below depends on
            // a lens model having been set.
            if (lensConfigPending) {
                if (lensModel != null) {
                    lensConfigPending = false;
                    detector.setLensDistortion(LensDistortionOps.transformPoint(lensModel));
                    if (grayImage == null ||
                            grayImage.getImageType() != detector.getInputType()) {
                        // Created at 1x1 and reshaped to each frame's size below.
                        grayImage = (GrayU8) detector.getInputType().createImage(1, 1);
                    }
                }
            }

            if (detector.getInputType().getFamily() == ImageType.Family.GRAY) {
                Timber.d("ImageType family = GRAY");
                grayImage.reshape(color.width, color.height);
                // Gray is the average of the three color bands.
                ConvertImage.average(color, grayImage);
            }

            detector.detect(grayImage);

            int totalFound = detector.totalFound();

            Log.d("fiducial processor", "detectors " + totalFound);
            if(totalFound == 0) {
                listener.fiducialNotFound();
                return;
            }

            // Picks the widest marker with the wanted id; with fiducialId 7, detected ids 3, 7, 7
            // and widths 50, 40, 60 select index 2.
            if (detector instanceof SquareBase_to_FiducialDetector) {
                double bigDistFid = 0;
                int bigDistFidIdx = 0;
                targetFound = false;
                for (int i = 0; i < totalFound; i++) {
                    Log.d("fp", "fiducial found");
                    // Called once per detected marker, whatever its id.
                    listener.fiducialFoundButNotDeviceCoordinates(System.currentTimeMillis());

                    if (detector.getId(i) == fiducialId) {
                        targetFound = true;
                        if (detector.getWidth(i) > bigDistFid) {
                            bigDistFid = detector.getWidth(i);
                            bigDistFidIdx = i;
                        }
                    }
                }

                if (targetFound) {
                    Log.d("fp", "correct fiducial found");
                    // Renders the detector's binary image into bitmap, which processFrame then
                    // moves to the back for drawing.
                    VisualizeImageData.binaryToBitmap(
                            ((SquareBase_to_FiducialDetector) detector).getAlgorithm().getBinary(),
                            false, bitmap, storage);
                    // Get the 3D pose of the target
                    detector.getFiducialToCamera(bigDistFidIdx, targetToCamera);
                    Timber.d("targettocamera" + targetToCamera);
                    double markerSize = detector.getWidth(bigDistFidIdx);
                    reportCorners(targetToCamera, lensModel, markerSize);
                }
            }
        } catch (Exception e) {
            Timber.e("process " + e.toString());
        }
    }

    /**
     * Projects eight points on the marker's z = 0 plane into pixels: four document corners scaled
     * by the target factors, then the four marker corners, plus the marker center. It reports them
     * only when the corner 0 to corner 2 diagonal stays within 1.5 times the last accepted one.
     */
    public final void reportCorners(Se3_F64 targetToCamera, CameraPinholeRadial intrinsic, double markerSize) {
        busy = true;
        double localPts[] = new double[8 * 3]; // 8 points on target
        // define target corners
        double radius = markerSize / 2.0;

        // 4 corners on target in document we want to measure
        localPts[0 * 3 + 0] = -radius * targetWidthFactor;
        localPts[0 * 3 + 1] = -radius * targetOffsetFactor;
        localPts[0 * 3 + 2] = 0;

        localPts[1 * 3 + 0] = -radius * targetWidthFactor;
        localPts[1 * 3 + 1] = radius * targetHeightFactor;
        localPts[1 * 3 + 2] = 0;

        localPts[2 * 3 + 0] = radius * targetWidthFactor;
        localPts[2 * 3 + 1] = radius * targetHeightFactor;
        localPts[2 * 3 + 2] = 0;

        localPts[3 * 3 + 0] = radius * targetWidthFactor;
        localPts[3 * 3 + 1] = -radius * targetOffsetFactor;
        localPts[3 * 3 + 2] = 0;

        // four corners of the tag.
        localPts[4 * 3 + 0] = -radius;
        localPts[4 * 3 + 1] = -radius;
        localPts[4 * 3 + 2] = 0;

        localPts[5 * 3 + 0] = radius;
        localPts[5 * 3 + 1] = -radius;
        localPts[5 * 3 + 2] = 0;

        localPts[6 * 3 + 0] = radius;
        localPts[6 * 3 + 1] = radius;
        localPts[6 * 3 + 2] = 0;

        localPts[7 * 3 + 0] = -radius;
        localPts[7 * 3 + 1] = radius;
        localPts[7 * 3 + 2] = 0;

        Point2D_F32[] imagePts = new Point2D_F32[8];
        Point2D_F64 norm = new Point2D_F64();

        for (int i = 0; i < 8; i++) {
            double x = localPts[i * 3 + 0];
            double y = localPts[i * 3 + 1];
            double z = localPts[i * 3 + 2];

            Point3D_F64 cameraPt = new Point3D_F64();
            SePointOps_F64.transform(targetToCamera, new Point3D_F64(x, y, z), cameraPt);
            // Dividing by depth gives normalized image coordinates, which the pinhole model then
            // maps to pixels.
            norm.x = cameraPt.x / cameraPt.z;
            norm.y = cameraPt.y / cameraPt.z;
            // The inputs are passed as values, so writing the result back into norm is allowed.
            PerspectiveOps.convertNormToPixel(intrinsic, norm.x, norm.y, norm);

            imagePts[i] = new Point2D_F32((float) norm.x, (float) norm.y);
        }

        Point3D_F64 center = new Point3D_F64();
        SePointOps_F64.transform(targetToCamera, new Point3D_F64(0, 0, 0), center);
        norm.x = center.x / center.z;
        norm.y = center.y / center.z;
        PerspectiveOps.convertNormToPixel(intrinsic, norm.x, norm.y, norm);
        Point2D_F32 centerPoint = new Point2D_F32((float) norm.x, (float) norm.y);


        // Example: a previous diagonal of 400 px and a new one of 500 px give 1.25, so the corners
        // are reported and 500 becomes the reference. A new one of 700 px gives 1.75, which resets
        // the reference, and the next frame only seeds it without reporting.
        if (lastMarkerSize != 0) {
            if ((imagePts[0].distance(imagePts[2]) / lastMarkerSize < 1.5)) {
                lastMarkerSize = (float) imagePts[0].distance(imagePts[2]);
                // Corners 0 to 3 go out as the document rectangle and 4 to 7 as the marker.
                listener.fiducialHasDeviceLocation(Arrays.copyOfRange(imagePts, 0, 4), centerPoint);
                listener.fiducialHasTarget(Arrays.copyOfRange(imagePts, 4, 8), centerPoint);
            } else { //the marker that we found was off. reset it and wait for the next one.
                lastMarkerSize = 0;
            }
        } else {
            lastMarkerSize = (float) imagePts[0].distance(imagePts[2]);
        }

        busy = false;

    }

    /**
     * Detection writes into previewBitmap; the swap then puts the finished image in backBitmap for
     * drawPreview.
     */
    public void processFrame(Planar<GrayU8> color)
    {
        detectFiducials(color, previewBitmap, buffer);
        synchronized (previewLock) {
            Bitmap tmp = previewBitmap;
            previewBitmap = backBitmap;
            backBitmap = tmp;
        }
    }

    /**
     * Renders the image being input
     */
    public void drawPreview( Canvas canvas ) {
        synchronized (previewLock) {
            canvas.drawBitmap(backBitmap,0,0,null);
        }
    }

    /**
     * Inverse of normToView: (x - offsetX) / scale.
     */
    public void viewToNorm(double x, double y, Point2D_F64 normPt) {
        normPt.x = x/scale - (offsetX/scale);
        normPt.y = y/scale - (offsetY/scale);
    }

    /**
     * Allocates both frames and both bitmaps at the preview size, then, when camera parameters
     * exist, derives a pinhole model from the reported field of view.
     */
    public void declareImages2(int width, int height) {
        Timber.d("declareImages()");
        frameA = imageType.createImage(width, height);
        frameB = imageType.createImage(width, height);
        previewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer = ConvertBitmap.declareStorage(previewBitmap, buffer);

        if (cameraParams == null)
            return;

        lensModel = new CameraPinholeRadial();
        Camera.Size s = cameraParams.getPreviewSize();
        double hfov = UtilAngle.degreeToRadian(cameraParams.getHorizontalViewAngle());
        double vfov = UtilAngle.degreeToRadian(cameraParams.getVerticalViewAngle());
        lensModel.width = s.width;
        lensModel.height = s.height;
        lensModel.cx = s.width / 2;
        lensModel.cy = s.height / 2;
        // Focal length from field of view: width 640 and a 60 degree hfov give cx 320 and fx = 320
        // / tan(30°) ≈ 554.
        lensModel.fx = lensModel.cx / Math.tan(hfov/2.0d);
        lensModel.fy = lensModel.cy / Math.tan(vfov/2.0d);
    }

}
