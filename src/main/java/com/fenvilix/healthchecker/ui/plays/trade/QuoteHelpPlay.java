/*
 * Builds a one-part portrait play showing the quote help fragment without a back button, whose
 * title depends on the kind of help passed to the constructor.
 */
package com.fenvilix.healthchecker.ui.plays.trade;

import android.content.Context;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.TradeInFeature;

import jaltaria.store.QuoteHelpFragment;

public class QuoteHelpPlay implements IPlay {
    /**
     * Chooses the title in getPlay; the constructor sets it once.
     */
    String type;
    public QuoteHelpPlay(String which) {
        super();
        this.type = which;
    }
    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();
        PartBuilder partBuilder = PartBuilder.Builder();
        partBuilder.fragment(QuoteHelpFragment.class, TradeInFeature.ID + "/QuoteHelpScreen")
                .actionBarBack(false)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.Standard);

        String title;
        // The comparison is exact and case-sensitive: PIN_LOCK gives the PIN lock title, while any
        // other value, such as pin_lock or GOOGLE, gives the Google sign-out title.
        if (this.type.equals("PIN_LOCK")){
            title = context.getString(R.string.health_checker__disable_your_pin_lock);
        } else {
            title = context.getString(R.string.health_checker__sign_out_of_google);
        }
        partBuilder.title(title);

        return builder.addPart(partBuilder.build()).build();
    }
}
