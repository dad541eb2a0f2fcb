/*
 * Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX camera-lifecycle), which no
 * registry here serves. A camera is a device and is not rebuilt: getInstance returns a completed
 * future; binding gives the use cases the platform camera (CameraManager's list) whose lens faces as
 * the selector asks, or none when the phone lacks it, and the camera it returns fails its controls
 * with "no camera". Only the members the app calls are here.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/** Binds camera use cases to a lifecycle; one instance per process. */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<UseCase> bound = new ArrayList<>();
    private Context context;

    private ProcessCameraProvider() {
    }

    /** The provider, in a future that is already complete. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return Futures.immediateFuture(INSTANCE);
    }

    /**
     * Binds the use cases to the selected camera (none when the phone has no such lens) and
     * returns a camera whose controls fail.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
                                  UseCase... useCases) {
        String cameraId = select(cameraSelector);
        for (UseCase useCase : useCases) {
            useCase.bindToCamera(cameraId);
            bound.add(useCase);
        }
        return NoCamera.INSTANCE;
    }

    /** Unbinds every use case bound so far. */
    public void unbindAll() {
        for (UseCase useCase : bound)
            useCase.bindToCamera(null);
        bound.clear();
    }

    /**
     * The id of the first camera in the platform's list whose lens faces as the selector asks (the
     * CameraSelector LENS_FACING_* values are CameraCharacteristics'), or null.
     */
    private String select(CameraSelector cameraSelector) {
        try {
            CameraManager manager = context.getSystemService(CameraManager.class);
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_UNKNOWN
                        || Integer.valueOf(cameraSelector.getLensFacing()).equals(facing))
                    return id;
            }
        } catch (CameraAccessException e) {
            // the camera service refused: no camera
        }
        return null;
    }

    /** The camera handed out by bindToLifecycle: its controls have no device behind them. */
    private static final class NoCamera implements Camera, CameraControl {
        static final NoCamera INSTANCE = new NoCamera();

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
            return Futures.immediateFailedFuture(new OperationCanceledException("no camera"));
        }
    }
}
