/*
 * An image view measured square: onMeasure hands the width spec to the parent class for both
 * dimensions, so the height follows the width. E.g. an exact 300-pixel width yields a 300-pixel
 * height, whatever the layout height says.
 */
package com.fenvilix.healthchecker.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareLayout extends AppCompatImageView {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Measure with the width spec in both directions to keep the view square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
