/*
 * Draws its text flipped left to right while isMirrored is true, which is the default. It does
 * this by mirroring the canvas before the superclass paints.
 */
package com.pelritix.util.screenCrack;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MirrorTextView extends AppCompatTextView {
    public boolean isMirrored = true;

    public MirrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Only the flag is stored and no redraw is requested, so a change shows at the next draw.
     */
    public void setMirrored(boolean isMirrored)
    {
        this.isMirrored = isMirrored;
    }


    @Override
    public void onDraw(Canvas canvas) {
        if(isMirrored) {

            // flip horizontally around the view's vertical center
            canvas.translate(getWidth(), 0);
            canvas.scale(-1, 1);

            super.onDraw(canvas);
        }else
        {
            super.onDraw(canvas);
        }
    }
}
