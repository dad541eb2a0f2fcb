package com.fenvilix.common.utils.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that sets its text size to the largest whole pixel size, between minTextSize and
 * maxTextSize, at which the text fits inside the measured area within the compound paddings.
 */
public class AutoResizeTextView extends AppCompatTextView {

	/**
	 * A result of 0 means an exact fit and ends the search at once; the tester here only returns
	 * -1 or 1.
	 */
	private interface SizeTester {
		/**
		 *
		 * @param suggestedSize Size of text to be tested
		 * @param availableSpace available space in which text must fit
		 * @return an integer < 0 if after applying {@code suggestedSize} to
		 *         text, it takes less space than {@code availableSpace}, > 0
		 *         otherwise
		 */
		public int testSize(int suggestedSize, RectF availableSpace);
	}

    /**
     * Stored in maxLines when no line count was set; the line-count check in testSize is then
     * skipped.
     */
    private static final int NO_LINE_LIMIT = -1;
    /** Original size of the text being displayed */
    private float maxTextSize;

    /** Default lower text size limit */
    private static final float MIN_DEFAULT_TEXT_SIZE = 12f;
    private float minTextSize = MIN_DEFAULT_TEXT_SIZE;

	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;
    private int maxLines;
    private boolean ready;
    // We cache the avail space, mostly so that we don't create a new RectF every time we check it.
    private RectF availableArea;
    // Cache to avoid some work. Keys are the lengths of strings, and values are
    // the final text size that needs to be displayed.
    private SparseIntArray sizeCache;
    // Text to be set on this view right before the next draw
    private CharSequence pendingText;
    /** The width available for the text */
    int availableWidth;
    /** The paint used to measure the text */
    TextPaint textPaint;
    /** The bounds of the measured text */
    RectF textBounds = new RectF();

    /**
     * Enables or disables size caching.
     *
     * @param enableSizeCache set true to enable cache
     */
	public void enableSizeCache(boolean enableSizeCache) {
		// Clearing here stops sizes found under the earlier setting from being reused.
		sizeCacheEnabled = enableSizeCache;
		sizeCache.clear();
		resizeText(getText().toString());
	}

	/** Whether size cache is enabled */
    private boolean sizeCacheEnabled = true;

