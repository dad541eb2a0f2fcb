/*
 * Turns one AprilTag detection into camera-pose guidance. refresh maps the tag to an
 * ATScreenBoundaryRect through ATGeometry, picks one correction action for the user, and passes
 * the rectangle and this object to ATGeometry.checkCameraPose. The public zoom, pitch, yaw, roll
 * and screenWithinView fields are read here but never assigned in this class, so they must be set
 * before isPhotoPossible runs. isPhotoPossible then decides from those fields whether a photo may
 * be taken, and factory mode switches every bounds check off.
 */
package com.pelritix.mirrortestv2.apriltagmath;

import android.util.Log;

import apriltag.AprilTagData;

import com.pelritix.mirrortestv2.math.PoseValue;
import com.fenvilix.healthchecker.mirrortestv2.apriltagmath.ATGeometry;

import org.json.JSONObject;

public class ATProcessor {

    /**
     * Latest detection, replaced on every refresh call.
     */
    private AprilTagData aprilTagData;

    private ATGeometry geometry;

    /**
     * Result of the overall pose check; only photoIsPossible makes isPhotoPossible return true.
     */
    public enum CameraPose {
        photoIsPossible,
        photoNotPossible
    }

    /**
     * Pose measurements read by getOverallPose and toString; nothing in this class creates them,
     * so a null here makes isPhotoPossible throw a NullPointerException.
     */
    public PoseValue zoom;
    public PoseValue pitch;
    public PoseValue yaw;
    public PoseValue roll;

    protected ScreenData screenData;

    // A picture can be taken when CameraPose.photoIsPossible
    public boolean isPhotoPossible() {return determineTakePicture() == CameraPose.photoIsPossible;}
    /**
     * Whether the tag outline sits inside the view; any value but within blocks a photo, even in
     * factory mode.
     */
    public PoseValue.ScreenOutlineStatus screenWithinView;
    protected boolean factoryMode;

    /**
     * ACTION_NA (-1) marks that no correction is required; getUserActionRequired treats any other
     * value from a PoseValue as a pending action.
     */
    public static final int ACTION_NA = -1;
    public static final int ACTION_ZOOM_FORWARD = 1;
    public static final int ACTION_ZOOM_BACKWARD = 2;
    public static final int ACTION_ROLL_BACKWARD = 3;
    public static final int ACTION_ROLL_FORWARD = 4;
    public static final int ACTION_TILT_LEFT = 5;
    public static final int ACTION_TILT_RIGHT = 6;

    public static final int ACTION_HOLD_STEADY = 7;

    public static final int ACTION_POINTAT_MIRROR = 8;

    protected double zoomValueWhenDetected;

    // constructor
    public ATProcessor(AprilTagData aprilTagData, ScreenData screenData, boolean factoryMode, double zoomValueWhenDetected) {

        this.geometry = new ATGeometry();
        this.screenData = screenData;
        this.factoryMode = factoryMode;
        this.zoomValueWhenDetected = zoomValueWhenDetected;
        refresh(aprilTagData);
    }

    public void refresh(AprilTagData aprilTagData) {
        this.aprilTagData = aprilTagData;
        // Must be assigned before getUserActionRequired, which reads this field rather than taking
        // a parameter.
        this.boundaryRectangle = geometry.determineScreenBounds(aprilTagData, screenData);

        // what does the user need to do to make the camera pose "perfect"?
        int action  = getUserActionRequired();
        boundaryRectangle.setUserActionRequired(action);

        // check if camera is in the correct pose
        geometry.checkCameraPose(aprilTagData, boundaryRectangle, this, this.screenData, this.factoryMode);
    }

    private void log(String text) {Log.e("ATProcessor ", " text " + text);}

    private ATScreenBoundaryRect boundaryRectangle;

    private int getUserActionRequired() {

        // zoom must be checked regardless
        PoseValue zoomPosevalue = geometry.calculateCameraZoom(this.boundaryRectangle, this.screenData, this.factoryMode);
        // Zoom wins: if it needs a correction, roll is not even computed, so the user is given one
        // thing to fix at a time.
        if(zoomPosevalue.getActionRequired() != ACTION_NA) {
            return zoomPosevalue.getActionRequired();
        }
        PoseValue poseRoll = geometry.calculateCameraRoll(this.boundaryRectangle);
        if(poseRoll.getActionRequired() != ACTION_NA) {
            return poseRoll.getActionRequired();
        }
        return ACTION_NA;
    }

