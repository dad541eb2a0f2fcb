/*
 * Builds the Play description that PlayerActivity uses to show the settings screen, and launches
 * it. The getPlay overloads chain toward the three-argument version. The one-argument version
 * fills in a null feature key and the two-argument version adds the common settings title string.
 * Each launch method passes the built Play to PlayerActivity.run.
 */
package com.fenvilix.common.settings;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.common.settings.fragments.SettingsCompatFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;

public class SettingsHelper {

    public SettingsHelper() {}

    public Play getPlay(Context context) {
        // A null feature key gives the screen name "Settings" with no suffix.
        return getPlay(context, null);
    }

    /**
     * Launches the settings screen
     *
     * @param context
     */
    public void launch(Context context) {

        PlayerActivity.run(context, getPlay(context));

    }

    public Play getPlay(Context context, String featureKey) {
        return getPlay(context, featureKey, context.getString(R.string.common__settings));
    }

    /**
     * Launches the settings screen
     *
     * @param context
     * @param featureKey
     */
    public void launch(Context context, String featureKey) {

        PlayerActivity.run(context, getPlay(context, featureKey));

    }

    public Play getPlay(Context context, String featureKey, String title) {
        // The Play holds one part list with a single part: SettingsCompatFragment in portrait with
        // no pager transition and an action bar back button. That part receives the feature key as
        // its FEATURE_KEY parameter, even when the key is null.
        Play play = new PlayBuilder()
                .addParts(PartListBuilder.Builder()
                        .add(PartBuilder.Builder()
                                .fragment(SettingsCompatFragment.class, "Settings")
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.None)
                                .title(title)
                                .param("FEATURE_KEY", featureKey)
                                .actionBarBack(true)
                                .build())
                        .build())
                .screenName("Settings" + (!TextUtils.isEmpty(featureKey) ? "/" + featureKey : ""))
                .build();

        return play;
    }


}
