package com.fenvilix.healthchecker.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TextureView that measures itself to the camera preview's aspect ratio: the test engine's
 * {@link com.pelritix.testlogic.ui.AutoFitTextureView}, under the name the health-check layouts
 * use.
 */
public class AutoFitTextureView extends com.pelritix.testlogic.ui.AutoFitTextureView {

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
