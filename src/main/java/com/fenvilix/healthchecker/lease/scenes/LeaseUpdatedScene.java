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
import com.fenvilix.framework.player.interfaces.IPlay;

import jaltaria.evaluation.LeasePrefs;
import jaltaria.lease.LeaseFragment;
import jaltaria.lease.LeaseStepsFragment;

/**
 * Entry play of the updated lease flow. Lease prefs decide whether it returns the ineligible,
 * completed or normal play.
 */
public class LeaseUpdatedScene implements IPlay {

    public static IPlay get() {
        return new LeaseUpdatedScene();
    }

    //
    // Plays Provided
    //
    @Override
    public Play getPlay(Context context) {
        // main app play
        Play play;

        // check for journeyId expiration and return the ineligible play
        if(LeasePrefs.getBoolean(context, "LeaseJourneyIdExpired")){
            // The expiry check runs first, so an expired journey shows ineligible even when the
            // update is also marked complete.
            return LeaseIneligibleScene.get().getPlay(context);
        }

        // check for complete play, show the complete fragment instead of the normal updated-play
        if(LeasePrefs.getBoolean(context, "isLeaseUpdateComplete")){
            return LeaseCompleteScene.get().getPlay(context);
        }

        // check for Agent id gathering...
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);

        // Parts go in this order: LeaseFragment, the optional employee sign-in parts, then next
        // steps.
        PlayBuilder playBuilder = PlayBuilder.Builder();

        // scene for post lease screen
        PartBuilder fragment = new PartBuilder();
        fragment.fragment(LeaseFragment.class, "LEASE_UPDATED_TEST_CALL")
                    .orientation(Orientation.Portrait)
                    .transition(PagerTransition.None)
                    .title(new SettingsAdapter(context).getAppName())
                    .backStack(false);

        FeatureCollection fc = FeatureCollection.getInstance(context);

        if(fc.getAllConfigFeatures().size() == 1){
            // add drawer to actionbar.
            fragment.extension(DrawerPlugin.class);
        } else {
            // should add back button to actionbar.
            fragment.actionBarBack(true);
        }

        playBuilder.addPart(fragment.build());


        // Sign-in parts are added only when agent-id gathering is on and "isEmployeeIDVErified" is
        // false. The key must be spelled exactly as where it is written.
        if(settingsAdapter.getGatherAgentId() && !LeasePrefs.getBoolean(context, "isEmployeeIDVErified")){
            // add Employee ID scene
            playBuilder.addParts(new EmployeeIDScene().getPlay(context));
        }

        // add next steps scene
        PartBuilder nextSteps = new PartBuilder();
        // This build() result is not used. The added part is built later, after the drawer or back
        // button is set, and backStack is left unset.
        nextSteps.fragment(LeaseStepsFragment.class, "NEXT_STEPS_UPDATED")
                 .orientation(Orientation.Portrait)
                 .transition(PagerTransition.None)
                 .title(new SettingsAdapter(context).getAppName())
                 .build();


        FeatureCollection featureCollection = FeatureCollection.getInstance(context);

        // Exactly one configured feature gets the drawer. Otherwise the action bar gets a back
        // button.
        if(featureCollection.getAllConfigFeatures().size() == 1){
            // add drawer to actionbar.
            nextSteps.extension(DrawerPlugin.class);
        } else {
            // should add back button to actionbar.
            nextSteps.actionBarBack(true);
        }

        playBuilder.addPart(nextSteps.build());

        play = playBuilder.build();
        return play;
    }
}
