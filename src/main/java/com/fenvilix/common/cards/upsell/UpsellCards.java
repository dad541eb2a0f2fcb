/*
 * Decides which full-size upsell cards to show for a feature and starts the sign-up flow behind
 * them. getCards and getPinUpsell read the user's registration and feature state, then build card
 * lists from implementations fetched out of UpsellCardProvider, passing along the title, info,
 * detail and footer stored at construction. featureNeedsAccount is shared with SummaryUpsellCards,
 * and runFeatureAttributes turns a feature's attributes into a player scene sequence. Lists come
 * back null, not empty, when no card applies.
 */
package com.fenvilix.common.cards.upsell;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.Attribute;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IRequirement;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpsellCards {

    public Context context;
    public String  title;
    public String  info;
    public String  detail;
    public String  footer;

    public UpsellCards(Context context, String title, String info, String detail, String footer) {
        this.context = context;
        this.title   = title;
        this.info    = info;
        this.detail  = detail;
        this.footer  = footer;
    }

    /**
     * Looks the feature up by its enum name and gives true if any attribute is ACCOUNT; a missing
     * feature or a null or empty attribute array gives false.
     */
    static public boolean featureNeedsAccount(Context context, ConfigFeature feature) {
        boolean           rc                = false;
        IRequirement      reqFeature        = FeatureCollection
                .getInstance(context)
                .getFeature(feature.toString());
        if (reqFeature == null) return rc;
        Attribute[]       attributes        = reqFeature.getAttributes();
        if ((attributes != null) && (attributes.length > 0)) {
            for (Attribute a : attributes) {
                switch (a) {
                    case ACCOUNT:   {
                        rc              = true;

                    }
                    break;
                }
            }
        }
        return rc;
    }

    /**
     * The three card getters differ only in the card type they request, and each returns null when
     * that type has no registered implementation.
     */
    public final ICardView getUpsellCard(ConfigFeature feature) {
        IUpsellCard upsellCard =
                UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.UPSELL_CARD);
        if (upsellCard != null) {
            return upsellCard.getCard(context, title, info, detail, footer, feature);
        }
        return null;
    }

    public final ICardView getRegisterCard(ConfigFeature feature) {
        IUpsellCard upsellCard =
                UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.REGISTER_CARD);
        if (upsellCard != null) {
            return upsellCard.getCard(context, title, info, detail, footer, feature);
        }
        return null;
    }

    public final ICardView getAuthCard(ConfigFeature feature) {
        IUpsellCard upsellCard =
                UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.UPSELL_AUTH_CARD);
        if (upsellCard != null) {
            return upsellCard.getCard(context, title, info, detail, footer, feature);
        }
        return null;
    }

    /**
     * Only features in the AVAILABLE or ENABLED state are considered; in any other state the
     * method returns without launching anything.
     */
    static public void runFeatureAttributes(ConfigFeature feature, Context context) {
        Set<ConfigFeatureState> states = new HashSet<ConfigFeatureState>(2);
        states.add(ConfigFeatureState.AVAILABLE);
        states.add(ConfigFeatureState.ENABLED);
        IRequirement reqFeature = FeatureCollection
                .getInstance(context)
                .getFeatureInState(feature.toString(), states);
        if (reqFeature == null) return;
        PlayBuilder   playBuilder  = PlayBuilder.Builder();
        // A feature with no attributes still gets the NoPinSignUp scene, so the empty case behaves
        // like an ACCOUNT feature.
        if (reqFeature.getAttributes().length == 0) {
            playBuilder.addParts(Hub.getInstance(context)
                                    .getScene("Registration", "NoPinSignUp"));
        } else {
            // addParts is called once per ACCOUNT attribute; every other attribute is ignored.
            for (Attribute attrib : reqFeature.getAttributes()) {
                switch (attrib) {
                    case ACCOUNT:   {
                        playBuilder.addParts(Hub.getInstance(context)
                                                .getScene("Registration", "NoPinSignUp"));
                    } break;
                }
            }
        }

        // No parts result, for instance, when none of the attributes is ACCOUNT; that case logs an
        // error and falls back to launching the Registration SignUp screen directly.
        if (playBuilder.hasParts()) {
            PlayerActivity.run(context, playBuilder.build());
        } else {
            Log.e("UpsellCards", "No parts found for play - launching SignUp for compat");
            Hub.getInstance(context).launch("Registration", "SignUp");
        }
    }

    public List<ICardView> getCards(ConfigFeature feature) {
        List<ICardView> csvCards = null;
        ISettings settings = new SettingsAdapter(context);
        // Users who are not fully registered see only the register card, and only when the feature
        // is AVAILABLE or needs an account; fully registered users see the upsell and auth cards
        // for an AVAILABLE feature. For example, an unregistered user whose feature is ENABLED and
        // lacks ACCOUNT gets null.
        if (!settings.isFullyRegistered()) {
            if ((settings.getFeatureState(feature) == ConfigFeatureState.AVAILABLE)
                                     || (featureNeedsAccount(context, feature))) {
                csvCards = new CardBuilder().add(getRegisterCard(feature)).build();
            }
        } else {
            if (settings.getFeatureState(feature) == ConfigFeatureState.AVAILABLE) {
                csvCards = new CardBuilder()
                        .add(getUpsellCard(feature))
                        .add(getAuthCard(feature))
                        .build();
            }
        }
        return csvCards;
    }

    public List<ICardView> getPinUpsell(ConfigFeature feature) {
        List<ICardView> upsellCards = null;
        ISettings settings = Hub.getSettings(context);
        // The PIN card is offered only to fully registered users who have not yet acknowledged the
        // PIN prompt; settings come from the Hub here rather than from a new SettingsAdapter.
        if ((!settings.getPinAcknowledged()) && (settings.isFullyRegistered())) {
            IUpsellCard upsellCard =
                    UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.PIN_CARD);
            if (upsellCard != null) {
                upsellCards = new CardBuilder()
                        .add(upsellCard.getCard(context, title, info, detail, footer, feature))
                        .build();
            }
        }
        return upsellCards;
    }

}
