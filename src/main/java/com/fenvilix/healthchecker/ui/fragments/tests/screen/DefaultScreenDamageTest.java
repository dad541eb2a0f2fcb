/*
 * Runs a camera-based screen test as an abstract fragment, with subclasses supplying the position
 * thresholds, analytics events, dialogs and layout. Each preview frame goes to a
 * FiducialProcessor, which calls back with target corners. fiducialHasTarget scales those corners
 * to screen pixels, classifies the position with determineDevicePosition, and drives one reused
 * OverlayRunnable that shows the instruction. After the position has held for a set time,
 * onDeviceInCorrectPosition focuses and either runs a two-QR-code check on later preview frames or
 * starts WhiteService directly. The service's local broadcast triggers takePicture, and
 * onPictureTaken stores the cropped image and moves to the next test. Shared flags such as
 * holdSteady, detectingFiducial, sweetSpotDetected, sweetSpotMaintained, qrCodesDetected and
 * userHasMovedDevice sequence these phases; start() resets them for each run.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import static com.fenvilix.healthchecker.ui.fragments.tests.screen.DefaultScreenDamageTest.PositionStatusEnum.*;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.callbacks.FiducialInterface;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.mirrortest.FiducialProcessHelper;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestImageUploadHelper;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;
import com.fenvilix.healthchecker.session.types.CvDetectorOutputView;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.ui.views.IMirrorTextView;
import com.fenvilix.healthchecker.ui.views.ScreenTestOverlayView;
import com.fenvilix.healthchecker.ui.views.SquareLayout;
import com.fenvilix.healthchecker.ui.views.XSurfaceView;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import georegression.struct.GeoTuple2D_F32;
import georegression.struct.point.Point2D_F32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import jaltaria.fiducial.FiducialProcessor;
import jaltaria.tracking.HealthEventSender;

import timber.log.Timber;

public abstract class DefaultScreenDamageTest extends TestBaseFragment implements Camera.PreviewCallback, Camera.PictureCallback, Camera.ShutterCallback, FiducialInterface {
    // Request code for the overlay permission screen.
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    /**
     * fiducialHasTarget compares this with the time since veryFirstFiducialFoundTime; inside that
     * window, any status other than JUST_RIGHT or FIDUCIAL_NOT_FOUND is shown as
     * INITIAL_REDBOX_INSTRUCTION instead.
     */
    private static final int INTRO_MESSAGE_WAIT_TIME = 3000; //show the initial instruction for 3 seconds after the fiducial is first found
    /**
     * Length of the countdown started on a JUST_RIGHT report; when it finishes,
     * sweetSpotMaintained is set and onDeviceInCorrectPosition runs.
     */
    private static final int JUST_RIGHT_MILLISECOND_MINIMUM = 2000;
    /**
     * In fiducialNotFound, the time since fiducialFoundTime and the time since lastTimeOutQuestion
     * must both exceed this many milliseconds before the more-time dialog is offered.
     */
    private static final int TEST_TIMEOUT_TIME = 10000;
    static final String RESULT_CRACKED_KEY = "RESULT_CRACKED_KEY";
    /**
     * OverlayRunnable applies this opaque black text colour to the instruction for every status.
     */
    private final int INSTRUCTION_TEXT_COLOR = Color.argb(255, 0, 0, 0);
    /**
     * Opaque yellow background behind the instruction text, applied together with the text colour
     * above.
     */
    private final int INSTRUCTION_TEXT_BACKGROUND = Color.argb(255, 255, 255, 0);
    /**
     * Camera.getCameraInfo fills this before and while the camera opens; its orientation selects
     * the twist/lean mapping in determineDevicePosition and is also passed to the fiducial
     * processor and the image upload helper.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * Passed to setPreviewDownsample; a factor of 1 lets the processor work at full preview
     * resolution.
     */
    private final int previewFactor = 1;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor rotationVector;
    private XSurfaceView previewSurfaceView;
    private SurfaceHolder previewSurfaceHolder;
    private SurfaceHolder.Callback previewSurfaceHolderCallback;
    private FrameLayout previewFrame;
    private ScreenTestOverlayView paintCodeOverlay;
    private IMirrorTextView txtFocusHelper;
    /**
     * Set once the position has been held and the focus step has run. It guards the focus callback
     * and the fallback timer so only the first of them goes on to the QR or white-screen step. It
     * also switches the sensor listener from recording a rotation baseline to checking for
     * movement.
     */
    private boolean holdSteady = false;
    /**
     * Reset to the current time whenever a non-JUST_RIGHT status is reported or the fiducial is
     * lost.
     */
    private long justRightTime = 0;
    /**
     * -1 means no target has been reported since start(); the first report stores its time here
     * and sends the target-located event.
     */
    private long veryFirstFiducialFoundTime = -1;
    /**
     * Refreshed on every off-position report and in onDeviceInCorrectPosition; fiducialNotFound
     * measures the timeout from here.
     */
    private long fiducialFoundTime = System.currentTimeMillis();
    /**
     * Time of the last JUST_RIGHT report, with 0 meaning none; fiducialNotFound gives a 6000 ms
     * grace period after it before resetting the overlay.
     */
    private long sweetSpotTime = 0;
    /**
     * Set in onDeviceInCorrectPosition so the sweet-spot event is sent once per run; while it is
     * true, onPreviewFrame skips its tracking-fallback branch.
     */
    private boolean sweetSpotDetected = false;
    private FrameLayout rgbCanvas;
    private CvDetectorOutputView detectorOutput;
    private FiducialProcessor fiducialProcessor;
    /**
     * The single Runnable posted to the UI thread for every overlay change; its status and mirror
     * fields are overwritten before each post.
     */
    private OverlayRunnable weakOverlayRunnable;
    /**
     * Screen width and height in pixels, taken from metrics on each target report and used as the
     * scale and bounds for position checks.
     */
    private double displayWidth;
    private double displayHeight;
    /**
     * Pixel size from getDiameter(), refreshed on each target report; determineDevicePosition
     * compares the corner-0-to-corner-2 distance against it.
     */
    private float diameter;
    /**
     * Chosen by CameraSizeMatcher when the camera opens; onPreviewFrame rebuilds it from the
     * camera parameters if it is still null.
     */
    private Camera.Size previewSize;
    /**
     * Absolute rotation-vector components recorded before holdSteady; once holdSteady is set, they
     * stay frozen as the baseline for movement checks.
     */
    private float lastRotationVectorXAxis = 0;
    private float lastRotationVectorYAxis = 0;
    private float lastRotationVectorZAxis = 0;
    /**
     * Device corner points copied from fiducialHasDeviceLocation and handed to the upload helper
     * so the stored image can be cropped by them.
     */
    private final Point2D_F32[] devicePixels = new Point2D_F32[4];
    private Point2D_F32 targetCenter;
    /**
     * Starts true and is set false only by the five-second fallback in onPreviewFrame. It selects
     * whether the upload gets device points and enables the grace period in fiducialNotFound.
     */
    private boolean isDeviceCoordinatesFound = true;
    /**
     * While true, fiducialHasTarget ignores reports; onDeviceInCorrectPosition sets it, and
     * start() and onPictureTaken clear it.
     */
    private boolean detectingFiducial;
    private View view;
    /**
     * Preview width and height copied from previewSize; processor coordinates are divided by these
     * when converting to screen pixels.
     */
    private int processorWidth;
    private int processorHeight;
    private Snackbar snackbar;
    /**
     * Time passed by fiducialFoundButNotDeviceCoordinates, with 0 meaning none since the detector
     * started; onPreviewFrame falls back to the sweet spot 5000 ms after it.
     */
    private long timeInFiducialProcessor = 0;
    /**
     * Current time stamped on each tracking-phase preview frame, for comparison with
     * timeInFiducialProcessor.
     */
    private long timeInPreviewFrame = 0;
    SensorEventListener sensorEventListener;
    Camera camera;
    DisplayMetrics metrics;
    /**
     * Set when a movement alert fires during hold-steady; the white-screen receiver then stops the
     * service instead of taking the photo.
     */
    public boolean userHasMovedDevice;
    /**
     * Time the first QR code was decoded, with 0 meaning none yet; the QR countdown ends 5000 ms
     * after it.
     */
    private long firstQrDetectedTime = 0;

    private final String TAG = "Default Screen Damage";

    public boolean sweetSpotMaintained = false;
    /**
     * Time the more-time question was last considered or answered; startDetector also restarts it.
     */
    public long lastTimeOutQuestion = System.currentTimeMillis();
    public boolean timeOutScreenIsShowing = false;
    /**
     * True once both QR codes have been read in order; onPreviewFrame stops decoding after that.
     */
    public boolean qrCodesDetected = false;

    /**
     * Its visibility acts as a phase switch: GONE means tracking in onPreviewFrame, VISIBLE means
     * QR decoding, and showAlertAsUserMovedDevice does nothing while it is not GONE.
     */
    FrameLayout qrLayout;

    private TextView qrInstructionView;
    private SquareLayout topImageView;
    private SquareLayout bottomImageView;

    private BarcodeDetector barcodeDetector;

    /**
     * Distinct decoded QR strings in the order they were first seen; highlightDetectedQRCodes
     * matches them against the tags on the two image views.
     */
    ArrayList<String> randomCodes = new ArrayList<>();

    /**
     * Registered in startWhiteScreenService for the ready action. The photo is taken only if the
     * device was not moved and both processor and camera exist; every other case, including any
     * other action, stops WhiteService. requireNonNull throws if the intent carries no action.
     */
    private final BroadcastReceiver whiteScreenShowingMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = Objects.requireNonNull(intent.getAction());
            if (action.equalsIgnoreCase("WHITE_SERVICE_IS_READY")) {
                if (userHasMovedDevice) {
                    context.stopService(new Intent(context, WhiteService.class));
                    userMovedBeforePicture();
                } else {
                    if (fiducialProcessor != null && camera != null) {
                        takePhoto();
                    } else { // something went wrong, stop the white screen
                        context.stopService(new Intent(context, WhiteService.class));
                    }
                }
            } else {
                context.stopService(new Intent(context, WhiteService.class));
            }
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////
    ////configure test consumer
    //////////////////////////////////////////////////////////////////////////////////////////
    //These are configurable values
    public abstract double getInnerDistanceRange(); // inner proportion for sweet spot

    /**
     * Together with the inner range, this bounds, inclusively, the pixel distance between corners
     * 0 and 2 at which twist and lean are checked.
     */
    public abstract double getOuterDistanceRange(); // outer proportion for sweet spot

    /**
     * Multiplied by half the display width to give the upper bound for the target centre's y
     * coordinate.
     */
    public abstract float getUpperTwistLimit();

    /**
     * Multiplied by half the display width to give the lower bound for the centre's y coordinate.
     */
    public abstract float getLowerTwistLimit();

    /**
     * Multiplied by a third of the display height to give the upper bound for the centre's x
     * coordinate.
     */
    public abstract float getUpperLeanLimit();

    /**
     * Multiplied by a third of the display height to give the lower bound for the centre's x
     * coordinate.
     */
    public abstract float getLowerLeanLimit();

    /**
     * Pixel size read on each target report; outside the distance range, a larger corner distance
     * means TOO_CLOSE and a smaller one means TOO_FAR.
     */
    public abstract int getDiameter();

    /**
     * Passed with the expected code to the FiducialProcessor constructor each time startDetector
     * runs.
     */
    public abstract int getFiducialWidthDP();

    public abstract int getCorrectFiducialCode();

    public abstract HealthAnalyticsEvent getScreenTestEvent_SweetSpotDetected();

    public abstract HealthAnalyticsEvent getScreenTestEvent_SweetSpotMaintained();

    public abstract HealthAnalyticsEvent getScreenTestEvent_TargetLocated();

    public abstract HealthAnalyticsEvent getScreenTestEvent_TimeExtend();

    public abstract HealthAnalyticsEvent getScreenTestEvent_Skip();

    public abstract HealthAnalyticsEvent getScreenTestEvent_TimeOutDialogDisplayed();

    public abstract HealthAnalyticsEvent getScreenTestEvent_PhotoTaken();

    public abstract HealthAnalyticsEvent getScreenTestEvent_TestStarted();

    /**
     * Called with true from the skip button of the timeout dialog when the showConfirmSkipDialog
     * resource is set.
     */
    public abstract void confirmSkipDialog(boolean showTimeOut);

    public abstract void confirmSkipDialog();

    public abstract void checkFraudConfig();

    /**
     * Gates QR code generation in onCreateView, the QR step after focusing, and whether
     * onPictureTaken stops WhiteService at once or after a delay.
     */
    public abstract boolean isQrCodeEnabled();

    /**
     * Consulted when the QR countdown ends without both codes: true aborts the QR step and starts
     * the white screen, false resets the codes and shows the QR error alert.
     */
    public abstract boolean isQrCodeAbandoned();

    /**
     * Called just before falling back to the white screen when the QR step is abandoned.
     */
    public abstract void sendCameraParamsAndAbortQrDetection();

    /**
     * Supplies the overlay mirror flag and the Mirrored extra sent to WhiteService.
     */
    public abstract boolean isUsingMirror();

    /**
     * Hook called from onCreateView and again at the start of every start().
     */
    public abstract void beforeStart();

    public abstract int getLayoutResourceId();

    /**
     * Camera id used for both Camera.open and Camera.getCameraInfo.
     */
    public abstract int getCameraType();

    /**
     * Passed to ScreenTestImageUploadHelper with the captured image.
     */
    public abstract String getTargetDeviceTagCode();

    /**
     * Shown instead of starting when the camera permission is held but overlay drawing is not
     * allowed on API 25 and later.
     */
    public abstract void showAskOverlayDialog();

    public abstract void showQRErrorAlert();

    //////////////////////////////////////////////////////////////////////////////////////////
    ////end configurable values
    //////////////////////////////////////////////////////////////////////////////////////////

    public enum PositionStatusEnum {
        TOO_FAR,
        TOO_CLOSE,
        TOO_MUCH_TWIST,
        TOO_LITTLE_TWIST,
        TOO_LITTLE_LEAN,
        TOO_MUCH_LEAN,
        /**
         * The only status that starts the hold-steady countdown.
         */
        JUST_RIGHT,
        /**
         * determineDevicePosition never returns these three; they come from fiducialNotFound, from
         * onCreateView before detection, and from the intro-window override in fiducialHasTarget.
         */
        FIDUCIAL_NOT_FOUND, BEFORE_DETECTING, INITIAL_REDBOX_INSTRUCTION
    }

    /**
     * Determines whether the fiducial is properly located to take an image.
     * When the device is a good distance away, the lean and twist must be in range.
     * Otherwise the device is reported as too close or too far.
     *
     * @param points The four corner points
     * @param center The center point of the fiducial
     * @return The PositionStatusEnum appropriate for the location of the device
     */
    private PositionStatusEnum determineDevicePosition(Point2D_F32[] points, Point2D_F32 center) {
        // In warehouse mode only the corner distance matters. With a diameter of 500, a distance
        // of 520 gives TOO_CLOSE and 300 gives JUST_RIGHT, with no twist or lean check.
        if (context.getResources().getBoolean(R.bool.isWarehouseTestFeatureEnabled)) {
            if (points[0].distance(points[2]) > diameter)
                return TOO_CLOSE;
            return JUST_RIGHT;
        }
        //To avoid repeated calculation let's do these here
        double widthBy2 = displayWidth / 2d; //So we don't have to recalculate for all of the leans and twists
        double heightBy3 = displayHeight / 3d;
        float y = center.y;
        float x = center.x;

        // Both range ends are inclusive. For example, with an inner range of 300 and an outer
        // range of 400, a distance of 350 goes on to the twist and lean checks, while 420 falls to
        // the diameter comparison.
        if (points[0].distance(points[2]) >= getInnerDistanceRange() && points[0].distance(points[2]) <= getOuterDistanceRange()) { // if we're in range for position, then check for twist and lean
            //Now we will look at twist & lean to evaluate the position
            if (cameraInfo.orientation == 270) {
                //Below the bottom
                if (y < getLowerTwistLimit() * widthBy2) {
                    // Twist is checked before lean, so a target off on both reports only the
                    // twist. For example, with a width of 1080 the half-width is 540, and a lower
                    // limit of 0.8 flags any centre y below 432.
                    return TOO_LITTLE_TWIST;
                }
                // Above the top?
                else if (y > widthBy2 * getUpperTwistLimit()) {
                    return TOO_MUCH_TWIST;
                }
                // Left of the Left
                if (x < getLowerLeanLimit() * heightBy3) {
                    return TOO_LITTLE_LEAN;
                }
                // Right of the right?
                else if (x > heightBy3 * getUpperLeanLimit()) {
                    return TOO_MUCH_LEAN;
                }
            } else {
                //Other orientations have twist and lean reversed
                if (y < getLowerTwistLimit() * widthBy2) {
                    return TOO_MUCH_TWIST;
                } else if (y > widthBy2 * getUpperTwistLimit()) {
                    return TOO_LITTLE_TWIST;
                }
                if (x < getLowerLeanLimit() * heightBy3) {
                    return TOO_MUCH_LEAN;
                } else if (x > heightBy3 * getUpperLeanLimit()) {
                    return TOO_LITTLE_LEAN;
                }
            }
            // Reached only when the centre lies inside all four bounds.
            return JUST_RIGHT;
        } else { // the device is not in range for detection
            // Outside the range, only exact equality with the diameter yields JUST_RIGHT.
            if (points[0].distance(points[2]) > diameter) { //If it's too big
                return TOO_CLOSE;
            } else if (points[0].distance(points[2]) < diameter) { //If it's too small
                return TOO_FAR;
            } else {
                return JUST_RIGHT;
            }
        }
    }

    /**
     * Restores the preview and overlay that showFocusHelper hid; posting through requireActivity
     * throws if the fragment is detached.
     */
    private void hideFocusHelper() {
        requireActivity().runOnUiThread(() -> {
            txtFocusHelper.setVisibility(View.INVISIBLE);
            previewSurfaceView.setVisibility(View.VISIBLE);
            paintCodeOverlay.setVisibility(View.VISIBLE);
        });
    }

    /**
     * The codes must be read in order, top first. The first code matching the top tag hides the
     * top image and reveals the bottom one; a second code matching the bottom tag hides both, sets
     * qrCodesDetected and starts the white screen. A non-matching first code stays at index 0 and
     * blocks the two-code match until randomCodes is reset.
     */
    private void highlightDetectedQRCodes() {
        if (randomCodes.size() > 0) {
            if (randomCodes.size() == 1 && topImageView.getTag().toString().equalsIgnoreCase(randomCodes.get(0))) {
                Log.d("detected code_1", randomCodes.get(0));
                topImageView.setVisibility(View.INVISIBLE);
                bottomImageView.setVisibility(View.VISIBLE);
            } else if (randomCodes.size() == 2 && topImageView.getTag().toString().equalsIgnoreCase(randomCodes.get(0)) && bottomImageView.getTag().toString().equalsIgnoreCase(randomCodes.get(1))) {
                Log.d("detected code_2", randomCodes.get(1));
                bottomImageView.setVisibility(View.INVISIBLE);
                topImageView.setVisibility(View.INVISIBLE);
                qrCodesDetected = true;
                startWhiteScreenService();
                qrInstructionView.setVisibility(View.GONE);
                Log.d("barcodes found", "white screen started");
            }
        }
    }

    /**
     * Builds the surface callback without registering it; setUpAndConfigureCamera adds it to the
     * holder.
     */
    private void initPreviewSurface(View view) {
        previewFrame = view.findViewById(R.id.preview_frame);
        previewSurfaceView = view.findViewById(R.id.preview_surface);
        previewSurfaceHolder = previewSurfaceView.getHolder();
        previewSurfaceHolderCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
                Log.d("camera1 changed", "Camera1 surface changed");
            }

            @Override
            public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
                try {
                    Log.d("camera1 created", "Camera1 surface created");
                    try {
                        camera.setPreviewDisplay(surfaceHolder);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();
                    setCameraDisplayOrientation(cameraInfo, camera);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
                Log.d("camera1 destroyed", "Camera1 surface destroyed");
            }
        };
    }

    /**
     * Must run after the view is inflated, since every lookup goes through it; onCreateView calls
     * it once. getRealMetrics gives the full physical display size, including system bars.
     */
    private void initializeVariables() {
        /// Get Display Size
        metrics = new DisplayMetrics(); // This will get the device size
        WindowManager wm = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(metrics);

        IMirrorTextView txtInstruction = view.findViewById(R.id.txtAlignInstructions);
        paintCodeOverlay = view.findViewById(R.id.paintcode_Overlay);
        // The runnable holds both views weakly. Because one instance is reused, a status set
        // before an earlier post has run replaces what that post will show.
        weakOverlayRunnable = new OverlayRunnable(txtInstruction, paintCodeOverlay);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE); //get motion sensors
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        rgbCanvas = view.findViewById(R.id.rgb_canvas);
        txtFocusHelper = view.findViewById(R.id.txtFocusHelper);

        // Warehouse mode shows the focus help text unmirrored.
        if (getResources().getBoolean(R.bool.isWarehouseTestFeatureEnabled)) {
            txtFocusHelper.setMirrored(false);
        }

        // Configure the layout
        initPreviewSurface(view);
        detectorOutput = new CvDetectorOutputView(getActivity());

        // Inserted at index 0, so the detector output sits beneath the frame's other children.
        previewFrame.addView(detectorOutput, 0);

        qrLayout = view.findViewById(R.id.qr_code_layout);
        qrInstructionView = view.findViewById(R.id.qr_instruction_text_view);
        topImageView = view.findViewById(R.id.qr_top_image_view);
        bottomImageView = view.findViewById(R.id.qr_bottom_image_view);

        //initialize sensor listener
        setSensorListeners();

    }

    /**
     * Runs on the UI thread. It marks the sweet spot, blocks further position reports and stops
     * tracking, then either focuses first or goes straight to the QR or white-screen step. The
     * holdSteady check in each branch lets only the first of the focus callback or the fallback
     * timer proceed.
     */
    private void onDeviceInCorrectPosition() {
        Log.d(TAG, "device in correct position");
        requireActivity().runOnUiThread(() -> {
            if (!sweetSpotDetected) {
                sweetSpotDetected = true;
                HealthEventSender.sendEvent(context, getScreenTestEvent_SweetSpotDetected());
            }

            //store time fiducial was found.
            fiducialFoundTime = System.currentTimeMillis();

            Log.d(TAG, "stop tracking");
            // Setting this makes fiducialHasTarget drop any reports that are still in flight.
            detectingFiducial = true;
            stopTracking();

            try {
                if (camera.getParameters().getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    Log.d(TAG, "device in auto focus");
                    showFocusHelper(); //show the help text
                    view.postInvalidate();

                    //Set the focus area
                    Rect r = new Rect();
                    // Focus areas use the camera's -1000 to 1000 coordinate space; this box spans
                    // from x -200 to 200 and y -100 to 400, weighted at the maximum of 1000.
                    r.set(-200, -100, 200, 400);

                    final ArrayList<Camera.Area> listFocusArea = new ArrayList<>();
                    final Camera.Area areaFocus = new Camera.Area(r, 1000);
                    listFocusArea.add(areaFocus);
                    Camera.Parameters p = camera.getParameters();
                    p.setFocusAreas(listFocusArea);
                    camera.setParameters(p);

                    //Fallback timer in case auto focus doesn't call back
                    Handler timerHandler = new Handler(Looper.getMainLooper());
                    // The 4000 ms countdown is created on the main looper. If autofocus never
                    // calls back, onFinish still moves on.
                    timerHandler.post(() -> new CountDownTimer(4000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            Log.d(TAG, "auto focus timeout");
                            if (!holdSteady) {
                                holdSteady = true;

                                if (isQrCodeEnabled()) {
                                    startQrCodeDetection();
                                } else {
                                    Log.d(TAG, "not auto focus brightnessTimer , white screen");
                                    startWhiteScreenService();
                                }

                            }
                        }
                    }.start());

                    //Let preview load before we auto focus
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Autofocus is requested 500 ms later so the preview can settle; an exception
                    // here leaves the fallback timer to continue the flow.
                    handler.postDelayed(() -> {
                        try {
                            camera.autoFocus((success, focusedCamera) -> {
                                Log.d(TAG, "auto focus callback");
                                if (!holdSteady) {
                                    holdSteady = true;
                                    if (isQrCodeEnabled()) {
                                        startQrCodeDetection();
                                    } else {
                                        Log.d(TAG, "auto focus brightnessTimer , white screen");
                                        startWhiteScreenService();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 500);
                } else {
                    // A non-auto focus mode skips focusing and continues at once.
                    Log.d(TAG, "device outside auto focus");
                    if (!holdSteady) {
                        holdSteady = true;

                        if (isQrCodeEnabled()) {
                            startQrCodeDetection();
                        } else {
                            Log.d(TAG, "no focus, white screen");
                            startWhiteScreenService();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * If the camera cannot be opened, camera stays null and the method returns; the callers check
     * for that. Otherwise it picks preview and picture sizes for the display, lowers the exposure
     * for tracking, prefers auto focus, copies the preview size to the processor dimensions, and
     * registers this fragment for preview frames.
     */
    private void openPreviewCamera(Camera.CameraInfo camInfo) {
        try {
            camera = Camera.open(getCameraType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (camera == null) {
            return;
        }

        Camera.getCameraInfo(getCameraType(), camInfo);
        Camera.Parameters parameters = camera.getParameters();

        // Set Preview Size
        CameraSizeMatcher csm = new CameraSizeMatcher(parameters.getSupportedPreviewSizes(), CameraSizeMatcher.CameraType.PREVIEW_CAMERA, metrics);
        previewSize = csm.getBestSize();  // this will get the best candidate size for camera preview
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        // Set Picture Size
        CameraSizeMatcher picsm = new CameraSizeMatcher(parameters.getSupportedPictureSizes(), CameraSizeMatcher.CameraType.PICTURE_CAMERA, metrics);
        Camera.Size pictureSize = picsm.getBestSize(); //this will get us the best size for camera picture
        parameters.setPictureSize(pictureSize.width, pictureSize.height);

        parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
        // The value comes from the camera's minimum compensation: for example, -12 gives -6, and
        // -4 gives -1.
        parameters.setExposureCompensation(getBestCameraTrackingExposureComp());

        //Check for autofocus and set if available
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }

        previewSurfaceView.getHolder().setSizeFromLayout();
        previewSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // fiducialHasTarget divides processor coordinates by these when scaling to the screen.
        processorWidth = previewSize.width;
        processorHeight = previewSize.height;

        camera.setParameters(parameters);
        camera.setPreviewCallback(this);  // this fragment implements PreviewCallback
    }

    /**
     * Each view's tag holds the string the decoder must return for it. Only the top code is
     * visible at first, and the bottom one appears after the top code is read.
     */
    private void renderQrCodes() {
        qrInstructionView.setVisibility(View.GONE);

        topImageView.setTag(random1);
        topImageView.setImageBitmap(bmp1);

        bottomImageView.setTag(random2);
        bottomImageView.setImageBitmap(bmp2);

        topImageView.setVisibility(View.VISIBLE);
        bottomImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Converts display rotation to degrees and combines it with the sensor orientation. A front
     * camera is mirrored: orientation 270 at rotation 0 gives (360 - 270) % 360 = 90. A back
     * camera at orientation 90 and rotation 90 gives (90 - 90 + 360) % 360 = 0.
     */
    private void setCameraDisplayOrientation(Camera.CameraInfo camInfo, Camera camera) {
        int rotation = requireActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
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

        int result;
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (camInfo.orientation + degrees) % 360) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (camInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);

        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(result);
    }

    private void setSensorListeners() {
        sensorEventListener = new SensorEventListener() {
            // The following method is called each time the motions sensors detect that the device has moved and provides new sensor values. Here is used to display a warning message to the user when the device is being moved.
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {

                // Only checked during hold-steady and before any alert. The sum of absolute axis
                // values must stay between 5 and 17: (3, 6, 7) sums to 16 and passes, while (5, 8,
                // 6) sums to 19 and triggers the alert.
                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    //check if we are in holdSteady mode only in that mode show alert
                    if (holdSteady && !userHasMovedDevice) {
                        float xVal = sensorEvent.values[0];
                        float yVal = sensorEvent.values[1];
                        float zVal = sensorEvent.values[2];
                        float sensitivity = 5f;

                        float angleChangeSensitivity = 12f;
                        float currentAngle = Math.abs(xVal) + Math.abs(yVal) + Math.abs(zVal);

                        if (currentAngle > sensitivity + angleChangeSensitivity || currentAngle < sensitivity) {
                            showAlertAsUserMovedDevice();
                        }
                    }
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    // Before hold-steady, each reading overwrites the baseline. Afterwards, any
                    // axis whose scaled change exceeds 25 triggers the alert; for example, a
                    // baseline of 0.40 and a current value of 0.70 give a change of 30.
                    if (!holdSteady) {
                        lastRotationVectorXAxis = Math.abs(sensorEvent.values[0]);
                        lastRotationVectorYAxis = Math.abs(sensorEvent.values[1]);
                        lastRotationVectorZAxis = Math.abs(sensorEvent.values[2]);
                    } else {

                        float currentX = Math.abs(sensorEvent.values[0]);
                        float currentY = Math.abs(sensorEvent.values[1]);
                        float currentZ = Math.abs(sensorEvent.values[2]);

                        float maxVariance = 0.25f;

                        float changeX = Math.abs(currentX - lastRotationVectorXAxis) * 100;
                        float changeY = Math.abs(currentY - lastRotationVectorYAxis) * 100;
                        float changeZ = Math.abs(currentZ - lastRotationVectorZAxis) * 100;

                        if (!userHasMovedDevice && (changeX > maxVariance * 100 || changeY > maxVariance * 100 || changeZ > maxVariance * 100)) {
                            showAlertAsUserMovedDevice();
                        }
                    }
                }
            }

            //not needed
            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };
    }

    /// opens and configures the camera and starts the preview
    private boolean setUpAndConfigureCamera() {
        boolean didOpenCameraSuccessfully = false;
        try {
            hideFocusHelper();
            Camera.getCameraInfo(getCameraType(), cameraInfo);
            openPreviewCamera(cameraInfo);
            initPreviewSurface(view.findViewById(R.id.preview_frame));
            if (camera != null) {
                camera.setPreviewDisplay(previewSurfaceHolder);
                setCameraDisplayOrientation(cameraInfo, camera);
                previewSurfaceHolder.setSizeFromLayout();
                // With the callback added, surfaceCreated can restart the preview when the surface
                // is rebuilt.
                previewSurfaceHolder.addCallback(previewSurfaceHolderCallback);
                camera.startPreview();
            }
            if (camera != null) {
                didOpenCameraSuccessfully = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return didOpenCameraSuccessfully;
    }

    /**
     * Ignored while the QR layout is showing. Otherwise it ends hold-steady, releases the camera
     * and sensors, and offers a non-cancelable dialog whose button hides the QR layout and
     * restarts through the permission check.
     */
    private void showAlertAsUserMovedDevice() {
        if (qrLayout.getVisibility() != View.GONE) return;
        Timber.d("moved device alert shown");
        // Setting this before the dialog stops repeated alerts from the sensor listener and makes
        // the white-screen receiver stop the service.
        userHasMovedDevice = true;
        holdSteady = false;
        resetCameraAndListeners(sensorEventListener);
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setCancelable(false).setTitle(getString(R.string.health_checker__test_incomplete))
                .setMessage(getString(R.string.health_checker__device_was_moved))
                .setPositiveButton(getString(R.string.health_checker__repeat_test),
                        (dialog1, which) -> {
                            qrLayout.setVisibility(View.GONE);
                            checkPermissionGrantedAndStartTest();
                            userHasMovedDevice = false;
                        });
        dialog.show();
    }

    /**
     * This and the other show methods set the shared runnable's status and post it; nothing is
     * posted once the fragment has no activity.
     */
    private void showBeforeDetectingOverlay() {
        weakOverlayRunnable.setStatus(BEFORE_DETECTING);
        if(getActivity() != null)
            getActivity().runOnUiThread(weakOverlayRunnable);
    }

    /**
     * Hides the overlay while the focus help text is up; hideFocusHelper reverses this.
     */
    private void showFocusHelper() {
        requireActivity().runOnUiThread(() -> {
            txtFocusHelper.setVisibility(View.VISIBLE);
            paintCodeOverlay.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * The intro and directional statuses also copy the current mirror flag into the runnable.
     */
    private void showInitialRedBoxInstructionOverlay() {
        weakOverlayRunnable.setStatus(INITIAL_REDBOX_INSTRUCTION);
        weakOverlayRunnable.setMirrored(isUsingMirror());
        if(getActivity() != null)
            getActivity().runOnUiThread(weakOverlayRunnable);
    }

    private void showJustRightOverlay() {
        weakOverlayRunnable.setStatus(JUST_RIGHT);
        weakOverlayRunnable.setMirrored(isUsingMirror());
        if(getActivity() != null)
            getActivity().runOnUiThread(weakOverlayRunnable);
    }

    /**
     * Sets timeOutScreenIsShowing first so fiducialNotFound will not queue another question. The
     * dialog is built on the UI thread but shown only while this test is selected and its activity
     * is alive.
     */
    private void showMoreTimeQuestion() {
        if(getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            timeOutScreenIsShowing = true;
            lastTimeOutQuestion = System.currentTimeMillis();
            if(getContext() == null) return;
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.healthchecker__delay_detected))
                    .setMessage(getString(R.string.healthchecker__continue_to_wait))
                    .setPositiveButton(getString(R.string.common__yes), (dialog1, which) -> {
                        // Agreeing to wait hides the system UI again and restarts the timeout
                        // clock from now.
                        ScreenTestUxHelper.hideSystemUI(getActivity());
                        timeOutScreenIsShowing = false;
                        lastTimeOutQuestion = System.currentTimeMillis();
                        HealthEventSender.sendEvent(context, getScreenTestEvent_TimeExtend());
                        dialog1.dismiss();
                    }).setNegativeButton(getString(R.string.health_checker__skip_test), (dialog12, which) -> {
                        // Skipping either defers to the subclass confirmation or marks every
                        // screen result type as skipped and completes the test.
                        if (context.getResources().getBoolean(R.bool.showConfirmSkipDialog)) {
                            confirmSkipDialog(true);
                        } else {
                            //else we will skip the test and complete for the user and send them on their way
                            HealthEventSender.sendEvent(context, getScreenTestEvent_Skip());

                            // Each screen and LCD result is recorded as skipped before navigation
                            // completes.
                            TestBaseFragment.setResultStateOnSkip(context, TestResultType.DEVICE_SCREEN);
                            TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_CRACK);
                            TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS);
                            TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_VERTICAL_LINES);
                            TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_GHOST_IMAGES);
                            TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN);

                            //also we want to show the system UI/nav bar again
                            ScreenTestUxHelper.showSystemUI(getActivity());

                            dialog12.dismiss();
                            lastTimeOutQuestion = System.currentTimeMillis();
                            timeOutScreenIsShowing = false;

                            getPlayer().nav().complete();
                        }
                    }).setCancelable(false);

            // If user puts app in BG while dialog is about to show, do not display.
            if (isSelected() && getActivity() != null && !getActivity().isFinishing()) {
                //too much delay has been reached. Show dialog to skip to next test.
                HealthEventSender.sendEvent(context, getScreenTestEvent_TimeOutDialogDisplayed());
                // The alert is not dismissible by an outside touch, so the user must choose wait
                // or skip.
                AlertDialog alert = dialog.create();
                alert.setCanceledOnTouchOutside(false);
                alert.show();
                FirebaseColor.applyColorToAlertButtons(alert);
            }
        });
    }

    private void showNoFiducialOverlay() {
        weakOverlayRunnable.setStatus(FIDUCIAL_NOT_FOUND);
        if(getActivity() != null)
            getActivity().runOnUiThread(weakOverlayRunnable);
    }

    private void showTooCloseOverlay() {
        weakOverlayRunnable.setStatus(TOO_CLOSE);
        weakOverlayRunnable.setMirrored(isUsingMirror());
        if(getActivity() != null)
            getActivity().runOnUiThread(weakOverlayRunnable);
    }

    private void showTooFarOverlay() {
        weakOverlayRunnable.setStatus(TOO_FAR);
        weakOverlayRunnable.setMirrored(isUsingMirror());
        if(getActivity() != null)
            getActivity().runOnUiThread(weakOverlayRunnable);
    }

    private void showTooLittleLeanOverlay() {
        weakOverlayRunnable.setStatus(TOO_LITTLE_LEAN);
        weakOverlayRunnable.setMirrored(isUsingMirror());
        if(getActivity() != null)
            getActivity().runOnUiThread(weakOverlayRunnable);
    }

    private void showTooLittleTwistOverlay() {
        weakOverlayRunnable.setStatus(TOO_LITTLE_TWIST);
        weakOverlayRunnable.setMirrored(isUsingMirror());
        if(getActivity() != null)
            getActivity().runOnUiThread(weakOverlayRunnable);
    }

    private void showTooMuchLeanOverlay() {
        weakOverlayRunnable.setStatus(TOO_MUCH_LEAN);
        weakOverlayRunnable.setMirrored(isUsingMirror());
        if(getActivity() != null)
            getActivity().runOnUiThread(weakOverlayRunnable);
    }

    private void showTooMuchTwistOverlay() {
        weakOverlayRunnable.setStatus(TOO_MUCH_TWIST);
        weakOverlayRunnable.setMirrored(isUsingMirror());
        if(getActivity() != null)
            getActivity().runOnUiThread(weakOverlayRunnable);
    }

    /**
     * Resets the per-run flags, shows the toolbar, hides the system UI after 200 ms, then opens
     * the camera. If the camera fails, it returns before registering the sensors or starting the
     * detector. Otherwise sensors run at game rate, a fresh fiducial processor starts, and results
     * are subscribed.
     */
    private void start() {
        new TestStateStorage(context).setScreenTestRan(true);
        detectingFiducial = false;
        userHasMovedDevice = false;
        qrCodesDetected = false;
        holdSteady = false;
        veryFirstFiducialFoundTime = -1;
        sweetSpotDetected = false;
        sweetSpotMaintained = false;
        beforeStart();

        if (getActivity() != null) {
            if (getActivity().findViewById(R.id.toolbar) != null)
                getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }

        //delay maximizing screen
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> ScreenTestUxHelper.hideSystemUI(getActivity()), 200);

        // The RGB canvas is hidden for the whole tracking phase.
        rgbCanvas.setVisibility(View.GONE);

        if (!setUpAndConfigureCamera()) return;
        HealthEventSender.sendEvent(context, getScreenTestEvent_TestStarted());
        sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorEventListener, rotationVector, SensorManager.SENSOR_DELAY_GAME);
        startDetector();
        TestResultBus.subscribeToTestResults(this);

    }

    /**
     * Stops any previous processor, restarts the just-right and timeout clocks, and builds a new
     * processor with this fragment as listener. The processor is initialised only when a camera is
     * open.
     */
    private void startDetector() {
        if (fiducialProcessor != null) {
            fiducialProcessor.stopProcessing();
        }

        //Warning: it's possible for the timers to expire before the very first sweet spot.
        justRightTime = System.currentTimeMillis(); //Start the time we spend in just right counting
        lastTimeOutQuestion = System.currentTimeMillis(); //start the time for the next time out question

        fiducialProcessor = new FiducialProcessor(getFiducialWidthDP(), getCorrectFiducialCode());
        fiducialProcessor.setListener(this);
        fiducialProcessor.setDisplayMetrics(metrics);
        fiducialProcessor.setPreviewDownsample(previewFactor); // set down sample to 1

        if (camera != null) {
            // Clearing both times disarms the five-second fallback in onPreviewFrame for the new
            // processor.
            timeInPreviewFrame = 0;
            timeInFiducialProcessor = 0;
            fiducialProcessor.init(detectorOutput, camera, cameraInfo, cameraInfo.orientation);
        }
    }

    /**
     * Does nothing if the QR layout is already visible. Otherwise, after 100 ms, it hides the
     * toolbar and system UI, shows the QR layout, clears earlier codes, renders the two images,
     * builds a QR-only barcode detector, and starts a 12-second countdown that ticks each second.
     */
    private void startQrCodeDetection() {
        if (qrLayout.getVisibility() != View.VISIBLE) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                try {

                    if (getActivity() != null) {
                        if (getActivity().findViewById(R.id.toolbar) != null)
                            getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
                    }

                    ScreenTestUxHelper.hideSystemUI(getActivity());

                    qrLayout.setVisibility(View.VISIBLE);
                    randomCodes = new ArrayList<>();
                    firstQrDetectedTime = 0;
                    renderQrCodes();

                    barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.QR_CODE).build();

                    new CountDownTimer(12000, 1000) {
                        @Override
                        public void onTick(long l) {
                            Timber.d("onTick");
                            // Once fewer than 6000 ms remain and no code has been read, the
                            // countdown ends early.
                            if (l < 6000 && randomCodes.size() == 0) {
                                Log.d("brightnessTimer", "no qr detected");
                                onFinish();
                            }

                            // Once the first code is read, the second must come within 5000 ms;
                            // the tick after the first read records that time, so later ticks
                            // measure from it.
                            if (firstQrDetectedTime != 0 && System.currentTimeMillis() - firstQrDetectedTime >= 5000) {
                                Log.d("brightnessTimer 1", "" + (System.currentTimeMillis() - firstQrDetectedTime));
                                onFinish();
                            }

                            if (randomCodes.size() == 1 && firstQrDetectedTime == 0) {
                                Log.d("first brightnessTimer", "" + System.currentTimeMillis());
                                firstQrDetectedTime = System.currentTimeMillis();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Calling cancel stops further ticks, so early calls from onTick end
                            // the countdown just as expiry does.
                            Log.d("brightnessTimer", "onFinish");
                            cancel();
                            // Acts only if both codes were not read and the sweet spot was held;
                            // on success, highlightDetectedQRCodes has already started the white
                            // screen.
                            if (!qrCodesDetected && sweetSpotMaintained) {
                                if (isQrCodeAbandoned()) {
                                    qrInstructionView.setVisibility(View.GONE);
                                    sendCameraParamsAndAbortQrDetection();
                                    Log.d(TAG, "onFinish , white screen");
                                    startWhiteScreenService();

                                } else {
                                    randomCodes = new ArrayList<>();
                                    firstQrDetectedTime = 0;
                                    showQRErrorAlert();
                                }
                            }
                        }
                    }.start();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }, 100);
        }
    }

    /**
     * Hides the toolbar and system UI, registers the ready receiver before starting WhiteService
     * so its broadcast is not missed, and drops camera exposure for the photo. On Android O and
     * later the service is started as a foreground service.
     */
    private void startWhiteScreenService() {
        if (getActivity() != null) {
            if (getActivity().findViewById(R.id.toolbar) != null)
                getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        }

        //delay maximizing screen
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> ScreenTestUxHelper.hideSystemUI(getActivity()), 100);

        Log.d("service call made", "service call made");

        try {
            // The 0.6 brightness and the mirror flag travel to the service as intent extras.
            float maxBright = getBestPhotoScreenBrightness();
            int exposure = getBestCameraPhotoExposureComp();

            LocalBroadcastManager.getInstance(context.getApplicationContext())
                    .registerReceiver(whiteScreenShowingMessage, new IntentFilter("WHITE_SERVICE_IS_READY"));

            Intent intent = new Intent(context, WhiteService.class);
            intent.putExtra("Mirrored", isUsingMirror());
            intent.putExtra("ScreenBrightness", maxBright);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setExposureCompensation(exposure);
            camera.setParameters(parameters);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the processor's running flag before stopping it; the processor object remains, unlike
     * in onPause.
     */
    private void stopTracking() {
        if (fiducialProcessor != null) {
            fiducialProcessor.running = false; // stop the tracking state
            fiducialProcessor.stopProcessing();
        }
    }

    /**
     * Brightness passed to WhiteService and applied just before the photo.
     */
    private float getBestPhotoScreenBrightness() {
        return .6f;
    }

    /**
     * Brightness applied while tracking, from onResume and selected.
     */
    private float getBestTrackingScreenBrightness() {
        return .8f;
    }

    /**
     * Uses a quarter of the minimum compensation, with -4 special-cased to -1. For example, -12
     * gives -3, and -6 truncates to -1. Any runtime failure, including a null camera, gives 0.
     */
    private int getBestCameraPhotoExposureComp() {
        /*make it as low as possible for white*/
        int minValue = -1;

        try {
            if (camera.getParameters().getMinExposureCompensation() == -4) {
                minValue = -1;
            } else {
                minValue = camera.getParameters().getMinExposureCompensation() / 4;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            minValue = 0;
        }

        return minValue;
    }

    /**
     * Uses half of the minimum compensation, with -4 special-cased to -1 instead of -2. For
     * example, -12 gives -6, and -3 truncates to -1. A null camera or a failure gives 0.
     */
    private int getBestCameraTrackingExposureComp() {
        int minValue;

        if (camera == null || camera.getParameters() == null) {
            minValue = 0;
        } else {
            try {
                if (camera.getParameters().getMinExposureCompensation() == -4) {
                    minValue = -1;
                } else {
                    minValue = camera.getParameters().getMinExposureCompensation() / 2;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                minValue = 0;
            }
        }

        return minValue;
    }

    /**
     * Unregisters the receiver first so a repeated ready broadcast cannot take a second picture.
     * The fragment serves as both shutter callback and JPEG callback, so onShutter and then
     * onPictureTaken follow.
     */
    private void takePhoto() {
        try {
            Log.d(TAG, "takephoto()");

            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(whiteScreenShowingMessage);

            ScreenTestUxHelper.adjustScreenBrightness(getActivity(), getBestPhotoScreenBrightness());

            if (requireActivity().findViewById(R.id.toolbar) != null)
                requireActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
            HealthEventSender.sendEvent(context, getScreenTestEvent_PhotoTaken());

            camera.takePicture(this, null, this); // the result is handled in onPictureTaken
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the device was moved before the white screen was ready; it drops the receiver
     * and halts tracking, and the movement dialog handles the restart.
     */
    private void userMovedBeforePicture() {
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(whiteScreenShowingMessage);
            stopTracking();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    ////Life cycle code
    //////////////////////////////////////////////////////////////////////////////////////////
    public void checkPermissionGrantedAndStartTest() {
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            start();
        } else {
            snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CAMERA);
            if (snackbar == null) {
                getPlayer().nav().cancel();
            } else {
                snackbar.getView().setOnClickListener(view -> {
                    snackbar.dismiss();
                    getPlayer().nav().cancel();
                });
            }

        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    ////Fiducial Interface Methods
    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void fiducialFoundButNotDeviceCoordinates(long loggedTime) {
        // Stored for the fallback in onPreviewFrame, which compares it with
        // System.currentTimeMillis, so both must use the same time base.
        timeInFiducialProcessor = loggedTime;
    }

    @Override
    public void fiducialHasDeviceLocation(Point2D_F32[] devicePoints, Point2D_F32 target) {
        isDeviceCoordinatesFound = true;
        System.arraycopy(devicePoints, 0, devicePixels, 0, devicePoints.length);
        targetCenter = target;
    }

    //Receives the coordinates from FiducialProcessor and converts them to screen display coordinates, then finds the PositionStatusEnum and shows the appropriate overlay.
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void fiducialHasTarget(Point2D_F32[] points, Point2D_F32 center) {
        // Synchronising on the fragment keeps one report's conversion and status handling from
        // interleaving with another's.
        synchronized (this) {
            if (!detectingFiducial) {
                diameter = getDiameter();

                displayHeight = metrics.heightPixels; //finds the height of device screen (height is the longer side of a phone)
                displayWidth = metrics.widthPixels; //finds the width of the device screen

                // Convert to pixels
                for (GeoTuple2D_F32 p : points) {
                    // Both axes scale by display width and modify the caller's points in place.
                    // With a width of 1080, a processor width of 1920 and x of 960, x becomes 540;
                    // with a processor height of 1080, y of 540 stays 540.
                    p.x = (float) (displayWidth / processorWidth * p.x); //set the x coordinate to the percent of the screen it represents as a multiple of the display width
                    p.y = (float) (displayWidth / processorHeight * p.y); //set the y coordinate to the percent of the screen it represents as a multiple of the display width
                }

                //convert to pixels
                center.x = (float) (displayWidth / processorWidth * center.x);
                center.y = (float) (displayWidth / processorHeight * center.y);

                // A report with any corner on or past the top or left edge is dropped, and the
                // overlay stays unchanged.
                if (points[0].x <= 0 || points[0].y <= 0 || points[1].x <= 0 || points[1].y <= 0 || points[2].x <= 0 || points[2].y <= 0 || points[3].x <= 0 || points[3].y <= 0) {
                    return;
                }

                PositionStatusEnum currentDevicePosition = determineDevicePosition(points, center);
                //The initial instruction is shown for a while...so let's get the current millis and check versus when we started
                long timeNow = System.currentTimeMillis();
                if (veryFirstFiducialFoundTime == -1) {
                    veryFirstFiducialFoundTime = timeNow;
                    //log target located
                    HealthEventSender.sendEvent(context, getScreenTestEvent_TargetLocated());
                }

                //If we've looked for the fiducial for less than 3 seconds (INTRO_MESSAGE_WAIT_TIME) and we're not on the right track,
                //then let's reset to show the initial instruction.  Otherwise we'll show the state that we're in.
                if (timeNow - veryFirstFiducialFoundTime < INTRO_MESSAGE_WAIT_TIME && currentDevicePosition != JUST_RIGHT && currentDevicePosition != FIDUCIAL_NOT_FOUND) {
                    currentDevicePosition = INITIAL_REDBOX_INSTRUCTION;
                }

                Log.d(TAG, "currentDevicePosition" + currentDevicePosition);
                switch (currentDevicePosition) {
                    case TOO_CLOSE:
                        fiducialFoundTime = timeNow;
                        justRightTime = timeNow;
                        showTooCloseOverlay();
                        break;
                    case TOO_FAR:
                        fiducialFoundTime = timeNow;
                        justRightTime = timeNow;
                        showTooFarOverlay();
                        break;
                    case TOO_LITTLE_LEAN:
                        fiducialFoundTime = timeNow;
                        justRightTime = timeNow;
                        showTooLittleLeanOverlay();
                        break;
                    case TOO_MUCH_LEAN:
                        fiducialFoundTime = timeNow;
                        justRightTime = timeNow;
                        showTooMuchLeanOverlay();
                        break;
                    case TOO_LITTLE_TWIST:
                        fiducialFoundTime = timeNow;
                        justRightTime = timeNow;
                        showTooLittleTwistOverlay();
                        break;
                    case TOO_MUCH_TWIST:
                        fiducialFoundTime = timeNow;
                        justRightTime = timeNow;
                        showTooMuchTwistOverlay();
                        break;
                    case FIDUCIAL_NOT_FOUND:
                        justRightTime = timeNow;
                        showNoFiducialOverlay();
                        break;
                    case JUST_RIGHT:
                        // JUST_RIGHT reports are ignored while the timeout dialog is up.
                        if (!timeOutScreenIsShowing) {
                            sweetSpotTime = System.currentTimeMillis();
                            showJustRightOverlay();
                            if (!sweetSpotMaintained) {
                                Handler timerHandler = new Handler(Looper.getMainLooper());
                                // Each JUST_RIGHT report before sweetSpotMaintained is set starts
                                // its own 2000 ms countdown on the main looper. Every countdown
                                // that finishes calls onDeviceInCorrectPosition, whose
                                // sweetSpotDetected and holdSteady checks keep the event and the
                                // capture step to a single run.
                                timerHandler.post(() -> new CountDownTimer(JUST_RIGHT_MILLISECOND_MINIMUM, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        if(!sweetSpotMaintained) {
                                            sweetSpotMaintained = true;
                                            HealthEventSender.sendEvent(context, getScreenTestEvent_SweetSpotMaintained());
                                        }
                                        onDeviceInCorrectPosition();
                                    }
                                }.start());
                            }
                        }
                         break;
                    case INITIAL_REDBOX_INSTRUCTION:
                        fiducialFoundTime = timeNow;
                        justRightTime = timeNow;
                        showInitialRedBoxInstructionOverlay();
                        break;
                    case BEFORE_DETECTING:
                        fiducialFoundTime = timeNow;
                        justRightTime = timeNow;
                        showBeforeDetectingOverlay();
                        break;
                }
            }
        }
    }

    @Override
    public void fiducialNotFound() {
        long timeNow = System.currentTimeMillis(); //to keep us more accurate
        //Don't reset while the device coordinates are found and the sweet spot was seen less than 6s ago.
        if (!isDeviceCoordinatesFound || sweetSpotTime == 0 || timeNow - sweetSpotTime >= 6000) { //the 6s will give us a little headroom
            justRightTime = System.currentTimeMillis(); //Since we've lost the sweet spot, we're resetting the time we've been in sweet spot

            //this is just a failsafe keep us from freezing up
            sweetSpotTime = 0;
            showNoFiducialOverlay();
        }

        //Timeout messaging, skipped when the warehouse feature is enabled
        if (!context.getResources().getBoolean(R.bool.isWarehouseTestFeatureEnabled)) {
          /*let's find out how long it's been since we've had a sweet spot and show the question if needed*/
            if (timeNow - fiducialFoundTime > TEST_TIMEOUT_TIME && timeNow - lastTimeOutQuestion > TEST_TIMEOUT_TIME) {
                lastTimeOutQuestion = timeNow;
                if (timeOutScreenIsShowing == false) {
                    showMoreTimeQuestion();
                }
            }
        }
    }

    @Override
    public boolean goBack() {
        // Restores the system bars hidden during the test before the default back handling.
        ScreenTestUxHelper.showSystemUI(getActivity());

        return super.goBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Restarts the permission check after returning from the overlay settings screen with this
        // request code.
        if (requestCode == 43434) {// we've come back from settings to check if they've granted the permission to overlay the screen
            checkPermissionGrantedAndStartTest();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the subclass layout; initializeVariables depends on this view.
        view = inflater.inflate(getLayoutResourceId(), container, false);

        Log.d("is activated", "" + Hub.getInstance(context).isActivated());

        //subscribe to test results
        TestResultBus.subscribeToTestResults(this);

        initializeVariables();
        beforeStart();

        if (isQrCodeEnabled()) {
            // QR codes are generated on a background thread so inflation is not held up.
            AsyncTask.execute(this::generateQRCodes);
        }

        //show "Point towards mirror" here
        showBeforeDetectingOverlay();

        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the camera and sensors if onPause has not already done so.
        super.onDestroy();
        resetCameraAndListeners(sensorEventListener);
        Log.d(TAG, "onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the white-screen receiver in case the view goes away before a picture is taken.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(whiteScreenShowingMessage);
        Log.d(TAG, "onDestroyView()");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");

        // Fully tears down and nulls the processor, so startDetector builds a new one on the next
        // start.
        if (fiducialProcessor != null) {
            fiducialProcessor.running = false; // stop the tracking state
            fiducialProcessor.stopProcessing();
            fiducialProcessor.teardown2();
            fiducialProcessor = null;
        }

        // Releases the camera and nulls it, so onResume reopens it.
        resetCameraAndListeners(sensorEventListener);

        if (getActivity() != null)
            ScreenTestUxHelper.restoreScreenBrightness(getActivity());

        // restore the toolbar
        if (getActivity() != null) {

            if (getActivity().findViewById(R.id.toolbar) != null) {
                getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            }
        }

        //delay restoring screen
        Handler handler = new Handler(Looper.getMainLooper());
        // System UI is restored 100 ms later, after the toolbar is shown again.
        handler.postDelayed(() -> ScreenTestUxHelper.showSystemUI(getActivity()), 100);

        // Matches the subscriptions made in onCreateView and start().
        TestResultBus.unsubscribeFromTestResults(this);
    }

    //Scales and stores the taken picture, then moves on to the next test.
    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // Picture is being taken.
        Log.d(TAG, "onPictureTaken()");
        if (requireActivity().findViewById(R.id.toolbar) != null)
            requireActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

        //delay restoring screen
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> ScreenTestUxHelper.showSystemUI(getActivity()), 100);
        // Uses the fragment's camera field, which the later parameter reads and
        // resetCameraAndListeners also rely on.
        this.camera.setPreviewCallback(null);

        if (isQrCodeEnabled()) {
            context.stopService(new Intent(context, WhiteService.class));
        }
        sensorManager.unregisterListener(sensorEventListener, accelerometer);
        sensorManager.unregisterListener(sensorEventListener, rotationVector);
        detectingFiducial = false;
        qrCodesDetected = false;
        sweetSpotMaintained = false;
        randomCodes = new ArrayList<>();
        hideFocusHelper();

        // After the five-second fallback, no device points are available, so the image is stored
        // without them.
        if (isDeviceCoordinatesFound) {
            new ScreenTestImageUploadHelper(context, getTargetDeviceTagCode())
                    .width(this.camera.getParameters().getPictureSize().width)
                    .height(this.camera.getParameters().getPictureSize().height)
                    .scaleFactor(1)
                    .cameraOrientation(cameraInfo.orientation)
                    .images(devicePixels, targetCenter)
                    .mirror(true)
                    .croppingTechnique(ScreenTestImageUploadHelper.CROPPING_FIDUCIAL)
                    .mask(false)
                    .performCanny(false)
                    .scaleAndStoreImage(bytes);

        } else {
            new ScreenTestImageUploadHelper(context, getTargetDeviceTagCode())
                    .width(this.camera.getParameters().getPictureSize().width)
                    .height(this.camera.getParameters().getPictureSize().height)
                    .scaleFactor(1)
                    .cameraOrientation(cameraInfo.orientation)
                    .mirror(true)
                    .croppingTechnique(ScreenTestImageUploadHelper.CROPPING_FIDUCIAL)
                    .mask(false)
                    .performCanny(false)
                    .scaleAndStoreImage(bytes);
        }

        // Without QR, the white screen stays up another 2000 ms before the service stops, the
        // camera is released and the test advances; with QR, both happen at once.
        if (!isQrCodeEnabled()) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                context.stopService(new Intent(context, WhiteService.class));
                resetCameraAndListeners(sensorEventListener);
                //navigate to next test
                getPlayer().nav().goNext();
            }, 2000);
        } else {
            resetCameraAndListeners(sensorEventListener);
            //navigate to next test
            getPlayer().nav().goNext();
        }
    }

    // This SurfaceView's onPreviewFrame method is called each time a frame is shown to the camera.
    // fiducialProcessor then handles looking for and possibly tracking a fiducial
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPreviewFrame(byte[] b, Camera camera) {
        try {
            /*keep sending frames up to the fiducial processor while the sweet spot hasn't been reached*/
            if (!sweetSpotDetected && !sweetSpotMaintained && qrLayout.getVisibility() == View.GONE) {
                timeInPreviewFrame = System.currentTimeMillis();
                //fall back to the sweet spot if the fiducial was found without device coordinates more than 5s ago
                if (timeInFiducialProcessor != 0 && timeInPreviewFrame - timeInFiducialProcessor > 5000) {
                    stopTracking();
                    if (!sweetSpotMaintained)
                        sweetSpotMaintained = true;
                    Timber.v("preview frame after processing");
                    showJustRightOverlay();
                    onDeviceInCorrectPosition();
                    isDeviceCoordinatesFound = false;
                }
            } else if (qrLayout.getVisibility() == View.VISIBLE && isQrCodeEnabled() && !qrCodesDetected && barcodeDetector != null) {
                Camera.Parameters parameters = camera.getParameters();


                int width = parameters.getPreviewSize().width;
                int height = parameters.getPreviewSize().height;

                int format = parameters.getPreviewFormat();
                // The preview bytes are wrapped in the camera's reported format, compressed to
                // JPEG at quality 90 and decoded to a Bitmap, because the vision Frame here is
                // built from a Bitmap.
                YuvImage yuvImage = new YuvImage(b, format, width, height, null);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                yuvImage.compressToJpeg(new Rect(0, 0, width, height), 90, baos);

                byte[] rawImage = baos.toByteArray();


                Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);

                Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                SparseArray<Barcode> barcodes = barcodeDetector.detect(frame);
                Log.d("preview ", " detected codes " + barcodes.size());
                if (barcodes.size() > 0) {

                    // Only the first barcode in a frame is used, and repeats of a code already
                    // read are ignored.
                    String code = barcodes.valueAt(0).displayValue;
                    Log.d("preview ", " barcode value " + code);
                    if (!randomCodes.contains(code)) {
                        randomCodes.add(code);
                        highlightDetectedQRCodes();
                    }
                }
            }

            // Covers frames that arrive before openPreviewCamera has set the preview size.
            if (previewSize == null) {
                int width = camera.getParameters().getPreviewSize().width;
                int height = camera.getParameters().getPreviewSize().height;

                previewSize = camera.new Size(width, height);
            }

            if (fiducialProcessor != null) {
                b = FiducialProcessHelper.rotateYUV420Degree180(b, previewSize.width, previewSize.height);
                fiducialProcessor.convertPreview(b, camera);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Rechecks the permission regardless of which request returned.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //we might have come back from the permission request.
        //we should again check if we have the right permissions
        checkPermissionGrantedAndStartTest();
    }

    @Override
    public void onResume() {
        super.onResume();
        setArrowListeners();
        if (isSelected() && getActivity() != null) {
            ScreenTestUxHelper.adjustScreenBrightness(getActivity(), getBestTrackingScreenBrightness());

            if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
                // the overlay permission is also needed from API 25 on.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) && !Settings.canDrawOverlays(context)) {
                    showAskOverlayDialog();
                    return;
                }
                // Starts only when the camera is closed, so a run already under way is not
                // restarted.
                if (camera == null) start(); // otherwise, we can go and start it
            }

            new TestStateStorage(context).setScreenTestRan(true);
            new TestStateStorage(context).setLcdStarTestRan(true);
            new TestStateStorage(context).setLcdBlackInkSpotTestRan(true);
            new TestStateStorage(context).setLcdPinkTestRan(true);
            new TestStateStorage(context).setLcdGhostImagesTestRan(true);
            new TestStateStorage(context).setLcdPurpleInkStainTestRan(true);
            new TestStateStorage(context).setLcdVerticalLinesTestRan(true);
        }

        if (qrLayout != null) {
            qrLayout.setVisibility(View.GONE);
            qrCodesDetected = false;
        }

        try {
            // reconnect is reached only when setup reported failure yet left a camera open.
            if (camera == null && !setUpAndConfigureCamera()) {
                if (camera != null) camera.reconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (getActivity() == null) return;
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.white_screen, null);
            if (viewGroup.getWindowToken() != null) {
                WindowManager mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);

                params.gravity = Gravity.END | Gravity.TOP;
                mWindowManager.removeViewImmediate(viewGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Right now just plays a beep as picture is taken
     */
    @Override
    public void onShutter() {
        playBeep();
    }

    /**
     * Sensors are unregistered before the camera is released. Afterwards camera is null and the
     * surface callback is removed, so a later surface event cannot use the released camera.
     */
    public void resetCameraAndListeners(SensorEventListener sensorEventListener) {
        //unregister listeners
        sensorManager.unregisterListener(sensorEventListener, accelerometer);
        sensorManager.unregisterListener(sensorEventListener, rotationVector);
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
                previewSurfaceHolder.removeCallback(previewSurfaceHolderCallback);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void selected() {
        super.selected();
        HealthEventSender.sendEvent(this.context, HealthAnalyticsEvent.MIRROR_TEST_STARTED);

        if (!PermissionHelper.hasPermission(this.context, UserPermission.CAMERA)) {
            PermissionHelper.requestPermissions(this.getActivity(), new UserPermission[]{UserPermission.CAMERA});
        } else {
            ScreenTestUxHelper.adjustScreenBrightness(getActivity(), getBestTrackingScreenBrightness());

            if (PermissionHelper.hasPermission(this.context, UserPermission.CAMERA)) {
                // the overlay permission is also needed from API 25 on.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) && !Settings.canDrawOverlays(context)) {
                    showAskOverlayDialog();
                    return;
                }
                start(); // otherwise, we can go and start it
            }

            onResume();
        }
    }

    public void setArrowListeners() {
        // The view must be focusable and focused to receive the key events passed to the
        // accessibility handler.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    @Override
    public void unSelected() {
        super.unSelected();
        Log.d(TAG, "unselected()");
        // Dismisses any permission snackbar left over when leaving the test.
        if (snackbar != null) snackbar.dismiss();
    }

    // Applies the instruction overlay for the current position status
    public final class OverlayRunnable implements Runnable {
        /**
         * Weak references keep the posted runnable from holding the views alive.
         */
        public final WeakReference<ScreenTestOverlayView> overlayViewRef;
        public final WeakReference<IMirrorTextView> textViewRef;
        public PositionStatusEnum status;
        public boolean mirrored;

        public OverlayRunnable(IMirrorTextView searchText, ScreenTestOverlayView overlayView) {
            textViewRef = new WeakReference<>(searchText);
            overlayViewRef = new WeakReference<>(overlayView);
        }

        public void setStatus(PositionStatusEnum status) {
            this.status = status;
        }

        @Override
        public void run() {
            // Returns without change if no status was set or either view has been collected.
            if (status == null) return;

            ScreenTestOverlayView overlayView = overlayViewRef.get();
            IMirrorTextView searchText = textViewRef.get();

            if (overlayView == null || searchText == null) return;

            switch (status) {
                // The red line is shown for every status except JUST_RIGHT; move-back is set only
                // for TOO_CLOSE, and move-forward only for TOO_FAR.
                case INITIAL_REDBOX_INSTRUCTION:
                    overlayView.setIsredline(true);
                    overlayView.setMoveback(false);
                    overlayView.setMoveforward(false);
                    overlayView.invalidate();
                    searchText.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
                    searchText.setTextColor(INSTRUCTION_TEXT_COLOR);
                    searchText.setMirrored(mirrored);
                    searchText.setText(R.string.health_checker__put_device_in_red_box);
                    break;
                case FIDUCIAL_NOT_FOUND:
                // The not-found and pre-detection texts are always shown unmirrored, whatever the
                // stored flag.
                case BEFORE_DETECTING:
                    overlayView.setIsredline(true);
                    overlayView.setMoveback(false);
                    overlayView.setMoveforward(false);
                    overlayView.invalidate();
                    searchText.setText(R.string.health_checker__point_device_at_mirror);
                    searchText.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
                    searchText.setTextColor(INSTRUCTION_TEXT_COLOR);
                    searchText.setMirrored(false);
                    break;
                case TOO_CLOSE:
                    overlayView.setIsredline(true);
                    overlayView.setMoveback(true);
                    overlayView.setMoveforward(false);
                    overlayView.invalidate();
                    searchText.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
                    searchText.setTextColor(INSTRUCTION_TEXT_COLOR);
                    searchText.setMirrored(mirrored);
                    searchText.setText(R.string.health_checker__move_back);
                    break;
                case TOO_FAR:
                    overlayView.setIsredline(true);
                    overlayView.setMoveback(false);
                    overlayView.setMoveforward(true);
                    overlayView.invalidate();
                    searchText.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
                    searchText.setTextColor(INSTRUCTION_TEXT_COLOR);
                    searchText.setMirrored(mirrored);
                    searchText.setText(R.string.health_checker__move_closer);
                    break;
                case JUST_RIGHT:
                    overlayView.setIsredline(false);
                    overlayView.setMoveback(false);
                    overlayView.setMoveforward(false);
                    overlayView.invalidate();
                    searchText.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
                    searchText.setTextColor(INSTRUCTION_TEXT_COLOR);
                    // In warehouse mode, the text keeps the mirror state it already has.
                    if (!getResources().getBoolean(R.bool.isWarehouseTestFeatureEnabled)) {
                        searchText.setMirrored(mirrored);
                    }
                    searchText.setText(R.string.health_checker__steady);
                    break;
                case TOO_LITTLE_LEAN:
                    overlayView.setIsredline(true);
                    overlayView.setMoveback(false);
                    overlayView.setMoveforward(false);
                    overlayView.invalidate();
                    searchText.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
                    searchText.setTextColor(INSTRUCTION_TEXT_COLOR);
                    searchText.setMirrored(mirrored);
                    searchText.setText(R.string.health_checker__lean_forward);
                    break;
                case TOO_MUCH_LEAN:
                    overlayView.setIsredline(true);
                    overlayView.setMoveback(false);
                    overlayView.setMoveforward(false);
                    overlayView.invalidate();
                    searchText.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
                    searchText.setTextColor(INSTRUCTION_TEXT_COLOR);
                    searchText.setMirrored(mirrored);
                    searchText.setText(R.string.health_checker__lean_back);
                    break;
                case TOO_LITTLE_TWIST:
                // Both twist statuses show the same move-back text as TOO_CLOSE, but without the
                // move-back overlay flag.
                case TOO_MUCH_TWIST:
                    overlayView.setIsredline(true);
                    overlayView.setMoveback(false);
                    overlayView.setMoveforward(false);
                    overlayView.invalidate();
                    searchText.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
                    searchText.setTextColor(INSTRUCTION_TEXT_COLOR);
                    searchText.setMirrored(mirrored);
                    searchText.setText(R.string.health_checker__move_back);
                    break;
            }
        }

        public void setMirrored(boolean mirrored) {
            this.mirrored = mirrored;
        }
    }
}