    private final SizeTester sizeTester = new SizeTester() {

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public int testSize(final int suggestedSize, final RectF availableSpace) {
            // Measures with the private copy of the paint, so trying sizes never changes the paint
            // used for drawing.
            AutoResizeTextView.this.textPaint.setTextSize(suggestedSize);
            String text = getText().toString();

            // A single line never wraps: its height is one font spacing and its width is the whole
            // text.
            if (AutoResizeTextView.this.getMaxLines() == 1) {
                textBounds.bottom = AutoResizeTextView.this.textPaint.getFontSpacing();
                textBounds.right = AutoResizeTextView.this.textPaint.measureText(text);
            } else {
                // Wraps at availableWidth with the same spacing the view uses, so the measured
                // height matches what is drawn.
                final StaticLayout layout = new StaticLayout(text, AutoResizeTextView.this.textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                        lineSpacingMultiplier, lineSpacingExtra, true);
                // Return early if we have more lines
                if (getMaxLines() != NO_LINE_LIMIT &&
                        layout.getLineCount() > getMaxLines()) {
                    // Too many lines counts as too big even if the area would hold them.
                    return 1;
                }
                textBounds.bottom = layout.getHeight();
                // The widest wrapped line gives the width, truncated to int.
                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (maxWidth < layout.getLineWidth(i)) {
                        maxWidth = (int) layout.getLineWidth(i);
                    }
                }
                textBounds.right = maxWidth;
            }

            // availableArea starts at (0, 0), so the bounds must start there too for contains to
            // compare sizes only.
            textBounds.offsetTo(0, 0);
            // contains includes the edges, so an exact fit counts as fitting.
            if (availableSpace.contains(textBounds)) {
                // May be too small, don't worry we will find the best match
                return -1;
            }
            // else, too big
            return 1;
        }
    };

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

	/**
	 * @return the maximum lines we will display in this {@link android.widget.TextView}
	 */
	@Override
    public int getMaxLines() {
		// Returns the tracked value, NO_LINE_LIMIT (-1) when unlimited, not the superclass value.
		return maxLines;
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached sizes depend on the area, so any resize drops them all.
        sizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        // Refit only when the size actually changed
        if (w != oldw || h != oldh) {
            refit();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        refit();
    }

    /**
     * Sets the text just before the next draw, once the view has been measured. The listener
     * removes itself, so it runs once. If this is called twice before a draw, both listeners set
     * the latest pendingText.
     */
    public void setIcoText(CharSequence ico_font) {
        pendingText = ico_font;
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                setText(pendingText);
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
	 * Sets the lines spacing extra and multiplier.
	 *
	 * @param spacingMult the amount by which to multiply the line spacing
	 * @param spacingAdd the amount to add to the line spacing
	 *
	 * @see TextView#setLineSpacing(float add, float mult)
	 */
	@Override
	public void setLineSpacing(final float spacingAdd, final float spacingMult) {
		super.setLineSpacing(spacingAdd, spacingMult);
        // Kept for the StaticLayout in testSize. No refit happens here.
        lineSpacingMultiplier = spacingMult;
        lineSpacingExtra = spacingAdd;
        if (sizeCache != null) {
            sizeCache.clear();
        }
    }

    /**
     * Set the number of lines and refit the text
     *
     * @param maxlines the maximum lines this view should display
     */
    @Override
    public void setLines(final int maxlines) {
        super.setLines(maxlines);
        // Tracked locally because getMaxLines is overridden to read this field.
        maxLines = maxlines;
        if (sizeCache != null) {
            sizeCache.clear();
        }
        refit();
    }

	/**
	 * Set the maximum number of lines and refit the text
	 *
	 * @param maxlines the max number of lines to display this text on
	 */
	@Override
    public void setMaxLines(final int maxlines) {
		super.setMaxLines(maxlines);
		maxLines = maxlines;
		if (sizeCache != null) {
			sizeCache.clear();
		}
		refit();
	}

    /**
     * Set the lower text size limit and invalidate the view
     *
     * @param minTextSize the lowest size we can reduce the text to
     */
    public void setMinTextSize(final float minTextSize) {
		this.minTextSize = minTextSize;
		sizeCache.clear();
		refit();
	}

    /**
     * Set this view to a single line view
     */
    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        refit();
    }

    /**
     * Sets the text of the TextView and resizes it to fit.
     *
     * @see android.widget.TextView#setText(CharSequence, TextView.BufferType)
     */
    @Override
    public void setText(final CharSequence text, final BufferType type) {
        super.setText(text, type);
        // A null text is measured as an empty string.
        resizeText(text == null ? "" : text.toString());
    }

    @Override
    public void setTextSize(float maxSize) {
        // Taken as scaled pixels, converted to pixels and stored as the upper bound.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxSize, getResources().getDisplayMetrics());
        sizeCache.clear();
        resizeText(getText().toString());
    }

    private void init() {
        textPaint = new TextPaint(getPaint());
        // The size from the constructor and attributes becomes the upper bound.
        maxTextSize = getTextSize();
        availableArea = new RectF();
        sizeCache = new SparseIntArray();
        // maxLines and ready have no field initializers, so a line count stored by an overridden
        // setter while the superclass constructor ran is kept. 0 means none was set. Until ready
        // is set, resizeText does nothing.
        if (maxLines == 0) {
            maxLines = NO_LINE_LIMIT;
        }
        lineSpacingMultiplier = getLineSpacingMultiplier();
        lineSpacingExtra = getLineSpacingExtra();
        ready = true;
        setupView();
        textPaint.setTypeface(getTypeface());
    }

    private void refit() {
        resizeText(getText().toString());
    }

    private void setupView() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setIncludeFontPadding(false);
        // Every instance uses the icomoon.ttf typeface, loaded once through the FontUtils cache.
        setTypeface(FontUtils.getFonts(this.getContext(), "icomoon.ttf"));
    }

	@Override
	public void setSingleLine(final boolean singleLine) {
		super.setSingleLine(singleLine);
        // false means no line limit.
        maxLines = singleLine ? 1 : NO_LINE_LIMIT;
        refit();
    }

    /**
     * Set the text size with a given unit and value. See {@link TypedValue} for the possible dimension units.
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     */
	@Override
    public void setTextSize(final int unit, final float size) {
		final Context c = getContext();
		Resources r;
		// Without a context, system display metrics are used for the conversion.
		if (c == null) {
			r = Resources.getSystem();
		} else {
			r = c.getResources();
		}
        // Converted to pixels, e.g. 20sp at a scaled density of 2 gives 40px.
        maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        sizeCache.clear();
        resizeText(getText().toString());
    }

    /**
     * Computes the available area and resizes the text to fit inside it
     *
     * @param text character sequence to be displayed
     */
    private void resizeText(final String text) {
        if (!ready) {
            return;
        }
        // Truncated, e.g. 12.5 becomes 12.
        int startSize = (int) minTextSize;
        // Measured space inside the compound paddings
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (availableWidth < 0) {
            return;
        }
        availableArea.right = availableWidth;
        availableArea.bottom = heightLimit;
        // Goes to the superclass in pixels. The override would overwrite maxTextSize and search
        // again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextSize(startSize, (int) maxTextSize, sizeTester, availableArea));
    }

    /**
     * Finds the largest text size that fits the available area, using the cache if enabled
     *
     * @param startSize The default value is text minimum size
     * @param endSize Upper text size limit
     * @param sizeTester checks whether the text fits at a given size
     * @param availableSpace available space in which the text must fit
     * @return text size that fits.
     */
    private int searchTextSize(final int startSize, final int endSize, final SizeTester sizeTester, final RectF availableSpace) {
        if (!sizeCacheEnabled) {
            return binarySearchSize(startSize, endSize, sizeTester, availableSpace);
        } else {
            // The key is the text length only, so different texts of the same length share one
            // size. Empty text uses key 0.
            int key = 0;
            String text = getText().toString();

            if (text == null) {
                key = 0;
            } else {
                key = text.length();
            }

            int size;
            size = sizeCache.get(key);
            // SparseIntArray.get returns 0 for a missing key, so 0 is treated as not cached.
            if (size != 0) {
                return size;
            }
            size = binarySearchSize(startSize, endSize, sizeTester, availableSpace);
            sizeCache.put(key, size);
            return size;
        }
    }

    /**
     * Binary search over the given interval for the largest text size that fits the available space
     *
     * @param start Search the minimum value of the interval
     * @param end    Search the maximum value of the interval
     * @param sizeTester Specific size comparison interface
     * @param availableSpace available space in which the text must fit
     * @return the text size can be applied
     */
    private static int binarySearchSize(int start, int end, final SizeTester sizeTester, final RectF availableSpace) {
        int lastBest = start;
        int lo = start;
        // end itself is never tested, e.g. end 40 gives 39 as the largest candidate.
        int hi = end - 1;

        while (lo <= hi) {
            // + binds tighter than >>>, so this is (lo + hi) >>> 1. The unsigned shift keeps it
            // non-negative if the sum overflows. Example: lo 12, hi 39 gives 25.
            int middle = lo + hi >>> 1;
            int res = sizeTester.testSize(middle, availableSpace);
            if (res < 0) {
                lastBest = lo;
                lo = middle + 1;
            } else if (res > 0) {
                hi = middle - 1;
                lastBest = Math.max(hi, start);
            } else {
                return middle;
            }
        }

        return lastBest;
    }
}
