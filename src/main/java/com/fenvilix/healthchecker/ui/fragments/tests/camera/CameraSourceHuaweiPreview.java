/*
 * A ViewGroup that holds one SurfaceView and sizes it to a fixed 640x480 aspect ratio, or 480x640
 * in portrait. The inner SurfaceCallback only tracks whether the surface exists. No camera is
 * started here; the surface is exposed through getmSurfaceView.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class CameraSourceHuaweiPreview
        extends ViewGroup {

    private static final String TAG = "HuaweiCameraPreview";

    private final Context mContext;
    private final SurfaceView mSurfaceView;
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;
    private GraphicOverlay mOverlay;

    public CameraSourceHuaweiPreview( Context context, AttributeSet attrs ) {
        super( context, attrs );

        this.mContext = context;
        this.mStartRequested = false;
        this.mSurfaceAvailable = false;
        this.mSurfaceView = new SurfaceView( context );
        this.mSurfaceView.getHolder().addCallback( new SurfaceCallback() );
        this.addView( this.mSurfaceView );

    }

    /**
     * Only ORIENTATION_PORTRAIT gives true; landscape and undefined both give false.
     */
    private boolean isPortraitMode() {

        int orientation = this.mContext.getResources().getConfiguration().orientation;
        if( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            return false;
        }

        if( orientation != Configuration.ORIENTATION_PORTRAIT ) return false;

        return true;
    }

    /**
     * Fits the child to the view width, or to the view height if the result would be too tall. For
     * example, a 1080x1920 portrait view gives a 480x640 preview and a child height of
     * 1080/480*640 = 1440, which fits. A 1080x1200 view caps the height at 1200, and the width
     * becomes 1200/640*480 = 900.
     */
    @Override
    public void onLayout(
            boolean changed,
            int left,
            int top,
            int right,
            int bottom ) {

        boolean isPortraitMode = this.isPortraitMode();
        int previewWidth = 640;
        int previewHeight = 480;
        if( isPortraitMode ) {
            int swap = previewWidth;
            previewWidth = previewHeight;
            previewHeight = swap;
        }

        int viewWidth = (right - left);
        int viewHeight = (bottom - top);

        int childWidth = viewWidth;
        int childHeight = (int) (viewWidth / (float) previewWidth * (float) previewHeight);
        if( childHeight > viewHeight ) {

            childHeight = viewHeight;
            childWidth = (int) (viewHeight / (float) previewHeight * (float) previewWidth);
        }

        // Each child is placed at the top-left corner with no centering, so any space left over
        // sits to the right or below.
        for( int i = 0; i < this.getChildCount(); ++i ) {

            getChildAt( i ).layout( 0, 0, childWidth, childHeight );
        }
    }

    public SurfaceView getmSurfaceView() {
        return mSurfaceView;
    }


    public class SurfaceCallback
            implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated( SurfaceHolder surface ) {

            // Set here and cleared in surfaceDestroyed; surfaceChanged ignores size changes.
            CameraSourceHuaweiPreview.this.mSurfaceAvailable = true;
        }

        @Override
        public void surfaceDestroyed( SurfaceHolder surface ) {

            CameraSourceHuaweiPreview.this.mSurfaceAvailable = false;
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
