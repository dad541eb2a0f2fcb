/*
 * Registers the recommendations flow as a config feature. It provides a dashboard card, register
 * and upsell summary cards, and a config listener subscribed at initialise. launch uses its first
 * parameter to choose between the standalone flow and the variant used when fault check invokes
 * it, and returns whether the built play had any parts.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.SummaryUpsellCards;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.cards.FeatureCard;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.recommendations.flows.RecommendationsFlow;

import java.util.List;

import jaltaria.config.RecommendationConfigListener;

public class RecommendationsFeature extends ConfigFeatureBase {

    public static String ID = ConfigFeature.Recommendations.toString();

    public RecommendationsFeature(Context context) {
        super(context);
    }

    @Override
    public List<ICardView> getCards() {
        // The layout, strings and raw image come from the healthchecker module's R, written out in
        // full, while the image URL string comes from the imported common R.
        return new CardBuilder().add(new FeatureCard(context, com.fenvilix.healthchecker.R.layout.feature_card, getFeatureId(), ConfigFeature.Recommendations)
                .title(context.getResources().getString(com.fenvilix.healthchecker.R.string.recommendations__recommendations))
                .imageResId(com.fenvilix.healthchecker.R.raw.recomendations_feature_card)
                .subTitle(context.getString(com.fenvilix.healthchecker.R.string.recommendations__card_subtitle))
                .image(context.getResources().getString(R.string.recommendations_image_url)))
                .build();
    }

    //Upsell summary card
    @Override
    public List<ICardView> getSummaryCards() {
       CardBuilder builder = new CardBuilder();
        // The title is a fixed literal rather than a string resource, and both summary cards share
        // it along with the diagnostics icon.
        String title = "Recommendations";
        String notRegistered = context.getString(com.fenvilix.healthchecker.R.string.health_checker__not_registered);
        String notProtected = context.getString(com.fenvilix.healthchecker.R.string.health_checker__not_protected);
       SummaryUpsellCards registerSummaryCard = new SummaryUpsellCards(title, notRegistered, com.fenvilix.healthchecker.R.drawable.ic_diagnostics_card, context);
       SummaryUpsellCards upsellSummaryCard = new SummaryUpsellCards(title, notProtected, com.fenvilix.healthchecker.R.drawable.ic_diagnostics_card, context);
        // Both cards are always added, each built for this feature's ConfigFeature. They differ
        // only in subtitle: not registered for the register card, not protected for the upsell
        // card.
        builder.add(registerSummaryCard.getRegisterSummaryCard(getConfigFeature()));
        builder.add(upsellSummaryCard.getUpsellSummaryCard(getConfigFeature()));
       return builder.build();
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public void shutDown() {
        //stub method
    }

    @Override
    public String getPageTitle() {
        return ID;
    }

    @Override
    public ConfigFeature getConfigFeature() {
        return ConfigFeature.Recommendations;
    }

    @Override
    public void initialise() {
        // The listener is subscribed each time initialise runs.
        Hub.getInstance(context).events().subscribe(new RecommendationConfigListener());
    }

    @Override
    public boolean launch(String... params) {
        PlayBuilder builder = new PlayBuilder();
        //if it is not called from the fault check flow, running standalone
        if (params == null || params.length == 0) {
            builder.play(new RecommendationsFlow().getPlay(context));
        } else if(params[0].equalsIgnoreCase("INVOKED_BY_FAULT_CHECK")){
            builder.play(new RecommendationsFlow().getPlayInvokedByFaultcheck(context));
        }

        // With no parts added, the player is not started and false is returned.
        if (builder.hasParts()) {
            PlayerActivity.run(context, builder.build());
            return true;
        }

        return false;
    }
}
