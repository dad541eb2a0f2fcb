package com.fenvilix.framework.imeigathering;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;

import java.nio.ByteBuffer;

/**
 * Gathers the device identifiers by recording the screen: after the overlay permission and the
 * screen-capture consent it starts ScreenRecordService (which shows the DrawWindow overlay), mirrors
 * the screen into an ImageReader and opens the phone's status screen. Each frame goes through
 * OCREngine; the IMEI, MEID and serial it finds are saved in the settings, and the overlay then
 * offers the way back. Started again from the overlay once done, it stops the recording and closes,
 * and ImeiIntroFragment finds the saved data on resume.
 * <p>
 * The recording state ({@link #getAction}) and whether data was saved ({@link #hasSavedData}) are
 * kept in the "ScreenRecording" preferences.
 */
@SuppressLint("LogNotTimber")
public class ScreenRecordingActivity extends Activity {
    public static final String TAG = "ScreenRecordingActivity";
    public static final String PREFS = "ScreenRecording";
    public static final String KEY_ACTION = "action";
    public static final String KEY_SAVED = "saved";

    /** No recording runs. */
    public static final int ACTION_IDLE = 0;
    /** The screen is being recorded and read. */
    public static final int ACTION_RECORDING = 1;
    /** An identifier was found and saved; the overlay offers the way back. */
    public static final int ACTION_DONE = 4;

    public static final int REQUEST_OVERLAY = 1;
    public static final int REQUEST_CAPTURE = 2;

    /** Set when the user refuses the overlay permission or the capture consent in this run. */
    public static boolean permissionsRefused;

    public static MediaProjection projection;
    public static VirtualDisplay virtualDisplay;
    public static ImageReader imageReader;
    public static HandlerThread frameThread;

    // ^ recording state, shared with the overlay's service

