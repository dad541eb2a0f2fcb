/*
 * Image view that carries an AprilTag number read from its XML attributes and exposes it through a
 * getter. The value is read once at inflation and is not changed afterwards.
 */
package com.pelritix.mirrortestv2.layers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.pelritix.R;

public class PercentImageView extends AppCompatImageView {

    private static final String TAG = "PercentImageView";
    /**
     * Stays 0 when the view is built with the context-only constructor, since only the other two
     * constructors read attributes.
     */
    private int aprilTagID;

    public PercentImageView(Context context) {
        super(context);
    }

    public PercentImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setCustomAttributes(context, attrs);
    }

    public PercentImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomAttributes(context, attrs);
    }

    private void setCustomAttributes(Context context, @Nullable AttributeSet attrs) {
        // -1 is the fallback when the attribute is absent, and the TypedArray is recycled in
        // finally so it is released even if reading throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentImageView);

        try {
            aprilTagID = a.getInteger(R.styleable.PercentImageView_aprilTagID, -1);
        } catch (Exception e) {
            Log.e(TAG, "setCustomAttributes " + e.toString());
        } finally {
            a.recycle();
        }
    }

    public int getAprilTagID() {
        return aprilTagID;
    }

}
