package com.fenvilix.common.cards.upsell.cards;

import android.content.Context;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;

/**
 * Shows a fully registered user the PIN of this device once (UpsellCards.getPinUpsell offers it
 * until the PIN is acknowledged). Its button records the acknowledgement and redraws the
 * dashboard, which then leaves the card out. It has no summary form.
 */
public class PinCard implements IUpsellCard {

    @Override
    public ICardView getCard(Context context, String title, String info, String detail, String footer,
                             ConfigFeature feature) {
        return new Card<>(context, R.layout.upsell_pin_card)
                .theme(Theme.THEME_CARD_FRONT)
                .enabled(card -> !Hub.getSettings(card.getContext()).getPinAcknowledged())
                .addInit((view, card) -> {
                    ((TextView) view.findViewById(R.id.title)).setText(title);
                    ((TextView) view.findViewById(R.id.pin)).setText(Hub.getSettings(card.getContext()).getPin());
                })
                .addClickEvent(R.id.acknowledgeButton, (view, card) -> {
                    Hub.getSettings(card.getContext()).setPinAcknowledged(true);
                    Hub.getInstance(card.getContext()).events().raiseEvent(IRedrawEvent.class);
                });
    }

    @Override
    public ICardView getSummaryCard(Context context, String title, String info, int priority,
                                    ConfigFeature feature) {
        return null;
    }
}
