package com.fenvilix.common.cards.upsell.cards;

import android.content.Context;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;

/**
 * Tells a registered user the PIN the server issued for this device; the OK button acknowledges
 * it and the card goes away. It has no summary form.
 */
public class PinCard implements IUpsellCard {

    @Override
    public ICardView getCard(Context context, String title, String info, String detail, String footer, ConfigFeature feature) {
        return new Card<>(context, R.layout.pin_card)
                .theme(Theme.THEME_CARD_FRONT)
                .enabled(card -> !Hub.getSettings(context).getPinAcknowledged())
                .addInit((view, card) -> {
                    ISettings settings = Hub.getSettings(view.getContext());
                    ((TextView) view.findViewById(R.id.title)).setText(title);
                    ((TextView) view.findViewById(R.id.pin_text)).setText(settings.getPin());
                })
                .addClickEvent(R.id.pin_ok_button, (view, card) -> {
                    Hub.getSettings(view.getContext()).setPinAcknowledged(true);
                    Hub.getInstance(view.getContext()).events().raiseEvent(IRedrawEvent.class);
                });
    }

    @Override
    public ICardView getSummaryCard(Context context, String title, String info, int priority, ConfigFeature feature) {
        return null;
    }
}
