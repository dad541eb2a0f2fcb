package com.fenvilix.common.cards.upsell;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.framework.hub.interfaces.ICardView;

/**
 * A kind of upsell card (UpsellCardProvider holds one per type): the full card for a feature and
 * its summary form, null when it has none.
 */
public interface IUpsellCard {

    ICardView getCard(Context context, String title, String info, String detail, String footer, ConfigFeature feature);

    ICardView getSummaryCard(Context context, String title, String info, int priority, ConfigFeature feature);
}
