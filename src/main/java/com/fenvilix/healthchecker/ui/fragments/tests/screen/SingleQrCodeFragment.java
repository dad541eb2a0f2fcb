/*
 * Runs a screen test that shows two code images one after the other and checks, through the
 * front-camera preview and a QR/Data Matrix detector, that both are read in order. selected()
 * resets flags and finds views, then calls onResume(), which shows the top image, installs the key
 * listener and, through checkCameraPermission(), opens the camera, builds a fresh detector and
 * starts a 10-second window. Each preview frame reaches onPreviewFrame(), which decodes codes and
 * records new values; highlightDetectedQRCode() on the main thread moves to the bottom image after
 * the first match and advances the player after the second. If the window ends first, an alert
 * offers retry or, where enabled, skip. unSelected() and onPause() release the camera.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.ui.views.SquareLayout;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import jaltaria.tracking.HealthEventSender;

public class SingleQrCodeFragment extends TestBaseFragment implements Camera.PreviewCallback {

    private final String TAG = "Default";
    private View view;
    private SquareLayout topHighlightLayout;
    private SquareLayout bottomHighlightLayout;
    private SurfaceView singleQrFrgSurfaceView;
    private SurfaceHolder previewSurfaceHolder;
    private DisplayMetrics displayMetrics;
    private BarcodeDetector barcodeDetector;
    /**
     * Becomes true only when both codes have matched; it stops frame processing and the timeout
     * check.
     */
    private boolean isQRDetected = false;
    /**
     * Start of the current 10-second detection window in milliseconds; while it is 0 the timeout
     * never fires.
     */
    private long qrDetectionTime = 0;
    /**
     * Distinct decoded values in the order first seen; index 0 is compared with the top tag and
     * index 1 with the bottom tag.
     */
    private ArrayList<String> detectedCodes;
    private SurfaceHolder.Callback qrPreviewSurfaceHolderCallback;
    private Snackbar snackbar;
    /**
     * Stops the timeout alert from being shown again on every later frame.
     */
    private boolean isQrAlertShown = false;
    /**
     * Filled in place by Camera.getCameraInfo during camera selection.
     */
    protected Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    protected Camera camera;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_qr_code, container, false);
        return view;
    }

    @Override
    public void selected() {
        super.selected();
        // set up and configure camera
        initializeViews();
        // onResume() is called directly so rendering, the key listener and camera setup run on
        // every selection; it does nothing unless isSelected() is already true.
        onResume();
        // The answer arrives in onRequestPermissionsResult, which rechecks and opens the camera if
        // granted.
        if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
        }
    }

    @Override
    public void unSelected() {
        super.unSelected();

        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Releasing here frees the camera for other steps as soon as this one is left.
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The lifecycle onResume also fires while the step is not selected; setup is skipped then.
        if (!isSelected()) return;

        Log.d(TAG, "onResume()");

        renderQrCodes();
        setArrowListeners();
        checkCameraPermission();
    }

    public void setArrowListeners() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener((view, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    private boolean isQrCodeEnabled() {
        return context.getResources().getBoolean(R.bool.isQRFeatureEnabled);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkPermissionGranted();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code triggers a permission recheck; any other result is ignored.
        if (requestCode == 43434) {
            checkPermissionGranted();
        }
    }

    private void checkCameraPermission() {
        if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            snackbar = PermissionHelper.permissionSnackBar(requireActivity(), context.getString(R.string.common__permission_camera), UserPermission.builder().add(UserPermission.CAMERA).build());
        }
        // The screen is kept on for the test so the displayed code stays visible to the camera.
        getPlayer().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) setUpAndConfigureCamera();
        // A new list, a new detector and a new start time are set on each call, so every resume
        // restarts detection from the top code.
        detectedCodes = new ArrayList<>();
        // The previous detector is released before being replaced.
        if (barcodeDetector != null) barcodeDetector.release();
        barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.QR_CODE | Barcode.DATA_MATRIX).build();
        qrDetectionTime = System.currentTimeMillis();
    }

    @SuppressLint("MissingPermission")
    private void checkPermissionGranted() {
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            setUpAndConfigureCamera();
            if (barcodeDetector != null) barcodeDetector.release();
            barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.QR_CODE | Barcode.DATA_MATRIX).build();
        } else {
            // If no snackbar is returned, the player is shut down rather than left without a
            // camera.
            snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CAMERA);

            if (snackbar == null) {
                getPlayer().nav().shutDown();
            }
        }
    }

    private void renderQrCodes() {
        // The tags hold the values that highlightDetectedQRCode compares with decoded strings;
        // only the top image is visible at the start.
        topHighlightLayout.setTag(random1);
        bottomHighlightLayout.setTag(random2);
        topHighlightLayout.setImageBitmap(bmp1);
        bottomHighlightLayout.setImageBitmap(bmp2);
        topHighlightLayout.setVisibility(View.VISIBLE);
        bottomHighlightLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns whether a camera was opened; the preview starts right away and the surface callback
     * restarts it once the surface is created.
     */
    private boolean setUpAndConfigureCamera() {
        try {
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo);
            openPreviewCamera(cameraInfo);
            initPreviewSurface();

            if (camera != null) {
                camera.setPreviewDisplay(previewSurfaceHolder);
                previewSurfaceHolder.addCallback(qrPreviewSurfaceHolderCallback);
                camera.startPreview();
            }
            return camera != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns -1 when the minimum compensation is -4, otherwise half the minimum with truncation
     * toward zero: a minimum of -12 gives -6, -3 gives -1, and 0 gives 0.
     */
    private int getBestCameraTrackingExposureComp() {
        if (camera != null && camera.getParameters() != null) {
            int bestExposure = 0;
            try {
                if (camera.getParameters().getMinExposureCompensation() == -4) {
                    bestExposure = -1;
                } else {
                    bestExposure = (camera.getParameters().getMinExposureCompensation() / 2);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return bestExposure;
        }
        return 0;
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared first so no frame reaches onPreviewFrame during
            // release; nulling the field makes later calls no-ops.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Uses the first front-facing camera; if none is found, the value of CAMERA_FACING_FRONT
     * itself is used as the camera id.
     */
    private void openPreviewCamera(Camera.CameraInfo cameraInfo) {
        releaseCamera();
        int frontId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontId = i;
                break;
            }
        }
        try {
            this.camera = Camera.open(frontId);
        } catch (Exception ex) {
            ex.printStackTrace();
            // If opening fails, the step is completed and the method returns without configuring
            // anything.
            getPlayer().nav().complete();
        }
        if (this.camera == null) return;
        Camera.getCameraInfo(frontId, cameraInfo);
        Camera.Parameters cameraParameters = this.camera.getParameters();

        // The preview and picture sizes are picked from the supported lists using the display
        // metrics, which initializeViews() must set first.
        CameraSizeMatcher previewCameraSizeMatcher = new CameraSizeMatcher(cameraParameters.getSupportedPreviewSizes(), CameraSizeMatcher.CameraType.PREVIEW_CAMERA, displayMetrics);
        Camera.Size previewCameraSize = previewCameraSizeMatcher.getBestSize();
        cameraParameters.setPreviewSize(previewCameraSize.width, previewCameraSize.height);

        CameraSizeMatcher pictureCameraSizeMatcher = new CameraSizeMatcher(cameraParameters.getSupportedPictureSizes(), CameraSizeMatcher.CameraType.PICTURE_CAMERA, displayMetrics);
        Camera.Size pictureCameraSize = pictureCameraSizeMatcher.getBestSize();
        cameraParameters.setPictureSize(pictureCameraSize.width, pictureCameraSize.height);

        cameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
        cameraParameters.setExposureCompensation(getBestCameraTrackingExposureComp());

        // Auto focus is preferred, then fixed; if neither is supported the camera's default focus
        // mode stays.
        if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }
        singleQrFrgSurfaceView.getHolder().setSizeFromLayout();
        singleQrFrgSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        camera.setParameters(cameraParameters);
        // Registering this fragment as the preview callback starts frame delivery to
        // onPreviewFrame.
        camera.setPreviewCallback(this);
    }

    private void initPreviewSurface() {
        previewSurfaceHolder = singleQrFrgSurfaceView.getHolder();
        // The nested try lets startPreview run even when setPreviewDisplay throws.
        qrPreviewSurfaceHolderCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    Log.d("camera1 created", "Camera1 surface created");
                    try {
                        camera.setPreviewDisplay(holder);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    camera.startPreview();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d("camera1 changed", "Camera1 surface changed");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d("camera1 destroyed", "Camera1 surface destroyed");
            }
        };
    }

    private void showQRErrorAlert() {
        // Called from the preview callback, so the dialog work is posted to the UI thread.
        getActivity().runOnUiThread(() -> {
            //To remove camera live stream display, while showing alert
            singleQrFrgSurfaceView.getHolder().removeCallback(qrPreviewSurfaceHolderCallback);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.health_checker__centered_qr_not_detected_alert_title)).setMessage(getString(R.string.health_checker__multiple_qr_not_detected)).setPositiveButton(getString(R.string.common__retry), (dialogInterface, i) -> {
                isQrAlertShown = false;
                isQRDetected = false;
                dialogInterface.dismiss();

                // Retry goes back one step instead of restarting detection in place.
                getPlayer().nav().goBack();
            });

            if (getResources().getBoolean(R.bool.showSkipButtonInTests)) {
                alertDialogBuilder.setNegativeButton(getString(R.string.health_checker__skip_test), (dialog, i) -> {
                    HealthEventSender.sendEvent(context, HealthAnalyticsEvent.MIRROR_SKIP);

                    // mark the test result as skipped
                    setResultStateOnSkip(context, TestResultType.DEVICE_SCREEN);

                    isQrAlertShown = false;
                    isQRDetected = false;
                    dialog.dismiss();

                    getPlayer().nav().complete();
                });
            }

            alertDialogBuilder.setCancelable(false);
            // The dialog is only shown while the step is selected and the activity is still alive.
            if (isSelected() && getActivity() != null && !getActivity().isFinishing()) {
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

                FirebaseColor.applyColorToAlertButtons(alertDialog);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The surface callback is removed before release so a surface recreation cannot restart
        // preview on a released camera.
        if (previewSurfaceHolder != null && qrPreviewSurfaceHolderCallback != null)
            previewSurfaceHolder.removeCallback(qrPreviewSurfaceHolderCallback);
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // Example: with the window started at T and no full detection, a frame at T+10001 ms
            // shows the alert once; because this condition stays true, later frames skip detection
            // until the window is reset.
            if (qrDetectionTime != 0 && !isQRDetected && (System.currentTimeMillis() - qrDetectionTime) > 10000) {
                if (!isQrAlertShown) {
                    showQRErrorAlert();
                    isQrAlertShown = true;

                    if (previewSurfaceHolder != null && qrPreviewSurfaceHolderCallback != null)
                        previewSurfaceHolder.removeCallback(qrPreviewSurfaceHolderCallback);
                }
            } else {
                if (!isQRDetected) {
                    Camera.Parameters parameters = camera.getParameters();
                    int width = parameters.getPreviewSize().width;
                    int height = parameters.getPreviewSize().height;
                    // The preview bytes are compressed to a JPEG at quality 90 over the full frame
                    // and decoded back, because the Frame is built from a Bitmap.
                    YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    yuv.compressToJpeg(new Rect(0, 0, width, height), 90, out);
                    byte[] bytes = out.toByteArray();
                    final Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Frame frame = new Frame.Builder().setBitmap(bmp).build();
                    SparseArray<Barcode> barcodes = barcodeDetector.detect(frame);
                    if (barcodes.size() > 0) {
                        // Only the first barcode found in a frame is considered.
                        String qrCodeString = barcodes.valueAt(0).displayValue;
                        // A code seen in many frames is recorded once, so the list grows only on
                        // new values.
                        if (!detectedCodes.contains(qrCodeString)) {
                            detectedCodes.add(qrCodeString);
                            highlightDetectedQRCode();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void highlightDetectedQRCode() {
        // Views can only be changed on the main thread, so the checks are posted to the main
        // looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // After the first distinct value, the bottom image is shown only if it equals the top
            // tag.
            if (detectedCodes.size() == 1) {
                if (topHighlightLayout.getTag().toString().equals(detectedCodes.get(0))) {
                    topHighlightLayout.setVisibility(View.INVISIBLE);
                    bottomHighlightLayout.setVisibility(View.VISIBLE);
                }
            } else if (detectedCodes.size() == 2) {
                // After the second distinct value, the test passes only if it equals the bottom
                // tag; a list with more than two entries matches neither branch.
                if (bottomHighlightLayout.getTag().toString().equals(detectedCodes.get(1))) {
                    playBeep();
                    isQRDetected = true;

                    // Removing the callbacks stops a surface recreation from restarting preview
                    // before the player moves on.
                    previewSurfaceHolder.removeCallback(qrPreviewSurfaceHolderCallback);
                    singleQrFrgSurfaceView.getHolder().removeCallback(qrPreviewSurfaceHolderCallback);

                    getPlayer().nav().goNext();
                }
            }
        });
    }

    private void initializeViews() {
        Log.d(TAG, "initializeViews()");
        // Flags are reset so a new selection starts without a leftover match or alert.
        isQRDetected = false;
        isQrAlertShown = false;
        // Code images are generated only when the QR feature resource flag is on.
        if (isQrCodeEnabled()) {
            generateQRCodes();
        }
        displayMetrics = new DisplayMetrics();
        // Display metrics are read here because openPreviewCamera uses them to choose camera
        // sizes.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        singleQrFrgSurfaceView = view.findViewById(R.id.single_qr_surface_view);
        topHighlightLayout = view.findViewById(R.id.qr_top_linear_layout);
        bottomHighlightLayout = view.findViewById(R.id.qr_bottom_linear_layout);
    }

}
