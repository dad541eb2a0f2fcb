/*
 * Chooses between a question play and a completion play for the lease assessment. getPlay
 * delegates to getLeaseAssessmentPlay, which loads questions from QuestionStore. A non-empty list
 * is turned into parts through CosmeticQsScene, with ConditionAnswerFragment as the part fragment
 * and LeaseStepsFragment.TestsCompleteEvent as the event. An empty list falls through to
 * getLeaseFinalPart, which builds a single LeaseCompletedFragment part whose action bar depends on
 * how many features are configured.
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
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.List;

import jaltaria.lease.ConditionAnswerFragment;
import jaltaria.lease.LeaseCompletedFragment;
import jaltaria.lease.LeaseStepsFragment;
import jaltaria.questions.QuestionStore;

public class LeaseAssessmentScene implements IPlay {

    public static IPlay get() { return new LeaseAssessmentScene(); }

    public static Play getLeaseAssessmentPlay(Context context) {

            QuestionStore store = QuestionStore.getInstance(context);
            // Questions are read again on every call, so the choice follows the store's current
            // content.
            List<Question> list = store.loadQuestions();

            // if list is not empty display questions
        if(!list.isEmpty()) {

            PlayBuilder builder = new PlayBuilder();
            // The list is non-empty and non-null here, so CosmeticQsScene keeps it, skips its own
            // loading and returns its composed play instead of null.
            builder.addParts(new CosmeticQsScene(ConditionAnswerFragment.class, list).getPlay(context))
                    .addEvent(LeaseStepsFragment.TestsCompleteEvent.class);
            return builder.build();
        } else {

            // Returns a complete one-part Play, not a bare Part.
            return getLeaseFinalPart(context);
        }
    }

    public static Play getLeaseFinalPart(Context context){
        PlayBuilder builder = PlayBuilder.Builder();
        PartBuilder leaseCompletePart = new PartBuilder();
        // backStack(true) keeps this completion part on the back stack, unlike the question parts,
        // which use false.
        leaseCompletePart.fragment(LeaseCompletedFragment.class, "LEASE_COMPLETED_FRAG")
                         .name("lease_complete_part")
                         .title(new SettingsAdapter(context).getAppName())
                         .backStack(true)
                         .orientation(Orientation.Portrait)
                         .transition(PagerTransition.None);

        FeatureCollection fc = FeatureCollection.getInstance(context);

        // Exactly one configured feature gets the drawer plugin. Zero or several, for example
        // three, get an action-bar back button instead.
        if(fc.getAllConfigFeatures().size() == 1){
            leaseCompletePart.extension(DrawerPlugin.class); // add drawer to actionbar.
        } else {
            // should add back button to actionbar.
            leaseCompletePart.actionBarBack(true);
        }

        Part part = leaseCompletePart.build();

        builder.addPart(part);
        return builder.build();
    }

    @Override
    public Play getPlay(Context context) {
        // get question set
        return getLeaseAssessmentPlay(context);
    }
}
