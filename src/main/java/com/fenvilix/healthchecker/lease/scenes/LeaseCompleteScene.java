/*
 * Produces a one-part play that shows LeaseCompletedFragment, titled with the app name from
 * SettingsAdapter and kept on the back stack. getPlay calls getLeaseCompletePlay, which wraps the
 * part from getLeaseFinalPart in a new PlayBuilder. No complete event is registered on this play.
 * LeaseUpdatedScene returns this play when the isLeaseUpdateComplete flag is set.
 */
package com.fenvilix.healthchecker.lease.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;

import jaltaria.lease.LeaseCompletedFragment;

public class LeaseCompleteScene implements IPlay {

    private static final String TAG = "LeaseTestsScene";

    public static IPlay get(){
        return new LeaseCompleteScene();
    }

    // single scene builder for lease complete view
    private static Play getLeaseCompletePlay(Context context){
        // Each call builds a new play around a freshly built part.
        PlayBuilder leaseWrapPlay = new PlayBuilder();
        Part part = getLeaseFinalPart(context);
        leaseWrapPlay.addPart(part);

        return leaseWrapPlay.build();
    }

    /**
     * Unlike the LeaseAssessmentScene method of the same name, this part gets no name and is
     * returned as a Part rather than a Play.
     */
    private static Part getLeaseFinalPart(Context context){
        PartBuilder leaseCompletePart = new PartBuilder();
        leaseCompletePart.fragment(LeaseCompletedFragment.class, "LEASE_COMPLETED_FRAG")
                .title(new SettingsAdapter(context).getAppName())
                .backStack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None);

        FeatureCollection fc = FeatureCollection.getInstance(context);

        // A count of exactly one adds the drawer; any other count, including zero, adds a back
        // button.
        if(fc.getAllConfigFeatures().size() == 1){
            leaseCompletePart.extension(DrawerPlugin.class); // add drawer to actionbar.
        } else {
            // should add back button to actionbar.
            leaseCompletePart.actionBarBack(true);
        }

        // The action-bar choice must be made before build, since build produces the part from the
        // builder's settings at that point.
        return leaseCompletePart.build();
    }

    @Override
    public Play getPlay(Context context) {
        return getLeaseCompletePlay(context);
    }
}