    public ATScreenBoundaryRect getScreenBoundaryRect() {return this.boundaryRectangle;}

    private CameraPose determineTakePicture() {
        // In factory mode all four checks are switched off, so getOverallPose falls through to the
        // screenWithinView test alone.
        if(this.factoryMode) {
            this.setZoom(PoseValue.PoseCheckSetting.ignore);
            this.setPitch(PoseValue.PoseCheckSetting.ignore);
            this.setYaw(PoseValue.PoseCheckSetting.ignore);
            this.setRoll(PoseValue.PoseCheckSetting.ignore);
        }

        // OVERALL CHECK OF POSE
        return getOverallPose();
    }

    private void setYaw(PoseValue.PoseCheckSetting valueCheck) {this.yaw.valueCheck = valueCheck;}
    private void setRoll(PoseValue.PoseCheckSetting valueCheck) {this.roll.valueCheck = valueCheck;}
    private void setPitch(PoseValue.PoseCheckSetting valueCheck) {this.pitch.valueCheck = valueCheck;}
    private void setZoom(PoseValue.PoseCheckSetting valueCheck) {this.zoom.valueCheck = valueCheck;}

    /**
     * Pitch and yaw are set to ignore just above their tests, so only zoom, roll (unless factory
     * mode set them to ignore) and screenWithinView decide the result.
     */
    public CameraPose getOverallPose() {
        // pitch and yaw are not checked, roll and zoom are unless in factory mode
        pitch.valueCheck = PoseValue.PoseCheckSetting.ignore;
        // These writes persist on the PoseValue objects held in the public fields, so calling this
        // method changes state that later readers see.
        yaw.valueCheck = PoseValue.PoseCheckSetting.ignore;

        // Outside factory mode roll and zoom are forced on each call; in factory mode they keep
        // whatever setting they already had.
        if(!this.factoryMode) {
            roll.valueCheck = PoseValue.PoseCheckSetting.use;
            zoom.valueCheck = PoseValue.PoseCheckSetting.use;
        }

        // Zoom bounds are tested first when zoom.valueCheck is use.
        if(zoom.valueCheck == PoseValue.PoseCheckSetting.use &&
                zoom.bounds != PoseValue.PoseParameterBounds.withinBounds) {
            // check zoom first. If not good, nothing else matters
            return CameraPose.photoNotPossible;
        } else if(pitch.valueCheck == PoseValue.PoseCheckSetting.use &&
                pitch.bounds != PoseValue.PoseParameterBounds.withinBounds) {
            return CameraPose.photoNotPossible;
        } else if(roll.valueCheck == PoseValue.PoseCheckSetting.use &&
                roll.bounds != PoseValue.PoseParameterBounds.withinBounds) {
            return CameraPose.photoNotPossible;
        } else if(yaw.valueCheck == PoseValue.PoseCheckSetting.use &&
                yaw.bounds != PoseValue.PoseParameterBounds.withinBounds) {
            return CameraPose.photoNotPossible;
        } else if(screenWithinView != PoseValue.ScreenOutlineStatus.within) {
            return CameraPose.photoNotPossible;
        }

        // if got this far, all the checks have passed.
        return CameraPose.photoIsPossible;
    }

    @Override
    public String toString() {
        // Only zoom and the boundary rectangle are serialised; pitch, yaw and roll are left out.
        JSONObject json = new JSONObject();
        // Any exception, including one from a null zoom or rectangle, is swallowed and the JSON
        // built so far is returned.
        try {
            json.put("zoom.value", this.zoom.value);
            json.put("zoom.valueCheck", this.zoom.valueCheck);
            json.put("zoom.bounds", this.zoom.bounds);

            json.put("ScreenBoundaryRect", this.getScreenBoundaryRect().toString());
        } catch (Exception e) { }

        return json.toString();
    }


}
