/*
 * Stand-in for androidx.camera.view.PreviewView (CameraX camera-view), which no registry here
 * serves. A camera is a device and is not rebuilt: this is a plain FrameLayout that no frame ever
 * reaches. Only the members the app calls are here.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

/** View that shows the camera preview. */
public class PreviewView extends FrameLayout {
    private ImplementationMode implementationMode = ImplementationMode.PERFORMANCE;
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The provider a Preview use case draws into this view through. */
    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public ImplementationMode getImplementationMode() {
        return implementationMode;
    }

    public void setImplementationMode(ImplementationMode implementationMode) {
        this.implementationMode = implementationMode;
    }

    /** SurfaceView (PERFORMANCE) or TextureView (COMPATIBLE) drawing. */
    public enum ImplementationMode {
        PERFORMANCE,
        COMPATIBLE
    }
}
