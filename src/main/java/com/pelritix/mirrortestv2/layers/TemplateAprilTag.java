/*
 * Image view standing for one AprilTag slot in a layout. Inflation reads its tag number, a
 * comma-separated list of alternative IDs, a family name, an order and a corner flag from XML. At
 * run time a detected AprilTagData can be attached and checked, and the view can be tinted when
 * its tag is lost. getDynamicWidth sizes the view from the screen dimensions and a FraudSurface's
 * row and column counts. It chooses a column-based or row-based size depending on whether the tag
 * is a corner or belongs to one of the edge ID groups.
 */
package com.pelritix.mirrortestv2.layers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import apriltag.AprilTagData;

import com.pelritix.R;
import com.pelritix.mirrortestv2.apriltagmath.ScreenData;
import com.pelritix.mirrortestv2.fraud.FraudSurface;

public class TemplateAprilTag extends AppCompatImageView {

    private static final String TAG = "PercentImageView";

    private int aprilTagID;
    private String family;
    private int order;
    private boolean corner;
    /**
     * Null until setAssociatedAprilTag is called, and hasAssociatedAprilTag reports exactly this.
     */
    private AprilTagData associatedAprilTag;
    private String randomTagIDSequence;

    public TemplateAprilTag(Context context) {
        super(context);
        if (isInEditMode()) {
            renderEditMode();
        }
    }

    public TemplateAprilTag(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setCustomAttributes(context, attrs);
        if (isInEditMode()) {
            renderEditMode();
        }
    }

    public TemplateAprilTag(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomAttributes(context, attrs);
        if (isInEditMode()) {
            renderEditMode();
        }
    }

    public boolean isCorner() {
        return corner;
    }

    /**
     * Each attribute is read from its own freshly obtained TypedArray, recycled in finally, so a
     * failure on one attribute logs and leaves that field at its default without stopping the
     * rest. Absent attributes give ID -1, order -1, corner false and null strings; the
     * context-only constructor skips this method, leaving ID and order at 0.
     */
    private void setCustomAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentImageView);

        try {
            aprilTagID = a.getInteger(R.styleable.PercentImageView_aprilTagID, -1);
        } catch (Exception e) {
            Log.e(TAG, "setCustomAttributes " + e.toString());
        } finally {
            a.recycle();
        }

        a = context.obtainStyledAttributes(attrs, R.styleable.PercentImageView);
        try {
            randomTagIDSequence = a.getString(R.styleable.PercentImageView_randomSequence);
        } catch (Exception e) {
            Log.e(TAG, "setCustomAttributes " + e.toString());
        } finally {
            a.recycle();
        }

        a = context.obtainStyledAttributes(attrs, R.styleable.PercentImageView);
        try {
            family = a.getString(R.styleable.PercentImageView_family);
        } catch (Exception e) {
            Log.e(TAG, "setCustomAttributes " + e.toString());
        } finally {
            a.recycle();
        }

        a = context.obtainStyledAttributes(attrs, R.styleable.PercentImageView);
        try {
            order = a.getInt(R.styleable.PercentImageView_order, -1);
        } catch (Exception e) {
            Log.e(TAG, "setCustomAttributes " + e.toString());
        } finally {
            a.recycle();
        }

        a = context.obtainStyledAttributes(attrs, R.styleable.PercentImageView);
        try {
            corner = a.getBoolean(R.styleable.PercentImageView_corner, false);
        } catch (Exception e) {
            Log.e(TAG, "setCustomAttributes " + e.toString());
        } finally {
            a.recycle();
        }
    }

    public boolean hasAssociatedAprilTag() {
        return associatedAprilTag != null;
    }

    public void setAssociatedAprilTag(AprilTagData associatedAprilTag) {
        this.associatedAprilTag = associatedAprilTag;
    }

    public AprilTagData getAssociatedAprilTag() {
        return associatedAprilTag;
    }

    public int getAprilTagID() {
        return aprilTagID;
    }

    public int getOrder() {
        return order;
    }

    public String getRandomTagIDSequence() {
        return randomTagIDSequence;
    }


    private void renderEditMode() {
    }



    public void setAprilTagID(int aprilTagID) {
        this.aprilTagID = aprilTagID;
    }


    public String getFamily() {
        return family;
    }

    public String toString() {
        return "PercentImageView ID=" + aprilTagID + " randomTagIDSequence=" + randomTagIDSequence + " family=" + family + " order=" + order;
    }

    /**
     * Parses randomTagIDSequence such as "3,5,9" into {3,5,9}, and null or empty gives an empty
     * array. Entries are not trimmed, so " 5" fails to parse. Parsing stops at the first bad entry
     * and later slots stay 0, so "3,x,9" gives {3,0,0}.
     */
    public int[] getRandomIDs() {
        int result[] = {};

        if (TextUtils.isEmpty(randomTagIDSequence)) {
            Log.d(TAG, "getRandomID sequence is empty");
            return result;
        }

        String splittedValues[] = randomTagIDSequence.split(",");
        result = new int[splittedValues.length];

        try {
            for (int i = 0; i < result.length; i++) {
                result[i] = Integer.valueOf(splittedValues[i]);
            }
        } catch (Exception e) {
            Log.d(TAG, "getRandomID sequence is invalid " + e.toString());

        }

        return result;
    }

    /**
     * Tag ID groups checked by isMemberOfEdge. getDynamicWidth tests the top and bottom groups,
     * and any non-corner tag outside them gets the row-based size.
     */
    public final static int ID_TOP_EDGE[] = {16, 17, 18, 19};
    public final static int ID_BOTTOM_EDGE[] = {24, 25, 26, 27};
    public final static int ID_LEFT_EDGE[] = {28, 29, 30, 31};
    public final static int ID_RIGHT_EDGE[] = {20, 21, 22, 23};

    /**
     * A lost tag gets a blue color filter over its drawable; otherwise only the background is set
     * to transparent.
     */
    public void toggleLostChange(boolean isLost) {
        if (isLost) {
            setColorFilter(Color.BLUE);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Rows and columns must each exceed 2, since integer division by zero throws. Example on
     * 1080x2340 with 6 columns and 12 rows: width is 180, height is (2340-360)/10 = 198 and
     * widthNew is (1080-396)/4 = 171. Each is then reduced by 4, giving 176, 194 and 167.
     */
    public int getDynamicWidth(ScreenData screenData, FraudSurface surface) {
        int maxRow = surface.getRowCount();
        int maxCol = surface.getColCount();


        int width = screenData.getScreenWidth() / maxCol;
        int heightRemain = screenData.getScreenHeight() - (width * 2);
        int height = heightRemain / (maxRow - 2);

        int widthRemain = screenData.getScreenWidth() - (height * 2);
        int widthNew = widthRemain / (maxCol - 2);

        // 4 is subtracted only after all three sizes are derived, so the intermediate divisions
        // use the unreduced sizes.
        width -= 4;
        height -= 4;
        widthNew -= 4;

        if (isCorner()) {
            return width;
        } else if (isMemberOfEdge(ID_TOP_EDGE)) {
            if (surface.hasNotch()) {
                return widthNew;
            } else {
                return width;
            }

        } else if (isMemberOfEdge(ID_BOTTOM_EDGE)) {
            return width;
        } else {
            return height;
        }


    }

    /**
     * True when this view's current ID equals any entry of tags; an empty array gives false.
     */
    public boolean isMemberOfEdge(int[] tags) {
        boolean result;
        for (int tag : tags) {
            result = (getAprilTagID() == tag);
            if (result) {
                return true;
            }
        }
        return false;
    }
}
