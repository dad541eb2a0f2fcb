/*
 * Resumes the updated lease flow at the saved checkpoint by building a play with that checkpoint's
 * scene and running it through PlayerActivity. It keeps its own copy of the context, which is the
 * same object passed to the parent, and uses it for all reads and scene lookups.
 */
package com.fenvilix.healthchecker.lease;

import android.content.Context;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.lease.scenes.CosmeticQsScene;
import com.fenvilix.healthchecker.lease.scenes.EmployeeIDScene;
import com.fenvilix.healthchecker.lease.scenes.LeaseCompleteScene;
import com.fenvilix.healthchecker.lease.scenes.LeaseUpdatedScene;
import com.fenvilix.healthchecker.lease.scenes.NextStepsScene;

public class LeaseUpdatedFlow extends LeaseFlowParent {
    public static final String FLOW_NAME = "LeaseFlowUpdated";
    public Context flowContext;

    public static LeaseUpdatedFlow create(Context context){
        return new LeaseUpdatedFlow(context);
    }

    public LeaseUpdatedFlow(Context context){
        super(context);
        flowContext = context;
    }

    @Override
    public CheckPointState getCheckPointState(){
        // Like the parent version, a null checkpoint is reported as Start without saving it.
        CheckPointState ret = checkPointAdapter.getState(flowContext);
        if ( ret.checkPoint == null )
            ret.checkPoint = CheckPoint.Start;
        return ret;
    }

    @Override
    public IPlay getInitialScene() {
        return LeaseUpdatedScene.get();
    }

    @Override
    public String getFlowId() {
        // This flow id is a fixed value that differs from FLOW_NAME.
        return "START";
    }

    @Override
    public boolean resumeFlow() {
        CheckPointState cps = getCheckPointState();
        CheckPoint cp = cps.checkPoint;
        Play play = null;
        PlayBuilder builder = PlayBuilder.Builder();

        // cp is never null here because getCheckPointState substitutes Start. Resuming does not
        // save the checkpoint, unlike getPlayForCheckPoint. The default branch sends the user home
        // and still reports true.
        switch(cp){
            case Start:{
                play = LeaseUpdatedScene.get().getPlay(flowContext);
                builder.play(play);
                break;
            }
            case EmployeeID:{
                play = EmployeeIDScene.get().getPlay(flowContext);
                builder.play(play);
                break;
            }
            case NextSteps:{
                play = NextStepsScene.get().getPlay(flowContext);
                builder.play(play);
                break;
            }
            case CosmeticQs:{
                play = CosmeticQsScene.get().getPlay(flowContext);
                builder.play(play);
                break;
            }
            case FinalScreen:{
                play = LeaseCompleteScene.get().getPlay(flowContext);
                builder.play(play);
                break;
            }
            default:{
                hub.goHome();
                return true;
            }
        }

        // Returns true only when the builder holds a part to run.
        if (builder.hasParts()) {
            runPlay(flowContext, builder.build());
            return true;
        }
        return false;
    }
}
