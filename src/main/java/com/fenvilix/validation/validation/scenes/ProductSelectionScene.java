/*
 * Assembles a three-step product picker as one play: parts for type, style and variant are added
 * in that order, each a portrait fragment titled with the app name and set with backStack(true).
 * Only the first part adapts to the feature count, while the style and variant parts always show
 * an action-bar back button.
 */
package com.fenvilix.validation.validation.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.validation.feature.Registration.ProductStyleFragment;
import com.fenvilix.validation.feature.Registration.ProductTypeFragment;
import com.fenvilix.validation.feature.Registration.ProductVariantFragment;

public class ProductSelectionScene implements IPlay {
    @Override
    public Play getPlay(Context context) {
        PartBuilder partBuilder = new PartBuilder();
        PlayBuilder playBuilder = PlayBuilder.Builder();
        partBuilder.fragment(ProductTypeFragment.class, "PRODUCT_TYPE")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .title(new SettingsAdapter(context).getAppName())
                .backStack(true);

        // Decides the first part's navigation control: one registered config feature adds
        // DrawerPlugin, and any other count adds an action-bar back button.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            partBuilder.extension(DrawerPlugin.class);
        } else {
            partBuilder.actionBarBack(true);
        }

        playBuilder
                .addPart(partBuilder.build());

        // A new PartBuilder starts the style part from defaults instead of from the type part's
        // settings, so the drawer extension chosen above applies only to the first part.
        partBuilder = new PartBuilder();
        partBuilder
                .fragment(ProductStyleFragment.class, "PRODUCT_STYLE")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .actionBarBack(true)
                .title(new SettingsAdapter(context).getAppName())
                .backStack(true)
                .build();

        playBuilder.addPart(partBuilder.build());

        // Same settings as the style part; only the fragment class and the tag PRODUCT_VARIANT
        // differ, and this part is added last.
        partBuilder = new PartBuilder();
        partBuilder
                .fragment(ProductVariantFragment.class, "PRODUCT_VARIANT")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .actionBarBack(true)
                .title(new SettingsAdapter(context).getAppName())
                .backStack(true)
                .build();

        playBuilder.addPart(partBuilder.build());

        return playBuilder.build();
    }

    public static IPlay get(){ return new ProductSelectionScene();}
}
