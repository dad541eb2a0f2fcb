/*
 * Builds a one-screen play that shows ExpiredReturnFragment in portrait with no page transition,
 * with back and close buttons and a title taken from a string resource.
 */
package com.fenvilix.healthchecker.faultcheck.plays;

import android.content.Context;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.ui.ExpiredReturnFragment;

public class ExpiredReturnPlay implements IPlay {

    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();
        // Unlike FaultCheckPlay.getExpiredReturnPlay, this registers no completion event, adds a
        // close button, and titles the screen from a resource instead of the app name.
        Part part = PartBuilder.Builder()
                .name("ReturnExpiredFragment")
                .fragment(ExpiredReturnFragment.class, "Faultcheck/ReturnExpired")
                .title(context.getString(R.string.fault_check__expired_return_screen_title))
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .actionBarClose(true)
                .transition(PagerTransition.None)
                .build();
        builder.addPart(part);
        return builder.build();
    }
}
