/*
 * Builds a one-screen play for the voucher-expired fragment, titled from a string resource. It is
 * fixed to portrait, with no back stack and no page transition. Unlike VoucherActivatedPlay, it
 * adds no drawer and does not set the close action.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;

import jaltaria.tradein2.VoucherExpiredFragment;

public class VoucherExpiredPlay implements IPlay {

    @Override
    public Play getPlay(Context context) {
        // A new play is built on every call, with a single named part and no completion event.
        PlayBuilder builder = new PlayBuilder();

        PartBuilder partFragment = PartBuilder.Builder();
        partFragment.name("VoucherExpiredFragment")
                .fragment(VoucherExpiredFragment.class, "HealthChecker/VoucherExpired")
                .title(context.getString(R.string.health_checker__voucher_activated))
                .orientation(Orientation.Portrait)
                .backStack(false)
                .transition(PagerTransition.None);

        builder.addPart(partFragment.build());
        return builder.build();
    }

}
