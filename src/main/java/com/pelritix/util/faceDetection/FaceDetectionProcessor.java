package com.pelritix.util.faceDetection;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Looks for faces in camera preview frames with the platform face detector
 * (android.media.FaceDetector), draws a box per face on the overlay and tells the listener, once,
 * on the main thread, when the first face is found. Frames that arrive while one is being
 * examined are skipped.
 */
public class FaceDetectionProcessor {

    public static final String TAG = "FaceDetectionProcessor";
    public static final int MAX_FACES = 3;

    /**
     * Receives the faces found (an Object[] of android.media.FaceDetector.Face).
     */
    public interface OnFaceDetectionListener {
        void onFaceDetected(Object faceList);
    }

    private final Resources resources;
    private final OnFaceDetectionListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean busy = false;
    private volatile boolean reported = false;
    private volatile boolean stopped = false;

    public FaceDetectionProcessor(Resources resources, OnFaceDetectionListener listener) {
        this.resources = resources;
        this.listener = listener;
    }

    public boolean isBusy() {
        return busy;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Examines one NV21 frame. rotation is the clockwise rotation (0, 90, 180, 270) that makes
     * the frame upright. Runs on the caller's (background) thread.
     */
    public void process(byte[] nv21, int width, int height, int rotation, int facing, final GraphicOverlay overlay) {
        if (stopped || busy || nv21 == null) {
            return;
        }
        busy = true;
        try {
            Bitmap frame = toUprightBitmap(nv21, width, height, rotation);
            if (frame == null) {
                return;
            }
            FaceDetector detector = new FaceDetector(frame.getWidth(), frame.getHeight(), MAX_FACES);
            FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
            int count = detector.findFaces(frame, found);
            final int frameWidth = frame.getWidth();
            final int frameHeight = frame.getHeight();
            frame.recycle();

            final Object[] faces = new Object[count];
            System.arraycopy(found, 0, faces, 0, count);
            if (overlay != null) {
                overlay.setCameraInfo(frameWidth, frameHeight, facing);
                overlay.clear();
                for (Object face : faces) {
                    overlay.add(new FaceGraphic(overlay, (FaceDetector.Face) face, resources));
                }
            }
            if (count > 0 && !reported && listener != null) {
                reported = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            listener.onFaceDetected(faces);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            Log.e(TAG, "process " + t.getMessage());
        } finally {
            busy = false;
        }
    }

    /**
     * NV21 to an upright RGB_565 bitmap of even width, as the platform detector needs.
     */
    private static Bitmap toUprightBitmap(byte[] nv21, int width, int height, int rotation) {
        YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!yuvImage.compressToJpeg(new Rect(0, 0, width, height), 80, out)) {
            return null;
        }
        byte[] jpeg = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (decoded == null) {
            return null;
        }
        Bitmap upright = decoded;
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            upright = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            if (upright != decoded) {
                decoded.recycle();
            }
        }
        if (upright.getWidth() % 2 != 0 || upright.getConfig() != Bitmap.Config.RGB_565) {
            Bitmap even = Bitmap.createBitmap(upright.getWidth() & ~1, upright.getHeight(), Bitmap.Config.RGB_565);
            new Canvas(even).drawBitmap(upright, 0, 0, null);
            upright.recycle();
            upright = even;
        }
        return upright;
    }

    /**
     * Box around one face: eye distance sets the size.
     */
    private static class FaceGraphic extends GraphicOverlay.Graphic {
        private final FaceDetector.Face face;
        private final Paint paint;

        FaceGraphic(GraphicOverlay overlay, FaceDetector.Face face, Resources resources) {
            super(overlay);
            this.face = face;
            this.paint = new Paint();
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            float density = resources != null ? resources.getDisplayMetrics().density : 1f;
            paint.setStrokeWidth(3f * density);
        }

        @Override
        public void draw(Canvas canvas) {
            PointF mid = new PointF();
            face.getMidPoint(mid);
            float half = face.eyesDistance() * 1.2f;
            float x = translateX(mid.x);
            float y = translateY(mid.y);
            float dx = scaleX(half);
            float dy = scaleY(half * 1.3f);
            canvas.drawRect(x - dx, y - dy, x + dx, y + dy, paint);
        }
    }
}
