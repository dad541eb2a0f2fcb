/*
 * Builds a single-part play that shows LeaseStepsFragment under the NEXT_STEPS_SCENE tag, with no
 * back stack and an action bar chosen by feature count. Its complete event leads back into the
 * lease flow. On success it replaces the current play with the play for the Start checkpoint of
 * LeaseUpdatedFlow. On failure it cancels navigation. The builder lives in a static field that
 * every getPlay rewrites.
 */
package com.fenvilix.healthchecker.lease.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.lease.LeaseFlowParent;
import com.fenvilix.healthchecker.lease.LeaseUpdatedFlow;

import jaltaria.lease.LeaseStepsFragment;

public class NextStepsScene implements IPlay {

    /**
     * Class-wide and reassigned by every getPlay, so only the latest builder is held.
     */
    private static PlayBuilder playBuilder;

    public static IPlay get(){
        return new NextStepsScene();
    }

    @Override
    public Play getPlay(Context context) {
        PartBuilder nextSteps = new PartBuilder();
        playBuilder = PlayBuilder.Builder();

        nextSteps.fragment(LeaseStepsFragment.class, "NEXT_STEPS_SCENE")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .title(new SettingsAdapter(context).getAppName())
                .backStack(false);

        FeatureCollection featureCollection = FeatureCollection.getInstance(context);

        // Exactly one feature gives the drawer; zero, or two and more, give a back button.
        if(featureCollection.getAllConfigFeatures().size() == 1){
            // add drawer to actionbar.
            nextSteps.extension(DrawerPlugin.class);
        } else {
            // should add back button to actionbar.
            nextSteps.actionBarBack(true);
        }

        // Registering NextStepsCompleteEvent is what links the end of this play to the Start
        // checkpoint.
        playBuilder.addPart(nextSteps.build())
                   .addEvent(NextStepsCompleteEvent.class);

        return playBuilder.build();
    }

    /**
     * Event called on completion of next steps.
     * if returned True, we navigate to next.
     * else cancel play
     */
    public static class NextStepsCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer iPlayer, boolean b) {
            if(b){
                // A new LeaseUpdatedFlow is created for each event. replace swaps in the Start
                // play instead of advancing with goNext, as CosmeticQsScene's event does.
                LeaseUpdatedFlow flow = LeaseUpdatedFlow.create(context);
                // retrieve play for start checkpoint and navigate to it
                iPlayer.nav().replace(flow.getPlayForCheckPoint(LeaseFlowParent.CheckPoint.Start));
            } else {
                iPlayer.nav().cancel();
            }
        }
    }

}
