/*
 * Builds a two-part sign-in play: the EMPLOYEE_ID part, then the EMPLOYEE_NAME part. Both parts
 * are portrait, with no page transition, an action-bar back button and no back stack. When the
 * play completes, its event does one of two things. It either replaces the current play with the
 * lease flow's NextSteps checkpoint play, or it cancels navigation. The builder sits in a static
 * field that each getPlay call overwrites.
 */
package com.fenvilix.healthchecker.lease.scenes;

import android.content.Context;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.lease.LeaseFlowParent;
import com.fenvilix.healthchecker.lease.LeaseUpdatedFlow;

import jaltaria.lease.EmployeeIdSignInFragment;
import jaltaria.lease.EmployeeSignInFragment;

public class EmployeeIDScene implements IPlay {

    /**
     * Shared by all instances and reassigned at the start of every getPlay, so it holds only the
     * builder from the latest call.
     */
    private static PlayBuilder playBuilder;

    public static IPlay get() {
        return new EmployeeIDScene();
    }

    @Override
    public Play getPlay(Context context) {
        playBuilder = new PlayBuilder();

        PartListBuilder partListBuilder = new PartListBuilder();
        // Parts are added in order, so EMPLOYEE_ID comes before EMPLOYEE_NAME in the play.
        partListBuilder.add(PartBuilder.Builder()
                .name("EMPLOYEE_ID")
                .fragment(EmployeeSignInFragment.class, "EMPLOYEE_ID")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .title(context.getString(R.string.common__app_name_title))
                .actionBarBack(true)
                .backStack(false)
                .build());

        partListBuilder.add(PartBuilder.Builder()
                .name("EMPLOYEE_NAME")
                .fragment(EmployeeIdSignInFragment.class, "EMPLOYEE_NAME")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .title(context.getString(R.string.common__app_name_title))
                .actionBarBack(true)
                .backStack(false)
                .build());

        // The complete event is attached to the play as a whole, not to either part.
        playBuilder.addParts(partListBuilder.build())
                   .addEvent(EmployeeIDCompleteEvent.class);

        return playBuilder.build();
    }

    /**
     * Event called on completion of employee sign in.
     * if returned True, we navigate to next.
     * else cancel play
     */
    public static class EmployeeIDCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer iPlayer, boolean b) {
            if(b){
                // A fresh LeaseUpdatedFlow is created from the context on each event. Its
                // NextSteps play is swapped in through replace rather than reached with goNext.
                LeaseUpdatedFlow flow = LeaseUpdatedFlow.create(context);
                // retrieve next flow for update checkpoint and navigate to it
                iPlayer.nav().replace(flow.getPlayForCheckPoint(LeaseFlowParent.CheckPoint.NextSteps));
            } else {
                iPlayer.nav().cancel();
            }
        }
    }
}
