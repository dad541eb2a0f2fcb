/*
 * Builds the user-registration play, one portrait UserRegistrationFragment part tagged
 * USER_REGISTRATION, and attaches a completion event that decides where the flow goes next. When
 * the player reports the play finished, UserRegistrationCompleteEvent either replaces it with the
 * scene ValidationFlow maps to the Start checkpoint or cancels navigation.
 */
package com.fenvilix.validation.validation.scenes;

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
import com.fenvilix.validation.ValidationFlow;
import com.fenvilix.validation.ValidationFlowParent;
import com.fenvilix.validation.feature.Registration.UserRegistrationFragment;

public class UserRegistrationScene implements IPlay {
    @Override
    public Play getPlay(Context context) {
        PartBuilder partBuilder = new PartBuilder();
        PlayBuilder playBuilder = PlayBuilder.Builder();
        partBuilder.fragment(UserRegistrationFragment.class, "USER_REGISTRATION")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .title(new SettingsAdapter(context).getAppName())
                .backStack(false);

        // One config feature means the drawer extension; any other count means a back arrow.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            partBuilder.extension(DrawerPlugin.class);
        } else {
            partBuilder.actionBarBack(true);
        }

        // The completion event is registered on the play builder by class, not as an instance,
        // alongside the single part.
        playBuilder
                .addPart(partBuilder.build())
                .addEvent(UserRegistrationCompleteEvent.class);

        return playBuilder.build();
    }

    public static IPlay get(){ return new UserRegistrationScene();}

    /**
     * Completion handler in which the success flag alone picks between the two outcomes.
     */
    public static class UserRegistrationCompleteEvent implements ICompleteEvent{

        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success){
                // Swaps the current play for the scene returned for CheckPoint.Start, looked up
                // through ValidationFlow with the same context.
                player.nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.Start));
            }else{
                player.nav().cancel();
            }
        }
    }
}
