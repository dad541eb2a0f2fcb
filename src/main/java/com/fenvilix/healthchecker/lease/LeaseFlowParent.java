/*
 * Stores the lease journey's current checkpoint through a StateAdapter under "LeaseCheckpoint" and
 * maps each checkpoint to the play of its scene. The constructor saves Start when nothing is
 * stored yet, so later reads find a state. getPlayForCheckPoint saves the checkpoint before it
 * builds the play, so the next resume starts from it. Subclasses supply the flow id, the initial
 * scene and how a flow is resumed.
 */
package com.fenvilix.healthchecker.lease;

import android.content.Context;

import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.IHub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.feature.LeaseFeature;
import com.fenvilix.healthchecker.lease.scenes.CosmeticQsScene;
import com.fenvilix.healthchecker.lease.scenes.EmployeeIDScene;
import com.fenvilix.healthchecker.lease.scenes.LeaseCompleteScene;
import com.fenvilix.healthchecker.lease.scenes.LeaseUpdatedScene;
import com.fenvilix.healthchecker.lease.scenes.NextStepsScene;

import java.io.Serializable;

public abstract class LeaseFlowParent {
    public static final String SCENE_EXTRA_KEY = "LEASE_SCENE";

    public abstract String getFlowId();

    /**
     * All five constants pass a null scene name, so getScene returns null for each of them.
     */
    public enum CheckPoint{
        Start(null),
        EmployeeID(null),
        NextSteps(null),
        CosmeticQs(null),
        FinalScreen(null);

        String scene;
        CheckPoint(String s){
            scene = s;
        }

        public String getScene(){
            return scene;
        }
    }

    /**
     * Serializable so the StateAdapter can persist it; checkPoint itself may be null in a stored
     * state.
     */
    public static class CheckPointState implements Serializable {
        public CheckPoint checkPoint;
    }

    public StateAdapter<CheckPointState> checkPointAdapter;
    public IHub hub;
    public Context context;

    public LeaseFlowParent(Context context) {
        // Built from the constructor argument before the context field is assigned.
        checkPointAdapter = new StateAdapter<>(context, CheckPointState.class, "LeaseCheckpoint");
        this.context = context;
        hub = Hub.getInstance(context);
        if (checkPointAdapter.getState(context) == null){
            setCheckPoint(CheckPoint.Start);
        }
    }

    public CheckPointState getCheckPointState(){
        CheckPointState ret = checkPointAdapter.getState(context);
        // The Start fallback changes only the returned object; the stored state still holds null.
        if ( ret.checkPoint == null )
            ret.checkPoint = CheckPoint.Start;
        return ret;
    }

    public abstract IPlay getInitialScene();

    public void setCheckPoint(CheckPoint checkPoint){
        // Each call replaces the stored state with a new object.
        CheckPointState c = new CheckPointState();
        c.checkPoint = checkPoint;
        checkPointAdapter.saveState(context, c);
    }

    public void runPlay(Context context, Play play) {
        PlayerActivity.run(context, play);
    }

    public abstract boolean resumeFlow();

    // Saves the checkpoint and returns the play that belongs to it
    public Play getPlayForCheckPoint(CheckPoint checkPoint){
        Play play = null;
        // Saved before the branch, even for null. A null checkpoint returns no play, and the next
        // getCheckPointState then reports Start.
        setCheckPoint(checkPoint);

        if ( checkPoint != null && checkPoint.equals(CheckPoint.Start) ) {
            play = LeaseUpdatedScene.get().getPlay(context);
        }
        else if ( checkPoint != null && checkPoint.equals(CheckPoint.EmployeeID) ) {
            play = EmployeeIDScene.get().getPlay(context);
        }
        else if ( checkPoint != null && checkPoint.equals(CheckPoint.NextSteps) ) {
            play = NextStepsScene.get().getPlay(context);
        }
        else if ( checkPoint != null && checkPoint.equals(CheckPoint.CosmeticQs) ) {
            play = CosmeticQsScene.get().getPlay(context);
        }
        else if ( checkPoint != null && checkPoint.equals(CheckPoint.FinalScreen) ) {
            play = LeaseCompleteScene.get().getPlay(context);
        }
        else if ( checkPoint == null ) {
            play = null;
        }
        else {
            // Looks up a scene registered under the lease feature's id by the checkpoint's scene
            // name.
            play = hub.getScene(LeaseFeature.ID, checkPoint.getScene());
        }

        return play;
    }
}
