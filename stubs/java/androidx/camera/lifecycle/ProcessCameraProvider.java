/*
 * Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX camera-lifecycle), which no
 * registry here serves. A camera is a device and is not rebuilt: getInstance returns a completed
 * future, binding does nothing, and the camera it returns fails its controls with "no camera".
 * Only the members the app calls are here.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/** Binds camera use cases to a lifecycle; one instance per process. */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    /** The provider, in a future that is already complete. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /** Binds nothing, as there is no camera, and returns a camera whose controls fail. */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
                                  UseCase... useCases) {
        return NoCamera.INSTANCE;
    }

    /** Nothing is bound, so there is nothing to release. */
    public void unbindAll() {
    }

    /** The camera handed out by bindToLifecycle: there is no device behind it. */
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
