/*
 * Base for insurance flows that keeps a checkpoint in a state adapter named "InsuranceCheckpoint"
 * and turns checkpoints into plays. Subclasses supply run, the status play, the init play and the
 * init scene name. run(CheckPoint) saves the checkpoint before calling the subclass run, which
 * reads it back through getCheckPointState. A checkpoint may carry a scene name;
 * getSceneForCheckPoint maps two of them to local scenes and looks the rest up in the hub.
 */
package com.fenvilix.insurance;

import android.content.Context;

import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.IHub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.scenes.InsuranceScene;
import com.fenvilix.insurance.scenes.InsuranceStatusNavigationScene;

import java.io.Serializable;

public abstract class InsuranceFlowParent {

    public static final String NEXTSTEPS_SCENE = "NEXTSTEPS_SCENE";
    public static final String ELIGIBILITY_SCENE = "ELIGIBILITY_SCENE";
    public static final String PRE_SALES_START_SCENE = "PRE_SALES_START_SCENE";
    public static final String PRE_SALES_FINAL_SCENE = "PRE_SALES_FINAL_SCENE";
    public static final String PRE_SALES_INELIGIBLE_SCENE = "PRE_SALES_INELIGIBLE_SCENE";

    //insurance flow scenarios
    public static final String PHONEVALIDATION_SCENE = "PHONEVALIDATION_SCENE";
    public static final String CONFIRMDEVICE_SCENE = "CONFIRMDEVICE_SCENE";
    public static final String WARRANTYPURCHASE_SCENE = "WARRANTYPURCHASE_SCENE";

    /**
     * The state adapter saves this wrapper; setState replaces it with a new instance on every
     * call.
     */
    public static class CheckPointState implements Serializable {
        public  CheckPoint checkPoint;
    }

    /**
     * Start and Home carry no scene name, so getSceneForCheckPoint returns null for them.
     */
    public enum CheckPoint {

        Start(null),
        PhoneValidation(PHONEVALIDATION_SCENE),
        ConfirmInsurance(CONFIRMDEVICE_SCENE),
        WarrantyPurchaseScene(WARRANTYPURCHASE_SCENE),
        NextSteps(NEXTSTEPS_SCENE),
        Eligibility(ELIGIBILITY_SCENE),
        PreSalesStartScene(PRE_SALES_START_SCENE),
        PreSalesFinalScene(PRE_SALES_FINAL_SCENE),
        PreSalesIneligibleScene(PRE_SALES_INELIGIBLE_SCENE),
        Home(null);

        CheckPoint(String scene) {
            this.scene = scene;
        }

        String scene;

        public String getScene() {
            return scene;
        }


    }

    public Context context;
    public IHub hub;
    public StateAdapter<CheckPointState> stateAdapter;
    abstract public boolean run();
    abstract public Play getPlayForStatus(Context context, String status);
    abstract public IPlay getPlayForInit();
    abstract public String getSceneNameForInit();

    public InsuranceFlowParent(Context context) {
        this.stateAdapter = new StateAdapter(context, CheckPointState.class, "InsuranceCheckpoint");
        this.context = context;
        this.hub = Hub.getInstance(context);

        // Seeds Start on first use, so later reads of the stored state are not null.
        if(stateAdapter.getState(context)==null){
            setState(CheckPoint.Start);
        }
    }

    public boolean run(CheckPoint checkPoint) {
        setState(checkPoint);
        return run();
    }
    /**
     * Also treats a stored null checkpoint as Start, though that default is not written back.
     */
    public CheckPointState getCheckPointState() {
        CheckPointState state = stateAdapter.getState(context);
        if (state.checkPoint == null) {
            state.checkPoint = CheckPoint.Start;
        }
        return state;
    }

    /**
     * Each call saves a new state, overwriting whatever checkpoint was stored before.
     */
    public void setState(CheckPoint checkpoint) {
        CheckPointState state = new CheckPointState();
        state.checkPoint = checkpoint;
        stateAdapter.saveState(context, state);

    }

    public void launch(Context context, Play play) {
        PlayerActivity.run(context, play);
    }

    /**
     * Unlike getCheckPointState, this returns the stored checkpoint as is, which may be null.
     */
    public CheckPoint getCheckPoint() {
        CheckPointState state = stateAdapter.getState(context);
        return state.checkPoint;
    }

    /**
     * Saves the checkpoint first, even when no play results. For example, NextSteps gives the
     * insurance scene and Eligibility the status navigation scene. PhoneValidation gives a hub
     * lookup of PHONEVALIDATION_SCENE under "Insurance", and Start or Home give null.
     */
    public Play getSceneForCheckPoint(CheckPoint checkpoint) {
        setState(checkpoint);
        Play play;
        if(checkpoint.getScene()!= null){
            if(checkpoint.getScene().contentEquals(NEXTSTEPS_SCENE))
                play = InsuranceScene.get().getPlay(context);
            else if(checkpoint.getScene().contentEquals(ELIGIBILITY_SCENE))
                play = InsuranceStatusNavigationScene.get().getPlay(context);
            else
                play = hub.getScene("Insurance", checkpoint.getScene());
        } else{
            play = null;
        }
        return play;
    }
}
