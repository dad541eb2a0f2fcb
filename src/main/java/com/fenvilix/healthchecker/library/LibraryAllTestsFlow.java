/*
 * Builds a one-part play that shows the all-tests screen, choosing one of two fragments by an SDK
 * setting. getPlay(Context) stores the context and resolves the title string, then delegates to
 * getPlay(String), which reads that stored context for settings and features. getPlay(String)
 * therefore needs an earlier getPlay(Context) call on the same instance.
 */
package com.fenvilix.healthchecker.library;

import android.content.Context;

import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.LibraryAllTestsFeature;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFragment;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;

import jaltaria.diagnostics.AllTestResultsFragment;

/**
 * A simple flow, with a single fragment, that shows the all tests screen.
 */
public class LibraryAllTestsFlow implements IPlay {

    private Context mContext;

    @Override
    public Play getPlay(Context context) {
        // Kept in a field because getPlay(String) has no context parameter of its own.
        mContext = context;
        return getPlay(mContext.getString(R.string.recommendations__recommendations_screen_title));
    }

    public Play getPlay(String title) {
        PlayBuilder playbuilder = new PlayBuilder();
        PartBuilder partBuilder = PartBuilder.Builder();

        // When the setting is on, CommonSdkTestsFragment is shown, otherwise
        // AllTestResultsFragment. Both get the same tag, title, back button and transition.
        if (new SdkTestSettings(mContext).isUsdkEnabled()) {
            partBuilder.fragment(CommonSdkTestsFragment.class, LibraryAllTestsFeature.ID + "/DemoAllTests")
                    .title(title)
                    .actionBarBack(true)
                    .transition(PagerTransition.Standard);
        } else {
            partBuilder.fragment(AllTestResultsFragment.class, LibraryAllTestsFeature.ID + "/DemoAllTests")
                    .title(title)
                    .actionBarBack(true)
                    .transition(PagerTransition.Standard);
        }

        FeatureCollection featureCollection = FeatureCollection.getInstance(mContext);
        // The drawer extension is added only when exactly one config feature exists. With zero
        // features, or two or more, no drawer is attached.
        if (featureCollection.getAllConfigFeatures().size() == 1) {
            partBuilder.extension(DrawerPlugin.class);
        }

        playbuilder.addPart(partBuilder.build());

        return playbuilder.build();
    }
}
