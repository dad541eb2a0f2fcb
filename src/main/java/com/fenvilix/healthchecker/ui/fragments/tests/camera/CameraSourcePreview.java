/*
 * Hosts a SurfaceView for a Play services vision CameraSource and starts the camera only when a
 * start has been requested and the surface exists. start() stores the source and overlay and sets
 * mStartRequested. surfaceCreated and onLayout both call startIfReady, so whichever of these
 * events comes last actually starts the camera. After a start, the overlay gets the preview size
 * turned to the screen orientation and is cleared.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

public class CameraSourcePreview
        extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final Context mContext;
    private final SurfaceView mSurfaceView;
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview( Context context, AttributeSet attrs ) {
        super( context, attrs );

        this.mContext = context;
        this.mStartRequested = false;
        this.mSurfaceAvailable = false;
        this.mSurfaceView = new SurfaceView( context );
        this.mSurfaceView.getHolder().addCallback( new SurfaceCallback() );
        this.addView( this.mSurfaceView );
    }


    /**
     * The overlay is stored before the start, so startIfReady can configure it in the same call.
     */
    public void start( CameraSource cameraSource, GraphicOverlay overlay ) throws IOException {

        this.mOverlay = overlay;

        this.start( cameraSource );
    }


    /**
     * Frees the source and drops the reference. A later stop() or layout then has no source to act
     * on until start() is called again.
     */
    public void release(){

        if( this.mCameraSource != null ) {

            this.mCameraSource.release();
            this.mCameraSource = null;
        }
    }

    /**
     * Halts the source but keeps the reference. mStartRequested is false after a successful start,
     * so a layout pass does not restart it.
     */
    public void stop() {

        if( this.mCameraSource != null ) {

            this.mCameraSource.stop();
        }
    }

    /**
     * A null source stops the current one and then clears the reference without requesting a
     * start. A non-null source replaces the stored one without stopping the old one.
     */
    private void start( CameraSource cameraSource ) throws IOException {

        if( cameraSource == null ) {

            this.stop();
        }

        this.mCameraSource = cameraSource;

        if( this.mCameraSource != null ) {

            this.mStartRequested = true;
            this.startIfReady();
        }
    }

    /**
     * Acts only when both flags are true. mStartRequested is cleared only after a successful
     * start, so a failed start is caught, logged and retried on the next layout pass or surface
     * creation.
     */
    private void startIfReady() throws IOException, SecurityException {

        if( this.mStartRequested && this.mSurfaceAvailable ) {

            try {

                this.mCameraSource.start( this.mSurfaceView.getHolder() );

                if( this.mOverlay != null ) {

                    Size size = this.mCameraSource.getPreviewSize();
                    // The overlay gets the short side first in portrait and the long side first
                    // otherwise; for example, a 640x480 preview in portrait passes 480, 640 and
                    // the facing.
                    int min = Math.min( size.getWidth(), size.getHeight() );
                    int max = Math.max( size.getWidth(), size.getHeight() );
                    if( this.isPortraitMode() ) {
                        this.mOverlay.setCameraInfo( min, max, this.mCameraSource.getCameraFacing() );
                    }
                    else {
                        this.mOverlay.setCameraInfo( max, min, this.mCameraSource.getCameraFacing() );
                    }

                    this.mOverlay.clear();
                }

                this.mStartRequested = false;
            }
            catch( Exception e ) {

                Log.e( TAG, "Could not start() on Camera source: " + e.getMessage() );
            }
        }
    }

    private boolean isPortraitMode() {

        int orientation = this.mContext.getResources().getConfiguration().orientation;
        if( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            return false;
        }

        // Undefined orientation falls through to false and is logged at debug level.
        if( orientation == Configuration.ORIENTATION_PORTRAIT ) return true;

        Log.d( TAG, "isPortraitMode returning false by default" );

        return false;
    }

    @Override
    public void onLayout(
            boolean changed,
            int left,
            int top,
            int right,
            int bottom ) {

        // Uses 320x240 until the source reports a preview size; before a start, the source may
        // report none.
        CameraSource cs = this.mCameraSource;
        Size size;
        int previewWidth = 320;
        int previewHeight = 240;
        if( cs != null && (size = cs.getPreviewSize()) != null ) {
            previewWidth = size.getWidth();
            previewHeight = size.getHeight();
        }

        boolean isPortraitMode = this.isPortraitMode();
        if( isPortraitMode ) {
            int swap = previewWidth;
            previewWidth = previewHeight;
            previewHeight = swap;
        }

        int viewWidth = (right - left);
        int viewHeight = (bottom - top);

        int childWidth = viewWidth;
        // Same fit rule as the Huawei preview. For example, a 640x480 preview in a 1080x1920
        // portrait view swaps to 480x640 and gives 1080x1440, which is placed at the top-left.
        int childHeight = (int) (viewWidth / (float) previewWidth * (float) previewHeight);
        if( childHeight > viewHeight ) {

            childHeight = viewHeight;
            childWidth = (int) (viewHeight / (float) previewHeight * (float) previewWidth);
        }

        for( int i = 0; i < this.getChildCount(); ++i ) {

            getChildAt( i ).layout( 0, 0, childWidth, childHeight );
        }

        // Each layout pass retries a pending start, which covers a start() made before the view
        // had a size.
        try {

            this.startIfReady();
        }
        catch( IOException e ) {
            Log.e( TAG, "Could not start camera source.", e );
        }
    }

    public SurfaceView getmSurfaceView() {
        return mSurfaceView;
    }


    public class SurfaceCallback
            implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated( SurfaceHolder surface ) {

            // The flag is set before the retry, because startIfReady checks it.
            CameraSourcePreview.this.mSurfaceAvailable = true;

            try {

                CameraSourcePreview.this.startIfReady();
            }
            catch( IOException | SecurityException e ) {
                Log.e( TAG, "Could not start camera source.", e );
            }
        }

        @Override
        public void surfaceDestroyed( SurfaceHolder surface ) {

            // Only the flag is cleared; a running CameraSource is not stopped here.
            CameraSourcePreview.this.mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(
                SurfaceHolder holder,
                int format,
                int width,
                int height ) {

        }
    }
}
