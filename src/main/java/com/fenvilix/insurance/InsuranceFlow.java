/*
 * Chooses and launches the insurance play from the saved checkpoint. run reads the checkpoint and
 * asks the matching scene for parts. When the scene yields none, it saves the next checkpoint and
 * recurses: Start falls to NextSteps, NextSteps to Eligibility, and any other checkpoint except
 * Home falls to Home. A non-empty play is started in the player activity. The flow also maps
 * insurance status strings to result scenes and names the init scene.
 */
package com.fenvilix.insurance;

import android.content.Context;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.scenes.ErrorFragmentScene;
import com.fenvilix.insurance.scenes.FailedFragmentScene;
import com.fenvilix.insurance.scenes.InsuranceScene;
import com.fenvilix.insurance.scenes.InsuranceStatusNavigationScene;
import com.fenvilix.insurance.scenes.PendingFragmentScene;
import com.fenvilix.insurance.scenes.StatusCompleteFragmentScene;

public class InsuranceFlow extends InsuranceFlowParent {
    public InsuranceFlow(Context context) {
        super(context);
    }

    @Override
    public boolean run() {
        CheckPointState checkpoint = getCheckPointState();
        PlayBuilder playBuilder = PlayBuilder.Builder();

        // Start and NextSteps both build the insurance scene; they differ only in where they fall
        // through when it is empty.
        switch (checkpoint.checkPoint) {
            case Start: {
                playBuilder.play(InsuranceScene.get().getPlay(context));
                if (!playBuilder.hasParts())
                    return run(CheckPoint.NextSteps);
            }
            break;
            case NextSteps: {
                playBuilder.play(InsuranceScene.get().getPlay(context));
                if (!playBuilder.hasParts())
                    return run(CheckPoint.Eligibility);
            }
            break;
            default: {
                playBuilder.play(InsuranceStatusNavigationScene.get().getPlay(context));
                // The Home check ends the recursion: at Home, an empty navigation play returns
                // false instead of calling run again.
                if (!playBuilder.hasParts() && checkpoint.checkPoint != CheckPoint.Home)
                    return run(CheckPoint.Home);
            }
        }

        if (playBuilder.hasParts()) {
            launch(context, playBuilder.build());
            return true;
        }

        return false;
    }

    public static InsuranceFlow get(Context context) {
        return new InsuranceFlow(context);
    }

    @Override
    public Play getPlayForStatus(Context context, String insuranceStatus) {
        // Matching is exact and case-sensitive; a null status throws from the string switch, and
        // any unlisted value gets the error scene.
        switch (insuranceStatus) {
            case "INSURED":
                return StatusCompleteFragmentScene.get().getPlay(context);
            case "FAILED":
                return FailedFragmentScene.get().getPlay(context);
            case "CANCELLED":
                return FailedFragmentScene.get().getPlay(context);
            case "PENDING":
                return PendingFragmentScene.get().getPlay(context);
            default:
                return ErrorFragmentScene.get().getPlay(context);
        }
    }

    @Override
    public IPlay getPlayForInit() {
        return InsuranceStatusNavigationScene.get();
    }


    @Override
    public String getSceneNameForInit() { return ELIGIBILITY_SCENE; }

}
