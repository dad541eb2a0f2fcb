/*
 * Runs a manual camera test: it shows a live CameraX preview from the back or front lens, takes
 * one photo when the capture button is tapped, saves it to a file and moves on to the next screen.
 * When the page is selected, setUpCamera picks the file name and a single-thread executor, then
 * posts bindCameraUseCases so that the preview view is attached before its display rotation is
 * read. Binding happens asynchronously, once the camera provider future completes on the main
 * thread. A tap hides the button, creates the output file and calls takePicture. onImageSaved then
 * unbinds the camera and navigates forward, while onError shows the button again so the user can
 * retry.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ManualCameraTest extends TestBaseFragment implements ImageCapture.OnImageSavedCallback {

    /**
     * Argument key holding the camera type read in onCreateView; 0 selects the back lens.
     */
    public static final String KEY_CAMERA_TYPE = "KEY_CAMERA_TYPE";
    static final String MANUAL_BACK_CAMERA_TEST_FILE_NAME = "manual_back_camera.jpg";
    static final String MANUAL_FRONT_CAMERA_TEST_FILE_NAME = "manual_front_camera.jpg";

    /**
     * Static, so the name set by the latest setUpCamera is shared by all instances and is what
     * getFilepath returns.
     */
    private static String fileName;
    /**
     * Thread on which takePicture delivers onImageSaved and onError; a new one is created in each
     * setUpCamera and shut down in closeCamera.
     */
    private ExecutorService cameraExecutor;
    private ImageView imageView_capture;
    private View view;
    private PreviewView viewFinder;
    // 0 selects the back camera, any other value the front camera
    private int cameraType = 0;
    private ProcessCameraProvider cameraProvider;
    private Preview preview = null;
    private ImageCapture imageCapture = null;
    private ImageAnalysis imageAnalysis = null;
    private File outFile;
    private final MediaActionSound shutterSound = new MediaActionSound();
    /**
     * Picks whichever CameraX ratio lies closer to the long-to-short side ratio, with ties going
     * to 4:3. For 1080x1920 the ratio is 1.778, which is 0.444 from 4:3 and 0 from 16:9, so 16:9
     * is chosen; for 1200x1600 it is 1.333, so 4:3 is chosen.
     */
    private int aspectRatio(int width, int height) {
        double previewRatio = (double) max(width, height) / min(width, height);
        double RATIO_4_3_VALUE = 4.0 / 3.0;
        double RATIO_16_9_VALUE = 16.0 / 9.0;
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    @SuppressLint("UnsafeOptInUsageError")
    private void bindCameraUseCases() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels);
            // The view finder's display is only available once the view is attached, which is why
            // setUpCamera posts this method to the view.
            int rotation = viewFinder.getDisplay().getRotation();
            int lensFacing = cameraType == 0 ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity());
            // The listener runs on the main executor and builds the use cases once the provider is
            // available; failures are only logged, which leaves the use cases unbound.
            cameraProviderFuture.addListener(() -> {
                try {
                    cameraProvider = cameraProviderFuture.get();
                    preview = new Preview.Builder().setTargetAspectRatio(screenAspectRatio).setTargetRotation(rotation).build();
                    imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setTargetAspectRatio(screenAspectRatio).setTargetRotation(rotation).build();
                    imageAnalysis = new ImageAnalysis.Builder().setTargetAspectRatio(screenAspectRatio).setTargetRotation(rotation).build();
                    // Removes any earlier bindings before binding the three use cases to this
                    // fragment's lifecycle, so a repeated setUpCamera starts without them.
                    cameraProvider.unbindAll();

                    cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis);
                    // The surface is attached after binding so the preview draws into the view
                    // finder.
                    preview.setSurfaceProvider(viewFinder.getSurfaceProvider());

                } catch (Exception exception) {
                    log("Camera Lens Failed to Open " + exception);
                }
            }, ContextCompat.getMainExecutor(requireContext()));
        } catch (Exception exception) {
            log("cant bind to camera");
        }
    }

    /**
     * Captures the image
     */
    private void captureImage() {
        try {
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(outFile).setMetadata(metadata).build();
            // imageCapture stays null until the provider future has bound the use cases; a tap
            // before that only shows the capture button again.
            if (imageCapture != null) {
                log("capturing the image");
                // The result reaches this fragment's onImageSaved or onError on cameraExecutor,
                // not on the UI thread.
                imageCapture.takePicture(outputFileOptions, cameraExecutor, this);
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                shutterSound.play(MediaActionSound.SHUTTER_CLICK);
            } else {
                imageView_capture.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            log("captureImage catch");
            exception.printStackTrace();
        }
    }

    /**
     * Shuts down the camera executor and unbinds the use cases from the camera provider
     */
    private void closeCamera() {
        try {
            if (cameraExecutor != null) {
                cameraExecutor.shutdown();
            }
            // ProcessCameraProvider.unbindAll must run on the main thread, and closeCamera is
            // reached from onImageSaved on the camera executor.
            requireActivity().runOnUiThread(() -> cameraProvider.unbindAll());
        } catch (Exception exception) {
            log("closeCamera  catch ");
            exception.printStackTrace();
        }
    }

    /**
     * Creates the file the captured image is saved to, then captures the image
     */
    private void createFile() {
        // Relies on the fileName set by setUpCamera, so a capture has to follow a selection of
        // this page.
        outFile = getOutputMediaFile(context, fileName);
        captureImage();
    }

    public static String getFilepath() {
        return fileName;
    }

    /**
     * Appends ".jpg" to the given name and places the file in the directory chosen by
     * getStorageDirectory.
     */
    public static File getOutputMediaFile(Context context, String filename) {
        File mediaStorageDir = getStorageDirectory(context);
        filename = filename + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + filename);
    }

    public static File getStorageDirectory(Context context) {
        // With storage permission the external-directory rules apply; without it the file goes to
        // a Diag folder in the app cache, which is created if missing.
        if (hasPermission(context, UserPermission.STORAGE)) {
            return getStorageExternalDirectory(context);
        }
        File cache = new File(context.getCacheDir(), "Diag");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    public static File getStorageExternalDirectory(Context context) {
        File storage;
        // Use the app cache from Android 10 on, the public pictures directory before
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            storage = new File(context.getCacheDir(), "Diag");
        } else {
            storage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Diag");
        }

        // Create the directory if it is missing
        if (!storage.exists()) {
            storage.mkdirs();
        }

        return storage;
    }

    public static boolean hasPermission(Context context, UserPermission permission) {
        // From Android 10 on, the PHONE permission is reported as held without any check; every
        // other permission is checked against its manifest name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permission == UserPermission.PHONE) {
            return true;
        }

        return ContextCompat.checkSelfPermission(context, permission.getManifestPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    private void log(String input) {
        Log.e("MCameraTest", "MHW " + input);
    }

    private void setUpCamera() {
        // Makes the capture button available so the user can take the photo.
        imageView_capture.setVisibility(View.VISIBLE);

        if (cameraType == 0) {
            fileName = MANUAL_BACK_CAMERA_TEST_FILE_NAME;
        } else {
            fileName = MANUAL_FRONT_CAMERA_TEST_FILE_NAME;
        }
        cameraExecutor = Executors.newSingleThreadExecutor();

        // Posting defers binding until the view finder is attached, so its display can be read.
        viewFinder.post(this::bindCameraUseCases);
    }

    private void showViewResultScreen() {
        closeCamera();
        // Navigation is posted to the UI thread because this runs on the camera executor after the
        // image is saved.
        requireActivity().runOnUiThread(() -> getPlayer().nav().goNext());
    }

    private void wireViews() {
        imageView_capture.setOnClickListener(v -> {
            // Hiding the button stops it from starting a second capture while one is in progress;
            // onError shows it again.
            imageView_capture.setVisibility(View.INVISIBLE);
            createFile();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_manual_camera_test_execution, container, false);
        imageView_capture = view.findViewById(R.id.imageView_capture);
        viewFinder = view.findViewById(R.id.view_finder);
        // getInt returns 0 when the key is missing, which selects the back camera.
        cameraType = getArguments().getInt(KEY_CAMERA_TYPE);

        if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            requireActivity().finish();
            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
        }
        wireViews();
        return view;
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        log("camera image save error " + exception);
        // This callback runs on the camera executor, so the visibility change is posted to the
        // view's thread.
        imageView_capture.post(() -> imageView_capture.setVisibility(View.VISIBLE));
    }

    @Override
    public void onDestroy() {
        // Frees the native resources held by the shutter sound.
        shutterSound.release();
        super.onDestroy();
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
        showViewResultScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        setArrowListeners();
    }

    @Override
    public void selected() {
        super.selected();
        // Reattaches the key listener and then starts the camera each time the page is selected.
        onResume();
        setUpCamera();
    }

    public void setArrowListeners() {
        // Focusing the root view lets its key listener receive events, which are passed to
        // AccessibilityOverride.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }
}
