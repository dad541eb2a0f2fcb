package com.fenvilix.insurance.warranty;

import android.content.Context;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.scenes.ErrorFragmentScene;
import com.fenvilix.insurance.scenes.InsuranceScene;
import com.fenvilix.insurance.scenes.InsuranceStatusNavigationScene;
import com.fenvilix.insurance.warranty.scenes.WarrantyCompleteScene;
import com.fenvilix.insurance.warranty.scenes.WarrantyPendingScene;
import com.fenvilix.insurance.warranty.scenes.WarrantyPurchaseScene;
import com.fenvilix.insurance.warranty.scenes.WarrantyStartScene;

/**
 * Warranty part of the insurance flow. Checkpoints run in the order Start, NextSteps,
 * WarrantyPurchaseScene, Eligibility, then Home. Any step whose play has no parts is skipped.
 */
public class WarrantyFlow extends InsuranceFlowParent {

    public WarrantyFlow(Context context){
        super(context);
    }

    /**
     * Runs this part of the insurance flow from the current checkpoint
     * @return  Whether a new Part was started
     */
    @Override
    public boolean run(){
        //getting initial state
        CheckPointState state = this.getCheckPointState();
        //building a play
        PlayBuilder builder = PlayBuilder.Builder();
        // A checkpoint whose play has no parts does not stop here. It recurses into run with the
        // next checkpoint, so one call can walk several steps.
        switch (state.checkPoint){
            case Start:
                //intro / warranty activation
                builder.play(WarrantyStartScene.get().getPlay(this.context));
                //if theres no pages we try exec the next part
                if(!builder.hasParts())return this.run(CheckPoint.NextSteps);
                break;
            case NextSteps:
                //next steps/Insurance scene
                builder.play(InsuranceScene.get().getPlay(this.context));
                //if theres no pages we try exec the next part
                if(!builder.hasParts())return this.run(CheckPoint.WarrantyPurchaseScene);
                break;
            case WarrantyPurchaseScene:
                builder.play(WarrantyPurchaseScene.get().getPlay(this.context));
                //if theres no pages we try exec the next part
                if(!builder.hasParts())return this.run(CheckPoint.Eligibility);
                break;
            case Eligibility:
                builder.play(InsuranceStatusNavigationScene.get().getPlay(this.context));
                if(!builder.hasParts())return this.run(CheckPoint.Home);
                break;
            // Home and any checkpoint not listed above end here. Sending the hub home counts as a
            // started part, so this returns true.
            default:
                //home
                hub.goHome();
                return true;
        }

        //if we have any parts, launch this part of the flow
        if(builder.hasParts()){
            this.launch(this.context,builder.build());
            return true;
        }

        //return false if no parts were added as no hub is launched
        return false;
    }

    @Override
    public Play getPlayForStatus(Context context, String status) {
        // Switching on a String throws NullPointerException when status is null. Only exact,
        // case-sensitive matches pick a scene.
        switch (status){
            case "INSURED":
                return WarrantyCompleteScene.get().getPlay(context);
            case "PENDING":
                return WarrantyPendingScene.get().getPlay(context);
            // FAILED and every unknown status both fall back to the error scene.
            case "FAILED":
                return ErrorFragmentScene.get().getPlay(context);
            default:
                return ErrorFragmentScene.get().getPlay(context);
        }
    }

    /**
     * This init play and the "START" scene name below describe the same step and should be changed
     * together.
     */
    @Override
    public IPlay getPlayForInit() {
        return WarrantyStartScene.get();
    }

    @Override
    public String getSceneNameForInit() {
        return "START";
    }

    /**
     * Builds a new WarrantyFlow
     * @param context   Current context
     * @return          New WarrantyFlow
     */
    public static WarrantyFlow get(Context context){
        return new WarrantyFlow(context);
    }

}
