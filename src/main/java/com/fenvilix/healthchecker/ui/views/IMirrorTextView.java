package com.fenvilix.healthchecker.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.pelritix.util.screenCrack.MirrorTextView;

/**
 * Instruction text of the mirror screen test, drawn flipped left to right while mirrored so it
 * reads correctly in the mirror: the test engine's {@link MirrorTextView} under the name the
 * health-check layouts use.
 */
public class IMirrorTextView extends MirrorTextView {

    public IMirrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also redraws, so the flip shows at once.
     */
    @Override
    public void setMirrored(boolean isMirrored) {
        super.setMirrored(isMirrored);
        invalidate();
    }
}
