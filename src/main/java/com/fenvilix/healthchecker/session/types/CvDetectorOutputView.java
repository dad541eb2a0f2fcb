/*
 * Draws a BoofCV VideoImageProcessing result onto this SurfaceView and, on each draw, records the
 * rate between consecutive draws in a ten-slot ring buffer, then averages it. The processing
 * object is swapped in through setProcessing; until one is set, onDraw only updates the rate
 * figures.
 */
package com.fenvilix.healthchecker.session.types;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceView;

import boofcv.android.gui.VideoImageProcessing;

public  class CvDetectorOutputView extends SurfaceView {


    private Paint textPaint = new Paint();

    // storage for approximate frames per second statistics
    double[] history = new double[10];
    int historyNum = 0;

    long previous= 0;

    private VideoImageProcessing processing;

    public CvDetectorOutputView(Context context) {
        super(context);
        textPaint.setARGB(0xff, 0xC8, 0x00, 0x00);
        textPaint.setTextSize(60.0f);
        // SurfaceView skips onDraw by default; clearing this flag lets invalidate reach onDraw.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();

        if( processing != null ) {
            processing.onDraw(canvas);
        }

        // compute frame rate
        long current = System.currentTimeMillis();
        long elapsedTime = current - previous;
        previous = current;
        int index = historyNum++;
        // Converts milliseconds to frames per second: 50 ms between draws gives 20. The first draw
        // measures from 0, so its value is near zero.
        double activityFps = 1000.0 / elapsedTime;
        history[index] = activityFps;
        historyNum = historyNum % history.length;

        // compute average
        double averageFps = 0;
        for( double h : history ) {
            averageFps += h;
        }
        averageFps /= history.length;

        canvas.restore();
    }

    /**
     * Set new processing object
     */
    public void setProcessing( VideoImageProcessing processing ) {
        this.processing = processing;
    }


}
