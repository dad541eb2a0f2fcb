/*
 * Builds the authentication step of the upsell flow as a themed card whose persisted UpsellState
 * decides whether it shows. The card is enabled only while the state's view is AUTH_VIEW. Both the
 * submit and cancel buttons set it back to UPSELL_VIEW and raise a redraw, and submit also starts
 * a config fetch through UpsellRegister. No summary form is provided.
 */
package com.fenvilix.common.cards.upsell.cards;

import android.content.Context;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellRegister;
import com.fenvilix.common.cards.upsell.UpsellState;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class AuthCard implements IUpsellCard {
    @Override
    public ICardView getCard(Context context,
                             String title,
                             String info,
                             String detail,
                             String footer,
                             ConfigFeature feature) {
        int v;
        ISettings settings = Hub.getSettings(context);
        UpsellType upsellType = settings.getUpsellCardType();
        if (upsellType.equals(UpsellType.AUTH)) {
            v = R.layout.upsell_text_card;
        } else {
            v = R.layout.upsell_text_card;
        }

        // The state key depends only on the feature, "UPSELL_" plus the feature's name, so cards
        // built for the same feature share that key; String.valueOf turns a null feature into
        // "UPSELL_null".
        return new Card<UpsellState>(context, v)   // Context and View container layout for Card
                .theme(Theme.THEME_CARD_BACK)               // uses theme for background
                .state(                                     // The user state object for Card
                        UpsellState.class,                  // State type
                        "UPSELL_" + String.valueOf(feature),     // State persistance key
                        new UpsellState()                   // Empty / Default / Initial state
                )

                // SHOULD SHOW
                .enabled(c ->
                        ((UpsellState) c.getState()).cardView == UpsellState.CardView.AUTH_VIEW
                )

                // ON CLICK EVENTS
                .addClickEvent(R.id.submitButton, (view, c) -> new UpsellRegister().runGetConfig(c)
                )

                // INITIALIZE
                .addInit((view, c) -> {
                    ((TextView) view.findViewById(R.id.title)).setText(info);
                    // The title view set just above shows the info string, and that same string
                    // replaces the ${feature} placeholder in the upsell info resource; the
                    // switcher is reset to its first child on each init.
                    String infoText = view.getContext().getString(R.string.common__upsell_info)
                            .replace("${feature}", info);
                    ((TextView) view.findViewById(R.id.info)).setText(infoText);
                    ((ViewSwitcher) view.findViewById(R.id.profileSwitcher))
                            .setDisplayedChild(0);
                })

                .addClickEvent(R.id.cancelButton, (view, c) -> {
                    // Cancelling only flips the view back and redraws; unlike submit, it starts no
                    // config fetch.
                    UpsellState s = (UpsellState) c.getState();
                    s.cardView = UpsellState.CardView.UPSELL_VIEW;
                    c.setState(s);
                    Hub.getInstance(c.view().getContext()).events().raiseEvent(IRedrawEvent.class);
                }
        );
    }

    /**
     * Returns null, so summary lookups for this card type yield no card.
     */
    @Override
    public ICardView getSummaryCard(Context context,
                                    String title,
                                    String info,
                                    int priority,
                                    ConfigFeature feature) {
        return null;
    }
}
