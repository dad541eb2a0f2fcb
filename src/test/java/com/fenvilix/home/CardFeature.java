package com.fenvilix.home;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.dashboard.cards.FeatureCard;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.ArrayList;
import java.util.List;

/**
 * A configured feature with a dashboard card, as the health-check features (unit U4, not yet in
 * the build) make theirs: a FeatureCard that launches the feature by its id. It records its
 * launches.
 */
public class CardFeature extends ConfigFeatureBase {

    public final List<String> launches = new ArrayList<>();
    private final ConfigFeature configFeature;

    public CardFeature(Context context, ConfigFeature configFeature) {
        super(context);
        this.configFeature = configFeature;
    }

    @Override
    public ConfigFeature getConfigFeature() {
        return configFeature;
    }

    @Override
    public String getFeatureId() {
        return configFeature.toString();
    }

    @Override
    public String getPageTitle() {
        return configFeature.toString();
    }

    @Override
    public List<ICardView> getCards() {
        return new CardBuilder()
                .add(new FeatureCard(context, R.layout.feature_card, getFeatureId(), configFeature)
                        .title(configFeature.toString())
                        .subTitle("Card of " + configFeature)
                        .imageResId(R.drawable.ic_settings))
                .build();
    }

    @Override
    public boolean launch(String... args) {
        launches.add(getFeatureId());
        return true;
    }

    @Override
    public void initialise() {
    }

    @Override
    public void shutDown() {
    }
}
