/*
 * Builds the card for every non-marketing message, with MessageCardCallback filling in the body
 * and buttons. Passing this gives the callback a reference back to this factory.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.content.Context;

import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class CardView {

    public ICardView getCard(Context context, int layout, Message message) {
        return new Card(context, layout)
                .theme(Theme.THEME_NONE)
                .aspect(ICardView.Aspect.None)
                .addInit(new MessageCardCallback(this, message, context));
    }
}
