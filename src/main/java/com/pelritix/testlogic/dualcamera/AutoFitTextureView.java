package com.pelritix.testlogic.dualcamera;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The view finder the dual and multi camera tests draw a camera preview into: the aspect-ratio
 * keeping TextureView of com.pelritix.testlogic.ui under the name those tests and their layouts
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
