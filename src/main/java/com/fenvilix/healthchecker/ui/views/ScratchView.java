/*
 * A scratch-off surface: a solid overlay is painted into an off-screen bitmap, and finger strokes
 * erase it with a CLEAR transfer mode that turns the stroked pixels transparent. Touch events flow
 * through touch_start, touch_move and touch_up, which extend a smoothed path and commit each
 * segment into the bitmap via drawPath. Each commit starts a background count of transparent
 * pixels. The result reaches an IRevealListener on the UI thread, and onRevealed fires once the
 * share reaches 0.99. The listener and the cursor bitmap must be set before the first touch and
 * draw, since onTouchEvent and onDraw use them without null checks.
 */
package com.fenvilix.healthchecker.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.utils.BitmapUtils;

public class ScratchView extends View {

    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Static, so every instance shares it; init clamps it from a resource to 5..20, and
     * setStrokeWidth multiplies it.
     */
    public static float strokeWidth = 12;
    /**
     * Written from checkRevealed's background task on each completed check.
     */
    public int missedPixel;
    /**
     * The overlay pattern at overlay size, kept so mask can paint it back; distinct from
     * mScratchBitmap, which matches the view size.
     */
    Bitmap scratchBitmap;
    private final Context mContext;
    private Paint mCirclePaint;
    private Path mTouchPath;
    /**
     * View-sized bitmap that strokes erase and onDraw shows; it is recreated blank on every size
     * change, so any erasure made before a resize is lost.
     */
    private Bitmap mScratchBitmap;
    private Canvas mCanvas;
    /**
     * Last committed touch point and centre of the drawn cursor; init puts mY at half the display
     * height.
     */
    private float mX;
    private float mY;
    private Paint mErasePaint;
    private Paint mGradientBgPaint;
    private Path mErasePath;
    private Paint mBitmapPaint;
    private BitmapDrawable mDrawable;
    private IRevealListener mRevealListener;
    private Bitmap mScaledCursor;
    /**
     * Last reported transparent share; isRevealed treats 0.99 or more as revealed, and mask resets
     * it to 0.
     */
    private float mRevealPercent;
    /**
     * Number of reveal checks in flight, guarded by synchronising on this view.
     */
    private int mThreadCount = 0;
    /**
     * Read by init for the overlay size attributes; null when the one-argument constructor is
     * used.
     */
    private AttributeSet attrs;
    private int styleAttr;

