/*
 * Chooses and launches the pre-sales insurance screens from the saved checkpoint, and maps status
 * strings to result screens. run reads the checkpoint state held by the parent flow, builds a play
 * for the matching scene and launches it only when the play has parts. Scene checkpoints that
 * produce no parts fall back to NextSteps, which restarts at Start, and an unlisted checkpoint
 * sends the user home. getPlayForInit and getSceneNameForInit supply the start scene and the name
 * "START".
 */
package com.fenvilix.insurance.presales;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.presales.scenes.PreSalesFinalScene;
import com.fenvilix.insurance.presales.scenes.PreSalesIneligibleScene;
import com.fenvilix.insurance.presales.scenes.PreSalesStartScene;
import com.fenvilix.insurance.presales.scenes.StartInsuranceScene;
import com.fenvilix.insurance.scenes.ErrorFragmentScene;
import com.fenvilix.insurance.scenes.FailedFragmentScene;
import com.fenvilix.insurance.scenes.PendingFragmentScene;

public class PreSalesInsuranceFlow extends InsuranceFlowParent {

    public static final String TAG = "PreSalesInsuranceFlow";

    public PreSalesInsuranceFlow(Context context)
    {
        super(context);
    }

    @Override
    public boolean run() {
        // The checkpoint comes from state kept by InsuranceFlowParent, not from an argument to
        // this method.
        CheckPointState state =  getCheckPointState();
        PlayBuilder builder = PlayBuilder.Builder();
        switch (state.checkPoint)
        {
            case Start:
                Log.d(TAG, "Start");
                //if it's EClaim we need to launch StartInsuranceFragment otherwise PreSalesStartFragment should be the one lauched
                if (context.getString(R.string.common__brand_id).equalsIgnoreCase("eclaim")) {
                    builder.play(StartInsuranceScene.get().getPlay(context));
                } else {
                    builder.play(PreSalesStartScene.get().getPlay(context));
                }
                // A scene that adds no parts ends the run with false instead of launching an empty
                // play, since NextSteps would only come back to Start.
                if (!builder.hasParts())
                {
                    Log.d(TAG, "Start has no parts");
                    return false;
                }
                break;
            case NextSteps:
                Log.d(TAG, "NextSteps -> Start");

                // NextSteps has no screen of its own and only reruns the flow at the Start
                // checkpoint.
                return run(CheckPoint.Start);

            case PreSalesStartScene:
                Log.d(TAG, "PreSalesStartScene");
                builder.play(PreSalesStartScene.get().getPlay(context));
                if (!builder.hasParts())
                {
                    Log.d(TAG, "PreSalesStartScene -> NextSteps");
                    // An empty scene play falls back to NextSteps and so ends at Start. Start then
                    // returns false instead of looping back again.
                    return run(CheckPoint.NextSteps);
                }
                break;

            case PreSalesFinalScene:
                Log.d(TAG, "PreSalesFinalScene");
                builder.play(PreSalesFinalScene.get().getPlay(context));
                if (!builder.hasParts())
                {
                    Log.d(TAG, "PreSalesFinalScene -> NextSteps");
                    return run(CheckPoint.NextSteps);
                }
                break;

            case PreSalesIneligibleScene:
                Log.d(TAG, "PreSalesFinalScene");
                builder.play(PreSalesIneligibleScene.get().getPlay(context));
                if (!builder.hasParts())
                {
                    Log.d(TAG, "PreSalesFinalScene -> NextSteps");
                    return run(CheckPoint.NextSteps);
                }
                break;

            // Any other checkpoint returns to the dashboard and reports the run as handled.
            default:
                hub.goHome();
                return true;
        }

        // Each case that reaches this point has already checked hasParts, so this guard keeps an
        // empty play from being launched.
        if (builder.hasParts())
        {
            launch(context, builder.build());
            return true;
        }
        return false;
    }

    @Override
    public IPlay getPlayForInit()
    {
        return PreSalesStartScene.get();
    }

    @Override
    public String getSceneNameForInit()
    {
        return "START";
    }

    @Override
    public Play getPlayForStatus(Context context, String status)
    {
        Play play;
        // INSURED and FAILED both show the final screen, CANCELLED shows the failed screen and
        // PENDING shows the pending screen. Any other value, including a different letter case,
        // gets the error screen. A null status throws NullPointerException, because Java throws
        // when it switches on a null String.
        switch (status)
        {
            case "INSURED":
            case "FAILED":
                play = PreSalesFinalScene.get().getPlay(context);
                break;
            case "CANCELLED":
                play = FailedFragmentScene.get().getPlay(context);
                break;
            case "PENDING":
                play = PendingFragmentScene.get().getPlay(context);
                break;
            default:
                play = ErrorFragmentScene.get().getPlay(context);
                break;
        }

        return play;
    }

    /**
     * Each call creates a new flow bound to the given context, and nothing is cached between
     * calls.
     */
    public static PreSalesInsuranceFlow get(Context context){
        return new PreSalesInsuranceFlow(context);
    }
}
