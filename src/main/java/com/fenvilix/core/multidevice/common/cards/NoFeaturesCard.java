/*
 * Builds the single-row, unthemed card shown when no features are available, using the
 * subscription-failure layout with a 2-unit inset on every side.
 */
package com.fenvilix.core.multidevice.common.cards;

import android.content.Context;

import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.core.R;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class NoFeaturesCard {

    public ICardView getNoFeaturesCard(Context context) {
        return new Card<>(context, R.layout.subscription_failed_card)
                .aspect(ICardView.Aspect.None)
                .inset(2, 2, 2, 2)
                .theme(Theme.THEME_NONE)
                .singleRow(true);
    }
}