    public ScratchView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.attrs = attrs;
        init();
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        this.attrs = attrs;
        this.styleAttr = defStyleAttr;
        init();
    }

    /**
     * Measures how much of the overlay is erased without blocking the UI thread. Checks stop once
     * the view is revealed or when no listener is set. At most two run at once: a call made while
     * the count is already 2 is dropped, so those strokes go unmeasured until a later check.
     */
    @SuppressLint("StaticFieldLeak")
    private void checkRevealed() {
        if (isRevealed() || mRevealListener == null) {
            return;
        }

        final int[] bounds = getViewBounds();
        final int x = bounds[0];
        final int y = bounds[1];
        final int width = bounds[2] - x;
        final int height = bounds[3] - y;
        synchronized (this) {
            if (mThreadCount > 1) {
                Log.d("Captcha", "Count greater than 1");
                return;
            }
            mThreadCount++;
        }

        new AsyncTask<Integer, Void, Float>() {
            @Override
            public Float doInBackground(Integer... params) {
                try {
                    int bitX = params[0];
                    int bitY = params[1];
                    int bitW = params[2];
                    int bitH = params[3];
                    // The bounds cover the whole view, e.g. a 1080x1920 view passes 0, 0, 1080,
                    // 1920.
                    Bitmap bitmap = Bitmap.createBitmap(mScratchBitmap, bitX, bitY, bitW, bitH);

                    missedPixel = BitmapUtils.getTransparentPixel(mContext, bitmap);
                    return BitmapUtils.getTransparentPixelPercent(bitmap);
                } finally {
                    // Released in finally so that an exception during the count still frees a slot
                    // for later checks.
                    synchronized (ScratchView.this) {
                        mThreadCount--;
                    }
                }

            }

            @Override
            public void onPostExecute(Float percent) {
                // Runs on the UI thread; a result arriving after the view is revealed is ignored,
                // so onRevealed fires once until mask resets the percent.
                if (isRevealed()) {
                    return;
                }

                float oldRevealPercent = mRevealPercent;
                mRevealPercent = percent;
                // Listeners hear only changes, e.g. 0.42 followed by 0.42 again gives one
                // callback.
                if (oldRevealPercent != percent) {
                    mRevealListener.onRevealPercentChangedListener(ScratchView.this, percent);
                }

                if (isRevealed()) {
                    mRevealListener.onRevealed(ScratchView.this);
                }
            }
        }.execute(x, y, width, height);

    }

    /**
     * Commits the pending erase segment into mScratchBitmap, then restarts the path at the current
     * point so the next segment joins it; every commit triggers a reveal check.
     */
    private void drawPath() {
        mErasePath.lineTo(mX, mY);
        mCanvas.drawPath(mErasePath, mErasePaint);

        mTouchPath.reset();
        mErasePath.reset();
        mErasePath.moveTo(mX, mY);

        checkRevealed();
    }

    /**
     * Reuses a BitmapDrawable's own bitmap; otherwise it renders the drawable at its intrinsic
     * size, or into a 1x1 bitmap when it reports no positive size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Creates every paint, path and the overlay, so it must run before any touch or draw.
     */
    private void init() {
        mTouchPath = new Path();

        mErasePaint = new Paint();
        mErasePaint.setAntiAlias(true);
        mErasePaint.setDither(true);
        mErasePaint.setColor(Color.RED);
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeJoin(Paint.Join.BEVEL);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR makes stroked pixels transparent whatever colour is set above.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


        try {
            // The resource value is clamped to 5..20, e.g. 3 becomes 5, and any failure while
            // reading it falls back to 12.
            strokeWidth = getResources().getInteger(R.integer.touchTestStrokeSize);
            if (strokeWidth < 5) {
                strokeWidth = 5;
            } else if (strokeWidth > 20) {
                strokeWidth = 20;
            }

        } catch (Exception e) {
            Log.d("Scratch view", "error in stroke width ");
            strokeWidth = 12;

        }
        // The final eraser width is 20 times the clamped value, e.g. 12 gives a 240-pixel stroke.
        this.setStrokeWidth(20);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(false);
        mCirclePaint.setColor(Color.BLUE);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeJoin(Paint.Join.MITER);
        mCirclePaint.setStrokeWidth(2);

        mGradientBgPaint = new Paint();

        mErasePath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        //Setting default overlay size
        TypedArray a = mContext.obtainStyledAttributes(
                this.attrs, R.styleable.ScratchView, this.styleAttr, 0);
        // The defaults of 1000 apply when the attribute is absent or attrs is null.
        float overlaywidth = a.getDimension(R.styleable.ScratchView_overlay_width, 1000);
        float overlayheight = a.getDimension(R.styleable.ScratchView_overlay_height, 1000);
        a.recycle();


        Bitmap bitmap;

        // A single pixel filled with the colour from SettingsAdapter, then scaled up, gives a
        // solid overlay of the requested size; Color.parseColor throws if the stored string is not
        // a recognised colour.
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        SettingsAdapter settingsAdapter=  new SettingsAdapter(getContext());
        String color = settingsAdapter.getTouchTestColor();
        int colorr = Color.parseColor(color);
        bitmap.eraseColor(colorr);
        scratchBitmap = bitmap;
        scratchBitmap = Bitmap.createScaledBitmap(bitmap, (int) overlaywidth, (int) overlayheight, false);
        mDrawable = new BitmapDrawable(getResources(), scratchBitmap);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        // Without a window manager the metrics stay zero, which leaves mY at 0.
        mY = dm.heightPixels / 2f;
    }

    /**
     * Ignores moves under 4 pixels on both axes. Otherwise it curves to the midpoint of the old
     * and new points, and drawPath then straightens to the new point. E.g. from (100,100) to
     * (110,102), the curve ends at (105,101) and the line at (110,102).
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        float touch_TOLERANCE = 4;
        if (dx >= touch_TOLERANCE || dy >= touch_TOLERANCE) {
            mErasePath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            drawPath();
        }
        // The circle follows the last committed point even when the move was too small to commit.
        mTouchPath.reset();
        mTouchPath.addCircle(mX, mY, 30, Path.Direction.CW);
    }

    /**
     * Starts a fresh path at the finger; nothing is erased until a move or the lift commits it.
     */
    private void touch_start(float x, float y) {
        mErasePath.reset();
        mErasePath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_up() {
        drawPath();
    }

    /**
     * Erases the whole overlay. Before the first size change there is no bitmap, so it only
     * requests a redraw.
     */
    public void clear() {
        if (mCanvas == null) {
            invalidate();
            return;
        }

        int[] bounds = getViewBounds();
        final int x = bounds[0];
        final int y = bounds[1];
        final int width = bounds[2] - x;
        final int height = bounds[3] - y;
        final int boundWidth = width / 2;
        final int boundHeight = height / 2;

        // The half-size terms cancel, so the rectangle starts at the bounds origin and spans the
        // full width and height.
        final int startX = (x + boundWidth) - (boundWidth);
        final int startY = (y + boundHeight) - (boundHeight);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mCanvas.drawRect(
                startX,
                startY,
                startX + width,
                startY + height,
                paint
        );

        // The check records the new transparent share and may call onRevealed.
        checkRevealed();
        invalidate();
    }

    public int getColor() {
        return mErasePaint.getColor();
    }

    public Paint getErasePaint() {
        return mErasePaint;
    }

    /**
     * Returns left, top, right and bottom with the origin fixed at 0,0, so callers that subtract
     * slot 0 from slot 2 get the width.
     */
    public int[] getViewBounds() {
        int x = 0;
        int y = 0;
        int width = getWidth();
        int height = getHeight();

        return new int[]{x, y, width, height};
    }

    /**
     * E.g. 0.985 is not revealed, while 0.99 is.
     */
    public boolean isRevealed() {
        return mRevealPercent >= 0.99;
    }

    /**
     * Clears the bitmap, paints the overlay-size pattern back at the top-left corner and resets
     * the reported share. With a view larger than the overlay size, the rest of the view stays
     * transparent.
     */
    public void mask() {
        clear();

        if (mCanvas != null) {
            mRevealPercent = 0f;
            mCanvas.drawBitmap(scratchBitmap, 0, 0, mBitmapPaint);
        }

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(mScratchBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mErasePath, mErasePaint);
        // Centres the cursor on the last point, clamped so it never starts left of or above the
        // view; e.g. a 60-pixel cursor at x=10 is drawn at 0 rather than -20.
        int cursorX = (int) (mX - (mScaledCursor.getWidth() * 0.5));
        int cursorY = (int) (mY - (mScaledCursor.getHeight() * 0.5));
        canvas.drawBitmap(mScaledCursor, Math.max(0, cursorX),
                Math.max(0, cursorY), mCirclePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A resize discards the previous bitmap and its erasures, then repaints the background and
        // the overlay.
        mScratchBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mScratchBitmap);

        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        mDrawable.setBounds(bounds);

        int backGroundColor = getContext().getResources().getColor(R.color.touch_screen_color);
        // FirebaseColor's primary colour replaces the resource colour when isCustomisable reports
        // true.
        if (FirebaseColor.isCustomisable(getContext())) {
            backGroundColor = FirebaseColor.configValues.getPrimaryColor();
        }

        // Both gradient ends use the same colour, so the fill is solid.
        Shader shader = new LinearGradient(
                0, 0, 0, getHeight(),
                backGroundColor, backGroundColor,
                Shader.TileMode.MIRROR
        );
        mGradientBgPaint.setShader(shader);
        mCanvas.drawRect(bounds, mGradientBgPaint);
        // The overlay drawable is stretched to the view bounds on top of the background.
        mDrawable.draw(mCanvas);

    }

    /**
     * Every event goes to the listener first, then down, move and up drive the eraser; other
     * actions, such as cancel, are only forwarded. Returning true keeps the rest of the gesture
     * coming to this view.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        mRevealListener.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        return true;
    }

    public void reveal() {
        clear();
    }

    public void setEraserMode() {
        getErasePaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setRevealListener(IRevealListener listener) {
        mRevealListener = listener;
    }

    public void setScaledCursor(Bitmap bitmap) {
        mScaledCursor = bitmap;
    }

    /**
     * Multiplies the shared base width, e.g. setStrokeWidth(2) with a base of 12 gives 24 pixels.
     */
    public void setStrokeWidth(int strokeType) {
        mErasePaint.setStrokeWidth(strokeType * strokeWidth);
    }

    /**
     * Callbacks arrive on the UI thread. onTouchEvent receives each raw event,
     * onRevealPercentChangedListener fires when the measured share changes, and onRevealed fires
     * once the share reaches 0.99.
     */
    public interface IRevealListener {
        void onRevealPercentChangedListener(ScratchView sv, float percent);

        void onRevealed(ScratchView sv);

        void onTouchEvent(MotionEvent event);
    }
}
