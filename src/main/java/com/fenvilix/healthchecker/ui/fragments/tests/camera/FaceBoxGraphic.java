/*
 * Draws a stroked rectangle around the most recent face given to setFace, converting the face's
 * frame coordinates to overlay coordinates with the inherited translate and scale helpers. setFace
 * stores the face and requests a redraw, and draw reads that stored face once. The box is green
 * when the face has more than four landmarks and red otherwise.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.face.Face;

/**
 * Graphic that draws a box around a detected face within an associated graphic overlay view:
 * green when more than four landmarks are found, red otherwise.
 */
public class FaceBoxGraphic extends GraphicOverlay.Graphic
{

    public static final float TEXT_SIZE = 40f;
    public static final float STROKE_WIDTH = 5.0f;

    public final Paint redPaint;
    public final Paint greenPaint;
    /**
     * Written by setFace and read once per draw. It is volatile so that each draw sees the latest
     * face assigned.
     */
    public volatile com.google.android.gms.vision.face.Face face;

    public static final int COLORS[] =
    {
            Color.BLUE,
            Color.CYAN,
            Color.GREEN,
            Color.MAGENTA,
            Color.RED,
            Color.WHITE,
            Color.YELLOW
    };

    /**
     * Static, so one counter is shared by every instance. Each construction advances it by one and
     * wraps after the seven entries in COLORS.
     */
    public static int colorIndex = 0;

    public FaceBoxGraphic(GraphicOverlay overlay, int faceId)
    {
        super(overlay, faceId);
        // Starting from 0, the first graphic takes index 1 (CYAN) and the seventh wraps to index 0
        // (BLUE).
        colorIndex = ( colorIndex + 1 ) % COLORS.length;
        int selectedColor = COLORS[ colorIndex ];

        Paint facePositionPaint = new Paint();
        facePositionPaint.setColor(selectedColor);

        Paint idPaint = new Paint();
        idPaint.setColor(selectedColor);
        idPaint.setTextSize(TEXT_SIZE);

        greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(STROKE_WIDTH);

        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(STROKE_WIDTH);
    }

    public void setFace( com.google.android.gms.vision.face.Face face )
    {
        this.face = face;
        // Asks the overlay to redraw so the box follows the new position.
        postInvalidate();
    }

    @Override
    public void draw( Canvas canvas )
    {
        // Copied into a local so the null check and every read below use the same face, even if
        // setFace runs in the middle of drawing.
        com.google.android.gms.vision.face.Face face = this.face;
        if( face == null )
        {
            return;
        }

        // The centre is found in frame coordinates before translating. A face at x 100 with width
        // 80 gives 140.
        float x = translateX( face.getPosition().x + face.getWidth() / 2 );
        float y = translateY( face.getPosition().y + face.getHeight() / 2 );

        // Half-sizes are only scaled, not translated, because they are lengths and not positions.
        float xOffset = scaleX( face.getWidth() / 2.0f );
        float yOffset = scaleY( face.getHeight() / 2.0f );

        float left   = x - xOffset;
        float top    = y - yOffset;
        float right  = x + xOffset;
        float bottom = y + yOffset;

        // Exactly four landmarks still gives the red box.
        if( face.getLandmarks().size() > 4 )
        {
            canvas.drawRect( left, top, right, bottom, greenPaint );
        }
        else
        {
            canvas.drawRect( left, top, right, bottom, redPaint );
        }
    }
}
