/*
 * Builds a one-screen play for the voucher-activated fragment, titled from a string resource and
 * fixed to portrait. The part is named VoucherActivatedFragment, keeps no back stack, turns the
 * close action off and carries the navigation drawer extension. No completion event is attached to
 * the play.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;

import jaltaria.tradein2.VoucherActivatedFragment;

public class VoucherActivatedPlay implements IPlay {

    @Override
    public Play getPlay(Context context) {
        // A new play is built on every call; nothing is cached between calls.
        PlayBuilder builder = new PlayBuilder();

        PartBuilder partFragment = PartBuilder.Builder();
        partFragment.name("VoucherActivatedFragment")
                .fragment(VoucherActivatedFragment.class, "HealthChecker/VoucherActivatedFragment")
                .title(context.getString(R.string.health_checker__voucher_activated))
                .orientation(Orientation.Portrait)
                .backStack(false)
                .actionBarClose(false)
                .transition(PagerTransition.None)
                .extension(DrawerPlugin.class);

        builder.addPart(partFragment.build());
        return builder.build();
    }

}
