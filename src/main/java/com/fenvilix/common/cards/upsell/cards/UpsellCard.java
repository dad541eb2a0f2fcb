/*
 * Builds the standard upsell cards: a square card driven by per-feature state, and a summary card
 * that opens a registration scene. The full card keeps an UpsellState under a key made of
 * "UPSELL_" plus the feature's string form. It is enabled only while that state's cardView is
 * UPSELL_VIEW. Its upgrade button switches the view to AUTH_VIEW and raises a redraw. The summary
 * card is enabled only while settings report the feature as AVAILABLE, and its button runs the
 * "Registration"/"NoPinSignUp" scene in PlayerActivity.
 */
package com.fenvilix.common.cards.upsell.cards;

import android.content.Context;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellState;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;

public class UpsellCard implements IUpsellCard {
    @Override
    public ICardView getCard(final Context context, final String title, final String explanation, final String icoName, final String icoFallback, final ConfigFeature feature) {
        // Evaluated once when the card is built; the init lambda uses this captured value.
        boolean authUpsell = Hub.getSettings(context).getUpsellCardType().equals(UpsellType.AUTH);

        return new Card<UpsellState>(context, R.layout.upsell_card)
                .theme(Theme.THEME_CARD_BACK)
                .inset(0, 0, 0, (int)(context.getResources().getDimension(R.dimen.card_inset_bottom)))
                .aspect(ICardView.Aspect.Square)
                .state(UpsellState.class, "UPSELL_" + feature, new UpsellState())
                .enabled(card -> ((UpsellState) card.getState()).cardView == UpsellState.CardView.UPSELL_VIEW)
                .addInit((view, card) -> {
                    ((TextView) view.findViewById(R.id.title)).setText(title);
                    TextView subtitle = view.findViewById(R.id.subtitle);
                    if (authUpsell) {
                        // AUTH type puts icoName in the subtitle; otherwise the generic upsell
                        // explanation string is used.
                        subtitle.setText(icoName);
                    } else {
                        subtitle.setText(view.getContext().getString(R.string.common__upsell_explanation));
                    }
                    ((AutoResizeTextView) view.findViewById(R.id.upsell_icon_text)).setIcoText(icoFallback);
                })
                .addClickEvent(R.id.upgradeButton, (view, card) -> {
                    // Mutates the stored state, writes it back with setState, then raises
                    // IRedrawEvent. On the redraw the enabled check sees AUTH_VIEW and returns
                    // false for this card.
                    UpsellState state = (UpsellState) card.getState();
                    state.cardView = UpsellState.CardView.AUTH_VIEW;
                    card.setState(state);
                    Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
                });
    }

    @Override
    public ICardView getSummaryCard(Context context,  final String icoName, final String title, final int color, final ConfigFeature feature) {
        // Settings are fetched once, but the enabled lambda calls getFeatureState each time it
        // runs, so the card follows the current feature state.
        ISettings settings = Hub.getSettings(context);

        return new SummaryCard(context)
                .title(icoName)
                .body(title)
                .summaryCardState(SummaryCardState.NOT_CONFIGURED)
                .notifColor(R.color.primary_color)
                .enabled(card -> settings.getFeatureState(feature) == ConfigFeatureState.AVAILABLE)
                .addClickEvent(R.id.card_button, (view, card) -> {
                    // Uses the context given to getSummaryCard, not the clicked view's context, to
                    // start the player with the registration scene.
                    PlayerActivity.run(context, Hub.getInstance(context).getScene("Registration", "NoPinSignUp"));
                });
    }

}
