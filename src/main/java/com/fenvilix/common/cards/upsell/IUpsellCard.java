package com.fenvilix.common.cards.upsell;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.framework.hub.interfaces.ICardView;

/**
 * A kind of upsell or register card (UpsellCardProvider holds one per UpsellCardType): the full
 * dashboard card and the summary card offered for a feature the user cannot use yet.
 */
public interface IUpsellCard {

    ICardView getCard(Context context, String title, String info, String detail, String footer,
                      ConfigFeature feature);

    ICardView getSummaryCard(Context context, String title, String info, int priority,
                             ConfigFeature feature);
}
