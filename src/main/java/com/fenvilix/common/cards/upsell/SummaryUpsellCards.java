/*
 * Builds the compact summary form of the register and upsell cards for one feature, using the
 * title, info and priority given at construction. Each method reads the feature's state from a new
 * SettingsAdapter and picks a card implementation from UpsellCardProvider by type. It returns null
 * whenever its conditions fail or no implementation is registered for that type.
 */
package com.fenvilix.common.cards.upsell;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class SummaryUpsellCards {

    public Context context;
    public String  title;
    public String  info;
    public int     priority;

    public SummaryUpsellCards(String title, String info, int priority, Context context) {
        this.title    = title;
        this.info     = info;
        this.priority = priority;
        this.context  = context;
    }

    /**
     * Users for whom getRegistered is true never get this card. Otherwise it is offered when the
     * feature is AVAILABLE or its requirement carries the ACCOUNT attribute, as checked by
     * UpsellCards.featureNeedsAccount.
     */
    public ICardView getRegisterSummaryCard(ConfigFeature feature) {
        ISettings settings = new SettingsAdapter(context);
        if (settings.getRegistered()) return null;
        if ((settings.getFeatureState(feature) == ConfigFeatureState.AVAILABLE)
                || UpsellCards.featureNeedsAccount(context, feature)) {
            IUpsellCard upsellCard = UpsellCardProvider.get(
                    UpsellCardProvider.UpsellCardType.REGISTER_CARD);
            if (upsellCard != null) {
                return upsellCard.getSummaryCard(context, title, info, priority, feature);
            }
        }
        return null;
    }

    /**
     * Unlike the register variant, no registration check is made here; only an AVAILABLE feature
     * state yields a card.
     */
    public ICardView getUpsellSummaryCard(ConfigFeature feature) {
        ISettings settings = new SettingsAdapter(context);
        if (settings.getFeatureState(feature) == ConfigFeatureState.AVAILABLE) {
            IUpsellCard upsellCard = UpsellCardProvider.get(
                    UpsellCardProvider.UpsellCardType.UPSELL_CARD);
            if (upsellCard != null) {
                return upsellCard.getSummaryCard(context, title, info, priority, feature);
            }
        }
        return null;
    }
}