    /** The OS has the media projection and overlay windows that the recording needs. */
    public static boolean isOSScreenRecordingSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context != null
                && context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) != null;
    }

    /** False once the user has refused the overlay permission or the capture consent. */
    public static boolean isScreenRecordingPermissionsGranted() {
        return !permissionsRefused;
    }

    /** This device can show the capture consent and has a status screen to read. */
    public static boolean isScreenRecordingSupported(Context context) {
        if (!isOSScreenRecordingSupported(context)) {
            return false;
        }
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return manager.createScreenCaptureIntent().resolveActivity(context.getPackageManager()) != null
                && new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }

    /** A recording has saved an IMEI or MEID since the last one started. */
    public static boolean hasSavedData(Context context) {
        return prefs(context).getBoolean(KEY_SAVED, false);
    }

    public static int getAction(Context context) {
        return prefs(context).getInt(KEY_ACTION, ACTION_IDLE);
    }

    public static void setAction(Context context, int action) {
        prefs(context).edit().putInt(KEY_ACTION, action).apply();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stops the mirror, the projection and the overlay service. */
    public static synchronized void stopAllRecording(Context context) {
        releaseProjection();
        setAction(context, ACTION_IDLE);
        context.stopService(new Intent(context, ScreenRecordService.class));
    }

    /** Releases the mirror and stops the projection and its frame thread. */
    private static void releaseProjection() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        if (projection != null) {
            MediaProjection stopping = projection;
            projection = null;
            stopping.stop();
        }
        if (frameThread != null) {
            frameThread.quitSafely();
            frameThread = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (getAction(this) == ACTION_DONE) {
            // back from the overlay: the data is saved
            stopAllRecording(this);
            setResult(RESULT_OK);
            finish();
        } else if (!Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY);
        } else {
            requestCapture();
        }
    }

    public final void requestCapture() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY) {
            if (Settings.canDrawOverlays(this)) {
                requestCapture();
            } else {
                permissionsRefused = true;
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK && data != null) {
                startRecording(resultCode, data);
                startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                setResult(RESULT_OK);
            } else {
                permissionsRefused = true;
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    /**
     * Starts the overlay service and, once it runs in the foreground (a projection needs that),
     * the projection into an ImageReader of the screen's size.
     */
    public final void startRecording(int resultCode, Intent data) {
        Context app = getApplicationContext();
        prefs(app).edit().putBoolean(KEY_SAVED, false).putInt(KEY_ACTION, ACTION_RECORDING).apply();
        OCREngine.cache = null;
        ScreenData screen = new ScreenData(this, false);
        int density = getResources().getDisplayMetrics().densityDpi;
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        app.startForegroundService(new Intent(app, ScreenRecordService.class));

        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            int tries;

            @Override
            public void run() {
                if (ScreenRecordService.getInstanceScreenRecordService() == null && tries++ < 50) {
                    main.postDelayed(this, 100);
                    return;
                }
                try {
                    project(app, manager.getMediaProjection(resultCode, data), screen.getScreenWidth(), screen.getScreenHeight(), density);
                } catch (RuntimeException e) {
                    Log.e(TAG, "screen recording could not start", e);
                    stopAllRecording(app);
                }
            }
        });
    }

    public static synchronized void project(Context app, MediaProjection mediaProjection, int width, int height, int density) {
        releaseProjection();
        projection = mediaProjection;
        frameThread = new HandlerThread("ScreenRecording");
        frameThread.start();
        Handler frames = new Handler(frameThread.getLooper());
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (projection == mediaProjection) {
                    stopAllRecording(app);
                }
            }
        }, frames);
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        FrameReader reader = new FrameReader(app);
        imageReader.setOnImageAvailableListener(reader, frames);
        virtualDisplay = projection.createVirtualDisplay(TAG, width, height, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, frames);
    }

    /** Reads one frame at a time and saves what OCREngine finds. */
    public static class FrameReader implements ImageReader.OnImageAvailableListener, OCRData {
        public final Context context;
        public final OCREngine engine = new OCREngine();
        public volatile boolean busy;

        public FrameReader(Context context) {
            this.context = context;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            try {
                if (busy || getAction(context) != ACTION_RECORDING) {
                    return;
                }
                busy = true;
                engine.startOCR(toBitmap(image), this);
            } catch (RuntimeException e) {
                busy = false;
                Log.e(TAG, "frame not read", e);
            } finally {
                image.close();
            }
        }

        public static Bitmap toBitmap(Image image) {
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            int rowPadding = plane.getRowStride() - pixelStride * image.getWidth();
            Bitmap padded = Bitmap.createBitmap(image.getWidth() + rowPadding / pixelStride, image.getHeight(), Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            return Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        }

        @Override
        public void dataFound_IMEI(String imei_value) {
            SettingsAdapter settings = new SettingsAdapter(context);
            String imei = imei_value.replace(" ", "").replace("-", "");
            if (TextUtils.isEmpty(settings.getImei()) || !hasSavedData(context)) {
                settings.setImei(imei);
            } else if (!imei.equals(settings.getImei())) {
                settings.setImei2(imei);
            }
            saved(settings);
        }

        @Override
        public void dataFound_MEID(String MEID_value) {
            SettingsAdapter settings = new SettingsAdapter(context);
            settings.setMeid(MEID_value.replace(" ", "").replace("-", ""));
            saved(settings);
        }

        @Override
        public void dataFound_SERIAL(String Serial_value) {
            if (!TextUtils.isEmpty(Serial_value)) {
                new SettingsAdapter(context).setSerialNumber(Serial_value.trim());
            }
        }

        @Override
        public void dataProcessingError(String error) {
            Log.w(TAG, "OCR: " + error);
            busy = false;
        }

        @Override
        public void frameProcessed() {
            busy = false;
            if (hasSavedData(context) && getAction(context) == ACTION_RECORDING) {
                setAction(context, ACTION_DONE);
                new Handler(Looper.getMainLooper()).post(() -> {
                    ScreenRecordService service = ScreenRecordService.getInstanceScreenRecordService();
                    if (service != null && ScreenRecordService.overlay != null) {
                        service.actionChanged(context.getString(R.string.common__imei_recording_found));
                    }
                });
            }
        }

        public final void saved(SettingsAdapter settings) {
            settings.setDeviceIdGatheringMethod("OCR");
            prefs(context).edit().putBoolean(KEY_SAVED, true).apply();
        }
    }
}
