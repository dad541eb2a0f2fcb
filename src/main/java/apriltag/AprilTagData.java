/*
 * Holds one detected tag: its id, family, center and four corners, with the corners reordered into
 * named slots. Width and height come from differences between corners, and the JSON form is built
 * from id, center text and width. The detector-data constructor clears the dummy flag. The
 * no-argument constructor leaves corners and center unset, so the corner, size and text methods
 * need the other constructor.
 */
package apriltag;

import android.graphics.PointF;
import android.util.Log;

import com.pelritix.mirrortestv2.math.CGPoint;

import org.json.JSONObject;

public class AprilTagData {
    public static final int BOTTOM_LEFT = 3;
    public static final int BOTTOM_RIGHT = 2;
    public static final int TOP_LEFT = 0;
    public static final int TOP_RIGHT = 1;
    /**
     * Sentinel id of -1 marks a tag whose id was never set.
     */
    private static int NOT_SET = -1;
    private CGPoint centerPoint;
    private PointF[] corners;
    private boolean dummy = true;
    private float[] drawingPoints;
    /**
     * Starts true and changes only through setOrphan.
     */
    private boolean isOrphan = true;
    private String family;
    private int tagID = NOT_SET;

    public AprilTagData() {
    }

    public AprilTagData(int tagID, double[] center, double[] corner, String family) {
        this.tagID = tagID;
        this.corners = new PointF[4];
        // Detector points are reordered into the TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT slots
        this.corners[TOP_LEFT] = new PointF((float) corner[0], (float) corner[1]);
        // The flat array holds x,y pairs, so detector point k sits at indices 2k and 2k+1; the
        // fourth point (6,7) becomes TOP_RIGHT and the second (2,3) becomes BOTTOM_LEFT.
        this.corners[TOP_RIGHT] = new PointF((float) corner[6], (float) corner[7]);
        this.corners[BOTTOM_LEFT] = new PointF((float) corner[2], (float) corner[3]);
        this.corners[BOTTOM_RIGHT] = new PointF((float) corner[4], (float) corner[5]);
        this.centerPoint = new CGPoint(center[0], center[1]);
        this.family = family;
        this.dummy = false;
    }

    public boolean isDummy() {
        return this.dummy;
    }

    public boolean isOrphan() {
        return this.isOrphan;
    }

    public void setOrphan(boolean orphan) {
        this.isOrphan = orphan;
    }

    public CGPoint getCenterPoint() {
        return this.centerPoint;
    }

    public void setDrawablePoints(float[] drawingPoints) {
        this.drawingPoints = drawingPoints;
    }

    public float[] getDrawablePoints() {
        return this.drawingPoints;
    }

    public int drawingPointsCount() {
        if (this.drawingPoints == null) {
            return 0;
        }
        return this.drawingPoints.length;
    }

    @Override
    public boolean equals(Object obj) {
        // Only tag ids are compared, so any two instances with the unset id of -1 are equal,
        // matching hashCode.
        if (obj instanceof AprilTagData) {
            return ((AprilTagData) obj).getTagID() == getTagID();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.tagID;
    }

    public int getTagID() {
        return this.tagID;
    }

    public PointF getTopLeft() {
        return getPoint(TOP_LEFT);
    }

    public PointF getTopRight() {
        return getPoint(TOP_RIGHT);
    }

    public PointF getBottomRight() {
        return getPoint(BOTTOM_RIGHT);
    }

    public PointF getBottomLeft() {
        return getPoint(BOTTOM_LEFT);
    }

    public float getWidth() {
        // Uses only the x coordinates of the top edge, e.g. TOP_LEFT x=10 and TOP_RIGHT x=50 gives
        // 40, and a mirrored tag gives a negative width.
        return getTopRight().x - getTopLeft().x;
    }

    public float getHeight() {
        return getBottomLeft().y - getTopLeft().y;
    }

    public PointF getPoint(int index) {
        // Index must be 0 to 3, as in the corner constants.
        return this.corners[index];
    }

    @Override
    public String toString() {
        return "{" + ("id:" + this.tagID) + ("center:" + getCenterPoint().toString()) + ("width:" + getWidth()) + "}";
    }

    private void log(String msg) {
        Log.d("AprilTagData", msg);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        // Any exception from put is caught and ignored, so the object is returned with whatever
        // keys were added before it.
        try {
            json.put("tagID", this.tagID);
            json.put("center", this.centerPoint.toString());
            json.put("width", getWidth());
        } catch (Exception e) {
        }
        return json;
    }
}
