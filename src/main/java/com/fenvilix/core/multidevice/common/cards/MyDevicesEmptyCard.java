/*
 * Builds the single-row, unthemed card with a 2-unit inset on every side that is shown when no
 * devices are listed, drawn entirely from its layout resource.
 */
package com.fenvilix.core.multidevice.common.cards;

import android.content.Context;

import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.core.R;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class MyDevicesEmptyCard {

    public ICardView getEmptyCard(Context context) {
        return new Card<>(context, R.layout.empty_mydevices_card)
                .aspect(ICardView.Aspect.None)
                .inset(2, 2, 2, 2)
                .theme(Theme.THEME_NONE)
                .singleRow(true);
    }
}
