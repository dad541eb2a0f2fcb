/*
 * Produces a one-part play showing NavigationFragment, tagged NAVIGATION, in portrait with the app
 * name as title. It does not consult the feature count, so the part always gets an action-bar back
 * button and never the drawer.
 */
package com.fenvilix.validation.validation.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.validation.feature.Registration.NavigationFragment;

public class NavigationScene implements IPlay {

    /**
     * Static, so every instance shares this field; each getPlay call overwrites it with a new
     * builder before use, and the returned play comes from that call's builder.
     */
    private static PlayBuilder playBuilder;

    @Override
    public Play getPlay(Context context) {
        PartBuilder builder = new PartBuilder();
        playBuilder = PlayBuilder.Builder();
        builder.fragment(NavigationFragment.class, "NAVIGATION")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .title(new SettingsAdapter(context).getAppName())
                .backStack(false);

        builder.actionBarBack(true);
        playBuilder.addPart(builder.build());
        return playBuilder.build();
    }

    public static IPlay get(){ return new NavigationScene();}
}
